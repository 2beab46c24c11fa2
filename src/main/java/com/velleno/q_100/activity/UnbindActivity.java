/*
 * Shows the signed-in third-party name and account and, on request, asks the server to unbind
 * them. The session is opened in setContentView(Bundle) because setUpView already reads it. unbind
 * shows a blocking progress dialog and sends the request; the reply arrives as a message to
 * unbindHandler, which closes the dialog and branches on the code parsed from the reply. On
 * success the login state is wiped and LoginActivity is started with "logOut" set.
 */
package com.velleno.q_100.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.echosoft.gcd10000.global.FList;
import com.velleno.q_100.R;
import com.velleno.q_100.fragment.AccountManagerFragment;
import com.velleno.q_100.util.DoubleClickAble;
import com.velleno.q_100.util.LoginDataUtils;
import com.velleno.q_100.util.MyHttpOperate;
import com.velleno.q_100.util.ToastUtil;

/**
 * 解除三方账号绑定: the third-party account signed in is unbound from its account on the
 * server, then the session ends as at log out.
 */
public class UnbindActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mLeftBtn;
    private TextView tv_third_name, tv_account;
    private Button btn_unbind;
    /**
     * Created on the first unbind and reused afterwards.
     */
    private Dialog exitDialog;
    private SharedPreferences session;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_unbind);
        session = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public void setUpView() {
        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        findViewById(R.id.iv_right_back).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_top_title)).setText(getString(R.string.account_unbind));
        tv_third_name = (TextView) findViewById(R.id.tv_third_name);
        tv_account = (TextView) findViewById(R.id.tv_account);
        btn_unbind = (Button) findViewById(R.id.btn_unbind);
        // Missing keys show an empty string.
        tv_third_name.setText(session.getString("thirdPartyName", ""));
        tv_account.setText(session.getString("account", ""));
    }

    @Override
    public void setUpListeners() {
        mLeftBtn.setOnClickListener(this);
        btn_unbind.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Drops a second tap that comes too quickly, so one press sends at most one unbind
        // request.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        if (v.getId() == R.id.iv_left_back) {
            finish();
        } else if (v.getId() == R.id.btn_unbind) {
            unbind();
        }
    }

    private void unbind() {
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            // Not cancelable, so the user cannot leave the wait while the request is running; only
            // unbindHandler dismisses it.
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // The username is URL-encoded into the query. The reply text comes back to unbindHandler
        // as msg.obj.
        MyHttpOperate.request(unbindHandler, "http://erp.vendor.example:8080/p6s/api/mgr/terminal/thirdUnbind/YOUR_API_KEY?attr2="
                + Uri.encode(session.getString("username", "")), 0, "{}");
    }

    @SuppressLint("HandlerLeak")
    private Handler unbindHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed before the code is checked, so every reply, success or error, ends the
            // wait.
            exitDialog.dismiss();
            String code = LoginDataUtils.getCode((String) msg.obj);
            // "0" is success; "1" and "2" have their own messages; any other code, including one
            // that cannot be parsed, falls to the generic server-data error.
            if ("0".equals(code)) {
                ToastUtil.showToast(UnbindActivity.this, getString(R.string.account_unbind_done));
                AccountManagerFragment.clearSubData(UnbindActivity.this);
                // These keys make up the login state. Removing "isLogin" and "autoLogin" keeps the
                // next start from signing in again; other keys such as "securityEnable" are kept.
                session.edit().remove("USER_ID").remove("cid").remove("account").remove("password")
                        .remove("isLogin").remove("thirdPartyLogin").remove("thirdPartyName")
                        .remove("autoLogin").remove("username").commit();
                // The in-memory device list is emptied too, so no device of the old account
                // remains visible.
                FList.getInstance().clear();
                Intent intent = new Intent(UnbindActivity.this, LoginActivity.class);
                // LoginActivity is told it was reached through a log out.
                intent.putExtra("logOut", true);
                startActivity(intent);
                finish();
            } else if ("1".equals(code)) {
                ToastUtil.showToast(UnbindActivity.this, getString(R.string.param_error));
            } else if ("2".equals(code)) {
                ToastUtil.showToast(UnbindActivity.this, getString(R.string.no_account_info));
            } else {
                ToastUtil.showToast(UnbindActivity.this, getString(R.string.server_data_exception));
            }
        }
    };
}
