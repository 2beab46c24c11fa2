/*
 * Runs a long-lived foreground Android service that receives alarm push messages through the
 * DPS_API receive call, turns each one into a stored record and a system notification, and keeps
 * the receive channel alive. onCreate and onStartCommand start the receive thread
 * (DPS_RecvNotify). That thread initializes DPS, blocks in DPS_RecvNotify, and for each message
 * parses the JSON and the Base64 payload through getInfo. It then records the alarm with
 * DatabaseManager and posts it through sendNotifi, which may download a picture with getbitmap. A
 * watchdog thread polls DPS_GetLastAliveTime and re-initializes through the synchronized
 * syncDeinitAndInitDPS. The token, RUN_THREAD, RUN_DOG and isInit fields are shared by both
 * threads and the lifecycle callbacks, and onDestroy stops both loops and may start the service
 * again.
 */
package com.torbemex.ppcs_api;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.velleno.q_100.MyApplication;
import com.velleno.q_100.R;
import com.velleno.q_100.activity.MainActivity;
import com.velleno.q_100.activity.SplashActivity;
import com.velleno.q_100.activity.SubDeviceActivity;
import com.velleno.q_100.database.DatabaseManager;
import com.velleno.q_100.util.Base64Util;
import com.velleno.q_100.util.FileOperation;
import com.velleno.q_100.util.IOUtils;
import com.velleno.q_100.util.LogManager;
import com.velleno.q_100.util.NetworkUtils;
import com.velleno.q_100.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class DPS_Service  extends  Service {
    /**
     * Cached copy of the "DPS_TOKEN" preference. Empty means no token is stored yet; onCreate,
     * onStartCommand, the receive loop and the watchdog re-read the preference while it is empty.
     */
    String DPS_token = "";
    /**
     * Keeps the receive loop running, and also stops onStartCommand from starting a second receive
     * thread while one is active. It is reset to false when the loop ends or throws, so that a
     * later start command launches a new thread.
     */
    Boolean RUN_THREAD = false;
    /**
     * Keeps the watchdog loop running. onCreate sets it before starting the watchdog, and
     * onDestroy clears it.
     */
    Boolean RUN_DOG = false;
    /**
     * The receive thread posts these codes to msgHandler so that user-visible handling, such as a
     * toast, runs on the handler's looper thread instead of the receive thread.
     */
    private static final int RECV_ERROR = 102;
    private static final int OTHER_ERROR = 104;
    private static final int PARSE_ERROR = 101;

    /**
     * The normal channel carries alarm notifications at high importance with a custom sound. The
     * foreground channel carries the persistent low-importance notification that keeps the service
     * in the foreground.
     */
    private static final String CHANNEL_ID_NORMAL = "com.velleno.p6spro.noti";
    private static final String CHANNEL_ID_FORGROUND = "com.velleno.p6spro.noti.forground";

    Intent gIntent;
    Thread readthread;
    private PowerManager.WakeLock wakeLock = null;

    int maxAlarmCount = 0;
    /**
     * Set by DPS_Init once the network wait ends, so the receive thread skips a second
     * initialization. It is cleared in onDestroy.
     */
    boolean isInit = false;

    /**
     * Cleared on every onStartCommand.
     */
    private List<String> historyList = new ArrayList<>();

    /**
     * Blocks the calling thread until the device reports a network connection and
     * NetworkUtils.isAPWifiName is false, checking every 15 s. It then marks the service
     * initialized and returns the DPS_Initialize result code. Because the wait can be unbounded,
     * the receive thread and the watchdog call it, never a lifecycle callback.
     */
    public int DPS_Init() {
        while (!NetworkUtils.isNetConn(this) || NetworkUtils.isAPWifiName(this)) {
            LogManager.e("dev_", "dps net_error");
            try {
                // An interrupt is only logged and the wait continues, so interrupting the thread
                // does not break out of this loop.
                Thread.sleep(15000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        isInit = true;
        return DPS_API.DPS_Initialize("203.0.113.10", 32750, "DPS_LICENSE_KEY", 0);
    }

    /**
     * Rebuilds a PendingIntent with the same receiver class and request code 0 as SetAlarmTimer,
     * so cancel matches that alarm. Extras are not part of PendingIntent matching, so the missing
     * "msg" extra makes no difference.
     */
    private void CancelAlarmTimer() {
        Intent intent = new Intent(this, Alarm_Receiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    /**
     * Arms a repeating ELAPSED_REALTIME_WAKEUP alarm to Alarm_Receiver that first fires after 1
     * minute and then every 5 minutes. The receive loop arms it just before the blocking receive
     * call and cancels it right after. For example, a receive that blocks for 12 minutes produces
     * broadcasts at about 1, 6 and 11 minutes.
     */
    public void SetAlarmTimer() {

        Intent intent = new Intent(this, Alarm_Receiver.class);
        intent.putExtra("msg", "timer");
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Cancelling first leaves exactly one schedule, whose start time is counted from this
        // call.
        alarmManager.cancel(sender); //取消旧的定时器
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 1 * 60 * 1000, 5 * 60 * 1000, sender);   //1分钟后开始，每5分钟检查一次
    }

    /**
     * Body of the receive thread. It initializes if needed, then loops while RUN_THREAD is true:
     * it waits for a token, receives one message, parses and notifies it, or handles an error
     * code. On every exit, normal or exceptional, it calls DPS_DeInitialize.
     */
    private Runnable DPS_RecvNotify = new Runnable() {
        @Override
        public void run() {
            LogManager.e("recv", "thread.start");

            try {

                // pRecvBufSize is a one-element in/out argument. It is set to the buffer capacity
                // before the call, and after the call it is read as the number of received bytes.
                byte pRecvBuf[] = new byte[1408];
                int pRecvBufSize[] = new int[1];
                int n = 0;
                int ret = 0;
                //init

                if (!isInit) {
                    ret = DPS_Init();
                }
                LogManager.e("recv", "Thread - Init: " + ret);
                while (RUN_THREAD) {
                    // Without a token the receive call is never made; the preference is re-read
                    // every 30 s until a token appears.
                    if (DPS_token.length() == 0) {
                        SharedPreferences userSettings = getSharedPreferences(SubDeviceActivity.gAPP_Name, 0);
                        DPS_token = userSettings.getString("DPS_TOKEN", "");
                        if (DPS_token.length() == 0) {
                            Thread.sleep(30000);
                            continue;
                        }
                    }
                    LogManager.e("recv", "Thread is in a while ");
                    // Zeroing the buffer and resetting the size on each pass keeps bytes from a
                    // longer earlier message out of a shorter one.
                    Arrays.fill(pRecvBuf, (byte) 0);
                    pRecvBufSize[0] = pRecvBuf.length;

                    SetAlarmTimer();

                    // Blocks for up to 86400000 ms, which is 24 hours. A negative result is an
                    // error code; anything else is treated as a message whose length is in
                    // pRecvBufSize[0].
                    n = DPS_API.DPS_RecvNotify(DPS_token, pRecvBuf, pRecvBufSize, 86400000);

                    CancelAlarmTimer();

                    LogManager.e("recv", "msg:" + n);
                    // -12 ends the loop, after which the thread stops the service and
                    // de-initializes. -1, -8 and -7 force a de-initialize and re-initialize, and
                    // -7 also turns the screen on. Every other negative code only posts
                    // OTHER_ERROR. Each error path then waits 10 s before the next receive.
                    if (n < 0) {
                        if (n == -12) {
                            RUN_THREAD = false;
                        } else if (n == -1 || n == -8 || n == -7) {  //错误码:-1,-8,-7
                            // The original code is kept because n is overwritten by the
                            // re-initialize result.
                            int recvErr = n;
                            n = syncDeinitAndInitDPS();
                            if (recvErr == -7){
                                wakeUpAndUnlock();
                            }
                            msgHandler.sendEmptyMessage(RECV_ERROR);
                        } else {
                            //处理其它错误，阻塞10s
                            msgHandler.sendEmptyMessage(OTHER_ERROR);
                        }
                        Thread.sleep(10000);
                        continue;
                    }
                    // Decodes only the received length, using the platform default charset.
                    String s = new String(Arrays.copyOf(pRecvBuf, pRecvBufSize[0]));

                    try {
                        // Drops anything before the first '{'. If there is no '{', indexOf returns
                        // -1, substring throws, and the catch below reports a parse error.
                        s = s.substring(s.indexOf("{"), s.length());
                        LogManager.e("dev_", s);
                        String devicename;
                        // The raw-text test selects the format. A quoted value after
                        // "custom_content" goes to this branch; any other form goes to the else
                        // branch, which expects custom_content to hold JSON with a "payload"
                        // field.
                        if (s.contains("\"custom_content\":\"")) {
                            JSONObject jsonObjectRecv = new JSONObject(s);
                            String content = jsonObjectRecv.optString("content");
                            String title = jsonObjectRecv.optString("title");


                            String custom_content = "";
                            /**
                             * 旧版本的custom_content中是字符串，解析时会抛异常
                             * 新版本为对象，需要特殊处理
                             */
                            JSONObject customContentObj = null;
                            boolean isOldVersion = false;
                            try {
                                // getJSONObject throws when custom_content is a plain string, so
                                // the catch reads it as the Base64 payload itself and marks the
                                // old format. When it is an object, the payload is its "payload"
                                // field.
                                customContentObj = jsonObjectRecv.getJSONObject("custom_content");
                                if (null != customContentObj) {
                                    custom_content = customContentObj.optString("payload");
                                } else {
                                    custom_content = jsonObjectRecv.optString("custom_content");
                                    isOldVersion = true;
                                }
                            } catch (Exception e) {
                                custom_content = jsonObjectRecv.optString("custom_content");
                                isOldVersion = true;
                            }


                            // The decoded text is a '#'-separated key list such as
                            // ET=…#CH=…#TM=…#DID=…, which getInfo and getEventString parse.
                            byte[] displaypayload = Base64Util.decode(custom_content.getBytes());
                            //打印日志的内容
                            String displaycontent = new String(displaypayload);

                            //处理SPS内容
                            JSONObject jsonsps = null;
                            // Old-format messages carry SPS at the top level, and newer ones carry
                            // it inside custom_content. A missing SPS throws here and leaves
                            // jsonsps null, which means no picture.
                            try {
                                if (isOldVersion){
                                    jsonsps = jsonObjectRecv.getJSONObject("SPS");
                                }else{
                                    jsonsps = customContentObj.getJSONObject("SPS");
                                }
                            } catch (Exception e) {
                            }

                            String[] eventInfos = getInfo(content, displaycontent);

                            // String.split drops trailing empty pieces. If the channel (and any
                            // pieces before it) came out empty, the array is shorter than 4 and
                            // infos[3] throws, which the outer catch turns into PARSE_ERROR.
                            // Otherwise the pieces are display text, time, DID and channel.
                            String[] infos = eventInfos[3].split("&");
                            String noti_date = infos[1];    //报警时间

                            devicename = infos[2];
                            String alarm_type = getEventString(displaycontent);
                            String alarm_channel = infos[3];
                            // The title is "[DID]" followed by the event heading. The text is the
                            // alarm part, then the formatted time, then the heading.
                            String title1 = "[" + infos[2] + "]" + eventInfos[0];
                            String text1 = eventInfos[1] + infos[1] + eventInfos[2];
                            //有SPS就加载SPS里的图片
                            if (jsonsps != null) {
                                String dlinfo = jsonsps.optString("DLInfo");
                                String fileName = jsonsps.optString("FileName");
                                int filesize = jsonsps.optInt("FileSize");
                                String split[] = dlinfo.split("P");
                                String url;
                                // The picture path leaves recording to getbitmap (when the
                                // download decodes) or to sendNotifi (when it falls back to a
                                // placeholder). That is why only the no-picture paths call
                                // addPushData here, and each alarm is stored once.
                                if (null != fileName && fileName.length() > 0 && null != split && split.length > 1) {
                                    url = "http://" + split[1] + "/" + fileName;
                                    sendNotifi(url, title1, text1, eventInfos, alarm_type,fileName);   //当SPS中出现报警图片时，弹出通知栏
                                } else {
                                    DatabaseManager databaseManager = new DatabaseManager(DPS_Service.this);
                                    databaseManager.addPushData(devicename, alarm_channel, noti_date, "1", alarm_type, "", eventInfos[0], eventInfos[1]);
                                    sendNotifi("", title1, text1, eventInfos, alarm_type,fileName);   //当SPS中不出现报警图片时，弹出通知栏
                                }
                            } else {
                                DatabaseManager databaseManager = new DatabaseManager(DPS_Service.this);
                                databaseManager.addPushData(devicename, alarm_channel, noti_date, "1", alarm_type, "", eventInfos[0], eventInfos[1]);
                                sendNotifi("", title1, text1, eventInfos, alarm_type,"");   //当SPS中不出现报警图片时，弹出通知栏
                            }

                        } else {
                            // getString throws when "content" or "custom_content" is absent, and
                            // so does new JSONObject on non-JSON text; both end as PARSE_ERROR.
                            JSONObject jsonObjectRecv = new JSONObject(s);
                            String content = jsonObjectRecv.getString("content");
                            String custom_content = jsonObjectRecv.getString("custom_content");

                            JSONObject jsonsubobject = new JSONObject(custom_content);
                            custom_content = jsonsubobject.getString("payload");
                            byte[] displaypayload = Base64Util.decode(custom_content.getBytes());
                            //打印日志的内容
                            String displaycontent = new String(displaypayload);

                            String[] eventInfos = getInfo(content, displaycontent);
                            // Splits the same joined field repeatedly to get the DID (index 2),
                            // time (index 1) and channel (index 3), with the same short-array
                            // behavior as the first branch.
                            devicename = eventInfos[3].split("&")[2];
                            String alarm_type = getEventString(displaycontent);
                            String alarm_channel = eventInfos[3].split("&")[3];
                            String title1 = "[" + eventInfos[3].split("&")[2] + "]" + eventInfos[0];
                            String text1 = eventInfos[1] + eventInfos[3].split("&")[1] + eventInfos[2];

                            DatabaseManager databaseManager = new DatabaseManager(DPS_Service.this);
                            String alarm_time = eventInfos[3].split("&")[1];
                            databaseManager.addPushData(devicename, alarm_channel, alarm_time, "1", alarm_type, "", eventInfos[0], eventInfos[1]);

                            sendNotifi("", title1, text1, eventInfos, alarm_type,"");
                        }

                        //唤醒屏幕2秒
                        wakeUpAndUnlock(2000);

                        // Tells listeners in the app which device got a new alarm. The broadcast
                        // is skipped when no DID was parsed.
                        if (devicename.length() > 0) {
                            Intent broadCast = new Intent();
                            broadCast.setAction("UPDATE_ALARM_MSG");
                            broadCast.putExtra("noti_did", devicename);
                            MyApplication.app.sendBroadcast(broadCast);
                        }

                    } catch (Exception e) {
                        // Any failure in parsing, storing or notifying only shows a toast; the
                        // loop then goes on to the next receive.
                        msgHandler.sendEmptyMessage(PARSE_ERROR);
                    }


                }

                // Reached once RUN_THREAD is false, either after error -12 or after onDestroy
                // clears it.
                LogManager.e("recv", "thread while is over");
                RUN_THREAD = false;
                stopSelf();
            } catch (Exception e) {
                e.printStackTrace();
                RUN_THREAD = false;     //so that the next start runs a new receiving thread
            }

            DPS_API.DPS_DeInitialize();
        }
    };

    /**
     * Created while the service is constructed, so it handles messages on that thread's looper.
     * Posting here lets the toast run on a looper thread.
     */
    private Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RECV_ERROR:
                    if (DPS_token.length() > 0) {
                    }
                    break;
                case OTHER_ERROR:
                    if (DPS_token.length() > 0) {
                    }
                    break;
                case PARSE_ERROR:
                    ToastUtil.showToast(DPS_Service.this, getString(R.string.push_msg_parse_error));
                    break;
            }
        }
    };

    //Service被创建是 调用
    @Override
    public void onCreate() {
        // The partial wake lock taken here is held until onDestroy. The receive thread starts only
        // when a token is already stored. Setting RUN_THREAD first means the onStartCommand that
        // follows does not start a second thread.
        acquireWakeLock();

        SharedPreferences userSettings = getSharedPreferences(SubDeviceActivity.gAPP_Name, 0);
        DPS_token = userSettings.getString("DPS_TOKEN", "");
        if (DPS_token.length() > 0) {
            RUN_THREAD = true;
            readthread = new Thread(DPS_RecvNotify);
            LogManager.e("DPS_Service", "onCreate - readthread.start");
            readthread.start();
        }

        // Starts one watchdog per service instance.
        if (!RUN_DOG) {
            RUN_DOG = true;
            MyWatchDogThread myWatchThread = new MyWatchDogThread();
            myWatchThread.start();
        }
        super.onCreate();
    }

    /**
     * 线程看门狗
     */
    private class MyWatchDogThread extends Thread {
        /**
         * Waits for a token, checking every 20 s. Then, every 30 s, it asks DPS for the last-alive
         * value and forces a re-initialize when iLastAliveTime[0] exceeds 40. ret is only logged.
         */
        @Override
        public void run() {
            while (RUN_DOG) {
                if (DPS_token.length() == 0) {
                    SharedPreferences userSettings = getSharedPreferences(SubDeviceActivity.gAPP_Name, 0);
                    DPS_token = userSettings.getString("DPS_TOKEN", "");
                    if (DPS_token.length() == 0) {
                        try {
                            Thread.sleep(20000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                }
                //检查轮询线程是否假死的
                int iLastAliveTime[] = new int[1];
                int ret = DPS_API.DPS_GetLastAliveTime(iLastAliveTime);
                LogManager.e("dps_", "dog:" + ret);
                if (iLastAliveTime[0] > 40) {
                    //>40s阻塞
                    syncDeinitAndInitDPS();
                }
                try {
                    Thread.sleep(30000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 统一调用此方法，防止多线程问题
     * synchronized function
     */
    private synchronized int syncDeinitAndInitDPS() {
        // Being synchronized on the service instance keeps the watchdog and the receive thread
        // from interleaving de-initialize and initialize. Because DPS_Init can wait for the
        // network, the other caller may block here for that long.
        DPS_API.DPS_DeInitialize();
        return DPS_Init();
    }

    /**
     * @param fileName           当有sps信息后会带入图片链接
     * @param fileName_pushBmp   下载的图片将以此为文件名保存
     */
    public void sendNotifi(String fileName, String title, String text, String[] info, String alarm_msg, String fileName_pushBmp) {

        // The fileName argument is the picture URL built from SPS, or empty for a text-only
        // notification. With a URL, it downloads the picture or falls back to a placeholder image,
        // and builds a big-picture notification. The id comes from the current time in
        // milliseconds truncated to int, so each alarm gets its own notification instead of
        // replacing the last one.
        int notifyId = (int)System.currentTimeMillis();
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Notification notify = null;
        if (fileName.length() > 0) {
            Bitmap bitmap = getbitmap(fileName,info,alarm_msg,fileName_pushBmp);   //获得一开始的图片
            // getbitmap returns null without storing anything, so this path records the alarm and
            // saves the placeholder as a quality-100 JPEG named FileName + row id + ".jpg". For
            // example, FileName "snap" and id 7 give "snap7.jpg", placed in a folder named after
            // the DID.
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pictures_no);
                DatabaseManager databaseManager = new DatabaseManager(DPS_Service.this);
                String[] array = info[3].split("&");
                long id = databaseManager.addPushData(array[2], array[3], array[1], "1", alarm_msg, fileName_pushBmp, info[0], info[1]);
                ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos1);
                byte[] bFile = baos1.toByteArray();
                String imgName = fileName_pushBmp + id + ".jpg";
                // The file is written only when the DID and the image name are each a single path
                // component, which keeps the write inside the alarm image directory.
                if (isPlainName(array[2]) && isPlainName(imgName)) {
                    IOUtils.byte2File(FileOperation.createFileByDir(FileOperation.alarmImgDir + array[2], imgName), bFile);
                }
            }


            // From Android 8.0, a channel is required and the sound belongs to the channel.
            // Re-creating an existing channel is allowed but keeps its original sound and
            // importance.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID_NORMAL, "Q-100", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification),
                        Notification.AUDIO_ATTRIBUTES_DEFAULT);
                manager.createNotificationChannel(notificationChannel);
                notify = new android.support.v7.app.NotificationCompat.Builder(getApplicationContext())
                        .setChannelId(CHANNEL_ID_NORMAL)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setAutoCancel(true)
                        .setLargeIcon(bitmap)
                        .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                        .build();
            } else {
                // Below Android 8.0, the sound is set on the notification itself.
                notify = new android.support.v7.app.NotificationCompat.Builder(getApplicationContext())  //创建通知消息

                        .setSmallIcon(R.mipmap.ic_launcher)  //小图标

                        .setContentTitle(title)
                        .setContentText(text)

                        .setAutoCancel(true)   //自己维护通知消息的状态(取消通知消息)
                        .setLargeIcon(bitmap)
                        .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                        .setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification))

                        .build();  //通消息的对象


            }
        } else {

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID_NORMAL, "Q-100", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification),
                        Notification.AUDIO_ATTRIBUTES_DEFAULT);
                manager.createNotificationChannel(notificationChannel);
                notify = new android.support.v7.app.NotificationCompat.Builder(getApplicationContext())
                        .setChannelId(CHANNEL_ID_NORMAL)
                        .setSmallIcon(R.mipmap.ic_launcher)  //小图标
                        .setContentTitle(title)
                        .setContentText(text)
                        .build();
            } else {
                //Android 8.0以下用这个
                notify = new android.support.v7.app.NotificationCompat.Builder(getApplicationContext())  //创建通知消息

                        .setSmallIcon(R.mipmap.ic_launcher)  //小图标
                        .setContentTitle(title)
                        .setContentText(text)
                        .setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification))

                        .build();  //通消息的对象

            }

        }

        // A tap opens MainActivity when it is already the base of a running task, otherwise
        // SplashActivity. CLEAR_TOP and SINGLE_TOP reuse an existing instance, which receives the
        // DID and channel extras.
        Intent intent = new Intent();
        if (isExsitMianActivity(MainActivity.class)){
            intent.setClass(this, MainActivity.class);
        }else{
            intent.setClass(this, SplashActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("noti_did", info[3].split("&")[2]);
        intent.putExtra("noti_channel", info[3].split("&")[3]);

        // Using notifyId as the request code gives each notification its own PendingIntent, so
        // FLAG_UPDATE_CURRENT does not overwrite the extras of earlier notifications.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notify.contentIntent = pendingIntent;
        // Assigning flags replaces every flag the builder set with FLAG_AUTO_CANCEL alone.
        notify.flags = Notification.FLAG_AUTO_CANCEL;
        manager.notify(notifyId, notify);
    }

    //获取图片 如果没有图片 获取错误 打印错误
    public Bitmap getbitmap(String url, String[] info, String alarm_msg, String fileName) {
        // Performs an HTTP GET with a 10 s connect timeout and a 20 s read timeout on the receive
        // thread, so it delays the next receive by up to those limits. It returns null for an
        // empty body, undecodable bytes, an IOException or an OutOfMemoryError. Only after a
        // successful decode does it store the record and save the downloaded bytes unchanged under
        // a ".jpg" name. Other runtime exceptions reach the caller.
        Bitmap imgBmp = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL imgurl = new URL(url);
            conn = (HttpURLConnection) imgurl.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setDoInput(true);
            conn.connect();

            is = conn.getInputStream();
            byte[] bFile = IOUtils.is2byte(is);

            if (bFile != null && bFile.length > 0) {
                imgBmp = BitmapFactory.decodeByteArray(bFile, 0, bFile.length);
            }
            if (imgBmp != null) {
                DatabaseManager databaseManager = new DatabaseManager(DPS_Service.this);
                String tt = info[3];
                long id = databaseManager.addPushData(tt.split("&")[2], tt.split("&")[3], tt.split("&")[1], "1",alarm_msg, fileName, info[0], info[1]);
                String devDir = tt.split("&")[2];
                String imgName = fileName + id + ".jpg";
                if (isPlainName(devDir) && isPlainName(imgName)) {
                    File file = FileOperation.createFileByDir(FileOperation.alarmImgDir + devDir, imgName);
                    IOUtils.byte2File(file, bFile);
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the stream and disconnecting in finally runs on success and on every caught
            // failure.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return imgBmp;
    }

    /**
     * Accepts a non-null name without '/' or '\\' that is not "." or "..". For example, "ABC-123"
     * passes and "../x" fails.
     */
    private static boolean isPlainName(String name) {
        return name != null && !name.contains("/") && !name.contains("\\")
                && !".".equals(name) && !"..".equals(name);
    }

    /**
     * Returning null means the service cannot be bound; it is only started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //Service每次启动时 执行
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Re-reads the token, stores the intent, and starts the receive thread unless one is
        // running. When no token is stored, the thread waits for one inside its loop. Each call
        // then posts the foreground notification. START_STICKY asks the system to recreate the
        // service after it is killed, and the recreated service can receive a null intent.
        LogManager.e("DPS_Service", " is onStartCommand" + "   intent = " + intent +"   RUN_THREAD=" + RUN_THREAD);


        SharedPreferences userSettings = getSharedPreferences(SubDeviceActivity.gAPP_Name, 0);
        DPS_token = userSettings.getString("DPS_TOKEN", "");
        if (DPS_token.length() < 0) {
            return START_STICKY;
        }
        historyList.clear();
        gIntent = intent;
        if (!RUN_THREAD) {
            RUN_THREAD = true;
            readthread = new Thread(DPS_RecvNotify);
            LogManager.e("DPS_Service", "readthread  is start ");
            readthread.start();
        }
        PackageManager pm = getApplication().getPackageManager();
        ApplicationInfo info = getApplication().getApplicationInfo();
        getApplication().getApplicationInfo().loadIcon(getPackageManager());

        // The builder uses the app's own icon and label, which come from ApplicationInfo.
        Notification.Builder builder = new Notification.Builder(this);
        // 判断SDK版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = CHANNEL_ID_FORGROUND;
            NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.push_sample),
                    NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            builder.setChannelId(CHANNEL_ID_FORGROUND);
        }
        builder.setSmallIcon(info.icon);
        builder.setContentTitle(info.loadLabel(pm).toString());
        builder.setContentText(getString(R.string.push_sample));
        Notification notify = builder.build();
        // Called on every start command. This matters because onDestroy restarts the service with
        // startForegroundService on Android 8.0+, which requires the new instance to call
        // startForeground soon after.
        startForeground(R.mipmap.ic_launcher, notify);
        return START_STICKY;
    }

    //Service被销毁时 调用
    @Override
    public void onDestroy() {

        // Clearing both flags ends the loops at their next check; the watchdog is not interrupted
        // and can take up to its 30 s sleep to exit. Interrupting the receive thread breaks its
        // sleeps, which ends the thread through the outer catch.
        RUN_THREAD = false;
        RUN_DOG = false;
        if (readthread != null) {
            readthread.interrupt();//线程中断
            readthread = null;
        }
        releaseWakeLock();
        isInit = false;
        //重启
        @SuppressWarnings("FileExistence") File file = new File(getFilesDir(), FileOperation.SubFile +
                PreferenceManager.getDefaultSharedPreferences(this).getString("account", "") + ".txt");
        // The service restarts itself only when the per-account file in app storage exists and is
        // non-empty. The explicit package restricts the START_SERVICE action to this app.
        if (file.exists() && file.length() > 0) {
            //不要每次都重启
            Intent start = new Intent();
            start.setAction("com.torbemex.ppcs_api.DPS_Service.START_SERVICE");
            // 指定包名
            start.setPackage(getPackageName());
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                startForegroundService(start);
            } else {
                startService(start);
            }
        }
        super.onDestroy();

    }


    /**
     * Creates and acquires the lock once, without a timeout, so the CPU keeps running with the
     * screen off until releaseWakeLock.
     */
    private void acquireWakeLock() {
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) getSystemService(this.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE
                    , getClass().getCanonicalName());
            if (null != wakeLock) {
                LogManager.i("PM", "call acquireWakeLock");
                wakeLock.acquire();
            }
        }
    }

    // 释放设备电源锁
    private void releaseWakeLock() {
        // The lock is released only when held, and the field is nulled so that a later onCreate
        // creates a fresh one.
        if (null != wakeLock && wakeLock.isHeld()) {
            LogManager.i("PM", "call releaseWakeLock");
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Writes through FileOperation to a file named from AlarmFile, the "account" preference and
     * ".txt".
     */
    private void writeToFile(String text) {
        FileOperation.writeToFile(this, FileOperation.AlarmFile +
                PreferenceManager.getDefaultSharedPreferences(this).getString("account", "") + ".txt", text);
    }

    /**
     * Appends one line such as "<yyyy-MM-dd HH:mm:ss> msg" to the named file in the external
     * storage root. The file is created first, and the static fair lock serializes writers across
     * threads and instances.
     */
    public static void writeToNewFile(String title, String msg) {
        createFile(title);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sdf.format(System.currentTimeMillis());
        String content = time + " " + msg;
        String msgContent = content + "\n";
        try {
            _mutex.lock();
            FileWriter write = new FileWriter(new File(Environment.getExternalStorageDirectory(), title), true);
            try {
                write.write(msgContent);
            } finally {
                write.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        _mutex.unlock();
    }

    /**
     * Fair mode grants the lock to waiting threads in arrival order.
     */
    private static final Lock _mutex = new ReentrantLock(true);

    /**
     * Creates an empty file only when none exists; failures are only printed.
     */
    public static void createFile(String title) {
        File file = new File(Environment.getExternalStorageDirectory(), title);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * @param content eg: [XXXX-000000-XXXXX]10:51:08[摄像机-XXXX-000000-XXXXX]有1报警
     * @param payload eg: ET=8#CH=1#TM=20180121 105108#DID=XXXX-000000-XXXXX#UID=XXXX-000000-XXXXX#TS=00000000#TP=00000000#DPS=0
     * @return 数组：devName、报警部分、抬头、以"&"拼接的显示内容/时间/DID/通道
     */
    private String[] getInfo(String content, String payload) {
        // Builds four strings from the content line and the decoded payload. For example, content
        // "[A][B]C" gives devName "B", alarm "C]" and an info prefix of "[B] C]". The fourth
        // element joins the display text, time, DID and channel with '&', which callers split
        // again. Any piece missing from the input stays empty.
        String channel = "";   //通道
        String tttt = "";      //时间
        String head = "";      //抬头，"您的XXX出现XX报警"
        String devName = "";        //开头devName
        String alarm = "";          //alarm和后面
        String did = "";  //DID后面的
        String infos = "";

        if (content != null && content.length() > 0) {
            // Takes the text between the second "[" and the second "]", dropping its first
            // character, which is the '['.
            String t = content.substring(content.indexOf("]") + 1, content.length()).split("]")[0];
            StringBuilder stringBuilder = new StringBuilder();
            if (t != null) {
                stringBuilder.append(t.substring(1, t.length()));
                devName += stringBuilder.toString();
                stringBuilder.append("] ");

                infos += "[" + stringBuilder.toString();
            }
            String[] t2 = content.split("]");
            // The alarm part is the third piece of the content split on "]", with the "]" added
            // back; it is used only when at least three pieces exist.
            if (t2.length >= 3) {
                alarm += t2[2] + "]";
                infos += alarm;
            }
        }
        if (payload != null && payload.length() > 0) {
            infos += " " + getString(R.string.push_have_a) + " ";
            head += getString(R.string.push_have_a);
            //获取通道
            if (payload.contains("CH=")) {
                int index = payload.indexOf("CH=");
                // Takes exactly one character after "CH=", so "CH=12" yields "1".
                channel += payload.substring(index + 3, index + 4);
            }
            //获取事件
            if (payload.contains("ET=")) {
                int index = payload.indexOf("ET=");
                // The event code is the text between "ET=" and "#CH=". When "#CH=" is absent,
                // indexOf returns -1 and substring throws, which the caller reports as a parse
                // error.
                String event = payload.substring(index + 3, payload.indexOf("#CH="));
                infos += getEventName(event) + " " + getString(R.string.event);
                head += "[" + getEventName(event) + "]" + getString(R.string.event);
            }
            //获取时间
            if (payload.contains("TM=")) {
                int index = payload.indexOf("TM=");
                //防止payload过短时越界
                if (payload.length() > index + 3 + 15) {
                    String time = payload.substring(index + 3, index + 3 + 15);
                    StringBuilder t = new StringBuilder();
                    t.append(time.substring(0, 4)).append("-").append(time.substring(4, 6)).append("-").append(time.substring(6, 8)).append(" ")
                            .append(time.substring(9, 11)).append(":").append(time.substring(11, 13)).append(":").append(time.substring(13, 15));
                    tttt += t.toString();
                }
            }

            if (payload.contains("DID=")) {
                int index = payload.indexOf("DID=");
                // Takes a fixed 19 characters after "DID="; fewer remaining characters make
                // substring throw.
                did += payload.substring(index + 4, index + 23);
            }
        }

        return new String[]{devName, alarm, head, infos + "&" + tttt + "&" + did + "&" + channel};
    }

    /**
     * Maps a numeric event code string to its localized text. An unknown code returns an empty
     * string, so the heading shows "[]".
     */
    private String getEventName(String event) {
        if ("0".equals(event)) {
            return getString(R.string.push_Device_Offline);
        } else if ("1".equals(event)) {
            return getString(R.string.push_Device_Online);
        } else if ("2".equals(event)) {
            return getString(R.string.push_Device_Disk_Error);
        } else if ("3".equals(event)) {
            return getString(R.string.push_Device_Disk_Full);
        } else if ("4".equals(event)) {
            return getString(R.string.push_Device_Illeagal_Access);
        } else if ("5".equals(event)) {
            return getString(R.string.push_Device_Restore_to_default);
        } else if ("6".equals(event)) {
            return getString(R.string.push_Encode_Error);
        } else if ("7".equals(event)) {
            return getString(R.string.push_IP_Conflict);
        } else if ("100".equals(event)) {
            return getString(R.string.push_Motion);
        } else if ("101".equals(event)) {
            return getString(R.string.push_Video_Lost);
        } else if ("102".equals(event)) {
            return getString(R.string.push_Line_cross);
        } else if ("103".equals(event)) {
            return getString(R.string.push_Video_Exception);
        } else if ("104".equals(event)) {
            return getString(R.string.push_Alarm_In);
        } else if ("204".equals(event)) {
            return getString(R.string.dev_motion_people);
        } else if ("500".equals(event)) {
            return getString(R.string.push_System_message);
       }
        return "";
    }

    /**
     * Extracts the event code exactly as getInfo does, so it throws under the same condition when
     * "#CH=" is missing. It returns an empty string for an empty payload or one without "ET=".
     */
    private String getEventString(String payload) {
        if (payload!=null&&payload.length()>0){
            if (payload.contains("ET=")) {
                int index = payload.indexOf("ET=");
                String event = payload.substring(index + 3, payload.indexOf("#CH="));
                return getEventName(event);
            }
        }

        return "";
    }

    /**
     * 唤醒屏幕
     */
    public void wakeUpAndUnlock(){
        // Acts only when the screen is off. Acquiring a SCREEN_BRIGHT lock with
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquisition, with a 10 s timeout. The
        // receive loop calls it after re-initializing on error -7.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean screenOn = pm.isScreenOn();
        if (!screenOn) {//如果灭屏
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
            //点亮屏幕,超时时间为10秒
            wl.acquire(10000);
            //释放
            wl.release();
        }
    }
    /**
     * 唤醒屏幕
     */
    public void wakeUpAndUnlock(int time){
        // Same as the no-argument version, but with a caller-given timeout in milliseconds; the
        // receive loop passes 2000 after each message.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean screenOn = pm.isScreenOn();
        if (!screenOn) {//如果灭屏
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
            //点亮屏幕,超时时间为time毫秒
            wl.acquire(time);
            //释放
            wl.release();
        }
    }

    /**
     * Returns true only when cls resolves to an activity and is the base activity of one of at
     * most 10 running tasks from getRunningTasks. Since Android 5.0 that list covers only this
     * app's own tasks. Any exception yields false, so sendNotifi then opens SplashActivity.
     */
    private boolean isExsitMianActivity(Class<?> cls) {
        boolean isExsit = false;
        try {
            Intent intent = new Intent(this, cls);
            ComponentName cmpName = intent.resolveActivity(getPackageManager());
            boolean flag = false;
            if (cmpName != null) { // 说明系统中存在这个activity
                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10); // 获取正在运行的任务
                for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                    if (taskInfo.baseActivity
                            .equals(cmpName)) { // 说明它已经启动了
                        flag = true;
                        break; // 跳出循环
                    }
                }
            }
             isExsit = flag;
        } catch (Exception e) {
            isExsit = false;
        }
        return isExsit;
    }
}
