/*
 * Reads /Network/FTP, shows server, port, account, transfer mode, file field and the device's
 * upload status, and saves the edited values with a PUT to the same path. onReply keeps the parsed
 * FTP object, and callback edits that object in place, so callback does nothing until a reply has
 * arrived. The mode spinner works by position: the entry at each position of modes is what gets
 * written back.
 */
package com.velleno.q_100.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.velleno.q_100.R;
import com.velleno.q_100.activity.DeviceConfigActivity;
import com.velleno.q_100.model.xmlconfig.FTP;
import com.velleno.q_100.model.xmlconfig.PutXMLString;
import com.velleno.q_100.util.XmlUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The FTP server the device uploads alarm pictures and recordings to, and its upload state. The
 * right top image saves.
 */
public class DeviceFTPFragment extends BaseDeviceConfigFragment implements
        DeviceConfigActivity.OnSaveIVClickListener {

    private static final String FTP_PATH = "/Network/FTP";
    private Switch switchEnable;
    private EditText etServer;
    private EditText etPort;
    private EditText etUser;
    private EditText etPwd;
    private Spinner spMode;
    private EditText etFile;
    private TextView tvStatus;
    private FTP ftp;
    /**
     * Spinner positions map to these values: 0 is PORT and 1 is PASV. fillSpinner gets the list
     * together with the device's current mode, and callback reads modes.get(position) back.
     */
    private final List<String> modes = new ArrayList<>(Arrays.asList("PORT", "PASV"));

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dev_ftp, container, false);
        switchEnable = (Switch) view.findViewById(R.id.dev_ftp_enable);
        etServer = (EditText) view.findViewById(R.id.dev_ftp_server);
        etPort = (EditText) view.findViewById(R.id.dev_ftp_port);
        etUser = (EditText) view.findViewById(R.id.dev_ftp_user);
        etPwd = (EditText) view.findViewById(R.id.dev_ftp_pwd);
        spMode = (Spinner) view.findViewById(R.id.dev_ftp_mode_sp);
        etFile = (EditText) view.findViewById(R.id.dev_ftp_file);
        tvStatus = (TextView) view.findViewById(R.id.dev_ftp_status);
        return view;
    }

    @Override
    protected void initData() {
        initDevice();
        load();
    }

    @Override
    protected void load() {
        send("GET " + FTP_PATH);
    }

    @Override
    protected void onReply(String root, String xml) {
        // Only a reply whose root contains "FTP" belongs to this page.
        if (root.contains("FTP")) {
            dismissDialog();
            ftp = XmlUtils.parseFTP(xml);
            switchEnable.setChecked(ftp.enable);
            etServer.setText(ftp.server);
            etPort.setText(ftp.port);
            etUser.setText(ftp.userName);
            etPwd.setText(ftp.pwd);
            fillSpinner(spMode, modes, ftp.mode);
            etFile.setText(ftp.file);
            // The status is only displayed; callback never writes it back, so the device's own
            // value is what the PUT carries.
            tvStatus.setText(ftp.status);
        }
    }

    /**
     * Saves the page.
     */
    @Override
    public void callback() {
        // No parsed reply means no object to edit, so an early save sends nothing.
        if (ftp == null) {
            return;
        }
        ftp.enable = switchEnable.isChecked();
        ftp.server = etServer.getText().toString().trim();
        ftp.port = etPort.getText().toString().trim();
        ftp.userName = etUser.getText().toString().trim();
        // The password is taken untrimmed; server, port, user and file are trimmed.
        ftp.pwd = etPwd.getText().toString();
        ftp.mode = modes.get(spMode.getSelectedItemPosition());
        ftp.file = etFile.getText().toString().trim();
        // The parsed object, now holding the edited values, is serialized and sent back to
        // /Network/FTP.
        put(FTP_PATH, PutXMLString.getFTPXml(ftp));
    }
}
