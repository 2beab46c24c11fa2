package com.velleno.q_100.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.echosoft.gcd10000.core.P2PInterface.IAVListener;
import com.echosoft.gcd10000.core.device.custom.Monitor;
import com.echosoft.gcd10000.core.global.DevicesManage;
import com.echosoft.gcd10000.global.FList;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velleno.q_100.R;
import com.velleno.q_100.activity.AddMoreChannelActivity;
import com.velleno.q_100.model.ChannelInfo;
import com.velleno.q_100.model.DeviceInfo;
import com.velleno.q_100.model.MonitorInfo;
import com.velleno.q_100.model.xmlconfig.IRCUT;
import com.velleno.q_100.util.DoubleClickAble;
import com.velleno.q_100.util.FileOperation;
import com.velleno.q_100.util.SharedPreferenceUtil;
import com.velleno.q_100.util.ToastUtil;
import com.velleno.q_100.view.PopLiveview;
import com.velleno.q_100.view.PopQuality;
import java.util.ArrayList;
import java.util.List;

public class LiveViewFragment extends BaseFragment implements View.OnClickListener,IAVListener{
	/**
	 * 滑动页面布局控件
	 */
	private SlidingMenu mSlidingMenu;

	/**
	 * Split layouts of 1, 4, 9 and 16 views, matching the split buttons.
	 */
	private enum ChannelType{
		ONE,
        FOUR,
        NINE,
		HEX
	}


	private SharedPreferences session;

	private List<ChannelInfo> liveViewLists;
	private List<ChannelInfo> liveViewListsTemp;
	private LinearLayout modeLLayout,ptzLLayout,qualityLLayout,ircutlayout;
	private LinearLayout modeLLayoutLand,ptzLLayoutLand,qualityLLayoutLand, ircutLayoutLand;
	private  ImageView ivFullScreenBack;
	private RelativeLayout mLandModeBar;
	private HorizontalScrollView mLandControlBar;
	private LinearLayout mLlZoomOut,mLlQuality,mLlPtz,mLlZoomOutLand,mLlQualityLand,mLlPtzLand;
	private PopQuality popQuality;
	private boolean fullScreen = false;
	private ChannelType channelType;
	/**
	 * Grid size used for stop and restore, persisted as lastPlayInitMode.
	 */
	private ChannelType isInitMode;
	private ImageView liveview_page_img;
	private LinearLayout ll_liveview;
	private long lastClickTime = 0;
    private String preIrcutMode = "";
	private IRCUT ircut;
	private String username = "";
	private boolean isCollectMode = false; // 收藏模式
    private String curCollectName = "";
	private ArrayList<MonitorInfo> playDevices;
	private boolean mIsLand=false;

	private boolean mClick=false;
	private CheckBox ptz_auto,ptz_zoom,ptz_focus,land_ptz_auto,land_ptz_focal_length,land_ptz_focus;
	private RelativeLayout ptzPointerLayout1;
	private LinearLayout id_layout_ptz_operate, id_land_layout_ptz_operate, id_layout_ptz_operate_focus, id_land_layout_ptz_operate_focus;
	private RelativeLayout showPtz, land_showPtz;
    private PopLiveview popLiveview;
    private boolean mClickLand = true;
    private boolean mClickPort = true;
	private boolean isRecording = false;
	private MonitorInfo curSelectedMonitor;

	/**
	 * One slot per split view, 16 at most; entries may be null, which the status checks allow for.
	 */
	private ArrayList<MonitorInfo> devices = new ArrayList<MonitorInfo>(16);
	/**
	 * Index into devices; it must be below devices.size() or get() throws.
	 */
	private int channelCurSelected = 0;
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// In favourite mode, any click whose id checkClickId rejects leaves that mode before the
		// click is handled.
		if (isCollectMode && !checkClickId(id)) {
			resetCollectMode(false);
		}

