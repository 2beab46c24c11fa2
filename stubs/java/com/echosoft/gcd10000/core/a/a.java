/*
 * Stand-in for the camera SDK's internal logger (com.echosoft, not served by any registry).
 */
package com.echosoft.gcd10000.core.a;

import android.util.Log;

public class a {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
