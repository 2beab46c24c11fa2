/*
 * Walks a user from the launcher into the main screen and device settings. Local account, update,
 * push and alarm-picture servers run for each test, and helpers such as start, logIn, menu,
 * addByHand, tap, open and await come from StartJourneyTest. The first test visits every menu
 * section, adds a camera, opens its live view, playback and each settings page, then renames and
 * deletes it. The second test changes each setting, saves it, reopens the page to read it back and
 * then restores the old value. The PAGES table drives both tests.
 */
package com.velleno.q_100.journey;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.echosoft.gcd10000.core.global.StandInCamera;
import com.echosoft.gcd10000.global.FList;
import com.velleno.q_100.R;
import com.velleno.q_100.activity.DeviceConfigActivity;
import com.velleno.q_100.activity.DevicevEditActivity;
import com.velleno.q_100.activity.MainActivity;
import com.velleno.q_100.activity.QRActivity;
import com.velleno.q_100.activity.SubDeviceActivity;
import com.velleno.q_100.activity.UpdateActivity;
import com.velleno.q_100.fragment.DeviceFragment;
import com.velleno.q_100.model.DeviceInfo;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.velleno.q_100.journey.StartJourneyTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen and the device settings as a new user reaches them: logged in from the launcher, through the menu and the device list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class MainConfigJourneyTest {

    /**
     * Added with password 123456; the security row changes this password and then restores it.
     */
    private static final String CAMERA = "NGLIPC-100001-ABCDE";
    /**
     * Added with password admin; its exception, disk and PTZ pages are reached through other
     * menus.
     */
    private static final String RECORDER = "NGLNVR-200002-FGHIJ";
    /** a camera's rows: view changed (0: password), save button (0: shown only), new or shown text */
    private static final Object[][] PAGES = {
            {"tag_info", R.id.dev_info_model, 0, "Q100-IPC"},
            {"tag_time", R.id.dev_time_ntp_server, R.id.dev_time_save, "time.example"},
            {"tag_security", 0, 0, null},
            {"tag_net", R.id.dev_net_dns2, R.id.iv_right_back, "192.168.1.2"},
            {"tag_stream", R.id.dev_stream_bitrate, R.id.dev_stream_save, "1500"},
            {"tag_osd", R.id.dev_osd_name_et, R.id.dev_osd_save, "Gate"},
            {"tag_mirror", R.id.dev_mirror_mode_sp, R.id.dev_mirror_save, null},
            {"tag_image", R.id.dev_image_brightness_sb, R.id.dev_image_save, null},
            {"tag_ircut", R.id.ircut_reverse, R.id.ircut_save, null},
            {"tag_audio", R.id.dev_audio_out_sb, R.id.dev_audio_save, null},
            {"tag_move", R.id.alarm_move_sp, R.id.dev_alarm_save, null},
            {"tag_alarm_audio", R.id.alarm_enable, R.id.alarm_audio_save, null},
            {"tag_record", R.id.dev_record_time_sp, R.id.dev_record_save, null},
            {"tag_sdcard", R.id.dev_sd_total, 0, "30436 MB"},
            {"tag_capture", R.id.dev_snap_sd_switch, R.id.dev_snap_save, null},
            {"tag_email", R.id.dev_email_receiver1, R.id.iv_right_back, "me@mail.example"},
            {"tag_ftp", R.id.dev_ftp_user, R.id.iv_right_back, "cam"},
            {"tag_mosaic", R.id.dev_mosaic_enable, R.id.dev_mosaic_save, null},
            {"tag_system", R.id.dev_system_firmware, 0, "V1.0.3"}};

    @Before
    public void setUp() throws Exception {
        // Started before each test; FList and DeviceFragment.cloudDevices are static, so they are
        // emptied to keep devices from carrying over between tests.
        UpdateServer.start();
        PushServer.start();
        AlarmPictureServer.start();
        FList.getInstance().clear();
        DeviceFragment.cloudDevices.clear();
    }

    /** Each section; a camera added to the empty list; each of its screens from its row. */
    @Test
    public void everySectionAndEachScreenOfACamera() throws Exception {
        AccountServer.start().addAccount("ida@mail.example", "secret1");
        MainActivity main = logIn(start(), "ida@mail.example", "secret1");
        // Visits the device list (row 1) last, so lv_device is the list on screen for the rest of
        // the test.
        for (int row : new int[]{0, 2, 3, 4, 5, 6, 7, 1}) {
            menu(main, row);
            assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAGS[row]).isVisible());
        }
        ListView list = (ListView) main.findViewById(R.id.lv_device);
        // The list must be empty before the camera is added by hand.
        assertEquals(0, list.getCount());
        addByHand(main, CAMERA, "123456");
        tap(row(list, CAMERA).findViewById(R.id.item_device_live));
        Fragment live = main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAGS[2]);
        assertTrue(live.isVisible());
        await(() -> CAMERA.equals(pane(live, 0).getDID()) && pane(live, 0).m_yuvDatas != null);
        menu(main, 1);
        tap(row(list, CAMERA).findViewById(R.id.item_device_playback));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAGS[3]).isVisible());
        menu(main, 1);

        DevicevEditActivity edit = settings(main, CAMERA);
        ListView pages = (ListView) edit.findViewById(R.id.dev_edit_lv);
        for (int i = 0; i < PAGES.length; i++) {
            // Clicks row i through the list itself; each row's page must show the row's own text
            // as its title.
            pages.performItemClick(null, i, i);
            // the page opened is the one its row names
            DeviceConfigActivity page = open(edit, DeviceConfigActivity.class);
            assertEquals(pages.getItemAtPosition(i), ((TextView) page.findViewById(R.id.tv_top_title)).getText().toString());
            page.finish();
        }
        click(edit, R.id.dev_edit_qr);
        open(edit, QRActivity.class);
        click(edit, R.id.dev_edit_push);
        open(edit, SubDeviceActivity.class);
        // The upgrade button appears only later, so the test waits until it is shown before
        // clicking it.
        await(() -> edit.findViewById(R.id.dev_edit_upgrade).isShown());
        click(edit, R.id.dev_edit_upgrade);
        assertEquals(CAMERA, open(edit, UpdateActivity.class).getIntent().getStringExtra("did"));
        type(edit, R.id.dev_edit_name, "Porch");
        click(edit, R.id.iv_right_back);
        // Saving on back renames the row in the device list; the test waits until the new name
        // shows.
        await(() -> "Porch".equals(((TextView) row(list, CAMERA).findViewById(R.id.item_device_name)).getText().toString()));
        click(edit, R.id.dev_edit_delete);
        // Confirms the delete dialog; the camera must then be gone from FList once a new main
        // screen is set up.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(FList.getInstance().getDeviceInfoById(CAMERA));
    }

    /** Each of the 22 pages, opened where the app offers it, shows the camera's settings and reads back a change. */
    @Test
    public void everySettingsPageReadsBackItsChange() throws Exception {
        AccountServer.start().addAccount("jo@mail.example", "secret1");
        MainActivity main = logIn(start(), "jo@mail.example", "secret1");
        addByHand(main, CAMERA, "123456");
        addByHand(main, RECORDER, "admin");
        DevicevEditActivity edit = settings(main, CAMERA);
        ListView pages = (ListView) edit.findViewById(R.id.dev_edit_lv);
        for (int i = 0; i < PAGES.length; i++) {
            final int at = i;
            Runnable opens = () -> pages.performItemClick(null, at, at);
            // A 0 in PAGES marks the security row. The password is changed to 654321, checked on
            // the camera and changed back, so the pages after it still use 123456.
            if (PAGES[i][1].equals(0)) {
                password(page(edit, opens), "123456", "654321");
                assertEquals("654321", StandInCamera.get(CAMERA).password);
                password(page(edit, opens), "654321", "123456");
            } else {
                // A null text lets changeAndReadBack derive the new value from the kind of widget.
                changeAndReadBack(edit, opens, (Integer) PAGES[i][1], (Integer) PAGES[i][2], (String) PAGES[i][3]);
            }
        }
        edit.finish();

        DevicevEditActivity nvr = settings(main, RECORDER);
        // The recorder's settings come from an expandable menu, so each page is found by its label
        // through entry.
        ExpandableListView menu = (ExpandableListView) nvr.findViewById(R.id.ex_hvr_config);
        changeAndReadBack(nvr, () -> entry(nvr, menu, R.string.dev_config_exception), R.id.dev_exc_hddfull_beep, R.id.dev_exc_save, null);
        DeviceConfigActivity disk = page(nvr, () -> entry(nvr, menu, R.string.dev_config_disk));
        // The disk page of the recorder lists exactly one disk.
        assertEquals(1, ((ListView) disk.findViewById(R.id.dev_disk_lv)).getAdapter().getCount());

        menu(main, 6);
        // The PTZ speed page opens from the system settings section rather than from a device.
        changeAndReadBack(main, () -> click(main, R.id.rl_system_setting_ptz), R.id.dev_ptz_speed_sb, R.id.dev_ptz_speed_save, null);
    }

    /** Changed, saved, found so on the page opened again; then back the same way. */
    private static void changeAndReadBack(Activity from, Runnable opens, int id, int save, String text) throws Exception {
        DeviceConfigActivity a = page(from, opens);
        View v = a.findViewById(id);
        String before = value(v);
        // A save id of 0 marks a read-only page; only the shown text is compared, such as "30436
        // MB" on tag_sdcard.
        if (save == 0) {
            assertEquals(text, before);
            a.finish();
            return;
        }
        // A given text is used as is. A switch flips its state, and a seek bar moves to "3" from
        // "2" and to "2" from anything else. A spinner moves to the next position and wraps:
        // before "2" with 3 items gives "0".
        String after = text != null ? text : v instanceof CompoundButton ? "" + !((CompoundButton) v).isChecked()
                : v instanceof SeekBar ? ("2".equals(before) ? "3" : "2") : "" + (Integer.parseInt(before) + 1) % ((Spinner) v).getCount();
        // Saves the new value and then the old one, so the camera ends as it started; each round
        // expects the success toast and checks the value after reopening.
        for (String set : new String[]{after, before}) {
            set(v, set);
            tap(a.findViewById(save));
            idle();
            assertEquals(a.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
            a.finish();
            a = page(from, opens);
            v = a.findViewById(id);
            // The page's "tag" extra is the assertion message, so a failure names the page.
            assertEquals(a.getIntent().getStringExtra("tag"), set, value(v));
        }
        a.finish();
    }

    private static void password(DeviceConfigActivity a, String old, String pwd) throws Exception {
        // The security page must show admin as the user before the password fields are filled in.
        assertEquals("admin", ((TextView) a.findViewById(R.id.dev_security_user)).getText().toString());
        type(a, R.id.dev_security_old, old);
        type(a, R.id.dev_security_new, pwd);
        type(a, R.id.dev_security_confirm, pwd);
        click(a, R.id.dev_security_save);
        idle();
        assertEquals(a.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
        a.finish();
    }

    /**
     * Returns the same text forms that set parses: "true" or "false", the progress or position as
     * digits, and otherwise the text.
     */
    private static String value(View v) {
        if (v instanceof CompoundButton) return "" + ((CompoundButton) v).isChecked();
        if (v instanceof SeekBar) return "" + ((SeekBar) v).getProgress();
        if (v instanceof Spinner) return "" + ((Spinner) v).getSelectedItemPosition();
        return ((TextView) v).getText().toString();
    }

    private static void set(View v, String value) {
        if (v instanceof CompoundButton) ((CompoundButton) v).setChecked(Boolean.parseBoolean(value));
        else if (v instanceof SeekBar) ((SeekBar) v).setProgress(Integer.parseInt(value));
        else if (v instanceof Spinner) ((Spinner) v).setSelection(Integer.parseInt(value));
        else ((EditText) v).setText(value);
        // Drains the looper so the widget's listeners run before the save button is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The settings page that opens, once its settings have come. */
    private static DeviceConfigActivity page(Activity from, Runnable opens) throws Exception {
        // Sets DoubleClickAble.lastClickTime to 0 by reflection, so the opening click is never
        // taken as a repeat of the last one.
        ReflectionHelpers.setStaticField(DoubleClickAble.class, "lastClickTime", 0L);
        opens.run();
        DeviceConfigActivity a = open(from, DeviceConfigActivity.class);
        // Returns only once no dialog is showing, since the page's settings are filled in after a
        // reply from the camera.
        idle();
        return a;
    }

    private static void idle() throws Exception {
        // Also true when no dialog has been shown yet.
        await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Looks through every child of every group for the label. If no child matches, it throws an
     * AssertionError naming the label.
     */
    private static void entry(Activity a, ExpandableListView menu, int text) {
        ExpandableListAdapter adapter = menu.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (a.getString(text).equals(adapter.getChild(g, c))) {
                    // Flat positions count only the children of expanded groups, so the group is
                    // expanded first.
                    menu.expandGroup(g);
                    // With group 0 collapsed and group 1 expanded, child 0 of group 1 has flat
                    // position 2: header 0, header 1, then the child.
                    int flat = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    menu.performItemClick(new View(a), flat, flat);
                    return;
                }
            }
        }
        throw new AssertionError("no entry " + a.getString(text));
    }

    private static DevicevEditActivity settings(MainActivity main, String did) throws Exception {
        // The row's settings button opens DevicevEditActivity for that device.
        tap(row((ListView) main.findViewById(R.id.lv_device), did).findViewById(R.id.item_device_setting));
        return open(main, DevicevEditActivity.class);
    }

    private static View row(ListView list, String did) {
        // Lays out every row, so child i matches adapter position i; returns null when no row has
        // the id.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getCount(); i++) {
            if (did.equals(((DeviceInfo) list.getItemAtPosition(i)).getDid())) return list.getChildAt(i);
        }
        return null;
    }
}
