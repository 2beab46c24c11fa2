/*
 * Stand-in for the camera SDK entity APListVO (com.echosoft, not served by any registry): one
 * Wi-Fi network a camera sees.
 */
package com.echosoft.gcd10000.core.entity;

import java.io.Serializable;

public class APListVO implements Serializable {

    private final String ssid;
    private final String signal;
    private boolean selected;
    private boolean savePassword;

    public APListVO(String ssid, String signal) {
        this.ssid = ssid;
        this.signal = signal;
    }

    public String getSsid() {
        return ssid;
    }

    public String getSignal() {
        return signal;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isSavePassword() {
        return savePassword;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSavePassword(boolean savePassword) {
        this.savePassword = savePassword;
    }
}
