/*
 * Shows the device's firmware version and lets the user restart the device or reset it to factory
 * settings. initData wires both buttons and then calls load, which sends a GET for the device
 * info. onReply fills in the firmware text when that reply arrives. Each button click opens a
 * confirmation dialog, and only its OK button sends an action PUT to the path that button chose.
 */
package com.velleno.q_100.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velleno.q_100.R;
import com.velleno.q_100.util.XmlUtils;

/**
 * Device maintenance: shows the firmware version, restarts the device or puts its settings back
 * to the factory's, each after a confirmation.
 */
public class DeviceSystemFragment extends BaseDeviceConfigFragment implements View.OnClickListener {

    private static final String INFO_PATH = "/System/DeviceInfo";
    private static final String REBOOT_PATH = "/System/Reboot";
    private static final String FACTORY_PATH = "/System/FactoryDefault";
    /**
     * The body of an action PUT (restart, factory reset, disk format), as the upgrade actions.
     */
    static final String ACTION = "<Action Version=\"1.0\"></Action>";
    private TextView tvFirmware;
    private Button btnReboot;
    private Button btnFactory;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dev_system, container, false);
        tvFirmware = (TextView) view.findViewById(R.id.dev_system_firmware);
        btnReboot = (Button) view.findViewById(R.id.dev_system_reboot);
        btnFactory = (Button) view.findViewById(R.id.dev_system_factory);
        return view;
    }

    @Override
    protected void initData() {
        btnReboot.setOnClickListener(this);
        btnFactory.setOnClickListener(this);
        // initDevice is called before load, so the GET goes out only after the device has been set
        // up.
        initDevice();
        load();
    }

    @Override
    protected void load() {
        // The answer comes back through onReply, which recognises it by the DeviceInfo root.
        send("GET " + INFO_PATH);
    }

    @Override
    protected void onReply(String root, String xml) {
        // Replies with any other root are ignored, so the dialog is closed only by the info reply.
        if (root.contains("DeviceInfo")) {
            dismissDialog();
            // DeviceInfoFragment.value picks the FirmwareVersion entry out of the fields parsed
            // from the reply.
            tvFirmware.setText(DeviceInfoFragment.value(XmlUtils.parseFields(xml), "FirmwareVersion"));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons have this listener, so any view that is not the reboot button is
        // the factory button.
        final String path = v.getId() == R.id.dev_system_reboot ? REBOOT_PATH : FACTORY_PATH;
        // The Cancel button has no listener and only closes the dialog, so nothing is sent.
        new AlertDialog.Builder(mActivity)
                .setMessage(v.getId() == R.id.dev_system_reboot ? R.string.dev_system_reboot_confirm
                        : R.string.dev_system_factory_confirm)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The blank line "\r\n\r\n" separates the request line from the XML body,
                        // as in HTTP; path is final so the inner listener can read it.
                        send("PUT " + path + "\r\n\r\n" + ACTION);
                    }
                }).show();
    }
}
