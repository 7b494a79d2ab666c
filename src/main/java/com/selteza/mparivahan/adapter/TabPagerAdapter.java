/*
 * Gives a ViewPager one page, the emergency profile fragment, which FragmentStatePagerAdapter may
 * destroy and later rebuild from saved state.
 */
package com.selteza.mparivahan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selteza.mparivahan.fragment.EmergencyProfileFragment;

/** The emergency screen's one page: the user's emergency profile. */
public class TabPagerAdapter extends FragmentStatePagerAdapter {

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // The pager calls this only when it holds no fragment for the page, so each call makes a
        // new one.
        return new EmergencyProfileFragment();
    }

    @Override
    public int getCount() {
        return 1;
    }
}
