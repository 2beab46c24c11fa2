package com.velleno.q_100.fragment;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.echosoft.core.utils.PublicFunction;
import com.echosoft.gcd10000.core.P2PInterface.IAVListener;
import com.echosoft.gcd10000.core.widget.device.GestureDetector;
import com.echosoft.gcd10000.widget.MonitorView;
import com.velleno.q_100.MyApplication;
import com.velleno.q_100.R;
import com.velleno.q_100.activity.AddSingleChannelActivity;
import com.velleno.q_100.model.MonitorInfo;
import com.velleno.q_100.util.ToastUtil;
import com.velleno.q_100.view.PageIndicatorsView;
import java.util.ArrayList;
import java.util.List;

public class LiveViewFragment extends BaseFragment
        implements View.OnClickListener,IAVListener {

    private MonitorView monitorView;
    private LinearLayout monitorContent;
    /**
     * 16 is only an initial capacity; the list still grows past it.
     */
    private ArrayList<MonitorInfo> devices = new ArrayList<MonitorInfo>(16);
    private ArrayList<MonitorInfo> selectedDevices = new ArrayList<MonitorInfo>(16);
    private int channelCurSelected = 0;
    private int channelTotal = 4;

    // Top title bar
    private RelativeLayout mHeaderBar;
    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    private TextView mTitle;
    ImageView mPlus,mPlus_foucs, mReduce, mReduce_focus;
    private CheckBox ptz_auto, ptz_zoom, ptz_focus;//光圈
    private CheckBox land_ptz_auto, land_ptz_focal_length, land_ptz_focus;
    private ImageView land_iv_plus, land_iv_reduce, land_iv_plus_foucus, land_iv_reduce_focus;
    private LinearLayout.LayoutParams m_LinearParams;
    private LinearLayout.LayoutParams params;
    private RelativeLayout curPressView;

    // Middle bottom mode switch bar
    private LinearLayout ll_liveview;
    private LinearLayout id_layout_ptz_operate, id_layout_ptz_operate_focus;//云台view
    private LinearLayout id_land_layout_ptz_operate, id_land_layout_ptz_operate_focus;//云台view
    private ImageView mImgOne;
    private ImageView mImgFour;
    private ImageView mImgNine, mImgHex;
    private ImageView liveview_page_img;//viewpage点
    private PageIndicatorsView indicatorsView;
    private PageIndicatorsView indicatorsViewLand;

    private ImageView ivFullScreen, ivFullScreenBack;

    private ImageView mImgNineLand, mImgHexLand;

    private boolean fullScreen = false;

    // Lower control bar
    private RelativeLayout mControlBar;
    private LinearLayout mLlCapture;
    private LinearLayout mllSpeakAnim;
    private ImageView mImgSpeakAnim;
    private LinearLayout mLlRecord;
    private ImageView mImgRecord;
    private LinearLayout mLlDeleteCamera;
    private LinearLayout mLlPlaback;
    private LinearLayout mLlIrcut;
    private LinearLayout mLlCollect;
    private LinearLayout mLlPtz;
    private LinearLayout mLlQuality;
    private LinearLayout mLlSound;
    private LinearLayout mLlSpeak;
    private ImageView mImgDeleteCamera;
    // landscape control bar with horizontal scroll
    private HorizontalScrollView mLandControlBar;
    private LinearLayout mLlPlabackLand;
    private LinearLayout mLlIrcutLand;
    private LinearLayout mLlCollectLand;
    private LinearLayout mLlPtzLand;
    private LinearLayout mLlQualityLand;
    private LinearLayout mLlSoundLand;
    private LinearLayout mLlSpeakLand;
    private LinearLayout mLlCaptureLand;
    private LinearLayout mLlRecordLand;
    private ImageView mImgStopAll;
    private TextView tv_all_stop, tv_all_stop_land;
    private ImageView mImgStopAllLand;
    private LinearLayout mLlZoomOut;
    private LinearLayout mLlZoomOutLand;

    private LinearLayout qualityLLayout ;
    private LinearLayout ircutlayout ;
    private LinearLayout modeLLayout ;
    private LinearLayout ptzLLayout ;
    private FrameLayout mModeBar;
    private TextView lowQuality;
    private TextView midQuality;
    private TextView highQuality;
    private TextView ircutNormal;
    private TextView ircutColor;
    private TextView ircutIntelli;

    private RelativeLayout mLandModeBar;
    private LinearLayout qualityLLayoutLand ;
    private LinearLayout ircutLayoutLand ;
    private LinearLayout modeLLayoutLand ;
    private LinearLayout ptzLLayoutLand ;
    private RelativeLayout land_showPtz, showPtz;

    private TextView lowQualityLand;
    private TextView midQualityLand;
    private TextView highQualityLand;
    private ImageView mImgOneLand;
    private ImageView mImgFourLand;
    private ImageView mImgRecordLand;
    private TextView ircutNormalLand;
    private TextView ircutColorLand;
    private TextView ircutIntelliLand;

    // Popup boxes
    private Dialog exitDialog;

    // 各模式下初始类型
    private enum ChannelType {
        ONE,
        FOUR,
        NINE,
        HEX,
    }

    private ChannelType channelType;
    private ChannelType isInitMode;
    private MonitorInfo curSelectedMonitor;// 所有设备列表中的当前设备选择项
    private boolean isRecording = false;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     * Every case below touches views and dialogs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int position;
            switch (msg.what) {
                // The dialog is built on the first message 130 and reused after that.
                // setCancelable(false) keeps the back key from closing it, so only message 140 or
                // other code dismisses it.
                case 130:
                    if (exitDialog == null) {
                        exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
                        exitDialog.setContentView(R.layout.dialog_layout);
                        exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                        exitDialog.setCancelable(false);
                    }
                    exitDialog.show();
                    // 10 * 1000 = 10000 ms, so message 140 arrives ten seconds after the dialog is
                    // shown.
                    handler.sendEmptyMessageDelayed(140, 10 * 1000);
                    break;

                case 140:
                    // The timeout toast appears only if the dialog is still showing. If it was
                    // dismissed before the delay ran out, message 140 does nothing.
                    if(exitDialog.isShowing()){
                        ToastUtil.showToast(mActivity, getString(R.string.channel_request_timeout));
                        exitDialog.dismiss();
                    }
                    break;
                case 14000:
                    // The cast requires monitorContent's parent to be a RelativeLayout. -1 is
                    // MATCH_PARENT, so in full screen both sides fill the parent. Otherwise the
                    // height goes back to defaultHeight.
                    RelativeLayout.LayoutParams defaultParam = (RelativeLayout.LayoutParams)monitorContent.getLayoutParams();
                    defaultParam.width = -1;
                    if (fullScreen) {
                        defaultParam.height = -1;
                    } else {
                        defaultParam.height = defaultHeight;
                    }
                    monitorContent.setLayoutParams(defaultParam);
                    break;

                case 160:
                    // 记录offlineMonitor,不播放
                    if (offLineDidPositions.isEmpty()) {
                        break;
                    }
                    // arg1 is an index into devices and must be in range, or get() throws.
                    position = msg.arg1;
                    MonitorInfo monitorInfo = devices.get(position);
                    if (monitorInfo.isOffLine) {
                        monitorView.setViewVisibility(19000, View.VISIBLE, position);
                        monitorView.setViewVisibility(16000, View.GONE, position);
                    }
                    // Removes by value. remove(position) would pick the int overload and treat the
                    // position as an index. For the list [3, 5] and position 5, indexOf gives 1,
                    // so the entry 5 is removed and nothing is thrown.
                    if (offLineDidPositions.contains(position)) {
                        offLineDidPositions.remove(offLineDidPositions.indexOf(position));
                    }
                    break;

                case 170:
                    // 1.单路视频播放时删除
                    position = msg.arg1;
                    MonitorInfo delItem = devices.get(position);
                    closeSingleVideoByOnline(delItem);
                    break;

                case 180:
                    // 更新相关DevID信息
                    position = msg.arg1;
                    // msg.obj must be a String, or the cast throws.
                    String devID = (String) msg.obj;
                    monitorView.setTextTitle(position, devID);
                    break;

                case 190:
                    // 重置登录状态
                    position = msg.arg1;
                    monitorView.setViewVisibility(16000, View.GONE, position);
                    break;
            }
        }
    };
    private boolean isSupportPTZ = false;

    // 视频相关
    private boolean isSupportZoom = false;
    private boolean isSupportAudio = false;
    private boolean isAudioDecode = false;
    /**
     * onSingleTapConfirmed resets this from 40 back to 20.
     */
    private int controlBarView = 20;
    private int defaultHeight;
    /**
     * Holds Integer positions into devices. Message 160 removes an entry once it has handled it.
     */
    private List<Integer> offLineDidPositions = new ArrayList<>();

    /**
     * -1 means no monitor has been recorded. It is compared against
     * curSelectedMonitor.getPosition().
     */
    private int preIrcutMonitorPositon = -1;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ** 保持屏幕常亮
        mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // ** 获取控件
        View view = inflater.inflate(R.layout.fragment_live_view, container, false);

        monitorContent = (LinearLayout) view.findViewById(R.id.ll_monitor_content);

        mImgOne = (ImageView) view.findViewById(R.id.liveview_page_one_img);//切换一个监控
        mImgFour = (ImageView) view.findViewById(R.id.liveview_page_four_img);//切换四个监控
        indicatorsView = (PageIndicatorsView) view.findViewById(R.id.liveview_pageindicator);//竖屏viewpagr点
        indicatorsViewLand = (PageIndicatorsView) view.findViewById(R.id.land_liveview_pageindicator);//横屏viewpage点

        qualityLLayout = (LinearLayout) view.findViewById(R.id.ll_quality_change);//画质
        ircutlayout = (LinearLayout) view.findViewById(R.id.ll_ircut_change);//IRCUT
        modeLLayout = (LinearLayout) view.findViewById(R.id.ll_mode_change);//通道切换模式
        ptzLLayout = (LinearLayout) view.findViewById(R.id.ptz_control_bar);//竖屏下大图切换windows列表

        ptzLLayoutLand = (LinearLayout) view.findViewById(R.id.land_ptz_control_bar);//横屏下大图切换windows列表
        mHeaderBar = (RelativeLayout) view.findViewById(R.id.layout_header);//竖屏顶部标题栏
        mModeBar = (FrameLayout) view.findViewById(R.id.fl_mode_change);//LiverView界面viewpage点
        mControlBar = (RelativeLayout) view.findViewById(R.id.hscroll_bottom);//竖屏liverView底部工具栏
        mLeftBtn = (ImageView) view.findViewById(R.id.iv_left_back);//竖屏顶部标题栏返回键
        mRightBtn = (ImageView) view.findViewById(R.id.iv_right_back);//竖屏顶部标题栏全屏
        mTitle = (TextView) view.findViewById(R.id.tv_top_title);//竖屏顶部标题栏设备名称
        mImgRecord = (ImageView) view.findViewById(R.id.iv_record);//竖屏底部监控开始录制
        mImgStopAll = (ImageView) view.findViewById(R.id.iv_all_stop);//关闭所有监控
        tv_all_stop = (TextView) view.findViewById(R.id.tv_all_stop);//关闭所有监控
        tv_all_stop_land = (TextView) view.findViewById(R.id.land_tv_all_stop);//关闭所有监控
        lowQuality = (TextView) view.findViewById(R.id.tv_quality_low);//设置低分辨率
        midQuality = (TextView) view.findViewById(R.id.tv_quality_mid);//设置中等分辨率
        highQuality = (TextView) view.findViewById(R.id.tv_quality_high);//设置高分辨率
        ircutNormal = (TextView) view.findViewById(R.id.tv_ircut_normal);//设置IRCUT正常模式
        ircutColor = (TextView) view.findViewById(R.id.tv_ircut_color);//设置IRCUT彩色模式
        ircutIntelli = (TextView) view.findViewById(R.id.tv_ircut_intelli);//设置IRCUT夜视模式

        ircutNormalLand = (TextView) view.findViewById(R.id.land_tv_ircut_normal);
        ircutColorLand = (TextView) view.findViewById(R.id.land_tv_ircut_color);
        ircutIntelliLand = (TextView) view.findViewById(R.id.land_tv_ircut_intelli);

        mLandModeBar = (RelativeLayout) view.findViewById(R.id.land_fl_mode_change);//选择LiverView通道模式
        mLandControlBar = (HorizontalScrollView) view.findViewById(R.id.land_hscroll_bottom);//LiverView底部工具栏
        mImgOneLand = (ImageView) view.findViewById(R.id.land_btn_split_1);
        mImgFourLand = (ImageView) view.findViewById(R.id.land_btn_split_4);

        qualityLLayoutLand = (LinearLayout) view.findViewById(R.id.land_ll_quality_change);//横屏toolbar画面质量
        ircutLayoutLand = (LinearLayout) view.findViewById(R.id.land_ll_ircut_change);
        modeLLayoutLand = (LinearLayout) view.findViewById(R.id.land_ll_mode_change);

        mImgRecordLand = (ImageView) view.findViewById(R.id.land_iv_record);//横屏开始录制
        mImgStopAllLand = (ImageView) view.findViewById(R.id.land_iv_all_stop);//横竖屏 添加或删除所有画面
        lowQualityLand = (TextView) view.findViewById(R.id.land_tv_quality_low);//横屏toolbar低分辨率
        midQualityLand = (TextView) view.findViewById(R.id.land_tv_quality_mid);//横屏toolbar中等分辨率
        highQualityLand = (TextView) view.findViewById(R.id.land_tv_quality_high);//横屏toolbar高分辨率

        ptz_auto = (CheckBox) view.findViewById(R.id.ptz_auto);
        ptz_zoom = (CheckBox) view.findViewById(R.id.ptz_zoom);
        ptz_focus = (CheckBox) view.findViewById(R.id.ptz_focus);

        land_ptz_auto= (CheckBox) view.findViewById(R.id.land_ptz_auto);
        land_ptz_focal_length = (CheckBox) view.findViewById(R.id.land_ptz_focal_length);
        land_ptz_focus = (CheckBox) view.findViewById(R.id.land_ptz_focus);

        mImgNine = (ImageView) view.findViewById(R.id.liveview_page_nine_img);
        mImgHex = (ImageView) view.findViewById(R.id.liveview_page_hex_img);
        mImgNineLand = (ImageView) view.findViewById(R.id.land_btn_split_9);
        mImgHexLand = (ImageView) view.findViewById(R.id.land_btn_split_16);

        showPtz = (RelativeLayout) view.findViewById(R.id.showPtz);//竖屏点击云台加号按钮time
        id_layout_ptz_operate = (LinearLayout) view.findViewById(R.id.id_layout_ptz_operate);
        id_layout_ptz_operate_focus = (LinearLayout) view.findViewById(R.id.id_layout_ptz_operate_focus);
        mPlus = (ImageView) view.findViewById(R.id.iv_plus);
        mReduce = (ImageView) view.findViewById(R.id.iv_reduce);
        mPlus_foucs = (ImageView) view.findViewById(R.id.iv_plus_foucus);
        mReduce_focus = (ImageView) view.findViewById(R.id.iv_reduce_focus);

        land_showPtz = (RelativeLayout) view.findViewById(R.id.land_showPtz);//横屏点击云台加号按钮time
        id_land_layout_ptz_operate = (LinearLayout) view.findViewById(R.id.id_land_layout_ptz_operate);
        id_land_layout_ptz_operate_focus = (LinearLayout) view.findViewById(R.id.id_land_layout_ptz_operate_focus);
        land_iv_plus = (ImageView) view.findViewById(R.id.land_iv_plus);
        land_iv_reduce = (ImageView) view.findViewById(R.id.land_iv_reduce);
        land_iv_plus_foucus = (ImageView) view.findViewById(R.id.land_iv_plus_foucus);
        land_iv_reduce_focus = (ImageView) view.findViewById(R.id.land_iv_reduce_focus);

        mLlDeleteCamera = (LinearLayout) view.findViewById(R.id.ll_delete_camera);//竖屏删除长按对应设备
        mImgDeleteCamera = (ImageView) view.findViewById(R.id.iv_delete_camera);

        mLlCapture = (LinearLayout) view.findViewById(R.id.ll_capture);
        mLlRecord = (LinearLayout) view.findViewById(R.id.ll_record);
        mLlPtz = (LinearLayout) view.findViewById(R.id.ll_ptz);
        mLlQuality = (LinearLayout) view.findViewById(R.id.ll_quality);
        ll_liveview = (LinearLayout) view.findViewById(R.id.ll_liveview);
        liveview_page_img = (ImageView) view.findViewById(R.id.liveview_page_img);
        mLlSound = (LinearLayout) view.findViewById(R.id.ll_sound);
        mLlSpeak = (LinearLayout) view.findViewById(R.id.ll_speak);
        mLlZoomOut = (LinearLayout) view.findViewById(R.id.ll_zoom_out);
        mLlCollect = (LinearLayout) view.findViewById(R.id.ll_port_favo);
        mLlIrcut = (LinearLayout) view.findViewById(R.id.ll_port_ircut);
        mLlPlaback = (LinearLayout) view.findViewById(R.id.ll_port_back);


        mLlCaptureLand = (LinearLayout) view.findViewById(R.id.land_ll_capture);
        mLlRecordLand = (LinearLayout) view.findViewById(R.id.land_ll_record);
        mLlPtzLand = (LinearLayout) view.findViewById(R.id.land_ll_ptz);
        mLlQualityLand = (LinearLayout) view.findViewById(R.id.land_ll_quality);
        mLlSoundLand = (LinearLayout) view.findViewById(R.id.land_ll_sound);
        mLlSpeakLand = (LinearLayout) view.findViewById(R.id.land_ll_speak);
        mLlZoomOutLand = (LinearLayout) view.findViewById(R.id.land_ll_zoom_out);
        mLlCollectLand = (LinearLayout) view.findViewById(R.id.land_ll_favo);
        mLlIrcutLand = (LinearLayout) view.findViewById(R.id.land_ll_ircut);
        mLlPlabackLand = (LinearLayout) view.findViewById(R.id.land_ll_back);

        ivFullScreen = (ImageView) view.findViewById(R.id.live_portrait_iv_fullscreen);
        ivFullScreenBack = (ImageView) view.findViewById(R.id.live_land_iv_back);

        mllSpeakAnim = (LinearLayout) view.findViewById(R.id.ll_speak_anim);
        mImgSpeakAnim = (ImageView) view.findViewById(R.id.iv_speak_anim);


        return view;
    }
    private int startX, startY;
    /**
     * Reused buffer for getLocationOnScreen; index 1 holds the top y in screen pixels.
     */
    private int[] location = new int[2];
    private boolean isLongPress = false;
    private int deleteHeight = 0;
    /**
     * 开启一个可以处理手势的手势识别函数。
     */
    private GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Fling handling is delegated, and its return value decides whether the event is
            // consumed.
            return handlerFlingByNetConn(e1, e2);
        }


        /**双击切换单画面与多画面**/
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // When zoom is supported, the double tap goes to the monitor's own gesture listener
            // and the channel layout does not change.
            if(isSupportZoom){
                curSelectedMonitor.monitor.gestureListener.onDoubleTap(e);
            }else{
                // A PTZ-capable monitor consumes the double tap without switching layout or
                // re-querying quality.
                if(curSelectedMonitor.monitor.isPTZCap){//獲取是否支持PTZ雙擊不全屏
                   return true;
                }
                // Toggles between one channel and the initial multi-channel mode. FOUR returns
                // through viewOneChannel, while NINE and HEX use viewOneChannelbyInitMode. Any
                // other isInitMode, including null, changes no layout, but quality is still
                // re-queried.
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
                // Runs after any layout switch so the quality shown matches the new selection.
                reQueryQuality();
            }
            return true;
        }

        /**选中某个通道**/
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // This only fires while controlBarView is 40 and the tap selects a monitor other than
            // the one at preIrcutMonitorPositon. The bar then returns to 20 with its status reset.
            if (controlBarView == 40 && curSelectedMonitor.getPosition() != preIrcutMonitorPositon) {
                resetIrcutTv(0);
                // 当前不在菜单栏"Live View"，然后点击屏幕时自动回选择"Live View"
                controlBarView = 20;
                resetControlBarStatus();
            }

            // The FOUR layout uses cutMonitor; every other layout uses cutMonitorByInitMode.
            if (channelType == ChannelType.FOUR) {
                cutMonitor(channelCurSelected);
            } else {
                cutMonitorByInitMode(channelCurSelected);
            }
            reQueryQuality();
            // If the selected monitor is not playing, the tap opens AddSingleChannelActivity. Its
            // result arrives under request code 11000.
            if(devices != null && !curSelectedMonitor.isPlaying()) {
                Intent intent = new Intent(getActivity(), AddSingleChannelActivity.class);
                startActivityForResult(intent, 11000);
                getActivity().overridePendingTransition(R.anim.anim_zoom_in, R.anim.anim_zoom_out);
            }
            // Runs on every confirmed single tap, whether or not the add screen was opened.
            hideOrShowLandscape();
            return true;

        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            // With PTZ support, a long press does nothing, so isLongPress stays false and the
            // delete bar is never shown.
            if (isSupportPTZ) {
                return;
            }
            // Raw coordinates are screen-relative, which matches the screen position used for
            // deleteHeight.
            isLongPress = true;
            startX =(int) e.getRawX();
            startY =(int)e.getRawY();
            // Built once and reused: fill both directions with weight 1.
            if (m_LinearParams == null) {
                m_LinearParams = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1);
            }
            // The view returned for 13000 at the current channel must be a RelativeLayout, or the
            // cast throws.
            curPressView = (RelativeLayout) monitorView.findView(13000, channelCurSelected);
            params = (LinearLayout.LayoutParams) curPressView.getLayoutParams();
            // only when there is video
           if (checkCurrentItemStatusByCloseSingVideo(channelCurSelected)) {
               mLlDeleteCamera.setVisibility(View.VISIBLE);
               if(!fullScreen){
                   monitorContent.getLocationOnScreen(location);
                   // The delete bar sits 50 dp above the top of the monitor area. With the top at
                   // 400 px and 50 dp = 100 px at density 2, deleteHeight is 300.
                   deleteHeight = location[1]- PublicFunction.dip2px(MyApplication.app,50.0F);
               }else{
                   // In full screen the delete bar is placed at the top edge.
                   deleteHeight = 0;
               }
            }
        }

    };

}
