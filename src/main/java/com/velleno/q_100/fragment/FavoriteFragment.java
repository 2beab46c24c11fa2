/*
 * Lists the current account's favourites from the favourites file, grouping its lines by favourite
 * name in the order the file gives them. The list is read again on start and every time the
 * fragment is shown. A tap replaces the live-view list in FList with that favourite's channels,
 * stores its name under "favo_name" and asks the menu fragment to switch to playback. A long tap
 * asks for confirmation, then removes every line of that favourite for this account and reads the
 * list again. The left title button opens or closes the sliding menu's secondary menu.
 */
package com.velleno.q_100.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.echosoft.gcd10000.global.FList;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velleno.q_100.R;
import com.velleno.q_100.activity.MainActivity;
import com.velleno.q_100.model.ChannelInfo;
import com.velleno.q_100.model.DeviceInfo;
import com.velleno.q_100.util.DoubleClickAble;
import com.velleno.q_100.util.FileOperation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The user's favourites, saved by live view in FAVO.txt as "user&name&did$channel" lines (channel
 * one-based). Tapping a favourite plays its channels in live view; a long tap deletes it.
 */
public class FavoriteFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private ImageView mLeftBtn, mRightBtn;
    private TextView mTitle;
    private ListView mListView;
    private SlidingMenu mSlidingMenu;
    private SharedPreferences session;
    /**
     * This is the account the list was read for; delete uses it so that it removes lines of the
     * same account.
     */
    private String username;
    /** favourite name to its "did$channel" entries, in file order */
    private Map<String, List<String>> favorites = new LinkedHashMap<String, List<String>>();
    /**
     * The adapter's backing list, so a list position indexes both this list and the map's key
     * order.
     */
    private List<String> names = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite, container, false);
        mLeftBtn = (ImageView) view.findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) view.findViewById(R.id.iv_right_back);
        mTitle = (TextView) view.findViewById(R.id.tv_top_title);
        mListView = (ListView) view.findViewById(R.id.lv_favorite);
        // The empty view is shown when names is empty, including when the account has no lines in
        // the file.
        mListView.setEmptyView(view.findViewById(R.id.tv_favorite_empty));
        return view;
    }

    @Override
    protected void initData() {
        session = PreferenceManager.getDefaultSharedPreferences(mActivity);
        mSlidingMenu = ((MainActivity) mActivity).getmSlidingMenu();
        mTitle.setText(R.string.favorite);
        mLeftBtn.setBackgroundResource(R.drawable.top_menu_left_selector);
        mRightBtn.setVisibility(View.GONE);
        mLeftBtn.setOnClickListener(this);
        adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, names);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        readFavorites();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The list is read again every time the fragment is shown, so favourites saved in live
            // view meanwhile appear.
            readFavorites();
        }
    }

    private void readFavorites() {
        // live view writes the favourites under the account, "local" when logged out
        username = session.getString("account", "local");
        favorites.clear();
        // For example, the line "u&Home&D1$2" under account "u" adds "D1$2" to "Home"; lines are
        // split on "\n" only.
        for (String line : FileOperation.readFromFile(mActivity, FileOperation.FavoriteFile).split("\n")) {
            String[] fields = line.split("&");
            // Lines with fewer than three fields, such as an empty last line, are skipped, and
            // fields after the third are ignored.
            if (fields.length > 2 && username.equals(fields[0])) {
                // The first line of a name creates its list; later lines append to it, so a
                // repeated entry is listed twice.
                if (!favorites.containsKey(fields[1])) {
                    favorites.put(fields[1], new ArrayList<String>());
                }
                favorites.get(fields[1]).add(fields[2]);
            }
        }
        names.clear();
        // The key set of a LinkedHashMap keeps first-seen order, so names appear in file order.
        names.addAll(favorites.keySet());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        if (v.getId() == R.id.iv_left_back) {
            if (mSlidingMenu.isSecondaryMenuShowing()) {
                mSlidingMenu.showContent();
            } else {
                mSlidingMenu.showSecondaryMenu();
            }
        }
    }

    /** Hands the favourite's channels to live view, which opens it in collect mode. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String name = names.get(position);
        // The live-view list is cleared first, so it then holds only this favourite's channels.
        FList.getInstance().clearLiveViews();
        for (String entry : favorites.get(name)) {
            String did = entry.split("\\$")[0];
            // Channels are stored one-based and kept zero-based in ChannelInfo: "D1$2" gives
            // channel 1, labelled with the channel string and the number 2.
            int channel = Integer.parseInt(entry.split("\\$")[1]) - 1;
            DeviceInfo info = FList.getInstance().getDeviceInfoById(did);
            // a favourite may keep a device that has since been deleted
            if (info == null) {
                continue;
            }
            // The entry starts unchecked and takes its nickname and channel count from the device
            // that is known now.
            ChannelInfo channelInfo = new ChannelInfo(did, channel, false,
                    String.format(Locale.ENGLISH, "%s %d", getString(R.string.channel), channel + 1),
                    info.getNickName(), info.getChannelSize());
            channelInfo.favoName = name;
            FList.getInstance().addLiveViewData(channelInfo);
        }
        FList.setDeviceMenegment(true);
        // commit writes the name before it returns, unlike apply.
        session.edit().putString("favo_name", name).commit();
        MenuFragment menuFragment = (MenuFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MENU");
        // Without a menu fragment tagged "MENU", the list is filled but the screen does not
        // change.
        if (menuFragment != null) {
            menuFragment.jump2PlayItem();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final String name = names.get(position);
        new AlertDialog.Builder(mActivity).setTitle(name).setMessage(R.string.sure_to_delete)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // every line of the favourite starts with "user&name&"
                        FileOperation.delete2File2(mActivity, FileOperation.FavoriteFile, username + "&" + name + "&");
                        readFavorites();
                    }
                }).setNegativeButton(R.string.cancel, null).show();
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
