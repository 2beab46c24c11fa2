/*
 * Edits the motion-detection or people-detection alarm settings of one camera channel. It sends
 * request strings to the device through DevicesManage.cmd902 and reads the replies from a
 * broadcast. initData sends the first GET requests and shows a blocking dialog guarded by a
 * timeout. The receiver parses each reply by its XML root name into cap, mMove, uuidList, mRegions
 * or people, then calls setData, which fills the spinners, the schedule grid and the action tags
 * once everything the current mode needs has arrived. Saving copies the UI back into the models
 * with getDate, map2String and set2String, then sends PUT requests. curType and curChannel are
 * shared by every request, and changing either clears the cached state and reloads.
 */
package com.velleno.q_100.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.echosoft.gcd10000.core.device.custom.Monitor;
import com.echosoft.gcd10000.core.global.DevicesManage;
import com.echosoft.gcd10000.global.FList;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.velleno.q_100.R;
import com.velleno.q_100.activity.DeviceConfigActivity;
import com.velleno.q_100.activity.HVRChannelsActivity;
import com.velleno.q_100.model.DeviceInfo;
import com.velleno.q_100.model.xmlconfig.DEV_CAP;
import com.velleno.q_100.model.xmlconfig.MOVE;
import com.velleno.q_100.model.xmlconfig.MOVE_REGIONSV2;
import com.velleno.q_100.model.xmlconfig.P2PV2;
import com.velleno.q_100.model.xmlconfig.PEOPLE;
import com.velleno.q_100.model.xmlconfig.PutXMLString;
import com.velleno.q_100.model.xmlconfig.RESPONSESTATUS;
import com.velleno.q_100.util.HttpUtils;
import com.velleno.q_100.util.LogManager;
import com.velleno.q_100.util.ToastUtil;
import com.velleno.q_100.util.XmlUtils;
import com.velleno.q_100.view.CustomDialog;
import com.velleno.q_100.view.CustomNewRectView;
import com.velleno.q_100.view.CustomRectView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves as DeviceConfigActivity's save-icon listener: callback() opens the channel picker. It
 * also handles clicks on the two mode buttons, the area box and the save button.
 */
public class DeviceAlarmMoveFragment extends BaseFragment implements DeviceConfigActivity.OnSaveIVClickListener, View.OnClickListener {
    private Spinner spMove, spTime, spSharp;
    private GridView gvWeek, gvRecord;
    private TextView tvAlarmType;
    private Button btnMove;
    private Button btnPeople;
    private LinearLayout layoutShow1, layoutShow2, layoutTypeControl;
    private WeekRecordAdapter weekAdapter;
    private RelativeLayout layoutArea;
    private boolean firstLoadRegion = true;
    /**
     * Header labels for the schedule grid: index 0 is the ALL column and indexes 1 to 7 are Sunday
     * to Saturday, matching columns 0 to 7 of the record grid.
     */
    private List<String> weekList = new ArrayList<String>();
    /**
     * Message codes for handler: UPDATE_VIEW rescales the people regions into the dialog view, and
     * TIME_OUT closes the screen after an unanswered request.
     */
    private static final int UPDATE_VIEW = 1;
    private Dialog exitDialog;
    private static final int TIME_OUT = 0;
    /**
     * Constants ending in _XML are substrings matched against a reply's XML info or a status
     * reply's request URL. The others are request lines, or the tag passed as cmd902's third
     * argument.
     */
    private static final String GET_DEVCAP_XML = "Device";
    private static final String GET_DEVCAP = "GET /System/DeviceCap";
    private static final String GET_ALARM_XML = "Motion";
    private static final String GET_ALARM = "GET /Pictures/1/Motion";
    private static final String PUT_ALARM = "PUT /Pictures/1/Motion";
    private static final String PUT_ALARM_XML = "/Motion";
    private static final String GET_REGIONSV2_XML = "MotionRegionListV2";
    private static final String GET_REGIONSV2 = "GET /Pictures/1/Motion/RegionsV2";
    private static final String GET_PEOPLEL_XML = "PeopleDetect";
    private static final String GET_PEOPLEL = "GET /Pictures/1/PeopleDetect";
    private static final String PUT_REGIONSV2 = "PUT /Pictures/1/Motion/RegionsV2";
    private static final String PUT_REGIONSV2_XML = "/Motion/RegionsV2";
    private static final String PUT_DEVCAP_XML = "/System/DeviceCap";
    private static final String GET_UUID_XML = "P2PList";
    private static final String GET_UUID = "GET /Network/P2PV2";
    /**
     * Maps a day index, 0 for Sunday through 6 for Saturday, to the device's time-block string for
     * that day. Both the motion load and the people load reuse it before rebuilding the grid.
     */
    private Map<Integer, String> getMap = new HashMap<Integer, String>();

    /**
     * State of the ALL header: false means the next tap marks every schedule cell active, and true
     * means the next tap marks every cell disabled.
     */
    private boolean all = false;
    private boolean isPush = false;
    /**
     * Device coordinate space for people-detection regions. getListByData and getdataByList scale
     * between these sizes and the pixel size of the on-screen rect view.
     */
    public static final float MOVE_WIDTH = 703f;
    public static final float MOVE_HEIGHT = 575f;
    /**
     * Rectangles in view pixels for the people dialog, filled from the device regions or from the
     * user's drawing.
     */
    private List<CustomRectView.MyRect> listData = new ArrayList<CustomRectView.MyRect>();

