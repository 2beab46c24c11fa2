/*
 * Keeps one boolean, "securityEnable", in the default SharedPreferences, which other screens read
 * from the same store. The session is opened in setContentView(Bundle), before the other hooks use
 * it. The switch shows the stored value and writes each change back at once.
 */
package com.velleno.q_100.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.velleno.q_100.R;

/**
 * Turns the unlock at start on or off: with "securityEnable" on, an auto-login start goes through
 * the fingerprint or screen-lock check (SplashActivity reads it).
 */
public class SecuritySettingActivity extends BaseActivity {

    private ImageView mLeftBtn, mRightBtn;
    private TextView mTitle;
    private Switch swSecurity;
    private SharedPreferences session;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_security_setting);
        // The default preferences are shared app-wide, so SplashActivity sees the same key.
        session = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public void setUpView() {
        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) findViewById(R.id.iv_right_back);
        mTitle = (TextView) findViewById(R.id.tv_top_title);
        swSecurity = (Switch) findViewById(R.id.sw_security);
    }

    @Override
    public void setUpListeners() {
        mTitle.setText(R.string.security_setting);
        mRightBtn.setVisibility(View.GONE);
        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The stored value is applied before the listener is attached, so restoring it does not
        // write it back.
        swSecurity.setChecked(session.getBoolean("securityEnable", false));
        swSecurity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit() writes synchronously, so the new value is on disk before the screen can
                // close.
                session.edit().putBoolean("securityEnable", isChecked).commit();
            }
        });
    }
}
