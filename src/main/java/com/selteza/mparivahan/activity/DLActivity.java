/*
 * Shows the driving-licence screen: a pager that cannot be swiped, filled by a list-backed
 * adapter, kept in step with a bottom bar. Two listeners mirror the pager's page to the bar's tab
 * and the bar's tab to the pager. The saved "DL_NUMBER" preference is reset to "0" on back, on the
 * toolbar home arrow and in onDestroy, so every way out leaves it at "0". onCreate sets the locale
 * before the layout, then builds the adapter, attaches it and starts on page 0.
 */
package com.selteza.mparivahan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MenuItem;

import com.selteza.mparivahan.MyApplication;
import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.fragment.DlDashFragment;
import com.selteza.mparivahan.fragment.DlFragment;
import com.selteza.mparivahan.utility.NonSwipeableViewPager;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;
import com.crashlytics.android.Crashlytics;
import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DLActivity extends AppCompatActivity {
    NonSwipeableViewPager viewPager;
    BottomBar bottomBar;
    String callFrom;
    DlDashFragment placeholderFragment;
    Calendar calendar;
    private TabPagerAdapter pagerAdapter;

    /**
     * Keeps fragments and titles in two parallel lists filled only by addFragment, so index i of
     * each list belongs to the same page. getCount follows the fragment list, and
     * FragmentPagerAdapter keeps each fragment once it has been created.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<String>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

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

    /**
     * Resets DL_NUMBER to "0", opens the home screen with the backward animation, and finishes so
     * this activity does not remain underneath.
     */
    private void clearDlAndGoHome() {
        PreferenceHelper.setString(this,"DL_NUMBER","0");
        startActivity(new Intent(this, HomeActivityDesign.class));
        overridePendingTransition(R.anim.activity_back_in,R.anim.activity_back_out);
        finish();
    }

    private void findViews() {
        viewPager = (NonSwipeableViewPager) findViewById(R.id.pager);
        bottomBar=(BottomBar) findViewById(R.id.bottomBar);
    }

    private void applySavedLanguage() {
        String language=PreferenceHelper.getString(this,"LANGUAGE","0");
        if( language.equals("Hn")){
            setLocale("hi");
        } else{
            setLocale("en");
        }

    }
    public void setLocale(String lang) {

        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = new Configuration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);

    }

    /**
     * Pins fontScale to 1.0 on a copy of the incoming configuration, so the system font size does
     * not scale this screen; this takes effect only on API 17 and above.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);

        Configuration override = new Configuration(newBase.getResources().getConfiguration());
        override.fontScale = 1.0f;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            applyOverrideConfiguration(override);
        }
    }

    @Override
    public void onBackPressed() {
       PreferenceHelper.setString(this,"DL_NUMBER","0");
        clearDlAndGoHome();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        applySavedLanguage();
        setContentView(R.layout.activity_dl);
        MyApplication.currentActivity = this;
        findViews();

        placeholderFragment = new DlDashFragment();
        calendar =Calendar.getInstance();
 // Stores CALLFROM only when it is present and non-empty; otherwise callFrom stays null and
 // neither equalsIgnoreCase branch below runs.
 if(getIntent().getStringExtra("CALLFROM")!=null&&getIntent().getStringExtra("CALLFROM").length()>0){
     callFrom =getIntent().getStringExtra("CALLFROM");
 }
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // The only page added, placed at position 0 with the title "TWO".
        pagerAdapter.addFragment(new DlFragment(), "TWO");
        if(callFrom!=null&&callFrom.equalsIgnoreCase("NDL")){
            viewPager.setCurrentItem(0);
            bottomBar.selectTabAtPosition(0);
        }else if(callFrom!=null &&callFrom.equalsIgnoreCase("MDL")){
            viewPager.setCurrentItem(0);
            bottomBar.selectTabAtPosition(0);
        }
        // The adapter is attached before setCurrentItem(0), so that position is applied to a pager
        // that has pages.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the bottom bar's selected tab in line with whichever page the pager shows.
                bottomBar.selectTabAtPosition(position);
            }
        });
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabId) {
                // Only the my_dl tab moves the pager; any other tab id leaves it unchanged.
                if (tabId == R.id.my_dl) {
                    viewPager.setCurrentItem(1);
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the activity being destroyed by any route still leaves
        // DL_NUMBER at "0".
        PreferenceHelper.setString(this,"DL_NUMBER","0");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            clearDlAndGoHome();
        }
        // Returns true for every item, so any menu event counts as handled.
        return true;
    }
}
