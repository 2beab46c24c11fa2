package com.velleno.q_100.fragment;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.echosoft.gcd10000.core.P2PInterface.IAVListener;
import com.echosoft.gcd10000.core.device.custom.Monitor;
import com.echosoft.gcd10000.core.widget.device.GestureDetector;
import com.echosoft.gcd10000.widget.MonitorView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velleno.q_100.R;
import com.velleno.q_100.activity.MainActivity;
import com.velleno.q_100.model.MonitorInfo;
import com.velleno.q_100.util.NetConnUtil;
import com.velleno.q_100.util.ToastUtil;
import com.velleno.q_100.view.PageIndicatorsView;
import java.util.ArrayList;
import java.util.List;

public class LiveViewFragment extends BaseFragment implements View.OnClickListener, IAVListener {

	@Override
	protected void initData() {
		// 注册广播
		regFilter();

		mLeftBtn.setBackgroundResource(R.drawable.top_menu_left_selector);
		mRightBtn.setBackgroundResource(R.drawable.top_select_right_selector);
		mTitle.setText(R.string.real_preview);// 实时预览

		mSlidingMenu = ((MainActivity) mActivity).getmSlidingMenu();
		gestureDetector = new GestureDetector(getActivity(), onGestureListener);

		// These lists must exist before initMonitor, which reads totalDevices.size().
		totalDevices = new ArrayList<MonitorInfo>(16);
		playDevices = new ArrayList<MonitorInfo>(16);
		nextDecices = new ArrayList<MonitorInfo>(16);
		openLists = new ArrayList<MonitorInfo>(16);
		closeLists = new ArrayList<MonitorInfo>(16);

		initMonitor();
		setViewClickListener();
		control(!fullScreen);

		// Lets the activity rotate freely, since the fragment keeps separate portrait and
		// landscape controls.
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		netConn = new NetConnUtil(mActivity);

		if (session == null) {
			session = PreferenceManager.getDefaultSharedPreferences(mActivity);
		}
		// Falls back to "local" when no account is stored.
		username = session.getString("account", "local");

		quality_smooth = getText(R.string.quality_smooth).toString(); // 流畅
		quality_distinct = getText(R.string.quality_distinct).toString();// 清晰
		quality_hd = getText(R.string.quality_hd).toString();// 高清

		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		if (PlayBackFragment.isScreenOriatationPortrait(mActivity)) {
			// Both branches take the shorter screen side, so the height is the same in either
			// orientation: 1080 px gives 810.
			defaultHeight = metrics.widthPixels * 3 / 4;
		} else {
			defaultHeight = metrics.heightPixels * 3 / 4;
		}

		// 获取设备在线状态
		handler.sendEmptyMessage(14000);

		// 判断用户是通过快捷主题进入此界面
		String favo_name = session.getString("favo_name", "");
		// A shortcut entry enters collect mode once. The key is removed so a later visit starts
		// normally, and "NONE" counts as no shortcut.
		if (favo_name.length() > 0 && !favo_name.equals("NONE")) {
			resetCollectMode(true);
			curCollectName = favo_name;
			session.edit().remove("favo_name").commit();
		}

		startListener();

		goLiveByNoti();
	}

	private GestureDetector gestureDetector;
	private boolean fullScreen = false;

	private ImageView mLeftBtn;
	private ImageView mRightBtn;
	private TextView mTitle;

	// **************************竖屏***********************************
	private CheckBox ptz_auto;// 自动
	private CheckBox ptz_zoom;// 焦距
	private CheckBox ptz_focus;// 焦点

	private LinearLayout.LayoutParams m_LinearParams;
	private int defaultHeight;
	private int[] location = new int[2];

	private int deleteHeight = 0;// 删除布局距顶部的高度
	private boolean isTouchDelete = false;

