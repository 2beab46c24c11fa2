/*
 * Lets a signed-in user change their password. A save click checks the three fields, shows a
 * progress dialog that cannot be cancelled, and starts a background task. The task posts the
 * account, old password and repeated new password as JSON to a server picked by a stored service
 * area. On the UI thread, the task's result closes the dialog and maps the response's code and
 * data fields to a toast; on success it clears the stored user id and opens the login screen. The
 * click handler and the task share the preferences, the dialog and the progressShow flag.
 */
package com.velleno.q_100.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.echosoft.core.utils.Toast;
import com.echosoft.erp.constants.ErpConstants;
import com.velleno.q_100.R;
import com.velleno.q_100.util.DoubleClickAble;
import com.velleno.q_100.util.LanguageTypeUtils;
import com.velleno.q_100.util.MyHttpOperate;

import org.json.JSONObject;

public class ModifyPasswordActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG = ModifyPasswordActivity.class
			.getSimpleName();
	SharedPreferences session;

	EditText et_old_pwd, et_new_pwd, et_re_new_pwd;
	Button btn_save;

	String password_old, password_new, password_re_new;
	
	private TextView mTitle;
	private ImageView mLeftBtn;
	private ImageView mRightBtn;
	private Dialog exitDialog;
	/**
	 * Set true before each request and cleared when onPostExecute closes the dialog, so dismiss
	 * runs once for each time the dialog is shown.
	 */
	boolean progressShow = true;
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		session = PreferenceManager.getDefaultSharedPreferences(this);
		mContext = this;
		initView();
	}

	public void initView() {
		btn_save = (Button) findViewById(R.id.btn_save);
		et_old_pwd = (EditText) findViewById(R.id.old_pwd);
		et_new_pwd = (EditText) findViewById(R.id.new_pwd);
		et_re_new_pwd = (EditText) findViewById(R.id.re_new_pwd);
		et_old_pwd.setTypeface(Typeface.DEFAULT);
		et_new_pwd.setTypeface(Typeface.DEFAULT);
		et_re_new_pwd.setTypeface(Typeface.DEFAULT);
		et_old_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		et_new_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		et_re_new_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		btn_save.setOnClickListener(this);
		mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
		mRightBtn = (ImageView)findViewById(R.id.iv_right_back);
		mTitle = (TextView) findViewById(R.id.tv_top_title);
		mRightBtn.setVisibility(View.GONE);
		mTitle.setText(getString(R.string.modify_pwd));
		mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
		mLeftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onClick(View v) {
		// Ignores rapid repeated taps, so a quick second tap does not start a second request.
		if(DoubleClickAble.isFastDoubleClick()){
			return;
		}
		if (v.getId() == R.id.btn_save) {
			password_old = et_old_pwd.getText().toString();
			password_new = et_new_pwd.getText().toString();
			password_re_new = et_re_new_pwd.getText().toString();
			// Checks run in order and stop at the first failure. Emptiness tests use trimmed text
			// but length limits count raw characters, so a new password of "  abc  " has length 7
			// and passes the 6 to 20 range.
			if ("".equals(password_old.trim())) {
				Toast.makeShort(mContext,
						getString(R.string.input_old_pwd));
				return;
			} else if ("".equals(password_new.trim())) {
				Toast.makeShort(mContext,
						getString(R.string.input_new_pwd));
				return;
			} else if (password_old.length() > 20) {
				Toast.makeShort(mContext,
						getString(R.string.old_pwd_too_long));
				return;
			} else if (password_new.length() > 20) {
				Toast.makeShort(mContext,
						getString(R.string.new_pwd_too_long));
				return;
			} else if (password_new.length() < 6) {
				Toast.makeShort(mContext,
						R.string.new_pwd_too_short);
				return;
			} else if ("".equals(password_re_new.trim())) {
				Toast.makeShort(mContext,
						getString(R.string.input_re_new_pwd));
				return;
			}
			// Compared exactly, with no trimming, so a trailing space in only one field shows the
			// mismatch toast.
			if (!password_re_new.equals(password_new)) {
				Toast.makeShort(mContext,
						getString(R.string.pwd_inconsistence));
				return;
			}
			progressShow = true;
			// The dialog is built once and reused on later saves. Because it is not cancelable,
			// only onPostExecute closes it.
			if(exitDialog == null){
				exitDialog = new Dialog(this, R.style.CommonDialogStyle);
				exitDialog.setContentView(R.layout.dialog_layout);
				exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
				exitDialog.setCancelable(false);
			}
			exitDialog.show();
			// Read from the default preferences, giving an empty string if no account is stored.
			String account = session.getString("account", "");
			new ModifyPasswordTask(account, password_old, password_new,
					password_re_new).execute();
		}
	}

	/**
	 * Raw AsyncTask: doInBackground returns whatever MyHttpOperate.requestPost gives, and
	 * onPostExecute compares it with strings and parses its string form.
	 */
	class ModifyPasswordTask extends AsyncTask {

		String account;
		String oldPwd;
		String newPwd;
		String rePwd;

		public ModifyPasswordTask(String account, String oldPwd, String newPwd,
				String rePwd) {
			super();
			this.account = account;
			this.oldPwd = oldPwd;
			this.newPwd = newPwd;
			this.rePwd = rePwd;
		}

		@Override
		protected Object doInBackground(Object... params) {
			StringBuffer url = new StringBuffer();
			LanguageTypeUtils.LanguageType languageType = LanguageTypeUtils.initLanguageActivity(getApplicationContext());
			// The stored "serviceArea" defaults to 1 under simplified Chinese and to 2 otherwise.
			// Value 1 and value 2 each select their own server host, and the app key is added as
			// the last path segment.
			int serviceArea = 1;
			if(languageType == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE){
				 serviceArea = session.getInt("serviceArea", 1);
			}else {
				 serviceArea = session.getInt("serviceArea", 2);
			}
			if(serviceArea == 1){
				url.append("http://erp.vendor-cloud.example:8080/p6s/api/mgr/terminal/modifyPwd");
				url.append("/").append(ErpConstants.ECHOSOFT_APPKEY);
			}else if(serviceArea == 2){
				url.append("http://erp.sgp.vendor-cloud.example:8090/p6s/api/mgr/terminal/modifyPwd");
				url.append("/").append(ErpConstants.ECHOSOFT_APPKEY);
			}
			
			JSONObject params_json = new JSONObject();
			try {
				params_json.accumulate("account", account);
				params_json.accumulate("pwd", oldPwd);
				// The npwd field takes the repeated password, which equals the new password once
				// the click checks have passed.
				params_json.accumulate("npwd", rePwd);
			}catch (Exception e) {
				Log.e(TAG, e.toString(), e);
			}
			// Runs on the background thread; the value returned here is handed to onPostExecute.
			Object data = MyHttpOperate.requestPost(url.toString(), params_json.toString());
			return data;
		}

		@Override
		protected void onPostExecute(Object result) {
			if(progressShow){
				progressShow = false;
				exitDialog.dismiss();
			}
			// A null result shows the server-data toast.
			if (result == null) {
				Toast.makeShort(
						mContext,
						getString(R.string.server_data_exception));
				return;
			}
			try {
				// This literal is checked before any JSON parsing and is shown as a parameter
				// error.
				if ("-7777".equals(result)) {
					Toast.makeShort(
							mContext,
							getString(R.string.param_error));
					return;
				}
				JSONObject response_json = new JSONObject(result.toString());
				// getString throws if either key is missing, which lands in the catch below with
				// the server-data toast. Any code and data pair other than the three handled below
				// ends with no message, after the dialog has already closed.
				String data = response_json.getString("data");
				String code = response_json.getString("code");
				if ("1".equals(code) && "1".equals(data)) {
					Toast.makeShort(
							mContext,
							getString(R.string.param_error));
					return;
				}else if ("1".equals(code) && "2".equals(data)) {
					Toast.makeShort(
							mContext,
							getString(R.string.old_pwd_error));
					return;
				}else if ("0".equals(code) && "1".equals(data)) {
					Toast.makeShort(
							mContext,
							getString(R.string.modify_pwd_success));
					//修改密码成功，退出到登录状态
					session.edit().remove("USER_ID").commit();
					// The saved password becomes the new one only when auto-login is on; otherwise
					// it is blanked.
					session.edit().putString("password", session.getBoolean("autoLogin", false) ? rePwd : "").commit();
					Intent intent = new Intent(ModifyPasswordActivity.this,LoginActivity.class);
					intent.putExtra("logOut", true);
					ModifyPasswordActivity.this.startActivity(intent);
					// Finishing removes this screen from the back stack after the login screen is
					// started.
					ModifyPasswordActivity.this.finish();
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString(), e);
				Toast.makeShort(
						mContext,
						getString(R.string.server_data_exception));
			}
		}
	}
}
