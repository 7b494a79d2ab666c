/*
 * Hosts a two-page emergency-profile editor in a pager that cannot be swiped, so the next card and
 * the back actions are the only ways to change page. Page 0 edits the profile details and page 1
 * handles relatives. The showingSecondPage flag, the pager position, the colour of the extra strip
 * and the next label are always changed together. An Intent whose CALLFROM extra is "EDITRELATIVE"
 * opens directly on page 1. Back from page 1 returns to page 0; back from page 0 opens the
 * Emergency screen and finishes.
 */
package com.selteza.mparivahan.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.selteza.mparivahan.MyApplication;
import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.fragment.EditEmergencyFragmentFactory;
import com.selteza.mparivahan.fragment.RelativesFragmentFactory;
import com.selteza.mparivahan.utility.NonSwipeableViewPager;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public class CreateEmergencyProfile extends AppCompatActivity {
    CardView nextCard;
    /**
     * Static, so the reference outlives this instance; onDestroy clears it only while it still
     * holds this instance's pager, leaving one set by a newer instance alone.
     */
    public static NonSwipeableViewPager viewPager;
    Toolbar toolbar;
    View extraView;
    TextView nextText;
    /**
     * Holds whichever fragment the adapter's getItem built most recently.
     */
    Fragment currentFragment = null;
    /**
     * True exactly while page 1 is in view; handleBack uses it to decide between returning to page
     * 0 and leaving the activity.
     */
    Boolean showingSecondPage = false;
    EmergencyPagerAdapter pagerAdapter;
    String callFrom;
    /**
     * Label text captured from the layout before anything replaces it, so handleBack can restore
     * it after the save label was shown.
     */
    CharSequence nextLabel;
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitleColor(getResources().getColor(R.color.white));
        setTitle(getResources().getString(R.string.edit_emergency_profile));
    }

    /**
     * Undoes the four changes made when moving to page 1: the flag, the pager item, the strip
     * colour and the label.
     */
    private void handleBack() {
        if(showingSecondPage){
            showingSecondPage=false;
            viewPager.setCurrentItem(0);
            extraView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            nextText.setText(nextLabel);
        } else{
            startActivity(new Intent(this,Emergency.class));
            overridePendingTransition(R.anim.activity_in,R.anim.activity_out);
            finish();
        }
    }


    private void findViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        viewPager = (NonSwipeableViewPager) findViewById(R.id.content);
        nextCard = (CardView) findViewById(R.id.next);
        extraView = findViewById(R.id.extra);
        nextText=(TextView) findViewById(R.id.next_text);
        // Has to run after setContentView and before onCreate may swap in the save label;
        // otherwise the saved label would not be the original one.
        nextLabel = nextText.getText();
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

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        applySavedLanguage();
        setContentView(R.layout.activity_create_emergency_profile);
        MyApplication.currentActivity = this;
        findViews();
        setupToolbar();
        pagerAdapter = new EmergencyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        callFrom =getIntent().getStringExtra("CALLFROM");
        // The null check comes first because a missing extra returns null; in that case the screen
        // stays on page 0 with the original label.
        if (callFrom != null && callFrom.equalsIgnoreCase("EDITRELATIVE")) {
            showingSecondPage = true;
            viewPager.setCurrentItem(1);
            extraView.setBackgroundColor(getResources().getColor(R.color.extra));
            nextText.setText(getResources().getString(R.string.save_emergency_profile));
        }
        // The next card: page 0 keeps its entries and moves on to the relatives, page 1 saves the
        // profile.
        nextCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int shown = viewPager.getCurrentItem();
                // Goes through every fragment the manager holds and acts only on the one whose
                // type matches the page in view. For example, on page 0 with both pages attached,
                // only the edit fragment's keepDetails runs.
                for (Fragment page : getSupportFragmentManager().getFragments()) {
                    if (shown == 0 && page instanceof EditEmergencyFragmentFactory) {
                        // Moves on only when keepDetails returns true; on false the user stays on
                        // page 0 and nothing else changes.
                        if (((EditEmergencyFragmentFactory) page).keepDetails()) {
                            showingSecondPage = true;
                            viewPager.setCurrentItem(1);
                            extraView.setBackgroundColor(getResources().getColor(R.color.extra));
                            nextText.setText(getResources().getString(R.string.save_emergency_profile));
                        }
                    } else if (shown == 1 && page instanceof RelativesFragmentFactory) {
                        ((RelativesFragmentFactory) page).saveProfile();
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            handleBack();
        }
        return true;
    }

    /**
     * getCount() reports two pages, so only positions 0 and 1 are requested. Each getItem(position) call builds
     * a new fragment and records it in currentFragment.
     */
    public class EmergencyPagerAdapter extends FragmentStatePagerAdapter {

        public EmergencyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call creates a fresh fragment instance, because FragmentStatePagerAdapter asks
            // again whenever a page's saved state is rebuilt.
            if (position == 0) {
                currentFragment = EditEmergencyFragmentFactory.newInstance("Edit Emergency");
            }
            else if (position == 1) {
                currentFragment = RelativesFragmentFactory.newInstance("Add Relatives");
            }
            return currentFragment;

        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Both pages have empty titles; any other position returns null.
            switch(position) {
                case 0:
                    return "";
                case 1:
                    return "";
            }
            return null;
        }

    }

    @Override
    protected void onDestroy() {
        // The identity comparison against this instance's view keeps a pager set by another
        // instance from being cleared.
        if (viewPager == findViewById(R.id.content)) {
            viewPager = null;
        }
        super.onDestroy();
    }
}
