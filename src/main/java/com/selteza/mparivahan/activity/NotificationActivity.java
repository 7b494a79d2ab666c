/*
 * Hosts two notification tabs, general and advisory, in a ViewPager. It applies a saved language
 * choice and fixes the font scale before any views are built. The ACTIVE extra chooses the
 * starting tab. After the user returns from an overlay-permission screen, onActivityResult checks
 * the permission and drives a listener that either starts ChatHeadService or sends a timestamped
 * message to it. Every back path goes to the home screen, and each resume stops the service
 * shortly afterward.
 */
package com.selteza.mparivahan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.selteza.mparivahan.MyApplication;
import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.utility.AppUtils;
import com.selteza.mparivahan.utility.ChatHeadService;
import com.selteza.mparivahan.utility.ExtraKeys;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NotificationActivity extends AppCompatActivity {

    private ViewPager viewPager;
    TabLayout tabLayout;
    Toolbar toolbar;
    ImageView backImage;
    TextView backButton;
    private NotificationListener notificationListener;
    /**
     * Public static request codes, presumably used by the tab pages when they launch the
     * overlay-permission screen; onActivityResult maps 101 to listener flag 0 and 102 to flag 1.
     */
    public static int requestCodeGeneral = 101;
    public static int requestCodeAdvisory = 102;
    String root;
    /**
     * Defaults to 0, so an ACTIVE extra that is missing or unrecognised opens the first tab.
     */
    int selectedTab;

    /**
     * Builds a message whose text ends with the current time as yyyy-MM-dd HH:mm:ss and hands it
     * to ChatHeadService under ExtraKeys.EXTRA_MESSAGE.
     */
    private void sendTestNotification() {
        Date date = new Date();
        String message = "test by jordan  " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        Intent intent = new Intent(NotificationActivity.this, ChatHeadService.class);
        intent.putExtra(ExtraKeys.EXTRA_MESSAGE, message);
        startService(intent);
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        backImage = findViewById(R.id.back);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.pager);
        backButton = findViewById(R.id.back_btn);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitleColor(ContextCompat.getColor(this, R.color.white));
        String titleStr = getResources().getString(R.string.notifications);
        setTitle(titleStr);
    }

    /**
     * ROOT and ACTIVE are passed as extras for ChatHeadService to read.
     */
    private void startChatHeadService(String root, String active) {
        Intent intent = new Intent(this, ChatHeadService.class);
        intent.putExtra("ROOT", root);
        intent.putExtra("ACTIVE", active);
        startService(intent);
    }

    /**
     * The LANGUAGE preference defaults to "0". Only the exact value "Hn" selects Hindi, and every
     * other value, including the default, falls back to English.
     */
    private void applyLanguage() {
        String savedText = PreferenceHelper.getPreference(this, "LANGUAGE", "0");
        if (savedText.equals("Hn"))
            setLocale("hi");
        else
            setLocale("en");
    }

    /**
     * Builds a fresh Configuration whose only field set is the locale and pushes it into the
     * shared Resources, so later string lookups in this activity use that language.
     */
    public void setLocale(String lang) {
        Log.v("LANG", lang);
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = new Configuration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    /**
     * Unlike a task-clearing launch, this simply starts the home screen and finishes this one,
     * leaving earlier activities in the back stack.
     */
    private void goHome() {
        startActivity(new Intent(NotificationActivity.this, HomeActivityDesign.class));
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        finish();

    }

    /**
     * Copies the incoming configuration with fontScale forced to 1.0 so system text-size settings
     * do not resize this screen. The override is applied only on API 17 and above.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Keep the font scale fixed regardless of system settings
        Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
        configuration.fontScale = 1.0f;
        if (Build.VERSION.SDK_INT >= 17) {
            applyOverrideConfiguration(configuration);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Below API 23 overlay permission is granted at install time and canDrawOverlays does not
        // exist, so the method returns without acting.
        if (requestCode == requestCodeGeneral) {
            if (Build.VERSION.SDK_INT < 23) {
                return;
            }
            if (Settings.canDrawOverlays(this)) {
                // Flag 0 starts the chat-head service with the current root value as the active
                // name.
                notificationListener.onNotificationAction(0, root);
            } else {
                AppUtils.showAlertDialog(NotificationActivity.this, getString(R.string.grant_overlay_permission), getString(R.string.Ok),
                        "");
            }
        } else if (requestCode == requestCodeAdvisory) {
            if (Build.VERSION.SDK_INT < 23) {
                return;
            }
            if (Settings.canDrawOverlays(this)) {
                // Flag 1 sends the timestamped message instead.
                notificationListener.onNotificationAction(1, root);
            } else {
                AppUtils.showAlertDialog(NotificationActivity.this, getString(R.string.grant_overlay_permission), getString(R.string.Ok),
                        "");
            }
        }
    }

    @Override
    public void onBackPressed() {
        goHome();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_notifcation);
        MyApplication.currentActivity = this;
        // Any exception from the language setup is swallowed, so the screen still opens in the
        // existing locale.
        try {
            applyLanguage();
        } catch (Exception ex) {
        }
        if (Build.VERSION.SDK_INT >= 21)
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.statusbar));
        bindViews();
        setupToolbar();

        // "CHALLAN" selects tab 0 and "TOW" selects tab 1. The null checks prevent equals being
        // called on a missing extra.
        if (getIntent().getStringExtra("ACTIVE") != null && getIntent().getStringExtra("ACTIVE").equals("CHALLAN")) {
            selectedTab = 0;
        } else if (getIntent().getStringExtra("ACTIVE") != null && getIntent().getStringExtra("ACTIVE").equals("TOW")) {
            selectedTab = 1;
        }

        setSupportActionBar(toolbar);
        // Maps the flag from onActivityResult to an action: 0 starts the service with the
        // NOTIFICATION root and 1 sends the timestamped message. Any other flag does nothing.
        notificationListener = new NotificationListener() {
            @Override
            public void onNotificationAction(int flag, String activityName) {
                if (flag == 0) {
                    startChatHeadService("NOTIFICATION", activityName);
                } else if (flag == 1) {
                    sendTestNotification();
                }
            }
        };
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });

        // Two tabs are added, so the adapter below receives a count of 2.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.general_notification)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.advisory)));
        // 0 is TabLayout.GRAVITY_FILL, which spreads the tabs across the full width.
        tabLayout.setTabGravity(0);


        // A limit of 2 keeps both pages alive when switching tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new NotificationPagerAdapter(this, getSupportFragmentManager(), tabLayout.getTabCount()));
        // Swiping the pager updates the selected tab, and the tab listener below moves the pager
        // when a tab is tapped, keeping the two in sync both ways.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.setOffscreenPageLimit(2);
        // Must run after the adapter is set, otherwise there is no page to select.
        viewPager.setCurrentItem(selectedTab);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            goHome();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a 110 ms delay it stops ChatHeadService whenever this screen resumes, so any chat
        // head the service is showing goes away once the user is back here. The ROOT extra on a
        // stop intent is not delivered to the service.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(NotificationActivity.this, ChatHeadService.class);
                intent.putExtra("ROOT", "TRAFFIC");
                stopService(intent);
            }
        }, 110);
    }

    /**
     * Callback through which onActivityResult hands a tab index and activity name to the handler
     * built in onCreate.
     */
    public interface NotificationListener {
        void onNotificationAction(int flag, String activityName);
    }

}
