package com.velleno.q_100.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.echosoft.gcd10000.core.P2PInterface.IAVListener;
import com.echosoft.gcd10000.core.device.custom.Monitor;
import com.echosoft.gcd10000.core.global.DevicesManage;
import com.echosoft.gcd10000.global.FList;
import com.echosoft.gcd10000.widget.MonitorView;
import com.velleno.q_100.MyApplication;
import com.velleno.q_100.R;
import com.velleno.q_100.model.ChannelInfo;
import com.velleno.q_100.model.DeviceInfo;
import com.velleno.q_100.model.MonitorInfo;
import com.velleno.q_100.util.MediaManager;
import com.velleno.q_100.util.ToastUtil;
import com.velleno.q_100.view.ChannelVO;
import com.velleno.q_100.view.PopQuality;
import java.util.ArrayList;
import java.util.List;

public class LiveViewFragment extends BaseFragment implements View.OnClickListener, IAVListener {
	/** action view */
	private LinearLayout id_layout_ptz_operate, id_layout_ptz_operate_focus, id_land_layout_ptz_operate, id_land_layout_ptz_operate_focus;
	private CheckBox ptz_zoom, ptz_focus, land_ptz_focal_length, land_ptz_focus, ptz_auto, land_ptz_auto;
	private PopupWindow ptzPop;
	private RelativeLayout showPtz, land_showPtz;// 画面中云台操作
	private PopQuality popQuality;
	private List<Integer> offLineDidPositions = new ArrayList<Integer>();
	/**
	 * 20 is the reset value. closeSingleVideoByOnline resets the control bar only when this
	 * differs from 20.
	 */
	private int controlBarView = 20;
	private boolean isRecording = false, isSupportZoom = false;

	/**
	 * Grid layouts. The paging arithmetic uses 4, 9 and 16 cells for FOUR, NINE and HEX.
	 */
	private enum	ChannelType
	{
		ONE,
		FOUR,
		NINE,
		HEX
	};

	private ChannelType isInitMode;
	private ArrayList<MonitorInfo>	openLists;
	private ArrayList<MonitorInfo>	nextDecices;
	private ArrayList<MonitorInfo>	closeLists;
	/**
	 * Monitors whose streams were opened by the paging code. openLists, closeLists and nextDecices
	 * are scratch lists that are cleared on each paging call.
	 */
	private ArrayList<MonitorInfo>	playDevices;

	private int channelTotal = 4;

