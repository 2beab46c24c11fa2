/*
 * Stand-in for the camera SDK's device registry (com.echosoft, not served by any registry): the
 * process-wide list of the app's devices (cloud marker "cloudDevice" first, local marker
 * "localDevice" last) and the list of channels handed to live view.
 */
package com.echosoft.gcd10000.global;

import com.velleno.q_100.model.ChannelInfo;
import com.velleno.q_100.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class FList {

    private static FList instance;
    private static boolean deviceMenegment;

    private final List<DeviceInfo> devices = new ArrayList<>();
    private final List<ChannelInfo> liveViews = new ArrayList<>();
    /** Entries added by put(). */
    private final List<DeviceInfo> cloud = new ArrayList<>();

    public static synchronized FList getInstance() {
        if (instance == null) {
            instance = new FList();
        }
        return instance;
    }

    public static void setDeviceMenegment(boolean value) {
        deviceMenegment = value;
    }

    public static boolean isDeviceMenegment() {
        return deviceMenegment;
    }

    // ------------------------------------------------------------------------- devices

    /** The device with this id, or null. */
    public synchronized DeviceInfo getDeviceInfoById(String did) {
        if (did == null) return null;
        for (DeviceInfo info : devices) {
            if (did.equals(info.getDid())) return info;
        }
        return null;
    }

    public synchronized DeviceInfo get(int index) {
        return devices.get(index);
    }

    public synchronized int size() {
        return devices.size();
    }

    /** The list itself, in order. */
    public List<DeviceInfo> list() {
        return devices;
    }

    /** Appends a local device (the caller keeps the "localDevice" marker last). */
    public synchronized void add(DeviceInfo info) {
        devices.add(info);
    }

    /** Adds a cloud device right after the cloud entries put before it, ahead of local ones. */
    public synchronized void put(DeviceInfo info) {
        int at = 0;
        for (int i = 0; i < devices.size(); i++) {
            if (cloud.contains(devices.get(i))) at = i + 1;
        }
        devices.add(at, info);
        cloud.add(info);
    }

    public synchronized void deleteCloudDevice(DeviceInfo info) {
        devices.remove(info);
        cloud.remove(info);
    }

    public synchronized void clear() {
        devices.clear();
        cloud.clear();
        liveViews.clear();
    }

    public synchronized boolean isLocalDevice(String did) {
        return getDeviceInfoById(did) != null;
    }

    public synchronized void setChannelIsUsed(String did, int channel, boolean used) {
        DeviceInfo info = getDeviceInfoById(did);
        if (info != null) info.setChannelUsed(channel, used);
    }

    // ------------------------------------------------------------------------- live view

    public synchronized void addLiveViewData(ChannelInfo info) {
        liveViews.add(info);
    }

    public synchronized void clearLiveViews() {
        liveViews.clear();
    }

    public synchronized List<ChannelInfo> getLiveViewLists() {
        return new ArrayList<>(liveViews);
    }

    public synchronized int getLiveViewsSize() {
        return liveViews.size();
    }
}
