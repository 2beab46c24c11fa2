package com.velleno.q_100.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.echosoft.gcd10000.global.FList;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.velleno.q_100.R;
import com.velleno.q_100.activity.MainActivity;
import com.velleno.q_100.activity.PushImgActivity;
import com.velleno.q_100.activity.SubDeviceActivity;
import com.velleno.q_100.database.DatabaseManager;
import com.velleno.q_100.model.DeviceInfo;
import com.velleno.q_100.model.PushBean;
import com.velleno.q_100.util.MediaManager;
import com.velleno.q_100.widget.XListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 推送告警信息，保存在数据库中
 *
 */
public class AlarmFragment extends BaseFragment implements XListView.IXListViewListener {

    /**
     * Called once from initData; onDestroy unregisters it.
     */
    public void regFilter(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("UPDATE_ALARM_MSG");
        mActivity.registerReceiver(receiver,filter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "noti_did" names the device; a missing or empty extra is ignored.
            if(intent.getAction().equals("UPDATE_ALARM_MSG")) {
                String did = intent.getStringExtra("noti_did");

                if(did != null && did.length() > 0) {
                    // For a listed device only the in-memory count grows and the database is not
                    // read. Otherwise everything is reloaded so the new device's row appears.
                    if(unreadMap.containsKey(did)) {
                        int count = unreadMap.get(did);
                        unreadMap.put(did, count + 1);
                    }
                    else {
                        getPushData();
                    }
                    didAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    private static final int REQUEST_PUSH_ACTI = 1111;
    private ImageView mLeftBtn;
    private TextView tvTitle;
    private SlidingMenu mSlidingMenu;
    private Button btnSub;

    /**
     * didList holds each device id once, in database order, and only ids FList knows. unreadMap
     * and snapMap are keyed by the same ids.
     */
    private List<String> didList = new ArrayList<>();
    private List<PushBean> pushList = new ArrayList<>();
    private XListView mLv;
    private DidAdapter didAdapter;
    private Map<String, Integer> unreadMap = new HashMap<>();
    private Map<String, String> snapMap = new HashMap<>();
    /**
     * Image-loader URI for the built-in placeholder, used when a device has no snapshot file.
     */
    private static final String DEFAULT_DRAWABLE = "drawable://2131165380";

    private SharedPreferences session;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm, container, false);
        mLeftBtn =  (ImageView) view.findViewById(R.id.iv_left_back);
        tvTitle = (TextView) view.findViewById(R.id.tv_top_title);

        mLv = (XListView)view.findViewById(R.id.frag_push_xlv);
        btnSub = (Button)view.findViewById(R.id.frag_alarm_sub);
        return view;
    }

    @Override
    protected void initData() {
        regFilter();
        session = PreferenceManager.getDefaultSharedPreferences(mActivity);

        tvTitle.setText(getString(R.string.push_alarm));
        mLeftBtn.setBackgroundResource(R.drawable.top_menu_left_selector);

        mLv.setPullRefreshEnable(true);
        mLv.setPullLoadEnable(false);
        mLv.setAutoLoadEnable(false);
        mLv.setXListViewListener(this);
        mLv.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

        // Loaded before the adapter is attached, so the first layout already has rows.
        getPushData();

        didAdapter = new DidAdapter(getActivity());
        mLv.setAdapter(didAdapter);
        didAdapter.notifyDataSetChanged();

        btnSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               startActivity(new Intent(getActivity(), SubDeviceActivity.class));
            }
        });

