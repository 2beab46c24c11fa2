/*
 * Edits a device's alarm-audio settings (enable, volume, sound type, delay) and sends them to the
 * device. initData picks the device from FList by position and registers a broadcast receiver. It
 * then sends a GET command through DevicesManage.cmd902 and shows a non-cancelable dialog guarded
 * by a 10-second timeout. The receiver parses the reply into mAudio and fills the views. The
 * switch and seek bar edit mAudio in place, the type and delay rows return picks from
 * AlarmAudioSetActivity through onActivityResult, and Save sends mAudio as XML in a PUT whose
 * status reply closes the dialog.
 */
package com.velleno.q_100.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.echosoft.gcd10000.core.global.DevicesManage;
import com.echosoft.gcd10000.global.FList;
import com.velleno.q_100.R;
import com.velleno.q_100.activity.AlarmAudioSetActivity;
import com.velleno.q_100.model.DeviceInfo;
import com.velleno.q_100.model.xmlconfig.ALARM_AUDIO;
import com.velleno.q_100.model.xmlconfig.PutXMLString;
import com.velleno.q_100.model.xmlconfig.RESPONSESTATUS;
import com.velleno.q_100.util.HttpUtils;
import com.velleno.q_100.util.ToastUtil;
import com.velleno.q_100.util.XmlUtils;
import com.velleno.q_100.view.RecordAudioView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Timer;

