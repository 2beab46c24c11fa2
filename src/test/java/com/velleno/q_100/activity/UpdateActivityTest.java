/*
 * Runs the cloud firmware upgrade screen for three camera ids that behave differently: one
 * upgrades to success, one hands its upgrade to the background service, and one fails its
 * download. startDownload opens the screen, asks for the firmware list, waits for two entries,
 * starts the first and waits for the step dialog. The tests then poll the dialog's steps, toasts
 * and notifications with a local await that sleeps in real time while advancing the looper.
 * controller keeps the last built activity so a test can drive it to destroy.
 */
package com.velleno.q_100.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.echosoft.gcd10000.global.FList;
import com.torbemex.ppcs_api.Update_Service;
import com.velleno.q_100.R;
import com.velleno.q_100.model.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The job "upgrade a camera's firmware from the cloud" against the stand-in cameras of stubs/cameras.xml. */
@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

    /**
     * Application context used for broadcasts, started services, notifications and string lookups.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Set by each open(); holds the latest screen only.
     */
    private ActivityController<UpdateActivity> controller;

    private UpdateActivity open(String did) {
        Intent intent = new Intent(app, UpdateActivity.class).putExtra("did", did).putExtra("list", new ArrayList<>());
        controller = Robolectric.buildActivity(UpdateActivity.class, intent).setup();
        return controller.get();
    }

    /** Runs the main looper until the condition holds, at most seconds. */
    private static void await(int seconds, Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock: seconds 50 gives 50000 ms. Each round sleeps 50 ms and
        // advances the looper 50 ms, so simulated time keeps pace with the device's real-time
        // download and reboot.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.call()) {
            // Fails with "timed out" once the deadline passes while the condition is still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private UpdateActivity.StepBean step(int row) {
        // Reads the newest dialog, so it only works while the step dialog is the latest one shown.
        ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_update_lv);
        return (UpdateActivity.StepBean) lv.getAdapter().getItem(row);
    }

    /** Lists the firmwares, downloads the first and starts it; returns the activity with its step dialog. */
    private UpdateActivity startDownload(String did) throws Exception {
        final UpdateActivity activity = open(did);
        activity.findViewById(R.id.dev_update_more).performClick();
        final ListView lv = (ListView) activity.findViewById(R.id.acti_update_lv);
        await(5, new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter().getCount() == 2;
            }
        });
        shadowOf(lv).populateItems();
        // Starts the download of the first firmware in the list.
        lv.getChildAt(0).findViewById(R.id.item_update_start).performClick();
        await(5, new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // Waits for the step dialog in particular, told apart from other dialogs by its
                // dialog_update_lv list.
                return d != null && d.isShowing() && d.findViewById(R.id.dialog_update_lv) != null;
            }
        });
        return activity;
    }

    @Test
    public void upgradeRunsToItsResultOnScreen() throws Exception {
        final UpdateActivity activity = startDownload("NGLIPC-100001-ABCDE");
        final Set<String> seen = new HashSet<>();
        // Download at 2 MB/s, then the camera reboots for 20 s; the activity asks after 30 s.
        await(50, new Callable<Boolean>() {
            public Boolean call() {
                // Collects every description row 0 shows while polling, since progress texts
                // replace each other between polls.
                seen.add(step(0).desc);
                return activity.isFinishing();
            }
        });
        boolean progress = false;
        // A progress text is the downloading string, a space and a value ending in "%"; the set
        // must also hold the finished-download text.
        for (String s : seen) progress |= s.startsWith(activity.getString(R.string.dev_cloud_downing) + " ") && s.endsWith("%");
        assertTrue(seen.toString(), progress && seen.contains(activity.getString(R.string.dev_cloud_download)));
        assertTrue(step(1).operate && step(2).operate);
        assertEquals(activity.getString(R.string.dev_cloud_upgrad_suc), ShadowToast.getTextOfLatestToast());

        // The rebooted camera tells its new firmware on its info page.
        FList.getInstance().add(new DeviceInfo(1L, "ipc", "NGLIPC-100001-ABCDE", "admin", "123456", 1, 0, 0));
        DeviceConfigActivity info = DeviceConfigActivityTest.open("tag_info", FList.getInstance().size() - 1);
        assertEquals("V1.1.0", DeviceConfigActivityTest.text(info, R.id.dev_info_firmware));
    }

    @Test
    public void leavingTheScreenHandsTheUpgradeToTheService() throws Exception {
        UpdateActivity activity = startDownload("NGLNVR-200002-FGHIJ");
        // The background button finishes the screen; destroying it through the controller starts
        // Update_Service with step "one", which the test then runs by hand with start id 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_update_background).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("one", started.getStringExtra("step"));
        Robolectric.buildService(Update_Service.class, started).create().startCommand(0, 1);
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        final Set<String> titles = new HashSet<>();
        await(90, new Callable<Boolean>() {
            public Boolean call() {
                Notification n = shadowOf(nm).getNotification(1111);
                // Notification 1111 is polled and each title and text pair kept, so progress and
                // success can both be checked afterwards.
                if (n != null) titles.add(n.extras.getString(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT));
                return titles.contains(app.getString(R.string.dev_cloud_upgrad_suc) + "|  Q100_IPC_V1.1.0.bin");
            }
        });
        boolean progress = false;
        for (String t : titles) progress |= t.startsWith(app.getString(R.string.dev_cloud_downing) + "|") && t.endsWith("%");
        assertTrue(titles.toString(), progress);
        // The service's isUpdate flag is false once it has shown success.
        assertFalse(Update_Service.isUpdate);
    }

    @Test
    public void failedDownloadAndDeviceErrorsEndTheScreen() throws Exception {
        // This id's download fails; the screen finishes within 10 s with the download-failed
        // toast.
        final UpdateActivity activity = startDownload("NGLSAA-300003-KLMNP");
        await(10, new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals(activity.getString(R.string.dev_cloud_download_fail), ShadowToast.getTextOfLatestToast());

        // A ResponseStatus with an error code and a malformed reply, as a device could send them.
        String conflict = "HTTP/1.1 200 OK\r\nContent-Type: application/xml\r\n\r\n<?xml version=\"1.0\"?>\n"
                + "<ResponseStatus><requestURL>/System/CloudUpgradeDownloadStart</requestURL><statusCode>18013</statusCode></ResponseStatus>";
        String malformed = "HTTP/1.1 200 OK\r\n\r\n<DownloadStatus><Status>1</Sta";

        // A second screen for the same id gets raw HTTP replies as configuration broadcasts with
        // an empty tag.
        Activity second = open("NGLSAA-300003-KLMNP");
        app.sendBroadcast(reply("NGLSAA-300003-KLMNP", malformed));
        shadowOf(Looper.getMainLooper()).idle();
        // The truncated reply leaves the screen open; the reply with a status code finishes it
        // with the conflict toast.
        assertFalse(second.isFinishing());
        app.sendBroadcast(reply("NGLSAA-300003-KLMNP", conflict));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
        assertEquals(second.getString(R.string.dev_cloud_conflict), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds the broadcast a device reply arrives as: the whole HTTP text under "http", an empty
     * "tag" and the id under "deviceId".
     */
    private static Intent reply(String did, String http) {
        return new Intent("com.echosoft.gcd10000.GET_SET_CONFIG_BY_HTTP").putExtra("http", http).putExtra("tag", "")
                .putExtra("deviceId", did);
    }
}
