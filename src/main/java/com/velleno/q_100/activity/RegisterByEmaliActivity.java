/*
 * Registers an account by email. It checks the email format and length, the password length and
 * that both password fields match, then posts a JSON request on an AsyncTask while a progress
 * dialog is shown. The stored service area chooses the mainland task or the overseas task, and
 * only the overseas request carries the country id from the "chooseAreaId" extra. On success the
 * email is saved in default shared preferences and a REGISTER_ACTION broadcast is sent so
 * RegisterActivity closes. Then this screen finishes. Result codes "2", "3" and "0" show error
 * toasts instead.
 */
package com.velleno.q_100.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.echosoft.core.utils.Toast;
import com.echosoft.core.utils.ValidateUtil;
import com.echosoft.erp.constants.ErpConstants;
import com.lingdian.common.tools.util.Tools;
import com.velleno.q_100.MyApplication;
import com.velleno.q_100.R;
import com.velleno.q_100.util.DataUtils;
import com.velleno.q_100.util.DoubleClickAble;
import com.velleno.q_100.util.LanguageTypeUtils;
import com.velleno.q_100.util.MyHttpOperate;

import org.json.JSONObject;

public class RegisterByEmaliActivity extends Activity implements View.OnClickListener {
    private static final String TAG = RegisterByEmaliActivity.class.getSimpleName();
    private EditText email;
    private EditText pwd;
    private EditText confirm_pwd;
    Button register;
    private Context mContext;
    private ImageView mLeftBtn; // 返回
    private ImageView mRightBtn;
    private TextView mTitle;
    /**
     * Set to true before each request; onPostExecute does nothing at all, not even dismiss the
     * dialog, unless it is true.
     */
    private boolean progressShow = true;
    /**
     * Created just before a task starts, so it exists when that task's onPostExecute dismisses it.
     */
    private ProgressDialog pd;

