/*
 * Stand-in for the camera SDK's recording entry (com.echosoft, not served by any registry):
 * one recording of a day, with its start and end time and its record type.
 */
package com.echosoft.gcd10000.core.entity;

import java.io.Serializable;

public class RecordListVO implements Serializable {

    private String start_time;
    private String end_time;
    private String type;

    public RecordListVO(String start_time, String end_time, String type) {
        this.start_time = start_time;
        this.end_time = end_time;
        this.type = type;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getType() {
        return type;
    }
}