	private String curCollectName = "";// 收藏名字
	private TextView lowQuality, midQuality, highQuality;// 画面质量：流畅、清晰、高清
	private TextView ircutNormal, ircutColor, ircutIntelli; // 模式：白天，黑夜，智能

	private TextView lowQualityLand, midQualityLand, highQualityLand; // 横屏画面质量：流畅、清晰、高清
	private TextView ircutNormalLand, ircutColorLand, ircutIntelliLand;// 横屏模式：白天，黑夜，智能

	private ImageView mImgOne, mImgFour, mImgNine, mImgHex;// 单路、四路、九路、十六路

	private ImageView mImgOneLand, mImgFourLand, mImgNineLand, mImgHexLand;// 横屏--
																			// 单路、四路、九路、十六路
	private ImageView mImgStopAll, mImgStopAllLand;// 全停

	private ChannelType channelType;
	private ChannelType isInitMode;// 初始化为四路模式
	private LinearLayout ll_liveview;// 横屏大图标

	private ImageView mImgRecord;// 竖屏录像
	private AnimationDrawable animation;

	private ImageView mImgRecordLand;// 横屏录像

	private boolean isLongPress = false;

	// 控制栏的View ID
	private int controlBarView = 20;

	private MonitorView monitorView;

	private int channelOldSelected = 0;// 通道改变前选择的Channel
	private int channelCurSelected = 0;// 当前选择的Channel
	private int channelTotal = 4; // 四路

	private boolean isChannelChange = false;// 通道切换时不能操作
	/** 是否正在录像 */
	private boolean isRecording = false;
	private boolean isSupportZoom = false;

	private MonitorInfo curSelectedMonitor;
	private RelativeLayout curPressView;

	private String username = "";
	private SlidingMenu mSlidingMenu;
	private SharedPreferences session;// 存储用户账号
	private CheckBox land_ptz_auto;// 横屏--自动
	private CheckBox land_ptz_focus;// 横屏--焦点
	private CheckBox land_ptz_focal_length;// 横屏--焦距
	private ImageView land_iv_plus;// 横屏--焦距大
	private ImageView land_iv_reduce;// 横屏--焦距小

	private ImageView land_iv_plus_foucus;// 横屏--焦点大
	private ImageView land_iv_reduce_focus;// 横屏--焦点小

	private NetConnUtil netConn;
	private LinearLayout monitorContent; // 监控显示布局

	ImageView mPlus;// 焦距减小
	ImageView mReduce;// 焦距增大
	ImageView mPlus_foucs;// 焦点调小（变清晰）
	ImageView mReduce_focus;// 焦点调大（变模糊）

	private LinearLayout mLlIrcut, mLlQuality, mLlPlaback,
			mLlZoomOut, mLlRecord, mLlCapture, mLlCollect, mLlSound, mLlPtz,
			mLlSpeak, mLlDeleteCamera;// 截图,//云台控制,//声音

	private LinearLayout mLlIrcutLand, mLlQualityLand, mLlPlabackLand,
			mLlZoomOutLand, mLlRecordLand, mLlCaptureLand, mLlCollectLand,
			mLlSoundLand, mLlPtzLand, mLlSpeakLand;// 横屏--//截图,//云台控制,//声音

	private int startX, startY;// 触点坐标
	private ArrayList<MonitorInfo> totalDevices; // 可播放、还是下一页
	private ArrayList<MonitorInfo> playDevices; // 播放中
	private ArrayList<MonitorInfo> nextDecices;// 在播或未播
	private ArrayList<MonitorInfo> selectedDevices = new ArrayList<MonitorInfo>(0x10);
    private ArrayList<MonitorInfo> devices = new ArrayList<>(16);
	private ArrayList<MonitorInfo> openLists;
	private ArrayList<MonitorInfo> closeLists;

	private LinearLayout.LayoutParams params;
	private ImageView ivFullScreen;// 竖屏全屏
	private ImageView ivFullScreenBack;// 横屏退出全屏

