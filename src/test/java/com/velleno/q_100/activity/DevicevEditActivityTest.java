/*
 * Drives the device page under Robolectric for a stored camera and for a hand-built recorder. It
 * checks which screen each list row and button starts, and what saving and deleting leave in the
 * database and the shared device list. Each test starts from an empty shared list. open() puts the
 * device at index 0, the index the intent's "position" extra names, before building the page. The
 * camera test borrows CAMERA, await and click from MainActivityTest, and its steps run in order:
 * rows, QR code, push, the upgrade button once the page shows it, rename, then delete.
 */
package com.velleno.q_100.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.echosoft.gcd10000.global.FList;
import com.velleno.q_100.R;
import com.velleno.q_100.database.DatabaseManager;
import com.velleno.q_100.fragment.DeviceHVRFragment;
import com.velleno.q_100.model.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.velleno.q_100.activity.MainActivityTest.CAMERA;
import static com.velleno.q_100.activity.MainActivityTest.await;
import static com.velleno.q_100.activity.MainActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A device's page, as the device list opens it: its settings, QR code, push, upgrade, edit and delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class DevicevEditActivityTest {

    /**
     * Rebuilt before each test over the application context; the camera test stores its device
     * through it and later reads back the saved name and the deletion.
     */
    private DatabaseManager db;

    @Before
    public void setUp() {
        db = new DatabaseManager(RuntimeEnvironment.getApplication());
        // The device list is a process-wide singleton, so clearing it keeps devices from an
        // earlier test from taking index 0.
        FList.getInstance().clear();
    }

    private DevicevEditActivity open(DeviceInfo info) {
        // The device goes in first so that position 0 in the intent names it.
        FList.getInstance().add(info);
        // A "localDevice" entry follows, the same marker MainActivityTest finds at index 1 of the
        // logged-out list.
        FList.getInstance().add(new DeviceInfo(0L, "localDevice", "localDevice", "", "", -1, -1, -1));
        // setup() runs create, start and resume, so the page's views and fragment exist when this
        // returns.
        return Robolectric.buildActivity(DevicevEditActivity.class,
                new Intent().putExtra("position", 0)).setup().get();
    }

    /**
     * Returns the short class name of the page's next started activity, e.g.
     * ".activity.DeviceConfigActivity", plus a space and the named extra's value when extra is not
     * null. One string comparison then checks both the target and its extra; each call takes that
     * intent off the started queue.
     */
    private String next(DevicevEditActivity activity, String extra) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent().getShortClassName() + (extra == null ? "" : " " + intent.getExtras().get(extra));
    }

    @Test
    public void cameraPageReachesEachScreenSavesAndDeletes() throws Exception {
        // Stored with password "123456", which MainActivityTest's camera start sees accepted,
        // unlike "wrong".
        db.addDevice("Door", CAMERA, "", "", "admin", "123456", 3, 0);
        // The page gets the record read back from the database, with the id the database gave it,
        // rather than a hand-built one.
        final DevicevEditActivity activity = open(db.getAllDevices("").get(0));
        ListView pages = (ListView) activity.findViewById(R.id.dev_edit_lv);
        // the settings list has the height under the buttons, the recorder's empty frame none
        assertEquals(((View) pages.getParent()).getHeight(), pages.getBottom());
        // Row 0 leads to the config screen with tag_info, and row 10 to it with tag_move, so the
        // list holds at least eleven rows.
        shadowOf(pages).performItemClick(0);
        assertEquals(".activity.DeviceConfigActivity tag_info", next(activity, "tag"));
        shadowOf(pages).performItemClick(10);
        assertEquals(".activity.DeviceConfigActivity tag_move", next(activity, "tag"));

        click(activity.findViewById(R.id.dev_edit_qr));
        Intent qr = shadowOf(activity).getNextStartedActivity();
        assertEquals(CAMERA, qr.getStringExtra("did"));
        // The QR intent carries the camera id as "did"; QRActivity built from it shows the code as
        // a bitmap 600 pixels wide.
        ImageView code = (ImageView) Robolectric.buildActivity(QRActivity.class, qr).setup().get().findViewById(R.id.acti_qr_iv);
        assertEquals(600, ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth());
        click(activity.findViewById(R.id.dev_edit_push));
        assertEquals(".activity.SubDeviceActivity", next(activity, null));
        // the camera says it can be upgraded from the cloud
        await(() -> activity.findViewById(R.id.dev_edit_upgrade).isShown());
        click(activity.findViewById(R.id.dev_edit_upgrade));
        assertEquals(".activity.UpdateActivity " + CAMERA, next(activity, "did"));

        ((EditText) activity.findViewById(R.id.dev_edit_name)).setText("Gate");
        // The right title button saves the edited name; it must reach both the database row and
        // the object held in the shared list.
        click(activity.findViewById(R.id.iv_right_back));
        assertEquals("Gate", db.getAllDevices("").get(0).getNickName());
        assertEquals("Gate", FList.getInstance().getDeviceInfoById(CAMERA).getNickName());

        click(activity.findViewById(R.id.dev_edit_delete));
        // Delete asks first; the dialog's positive button confirms, and idling the main looper
        // runs work posted by that click before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(db.getAllDevices("").isEmpty());
        assertNull(FList.getInstance().getDeviceInfoById(CAMERA));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recorderPageShowsTheRecorderMenu() {
        // Built by hand with type "NVR" and four channels and never stored, so only the device
        // type can set the page's layout.
        DeviceInfo nvr = new DeviceInfo(1L, "Yard", "NGLNVR-200002-FGHIJ", "admin", "admin", 1, 3, 0);
        nvr.setDevType("NVR");
        nvr.setChannelSize(4);
        DevicevEditActivity activity = open(nvr);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.dev_edit_frame) instanceof DeviceHVRFragment);
        assertTrue(!activity.findViewById(R.id.dev_edit_lv).isShown());
    }
}
