/*
 * Edits one channel's on-screen name and time. GET fills two switches and the name field from the
 * parsed OSD object. The Save button writes them back into that object and PUTs it to the same
 * channel path. The activity's top-right image calls callback, which here lets the user pick a
 * channel instead of saving.
 */
package com.velleno.q_100.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import com.velleno.q_100.R;
import com.velleno.q_100.activity.DeviceConfigActivity;
import com.velleno.q_100.model.xmlconfig.OSD;
import com.velleno.q_100.model.xmlconfig.PutXMLString;
import com.velleno.q_100.util.XmlUtils;

/**
 * The channel's on-screen name and time: each shown or not, and the name text. The right top
 * image picks the channel on a multi-channel device.
 */
public class DeviceOSDFragment extends BaseDeviceConfigFragment implements View.OnClickListener,
        DeviceConfigActivity.OnSaveIVClickListener {

    /**
     * %s is filled with curChannel.
     */
    private static final String OSD_PATH = "/Images/%s/OSD";
    private Switch switchName;
    private EditText etName;
    private Switch switchTime;
    private Button btnSave;
    private OSD osd;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dev_osd, container, false);
        switchName = (Switch) view.findViewById(R.id.dev_osd_name_switch);
        etName = (EditText) view.findViewById(R.id.dev_osd_name_et);
        switchTime = (Switch) view.findViewById(R.id.dev_osd_time_switch);
        btnSave = (Button) view.findViewById(R.id.dev_osd_save);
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
        send("GET " + String.format(OSD_PATH, curChannel));
    }

    @Override
    protected void onReply(String root, String xml) {
        // Replies whose root does not contain OSD are ignored.
        if (root.contains("OSD")) {
            dismissDialog();
            osd = XmlUtils.parseOSD(xml);
            // Any value other than "true" (compared without case), including a missing one, shows
            // the switch off.
            switchName.setChecked("true".equalsIgnoreCase(osd.displayName.enable));
            etName.setText(osd.displayName.name);
            switchTime.setChecked("true".equalsIgnoreCase(osd.displayTime.enable));
        }
    }

    @Override
    public void onClick(View v) {
        // `osd` is null until the reply, so Save does nothing before it.
        if (v.getId() == R.id.dev_osd_save && osd != null) {
            osd.displayName.enable = switchName.isChecked() ? "true" : "false";
            // The name is sent trimmed; an empty name is not rejected.
            osd.displayName.name = etName.getText().toString().trim();
            osd.displayTime.enable = switchTime.isChecked() ? "true" : "false";
            put(String.format(OSD_PATH, curChannel), PutXMLString.getOSDXml(osd));
        }
    }

    @Override
    public void callback() {
        // Unlike the network page, the top-right image does not save here; the Save button does.
        pickChannel();
    }
}
