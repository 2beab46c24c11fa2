/*
 * Backs one row of the per-device file list, with the device name, the latest modification time
 * and an edit-mode selection flag, all set through the setters.
 */
package com.velleno.q_100.model;

/**
 * The local files of one device (one row per device).
 */
public class VideoFileModel {

    private String did;
    private String deviceName;
    private long lastModified;
    private boolean selected;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Same device. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VideoFileModel)) return false;
        // Rows are equal by did alone, so a list or set treats two rows for the same device as
        // one; a null did matches only itself.
        return did != null && did.equals(((VideoFileModel) o).did);
    }

    @Override
    public int hashCode() {
        return did == null ? 0 : did.hashCode();
    }
}
