/*
 * Plays back recorded video of one channel of a remote device for a chosen day, drawing frames in
 * a Monitor view and showing the position on a time ruler. A session is begun by the calendar
 * popup's play button, a pending push notification, a jump from live view, or the session
 * broadcast handled by receiver. Each of these fills did, ichannel, channel and the my* date
 * fields and then calls getRecordData, which queries that day's recordings and starts the stream
 * through DevicesManage. Timestamp and frame callbacks from IAVListener drive msgHandler, which
 * moves the ruler's blue line, hides the spinner and resizes the video, while device replies to
 * month search, start and seek arrive as broadcasts. stopPlayBack tears a session down and resets
 * the shared fields, and the entry points call it before taking over did.
 */
package com.velleno.q_100.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dvr.calendar.CalendarView;
import com.dvr.calendar.UpdateCalendarInterface;
import com.echosoft.gcd10000.core.DevRetCallback;
import com.echosoft.gcd10000.core.P2PInterface.IAVListener;
import com.echosoft.gcd10000.core.device.P2PNewDev;
import com.echosoft.gcd10000.core.device.P2PNewDevProtocol;
import com.echosoft.gcd10000.core.device.custom.Monitor;
import com.echosoft.gcd10000.core.entity.RecordListVO;
import com.echosoft.gcd10000.core.global.DevicesManage;
import com.echosoft.gcd10000.core.widget.device.GestureDetector;
import com.echosoft.gcd10000.global.FList;
import com.echosoft.gcd10000.util.DateConvertUtils;
import com.hh.timeselector.timeutil.datedialog.NumericWheelAdapter;
import com.hh.timeselector.timeutil.datedialog.PowerDateUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velleno.q_100.MyApplication;
import com.velleno.q_100.R;
import com.velleno.q_100.activity.AddSingleChannelActivity;
import com.velleno.q_100.activity.AddSingleChannelByPlayBackActivity;
import com.velleno.q_100.activity.MainActivity;
import com.velleno.q_100.activity.PushImgActivity;
import com.velleno.q_100.model.ChannelInfo;
import com.velleno.q_100.model.DeviceInfo;
import com.velleno.q_100.model.MonitorInfo;
import com.velleno.q_100.model.RemoteFile;
import com.velleno.q_100.util.DoubleClickAble;
import com.velleno.q_100.util.LogManager;
import com.velleno.q_100.util.MediaManager;
import com.velleno.q_100.util.NetConnUtil;
import com.velleno.q_100.util.TimeUtils;
import com.velleno.q_100.util.ToastUtil;
import com.velleno.q_100.view.PlayBackPopQuality;
import com.velleno.q_100.view.RuleView;
import com.velleno.q_100.view.WheelView;
import com.velleno.q_100.view.viewinterface.OnWheelChangedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * startPlayBack registers this instance for the current did under channel 10000 and mSingleMonitor
 * under ichannel, and stopPlayBack removes both with the same arguments. Of the IAVListener
 * callbacks, only updateMoreDataAVInfoDate and updateMoreYUVFrame do any work.
 */
public class PlayBackFragment extends BaseFragment implements View.OnClickListener, IAVListener {

    private static final String TAG = "PlayBackFragment";
    /**
     * Passed as the record-type argument to every day query, month query and playbackStart here.
     * searchRecordMonth also uses it as the channel argument when no channel mask has been built
     * yet.
     */
    private static final String RECORD_QUREY_ALL = "all";
    /**
     * curStream holds one of these two names, or "" when the device reports no history stream
     * support. The empty string keeps the SD/HD controls hidden, because the layout code checks
     * curStream.length() > 0.
     */
    private static final String WHICH_STREAM_MAIN = "main";
    private static final String WHICH_STREAM_SUB = "sub";
    /**
     * Codes 100 to 150 go to msgHandler and the three below go to mHandler. BLUE_RECT_CHANGE and
     * SEARCH_MONTH_START share 130, and PLAYBACK_FINISHED and UPTATE_TOP_TIME_TEXT share 120, so
     * each code must only be sent to its own handler.
     */
    private static final int REMOTE_PLAYBACK_PREPARE = 100;
    private static final int REMOTE_PLAYBACK_START = 110;
    private static final int REMOTE_PLAYBACK_FINISHED = 120;
    private static final int REMOTE_PLAYBACK_BLUE_RECT_CHANGE = 130;
    private static final int UPDATE_MONIOR_VIEW_PARAMS = 150;
    private static final int SEARCH_MONTH_START = 130;
    private static final int SEARCH_MONTH_FINISHED = 140;
    private static final int UPTATE_TOP_TIME_TEXT = 120;

    /**
     * The only message that handler acts on; exitRunable sends it when a stream switch has had no
     * answer within 10 seconds.
     */
    private static final int TIME_OUT = 0;


    /**
     * Taken from MainActivity in initData, so this fragment must be hosted by MainActivity. The
     * left title button toggles its secondary menu.
     */
    private SlidingMenu mSlidingMenu;
    // TitleBar
    private ImageView mLeftBtn, mRightBtn;
    private TextView mTitle;
    private ProgressBar progressBar;

    // Content
    private RelativeLayout monitor_content;
    /**
     * Draws the decoded frames. Its m_yuvDatas stays null until a frame arrives, and capture,
     * record and the closing thumbnail in stopPlayBack all test that field before converting it.
     */
    private Monitor mSingleMonitor;

    private ImageView addMonitor;
    private LinearLayout bottomLayout;
    private RelativeLayout headerLayout;

    // TopLayout

    private TextView mPlaybackTime;
    private RuleView mRuleView;
    private LinearLayout ll_quality;
    private ImageView iv_quality;
    private TextView tvSD, tvHD, landTvSD, landTvHD;
    private LinearLayout layoutStream, landLayoutStream, llPlaybackTime, land_bar;
    private ImageView ivFullScreen, ivFullScreenBack;

    // ControlLayout
    private ImageView mImgPlay;
    private ImageView mImgRecord;
    private TextView mChannelName;
    private TextView mDataContent;
    private LinearLayout mLlStop, mLlPlay, mLlCapture, mLlRecord, mLlSound, mLlLive;

    // 横屏时控制
    private TextView mlandPlaybackTime;
    private RuleView mlandRuleview;

    // 是否正在seek
    private boolean isOpenSeek = false;
    // 打开声音
    private boolean isOpenSound = false;

    // 截图提示音
    private static MediaPlayer mediaPlayer = null;

    // 当前回放（视频流获取远程录像文件）信息
    private String did;
    /**
     * Zero-based channel of the session. stopPlayBack sets it to -1, and updateMoreYUVFrame
     * compares incoming frames against it.
     */
    private int ichannel;
    private int selectChannel = -1; //弹出设备列表时记录选择的设备通道,-1没有选过
    /**
     * Per-channel query mask from makeNeedQueryChannel, with one character per device channel and
     * '1' at ichannel. It is sent with every record query and playback start.
     */
    private String channel;
    // 平台格式回放时间
    private String ppcsStartTime;
    /**
     * End of the playback window, in the same "yyyyMMdd HH:mm:ss" layout as the start. The day
     * list sets it to the end of the last recording; if it is still empty at start it becomes
     * 23:59:59 of the chosen day. stopPlayBack nulls it so the next session builds it again.
     */
    private String ppcsEndTime;
    // 毫秒时间
    private long startTimeByMills = 0l;
    /**
     * Time under the ruler's blue line, in milliseconds. The day list seeds it with the first
     * recording's start, each fresh timestamp in updateMoreDataAVInfoDate moves it, and the
     * BLUE_RECT_CHANGE message draws it.
     */
    private long middleTimeLong;
    /**
     * End of the day's last recording in milliseconds. Zero means no list has been loaded, and
     * controlPlay then refuses a restart. A timestamp that lands exactly on this value raises the
     * end-of-recording dialog.
     */
    private long endTimeByMills = 0l;

    // 远程回放所有的录像数据，根据数据在进度条显示不可点击
    private List<RemoteFile> remoteFileList = new ArrayList<RemoteFile>();

    // 中间时间
    private String streamTime = "";

    /**
     * True from an SD/HD tap until the RET_PLAYBACK_START reply or the 10 second timeout. Both
     * paths clear it, and a failure or timeout also sets curStream back to preStream.
     */
    private boolean isChangeStream;
    /**
     * curStream is what playbackStart receives. preStream holds the value to return to if a switch
     * fails; the SD/HD taps write it just before changePlaybackByStream flips curStream.
     */
    private String curStream = "";
    private String preStream = "";

    // 设备列表返回数据
    private ChannelInfo channelInfo;
    private DeviceInfo deviceInfo;
    /**
     * The recording target. cheakRecordable accepts a record tap only when this is non-null and
     * marked playing, which REMOTE_PLAYBACK_START does after a frame or the 5 second fallback.
     */
    private MonitorInfo curSelectedMonitor;

    // 日历
    public CalendarView calendarView;

    // 加载框
    private Dialog progressDialog, exitDialog;
    // 顶部日历
    private TextView currentTimeText;
    // 弹出框
    private PopupWindow window;

    /**
     * mediaCurState goes from STOPPED to PLAYING in the start methods, between PLAYING and PAUSED
     * in controlPlay, and back to STOPPED in stopPlayBack. Timestamps and sound control are acted
     * on only while PLAYING.
     */
    private final int MEDIA_STATE_STOPPED = 0;
    private final int MEDIA_STATE_PLAYING = 1;
    private final int MEDIA_STATE_PAUSED = 2;
    // 当前音视频状态
    private int mediaCurState = MEDIA_STATE_STOPPED;

    /**
     * Month shown in the calendar popup. It is one-based, as written from Calendar.MONTH + 1 and
     * by the calendar callbacks.
     */
    private int iMonthViewCurrentMonth;
    private int iMonthViewCurrentYear;
    /**
     * The chosen day, where 0 means none. The popup's play button rejects 0 and any day that is
     * not marked as having recordings.
     */
    private int iMonthViewCurrentDay = 0;
    // 当前时间标题
    private String currentTime;
    // 选择日期
    private String selectTime;
    /**
     * Date of the session as decimal strings. Both start methods read them back through
     * Integer.valueOf, so they must hold numbers before either start runs.
     */
    private String myYear, myMonth, myDay;
    /**
     * Start hour and minute for startPlayBack. It reads them and then resets both to "00", so a
     * later start of the same day without new values begins at midnight.
     */
    private String myHour = "00";
    private String myMinute = "00";
    // 回播的信息
    private static final String PLAYBACK_LINK = " -> ";
    /**
     * Broadcast action handled by receiver. The intent carries a ChannelInfo under "singleInfo"
     * plus the hour, minute and date extras that begin a new session.
     */
    private static final String RET_GET_PLAYBACK_TIME_SUCCESS = "ChoosePlayBackActivity_RET_SET_CODEC_CFG_SUCCESS";
    // 网络连接状态
    private NetConnUtil netConn;

    /**
     * Set in onPause and cleared in onResume. While it is true, the day-query callbacks and the
     * month broadcast are dropped and the session fields stay as they were.
     */
    private boolean isPause = false;

