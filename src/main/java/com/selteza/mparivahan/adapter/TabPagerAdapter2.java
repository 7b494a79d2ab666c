/*
 * Two parallel lists, fragments and titles, are filled together by addFragment, so index i of each
 * describes the same page; the pager reads them through getItem, getCount and getPageTitle.
 */
package com.selteza.mparivahan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of titled fragments for a ViewPager with tabs. Page indices follow the order of
 * addFragment.
 */
public class TabPagerAdapter2 extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter2(FragmentManager fm) {
        super(fm);
    }

    /**
     * Adding to both lists at once keeps them the same length, so getPageTitle has a title for
     * every position getCount allows.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
