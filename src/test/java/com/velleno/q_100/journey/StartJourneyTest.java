/*
 * Runs the app from its launcher through whole user journeys. They cover registering and changing
 * a password, and adding a camera, a recorder and a hotspot camera, plus channels to the recorder.
 * They also keep one account's devices through another account and a simulated restart, and cover
 * live view with a snapshot and a clip seen in the files section. The shared steps at the bottom
 * chain together: start builds the launch activity and returns the login screen, logIn and logOut
 * move between login and main, and open finds the next started screen of a class and builds it.
 * Every wait goes through await, which polls while idling the main looper. Every tap goes through
 * tap, which resets the double-tap guard first.
 */
package com.velleno.q_100.journey;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.echosoft.gcd10000.core.device.custom.Monitor;
import com.echosoft.gcd10000.global.FList;
import com.velleno.q_100.R;
import com.velleno.q_100.activity.AddChannalActivity;
import com.velleno.q_100.activity.AddChannalByHandActivity;
import com.velleno.q_100.activity.ChannelsManager;
import com.velleno.q_100.activity.DeviceAddActivity;
import com.velleno.q_100.activity.DeviceAddTypeAPActivity;
import com.velleno.q_100.activity.DeviceAddTypeActivity;
import com.velleno.q_100.activity.DeviceLanSearchActivity;
import com.velleno.q_100.activity.DevicevEditActivity;
import com.velleno.q_100.activity.LoginActivity;
import com.velleno.q_100.activity.MainActivity;
import com.velleno.q_100.activity.ModifyPasswordActivity;
import com.velleno.q_100.activity.PhoneVerifyActivity;
import com.velleno.q_100.activity.RegisterActivity;
import com.velleno.q_100.activity.WifiConfigActivity;
import com.velleno.q_100.database.DatabaseManager;
import com.velleno.q_100.fragment.DeviceFragment;
import com.velleno.q_100.model.DeviceInfo;
import com.velleno.q_100.servers.AccountServer;
import com.velleno.q_100.servers.AlarmPictureServer;
import com.velleno.q_100.servers.PushServer;
import com.velleno.q_100.servers.UpdateServer;
import com.velleno.q_100.util.DoubleClickAble;
import com.velleno.q_100.util.MediaManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account, adding devices, live view and a restart, each from the launcher as a new user goes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class StartJourneyTest {

    /**
     * Device ids typed into the add screens; HOTSPOT is reached both through the hotspot flow and
     * by LAN search.
     */
    private static final String CAMERA = "NGLIPC-100001-ABCDE";
    private static final String CAMERA2 = "NGLSAA-300003-KLMNP";
    private static final String RECORDER = "NGLNVR-200002-FGHIJ";
    private static final String HOTSPOT = "NGLAPC-400004-QRSTU";

    /**
     * Kept to seed accounts and to read the verification code it sent.
     */
    private AccountServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AccountServer.start();
        UpdateServer.start();
        PushServer.start();
        AlarmPictureServer.start();
        app = RuntimeEnvironment.getApplication();
        // FList is emptied so the device list starts with no rows.
        FList.getInstance().clear();
    }

    @Test
    public void registerLogInChangePasswordLogOutLogInAgain() throws Exception {
        LoginActivity login = start();
        click(login, R.id.tv_register);
        RegisterActivity register = open(login, RegisterActivity.class);
        type(register, R.id.account_name, "13900000001");
        click(register, R.id.next);
        PhoneVerifyActivity verify = open(register, PhoneVerifyActivity.class);
        type(verify, R.id.et_pwd, "first1");
        type(verify, R.id.et_confirm_pwd, "first1");
        // The code the server last sent to that number is typed in, as the user would copy it.
        type(verify, R.id.et_verify_code, server.lastSent("13900000001"));
        click(verify, R.id.btn_register);
        // Registering leads to a new login screen.
        LoginActivity again = open(verify, LoginActivity.class);
        // both login screens show the new account
        assertEquals("13900000001", text(again, R.id.et_account));
        assertEquals("13900000001", text(login, R.id.et_account));

        MainActivity main = logIn(again, "13900000001", "first1");
        // Row 0 of the side menu is the account page.
        menu(main, 0);
        click(main, R.id.rl_password_change);
        ModifyPasswordActivity modify = open(main, ModifyPasswordActivity.class);
        type(modify, R.id.old_pwd, "first1");
        type(modify, R.id.new_pwd, "second2");
        type(modify, R.id.re_new_pwd, "second2");
        click(modify, R.id.btn_save);
        // Saving the new password sends the user back to login, where only the new one must work.
        main = logIn(open(modify, LoginActivity.class), "13900000001", "second2");

        login = logOut(main);
        type(login, R.id.et_account, "13900000001");
        type(login, R.id.et_password, "first1");
        click(login, R.id.btn_login);
        // The old password must now fail with the password error toast.
        await(() -> app.getString(R.string.user_pwd_error).equals(ShadowToast.getTextOfLatestToast()));
        logIn(login, "13900000001", "second2");
    }

    @Test
    public void addEachWayLoggedInAndOut() throws Exception {
        server.addAccount("gil@mail.example", "secret1");
        MainActivity main = logIn(start(), "gil@mail.example", "secret1");
        addByHand(main, CAMERA, "123456");
        addByHand(main, RECORDER, "admin");
        addByHotspot(main);

        // the recorder's settings menu: its channels, one gets a camera by hand
        ListView list = (ListView) main.findViewById(R.id.lv_device);
        shadowOf(list).populateItems();
        tap(list.getChildAt(1).findViewById(R.id.item_device_setting)); // rows as added: camera, recorder, hotspot
        DevicevEditActivity edit = open(main, DevicevEditActivity.class);
        ExpandableListView menu = (ExpandableListView) edit.findViewById(R.id.ex_hvr_config);
        // The settings menu's first group fills in only once the recorder answers, with six
        // entries expected.
        await(() -> menu.getExpandableListAdapter().getChildrenCount(0) == 6);
        menu.expandGroup(0);
        // After expanding, flat position 1 is group 0's first child, which opens the channel
        // manager.
        menu.performItemClick(new View(edit), 1, 1);
        ChannelsManager channels = open(edit, ChannelsManager.class);
        // Channel 2, added by hand.
        AddChannalActivity ways = way(channels, 2, 0);
        AddChannalByHandActivity byHand = open(ways, AddChannalByHandActivity.class);
        type(byHand, R.id.add_ch_did_et, CAMERA2);
        type(byHand, R.id.add_ch_pwd_et, "888888");
        click(byHand, R.id.add_ch_ok);
        // The by-hand screen finishing shows the channel was saved.
        await(byHand::isFinishing);
        // Channel 3, found by LAN search.
        ways = way(channels, 3, 2);
        DeviceLanSearchActivity lan = open(ways, DeviceLanSearchActivity.class);
        ListView found = (ListView) lan.findViewById(R.id.lan_search_lv);
        // A holder the lambda fills with the hotspot camera's row index, -1 until that row
        // appears.
        int[] at = {-1};
        await(() -> (at[0] = java.util.stream.IntStream.range(0, found.getCount())
                .filter(i -> HOTSPOT.equals(found.getItemAtPosition(i))).findFirst().orElse(-1)) >= 0);
        // Picking the row sets the search screen's result.
        found.performItemClick(null, at[0], at[0]);
        // The result is handed back to the ways screen by hand, matched on the intent that started
        // the search, because these separately built activities are not linked.
        shadowOf(ways).receiveResult(lan.getIntent(), Activity.RESULT_OK, shadowOf(lan).getResultIntent());
        // OK is tapped without typing, so the by-hand fields must come from the search result.
        byHand = open(ways, AddChannalByHandActivity.class);
        click(byHand, R.id.add_ch_ok);
        await(byHand::isFinishing);
        // A fresh ChannelsManager from the same intent reads the channels anew; rows 1 and 2 must
        // end with the two added ids.
        ListView again = (ListView) Robolectric.buildActivity(ChannelsManager.class, channels.getIntent())
                .setup().get().findViewById(R.id.channels_lv);
        await(() -> again.getItemAtPosition(1).toString().endsWith(CAMERA2) && again.getItemAtPosition(2).toString().endsWith(HOTSPOT));

        // logged out, back on the device list: a camera added now is kept on the phone
        logOut(main).finish();
        menu(main, 1);
        // Logged out, the list starts empty.
        assertEquals(0, list.getCount());
        addByHand(main, CAMERA, "123456");
        assertEquals(1, list.getCount());
        // The device kept while logged out is the first one the database returns.
        assertEquals(CAMERA, new DatabaseManager(main).getAllDevices("").get(0).getDid());
    }

    @Test
    public void anAccountsCamerasStayThroughAnotherAccountAndARestart() throws Exception {
        server.addAccount("jo@mail.example", "secret1");
        server.addAccount("kim@mail.example", "secret1");
        MainActivity main = logIn(start(), "jo@mail.example", "secret1");
        addByHand(main, CAMERA, "123456");
        addByHotspot(main);
        // The second account logs in after the first; its list must be empty.
        main = logIn(logOut(main), "kim@mail.example", "secret1");
        assertEquals(0, ((ListView) main.findViewById(R.id.lv_device)).getCount());

        LoginActivity login = logOut(main);
        // Auto-login is ticked now, so the later start() signs in without typing.
        click(login, R.id.cb_auto_login);
        main = logIn(login, "jo@mail.example", "secret1");
        awaitOnline(main, CAMERA);
        awaitOnline(main, HOTSPOT);
        ListView list = (ListView) main.findViewById(R.id.lv_device);
        // Rows follow the order the devices were added: the camera, then the hotspot camera.
        assertEquals("100001", ((DeviceInfo) list.getItemAtPosition(0)).getNickName());
        assertEquals("400004", ((DeviceInfo) list.getItemAtPosition(1)).getNickName());
        shadowOf(list).populateItems();
        tap(list.getChildAt(0).findViewById(R.id.item_device_setting));
        DevicevEditActivity edit = open(main, DevicevEditActivity.class);
        type(edit, R.id.dev_edit_name, "Porch");
        // Leaves the edit page by its back button; the new name must last through the restart
        // below.
        click(edit, R.id.iv_right_back);
        tap(list.getChildAt(1).findViewById(R.id.item_device_setting));
        // Row 1, the hotspot camera, is deleted, and the dialog's positive button confirms it.
        click(open(main, DevicevEditActivity.class), R.id.dev_edit_delete);
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));

        // a restart: a new process, signed in again by the auto-login
        FList.getInstance().clear();
        DeviceFragment.cloudDevices.clear();
        // The static cloud account is cleared too, so nothing from the last login stays in memory.
        ReflectionHelpers.setStaticField(DeviceFragment.class, "cloudAccount", null);
        // start() still returns the login screen, but with auto-login its next screen is main
        // without typing.
        main = open(start(), MainActivity.class);
        awaitOnline(main, CAMERA);
        list = (ListView) main.findViewById(R.id.lv_device);
        // Only the renamed camera is left.
        assertEquals(1, list.getCount());
        assertEquals("Porch", ((DeviceInfo) list.getItemAtPosition(0)).getNickName());
    }

    /** A recorder's channel row, then a way of adding (0 by hand, 1 scan, 2 LAN search, 3 picture). */
    private static AddChannalActivity way(ChannelsManager channels, int ch, int way) throws Exception {
        ((ListView) channels.findViewById(R.id.channels_lv)).performItemClick(null, ch - 1, ch - 1);
        // Rows are offset by one each way: channel n is row n - 1 of the channel list, way w is
        // row w + 1 of the ways list, so way(channels, 3, 2) taps rows 2 and 3.
        AddChannalActivity ways = open(channels, AddChannalActivity.class);
        ((ListView) ways.findViewById(R.id.lv_cha_manager)).performItemClick(null, way + 1, way + 1);
        return ways;
    }

    @Test
    public void liveViewOfTwoChannelsSnapshotAndClipInTheFiles() throws Exception {
        // External storage is marked mounted so snapshots and clips can be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every source gets empty media info, so the shadow media player accepts whatever the app
        // plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        server.addAccount("hal@mail.example", "secret1");
        MainActivity main = logIn(start(), "hal@mail.example", "secret1");
        addByHand(main, RECORDER, "admin");
        ListView list = (ListView) main.findViewById(R.id.lv_device);
        shadowOf(list).populateItems();
        // the list's own login to the recorder tells its channels
        await(() -> FList.getInstance().getDeviceInfoById(RECORDER).getChannelSize() == 4);
        // The live button on the recorder's row, the only row.
        tap(list.getChildAt(0).findViewById(R.id.item_device_live));
        Fragment live = main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAGS[2]);
        // Both of the first two panes must have received picture data.
        await(() -> pane(live, 0).m_yuvDatas != null && pane(live, 1).m_yuvDatas != null);
        // Pane 1 shows channel 1.
        assertEquals(1, pane(live, 1).getMchannel());
        // Files are counted beforehand, so files left from other tests don't change the result.
        int shots = count(MediaManager.SCREEN_SHOT_PATH);
        int clips = count(MediaManager.RECORD_VIDEO_PATH);
        // Capture waits until channel 0 is marked in use.
        await(() -> FList.getInstance().getDeviceInfoById(RECORDER).isChannelUsed(0));
        tap(live.getView().findViewById(R.id.ll_capture));
        // A capture writes exactly one new file at once.
        assertEquals(shots + 1, count(MediaManager.SCREEN_SHOT_PATH));
        tap(live.getView().findViewById(R.id.ll_record));
        // The clip records for 3.1 seconds of real time before the second tap stops it.
        Thread.sleep(3100);
        tap(live.getView().findViewById(R.id.ll_record));
        assertEquals(clips + 1, count(MediaManager.RECORD_VIDEO_PATH));

        // Menu row 5 is the files section, held under TAGS[5].
        menu(main, 5);
        Fragment files = main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAGS[5]);
        // Each tab shows its own child fragment, which must list at least one file.
        click(main, R.id.tv_tab_image);
        assertTrue(((ListView) files.getChildFragmentManager().findFragmentByTag("FILE_IMAGE").getView().findViewById(R.id.datalist)).getCount() > 0);
        click(main, R.id.tv_tab_video);
        assertTrue(((ListView) files.getChildFragmentManager().findFragmentByTag("FILE_VIDEO").getView().findViewById(R.id.datalist)).getCount() > 0);
    }

    // ---- the user's steps ----

    /** The launcher as AppStart opens it, permissions granted: the login screen. */
    static LoginActivity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch class comes from the launcher intent's component and must be an Activity.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(cls, launch).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // a later start has them already and asks for none
        if (request != null) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        }
        // Lets 600 ms of main-looper time pass before the login screen is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        return open(splash, LoginActivity.class);
    }

    /**
     * Types both fields, taps login and waits for the main screen; a refused login ends in the
     * wait's timeout.
     */
    static MainActivity logIn(LoginActivity login, String account, String pwd) throws Exception {
        type(login, R.id.et_account, account);
        type(login, R.id.et_password, pwd);
        click(login, R.id.btn_login);
        return open(login, MainActivity.class);
    }

    /** The account page's log-out button, confirmed: the login screen it opens. */
    private LoginActivity logOut(MainActivity main) throws Exception {
        menu(main, 0);
        click(main, R.id.btnAccountManager);
        // Confirms the log-out through the dialog's positive button; open then idles the looper.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return open(main, LoginActivity.class);
    }

    /**
     * Taps a row of the side menu, resetting the double-tap guard as tap does.
     */
    static void menu(MainActivity main, int row) {
        ReflectionHelpers.setStaticField(DoubleClickAble.class, "lastClickTime", 0L);
        ((ListView) main.findViewById(R.id.listview_left_menu)).performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device list's add button, then by hand; the camera shows online in the list. */
    static void addByHand(MainActivity main, String did, String pwd) throws Exception {
        // This button on the device list opens the add-type chooser.
        click(main, R.id.iv_right_back);
        DeviceAddTypeActivity chooser = open(main, DeviceAddTypeActivity.class);
        click(chooser, R.id.acti_add_type_add);
        DeviceAddActivity add = open(chooser, DeviceAddActivity.class);
        type(add, R.id.add_dev_did_et, did);
        type(add, R.id.add_dev_pwd_et, pwd);
        click(add, R.id.add_dev_ok);
        // The add screen finishing is the sign that the add went through.
        await(add::isFinishing);
        awaitOnline(main, did);
    }

    /** The device list's add button, then through the hotspot of the camera; it shows online in the list. */
    private void addByHotspot(MainActivity main) throws Exception {
        // A Wi-Fi connection with this SSID is set, so the app sees the phone joined to the
        // camera's network.
        WifiInfo hotspot = ShadowWifiInfo.newInstance();
        shadowOf(hotspot).setSSID("ZWAP_400004");
        shadowOf((WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(hotspot);
        click(main, R.id.iv_right_back);
        DeviceAddTypeActivity chooser = open(main, DeviceAddTypeActivity.class);
        click(chooser, R.id.acti_add_type_ap);
        DeviceAddTypeAPActivity ap = open(chooser, DeviceAddTypeAPActivity.class);
        // The button is enabled once the screen has seen that network.
        await(ap.findViewById(R.id.acti_add_ap_lamb_wifi)::isEnabled);
        click(ap, R.id.acti_add_ap_lamb_wifi);
        open(ap, WifiConfigActivity.class);
        // The camera must come online while the config screen is up.
        awaitOnline(main, HOTSPOT);
        // back from the hotspot screen, which would keep asking for the camera's status
        click(ap, R.id.iv_left_back);
    }

    /**
     * Waits for any row with that DID and status 1.
     */
    static void awaitOnline(MainActivity main, String did) throws Exception {
        ListView list = (ListView) main.findViewById(R.id.lv_device);
        await(() -> java.util.stream.IntStream.range(0, list.getCount()).mapToObj(i -> (DeviceInfo) list.getItemAtPosition(i))
                .anyMatch(d -> did.equals(d.getDid()) && d.getStatus() == 1));
    }

    /**
     * Panes are looked up by view id 14000 plus position, so position 1 is id 14001.
     */
    static Monitor pane(Fragment live, int position) {
        return (Monitor) live.getView().findViewById(14000 + position);
    }

    private static int count(String dir) {
        // listFiles gives null when the folder is missing, which counts as 0.
        File[] files = new File(dir).listFiles();
        return files == null ? 0 : files.length;
    }

    /** The screen of that class the app started (the queue is app-wide), built as the system would. */
    static <T extends Activity> T open(Activity from, Class<T> cls) throws Exception {
        // A holder, so the lambda can hand back the matching intent.
        Intent[] found = new Intent[1];
        await(() -> {
            // Each poll drains the whole queue: intents of other classes are dropped, and only the
            // first match is kept.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName()) && found[0] == null) found[0] = i;
            }
            return found[0] != null;
        });
        // The found screen is created, started and resumed before it is returned.
        return Robolectric.buildActivity(cls, found[0]).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        tap(a.findViewById(id));
    }

    /** A tap far from the last one (the app drops taps within half a second). */
    static void tap(View v) {
        ReflectionHelpers.setStaticField(DoubleClickAble.class, "lastClickTime", 0L);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Up to 800 polls 10 ms apart, about 8 seconds of sleep, each idling the main looper; the last
     * call decides, so a condition met on the final poll still passes.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 800 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }
}
