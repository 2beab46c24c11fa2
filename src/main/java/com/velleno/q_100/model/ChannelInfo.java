/*
 * A serializable value for one channel of a device, carrying its labels, checked state, play state
 * and favourite name. Equality and hashing use only the device id and the channel number.
 */
package com.velleno.q_100.model;

import java.io.Serializable;

/**
 * One channel of a device (channel -1 for a device's own row).
 */
public class ChannelInfo implements Serializable {

    /**
     * A fixed serialVersionUID lets serialized objects be read back after the class changes, as
     * long as its fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String did;
    private int channel;
    private boolean checked;
    private String name;
    /**
     * These defaults are kept when the four-argument constructor is used.
     */
    private String nickName = "";
    private int channelSize = 1;
    private boolean isPlay;
    /**
     * Public and mutable; the favourites list sets it when it builds its live-view list, and it
     * plays no part in equality.
     */
    public String favoName = "";

    public ChannelInfo(String did, int channel, boolean checked, String name) {
        this.did = did;
        this.channel = channel;
        this.checked = checked;
        this.name = name;
    }

    /**
     * Each longer constructor calls the shorter one, so every constructor sets did, channel,
     * checked and name.
     */
    public ChannelInfo(String did, int channel, boolean checked, String name, String nickName, int channelSize) {
        this(did, channel, checked, name);
        this.nickName = nickName;
        this.channelSize = channelSize;
    }

    public ChannelInfo(String did, int channel, boolean checked, String name, String nickName, int channelSize,
                       boolean isPlay) {
        this(did, channel, checked, name, nickName, channelSize);
        this.isPlay = isPlay;
    }

    public String getDid() {
        return did;
    }

    public int getChannel() {
        return channel;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    public int getChannelSize() {
        return channelSize;
    }

    public boolean isPlay() {
        return isPlay;
    }

    /** Same device and same channel. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChannelInfo)) return false;
        ChannelInfo other = (ChannelInfo) o;
        // Checked, name, nickname, play state and favoName are ignored, so two objects for the
        // same channel are equal in list lookups and removals.
        return channel == other.channel && (did == null ? other.did == null : did.equals(other.did));
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal objects hash alike: did "D" with
        // channel 2 gives "D".hashCode() * 31 + 2.
        return (did == null ? 0 : did.hashCode()) * 31 + channel;
    }
}