    private SharedPreferences session;// 存放账号及服务区域
    /**
     * onClick acts only on 1 or 2; any other stored value makes the register button do nothing.
     */
    private int serviceArea; // 大陆海外
    private String  chooseArea; // 国家id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_email);
        mContext = this;
        session = PreferenceManager.getDefaultSharedPreferences(mContext);
        initCompent();
        initDatas();
    }

    private void initCompent() {
        email = (EditText) findViewById(R.id.email);
        pwd = (EditText) findViewById(R.id.pwd);
        pwd.setTypeface(Typeface.DEFAULT);
        confirm_pwd = (EditText) findViewById(R.id.confirm_pwd);
        confirm_pwd.setTypeface(Typeface.DEFAULT);
        register = (Button) findViewById(R.id.register);
        mLeftBtn = (ImageView) this.findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) this.findViewById(R.id.iv_right_back);
        mTitle = (TextView) this.findViewById(R.id.tv_top_title);
    }

    private void initDatas() {
        mRightBtn.setVisibility(View.GONE);
        mTitle.setText(getString(R.string.wizard));
        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);

        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        register.setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            // Stays null if the launching intent lacks the extra.
            chooseArea = intent.getStringExtra("chooseAreaId");
        }

        //语言设置为中文，大陆版
        if (LanguageTypeUtils.initLanguageActivity(getApplicationContext()) == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) {
            // The stored value wins when present; otherwise the default is 1 under simplified
            // Chinese and 2 in any other language.
            serviceArea = session.getInt("serviceArea", 1);
        } else { // 海外
            serviceArea = session.getInt("serviceArea", 2);
        }
    }

    @Override
    public void onClick(View v) {
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        // Only the register button is handled here; the back button has its own listener.
        if (R.id.register == v.getId()) {
            if (serviceArea == 1) { // 大陆接口
                register();
            } else if (serviceArea == 2) { // 海外接口
                registerByInternational();
            }
        }
    }


    private void register() {
        String et_email = email.getText().toString();
        String pwd_str = pwd.getText().toString();
        String confirmPwdStr = confirm_pwd.getText().toString();
        // The pattern is checked only for non-empty input; an empty email still fails the next
        // check (length 0 < 5), but with the length message.
        if (!Tools.isEmpty(et_email)) {
            if (!ValidateUtil
                    .check("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$",
                            et_email)) {
                Toast.makeShort(mContext, getString(R.string.email_fmt_error));
                return;
            }
        }
        if (et_email.length() > 100 || et_email.length() < 5) {
            Toast.makeShort(mContext, R.string.email_too_long);
            return;
        }
        if (pwd_str == null || "".equals(pwd_str)) {
            Toast.makeShort(mContext, R.string.inputpassword);
            return;
        }
        if (pwd_str.length() > 20) {
            Toast.makeShort(mContext, R.string.password_length_error);
            return;
        }
        // Reads the length from the EditText, which holds the same text as pwd_str; together with
        // the check above a password must be 6 to 20 characters, so "abc12" (5) is rejected.
        if (pwd.length() < 6) {
            Toast.makeShort(mContext, R.string.password_length_short_error);
            return;
        }
        if (confirmPwdStr == null || "".equals(confirmPwdStr)) {
            Toast.makeShort(mContext, R.string.reinputpassword);
            return;
        }
        // Exact match is required, including case and spaces.
        if (!pwd_str.equals(confirmPwdStr)) {
            Toast.makeShort(mContext, R.string.differentpassword);
            return;
        }
        progressShow = true;
        // Indeterminate and not cancelable, so the user cannot dismiss it while the request is
        // running.
        pd = ProgressDialog.show(mContext, null, getString(R.string.loading),
                true, false);
        // Fields are read into the task up front; the network call runs off the main thread.
        new RegisterTask(et_email, pwd_str).execute();
    }


    /**
     * 国际版接口，大陆使用 register()
     */
    private void registerByInternational() {

        // Same validation as register(), step for step; only the task started at the end differs.
        String et_email = email.getText().toString();
        String pwd_str = pwd.getText().toString();
        String confirmPwdStr = confirm_pwd.getText().toString();
        if (!Tools.isEmpty(et_email)) {
            if (!ValidateUtil
                    .check("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$",
                            et_email)) {
                Toast.makeShort(mContext, getString(R.string.email_fmt_error));
                return;
            }
        }
        if (et_email.length() > 100 || et_email.length() < 5) {
            Toast.makeShort(mContext, R.string.email_too_long);
            return;
        }
        if (pwd_str == null || "".equals(pwd_str)) {
            Toast.makeShort(mContext, R.string.inputpassword);
            return;
        }
        if (pwd_str.length() > 20) {
            Toast.makeShort(mContext, R.string.password_length_error);
            return;
        }
        if (pwd.length() < 6) {
            Toast.makeShort(mContext, R.string.password_length_short_error);
            return;
        }
        if (confirmPwdStr == null || "".equals(confirmPwdStr)) {
            Toast.makeShort(mContext, R.string.reinputpassword);
            return;
        }
        if (!pwd_str.equals(confirmPwdStr)) {
            Toast.makeShort(mContext, R.string.differentpassword);
            return;
        }
        progressShow = true;
        pd = ProgressDialog.show(mContext, null, getString(R.string.loading),
                true, false);

        new RegisterTaskByInternational(et_email, pwd_str).execute();
    }


    /**
     * Same as RegisterTask except for the overseas endpoint and the extra country field.
     */
    class RegisterTaskByInternational extends AsyncTask<Object, Object, Object> {

        String email;
        String pwd;

        public RegisterTaskByInternational(String email, String pwd) {
            this.email = email;
            this.pwd = pwd;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // The endpoint path ends with the app key constant.
            String registerUri = "http://erp-intl.vendor.example:8090/p6s/api/mgr/terminal/register/" + ErpConstants.ECHOSOFT_APPKEY;

            JSONObject params2 = new JSONObject();
            try {
                // The email serves as both the account name and the email field.
                params2.accumulate("account", email);
                params2.accumulate("email", email);
                params2.accumulate("pwd", pwd);
                params2.accumulate("source", "1");
                params2.accumulate("country", chooseArea); //带上国家id
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);

            }
            // Runs on the background thread; the returned string goes to onPostExecute on the main
            // thread.
            String result = MyHttpOperate.requestPost(registerUri, params2.toString());
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (!progressShow) {
                return;
            }
            pd.dismiss();

            // The status code is taken from the raw response; the raw response itself is checked
            // for null and "-1" below.
            String resultInfo = DataUtils.getData((String) result);  //远程注册的结果

            // A null response or a raw "-1" both count as a server data failure.
            if (result != null && !"-1".equals(result)) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                try {
                    // "2" reports an enterprise serial error, "3" an email already in use, "0" a
                    // plain failure; any other code counts as success.
                    if ("2".equals(resultInfo)) {
                        Toast.makeShort(mContext, getString(R.string.enterprise_serial_error));
                    } else if ("3".equals(resultInfo)) {
                        Toast.makeShort(mContext, getString(R.string.email_used));
                    } else if ("0".equals(resultInfo)) {
                        Toast.makeShort(mContext, getString(R.string.register_fail));
                    } else {
                        Toast.makeShort(mContext, getString(R.string.email_registe_success));
                        // commit writes synchronously, so the account is stored before the
                        // broadcast and finish.
                        session.edit().putString("account", email).commit();
                        Intent i = new Intent();
                        i.setAction(REGISTER_ACTION);
                        // Sent through the application context so RegisterActivity's receiver
                        // picks it up and closes too.
                        MyApplication.app.sendBroadcast(i);
                        finish();
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString(), e);
                }
            } else {
                Toast.makeShort(mContext, getString(R.string.server_data_exception));
            }
        }
    }

    /**
     * Mainland variant: posts the same fields as the overseas task but without a country.
     */
    class RegisterTask extends AsyncTask<Object, Object, Object> {

        String email;
        String pwd;

        public RegisterTask(String email, String pwd) {
            this.email = email;
            this.pwd = pwd;
        }
        @Override
        protected Object doInBackground(Object... params) {
            // The endpoint path ends with the app key constant.
            String registerUri = "http://erp.vendor.example:8080/p6s/api/mgr/terminal/register/" + ErpConstants.ECHOSOFT_APPKEY;

            JSONObject params2 = new JSONObject();
            try {
                params2.accumulate("account", email);
                params2.accumulate("email", email);
                params2.accumulate("pwd", pwd);
                params2.accumulate("source", "1");
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);

            }
            String result = MyHttpOperate.requestPost(registerUri, params2.toString());
            return result;
        }
        @Override
        protected void onPostExecute(Object result) {
            if (!progressShow) {
                return;
            }
            pd.dismiss();

            // Same result handling as the overseas task: codes "2", "3" and "0" are errors,
            // anything else is success.
            String resultInfo = DataUtils.getData((String) result);  //远程注册的结果

            if (result != null && !"-1".equals(result)) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                try {
                    if ("2".equals(resultInfo)) {
                        Toast.makeShort(mContext, getString(R.string.enterprise_serial_error));
                    } else if ("3".equals(resultInfo)) {
                        Toast.makeShort(mContext, getString(R.string.email_used));
                    } else if ("0".equals(resultInfo)) {
                        Toast.makeShort(mContext, getString(R.string.register_fail));
                    } else {
                        Toast.makeShort(mContext, getString(R.string.email_registe_success));
                        // Saved under "account" in default shared preferences before this screen
                        // closes.
                        session.edit().putString("account", email).commit();
                        Intent i = new Intent();
                        i.setAction(REGISTER_ACTION);
                        MyApplication.app.sendBroadcast(i);
                        finish();
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString(), e);
                }
            } else {
                Toast.makeShort(mContext, getString(R.string.server_data_exception));
            }
        }
    }


    /**
     * Must match the action RegisterActivity's receiver filters on.
     */
    private String REGISTER_ACTION = "RRGISTER_SUCCESS";

}
