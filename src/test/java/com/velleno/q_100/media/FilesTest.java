/*
 * Exercises the files section's fragments in a bare FragmentActivity. Before each test three files
 * are written: a snapshot, a clip's empty mp4, and a thumbnail whose name carries the clip's name.
 * The WeChat API held in the static MyApplication.api is swapped for a proxy that records each
 * sendReq, and the real one is put back after. Helpers drive the screens as a user would: open
 * adds a fragment and idles, edit broadcasts edit mode on or off, tapThumb lays out the list and
 * taps a grid cell, and click taps with the double-tap guard reset. The tests check grouping by
 * date and deleting from the list, the image pager and the player, where a clip goes with its
 * thumbnail. They also check sharing to WeChat or through the system chooser.
 */
package com.velleno.q_100.media;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.VideoView;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.velleno.q_100.MyApplication;
import com.velleno.q_100.R;
import com.velleno.q_100.activity.ImagePagerActivity;
import com.velleno.q_100.activity.MP4PlayActivity;
import com.velleno.q_100.fragment.FileImageFragment;
import com.velleno.q_100.fragment.FileManagerByTimesFragment;
import com.velleno.q_100.model.ImageBean;
import com.velleno.q_100.util.DoubleClickAble;
import com.velleno.q_100.util.MediaManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The files section: local snapshots and recordings listed by date, selected, shared, deleted. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    /**
     * The group labels the tests expect match the date written in each name, not the file times
     * that jpeg sets.
     */
    private static final String SNAP = "CAM1_2026_12_16_10_00_00_0_imageNameFront.jpg";
    /**
     * The clip's base name, from which both its mp4 and its thumbnail's name are formed.
     */
    private static final String CLIP = "CAM1-20261217100500-0";
    /**
     * A thumbnail tied to CLIP by name; deleting it must also delete CLIP's mp4.
     */
    private static final String THUMB = "CAM1_2026_12_17_10_05_00_video_" + CLIP + ".p6s.jpg";
    /**
     * Requests the proxy API received, in order.
     */
    private final List<BaseReq> sent = new ArrayList<>();
    /**
     * The real API, restored in tearDown because the field is static and outlives the test.
     */
    private IWXAPI realApi;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        MediaDirs.reset();
        jpeg(MediaManager.SCREEN_SHOT_PATH + SNAP, 1000);
        jpeg(MediaManager.SCREEN_SHOT_PATH + THUMB, 2000);
        // The mp4 is an empty file; only whether it exists is checked.
        new FileOutputStream(MediaManager.RECORD_VIDEO_PATH + CLIP + ".mp4").close();
        realApi = MyApplication.api;
        // The proxy records each sendReq and returns true; other boolean methods return false, and
        // all else returns null.
        MyApplication.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add((BaseReq) args[0]);
                        return true;
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                });
        // A plain FragmentActivity that only hosts the fragments under test.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        MyApplication.api = realApi;
    }

    /**
     * Writes an 8×8 JPEG at quality 90, creating its folder and the video folder, then sets its
     * modification time in milliseconds.
     */
    private static void jpeg(String path, long modified) throws Exception {
        new File(path).getParentFile().mkdirs();
        new File(MediaManager.RECORD_VIDEO_PATH).mkdirs();
        FileOutputStream out = new FileOutputStream(path);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        new File(path).setLastModified(modified);
    }

    private <T extends Fragment> T open(T fragment) {
        // commitNow gives the fragment its view before returning; the idle runs what it posted
        // while loading.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    private void edit(boolean on) {
        // The edit-mode broadcast goes through the application; isEditPhoto true turns edit mode
        // on, false off.
        Intent intent = new Intent(FileManagerByTimesFragment.SET_IMAFE_CHECKED_SUCCESS);
        intent.putExtra("isEditPhoto", on);
        MyApplication.app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the n-th thumbnail of the first group of the list. */
    private void tapThumb(Fragment f, int n) {
        ListView list = (ListView) f.getView().findViewById(R.id.datalist);
        // Measured and laid out at 1080×1920 so the ListView creates its row views; without that
        // getChildAt(0) is null.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        // Row 0 is the newest group, and n picks a cell in its grid.
        ViewGroup grid = (ViewGroup) list.getChildAt(0).findViewById(R.id.grid_file);
        grid.getChildAt(n).performClick();
    }

    private void click(Fragment f, int id) {
        // A tap as if the last one were long ago (the guard against double taps reads the clock).
        ReflectionHelpers.setStaticField(DoubleClickAble.class, "lastClickTime", 0L);
        f.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void byDateGroupsNewestFirstAndDeleteRemovesTheClip() {
        FileManagerByTimesFragment f = open(new FileManagerByTimesFragment());
        ListView list = (ListView) f.getView().findViewById(R.id.datalist);
        // Two groups, with the newest first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2026/12/17", ((ImageBean) list.getAdapter().getItem(0)).time);
        assertEquals("2026/12/16", ((ImageBean) list.getAdapter().getItem(1)).time);

        edit(true);
        // Edit mode shows the bottom bar with the share and delete buttons.
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.fl_bottom).getVisibility());
        // Cell 0 of the newest group is the clip's thumbnail.
        tapThumb(f, 0);
        click(f, R.id.ll_del_photo);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The thumbnail and its mp4 must be gone, the snapshot kept, and one group left.
        assertFalse(new File(MediaManager.SCREEN_SHOT_PATH + THUMB).exists());
        assertFalse(new File(MediaManager.RECORD_VIDEO_PATH + CLIP + ".mp4").exists());
        assertTrue(new File(MediaManager.SCREEN_SHOT_PATH + SNAP).exists());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void anUndatedFileIsLeftOutAndTheListsStillOpen() throws Exception {
        // A file whose name holds no date.
        new FileOutputStream(MediaManager.SCREEN_SHOT_PATH + ".nomedia").close();
        FileManagerByTimesFragment f = open(new FileManagerByTimesFragment());
        // The undated file adds no group, and the list still opens.
        assertEquals(2, ((ListView) f.getView().findViewById(R.id.datalist)).getAdapter().getCount());
        FileImageFragment images = open(new FileImageFragment());
        // The images fragment lists a single group.
        assertEquals(1, ((ListView) images.getView().findViewById(R.id.datalist)).getAdapter().getCount());
    }

    @Test
    public void shareSendsWeChatAnImageOrTheClipsMp4() {
        FileManagerByTimesFragment f = open(new FileManagerByTimesFragment());
        edit(true);
        tapThumb(f, 0);
        // Share opens the dialog fragment tagged "share".
        click(f, R.id.ll_share_photo);
        activity.getSupportFragmentManager().findFragmentByTag("share").getView().findViewById(R.id.ll_wx_friends).performClick();
        // The first request goes to a chat session, and a clip's thumbnail shares as a file object
        // pointing at the mp4.
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(MediaManager.RECORD_VIDEO_PATH + CLIP + ".mp4", ((WXFileObject) req.message.mediaObject).filePath);

        // Edit mode goes off before the images fragment opens, then on again for it.
        edit(false);
        FileImageFragment images = open(new FileImageFragment());
        edit(true);
        tapThumb(images, 0);
        click(images, R.id.ll_share_photo);
        activity.getSupportFragmentManager().findFragmentByTag("share").getView().findViewById(R.id.ll_wx_friends).performClick();
        req = (SendMessageToWX.Req) sent.get(1);
        // A snapshot shares as an image object with its path, and the transaction is prefixed
        // "image".
        assertEquals(MediaManager.SCREEN_SHOT_PATH + SNAP, ((WXImageObject) req.message.mediaObject).imagePath);
        assertTrue(req.transaction.startsWith("image"));
    }

    @Test
    public void shareToOtherAppsStreamsTheMp4AndSkipsWhenNoTargetIsLeft() {
        FileManagerByTimesFragment f = open(new FileManagerByTimesFragment());
        edit(true);
        tapThumb(f, 0);
        click(f, R.id.ll_share_photo);
        // Only WeChat can take it: it is filtered out, so nothing starts.
        ComponentName wechat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.ShareImgUI");
        // A filter for sending several items of video type, which this share intent must match.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
        try {
            filter.addDataType("video/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        // The WeChat share activity is registered as the only one taking that filter.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(wechat);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(wechat, filter);
        activity.getSupportFragmentManager().findFragmentByTag("share").getView().findViewById(R.id.ll_bottom).performClick();
        // No chooser or activity was started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A second app with the same filter gives the chooser one target.
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, filter);
        click(f, R.id.ll_share_photo);
        activity.getSupportFragmentManager().findFragmentByTag("share").getView().findViewById(R.id.ll_bottom).performClick();
        // The chooser carries its target in EXTRA_INTENT, and that target names the mail activity
        // directly.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(mail, target.getComponent());
        assertEquals("video/*", target.getType());
        // The first stream is a FileProvider URI under the app's authority, its path ending in the
        // clip's file.
        Uri uri = target.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("com.velleno.q_100.fileProvider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/p2pviewcam/video/" + CLIP + ".mp4"));
    }

    @Test
    public void aSnapshotOpensInThePagerWhoseDeleteRescansTheList() {
        FileManagerByTimesFragment f = open(new FileManagerByTimesFragment());
        ListView list = (ListView) f.getView().findViewById(R.id.datalist);
        // Layout lets rows exist; row 1 is the older group, whose first cell is the snapshot.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        ((ViewGroup) list.getChildAt(1).findViewById(R.id.grid_file)).getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The pager gets a list of paths, with the snapshot first.
        assertEquals(MediaManager.SCREEN_SHOT_PATH + SNAP, intent.getStringArrayListExtra(ImagePagerActivity.EXTRA_IMAGE_URLS).get(0));
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        // One page, for the one snapshot.
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getAdapter().getCount());

        // The double-tap guard is reset before the pager's delete.
        ReflectionHelpers.setStaticField(DoubleClickAble.class, "lastClickTime", 0L);
        pager.findViewById(R.id.ll_del_photo).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After deleting, the pager finishes, and the fragment's list has been rescanned down to
        // one group.
        assertTrue(pager.isFinishing());
        assertFalse(new File(MediaManager.SCREEN_SHOT_PATH + SNAP).exists());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aClipPlaysAndItsDeleteRescansTheList() {
        FileManagerByTimesFragment f = open(new FileManagerByTimesFragment());
        // Without edit mode, tapping the clip's thumbnail opens the player instead of selecting
        // it.
        tapThumb(f, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        MP4PlayActivity player = Robolectric.buildActivity(MP4PlayActivity.class, intent).setup().get();
        // The video view is playing once the player is set up.
        assertEquals(ShadowVideoView.START, shadowOf((VideoView) player.findViewById(R.id.video_view)).getCurrentVideoState());

        // Deleting here removes both the mp4 and its thumbnail, and the list drops to one group.
        player.findViewById(R.id.ll_del_video).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
        assertFalse(new File(MediaManager.RECORD_VIDEO_PATH + CLIP + ".mp4").exists());
        assertFalse(new File(MediaManager.SCREEN_SHOT_PATH + THUMB).exists());
        assertEquals(1, ((ListView) f.getView().findViewById(R.id.datalist)).getAdapter().getCount());
    }
}
