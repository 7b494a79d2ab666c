package com.selteza.mparivahan.adapter;

import android.support.v4.app.FragmentManager;

/** Pages of the information screen: the same titled pager as TabPagerAdapter2. */
public class InformationPagerAdapter extends TabPagerAdapter2 {

    public InformationPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
