/*
 * Lists every disk in the device's storage list and formats the one tapped. load GETs the list,
 * and the StorageList reply replaces the contents of disks, toggles the empty text and redraws
 * DiskAdapter, which reads disks by position. A tap asks for confirmation, then PUTs to that
 * disk's Format path, and a successful answer reloads the list so the row shows its new state.
 */
package com.velleno.q_100.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velleno.q_100.R;
import com.velleno.q_100.model.xmlconfig.DISK;
import com.velleno.q_100.model.xmlconfig.RESPONSESTATUS;
import com.velleno.q_100.util.XmlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The recorder's hard disks: one row each with its name, total and free space and format state;
 * tapping a row formats that disk after a confirmation.
 */
public class DeviceDiskFragment extends BaseDeviceConfigFragment {

    private static final String STORAGE_PATH = "/System/Storage";
    private ListView lvDisk;
    private TextView tvEmpty;
    /**
     * One list object is refilled in place because both the adapter and the click listener read
     * it.
     */
    private final List<DISK> disks = new ArrayList<>();
    private final DiskAdapter adapter = new DiskAdapter();

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dev_disk, container, false);
        lvDisk = (ListView) view.findViewById(R.id.dev_disk_lv);
        tvEmpty = (TextView) view.findViewById(R.id.dev_disk_empty);
        lvDisk.setAdapter(adapter);
        lvDisk.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped disk is captured here, so the request goes to that disk even if disks
                // is refilled before OK is pressed.
                final DISK disk = disks.get(position);
                new AlertDialog.Builder(mActivity)
                        .setMessage(R.string.dev_disk_format_confirm)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This is the same request as on the SD card page: disk 2 gives
                                // "PUT /System/Storage/2/Format", a blank line and
                                // DeviceSystemFragment.ACTION.
                                send("PUT " + STORAGE_PATH + "/" + disk.DiskID + "/Format\r\n\r\n" + DeviceSystemFragment.ACTION);
                            }
                        }).show();
            }
        });
        return view;
    }

    @Override
    protected void initData() {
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
            // The list is cleared before addAll so that a shorter list drops its old rows.
            disks.clear();
            disks.addAll(XmlUtils.parseDisks(xml));
            // An empty list shows the empty text, and the list itself then has no rows.
            tvEmpty.setVisibility(disks.isEmpty() ? View.VISIBLE : View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResponse(RESPONSESTATUS status) {
        // Only a successful format triggers a reload; on failure the rows stay as they were.
        super.onResponse(status);
        if ("0".equals(status.statusCode)) {
            load();
        }
    }

    private class DiskAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return disks.size();
        }

        @Override
        public Object getItem(int position) {
            return disks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated once and reused. Every field is rewritten on each call, so a
                // reused row shows no stale data.
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_dev_disk, parent, false);
            }
            DISK disk = disks.get(position);
            ((TextView) convertView.findViewById(R.id.item_disk_name)).setText(disk.DiskID + " " + disk.DiskTypeName);
            ((TextView) convertView.findViewById(R.id.item_disk_capacity)).setText(
                    disk.AvailableCapacity + " / " + disk.TotalCapacity + " MB");
            ((TextView) convertView.findViewById(R.id.item_disk_status)).setText(
                    DeviceCGISDCardFragment.formatStatus(DeviceDiskFragment.this, disk.DiskFormatStatus));
            return convertView;
        }
    }
}
