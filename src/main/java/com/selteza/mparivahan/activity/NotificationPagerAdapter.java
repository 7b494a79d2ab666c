/*
 * Supplies the notification pager with pages, building a fresh NotificationFragment whenever the
 * state pager asks for one.
 */
package com.selteza.mparivahan.activity;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selteza.mparivahan.fragment.NotificationFragment;

/** The notification screen's pages: general notifications first, then advisories. */
public class NotificationPagerAdapter extends FragmentStatePagerAdapter {
    private final int tabCount;

    public NotificationPagerAdapter(Context context, FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 gets general notifications; every other position up to tabCount gets
        // advisories, so a third tab would show advisories again.
        return NotificationFragment.newInstance(position == 0 ? NotificationFragment.TYPE_GENERAL : NotificationFragment.TYPE_ADVISORY);
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
