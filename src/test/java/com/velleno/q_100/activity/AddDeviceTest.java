/*
 * Robolectric tests that drive the device-adding screens by tapping real views and check what the
 * app then stores and lists. After each action a test pumps the main looper through await until a
 * toast, a finished screen or a list state appears, failing after about eight seconds. The channel
 * tests chain addChannelScreen, choose and addOnChannel. In each of them the flow ends on
 * AddChannalByHandActivity, which must refuse a wrong password before it accepts the right one and
 * the recorder's channel list shows the DID. FList is a process-wide singleton, so setUp empties
 * it along with the toast record.
 */
package com.velleno.q_100.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.echosoft.gcd10000.core.entity.APListVO;
import com.echosoft.gcd10000.global.FList;
import com.velleno.q_100.R;
import com.velleno.q_100.database.DatabaseManager;
import com.velleno.q_100.model.DeviceInfo;
import com.velleno.q_100.scan.CaptureActivity;
import com.velleno.q_100.util.DoubleClickAble;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding devices against the stand-in cameras: a camera by hand and through its hotspot, and an IP
 * camera on a recorder's channel by hand, by QR scan, by LAN search and by a QR picture; each way
 * refuses a wrong DID or password.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "en")
public class AddDeviceTest {

    /**
     * Device IDs used across the tests; UNKNOWN is the one expected to draw the device-offline
     * toast, the others are expected to be found.
     */
    private static final String CAMERA = "NGLIPC-100001-ABCDE";
    private static final String CAMERA2 = "NGLSAA-300003-KLMNP";
    private static final String RECORDER = "NGLNVR-200002-FGHIJ";
    private static final String HOTSPOT = "NGLAPC-400004-QRSTU";
    private static final String UNKNOWN = "NGLIPC-999999-ZZZZZ";

    @Before
    public void setUp() {
        // Without clearing, devices added by one test would stay in the singleton and break the
        // size and position checks of the next.
        FList.getInstance().clear();
        ShadowToast.reset();
    }

    // ------------------------------------------------------------------ helpers

    /** Runs the main looper until done, while the stand-in cameras answer on their own thread. */
    private static void await(Callable<Boolean> done) throws Exception {
        // Up to 800 rounds of 10 ms, about eight seconds; the condition is checked before each
        // sleep, so an already-true one costs nothing, and the final assertTrue turns a timeout
        // into a test failure.
        for (int i = 0; i < 800 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private static void awaitToast(final int text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Before any toast getTextOfLatestToast gives nothing to match, so equals stays
                // false and the wait goes on.
                return RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Resetting here stops a later awaitToast for the same text from passing on this toast.
        ShadowToast.reset();
    }

    private static void awaitFinish(final Activity activity) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** A tap by a user who did not tap anything in the last half second. */
    private static void click(View view) {
        // Clearing the static timestamp before every tap lets DoubleClickAble treat each
        // performClick as fresh, however quickly the test clicks again.
        ReflectionHelpers.setStaticField(DoubleClickAble.class, "lastClickTime", 0L);
        view.performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity consumes the intent, so each call reads the next screen started;
        // the class check fails early if a different screen was opened.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup() creates, starts and resumes the activity with the very intent the previous
        // screen sent.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The recorder's channel screen, opened on channel ch, with its four ways of adding. */
    private static AddChannalActivity addChannelScreen(int ch) {
        // The channel count travels as the string "4", not an int extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelsManager.class)
                .putExtra("did", RECORDER).putExtra("channel_count", "4");
        ChannelsManager manager = Robolectric.buildActivity(ChannelsManager.class, intent).setup().get();
        ListView list = (ListView) manager.findViewById(R.id.channels_lv);
        // List rows count from 0 and channels from 1, so channel 2 is row 1.
        list.performItemClick(null, ch - 1, ch - 1);
        return next(manager, AddChannalActivity.class);
    }

    /** Picks a way of adding (0 by hand, 1 scan, 2 LAN search, 3 picture) below the list header. */
    private static void choose(AddChannalActivity screen, int way) {
        ListView list = (ListView) screen.findViewById(R.id.lv_cha_manager);
        // The +1 steps over the header row: way 2, the LAN search, clicks position 3.
        list.performItemClick(null, way + 1, way + 1);
    }

    /** Puts the camera on the channel through AddChannalByHandActivity and checks the recorder keeps it. */
    private static void addOnChannel(AddChannalActivity screen, final String did, String pwd, int ch) throws Exception {
        AddChannalByHandActivity byHand = next(screen, AddChannalByHandActivity.class);
        // the other ways bring the DID along; by hand it is typed
        String shown = ((EditText) byHand.findViewById(R.id.add_ch_did_et)).getText().toString();
        // An empty field means the by-hand way; otherwise scan, search or picture filled it and it
        // must equal the expected DID.
        if (shown.isEmpty()) {
            type(byHand, R.id.add_ch_did_et, did);
        } else {
            assertEquals(did, shown);
        }
        // A wrong password first, which must draw user_pwd_error, then the real one, which must
        // close both screens.
        type(byHand, R.id.add_ch_pwd_et, "wrong");
        click(byHand.findViewById(R.id.add_ch_ok));
        awaitToast(R.string.user_pwd_error);
        type(byHand, R.id.add_ch_pwd_et, pwd);
        click(byHand.findViewById(R.id.add_ch_ok));
        awaitFinish(byHand);
        awaitFinish(screen);

        // A second ChannelsManager is built after the add, so its list is loaded once the channel
        // has been set.
        final ChannelsManager manager = Robolectric.buildActivity(ChannelsManager.class,
                new Intent().putExtra("did", RECORDER).putExtra("channel_count", "4")).setup().get();
        final ListView list = (ListView) manager.findViewById(R.id.channels_lv);
        final int row = ch - 1;
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The row for channel ch must end with the DID; for channel 2 that is row 1.
                return list.getAdapter().getItem(row).toString().endsWith(did);
            }
        });
    }