public class DeviceAlarmAudioFragment extends BaseFragment implements
        View.OnClickListener {

    /**
     * Request lines passed to cmd902; a PUT appends its XML body after a blank line, in the layout
     * of an HTTP request.
     */
    private final static String GET_AUDIO = "GET /System/AudioAlarmConfig";
    private final static String PUT_AUDIO = "PUT /System/AudioAlarmConfig";
    private final static String PUT_CUSTOM_AUDIO = "PUT /System/DeviceCustomFunction";
    /**
     * Captured from getActivity in initData; the receiver is registered on it and intents are
     * built from it.
     */
    private Activity mAcitivity;
    private LinearLayout layoutAudioSetLayou;
    private LinearLayout layoutAudioType;
    private Switch switchEnable;
    private TextView tvType;
    private SeekBar sbVolume;
    /**
     * Current settings, assigned only when the GET reply is parsed and then edited in place by the
     * listeners; Enable holds "true" or "false" and Volume a decimal string from 0 to 100.
     */
    private ALARM_AUDIO mAudio;
    private LinearLayout layoutAudioDelay;
    private TextView tvDelay;
    private Button btnSave;
    /**
     * Request codes that tell onActivityResult which row's picker returned.
     */
    private static final int REQUEST_TYPE = 101;
    private static final int REQUEST_DELAY = 102;
    private DeviceInfo dev;
    private Dialog defaultDialog;
    private static final int TIME_OUT = 0x0000;
    private Timer progressTimer;

    /**
     * Index into FList of the device being edited; setPosition must run before initData looks the
     * device up.
     */
    private int position;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_alarm_audio,
                container, false);

        layoutAudioSetLayou = (LinearLayout) view
                .findViewById(R.id.alarm_audio_content);
        layoutAudioType = (LinearLayout) view
                .findViewById(R.id.alarm_audio_type);
        layoutAudioDelay = (LinearLayout) view
                .findViewById(R.id.alarm_audio_delay);
        switchEnable = (Switch) view.findViewById(R.id.alarm_enable);
        tvType = (TextView) view.findViewById(R.id.alarm_audio_type_tv);
        tvDelay = (TextView) view.findViewById(R.id.alarm_audio_delay_tv);
        sbVolume = (SeekBar) view.findViewById(R.id.dev_alarm_audio_sb);
        btnSave = (Button) view.findViewById(R.id.alarm_audio_save);
        // Besides showing or hiding the detail section, stores Enable as the text "true" or
        // "false", the same text setViewByData compares against.
        switchEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    layoutAudioSetLayou.setVisibility(View.VISIBLE);
                    mAudio.Enable = "true";
                } else {
                    layoutAudioSetLayou.setVisibility(View.GONE);
                    mAudio.Enable = "false";
                }
            }
        });
        // A maximum of 100 maps progress straight to volume, so a thumb at 75 stores "75".
        sbVolume.setMax(100);
        sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // This also fires for the programmatic setProgress in setViewByData, so loading
                // rewrites Volume with the value just read.
                mAudio.Volume = String.valueOf(progress);

            }
        });
        ivRecord = (ImageView) view.findViewById(R.id.alarm_audio_iv);
        recordView = (RecordAudioView) view.findViewById(R.id.alarm_audio_record_view);
        return view;
    }

    /**
     * Created as a field on the UI thread, so the timeout toast and finish run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(mAcitivity,
                            getString(R.string.channel_request_timeout));
                    // With no reply there is nothing to edit, so the timeout closes the dialog and
                    // the host activity.
                    if (defaultDialog != null) {
                        defaultDialog.dismiss();
                        mActivity.finish();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Posted 10 seconds after each request; a dialog still showing means no reply dismissed it, so
     * it raises TIME_OUT.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (defaultDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }

        }
    };

    @Override
    protected void initData() {
        mAcitivity = getActivity();
        layoutAudioType.setOnClickListener(this);
        layoutAudioDelay.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        dev = FList.getInstance().get(position);
        // The receiver is registered before the GET goes out so the asynchronous reply cannot be
        // missed.
        regFilter();
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_AUDIO, "");
        // Built once and reused for the save request's wait.
        if (defaultDialog == null) {
            defaultDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            defaultDialog.setContentView(R.layout.dialog_layout);
            defaultDialog.getWindow().setBackgroundDrawableResource(
                    R.color.cache);
            defaultDialog.setCancelable(false);

        }
        defaultDialog.show();
        handler.postDelayed(runnable, 10000);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Passes the current type, device id, the settings object and the device audio format;
            // putting mAudio in the intent requires ALARM_AUDIO to be Serializable or Parcelable.
            case R.id.alarm_audio_type:
                intent = new Intent(mAcitivity, AlarmAudioSetActivity.class);
                intent.putExtra("type", "type");
                intent.putExtra("type_value", mAudio.Type);
                intent.putExtra("did", dev.getDid());
                intent.putExtra("obj", mAudio);
                intent.putExtra("audio_format",dev.audio_format);
                startActivityForResult(intent, REQUEST_TYPE);
                break;
            // Same as the type row but without the audio format; the result returns with
            // REQUEST_DELAY.
            case R.id.alarm_audio_delay:
                intent = new Intent(mAcitivity, AlarmAudioSetActivity.class);
                intent.putExtra("type", "Delay");
                intent.putExtra("type_value", mAudio.Delay);
                intent.putExtra("did", dev.getDid());
                intent.putExtra("obj", mAudio);
                startActivityForResult(intent, REQUEST_DELAY);
                break;
            case R.id.alarm_audio_save:
                // Removing the pending timeout before reposting keeps only one timer, so an
                // earlier GET timer cannot end the save wait early.
                handler.removeCallbacks(runnable);
                defaultDialog.show();
                handler.postDelayed(runnable, 10000);
                // The body is the request line, a blank line, then mAudio serialised as XML.
                DevicesManage.getInstance().cmd902(dev.getDid(),
                        PUT_AUDIO + "\r\n\r\n" + PutXMLString.getAudioXML(mAudio),
                        "");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_TYPE:
                // With no result intent, mAudio and the label stay unchanged.
                if (data != null) {
                    String type=data.getStringExtra("type_value");
                    mAudio.Type = type;
                    // Maps the device's type values to labels; any other value, null included,
                    // shows the custom label, so "dog" gets the dog label and "mysound" the custom
                    // one.
                    if ("alarm".equals(type)) {
                        tvType.setText(getString(R.string.audio_alarm));
                    }else if("dog".equals(type)){
                        tvType.setText(getString(R.string.dev_audio_dog));
                    }else if("warning area".equals(type)){
                        tvType.setText(getString(R.string.dev_audio_warning));
                    }else if("monitoring area".equals(type)){
                        tvType.setText(getString(R.string.dev_audio_monitoring));
                    }else if("welcome".equals(type)){
                        tvType.setText(getString(R.string.dev_audio_welcome));
                    }else if("Deep Water Warning".equals(type)){
                        tvType.setText(getString(R.string.dev_audio_DeepWater));
                    }else if("Private territory".equals(type)){
                        tvType.setText(getString(R.string.dev_audio_PrivateTerritory));
                    }else if("danger zone".equals(type)){
                        tvType.setText(getString(R.string.dev_audio_DangerZone));
                    }else if("Valuable objects".equals(type)){
                        tvType.setText(getString(R.string.dev_audio_ValuableObjects));
                    }else if("High Warning".equals(type)){
                        tvType.setText(getString(R.string.dev_audio_HighWarning));
                    }else{
                        tvType.setText(getString(R.string.dev_audio_custom));
                    }

                }
                break;
            case REQUEST_DELAY:
                if (data != null) {
                    // The delay is stored and shown as the raw text returned, without parsing.
                    mAudio.Delay = data.getStringExtra("type_value");
                    tvDelay.setText(data.getStringExtra("type_value"));
                }
                break;

            default:
                break;
        }
    }

    private void setViewByData(ALARM_AUDIO audio) {
        // A "true" value checks the switch, whose listener then shows the section; any other value
        // leaves the switch as it is.
        if (audio.Enable.equals("true")) {
            switchEnable.setChecked(true);
        }
        // Volume must be a decimal integer string, or Integer.parseInt throws
        // NumberFormatException.
        sbVolume.setProgress(Integer.parseInt(audio.Volume));
        String type = audio.Type;
        if ("alarm".equals(type)) {
            tvType.setText(getString(R.string.audio_alarm));
        }else if("dog".equals(type)){
            tvType.setText(getString(R.string.dev_audio_dog));
        }else if("warning area".equals(type)){
            tvType.setText(getString(R.string.dev_audio_warning));
        }else if("monitoring area".equals(type)){
            tvType.setText(getString(R.string.dev_audio_monitoring));
        }else if("welcome".equals(type)){
            tvType.setText(getString(R.string.dev_audio_welcome));
        }else if("Deep Water Warning".equals(type)){
            tvType.setText(getString(R.string.dev_audio_DeepWater));
        }else if("Private territory".equals(type)){
            tvType.setText(getString(R.string.dev_audio_PrivateTerritory));
        }else if("danger zone".equals(type)){
            tvType.setText(getString(R.string.dev_audio_DangerZone));
        }else if("Valuable objects".equals(type)){
            tvType.setText(getString(R.string.dev_audio_ValuableObjects));
        }else if("High Warning".equals(type)){
            tvType.setText(getString(R.string.dev_audio_HighWarning));
        }else{
            tvType.setText(getString(R.string.dev_audio_custom));
        }
        tvDelay.setText(audio.Delay);
    }

    /**
     * Receives config replies for every device and keeps only those for dev.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.echosoft.gcd10000.GET_SET_CONFIG_BY_HTTP":

                    String info = intent.getStringExtra("http");
                     String did = intent.getStringExtra("deviceId");
                    // Replies without a device id, or for another device, are ignored.
                    if (did == null || !did.equals(dev.getDid())) {
                        break;
                    }
                    // When HttpUtils.checkInvalid returns false, the reply is treated as
                    // unsupported: the dialog closes, a toast shows and the screen finishes.
                    if (!HttpUtils.checkInvalid(info)) {
                        defaultDialog.dismiss();
                        ToastUtil.showToast(mActivity,
                                getString(R.string.mirror_toast_unsupport));
                        mActivity.finish();
                        return;
                    }
                    // The XML is extracted first, then a summary string tells a settings reply
                    // apart from a status reply.
                    info = HttpUtils.getResponseXML(info);
                    String infoAlert = HttpUtils.getHttpXmlInfo(info);
                    if (infoAlert == null) {
                        return;
                    }
                    // "AudioAlarm" marks the GET answer; "ResponseStatus" marks the PUT
                    // acknowledgement, and a status for any other URL leaves the dialog up until
                    // the timeout.
                    if (infoAlert.contains("AudioAlarm")) {
                        defaultDialog.dismiss();
                        mAudio = XmlUtils.parseAlarmAudio(info);
                        setViewByData(mAudio);
                    } else if (infoAlert.contains("ResponseStatus")) {
                        RESPONSESTATUS s = XmlUtils.parseResponse(info);
                        if (s.requestURL.contains("/System/AudioAlarmConfig")) {
                            defaultDialog.dismiss();
                            // Status code "0" means success; any other code shows the error toast.
                            if ("0".equals(s.statusCode)) {
                                ToastUtil.showToast(mActivity,
                                        getString(R.string.modify_success));
                            }else {
                                ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                            }
                        }
                    }
                    break;

                default:
                    break;
            }

        }
    };

    //语音提示
    private ImageView ivRecord;//录音时效果图
    private RecordAudioView recordView;
    private int recordTime = 0;

    /**
     * One action is filtered: the device config reply broadcast.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.echosoft.gcd10000.GET_SET_CONFIG_BY_HTTP");
        mAcitivity.registerReceiver(receiver, filter);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with regFilter in initData, unregistering from the host activity.
        if (null != receiver)
            getActivity().unregisterReceiver(receiver);
    }



    //////////////////////////////////////////////////////////////////
    //以下内容为录音代码
    //////////////////////////////////////////////////////////////////
    private File audioFile;
    private File fpath;
    private byte[] finalByte;

    private boolean isRecording = false;
    private boolean isPlaying = false;

    /**
     * 8000 Hz mono 8-bit PCM is used for both recording and playback, so playback reads samples in
     * the format they were captured.
     */
    private int frequence = 8000;
    private int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private int audioEncoding = AudioFormat.ENCODING_PCM_8BIT;


    /**
     * The constructor sets isRecording before start so the loop runs; clearing the flag elsewhere
     * stops it after the current read.
     */
    private class RecordAudioThread extends Thread {
        public RecordAudioThread() {
            isRecording = true;
        }

        @Override
        public void run() {
            DataOutputStream dos = null;
            AudioRecord audioRecord = null;
            try {
                dos = new DataOutputStream(
                        new BufferedOutputStream(new FileOutputStream(audioFile)));
                // The buffer holds as many shorts as the minimum size in bytes, so each read asks
                // for up to that many samples.
                int bufferSize = AudioRecord.getMinBufferSize(frequence, channelConfig, audioEncoding);
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequence, channelConfig, audioEncoding, bufferSize);
                short[] buffer = new short[bufferSize];
                audioRecord.startRecording();
                while (isRecording) {
                    // read returns the count read or a negative error code; a negative count
                    // writes nothing and the loop reads again.
                    int bufferReading = audioRecord.read(buffer, 0, buffer.length);
                    for (int i = 0; i < bufferReading; i++) {
                        // Each sample becomes two big-endian bytes, the order PlayTask's readShort
                        // expects.
                        dos.writeShort(buffer[i]);
                    }
                }
                audioRecord.stop();
            } catch (Exception e) {
            } finally {
                // Exceptions are swallowed, but the recorder is still released and the file closed
                // here.
                if (audioRecord != null) {
                    audioRecord.release();
                }
                if (dos != null) {
                    try {
                        dos.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Streams audioFile back to an AudioTrack in chunks until the file is exhausted or isPlaying
     * turns false.
     */
    class PlayTask extends AsyncTask<Void, Integer, Void> {
        int bufferSize;
        short[] buffer;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            isPlaying = true;
            bufferSize = AudioTrack.getMinBufferSize(frequence, channelConfig, audioEncoding);
            // A chunk holds a quarter of the minimum size in shorts; a minimum of 800 bytes gives
            // 200 shorts.
            buffer = new short[bufferSize / 4];
            DataInputStream dis = null;
            AudioTrack audioTrack = null;
            try {
                dis = new DataInputStream(new BufferedInputStream(new FileInputStream(audioFile)));
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, frequence, channelConfig, audioEncoding, bufferSize, AudioTrack.MODE_STREAM);
                audioTrack.play();
                // available counts bytes left; an odd trailing byte makes readShort throw
                // EOFException, which the catch swallows before the finally releases everything.
                while (isPlaying && dis.available() > 0) {
                    int i = 0;
                    while (dis.available() > 0 && i < buffer.length) {
                        buffer[i] = dis.readShort();
                        i++;
                    }
                    // Writes only the i samples filled, so a short final chunk plays no stale
                    // data.
                    audioTrack.write(buffer, 0, i);
                }

                audioTrack.stop();

            } catch (Exception e) {
            } finally {
                if (audioTrack != null) {
                    audioTrack.release();
                }
                if (dis != null) {
                    try {
                        dis.close();
                    } catch (Exception e) {
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }
}
