/*
 * Shows a list of channels numbered 1 to N, where N comes from the "channelSize" string extra, and
 * marks the row given by the "index" extra. Tapping a row returns RESULT_OK with "channel" set to
 * its one-based number and closes the screen. setUpView binds the views, and setUpListeners then
 * reads the extras and fills the list, so the views must be bound first.
 */
package com.velleno.q_100.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velleno.q_100.R;
import com.velleno.q_100.util.DoubleClickAble;

public class HVRChannelsActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mLeftBtn;
	private ImageView mRightBtn;
	private TextView mTitle;
	private ListView mLv;
	String count = "";
	/**
	 * Zero-based row that gets the marker icon. The default 0 marks the first row.
	 */
	private int index = 0;

	@Override
	public void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_hvr_channel);
	}

	@Override
	public void setUpView() {
		mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
		mRightBtn = (ImageView) findViewById(R.id.iv_right_back);
		mTitle = (TextView) findViewById(R.id.tv_top_title);
		mLv = (ListView) findViewById(R.id.hvr_lv);
	}

	@Override
	public void setUpListeners() {
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setVisibility(View.GONE);
		mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
		mTitle.setText(getString(R.string.ple_select_channel));
		count = getIntent().getStringExtra("channelSize");
		index = getIntent().getIntExtra("index", 0);
		// "channelSize" must parse as an int: "4" gives four rows labelled 1 to 4.
		ChannelAdapter channelAdapter = new ChannelAdapter(this,Integer.parseInt(count));
		mLv.setAdapter(channelAdapter);
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The list position is zero-based and the result is one-based, so tapping the
				// third row returns channel 3.
				intent.putExtra("channel", position+1);
				setResult(Activity.RESULT_OK,intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// A fast repeated tap is ignored, so back cannot fire twice.
		if(DoubleClickAble.isFastDoubleClick()){return;}
		switch (v.getId()) {
		case R.id.iv_left_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Adapter with size rows and no backing data; each row's label and marker come only from its
	 * position.
	 */
	class ChannelAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		private int size;
		private Context mContext;
		
		public ChannelAdapter(Context context,int size){
			this.mContext = context;
			this.size = size;
			inflater = LayoutInflater.from(mContext);
		}
		
		@Override
		public int getCount() {
			return size;
		}

		@Override
		public Object getItem(int position) {
			return size;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is inflated fresh without reusing convertView, so a marker shown on one row
			// never carries over to another row.
			View view = inflater.inflate(R.layout.item_listview_hvr_channel, null);
			TextView channel = (TextView) view.findViewById(R.id.item_hvr_channel);
			ImageView iv = (ImageView) view.findViewById(R.id.item_lv_sub_iv);
			// Only the row at index is made visible here; every other row keeps the layout's
			// default for the icon.
			if(index==position){
				iv.setVisibility(View.VISIBLE);
			}
			// The int is added before the string is joined, so position 0 becomes "1", not "01".
			channel.setText(position+1+"");
			return view;
		}
		
	}

}