	/**
	 * A page is the run of grid cells holding channelCurSelected. With NINE, selected 10 and 14
	 * devices: rem = 1, 2*9 = 18 > 14, so count = 14 - 9 = 5 and slots 9 to 13 are used. ONE has
	 * no branch, so only the quality query runs.
	 */
	private void curChannelStreamByOnes()	{
		// 九宫格播放初始位置
		if (isInitMode == ChannelType.NINE) {
			int rem = channelCurSelected / 9;
			int total = devices.size();
			int count = (rem + 1) * 9 <= total ? 9
					: devices.size() - rem * 9;
			int startPosition = rem * 9;

			// Slots whose did is an empty string are left out, so they are neither opened nor kept
			// open.
			nextDecices.clear();
			for (int ii = startPosition; ii < (startPosition + count); ii++) {
				if (!devices.get(ii).getDid().equals("")) {
					nextDecices.add(devices.get(ii));
				}
			}

			openLists.clear();
			closeLists.clear();

			// openLists gets what the new page needs and is not yet playing; closeLists gets what
			// is playing but off the new page. Devices on both pages keep their stream.
			for (MonitorInfo monitorInfo : nextDecices) {
				if (!playDevices.contains(monitorInfo))	{
					openLists.add(monitorInfo);
				}
			}

			for (MonitorInfo monitorInfo : playDevices) {
				if (!nextDecices.contains(monitorInfo))	{
					closeLists.add(monitorInfo);
				}
			}

			// Streams leaving the page are closed before new ones open, and playDevices is updated
			// after each call so it keeps matching the open streams.
			if (!closeLists.isEmpty())	{
				closeAutoPlayByFling(closeLists);
				playDevices.removeAll(closeLists);
			}

			if (!openLists.isEmpty()) {
				startAutoPlayByFling(openLists);
				playDevices.addAll(openLists);
			}
		}

		// 四宫格播放初始位置
		else if (isInitMode == ChannelType.FOUR) {
			int rem = channelCurSelected / 4;
			int total = devices.size();
			int count = (rem + 1) * 4 <= total ? 4 : devices.size() - rem * 4;
			int startPosition = rem * 4;

			nextDecices.clear();
			for (int ii = startPosition; ii < (startPosition + count); ii++) {
				if (!devices.get(ii).getDid().equals("")) {
					nextDecices.add(devices.get(ii));
				}
			}

			openLists.clear();
			closeLists.clear();

			for (MonitorInfo monitorInfo : nextDecices) {
				if (!playDevices.contains(monitorInfo))	{
					openLists.add(monitorInfo);
				}
			}

			for (MonitorInfo monitorInfo : playDevices) {
				if (!nextDecices.contains(monitorInfo))	{
					closeLists.add(monitorInfo);
				}
			}

			if (!closeLists.isEmpty())	{
				closeAutoPlayByFling(closeLists);
				playDevices.removeAll(closeLists);
			}

			if (!openLists.isEmpty()) {
				startAutoPlayByFling(openLists);
				playDevices.addAll(openLists);
			}
		}

		// 十六宫格播放初始位置
		else if (isInitMode == ChannelType.HEX) {
			int rem = channelCurSelected / 16;
			int total = devices.size();
			int count = (rem + 1) * 16 <= total ? 16
					: devices.size() - rem * 16;
			int startPosition = rem * 16;

			nextDecices.clear();
			for (int ii = startPosition; ii < (startPosition + count); ii++) {
				if (!devices.get(ii).getDid().equals("")) {
					nextDecices.add(devices.get(ii));
				}
			}

			openLists.clear();
			closeLists.clear();

			for (MonitorInfo monitorInfo : nextDecices) {
				if (!playDevices.contains(monitorInfo))	{
					openLists.add(monitorInfo);
				}
			}

			for (MonitorInfo monitorInfo : playDevices) {
				if (!nextDecices.contains(monitorInfo))	{
					closeLists.add(monitorInfo);
				}
			}

			if (!closeLists.isEmpty())	{
				closeAutoPlayByFling(closeLists);
				playDevices.removeAll(closeLists);
			}

			if (!openLists.isEmpty()) {
				startAutoPlayByFling(openLists);
				playDevices.addAll(openLists);
			}
		}

		reQueryQualityByFling();
	}
	
