/*
 * Stand-in for the camera SDK's stream callback interfaces (com.echosoft, not served by any
 * registry): DevicesManage hands decoded frames and playback progress to IAVListener.
 */
package com.echosoft.gcd10000.core;

import android.graphics.Bitmap;

public class P2PInterface {

    public interface IAVListener {
        void updateAVInfo(String did, int a, int b, int c, String s);

        void updateMoreVFrame(String did, int channel, Bitmap frame);

        /** One decoded I420 frame; key is 1 for a key frame, time "yyyyMMdd HH:mm:ss". */
        void updateMoreYUVFrame(String did, int channel, byte[] yuv, int width, int height, int key, String time);

        void updateMoreDataAVInfo(String did, int type, byte[] data, int a, int b, int c, int width, int height, int time);

        /** Playback progress: device seconds (local time counted as UTC). */
        void updateMoreDataAVInfoDate(String did, int channel, int seconds, byte mask);
    }
}
