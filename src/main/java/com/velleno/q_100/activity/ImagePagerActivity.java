/*
 * Shows a swipeable gallery of image files whose paths arrive in the launching Intent, with a
 * position indicator, share and delete actions, and a layout that switches between portrait and
 * landscape. onCreate reads the path list and the start index, builds the pager adapter, and sends
 * the share and delete buttons to onClick, which reads the current page and the shared urls list.
 * Deleting removes the file, sends a broadcast, shrinks urls and rebuilds the adapter, so the
 * list, the pager and the indicator are updated together. The landscape layout is applied at
 * creation and again in onConfigurationChanged.
 */
package com.velleno.q_100.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleno.q_100.MyApplication;
import com.velleno.q_100.R;
import com.velleno.q_100.fragment.ImageDetailFragment;
import com.velleno.q_100.util.DoubleClickAble;
import com.velleno.q_100.view.HackyViewPager;

import java.io.File;
import java.util.ArrayList;

public class ImagePagerActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Bundle key for the page index saved in onSaveInstanceState; on restore it takes priority
     * over EXTRA_IMAGE_INDEX.
     */
    private static final String STATE_POSITION = "STATE_POSITION";
    /**
     * Callers put the zero-based starting page under EXTRA_IMAGE_INDEX (default 0) and the file
     * paths under EXTRA_IMAGE_URLS.
     */
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";

    private HackyViewPager mPager;
    private int pagerPosition;

    private ImageView mLeftBtn;
    private TextView mTitle;
    private TextView indicator;

    /**
     * Paths backing the pager. The adapter reads this field directly, so it decides both the page
     * count and each page's content, and deletions edit it in place.
     */
    private ArrayList<String> urls;

    private ImagePagerAdapter mAdapter;

    private RelativeLayout mHeaderBar;
    private LinearLayout fl_bottom;
    private LinearLayout land_fl_mode_change;
    private LinearLayout ll_share_photo, ll_del_photo;
    private LinearLayout land_ll_share_photo, land_ll_del_photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
        mPager = findViewById(R.id.pager);
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
        indicator = findViewById(R.id.indicator);
        String text = getString(R.string.viewpager_indicator, 1, urls.size());
        indicator.setText(text);
        // 更新下标
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so page 0 is shown as 1.
                String text = getString(R.string.viewpager_indicator, position + 1, urls.size());
                indicator.setText(text);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        // Runs after the listener is registered, so a jump to a non-zero start page fires
        // onPageSelected and replaces the "1 of n" text set above.
        mPager.setCurrentItem(pagerPosition);

        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        mTitle = (TextView) findViewById(R.id.tv_top_title);

        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle.setText(getString(R.string.images));

        ll_share_photo = (LinearLayout) findViewById(R.id.ll_share_photo);
        ll_del_photo = (LinearLayout) findViewById(R.id.ll_del_photo);
        mHeaderBar = findViewById(R.id.image_title);
        fl_bottom = findViewById(R.id.fl_bottom);
        land_ll_share_photo = findViewById(R.id.land_ll_share_photo);
        land_ll_del_photo = findViewById(R.id.land_ll_del_photo);
        land_fl_mode_change = findViewById(R.id.land_fl_mode_change);
        ll_share_photo.setOnClickListener(this);
        ll_del_photo.setOnClickListener(this);
        land_ll_share_photo.setOnClickListener(this);
        land_ll_del_photo.setOnClickListener(this);
        // Applies the landscape layout when the activity starts already in landscape, matching the
        // landscape branch of onConfigurationChanged; portrait leaves the views as inflated.
        if (isScreenChange()) {
            mHeaderBar.setVisibility(View.GONE);
            fl_bottom.setVisibility(View.GONE);
            land_fl_mode_change.setVisibility(View.VISIBLE);
            MyApplication.showOrHideFullScreen(this, true);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            indicator.setLayoutParams(layoutParams);
        }
    }

    /**
     * Returns RESULT_OK with returnImageDetail set to true; the header back button calls finish()
     * directly and sets no result.
     */
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("returnImageDetail", true);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    /**
     * Pages are fragments built from urls on demand. FragmentStatePagerAdapter can drop pages and
     * recreate them later, so getItem always reads the current list.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Gives zero pages when no list was passed.
            return urls == null ? 0 : urls.size();
        }

        @Override
        public Fragment getItem(int position) {
            return ImageDetailFragment.newInstance(urls.get(position));
        }

    }

    @Override
    public void onClick(View v) {
        // Ignores the tap when DoubleClickAble.isFastDoubleClick() returns true, so a quick repeat
        // does not open two choosers or two dialogs.
        if (DoubleClickAble.isFastDoubleClick()) return;
        switch (v.getId()) {
            // The portrait and landscape buttons share each action.
            case R.id.land_ll_share_photo:
            case R.id.ll_share_photo:
                String photoUrl = urls.get(mPager.getCurrentItem());
                Uri uri = null;
                File file = new File(photoUrl);
                if (Build.VERSION.SDK_INT >= 24) {
                    uri = FileProvider.getUriForFile(ImagePagerActivity.this, getPackageName() + ".fileProvider", file);
                } else {
                    uri = Uri.fromFile(new File(photoUrl));
                }
                //由文件得到uri
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("image/*");
                // Wraps the send in a chooser titled with R.string.share.
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
                break;
            case R.id.land_ll_del_photo:
            case R.id.ll_del_photo:
                new AlertDialog.Builder(ImagePagerActivity.this).setMessage(R.string.sure_to_delete)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The page is read when the user confirms, not when the dialog
                                // opened.
                                int position = mPager.getCurrentItem();
                                String url = urls.get(position);
                                if (url != null) {
                                    deleteImageByPath(url);
                                    delVideoSuccess();
                                    urls.remove(url);
                                    // Deleting the only remaining image closes the viewer.
                                    if (urls.size() == 0) {
                                        finish();
                                        return;
                                    } else {
                                        // A new adapter is set instead of calling
                                        // notifyDataSetChanged, because FragmentStatePagerAdapter
                                        // by default keeps existing pages in place. Replacing the
                                        // adapter rebuilds every page from the shortened list.
                                        mAdapter = new ImagePagerAdapter(getSupportFragmentManager());
                                        mPager.setAdapter(mAdapter);
                                        // If the deleted image was the last page, its index now
                                        // points past the end, so the previous page is shown. With
                                        // 3 images and page 2 deleted, size becomes 2, the
                                        // indicator gets (2, 2) and item 1 is selected. Otherwise
                                        // the next image moves into the same index: deleting page
                                        // 0 of 3 gives (1, 2) and item 0. The text is set here
                                        // because selecting an index may not fire onPageSelected.
                                        if (position == urls.size()) {
                                            String text = getString(R.string.viewpager_indicator, position, urls.size());
                                            indicator.setText(text);
                                            mPager.setCurrentItem(position - 1);
                                        } else {
                                            String text = getString(R.string.viewpager_indicator, position + 1, urls.size());
                                            indicator.setText(text);
                                            mPager.setCurrentItem(position);
                                        }
                                    }
                                }
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
                break;
        }
    }

    /**
     * Removes the file at path; the boolean returned by File.delete is not checked.
     */
    private static void deleteImageByPath(String path) {
        File f = new File(path);
        f.delete();
    }

    /**
     * After each deletion, broadcasts the action MP4PlayActivity_DEL_VIDEO_SUCCESS to any receiver
     * registered for it.
     */
    private static void delVideoSuccess() {
        Intent intent = new Intent();
        intent.setAction("MP4PlayActivity_DEL_VIDEO_SUCCESS");
        MyApplication.app.sendBroadcast(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape hides the header and bottom bar, shows the landscape action row, goes full
        // screen and pins the indicator to the parent's bottom. Any other orientation undoes each
        // of these; passing 0 to addRule clears the ALIGN_PARENT_BOTTOM rule.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mHeaderBar.setVisibility(View.GONE);
            fl_bottom.setVisibility(View.GONE);
            land_fl_mode_change.setVisibility(View.VISIBLE);
            MyApplication.showOrHideFullScreen(this, true);
            //更改&横屏&竖屏
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            indicator.setLayoutParams(layoutParams);
        } else {
            mHeaderBar.setVisibility(View.VISIBLE);
            fl_bottom.setVisibility(View.VISIBLE);
            land_fl_mode_change.setVisibility(View.GONE);
            MyApplication.showOrHideFullScreen(this, false);
            //更改&横屏&竖屏
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            indicator.setLayoutParams(layoutParams);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns true only for landscape; portrait and any other value, such as undefined, give
     * false.
     */
    public boolean isScreenChange() {
        Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        return false;
    }
}
