/*
 * setUpView flattens FList into one row per device channel and keeps channels and the adapter's
 * names in the same order, so a tapped position indexes both. Subclasses change only
 * onChannelChosen; the tap handler finishes the screen after it, whatever it did.
 */
package com.velleno.q_100.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.echosoft.gcd10000.global.FList;
import com.velleno.q_100.R;
import com.velleno.q_100.model.ChannelInfo;
import com.velleno.q_100.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists every channel of the known devices ("nick -> channel N"); the tapped one is returned as
 * the ChannelInfo extra "singleInfo". Extras "did"/"channel" mark the channel already chosen.
 */
public class AddSingleChannelActivity extends BaseActivity {
    private ListView mListView;
    private ImageView mLeftBtn;
    private TextView mTitle;
    /**
     * Protected so that subclasses can use it; it is index-aligned with the list rows.
     */
    protected List<ChannelInfo> channels = new ArrayList<ChannelInfo>();

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_single_channel);
    }

    @Override
    public void setUpView() {
        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        mTitle = (TextView) findViewById(R.id.tv_top_title);
        mListView = (ListView) findViewById(R.id.lv_single_channel);
        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        mTitle.setText(R.string.ple_select_channel);
        String did = getIntent().getStringExtra("did");
        // Defaults to -1 when the extra is absent, which matches no channel because ch starts at
        // 0, so no row starts checked.
        int selected = getIntent().getIntExtra("channel", -1);
        List<String> names = new ArrayList<String>();
        FList fList = FList.getInstance();
        for (int i = 0; i < fList.size(); i++) {
            DeviceInfo info = fList.get(i);
            // group entries of the device list are no devices
            if ("cloudDevice".equals(info.getDid()) || "localDevice".equals(info.getDid())) {
                continue;
            }
            for (int ch = 0; ch < info.getChannelSize(); ch++) {
                // Locale.ENGLISH keeps the number in ASCII digits; ch 2 is shown as the channel
                // word followed by "3".
                String name = String.format(Locale.ENGLISH, "%s %d", getString(R.string.channel), ch + 1);
                // A row starts checked only when both the DID and the 0-based channel match the
                // extras.
                channels.add(new ChannelInfo(info.getDid(), ch, info.getDid().equals(did) && ch == selected, name, info.getNickName(), info.getChannelSize()));
                names.add(info.getNickName() + " -> " + name);
            }
        }
        mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The checks are applied after the adapter and the single-choice mode are set, so
        // setItemChecked takes effect.
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).isChecked()) {
                mListView.setItemChecked(i, true);
            }
        }
    }

    @Override
    public void setUpListeners() {
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // onChannelChosen runs before finish(), so a result it sets reaches the caller.
                onChannelChosen(channels.get(position));
                finish();
            }
        });
    }

    protected void onChannelChosen(ChannelInfo info) {
        Intent data = new Intent();
        data.putExtra("singleInfo", info);
        // Only the result is set here; the tap handler finishes the screen.
        setResult(RESULT_OK, data);
    }
}
