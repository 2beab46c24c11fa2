/*
 * Shows the screen reached after a code has been requested. It either finishes registration with a
 * phone number, password and verification code, or, when an auth value is passed in, sets a new
 * password. onCreate reads the intent extras, then runs initView, initHandler and setUpView in
 * that order, because setUpView may start the countdown that posts to timerHandler. Button clicks
 * send JSON through MyHttpOperate, and the replies arrive on registerHandler or verifyHandler. A
 * Timer posts once per second to timerHandler and shares verifyTimerOut, which also gates the
 * resend button.
 */
package com.velleno.q_100.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.echosoft.core.utils.Toast;
import com.echosoft.erp.constants.ErpConstants;
import com.lingdian.common.tools.util.Tools;
import com.velleno.q_100.MyApplication;
import com.velleno.q_100.R;
import com.velleno.q_100.util.DataUtils;
import com.velleno.q_100.util.DoubleClickAble;
import com.velleno.q_100.util.MyHttpOperate;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 该界面是注册申请验证码后进入的界面
 */

public class PhoneVerifyActivity extends Activity implements View.OnClickListener {

	private static final String TAG = PhoneVerifyActivity.class.getSimpleName();

	private Context mContext;
	private ImageView mLeftBtn, mRightBtn;
	private TextView mTitle;
	private LinearLayout ll_verify_code;
	private TextView tv_phone;
	private TextView tv_verify_info;
	private EditText et_pwd;
	private EditText et_confirm_pwd;

	// 获取验证码
	private Button btn_verify_code;

	private EditText et_verify_code;

	// 注册
	private Button btn_register;

	/**
	 * Replaced each time a countdown starts; it is cancelled at zero by timerHandler and again in
	 * onDestroy.
	 */
	private Timer mtimer;

	// 注册请求回调handler
	private Handler registerHandler;

	private Handler verifyHandler;

	/**
	 * Loading dialog created lazily by whichever request runs first, then reused by both; it is
	 * not cancelable, so it stays until a handler dismisses it.
	 */
	private Dialog exitDialog;

	/**
	 * Set true by register and cleared by registerHandler, so that handler dismisses the dialog
	 * only once per request.
	 */
	private boolean progressShow = true;

	// 计时器获取验证码时间
	private Handler timerHandler;

	/**
	 * Seconds left before a new code may be requested; each Timer tick posts the current value and
	 * then decrements it.
	 */
	private int verifyTimerOut = 180;

	private String phone;

	private String countryCode;

	/**
	 * When empty the screen registers a new account; otherwise it resets the password with this
	 * value, using a different endpoint, success message and layout.
	 */
	private String auth;

	private TextView txt_showCodeSend;

	private SharedPreferences session;

