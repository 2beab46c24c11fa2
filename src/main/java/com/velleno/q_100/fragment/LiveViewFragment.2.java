package com.velleno.q_100.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import com.echosoft.gcd10000.core.P2PInterface.IAVListener;
import com.echosoft.gcd10000.core.entity.ImageQualityVO;
import com.echosoft.gcd10000.core.global.DevicesManage;
import com.echosoft.gcd10000.global.FList;
import com.echosoft.gcd10000.widget.MonitorView;
import com.velleno.q_100.R;
import com.velleno.q_100.activity.MainActivity;
import com.velleno.q_100.model.ChannelInfo;
import com.velleno.q_100.model.DeviceInfo;
import com.velleno.q_100.model.MonitorInfo;
import com.velleno.q_100.model.xmlconfig.DEV_CAP;
import com.velleno.q_100.model.xmlconfig.IRCUT;
import com.velleno.q_100.model.xmlconfig.RESPONSESTATUS;
import com.velleno.q_100.util.HttpUtils;
import com.velleno.q_100.util.LogManager;
import com.velleno.q_100.util.NetConnUtil;
import com.velleno.q_100.util.ToastUtil;
import com.velleno.q_100.util.XmlUtils;
import java.util.ArrayList;
import java.util.List;

public class LiveViewFragment extends BaseFragment implements View.OnClickListener,IAVListener {
	private boolean isHidden = false;

	private Dialog exitDialog;
	private NetConnUtil netConn;
	//断开连的设备列表
	private List<Integer> offLineDidPositions = new ArrayList<>();

	private int channelOldSelected = 0;  //原选中视频框
	private int channelCurSelected = 0;  //现选中视频框
	private boolean isChannelChange = false;//选中的视频框是否改变
	private Boolean isBackByLandscape = false;//是否横屏后返回
	//IrcutNormal的参数返回
	private IRCUT ircut;
	private String preIrcutMode="";
	private int preIrcutMonitorPositon = -1;
	//设置图片质量
	private String quality_hd;
	private String quality_smooth;
	private String quality_distinct;

	private String notiDid="";
	private String notiChannel="";

	private static enum ChannelType{
		ONE,FOUR,NINE,HEX
	};
	private ChannelType isInitMode;

	private int controlBarView = 20;

	private ImageView ivFullScreen;
	private ImageView ivFullScreenBack;

	private ArrayList<MonitorInfo> devices = new ArrayList<MonitorInfo>(16);
	private boolean isSupportAudio = false;
	private MonitorView monitorView;
	private MonitorInfo curSelectedMonitor;
	private ArrayList<MonitorInfo> playDevices;

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts are ignored while the fragment is hidden, so none of the cases below
			// update views that are not on screen.
			if(isHidden){
				return;
			}