        mSlidingMenu = ((MainActivity) mActivity).getmSlidingMenu();

        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSlidingMenu.isSecondaryMenuShowing()) {
                    mSlidingMenu.showContent();
                } else {
                    mSlidingMenu.showSecondaryMenu();
                }
            }
        });
    }

    private static final int UPDATE_PULL_DOWN = 1004;
    /**
     * Created on the thread constructing the fragment, and only ends the pull-down animation.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_PULL_DOWN:
                    mLv.stopRefresh();
                    mLv.stopLoadMore();
                    mLv.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));

                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        getPushData();
        didAdapter.notifyDataSetChanged();
        // Loading is synchronous; the delay keeps the refresh indicator up for 1.2 s before it
        // stops.
        handler.sendEmptyMessageDelayed(UPDATE_PULL_DOWN, 1200);
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Rebuilds all three collections on every call. With no stored alarms it returns with
     * everything cleared, so the list shows no rows. Alarms for devices missing from FList are
     * skipped.
     */
    private void getPushData() {
        didList.clear();
        unreadMap.clear();
        snapMap.clear();

        DatabaseManager db = new DatabaseManager(getActivity());

        pushList = db.getAllPushData();

        if(pushList != null && pushList.size() > 0){
            for (PushBean bean : pushList) {
                if(FList.getInstance().getDeviceInfoById(bean.did)==null){
                    continue;
                }
                if (!didList.contains(bean.did)) {
                    didList.add(bean.did);
                }
            }
        }else{
            return;
        }
        if(didList == null || didList.size() == 0) {
            return;
        }

        for(String did : didList) {
            int unread = db.getUnreadPushByDid(did);
            if(unread >= 0) {
                unreadMap.put(did, unread);
            }
        }

        // 查询设备截图地址
        updateDeviceSnapshot();
    }

    private File imagePathFile;
    private String[] paths;
    /**
     * 更新设备截图
     */
    private final void updateDeviceSnapshot() {
        // The directory File is created once and reused.
        if(imagePathFile == null) {
            imagePathFile = new File(MediaManager.SCREEN_SHOT_BY_DEVICE_PATH);
        }

        final StringBuilder sb = new StringBuilder(105);
        sb.append("file://");
        final int length = sb.length();

        // list() returns null when the directory is absent or unreadable. snapMap then stays empty
        // and the placeholder is shown.
        paths = imagePathFile.list();
        if(paths == null || paths.length <= 0) {
            return;
        }

        for (String path : paths) {
            if (path == null || path.length() == 0) {
                continue;
            }
            final int keyWordIndex = path.indexOf("_snapshot");
            // Names without "_snapshot", or starting with it, carry no device id. If one device
            // has several files, the last one listed wins, and File.list order is not guaranteed.
            if (keyWordIndex == -1 || keyWordIndex == 0) {
                continue;
            }
            String did = path.substring(0, keyWordIndex);
            sb.setLength(length);
            sb.append(MediaManager.SCREEN_SHOT_BY_DEVICE_PATH);
            sb.append(path);

            snapMap.put(did, sb.toString());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Reloads on becoming visible, since alarms may have arrived or been read while hidden.
        if (hidden == false) {
            getPushData();
            didAdapter.notifyDataSetChanged();
        }
        super.onHiddenChanged(hidden);
    }

    private class DidAdapter extends BaseAdapter {
        public Map<String, Integer> didMsg = new HashMap<>();
        private LayoutInflater mInflater;

        public DidAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return didList.size();
        }

        @Override
        public Object getItem(int position) {
            return didList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view = convertView;
            if (view == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.item_listview_alarm_dev, null);

                holder.tvName = (TextView) view.findViewById(R.id.item_alarm_nickname);
                holder.tvUnread = (TextView) view.findViewById(R.id.item_alarm_unread);
                holder.ivSnap = (ImageView) view.findViewById(R.id.item_alarm_snapshot);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final String did = didList.get(position);
            DeviceInfo info = FList.getInstance().getDeviceInfoById(did);
            holder.tvName.setText(info.getNickName());
            // 设置未读消息提示符
            int unread = unreadMap.get(did);
            if(unread > 0) {
                holder.tvUnread.setVisibility(View.VISIBLE);
                holder.tvUnread.setText(unread + "");
            }
            else {
                holder.tvUnread.setVisibility(View.GONE);
            }
            // 设置最后告警截图
            String url = snapMap.get(did);
            if(url != null && url.length() > 0) {
                ImageLoader.getInstance().displayImage(url, new ImageViewAware(holder.ivSnap), null, null, null);
            }
            else {
                ImageLoader.getInstance().displayImage(DEFAULT_DRAWABLE, new ImageViewAware(holder.ivSnap), null, null, null);
            }

            // Set on every bind so a recycled row opens the device it now shows.
            holder.ivSnap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent pushIntent = new Intent(getActivity(), PushImgActivity.class);
                    pushIntent.putExtra("did", did);
                    // onActivityResult reloads counts. Result 101 jumps to live play and resets
                    // "favo_name"; 102 jumps to playback.
                    startActivityForResult(pushIntent, REQUEST_PUSH_ACTI);
                }
            });

            return view;
        }

        class ViewHolder {
            ImageView ivSnap;
            TextView tvName;
            TextView tvUnread;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(receiver != null){
            getActivity().unregisterReceiver(receiver);
        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PUSH_ACTI) {
            // Reloaded on any return, since viewing alarms can change unread counts.
            getPushData();
            didAdapter.notifyDataSetChanged();
            if(resultCode == 101) {
                MenuFragment menuFragment = (MenuFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MENU");
                if (menuFragment != null) {
                    menuFragment.jump2PlayItem();
                    session.edit().putString("favo_name", "NONE").commit();
                }
            }else if(resultCode == 102) {
                MenuFragment menuFragment = (MenuFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MENU");
                if (menuFragment != null) {
                    menuFragment.jump2PlayBackItem();
                }
            }

        }
    }

}
