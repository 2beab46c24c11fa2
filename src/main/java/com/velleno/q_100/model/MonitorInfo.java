/*
 * Describes one slot of the live view grid: which device and channel it shows, its position, and
 * flags for playing, recording, quality and offline state that callers set as playback changes.
 * The three constructors chain, and each longer one adds fields to the shorter one. The device
 * behind the slot is looked up from the shared device list on every call rather than kept here.
 */
package com.velleno.q_100.model;

import com.echosoft.gcd10000.core.device.custom.Monitor;
import com.echosoft.gcd10000.global.FList;

/**
 * One slot of the live view grid and the channel shown in it (did "" and channel -1 when empty).
 */
public class MonitorInfo {

    public Monitor monitor;
    public boolean isOffLine;

    private String did;
    private int channel;
    private String name;
    private int position;
    private String nickName = "";
    private int channelSize = 1;
    private int quality;
    private boolean playing;
    private boolean recording;

    public MonitorInfo(String did, int channel, String name, int position) {
        this.did = did;
        this.channel = channel;
        this.name = name;
        this.position = position;
    }

    public MonitorInfo(String did, int channel, String name, int position, String nickName, int channelSize) {
        // Delegates the basics, so nickName and channelSize move off their defaults of "" and 1
        // only in the longer forms.
        this(did, channel, name, position);
        this.nickName = nickName;
        this.channelSize = channelSize;
    }

    public MonitorInfo(String did, int channel, String name, int position, String nickName, int channelSize,
                       boolean isPlay) {
        this(did, channel, name, position, nickName, channelSize);
        this.playing = isPlay;
    }

    /** The device shown in the slot, null when it is not in the device list. */
    public DeviceInfo getDeviceInfo() {
        // Each call goes back to the shared list, so the result follows later changes to that list
        // rather than a copy taken when the slot was filled.
        return FList.getInstance().getDeviceInfoById(did);
    }

    /** Empties the slot; its position and its view stay. */
    public void clear() {
        // Resets only what identifies the content and the play state; channelSize, quality,
        // isOffLine and monitor keep their old values until the slot is filled again.
        did = "";
        channel = -1;
        name = "";
        nickName = "";
        playing = false;
        recording = false;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getChannelSize() {
        return channelSize;
    }

    public void setChannelSize(int channelSize) {
        this.channelSize = channelSize;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }
}
