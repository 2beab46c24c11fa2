package com.velleno.q_100.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.velleno.q_100.util.ActivityCollector;

/**
 * Template of the screens: the layout is set, then the views are found, then their listeners
 * are set, once, in onCreate.
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // kept for ActivityCollector.finishAll (third-party sign-in closes all screens)
        ActivityCollector.addActivity(this);
        setContentView(savedInstanceState);
        setUpView();
        setUpListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    public abstract void setContentView(Bundle savedInstanceState);

    public abstract void setUpView();

    public abstract void setUpListeners();

}
