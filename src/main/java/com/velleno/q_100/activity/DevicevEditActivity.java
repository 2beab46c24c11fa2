/*
 * Shows and edits one device taken from FList at the "position" extra, and routes to its settings.
 * setContentView loads the device and login state; setUpListeners fills the fields, then picks one
 * of two menus: a recorder gets DeviceHVRFragment, anything else a list of IPC_TAGS rows opening
 * DeviceConfigActivity. It also registers receiver and sends a capability query and, for
 * recorders, a channel query through DevicesManage.cmd902, and receiver matches the answers by
 * device ID and tag. save, dev_delete and toUpdate act on dev and on the key held in account.
 */
package com.velleno.q_100.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.echosoft.gcd10000.core.global.DevicesManage;
import com.echosoft.gcd10000.global.FList;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velleno.q_100.MyApplication;
import com.velleno.q_100.R;
import com.velleno.q_100.database.DatabaseManager;
import com.velleno.q_100.fragment.DeviceFragment;
import com.velleno.q_100.fragment.DeviceHVRFragment;
import com.velleno.q_100.model.DeviceInfo;
import com.velleno.q_100.model.xmlconfig.DEV_CAP;
import com.velleno.q_100.model.xmlconfig.UPDATE_FIRMWARE;
import com.velleno.q_100.util.DoubleClickAble;
import com.velleno.q_100.util.HttpUtils;
import com.velleno.q_100.util.ToastUtil;
import com.velleno.q_100.util.XmlUtils;

import java.util.ArrayList;

/**
 * One device's page, opened from the device list with its FList "position": edit its name, user
 * and password, show its QR code, push subscription, cloud upgrade, delete it, and its settings
 * pages (DeviceConfigActivity tags for a camera, DeviceHVRFragment for a recorder).
 */
