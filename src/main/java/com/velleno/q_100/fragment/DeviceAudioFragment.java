/*
 * Reads one channel's audio settings from the device and writes them back. initData registers the
 * receiver through initDevice and sends the GET from load. The AudioStream reply fills the two
 * spinners and the two seek bars, and the bars' listener copies each value into its label. Save
 * copies the controls back into the parsed AUDIO object and PUTs it to the same channel path, so
 * fields this page does not show keep the device's values.
 */
package com.velleno.q_100.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.velleno.q_100.R;
import com.velleno.q_100.model.xmlconfig.AUDIO;
import com.velleno.q_100.model.xmlconfig.PutXMLString;
import com.velleno.q_100.util.XmlUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Audio input and output of the channel: input method and codec, input and output volume 0-100.
 */
public class DeviceAudioFragment extends BaseDeviceConfigFragment implements View.OnClickListener {

    /**
     * Formatted with curChannel: channel 2 gives /Audio/2.
     */
    private static final String AUDIO_PATH = "/Audio/%s";
    private Spinner spMethod;
    private Spinner spCodec;
    private SeekBar sbInVolume;
    private SeekBar sbOutVolume;
    private TextView tvInVolume;
    private TextView tvOutVolume;
    private Button btnSave;
    private AUDIO audio;
    /**
     * These lists are mutable because fillSpinner appends a device value that is not already in
     * them, and that value then stays for later loads.
     */
    private final List<String> methods = new ArrayList<>(Arrays.asList("MicIn", "LineIn"));
    private final List<String> codecs = new ArrayList<>(Arrays.asList("G711A", "G711U", "G726", "AAC"));

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dev_audio, container, false);
        spMethod = (Spinner) view.findViewById(R.id.dev_audio_method_sp);
        spCodec = (Spinner) view.findViewById(R.id.dev_audio_codec_sp);
        sbInVolume = (SeekBar) view.findViewById(R.id.dev_audio_in_sb);
        sbOutVolume = (SeekBar) view.findViewById(R.id.dev_audio_out_sb);
        tvInVolume = (TextView) view.findViewById(R.id.dev_audio_in_tv);
        tvOutVolume = (TextView) view.findViewById(R.id.dev_audio_out_tv);
        btnSave = (Button) view.findViewById(R.id.dev_audio_save);
        sbInVolume.setMax(100);
        sbOutVolume.setMax(100);
        // One listener serves both bars and picks the label by which bar fired. setProgress in
        // onReply also triggers it, so the labels follow loaded values too.
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                (seekBar == sbInVolume ? tvInVolume : tvOutVolume).setText("" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        sbInVolume.setOnSeekBarChangeListener(listener);
        sbOutVolume.setOnSeekBarChangeListener(listener);
        return view;
    }

    @Override
    protected void initData() {
        btnSave.setOnClickListener(this);
        // initDevice must run before load, because send uses dev.
        initDevice();
        load();
    }

    @Override
    protected void load() {
        send("GET " + String.format(AUDIO_PATH, curChannel));
    }

    @Override
    protected void onReply(String root, String xml) {
        // Replies with any other root are ignored and leave the busy dialog to the timeout.
        if (root.contains("AudioStream")) {
            dismissDialog();
            audio = XmlUtils.parseAudio(xml);
            fillSpinner(spMethod, methods, audio.AudioInMethod);
            fillSpinner(spCodec, codecs, audio.AudioInCodec);
            // toInt turns a missing or non-numeric volume into 0.
            sbInVolume.setProgress(toInt(audio.AudioInVolume));
            sbOutVolume.setProgress(toInt(audio.AudioOutVolume));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dev_audio_save && audio != null) {
            // The index goes into the same lists the spinners were filled from, so a device value
            // appended by fillSpinner is saved as it stands.
            audio.AudioInMethod = methods.get(spMethod.getSelectedItemPosition());
            audio.AudioInCodec = codecs.get(spCodec.getSelectedItemPosition());
            audio.AudioInVolume = "" + sbInVolume.getProgress();
            audio.AudioOutVolume = "" + sbOutVolume.getProgress();
            put(String.format(AUDIO_PATH, curChannel), PutXMLString.getAudio(audio));
        }
    }
}
