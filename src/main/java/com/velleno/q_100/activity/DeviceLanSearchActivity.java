/*
 * Collects camera IDs that a LAN search reports and lets the user pick one to return.
 * setContentView fills used from the "list" extra, setUpView binds the adapter straight to dids,
 * and setUpListeners starts the search whose answers reach searchHandler. Each reported DID is
 * appended to dids unless it is already there or in used, and the shared list backs the ListView.
 * A tap returns the ID at that row and closes the screen, and onDestroy stops the search if it is
 * still running.
 */
package com.velleno.q_100.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.echosoft.gcd10000.core.entity.ChannalInfo;
import com.echosoft.gcd10000.core.shake.ShakeManager;
import com.velleno.q_100.R;
import com.velleno.q_100.util.LogManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the LAN for cameras and lists them; the cameras already on the recorder's channels
 * (extra "list") are left out. The chosen one goes back as the "DID" extra with RESULT_OK.
 */
public class DeviceLanSearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 10 * 1000 = 10000, handed to ShakeManager as the search time.
     */
    private static final int SEARCH_TIME = 10 * 1000;

    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvEmpty;
    private ListView lvDevices;
    /**
     * The adapter wraps this same list, so appending here and calling notifyDataSetChanged is how
     * rows appear, in arrival order.
     */
    private final List<String> dids = new ArrayList<String>();
    /**
     * DIDs already on the recorder's channels; filled once in setContentView and only read
     * afterwards.
     */
    private final List<String> used = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_lan_search);
        // Unchecked cast of the serializable extra; with no extra the list is null and no camera
        // is excluded.
        List<ChannalInfo> list = (List<ChannalInfo>) getIntent().getSerializableExtra("list");
        if (list != null) {
            for (ChannalInfo info : list) {
                used.add(info.did);
            }
        }
    }

    @Override
    public void setUpView() {
        ivBack = (ImageView) findViewById(R.id.iv_left_back);
        tvTitle = (TextView) findViewById(R.id.tv_top_title);
        tvEmpty = (TextView) findViewById(R.id.lan_search_empty);
        lvDevices = (ListView) findViewById(R.id.lan_search_lv);
        ivBack.setBackgroundResource(R.drawable.top_back_left_selector);
        tvTitle.setText(R.string.btnSearch);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, dids);
        lvDevices.setAdapter(adapter);
        // tvEmpty stays visible until the first DID arrives, and for good if the search finds
        // none.
        lvDevices.setEmptyView(tvEmpty);
    }

    @Override
    public void setUpListeners() {
        ivBack.setOnClickListener(this);
        lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position indexes dids directly because the adapter shows that same list in the
                // same order.
                intent.putExtra("DID", dids.get(position));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        // Handler and search time are set before shaking() starts the search, so its answers reach
        // searchHandler.
        ShakeManager.getInstance().setHandler(searchHandler);
        ShakeManager.getInstance().setSearchTime(SEARCH_TIME);
        ShakeManager.getInstance().shaking();
    }

    /** Each camera found arrives as what 18 with a JSON {"ip","DID"}. */
    private final Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any other message, or one with no payload, is ignored.
            if (msg.what != 18 || msg.obj == null) return;
            try {
                // A payload that is not JSON or has no "DID" key throws, and the catch logs it and
                // drops the message.
                String did = new JSONObject(msg.obj.toString()).getString("DID");
                // Drops repeats of one camera across answers and cameras already on a channel; a
                // DID reported twice is added once.
                if (!dids.contains(did) && !used.contains(did)) {
                    dids.add(did);
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                LogManager.e("DeviceLanSearchActivity", "bad result: " + msg.obj);
            }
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
        // Stops the search only if it is still running.
        if (ShakeManager.getInstance().isShaking()) {
            ShakeManager.getInstance().stopShaking();
        }
    }
}
