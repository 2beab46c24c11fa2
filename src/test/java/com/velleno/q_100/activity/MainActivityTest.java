/*
 * Exercises the main screen with Robolectric: the side menu switching among its eight sections,
 * the start-up release offer, the logged-out account row, and the device list with its status,
 * capabilities, live, playback and favorite paths. Package-private statics CAMERA, await and click
 * are shared with other test classes. setUp empties three static lists so no test sees another's
 * devices. startWithCamera stores a camera and waits until it has a status before the test acts,
 * since answers come from another thread and are polled with await.
 */
package com.velleno.q_100.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.echosoft.gcd10000.global.FList;
import com.velleno.q_100.MyApplication;
import com.velleno.q_100.R;
import com.velleno.q_100.database.DatabaseManager;
import com.velleno.q_100.fragment.DeviceFragment;
import com.velleno.q_100.fragment.MenuFragment;
import com.velleno.q_100.model.ChannelInfo;
import com.velleno.q_100.model.DeviceInfo;
import com.velleno.q_100.servers.UpdateServer;
import com.velleno.q_100.util.DoubleClickAble;
import com.velleno.q_100.util.FileOperation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: the side menu's sections, the device list and its ways into each device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class MainActivityTest {

    /**
     * Camera id shared with DevicevEditActivityTest; tests look the device up in the shared list
     * by it.
     */
    static final String CAMERA = "NGLIPC-100001-ABCDE";
    /**
     * The application's default preferences: tests write the login state here and read back what
     * the screen stored, such as the playback device and the favorite name.
     */
    private SharedPreferences session;

    @Before
    public void setUp() {
        session = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // All three are statics that outlive a test, so each is emptied here.
        FList.getInstance().clear();
        FList.getInstance().clearLiveViews();
        DeviceFragment.cloudDevices.clear();
    }

    /** Runs the main looper until the condition holds (the SDK answers from its own thread). */
    static void await(Callable<Boolean> condition) throws Exception {
        // Up to 100 rounds of a 30 ms sleep plus a looper idle, about 3 s at most; the final
        // assertTrue fails the test if the condition still does not hold instead of returning
        // quietly.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private static Fragment section(MainActivity activity, int position) {
        // Sections are found by the tag MainActivity.TAGS holds at that menu position, so row
        // number and tag index must match.
        return activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAGS[position]);
    }

    /** A tap on a menu row, with the app's double-tap guard let go. */
    private static void tapMenu(MainActivity activity, int row) {
        // Resetting lastClickTime keeps taps made in quick succession from being treated as a
        // double tap.
        ReflectionHelpers.setStaticField(DoubleClickAble.class, "lastClickTime", 0L);
        ListView menu = (ListView) activity.findViewById(R.id.listview_left_menu);
        shadowOf(menu).performItemClick(row);
        // Idling lets work posted by the tap, such as fragment changes, run before the test checks
        // visibility.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap, with the app's double-tap guard let go. */
    static void click(android.view.View view) {
        ReflectionHelpers.setStaticField(DoubleClickAble.class, "lastClickTime", 0L);
        view.performClick();
    }

    private MainActivity startWithCamera(String password) throws Exception {
        // Stored before the activity is built, so the screen's start finds it; the password sets
        // the answer: "123456" yields status 1, "wrong" STATUS_WRONG_PASSWORD.
        new DatabaseManager(RuntimeEnvironment.getApplication()).addDevice("Door", CAMERA, "", "", "admin", password, 3, 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the device is listed and its status is no longer 0, the status an unknown id
        // is answered with below.
        await(() -> FList.getInstance().getDeviceInfoById(CAMERA) != null
                && FList.getInstance().getDeviceInfoById(CAMERA).getStatus() != 0);
        return activity;
    }

    @Test
    public void menuOpensEachSectionAndClosesItself() throws Exception {
        // A logged-in session with an account name, which the first menu row then shows.
        session.edit().putBoolean("isLogin", true).putString("account", "alice").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Position 1 is the section shown at start.
        assertTrue(section(activity, 1).isVisible());
        ListView menu = (ListView) activity.findViewById(R.id.listview_left_menu);
        shadowOf(menu).populateItems();
        assertEquals("alice", ((TextView) menu.getChildAt(0).findViewById(R.id.item_menu_tv)).getText().toString());

        // the section's menu button opens the menu, the current row closes it again
        click(activity.findViewById(R.id.iv_left_back));
        assertTrue(activity.getmSlidingMenu().isMenuShowing());
        tapMenu(activity, 1);
        assertFalse(activity.getmSlidingMenu().isMenuShowing());

        int previous = 1;
        // Visits every row 0 to 7 once and ends back at 1; toggleStatus reopens the menu before
        // each tap so closing can be checked, and previous holds the section that must now be
        // hidden.
        for (int row : new int[]{0, 2, 3, 4, 5, 6, 7, 1}) {
            activity.toggleStatus();
            tapMenu(activity, row);
            assertTrue("section " + row, section(activity, row).isVisible());
            assertTrue(section(activity, previous).isHidden());
            assertEquals(row, activity.mLastPosition);
            assertFalse(activity.getmSlidingMenu().isMenuShowing());
            previous = row;
        }
    }

    @Test
    public void startOffersANewerReleaseOfTheApp() throws Exception {
        // Publishes version "1.1" with its feature text, so the activity's start-up check has a
        // newer release to offer in its dialog.
        UpdateServer.start().publish("q_100", "1.1", "新版本", "Faster live view", "http://update.example/q_100.apk");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Faster live view", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_version_feature)).getText().toString());
        // the settings page marks the new version
        activity.switchItem(6);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.tv_new).isShown());
    }

    @Test
    public void loggedOutAccountRowOpensTheLogin() throws Exception {
        // No login is stored, so row 0 starts the login screen instead of switching, and section 1
        // stays shown.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapMenu(activity, 0);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("logIn", false));
        assertTrue(section(activity, 1).isVisible());
    }

    @Test
    public void deviceListShowsTheStoredCameraOnlineWithItsCapabilities() throws Exception {
        MainActivity activity = startWithCamera("123456");
        DeviceInfo camera = FList.getInstance().getDeviceInfoById(CAMERA);
        assertEquals(1, camera.getStatus());
        // logged out: the stored devices, then the local marker
        assertEquals("localDevice", FList.getInstance().get(1).getDid());
        ListView list = (ListView) activity.findViewById(R.id.lv_device);
        shadowOf(list).populateItems();
        assertEquals(activity.getString(R.string.deviceonline),
                ((TextView) list.getChildAt(0).findViewById(R.id.item_device_status)).getText().toString());
        // Capabilities arrive after the status, so each group is awaited rather than read at once.
        await(() -> camera.isFastPlayback);
        assertTrue(camera.isDoubleIrcut);
        assertTrue(camera.peopleDetect);
        await(() -> camera.sdCardSupport && "g711u".equals(camera.audio_format));

        // The row's setting button opens the device page with the row index as "position", the
        // index DevicevEditActivityTest uses.
        click(list.getChildAt(0).findViewById(R.id.item_device_setting));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(DevicevEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(0, edit.getIntExtra("position", -1));
        click(activity.findViewById(R.id.iv_right_back));
        assertEquals(DeviceAddTypeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void statusRequestsAreAnsweredForEachDevice() throws Exception {
        // With the wrong password the camera settles on STATUS_WRONG_PASSWORD.
        startWithCamera("wrong");
        assertEquals(DeviceFragment.STATUS_WRONG_PASSWORD, FList.getInstance().getDeviceInfoById(CAMERA).getStatus());
        final List<Intent> answers = new ArrayList<>();
        MyApplication.app.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                answers.add(intent);
            }
        }, new android.content.IntentFilter(DeviceFragment.RET_UPDATE_DEVICE_STATUS_SUCCESS));

        // One request for the stored camera and one for an id found in no list.
        for (String did : new String[]{CAMERA, "NGLXXX-999999-ZZZZZ"}) {
            MyApplication.app.sendBroadcast(new Intent(DeviceFragment.UPDATE_DEVICE_STATUS_SUCCESS).putExtra("DID", did));
        }
        await(() -> answers.size() == 2);
        // Answers come back in reverse order: the unknown id first with status 0, then the camera
        // with its wrong-password status.
        assertEquals("NGLXXX-999999-ZZZZZ", answers.get(0).getStringExtra("DID"));
        assertEquals(0, answers.get(0).getIntExtra("status", -1));
        assertEquals(CAMERA, answers.get(1).getStringExtra("DID"));
        assertEquals(DeviceFragment.STATUS_WRONG_PASSWORD, answers.get(1).getIntExtra("status", -1));
    }

    @Test
    public void liveAndPlaybackButtonsHandTheCameraToTheirSections() throws Exception {
        MainActivity activity = startWithCamera("123456");
        ListView list = (ListView) activity.findViewById(R.id.lv_device);
        shadowOf(list).populateItems();
        MenuFragment menu = (MenuFragment) activity.getSupportFragmentManager().findFragmentByTag("MENU");

        // Live puts the camera's channel 0 at the head of the live-view list, sets the
        // device-management flag and selects menu row 2.
        click(list.getChildAt(0).findViewById(R.id.item_device_live));
        ChannelInfo channel = FList.getInstance().getLiveViewLists().get(0);
        assertEquals(CAMERA, channel.getDid());
        assertEquals(0, channel.getChannel());
        assertTrue(FList.isDeviceMenegment());
        assertEquals(2, menu.getSelected());

        // Playback stores the camera id under "live2backDid" and selects menu row 3.
        click(list.getChildAt(0).findViewById(R.id.item_device_playback));
        assertEquals(CAMERA, session.getString("live2backDid", ""));
        assertEquals(3, menu.getSelected());
    }

    @Test
    public void favoriteOpensItsChannelsInLiveView() throws Exception {
        MainActivity activity = startWithCamera("123456");
        // Two favorites for the same camera differ in their first field; logged out, the list
        // shows one, and the checks below show it is the "local" one named Gate.
        FileOperation.writeToFile(activity, FileOperation.FavoriteFile, "local&Gate&" + CAMERA + "$1");
        FileOperation.writeToFile(activity, FileOperation.FavoriteFile, "bob&Other&" + CAMERA + "$1");
        tapMenu(activity, 4);
        ListView favorites = (ListView) activity.findViewById(R.id.lv_favorite);
        assertEquals(1, favorites.getAdapter().getCount());

        // The tap carries the favorite's name to the channel and to "favo_name", and the screen
        // moves to position 2.
        shadowOf(favorites).performItemClick(0);

        ChannelInfo channel = FList.getInstance().getLiveViewLists().get(0);
        assertEquals(CAMERA, channel.getDid());
        assertEquals("Gate", channel.favoName);
        assertEquals("Gate", session.getString("favo_name", ""));
        assertEquals(2, activity.mLastPosition);
    }
}
