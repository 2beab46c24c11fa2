package com.velleno.q_100.model;

/**
 * One recording on the device: start and end in ms, and its record type ("time", "motion", ...).
 */
public class RemoteFile {
    private long startT;
    private long endT;
    public String recordType;

    public RemoteFile(long startT, long endT, String recordType) {
        this.startT = startT;
        this.endT = endT;
        this.recordType = recordType;
    }

    public long getStartT() {
        return startT;
    }

    public long getEndT() {
        return endT;
    }
}
