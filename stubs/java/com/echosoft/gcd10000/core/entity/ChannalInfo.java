/*
 * Stand-in for the camera SDK entity ChannalInfo (com.echosoft, not served by any registry):
 * one channel of a recorder, passed between screens.
 */
package com.echosoft.gcd10000.core.entity;

import java.io.Serializable;

public class ChannalInfo implements Serializable {

    /** the IP camera on the channel */
    public String did;
    /** the channel, from 1 */
    public int channel;

    public ChannalInfo(String did, int channel) {
        this.did = did;
        this.channel = channel;
    }
}
