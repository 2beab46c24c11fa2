/*
 * Help menu: eleven tappable rows each open HelpInformation with a topic number and the matching
 * title taken from helpList. The order of helpList, the numbers passed in onClick, and
 * HelpInformation's page numbering must stay in step, because one number indexes all three.
 * onItemClick treats position 0 as a header and shifts the others down by one. onRefresh,
 * onLoadMore and onItemLongClick do nothing.
 */
package com.velleno.q_100.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleno.q_100.R;
import com.velleno.q_100.util.DoubleClickAble;
import com.velleno.q_100.widget.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HelpAssetsActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{

	private ImageView backBtn;
	private TextView mTitle;

	private RelativeLayout announce, live, icon, playBack, device, system, cloud,
	file,favorite,alarm,configuration;

	/**
	 * Titles indexed by topic number. start2Activity reads helpList.get(position), so valid
	 * numbers are 0 to 10.
	 */
	private List<String> helpList = new ArrayList<String>();

	@Override
	public void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_help_assets);
	}

	@Override
	public void setUpView() {
		// The views are bound before the list is built; setUpListeners is empty because listeners
		// are attached in initViews.
		initViews();
		initDatas();
	}

	private void initDatas() {
		initList();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	private void initList() {
		// The array order fixes each title's index, 0 announce through 10 system_setting. For
		// example, topic 3 gets the real_preview title, which pairs with R.id.live in onClick.
		String[] array = {getString(R.string.announce), getString(R.string.icon), getString(R.string.cloud_account),
				getString(R.string.real_preview),getString(R.string.playback),getString(R.string.device_equipment),getString(R.string.file_management)
				,getString(R.string.favorite),getString(R.string.alarm),getString(R.string.configuration), getString(R.string.system_setting)};
		// addAll appends, so the list holds each title once only because initList runs once per
		// setUpView.
		Collections.addAll(helpList, array);
	}

	private void initViews() {
		backBtn = (ImageView) findViewById(R.id.iv_left_back);
		mTitle = (TextView) findViewById(R.id.tv_top_title);
		backBtn.setBackgroundResource(R.drawable.top_back_left_selector);
		mTitle.setText(R.string.help);
		backBtn.setOnClickListener(this);
		announce = (RelativeLayout) findViewById(R.id.announce);
		live = (RelativeLayout) findViewById(R.id.live);
		icon = (RelativeLayout) findViewById(R.id.icon);
		playBack = (RelativeLayout) findViewById(R.id.playBack);
		device = (RelativeLayout) findViewById(R.id.device);
		system = (RelativeLayout) findViewById(R.id.system);
		cloud = (RelativeLayout) findViewById(R.id.cloud);
		file = (RelativeLayout) findViewById(R.id.file);
		favorite = (RelativeLayout) findViewById(R.id.favorite);
		alarm = (RelativeLayout) findViewById(R.id.alarm);
		configuration = (RelativeLayout) findViewById(R.id.configuration);
		announce.setOnClickListener(this);
		live.setOnClickListener(this);
		icon.setOnClickListener(this);
		playBack.setOnClickListener(this);
		device.setOnClickListener(this);
		system.setOnClickListener(this);
		cloud.setOnClickListener(this);
		live.setOnClickListener(this);
		file.setOnClickListener(this);
		favorite.setOnClickListener(this);
		alarm.setOnClickListener(this);
		configuration.setOnClickListener(this);
	}

	@Override
	public void setUpListeners() {

	}

	@Override
	public void onClick(View v) {
		// Ignores a fast repeated tap, so one topic is not opened twice.
		if(DoubleClickAble.isFastDoubleClick()){return;}
		switch (v.getId()) {
		case R.id.iv_left_back:
			finish();
			break;
		// Each number is both the index into helpList and the page number HelpInformation loads;
		// change them together.
		case R.id.announce:
			start2Activity(HelpInformation.class, 0);
			break;
		case R.id.icon:
			start2Activity(HelpInformation.class, 1);
			break;
		case R.id.cloud:
			start2Activity(HelpInformation.class, 2);
			break;
		case R.id.live:
			start2Activity(HelpInformation.class, 3);
			break;
		case R.id.playBack:
			start2Activity(HelpInformation.class, 4);
			break;
		case R.id.device:
			start2Activity(HelpInformation.class, 5);
			break;
		case R.id.file:
			start2Activity(HelpInformation.class, 6);
			break;
		case R.id.favorite:
			start2Activity(HelpInformation.class, 7);
			break;
		case R.id.alarm:
			start2Activity(HelpInformation.class, 8);
			break;
		case R.id.configuration:
			start2Activity(HelpInformation.class, 9);
			break;
		case R.id.system:
			start2Activity(HelpInformation.class, 10);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is taken as a header and ignored, so row 1 opens topic 0 and row 11 opens
		// topic 10.
		if (position==0){
			return;
		}
		position = position - 1;
		start2Activity(HelpInformation.class, position);
	}

	/**
	 * Sends both the number and its title; a number outside 0 to 10 makes helpList.get throw
	 * IndexOutOfBoundsException.
	 */
	private void start2Activity(Class cls, int position){
		Intent intent = new Intent(HelpAssetsActivity.this, cls);
		intent.putExtra("position", position);
		intent.putExtra("positionTitle", helpList.get(position));
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

}
