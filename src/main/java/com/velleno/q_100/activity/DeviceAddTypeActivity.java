/*
 * Offers two ways to add a device: manual entry in DeviceAddActivity or hotspot setup in
 * DeviceAddTypeAPActivity, each started for a result. When the chosen screen returns a DID in its
 * result data, this screen passes that DID on as its own RESULT_OK and closes.
 */
package com.velleno.q_100.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.q_100.R;
import com.velleno.q_100.util.DoubleClickAble;

public class DeviceAddTypeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBack;
    private LinearLayout layoutAdd;
    private LinearLayout layoutAp;
    private TextView tvTitle;

    /**
     * The two request codes tell which add screen returned, since the two cases handle a missing
     * result differently.
     */
    private static final int REQUEST_CODE_MANUALLY_ADD_DEV = 1;
    private static final int REQUEST_CODE_AP_ADD_DEV = 2;
    private ImageView ivIv;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_device_type);
    }

    @Override
    public void setUpView() {
        ivBack = (ImageView) findViewById(R.id.iv_left_back);
        layoutAdd = (LinearLayout) findViewById(R.id.acti_add_type_add);
        layoutAp = (LinearLayout) findViewById(R.id.acti_add_type_ap);
        tvTitle = (TextView) findViewById(R.id.tv_top_title);
        ivBack.setBackgroundResource(R.drawable.top_back_left_selector);
        tvTitle.setText(getString(R.string.add_type_ap_set));
    }

    @Override
    public void setUpListeners() {
        ivBack.setOnClickListener(this);
        layoutAdd.setOnClickListener(this);
        layoutAp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (DoubleClickAble.isFastDoubleClick()) return;
        switch (v.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
            case R.id.acti_add_type_add:
                startActivityForResult(new Intent(this, DeviceAddActivity.class), REQUEST_CODE_MANUALLY_ADD_DEV);
                break;
            case R.id.acti_add_type_ap:
                startActivityForResult(new Intent(this, DeviceAddTypeAPActivity.class), REQUEST_CODE_AP_ADD_DEV);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_MANUALLY_ADD_DEV:
                // Manual add with no data keeps this screen open so another method can be chosen;
                // only the presence of data is checked, not the result code.
                if (data != null) {
                    String did = (String) data.getExtras().get("DID");
                    Intent intent = new Intent();
                    intent.putExtra("DID", did);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
            case REQUEST_CODE_AP_ADD_DEV:
                if (data != null) {
                    String did = (String) data.getExtras().get("DID");
                    Intent intent = new Intent();
                    intent.putExtra("DID", did);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
