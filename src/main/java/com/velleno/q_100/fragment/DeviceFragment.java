/*
 * Shows the device list and keeps FList, the shared device registry, in step with the local
 * database or with the logged-in account's devices. initData registers the receiver, then
 * loadDevices rebuilds FList and the adapter's rows, then every device is checked. Each check runs
 * as a chain of broadcasts: checkStatus leads to GET_DEVICES_STATE, an online device leads to
 * verification, and its result arrives as RET_AUTH. A successful login then sends three cmd902
 * requests, whose replies come back as GET_SET_CONFIG_BY_HTTP and are told apart by their tag.
 * Each status result is rebroadcast as RET_UPDATE_DEVICE_STATUS_SUCCESS. cloudDevices and
 * cloudAccount are static, so they outlive this fragment and are shared by every instance of it.
 */
package com.velleno.q_100.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.echosoft.gcd10000.core.global.DevicesManage;
import com.echosoft.gcd10000.global.FList;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velleno.q_100.MyApplication;
import com.velleno.q_100.R;
import com.velleno.q_100.activity.DeviceAddTypeActivity;
import com.velleno.q_100.activity.DevicevEditActivity;
import com.velleno.q_100.activity.MainActivity;
import com.velleno.q_100.database.DatabaseManager;
import com.velleno.q_100.model.ChannelInfo;
import com.velleno.q_100.model.DeviceInfo;
import com.velleno.q_100.model.xmlconfig.CAP_NVR;
import com.velleno.q_100.model.xmlconfig.DEV_CAP;
import com.velleno.q_100.util.DoubleClickAble;
import com.velleno.q_100.util.HttpUtils;
import com.velleno.q_100.util.XmlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device list. Logged out, the devices come from the local database and are followed in FList
 * by the "localDevice" entry; logged in, they are stored under the account in the same database and
 * kept in cloudDevices, after the "cloudDevice" entry. Each device is checked online and logged in
 * through the camera SDK, and its capabilities are read from /System/DeviceCap. A row opens live
 * view, playback or the device's settings page.
 */
