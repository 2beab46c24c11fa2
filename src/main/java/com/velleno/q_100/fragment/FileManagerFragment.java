/*
 * Hosts the four file lists as child fragments. Each list is created on first use and afterwards
 * hidden or shown by its tag. The parent and the lists talk through broadcasts: it sends the edit
 * toggle and the image or video type, and it receives the title-back state and photo counts. Its
 * state is the current tab, the edit mode and whether the back arrow is shown. The receiver is
 * registered on the activity in initData and unregistered in onDestroy.
 */
package com.velleno.q_100.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velleno.q_100.MyApplication;
import com.velleno.q_100.R;
import com.velleno.q_100.activity.MainActivity;

/**
 * The files section: tabs for the local files by device, by date, images only and videos only.
 * The title's right button switches the shown list's edit mode; while the device tab shows one
 * device's files, the left button goes back to the devices instead of opening the menu.
 */
public class FileManagerFragment extends BaseFragment implements View.OnClickListener {
    /**
     * TAGS, TAB_IDS and newTab share their indexes: 0 by device, 1 by date, 2 images, 3 videos.
     */
    private static final String[] TAGS = {"FILE_BY_DEVICE", "FILE_BY_TIME", "FILE_IMAGE", "FILE_VIDEO"};
    private static final int[] TAB_IDS = {R.id.tv_tab_device, R.id.tv_tab_time, R.id.tv_tab_image, R.id.tv_tab_video};
    private ImageView mLeftBtn, mRightBtn;
    private TextView mTitle;
    private TextView[] tabs = new TextView[TAB_IDS.length];
    /**
     * Stays at -1 until a tab is shown, so the first showTab has no fragment to hide.
     */
    private int current = -1;
    /**
     * Mirrored in the right button's icon by setEdit.
     */
    private boolean isEditPhoto = false;
    /**
     * True while the device tab shows one device's files, which turns the left button into a back
     * arrow.
     */
    private boolean isShowBack = false;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_file_manager, container, false);
        mLeftBtn = (ImageView) v.findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) v.findViewById(R.id.iv_right_back);
        mTitle = (TextView) v.findViewById(R.id.tv_top_title);
        for (int i = 0; i < TAB_IDS.length; i++) {
            tabs[i] = (TextView) v.findViewById(TAB_IDS[i]);
        }
        return v;
    }

    @Override
    protected void initData() {
        mLeftBtn.setBackgroundResource(R.drawable.top_menu_left_selector);
        mRightBtn.setBackgroundResource(R.drawable.images_edit);
        mTitle.setText(R.string.file_management);
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(FileManagerByTimesFragment.GET_IMAFE_TOTAL_SUCCESS);
        filter.addAction(FileManagerByTimesFragment.SET_IMAFE_DELETED_SUCCESS);
        filter.addAction(FileManagerByDeviceFragment.SET_TITLE_BACK_SUCCESS);
        // Registered on the activity, so onDestroy must unregister it on the same activity.
        getActivity().registerReceiver(receiver, filter);
        showTab(0);
    }

    private Fragment newTab(int index) {
        switch (index) {
            case 0:
                return new FileManagerByDeviceFragment();
            case 1:
                return new FileManagerByTimesFragment();
            case 2:
                return new FileImageFragment();
            // Any index outside 0 to 2 gives the video list.
            default:
                return new FileVideoFragment();
        }
    }

    private void showTab(int index) {
        // Tapping the tab that is already shown does nothing and keeps edit mode as it is.
        if (index == current) {
            return;
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (current >= 0) {
            ft.hide(getChildFragmentManager().findFragmentByTag(TAGS[current]));
        }
        // Each tab is created once and then shown again, so a list keeps its state across tab
        // switches.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(TAGS[index]);
        if (fragment == null) {
            ft.add(R.id.fl_file_content, newTab(index), TAGS[index]);
        } else {
            ft.show(fragment);
        }
        // commitNow applies the change at once, so later tag lookups find the new fragment.
        ft.commitNow();
        current = index;
        // Each list leaves its edit mode when shown again.
        setEdit(false);
        // Only the chosen tab is marked selected.
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
        // The image and video lists are told their type by broadcast each time showTab shows them.
        if (index == 2) {
            MyApplication.app.sendBroadcast(new Intent("FileManagerByTypeFragment_SET_TYPE_CHANGED_TO_IMAGE"));
        } else if (index == 3) {
            MyApplication.app.sendBroadcast(new Intent("FileManagerByTypeFragment_SET_TYPE_CHANGED_TO_VIDEO"));
        }
    }

    private void setEdit(boolean edit) {
        isEditPhoto = edit;
        mRightBtn.setBackgroundResource(edit ? R.drawable.image_cancel : R.drawable.images_edit);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_left_back) {
            if (isShowBack) {
                // Back from one device's files to the devices; the main screen's back key then
                // leaves the section again.
                MyApplication.app.sendBroadcast(new Intent(FileManagerByDeviceFragment.SET_TITLE_MENU_SUCCESS));
                Intent intent = new Intent(MainActivity.SET_IMAGE_BY_DEVICE_TRUE);
                intent.putExtra("isImageTrue", false);
                MyApplication.app.sendBroadcast(intent);
                // setTitleBack also turns edit mode off and puts the menu icon back.
                setTitleBack(false);
            } else {
                SlidingMenu slidingMenu = ((MainActivity) mActivity).getmSlidingMenu();
                if (slidingMenu.isSecondaryMenuShowing()) {
                    slidingMenu.showContent();
                } else {
                    slidingMenu.showSecondaryMenu();
                }
            }
        } else if (id == R.id.iv_right_back) {
            // The state is toggled first and then broadcast, so the lists receive the same state
            // the icon now shows.
            setEdit(!isEditPhoto);
            Intent intent = new Intent(FileManagerByTimesFragment.SET_IMAFE_CHECKED_SUCCESS);
            intent.putExtra("isEditPhoto", isEditPhoto);
            MyApplication.app.sendBroadcast(intent);
        } else {
            // An id that matches no tab changes nothing.
            for (int i = 0; i < TAB_IDS.length; i++) {
                if (TAB_IDS[i] == id) {
                    showTab(i);
                }
            }
        }
    }

    private void setTitleBack(boolean show) {
        isShowBack = show;
        setEdit(false);
        mLeftBtn.setBackgroundResource(show ? R.drawable.top_back_left_selector : R.drawable.top_menu_left_selector);
    }

    /**
     * Registered without a handler, so it runs on the main thread and can change the buttons
     * directly.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any other action, that is one of the two list actions, leaves edit mode when its
            // mPhotosSize extra is 0 or missing.
            if (FileManagerByDeviceFragment.SET_TITLE_BACK_SUCCESS.equals(action)) {
                setTitleBack(intent.getBooleanExtra("isShow", false));
            } else if (intent.getIntExtra("mPhotosSize", 0) == 0) {
                // Nothing left to edit.
                setEdit(false);
            }
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The shown list is hidden and shown with its section, and rescans when shown.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(TAGS[current]);
        if (fragment != null) {
            fragment.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onDestroy() {
        // The receiver is removed before the fragment is destroyed, because it holds this
        // fragment.
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }
}
