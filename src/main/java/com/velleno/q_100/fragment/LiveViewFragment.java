/*
 * Drives the live-view screen. The devices list holds one MonitorInfo per grid cell, indexed by
 * position, and each entry is bound to a Monitor view that MonitorView creates; playDevices holds
 * the cells whose streams are open. Playback starts from FList data (checkIsAutoPlay,
 * startAutoPlay, startAutoPlayByHidden) or from the add-channel activities (onActivityResult).
 * Every open goes through openVideoStream plus regAVListener, and every close through
 * unregAVListener plus closeVideoStream. Device replies arrive as broadcasts in receiver, while
 * handler serialises timeouts, title updates and layout resizes on its looper, and
 * CodeRateTimerTask refreshes the cell titles every two seconds. Swipes, taps and bar buttons move
 * channelCurSelected, and most commands act on curSelectedMonitor, so the two must stay equal to
 * devices.get(channelCurSelected).
 */
package com.velleno.q_100.fragment;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.OrientationEventListener;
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
import com.echosoft.gcd10000.core.widget.device.GestureDetector;
import com.echosoft.gcd10000.widget.MonitorView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velleno.q_100.model.ChannelInfo;
import com.velleno.q_100.model.MonitorInfo;
import com.velleno.q_100.model.xmlconfig.IRCUT;
import com.velleno.q_100.util.NetConnUtil;
import com.velleno.q_100.view.PageIndicatorsView;
import com.velleno.q_100.view.PopLiveview;
import com.velleno.q_100.view.PopQuality;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import com.echosoft.core.utils.PublicFunction;
import com.echosoft.gcd10000.core.device.P2PNewDevProtocol;
import com.echosoft.gcd10000.core.device.custom.Monitor;
import com.echosoft.gcd10000.core.entity.ImageQualityVO;
import com.echosoft.gcd10000.core.global.DevicesManage;
import com.echosoft.gcd10000.global.FList;
import com.velleno.q_100.MyApplication;
import com.velleno.q_100.R;
import com.velleno.q_100.activity.AddMoreChannelActivity;
import com.velleno.q_100.activity.AddSingleChannelActivity;
import com.velleno.q_100.activity.MainActivity;
import com.velleno.q_100.model.DeviceInfo;
import com.velleno.q_100.model.xmlconfig.DEV_CAP;
import com.velleno.q_100.model.xmlconfig.PutXMLString;
import com.velleno.q_100.model.xmlconfig.RESPONSESTATUS;
import com.velleno.q_100.util.DoubleClickAble;
import com.velleno.q_100.util.FileOperation;
import com.velleno.q_100.util.HttpUtils;
import com.velleno.q_100.util.LogManager;
import com.velleno.q_100.util.MediaManager;
import com.velleno.q_100.util.SharedPreferenceUtil;
import com.velleno.q_100.util.ToastUtil;
import com.velleno.q_100.util.XmlUtils;
import com.velleno.q_100.view.ChannelVO;
import com.velleno.q_100.view.CustomDialog;
import java.io.File;
import java.util.TimerTask;

/**
 * 直播
 * Live view fragment that lays channels out in split grids (ONE, FOUR, NINE, HEX). The device list
 * is padded with placeholder entries so that it always fills whole pages of the current grid.
 * Most portrait widgets have a counterpart whose name ends in Land. A change to one bar's state
 * has to be applied to the other as well.
 */
public class LiveViewFragment extends BaseFragment implements View.OnClickListener, IAVListener {

    private static final String TAG = "LiveViewFragment";

    /**
     * Request code for AddSingleChannelActivity, which a single tap on a cell that is not playing
     * opens. onActivityResult reads the chosen ChannelInfo from the "singleInfo" extra and plays
     * it in the selected cell.
     */
    private static final int REQUEST_ADD_SINGLE_CHANNEL = 11000;
    /**
     * Request code for AddMoreChannelActivity, which mRightBtn opens. Its result carries a
     * "channelInfos" list, and once every open stream is closed that list replaces everything
     * shown.
     */
    private static final int REQUEST_ADD_MORE_CHANNEL = 12000;
    /**
     * Handler message that resizes monitorContent. The width becomes -1 (MATCH_PARENT); the height
     * becomes -1 in fullScreen and defaultHeight otherwise. It is sent after every orientation
     * switch so that the grid follows the bars that are now visible.
     */
    private static final int UPDATE_MONIOR_VIEW_PARAMS = 14000;
    /**
     * CodeRateTimerTask posts this for a position whose Monitor already holds YUV data while view
     * 16000 of that cell is still visible. The handler then hides view 16000.
     */
    private static final int SET_PROGRESSBAR_GONE = 190;
    /**
     * Handler message whose arg1 is the cell position and whose obj is the title string.
     * CodeRateTimerTask posts one for every online playing cell on each tick.
     */
    private static final int SET_TEXT_TITLE = 180;

    //清晰，流畅参数
    private static final int SET_QUILITY_PREPARE = 130;
    /**
     * Timeout paired with SET_QUILITY_PREPARE, which posts it ten seconds later. Replies that
     * dismiss exitDialog remove it, so the timeout toast appears only when the dialog is still on
     * screen.
     */
    private static final int SET_QUILITY_FINISHED = 140;

    private static final int LEFT_SLIP = 1;
    private static final int RIGHT_SLIP = 0;
    /**
     * Minimum swipe length in MotionEvent pixels. handlerFlingByNetConn needs the distance along
     * the dominant axis to exceed 20 before it pans a PTZ camera or changes the channel or page.
     */
    private static final int FLING_MIN_DISTANCE = 20;//移动最小距离


    //视频模式
    // 各模式下初始类型
    private enum ChannelType {
        /**
         * ONE is only a display state. initMonitor, initMonitorNine and initMonitorHex build a
         * FOUR, NINE or HEX grid, kept in isInitMode; channelType is ONE while a single cell of
         * that grid fills the view.
         */
        ONE, FOUR, NINE, HEX
    }

    /**
     * Broadcast action. screenShotsByDevice sends a literal with the same text after it saves a
     * per-device snapshot.
     */
    public static final String SAVE_DEVICE_SNAPSHOT_SUCCESS = "SAVE_DEVICE_SNAPSHOT_SUCCESS";

    private static final String RATE_KB = "Kb/s";
    private static final String RATE_LINK = "-";

    /**
     * Shared 1x1 bitmap passed to Monitor.updateMoreVFrame when a stream closes, so that the cell
     * stops showing its last frame.
     */
    private static final Bitmap initBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
    /**
     * Static flag that switchBackView sets to true before it asks the menu to open playback. This
     * class never resets it.
     */
    public static boolean goPlayback = false;

    /**
     * Portrait mode bar. landscapeScreen hides it and portraitScreen shows it again; mLandModeBar
     * does the opposite.
     */
    private FrameLayout mModeBar;
    // Lower control bar
    private RelativeLayout mControlBar;
    // Top title bar
    private RelativeLayout mHeaderBar;

    //Controlbar
    // 截图,//云台控制,//声音
    // mLlIrcut: 黑白模式（红外模式）
    // mLlSound: 声音开关
    // mLlQuality: 画质
    private LinearLayout mLlSound, mLlSpeak, mLlCapture, mLlQuality, mLlIrcut, mLlZoomOut, mLlPtz, mLlDeleteCamera, mLlRecord, mLlCollect, mLlPlaback;
    /**
     * Layout params reused for every drag. onLongPress creates them once with weight 1, and each
     * ACTION_MOVE sets their margins to the pressed cell's starting margins shifted by the drag
     * delta.
     */
    private LinearLayout.LayoutParams m_LinearParams;
    /**
     * Layout params the pressed cell had before the drag, captured in onLongPress. ACTION_UP puts
     * them back so that the dragged cell snaps into the grid again.
     */
    private LinearLayout.LayoutParams params;

    ////////Land
    private RelativeLayout mLandModeBar;
    // landscape control bar with horizontal scroll
    private HorizontalScrollView mLandControlBar;
    // 横屏--//截图,//云台控制,//声音
    // mLlIrcutLand: 横屏黑白模式（红外模式）
    // mLlSoundLand: 横屏的声音开关
    private LinearLayout mLlSoundLand, mLlSpeakLand, mLlCaptureLand, mLlQualityLand, mLlIrcutLand, mLlZoomOutLand, mLlPtzLand, mLlRecordLand, mLlCollectLand, mLlPlabackLand;

    //水平滚动面板图标
    // 单路、四路、九路、十六路
    // mImgOne: 一分屏View（直播）
    // mImgFour: 四分屏View（直播）
    // mImgNine: 九分屏View（直播）
    // mImgHex: 十六分屏View（直播）
    private ImageView mImgOne, mImgFour, mImgNine, mImgHex;
    //横屏水平滚动面板图标
    // 横屏--
    // mImgFourLand: 横屏的四分屏view（直播）
    // mImgOneLand: 横屏的一分屏view（直播）
    // mImgHexLand: 横屏的十六分屏view（直播）
    // mImgNineLand: 横屏的九分屏view（直播）
    private ImageView mImgOneLand, mImgFourLand, mImgNineLand, mImgHexLand;

    // mImgRecord: 竖屏录像
    // mImgRecordLand: 横屏录像
    private ImageView mImgRecord, mImgRecordLand;
																			// 单路、四路、九路、十六路
    // 全停
    // mImgStopAllLand: 横屏的关闭所有通道view（直播）
    // mImgStopAll: 关闭所有View（直播）
    private ImageView mImgStopAll, mImgStopAllLand;
    /**
     * Labels under the stop-all buttons. They read live_buttom_closeAll while something plays and
     * recovery after closeAllVideo or closeAllVideoByInitMode, following the selected state of
     * mImgStopAll and mImgStopAllLand.
     */
    private TextView tv_all_stop, tv_all_stop_land;

    /**
     * Inflated lazily by showPtzPointer, with ptzListener attached to its four arrows.
     * closeOperateFocus and closeOperateFocusLand set it to null, so the next showPtzPointer
     * inflates a fresh copy.
     */
    private RelativeLayout ptzPointerLayout1;
    // monitorView: 视图窗口
    private MonitorView monitorView;
    // curSelectedMonitor: 所有设备列表中的当前设备选择项
    // curSelectedMonitor: 当前选定的视图View
    private MonitorInfo curSelectedMonitor;         // 当前被选中的窗体
    /**
     * Cell container being dragged after a long press, looked up through view id 13000 for
     * channelCurSelected. ACTION_UP sets it back to null.
     */
    private RelativeLayout curPressView;
    // session: 存储用户账号
    private SharedPreferences session;

    //模式、序号布局
    // liveview_page_img: viewpage点
    private ImageView liveview_page_img;
    // indicatorsView: 竖屏小圆点页标
    // indicatorsViewLand: 横屏小圆点页标
    // indicatorsView: 竖屏指示器
    // indicatorsViewLand: 横屏指示器
    // indicatorsView: 竖屏View页指示器
    // indicatorsViewLand: 横屏View页指示器
    private PageIndicatorsView indicatorsView, indicatorsViewLand;
    // monitorContent: 监控显示布局
    // monitorContent: 监控视图内容区域
    private LinearLayout monitorContent;
    //Quality
    // 画面中云台操作
    private RelativeLayout showPtz, land_showPtz;
    // popQuality: 画质操作PopupWindow
    private PopQuality popQuality;
    /**
     * Preset keypad popup built by showPopPtzPointer. Its dismiss listener sets it to null, which
     * is why landscapeScreen and portraitScreen test it for null before reading isShowing.
     */
    private PopupWindow ptzPop;
    // popLiveview: 模式操作PopupWindow
    private PopLiveview popLiveview;
    // 画面质量：流畅、清晰、高清
    // lowQuality: 标清
    // midQuality: 高清
    // highQuality: 超清
    private TextView lowQuality, midQuality, highQuality;
    // 横屏画面质量：流畅、清晰、高清
    // lowQualityLand: 标清
    // midQualityLand: 高清
    // highQualityLand: 超清
    private TextView lowQualityLand, midQualityLand, highQualityLand;
	//设置图片质量
    // quality_distinct: 清晰
    // quality_hd: 高清
    private String quality_smooth, quality_distinct, quality_hd;
    // qualityLLayout: 画质设置布局
    private LinearLayout qualityLLayout, qualityLLayoutLand;

    /**
     * Grid height outside full screen: three quarters of the shorter screen side. On a 1080 x 1920
     * portrait display it is 1080 * 3 / 4 = 810 px.
     */
    private int defaultHeight;

    /**
     * True while the landscape layout is active. landscapeScreen and landscapeScreenByInitMode set
     * it and the portrait counterparts clear it; the resize message, the delete strip and the
     * preset keypad read it.
     */
    private boolean fullScreen = false;
    /**
     * Mirrors the last onHiddenChanged value. receiver and onConfigurationChanged return at once
     * while it is true.
     */
    private boolean isHidden = false;
    /**
     * Selected position saved when the fragment is hidden. startAutoPlayByHidden restores it and
     * resets it to 0.
     */
    private int hiddenSelected = 0;

    // channelType: 当前画面模式
    // 通道类型
    private ChannelType channelType;
    /**
     * Snapshot of the grid that stop-all takes before closing and saves as lastPlayInformation. On
     * restore it holds the parsed list and is cleared after the replay.
     */
    private List<ChannelInfo> liveViewLists;
    /**
     * List parsed from the lastPlayInformation preference. checkRestorePlay must accept it before
     * any restore goes ahead.
     */
    private List<ChannelInfo> liveViewListsTemp;
    /**
     * Static, so every instance shares one player for the capture sound; it is created on the
     * first successful snapshot and reused afterwards.
     */
    private static MediaPlayer mediaPlayer;

    /**
     * Time of the last accepted record press. Presses within 3000 ms of it are ignored.
     */
    private long lastClickTime = 0L;
    /**
     * True while PTZ controls are engaged on the selected cell. onLongPress returns early then, so
     * cells cannot be dragged in PTZ mode, and the stop paths close the PTZ panels while it is
     * set.
     */
    private boolean isSupportPTZ = false;

    /**
     * Runs CodeRateTimerTask after 5 s and then every 2 s. Every start path creates it only when
     * it is null, and every close-all path cancels it and sets it to null, so a later start can
     * schedule it again.
     */
    private Timer mTimer;

    //初始状态时模式
    // isInitMode: 初始化为四路模式
	/**
	 * Grid size used for stop and restore, persisted as lastPlayInitMode.
	 */
    // isInitMode: 初始化模式
    private ChannelType isInitMode;

    /**
     * When checkConn returns 2, the receiver and onActivityResult ask the user before streaming,
     * unless MainActivity.allowMobNet is already true.
     */
    private NetConnUtil netConn;

    /**
     * CodeRateTimerTask posts this when a cell's NotDataTime exceeds 20 ticks. The handler then
     * marks that cell offline through closeSingleVideoByOnline.
     */
    private static final int CLOSE_SINGLE_DEVICE = 170;

    /**
     * Reconnect timeout, posted 15000 ms after a reconnect attempt with the position in arg1. When
     * it fires, a cell that is still offline shows the offline view again, and its position leaves
     * offLineDidPositions.
     */
    private static final int SET_RECONNECT_FINISHED = 160;

    /**
     * Shared by the record and speak animations, so stopVideoImage or stopSpeakImage stops
     * whichever of the two started last. The landscape record animation is started without being
     * stored here.
     */
    private AnimationDrawable animation;


    /**
     * Created once by startListener. onHiddenChanged disables it while the fragment is hidden and
     * enables it again when shown, and onDestroy disables it, so initData must have run before the
     * fragment is first hidden.
     */
    private OrientationEventListener mOrientationListener;

    // ivFullScreen: 竖屏全屏
    private ImageView ivFullScreen;
    // ivFullScreenBack: 横屏退出全屏
    private ImageView ivFullScreenBack;
    // mTitle: 标题
    private TextView mTitle;
    // Middle bottom mode switch bar
    // ll_liveview: 横屏大图标
    private LinearLayout ll_liveview;
    /**
     * Orientation this fragment last requested, either from a button or from the sensor listener.
     */
    private boolean mIsLand = false;
    /**
     * Set when the full-screen or back button requests an orientation. The sensor listener then
     * leaves that request alone until the device reaches a matching angle.
     */
    private boolean mClick = false;
    /**
     * Cleared by the full-screen button. While it is false and mClick is set, a portrait reading
     * from the sensor does not undo the landscape request.
     */
    private boolean mClickLand = true;//一开始为横屏时
    /**
     * Cleared by the landscape back button. While it is false and mClick is set, a landscape
     * reading from the sensor does not undo the portrait request.
     */
    private boolean mClickPort = true;//一开始为竖屏时

    /**
     * must not be null
     */
	//断开连的设备列表
    private List<Integer> offLineDidPositions = new ArrayList<>();
    // channelOldSelected: 原选中视频框
    // channelOldSelected: 通道改变前选择的Channel
    private int channelOldSelected = 0;
    // isChannelChange: 选中的视频框是否改变
    // isChannelChange: 通道切换时不能操作
	// 预览通道的切换
    private boolean isChannelChange = false;
    /**
     * Records the channel where audio decoding was opened. resetSupportAudio sets it only on open
     * and does not put it back to -1 on close.
     */
    // channelSupportAudio: 开启音频解码的通道，-1为无
    private int channelSupportAudio = -1;
    /**
     * One touch listener serves the zoom and focus buttons of both bars and the four arrows of
     * ptzPointerLayout1. setViewClickListener creates it, so it exists before showPtzPointer first
     * inflates the arrows.
     */
    PTZListener ptzListener;

    /**
     * Boxed Boolean; it starts false, but assigning null would make any unboxing read throw a
     * NullPointerException.
     */
    // isBackByLandscape: 是否横屏后返回
    private Boolean isBackByLandscape = false;

    // 讲话
    private boolean isSpeak = false;
    /**
     * Direction flags of PTZListener. Each is set when ACTION_DOWN sends a start command and
     * cleared when ACTION_UP or ACTION_CANCEL sends the matching stop.
     */
    private boolean isPtzLeft = false;
    private boolean isPtzRight = false;
    private boolean isPtzUp = false;
    private boolean isPtzDown = false;

    /**
     * Zoom-in and zoom-out flags, set on press and cleared when the stop command is sent.
     */
    private boolean isPtzPlus = false;
    private boolean isPtzReduce = false;

    /**
     * Focus far and focus near flags, set on press and cleared when the stop command is sent.
     */
    private boolean isPtzPlusFoucus = false;
    private boolean isPtzReduceFoucus = false;

    /**
     * Icon of the delete strip. It swaps to delete_camera_2 while the dragged cell is over the
     * strip and back to delete_camera_1 otherwise.
     */
    private ImageView mImgDeleteCamera;
    /**
     * Set by onLongPress. While it is true, the cell touch listener treats ACTION_MOVE as a drag
     * and ACTION_UP as a drop instead of passing events to gestureDetector.
     */
    private boolean isLongPress = false;
    /**
     * Reused buffer for getLocationOnScreen, so a drag allocates no array per move; index 1 holds
     * the screen y.
     */
    private int[] location = new int[2];
    // deleteHeight: 删除布局距顶部的高度
    private int deleteHeight = 0;
    /**
     * True while the dragged cell's top is above deleteHeight. On ACTION_UP it decides whether the
     * cell's video closes, and it keeps the strip colour from being set again on every move.
     */
    private boolean isTouchDelete = false;
    // startX, startY: 触点坐标
    private int startX;
    /**
     * Raw screen y of the long press, the origin of the vertical drag delta; startX plays the same
     * role horizontally.
     */
    private int startY;


    //滑动菜单
	/**
	 * 滑动页面布局控件
	 */
    private SlidingMenu mSlidingMenu;
    /**
     * Opens or closes the secondary sliding menu; refused while recording.
     */
    private ImageView mLeftBtn;
    /**
     * Opens AddMoreChannelActivity, passing the current favourite name when in collect mode.
     */
    private ImageView mRightBtn;
    /**
     * Wraps onGestureListener. Cell touches go to it except during a long-press drag.
     */
    private GestureDetector gestureDetector;

    /* configs save */

    private String username = "";

    /* xml config */

    private static final String PUT_PTZ_SET = "PUT /PTZ/1/Presets/Set";
    private static final String PUT_PTZ_GO = "PUT /PTZ/1/Presets/Goto";
    private static final String PUT_IRCUT = "PUT /Images/1/IrCutFilter";
    private static final String GET_IRCUT = "GET /Images/1/IrCutFilter";
    private static final String GET_DEVCAP = "GET /System/DeviceCap";
	//IrcutNormal的参数返回
    private IRCUT ircut;
    /**
     * Mode the device had before the last IR-cut change. A failed PUT reply highlights the option
     * that matches it again.
     */
    private String preIrcutMode = "";
    /**
     * Position whose IR-cut state was last fetched. A single tap on a different cell while the
     * IR-cut bar is open closes the bar.
     */
    private int preIrcutMonitorPositon = -1;

    /**
     * Names of the current user's favourites. getListViewData rebuilds the list from the second
     * &-separated field of each line, and the add dialog refuses a name that is already in it.
     */
    private List<String> favoList = new ArrayList<>();//保存收藏别名的列表
    // isCollectMode: 收藏模式
    // isCollectMode: 是否单选按钮收藏模式
    private boolean isCollectMode = false;
    // curCollectName: 收藏名字
    // curCollectName: 当前收藏名称
    private String curCollectName = "";

    /**
     * DID read from the noti_did preference. When that device is not online, the value stays set
     * until the status-refresh broadcast adds its channel to the live view.
     */
    private String notiDid = "";
    /**
     * Channel read from the noti_channel preference and parsed with Integer.parseInt, so it must
     * be a decimal string whenever notiDid is set. Single-channel devices are forced to "0".
     */
    private String notiChannel = "";