	private String quality_smooth;
	private String quality_distinct;// 清晰
	private String quality_hd;// 高清

	PTZListener ptzListener;

	private PageIndicatorsView indicatorsView;// 竖屏小圆点页标
	private PageIndicatorsView indicatorsViewLand;// 横屏小圆点页标

	private ImageView mImgDeleteCamera;

	/**
	 * Grid layouts of 1, 4, 9 and 16 panes.
	 */
	private enum ChannelType {
		ONE, FOUR, NINE, HEX
	}

	private void setViewClickListener() {
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);

		// 竖屏---//流畅，//清晰，//高清
		lowQuality.setOnClickListener(this);
		midQuality.setOnClickListener(this);
		highQuality.setOnClickListener(this);

		// 竖屏--智能，//白天，//黑夜
		ircutNormal.setOnClickListener(this);
		ircutColor.setOnClickListener(this);
		ircutIntelli.setOnClickListener(this);

		// 横屏--智能，//白天，//黑夜
		ircutNormalLand.setOnClickListener(this);
		ircutColorLand.setOnClickListener(this);
		ircutIntelliLand.setOnClickListener(this);

		mImgStopAll.setOnClickListener(this);// 全停
		mImgStopAllLand.setOnClickListener(this);// 横屏--全停

		mImgOne.setOnClickListener(this);// 单路
		mImgFour.setOnClickListener(this);// 四路

		mImgOneLand.setOnClickListener(this);// 横屏--1路
		mImgFourLand.setOnClickListener(this);// 横屏--四路

		// 横屏--流畅，//清晰，//高清
		lowQualityLand.setOnClickListener(this);
		midQualityLand.setOnClickListener(this);
		highQualityLand.setOnClickListener(this);

		// 竖屏-
		ptz_auto.setOnClickListener(this);// 自动
		ptz_zoom.setOnClickListener(this);// 焦距
		ptz_focus.setOnClickListener(this);// 焦点

		// 横屏--
		land_ptz_auto.setOnClickListener(this);// 自动
		land_ptz_focal_length.setOnClickListener(this);// 焦距
		land_ptz_focus.setOnClickListener(this);// 焦点

		mImgNine.setOnClickListener(this);// 九路
		mImgHex.setOnClickListener(this);// 十六路

		mImgNineLand.setOnClickListener(this);// 横屏--九路
		mImgHexLand.setOnClickListener(this);// 横屏--十六路

		// 监听--大小焦距，大小焦点
		ptzListener = new PTZListener();
		mPlus.setOnTouchListener(ptzListener);
		mReduce.setOnTouchListener(ptzListener);
		mPlus_foucs.setOnTouchListener(ptzListener);
		mReduce_focus.setOnTouchListener(ptzListener);

		// 横屏的大小焦距，大小焦点
		land_iv_plus.setOnTouchListener(ptzListener);
		land_iv_reduce.setOnTouchListener(ptzListener);
		land_iv_plus_foucus.setOnTouchListener(ptzListener);
		land_iv_reduce_focus.setOnTouchListener(ptzListener);

		SpeakListener mSpeakListener = new SpeakListener();
		// 截图,//录像,//云台控制,//功能选项
		mLlCapture.setOnClickListener(this);
		mLlRecord.setOnClickListener(this);
		mLlPtz.setOnClickListener(this);
		mLlQuality.setOnClickListener(this);

		ll_liveview.setOnClickListener(this);

		// 声音、对讲、放大缩小、全屏模式、回放
		mLlSound.setOnClickListener(this);
		mLlSpeak.setOnClickListener(mSpeakListener);
		mLlSpeak.setOnTouchListener(mSpeakListener);
		mLlZoomOut.setOnClickListener(this);
		mLlCollect.setOnClickListener(this);
		mLlIrcut.setOnClickListener(this);
		mLlPlaback.setOnClickListener(this);

