package com.velleno.q_100.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import com.echosoft.gcd10000.core.P2PInterface.IAVListener;
import com.echosoft.gcd10000.core.device.custom.Monitor;
import com.echosoft.gcd10000.core.global.DevicesManage;
import com.echosoft.gcd10000.widget.MonitorView;
import com.velleno.q_100.R;
import com.velleno.q_100.model.MonitorInfo;
import com.velleno.q_100.util.ToastUtil;
import com.velleno.q_100.view.PageIndicatorsView;
import java.util.ArrayList;
import java.util.List;

/**
 * Live view fragment that lays channels out in split grids (ONE, FOUR, NINE, HEX). The device list
 * is padded with placeholder entries so that it always fills whole pages of the current grid.
 */
public class LiveViewFragment extends BaseFragment implements View.OnClickListener,
        IAVListener {

    private boolean isChannelChange = false;
    /**
     * Index in devices of the channel whose audio stream is open; -1 until one has been chosen.
     */
    private int channelSupportAudio = -1;
    private boolean isRecording = false;
    private boolean isSupportZoom = false;
    private boolean isSupportAudio = false;

    /**
     * Grid layout the monitor views were last built with. channelType is the split being shown, so
     * ONE can be displayed over a NINE or HEX grid without a rebuild.
     */
    private ChannelType isInitMode;
    /**
     * Real devices come first, followed by placeholders (empty did, channel -1) up to
     * channelTotal.
     */
    private ArrayList<MonitorInfo> devices = new ArrayList<>(16);
    private ArrayList<MonitorInfo> selectedDevices = new ArrayList<>(16);
    private ChannelType channelType;
    private int channelCurSelected = 0;
    private int channelTotal = 4;
    private MonitorInfo curSelectedMonitor;

    private MonitorView monitorView;
    private PageIndicatorsView indicatorsView;
    private PageIndicatorsView indicatorsViewLand;

    private ArrayList<MonitorInfo> totalDevices, nextDecices;

    private ArrayList<MonitorInfo> openLists;
    private ArrayList<MonitorInfo> closeLists;
    private LinearLayout monitorContent;

    /**
     * Entries whose streams are currently open; the ByOther methods keep it in step with the
     * visible page.
     */
    private ArrayList<MonitorInfo> playDevices;

    private enum ChannelType {ONE, FOUR, NINE, HEX}

    private void initMonitorNine() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(mActivity);
        int size = selectedDevices.size();
        if (size == 0) {
            // With nothing selected, one page of nine placeholders is built, so the grid never has
            // zero views.
            channelTotal = 9;
            for (int i = 0; i < channelTotal; i++) {
                MonitorInfo monitorInfo = new MonitorInfo("", -1, "", i);
                devices.add(monitorInfo);
            }
        } else {
            // Rounds up to whole pages of nine: 10 devices give (1 + 1) * 9 = 18, and 9 devices
            // give 9.
            channelTotal = (size / 9 + (size % 9 == 0 ? 0 : 1)) * 9;
            devices.addAll(selectedDevices);
            // Placeholders take their loop index as their position, so positions run
            // 0..channelTotal-1 across the padded list.
            for (int i = 0; i < channelTotal; i++) {
                if (size <= i) {
                    devices.add(new MonitorInfo("", -1, "", i));
                }
            }
        }
        List<Monitor> monitors = monitorView.createNineMonitor(monitorContent,
                devices, channelCurSelected, channelTotal);
        // Monitors are bound only when the view created one per entry; otherwise the entries keep
        // whatever monitor they already had.
        if (monitors.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitors.get(i);
            }
            // totalDevices entries share indexes with the first devices entries, so totalDevices
            // must never hold more entries than monitors.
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
            // Rounds up to whole pages of sixteen: 17 devices give 2 * 16 = 32.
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
     * Switches the displayed split. ONE reuses the existing grid unless it was built as FOUR.
     * FOUR, NINE and HEX rebuild the grid when it was built with a different layout. While zoom is
     * active, multi-channel splits are refused with a toast, and the landscape step below is
     * skipped.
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
                // The ByOther call recreates every grid view, so the recording marker for the
                // selected position has to be shown again.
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
        // The landscape layout follows the grid that was built (isInitMode), not the requested
        // split.
        if (isScreenLandscape()) {
            if (isInitMode == ChannelType.FOUR) {
                landscapeScreen();
            } else {
                landscapeScreenByInitMode();
            }

        }
    }

    /**
     * Shows one channel inside a NINE or HEX grid. The indicator counts single channels, so
     * channel 3 of 18 is page 3 of 18.
     */
    private void viewOneChannelbyInitMode() {
        if (channelType != ChannelType.ONE) {
            channelType = ChannelType.ONE;
            modeChange(channelType);
        }
        // Must be set before cutMonitorByInitMode, because that method reopens audio on
        // curSelectedMonitor.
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
     * Highlights the selected cell. Audio moves only when it is on and the selection has changed.
     * The flag is always cleared, so a repeated call without a new change leaves the stream alone.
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
            // Keeps channelSupportAudio pointing at the channel that now has the open audio
            // stream, ready for the next move.
            channelSupportAudio = channelCurSelected;
        }
        isChannelChange = false;
    }


    private void viewNineChannel() {
        if (channelType != ChannelType.NINE) {
            channelType = ChannelType.NINE;
            modeChange(channelType);
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitorByInitMode(channelCurSelected);
        monitorView.viewMoreByNine(channelCurSelected, channelTotal);
        // Pages of nine: channel 10 with 18 channels shows page 1 of 2.
        indicatorsView.setPageInfo(channelCurSelected / 9, channelTotal / 9);
        indicatorsViewLand.setPageInfo(channelCurSelected / 9, channelTotal / 9);
    }

    private void viewHexChannel() {
        if (channelType != ChannelType.HEX) {
            channelType = ChannelType.HEX;
            modeChange(channelType);
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitorByInitMode(channelCurSelected);
        monitorView.viewMoreByHex(channelCurSelected, channelTotal);
        // Pages of sixteen: channel 20 with 32 channels shows page 1 of 2.
        indicatorsView.setPageInfo(channelCurSelected / 16, channelTotal / 16);
        indicatorsViewLand.setPageInfo(channelCurSelected / 16, channelTotal / 16);
    }


    /**
     * Rebuilds a four-cell grid from the current devices, trimmed and then re-padded. channelType
     * is left unchanged for the caller to set, and totalDevices monitors are not rebound here.
     */
    private void initFourMonitorByNine() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(mActivity);
        // drop the placeholder entries beyond the real devices
        int size = totalDevices.size();
        // For example, 5 real devices padded to 9 shrink back to 5, then are re-padded to 8.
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
            // Rounds up to whole pages of four: 5 devices give 2 * 4 = 8.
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
     * Moves to a NINE grid from another layout. In order, it clamps the selection, collects the
     * real devices on the selected page, closes streams that leave the page, rebuilds the grid,
     * re-attaches streams that stay, reconnects offline ones, and starts the new ones.
     */
    private void viewNineChannelByOther() {
        if (channelType != ChannelType.NINE) {
            channelType = ChannelType.NINE;
            modeChange(channelType);
        }
        // Clamps the selection to the last real device, or to 0 when there are none, so it never
        // points past the real entries.
        if (totalDevices.size() == 0) {
            channelCurSelected = 0;
        } else if (channelCurSelected >= totalDevices.size()) {
            channelCurSelected = totalDevices.size() - 1;
        }
        // This read uses the list as padded for the old grid, before it is rebuilt below.
        curSelectedMonitor = devices.get(channelCurSelected);
        int pageNow = channelCurSelected / 9;

        // devices shown on the current page
        int len = devices.size();
        // The page end is clipped to the list size: page 1 of a 12-entry list covers indexes
        // 9..11.
        int end = len > 9 * (pageNow + 1) ? (9 * (pageNow + 1)) : devices.size();
        int begin = 9 * pageNow;
        nextDecices.clear();
        while (begin < end) {
            // Placeholders, which are built with an empty did, never get a stream.
            if (!devices.get(begin).getDid().equals("")) {
                nextDecices.add(devices.get(begin));
            }
            begin++;
        }

        openLists.clear();
        closeLists.clear();
        // Membership uses MonitorInfo.equals. Streams for devices not on the new page are closed
        // before the grid is rebuilt.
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

        // The rebuild assigns new Monitor objects to info.monitor. The open and close lists must
        // therefore be worked out first, and listeners registered only afterwards.
        initMonitorNineByOther();
        // Streams that are still visible keep running but now render into the new monitor, so each
        // one is registered again as the AV listener.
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
        // Offline entries among the kept streams are restarted through the reconnect path rather
        // than left blank.
        for (MonitorInfo info : playDevices) {
            boolean isOffLine = info.isOffLine;
            if (isOffLine) {
                startPlayByReconncet(info);
            }
        }

        // New streams start only after the grid exists, so they bind to the new monitors. They are
        // added to playDevices only after they have been started.
        if (!openLists.isEmpty()) {
            startAutoPlayByFling(openLists);
            playDevices.addAll(openLists);
        }

        int len2 = devices.size();
        // Page count rounds up: 10 entries give 2 pages. After padding, the division is exact.
        int total = len2 % 9 == 0 ? len2 / 9 : (len2 / 9 + 1);

        indicatorsView.setPageInfo(channelCurSelected / 9, total);
        indicatorsViewLand.setPageInfo(channelCurSelected / 9, total);
    }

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
     * resultNum 0 steps to the previous channel and 1 to the next; any other value is ignored. At
     * either end the selection is clamped, and isChannelChange is cleared so audio is not moved.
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
                    // Stream switching is only needed when the channels span more than one page of
                    // the grid.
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
     * Steps a whole page of nine while keeping the same cell: channel 11 goes back to 2 or forward
     * to 20.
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
                    // Runs only after the new page is shown, and only when there is more than one
                    // page.
                    curChannelStreamByOnes(9);
                }
                break;
            case 1:
                i++;
                // The last valid page index is channelTotal / 9 - 1; channelTotal is always a
                // multiple of nine here.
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
     * Steps a whole page of sixteen while keeping the same cell: channel 18 goes back to 2.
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
}
