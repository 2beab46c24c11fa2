/*
 * Stand-in for the camera SDK's screen helpers (com.echosoft, not served by any registry).
 */
package com.echosoft.core.utils;

import android.content.Context;

public class PublicFunction {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
