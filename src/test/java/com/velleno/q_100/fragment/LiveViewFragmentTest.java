/*
 * Drives MainActivity under Robolectric against StandInCamera devices. setUp stores one recorder
 * in the database, mounts external storage, builds the activity and waits until FList reports that
 * recorder with status 1. Each test opens the live view from the device list, the channel picker
 * or a notification intent. It then polls the panes (Monitor views) until decoded frames appear in
 * m_yuvDatas, and checks channel numbers, device ids, written files and the state recorded by
 * StandInCamera. Camera replies arrive on other threads, so await and idle keep sleeping and
 * draining the main looper until results are posted.
 */
package com.velleno.q_100.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.echosoft.gcd10000.core.device.custom.Monitor;
import com.echosoft.gcd10000.core.global.StandInCamera;
import com.echosoft.gcd10000.global.FList;
import com.velleno.q_100.R;
import com.velleno.q_100.activity.AddMoreChannelActivity;
import com.velleno.q_100.activity.MainActivity;
import com.velleno.q_100.database.DatabaseManager;
import com.velleno.q_100.util.FileOperation;
import com.velleno.q_100.util.MediaManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.math.BigInteger;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live view against the stand-in cameras, from the device list of the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class LiveViewFragmentTest {

    /**
     * Id of the recorder added in setUp; openLiveFromDeviceList expects its channels 0 to 3 in
     * panes 0 to 3.
     */
    private static final String NVR = "NGLNVR-200002-FGHIJ";

    /**
     * Kept after setup so tests can deliver a configuration change or a new intent to the same
     * activity instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Default shared preferences; the unknown-device notification test reads "noti_did" from them
     * to check that nothing was stored.
     */
    private SharedPreferences session;

    @Before
    public void setUp() throws Exception {
        session = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Runs before the activity is built; the await at the end of setUp then waits for FList to
        // know this id with status 1.
        new DatabaseManager(RuntimeEnvironment.getApplication()).addDevice("Garage", NVR, "", "", "admin", "admin", 0, 0);
        // a phone with its storage card in
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Gives every data source an empty MediaInfo, because ShadowMediaPlayer rejects data
        // sources it has no info for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // setup() takes the activity through create, start, resume and the first layout, so its
        // views exist when the tests look them up.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Each test starts only once the recorder is listed and reports status 1; otherwise setUp
        // fails with "timed out".
        await(() -> FList.getInstance().getDeviceInfoById(NVR) != null
                && FList.getInstance().getDeviceInfoById(NVR).getStatus() == 1);
    }

    /** Runs the main looper until the condition holds (the stand-ins answer on their own threads). */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Tries at most 200 rounds of 25 ms, about five seconds plus looper work; a condition that
        // holds on the first call returns at once.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            // In paused-looper mode, runnables posted to the main thread by camera threads run
            // only when the looper is drained here.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more after the loop, so a condition that turns true in the last round still
        // passes.
        assertTrue("timed out", condition.call());
    }

    /**
     * Unlike await, it waits a fixed wall-clock time with no condition, still draining the looper
     * every 25 ms.
     */
    private static void idle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The device list's "live" button of the recorder: all its channels in the live view. */
    private LiveViewFragment openLiveFromDeviceList() throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.lv_device);
        // populateItems lays out the adapter's rows, so getChildAt(0) returns a row view rather
        // than null.
        shadowOf(list).populateItems();
        idle(550); // the app ignores a second click within half a second
        // Row 0 is the recorder stored in setUp, the only device in the database.
        list.getChildAt(0).findViewById(R.id.item_device_live).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return live();
    }

    private LiveViewFragment live() {
        // Returns null until the live view fragment has been added under TAGS[2].
        return (LiveViewFragment) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAGS[2]);
    }

    private Monitor pane(int position) {
        // Each pane has the view id 14000 plus its position, so pane(0) to pane(3) are the first
        // four panes.
        return (Monitor) live().getView().findViewById(14000 + position);
    }

    private void click(int id) throws Exception {
        // Waits first so the app's half-second guard does not drop this click as a repeat. It then
        // drains the looper so the work the click posted runs before any assertion.
        idle(550);
        live().getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        // DOWN and then UP 50 ms later, both with the same down time, so the view sees one
        // complete press at (1, 1).
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File[] files(String dir) {
        File[] files = new File(dir).listFiles();
        // listFiles returns null when the folder is missing or is not a directory. The empty array
        // lets the counts start at zero.
        return files == null ? new File[0] : files;
    }

    @Test
    public void liveFromDeviceListPlaysEveryChannelInItsPane() throws Exception {
        openLiveFromDeviceList();
        for (int i = 0; i < 4; i++) {
            final int position = i;
            // The lambda needs a final copy of the loop index; each pane is waited for separately
            // because channels start at different times.
            await(() -> pane(position).m_yuvDatas != null);
            assertEquals(NVR, pane(i).getDID());
            assertEquals(i, pane(i).getMchannel());
        }
    }

    @Test
    public void splitModesChangeThePanesPerPage() throws Exception {
        openLiveFromDeviceList();
        await(() -> pane(0).m_yuvDatas != null);
        LinearLayout content = (LinearLayout) live().getView().findViewById(R.id.ll_monitor_content);
        // The four-pane mode lays its panes out as two rows; the nine-pane mode gives three rows
        // and the hex mode four.
        assertEquals(2, content.getChildCount());
        click(R.id.liveview_page_nine_img);
        assertEquals(3, content.getChildCount());
        click(R.id.liveview_page_hex_img);
        assertEquals(4, content.getChildCount());
        click(R.id.liveview_page_one_img);
        // In single-pane mode the row holding pane 1 is hidden.
        assertEquals(View.GONE, ((View) pane(1).getParent()).getVisibility());
        // the split popup of the mode bar brings back four panes a page
        click(R.id.ll_liveview);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup's button is clicked directly rather than through click, so the half-second
        // guard is waited out here.
        idle(550);
        popup.getContentView().findViewById(R.id.liveview_page_four_img).performClick();
        assertEquals(2, content.getChildCount());
        assertFalse(popup.isShowing());
    }

    @Test
    public void pickedChannelsPlayInTheirOrder() throws Exception {
        // Opens the live view with no channels chosen, then asks for channels through the picker
        // button.
        activity.switchItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.iv_right_back);
        // The picker intent is replayed into a real AddMoreChannelActivity, whose result intent is
        // handed back to MainActivity.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        AddMoreChannelActivity picker = Robolectric.buildActivity(AddMoreChannelActivity.class, pick).setup().get();
        ListView channels = (ListView) picker.findViewById(R.id.lv_channel);
        // Channel 3 is checked before channel 1, but the panes below play them as 1 then 3.
        channels.setItemChecked(3, true);
        channels.setItemChecked(1, true);
        picker.findViewById(R.id.tv_right_ok).performClick();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Accepts the dialog shown after the picker result; playback starts only after this.
        positive();
        await(() -> pane(0).m_yuvDatas != null && pane(1).m_yuvDatas != null);
        assertEquals(1, pane(0).getMchannel());
        assertEquals(3, pane(1).getMchannel());
        // Only two channels were picked, so pane 2 stays without a device.
        assertEquals("", pane(2).getDID());
    }

    @Test
    public void snapshotAndRecordingMakeFiles() throws Exception {
        openLiveFromDeviceList();
        // Also waits until the recorder marks channel 0 as used before capturing.
        await(() -> pane(0).m_yuvDatas != null && FList.getInstance().getDeviceInfoById(NVR).isChannelUsed(0));
        int shots = files(MediaManager.SCREEN_SHOT_PATH).length;
        click(R.id.ll_capture);
        assertEquals(shots + 1, files(MediaManager.SCREEN_SHOT_PATH).length);

        int videos = files(MediaManager.RECORD_VIDEO_PATH).length;
        click(R.id.ll_record);
        // Records for just over three seconds, so the clip holds frames.
        idle(3100);
        click(R.id.ll_record);
        File clip = null;
        for (File f : files(MediaManager.RECORD_VIDEO_PATH)) {
            // Keeps the file with the latest modification time, which is the clip just closed.
            clip = clip == null || f.lastModified() > clip.lastModified() ? f : clip;
        }
        assertEquals(videos + 1, files(MediaManager.RECORD_VIDEO_PATH).length);
        // More bytes than one frame's width times height, so the clip is larger than a single
        // frame.
        assertTrue(clip.length() > StandInCamera.FRAME_WIDTH * StandInCamera.FRAME_HEIGHT);

        // with no folder to write to (a file in its place), a recording starts and stops all the same
        File folder = new File(MediaManager.RECORD_VIDEO_PATH), kept = new File(folder.getPath() + ".kept");
        // Moves the folder aside and puts a plain file at its path; the assertion fails if either
        // step fails.
        assertTrue(folder.renameTo(kept) && folder.createNewFile());
        idle(3100);
        click(R.id.ll_record);
        idle(3100);
        click(R.id.ll_record);
        // Restores the real folder, so the files section below can list it.
        assertTrue(folder.delete() && kept.renameTo(folder));

        // both show in the files section, the clip by its thumbnail
        activity.switchItem(5);
        shadowOf(Looper.getMainLooper()).idle();
        // The files section is found under TAGS[5], and its image and video lists live in child
        // fragments tagged FILE_IMAGE and FILE_VIDEO.
        android.support.v4.app.Fragment files = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAGS[5]);
        String[] tags = {"FILE_IMAGE", "FILE_VIDEO"};
        int[] tabs = {R.id.tv_tab_image, R.id.tv_tab_video};
        for (int i = 0; i < 2; i++) {
            idle(550);
            activity.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Looked up after each tab click, because the child fragment for a tab appears only
            // when its tab is chosen.
            ListView list = (ListView) files.getChildFragmentManager().findFragmentByTag(tags[i]).getView().findViewById(R.id.datalist);
            assertTrue(list.getAdapter().getCount() > 0);
        }
    }

    @Test
    public void qualitySoundTalkStopAllAndRecover() throws Exception {
        openLiveFromDeviceList();
        await(() -> pane(0).m_yuvDatas != null);
        StandInCamera camera = StandInCamera.get(NVR);
        click(R.id.ll_quality);
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        idle(550);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_quality_high).performClick();
        // Waits until the camera stores 6 in quality[0] after the high-quality choice.
        await(() -> camera.quality[0] == 6);

        // sound on: the camera's audio (not silence) reaches an AudioTrack until sound is off
        AtomicLong played = new AtomicLong();
        // new BigInteger(1, data).signum() is 0 only when every byte is zero. A 512-byte silent
        // buffer adds 0, and a 512-byte buffer with any non-zero byte adds 512.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(new BigInteger(1, data).signum() * data.length));
        click(R.id.ll_sound);
        await(() -> played.get() > 0);
        click(R.id.ll_sound);
        long sound = played.get();
        // After sound is turned off, the count must stay the same for 450 ms.
        idle(450);
        assertEquals(sound, played.get());

        // held talk carries the microphone to the recorder until released
        View speak = live().getView().findViewById(R.id.ll_speak);
        long t = SystemClock.uptimeMillis();
        // Sends the press by hand instead of using touch, so talking can be checked while the
        // button is held.
        speak.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(camera.talking);
        await(() -> camera.talkBytes[0] > 0);
        speak.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        assertFalse(camera.talking);
        long heard = camera.talkBytes[0];
        idle(450);
        // No microphone bytes reach the camera after release.
        assertEquals(heard, camera.talkBytes[0]);

        click(R.id.iv_all_stop);
        assertEquals("", pane(0).getDID());
        // The second press brings back the channels the first press stopped, pane 3 included.
        click(R.id.iv_all_stop); // recovery
        await(() -> NVR.equals(pane(3).getDID()) && pane(3).m_yuvDatas != null);
    }

    @Test
    public void fullScreenSwapsToTheLandscapeBars() throws Exception {
        openLiveFromDeviceList();
        click(R.id.live_portrait_iv_fullscreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Robolectric does not rotate on its own after the orientation request, so the landscape
        // qualifier is set and the change delivered here.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        View view = live().getView();
        assertEquals(View.GONE, view.findViewById(R.id.layout_header).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.land_hscroll_bottom).getVisibility());
        click(R.id.live_land_iv_back);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void ptzButtonsMoveTheCamera() throws Exception {
        openLiveFromDeviceList();
        await(() -> pane(0).m_yuvDatas != null);
        StandInCamera camera = StandInCamera.get(NVR);
        // Values read before the presses; the asserts compare against them.
        int tilt = camera.tilt[0], zoom = camera.zoom[0];
        click(R.id.ll_ptz);
        // the arrows are laid over the pane; "down" sends "up" on purpose
        touch(activity.findViewById(R.id.iv_ptz_down));
        click(R.id.ptz_zoom);
        touch(live().getView().findViewById(R.id.iv_plus));
        assertEquals(tilt + 1, camera.tilt[0]);
        // Zoom stops at 8: a starting zoom of 3 ends at 4, and 8 stays at 8.
        assertEquals(Math.min(8, zoom + 1), camera.zoom[0]);
    }

    @Test
    public void favouriteIsSavedReopenedAndDeletedAlone() throws Exception {
        openLiveFromDeviceList();
        await(() -> pane(1).m_yuvDatas != null);
        // an earlier favourite whose name starts with the new one's
        FileOperation.writeToFile(activity, FileOperation.FavoriteFile, "local&Home2&" + NVR + "$1");
        click(R.id.ll_port_favo);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_favorite_et)).setText("Home");
        dialog.findViewById(R.id.dialog_favorite_ok).performClick();
        String file = FileOperation.readFromFile(activity, FileOperation.FavoriteFile);
        // Passing the file as the message shows its whole text if the new entry is missing.
        assertTrue(file, file.contains("local&Home&" + NVR + "$2\n"));

        // stop all, then reopen the favourite from the channel picker
        click(R.id.iv_all_stop);
        click(R.id.iv_right_back);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        AddMoreChannelActivity picker = Robolectric.buildActivity(AddMoreChannelActivity.class, pick).setup().get();
        ListView favourites = (ListView) picker.findViewById(R.id.lv_favorite);
        // Clicks the favourites list at position 1 through the list itself; no row view is passed.
        favourites.performItemClick(null, 1, 1);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // the phone is on mobile data (Robolectric's default network): play only when allowed
        positive();
        await(() -> pane(3).m_yuvDatas != null);

        // deleting "Home" keeps "Home2"
        click(R.id.ll_port_favo);
        positive();
        file = FileOperation.readFromFile(activity, FileOperation.FavoriteFile);
        // Deleting removes the entry named exactly "Home" and keeps the one whose name only starts
        // with it.
        assertFalse(file, file.contains("&Home&"));
        assertTrue(file, file.contains("&Home2&"));
    }

    /** The alarm notification tapped while the app runs (MainActivity.onNewIntent). */
    private void tapNotification(String did, String channel) {
        // newIntent goes to the running activity's onNewIntent, with the device id and the channel
        // as string extras.
        controller.newIntent(new Intent(activity, MainActivity.class).putExtra("noti_did", did).putExtra("noti_channel", channel));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationOpensTheChannelItNames() throws Exception {
        tapNotification(NVR, "2");
        await(() -> pane(0).m_yuvDatas != null);
        assertEquals(2, pane(0).getMchannel());
        // again while the live view is hidden behind the device list: the same channel numbering
        ((MenuFragment) activity.getSupportFragmentManager().findFragmentByTag("MENU")).jump2DeviceFragmentItem();
        shadowOf(Looper.getMainLooper()).idle();
        tapNotification(NVR, "1");
        // pane(0) is checked for null first, because the live view may still be rebuilding after
        // the jump.
        await(() -> pane(0) != null && pane(0).getMchannel() == 1 && pane(0).m_yuvDatas != null);
    }

    @Test
    public void oneChannelCameraNotificationTappedOnTheAlarmPageOpensChannel0() throws Exception {
        // A second device with its own password; the notification names channel "1", yet pane 0
        // must play channel 0.
        String camera = "NGLIPC-100001-ABCDE";
        new DatabaseManager(RuntimeEnvironment.getApplication()).addDevice("Door", camera, "", "", "admin", "123456", 0, 0);
        activity.switchItem(2);
        activity.switchItem(1);
        await(() -> FList.getInstance().getDeviceInfoById(camera) != null
                && FList.getInstance().getDeviceInfoById(camera).getStatus() == 1);
        // Taps the notification while item 8 is shown, which the test name calls the alarm page.
        activity.switchItem(8);
        shadowOf(Looper.getMainLooper()).idle();
        tapNotification(camera, "1");
        await(() -> camera.equals(pane(0).getDID()) && pane(0).m_yuvDatas != null);
        assertEquals(0, pane(0).getMchannel());
    }

    @Test
    public void notificationOfAnUnknownDeviceOpensNothing() throws Exception {
        tapNotification("NGLIPC-999999-ZZZZZ", "0");
        // An id that is not in the device list leaves "noti_did" unset, and no pane gets a device.
        assertEquals("", session.getString("noti_did", ""));
        assertEquals("", pane(0).getDID());
    }
}