    /**
     * controlBarView holds one of these four codes. resetControlBarStatus shows the panel that
     * matches it and hides the others; CONTROL_BAR_VIEW_SPLITE means no panel.
     */
    private static final int CONTROL_BAR_VIEW_QUALITY = 10;
    private static final int CONTROL_BAR_VIEW_SPLITE = 20;
    private static final int CONTROL_BAR_VIEW_PTZ = 30;
    private static final int CONTROL_BAR_VIEW_IRCUT = 40;


    // Popup boxes
    private Dialog exitDialog;

    /* 控制面板 */
    // id_layout_ptz_operate, id_layout_ptz_operate_focus: 云台view
	/** action view */
    private LinearLayout id_layout_ptz_operate, id_land_layout_ptz_operate,
            id_layout_ptz_operate_focus, id_land_layout_ptz_operate_focus;

    // ircutLayoutLand: 横屏黑白模式布局
    private LinearLayout ircutLayoutLand;

    // 光圈
	// **************************竖屏***********************************
    // ptz_auto: 自动
    // ptz_zoom: 焦距
    // ptz_focus: 焦点
    private CheckBox ptz_auto, ptz_zoom, ptz_focus;
    // land_ptz_auto: 横屏--自动
    // land_ptz_focus: 横屏--焦点
    // land_ptz_focal_length: 横屏--焦距
    private CheckBox land_ptz_auto, land_ptz_focal_length, land_ptz_focus;
    // mPlus: 焦距减小
    // mReduce: 焦距增大
    // mPlus_foucs: 焦点调小（变清晰）
    // mReduce_focus: 焦点调大（变模糊）
    ImageView mReduce, mPlus, mReduce_focus, mPlus_foucs;
    // land_iv_plus: 横屏--焦距大
    // land_iv_reduce: 横屏--焦距小
    // land_iv_plus_foucus: 横屏--焦点大
    // land_iv_reduce_focus: 横屏--焦点小
    private ImageView land_iv_reduce, land_iv_plus, land_iv_reduce_focus, land_iv_plus_foucus;

    /* ircut */
    private TextView ircutIntelli;

    private TextView ircutColor;

    // ircutNormal, ircutColor, ircutIntelli: 模式：白天，黑夜，智能
    private TextView ircutNormal;

    // ircutlayout: 黑白模式布局
    private LinearLayout ircutlayout;


    private TextView ircutIntelliLand;
    private TextView ircutColorLand;
    // ircutNormalLand, ircutColorLand, ircutIntelliLand: 横屏模式：白天，黑夜，智能
    private TextView ircutNormalLand;


    /**
     * Overlay with the microphone animation, shown while talking; startSpeakImage brings it to the
     * front.
     */
    private LinearLayout mllSpeakAnim;
    private ImageView mImgSpeakAnim;
    // modeLLayout: 模式布局
    // ptzLLayout: 云台操作布局
    private LinearLayout modeLLayout, modeLLayoutLand, ptzLLayout, ptzLLayoutLand;



    /**
     * Unlike offLineDidPositions and favoList, these lists start as null and must be assigned
     * before use.
     */
    // totalDevices: 可播放、还是下一页
    private ArrayList<MonitorInfo> totalDevices;
	//打开流的列表,当停止流之后获取打开的列表
    private ArrayList<MonitorInfo> openLists;
	//停止流的列表，先停止流，再进行切换
    private ArrayList<MonitorInfo> closeLists;
    // nextDecices: 在播或未播
    private ArrayList<MonitorInfo> nextDecices;
    // playDevices: 播放中
	//记录播放监控的窗口
    /** 可播放的设备列表*/
    private ArrayList<MonitorInfo> playDevices;
    // channelCurSelected: 当前选择的Channel
	/**
	 * Index into devices; it must be below devices.size() or get() throws.
	 */
	//记录当前的通道编号
	private int channelCurSelected = 0;  //现选中视频框

    /**
     * onSingleTapConfirmed resets this from 40 back to 20.
     */
	// 控制栏的View ID
    // controlBarView: 当前view ID
	private int controlBarView = CONTROL_BAR_VIEW_SPLITE;

	/**
	 * One MonitorInfo per grid cell, with the list index equal to the position. After any init its
	 * size is a whole number of pages of the built grid, with empty entries after the real
	 * devices. onDestroy sets it to null.
	 */
	private ArrayList<MonitorInfo> devices = new ArrayList<MonitorInfo>(16);
    // isSupportAudio: 是否支持音频
	private boolean isSupportAudio = false;

	/**
	 * regFilter registers it on the activity in initData, and onDestroy unregisters it. onReceive
	 * runs on the main thread, so it changes the same lists as the UI code without locks.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive while the fragment is hidden are dropped, because the grid is
			// closed then and showing the fragment rebuilds the state.
			if(isHidden){
				return;
			}

			// The ConnectivityManager.CONNECTIVITY_ACTION case below is the
			// "android.net.conn.CONNECTIVITY_CHANGE" action that regFilter registers.
			switch (intent.getAction()) {
			case "com.echosoft.gcd10000.RET_AUTH": {
				// Only a successful authentication, for a device that has cells waiting in
				// offLineDidPositions, restarts anything.
				if (!"ok".equals(intent.getStringExtra("result"))) {
					return;
				}
				if(offLineDidPositions.isEmpty()){
					return;
				}
				// Every offline cell of the authenticated DID restarts; on multi-channel devices
				// several cells can share one DID.
				String did = intent.getStringExtra("DID");
				MonitorInfo monitor=null;
				List<Integer> mpsList = new ArrayList<>();

				// Matched positions are gathered in mpsList and removed after the loop, because
				// removing from offLineDidPositions while iterating it would throw
				// ConcurrentModificationException.
				for (Integer mps : offLineDidPositions) {
					monitor =devices.get(mps);
					if(monitor.getDid().equals(did)){
						startPlayByReconncet(monitor); 
						mpsList.add(mps);

					}
				}
				offLineDidPositions.removeAll(mpsList);
				// Once no cell is waiting any more, the pending reconnect timeouts are cancelled
				// so that they do not mark restarted cells offline.
				if(offLineDidPositions.isEmpty()){
					handler.removeMessages(SET_RECONNECT_FINISHED);
				}
				break;
			}
			case "com.echosoft.gcd10000.RET_OPENSTREAM":
				// A stream that opened asks for its quality and marks its channels used. The
				// quality reply below then builds the cell title.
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
					// The reply carries an ImageQualityVO in the extras. When the video part is
					// missing, the title is left as it was.
					ImageQualityVO imageQualityVO = (ImageQualityVO)bundle.get("imageQuality");
					if(imageQualityVO==null|| imageQualityVO.getVideo()==null)
						return;
					// The quality code arrives as a string; a value that is not a decimal number
					// throws NumberFormatException here.
					int quality = Integer.valueOf(imageQualityVO.getVideo().getQuality());
					int comChannel = Integer.parseInt(channel);
					//查找关联的设备
					MonitorInfo monitor=null;
					// The reply identifies a cell by DID and channel, and the search covers
					// playDevices only, so replies for cells no longer playing are ignored.
					for (MonitorInfo mi : playDevices) {
						if(mi.getChannel()==comChannel&&mi.getDid().equals(did)){
							monitor = mi;
							break;
						}
					}
					if(monitor==null)
						return;
					// The initial capacity is only an estimate; the builder grows if the title is
					// longer.
					StringBuilder appendTitle = new StringBuilder(monitor.getNickName().length()+quality_smooth.length()+4);
					appendTitle.append(monitor.getNickName());
					monitor.setQuality(quality);
					//当前选中的视频框同步刷新质量显示
					if(monitor.getPosition()==channelCurSelected){
						resetImageQuality(quality);
					}
					// Multi-channel devices show the 1-based channel. With nickname Gate, channel
					// index 2 and code 6, the title is Gate-3- followed by quality_hd.
					if(monitor.getChannelSize()>1){
						appendTitle.append("-");
						appendTitle.append(comChannel+1);
					}
					// Codes 0, 4 and 5 are labelled quality_smooth, codes 1 to 3 quality_distinct
					// and code 6 quality_hd; any other code adds no suffix. CodeRateTimerTask uses
					// the same grouping but labels every other code quality_hd.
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
				// Every reply, success or failure, ends the wait dialog opened by
				// SET_QUILITY_PREPARE and cancels its timeout.
				if(exitDialog!=null&&exitDialog.isShowing()){
					exitDialog.dismiss();
					handler.removeMessages(SET_QUILITY_FINISHED);
				}

				// setImageQuality stored the requested code in curSelectedMonitor before sending,
				// so on success the panel and the title are rebuilt from that stored value.
				if ("ok".equals(intent.getStringExtra("result"))) {
					//重新设置图片质量
					resetImageQuality(curSelectedMonitor.getQuality());
					ToastUtil.showToast(mActivity,getText(R.string.set_quality_success).toString());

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
						// When live audio is on, the audio stream of the selected cell opens again
						// after the change.
						DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
					}
				}else{
					ToastUtil.showToast(mActivity,getText(R.string.set_quality_failed).toString());
				}
				break;
			case "MonitorView_RECORD_DEVICE_SUCCESS":
				// The intent names the cell position; -1 means no position, and nothing happens.
				int cutPos = intent.getIntExtra("position", -1);
				if(cutPos==-1){
					return;
				}
				MonitorInfo monitorInfo = devices.get(cutPos);
				//获取状态，重新连接！
				DevicesManage.getInstance().checkStatus(monitorInfo.getDid());
				// While the cell reconnects, view 19000 is hidden and view 16000 shown.
				// SET_RECONNECT_FINISHED reverses this after 15 s if the cell is still offline.
				monitorView.setViewVisibility(19000, View.GONE, cutPos);
				monitorView.setViewVisibility(16000, View.VISIBLE, cutPos);
				// The contains check keeps each position in the list at most once.
				if(!offLineDidPositions.contains(cutPos))
					offLineDidPositions.add(cutPos);
				Message builder = Message.obtain();
				builder.what=SET_RECONNECT_FINISHED;
				builder.arg1 = cutPos;
				handler.sendMessageDelayed(builder, 15000);
				// The reconnecting cell becomes the selection, and isChannelChange lets cutMonitor
				// move the audio stream to it.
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
				// Status replies matter only while some cell is waiting to reconnect.
				if(offLineDidPositions.isEmpty()){
					return;
				}

				int status = intent.getIntExtra("status", 0);
				String did_Status = intent.getStringExtra("DID");
				// Status 1 starts verification with the credentials stored in FList, so
				// getDeviceInfoById must find the DID here.
				if(1==status){
					//设备成功上线
					DeviceInfo deviceInfo =FList.getInstance().getDeviceInfoById(did_Status);
					DevicesManage.getInstance().verification(did_Status, deviceInfo.getUserName(),deviceInfo.getPassWord());
				}
				
				break;
			case "com.echosoft.gcd10000.GET_SET_CONFIG_BY_HTTP":
				// Replies to cmd902 requests. Only those for the selected device are handled, so a
				// reply that arrives after the selection moved to another device is dropped.
				String didHttp = intent.getStringExtra("deviceId");
				//动态设备删除或则设置超时，会出现异常
				if(curSelectedMonitor==null||!didHttp.equals(curSelectedMonitor.getDid())){
					return;
				}
				String xml = intent.getStringExtra("http");

				String tag = intent.getStringExtra("tag");
				// Tags that contain & are dropped here.
				if(tag.contains("&"))
					return;
				// DeviceCap reply for a multi-channel device. Only when it supports both
				// ColorNight and IntelligentNight is the channel's IrCutFilter fetched, with the
				// 1-based channel in the path and the fixed tag that the next branch matches.
				if("GET /System/DeviceCapLiveViewFragment".equals(tag)){
					preIrcutMonitorPositon = curSelectedMonitor.getPosition();
					if(200== HttpUtils.getResponseCode(xml)){
						DEV_CAP cap = XmlUtils.parseCAP(HttpUtils.getResponseXML(xml));
						if(cap!=null&&cap.ColorNight&&cap.IntelligentNight){
							String path = "GET /Images/"+(devices.get(channelCurSelected).getChannel()+1)+"/IrCutFilter";
							DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), path,"GET /Images/1/IrCutFilterLiveViewFragment");
						}else{
							// Otherwise a toast reports no support, the wait dialog closes and the
							// bar returns to no panel. queryIrcut created exitDialog by posting
							// SET_QUILITY_PREPARE first.
							ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
							exitDialog.dismiss();
							controlBarView=CONTROL_BAR_VIEW_SPLITE;
							resetControlBarStatus();
						}
					}else{
						ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
						exitDialog.dismiss();
						controlBarView=CONTROL_BAR_VIEW_SPLITE;
						resetControlBarStatus();
					}

				}else if("GET /Images/1/IrCutFilterLiveViewFragment".equals(tag)){
					// IrCutFilter reply. The parsed IRCUT is kept in ircut for the option buttons,
					// and its Mode picks the highlight: color gives 1, intelligent gives 2,
					// anything else gives 0.
					preIrcutMonitorPositon = curSelectedMonitor.getPosition();
					if(exitDialog!=null)
						exitDialog.dismiss();
					if(200== HttpUtils.getResponseCode(xml)){
						ircut = XmlUtils.parseIRCUT(HttpUtils.getResponseXML(xml));
						if(ircut!=null){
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
						controlBarView=CONTROL_BAR_VIEW_SPLITE;
						resetControlBarStatus();
					}
				}else if("PUT /Images/1/IrCutFilter".equals(tag)){
					if(exitDialog!=null)
						exitDialog.dismiss();
					RESPONSESTATUS response =	XmlUtils.parseResponse(HttpUtils.getResponseXML(xml));
					if(200== HttpUtils.getResponseCode(xml)&&response!=null&&"0".equals(response.statusCode)){
						ToastUtil.showToast(mActivity, getString(R.string.modify_success));
					}else{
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
				// Sent after refreshDeviceStatus; it ends the wait dialog that was opened for a
				// notification target that was not online.
				if(exitDialog!=null){
					exitDialog.dismiss();
					}

				LogManager.e("dev_","liveview_RET_UPDATE_DEVICE_STATUS_SUCCESS" );
			    // A pending notification target is now added to the live-view data and played;
			    // single-channel devices always use channel "0".
			    if(notiDid != null && notiDid.length() > 0){
				     DeviceInfo deviceInfo =FList.getInstance().getDeviceInfoById(notiDid);
				     if(deviceInfo!=null){
				    	 if(deviceInfo.getChannelSize()==1){
				    		 notiChannel = "0";
				    	 }
				     }
			     	FList.getInstance().addLiveViewData(new ChannelInfo(notiDid,Integer.parseInt(notiChannel),false,"","",1));
	                notiDid = "";
	                notiChannel = "";
	                // checkIsAutoPlay picks up the entry just added to FList.
	                checkIsAutoPlay();
	                //保持屏幕常亮
	                mActivity.getWindow().setFlags(
	                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	                // A fragment that was hidden in landscape comes back in the portrait layout.
	                if(isBackByLandscape){
	                	isBackByLandscape = false;
						if(isInitMode==ChannelType.FOUR){
							portraitScreen();
						}else{
							portraitScreenByInitMode();
						}
						ivFullScreen.setVisibility(View.VISIBLE);
						ivFullScreenBack.setVisibility(View.GONE);
						handler.sendEmptyMessage(UPDATE_MONIOR_VIEW_PARAMS);
	                }
			    }
				break;
			//网络变化：断网时关闭视频，恢复后自动重连
			case ConnectivityManager.CONNECTIVITY_ACTION:
				ConnectivityManager cm = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
				// getNetworkInfo returns null for a network type the device does not have, so the
				// branches below handle phones with and without a mobile network.
				NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			    NetworkInfo networkInfo_ = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			    if (networkInfo != null&&networkInfo_!=null) {
			        // With both networks disconnected, every online playing cell is switched to
			        // offline. The cells stay in playDevices so that they can reconnect later.
			        if (!networkInfo.isConnected()&&!networkInfo_.isConnected()) {
			        	ToastUtil.showToast(mActivity, getString(R.string.network_change));
			        	for (MonitorInfo monitor : playDevices) {
			        		if(!monitor.isOffLine){
			        			closeSingleVideoByOnline(monitor);
			        		}
						}
			        	return;
			        }
			        // When a network comes back, offline cells reconnect. On mobile data
			        // (checkConn 2) the user must allow it first, unless allowMobNet is already
			        // set.
			        if(playDevices.size()>0){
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
			    	// Without mobile network info only Wi-Fi decides, and this path shows no
			    	// mobile-data prompt.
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
    /**
     * Cells that getSelectedDevices builds from a ChannelInfo list. The init methods copy them to
     * the front of devices, and every close-all clears them.
     */
    private ArrayList<MonitorInfo> selectedDevices = new ArrayList<MonitorInfo>(16);
    // channelTotal: 四路
    private int channelTotal = 4;
	/** 是否正在录像 */
    // isRecording: 是否录像
	//录像	功能
    private boolean isRecording = false;

