/*
 * Shows the push alarm records stored for one device, whose id comes from the "did" Intent extra,
 * in a pull-to-refresh list backed by DatabaseManager. setUpListeners loads every record, reverses
 * the order, shows the first 20 in showList and keeps the rest in historyList. Load-more moves
 * later pages across from historyList, and refresh prepends records fetched after the top row's
 * DBID. An edit mode collects rows by DBID in the adapter's deleteMap for deletion, which removes
 * both the database row and its snapshot file. Tapping a row marks it read and can end the
 * activity with a playback target kept in public static fields.
 */
package com.velleno.q_100.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.echosoft.gcd10000.global.FList;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.velleno.q_100.R;
import com.velleno.q_100.database.DatabaseManager;
import com.velleno.q_100.model.ChannelInfo;
import com.velleno.q_100.model.DeviceInfo;
import com.velleno.q_100.model.PushBean;
import com.velleno.q_100.util.FileOperation;
import com.velleno.q_100.util.ToastUtil;
import com.velleno.q_100.widget.XListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushImgActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {
	XListView listView;
	// 从数据库中调出的数据
	private List<PushBean> showList = new ArrayList<>();
	/**
	 * Device id from the "did" extra; every database query and delete on this screen is scoped to
	 * it.
	 */
	private String curDid = "";
	/**
	 * 给未读和已读定义的颜色值
	 */
	private static final String COLOR_UNREADED = "#f37f4c";
	private static final String COLOR_READED = "#FF888888";
	private PushAdapter adapter;
	/** 定义ImageView */
	private ImageView ivBack;
	private ImageView ivEdit;
	private ImageView ivSelectAll;
	/** 定义TextView */
	private TextView tvTitle;
	private Button btnDelte;
	private Button btnReadAll;
	private LinearLayout layoutDelete;
	private LinearLayout layoutSelect;
	// 从数据库中调出的数据
	private List<PushBean> historyList = new ArrayList<PushBean>();

	private DatabaseManager dm;
	/**
	 * 是否处于编辑状态
	 */
	private boolean isEdit = false;
	/**
	 * Tracks the select-all toggle separately from isEdit; a completed delete also resets it.
	 */
	private boolean isSelectAll = false;

	@Override
	public void setContentView(Bundle arg0) {
		setContentView(R.layout.activity_push_img);
	}

	@Override
	public void setUpView() {
		listView = (XListView) findViewById(R.id.push_img_lv);
		ivBack = (ImageView) findViewById(R.id.iv_left_back);
		ivEdit = (ImageView) findViewById(R.id.iv_right_back);
		ivBack.setBackgroundResource(R.drawable.top_back_left_selector);
		ivEdit.setBackgroundResource(R.drawable.images_edit);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		layoutSelect = (LinearLayout) findViewById(R.id.push_iv_select_all_layout);
		layoutDelete = (LinearLayout) findViewById(R.id.push_iv_delete_layout);
		ivSelectAll = (ImageView) findViewById(R.id.push_iv_select_all);
		btnDelte = (Button) findViewById(R.id.push_delete_btn);
		btnReadAll = (Button) findViewById(R.id.push_read_btn);
		tvTitle.setText(getString(R.string.push_alarm));
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setAutoLoadEnable(false);
		listView.setXListViewListener(this);
		adapter = new PushAdapter(this);
		listView.setAdapter(adapter);
	}

	@Override
	public void setUpListeners() {
		ivBack.setOnClickListener(this);
		ivEdit.setOnClickListener(this);
		layoutSelect.setOnClickListener(this);
		btnDelte.setOnClickListener(this);
		btnReadAll.setOnClickListener(this);
		dm = new DatabaseManager(PushImgActivity.this);
		curDid = getIntent().getStringExtra("did");
		// Paging example: 45 stored records give 20 in showList and 25 left here; one load-more
		// moves 20 more, leaving 5, and the next moves those 5.
		historyList = dm.getPushDataByDid(curDid, 0);
		Collections.reverse(historyList);
		if (historyList.size() > 20) {
			for (int i = 0; i < 20; i++) {
				showList.add(historyList.get(i));
			}
			for (int i = 0; i < 20; i++) {
				historyList.remove(0);
			}
		} else {
			showList.addAll(historyList);
			historyList.clear();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left_back:
			finish();
			break;
		case R.id.iv_right_back://编辑状态切换
			if (isEdit) {
				isEdit = false;
				ivEdit.setBackgroundResource(R.drawable.images_edit);
				layoutSelect.setVisibility(View.GONE);
				layoutDelete.setVisibility(View.GONE);
				// Leaving edit mode drops every pending selection, so re-entering starts with
				// nothing checked.
				adapter.deleteMap.clear();
				ivSelectAll.setSelected(false);
			} else {
				isEdit = true;
				ivEdit.setBackgroundResource(R.drawable.image_cancel);
				layoutSelect.setVisibility(View.VISIBLE);
				layoutDelete.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.push_delete_btn:
			// With nothing selected, no confirmation dialog is shown.
			if (adapter.deleteMap.size() == 0) {
				return;
			}
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// First pass deletes the database row and, if it is a regular file, the
					// snapshot stored under alarmImgDir + did + "/" + url + DBID + ".jpg".
					for (String key : adapter.deleteMap.keySet()) {
						dm.removePushData(curDid, key,key);
						for(PushBean bean :showList){
							if(bean.DBID.equals(key)){
								String path = FileOperation.alarmImgDir + bean.did + "/"
										+ bean.url+bean.DBID+".jpg";
								File file = new File(path);
								if(file.exists() && file.isFile()){
									file.delete();
								}
								break;
							}
						}
					}
					// A separate pass with a break after each remove, because removing from
					// showList while its iterator continues would throw
					// ConcurrentModificationException.
					for (String key : adapter.deleteMap.keySet()) {
						for(PushBean bean :showList){
							if(bean.DBID.equals(key)){
								showList.remove(bean);
								break;
							}
						}
					}
					isEdit = false;
					ivEdit.setBackgroundResource(R.drawable.images_edit);
					layoutSelect.setVisibility(View.GONE);
					layoutDelete.setVisibility(View.GONE);
					adapter.deleteMap.clear();
					ivSelectAll.setSelected(false);
					isSelectAll = false;
					adapter.notifyDataSetChanged();
					dialog.dismiss();
					// Once every visible row is deleted, the list reloads from the database so
					// older records still stored can appear.
					if(showList.size()==0){
						historyList.clear();
						historyList = dm.getPushDataByDid(curDid, 0);
						Collections.reverse(historyList);
						if (historyList.size() > 20) {
							for (int i = 0; i < 20; i++) {
								showList.add(historyList.get(i));
							}
							for (int i = 0; i < 20; i++) {
								historyList.remove(0);
							}
						} else {
							showList.addAll(historyList);
							historyList.clear();
						}
						adapter.notifyDataSetChanged();
					}
				}
			};
			new AlertDialog.Builder(this)
					.setMessage(getText(R.string.confirm_delete))
					.setTitle(getText(R.string.tips_warning))
					.setPositiveButton(getText(R.string.ok), listener)
					.setNegativeButton(getText(R.string.cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
			break;
		case R.id.push_iv_select_all_layout:
			// Select-all marks only the rows currently loaded into showList, not those still
			// waiting in historyList.
			if (!isSelectAll) {
				isSelectAll = true;
				ivSelectAll.setSelected(true);
				for (PushBean bean : showList) {
					adapter.deleteMap.put(bean.DBID, true);
				}
			} else {
				isSelectAll = false;
				ivSelectAll.setSelected(false);
				adapter.deleteMap.clear();
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.push_read_btn:
			if(showList==null||showList.size()==0){
				return;
			}
			// The break ends the loop after the first bean, so only that bean's did is passed to
			// updateAllPushDataReaded.
			for (PushBean bean: showList) {
				dm.updateAllPushDataReaded("0",bean.did);
				break;
			}
			isEdit = false;
			ivEdit.setBackgroundResource(R.drawable.images_edit);
			layoutSelect.setVisibility(View.GONE);
			layoutDelete.setVisibility(View.GONE);
			adapter.deleteMap.clear();
			ivSelectAll.setSelected(false);
			
			// Reloads from the database so every row picks up its new read state; the list
			// restarts at the first 20 records.
			historyList.clear();
			showList.clear();
			historyList = dm.getPushDataByDid(curDid, 0);
			Collections.reverse(historyList);
			if (historyList.size() > 20) {
				for (int i = 0; i < 20; i++) {
					showList.add(historyList.get(i));
				}
				for (int i = 0; i < 20; i++) {
					historyList.remove(0);
				}
			} else {
				showList.addAll(historyList);
				historyList.clear();
			}
			adapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Adapter over the activity's showList; it reads isEdit and writes read states back through
	 * dm.
	 */
	class PushAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;
		/**
		 * 维护一个Map来存放要删除的id
		 */
		private Map<String, Boolean> deleteMap = new HashMap<String, Boolean>();

		public PushAdapter(Context context) {
			super();
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return showList.size();
		}

		@Override
		public Object getItem(int position) {
			return showList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final PushBean bean = showList.get(position);
			ViewHolder holder = null;
			// 判断convertView是否被使用过
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_lv_push_img, null,
						false);
				holder.tvShow = (TextView) convertView
						.findViewById(R.id.push_tv_show);
				holder.tvTime = (TextView) convertView
						.findViewById(R.id.push_tv_time);
				holder.ivSnap = (ImageView) convertView.findViewById(R.id.push_iv);
				holder.ivRecord = (ImageView) convertView.findViewById(R.id.push_iv_record);
				holder.pushLayout = (LinearLayout) convertView.findViewById(R.id.push_layout);
				holder.tvLayout = (LinearLayout) convertView.findViewById(R.id.push_img_tv_layout);
				holder.ivLayout = (LinearLayout) convertView.findViewById(R.id.push_iv_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 复用的行可能被隐藏过，先恢复可见
			holder.ivLayout.setVisibility(View.VISIBLE);
			holder.ivSnap.setVisibility(View.VISIBLE);
			// Rows with a snapshot url, or from a device id beginning with "NGLAIP", keep the
			// image area; any other row hides it.
			if (bean.url.length() > 0) {
				holder.tvShow.setText(bean.channelName + " " + bean.event);
			} else if (bean.did.startsWith("NGLAIP")) {
				holder.tvShow.setText(bean.channelName + " " + bean.event);
			} else{
				holder.tvShow.setText(bean.channelName + " " + bean.event);
				holder.ivLayout.setVisibility(View.GONE);
			}
			holder.tvTime.setText(bean.time);
			/**
			 * 如果是未读就是用未读的颜色显示，如果已读就用已读的颜色显示
			 */
			if (bean.readed.equalsIgnoreCase("1")) {
				holder.tvShow.setTextColor(Color.parseColor(COLOR_UNREADED));
				holder.tvTime.setTextColor(Color.parseColor(COLOR_UNREADED));
			} else {
				holder.tvShow.setTextColor(Color.parseColor(COLOR_READED));
				holder.tvTime.setTextColor(Color.parseColor(COLOR_READED));
			}
			final ViewHolder viewHolder = holder;
			// A file URI is built from the same path that delete removes; rows without a url get a
			// placeholder or have the image hidden.
			if (bean.url.length() > 0) {
				String uri = FileOperation.alarmImgDir + bean.did + "/"+ bean.url+bean.DBID+".jpg";
				ImageLoader.getInstance().displayImage(
						ImageDownloader.Scheme.FILE.wrap(uri), viewHolder.ivSnap);
			}else if(bean.did.startsWith("NGLAIP")){
				viewHolder.ivSnap.setImageResource(R.drawable.pictures_no);
			}else{
				viewHolder.ivSnap.setVisibility(View.GONE);
			}
			
			// In edit mode ivRecord works as a checkbox reflecting deleteMap; otherwise it shows
			// the recording icon.
			if(isEdit){
				viewHolder.ivRecord.setBackgroundResource(R.drawable.sub_selector);
				if(deleteMap.get(bean.DBID)!=null&&deleteMap.get(bean.DBID)){
					viewHolder.ivRecord.setSelected(true);
				}else{
					viewHolder.ivRecord.setSelected(false);
				}
			}else{
				viewHolder.ivRecord.setBackgroundResource(R.drawable.live_recording);
			}
			
			// The bean and viewHolder are captured per bind, so a recycled view gets a fresh
			// listener each time getView runs.
			viewHolder.ivRecord.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isEdit){
						if(deleteMap.get(bean.DBID)!=null&&deleteMap.get(bean.DBID)){
							viewHolder.ivRecord.setSelected(false);
							deleteMap.remove(bean.DBID);
						}else{
							viewHolder.ivRecord.setSelected(true);
							deleteMap.put(bean.DBID, true);
						}
					}else{
						// "0" means read; the bean, the database row and the text colors are
						// updated together so the row stays consistent without a reload.
						if (!bean.readed.equalsIgnoreCase("0")) {
							bean.readed = "0";
							dm.updatePushDataReaded("0", bean.DBID);
							viewHolder.tvShow.setTextColor(Color
									.parseColor(COLOR_READED));
							viewHolder.tvTime.setTextColor(Color
									.parseColor(COLOR_READED));
						}
						final DeviceInfo info = FList.getInstance().getDeviceInfoById(bean.did);
						// Playback is offered only for a device known to FList whose status is 1;
						// otherwise a device-offline toast is shown.
						if (info!=null&&info.getStatus()==1) {
							new AlertDialog.Builder(PushImgActivity.this)
							.setTitle(PushImgActivity.this.getString(R.string.push_alarm_jump))
							.setMessage(
									PushImgActivity.this.getString(R.string.will_Play)
											+ " "
											+ bean.channelName
											+ " "
											+ bean.time
											+ " "
											+ PushImgActivity.this
													.getString(R.string.will_Play_continue))
							.setNegativeButton(
									PushImgActivity.this.getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									})
							.setPositiveButton(
									PushImgActivity.this.getString(R.string.video_continue),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											// A single-channel device always plays channel 0;
											// otherwise bean.channel is parsed, and a non-numeric
											// value would throw NumberFormatException.
											if (info.getChannelSize() == 1) {
												switchBackView(
														bean.did,
														0,
														bean.time);
											} else {
												switchBackView(
														bean.did,
														Integer.parseInt(bean.channel),
														bean.time);
											}
										}
									}).create().show();
							return;
						}
						else {
							ToastUtil.showToast(PushImgActivity.this, getString(R.string.deviceoffline));
						}
					}
					
				}
			});
			// Opens ImagePagerActivity with a one-element list holding this snapshot's file path;
			// rows without a url only show a no-data toast.
			viewHolder.ivSnap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!bean.readed.equalsIgnoreCase("0")) {
						bean.readed = "0";
						dm.updatePushDataReaded("0", bean.DBID);
						viewHolder.tvShow.setTextColor(Color
								.parseColor(COLOR_READED));
						viewHolder.tvTime.setTextColor(Color
								.parseColor(COLOR_READED));
					}
					if (bean.url.length() > 0) {
						Intent intent = new Intent(context,
								ImagePagerActivity.class);
						ArrayList<String> photos = new ArrayList<String>();
						String path = FileOperation.alarmImgDir + bean.did + "/"
								+ bean.url+bean.DBID+".jpg";
						photos.add(path);
						intent.putExtra("image_urls", photos);
						intent.putExtra("alarm", "true");
						startActivity(intent);
					} else {
						ToastUtil.showToast(PushImgActivity.this,
								getString(R.string.dev_cloud_no_data));
					}
				}
			});
			// Tapping the text area only marks the row read; it returns early when the row is
			// already read.
			viewHolder.tvLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (bean.readed.equalsIgnoreCase("0")) {
						return;
					}
					bean.readed = "0";
					dm.updatePushDataReaded("0", bean.DBID);
					viewHolder.tvShow.setTextColor(Color
							.parseColor(COLOR_READED));
					viewHolder.tvTime.setTextColor(Color
							.parseColor(COLOR_READED));
				}
			});
			return convertView;
		}

		class ViewHolder {
			public TextView tvShow;
			public TextView tvTime;
			public ImageView ivSnap;
			public ImageView ivRecord;
			public LinearLayout pushLayout;
			public LinearLayout tvLayout;
			public LinearLayout ivLayout;
		}

	}

	/**
	 * Returns null for a null array; BitmapFactory also returns null when the bytes cannot be
	 * decoded.
	 */
	public static Bitmap byte2Bitmap(byte[] b, BitmapFactory.Options option) {
		if (b != null) {
			if (option != null) {
				return BitmapFactory.decodeByteArray(b, 0, b.length, option);
			} else {
				return BitmapFactory.decodeByteArray(b, 0, b.length);
			}
		} else {
			return null;
		}
	}

	// listview更新
	private static final int LV_UPDATE = 1001;
	/**
	 * Playback target written by switchBackView; the result Intent is empty, so these public
	 * statics are the only place the chosen device, channel and time are kept after finish.
	 */
	public static boolean isPush = false;
	public static int year = 2017;
	public static int month = 9;
	public static int day = 1;
	public static int hour = 13;
	public static int minute = 50;
	public static int sec = 0;
	public static String did = "BZWYZN-023604-MLMPR";
	public static int channel = 0;

	/**
	 * Only ends the refresh and load-more animations; the list data is already updated by the time
	 * the message arrives.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == LV_UPDATE) {
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		};
	};

	/**
	 * 直播
	 */
	private void switchLiveView(String did, int channel, String channelName) {
		// Replaces FList's live views with one ChannelInfo for the given channel, labelled with
		// the channel string and channel + 1, then finishes with result code 101.
		FList.getInstance().clearLiveViews();
		FList.getInstance().addLiveViewData(
				new ChannelInfo(did, channel, false, String.format("%s %d",
						getString(R.string.channel), (channel + 1)),
						channelName, channel + 1));
		FList.getInstance().setDeviceMenegment(true);
		setResult(101, new Intent());
		finish();
	}

	/**
	 * 回放
	 */
	private void switchBackView(String did, int channel, String channelName) {
		// Expects a time of the form "Y-M-D H:M:S", split on the space, '-' and ':'; any parse
		// error or missing part falls back to today at 00:00:00.
		boolean useCalendar = false;
		try {
			String[] time = channelName.split(" ");
			String[] date = time[0].split("-");
			String[] hms = time[1].split(":");
			year = Integer.parseInt(date[0]);
			month = Integer.parseInt(date[1]);
			day = Integer.parseInt(date[2]);

			hour = Integer.parseInt(hms[0]);
			minute = Integer.parseInt(hms[1]);
			sec = Integer.parseInt(hms[2]);
		} catch (Exception e) {
			useCalendar = true;
		}
		if (useCalendar) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			year = calendar.get(Calendar.YEAR);
			// Calendar months count from zero, so 1 is added to match the 1-based month parsed
			// from the record time.
			month = calendar.get(Calendar.MONTH) + 1;
			day = calendar.get(Calendar.DATE);

			hour = 0;
			minute = 0;
			sec = 0;
		}
		// Writes the static fields through this, so the values stay set after the activity is
		// gone.
		this.did = did;
		this.channel = channel;
		this.isPush = true;
		setResult(102, new Intent());
		finish();
	}

	@Override
	public void onRefresh() {
		// With rows shown, refresh only prepends newer records; with an empty list it reloads the
		// first page the same way setUpListeners does.
		if (showList.size() > 0)
			getDateFromNew();
		else {
			historyList.clear();
			historyList = dm.getPushDataByDid(curDid, 0);
			Collections.reverse(historyList);
			if (historyList.size() > 20) {
				for (int i = 0; i < 20; i++) {
					showList.add(historyList.get(i));
				}
				for (int i = 0; i < 20; i++) {
					historyList.remove(0);
				}
			} else {
				showList.addAll(historyList);
				historyList.clear();
			}
			adapter.notifyDataSetChanged();
		}
		// The 1200 ms delay keeps the pull indicator visible before LV_UPDATE stops it.
		mHandler.sendEmptyMessageDelayed(LV_UPDATE, 1200);
	}

	@Override
	public void onLoadMore() {
		getDateFromHistory();
		mHandler.sendEmptyMessageDelayed(LV_UPDATE, 1200);
	}

	/**
	 * 获取最新的数据
	 */
	private void getDateFromNew() {
		// The top row's DBID is passed as the lower bound for the query; results go in front of
		// the current rows, and a non-numeric DBID would throw NumberFormatException.
		PushBean pushBean = showList.get(0);
		List<PushBean> newList = new ArrayList<>();
		newList.addAll(dm.getPushDataByDid(curDid, Long.parseLong(pushBean.DBID)));
		newList.addAll(showList);
		showList.clear();
		showList.addAll(newList);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 获取历史数据
	 */
	private void getDateFromHistory() {
		// Same 20-row paging as the initial load; with 20 or fewer records left, all of them are
		// moved and historyList ends empty.
		if (historyList.size() > 20) {
			for (int i = 0; i < 20; i++) {
				showList.add(historyList.get(i));
			}
			for (int i = 0; i < 20; i++) {
				historyList.remove(0);
			}
		} else {
			showList.addAll(historyList);
			historyList.clear();
		}
		adapter.notifyDataSetChanged();
	}

}
