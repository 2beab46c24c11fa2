/*
 * Drives MainActivity's playback section end to end against the camera that setUp registers in the
 * database. setUp clears the media folders, adds an accelerometer and the device, and waits until
 * FList reports the camera logged in with one channel and fast playback. It then switches to
 * section 3 and keeps its PlayBackFragment and view. playYesterday, which both tests start with,
 * picks the channel, accepts the mobile-data prompt, taps yesterday in the calendar popup and
 * waits for an 08:0x time and a frame. The package-visible static helpers run the main looper:
 * await polls while the camera's thread replies, and click first clears the double-click guard.
 */
package com.velleno.q_100.media;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dvr.calendar.CalendarView;
import com.echosoft.gcd10000.core.device.custom.Monitor;
import com.echosoft.gcd10000.global.FList;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.velleno.q_100.MyApplication;
import com.velleno.q_100.R;
import com.velleno.q_100.activity.AddSingleChannelByPlayBackActivity;
import com.velleno.q_100.activity.MP4PlayActivity;
import com.velleno.q_100.activity.MainActivity;
import com.velleno.q_100.activity.PhotoViewerActivity;
import com.velleno.q_100.fragment.PlayBackFragment;
import com.velleno.q_100.database.DatabaseManager;
import com.velleno.q_100.model.ImageBean;
import com.velleno.q_100.util.DoubleClickAble;
import com.velleno.q_100.util.MediaManager;
import com.velleno.q_100.util.TimeUtils;
import com.velleno.q_100.view.RuleView;
import com.velleno.q_100.view.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Calendar;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playback of a seeded stand-in camera's recordings, from the main screen's playback section. */
@RunWith(RobolectricTestRunner.class)
public class PlayBackTest {
    /**
     * The files checked below are named after this id: the device snapshot as DID +
     * "_snapshot.jpg", and clips start with DID + "-".
     */
    static final String DID = "NGLIPC-100001-ABCDE";
    /**
     * Kept so the last test can drive this same activity through restart and destroy, and count
     * receivers and listeners afterwards.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private PlayBackFragment playBack;
    private View view;

    @Before
    public void setUp() throws Exception {
        // Runs first so that snapshots and clips left by an earlier test cannot change the file
        // counts asserted below.
        MediaDirs.reset();
        // Added before the activity is built so the orientation listener has a sensor to register
        // on; the first test later checks it is removed.
        sensors().addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        new DatabaseManager(RuntimeEnvironment.getApplication()).addDevice("Front door", DID, "", "", "admin", "123456", 3, 0);
        // setup() runs the activity through create, start and resume, so the main screen is
        // showing when await begins polling.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The camera tells its channel count at login and that it plays back fast (starts before
        // the day's list arrives) in its capabilities.
        await(() -> FList.getInstance().getDeviceInfoById(DID) != null && FList.getInstance().getDeviceInfoById(DID).getChannelSize() == 1
                && FList.getInstance().getDeviceInfoById(DID).isFastPlayback);
        // The fragment transaction runs only when the looper is idled, so findFragmentByTag on the
        // next line would find nothing without idle().
        main.switchItem(3);
        idle();
        playBack = (PlayBackFragment) main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAGS[3]);
        view = playBack.getView();
    }

    /**
     * One shadow serves both for adding the accelerometer and for checking, after destroy, that no
     * listener is left.
     */
    static ShadowSensorManager sensors() {
        return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
    }

