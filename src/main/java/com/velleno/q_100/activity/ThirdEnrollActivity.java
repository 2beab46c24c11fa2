/*
 * Activity that links a third-party sign-in to an account: the user enters a phone number or email
 * address, asks for a verification code, then submits that code. Each request goes through the
 * shared OkHttp client without blocking; the callbacks run on a worker thread and pass the raw
 * response body to a Handler for that request, which closes the loading dialog and turns the
 * server's code field into a toast or the next step. A successful enroll leads straight into the
 * third-party login request, and a successful login writes session preferences and opens
 * MainActivity in a fresh task. A one-second Timer started in onCreate runs the resend countdown
 * through codeTime.
 */
package com.velleno.q_100.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.echosoft.core.utils.ValidateUtil;
import com.echosoft.erp.constants.ErpConstants;
import com.velleno.q_100.R;
import com.velleno.q_100.util.ActivityCollector;
import com.velleno.q_100.util.DoubleClickAble;
import com.velleno.q_100.util.LanguageTypeUtils;
import com.velleno.q_100.util.LoginDataUtils;
import com.velleno.q_100.util.OkhttpManager;
import com.velleno.q_100.util.ToastUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdEnrollActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView ivBack;
	private TextView tvTitle;
	private EditText et_phone;
	private EditText et_login_code;
	private TextView register2_next;
	private TextView tvLoginCode;
	/**
	 * Started in onCreate and cancelled only in onDestroy, so it ticks every second even when no
	 * countdown is running.
	 */
	private Timer mtimer;// 定时器
	private Handler timerHandler;// 定时任务Handler
	private String username = "";
	private String phone = "";
	private String code = "";
	/**
	 * Seconds left before another code can be requested; 0 means idle. The code handlers set it to
	 * 180 on success and the timer handler counts it down.
	 */
	private int codeTime = 0;
	private String password = "";
	/**
	 * Non-cancelable loading dialog shown before each request and dismissed by the matching
	 * response handler.
	 */
	private Dialog exitDialog;
	/**
	 * Default shared preferences: it supplies mid for the enroll request and receives the login
	 * state once login succeeds.
	 */
	private SharedPreferences session;
	/**
	 * Taken from the launching intent and passed on to MainActivity as "noti_did" when it is
	 * non-empty.
	 */
	private String notiDid;
	private String thirdPartyName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_third_enroll);
		this.session = PreferenceManager.getDefaultSharedPreferences(this);
        notiDid = getIntent().getStringExtra("notiDid");
        // Sent as attr2 in both the enroll and login requests, and stored under "username" after
        // login.
        username = getIntent().getStringExtra("username");
        password = getIntent().getStringExtra("password");
		thirdPartyName = getIntent().getStringExtra("thirdPartyName");
		findView();
		// The timer starts here, before any code has been requested, so the button label is
		// refreshed every second from the start.
		initTimeHandler();
	}

	@Override
	public void setContentView(Bundle savedInstanceState) {

	}

	@Override
	public void setUpView() {
	}

	private void findView() {
		ivBack = (ImageView) findViewById(R.id.iv_left_back);
		ivBack.setBackgroundResource(R.drawable.top_back_left_selector);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		tvLoginCode = (TextView) findViewById(R.id.login_code_tv);

		et_phone = (EditText) findViewById(R.id.et_login_name);
		// In the traditional Chinese locale the field asks for an email address, which matches the
		// email-only check in checkInput.
		if (LanguageTypeUtils
				.initLanguageActivity(getApplicationContext()) == LanguageTypeUtils.LanguageType.TRADITIONAL_CHINESE) {
			et_phone.setHint(getResources().getString(R.string.input_email));
		}
		et_login_code = (EditText) findViewById(R.id.et_login_code);
		register2_next = (TextView) findViewById(R.id.register2_next);

		tvTitle.setText(getResources().getString(R.string.login_third_title));

		ivBack.setOnClickListener(this);
		tvLoginCode.setOnClickListener(this);
		et_login_code.setOnClickListener(this);
		register2_next.setOnClickListener(this);
	}

	@Override
	public void setUpListeners() {
		// Builds the dialog only once. onClick and every response handler call show or dismiss on
		// it, so it must already exist before the first tap.
		if (exitDialog == null) {
			exitDialog = new Dialog(this, R.style.CommonDialogStyle);
			exitDialog.setContentView(R.layout.dialog_layout);// 设置加载动画dialog的布局
			exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
			exitDialog.setCancelable(false);
		}
	}

	@Override
	public void onClick(View v) {
		// Ignores a tap that comes too soon after the previous one, so a double tap cannot send
		// two requests.
		if (DoubleClickAble.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.iv_left_back:
			finish();
			break;
		case R.id.register2_next:
			// checkInput comes first because it reads the phone field that thirdEnroll sends as
			// the account.
			if (!checkInput()) {
				return;
			}
			if (!checkCode()) {
				return;
			}
			exitDialog.show();
			thirdEnroll(username, phone, code);
			break;
		case R.id.login_code_tv:
			if (!checkInput()) {
				return;
			}
			exitDialog.show();
			// The same field takes either an email address or a phone number, and the "@" decides
			// which endpoint sends the code.
			if (phone.contains("@")) {
				EmailCode(phone);
			} else {
				code(phone);
			}
			break;
		default:
			break;
		}
	}

	private void thirdEnroll(String uname, String account, String code) {
		// Falls back to ErpConstants.ECHOSOFT_MID when no mid has been stored.
		String mid = session.getString("mid", ErpConstants.ECHOSOFT_MID);
		String url;
		// Every value is passed through Uri.encode, so characters such as "@" or "+" in an email
		// address stay inside their own parameter.
		url = "http://erp.vendor.example:8080/p6s/api/mgr/terminal/thirdEnroll/YOUR_API_KEY?" + "account="
				+ Uri.encode(account) + "&attr2=" + Uri.encode(uname) + "&code=" + Uri.encode(code) + "&mid=" + Uri.encode(mid);

		Request request = new Request.Builder().url(url).build();

		// enqueue returns at once and runs the callback on an OkHttp worker thread, so views are
		// only touched later in thirdEnrollHandler.
		OkhttpManager.okHttpClient.newCall(request).enqueue(
				new okhttp3.Callback() {

					@Override
					public void onFailure(Call call, IOException e) {
						// No obj is set, so the handler sees null and shows the server data
						// exception toast.
						Message message = Message.obtain();
						message.what = -1;
						thirdEnrollHandler.sendMessage(message);
					}

					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						// The body is read here on the worker thread because string() blocks while
						// it reads.
						String string = response.body().string();
						Message message = Message.obtain();
						message.what = 1;
						message.obj = string;
						thirdEnrollHandler.sendMessage(message);
					}
				});

	}

	/**
	 * Handles the reply to the email code request. The top-level code is checked first, and code
	 * "1" falls through to a status kept in the data field.
	 */
	private Handler emailCodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			exitDialog.dismiss();
			String data = (String) msg.obj;
			if (data == null || data.length() == 0) {
				ToastUtil.showToast(ThirdEnrollActivity.this,
						getString(R.string.server_data_exception));
				return;
			}

			String data2 = LoginDataUtils.getData(data);
			String code = LoginDataUtils.getCode(data);
			if ("0".equals(code)) {
				// Starts the 180-second countdown and disables the button until the timer handler
				// enables it again.
				codeTime = 180;
				tvLoginCode.setEnabled(false);
				ToastUtil.showToast(ThirdEnrollActivity.this, getString(R.string.login_third_email_suc));
			}else if ("1".equals(code)){
				// With code "1", data "0" is treated the same as success, while "1", "2" and "4"
				// map to specific error messages.
				if ("0".equals(data2)) {
					codeTime = 180;
					tvLoginCode.setEnabled(false);
					ToastUtil.showToast(ThirdEnrollActivity.this, getString(R.string.login_third_email_suc));
				}else if ("1".equals(data2)) {
					ToastUtil.showToast(ThirdEnrollActivity.this,
							getString(R.string.param_error));
				}else if ("2".equals(data2)) {
					ToastUtil.showToast(ThirdEnrollActivity.this,
							getString(R.string.email_fmt_error));
				}else if ("4".equals(data2)) {
					ToastUtil.showToast(ThirdEnrollActivity.this,
							getResources().getString(R.string.param_error));
				}else {
					ToastUtil.showToast(ThirdEnrollActivity.this, getResources().getString(R.string.login_third_email_fail));
				}
			}else if ("2".equals(code)) {
				ToastUtil.showToast(ThirdEnrollActivity.this,
						getString(R.string.email_fmt_error));
			}else if ("4".equals(code)) {
				ToastUtil.showToast(ThirdEnrollActivity.this,
						getResources().getString(R.string.param_error));
			}else if ("-1".equals(code)) {
				ToastUtil.showToast(ThirdEnrollActivity.this, getResources().getString(R.string.login_third_email_fail));
			}else {
				ToastUtil.showToast(ThirdEnrollActivity.this,
						getString(R.string.server_data_exception));
			}
		}
	};

	/**
	 * Handles the third-party login reply. Code "0" saves the session and opens the main screen;
	 * any other code only shows a toast.
	 */
	private Handler thirdLoginHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			exitDialog.dismiss();

			String data = (String) msg.obj;
			if (data == null || data.length() == 0) {
				ToastUtil.showToast(ThirdEnrollActivity.this,
						getString(R.string.server_data_exception));
				return;
			}

			String data2 = LoginDataUtils.getData(data);
			String code = LoginDataUtils.getCode(data);
			if ("0".equals(code)) {
				SharedPreferences.Editor editor = session.edit();
				editor.putString("username", username);
				editor.putString("password", "");
				editor.putString("cloud_local", "cloud");
				editor.putBoolean("autoLogin", false);
				editor.putBoolean("thirdPartyLogin", true);
				// This is provisional: it is replaced by the account from the response at the next
				// step if the JSON parses.
				editor.putString("account", phone);
				editor.putBoolean("isLogin", true);
				editor.putString(
						"thirdPartyName",
						thirdPartyName.length() > 0 ? thirdPartyName : "");
				// The username value itself is used as a boolean key here.
				editor.putBoolean(username, true);
				try {
					JSONObject jsonObject = new JSONObject(data2);
					String country = jsonObject.getString("country");
					String account = jsonObject.getString("account");
					editor.putString("region", country);
					editor.putString("account", account);
					// Nothing is committed until country and account have been read from the data
					// JSON. On a JSONException no preference is saved and the user stays on this
					// screen with the dialog already closed.
					editor.commit();

					Intent intent = new Intent(ThirdEnrollActivity.this,
							MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					if (notiDid != null && notiDid.length() > 0) {
						intent.putExtra("noti_did", notiDid);
					}
					// Every activity tracked by ActivityCollector is finished before MainActivity
					// starts.
					ActivityCollector.finishAll();
					startActivity(intent);
					finish();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if ("1".equals(code)) {
				ToastUtil.showToast(ThirdEnrollActivity.this,
						getResources().getString(R.string.param_error));
			} else if ("2".equals(code)) {
				ToastUtil.showToast(ThirdEnrollActivity.this,
						getResources().getString(R.string.no_account_info));
			} else {
				ToastUtil.showToast(ThirdEnrollActivity.this,
						getString(R.string.server_data_exception));
			}
		}
	};

	/**
	 * Handles the enroll reply. Codes "1" to "7" each map to one error message, and code "0" moves
	 * on to the login request.
	 */
	private Handler thirdEnrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			exitDialog.dismiss();

			String data = (String) msg.obj;
			if (data == null || data.length() == 0) {
				ToastUtil.showToast(ThirdEnrollActivity.this,
						getString(R.string.server_data_exception));
				return;
			}

			LoginDataUtils.getData(data);
			String code = LoginDataUtils.getCode(data);
			if ("0".equals(code)) {
				// The dialog is shown again because it was dismissed at the top of this method,
				// which keeps it up while the login request runs.
				exitDialog.show();
				thirdLogin();
			} else if ("1".equals(code)) {
				ToastUtil.showToast(ThirdEnrollActivity.this,
						getResources().getString(R.string.param_error));
			} else if ("2".equals(code)) {
				ToastUtil
						.showToast(
								ThirdEnrollActivity.this,
								getResources().getString(
										R.string.account_already_exists));
			} else if ("3".equals(code)) {
				ToastUtil.showToast(ThirdEnrollActivity.this,
						getResources().getString(R.string.phone_verification_code_expired));
			} else if ("4".equals(code)) {
				ToastUtil.showToast(ThirdEnrollActivity.this,
						getResources().getString(R.string.vfcode_error));
            } else if ("5".equals(code)) {
                ToastUtil.showToast(ThirdEnrollActivity.this,
                        getResources().getString(R.string.email_verification_code_expired));
			} else if ("6".equals(code)) {
				ToastUtil.showToast(ThirdEnrollActivity.this,
						getResources().getString(R.string.user_pwd_error));
			} else if ("7".equals(code)) {
				ToastUtil.showToast(ThirdEnrollActivity.this,
						getResources().getString(R.string.incorrect_user_name_format));
			} else {
				ToastUtil.showToast(ThirdEnrollActivity.this,
						getString(R.string.server_data_exception));
			}
		}
	};

	/**
	 * Copies the code field into the code field of the activity, which thirdEnroll reads; any
	 * non-empty text passes.
	 */
	private boolean checkCode() {
		code = et_login_code.getText().toString();
		if (code == null || code.length() <= 0) {
			ToastUtil.showToast(ThirdEnrollActivity.this,
					getString(R.string.input_verify_code));
			return false;
		}
		return true;
	}

	private boolean checkInput() {
		// Side effect: stores the trimmed-free text in phone, which the callers then send.
		phone = et_phone.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showToast(ThirdEnrollActivity.this,
					getString(R.string.login_name));
			return false;
		}
		// 验证邮箱
		if (LanguageTypeUtils
				.initLanguageActivity(getApplicationContext()) == LanguageTypeUtils.LanguageType.TRADITIONAL_CHINESE) {
			boolean emailRegex = ValidateUtil.check(
					"^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", phone);
			if (!emailRegex) {
				ToastUtil.showToast(ThirdEnrollActivity.this,
						getString(R.string.email_fmt_error));
				return false;
			}
		}

		// 验证手机号
		boolean phoneRegex = ValidateUtil.check(
				"((\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$)",
				phone);
		// 验证邮箱
		boolean emailRegex = ValidateUtil.check(
				"^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", phone);
		// Input passes if it matches either pattern. When neither matches, the "@" decides whether
		// the email or the phone format message is shown.
		if (!phoneRegex && !emailRegex) {
			if (phone.contains("@")) {
				ToastUtil.showToast(ThirdEnrollActivity.this,
						getString(R.string.email_fmt_error));
			} else {
				ToastUtil.showToast(ThirdEnrollActivity.this,
						getString(R.string.phone_format_error));
			}
			return false;
		}
		return true;
	}

	private void EmailCode(String email) {
		Request request;

		// type=0 and mode=email_code are fixed, so only the email address changes between calls.
		String url = "http://erp.vendor.example:8080/p6s/api/mgr/terminal/SendEmailCode/YOUR_API_KEY?"
				+ "email=" + Uri.encode(email) + "&type=0&mode=email_code";
		request = new Request.Builder().url(url).build();
		OkhttpManager.okHttpClient.newCall(request).enqueue(
				new okhttp3.Callback() {

					@Override
					public void onFailure(Call call, IOException e) {
						Message message = Message.obtain();
						message.what = -1;
						emailCodeHandler.sendMessage(message);
					}

					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						String value = response.body().string();
						Message message = Message.obtain();
						message.what = 1;
						message.obj = value;
						emailCodeHandler.sendMessage(message);
					}
				});
	}

	/**
	 * Handles the reply to the phone code request. Both the success and failure messages close the
	 * dialog, and a failure carries no obj, so it ends at the empty check below.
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
			default:
				break;
			}
			String str = (String) msg.obj;
			if (str == null || str.length() == 0) {
				ToastUtil.showToast(ThirdEnrollActivity.this,
						getString(R.string.server_data_exception));
				return;
			}
			LoginDataUtils.getData(str);
			String code = LoginDataUtils.getCode(str);
			if ("0".equals(code)) {
				// Same countdown start as for the email code: 180 seconds with the button
				// disabled.
				codeTime = 180;
				tvLoginCode.setEnabled(false);
				ToastUtil.showToast(ThirdEnrollActivity.this,
						getString(R.string.get_verify_code_suc));
			} else if ("1".equals(code)) {
				ToastUtil.showToast(ThirdEnrollActivity.this,
						getResources().getString(R.string.param_error));
			} else if ("2".equals(code)) {
				ToastUtil.showToast(ThirdEnrollActivity.this,
						getResources().getString(R.string.phone_format_error));
			} else if ("4".equals(code)) {
				ToastUtil.showToast(ThirdEnrollActivity.this,
						getResources().getString(R.string.login_third_has_send));
			} else if ("5".equals(code)) {
				ToastUtil.showToast(ThirdEnrollActivity.this, getResources()
						.getString(R.string.get_verify_code_fail));
			} else if ("6".equals(code)) {
				ToastUtil.showToast(ThirdEnrollActivity.this,
						getResources().getString(R.string.login_third_send_again));
			} else if ("7".equals(code)) {
				ToastUtil.showToast(ThirdEnrollActivity.this,
						getResources().getString(R.string.login_third_more));
			} else {
				ToastUtil.showToast(ThirdEnrollActivity.this,
						getString(R.string.server_data_exception));
			}
		}
	};

	private void code(String phone) {
		Request request = null;

		// The phone value goes into the query as typed, with type fixed to 3.
		String url = "http://erp.vendor.example:8080/p6s/api/mgr/terminal/SendPhoneCode/YOUR_API_KEY?"
				+ "phone=" + phone + "&" + "type=" + "3" + "";

		request = new Request.Builder().url(url).build();

		OkhttpManager.okHttpClient.newCall(request).enqueue(
				new okhttp3.Callback() {

					@Override
					public void onFailure(Call call, IOException e) {
						Message message = Message.obtain();
						message.what = -1;
						codeHandler.sendMessage(message);
					}

					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						String value = response.body().string();
						Message message = Message.obtain();
						message.what = 1;
						message.obj = value;
						codeHandler.sendMessage(message);
					}
				});
	}

	/**
	 * Called only after a successful enroll; the request sends just the username as attr2.
	 */
	private void thirdLogin() {
		Request request;

		String url = "http://erp.vendor.example:8080/p6s/api/mgr/terminal/thirdLogin/YOUR_API_KEY?"
				+ "attr2=" + Uri.encode(username);
		request = new Request.Builder().url(url).build();
		OkhttpManager.okHttpClient.newCall(request).enqueue(
				new okhttp3.Callback() {

					@Override
					public void onFailure(Call call, IOException e) {
						Message message = Message.obtain();
						message.what = -1;
						thirdLoginHandler.sendMessage(message);
					}

					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						String value = response.body().string();
						Message message = Message.obtain();
						message.what = 1;
						message.obj = value;
						thirdLoginHandler.sendMessage(message);
					}
				});

	}

	/**
	 * The Handler is created on the main thread, so the Timer thread's messages update the button
	 * label safely on that thread.
	 */
	private void initTimeHandler() {
		timerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Post-decrement hands back the old value. Starting from 180, ticks show "180 s"
				// down to "1 s", and the next tick sees 0, restores the label and enables the
				// button, about 181 seconds in total.
				int time = codeTime--;
				if (time <= 0) {
					// Idle ticks drive codeTime to -1, so it is set back to 0 to keep the next
					// countdown starting from a clean value.
					codeTime = 0;
					tvLoginCode.setText(getResources().getString(
							R.string.get_verify_code));
					tvLoginCode.setEnabled(true);
					return;
				} else {
					String strTime = time + " s";
					tvLoginCode.setText(strTime);
				}
			}
		};
		mtimer = new Timer("timer_verify_code");// 定时器，一秒执行一次
		// First run at delay 0, then every 1000 ms on the Timer's own thread.
		mtimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				timerHandler.sendMessage(message);
			}
		}, 0, 1000);
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled first so no new tick is posted, then pending tick messages are
		// cleared so none touch the views after destroy.
		mtimer.cancel();
		timerHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
