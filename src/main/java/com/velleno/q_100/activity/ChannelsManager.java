/*
 * Fills one row per channel from cmd902 GET answers. onResume clears each slot of cameras and
 * sends one request per channel, tagged with the channel number; the receiver writes each answer
 * into its slot and redraws the rows. A tap on a channel gathers the filled slots into the list
 * passed to AddChannalActivity, together with the channel and the device type. cameras, rows and
 * the requests all use count, which is read once from the extras.
 */
package com.velleno.q_100.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.echosoft.gcd10000.core.entity.ChannalInfo;
import com.echosoft.gcd10000.core.global.DevicesManage;
import com.echosoft.gcd10000.global.FList;
import com.velleno.q_100.R;
import com.velleno.q_100.model.DeviceInfo;
import com.velleno.q_100.util.HttpUtils;
import com.velleno.q_100.util.XmlUtils;

import java.util.ArrayList;

/**
 * A recorder's channels (extras "did" and "channel_count") with the IP camera on each; a channel
 * opens AddChannalActivity to put a camera on it.
 */
public class ChannelsManager extends BaseActivity implements View.OnClickListener {

    private static final String GET_SET_CONFIG_BY_HTTP = "com.echosoft.gcd10000.GET_SET_CONFIG_BY_HTTP";
    /**
     * The request for channel 3 is tagged "ChannelsManager_3"; the receiver reads the number back
     * from after this prefix.
     */
    private static final String TAG_GET = "ChannelsManager_";

    private ImageView ivBack;
    private TextView tvTitle;
    private ListView lvChannels;
    private String did;
    private int count;
    /** the camera on each channel, "" when none */
    private String[] cameras;
    /**
     * The adapter holds this same list, so showRows refills it in place and then notifies the
     * adapter.
     */
    private final ArrayList<String> rows = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_channels_manager);
        did = getIntent().getStringExtra("did");
        try {
            count = Integer.parseInt(getIntent().getStringExtra("channel_count"));
        } catch (NumberFormatException e) {
            // A missing or non-numeric count gives 0: no rows and no requests.
            count = 0;
        }
        // Sized once; index i holds channel i+1.
        cameras = new String[count];
    }

    @Override
    public void setUpView() {
        ivBack = (ImageView) findViewById(R.id.iv_left_back);
        tvTitle = (TextView) findViewById(R.id.tv_top_title);
        lvChannels = (ListView) findViewById(R.id.channels_lv);
        ivBack.setBackgroundResource(R.drawable.top_back_left_selector);
        tvTitle.setText(R.string.channelManager);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
        lvChannels.setAdapter(adapter);
    }

    @Override
    public void setUpListeners() {
        ivBack.setOnClickListener(this);
        lvChannels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<ChannalInfo> used = new ArrayList<ChannalInfo>();
                for (int i = 0; i < count; i++) {
                    // Only filled slots are listed, with 1-based channels; a slot whose answer has
                    // not arrived yet counts as free.
                    if (cameras[i].length() > 0) {
                        used.add(new ChannalInfo(cameras[i], i + 1));
                    }
                }
                DeviceInfo dev = FList.getInstance().getDeviceInfoById(did);
                Intent intent = new Intent(ChannelsManager.this, AddChannalActivity.class);
                intent.putExtra("ch", String.valueOf(position + 1));
                intent.putExtra("did", did);
                // "" when the device is no longer in FList.
                intent.putExtra("type", dev == null ? "" : dev.getDevType());
                intent.putExtra("list", used);
                startActivity(intent);
            }
        });
        registerReceiver(receiver, new IntentFilter(GET_SET_CONFIG_BY_HTTP));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // read again when coming back from adding a camera
        for (int i = 0; i < count; i++) {
            // The slot is cleared before each request, so a stale camera is not shown; the row
            // reads as empty until its answer arrives.
            cameras[i] = "";
            DevicesManage.getInstance().cmd902(did, "GET /Channels/" + (i + 1) + "/IPCamera", TAG_GET + (i + 1));
        }
        showRows();
    }

    private void showRows() {
        rows.clear();
        for (int i = 0; i < count; i++) {
            rows.add(getString(R.string.channel) + " " + (i + 1) + "    "
                    + (cameras[i].length() > 0 ? cameras[i] : getString(R.string.channel_empty)));
        }
        adapter.notifyDataSetChanged();
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String tag = intent.getStringExtra("tag");
            // Answers from another device, with no tag, or with another prefix are skipped.
            if (!did.equals(intent.getStringExtra("deviceId")) || tag == null || !tag.startsWith(TAG_GET)) return;
            // For the tag "ChannelsManager_12" this gives 12.
            int ch = Integer.parseInt(tag.substring(TAG_GET.length()));
            String http = intent.getStringExtra("http");
            // A channel outside 1..count, or an HTTP code other than 200, leaves the slot
            // unchanged.
            if (ch < 1 || ch > count || HttpUtils.getResponseCode(http) != 200) return;
            String camera = XmlUtils.parseFields(HttpUtils.getResponseXML(http)).get("DID");
            // An answer without a DID field marks the channel as empty.
            cameras[ch - 1] = camera == null ? "" : camera;
            showRows();
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_left_back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
}
