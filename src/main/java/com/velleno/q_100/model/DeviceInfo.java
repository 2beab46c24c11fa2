/*
 * Holds one device entry: the identity and login given to the constructor, a status and type that
 * callers read, and capability flags that other code sets directly on the public fields. Identity
 * is the did alone, so equals and hashCode make two entries with the same did count as one in
 * lists, sets and map keys, whatever their other fields hold. Per-channel state sits in a map that
 * answers false for any channel never set.
 */
package com.velleno.q_100.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One camera or recorder of the device list; "cloudDevice" and "localDevice" entries mark the
 * sections of the list.
 */
public class DeviceInfo {

    private long id;
    private String nickName;
    private String did;
    private String userName;
    private String passWord;
    /** 1 = online */
    private int status;
    /** stored with the device (3 for a camera added through its hotspot) */
    private int type;
    private int flag;
    /**
     * Starts at one, so a device counts as single-channel until a caller sets the real count.
     */
    private int channelSize = 1;
    private String devType = "";
    private boolean openMask;
    /**
     * Keyed by channel number; only channels passed to setChannelUsed have an entry.
     */
    private Map<Integer, Boolean> channelUsed = new HashMap<Integer, Boolean>();

    public boolean bIsValid;
    public boolean needReSub;
    public String subKey = "";
    public boolean peopleDetect;
    public boolean isDoubleIrcut;
    public boolean isFastPlayback;
    public boolean isHistoryStreamSupport;
    public boolean sdCardSupport;
    public String audio_format = "";

    public DeviceInfo(long id, String nickName, String did, String userName, String passWord,
                      int status, int type, int flag) {
        this.id = id;
        this.nickName = nickName;
        this.did = did;
        this.userName = userName;
        this.passWord = passWord;
        this.status = status;
        this.type = type;
        this.flag = flag;
    }

    public long getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getDid() {
        return did;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public int getChannelSize() {
        return channelSize;
    }

    public void setChannelSize(int channelSize) {
        this.channelSize = channelSize;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public boolean isOpenMask() {
        return openMask;
    }

    public boolean isChannelUsed(int channel) {
        Boolean used = channelUsed.get(channel);
        // A missing entry yields null, so the null check makes an unset channel read as unused
        // instead of failing on unboxing.
        return used != null && used;
    }

    public void setChannelUsed(int channel, boolean used) {
        channelUsed.put(channel, used);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DeviceInfo)) return false;
        // A null did never equals anything but the same instance, not even another entry whose did
        // is also null.
        return did != null && did.equals(((DeviceInfo) o).did);
    }

    @Override
    public int hashCode() {
        // Uses the same did as equals, so equal entries always share a hash.
        return did == null ? 0 : did.hashCode();
    }
}
