package com.velleno.q_100.media;

import android.os.Environment;

import com.velleno.q_100.util.MediaManager;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

/** Empty, mounted storage for the media tests, in one folder for all of them (FileProvider keeps its roots). */
final class MediaDirs {
    static void reset() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric's media player knows no media unless told: every sound and video lasts 1 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The folder's name holds '_': the lists must read dates from file names only.
        File ext = new File("target/media_ext").getAbsoluteFile();
        ShadowEnvironment.setExternalStorageDirectory(ext.toPath());
        String root = ext + "/p2pviewcam/";
        MediaManager.SCREEN_SHOT_PATH = root + "snapshot/";
        MediaManager.RECORD_VIDEO_PATH = root + "video/";
        MediaManager.SCREEN_SHOT_BY_DEVICE_PATH = root + "device/";
        for (String dir : new String[]{MediaManager.SCREEN_SHOT_PATH, MediaManager.RECORD_VIDEO_PATH, MediaManager.SCREEN_SHOT_BY_DEVICE_PATH}) {
            new File(dir).mkdirs();
            for (File f : new File(dir).listFiles()) {
                f.delete();
            }
        }
    }
}
