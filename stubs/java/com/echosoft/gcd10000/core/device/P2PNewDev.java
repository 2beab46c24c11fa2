/*
 * Stand-in for the camera SDK's device session (com.echosoft, not served by any registry):
 * holds whether the user paused a playback.
 */
package com.echosoft.gcd10000.core.device;

public class P2PNewDev {

    private static P2PNewDev instance;

    public boolean m_isPlaybackPauseByUser = false;

    public static synchronized P2PNewDev getInstance() {
        if (instance == null) {
            instance = new P2PNewDev();
        }
        return instance;
    }
}
