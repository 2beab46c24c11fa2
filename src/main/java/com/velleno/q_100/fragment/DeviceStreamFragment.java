/*
 * Edits one video stream of one channel in two requests. load clears `config` and GETs the
 * channel's capabilities. That reply stores `streams` and GETs the settings of the stream chosen
 * by streamId, and the StreamConfig reply fills the page through showConfig. showConfig picks the
 * capability list whose key is streamId, builds the "WxH" resolution entries and codec list, and
 * sets the frame rate range from the matching resolution. Changing the stream type reloads both,
 * changing the resolution resets the frame rate maximum, and Save writes the widgets back into
 * `config` and PUTs it.
 */
package com.velleno.q_100.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.velleno.q_100.R;
import com.velleno.q_100.activity.DeviceConfigActivity;
import com.velleno.q_100.model.xmlconfig.PutXMLString;
import com.velleno.q_100.model.xmlconfig.STREAMS;
import com.velleno.q_100.util.XmlUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Video encoding of one stream (main, sec, sub) of the channel: codec and resolution from the
 * channel's capabilities, frame rate up to the resolution's maximum, bitrate type and bitrate,
 * quality and key frame interval. The right top image picks the channel on a multi-channel device.
 */
public class DeviceStreamFragment extends BaseDeviceConfigFragment implements View.OnClickListener,
        DeviceConfigActivity.OnSaveIVClickListener {

    private static final String CAP_PATH = "/Streams/%s/Capabilities";
    /**
     * One stream of the channel, named by its type; its ID is its position in STREAM_TYPES plus
     * one.
     */
    private static final String STREAM_PATH = "/Streams/%s/%s";
    /**
     * Order matters: index plus one is the stream ID used for streamId and the type spinner.
     */
    private static final List<String> STREAM_TYPES = Arrays.asList(STREAMS.STREAM_MAIN,
            STREAMS.STREAM_SEC, STREAMS.STREAM_SUB);
    private Spinner spType;
    private Spinner spCodec;
    private Spinner spResolution;
    private SeekBar sbFrameRate;
    private TextView tvFrameRate;
    private Spinner spBitrateType;
    private EditText etBitrate;
    private EditText etQuality;
    private EditText etKeyFrame;
    private Button btnSave;
    private STREAMS streams;
    /**
     * Null while loading, so Save is refused between a reload and its reply.
     */
    private STREAMS.StreamConfig config;
    /**
     * Rebuilt on every showConfig. Its positions match the resolution spinner's entries one for
     * one.
     */
    private List<STREAMS.Capability> caps = new ArrayList<>();
    private final List<String> codecs = new ArrayList<>();
    /**
     * The bitrate-type spinner's position indexes this list, so its entries must be in this order.
     */
    private final List<String> bitrateTypes = new ArrayList<>(Arrays.asList("CBR", "VBR"));
    /**
     * Stays between 1 and STREAM_TYPES.size(); it is only ever set to a spinner position plus one.
     */
    private int streamId = 1;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dev_stream, container, false);
        spType = (Spinner) view.findViewById(R.id.dev_stream_type_sp);
        spCodec = (Spinner) view.findViewById(R.id.dev_stream_codec_sp);
        spResolution = (Spinner) view.findViewById(R.id.dev_stream_resolution_sp);
        sbFrameRate = (SeekBar) view.findViewById(R.id.dev_stream_framerate_sb);
        tvFrameRate = (TextView) view.findViewById(R.id.dev_stream_framerate_tv);
        spBitrateType = (Spinner) view.findViewById(R.id.dev_stream_bitrate_type_sp);
        etBitrate = (EditText) view.findViewById(R.id.dev_stream_bitrate);
        etQuality = (EditText) view.findViewById(R.id.dev_stream_quality);
        etKeyFrame = (EditText) view.findViewById(R.id.dev_stream_keyframe);
        btnSave = (Button) view.findViewById(R.id.dev_stream_save);
        sbFrameRate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 stands for 1 frame per second.
                tvFrameRate.setText("" + (progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        spResolution.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a selection made before caps is filled. For example, MaxFrameRate
                // 25 gives max 24, so frame rates 1 to 25; 0 or an unreadable value leaves only 1.
                if (position < caps.size()) {
                    sbFrameRate.setMax(Math.max(toInt(caps.get(position).MaxFrameRate), 1) - 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return view;
    }

    @Override
    protected void initData() {
        btnSave.setOnClickListener(this);
        spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner reports a selection when first laid out, and showConfig selects
                // streamId - 1. Both match streamId, so neither triggers a second load.
                if (position + 1 != streamId) {
                    streamId = position + 1;
                    load();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        initDevice();
        load();
    }

    /**
     * The capabilities first; the stream's settings are asked for when they have come.
     */
    @Override
    protected void load() {
        // The capability request always goes out first; the stream's own request follows in
        // onReply.
        config = null;
        send("GET " + String.format(CAP_PATH, curChannel));
    }

    @Override
    protected void onReply(String root, String xml) {
        // The dialog stays up here because the stream request is still to come.
        if (root.contains("StreamCapabilities")) {
            streams = XmlUtils.parseStreams(xml);
            // Uses the streamId current at reply time to name the stream.
            send("GET " + String.format(STREAM_PATH, curChannel, STREAM_TYPES.get(streamId - 1)));
        } else if (root.contains("StreamConfig")) {
            dismissDialog();
            config = XmlUtils.parseStreamConfig(xml);
            showConfig();
        }
    }

    private void showConfig() {
        spType.setSelection(streamId - 1);
        caps = new ArrayList<>();
        // If more than one map has the key, the last one wins. If none has it, caps stays empty
        // and so does the resolution spinner.
        for (Map<String, List<STREAMS.Capability>> map : streams.capList) {
            if (map.containsKey("" + streamId)) {
                caps = map.get("" + streamId);
            }
        }
        List<String> resolutions = new ArrayList<>();
        for (STREAMS.Capability cap : caps) {
            // Save splits the selected entry on "x", so this format must be kept.
            resolutions.add(cap.ResolutionWidth + "x" + cap.ResolutionHeigth);
        }
        String current = config.ResolutionWidth + "x" + config.ResolutionHeigth;
        fillSpinner(spResolution, resolutions, current);
        // -1 when the current resolution is not among the capabilities. Then the current frame
        // rate becomes the maximum, e.g. FrameRate 15 gives max 14.
        int index = resolutions.indexOf(current);
        if (index >= 0 && index < caps.size()) {
            sbFrameRate.setMax(Math.max(toInt(caps.get(index).MaxFrameRate), 1) - 1);
        } else {
            sbFrameRate.setMax(Math.max(toInt(config.FrameRate), 1) - 1);
        }
        // The seek bar clamps a progress outside 0 to max.
        sbFrameRate.setProgress(toInt(config.FrameRate) - 1);
        // The label shows the device's string, even where the seek bar clamped it.
        tvFrameRate.setText(config.FrameRate);
        // Cleared and refilled from `streams` on each display, so the codec spinner's positions
        // index it.
        codecs.clear();
        for (STREAMS.CodecCapability codec : streams.codecList) {
            codecs.add(codec.Codec);
        }
        fillSpinner(spCodec, codecs, config.VideoCodecType);
        fillSpinner(spBitrateType, bitrateTypes, config.BitrateType);
        etBitrate.setText(config.Bitrate);
        etQuality.setText(config.FixedQuality);
        etKeyFrame.setText(config.keyFrameInterval);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dev_stream_save && config != null) {
            config.ID = "" + streamId;
            config.StreamType = STREAM_TYPES.get(streamId - 1);
            // With no codecs reported, the device's own codec is sent back unchanged.
            if (!codecs.isEmpty()) {
                config.VideoCodecType = codecs.get(spCodec.getSelectedItemPosition());
            }
            // "1920x1080" splits to 1920 and 1080. An entry without "x" gives an empty height.
            String[] resolution = ((String) spResolution.getSelectedItem()).split("x");
            config.ResolutionWidth = resolution[0];
            config.ResolutionHeigth = resolution.length > 1 ? resolution[1] : "";
            // Progress 0 is sent as 1 frame per second.
            config.FrameRate = "" + (sbFrameRate.getProgress() + 1);
            config.BitrateType = bitrateTypes.get(spBitrateType.getSelectedItemPosition());
            config.Bitrate = etBitrate.getText().toString().trim();
            config.FixedQuality = etQuality.getText().toString().trim();
            config.keyFrameInterval = etKeyFrame.getText().toString().trim();
            // The PUT goes to the same type path that was read, taken from streamId.
            put(String.format(STREAM_PATH, curChannel, STREAM_TYPES.get(streamId - 1)), PutXMLString.getStreamXml(config));
        }
    }

    @Override
    public void callback() {
        // The top-right image picks the channel on this page; the Save button saves.
        pickChannel();
    }
}