public class DeviceFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Other screens broadcast this after adding or editing a device; the receiver reloads the list
     * and then checks that DID.
     */
    public static final String UPDATE_DEVICE_STATUS_SUCCESS = "DevicevEditActivity_UPDATE_DEVICE_STATUS_SUCCESS";
    /**
     * Broadcast by answerStatus with "DID" and "status" extras, once for each status this fragment
     * settles.
     */
    public static final String RET_UPDATE_DEVICE_STATUS_SUCCESS = "DeviceFragment_RET_UPDATE_DEVICE_STATUS_SUCCESS";
    /**
     * The DIDs of the marker entries placed in FList; isMarker keeps the receiver from treating
     * them as devices.
     */
    private static final String CLOUD_DEVICE = "cloudDevice";
    private static final String LOCAL_DEVICE = "localDevice";
    /**
     * Each tag goes out with its cmd902 request and comes back on the reply; the receiver picks
     * the parser by tag, so the three must stay distinct.
     */
    private static final String CAP_TAG = "GET /System/DeviceCapDeviceFragment";
    private static final String STORAGE_TAG = "GET /System/StorageDeviceFragment";
    private static final String AUDIO_TAG = "GET /Audio/1DeviceFragment";
    /** status of a device whose login was refused */
    public static final int STATUS_WRONG_PASSWORD = 2;

    /** cloud devices of the logged-in account, read from the database when that account starts */
    public static List<DeviceInfo> cloudDevices = new ArrayList<DeviceInfo>();
    /** the account cloudDevices belong to: the next account reads its own */
    private static String cloudAccount;

    private ImageView mLeftBtn, mRightBtn;
    private TextView mTitle;
    private ListView mListView;
    private DeviceAdapter adapter;
    /**
     * The rows the adapter shows. They are the same DeviceInfo objects FList holds, so status and
     * capabilities written by the receiver appear in the rows. Markers are never in this list.
     */
    private List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
    private SlidingMenu mSlidingMenu;
    private SharedPreferences session;
    /**
     * Lets onDestroy unregister only a receiver that regFilter actually registered.
     */
    private boolean isRegFilter = false;

    /**
     * Default nickname of a new device: the number part of its DID, e.g. "100001" for
     * "NGLIPC-100001-ABCDE"; a DID without one is its own name.
     */
    public static String getDidNumber(String did) {
        // Empty parts are dropped before picking the second one, e.g. "NGLIPC--100001" gives
        // "100001". A DID without "-" has one part and is returned whole.
        List<String> parts = new ArrayList<String>();
        for (String part : did.split("-")) {
            if (part.length() > 0) {
                parts.add(part);
            }
        }
        return parts.size() > 1 ? parts.get(1) : did;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device, container, false);
        mLeftBtn = (ImageView) view.findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) view.findViewById(R.id.iv_right_back);
        mTitle = (TextView) view.findViewById(R.id.tv_top_title);
        mListView = (ListView) view.findViewById(R.id.lv_device);
        // The empty view takes the list's place whenever the adapter has no rows.
        mListView.setEmptyView(view.findViewById(R.id.tv_device_empty));
        return view;
    }

    @Override
    protected void initData() {
        // onResume reloads only once session has been set here.
        session = PreferenceManager.getDefaultSharedPreferences(mActivity);
        mSlidingMenu = ((MainActivity) mActivity).getmSlidingMenu();
        mTitle.setText(R.string.device_equipment);
        mLeftBtn.setBackgroundResource(R.drawable.top_menu_left_selector);
        mRightBtn.setBackgroundResource(R.drawable.device_add_selector);
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        adapter = new DeviceAdapter();
        mListView.setAdapter(adapter);
        // The receiver is registered before any check starts, so no answer arrives while nobody is
        // listening.
        regFilter();
        loadDevices();
        // On the first load every device is checked; later reloads check only the devices that
        // were not already in FList.
        for (DeviceInfo info : devices) {
            refreshStatus(info.getDid());
        }
        // started from an alarm's notification (MainActivity keeps its device and channel): live
        // view opens and plays that channel, as a tap does while the main screen runs
        if (session.getString("noti_did", "").length() > 0 && getMenu() != null) {
            FList.getInstance().clearLiveViews();
            FList.setDeviceMenegment(true);
            getMenu().jump2PlayItem();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Becoming visible again picks up devices added while the fragment was hidden.
            reload();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (session != null) {
            reload();
        }
    }

    /** Devices added elsewhere since the last load join the list and are checked online. */
    private void reload() {
        // Devices already in FList keep their status and capabilities and are not checked again.
        for (DeviceInfo info : loadDevices()) {
            refreshStatus(info.getDid());
        }
    }

    /**
     * Rebuilds FList from the database (logged out) or from the account's cloudDevices (logged in).
     * Devices already in FList keep their state; the ones that were not there are returned.
     */
    private List<DeviceInfo> loadDevices() {
        FList fList = FList.getInstance();
        List<DeviceInfo> loaded = new ArrayList<DeviceInfo>();
        // When logged in, the account's devices are read from the database once per account. Later
        // calls for the same account reuse the in-memory cloudDevices.
        if (session.getBoolean("isLogin", false)) {
            if (!session.getString("account", "").equals(cloudAccount)) {
                cloudDevices.clear();
                cloudAccount = session.getString("account", "");
                cloudDevices.addAll(new DatabaseManager(mActivity).getAllDevices(cloudAccount));
            }
            loaded.addAll(cloudDevices);
        } else {
            // When logged out, the rows stored under the account "" are used. A device already in
            // FList keeps its object, and with it its status and capabilities, but takes nickname,
            // user and password from the database.
            for (DeviceInfo info : new DatabaseManager(mActivity).getAllDevices("")) {
                DeviceInfo known = fList.getDeviceInfoById(info.getDid());
                if (known != null) {
                    known.setNickName(info.getNickName());
                    known.setUserName(info.getUserName());
                    known.setPassWord(info.getPassWord());
                }
                loaded.add(known != null ? known : info);
            }
        }
        // New devices are found before FList is emptied; after the deletion below, every device
        // would look new.
        List<DeviceInfo> newDevices = new ArrayList<DeviceInfo>();
        for (DeviceInfo info : loaded) {
            if (fList.getDeviceInfoById(info.getDid()) == null) {
                newDevices.add(info);
            }
        }
        // Every entry, markers included, goes through deleteCloudDevice. Iterating over a copy
        // keeps the loop apart from whatever that call does to FList's list.
        for (DeviceInfo info : new ArrayList<DeviceInfo>(fList.list())) {
            fList.deleteCloudDevice(info);
        }
        // With no devices, no marker is added either.
        if (!loaded.isEmpty()) {
            if (session.getBoolean("isLogin", false)) {
                // When logged in, the cloud marker is put first and the devices after it. When
                // logged out, the devices are added first and the local marker last. Markers use
                // id 0, the marker name as DID and nickname, and -1 for the numeric fields.
                fList.put(new DeviceInfo(0l, CLOUD_DEVICE, CLOUD_DEVICE, "", "", -1, -1, -1));
                for (DeviceInfo info : loaded) {
                    fList.put(info);
                }
            } else {
                for (DeviceInfo info : loaded) {
                    fList.add(info);
                }
                fList.add(new DeviceInfo(0l, LOCAL_DEVICE, LOCAL_DEVICE, "", "", -1, -1, -1));
            }
        }
        devices.clear();
        devices.addAll(loaded);
        adapter.notifyDataSetChanged();
        return newDevices;
    }

    private static boolean isMarker(String did) {
        return CLOUD_DEVICE.equals(did) || LOCAL_DEVICE.equals(did);
    }

    /** Asks the SDK whether the device is online; the answer arrives as GET_DEVICES_STATE. */
    private void refreshStatus(String did) {
        // Only the request is made here; the receiver handles the answer.
        DevicesManage.getInstance().checkStatus(did);
    }

    /**
     * Sent through the application context, so listeners do not depend on this fragment's
     * activity.
     */
    private void answerStatus(String did, int status) {
        Intent intent = new Intent(RET_UPDATE_DEVICE_STATUS_SUCCESS);
        intent.putExtra("DID", did);
        intent.putExtra("status", status);
        MyApplication.app.sendBroadcast(intent);
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UPDATE_DEVICE_STATUS_SUCCESS);
        filter.addAction("com.echosoft.gcd10000.GET_DEVICES_STATE");
        filter.addAction("com.echosoft.gcd10000.RET_AUTH");
        filter.addAction("com.echosoft.gcd10000.GET_SET_CONFIG_BY_HTTP");
        // Registered on the activity and unregistered in onDestroy.
        mActivity.registerReceiver(receiver, filter);
        isRegFilter = true;
    }

    @Override
    public void onDestroy() {
        if (isRegFilter) {
            isRegFilter = false;
            mActivity.unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UPDATE_DEVICE_STATUS_SUCCESS.equals(action)) {
                String did = intent.getStringExtra("DID");
                // a device just added elsewhere joins the list before its status is checked
                loadDevices();
                // A DID that is still not in FList after the reload is reported as status 0
                // without asking the SDK.
                if (FList.getInstance().getDeviceInfoById(did) == null) {
                    answerStatus(did, 0);
                } else {
                    refreshStatus(did);
                }
                return;
            }
            // Config replies carry the device under "deviceId"; the state and auth broadcasts
            // carry it under "DID".
            String did = "com.echosoft.gcd10000.GET_SET_CONFIG_BY_HTTP".equals(action)
                    ? intent.getStringExtra("deviceId") : intent.getStringExtra("DID");
            // A null DID, a marker, or a device not in FList ends handling here.
            DeviceInfo info = did == null || isMarker(did) ? null : FList.getInstance().getDeviceInfoById(did);
            if (info == null) {
                return;
            }
            if ("com.echosoft.gcd10000.GET_DEVICES_STATE".equals(action)) {
                // Only status 1 counts as online. Any other value, or a missing extra (read as 0),
                // marks the device offline and reports 0.
                if (intent.getIntExtra("status", 0) == 1) {
                    // online: log in with the stored account, the result comes as RET_AUTH
                    DevicesManage.getInstance().verification(did, info.getUserName(), info.getPassWord());
                } else {
                    info.setStatus(0);
                    adapter.notifyDataSetChanged();
                    answerStatus(did, 0);
                }
            } else if ("com.echosoft.gcd10000.RET_AUTH".equals(action)) {
                if ("ok".equals(intent.getStringExtra("result"))) {
                    info.setStatus(1);
                    // A missing channelSize extra keeps the channel count already known.
                    info.setChannelSize(intent.getIntExtra("channelSize", info.getChannelSize()));
                    if (intent.getStringExtra("devType") != null) {
                        info.setDevType(intent.getStringExtra("devType"));
                    }
                    // a recorder answers for its channels, the first one stands for all
                    DevicesManage.getInstance().cmd902(did, info.getChannelSize() == 1
                            ? "GET /System/DeviceCap" : "GET /System/DeviceCap/1", CAP_TAG);
                    // a device with a card or disk can snap and record on alarm
                    DevicesManage.getInstance().cmd902(did, "GET /System/Storage", STORAGE_TAG);
                    // the alarm sound uploaded to the device is recorded in its audio codec
                    DevicesManage.getInstance().cmd902(did, "GET /Audio/1", AUDIO_TAG);
                } else {
                    // Any result other than "ok", null included, is shown as a refused login.
                    info.setStatus(STATUS_WRONG_PASSWORD);
                }
                // Both outcomes redraw the list and rebroadcast the device's current status.
                adapter.notifyDataSetChanged();
                answerStatus(did, info.getStatus());
            } else if (HttpUtils.getResponseCode(intent.getStringExtra("http")) != 200) {
                return;
            } else if (STORAGE_TAG.equals(intent.getStringExtra("tag"))) {
                // Card or disk support is true when the Storage reply lists at least one disk.
                info.sdCardSupport = !XmlUtils.parseDisks(HttpUtils.getResponseXML(intent.getStringExtra("http"))).isEmpty();
            } else if (AUDIO_TAG.equals(intent.getStringExtra("tag"))) {
                // Lower-casing with Locale.ENGLISH gives the same codec text whatever the phone's
                // language.
                info.audio_format = XmlUtils.parseAudio(HttpUtils.getResponseXML(intent.getStringExtra("http")))
                        .AudioInCodec.toLowerCase(Locale.ENGLISH);
            } else if (CAP_TAG.equals(intent.getStringExtra("tag"))) {
                String xml = HttpUtils.getResponseXML(intent.getStringExtra("http"));
                // The same XML is parsed twice, once as DEV_CAP and once as CAP_NVR, for the
                // recorder field below.
                DEV_CAP cap = XmlUtils.parseCAP(xml);
                CAP_NVR capNvr = XmlUtils.parseCapNvr(xml);
                info.isFastPlayback = cap.fastPlayback;
                // Double IR-cut is set only when both ColorNight and IntelligentNight are true.
                info.isDoubleIrcut = cap.ColorNight && cap.IntelligentNight;
                // People detection accepts either "true" or "1".
                info.peopleDetect = "true".equals(cap.SmartEvent_PeopleDetect) || "1".equals(cap.SmartEvent_PeopleDetect);
                // History stream support needs the exact text "Support".
                info.isHistoryStreamSupport = "Support".equals(capNvr.SubHistoryStreamSupport);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Taps that come too close together are ignored, so a button cannot open its screen twice.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_left_back:
                if (mSlidingMenu.isSecondaryMenuShowing()) {
                    mSlidingMenu.showContent();
                } else {
                    mSlidingMenu.showSecondaryMenu();
                }
                break;
            case R.id.iv_right_back:
                startActivity(new Intent(mActivity, DeviceAddTypeActivity.class));
                break;
            case R.id.item_device_live:
                goLive((DeviceInfo) v.getTag());
                break;
            case R.id.item_device_playback:
                goPlayback((DeviceInfo) v.getTag());
                break;
            case R.id.item_device_setting:
                Intent intent = new Intent(mActivity, DevicevEditActivity.class);
                // The edit screen gets the device's index within FList's list, not its row number
                // in the adapter.
                intent.putExtra("position", FList.getInstance().list().indexOf(v.getTag()));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private MenuFragment getMenu() {
        // The menu is looked up by the tag "MENU" and may be null; both callers check for that
        // before use.
        return (MenuFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MENU");
    }

    /** Live view of all the device's channels, as device management hands them over. */
    private void goLive(DeviceInfo info) {
        FList.getInstance().clearLiveViews();
        // One entry per channel. The index is 0-based and the shown number 1-based: with 4
        // channels, ch 0..3 are named with the channel string followed by 1..4.
        for (int ch = 0; ch < info.getChannelSize(); ch++) {
            String name = String.format(Locale.ENGLISH, "%s %d", getString(R.string.channel), ch + 1);
            FList.getInstance().addLiveViewData(new ChannelInfo(info.getDid(), ch, false, name,
                    info.getNickName(), info.getChannelSize()));
        }
        FList.setDeviceMenegment(true);
        // "NONE" goes into favo_name when live view is opened from here.
        session.edit().putString("favo_name", "NONE").commit();
        if (getMenu() != null) {
            getMenu().jump2PlayItem();
        }
    }

    /** Playback of the device's first channel, handed over as live view does. */
    private void goPlayback(DeviceInfo info) {
        // The static flag together with live2backDid and live2backChannel 0 in the preferences
        // tells playback which device and channel to open.
        LiveViewFragment.goPlayback = true;
        session.edit().putString("live2backDid", info.getDid()).putInt("live2backChannel", 0).commit();
        if (getMenu() != null) {
            getMenu().jump2PlayBackItem();
        }
    }

    private class DeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Rows come straight from devices, so the count changes only after loadDevices refills
            // it and notifies the adapter.
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_device, parent, false);
            }
            DeviceInfo info = devices.get(position);
            ((TextView) convertView.findViewById(R.id.item_device_name)).setText(info.getNickName());
            ((TextView) convertView.findViewById(R.id.item_device_did)).setText(info.getDid());
            // Status 1 shows online, STATUS_WRONG_PASSWORD shows the user/password error, and any
            // other value shows offline.
            int status = info.getStatus() == 1 ? R.string.deviceonline
                    : info.getStatus() == STATUS_WRONG_PASSWORD ? R.string.user_pwd_error : R.string.deviceoffline;
            ((TextView) convertView.findViewById(R.id.item_device_status)).setText(status);
            // Each button carries its row's DeviceInfo as a tag, which onClick reads to know the
            // device.
            for (int id : new int[]{R.id.item_device_live, R.id.item_device_playback, R.id.item_device_setting}) {
                View button = convertView.findViewById(id);
                button.setTag(info);
                button.setOnClickListener(DeviceFragment.this);
            }
            return convertView;
        }
    }
}
