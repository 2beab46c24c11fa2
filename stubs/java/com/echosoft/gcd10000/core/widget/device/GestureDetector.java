/*
 * Stand-in for the camera SDK's gesture detector (com.echosoft, not served by any registry):
 * the platform detector with the SDK's listener type.
 */
package com.echosoft.gcd10000.core.widget.device;

import android.content.Context;
import android.view.MotionEvent;

public class GestureDetector {

    private final android.view.GestureDetector detector;

    public GestureDetector(Context context, SimpleOnGestureListener listener) {
        detector = new android.view.GestureDetector(context, listener);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    public static class SimpleOnGestureListener extends android.view.GestureDetector.SimpleOnGestureListener {
    }
}
