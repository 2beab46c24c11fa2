/*
 * Runs DPS_Service against a local PushServer and AlarmPictureServer and checks what an alarm
 * delivered over that connection leaves behind. It expects a database row, a saved picture, a
 * notification that opens the splash screen, and a broadcast to the alarm list. setUp logs the
 * account "ann" in, stores a token in the "Q-100" preferences and subscribes DID with it before
 * any service starts. Each test then starts the service and pushes alarms through server.alarm.
 * The service reads on its own thread and posts work to the main thread, so await polls a
 * condition while running the main looper. The later tests give the reading thread a dropped
 * connection, unparseable text, a revoked token and a missing server setting.
 */
package com.torbemex.ppcs_api;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.velleno.q_100.R;
import com.velleno.q_100.activity.SplashActivity;
import com.velleno.q_100.activity.SubDeviceActivity;
import com.velleno.q_100.database.DatabaseManager;
import com.velleno.q_100.model.PushBean;
import com.velleno.q_100.push.SubDeviceActivityTest;
import com.velleno.q_100.servers.AlarmPictureServer;
import com.velleno.q_100.servers.PushServer;
import com.velleno.q_100.util.FileOperation;
import com.velleno.q_100.util.push.PushManagerV2;
import com.velleno.q_100.util.push.PushManagerV3;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The job "a camera's alarm reaches the app" through DPS_Service and the DPS_API stand-in: the
 * picture from the alarm-picture stand-in, the alarm row, the notification; and the error codes
 * the receiving thread handles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class DPS_ServiceTest {

    static final String DID = "NGLIPC-100001-ABCDE";
    private Application app;
    private PushServer server;
    private AlarmPictureServer pictures;
    /**
     * Kept in a field so tearDown can destroy the service and wait for its reading thread.
     */
    private ServiceController<DPS_Service> service;
    /**
     * Token from PushManagerV3 that setUp stores and subscribes with; the subscribe-screen test
     * checks that it gets replaced.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = PushServer.start();
        pictures = AlarmPictureServer.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("account", "ann").commit();
        token = PushManagerV3.getInstance().getDPSToken();
        app.getSharedPreferences("Q-100", Context.MODE_PRIVATE).edit().putString("DPS_TOKEN", token).commit();
        PushManagerV2.getInstance().DPS_token = token;
        PushManagerV2.getInstance().AG_Name = "DPS";
        // Subscribes DID under this token before any service connects; the handler delivers
        // results on the main looper.
        PushManagerV2.getInstance().subOrUnSub(new Handler(Looper.getMainLooper()), DID, true);
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            // Read before destroy, so the join below waits on the same thread that ran during this
            // test, for at most 20 s.
            Thread reader = service.get().readthread;
            service.destroy();
            if (reader != null) {
                reader.join(20000);
            }
        }
        // Only the picture server is stopped here.
        pictures.stop();
    }

    static void await(Callable<Boolean> done, int seconds) throws Exception {
        // The condition is checked before each 25 ms sleep, and the main looper is idled after it.
        // With seconds = 15 that is up to 600 tries, about 15 s of sleeping.
        for (int i = 0; i < seconds * 40 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A last check after the loop fails with "timed out"; the idle that follows runs anything
        // posted at the last moment before the caller asserts.
        assertTrue("timed out", done.call());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<PushBean> rows() {
        return new DatabaseManager(app).getPushDataByDid(DID, 0);
    }

    /** The alarm notifications (not the service's own). */
    private List<Notification> notifications() {
        List<Notification> list = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (n.contentIntent != null) list.add(n);
        }
        return list;
    }

    private void startService() throws Exception {
        // startCommand(0, 1) passes no flags and start id 1.
        service = Robolectric.buildService(DPS_Service.class).create().startCommand(0, 1);
        // isInit is read from the service; the wait lasts up to 5 s.
        await(() -> service.get().isInit, 5);
    }

    @Test
    public void alarmWithPictureMakesARowAndANotification() throws Exception {
        byte[] jpeg = AlarmPictureServer.snapshot(64, 36, 0xCC3333);
        // The name served here is the FileName that the alarm message below carries.
        pictures.put("A20180121", jpeg);
        startService();

        // new Date(118, 0, 21, 10, 51, 8) counts years from 1900 and months from 0, so it is 21
        // January 2018 10:51:08, the time asserted on the row and in the notification text.
        assertEquals(1, server.alarm(DID, PushServer.alarmMessage(DID, "Front door", 100, 1,
                new Date(118, 0, 21, 10, 51, 8), pictures.dlInfo(), "A20180121", jpeg.length)));
        // Both conditions are awaited because the row and the notification appear at different
        // moments.
        await(() -> rows().size() == 1 && notifications().size() == 1, 15);

        PushBean row = rows().get(0);
        assertEquals("1", row.channel);
        assertEquals("2018-01-21 10:51:08", row.time);
        assertEquals("1", row.readed);
        assertEquals(app.getString(R.string.push_Motion), row.event);
        assertEquals("A20180121", row.url);
        assertEquals("Front door", row.channelName);
        // Same naming as the Firebase path: a directory per device, then the file name followed by
        // the row id.
        File picture = new File(FileOperation.alarmImgDir + DID + "/A20180121" + row.DBID + ".jpg");
        assertArrayEquals(jpeg, Files.readAllBytes(picture.toPath()));

        Notification n = notifications().get(0);
        assertEquals("[" + DID + "]Front door", n.extras.getString(Notification.EXTRA_TITLE));
        // The expected text is the channel tag, the time, a localized string, the event name in
        // brackets, then another localized string.
        assertEquals("[CH1]2018-01-21 10:51:08" + app.getString(R.string.push_have_a) + "[" + app.getString(R.string.push_Motion)
                + "]" + app.getString(R.string.event), n.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // Tapping opens SplashActivity, with the device and channel passed as extras.
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(DID, tap.getStringExtra("noti_did"));
        assertEquals("1", tap.getStringExtra("noti_channel"));
        // the alarm list hears of it
        List<Intent> sent = new ArrayList<>();
        // Only UPDATE_ALARM_MSG broadcasts are kept, so other broadcasts in the list do not shift
        // the index.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("UPDATE_ALARM_MSG".equals(i.getAction())) sent.add(i);
        }
        assertEquals(DID, sent.get(0).getStringExtra("noti_did"));
    }

    @Test
    public void newUserSubscribesOnTheDeviceScreenAndTheCamerasAlarmShowsANotification() throws Exception {
        // Clearing the preferences removes DPS_TOKEN, so the subscribe screen has to get a new
        // token.
        app.getSharedPreferences("Q-100", Context.MODE_PRIVATE).edit().clear().commit();   // no token yet
        SubDeviceActivityTest.addCamera(DID, "Front door");
        ListView lv = Robolectric.setupActivity(SubDeviceActivity.class).findViewById(R.id.acti_sub_lv);
        // populateItems lays the list out so that getChildAt(0) has a view.
        shadowOf(lv).populateItems();
        lv.getChildAt(0).findViewById(R.id.item_lv_sub_layout).performClick();
        // The subscription is recorded as DID&1& in the account's file; the wait allows 10 s
        // because the request runs off the main thread.
        await(() -> FileOperation.readFromFile(app, "SUBann.txt").contains(DID + "&1&"), 10);
        assertFalse(token.equals(app.getSharedPreferences("Q-100", Context.MODE_PRIVATE).getString("DPS_TOKEN", "")));

        // the push service as the screen started it, with the new token
        service = Robolectric.buildService(DPS_Service.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // An alarm without a picture: null address and name, size 0.
        server.alarm(DID, PushServer.alarmMessage(DID, "Front door", 100, 1, new Date(), null, null, 0));
        await(() -> rows().size() == 1 && notifications().size() == 1, 15);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // pictures decode for real
    public void missingPictureStoresThePlaceholderAndMessageWithoutPictureStillCounts() throws Exception {
        startService();
        // "gone" was never put on the picture server, so there is nothing to download; ET=104 is
        // the alarm-in event.
        server.alarm(DID, PushServer.alarmMessage(DID, "Front door", 104, 1, new Date(), pictures.dlInfo(), "gone", 10));
        // the placeholder picture is stored under the row's id
        await(() -> rows().size() == 1 && new File(FileOperation.alarmImgDir + DID + "/gone" + rows().get(0).DBID + ".jpg").length() > 0, 15);
        assertEquals(app.getString(R.string.push_Alarm_In), rows().get(0).event);

        server.alarm(DID, PushServer.alarmMessage(DID, "Front door", 0, 1, new Date(), null, null, 0));
        await(() -> rows().size() == 2 && notifications().size() == 2, 15);
        // The alarm without a picture stores an empty url.
        assertEquals("", rows().get(1).url);
        // bytes that are no picture make one row as well
        pictures.put("bad", "no picture".getBytes());
        server.alarm(DID, PushServer.alarmMessage(DID, "Front door", 104, 1, new Date(), pictures.dlInfo(), "bad", 10));
        // Waits for the third notification and then counts rows, so a bad picture yields exactly
        // one row.
        await(() -> notifications().size() == 3, 15);
        assertEquals(3, rows().size());
        // a picture host that takes the request and never answers is given up, and the next alarm still comes
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName(AlarmPictureServer.HOST))) {
            // Points this download at a socket that never answers; the alarm sent right after it
            // has to wait behind it.
            server.alarm(DID, PushServer.alarmMessage(DID, "Front door", 104, 1, new Date(), "HTTP" + AlarmPictureServer.HOST + ":" + silent.getLocalPort(), "mute", 10));
            server.alarm(DID, PushServer.alarmMessage(DID, "Front door", 0, 1, new Date(), null, null, 0));
            // 40 s leaves room for the hung download to be given up before the fifth row appears.
            await(() -> rows().size() == 5, 40);
        }
    }

    @Test
    public void lostConnectionIsReinitializedAndBadMessagesDoNotEndTheThread() throws Exception {
        startService();
        // A one-element array lets the lambda add to the count across polls.
        final int[] dropped = {0};
        await(() -> (dropped[0] += server.dropWaiting()) > 0, 5);     // -7: re-initialized, waits again after 10 s
        server.alarm(DID, "no json here");    // a message the app can't parse: a toast, the thread goes on
        server.alarm(DID, PushServer.alarmMessage(DID, "Front door", 100, 1, new Date(), null, null, 0));
        // 30 s leaves room for the wait after re-initialization before this alarm is read.
        await(() -> rows().size() == 1, 30);
        assertTrue(service.get().readthread.isAlive());
        // Only the latest toast is checked, and it must still be the parse error after the good
        // alarm was stored.
        assertEquals(app.getString(R.string.push_msg_parse_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownTokenStopsTheService() throws Exception {
        // Overwrites the token that setUp stored, so the service connects with one the server does
        // not know.
        app.getSharedPreferences("Q-100", Context.MODE_PRIVATE).edit().putString("DPS_TOKEN", "revoked").commit();
        startService();
        await(() -> !service.get().readthread.isAlive(), 10);
        // RUN_THREAD being false means the loop ended itself rather than being interrupted by
        // destroy.
        assertFalse(service.get().RUN_THREAD);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void withoutServerSettingNothingIsContactedAndTheThreadKeepsTrying() throws Exception {
        // Removing the property leaves DPS_API without a server address.
        System.clearProperty(DPS_API.SERVER_PROPERTY);
        try {
            startService();
            // Gives the reading thread half a second to attempt a connection.
            Thread.sleep(500);
            assertTrue(service.get().readthread.isAlive());
            // Asserted as -1, which shows that no alive time was recorded because nothing was
            // contacted.
            assertEquals(-1, DPS_API.DPS_GetLastAliveTime(new int[1]));
        } finally {
            // Starts a push server again in finally, so later tests have one whether or not the
            // assertions passed.
            PushServer.start();
        }
    }
}