public class DevicevEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tags sent with each cmd902 request and matched in receiver to pick out this screen's
     * answers; each is the request path with the class name appended.
     */
    private static final String CAP_TAG = "GET /System/DeviceCapDevicevEditActivity";
    private static final String CHANNELS_TAG = "GET /Channels/1/IPCameraDevicevEditActivity";
    /** settings pages of a camera; titles as DeviceConfigActivity shows them */
    private static final String[] IPC_TAGS = {"tag_info", "tag_time", "tag_security", "tag_net",
            "tag_stream", "tag_osd", "tag_mirror", "tag_image", "tag_ircut", "tag_audio", "tag_move",
            "tag_alarm_audio", "tag_record", "tag_sdcard", "tag_capture", "tag_email", "tag_ftp",
            "tag_mosaic", "tag_system"};
    /**
     * Parallel to IPC_TAGS: index i of both arrays is the same menu row, so both must keep the
     * same length (19) and order.
     */
    private static final int[] IPC_TITLES = {R.string.dev_info, R.string.dev_set_time,
            R.string.dev_set_security, R.string.dev_network_set, R.string.dev_stream, R.string.dev_set_osd,
            R.string.dev_set_mirror, R.string.dev_config_picture, R.string.dev_set_ircut, R.string.dev_set_audio,
            R.string.dev_alarm_set, R.string.dev_audio_alarm, R.string.record_set, R.string.sdcard_set,
            R.string.dev_confg_capture, R.string.dev_mail_set, R.string.dev_ftp_set, R.string.dev_Mosaic,
            R.string.dev_set_info};

    private ImageView mLeftBtn, mRightBtn;
    private TextView mTitle, tvDid;
    private EditText etName, etUser, etPwd;
    private ListView lvConfig;
    private TextView tvUpgrade;
    /**
     * Set only for a recorder; setUpListeners and receiver use its null check to tell the two
     * layouts apart.
     */
    private DeviceHVRFragment hvrFragment;
    /**
     * Index into FList, also passed to the fragment and to DeviceConfigActivity so they address
     * the same device.
     */
    private int position;
    /**
     * Edited in place by save, so the new name, user and password are visible through this object.
     */
    private DeviceInfo dev;
    private boolean isLogin;
    /** the account the device is stored under, "" logged out */
    private String account;

    /** A QR code of content, black on white, w x h pixels; null if it can't be encoded. */
    public static Bitmap generateBitmap(String content, int w, int h) {
        try {
            // Failures from encode are caught below together with WriterException, so any failure
            // returns null instead of throwing.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, w, h);
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Row-major fill: pixel (x, y) goes to y * w + x; with w = 200, point (5, 2)
                    // lands at index 405.
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_edit);
        // A missing extra gives 0, which loads the first device in FList.
        position = getIntent().getIntExtra("position", 0);
        dev = FList.getInstance().get(position);
        isLogin = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isLogin", false);
        account = isLogin ? PreferenceManager.getDefaultSharedPreferences(this).getString("account", "") : "";
    }

    @Override
    public void setUpView() {
        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) findViewById(R.id.iv_right_back);
        mTitle = (TextView) findViewById(R.id.tv_top_title);
        tvDid = (TextView) findViewById(R.id.dev_edit_did);
        etName = (EditText) findViewById(R.id.dev_edit_name);
        etUser = (EditText) findViewById(R.id.dev_edit_user);
        etPwd = (EditText) findViewById(R.id.dev_edit_pwd);
        lvConfig = (ListView) findViewById(R.id.dev_edit_lv);
        tvUpgrade = (TextView) findViewById(R.id.dev_edit_upgrade);
    }

    @Override
    public void setUpListeners() {
        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        mRightBtn.setBackgroundResource(R.drawable.device_storage_selector);
        // Fields start from dev; nothing is stored until the right button calls save.
        mTitle.setText(dev.getNickName());
        tvDid.setText(dev.getDid());
        etName.setText(dev.getNickName());
        etUser.setText(dev.getUserName());
        etPwd.setText(dev.getPassWord());
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        tvUpgrade.setOnClickListener(this);
        for (int id : new int[]{R.id.dev_edit_qr, R.id.dev_edit_push, R.id.dev_edit_delete}) {
            findViewById(id).setOnClickListener(this);
        }
        // A device counts as a recorder if its type is "NVR" or it has more than one channel, so a
        // two-channel device of any type takes this branch.
        if ("NVR".equals(dev.getDevType()) || dev.getChannelSize() > 1) {
            // a recorder's menu brings its own delete and cloud upgrade entries
            lvConfig.setVisibility(View.GONE);
            findViewById(R.id.dev_edit_delete).setVisibility(View.GONE);
            hvrFragment = new DeviceHVRFragment(this);
            hvrFragment.setPosition(position);
            // replace leaves one fragment in dev_edit_frame.
            getSupportFragmentManager().beginTransaction().replace(R.id.dev_edit_frame, hvrFragment).commit();
        } else {
            String[] titles = new String[IPC_TITLES.length];
            for (int i = 0; i < titles.length; i++) {
                // Titles are resolved in order, keeping row i in step with IPC_TAGS[i].
                titles[i] = getString(IPC_TITLES[i]);
            }
            lvConfig.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
            lvConfig.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                    Intent intent = new Intent(DevicevEditActivity.this, DeviceConfigActivity.class);
                    // i is the clicked row, which matches IPC_TAGS[i] because the adapter holds
                    // the titles in the same order.
                    intent.putExtra("tag", IPC_TAGS[i]);
                    intent.putExtra("position", position);
                    intent.putExtra("did", dev.getDid());
                    intent.putExtra("ipc", true);
                    startActivity(intent);
                }
            });
        }
        // Registered before the queries go out so their answers can be caught; a one-channel
        // device is asked for "GET /System/DeviceCap", any other for "GET /System/DeviceCap/1".
        registerReceiver(receiver, new IntentFilter("com.echosoft.gcd10000.GET_SET_CONFIG_BY_HTTP"));
        // the cloud upgrade is offered once the device says it supports it
        DevicesManage.getInstance().cmd902(dev.getDid(), dev.getChannelSize() == 1
                ? "GET /System/DeviceCap" : "GET /System/DeviceCap/1", CAP_TAG);
        if (hvrFragment != null) {
            // a recorder that keeps IP cameras on its channels gets the channel manager entry
            DevicesManage.getInstance().cmd902(dev.getDid(), "GET /Channels/1/IPCamera", CHANNELS_TAG);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in setUpListeners; unregistering a receiver that was never
        // registered throws, so the two must stay together.
        unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Channel answer first: a 200 for this device under CHANNELS_TAG is passed on to the
            // fragment as a broadcast and nothing else runs.
            if (dev.getDid().equals(intent.getStringExtra("deviceId")) && CHANNELS_TAG.equals(intent.getStringExtra("tag"))
                    && HttpUtils.getResponseCode(intent.getStringExtra("http")) == 200) {
                sendBroadcast(new Intent(DeviceHVRFragment.INTENT_CHANNEL_MANAGER).putExtra("result", "ok"));
                return;
            }
            // From here on only the capability answer for this device counts; other devices and
            // other tags are ignored.
            if (!dev.getDid().equals(intent.getStringExtra("deviceId")) || !CAP_TAG.equals(intent.getStringExtra("tag"))) {
                return;
            }
            String http = intent.getStringExtra("http");
            // A non-200 answer leaves the upgrade entry hidden.
            if (HttpUtils.getResponseCode(http) != 200) {
                return;
            }
            DEV_CAP cap = XmlUtils.parseCAP(HttpUtils.getResponseXML(http));
            // Either "true" or "1" counts as yes; any other value, null included, changes nothing.
            if ("true".equals(cap.cloud_upgrade) || "1".equals(cap.cloud_upgrade)) {
                if (hvrFragment != null) {
                    // For a recorder the fragment is asked to refresh rather than tvUpgrade being
                    // shown.
                    hvrFragment.notifyData();
                } else {
                    tvUpgrade.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Quick repeated taps are dropped, so one tap cannot open, say, two delete dialogs.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
            case R.id.iv_right_back:
                save();
                break;
            case R.id.dev_edit_qr:
                startActivity(new Intent(this, QRActivity.class).putExtra("did", dev.getDid()));
                break;
            case R.id.dev_edit_push:
                startActivity(new Intent(this, SubDeviceActivity.class));
                break;
            case R.id.dev_edit_upgrade:
                toUpdate();
                break;
            case R.id.dev_edit_delete:
                dev_delete();
                break;
            default:
                break;
        }
    }

    /** Keeps the new name, user and password, then logs the device in again with them. */
    private void save() {
        // Name and user are trimmed, the password is kept as typed, spaces and all.
        String name = etName.getText().toString().trim();
        String user = etUser.getText().toString().trim();
        String pwd = etPwd.getText().toString();
        // An empty name or user stops the save; an empty password is accepted.
        if (name.length() == 0 || user.length() == 0) {
            ToastUtil.showToast(this, getString(R.string.modify_error));
            return;
        }
        // The row is found by DID and account, then dev is updated and the device list is told
        // through UPDATE_DEVICE_STATUS_SUCCESS with the DID.
        new DatabaseManager(this).updateDevice(dev.getDid(), account, name, user, pwd);
        dev.setNickName(name);
        dev.setUserName(user);
        dev.setPassWord(pwd);
        mTitle.setText(name);
        Intent intent = new Intent(DeviceFragment.UPDATE_DEVICE_STATUS_SUCCESS);
        intent.putExtra("DID", dev.getDid());
        MyApplication.app.sendBroadcast(intent);
        ToastUtil.showToast(this, getString(R.string.modify_success));
    }

    /** Asks, then removes the device from the database and, logged in, the account's cloud devices. */
    public void dev_delete() {
        new AlertDialog.Builder(this).setMessage(dev.getNickName() + "\n" + getString(R.string.sure_to_delete))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isLogin) {
                            // Only a logged-in user has the device in cloudDevices; the database
                            // row and the FList entry are removed in both cases.
                            DeviceFragment.cloudDevices.remove(dev);
                        }
                        // Uses the same account key as save, so it removes the row that save
                        // updates.
                        new DatabaseManager(DevicevEditActivity.this).deleteDevice(dev.getDid(), account);
                        FList.getInstance().deleteCloudDevice(dev);
                        dialog.dismiss();
                        finish();
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    /** The cloud upgrade page lists the device's firmwares itself, so it starts with none. */
    public void toUpdate() {
        Intent intent = new Intent(this, UpdateActivity.class);
        intent.putExtra("did", dev.getDid());
        // The "list" extra is present but empty; request code 1 ties any result to this screen.
        intent.putExtra("list", new ArrayList<UPDATE_FIRMWARE>());
        startActivityForResult(intent, 1);
    }
}
