package com.velleno.q_100.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Plays one sound file at a time through a single shared MediaPlayer.
 */
public class AudioPlayUtil {

    private static MediaPlayer mMediaPlayer;

    public static boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    /**
     * Plays the file at path from its start; onCompletion is called when it has played through.
     */
    public static void playSound(Context context, String path, MediaPlayer.OnCompletionListener onCompletion) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            mMediaPlayer.reset();
        }
        try {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnCompletionListener(onCompletion);
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            LogManager.e("AudioPlayUtil", "play " + path + ": " + e.getMessage());
            reset();
        }
    }

    /**
     * Stops playing and frees the player; the next playSound makes a new one.
     */
    public static void reset() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
