/*
 * Edits one channel's timed snapshots to FTP and to the SD card. GET fills two switches and two
 * interval fields from the parsed CAPTURE object. Save copies them back into that object and PUTs
 * it to the same channel path, so fields this page does not show go back as they were read.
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
import com.velleno.q_100.model.xmlconfig.CAPTURE;
import com.velleno.q_100.model.xmlconfig.PutXMLString;
import com.velleno.q_100.util.XmlUtils;

/**
 * Timed snapshots: to FTP and to the SD card, each switched on or off with its interval.
 */
public class DeviceSnapFragment extends BaseDeviceConfigFragment implements View.OnClickListener {

    /**
     * %s is filled with curChannel.
     */
    private static final String CAPTURE_PATH = "/Pictures/%s/TimedCapture";
    private Switch switchFtp;
    private Switch switchSd;
    private EditText etFtpInterval;
    private EditText etSdInterval;
    private Button btnSave;
    private CAPTURE capture;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dev_snap, container, false);
        switchFtp = (Switch) view.findViewById(R.id.dev_snap_ftp_switch);
        switchSd = (Switch) view.findViewById(R.id.dev_snap_sd_switch);
        etFtpInterval = (EditText) view.findViewById(R.id.dev_snap_ftp_interval);
        etSdInterval = (EditText) view.findViewById(R.id.dev_snap_sd_interval);
        btnSave = (Button) view.findViewById(R.id.dev_snap_save);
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
        send("GET " + String.format(CAPTURE_PATH, curChannel));
    }

    @Override
    protected void onReply(String root, String xml) {
        // The reply's root must contain TimedCaptureConfig. Other replies are ignored.
        if (root.contains("TimedCaptureConfig")) {
            dismissDialog();
            capture = XmlUtils.parseCapture(xml);
            // Only "true" (compared without case) turns a switch on; a missing value shows off.
            switchFtp.setChecked("true".equalsIgnoreCase(capture.TimedCaptureFTP_Enable));
            switchSd.setChecked("true".equalsIgnoreCase(capture.TimedCaptureSD_Enable));
            // The intervals are shown exactly as the device sent them.
            etFtpInterval.setText(capture.TimedCaptureFTP_TimeInterval);
            etSdInterval.setText(capture.TimedCaptureSD_TimeInterval);
        }
    }

    @Override
    public void onClick(View v) {
        // `capture` is null before the reply, so Save does nothing then.
        if (v.getId() == R.id.dev_snap_save && capture != null) {
            capture.TimedCaptureFTP_Enable = switchFtp.isChecked() ? "true" : "false";
            capture.TimedCaptureSD_Enable = switchSd.isChecked() ? "true" : "false";
            // Intervals are trimmed but not checked as numbers, so an empty field is sent empty.
            capture.TimedCaptureFTP_TimeInterval = etFtpInterval.getText().toString().trim();
            capture.TimedCaptureSD_TimeInterval = etSdInterval.getText().toString().trim();
            // Both targets are saved in one request to the same path that was read.
            put(String.format(CAPTURE_PATH, curChannel), PutXMLString.getCaptureXml(capture));
        }
    }
}
