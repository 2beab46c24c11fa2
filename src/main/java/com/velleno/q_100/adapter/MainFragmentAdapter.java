/*
 * Serves a fixed list of fragments, one per page, by position; the caller's list decides how many
 * pages there are and their order.
 */
package com.velleno.q_100.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a ViewPager, one fragment each.
 */
public class MainFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> list;

    public MainFragmentAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only for a page whose fragment is not yet in the
        // FragmentManager.
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
