/*
 * Records microphone audio at 8000 Hz, mono, 16-bit, and writes each recording to two files in
 * p2pviewcam on external storage: the raw PCM bytes to reverseme.pcm and the output of
 * AdpcmCodec.G711U_AudioEncode to reverseme.g711u. AudioPlayer.PlayRecord reads that same .pcm
 * path by default. startCapture runs the read loop on the calling thread and blocks there until
 * stopCapture, called from another thread, clears the shared volatile flag. Each start deletes and
 * recreates both files, so the previous recording is lost. A separate runnable reads 320-sample
 * frames from mAudioRecord and passes each one to the registered listener.
 */
package com.velleno.q_100.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import com.echosoft.core.AdpcmCodec;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioRecorderManager {

    private static final String TAG = "AudioCapturer";

    // 默认音频源为麦克风
    private static final int DEFAULT_SOURCE = MediaRecorder.AudioSource.MIC;

    // 默认录音采样率
    private static final int DEFAULT_SAMPLE_RATE = 8000;

    // 默认录音通道数,单声道
    private static final int DEFAULT_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;

    // 默认采样大小
    private static final int DEFAULT_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    // 单前缓冲区大小
    private int mMinBufferSize = 0;

    private boolean mIsCaptureStarted = false;
    /**
     * Ends the AudioCaptureRunnable loop; volatile so that a write from another thread is seen by
     * the reading thread.
     */
    private volatile boolean mIsLoopExit = false;
    /**
     * Written by stopCapture on one thread and read by the startCapture loop on another, hence
     * volatile.
     */
    private volatile boolean isRecording = false;

    private AudioRecord mAudioRecord;

    private Thread mCaptureThread;

    /**
     * Gets each frame read by AudioCaptureRunnable; a new array is allocated for every read, so
     * the listener may keep it.
     */
    public interface OnAudioFrameCapturedListener {
        void onAudioFrameCaptured(short[] audioData);
    }

    private OnAudioFrameCapturedListener mAudioFrameCapturedListener;
    public boolean isCaptureStarted() {
        return mIsCaptureStarted;
    }

    public void setOnAudioFrameCapturedListener(OnAudioFrameCapturedListener listener) {
        mAudioFrameCapturedListener = listener;
    }

    public byte[] g711u = new byte[0];
    /**
     * Blocks until stopCapture is called. Throws IllegalStateException if either file cannot be
     * created. Any failure after that is logged and swallowed, and the finally block still
     * releases the recorder and closes both streams.
     */
    public void startCapture() {
        g711u = new byte[0];
        Log.i(TAG,"开始录音");
        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/p2pviewcam/reverseme.g711u");
        fileTry = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/p2pviewcam/reverseme.pcm");
        Log.i(TAG,"生成文件");
        if(file.exists()) {
            file.delete();
        }
        if(fileTry.exists()) {
            fileTry.delete();
        }
        Log.i(TAG,"删除文件");
        // The folder may not exist yet on a fresh install.
        file.getParentFile().mkdirs();
        try {
            file.createNewFile();
            fileTry.createNewFile();
            Log.i(TAG,"创建文件");
        } catch (IOException e) {
            Log.i(TAG,"未能创建");
            throw new IllegalStateException("未能创建" + file.toString());
        }

        DataOutputStream dos = null;
        DataOutputStream dostry = null;
        AudioRecord audioRecord = null;
        try {
            // 建立一个可存取字节的文件
            FileOutputStream fos = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            dos = new DataOutputStream(bos);

            FileOutputStream fostry = new FileOutputStream(fileTry);
            BufferedOutputStream bostry = new BufferedOutputStream(fostry);
            dostry = new DataOutputStream(bostry);

            // The minimum buffer size for 8000 Hz mono 16-bit is used both as the recorder's
            // internal buffer and as the size of each read chunk.
            int bufferSize = AudioRecord.getMinBufferSize(DEFAULT_SAMPLE_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    DEFAULT_AUDIO_FORMAT);

            audioRecord = new AudioRecord(DEFAULT_SOURCE, DEFAULT_SAMPLE_RATE,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, DEFAULT_AUDIO_FORMAT, bufferSize);
            audioRecord.startRecording();
            Log.i(TAG,"开始录音");
            // The flag is set only after recording starts, so a stopCapture that runs before this
            // line is overwritten and the loop still runs.
            isRecording = true;
            while (isRecording) {
                byte[] buffer = new byte[bufferSize];
                int bufferReadResult = audioRecord.read(buffer, 0, buffer.length);


                int lengthPCM[] = new int[1];
                byte[] g711u_data = new byte[buffer.length];
                // The encoder is passed the full buffer length, not bufferReadResult.
                AdpcmCodec.G711U_AudioEncode(g711u_data, lengthPCM, buffer, buffer.length);

                // Only the first half of the encoder output is kept, one byte for every two input
                // bytes: a 640-byte read produces 320 bytes in the .g711u file.
                byte[] wavData2 = new byte[g711u_data.length / 2];
                System.arraycopy(g711u_data, 0, wavData2, 0, wavData2.length);

                for (int i = 0; i < wavData2.length; i++) {
                    dos.write(wavData2[i]);
                }


                // The raw file gets only the bytes actually read; a negative error code from read
                // writes nothing.
                for (int i = 0; i < bufferReadResult; i++) {
                    dostry.write(buffer[i]);

                }
            }
            // Reached only after stopCapture ends the loop; closing the streams flushes their
            // buffered bytes to disk.
            audioRecord.stop();
            dos.close();

            dostry.close();
        } catch (Throwable t) {
            Log.e(TAG,"录音失败");
        } finally {
            if (audioRecord != null) {
                audioRecord.release();
            }
            closeQuietly(dos);
            closeQuietly(dostry);
        }
    }

    /**
     * Tolerates null because the finally block may run before either stream was opened.
     */
    private static void closeQuietly(DataOutputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            Log.e(TAG, "close failed");
        }
    }

    /**
     * Only signals the loop; startCapture returns once the read in progress has finished.
     */
    public void stopCapture() {
        isRecording = false;
    }

    private class AudioCaptureRunnable implements Runnable {

        @Override
        public void run() {
            while (!mIsLoopExit) {
                // 320 samples at 8000 Hz is 40 ms of audio per frame.
                short audioData[] = new short[320];
                int audioLen = mAudioRecord.read(audioData, 0, audioData.length);
                if (audioLen == AudioRecord.ERROR_INVALID_OPERATION) {
                    Log.e(TAG, "Error ERROR_INVALID_OPERATION");
                } else if (audioLen == AudioRecord.ERROR_BAD_VALUE) {
                    Log.e(TAG, "Error ERROR_BAD_VALUE");
                } else {
                    // The listener receives the whole 320-element array even when fewer samples
                    // were read.
                    if (mAudioFrameCapturedListener != null) {
                        mAudioFrameCapturedListener
                                .onAudioFrameCaptured(audioData);
                    }
                    Log.d(TAG, "OK, Captured " + audioLen + " bytes !");
                }
                // Pauses 10 ms between reads.
                SystemClock.sleep(10);
            }
        }
    }
    /**
     * Set by each startCapture call, which recreates both files before opening them.
     */
    private File file;
    private File fileTry;
}
