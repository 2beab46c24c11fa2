package com.velleno.q_100.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.velleno.q_100.model.VideoFileModel;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Folders and names of the local snapshots and recordings.
 * <p>
 * Snapshot: {@code <did>_<yyyy_MM_dd_HH_mm_ss>_<channel>_imageName<nickName>.jpg} in SCREEN_SHOT_PATH;
 * recording thumbnail: {@code <did>_<yyyy_MM_dd_HH_mm_ss>_video_<recording file name>.jpg} in
 * SCREEN_SHOT_PATH; recording: {@code <did>-<yyyyMMddHHmmss>-<channel>.p6s} in RECORD_VIDEO_PATH (made
 * into .mp4 when it ends); the last frame of a device: {@code <did>_snapshot.jpg} in
 * SCREEN_SHOT_BY_DEVICE_PATH. The file lists read the DID before the first '_' and the day right
 * after it, so the folders hold no '_'.
 */
public class MediaManager {

    private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/p2pviewcam/";

    public static String SCREEN_SHOT_PATH = ROOT + "snapshot/";
    public static String RECORD_VIDEO_PATH = ROOT + "video/";
    public static String SCREEN_SHOT_BY_DEVICE_PATH = ROOT + "device/";

    private static String now() {
        return new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date());
    }

    private static boolean saveJpeg(String dir, String name, Bitmap bitmap) {
        if (bitmap == null) return false;
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) return false;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, name));
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            LogManager.e("MediaManager", "save " + name + ": " + e.getMessage());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static boolean saveScreenShot(Context context, String did, int channel, Bitmap bitmap, String nickName) {
        return saveJpeg(SCREEN_SHOT_PATH, did + "_" + now() + "_" + channel + "_imageName" + nickName + ".jpg", bitmap);
    }

    /**
     * Saves the thumbnail of a recording; videoFileName is the recording's file name.
     */
    public static boolean saveScreenShotByVideo(Context context, String did, int channel, Bitmap bitmap, String videoFileName) {
        return saveJpeg(SCREEN_SHOT_PATH, did + "_" + now() + "_video_" + videoFileName + ".jpg", bitmap);
    }

    public static boolean saveScreenShotByDevice(Context context, String did, int channel, Bitmap bitmap, String nickName) {
        return saveJpeg(SCREEN_SHOT_BY_DEVICE_PATH, did + "_snapshot.jpg", bitmap);
    }

    /**
     * @return the full path of a new recording of the channel
     */
    public static String recordPrepareProtocol(String did, int channel, String nickName) {
        new File(RECORD_VIDEO_PATH).mkdirs();
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        return RECORD_VIDEO_PATH + did + "-" + time + "-" + channel + ".p6s";
    }

    /**
     * Deletes a recording given by its file name; a missing file is fine.
     */
    public static boolean delSelectVideo(String fileName) {
        File file = new File(RECORD_VIDEO_PATH + fileName);
        return !file.exists() || file.delete();
    }

    /** Newest first. */
    public static class FileComparatorUp implements Comparator<VideoFileModel> {
        @Override
        public int compare(VideoFileModel a, VideoFileModel b) {
            return Long.compare(b.getLastModified(), a.getLastModified());
        }
    }
}
