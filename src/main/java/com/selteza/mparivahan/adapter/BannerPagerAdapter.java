package com.selteza.mparivahan.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/** The banner images at the top of the older home screen, one page each. */
public class BannerPagerAdapter extends PagerAdapter {
    private final Context context;
    private final ArrayList<Integer> banners;

    /** Takes a copy of the drawable ids: the home screen refills its own list on resume. */
    public BannerPagerAdapter(Context context, ArrayList<Integer> banners) {
        this.context = context;
        this.banners = new ArrayList<>(banners);
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setImageResource(banners.get(position));
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
