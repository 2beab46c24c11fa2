/*
 * Changes the device's login password. GET reads the user name. Save checks the old password
 * against the one the app stores for the device, checks that the new one is non-empty and typed
 * twice the same, then PUTs the user name with the new password. On a success status the new
 * password goes into the device object and the local database, and the fields are cleared.
 */
package com.velleno.q_100.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velleno.q_100.R;
import com.velleno.q_100.database.DatabaseManager;
import com.velleno.q_100.model.xmlconfig.PutXMLString;
import com.velleno.q_100.model.xmlconfig.RESPONSESTATUS;
import com.velleno.q_100.util.ToastUtil;
import com.velleno.q_100.util.XmlUtils;

/**
 * The device's login password: the old one must be the one the app logs in with, the new one is
 * typed twice.
 */
public class DeviceSecurityFragment extends BaseDeviceConfigFragment implements View.OnClickListener {

    private static final String USER_PATH = "/Security/User";
    private TextView tvUser;
    private EditText etOld;
    private EditText etNew;
    private EditText etConfirm;
    private Button btnSave;
    /**
     * Null until the reply; Save is ignored until then.
     */
    private String userName;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dev_security, container, false);
        tvUser = (TextView) view.findViewById(R.id.dev_security_user);
        etOld = (EditText) view.findViewById(R.id.dev_security_old);
        etNew = (EditText) view.findViewById(R.id.dev_security_new);
        etConfirm = (EditText) view.findViewById(R.id.dev_security_confirm);
        btnSave = (Button) view.findViewById(R.id.dev_security_save);
        return view;
    }

    @Override
    protected void initData() {
        btnSave.setOnClickListener(this);
        initDevice();
        load();
    }

    @Override
    protected void load() {
        send("GET " + USER_PATH);
    }

    @Override
    protected void onReply(String root, String xml) {
        // Any root containing "User" is accepted.
        if (root.contains("User")) {
            dismissDialog();
            // A reply without UserName gives "", which is not null, so Save is then allowed with
            // an empty name.
            userName = DeviceInfoFragment.value(XmlUtils.parseFields(xml), "UserName");
            tvUser.setText(userName);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.dev_security_save || userName == null) {
            return;
        }
        // Neither password is trimmed, so spaces count as part of it.
        String oldPwd = etOld.getText().toString();
        String newPwd = etNew.getText().toString();
        // The check is local, against the password the app logs in with; nothing is asked of the
        // device.
        if (!oldPwd.equals(dev.getPassWord())) {
            ToastUtil.showToast(mActivity, getString(R.string.dev_security_old_wrong));
        } else if (newPwd.length() == 0 || !newPwd.equals(etConfirm.getText().toString())) {
            ToastUtil.showToast(mActivity, getString(R.string.dev_security_mismatch));
        } else {
            put(USER_PATH, PutXMLString.getUserXml(userName, newPwd));
        }
    }

    /**
     * On success the app logs in with the new password from now on.
     */
    @Override
    protected void onResponse(RESPONSESTATUS status) {
        super.onResponse(status);
        // Only status code "0" updates anything. Any other code leaves the stored password as it
        // was.
        if ("0".equals(status.statusCode)) {
            // Taken from the field, which is cleared only after the stores below are updated.
            dev.setPassWord(etNew.getText().toString());
            // The device's stored copy (under the account when logged in) keeps the new password too.
            SharedPreferences session = PreferenceManager.getDefaultSharedPreferences(mActivity);
            // The account name is passed only when "isLogin" is true. Otherwise it is "".
            new DatabaseManager(mActivity).updateDevice(dev.getDid(), session.getBoolean("isLogin", false)
                    ? session.getString("account", "") : "", dev.getNickName(), dev.getUserName(), dev.getPassWord());
            etOld.setText("");
            etNew.setText("");
            etConfirm.setText("");
        }
    }
}
