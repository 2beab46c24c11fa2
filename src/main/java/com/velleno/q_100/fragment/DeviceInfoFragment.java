/*
 * Shows what the device reports about itself and changes nothing. initData first calls initDevice
 * and fills the id and channel count from the local device object (`dev`). It hides the channel
 * row when `ipc` is set, then calls load, which sends a GET for the info path. When a reply whose
 * root names DeviceInfo arrives, onReply closes the dialog, parses the flat fields and fills the
 * name, model, firmware and hardware rows.
 */
package com.velleno.q_100.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velleno.q_100.R;
import com.velleno.q_100.util.XmlUtils;

import java.util.Map;

/**
 * What the device says about itself: its id, name, model, firmware and hardware version; for a
 * recorder (not an IPC) also its channel count. Nothing here is edited.
 */
public class DeviceInfoFragment extends BaseDeviceConfigFragment {

    private static final String INFO_PATH = "/System/DeviceInfo";
    /**
     * True for a single camera (IPC); DeviceConfigActivity sets false for a recorder.
     */
    private boolean ipc = true;
    private TextView tvDid;
    private TextView tvName;
    private TextView tvModel;
    private TextView tvFirmware;
    private TextView tvHardware;
    private TextView tvChannels;
    private View layoutChannels;

    /**
     * Must be called before initData runs, because the channel row's visibility is set only once,
     * there.
     */
    public void setIpc(boolean ipc) {
        this.ipc = ipc;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dev_info, container, false);
        tvDid = (TextView) view.findViewById(R.id.dev_info_did);
        tvName = (TextView) view.findViewById(R.id.dev_info_name);
        tvModel = (TextView) view.findViewById(R.id.dev_info_model);
        tvFirmware = (TextView) view.findViewById(R.id.dev_info_firmware);
        tvHardware = (TextView) view.findViewById(R.id.dev_info_hardware);
        tvChannels = (TextView) view.findViewById(R.id.dev_info_channels);
        layoutChannels = view.findViewById(R.id.dev_info_channels_layout);
        return view;
    }

    @Override
    protected void initData() {
        initDevice();
        tvDid.setText(dev.getDid());
        layoutChannels.setVisibility(ipc ? View.GONE : View.VISIBLE);
        // The channel count comes from the local device object, not from the device's reply.
        tvChannels.setText("" + dev.getChannelSize());
        load();
    }

    @Override
    protected void load() {
        send("GET " + INFO_PATH);
    }

    @Override
    protected void onReply(String root, String xml) {
        // A contains test, so any root whose name includes DeviceInfo is accepted. Other replies
        // leave the dialog up and the rows unchanged.
        if (root.contains("DeviceInfo")) {
            dismissDialog();
            Map<String, String> info = XmlUtils.parseFields(xml);
            tvName.setText(value(info, "DeviceName"));
            tvModel.setText(value(info, "Model"));
            tvFirmware.setText(value(info, "FirmwareVersion"));
            tvHardware.setText(value(info, "HardwareVersion"));
        }
    }

    /**
     * Returns "" for a field missing from the reply, so setText never gets null.
     * DeviceSecurityFragment reuses it for the UserName field.
     */
    static String value(Map<String, String> info, String name) {
        String value = info.get(name);
        return value == null ? "" : value;
    }
}
