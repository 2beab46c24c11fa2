package com.velleno.q_100.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Template of the screens: the layout is set, then the views are found, then their listeners
 * are set, once, in onCreate.
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(savedInstanceState);
        setUpView();
        setUpListeners();
    }

    public abstract void setContentView(Bundle savedInstanceState);

    public abstract void setUpView();

    public abstract void setUpListeners();

}
