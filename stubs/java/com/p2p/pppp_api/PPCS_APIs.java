/*
 * Stand-in for the PPCS P2P library's Java API (native library not served by any registry):
 * only the version query the app logs.
 */
package com.p2p.pppp_api;

public class PPCS_APIs {

    /** Version 4.2.0.0 packed as bytes, as the library reports it. */
    public static int PPCS_GetAPIVersion() {
        return 0x04020000;
    }
}
