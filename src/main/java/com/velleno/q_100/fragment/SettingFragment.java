/*
 * Settings page shown inside MainActivity's sliding menu: it sends each row tap to its activity
 * and shows the stored PTZ speed. initView binds the views, and initData then attaches listeners,
 * sets the title and left button, and fetches the sliding menu from MainActivity. It also shows
 * the speed and reveals a "new" badge when preferences flag it. The PTZ row opens
 * DeviceConfigActivity for a result, so onActivityResult can read the speed again after it
 * returns. initData depends on views bound in initView, and session must be set before getPtzSpeed
 * runs.
 */
package com.velleno.q_100.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velleno.q_100.R;
import com.velleno.q_100.activity.AboutActivity;
import com.velleno.q_100.activity.DeviceConfigActivity;
import com.velleno.q_100.activity.HelpAssetsActivity;
import com.velleno.q_100.activity.LanguageActivity;
import com.velleno.q_100.activity.MainActivity;
import com.velleno.q_100.activity.SecuritySettingActivity;
import com.velleno.q_100.util.DoubleClickAble;

public class SettingFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout systemRelative;
    private RelativeLayout helpRelative;
    private RelativeLayout aboutRelative;
    private SlidingMenu mSlidingMenu;
    private TextView mTitle;
    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    /**
     * Request code that lets onActivityResult recognise a return from the PTZ screen.
     */
    private final int REQUEST_PTZ = 1;
    private RelativeLayout ptzRelative;
    private TextView tvSpeed;
    private RelativeLayout rl_security;
    private boolean thirdLogin;
    private SharedPreferences session;

    private TextView mtvNew;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container,
                false);
        rl_security = (RelativeLayout) view.findViewById(R.id.rl_security);
        systemRelative = (RelativeLayout) view.findViewById(R.id.rl_system_setting);
        helpRelative = (RelativeLayout) view.findViewById(R.id.rl_help_change);
        aboutRelative = (RelativeLayout) view.findViewById(R.id.rl_about);
        ptzRelative = (RelativeLayout) view.findViewById(R.id.rl_system_setting_ptz);
        mLeftBtn = (ImageView) view.findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) view.findViewById(R.id.iv_right_back);
        mTitle = (TextView) view.findViewById(R.id.tv_top_title);
        tvSpeed = (TextView) view.findViewById(R.id.dev_set_ptz_speed_tv);
        mtvNew = (TextView) view.findViewById(R.id.tv_new);
        return view;
    }

    @Override
    protected void initData() {
        rl_security.setOnClickListener(this);
        // Assigned before getPtzSpeed and the isNewVersion read, both of which use it.
        session = PreferenceManager.getDefaultSharedPreferences(mActivity);
        setUpListener();
        mLeftBtn.setBackgroundResource(R.drawable.top_menu_left_selector);
        mTitle.setText(R.string.system_setting);
        // The cast requires the host to be MainActivity; the menu is cached for the left-button
        // toggle.
        mSlidingMenu = ((MainActivity) mActivity).getmSlidingMenu();
        getPtzSpeed();
        boolean isNewVersion = session.getBoolean("isNewVersion",false);
        // The badge is only ever shown here, never hidden, so its default visibility comes from
        // the layout.
        if (isNewVersion) {
            mtvNew.setVisibility(View.VISIBLE);
        }

    }

    private void setUpListener() {
        // The right button is hidden and gets no listener.
        mRightBtn.setVisibility(View.GONE);
        systemRelative.setOnClickListener(this);
        helpRelative.setOnClickListener(this);
        aboutRelative.setOnClickListener(this);
        ptzRelative.setOnClickListener(this);
        mLeftBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Drops quick repeated taps so one gesture does not open an activity twice.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.rl_system_setting:
                // 系统设置
                start2Activity(LanguageActivity.class);
                break;
            case R.id.rl_help_change:
                start2Activity(HelpAssetsActivity.class);
                break;
            case R.id.rl_about:
                start2Activity(AboutActivity.class);
                break;
            case R.id.rl_system_setting_ptz:
                // Carries the extra "tag" = "tag_ptz" and is started for a result so the speed can
                // be refreshed afterwards.
                Intent intent = new Intent(mActivity, DeviceConfigActivity.class);
                intent.putExtra("tag", "tag_ptz");
                startActivityForResult(intent, REQUEST_PTZ);
                break;
            case R.id.iv_left_back:
                // Toggles the secondary menu: if it is open the content is shown, otherwise the
                // menu opens.
                if (mSlidingMenu.isSecondaryMenuShowing()) {
                    mSlidingMenu.showContent();
                } else {
                    mSlidingMenu.showSecondaryMenu();
                }
                break;
            case R.id.rl_security:
                start2Activity(SecuritySettingActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Starts the given activity with no extras and no result expected.
     */
    private void start2Activity(Class activity) {
        Intent intent = new Intent(getActivity(), activity);
		startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes on any result code, including cancel, because it only re-reads the preference.
        if (REQUEST_PTZ == requestCode) {
            getPtzSpeed();
        }
    }

    private void getPtzSpeed() {
        // Defaults to 5 when unset; a stored 3 is shown as "3".
        int ptz_speed = session.getInt("ptz_speed", 5);
        tvSpeed.setText("" + ptz_speed);
    }


}
