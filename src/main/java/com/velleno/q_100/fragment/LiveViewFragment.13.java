package com.velleno.q_100.fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.echosoft.gcd10000.core.P2PInterface.IAVListener;
import com.echosoft.gcd10000.core.global.DevicesManage;
import com.echosoft.gcd10000.global.FList;
import com.echosoft.gcd10000.widget.MonitorView;
import com.velleno.q_100.MyApplication;
import com.velleno.q_100.R;
import com.velleno.q_100.model.ChannelInfo;
import com.velleno.q_100.model.MonitorInfo;
import com.velleno.q_100.util.FileOperation;
import com.velleno.q_100.util.ToastUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class LiveViewFragment extends BaseFragment implements View.OnClickListener, IAVListener {
    private LinearLayout mLlCollectLand;
    private LinearLayout mLlCollect;
    private OrientationEventListener mOrientationListener;
    private MonitorView monitorView;
    private String quality_distinct;
    private String quality_smooth;
    private String quality_hd;
    private MonitorInfo curSelectedMonitor;
    /** 可播放的设备列表*/
    private ArrayList<MonitorInfo> playDevices;
    // 通道类型
    private ChannelType channelType;

    // 讲话
    private boolean isSpeak = false;

    /**
     * Each PTZ flag is set on ACTION_DOWN after its start command and cleared after the matching
     * stop command.
     */
    private boolean isPtzLeft = false;

    private boolean isPtzRight = false;

    private boolean isPtzUp = false;

    private boolean isPtzDown = false;

    private boolean isPtzPlus = false;

    private boolean isPtzReduce = false;

    private boolean isPtzPlusFoucus = false;

    private boolean isPtzReduceFoucus = false;

    private SharedPreferences session;
    private String username = "";
    private List<String> favoList = new ArrayList<>();
    private boolean isCollectMode = false;

    /**
     * mIsLand tracks the current orientation. mClick and the mClickLand and mClickPort flags make
     * the sensor listener defer to an orientation chosen by the user.
     */
    private boolean mIsLand = false;
    private boolean mClick = false;
    private boolean mClickLand = true;
    private boolean mClickPort = true;
    private ImageView land_iv_plus;
    private ImageView land_iv_plus_foucus;
    private ImageView land_iv_reduce;
    private ImageView land_iv_reduce_focus;
    private ImageView mImgFour;
    private ImageView mImgOne;
    private ImageView mImgNine;
    private ImageView mImgHex;
    private boolean isSupportAudio = false;
    private int channelCurSelected = 0;

    /**
     * Layout of the live view. ONE also decides whether NVR talk uses the selected channel or
     * channel 0.
     */
    private enum ChannelType {
        ONE,FOUR,NINE,HEX
    }

    /**
     * 读取当前用户收藏的设备列表
     */
    private void getListViewData() {
        favoList.clear();
        String dataOfSelectFile = FileOperation.readFromFile(getActivity(), FileOperation.FavoriteFile);
        // Each line is "user&did&...". It needs more than two fields, so a line like "user1&D1" is
        // skipped while "user1&D1&x" adds D1. An empty file yields one empty line and adds
        // nothing, and repeated dids are added once.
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
     * These IAVListener callbacks are required by the interface and do nothing in this fragment.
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
     * Returns true when the tapped id is the split button already selected, in portrait or
     * landscape, and for any id outside the split and stop buttons. Returns false for a different
     * split button or either all-stop button.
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
     * Passing true turns collect mode on. The portrait and landscape containers are always set
     * together so both layouts show the same state.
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
        // A null or empty list returns false. The list also fails if any channel's device is no
        // longer in FList.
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
        Intent intent = new Intent();
        intent.putExtra("DID", did);
        // Receivers must register this exact action string and read the device id from the "DID"
        // extra.
        intent.setAction("DevicevEditActivity_UPDATE_DEVICE_STATUS_SUCCESS");
        MyApplication.app.sendBroadcast(intent);
    }

    /**
     * 监听屏幕方向，在系统允许自动旋转时切换横竖屏
     */
    private void startListener() {
        // Calling this again after the listener exists does nothing, so only one sensor listener
        // is ever registered.
        if (mOrientationListener != null) {
            return;
        }
        mOrientationListener = new OrientationEventListener(getActivity()) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Because && binds tighter than ||, this reads as (0 to 30) or (330 and above). -1
                // for an unknown orientation is excluded. Angles from 31 to 229 and from 311 to
                // 329 match neither branch, which leaves a dead band so the screen does not flip
                // back and forth near a boundary.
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
                    // While mClick is set, the sensor never requests a rotation here. Reaching
                    // portrait only records the state and clears mClick, unless the screen is
                    // landscape and mClickLand is false.
                    if (mClick) {
                        if (mIsLand && !mClickLand) {
                            return;
                        }
                        mClickPort = true;
                        mClick = false;
                        mIsLand = false;
                    } else if (mIsLand) {
                        // 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT and 0 is
                        // SCREEN_ORIENTATION_LANDSCAPE.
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
                        getActivity().setRequestedOrientation(0);
                        mIsLand = true;
                        mClick = false;
                    }
                }
            }
        };
        mOrientationListener.enable();
    }

    class PTZListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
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
                // The down button sends the "up" command and sets isPtzUp. The flags follow the
                // command sent, not the button, so the matching stop branch below sends "up"
                // again. Each start and stop pair must use the same direction string.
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

            // Only one flag is checked per event, in this order, so a single ACTION_UP or
            // ACTION_CANCEL stops at most one movement. Because ACTION_DOWN returned true, the
            // release arrives at this same listener.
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
            // Every touch is consumed, including moves and releases with no active flag, so the
            // view's own click handling never runs for PTZ buttons.
            return true;
        }

    }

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
                        // The live audio stream is closed before talk starts and reopened after
                        // talk ends, but only when isSupportAudio is set. Both sides must test the
                        // same flag or the stream is left in the wrong state.
                        if (isSupportAudio) {
                            DevicesManage.getInstance().closeAudioStream(
                                    curSelectedMonitor.getDid(),
                                    Integer.toString(curSelectedMonitor.getChannel()));
                        }
                        ToastUtil.showToast(mActivity,getString(R.string.start_talk));
                        if ("NVR".equals(FList.getInstance().getDeviceInfoById(curSelectedMonitor.getDid()).getDevType())) {
                            // For an NVR in single view, talk targets the selected channel shifted
                            // by one, so channel index 2 is sent as 3. In any split view, and for
                            // other device types, channel 0 is used.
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
                        // Returning false passes the down event on to the view's own handling. The
                        // later ACTION_UP reaches this listener only if the view itself takes the
                        // down event, for example because it is clickable.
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
     * Posts message 180 with the label, 170 once data has been missing too long, and 190 when
     * frame data exists for a visible view. Each message carries the play position in arg1 and
     * covers only devices that are not offline.
     */
    class CodeRateTimerTask extends TimerTask {

        private Message message;
        private StringBuilder nickName = new StringBuilder();

        @Override
        public void run() {
            // Anything that changes playDevices must lock the same list, or this loop can see it
            // change while iterating.
            synchronized (playDevices) {
                for (MonitorInfo monitorInfo : playDevices) {
                    if (!monitorInfo.isOffLine) {
                        nickName.setLength(0);
                        nickName.append(monitorInfo.getNickName());
                        if (monitorInfo.getChannelSize() > 1) {
                            nickName.append("-").append(
                                    monitorInfo.getChannel() + 1);
                        }
                        int quality = monitorInfo.getQuality();
                        // Quality codes 0, 4 and 5 are labelled smooth, and 1, 2 and 3 distinct.
                        // Any other value, including negatives, is labelled HD.
                        if (quality == 5 || quality == 4
                                || quality == 0) {
                            nickName.append("-").append(quality_smooth);
                        } else if (quality == 3 || quality == 1
                                || quality == 2) {
                            nickName.append("-").append(quality_distinct);
                        } else {
                            nickName.append("-").append(quality_hd);
                        }
                        // For example, codeRate 64 becomes "512Kb/s". A device "Garage" on channel
                        // index 1 of a multi-channel unit shows as "Garage-2-<smooth>-512Kb/s".
                        nickName.append("-").append(monitorInfo.monitor.codeRate * 8).append("Kb/s");
                        int p = monitorInfo.getPosition();
                        // A fresh Message is obtained for every send because a Message cannot be
                        // reused once it is queued. toString takes a snapshot, so nickName can be
                        // reset on the next device.
                        message = Message.obtain();
                        message.what = 180;
                        message.arg1 = p;
                        message.obj = nickName.toString();

                        // Posting at the current uptime queues the message to run right away, not
                        // at a later time.
                        handler.sendMessageAtTime(message, SystemClock.uptimeMillis());

                        // This counter rises by one on every run of the task. Once it passes 20,
                        // from the 21st run without a reset, message 170 is posted on every run.
                        monitorInfo.monitor.NotDataTime += 1;
                        if (monitorInfo.monitor.NotDataTime > 20) {
                            message = Message.obtain();
                            message.what = 170;
                            message.arg1 = p;
                            handler.sendMessageAtTime(message,
                                    SystemClock.uptimeMillis());
                        }
                        if ((monitorInfo.monitor.m_yuvDatas != null)
                                && (monitorView.getViewVisibility(16000,p) == View.VISIBLE)) {
                            message = Message.obtain();
                            message.what = 190;
                            message.arg1 = p;
                            handler.sendMessageAtTime(message,
                                    SystemClock.uptimeMillis());
                        }
                    }
                }
            }
        }

    }

}