		if (id==R.id.ll_port_favo || id == R.id.land_ll_favo) {
			if (isCollectMode) {
				new AlertDialog.Builder(mActivity).setTitle(getString(R.string.collection_cancel_success))
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Favourite entries are keyed as username, "&", then the favourite name.
						FileOperation.delete2File2(mActivity, FileOperation.FavoriteFile, username+"&"+curCollectName);
						getListViewData();
						resetCollectMode(false);
					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			} else {
				showAddCollectDialog("");
			}
		}
		// PTZ toggles run before the fast-double-click guard and return early; a selected toggle
		// sends the shared code 4, an unselected one its own code.
		if (id == R.id.land_ptz_auto) {
			if (!checkCurrentItemStatus(channelCurSelected)) return;
            if (!land_ptz_auto.isSelected()) {
                ptzControlLand(1);
            } else {
                ptzControlLand(4);
            }
            return;
		}
		if (id == R.id.ptz_auto) {
			if (!checkCurrentItemStatus(channelCurSelected)) return;
            if (!ptz_auto.isSelected()) {
                ptzControl(1);
            } else {
                ptzControl(4);
            }
            return;
		}
		if (id == R.id.land_ptz_focal_length) {
			if (!checkCurrentItemStatus(channelCurSelected)) return;
            if (!land_ptz_focal_length.isSelected()) {
                ptzControlLand(2);
            } else {
                ptzControlLand(4);
            }
            return;
		}
		if (id == R.id.ptz_zoom) {
			if (!checkCurrentItemStatus(channelCurSelected)) return;
            if (!ptz_zoom.isSelected()) {
                ptzControl(2);
            } else {
                ptzControl(4);
            }
            return;
		}
		if (id == R.id.land_ptz_focus) {
			if (!checkCurrentItemStatus(channelCurSelected)) return;
            if (!land_ptz_focus.isSelected()) {
                ptzControlLand(3);
            } else {
                ptzControlLand(4);
            }
            return;
		}
		if (id == R.id.ptz_focus) {
			if (!checkCurrentItemStatus(channelCurSelected)) return;
            if (!ptz_focus.isSelected()) {
                ptzControl(3);
            } else {
                ptzControl(4);
            }
            return;
		}

		// Throttles only the switch below; favourite and PTZ toggles above are not throttled.
		if (DoubleClickAble.isFastDoubleClick()) return;
		
