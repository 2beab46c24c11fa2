/*
 * Stand-in for the camera SDK's SettingListenerByProcotol (com.echosoft, not served by any registry):
 * turns device replies into the app's broadcasts, sent with the application context.
 */
package com.echosoft.gcd10000.core;

import android.content.Context;
import android.content.Intent;

public class SettingListenerByProcotol {

    private static SettingListenerByProcotol instance;

    private Context context;

    private SettingListenerByProcotol(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SettingListenerByProcotol getInstance(Context context) {
        if (instance == null) {
            instance = new SettingListenerByProcotol(context);
        }
        // The application that asks last is the one that receives (a new one in each test run).
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void send(Intent intent) {
        context.sendBroadcast(intent);
    }
}
