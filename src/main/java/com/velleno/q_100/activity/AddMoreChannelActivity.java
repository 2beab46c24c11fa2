/*
 * setUpView builds two lists from different sources. channels expands each device in FList into
 * one ChannelInfo per channel, in the same order as the rows of the multiple-choice list.
 * favorites groups the current account's lines of the favourites file by name. Tapping a favourite
 * returns its channels at once, rebuilt through findChannel, while the OK button returns the
 * checked rows; both results go out through finishWith.
 */
package com.velleno.q_100.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.echosoft.gcd10000.global.FList;
import com.velleno.q_100.R;
import com.velleno.q_100.model.ChannelInfo;
import com.velleno.q_100.model.DeviceInfo;
import com.velleno.q_100.util.FileOperation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择多个通道（收藏）: picks several channels of the device list, or one of the user's
 * favourites, for the live view. Returns them as "channelInfos"; a favourite's entries carry its
 * name in favoName, a plain selection carries "".
 */
public class AddMoreChannelActivity extends BaseActivity implements View.OnClickListener {

    private ListView lvFavorite;
    private ListView lvChannel;
    /**
     * Index i here is row i of lvChannel; the initial checks and the checked positions read on OK
     * both rely on this alignment.
     */
    private final List<ChannelInfo> channels = new ArrayList<>();
    /** favourite name -> its lines "did$channel(1-based)", in file order */
    private final Map<String, List<String>> favorites = new LinkedHashMap<>();

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_more_channel);
    }

    @Override
    public void setUpView() {
        lvFavorite = (ListView) findViewById(R.id.lv_favorite);
        lvChannel = (ListView) findViewById(R.id.lv_channel);

        List<String> labels = new ArrayList<>();
        FList fList = FList.getInstance();
        for (int i = 0; i < fList.size(); i++) {
            DeviceInfo device = fList.get(i);
            // group entries of the device list are no devices
            if ("cloudDevice".equals(device.getDid()) || "localDevice".equals(device.getDid())) {
                continue;
            }
            // ChannelInfo keeps the channel 0-based, while labels and favourite lines use it
            // 1-based; a 4-channel device adds channels 0..3, shown as 1..4.
            for (int ch = 0; ch < device.getChannelSize(); ch++) {
                String label = getString(R.string.live_lbl_channel, device.getNickName(), ch + 1);
                channels.add(new ChannelInfo(device.getDid(), ch, false, label, device.getNickName(),
                        device.getChannelSize()));
                labels.add(label);
            }
        }
        lvChannel.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels));

        // FAVO.txt lines: user&name&did$channel(1-based)
        SharedPreferences session = PreferenceManager.getDefaultSharedPreferences(this);
        // "local" when no account is saved, so lines written under user "local" are read when
        // nobody is logged in.
        String username = session.getString("account", "local");
        // For example, the line "u1&Home&ABC123$2" adds "ABC123$2" under the name "Home" when the
        // user is "u1"; lines with fewer than three parts, or from another user, are skipped.
        for (String line : FileOperation.readFromFile(this, FileOperation.FavoriteFile).split("\n")) {
            String[] parts = line.split("&");
            if (parts.length > 2 && username.equals(parts[0])) {
                if (!favorites.containsKey(parts[1])) {
                    favorites.put(parts[1], new ArrayList<String>());
                }
                favorites.get(parts[1]).add(parts[2]);
            }
        }
        // The rows follow keySet order, which is file order thanks to LinkedHashMap, so position n
        // is the n-th name first seen.
        lvFavorite.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                new ArrayList<>(favorites.keySet())));

        // the favourite now open in the live view starts checked
        String favoName = getIntent().getStringExtra("favo_name");
        if (favoName != null && favorites.containsKey(favoName)) {
            for (int i = 0; i < channels.size(); i++) {
                ChannelInfo info = channels.get(i);
                // The strings are compared as "did$" plus the 1-based channel, so channel 0 of
                // ABC123 matches "ABC123$1".
                if (favorites.get(favoName).contains(info.getDid() + "$" + (info.getChannel() + 1))) {
                    lvChannel.setItemChecked(i, true);
                }
            }
        }
    }

    @Override
    public void setUpListeners() {
        findViewById(R.id.tv_left_back).setOnClickListener(this);
        findViewById(R.id.tv_right_ok).setOnClickListener(this);
        lvFavorite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = (String) parent.getItemAtPosition(position);
                ArrayList<ChannelInfo> result = new ArrayList<>();
                for (String entry : favorites.get(name)) {
                    // The text after the last '$' is the 1-based channel, turned 0-based for
                    // findChannel.
                    int sep = entry.lastIndexOf('$');
                    ChannelInfo info = findChannel(entry.substring(0, sep),
                            Integer.parseInt(entry.substring(sep + 1)) - 1);
                    // a channel whose device has left the list is not played
                    if (info != null) {
                        info.favoName = name;
                        result.add(info);
                    }
                }
                finishWith(result);
            }
        });
    }

    private ChannelInfo findChannel(String did, int channel) {
        for (ChannelInfo info : channels) {
            if (info.getDid().equals(did) && info.getChannel() == channel) {
                // A new object is returned so that setting favoName does not change the shared
                // entry in channels; it always starts unchecked.
                return new ChannelInfo(info.getDid(), channel, false, info.getName(), info.getNickName(),
                        info.getChannelSize());
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_left_back) {
            finish();
        } else if (id == R.id.tv_right_ok) {
            ArrayList<ChannelInfo> result = new ArrayList<>();
            SparseBooleanArray checked = lvChannel.getCheckedItemPositions();
            for (int i = 0; i < channels.size(); i++) {
                if (checked.get(i)) {
                    result.add(channels.get(i));
                }
            }
            // nothing checked: back to the live view unchanged
            if (result.isEmpty()) {
                finish();
                return;
            }
            finishWith(result);
        }
    }

    private void finishWith(ArrayList<ChannelInfo> result) {
        Intent data = new Intent();
        // The list goes in as a Serializable extra, so every ChannelInfo in it must be
        // serializable.
        data.putExtra("channelInfos", result);
        setResult(RESULT_OK, data);
        finish();
    }
}
