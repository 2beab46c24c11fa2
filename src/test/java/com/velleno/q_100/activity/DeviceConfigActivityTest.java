/*
 * Drives DeviceConfigActivity under Robolectric, one settings page per tag, against the two
 * devices that setUp puts in the shared FList. Each test builds a page with open, then changes
 * widgets and saves with click. saved checks the success toast and finishes the page, and the test
 * then reopens the page or asks StandInCamera directly to read the values back. Camera replies
 * arrive on the main looper, so waitFor and waitIdle pump it until no busy dialog shows.
 * StandInCamera state lives on from one test to the next, so most tests flip whatever they load
 * instead of writing fixed values, and the password and motion alarm tests put their values back.
 */
package com.velleno.q_100.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.echosoft.gcd10000.core.global.StandInCamera;
import com.echosoft.gcd10000.global.FList;
import com.velleno.q_100.R;
import com.velleno.q_100.model.DeviceInfo;
import com.velleno.q_100.view.CustomRectView;
import com.velleno.q_100.view.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device settings pages: DeviceConfigActivity opened with a page's tag and the device's
 * position, loading from and saving to a stand-in camera (stubs/cameras.xml).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceConfigActivityTest {

    /**
     * Device at position 0 with one channel; most pages open it, and its StandInCamera is queried
     * for raw replies.
     */
    static final String IPC = "NGLIPC-100001-ABCDE";
    /**
     * Device at position 1 with four channels; pages opened at position 1 use it, and pickChannel
     * expects its channel count.
     */
    static final String NVR = "NGLNVR-200002-FGHIJ";

    @Before
    public void setUp() {
        // FList is a singleton that survives between tests, and add appends, so without clearing
        // it positions 0 and 1 would not name the two devices built here.
        FList.getInstance().clear();
        // Password "123456" is the one the security test checks as the old password and restores
        // on the camera.
        DeviceInfo ipc = new DeviceInfo(1L, "ipc", IPC, "admin", "123456", 1, 0, 0);
        ipc.setChannelSize(1);
        // As the device list sets it from the camera's audio codec.
        ipc.audio_format = "g711u";
        FList.getInstance().add(ipc);
        DeviceInfo nvr = new DeviceInfo(2L, "nvr", NVR, "admin", "admin", 1, 0, 0);
        // Four channels makes the OSD page start HVRChannelsActivity, which receives "4" as its
        // channelSize extra.
        nvr.setChannelSize(4);
        FList.getInstance().add(nvr);
    }

    /** Lets the stand-in camera's replies arrive until check holds (at most 5 s). */
    static void waitFor(Callable<Boolean> check) throws Exception {
        // At most 100 rounds with a 50 ms sleep each, so about 5 s plus the time spent idling;
        // check runs after each idle so it sees work the looper has just delivered.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.call()) return;
            Thread.sleep(50);
        }
        // Failing here stops a test that would otherwise wait forever on a reply that never comes.
        throw new AssertionError("timed out");
    }

    /** The page of tag for the device at position, once its settings have come. */
    static DeviceConfigActivity open(String tag, int position) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceConfigActivity.class);
        intent.putExtra("tag", tag);
        intent.putExtra("position", position);
        // The did extra is read from the same FList position, so the page's device and its id
        // always agree.
        intent.putExtra("did", FList.getInstance().get(position).getDid());
        // setup() takes the activity through create, start and resume, which starts the page's
        // load; waitIdle then waits out the busy dialog that the load shows.
        final DeviceConfigActivity activity = Robolectric.buildActivity(DeviceConfigActivity.class, intent).setup().get();
        waitIdle();
        return activity;
    }

    /** Until no busy dialog shows. */
    static void waitIdle() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest dialog is checked: none shown yet, or one already dismissed,
                // both count as idle.
                Dialog d = ShadowDialog.getLatestDialog();
                return d == null || !d.isShowing();
            }
        });
    }

    /**
     * Waiting after the click means the reply to a save, and its toast, are in place before the
     * caller asserts.
     */
    static void click(DeviceConfigActivity a, int id) throws Exception {
        a.findViewById(id).performClick();
        waitIdle();
    }

    /**
     * Finishing here lets the next open build a fresh activity that reloads from the camera rather
     * than reusing what is on screen.
     */
    static void saved(DeviceConfigActivity a) {
        assertEquals(a.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
        a.finish();
    }

    static String text(DeviceConfigActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void setText(DeviceConfigActivity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    static Spinner spinner(DeviceConfigActivity a, int id) {
        return (Spinner) a.findViewById(id);
    }

    static CompoundButton check(DeviceConfigActivity a, int id) {
        return (CompoundButton) a.findViewById(id);
    }

    static SeekBar seek(DeviceConfigActivity a, int id) {
        return (SeekBar) a.findViewById(id);
    }

    /** Image settings: the mirror page's flip mode and the image page's tuning share one document. */
    @Test
    public void imagePagesSaveAndReadBack() throws Exception {
        DeviceConfigActivity a = open("tag_mirror", 0);
        // Takes the position after the current one and wraps 3 to 0, so the saved flip differs
        // from whatever an earlier run left on the camera.
        int flip = (spinner(a, R.id.dev_mirror_mode_sp).getSelectedItemPosition() + 1) % 4;
        spinner(a, R.id.dev_mirror_mode_sp).setSelection(flip);
        click(a, R.id.dev_mirror_save);
        saved(a);

        a = open("tag_image", 0);
        // Picks 30 when 70 is loaded and 70 otherwise, so the save always changes the value.
        int brightness = seek(a, R.id.dev_image_brightness_sb).getProgress() == 70 ? 30 : 70;
        seek(a, R.id.dev_image_brightness_sb).setProgress(brightness);
        // Toggling flips whatever was loaded, so the expected state is read after the toggle, not
        // assumed.
        check(a, R.id.dev_image_wdr_switch).toggle();
        boolean wdr = check(a, R.id.dev_image_wdr_switch).isChecked();
        click(a, R.id.dev_image_save);
        saved(a);

        // The image page is saved after the mirror page, so reading both back shows that neither
        // save undid the other.
        a = open("tag_image", 0);
        assertEquals(brightness, seek(a, R.id.dev_image_brightness_sb).getProgress());
        assertEquals(wdr, check(a, R.id.dev_image_wdr_switch).isChecked());
        a.finish();
        a = open("tag_mirror", 0);
        assertEquals(flip, spinner(a, R.id.dev_mirror_mode_sp).getSelectedItemPosition());
    }

    /** Plain forms: audio, timed snapshots, time with NTP and DST (three PUTs in a row). */
    @Test
    public void formPagesSaveAndReadBack() throws Exception {
        DeviceConfigActivity a = open("tag_audio", 0);
        // Same flip between 20 and 80 as the brightness above, so the read-back proves a real
        // change.
        int volume = seek(a, R.id.dev_audio_out_sb).getProgress() == 80 ? 20 : 80;
        seek(a, R.id.dev_audio_out_sb).setProgress(volume);
        click(a, R.id.dev_audio_save);
        saved(a);
        a = open("tag_audio", 0);
        assertEquals(volume, seek(a, R.id.dev_audio_out_sb).getProgress());
        a.finish();

        a = open("tag_capture", 0);
        check(a, R.id.dev_snap_sd_switch).toggle();
        boolean sd = check(a, R.id.dev_snap_sd_switch).isChecked();
        setText(a, R.id.dev_snap_sd_interval, "45");
        click(a, R.id.dev_snap_save);
        saved(a);
        a = open("tag_capture", 0);
        assertEquals(sd, check(a, R.id.dev_snap_sd_switch).isChecked());
        assertEquals("45", text(a, R.id.dev_snap_sd_interval));
        a.finish();

        a = open("tag_time", 0);
        // The system time shown after the sync click is kept as now and is expected back unchanged
        // once the page reopens.
        click(a, R.id.dev_time_sync);
        String now = text(a, R.id.dev_time_system_tv);
        setText(a, R.id.dev_time_ntp_server, "time.example");
        check(a, R.id.dev_time_dst_switch).setChecked(true);
        click(a, R.id.dev_time_save);
        saved(a);
        a = open("tag_time", 0);
        assertEquals(now, text(a, R.id.dev_time_system_tv));
        assertEquals("time.example", text(a, R.id.dev_time_ntp_server));
        assertTrue(check(a, R.id.dev_time_dst_switch).isChecked());
        // saved five minutes after it showed, the camera's clock is sent as it ran on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // Changing the date format gives the second save something to send besides the clock.
        spinner(a, R.id.dev_time_date_format_sp).setSelection(1);
        click(a, R.id.dev_time_save);
        saved(a);
        // Matches the text of the system time field; for example 12:00:00 shown before the idle
        // should come back as 12:05:00.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        // 300000 ms is the five minutes the main looper was advanced by, added to the time first
        // shown.
        assertEquals(format.parse(now).getTime() + 300000, format.parse(text(open("tag_time", 0), R.id.dev_time_system_tv)).getTime());
    }

    /** Pages saved by the right top image: e-mail, FTP, network. */
    @Test
    public void rightImageSavesEmailFtpAndNetwork() throws Exception {
        // Each row holds a page tag and one of its text fields; the id is kept as a string so that
        // both fit in one array, and it is parsed back below.
        String[][] pages = {{"tag_email", "" + R.id.dev_email_receiver1}, {"tag_ftp", "" + R.id.dev_ftp_user},
                {"tag_net", "" + R.id.dev_net_dns2}};
        for (String[] page : pages) {
            int id = Integer.parseInt(page[1]);
            DeviceConfigActivity a = open(page[0], 0);
            // Alternates between "a1" and "b2" so every run writes a value different from the one
            // loaded.
            String value = text(a, id).equals("a1") ? "b2" : "a1";
            setText(a, id, value);
            // On these three pages the save sits behind the right top image rather than a save
            // button.
            click(a, R.id.iv_right_back);
            saved(a);
            a = open(page[0], 0);
            // The tag is the assertion message, so a failure names the page.
            assertEquals(page[0], value, text(a, id));
            a.finish();
        }
    }

    /** A multi-channel page picks its channel through HVRChannelsActivity and saves that channel. */
    @Test
    public void osdOfAPickedChannel() throws Exception {
        // Position 1 is the four-channel device; first is the OSD name of the channel the page
        // loads first.
        DeviceConfigActivity a = open("tag_osd", 1);
        String first = text(a, R.id.dev_osd_name_et);
        pickChannel(a, 3);
        setText(a, R.id.dev_osd_name_et, "Gate");
        click(a, R.id.dev_osd_save);
        saved(a);

        a = open("tag_osd", 1);
        // The first channel still shows its old name, so the save went only to the picked channel
        // 3.
        assertEquals(first, text(a, R.id.dev_osd_name_et));
        pickChannel(a, 3);
        assertEquals("Gate", text(a, R.id.dev_osd_name_et));
    }

    static void pickChannel(DeviceConfigActivity a, int channel) throws Exception {
        // On a multi-channel page the right top image opens the channel picker instead of saving.
        a.findViewById(R.id.iv_right_back).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(HVRChannelsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("4", started.getStringExtra("channelSize"));
        HVRChannelsActivity picker = Robolectric.buildActivity(HVRChannelsActivity.class, started).setup().get();
        ListView lv = (ListView) picker.findViewById(R.id.hvr_lv);
        // Rows count from 0 and channels from 1, so channel 3 is row 2; getView gives
        // performItemClick a row to pass on.
        lv.performItemClick(lv.getAdapter().getView(channel - 1, null, lv), channel - 1, channel - 1);
        // The picker finishes itself as soon as a row is picked, with the channel in its result.
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(channel, result.getIntExtra("channel", 0));
        // Hands the picker's result to the page as if it had returned; waitIdle then waits for the
        // picked channel's settings to load.
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, result);
        waitIdle();
    }

    /** Streams: the resolutions and frame rates offered come from the channel's capabilities. */
    @Test
    public void streamSavedWithinItsCapabilities() throws Exception {
        DeviceConfigActivity a = open("tag_stream", 0);
        Spinner res = spinner(a, R.id.dev_stream_resolution_sp);
        assertEquals("1920x1080", res.getItemAtPosition(0));
        res.setSelection(1);
        // Idling runs the resolution spinner's listener, which resets the frame rate bar to the
        // range of the new resolution.
        shadowOf(Looper.getMainLooper()).idle();
        // The bar counts from 0, so max 29 shown as "30" below is a top rate of 30 frames:
        // progress 29 plus 1.
        assertEquals(29, seek(a, R.id.dev_stream_framerate_sb).getMax());
        seek(a, R.id.dev_stream_framerate_sb).setProgress(29);
        setText(a, R.id.dev_stream_bitrate, "1500");
        click(a, R.id.dev_stream_save);
        saved(a);
        a = open("tag_stream", 0);
        // Position 1 of the resolution list was 1280x720.
        assertEquals("1280x720", spinner(a, R.id.dev_stream_resolution_sp).getSelectedItem());
        assertEquals("30", text(a, R.id.dev_stream_framerate_tv));
        assertEquals("1500", text(a, R.id.dev_stream_bitrate));
    }

    /** Record schedule: a custom week grid, one "11"/"00" pair an hour. */
    @Test
    public void recordScheduleGridReadsBack() throws Exception {
        DeviceConfigActivity a = open("tag_record", 0);
        spinner(a, R.id.dev_record_time_sp).setSelection(1);
        GridView gv = (GridView) a.findViewById(R.id.dev_record_gv);
        // Monday (column 2) at 03:00: cell 3 * 8 + 2.
        gv.performItemClick(null, 26, 26);
        click(a, R.id.dev_record_save);
        saved(a);
        a = open("tag_record", 0);
        assertEquals(1, spinner(a, R.id.dev_record_time_sp).getSelectedItemPosition());
        // Reads the schedule from StandInCamera itself, not from the page, so it shows exactly
        // what was saved.
        String http = StandInCamera.get(IPC).request("GET /Record/1/Schedule", null);
        // One pair an hour: the fourth pair, hour 3, reads "00" while hours 0 to 2 and 4 to 6 read
        // "11", so the tapped cell turned that hour off.
        assertTrue(http, http.contains("<TimeBlock_1>11111100111111"));
    }

    /** Exception alarms: one PUT per event, the next after the previous succeeded. */
    @Test
    public void exceptionEventsAllSaved() throws Exception {
        DeviceConfigActivity a = open("tag_exception", 0);
        // The two switches belong to different events, so the save must send both PUTs for both to
        // read back.
        check(a, R.id.dev_exc_hdderror_mail).toggle();
        check(a, R.id.dev_exc_hddfull_beep).toggle();
        boolean mail = check(a, R.id.dev_exc_hdderror_mail).isChecked();
        boolean beep = check(a, R.id.dev_exc_hddfull_beep).isChecked();
        click(a, R.id.dev_exc_save);
        saved(a);
        a = open("tag_exception", 0);
        assertEquals(mail, check(a, R.id.dev_exc_hdderror_mail).isChecked());
        assertEquals(beep, check(a, R.id.dev_exc_hddfull_beep).isChecked());
    }

    /** Storage: the SD card and the disk list; formatting is answered and the state read again. */
    @Test
    public void storagePagesShowAndFormat() throws Exception {
        DeviceConfigActivity a = open("tag_sdcard", 0);
        // Total size and status are the ones seeded on the camera's SD card.
        assertEquals("30436 MB", text(a, R.id.dev_sd_total));
        assertEquals(a.getString(R.string.dev_disk_formatted), text(a, R.id.dev_sd_status));
        a.findViewById(R.id.dev_sd_format).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitIdle();
        assertEquals(a.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
        a.finish();
        // Position 1's disk list holds one disk.
        a = open("tag_disk", 1);
        ListView lv = (ListView) a.findViewById(R.id.dev_disk_lv);
        assertEquals(1, lv.getAdapter().getCount());
    }

    /** Device information, maintenance and the login password. */
    @Test
    public void infoSystemAndSecurity() throws Exception {
        // On the four-channel device the info page shows its channels row.
        DeviceConfigActivity a = open("tag_info", 1);
        assertEquals(NVR, text(a, R.id.dev_info_did));
        assertEquals("Q100-IPC", text(a, R.id.dev_info_model));
        assertEquals(View.VISIBLE, a.findViewById(R.id.dev_info_channels_layout).getVisibility());
        a.finish();

        a = open("tag_system", 0);
        assertEquals("V1.0.3", text(a, R.id.dev_system_firmware));
        // Reboot also asks first; once confirmed, the reply ends in the same success toast as a
        // save.
        a.findViewById(R.id.dev_system_reboot).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitIdle();
        saved(a);

        a = open("tag_security", 0);
        assertEquals("admin", text(a, R.id.dev_security_user));
        // A wrong old password gives the old-password-wrong toast, and the page stays open for the
        // retry below.
        setText(a, R.id.dev_security_old, "wrong");
        setText(a, R.id.dev_security_new, "654321");
        setText(a, R.id.dev_security_confirm, "654321");
        click(a, R.id.dev_security_save);
        assertEquals(a.getString(R.string.dev_security_old_wrong), ShadowToast.getTextOfLatestToast());
        setText(a, R.id.dev_security_old, "123456");
        // The finally block puts the camera password back even when an assertion fails.
        try {
            click(a, R.id.dev_security_save);
            saved(a);
            // A successful change updates the password both in the app's FList entry and on the
            // camera.
            assertEquals("654321", FList.getInstance().get(0).getPassWord());
            assertEquals("654321", StandInCamera.get(IPC).password);
        } finally {
            // The stand-in cameras outlive this test; others log in with the seeded password.
            StandInCamera.get(IPC).password = "123456";
        }
    }

    /** Privacy masks drawn on the area view, kept in the device's 703 x 575 space. */
    @Test
    public void mosaicRegionsReadBack() throws Exception {
        DeviceConfigActivity a = open("tag_mosaic", 0);
        CustomRectView view = (CustomRectView) a.findViewById(R.id.dev_mosaic_view);
        CustomRectView.MyRect rect = new CustomRectView.MyRect();
        // Only the corner at the view's centre is set; the rest of the rectangle keeps its
        // defaults.
        rect.x1 = view.getWidth() / 2;
        rect.y1 = view.getHeight() / 2;
        view.setList(Collections.singletonList(rect));
        check(a, R.id.dev_mosaic_enable).setChecked(true);
        click(a, R.id.dev_mosaic_save);
        saved(a);
        a = open("tag_mosaic", 0);
        // Idling lets the reopened view take the regions loaded from the camera before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        view = (CustomRectView) a.findViewById(R.id.dev_mosaic_view);
        assertTrue(check(a, R.id.dev_mosaic_enable).isChecked());
        assertEquals(1, view.getList().size());
        // The position goes through the device's 703 x 575 space and back, so a difference of up
        // to 2 pixels is allowed.
        assertEquals(view.getWidth() / 2, view.getList().get(0).x1, 2);
    }

    /** The PTZ speed is the app's own, in the preferences the live view reads. */
    @Test
    public void ptzSpeedKeptInPreferences() throws Exception {
        // Without position or did extras, and without waitIdle, because this page reads and writes
        // only preferences.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceConfigActivity.class);
        intent.putExtra("tag", "tag_ptz");
        DeviceConfigActivity a = Robolectric.buildActivity(DeviceConfigActivity.class, intent).setup().get();
        // A fresh preference store shows the default speed of 5.
        assertEquals("5", text(a, R.id.dev_ptz_speed_tv));
        seek(a, R.id.dev_ptz_speed_sb).setProgress(7);
        a.findViewById(R.id.dev_ptz_speed_save).performClick();
        // Progress 7 is stored as 8, the bar's 0-based progress plus 1.
        assertEquals(8, PreferenceManager.getDefaultSharedPreferences(a).getInt("ptz_speed", 5));
    }

    /** IR-cut: the reverse direction saved reads back as saved (it was compared with "true"). */
    @Test
    public void ircutReverseReadsBack() throws Exception {
        DeviceConfigActivity a = open("tag_ircut", 0);
        // Night mode goes to position 0, and idling lets the page update before the reverse
        // spinner is read.
        spinner(a, R.id.ircut_night_mode).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // 1 minus the current position flips between 0 and 1.
        int reverse = 1 - spinner(a, R.id.ircut_reverse).getSelectedItemPosition();
        spinner(a, R.id.ircut_reverse).setSelection(reverse);
        shadowOf(Looper.getMainLooper()).idle();
        click(a, R.id.ircut_save);
        saved(a);
        a = open("tag_ircut", 0);
        assertEquals(reverse, spinner(a, R.id.ircut_reverse).getSelectedItemPosition());
    }

    /** IR-cut colour night: the custom start time picked on the wheels is the one saved. */
    @Test
    public void ircutColourStartTimeFromTheWheels() throws Exception {
        DeviceConfigActivity a = open("tag_ircut", 0);
        Spinner night = spinner(a, R.id.ircut_night_mode);
        // Finds colour night by its text rather than by a fixed position in the spinner.
        for (int i = 0; i < night.getCount(); i++) {
            if (a.getString(R.string.config_ircut_night_color).equals(night.getItemAtPosition(i))) night.setSelection(i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 of the colour night spinner brings up the custom start time that the wheels
        // below set.
        spinner(a, R.id.ircut_color_night_sp).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.color_start_time).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((WheelView) pop.getContentView().findViewById(R.id.hour)).setCurrentItem(7);
        ((WheelView) pop.getContentView().findViewById(R.id.minute)).setCurrentItem(30);
        ((WheelView) pop.getContentView().findViewById(R.id.second)).setCurrentItem(75);
        // The seconds wheel was set to item 75 and the field shows 15, which is 75 less 60; hour 7
        // and minute 30 show as they are.
        assertTrue(text(a, R.id.color_start_time), text(a, R.id.color_start_time).endsWith(" 07:30:15"));
        pop.dismiss();
        click(a, R.id.ircut_save);
        saved(a);
        String http = StandInCamera.get(IPC).request("GET /Images/1/IrCutFilter", null);
        // The date part is any eight digits, since it is not fixed by the test; only the time
        // 07:30:15 is checked.
        assertTrue(http, http.matches("(?s).*<CustomStartTime>[0-9]{8}T073015</CustomStartTime>.*"));
    }

    /** Motion alarm: switched off and back, then the page closes with the result. */
    @Test
    public void motionAlarmSavedReadsBack() throws Exception {
        DeviceConfigActivity a = open("tag_move", 0);
        // Flips the loaded motion alarm between positions 0 and 1.
        int enable = 1 - spinner(a, R.id.alarm_move_sp).getSelectedItemPosition();
        spinner(a, R.id.alarm_move_sp).setSelection(enable);
        shadowOf(Looper.getMainLooper()).idle();
        click(a, R.id.dev_alarm_save);
        assertEquals(a.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
        // This page finishes itself after a successful save, unlike the pages that saved() closes.
        assertTrue(a.isFinishing());
        a = open("tag_move", 0);
        assertEquals(enable, spinner(a, R.id.alarm_move_sp).getSelectedItemPosition());
        // Back as seeded: the push subscription reads this camera's motion alarm too.
        spinner(a, R.id.alarm_move_sp).setSelection(1 - enable);
        shadowOf(Looper.getMainLooper()).idle();
        click(a, R.id.dev_alarm_save);
        assertTrue(a.isFinishing());
    }

    /** Motion area: the cells drawn over the live picture are the regions saved (then all again). */
    @Test
    public void motionAreaDrawnIsSaved() throws Exception {
        // The clear pass runs first and all runs last, so the camera is left with the whole area
        // set.
        String[] steps = {"clear", "all"};
        for (String step : steps) {
            DeviceConfigActivity a = open("tag_move", 0);
            a.findViewById(R.id.dev_alarm_move_area).performClick();
            Dialog area = ShadowDialog.getLatestDialog();
            // Clear or all picks the cells, and sure closes the area dialog with them.
            area.findViewById(step.equals("clear") ? R.id.dialog_move_clear : R.id.dialog_move_all).performClick();
            area.findViewById(R.id.dialog_move_sure).performClick();
            click(a, R.id.dev_alarm_save);
            assertTrue(a.isFinishing());
            String http = StandInCamera.get(IPC).request("GET /Pictures/1/Motion/RegionsV2", null);
            // Row 5 holds 16 cells, all "0" after clear and all "1" after all.
            assertTrue(http, http.contains("<RegionX_5>" + (step.equals("clear") ? "0000000000000000" : "1111111111111111")));
        }
    }

    /** People detection: switched on with a rectangle drawn over the picture (then off again). */
    @Test
    public void peopleDetectionSavedReadsBack() throws Exception {
        // Saved as 0 and then as 1; position 0 means on, since the camera's Enable reads true only
        // when enable is 0.
        int[] enables = {0, 1};
        for (int enable : enables) {
            DeviceConfigActivity a = open("tag_move", 0);
            // The people button switches the page from motion to people detection, as the type
            // label then shows.
            click(a, R.id.alarm_people_btn);
            assertEquals(a.getString(R.string.dev_motion_people), text(a, R.id.alarm_type_tv));
            // Expects the opposite of what is about to be saved: first 1 as seeded, then 0, left
            // by the first pass.
            assertEquals(1 - enable, spinner(a, R.id.alarm_move_sp).getSelectedItemPosition());
            spinner(a, R.id.alarm_move_sp).setSelection(enable);
            a.findViewById(R.id.dev_alarm_move_area).performClick();
            Dialog area = ShadowDialog.getLatestDialog();
            // Advances the looper one second so the area dialog's delayed work runs before its
            // buttons are tapped.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            area.findViewById(R.id.dialog_move_all).performClick();
            area.findViewById(R.id.dialog_move_sure).performClick();
            click(a, R.id.dev_alarm_save);
            assertEquals(a.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
            a.finish();
            String http = StandInCamera.get(IPC).request("GET /Pictures/1/PeopleDetect", null);
            assertTrue(http, http.contains("<Enable>" + (enable == 0) + "</Enable><Senstive>"));
            // With every cell picked, the rectangle reaches 703, the right edge of the device's
            // space.
            assertTrue(http, http.contains("<BottomRightX>703</BottomRightX>"));
        }
    }

    /** Sound alarm: switched on with a delay chosen in AlarmAudioSetActivity. */
    @Test
    public void soundAlarmWithDelayFromItsPicker() throws Exception {
        DeviceConfigActivity a = open("tag_alarm_audio", 0);
        check(a, R.id.alarm_enable).setChecked(true);
        // The delay field opens AlarmAudioSetActivity, whose result comes back as the string extra
        // type_value.
        a.findViewById(R.id.alarm_audio_delay).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        AlarmAudioSetActivity picker = Robolectric.buildActivity(AlarmAudioSetActivity.class, started).setup().get();
        waitIdle();
        picker.findViewById(R.id.alarm_delay_20).performClick();
        // Leaving by the back image sets the result the page receives below.
        picker.findViewById(R.id.iv_left_back).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("20", result.getStringExtra("type_value"));
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, result);
        click(a, R.id.alarm_audio_save);
        saved(a);
        a = open("tag_alarm_audio", 0);
        assertTrue(check(a, R.id.alarm_enable).isChecked());
        assertEquals("20", text(a, R.id.alarm_audio_delay_tv));
    }

    /** A custom alarm sound: held to record (at least 4 s), listened to, sent to the camera. */
    @Test
    public void customSoundRecordedAndUploaded() throws Exception {
        DeviceConfigActivity a = open("tag_alarm_audio", 0);
        a.findViewById(R.id.alarm_audio_type).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        // The picker gets the device's audio codec from the FList entry that setUp filled.
        assertEquals("g711u", started.getStringExtra("audio_format"));
        // Set before the picker is built, so it opens in custom sound mode.
        started.putExtra("type_value", "custom");
        AlarmAudioSetActivity picker = Robolectric.buildActivity(AlarmAudioSetActivity.class, started).setup().get();
        waitIdle();
        // A microphone at its real pace: 8000 16-bit samples a second.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Fills the buffer with a repeating non-zero pattern so the recording is not
                // silence.
                for (int i = 0; i < size; i++) data[offset + i] = (byte) (i * 7);
                try {
                    // 8000 samples of 2 bytes is 16000 bytes a second, 16 a millisecond; a
                    // 3200-byte read therefore sleeps 200 ms.
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    // An interrupted read returns no bytes.
                    return 0;
                }
                return size;
            }
        });
        View record = picker.findViewById(R.id.alarm_audio_iv);
        // Pressing starts the recording; it is held 4600 ms, past the 4 s minimum, with waitFor
        // idling the looper all the while.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        final long end = System.currentTimeMillis() + 4600;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
        // Releasing stops the recording; the short pause comes before the recording is played and
        // sent.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Thread.sleep(300);
        picker.findViewById(R.id.alarm_custom_listen).performClick();
        picker.findViewById(R.id.alarm_custom_send).performClick();
        waitIdle();
        assertEquals(a.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
        String http = StandInCamera.get(IPC).request("GET /System/DeviceCustomFunction", null);
        // A payload length other than 0 shows that the camera received sound data.
        assertFalse(http, http.contains("<PayloadLength>0<"));
        ShadowAudioRecord.clearSource();
    }

    /** A PUT the device refuses is told as an error; a request it does not know closes the page. */
    @Test
    public void refusedAndUnsupportedReplies() throws Exception {
        DeviceConfigActivity a = open("tag_capture", 0);
        // Sends the page a refusal with status code 4, which gives the modify error toast and
        // leaves the page open.
        reply(IPC, "HTTP/1.1 200 OK\r\n\r\n<ResponseStatus><requestURL>/Pictures/1/TimedCapture</requestURL>"
                + "<statusCode>4</statusCode></ResponseStatus>");
        assertEquals(a.getString(R.string.modify_error), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // A 404 for the other device is not this page's reply, so the page stays open.
        reply(NVR, "HTTP/1.1 404 Not Found\r\n\r\n");
        assertFalse(a.isFinishing());
        // A 404 for the page's own device gives the unsupported toast and closes the page.
        reply(IPC, "HTTP/1.1 404 Not Found\r\n\r\n");
        assertEquals(a.getString(R.string.mirror_toast_unsupport), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    static void reply(String did, String http) {
        // Builds the same broadcast the page listens for, with the raw reply, the device id and an
        // empty tag.
        Intent intent = new Intent("com.echosoft.gcd10000.GET_SET_CONFIG_BY_HTTP");
        intent.putExtra("http", http);
        intent.putExtra("deviceId", did);
        intent.putExtra("tag", "");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idling delivers the broadcast to the page's receiver before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tag no page answers to builds no page. */
    @Test
    public void unknownTagBuildsNoPage() throws Exception {
        // An unknown tag leaves the frame empty and adds no fragment; either a null or an empty
        // fragment list counts.
        DeviceConfigActivity a = open("tag_nothing", 0);
        assertEquals(0, ((FrameLayout) a.findViewById(R.id.acti_dev_config_frame)).getChildCount());
        assertTrue(a.getSupportFragmentManager().getFragments() == null
                || a.getSupportFragmentManager().getFragments().isEmpty());
    }
}
