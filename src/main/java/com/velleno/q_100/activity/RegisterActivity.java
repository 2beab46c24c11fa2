/*
 * Hosts a two-page registration screen: a ViewPager with a phone page and an email page, and two
 * tab headers above it whose text and underline colours mark the selected page. Header taps and
 * swipes both end in showPhone or showEmail, which recolour the headers and move the pager.
 * onCreate must find the views before listeners attach and build the fragment list before initData
 * creates the adapter. A receiver registered in initData closes the screen when a
 * registration-success broadcast arrives, and onDestroy unregisters it.
 */
package com.velleno.q_100.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.q_100.R;
import com.velleno.q_100.adapter.MainFragmentAdapter;
import com.velleno.q_100.fragment.EmailFragment;
import com.velleno.q_100.fragment.PhoneFragment;
import com.velleno.q_100.util.DoubleClickAble;

import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{

    private ViewPager viewPager;

    /**
     * The list order fixes page indices: 0 is the phone page and 1 the email page, which showBtn,
     * showPhone and showEmail rely on.
     */
    private List<Fragment> fragments;

    private PhoneFragment phoneFragment;
    private EmailFragment emailFragment;

    private TextView tv_email,tv_phone;

    private View		v_phone_line,  v_email_line;
    private LinearLayout ll_email,ll_phone;

    // fragment管理
    private FragmentManager fragmentManager;

    private ImageView mLeftBtn; // 返回
    private ImageView mRightBtn;
    private TextView mTitle;
    /**
     * Must hold the same literal as the action sent by RegisterByEmaliActivity, or the receiver
     * never fires.
     */
    private String REGISTER_ACTION = "RRGISTER_SUCCESS";
    /**
     * Set only by regFilter so onDestroy unregisters at most once; unregistering a receiver that
     * was never registered throws IllegalArgumentException.
     */
    private boolean isRegFilter = false;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(REGISTER_ACTION)) {
                // Closes this tab host once a registration screen reports success, so the user
                // does not return to it.
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Order matters: setUpListeners and initData use views found here, and initData needs the
        // fragments built by initViewPager.
        initComponent();
        setUpListeners();
        initViewPager();
        initData();
    }

    public void initComponent() {
        mLeftBtn = (ImageView) this.findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) this.findViewById(R.id.iv_right_back);
        mTitle = (TextView) this.findViewById(R.id.tv_top_title);

        ll_phone =  findViewById(R.id.ll_phone);
        ll_email =  findViewById(R.id.ll_email);

        tv_phone = findViewById(R.id.tv_phone);
        tv_email = findViewById(R.id.tv_email);

        v_phone_line = findViewById(R.id.v_phone_line);
        v_email_line = findViewById(R.id.v_email_line);

        ll_phone.setOnClickListener(this);
        ll_email.setOnClickListener(this);



    }

    private void initViewPager() {
        viewPager = findViewById(R.id.viewPager);
        viewPager.setOnPageChangeListener(this);

        fragments = new ArrayList<>();

        phoneFragment = new PhoneFragment();
        emailFragment  = new EmailFragment();

        fragments.add(phoneFragment);
        fragments.add(emailFragment);



    }


    /**
     * 初始化数据
     */
    private void initData() {

        fragmentManager = getSupportFragmentManager();
        MainFragmentAdapter adapter = new MainFragmentAdapter(fragmentManager, fragments);
        viewPager.setAdapter(adapter);
        // Starts on the phone page with its header highlighted.
        showPhone();
        // Registration happens after the adapter is set; the receiver lives until onDestroy.
        regFilter();
        // 强制竖屏
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }



    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Swipes reach the same colouring code as header taps through showBtn.
     */
    @Override
    public void onPageSelected(int i) {
        showBtn(i);
    }

    /**
     * Any position other than 0 or 1 leaves the headers unchanged.
     */
    private void showBtn(int position) {
        switch (position){
            case 0:
                showPhone();
                break;
            case 1:
                showEmail();
                break;
            default:
                break;

        }
    }

    private void showEmail() {
        phoneChangeGray();
        emailChangeRed();
        // When the page actually changes, onPageSelected calls back into showEmail; the second
        // setCurrentItem asks for the page already shown.
        viewPager.setCurrentItem(1);
    }

    private void showPhone() {
        phoneChangeRed();
        emailChangeGray();
        viewPager.setCurrentItem(0);
    }

    void emailChangeRed() {
        tv_email.setTextColor(getResources().getColor(R.color.colorPrimary));
        v_email_line.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }

    void emailChangeGray() {
        tv_email.setTextColor(getResources().getColor(R.color.custom));
        v_email_line.setBackgroundColor(getResources().getColor(R.color.white));
    }


    void phoneChangeRed() {
        tv_phone.setTextColor(getResources().getColor(R.color.colorPrimary));
        v_phone_line.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }

    void phoneChangeGray() {
        tv_phone.setTextColor(getResources().getColor(R.color.custom));
        v_phone_line.setBackgroundColor(getResources().getColor(R.color.white));
    }


    @Override
    public void onClick(View v) {

        // Rapid repeat taps are dropped so one header tap switches pages once.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()){
            case R.id.ll_phone:
                showPhone();
                break;
            case R.id.ll_email:
                showEmail();
                break;
            default:
                break;
        }
    }


    public void setUpListeners() {
        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right header button is hidden because this screen has no action for it.
        mRightBtn.setVisibility(View.GONE);
        mTitle.setText(getString(R.string.wizard));
    }

    public void regFilter() {
        isRegFilter = true;
        IntentFilter i = new IntentFilter();
        i.addAction(REGISTER_ACTION);
        // Registered on this activity's context, so it must be unregistered before the activity is
        // destroyed.
        registerReceiver(receiver, i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isRegFilter) {
            isRegFilter = false;
            unregisterReceiver(receiver);
        }
    }

}
