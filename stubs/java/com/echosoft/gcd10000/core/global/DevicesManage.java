/*
 * Stand-in for the camera SDK's device facade (com.echosoft, not served by any registry).
 * Every request goes to the stand-in camera of its device id (StandInCamera, seeded from
 * stubs/cameras.xml); replies come back asynchronously as the SDK's broadcasts, sent with the
 * application context of the listener the app registered, or through IAVListener callbacks.
 * Frames also go through the app's Protocol_APIs as its native client would feed them, which
 * records the stream chosen by startRecord. A decoding device's sound plays through an AudioTrack;
 * talk carries the phone's microphone (AudioRecord) to the camera.
 */
package com.echosoft.gcd10000.core.global;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.echosoft.core.AdpcmCodec;
import com.echosoft.gcd10000.core.DevRetCallback;
import com.echosoft.gcd10000.core.P2PInterface;
import com.echosoft.gcd10000.core.ReceiveSettingListener;
import com.echosoft.gcd10000.core.SettingListenerByProcotol;
import com.echosoft.gcd10000.core.device.P2PNewDev;
import com.echosoft.gcd10000.core.device.P2PNewDevProtocol;
import com.echosoft.gcd10000.core.entity.ImageQualityVO;
import com.echosoft.gcd10000.core.entity.RecordListVO;
import com.p2p.protocol.Protocol_APIs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DevicesManage {

    private static final String PREFIX = "com.echosoft.gcd10000.";
    /** Listeners registered on this channel get the playback frames and progress of every channel. */
    private static final int PLAYBACK_ALL = 10000;
    private static final int FRAME_MS = 200;
    /** Audio samples a frame time, at 8 kHz. */
    private static final int AUDIO_SAMPLES = 8000 * FRAME_MS / 1000;

    private static DevicesManage instance;

    public ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    private boolean initialized;
    private SettingListenerByProcotol protocolListener;
    private ScheduledExecutorService replies;

    private final Map<String, List<P2PInterface.IAVListener>> listeners = new HashMap<>();
    /** Open live streams: did -> channels. */
    private final Map<String, List<Integer>> streams = new HashMap<>();
    private final Map<String, Integer> handles = new HashMap<>();
    private int frameNo;
    private final Map<String, Playback> playbacks = new HashMap<>();
    /** Devices whose audio is decoded, and the track it plays through. */
    private final Map<String, AudioTrack> tracks = new HashMap<>();
    private final Map<String, Talk> talks = new HashMap<>();

    private static class Playback {
        int channel;
        long position, end;
        boolean paused;
    }

    private static class Talk {
        int channel;
        AudioRecord mic;
    }

    public static synchronized DevicesManage getInstance() {
        if (instance == null) {
            instance = new DevicesManage();
        }
        return instance;
    }

    public synchronized void initAll() {
        initialized = true;
        if (replies == null) {
            replies = Executors.newSingleThreadScheduledExecutor();
            replies.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    deliverFrames();
                    deliverAudio();
                }
            }, FRAME_MS, FRAME_MS, TimeUnit.MILLISECONDS);
        }
    }

    public synchronized void deinitAll() {
        initialized = false;
        if (replies != null) replies.shutdownNow();
        replies = null;
        streams.clear();
        playbacks.clear();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setCallBackByProtocol(SettingListenerByProcotol listener) {
        this.protocolListener = listener;
    }

    // ------------------------------------------------------------------------- replies

    private void send(final Intent intent) {
        ScheduledExecutorService r = replies;
        if (r == null) return;
        r.schedule(new Runnable() {
            @Override
            public void run() {
                ReceiveSettingListener settings = DevicesOperate.getInstance().getCallBack();
                if (protocolListener != null) protocolListener.send(intent);
                else if (settings != null) settings.send(intent);
            }
        }, 30, TimeUnit.MILLISECONDS);
    }

    private static Intent intent(String action, String did, String result) {
        Intent intent = new Intent(PREFIX + action);
        if (did != null) intent.putExtra("DID", did);
        if (result != null) intent.putExtra("result", result);
        return intent;
    }

    private static StandInCamera online(String did) {
        StandInCamera camera = StandInCamera.get(did);
        return camera != null && camera.isOnline() ? camera : null;
    }

    // ------------------------------------------------------------------------- settings

    public void cmd902(String did, String request, String tag) {
        cmd902(did, request, tag, null);
    }

    public void cmd902(String did, String header, byte[] body) {
        cmd902(did, header, "", body);
    }

    private void cmd902(String did, String request, String tag, byte[] payload) {
        StandInCamera camera = StandInCamera.get(did);
        String http = camera == null ? null : camera.request(request, payload);
        if (http == null) return;
        Intent intent = new Intent(PREFIX + "GET_SET_CONFIG_BY_HTTP");
        intent.putExtra("http", http);
        intent.putExtra("tag", tag == null ? "" : tag);
        intent.putExtra("deviceId", did);
        send(intent);
    }

    public void checkStatus(String did) {
        Intent intent = intent("GET_DEVICES_STATE", did, null);
        intent.putExtra("status", online(did) != null ? 1 : 0);
        send(intent);
    }

    public void verification(String did, String user, String pwd) {
        StandInCamera camera = online(did);
        if (camera == null) return;
        Intent intent = intent("RET_AUTH", did, camera.password.equals(pwd) ? "ok" : "fail");
        // the login tells what the device is: its model (IPC, NVR) and channel count
        intent.putExtra("devType", camera.model);
        intent.putExtra("channelSize", camera.channels);
        send(intent);
    }

    // ------------------------------------------------------------------------- live video

    /** A decimal channel, or for a multi-channel mask "mask" and one '0'/'1' a channel. */
    private static List<Integer> channels(StandInCamera camera, String channelOrMask) {
        List<Integer> list = new ArrayList<>();
        if (camera.channels > 1 && channelOrMask.matches("mask[01]{" + camera.channels + "}")) {
            for (int i = 0; i < camera.channels; i++) if (channelOrMask.charAt(4 + i) == '1') list.add(i);
        } else {
            try {
                int ch = Integer.parseInt(channelOrMask);
                if (ch >= 0 && ch < camera.channels) list.add(ch);
            } catch (NumberFormatException ignored) {
            }
        }
        return list;
    }

    public void openVideoStream(String did, String channelOrMask, String quality, Object extra) {
        StandInCamera camera = online(did);
        List<Integer> chs = camera == null ? new ArrayList<Integer>() : channels(camera, channelOrMask);
        synchronized (this) {
            List<Integer> open = streams.get(did);
            if (open == null) streams.put(did, open = new ArrayList<>());
            for (int ch : chs) if (!open.contains(ch)) open.add(ch);
        }
        Intent intent = intent("RET_OPENSTREAM", did, chs.isEmpty() ? "fail" : "ok");
        intent.putExtra("channel", channelOrMask);
        send(intent);
    }

    public void closeVideoStream(String did, String channelOrMask) {
        StandInCamera camera = StandInCamera.get(did);
        if (camera == null) return;
        synchronized (this) {
            List<Integer> open = streams.get(did);
            if (open != null) open.removeAll(channels(camera, channelOrMask));
        }
    }

    public synchronized void regAVListener(String did, int channel, P2PInterface.IAVListener l) {
        String key = did + "#" + channel;
        List<P2PInterface.IAVListener> list = listeners.get(key);
        if (list == null) listeners.put(key, list = new CopyOnWriteArrayList<>());
        if (!list.contains(l)) list.add(l);
    }

    public synchronized void unregAVListener(String did, int channel, P2PInterface.IAVListener l) {
        List<P2PInterface.IAVListener> list = listeners.get(did + "#" + channel);
        if (list != null) list.remove(l);
    }

    private synchronized List<P2PInterface.IAVListener> listeners(String did, int channel) {
        List<P2PInterface.IAVListener> list = listeners.get(did + "#" + channel);
        return list == null ? new ArrayList<P2PInterface.IAVListener>() : new ArrayList<>(list);
    }

    /** Every FRAME_MS: one frame to each open live stream and playback, and into recordings. */
    private void deliverFrames() {
        try {
            Map<String, List<Integer>> live;
            Map<String, Playback> plays;
            synchronized (this) {
                live = new HashMap<>();
                for (Map.Entry<String, List<Integer>> e : streams.entrySet()) live.put(e.getKey(), new ArrayList<>(e.getValue()));
                plays = new HashMap<>(playbacks);
            }
            String now = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.US).format(new Date());
            for (Map.Entry<String, List<Integer>> e : live.entrySet()) {
                StandInCamera camera = online(e.getKey());
                if (camera == null) continue;
                for (int ch : e.getValue()) {
                    byte[] frame = camera.frame(ch, false);
                    int key = camera.takeIFrame() ? 1 : 0;
                    for (P2PInterface.IAVListener l : listeners(e.getKey(), ch)) {
                        l.updateMoreYUVFrame(e.getKey(), ch, frame, StandInCamera.FRAME_WIDTH, StandInCamera.FRAME_HEIGHT, key, now);
                    }
                    record(e.getKey(), ch, frame, false);
                }
            }
            for (Map.Entry<String, Playback> e : plays.entrySet()) {
                StandInCamera camera = online(e.getKey());
                Playback p = e.getValue();
                // the app pauses a playback by the devices' flag (playbackPause only before a seek)
                boolean byUser = P2PNewDev.getInstance().m_isPlaybackPauseByUser || P2PNewDevProtocol.getInstance().m_isPlaybackPauseByUser;
                long at = camera == null ? -1 : playable(camera, p.position);
                if (p.paused || byUser || at < 0 || at > p.end) continue;
                p.position = at;
                byte[] frame = camera.frame(p.channel, true);
                String time = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.US).format(new Date(p.position));
                int seconds = (int) ((p.position + TimeZone.getDefault().getOffset(p.position)) / 1000);
                for (P2PInterface.IAVListener l : listeners(e.getKey(), p.channel)) {
                    l.updateMoreYUVFrame(e.getKey(), p.channel, frame, StandInCamera.FRAME_WIDTH, StandInCamera.FRAME_HEIGHT, 0, time);
                }
                for (P2PInterface.IAVListener l : listeners(e.getKey(), PLAYBACK_ALL)) {
                    l.updateMoreYUVFrame(e.getKey(), p.channel, frame, StandInCamera.FRAME_WIDTH, StandInCamera.FRAME_HEIGHT, 0, time);
                    l.updateMoreDataAVInfoDate(e.getKey(), p.channel, seconds, (byte) 0);
                }
                record(e.getKey(), p.channel, frame, true);
                p.position += FRAME_MS;
            }
        } catch (RuntimeException e) {
            com.echosoft.gcd10000.core.a.a.e("DevicesManage", "frame: " + e);
        }
    }

    /** The stream handle ("systemTag") of a channel of a device. */
    private synchronized int handle(String did, int channel) {
        String key = did + "#" + channel;
        Integer h = handles.get(key);
        if (h == null) handles.put(key, h = handles.size() + 1);
        return h;
    }

    /** Hands a frame to the video client as its native side would; it records the chosen stream. */
    private void record(String did, int channel, byte[] frame, boolean playback) {
        int w = StandInCamera.FRAME_WIDTH, h = StandInCamera.FRAME_HEIGHT;
        if (playback) {
            Protocol_APIs.getInstance().historyDecodeData(frame, frame.length, frameNo++, 2, 0, 0, w, h, handle(did, channel), 0);
        } else {
            Protocol_APIs.getInstance().decodeData(frame, frame.length, frameNo++, 1, 0, 0, w, h, handle(did, channel), 0);
        }
    }

    public void startRecord(String did, int channel, String filePath) {
        Protocol_APIs p = Protocol_APIs.getInstance();
        p.recordFileName = filePath;
        p.recordhStream = handle(did, channel);
        p.isRecordPrepare = false;
        p.isStopRecording = false;
        p.isRecording = true;
    }

    /** Ends the recording of the device with its next frame, sent at once. */
    public void stopRecord(String did) {
        Protocol_APIs p = Protocol_APIs.getInstance();
        StandInCamera camera = StandInCamera.get(did);
        if (!p.isRecording || camera == null) return;
        for (int ch = 0; ch < camera.channels; ch++) {
            if (handle(did, ch) == p.recordhStream) {
                p.isStopRecording = true;
                record(did, ch, camera.frame(ch, false), false);
            }
        }
    }

    // ------------------------------------------------------------------------- audio, talk

    public void openAudioStream(String did, String channel) {
        StandInCamera camera = online(did);
        if (camera != null) camera.audioOn = true;
    }

    public void closeAudioStream(String did, String channel) {
        StandInCamera camera = StandInCamera.get(did);
        if (camera != null) camera.audioOn = false;
    }

    public synchronized void openAudioDecode(String did) {
        closeAudioDecode(did);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, 4 * AUDIO_SAMPLES, AudioTrack.MODE_STREAM);
        track.play();
        tracks.put(did, track);
    }

    public synchronized void closeAudioDecode(String did) {
        AudioTrack track = tracks.remove(did);
        if (track == null) return;
        track.stop();
        track.release();
    }

    /** Talk on a channel of the camera (0 the device, 1.. a recorder's channels) from the microphone. */
    public synchronized void startTalkByChannel(String did, int channel) {
        stopTalkByChannel(did, channel);
        StandInCamera camera = online(did);
        if (camera == null || channel < 0 || channel > camera.channels) return;
        Talk talk = new Talk();
        talk.channel = channel;
        talk.mic = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, 4 * AUDIO_SAMPLES);
        talk.mic.startRecording();
        talks.put(did, talk);
    }

    public synchronized void stopTalkByChannel(String did, int channel) {
        Talk talk = talks.remove(did);
        if (talk == null) return;
        talk.mic.stop();
        talk.mic.release();
    }

    /** Every FRAME_MS: the camera's sound to each decoding device's track, the microphone to each talk's camera. */
    private synchronized void deliverAudio() {
        try {
            for (Map.Entry<String, AudioTrack> e : tracks.entrySet()) {
                StandInCamera camera = online(e.getKey());
                if (camera == null || !camera.audioOn) continue;
                byte[] pcm = new byte[2 * AUDIO_SAMPLES];
                int[] len = new int[1];
                AdpcmCodec.G711U_AudioDecode(pcm, len, camera.audio(AUDIO_SAMPLES), AUDIO_SAMPLES);
                e.getValue().write(pcm, 0, len[0]);
            }
            for (Map.Entry<String, Talk> e : talks.entrySet()) {
                StandInCamera camera = online(e.getKey());
                byte[] pcm = new byte[2 * AUDIO_SAMPLES];
                int read = e.getValue().mic.read(pcm, 0, pcm.length, AudioRecord.READ_NON_BLOCKING);
                if (camera != null && read > 0) camera.talkBytes[e.getValue().channel] += read;
            }
        } catch (RuntimeException e) {
            com.echosoft.gcd10000.core.a.a.e("DevicesManage", "audio: " + e);
        }
    }

    public void speak(String did, String action) {
        StandInCamera camera = online(did);
        if (camera != null) camera.talking = "start".equals(action);
    }

    // ------------------------------------------------------------------------- image, PTZ

    public void getDeviceImageQuality(String did, String channel) {
        StandInCamera camera = online(did);
        List<Integer> chs = camera == null ? new ArrayList<Integer>() : channels(camera, channel);
        if (chs.isEmpty()) send(intent("RET_GET_DEVICEQUALITY", did, "fail"));
        // one reply a channel, naming it by its number (a mask asks for each of its channels)
        for (int ch : chs) {
            Intent intent = intent("RET_GET_DEVICEQUALITY", did, "ok");
            intent.putExtra("channel", Integer.toString(ch));
            intent.putExtra("imageQuality", new ImageQualityVO(Integer.toString(camera.quality[ch])));
            send(intent);
        }
    }

    public void setDeviceImageQuality(String did, int channel, String quality) {
        StandInCamera camera = online(did);
        boolean ok = camera != null && channel >= 0 && channel < camera.channels && quality.matches("[0-6]");
        if (ok) camera.quality[channel] = Integer.parseInt(quality);
        send(intent("RET_SET_DEVICEQUALITY", did, ok ? "ok" : "fail"));
    }

    public void ptzNormal(String did, String channel, String cmd, String speed, String stepMs, String action) {
        StandInCamera camera = online(did);
        if (camera == null || "stop".equals(action)) return;
        try {
            camera.ptz(Integer.parseInt(channel), cmd);
        } catch (NumberFormatException ignored) {
        }
    }

    // ------------------------------------------------------------------------- recordings

    public void getRecordinfoByMonth(String did, String channelMask, String type, String year, String month) {
        StandInCamera camera = online(did);
        if (camera == null) return;
        Intent intent = intent("RET_GET_RECORDINFO_BY_MONTH", did, "ok");
        intent.putExtra("queryResult", camera.recordMonth(Integer.parseInt(year), Integer.parseInt(month)));
        send(intent);
    }

    public void getRecordInfoByDay(final String did, String channelMask, String type, final String year,
                                   final String month, final String day, final DevRetCallback.GetRecordInfoByDayListener l) {
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                StandInCamera camera = online(did);
                if (camera == null) {
                    l.onFail();
                    return;
                }
                List<RecordListVO> list = new ArrayList<>();
                for (String[] span : camera.recordDay(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day))) {
                    list.add(new RecordListVO(span[0], span[1], "normal"));
                }
                l.onSuccess(list);
            }
        });
    }

    private static long time(String p6s) {
        try {
            return new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.US).parse(p6s).getTime();
        } catch (ParseException | NullPointerException e) {
            return -1;
        }
    }

    /** Where the camera plays from at t: t within a recording of its day, else the next one's start; -1 past the last. */
    private static long playable(StandInCamera camera, long t) {
        String[] ymd = new SimpleDateFormat("yyyy MM dd", Locale.US).format(new Date(t)).split(" ");
        for (String[] span : camera.recordDay(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]))) {
            if (time(span[1]) >= t) return Math.max(t, time(span[0]));
        }
        return -1;
    }

    /** Plays from startTime, or the next recording of that day after it. */
    public void playbackStart(String did, String channelMask, String type, String startTime, String endTime,
                              int channel, String stream) {
        StandInCamera camera = online(did);
        long start = camera == null ? -1 : playable(camera, time(startTime));
        boolean ok = start > 0;
        if (ok) {
            Playback p = new Playback();
            p.channel = channel;
            p.position = start;
            long end = time(endTime);
            p.end = end > 0 ? end : Long.MAX_VALUE;
            synchronized (this) {
                playbacks.put(did, p);
            }
        }
        send(intent("RET_PLAYBACK_START", did, ok ? "ok" : "fail"));
    }

    /** Seeks to time, or into a gap to the next recording of that day. */
    public void playbackSeek(String did, String time) {
        StandInCamera camera = online(did);
        long t = camera == null ? -1 : playable(camera, time(time));
        boolean ok;
        synchronized (this) {
            Playback p = playbacks.get(did);
            ok = p != null && t > 0;
            if (ok) p.position = t;
        }
        send(intent("RET_PLAYBACK_SEEK", did, ok ? "ok" : "fail"));
    }

    public void playbackPause(String did, String pause) {
        synchronized (this) {
            Playback p = playbacks.get(did);
            if (p != null) p.paused = "true".equals(pause);
        }
        send(intent("RET_PLAYBACK_PAUSE", did, "ok"));
    }

    public void playbackClose(String did, int channel) {
        synchronized (this) {
            playbacks.remove(did);
        }
        send(intent("RET_PLAYBACK_CLOSE", did, "ok"));
    }

    public void playAudioClose(String did, String channel, boolean close) {
        StandInCamera camera = StandInCamera.get(did);
        if (camera != null) camera.audioOn = !close;
        send(intent(close ? "RET_AUDIOSTOP" : "RET_AUDIOSTART", did, "ok"));
    }
}