	/**
	 * Same paging as the overload above, with Notplay_mode as the page size in every grid mode. A
	 * value of 0 throws ArithmeticException on the division.
	 */
	private void curChannelStreamByOnes(int Notplay_mode)	{
		// 九宫格播放初始位置
		if (isInitMode == ChannelType.NINE) {
			int rem = channelCurSelected / Notplay_mode;
			int total = devices.size();
			int count = (rem + 1) * Notplay_mode <= total ? Notplay_mode
					: devices.size() - rem * Notplay_mode;
			int startPosition = rem * Notplay_mode;

			nextDecices.clear();
			for (int ii = startPosition; ii < (startPosition + count); ii++) {
				if (!devices.get(ii).getDid().equals("")) {
					nextDecices.add(devices.get(ii));
				}
			}

			openLists.clear();
			closeLists.clear();

			for (MonitorInfo monitorInfo : nextDecices) {
				if (!playDevices.contains(monitorInfo))	{
					openLists.add(monitorInfo);
				}
			}

			for (MonitorInfo monitorInfo : playDevices) {
				if (!nextDecices.contains(monitorInfo))	{
					closeLists.add(monitorInfo);
				}
			}

			if (!closeLists.isEmpty())	{
				closeAutoPlayByFling(closeLists);
				playDevices.removeAll(closeLists);
			}

			if (!openLists.isEmpty()) {
				startAutoPlayByFling(openLists);
				playDevices.addAll(openLists);
			}
		}

		// 四宫格播放初始位置
		else if (isInitMode == ChannelType.FOUR) {
			int rem = channelCurSelected / Notplay_mode;
			int total = devices.size();
			int count = (rem + 1) * Notplay_mode <= total ? Notplay_mode : devices.size() - rem * Notplay_mode;
			int startPosition = rem * Notplay_mode;

			nextDecices.clear();
			for (int ii = startPosition; ii < (startPosition + count); ii++) {
				if (!devices.get(ii).getDid().equals("")) {
					nextDecices.add(devices.get(ii));
				}
			}

			openLists.clear();
			closeLists.clear();

			for (MonitorInfo monitorInfo : nextDecices) {
				if (!playDevices.contains(monitorInfo))	{
					openLists.add(monitorInfo);
				}
			}

			for (MonitorInfo monitorInfo : playDevices) {
				if (!nextDecices.contains(monitorInfo))	{
					closeLists.add(monitorInfo);
				}
			}

			if (!closeLists.isEmpty())	{
				closeAutoPlayByFling(closeLists);
				playDevices.removeAll(closeLists);
			}

			if (!openLists.isEmpty()) {
				startAutoPlayByFling(openLists);
				playDevices.addAll(openLists);
			}
		}

		// 十六宫格播放初始位置
		else if (isInitMode == ChannelType.HEX) {
			int rem = channelCurSelected / Notplay_mode;
			int total = devices.size();
			int count = (rem + 1) * Notplay_mode <= total ? Notplay_mode : devices.size() - rem * Notplay_mode;
			int startPosition = rem * Notplay_mode;

			nextDecices.clear();
			for (int ii = startPosition; ii < (startPosition + count); ii++) {
				if (!devices.get(ii).getDid().equals("")) {
					nextDecices.add(devices.get(ii));
				}
			}

			openLists.clear();
			closeLists.clear();

			for (MonitorInfo monitorInfo : nextDecices) {
				if (!playDevices.contains(monitorInfo))	{
					openLists.add(monitorInfo);
				}
			}

			for (MonitorInfo monitorInfo : playDevices) {
				if (!nextDecices.contains(monitorInfo))	{
					closeLists.add(monitorInfo);
				}
			}

			if (!closeLists.isEmpty())	{
				closeAutoPlayByFling(closeLists);
				playDevices.removeAll(closeLists);
			}

			if (!openLists.isEmpty()) {
				startAutoPlayByFling(openLists);
				playDevices.addAll(openLists);
			}
		}

		reQueryQualityByFling();
	}
	
	private void landscapeScreenByInitMode() {
		// 隐藏云台操作区
		showPtzPointer(false);

		// 改变播放模式区
		change();

		controlBarView = 20;

		modeLLayoutLand.setVisibility(View.VISIBLE);

		if (popQuality != null) {
			popQuality.dismiss();
		}
		changeQualityStatus(false);

		// Must be set before fullScreenViewByNine/Hex and control(), which both take fullScreen.
		fullScreen = true;

		MyApplication.showOrHideFullScreen(getActivity(), true);
		mHeaderBar.setVisibility(View.GONE);
		mControlBar.setVisibility(View.GONE);
		mModeBar.setVisibility(View.GONE);

		mLandModeBar.setVisibility(View.VISIBLE);
		mLandControlBar.setVisibility(View.VISIBLE);

		// Only NINE and HEX grids are re-laid out here. FOUR and ONE keep their layout.
		if (isInitMode == ChannelType.NINE) {
			monitorView.fullScreenViewByNine(channelTotal, fullScreen);
		} else if (isInitMode == ChannelType.HEX) {
			monitorView.fullScreenViewByHex(channelTotal, fullScreen);
		}

		control(!fullScreen);

		if (isSupportPTZ) {
			land_showPtz.setVisibility(View.VISIBLE);

			if (id_layout_ptz_operate.getVisibility() == View.VISIBLE) {
				id_layout_ptz_operate.setVisibility(View.GONE);
				id_land_layout_ptz_operate.setVisibility(View.VISIBLE);

				land_ptz_focal_length.setSelected(true);

				closeOperateFocus();
			}
			
			else if (id_layout_ptz_operate_focus.getVisibility() == View.VISIBLE) {
				id_layout_ptz_operate_focus.setVisibility(View.GONE);
				id_land_layout_ptz_operate_focus.setVisibility(View.VISIBLE);

				land_ptz_focus.setSelected(true);

				closeOperateFocus();
			}
			
			else if (ptzPop != null && ptzPop.isShowing()) {
				land_ptz_auto.setSelected(true);

				closeOperateFocus();
			}
		}
	}
	
