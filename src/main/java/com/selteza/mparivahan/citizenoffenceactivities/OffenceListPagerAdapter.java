/*
 * Builds pages by position from a count the caller supplies: position 0 is OffenceListState and
 * every other position is OffenceState.
 */
package com.selteza.mparivahan.citizenoffenceactivities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/** The pages of the user's report list: reports in progress, then done ones. */
public class OffenceListPagerAdapter extends FragmentStatePagerAdapter {
    private final int count;

    public OffenceListPagerAdapter(FragmentManager manager, int count) {
        super(manager);
        this.count = count;
    }

    @Override
    public Fragment getItem(int position) {
        // With a count of 2, page 0 lists status "0" and page 1 lists status "1"; each call makes
        // a fresh fragment.
        return position == 0 ? new OffenceListState() : new OffenceState();
    }

    @Override
    public int getCount() {
        return count;
    }
}
