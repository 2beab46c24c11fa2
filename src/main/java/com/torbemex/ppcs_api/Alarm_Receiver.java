package com.torbemex.ppcs_api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velleno.q_100.util.LogManager;

/**
 * DPS_Service's wake-up timer while it waits for a push ("msg" = "timer"): starts the push
 * service again if it no longer runs.
 */
public class Alarm_Receiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogManager.e("DPS_Service", "Alarm_Receiver: " + intent.getStringExtra("msg"));
        if ("timer".equals(intent.getStringExtra("msg"))
                && !Deamon_Service.isServiceRunning(context.getApplicationContext(), Deamon_Service.pushServiceName)) {
            Intent start = new Intent();
            start.setAction("com.torbemex.ppcs_api.DPS_Service.START_SERVICE");
            start.setPackage(context.getPackageName());
            context.startService(start);
        }
    }
}