    /**
     * Device sensitivity keywords, kept in the same order as the labels in spSharp, so a spinner
     * position indexes straight into this list.
     */
    private List<String> sharpArray = new ArrayList<String>();
    private ArrayAdapter<String> textAdapter;
    private DeviceInfo dev;
    private int position;
    private DEV_CAP cap;
    private MOVE mMove;
    private Button btnSave;
    private int channelSize = 0;
    /**
     * Held as a 1-based decimal string because it is spliced into request paths; video calls and
     * the channel picker use it minus one.
     */
    private String curChannel = "1";  //默认第一个通道
    private CustomNewRectView rectView;
    private MOVE_REGIONSV2 mRegions;
    /**
     * Selected cells of the motion area grid (16 columns by 12 rows) as column/row pairs.
     * string2Set fills it from mRegions, and set2String writes it back.
     */
    private Set<CustomNewRectView.XYLocation> dateSet = new HashSet<>();
    private PEOPLE people;
    private CustomRectView peopleRect;
    public final static String ALARM_TYPE_MOVE = "MOVE";
    public final static String ALARM_TYPE_PEOPLE = "PEOPLE";
    /**
     * Chooses which model, mMove or people, is used by setData, getDate, map2String, position2Data
     * and the save and area clicks.
     */
    private String curType = ALARM_TYPE_MOVE;//报警类型
    private TagFlowLayout flowLayout;
    /**
     * Tag labels in display order. Selections are tracked by index into this list, and
     * position2Data turns an index back into a model field by comparing the label text.
     */
    private List<String> alarmOutList = new ArrayList<>();
    /**
     * Once a P2P entry sets this to true it stays true, so later setDataByCap calls add the push
     * tag without scanning uuidList again.
     */
    private boolean pushEnable = false;
    /**
     * Labels of the actions enabled in the loaded model; setData turns them into tag indexes.
     */
    private List<String> selectList = new ArrayList<String>();
    private MyTagAdapter flowAdapter;
    /**
     * The two values stored in WeekRecordAdapter.recordmap. list2String writes "11" for
     * MOVE_ACTIVE and "00" for anything else.
     */
    public static final String MOVE_ACTIVE = "move";
    public static final String MOVE_DISABLE = "disable";
    /**
     * P2P entries from GET /Network/P2PV2. The field is null until that reply arrives, which holds
     * back setData in motion mode.
     */
    private List<P2PV2> uuidList = null;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm_move, container, false);
        gvRecord = (GridView) view.findViewById(R.id.frag_record_gv);
        gvWeek = (GridView) view.findViewById(R.id.frag_record_gv_week);
        spMove = (Spinner) view.findViewById(R.id.alarm_move_sp);
        spSharp = (Spinner) view.findViewById(R.id.alarm_move_sharp_sp);
        spTime = (Spinner) view.findViewById(R.id.alarm_move_time_sp);
        layoutTypeControl = (LinearLayout) view.findViewById(R.id.alarm_control_Layout);
        layoutShow1 = (LinearLayout) view.findViewById(R.id.frag_move_show1_layout);
        layoutShow2 = (LinearLayout) view.findViewById(R.id.frag_move_show2_layout);
        layoutArea = (RelativeLayout) view.findViewById(R.id.dev_alarm_move_area);
        btnMove = (Button) view.findViewById(R.id.alarm_move_btn);
        btnPeople = (Button) view.findViewById(R.id.alarm_people_btn);
        btnSave = (Button) view.findViewById(R.id.dev_alarm_save);
        tvAlarmType = (TextView) view.findViewById(R.id.alarm_type_tv);
        flowLayout = (TagFlowLayout) view.findViewById(R.id.alarm_flowLayout);
        flowAdapter = new MyTagAdapter(alarmOutList);
        layoutArea.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnMove.setOnClickListener(this);
        btnPeople.setOnClickListener(this);
        return view;
    }

    @Override
    protected void initData() {
        initWeekList();
        weekAdapter = new WeekRecordAdapter(getActivity());
        gvRecord.setAdapter(weekAdapter);
        textAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_grid_record_week, R.id.item_gv_record_week_tv, weekList);
        gvWeek.setAdapter(textAdapter);
        flowLayout.setAdapter(flowAdapter);
        regFilter();

        gvWeek.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // ALL column: sets every cell except column 0 (the hour labels) to one state, then
                // flips `all`. The first tap activates 168 cells (24 hours × 7 days), and the
                // second tap disables them.
                if (position == 0) {//ALL
                    for (int i = 0; i < 192; i++) {
                        if (i % 8 != 0) {
                            if (all) {
                                weekAdapter.recordmap.put(i, MOVE_DISABLE);
                            } else {
                                weekAdapter.recordmap.put(i, MOVE_ACTIVE);
                            }
                        }
                    }
                    all = !all;
                } else {
                    // Day column: the tapped position equals the day column, so the cells are
                    // position, position+8, … position+184. Monday (position 2), for example,
                    // marks 2, 10, … 186. It only activates cells and never clears them.
                    for (int i = 0; i < 24; i++) {
                        weekAdapter.recordmap.put(i * 8 + position, MOVE_ACTIVE);
                    }
                }
                weekAdapter.notifyDataSetChanged();
            }
        });
        // A position of -1 means the device was supplied through setDev; any other value selects a
        // device from FList. dev must be non-null from here on.
        if (position != -1) {
            dev = FList.getInstance().get(position);
        }
        channelSize = dev.getChannelSize();
        // Multi-channel devices are asked for the capability of channel 1 by path.
        // onActivityResult asks for the newly selected channel the same way.
        if (dev.getChannelSize() > 1) {
            String getDevCap = GET_DEVCAP + "/1";
            DevicesManage.getInstance().cmd902(dev.getDid(), getDevCap, "");
        } else {
            String getDevCap = GET_DEVCAP;
            DevicesManage.getInstance().cmd902(dev.getDid(), getDevCap, "");
        }

        // The motion request comes first because its reply triggers the RegionsV2 request, so the
        // area grid always arrives after the motion settings.
        String getMotion = "GET /Pictures/" + curChannel + "/Motion";
        DevicesManage.getInstance().cmd902(dev.getDid(), getMotion, GET_ALARM);
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_UUID, "");

        // The dialog is created once and reused by every later request. Because it cannot be
        // cancelled, the user waits until a reply dismisses it or the timer fires.
        if (exitDialog == null) {
            exitDialog = new Dialog(getContext(), R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }

        exitDialog.show();
        // If the dialog is still showing after 12 seconds, exitRunable posts TIME_OUT, which
        // closes the activity.
        handler.postDelayed(exitRunable, 12000);

        spMove.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 means enabled and 1 means disabled, the same mapping setData and
                // getDate use. Disabling only hides the detail sections; their values stay in the
                // model and are still saved.
                if (i == 1) {//disable
                    layoutShow1.setVisibility(View.GONE);
                    layoutShow2.setVisibility(View.GONE);
                } else {
                    layoutShow1.setVisibility(View.VISIBLE);
                    layoutShow2.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 1 is a custom schedule and 0 is all day. Hiding the grids does not stop
                // map2String from writing their contents back on save.
                if (i == 1) {//自定义
                    gvWeek.setVisibility(View.VISIBLE);
                    gvRecord.setVisibility(View.VISIBLE);
                } else {//所有时间
                    gvWeek.setVisibility(View.GONE);
                    gvRecord.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Only logs the tag position. Selection changes reach the models through MyTagAdapter's
        // onSelected and unSelected.
        flowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                LogManager.e("dev_", position + "");
                return false;
            }
        });
    }

    @Override
    public void callback() {
        Intent intent = new Intent(mActivity, HVRChannelsActivity.class);
        intent.putExtra("channelSize", channelSize + "");
        intent.putExtra("index", Integer.parseInt(curChannel) - 1);
        startActivityForResult(intent, 1);
    }

    /**
     * Registers on mActivity for the config-reply broadcast; onDestroy unregisters.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.echosoft.gcd10000.GET_SET_CONFIG_BY_HTTP");
        mActivity.registerReceiver(receiver, filter);
    }

    /**
     * Every cmd902 reply arrives here as a broadcast carrying the raw reply in "http" and the
     * sender in "deviceId".
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            String action = intent.getAction();
            // c starts at a value that matches no case. Only an exact action match sets it to 0,
            // so any other action does nothing.
            char c = 65535;
            switch (action.hashCode()) {
                case -1665371572:
                    if (action.equals("com.echosoft.gcd10000.GET_SET_CONFIG_BY_HTTP")) {
                        c = 0;
                    }
                    break;
            }

            switch (c) {
                case 0:
                    String content = intent.getStringExtra("http");
                    String deviceId = intent.getStringExtra("deviceId");
                    // Replies from other devices, or replies with no id, are dropped.
                    if (deviceId == null || !deviceId.equals(dev.getDid())) {
                        return;
                    }
                    // A reply that HttpUtils rejects is treated as an unsupported feature: the
                    // dialog closes, a toast shows and the activity finishes.
                    if (!HttpUtils.checkInvalid(content)) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                        mActivity.finish();
                        return;
                    }
                    LogManager.e("dev_", content);
                    String httpResponse = HttpUtils.getResponseXML(content);
                    String httpXmlInfo = HttpUtils.getHttpXmlInfo(httpResponse);
                    // A reply with no readable XML info is ignored, and the dialog stays up until
                    // the timeout.
                    if (httpXmlInfo == null)
                        return;
                    // The order of these contains checks matters: "MotionRegionListV2" also
                    // contains "Motion", so the RegionsV2 test must come before the Motion test,
                    // or region replies would be parsed as motion settings.
                    if (httpXmlInfo.contains(GET_DEVCAP_XML)) {
                        // The capability alone is not enough: setData returns early until mMove
                        // and uuidList are also present.
                        cap = XmlUtils.parseCAP(httpResponse);
                        setData();
                    } else if (httpXmlInfo.contains(GET_REGIONSV2_XML)) {
                        // In motion mode this reply ends the loading chain started by the motion
                        // reply, so it dismisses the dialog. If it cannot be parsed, mRegions
                        // stays null and the area box keeps showing the loading toast.
                        exitDialog.dismiss();
                        mRegions = XmlUtils.parseMoveRegionsV2(httpResponse);
                        if (mRegions == null) return;
                        string2Set();
                    } else if (httpXmlInfo.contains(GET_ALARM_XML)) {
                        // A null parse means the motion settings could not be read, so the screen
                        // shows a parameter error and closes instead of requesting regions.
                        mMove = XmlUtils.parseMove(httpResponse);
                        setData();
                        if (mMove != null) {
                            String url = "GET /Pictures/" + curChannel + "/Motion/RegionsV2";
                            DevicesManage.getInstance().cmd902(dev.getDid(), url, GET_REGIONSV2);

                            // Rebuilds the grid from each day's time-block string. recordmap is
                            // not cleared here, so cells that the strings do not cover keep their
                            // previous state.
                            getMap.put(0, mMove.timeBlock_0);
                            getMap.put(1, mMove.timeBlock_1);
                            getMap.put(2, mMove.timeBlock_2);
                            getMap.put(3, mMove.timeBlock_3);
                            getMap.put(4, mMove.timeBlock_4);
                            getMap.put(5, mMove.timeBlock_5);
                            getMap.put(6, mMove.timeBlock_6);
                            for (Map.Entry<Integer, String> entry : getMap.entrySet()) {
                                getString2Map(entry.getKey(), entry.getValue());
                            }
                            weekAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showToast(mActivity, getString(R.string.param_error));
                            mActivity.finish();
                        }
                    }else if(httpXmlInfo.contains(GET_UUID_XML)){
                        // The P2P list only feeds the push-tag decision in setDataByCap.
                        uuidList = XmlUtils.parseP2p(httpResponse);
                        setData();
                    }else if (httpXmlInfo.contains(GET_PEOPLEL_XML)) {
                        // The people load has no follow-up request, so it dismisses the dialog
                        // itself. recordmap is cleared first so that no cells from the motion
                        // schedule carry over.
                        exitDialog.dismiss();
                        people = XmlUtils.parsePeople(httpResponse);
                        setData();
                        weekAdapter.recordmap.clear();
                        getMap.put(0, people.Schedule_TimeBlock_0);
                        getMap.put(1, people.Schedule_TimeBlock_1);
                        getMap.put(2, people.Schedule_TimeBlock_2);
                        getMap.put(3, people.Schedule_TimeBlock_3);
                        getMap.put(4, people.Schedule_TimeBlock_4);
                        getMap.put(5, people.Schedule_TimeBlock_5);
                        getMap.put(6, people.Schedule_TimeBlock_6);
                        for (Map.Entry<Integer, String> entry : getMap.entrySet()) {
                            getString2Map(entry.getKey(), entry.getValue());
                        }
                        weekAdapter.notifyDataSetChanged();
                    } else if (httpXmlInfo.contains("ResponseStatus")) {
                        // Status replies are routed by the URL they answer. "/Motion/RegionsV2"
                        // also contains "/Motion", so the RegionsV2 test must come before the
                        // Motion test.
                        RESPONSESTATUS status = XmlUtils.parseResponse(httpResponse);
                        if (status.requestURL.contains(PUT_DEVCAP_XML)) {
                            // device capability responses need no handling
                        } else if (status.requestURL.contains(PUT_REGIONSV2_XML)) {
                            exitDialog.dismiss();
                            // Status code "0" is success. This is the last step of a motion save:
                            // it returns move_enable to the caller and closes the activity.
                            if ("0".equals(status.statusCode)) {
                                ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                                Intent mIntent = new Intent();
                                mIntent.putExtra("move_enable",mMove.enable);
                                mActivity.setResult(Activity.RESULT_OK, mIntent);
                                mActivity.finish();
                            } else {
                                ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                            }
                        } else if (status.requestURL.contains(PUT_ALARM_XML)) {
                            // The Motion PUT succeeded, so this sends the regions that set2String
                            // built during the save. The dialog stays up until that reply; on
                            // failure the chain stops here.
                            if ("0".equals(status.statusCode)) {
                                String cmd = "PUT /Pictures/" + curChannel + "/Motion/RegionsV2\r\n\r\n" + PutXMLString.getMove_RegionsXml(mRegions);
                                DevicesManage.getInstance().cmd902(dev.getDid(), cmd, PUT_REGIONSV2);
                            } else {
                                exitDialog.dismiss();
                                ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                            }
                        } else if (status.requestURL.contains(GET_PEOPLEL_XML)) {
                            // The reply to a people save. The screen stays open whether it
                            // succeeded or not.
                            exitDialog.dismiss();
                            if ("0".equals(status.statusCode)) {
                                ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                            } else {
                                ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Builds the sensitivity labels and keywords in parallel from the cap flags, from highest to
     * lowest. A cap with only High and Low gives labels [High, Low] and keywords ["high","low"].
     * Both lists are cleared first, so repeated calls never duplicate entries. cap and uuidList
     * must be non-null.
     */
    public void setDataByCap() {
        sharpArray.clear();
        alarmOutList.clear();
        // The mode buttons appear only when the capability says "true"; nothing here hides them
        // again.
        if ("true".equalsIgnoreCase(cap.SmartEvent_PeopleDetect)) {
            layoutTypeControl.setVisibility(View.VISIBLE);
        }
        List<String> list = new ArrayList<String>();

        if (cap.Highest) {
            list.add(getString(R.string.max));
            sharpArray.add("highest");
        }

        if (cap.Higher) {
            list.add(getString(R.string.dev_stream_quality_1));
            sharpArray.add("higher");
        }

        if (cap.High) {
            list.add(getString(R.string.High));
            sharpArray.add("high");
        }

        if (cap.Middle) {
            list.add(getString(R.string.dev_alarm_move_mid));
            sharpArray.add("middle");
        }

        if (cap.Low) {
            list.add(getString(R.string.low));
            sharpArray.add("low");
        }

        if (cap.Lower) {
            list.add(getString(R.string.dev_stream_quality_4));
            sharpArray.add("lower");
        }

        if (cap.Lowest) {
            list.add(getString(R.string.min_));
            sharpArray.add("lowest");
        }
        // If the cap enables no level, the spinner falls back to high, middle and low so it is
        // never empty.
        if (sharpArray.size() == 0) {
            list.add(getString(R.string.High));
            sharpArray.add("high");
            list.add(getString(R.string.dev_alarm_move_mid));
            sharpArray.add("middle");
            list.add(getString(R.string.low));
            sharpArray.add("low");
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_dropdown_item, list);
        spSharp.setAdapter(adapter);

        // The push tag is offered when a P2P entry with id "1" has a uuid containing "#". If
        // several entries have id "1", the last one wins.
        if(pushEnable){
            alarmOutList.add(getString(R.string.push_alarm_jump));
        }else{
            P2PV2 p2pv2 = null;
            for (int i = 0; i < uuidList.size(); i++) {
                P2PV2 temp = uuidList.get(i);
                if("1".equals(temp.id)){
                    p2pv2 = uuidList.get(i);
                }
            }
            if(p2pv2 != null && p2pv2.uuid != null && p2pv2.uuid.contains("#")){
                pushEnable = true;
                alarmOutList.add(getString(R.string.push_alarm_jump));
            }
        }
        alarmOutList.add(getString(R.string.dev_alarm_move_email));
        // FTP is offered only on single-channel devices, and snapshot and record only when an SD
        // card is supported, so tag indexes differ between devices.
        if (channelSize <= 1) {
            alarmOutList.add(getString(R.string.dev_alarm_move_ftp));
        }
        if (dev.sdCardSupport) {
            alarmOutList.add(getString(R.string.dev_alarm_move_snap));
            alarmOutList.add(getString(R.string.dev_alarm_move_record));
        }
        alarmOutList.add(getString(R.string.dev_motion_beep));
        alarmOutList.add(getString(R.string.dev_motion_alarm));
        // Redraws the tags after the list is rebuilt so their labels and positions match
        // alarmOutList.
        flowAdapter.notifyDataChanged();
    }
    /**
     * In motion mode each arriving reply calls this, but it returns until cap, mMove and uuidList
     * are all set, so only the last of those replies fills the UI. People mode needs only `people`
     * and reuses the sensitivity and tag lists from the last motion setup.
     */
    public void setData() {
        if (ALARM_TYPE_MOVE.equalsIgnoreCase(curType)) {
            if (cap == null || mMove == null || uuidList == null) return;
            setDataByCap();
            tvAlarmType.setText(getString(R.string.push_Motion));
            if (!mMove.enable) {
                spMove.setSelection(1);
            } else {
                spMove.setSelection(0);
            }
            // An unknown sensitivity keyword leaves the spinner where it was.
            if (sharpArray.contains(mMove.senstive)) {
                spSharp.setSelection(sharpArray.indexOf(mMove.senstive));
            }

            if (!mMove.allday) {
                spTime.setSelection(1);
            } else {
                spTime.setSelection(0);
            }
            selectList.clear();
            if (mMove.mail) {
                selectList.add(getString(R.string.dev_alarm_move_email));
            }
            if (mMove.ftp) {
                selectList.add(getString(R.string.dev_alarm_move_ftp));
            }
            if (mMove.snapshot) {
                selectList.add(getString(R.string.dev_alarm_move_snap));
            }
            if (mMove.record) {
                selectList.add(getString(R.string.dev_alarm_move_record));
            }
            if (mMove.BeepAlert) {
                selectList.add(getString(R.string.dev_motion_beep));
            }
            if ("true".equalsIgnoreCase(mMove.AlarmOut)) {
                selectList.add(getString(R.string.dev_motion_alarm));
            }
            if ("true".equalsIgnoreCase(mMove.push)) {
                selectList.add(getString(R.string.push_alarm_jump));
            }
            // Turns the enabled action labels into tag indexes. Actions with no tag on this
            // device, such as FTP on a multi-channel device, are skipped. If alarmOutList is
            // [Email, Beep, Alarm] and mail and BeepAlert are true, the result is {0, 1}.
            Set<Integer> indexList = new HashSet<>();
            for (String currPress : selectList) {
                if (alarmOutList.contains(currPress)) {
                    indexList.add(alarmOutList.indexOf(currPress));
                    LogManager.e("dev_", "index:" + alarmOutList.indexOf(currPress));
                }
            }
            flowAdapter.setSelectedList(indexList);
        } else {
            // People fields are strings compared case-insensitively with "true" and "false".
            // Schedule_AllDay counts any value except "false" as all day.
            if (people == null) return;

            tvAlarmType.setText(getString(R.string.dev_motion_people));

            if (!people.Enable) {
                spMove.setSelection(1);
            } else {
                spMove.setSelection(0);
            }
            if (sharpArray.contains(people.Senstive)) {
                spSharp.setSelection(sharpArray.indexOf(people.Senstive));
            }
            if ("false".equalsIgnoreCase(people.Schedule_AllDay)) {
                spTime.setSelection(1);
            } else {
                spTime.setSelection(0);
            }

            selectList.clear();
            if ("true".equalsIgnoreCase(people.Mail)) {
                selectList.add(getString(R.string.dev_alarm_move_email));
            }
            if ("true".equalsIgnoreCase(people.Ftp)) {
                selectList.add(getString(R.string.dev_alarm_move_ftp));
            }
            if ("true".equalsIgnoreCase(people.Snapshot)) {
                selectList.add(getString(R.string.dev_alarm_move_snap));
            }
            if ("true".equalsIgnoreCase(people.Record)) {
                selectList.add(getString(R.string.dev_alarm_move_record));
            }
            if ("true".equalsIgnoreCase(people.BeepAlert)) {
                selectList.add(getString(R.string.dev_motion_beep));
            }
            if ("true".equalsIgnoreCase(people.AlarmOut)) {
                selectList.add(getString(R.string.dev_motion_alarm));
            }
            if ("true".equalsIgnoreCase(people.Push)) {
                selectList.add(getString(R.string.push_alarm_jump));
            }
            Set<Integer> indexList = new HashSet<>();
            for (String currPress : selectList) {
                if (alarmOutList.contains(currPress)) {
                    indexList.add(alarmOutList.indexOf(currPress));
                    LogManager.e("dev_", "index:" + alarmOutList.indexOf(currPress));
                }
            }
            flowAdapter.setSelectedList(indexList);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // exitRunable acts only while the dialog is showing, so dismissing it here also disarms a
        // pending timeout.
        if (exitDialog != null && exitDialog.isShowing())
            exitDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
    }

    /**
     * The order must stay ALL, then Sunday to Saturday, because getString2Map and map2String treat
     * day index d as grid column d+1.
     */
    private void initWeekList() {
        weekList.add(getString(R.string.record_all));
        weekList.add(getString(R.string.Sun));
        weekList.add(getString(R.string.Mon));
        weekList.add(getString(R.string.Tue));
        weekList.add(getString(R.string.Wed));
        weekList.add(getString(R.string.Thu));
        weekList.add(getString(R.string.Fri));
        weekList.add(getString(R.string.Sat));
    }

    /**
     * Writes one day of the grid from a time-block string. The day index 0–6 becomes column day+1,
     * and each two-character pair is one hour, of which only the first character is read: '0'
     * disables the cell, '1' activates it, and anything else leaves it alone. Day 1 (Monday) with
     * "0011" disables cell 2 (hour 0) and activates cell 10 (hour 1). A null string changes
     * nothing, and a trailing odd character is ignored.
     */
    private void getString2Map(int position, String date) {
        String temp;
        int myPosition = position + 1;
        if (date != null) {
            for (int i = 0; i < date.length() / 2; i++) {
                temp = date.substring(i * 2, i * 2 + 1);
                if ('0' == temp.charAt(0)) {
                    weekAdapter.recordmap.put(i * 8 + myPosition, MOVE_DISABLE);
                } else if ('1' == temp.charAt(0)) {
                    weekAdapter.recordmap.put(i * 8 + myPosition, MOVE_ACTIVE);
                }
            }
        }
    }

    /**
     * Grid of 24 rows by 8 columns, where position = hour × 8 + column. Column 0 is the hour label
     * and columns 1–7 are Sunday to Saturday. recordmap holds each cell's state, and a cell with
     * no entry shows as inactive.
     */
    private class WeekRecordAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        public Map<Integer, String> recordmap = new HashMap<>();

        public WeekRecordAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return 192;//24*8
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_grid_record, null);
                holder.tvTime = (TextView) convertView.findViewById(R.id.item_gv_record_tv);
                holder.ivRecord = (ImageView) convertView.findViewById(R.id.item_gv_record_iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Column 0 shows the hour label instead of a toggle cell.
            if (position % 8 == 0) {
                holder.tvTime.setVisibility(View.VISIBLE);
                holder.ivRecord.setVisibility(View.GONE);

                // The row index is the hour, padded to two digits: position 72 gives row 9 and
                // "09:00", and position 80 gives "10:00".
                int newPosition = position / 8;
                if (newPosition > 9) {
                    String time = newPosition + ":00";
                    holder.tvTime.setText(time);
                } else {
                    String time = "0" + newPosition + ":00";
                    holder.tvTime.setText(time);
                }
                holder.tvTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sets the eight keys after the label. The first seven are that hour's day
                        // cells; the eighth is the next row's label cell, or 192 on the last row,
                        // which map2String skips because its remainder is 0.
                        for (int i = position + 1; i < position + 9; i++) {
                            recordmap.put(i, MOVE_ACTIVE);
                        }
                        weekAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                holder.tvTime.setVisibility(View.GONE);
                holder.ivRecord.setVisibility(View.VISIBLE);
                // The background is reset first because convertView is recycled and may still show
                // another cell's color.
                holder.ivRecord.setBackgroundResource(R.color.white);
                if (recordmap.get(position) != null) {
                    if (MOVE_ACTIVE.equals(recordmap.get(position))) {
                        holder.ivRecord.setBackgroundResource(R.color.window_frame_selected_color);
                    } else {
                        holder.ivRecord.setBackgroundResource(R.color.white);
                    }
                }
                final ViewHolder finalHolder = holder;
                // Toggles the state and repaints only this cell, without notifyDataSetChanged. A
                // cell with no entry counts as inactive, so its first tap activates it.
                holder.ivRecord.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (MOVE_ACTIVE.equals(recordmap.get(position))) {
                            finalHolder.ivRecord.setBackgroundResource(R.color.white);
                            recordmap.put(position, MOVE_DISABLE);
                        } else {
                            finalHolder.ivRecord.setBackgroundResource(R.color.window_frame_selected_color);
                            recordmap.put(position, MOVE_ACTIVE);
                        }
                    }
                });
            }
            return convertView;
        }

        class ViewHolder {
            public TextView tvTime;
            public ImageView ivRecord;
        }
    }

    /**
     * Index into FList used by initData; -1 means the device comes from setDev instead.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }


    /**
     * Copies the three spinner choices into the current model. The schedule, regions and actions
     * are written elsewhere: by map2String, set2String and position2Data.
     */
    public void getDate() {
        if (ALARM_TYPE_MOVE.equalsIgnoreCase(curType)) {//移动侦测
            if (spMove.getSelectedItemPosition() == 0) {
                mMove.enable = true;
            } else {
                mMove.enable = false;
            }
            // Reads the sensitivity only when every spinner item has a keyword in sharpArray, so
            // the selected position is a valid index. An empty list keeps the model's value.
            if (sharpArray.size() >= spSharp.getAdapter().getCount()) {
                if (sharpArray.size() > 0)
                    mMove.senstive = sharpArray.get(spSharp.getSelectedItemPosition());
            }
            if (spTime.getSelectedItemPosition() == 1) {
                mMove.allday = false;
            } else {
                mMove.allday = true;
            }

        } else { //人形侦测
            if (spMove.getSelectedItemPosition() == 0) {
                people.Enable = true;
            } else {
                people.Enable = false;
            }
            if (sharpArray.size() >= spSharp.getAdapter().getCount()) {
                if (sharpArray.size() > 0)
                    people.Senstive = sharpArray.get(spSharp.getSelectedItemPosition());
            }
            if (spTime.getSelectedItemPosition() == 1) {
                people.Schedule_AllDay = "false";
            } else {
                people.Schedule_AllDay = "true";
            }
        }
    }

    /**
     * Groups recordmap entries by column (position % 8: 1 for Sunday up to 7 for Saturday) and
     * sorts each day by position. Sorting is needed because HashMap iteration is not in key order,
     * and the device string must run from hour 0 upward. Each day's string then goes into the
     * model for the current mode, and column-0 keys are ignored.
     */
    public String map2String() {
        String result = null;
        List<RecordInfo> sundayList = new ArrayList<RecordInfo>();
        List<RecordInfo> mondayList = new ArrayList<RecordInfo>();
        List<RecordInfo> tuesdayList = new ArrayList<RecordInfo>();
        List<RecordInfo> wednesdayList = new ArrayList<RecordInfo>();
        List<RecordInfo> thursdayList = new ArrayList<RecordInfo>();
        List<RecordInfo> fridayList = new ArrayList<RecordInfo>();
        List<RecordInfo> saturdayList = new ArrayList<RecordInfo>();
        int position;
        String type;
        for (Map.Entry<Integer, String> entry : weekAdapter.recordmap.entrySet()) {
            position = entry.getKey();
            type = entry.getValue();
            if (position % 8 == 1) {
                RecordInfo info = new RecordInfo();
                info.position = position;
                info.type = type;
                sundayList.add(info);
                continue;
            }
            if (position % 8 == 2) {
                RecordInfo info = new RecordInfo();
                info.position = position;
                info.type = type;
                mondayList.add(info);
                continue;
            }
            if (position % 8 == 3) {
                RecordInfo info = new RecordInfo();
                info.position = position;
                info.type = type;
                tuesdayList.add(info);
                continue;
            }
            if (position % 8 == 4) {
                RecordInfo info = new RecordInfo();
                info.position = position;
                info.type = type;
                wednesdayList.add(info);
                continue;
            }
            if (position % 8 == 5) {
                RecordInfo info = new RecordInfo();
                info.position = position;
                info.type = type;
                thursdayList.add(info);
                continue;
            }
            if (position % 8 == 6) {
                RecordInfo info = new RecordInfo();
                info.position = position;
                info.type = type;
                fridayList.add(info);
                continue;
            }
            if (position % 8 == 7) {
                RecordInfo info = new RecordInfo();
                info.position = position;
                info.type = type;
                saturdayList.add(info);
                continue;
            }
        }
        Collections.sort(sundayList);
        Collections.sort(mondayList);
        Collections.sort(tuesdayList);
        Collections.sort(wednesdayList);
        Collections.sort(thursdayList);
        Collections.sort(fridayList);
        Collections.sort(saturdayList);
        if (ALARM_TYPE_MOVE.equalsIgnoreCase(curType)) {//移动侦测
            mMove.timeBlock_0 = list2String(sundayList);
            mMove.timeBlock_1 = list2String(mondayList);
            mMove.timeBlock_2 = list2String(tuesdayList);
            mMove.timeBlock_3 = list2String(wednesdayList);
            mMove.timeBlock_4 = list2String(thursdayList);
            mMove.timeBlock_5 = list2String(fridayList);
            mMove.timeBlock_6 = list2String(saturdayList);

        } else { //人形侦测
            people.Schedule_TimeBlock_0 = list2String(sundayList);
            people.Schedule_TimeBlock_1 = list2String(mondayList);
            people.Schedule_TimeBlock_2 = list2String(tuesdayList);
            people.Schedule_TimeBlock_3 = list2String(wednesdayList);
            people.Schedule_TimeBlock_4 = list2String(thursdayList);
            people.Schedule_TimeBlock_5 = list2String(fridayList);
            people.Schedule_TimeBlock_6 = list2String(saturdayList);
        }
        return result;
    }

    /**
     * Appends two characters per entry in list order: "11" for active and "00" otherwise. Monday
     * entries at 2 (active) and 10 (disabled) give "1100". Only cells present in recordmap are
     * written, so a day yields 48 characters only when all 24 of its hours have an entry.
     */
    private String list2String(List<RecordInfo> list) {
        StringBuffer sBuffer = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            String type = list.get(i).type;
            if (MOVE_ACTIVE.equals(type)) {
                sBuffer.append("11");
            } else {
                sBuffer.append("00");
            }
        }
        return sBuffer.toString();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.alarm_move_btn:
                // Tapping the mode that is already active does nothing. Otherwise the tag
                // selection is cleared before the reload so the old mode's choices do not show.
                // The timer is removed before being re-posted so that only one timeout is pending.
                if (ALARM_TYPE_MOVE.equalsIgnoreCase(curType)) {
                    return;
                }
                curType = ALARM_TYPE_MOVE;
                flowAdapter.setSelectedList(new HashSet<Integer>());
                resetBtnType();
                String cmd = "GET /Pictures/" + curChannel + "/Motion";
                DevicesManage.getInstance().cmd902(dev.getDid(), cmd, GET_ALARM);
                exitDialog.show();
                handler.removeCallbacks(exitRunable);
                handler.postDelayed(exitRunable, 10000);
                break;
            case R.id.alarm_people_btn:
                if (ALARM_TYPE_PEOPLE.equalsIgnoreCase(curType)) {
                    return;
                }
                curType = ALARM_TYPE_PEOPLE;
                flowAdapter.setSelectedList(new HashSet<Integer>());
                resetBtnType();
                String cmd2 = "GET /Pictures/" + curChannel + "/PeopleDetect";
                // The reply is recognised by its "PeopleDetect" root in the receiver, which then
                // fills the UI and the grid.
                DevicesManage.getInstance().cmd902(dev.getDid(), cmd2, "");
                exitDialog.show();
                handler.removeCallbacks(exitRunable);
                handler.postDelayed(exitRunable, 10000);
                break;
            case R.id.dev_alarm_move_area:
                // mRegions stays null until the RegionsV2 reply arrives, and again after a channel
                // change, so both area dialogs wait for it.
                if (mRegions == null) {
                    ToastUtil.showToast(mActivity, getString(R.string.loading));
                    return;
                }
                if (ALARM_TYPE_MOVE.equalsIgnoreCase(curType)) {
                    showAreaDialog();
                } else {
                    showPeopleDialog();
                }
                break;
            case R.id.dev_alarm_save:
                // Order matters: getDate and map2String update mMove, and set2String rebuilds
                // mRegions from dateSet, before the Motion PUT. The receiver sends the RegionsV2
                // PUT only after the Motion PUT succeeds.
                if (ALARM_TYPE_MOVE.equalsIgnoreCase(curType)) {
                    getDate();
                    map2String();
                    set2String();
                    String url = "PUT /Pictures/" + curChannel + "/Motion\r\n\r\n" + PutXMLString.getAlarmMoveXml(mMove);
                    DevicesManage.getInstance().cmd902(dev.getDid(), url, "PUT /Pictures/1/Motion");
                } else {//人形侦测
                    // People regions were already written into people.regionList by getdataByList
                    // when the dialog was confirmed, so only the spinners and the schedule are
                    // copied here.
                    getDate();
                    map2String();
                    String url = "PUT /Pictures/" + curChannel + "/PeopleDetect\r\n\r\n" + PutXMLString.getPeopleXml(people);
                    DevicesManage.getInstance().cmd902(dev.getDid(), url, "PUT /Pictures/1/Motion");
                }
                exitDialog.show();
                handler.removeCallbacks(exitRunable);
                // Each save restarts a single 15-second timeout; the final success reply or an
                // error reply dismisses the dialog and disarms it.
                handler.postDelayed(exitRunable, 15000);
                break;
        }
    }

    /**
     * Used together with a position of -1 so that initData keeps this device.
     */
    public void setDev(DeviceInfo dev) {
        this.dev = dev;
    }

    /**
     * Gives the grid view the shared dateSet and starts live video of the current channel behind
     * it. Clear and All change only the view, and Sure copies the view's set back into dateSet.
     * Sure, back and outside taps all close the dialog through cancel, so the cancel listener
     * always stops the stream, while a plain cancel leaves dateSet unchanged.
     */
    private void showAreaDialog() {
        final CustomDialog dialog = new CustomDialog(mActivity, R.style.CommonDialogStyle, R.layout.dialog_move_area);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

        rectView = (CustomNewRectView) dialog.findViewById(R.id.dialog_move_view);

        getDateSet();
        final Monitor monitor = (Monitor) dialog.findViewById(R.id.dialog_move_monitor);
        monitor.setDID(dev.getDid());
        startPlay(monitor);

        TextView tvClear = (TextView) dialog.findViewById(R.id.dialog_move_clear);
        TextView tvAll = (TextView) dialog.findViewById(R.id.dialog_move_all);
        TextView tvSure = (TextView) dialog.findViewById(R.id.dialog_move_sure);

        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rectView.clearSet();
            }
        });
        tvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rectView.putAllSet();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateSet.clear();
                dateSet.addAll(rectView.getDateSet());
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                closeSingleVideo(monitor, dev.getChannelSize(), dev.isOpenMask());
            }
        });
    }

    private void showPeopleDialog() {
        final CustomDialog dialog = new CustomDialog(mActivity, R.style.CommonDialogStyle, R.layout.dialog_people_area);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

        peopleRect = (CustomRectView) dialog.findViewById(R.id.dialog_people_view);
        // The 500 ms delay lets the rect view be laid out first, because getListByData scales by
        // its width and height, which are zero before layout.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(UPDATE_VIEW);
            }
        }, 500);

        final Monitor monitor = (Monitor) dialog.findViewById(R.id.dialog_move_monitor);
        monitor.setDID(dev.getDid());
        startPlay(monitor);

        TextView tvClear = (TextView) dialog.findViewById(R.id.dialog_move_clear);
        TextView tvAll = (TextView) dialog.findViewById(R.id.dialog_move_all);
        TextView tvSure = (TextView) dialog.findViewById(R.id.dialog_move_sure);

        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                peopleRect.clearList();
            }
        });
        tvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Covers the whole view in pixels; on confirmation it converts to 0, 0, 703, 575
                // in device coordinates.
                CustomRectView.MyRect rect = new CustomRectView.MyRect();
                rect.x0 = 0;
                rect.y0 = 0;
                rect.x1 = peopleRect.getWidth();
                rect.y1 = peopleRect.getHeight();
                List<CustomRectView.MyRect> list = new ArrayList<CustomRectView.MyRect>();
                list.add(rect);
                peopleRect.setList(list);
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the drawn rectangles and converts them into people.regionList; the device
                // receives them on the next save.
                listData.clear();
                listData.addAll(peopleRect.getList());
                getdataByList();
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                closeSingleVideo(monitor, dev.getChannelSize(), dev.isOpenMask());
            }
        });
    }

    /**
     * Converts device coordinates to view pixels by dividing by 703 or 575, multiplying by the
     * view size and truncating. TopLeftX "351" on a 1406-pixel-wide view gives 702. A null or
     * empty region list leaves the view as it was, and each coordinate must be a decimal integer
     * string for parseInt.
     */
    private void getListByData(PEOPLE people, CustomRectView peopleRect) {
        if (people.regionList != null && people.regionList.size() > 0) {
            listData.clear();
            PEOPLE.Region region;
            for (int i = 0; i < people.regionList.size(); i++) {
                region = people.regionList.get(i);
                CustomRectView.MyRect rect = new CustomRectView.MyRect();

                Log.e("dev_", peopleRect.getWidth() + ":" + peopleRect.getHeight());
                int x0 = (int) (Integer.parseInt(region.TopLeftX) / MOVE_WIDTH * peopleRect.getWidth());
                rect.x0 = x0;
                int y0 = (int) (Integer.parseInt(region.TopLeftY) / MOVE_HEIGHT * peopleRect.getHeight());
                rect.y0 = y0;
                int x1 = (int) (Integer.parseInt(region.BottomRightX) / MOVE_WIDTH * peopleRect.getWidth());
                rect.x1 = x1;
                int y1 = (int) (Integer.parseInt(region.BottomRightY) / MOVE_HEIGHT * peopleRect.getHeight());
                rect.y1 = y1;
                listData.add(rect);
            }
            peopleRect.setList(listData);
        }
    }

    /**
     * Converts the view rectangles back into device coordinates, numbering the IDs from 1 in list
     * order; x0 = 702 on a 1406-pixel view gives "351". The list is cleared first, so an empty
     * drawing saves no regions.
     */
    private void getdataByList() {
        people.regionList.clear();
        if (listData != null && listData.size() > 0) {
            CustomRectView.MyRect rect;
            PEOPLE.Region region;
            for (int i = 0; i < listData.size(); i++) {
                rect = listData.get(i);
                region = new PEOPLE.Region();
                region.ID = (i + 1) + "";

                int x0 = (int) ((float) rect.x0 / peopleRect.getWidth() * MOVE_WIDTH);
                region.TopLeftX = String.valueOf(x0);

                int y0 = (int) ((float) rect.y0 / peopleRect.getHeight() * MOVE_HEIGHT);
                region.TopLeftY = String.valueOf(y0);

                int x1 = (int) ((float) rect.x1 / peopleRect.getWidth() * MOVE_WIDTH);
                region.BottomRightX = String.valueOf(x1);

                int y1 = (int) ((float) rect.y1 / peopleRect.getHeight() * MOVE_HEIGHT);
                region.BottomRightY = String.valueOf(y1);
                people.regionList.add(region);
            }
        }
    }

    /**
     * Row i comes from RegionX_i, and each '1' at character j adds the pair (j, i). RegionX_2 =
     * "0110000000000000" adds (1, 2) and (2, 2). Every row must be non-null and all digits, since
     * length() and parseInt are applied without checks.
     */
    private void string2Set() {
        dateSet.clear();
        String temp;
        for (int i = 0; i < 12; i++) {
            temp = "";
            if (i == 0) temp = mRegions.RegionX_0;
            if (i == 1) temp = mRegions.RegionX_1;
            if (i == 2) temp = mRegions.RegionX_2;
            if (i == 3) temp = mRegions.RegionX_3;
            if (i == 4) temp = mRegions.RegionX_4;
            if (i == 5) temp = mRegions.RegionX_5;
            if (i == 6) temp = mRegions.RegionX_6;
            if (i == 7) temp = mRegions.RegionX_7;
            if (i == 8) temp = mRegions.RegionX_8;
            if (i == 9) temp = mRegions.RegionX_9;
            if (i == 10) temp = mRegions.RegionX_10;
            if (i == 11) temp = mRegions.RegionX_11;

            for (int j = 0; j < temp.length(); j++) {
                if (1 == Integer.parseInt("" + temp.charAt(j))) {
                    dateSet.add(new CustomNewRectView.XYLocation(j, i));
                }
            }
        }
    }

    /**
     * All 12 rows are reset to 16 zeros first, so cells removed from dateSet are cleared in the
     * saved regions. Each location then sets one character; any row outside 0–11 is ignored.
     */
    private void set2String() {
        mRegions.RegionX_0 = "0000000000000000";
        mRegions.RegionX_1 = "0000000000000000";
        mRegions.RegionX_2 = "0000000000000000";
        mRegions.RegionX_3 = "0000000000000000";
        mRegions.RegionX_4 = "0000000000000000";
        mRegions.RegionX_5 = "0000000000000000";
        mRegions.RegionX_6 = "0000000000000000";
        mRegions.RegionX_7 = "0000000000000000";
        mRegions.RegionX_8 = "0000000000000000";
        mRegions.RegionX_9 = "0000000000000000";
        mRegions.RegionX_10 = "0000000000000000";
        mRegions.RegionX_11 = "0000000000000000";
        if (dateSet.size() == 0) return;
        Iterator<CustomNewRectView.XYLocation> it = dateSet.iterator();
        CustomNewRectView.XYLocation temp;
        while (it.hasNext()) {
            temp = it.next();
            if (temp.indexY == 0) {
                mRegions.RegionX_0 = handleStringByIndex(mRegions.RegionX_0, temp.indexX);
            } else if (temp.indexY == 1) {
                mRegions.RegionX_1 = handleStringByIndex(mRegions.RegionX_1, temp.indexX);
            } else if (temp.indexY == 2) {
                mRegions.RegionX_2 = handleStringByIndex(mRegions.RegionX_2, temp.indexX);
            } else if (temp.indexY == 3) {
                mRegions.RegionX_3 = handleStringByIndex(mRegions.RegionX_3, temp.indexX);
            } else if (temp.indexY == 4) {
                mRegions.RegionX_4 = handleStringByIndex(mRegions.RegionX_4, temp.indexX);
            } else if (temp.indexY == 5) {
                mRegions.RegionX_5 = handleStringByIndex(mRegions.RegionX_5, temp.indexX);
            } else if (temp.indexY == 6) {
                mRegions.RegionX_6 = handleStringByIndex(mRegions.RegionX_6, temp.indexX);
            } else if (temp.indexY == 7) {
                mRegions.RegionX_7 = handleStringByIndex(mRegions.RegionX_7, temp.indexX);
            } else if (temp.indexY == 8) {
                mRegions.RegionX_8 = handleStringByIndex(mRegions.RegionX_8, temp.indexX);
            } else if (temp.indexY == 9) {
                mRegions.RegionX_9 = handleStringByIndex(mRegions.RegionX_9, temp.indexX);
            } else if (temp.indexY == 10) {
                mRegions.RegionX_10 = handleStringByIndex(mRegions.RegionX_10, temp.indexX);
            } else if (temp.indexY == 11) {
                mRegions.RegionX_11 = handleStringByIndex(mRegions.RegionX_11, temp.indexX);
            }
        }
    }

    /**
     * Sets the character at index 0–15 of a 16-character row to '1'; index 3 on an all-zero row
     * gives "0001000000000000". The two end branches give the same result as the general one.
     */
    private String handleStringByIndex(String temp, int index) {
        String str;
        if (index == 0) {
            str = "1" + temp.substring(1, 16);
        } else if (index == 15) {
            str = temp.substring(0, 15) + "1";
        } else {
            str = temp.substring(0, index) + "1" + temp.substring(index + 1, 16);
        }
        return str;
    }

    private void getDateSet() {
        // The view receives the shared set. On Sure the showAreaDialog listener replaces dateSet's
        // contents with the view's set.
        rectView.setDateSet(dateSet);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The "channel" extra is 1-based, and choosing the current channel does nothing. A new
        // channel switches back to motion mode and clears cap, mMove and mRegions so that setData
        // waits for fresh replies. The capability and motion requests are sent again, and the
        // motion reply brings the regions. uuidList and pushEnable are kept.
        if (requestCode == 1 && data != null) {
            Object chan = data.getExtras().get("channel");
            if ((int) chan > 0) {
                if (curChannel.equals(((int) chan) + ""))
                    return;
                curType = ALARM_TYPE_MOVE;
                resetBtnType();
                flowAdapter.setSelectedList(new HashSet<Integer>());
                curChannel = ((int) chan) + "";
                mRegions = null;
                cap = null;
                mMove = null;
                String temp = GET_DEVCAP + "/" + curChannel;
                DevicesManage.getInstance().cmd902(dev.getDid(), temp, "");

                temp = "GET /Pictures/" + curChannel + "/Motion";
                DevicesManage.getInstance().cmd902(dev.getDid(), temp, GET_ALARM);
                exitDialog.show();
                handler.removeCallbacks(exitRunable);
                handler.postDelayed(exitRunable, 10000);
                dateSet.clear();
            }
        }
    }

    /**
     * TIME_OUT closes the activity after a toast; UPDATE_VIEW loads the people regions once the
     * dialog view has a size.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_VIEW:
                    getListByData(people, peopleRect);
                    break;
                case TIME_OUT:
                    ToastUtil.showToast(mActivity, getString(R.string.channel_request_timeout));
                    if (exitDialog != null) {
                        exitDialog.dismiss();
                        mActivity.finish();
                    }
                    break;
            }
        }
    };

    /**
     * One schedule cell. compareTo orders by position, and position grows by 8 per hour within a
     * column, so a sorted day list runs in hour order.
     */
    class RecordInfo implements Comparable<RecordInfo> {
        public int position;
        public String type;

        @Override
        public int compareTo(RecordInfo another) {
            if (this.position < another.position) return -1;
            if (this.position > another.position) return 1;
            return 0;
        }

        @Override
        public String toString() {
            String result = "position:"+position+"/type:"+type;
            return result;
        }
    }

    /**
     * Sends TIME_OUT only if the dialog is still showing. A reply that already dismissed it makes
     * the pending run harmless.
     */
    private Runnable exitRunable = new Runnable() {
        @Override
        public void run() {
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    /**
     * Opens the stream on its own thread, started by openVideoStream; channel is the 0-based index
     * as a string.
     */
    public final class StartVideo implements Runnable {
        private String did;
        private String channel;
        private String quality;

        public StartVideo(String did, String channel, String quality) {
            this.did = did;
            this.channel = channel;
            this.quality = quality;
        }

        @Override
        public void run() {
            DevicesManage.getInstance().openVideoStream(did, channel, quality, null);
        }
    }

    /**
     * The monitor's DID must already be set, as both dialogs do before calling this. The monitor
     * is bound to channel curChannel - 1 and registered as the AV listener for it, then the stream
     * is opened with quality value 5.
     */
    private void startPlay(final Monitor m) {
        if (TextUtils.isEmpty(m.getDID())) {
            return;
        }
        String did = m.getDID();
        int channel = Integer.parseInt(curChannel) - 1;
        //这里的channel是从0开始
        if (m != null) {
            m.setDID(did);
            m.setMchannel(channel);
            DevicesManage.getInstance().regAVListener(did, channel, m);
            openVideoStream(did, String.valueOf(channel), 5);
        }
    }

    private void openVideoStream(String did, String channel, int quality) {
        new Thread(new StartVideo(did, channel, String.valueOf(quality))).start();
    }

    /**
     * Reverses startPlay: it unregisters the listener, closes the stream (by mask string on
     * multi-channel devices with a mask open, otherwise by index) and clears the monitor's frame
     * size and data.
     */
    private void closeSingleVideo(Monitor m, int channelSize, boolean openMask) {
        if (m == null || TextUtils.isEmpty(m.getDID())) {
            return;
        }
        String did = m.getDID();
        int mchannel = m.getMchannel();
        String channel = String.valueOf(mchannel);
        DevicesManage.getInstance().unregAVListener(did, mchannel, m);
        if (channelSize > 1 && openMask) {
            List<Integer> list = new ArrayList<>();
            list.add(mchannel);
            channel = getChannel(list, channelSize);
        }
        DevicesManage.getInstance().closeVideoStream(did, channel);
        m.m_height = 0;
        m.m_width = 0;
        m.m_yuvDatas = null;
    }

    /**
     * Writes "mask" followed by one digit per channel, with '1' where the channel is in the list:
     * channelSize 4 with list [2] gives "mask0010".
     */
    private String getChannel(List<Integer> list, int channelSize) {
        StringBuffer sb = new StringBuffer();
        sb.append("mask");
        for (int i = 0; i < channelSize; i++) {
            if (list.contains(i)) {
                sb.append("1");
            } else {
                sb.append("0");
            }
        }
        return sb.toString();
    }

    /**
     * Highlights the button that matches curType and dims the other.
     */
    private void resetBtnType() {
        if (ALARM_TYPE_MOVE.equalsIgnoreCase(curType)) {
            btnMove.setBackgroundResource(R.drawable.button_register_press);
            btnPeople.setBackgroundResource(R.drawable.button_register_normal);
        } else {
            btnPeople.setBackgroundResource(R.drawable.button_register_press);
            btnMove.setBackgroundResource(R.drawable.button_register_normal);
        }
    }

    /**
     * Turns a tag position into its label and sets the matching model field. Matching is by label
     * text, so tag order does not matter. Motion fields mix booleans and "true"/"false" strings to
     * match the model types. AlarmOut also updates AlarmOutMask: one character per channel on
     * multi-channel devices, otherwise a single "1" or "0".
     */
    private void position2Data(int position,boolean isTrue){
        String currPress = alarmOutList.get(position);
        if(ALARM_TYPE_MOVE.equalsIgnoreCase(curType)){
            if(getString(R.string.dev_alarm_move_email).equalsIgnoreCase(currPress)){
                mMove.mail = isTrue ? true : false;
            }else if(getString(R.string.dev_alarm_move_ftp).equalsIgnoreCase(currPress)){
                mMove.ftp = isTrue ? true : false;
            }else if(getString(R.string.dev_alarm_move_snap).equalsIgnoreCase(currPress)){
                mMove.snapshot = isTrue ? true : false;
            }else if(getString(R.string.dev_alarm_move_record).equalsIgnoreCase(currPress)){
                mMove.record = isTrue ? true : false;
            }else if(getString(R.string.push_alarm_jump).equalsIgnoreCase(currPress)){
                mMove.push = isTrue ? "true" : "false";
            }else if(getString(R.string.dev_motion_beep).equalsIgnoreCase(currPress)){
                mMove.BeepAlert = isTrue ? true : false;
            }else if(getString(R.string.dev_motion_alarm).equalsIgnoreCase(currPress)){
                mMove.AlarmOut = isTrue ? "true" : "false";
                if(channelSize > 1){
                    changeMask(isTrue);
                }else {
                    mMove.AlarmOutMask = isTrue ? "1" : "0";
                }
            }
        }else {
          if(getString(R.string.dev_alarm_move_email).equalsIgnoreCase(currPress)){
              people.Mail = isTrue ? "true" : "false";
          }else if(getString(R.string.dev_alarm_move_ftp).equalsIgnoreCase(currPress)){
              people.Ftp =isTrue ? "true" : "false";
          }else if(getString(R.string.dev_alarm_move_snap).equalsIgnoreCase(currPress)){
              people.Snapshot = isTrue ? "true" : "false";
          }else if(getString(R.string.dev_alarm_move_record).equalsIgnoreCase(currPress)){
              people.Record = isTrue ? "true" : "false";
          }else if(getString(R.string.push_alarm_jump).equalsIgnoreCase(currPress)){
              people.Push = isTrue ? "true" : "false";
          }else if(getString(R.string.dev_motion_beep).equalsIgnoreCase(currPress)){
              people.BeepAlert = isTrue ? "true" : "false";
          }else if(getString(R.string.dev_motion_alarm).equalsIgnoreCase(currPress)){
              people.AlarmOut = isTrue ? "true" : "false";
              if(channelSize > 1){
                  changeMask(isTrue);
              }else {
                  people.AlarmOutMask = isTrue ? "1" : "0";
              }
          }
        }
    }

    /**
     * Sets the mask character for channel curChannel - 1: curChannel "3", mask "0000" and isTrue
     * give "0010". Any exception, such as a null or short mask, leaves the mask unchanged.
     */
    private void changeMask(boolean isTrue){
        boolean isMove = ALARM_TYPE_MOVE.equalsIgnoreCase(curType);
        try{
            int  chanNum = Integer.parseInt(curChannel) -1;
            if(isMove){
                mMove.AlarmOutMask = replaceCharByIndex(mMove.AlarmOutMask,chanNum,isTrue ? "1" : "0");
            }else{
                people.AlarmOutMask = replaceCharByIndex(people.AlarmOutMask,chanNum,isTrue ? "1" : "0");
            }
        }catch (Exception ex){
        }
    }

    /**
     * index must lie inside des. The character at index is replaced by value, and everything else
     * is kept.
     */
    private String replaceCharByIndex(String des, int index,String value){
        String pre = des.substring(0,index);
        String sub = des.substring(index+1,des.length());
        return pre + value + sub;
    }

    /**
     * Renders alarmOutList as tags. Selection and deselection change the tag style and update the
     * current model through position2Data.
     */
    class MyTagAdapter extends TagAdapter<String> {

        public HashSet<Integer> mCheckedPosList = new HashSet<>();
        public MyTagAdapter(List<String> datas) {
            super(datas);
        }

        @Override
        public View getView(FlowLayout parent, int position, String string) {
            // Each tag is inflated with flowLayout as the layout-params parent but not attached to
            // it; the layout adds the returned view itself.
            TextView tv = (TextView) getActivity().getLayoutInflater().inflate(R.layout.item_flow_tv,flowLayout,false);
            tv.setText(string);
            return tv;
        }

        @Override
        public void onSelected(int position, View view) {
            super.onSelected(position,view);
            TextView tv = (TextView) view;
            tv.setBackgroundResource(R.drawable.shape_flow_tv_bg_sel);
            tv.setTextColor(getResources().getColor(R.color.white));
            position2Data(position,true);
        }

        @Override
        public void unSelected(int position, View view) {
            super.unSelected(position,view);
            TextView tv = (TextView) view;
            tv.setBackgroundResource(R.drawable.shape_flow_tv_bg_nomal);
            tv.setTextColor(getResources().getColor(R.color.black));
            position2Data(position,false);
        }
    }
}