    /** The DID as QRActivity shows it. */
    private static Bitmap qrOf(String did) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRActivity.class).putExtra("did", did);
        QRActivity qr = Robolectric.buildActivity(QRActivity.class, intent).setup().get();
        // Taking the bitmap from QRActivity's ImageView means the decoders are fed the code the
        // app itself draws.
        return ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.acti_qr_iv)).getDrawable()).getBitmap();
    }

    // ------------------------------------------------------------------ a camera

    @Test
    public void cameraByHandIsRefusedWithWrongDidOrPasswordAndStoredWhenLoggedOut() throws Exception {
        // MainActivity is up first, so its device list exists while the add runs and can be
        // watched below.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView deviceList = (ListView) main.findViewById(R.id.lv_device);
        DeviceAddTypeActivity chooser = Robolectric.setupActivity(DeviceAddTypeActivity.class);
        click(chooser.findViewById(R.id.acti_add_type_add));
        // The for-result record keeps the intent, so receiveResult can later route the add
        // screen's answer back to the chooser.
        ShadowActivity.IntentForResult started = shadowOf(chooser).getNextStartedActivityForResult();
        DeviceAddActivity add = Robolectric.buildActivity(DeviceAddActivity.class, started.intent).setup().get();

        type(add, R.id.add_dev_did_et, UNKNOWN);
        type(add, R.id.add_dev_pwd_et, "123456");
        click(add.findViewById(R.id.add_dev_ok));
        // The unknown DID draws deviceoffline; the known DID with a one-digit-short password draws
        // user_pwd_error, and the screen stays open.
        awaitToast(R.string.deviceoffline);
        type(add, R.id.add_dev_did_et, CAMERA);
        type(add, R.id.add_dev_pwd_et, "12345");
        click(add.findViewById(R.id.add_dev_ok));
        awaitToast(R.string.user_pwd_error);
        assertFalse(add.isFinishing());

        type(add, R.id.add_dev_pwd_et, "123456");
        click(add.findViewById(R.id.add_dev_ok));
        awaitFinish(add);
        // The first stored device must hold the DID and password exactly as typed.
        DeviceInfo stored = new DatabaseManager(add).getAllDevices("").get(0);
        assertEquals(CAMERA, stored.getDid());
        assertEquals("123456", stored.getPassWord());
        // the device list shows it, online
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Exactly one row whose status is 1, the online state the comment above refers to.
                return deviceList.getCount() == 1 && ((DeviceInfo) deviceList.getItemAtPosition(0)).getStatus() == 1;
            }
        });
        assertEquals(CAMERA, ((DeviceInfo) deviceList.getItemAtPosition(0)).getDid());

        // The add screen's result intent is fed to the chooser, whose own result must then carry
        // the DID under "DID".
        shadowOf(chooser).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        assertEquals(CAMERA, shadowOf(chooser).getResultIntent().getStringExtra("DID"));
    }

    @Test
    public void cameraThroughItsHotspotThenItsWifi() throws Exception {
        WifiInfo hotspot = ShadowWifiInfo.newInstance();
        shadowOf(hotspot).setSSID("ZWAP_400004");
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE);
        // Robolectric now reports this SSID as the phone's current connection.
        shadowOf(wifi).setConnectionInfo(hotspot);
        // the device list answers whether a device is online
        Robolectric.buildActivity(MainActivity.class).setup();
        DeviceAddTypeActivity chooser = Robolectric.setupActivity(DeviceAddTypeActivity.class);
        click(chooser.findViewById(R.id.acti_add_type_ap));
        ShadowActivity.IntentForResult started = shadowOf(chooser).getNextStartedActivityForResult();
        ActivityController<DeviceAddTypeAPActivity> controller =
                Robolectric.buildActivity(DeviceAddTypeAPActivity.class, started.intent).setup();
        final DeviceAddTypeAPActivity ap = controller.get();

        // a search result that is not one of these cameras is left out
        android.os.Handler search = ReflectionHelpers.getField(ap, "searchAPHandler");
        // A result is posted straight to the screen's handler; the DID in its JSON does not match
        // any of these cameras, so nothing joins FList.
        search.obtainMessage(18, "{\"ip\":\"192.168.1.9\",\"DID\":\"ABCDEFGH-123456-XYZWV\"}").sendToTarget();
        // idle() runs the posted message before the size check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, FList.getInstance().size());

        // the button wakes up after its countdown, then the phone is found on the hotspot
        final View button = ap.findViewById(R.id.acti_add_ap_lamb_wifi);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return button.isEnabled();
            }
        });
        click(button);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // peek does not consume the intent, so getNextStartedActivityForResult below still
                // returns it.
                return shadowOf(ap).peekNextStartedActivityForResult() != null;
            }
        });
        // By then the camera is online in FList and saved as the first stored device.
        assertEquals(1, FList.getInstance().getDeviceInfoById(HOTSPOT).getStatus());
        assertEquals(HOTSPOT, new DatabaseManager(ap).getAllDevices("").get(0).getDid());

        ShadowActivity.IntentForResult wifiStarted = shadowOf(ap).getNextStartedActivityForResult();
        WifiConfigActivity config = Robolectric.buildActivity(WifiConfigActivity.class, wifiStarted.intent).setup().get();
        final ListView networks = (ListView) config.findViewById(R.id.wifi_config_lv);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return networks.getCount() == 3;
            }
        });
        // Picking the first of the three networks, giving it a password and confirming must finish
        // the config screen.
        networks.performItemClick(null, 0, 0);
        type(config, R.id.wifi_config_pwd_et, "home-secret");
        click(config.findViewById(R.id.wifi_config_ok));
        awaitFinish(config);

        // the camera now uses that network
        final ListView again = (ListView) Robolectric.buildActivity(WifiConfigActivity.class, wifiStarted.intent)
                .setup().get().findViewById(R.id.wifi_config_lv);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return again.getCount() == 3 && ((APListVO) again.getItemAtPosition(0)).isSelected();
            }
        });

        // Closing the Wi-Fi step with a null result lets the AP screen finish its chain; its
        // result then reaches the chooser with the DID.
        shadowOf(ap).receiveResult(wifiStarted.intent, Activity.RESULT_OK, null);
        shadowOf(chooser).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(ap).getResultIntent());
        assertEquals(HOTSPOT, shadowOf(chooser).getResultIntent().getStringExtra("DID"));
        // Destroying through the controller runs the AP screen's onDestroy before the test ends.
        controller.destroy();
    }

    // ------------------------------------------------------------------ a recorder's channel

    @Test
    public void channelByHand() throws Exception {
        AddChannalActivity screen = addChannelScreen(2);
        choose(screen, 0);
        AddChannalByHandActivity byHand = next(screen, AddChannalByHandActivity.class);
        // No password is typed; the unknown DID alone must draw deviceoffline while the by-hand
        // screen stays open.
        type(byHand, R.id.add_ch_did_et, UNKNOWN);
        click(byHand.findViewById(R.id.add_ch_ok));
        awaitToast(R.string.deviceoffline);
        choose(screen, 0);
        // peekNextStartedActivity leaves the intent in place, so addOnChannel's next() still gets
        // it; its "ch" extra is the channel picked, as a string.
        AddChannalByHandActivity again = Robolectric.buildActivity(AddChannalByHandActivity.class,
                shadowOf(screen).peekNextStartedActivity()).get();
        assertEquals("2", again.getIntent().getStringExtra("ch"));
        addOnChannel(screen, CAMERA, "123456", 2);
    }

    @Test
    public void channelByScanningTheQrCodeOfADid() throws Exception {
        AddChannalActivity screen = addChannelScreen(3);
        choose(screen, 1);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // The camera permission is granted before setup so CaptureActivity can open the camera
        // when it is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();

        // A frame of the right NV21 size but with no picture in it must not end the scan.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        assertFalse(capture.isFinishing());
        shadowOf(camera).invokePreviewCallback(frameOf(qrOf(CAMERA2), size.width, size.height));
        assertTrue(capture.isFinishing());
        // The decoded DID returns under "content" with the scan's own result code, which the
        // channel screen receives below.
        assertEquals(CaptureActivity.RESULT_CODE_QR_SCAN, shadowOf(capture).getResultCode());
        assertEquals(CAMERA2, shadowOf(capture).getResultIntent().getStringExtra("content"));

        shadowOf(screen).receiveResult(started.intent, CaptureActivity.RESULT_CODE_QR_SCAN, shadowOf(capture).getResultIntent());
        addOnChannel(screen, CAMERA2, "888888", 3);
    }

    /** The luminance plane of a camera preview frame showing the picture in its middle. */
    private static byte[] frameOf(Bitmap picture, int width, int height) {
        // The picture is kept 40 px smaller than the shorter edge, leaving a white margin; for 640
        // by 480 the side is 440, offset 100 across and 20 down.
        int side = Math.min(width, height) - 40;
        // With filtering off, scaling keeps the code's module edges hard.
        Bitmap scaled = Bitmap.createScaledBitmap(picture, side, side, false);
        // Width times height bytes of luminance plus half as many for chroma; only the luminance
        // plane is written, and the chroma bytes keep their default of zero.
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int px = x - (width - side) / 2;
                int py = y - (height - side) / 2;
                boolean inside = px >= 0 && py >= 0 && px < side && py < side;
                int c = inside ? scaled.getPixel(px, py) : Color.WHITE;
                // Luminance is approximated as (R + 2G + B) / 4, so white gives 255 and black 0.
                frame[y * width + x] = (byte) ((Color.red(c) + 2 * Color.green(c) + Color.blue(c)) / 4);
            }
        }
        return frame;
    }

    @Test
    public void channelFromTheLanSearch() throws Exception {
        AddChannalActivity screen = addChannelScreen(4);
        choose(screen, 2);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        final DeviceLanSearchActivity search = Robolectric.buildActivity(DeviceLanSearchActivity.class, started.intent).setup().get();
        final ListView list = (ListView) search.findViewById(R.id.lan_search_lv);
        // the cameras found on the LAN, but not those already on the recorder's channels
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < list.getCount(); i++) {
                    // List items are compared to the DID string, so the row holding HOTSPOT is
                    // found by equals.
                    if (HOTSPOT.equals(list.getItemAtPosition(i))) return true;
                }
                return false;
            }
        });
        int row = 0;
        while (!HOTSPOT.equals(list.getItemAtPosition(row))) row++;
        list.performItemClick(null, row, row);
        assertEquals(HOTSPOT, shadowOf(search).getResultIntent().getStringExtra("DID"));

        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        // This camera is added with an empty password.
        addOnChannel(screen, HOTSPOT, "", 4);
    }

    /** Serves one picture to the gallery pick: the row's DATA column is the file. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so pick can set the file before the registered instance answers the channel
         * screen's query.
         */
        static String path;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Each query gets the same one-row cursor with the file path under DATA, whatever the
            // uri or selection.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        public String getType(Uri uri) {
            return "image/png";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void pick(AddChannalActivity screen, Bitmap picture) throws Exception {
        // The picture goes through a PNG in a temporary file, so the screen decodes it from disk
        // just as it would a gallery image.
        File file = File.createTempFile("qrcode", ".png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        FileOutputStream out = new FileOutputStream(file);
        out.write(png.toByteArray());
        out.close();
        Gallery.path = file.getPath();
        // This consumes the gallery pick that choose(screen, 3) started and answers it with a
        // content uri under the media authority registered for Gallery.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
    }

    @Test
    public void channelFromAQrPictureOfADid() throws Exception {
        // Registered under the media authority so the content uri in pick resolves to this
        // provider.
        ShadowContentResolver.registerProviderInternal("media", new Gallery());
        AddChannalActivity screen = addChannelScreen(1);
        choose(screen, 3);
        // A DID too short to be valid draws did_error; a blank, fully transparent 200 by 200
        // bitmap holds no code and draws load_two_dimensional_error.
        pick(screen, qrOf("NGL-1"));
        awaitToast(R.string.did_error);
        choose(screen, 3);
        pick(screen, Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        awaitToast(R.string.load_two_dimensional_error);

        choose(screen, 3);
        // The code holds the DID, a comma and extra text; only the part before the comma must go
        // on.
        pick(screen, qrOf(CAMERA + ",admin"));
        // the DID alone reaches the next screen, without the text after the comma
        AddChannalByHandActivity byHand = Robolectric.buildActivity(AddChannalByHandActivity.class,
                shadowOf(screen).peekNextStartedActivity()).get();
        assertEquals(CAMERA, byHand.getIntent().getStringExtra("did"));
        addOnChannel(screen, CAMERA, "123456", 1);
    }

    // ------------------------------------------------------------------ a recorder's menu

    @Test
    public void recorderMenuOpensEachEntry() throws Exception {
        DeviceInfo recorder = new DeviceInfo(1l, "NVR", RECORDER, "admin", "admin", 1, 3, 0);
        recorder.setChannelSize(4);
        recorder.setDevType("NVR");
        // The recorder is FList entry 0, matching the position extra the edit screen is given.
        FList.getInstance().add(recorder);
        final DevicevEditActivity edit = Robolectric.buildActivity(DevicevEditActivity.class,
                new Intent().putExtra("position", 0)).setup().get();
        final ExpandableListView menu = (ExpandableListView) edit.findViewById(R.id.ex_hvr_config);
        // the recorder answers for its channels and its cloud upgrade: both entries join the menu
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The wait holds until group 0 lists six children and group 5 lists two.
                return menu.getExpandableListAdapter().getChildrenCount(0) == 6
                        && menu.getExpandableListAdapter().getChildrenCount(5) == 2;
            }
        });
        // Groups are expanded so every child gets a flat position that can be clicked.
        for (int g = 0; g < menu.getExpandableListAdapter().getGroupCount(); g++) {
            menu.expandGroup(g);
        }
        List<String> opened = new ArrayList<String>();
        // Footer rows are excluded from the range, and group headers are skipped by their packed
        // position type.
        for (int flat = 0; flat < menu.getCount() - menu.getFooterViewsCount(); flat++) {
            if (ExpandableListView.getPackedPositionType(menu.getExpandableListPosition(flat))
                    != ExpandableListView.PACKED_POSITION_TYPE_CHILD) continue;
            menu.performItemClick(new View(edit), flat, flat);
            Intent intent = shadowOf(edit).getNextStartedActivity();
            String cls = intent.getComponent().getShortClassName();
            // Entries with a "tag" extra are recorded by tag, others by simple class name;
            // ".activity.ChannelsManager" gives ChannelsManager.
            opened.add(intent.hasExtra("tag") ? intent.getStringExtra("tag") : cls.substring(cls.lastIndexOf('.') + 1));
            // Tagged entries must point at position 0, the recorder's entry in FList.
            if (intent.hasExtra("tag")) assertEquals(0, intent.getIntExtra("position", -1));
        }
        // Fourteen entries in menu order: the channel manager, twelve tagged settings screens and
        // the upgrade screen.
        assertEquals(Arrays.asList("ChannelsManager", "tag_osd", "tag_move", "tag_stream", "tag_record", "tag_ircut",
                "tag_info", "tag_time", "tag_net", "tag_email", "tag_exception", "tag_disk", "tag_system",
                "UpdateActivity"), opened);
    }
}
