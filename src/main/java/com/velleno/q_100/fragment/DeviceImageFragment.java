/*
 * Reads the Image settings of channel curChannel, shows them on seek bars, a spinner and two
 * switches, and writes them back with the Save button. onReply keeps the parsed IMAGE object, and
 * onClick edits that object in place before the PUT, so values not on the page keep their parsed
 * content. The device sends numbers as text: toInt converts them for the bars on load, and "" +
 * progress turns them back into text on save.
 */
package com.velleno.q_100.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;

import com.velleno.q_100.R;
import com.velleno.q_100.model.xmlconfig.IMAGE;
import com.velleno.q_100.model.xmlconfig.PutXMLString;
import com.velleno.q_100.util.XmlUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Image tuning of the channel: brightness, contrast, saturation, hue and sharpness (0-100), noise
 * reduction (0-3), anti-flicker frequency, backlight compensation and wide dynamic range. The
 * other Image values go back as they came.
 */
public class DeviceImageFragment extends BaseDeviceConfigFragment implements View.OnClickListener {

    /**
     * %s is filled with curChannel for both the GET and the PUT, so the save goes to the channel
     * that was read.
     */
    private static final String IMAGE_PATH = "/Images/%s";
    private SeekBar sbBrightness;
    private SeekBar sbContrast;
    private SeekBar sbSaturation;
    private SeekBar sbHue;
    private SeekBar sbSharpness;
    private SeekBar sbNoise;
    private Spinner spPowerLine;
    private Switch switchBlc;
    private Switch switchWdr;
    private Button btnSave;
    private IMAGE image;
    /**
     * Spinner positions map to these values: 0 is 50Hz and 1 is 60Hz. onClick writes back the
     * entry at the selected position.
     */
    private final List<String> powerLines = new ArrayList<>(Arrays.asList("50Hz", "60Hz"));

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dev_image, container, false);
        sbBrightness = (SeekBar) view.findViewById(R.id.dev_image_brightness_sb);
        sbContrast = (SeekBar) view.findViewById(R.id.dev_image_contrast_sb);
        sbSaturation = (SeekBar) view.findViewById(R.id.dev_image_saturation_sb);
        sbHue = (SeekBar) view.findViewById(R.id.dev_image_hue_sb);
        sbSharpness = (SeekBar) view.findViewById(R.id.dev_image_sharpness_sb);
        sbNoise = (SeekBar) view.findViewById(R.id.dev_image_noise_sb);
        spPowerLine = (Spinner) view.findViewById(R.id.dev_image_powerline_sp);
        switchBlc = (Switch) view.findViewById(R.id.dev_image_blc_switch);
        switchWdr = (Switch) view.findViewById(R.id.dev_image_wdr_switch);
        btnSave = (Button) view.findViewById(R.id.dev_image_save);
        // The noise bar is capped at 3 here; the other bars keep the maximum set in the layout.
        sbNoise.setMax(3);
        return view;
    }

    @Override
    protected void initData() {
        btnSave.setOnClickListener(this);
        initDevice();
        load();
    }

    @Override
    protected void load() {
        send("GET " + String.format(IMAGE_PATH, curChannel));
    }

    @Override
    protected void onReply(String root, String xml) {
        // Only a reply whose root contains "Image" belongs to this page.
        if (root.contains("Image")) {
            dismissDialog();
            image = XmlUtils.parseImage(xml);
            sbBrightness.setProgress(toInt(image.Color_Brightness));
            sbContrast.setProgress(toInt(image.Color_Contrast));
            sbSaturation.setProgress(toInt(image.Color_Saturation));
            sbHue.setProgress(toInt(image.Color_Hue));
            sbSharpness.setProgress(toInt(image.Color_Sharpness));
            // SeekBar clamps progress into 0..max, so a noise value of 5 would show as 3, and the
            // save then sends "3".
            sbNoise.setProgress(toInt(image.Basic_NoiseReduce));
            fillSpinner(spPowerLine, powerLines, image.Basic_powerLineFrequencyMode);
            // BLC and WDR are "1" for on; any other value shows as off.
            switchBlc.setChecked("1".equals(image.Basic_BLC));
            switchWdr.setChecked("1".equals(image.Basic_WDR));
        }
    }

    @Override
    public void onClick(View v) {
        // Nothing is saved until a reply has been parsed.
        if (v.getId() == R.id.dev_image_save && image != null) {
            // Progress goes back as text, e.g. 50 becomes "50".
            image.Color_Brightness = "" + sbBrightness.getProgress();
            image.Color_Contrast = "" + sbContrast.getProgress();
            image.Color_Saturation = "" + sbSaturation.getProgress();
            image.Color_Hue = "" + sbHue.getProgress();
            image.Color_Sharpness = "" + sbSharpness.getProgress();
            image.Basic_NoiseReduce = "" + sbNoise.getProgress();
            image.Basic_powerLineFrequencyMode = powerLines.get(spPowerLine.getSelectedItemPosition());
            // The switches are written back as "1" or "0".
            image.Basic_BLC = switchBlc.isChecked() ? "1" : "0";
            image.Basic_WDR = switchWdr.isChecked() ? "1" : "0";
            // The parsed object, with the edited values, is sent to the same channel path it came
            // from.
            put(String.format(IMAGE_PATH, curChannel), PutXMLString.getImagePutString(image));
        }
    }
}