	private void portraitScreenByInitMode() {
		// 隐藏云台操作区
		showPtzPointer(false);

		// 改变播放模式区
		change();

		controlBarView = 20;

		if (popQuality != null) {
			popQuality.dismiss();
		}
		changeQualityStatus(false);

		fullScreen = false;

		MyApplication.showOrHideFullScreen(getActivity(), false);
		mHeaderBar.setVisibility(View.VISIBLE);
		mControlBar.setVisibility(View.VISIBLE);
		mModeBar.setVisibility(View.VISIBLE);

		mLandModeBar.setVisibility(View.GONE);
		mLandControlBar.setVisibility(View.GONE);

		if (isInitMode == ChannelType.NINE) {
			monitorView.fullScreenViewByNine(channelTotal, fullScreen);
		} else if (isInitMode == ChannelType.HEX) {
			monitorView.fullScreenViewByHex(channelTotal, fullScreen);
		}

		control(!fullScreen);

		if (isSupportPTZ) {
			showPtz.setVisibility(View.VISIBLE);

			if (id_land_layout_ptz_operate.getVisibility() == View.VISIBLE) {
				id_land_layout_ptz_operate.setVisibility(View.GONE);
				id_layout_ptz_operate.setVisibility(View.VISIBLE);

				ptz_zoom.setSelected(true);

				closeOperateFocusLand();
			}
			
			else if (id_land_layout_ptz_operate_focus.getVisibility() == View.VISIBLE) {
				id_land_layout_ptz_operate_focus.setVisibility(View.GONE);
				id_layout_ptz_operate_focus.setVisibility(View.VISIBLE);

				ptz_focus.setSelected(true);

				closeOperateFocusLand();
			}
			
			else if (ptzPop != null && ptzPop.isShowing()) {
				ptz_auto.setSelected(true);

				closeOperateFocusLand();
			}
		}
	}
	
	/**
	 * Any orientation other than landscape, including undefined, counts as portrait.
	 */
	public boolean isScreenLandscape() {
		int ori = getResources().getConfiguration().orientation;
		if (Configuration.ORIENTATION_PORTRAIT == ori)
			return false;
		if (Configuration.ORIENTATION_LANDSCAPE == ori)
			return true;

		return false;
	}

