/*
 * Stand-in for the camera SDK's protocol device (com.echosoft, not served by any registry).
 * The native client that would feed it can't be had: data handed to it is dropped; key-frame
 * requests go to the stand-in camera.
 */
package com.echosoft.gcd10000.core.device;

import com.echosoft.gcd10000.core.global.StandInCamera;

public class P2PNewDevProtocol {

    private static P2PNewDevProtocol instance;

    public boolean m_isPlaybackPauseByUser = false;

    public static synchronized P2PNewDevProtocol getInstance() {
        if (instance == null) {
            instance = new P2PNewDevProtocol();
        }
        return instance;
    }

    public void a(byte[] data, int len, int decodeTag, int pbStart, int pbRest, int width, int height,
                  int systemTag, int vFormat) {
    }

    public void a(byte[] data, int len, int systemTag) {
    }

    /** Asks the camera for a key frame next. */
    public void remoteForceIFrame(String did, int channel) {
        StandInCamera camera = StandInCamera.get(did);
        if (camera != null) camera.requestIFrame();
    }

    public void b(byte[] voice, int len, int mediaType) {
    }
}