    private boolean isRecording = false;    //是否正在录像
    /**
     * Minimum gap in milliseconds between two accepted record taps. cheakRecordable checks it
     * against lastClickTime.
     */
    private final int recordTimeout = 3000;
    private long lastClickTime = 0;	//点击录像按钮的时间
    /**
     * Created in initCurrentTime and reused by updateMoreDataAVInfoDate to turn each device
     * timestamp into milliseconds, so it must exist before playback starts.
     */
    private Calendar m_calendar;
    /**
     * The zone offset plus the DST offset, negated, in milliseconds and read once. In UTC+8
     * without DST it is -28,800,000, which moves absolute device timestamps back eight hours.
     */
    private int m_timezoneOffset;
    /**
     * Millisecond value of the requested start. Timestamps below 1000 are counted as seconds from
     * this point.
     */
    private long startTime = 0; //进度条底层开始时间
    /**
     * Set to 2 when a seek is sent. updateMoreDataAVInfoDate then leaves the blue line in place
     * for the next two fresh timestamps, counting down, and dismisses the progress dialog once the
     * count is zero.
     */
    private int seekTimeCount = 0;
    /**
     * Chooses which ruler and time label the blue-line message updates, and whether taps on the
     * video reach gestureDetector. landscapeScreen sets it and portraitScreen clears it.
     */
    private boolean fullScreen = false;
    private GestureDetector gestureDetector;

    /**
     * Static, so the values outlive this instance. The live button sets goLiveview, and sets the
     * did and channel only when that channel is already in the live list.
     */
    public static int goLiveviewChannel = -1;
    public static String goLiveviewDid;
    public static boolean goLiveview = false;

    /**
     * True from getPushData until the day list is handled. While it is true, getRecordDataNew
     * starts with startPlayBackByPush, and the list callback checks the pushed time against the
     * recordings.
     */
    private boolean isPushData = false;

    //PushImgActivity里的
    private int m_pushHour;
    private int m_pushMinute;
    private int m_pushSec;
    /**
     * The pushed moment in milliseconds, built from the push date and time in getPushData.
     */
    private long m_pushPlayBackData;

    /**
     * Set back to true whenever the calendar popup opens. The first successful month reply
     * afterwards pre-selects myDay in the calendar and clears it.
     */
    private boolean isFirst = true;

    /**
     * Width divided by height of the latest frame. At 0 the portrait layout uses a 4:3 box;
     * onHiddenChanged and stopPlayBack reset it so the next session learns it again.
     */
    private float monitorRatio = 0.00f;
    /**
     * Portrait screen width in pixels. onStart takes it from the shorter display side whichever
     * way the device is held, and the portrait video height is derived from it.
     */
    private int width;

    private PlayBackPopQuality popQuality;

    /**
     * These four flags let the full-screen buttons override the sensor. startListener holds the
     * requested orientation after a tap until the device is physically turned to match.
     */
    private boolean mIsLand=false;//是否横屏
    private boolean mClick=false;//手动点击 按钮
    private boolean mClickLand=true;//手动横屏
    private boolean mClickPort=true;//手动竖屏
    private OrientationEventListener mOrientationListener; //屏幕方向改变监听器


