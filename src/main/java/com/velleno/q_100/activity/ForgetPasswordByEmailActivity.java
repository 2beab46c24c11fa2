/*
 * Lets the user ask the server to send a password email: it checks the typed address, shows a
 * blocking progress dialog, and passes the address to MyHttpOperate.requestGet on a background
 * AsyncTask, then reports the reply as a toast. The target host is one of two regions, chosen from
 * the "serviceArea" preference, with a default that depends on whether the app language is
 * Simplified Chinese. A broadcast receiver is registered during setUpView and closes the screen
 * when a REGISTER_ACTION broadcast arrives. onDestroy unregisters that receiver and clears
 * progressShow, so a task result that arrives late is dropped.
 */
package com.velleno.q_100.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.echosoft.core.utils.Toast;
import com.echosoft.core.utils.ValidateUtil;
import com.echosoft.erp.constants.ErpConstants;
import com.velleno.q_100.R;
import com.velleno.q_100.util.DataUtils;
import com.velleno.q_100.util.LanguageTypeUtils;
import com.velleno.q_100.util.MyHttpOperate;

import org.json.JSONObject;

public class ForgetPasswordByEmailActivity extends Activity implements View.OnClickListener {

    private static final String TAG = ForgetPasswordByEmailActivity.class.getSimpleName();
    private EditText et_email_find;
    private Button btn_email_next;
    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    private TextView mTitle;
    private Context mContext;
    private Dialog exitDialog;
    /**
     * Gate read by onPostExecute. It is set true before each request and false in onDestroy, so a
     * reply that arrives after the activity is gone does not touch its dialog or show toasts.
     */
    private boolean progressShow = true;
    private LinearLayout ll_email;
    /**
     * Action string the receiver listens for. Only a broadcast with exactly this action finishes
     * the screen.
     */
    private String REGISTER_ACTION = "RRGISTER_SUCCESS";
    /**
     * Records whether the receiver is registered, so onDestroy unregisters it only when regFilter
     * has run, and only once.
     */
    private boolean isRegFilter = false;
    /**
     * Default shared preferences, read by the background task for "serviceArea". It is assigned at
     * the end of setUpView, so it must be set before any submit starts a task.
     */
    private SharedPreferences session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_email);
        mContext = ForgetPasswordByEmailActivity.this;
        initView();
        setUpView();
    }

    protected void initView() {
        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) findViewById(R.id.iv_right_back);
        mTitle = (TextView) findViewById(R.id.tv_top_title);
        ll_email = (LinearLayout) findViewById(R.id.ll_email);
        ll_email.setOnClickListener(this);
        et_email_find = (EditText) findViewById(R.id.et_email_find);
        btn_email_next = (Button) findViewById(R.id.btn_email_next);
        btn_email_next.setOnClickListener(this);
    }

    @SuppressLint("HandlerLeak")
    protected void setUpView() {
        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        mRightBtn.setVisibility(View.GONE);
        mTitle.setText(getString(R.string.forget_pwd));
        // The receiver stays registered from here until onDestroy.
        regFilter();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Intent intent = getIntent();
        // Prefills the field with the caller's "account" extra, but only when that extra is
        // non-empty.
        if (intent != null) {
            String account = intent.getStringExtra("account");
            if (!TextUtils.isEmpty(account)) {
                et_email_find.setText(account);
            }
        }
        session = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_email_next) {
            emailSubmit();
        }
    }

    /**
     * Validates in two steps, emptiness first and then pattern, each with its own toast. Only an
     * address that passes both shows the dialog and starts a request.
     */
    private void emailSubmit() {
        String email = et_email_find.getText().toString();
        if (email == null || "".equals(email)) {
            Toast.makeShort(mContext, R.string.input_email);
            return;
        }
        if (!ValidateUtil.check("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", email)) {
            Toast.makeShort(mContext, R.string.email_fmt_error);
            return;
        }
        progressShow = true;
        // The dialog is built once and reused on later submits. It is not cancelable, so the user
        // cannot dismiss it or tap again while the task runs.
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        new EmailSubmitTask(email).execute();
    }

    /**
     * Background request: doInBackground builds the regional address and a JSON body, and
     * onPostExecute maps the reply to a toast on the UI thread.
     */
    class EmailSubmitTask extends AsyncTask {
        private String email;

        public EmailSubmitTask(String email) {
            this.email = email;
        }

        @Override
        protected Object doInBackground(Object... params) {
            StringBuffer buf = new StringBuffer();
            int first = 0;
            // The region defaults to 1 for Simplified Chinese and to 2 for any other language; a
            // stored "serviceArea" value overrides either default.
            if(LanguageTypeUtils.initLanguageActivity(getApplicationContext()) == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE){
                first = session.getInt("serviceArea", 1);
            }else{
                first = session.getInt("serviceArea", 2);
            }
            // Regions 1 and 2 use different hosts, and both addresses end with the ECHOSOFT_APPKEY
            // path segment.
            if (first == 1) {
                buf.append("http://erp.service.example:8080/p6s/api/mgr/terminal/sendmsg");
                buf.append("/");
                buf.append(ErpConstants.ECHOSOFT_APPKEY);
            }else if (first == 2) {
                buf.append("http://erp.sgp.service.example:8090/p6s/api/mgr/terminal/sendmsg");
                buf.append("/").append(ErpConstants.ECHOSOFT_APPKEY);
            }
            // The body is a JSON object with a single "email" field. If accumulate throws, the
            // error is logged and the request still goes out.
            JSONObject localJSONObject = new JSONObject();
            try {
                localJSONObject.accumulate("email", this.email);
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
            }
            return MyHttpOperate.requestGet(buf.toString(), localJSONObject.toString());
        }

        @SuppressWarnings("static-access")
        @Override
        protected void onPostExecute(Object result) {
            // Skips all UI work once onDestroy has run, because the dialog and context belong to a
            // finished activity.
            if(!progressShow){return;}
            exitDialog.dismiss();
            // A null reply or the literal "-1" is reported as a server data exception.
            if ((result == null) || ((String) result).equals("-1")) {
                // 服务器异常
                Toast.makeShort(mContext, getString(R.string.server_data_exception));
            } else {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                // DataUtils.getData yields a result code. "1" means sent, so the screen closes;
                // "2" shows the format-error toast and "3" shows email_exist. Any other code shows
                // nothing, and the dialog is already dismissed.
                String res = DataUtils.getData((String) result);

                if ("2".equals(res)) {
                    Toast.makeShort(mContext, getString(R.string.email_fmt_error));
                } else if ("3".equals(res)) {
                    Toast.makeShort(mContext, getString(R.string.email_exist));
                } else if ("1".equals(res)) {
                    Toast.makeShort(mContext, getString(R.string.email_sended));
                    finish();
                }
            }
        }
    }

    /**
     * Sets the flag before registering, so onDestroy knows the receiver must be removed.
     */
    public void regFilter(){
        isRegFilter = true;
        IntentFilter filter=new IntentFilter();
        filter.addAction(REGISTER_ACTION);
        this.registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Cleared first, so a task that completes during teardown returns early in onPostExecute.
        progressShow = false;
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        super.onDestroy();
        if(isRegFilter){
            isRegFilter = false;
            this.unregisterReceiver(receiver);
        }
    }

    /**
     * Finishes this screen when the registration action is broadcast.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(REGISTER_ACTION)){
                finish();
            }
        }
    };
}
