/*
 * Runs the account sign-in. Password sign-in posts account and password as JSON to a login URL
 * chosen by serviceArea; third-party sign-in first gets a platform uid through UMShareAPI, then
 * asks the server for the account bound to it. Both answers arrive on a Handler that reads the
 * code with LoginDataUtils: code "0" writes the session through saveSession and goMain opens
 * MainActivity, third-party code "2" opens ThirdEnrollActivity, other codes show a toast.
 * showLoading and dismissLoading bracket each request with one reused dialog, and setUpListeners
 * may sign in at once from stored values.
 */
package com.velleno.q_100.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.echosoft.erp.constants.ErpConstants;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.velleno.q_100.R;
import com.velleno.q_100.util.DoubleClickAble;
import com.velleno.q_100.util.LanguageTypeUtils;
import com.velleno.q_100.util.LogManager;
import com.velleno.q_100.util.LoginDataUtils;
import com.velleno.q_100.util.MyHttpOperate;
import com.velleno.q_100.util.ToastUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * 登录. Signs in with the account (phone or e-mail) and password, or through a third-party
 * account; on success the session is stored and the main screen opens. Extra logOut: never
 * signs in by itself; logIn: opened from the main screen.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "LoginActivity";
    /**
     * receiver is registered for exactly this string, so a broadcast under any other spelling will
     * not reach it.
     */
    private static final String REGISTER_ACTION = "RRGISTER_SUCCESS";

    private EditText et_account, et_password;
    private CheckBox cb_auto_login;
    private Button btn_login;
    private TextView tv_register, tv_forget_pwd, tv_qq, tv_wechat, tv_twitter;
    private ImageView mLeftBtn;
    private Dialog exitDialog;

    /**
     * Default shared preferences, read here and written by saveSession; other screens read the
     * same keys, such as isLogin and account in DevicevEditActivity.
     */
    private SharedPreferences session;
    /**
     * 1 selects the first login URL in login(), any other value the second; saveSession writes it
     * back so the choice is kept.
     */
    private int serviceArea;
    private boolean logIn, logOut;
    /**
     * Notification target passed on to MainActivity, or to ThirdEnrollActivity as notiDid.
     */
    private String notiDid, notiChannel;
    /**
     * Filled by the platform callback just before thirdLogin runs and read by its handler.
     */
    private String thirdUid = "", thirdName = "";

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        session = PreferenceManager.getDefaultSharedPreferences(this);
        logIn = getIntent().getBooleanExtra("logIn", false);
        logOut = getIntent().getBooleanExtra("logOut", false);
        notiDid = getIntent().getStringExtra("noti_did");
        notiChannel = getIntent().getStringExtra("noti_channel");
        // 大陆 1 / 海外 2, as the other account screens choose their server
        if (LanguageTypeUtils.initLanguageActivity(getApplicationContext()) == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) {
            // A stored serviceArea wins; the language only sets the default, so simplified Chinese
            // with nothing stored gives 1 and any other language gives 2.
            serviceArea = session.getInt("serviceArea", 1);
        } else {
            serviceArea = session.getInt("serviceArea", 2);
        }
        // Registered here and unregistered in onDestroy.
        registerReceiver(receiver, new IntentFilter(REGISTER_ACTION));
    }

    @Override
    public void setUpView() {
        et_account = (EditText) findViewById(R.id.et_account);
        et_password = (EditText) findViewById(R.id.et_password);
        et_password.setTypeface(Typeface.DEFAULT);
        cb_auto_login = (CheckBox) findViewById(R.id.cb_auto_login);
        btn_login = (Button) findViewById(R.id.btn_login);
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
        tv_qq = (TextView) findViewById(R.id.tv_qq);
        tv_wechat = (TextView) findViewById(R.id.tv_wechat);
        tv_twitter = (TextView) findViewById(R.id.tv_twitter);
        ((TextView) findViewById(R.id.tv_top_title)).setText(getString(R.string.account_login));
        findViewById(R.id.iv_right_back).setVisibility(View.GONE);
        // opened from the main screen: the back button returns to it
        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        // INVISIBLE rather than GONE keeps the button's space in the title bar when it is hidden.
        mLeftBtn.setVisibility(logIn ? View.VISIBLE : View.INVISIBLE);

        boolean autoLogin = session.getBoolean("autoLogin", false);
        et_account.setText(session.getString("account", ""));
        // The password is prefilled only with auto-login on, matching loginHandler, which stores
        // it only then.
        cb_auto_login.setChecked(autoLogin);
        if (autoLogin) {
            et_password.setText(session.getString("password", ""));
        }
    }

    @Override
    public void setUpListeners() {
        mLeftBtn.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_forget_pwd.setOnClickListener(this);
        tv_qq.setOnClickListener(this);
        tv_wechat.setOnClickListener(this);
        tv_twitter.setOnClickListener(this);
        // Opened at start with auto-login on (after the unlock when security is on): signs in at once.
        if (!logOut && session.getBoolean("autoLogin", false)
                && !TextUtils.isEmpty(et_account.getText()) && !TextUtils.isEmpty(et_password.getText())) {
            // Runs only when not opened with logOut, auto-login is stored as on, and setUpView
            // prefilled both fields.
            login();
        }
    }

    @Override
    public void onClick(View v) {
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tv_forget_pwd:
                String account = et_account.getText().toString().trim();
                Intent intent;
                // An account containing "@" goes to the e-mail reset; anything else, an empty
                // field included, goes to the phone reset with isPhone.
                if (account.contains("@")) {
                    intent = new Intent(this, ForgetPasswordByEmailActivity.class);
                } else {
                    intent = new Intent(this, ForgetPasswordActivity.class);
                    intent.putExtra("isPhone", true);
                }
                intent.putExtra("account", account);
                startActivity(intent);
                break;
            case R.id.tv_qq:
                thirdPartySignIn(SHARE_MEDIA.QQ, "QQ");
                break;
            case R.id.tv_wechat:
                thirdPartySignIn(SHARE_MEDIA.WEIXIN, "WeChat");
                break;
            case R.id.tv_twitter:
                thirdPartySignIn(SHARE_MEDIA.TWITTER, "Twitter");
                break;
            default:
                break;
        }
    }

    private void login() {
        // Account trimmed, password as typed; each must be non-empty before a request is sent.
        String account = et_account.getText().toString().trim();
        String pwd = et_password.getText().toString();
        if (account.length() == 0) {
            ToastUtil.showToast(this, getString(R.string.login_name));
            return;
        }
        if (pwd.length() == 0) {
            ToastUtil.showToast(this, getString(R.string.inputpassword));
            return;
        }
        String url;
        // serviceArea 1 picks the first server, any other value the second.
        if (serviceArea == 1) {
            url = "http://erp.vendor.example:8080/p6s/api/mgr/terminal/login/" + ErpConstants.ECHOSOFT_APPKEY;
        } else {
            url = "http://erp-intl.vendor.example:8090/p6s/api/mgr/terminal/login/" + ErpConstants.ECHOSOFT_APPKEY;
        }
        JSONObject json = new JSONObject();
        // A failure building the JSON is only logged, and the request still goes out with what was
        // put.
        try {
            json.put("account", account);
            json.put("pwd", pwd);
        } catch (Exception e) {
            LogManager.e(TAG, e.toString());
        }
        // The dialog stays up until loginHandler dismisses it, whatever the result.
        showLoading();
        MyHttpOperate.request(loginHandler, url, 1, json.toString());
    }

    @SuppressLint("HandlerLeak")
    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed first so every outcome, a failure code included, clears the dialog.
            dismissLoading();
            // msg.obj is taken as the raw response text, from which LoginDataUtils reads the code
            // and the data.
            String result = (String) msg.obj;
            String code = LoginDataUtils.getCode(result);
            if ("0".equals(code)) {
                SharedPreferences.Editor editor = session.edit();
                // The password is stored only with auto-login checked and cleared otherwise, so
                // setUpView prefills it next time only in that case.
                editor.putString("password", cb_auto_login.isChecked() ? et_password.getText().toString() : "");
                editor.putBoolean("autoLogin", cb_auto_login.isChecked());
                // Marks this as a password session and clears any third-party name left from an
                // earlier sign-in.
                editor.putBoolean("thirdPartyLogin", false);
                editor.putString("thirdPartyName", "");
                // Only a readable account object leads on; otherwise saveSession has shown a toast
                // and the user stays here.
                if (saveSession(editor, LoginDataUtils.getData(result))) {
                    goMain();
                }
            } else if ("1".equals(code)) {
                ToastUtil.showToast(LoginActivity.this, getString(R.string.param_error));
            } else if ("2".equals(code)) {
                ToastUtil.showToast(LoginActivity.this, getString(R.string.user_pwd_error));
            } else if ("3".equals(code)) {
                ToastUtil.showToast(LoginActivity.this, getString(R.string.no_account_info));
            } else {
                ToastUtil.showToast(LoginActivity.this, getString(R.string.server_data_exception));
            }
        }
    };

    /** Stores what the other screens read of the session; data is the server's account object. */
    private boolean saveSession(SharedPreferences.Editor editor, String data) {
        try {
            JSONObject account = new JSONObject(data);
            // getString throws when "account" is missing, reaching the catch before commit, so
            // none of this editor's changes are written; the optString values fall back to empty
            // instead.
            editor.putString("account", account.getString("account"));
            editor.putString("region", account.optString("country"));
            editor.putString("USER_ID", account.optString("id"));
            // mid is written only when present, so an earlier stored value stays when the answer
            // lacks it.
            if (account.has("mid")) {
                editor.putString("mid", account.getString("mid"));
            }
            editor.putString("cloud_local", "cloud");
            editor.putInt("serviceArea", serviceArea);
            editor.putBoolean("isLogin", true);
            // commit writes at once, so the keys are in place before goMain starts MainActivity.
            editor.commit();
            return true;
        } catch (Exception e) {
            LogManager.e(TAG, "login answer without account: " + data);
            ToastUtil.showToast(this, getString(R.string.server_data_exception));
            return false;
        }
    }

    private void goMain() {
        // closes a main screen left under this one (log out, or opened from its menu)
        sendBroadcast(new Intent("LOGIN_SUCCESS"));
        Intent intent = new Intent(this, MainActivity.class);
        // The notification target is passed on only when this screen received a non-empty DID.
        if (notiDid != null && notiDid.length() > 0) {
            intent.putExtra("noti_did", notiDid);
            intent.putExtra("noti_channel", notiChannel);
        }
        startActivity(intent);
        // finish keeps this screen off the back stack, and the fade applies to the switch just
        // started.
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void thirdPartySignIn(SHARE_MEDIA platform, final String platformName) {
        UMShareAPI.get(this).getPlatformInfo(this, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // Without a "name" in data the platform label is used, for example "WeChat".
                thirdUid = data.get("uid");
                thirdName = TextUtils.isEmpty(data.get("name")) ? platformName : data.get("name");
                thirdLogin();
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                // The platform error message is shown with the platform label; the user stays on
                // this screen.
                ToastUtil.showToast(LoginActivity.this, platformName + ": " + t.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
            }
        });
    }

    /** Signs in with the third-party account; one not yet bound to an account goes to ThirdEnrollActivity. */
    private void thirdLogin() {
        showLoading();
        MyHttpOperate.request(thirdLoginHandler,
                "http://erp.vendor.example:8080/p6s/api/mgr/terminal/thirdLogin/YOUR_API_KEY?attr2=" + Uri.encode(thirdUid), 0, "{}");
    }

    @SuppressLint("HandlerLeak")
    private Handler thirdLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissLoading();
            String result = (String) msg.obj;
            String code = LoginDataUtils.getCode(result);
            if ("0".equals(code)) {
                SharedPreferences.Editor editor = session.edit();
                // Third-party sessions store the uid under "username", clear the password and turn
                // auto-login off, so setUpListeners won't sign in by itself next time.
                editor.putString("username", thirdUid);
                editor.putString("password", "");
                editor.putBoolean("autoLogin", false);
                editor.putBoolean("thirdPartyLogin", true);
                editor.putString("thirdPartyName", thirdName);
                if (saveSession(editor, LoginDataUtils.getData(result))) {
                    goMain();
                }
            } else if ("2".equals(code)) {
                // Code "2": the uid has no bound account yet, so enrollment gets the uid, display
                // name and notification DID while this screen stays open under it.
                Intent intent = new Intent(LoginActivity.this, ThirdEnrollActivity.class);
                intent.putExtra("notiDid", notiDid);
                intent.putExtra("username", thirdUid);
                intent.putExtra("password", "");
                intent.putExtra("thirdPartyName", thirdName);
                startActivity(intent);
            } else if ("1".equals(code)) {
                ToastUtil.showToast(LoginActivity.this, getString(R.string.param_error));
            } else {
                ToastUtil.showToast(LoginActivity.this, getString(R.string.server_data_exception));
            }
        }
    };

    private void showLoading() {
        // Built once and reused; not cancelable, so only dismissLoading closes it.
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
    }

    private void dismissLoading() {
        // Does nothing when the dialog was never built or is already hidden, so onDestroy can call
        // it in every case.
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
    }

    /** A registration finished: its account goes into the account field. */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The account is read back from the preferences, not from the broadcast, and the
            // password field is emptied.
            et_account.setText(session.getString("account", ""));
            et_password.setText("");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog still showing so its window does not outlive the activity.
        dismissLoading();
        unregisterReceiver(receiver);
    }
}