    /**
     * Only inflates fragment_remote_play and binds views; listeners, dialogs and the orientation
     * listener are set up in initData.
     */
    @SuppressLint("InflateParams")
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the screen on while this screen is used. onHiddenChanged clears the flag on hide
        // and sets it again on show.
        mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        View v = inflater.inflate(R.layout.fragment_remote_play, container,false);
        // TitleBar
        mLeftBtn = (ImageView) v.findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) v.findViewById(R.id.iv_right_back);
        mTitle = (TextView) v.findViewById(R.id.tv_top_title);
        progressBar = (ProgressBar) v.findViewById(R.id.window_progressbar);

        // Content
        mSingleMonitor = (Monitor) v.findViewById(R.id.single_monitor);
        monitor_content = (RelativeLayout) v.findViewById(R.id.monitor_content);
        addMonitor = (ImageView) v.findViewById(R.id.iv_add_monitor);
        // 控制按钮

        mImgPlay = (ImageView) v.findViewById(R.id.remote_playback_controlbar_play);
        mImgRecord = (ImageView) v.findViewById(R.id.remote_playback_controlbar_record);
        iv_quality = (ImageView) v.findViewById(R.id.iv_quality);
        mPlaybackTime = (TextView) v.findViewById(R.id.tv_play_back_time);
        mPlaybackTime.setText(DateConvertUtils.convertDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
        mRuleView = (RuleView) v.findViewById(R.id.remote_ruleview);
        ll_quality = (LinearLayout) v.findViewById(R.id.ll_quality);
        // Bottom
        bottomLayout = (LinearLayout) v.findViewById(R.id.base_toolbar_inner_layout);// 底部布局
        headerLayout = (RelativeLayout) v.findViewById(R.id.remote_header);
        mChannelName = (TextView) v.findViewById(R.id.tv_channel_name);
        mDataContent = (TextView) v.findViewById(R.id.tv_data_content);
        // landScreen
        mlandRuleview = (RuleView) v.findViewById(R.id.land_remote_ruleview);
        mlandPlaybackTime = (TextView) v.findViewById(R.id.tv_land_playback_time);
        mlandPlaybackTime.setText(DateConvertUtils.convertDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
        llPlaybackTime = (LinearLayout) v.findViewById(R.id.ll_play_back_time);

        mLlStop = (LinearLayout) v.findViewById(R.id.ll_remote_playback_controlbar_stop);
        mLlPlay = (LinearLayout) v.findViewById(R.id.ll_remote_playback_controlbar_play);
        mLlCapture = (LinearLayout) v.findViewById(R.id.ll_remote_playback_controlbar_capture);
        mLlRecord = (LinearLayout) v.findViewById(R.id.ll_remote_playback_controlbar_record);
        mLlSound = (LinearLayout) v.findViewById(R.id.ll_remote_playback_controlbar_soundopen);
        mLlLive = (LinearLayout) v.findViewById(R.id.ll_remote_playback_controlbar_live);

        tvSD = (TextView) v.findViewById(R.id.playback_tv_SD);
        tvHD = (TextView) v.findViewById(R.id.playback_tv_HD);
        landTvSD = (TextView) v.findViewById(R.id.land_playback_tv_SD);
        landTvHD = (TextView) v.findViewById(R.id.land_playback_tv_HD);
        layoutStream = (LinearLayout) v.findViewById(R.id.playback_stream_support);
        landLayoutStream = (LinearLayout) v.findViewById(R.id.land_playback_stream_support);
        land_bar = (LinearLayout) v.findViewById(R.id.land_bar);
        ivFullScreen = (ImageView) v.findViewById(R.id.playback_portrait_iv_fullscreen);
        ivFullScreenBack = (ImageView) v.findViewById(R.id.playback_land_iv_back);
        return v;
    }

    @Override
    protected void initData() {
        // 界面显示相关
        mLeftBtn.setBackgroundResource(R.drawable.top_menu_left_selector);
        mRightBtn.setBackgroundResource(R.drawable.top_select_right_selector);
        mTitle.setText(R.string.remote_play);

        // Casts to MainActivity, so hosting this fragment anywhere else fails here with
        // ClassCastException.
        mSlidingMenu = ((MainActivity) mActivity).getmSlidingMenu();
        // 为控件设置监听事件
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        addMonitor.setOnClickListener(this);
        mPlaybackTime.setOnClickListener(this);
        ll_quality.setOnClickListener(this);
        // 播放控制底部按钮
        mLlStop.setOnClickListener(this);
        mLlPlay.setOnClickListener(this);
        mLlCapture.setOnClickListener(this);
        mLlRecord.setOnClickListener(this);
        mLlSound.setOnClickListener(this);
        mLlLive.setOnClickListener(this);

        tvSD.setOnClickListener(this);
        tvHD.setOnClickListener(this);
        landTvSD.setOnClickListener(this);
        landTvHD.setOnClickListener(this);
        ivFullScreen.setOnClickListener(this);
        ivFullScreenBack.setOnClickListener(this);
        // 刻度尺滑动监听
        mRuleView.setOnTimeSeeklistener(onTimeSeeklistener);
        mlandRuleview.setOnTimeSeeklistener(onTimeSeeklistener);
        netConn = new NetConnUtil(mActivity);

        gestureDetector = new GestureDetector(getActivity(), onGestureListener);
        mSingleMonitor.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Gestures are fed only in full screen, where a tap toggles the landscape
                // overlays. Zoom is switched off before each touch is passed to the monitor.
                if (fullScreen) {
                    gestureDetector.onTouchEvent(event);
                }
                mSingleMonitor.support_zoom = false;
                return mSingleMonitor.onTouchEvent(event);
            }
        });
        // Must run before playback starts, because updateMoreDataAVInfoDate writes into m_calendar
        // and uses m_timezoneOffset.
        initCurrentTime();
        // Each dialog is built once and reused. progressDialog covers month searches and seeks,
        // and exitDialog covers stream switches.
        if (progressDialog == null) {
            progressDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            progressDialog.setContentView(R.layout.dialog_layout);
            progressDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            progressDialog.setCancelable(false);
        }
        if (exitDialog == null) {
            exitDialog = new Dialog(getActivity(), R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        // 屏幕方向监听
        startListener();
    }


    /**
     * Runs on every start. It registers the receiver and sizes the rulers and the video from the
     * display, so the orientation at the time of return is applied.
     */
    @Override
    public void onStart() {
        super.onStart();
        regFilter();
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // In portrait the short side is the width and the land ruler gets the long side. A
        // 1080x2340 display gives width 1080, portrait ruler 1080 and land ruler 2340.
        if (isScreenOriatationPortrait(mActivity)) {
            width = dm.widthPixels;
            mlandRuleview.mViewWidth = dm.heightPixels;
            mRuleView.mViewWidth = dm.widthPixels;
        } else {
            // In landscape the sides come reversed, so heightPixels is the short side and
            // 2340x1080 again gives width 1080. The landscape layout and a resize are applied here
            // because no configuration change arrives for an orientation already in place.
            width = dm.heightPixels;
            mlandRuleview.mViewWidth = dm.widthPixels;
            mRuleView.mViewWidth = dm.heightPixels;
            ivFullScreen.setVisibility(View.GONE);
            ivFullScreenBack.setVisibility(View.VISIBLE);
            // 切换到landScreen
            landscapeScreen();
            msgHandler.sendEmptyMessage(UPDATE_MONIOR_VIEW_PARAMS);
        }
    }

    // 注册广播
    private boolean isRegFilter = false;

    /**
     * onStart runs on every return to the screen; the receiver is registered on the first one
     * only, and unregistered in onDestroy.
     */
    private void regFilter() {
        if (isRegFilter) {
            return;
        }
        isRegFilter = true;
        IntentFilter filter = new IntentFilter();
        // receiver reads the month result here, along with the start reply, the seek reply and the
        // session broadcast. The close and audio actions are received but do nothing.
        filter.addAction("com.echosoft.gcd10000.RET_GET_RECORDINFO_BY_MONTH");
        filter.addAction("com.echosoft.gcd10000.RET_PLAYBACK_START");
        filter.addAction("com.echosoft.gcd10000.RET_PLAYBACK_SEEK");
        filter.addAction("com.echosoft.gcd10000.RET_PLAYBACK_CLOSE");
        filter.addAction("com.echosoft.gcd10000.RET_AUDIOSTART");
        filter.addAction("com.echosoft.gcd10000.RET_AUDIOSTOP");
        filter.addAction("com.echosoft.gcd10000.RET_PLAYBACK_PAUSE");
        filter.addAction(RET_GET_PLAYBACK_TIME_SUCCESS);
        getActivity().registerReceiver(receiver, filter);
    }

    // 获取录像信息
    private void getRecordData() {
        // When checkConn returns 2 and MainActivity.allowMobNet is false, the query waits for the
        // user. Accepting runs it and sets allowMobNet so later queries skip the dialog;
        // cancelling leaves the session fields set, but nothing is queried or played.
        if(2 == netConn.checkConn() && !((MainActivity)mActivity).allowMobNet){
            new AlertDialog.Builder(mActivity).setTitle(getString(R.string.dialog_net_check_title))
                    .setMessage(getString(R.string.dialog_net_check_message))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getRecordDataNew();
                            ((MainActivity)mActivity).allowMobNet = true;
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setCancelable(false)
                    .show();
        }else{
            getRecordDataNew();
        }
    }

    private void getRecordDataNew() {
        // Shows the spinner first. The REMOTE_PLAYBACK_PREPARE case also schedules
        // REMOTE_PLAYBACK_START after 5 seconds, so the spinner goes away even if no frame
        // arrives.
        msgHandler.sendEmptyMessage(REMOTE_PLAYBACK_PREPARE);
        if (TextUtils.isEmpty(did)) {
            return;
        }
        DeviceInfo device = FList.getInstance().getDeviceInfoById(did);
        // Devices with isFastPlayback start streaming at once, before the day list comes back.
        // Other devices start only inside the list callback below.
        if (device.isFastPlayback) {
            if (isPushData) {
                startPlayBackByPush();
            } else {
                startPlayBack();
            }
        }
        // With history stream support the session always begins on the sub stream, with SD
        // highlighted. Without it curStream is "", which keeps every stream control hidden.
        if (device.isHistoryStreamSupport) {
            ll_quality.setVisibility(View.VISIBLE);
            curStream = WHICH_STREAM_SUB;
            preStream = WHICH_STREAM_SUB;
            resetStreamMode(curStream);
        } else {
            ll_quality.setVisibility(View.GONE);
            curStream = "";
            preStream = "";
        }
        // Asks for one day's recordings on the masked channel. Both callbacks apply their results
        // on the UI thread through runOnUiThread.
        DevicesManage.getInstance().getRecordInfoByDay(did, channel, RECORD_QUREY_ALL, myYear, myMonth, myDay, new DevRetCallback.GetRecordInfoByDayListener() {
            @Override
            public void onSuccess(List<RecordListVO> dataList) {
                // Results that arrive while paused are dropped, and onResume does not repeat the
                // query.
                if (isPause) {
                    return;
                }
                LogManager.e("playback_", "onSuccess");
                // The list is cleared and refilled on the UI thread. An
                // empty or null result leaves it empty and leaves the start and end times as they
                // were.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        remoteFileList.clear();
                        if (dataList == null || dataList.isEmpty()) {
                            mDataContent.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            return;
                        }
                        for (RecordListVO vo : dataList) {
                            remoteFileList.add(new RemoteFile(TimeUtils.formatP6SToMills(vo.getStart_time()), TimeUtils.formatP6SToMills(vo.getEnd_time()), vo.getType()));
                        }
                        // The first and last entries give the day's bounds, so the list is
                        // expected in time order. startTimeByMills and middleTimeLong both begin
                        // at the first recording.
                        ppcsStartTime = dataList.get(0).getStart_time();
                        startTimeByMills = middleTimeLong = remoteFileList.get(0).getStartT();

                        ppcsEndTime = dataList.get(dataList.size() - 1).getEnd_time();
                        endTimeByMills = remoteFileList.get(remoteFileList.size() - 1).getEndT();
                        if (isPushData) {
                            isPushData = false;
                            boolean hasRecord = false;
                            for (RemoteFile file : remoteFileList) {
                                // Both ends are compared strictly. A recording from 10:00:00 to
                                // 10:30:00 does not contain a push at exactly 10:30:00, so that
                                // push counts as having no record.
                                if (file.getStartT() < m_pushPlayBackData && file.getEndT() > m_pushPlayBackData) {
                                    hasRecord = true;
                                    break;
                                }
                            }
                            //查找录像成功即播放，否则停止播放
                            if (hasRecord) {
                                //开始播放视频流
                                if (FList.getInstance().getDeviceInfoById(did) != null && !FList.getInstance().getDeviceInfoById(did).isFastPlayback) {
                                    // Only non-fast devices start here; fast devices were already
                                    // started in getRecordDataNew.
                                    startPlayBackByPush();
                                }
                                //开始更新时间轴底部蓝色时间线
                                msgHandler.sendEmptyMessage(REMOTE_PLAYBACK_BLUE_RECT_CHANGE);
                            } else {
                                mDataContent.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                ToastUtil.showToast(mActivity, getString(R.string.no_playback_data));
                                //播放时查询已返回查询过的数据，但是查询到数据没有目标时间段，此时视频仍会播放
                                if (FList.getInstance().getDeviceInfoById(did) != null && FList.getInstance().getDeviceInfoById(did).isFastPlayback) {
                                    // A fast device is already streaming from the pushed time, so
                                    // the session is stopped when no recording covers that time.
                                    stopPlayBack();
                                }
                            }
                        } else {
                            //开始播放视频流
                            if (FList.getInstance().getDeviceInfoById(did) != null && !FList.getInstance().getDeviceInfoById(did).isFastPlayback) {
                                startPlayBack();
                            }
                            //开始更新时间轴底部蓝色时间线
                            msgHandler.sendEmptyMessage(REMOTE_PLAYBACK_BLUE_RECT_CHANGE);
                        }
                    }
                });
            }

            // A failure shows only the empty-state text and a toast; a fast device started earlier
            // keeps playing.
            @Override
            public void onFail() {
                if (isPause) {
                    return;
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDataContent.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        ToastUtil.showToast(mActivity, getString(R.string.no_playback_data));
                    }
                });
            }
        });
    }

    //下面为屏幕翻转监听
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Called only when the hosting activity handles orientation changes itself. It switches
        // the overlay buttons and the layout to the new orientation.
        super.onConfigurationChanged(newConfig);

        LogManager.e("dev_", "onConfigurationChanged");

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ivFullScreen.setVisibility(View.GONE);
            ivFullScreenBack.setVisibility(View.VISIBLE);
            // 切换为横屏
            landscapeScreen();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 切换为竖屏
            ivFullScreen.setVisibility(View.VISIBLE);
            ivFullScreenBack.setVisibility(View.GONE);
            portraitScreen();
        }
        // Recomputes the video height for the new orientation once the layout has been switched.
        msgHandler.sendEmptyMessage(UPDATE_MONIOR_VIEW_PARAMS);
    }

    // 横屏
    private void landscapeScreen() {
        // Hides the portrait title, toolbar and ruler and shows the landscape ruler and time.
        // Setting fullScreen at the end sends blue-line updates to the landscape ruler.
        MyApplication.showOrHideFullScreen(getActivity(), true);
        mRuleView.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        headerLayout.setVisibility(View.GONE);
        mlandRuleview.setVisibility(View.VISIBLE);
        mlandPlaybackTime.setVisibility(View.VISIBLE);
        llPlaybackTime.setVisibility(View.GONE);
        land_bar.setVisibility(View.GONE);
        // Stream controls move to the landscape bar only when the device offers a stream choice,
        // and the portrait quality popup is dismissed.
        if (curStream.length() > 0) {
            layoutStream.setVisibility(View.GONE);
            if (popQuality != null) {
                popQuality.dismiss();
            }
            iv_quality.setSelected(false);
            landLayoutStream.setVisibility(View.VISIBLE);
        }
        // The calendar popup is closed, since tv_play_back_time opens it only in portrait.
        if (window != null) {
            window.dismiss();
            window = null;
        }
        fullScreen = true;
    }

    // 竖屏
    private void portraitScreen() {
        // Reverses landscapeScreen by restoring the title, toolbar, portrait ruler and time row.
        MyApplication.showOrHideFullScreen(getActivity(), false);
        mRuleView.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        headerLayout.setVisibility(View.VISIBLE);
        mlandRuleview.setVisibility(View.GONE);
        mlandPlaybackTime.setVisibility(View.GONE);
        llPlaybackTime.setVisibility(View.VISIBLE);
        land_bar.setVisibility(View.VISIBLE);
        if (curStream.length() > 0) {
            iv_quality.setSelected(true);
            landLayoutStream.setVisibility(View.GONE);
        }

        if (window != null) {
            window.dismiss();
            window = null;
        }
        fullScreen = false;
    }

    // 开始回放
    private void startPlayBack() {
        // Does nothing without a device. The start comes from the my* fields with seconds always
        // 00: myHour "9" and myMinute "5" give "09:05:00" after the date digits.
        if (TextUtils.isEmpty(did)) {
            return;
        }
        mSingleMonitor.setDID(did);

        ppcsStartTime = String.format(Locale.ENGLISH, "%04d%02d%02d %02d:%02d:00", Integer.valueOf(myYear), Integer.valueOf(myMonth), Integer.valueOf(myDay),Integer.valueOf(myHour), Integer.valueOf(myMinute));
        // Reset straight after use, which is why bt_next_play and the session broadcast set myHour
        // and myMinute again before each start.
        myHour = "00";
        myMinute = "00";
        // An end already taken from the day list is kept; otherwise the window runs to the end of
        // the chosen day.
        if (TextUtils.isEmpty(ppcsEndTime)) {
            ppcsEndTime = String.format(Locale.ENGLISH, "%04d%02d%02d 23:59:59", Integer.valueOf(myYear), Integer.valueOf(myMonth), Integer.valueOf(myDay));
        }
        mSingleMonitor.setMchannel(ichannel);
        // The monitor receives frames for ichannel, and this fragment receives timestamps through
        // channel 10000.
        DevicesManage.getInstance().regAVListener(did, ichannel, mSingleMonitor);
        DevicesManage.getInstance().regAVListener(did, 10000, this);
        // curStream is "" for devices without a stream choice.
        DevicesManage.getInstance().playbackStart(did, channel, RECORD_QUREY_ALL, ppcsStartTime, ppcsEndTime, ichannel, curStream);
        mediaCurState = MEDIA_STATE_PLAYING;
        mImgPlay.setSelected(true);
        // Base for timestamps below 1000, which updateMoreDataAVInfoDate counts as seconds since
        // this start.
        startTime = TimeUtils.formatP6SToMills(ppcsStartTime);
    }

    // 停止回放
    private void stopPlayBack() {
        // Stops a running recording first, even when no device is set, so the record button and
        // both rulers drop their recording state.
        if (isRecording && curSelectedMonitor != null) {
            // 关闭录像
            DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());
            ToastUtil.showToast(getActivity(), getText(R.string.record_cancel).toString());
            isRecording = false;
            curSelectedMonitor = null;
            mRuleView.isRecording = isRecording;
            mlandRuleview.isRecording = isRecording;
            recordImgChange(false);
        }
        // Everything below needs an open session; with did empty the call returns after the
        // recording check.
        if (TextUtils.isEmpty(did)) {
            return;
        }

        // Reset before the resize message so the portrait box falls back to 4:3 while no video is
        // shown.
        monitorRatio = 0.00f;
        msgHandler.sendEmptyMessage(UPDATE_MONIOR_VIEW_PARAMS);
        DevicesManage.getInstance().playbackClose(did, ichannel);
        DevicesManage.getInstance().unregAVListener(did, ichannel, mSingleMonitor);
        DevicesManage.getInstance().unregAVListener(did, 10000, this);
        if (isOpenSound) {
            DevicesManage.getInstance().playAudioClose(did, String.valueOf(ichannel), true);
            isOpenSound = false;
        }
        // Saves the last frame as the device's thumbnail before clearDraw below, using deviceInfo
        // for the nickname.
        if (null != mSingleMonitor.m_yuvDatas) {
            LiveViewFragment.screenShotsByDevice(getActivity(), mSingleMonitor.getDID(), mSingleMonitor.getMchannel(), Monitor.convertBitmap(mSingleMonitor.m_yuvDatas, mSingleMonitor.m_width, mSingleMonitor.m_height), deviceInfo.getNickName());
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared so the first timestamp of the next session is not discarded as a repeat.
        in_iMsec = 0;
        mediaCurState = MEDIA_STATE_STOPPED;
        selectChannel = -1;
        mChannelName.setText("");
        remoteFileList.clear();
        mSingleMonitor.clearDraw();
        addMonitor.setVisibility(View.VISIBLE);
        mDataContent.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        mImgPlay.setSelected(false);
        P2PNewDev.getInstance().m_isPlaybackPauseByUser = false;
        P2PNewDevProtocol.getInstance().m_isPlaybackPauseByUser = false;
        mLlSound.setSelected(false);
        String time = TimeUtils.long2String(System.currentTimeMillis());
        // Both rulers go back to the current time with zero bounds and no recordings, so nothing
        // is marked as playable.
        mRuleView.setMiddleTime(time, 0L, 0L, null);
        mPlaybackTime.setText(time);
        mlandRuleview.setMiddleTime(time, 0L, 0L, null);
        mlandPlaybackTime.setText(time);

        seekTimeCount = 0;
        middleTimeLong = 0l;
        startTimeByMills = 0l;
        endTimeByMills = 0l;
        // Nulled so the next startPlayBack builds a new end time instead of reusing this day's.
        ppcsEndTime = null;
        selectChannel = -1;
        ichannel = -1;
        did = null;
        mSingleMonitor.setZoomOut();

        // Stream state is cleared only when a choice was active; the next session sets it again
        // from the device flags.
        if (curStream.length() > 0) {
            curStream = "";
            preStream = "";
            isChangeStream = false;
            layoutStream.setVisibility(View.GONE);
            if (popQuality != null) {
                popQuality.dismiss();
            }
            iv_quality.setSelected(false);
            landLayoutStream.setVisibility(View.GONE);
        }
    }

    /**
     * Switches between main and sub stream at the blue-line time. Unlike stopPlayBack, it keeps
     * did, the listeners and the day list, closes only the playback and audio, and starts again.
     * The caller has already stored the old stream in preStream.
     */
    private void changePlaybackByStream() {
        if (isRecording && curSelectedMonitor != null) {
            // 关闭录像
            DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());
            ToastUtil.showToast(getActivity(), getText(R.string.record_cancel).toString());
            isRecording = false;
            mRuleView.isRecording = isRecording;
            mlandRuleview.isRecording = isRecording;
            recordImgChange(false);
        }
        if (TextUtils.isEmpty(did)) {
            return;
        }
        // The listeners stay registered, so frames from the new stream reach the monitor without
        // registering again.
        DevicesManage.getInstance().playbackClose(did, ichannel);
        P2PNewDev.getInstance().m_isPlaybackPauseByUser = false;
        P2PNewDevProtocol.getInstance().m_isPlaybackPauseByUser = false;
        if (isOpenSound) {
            DevicesManage.getInstance().playAudioClose(did, String.valueOf(ichannel), true);
            isOpenSound = false;
            mLlSound.setSelected(false);
        }
        // Cleared so capture and record stay off until the new stream delivers a frame.
        mSingleMonitor.m_yuvDatas = null;
        // 开始播放视频流
        ppcsStartTime = streamTime.replace("-", "");
        // curStream flips: main becomes sub, and any other value becomes main. The start time was
        // just built from streamTime with its dashes removed, to match the digits-only date part
        // of the playback format.
        if (WHICH_STREAM_MAIN.equals(curStream)) {
            curStream = WHICH_STREAM_SUB;
        } else {
            curStream = WHICH_STREAM_MAIN;
        }
        // ppcsEndTime keeps the end of the current window.
        DevicesManage.getInstance().playbackStart(did, channel, RECORD_QUREY_ALL, ppcsStartTime, ppcsEndTime, ichannel, curStream);

        mediaCurState = MEDIA_STATE_PLAYING;
        mImgPlay.setSelected(true);
        startTime = TimeUtils.formatP6SToMills(ppcsStartTime);
    }

    // 设置监听
    @Override
    public void onClick(View v) {
        // Any tap here, including those from the calendar and quality popups, is ignored when
        // DoubleClickAble reports a fast repeat.
        if(DoubleClickAble.isFastDoubleClick()){
            return;
        }
        switch (v.getId()) {
            // Each full-screen button forces an orientation and sets mClick. The sensor listener
            // then holds that orientation until the device is physically turned to match.
            case R.id.playback_portrait_iv_fullscreen:
                mClick = true;
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mIsLand = true;
                mClickLand = false;//点击横屏按钮
                break;
            case R.id.playback_land_iv_back:
                mClick = true;
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mIsLand = false;
                mClickPort = false;//点击竖屏按钮
                break;
            case R.id.iv_left_back:
                if (mSlidingMenu.isSecondaryMenuShowing()) {
                    mSlidingMenu.showContent();
                } else {
                    mSlidingMenu.showSecondaryMenu();
                }
                break;
            case R.id.iv_right_back:
                // The right title button and the add icon both open the channel picker with the
                // current did and selectChannel, which is -1 when no channel has been chosen.
                Intent selectIntent = new Intent(mActivity, AddSingleChannelByPlayBackActivity.class);
                selectIntent.putExtra("channel", selectChannel);
                selectIntent.putExtra("did", did);
                startActivityForResult(selectIntent, INTENT_REQUEST_ADD_CHANNEL);
                break;
            case R.id.iv_add_monitor:
                Intent addIntent = new Intent(mActivity, AddSingleChannelByPlayBackActivity.class);
                addIntent.putExtra("channel", selectChannel);
                addIntent.putExtra("did", did);
                startActivityForResult(addIntent, INTENT_REQUEST_ADD_CHANNEL);
                break;
            case R.id.ll_remote_playback_controlbar_stop:
                stopPlayBack();
                break;
            case R.id.ll_remote_playback_controlbar_play:
                controlPlay();
                break;
            case R.id.ll_remote_playback_controlbar_capture:
                // 不处于回放状态，禁止截屏
                if (TextUtils.isEmpty(did) || mSingleMonitor.m_yuvDatas == null) {
                    return;
                }
                // Saves the current frame through screenShots, which plays a shutter sound on
                // success.
                screenShots(mActivity, did, ichannel, Monitor.convertBitmap(mSingleMonitor.m_yuvDatas, mSingleMonitor.m_width, mSingleMonitor.m_height),deviceInfo.getNickName());
                break;
            case R.id.ll_remote_playback_controlbar_record:
                // 不处于回放状态，禁止录像
                if (TextUtils.isEmpty(did) || mSingleMonitor.m_yuvDatas == null) {
                    return;
                }
                // Passes the current recording state, which recordControl toggles.
                recordControl(isRecording);
                break;
            case R.id.ll_remote_playback_controlbar_soundopen:
                controlSound();
                break;
            case R.id.playback_tv_HD:
            case R.id.land_playback_tv_HD:
                // Tapping the stream already in use does nothing.
                if (WHICH_STREAM_MAIN.equals(curStream)) {
                    return;
                }
                // exitDialog covers the screen while the device starts on the new stream.
                // exitRunable is re-armed for 10 seconds, and either the RET_PLAYBACK_START reply
                // or TIME_OUT dismisses the dialog.
                isChangeStream = true;
                exitDialog.show();
                handler.removeCallbacks(exitRunable);
                handler.postDelayed(exitRunable, 10000);
                // Stores the stream being left so that a failed switch can restore it.
                preStream = WHICH_STREAM_SUB;
                changePlaybackByStream();
                if (popQuality != null) {
                    popQuality.dismiss();
                }
                break;
            case R.id.land_playback_tv_SD:
            case R.id.playback_tv_SD:
                if (WHICH_STREAM_SUB.equals(curStream)) {
                    return;
                }
                isChangeStream = true;
                exitDialog.show();
                handler.removeCallbacks(exitRunable);
                handler.postDelayed(exitRunable, 10000);
                preStream = WHICH_STREAM_MAIN;
                changePlaybackByStream();
                if (popQuality != null) {
                    popQuality.dismiss();
                }
                break;
            case R.id.ll_quality:
                // The first tap builds and shows the popup. Later taps dismiss it when it is
                // showing, or build a new one when it is not.
                if (popQuality == null) {
                    popQuality = new PlayBackPopQuality(this, this, ll_quality.getWidth() / 2, 0);
                    int[] location = new int[2];
                    ll_quality.getLocationOnScreen(location);
                    popQuality.setFocusable(true);
                    popQuality.setOutsideTouchable(true);
                    popQuality.update();
                    // The popup goes at ll_quality's left edge, with y set to ll_quality's bottom
                    // minus the value popQuality.getHeight returns.
                    popQuality.showAtLocation(ll_quality, Gravity.NO_GRAVITY, location[0], location[1] + ll_quality.getHeight() - popQuality.getHeight());
                    iv_quality.setSelected(true);
                    resetStreamMode(curStream);
                    return;
                }
                if (popQuality.isShowing()) {
                    popQuality.dismiss();
                    iv_quality.setSelected(false);
                } else {
                    popQuality = new PlayBackPopQuality(this, this, ll_quality.getWidth() / 2, 0);
                    int[] location = new int[2];
                    ll_quality.getLocationOnScreen(location);
                    popQuality.setFocusable(true);
                    popQuality.setOutsideTouchable(true);
                    popQuality.update();
                    popQuality.showAtLocation(ll_quality, Gravity.NO_GRAVITY, location[0], location[1] + ll_quality.getHeight() - popQuality.getHeight());
                    iv_quality.setSelected(true);
                    resetStreamMode(curStream);
                }
                break;
            case R.id.iv_next_year:
                // The four year and month arrows live in the calendar popup. Each one moves the
                // calendar and refreshes the title through mHandler.
                currentTime = calendarView.setNextViewYearItem();
                mHandler.sendEmptyMessage(UPTATE_TOP_TIME_TEXT);
                break;
            case R.id.iv_previous_year:
                currentTime = calendarView.setPrevViewYearItem();
                mHandler.sendEmptyMessage(UPTATE_TOP_TIME_TEXT);
                break;
            case R.id.iv_next_month:
                currentTime = calendarView.setNextViewMonthItem();
                mHandler.sendEmptyMessage(UPTATE_TOP_TIME_TEXT);
                break;
            case R.id.iv_previous_month:
                currentTime = calendarView.setPrevViewMonthItem();
                mHandler.sendEmptyMessage(UPTATE_TOP_TIME_TEXT);
                break;
            case R.id.remote_playback_title_button_refresh:
                // 刷新按钮
                if (TextUtils.isEmpty(did)) {
                    return;
                }
                // Queries the month on display again; the result arrives later as a broadcast.
                searchRecordMonth(iMonthViewCurrentYear, iMonthViewCurrentMonth);
                break;
            case R.id.tv_play_back_time:
                if (channelInfo == null) {
                    ToastUtil.showToast(mActivity, getText(R.string.ple_select_channel).toString());
                    return;
                }
                if (TextUtils.isEmpty(did)) {
                    return;
                }

                // The calendar opens only in portrait. repeatLoadData then returns it to the
                // current month when needed and queries that month's recordings.
                if(isScreenOriatationPortrait(mActivity)){
                    showPopCalendar();
                    repeatLoadData(channelInfo);
                }

                break;
            case R.id.bt_next_play:
                if (TextUtils.isEmpty(did) || channelInfo == null) {
                    return;
                }
                // Requires a day that the month reply marked as having recordings.
                if (iMonthViewCurrentDay == 0 || !calendarView.mRecordTimeInfo.nDayBits.contains(iMonthViewCurrentDay)) {
                    ToastUtil.showToast(mActivity, getString(R.string.plz_select_date));
                    return;
                }
                // The old session is torn down before its fields are replaced.
                stopPlayBack();
                did = channelInfo.getDid();
                ichannel = channelInfo.getChannel();
                selectChannel = channelInfo.getChannel();
                deviceInfo = FList.getInstance().getDeviceInfoById(did);
                // The mask length is the device's channel count; channel 1 on a 4-channel device
                // gives "0100".
                channel = makeNeedQueryChannel(ichannel, deviceInfo.getChannelSize());
                String nickName = deviceInfo.getNickName();
                mChannelName.setText(nickName + PLAYBACK_LINK + channelInfo.getName());
                curSelectedMonitor = new MonitorInfo(did, ichannel, channelInfo.getName(), 0, nickName, 1);
                endTimeByMills = startTimeByMills = 0l;
                myYear = String.valueOf(iMonthViewCurrentYear);
                myMonth = String.valueOf(iMonthViewCurrentMonth);
                myDay = String.valueOf(iMonthViewCurrentDay);
                // selectTime from the time wheels is split at its first colon. startPlayBack reads
                // the parts through Integer.valueOf, so leading zeros do no harm.
                myHour = "" + selectTime.substring(0, selectTime.indexOf(":"));
                myMinute = "" + selectTime.substring(selectTime.indexOf(":") + 1);
                getRecordData();
                if (window != null) {
                    window.dismiss();
                    window = null;
                }
                mRuleView.setOnTimeSeeklistener(onTimeSeeklistener);
                mlandRuleview.setOnTimeSeeklistener(onTimeSeeklistener);
                break;
            case R.id.bt_to_select:
                Intent intent = new Intent(mActivity, AddSingleChannelActivity.class);
                intent.putExtra("channel", selectChannel);
                intent.putExtra("did", did);
                startActivityForResult(intent, INTENT_REQUEST_ADD_CHANNEL);
                break;
            case R.id.ll_remote_playback_controlbar_live:
                if (TextUtils.isEmpty(did)) {
                    return;
                }
                // Records that live view was reached from here. goLiveviewDid and
                // goLiveviewChannel are set only when the channel is already in the live list.
                goLiveview = true;
                boolean repeat = false;
                if (FList.getInstance().getLiveViewsSize() > 0) {
                    List<ChannelInfo> list = FList.getInstance().getLiveViewLists();
                    for (ChannelInfo lv : list) {
                        String alreadyId = lv.getDid();
                        int alreadyChannel = lv.getChannel();
                        // A match needs both the did and the channel.
                        if (alreadyId.equals(did) && alreadyChannel == ichannel) {
                            repeat = true;
                            goLiveviewDid = did;
                            goLiveviewChannel = ichannel;
                            break;
                        }
                    }
                }
                // Otherwise the live list is replaced by this one channel, named with a one-based
                // number, so channel 0 is shown with the number 1.
                if (!repeat) {
                    FList.getInstance().clearLiveViews();
                    String name = String.format(Locale.ENGLISH, "%s %d", getString(R.string.channel), ichannel + 1);
                    ChannelInfo data = new ChannelInfo(did, ichannel, false, name, deviceInfo.getNickName(), 1);
                    FList.getInstance().addLiveViewData(data);
                    FList.setDeviceMenegment(true);
                }
                // The menu fragment tagged "MENU" switches the screen; nothing happens if that
                // fragment is not found.
                MenuFragment fragment = (MenuFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MENU");
                if (fragment != null) {
                    fragment.jump2PlayItem();
                }
                break;
        }
    }

    // 设置画质
    private void resetStreamMode(String streamType) {
        // Main highlights HD, and any other value, "" included, highlights SD. The selection is
        // mirrored on the landscape labels, but the text colour is set only on the portrait ones.
        int textSelectColor = ContextCompat.getColor(getActivity(), R.color.colorPrimary);
        if (WHICH_STREAM_MAIN.equals(streamType)) {
            tvSD.setTextColor(0xffffffff); // 白色
            tvHD.setTextColor(textSelectColor);
            tvSD.setSelected(false);
            landTvSD.setSelected(false);
            tvHD.setSelected(true);
            landTvHD.setSelected(true);
        } else {
            tvSD.setTextColor(textSelectColor);
            tvHD.setTextColor(0xffffffff); // 白色
            tvSD.setSelected(true);
            landTvSD.setSelected(true);
            tvHD.setSelected(false);
            landTvHD.setSelected(false);
        }
    }

    /**
     * Gate for record taps. A tap within 3000 ms of the last accepted one is refused without
     * updating lastClickTime, so taps at 0, 1200 and 3100 ms give accept, refuse, accept. A gap of
     * zero or less is accepted.
     */
    private boolean cheakRecordable() {
        final long currentTimeMillis = System.currentTimeMillis();
        final long timeOutChecked = currentTimeMillis - lastClickTime;
        if(timeOutChecked > 0 && timeOutChecked < recordTimeout){//防快速点击
            return false;
        }
        // An accepted tap moves the window even when the monitor is not playing yet and the method
        // returns false.
        lastClickTime = currentTimeMillis;
        return (null != curSelectedMonitor) && (curSelectedMonitor.isPlaying());
    }

    /**
     * The parameter mirrors the field. Starting records to the path from
     * MediaManager.recordPrepareProtocol and saves a thumbnail, while stopping only asks the
     * device to stop; both rulers then show the new state.
     */
    private void recordControl(boolean isRecording) {
        if(!cheakRecordable()){
            return;
        }
        if (isRecording) {
            DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());
            curSelectedMonitor.setRecording(false);
            this.isRecording = false;
        } else {
            this.isRecording = true;
            curSelectedMonitor.setRecording(true);
            String videoFilePath = MediaManager.recordPrepareProtocol(curSelectedMonitor.getDid(), curSelectedMonitor.getChannel(), curSelectedMonitor.getNickName());
            DevicesManage.getInstance().startRecord(curSelectedMonitor.getDid(), curSelectedMonitor.getChannel(), videoFilePath);
            // The thumbnail takes the video's file name, that is everything after the last '/' of
            // the path, so a path ending in "/ch1.mp4" gives "ch1.mp4".
            screenShotsByVideo(mActivity,curSelectedMonitor.getDid(), curSelectedMonitor.getChannel(), Monitor.convertBitmap(mSingleMonitor.m_yuvDatas, mSingleMonitor.m_width, mSingleMonitor.m_height),videoFilePath.substring(videoFilePath.lastIndexOf("/") + 1));
        }
        recordImgChange(this.isRecording);
        mRuleView.isRecording = this.isRecording;
        mlandRuleview.isRecording = this.isRecording;
    }

    private AnimationDrawable recordAnimation;

    /**
     * The recording drawable must be an AnimationDrawable, because it is cast and started here.
     * The other branch stops the animation only when it is running.
     */
    private void recordImgChange(boolean isRecording) {
        if (isRecording) {
            mImgRecord.setImageResource(R.drawable.fg_video_recode);
            recordAnimation = (AnimationDrawable) mImgRecord.getDrawable();
            recordAnimation.start();
            ToastUtil.showToast(getActivity(), getString(R.string.record_ing));
            mLlRecord.setSelected(true);
        } else {
            if(recordAnimation != null && recordAnimation.isRunning()) {
                recordAnimation.stop();
            }
            mImgRecord.setImageResource(R.drawable.liveview_recording);
            ToastUtil.showToast(mActivity, getString(R.string.record_cancel));
            mLlRecord.setSelected(false);
        }
    }

    /**
     * Acts only while playing. The boolean passed to playAudioClose picks the direction, true when
     * turning sound off and false when turning it on, and isOpenSound flips after the call.
     */
    private void controlSound() {
        if (mediaCurState == MEDIA_STATE_PLAYING) {
            if (isOpenSound) {
                DevicesManage.getInstance().playAudioClose(did, String.valueOf(ichannel), true);
                mLlSound.setSelected(false);
            } else {
                DevicesManage.getInstance().playAudioClose(did, String.valueOf(ichannel), false);
                mLlSound.setSelected(true);
            }
            isOpenSound = !isOpenSound;
        }
    }

    // 播放控制
    private void controlPlay() {
        // Pausing sets m_isPlaybackPauseByUser on both protocol singletons and leaves the stream
        // open. Sound is cut while paused, but isOpenSound keeps its value so that resume can
        // restore it.
        if (mediaCurState == MEDIA_STATE_PLAYING) {
            P2PNewDev.getInstance().m_isPlaybackPauseByUser = true;
            P2PNewDevProtocol.getInstance().m_isPlaybackPauseByUser = true;
            if (isOpenSound) {
                DevicesManage.getInstance().playAudioClose(did, String.valueOf(ichannel), true);
            }
            mediaCurState = MEDIA_STATE_PAUSED;
            mImgPlay.setSelected(false);
        } else if (mediaCurState == MEDIA_STATE_STOPPED) {
            // A stopped session starts again only once a day list has set both bounds.
            if (startTimeByMills == 0 || endTimeByMills == 0) {
                return;
            }
            msgHandler.sendEmptyMessage(REMOTE_PLAYBACK_PREPARE);
            startPlayBack();
        } else if (mediaCurState == MEDIA_STATE_PAUSED) {
            // Resuming clears both pause flags and turns sound back on if it was on before the
            // pause.
            P2PNewDev.getInstance().m_isPlaybackPauseByUser = false;
            P2PNewDevProtocol.getInstance().m_isPlaybackPauseByUser = false;
            mediaCurState = MEDIA_STATE_PLAYING;
            mImgPlay.setSelected(true);
            if (isOpenSound) {
                DevicesManage.getInstance().playAudioClose(did, String.valueOf(ichannel), false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isPause = false;
        // Picks up a pending push or live-view jump. Each static flag is cleared once used, and
        // the push is handled before the live jump.
        if (PushImgActivity.isPush) {
            getPushData(PushImgActivity.did, PushImgActivity.channel, PushImgActivity.year, PushImgActivity.month,
                    PushImgActivity.day, PushImgActivity.hour, PushImgActivity.minute, PushImgActivity.sec);
            PushImgActivity.isPush = false;
        }
        if (LiveViewFragment.goPlayback) {
            LiveViewFragment.goPlayback = false;
            getLiveJumpData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only blocks late query results; the stream keeps running.
        isPause = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding ends the session and hides the monitor. Showing resizes the video and takes any
        // pending push or live jump, the same way onResume does.
        if (hidden) {
            monitorRatio = 0.00f;
            optHandler.sendEmptyMessage(PLAYBACK_HIDDEN);
            stopPlayBack();
            mActivity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            msgHandler.sendEmptyMessage(UPDATE_MONIOR_VIEW_PARAMS);
            if (PushImgActivity.isPush) {
                PushImgActivity.isPush = false;
                getPushData(PushImgActivity.did, PushImgActivity.channel, PushImgActivity.year, PushImgActivity.month,
                        PushImgActivity.day, PushImgActivity.hour, PushImgActivity.minute, PushImgActivity.sec);
            }
            if (LiveViewFragment.goPlayback) {
                LiveViewFragment.goPlayback = false;
                getLiveJumpData();
            }
            // The monitor becomes visible only when MainActivity.mLastPosition equals 3.
            optHandler.sendEmptyMessage(PLAYBACK_SHOW);
            mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopPlayBack runs first, while views and dialogs still exist.
        stopPlayBack();
        // mOrientationListener is created by startListener in initData, so that must have run
        // before this point.
        mOrientationListener.disable();
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // An unregister failure is logged instead of thrown. mActivity is already null here
        // (BaseFragment.onDestroy), getActivity() is not.
        if (receiver != null) {
            try {
                if (isRegFilter && getActivity() != null) {
                    isRegFilter = false;
                    getActivity().unregisterReceiver(receiver);
                }
            } catch (Exception e) {
                LogManager.e(TAG, e.getMessage().toString());
            }
        }
    }

    @Override
    public void updateAVInfo(String did, int channel, int status, int type, String result) {

    }

    @Override
    public void updateMoreDataAVInfoDate(String did, int channel, int in_iMsec, byte chnantype) {
        // A timestamp is dropped unless playback is running. It is also dropped when it repeats
        // the last one, while a ruler is being dragged, and while a seek is pending.
        if (mediaCurState != MEDIA_STATE_PLAYING) {
            return;
        }
        if (this.in_iMsec != 0 && this.in_iMsec == in_iMsec) {
            return;
        }
        if (mRuleView.getIsTouching() || mlandRuleview.getIsTouching() || isOpenSeek) {
            return;
        }
        this.in_iMsec = in_iMsec;

        // Values below 1000 are seconds since startTime, so 75 means startTime plus 75,000 ms.
        // Larger values are absolute seconds, moved by m_timezoneOffset.
        if (in_iMsec < 1000) {
            m_calendar.setTimeInMillis(in_iMsec * 1000L + startTime);
        } else {
            m_calendar.setTimeInMillis(in_iMsec * 1000L + m_timezoneOffset);
        }
        // After a seek the first two fresh timestamps leave the blue line in place, and the
        // progress dialog closes only once the count is used up.
        if (seekTimeCount > 0) {
            seekTimeCount--;
            return;
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        middleTimeLong = m_calendar.getTimeInMillis();

        msgHandler.sendEmptyMessage(REMOTE_PLAYBACK_BLUE_RECT_CHANGE);
        // The end dialog needs an exact match in milliseconds.
        if (middleTimeLong == endTimeByMills) {
            msgHandler.sendEmptyMessage(REMOTE_PLAYBACK_FINISHED);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void updateMoreVFrame(String did, final int channel, final Bitmap frame) {
    }

    @Override
    public void updateMoreDataAVInfo(String did, int type, byte[] info, int id1, int id2, int id3, int width, int height, int timeLong) {

    }

    @Override
    public void updateMoreYUVFrame(String did, final int channel, byte[] data, final int width, final int height, int key, String result) {
        // Frames for other devices or channels are ignored.
        if (did.equals(this.did) && this.ichannel == channel) {
            LogManager.i("dev_", "updateMoreYUVFrame" + mSingleMonitor.getWidth() + "/" + mSingleMonitor.m_width + "");
            // Every matching frame hides the spinner and marks curSelectedMonitor as playing,
            // which cheakRecordable requires.
            msgHandler.sendEmptyMessage(REMOTE_PLAYBACK_START);
            // A relayout is requested only when the ratio changes. The first frame always triggers
            // one, but going from 1920x1080 to 1280x720 keeps 16:9 and sends nothing.
            if (monitorRatio != (float) width / (float) height) {
                monitorRatio = (float) width / (float) height;
                msgHandler.sendEmptyMessage(UPDATE_MONIOR_VIEW_PARAMS);
            }
        }
    }

    /**
     * Shows or hides the monitor on request from onHiddenChanged.
     */
    private Handler optHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case PLAYBACK_HIDDEN:
                    if (mSingleMonitor != null) {
                        mSingleMonitor.setVisibility(View.GONE);
                    }
                    break;
                case PLAYBACK_SHOW:
                    if (((MainActivity) mActivity).mLastPosition == 3) {
                        mSingleMonitor.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * The popup is built again on every open and nulled by its dismiss listener. isFirst is reset
     * so the next month reply pre-selects the day.
     */
    private void showPopCalendar() {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_remote_playback, null);
        initCalendarView(view);
        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xffffffff);
        window.setBackgroundDrawable(dw);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        window.showAtLocation(mPlaybackTime, Gravity.BOTTOM, 0, 0);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {// 设置监听

            @Override
            public void onDismiss() {
                window = null;
            }
        });
        isFirst = true;
    }

    // 初始化时间选择
    public void initCalendarView(View view) {
        currentTimeText = (TextView) view.findViewById(R.id.tv_current_time);
        calendarView = (CalendarView) view.findViewById(R.id.calendarview);
        initCurrentTitle();
        setCalendarUpListeners(view);
        // The wheels start at 00:00; a successful month reply later turns them to ten minutes
        // before now.
        hour = 0;
        minute = 0;
        initTimePickerData(view);
    }

    // 事件监听
    public void setCalendarUpListeners(View view) {
        // bt_next_play in the popup starts playback of the chosen day and time.
        view.findViewById(R.id.iv_previous_year).setOnClickListener(this);
        view.findViewById(R.id.iv_previous_month).setOnClickListener(this);
        view.findViewById(R.id.iv_next_month).setOnClickListener(this);
        view.findViewById(R.id.iv_next_year).setOnClickListener(this);
        view.findViewById(R.id.bt_next_play).setOnClickListener(this);
        calendarView.setUpdateCalendarInterface(updateCalendarInterface);
    }

    // 重置UI
    private void repeatLoadData(ChannelInfo deviceInfo) {
        // The calendar returns to the current month when it shows another month or already has
        // marked days. Marks and the chosen day are cleared before the new search.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        if (calendarView.mRecordTimeInfo.nDayBits.size() > 0 || calendarView.getCurrentYear() != currentYear || calendarView.getCurrentMonth() != currentMonth) {
            iMonthViewCurrentMonth = currentMonth;
            iMonthViewCurrentYear = currentYear;
            iMonthViewCurrentDay = 0;
            calendarView.mRecordTimeInfo.nDayBits.clear();
            calendarView.updateCalendar();
        }
        iMonthViewCurrentDay = 0;
        String nickName = FList.getInstance().getDeviceInfoById(deviceInfo.getDid()).getNickName();
        mChannelName.setText(nickName + PLAYBACK_LINK + deviceInfo.getName());
        searchRecordMonth(iMonthViewCurrentYear, iMonthViewCurrentMonth);
    }

    // 获取某个月的录像信息
    private void searchRecordMonth(int year, int month) {
        // mHandler shows the progress dialog with a 10 second auto-dismiss. The answer arrives in
        // receiver as RET_GET_RECORDINFO_BY_MONTH, which marks the days.
        mHandler.sendEmptyMessage(SEARCH_MONTH_START);
        // With no mask yet, "all" is sent as the channel.
        if (TextUtils.isEmpty(channel)) {
            channel = RECORD_QUREY_ALL;
        }
        DevicesManage.getInstance().getRecordinfoByMonth(did, channel, RECORD_QUREY_ALL, String.valueOf(year), String.valueOf(month));
    }

    /**
     * Builds the per-channel mask, so (2, 4) gives "0010". An index outside 0 to allChannel-1
     * gives all zeros, and allChannel 0 gives "".
     */
    private static String makeNeedQueryChannel(int selectChannel, int allChannel) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < allChannel; i++) {
            if (i == selectChannel) {
                sb.append("1");
            } else {
                sb.append("0");
            }
        }
        return sb.toString();
    }

    // 刷新日历的UI
    private UpdateCalendarInterface updateCalendarInterface = new UpdateCalendarInterface() {
        // Month navigation in the calendar clears the marks and the chosen day, then queries the
        // new month only when a device is set.
        @Override
        public void updateCalendar(int year, int month) {
            iMonthViewCurrentYear = year;
            iMonthViewCurrentMonth = month;
            iMonthViewCurrentDay = 0;
            calendarView.mRecordTimeInfo.nDayBits.clear();
            calendarView.updateCalendar();
            if (TextUtils.isEmpty(did)) {
                return;
            }
            searchRecordMonth(iMonthViewCurrentYear, iMonthViewCurrentMonth);
        }

        // Stores the tapped day, which the play button checks against the marked days.
        @Override
        public void selectDay(int year, int month, int day, boolean mIsSelectMonthToNext) {
            iMonthViewCurrentDay = day;
        }
    };

    // 初始化当前时间
    private void initCurrentTime() {
        m_calendar = Calendar.getInstance();
        // The offset is taken once at this moment, so a DST change while the screen is open is not
        // reflected.
        m_timezoneOffset = -(m_calendar.get(Calendar.ZONE_OFFSET) + m_calendar.get(Calendar.DST_OFFSET));
        m_calendar.setTimeInMillis(System.currentTimeMillis());
        iMonthViewCurrentYear = m_calendar.get(Calendar.YEAR);
        iMonthViewCurrentMonth = m_calendar.get(Calendar.MONTH) + 1;


    }

    // 监听滑动手势
    private RuleView.OnTimeSeeklistener onTimeSeeklistener = new RuleView.OnTimeSeeklistener() {

        @Override
        public void updatePlay(long timeMs, boolean isMoving) {
            // During a drag only the labels follow the finger; the seek is sent on release.
            if (isMoving) {
                mPlaybackTime.setText(TimeUtils.long2String(timeMs));
                mlandPlaybackTime.setText(TimeUtils.long2String(timeMs));
            } else {
                // Releasing while paused or with no device does nothing, and the ruler stays where
                // it was dragged until the next timestamp moves it.
                if (mediaCurState == MEDIA_STATE_PAUSED) {
                    return;
                }
                if (deviceInfo == null) {
                    return;
                }
                // isOpenSeek holds back timestamps until RET_PLAYBACK_SEEK answers ok, and
                // seekTimeCount then skips two more.
                isOpenSeek = true;
                seekTimeCount = 2;
                String selectTime = TimeUtils.formatP6SToString(timeMs);
                // Single-channel devices get playbackPause with "false" before the seek; all other
                // devices get only the seek.
                if (deviceInfo.getChannelSize() == 1) { // 单通道设备seek前先发送pause
                    DevicesManage.getInstance().playbackPause(deviceInfo.getDid(), "false");
                }
                DevicesManage.getInstance().playbackSeek(did, selectTime);
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
                // The dialog closes after 5 seconds at most, even if no timestamp arrives.
                msgHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, 5000);
            }
        }
    };

    // 初始化时间
    private int hour;
    /**
     * hour and minute mirror the wheels and build selectTime through PowerDateUtils.getDateStr.
     */
    private int minute;
    private WheelView wv_hour, wv_minute;
    private TextView time_select_date;

    /**
     * The title is year/month without padding, so month 3 shows as "/3" after the year.
     */
    private void initCurrentTitle() {
        currentTime = String.format(Locale.ENGLISH, "%d/%d", Integer.valueOf(iMonthViewCurrentYear),
                Integer.valueOf(iMonthViewCurrentMonth));
        currentTimeText.setText(currentTime);
    }

    private void initTimePickerData(View v) {
        time_select_date = (TextView) v.findViewById(R.id.time_select_date);
        // selectTime is rebuilt on each wheel change, and bt_next_play splits it at ':' into
        // myHour and myMinute.
        selectTime = PowerDateUtils.getDateStr(hour, minute);
        time_select_date.setText(selectTime);
        wv_hour = (WheelView) v.findViewById(R.id.hour);
        wv_hour.setAdapter(new NumericWheelAdapter(0, 23));
        wv_hour.setCyclic(true);
        wv_hour.setLabel(getString(R.string.hour));
        wv_hour.setCurrentItem(hour);
        OnWheelChangedListener listener_hour = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                hour = newValue;
                selectTime = PowerDateUtils.getDateStr(hour, minute);
                time_select_date.setText(selectTime);
            }
        };
        wv_hour.addChangingListener(listener_hour);

        wv_minute = (WheelView) v.findViewById(R.id.minute);
        wv_minute.setVisibility(View.VISIBLE);
        wv_minute.setAdapter(new NumericWheelAdapter(0, 59));
        wv_minute.setCyclic(true);
        wv_minute.setLabel(getString(R.string.minute));
        wv_minute.setCurrentItem(minute);

        OnWheelChangedListener listener_minute = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                minute = newValue;
                selectTime = PowerDateUtils.getDateStr(hour, minute);
                time_select_date.setText(selectTime);
            }
        };
        wv_minute.addChangingListener(listener_minute);

        // Both wheels use the font_size_4 dimension.
        int size = getResources().getDimensionPixelSize(R.dimen.font_size_4);
        wv_hour.TEXT_SIZE = size;
        wv_minute.TEXT_SIZE = size;
    }

    /**
     * Begins a session from a push notification and closes any open session first. An unknown or
     * offline device stops here with a toast, leaving did and ichannel set to the pushed values.
     */
    private void getPushData(String strId, int camChannel, int year, int month, int day, int hour, int minute, int sec) {
        if (did != null) {
            stopPlayBack();
        }
        isPushData = true;
        // Built as "yyyyMMdd HH:mm:ss", so hour 7, minute 3 and second 9 give "07:03:09" after the
        // date digits.
        String currentTime = String.format(Locale.ENGLISH, "%04d%02d%02d %02d:%02d:%02d", year, month, day, hour, minute, sec);
        m_pushPlayBackData = TimeUtils.formatP6SToMills(currentTime);
        m_pushHour = hour;
        m_pushMinute = minute;
        m_pushSec = sec;

        this.did = strId;
        ichannel = camChannel;
        selectChannel = ichannel;
        deviceInfo = FList.getInstance().getDeviceInfoById(this.did);
        if (deviceInfo == null) {
            ToastUtil.showToast(mActivity, getString(R.string.search_equipment));
            return;
        }
        if (deviceInfo.getChannelSize() <= 0) {
            ToastUtil.showToast(mActivity, getString(R.string.deviceoffline));
            return;
        }
        // From here the flow matches the other entry points: mask, title, zeroed bounds, monitor
        // record, date fields, then getRecordData.
        channel = makeNeedQueryChannel(ichannel, deviceInfo.getChannelSize());
        String nickName = deviceInfo.getNickName();
        mChannelName.setText(nickName + PLAYBACK_LINK + getString(R.string.channel) + (camChannel + 1));
        endTimeByMills = 0L;
        startTimeByMills = 0L;
        curSelectedMonitor = new MonitorInfo(this.did, ichannel, getString(R.string.channel) + (camChannel + 1), 0, nickName, 1);

        myYear = String.valueOf(year);
        myMonth = String.valueOf(month);
        myDay = String.valueOf(day);
        getRecordData();
    }

    /**
     * Same as startPlayBack but starts at the pushed second. It does not reset myHour/myMinute.
     */
    private void startPlayBackByPush() {
        if (TextUtils.isEmpty(did)) {
            return;
        }
        mSingleMonitor.setDID(did);

        // Uses the pushed hour, minute and second instead of myHour and myMinute, so the stream
        // begins at the pushed second.
        ppcsStartTime = String.format(Locale.ENGLISH, "%04d%02d%02d %02d:%02d:%02d", Integer.valueOf(myYear), Integer.valueOf(myMonth), Integer.valueOf(myDay),Integer.valueOf(m_pushHour), Integer.valueOf(m_pushMinute),
                Integer.valueOf(m_pushSec));
        if (TextUtils.isEmpty(ppcsEndTime)) {
            ppcsEndTime = String.format(Locale.ENGLISH, "%04d%02d%02d 23:59:59", Integer.valueOf(myYear), Integer.valueOf(myMonth), Integer.valueOf(myDay));
        }
        mSingleMonitor.setMchannel(ichannel);
        DevicesManage.getInstance().regAVListener(did, ichannel, mSingleMonitor);
        DevicesManage.getInstance().regAVListener(did, 10000, this);
        DevicesManage.getInstance().playbackStart(did, channel, RECORD_QUREY_ALL, ppcsStartTime, ppcsEndTime, ichannel, curStream);
        mediaCurState = MEDIA_STATE_PLAYING;
        mImgPlay.setSelected(true);
        startTime = TimeUtils.formatP6SToMills(ppcsStartTime);
        mSingleMonitor.postInvalidate();// 更新画面背景
    }

    private void getLiveJumpData() {
        Calendar calendar = Calendar.getInstance();
        // 跳转回播的时间，默认为跳转时间的前10分钟
        // Playback from live starts ten minutes before now, so 14:05 becomes 13:55 and 00:05
        // becomes 23:55 of the day before; the date is that of the start.
        calendar.setTimeInMillis(System.currentTimeMillis() - 10 * 60 * 1000);
        iMonthViewCurrentYear = calendar.get(Calendar.YEAR);// 此年份为打开回播界面的系统时间
        iMonthViewCurrentMonth = calendar.get(Calendar.MONTH) + 1;// 此月份为打开回播界面的系统时间
        iMonthViewCurrentDay = calendar.get(Calendar.DAY_OF_MONTH);// 此日期为打开回播界面的系统时间
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);
        // myHour and myMinute are stored unpadded; startPlayBack pads them when it builds the
        // start.
        myHour = String.valueOf(currentHour);
        myMinute = String.valueOf(currentMinute);
        // The device and channel come from the default SharedPreferences keys "live2backDid" and
        // "live2backChannel", which default to "" and 0.
        SharedPreferences sp_live = PreferenceManager.getDefaultSharedPreferences(mActivity);
        String goPlaybackDid = sp_live.getString("live2backDid", "");
        int goPlaybackChannel = sp_live.getInt("live2backChannel", 0);
        // The old session closes before its fields are replaced. An unknown or offline device ends
        // the method with a toast.
        if (did != null) {
            stopPlayBack();
        }
        did = goPlaybackDid;
        ichannel = goPlaybackChannel;
        selectChannel = ichannel;
        deviceInfo = FList.getInstance().getDeviceInfoById(did);
        if (deviceInfo == null) {
            ToastUtil.showToast(mActivity, getString(R.string.search_equipment));
            return;
        }
        if (deviceInfo.getChannelSize() <= 0) {
            ToastUtil.showToast(mActivity, getString(R.string.deviceoffline));
            return;
        }
        // A ChannelInfo is built here, named with the one-based channel number, so the time button
        // can open the calendar for this session.
        channelInfo = new ChannelInfo(did, ichannel, false, String.format(Locale.ENGLISH, "%s %d", getString(R.string.channel), (goPlaybackChannel + 1)), deviceInfo.getNickName(), deviceInfo.getChannelSize());
        channel = makeNeedQueryChannel(ichannel, deviceInfo.getChannelSize());
        String nickName = deviceInfo.getNickName();
        mChannelName.setText(nickName + PLAYBACK_LINK + channelInfo.getName());
        endTimeByMills = 0L;
        startTimeByMills = 0L;
        curSelectedMonitor = new MonitorInfo(did, ichannel, channelInfo.getName(), 0, nickName, 1);

        myYear = String.valueOf(iMonthViewCurrentYear);
        myMonth = String.valueOf(iMonthViewCurrentMonth);
        myDay = String.valueOf(iMonthViewCurrentDay);
        getRecordData();

    }

    /**
     * Parses a decimal millisecond string and formats it in the default time zone. Input that is
     * not numeric throws NumberFormatException.
     */
    public static String stampToDate(String s) {
        String res;
        // 设置日期格式为年-月-日 小时:分:秒
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 把字符串转换成数字
        Long lt = new Long(s);
        // 将数字转换成日期
        Date date = new Date(lt);
        // 按照日期格式编程字符串格式
        res = simpleDateFormat.format(date);
        return res;
    }

    /**
     * Any value other than ORIENTATION_PORTRAIT, undefined included, counts as not portrait.
     */
    public static boolean isScreenOriatationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * The last timestamp accepted, used to drop repeats; stopPlayBack resets it to 0.
     */
    private int in_iMsec = 0;

    /**
     * Request code used for both channel-picker activities.
     */
    private static final int INTENT_REQUEST_ADD_CHANNEL = 160;

    /**
     * These two messages are for optHandler only.
     */
    private static final int PLAYBACK_HIDDEN = 1000;
    private static final int PLAYBACK_SHOW = 2000;

    // 接收广播
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The month, start and seek replies report "ok" in this extra on success.
            String result = intent.getStringExtra("result");
            switch (intent.getAction()) {
                case "com.echosoft.gcd10000.RET_GET_RECORDINFO_BY_MONTH":
                    // A month result that arrives while paused is dropped; the progress dialog
                    // then closes through its 10 second timeout.
                    if (!isPause) {
                        if ("ok".equals(result)) {
                            String str = intent.getStringExtra("queryResult");
                            if (str == null) {
                                LogManager.e(TAG, "queryResult = null");
                                return;
                            }
                            if (calendarView == null) {
                                LogManager.e(TAG, "calendarView = null");
                                return;
                            }
                            // queryResult has one character per day, so "0110" marks days 2 and 3.
                            // Marks are added to the existing set, which callers clear before
                            // searching.
                            int record_len = str.length();
                            for (int i = 0; i < record_len; i++) {
                                String record = str.substring(i, i + 1);
                                if ("1".equals(record)) {
                                    calendarView.mRecordTimeInfo.nDayBits.add(i + 1);
                                }
                            }
                            // The month stored is the view's current month, not a value read from
                            // the reply.
                            calendarView.mRecordTimeInfo.nYear = iMonthViewCurrentYear;
                            calendarView.mRecordTimeInfo.nMonth = iMonthViewCurrentMonth;
                            calendarView.updateCalendar();
                            // setInitSelectedCalender takes a zero-based month, hence the minus
                            // one, and myDay must hold a number at this point.
                            if (isFirst) {
                                isFirst = false;
                                calendarView.setInitSelectedCalender(iMonthViewCurrentYear, iMonthViewCurrentMonth - 1, Integer.valueOf(myDay));
                            }
                            mHandler.sendEmptyMessage(SEARCH_MONTH_FINISHED);
                            // 将时间靠前10分钟
                            String time = com.blankj.utilcode.util.TimeUtils.millis2String(com.blankj.utilcode.util.TimeUtils.getNowMills() - 10 * 60 * 1000);
                            // Takes the five characters after the first space of the formatted
                            // time and reads hours and minutes with the regex. The wheels then
                            // turn to ten minutes before now, which needs the popup's wheels to
                            // exist.
                            String newTime = time.substring(time.indexOf(" ") + 1, time.indexOf(" ") + 6);
                            Pattern pt = Pattern.compile("(\\d{1,2}):(\\d{1,2})");
                            Matcher matcher = pt.matcher(newTime);
                            if (matcher.find()) {
                                hour = Integer.parseInt(matcher.group(1));
                                minute = Integer.parseInt(matcher.group(2));
                                wv_hour.setCurrentItem(hour);
                                wv_minute.setCurrentItem(minute);
                            }
                        } else {
                            ToastUtil.showToast(mActivity, getString(R.string.no_record_history));
                        }
                    }

                    break;
                case RET_GET_PLAYBACK_TIME_SUCCESS:
                    // Any open session closes before the broadcast's channel and time take over.
                    if (did != null) {
                        stopPlayBack();
                    }
                    // "singleInfo" must hold a ChannelInfo, and the date extras default to 0.
                    channelInfo = (ChannelInfo) intent.getExtras().get("singleInfo");
                    myHour = intent.getStringExtra("hour");
                    myMinute = intent.getStringExtra("minute");
                    iMonthViewCurrentYear = intent.getIntExtra("iMonthViewCurrentYear", 0);
                    iMonthViewCurrentMonth = intent.getIntExtra("iMonthViewCurrentMonth", 0);
                    iMonthViewCurrentDay = intent.getIntExtra("iMonthViewCurrentDay", 0);
                    did = channelInfo.getDid();
                    ichannel = channelInfo.getChannel();
                    selectChannel = ichannel;
                    deviceInfo = FList.getInstance().getDeviceInfoById(did);
                    channel = makeNeedQueryChannel(ichannel, deviceInfo.getChannelSize());
                    String nickName = deviceInfo.getNickName();
                    mChannelName.setText(nickName + PLAYBACK_LINK + channelInfo.getName());
                    startTimeByMills = endTimeByMills = 0L;
                    curSelectedMonitor = new MonitorInfo(did, ichannel, channelInfo.getName(), 0, nickName, 1);

                    myYear = String.valueOf(iMonthViewCurrentYear);
                    myMonth = String.valueOf(iMonthViewCurrentMonth);
                    myDay = String.valueOf(iMonthViewCurrentDay);
                    getRecordData();
                    break;
                case "com.echosoft.gcd10000.RET_PLAYBACK_START":
                    // Success hides the empty-state text and, during a stream switch, shows the
                    // new stream as selected.
                    if ("ok".equals(result)) {
                        mDataContent.setVisibility(View.GONE);
                        if (isChangeStream) {
                            exitDialog.dismiss();
                            isChangeStream = false;
                            resetStreamMode(curStream);
                        }
                    } else {
                        mDataContent.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        ToastUtil.showToast(mActivity, getString(R.string.ple_select_date));
                        // A failed switch puts the previous stream name back in curStream.
                        if (isChangeStream) {
                            exitDialog.dismiss();
                            isChangeStream = false;
                            curStream = preStream;
                        }
                    }

                    break;
                case "com.echosoft.gcd10000.RET_PLAYBACK_SEEK":
                    // Only an ok reply clears isOpenSeek.
                    if ("ok".equals(result)) {
                        isOpenSeek = false;
                    }
                    break;
                case "com.echosoft.gcd10000.RET_PLAYBACK_CLOSE":

                    break;
                case "com.echosoft.gcd10000.RET_AUDIOSTART":

                    break;
                case "com.echosoft.gcd10000.RET_AUDIOSTOP":

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs every playback-driven UI update: the spinner, the playing mark, the end dialog, the
     * blue line and the video size.
     */
    private Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REMOTE_PLAYBACK_PREPARE:
                    progressBar.setVisibility(View.VISIBLE);
                    addMonitor.setVisibility(View.GONE);
                    mDataContent.setVisibility(View.GONE);
                    // Fallback so the spinner hides after 5 seconds even if no frame arrives.
                    msgHandler.sendEmptyMessageDelayed(REMOTE_PLAYBACK_START, 5000);
                    break;
                case REMOTE_PLAYBACK_START:
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (curSelectedMonitor != null) {
                        curSelectedMonitor.setPlaying(true);
                    }
                    break;
                case REMOTE_PLAYBACK_FINISHED:
                    // The dialog only informs; its button just closes it.
                    new AlertDialog.Builder(mActivity).setTitle(R.string.app_name).setIcon(R.mipmap.ic_launcher).setMessage(getText(R.string.tips_play_record_end)).setNegativeButton(getText(R.string.ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                    break;
                case REMOTE_PLAYBACK_BLUE_RECT_CHANGE:
                    // streamTime keeps the last drawn time, which changePlaybackByStream starts
                    // from.
                    String currentDate = TimeUtils.long2String(middleTimeLong);
                    streamTime = currentDate;// 当前蓝线时间
                    // Only the ruler for the current orientation is updated; the other one catches
                    // up on the next message.
                    if (!fullScreen) {
                        mRuleView.setMiddleTime(currentDate, startTimeByMills, endTimeByMills, remoteFileList);
                        mPlaybackTime.setText(currentDate);
                    } else {
                        mlandRuleview.setMiddleTime(currentDate, startTimeByMills, endTimeByMills, remoteFileList);
                        mlandPlaybackTime.setText(currentDate);
                    }

                    break;
                case UPDATE_MONIOR_VIEW_PARAMS: {
                    if (getResources().getConfiguration() == null) {
                        return;
                    }
                    RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) mSingleMonitor.getLayoutParams();
                    RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) monitor_content.getLayoutParams();
                    // Landscape fills the parent. Portrait takes the height from the width and the
                    // ratio, capped at 3/4 of the width.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        mParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                        rParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    } else {
                        if (monitorRatio <= 0.00f) {
                            mParams.height = 3 * width / 4;
                            rParams.height = 3 * width / 4;
                        } else {
                            // With width 1080, a 16:9 ratio gives 607, while 1:1 gives 1080, which
                            // is capped to 810. With no ratio yet, 810 is used.
                            mParams.height = (int) (width / monitorRatio);
                            rParams.height = (int) (width / monitorRatio);
                            if (mParams.height > 3 * width / 4) {
                                mParams.height = 3 * width / 4;
                            }

                            if (rParams.height > 3 * width / 4) {
                                rParams.height = 3 * width / 4;
                            }
                        }
                    }
                    mSingleMonitor.setLayoutParams(mParams);
                    monitor_content.setLayoutParams(rParams);
                }

                break;
            }
        }
    };

    /**
     * Drives the progress dialog and the calendar title.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEARCH_MONTH_START:
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog.show();
                    // Only the latest 10 second timeout is kept, so each new search extends the
                    // dialog.
                    mHandler.removeMessages(SEARCH_MONTH_FINISHED);
                    mHandler.sendEmptyMessageDelayed(SEARCH_MONTH_FINISHED, 10000);
                    break;
                case SEARCH_MONTH_FINISHED:
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                case UPTATE_TOP_TIME_TEXT:
                    currentTimeText.setText(currentTime);
                    break;
            }
        }

        ;
    };

    private GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap on the video in landscape toggles the ruler, the time, the back button and,
            // when a stream choice exists, the stream labels. The ruler's visibility decides the
            // new state.
            int state = mlandRuleview.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
            mlandPlaybackTime.setVisibility(state);
            mlandRuleview.setVisibility(state);
            ivFullScreenBack.setVisibility(state);
            if (curStream.length() > 0) {
                landLayoutStream.setVisibility(state);
            }
            return super.onSingleTapUp(e);
        }
    };

    /**
     * Needs mounted external storage. The shutter sound's MediaPlayer is static, created on first
     * use and then reused.
     */
    private static final void screenShots(Context context, String did, int channel, Bitmap bmp, String nickName) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(context, context.getText(R.string.tips_no_sdcard).toString());
            return;
        }
        if (MediaManager.saveScreenShot(context, did, channel, bmp, nickName)) {
            if (null == mediaPlayer) {
                mediaPlayer = MediaPlayer.create(context, R.raw.capture);
            }
            mediaPlayer.start();
            ToastUtil.showToast(context, context.getText(R.string.tips_snapshot_ok).toString());
        } else {
            ToastUtil.showToast(context, context.getText(R.string.tips_snapshot_failed).toString());
        }
    }

    /**
     * Saves the thumbnail for a recording; only a failure is reported.
     */
    private static final void screenShotsByVideo(Context context, String did, int channel, Bitmap bmp, String fileName) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(context, context.getText(R.string.tips_no_sdcard).toString());
            return;
        }
        if (!MediaManager.saveScreenShotByVideo(context, did, channel, bmp, fileName)) {
            ToastUtil.showToast(context, context.getText(R.string.tips_snapshot_failed).toString());
        }
    }

    /**
     * Posted 10 seconds after a stream tap. It sends TIME_OUT only when exitDialog is still
     * showing.
     */
    private Runnable exitRunable = new Runnable() {

        @Override
        public void run() {
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(mActivity, getString(R.string.channel_request_timeout));
                    exitDialog.dismiss();
                    // A timed-out switch puts the previous stream name back.
                    if (isChangeStream) {
                        isChangeStream = false;
                        curStream = preStream;
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Replaces the portrait SD and HD label references, so resetStreamMode then colours the views
     * passed in.
     */
    public void setView(TextView tvSD, TextView tvHD){
        this.tvSD = tvSD;
        this.tvHD = tvHD;
    }

    /**
     * Created once and enabled; onDestroy disables it.
     */
    private void startListener() {
        if (mOrientationListener != null){
            return;
        }
        mOrientationListener = new OrientationEventListener(getActivity()) {

            @Override
            public void onOrientationChanged(int rotation) {
                // Angles 0 to 30 and from 330 count as portrait, and 230 to 310 as landscape.
                // Other readings are ignored, -1 (ORIENTATION_UNKNOWN) included, and so is every
                // reading while auto-rotate is off.
                if (((rotation >= 0) && (rotation <= 30)) || (rotation >= 330)) {
                    //竖屏
                    try {
                        if(mActivity==null){
                            return;
                        }
                        // 判断自动旋转是否打开
                        int flag = Settings.System.getInt(mActivity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
                        if (flag == 0){
                            return;
                        }
                    } catch (Settings.SettingNotFoundException e) {
                        e.printStackTrace();
                    }
                    // After the landscape button (mClick and mIsLand true, mClickLand false),
                    // portrait readings are ignored. Once a landscape reading arrives the hold
                    // ends, and later portrait readings rotate normally.
                    if(mClick){
                        if(mIsLand){
                            if(!mClickLand) {
                                return;
                            }
                        }
                        mClickPort = true;//动作允许了
                        mClick = false;
                        mIsLand = false;
                    }else{
                        // With no pending tap, a portrait reading while in landscape requests
                        // portrait.
                        if(mIsLand){
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            mIsLand=false;
                            mClick = false;
                        }
                    }
                } else if (((rotation >= 230) && (rotation <= 310))) {
                    //横屏
                    try {
                        if(mActivity==null){
                            return;
                        }
                        // 判断自动旋转是否打开
                        int flag = Settings.System.getInt(mActivity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
                        if (flag == 0){
                            return;
                        }
                    } catch (Settings.SettingNotFoundException e) {
                        e.printStackTrace();
                    }
                    // The mirror case: after the portrait button, landscape readings are ignored
                    // until the device has been held upright once.
                    if(mClick){
                        if(!mIsLand){
                            if(!mClickPort){
                                return;
                            }
                        }
                        mClickLand = true;//动作允许了
                        mClick = false;
                        mIsLand = true;
                    }else{
                        if(!mIsLand){
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            mIsLand=true;
                            mClick = false;
                        }
                    }
                }
            }
        };
        mOrientationListener.enable();
    }

}
