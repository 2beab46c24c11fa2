/*
 * Drives two user journeys through the app's real activities under Robolectric, against the
 * account, update, push and alarm picture servers that setUp starts with one seeded account. Each
 * step finds the next screen in the shadow's queue of started activities (next), builds it with
 * any asked-for permissions granted (open), and taps with the double-tap guard reset (click).
 * await polls a condition while moving the main looper's clock on. Both tests share start and
 * addCameraAndOpenItsPage: splash, login and main screen, then the camera added by hand and its
 * device page opened. Services the app asks to start are built and run by the test itself from the
 * recorded start intent.
 */
package com.velleno.q_100.journey;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.echosoft.gcd10000.core.device.custom.Monitor;
import com.echosoft.gcd10000.global.FList;
import com.torbemex.ppcs_api.DPS_Service;
import com.torbemex.ppcs_api.Update_Service;
import com.velleno.q_100.R;
import com.velleno.q_100.activity.MainActivity;
import com.velleno.q_100.activity.SplashActivity;
import com.velleno.q_100.fragment.DeviceFragment;
import com.velleno.q_100.fragment.LiveViewFragment;
import com.velleno.q_100.servers.AccountServer;
import com.velleno.q_100.servers.AlarmPictureServer;
import com.velleno.q_100.servers.PushServer;
import com.velleno.q_100.servers.UpdateServer;
import com.velleno.q_100.util.DoubleClickAble;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Alarm pushes and the firmware upgrade as a new user takes them from the start: the splash,
 * log in, add a seeded camera from the device list, then subscribe it and follow its alarm to the
 * notification, live view and the alarm list; or upgrade its firmware from its device page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class PushUpgradeJourneyTest {

    /**
     * The device id typed into the add screen, then checked against the server's subscribers, the
     * live view pane and the alarm.
     */
    static final String CAMERA = "NGLIPC-100001-ABCDE";
    private Application app;
    /**
     * Kept for the subscriber check and to send the alarm in the first test.
     */
    private PushServer push;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The only account; start(..., true) types these same credentials.
        AccountServer.start().addAccount("new@mail.example", "secret1");
        UpdateServer.start();
        push = PushServer.start();
        AlarmPictureServer.start();
        // a fresh process: no devices in memory yet
        DeviceFragment.cloudDevices.clear();
        // FList is emptied too, so the device list starts with no rows and the added camera
        // becomes row 0, which addCameraAndOpenItsPage taps.
        FList.getInstance().clear();
    }

    /**
     * Polls done every 25 ms of real time and runs 25 ms of main-looper time each round, so posted
     * and delayed tasks fire; after seconds × 40 failed polls it fails with "timed out", so 10
     * seconds gives 400 polls.
     */
    static void await(Callable<Boolean> done, int seconds) throws Exception {
        for (int i = 0; !done.call(); i++) {
            assertTrue("timed out", i < seconds * 40);
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));    // the phone's clock runs on
        }
    }

    /**
     * Resets the app's double-tap guard to 0 by reflection so this tap is never dropped as too
     * close to the last, then runs what the tap posted on the main looper.
     */
    static void click(View v) {
        ReflectionHelpers.setStaticField(DoubleClickAble.class, "lastClickTime", 0L);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen as the phone does, granting the permissions it asks for. */
    static <T extends Activity> ActivityController<T> open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(c.get()).getLastRequestedPermission();
        // An activity that asked for no permissions gives null and is returned as built.
        if (request != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            // Permissions are granted in the shadow first, then the callback gets an all-zero
            // result array, which is PERMISSION_GRANTED for each.
            c.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
        return c;
    }

    /** The next screen the activity opens (the system's permission dialog is none of the app's). */
    static Intent next(Activity a) throws Exception {
        // A one-element holder, so the lambda can hand back the intent it found.
        final Intent[] found = new Intent[1];
        await(() -> {
            // Intents with no component are drained and skipped, so only an explicit screen
            // counts; the wait lasts up to 10 seconds.
            Intent i = shadowOf(a).getNextStartedActivity();
            while (i != null && i.getComponent() == null) i = shadowOf(a).getNextStartedActivity();
            return (found[0] = i) != null;
        }, 10);
        return found[0];
    }

    /** From the splash (with the extras a notification gives it) through log in to the main screen. */
    private ActivityController<MainActivity> start(Intent splash, boolean typed) throws Exception {
        // The splash's next screen is taken to be the login screen.
        Activity login = open(next(open(splash).get())).get();
        // Without typing, the login screen must move on by itself; the first test arranges that by
        // ticking auto-login during its earlier typed run.
        if (typed) {
            ((EditText) login.findViewById(R.id.et_account)).setText("new@mail.example");
            ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
            click(login.findViewById(R.id.cb_auto_login));
            click(login.findViewById(R.id.btn_login));
        }
        // The screen that login starts is cast to MainActivity by the caller.
        return open(next(login));
    }

    /** Adds the seeded camera from the device list's add button, then opens its device page. */
    private Activity addCameraAndOpenItsPage(MainActivity main, String did, String pwd) throws Exception {
        // This button on the main screen opens the add-type chooser.
        click(main.findViewById(R.id.iv_right_back));
        Activity chooser = open(next(main)).get();
        click(chooser.findViewById(R.id.acti_add_type_add));
        // The add screen is started for a result, so it is taken from the for-result queue.
        Activity add = open(shadowOf(chooser).getNextStartedActivityForResult().intent).get();
        ((EditText) add.findViewById(R.id.add_dev_did_et)).setText(did);
        ((EditText) add.findViewById(R.id.add_dev_pwd_et)).setText(pwd);
        click(add.findViewById(R.id.add_dev_ok));
        // The add screen finishing is the sign that the add went through.
        await(add::isFinishing, 10);
        ListView devices = main.findViewById(R.id.lv_device);
        // A status of 1, which the tests read as online, must be reached before the row is tapped.
        await(() -> FList.getInstance().getDeviceInfoById(did) != null
                && FList.getInstance().getDeviceInfoById(did).getStatus() == 1, 10);
        // populateItems builds the list's row views, so getChildAt(0) is not null.
        shadowOf(devices).populateItems();
        click(devices.getChildAt(0).findViewById(R.id.item_device_setting));
        return open(next(main)).get();
    }

    /**
     * Returns the first posted notification that has a content intent, or null if none has one;
     * the tests take that to be the alarm's.
     */
    private Notification alarmNotification() {
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (n.contentIntent != null) return n;
        }
        return null;
    }

    @Test
    public void subscribeThenAlarmNotificationOpensLiveViewAndTheAlarmList() throws Exception {
        ActivityController<MainActivity> main = start(new Intent(app, SplashActivity.class), true);
        Activity page = addCameraAndOpenItsPage(main.get(), CAMERA, "123456");
        click(page.findViewById(R.id.dev_edit_push));
        Activity sub = open(next(page)).get();
        ListView cameras = sub.findViewById(R.id.acti_sub_lv);
        shadowOf(cameras).populateItems();
        click(cameras.getChildAt(0).findViewById(R.id.item_lv_sub_layout));
        // Subscribing is done once the server lists exactly one subscriber for the camera.
        await(() -> push.subscribers(CAMERA).size() == 1, 10);
        // The app's service start is only recorded, so the test builds DPS_Service from that
        // intent and runs onCreate and onStartCommand itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.torbemex.ppcs_api.DPS_Service.START_SERVICE", started.getAction());
        ServiceController<DPS_Service> service = Robolectric.buildService(DPS_Service.class, started).create().startCommand(0, 1);

        // the camera's alarm, once the service waits for it
        await(() -> push.alarm(CAMERA, PushServer.alarmMessage(CAMERA, "Front door", 100, 1, new Date(), null, null, 0)) == 1, 10);
        // Waits up to 15 seconds for the alarm's notification.
        await(() -> alarmNotification() != null, 15);
        // The service's reader thread is fetched by field name so it can be joined after destroy,
        // for at most 20 seconds, before the rest of the test runs.
        Thread reader = ReflectionHelpers.getField(service.get(), "readthread");
        service.destroy();
        reader.join(20000);
        // the user has left the app; the tap starts it again from the notification's screen
        main.pause().stop().destroy();
        // Clears the app-wide queue of started activities, so next() cannot return a screen left
        // over from the first run.
        shadowOf(app).clearNextStartedActivities();
        // The PendingIntent's saved intent is what a tap would start; it goes through the splash
        // and login again.
        Intent tap = shadowOf(alarmNotification().contentIntent).getSavedIntent();
        MainActivity again = start(tap, false).get();
        // TAGS[2] and position 2 are the live view; its Monitor with view id 14000 must show the
        // camera's DID.
        LiveViewFragment live = (LiveViewFragment) again.getSupportFragmentManager().findFragmentByTag(MainActivity.TAGS[2]);
        assertEquals(2, again.mLastPosition);
        await(() -> live.getView() != null && CAMERA.equals(((Monitor) live.getView().findViewById(14000)).getDID()), 10);
        assertEquals(0, ((Monitor) live.getView().findViewById(14000)).getMchannel());     // a camera's only channel

        shadowOf((ListView) again.findViewById(R.id.listview_left_menu)).performItemClick(8);   // alarm messages
        shadowOf(Looper.getMainLooper()).idle();
        ListView alarms = again.findViewById(R.id.frag_push_xlv);
        // Waits up to 5 seconds for a row beyond the list's headers, which means an alarm has
        // loaded.
        await(() -> alarms.getAdapter().getCount() > alarms.getHeaderViewsCount(), 5);
        shadowOf(alarms).populateItems();
        // Taps the snapshot of the first row after the headers, which starts the alarm list for a
        // result.
        click(alarms.getChildAt(alarms.getHeaderViewsCount()).findViewById(R.id.item_alarm_snapshot));
        Intent list = shadowOf(again).getNextStartedActivityForResult().intent;
        ListView rows = open(list).get().findViewById(R.id.push_img_lv);
        shadowOf(rows).populateItems();
        assertEquals(3, rows.getCount());     // the alarm between the list's header and footer
        // The row's text joins the alarm's name with the motion detection label.
        assertEquals("Front door Motion detection", ((TextView) rows.getChildAt(1).findViewById(R.id.push_tv_show)).getText().toString());
    }

    @Test
    public void upgradeFromTheDevicePageRunsToItsResultInTheNotification() throws Exception {
        MainActivity main = start(new Intent(app, SplashActivity.class), true).get();
        Activity page = addCameraAndOpenItsPage(main, CAMERA, "123456");
        await(() -> page.findViewById(R.id.dev_edit_upgrade).isShown(), 10);     // the camera can upgrade from the cloud
        click(page.findViewById(R.id.dev_edit_upgrade));
        ActivityController<Activity> update = open(next(page));
        // Opens the screen's list of firmware offered by the update server.
        click(update.get().findViewById(R.id.dev_update_more));
        ListView firmwares = update.get().findViewById(R.id.acti_update_lv);
        // The list fills from the server, so the test waits until it has a row.
        await(() -> firmwares.getAdapter().getCount() > 0, 10);
        shadowOf(firmwares).populateItems();
        click(firmwares.getChildAt(0).findViewById(R.id.item_update_start));
        // The trailing space matters: the progress line must start with the downloading label
        // followed by a space.
        final String downing = app.getString(R.string.dev_cloud_downing) + " ";
        // Polls the latest dialog's step list until item 0's desc field, read by reflection, shows
        // the download under way.
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            ListView steps = d == null ? null : d.findViewById(R.id.dialog_update_lv);
            // the download's progress on screen
            return steps != null && ReflectionHelpers.<String>getField(steps.getAdapter().getItem(0), "desc").startsWith(downing);
        }, 10);

        // the user leaves the screen: the service carries on and tells by notification
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_update_background));
        // With the screen gone, only the service is left to finish the upgrade.
        update.pause().stop().destroy();
        // Update_Service is built from the start intent the app recorded, as the push service was.
        Robolectric.buildService(Update_Service.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Success shows as the title of notification 1111; the whole upgrade is given up to 60
        // seconds.
        await(() -> shadowOf(nm).getNotification(1111) != null && app.getString(R.string.dev_cloud_upgrad_suc)
                .equals(shadowOf(nm).getNotification(1111).extras.getString(Notification.EXTRA_TITLE)), 60);
    }
}
