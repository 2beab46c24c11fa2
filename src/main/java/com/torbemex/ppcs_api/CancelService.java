package com.torbemex.ppcs_api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.velleno.q_100.R;

/**
 * Started by Deamon_Service: takes the daemon's foreground notification id (250) and gives it up
 * at once, which removes that notification while the daemon stays in the foreground.
 */
public class CancelService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder = new Notification.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel("com.velleno.q_100.noti.deamon",
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN));
            builder.setChannelId("com.velleno.q_100.noti.deamon");
        }
        builder.setSmallIcon(R.mipmap.ic_launcher);
        startForeground(250, builder.build());
        stopForeground(true);
        stopSelf();
        return START_NOT_STICKY;
    }
}
