/*
 * Stand-in for the TUTK IOTC camera library, which no registry serves. The app only releases
 * it on exit; there is no IOTC session to release here.
 */
package com.tutk.IOTC;

public class Camera {

    public static void uninit() {
    }
}
