/*
 * Shows the first disk in the device's storage list and lets the user format it. load GETs the
 * storage list, and the StorageList reply keeps only the first entry or disables the button when
 * the list is empty. Format asks for confirmation, then PUTs to that disk's Format path, and a
 * successful answer reloads the list so the new state shows. formatStatus turns the status code
 * into words and is shared with DeviceDiskFragment.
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
import com.velleno.q_100.model.xmlconfig.DISK;
import com.velleno.q_100.model.xmlconfig.RESPONSESTATUS;
import com.velleno.q_100.util.XmlUtils;

import java.util.List;

/**
 * The camera's SD card: total and free space (MB) and format state; the card can be formatted.
 */
public class DeviceCGISDCardFragment extends BaseDeviceConfigFragment implements View.OnClickListener {

    private static final String STORAGE_PATH = "/System/Storage";
    private TextView tvTotal;
    private TextView tvAvailable;
    private TextView tvStatus;
    private Button btnFormat;
    private DISK disk;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dev_sdcard, container, false);
        tvTotal = (TextView) view.findViewById(R.id.dev_sd_total);
        tvAvailable = (TextView) view.findViewById(R.id.dev_sd_available);
        tvStatus = (TextView) view.findViewById(R.id.dev_sd_status);
        btnFormat = (Button) view.findViewById(R.id.dev_sd_format);
        return view;
    }

    @Override
    protected void initData() {
        btnFormat.setOnClickListener(this);
        initDevice();
        load();
    }

    @Override
    protected void load() {
        send("GET " + STORAGE_PATH);
    }

    @Override
    protected void onReply(String root, String xml) {
        if (root.contains("StorageList")) {
            dismissDialog();
            List<DISK> disks = XmlUtils.parseDisks(xml);
            // Only the first entry is used; any further disks in the list are not shown.
            disk = disks.isEmpty() ? null : disks.get(0);
            if (disk == null) {
                tvStatus.setText(getString(R.string.dev_sd_none));
                // With no disk, disk stays null, and onClick checks it as well, so no format
                // request can be sent.
                btnFormat.setEnabled(false);
                return;
            }
            tvTotal.setText(disk.TotalCapacity + " MB");
            tvAvailable.setText(disk.AvailableCapacity + " MB");
            tvStatus.setText(formatStatus(this, disk.DiskFormatStatus));
        }
    }

    /**
     * The words for DiskFormatStatus: 0 not formatted, 1 formatting, 2 formatted, -1 failed.
     */
    static String formatStatus(BaseFragment fragment, String status) {
        // A code outside these four is shown as it stands: "3" is displayed as 3.
        switch (status) {
            case "0":
                return fragment.getString(R.string.dev_disk_unformatted);
            case "1":
                return fragment.getString(R.string.dev_disk_formatting);
            case "2":
                return fragment.getString(R.string.dev_disk_formatted);
            case "-1":
                return fragment.getString(R.string.dev_disk_format_error);
            default:
                return status;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dev_sd_format && disk != null) {
            new AlertDialog.Builder(mActivity)
                    .setMessage(R.string.dev_disk_format_confirm)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The request is the PUT line, a blank line, then the body. Disk 1
                            // gives "PUT /System/Storage/1/Format" with
                            // DeviceSystemFragment.ACTION as the body.
                            send("PUT " + STORAGE_PATH + "/" + disk.DiskID + "/Format\r\n\r\n" + DeviceSystemFragment.ACTION);
                        }
                    }).show();
        }
    }

    /**
     * After the format is answered the card's state is read again.
     */
    @Override
    protected void onResponse(RESPONSESTATUS status) {
        // super dismisses the dialog and shows the toast first. On statusCode "0", load then shows
        // the busy dialog again and reads the new state.
        super.onResponse(status);
        if ("0".equals(status.statusCode)) {
            load();
        }
    }
}
