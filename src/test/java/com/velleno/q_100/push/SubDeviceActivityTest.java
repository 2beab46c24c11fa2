/*
 * Drives SubDeviceActivity under Robolectric against a PushServer started for each test, with one
 * valid camera in FList and the account preference set so the subscription file is SUB plus that
 * account name. Each test taps the camera's list row, then polls with await until the activity's
 * work, which replies from other threads, shows up. It then checks four things: the subscription
 * file, the server's subscriber set for the DID, the row switch, and the toast or dialog text.
 * Prior state (file contents, stored token) is written before setupActivity, so the activity
 * starts from that state.
 */
package com.velleno.q_100.push;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.Switch;

import com.echosoft.gcd10000.global.FList;
import com.velleno.q_100.R;
import com.velleno.q_100.activity.SubDeviceActivity;
import com.velleno.q_100.model.DeviceInfo;
import com.velleno.q_100.servers.PushServer;
import com.velleno.q_100.util.FileOperation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs "subscribe and unsubscribe a camera for push" (SubDeviceActivity, SUB<account>.txt). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class SubDeviceActivityTest {

    static final String DID = "NGLIPC-100001-ABCDE";   // a seeded stand-in camera
    static final String SUB_FILE = "SUBann.txt";
    private Application app;
    private PushServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server is started before any activity exists, so a subscribe triggered by the first
        // click finds it running.
        server = PushServer.start();
        // The account value must match SUB_FILE ("ann" gives SUBann.txt). commit() writes
        // synchronously, so the value is in place before the activity is set up.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("account", "ann").commit();
        addCamera(DID, "Front door");
    }

    /**
     * Clears FList first, so row 0 of the activity's list is always this camera and no camera from
     * an earlier test remains.
     */
    public static void addCamera(String did, String name) {
        DeviceInfo camera = new DeviceInfo(0, name, did, "admin", "123456", 1, 0, 0);
        camera.bIsValid = true;
        FList.getInstance().clear();
        FList.getInstance().add(camera);
    }

    /** Runs the main looper until done() holds (replies come from other threads). */
    static void await(Callable<Boolean> done) throws Exception {
        // Polls at most 200 times with 25 ms sleeps, roughly 5 s in all. Each round idles the main
        // looper so that callbacks posted from other threads run. If done() is still false, the
        // final assert fails with "timed out".
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }

    private String subFile() {
        return FileOperation.readFromFile(app, SUB_FILE);
    }

    private Switch rowSwitch(SubDeviceActivity activity) {
        ListView lv = activity.findViewById(R.id.acti_sub_lv);
        // populateItems lays out the adapter's rows so getChildAt(0) returns a view. With a single
        // camera, that row is the seeded one.
        shadowOf(lv).populateItems();
        return (Switch) lv.getChildAt(0).findViewById(R.id.sb_alarm_move);
    }

    private void clickRow(SubDeviceActivity activity) {
        ListView lv = activity.findViewById(R.id.acti_sub_lv);
        shadowOf(lv).populateItems();
        lv.getChildAt(0).findViewById(R.id.item_lv_sub_layout).performClick();
    }

    @Test
    public void subscribeThenUnsubscribe() throws Exception {
        final SubDeviceActivity activity = Robolectric.setupActivity(SubDeviceActivity.class);
        assertFalse(rowSwitch(activity).isChecked());

        clickRow(activity);     // gets a token, asks the camera for its P2P servers, subscribes
        // The stored token must be 32 characters. It is read straight after the click and reused
        // to match the file entry and the server's subscribers.
        final String token = app.getSharedPreferences("Q-100", Context.MODE_PRIVATE).getString("DPS_TOKEN", "");
        assertEquals(32, token.length());
        // A subscription line has the form DID&1&token; this waits until that exact line is
        // written.
        await(() -> subFile().contains(DID + "&1&" + token));
        assertEquals(app.getString(R.string.push_sub_success), ShadowToast.getTextOfLatestToast());
        assertTrue(server.subscribers(DID).contains(token));
        assertTrue(rowSwitch(activity).isChecked());
        // the token's first use started the push service and its daemon
        Intent started = shadowOf(app).getNextStartedService();
        // getNextStartedService returns the earliest started-service intent not yet consumed.
        assertEquals("com.torbemex.ppcs_api.DPS_Service.START_SERVICE", started.getAction());
        // a one-channel camera: its motion settings tell whether it pushes
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        clickRow(activity);
        // Any line containing the DID counts as still subscribed, so the wait ends only when every
        // entry for the camera is gone.
        await(() -> !subFile().contains(DID));
        assertTrue(server.subscribers(DID).isEmpty());
        assertFalse(rowSwitch(activity).isChecked());
        assertEquals(app.getString(R.string.push_unsub_success_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void oldStyleSubscriptionIsRemovedFromTheAccountsFile() throws Exception {
        // A tokenless entry DID&1, together with the empty stored token on the next line, makes
        // the row start checked without a server-side subscription.
        FileOperation.writeToFile(app, SUB_FILE, DID + "&1");   // subscribed without a token
        app.getSharedPreferences("Q-100", Context.MODE_PRIVATE).edit().putString("DPS_TOKEN", "").commit();
        SubDeviceActivity activity = Robolectric.setupActivity(SubDeviceActivity.class);
        assertTrue(rowSwitch(activity).isChecked());

        clickRow(activity);
        // Asserted without waiting: the entry must already be gone from the file when the click
        // returns, while the toast is awaited afterwards.
        assertFalse(subFile().contains(DID));
        await(() -> app.getString(R.string.push_unsub_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tokenUnknownToTheServerFailsTheSubscription() throws Exception {
        // A token the server does not know, so the subscribe request is rejected and the error
        // dialog is expected.
        app.getSharedPreferences("Q-100", Context.MODE_PRIVATE).edit().putString("DPS_TOKEN", "expired0token").commit();
        SubDeviceActivity activity = Robolectric.setupActivity(SubDeviceActivity.class);

        clickRow(activity);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.push_sub_error), shadowOf(dialog).getMessage().toString());
        // The rejection must leave no entry in the file and the switch unchecked.
        assertEquals("", subFile());
        assertFalse(rowSwitch(activity).isChecked());
    }
}
