package com.velleno.q_100.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.echosoft.gcd10000.core.P2PInterface.IAVListener;
import com.echosoft.gcd10000.core.device.custom.Monitor;
import com.echosoft.gcd10000.core.global.DevicesManage;
import com.echosoft.gcd10000.global.FList;
import com.echosoft.gcd10000.widget.MonitorView;
import com.velleno.q_100.R;
import com.velleno.q_100.activity.MainActivity;
import com.velleno.q_100.model.ChannelInfo;
import com.velleno.q_100.model.MonitorInfo;
import com.velleno.q_100.util.NetConnUtil;
import com.velleno.q_100.util.ToastUtil;
import com.velleno.q_100.view.PageIndicatorsView;
import com.velleno.q_100.view.PopLiveview;
import com.velleno.q_100.view.PopQuality;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 直播
 */
public class LiveViewFragment extends BaseFragment implements View.OnClickListener, IAVListener {

    /**
     * A shared 1x1 bitmap, pushed to each monitor in closeAllVideo to blank its last frame.
     */
    private static final Bitmap initBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);

    private enum ChannelType {
        ONE,
        FOUR,
        NINE,
        HEX
    }

    private boolean isSupportPTZ = false;

    private NetConnUtil netConn;

    private LinearLayout monitorContent;        //监控视图内容区域

    private PageIndicatorsView indicatorsView;  //竖屏View页指示器
    private PageIndicatorsView indicatorsViewLand;  //横屏View页指示器

    private LinearLayout mLlIrcutLand;  //横屏黑白模式（红外模式）
    private ImageView mImgFourLand; //横屏的四分屏view（直播）
    private ImageView mImgOneLand;  //横屏的一分屏view（直播）
    private ImageView mImgHexLand;  //横屏的十六分屏view（直播）
    private ImageView mImgNineLand; //横屏的九分屏view（直播）
    private ImageView mImgStopAllLand;  //横屏的关闭所有通道view（直播）
    private LinearLayout mLlSoundLand;  //横屏的声音开关
    private ImageView liveview_page_img;

    private LinearLayout qualityLLayout;     //画质设置布局
    private LinearLayout qualityLLayoutLand;    //画质设置布局

    private LinearLayout modeLLayout;        //模式布局
    private LinearLayout modeLLayoutLand;       //模式布局

    private LinearLayout ptzLLayout;        //云台操作布局
    private LinearLayout ptzLLayoutLand;        //云台操作布局

    private LinearLayout ircutlayout;   //黑白模式布局
    private LinearLayout ircutLayoutLand;   //横屏黑白模式布局
    private LinearLayout mLlIrcut;      //黑白模式（红外模式）

    private MonitorInfo curSelectedMonitor;   //当前选定的视图View
    private MonitorView monitorView;         //视图窗口

    private ImageView mImgOne;          //一分屏View（直播）
    private ImageView mImgFour;         //四分屏View（直播）
    private ImageView mImgNine;         //九分屏View（直播）
    private ImageView mImgHex;          //十六分屏View（直播）
    private ImageView mImgStopAll;      //关闭所有View（直播）

    private TextView tv_all_stop;
    private TextView tv_all_stop_land;

    private TextView lowQuality;      //标清
    private TextView midQuality;      //高清
    private TextView highQuality;     //超清

    private TextView lowQualityLand;    //标清
    private TextView midQualityLand;    //高清
    private TextView highQualityLand;   //超清

    private TextView mTitle;            //标题

    private LinearLayout mLlSound;   //声音开关

    private boolean isCollectMode = false;      //是否单选按钮收藏模式
    private String curCollectName = "";   //当前收藏名称
    private ChannelType isInitMode;      //初始化模式
    private ChannelType channelType;     //当前画面模式

    private int controlBarView = 20;       //当前view ID
    private boolean isRecording = false;    ///是否录像
    private boolean isSupportZoom = false;  //是否支持数字放大
    private boolean isSupportAudio = false; //是否支持音频
    private boolean isAudioDecode = false;

    private PopQuality popQuality;  //画质操作PopupWindow
    private PopLiveview popLiveview;    //模式操作PopupWindow

    private LinearLayout mLlQuality;//画质
    private Timer mTimer;

    private ArrayList<MonitorInfo> playDevices;
    private ArrayList<MonitorInfo> totalDevices;
    private ArrayList<MonitorInfo> devices = new ArrayList<>(16);
    private ArrayList<MonitorInfo> selectedDevices = new ArrayList<>(16);
    private int channelCurSelected = 0;
    private int channelTotal = 4;

    /**
     * Besides the selected state, this also sets modeLLayoutLand: GONE when true, VISIBLE when
     * false. Calling it after other visibility changes therefore overrides them for that layout.
     */
    private void changeIrcutStatus(boolean status) {
        if (status) {
            mLlIrcut.setSelected(true);
            mLlIrcutLand.setSelected(true);
            modeLLayoutLand.setVisibility(View.GONE);
        } else {
            mLlIrcut.setSelected(false);
            mLlIrcutLand.setSelected(false);
            modeLLayoutLand.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Grades 0, 4 and 5 highlight low quality; 1, 2 and 3 highlight mid; 6 highlights high. Any
     * other grade leaves the colors as they were. Portrait and landscape labels always change
     * together.
     */
    private void resetImageQuality(int grade) {
        int color = ContextCompat.getColor(getActivity(), R.color.colorPrimary);
        switch (grade) {
            case 0:
            case 4:
            case 5:
                lowQuality.setTextColor(color);
                midQuality.setTextColor(Color.WHITE);
                highQuality.setTextColor(Color.WHITE);

                lowQualityLand.setTextColor(color);
                midQualityLand.setTextColor(Color.WHITE);
                highQualityLand.setTextColor(Color.WHITE);
                break;
            case 1:
            case 2:
            case 3:
                lowQuality.setTextColor(Color.WHITE);
                midQuality.setTextColor(color);
                highQuality.setTextColor(Color.WHITE);

                lowQualityLand.setTextColor(Color.WHITE);
                midQualityLand.setTextColor(color);
                highQualityLand.setTextColor(Color.WHITE);
                break;
            case 6:
                lowQuality.setTextColor(Color.WHITE);
                midQuality.setTextColor(Color.WHITE);
                highQuality.setTextColor(color);

                lowQualityLand.setTextColor(Color.WHITE);
                midQualityLand.setTextColor(Color.WHITE);
                highQualityLand.setTextColor(color);
                break;
        }
    }

    /**
     * controlBarView codes: 10 is quality, 20 is no bar, 30 is PTZ, 40 is black-and-white mode.
     * Any other value changes nothing. Each case sets the portrait and landscape layouts together.
     */
    private void resetControlBarStatus() {
        switch (controlBarView) {
            case 10:    //质量控制
                modeLLayout.setVisibility(View.GONE);
                if (popLiveview != null) {
                    popLiveview.dismiss();
                }
                ptzLLayout.setVisibility(View.GONE);
                ircutlayout.setVisibility(View.GONE);

                modeLLayoutLand.setVisibility(View.GONE);
                ptzLLayoutLand.setVisibility(View.GONE);
                ircutLayoutLand.setVisibility(View.GONE);
                if (isScreenLandscape()) {
                    qualityLLayoutLand.setVisibility(View.VISIBLE);
                } else {
                    // In portrait, quality is a popup that toggles: a second tap dismisses it, and
                    // the dismiss listener then resets the state.
                    if (popQuality != null && popQuality.isShowing()) {
                        popQuality.dismiss();
                    } else {
                        popQuality = new PopQuality(LiveViewFragment.this, LiveViewFragment.this, mLlQuality.getWidth() / 2, 0);
                        int[] location = new int[2];
                        mLlQuality.getLocationOnScreen(location);
                        popQuality.setFocusable(true);
                        popQuality.setOutsideTouchable(true);
                        popQuality.update();
                        // Anchors the popup at mLlQuality's screen position, shifted so the two
                        // bottoms line up. For example, y 1800, bar height 120 and popup height
                        // 300 give y 1620.
                        popQuality.showAtLocation(mLlQuality, Gravity.NO_GRAVITY,
                                location[0], location[1] + mLlQuality.getHeight() - popQuality.getHeight());
                        // Any dismissal, including an outside touch or another bar closing it,
                        // returns controlBarView to 20. The next tap on quality therefore opens
                        // the popup again.
                        popQuality.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                controlBarView = 20;
                                changeQualityStatus(false);
                            }
                        });
                    }
                }
                // These run after the layout changes above. changeIrcutStatus(false) leaves
                // modeLLayoutLand VISIBLE.
                changePtzStatus(false);
                changeIrcutStatus(false);
                changeQualityStatus(true);
                break;
            case 20:    //无控制栏显示
                if (popQuality != null) {
                    popQuality.dismiss();
                }
                qualityLLayout.setVisibility(View.GONE);
                modeLLayout.setVisibility(View.GONE);
                if (popLiveview != null) {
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
                break;
            case 30:    //云台操作
                if (popQuality != null) {
                    popQuality.dismiss();
                }
                qualityLLayout.setVisibility(View.GONE);
                modeLLayout.setVisibility(View.GONE);
                if (popLiveview != null) {
                    popLiveview.dismiss();
                }
                ptzLLayout.setVisibility(View.VISIBLE);
                ircutlayout.setVisibility(View.GONE);

                qualityLLayoutLand.setVisibility(View.GONE);
                modeLLayoutLand.setVisibility(View.GONE);
                ptzLLayoutLand.setVisibility(View.VISIBLE);
                ircutLayoutLand.setVisibility(View.GONE);

                changeQualityStatus(false);
                changeIrcutStatus(false);
                changePtzStatus(true);
                break;
            case 40:    //黑白模式
                ptzLLayout.setVisibility(View.GONE);
                qualityLLayout.setVisibility(View.GONE);
                if (popQuality != null) {
                    popQuality.dismiss();
                }
                modeLLayout.setVisibility(View.GONE);
                if (popLiveview != null) {
                    popLiveview.dismiss();
                }
                ircutlayout.setVisibility(View.VISIBLE);

                ptzLLayoutLand.setVisibility(View.GONE);
                qualityLLayoutLand.setVisibility(View.GONE);
                modeLLayoutLand.setVisibility(View.GONE);
                ircutLayoutLand.setVisibility(View.VISIBLE);

                changePtzStatus(false);
                changeQualityStatus(false);
                changeIrcutStatus(true);
                break;
            default:

                break;
        }
    }

    /**
     * Records the channel where audio decoding was opened. resetSupportAudio sets it only on open
     * and does not put it back to -1 on close.
     */
    private int channelSupportAudio = -1;//开启音频解码的通道，-1为无

    /**
     * Only mLlSound is checked for null; mLlSoundLand is expected to exist whenever mLlSound does.
     */
    private void changeAudioStatus(boolean status) {
        if (mLlSound != null) {
            mLlSound.setSelected(status);
            mLlSoundLand.setSelected(status);
        }
    }

    private void changeRecordStatus(boolean status) {
        if (status) {
            startVideoImage();
        } else {
            stopVideoImage();
        }
    }

    /**
     * Only updates the selected state of the split buttons and the page icon. It does not set
     * channelType or rebuild the grid. Callers set channelType themselves.
     */
    public void modeChange(ChannelType mode) {
        if (mode == ChannelType.ONE) {                  //1pic模式
            mImgOne.setSelected(true);
            mImgFour.setSelected(false);
            mImgNine.setSelected(false);
            mImgHex.setSelected(false);

            mImgOneLand.setSelected(true);
            mImgFourLand.setSelected(false);
            mImgNineLand.setSelected(false);
            mImgHexLand.setSelected(false);
            liveview_page_img.setBackground(getResources().getDrawable(R.drawable.liveview_split_1_selector));
        } else if (mode == ChannelType.FOUR) {
            mImgOne.setSelected(false);
            mImgFour.setSelected(true);
            mImgNine.setSelected(false);
            mImgHex.setSelected(false);

            mImgOneLand.setSelected(false);
            mImgFourLand.setSelected(true);
            mImgNineLand.setSelected(false);
            mImgHexLand.setSelected(false);
            liveview_page_img.setBackground(getResources().getDrawable(R.drawable.liveview_split_4_selector));
        } else if (mode == ChannelType.NINE) {
            mImgOne.setSelected(false);
            mImgFour.setSelected(false);
            mImgNine.setSelected(true);
            mImgHex.setSelected(false);

            mImgOneLand.setSelected(false);
            mImgFourLand.setSelected(false);
            mImgNineLand.setSelected(true);
            mImgHexLand.setSelected(false);
            liveview_page_img.setBackground(getResources().getDrawable(R.drawable.liveview_split_9_selector));
        } else if (mode == ChannelType.HEX) {
            mImgOne.setSelected(false);
            mImgFour.setSelected(false);
            mImgNine.setSelected(false);
            mImgHex.setSelected(true);

            mImgOneLand.setSelected(false);
            mImgFourLand.setSelected(false);
            mImgNineLand.setSelected(false);
            mImgHexLand.setSelected(true);
            liveview_page_img.setBackground(getResources().getDrawable(R.drawable.liveview_split_16_selector));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no Intent is ignored for both request codes.
        if (data == null) return;
        switch (requestCode) {
            case 11000:    //选择单个通道返回
                ChannelInfo info = (ChannelInfo) data.getExtras().get("singleInfo");
                String serverId = info.getDid();
                int channelIndex = info.getChannel();
                if (devices.size() > 0) {
                    // This channelTotal is a loop-local copy of devices.size() that shadows the
                    // field, so the field keeps its value.
                    for (int k = 0, channelTotal = devices.size(); k < channelTotal; k++) {
                        MonitorInfo info02 = devices.get(k);
                        String sID = info02.getDid();
                        int ch = info02.getChannel();
                        // Only the first slot already showing this did and channel is closed. It
                        // is cleared in place, so its position in devices is kept and the same
                        // channel is not shown twice.
                        if (sID != null && sID.equals(serverId) && ch == channelIndex) {
                            closeSingleVideo(info02, true);//通过通道号、serverId查找手机界面的通道   关闭视频传输资源
                            info02.clear();//清空信息
                            devices.set(k, info02);//恢复数据源
                            break;
                        }
                    }
                }

                // Picking a single channel leaves collect mode, but only when the returned did is
                // non-empty.
                if (serverId != null && serverId.length() > 0 && isCollectMode) {   //收藏模式
                    resetCollectMode(false);
                }
                // Final copies so the dialog listener can start playback later.
                final String did = serverId;
                final int channel = channelIndex;
                final String channelName = info.getName();
                final String channelNickName = info.getNickName();
                final int channelSize = info.getChannelSize();

                // The confirmation dialog is shown only when checkConn() returns 2 and allowMobNet
                // is still false. OK plays and sets allowMobNet, so later selections skip the
                // dialog. Cancel plays nothing, and the slot cleared above stays empty.
                if (2 == netConn.checkConn() && !((MainActivity) mActivity).allowMobNet) {
                    new AlertDialog.Builder(mActivity).
                            setTitle(getString(R.string.dialog_net_check_title)).
                            setMessage(getString(R.string.dialog_net_check_message)).
                            setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // channelCurSelected is read when OK is pressed, not when the
                                    // result arrived.
                                    startPlay(channelCurSelected, did, channel, channelName, channelNickName, channelSize);       //开始播放
                                    ((MainActivity) mActivity).allowMobNet = true;
                                }
                            }).
                            setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).setCancelable(false).show();
                } else {
                    startPlay(channelCurSelected, did, channel, channelName, channelNickName, channelSize);       //开始播放
                }
                break;
            // Everything playing is closed first, without rebuilding the grid. Four-split uses
            // closeAllVideo; the other modes use closeAllVideoByInitMode.
            case 12000:    //选择多个通道（收藏）返回
                //关闭所有的视频
                if (!playDevices.isEmpty()) {
                    if (isInitMode == ChannelType.FOUR) {
                        closeAllVideo(false, false);
                    } else {
                        closeAllVideoByInitMode(false, isInitMode, false);
                    }
                }
                List<ChannelInfo> selectedInfos = (List<ChannelInfo>) data.getSerializableExtra("channelInfos");
                // The collect title comes from the first selected entry's favoName. An empty list
                // leaves collect mode unchanged.
                if (selectedInfos.size() > 0) { //从收藏界面回来 显示收藏Title
                    String tmpFavName = selectedInfos.get(0).favoName;
                    if (tmpFavName.length() > 0) {
                        curCollectName = tmpFavName;
                        resetCollectMode(true);
                    } else {
                        resetCollectMode(false);
                    }
                }

                if (2 == netConn.checkConn() && !((MainActivity) mActivity).allowMobNet) {
                    new AlertDialog.Builder(mActivity).
                            setTitle(getString(R.string.dialog_net_check_title)).
                            setMessage(getString(R.string.dialog_net_check_message)).
                            setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startAutoPlay(selectedInfos);
                                    ((MainActivity) mActivity).allowMobNet = true;
                                }
                            }).
                            setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setCancelable(false).show();
                } else {
                    startAutoPlay(selectedInfos);
                }
                break;
        }
    }

    /**
     * Toggles audio decoding for the selected monitor's did. isAudioDecode and the sound buttons
     * follow the new state.
     */
    private void resetSupportAudio() {
        if (isAudioDecode) {
            isAudioDecode = false;
            DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
            changeAudioStatus(false);
        } else {
            isAudioDecode = true;
            DevicesManage.getInstance().openAudioDecode(curSelectedMonitor.getDid());
            channelSupportAudio = channelCurSelected;
            changeAudioStatus(true);
        }
    }

    /**
     * Does nothing while recording except show a toast. Zoom is turned off first, so zoom and PTZ
     * are never on together. A second call leaves PTZ and restores the layout of isInitMode; with
     * ONE no layout call is made.
     */
    private void resetPTZControl() {
        if (isRecording) {
            ToastUtil.showToast(mActivity, getString(R.string.record_ing));
            return;
        }
        if (isSupportZoom) {
            curSelectedMonitor.monitor.support_zoom = false;
            changeZoomStatus(false);
            isSupportZoom = false;
            mTitle.setText(R.string.real_preview);
        }
        if (controlBarView != 30) {
            controlBarView = 30;
            // Entering PTZ always switches to a single view here, through viewOneChannel for FOUR
            // and viewOneChannelbyInitMode otherwise.
            if (channelType == ChannelType.FOUR) {
                viewOneChannel();            //切换1画面单画面显示
            } else {
                viewOneChannelbyInitMode();  //根据不同模式单画面显示
            }
            curSelectedMonitor.monitor.isPTZCap = true;
            isSupportPTZ = true;
            ptzControl(4);    //标识该窗口进入云台模式进行后续的云台操作
        } else {
            closeOperateFocus();
            isSupportPTZ = false;
            controlBarView = 20;
            curSelectedMonitor.monitor.isPTZCap = false;
            if (isInitMode == ChannelType.FOUR) {    //初始化为四画面模式
                viewFourChannel();           //回到四画面显示
            } else if (isInitMode == ChannelType.NINE) {
                viewNineChannel();
            } else if (isInitMode == ChannelType.HEX) {
                viewHexChannel();
            }
        }
        resetControlBarStatus();
    }

    /**
     * Same toggle as resetPTZControl but for landscape. On entering, only FOUR and NINE switch to
     * a single view; ONE and HEX keep their layout.
     */
    private void resetPTZControlLand() {
        if (isRecording) {
            ToastUtil.showToast(mActivity, getString(R.string.record_ing));
            return;
        }
        if (isSupportZoom) {
            curSelectedMonitor.monitor.support_zoom = false;
            changeZoomStatus(false);
            isSupportZoom = false;
            mTitle.setText(R.string.real_preview);
        }
        if (controlBarView != 30) {
            controlBarView = 30;
            if (channelType == ChannelType.FOUR) {
                viewOneChannel();            //切换1画面单画面显示
            } else if (channelType == ChannelType.NINE) {
                viewOneChannelbyInitMode();  //根据不同模式单画面显示
            }
            curSelectedMonitor.monitor.isPTZCap = true;
            isSupportPTZ = true;
            ptzControlLand(4);    //标识该窗口进入云台模式进行后续的云台操作
        } else {
            controlBarView = 20;
            closeOperateFocusLand();
            isSupportPTZ = false;
            curSelectedMonitor.monitor.isPTZCap = false;
            if (isInitMode == ChannelType.FOUR) {    //初始化为四画面模式
                viewFourChannel();           //回到四画面显示
            } else if (isInitMode == ChannelType.NINE) {
                viewNineChannel();
            } else if (isInitMode == ChannelType.HEX) {
                viewHexChannel();
            }
        }
        resetControlBarStatus();
    }

    /**
     * Tears down in a fixed order: the timer, the stop-all button, the four-split icons,
     * recording, zoom, the control bar, PTZ and audio. All of these read curSelectedMonitor, so
     * they must run before the loop clears the MonitorInfo objects.
     */
    private void closeAllVideo(boolean isForwardStatus, boolean isForwardGetData) {//是否恢复通道状态  是否恢复View
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mImgStopAll.isSelected()) { //关闭视频
            mImgStopAll.setSelected(false);
            tv_all_stop.setText(getResources().getString(R.string.recovery));
            tv_all_stop_land.setText(getResources().getString(R.string.recovery));
            mImgStopAllLand.setSelected(false);
        }
        // modeChange only updates the icons, so channelType is set here as well.
        if (channelType != ChannelType.FOUR) {   //不是四画面 为四画面
            channelType = ChannelType.FOUR;
            modeChange(ChannelType.FOUR);
        }
        if (isRecording) {
            // The device recording is stopped only if this monitor is recording, but the recording
            // flags and indicator are cleared in every case.
            if (curSelectedMonitor.isRecording()) { //录像
                DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());
            }
            curSelectedMonitor.setRecording(false);
            changeRecordStatus(false);
            isRecording = false;
            monitorView.setViewVisibility(18000, View.GONE, curSelectedMonitor.getPosition());
        }
        if (isSupportZoom) {  //是否进行数字放大
            curSelectedMonitor.monitor.support_zoom = false;
            changeZoomStatus(false);
            isSupportZoom = false;
            mTitle.setText(R.string.real_preview);
        }
        if (controlBarView != 20) {  //是否切换单视图状态
            controlBarView = 20;
            resetControlBarStatus();
        }
        if (isSupportPTZ) {  //是否支持云台操作
            curSelectedMonitor.monitor.isPTZCap = false;
            if (isScreenLandscape()) {
                closeOperateFocusLand();
            } else {
                closeOperateFocus();
            }
            isSupportPTZ = false;
        }
        // The audio stream is closed before audio decoding, both on the selected monitor's did.
        if (isSupportAudio) {
            isSupportAudio = false;
            DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
            changeAudioStatus(false);
            DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
            isAudioDecode = false;
        }
        //保存当前通道画面截图
        if (checkCurrentItemStatus(channelCurSelected)) { //检查当前通道是否被使用
            if (curSelectedMonitor.monitor.m_yuvDatas != null) {
                screenShotsByDevice(getActivity(), curSelectedMonitor.getDid(), channelCurSelected, Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas, curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height), curSelectedMonitor.getNickName());
            }
        }
        // For each playing channel, the listener is unregistered before its video stream is
        // closed. The view is then blanked, and the channel is marked unused in FList so it can be
        // picked again. Finally its info is cleared.
        for (MonitorInfo info : playDevices) {
            String did = info.getDid();
            int ch = info.getChannel();
            DevicesManage.getInstance().unregAVListener(did, ch, info.monitor);

            DevicesManage.getInstance().closeVideoStream(did, Integer.toString(ch));
            info.monitor.updateMoreVFrame(did, ch, initBitmap); //清除屏幕
            FList.getInstance().setChannelIsUsed(did, ch, false);
            info.clear();   //清除设备存储信息
        }
        if (isScreenLandscape()) {
            landscapeScreen();
        }
        // Only when isForwardStatus is true is the grid rebuilt. It gets 4 empty slots (did "",
        // channel -1, position 0 to 3) and a fresh MonitorView. Otherwise devices keeps its
        // existing, now cleared, entries.
        if (isForwardStatus) {   //是否恢复通道数据
            channelCurSelected = 0;
            channelTotal = 4;
            devices.clear();
            monitorContent.removeAllViews();
            monitorView = new MonitorView(mActivity);
            for (int k = 0; k < channelTotal; k++) {
                devices.add(new MonitorInfo("", -1, "", k));    //填充4个空数据 position
            }

            if (isForwardGetData) {    //是否恢复View
                openNoDataPlay();
            }
            // curSelectedMonitor must point into the rebuilt list, so the code above can use it
            // again.
            curSelectedMonitor = devices.get(channelCurSelected);

            // The page count is channelTotal / 4, which gives 4 / 4 = 1 page after a reset.
            indicatorsView.setPageInfo(channelCurSelected, channelTotal / 4);
            indicatorsViewLand.setPageInfo(channelCurSelected, channelTotal / 4);
        }

        // These lists are emptied whether or not the grid was rebuilt, so playDevices is always
        // empty once this returns.
        playDevices.clear();//清除playDevices数组
        totalDevices.clear();//清除totalDevices
        selectedDevices.clear();//清除selecetDevices
    }

    /**
     * Returns early if there are no slots, or if slot 0 already has a monitor; the other slots are
     * assumed to match slot 0. createFourMonitor must return at least channelTotal monitors, which
     * are attached by index.
     */
    private void openNoDataPlay() {
        if (devices.isEmpty() || devices.get(0).monitor != null) return;
        List<Monitor> viewList = monitorView.createFourMonitor(monitorContent, devices, channelCurSelected, channelTotal);
        for (int k = 0; k < channelTotal; k++) {
            devices.get(k).monitor = viewList.get(k);
        }
        touchOperateListener(viewList);
    }
}
