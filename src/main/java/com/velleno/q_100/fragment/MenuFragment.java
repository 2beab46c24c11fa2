/*
 * Builds the left navigation menu from the login state kept in default shared preferences and
 * hands each selection to MainActivity. initData reads "isLogin", picks the icon array and fills
 * nine MenuModel rows: a header row, six titled rows, then two fixed rows. It binds them to the
 * ListView and re-checks a row. The field selected is shared by initData, onItemClick and the
 * jump2 methods; a tap on the row it names toggles MainActivity's status instead of switching.
 * initView must run before initData, because initData uses mListView.
 */
package com.velleno.q_100.fragment;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velleno.q_100.R;
import com.velleno.q_100.activity.MainActivity;
import com.velleno.q_100.adapter.MenuAdapter;
import com.velleno.q_100.model.MenuModel;
import com.velleno.q_100.util.DoubleClickAble;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private TypedArray mNavMenuIconsTypeArray;
    private List<MenuModel> menuModels;
    private String[] mNavMenuTitles;
    private MenuAdapter menuAdapter;
    private ListView mListView;
    /**
     * -1 means no row has been chosen yet, and initData then falls back to row 1; because it is a
     * field, a later initData call on the same instance re-checks the earlier choice.
     */
    private int selected = -1;
    private boolean isLogin;
    private SharedPreferences session;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        mListView = (ListView) view.findViewById(R.id.listview_left_menu);
        return view;
    }

    @Override
    protected void initData() {
        session = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A missing key reads as false, so the menu is built in its logged-out form.
        isLogin = session.getBoolean("isLogin", false);
        // 8 is only the starting capacity; nine rows are added below, so the list grows once.
        menuModels = new ArrayList<MenuModel>(8);

        // Titles come from the same array in both states; only the icon array depends on login.
        if (isLogin) {
            mNavMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
            mNavMenuIconsTypeArray = getResources().obtainTypedArray(
                    R.array.nav_drawer_icons);
        } else {
            mNavMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
            mNavMenuIconsTypeArray = getResources().obtainTypedArray(R.array.nav_drawer_icons_not_login);
        }

        // first entry shows the login hint or the signed-in account name
        if (!isLogin) {
            // Row 0 takes its text from a string or from preferences, never from mNavMenuTitles,
            // so title index 0 is not read; getResourceId returns -1 when the icon array has no
            // resource at that index.
            menuModels.add(new MenuModel(getString(R.string.unlogin_tips), mNavMenuIconsTypeArray.getResourceId(0, -1)));
        } else if (session.getBoolean("thirdPartyLogin", false)) {
            String thirdPartyName = session.getString("thirdPartyName", "");
            // An empty name is shown if the key was never stored.
            menuModels.add(new MenuModel(thirdPartyName, mNavMenuIconsTypeArray.getResourceId(0, -1)));
        } else {
            String account = session.getString("account", "");
            menuModels.add(new MenuModel(account, mNavMenuIconsTypeArray.getResourceId(0, -1)));
        }

        // Rows 1 to 6 pair title i with icon i, so the title array needs at least seven entries or
        // the index throws, while a short icon array only yields -1.
        menuModels.add(new MenuModel(mNavMenuTitles[1], mNavMenuIconsTypeArray.getResourceId(1, -1)));
        menuModels.add(new MenuModel(mNavMenuTitles[2], mNavMenuIconsTypeArray.getResourceId(2, -1)));
        menuModels.add(new MenuModel(mNavMenuTitles[3], mNavMenuIconsTypeArray.getResourceId(3, -1)));
        menuModels.add(new MenuModel(mNavMenuTitles[4], mNavMenuIconsTypeArray.getResourceId(4, -1)));
        menuModels.add(new MenuModel(mNavMenuTitles[5], mNavMenuIconsTypeArray.getResourceId(5, -1)));
        menuModels.add(new MenuModel(mNavMenuTitles[6], mNavMenuIconsTypeArray.getResourceId(6, -1)));
        // the demo centre page, whose menu button shows it is a section of this menu
        menuModels.add(new MenuModel(getString(R.string.demonstrat_center), android.R.drawable.ic_menu_info_details));
        // the alarm messages page (AlarmFragment), whose menu button also shows it is a section of this menu
        menuModels.add(new MenuModel(getString(R.string.push_alarm), android.R.drawable.ic_dialog_alert));

        // Recycled after the last getResourceId call; reading it after this point is not allowed.
        mNavMenuIconsTypeArray.recycle();
        menuAdapter = new MenuAdapter(getActivity(), menuModels);
        mListView.setAdapter(menuAdapter);
        mListView.setOnItemClickListener(this);
        // Example: on first build selected is -1, so row 1 is checked and selected becomes 1.
        if (selected != -1) {
            mListView.setItemChecked(selected, true);
            mListView.setSelection(selected);
        } else {
            selected = 1;
            mListView.setItemChecked(1, true);
            mListView.setSelection(1);
        }
    }

    /**
     * Rows 2, 3 and 1 in these jump methods are also the index passed to switchItem, so the menu
     * order and MainActivity's page indices must match.
     */
    public void jump2PlayItem() {
        mListView.setItemChecked(2,true);
        mListView.setSelection(2);
        selected = 2;
        ((MainActivity)mActivity).switchItem(2);
    }
    public void jump2PlayBackItem()
    {
        mListView.setItemChecked(3,true);
        mListView.setSelection(3);
        selected = 3;
        ((MainActivity)mActivity).switchItem(3);
    }

    public void jump2DeviceFragmentItem()
    {
        mListView.setItemChecked(1,true);
        mListView.setSelection(1);
        selected = 1;
        ((MainActivity)mActivity).switchItem(1);
        // After returning to row 1 the screen is locked to portrait.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rapid repeated taps are dropped.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        // Example: with selected 1 and a tap on row 1, only toggleStatus runs, and neither the
        // checked row nor selected changes.
        if (selected == position) {
            ((MainActivity) mActivity).toggleStatus();
            return;
        }
        // For the logged-out header row the check mark stays on the previous row while
        // MainActivity still switches to item 0; selected then becomes 0, so a second header tap
        // toggles instead.
        if (position == 0 && !isLogin) {
            mListView.setItemChecked(selected, true);
            mListView.setSelection(selected);
            ((MainActivity) mActivity).switchItem(position);
            selected = position;
        } else {
            mListView.setItemChecked(position, true);
            mListView.setSelection(position);
            ((MainActivity) mActivity).switchItem(position);
            selected = position;
        }
    }

    /**
     * Returns -1 only before initData has run.
     */
    public int getSelected() {
        return selected;
    }
}