			switch (intent.getAction()) {
			case "com.echosoft.gcd10000.RET_AUTH": {
				if (!"ok".equals(intent.getStringExtra("result"))) {
					return;
				}
				if(offLineDidPositions.isEmpty()){
					return;
				}
				String did = intent.getStringExtra("DID");
				MonitorInfo monitor=null;
				List<Integer> mpsList = new ArrayList<>();

				// Matched positions are collected first and removed after the loop, because
				// removing from offLineDidPositions inside this for-each would throw
				// ConcurrentModificationException.
				for (Integer mps : offLineDidPositions) {
					monitor =devices.get(mps);
					if(monitor.getDid().equals(did)){
						startPlayByReconncet(monitor); 
						mpsList.add(mps);

					}
				}
				offLineDidPositions.removeAll(mpsList);
				// Once no box is waiting to reconnect, pending 160 messages are cancelled. One is
				// posted for each cut box further down.
				if(offLineDidPositions.isEmpty()){
					handler.removeMessages(160);
				}
				break;
			}
			case "com.echosoft.gcd10000.RET_OPENSTREAM":
				if ("ok".equals(intent.getStringExtra("result"))) {
					String channel_ = intent.getStringExtra("channel");
					String did_ =intent.getStringExtra("DID");
					getVideoQuility(did_,channel_);
				}
				break;
			case "com.echosoft.gcd10000.RET_GET_DEVICEQUALITY":
				if ("ok".equals(intent.getStringExtra("result"))) {
					String did =intent.getStringExtra("DID");
					String channel =intent.getStringExtra("channel");
					Bundle bundle = intent.getExtras();
					ImageQualityVO imageQualityVO = (ImageQualityVO)bundle.get("imageQuality");
					if(imageQualityVO==null|| imageQualityVO.getVideo()==null)
						return;
					// Title format is nickname, then "-" and the one-based channel for
					// multi-channel devices, then "-" and a quality label. Quality 0, 4 and 5 show
					// smooth, 1 to 3 distinct, 6 hd, and any other value adds no label. For
					// example, quality 6 on channel 0 of a 4-channel device named "Cam" gives
					// "Cam-1-" plus the hd text.
					int quality = Integer.valueOf(imageQualityVO.getVideo().getQuality());
					int comChannel = Integer.parseInt(channel);
					//查找关联的设备
					MonitorInfo monitor=null;
					for (MonitorInfo mi : playDevices) {
						if(mi.getChannel()==comChannel&&mi.getDid().equals(did)){
							monitor = mi;
							break;
						}
					}
					if(monitor==null)
						return;
					// The capacity is only a size hint; the builder grows if the title is longer.
					StringBuilder appendTitle = new StringBuilder(monitor.getNickName().length()+quality_smooth.length()+4);
					appendTitle.append(monitor.getNickName());
					monitor.setQuality(quality);
					//当前选中的视频框同步刷新质量显示
					if(monitor.getPosition()==channelCurSelected){
						resetImageQuality(quality);
					}
					if(monitor.getChannelSize()>1){
						appendTitle.append("-");
						appendTitle.append(comChannel+1);
					}
					switch (quality) {
					case 0:
					case 4:
					case 5:
						appendTitle.append("-");
						appendTitle.append(quality_smooth);							
						break;
					case 1:
					case 2:
					case 3:												
						appendTitle.append("-");
						appendTitle.append(quality_distinct);
						break;
					case 6:
						appendTitle.append("-");
						appendTitle.append(quality_hd);
						break;
					default:
						break;
					}
					monitorView.setTextTitle(monitor.getPosition(), appendTitle.toString());
				}
				break;
			case "com.echosoft.gcd10000.RET_SET_DEVICEQUALITY":
				// The wait dialog and its pending 140 message are cleared whether the set
				// succeeded or failed.
				if(exitDialog!=null&&exitDialog.isShowing()){
					exitDialog.dismiss();
					handler.removeMessages(140);
				}

				if ("ok".equals(intent.getStringExtra("result"))) {
					//重新设置图片质量
					resetImageQuality(curSelectedMonitor.getQuality());
					ToastUtil.showToast(mActivity,getText(R.string.set_quality_success).toString());

							// Same title rule as in RET_GET_DEVICEQUALITY; change both together.
							StringBuilder appendTitle = new StringBuilder(curSelectedMonitor.getNickName().length()+quality_smooth.length()+4);
							appendTitle.append(curSelectedMonitor.getNickName());
							if(curSelectedMonitor.getChannelSize()>1){
								appendTitle.append("-");
								appendTitle.append(curSelectedMonitor.getChannel()+1);
							}

							switch (curSelectedMonitor.getQuality()) {
							case 0:
							case 4:
							case 5:
								appendTitle.append("-");
								appendTitle.append(quality_smooth);							
								break;
							case 1:
							case 2:
							case 3:												
								appendTitle.append("-");
								appendTitle.append(quality_distinct);
								break;
							case 6:
								appendTitle.append("-");
								appendTitle.append(quality_hd);
								break;
							default:
								break;
							}
							monitorView.setTextTitle(curSelectedMonitor.getPosition(), appendTitle.toString());

					//恢复语音
					if(isSupportAudio){
						DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
					}
				}else{
					ToastUtil.showToast(mActivity,getText(R.string.set_quality_failed).toString());
				}
				break;
			case "MonitorView_RECORD_DEVICE_SUCCESS":
				int cutPos = intent.getIntExtra("position", -1);
				// -1 is the default when the intent has no position extra.
				if(cutPos==-1){
					return;
				}
				MonitorInfo monitorInfo = devices.get(cutPos);
				//获取状态，重新连接！
				DevicesManage.getInstance().checkStatus(monitorInfo.getDid());
				monitorView.setViewVisibility(19000, View.GONE, cutPos);
				monitorView.setViewVisibility(16000, View.VISIBLE, cutPos);
				// A position is listed at most once, even if it is cut several times.
				if(!offLineDidPositions.contains(cutPos))
					offLineDidPositions.add(cutPos);
				Message builder = Message.obtain();
				builder.what=160;
				builder.arg1 = cutPos;
				// Posts a 160 message carrying the cut position, delayed 15 s. It is cancelled in
				// RET_AUTH once every listed position has reconnected.
				handler.sendMessageDelayed(builder, 15000);
				// The cut box becomes the selected one. isChannelChange is set only when the
				// selection actually moved.
				channelOldSelected=channelCurSelected;
				channelCurSelected=cutPos;
				if(channelOldSelected!=channelCurSelected){
					isChannelChange = true;
				}
				curSelectedMonitor = devices.get(channelCurSelected);
				cutMonitor(channelCurSelected);
				break;
			case "com.echosoft.gcd10000.GET_DEVICES_STATE":
				LogManager.e("dev_","liveview_RET_AUTH" );
				// Device state only matters while some box is waiting to reconnect.
				if(offLineDidPositions.isEmpty()){
					return;
				}

				int status = intent.getIntExtra("status", 0);
				String did_Status = intent.getStringExtra("DID");
				// Only status 1 starts verification with the stored credentials. The RET_AUTH case
				// above restarts boxes whose DID matches.
				if(1==status){
					//设备成功上线
					DeviceInfo deviceInfo =FList.getInstance().getDeviceInfoById(did_Status);
					DevicesManage.getInstance().verification(did_Status, deviceInfo.getUserName(),deviceInfo.getPassWord());
				}
				
				break;
			case "com.echosoft.gcd10000.GET_SET_CONFIG_BY_HTTP":
				String didHttp = intent.getStringExtra("deviceId");
				//动态设备删除或则设置超时，会出现异常
				if(curSelectedMonitor==null||!didHttp.equals(curSelectedMonitor.getDid())){
					return;
				}
				String xml = intent.getStringExtra("http");

				String tag = intent.getStringExtra("tag");
				// Tags containing "&" are never handled here.
				if(tag.contains("&"))
					return;
				// The "LiveViewFragment" suffix marks requests sent from this screen. The IR-cut
				// mode is fetched only when the capability reply lists both ColorNight and
				// IntelligentNight.
				if("GET /System/DeviceCapLiveViewFragment".equals(tag)){
					preIrcutMonitorPositon = curSelectedMonitor.getPosition();
					if(200== HttpUtils.getResponseCode(xml)){
						DEV_CAP cap = XmlUtils.parseCAP(HttpUtils.getResponseXML(xml));
						if(cap!=null&&cap.ColorNight&&cap.IntelligentNight){
							// The path uses the one-based channel of the selected box. The reply
							// tag is always the Images/1 form, so the next branch matches it for
							// any channel.
							String path = "GET /Images/"+(devices.get(channelCurSelected).getChannel()+1)+"/IrCutFilter";
							DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), path,"GET /Images/1/IrCutFilterLiveViewFragment");
						}else{
							ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
							exitDialog.dismiss();
							controlBarView=20;
							resetControlBarStatus();
						}
					}else{
						ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
						exitDialog.dismiss();
						controlBarView=20;
						resetControlBarStatus();
					}

				}else if("GET /Images/1/IrCutFilterLiveViewFragment".equals(tag)){
					preIrcutMonitorPositon = curSelectedMonitor.getPosition();
					if(exitDialog!=null)
						exitDialog.dismiss();
					if(200== HttpUtils.getResponseCode(xml)){
						ircut = XmlUtils.parseIRCUT(HttpUtils.getResponseXML(xml));
						if(ircut!=null){
							// The mode read here is kept so a failed PUT can restore the display.
							// color maps to 1, intelligent to 2, anything else to 0.
							preIrcutMode=ircut.Mode;
							if("color".equals(ircut.Mode)){
								resetIrcutTv(1);
							}else if ("intelligent".equals(ircut.Mode)) {
								resetIrcutTv(2);
							}else{
								resetIrcutTv(0);
							}
						}
					}else{
						ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
						controlBarView=20;
						resetControlBarStatus();
					}
				}else if("PUT /Images/1/IrCutFilter".equals(tag)){
					if(exitDialog!=null)
						exitDialog.dismiss();
					RESPONSESTATUS response =	XmlUtils.parseResponse(HttpUtils.getResponseXML(xml));
					if(200== HttpUtils.getResponseCode(xml)&&response!=null&&"0".equals(response.statusCode)){
						ToastUtil.showToast(mActivity, getString(R.string.modify_success));
					}else{
						// A failed change shows the mode last read from the device again.
						if("color".equals(preIrcutMode)){
							resetIrcutTv(1);
						}else if ("intelligent".equals(preIrcutMode)) {
							resetIrcutTv(2);
						}else{
							resetIrcutTv(0);
						}
						ToastUtil.showToast(mActivity, getString(R.string.modify_error));
					}
				}else if("PUT /PTZ/1/Presets/Goto".equals(tag)||"PUT /PTZ/1/Presets/Set".equals(tag)){
					if(exitDialog!=null)
						exitDialog.dismiss();

					RESPONSESTATUS response =	XmlUtils.parseResponse(HttpUtils.getResponseXML(xml));
					if(200== HttpUtils.getResponseCode(xml)&&response!=null&&"0".equals(response.statusCode)){
						ToastUtil.showToast(mActivity, getString(R.string.modify_success));
					}else{
						ToastUtil.showToast(mActivity, getString(R.string.modify_error));
					}
				}
				break;
			case "DeviceFragment_RET_UPDATE_DEVICE_STATUS_SUCCESS":
				if(exitDialog!=null){
					exitDialog.dismiss();
					}

				LogManager.e("dev_","liveview_RET_UPDATE_DEVICE_STATUS_SUCCESS" );
			    // Runs only when notiDid is non-empty. Single-channel devices always use channel
			    // 0. Otherwise notiChannel must hold a number for parseInt.
			    if(notiDid != null && notiDid.length() > 0){
				     DeviceInfo deviceInfo =FList.getInstance().getDeviceInfoById(notiDid);
				     if(deviceInfo!=null){
				    	 if(deviceInfo.getChannelSize()==1){
				    		 notiChannel = "0";
				    	 }
				     }
			     	FList.getInstance().addLiveViewData(new ChannelInfo(notiDid,Integer.parseInt(notiChannel),false,"","",1));
	                // Cleared after use so the same entry is added only once.
	                notiDid = "";
	                notiChannel = "";
	                checkIsAutoPlay();
	                //保持屏幕常亮
	                mActivity.getWindow().setFlags(
	                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	                // Coming back from landscape restores the portrait layout; FOUR mode uses
	                // portraitScreen, every other mode the init-mode layout.
	                if(isBackByLandscape){
	                	isBackByLandscape = false;
						if(isInitMode==ChannelType.FOUR){
							portraitScreen();
						}else{
							portraitScreenByInitMode();
						}
						ivFullScreen.setVisibility(View.VISIBLE);
						ivFullScreenBack.setVisibility(View.GONE);
						handler.sendEmptyMessage(14000);
	                }
			    }
				break;
			//网络变化：断网时关闭视频，恢复后自动重连
			case ConnectivityManager.CONNECTIVITY_ACTION:
				ConnectivityManager cm = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
				// getNetworkInfo returns null for a type the device lacks. Only layouts with a
				// Wi-Fi interface are handled below.
				NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			    NetworkInfo networkInfo_ = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			    if (networkInfo != null&&networkInfo_!=null) {
			        // With neither mobile nor Wi-Fi connected, every online box is closed and
			        // nothing reconnects.
			        if (!networkInfo.isConnected()&&!networkInfo_.isConnected()) {
			        	ToastUtil.showToast(mActivity, getString(R.string.network_change));
			        	for (MonitorInfo monitor : playDevices) {
			        		if(!monitor.isOffLine){
			        			closeSingleVideoByOnline(monitor);
			        		}
						}
			        	return;
			        }
			        if(playDevices.size()>0){
						// When checkConn() returns 2 and mobile data has not been allowed, the
						// user is asked first. OK reconnects offline boxes and sets allowMobNet so
						// later changes skip the question. Cancel leaves them offline.
						if(2==netConn.checkConn()&&!((MainActivity)mActivity).allowMobNet){
							new AlertDialog.Builder(mActivity)
							  .setTitle(getString(R.string.dialog_net_check_title))
							  .setMessage(getString(R.string.dialog_net_check_message))
							  .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									for (MonitorInfo monitor : playDevices) {
										if(monitor.isOffLine)
						        			autoConnect(monitor);
									}
									((MainActivity)mActivity).allowMobNet=true;
								}
							}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).setCancelable(false).show();
							

							return;
						}
						for (MonitorInfo monitor : playDevices) {
							if(monitor.isOffLine)
			        			autoConnect(monitor);
						}
						
					}
			        
			    }
			    else if (networkInfo == null&&networkInfo_!=null) {
			    	// Without a mobile interface there is no mobile-data question; offline boxes
			    	// reconnect as soon as Wi-Fi is up.
			    	if (!networkInfo_.isConnected()){
			    		ToastUtil.showToast(mActivity, getString(R.string.network_change));
			    		for (MonitorInfo monitor : playDevices) {
			        		if(!monitor.isOffLine){
			        			closeSingleVideoByOnline(monitor);
			        		}
						}
			        	return;
			    	}
			        if(playDevices.size()>0){
						for (MonitorInfo monitor : playDevices) {
							if(monitor.isOffLine)
			        			autoConnect(monitor);
						}
						
					}
				}
				break;				
			}
		}
	};

}