	// 通知登录界面名字已经注册的广播参数
	private String REGISTER_ACTION = "RRGISTER_SUCCESS";
	/**
	 * Only switches the title and whether register demands a verification code; the endpoint is
	 * chosen by auth instead.
	 */
	private boolean isForgetPassword = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_verify);
		mContext = this;
		session = PreferenceManager.getDefaultSharedPreferences(this);
		Intent intent = this.getIntent();
		countryCode = intent.getStringExtra("countryCode");
		phone = intent.getStringExtra("phone");
		auth = intent.getStringExtra("auth");
		isForgetPassword = intent.getBooleanExtra("isForgetPassword", false);
		// 初始化界面控件
		initView();
		initHandler();
		// 界面逻辑处理
		setUpView();

	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		registerHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Only the first reply after register dismisses the dialog, since progressShow
				// stays false until the next register call.
				if (progressShow) {
					progressShow = false;
					exitDialog.dismiss();
				}

				String res = (String) msg.obj;
				// Only the data part of the reply is compared; a value matching none of the cases
				// shows nothing and leaves the user on this screen.
				res = DataUtils.getData(res);
				if ("2".equals(res)) {
					Toast.makeShort(mContext,
							getString(R.string.phone_format_error));
				} else if ("3".equals(res)) {

					Toast.makeShort(mContext,
							getString(R.string.phone_exist));
				} else if ("4".equals(res)) {
					Toast.makeShort(mContext,
							getString(R.string.phone_number_used));
				} else if ("5".equals(res)) {
					Toast.makeShort(mContext, getString(R.string.vfcode_error));
				} else if ("1".equals(res)) {

					// An empty auth means a new account was created; otherwise the password was
					// changed.
					int word_regsucc = Tools.isEmpty(auth) ? R.string.registersuccess
							: R.string.modify_pwd_success;
					Toast.makeShort(mContext, getString(word_regsucc));
					// 先注册 然后通知登录界面显示手机
					session.edit().putString("account", phone).commit();
					Intent intent = new Intent();
					intent.setAction(REGISTER_ACTION);
					MyApplication.app.sendBroadcast(intent);
					Intent intent2 = new Intent(mContext, LoginActivity.class);
					intent2.putExtra("logOut", true);
					// 注册完直接跳回登陆界面
					startActivity(intent2);
					finish();
				}
			}

		};
		verifyHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// The dialog may not exist yet or may already be hidden, so it is checked before
				// dismissing.
				if (exitDialog != null && exitDialog.isShowing()) {
					exitDialog.dismiss();
				}
				String res = (String) msg.obj;
				// A null or "-1" reply is treated as a failed request and nothing further is
				// parsed.
				if (res == null || "-1".equals(res)) {
					Toast.makeShort(PhoneVerifyActivity.this,
							getString(R.string.server_data_exception));
					return;
				}
				String data = DataUtils.getData(res);
				// 根据错误码作反应
				String errorCode = DataUtils.getCode(res);
				// Any non-zero code shows the too-many-requests message before the data value is
				// looked at.
				if (!"0".equalsIgnoreCase(errorCode)) {
					Toast.makeShort(mContext,
							getString(R.string.get_phone_code_too_times));
					return;
				}
				if ("2".equals(data)) { // 手机号码格式错误
					Toast.makeShort(mContext,
							getString(R.string.phone_format_error));
				} else if ("3".equals(data)) { // 手机号已注册
					Toast.makeShort(mContext,
							getString(R.string.phone_number_used));
				} else if ("4".equals(data)) { // 验证码已发送，请勿重复请求
					Toast.makeShort(mContext,
							getString(R.string.get_verify_code_sent));
				} else if ("5".equals(data)) {// 请求太频繁
					Toast.makeShort(mContext,
							getString(R.string.get_phone_code_too_times));
				} else if ("1".equals(data)) { // 验证码已发送 建议验证码时间为180s
					Toast.makeShort(mContext,
							getString(R.string.get_verify_code_suc));
					// Restarts the countdown at 180. The first tick runs at once and posts 180,
					// then one tick follows each second until 0 is posted about 180 seconds later.
					verifyTimerOut = 180;
					mtimer = new Timer("timer_verify_code");
					mtimer.schedule(new TimerTask() {
						@Override
						public void run() {
							// 需要做的事:发送消息
							Message msg = new Message();
							// Post-decrement, so the messages carry 180, 179, and so on down to 0.
							msg.what = verifyTimerOut--;
							timerHandler.sendMessage(msg);
						}
					}, 0, 1000);
				}
			}

		};
		// 计时器返回结果
		timerHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// At zero the counter is pinned to 0, the button offers a resend and the timer
				// stops, which lets repeatVerify send again.
				if (msg.what == 0) {
					verifyTimerOut = 0;
					btn_verify_code
							.setText(getString(R.string.resend_code));
					mtimer.cancel();
				} else {
					// Otherwise shows the seconds left, for example 42 as "42s".
					btn_verify_code.setText(msg.what + "s");
				}
			}

		};

	}

	protected void initView() {
		mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
		mRightBtn = (ImageView) findViewById(R.id.iv_right_back);
		mTitle = (TextView) findViewById(R.id.tv_top_title);
		ll_verify_code = (LinearLayout) findViewById(R.id.ll_verify_code);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_verify_info = (TextView) findViewById(R.id.tv_verify_info);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_pwd.setTypeface(Typeface.DEFAULT);
		et_confirm_pwd = (EditText) findViewById(R.id.et_confirm_pwd);
		et_confirm_pwd.setTypeface(Typeface.DEFAULT);
		et_verify_code = (EditText) findViewById(R.id.et_verify_code);
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_verify_code = (Button) findViewById(R.id.btn_verify_code);
		txt_showCodeSend = (TextView) findViewById(R.id.txt_showCodeSend);
		btn_register.setOnClickListener(this);
		btn_verify_code.setOnClickListener(this);
	}

	protected void setUpView() {
		mRightBtn.setVisibility(View.GONE);
		if (!isForgetPassword) {
			mTitle.setText(getString(R.string.wizard));
		} else {
			mTitle.setText(getString(R.string.forget_pwd));
		}
		mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
		mLeftBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				finish();
			}
		});
		// For example, countryCode "86" and phone "12345" give "+86 12345".
		String phoneStr = "+" + countryCode + " " + phone;
		tv_phone.setText(phoneStr);
		txt_showCodeSend.setText(phoneStr); // 显示手机号

		// The registration path starts the countdown at once, so a new code cannot be requested
		// until it reaches zero. The password-change path hides the code field and info text and
		// relabels the button.
		if (Tools.isEmpty(auth)) {// 注册
			mtimer = new Timer("timer_verify_code");
			mtimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// 需要做的事:发送消息
					Message msg = new Message();
					msg.what = verifyTimerOut--;
					timerHandler.sendMessage(msg);
				}
			}, 0, 1000);
		} else {// 修改密码
			ll_verify_code.setVisibility(View.GONE);
			tv_verify_info.setVisibility(View.GONE);
			btn_register.setText(getString(R.string.ok));
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onClick(View v) {
		// Rapid repeated taps are dropped before either request is sent.
		if (DoubleClickAble.isFastDoubleClick())
			return;
		switch (v.getId()) {
		case R.id.btn_register:
			register();
			break;
		case R.id.btn_verify_code:
			repeatVerify();
			break;
		}
	}

	private void repeatVerify() {
		// Ignored while the countdown runs; it proceeds only after timerHandler has set the
		// counter to 0.
		if (this.verifyTimerOut > 0) {
			return;
		}
		if (exitDialog == null) {
			exitDialog = new Dialog(this, R.style.CommonDialogStyle);
			exitDialog.setContentView(R.layout.dialog_layout);
			exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
			exitDialog.setCancelable(false);
		}
		exitDialog.show();
		StringBuffer apiUrl = new StringBuffer();
		apiUrl.append("http://service.example:8080/p6s/api/mgr/terminal/code").append("/")
				.append(ErpConstants.ECHOSOFT_APPKEY);
		JSONObject valuesObj = new JSONObject();
		try {
			valuesObj.accumulate("phone", this.phone);
			// 普通注册方式
			valuesObj.accumulate("type", 1);
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}
		// The reply goes to verifyHandler, which restarts the countdown on success.
		MyHttpOperate.request(verifyHandler, apiUrl.toString(),
				1, valuesObj.toString());
	}

	private void register() {
		String pwd = et_pwd.getText().toString();
		String confirmPwd = et_confirm_pwd.getText().toString();
		String vfCode = et_verify_code.getText().toString();
		// Checks run in order and stop at the first failure: password present, code present unless
		// isForgetPassword, length 6 to 20, then confirmation present and equal. For example,
		// "abc12" fails with the too-short message before the confirmation is compared.
		if (pwd == null || "".equals(pwd)) {
			Toast.makeShort(mContext, R.string.inputpassword);
			return;
		}
		if (!isForgetPassword && (vfCode == null || "".equals(vfCode))) {
			Toast.makeShort(mContext, R.string.input_vf_code);
			return;
		}

		if (pwd.length() > 20) {
			Toast.makeShort(mContext,
					R.string.password_length_error);
			return;
		}

		if (pwd.length() < 6) {
			Toast.makeShort(mContext,
					R.string.password_length_short_error);
			return;
		}

		if (confirmPwd == null || "".equals(confirmPwd)) {
			Toast.makeShort(mContext, R.string.reinputpassword);
			return;
		}
		if (!pwd.equals(confirmPwd)) {
			Toast.makeShort(mContext, R.string.differentpassword);
			return;
		}
		// Re-armed so registerHandler dismisses the dialog for this request.
		progressShow = true;
		if (exitDialog == null) {
			exitDialog = new Dialog(this, R.style.CommonDialogStyle);
			exitDialog.setContentView(R.layout.dialog_layout);
			exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
			exitDialog.setCancelable(false);
		}
		exitDialog.show();
		StringBuffer apiUrl = new StringBuffer();
		JSONObject jsonobject = new JSONObject();
		try {
			// With an empty auth, registers with phone, password and code; otherwise resets with
			// auth and password only.
			if (Tools.isEmpty(auth)) {
				apiUrl.append("http://service.example:8080/p6s/api/mgr/terminal/vcode").append("/")
						.append(ErpConstants.ECHOSOFT_APPKEY);
				jsonobject.accumulate("phone", this.phone);
				jsonobject.accumulate("password", String.valueOf(pwd));
				jsonobject.accumulate("code", String.valueOf(vfCode));
			} else {
				apiUrl.append("http://service.example:8080/p6s/api/mgr/terminal/rcode").append("/")
						.append(ErpConstants.ECHOSOFT_APPKEY);
				jsonobject.accumulate("auth", auth);
				jsonobject.accumulate("password", pwd);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}
		// The reply is handled by registerHandler.
		MyHttpOperate.request(registerHandler, apiUrl.toString(),
				1, jsonobject.toString());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so no ticks are posted after the screen is gone.
		if (mtimer != null) {
			mtimer.cancel();
		}
	}

}
