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

/**
 * Most portrait widgets have a counterpart whose name ends in Land. A change to one bar's state
 * has to be applied to the other as well.
 */
public class LiveViewFragment extends BaseFragment implements View.OnClickListener, IAVListener {

    private static final String TAG = "LiveViewFragment";

    /**
     * These request and message codes are all different numbers. Keep any new code distinct so
     * that one value cannot stand for two meanings.
     */
    private static final int REQUEST_ADD_SINGLE_CHANNEL = 11000;
    private static final int REQUEST_ADD_MORE_CHANNEL = 12000;
    private static final int UPDATE_MONIOR_VIEW_PARAMS = 14000;
    private static final int SET_PROGRESSBAR_GONE = 190;
    private static final int SET_TEXT_TITLE = 180;

    //清晰，流畅参数
    private static final int SET_QUILITY_PREPARE = 130;
    private static final int SET_QUILITY_FINISHED = 140;

    /**
     * LEFT_SLIP and RIGHT_SLIP must keep different values, or the two directions cannot be told
     * apart.
     */
    private static final int LEFT_SLIP = 1;
    private static final int RIGHT_SLIP = 0;
    private static final int FLING_MIN_DISTANCE = 20;//移动最小距离


    //视频模式
    private enum ChannelType {
        ONE, FOUR, NINE, HEX
    }

    public static final String SAVE_DEVICE_SNAPSHOT_SUCCESS = "SAVE_DEVICE_SNAPSHOT_SUCCESS";

    private static final String RATE_KB = "Kb/s";
    private static final String RATE_LINK = "-";

    /**
     * Being static, this one 1x1 bitmap is shared by every instance of the fragment, so no
     * instance may recycle it. RGB_565 takes 2 bytes per pixel, so it holds 2 bytes.
     */
    private static final Bitmap initBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
    /**
     * Static and public, so it is shared by all instances and may be changed from other classes.
     */
    public static boolean goPlayback = false;

    private FrameLayout mModeBar;
    private RelativeLayout mControlBar;
    private RelativeLayout mHeaderBar;

    //Controlbar
    private LinearLayout mLlSound, mLlSpeak, mLlCapture, mLlQuality, mLlIrcut, mLlZoomOut, mLlPtz, mLlDeleteCamera, mLlRecord, mLlCollect, mLlPlaback;
    private LinearLayout.LayoutParams m_LinearParams;
    private LinearLayout.LayoutParams params;

    ////////Land
    private RelativeLayout mLandModeBar;
    private HorizontalScrollView mLandControlBar;
    private LinearLayout mLlSoundLand, mLlSpeakLand, mLlCaptureLand, mLlQualityLand, mLlIrcutLand, mLlZoomOutLand, mLlPtzLand, mLlRecordLand, mLlCollectLand, mLlPlabackLand;

    //水平滚动面板图标
    private ImageView mImgOne, mImgFour, mImgNine, mImgHex;
    //横屏水平滚动面板图标
    private ImageView mImgOneLand, mImgFourLand, mImgNineLand, mImgHexLand;

    private ImageView mImgRecord, mImgRecordLand;
    private ImageView mImgStopAll, mImgStopAllLand;
    private TextView tv_all_stop, tv_all_stop_land;

    private RelativeLayout ptzPointerLayout1;
    private MonitorView monitorView;
    private MonitorInfo curSelectedMonitor;         // 当前被选中的窗体
    private RelativeLayout curPressView;
    private SharedPreferences session;

    //模式、序号布局
    private ImageView liveview_page_img;
    private PageIndicatorsView indicatorsView, indicatorsViewLand;
    private LinearLayout monitorContent;
    //Quality
    private RelativeLayout showPtz, land_showPtz;
    private PopQuality popQuality;
    private PopupWindow ptzPop;
    private PopLiveview popLiveview;
    private TextView lowQuality, midQuality, highQuality;
    private TextView lowQualityLand, midQualityLand, highQualityLand;
    private String quality_smooth, quality_distinct, quality_hd;
    private LinearLayout qualityLLayout, qualityLLayoutLand;

    private int defaultHeight;

    private boolean fullScreen = false;
    private boolean isHidden = false;
    private int hiddenSelected = 0;

    private ChannelType channelType;
    private List<ChannelInfo> liveViewLists;
    private List<ChannelInfo> liveViewListsTemp;
    /**
     * Static, so one player is shared by every instance of the fragment.
     */
    private static MediaPlayer mediaPlayer;

    private long lastClickTime = 0L;
    private boolean isSupportPTZ = false;

    private Timer mTimer;

    //初始状态时模式
    private ChannelType isInitMode;

