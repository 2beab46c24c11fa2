/*
 * Runs a three-step exchange driven by broadcasts. add() asks whether the camera is online, the
 * receiver follows an online answer with a login check, and an accepted login sends a PUT with the
 * camera's DID, user and password to the recorder's channel. The shared waiting flag gates every
 * step: add() sets it, and done() or the timeout clears it, so replies that arrive after a failure
 * or a timeout are ignored. One ten-second timeout covers the whole exchange, not each step. The
 * receiver is registered in setUpListeners and unregistered in onDestroy.
 */
package com.velleno.q_100.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.echosoft.gcd10000.core.global.DevicesManage;
import com.velleno.q_100.MyApplication;
import com.velleno.q_100.R;
import com.velleno.q_100.model.xmlconfig.RESPONSESTATUS;
import com.velleno.q_100.util.DoubleClickAble;
import com.velleno.q_100.util.HttpUtils;
import com.velleno.q_100.util.ToastUtil;
import com.velleno.q_100.util.XmlUtils;

/**
 * Puts an IP camera on a recorder's channel: extras "mydid" (the recorder), "ch" (the channel,
 * from 1) and "did" (the camera, if already known). The camera must be online and accept the
 * user and password; the recorder then keeps them for that channel. On success it broadcasts
 * RET_SET_CODEC_CFG_SUCCESS and finishes with result 10007.
 */
