/*
 * Edits one setting of a device's audio alarm and returns the chosen value to the caller. The
 * setting is either the alarm sound, picked from a spinner built from the device's capability
 * reply, or a 5/10/20/30 delay. Setup sends a capability request and registers a receiver that
 * handles replies tagged with this device id. A wait dialog with a 10 second timeout covers each
 * request. A press-and-hold control records a custom sound, cut off at 16 one-second ticks, and
 * upload sends the config XML followed by the recorded bytes.
 */
package com.velleno.q_100.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.echosoft.gcd10000.core.global.DevicesManage;
import com.velleno.q_100.R;
import com.velleno.q_100.model.xmlconfig.ALARM_AUDIO;
import com.velleno.q_100.model.xmlconfig.DEV_CAP;
import com.velleno.q_100.model.xmlconfig.PutXMLString;
import com.velleno.q_100.model.xmlconfig.RESPONSESTATUS;
import com.velleno.q_100.util.AudioPlayUtil;
import com.velleno.q_100.util.AudioPlayer;
import com.velleno.q_100.util.AudioRecorderManager;
import com.velleno.q_100.util.DoubleClickAble;
import com.velleno.q_100.util.HttpUtils;
import com.velleno.q_100.util.LogManager;
import com.velleno.q_100.util.ToastUtil;
import com.velleno.q_100.util.XmlUtils;
import com.velleno.q_100.view.RecordAudioView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AlarmAudioSetActivity extends BaseActivity implements View.OnClickListener {

    private static final int TIME_OUT = 0;
    /**
     * Request line for writing the alarm config; onClick appends a blank line and the XML built
     * from mAudio.
     */
    private static final String PUT_AUDIO = "PUT /System/AudioAlarmConfig";
    /**
     * Sent once during setup; the reply reaches the receiver with a type containing "Device" and
     * fills the spinner.
     */
    private static final String GET_DEVCAP = "GET /System/DeviceCap";
    private static final String PUT_CUSTOM_AUDIO = "PUT /System/DeviceCustomFunction";
    private static final String AUIDO_CUSTOM = "";
    private String did;
    private MediaRecorder mRecorder;
    private File fpath;
    private Button btnPlay;
    private File audioFile;
    private LinearLayout layoutType, layoutDelay;
    private LinearLayout layoutDelay5, layoutDelay10, layoutDelay20, layoutDelay30;
    private ImageView iv5, iv10, iv20, iv30;
    private ALARM_AUDIO mAudio;
    /**
     * The literal "type" puts the screen in sound-type mode; any other extra value puts it in
     * delay mode.
     */
    private String type = "type";
    /**
     * Current value for the edited setting: a sound key such as "dog" in type mode, or "5", "10",
     * "20" or "30" in delay mode.
     */
    private String type_value = "";
    private String audio_format = "";
    private ImageView ivLeft;
    private TextView tvTitle;
    private Button btnUpload;
    private LinearLayout layoutCustomAudio;
    private RecordAudioView view;
    private ImageView ivRecord;
    private Dialog defaultDialog;
    private Timer progressTimer;
    private int recordTime = 0;
    private AudioRecorderManager audioManager;
    private byte[] g711Bytes = new byte[0];
    private short[] pcmBytes = new short[0];
    private Spinner spAudioType;
    /**
     * Wire values matching the spinner labels index for index, so a spinner position can be read
     * back as the value to return.
     */
    private List<String> audioArray = new ArrayList<>();
    public static final String AUDIO_ALARM = "alarm"; // 音频报警
    public static final String AUDIO_DOG = "dog"; // 狗狗报警
    public static final String AUDIO_WARN = "warning area"; // 警告区
    public static final String AUDIO_MONITOR = "monitoring area"; // 监控区
    public static final String AUDIO_WELCOME = "welcome"; // 欢迎来到区
    public static final String AUDIO_DEEPWater = "Deep Water Warning"; // 深水区警告
    public static final String AUDIO_PRIVATE = "Private territory";  // 私有领域
    public static final String AUDIO_DANGER = "danger zone";  // 危险区
    public static final String AUDIO_VALUABLE = "Valuable objects"; // 贵重物品
    public static final String AUDIO_HIGH = "High Warning";
    public static final String AUDIO_CUSTOM = "custom";// 上传音频

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Sent by runnable when the wait dialog is still up 10 seconds after a request.
                case TIME_OUT:
                    ToastUtil.showToast(AlarmAudioSetActivity.this, getString(R.string.channel_request_timeout));
                    // The screen closes on timeout only when the dialog exists.
                    if (defaultDialog != null) {
                        defaultDialog.dismiss();
                        finish();
                    }
                    break;
                // One message per second from the recording timer.
                case 1:
                    // 录音满 16 秒自动停止
                    recordTime++;
                    // The first tick comes 1 s after press, so the 16th arrives about 16 s in;
                    // clearing isRecording here makes the later finger release skip its own stop.
                    if (recordTime >= 16 && isRecording) {
                        stopRecordByMedia();
                        view.stop();
                        progressTimer.cancel();
                        recordTime = 0;
                        isRecording = false;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shared by the touch listener and the handler so that only one of them stops a given
     * recording.
     */
    private boolean isRecording = false;

    @Override
    public void setContentView(Bundle bundle) {
        setContentView(R.layout.activity_alarm_audio_set);
        // Caller supplies the mode, the current value, the device id, the config object to edit
        // and the recording format.
        type = getIntent().getStringExtra("type");
        type_value = getIntent().getStringExtra("type_value");
        did = getIntent().getStringExtra("did");
        mAudio = (ALARM_AUDIO) getIntent().getSerializableExtra("obj");
        audio_format = getIntent().getStringExtra("audio_format");
        // Asks the device for its capabilities; the answer arrives later as a broadcast, not as a
        // return value.
        DevicesManage.getInstance().cmd902(did, GET_DEVCAP, "");
        // Registered right after the request so the capability reply is caught by receiver.
        regFilter();

    }


    @Override
    public void setUpView() {
        spAudioType = (Spinner) findViewById(R.id.alarm_audio_type_sp);
        layoutType = (LinearLayout) findViewById(R.id.alarm_audio_set_type);
        layoutDelay = (LinearLayout) findViewById(R.id.alarm_audio_set_delay);
        layoutDelay5 = (LinearLayout) findViewById(R.id.alarm_delay_5);
        layoutDelay10 = (LinearLayout) findViewById(R.id.alarm_delay_10);
        layoutDelay20 = (LinearLayout) findViewById(R.id.alarm_delay_20);
        layoutDelay30 = (LinearLayout) findViewById(R.id.alarm_delay_30);
        layoutCustomAudio = (LinearLayout) findViewById(R.id.alarm_custom_control);

        btnUpload = (Button) findViewById(R.id.alarm_custom_send);
        ivLeft = (ImageView) findViewById(R.id.iv_left_back);
        ivLeft.setBackgroundResource(R.drawable.top_back_left_selector);
        tvTitle = (TextView) findViewById(R.id.tv_top_title);
        btnPlay = (Button) findViewById(R.id.alarm_custom_listen);
        ivRecord = (ImageView) findViewById(R.id.alarm_audio_iv);
        view = (RecordAudioView) findViewById(R.id.alarm_audio_record_view);
        ivRecord.setOnTouchListener(new MyTouchListener());
        iv5 = (ImageView) findViewById(R.id.alarm_delay_5_iv);
        iv10 = (ImageView) findViewById(R.id.alarm_delay_10_iv);
        iv20 = (ImageView) findViewById(R.id.alarm_delay_20_iv);
        iv30 = (ImageView) findViewById(R.id.alarm_delay_30_iv);
        if ("type".equals(type)) {
            tvTitle.setText(getString(R.string.audio_type));
            layoutType.setVisibility(View.VISIBLE);
            // In type mode the value is a sound key, so none of the delay marks match and resetIvs
            // changes nothing.
            resetIvs(type_value);
            // A caller already set to the custom sound sees the record and upload controls at
            // once.
            if (AUDIO_CUSTOM.equals(type_value)) {
                layoutCustomAudio.setVisibility(View.VISIBLE);
            }
        } else {
            tvTitle.setText(getString(R.string.audio_time));
            layoutDelay.setVisibility(View.VISIBLE);
            resetIvs(type_value);
        }
        // 等待对话框
        if (defaultDialog == null) {
            defaultDialog = new Dialog(this, R.style.CommonDialogStyle);
            defaultDialog.setContentView(R.layout.dialog_layout);
            defaultDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            defaultDialog.setCancelable(false);
        }
        // Blocks the screen until the capability reply dismisses it or the 10 second timeout
        // closes the activity.
        defaultDialog.show();
        mHandler.postDelayed(runnable, 10 * 1000);
        spAudioType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The custom entry can only sit at position 0, because initAudioSpList adds it
                // first whenever it is present.
                if (position == 0 && AUDIO_CUSTOM.equalsIgnoreCase(audioArray.get(0))) {
                    layoutCustomAudio.setVisibility(View.VISIBLE);
                } else {
                    layoutCustomAudio.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Timeout check; each request removes the pending copy before posting again, so only the
     * latest 10 second window counts.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // A dismissed dialog means a reply already came, so no timeout is raised.
            if (defaultDialog.isShowing()) {
                mHandler.sendEmptyMessage(TIME_OUT);
            }

        }
    };

    @Override
    public void setUpListeners() {
        layoutDelay5.setOnClickListener(this);
        layoutDelay10.setOnClickListener(this);
        layoutDelay20.setOnClickListener(this);
        layoutDelay30.setOnClickListener(this);
        btnUpload.setOnClickListener(this);
        ivLeft.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
    }

    /**
     * 启动录音
     */
    private void startRecordByMedia() {
        // Without a format from the caller, pressing the record control records nothing.
        if (audio_format == null) {
            return;
        }

        // "amr" records to a file through MediaRecorder; any other format is captured by
        // AudioRecorderManager.
        if (audio_format.equalsIgnoreCase("amr")) {
            getFilePath();
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setAudioEncodingBitRate(8);
            // getFilePath must have run first so audioFile points at a new file.
            mRecorder.setOutputFile(audioFile.getAbsolutePath());
            try {
                mRecorder.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mRecorder.start();
        } else {

            // Made here, not in the thread, so that a quick release finds it to stop.
            audioManager = new AudioRecorderManager();
            new Thread(new Runnable() {

                @Override
                public void run() {
                    audioManager.startCapture();
                }
            }).start();
        }
    }

    private void getFilePath() {
        // Uses a folder on external storage when it is mounted, else the app's cache directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            fpath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/p2pviewcam/audio/");
            fpath.mkdirs();
        } else {
            fpath = getCacheDir();
        }

        try {
            // createTempFile adds a unique part to the name, so each recording gets its own file
            // and earlier ones stay on disk.
            audioFile = File.createTempFile("recording", ".amr", fpath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void stopRecordByMedia() {
        if (audio_format == null) {
            return;
        }
        if (audio_format.equalsIgnoreCase("amr")) {
            // The recorder is only stopped when a file was created for it.
            if (audioFile != null && audioFile.exists()) {
                try {
                    // MediaRecorder.stop throws a RuntimeException when no valid audio was
                    // captured; catching it lets release still run.
                    mRecorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                mRecorder.release();
                mRecorder = null;
            }
        } else {
            audioManager.stopCapture();
        }

    }

    /**
     * Builds the text head of the upload: request line, blank line, two command fields, the byte
     * count, then "Content:" and a blank line. For a 1200 byte file the length field reads
     * Payload-Length:"1200".
     */
    private String getAudioHeader(byte[] file) {
        StringBuffer sb = new StringBuffer();
        sb.append("PUT /System/DeviceCustomFunction");
        sb.append("\r\n");
        sb.append("\r\n");
        sb.append("Main-Command:\"1\"");
        sb.append("\r\n");
        sb.append("Assist-Command:\"1\"");
        sb.append("\r\n");
        sb.append("Payload-Length:\"" + file.length + "\"");
        sb.append("\r\n");
        sb.append("Content:");
        sb.append("\r\n");
        sb.append("\r\n");
        return sb.toString();
    }

    /**
     * Reads the whole file through 1000 byte chunks into memory and returns the bytes, or null if
     * the file is missing or a read fails.
     */
    private byte[] getBytesByFile(File file) {
        FileInputStream fis;
        try {
            fis = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream(1000);
            byte[] b = new byte[1000];
            int n;
            // read returns -1 at end of file; each pass copies only the n bytes actually read.
            while ((n = fis.read(b)) != -1) {
                out.write(b, 0, n);
            }
            fis.close();
            out.close();
            b = out.toByteArray();
            return b;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.iv_left_back:
                Intent intent = new Intent();
                intent.putExtra("type", type);
                // In type mode the returned value is the spinner's current entry;
                // getSelectedItemPosition gives -1 before the adapter is set, and then the value
                // passed in is sent back unchanged.
                if ("type".equals(type)) {
                    int pos = spAudioType.getSelectedItemPosition();
                    intent.putExtra("type_value", pos >= 0 ? audioArray.get(pos) : type_value);
                } else {
                    intent.putExtra("type_value", type_value);
                }
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.alarm_delay_5:
                // A delay choice updates the returned value, the check marks and mAudio, and
                // reaches the device only inside the XML sent at upload.
                type_value = "5";
                resetIvs("5");

                mAudio.Delay = "5";
                break;
            case R.id.alarm_delay_10:
                type_value = "10";
                resetIvs("10");

                mAudio.Delay = "10";
                break;
            case R.id.alarm_delay_20:
                type_value = "20";
                resetIvs("20");

                mAudio.Delay = "20";
                break;
            case R.id.alarm_delay_30:
                type_value = "30";
                resetIvs("30");

                mAudio.Delay = "30";
                break;
            case R.id.alarm_custom_send:
                // Upload path for AMR: needs a kept recording, since a too-short press sets
                // audioFile back to null.
                if (audio_format.equalsIgnoreCase("amr")) {
                    if (audioFile == null) {
                        return;
                    }
                    byte[] file = getBytesByFile(audioFile);

                    // Limit is 40 * 384 = 15360 bytes; a 16000 byte recording is refused with a
                    // toast and nothing is sent.
                    if (file.length > 40 * 384) {
                        ToastUtil.showToast(this, getString(R.string.alarm_audio_too_large));
                        return;
                    }

                    // Restarts the 10 second timeout for this upload.
                    mHandler.removeCallbacks(runnable);
                    defaultDialog.show();
                    mHandler.postDelayed(runnable, 10 * 1000);
                    // The config XML goes first, then the header and the raw audio bytes as a
                    // second command.
                    DevicesManage.getInstance().cmd902(did, PUT_AUDIO + "\r\n\r\n" + PutXMLString.getAudioXML(mAudio), "");
                    DevicesManage.getInstance().cmd902(did, getAudioHeader(file), file);

                } else {

                    // Other formats upload the capture from a fixed file under external storage; a
                    // missing or empty file sends nothing.
                    byte[] file = getBytesByFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                            + "/p2pviewcam/reverseme.g711u"));
                    if (file == null || file.length == 0) {
                        return;
                    }
                    mHandler.removeCallbacks(runnable);
                    defaultDialog.show();
                    mHandler.postDelayed(runnable, 10 * 1000);
                    DevicesManage.getInstance().cmd902(did, PUT_AUDIO + "\r\n\r\n" + PutXMLString.getAudioXML(mAudio), "");
                    DevicesManage.getInstance().cmd902(did, getAudioHeader(file), file);

                }

                break;
            // Plays back the recording before upload.
            case R.id.alarm_custom_listen:
                if (audio_format.equalsIgnoreCase("amr")) {
                    if (audioFile == null) {
                        return;
                    }

                    // A tap while a sound is playing is ignored rather than starting a second
                    // playback.
                    if (AudioPlayUtil.isPlaying()) {
                        return;
                    }
                    AudioPlayUtil.playSound(AlarmAudioSetActivity.this, audioFile.getAbsolutePath(),
                            new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    AudioPlayUtil.reset();
                                }

                            });

                } else {
                    // Non-AMR playback is handed to AudioPlayer with no file argument.
                    new AudioPlayer().PlayRecord();
                }

            default:
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key returns the same result as the on-screen back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("type", type);
            if ("type".equals(type)) {
                int pos = spAudioType.getSelectedItemPosition();
                intent.putExtra("type_value", pos >= 0 ? audioArray.get(pos) : type_value);
            } else {
                intent.putExtra("type_value", type_value);
            }
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the check mark for the matching delay and hides the other three; a value that is none
     * of the four leaves every mark as it was.
     */
    private void resetIvs(String cur) {
        if ("5".equals(cur)) {
            iv5.setVisibility(View.VISIBLE);
            iv10.setVisibility(View.GONE);
            iv20.setVisibility(View.GONE);
            iv30.setVisibility(View.GONE);
        } else if ("10".equals(cur)) {
            iv5.setVisibility(View.GONE);
            iv10.setVisibility(View.VISIBLE);
            iv20.setVisibility(View.GONE);
            iv30.setVisibility(View.GONE);
        } else if ("20".equals(cur)) {
            iv5.setVisibility(View.GONE);
            iv10.setVisibility(View.GONE);
            iv20.setVisibility(View.VISIBLE);
            iv30.setVisibility(View.GONE);
        } else if ("30".equals(cur)) {
            iv5.setVisibility(View.GONE);
            iv10.setVisibility(View.GONE);
            iv20.setVisibility(View.GONE);
            iv30.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Press starts a recording, release stops it; the per-second timer between them drives the
     * length checks.
     */
    private class MyTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Presses that come too fast after the last one start nothing.
                    if (DoubleClickAble.isFastDoubleClick()) {
                        return true;
                    }
                    // Set before recording starts, so the first timer tick can already see it.
                    isRecording = true;
                    startRecordByMedia();
                    view.start();
                    progressTimer = new Timer();
                    // First tick after 1000 ms and then every 1000 ms, each posted as message 1 to
                    // the handler.
                    progressTimer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = 1;
                            mHandler.sendMessage(msg);

                        }
                    }, 1000, 1000);
                    break;
                case MotionEvent.ACTION_UP:

                    // Skipped when the 16 second limit already stopped the recording.
                    if (isRecording) {
                        stopRecordByMedia();
                        view.stop();
                        progressTimer.cancel();
                        // At most 3 ticks means the press lasted under about 4 seconds, for
                        // example a release at 3.5 s after ticks 1, 2 and 3; such a recording is
                        // discarded.
                        if (recordTime <= 3) {
                            view.resetProgress();
                            ToastUtil.showToast(AlarmAudioSetActivity.this, getString(R.string.alarm_audio_tips2));
                            // With audioFile null, upload and playback of the AMR path do nothing
                            // until a longer recording is made.
                            audioFile = null;
                        }
                        recordTime = 0;
                        isRecording = false;
                    }
                    break;
                default:
                    break;
            }
            // Returning true also for ACTION_DOWN keeps this view receiving the ACTION_UP that
            // stops the recording.
            return true;
        }

    }

    /**
     * Listens for the broadcast that carries the device's replies to cmd902 requests.
     */
    private void regFilter() {
        IntentFilter itFilter = new IntentFilter();
        itFilter.addAction("com.echosoft.gcd10000.GET_SET_CONFIG_BY_HTTP");
        registerReceiver(receiver, itFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            unregisterReceiver(receiver);

    }

    /**
     * Each broadcast holds the raw reply text and the id of the device that sent it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.echosoft.gcd10000.GET_SET_CONFIG_BY_HTTP":

                    String http = intent.getStringExtra("http");
                    String deviceId = intent.getStringExtra("deviceId");
                    // Replies from other devices are ignored.
                    if (null == deviceId || !deviceId.equals(did))
                        break;
                    // A reply that fails the check closes the wait dialog and shows an unsupported
                    // message, but parsing still goes on.
                    if (!HttpUtils.checkInvalid(http)) {
                        defaultDialog.dismiss();
                        ToastUtil.showToast(AlarmAudioSetActivity.this, getString(R.string.mirror_toast_unsupport));
                    }
                    LogManager.i("audio_", http);
                    String xml = HttpUtils.getResponseXML(http);
                    // The kind of XML reply decides the branch: capability data or a status for an
                    // earlier write.
                    String type = HttpUtils.getHttpXmlInfo(xml);
                    if (null == type)
                        break;
                    // Capability reply: ends the wait and builds the spinner entries from the
                    // reported flags.
                    if (type.contains("Device")) {
                        defaultDialog.dismiss();
                        DEV_CAP cap = XmlUtils.parseCAP(xml);
                        initAudioSpList(cap);

                    } else if (type.contains("ResponseStatus")) {
                        RESPONSESTATUS rs = XmlUtils.parseResponse(xml);
                        // Only statuses for the alarm config write give feedback; the audio
                        // upload's own reply is not reported here.
                        if (rs.requestURL.contains("/System/AudioAlarmConfig")) {
                            defaultDialog.dismiss();
                            // Status code "0" counts as success; any other code shows the error
                            // toast.
                            if ("0".equals(rs.statusCode))
                                ToastUtil.showToast(AlarmAudioSetActivity.this, getString(R.string.modify_success));
                            else
                                ToastUtil.showToast(AlarmAudioSetActivity.this, getString(R.string.modify_error));
                        }
                    }
                    break;
            }
        }

    };

    /**
     * Builds the spinner labels and the matching wire values in a fixed order, one pair per
     * capability flag equal to "true" in any case.
     */
    private void initAudioSpList(DEV_CAP cap) {
        List<String> audioList = new ArrayList<>();
        // Custom comes first when supported, which is what the spinner listener relies on at
        // position 0.
        if ("true".equalsIgnoreCase(cap.AudioAlarmType_Custom)) {
            audioList.add(getString(R.string.dev_audio_custom));
            audioArray.add(AUDIO_CUSTOM);
        }
        if ("true".equalsIgnoreCase(cap.AudioAlarmType_Alarm)) {
            audioList.add(getString(R.string.audio_alarm));
            audioArray.add(AUDIO_ALARM);
        }
        if ("true".equalsIgnoreCase(cap.AudioAlarmType_dog)) {
            audioList.add(getString(R.string.dev_audio_dog));
            audioArray.add(AUDIO_DOG);
        }
        if ("true".equalsIgnoreCase(cap.AudioAlarmType_warning)) {
            audioList.add(getString(R.string.dev_audio_warning));
            audioArray.add(AUDIO_WARN);
        }
        if ("true".equalsIgnoreCase(cap.AudioAlarmType_monitoring)) {
            audioList.add(getString(R.string.dev_audio_monitoring));
            audioArray.add(AUDIO_MONITOR);
        }
        if ("true".equalsIgnoreCase(cap.AudioAlarmType_welcome)) {
            audioList.add(getString(R.string.dev_audio_welcome));
            audioArray.add(AUDIO_WELCOME);
        }
        if ("true".equalsIgnoreCase(cap.AudioAlarmType_DeepWater)) {
            audioList.add(getString(R.string.dev_audio_DeepWater));
            audioArray.add(AUDIO_DEEPWater);
        }
        if ("true".equalsIgnoreCase(cap.AudioAlarmType_PrivateTerritory)) {
            audioList.add(getString(R.string.dev_audio_PrivateTerritory));
            audioArray.add(AUDIO_PRIVATE);
        }
        if ("true".equalsIgnoreCase(cap.AudioAlarmType_DangerZone)) {
            audioList.add(getString(R.string.dev_audio_DangerZone));
            audioArray.add(AUDIO_DANGER);
        }
        if ("true".equalsIgnoreCase(cap.AudioAlarmType_ValuableObjects)) {
            audioList.add(getString(R.string.dev_audio_ValuableObjects));
            audioArray.add(AUDIO_VALUABLE);
        }
        if ("true".equalsIgnoreCase(cap.AudioAlarmType_HighWarning)) {
            audioList.add(getString(R.string.dev_audio_HighWarning));
            audioArray.add(AUDIO_HIGH);
        }
        // If the device reports no sound types, custom, alarm and dog are offered.
        if (audioList.size() == 0) {
            audioList.add(getString(R.string.dev_audio_custom));
            audioArray.add(AUDIO_CUSTOM);
            audioList.add(getString(R.string.audio_alarm));
            audioArray.add(AUDIO_ALARM);
            audioList.add(getString(R.string.dev_audio_dog));
            audioArray.add(AUDIO_DOG);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                audioList);
        spAudioType.setAdapter(adapter);
        // Preselects the caller's value; for example with custom and dog reported, "dog" sits at
        // index 1. An unknown value leaves the spinner on its first entry.
        if (audioArray.contains(type_value)) {
            spAudioType.setSelection(audioArray.indexOf(type_value));
        }
    }
}