		// 横屏切换
		// 截图,//录像,//云台控制,//功能选项
		mLlCaptureLand.setOnClickListener(this);
		mLlRecordLand.setOnClickListener(this);
		mLlPtzLand.setOnClickListener(this);
		mLlQualityLand.setOnClickListener(this);

		// 声音、对讲、放大缩小、全屏模式、回放
		mLlSoundLand.setOnClickListener(this);
		mLlSpeakLand.setOnClickListener(mSpeakListener);
		mLlSpeakLand.setOnTouchListener(mSpeakListener);
		mLlZoomOutLand.setOnClickListener(this);
		mLlCollectLand.setOnClickListener(this);
		mLlIrcutLand.setOnClickListener(this);
		mLlPlabackLand.setOnClickListener(this);

		ivFullScreen.setOnClickListener(this);// 竖屏全屏
		ivFullScreenBack.setOnClickListener(this);// 横屏切换回竖屏
	}

	/**
	 * Listeners from setViewClickListener go only to views assigned before it runs.
	 */
	public void setView(TextView lowQuality, TextView midQuality,
			TextView highQuality) {

		this.lowQuality = lowQuality;
		this.midQuality = midQuality;
		this.highQuality = highQuality;

	}

	public void setLiveView(ImageView mImgOne, ImageView mImgFour,
			ImageView mImgNine, ImageView mImgHex) {

		this.mImgOne = mImgOne;
		this.mImgFour = mImgFour;
		this.mImgNine = mImgNine;
		this.mImgHex = mImgHex;
	}

	// 注册广播
	private void regFilter() {
		IntentFilter filter = new IntentFilter();
		// 设备认证信息返回
		filter.addAction("com.echosoft.gcd10000.RET_AUTH");
		// 启动码流返回
		filter.addAction("com.echosoft.gcd10000.RET_OPENSTREAM");
		// 设备设置画质查询
		filter.addAction("com.echosoft.gcd10000.RET_GET_DEVICEQUALITY");
		// 成功设置设备画质
		filter.addAction("com.echosoft.gcd10000.RET_SET_DEVICEQUALITY");
		// 录制设备视频成功
		filter.addAction("MonitorView_RECORD_DEVICE_SUCCESS");
		// 网络状态发生变化
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// 查询所有的设备状态
		filter.addAction("com.echosoft.gcd10000.GET_DEVICES_STATE");
		// 获取本地设备信息
		filter.addAction("com.echosoft.gcd10000.GET_SET_CONFIG_BY_HTTP");

		// 成功刷新设备列表信息
		filter.addAction("DeviceFragment_RET_UPDATE_DEVICE_STATUS_SUCCESS");

		// Registered on the host activity, so delivery follows the activity's lifetime rather than
		// the fragment's.
		getActivity().registerReceiver(receiver, filter);
	}

	// 手动录像时：改变录像图标为正在动态显示
	public void startVideoImage() {
		mImgRecord.setImageResource(R.drawable.fg_video_recode);
		// Only the portrait animation is kept for stopVideoImage. The landscape one stops when its
		// image is replaced.
		animation = (AnimationDrawable) mImgRecord.getDrawable();
		animation.start();

		mImgRecordLand.setImageResource(R.drawable.fg_video_recode_land);
		((AnimationDrawable) mImgRecordLand.getDrawable()).start();

		ToastUtil.showToast(mActivity, getString(R.string.record_ing));

		mLlRecord.setSelected(true);
		mLlRecordLand.setSelected(true);
	}

	// 停止录像：恢复录像图标
	public void stopVideoImage() {
		if (animation != null && animation.isRunning()) {
			animation.stop();
		}
		mImgRecord.setImageResource(R.drawable.liveview_recording);
		mImgRecordLand.setImageResource(R.drawable.fullscreen_recording);

		ToastUtil.showToast(mActivity, getString(R.string.record_cancel));// 取消录像

		mLlRecord.setSelected(false);
		mLlRecordLand.setSelected(false);
	}

	// ---------------------------------------------------------------------
	// ---底部监控布局
	// ---------------------------------------------------------------------
	/**
	 * 初始化 --四路显示监控
	 */
	private void initMonitor() {
		monitorContent.removeAllViews();

		monitorView = new MonitorView(mActivity);

		// 获取是否有选定设备的数目--初始化为四路
		int selectedSize = selectedDevices.size();
		// Rounds the selected count up to a whole page of four: 5 devices give (1 + 1) * 4 = 8
		// channels, while 8 devices stay at 8.
		int playMode = selectedSize % 4 == 0 ? 0 : 1;

		// 初始化为四路模式
		channelTotal = (selectedSize / 4 + playMode) * 4;
		// With nothing selected the formula gives 0, so four empty placeholders are forced
		// instead.
		if (selectedSize == 0) {
			channelTotal = 4;

			for (int i = 0; i < channelTotal; i++) {
				// Placeholder with id -1 and its own slot index; it keeps devices.get(channel)
				// valid for empty panes.
				MonitorInfo monitorInfo = new MonitorInfo("", -1, "", i);
				
				devices.add(monitorInfo);
			}

		} else {
			devices.addAll(selectedDevices);

			for (int k = selectedSize; k < channelTotal; k++) {
				MonitorInfo monitorInfo = new MonitorInfo("", -1, "", k);
				devices.add(monitorInfo);
			}

		}

		// 生成多个监视器窗口: 每个窗口即是一个监视器
		List<Monitor> monitors = monitorView.createFourMonitor(monitorContent,
				devices, channelCurSelected, channelTotal);

		// Monitors are bound only when one was made per entry; totalDevices takes only the first
		// totalDevices.size() of them.
		if (monitors.size() == devices.size()) {

			int totalDevicesitem = totalDevices.size();

			for (int i = 0; i < channelTotal; i++) {
				devices.get(i).monitor = monitors.get(i);
				if (i < totalDevicesitem)
					totalDevices.get(i).monitor = monitors.get(i);
			}

		}

		// 调用监视器的触摸事件
		touchOperateListener(monitors);

		// isInitMode is marked FOUR every time. modeChange runs only when the current type
		// differs, to avoid relaying out the grid needlessly.
		isInitMode = ChannelType.FOUR;
		if (channelType != ChannelType.FOUR) {
			channelType = ChannelType.FOUR;
			modeChange(ChannelType.FOUR);
		}

	}

	// 九路、十六路、四路模式: 监视器----可触摸的频道事件
	private void touchOperateListener(List<Monitor> monitorListTmp) {

		for (Monitor monitor : monitorListTmp) {
			// Zoom is switched off on each new monitor when it is created.
			monitor.support_zoom = false;

			monitor.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// While recording, every touch on a pane is swallowed, so channel selection
					// and dragging stay frozen until recording stops.
					if (isRecording) {// 正在录像不支持查看其它通道视频
						ToastUtil.showToast(mActivity, getText(
								R.string.record_ing).toString());
						return true;
					}

					channelOldSelected = channelCurSelected;
					// Monitor view ids are the channel index plus 14000, so id 14002 selects
					// devices.get(2). The index is updated before the empty-list check below.
					channelCurSelected = v.getId() - 14000;// 如：14259
															// -14000

					if (channelOldSelected != channelCurSelected) {
						isChannelChange = true;
					}

					if (devices == null || devices.size() == 0) {
						return true;
					}

					// 当前频道监视器
					curSelectedMonitor = devices
							.get(channelCurSelected);

					if (isLongPress) {// 拖拽过程中监听

						// A long press with no view yet picked keeps going to the gesture
						// detector, which is left to pick the dragged view.
						if (curPressView == null) {
							isLongPress = true;

							return gestureDetector.onTouchEvent(event);

						}

						switch (event.getAction()) {

						case MotionEvent.ACTION_MOVE:

							int deltaX = (int) event.getRawX() - startX;
							int deltaY = (int) event.getRawY() - startY;

							// Margins are offset from the saved params by the total drag since
							// touch down, not by the last step, so the view follows the finger
							// without drift.
							m_LinearParams.leftMargin = params.leftMargin
									+ deltaX;
							m_LinearParams.rightMargin = params.rightMargin
									- deltaX;
							m_LinearParams.topMargin = params.topMargin
									+ deltaY;
							m_LinearParams.bottomMargin = params.bottomMargin
									- deltaY;

							curPressView.setLayoutParams(m_LinearParams);

							curPressView.getLocationOnScreen(location);

							if (checkCurrentItemStatusByCloseSingVideo(channelCurSelected)) {

								// The pane counts as over the delete bar once its top edge on
								// screen is above deleteHeight. The colours change only when the
								// state flips, not on every move.
								if (location[1] < deleteHeight) {
									if (!isTouchDelete) {
										mLlDeleteCamera
												.setBackgroundColor(Color.RED);
										mImgDeleteCamera
												.setImageResource(R.drawable.delete_camera_2);
										isTouchDelete = true;
									}
								} else {
									if (isTouchDelete) {
										mLlDeleteCamera
												.setBackgroundResource(R.color.colorPrimaryNormal);
										mImgDeleteCamera
												.setImageResource(R.drawable.delete_camera_1);
										isTouchDelete = false;
									}
								}

							}
							break;

						case MotionEvent.ACTION_UP: // ****拖拽完毕****//

							// Puts the pane back at its original layout and clears the drag state.
							// params is null afterwards, so a new drag must save fresh params
							// before its first move.
							curPressView.setLayoutParams(params);
							isLongPress = false;
							curPressView = null;
							params = null;

							mLlDeleteCamera.setVisibility(View.GONE);
							mLlDeleteCamera
									.setBackgroundResource(R.color.colorPrimaryNormal);
							mImgDeleteCamera
									.setImageResource(R.drawable.delete_camera_1);

							if (isTouchDelete) {// 拖到删除区域：关闭视频

								// Checked again at release, so a pane that can no longer be closed
								// is not closed even when dropped on the delete bar.
								if (checkCurrentItemStatusByCloseSingVideo(channelCurSelected)) {
									resetCollectMode(false);
									closeSingleVideo(curSelectedMonitor, true);
								}

								isTouchDelete = false;

							}

							break;

						}

						return true;

					} else {

						return gestureDetector.onTouchEvent(event);// 交给手势处理

					}

				}
			});

		}
	}

	/**
	 * 滑动手势：支持云台时转动云台，否则滑到下(上)一路
	 * 
	 * @return 始终返回true
	 */
	private boolean handlerFlingByNetConn(MotionEvent e1, MotionEvent e2) {
		float x_distance = e2.getX() - e1.getX();

		// When zoom is supported, a fling does nothing at all.
		if(isSupportZoom){
			
			return true;
			
		}
		
		else if (curSelectedMonitor.monitor.isPTZCap) {
			// 设备云台能力
			float y_distance = e2.getY() - e1.getY();
			// Despite the names, xAbsolute holds |dy| and yAbsolute holds |dx|, so "yAbsolute >
			// xAbsolute" means the swipe is mostly horizontal.
			float xAbsolute = Math.abs(y_distance);
			float yAbsolute = Math.abs(x_distance);

			// A rightward swipe of more than 20 px sends "left" to the PTZ, and a leftward one
			// sends "right", so the camera turns against the finger.
			if (x_distance > 20 && yAbsolute > xAbsolute) {

				ptzAuto("left");

				ToastUtil.showToast(mActivity, getString(R.string.ptzleft));

				return true;

			} else if (x_distance < -20 && yAbsolute > xAbsolute) {

				ptzAuto("right");

				ToastUtil.showToast(mActivity, getString(R.string.ptzright));
				return true;

			}
			// 上移
			if (y_distance > 20 && xAbsolute > yAbsolute) {

				ptzAuto("up");

				ToastUtil.showToast(mActivity, getString(R.string.ptzup));
				return true;

			} else if (y_distance < -20 && xAbsolute > yAbsolute) {

				ptzAuto("down");

				ToastUtil.showToast(mActivity, getString(R.string.ptzdown));
				return true;
			}

			return true;

		} else {
			// Any open control bar is closed first; 20 means no bar open, 10 the quality bar.
			if (controlBarView != 20) {
				resetIrcutTv(0);
				controlBarView = 20;
				resetControlBarStatus();
			}
			// While the selected renderer's m_rate is non-zero, a swipe does not switch channel.
			if (curSelectedMonitor != null
					&& curSelectedMonitor.monitor.glRenderer.m_rate != 0) {
				return true;
			}
			// Swipes under 20 px either way are ignored. A swipe right passes 0 to the page
			// handlers, and a swipe left passes 1.
			if (x_distance > 20) {
				isChannelChange = true;
				if (channelType == ChannelType.ONE) {

					// In single view, the way the next channel is found depends on whether the
					// grid started in four-pane mode.
					if (isInitMode == ChannelType.FOUR) {
						doSingleResult(0);

					} else {
						doSingleResultByInitMode(0);

					}

				} else if (channelType == ChannelType.FOUR) {

					doMoreResult(0);

				} else if (channelType == ChannelType.NINE) {

					doMoreResultByNine(0);

				} else {

					doMoreResultByHex(0);

				}

			} else if (x_distance < -20) {
				isChannelChange = true;
				if (channelType == ChannelType.ONE) {

					if (isInitMode == ChannelType.FOUR) {

						doSingleResult(1);
					} else {
						doSingleResultByInitMode(1);
					}

				} else if (channelType == ChannelType.FOUR) {

					doMoreResult(1);

				} else if (channelType == ChannelType.NINE) {
					doMoreResultByNine(1);
				} else {
					doMoreResultByHex(1);
				}

			}
		}
		return true;
	}


	/**
	 * 画质控制栏打开时刷新当前选定窗口的画质显示
	 */
	private void reQueryQuality() {
		if (controlBarView == 10) {

			MonitorInfo monitorView = curSelectedMonitor;

			// curSelectedMonitor must be set here. If it is not playing, the quality bar is closed
			// rather than showing stale quality.
			if (monitorView.isPlaying()) {
				resetImageQuality(monitorView.getQuality());
			} else { // 不在播则重置
				controlBarView = 20;
				resetControlBarStatus();
			}
		}
	}

	/**
	 * 滑动切换后，画质控制栏打开时刷新当前通道的画质显示
	 */
	private void reQueryQualityByFling() {
		// Unlike reQueryQuality, a channel that is not playing leaves the bar as it is.
		if (controlBarView == 10 && devices.get(channelCurSelected).isPlaying()) {
			MonitorInfo monitorView = devices.get(channelCurSelected);
			resetImageQuality(monitorView.getQuality());
		}
	}

	private void viewFourChannel() {

		// 如果是单个时候，需要重置回来
		if (channelType != ChannelType.FOUR) {
			channelType = ChannelType.FOUR;
			modeChange(ChannelType.FOUR);
		}

		curSelectedMonitor = devices.get(channelCurSelected);

		cutMonitor(channelCurSelected);
		monitorView.viewMore(channelCurSelected, channelTotal);

		// Page index is the channel divided by four: channel 6 of 8 shows page 1 of 2.
		indicatorsView.setPageInfo((channelCurSelected)/4, channelTotal/4);
		indicatorsViewLand.setPageInfo((channelCurSelected)/4, channelTotal/4);
	}

}
