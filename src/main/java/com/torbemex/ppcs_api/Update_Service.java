/*
 * Drives a device's cloud firmware upgrade and reports progress through notifications and toasts.
 * A start intent carries the device id, passport and step: step one polls download status every 2
 * seconds, and step two polls the upgrade result every 3 seconds after a 15-second wait. Each poll
 * goes out through DevicesManage.cmd902, and replies come back as GET_SET_CONFIG_BY_HTTP
 * broadcasts to the registered receiver. When download status reaches 2, the service sends the
 * start-upgrade PUT. A code 0 reply to that starts result polling, and a result reply ends it.
 */
package com.torbemex.ppcs_api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.NotificationCompat;
import android.widget.Toast;

import com.echosoft.gcd10000.core.global.DevicesManage;
import com.velleno.q_100.R;
import com.velleno.q_100.model.xmlconfig.RESPONSESTATUS;
import com.velleno.q_100.model.xmlconfig.UPDATE_RESULT;
import com.velleno.q_100.model.xmlconfig.UPDATE_STATUS;
import com.velleno.q_100.util.HttpUtils;
import com.velleno.q_100.util.ToastUtil;
import com.velleno.q_100.util.XmlUtils;

import java.util.Timer;
import java.util.TimerTask;

public class Update_Service extends Service {
    private static final String TAG = "Update_Service";

    /**
     * 升级启动替包的PUT指令
     */
    private static final String PUT_UPGRADE = "PUT /System/CloudUpgradeStartUpgrade";
    /**
     * 查询固件升级包下载状态TimerTask的GET指令
     */
    private static final String GET_DOWNSTATE = "GET /System/CloudUpgradeDownloadStatus?Passport=";
    /**
     * 查询固件升级结果TimerTask的GET指令
     */
    private static final String GET_RESULT = "GET /System/CloudUpgradeResult?Passport=";

    /**
     * Markers searched in the reply XML to tell which request a broadcast answers.
     */
    private static final String GET_DOWNSTATE_XML = "Status";
    private static final String GET_RESULT_XML = "UpgradeStatus";
    private static final String PUT_UPGRADE_XML = "/System/CloudUpgradeStartUpgrade";

    /**
     * Result polling and download-status polling; onStartCommand cancels the old timer before
     * replacing it.
     */
    private Timer resultTimer;
    private Timer statusTimer;
    /**
     * 设备ID
     */
    private String did;
    /**
     * token
     */
    private String passport;
    /**
     * 到哪一步
     */
    private String step;