	/**
	 * Shared 1x1 RGB_565 bitmap drawn into a slot whose device went offline.
	 */
	private static final Bitmap initBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);

	/**
	 * 通用视频截图
	 * 
	 * @param context	上下文实例
	 * @param did	设备id
	 * @param mChannel	通道号
	 * @param screenShot	视频中的截图Bitmap
	 * @param nickName	视频用户定义的昵称
	 */
	private static final void screenShotsByVideo(Context context, String did, int mChannel, Bitmap screenShot, String nickName)	{

		String sdcardState = Environment.getExternalStorageState();

		if (!sdcardState.equals(Environment.MEDIA_MOUNTED)) 
		{
			ToastUtil.showToast(context, context.getText(R.string.tips_no_sdcard).toString());
			return;
		}

		boolean result = MediaManager.saveScreenShotByVideo(context, did, mChannel, screenShot, nickName);
		if (!result) {
			ToastUtil.showToast(context, context.getText(R.string.tips_snapshot_failed).toString());
		}
	}

	/**
	 * 脱机视频关闭
	 * 
	 * @param offlineDevice	脱机的监控对象 {@link MonitorInfo}
	 */
	private void closeSingleVideoByOnline(MonitorInfo offlineDevice) {
		if (offlineDevice == null || TextUtils.isEmpty(offlineDevice.getDid()))
			return;

		// 通道视图隐藏，同时其他状态恢复
		if (channelCurSelected == offlineDevice.getPosition()) {
			if (isRecording) {
				if (offlineDevice.isRecording()) {
					DevicesManage.getInstance().stopRecord(offlineDevice.getDid());
				}

				offlineDevice.setRecording(false);

				changeRecordStatus(false);
				isRecording = false;
				monitorView.setViewVisibility(18000, View.GONE, offlineDevice.getPosition());
			}

			if (controlBarView != 20) {
				controlBarView = 20;
				resetControlBarStatus();
			}

			// 隐藏电子缩放
			if (isSupportZoom) {
				offlineDevice.monitor.support_zoom = false;

				changeZoomStatus(false);
				isSupportZoom = false;
				mTitle.setText(R.string.real_preview);
			}

			// 隐藏云台
			if (isSupportPTZ) {
				offlineDevice.monitor.isPTZCap = false;

				if (isScreenLandscape()) {
					closeOperateFocusLand();
				} else {
					closeOperateFocus();
				}

				isSupportPTZ = false;
			}

			// A screenshot is taken only when the selected slot passes checkCurrentItemStatus and
			// still holds YUV data. It is converted using the monitor's stored width and height.
			if (checkCurrentItemStatus(channelCurSelected) && curSelectedMonitor.monitor.m_yuvDatas != null)	{
				 screenShotsByDevice(getActivity(), curSelectedMonitor.getDid(), channelCurSelected, Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas,
						 curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height), curSelectedMonitor.getNickName());
			}
		}

		String did = offlineDevice.getDid();
		int channel = offlineDevice.getChannel();
		String strChannel = Integer.toString(channel);

		// Audio is closed only when it is on and the offline device is the selected slot.
		if (isSupportAudio && channelCurSelected == offlineDevice.getPosition()) {
			isSupportAudio = false;

			changeAudioStatus(false);

			DevicesManage.getInstance().closeAudioStream(did, strChannel);
			DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
			isAudioDecode = false;
		}

		// APP层注销监听
		DevicesManage.getInstance().unregAVListener(did, channel, offlineDevice.monitor);

		DevicesManage.getInstance().closeVideoStream(did, strChannel);

		offlineDevice.isOffLine = true;

		// 设置无数据包的计时
		offlineDevice.monitor.NotDataTime = 0;

		// The frame data is dropped and the slot is drawn with the shared 1x1 initBitmap.
		offlineDevice.monitor.m_yuvDatas = null;
		offlineDevice.monitor.updateMoreVFrame(did, channel, initBitmap);
		monitorView.setViewVisibility(15000, View.GONE, offlineDevice.getPosition());
		monitorView.setViewVisibility(16000, View.GONE, offlineDevice.getPosition());
		monitorView.setViewVisibility(19000, View.VISIBLE, offlineDevice.getPosition());

		// Releases the channel in FList so the channel is no longer marked as used.
		FList.getInstance().setChannelIsUsed(did, channel, false);
	}
	
	/**
	 * 断线重连后，自动启动播放
	 * 
	 * @param playMonitor
	 *            监控对象
	 */
	private void startPlayByReconncet(MonitorInfo playMonitor) {
		Monitor monitor = playMonitor.monitor;

		if (monitor != null && !TextUtils.isEmpty(monitor.getDID())) {
			monitor.setDID(playMonitor.getDid());
			monitor.setMchannel(playMonitor.getChannel());

			monitorView.setViewVisibility(15000, View.GONE, playMonitor.getPosition());
			monitorView.setViewVisibility(16000, View.VISIBLE, playMonitor.getPosition());
			monitorView.setViewVisibility(19000, View.GONE, playMonitor.getPosition());

			playMonitor.setPlaying(true);

			// The listener is registered before the stream opens. This stream uses the monitor's
			// own quality, not the fixed 5 used when paging.
			DevicesManage.getInstance().regAVListener(monitor.getDID(), monitor.getMchannel(), monitor);

			openVideoStream(playMonitor.getDid(), Integer.toString(playMonitor.getChannel()), playMonitor.getQuality());

			// 避免重复加入播放列表
			if (!playDevices.contains(playMonitor))
				playDevices.add(playMonitor);

			// Cleared only when the monitor has a non-empty DID. Otherwise nothing in this method
			// changes.
			playMonitor.isOffLine = false;
		}
	}
	
	/**
	 * 滑动视图时，播放前n个视频
	 * 
	 * @param playLists 播放列表列表视图
	 */
	private final void startAutoPlayByFling(List<MonitorInfo> playLists) {
		for (MonitorInfo monitorInfo : playLists) {
			Monitor monitor = monitorInfo.monitor;
			String did = monitor.getDID();

			if (monitor != null && !TextUtils.isEmpty(did)) {
				DevicesManage.getInstance().regAVListener(did, monitor.getMchannel(), monitor);
			}
		}

		List<ChannelVO> channelVOs = new ArrayList<ChannelVO>(1);
		for (MonitorInfo monitorInfo : playLists) {
			ChannelVO channelVO = new ChannelVO();
			String did = monitorInfo.getDid();
			DeviceInfo info = monitorInfo.getDeviceInfo();
			int channel = monitorInfo.monitor.getMchannel();
			channelVO.did = did;
			channelVO.size = info.getChannelSize();
			channelVO.channels.add(channel);
			channelVO.isMask = info.isOpenMask();

			if (channelVOs.contains(channelVO)) {
				ChannelVO temp = channelVOs.get(channelVOs.indexOf(channelVO));
				temp.channels.add(channel);
			} else {
				channelVOs.add(channelVO);
			}
		}

		// A masked device opens a single stream for all its channels: "0" for a one-channel
		// device, otherwise the string from getChannel. An unmasked device opens one stream per
		// channel. Every stream here uses quality 5.
		for (ChannelVO channel : channelVOs) {
			if (channel.isMask) {
				String per_channel = "0";
				if (channel.size > 1)
					per_channel = getChannel(channel.channels, channel.size);
				openVideoStream(channel.did, per_channel, 5);
			} else {
				for (int per_channel : channel.channels) {
					openVideoStream(channel.did, Integer.toString(per_channel), 5);
				}
			}
		}
		
		for (MonitorInfo monitorInfo : playLists) {
			int position = monitorInfo.getPosition();
			monitorInfo.setPlaying(true);
			monitorView.setViewVisibility(15000, View.GONE, position);
			monitorView.setViewVisibility(16000, View.VISIBLE, position);
		}
	}
	
	/**
	 * 滑动视图时，关闭前n个视频
	 * 
	 * @param closeLists	关闭列表视图
	 */
	private final void closeAutoPlayByFling(List<MonitorInfo> closeLists) {
		for (MonitorInfo monitorInfo : closeLists) {
			Monitor monitor = monitorInfo.monitor;

			if (monitor != null && !TextUtils.isEmpty(monitor.getDID())) {
				DevicesManage.getInstance().unregAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
			}
		}

		List<ChannelVO> channelVOs = new ArrayList<ChannelVO>(1);
		for (MonitorInfo monitorInfo : closeLists) {
			ChannelVO channelVO = new ChannelVO();
			String did = monitorInfo.getDid();
			DeviceInfo info = monitorInfo.getDeviceInfo();
			int channel = monitorInfo.monitor.getMchannel();
			channelVO.did = did;
			channelVO.size = info.getChannelSize();
			channelVO.channels.add(channel);
			channelVO.isMask = info.isOpenMask();

			if (channelVOs.contains(channelVO)) {
				ChannelVO temp = channelVOs.get(channelVOs.indexOf(channelVO));
				temp.channels.add(channel);
			} else {
				channelVOs.add(channelVO);
			}
		}

		for (ChannelVO channel : channelVOs) {
			if (channel.isMask) {
				String per_channel = "0";
				if (channel.size > 1)
					per_channel = getChannel(channel.channels, channel.size);
				DevicesManage.getInstance().closeVideoStream(channel.did, per_channel);
			} else {
				for (int per_channel : channel.channels) {
					DevicesManage.getInstance().closeVideoStream(channel.did,
							Integer.toString(per_channel));
				}
			}
		}

		for (MonitorInfo monitorInfo : closeLists) {
			int position = monitorInfo.getPosition();
			monitorInfo.setPlaying(false);

			monitorInfo.isOffLine = false;

			// 设置无数据包的计时
			monitorInfo.monitor.NotDataTime = 0;

			monitorInfo.monitor.m_yuvDatas = null;
			monitorInfo.monitor.m_width = 0;
			monitorInfo.monitor.m_height = 0;
			monitorView.setViewVisibility(15000, View.VISIBLE, position);
			monitorView.setViewVisibility(16000, View.GONE, position);
			monitorView.setViewVisibility(19000, View.GONE, position);

			monitorView.setTextTitle(position, "");

			FList.getInstance().setChannelIsUsed(monitorInfo.getDid(), monitorInfo.getChannel(), false);
		}

		// Blocks the calling thread for 100 ms after the closes. An interrupt is printed and
		// swallowed, and the interrupt flag stays cleared.
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each position queues at most one delayed message (what 160, arg1 = position, after 15 s) for
	 * as long as it stays in offLineDidPositions. checkStatus runs on every call.
	 */
	private void autoConnect(MonitorInfo monitorInfo) {
		DevicesManage.getInstance().checkStatus(monitorInfo.getDid());
		int off = monitorInfo.getPosition();
		if (!offLineDidPositions.contains(off)) {
			offLineDidPositions.add(off);
			monitorView.setViewVisibility(19000, View.GONE, off);
			monitorView.setViewVisibility(16000, View.VISIBLE, off);
			Message msg = Message.obtain();
			msg.what = 160;
			msg.arg1 = off;
			handler.sendMessageDelayed(msg, 15000);
		}
	}

	private final void getSelectedDevices(List<ChannelInfo> channelInfos) {
		for (ChannelInfo info : channelInfos) {
			String did = info.getDid();
			int channel = info.getChannel();
			String name = info.getName();
			String nickName = info.getNickName();
			int channel_size = info.getChannelSize();
			// indexOf returns the first equal element, so entries that are equal by
			// ChannelInfo.equals all get the first one's position.
			int position = channelInfos.indexOf(info);
			boolean isPlay = info.isPlay();
			selectedDevices.add(new MonitorInfo(did, channel, name, position, nickName, channel_size, isPlay));
		}
	}
	
	/**
	 * 开始播放话筒动画
	 */
	private void startSpeakImage() {
		mllSpeakAnim.setVisibility(View.VISIBLE);
		mllSpeakAnim.bringToFront();
		mImgSpeakAnim.setImageResource(R.drawable.m_fg_speak);
		animation = (AnimationDrawable) mImgSpeakAnim.getDrawable();
		animation.start();
	}

	private void stopSpeakImage() {
		mllSpeakAnim.setVisibility(View.GONE);
		if (animation != null && animation.isRunning()) {
			animation.stop();
		}
	}

	private AnimationDrawable animation;
	private boolean fullScreen = false;
	private MonitorView monitorView;

	private RelativeLayout mHeaderBar, mControlBar, mLandModeBar;
	private HorizontalScrollView mLandControlBar;
	private FrameLayout mModeBar;
	private LinearLayout modeLLayoutLand, mllSpeakAnim;
	private ImageView mImgSpeakAnim;
	private TextView mTitle;

	/**
	 * Every grid slot in position order. The page range in curChannelStreamByOnes indexes into
	 * this list.
	 */
	private ArrayList<MonitorInfo> devices = new ArrayList<MonitorInfo>(16);
	private ArrayList<MonitorInfo> selectedDevices = new ArrayList<MonitorInfo>(16);
	private boolean isSupportPTZ = false, isSupportAudio = false,
			isAudioDecode = false;
	private int channelCurSelected = 0;
	private MonitorInfo curSelectedMonitor;
}
