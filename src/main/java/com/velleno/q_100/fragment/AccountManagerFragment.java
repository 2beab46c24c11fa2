/*
 * Shows the account screen inside the sliding-menu host. It reads the saved account, server area
 * and region from the default shared preferences and shows them. It routes taps to password
 * change, unbinding, the device list or log out. BaseFragment calls initView first to find the
 * views, then initData to fill them and attach listeners; onClick handles every row through one
 * switch. Log out ends the push subscription through clearSubData, removes the login keys and
 * opens the login screen. clearSubData is static and needs only a Context.
 */
package com.velleno.q_100.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.echosoft.gcd10000.global.FList;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velleno.q_100.R;
import com.velleno.q_100.activity.LoginActivity;
import com.velleno.q_100.activity.MainActivity;
import com.velleno.q_100.activity.ModifyPasswordActivity;
import com.velleno.q_100.activity.UnbindActivity;
import com.velleno.q_100.util.DoubleClickAble;
import com.velleno.q_100.util.FileOperation;
import com.velleno.q_100.util.LanguageTypeUtils;

import java.io.File;

public class AccountManagerFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout btnAccountManager;
    private RelativeLayout rl_password_change;
    private RelativeLayout rl_myDevice;
    private ImageView mLeftBtn, mRightBtn;
    private TextView mTitle;
    private Activity context;
    private TextView accountTxt;
    private TextView countryTxt;
    private TextView serverTxt;
    private SlidingMenu mSlidingMenu;
    private SharedPreferences session;
    private boolean thirdLogin;
    private LinearLayout layout_unbind;
    private String account;
    private TextView tv_phone;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_manager, container, false);
        layout_unbind = (LinearLayout) view.findViewById(R.id.layout_unbind);
        mLeftBtn = (ImageView) view.findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) view.findViewById(R.id.iv_right_back);
        mTitle = (TextView) view.findViewById(R.id.tv_top_title);
        tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        btnAccountManager = (LinearLayout) view.findViewById(R.id.btnAccountManager);
        rl_password_change = (RelativeLayout) view.findViewById(R.id.rl_password_change);
        accountTxt = (TextView) view.findViewById(R.id.account);
        serverTxt = (TextView) view.findViewById(R.id.tv_server);
        countryTxt = (TextView) view.findViewById(R.id.tv_country);
        rl_myDevice = (RelativeLayout) view.findViewById(R.id.rl_myDevice);
        return view;
    }

    @Override
    protected void initData() {
        setUpListener();
        mLeftBtn.setBackgroundResource(R.drawable.top_menu_left_selector);
        mRightBtn.setVisibility(View.GONE);
        mTitle.setText(getString(R.string.login_manager));
        // The host must be MainActivity; any other activity makes this cast throw
        // ClassCastException.
        mSlidingMenu = ((MainActivity) mActivity).getmSlidingMenu();
        btnAccountManager.setOnClickListener(this);
        rl_password_change.setOnClickListener(this);
        context = getActivity();
        session = PreferenceManager.getDefaultSharedPreferences(context);
        account = session.getString("account", "");
        // A third-party login shows the saved display name, or a fixed fallback text, in place of
        // the account, and it hides the password change row.
        if (session.getBoolean("thirdPartyLogin", false)) {
            accountTxt.setText(session.getString("thirdPartyName", "三方账号"));
            rl_password_change.setVisibility(View.GONE);
        } else {
            accountTxt.setText(account);
        }

        // A saved serviceArea value is used when present. Otherwise the default depends on the app
        // language: 1 for simplified Chinese and 2 for any other language. A value other than 1 or
        // 2 leaves the server text as the layout set it.
        int serverArea;
        if (LanguageTypeUtils.initLanguageActivity(getActivity().getApplicationContext()) == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) {
            serverArea = session.getInt("serviceArea", 1);
        } else {
            serverArea = session.getInt("serviceArea", 2);
        }
        if (serverArea == 1) {
            serverTxt.setText("erp.vendorcloud.example");
        } else if (serverArea == 2) {
            serverTxt.setText("erp.sgp.vendorcloud.example");
        }

        // region is read as a country, an underscore, then the rest. For example, "Canada_America"
        // gives catePos 6 and shows "Canada". An empty value, the literal text "null", no
        // underscore, or an underscore at index 0 all fall back to the fixed China/Asia text.
        String region = session.getString("region", "");
        if (TextUtils.isEmpty(region) || "null".equals(region)) {
            countryTxt.setText("中国," + getString(R.string.asia));
        } else {
            final int catePos = region.indexOf("_");
            if (catePos > 0) {
                String country = region.substring(0, catePos);
                countryTxt.setText(country);
            } else {
                countryTxt.setText("中国," + getString(R.string.asia));
            }
        }

        rl_myDevice.setOnClickListener(this);

        // This is the same key as above. For a third-party login the unbind row shows, with the
        // saved account as its phone text; other logins hide it.
        thirdLogin = session.getBoolean("thirdPartyLogin", false);
        if (thirdLogin) {
            layout_unbind.setVisibility(View.VISIBLE);
            tv_phone.setText(account);
        } else {
            layout_unbind.setVisibility(View.GONE);
        }

    }

    /**
     * Must run after initView, because it uses the views found there; initData calls it first.
     */
    private void setUpListener() {
        mRightBtn.setVisibility(View.GONE);
        mLeftBtn.setOnClickListener(this);
        layout_unbind.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A tap that the helper reports as a fast repeat is dropped, so a double tap cannot open a
        // screen or dialog twice.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.rl_password_change:
                startActivity(new Intent(getActivity(), ModifyPasswordActivity.class));
                break;
            case R.id.iv_left_back:
                // The left button toggles the secondary menu: it closes the menu when it is
                // showing and opens it otherwise.
                if (mSlidingMenu.isSecondaryMenuShowing()) {
                    mSlidingMenu.showContent();
                } else {
                    mSlidingMenu.showSecondaryMenu();
                }
                break;
            case R.id.btnAccountManager:
                // Log out takes a confirmation; the negative button only dismisses the dialog.
                AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage(getText(R.string.tips_log_out_confirm))
                        .setTitle(getText(R.string.tips_warning))
                        .setPositiveButton(getText(R.string.ok), new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Each key is committed synchronously before the login screen
                                // starts. LoginActivity therefore reads a session without account,
                                // password or auto-login.
                                // push subscriptions of this account end with it (needs "account" still saved)
                                clearSubData(mActivity);
                                session.edit().remove("USER_ID").commit();
                                session.edit().remove("cid").commit();
                                session.edit().remove("account").commit();
                                session.edit().remove("password").commit();
                                session.edit().remove("isLogin").commit();
                                session.edit().remove("thirdPartyLogin").commit();
                                session.edit().remove("thirdPartyName").commit();
                                session.edit().remove("autoLogin").commit();
                                FList.getInstance().clear();
                                Intent intent = new Intent(mActivity, LoginActivity.class);
                                intent.putExtra("logOut", true);
                                startActivity(intent);
                                mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                dialog.dismiss();
                            }
                        }).setNegativeButton(getText(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                dialog.show();
                break;
            case R.id.rl_myDevice:
                // The device list is reached through the menu fragment registered under the tag
                // MENU; if no such fragment is found, the tap does nothing.
                MenuFragment menuFragment = (MenuFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MENU");
                if (menuFragment != null) {
                    menuFragment.jump2DeviceFragmentItem();
                }
                break;
            case R.id.layout_unbind:
                startActivity(new Intent(getActivity(), UnbindActivity.class));
                break;
            default:
                break;
        }
    }

    /** Ends the push subscriptions of the account signed in (log out, UnbindActivity). */
    public static void clearSubData(Context context) {
        // The file name is made from FileOperation.SubFile, the account still saved and ".txt", so
        // this has to run before the account key is removed. The file is deleted only if it
        // exists.
        File subFile = new File(context.getFilesDir(), FileOperation.SubFile
                + PreferenceManager.getDefaultSharedPreferences(context).getString("account", "") + ".txt");
        if (subFile.exists()) {
            subFile.delete();
        }
        // DPS_TOKEN is kept in the separate Q-100 preferences, not in the default ones that hold
        // the account.
        SharedPreferences sp = context.getSharedPreferences("Q-100", Context.MODE_PRIVATE);
        sp.edit().remove("DPS_TOKEN").commit();

        Intent service = new Intent();
        service.setAction("com.torbemex.ppcs_api.DPS_Service.START_SERVICE");
        // setPackage makes the intent explicit; since Android 5.0, stopService rejects implicit
        // service intents with IllegalArgumentException.
        service.setPackage(context.getPackageName());
        context.stopService(service);
    }
}
