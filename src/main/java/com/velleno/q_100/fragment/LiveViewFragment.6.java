package com.velleno.q_100.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.echosoft.gcd10000.core.P2PInterface.IAVListener;
import com.echosoft.gcd10000.core.device.custom.Monitor;
import com.echosoft.gcd10000.core.global.DevicesManage;
import com.echosoft.gcd10000.global.FList;
import com.echosoft.gcd10000.widget.MonitorView;
import com.velleno.q_100.R;
import com.velleno.q_100.model.ChannelInfo;
import com.velleno.q_100.model.DeviceInfo;
import com.velleno.q_100.model.MonitorInfo;
import com.velleno.q_100.view.ChannelVO;
import com.velleno.q_100.view.PageIndicatorsView;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class LiveViewFragment extends BaseFragment implements View.OnClickListener, IAVListener {

    private MonitorInfo curSelectedMonitor;

    private ImageView mImgStopAll, mImgStopAllLand;
    private TextView tv_all_stop, tv_all_stop_land;
    private Timer mTimer;
    private MonitorView monitorView;

    private PageIndicatorsView indicatorsView;//竖屏指示器
    private PageIndicatorsView indicatorsViewLand;//横屏指示器

    private int channelSupportAudio = -1;
    private boolean isSupportAudio = false;

    private ArrayList<MonitorInfo> playDevices;
    private ArrayList<MonitorInfo> totalDevices;
    private ArrayList<MonitorInfo> devices = new ArrayList<>(16);
    private ArrayList<MonitorInfo> selectedDevices = new ArrayList<>(16);

    private int channelCurSelected = 0;
    private int channelTotal = 4;

    private void startAutoPlay(List<ChannelInfo> channelInfoList) {
        // A null or empty list returns before any state is cleared.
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

        // Read before clearLiveViews, which would otherwise make the size check meaningless.
        boolean viewTag = FList.getInstance().getLiveViewsSize() == 1;
        FList.getInstance().clearLiveViews();
        initMonitor();
        runAutoPlay(viewTag);
    }

    private void runAutoPlay(boolean viewTag) {
        // Slots are in pages of four, so index 5 gives page 1 and slots 4 to 7. devices must hold
        // at least (page + 1) * 4 entries, or get throws IndexOutOfBoundsException.
        int page = channelCurSelected / 4;
        curSelectedMonitor = devices.get(channelCurSelected);

        List<MonitorInfo> monitorInfoList = new ArrayList<>(4);
        for (int i = page * 4, counter = (page + 1) * 4; i < counter; i++) {
            MonitorInfo monitorInfo = devices.get(i);
            Monitor monitor = monitorInfo.monitor;
            String did = monitor == null ? null : monitor.getDID();
            // Slots without a monitor or DID are skipped, so they get no listener, no stream and
            // are not marked playing.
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
                    // Merging depends on ChannelVO equality: an equal entry already in the list
                    // gets this channel added instead of a second entry.
                    int index = channelVO.indexOf(vo);
                    if (channelVO.contains(vo)) {
                        channelVO.get(index).channels.add(channel);
                    } else {
                        channelVO.add(vo);
                    }
                }
            }
            // Masked devices open one stream covering all their channels. Others open one stream
            // per channel. A single-channel masked device uses "0".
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

        // Page count is channelTotal / 4, so the default of 4 gives one page.
        indicatorsView.setPageInfo(channelCurSelected, channelTotal / 4);
        indicatorsViewLand.setPageInfo(channelCurSelected, channelTotal / 4);

        if (viewTag) {
            viewOneChannel();
        }
        // The timer is created only once. Later calls reuse it. It first runs after 5 s, then
        // every 2 s.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new CodeRateTimerTask(), 5 * 1000, 2 * 1000);
        }

        // Switches the controls to the "close all" state only if they are not already in it.
        if (!mImgStopAll.isSelected()) {
            mImgStopAll.setSelected(true);

            tv_all_stop.setText(getResources().getString(R.string.live_buttom_closeAll));
            tv_all_stop_land.setText(getResources().getString(R.string.live_buttom_closeAll));

            mImgStopAllLand.setSelected(true);

        }

        // Audio opens only for the selected slot. channelSupportAudio records its index.
        isSupportAudio = true;
        DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
        channelSupportAudio = channelCurSelected;

    }

    // Builds "mask" followed by one flag per channel: "1" if the channel is in the list, else "0"
    private static String getChannel(List<Integer> channels, int size) {
        // Capacity covers "mask" plus one flag per channel. For example, channels [0, 2] with size
        // 4 gives "mask1010".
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

}
