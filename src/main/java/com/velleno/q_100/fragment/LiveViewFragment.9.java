package com.velleno.q_100.fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.echosoft.gcd10000.core.P2PInterface.IAVListener;
import com.echosoft.gcd10000.core.device.P2PNewDevProtocol;
import com.echosoft.gcd10000.core.device.custom.Monitor;
import com.echosoft.gcd10000.core.global.DevicesManage;
import com.echosoft.gcd10000.global.FList;
import com.echosoft.gcd10000.widget.MonitorView;
import com.velleno.q_100.R;
import com.velleno.q_100.model.DeviceInfo;
import com.velleno.q_100.model.MonitorInfo;
import com.velleno.q_100.util.MediaManager;
import com.velleno.q_100.util.ToastUtil;
import com.velleno.q_100.view.PageIndicatorsView;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class LiveViewFragment extends BaseFragment implements View.OnClickListener, IAVListener {
	
	/**
	 * Static, so one capture sound player is created lazily and reused by every instance.
	 */
	private static MediaPlayer mediaPlayer;
	private ArrayList<MonitorInfo> devices = new ArrayList<MonitorInfo>(16);
	private ArrayList<MonitorInfo> selectedDevices = new ArrayList<MonitorInfo>(16);
	//记录播放监控的窗口
	private ArrayList<MonitorInfo> playDevices;
	private ArrayList<MonitorInfo> totalDevices;
	//停止流的列表，先停止流，再进行切换
	private ArrayList<MonitorInfo> closeLists;
	//打开流的列表,当停止流之后获取打开的列表
	private ArrayList<MonitorInfo> openLists;
	//记录当前的通道编号
	private int channelCurSelected = 0;
	/**
	 * Shared 1x1 frame pushed into a window to blank it after its stream closes.
	 */
	private final static Bitmap initBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
	
	private enum ChannelType{
		ONE,FOUR,NINE,HEX;
	};
	
	private ImageView mImgStopAll,mImgStopAllLand;
	private ChannelType channelType;
	private TextView mTitle;
	private boolean isSupportPTZ = false;
	private int channelSupportAudio = -1;
	private MonitorInfo curSelectedMonitor;
	private int controlBarView = 20;
	//录像	功能
	private boolean isRecording = false;
	private boolean isSupportZoom = false;
	private boolean isSupportAudio = false;
	private boolean isAudioDecode = false;

	private int channelTotal = 4;

	private MonitorView monitorView;
	private Timer mTimer;
	private PageIndicatorsView indicatorsView,indicatorsViewLand;
	private LinearLayout monitorContent;
	private TextView tv_all_stop,tv_all_stop_land;

	private ArrayList<MonitorInfo> nextDecices;

	private ChannelType isInitMode;

	/**
	 * Toggles electronic zoom. Leaving restores the grid from isInitMode unless PTZ is active, and
	 * ONE mode keeps its layout. Entering enlarges the selected window.
	 */
	private void resetSupportZoom() {
		if (isSupportZoom) {
			curSelectedMonitor.monitor.setZoomOut();
			changeZoomStatus(false);
			//更改状态
			isSupportZoom = false;

			if (!isSupportPTZ) {
				//让其恢复正常后，屏幕的状态
				if(isInitMode == ChannelType.FOUR) {
					viewFourChannel();
				}else if(isInitMode == ChannelType.NINE){
					viewNineChannel();
				}else if(isInitMode == ChannelType.HEX){
					viewHexChannel();
				}
			}
			mTitle.setText(R.string.real_preview);
		} else {
			// 1.九画面及16画面中，要由放大格子到全屏
			if (isInitMode == ChannelType.FOUR) {
				viewOneChannel();
			} else {
				viewOneChannelbyInitMode();
			}
			this.curSelectedMonitor.monitor.support_zoom = true;
			changeZoomStatus(true);
			this.isSupportZoom = true;
			mTitle.setText(R.string.electronic_enlargement);
		}
	}
	private static final void screenShots(Context context, String did, int ch, Bitmap bitmap, String nickName){
		// Snapshots need mounted external storage; otherwise only a toast is shown.
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			ToastUtil.showToast(context,context.getText(R.string.tips_no_sdcard).toString());
			return;
		}
		boolean result = MediaManager.saveScreenShot(context, did,ch, bitmap, nickName);
		if(result){
			// The sound plays only when the save succeeded.
			if(mediaPlayer == null){
				//保证不是空才去创建
				mediaPlayer = MediaPlayer.create(context, R.raw.capture);
			}
			//启动截屏声音
			mediaPlayer.start();
			String text = context.getText(R.string.tips_snapshot_ok).toString();
			ToastUtil.showToast(context,text);
		}else{
			ToastUtil.showToast(context,context.getText(R.string.tips_snapshot_failed).toString());
		}
	}
	//控制视频流的清晰度
	private void setImageQuality(int quality) {
		String image_quality = Integer.toString(quality);
		curSelectedMonitor.setQuality(quality);
		// Shows the same view startPlay shows when a stream starts.
		monitorView.setViewVisibility(16000, View.VISIBLE, curSelectedMonitor.getPosition());
		DevicesManage.getInstance().setDeviceImageQuality(curSelectedMonitor.getDid(),curSelectedMonitor.getChannel(),image_quality);
	}

	private void keepOnlyHigh() {
		//如果窗口上的质量为清晰则切换为流畅
		for(MonitorInfo curInfo:playDevices){
			// Only the first window found at quality 6 is lowered to 5; any later ones stay at 6.
			if(curInfo.getQuality() == 6){
				setImageQuality(curInfo,5);
				break;
			}
		}
	}

	//控制视频流的清晰度
	private void setImageQuality(MonitorInfo info,int label) {
		int curQuality = label;
		String image_quality = Integer.toString(curQuality);
		//更改存储的质量值
		info.setQuality(curQuality);
		DevicesManage.getInstance().setDeviceImageQuality(info.getDid(),info.getChannel(),image_quality);
	}
	
	private void singleRecording() {
		DeviceInfo deviceInfo = curSelectedMonitor.getDeviceInfo();
		// Recording needs device info and a channel already in use; otherwise it stops, showing a
		// loading toast in the second case.
		if (deviceInfo == null) {
			return;
		}
		if (!deviceInfo.isChannelUsed(curSelectedMonitor.getChannel())) {
			ToastUtil.showToast(mActivity, getString(R.string.loading));
			return;
		}
		if (isSupportZoom) {
			//Electronic Zoom
			//修改按钮的状态
			curSelectedMonitor.monitor.support_zoom = false;
			changeZoomStatus(false);
			isSupportZoom = false;
			mTitle.setText(R.string.real_preview);
		}
		// 20 is the resting bar state that every close and reset path restores.
		if (controlBarView != 20) {
			controlBarView = 20;
			resetControlBarStatus();
		}
		if (isSupportPTZ) {
			curSelectedMonitor.monitor.isPTZCap = false;
			if (isScreenLandscape()) {
				closeOperateFocusLand();
			}else{
				closeOperateFocus();
			}
			isSupportPTZ = false;
		}
		if (isRecording) {
			DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());
			curSelectedMonitor.setRecording(false);
			changeRecordStatus(false);
			isRecording = false;
			monitorView.setViewVisibility(18000, View.GONE, curSelectedMonitor.getPosition());
		} else {
			//开始录像
			changeRecordStatus(true);
			isRecording = true;
			monitorView.setViewVisibility(18000, View.VISIBLE, curSelectedMonitor.getPosition());
			curSelectedMonitor.setRecording(true);
			String videoPath = MediaManager.recordPrepareProtocol(curSelectedMonitor.getDid(), curSelectedMonitor.getChannel(), curSelectedMonitor.getNickName());
			DevicesManage.getInstance().startRecord(curSelectedMonitor.getDid(), curSelectedMonitor.getChannel(), videoPath);
			// Dids starting with "p6s---" use the newer protocol call. Others get a text command
			// with a 1-based channel, e.g. channel 0 -> "PUT /System/1/RemoteForceIFrame", tagged
			// with the 0-based channel.
			if(curSelectedMonitor.getDid().startsWith("p6s---")){
				//p6s设备使用新协议强制关键帧
				P2PNewDevProtocol.getInstance().remoteForceIFrame(curSelectedMonitor.getDid(),curSelectedMonitor.getChannel());
			}else{
				//发送命令首个关键帧到指定通道
				String cmd = String.format("PUT /System/%d/RemoteForceIFrame", curSelectedMonitor.getChannel()+1);
				DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), cmd,"RemoteForceIFrame"+curSelectedMonitor.getChannel());
			}
			// Keeps the part after the last '/', e.g. "a/b/c.mp4" -> "c.mp4"; with no '/' the
			// index is -1 + 1 = 0 and the whole path is kept.
			String substring = videoPath.substring(videoPath.lastIndexOf("/") + 1);

			// The thumbnail is saved under the selected window position, not the device channel.
			screenShotsByVideo(mActivity,curSelectedMonitor.getDid(), channelCurSelected, Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas, curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height), substring);
		}
	}

	private void queryVideoQuality(MonitorInfo info){
		// Quality and IR-cut panels are refused while recording.
		if(isRecording){
			ToastUtil.showToast(mActivity, getString(R.string.record_ing));
		}else{
			if (controlBarView != 10) {
				//不是视频质量模式
				controlBarView = 10;
				if (isSupportPTZ) {
					curSelectedMonitor.monitor.isPTZCap = false;
					isSupportPTZ = false;
					if (isScreenLandscape()) {
						closeOperateFocusLand();
					}else{
						closeOperateFocus();
					}
				}
				String did = info.getDid();
				int channel = info.getChannel();
				DevicesManage.getInstance().getDeviceImageQuality(did,Integer.toString(channel));

			}else{
				// Pressing quality again returns to 20 only in landscape; in portrait the bar
				// stays at 10 and is only redrawn.
				if (isScreenLandscape()) {
					controlBarView = 20;
				}
			}
			resetControlBarStatus();
		}
	}
	private void queryIrcut(MonitorInfo info,DeviceInfo deviceInfo){
		if(isRecording){
			ToastUtil.showToast(mActivity, getString(R.string.record_ing));
		}else{
			if (controlBarView != 40) {
				//不是红外模式
				controlBarView = 40;
				if (isSupportPTZ) {
					curSelectedMonitor.monitor.isPTZCap = false;
					isSupportPTZ = false;
					if (isScreenLandscape()) {
						closeOperateFocusLand();
					}else{
						closeOperateFocus();
					}
				}
				// Pending 140 messages are dropped before 130 is sent, so a stale 140 cannot
				// follow it.
				handler.removeMessages(140);
				handler.sendEmptyMessage(130);
				// A single-channel device is always asked for image 1. Otherwise DeviceCap is
				// queried with a 1-based channel, e.g. channel 2 -> "/System/DeviceCap/3".
				if (deviceInfo.getChannelSize() == 1) {
					String cmd = "GET /Images/1/IrCutFilter";
					DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(),cmd,"GET /Images/1/IrCutFilterLiveViewFragment");

				}else{
					String cmd = "GET /System/DeviceCap/" + (info.getChannel() + 1);
					DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(),cmd,"GET /System/DeviceCapLiveViewFragment");
				}
			}else{
				// Pressing IR-cut again always returns the bar to 20.
				controlBarView = 20;
			}
			resetControlBarStatus();
		}
	}

	private void startPlay(int position,final String did,final int channel,String devicepwd,String deviceName,int deviceChannelCount){
		if(TextUtils.isEmpty(did)){
			return;
		}
		MonitorInfo info = this.devices.get(position);
		info.setName(devicepwd);
		info.setPosition(position);
		info.setDid(did);
		info.setChannel(channel);
		info.setNickName(deviceName);
		info.setChannelSize(deviceChannelCount);
		final Monitor monitor = info.monitor;
		// The contains checks keep a slot from being listed twice when the same position is
		// started again.
		if(!totalDevices.contains(info))
			totalDevices.add(info);
		if(!playDevices.contains(info))
			playDevices.add(info);
		// With a null monitor the slot is still listed and audio is opened, but no video stream is
		// requested.
		if(monitor != null){
	 		monitor.setDID(did);
	 		monitor.setMchannel(channel);
			monitorView.setViewVisibility(15000, View.GONE, position);
			monitorView.setViewVisibility(16000, View.VISIBLE, position);

			info.setPlaying(true);
			DevicesManage.getInstance().regAVListener(did, channel, monitor);
			//发命令返回结果后不断打开码流
			openVideoStream(did,Integer.toString(channel), info.getQuality());
		}
		if (!mImgStopAll.isSelected()) {
			mImgStopAll.setSelected(true);
			tv_all_stop.setText(getResources().getString(R.string.live_buttom_closeAll));
			tv_all_stop_land.setText(getResources().getString(R.string.live_buttom_closeAll));
			mImgStopAllLand.setSelected(true);
		}

		isSupportAudio = true;
		DevicesManage.getInstance().openAudioStream(did, Integer.toString(channel));
		// Records the selected window, not the position being started.
		channelSupportAudio = channelCurSelected;
		// One timer serves all windows: first run after 5 s, then every 2 s; it is cancelled when
		// everything is closed.
		if (mTimer == null) {
			mTimer = new Timer();
			mTimer.schedule(new CodeRateTimerTask(), 5000, 2000);
		}
	}

	//p2p下的音视频的打开相关的内容
	private final void openVideoStream(final String did,final String ch,final int quality){
		// The open call runs on the shared pool, not on the calling thread.
		DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				DevicesManage.getInstance().openVideoStream(did,ch,Integer.toString(quality),null);
			}
		});
	}
	private void getVideoQuility(String did,String channels){
		DevicesManage.getInstance().getDeviceImageQuality(did, channels);
		//此时取得的是防盗通道号

		if(!FList.getInstance().getDeviceInfoById(did).isOpenMask()){
			// With the mask off, channels must be a decimal number or Integer.valueOf throws.
			FList.getInstance().setChannelIsUsed(did,Integer.valueOf(channels), true);
		}else{
			int separator = channels.length();
			for (int m = 0; m < separator; m++) {
				String substring = channels.substring(m, m + 1);
				if ("1".equals(substring))
					FList.getInstance().setChannelIsUsed(did,Integer.valueOf(substring), true);
			}
		}
	}

	/**
	 * Order matters: recording, control bar, zoom and PTZ are reset first. The last frame is saved
	 * while the monitor still holds it. The listener is unregistered before the stream is closed.
	 * The window is blanked and info cleared last.
	 */
	private void closeSingleVideo(MonitorInfo info,boolean isKeep){
		if(info == null || TextUtils.isEmpty(info.getDid())){
			return;
		}
		if (isRecording) {
			if(info.isRecording()){
				DevicesManage.getInstance().stopRecord(info.getDid());
			}
			info.setRecording(false);
			changeRecordStatus(false);
			isRecording = false;
			monitorView.setViewVisibility(18000, View.GONE, info.getPosition());
		}
		if (controlBarView != 20) {
			controlBarView = 20;
			resetControlBarStatus();
		}
		if (isSupportZoom) {
			//Electronic Zoom
			//点击电子放大，再次点击退出
			info.monitor.support_zoom = false;
			changeZoomStatus(false);
			isSupportZoom = false;
			mTitle.setText(R.string.real_preview);
		}
		if (isSupportPTZ) {
			info.monitor.isPTZCap = false;
			if (isScreenLandscape()) {
				closeOperateFocusLand();
			}else{
				closeOperateFocus();
			}
			isSupportPTZ = false;
		}
		String did = info.getDid();
		int curChannel = info.getChannel();
		DeviceInfo deviceInfo = info.getDeviceInfo();
		String nextChannels = Integer.toString(curChannel);
		if (info.getPosition() == channelCurSelected && checkCurrentItemStatus(channelCurSelected) && curSelectedMonitor.monitor.m_yuvDatas != null) {
			screenShotsByDevice(getActivity(),curSelectedMonitor.getDid(), channelCurSelected, Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas, curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height), curSelectedMonitor.getNickName());
		}
		DevicesManage.getInstance().unregAVListener(did, curChannel, info.monitor);
		// For a multi-channel device with the mask open, the single channel is converted by
		// getChannel before closing. Otherwise the plain decimal channel number is sent, e.g. 2 ->
		// "2".
		if (deviceInfo.getChannelSize() > 1 && deviceInfo.isOpenMask()) {
			ArrayList<Integer> nextChannellist = new ArrayList<Integer>(1);
			nextChannellist.add(curChannel);
			nextChannels = getChannel(nextChannellist, deviceInfo.getChannelSize());
		}
		// isSupportAudio is one flag for the whole fragment, so closing any playing window also
		// closes audio on that window's did and channel.
		if(isSupportAudio){
			isSupportAudio = false;
			//1.修改按钮的状态及设定
			changeAudioStatus(false);
			//2.关闭视频的音频数据
			DevicesManage.getInstance().closeAudioStream(did, Integer.toString(curChannel));
		}

		DevicesManage.getInstance().closeVideoStream(did, nextChannels);
		info.monitor.updateMoreVFrame(did, curChannel, initBitmap);

		if(playDevices.contains(info)){
			playDevices.remove(info);
		}
		monitorView.setViewVisibility(15000, View.VISIBLE, info.getPosition());
    	monitorView.setViewVisibility(16000, View.GONE, info.getPosition());
    	monitorView.setViewVisibility(19000, View.GONE, info.getPosition());
    	monitorView.setTextTitle(info.getPosition(),"");
		FList.getInstance().setChannelIsUsed(did, curChannel, false);
		info.clear();
		
 	   	//最后一个画面关闭且不要求保留时，恢复为四画面
		if(playDevices.isEmpty() && devices.size()>=4 && !isKeep){
			channelCurSelected = 0;
			channelTotal = 4;
	 		devices.clear();
			monitorContent.removeAllViews();
			//重新设置表格
			monitorView = new MonitorView(mActivity);
			for (int m = 0; m < channelTotal; m++) {
				devices.add(new MonitorInfo("",-1,"", m));
			}
			List<Monitor> list = monitorView.createFourMonitor(monitorContent, devices, channelCurSelected, channelTotal);
			for(int k = 0; k < channelTotal; k++){
				devices.get(k).monitor = list.get(k);
			}
			touchOperateListener(list);
			//展示圆点
			indicatorsView.setPageInfo(channelCurSelected,  (channelTotal / 4));
			indicatorsViewLand.setPageInfo(channelCurSelected,  (channelTotal / 4));

			if (channelType != ChannelType.FOUR) {
				channelType = ChannelType.FOUR;
				isInitMode = channelType;
				modeChange(ChannelType.FOUR);
			}
			totalDevices.clear();
			selectedDevices.clear();
			if(mTimer != null){
				mTimer.cancel();
				mTimer = null;
			}
			if (mImgStopAll.isSelected()) {
				mImgStopAll.setSelected(false);
				tv_all_stop.setText(getResources().getString(R.string.recovery));
				tv_all_stop_land.setText(getResources().getString(R.string.recovery));
				mImgStopAllLand.setSelected(false);
			}
			if (isScreenLandscape()) {
				landscapeScreen();
			}
			return ;
		}
 	}
	private void closeAllVideoByInitMode(boolean isFresh,ChannelType mode,boolean isOpen){
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		if(mImgStopAll.isSelected()){
			mImgStopAll.setSelected(false);
			tv_all_stop.setText(getResources().getString(R.string.recovery));
			tv_all_stop_land.setText(getResources().getString(R.string.recovery));
			mImgStopAllLand.setSelected(false);
		}
		if(this.channelType != mode){
			modeChange(mode);
			this.channelType = mode;
			//同步当前模式
			this.isInitMode = mode;
		}
		// The mode is switched first; recording, zoom, bar, PTZ and audio are then reset on
		// curSelectedMonitor before any stream is closed.
		if (isRecording) {
			if(curSelectedMonitor.isRecording()){
				DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());
			}
			curSelectedMonitor.setRecording(false);
			changeRecordStatus(false);
			isRecording = false;
			monitorView.setViewVisibility(18000, View.GONE, curSelectedMonitor.getPosition());
		}
		if (isSupportZoom) {
			//点击电子放大，再次点击退出
			curSelectedMonitor.monitor.support_zoom = false;
			changeZoomStatus(false);
			isSupportZoom = false;
			mTitle.setText(R.string.real_preview);
		}
		if (controlBarView != 20) {
			controlBarView = 20;
			resetControlBarStatus();
		}
		if (isSupportPTZ) {
			curSelectedMonitor.monitor.isPTZCap = false;
			if (isScreenLandscape()) {
				closeOperateFocusLand();
			}else{
				closeOperateFocus();
			}
			isSupportPTZ = false;
		}
		//关闭音频监听
		if(isSupportAudio){
			isSupportAudio = false;
			DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
			changeAudioStatus(false);
			//关闭解码
			DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
			isAudioDecode = false;
		}
		// The snapshot is taken before the loop clears the playing slots.
		if(checkCurrentItemStatus(channelCurSelected) && curSelectedMonitor.monitor.m_yuvDatas != null){
			screenShotsByDevice(getActivity(), curSelectedMonitor.getDid(), channelCurSelected, Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas,curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height), curSelectedMonitor.getNickName());
		}
		// Streams are closed while iterating without removing from playDevices; the list is
		// cleared only after the loop, so the iteration never changes the list it walks.
		for(MonitorInfo info:playDevices){
			String did = info.getDid();
			int ch = info.getChannel();
			DevicesManage.getInstance().unregAVListener(did, ch, info.monitor);
			DevicesManage.getInstance().closeVideoStream(did, Integer.toString(ch));

			info.monitor.updateMoreVFrame(did, ch, initBitmap);
			FList.getInstance().setChannelIsUsed(did, ch, false);
			info.clear();
		}
		// With isFresh, channelTotal becomes 9 for NINE and 16 for HEX; for other modes it keeps
		// its previous value. channelTotal / channelTotal is always 1 page.
		if(isFresh){
			channelCurSelected = 0;
			if (mode == ChannelType.NINE) {
				channelTotal = 9;
			} else if (mode == ChannelType.HEX) {
				channelTotal = 16;
			}
			//清楚所有的设备
			devices.clear();
			//清除所有的video内容
			monitorContent.removeAllViews();
			//重新设置表格
			monitorView = new MonitorView(mActivity);
			for (int m = 0; m < channelTotal; m++) {
				devices.add(new MonitorInfo("",-1,"", m));
			}
			// Without isOpen the new slots keep a null monitor; curSelectedMonitor still points to
			// slot 0.
			if(isOpen){
				openNoDataPlayByInitMode(mode);
			}
			curSelectedMonitor = devices.get(channelCurSelected);
			//展示圆点
			indicatorsView.setPageInfo(channelCurSelected,  (channelTotal / channelTotal));
			indicatorsViewLand.setPageInfo(channelCurSelected,  (channelTotal / channelTotal));
		}
		playDevices.clear();
		totalDevices.clear();
		selectedDevices.clear();
	}

	private void openNoDataPlayByInitMode(ChannelType mode){
		// Only the nine and sixteen layouts are built here; the null check on the first slot keeps
		// an existing grid from being built twice.
		if(!devices.isEmpty() && devices.get(0).monitor == null){
			List<Monitor> list = null;
			switch (mode) {
				case NINE:
					list = monitorView.createNineMonitor(monitorContent, devices, channelCurSelected, channelTotal);
					break;
				case HEX:
					list = monitorView.createHexMonitor(monitorContent, devices, channelCurSelected, channelTotal);
					break;
			}
			for(int k = 0; k < channelTotal; k++){
				devices.get(k).monitor = list.get(k);
			}
			touchOperateListener(list);
		}
	}

	@Override
	public void onDestroy() {
		// Stops recording and closes every playing stream before the lists are nulled.
		if(receiver !=null)
			getActivity().unregisterReceiver(receiver);
		//此处要取出所有的列表信息
		if(isRecording){
			DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());
		}
		if(playDevices !=null && playDevices.size()>0){
			for(MonitorInfo info:playDevices){
				DevicesManage.getInstance().unregAVListener(info.getDid(), info.getChannel(), info.monitor);
				DevicesManage.getInstance().closeVideoStream(info.getDid(), Integer.toString(info.getChannel()));
	 		}
		}
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		devices = null;
		totalDevices = null;
		playDevices = null;
		nextDecices = null;
		openLists = null;
		closeLists = null;
		// Queued handler messages are removed so none runs against the nulled lists.
		handler.removeCallbacksAndMessages(null);

		super.onDestroy();
	}
}