    /**
     * 是否正在升级
     */
    public static boolean isUpdate;

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver is registered once per service instance and unregistered in onDestroy, so
        // replies are handled only while the service lives.
        regFilter();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent carries no device or passport, so the service stops instead of polling.
        if (intent == null) {
            stopSelf();
        } else {
            // The timer tasks read these fields on every tick, so a new intent retargets polling
            // that is already running.
            did = intent.getStringExtra("did");
            passport = intent.getStringExtra("passport");
            step = intent.getStringExtra("step");
            if ("one".equals(step)) {
                if (statusTimer != null) {
                    statusTimer.cancel();
                }
                statusTimer = new Timer();
                // The first download-status query goes out after 2 seconds, then one every 2
                // seconds.
                statusTimer.schedule(new StatusTimerTask(), 2000, 2000);
            } else if ("two".equals(step)) {
                if (resultTimer != null) {
                    resultTimer.cancel();
                }
                resultTimer = new Timer();
                // Result polling waits 15 seconds before the first query, then repeats every 3
                // seconds.
                resultTimer.schedule(new ResultTask(), 15000, 3000);
                sendNotification(getString(R.string.dev_cloud_upgrade_set), "");
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public void onReceive(Context context, Intent intent) {

            // regFilter registers only the HTTP-reply action, so this is the sole case handled.
            switch (intent.getAction()) {
                case "com.echosoft.gcd10000.GET_SET_CONFIG_BY_HTTP": {
                    String http = intent.getStringExtra("http");
                    intent.getStringExtra("tag");

                    String strResponseXML = HttpUtils.getResponseXML(http);
                    String strHttpXmlInfo = HttpUtils.getHttpXmlInfo(strResponseXML);
                    String id = intent.getStringExtra("deviceId");

                    // Replies whose XML yields no info are ignored.
                    if (strHttpXmlInfo == null) {
                        return;
                    }

                    // Order matters here: ResponseStatus is checked first, and UpgradeStatus
                    // before Status. A result reply containing UpgradeStatus also contains Status
                    // and would otherwise be taken for a download-status reply.
                    if (strHttpXmlInfo.contains("ResponseStatus")) {
                        RESPONSESTATUS status = XmlUtils.parseResponse(strResponseXML);

                        // A status reply to the start-upgrade request decides whether result
                        // polling begins; any other status reply answers a polling query.
                        if (status.requestURL.contains(PUT_UPGRADE_XML)) {
                            if ("0".equals(status.statusCode)) {
                                //开启定时查询固件升级结果
                                ToastUtil.showToast(Update_Service.this, getString(R.string.dev_cloud_upgrade_set));

                                // On this path the first result query waits 30 seconds, then
                                // repeats every 3 seconds.
                                resultTimer = new Timer();
                                resultTimer.schedule(new ResultTask(), 30000, 3000);
                                sendNotification(getString(R.string.dev_cloud_upgrade_set), "");
                            } else {
                                sendNotification(getString(R.string.param_error), "");
                                // Code 18034 adds a version message after the generic parameter
                                // error notice.
                                if (status.statusCode.equals("18034")) {
                                    ToastUtil.showToast(Update_Service.this, getString(R.string.dev_cloud_version_error));
                                    sendNotification(getString(R.string.dev_cloud_version_error), "");
                                }
                            }
                        } else {
                            // Code 18015, the four conflict codes and any other code starting with
                            // 180 each stop download polling after notifying; other codes leave
                            // polling running.
                            if (status.statusCode.equals("18015")) {
                                ToastUtil.showToast(Update_Service.this, getString(R.string.dev_cloud_net_error));
                                sendNotification(getString(R.string.dev_cloud_net_error), "");
                                if (statusTimer != null)
                                    statusTimer.cancel();
                            } else if (status.statusCode.equals("18013") || status.statusCode.equals("18014") || status.statusCode.equals("18017") ||
                                    status.statusCode.equals("18032")) {
                                ToastUtil.showToast(Update_Service.this, getString(R.string.dev_cloud_conflict));
                                sendNotification(getString(R.string.dev_cloud_conflict), "");
                                if (statusTimer != null) {
                                    statusTimer.cancel();
                                }
                            } else if (status.statusCode.startsWith("180")) {
                                // The status code is filled into the exception message, for
                                // example code 18020 goes into its placeholder.
                                Toast.makeText(Update_Service.this,
                                        String.format(getString(R.string.dev_cloud_tip_exception), status.statusCode),
                                        Toast.LENGTH_LONG).show();
                                sendNotification(String.format(getString(R.string.dev_cloud_tip_exception), status.statusCode), "");
                                if (statusTimer != null) {
                                    statusTimer.cancel();
                                }
                            }
                        }
                    } else if (strHttpXmlInfo.contains(GET_RESULT_XML)) {
                        // Any result reply ends result polling and clears isUpdate before the HTTP
                        // code is checked. Success is announced only for HTTP 200 with Status 0.
                        isUpdate = false;
                        resultTimer.cancel();
                        UPDATE_RESULT info = XmlUtils.parseUpdateResult(strResponseXML);
                        if (200 == HttpUtils.getResponseCode(http)) {
                            if (info == null) return;
                            if ("0".equals(info.Status)) {
                                ToastUtil.showToast(Update_Service.this, getString(R.string.dev_cloud_upgrad_suc));
                                sendNotification(getString(R.string.dev_cloud_upgrad_suc), "  " + info.FirmwareName);
                            }

                        }
                    } else if (strHttpXmlInfo.contains(GET_DOWNSTATE_XML)) {
                        if (200 == HttpUtils.getResponseCode(http)) {
                            UPDATE_STATUS info = XmlUtils.parseUpdateStatus(strResponseXML);

                            // Status 1 reports progress, 2 stops download polling and sends the
                            // start-upgrade request, and 3 clears isUpdate and stops polling;
                            // other values do nothing.
                            if (info.Status.equals("1")) {
                                isUpdate = true;

                                // SentSize 1234 and TotalSize 5000 give 0.2468, then 24.68;
                                // rounding 246.8 to 247 and dividing by 10 shows 24.7%.
                                float a = (float) Integer.parseInt(info.SentSize) /
                                        Integer.parseInt(info.TotalSize);
                                a = 100.0f * a;
                                a = (float) Math.round(a * 10) / 10;
                                sendNotification(getString(R.string.dev_cloud_downing), a + "%");
                            } else if (info.Status.equals("2")) {
                                sendNotification(getString(R.string.dev_cloud_download), "");
                                //开始替包
                                if (statusTimer != null) {
                                    statusTimer.cancel();
                                }

                                // The request line, a blank line, then an Action body holding the
                                // passport saved from the start intent.
                                String strsend = PUT_UPGRADE + "\r\n\r\n";
                                strsend += getUpdateStartXml(passport);
                                // The third argument is a tag made of the command plus this
                                // service's name, built the same way by both timer tasks.
                                DevicesManage.getInstance().cmd902(id, strsend, PUT_UPGRADE + "Update_Service");

                            } else if (info.Status.equals("3")) {
                                isUpdate = false;
                                ToastUtil.showToast(Update_Service.this, getString(R.string.dev_cloud_download_fail));
                                sendNotification(getString(R.string.dev_cloud_download_fail), getString(R.string.dev_cloud_tip_exception_2));
                                if (statusTimer != null) {
                                    statusTimer.cancel();
                                }
                            }
                        }
                    }
                }
                break;
            }
        }
    };

    private void regFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.echosoft.gcd10000.GET_SET_CONFIG_BY_HTTP");
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isUpdate = false;
        if (statusTimer != null) {
            statusTimer.cancel();
        }
        if (resultTimer != null) {
            resultTimer.cancel();
        }
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    private String getUpdateStartXml(String passport) {
        return String.format("<Action>\n" +
                "<Passport>%1$s</Passport>\n" +
                "</Action>\n", passport);
    }

    /**
     * Every notice uses the fixed id 1111, so each new one replaces the previous one instead of
     * stacking.
     */
    private void sendNotification(String title, String content) {
        Notification.Builder notificationBuilder = null;
        Notification notification = null;
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a notification must name a channel, so a low-importance channel called
        // Update_Service is created before building.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("Update_Service", "Q-100", NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
            // setChannelId and the setters after it return the support-v4 builder type.
            NotificationCompat.Builder builder = (NotificationCompat.Builder) new NotificationCompat.Builder(getApplicationContext())
                    .setChannelId("Update_Service")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setPriority(Notification.PRIORITY_MAX);
            notification = builder.build();
        } else {
            notificationBuilder = new Notification.Builder(getApplicationContext())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)   // 标题
                    .setContentText(content)    // 内容
                    .setPriority(Notification.PRIORITY_LOW);  //通知优先级
            notification = notificationBuilder.build();
        }
        manager.notify(1111, notification);  //第一个参数为消息的ID，确保唯一
    }


    // ---------------------定时器类-----------------------------

    /**
     * 查询固件升级结果TimerTask
     */
    class ResultTask extends TimerTask {

        @Override
        public void run() {
            // For passport p1 this sends GET /System/CloudUpgradeResult?Passport=p1 HTTP/1.1 to
            // the device in did, from the timer thread.
            String strsend = GET_RESULT + passport;
            DevicesManage.getInstance().cmd902(did, strsend + " HTTP/1.1", GET_RESULT + "Update_Service");

        }
    }

    /**
     * 查询固件升级包下载状态TimerTask
     */
    class StatusTimerTask extends TimerTask {

        @Override
        public void run() {
            // Same request shape as the result query, but for the download-status path; its reply
            // carries Status, SentSize and TotalSize.
            String strsend = GET_DOWNSTATE + passport;
            DevicesManage.getInstance().cmd902(did, strsend + " HTTP/1.1", GET_DOWNSTATE + "Update_Service");
        }
    }
}
