/*
 * Shows a device's settings as an expandable list of six groups and opens the matching
 * configuration screen when an entry is tapped. initData builds the group titles (mainList) and
 * each group's entries (dataSet, keyed by group title), then binds them to the list through the
 * inner adapter. A tap turns the entry's text into a tag with getCmd, and start2Activity launches
 * a screen for that tag. Two later events change the entries in place: a broadcast on
 * INTENT_CHANNEL_MANAGER adds a channel-manager entry to the first group, and notifyData adds a
 * second entry to the last group.
 */
package com.velleno.q_100.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.echosoft.gcd10000.global.FList;
import com.velleno.q_100.R;
import com.velleno.q_100.activity.ChannelsManager;
import com.velleno.q_100.activity.DeviceConfigActivity;
import com.velleno.q_100.activity.DevicevEditActivity;
import com.velleno.q_100.model.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceHVRFragment extends BaseFragment implements View.OnClickListener {
    private final static int TIME_OUT = 100;
    /**
     * Action the receiver is registered for. A broadcast with this action and a "result" extra of
     * "ok" puts a channel-manager entry at the top of the first group.
     */
    public static final String INTENT_CHANNEL_MANAGER = "HVR_CHANNEL_MANAGER";

    private ExpandableListView exList;
    private Activity mAcitivity;
    /**
     * Index into FList for the device being edited. Set it with setPosition before initData runs,
     * because initData reads the device with it and start2Activity passes it on to
     * DeviceConfigActivity.
     */
    private int position;
    private DeviceInfo dev;
    private String mainArray[];
    /**
     * Holds five entries at first, or six after the channel-manager broadcast. getCmd checks its
     * length to work out which index maps to which tag.
     */
    private String channelArray[];
    private String sysArray[];
    private String netArray[];
    private String alarmArray[];
    private String commonArray[];
    /**
     * Holds one entry at first, or two after notifyData. Its second entry is the one the
     * child-click handler sends to activity.toUpdate instead of a config screen.
     */
    private String asistArray[];
    private MyExpandableListViewAdapter adapter;
    private List<String> mainList = new ArrayList<String>();
    /**
     * Maps each group title to its entries. The adapter looks groups up by title and counts them
     * with dataSet.size(), so the six titles must be distinct or groups would overwrite each
     * other.
     */
    private Map<String, List<String>> dataSet = new HashMap<String, List<String>>();
    private DevicevEditActivity activity;

    public DeviceHVRFragment(){//这个构造不可省略

    }

    @SuppressLint("ValidFragment")
    public DeviceHVRFragment(DevicevEditActivity activity) {
        this.activity = activity;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hvr,container,false);
        exList = (ExpandableListView)view.findViewById(R.id.ex_hvr_config);
        // Adds the delete footer only when the fragment was built with an edit activity. The click
        // handler casts the hosting activity to DevicevEditActivity to call dev_delete.
        if(activity != null){
            View footView = activity.getLayoutInflater().inflate(R.layout.layout_footview,null);
            TextView tvDel = (TextView)footView.findViewById(R.id.dev_delete);
            tvDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((DevicevEditActivity)mAcitivity).dev_delete();
                }
            });
            exList.addFooterView(footView);
        }
        return view;
    }



    @Override
    protected void initData() {
        // Registers the receiver before building the lists. A channel-manager broadcast can
        // therefore update the first group while this fragment is alive, and onDestroy unregisters
        // it.
        mAcitivity = getActivity();
        regFilter();
        dev = FList.getInstance().get(position);
        mainArray = new String[]{getString(R.string.channelManager),getString(R.string.system_setting),getString(R.string.dev_network_set),getString(R.string.dev_alarm_set),
                getString(R.string.dev_config_general),getString(R.string.dev_config_system_maintenance)};
        channelArray = new String[]{getString(R.string.dev_set_osd),getString(R.string.dev_alarm_set),getString(R.string.dev_stream),getString(R.string.record_set),getString(R.string.dev_set_ircut)};
        sysArray = new String[]{getString(R.string.dev_info),getString(R.string.dev_set_time)};
        netArray = new String[]{getString(R.string.dev_network_set),getString(R.string.dev_mail_set)};
        alarmArray = new String[]{getString(R.string.dev_config_exception)};
        commonArray = new String[]{getString(R.string.dev_config_disk)};
        asistArray = new String[]{getString(R.string.system_setting)};
        for (String text : mainArray) {
            mainList.add(text);
        }
        List<String> channelInfo = new ArrayList<String>();
        for (String text : channelArray) {
            channelInfo.add(text);
        }
        List<String> sysInfo = new ArrayList<String>();
        for (String text : sysArray) {
            sysInfo.add(text);
        }
        List<String> netInfo = new ArrayList<String>();
        for (String text : netArray) {
            netInfo.add(text);
        }
        List<String> alarmInfo = new ArrayList<String>();
        for (String text : alarmArray) {
            alarmInfo.add(text);
        }
        List<String> commonInfo = new ArrayList<String>();
        for (String text : commonArray) {
            commonInfo.add(text);
        }
        List<String> ayyisInfo = new ArrayList<String>();
        for (String text : asistArray) {
            ayyisInfo.add(text);
        }
        dataSet.put(mainList.get(0), channelInfo);
        dataSet.put(mainList.get(1), sysInfo);
        dataSet.put(mainList.get(2), netInfo);
        dataSet.put(mainList.get(3), alarmInfo);
        dataSet.put(mainList.get(4), commonInfo);
        dataSet.put(mainList.get(5), ayyisInfo);
        // exList is assigned in initView, so this binding depends on initView having run first.
        adapter = new MyExpandableListViewAdapter(mActivity);
        exList.setAdapter(adapter);
        exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Looks up the tapped text through the group title and the child index. This
                // matches how the adapter fills each row, so the text equals what the user sees.
                String text = dataSet.get(mainList.get(groupPosition)).get(childPosition);
                // The second maintenance entry exists only after notifyData has run, so before
                // that every tap goes through getCmd.
                if(asistArray.length>1&&asistArray[1].equals(text)){
                    activity.toUpdate();
                    return false;
                }else {
                    // If getCmd finds no match it returns an empty string. start2Activity then
                    // takes the else branch and opens DeviceConfigActivity with an empty tag.
                    start2Activity(getCmd(text));
                    return false;
                }
            }
        });
    }
    
    

    @Override
    public void onClick(View v) {
        v.getId();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }




    @Override
    public void onDestroy() {
        super.onDestroy();
        if(receiver != null){
            getActivity().unregisterReceiver(receiver);
        }
    }
    class ConfigInfo {
        public String confName = "";
        public String confTag = "";

        public ConfigInfo(String confName, String confTag) {
            this.confName = confName;
            this.confTag = confTag;
        }
    }

    /**
     * Reads group titles from mainList and entries from dataSet on every call, so refreshing after
     * a change only needs notifyDataSetChanged. It keeps no copies of its own.
     */
    private class MyExpandableListViewAdapter extends BaseExpandableListAdapter {
        private LayoutInflater inflater;

        public MyExpandableListViewAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return dataSet.get(mainList.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return dataSet.get(mainList.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Returns the group's entry list, not its title; getGroupView reads the title from
            // mainList instead.
            return dataSet.get(mainList.get(groupPosition));
        }

        @Override
        public int getGroupCount() {
            // Counts distinct keys in dataSet. With six distinct titles this is 6, which matches
            // mainList.
            return dataSet.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Reuses recycled row views. The ViewHolder stored in the view's tag saves doing the
            // findViewById lookups again on each bind.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_hvr_main, null);
                holder = new ViewHolder();
                holder.layoutMain = (LinearLayout) convertView
                        .findViewById(R.id.hvr_layout_main);
                holder.tvTitle = (TextView) convertView
                        .findViewById(R.id.hvr_main_tv);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvTitle.setText(mainList.get(groupPosition));
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Child rows use their own layout and ids, but they share the same ViewHolder class as
            // the group rows.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_hvr_sub, null);
                holder = new ViewHolder();
                holder.layoutMain = (LinearLayout) convertView
                        .findViewById(R.id.hvr_layout_sub);
                holder.tvTitle = (TextView) convertView
                        .findViewById(R.id.hvr_sub_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvTitle.setText(dataSet.get(mainList.get(groupPosition)).get(childPosition));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        class ViewHolder {
            public LinearLayout layoutMain;
            public TextView tvTitle;
        }
    }

    private void start2Activity(String tag) {
        // Only the channel-manager entry opens ChannelsManager, passing the device id and the
        // channel count as a string (for example "4" for a four-channel device). Every other tag
        // goes to DeviceConfigActivity along with the device's position.
        if ("tag_channel".equals(tag)) {
            Intent intent = new Intent(mAcitivity, ChannelsManager.class);
            intent.putExtra("did", dev.getDid());
            intent.putExtra("channel_count", dev.getChannelSize() + "");
            startActivity(intent);
        } else {
            Intent intent = new Intent(mAcitivity, DeviceConfigActivity.class);
            intent.putExtra("tag", tag);
            intent.putExtra("position", position);
            startActivity(intent);
        }
    }

    private String getCmd(String str) {
        // Chooses the index mapping from the array's length. With five entries, index 0 (OSD) maps
        // to "tag_osd". With six, index 0 is the channel manager ("tag_channel") and every later
        // entry shifts up by one, so OSD is at index 1.
        if (channelArray.length == 5) { // no channels manager
            // Matching is by exact string equality against the current arrays. The channel group
            // is checked first, so text that also appears in a later group still gets the channel
            // tag. For example, the alarm entry at channelArray[1] gives "tag_move".
            if (channelArray[0].equals(str)) {
                return "tag_osd";
            } else if (channelArray[1].equals(str)) {
                return "tag_move";
            } else if (channelArray[2].equals(str)) {
                return "tag_stream";
            } else if (channelArray[3].equals(str)) {
                return "tag_record";
            } else if (channelArray[4].equals(str)) {
                return "tag_ircut";
            }
        } else {
            if (channelArray[0].equals(str)) {
                return "tag_channel";
            } else if (channelArray[1].equals(str)) {
                return "tag_osd";
            } else if (channelArray[2].equals(str)) {
                return "tag_move";
            } else if (channelArray[3].equals(str)) {
                return "tag_stream";
            } else if (channelArray[4].equals(str)) {
                return "tag_record";
            } else if (channelArray[5].equals(str)) {
                return "tag_ircut";
            }
        }

        // The remaining groups keep fixed sizes, except asistArray, and only their first two or
        // first entries are checked. The second maintenance entry therefore never reaches this
        // point, because the click handler has already routed it to toUpdate.
        if (sysArray[0].equals(str)) {
            return "tag_info";
        } else if (sysArray[1].equals(str)) {
            return "tag_time";
        } else if (netArray[0].equals(str)) {
            return "tag_net";
        } else if (netArray[1].equals(str)) {
            return "tag_email";
        } else if (alarmArray[0].equals(str)) {
            return "tag_exception";
        } else if (commonArray[0].equals(str)) {
            return "tag_disk";
        } else if (asistArray[0].equals(str)) {
            return "tag_system";
        }
        return "";
    }
    /**
     * Rebuilds the first group only when the "result" extra is "ok"; any other value leaves the
     * list as it is.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(INTENT_CHANNEL_MANAGER)){
                String result = intent.getStringExtra("result");
                if(result.equals("ok")){
                    // The new channel-manager entry goes in front, which gives channelArray length
                    // 6 and makes getCmd switch to the shifted mapping.
                    channelArray = new String[]{getString(R.string.channelManager),getString(R.string.dev_set_osd),getString(R.string.dev_alarm_set),getString(R.string.dev_stream),getString(R.string.record_set),getString(R.string.dev_set_ircut)};
                    List<String> channelInfo = new ArrayList<String>();
                    for (String text : channelArray) {
                        channelInfo.add(text);
                    }
                    // Replaces the value under the unchanged first title, so the group count stays
                    // at six and only that group's rows change.
                    dataSet.put(mainList.get(0), channelInfo);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };
    private void regFilter(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(INTENT_CHANNEL_MANAGER);
        mActivity.registerReceiver(receiver, filter);
    }

    // adds the cloud upgrade entry to the maintenance group
    public void notifyData(){
        // Replaces the whole maintenance list rather than appending to it, so calling this more
        // than once still leaves exactly two entries.
        asistArray = new String[]{getString(R.string.system_setting),getString(R.string.dev_cloud_upgrad)};
        List<String> ayyisInfo = new ArrayList<String>();
        for (String text : asistArray) {
            ayyisInfo.add(text);
        }
        // Reuses mainList.get(5) as the key, so the maintenance group is replaced, not added a
        // second time.
        dataSet.put(mainList.get(5), ayyisInfo);
        adapter.notifyDataSetChanged();
    }
}