    private NetConnUtil netConn;

    private static final int CLOSE_SINGLE_DEVICE = 170;

    private static final int SET_RECONNECT_FINISHED = 160;

    private AnimationDrawable animation;


    private OrientationEventListener mOrientationListener;

    private ImageView ivFullScreen;
    private ImageView ivFullScreenBack;
    private TextView mTitle;
    private LinearLayout ll_liveview;
    private boolean mIsLand = false;
    private boolean mClick = false;
    private boolean mClickLand = true;//一开始为横屏时
    private boolean mClickPort = true;//一开始为竖屏时

    /**
     * must not be null
     */
    private List<Integer> offLineDidPositions = new ArrayList<>();
    private int channelOldSelected = 0;
    private boolean isChannelChange = false;
    private int channelSupportAudio = -1;
    PTZListener ptzListener;

    /**
     * Boxed Boolean; it starts false, but assigning null would make any unboxing read throw a
     * NullPointerException.
     */
    private Boolean isBackByLandscape = false;

    private boolean isSpeak = false;
    private boolean isPtzLeft = false;
    private boolean isPtzRight = false;
    private boolean isPtzUp = false;
    private boolean isPtzDown = false;

    private boolean isPtzPlus = false;
    private boolean isPtzReduce = false;

    private boolean isPtzPlusFoucus = false;
    private boolean isPtzReduceFoucus = false;

    private ImageView mImgDeleteCamera;
    private boolean isLongPress = false;
    /**
     * Two slots, holding an x then y pair.
     */
    private int[] location = new int[2];
    private int deleteHeight = 0;
    private boolean isTouchDelete = false;
    private int startX;
    private int startY;


    //滑动菜单
    private SlidingMenu mSlidingMenu;
    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    private GestureDetector gestureDetector;

    /* configs save */

    private String username = "";

    /* xml config */

    private static final String PUT_PTZ_SET = "PUT /PTZ/1/Presets/Set";
    /**
     * Each request is a verb followed by a path. The index 1 in the path is written into the
     * constant and is not built from any selected channel.
     */
    private static final String PUT_PTZ_GO = "PUT /PTZ/1/Presets/Goto";
    private static final String PUT_IRCUT = "PUT /Images/1/IrCutFilter";
    private static final String GET_IRCUT = "GET /Images/1/IrCutFilter";
    private static final String GET_DEVCAP = "GET /System/DeviceCap";
    private IRCUT ircut;
    private String preIrcutMode = "";
    private int preIrcutMonitorPositon = -1;

    private List<String> favoList = new ArrayList<>();//保存收藏别名的列表
    private boolean isCollectMode = false;
    private String curCollectName = "";

    private String notiDid = "";
    private String notiChannel = "";

    /**
     * These control bar view codes are 10, 20, 30 and 40. They must stay unique.
     */
    private static final int CONTROL_BAR_VIEW_QUALITY = 10;
    private static final int CONTROL_BAR_VIEW_SPLITE = 20;
    private static final int CONTROL_BAR_VIEW_PTZ = 30;
    private static final int CONTROL_BAR_VIEW_IRCUT = 40;


    private Dialog exitDialog;

    /* 控制面板 */
    private LinearLayout id_layout_ptz_operate, id_land_layout_ptz_operate,
            id_layout_ptz_operate_focus, id_land_layout_ptz_operate_focus;

    private LinearLayout ircutLayoutLand;

    private CheckBox ptz_auto, ptz_zoom, ptz_focus;
    private CheckBox land_ptz_auto, land_ptz_focal_length, land_ptz_focus;
    ImageView mReduce, mPlus, mReduce_focus, mPlus_foucs;
    private ImageView land_iv_reduce, land_iv_plus, land_iv_reduce_focus, land_iv_plus_foucus;

    /* ircut */
    private TextView ircutIntelli;

    private TextView ircutColor;

    private TextView ircutNormal;

    private LinearLayout ircutlayout;


    private TextView ircutIntelliLand;
    private TextView ircutColorLand;
    private TextView ircutNormalLand;


    private LinearLayout mllSpeakAnim;
    private ImageView mImgSpeakAnim;
    private LinearLayout modeLLayout, modeLLayoutLand, ptzLLayout, ptzLLayoutLand;



    /**
     * Unlike offLineDidPositions and favoList, these lists start as null and must be assigned
     * before use.
     */
    private ArrayList<MonitorInfo> totalDevices;
    private ArrayList<MonitorInfo> openLists;
    private ArrayList<MonitorInfo> closeLists;
    private ArrayList<MonitorInfo> nextDecices;
    private ArrayList<MonitorInfo> playDevices;
}
