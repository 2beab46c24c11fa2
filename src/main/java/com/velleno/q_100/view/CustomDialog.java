package com.velleno.q_100.view;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog showing the given layout with the given style.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int themeResId, int layoutResId) {
        super(context, themeResId);
        setContentView(layoutResId);
    }
}
