/*
 * Adds a stand-alone device through a chain driven by broadcasts. add() checks the fields and asks
 * whether the device is online, the receiver follows an online answer with the login check, and an
 * accepted login runs save(). The waiting flag and a ten-second timeout bound the chain, and
 * done() ends it on any answer that settles the outcome. save() writes the device to the database
 * and to FList, placing the group entry according to the login state, then broadcasts the DID and
 * returns it to the caller.
 */
package com.velleno.q_100.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.echosoft.gcd10000.core.global.DevicesManage;
import com.echosoft.gcd10000.global.FList;
import com.velleno.q_100.MyApplication;
import com.velleno.q_100.R;
import com.velleno.q_100.database.DatabaseManager;
import com.velleno.q_100.fragment.DeviceFragment;
import com.velleno.q_100.model.DeviceInfo;
import com.velleno.q_100.util.DoubleClickAble;
import com.velleno.q_100.util.ToastUtil;

/**
 * Adds a camera by its DID, user and password: the camera must be online and accept the login.
 * It is then kept where the device list reads it (the account's list when logged in, the local
 * database otherwise) and its DID goes back to the caller as the "DID" extra.
 */
public class DeviceAddActivity extends BaseActivity implements View.OnClickListener {

    private static final String GET_DEVICES_STATE = "com.echosoft.gcd10000.GET_DEVICES_STATE";
    private static final String RET_AUTH = "com.echosoft.gcd10000.RET_AUTH";
    /**
     * Action of the app-wide broadcast that carries the new DID once it is saved.
     */
    private static final String UPDATE_DEVICE_STATUS_SUCCESS = "DevicevEditActivity_UPDATE_DEVICE_STATUS_SUCCESS";
    private static final int TIME_OUT = 10 * 1000;

    private ImageView ivBack;
    private TextView tvTitle;
    private EditText etDid, etName, etUser, etPwd;
    private String did, name, user, pwd;
    /**
     * Set by add() and cleared by done() or the timeout; while it is true, taps are ignored, and
     * while it is false, replies are ignored.
     */
    private boolean waiting = false;
    private final Handler handler = new Handler();

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_device);
    }

    @Override
    public void setUpView() {
        ivBack = (ImageView) findViewById(R.id.iv_left_back);
        tvTitle = (TextView) findViewById(R.id.tv_top_title);
        etDid = (EditText) findViewById(R.id.add_dev_did_et);
        etName = (EditText) findViewById(R.id.add_dev_name_et);
        etUser = (EditText) findViewById(R.id.add_dev_user_et);
        etPwd = (EditText) findViewById(R.id.add_dev_pwd_et);
        ivBack.setBackgroundResource(R.drawable.top_back_left_selector);
        tvTitle.setText(R.string.btnManualAdd);
        etUser.setText("admin");
    }

    @Override
    public void setUpListeners() {
        ivBack.setOnClickListener(this);
        findViewById(R.id.add_dev_ok).setOnClickListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(GET_DEVICES_STATE);
        filter.addAction(RET_AUTH);
        registerReceiver(receiver, filter);
    }

    @Override
    public void onClick(View v) {
        if (DoubleClickAble.isFastDoubleClick()) return;
        switch (v.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
            case R.id.add_dev_ok:
                add();
                break;
            default:
                break;
        }
    }

    private void add() {
        // Only one chain may run at a time.
        if (waiting) return;
        did = etDid.getText().toString().trim();
        name = etName.getText().toString().trim();
        user = etUser.getText().toString().trim();
        // The password is kept as typed, without trimming.
        pwd = etPwd.getText().toString();
        if (TextUtils.isEmpty(did)) {
            ToastUtil.showToast(this, getString(R.string.did_error));
            return;
        }
        if (FList.getInstance().isLocalDevice(did)) {
            ToastUtil.showToast(this, getString(R.string.dev_has_been_exist));
            return;
        }
        if (TextUtils.isEmpty(name)) {
            // An empty name is replaced by the value DeviceFragment.getDidNumber derives from the
            // DID.
            name = DeviceFragment.getDidNumber(did);
        }
        waiting = true;
        // The timeout is posted before the request, so the user gets a message even if no answer
        // ever comes.
        handler.postDelayed(timeout, TIME_OUT);
        // online first, then the login; the answers arrive in the receiver
        DevicesManage.getInstance().checkStatus(did);
    }

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            waiting = false;
            ToastUtil.showToast(DeviceAddActivity.this, getString(R.string.channel_request_timeout));
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions must carry the DID being added; did is non-null here because add() sets
            // it before it sets waiting.
            if (!waiting || !did.equals(intent.getStringExtra("DID"))) return;
            if (GET_DEVICES_STATE.equals(intent.getAction())) {
                // Only status 1 counts as online; any other value ends the chain with the offline
                // message.
                if (intent.getIntExtra("status", 0) == 1) {
                    DevicesManage.getInstance().verification(did, user, pwd);
                } else {
                    done();
                    ToastUtil.showToast(DeviceAddActivity.this, getString(R.string.deviceoffline));
                }
            } else if (RET_AUTH.equals(intent.getAction())) {
                // done() runs before save() so that the timeout is cancelled before the screen
                // finishes.
                done();
                if ("ok".equals(intent.getStringExtra("result"))) {
                    save();
                } else {
                    ToastUtil.showToast(DeviceAddActivity.this, getString(R.string.user_pwd_error));
                }
            }
        }
    };

    private void done() {
        waiting = false;
        handler.removeCallbacks(timeout);
    }

    /** Keeps the device where the device list reads it, then returns its DID. */
    private void save() {
        DeviceInfo info = new DeviceInfo(1l, name, did, user, pwd, 1, 3, 0);
        FList fList = FList.getInstance();
        // The isLogin preference chooses between the account's list and the local list.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isLogin", false)) {
            // The "cloudDevice" group entry is put only while the account list is still empty.
            if (DeviceFragment.cloudDevices.isEmpty()) {
                fList.put(new DeviceInfo(0l, "cloudDevice", "cloudDevice", "", "", -1, -1, -1));
            }
            // The database row carries the account name, read from the "account" preference.
            new DatabaseManager(this).addDevice(name, did, PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("account", ""), "", user, pwd, 3, 0);
            DeviceFragment.cloudDevices.add(info);
            fList.put(info);
        } else {
            new DatabaseManager(this).addDevice(name, did, "", "", user, pwd, 3, 0);
            DeviceInfo devLocal = new DeviceInfo(0l, "localDevice", "localDevice", "", "", -1, -1, -1);
            // contains relies on DeviceInfo.equals; the group entry is taken out and added back
            // after the new device, so it ends up after it.
            if (fList.list().contains(devLocal)) {
                fList.deleteCloudDevice(devLocal);
            }
            fList.add(info);
            fList.add(devLocal);
        }
        ToastUtil.showToast(this, getString(R.string.tips_add_camera_ok));
        // The broadcast goes out before the result is set and the screen finishes.
        Intent status = new Intent(UPDATE_DEVICE_STATUS_SUCCESS);
        status.putExtra("DID", did);
        MyApplication.app.sendBroadcast(status);
        Intent intent = new Intent();
        intent.putExtra("DID", did);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending timeout and unregisters the receiver, matching setUpListeners.
        handler.removeCallbacks(timeout);
        unregisterReceiver(receiver);
    }
}
