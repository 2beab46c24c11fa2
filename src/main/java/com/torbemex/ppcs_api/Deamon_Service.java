/*
 * Keeps the push service running from a foreground service. Its timer fires after 1 second and
 * then every 30 seconds; if the push service class is not running and the account's subscription
 * file has content, it starts that service. onCreate and onStartCommand both create the single
 * Timer only when it is null, so repeated starts do not stack tasks. onDestroy cancels the timer
 * and, while the same file still has content, asks to start this service again.
 * BootBroadcastReceiver also uses the two static checks.
 */
package com.torbemex.ppcs_api;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;

import com.velleno.q_100.R;
import com.velleno.q_100.util.FileOperation;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Deamon_Service extends Service {

    public static final String pushServiceName = "com.torbemex.ppcs_api.DPS_Service";
    /**
     * Compared with process names, not class names, by isProessRunning.
     */
    public static final String deamonProcessName = "com.velleno.q_100:Deamon_Service";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.e("DPS_Service", "Deamon_Service is onCreate ");
        if(mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new StartPushServiceTask(), 1000, 30000);             //间隔30秒上报一次
        }
        // Below API 18 a bare Notification is passed to startForeground; from 18 on, a builder
        // with the launcher icon is used and CancelService is started as well.
        if (Build.VERSION.SDK_INT < 18) {
            Notification notification = new Notification();
            startForeground(250, notification);
        } else {
            Notification.Builder builder = new Notification.Builder(this);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            Notification notification = builder.build();
            startForeground(250, notification);
            //启动服务
            startService(new Intent(this, CancelService.class));
        }
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("DPS_Service", "Deamon_Service is onStartCommand "+"    intent="+intent);

        if(mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new StartPushServiceTask(), 1000, 30000);         //间隔30秒上报一次
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.e("DPS_Service", "Deamon_Service is onDestroy ");

        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        // The subscription file is the files directory plus FileOperation.SubFile, the saved
        // account and .txt; a restart is requested only when it exists and has content.
        File pushFile = new File(getFilesDir(), FileOperation.SubFile + PreferenceManager.getDefaultSharedPreferences(this).getString("account", "") + ".txt");
        if (pushFile.exists() && pushFile.length() > 0) {
            Intent intent = new Intent();
            intent.setAction("com.torbemex.ppcs_api.Deamon_Service.START_SERVICE");
            intent.setPackage(getPackageName());
            startService(intent);
        }
    }

    /**
     * Runs on the timer thread on each tick and starts nothing when the push service is already
     * listed as running.
     */
    private void startPushService() {
        if(!isServiceRunning(getApplicationContext(), Deamon_Service.pushServiceName)) {
            File pushFile = new File(getFilesDir(), FileOperation.SubFile + PreferenceManager.getDefaultSharedPreferences(this).getString("account", "") + ".txt");
            if (pushFile.exists() && pushFile.length() > 0) {
                Intent intent = new Intent();
                intent.setAction("com.torbemex.ppcs_api.DPS_Service.START_SERVICE");
                intent.setPackage(getPackageName());
                intent.putExtra("startId",""+System.currentTimeMillis());
                startService(intent);
            }
        }
    }

    public static boolean isServiceRunning(Context context, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so the class-name match covers them
        // all.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        // With no running services reported there is nothing to match.
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    public static boolean isProessRunning(Context context, String proessName) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by exact process name; the first hit ends the loop.
        List<ActivityManager.RunningAppProcessInfo> lists = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : lists) {
            if (appProcess.processName.equals(proessName)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * Runs on the Timer's background thread and only forwards to startPushService of the enclosing
     * service.
     */
    class StartPushServiceTask extends TimerTask {

        @Override
        public void run() {
            startPushService();
        }
    }
    private Timer mTimer;
}
