/*
 * Checks how MyFirebaseMessagingService handles a new Firebase token and incoming data messages
 * under Robolectric. Each message comes from message(), which Base64-encodes the alarm text under
 * "payload" and puts the device id, channel name and channel tag in "body". The service is called
 * directly. The test then reads what it left in four places: the stored rows (through rows()), the
 * notification manager, the notification channel and the broadcasts. The picture test runs a local
 * AlarmPictureServer for the service to download from and then points a message at a socket that
 * never answers.
 */
package com.evvedor;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.velleno.q_100.R;
import com.velleno.q_100.activity.SubDeviceActivity;
import com.velleno.q_100.database.DatabaseManager;
import com.velleno.q_100.model.PushBean;
import com.velleno.q_100.servers.AlarmPictureServer;
import com.velleno.q_100.util.FileOperation;
import com.velleno.q_100.util.push.PushManagerV2;
import com.velleno.q_100.util.push.PushManagerV3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The job "an alarm arrives through Firebase": the token, the payload the service parses, row and notification. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class MyFirebaseMessagingServiceTest {

    /**
     * Device id used in every payload and body, and the key that rows() looks rows up by.
     */
    static final String DID = "NGLIPC-100001-ABCDE";
    private Application app;
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Built through Robolectric's service controller, so onCreate has run before any test
        // calls the service's methods directly.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    private static RemoteMessage message(String payload) {
        // The builder needs a sender address; the service reads only the two data entries added
        // below.
        return new RemoteMessage.Builder("app@fcm.example")
                .addData("payload", Base64.getEncoder().encodeToString(payload.getBytes()))
                .addData("body", "[" + DID + "][Front door][CH1]").build();
    }

    private List<PushBean> rows() {
        // A fresh DatabaseManager on each call, so every call sees the rows the service has
        // written since the last one.
        return new DatabaseManager(app).getPushDataByDid(DID, 0);
    }

    @Test
    public void newTokenGoesToThePushManagersAndIsKept() {
        service.onNewToken("fcm-token-1");
        assertEquals("fcm-token-1", PushManagerV2.getInstance().DPS_token);
        assertEquals("fcm-token-1", PushManagerV3.getInstance().sub_token);
        assertEquals("fcm-token-1", SubDeviceActivity.DPS_token);
        assertEquals("fcm-token-1", app.getSharedPreferences("Q-100", Context.MODE_PRIVATE).getString("FCM_TOKEN", ""));
    }

    @Test
    public void alarmMessageMakesARowAndANotificationWithTheAppsSound() {
        // TM carries date and time without separators, 20180121 105108, and the row is expected to
        // hold it as 2018-01-21 10:51:08.
        service.onMessageReceived(message("ET=100#CH=1#TM=20180121 105108#DID=" + DID + "#UID=" + DID));

        PushBean row = rows().get(0);
        assertEquals("2018-01-21 10:51:08", row.time);
        // ET=100 in the payload is expected to become the motion event string.
        assertEquals(app.getString(R.string.push_Motion), row.event);
        // "Front door" appears only in the message body, never in the payload, so this shows the
        // channel name is taken from the body.
        assertEquals("Front door", row.channelName);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("[" + DID + "]Front door", n.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(DID, tap.getStringExtra("noti_did"));
        // CH=1 in the payload reaches the tap intent as the string "1".
        assertEquals("1", tap.getStringExtra("noti_channel"));
        // the channel's sound is addressed by number, which public.xml keeps for raw/notification
        NotificationChannel channel = nm.getNotificationChannel(n.getChannelId());
        // The sound URI is built from the raw resource's numeric id, so the channel's stored sound
        // must match it character for character.
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.notification, channel.getSound().toString());
        // Only the last broadcast is read, since earlier work may have sent others.
        assertEquals(DID, shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getStringExtra("noti_did"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // pictures decode for real
    public void subscriptionPayloadWithPictureFetchesIt() throws Exception {
        AlarmPictureServer pictures = AlarmPictureServer.start();
        try {
            // Builds a 32 by 18 JPEG in memory; put serves it under the name that the payload's
            // FileName field gives.
            byte[] jpeg = AlarmPictureServer.snapshot(32, 18, 0x3366CC);
            pictures.put("F1", jpeg);
            // This payload is JSON: the alarm fields sit in Sub_payload, and the download address,
            // file name and size sit in SPS.
            String json = "{\"Sub_payload\":\"ET=104#CH=1#TM=20180121 105108#DID=" + DID + "\",\"SPS\":{\"DLInfo\":\""
                    + pictures.dlInfo() + "\",\"FileName\":\"F1\",\"FileSize\":" + jpeg.length + "}}";
            service.onMessageReceived(message(json));

            PushBean row = rows().get(0);
            assertEquals("F1", row.url);
            // ET=104 is expected to map to the alarm-in event string.
            assertEquals(app.getString(R.string.push_Alarm_In), row.event);
            // The picture is saved as alarmImgDir + DID + "/" + FileName + the row's DBID +
            // ".jpg", so its path depends on the id the row got when it was stored.
            assertArrayEquals(jpeg, Files.readAllBytes(new File(FileOperation.alarmImgDir + DID + "/F1" + row.DBID + ".jpg").toPath()));
            // bytes that are no picture make one row as well
            pictures.put("F2", "no picture".getBytes());
            service.onMessageReceived(message(json.replace("F1", "F2")));
            assertEquals(2, rows().size());
            // a picture host that takes the request and never answers is given up with a row as well
            try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName(AlarmPictureServer.HOST))) {
                // The message is handled on its own thread so that join can cap the wait at 40 s;
                // the download address is replaced by the silent socket's port.
                Thread delivery = new Thread(() -> service.onMessageReceived(message(json.replace(pictures.dlInfo(), "HTTP" + AlarmPictureServer.HOST + ":" + silent.getLocalPort()))));
                delivery.start();
                delivery.join(40000);
                assertEquals(3, rows().size());
            }
        } finally {
            // In finally, so the picture server's port is released even when an assertion fails.
            pictures.stop();
        }
    }
}