public class AddChannalByHandActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Action of the app-wide broadcast sent only after the recorder answers with statusCode "0".
     */
    public static final String RET_SET_CODEC_CFG_SUCCESS = "AddChannalByHandActivity_RET_SET_CODEC_CFG_SUCCESS";
    /**
     * Passed to setResult on success instead of RESULT_OK, so the caller must test for this value.
     */
    public static final int RESULT_ADDED = 10007;
    /**
     * These three actions are the answers the receiver waits for after checkStatus, verification
     * and cmd902.
     */
    private static final String GET_DEVICES_STATE = "com.echosoft.gcd10000.GET_DEVICES_STATE";
    private static final String RET_AUTH = "com.echosoft.gcd10000.RET_AUTH";
    private static final String GET_SET_CONFIG_BY_HTTP = "com.echosoft.gcd10000.GET_SET_CONFIG_BY_HTTP";
    /**
     * Sent with cmd902 and matched against the "tag" extra, so answers to other cmd902 calls on
     * the same recorder are skipped.
     */
    private static final String TAG_SET = "AddChannalByHandActivity_SET";
    /**
     * 10 000 ms, counted from add() until done() cancels it.
     */
    private static final int TIME_OUT = 10 * 1000;

    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvChannel;
    private EditText etDid, etUser, etPwd;
    /**
     * ch, myDid and the first did come from the extras; add() then overwrites did, user and pwd
     * from the fields, and the receiver compares replies against these values.
     */
    private String ch, myDid, did, user, pwd;
    private boolean waiting = false;
    private final Handler handler = new Handler();

    /**
     * BaseActivity calls this first in onCreate, so the extras are read before setUpView uses ch
     * and did.
     */
    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_channal_by_hand);
        Intent intent = getIntent();
        ch = intent.getStringExtra("ch");
        myDid = intent.getStringExtra("mydid");
        did = intent.getStringExtra("did");
    }

    @Override
    public void setUpView() {
        ivBack = (ImageView) findViewById(R.id.iv_left_back);
        tvTitle = (TextView) findViewById(R.id.tv_top_title);
        tvChannel = (TextView) findViewById(R.id.add_ch_channel_tv);
        etDid = (EditText) findViewById(R.id.add_ch_did_et);
        etUser = (EditText) findViewById(R.id.add_ch_user_et);
        etPwd = (EditText) findViewById(R.id.add_ch_pwd_et);
        ivBack.setBackgroundResource(R.drawable.top_back_left_selector);
        tvTitle.setText(R.string.btnManualAdd);
        // A missing ch leaves the label as the channel word alone, and add() then refuses to
        // start.
        tvChannel.setText(getString(R.string.channel) + " " + (ch == null ? "" : ch));
        if (did != null) {
            etDid.setText(did);
        }
        etUser.setText("admin");
    }

    @Override
    public void setUpListeners() {
        ivBack.setOnClickListener(this);
        findViewById(R.id.add_ch_ok).setOnClickListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(GET_DEVICES_STATE);
        filter.addAction(RET_AUTH);
        filter.addAction(GET_SET_CONFIG_BY_HTTP);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(receiver, filter);
    }

    @Override
    public void onClick(View v) {
        if (DoubleClickAble.isFastDoubleClick()) return;
        switch (v.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
            case R.id.add_ch_ok:
                add();
                break;
            default:
                break;
        }
    }

    private void add() {
        // A tap while an exchange runs is ignored, so only one exchange is in flight at a time.
        if (waiting) return;
        did = etDid.getText().toString().trim();
        user = etUser.getText().toString().trim();
        // The password is not trimmed, so its spaces are kept; the DID and user are trimmed.
        pwd = etPwd.getText().toString();
        // The camera may not be the recorder itself, so a DID equal to myDid is rejected like an
        // empty one.
        if (TextUtils.isEmpty(did) || did.equals(myDid)) {
            ToastUtil.showToast(this, getString(R.string.did_error));
            return;
        }
        if (TextUtils.isEmpty(myDid) || TextUtils.isEmpty(ch)) {
            ToastUtil.showToast(this, getString(R.string.ple_select_channel));
            return;
        }
        waiting = true;
        // The timeout is posted before the request, so the user gets a message even if no state
        // answer ever comes.
        handler.postDelayed(timeout, TIME_OUT);
        DevicesManage.getInstance().checkStatus(did);
    }

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            // Nothing is cancelled here; late replies are dropped by the waiting check in the
            // receiver.
            waiting = false;
            ToastUtil.showToast(AddChannalByHandActivity.this, getString(R.string.channel_request_timeout));
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // did is non-null from here on, because add() sets it before it sets waiting.
            if (!waiting) return;
            String action = intent.getAction();
            if (GET_DEVICES_STATE.equals(action) && did.equals(intent.getStringExtra("DID"))) {
                // Only status 1 counts as online; any other value, or a missing extra (default 0),
                // ends the exchange.
                if (intent.getIntExtra("status", 0) == 1) {
                    // waiting stays true; the answer arrives as RET_AUTH.
                    DevicesManage.getInstance().verification(did, user, pwd);
                } else {
                    done();
                    ToastUtil.showToast(AddChannalByHandActivity.this, getString(R.string.deviceoffline));
                }
            } else if (RET_AUTH.equals(action) && did.equals(intent.getStringExtra("DID"))) {
                // Any result other than "ok", including a missing one, is reported as a wrong user
                // or password.
                if ("ok".equals(intent.getStringExtra("result"))) {
                    // the camera accepts the login: the recorder keeps it on the channel
                    String body = "<IPCamera Version=\"1.0\"><DID>" + TextUtils.htmlEncode(did) + "</DID><UserName>"
                            + TextUtils.htmlEncode(user) + "</UserName><Password>" + TextUtils.htmlEncode(pwd)
                            + "</Password></IPCamera>";
                    // The request is a request line, a blank line (\r\n\r\n) and the XML body; for
                    // ch "2" the line is "PUT /Channels/2/IPCamera". The htmlEncode calls above
                    // escape characters such as & and < so that field input cannot break the XML.
                    DevicesManage.getInstance().cmd902(myDid, "PUT /Channels/" + ch + "/IPCamera\r\n\r\n" + body, TAG_SET);
                } else {
                    done();
                    ToastUtil.showToast(AddChannalByHandActivity.this, getString(R.string.user_pwd_error));
                }
            } else if (GET_SET_CONFIG_BY_HTTP.equals(action) && TAG_SET.equals(intent.getStringExtra("tag"))
                    && myDid.equals(intent.getStringExtra("deviceId"))) {
                // done() runs before the answer is judged, so the timeout cannot fire after either
                // outcome.
                done();
                RESPONSESTATUS status = XmlUtils.parseResponse(HttpUtils.getResponseXML(intent.getStringExtra("http")));
                if ("0".equals(status.statusCode)) {
                    ToastUtil.showToast(AddChannalByHandActivity.this, getString(R.string.tips_add_camera_ok));
                    MyApplication.app.sendBroadcast(new Intent(RET_SET_CODEC_CFG_SUCCESS));
                    // The result is set before finish() so that the caller receives RESULT_ADDED.
                    AddChannalByHandActivity.this.setResult(RESULT_ADDED);
                    finish();
                } else {
                    ToastUtil.showToast(AddChannalByHandActivity.this, getString(R.string.dev_add_failed));
                }
            }
        }
    };

    /**
     * Ends the exchange: it reopens add() and cancels the pending timeout.
     */
    private void done() {
        waiting = false;
        handler.removeCallbacks(timeout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending timeout so that its toast cannot show after the screen has closed.
        handler.removeCallbacks(timeout);
        unregisterReceiver(receiver);
    }
}
