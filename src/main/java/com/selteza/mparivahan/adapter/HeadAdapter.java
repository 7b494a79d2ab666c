package com.selteza.mparivahan.adapter;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;

/** The head list of the older home screen: the same service tiles as ServiceAdapter. */
public class HeadAdapter extends ServiceAdapter {

    public HeadAdapter(Context context, CoordinatorLayout coordinatorLayout) {
        super(context, coordinatorLayout);
    }
}
