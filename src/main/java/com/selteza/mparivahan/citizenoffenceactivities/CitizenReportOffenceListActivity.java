/*
 * Shows the citizen's reported offences on two swipeable tabs, in-progress and done, whose pages
 * come from OffenceListPagerAdapter. onCreate sets up crash reporting, records itself in
 * MyApplication.currentActivity, binds the views and then wires the tabs and the pager so that
 * each one follows the other. The system back key, the back text and the back image all start
 * CitizenOffenceReportActivity with the reverse slide animation.
 */
package com.selteza.mparivahan.citizenoffenceactivities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selteza.mparivahan.MyApplication;
import com.selteza.mparivahan.R;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class CitizenReportOffenceListActivity extends AppCompatActivity {

    Toolbar toolbar;
    ImageView backImage;
    TabLayout tabLayout;
    private ViewPager viewPager;
    TextView backButton;

/**initiate views used in the class */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        backImage = findViewById(R.id.back);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.pager);
        backButton = findViewById(R.id.back_btn);
    }

/**Override back press to change the state */
    @Override
    public void onBackPressed() {
        // The default back handling runs first. Then CitizenOffenceReportActivity is started
        // explicitly and this activity is finished.
        super.onBackPressed();
        startActivity(new Intent(this, CitizenOffenceReportActivity.class));
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_citizen_report_offence_list);
        MyApplication.currentActivity = this;
        // initViews must run before setSupportActionBar and the listeners below, because they read
        // the fields it fills.
        initViews();
        setSupportActionBar(toolbar);

/**
 * for going back from this state
 * */
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(CitizenReportOffenceListActivity.this, CitizenOffenceReportActivity.class));
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                finish();

            }
        });
        // The back image does the same as the back text: it reopens the report screen and finishes
        // this activity.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(CitizenReportOffenceListActivity.this, CitizenOffenceReportActivity.class));
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                finish();
            }
        });


/**for handling the tabs */
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.in_progress)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.done)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The adapter takes the tab count, here 2, so both tabs must be added before the adapter
        // is built.
        final OffenceListPagerAdapter adapter = new OffenceListPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // This listener moves the tab indicator when the user swipes. The tab listener below moves
        // the pager when a tab is tapped, so the two stay in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions map straight to pager pages of the same index: 0 is in-progress
                // and 1 is done.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

}
