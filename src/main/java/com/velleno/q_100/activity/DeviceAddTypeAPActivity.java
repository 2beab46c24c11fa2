/*
 * Guides the user through adding a camera in hotspot (AP) mode. A three-second countdown gates the
 * first button, then a background thread polls the phone's SSID every 500 ms, and once the phone
 * is on a network whose name starts with "ZWAP_" a ShakeManager search is started. Search replies
 * reach searchAPHandler on the main thread, which filters the DID, stores new devices through
 * getAPDevice in the database and FList, and calls refreshDeviceStatus. That broadcasts a status
 * request and registers a receiver for the reply; a status of 1 opens WifiConfigActivity, and when
 * it returns this screen finishes with the DID as its result. The polling thread, uiHandler and
 * the lifecycle callbacks share the flags zwapConn, isResume and isSearchWifi.
 */
package com.velleno.q_100.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.echosoft.gcd10000.core.shake.ShakeManager;
import com.echosoft.gcd10000.global.FList;
import com.velleno.q_100.MyApplication;
import com.velleno.q_100.R;
import com.velleno.q_100.database.DatabaseManager;
import com.velleno.q_100.fragment.DeviceFragment;
import com.velleno.q_100.model.DeviceInfo;
import com.velleno.q_100.util.DoubleClickAble;
import com.velleno.q_100.util.LogManager;
import com.velleno.q_100.util.NetConnUtil;
import com.velleno.q_100.util.NetworkUtils;
import com.velleno.q_100.util.ToastUtil;
import com.velleno.q_100.view.CustomDialog;
import com.velleno.q_100.view.TimerCountdownView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class DeviceAddTypeAPActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvStatus;
    private TextView tvWifiTip;
    private TextView tvTip;
    private LinearLayout layoutLamb;
    private LinearLayout layoutStatus;
    private ImageView ivLamb;
    private ImageView ivWifi;
    private TextView tvWifi;
    private LinearLayout layoutWifi;
    private ImageView ivConn;
    private EditText etNikename;
    private EditText etPwd;
    private EditText etUsername;

    private Handler timerHandler;
    private Timer mtimer;

    /**
     * Action broadcast by refreshDeviceStatus to ask for a device's status; the answer comes back
     * under RET_UPDATE_DEVICE_STATUS_SUCCESS, the only action the receiver is registered for.
     */
    private String UPDATE_DEVICE_STATUS_SUCCESS = "DevicevEditActivity_UPDATE_DEVICE_STATUS_SUCCESS";
    private String RET_UPDATE_DEVICE_STATUS_SUCCESS = "DeviceFragment_RET_UPDATE_DEVICE_STATUS_SUCCESS";
    private SharedPreferences session;
    private CustomDialog dialog;
    /**
     * Request code for WifiConfigActivity; onActivityResult finishes this screen when it returns,
     * whatever the result code.
     */
    private static final int REQUEST_CODE_AP_SET = 1;
    /**
     * Seconds left before the first button is enabled; it is post-decremented on the timer thread,
     * so the ticks carry 3, 2, 1, 0.
     */
    private int count = 3;
    /**
     * Set on the first press of the button; later presses open Wi-Fi settings or restart the flow
     * instead of starting another polling thread.
     */
    private boolean load = false;
    /**
     * Whether the last poll saw a ZWAP_ network; uiHandler acts only when this changes, so the 500
     * ms polls neither rebuild the UI nor reopen the dialog each time.
     */
    private boolean zwapConn = false;
    private static final int TIME_OUT = 0;
    private Handler uiHandler;
    /**
     * Ensures the ShakeManager search starts once per activity instance, even though every poll on
     * a ZWAP_ network reaches that check.
     */
    private boolean shakeStart = false;
    /**
     * DID of the device found or added; empty until then, and the back button and onActivityResult
     * return it only when non-empty.
     */
    private String curDid = "";
    /**
     * Written by ZWAPThread on its own thread and read by uiHandler when it shows the network
     * name.
     */
    private String curWifi = "";
    /**
     * Tracks receiver registration so regFilter registers only once and onDestroy unregisters only
     * a registered receiver.
     */
    private boolean regFilter = false;
    /**
     * Set once WifiConfigActivity has been opened, so a repeated status-1 reply does not open it a
     * second time.
     */
    private boolean wifiActiLoad = false;
    /**
     * Loop condition of ZWAPThread; cleared in onDestroy to end the polling.
     */
    private boolean isSearchWifi = true;
    /**
     * Cleared in onPause; while false the polling thread reports the network as lost, so after
     * returning from Wi-Fi settings the connected state and the dialog are built again.
     */
    private boolean isResume = true;
    private CustomDialog addDialog;
    private boolean isLogin = false;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_device_ap_alarm);
    }

    @Override
    public void setUpView() {
        ivBack = (ImageView) findViewById(R.id.iv_left_back);
        tvTitle = (TextView) findViewById(R.id.tv_top_title);
        tvStatus = (TextView) findViewById(R.id.ap_status_tv);
        tvWifiTip = (TextView) findViewById(R.id.acti_ap_status_tv);
        tvTip = (TextView) findViewById(R.id.acti_ap_tip_tv);
        layoutLamb = (LinearLayout) findViewById(R.id.layout_lamb);
        layoutStatus = (LinearLayout) findViewById(R.id.layout_status);
        tvWifi = (TextView) findViewById(R.id.acti_add_ap_lamb_wifi_tv);
        layoutWifi = (LinearLayout) findViewById(R.id.acti_add_ap_lamb_wifi);
        ivLamb = (ImageView) findViewById(R.id.acti_add_ap_lamb);
        // ap_lamb is cast to AnimationDrawable below, so it has to be an animation resource.
        ivLamb.setImageResource(R.drawable.ap_lamb);
        ivWifi = (ImageView) findViewById(R.id.ap_wifi_iv);
        ivConn = (ImageView) findViewById(R.id.acti_ap_conn);
        tvTitle.setText(R.string.add_type_ap);
        ivBack.setBackgroundResource(R.drawable.top_back_left_selector);
        AnimationDrawable ad = (AnimationDrawable) ivLamb.getDrawable();

        ad.start();
        tvWifi.setTextColor(getResources().getColor(R.color.gray_bg));
        // Placeholder suffix; the first timer tick fires at once and replaces this text.
        tvWifi.setText(tvWifi.getText().toString() + " 5 s");
        // Stays disabled until the countdown reaches zero; the click listener is attached only
        // then as well.
        layoutWifi.setEnabled(false);
    }

    @Override
    public void setUpListeners() {
        ivBack.setOnClickListener(this);

        // Runs on the main thread with each tick's remaining count. Example: ticks carry 3, 2, 1,
        // 0 at 0, 1, 2 and 3 s; the 0 tick shows the alarm prompt, stops the timer and enables the
        // button.
        timerHandler = new Handler() {
            public void handleMessage(Message msg) {
                int count = msg.what;
                if (count <= 0) {
                    // Resets the field, which the post-decrement has already taken below zero;
                    // testing <= 0 also covers a tick queued before cancel took effect.
                    DeviceAddTypeAPActivity.this.count = 0;
                    tvWifi.setText(getString(R.string.add_type_ap_alarm));
                    tvWifi.setTextColor(getResources().getColor(R.color.login_button_background));
                    mtimer.cancel();
                    layoutWifi.setEnabled(true);
                    layoutWifi.setOnClickListener(DeviceAddTypeAPActivity.this);
                } else {
                    tvWifi.setText(getString(R.string.add_type_ap_alarm_no) + " " + count + " s");
                }
            }
        };
        // Applies the polling thread's reports on the main thread: 1 means the phone is on a ZWAP_
        // network, 2 means it is not.
        uiHandler = new Handler() {
            public void handleMessage(Message msg) {
                final int what = msg.what;
                if (1 == what) {
                    if (!zwapConn) {
                        tvStatus.setText(curWifi);
                        ivConn.setBackgroundResource(R.drawable.ap_conn);
                        tvWifi.setText(getString(R.string.ctxReconnect));
                        tvWifi.setTextColor(getResources().getColor(R.color.login_button_background));
                        zwapConn = true;
                        if (DeviceAddTypeAPActivity.this != null && !DeviceAddTypeAPActivity.this.isFinishing()) {
                            // Starts the countdown dialog that waits for the device to report
                            // itself online.
                            showDialog();
                        }
                    }
                } else if (2 == what) {
                    if (zwapConn) {
                        tvStatus.setText(getString(R.string.tips_wifi_disconnect));
                        tvWifi.setText(getString(R.string.add_type_ap_wifi_tip2));
                        tvWifi.setTextColor(getResources().getColor(R.color.black));
                        // Leaving the hotspot abandons the wait, so the countdown dialog is
                        // closed.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        zwapConn = false;
                    }
                }
            }
        };
        // The TimerTask runs on the timer's own thread, so it hands the count to timerHandler
        // instead of touching views; the first run has delay TIME_OUT (0) and then repeats every
        // second.
        mtimer = new Timer("timer_verify_code");
        mtimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = count--;
                timerHandler.sendMessage(message);
            }
        }, TIME_OUT, 1000);

        session = PreferenceManager.getDefaultSharedPreferences(this);
        // Used after a dialog timeout to check whether mobile data is connected.
        connUtil = new NetConnUtil(this);
        // Picks the storage path in getAPDevice: cloud list and the account's rows when logged in,
        // local database otherwise.
        isLogin = session.getBoolean("isLogin", false);
    }

    @Override
    public void onClick(View v) {
        // Ignores the second tap of a rapid double tap.
        if (DoubleClickAble.isFastDoubleClick()) return;
        switch (v.getId()) {
            case R.id.iv_left_back:
                // Returns the DID even when the device was only found and not newly added, since
                // curDid is also set for devices already known.
                if (curDid.length() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("DID", curDid);
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
                break;
            case R.id.acti_add_ap_lamb_wifi:
                // First press: swap the lamp step for the Wi-Fi step and start polling the SSID.
                if (!load) {
                    layoutLamb.setVisibility(View.GONE);
                    ivWifi.setVisibility(View.VISIBLE);
                    tvTip.setText("");
                    tvWifiTip.setText(getString(R.string.add_type_ap_wifi_tip1));
                    tvStatus.setText(getString(R.string.tips_wifi_disconnect));
                    tvWifi.setText(getString(R.string.add_type_ap_wifi_tip2));
                    tvWifi.setTextColor(getResources().getColor(R.color.black));
                    load = true;
                    new ZWAPThread().start();
                } else {
                    // Later presses: when the phone is not yet on the hotspot, open the system
                    // Wi-Fi settings; when it is already on it, start the flow again.
                    if (!zwapConn) {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    } else {
                        // 重新配网
                        startActivity(new Intent(this, DeviceAddTypeAPActivity.class));
                        // The new instance is started without a request code, and this one
                        // finishes without setting a result, so the launching screen receives null
                        // data.
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only if regFilter ran, because unregistering a receiver that was never
        // registered throws.
        if (receiver != null && regFilter) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Ends ZWAPThread's loop after its current sleep; the thread itself is not interrupted.
        isSearchWifi = false;
        if (ShakeManager.getInstance().isShaking()) {
            ShakeManager.getInstance().stopShaking();
        }
    }

    // Polls the current SSID and starts the device search once the phone joins a ZWAP_ hotspot
    private class ZWAPThread extends Thread {

        @Override
        public void run() {
            // Each pass reads the SSID, posts 1 or 2 to uiHandler and sleeps 500 ms, so uiHandler
            // gets about two reports a second.
            while (isSearchWifi) {
                curWifi = NetworkUtils.getSSIDByNetWorkId(getApplicationContext());
                // isResume keeps a paused screen from being treated as connected.
                if (!TextUtils.isEmpty(curWifi) && curWifi.startsWith("ZWAP_") && isResume) {
                    Message msg = new Message();
                    msg.what = 1;
                    uiHandler.sendMessage(msg);
                    if (!shakeStart) {
                        ShakeManager.getInstance().setHandler(searchAPHandler);
                        // The search is limited to 20 seconds, and its results arrive at
                        // searchAPHandler as message 18.
                        ShakeManager.getInstance().setSearchTime(20 * 1000);
                        ShakeManager.getInstance().shaking();
                        shakeStart = true;
                    }
                } else {
                    Message msg = new Message();
                    msg.what = 2;
                    uiHandler.sendMessage(msg);
                }
                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Receives ShakeManager results on the main thread; message 18 carries JSON text with ip and
     * DID fields.
     */
    private Handler searchAPHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 18:
                    String data = msg.obj.toString();
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject jsonObject = null;
                        String ip = "";
                        String did = "";
                        try {
                            jsonObject = new JSONObject(data);
                            ip = jsonObject.getString("ip");
                            did = jsonObject.getString("DID");
                            // Only DIDs matching one of these patterns are accepted, for example
                            // one whose characters 1 to 4 are ZWYZ or one starting with KYPTP. A
                            // DID too short for these substrings throws and is logged by the catch
                            // below.
                            if (!TextUtils.isEmpty(did) && !TextUtils.isEmpty(ip)
                                    && ("ZWYZ".equals(did.substring(1, 5))
                                    || did.substring(0, 5).equalsIgnoreCase("KYPTP")
                                    || did.substring(0, 6).equalsIgnoreCase("SZWAAA")
                                    || did.substring(0, 6).contains("NGLS")
                                    || did.substring(0, 6).contains("NGL")
                                    || did.substring(0, 6).contains("IOTB"))) {
                                // A device FList already holds is not added again, but its status
                                // is still requested so the flow can go on to WifiConfigActivity.
                                if (FList.getInstance().isLocalDevice(did)) {
                                    curDid = did;
                                    ToastUtil.showToast(DeviceAddTypeAPActivity.this, getString(R.string.dev_has_been_exist));
                                    refreshDeviceStatus(curDid);
                                    if (ShakeManager.getInstance().isShaking()) {
                                        ShakeManager.getInstance().stopShaking();
                                    }
                                    return;
                                }

                                // A DID of exactly 20 characters or an ip longer than 15
                                // characters is ignored; curDid stays unchanged and the search
                                // keeps running.
                                if (did.length() == 20) return;
                                if (ip.length() > 15) return;

                                curDid = did;
                                getAPDevice(did);
                            }
                        } catch (Exception e) {
                            LogManager.i("TAG", e.getMessage());
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Saves the found device with user admin and an empty password, then mirrors it into the
     * in-memory lists. When logged in, it is stored under the session's account and appended to
     * cloudDevices, and a cloudDevice group header is put into FList before the first cloud
     * device. When logged out, it is stored without an account and the localDevice header is added
     * again after the new device.
     */
    private void getAPDevice(String did) {
        // A reply can arrive after the user has left; nothing is stored then.
        if (isFinishing()) return;
        String name = DeviceFragment.getDidNumber(did);
        DeviceInfo info = new DeviceInfo(1l, name, curDid, "admin", "", 0, 3, 0);
        if (isLogin) {
            LogManager.e("dev_","ap_isLogin");
            new DatabaseManager(this).addDevice(name, curDid, session.getString("account", ""), "", "admin", "", 3, 0);
            if (DeviceFragment.cloudDevices.size() > 0) {
                DeviceFragment.cloudDevices.add(info);
                FList.getInstance().put(info);
            } else {
                DeviceInfo devGroup = new DeviceInfo(0l, "cloudDevice", "cloudDevice", "", "", -1, -1, -1);
                DeviceFragment.cloudDevices.add(info);
                FList.getInstance().put(devGroup);
                FList.getInstance().put(info);
            }
            ToastUtil.showToast(DeviceAddTypeAPActivity.this, getString(R.string.tips_add_camera_ok));
        } else {
            new DatabaseManager(this).addDevice(name, curDid, "", "", "admin", "",3,0);
            ToastUtil.showToast(DeviceAddTypeAPActivity.this, getString(R.string.tips_add_camera_ok));

            // With an empty FList the header is simply added after the device; otherwise an equal
            // header already present is deleted first so it is not listed twice.
            if (FList.getInstance().size() == 0) {
                DeviceInfo devLocal = new DeviceInfo(0l, "localDevice", "localDevice", "", "", -1, -1, -1);
                FList.getInstance().add(info);
                FList.getInstance().add(devLocal);
            } else {
                DeviceInfo devLocal = new DeviceInfo(0l, "localDevice", "localDevice", "", "", -1, -1, -1);
                if (FList.getInstance().list().contains(devLocal)) {
                    FList.getInstance().deleteCloudDevice(devLocal);
                }
                FList.getInstance().add(info);
                FList.getInstance().add(devLocal);
            }
        }

        // Requests the new device's status and ends the search, since each run adds only one
        // device.
        refreshDeviceStatus(curDid);
        if (ShakeManager.getInstance().isShaking()) {
            ShakeManager.getInstance().stopShaking();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reached when WifiConfigActivity returns, whatever its result code; the DID is passed on
        // to this screen's caller.
        if (requestCode == REQUEST_CODE_AP_SET) {
            if (curDid.length() > 0) {
                Intent intent = new Intent();
                intent.putExtra("DID", curDid);
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
        }
    }

    /**
     * Registers the reply receiver before broadcasting, so a quick reply is not missed. Does
     * nothing once the activity is finishing, which also ends the repeated requests made by the
     * receiver.
     */
    private void refreshDeviceStatus(String did) {
        if (isFinishing()) return;
        this.regFilter();
        Intent intent = new Intent();
        intent.putExtra("DID", did);
        intent.setAction(UPDATE_DEVICE_STATUS_SUCCESS);
        MyApplication.app.sendBroadcast(intent);
    }

    /**
     * Handles status replies. A status of 1 while WifiConfigActivity is not yet open closes the
     * countdown dialog and opens that screen with the DID. Any other reply, including one after
     * that screen has opened, sends another request through refreshDeviceStatus.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (RET_UPDATE_DEVICE_STATUS_SUCCESS.equals(action)) {
                // A reply without a status counts as -1, so it is treated as not online and the
                // status is requested again.
                int status = intent.getIntExtra("status", -1);
                if (status == 1 && !wifiActiLoad) {
                    if (!(DeviceAddTypeAPActivity.this == null || DeviceAddTypeAPActivity.this.isFinishing())) {
                        ToastUtil.showToast(DeviceAddTypeAPActivity.this, getString(R.string.deviceonline));
                        dialog.dismiss();
                        Intent i = new Intent(DeviceAddTypeAPActivity.this, WifiConfigActivity.class);
                        i.putExtra("did", curDid);
                        startActivityForResult(i, REQUEST_CODE_AP_SET);
                        wifiActiLoad = true;
                    }
                } else {
                    refreshDeviceStatus(curDid);
                }
            }
        }
    };

    public void regFilter() {
        if (!regFilter) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(RET_UPDATE_DEVICE_STATUS_SUCCESS);
            registerReceiver(receiver, filter);
            regFilter = true;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:

                    break;
            }
        }
    };

    /**
     * Shows a countdown whose maximum is set to 0.5 in TimerCountdownView's units. When it
     * expires, the dialog reports a timeout and, unless the user has opted out, offers the mobile
     * data settings if mobile data is connected.
     */
    private void showDialog() {
        dialog = new CustomDialog(this, R.style.CommonDialogStyle, R.layout.dialog_timer);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
        final TimerCountdownView view = (TimerCountdownView) dialog.findViewById(R.id.dialog_timer_timer);
        final TextView tvTime = (TextView) dialog.findViewById(R.id.dialog_timer_tv);
        tvTime.setTextColor(getResources().getColor(R.color.login_button_background));
        view.setMaxTime(0.5);
        view.updateView();
        view.addCountdownTimerListener(new TimerCountdownView.CountdownTimerListener() {
            @Override
            public void onCountDown(String time) {
                tvTime.setText(time);
            }

            @Override
            public void onTimeArrive(boolean arrive) {
                if (arrive) {
                    if (!(DeviceAddTypeAPActivity.this == null || DeviceAddTypeAPActivity.this.isFinishing())) {
                        ToastUtil.showToast(DeviceAddTypeAPActivity.this, getString(R.string.channel_request_timeout));
                        // Closes the countdown dialog held in the field; the dialog declared below
                        // is a separate, local one.
                        DeviceAddTypeAPActivity.this.dialog.dismiss();
                        // The notCheckAP preference, set by the mobile_not button below, turns
                        // this mobile-data prompt off for later runs.
                        if (!session.getBoolean("notCheckAP", false)) {
                            if (connUtil.checkMobileConn()) {
                                CustomDialog dialog = new CustomDialog(DeviceAddTypeAPActivity.this, R.style.CommonDialogStyle, R.layout.dialog_close_mobile);
                                dialog.setCanceledOnTouchOutside(true);
                                dialog.setCancelable(true);
                                dialog.show();
                                dialog.findViewById(R.id.mobile_set).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent("android.settings.DATA_ROAMING_SETTINGS");
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                });

                                dialog.findViewById(R.id.mobile_not).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // commit writes synchronously, so the choice is stored
                                        // before the dialog closes.
                                        session.edit().putBoolean("notCheckAP", true).commit();
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Created in setUpListeners and null before that.
     */
    private NetConnUtil connUtil = null;

    private void showAddDialog() {
        if (addDialog == null) {
            addDialog = new CustomDialog(this, R.style.CommonDialogStyle, R.layout.dialog_ap_add);
            addDialog.setCanceledOnTouchOutside(false);
            addDialog.setCancelable(false);
            addDialog.show();
            etNikename = (EditText) addDialog.findViewById(R.id.app_add_nikename_et);
            etPwd = (EditText) addDialog.findViewById(R.id.ap_add_pwd_et);
            etUsername = (EditText) addDialog.findViewById(R.id.ap_add_username_et);
            TextView tvDid = (TextView) addDialog.findViewById(R.id.app_add_did_tv);
            tvDid.setText(curDid);
            etUsername.setText("admin");
            etNikename.setText(DeviceFragment.getDidNumber(curDid));
            addDialog.findViewById(R.id.ap_add_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceAddTypeAPActivity.this.addDialog.dismiss();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Suspends the ZWAP_ check in ZWAPThread until onResume sets the flag again.
        isResume = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
    }
}
