/*
 * Shows a QR code generated from the "did" Intent extra, with a title and a back button that
 * finishes the activity.
 */
package com.velleno.q_100.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.q_100.R;

public class QRActivity extends BaseActivity{
	private ImageView ivBack;
	private TextView tvTitle;
	private ImageView ivQR;
	
	@Override
	public void setContentView(Bundle arg0) {
		setContentView(R.layout.activity_qr);
	}

	@Override
	public void setUpView() {
		ivQR = (ImageView)findViewById(R.id.acti_qr_iv);
		ivBack = (ImageView)findViewById(R.id.iv_left_back);
		tvTitle = (TextView)findViewById(R.id.tv_top_title);
	}

	@Override
	public void setUpListeners() {
		tvTitle.setText(getString(R.string.qrcode));
		ivBack.setImageResource(R.drawable.top_back_left_selector);
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String did = getIntent().getStringExtra("did");
		// The device id is encoded into a 600 by 600 bitmap by DevicevEditActivity.generateBitmap
		// and shown directly.
		Bitmap bm = DevicevEditActivity.generateBitmap(did, 600, 600);
		ivQR.setImageBitmap(bm);
	}

}