    static void idle() {
        // Robolectric's main looper does not run posted work until it is drained here, so handlers
        // posted from the camera's thread wait for this call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the stand-in camera answer (its replies and frames come from its own thread). */
    static void await(Callable<Boolean> done) throws Exception {
        // At most 300 rounds of 50 ms, about 15 s. Each round drains the looper so that results
        // posted to the main thread can change what done reads.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Checked once more after the loop, so a timeout fails with an assertion instead of
        // passing silently.
        assertTrue(done.call());
    }

    static void click(View v) {
        // DoubleClickAble keeps the last click time in a static field, so clicks made in quick
        // succession by a test would be dropped unless it is reset to 0.
        ReflectionHelpers.setStaticField(DoubleClickAble.class, "lastClickTime", 0L);
        v.performClick();
        idle();
    }

    private String shownTime() {
        // Compared only by prefix or substring below, so a check passes whatever seconds digit the
        // playback reaches.
        return ((TextView) view.findViewById(R.id.tv_play_back_time)).getText().toString();
    }

    /** Picks the camera's channel, then yesterday at 08:00 in the calendar, and plays. */
    void playYesterday() throws Exception {
        click(view.findViewById(R.id.iv_add_monitor));
        // The add button starts the channel picker, and the picker is built from that same intent
        // so it receives the same extras.
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(AddSingleChannelByPlayBackActivity.class.getName(), pick.getComponent().getClassName());
        AddSingleChannelByPlayBackActivity picker = Robolectric.buildActivity(AddSingleChannelByPlayBackActivity.class, pick).setup().get();
        ListView channels = (ListView) picker.findViewById(R.id.lv_single_channel);
        // the camera's one channel, not the device list's group entry
        assertEquals(1, channels.getCount());
        channels.performItemClick(null, 0, 0);
        // Choosing a channel finishes the picker, and the fragment goes on from there.
        assertTrue(picker.isFinishing());
        idle();
        // On mobile data (Robolectric's network) the user is asked first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        click(view.findViewById(R.id.tv_play_back_time));
        final CalendarView calendar = playBack.calendarView;
        View popup = calendar.getRootView();
        // If yesterday lies in the previous month (today is the 1st), the popup must go back one
        // month before the day can be tapped.
        if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            click(popup.findViewById(R.id.iv_previous_month));
        }
        final int d = day.get(Calendar.DAY_OF_MONTH);
        // The tap is made only once the camera's record info marks day d as having recordings.
        await(() -> calendar.mRecordTimeInfo.nDayBits.contains(d));
        // A fixed 700 x 600 layout gives the calendar 7 columns of 100 px, so the tap position
        // below can be worked out.
        calendar.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        calendar.layout(0, 0, 700, 600);
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Leading blank cells plus the day: if the 1st is a Wednesday (DAY_OF_WEEK 4) and d = 10,
        // cell = 3 + 9 = 12, which is column 5, row 1, and the tap lands at (550, 150).
        int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + d - 1;
        calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (cell % 7 + 0.5f) * 100, (cell / 7 + 0.5f) * 100, 0));
        ((WheelView) popup.findViewById(R.id.hour)).setCurrentItem(8);
        ((WheelView) popup.findViewById(R.id.minute)).setCurrentItem(0);
        // Confirms the chosen day and the 08:00 hour and minute set on the wheels.
        click(popup.findViewById(R.id.bt_next_play));
        // "08:0" accepts any start from 08:00 to 08:09, since the camera may begin at the first
        // recording after 08:00.
        final String yesterday = String.format("%1$tY-%1$tm-%1$td 08:0", day);
        final Monitor monitor = (Monitor) view.findViewById(R.id.single_monitor);
        // Both are needed: the label shows where playback is, and m_yuvDatas being non-null shows
        // a frame has arrived.
        await(() -> shownTime().startsWith(yesterday) && monitor.m_yuvDatas != null);
    }

    /** Drags the ruler until its middle is at time of yesterday ("HH:mm:ss"); dragging left moves time forward. */
    static void seek(RuleView rule, String time) {
        // The date is taken as now minus 24 hours, the same day that playYesterday chose.
        String day = String.format("%1$tY-%1$tm-%1$td ", System.currentTimeMillis() - 24 * 3600 * 1000L);
        // The ruler's width stands for four hours. With mViewWidth 620, a target 2 h after the
        // middle gives px = 2/4 * 620 = 310, so the drag ends at x = 0.
        float px = (TimeUtils.string2long(day + time) - rule.getMiddleTimeByLong()) * rule.mViewWidth / (4 * 3600 * 1000f);
        // A down, move and up from x = 310; moving left by px moves the middle time forward by the
        // time difference.
        rule.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 310, 40, 0));
        rule.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 310 - px, 40, 0));
        rule.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 310 - px, 40, 0));
    }

    @Test
    public void yesterdaysRecordingsPlaySeekPauseAndStop() throws Exception {
        playYesterday();
        RuleView rule = (RuleView) view.findViewById(R.id.remote_ruleview);
        // Read by reflection from the ruler; the camera reports two recordings for yesterday.
        List<?> files = ReflectionHelpers.getField(rule, "remoteFileList");
        assertEquals(2, files.size());
        Monitor monitor = (Monitor) view.findViewById(R.id.single_monitor);

        // Seek into the gap between the recordings (the rule's scale is set on its first draw):
        // play goes on at the next one.
        rule.draw(new Canvas(Bitmap.createBitmap(rule.mViewWidth, 80, Bitmap.Config.ARGB_8888)));
        seek(rule, "10:00:00");
        // 10:00 falls between the recordings, and playback jumps to the next one, which starts at
        // about 12:15:0x.
        await(() -> shownTime().contains(" 12:15:0"));

        // Pause: the time stands and no frame comes; play goes on from there.
        click(view.findViewById(R.id.ll_remote_playback_controlbar_play));
        String paused = shownTime();
        // The first wait lets frames already in flight arrive before the current frame is noted.
        Thread.sleep(300);
        byte[] frame = monitor.m_yuvDatas;
        Thread.sleep(600);
        idle();
        assertEquals(paused, shownTime());
        // Compared by reference: the same array object means no new frame was delivered while
        // paused.
        assertTrue(frame == monitor.m_yuvDatas);
        click(view.findViewById(R.id.ll_remote_playback_controlbar_play));
        // Play again resumes, and the shown time moves on from the paused value.
        await(() -> !paused.equals(shownTime()));

        // Near the last recording's end: playback ends there, and no frame follows.
        seek(rule, "12:19:57");
        String end = main.getString(R.string.tips_play_record_end);
        // The end of playback shows an alert whose message is the tips_play_record_end text.
        await(() -> end.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        byte[] last = monitor.m_yuvDatas;
        Thread.sleep(600);
        idle();
        // Compared by reference again: no frame arrives after the end.
        assertTrue(last == monitor.m_yuvDatas);

        click(view.findViewById(R.id.ll_remote_playback_controlbar_stop));
        // Stop clears the frame and shows the add button again. It also leaves a snapshot of the
        // device in the device folder.
        assertNull(monitor.m_yuvDatas);
        assertEquals(View.VISIBLE, view.findViewById(R.id.iv_add_monitor).getVisibility());
        assertTrue(new File(MediaManager.SCREEN_SHOT_BY_DEVICE_PATH, DID + "_snapshot.jpg").exists());

        // Each return to the screen starts the fragment again: its receiver stays registered once,
        // and goes with the screen, as does its orientation listener.
        Intent choice = new Intent("ChoosePlayBackActivity_RET_SET_CODEC_CFG_SUCCESS");
        controller.pause().stop().restart().start().resume();
        // After a restart the receiver for this action is registered exactly once, not once per
        // start.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(choice).size());
        controller.pause().stop().destroy();
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(choice).size());
        // Destroy also unregisters the receiver and the sensor listener that setUp made possible.
        assertTrue(sensors().getListeners().isEmpty());
    }

    @Test
    public void aSavedClipAndSnapshotAreFoundOpenedSharedAndDeletedInTheFiles() throws Exception {
        playYesterday();
        // Recording waits until the stream counts as started: its first frames tell.
        Thread.sleep(400);
        idle();
        // A snapshot and a clip are made, so the files section below should list two items for the
        // day.
        click(view.findViewById(R.id.ll_remote_playback_controlbar_capture));
        click(view.findViewById(R.id.ll_remote_playback_controlbar_record));
        Thread.sleep(600);
        // The fragment keeps its own lastClickTime besides DoubleClickAble's, so it must also be
        // reset for the second record tap to stop the recording.
        ReflectionHelpers.setField(playBack, "lastClickTime", 0L);
        click(view.findViewById(R.id.ll_remote_playback_controlbar_record));
        // The recording is made into an mp4 once it ends.
        final File videos = new File(MediaManager.RECORD_VIDEO_PATH);
        // Waits until the folder holds exactly one file and it is the finished .mp4.
        await(() -> videos.list().length == 1 && videos.list()[0].endsWith(".mp4"));
        String[] clips = videos.list();
        assertTrue(clips[0].startsWith(DID + "-"));

        // Section 5 is the files section; its list fragments are child fragments found by tag.
        main.switchItem(5);
        idle();
        Fragment files = main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAGS[5]);
        Fragment byDevice = files.getChildFragmentManager().findFragmentByTag("FILE_BY_DEVICE");
        ListView devices = (ListView) byDevice.getView().findViewById(R.id.list_view_video);
        // One row per device, and the one recorded from is the only one.
        assertEquals(1, devices.getAdapter().getCount());
        devices.performItemClick(null, 0, 0);
        idle();
        ListView days = (ListView) byDevice.getView().findViewById(R.id.datalist);
        assertEquals(1, days.getAdapter().getCount());
        // The day's group holds both the snapshot and the clip.
        assertEquals(2, ((ImageBean) days.getAdapter().getItem(0)).imageStateBeanLists.size());
        // A device's snapshot opens in the photo viewer.
        days.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        days.layout(0, 0, 1080, 1920);
        ViewGroup shots = (ViewGroup) days.getChildAt(0).findViewById(R.id.grid_file);
        for (int i = 0; i < shots.getChildCount(); i++) {
            // The video badge is hidden on pictures, so only the snapshot is tapped here.
            if (shots.getChildAt(i).findViewById(R.id.iv_file_video).getVisibility() != View.VISIBLE) {
                shots.getChildAt(i).performClick();
            }
        }
        assertEquals(PhotoViewerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The title's back button leaves the device's files for the devices.
        click(files.getView().findViewById(R.id.iv_left_back));
        assertEquals(View.VISIBLE, byDevice.getView().findViewById(R.id.relative_video).getVisibility());

        // By date: the clip's thumbnail plays its mp4.
        click(files.getView().findViewById(R.id.tv_tab_time));
        Fragment byDate = files.getChildFragmentManager().findFragmentByTag("FILE_BY_TIME");
        ListView dated = (ListView) byDate.getView().findViewById(R.id.datalist);
        assertEquals(2, ((ImageBean) dated.getAdapter().getItem(0)).imageStateBeanLists.size());
        dated.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        dated.layout(0, 0, 1080, 1920);
        ViewGroup grid = (ViewGroup) dated.getChildAt(0).findViewById(R.id.grid_file);
        // The file name without its extension, used to build the expected paths below.
        String stem = clips[0].substring(0, clips[0].lastIndexOf('.'));
        for (int i = 0; i < grid.getChildCount(); i++) {
            // This time only the item with the video badge, the clip, is tapped.
            if (grid.getChildAt(i).findViewById(R.id.iv_file_video).getVisibility() == View.VISIBLE) {
                grid.getChildAt(i).performClick();
            }
        }
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaManager.RECORD_VIDEO_PATH + stem + ".mp4", play.getStringExtra(MP4PlayActivity.EXTRA_PATH));
        MP4PlayActivity player = Robolectric.buildActivity(MP4PlayActivity.class, play).setup().get();
        // The player starts the video as soon as it is set up.
        assertEquals(ShadowVideoView.START, shadowOf((VideoView) player.findViewById(R.id.video_view)).getCurrentVideoState());

        // Edit, select all, delete: the files and the recording are gone.
        click(files.getView().findViewById(R.id.iv_right_back));
        // iv_right_back enters edit mode, and ll_multi_photo then selects all items.
        click(byDate.getView().findViewById(R.id.ll_multi_photo));
        final List<Object> sent = new ArrayList<>();
        // The proxy keeps each sendReq argument in sent and returns null for every other method,
        // so the request sent by the share can be read back.
        MyApplication.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class},
                (proxy, method, args) -> method.getName().equals("sendReq") ? sent.add(args[0]) : null);
        click(byDate.getView().findViewById(R.id.ll_share_photo));
        files.getChildFragmentManager().findFragmentByTag("share").getView().findViewById(R.id.ll_wx_friends).performClick();
        WXFileObject shared = (WXFileObject) ((SendMessageToWX.Req) sent.get(0)).message.mediaObject;
        // The share sends the clip as a file object with the same path that was played.
        assertEquals(MediaManager.RECORD_VIDEO_PATH + stem + ".mp4", shared.filePath);
        click(byDate.getView().findViewById(R.id.ll_del_photo));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Deleting removes the snapshot and the clip from disk, and the list then shows its empty
        // layout.
        assertEquals(0, new File(MediaManager.SCREEN_SHOT_PATH).list().length);
        assertEquals(0, new File(MediaManager.RECORD_VIDEO_PATH).list().length);
        assertEquals(View.VISIBLE, byDate.getView().findViewById(R.id.no_photo_layout).getVisibility());
    }
}
