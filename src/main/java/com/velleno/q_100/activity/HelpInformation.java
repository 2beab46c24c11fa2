/*
 * Shows one bundled help page in a WebView. The page comes from the "position" extra and the
 * header text from "positionTitle". The app language is read first and picks between the Chinese
 * page set and the English set, whose file names end in "_en". Topic numbers follow the order used
 * by HelpAssetsActivity, so position 3 loads the live page under the real_preview title.
 */
package com.velleno.q_100.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.q_100.R;
import com.velleno.q_100.util.DoubleClickAble;
import com.velleno.q_100.util.LanguageTypeUtils;

public class HelpInformation extends Activity implements View.OnClickListener {


	private ImageView backBtn;
	private WebView webView;
	private LanguageTypeUtils.LanguageType languageType;
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_information);
		initViews();
		// Must run before initDatas, which branches on languageType.
		languageType = LanguageTypeUtils.initLanguageActivity(getApplicationContext());
		initDatas();
	}

	private void initDatas() {
		// JavaScript is enabled before any page loads, so page scripts run from the first load.
		webView.getSettings().setJavaScriptEnabled(true);
		if (getIntent() != null){
			// A missing extra gives 0, the announcement page. Any number outside 0 to 10 matches
			// no branch and leaves the WebView blank.
			int position = getIntent().getIntExtra("position", 0);
			String positionTitle = getIntent().getStringExtra("positionTitle");
			mTitle.setText(positionTitle);
			// Simplified and Traditional Chinese both use the zh pages; every other language gets
			// the English pages.
			if (languageType == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE
					|| languageType == LanguageTypeUtils.LanguageType.TRADITIONAL_CHINESE) {
				if (position == 0){
					webView.loadUrl("file:///android_asset/html_zh/announce.html");
				}else if (position == 1){
					webView.loadUrl("file:///android_asset/html_zh/iconDescription.html");
				}else if (position == 2){
					webView.loadUrl("file:///android_asset/html_zh/cloud_account.html");
				}else if (position == 3){
					webView.loadUrl("file:///android_asset/html_zh/live.html");
				}else if (position == 4){
					webView.loadUrl("file:///android_asset/html_zh/playback.html");
				}else if (position == 5){
					webView.loadUrl("file:///android_asset/html_zh/devices_list.html");
				}else if (position == 6){
					webView.loadUrl("file:///android_asset/html_zh/file_management.html");
				}else if (position == 7){
					webView.loadUrl("file:///android_asset/html_zh/favorite.html");
				}else if (position == 8){
					webView.loadUrl("file:///android_asset/html_zh/alarm.html");
				}else if (position == 9){
					webView.loadUrl("file:///android_asset/html_zh/configuration.html");
				}else if (position == 10){
					webView.loadUrl("file:///android_asset/html_zh/system.html");
				}
			}else {
				// Same numbering as the Chinese branch, with the "_en" suffix on each file name.
				if (position == 0){
					webView.loadUrl("file:///android_asset/html_en/announce_en.html");
				}else if (position == 1){
					webView.loadUrl("file:///android_asset/html_en/iconDescription_en.html");
				}else if (position == 2){
					webView.loadUrl("file:///android_asset/html_en/cloud_account_en.html");
				}else if (position == 3){
					webView.loadUrl("file:///android_asset/html_en/live_en.html");
				}else if (position == 4){
					webView.loadUrl("file:///android_asset/html_en/playback_en.html");
				}else if (position == 5){
					webView.loadUrl("file:///android_asset/html_en/devices_list_en.html");
				}else if (position == 6){
					webView.loadUrl("file:///android_asset/html_en/file_management_en.html");
				}else if (position == 7){
					webView.loadUrl("file:///android_asset/html_en/favorite_en.html");
				}else if (position == 8){
					webView.loadUrl("file:///android_asset/html_en/alarm_en.html");
				}else if (position == 9){
					webView.loadUrl("file:///android_asset/html_en/configuration_en.html");
				}else if (position == 10){
					webView.loadUrl("file:///android_asset/html_en/system_en.html");
				}
			}
		}

		// The portrait lock is applied after the page load starts.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	private void initViews() {
		backBtn = (ImageView) findViewById(R.id.iv_left_back);
		mTitle = (TextView) findViewById(R.id.tv_top_title);
		backBtn.setBackgroundResource(R.drawable.top_back_left_selector);
		backBtn.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.activity_webview);
	}

	@Override
	public void onClick(View v) {

		// Ignores a fast repeated tap, so back cannot fire twice.
		if(DoubleClickAble.isFastDoubleClick()){return;}
		switch (v.getId()) {
		case R.id.iv_left_back:
			finish();
			break;
		default:
			break;
		}
	}
	

}
