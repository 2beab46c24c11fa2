/*
 * Restarts background push work whenever this receiver fires, but only for a user whose push token
 * is saved. The token is read as DPS_TOKEN from the private preferences named by
 * SubDeviceActivity.gAPP_Name, and an empty value ends the call. Deamon_Service checks the push
 * service and the daemon process separately, and each one that is missing is started by an intent
 * bound to this package.
 */
package com.torbemex.ppcs_api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velleno.q_100.activity.SubDeviceActivity;

public class BootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences mySharedPreferences= context.getSharedPreferences(SubDeviceActivity.gAPP_Name,
                Activity.MODE_PRIVATE);
        String szDPS_TOKEN = mySharedPreferences.getString("DPS_TOKEN","");

        if (szDPS_TOKEN.length() == 0) return;

        if (!Deamon_Service.isServiceRunning(context.getApplicationContext(), Deamon_Service.pushServiceName)) {
            Intent pushIntent = new Intent();
            pushIntent.setAction("com.torbemex.ppcs_api.DPS_Service.START_SERVICE");
            pushIntent.setPackage(context.getPackageName());
            // The start time in milliseconds gives each start request a distinct startId string.
            pushIntent.putExtra("startId",""+System.currentTimeMillis());
            context.startService(pushIntent);
        }

        if (!Deamon_Service.isProessRunning(context.getApplicationContext(), Deamon_Service.deamonProcessName)) {
            Intent deamonIntent = new Intent();
            deamonIntent.setAction("com.torbemex.ppcs_api.Deamon_Service.START_SERVICE");
            deamonIntent.setPackage(context.getPackageName());
            context.startService(deamonIntent);
        }
    }
}
