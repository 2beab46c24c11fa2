/*
 * Covers the alarm flow around one stored push record. setUp adds the camera through
 * SubDeviceActivityTest.addCamera, stores an unread alarm and writes its picture where the list
 * looks for it. The first test goes from the main menu's alarm section into PushImgActivity, asks
 * for playback, returns the result to MainActivity and then delivers a notification intent. The
 * second opens the list directly and checks the pager path and the static fields that carry the
 * playback time. The third adds a newer alarm, marks all read and deletes the older alarm with its
 * picture.
 */
package com.velleno.q_100.push;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velleno.q_100.R;
import com.velleno.q_100.activity.ImagePagerActivity;
import com.velleno.q_100.activity.MainActivity;
import com.velleno.q_100.activity.PushImgActivity;
import com.velleno.q_100.database.DatabaseManager;
import com.velleno.q_100.model.PushBean;
import com.velleno.q_100.util.FileOperation;
import com.velleno.q_100.util.IOUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs "the alarm list shows an alarm, marks it read, deletes it", "its picture opens, and
 * playback opens at its time" (AlarmFragment in the main screen's menu, PushImgActivity) and "a tap
 * on the notification opens live view on that channel".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class AlarmListTest {

    /**
     * Shared with SubDeviceActivityTest so that addCamera and the alarm rows use the same device
     * id.
     */
    static final String DID = SubDeviceActivityTest.DID;
    private Application app;
    private DatabaseManager db;
    /**
     * Row id of the stored alarm; it is part of the picture's file name ("A1" + id + ".jpg") and
     * is compared with DBID after the delete.
     */
    private long id;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SubDeviceActivityTest.addCamera(DID, "Front door");
        db = new DatabaseManager(app);
        // as DPS_Service stores an alarm with its picture
        id = db.addPushData(DID, "1", "2018-01-21 10:51:08", "1", "Motion detection", "A1", "Front door", "[CH1]");
        // The name joins the alarm's picture name "A1" with its row id; only the file's path and
        // whether it exists are checked, never its bytes.
        IOUtils.byte2File(FileOperation.createFileByDir(FileOperation.alarmImgDir + DID, "A1" + id + ".jpg"), new byte[]{1, 2, 3});
    }

    private static View row(ListView lv, int position) {
        // Makes the ListView create its rows without a layout pass, so getChildAt can return them.
        shadowOf(lv).populateItems();
        // XListView's header is the first child
        return lv.getChildAt(position + lv.getHeaderViewsCount());
    }

    @Test
    public void alarmListShowsTheAlarmOpensPlaybackAtItsTimeAndTheNotificationOpensLiveView() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        SubDeviceActivityTest.addCamera(DID, "Front door");     // the device list has loaded the account's cameras
        ListView menu = main.get().findViewById(R.id.listview_left_menu);
        shadowOf(menu).performItemClick(8);     // the alarm messages section
        shadowOf(Looper.getMainLooper()).idle();

        ListView devices = main.get().findViewById(R.id.frag_push_xlv);
        View device = row(devices, 0);
        assertEquals("Front door", ((TextView) device.findViewById(R.id.item_alarm_nickname)).getText().toString());
        // One unread alarm is stored, so the count shows 1.
        assertEquals("1", ((TextView) device.findViewById(R.id.item_alarm_unread)).getText().toString());
        device.findViewById(R.id.item_alarm_snapshot).performClick();
        // Started for a result; the same intent builds the list below and is passed back with the
        // result later.
        ShadowActivity.IntentForResult open = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(DID, open.intent.getStringExtra("did"));

        PushImgActivity list = Robolectric.buildActivity(PushImgActivity.class, open.intent).setup().get();
        View alarm = row((ListView) list.findViewById(R.id.push_img_lv), 0);
        assertEquals("Front door Motion detection", ((TextView) alarm.findViewById(R.id.push_tv_show)).getText().toString());
        // the record icon offers playback at the alarm's time
        alarm.findViewById(R.id.push_iv_record).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isFinishing());
        // The list finishes with result code 102, which is handed to MainActivity unchanged on the
        // next step.
        assertEquals(102, shadowOf(list).getResultCode());

        // Delivers that result as if the list had returned, which moves the main screen to
        // playback.
        shadowOf(main.get()).receiveResult(open.intent, 102, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, main.get().mLastPosition);      // the playback section
        assertFalse(PushImgActivity.isPush);             // taken up by playback
        // The row is looked up again because the adapter has changed since the first lookup.
        assertEquals(View.GONE, row(devices, 0).findViewById(R.id.item_alarm_unread).getVisibility());   // read now

        // a tap on an alarm's notification (DPS_Service's extras) opens live view on that channel
        main.newIntent(new Intent(app, MainActivity.class).putExtra("noti_did", DID).putExtra("noti_channel", "1"));
        shadowOf(Looper.getMainLooper()).idle();
        // Position 2 is the section the notification leads to.
        assertEquals(2, main.get().mLastPosition);
        assertEquals("", main.get().session.getString("noti_did", ""));   // taken up by live view
    }

    @Test
    public void pictureOpensInThePagerAndPlaybackIsAskedForAtTheAlarmsTime() {
        PushImgActivity list = Robolectric.buildActivity(PushImgActivity.class,
                new Intent(app, PushImgActivity.class).putExtra("did", DID)).setup().get();
        View alarm = row((ListView) list.findViewById(R.id.push_img_lv), 0);
        assertEquals("Front door Motion detection", ((TextView) alarm.findViewById(R.id.push_tv_show)).getText().toString());

        alarm.findViewById(R.id.push_iv).performClick();
        Intent pager = shadowOf(list).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        // The pager gets the stored picture's full path as its first image.
        assertEquals(FileOperation.alarmImgDir + DID + "/A1" + id + ".jpg", pager.getStringArrayListExtra("image_urls").get(0));
        // Viewing the picture leaves the alarm's read flag at "0".
        assertEquals("0", db.getPushDataByDid(DID, 0).get(0).readed);

        alarm.findViewById(R.id.push_iv_record).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isFinishing());
        assertEquals(102, shadowOf(list).getResultCode());
        assertTrue(PushImgActivity.isPush);
        // The stored "2018-01-21 10:51:08" comes back as separate numbers without zero padding, so
        // it reads 2018-1-21 10:51:8.
        assertEquals(DID + " 0 2018-1-21 10:51:8", PushImgActivity.did + " " + PushImgActivity.channel + " " + PushImgActivity.year
                + "-" + PushImgActivity.month + "-" + PushImgActivity.day + " " + PushImgActivity.hour + ":" + PushImgActivity.minute
                + ":" + PushImgActivity.sec);
        // These are static fields, so isPush is cleared to keep it from carrying over into later
        // tests in the same process.
        PushImgActivity.isPush = false;
    }

    @Test
    public void markAllReadThenDeleteTheAlarmAndItsPicture() {
        // A newer alarm with no picture name; the list puts it first, which the time on row 0
        // shows.
        long id2 = db.addPushData(DID, "1", "2018-01-21 11:00:00", "1", "Alarm input", "", "Front door", "[CH1]");
        PushImgActivity list = Robolectric.buildActivity(PushImgActivity.class,
                new Intent(app, PushImgActivity.class).putExtra("did", DID)).setup().get();
        ListView lv = list.findViewById(R.id.push_img_lv);
        assertEquals("2018-01-21 11:00:00", ((TextView) row(lv, 0).findViewById(R.id.push_tv_time)).getText().toString());

        list.findViewById(R.id.iv_right_back).performClick();       // edit
        list.findViewById(R.id.push_read_btn).performClick();
        // Mark-all-read clears the unread count for this device in the database.
        assertEquals(0, db.getUnreadPushByDid(DID));

        list.findViewById(R.id.iv_right_back).performClick();
        row(lv, 1).findViewById(R.id.push_iv_record).performClick();   // select the older alarm
        list.findViewById(R.id.push_delete_btn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> left = new ArrayList<>();
        for (PushBean b : db.getPushDataByDid(DID, 0)) left.add(b.DBID);
        // Only the newer alarm's row is left.
        assertEquals("[" + id2 + "]", left.toString());
        // Deleting an alarm also removes its picture file.
        assertFalse(new File(FileOperation.alarmImgDir + DID + "/A1" + id + ".jpg").exists());
        // The adapter count includes the list's header and footer, so they are subtracted to count
        // the alarms.
        assertEquals(1, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
    }
}
