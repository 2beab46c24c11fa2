/*
 * Shows a subclass's dialog pinned to the bottom of the screen at full width. onCreateView drops
 * the title bar and takes the view from initView, and onActivityCreated then calls init, so setup
 * runs once the view exists. onStart sets the gravity, the width and the animation from
 * initAnimations after super.onStart has shown the dialog.
 */
package com.velleno.q_100.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog at the bottom of the screen, full width: the subclass gives its view, its window
 * animation (0 = none) and its setup once the dialog exists.
 */
public abstract class BaseFragmentDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The feature has to be requested before the dialog's content is set, so it is done here
        // rather than in onStart.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return initView(inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            if (initAnimations() != 0) {
                window.setWindowAnimations(initAnimations());
            }
        }
    }

    protected abstract void init();

    public abstract int initAnimations();

    public abstract View initView(LayoutInflater inflater);
}
