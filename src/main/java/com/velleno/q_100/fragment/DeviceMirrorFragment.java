/*
 * Reads one channel's Image settings and lets the user pick a flip or mirror mode. The parsed
 * IMAGE object is kept after the reply, and on save only its Basic_FlipMode is changed before the
 * whole object is written back. Every other image setting goes back as the device sent it.
 */
package com.velleno.q_100.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import com.velleno.q_100.R;
import com.velleno.q_100.model.xmlconfig.IMAGE;
import com.velleno.q_100.model.xmlconfig.PutXMLString;
import com.velleno.q_100.util.XmlUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Image flip and mirror: reads the channel's Image settings and saves them back with the chosen
 * Basic FlipMode (the PUT carries the whole Image document).
 */
public class DeviceMirrorFragment extends BaseDeviceConfigFragment implements View.OnClickListener {

    /**
     * %s is filled with curChannel for both the GET and the PUT.
     */
    private static final String IMAGE_PATH = "/Images/%s";
    /**
     * In the order of the dev_mirror_modes entries.
     */
    private static final List<String> FLIP_MODES = Arrays.asList("close", "flipUD", "mirror", "rotate180");
    private Spinner spMode;
    private Button btnSave;
    private IMAGE image;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dev_mirror, container, false);
        spMode = (Spinner) view.findViewById(R.id.dev_mirror_mode_sp);
        btnSave = (Button) view.findViewById(R.id.dev_mirror_save);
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
        if (root.contains("Image")) {
            dismissDialog();
            image = XmlUtils.parseImage(xml);
            // Gives -1 for a mode the device reports that is not in the list (or for a null one).
            // That case falls back to position 0, "close".
            int index = FLIP_MODES.indexOf(image.Basic_FlipMode);
            spMode.setSelection(index < 0 ? 0 : index);
        }
    }

    @Override
    public void onClick(View v) {
        // `image` stays null until the first reply, so a save pressed before it arrives does
        // nothing.
        if (v.getId() == R.id.dev_mirror_save && image != null) {
            // The spinner position indexes straight into FLIP_MODES, so the two must keep the same
            // order and count.
            image.Basic_FlipMode = FLIP_MODES.get(spMode.getSelectedItemPosition());
            put(String.format(IMAGE_PATH, curChannel), PutXMLString.getImagePutString(image));
        }
    }
}
