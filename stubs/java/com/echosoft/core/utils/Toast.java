/*
 * Stand-in for the camera SDK's toast helper (com.echosoft, not served by any registry).
 */
package com.echosoft.core.utils;

import android.content.Context;

public class Toast {

    public static void makeShort(Context context, int resId) {
        android.widget.Toast.makeText(context, resId, android.widget.Toast.LENGTH_SHORT).show();
    }

    public static void makeShort(Context context, String text) {
        android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
    }
}
