/*
 * Drives a password-recovery screen where the user resets either by phone number plus SMS
 * verification code or by email address. Two tab rows switch which input panel is visible and
 * which tab is highlighted. Each submit button validates input locally, shows a non-cancelable
 * progress dialog and sends the request off the main thread, then turns the server's status string
 * into a toast or the next step. A one-second timer feeds a main-thread handler that counts down
 * verifyTimerOut and relabels the resend button, and a successful code request sets that counter
 * to 180 so resending stays blocked until it drains. A broadcast receiver registered during setup
 * closes the screen on a matching action, and onDestroy cancels the timer and unregisters the
 * receiver.
 */
package com.velleno.q_100.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.lingdian.common.tools.util.Tools;
import com.velleno.q_100.R;
import com.velleno.q_100.util.DataUtils;
import com.velleno.q_100.util.LoginDataUtils;
import com.velleno.q_100.util.MyHttpOperate;
import com.velleno.q_100.util.OkhttpManager;
import com.velleno.q_100.util.ToastUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends Activity implements View.OnClickListener{
    /**
     * Log tag used by the background tasks when building their JSON request body throws.
     */
    private final static String TAG = "ForgetPasswordActivity";

    private Context mContext;
    /**
     * Runs from setUpView until onDestroy cancels it, posting one tick per second to timerHandler.
     */
    private Timer mtimer;
    /**
     * Progress dialog shared by both submit paths and by the code request, dismissed from the task
     * callbacks and from codeHandler; setUpView builds it once and the submit methods rebuild it
     * only if it is still null.
     */
    private Dialog exitDialog;
    /**
     * Read by both submit tasks' onPostExecute: when false they return without dismissing the
     * dialog or reacting to the result. Each submit sets it to true before starting its task.
     */
    private boolean progressShow = true;
    //倒计时 秒
    private int verifyTimerOut = 0;

    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    private TextView mTitle;

    private LinearLayout ll_phone;
    private LinearLayout ll_email;
    private LinearLayout ll_phone_find;
    private LinearLayout ll_email_find;

    private TextView tv_phone;
    private TextView tv_email;

    private View v_phone_line;
    private View v_email_line;

    private EditText et_phone_find;
    private EditText et_email_find;

    private EditText et_verify_code;

    private Button btn_resend_code;
    private Button btn_phone_next;
    private Button btn_email_next;

    /**
     * Action the receiver listens for; a sender must use exactly this string, character for
     * character, for the screen to close.
     */
    private String REGISTER_ACTION = "RRGISTER_SUCCESS";

    /**
     * Set by regFilter so onDestroy unregisters the receiver once, and only if it was registered.
     */
    private boolean isRegFilter = false;

    /**
     * Country name and dialing-code labels. phoneSubmit drops the first character of dfault_count
     * to get the numeric code, so its text must start with a one-character prefix, e.g. "+86"
     * becomes "86".
     */
    private TextView dfault_name;
    private TextView dfault_count;

    /**
     * Created on the main thread in setUpView, so ticks sent from the Timer thread change the
     * button text on the UI thread.
     */
    private Handler timerHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        mContext = this;

        // Must run before setUpView, which uses every view looked up here.
        initView();

        setUpView();
    }

    /**
     * Looks up all views and wires the click listeners; the country is preset to China with "+86",
     * and no other code in this class changes either label.
     */
    protected void initView(){
        mLeftBtn = (ImageView)findViewById(R.id.iv_left_back);
        mRightBtn =(ImageView)findViewById(R.id.iv_right_back);
        mTitle = (TextView)findViewById(R.id.tv_top_title);

        ll_phone = (LinearLayout)findViewById(R.id.ll_phone);
        ll_email = (LinearLayout)findViewById(R.id.ll_email);

        tv_phone = (TextView)findViewById(R.id.tv_phone);
        tv_email = (TextView)findViewById(R.id.tv_email);

        v_phone_line = findViewById(R.id.v_phone_line);
        v_email_line = findViewById(R.id.v_email_line);

        ll_phone_find = (LinearLayout)findViewById(R.id.ll_phone_find);
        ll_email_find = (LinearLayout)findViewById(R.id.ll_email_find);

        ll_phone.setOnClickListener(this);
        ll_email.setOnClickListener(this);

        et_phone_find = (EditText)findViewById(R.id.et_phone_find);
        et_email_find = (EditText)findViewById(R.id.et_email_find);

        et_verify_code = (EditText)findViewById(R.id.et_verify_code);

        btn_resend_code = (Button)findViewById(R.id.btn_resend_code);

        btn_phone_next = (Button)findViewById(R.id.btn_phone_next);

        btn_email_next = (Button)findViewById(R.id.btn_email_next);
        dfault_name = (TextView)findViewById(R.id.name);
        dfault_count =(TextView)findViewById(R.id.count);
        dfault_count.setText("+86");
        dfault_name.setText(getString(R.string.china));
        btn_resend_code.setOnClickListener(this);
        btn_phone_next.setOnClickListener(this);
        btn_email_next.setOnClickListener(this);
    }

    /**
     * Builds the dialog, title bar and countdown machinery, registers the receiver, then prefills
     * the form from the launching intent.
     */
    @SuppressLint("HandlerLeak") protected void setUpView(){
        // Built once here so later submits reuse the same dialog instance.
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false); //设置点击返回键不消失
        }
        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRightBtn.setVisibility(View.GONE);
        mTitle.setText(getString(R.string.forget_pwd));
        // Registered before the timer starts; onDestroy relies on isRegFilter, which this call
        // sets.
        regFilter();
        // left takes the counter's value before the decrement. With verifyTimerOut at 180, the
        // first tick shows "180 s" and leaves 179; at 1 it shows "1 s" and leaves 0; the next tick
        // sees left 0, puts the counter back to 0 from -1, and restores the normal label. While
        // idle, every tick rewrites that label.
        timerHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                int left = verifyTimerOut--;
                if(left<=0){
                    verifyTimerOut=0;
                    btn_resend_code.setText(getString(R.string.get_verify_code));
                    return;
                }
                btn_resend_code.setText(left + " s");
            }
        };
        // Fires immediately and then every 1000 ms on the Timer's own thread.
        mtimer = new Timer("timer_verify_code");
        mtimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The message carries no data; the handler only counts ticks.
                android.os.Message msg = new android.os.Message();
                timerHandler.sendMessage(msg);
            }
        }, 0, 1000);
        // Locks the screen to portrait.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //处理 用户注册输入框
        Intent intent = this.getIntent();
        // Extras "account" and "isPhone" prefill the form. A non-empty account goes into the phone
        // field when isPhone is true; otherwise the email tab is highlighted and shown, with the
        // account in the email field. A missing isPhone defaults to false, i.e. the email path.
        if(intent != null){
            String account = intent.getStringExtra("account");

            if(!TextUtils.isEmpty(account)){
                boolean isPhone = intent.getBooleanExtra("isPhone", false);
                if(isPhone){
                    et_phone_find.setText(account);
                }else{
                    phoneChangeGray();
                    emailChangeRed();
                    ll_phone_find.setVisibility(View.GONE);
                    ll_email_find.setVisibility(View.VISIBLE);
                    et_email_find.setText(account);
                }
            }
        }
    }

    @Override
    public void onClick(View arg0) {
        // The tab cases keep highlight and visibility in step: the selected tab turns
        // primary-colored and its panel visible, while the other is greyed and hidden.
        switch (arg0.getId()) {
            case R.id.ll_phone:
                phoneChangeRed();
                emailChangeGray();
                ll_phone_find.setVisibility(View.VISIBLE);
                ll_email_find.setVisibility(View.GONE);
                break;
            case R.id.ll_email:
                phoneChangeGray();
                emailChangeRed();
                ll_phone_find.setVisibility(View.GONE);
                ll_email_find.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_resend_code:
                // Ignored while the countdown is running, so a new code cannot be requested before
                // the 180 seconds have passed.
                if(verifyTimerOut>0) break;

                //获取验证码
                getPhoneCode();

                break;
            case R.id.btn_phone_next:
                //提交手机用户
                phoneSubmit();
                break;
            case R.id.btn_email_next:
                //提交邮箱用户
                emailSubmit();
                break;
            default:
                break;
        }
    }

    /**
     * 邮箱提交
     */
    private void emailSubmit(){
        // Checks emptiness, then format, before any network work; each failure shows a toast and
        // returns without opening the dialog.
        String email = et_email_find.getText().toString();

        if(email==null || "".equals(email)){
            Toast.makeShort(mContext, R.string.input_email);
            return;
        }

        //邮箱格式格式
        String reg = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
        boolean flag = ValidateUtil.check(reg, email);
        if(!flag){
            Toast.makeShort(mContext, R.string.email_fmt_error);
            return;
        }

        // Re-armed so EmailSubmitTask's result is acted on.
        progressShow = true;
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false); //设置点击返回键不消失
        }

        // Must be showing before the task starts, since onPostExecute dismisses it.
        exitDialog.show();
        //提交数据
        new EmailSubmitTask(email).execute();

    }

    /**
     * 手机提交
     */
    private void phoneSubmit(){
        // Read before validation but only used after every check passes.
        String countryCode = dfault_count.getText().toString();

        String phoneNO = et_phone_find.getText().toString();
        String code = et_verify_code.getText().toString();

        if(phoneNO==null || "".equals(phoneNO)){
            Toast.makeShort(mContext, R.string.input_phone);
            return;
        }
        // Length is checked first: 5 or 16 characters are rejected before the pattern runs.
        int len=phoneNO.length();
        if(len<6 || len>15){
            Toast.makeShort(mContext, R.string.phone_too_long);
            return ;
        }

        // The alternatives accept 11 digits, or 7–8 digits optionally preceded by a 3–4 digit area
        // part and a hyphen, with an optional hyphenated 1–4 digit extension, e.g.
        // "010-12345678-123".
        String reg="((\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})" +
                "|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$)";
        boolean flag = ValidateUtil.check(reg, phoneNO);
        if(!flag){
            Toast.makeShort(mContext, R.string.phone_format_error);
            return;
        }

        // A code is required here; the format is left to the server.
        if(Tools.isEmpty(code)){
            Toast.makeShort(mContext, R.string.verify_code_null);
            return;
        }

        // Strips the leading character, so dfault_count needs at least one character: "+86" gives
        // "86".
        String mCountryCode = countryCode.substring(1, countryCode.length());
        progressShow = true;
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false); //设置点击返回键不消失
        }

        exitDialog.show();
        //提交数据
        new PhoneSubmitTask(mCountryCode, phoneNO, code).execute();
    }

    /**
     * 手机提交任务
     */
    class PhoneSubmitTask extends AsyncTask{
        /**
         * Country code is carried through to PhoneVerifyActivity; the request itself sends only
         * phone and code.
         */
        private String countryCode;
        private String phone;
        private String code;

        public PhoneSubmitTask(String countryCode, String phone, String code) {
            super();
            this.countryCode = countryCode;
            this.phone = phone;
            this.code = code;
        }

        /**
         * Builds the endpoint with the app key as the last path segment and a JSON body of phone
         * and code. If accumulate throws, the error is logged and the request is still sent with
         * whatever fields were added.
         */
        @Override
        protected Object doInBackground(Object... arg0) {

            StringBuffer request = new StringBuffer();
            request.append("http://service.example:8080/p6s/api/mgr/terminal/fcode");
            request.append("/").append(ErpConstants.ECHOSOFT_APPKEY);

            JSONObject post = new JSONObject();

            try {
                post.accumulate("phone",phone);
                post.accumulate("code",code);
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
            }

            // The returned string becomes onPostExecute's result; null there is treated as a
            // server failure.
            return MyHttpOperate.requestGet(request.toString(), post.toString());
        }

        @Override
        protected void onPostExecute(Object result) {

            // Skips the whole result, dialog included, when progressShow is false.
            if(!progressShow) return;
            exitDialog.dismiss();
            if(result==null){
                Toast.makeShort(mContext,getString(R.string.server_data_exception));
                return ;
            }

            Message msg =new Message();
            msg.what =1;
            msg.obj = result;

            // The status string DataUtils.getData extracts from the response drives the branches
            // below.
            String code = DataUtils.getData((String)result);

            // Statuses 2 to 5 each map to a toast and stop; any other value falls through to the
            // token check.
            if ("2".equals(code)){
                Toast.makeShort(mContext,getString(R.string.phone_format_error));
                return ;
            }

            if ("3".equals(code)){
                Toast.makeShort(mContext,getString(R.string.phone_exist));
                return ;
            }
            if ("4".equals(code)){
                Toast.makeShort(mContext,getString(R.string.vfcode_timeout));
                return ;
            }

            if ("5".equals(code)){
                Toast.makeShort(mContext,getString(R.string.vfcode_error));
                return ;
            }
            // A 36-character status is taken as an auth value and opens PhoneVerifyActivity with
            // it, the phone, the stripped country code and isForgetPassword set to true. A value
            // of any other length shows nothing, and the dialog is already dismissed.
            if(code!=null && code.length()==36){
                Intent intent = new Intent(mContext,PhoneVerifyActivity.class);
                intent.putExtra("auth", code);
                intent.putExtra("phone", phone);
                intent.putExtra("countryCode", countryCode);
                intent.putExtra("isForgetPassword", true);
                startActivity(intent);
            }
        }
    }
    /**
     * 邮箱提交任务
     * code 1 - 发送成功
     * code 2 - 不合法
     * code 3 - 已被使用
     */
    class EmailSubmitTask extends AsyncTask{
        /**
         * Address already validated by emailSubmit.
         */
        private String email;

        public EmailSubmitTask(String email) {
            super();
            this.email = email;
        }

        /**
         * Same request shape as the phone task, with a body holding only the email.
         */
        @Override
        protected Object doInBackground(Object... arg0) {

            StringBuffer request = new StringBuffer();
            request.append("http://service.example:8080/p6s/api/mgr/terminal/sendmsg");
            request.append("/").append(ErpConstants.ECHOSOFT_APPKEY);

            JSONObject post = new JSONObject();

            try {
                post.accumulate("email",email);
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
            }

            return MyHttpOperate.requestGet(request.toString(), post.toString());
        }

        @Override
        protected void onPostExecute(Object result) {
            // Like the phone task, does nothing while progressShow is false.
            if(!progressShow) return;

            exitDialog.dismiss();
            // Besides null, the literal response "-1" is treated as a failure here.
            if(result==null || "-1".equals(result)){
                Toast.makeShort(mContext,getString(R.string.server_data_exception));
                return ;
            }

            Message msg =new Message();
            msg.what =1;
            msg.obj = result;

            String code = DataUtils.getData((String)result);

            if ("2".equals(code)){
                Toast.makeShort(mContext,getString(R.string.email_fmt_error));
                return ;
            }

            if ("3".equals(code)){
                Toast.makeShort(mContext,getString(R.string.email_exist));
                return ;
            }
            // Only status 1 closes the screen after the toast; statuses other than 1, 2 and 3
            // produce no feedback.
            if ("1".equals(code)){
                Toast.makeShort(mContext,getString(R.string.email_sended));
                finish();
                return ;
            }
        }
    }

    /**
     * 修改邮箱为高亮
     */
    void emailChangeRed(){
        // Highlight uses colorPrimary for both the label and the underline; the grey helpers below
        // switch the label to the custom color and the underline to white.
        tv_email.setTextColor(getResources().getColor(R.color.colorPrimary));
        v_email_line.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * 修改邮箱为灰色
     */
    void emailChangeGray(){
        tv_email.setTextColor(getResources().getColor(R.color.custom));
        v_email_line.setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * 修改手机为高亮
     */
    void phoneChangeRed(){
        tv_phone.setTextColor(getResources().getColor(R.color.colorPrimary));
        v_phone_line.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * 修改手机为灰色
     */
    void phoneChangeGray(){
        tv_phone.setTextColor(getResources().getColor(R.color.custom));
        v_phone_line.setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * Receives the OkHttp callbacks from getPhoneCode on the main thread: what 1 carries the
     * response body and what -1 signals a failed call. Both dismiss the dialog before the body is
     * inspected.
     */
    private Handler codeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    exitDialog.dismiss();
                    break;
                case -1:
                    exitDialog.dismiss();
                    break;
            }
            // A failure message has no obj, so it reaches this null check and shows the
            // server-error toast.
            String result = (String)msg.obj;
            if(result==null || result.length()==0) {
                ToastUtil.showToast(ForgetPasswordActivity.this, getString(R.string.server_data_exception));
                return;
            }

            LoginDataUtils.getData(result);
            // The status from LoginDataUtils.getCode selects the toast; only "0" starts the
            // countdown.
            String code = LoginDataUtils.getCode(result);
            if ("0".equals(code)) {
                // 180 seconds, counted down by timerHandler one per tick.
                verifyTimerOut=180;
                ToastUtil.showToast(ForgetPasswordActivity.this, getString(R.string.get_verify_code_suc));
                return;
            }
            if ("1".equals(code)) {
                ToastUtil.showToast(ForgetPasswordActivity.this, getResources().getString(R.string.param_error));
                return;
            }
            if ("2".equals(code)) {
                ToastUtil.showToast(ForgetPasswordActivity.this, getResources().getString(R.string.phone_format_error));
                return;
            }
            if ("3".equals(code)) {
                ToastUtil.showToast(ForgetPasswordActivity.this, getResources().getString(R.string.phone_not_exist));
                return;
            }
            if ("4".equals(code)) {
                ToastUtil.showToast(ForgetPasswordActivity.this, getResources().getString(R.string.login_third_has_send));
                return;
            }
            if ("5".equals(code)) {
                ToastUtil.showToast(ForgetPasswordActivity.this, getResources().getString(R.string.get_verify_code_fail));

                return;
            }
            if ("6".equals(code)) {
                ToastUtil.showToast(ForgetPasswordActivity.this, getResources().getString(R.string.login_third_send_again));

                return;
            }
            // Status 7 is the last known value; anything else, including a null status, gets the
            // generic server-error toast.
            if("7".equals(code)){
                ToastUtil.showToast(ForgetPasswordActivity.this
                        , getResources().getString(R.string.login_third_more));
            }else{
                ToastUtil.showToast(ForgetPasswordActivity.this, getString(R.string.server_data_exception));
            }
        }
    };


    /**
     * 获取手机验证码
     */
    private void getPhoneCode(){

        // Same emptiness and 6–15 length checks as phoneSubmit, but no pattern or code check,
        // since the code is what is being requested.
        String phoneNo = et_phone_find.getText().toString();
        if(phoneNo ==null || "".equals(phoneNo)){
            Toast.makeShort(mContext, R.string.input_phone);
            return;
        }
        int len = phoneNo.length();
        if(len<6 || len>15){
            Toast.makeShort(mContext, R.string.phone_too_long);
            return ;
        }

        String countryCode = dfault_count.getText().toString();
        // Phone and type=2 are sent as query parameters on a GET request.
        String url = "http://service.example:8080/p6s/api/mgr/terminal/"
                + "SendPhoneCode/" + "YOUR_APP_KEY" + "?phone=" + phoneNo + "&type=2";

        final Request request = new Request.Builder()
                .url(url)
                .build();
        //new call
        Call call = OkhttpManager.okHttpClient.newCall(request);
        //请求加入调度
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call,IOException e) {
                // No obj is attached, so codeHandler reports a server error.
                Message msg = Message.obtain();
                msg.what = -1;
                codeHandler.sendMessage(msg);
            }
            @Override
            public void onResponse(Call call,Response response) throws IOException {
                // Any HTTP response, whatever its status, is delivered as what 1 with its body
                // text.
                String result = response.body().string();
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = result;
                codeHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 获取手机验证码的任务
     */
    class GetPhoneCodeTask extends AsyncTask{

        /**
         * Holds the phone and country code; only the phone and a fixed type of 2 go into the
         * request body.
         */
        String countryCode;
        String phoneNO;
        public GetPhoneCodeTask(String countryCode, String phoneNO) {
            super();
            this.countryCode = countryCode;
            this.phoneNO = phoneNO;
        }

        /**
         * Same endpoint-plus-app-key and JSON-body pattern as the submit tasks.
         */
        @Override
        protected Object doInBackground(Object... arg0) {

            StringBuffer request = new StringBuffer();
            request.append("http://service.example:8080/p6s/api/mgr/terminal/code");
            request.append("/").append(ErpConstants.ECHOSOFT_APPKEY);

            JSONObject post = new JSONObject();

            try {
                post.accumulate("phone",phoneNO);
                post.accumulate("type",2);
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
            }

            return MyHttpOperate.requestGet(request.toString(), post.toString());
        }

        @Override
        protected void onPostExecute(Object result) {

            // Unlike the submit tasks, no progressShow check or dialog dismissal happens here.
            if(result==null){
                Toast.makeShort(mContext,getString(R.string.server_data_exception));
                return ;
            }

            Message msg =new Message();
            msg.what =1;
            msg.obj = result;

            String code = DataUtils.getData((String)result);

            if ("2".equals(code)){
                Toast.makeShort(mContext,getString(R.string.phone_format_error));
                return ;
            }

            if ("3".equals(code)){
                Toast.makeShort(mContext,getString(R.string.phone_not_exist));
                return ;
            }
            if ("4".equals(code) ){
                Toast.makeShort(mContext,getString(R.string.phone_minute_sended));
                return ;
            }

            if ("5".equals(code) ){
                Toast.makeShort(mContext,getString(R.string.get_phone_code_too_times));
                return ;
            }
            // In this task status 1 starts the 180-second countdown, whereas codeHandler uses "0".
            if ("1".equals(code) ){
                verifyTimerOut=180;
            }
        }
    }

    /**
     * 监听广播（注册成功）
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // Closes the screen when the matching broadcast arrives.
            if(arg1.getAction().equals(REGISTER_ACTION)){
                finish();
            }
        }
    };


    /**
     * Registers the receiver for REGISTER_ACTION and records that it did, for onDestroy.
     */
    public void regFilter(){
        isRegFilter = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(REGISTER_ACTION);
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mtimer != null){
            // Stops further ticks; messages already queued to timerHandler may still arrive.
            mtimer.cancel();
        }
        // The flag is cleared first, so a repeated call cannot unregister twice.
        if(isRegFilter){
            isRegFilter = false;
            unregisterReceiver(receiver);
        }
    }
}
