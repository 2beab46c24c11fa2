/*
 * The e-mail tab of registration, whose single button opens the e-mail registration form.
 */
package com.velleno.q_100.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velleno.q_100.R;
import com.velleno.q_100.activity.RegisterByEmaliActivity;
import com.velleno.q_100.util.DoubleClickAble;

/**
 * E-mail tab of the registration: opens the e-mail registration form.
 */
public class EmailFragment extends BaseFragment implements View.OnClickListener {

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_email, container, false);
        view.findViewById(R.id.btn_email_register).setOnClickListener(this);
        return view;
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        // Taps that DoubleClickAble reports as a fast double click are dropped, so one quick
        // double tap cannot open the form twice.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        if (v.getId() == R.id.btn_email_register) {
            startActivity(new Intent(mActivity, RegisterByEmaliActivity.class));
        }
    }
}