    /**
     * Created at field initialisation, so it uses the looper of the thread that constructs the
     * fragment. UI changes from the receiver, from the timer and from delayed timeouts all go
     * through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int position;
            switch (msg.what) {
                case SET_QUILITY_PREPARE:
                    // The wait dialog is built once and reused. The user cannot cancel it, so only
                    // a reply or the 10-second timeout closes it.
                    if (exitDialog == null) {
                        exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
                        exitDialog.setContentView(R.layout.dialog_layout);
                        exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                        exitDialog.setCancelable(false);
                    }
                    exitDialog.show();
                    handler.sendEmptyMessageDelayed(SET_QUILITY_FINISHED, 10 * 1000);
                    break;

                case SET_QUILITY_FINISHED:
                    // exitDialog was created by an earlier SET_QUILITY_PREPARE, the only sender of
                    // this message.
                    if(exitDialog.isShowing()){
                        ToastUtil.showToast(mActivity, getString(R.string.channel_request_timeout));
                        exitDialog.dismiss();
                    }
                    break;
                case UPDATE_MONIOR_VIEW_PARAMS:
                    RelativeLayout.LayoutParams defaultParam = (RelativeLayout.LayoutParams)monitorContent.getLayoutParams();
                    // -1 is MATCH_PARENT, so the width always fills the parent.
                    defaultParam.width = -1;
                    if (fullScreen) {
                        defaultParam.height = -1;
                    } else {
                        defaultParam.height = defaultHeight;
                    }
                    monitorContent.setLayoutParams(defaultParam);
                    break;

                case SET_RECONNECT_FINISHED:
                    // 记录offlineMonitor,不播放
                    if (offLineDidPositions.isEmpty()) {
                        // An empty list means the cell has already reconnected or the state was
                        // cleared on hide.
                        break;
                    }
                    position = msg.arg1;
                    MonitorInfo monitorInfo = devices.get(position);
                    // Only a cell still marked offline switches back to the offline view; a
                    // reconnected cell keeps its views.
                    if (monitorInfo.isOffLine) {
                        monitorView.setViewVisibility(19000, View.VISIBLE, position);
                        monitorView.setViewVisibility(16000, View.GONE, position);
                    }
                    if (offLineDidPositions.contains(position)) {
                        // remove(int) on a List<Integer> removes by index, so indexOf first turns
                        // the position value into its index.
                        offLineDidPositions.remove(offLineDidPositions.indexOf(position));
                    }
                    break;

                case CLOSE_SINGLE_DEVICE:
                    // 1.单路视频播放时删除
                    position = msg.arg1;
                    // The timer passes the position. The cell is switched to offline, not cleared.
                    MonitorInfo delItem = devices.get(position);
                    closeSingleVideoByOnline(delItem);
                    break;

                case SET_TEXT_TITLE:
                    // 更新相关DevID信息
                    position = msg.arg1;
                    // CodeRateTimerTask builds the titles, and they are only applied here.
                    String devID = (String) msg.obj;
                    monitorView.setTextTitle(position, devID);
                    break;

                case SET_PROGRESSBAR_GONE:
                    // 重置登录状态
                    position = msg.arg1;
                    // Hides view 16000 of the cell once frames have arrived.
                    monitorView.setViewVisibility(16000, View.GONE, position);
                    break;
            }
        }
    };

    // 视频相关
    // isSupportZoom: 是否支持数字放大
    private boolean isSupportZoom = false;
    /**
     * Whether audio decoding is on for the selected device. The sound button toggles it; stop-all
     * and going offline turn it off.
     */
    private boolean isAudioDecode = false;
    /**
     * 开启一个可以处理手势的手势识别函数。
     */
    private GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Every swipe on a cell goes through handlerFlingByNetConn, which always consumes the
            // event.
            return handlerFlingByNetConn(e1, e2);
        }


        /**双击切换单画面与多画面**/
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // In digital zoom mode the double tap belongs to the cell's own zoom gesture, and the
            // layout does not change.
            if(isSupportZoom){
                curSelectedMonitor.monitor.gestureListener.onDoubleTap(e);
            }else{
                // A cell in PTZ mode ignores double taps, so the single view used for PTZ stays in
                // place.
                if(curSelectedMonitor.monitor.isPTZCap){//獲取是否支持PTZ雙擊不全屏
                   return true;
                }
                // A double tap toggles between the single view and the grid that was built: from
                // ONE it returns to the grid, and from the grid it shows the selected cell alone.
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
                reQueryQuality();
            }
            return true;
        }

        /**选中某个通道**/
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The touch listener has already moved channelCurSelected. A tap on a cell other than
            // the one whose IR-cut state was loaded closes the IR-cut bar.
            if (controlBarView == CONTROL_BAR_VIEW_IRCUT && curSelectedMonitor.getPosition() != preIrcutMonitorPositon) {
                resetIrcutTv(0);
                // 当前不在菜单栏"Live View"，然后点击屏幕时自动回选择"Live View"
                controlBarView = CONTROL_BAR_VIEW_SPLITE;
                resetControlBarStatus();
            }

            // In a FOUR layout cutMonitor highlights the cell. In any other layout
            // cutMonitorByInitMode runs, which highlights only in NINE and HEX grids but still
            // moves the audio stream.
            if (channelType == ChannelType.FOUR) {
                cutMonitor(channelCurSelected);
            } else {
                cutMonitorByInitMode(channelCurSelected);
            }
            reQueryQuality();
            // A tap on an idle cell opens the single-channel picker, whose result fills this cell
            // through onActivityResult.
            if(devices != null && !curSelectedMonitor.isPlaying()) {
                Intent intent = new Intent(getActivity(), AddSingleChannelActivity.class);
                startActivityForResult(intent, REQUEST_ADD_SINGLE_CHANNEL);
                getActivity().overridePendingTransition(R.anim.anim_zoom_in, R.anim.anim_zoom_out);
            }
            // In full screen a tap also toggles the landscape bars.
            hideOrShowLandscape();
            return true;

        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            // No dragging in PTZ mode.
            if (isSupportPTZ) {
                return;
            }
            isLongPress = true;
            // Raw screen coordinates are used because the dragged view itself moves, which would
            // shift coordinates measured relative to the view.
            startX =(int) e.getRawX();
            startY =(int)e.getRawY();
            if (m_LinearParams == null) {
                m_LinearParams = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1);
            }
            // Cell containers are found through view id 13000 and the position; their params are
            // kept so that the drop can restore them.
            curPressView = (RelativeLayout) monitorView.findView(13000, channelCurSelected);
            params = (LinearLayout.LayoutParams) curPressView.getLayoutParams();
            // only when there is video
           if (checkCurrentItemStatusByCloseSingVideo(channelCurSelected)) {
               mLlDeleteCamera.setVisibility(View.VISIBLE);
               if(!fullScreen){
                   monitorContent.getLocationOnScreen(location);
                   // The drop zone ends 50 dp above the top of the grid. With the grid at y = 300
                   // px and a density of 3, deleteHeight is 300 - 150 = 150 px. In full screen it
                   // is 0, so the cell must be dragged off the top.
                   deleteHeight = location[1]- PublicFunction.dip2px(MyApplication.app,50.0F);
               }else{
                   deleteHeight = 0;
               }
            }
        }

    };

    /**
     * Only inflates the layout and looks up views. Listeners and data are set in initData, which
     * runs later.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ** 保持屏幕常亮
        mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // ** 获取控件
        View view = inflater.inflate(R.layout.fragment_live_view, container, false);

        // The container that the init methods clear and refill with cell views; its height follows
        // UPDATE_MONIOR_VIEW_PARAMS.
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
        // Anchor of the mode popup, which is placed from this view's screen location and size.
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


	/**
	 * The order matters. The receiver is registered first, the working lists exist before
	 * initMonitor reads totalDevices, setViewClickListener creates ptzListener before any PTZ
	 * pointer is shown, and mSlidingMenu is fetched before control uses it.
	 */
	@Override
	protected void initData() {
		// 注册广播
		regFilter();

		mLeftBtn.setBackgroundResource(R.drawable.top_menu_left_selector);
		mRightBtn.setBackgroundResource(R.drawable.top_select_right_selector);
		mTitle.setText(R.string.real_preview);// 实时预览

		mSlidingMenu = ((MainActivity) mActivity).getmSlidingMenu();
		// Gesture callbacks go to onGestureListener, whose handlers read curSelectedMonitor as the
		// touch listener set it.
		gestureDetector = new GestureDetector(getActivity(), onGestureListener);

		totalDevices = new ArrayList<MonitorInfo>(16);
		playDevices = new ArrayList<MonitorInfo>(16);
		nextDecices = new ArrayList<MonitorInfo>(16);
		openLists = new ArrayList<MonitorInfo>(16);
		closeLists = new ArrayList<MonitorInfo>(16);

		// Builds the empty four-cell grid that the screen starts with.
		initMonitor();
		setViewClickListener();
		// fullScreen is false here, so the sliding menu starts in margin touch mode.
		control(!fullScreen);

		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		netConn = new NetConnUtil(mActivity);

		if (session == null) {
			session = PreferenceManager.getDefaultSharedPreferences(mActivity);
		}
		// Account name stored under "account", "local" by default. It prefixes every favourite
		// line.
		username = session.getString("account", "local");

		quality_smooth = getText(R.string.quality_smooth).toString(); // 流畅
		quality_distinct = getText(R.string.quality_distinct).toString();// 清晰
		quality_hd = getText(R.string.quality_hd).toString();// 高清

		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Both branches take the shorter screen side, so defaultHeight does not depend on the
		// orientation at start.
		if (PlayBackFragment.isScreenOriatationPortrait(mActivity)) {
			defaultHeight = metrics.widthPixels * 3 / 4;
		} else {
			defaultHeight = metrics.heightPixels * 3 / 4;
		}

		// 获取设备在线状态
		handler.sendEmptyMessage(UPDATE_MONIOR_VIEW_PARAMS);

		// 判断用户是通过快捷主题进入此界面
		String favo_name = session.getString("favo_name", "");
		// A favourite name that another screen stored enters collect mode. "NONE" is skipped here,
		// and the key is removed once read, so the name applies only once.
		if (favo_name.length() > 0 && !favo_name.equals("NONE")) {
			resetCollectMode(true);
			curCollectName = favo_name;
			session.edit().remove("favo_name").commit();
		}

		// The orientation listener starts before a notification target may begin to play.
		startListener();

		// A notification that opened the app plays its channel right away.
		goLiveByNoti();
	}

	/**
	 * Most controls share onClick, where one DoubleClickAble check debounces them after the
	 * favourite and PTZ checkbox cases.
	 */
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
		// The zoom and focus buttons of both bars act on press and on release, so they use
		// ptzListener instead of onClick.
		mPlus.setOnTouchListener(ptzListener);
		mReduce.setOnTouchListener(ptzListener);
		mPlus_foucs.setOnTouchListener(ptzListener);
		mReduce_focus.setOnTouchListener(ptzListener);

		// 横屏的大小焦距，大小焦点
		land_iv_plus.setOnTouchListener(ptzListener);
		land_iv_reduce.setOnTouchListener(ptzListener);
		land_iv_plus_foucus.setOnTouchListener(ptzListener);
		land_iv_reduce_focus.setOnTouchListener(ptzListener);

		// One SpeakListener serves both talk buttons and is set on each as both click and touch
		// listener.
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
	 * Replaces the portrait quality views that resetImageQuality colours; no listeners are
	 * attached here.
	 */
	public void setView(TextView lowQuality, TextView midQuality,
			TextView highQuality) {

		this.lowQuality = lowQuality;
		this.midQuality = midQuality;
		this.highQuality = highQuality;

	}

	/**
	 * Replaces the portrait split buttons that modeChange selects and checkClickId reads; no
	 * listeners are attached here.
	 */
	public void setLiveView(ImageView mImgOne, ImageView mImgFour,
			ImageView mImgNine, ImageView mImgHex) {

		this.mImgOne = mImgOne;
		this.mImgFour = mImgFour;
		this.mImgNine = mImgNine;
		this.mImgHex = mImgHex;
	}

	// 注册广播
	private void regFilter() {
		// Each action listed here has a case in receiver, and a case whose action is not listed
		// would never run.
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

		// Registered on the activity, so onDestroy must unregister it from the same activity.
		getActivity().registerReceiver(receiver, filter);
	}

	// 手动录像时：改变录像图标为正在动态显示
	public void startVideoImage() {
		// The record drawable is an AnimationDrawable. Its portrait instance is kept in animation
		// so that stopVideoImage can stop it.
		mImgRecord.setImageResource(R.drawable.fg_video_recode);
		animation = (AnimationDrawable) mImgRecord.getDrawable();
		animation.start();

		mImgRecordLand.setImageResource(R.drawable.fg_video_recode_land);
		((AnimationDrawable) mImgRecordLand.getDrawable()).start();

		ToastUtil.showToast(mActivity, getString(R.string.record_ing));

		// Both bars show the record button as selected.
		mLlRecord.setSelected(true);
		mLlRecordLand.setSelected(true);
	}

	// 停止录像：恢复录像图标
	public void stopVideoImage() {
		// Stops animation only while it runs. If talking started later, animation holds the speak
		// animation instead.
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
		// Works on the current devices list, so callers clear it first. The size is rounded up to
		// whole pages of four: 5 selected cells give playMode 1 and channelTotal (5 / 4 + 1) * 4 =
		// 8, with empty cells at positions 5 to 7.
		monitorContent.removeAllViews();

		monitorView = new MonitorView(mActivity);

		// 获取是否有选定设备的数目--初始化为四路
		int selectedSize = selectedDevices.size();
		int playMode = selectedSize % 4 == 0 ? 0 : 1;

		// 初始化为四路模式
		channelTotal = (selectedSize / 4 + playMode) * 4;
		// With nothing selected the grid is one page of four empty cells.
		if (selectedSize == 0) {
			channelTotal = 4;

			for (int i = 0; i < channelTotal; i++) {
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

		// Monitors are bound only when MonitorView returned one per cell. totalDevices holds the
		// same selected cell objects, so binding its first entries too keeps both lists on the
		// same Monitor.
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

		// initMonitor always builds a four-cell grid, so isInitMode becomes FOUR whatever it was
		// before.
		isInitMode = ChannelType.FOUR;
		if (channelType != ChannelType.FOUR) {
			channelType = ChannelType.FOUR;
			modeChange(ChannelType.FOUR);
		}

	}

	// 九路、十六路、四路模式: 监视器----可触摸的频道事件
	private void touchOperateListener(List<Monitor> monitorListTmp) {

		// Zoom is off on every new monitor; resetSupportZoom later turns it on for one cell.
		for (Monitor monitor : monitorListTmp) {
			monitor.support_zoom = false;

			monitor.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// While recording, touches on any cell are consumed, so the selection cannot
					// move.
					if (isRecording) {// 正在录像不支持查看其它通道视频
						ToastUtil.showToast(mActivity, getText(
								R.string.record_ing).toString());
						return true;
					}

					channelOldSelected = channelCurSelected;
					// Each cell view id is 14000 plus its position, so a touch on view 14005
					// selects position 5.
					channelCurSelected = v.getId() - 14000;// 如：14259
															// -14000

					if (channelOldSelected != channelCurSelected) {
						isChannelChange = true;
					}

					// devices can be null after onDestroy.
					if (devices == null || devices.size() == 0) {
						return true;
					}

					// 当前频道监视器
					curSelectedMonitor = devices
							.get(channelCurSelected);

					if (isLongPress) {// 拖拽过程中监听

						// Without a pressed view there is nothing to drag, so the event goes to
						// gestureDetector.
						if (curPressView == null) {
							isLongPress = true;

							return gestureDetector.onTouchEvent(event);

						}

						switch (event.getAction()) {

						case MotionEvent.ACTION_MOVE:

							// The deltas are measured from the long-press point. Left and right
							// margins move in opposite directions, so the cell shifts without
							// changing width; the vertical margins work the same way.
							int deltaX = (int) event.getRawX() - startX;
							int deltaY = (int) event.getRawY() - startY;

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

							// Only a playing cell can be dropped on the delete strip. The strip
							// turns red while the cell's top is above deleteHeight.
							if (checkCurrentItemStatusByCloseSingVideo(channelCurSelected)) {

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

							// Drop: the earlier params return, the drag state is cleared, and the
							// strip is hidden and reset.
							curPressView.setLayoutParams(params);
							isLongPress = false;
							curPressView = null;
							params = null;

							mLlDeleteCamera.setVisibility(View.GONE);
							mLlDeleteCamera
									.setBackgroundResource(R.color.colorPrimaryNormal);
							mImgDeleteCamera
									.setImageResource(R.drawable.delete_camera_1);

							// A drop on the strip leaves collect mode and closes the cell's video
							// with isKeep true, so the grid layout stays even if that was the last
							// stream.
							if (isTouchDelete) {// 拖到删除区域：关闭视频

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

						// Without a drag, every event goes to gestureDetector.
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
		// Returns true for every swipe. In zoom mode swipes are consumed without effect, in PTZ
		// mode they pan the camera, and otherwise they move to the previous or next channel or
		// page.
		float x_distance = e2.getX() - e1.getX();

		if(isSupportZoom){
			
			return true;
			
		}
		
		else if (curSelectedMonitor.monitor.isPTZCap) {
			// 设备云台能力
			float y_distance = e2.getY() - e1.getY();
			// The names are crossed: xAbsolute holds the vertical distance and yAbsolute the
			// horizontal one. A horizontal pan needs more than 20 px of horizontal travel and more
			// horizontal than vertical travel.
			float xAbsolute = Math.abs(y_distance);
			float yAbsolute = Math.abs(x_distance);

			// A swipe of +120 px in x and +30 px in y sends "left", and one of -120 px sends
			// "right". For vertical swipes, moving the finger down sends "up" and moving it up
			// sends "down".
			if (x_distance > FLING_MIN_DISTANCE && yAbsolute > xAbsolute) {

				ptzAuto("left");

				ToastUtil.showToast(mActivity, getString(R.string.ptzleft));

				return true;

			} else if (x_distance < -FLING_MIN_DISTANCE && yAbsolute > xAbsolute) {

				ptzAuto("right");

				ToastUtil.showToast(mActivity, getString(R.string.ptzright));
				return true;

			}
			// 上移
			if (y_distance > FLING_MIN_DISTANCE && xAbsolute > yAbsolute) {

				ptzAuto("up");

				ToastUtil.showToast(mActivity, getString(R.string.ptzup));
				return true;

			} else if (y_distance < -FLING_MIN_DISTANCE && xAbsolute > yAbsolute) {

				ptzAuto("down");

				ToastUtil.showToast(mActivity, getString(R.string.ptzdown));
				return true;
			}

			return true;

		} else {
			// Any open panel closes before a channel swipe.
			if (controlBarView != CONTROL_BAR_VIEW_SPLITE) {
				resetIrcutTv(0);
				controlBarView = CONTROL_BAR_VIEW_SPLITE;
				resetControlBarStatus();
			}
			// A cell whose renderer has a non-zero m_rate keeps swipes to itself, so no channel
			// change happens.
			if (curSelectedMonitor != null
					&& curSelectedMonitor.monitor.glRenderer.m_rate != 0) {
				return true;
			}
			// A finger moving right (positive x) goes back (0) and one moving left goes forward
			// (1). isChannelChange is set first so that the audio stream follows the new
			// selection.
			if (x_distance > FLING_MIN_DISTANCE) {
				isChannelChange = true;
				if (channelType == ChannelType.ONE) {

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

			} else if (x_distance < -FLING_MIN_DISTANCE) {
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
		// With the quality panel open, the panel follows the selected cell; if that cell is idle,
		// the panel closes.
		if (controlBarView == CONTROL_BAR_VIEW_QUALITY) {

			MonitorInfo monitorView = curSelectedMonitor;

			if (monitorView.isPlaying()) {
				resetImageQuality(monitorView.getQuality());
			} else { // 不在播则重置
				controlBarView = CONTROL_BAR_VIEW_SPLITE;
				resetControlBarStatus();
			}
		}
	}

	/**
	 * 滑动切换后，画质控制栏打开时刷新当前通道的画质显示
	 */
	private void reQueryQualityByFling() {
		// Same as reQueryQuality, but it reads the cell from devices and leaves the panel open for
		// an idle cell.
		if (controlBarView == CONTROL_BAR_VIEW_QUALITY && devices.get(channelCurSelected).isPlaying()) {
			MonitorInfo monitorView = devices.get(channelCurSelected);
			resetImageQuality(monitorView.getQuality());
		}
	}

	/**
	 * Shows the four-cell page that contains channelCurSelected. With 8 cells and position 6, the
	 * indicators read page 1 of 2.
	 */
	private void viewFourChannel() {

		// 如果是单个时候，需要重置回来
		if (channelType != ChannelType.FOUR) {
			channelType = ChannelType.FOUR;
			modeChange(ChannelType.FOUR);
		}

		// Keeps curSelectedMonitor equal to devices.get(channelCurSelected) before cutMonitor
		// reads it.
		curSelectedMonitor = devices.get(channelCurSelected);

		cutMonitor(channelCurSelected);
		monitorView.viewMore(channelCurSelected, channelTotal);

		indicatorsView.setPageInfo((channelCurSelected)/4, channelTotal/4);
		indicatorsViewLand.setPageInfo((channelCurSelected)/4, channelTotal/4);
	}

	/**
	 * Single view, with one indicator dot per cell: position 6 of 8 shows dot 6 of 8.
	 */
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

	// resultId: 0 = previous channel, 1 = next channel
	private void doSingleResult(int resultId) {
		// Steps the selection by one cell, clamped to 0 and channelTotal - 1. At either end the
		// selection stays put and isChannelChange is cleared, so no audio switch follows. Streams
		// are swapped for the new page before the view changes.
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
		// la is the number of four-cell pages and lc the current page. With 8 cells and position
		// 5, la is 2 and lc is 1, so next stops (lc becomes 2, not below 2) and previous moves to
		// position 1.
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
				// The page is shown first; then the page's streams open and those of the old page
				// close.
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

	/**
	 * Highlights the cell. When the selection changed and live audio is on, the audio stream moves
	 * from channelSupportAudio to curSelectedMonitor, so callers must set curSelectedMonitor
	 * first.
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

		// Cleared every time, so that the next change of selection is detected afresh.
		isChannelChange = false;
	}

	/**
	 * Android calls this only for configuration changes that the hosting activity handles itself.
	 * The layout chosen for the new orientation depends on the grid that was built.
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
		handler.sendEmptyMessage(UPDATE_MONIOR_VIEW_PARAMS);
	}

	/**
	 * Hides every option panel and popup. The change*Status(false) calls at the end make
	 * modeLLayoutLand visible again, so only the landscape mode bar remains.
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
	 * Order: the PTZ pointer is hidden, the panels close, the full-screen flag is set, the
	 * portrait bars give way to the landscape ones, the grid is resized for full screen,
	 * sliding-menu touch is disabled, and any open PTZ panel moves to the landscape bar.
	 */
	private void landscapeScreen() {

		showPtzPointer(false);

		change();

		controlBarView = CONTROL_BAR_VIEW_SPLITE;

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

		// The full-screen layout call depends on the size of the grid that was built.
		if (isInitMode == ChannelType.HEX) {
			monitorView.fullScreenViewByHex(channelTotal, fullScreen);
		} else if (isInitMode == ChannelType.NINE) {
			monitorView.fullScreenViewByNine(channelTotal, fullScreen);
		} else {
			monitorView.fullScreenView(channelTotal, fullScreen);
		}

		control(!fullScreen);

		// An open portrait PTZ panel reappears in the landscape bar with its checkbox selected.
		// closeOperateFocus then hides the portrait side and drops the pointer layout.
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
	 * Mirror of landscapeScreen. Here the grid is resized with fullScreenView for every grid size;
	 * nine- and sixteen-cell grids normally go through portraitScreenByInitMode.
	 */
	private void portraitScreen() {

		showPtzPointer(false);

		change();

		controlBarView = CONTROL_BAR_VIEW_SPLITE;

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
	 * true restores margin touch on the sliding menu. In full screen, menu swipes are turned off
	 * so they do not compete with cell gestures.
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

		// Auto-play runs only while MainActivity.mLastPosition is 2 and no notification target is
		// pending; onHiddenChanged handles the notification path.
		if (((MainActivity) mActivity).mLastPosition == 2 && (notiDid == null || notiDid.length() == 0)) {
			checkIsAutoPlay();
		}

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {

			// Hidden branch. Any pending notification is dropped, and FList's live-view data is
			// rebuilt from the grid: playing cells are flagged true, idle cells with a DID are
			// flagged false, and cells without a DID are skipped.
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

				// The selection is kept so that startAutoPlayByHidden can restore it.
				hiddenSelected = channelCurSelected;

				// Analysis FList to string
				if (FList.getInstance().getLiveViewsSize() > 0) {
					// The saved grid and its size (4, 9 or 16) are written to preferences so that
					// stop-all can restore them later.
					String lastPlayInformation = SharedPreferenceUtil
							.listToString(FList.getInstance().getLiveViewLists());

					if (null != lastPlayInformation) {
						SharedPreferences.Editor edit = session.edit();
						edit.putString("lastPlayInformation", lastPlayInformation);
						edit.putInt("lastPlayInitMode",
								isInitMode == ChannelType.FOUR ? 4 : isInitMode == ChannelType.NINE ? 9 : 16);
						edit.commit();
					}
				}
			}

			// Streams close and the grid resets to empty cells without building views
			// (isForwardGetData false); showing the fragment rebuilds them.
			if (ChannelType.FOUR == isInitMode) {
				closeAllVideo(true, false);
			} else {
				closeAllVideoByInitMode(true, isInitMode, false);
			}
			// setFlags(0, FLAG_KEEP_SCREEN_ON) clears only that flag.
			mActivity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			// Records whether the fragment was left in landscape, so that showing it again can
			// return to the portrait layout.
			isBackByLandscape = isScreenLandscape();

			if (!offLineDidPositions.isEmpty()) {
				offLineDidPositions.clear();
			}
			// Removes every pending message, including reconnect and quality timeouts, because
			// their positions refer to the closed grid.
			handler.removeCallbacksAndMessages(null);
			// the other pages must not be rotated by this page's sensor listener
			mOrientationListener.disable();

		} else {
			// Shown branch. Sensor rotation resumes, a favourite name passed by another screen
			// sets or clears collect mode, and playback restarts from FList or from a
			// notification.
			mOrientationListener.enable();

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
				// A notification target is read only once: its preference keys are removed right
				// away.
				if (notiDid != null && notiDid.length() > 0) {
					// Clear the last message notification information
					session.edit().remove("noti_did").apply();
					session.edit().remove("noti_channel").apply();

					// If the device is not in status 1, the status is refreshed instead of
					// starting playback. A device no longer in the list is not played.
					if (FList.getInstance().getDeviceInfoById(notiDid) == null) {
						notiDid = "";
						checkIsAutoPlay();
					} else if (FList.getInstance().getDeviceInfoById(notiDid).getStatus() != 1) {
						handler.sendEmptyMessage(SET_QUILITY_PREPARE);

						refreshDeviceStatus(notiDid);

					} else {
						if (FList.getInstance().getDeviceInfoById(notiDid).getChannelSize() == 1) {
							notiChannel = "0";
						}
						FList.getInstance().addLiveViewData(
								new ChannelInfo(notiDid, Integer.parseInt(notiChannel), false, "", "", 1));
						notiDid = "";
						notiChannel = "";

						checkIsAutoPlay();
					}
				} else {
					checkIsAutoPlay();
				}

			}

			// Keeps the screen on while the live view is visible.
			mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			// if is background return and switch to is landscape need to
			// switch to portrait
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

			// A fragment hidden in landscape comes back in the portrait layout, and the grid
			// height is reset.
			if (isBackByLandscape) {
				isBackByLandscape = false;

				if (isInitMode == ChannelType.FOUR) {
					portraitScreen();
				} else {
					portraitScreenByInitMode();
				}

				ivFullScreen.setVisibility(View.VISIBLE);
				ivFullScreenBack.setVisibility(View.GONE);
				handler.sendEmptyMessage(UPDATE_MONIOR_VIEW_PARAMS);
			}

			// Coming back from playback selects the cell that shows the same DID and channel and
			// toggles its view, from single view to grid or from grid to single view. The target
			// DID is then cleared.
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
					PlayBackFragment.goLiveviewDid = null;
				}
			}

		}

		// Set last, so the code above still sees the previous value.
		isHidden = hidden;
	}

	/**
	 * Called once from initData. It makes the same decisions as the shown branch of
	 * onHiddenChanged, except that an unknown device plays nothing and nothing plays when no
	 * notification is pending.
	 */
	private void goLiveByNoti() {
		notiDid = session.getString("noti_did", "");
		notiChannel = session.getString("noti_channel", "");
		if (notiDid != null && notiDid.length() > 0) {
			// Clear the last message notification information
			session.edit().remove("noti_did").apply();
			session.edit().remove("noti_channel").apply();

			// A device no longer in the list is not played.
			if (FList.getInstance().getDeviceInfoById(notiDid) == null) {
				notiDid = "";
			} else if (FList.getInstance().getDeviceInfoById(notiDid).getStatus() != 1) {
				handler.sendEmptyMessage(SET_QUILITY_PREPARE);

				refreshDeviceStatus(notiDid);

			} else {
				DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(notiDid);
				if (null != deviceInfo) {
					if (deviceInfo.getChannelSize() == 1) {
						notiChannel = "0";
					}
				}

				// As everywhere, the channel is used as stored (0-based). Single-channel devices are
				// forced to channel 0 first.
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
					handler.sendEmptyMessage(UPDATE_MONIOR_VIEW_PARAMS);
				}
			}
		}
	}

	/**
	 * FList.isDeviceMenegment chooses between a fresh four-cell start (startAutoPlay) and
	 * restoring the saved grid and selection (startAutoPlayByHidden); the flag is cleared after
	 * either. With no live-view data, empty cells are built only if none exist yet.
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

	/**
	 * Rebuilds the grid from the saved ChannelInfo entries in the mode held in isInitMode, and
	 * reopens every entry whose isPlay flag is set, on any page.
	 */
	private void startAutoPlayByHidden(List<ChannelInfo> deviceIdList) {
		if (deviceIdList == null || deviceIdList.size() == 0) {
			return;
		}

		channelCurSelected = hiddenSelected;
		hiddenSelected = 0;

		// All lists are emptied before the rebuild, and FList's live-view data is consumed.
		selectedDevices.clear();
		playDevices.clear();
		totalDevices.clear();
		devices.clear();

		getSelectedDevices(deviceIdList);

		totalDevices.addAll(selectedDevices);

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

		// A saved selection beyond the new grid moves to the last real cell: a saved 10 with 8
		// cells and 5 selected devices gives 4.
		if (channelCurSelected > devices.size() - 1) {
			channelCurSelected = selectedDevices.size() - 1;
		}

		curSelectedMonitor = devices.get(channelCurSelected);

		// collect the devices that are still playing
		for (MonitorInfo deviceInfo : devices) {
			// Cells created with isPlay true count as playing; each gets its listener registered
			// and is collected for opening.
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

		// Cells are grouped into one ChannelVO per device wherever ChannelVO.equals matches, so a
		// masked device opens all its channels with one call.
		if (!autoDevices.isEmpty()) {
			List<ChannelVO> channelVos = new ArrayList<ChannelVO>(1);
			for (MonitorInfo monitorInfo : autoDevices) {
				ChannelVO channelVo = new ChannelVO();
				String did = monitorInfo.getDid();
				DeviceInfo deviceInfo = monitorInfo.getDeviceInfo();
				// The channel comes from the monitor that the init method bound to this same cell.
				int mChannel = monitorInfo.monitor.getMchannel();

				channelVo.did = did;
				channelVo.size = deviceInfo.getChannelSize();
				channelVo.channels.add(mChannel);
				channelVo.isMask = deviceInfo.isOpenMask();

				if (channelVos.contains(channelVo)) {
					channelVos.get(channelVos.indexOf(channelVo)).channels.add(mChannel);
				} else {
					channelVos.add(channelVo);
				}
			}

			// A masked multi-channel device gets one open with a mask string from getChannel, a
			// masked single-channel device opens "0", and other devices get one open per channel.
			// Every open asks for quality 5.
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

		// The view depends on how many cells restarted: exactly one gives single view, otherwise
		// the grid page of the selection is shown.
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

		// The stop-all buttons switch to their close state.
		if (!mImgStopAll.isSelected()) {
			mImgStopAll.setSelected(true);
			tv_all_stop.setText(getResources().getString(R.string.live_buttom_closeAll));
			tv_all_stop_land.setText(getResources().getString(R.string.live_buttom_closeAll));
			mImgStopAllLand.setSelected(true);
		}

		// Starts the title timer unless one is already running.
		if (mTimer == null) {
			mTimer = new Timer();
			mTimer.schedule(new CodeRateTimerTask(), 5000, 2000);
		}
	}

    /**
     * Always starts in a fresh four-cell grid at position 0. Only the first page plays; later
     * pages start when the user swipes to them.
     */
    private void startAutoPlay(List<ChannelInfo> channelInfoList) {
        if (channelInfoList == null || channelInfoList.size() == 0) {
            return;
        }

        channelCurSelected = 0;

        selectedDevices.clear();
        devices.clear();
        playDevices.clear();
        totalDevices.clear();
        getSelectedDevices(channelInfoList);
        totalDevices.addAll(selectedDevices);

        // One passed channel plays in single view.
        boolean viewTag = channelInfoList.size() == 1;
        FList.getInstance().clearLiveViews();
        initMonitor();
        runAutoPlay(viewTag);
    }

    private void runAutoPlay(boolean viewTag) {
        // channelCurSelected is 0 when startAutoPlay calls this, so page is 0 and cells 0 to 3 are
        // tried. initMonitor pads devices to a multiple of four, so these indexes exist.
        int page = channelCurSelected / 4;
        curSelectedMonitor = devices.get(channelCurSelected);

        List<MonitorInfo> monitorInfoList = new ArrayList<>(4);
        for (int i = page * 4, counter = (page + 1) * 4; i < counter; i++) {
            MonitorInfo monitorInfo = devices.get(i);
            Monitor monitor = monitorInfo.monitor;
            String did = monitor == null ? null : monitor.getDID();
            // Cells whose monitor has no DID are skipped.
            if (monitor == null || TextUtils.isEmpty(did)) {
                continue;
            }

            monitorView.setViewVisibility(15000, View.GONE, monitorInfo.getPosition());
            monitorView.setViewVisibility(16000, View.VISIBLE, monitorInfo.getPosition());
            DevicesManage.getInstance().regAVListener(did, monitor.getMchannel(), monitor);
            monitorInfoList.add(monitorInfo);
        }

        if (!monitorInfoList.isEmpty()) {
            List<ChannelVO> channelVO = new ArrayList<>(1);
            // counter starts at 0 and monitorInfoList holds at most four entries, so counter / 4
            // stays 0 and the test passes for page 0.
            for (int i = 0, counter = 0; i < monitorInfoList.size(); i++) {
                ChannelVO vo = new ChannelVO();
                MonitorInfo info = monitorInfoList.get(i);
                String did = info.getDid();
                DeviceInfo deviceInfo = info.getDeviceInfo();
                int channel = info.monitor.getMchannel();
                vo.did = did;
                vo.size = deviceInfo.getChannelSize();
                vo.channels.add(channel);
                vo.isMask = deviceInfo.isOpenMask();
                if (counter++ / 4 == page) {
                    int index = channelVO.indexOf(vo);
                    if (channelVO.contains(vo)) {
                        channelVO.get(index).channels.add(channel);
                    } else {
                        channelVO.add(vo);
                    }
                }
            }
            for (ChannelVO vo : channelVO) {
                if (vo.isMask) {
                    String channelStr = "0";
                    if (vo.size > 1) {
                        channelStr = getChannel(vo.channels, vo.size);
                    }
                    openVideoStream(vo.did, channelStr, 5);
                } else {
                    for (int channel : vo.channels) {
                        openVideoStream(vo.did, Integer.toString(channel), 5);
                    }
                }
            }
            for (MonitorInfo info : monitorInfoList) {
                info.setPlaying(true);
                playDevices.add(info);
            }
        }

        // The indicators show page channelCurSelected of channelTotal / 4, which is page 0 here.
        indicatorsView.setPageInfo(channelCurSelected, channelTotal / 4);
        indicatorsViewLand.setPageInfo(channelCurSelected, channelTotal / 4);

        if (viewTag) {
            viewOneChannel();
        }
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new CodeRateTimerTask(), 5 * 1000, 2 * 1000);
        }

        if (!mImgStopAll.isSelected()) {
            mImgStopAll.setSelected(true);

            tv_all_stop.setText(getResources().getString(R.string.live_buttom_closeAll));
            tv_all_stop_land.setText(getResources().getString(R.string.live_buttom_closeAll));

            mImgStopAllLand.setSelected(true);

        }

        // Live audio starts on the selected cell, and channelSupportAudio records it so that
        // cutMonitor can move the stream later.
        isSupportAudio = true;
        DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
        channelSupportAudio = channelCurSelected;

    }

    // Builds "mask" followed by one flag per channel: "1" if the channel is in the list, else "0"
    private static String getChannel(List<Integer> channels, int size) {
        // With channels [0, 2] and size 4 the result is "mask1010". A capacity of size + 4 fits
        // "mask" plus one flag per channel.
        StringBuilder builder = new StringBuilder(size + 4);
        builder.append("mask");
        for (int i = 0; i < size; i++) {
            if (channels.contains(i)) {
                builder.append("1");
            } else {
                builder.append("0");
            }
        }
        return builder.toString();
    }
	/**
	 * Collect mode ends first on any press except the active split button or a control that is not
	 * a split or stop-all button. The PTZ checkboxes are handled before the DoubleClickAble check,
	 * so they are not debounced.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (isCollectMode && !checkClickId(id)) {
			resetCollectMode(false);
		}

		// The favourite button removes the current favourite after confirmation, or asks for a new
		// name.
		if (id==R.id.ll_port_favo || id == R.id.land_ll_favo) {
			if (isCollectMode) {
				new AlertDialog.Builder(mActivity).setTitle(getString(R.string.collection_cancel_success))
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Removes the lines that start with username&name& from the favourite
						// file, then reloads favoList.
						FileOperation.delete2File2(mActivity, FileOperation.FavoriteFile, username+"&"+curCollectName+"&");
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
		// Each PTZ checkbox opens its panel when it is not selected, and closes all panels (flag
		// 4) when it is. An idle or offline cell ignores the press.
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

		// The remaining buttons share one debounce.
		if (DoubleClickAble.isFastDoubleClick()) return;
		
		switch (id){
			case R.id.ll_port_back:
			case R.id.land_ll_back:
				// Buttons that act on the selected stream need a playing, online cell.
				if (!checkCurrentItemStatus(channelCurSelected)) return;
				switchBackView();
				break;
			case R.id.land_ll_sound:
			case R.id.ll_sound:
				if (!checkCurrentItemStatus(channelCurSelected)) return;
				resetSupportAudio();
				break;
			case R.id.iv_left_back:
				if (isRecording) {
					ToastUtil.showToast(mActivity, getString(R.string.record_ing));
					return;
				}

				// Toggles the secondary menu.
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
				startActivityForResult(addChannel, REQUEST_ADD_MORE_CHANNEL);
				break;
			case R.id.iv_all_stop:
			case R.id.land_iv_all_stop:
				// With nothing playing the press means restore, and it goes ahead only when a
				// saved list exists whose every DID FList still knows.
				if (playDevices.size() <= 0) {
                    session = PreferenceManager.getDefaultSharedPreferences(mActivity);
                    String data = session.getString("lastPlayInformation", null);
                    if (data == null) {
                        return;
                    }
                    // The saved string is turned back into ChannelInfo entries by
                    // SharedPreferenceUtil.
                    liveViewListsTemp = SharedPreferenceUtil.StringToList(data);
					if (!checkRestorePlay(liveViewListsTemp)) return;
				}

				if (liveViewLists == null) {
					liveViewLists = new ArrayList<ChannelInfo>();
				}
				// With something playing, the press snapshots every playing cell and every idle
				// cell whose DID FList still knows, closes everything, rebuilds empty cells, and
				// saves the snapshot together with the grid size.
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
                    // The grid keeps its size, and the landscape layout is applied again to the
                    // new cells.
                    if (ChannelType.FOUR == isInitMode) {
                        closeAllVideo(true, true);
                        if (isScreenLandscape())
                            landscapeScreen();
                    } else {
                        closeAllVideoByInitMode(true, isInitMode, true);
                        if (isScreenLandscape())
                            landscapeScreenByInitMode();
                    }

                    // Pending timeouts refer to the closed cells and are dropped.
                    handler.removeCallbacksAndMessages(null);
					if (liveViewLists.size() > 0) {
						String tempStr = SharedPreferenceUtil.listToString(liveViewLists);
						if (null != tempStr) {
							session = PreferenceManager.getDefaultSharedPreferences(mActivity);
							SharedPreferences.Editor edit = session.edit();
							edit.putString("lastPlayInformation", tempStr);
							edit.putInt("lastPlayInitMode", isInitMode == ChannelType.FOUR ? 4 : isInitMode == ChannelType.NINE ? 9 : 16);
							edit.commit();
						}
					}

				} else {
                    // Restore path. The grid size comes from lastPlayInitMode (4 gives FOUR, 9
                    // gives NINE, any other value HEX), and startAutoPlayByHidden reopens the
                    // saved cells.
                    session = PreferenceManager.getDefaultSharedPreferences(mActivity);
                    String data = session.getString("lastPlayInformation", null);
                    if (data != null) {
                        liveViewListsTemp = SharedPreferenceUtil.StringToList(data);
                        if (!checkRestorePlay(liveViewListsTemp)) return;
                    }
                    // Without a stored value the four-cell grid is used.
                    int lastMode = session.getInt("lastPlayInitMode", 4);
                    if (lastMode == 4) {
                        isInitMode = ChannelType.FOUR;
                    } else if (lastMode == 9) {
                        isInitMode = ChannelType.NINE;
                    } else {
                        isInitMode = ChannelType.HEX;
                    }

                    if (data != null) {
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
				// Opens or closes the quality panel for the selected cell and asks the device for
				// its current quality.
				queryVideoQuality(devices.get(channelCurSelected));
                break;
			case R.id.land_ll_zoom_out:
			case R.id.ll_zoom_out:
				if (!checkCurrentItemStatus(channelCurSelected)) return;
				if (isRecording) {
					ToastUtil.showToast(mActivity, getString(R.string.record_ing));
					return;
				}
				// Toggles digital zoom; refused while recording.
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

                // A did missing from FList, or a device without isDoubleIrcut, is refused.
                String did = devices.get(channelCurSelected).getDid();
                DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
                if (deviceInfo == null || !deviceInfo.isDoubleIrcut) {
                    ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                    return;
                }

				// queryIrcut gets the FList entry so that it can tell single-channel from
				// multi-channel devices.
				queryIrcut(devices.get(channelCurSelected), deviceInfo);
                break;
			case R.id.live_land_iv_back:
				// The back button requests portrait. mClickPort false keeps the sensor listener
				// from turning back to landscape before the device is upright.
				mClick=true;
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				mIsLand=false;
                mClickPort = false;
				break;
			case R.id.liveview_page_one_img:
			case R.id.land_btn_split_1:
				// Each split button acts only when its layout is not already shown; it then
				// updates the mode icon and closes the mode popup.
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

				// The full-screen button requests landscape. mClickLand false keeps the sensor
				// listener from returning to portrait until the device is turned.
				mClick=true;
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mIsLand=true;
				mClickLand = false;

                break;
			case R.id.ll_capture:
			case R.id.land_ll_capture:
				if (!checkCurrentItemStatus(channelCurSelected)) return;
				// A snapshot needs a decoded YUV frame on the selected cell; without one the press
				// does nothing.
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
				// Record presses within 3 s of the last accepted one are ignored; diffTime > 0
				// also accepts a press when the clock went backwards.
				if (diffTime > 0 && diffTime < 3000) {
					return;
				}
				lastClickTime = currentTime;
				singleRecording();
				break;
			case R.id.tv_quality_high:
			case R.id.land_tv_quality_high:

				if (!checkCurrentItemStatus(channelCurSelected)) return;
				// High quality is code 6, and a cell already at 6 is left alone.
				if (curSelectedMonitor.getQuality() == 6)
					return;
				if (popQuality!=null) {
					popQuality.dismiss();
				}
				resetImageQuality(6);
                // keepOnlyHigh runs before the selected cell is set to 6, and that cell is not at
                // 6 (checked above), so it moves the first other playing cell at 6 down to 5.
                keepOnlyHigh();
				setImageQuality(6);
				// The wait dialog stays until the RET_SET_DEVICEQUALITY reply or the 10 s timeout.
				handler.sendEmptyMessage(SET_QUILITY_PREPARE);
                if (!isScreenLandscape()) {
                    changeQualityStatus(false);
                }

				break;
			case R.id.tv_quality_mid:
			case R.id.land_tv_quality_mid:
				if (!checkCurrentItemStatus(channelCurSelected)) return;
				// Middle quality is code 1 and low quality code 5. Unlike the high option they do
				// not colour the panel in advance; the reply does.
				if (curSelectedMonitor.getQuality() == 1)
					return;
				if (popQuality!=null) {
					popQuality.dismiss();
				}
				setImageQuality(1);
				handler.sendEmptyMessage(SET_QUILITY_PREPARE);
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
				handler.sendEmptyMessage(SET_QUILITY_PREPARE);
                if (!isScreenLandscape()) {
                    changeQualityStatus(false);
                }

				break;

			case R.id.tv_ircut_normal:
			case R.id.land_tv_ircut_normal:
                // ircut is set by the IrCutFilter reply, and these options appear only after the
                // IR-cut bar opened. The old mode is saved so that a failed PUT can highlight it
                // again.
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
			// Closes every other panel, then toggles the mode popup; a new PopLiveview is built
			// each time it opens.
			case R.id.ll_liveview:
				if (popQuality!=null) {
							popQuality.dismiss();
						}
                qualityLLayout.setVisibility(View.GONE);
                ptzLLayout.setVisibility(View.GONE);
                ircutlayout.setVisibility(View.GONE);
                qualityLLayoutLand.setVisibility(View.GONE);
                ptzLLayoutLand.setVisibility(View.GONE);
                ircutLayoutLand.setVisibility(View.GONE);
				if (popLiveview==null) {
					popLiveview = new PopLiveview(this,this,ll_liveview.getWidth()/2,0);
					int[] location =new int[2];
			        ll_liveview.getLocationOnScreen(location);
					popLiveview.setFocusable(true);
					popLiveview.setOutsideTouchable(true);
					popLiveview.update();
					// The popup's bottom edge lines up with the bottom of ll_liveview: y = top +
					// height - popup height.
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

	/**
	 * One timed PTZ step in the given direction for the selected cell, at the speed in the
	 * "ptz_speed" preference (5 by default). Cells without a DID are skipped.
	 */
	private void ptzAuto(String type) {
		MonitorInfo one = devices.get(channelCurSelected);
		if (one == null) {
			ToastUtil.showToast(mActivity, getString(R.string.ple_select_channel));
			return;
		}
		String did = one.getDid();
		if (TextUtils.isEmpty(did))
			return;
		DevicesManage.getInstance().ptzNormal(did, Integer.toString(one.getChannel()), type, session.getInt("ptz_speed", 5) + "", "500", null);
	}

	/**
	 * Closes the portrait zoom and focus panels and hides showPtz. The pointer arrows are hidden
	 * and their layout dropped, so the next showPtzPointer inflates them again.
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
	 * Landscape counterpart of closeOperateFocus.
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
		// Outside full screen it does nothing; in full screen the landscape bars and the back
		// button toggle together.
		if (fullScreen) {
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
	 * The landscape mode bar shows only while no quality, PTZ or IR-cut button is selected;
	 * selecting one hides it.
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
	/**
	 * The zoom buttons of both bars follow isSupportZoom.
	 */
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
	 * True for a playing cell not marked offline. devices.get throws when the index is out of
	 * range, so callers keep channelCurSelected below devices.size().
	 */
	private boolean checkCurrentItemStatus(int channelCurSelected) {
		MonitorInfo item = devices.get(channelCurSelected);
		return item != null && item.isPlaying() && !item.isOffLine;
	}
	/**
	 * Like checkCurrentItemStatus but also accepts offline cells, so a dropped offline cell can
	 * still be closed.
	 */
	private boolean checkCurrentItemStatusByCloseSingVideo(int channelCurSelected) {
		MonitorInfo item = devices.get(channelCurSelected);
		return item != null && item.isPlaying();
	}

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
     * Codes 0, 4 and 5 highlight low, 1 to 3 middle and 6 high, in both bars; any other code
     * leaves the colours as they were.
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

    private void resetControlBarStatus() {
        // Portrait quality uses the PopQuality popup and landscape quality the inline layout.
        // Every case ends with the status calls that set the landscape mode bar.
        switch (controlBarView) {
            case CONTROL_BAR_VIEW_QUALITY:    //质量控制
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
                    // In portrait a second call closes the popup, and its dismiss listener then
                    // returns controlBarView to no panel.
                    if (popQuality != null && popQuality.isShowing()) {
                        popQuality.dismiss();
                    } else {
                        popQuality = new PopQuality(LiveViewFragment.this, LiveViewFragment.this, mLlQuality.getWidth() / 2, 0);
                        int[] location = new int[2];
                        mLlQuality.getLocationOnScreen(location);
                        popQuality.setFocusable(true);
                        popQuality.setOutsideTouchable(true);
                        popQuality.update();
                        popQuality.showAtLocation(mLlQuality, Gravity.NO_GRAVITY,
                                location[0], location[1] + mLlQuality.getHeight() - popQuality.getHeight());
                        popQuality.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                controlBarView = CONTROL_BAR_VIEW_SPLITE;
                                changeQualityStatus(false);
                            }
                        });
                    }
                }
                changePtzStatus(false);
                changeIrcutStatus(false);
                // Called last, so modeLLayoutLand ends up hidden.
                changeQualityStatus(true);
                break;
            case CONTROL_BAR_VIEW_SPLITE:    //无控制栏显示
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
            case CONTROL_BAR_VIEW_PTZ:    //云台操作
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
            case CONTROL_BAR_VIEW_IRCUT:    //黑白模式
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

    private void changeAudioStatus(boolean status) {
        // Both sound buttons follow the given state.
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
     * Selects the icon for the given layout in both bars and sets the matching mode image; each of
     * the four branches selects exactly one icon.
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
        // A cancelled activity returns no data, and nothing changes.
        if (data == null) return;
        switch (requestCode) {
            case REQUEST_ADD_SINGLE_CHANNEL:    //选择单个通道返回
                ChannelInfo info = (ChannelInfo) data.getExtras().get("singleInfo");
                String serverId = info.getDid();
                int channelIndex = info.getChannel();
                // If the chosen channel already plays in another cell, that cell closes first
                // (keeping the grid) and is cleared, so one channel never plays twice.
                if (devices.size() > 0) {
                    // The loop's local channelTotal shadows the field and only bounds this search
                    // over devices.
                    for (int k = 0, channelTotal = devices.size(); k < channelTotal; k++) {
                        MonitorInfo info02 = devices.get(k);
                        String sID = info02.getDid();
                        int ch = info02.getChannel();
                        if (sID != null && sID.equals(serverId) && ch == channelIndex) {
                            closeSingleVideo(info02, true);//通过通道号、serverId查找手机界面的通道   关闭视频传输资源
                            info02.clear();//清空信息
                            devices.set(k, info02);//恢复数据源
                            break;
                        }
                    }
                }

                // Picking a channel by hand ends collect mode.
                if (serverId != null && serverId.length() > 0 && isCollectMode) {   //收藏模式
                    resetCollectMode(false);
                }
                final String did = serverId;
                final int channel = channelIndex;
                final String channelName = info.getName();
                final String channelNickName = info.getNickName();
                final int channelSize = info.getChannelSize();

                // On mobile data the user confirms first unless allowMobNet is set; confirming
                // sets it for later requests.
                if (2 == netConn.checkConn() && !((MainActivity) mActivity).allowMobNet) {
                    new AlertDialog.Builder(mActivity).
                            setTitle(getString(R.string.dialog_net_check_title)).
                            setMessage(getString(R.string.dialog_net_check_message)).
                            setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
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
            case REQUEST_ADD_MORE_CHANNEL:    //选择多个通道（收藏）返回
                //关闭所有的视频
                if (!playDevices.isEmpty()) {
                    // Everything open closes without rebuilding cells; startAutoPlay then builds
                    // the new grid.
                    if (isInitMode == ChannelType.FOUR) {
                        closeAllVideo(false, false);
                    } else {
                        closeAllVideoByInitMode(false, isInitMode, false);
                    }
                }
                // The extra is cast without a check, so it must be a List of ChannelInfo; an empty
                // list plays nothing.
                List<ChannelInfo> selectedInfos = (List<ChannelInfo>) data.getSerializableExtra("channelInfos");
                if (selectedInfos.size() > 0) { //从收藏界面回来 显示收藏Title
                    // The first entry's favoName tells whether the list came from a favourite.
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
     * Toggles audio decoding for the selected device; when it turns on, channelSupportAudio
     * records the selected position.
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
     * Entering PTZ mode leaves digital zoom, shows the selected cell alone and shows the pointer
     * arrows (flag 4). Leaving it closes the panels and returns to the built grid.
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
        if (controlBarView != CONTROL_BAR_VIEW_PTZ) {
            controlBarView = CONTROL_BAR_VIEW_PTZ;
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
            controlBarView = CONTROL_BAR_VIEW_SPLITE;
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
     * Landscape counterpart of resetPTZControl, using the landscape PTZ controls.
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
        if (controlBarView != CONTROL_BAR_VIEW_PTZ) {
            controlBarView = CONTROL_BAR_VIEW_PTZ;
            if (channelType == ChannelType.FOUR) {
                viewOneChannel();            //切换1画面单画面显示
            } else if (channelType == ChannelType.NINE) {
                viewOneChannelbyInitMode();  //根据不同模式单画面显示
            }
            curSelectedMonitor.monitor.isPTZCap = true;
            isSupportPTZ = true;
            ptzControlLand(4);    //标识该窗口进入云台模式进行后续的云台操作
        } else {
            controlBarView = CONTROL_BAR_VIEW_SPLITE;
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
     * isForwardStatus resets devices to four empty cells at position 0, and isForwardGetData also
     * builds their views. playDevices, totalDevices and selectedDevices are emptied in every case.
     */
    private void closeAllVideo(boolean isForwardStatus, boolean isForwardGetData) {//是否恢复通道状态  是否恢复View
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // The stop-all buttons switch to their restore state.
        if (mImgStopAll.isSelected()) { //关闭视频
            mImgStopAll.setSelected(false);
            tv_all_stop.setText(getResources().getString(R.string.recovery));
            tv_all_stop_land.setText(getResources().getString(R.string.recovery));
            mImgStopAllLand.setSelected(false);
        }
        if (channelType != ChannelType.FOUR) {   //不是四画面 为四画面
            channelType = ChannelType.FOUR;
            modeChange(ChannelType.FOUR);
        }
        // Recording, zoom, panels, PTZ and live audio all belong to the selected cell and end
        // before its stream closes.
        if (isRecording) {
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
        if (controlBarView != CONTROL_BAR_VIEW_SPLITE) {  //是否切换单视图状态
            controlBarView = CONTROL_BAR_VIEW_SPLITE;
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
        if (isSupportAudio) {
            isSupportAudio = false;
            DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
            changeAudioStatus(false);
            DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
            isAudioDecode = false;
        }
        //保存当前通道画面截图
        if (checkCurrentItemStatus(channelCurSelected)) { //检查当前通道是否被使用
            // The selected cell's last frame is saved as the device snapshot, replacing the older
            // one for that DID.
            if (curSelectedMonitor.monitor.m_yuvDatas != null) {
                screenShotsByDevice(getActivity(), curSelectedMonitor.getDid(), channelCurSelected, Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas, curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height), curSelectedMonitor.getNickName());
            }
        }
        // Every playing cell loses its listener and stream, its picture is blanked and its channel
        // is marked unused; info.clear() then resets the cell.
        for (MonitorInfo info : playDevices) {
            String did = info.getDid();
            int ch = info.getChannel();
            DevicesManage.getInstance().unregAVListener(did, ch, info.monitor);

            DevicesManage.getInstance().closeVideoStream(did, Integer.toString(ch));
            // initBitmap replaces the last frame in the cell.
            info.monitor.updateMoreVFrame(did, ch, initBitmap); //清除屏幕
            FList.getInstance().setChannelIsUsed(did, ch, false);
            info.clear();   //清除设备存储信息
        }
        if (isScreenLandscape()) {
            landscapeScreen();
        }
        // A fresh MonitorView is created without views, so the old cell views are not reused.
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
            curSelectedMonitor = devices.get(channelCurSelected);

            indicatorsView.setPageInfo(channelCurSelected, channelTotal / 4);
            indicatorsViewLand.setPageInfo(channelCurSelected, channelTotal / 4);
        }

        playDevices.clear();//清除playDevices数组
        totalDevices.clear();//清除totalDevices
        selectedDevices.clear();//清除selecetDevices
    }

    private void openNoDataPlay() {
        // Builds the four-cell views only when cells exist and the first has no monitor yet, so
        // repeated calls do not add the views twice.
        if (devices.isEmpty() || devices.get(0).monitor != null) return;
        List<Monitor> viewList = monitorView.createFourMonitor(monitorContent, devices, channelCurSelected, channelTotal);
        for (int k = 0; k < channelTotal; k++) {
            devices.get(k).monitor = viewList.get(k);
        }
        touchOperateListener(viewList);
    }

	/**
	 * Leaving zoom restores the grid, unless PTZ holds the single view. Entering zoom shows the
	 * selected cell alone and enables zoom on its monitor.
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
		// Needs mounted external storage; the capture sound plays only after a successful save.
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			ToastUtil.showToast(context,context.getText(R.string.tips_no_sdcard).toString());
			return;
		}
		boolean result = MediaManager.saveScreenShot(context, did,ch, bitmap, nickName);
		if(result){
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
		// Stores the code on the selected cell and shows its view 16000 until frames arrive at the
		// new quality.
		String image_quality = Integer.toString(quality);
		curSelectedMonitor.setQuality(quality);
		monitorView.setViewVisibility(16000, View.VISIBLE, curSelectedMonitor.getPosition());
		DevicesManage.getInstance().setDeviceImageQuality(curSelectedMonitor.getDid(),curSelectedMonitor.getChannel(),image_quality);
	}

	/**
	 * Lowers at most one playing cell from code 6 to code 5, stopping at the first match.
	 */
	private void keepOnlyHigh() {
		//如果窗口上的质量为清晰则切换为流畅
		for(MonitorInfo curInfo:playDevices){
			if(curInfo.getQuality() == 6){
				setImageQuality(curInfo,5);
				break;
			}
		}
	}

	//控制视频流的清晰度
	private void setImageQuality(MonitorInfo info,int label) {
		// Stores the code on the given cell before sending it, so the titles show it right away.
		int curQuality = label;
		String image_quality = Integer.toString(curQuality);
		//更改存储的质量值
		info.setQuality(curQuality);
		DevicesManage.getInstance().setDeviceImageQuality(info.getDid(),info.getChannel(),image_quality);
	}
	
	private void singleRecording() {
		// Recording needs known device info and a channel that getVideoQuility marked used after
		// its stream opened.
		DeviceInfo deviceInfo = curSelectedMonitor.getDeviceInfo();
		if (deviceInfo == null) {
			return;
		}
		if (!deviceInfo.isChannelUsed(curSelectedMonitor.getChannel())) {
			ToastUtil.showToast(mActivity, getString(R.string.loading));
			return;
		}
		// Zoom, panels and PTZ end before recording toggles.
		if (isSupportZoom) {
			//Electronic Zoom
			//修改按钮的状态
			curSelectedMonitor.monitor.support_zoom = false;
			changeZoomStatus(false);
			isSupportZoom = false;
			mTitle.setText(R.string.real_preview);
		}
		if (controlBarView != CONTROL_BAR_VIEW_SPLITE) {
			controlBarView = CONTROL_BAR_VIEW_SPLITE;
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
			// MediaManager picks the file path, and recording starts on the device stream of the
			// selected channel.
			String videoPath = MediaManager.recordPrepareProtocol(curSelectedMonitor.getDid(), curSelectedMonitor.getChannel(), curSelectedMonitor.getNickName());
			DevicesManage.getInstance().startRecord(curSelectedMonitor.getDid(), curSelectedMonitor.getChannel(), videoPath);
			// DIDs that start with "p6s---" request a key frame through P2PNewDevProtocol; others
			// use cmd902 with the 1-based channel, so channel 0 sends "PUT
			// /System/1/RemoteForceIFrame".
			if(curSelectedMonitor.getDid().startsWith("p6s---")){
				//p6s设备使用新协议强制关键帧
				P2PNewDevProtocol.getInstance().remoteForceIFrame(curSelectedMonitor.getDid(),curSelectedMonitor.getChannel());
			}else{
				//发送命令首个关键帧到指定通道
				String cmd = String.format("PUT /System/%d/RemoteForceIFrame", curSelectedMonitor.getChannel()+1);
				DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), cmd,"RemoteForceIFrame"+curSelectedMonitor.getChannel());
			}
			// The thumbnail is saved under the video's file name, the part after the last '/'.
			String substring = videoPath.substring(videoPath.lastIndexOf("/") + 1);

			screenShotsByVideo(mActivity,curSelectedMonitor.getDid(), channelCurSelected, Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas, curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height), substring);
		}
	}

	/**
	 * While recording, the quality panel is refused. A first press opens it, ends PTZ mode and
	 * asks the device for its quality. A second press closes it directly in landscape, and through
	 * the popup toggle in portrait.
	 */
	private void queryVideoQuality(MonitorInfo info){
		if(isRecording){
			ToastUtil.showToast(mActivity, getString(R.string.record_ing));
		}else{
			if (controlBarView != CONTROL_BAR_VIEW_QUALITY) {
				//不是视频质量模式
				controlBarView = CONTROL_BAR_VIEW_QUALITY;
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
				if (isScreenLandscape()) {
					controlBarView = CONTROL_BAR_VIEW_SPLITE;
				}
			}
			resetControlBarStatus();
		}
	}
	/**
	 * Single-channel devices fetch the IrCutFilter at once; multi-channel devices first fetch the
	 * capability of the 1-based channel, and the receiver goes on from there. A second press
	 * closes the bar.
	 */
	private void queryIrcut(MonitorInfo info,DeviceInfo deviceInfo){
		if(isRecording){
			ToastUtil.showToast(mActivity, getString(R.string.record_ing));
		}else{
			if (controlBarView != CONTROL_BAR_VIEW_IRCUT) {
				//不是红外模式
				controlBarView = CONTROL_BAR_VIEW_IRCUT;
				if (isSupportPTZ) {
					curSelectedMonitor.monitor.isPTZCap = false;
					isSupportPTZ = false;
					if (isScreenLandscape()) {
						closeOperateFocusLand();
					}else{
						closeOperateFocus();
					}
				}
				handler.removeMessages(SET_QUILITY_FINISHED);
				handler.sendEmptyMessage(SET_QUILITY_PREPARE);
				if (deviceInfo.getChannelSize() == 1) {
					String cmd = "GET /Images/1/IrCutFilter";
					DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(),cmd,"GET /Images/1/IrCutFilterLiveViewFragment");

				}else{
					String cmd = "GET /System/DeviceCap/" + (info.getChannel() + 1);
					DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(),cmd,"GET /System/DeviceCapLiveViewFragment");
				}
			}else{
				controlBarView = CONTROL_BAR_VIEW_SPLITE;
			}
			resetControlBarStatus();
		}
	}

	private void startPlay(int position,final String did,final int channel,String devicepwd,String deviceName,int deviceChannelCount){
		// A cell without a DID is not played. onActivityResult passes the channel name, nickname
		// and channel count as the last three arguments.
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
		// totalDevices and playDevices each gain the cell only once.
		if(!totalDevices.contains(info))
			totalDevices.add(info);
		if(!playDevices.contains(info))
			playDevices.add(info);
		// A cell without a bound monitor is recorded as playing in the lists, but no stream opens.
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

		// Live audio moves to this stream. channelSupportAudio is set to the selected position,
		// which is the cell onActivityResult plays into.
		isSupportAudio = true;
		DevicesManage.getInstance().openAudioStream(did, Integer.toString(channel));
		channelSupportAudio = channelCurSelected;
		if (mTimer == null) {
			mTimer = new Timer();
			mTimer.schedule(new CodeRateTimerTask(), 5000, 2000);
		}
	}

	//p2p下的音视频的打开相关的内容
	private final void openVideoStream(final String did,final String ch,final int quality){
		// The open runs on DevicesManage's thread pool, so the call does not block the main
		// thread.
		DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				DevicesManage.getInstance().openVideoStream(did,ch,Integer.toString(quality),null);
			}
		});
	}
	/**
	 * Asks for the quality of the stream that just opened and marks its channels used in FList.
	 */
	private void getVideoQuility(String did,String channels){
		DevicesManage.getInstance().getDeviceImageQuality(did, channels);
		//此时取得的是防盗通道号

		if(!FList.getInstance().getDeviceInfoById(did).isOpenMask()){
			FList.getInstance().setChannelIsUsed(did,Integer.valueOf(channels), true);
		}else{
			// "mask" then one flag per channel: the flag's index is the channel
			String flags = channels.replace("mask", "");
			// "mask0110" leaves "0110", which marks channels 1 and 2.
			int separator = flags.length();
			for (int m = 0; m < separator; m++) {
				String substring = flags.substring(m, m + 1);
				if ("1".equals(substring))
					FList.getInstance().setChannelIsUsed(did, m, true);
			}
		}
	}

	/**
	 * Closes one cell's stream and clears the cell. With isKeep false and no stream left, the grid
	 * resets to four empty cells.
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
		if (controlBarView != CONTROL_BAR_VIEW_SPLITE) {
			controlBarView = CONTROL_BAR_VIEW_SPLITE;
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
		// The selected cell's last frame is saved as the device snapshot before its stream closes.
		if (info.getPosition() == channelCurSelected && checkCurrentItemStatus(channelCurSelected) && curSelectedMonitor.monitor.m_yuvDatas != null) {
			screenShotsByDevice(getActivity(),curSelectedMonitor.getDid(), channelCurSelected, Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas, curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height), curSelectedMonitor.getNickName());
		}
		DevicesManage.getInstance().unregAVListener(did, curChannel, info.monitor);
		// A masked multi-channel device closes with a mask of this channel alone: channel 1 of 4
		// gives "mask0100".
		if (deviceInfo.getChannelSize() > 1 && deviceInfo.isOpenMask()) {
			ArrayList<Integer> nextChannellist = new ArrayList<Integer>(1);
			nextChannellist.add(curChannel);
			nextChannels = getChannel(nextChannellist, deviceInfo.getChannelSize());
		}
		// Live audio closes wherever it was, since only one audio stream is open at a time.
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
		// The cell returns to its idle look and loses its title.
		monitorView.setViewVisibility(15000, View.VISIBLE, info.getPosition());
    	monitorView.setViewVisibility(16000, View.GONE, info.getPosition());
    	monitorView.setViewVisibility(19000, View.GONE, info.getPosition());
    	monitorView.setTextTitle(info.getPosition(),"");
		FList.getInstance().setChannelIsUsed(did, curChannel, false);
		info.clear();
		
 	   	//最后一个画面关闭且不要求保留时，恢复为四画面
		if(playDevices.isEmpty() && devices.size()>=4 && !isKeep){
			// The rebuilt grid is one page of four empty cells at position 0, with new views,
			// listeners and indicators; the timer stops and stop-all returns to its restore state.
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
				// isInitMode is set only together with channelType here, when the layout was not
				// FOUR.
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
	/**
	 * Like closeAllVideo, but with isFresh the cells are rebuilt for the given mode (9 or 16
	 * cells), and with isOpen their views are built too. A FOUR mode keeps channelTotal as it is.
	 */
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
		// The mode becomes both the displayed layout and the built grid.
		if(this.channelType != mode){
			modeChange(mode);
			this.channelType = mode;
			//同步当前模式
			this.isInitMode = mode;
		}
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
		if (controlBarView != CONTROL_BAR_VIEW_SPLITE) {
			controlBarView = CONTROL_BAR_VIEW_SPLITE;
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
		if(checkCurrentItemStatus(channelCurSelected) && curSelectedMonitor.monitor.m_yuvDatas != null){
			screenShotsByDevice(getActivity(), curSelectedMonitor.getDid(), channelCurSelected, Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas,curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height), curSelectedMonitor.getNickName());
		}
		for(MonitorInfo info:playDevices){
			String did = info.getDid();
			int ch = info.getChannel();
			DevicesManage.getInstance().unregAVListener(did, ch, info.monitor);
			DevicesManage.getInstance().closeVideoStream(did, Integer.toString(ch));

			info.monitor.updateMoreVFrame(did, ch, initBitmap);
			FList.getInstance().setChannelIsUsed(did, ch, false);
			info.clear();
		}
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
			if(isOpen){
				openNoDataPlayByInitMode(mode);
			}
			curSelectedMonitor = devices.get(channelCurSelected);
			//展示圆点
			indicatorsView.setPageInfo(channelCurSelected,  (channelTotal / channelTotal));
			// channelTotal / channelTotal is 1, so the empty grid has one page.
			indicatorsViewLand.setPageInfo(channelCurSelected,  (channelTotal / channelTotal));
		}
		playDevices.clear();
		totalDevices.clear();
		selectedDevices.clear();
	}

	/**
	 * Builds the nine- or sixteen-cell views only when cells exist and have no monitor. Every
	 * shown caller passes NINE or HEX; the switch builds nothing for other values.
	 */
	private void openNoDataPlayByInitMode(ChannelType mode){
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
		// Unregisters the receiver, stops recording and every stream, cancels the timer and drops
		// the lists.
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
		// The timer's posted pass returns once playDevices is null.
		devices = null;
		totalDevices = null;
		playDevices = null;
		nextDecices = null;
		openLists = null;
		closeLists = null;
		handler.removeCallbacksAndMessages(null);
		mOrientationListener.disable();

		super.onDestroy();
	}

    /**
     * Builds the nine-cell grid from selectedDevices: 10 selected cells give (10 / 9 + 1) * 9 = 18
     * cells, and none give 9 empty ones.
     */
    private void initMonitorNine() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(mActivity);
        int size = selectedDevices.size();
        if (size == 0) {
            channelTotal = 9;
            for (int i = 0; i < channelTotal; i++) {
                MonitorInfo monitorInfo = new MonitorInfo("", -1, "", i);
                devices.add(monitorInfo);
            }
        } else {
            channelTotal = (size / 9 + (size % 9 == 0 ? 0 : 1)) * 9;
            devices.addAll(selectedDevices);
            // Only indexes at or beyond the real count add empty cells, each positioned at its
            // index.
            for (int i = 0; i < channelTotal; i++) {
                if (size <= i) {
                    devices.add(new MonitorInfo("", -1, "", i));
                }
            }
        }
        List<Monitor> monitors = monitorView.createNineMonitor(monitorContent,
                devices, channelCurSelected, channelTotal);
        if (monitors.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitors.get(i);
            }
            // totalDevices holds the same selected cells, so they receive the same monitors.
            for (int i = 0, len = totalDevices.size(); i < len; i++) {
                totalDevices.get(i).monitor = monitors.get(i);
            }
        }
        touchOperateListener(monitors);
        isInitMode = ChannelType.NINE;
        if (channelType != ChannelType.NINE) {
            channelType = ChannelType.NINE;
            modeChange(channelType);
        }
    }

    /**
     * Sixteen-cell counterpart of initMonitorNine: 20 selected cells give 32 cells.
     */
    private void initMonitorHex() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(mActivity);
        int size = selectedDevices.size();
        if (size == 0) {
            channelTotal = 16;
            for (int i = 0; i < channelTotal; i++) {
                MonitorInfo monitorInfo = new MonitorInfo("", -1, "", i);
                devices.add(monitorInfo);
            }
        } else {
            channelTotal = (size / 16 + (size % 16 == 0 ? 0 : 1)) * 16;
            devices.addAll(selectedDevices);
            for (int i = 0; i < channelTotal; i++) {
                if (size <= i) {
                    devices.add(new MonitorInfo("", -1, "", i));
                }
            }
        }
        List<Monitor> monitors = monitorView.createHexMonitor(monitorContent,
                devices, channelCurSelected, channelTotal);
        if (monitors.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitors.get(i);
            }
            for (int i = 0, len = totalDevices.size(); i < len; i++) {
                totalDevices.get(i).monitor = monitors.get(i);
            }
        }
        touchOperateListener(monitors);
        isInitMode = ChannelType.HEX;
        if (channelType != ChannelType.HEX) {
            channelType = ChannelType.HEX;
            modeChange(channelType);
        }
    }

    /**
     * Switching to the built grid size only changes the layout. Switching to another size first
     * rebuilds the grid with a *ByOther method, then shows it and keeps the record mark on the
     * selected cell. Zoom blocks a switch to any grid. The landscape layout is applied again
     * afterwards.
     */
    private void resetSpliteModeByInitMode(ChannelType type) {
        if (type == ChannelType.ONE) {
            if (isInitMode == ChannelType.FOUR) {
                viewOneChannel();
            } else {
                viewOneChannelbyInitMode();
            }
        } else if (type == ChannelType.FOUR) {
            if (isSupportZoom) {
                ToastUtil.showToast(mActivity, getString(R.string.isSupportZoom));
                return;
            }
            if (isInitMode != ChannelType.FOUR) {
                viewFourChannelByOther();
                viewFourChannel();
                if (isRecording) {
                    monitorView.setViewVisibility(18000, View.VISIBLE,
                            curSelectedMonitor.getPosition());
                }
            } else {
                viewFourChannel();
            }

        } else if (type == ChannelType.NINE) {
            if (isSupportZoom) {
                ToastUtil.showToast(mActivity, getString(R.string.isSupportZoom));
                return;
            }
            if (isInitMode != ChannelType.NINE) {
                viewNineChannelByOther();
                viewNineChannel();
                if (isRecording) {
                    monitorView.setViewVisibility(18000, View.VISIBLE,
                            curSelectedMonitor.getPosition());
                }
            } else {
                modeChange(type);
                viewNineChannel();
            }
        } else if (type == ChannelType.HEX) {
            if (isSupportZoom) {
                ToastUtil.showToast(mActivity, getString(R.string.isSupportZoom));
                return;
            }
            if (isInitMode != ChannelType.HEX) {
                viewHexChannelByOther();
                viewHexChannel();
                if (isRecording) {
                    monitorView.setViewVisibility(18000, View.VISIBLE,
                            curSelectedMonitor.getPosition());
                }
            } else {
                viewHexChannel();
            }
        }
        if (isScreenLandscape()) {
            if (isInitMode == ChannelType.FOUR) {
                landscapeScreen();
            } else {
                landscapeScreenByInitMode();
            }

        }
    }

    /**
     * Single view for nine- and sixteen-cell grids; a four-cell grid uses viewOneChannel.
     */
    private void viewOneChannelbyInitMode() {
        if (channelType != ChannelType.ONE) {
            channelType = ChannelType.ONE;
            modeChange(channelType);
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitorByInitMode(channelCurSelected);
        if (isInitMode == ChannelType.NINE) {
            monitorView.viewSingleByNine(channelCurSelected, channelTotal);
        } else if (isInitMode == ChannelType.HEX) {
            monitorView.viewSingleByHex(channelCurSelected, channelTotal);
        }
        indicatorsView.setPageInfo(channelCurSelected, channelTotal);
        indicatorsViewLand.setPageInfo(channelCurSelected, channelTotal);

    }

    /**
     * Highlighting here exists only for nine- and sixteen-cell grids; the audio move works as in
     * cutMonitor.
     */
    private void cutMonitorByInitMode(int curSelected) {
        if (isInitMode == ChannelType.NINE) {
            monitorView.isSelectedChannelByNine(curSelected);
        } else if (isInitMode == ChannelType.HEX) {
            monitorView.isSelectedChannelByHex(curSelected);
        }

        // move the audio stream to the newly selected channel
        if (isSupportAudio && isChannelChange) {
            DevicesManage.getInstance().closeAudioStream(devices.get(channelSupportAudio).getDid(),
                    Integer.toString(devices.get(channelSupportAudio).getChannel()));
            DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(),
                    Integer.toString(curSelectedMonitor.getChannel()));
            channelSupportAudio = channelCurSelected;
        }
        isChannelChange = false;
    }


    /**
     * Shows the nine-cell page of the selection: position 10 of 18 reads page 1 of 2.
     */
    private void viewNineChannel() {
        if (channelType != ChannelType.NINE) {
            channelType = ChannelType.NINE;
            modeChange(channelType);
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitorByInitMode(channelCurSelected);
        monitorView.viewMoreByNine(channelCurSelected, channelTotal);
        indicatorsView.setPageInfo(channelCurSelected / 9, channelTotal / 9);
        indicatorsViewLand.setPageInfo(channelCurSelected / 9, channelTotal / 9);
    }

    /**
     * Sixteen-cell counterpart: position 20 of 32 reads page 1 of 2.
     */
    private void viewHexChannel() {
        if (channelType != ChannelType.HEX) {
            channelType = ChannelType.HEX;
            modeChange(channelType);
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitorByInitMode(channelCurSelected);
        monitorView.viewMoreByHex(channelCurSelected, channelTotal);
        indicatorsView.setPageInfo(channelCurSelected / 16, channelTotal / 16);
        indicatorsViewLand.setPageInfo(channelCurSelected / 16, channelTotal / 16);
    }


    /**
     * Cuts devices back to the real cells, then pads to a multiple of four: with 5 real cells and
     * 9 entries, devices shrinks to 5 and is padded to 8.
     */
    private void initFourMonitorByNine() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(mActivity);
        // drop the placeholder entries beyond the real devices
        int size = totalDevices.size();
        // The loop removes the entry at index size until devices is no longer longer than
        // totalDevices.
        while (size < devices.size()) {
            if (devices.size() == size)
                break;
            devices.remove(size);
        }

        int size1 = devices.size();
        if (size1 == 0) {
            channelTotal = 4;
            for (int i = 0; i < channelTotal; i++) {
                MonitorInfo monitorInfo = new MonitorInfo("", -1, "", i);
                devices.add(monitorInfo);
            }
        } else {
            channelTotal = (size1 / 4 + (size1 % 4 == 0 ? 0 : 1)) * 4;
            for (int i = size1; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        }
        List<Monitor> monitors = monitorView.createFourMonitor(monitorContent,
                devices, channelCurSelected, channelTotal);
        if (monitors.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitors.get(i);
            }
        }
        touchOperateListener(monitors);
        isInitMode = ChannelType.FOUR;
    }


    /**
     * Nine-cell counterpart: 5 real cells give a grid of 9.
     */
    private void initMonitorNineByOther() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(mActivity);
        int size = totalDevices.size();
        while (size < devices.size()) {
            if (devices.size() == size)
                break;
            devices.remove(size);
        }
        int size1 = devices.size();
        if (size1 == 0) {
            channelTotal = 9;
            for (int i = 0; i < channelTotal; i++) {
                MonitorInfo monitorInfo = new MonitorInfo("", -1, "", i);
                devices.add(monitorInfo);
            }
        } else {
            channelTotal = (size1 / 9 + (size1 % 9 == 0 ? 0 : 1)) * 9;
            for (int i = size1; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        }
        List<Monitor> monitors = monitorView.createNineMonitor(monitorContent,
                devices, channelCurSelected, channelTotal);
        if (monitors.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitors.get(i);
            }
        }
        touchOperateListener(monitors);
        isInitMode = ChannelType.NINE;
    }

    /**
     * Sixteen-cell counterpart: 5 real cells give a grid of 16.
     */
    private void initMonitorHexByOther() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(mActivity);
        int size = totalDevices.size();
        while (size < devices.size()) {
            if (devices.size() == size)
                break;
            devices.remove(size);
        }
        int size1 = devices.size();
        if (size1 == 0) {
            channelTotal = 16;
            for (int i = 0; i < channelTotal; i++) {
                MonitorInfo monitorInfo = new MonitorInfo("", -1, "", i);
                devices.add(monitorInfo);
            }
        } else {
            channelTotal = (size1 / 16 + (size1 % 16 == 0 ? 0 : 1)) * 16;
            for (int i = size1; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        }
        List<Monitor> monitors = monitorView.createHexMonitor(monitorContent,
                devices, channelCurSelected, channelTotal);
        if (monitors.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitors.get(i);
            }
        }
        touchOperateListener(monitors);
        isInitMode = ChannelType.HEX;
    }

    /**
     * Switches from another grid size to nine cells. The selection is clamped to the real cells,
     * streams off the new page close, the grid is rebuilt, playing cells get listeners again,
     * offline ones try to reconnect, and cells new to the page open.
     */
    private void viewNineChannelByOther() {
        if (channelType != ChannelType.NINE) {
            channelType = ChannelType.NINE;
            modeChange(channelType);
        }
        // Clamping keeps the selection on a real cell: 7 with 5 real cells becomes 4.
        if (totalDevices.size() == 0) {
            channelCurSelected = 0;
        } else if (channelCurSelected >= totalDevices.size()) {
            channelCurSelected = totalDevices.size() - 1;
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        int pageNow = channelCurSelected / 9;

        // devices shown on the current page
        int len = devices.size();
        // The page spans nine entries, or reaches only to the end of devices on a short last page.
        int end = len > 9 * (pageNow + 1) ? (9 * (pageNow + 1)) : devices.size();
        int begin = 9 * pageNow;
        nextDecices.clear();
        while (begin < end) {
            if (!devices.get(begin).getDid().equals("")) {
                nextDecices.add(devices.get(begin));
            }
            begin++;
        }

        openLists.clear();
        closeLists.clear();
        for (MonitorInfo monitorInfo : playDevices) {
            if (!nextDecices.contains(monitorInfo)) {
                closeLists.add(monitorInfo);
            }
        }
        if (!closeLists.isEmpty()) {
            closeAutoPlayByFling(closeLists);
            playDevices.removeAll(closeLists);
        }
        for (MonitorInfo monitorInfo : nextDecices) {
            if (!playDevices.contains(monitorInfo)) {
                openLists.add(monitorInfo);
            }
        }

        // Rebuilt after the close, so the new monitors receive the listeners.
        initMonitorNineByOther();
        for (MonitorInfo info : playDevices) {
            Monitor monitor = info.monitor;
            if (monitor != null && !TextUtils.isEmpty(monitor.getDID())) {
                monitorView.setViewVisibility(15000, View.GONE, info
                        .getPosition());
                monitorView.setViewVisibility(16000, View.VISIBLE, info
                        .getPosition());
                info.setPlaying(true);
                DevicesManage.getInstance().regAVListener(monitor.getDID(),
                        monitor.getMchannel(), monitor);
            }


        }
        // Offline cells still on the page try to restart with the new monitors.
        for (MonitorInfo info : playDevices) {
            boolean isOffLine = info.isOffLine;
            if (isOffLine) {
                startPlayByReconncet(info);
            }
        }

        if (!openLists.isEmpty()) {
            startAutoPlayByFling(openLists);
            playDevices.addAll(openLists);
        }

        int len2 = devices.size();
        // Pages are rounded up: 14 entries give 2.
        int total = len2 % 9 == 0 ? len2 / 9 : (len2 / 9 + 1);

        indicatorsView.setPageInfo(channelCurSelected / 9, total);
        indicatorsViewLand.setPageInfo(channelCurSelected / 9, total);
    }

    /**
     * Four-cell counterpart of viewNineChannelByOther.
     */
    private void viewFourChannelByOther() {
        if (channelType != ChannelType.FOUR) {
            channelType = ChannelType.FOUR;
            modeChange(channelType);
        }
        if (totalDevices.size() == 0) {
            channelCurSelected = 0;
        } else if (channelCurSelected >= totalDevices.size()) {
            channelCurSelected = totalDevices.size() - 1;
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        int pageNow = channelCurSelected / 4;

        int len = devices.size();
        int end = len > 4 * (pageNow + 1) ? (4 * (pageNow + 1)) : devices.size();
        int begin = 4 * pageNow;
        nextDecices.clear();
        while (begin < end) {
            if (!devices.get(begin).getDid().equals("")) {
                nextDecices.add(devices.get(begin));
            }
            begin++;
        }

        openLists.clear();
        closeLists.clear();
        for (MonitorInfo monitorInfo : playDevices) {
            if (!nextDecices.contains(monitorInfo)) {
                closeLists.add(monitorInfo);
            }
        }
        if (!closeLists.isEmpty()) {
            closeAutoPlayByFling(closeLists);
            playDevices.removeAll(closeLists);
        }
        for (MonitorInfo monitorInfo : nextDecices) {
            if (!playDevices.contains(monitorInfo)) {
                openLists.add(monitorInfo);
            }
        }

        initFourMonitorByNine();
        for (MonitorInfo info : playDevices) {
            Monitor monitor = info.monitor;
            if (monitor != null && !TextUtils.isEmpty(monitor.getDID())) {
                monitorView.setViewVisibility(15000, View.GONE, info
                        .getPosition());
                monitorView.setViewVisibility(16000, View.VISIBLE, info
                        .getPosition());
                info.setPlaying(true);
                DevicesManage.getInstance().regAVListener(monitor.getDID(), monitor.getMchannel(),
                        monitor);
            }
        }
        for (MonitorInfo info : playDevices) {
            boolean isOffLine = info.isOffLine;
            if (isOffLine) {
                startPlayByReconncet(info);
            }
        }

        if (!openLists.isEmpty()) {
            startAutoPlayByFling(openLists);
            playDevices.addAll(openLists);
        }


        int len2 = devices.size();
        int total = len2 % 4 == 0 ? len2 / 4 : (len2 / 4 + 1);

        indicatorsView.setPageInfo(channelCurSelected / 4, total);
        indicatorsViewLand.setPageInfo(channelCurSelected / 4, total);
    }

    /**
     * Sixteen-cell counterpart of viewNineChannelByOther.
     */
    private void viewHexChannelByOther() {
        if (channelType != ChannelType.HEX) {
            channelType = ChannelType.HEX;
            modeChange(channelType);
        }
        if (totalDevices.size() == 0) {
            channelCurSelected = 0;
        } else if (channelCurSelected >= totalDevices.size()) {
            channelCurSelected = totalDevices.size() - 1;
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        int pageNow = channelCurSelected / 16;

        int len = devices.size();
        int end = len > 16 * (pageNow + 1) ? (16 * (pageNow + 1)) : devices.size();
        int begin = 16 * pageNow;
        nextDecices.clear();
        while (begin < end) {
            if (!devices.get(begin).getDid().equals("")) {
                nextDecices.add(devices.get(begin));
            }
            begin++;
        }

        openLists.clear();
        closeLists.clear();
        for (MonitorInfo monitorInfo : playDevices) {
            if (!nextDecices.contains(monitorInfo)) {
                closeLists.add(monitorInfo);
            }
        }
        if (!closeLists.isEmpty()) {
            closeAutoPlayByFling(closeLists);
            playDevices.removeAll(closeLists);
        }
        for (MonitorInfo monitorInfo : nextDecices) {
            if (!playDevices.contains(monitorInfo)) {
                openLists.add(monitorInfo);
            }
        }

        initMonitorHexByOther();
        for (MonitorInfo info : playDevices) {
            Monitor monitor = info.monitor;
            if (monitor != null && !TextUtils.isEmpty(monitor.getDID())) {
                monitorView.setViewVisibility(15000, View.GONE, info
                        .getPosition());
                monitorView.setViewVisibility(16000, View.VISIBLE, info
                        .getPosition());
                info.setPlaying(true);
                DevicesManage.getInstance().regAVListener(monitor.getDID(), monitor.getMchannel(),
                        monitor);
            }

        }
        for (MonitorInfo info : playDevices) {
            boolean isOffLine = info.isOffLine;
            if (isOffLine) {
                startPlayByReconncet(info);
            }
        }
        if (!openLists.isEmpty()) {
            startAutoPlayByFling(openLists);
            playDevices.addAll(openLists);
        }

        int len2 = devices.size();
        int total = len2 % 16 == 0 ? len2 / 16 : (len2 / 16 + 1);

        indicatorsView.setPageInfo(channelCurSelected / 16, total);
        indicatorsViewLand.setPageInfo(channelCurSelected / 16, total);
    }

    /**
     * Steps the selection by one cell in a nine- or sixteen-cell grid. Streams change only when
     * the grid has more than one page, since a single page keeps all its streams open.
     */
    private void doSingleResultByInitMode(int resultNum) {
        switch (resultNum) {
            case 0:
                channelCurSelected--;
                if (channelCurSelected < 0) {
                    channelCurSelected = 0;
                    isChannelChange = false;
                    return;
                }
                if (isInitMode == ChannelType.NINE) {
                    if (devices.size() > 9) {
                        curChannelStreamByOnes();
                    }
                    viewOneChannelbyInitMode();

                } else if (isInitMode == ChannelType.HEX) {
                    if (devices.size() > 16) {
                        curChannelStreamByOnes();
                    }
                    viewOneChannelbyInitMode();
                }
                break;
            case 1:
                channelCurSelected++;
                if (channelCurSelected >= channelTotal) {
                    channelCurSelected = channelTotal - 1;
                    isChannelChange = false;
                    return;
                }
                if (isInitMode == ChannelType.NINE) {
                    if (devices.size() > 9) {
                        curChannelStreamByOnes();
                    }
                    viewOneChannelbyInitMode();

                } else if (isInitMode == ChannelType.HEX) {
                    if (devices.size() > 16) {
                        curChannelStreamByOnes();
                    }
                    viewOneChannelbyInitMode();
                }
                break;
        }
    }

    /**
     * Pages of nine: with 18 cells and position 4, next gives 13 and previous stops at page 0.
     */
    private void doMoreResultByNine(int resultNum) {
        int i = channelCurSelected / 9;
        switch (resultNum) {
            case 0:
                i--;
                if (i < 0) {
                    isChannelChange = false;
                    return;
                }
                channelCurSelected = channelCurSelected - 9;
                viewNineChannel();
                if (devices.size() > 9) {
                    curChannelStreamByOnes(9);
                }
                break;
            case 1:
                i++;
                if (i >= channelTotal / 9) {
                    isChannelChange = false;
                    return;
                }
                channelCurSelected = channelCurSelected + 9;
                viewNineChannel();
                if (devices.size() > 9) {
                    curChannelStreamByOnes(9);
                }
                break;
        }
    }

    /**
     * Pages of sixteen: with 32 cells and position 3, next gives 19.
     */
    private void doMoreResultByHex(int resultNum) {
        int i = channelCurSelected / 16;
        switch (resultNum) {
            case 0:
                i--;
                if (i < 0) {
                    isChannelChange = false;
                    return;
                }
                channelCurSelected = channelCurSelected - 16;
                viewHexChannel();
                if (devices.size() > 16) {
                    curChannelStreamByOnes(16);
                }
                break;
            case 1:
                i++;
                if (i >= channelTotal / 16) {
                    isChannelChange = false;
                    return;
                }
                channelCurSelected = channelCurSelected + 16;
                viewHexChannel();
                if (devices.size() > 16) {
                    curChannelStreamByOnes(16);
                }
                break;
        }
    }

	/**
	 * Makes playDevices equal to the real cells on the selection's page, opening what is new and
	 * closing what left. In a nine-cell grid, position 10 of 18 gives page 1, cells 9 to 17.
	 */
	private void curChannelStreamByOnes()	{
		// 九宫格播放初始位置
		if (isInitMode == ChannelType.NINE) {
			int rem = channelCurSelected / 9;
			int total = devices.size();
			// count shrinks on a short last page. The init methods pad devices to whole pages, so
			// it is normally the page size.
			int count = (rem + 1) * 9 <= total ? 9
					: devices.size() - rem * 9;
			int startPosition = rem * 9;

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

			// Closing comes first, so old streams end before the new page opens.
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
	 * Same as curChannelStreamByOnes() with the page size passed in; callers pass 4, 9 or 16 to
	 * match the grid.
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
	
	/**
	 * Landscape layout for nine- and sixteen-cell grids, in the same order as landscapeScreen.
	 */
	private void landscapeScreenByInitMode() {
		// 隐藏云台操作区
		showPtzPointer(false);

		// 改变播放模式区
		change();

		controlBarView = CONTROL_BAR_VIEW_SPLITE;

		modeLLayoutLand.setVisibility(View.VISIBLE);

		if (popQuality != null) {
			popQuality.dismiss();
		}
		changeQualityStatus(false);

		fullScreen = true;

		MyApplication.showOrHideFullScreen(getActivity(), true);
		mHeaderBar.setVisibility(View.GONE);
		mControlBar.setVisibility(View.GONE);
		mModeBar.setVisibility(View.GONE);

		mLandModeBar.setVisibility(View.VISIBLE);
		mLandControlBar.setVisibility(View.VISIBLE);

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
	
	/**
	 * Portrait layout for nine- and sixteen-cell grids.
	 */
	private void portraitScreenByInitMode() {
		// 隐藏云台操作区
		showPtzPointer(false);

		// 改变播放模式区
		change();

		controlBarView = CONTROL_BAR_VIEW_SPLITE;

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
	
	public boolean isScreenLandscape() {
		// Any orientation other than landscape, undefined included, counts as portrait.
		int ori = getResources().getConfiguration().orientation;
		if (Configuration.ORIENTATION_PORTRAIT == ori)
			return false;
		if (Configuration.ORIENTATION_LANDSCAPE == ori)
			return true;

		return false;
	}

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

		// Needs mounted external storage. Only failure is reported, since the recording itself is
		// the visible result.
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
		// Keeps the cell in playDevices and marks it offline, so the reconnect paths can restart
		// it. Only when it is the selected cell does it also lose recording, panels, zoom, PTZ and
		// get its snapshot saved.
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

			if (controlBarView != CONTROL_BAR_VIEW_SPLITE) {
				controlBarView = CONTROL_BAR_VIEW_SPLITE;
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

			if (checkCurrentItemStatus(channelCurSelected) && curSelectedMonitor.monitor.m_yuvDatas != null)	{
				 screenShotsByDevice(getActivity(), curSelectedMonitor.getDid(), channelCurSelected, Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas,
						 curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height), curSelectedMonitor.getNickName());
			}
		}

		String did = offlineDevice.getDid();
		int channel = offlineDevice.getChannel();
		String strChannel = Integer.toString(channel);

		// Live audio ends only when the offline cell is the selected one.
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

		// NotDataTime and the cached frame reset, so the timer counts from zero after a reconnect
		// and captures find no old frame.
		offlineDevice.isOffLine = true;

		// 设置无数据包的计时
		offlineDevice.monitor.NotDataTime = 0;

		// With m_yuvDatas cleared, capture, the timer and closing treat the cell as having no
		// frame.
		offlineDevice.monitor.m_yuvDatas = null;
		offlineDevice.monitor.updateMoreVFrame(did, channel, initBitmap);
		monitorView.setViewVisibility(15000, View.GONE, offlineDevice.getPosition());
		monitorView.setViewVisibility(16000, View.GONE, offlineDevice.getPosition());
		monitorView.setViewVisibility(19000, View.VISIBLE, offlineDevice.getPosition());

		FList.getInstance().setChannelIsUsed(did, channel, false);
	}
	
	/**
	 * 断线重连后，自动启动播放
	 * 
	 * @param playMonitor
	 *            监控对象
	 */
	private void startPlayByReconncet(MonitorInfo playMonitor) {
		// Restarts a cell whose monitor still knows its DID; cells that never played have none and
		// are skipped.
		Monitor monitor = playMonitor.monitor;

		if (monitor != null && !TextUtils.isEmpty(monitor.getDID())) {
			monitor.setDID(playMonitor.getDid());
			monitor.setMchannel(playMonitor.getChannel());

			monitorView.setViewVisibility(15000, View.GONE, playMonitor.getPosition());
			monitorView.setViewVisibility(16000, View.VISIBLE, playMonitor.getPosition());
			monitorView.setViewVisibility(19000, View.GONE, playMonitor.getPosition());

			playMonitor.setPlaying(true);

			DevicesManage.getInstance().regAVListener(monitor.getDID(), monitor.getMchannel(), monitor);

			// The stream opens at the quality the cell had before it went offline.
			openVideoStream(playMonitor.getDid(), Integer.toString(playMonitor.getChannel()), playMonitor.getQuality());

			// 避免重复加入播放列表
			if (!playDevices.contains(playMonitor))
				playDevices.add(playMonitor);

			playMonitor.isOffLine = false;
		}
	}
	
	/**
	 * 滑动视图时，播放前n个视频
	 * 
	 * @param playLists 播放列表列表视图
	 */
	private final void startAutoPlayByFling(List<MonitorInfo> playLists) {
		// Registers the listeners, opens streams grouped per device as startAutoPlayByHidden does,
		// always at quality 5, and marks the cells playing.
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
		// Counterpart of startAutoPlayByFling: listeners go first, streams close per device or
		// with one mask, and the cells return to the idle look with their frame data reset.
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
			// Width and height reset too, so the next frame sets them afresh.
			monitorInfo.monitor.m_width = 0;
			monitorInfo.monitor.m_height = 0;
			monitorView.setViewVisibility(15000, View.VISIBLE, position);
			monitorView.setViewVisibility(16000, View.GONE, position);
			monitorView.setViewVisibility(19000, View.GONE, position);

			monitorView.setTextTitle(position, "");

			FList.getInstance().setChannelIsUsed(monitorInfo.getDid(), monitorInfo.getChannel(), false);
		}

		// Sleeps 100 ms on the calling thread before new streams may open.
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks for the device status and waits up to 15 s; a position already waiting is not scheduled
	 * twice.
	 */
	private void autoConnect(MonitorInfo monitorInfo) {
		DevicesManage.getInstance().checkStatus(monitorInfo.getDid());
		int off = monitorInfo.getPosition();
		if (!offLineDidPositions.contains(off)) {
			offLineDidPositions.add(off);
			monitorView.setViewVisibility(19000, View.GONE, off);
			monitorView.setViewVisibility(16000, View.VISIBLE, off);
			Message msg = Message.obtain();
			msg.what = SET_RECONNECT_FINISHED;
			msg.arg1 = off;
			handler.sendMessageDelayed(msg, 15000);
		}
	}

	/**
	 * position comes from indexOf, which uses ChannelInfo.equals, so two entries that compare
	 * equal both get the first one's index.
	 */
	private final void getSelectedDevices(List<ChannelInfo> channelInfos) {
		for (ChannelInfo info : channelInfos) {
			String did = info.getDid();
			int channel = info.getChannel();
			String name = info.getName();
			String nickName = info.getNickName();
			int channel_size = info.getChannelSize();
			int position = channelInfos.indexOf(info);
			boolean isPlay = info.isPlay();
			selectedDevices.add(new MonitorInfo(did, channel, name, position, nickName, channel_size, isPlay));
		}
	}
	
	/**
	 * 开始播放话筒动画
	 */
	private void startSpeakImage() {
		// Shows the talk overlay and starts its animation, storing it in animation.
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


    private void changeSpeakStatus(boolean selected) {
        if (mLlSpeak != null) {
            mLlSpeak.setSelected(selected);
            mLlSpeakLand.setSelected(selected);
        }
    }

    /**
     * 0 highlights the normal option, 1 color and 2 intelligent. Portrait options that are not
     * chosen turn black and landscape ones white.
     */
    private void resetIrcutTv(int ircutType) {
        int grayColor = ContextCompat.getColor(getActivity(), R.color.colorPrimary);
        switch (ircutType) {
            case 0:
                ircutNormal.setTextColor(grayColor);
                ircutColor.setTextColor(Color.BLACK);
                ircutIntelli.setTextColor(Color.BLACK);
                ircutNormalLand.setTextColor(grayColor);
                ircutColorLand.setTextColor(Color.WHITE);
                ircutIntelliLand.setTextColor(Color.WHITE);
                break;
            case 1:
                ircutNormal.setTextColor(Color.BLACK);
                ircutColor.setTextColor(grayColor);
                ircutIntelli.setTextColor(Color.BLACK);
                ircutNormalLand.setTextColor(Color.WHITE);
                ircutColorLand.setTextColor(grayColor);
                ircutIntelliLand.setTextColor(Color.WHITE);
                break;
            case 2:
                ircutNormal.setTextColor(Color.BLACK);
                ircutColor.setTextColor(Color.BLACK);
                ircutIntelli.setTextColor(grayColor);
                ircutNormalLand.setTextColor(Color.WHITE);
                ircutColorLand.setTextColor(Color.WHITE);
                ircutIntelliLand.setTextColor(grayColor);
                break;
        }
    }

    private void setIrcut() {
        // Needs the IRCUT read by an earlier reply. A Sensitivity of "0" or empty becomes "25",
        // and a SwitchTime of "0" or empty becomes "3"; null fields are sent as they are.
        if (ircut == null) {
            return;
        }
        // a missing or zero value is replaced by a default before saving
        if (ircut.Sensitivity != null && (ircut.Sensitivity.equals("0") || ircut.Sensitivity.length() == 0)) {
            ircut.Sensitivity = "25";
        }
        if (ircut.SwitchTime != null && (ircut.SwitchTime.equals("0") || ircut.SwitchTime.length() == 0)) {
            ircut.SwitchTime = "3";
        }
        handler.removeMessages(SET_QUILITY_FINISHED);
        handler.sendEmptyMessage(SET_QUILITY_PREPARE);

        // Single-channel devices address image 1 and others the 1-based channel. The tag is the
        // same for both, so the receiver's PUT branch handles either.
        if (devices.get(channelCurSelected).getChannelSize() == 1) {
            String strVal = "PUT /Images/1/IrCutFilter" + "\r\n\r\n" + PutXMLString.getIrcutXML(ircut);
            DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), strVal, "PUT /Images/1/IrCutFilter");
        } else {
            String strVal = "PUT /Images/" + (devices.get(channelCurSelected).getChannel() + 1) + "/IrCutFilter" + "\r\n\r\n" + PutXMLString.getIrcutXML(ircut);
            DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), strVal, "PUT /Images/1/IrCutFilter");
        }
    }

    private void switchBackView() {
        // Stores the selected DID and channel under live2backDid and live2backChannel, then asks
        // the MENU fragment to open playback.
        goPlayback = true;
        SharedPreferences.Editor editor = session.edit();
        editor.putString("live2backDid", curSelectedMonitor.getDid());
        editor.putInt("live2backChannel", curSelectedMonitor.getChannel());
        editor.commit();
        MenuFragment menuFragment = (MenuFragment) getActivity().getSupportFragmentManager().findFragmentByTag(
                "MENU");
        if (menuFragment != null) {
            menuFragment.jump2PlayBackItem();
        }
    }

    /**
     * The pointer arrows are shown or hidden over the selected cell.
     */
    private void showPtzPointer(boolean isShow) {
        if (ptzPointerLayout1 == null) {
            ptzPointerLayout1 = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.live_ptz_posi_layout, null);
            ptzPointerLayout1.findViewById(R.id.iv_ptz_up).setOnTouchListener(ptzListener);
            ptzPointerLayout1.findViewById(R.id.iv_ptz_left).setOnTouchListener(ptzListener);
            ptzPointerLayout1.findViewById(R.id.iv_ptz_right).setOnTouchListener(ptzListener);
            ptzPointerLayout1.findViewById(R.id.iv_ptz_down).setOnTouchListener(ptzListener);
        }
        monitorView.ptzPointer(channelCurSelected, ptzPointerLayout1, isShow);
    }

    /**
     * Keypad popup for PTZ presets. Digits build a number from 1 to 256 in sb, which is sent as
     * Param1 = number - 1 for the 1-based channel; set and goto also open the wait dialog.
     */
    private void showPopPtzPointer() {

        LayoutInflater  layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_live_ptz_position, null);
        final TextView  setview = (TextView) view.findViewById(R.id.ptz_pointer_set);
        final TextView gotoview = (TextView) view.findViewById(R.id.ptz_pointer_goto);
        TextView delete = (TextView) view.findViewById(R.id.live_ptz_dialog_delete);
        LinearLayout pointerLayout = (LinearLayout) view.findViewById(R.id.ptz_pointer_layout);
        TextView tv0 = (TextView) view.findViewById(R.id.live_ptz_dialog_0);
        TextView tv1 = (TextView) view.findViewById(R.id.live_ptz_dialog_1);
        TextView tv2 = (TextView) view.findViewById(R.id.live_ptz_dialog_2);
        TextView tv3 = (TextView) view.findViewById(R.id.live_ptz_dialog_3);
        TextView tv4 = (TextView) view.findViewById(R.id.live_ptz_dialog_4);
        TextView tv5 = (TextView) view.findViewById(R.id.live_ptz_dialog_5);
        TextView tv6 = (TextView) view.findViewById(R.id.live_ptz_dialog_6);
        TextView tv7 = (TextView) view.findViewById(R.id.live_ptz_dialog_7);
        TextView tv8 = (TextView) view.findViewById(R.id.live_ptz_dialog_8);
        TextView tv9 = (TextView) view.findViewById(R.id.live_ptz_dialog_9);

        if (fullScreen) {
            pointerLayout.setBackgroundResource(R.drawable.ptz_position_shape_trans);
        } else {
            pointerLayout.setBackgroundResource(R.drawable.ptz_position_shape);
        }
        final EditText et = (EditText) view.findViewById(R.id.ptz_pointer_et);
        // Holds the digits typed so far; et mirrors it after every change.
        final StringBuffer sb = new StringBuffer();

        setview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sb.toString().length() == 0) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_tips));
                    return;
                }
                // 0 is refused, so Param1 never drops below 0.
                if (Integer.parseInt(sb.toString()) == 0) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_tips));
                    return;
                }
                // Typing 1 and then 2 sends "Param1=11".
                String strVal = "PUT /PTZ/" + (curSelectedMonitor.getChannel() + 1) + "/Presets/Set" + "\r\n\r\n" + "Param1=" + (Integer.parseInt(sb.toString()) - 1);
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), strVal, "PUT /PTZ/1/Presets/Set");
                handler.sendEmptyMessage(SET_QUILITY_PREPARE);
            }
        });


        gotoview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sb.toString().length() == 0) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_tips));
                    return;
                }
                if (Integer.parseInt(sb.toString()) == 0) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_tips));
                    return;
                }
                String strVal = "PUT /PTZ/" + (curSelectedMonitor.getChannel() + 1) + "/Presets/Goto" + "\r\n\r\n" + "Param1=" + (Integer.parseInt(sb.toString()) - 1);
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), strVal, "PUT /PTZ/1/Presets/Goto");
                handler.sendEmptyMessage(SET_QUILITY_PREPARE);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete key removes the last digit, if any.
                if (sb.toString().length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                    et.setText(sb.toString());
                }
            }
        });


        tv0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sb.append("0");
                // A digit that pushes the number above 256 is removed again: 25 followed by 7
                // gives 257, so it stays 25.
                if (Integer.parseInt(sb.toString()) > 256) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_set_tips));
                    sb.deleteCharAt(sb.length() - 1);
                }
                et.setText(sb.toString());
            }
        });

        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sb.append("1");
                if (Integer.parseInt(sb.toString()) > 256) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_set_tips));
                    sb.deleteCharAt(sb.length() - 1);
                }
                et.setText(sb.toString());
            }
        });

        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sb.append("2");
                if (Integer.parseInt(sb.toString()) > 256) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_set_tips));
                    sb.deleteCharAt(sb.length() - 1);
                }
                et.setText(sb.toString());
            }
        });

        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sb.append("3");
                if (Integer.parseInt(sb.toString()) > 256) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_set_tips));
                    sb.deleteCharAt(sb.length() - 1);
                }
                et.setText(sb.toString());
            }
        });

        tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sb.append("4");
                if (Integer.parseInt(sb.toString()) > 256) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_set_tips));
                    sb.deleteCharAt(sb.length() - 1);
                }
                et.setText(sb.toString());
            }
        });

        tv5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sb.append("5");
                if (Integer.parseInt(sb.toString()) > 256) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_set_tips));
                    sb.deleteCharAt(sb.length() - 1);
                }
                et.setText(sb.toString());
            }
        });

        tv6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sb.append("6");
                if (Integer.parseInt(sb.toString()) > 256) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_set_tips));
                    sb.deleteCharAt(sb.length() - 1);
                }
                et.setText(sb.toString());
            }
        });

        tv7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sb.append("7");
                if (Integer.parseInt(sb.toString()) > 256) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_set_tips));
                    sb.deleteCharAt(sb.length() - 1);
                }
                et.setText(sb.toString());
            }
        });

        tv8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sb.append("8");
                if (Integer.parseInt(sb.toString()) > 256) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_set_tips));
                    sb.deleteCharAt(sb.length() - 1);
                }
                et.setText(sb.toString());
            }
        });

        tv9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sb.append("9");
                if (Integer.parseInt(sb.toString()) > 256) {
                    ToastUtil.showToast(mActivity, getString(R.string.ptz_point_set_tips));
                    sb.deleteCharAt(sb.length() - 1);
                }
                et.setText(sb.toString());
            }
        });




        // The popup sizes itself to its content.
        int width = LinearLayout.LayoutParams.WRAP_CONTENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;

        // It sits at the bottom of monitorContent and is focusable, so it receives the keypad
        // presses and can be dismissed.
        ptzPop = new PopupWindow(view, width, height);

        ptzPop.setFocusable(true);// 设置PopupWindow可获得焦点
        // 设置PopupWindow的背景
        ColorDrawable cd = new ColorDrawable(0x00ffffff);
        ptzPop.setBackgroundDrawable(cd);

        ptzPop.showAtLocation(monitorContent, Gravity.BOTTOM, 0, 0);

        //设置背景色透明度
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        // Window alpha stays at 1, so the screen is not dimmed.
        params.alpha = 1.0f;
        getActivity().getWindow().setAttributes(params);
        // 添加pop窗口关闭事件
        ptzPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //设置背景色透明度
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1.0f;
                getActivity().getWindow().setAttributes(params);
                // Closing clears ptzPop, unselects both auto checkboxes and returns the PTZ bar to
                // the arrow state (flag 4).
                ptzPop = null;
                ptz_auto.setSelected(false);
                land_ptz_auto.setSelected(false);
                if (isScreenLandscape()) {
                    ptzControlLand(4);
                } else {
                    ptzControl(4);
                }

            }
        });

    }

    /**
     * flag 1 opens the preset keypad, 2 the zoom panel and 3 the focus panel; 4 closes both panels
     * and shows the pointer arrows. showPtz becomes visible in every case.
     */
    private void ptzControl(int flag) {
        if (showPtz.getVisibility() != View.VISIBLE) {
            showPtz.setVisibility(View.VISIBLE);
        }
        if (flag == 1) {
            ptz_auto.setSelected(true);
            ptz_zoom.setSelected(false);
            ptz_focus.setSelected(false);
            showPopPtzPointer();
            id_layout_ptz_operate.setVisibility(View.GONE);
            id_layout_ptz_operate_focus.setVisibility(View.GONE);
            showPtzPointer(false);
        } else if (flag == 2) {
            ptz_auto.setSelected(false);
            ptz_zoom.setSelected(true);
            ptz_focus.setSelected(false);
            id_layout_ptz_operate.setVisibility(View.VISIBLE);
            id_layout_ptz_operate_focus.setVisibility(View.GONE);
            showPtzPointer(false);
        } else if (flag == 3) {
            ptz_auto.setSelected(false);
            ptz_zoom.setSelected(false);
            ptz_focus.setSelected(true);
            id_layout_ptz_operate.setVisibility(View.GONE);
            id_layout_ptz_operate_focus.setVisibility(View.VISIBLE);
            showPtzPointer(false);
        } else if (flag == 4) {
            ptz_auto.setSelected(false);
            ptz_zoom.setSelected(false);
            ptz_focus.setSelected(false);
            id_layout_ptz_operate.setVisibility(View.GONE);
            id_layout_ptz_operate_focus.setVisibility(View.GONE);
            showPtzPointer(true);
        }
    }

    /**
     * Landscape counterpart of ptzControl.
     */
    private void ptzControlLand(int flag) {
        if (land_showPtz.getVisibility() != View.VISIBLE) {
            land_showPtz.setVisibility(View.VISIBLE);
        }
        if (1 == flag) {
            land_ptz_auto.setSelected(true);
            land_ptz_focal_length.setSelected(false);
            land_ptz_focus.setSelected(false);
            showPopPtzPointer();
            id_land_layout_ptz_operate.setVisibility(View.GONE);
            id_land_layout_ptz_operate_focus.setVisibility(View.GONE);
            showPtzPointer(false);
        } else if (2 == flag) {
            land_ptz_auto.setSelected(false);
            land_ptz_focal_length.setSelected(true);
            land_ptz_focus.setSelected(false);
            id_land_layout_ptz_operate.setVisibility(View.VISIBLE);
            id_land_layout_ptz_operate_focus.setVisibility(View.GONE);
            showPtzPointer(false);
        } else if (3 == flag) {
            land_ptz_auto.setSelected(false);
            land_ptz_focal_length.setSelected(false);
            land_ptz_focus.setSelected(true);
            id_land_layout_ptz_operate.setVisibility(View.GONE);
            id_land_layout_ptz_operate_focus.setVisibility(View.VISIBLE);
            showPtzPointer(false);
        } else if (4 == flag) {
            land_ptz_auto.setSelected(false);
            land_ptz_focal_length.setSelected(false);
            land_ptz_focus.setSelected(false);
            id_land_layout_ptz_operate.setVisibility(View.GONE);
            id_land_layout_ptz_operate_focus.setVisibility(View.GONE);
            showPtzPointer(true);
        }
    }


    /**
     * Keeps one snapshot per device: the first file whose name starts with the DID is deleted
     * before saving, and a broadcast announces each successful save.
     */
    public static final void screenShotsByDevice(Context context, String did, int channelCurSelected, Bitmap bitmap, String strVal) {
        // 1. 判断是否有SDcard
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(context,context.getText(R.string.tips_no_sdcard).toString());
            return;
        }

        File file = new File(MediaManager.SCREEN_SHOT_BY_DEVICE_PATH);
        String[] list_pic = file.list();
        if (list_pic != null) {
            for (String pic : list_pic) {
                if (pic.startsWith(did)) {
                    deleteImageByPath(MediaManager.SCREEN_SHOT_BY_DEVICE_PATH + pic);
                    break;
                }
            }
        }

        // 3. 保存相片
        if (MediaManager.saveScreenShotByDevice(context, did, channelCurSelected, bitmap, strVal)) {
            Intent intent = new Intent();
            intent.setAction("SAVE_DEVICE_SNAPSHOT_SUCCESS");
            MyApplication.app.sendBroadcast(intent);
        }
    }

    /**
     * Deletes the file; the result of File.delete is not checked.
     */
    public static final void deleteImageByPath(String demoDeletePath) {
        File deleteFile = new File(demoDeletePath);
        deleteFile.delete();
    }

    /**
     * Every cell whose DID is longer than 10 characters is written to the favourite file as
     * username&name&did$channel, with the 1-based channel.
     */
    private void showAddCollectDialog(String did) {
        getListViewData();
        final CustomDialog builder = new CustomDialog(getActivity(), R.style.CommonDialogStyle, R.layout.dialog_favorite);
        builder.setCanceledOnTouchOutside(true);
        builder.show();
        TextView cancelTV = (TextView) builder.findViewById(R.id.dialog_favorite_cacel);
        TextView okTV = (TextView) builder.findViewById(R.id.dialog_favorite_ok);
        final EditText et = (EditText) builder.findViewById(R.id.dialog_favorite_et);

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = et.getText().toString().trim();
                // A name already in favoList, an empty name or a name containing & is refused; &
                // separates the fields of each line.
                if (favoList.contains(text)) {
                    ToastUtil.showToast(mActivity, getString(R.string.collection_tips_file_name_same));
                    return;
                }
                if (text.length() == 0) {
                    return;
                }
                if (text.contains("&")) {
                    return;
                }
                if (devices != null && devices.size() > 0) {
                    for (MonitorInfo monitor : devices) {
                        if (monitor.getDid() == null || monitor.getDid().length() <= 10) {
                            continue;
                        }
                        resetCollectMode(true);
                        curCollectName = text;
                        // For account local, name Front and channel 0 the line is local&Front&,
                        // the DID, then $1.
                        FileOperation.writeToFile(mActivity, FileOperation.FavoriteFile, username + "&" + text + "&" + monitor.getDid() + "$" + (monitor.getChannel() + 1));
                    }
                }
                builder.dismiss();
                getListViewData();
            }
        });
    }

    /**
     * 读取当前用户收藏的设备列表
     */
    private void getListViewData() {
        // Reads the favourite file line by line. Lines with more than two &-fields that start with
        // username add their second field, once each.
        favoList.clear();
        String dataOfSelectFile = FileOperation.readFromFile(getActivity(), FileOperation.FavoriteFile);
        for (String info : dataOfSelectFile.split("\n")) {
            if (info.split("&").length > 2) {
                if (username.equals(info.split("&")[0])) {
                    String did = info.split("&")[1];
                    if (!favoList.contains(did)) {
                        favoList.add(did);
                    }

                }
            }
        }
    }

    /**
     * The IAVListener methods are empty here, because regAVListener is given each cell's Monitor,
     * not this fragment.
     */
    @Override
    public void updateAVInfo(String devId, int format, int year, int month,
                             String time) {

    }

    @Override
    public void updateMoreVFrame(String devId, int channelId, Bitmap bmpFrame) {

    }

    @Override
    public void updateMoreYUVFrame(String devId, int channelId, byte[] data,
                                   int width, int height,
                                   int happenTimes,
                                   String CurrentTime) {

    }

    @Override
    public void updateMoreDataAVInfo(String devId, int channelId, byte[] data,
                                     int len, int datatype, int datalen,
                                     int timestamp,
                                     int frametype,
                                     int fps) {

    }

    @Override
    public void updateMoreDataAVInfoDate(String devId, int channelId,
                                         int lastTimestamp, byte days_mask) {

    }

    /**
     * true means the press keeps collect mode: the split button of the current layout, or any
     * control that is not a split or stop-all button.
     */
    private boolean checkClickId(int id) {

        if (mImgOne.isSelected()) {
            if (id == R.id.liveview_page_one_img || id == R.id.land_btn_split_1) {
                return true;
            }
        } else if (mImgFour.isSelected()) {
            if (id == R.id.liveview_page_four_img || id == R.id.land_btn_split_4) {
                return true;
            }
        } else if (mImgNine.isSelected()) {
            if (id == R.id.liveview_page_nine_img || id == R.id.land_btn_split_9) {
                return true;
            }
        } else if (mImgHex.isSelected()) {
            if (id == R.id.liveview_page_hex_img || id == R.id.land_btn_split_16) {
                return true;
            }
        }

        if (id == R.id.liveview_page_one_img || id == R.id.liveview_page_four_img
                || id == R.id.liveview_page_nine_img || id == R.id.liveview_page_hex_img
                || id == R.id.iv_all_stop || id == R.id.land_btn_split_1 ||
                id == R.id.land_btn_split_4 || id == R.id.land_btn_split_9 ||
                id == R.id.land_btn_split_16 || id == R.id.land_iv_all_stop) {
            return false;
        }
        return true;
    }

    /**
     * true enters collect mode and false leaves it; the favourite buttons of both bars follow.
     */
    private void resetCollectMode(boolean remove) {
        if (!remove) {
            isCollectMode = false;
            mLlCollect.setSelected(false);
            mLlCollectLand.setSelected(false);
        } else {
            isCollectMode = true;
            mLlCollect.setSelected(true);
            mLlCollectLand.setSelected(true);
        }
    }

    /**
     * 检查要恢复播放的通道所属设备是否都还存在
     */
    private boolean checkRestorePlay(List<ChannelInfo> channelList) {
        // A null or empty list is refused, as is any list with a DID that FList no longer knows.
        if (channelList != null && channelList.size() != 0) {
            for (int i = 0; i < channelList.size(); i++) {
                if (FList.getInstance().getDeviceInfoById(channelList.get(i).getDid()) == null) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 广播通知设备状态已更新
     */
    private void refreshDeviceStatus(String did) {
        // Asks other screens to refresh the device status; the reply broadcast plays the pending
        // notification target.
        Intent intent = new Intent();
        intent.putExtra("DID", did);
        intent.setAction("DevicevEditActivity_UPDATE_DEVICE_STATUS_SUCCESS");
        MyApplication.app.sendBroadcast(intent);
    }

    /**
     * 监听屏幕方向，在系统允许自动旋转时切换横竖屏
     */
    private void startListener() {
        // The listener is created only once; onHiddenChanged enables and disables it.
        if (mOrientationListener != null) {
            return;
        }
        mOrientationListener = new OrientationEventListener(getActivity()) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Readings from 0 to 30 or from 330 degrees count as portrait, and 230 to 310 as
                // landscape. Other angles, including -1 when the device lies flat, change nothing,
                // and nothing rotates while the system auto-rotate setting is 0.
                if (orientation >= 0 && orientation <= 30 || orientation >= 330) {
                    // 竖屏
                    try {
                        if (mActivity == null) {
                            return;
                        }
                        // 系统关闭了自动旋转
                        if (Settings.System.getInt(mActivity.getContentResolver(),
                                "accelerometer_rotation") == 0) {
                            return;
                        }
                    } catch (Settings.SettingNotFoundException e) {
                        e.printStackTrace();
                    }
                    // After a button request, the sensor only clears the button state once the
                    // device reaches the requested orientation; without one it requests the
                    // orientation it measures.
                    if (mClick) {
                        if (mIsLand && !mClickLand) {
                            return;
                        }
                        mClickPort = true;
                        mClick = false;
                        mIsLand = false;
                    } else if (mIsLand) {
                        // 1 is SCREEN_ORIENTATION_PORTRAIT.
                        getActivity().setRequestedOrientation(1);
                        mIsLand = false;
                        mClick = false;
                    }
                } else if (orientation >= 230 && orientation <= 310) {
                    // 横屏
                    try {
                        if (mActivity == null) {
                            return;
                        }
                        if (Settings.System.getInt(mActivity.getContentResolver(),
                                "accelerometer_rotation") == 0) {
                            return;
                        }
                    } catch (Settings.SettingNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (mClick) {
                        if (!mIsLand && !mClickPort) {
                            return;
                        }
                        mClickLand = true;
                        mClick = false;
                        mIsLand = true;
                    } else if (!mIsLand) {
                        // 0 is SCREEN_ORIENTATION_LANDSCAPE.
                        getActivity().setRequestedOrientation(0);
                        mIsLand = true;
                        mClick = false;
                    }
                }
            }
        };
        mOrientationListener.enable();
    }

    /**
     * A press starts a continuous PTZ move, and release or cancel stops it. A flag remembers which
     * move is running, so the stop names the same command.
     */
    class PTZListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // On ACTION_DOWN each button sends its start command and sets its flag; other actions
            // fall through to the stop checks below.
            switch (v.getId()) {
                case R.id.iv_plus:
                case R.id.land_iv_plus:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(
                                curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()),
                                "zoomin", "10", "100", "start");
                        isPtzPlus = true;
                        return true;
                    }
                    break;
                case R.id.iv_plus_foucus:
                case R.id.land_iv_plus_foucus:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(
                                curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()),
                                "focus_far", "10", "100", "start");
                        isPtzPlusFoucus = true;
                        return true;
                    }
                    break;
                case R.id.iv_reduce:
                case R.id.land_iv_reduce:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(
                                curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()),
                                "zoomout", "10", "100", "start");
                        isPtzReduce = true;
                        return true;
                    }
                    break;
                case R.id.iv_reduce_focus:
                case R.id.land_iv_reduce_focus:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(
                                curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()),
                                "focus_near", "10", "100", "start");
                        isPtzReduceFoucus = true;
                        return true;
                    }
                    break;
                case R.id.iv_ptz_down:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(
                                curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()), "up",
                                session.getInt("ptz_speed", 5) + "", "500", "start");
                        isPtzUp = true;
                        return true;
                    }

                    break;
                case R.id.iv_ptz_left:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(
                                curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()),
                                "right", session.getInt("ptz_speed", 5) + "", "500",
                                "start");
                        isPtzRight = true;
                        return true;
                    }

                    break;
                case R.id.iv_ptz_right:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(
                                curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()), "left",
                                session.getInt("ptz_speed", 5) + "", "500", "start");
                        isPtzLeft = true;
                        return true;
                    }

                    break;
                case R.id.iv_ptz_up:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(
                                curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()), "down",
                                session.getInt("ptz_speed", 5) + "", "500", "start");
                        isPtzDown = true;
                        return true;
                    }
                    break;

                default:
                    break;
            }

            // Only the first set flag is checked per event, so the order of this chain decides
            // which move a release stops.
            if (isPtzDown) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP
                        || action == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(
                            curSelectedMonitor.getDid(),
                            Integer.toString(curSelectedMonitor.getChannel()), "down",
                            session.getInt("ptz_speed", 5) + "", "500", "stop");
                    isPtzDown = false;
                    return true;
                }
            } else if (isPtzRight) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP
                        || action == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(
                            curSelectedMonitor.getDid(),
                            Integer.toString(curSelectedMonitor.getChannel()),
                            "right", session.getInt("ptz_speed", 5) + "", "500",
                            "stop");
                    isPtzRight = false;
                    return true;
                }
            } else if (isPtzLeft) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP
                        || action == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(
                            curSelectedMonitor.getDid(),
                            Integer.toString(curSelectedMonitor.getChannel()), "left",
                            session.getInt("ptz_speed", 5) + "", "500", "stop");
                    isPtzLeft = false;
                    return true;
                }

            } else if (isPtzUp) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP
                        || action == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(
                            curSelectedMonitor.getDid(),
                            Integer.toString(curSelectedMonitor.getChannel()), "up",
                            session.getInt("ptz_speed", 5) + "", "500", "stop");
                    isPtzUp = false;
                    return true;
                }

            } else if (isPtzPlus) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP
                        || action == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(
                            curSelectedMonitor.getDid(),
                            Integer.toString(curSelectedMonitor.getChannel()), "zoomin",
                            "10", "100", "stop");
                    isPtzPlus = false;
                    return true;
                }

            } else if (isPtzReduce) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP
                        || action == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(
                            curSelectedMonitor.getDid(),
                            Integer.toString(curSelectedMonitor.getChannel()), "zoomout",
                            "10", "100", "stop");
                    isPtzReduce = false;
                    return true;
                }

            } else if (isPtzPlusFoucus) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP
                        || action == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(
                            curSelectedMonitor.getDid(),
                            Integer.toString(curSelectedMonitor.getChannel()),
                            "focus_far", "10", "100", "stop");
                    isPtzPlusFoucus = false;
                    return true;
                }

            } else if (isPtzReduceFoucus) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP
                        || action == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(
                            curSelectedMonitor.getDid(),
                            Integer.toString(curSelectedMonitor.getChannel()),
                            "focus_near", "10", "100", "stop");
                    isPtzReduceFoucus = false;
                    return true;
                }

            }
            // Every event is consumed, so the button keeps receiving the gesture until it is
            // released.
            return true;
        }

    }

    /**
     * onClick is empty, but setting it makes the button clickable, so the view consumes the press
     * and later events still reach onTouch after it returns false.
     */
    class SpeakListener implements View.OnClickListener, View.OnTouchListener {
        @Override
        public void onClick(View v) {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.ll_speak:
                case R.id.land_ll_speak:
                    // 当点击对讲时第一步就是当前项的item不能为离线或者暂停
                    if (!checkCurrentItemStatus(channelCurSelected)) {
                        return true;
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Live audio pauses while talking and reopens after the release.
                        if (isSupportAudio) {
                            DevicesManage.getInstance().closeAudioStream(
                                    curSelectedMonitor.getDid(),
                                    Integer.toString(curSelectedMonitor.getChannel()));
                        }
                        ToastUtil.showToast(mActivity,getString(R.string.start_talk));
                        // NVR devices talk on the 1-based channel in single view and on channel 0
                        // in grid view; other devices always use 0.
                        if ("NVR".equals(FList.getInstance().getDeviceInfoById(curSelectedMonitor.getDid()).getDevType())) {
                            if (channelType == ChannelType.ONE) {
                                // 启动NVR对讲
                                DevicesManage.getInstance().startTalkByChannel(
                                        curSelectedMonitor.getDid(),
                                        curSelectedMonitor.getChannel() + 1);
                                DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "start");
                            } else {
                                DevicesManage.getInstance().startTalkByChannel(
                                        curSelectedMonitor.getDid(), 0);
                                DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "start");

                            }
                        } else {
                            // 启动IPC对讲
                            DevicesManage.getInstance().startTalkByChannel(curSelectedMonitor.getDid(), 0);
                            DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "start");
                        }
                        isSpeak = true;
                        changeSpeakStatus(isSpeak);
                        startSpeakImage();
                        return false;
                    }
                    break;
                default:
                    break;
            }

            if (isSpeak) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP
                        || action == MotionEvent.ACTION_CANCEL) {
                    stopSpeakImage();
                    ToastUtil.showToast(mActivity,getString(R.string.stop_talk));
                    if ("NVR".equals(FList.getInstance().getDeviceInfoById(curSelectedMonitor.getDid()).getDevType())) {
                        if (channelType == ChannelType.ONE) {
                            // 取消NVR对讲
                            DevicesManage.getInstance().stopTalkByChannel(
                                    curSelectedMonitor.getDid(),
                                    curSelectedMonitor.getChannel() + 1);
                            DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "stop");
                        } else {
                            DevicesManage.getInstance().stopTalkByChannel(
                                    curSelectedMonitor.getDid(), 0);
                            DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "stop");
                        }
                    } else {
                        // 取消IPC对讲
                        DevicesManage.getInstance().stopTalkByChannel(curSelectedMonitor.getDid(), 0);
                        DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "stop");
                    }
                    isSpeak = false;
                    changeSpeakStatus(isSpeak);
                    // 对讲结束后要打开音频流
                    if (isSupportAudio) {
                        DevicesManage.getInstance().openAudioStream(
                                curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()));
                    }
                }
            }

            return false;
        }

    }

    /**
     * Runs on the Timer thread every 2 s after a 5 s delay.
     */
    class CodeRateTimerTask extends TimerTask {

        private Message message;
        /**
         * Reused for every title: setLength(0) clears it, and toString copies the text into each
         * message.
         */
        private StringBuilder nickName = new StringBuilder();

        @Override
        public void run() {
            // The UI thread changes playDevices, so the pass is posted to that thread and runs
            // over a copy there; an exception on the timer thread would end the Timer for good.
            handler.post(new Runnable() {
            @Override
            public void run() {
                if (playDevices == null) {
                    return;
                }
                for (MonitorInfo monitorInfo : playDevices.toArray(new MonitorInfo[0])) {
                    if (!monitorInfo.isOffLine) {
                        nickName.setLength(0);
                        nickName.append(monitorInfo.getNickName());
                        if (monitorInfo.getChannelSize() > 1) {
                            nickName.append("-").append(
                                    monitorInfo.getChannel() + 1);
                        }
                        int quality = monitorInfo.getQuality();
                        if (quality == 5 || quality == 4
                                || quality == 0) {
                            nickName.append("-").append(quality_smooth);
                        } else if (quality == 3 || quality == 1
                                || quality == 2) {
                            nickName.append("-").append(quality_distinct);
                        } else {
                            nickName.append("-").append(quality_hd);
                        }
                        // The rate shown is codeRate * 8, so a codeRate of 40 shows 320Kb/s.
                        // Nickname Gate on a single-channel device at code 1 gives Gate-, then
                        // quality_distinct, then -320Kb/s.
                        nickName.append("-").append(monitorInfo.monitor.codeRate * 8).append("Kb/s");
                        int p = monitorInfo.getPosition();
                        message = Message.obtain();
                        message.what = SET_TEXT_TITLE;
                        message.arg1 = p;
                        message.obj = nickName.toString();

                        handler.sendMessageAtTime(message, SystemClock.uptimeMillis());

                        // NotDataTime grows by one per tick, and this class resets it only when a
                        // cell goes offline or a page change closes it. Once it exceeds 20 (21
                        // ticks, about 42 s, without a reset) the cell is switched offline.
                        monitorInfo.monitor.NotDataTime += 1;
                        if (monitorInfo.monitor.NotDataTime > 20) {
                            message = Message.obtain();
                            message.what = CLOSE_SINGLE_DEVICE;
                            message.arg1 = p;
                            handler.sendMessageAtTime(message,
                                    SystemClock.uptimeMillis());
                        }
                        // View 16000 is hidden once frames exist.
                        if ((monitorInfo.monitor.m_yuvDatas != null)
                                && (monitorView.getViewVisibility(16000,p) == View.VISIBLE)) {
                            message = Message.obtain();
                            message.what = SET_PROGRESSBAR_GONE;
                            message.arg1 = p;
                            handler.sendMessageAtTime(message,
                                    SystemClock.uptimeMillis());
                        }
                    }
                }
            }
            });
        }

    }
}
