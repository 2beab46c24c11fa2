/*
 * Handles Firebase Cloud Messaging for the app: new tokens are copied into the push managers and
 * saved in preferences, and each data message is Base64-decoded, parsed into device, channel, time
 * and event fields, stored as an alarm record and shown as a notification. onMessageReceived cuts
 * the payload and body out of the data map's text, picks a subscribed-device path (with an
 * optional snapshot URL) or a plain path, and hands off to sendNotifi. When a URL is given,
 * sendNotifi fetches the snapshot through getbitmap, which stores the record and image itself;
 * otherwise the caller has already stored the record. The pushDataSaved field carries getbitmap's
 * outcome back to sendNotifi, so the two run in that order for one message at a time.
 */
package com.evvedor;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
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
import com.velleno.q_100.util.ToastUtil;
import com.velleno.q_100.util.push.PushManagerV2;
import com.velleno.q_100.util.push.PushManagerV3;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Channel id used for both pictured and plain notifications on Android 8 and later; the
     * channel is created with this id on every send.
     */
    private static final String CHANNEL_ID_FCM_NORMAL = "com.velleno.p6spro.noti.fcm";
    /**
     * Handler message code meaning the push payload could not be parsed; sent only from
     * onMessageReceived's catch block.
     */
    private static final int PARSE_ERROR = 101;
    private int maxAlarmCount = 0;
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Preferences file named by SubDeviceActivity.gAPP_Name; assigned only in onNewToken.
     */
    private SharedPreferences session;
    /**
     * Alarm history lines read from the per-account alarm file; reloaded on each message for as
     * long as the list stays empty.
     */
    private List<String> historyList = new ArrayList<>();
    /**
     * Set by getbitmap once a downloaded image has been stored with its alarm record, and read by
     * sendNotifi right after, so that a decode failure does not store the record a second time.
     */
    private boolean pushDataSaved = false;


    /**
     * Posts the parse-error toast through a Handler made when the service is created, because
     * Firebase calls onMessageReceived on a worker thread where a toast cannot be shown directly.
     */
    private Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==PARSE_ERROR){
               ToastUtil.showToast(MyFirebaseMessagingService.this,getString(R.string.push_msg_parse_error));
            }
        }
    };

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // The token is copied into three holders so subscription code reading any of them gets the
        // current value, and saving it as FCM_TOKEN keeps it across restarts.
        SubDeviceActivity.DPS_token=s;
        PushManagerV2.getInstance().DPS_token=s;
        PushManagerV3.getInstance().sub_token=s;
        session = getSharedPreferences(SubDeviceActivity.gAPP_Name, MODE_PRIVATE);
        session.edit().putString("FCM_TOKEN",s).apply();
        LogManager.e("FCM","onNewToken:"+s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The history file name is AlarmFile plus the saved account plus ".txt", e.g. account
        // "acc1" gives AlarmFile+"acc1.txt".
        if(historyList.size()==0){
            historyList = FileOperation.getListByFile(this,
                    FileOperation.AlarmFile+PreferenceManager.getDefaultSharedPreferences(this).getString("account","")+".txt");
        }
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Message data payload: " + remoteMessage.getData());
            String did = "";
            try {
                // The data map is handled as its toString text, such as "{payload=..., body=...}",
                // and fields are cut out by position rather than read by key.
                String texts = remoteMessage.getData().toString();

                String payloadTag="payload=";
                int start= texts.indexOf(payloadTag);
                // end is the first comma anywhere in the text, so the payload is everything
                // between "payload=" and that comma; this relies on the payload entry appearing
                // before any comma.
                int end= texts.indexOf(",");
                // The body runs from just after "body=" up to the map's closing brace, so it has
                // to be the last entry.
                String bodyText = texts.substring(texts.indexOf("body=") + 5, texts.lastIndexOf("}"));
                //payload字符串base64转码
                String payload = texts.substring(start+payloadTag.length(), end);
                byte[] payloadBytes = payload.getBytes();
                byte[] decodePayloadBytes = Base64Util.decode(payloadBytes);
                // The decoded bytes are turned into text with the platform default charset.
                String decodePayloadString = new String(decodePayloadBytes);

                // Subscribed devices wrap the event text in a JSON field Sub_payload and may add
                // an SPS object with download info; anything else is treated as the plain event
                // text.
                if (decodePayloadString.contains("Sub_payload")){//门铃有订阅服务
                    JSONObject json = new JSONObject(decodePayloadString);
                    String Sub_payload_text = json.optString("Sub_payload");
                    String[] info = getInfo(bodyText,Sub_payload_text);
                    // info[3] is "message&time&did&channel" from getInfo, so field 1 is the
                    // formatted time, field 2 the device id and field 3 the channel; deviceName
                    // here therefore holds the time text.
                    String dateAndDidString = info[3];
                    String deviceName = dateAndDidString.split("&")[1];
                    did = dateAndDidString.split("&")[2];
                    String eventStr = getEventString(Sub_payload_text);
                    String ch = dateAndDidString.split("&")[3];

                    String fileName ="";
                    String notification_title = "[DID:" + did + "]" + eventStr ;
                    String notification_text = info[1] + dateAndDidString.split("&")[1] + info[2];
                    JSONObject SPS_json = null;
                    // A missing or non-object SPS leaves SPS_json null and falls through to the
                    // no-picture branch below.
                    try {
                        SPS_json = json.getJSONObject("SPS");
                    }catch (Exception e){

                    }
                    //json处理
                    if (SPS_json!=null){
                        String sps_dl=SPS_json.optString("DLInfo");
                        fileName=SPS_json.optString("FileName");
                        SPS_json.optInt("FileSize");
                        String downloadArr[] = sps_dl.split("P");
                        if (fileName!=null&&fileName.length()>0&&
                                downloadArr!=null&&downloadArr.length>1) {//1.有下载链接
                            String tempURL = "http://" + downloadArr[1] + "/" + fileName;
                            // With a URL, sendNotifi stores the alarm record itself (through
                            // getbitmap or its fallback), so no addPushData call is made here.
                            sendNotifi(tempURL,
                                    notification_title,notification_text,
                                    info,eventStr,fileName);
                        }else{//2.没有下载链接发送无图片通知
                            // Without a URL the record is stored here with an empty file name
                            // before the notification is shown.
                            new DatabaseManager(this).addPushData(
                                    did,ch,deviceName,"1",eventStr,"", info[0], info[1]);
                            sendNotifi("",
                                    notification_title,notification_text,info,eventStr,fileName);
                        }
                    }else{//3.抛异常同样发送无图片通知
                        new DatabaseManager(this).addPushData(
                                did,ch,deviceName,"1",eventStr,"", info[0], info[1]);
                        sendNotifi("",
                                notification_title,notification_text,info,eventStr,"");
                    }
                }else{//普通门铃
                    // Plain doorbells carry the event text directly in the decoded payload; the
                    // title uses the device id and the name from the channel body instead of the
                    // event label.
                    String[] info = getInfo(bodyText,decodePayloadString);
                    String dateAndDidString = info[3];
                    did = dateAndDidString.split("&")[2];
                    String eventStr = getEventString(decodePayloadString);
                    String ch = dateAndDidString.split("&")[3];
                    String notification_title = "[" + dateAndDidString.split("&")[2] + "]" + info[0] ;
                    String notification_text = info[1] + dateAndDidString.split("&")[1] + info[2];

                    new DatabaseManager(this).addPushData(
                            did,ch,dateAndDidString.split("&")[1],"1",eventStr,"", info[0], info[1]);
                    sendNotifi("",
                            notification_title,notification_text,info,eventStr,"");
                }
                // Only a message that yielded a device id tells open screens to refresh through
                // the UPDATE_ALARM_MSG broadcast.
                if(did.length()>0){
                    Intent intent=new Intent();
                    intent.setAction("UPDATE_ALARM_MSG");
                    intent.putExtra("noti_did",did);
                    MyApplication.app.sendBroadcast(intent);
                }

            } catch (Exception e) {
                // Any failure while cutting, decoding or parsing, including index errors from a
                // malformed payload, lands here; depending on where it failed, the record and
                // notification may already exist.
                msgHandler.sendEmptyMessage(PARSE_ERROR);
                Log.e("FCM", "Error json parser:"+e.toString());
            }
        }

        // Notification payloads are only logged; the shown notification comes from the data
        // payload above.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Builds and posts one notification, using the big-picture form when tempURL is non-empty.
     * info must be getInfo's array with four '&' fields in info[3], because the device id and
     * channel for the tap intent are read from it.
     */
    public void sendNotifi(String tempURL,
                           final String notification_title,final String notification_text,
                           final String[] info,String eventStr,
                           String fileName) {
        final Notification notification;
        // The current time cast to int serves as both notification id and PendingIntent request
        // code, so messages arriving in different milliseconds get separate notifications and
        // separate tap extras instead of replacing one another.
        int notificationId = (int) System.currentTimeMillis();
        final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (tempURL.length()>0) {//发通知|有图
            Bitmap bitmap = getbitmap(tempURL,info,eventStr,fileName);
            // Download and storage succeeded but decoding failed: show the placeholder without
            // storing again.
            if (bitmap==null && pushDataSaved) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pictures_no);
            }
            if (bitmap==null) {
                // Download failed: save the placeholder picture with the alarm record
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pictures_no);
                DatabaseManager databaseManager = new DatabaseManager(this);
                // The record is stored here with the placeholder compressed to JPEG at quality
                // 100, saved under alarmImgDir plus the device id and named fileName plus the new
                // row id, e.g. "a.jpg" and id 7 give "a.jpg7.jpg".
                long id = databaseManager.addPushData(info[3].split("&")[2], info[3].split("&")[3], info[3].split("&")[1], "1", eventStr,
                        fileName, info[0], info[1]);
                //用于存储图片的文件
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                byte[] bytes = byteArrayOutputStream.toByteArray();
                // Both values become path pieces, so a name with a slash or equal to "." or ".."
                // is not written and the image stays directly inside the device's folder; the
                // database row is kept either way.
                if (isPlainFileName(info[3].split("&")[2]) && isPlainFileName(fileName)) {
                    File file = FileOperation.createFileByDir(FileOperation.alarmImgDir+info[3].split("&")[2], fileName + id + ".jpg");
                    IOUtils.byte2File(file, bytes);
                }
            }
            // On Android 8 and later the sound is set on the channel; once a channel with this id
            // exists, later createNotificationChannel calls leave its sound and importance
            // unchanged. Older versions set the sound on the builder instead.
            if (Build.VERSION.SDK_INT >= 26) {
                String channelName = "Q-100";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID_FCM_NORMAL, channelName, importance);
                channel.setSound(Uri.parse("android.resource://"+getPackageName()+"/2131558402"), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                manager.createNotificationChannel(channel);
                notification = new android.support.v7.app.NotificationCompat.Builder(getApplicationContext())
                        .setChannelId(CHANNEL_ID_FCM_NORMAL)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(notification_title)
                        .setContentText(notification_text)
                        .setAutoCancel(true)
                        .setLargeIcon(bitmap)
                        .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                        .build();
            }else{
                notification = new android.support.v7.app.NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(notification_title)
                        .setContentText(notification_text)
                        .setAutoCancel(true)
                        .setLargeIcon(bitmap)
                        .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                        .setSound(Uri.parse("android.resource://"+getPackageName()+"/2131558402"))
                        .build();
            }
        } else {

            if (Build.VERSION.SDK_INT >= 26) {
                String channelName = "Q-100";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID_FCM_NORMAL, channelName, importance);
                channel.setSound(Uri.parse("android.resource://"+getPackageName()+"/2131558402"), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                manager.createNotificationChannel(channel);
                notification = new android.support.v7.app.NotificationCompat.Builder(getApplicationContext())
                        .setChannelId(CHANNEL_ID_FCM_NORMAL)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(notification_title)
                        .setContentText(notification_text)
                        .build();
            }else{
                notification = new android.support.v7.app.NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(notification_title)
                        .setContentText(notification_text)
                        .setSound(Uri.parse("android.resource://"+getPackageName()+"/2131558402"))
                        .build();
            }
        }
        Intent intent = new Intent();
        // A running MainActivity is reused; otherwise the tap starts at SplashActivity. Either one
        // receives the device id and channel as noti_did and noti_channel.
        if (isExsitMianActivity(MainActivity.class)){//存活
            intent.setClass(this, MainActivity.class);
        }else{
            intent.setClass(this, SplashActivity.class);
        }
        // CLEAR_TOP together with SINGLE_TOP brings an existing instance forward and delivers the
        // intent to it instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("noti_did",info[3].split("&")[2]);
        intent.putExtra("noti_channel",info[3].split("&")[3]);
        // FLAG_UPDATE_CURRENT together with the per-message request code gives each tap intent its
        // own extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = pendingIntent;

        // Assigning flags replaces whatever flags the builder set with auto-cancel alone, so every
        // notification posted here is dismissed when tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        manager.notify(notificationId, notification);
    }

    /**
     * Returns four strings: the name inside the second bracket pair, the third bracketed part of
     * the channel body, the event phrase, and "message&time&did&channel". Fields not found stay
     * empty strings.
     */
    private String[] getInfo(String channelBody,String payloadBody){
        String pushMsg = "";
        String pushChannelBody = "";
        String did = "";
        String channel = "";
        String p6sproName = "";
        String time = "";

        String pushTime = "";
        String eventName = "";

        if (channelBody!=null&&channelBody.length()>0){//有通道名称
            String titleBody="";
            // Example: channelBody "[X][Door][CH1]" gives subIndex "[Door][CH1]", so the name is
            // "Door" and pushMsg becomes "[Door] "; splitting the whole body on ']' yields three
            // parts, so "[CH1]" is appended.
            String subIndex= channelBody.substring(channelBody.indexOf("]") + 1, channelBody.length());
            if (subIndex!=null){
                String ziArr[] = subIndex.split("]");
                titleBody=titleBody+"[";
                p6sproName = ziArr[0].substring(1, ziArr[0].length());
                titleBody=titleBody+p6sproName;
                pushMsg=titleBody+"] ";
            }

            String wiArr[]=channelBody.split("]");
            if (wiArr.length>=3){
                pushChannelBody = wiArr[2] + "]";
                pushMsg=pushMsg+pushChannelBody;
            }
        }
        if (payloadBody!=null&&payloadBody.length()>0){
            pushMsg = pushMsg+" "+getString(R.string.push_have_a)+" ";
            eventName = getString(R.string.push_have_a);
            // Only the one character after CH= is taken, e.g. "CH=3#" gives "3".
            if (payloadBody.contains("CH=")){
                int o=payloadBody.indexOf("CH=");
                channel = payloadBody.substring(o+3,o+4);
            }
            if (payloadBody.contains("ET=")){
                // The ET= value runs up to "#CH=", e.g. "ET=100#CH=1" gives "100", the motion
                // event; a payload with ET= but no later "#CH=" throws and ends in the parse-error
                // path.
                String eventArr = payloadBody.substring(payloadBody.indexOf("ET=") + 3, payloadBody.indexOf("#CH="));
                pushMsg = pushMsg + getEventName(eventArr) + " " +getString(R.string.event);
                eventName += "["+getEventName(eventArr)+"]" +getString(R.string.event);
            }
            if (payloadBody.contains("TM=")){
                int b=payloadBody.indexOf("TM=");
                // TM= needs 15 characters plus at least one more after them; characters 0-7 are
                // year, month and day, character 8 is skipped and 9-14 give hours, minutes and
                // seconds, so "YYYYMMDD_hhmmss" becomes "YYYY-MM-DD hh:mm:ss". Otherwise pushTime
                // stays empty.
                if (payloadBody.length()>b+18){
                    time = payloadBody.substring(b + 3, b + 18);
                    pushTime = time.substring(0,4)+"-"+time.substring(4,6)+"-"+time.substring(6,8)+" "+time.substring(9,11)+":"+
                            time.substring(11,13)+":"+time.substring(13,15);
                }
            }
            if (payloadBody.contains("DID=")){
                int o=payloadBody.indexOf("DID=");
                // The device id is exactly the 19 characters after DID=; a shorter remainder
                // throws.
                did = payloadBody.substring(o+4,o+23);
            }

        }
        return new String[]{p6sproName,pushChannelBody,eventName,pushMsg+"&"+pushTime+"&"+did+"&"+channel};
    }



    /**
     * Maps the numeric event code to a localized label: codes 0-7 are device states, 100-104 video
     * alarms, and 500 a system message; any other code gives an empty label.
     */
    private String getEventName(String arr) {
        if ("0".equals(arr)) {
            return getString(R.string.push_Device_Offline);
        } else if ("1".equals(arr)) {
            return getString(R.string.push_Device_Online);
        } else if ("2".equals(arr)) {
            return getString(R.string.push_Device_Disk_Error);
        } else if ("3".equals(arr)) {
            return getString(R.string.push_Device_Disk_Full);
        } else if ("4".equals(arr)) {
            return getString(R.string.push_Device_Illeagal_Access);
        } else if ("5".equals(arr)) {
            return getString(R.string.push_Device_Restore_to_default);
        } else if ("6".equals(arr)) {
            return getString(R.string.push_Encode_Error);
        } else if ("7".equals(arr)) {
            return getString(R.string.push_IP_Conflict);
        } else if ("100".equals(arr)) {
            return getString(R.string.push_Motion);
        } else if ("101".equals(arr)) {
            return getString(R.string.push_Video_Lost);
        } else if ("102".equals(arr)) {
            return getString(R.string.push_Line_cross);
        } else if ("103".equals(arr)) {
            return getString(R.string.push_Video_Exception);
        } else if ("104".equals(arr)) {
            return getString(R.string.push_Alarm_In);
        } else if ("204".equals(arr)) {//人体侦测
            return getString(R.string.dev_motion_people);
        } else if ("500".equals(arr)) {
            return getString(R.string.push_System_message);
        }
        return "";
    }

    /**
     * Uses the same ET= cut as getInfo but returns only the label, empty when the payload is empty
     * or lacks ET=.
     */
    private String getEventString(String payloadBody){
        if (payloadBody!=null&&payloadBody.length()>0){
            if (payloadBody.contains("ET=")){
                String eventArr = payloadBody.substring(payloadBody.indexOf("ET=") + 3, payloadBody.indexOf("#CH="));
                return getEventName(eventArr);
            }
        }
        return "";
    }
    /**
     * Downloads the snapshot with a 10-second connect and 20-second read timeout. On a non-empty
     * body it stores the alarm record, writes the raw bytes as the image file and decodes them; it
     * returns null on an empty body, an I/O error, out-of-memory or undecodable data.
     */
    public Bitmap getbitmap(String imageUri, String[] info, String eventStr, String fileName)  {
        Bitmap bitmap = null;
        // Reset on each call so that an earlier message's result cannot carry over into this one.
        pushDataSaved = false;
        HttpURLConnection conn = null;
        InputStream is = null;
        // 下载网络上的图片
        try {
            URL myFileUrl = new URL(imageUri);
            conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();

            byte[] bytes = IOUtils.is2byte(is);
            if (bytes!=null&&bytes.length>0){
                DatabaseManager manager = new DatabaseManager(MyFirebaseMessagingService.this);
                long id = manager.addPushData(info[3].split("&")[2], info[3].split("&")[3], info[3].split("&")[1], "1", eventStr,
                        fileName, info[0], info[1]);
                // Set before the file write and decode, so that a later decode failure is still
                // known to have stored the record.
                pushDataSaved = true;

                //用于存储图片的文件
                if (isPlainFileName(info[3].split("&")[2]) && isPlainFileName(fileName)) {
                    File file = FileOperation.createFileByDir(FileOperation.alarmImgDir+info[3].split("&")[2], fileName + id + ".jpg");
                    IOUtils.byte2File(file, bytes);
                }
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream and connection are released on every exit, including the caught errors.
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
        return bitmap;
    }
    /**
     * True only for a non-null name with no forward or back slash that is not "." or "..", e.g.
     * "cam01" passes and "../x" fails.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && !".".equals(name) && !"..".equals(name);
    }

    /**
     * Resolves the activity inside this package, then checks up to ten tasks from getRunningTasks
     * for one whose base activity matches; since Android 5 that list covers only the app's own
     * tasks. Returns false when the activity does not resolve or no task matches.
     */
    private boolean isExsitMianActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        ComponentName cmpName = intent.resolveActivity(getPackageManager());
        if (cmpName != null) { // 说明系统中存在这个activity
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) { // 说明它已经启动了
                    return true;
                }
            }
        }
        return false;
    }
}
