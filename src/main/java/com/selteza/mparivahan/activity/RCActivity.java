/*
 * Hosts three registration-certificate fragments in a pager that cannot be swiped, driven by a
 * BottomBar. The CALLFROM extra chooses the first tab: "MRC", "SRC" and "RRC" select positions 0
 * to 2. The pager and the bar keep each other in step. A contact picked with request code 1 is
 * reduced to its last ten digits and written into RcFormFields.mobileNumberText. Back and up both
 * clear the RC_NUMBER preference and return to HomeActivityDesign. The font scale is fixed at 1.0.
 */
package com.selteza.mparivahan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

import com.selteza.mparivahan.MyApplication;
import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.form.RcFormFields;
import com.selteza.mparivahan.fragment.MyRcFragment;
import com.selteza.mparivahan.fragment.ReceivedRcFragment;
import com.selteza.mparivahan.fragment.ShareRcFragment;
import com.selteza.mparivahan.utility.NonSwipeableViewPager;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;
import com.crashlytics.android.Crashlytics;
import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class RCActivity extends AppCompatActivity {
    /**
     * Holds the three fragments in tab order. Positions 0, 1 and 2 must match the tab ids handled
     * in the bar listener.
     */
    private TabPagerAdapter adapter;
    NonSwipeableViewPager pager;
    BottomBar bottomBar;

    /**
     * Stays null when the extra is missing or empty, and the pager then opens on its default first
     * page.
     */
    String callFrom;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Ignore the system font scale
        Configuration override = new Configuration(newBase.getResources().getConfiguration());
        override.fontScale = 1.0f;
        // applyOverrideConfiguration needs API 17 or later. On older devices the system font scale
        // still applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            applyOverrideConfiguration(override);
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including a cancelled pick, is only logged.
        if (resultCode == Activity.RESULT_OK) {

            // Request code 1 is the contact pick. Any other code with RESULT_OK is ignored.
            if (reqCode == 1) {

                Cursor c = null;
                try {
                    Uri contactData = data.getData();
                    c = getContentResolver().query(contactData, null, null, null, null);
                    // Reads only the first row of the picked contact's data.
                    c.moveToFirst();

                    int phoneIndex = c.getColumnIndex(CommonDataKinds.Phone.NUMBER);

                    // Keep only the last 10 digits of the picked number
                    String number = c.getString(phoneIndex).replace(" ", "").replace("-", "");
                    // Spaces and hyphens are removed first. For example, "+00 12345-67890" becomes
                    // "+001234567890", 13 characters, and keeps the last 10, "1234567890". A
                    // number shorter than 10 is kept whole.
                    if (number != null) {
                        if (number.length() >= 10)
                            number = number.substring(number.length() - 10);
                    }
                    // Writes into a static field of RcFormFields. An exception here or above is
                    // caught and printed, and the field stays unchanged.
                    RcFormFields.mobileNumberText.setText(number);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        } else {
            // Logs every non-OK result under this message, whatever the request code.
            Log.e("MainActivity", "Failed to pick contact");
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the stored RC number and then leaves through the same path as the up button.
        PreferenceHelper.putString(this, "RC_NUMBER", "");
        exitToHome();
    }

    private void exitToHome()
    {
        // The default back handling finishes this activity. Home is then started with the back
        // animation so that it replaces this screen.
        super.onBackPressed();
        PreferenceHelper.putString(this, "RC_NUMBER", "");
        Intent i = new Intent(RCActivity.this, HomeActivityDesign.class);
        startActivity(i);
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        finish();
    }

    private void findViews()
    {
        pager = (NonSwipeableViewPager) findViewById(R.id.pager);
        bottomBar = (BottomBar)findViewById(R.id.bottomBar);
    }

    /**
     * Keeps fragments and titles in two parallel lists. addFragment appends to both, so index i in
     * one always pairs with index i in the other.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * All fragments must be added before the adapter is set on the pager, since getCount is
         * read from the list size.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is started before the layout is inflated.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_rc);
        // Registers this instance in a static field of MyApplication.
        MyApplication.currentActivity = this;
        findViews();

        // Only a non-null, non-empty value is kept. The comparisons below ignore case.
        if(getIntent().getStringExtra("CALLFROM") != null && getIntent().getStringExtra("CALLFROM").length()>0)
            callFrom = getIntent().getStringExtra("CALLFROM");

        // The order of addition fixes the positions: 0 is MyRcFragment, 1 is ShareRcFragment and 2
        // is ReceivedRcFragment.
        adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new MyRcFragment(), "TWO");
        adapter.addFragment(new ShareRcFragment(), "THREE");
        adapter.addFragment(new ReceivedRcFragment(), "FOUR");

        pager.setAdapter(adapter);

        // Open the tab requested by the caller
        if(callFrom != null && callFrom.equalsIgnoreCase("MRC"))
        {
            pager.setCurrentItem(0);
            bottomBar.selectTabAtPosition(0);
        }else if(callFrom != null && callFrom.equalsIgnoreCase("SRC"))
        {
            pager.setCurrentItem(1);
            bottomBar.selectTabAtPosition(1);
        }
        else if(callFrom != null && callFrom.equalsIgnoreCase("RRC"))
        {
            pager.setCurrentItem(2);
            bottomBar.selectTabAtPosition(2);
        }

        // Keeps the bottom bar on the same position when the pager changes page.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                bottomBar.selectTabAtPosition(position);
            }
        });

        // Maps each tab id to its pager position. An unknown id leaves the page unchanged.
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabId) {
                if (tabId == R.id.my_rc) {
                    pager.setCurrentItem(0);
                } else if (tabId == R.id.shared_rc) {
                    pager.setCurrentItem(1);
                }else if (tabId == R.id.received_rc) {
                    pager.setCurrentItem(2);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            exitToHome();
        }
        // Returns true for every menu item, so nothing reaches the default handling.
        return true;
    }
}
