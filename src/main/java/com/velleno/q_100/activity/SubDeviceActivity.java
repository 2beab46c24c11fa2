/*
 * Shows every camera in the shared device list as a row with a push-subscription switch, and
 * subscribes or unsubscribes the tapped device through the push manager singletons. A tap first
 * chooses an FCM or DPS token, then either starts an unsubscribe thread or sends device queries
 * whose replies come back as broadcasts. The broadcast receiver checks those replies and may start
 * the subscribe thread, and the handler receives the push manager's result messages. The handler,
 * receiver and adapter share curDid, subMode, getCheckInfo, the adapter's subMap and a per-account
 * record file of subscribed dids. A loading dialog with a delayed timeout runnable covers each
 * wait.
 */
package com.velleno.q_100.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.echosoft.gcd10000.core.global.DevicesManage;
import com.echosoft.gcd10000.global.FList;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.velleno.q_100.R;
import com.velleno.q_100.model.ChannelInfo;
import com.velleno.q_100.model.DeviceInfo;
import com.velleno.q_100.model.xmlconfig.DEV_CAP;
import com.velleno.q_100.model.xmlconfig.MOVE;
import com.velleno.q_100.model.xmlconfig.P2PV2;
import com.velleno.q_100.model.xmlconfig.PEOPLE;
import com.velleno.q_100.util.FileOperation;
import com.velleno.q_100.util.HttpUtils;
import com.velleno.q_100.util.IntentUtils;
import com.velleno.q_100.util.LogManager;
import com.velleno.q_100.util.NetworkUtils;
import com.velleno.q_100.util.ToastUtil;
import com.velleno.q_100.util.XmlUtils;
import com.velleno.q_100.util.push.PushManagerV2;
import com.velleno.q_100.util.push.PushManagerV3;
import com.velleno.q_100.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubDeviceActivity extends Activity {
	
	/**
	 * One row per distinct real device did, in the order the shared list holds them; the adapter's
	 * row count and positions come from this list.
	 */
	private List<ChannelInfo> groupInfos = new ArrayList<ChannelInfo>();  
	/**
	 * Per-device channel rows, added only for valid devices. It therefore can hold fewer entries
	 * than groupInfos.
	 */
	private List<List<ChannelInfo>> childInfos = new ArrayList<List<ChannelInfo>>();
	
	private ListView lvDevice;
	private SubDeviceAdapter adapter;
	private ImageView ivLeft;
	private TextView tvTitle;
	/**
	 * Did of the last device whose row passed the tap checks. The receiver's subscribe step and
	 * the NET_ERROR branch use it, so a second tap before a reply arrives redirects both.
	 */
	private String curDid = "";
	/**
	 * Each GET_* string is sent as a command through cmd902, and the matching *_XML tag is
	 * searched for in the broadcast reply to tell which query answered.
	 */
	private static final String GET_UUID = "GET /Network/P2PV2";
	private static final String GET_UUID_XML = "P2PList";

	/**
	 * Set to false when a subscribe starts and back to true when the motion reply arrives. While
	 * it is true, P2P list and motion replies are ignored, so only replies to the current
	 * subscribe attempt act.
	 */
	private boolean getCheckInfo = true;
	private static final String GET_ALARM = "GET /Pictures/1/Motion";
	private static final String GET_ALARM_XML = "Motion";
	private static final String GET_PEOPLEL = "GET /Pictures/1/PeopleDetect";
	private static final String GET_PEOPLEL_XML = "PeopleDetect";
	private static final String GET_DEVCAP = "GET /System/DeviceCap";
	private static final String GET_DEVCAP_XML = "Device";

	private MOVE mMove;
	public static final int NET_ERROR = 1;
	public static final int NET_SUCCESS = 2;
	public static final int WiPN_ERROR_InvalidParameter = -1000;
	private static final int TIME_OUT = 10;
	private static final String TAG = "SubDeviceActivity";
	/**
	 * Partial wake lock held while the activity is paused. It is created on acquire and set to
	 * null on release, so at most one exists.
	 */
	private PowerManager.WakeLock wakeLock = null;


	/**
	 * FCM registration token, cached under FCM_TOKEN in the app-named preferences. An empty value
	 * makes a tap fall back to DPS even when FCM is enabled.
	 */
	public String fcm_token = "";
	/**
	 * Static so that the static prepare methods and every instance see the same DPS token. A tap
	 * reloads it from preferences through getDPSToken.
	 */
	public static String DPS_token = "", gAPP_Name = "Q-100";
	private SharedPreferences dpsSettings;
	private int countryCode;
	private SharedPreferences session;
	/**
	 * Number of permission-setting intents still to show. After each decrement it is also the
	 * index of the entry currently shown in intentUtilLists.
	 */
	private int receiverNum = 0;
	/**
	 * Counts the permission dialogs shown so far and picks their text and image: 0 and 1 choose an
	 * image, and 2 or more keep the third variant.
	 */
	private int setDialogIndex = 0;
	private List<IntentUtils> intentUtilLists;
	private boolean isGoogleSupport = false;
	/**
	 * Holds "sub" or "unSub" for the tap in progress. NET_ERROR reads it to choose between the
	 * subscribe-failed and unsubscribe-failed dialogs.
	 */
	private String subMode = "";		//sub:订阅  unSub:取消订阅

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dps_activity_main);
		session = PreferenceManager.getDefaultSharedPreferences(this);
		countryCode = session.getInt("country", 1);

		// The device rows must exist before findview, because the adapter reads groupInfos for its
		// row count.
		initDevData();

		findview();

		// Must run after findview, because it writes into the adapter's subMap and the adapter is
		// created there.
		initSubData();

		// The loading dialog is shown during every device query or push request. The timeout
		// runnable and every result path dismiss it.
		if (exitDialog == null) {    //初始化加载对话框
			exitDialog = new Dialog(this, R.style.CommonDialogStyle);
			exitDialog.setContentView(R.layout.dialog_layout);
			exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
			exitDialog.setCanceledOnTouchOutside(false);
			exitDialog.setCancelable(true);
		}

		dpsSettings = getSharedPreferences(gAPP_Name, 0);
		DPS_token = dpsSettings.getString("DPS_TOKEN", "");
		fcm_token = dpsSettings.getString("FCM_TOKEN", "");

		isGoogleSupport = dpsSettings.getBoolean("FCM_ENABLE", false);
		// A token is fetched only when FCM is enabled and none is cached. The success listener is
		// registered with the activity, so the Tasks library removes it when the activity stops,
		// and a token that arrives later is not saved.
		if(isGoogleSupport && fcm_token.length() == 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					FirebaseInstanceId.getInstance().getInstanceId()
							.addOnSuccessListener(SubDeviceActivity.this, new OnSuccessListener<InstanceIdResult>() {
								@Override
								public void onSuccess(InstanceIdResult instanceIdResult) {
									fcm_token = instanceIdResult.getToken();
									dpsSettings.edit().putString("FCM_TOKEN", fcm_token).commit();
									LogManager.e("dev_", "get_fcm_token" + fcm_token);
								}
							});
				}
			}).start();
		}

		regFilter();

		// The permission guide runs only for country code 1, which is also the default when no
		// country is stored.
		if(countryCode == 1) requestPermissionAfterToken();

	}

	/**
	 * Binds the list to a new adapter and sets the title bar. The back arrow just finishes the
	 * activity.
	 */
	public void findview(){
		lvDevice = findViewById(R.id.acti_sub_lv);
		adapter = new SubDeviceAdapter(this);
		lvDevice.setAdapter(adapter);
		ivLeft = findViewById(R.id.iv_left_back);
		tvTitle = findViewById(R.id.tv_top_title);

		ivLeft.setBackgroundResource(R.drawable.top_back_left_selector);
		tvTitle.setText(getString(R.string.push_set));
		ivLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Releases the lock taken in onPause once the activity is back in front.
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();
		releaseWakeLock();
		LogManager.w("onPostResume", "onPostResume");
	}

	/**
	 * Keeps the CPU awake while the activity is in the background, until the next resume or
	 * onDestroy.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		acquireWakeLock();
		LogManager.w("onPause", "onPause");


	}

	/**
	 * Does nothing if a lock object already exists. The lock keeps the screen state and only holds
	 * the CPU, and ON_AFTER_RELEASE affects the screen when it is released.
	 */
	private void acquireWakeLock() {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
					| PowerManager.ON_AFTER_RELEASE, getClass()
					.getCanonicalName());
			if (wakeLock != null) {
				LogManager.i("PM", "call acquireWakeLock");
				wakeLock.acquire();
			}
		}
	}

	/**
	 * Clears the field only after releasing a held lock. A lock that exists but is not held keeps
	 * its field, so a later acquire makes no new one.
	 */
	private void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			LogManager.i("PM", "call releaseWakeLock");
			wakeLock.release();
			wakeLock = null;
		}
	}


	/**
	 * Builds one row per device from the shared list. It skips the two pseudo-devices, dids
	 * already present and empty dids.
	 */
	private void initDevData(){
		FList fList = FList.getInstance();
		DeviceInfo deviceInfo;

		for(int i= 0;i<fList.size();i++){
			deviceInfo = fList.get(i);

			if(deviceInfo.getDid().equals("cloudDevice"))
				continue;
			if(deviceInfo.getDid().equals("localDevice"))
				continue;

			ChannelInfo gcInfo = new ChannelInfo(deviceInfo.getDid(), -1, false, deviceInfo.getDid());
			// The duplicate test depends on ChannelInfo's equality. The candidate uses channel -1,
			// as the added group row does.
			if(groupInfos.contains(gcInfo))
				continue;

			if(deviceInfo.getDid().equals("")){
				continue;
			}

			groupInfos.add(new ChannelInfo(deviceInfo.getDid(), -1, false, deviceInfo.getDid()));

			// Channel rows are made only for valid devices, and only when status is 1; any other
			// status gives an empty child list. For example, an online device with 4 channels gets
			// rows named with channel numbers 1 to 4.
			if(deviceInfo != null && deviceInfo.bIsValid) {
				List<ChannelInfo> children = new ArrayList<ChannelInfo>();
				int nChannelCount = deviceInfo.getStatus()==1 ? deviceInfo.getChannelSize() : 0 ;
				for(int j=0; j<nChannelCount; ++j){
					String strName = String.format("%s %d", getString(R.string.channel), j+1);
					ChannelInfo cInfo = new ChannelInfo(deviceInfo.getDid(), j, false, strName,
							deviceInfo.getNickName(), deviceInfo.getChannelSize());
					children.add(cInfo);
				}
				childInfos.add(children);
			}
		}
	}

	/**
	 * Dids that the record file lists as subscribed but whose device is flagged needReSub. Their
	 * names are drawn in red, and tapping a name shows a resubscribe toast.
	 */
	public Map<String, Integer> reSubMap = new HashMap<>();	//添加需要重新订阅的did
	/**
	 * Reads the current account's record file, with one line per device in the form
	 * did&flag&token. Only flag "1" counts as subscribed. For example, "abc&1&tk" sets subMap abc
	 * to 1 and stores tk as abc's token. "abc&1" marks abc subscribed with no token, so a later
	 * unsubscribe takes the old-style path.
	 */
	private void initSubData(){
		String content = FileOperation.readFromFile(SubDeviceActivity.this, FileOperation.SubFile
				+ PreferenceManager.getDefaultSharedPreferences(SubDeviceActivity.this)
				.getString("account","") + ".txt");
		String[] devices = content.split("\n");
		if(devices != null && devices.length > 0){
			for(int i = 0; i < devices.length; i++){
				String[] values = devices[i].split("&");
				if(values != null && values.length > 1){
					// Lines with a single field, or with any flag other than "1", are skipped.
					if("1".equals(values[1])){
						String did = values[0];
						adapter.subMap.put(did, 1);
						DeviceInfo device = FList.getInstance().getDeviceInfoById(did);
						if(device != null && device.needReSub){
							reSubMap.put(did, 1);
						}
						if(values.length > 2){
							didTokenMap.put(did, values[2]);
						}
					}
				}
			}
		}
	}

	/**
	 * Runs on the main thread and handles the push manager's result messages plus the local
	 * timeout. The bundle keys are sub_token, sub_did and sub_subKey.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NET_SUCCESS:
				final String sub_token = msg.getData().getString("sub_token");		//前端拿到的token
				final String sub_did = msg.getData().getString("sub_did");
				final String sub_subKey = msg.getData().getString("sub_subKey");	//设备端返回的subKey
				// The record line for the did is always removed first. A subscribe success then
				// appends a fresh line, and an unsubscribe success leaves none.
				exitDialog.dismiss();

				//移除本地订阅记录
				FileOperation.delete2File2(SubDeviceActivity.this, FileOperation.SubFile + PreferenceManager.getDefaultSharedPreferences(SubDeviceActivity.this)
						.getString("account","") + ".txt", sub_did + "&");


				//旧方式订阅的设备，取消订阅成功
				if(oldSubDevices.contains(sub_did)){
					ToastUtil.showToast(SubDeviceActivity.this, getString(R.string.push_unsub_success));
					oldSubDevices.remove(sub_did);
					break;
				}


				// A did currently marked 1 means this success is an unsubscribe. Any other state
				// is treated as a new subscription.
				if(adapter.subMap.get(sub_did) != null && 1 == adapter.subMap.get(sub_did)) {
					adapter.subMap.put(sub_did, 0);
					adapter.notifyDataSetChanged();
					final AlertDialog.Builder alert = new AlertDialog.Builder(SubDeviceActivity.this);
					alert.setMessage(getResources().getString(R.string.push_unsub_success_msg));
					alert.setNegativeButton(getString(R.string.push_sub_notice_tv),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});

					final AlertDialog alert1 = alert.create();
					alert1.show();

					// The notice closes itself after 5 seconds if the user has not dismissed it.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (alert1 != null && alert1.isShowing()) {
								alert1.dismiss();
							}
						}
					}, 5000);
				}else {
					adapter.subMap.put(sub_did, 1);
					adapter.notifyDataSetChanged();
					ToastUtil.showToast(SubDeviceActivity.this, getString(R.string.push_sub_success));
					// The appended record, did&1&token, is what initSubData reads on the next
					// start and what lets a later unsubscribe reuse this token.
					FileOperation.writeToFile(SubDeviceActivity.this, FileOperation.SubFile + PreferenceManager.getDefaultSharedPreferences(SubDeviceActivity.this)
							.getString("account","") + ".txt", sub_did + "&1&" + sub_token);
					didTokenMap.put(sub_did, sub_token);

					DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(sub_did);
					// Multi-channel devices only get a notice. Single-channel devices continue
					// with a motion-detection query, which the receiver answers with the final
					// success dialog.
					if(deviceInfo.getChannelSize() > 1) {		//多通道设备，弹对话框提示用户

						AlertDialog.Builder alert = new AlertDialog.Builder(SubDeviceActivity.this);
						alert.setMessage(getResources().getString(R.string.push_sub_success_msg3));
						alert.setNegativeButton(getString(R.string.push_sub_notice_tv),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});

						alert.show();

					}else {
						exitDialog.show();    //获取设备移动侦测信息
						handler.removeCallbacks(subRunnable);
						handler.postDelayed(subRunnable, 10000);
						DevicesManage.getInstance().cmd902(sub_did, GET_ALARM, "");
					}

				}

				break;
			// Old-style devices were already cleared locally when tapped, so a failure for curDid
			// only drops it from the pending list and shows nothing.
			case NET_ERROR:
				exitDialog.dismiss();

				if(oldSubDevices.contains(curDid)){	//取消订阅时订阅失败
					oldSubDevices.remove(curDid);
					break;
				}
				if(subMode.equalsIgnoreCase("sub")) {		//订阅
					AlertDialog.Builder alert = new AlertDialog.Builder(SubDeviceActivity.this);
					alert.setTitle(getString(R.string.push_sub_failed));
					alert.setMessage(getResources().getString(R.string.push_sub_error));
					alert.setNegativeButton(getString(R.string.push_sub_notice_tv),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});

					alert.show();
				}else {		//取消订阅

					final AlertDialog.Builder alert = new AlertDialog.Builder(SubDeviceActivity.this);
					alert.setMessage(getResources().getString(R.string.push_unsub_fail_msg));
					alert.setNegativeButton(getString(R.string.push_sub_notice_tv),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});

					final AlertDialog alert1 = alert.create();
					alert1.show();

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (alert1 != null && alert1.isShowing()) {
								alert1.dismiss();
							}
						}
					}, 5000);

				}

				break;
				// Sent only by subRunnable. The toast appears only if the loading dialog is still
				// open, so a reply that came back in time produces no timeout message.
				case TIME_OUT:	//请求超时
					if(exitDialog.isShowing()){
						exitDialog.dismiss();
						ToastUtil.showToast(SubDeviceActivity.this, getString(R.string.channel_request_timeout));
					}
					break;
			default:
				break;
			}

		}
		
	};

	/**
	 * Posted with a delay of 10 or 15 seconds. Each poster removes the previous copy first, so
	 * only the most recent deadline fires.
	 */
	Runnable subRunnable = new Runnable() {
		@Override
		public void run() {
			if (exitDialog.isShowing()) {
				handler.sendEmptyMessage(TIME_OUT);
			}
		}
	};
	private Dialog exitDialog;		//订阅动态对话框
	
	/**
	 * Runs the push manager's subscribe or unsubscribe off the main thread. The result comes back
	 * through handler messages.
	 */
	private class SubOrUnSubThraad extends Thread{
		private String did, subKey = "";
		private boolean sub;
		public SubOrUnSubThraad(String did, boolean sub){
			this.did = did;
			this.sub = sub;			
		}
		
		public  SubOrUnSubThraad(String did, boolean sub, String subKey){
			this.did = did;
			this.sub = sub;
			this.subKey = subKey;
		}

		@Override
		public void run() {
				PushManagerV2.getInstance().subOrUnSub(handler, did, sub);
		}
	}

	
	/**
	 * Backed by groupInfos for its rows. subMap holds 1 for subscribed dids and 0 or no entry
	 * otherwise, and it drives each row's switch.
	 */
	private class SubDeviceAdapter extends BaseAdapter{
		private LayoutInflater mInflater;				
		public Map<String, Integer> subMap = new HashMap<String, Integer>();
		
		public SubDeviceAdapter(Context context) {			
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return groupInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return groupInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final DeviceInfo camera;
			final String did;

			// Looks the device up again by did, so the row shows the shared list's current name,
			// status and flags.
			camera = FList.getInstance().getDeviceInfoById(groupInfos.get(position).getDid());
			did = camera.getDid();

			if(convertView == null){
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.item_listview_sub, null);
				holder.tvDid = convertView.findViewById(R.id.item_lv_sub_tv);
				holder.sb_alarm_move = convertView.findViewById(R.id.sb_alarm_move);
				holder.layoutSub = convertView.findViewById(R.id.item_lv_sub_layout);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvDid.setText(camera.getNickName());

			if (subMap.get(did) != null && 1 == subMap.get(did)) {
				holder.sb_alarm_move.setChecked(true);
			}else {
				holder.sb_alarm_move.setChecked(false);
			}

			// Status 1 is treated as online. Other states are drawn gray, and a pending
			// resubscribe overrides both with red.
			if (camera.getStatus() != 1) {
				holder.tvDid.setTextColor(getResources().getColor(R.color.gray_bg));
			}else{
				holder.tvDid.setTextColor(getResources().getColor(R.color.black));
			}

			if(reSubMap.get(camera.getDid()) != null && 1 == reSubMap.get(camera.getDid())){
				holder.tvDid.setTextColor(getResources().getColor(R.color.notice_red));
			}


			holder.layoutSub.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Before any network work, a tap is rejected when the did is an unsupported
					// kind, the device is offline, or the phone is on the device's AP Wi-Fi. Each
					// case shows a toast.
					if(did.startsWith("p6s---") || did.contains("KYPTPP")){
						ToastUtil.showToast(SubDeviceActivity.this, getString(R.string.mirror_toast_unsupport));
						return;
					}

					if(camera.getStatus() != 1){
						ToastUtil.showToast(SubDeviceActivity.this, getString(R.string.tips_wifi_disconnect));
						return;
					}

					if(NetworkUtils.isAPWifiName(SubDeviceActivity.this)) {
						ToastUtil.showToast(SubDeviceActivity.this, getString(R.string.tips_wifi_connect_failed));
						return;
					}

					// The FCM token is used only when FCM is enabled and a token is cached. In
					// every other case a DPS token is loaded or fetched, and the tap stops if none
					// can be obtained.
					if(!isGoogleSupport) {
						getDPSToken();
						if (DPS_token.length() <= 0) {
							ToastUtil.showToast(SubDeviceActivity.this, getResources().getString(R.string.subscription_token_obtained_failed));
							return;	//获权失败，不处理
						}
						dpsSubOrUnsubPrepare(DPS_token);
						LogManager.e("dev", "get dps_token:" + DPS_token);
					}else {
						if(fcm_token != null && fcm_token.length() > 0) {
							fcmSubOrUnsubPrepare(fcm_token);
							LogManager.e("dev", "fcm_token:" + fcm_token);
						} else {
							getDPSToken();
							if (DPS_token.length() <= 0) {
								ToastUtil.showToast(SubDeviceActivity.this, getResources().getString(R.string.subscription_token_obtained_failed));
								return;	//获权失败，不处理
							}
							dpsSubOrUnsubPrepare(DPS_token);
						}
					}

					curDid = did;
					
					// A did marked 1 is unsubscribed with a 15 second timeout, and anything else
					// is subscribed.
					if(subMap.get(did) != null && subMap.get(did) == 1){//取消订阅
						/*指示取消订阅方式*/
						subMode = "unSub";
						exitDialog.show();//获取设备动态对话框
						handler.removeCallbacks(subRunnable);	//订阅设备超时
						handler.postDelayed(subRunnable, 15000);
						//旧方式订阅的，在本地移除，然后从服务器订阅列表移除
						if(didTokenMap.get(did) == null){	//旧方式订阅成功
							// A subscription with no stored token is cleared locally at once and
							// remembered in oldSubDevices. The handler then only drops it from
							// that list on the server reply.
							adapter.subMap.put(did, 0);
							oldSubDevices.add(did);
							FileOperation.delete2File2(SubDeviceActivity.this, FileOperation.SubFile + PreferenceManager.getDefaultSharedPreferences(SubDeviceActivity.this)
										.getString("account","") + ".txt", did + "&");
							adapter.notifyDataSetChanged();
						}else{	//新方式订阅成功
							// Only stored tokens shorter than 63 characters are pushed back into
							// the push managers. Longer ones leave the token chosen earlier in
							// this tap in place.
							if(didTokenMap.get(did).length() < 63){	//使用订阅时保存的token取消订阅
								DPS_token = didTokenMap.get(did);
								dpsSubOrUnsubPrepare(DPS_token);	
							}
						}

						// Picks the subKey for the unsubscribe thread. A device flagged for
						// resubscribe uses the key saved in preferences under subKey_<did>,
						// otherwise the device's own key.
						SubOrUnSubThraad scThread;
						if (camera.subKey.length() > 0) {
							if(camera.needReSub){
								String subKey = session.getString("subKey_" + did, "");
								scThread = new SubOrUnSubThraad(curDid, false, subKey);
							}else{
								scThread = new SubOrUnSubThraad(curDid, false, camera.subKey);
							}
						} else {
							scThread = new SubOrUnSubThraad(curDid, false);
						}
						scThread.start();			
					}else {//订阅
						/*指示订阅方式*/
						subMode = "sub";
						/*重置标识*/
						getCheckInfo = false;
						 // Subscribing is two steps. The P2P list reply is checked by the
						 // receiver, which starts the subscribe thread, and single-channel devices
						 // also have their capabilities queried so that people detection can be
						 // checked later.
						 DevicesManage.getInstance().cmd902(curDid, GET_UUID, "");
						if(camera.getChannelSize() == 1){
							DevicesManage.getInstance().cmd902(curDid, GET_DEVCAP, "");
						}
						exitDialog.show();//获取设备动态对话框
						handler.removeCallbacks(subRunnable);
						handler.postDelayed(subRunnable, 10000);
					}					
				}
			});
			
			holder.tvDid.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(reSubMap.get(camera.getDid()) != null && 1 == reSubMap.get(camera.getDid())){
						ToastUtil.showToast(SubDeviceActivity.this, "need to resubscribe");
					}
				}
			});		

			return convertView;
		}
		
		
		class ViewHolder{
			public TextView tvDid;
			public Switch sb_alarm_move;
			public LinearLayout layoutSub;
		}

	}


	/**
	 * Handles config replies from devices. The reply's XML tag is tested in order for motion,
	 * people detection, P2P list and device capabilities.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {


				case "com.echosoft.gcd10000.GET_SET_CONFIG_BY_HTTP": {

					String http = intent.getStringExtra("http");
					String content = HttpUtils.getResponseXML(http);
					String action_ = HttpUtils.getHttpXmlInfo(content);
					String deviceId = intent.getStringExtra("deviceId");
					DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(deviceId);
					// An unrecognised reply is ignored, and the loading dialog stays until the
					// timeout fires.
					if (action_ == null)
						return;
					if (action_.contains(GET_ALARM_XML)) {//移动侦测
						exitDialog.dismiss();
						// A motion reply acts once per subscribe; getCheckInfo returns to true
						// here, which also blocks any further P2P list reply.
						if (!getCheckInfo) {
							getCheckInfo = true;
							mMove = XmlUtils.parseMove(HttpUtils.getResponseXML(http));
							// A null or empty push field shows no dialog, since the loader is
							// already dismissed. Motion enabled with push "true" gives the
							// alarm-ready message. Otherwise a device known to support people
							// detection is queried again before a message is chosen.
							if (mMove.push != null && mMove.push.length() > 0) {
								if(mMove.enable && "true".equals(mMove.push)){
									new AlertDialog.Builder(SubDeviceActivity.this)
											.setTitle(getString(R.string.push_sub_success))
											.setMessage(getString(R.string.push_sub_success_msg2))
											.setNegativeButton(getString(R.string.push_sub_notice_tv), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											}).show();
								}else {
									if(deviceInfo != null && deviceInfo.peopleDetect){	//如果设备支持人形侦测
										DevicesManage.getInstance().cmd902(deviceId, GET_PEOPLEL, "");	//获取设备的人形侦测信息
									}else{
										new AlertDialog.Builder(SubDeviceActivity.this)
												.setTitle(getString(R.string.push_sub_success))
												.setMessage(getString(R.string.push_sub_success_msg1))
												.setNegativeButton(getString(R.string.push_sub_notice_tv), new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
													}
												}).show();
									}
								}
							}
						}
					} else if (action_.contains(GET_PEOPLEL_XML)) {	//人形侦测
						// Gives the alarm-ready message only when people detection is enabled and
						// its push field is "true", and the other message in every other case.
						PEOPLE people = XmlUtils.parsePeople(content);
						if(people != null && people.Enable && people.Push.equalsIgnoreCase("true")){
							new AlertDialog.Builder(SubDeviceActivity.this)
									.setTitle(getString(R.string.push_sub_success))
									.setMessage(getString(R.string.push_sub_success_msg2))
									.setNegativeButton(getString(R.string.push_sub_notice_tv), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).show();
						}else {
							new AlertDialog.Builder(SubDeviceActivity.this)
									.setTitle(getString(R.string.push_sub_success))
									.setMessage(getString(R.string.push_sub_success_msg1))
									.setNegativeButton(getString(R.string.push_sub_notice_tv), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).show();
						}


					}else if (action_.contains(GET_UUID_XML)) { // 先去获取UUID,再进行订阅
						// Runs only between a subscribe tap and the motion reply, so unrequested
						// P2P list replies are dropped.
						if (getCheckInfo) {
							return;
						}
						P2PV2 p2p = null;
						List<P2PV2> p2pList = XmlUtils.parseP2p(HttpUtils.getResponseXML(http));							
						// If several entries have id "1", the last one wins.
						for (int i = 0; i < p2pList.size(); i++) {
							if ("1".equals(p2pList.get(i).id)) {
								p2p = p2pList.get(i);
							}
						}
						// The subscription starts only if the entry's uuid contains '#'. The
						// timeout restarts at 15 seconds to cover the push request, and any other
						// result reports the device as unsupported.
						if (p2p != null && p2p.uuid != null && p2p.uuid.contains("#")) {
							handler.removeCallbacks(subRunnable);		//订阅/取消订阅超时
							handler.postDelayed(subRunnable, 15000);

							SubOrUnSubThraad scThread = new SubOrUnSubThraad(curDid, true);
							scThread.start();
						}else{
							AlertDialog.Builder alert = new AlertDialog.Builder(SubDeviceActivity.this);
							alert.setTitle(getString(R.string.push_sub_failed));
							alert.setMessage(getResources().getString(R.string.push_did_unsupport));
							alert.setNegativeButton(getString(R.string.push_sub_notice_tv),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});

							alert.show();

							exitDialog.dismiss();
						}

					}else if(action_.contains(GET_DEVCAP_XML)){		//获取设备能力
						// Only sets the flag to true; a reply without people detection leaves an
						// earlier true in place. This reply must arrive before the motion reply
						// for the people-detection query to happen.
						DEV_CAP cap = XmlUtils.parseCAP(content);
						if(cap != null && cap.SmartEvent_PeopleDetect != null && cap.SmartEvent_PeopleDetect.equalsIgnoreCase("true")){
							deviceInfo.peopleDetect = true;
						}
					}
				}
			}
		}
	};
	
	private void regFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.echosoft.gcd10000.GET_SET_CONFIG_BY_HTTP");
		// From API 33 the receiver is registered as not exported, so other apps cannot deliver
		// this action to it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, intentFilter);
		}
	}


	/**
	 * Unregisters the receiver registered in onCreate and drops any wake lock still held.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) unregisterReceiver(receiver);
		releaseWakeLock();
	}
	
	/**
	 * Per-did token saved at subscribe time. A did with no entry is treated as an old-style
	 * subscription when unsubscribing.
	 */
	private Map<String, String> didTokenMap = new HashMap<>();
	/**
	 * Dids whose old-style unsubscribe is waiting for a server reply. Either handler result
	 * removes the did.
	 */
	private List<String> oldSubDevices = new ArrayList<>();		//旧的方式订阅的did

	/**
	 * Runs at most once per install, because subPermission is set before anything else. It
	 * collects the intents this phone supports and starts the guide at the last of them unless
	 * every isSetPermission<i> flag is already true.
	 */
	private void requestPermissionAfterToken(){
		if(countryCode == 1){
			if(session.getBoolean("subPermission", false)) return;

			session.edit().putBoolean("subPermission", true).commit();

			boolean isSetAllPermission = session.getBoolean("isSetAllPermission", false);
			if(isSetAllPermission) return;
			intentUtilLists = new ArrayList<>();
			// For example, 3 available intents leave receiverNum at 3. The guide shows index 2,
			// and each confirm or cancel walks down to 1 and then 0.
			for (IntentUtils utils : IntentUtils.IntentLists) {
				if (utils.isIntentAvailable()) {
					++receiverNum;
					intentUtilLists.add(utils);
				}
			}

			boolean isSet = true;
			for(int i = 0; i < receiverNum; i++){
				if(!session.getBoolean("isSetPermission" + i, false)){
					isSet = false;
					break;
				}
			}

			if(receiverNum > 0 && !isSet){
				--receiverNum;
				showDialog(intentUtilLists.get(receiverNum));
			}else
				session.edit().putBoolean("isSetAllPermission", true).commit();
		}
	}

	/**
	 * The number in the tip counts the dialogs already shown. With 3 intents, the first dialog has
	 * receiverNum 2 and gets no number, and the next gets 1.
	 */
	public void showDialog(final IntentUtils intentUtils){
		int num = intentUtilLists.size() - receiverNum - 1;
		String tips = "";
		if(num == 0)
			tips = "(" + getString(R.string.push_important) + ")";
		else
			tips = "(" + getString(R.string.push_important) + " " + (intentUtilLists.size() - receiverNum - 1) + ")";

		final CustomDialog customDialog = new CustomDialog(SubDeviceActivity.this, R.style.CommonDialogStyle, R.layout.dialog_dps_set);
		customDialog.setCanceledOnTouchOutside(false);
		customDialog.setCancelable(false);
		customDialog.show();
		final ImageView ivSet = customDialog.findViewById(R.id.dialog_dps_iv);
		TextView tvTitle = customDialog.findViewById(R.id.dialog_dps_title);
		TextView tvMsg = customDialog.findViewById(R.id.dialog_dps_msg);
		TextView tvSet = customDialog.findViewById(R.id.dialog_dps_set);

		if(setDialogIndex == 0){
			++setDialogIndex;
			ivSet.setImageResource(R.drawable.dps_set1);
		}else if(setDialogIndex == 1){
			tvTitle.setText("请手动管理应用的启动权限，如下图");
			++setDialogIndex;
			ivSet.setImageResource(R.drawable.dps_set2);
		}else if(setDialogIndex == 2){
			tvTitle.setText("重要");
			tvMsg.setText("电池优化会导致推送服务无法在后台运行，请允许忽略电池优化");
		}

		// The set button opens the intent's settings screen. The guide continues in
		// onActivityResult only when that screen returns request code 4369.
		tvSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				customDialog.dismiss();
				intentUtils.setPermission(SubDeviceActivity.this);
			}
		});
	}

	/**
	 * Both buttons record the answer under isSetPermission plus the current index and then show
	 * the next lower entry. At index 0 the answer is stored and the guide ends.
	 */
	public void showConfirmDialog(){
		new AlertDialog.Builder(SubDeviceActivity.this).setTitle(getString(R.string.app_name))
				.setIcon(android.R.drawable.ic_lock_power_off)
				.setCancelable(false)
				.setMessage(getResources().getString(R.string.confirm_push_permission))
				.setPositiveButton(R.string.push_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						session.edit().putBoolean("isSetPermission" + receiverNum, true).commit();
						if (receiverNum > 0) {
							--receiverNum;
							showDialog(intentUtilLists.get(receiverNum));
						}
					}
				})
				.setNegativeButton(R.string.push_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						session.edit().putBoolean("isSetPermission" + receiverNum, false).commit();
						if (receiverNum > 0) {
							--receiverNum;
							showDialog(intentUtilLists.get(receiverNum));
						}
					}
				})
				.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 4369)
			showConfirmDialog();
	}

	/**
	 * Length up to the first zero byte, or the whole array if there is none. For example, {65, 66,
	 * 0, 67} gives 2, and null or empty gives 0.
	 */
	public static int getValidLength(byte[] _arg) {
		if (null == _arg || 0 == _arg.length)
			return 0;

		int i = 0;
		for (i = 0; i < _arg.length; i++) {
			if (0x00 == _arg[i])
				return i;
		}

		return i;
	}

	/**
	 * Decodes UTF-8 bytes before the first zero byte. With no zero byte aLen stays -1, the String
	 * constructor throws, and null is returned.
	 */
	public static String getAvailableString(byte[] _arg) {
		int aLen = -1;
		int len = _arg.length;
		for (int i = 0; i < len; ++i) {
			if (_arg[i] == 0) {
				aLen = i;
				break;
			}
		}
		try {
			String result = new String(_arg, 0, aLen, "UTF-8");
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}


	/**
	 * Starts the DPS and daemon services by explicit action within this package, on the shared
	 * thread pool rather than the main thread.
	 */
	private void startDPSServiceByThreadPool() {
		DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				Intent intentDPS = new Intent();
				intentDPS.setAction("com.torbemex.ppcs_api.DPS_Service.START_SERVICE");
				intentDPS.setPackage(getPackageName());
				startService(intentDPS);
				Intent intent = new Intent();
				intent.setAction("com.torbemex.ppcs_api.Deamon_Service.START_SERVICE");
				intent.setPackage(getPackageName());
				startService(intent);
			}
		});
	}

	/**
	 * Uses the cached DPS_TOKEN when present. Otherwise it asks PushManagerV3 and, only on a
	 * non-empty result, saves it and starts the DPS services. An empty result leaves DPS_token
	 * empty for the caller to check.
	 */
	private void getDPSToken(){
		DPS_token = dpsSettings.getString("DPS_TOKEN", "");
		if(DPS_token.length() <= 0) {
			PushManagerV3 pushManager = PushManagerV3.getInstance();
			String tmpToken = pushManager.getDPSToken();
			if (tmpToken.length() > 0) {
				DPS_token = tmpToken;
				dpsSettings.edit().putString("DPS_TOKEN", DPS_token).commit();
				startDPSServiceByThreadPool();
			}
		}
	}

	/**
	 * Points both push manager singletons at the DPS agent with the given token. The next
	 * subscribe or unsubscribe thread uses whatever was set last.
	 */
	public static void dpsSubOrUnsubPrepare(String dpsToken){
		PushManagerV2.getInstance().DPS_token = dpsToken;
		PushManagerV3.getInstance().sub_token = dpsToken;
		PushManagerV2.getInstance().AG_Name = "DPS";
		PushManagerV3.getInstance().gAG_Name = "DPS";
	}

	/**
	 * Same as the DPS variant but sets the FCM agent name, so both managers send the FCM token.
	 */
	public static void fcmSubOrUnsubPrepare(String fcmToken){
		PushManagerV2.getInstance().DPS_token = fcmToken;
		PushManagerV3.getInstance().sub_token = fcmToken;
		PushManagerV2.getInstance().AG_Name = "FCM";
		PushManagerV3.getInstance().gAG_Name = "FCM";
	}

}
