/*
 * Displays one image file, whose path comes from the "filename" extra, scaled down to the screen.
 * onCreate reads the file's size first, picks a power-of-two sample factor, then decodes and shows
 * the bitmap, and onDestroy clears the view.
 */
package com.velleno.q_100.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.velleno.q_100.R;

public class PhotoViewerActivity extends Activity {

	private ImageView photoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_viewer);
		findViewById(R.id.iv_left_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 释放内存
		System.gc();
		Bundle bundle;
		bundle = this.getIntent().getExtras();
		String filename = bundle.getString("filename");
		photoView= (ImageView) findViewById(R.id.iv_photo_viewer);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Bounds-only pass that fills outWidth and outHeight without decoding pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, opts);
		int reqW = getResources().getDisplayMetrics().widthPixels;
		int reqH = getResources().getDisplayMetrics().heightPixels;
		int sample = 1;
		// Doubles the factor while the next halving would still cover the screen in both
		// directions. For example, a 4320x7680 image on a 1080x1920 screen gives 2, then 4
		// (1080x1920), and stops before 8.
		while (opts.outWidth / (sample * 2) >= reqW && opts.outHeight / (sample * 2) >= reqH) {
			sample *= 2;
		}
		opts.inSampleSize = sample;
		opts.inJustDecodeBounds = false;
		Bitmap btp = BitmapFactory.decodeFile(filename, opts);
		photoView.setImageBitmap(btp);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//回收和释放内存
		System.gc();
		photoView.setImageResource(0);
		photoView = null;
	}
	
}
