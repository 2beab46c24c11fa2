/*
 * Stand-in for the camera SDK's video view, which no registry serves. This first form is only
 * a plain view for the app's models; the SDK stand-in draws the frames on it.
 */
package com.echosoft.gcd10000.core.device.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Monitor extends View {

    public Monitor(Context context) {
        super(context);
    }

    public Monitor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
