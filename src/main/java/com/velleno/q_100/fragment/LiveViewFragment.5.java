package com.velleno.q_100.fragment;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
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
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velleno.q_100.MyApplication;
import com.velleno.q_100.R;
import com.velleno.q_100.activity.MainActivity;
import com.velleno.q_100.model.ChannelInfo;
import com.velleno.q_100.model.DeviceInfo;
import com.velleno.q_100.model.MonitorInfo;
import com.velleno.q_100.util.SharedPreferenceUtil;
import com.velleno.q_100.view.ChannelVO;
import com.velleno.q_100.view.PageIndicatorsView;
import com.velleno.q_100.view.PopLiveview;
import com.velleno.q_100.view.PopQuality;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class LiveViewFragment extends BaseFragment implements View.OnClickListener, IAVListener {


	private LinearLayout id_layout_ptz_operate, id_layout_ptz_operate_focus;
	private LinearLayout id_land_layout_ptz_operate, id_land_layout_ptz_operate_focus;

	private PageIndicatorsView indicatorsView, indicatorsViewLand;
	private LinearLayout ircutLayoutLand, ircutlayout;
	/**
	 * Grid size chosen for the layout (FOUR, NINE or HEX); channelType holds the current view, ONE
	 * or a grid.
	 */
	private ChannelType isInitMode;
	private ImageView ivFullScreen, ivFullScreenBack;
	private RelativeLayout mControlBar, mHeaderBar;
	private ImageView mImgStopAll, mImgStopAllLand;
	private HorizontalScrollView mLandControlBar;
	private RelativeLayout mLandModeBar;
	private FrameLayout mModeBar;
	private SlidingMenu mSlidingMenu;
	private LinearLayout modeLLayout, modeLLayoutLand;
	private PopLiveview popLiveview;
	private PopQuality popQuality;
	private LinearLayout ptzLLayout, ptzLLayoutLand;
	private LinearLayout qualityLLayout, qualityLLayoutLand;
	private SharedPreferences session;
	private TextView tv_all_stop, tv_all_stop_land;
	private List<Integer> offLineDidPositions = new ArrayList<>();
	private String curCollectName = "";
	private String notiDid = "";
	private String notiChannel = "";

	private boolean fullScreen = false, isHidden = false, isSupportPTZ = false;

	// 预览通道的切换
	private boolean isChannelChange = false;

	private int controlBarView = 20;

	private Timer mTimer;

	private enum ChannelType {
		ONE, FOUR, NINE, HEX
	}

	/**
	 * Capacity 16 matches the largest grid, HEX.
	 */
	private ArrayList<MonitorInfo> devices = new ArrayList<MonitorInfo>(16);
	private ArrayList<MonitorInfo> selectedDevices = new ArrayList<MonitorInfo>(16);

	private MonitorInfo curSelectedMonitor;
	private PopupWindow ptzPop;
	private RelativeLayout showPtz;
	private RelativeLayout land_showPtz;
	private CheckBox ptz_zoom, ptz_focus, ptz_auto, land_ptz_focal_length, land_ptz_focus, land_ptz_auto;

	private void viewOneChannel() {
		if (channelType != ChannelType.ONE) {
			channelType = ChannelType.ONE;
			modeChange(channelType);
		}

		curSelectedMonitor = devices.get(channelCurSelected);

		cutMonitor(channelCurSelected);

		monitorView.viewSingle(channelCurSelected, channelTotal);

		indicatorsView.setPageInfo(channelCurSelected, channelTotal);
		indicatorsViewLand.setPageInfo(channelCurSelected, channelTotal);

	}

	private MonitorView monitorView;

	// resultId: 0 = previous channel, 1 = next channel
	private void doSingleResult(int resultId) {
		// Past either end the index is clamped and nothing is redrawn, so isChannelChange is
		// cleared here; otherwise viewOneChannel reaches cutMonitor, which clears it.
		switch (resultId) {
			case 0:
				channelCurSelected--;
				if (channelCurSelected < 0) {
					channelCurSelected = 0;
					isChannelChange = false;
				} else {
					curChannelStreamByOnes();
					viewOneChannel();
				}
				break;
			case 1:
				channelCurSelected++;
				if (channelCurSelected >= channelTotal) {
					channelCurSelected = channelTotal - 1;
					isChannelChange = false;
				} else {
					curChannelStreamByOnes();
					viewOneChannel();
				}
				break;
			default:
				break;
		}
	}

	// resultId: 0 = previous page of four, 1 = next page of four
	private void doMoreResult(int resultId) {
		// Pages of four: la is the page count and lc the current page. With 16 channels and
		// channel 13 selected, lc is 3 and la is 4, so "next" stops (lc becomes 4), while
		// "previous" moves to channel 9 on page 2.
		int la = channelTotal / 4;
		int lc = channelCurSelected / 4;
		switch (resultId) {
			case 0:
				lc--;
				if (lc < 0) {
					isChannelChange = false;
					return;
				}
				channelCurSelected = channelCurSelected - 4;
				viewFourChannel();
				curChannelStreamByOnes(4);
				break;
			case 1:
				lc++;
				if (lc >= la) {
					isChannelChange = false;
					return;
				}
				channelCurSelected = channelCurSelected + 4;
				viewFourChannel();
				curChannelStreamByOnes(4);
				break;
			default:
				break;
		}
	}

	private int channelCurSelected = 0;
	private int channelTotal = 4;
	private int channelSupportAudio = -1;
	private ChannelType channelType;

	/**
	 * Audio follows the selection only after a real channel switch. curSelectedMonitor must
	 * already point at the new slot, and channelSupportAudio must index devices whenever
	 * isSupportAudio and isChannelChange are both true.
	 */
	private void cutMonitor(int position) {

		monitorView.isSelectedChannel(position);

		if (isSupportAudio && isChannelChange) {
			DevicesManage.getInstance().closeAudioStream(devices.get(channelSupportAudio).getDid(),
					Integer.toString(devices.get(channelSupportAudio).getChannel()));
			DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(),
					Integer.toString(curSelectedMonitor.getChannel()));
			channelSupportAudio = channelCurSelected;
		}

		isChannelChange = false;
	}

	private boolean isSupportAudio = false;

	/**
	 * Ignored while hidden. FOUR mode and the other grid modes have separate layout paths.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 当前界面隐藏时不处理
		if (isHidden) {
			return;
		}
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏
			ivFullScreen.setVisibility(View.GONE);
			ivFullScreenBack.setVisibility(View.VISIBLE);
			if (isInitMode == ChannelType.FOUR) {
				landscapeScreen();
			} else {
				landscapeScreenByInitMode();
			}

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏
			ivFullScreen.setVisibility(View.VISIBLE);
			ivFullScreenBack.setVisibility(View.GONE);

			if (isInitMode == ChannelType.FOUR) {
				portraitScreen();
			} else {
				portraitScreenByInitMode();
			}

		}

		// 全屏
		handler.sendEmptyMessage(14000);
	}

	/**
	 * Closes every popup and option panel in both orientations and clears the PTZ, quality and
	 * IR-cut button states.
	 */
	public void change() {

		if (popQuality != null){
			popQuality.dismiss();
		}
		qualityLLayout.setVisibility(View.GONE);
		modeLLayout.setVisibility(View.GONE);
		if (popLiveview != null){
			popLiveview.dismiss();
		}
		ptzLLayout.setVisibility(View.GONE);
		ircutlayout.setVisibility(View.GONE);

		qualityLLayoutLand.setVisibility(View.GONE);
		modeLLayoutLand.setVisibility(View.GONE);
		ptzLLayoutLand.setVisibility(View.GONE);
		ircutLayoutLand.setVisibility(View.GONE);

		changePtzStatus(false);
		changeQualityStatus(false);
		changeIrcutStatus(false);
	}

	/**
	 * Switching to landscape carries whichever PTZ panel is open over to its landscape
	 * counterpart, then closes the portrait focus panel.
	 */
	private void landscapeScreen() {

		showPtzPointer(false);

		change();

		controlBarView = 20;

		modeLLayoutLand.setVisibility(View.VISIBLE);

		if (popQuality != null) {
			popQuality.dismiss();
		}
		changeQualityStatus(false);

		fullScreen = true;
		MyApplication.showOrHideFullScreen(getActivity(), fullScreen);

		mHeaderBar.setVisibility(View.GONE);
		mControlBar.setVisibility(View.GONE);
		mModeBar.setVisibility(View.GONE);

		mLandModeBar.setVisibility(View.VISIBLE);
		mLandControlBar.setVisibility(View.VISIBLE);

		// NINE and HEX use their own full-screen grids; every other mode uses the generic one.
		if (isInitMode == ChannelType.HEX) {
			monitorView.fullScreenViewByHex(channelTotal, fullScreen);
		} else if (isInitMode == ChannelType.NINE) {
			monitorView.fullScreenViewByNine(channelTotal, fullScreen);
		} else {
			monitorView.fullScreenView(channelTotal, fullScreen);
		}

		// fullScreen is true here, so sliding-menu touch is switched off.
		control(!fullScreen);

		if (isSupportPTZ) {
			land_showPtz.setVisibility(View.VISIBLE);
			if (id_layout_ptz_operate.getVisibility() == View.VISIBLE) {
				id_layout_ptz_operate.setVisibility(View.GONE);
				id_land_layout_ptz_operate.setVisibility(View.VISIBLE);
				land_ptz_focal_length.setSelected(true);

				closeOperateFocus();

			} else if (id_layout_ptz_operate_focus.getVisibility() == View.VISIBLE) {
				id_layout_ptz_operate_focus.setVisibility(View.GONE);
				id_land_layout_ptz_operate_focus.setVisibility(View.VISIBLE);
				land_ptz_focus.setSelected(true);

				closeOperateFocus();

			} else if (ptzPop != null && ptzPop.isShowing()) {
				land_ptz_auto.setSelected(true);

				closeOperateFocus();

			}
		}
	}

	/**
	 * The mirror of landscapeScreen: PTZ state moves back to the portrait panels, and the generic
	 * layout is used for every mode.
	 */
	private void portraitScreen() {

		showPtzPointer(false);

		change();

		controlBarView = 20;

		if (popQuality != null) {
			popQuality.dismiss();
		}
		changeQualityStatus(false);

		fullScreen = false;

		MyApplication.showOrHideFullScreen(getActivity(), fullScreen);

		mHeaderBar.setVisibility(View.VISIBLE);
		mControlBar.setVisibility(View.VISIBLE);
		mModeBar.setVisibility(View.VISIBLE);

		mLandModeBar.setVisibility(View.GONE);
		mLandControlBar.setVisibility(View.GONE);

		monitorView.fullScreenView(channelTotal, fullScreen);

		control(!fullScreen);

		if (isSupportPTZ) {
			showPtz.setVisibility(View.VISIBLE);
			if (id_land_layout_ptz_operate.getVisibility() == View.VISIBLE) {
				id_land_layout_ptz_operate.setVisibility(View.GONE);
				id_layout_ptz_operate.setVisibility(View.VISIBLE);
				ptz_zoom.setSelected(true);

				closeOperateFocusLand();
			} else if (id_land_layout_ptz_operate_focus.getVisibility() == View.VISIBLE) {
				id_land_layout_ptz_operate_focus.setVisibility(View.GONE);
				id_layout_ptz_operate_focus.setVisibility(View.VISIBLE);
				ptz_focus.setSelected(true);

				closeOperateFocusLand();
			} else if (ptzPop != null && ptzPop.isShowing()) {
				ptz_auto.setSelected(true);

				closeOperateFocusLand();

			}
		}
	}

	/**
	 * true lets the sliding menu open from the edge margin; false disables touch opening.
	 */
	private void control(boolean yes) {

		if (yes) {
			mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		} else {
			mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Autoplay only on tab 2, and only when no notification is pending; the notification path
		// starts playback itself.
		if (((MainActivity) mActivity).mLastPosition == 2 && (notiDid == null || notiDid.length() == 0)) {
			checkIsAutoPlay();
		}

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {

			notiDid = "";
			notiChannel = "";

			FList.getInstance().clearLiveViews();
			// store all openned devices, wait to show
			if (playDevices.size() > 0) {

				for (MonitorInfo monitor : devices) {
					if (monitor.isPlaying()) {
						FList.getInstance().addLiveViewData(
								new ChannelInfo(monitor.getDid(), monitor.getChannel(), false, monitor.getName(),
										monitor.getNickName(), monitor.getChannelSize(), true));
					} else {
						if (!TextUtils.isEmpty(monitor.getDid())) {
							FList.getInstance().addLiveViewData(
									new ChannelInfo(monitor.getDid(), monitor.getChannel(), false, monitor.getName(),
											monitor.getNickName(), monitor.getChannelSize(), false));
						}
					}
				}

				// Keeps the selection so that startAutoPlayByHidden can restore it when the
				// fragment is shown again.
				hiddenSelected = channelCurSelected;

				// Analysis FList to string
				if (FList.getInstance().getLiveViewsSize() > 0) {
					String lastPlayInformation = SharedPreferenceUtil
							.listToString(FList.getInstance().getLiveViewLists());

					if (null != lastPlayInformation) {
						SharedPreferences.Editor edit = session.edit();
						edit.putString("lastPlayInformation", lastPlayInformation);
						// FOUR is saved as 4 and NINE as 9. Every other mode, including HEX, is
						// saved as 16.
						edit.putInt("lastPlayInitMode",
								isInitMode == ChannelType.FOUR ? 4 : isInitMode == ChannelType.NINE ? 9 : 16);
						edit.commit();
					}
				}
			}

			if (ChannelType.FOUR == isInitMode) {
				closeAllVideo(true, false);
			} else {
				closeAllVideoByInitMode(true, isInitMode, false);
			}
			mActivity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			// Remembered so that showing the fragment again restores the portrait layout once.
			isBackByLandscape = isScreenLandscape();

			if (!offLineDidPositions.isEmpty()) {
				offLineDidPositions.clear();
			}
			// Drops every pending handler message so none runs while the fragment is hidden.
			handler.removeCallbacksAndMessages(null);

		} else {

			// "NONE" turns collect mode off, and any other non-empty name turns it on. The key is
			// removed either way, so each value is applied only once.
			String mFavoName = session.getString("favo_name",null);
			if (mFavoName != null && mFavoName.equals("NONE")) {
				resetCollectMode(false);
				session.edit().remove("favo_name").commit();
			} else if (mFavoName != null && mFavoName.length() > 0) {
				resetCollectMode(true);
				curCollectName = mFavoName;
				session.edit().remove("favo_name").commit();
			}

			if (((MainActivity) mActivity).mLastPosition == 2) {
				notiDid = session.getString("noti_did", "");
				notiChannel = session.getString("noti_channel", "");
				if (notiDid != null && notiDid.length() > 0) {
					// Clear the last message notification information
					session.edit().remove("noti_did").apply();
					session.edit().remove("noti_channel").apply();

					// If the device is not in status 1, the status is refreshed instead of
					// starting playback.
					if (FList.getInstance().getDeviceInfoById(notiDid).getStatus() != 1) {
						handler.sendEmptyMessage(130);

						refreshDeviceStatus(notiDid);

					} else {
						FList.getInstance().addLiveViewData(
								new ChannelInfo(notiDid, Integer.parseInt(notiChannel) - 1, false, "", "", 1));
						notiDid = "";
						notiChannel = "";

						checkIsAutoPlay();
					}
				} else {
					checkIsAutoPlay();
				}

			}

			mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			// if is background return and switch to is landscape need to
			// switch to portrait
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

			if (isBackByLandscape) {
				isBackByLandscape = false;

				if (isInitMode == ChannelType.FOUR) {
					portraitScreen();
				} else {
					portraitScreenByInitMode();
				}

				ivFullScreen.setVisibility(View.VISIBLE);
				ivFullScreenBack.setVisibility(View.GONE);
				handler.sendEmptyMessage(14000);
			}

			// One-shot request from playback. The matching playing slot becomes the selection.
			// From single view the grid is shown; otherwise the single view is shown.
			if (PlayBackFragment.goLiveview) {
				PlayBackFragment.goLiveview = false;
				if (!TextUtils.isEmpty(PlayBackFragment.goLiveviewDid)) {
					for (MonitorInfo mi : playDevices) {
						if (PlayBackFragment.goLiveviewDid.equals(mi.getDid())
								&& PlayBackFragment.goLiveviewChannel == mi.getChannel()) {

							channelCurSelected = mi.getPosition();
							curSelectedMonitor = devices.get(channelCurSelected);
							if (isInitMode == ChannelType.FOUR) {
								if (channelType == ChannelType.ONE) {
									viewFourChannel();
								} else {
									viewOneChannel();
								}
							} else if (isInitMode == ChannelType.NINE) {
								if (channelType == ChannelType.ONE) {
									viewNineChannel();
								} else {
									viewOneChannelbyInitMode();
								}
							} else if (isInitMode == ChannelType.HEX) {
								if (channelType == ChannelType.ONE) {
									viewHexChannel();
								} else {
									viewOneChannelbyInitMode();
								}
							}
							break;
						}
					}
					// Cleared only when a DID was set; the flag above is cleared in all cases.
					PlayBackFragment.goLiveviewDid = null;
				}
			}

		}

		// Updated last, so onConfigurationChanged still handles rotations that happen during the
		// switch.
		isHidden = hidden;
	}

	private void goLiveByNoti() {
		notiDid = session.getString("noti_did", "");
		notiChannel = session.getString("noti_channel", "");
		if (notiDid != null && notiDid.length() > 0) {
			// Clear the last message notification information
			session.edit().remove("noti_did").apply();
			session.edit().remove("noti_channel").apply();

			if (FList.getInstance().getDeviceInfoById(notiDid).getStatus() != 1) {
				handler.sendEmptyMessage(130);

				refreshDeviceStatus(notiDid);

			} else {
				DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(notiDid);
				if (null != deviceInfo) {
					if (deviceInfo.getChannelSize() == 1) {
						notiChannel = "0";
					}
				}

				// Unlike onHiddenChanged, the channel is used as stored, without subtracting 1.
				// Single-channel devices are forced to channel 0 first.
				FList.getInstance().addLiveViewData(
						new ChannelInfo(notiDid, Integer.parseInt(notiChannel), false, "", "", 1));
				notiDid = "";
				notiChannel = "";

				checkIsAutoPlay();

				mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

				// if is background return and switch to is landscape need to
				// switch to portrait
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

				if (isBackByLandscape) {
					isBackByLandscape = false;

					if (isInitMode == ChannelType.FOUR) {
						portraitScreen();
					} else {
						portraitScreenByInitMode();
					}

					ivFullScreen.setVisibility(View.VISIBLE);
					ivFullScreenBack.setVisibility(View.GONE);
					handler.sendEmptyMessage(14000);
				}
			}
		}
	}

	/**
	 * Saved live views go to startAutoPlay after device management and to startAutoPlayByHidden
	 * otherwise. The device-management flag is reset after one use. With nothing saved, the empty
	 * layout for the current grid is opened.
	 */
	private void checkIsAutoPlay() {
		if (FList.getInstance().getLiveViewsSize() > 0) {
			if (FList.isDeviceMenegment()) {
				startAutoPlay(FList.getInstance().getLiveViewLists());
			} else {
				startAutoPlayByHidden(FList.getInstance().getLiveViewLists());
			}
			FList.setDeviceMenegment(false);
		} else {
			if (isInitMode == ChannelType.FOUR) {
				openNoDataPlay();
			} else {
				openNoDataPlayByInitMode(isInitMode);
			}
		}
	}

	private ArrayList<MonitorInfo> totalDevices;
	private ArrayList<MonitorInfo> playDevices;
	private int hiddenSelected = 0;

	/**
	 * Null or empty input returns before any state is touched.
	 */
	private void startAutoPlayByHidden(List<ChannelInfo> deviceIdList) {
		if (deviceIdList == null || deviceIdList.size() == 0) {
			return;
		}

		// hiddenSelected is used once and then reset to 0.
		channelCurSelected = hiddenSelected;
		hiddenSelected = 0;

		selectedDevices.clear();
		playDevices.clear();
		totalDevices.clear();
		devices.clear();

		getSelectedDevices(deviceIdList);

		totalDevices.addAll(selectedDevices);

		// Cleared after copying into selectedDevices, so the same list is not replayed.
		FList.getInstance().clearLiveViews();

		ArrayList<MonitorInfo> autoDevices;

		if (isInitMode == ChannelType.FOUR) {
			initMonitor();// 4宫格最多4个设备
			autoDevices = new ArrayList<MonitorInfo>(4);
		} else if (isInitMode == ChannelType.NINE) {
			initMonitorNine();// 9宫格最多9个设备
			autoDevices = new ArrayList<MonitorInfo>(9);
		} else {
			initMonitorHex();// 16宫格最多16个设备
			autoDevices = new ArrayList<MonitorInfo>(16);
		}

		// An index past the rebuilt slots is clamped to the last selected device.
		if (channelCurSelected > devices.size() - 1) {
			channelCurSelected = selectedDevices.size() - 1;
		}

		curSelectedMonitor = devices.get(channelCurSelected);

		// collect the devices that are still playing
		for (MonitorInfo deviceInfo : devices) {
			if (deviceInfo.isPlaying()) {

				Monitor mMonitor = deviceInfo.monitor;
				String did = mMonitor.getDID();
				if (mMonitor != null && !TextUtils.isEmpty(did)) {
					monitorView.setViewVisibility(15000, View.GONE, deviceInfo.getPosition());
					monitorView.setViewVisibility(16000, View.VISIBLE, deviceInfo.getPosition());
					DevicesManage.getInstance().regAVListener(did, mMonitor.getMchannel(), mMonitor);
					autoDevices.add(deviceInfo);
				}
			}
		}

		if (!autoDevices.isEmpty()) {
			List<ChannelVO> channelVos = new ArrayList<ChannelVO>(1);
			for (MonitorInfo monitorInfo : autoDevices) {
				ChannelVO channelVo = new ChannelVO();
				String did = monitorInfo.getDid();
				DeviceInfo deviceInfo = monitorInfo.getDeviceInfo();
				int mChannel = monitorInfo.monitor.getMchannel();

				channelVo.did = did;
				channelVo.size = deviceInfo.getChannelSize();
				channelVo.channels.add(mChannel);
				channelVo.isMask = deviceInfo.isOpenMask();

				// Entries merge when ChannelVO.equals matches an existing one, so all channels of
				// one device collect in a single entry.
				if (channelVos.contains(channelVo)) {
					channelVos.get(channelVos.indexOf(channelVo)).channels.add(mChannel);
				} else {
					channelVos.add(channelVo);
				}
			}

			// Masked devices open one stream per device. Multi-channel ones use the combined
			// channel string from getChannel; single-channel ones use "0". Unmasked devices open
			// one stream per channel.
			for (ChannelVO vo : channelVos) {
				if (vo.isMask) {
					String channel = "0";
					if (vo.size > 1) {
						channel = getChannel(vo.channels, vo.size);
					}
					openVideoStream(vo.did, channel, 5);
				} else {
					for (int c : vo.channels) {
						openVideoStream(vo.did, Integer.toString(c), 5);
					}
				}
			}

			for (MonitorInfo deviceInfo : autoDevices) {
				playDevices.add(deviceInfo);
				deviceInfo.setPlaying(true);
			}
		}

		// Page indicators use integer division: in FOUR mode, channel 6 of 16 gives page 1 of 4. A
		// single playing device opens in single view; otherwise the grid is shown.
		if (isInitMode == ChannelType.FOUR) {
			indicatorsView.setPageInfo(channelCurSelected / 4, channelTotal / 4);
			indicatorsViewLand.setPageInfo(channelCurSelected / 4, channelTotal / 4);

			if (autoDevices.size() == 1) {
				viewOneChannel();
			} else {
				viewFourChannel();
			}
		} else if (isInitMode == ChannelType.NINE) {
			indicatorsView.setPageInfo(channelCurSelected / 9, channelTotal / 9);
			indicatorsViewLand.setPageInfo(channelCurSelected / 9, channelTotal / 9);

			if (autoDevices.size() == 1) {
				viewOneChannelbyInitMode();
			} else {
				viewNineChannel();
			}
		} else if (isInitMode == ChannelType.HEX) {
			indicatorsView.setPageInfo(channelCurSelected / 16, channelTotal / 16);
			indicatorsViewLand.setPageInfo(channelCurSelected / 16, channelTotal / 16);

			if (autoDevices.size() == 1) {
				viewOneChannelbyInitMode();
			} else {
				viewHexChannel();
			}
		}

		if (!mImgStopAll.isSelected()) {
			mImgStopAll.setSelected(true);
			tv_all_stop.setText(getResources().getString(R.string.live_buttom_closeAll));
			tv_all_stop_land.setText(getResources().getString(R.string.live_buttom_closeAll));
			mImgStopAllLand.setSelected(true);
		}

		// Created only once. The first run comes after 5 s, then one every 2 s.
		if (mTimer == null) {
			mTimer = new Timer();
			mTimer.schedule(new CodeRateTimerTask(), 5000, 2000);
		}
	}

	private Boolean isBackByLandscape = false;

}