		switch (id){
			case R.id.ll_port_back:
			case R.id.land_ll_back:
				if (!checkCurrentItemStatus(channelCurSelected)) return;
				switchBackView();
				break;
			case R.id.land_ll_sound:
			case R.id.ll_sound:
				if (!checkCurrentItemStatus(channelCurSelected)) return;
				resetSupportAudio();
				break;
			case R.id.iv_left_back:
				// The side menu cannot be toggled while a recording is running.
				if (isRecording) {
					ToastUtil.showToast(mActivity, getString(R.string.record_ing));
					return;
				}

				if (mSlidingMenu.isSecondaryMenuShowing())
					mSlidingMenu.showContent();
				else
					mSlidingMenu.showSecondaryMenu();
				break;
			case R.id.iv_right_back:
				Intent addChannel = new Intent(getActivity(), AddMoreChannelActivity.class);
                if (isCollectMode) {
                    addChannel.putExtra("favo_name", curCollectName);
                }
				// Request code 12000 identifies the result of AddMoreChannelActivity; in favourite
				// mode the favourite name goes with it.
				startActivityForResult(addChannel, 12000);
				break;
			case R.id.iv_all_stop:
			case R.id.land_iv_all_stop:
				// With nothing playing, this button restores the last saved session; without a
				// saved list, or when checkRestorePlay rejects it, the click does nothing.
				if (playDevices.size() <= 0) {
                    session = PreferenceManager.getDefaultSharedPreferences(mActivity);
                    String data = session.getString("lastPlayInformation", null);
                    if (data == null) {
                        return;
                    }
                    liveViewListsTemp = SharedPreferenceUtil.StringToList(data);
					if (!checkRestorePlay(liveViewListsTemp)) return;
				}

				if (liveViewLists == null) {
					liveViewLists = new ArrayList<ChannelInfo>();
				}
				// Stop path: snapshot every slot before closing, keeping idle slots with the
				// playing flag false and dropping devices no longer in FList.
				if (playDevices.size() > 0) {
					liveViewLists.clear();
					for(MonitorInfo info : devices) {
						ChannelInfo channel = null;
						if (info.isPlaying()) {
							channel = new ChannelInfo(info.getDid(), info.getChannel(), false,
									info.getName(), info.getNickName(), info.getChannelSize(), true);
							liveViewLists.add(channel);
						} else if (FList.getInstance().getDeviceInfoById(info.getDid()) == null) {
							continue;
						} else {
							channel = new ChannelInfo(info.getDid(), info.getChannel(), false,
									info.getName(), info.getNickName(), info.getChannelSize(), false);
							liveViewLists.add(channel);
						}
					}
                    if (ChannelType.FOUR == isInitMode) {
                        closeAllVideo(true, true);
                        if (isScreenLandscape())
                            landscapeScreen();
                    } else {
                        closeAllVideoByInitMode(true, isInitMode, true);
                        if (isScreenLandscape())
                            landscapeScreenByInitMode();
                    }

                    // Drop every pending handler message so queued work for the closed videos
                    // cannot run afterwards.
                    handler.removeCallbacksAndMessages(null);
					// An empty snapshot is not written, so the previously saved session stays
					// restorable.
					if (liveViewLists.size() > 0) {
						String tempStr = SharedPreferenceUtil.listToString(liveViewLists);
						if (null != tempStr) {
							session = PreferenceManager.getDefaultSharedPreferences(mActivity);
							SharedPreferences.Editor edit = session.edit();
							edit.putString("lastPlayInformation", tempStr);
							// Grid size is stored as 4, 9 or 16; any mode other than FOUR or NINE,
							// including ONE, is saved as 16.
							edit.putInt("lastPlayInitMode", isInitMode == ChannelType.FOUR ? 4 : isInitMode == ChannelType.NINE ? 9 : 16);
							edit.commit();
						}
					}

				} else {
                    session = PreferenceManager.getDefaultSharedPreferences(mActivity);
                    String data = session.getString("lastPlayInformation", null);
                    if (data != null) {
                        liveViewListsTemp = SharedPreferenceUtil.StringToList(data);
                        if (!checkRestorePlay(liveViewListsTemp)) return;
                    }
                    // Missing setting reads as 4; any stored value other than 4 or 9 restores as
                    // HEX.
                    int lastMode = session.getInt("lastPlayInitMode", 4);
                    if (lastMode == 4) {
                        isInitMode = ChannelType.FOUR;
                    } else if (lastMode == 9) {
                        isInitMode = ChannelType.NINE;
                    } else {
                        isInitMode = ChannelType.HEX;
                    }

                    if (data != null) {
                        // liveViewLists and liveViewListsTemp now share one list, so the clear
                        // below empties both.
                        liveViewLists = liveViewListsTemp;
                        if (liveViewLists == null || liveViewLists.size() <= 0) {
                            ToastUtil.showToast(getActivity(), "没有可以恢复的通道");
                        } else {
                            startAutoPlayByHidden(liveViewLists);
                            liveViewLists.clear();
                            if(isScreenLandscape())
                                landscapeScreen();
                        }

                    }

				}
				
				break;

			case R.id.land_ll_quality:
			case R.id.ll_quality:
				if (!checkCurrentItemStatus(channelCurSelected)) return;
				queryVideoQuality(devices.get(channelCurSelected));
                break;
			case R.id.land_ll_zoom_out:
			case R.id.ll_zoom_out:
				if (!checkCurrentItemStatus(channelCurSelected)) return;
				if (isRecording) {
					ToastUtil.showToast(mActivity, getString(R.string.record_ing));
					return;
				}
				resetSupportZoom();
				break;
			case R.id.land_ll_ptz:
				if (!checkCurrentItemStatus(channelCurSelected)) return;
				resetPTZControlLand();
                break;
			case R.id.ll_ptz:
				if (!checkCurrentItemStatus(channelCurSelected)) return;
				resetPTZControl();
                break;
			case R.id.land_ll_ircut:
			case R.id.ll_port_ircut:
				if(!checkCurrentItemStatus(channelCurSelected))
                    return;

                // Only a known device without isDoubleIrcut is refused; a did missing from FList
                // still reaches queryIrcut with a null DeviceInfo.
                String did = devices.get(channelCurSelected).getDid();
                DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
                if (deviceInfo != null && !deviceInfo.isDoubleIrcut) {
                    ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                    return;
                }

				queryIrcut(devices.get(channelCurSelected), deviceInfo);
                break;
			case R.id.live_land_iv_back:
				// mClick marks the orientation change as button-driven; mClickPort and mClickLand
				// record which direction was requested.
				mClick=true;
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				mIsLand=false;
                mClickPort = false;
				break;
			case R.id.liveview_page_one_img:
			case R.id.land_btn_split_1:
				if (channelType != ChannelType.ONE) {
					resetSpliteModeByInitMode(ChannelType.ONE);
					liveview_page_img.setBackground(getResources().getDrawable(R.drawable.liveview_split_1_selector));
					modeLLayout.setVisibility(View.GONE);
					if (popLiveview!=null) {
						popLiveview.dismiss();
					}
				}

				break;
			case R.id.liveview_page_four_img:
			case R.id.land_btn_split_4:
				if (channelType != ChannelType.FOUR) {
                    resetSpliteModeByInitMode(ChannelType.FOUR);
                    liveview_page_img.setBackground(getResources().getDrawable(R.drawable.liveview_split_4_selector));
					modeLLayout.setVisibility(View.GONE);
					if (popLiveview!=null) {
						popLiveview.dismiss();
					}
				}

				break;
			case R.id.liveview_page_nine_img:
			case R.id.land_btn_split_9:
				if (channelType != ChannelType.NINE) {
					resetSpliteModeByInitMode(ChannelType.NINE);
					liveview_page_img.setBackground(getResources().getDrawable(R.drawable.liveview_split_9_selector));
					modeLLayout.setVisibility(View.GONE);
					if (popLiveview!=null) {
						popLiveview.dismiss();
					}
				}

				break;
			case R.id.liveview_page_hex_img:
			case R.id.land_btn_split_16:
				if (channelType != ChannelType.HEX) {
					resetSpliteModeByInitMode(ChannelType.HEX);
					liveview_page_img.setBackground(getResources().getDrawable(R.drawable.liveview_split_16_selector));
					modeLLayout.setVisibility(View.GONE);
					if (popLiveview!=null) {
						popLiveview.dismiss();
					}
				}

				break;
            case R.id.live_portrait_iv_fullscreen:

				mClick=true;
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mIsLand=true;
				mClickLand = false;

                break;
			case R.id.ll_capture:
			case R.id.land_ll_capture:
				if (!checkCurrentItemStatus(channelCurSelected)) return;
				// m_yuvDatas holds the latest decoded frame; while it is null no snapshot is
				// taken.
				if (curSelectedMonitor.monitor.m_yuvDatas != null) {
					byte[] yuv = curSelectedMonitor.monitor.m_yuvDatas;
					Bitmap mBitmap = Monitor.convertBitmap(yuv, curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height);
					screenShots(mActivity, curSelectedMonitor.getDid(), channelCurSelected, mBitmap, curSelectedMonitor.getNickName());
				}
				break;
			case R.id.ll_record:
			case R.id.land_ll_record:
				if (!checkCurrentItemStatus(channelCurSelected)) return;
				long currentTime = System.currentTimeMillis();
				long diffTime = currentTime - lastClickTime;
				// Ignores record clicks within 3000 ms of the last accepted one; a zero or
				// negative gap, as after a clock change, is accepted.
				if (diffTime > 0 && diffTime < 3000) {
					return;
				}
				lastClickTime = currentTime;
				singleRecording();
				break;
			case R.id.tv_quality_high:
			case R.id.land_tv_quality_high:

				if (!checkCurrentItemStatus(channelCurSelected)) return;
				// Reselecting the current quality is a no-op, so the popup stays open and nothing
				// is sent.
				if (curSelectedMonitor.getQuality() == 6)
					return;
				if (popQuality!=null) {
					popQuality.dismiss();
				}
				// Only the high setting also runs resetImageQuality and keepOnlyHigh before the
				// value is applied.
				resetImageQuality(6);
                keepOnlyHigh();
				setImageQuality(6);
				handler.sendEmptyMessage(130);
                if (!isScreenLandscape()) {
                    changeQualityStatus(false);
                }

				break;
			case R.id.tv_quality_mid:
			case R.id.land_tv_quality_mid:
				if (!checkCurrentItemStatus(channelCurSelected)) return;
				if (curSelectedMonitor.getQuality() == 1)
					return;
				if (popQuality!=null) {
					popQuality.dismiss();
				}
				setImageQuality(1);
				handler.sendEmptyMessage(130);
                if (!isScreenLandscape()) {
                    changeQualityStatus(false);
                }

				break;
			case R.id.tv_quality_low:
			case R.id.land_tv_quality_low:
				if (!checkCurrentItemStatus(channelCurSelected)) return;
				if (curSelectedMonitor.getQuality() == 5)
					return;
				if (popQuality!=null) {
					popQuality.dismiss();
				}
				setImageQuality(5);
				handler.sendEmptyMessage(130);
                if (!isScreenLandscape()) {
                    changeQualityStatus(false);
                }

				break;

			case R.id.tv_ircut_normal:
			case R.id.land_tv_ircut_normal:
                // Keeps the mode in effect before this change; ircut has no null check here and
                // must already be set.
                preIrcutMode = ircut.Mode;
				ircut.Mode = "passivity";
				resetIrcutTv(0);
				setIrcut();

				break;

			case R.id.tv_ircut_color:
			case R.id.land_tv_ircut_color:
                preIrcutMode = ircut.Mode;
				ircut.Mode = "color";
				resetIrcutTv(1);
				setIrcut();


				break;

			case R.id.tv_ircut_intelli:
			case R.id.land_tv_ircut_intelli:
                preIrcutMode = ircut.Mode;
				ircut.Mode = "intelligent";
				resetIrcutTv(2);
				setIrcut();

				break;
			case R.id.ll_liveview:
				if (popQuality!=null) {
							popQuality.dismiss();
						}
                // Opening the split-mode popup closes the quality, PTZ and IR-cut panels in both
                // orientations.
                qualityLLayout.setVisibility(View.GONE);
                ptzLLayout.setVisibility(View.GONE);
                ircutlayout.setVisibility(View.GONE);
                qualityLLayoutLand.setVisibility(View.GONE);
                ptzLLayoutLand.setVisibility(View.GONE);
                ircutLayoutLand.setVisibility(View.GONE);
				// The popup is rebuilt on every show rather than reused; a visible one is only
				// dismissed.
				if (popLiveview==null) {
					popLiveview = new PopLiveview(this,this,ll_liveview.getWidth()/2,0);
					int[] location =new int[2];
			        ll_liveview.getLocationOnScreen(location);
					popLiveview.setFocusable(true);
					popLiveview.setOutsideTouchable(true);
					popLiveview.update();
					// Places the popup so its bottom edge meets the bottom of ll_liveview, at the
					// view's left edge.
					popLiveview.showAtLocation(ll_liveview,Gravity.NO_GRAVITY,location[0],location[1]+ll_liveview.getHeight()-popLiveview.getHeight());
					modeChange(channelType);
				}else {
					if (popLiveview.isShowing()) {
						popLiveview.dismiss();
					}else {
						popLiveview = new PopLiveview(this,this,ll_liveview.getWidth()/2,0);
						int[] location =new int[2];
				        ll_liveview.getLocationOnScreen(location);
						popLiveview.setFocusable(true);
						popLiveview.setOutsideTouchable(true);
						popLiveview.update();
						popLiveview.showAtLocation(ll_liveview,Gravity.NO_GRAVITY,location[0],location[1]+ll_liveview.getHeight()-popLiveview.getHeight());
						modeChange(channelType);
					}
				}

				break;
		}
	}

	private void ptzAuto(String type) {
		MonitorInfo one = devices.get(channelCurSelected);
		// A null slot means no channel is chosen for this view.
		if (one == null) {
			ToastUtil.showToast(mActivity, getString(R.string.ple_select_channel));
			return;
		}
		String did = one.getDid();
		if (TextUtils.isEmpty(did))
			return;
		// Speed comes from the stored ptz_speed, 5 when absent; all values go to ptzNormal as
		// strings.
		DevicesManage.getInstance().ptzNormal(did, Integer.toString(one.getChannel()), type, session.getInt("ptz_speed", 5) + "", "500", null);
	}

	/**
	 * Closes the portrait zoom and focus panels together and drops the pointer layout reference.
	 */
	private void closeOperateFocus() {
		id_layout_ptz_operate_focus.setVisibility(View.GONE);
		ptz_focus.setSelected(false);
		id_layout_ptz_operate.setVisibility(View.GONE);
		ptz_zoom.setSelected(false);
		showPtz.setVisibility(View.GONE);

		showPtzPointer(false);

		ptzPointerLayout1 = null;
	}

	/**
	 * Landscape counterpart of closeOperateFocus; both share ptzPointerLayout1.
	 */
	private void closeOperateFocusLand() {
		id_land_layout_ptz_operate_focus.setVisibility(View.GONE);
		land_ptz_focus.setSelected(false);
		id_land_layout_ptz_operate.setVisibility(View.GONE);
		land_ptz_focal_length.setSelected(false);
		land_showPtz.setVisibility(View.GONE);

		showPtzPointer(false);

		ptzPointerLayout1 = null;
	}

	/**
	 * 全屏时切换横屏控制栏的显示与隐藏
	 */
	public void hideOrShowLandscape() {
		if (fullScreen) {
			// The control bar's visibility decides the new state for all three landscape views,
			// keeping them in step.
			if (mLandControlBar.getVisibility() == View.VISIBLE) {
				mLandModeBar.setVisibility(View.GONE);
				mLandControlBar.setVisibility(View.GONE);
				ivFullScreenBack.setVisibility(View.GONE);
			} else {
				mLandModeBar.setVisibility(View.VISIBLE);
				mLandControlBar.setVisibility(View.VISIBLE);
				ivFullScreenBack.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Keeps portrait and landscape quality buttons in step; the landscape mode bar is hidden while
	 * the quality panel is selected.
	 */
	private void changeQualityStatus(boolean isClicked) {
		if (isClicked) {
			mLlQuality.setSelected(true);
			mLlQualityLand.setSelected(true);
			modeLLayoutLand.setVisibility(View.GONE);
		} else {
			mLlQuality.setSelected(false);
			mLlQualityLand.setSelected(false);
			modeLLayoutLand.setVisibility(View.VISIBLE);
		}

	}
	/**
	 * Keeps portrait and landscape PTZ buttons in step; the landscape mode bar is hidden while PTZ
	 * is selected.
	 */
	private void changePtzStatus(boolean isClicked) {
		if (isClicked) {
			mLlPtz.setSelected(true);
			mLlPtzLand.setSelected(true);
			modeLLayoutLand.setVisibility(View.GONE);
		} else {
			modeLLayoutLand.setVisibility(View.VISIBLE);
			mLlPtz.setSelected(false);
			mLlPtzLand.setSelected(false);
		}

	}
	private void changeZoomStatus(boolean isClicked) {
		if (isClicked) {
			mLlZoomOut.setSelected(true);
			mLlZoomOutLand.setSelected(true);
		} else {
			mLlZoomOut.setSelected(false);
			mLlZoomOutLand.setSelected(false);
		}
	}
	/**
	 * Controls act only on a slot that exists, is playing and is online.
	 */
	private boolean checkCurrentItemStatus(int channelCurSelected) {
		MonitorInfo item = devices.get(channelCurSelected);
		return item != null && item.isPlaying() && !item.isOffLine;
	}
	/**
	 * Skips the online check, so a playing slot that went offline can still be closed.
	 */
	private boolean checkCurrentItemStatusByCloseSingVideo(int channelCurSelected) {
		MonitorInfo item = devices.get(channelCurSelected);
		return item != null && item.isPlaying();
	}
}
