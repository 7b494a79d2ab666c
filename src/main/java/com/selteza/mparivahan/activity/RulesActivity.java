/*
 * Shows ten road-safety rule pages through an OnboardingController attached to the layout's root
 * view. onCreate inflates the layout, binds the skip view and reads the CALLFROM extra. It then
 * builds the pages with createRulePages and registers listeners. The skip view always closes the
 * screen, while the finish callback closes it only when CALLFROM is "OLD". attachBaseContext runs
 * before onCreate and pins the font scale, so text sizes ignore the system setting.
 */
package com.selteza.mparivahan.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.selteza.mparivahan.MyApplication;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.k.OnFinishListener;
import com.selteza.mparivahan.k.OnPageScrollListener;
import com.selteza.mparivahan.p.OnboardingController;
import com.selteza.mparivahan.p.OnboardingPage;

import io.fabric.sdk.android.Fabric;
import java.util.ArrayList;

public class RulesActivity extends AppCompatActivity {

    /**
     * Clickable skip view set by bindViews; it must be bound before onCreate attaches its click
     * listener.
     */
    LinearLayout skipLayout;

    /**
     * Value of the CALLFROM intent extra, compared with "OLD" when the pages finish.
     */
    String callFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.onboarding_main_layout);
        // Stores this screen in a static field of MyApplication as the current activity.
        MyApplication.currentActivity = this;

        // Must run after setContentView, because findViewById searches the inflated layout; run
        // earlier, skipLayout would be null and the listener call below would throw.
        bindViews();

        // getStringExtra returns null when the intent has no CALLFROM extra.
        callFrom=getIntent().getStringExtra("CALLFROM");

        skipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping closes the screen whatever callFrom holds.
                finish();
            }
        });

        // The controller gets the root view, the ten pages in display order and the application
        // context.
        OnboardingController onboardingController = new OnboardingController(findViewById(R.id.onboardingRootView), createRulePages(), getApplicationContext());

        // Scroll events are received but ignored.
        onboardingController.setOnPageScrollListener(new OnPageScrollListener() {
            @Override
            public void onPageScrolled(int pageNumber, int position) {
            }
        });

        onboardingController.setOnFinishListener(new OnFinishListener() {
            @Override
            public void onFinish() {
                // Only the "OLD" caller has the screen closed here; for any other value this
                // callback leaves the activity open after the last page.
                if (callFrom.equals("OLD"))
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);

        //This will lock/ignore font scale change
        Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
        // Copying the base configuration keeps its other settings and forces only a 1.0 scale, so
        // a system scale of 1.3 no longer enlarges text in this screen.
        configuration.fontScale = 1.0f;

        // The override is applied only from API 17 upward, so older devices keep the system font
        // scale. applyOverrideConfiguration must be called before the context's resources are
        // first used, which is why it is done here rather than in onCreate.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            applyOverrideConfiguration(configuration);
        }
    }

    private void bindViews() {
        skipLayout=(LinearLayout)findViewById(R.id.skip);
    }

    /**
     * Builds the pages in display order. Each page gets a heading string and a content string,
     * both in white, then a page colour and two drawables. Pages three and four share the same
     * page colour.
     */
    private ArrayList<OnboardingPage> createRulePages(){

        OnboardingPage onboardingPage1 = new OnboardingPage(this.getString(R.string.stop_slow_down), getResources().getColor(R.color.white),
                this.getString(R.string.stop_slow_down_content), getResources().getColor(R.color.white),
                getResources().getColor(R.color.stop), R.drawable.stop_or_slow_down, R.drawable.one);

        OnboardingPage onboardingPage2 = new OnboardingPage(this.getString(R.string.buckle_up), getResources().getColor(R.color.white),
                this.getString(R.string.buckle_up_content), getResources().getColor(R.color.white),
                getResources().getColor(R.color.md_blue_700), R.drawable.buckle_up, R.drawable.two);

        OnboardingPage onboardingPage3 = new OnboardingPage(this.getString(R.string.obey_traffic_rules), getResources().getColor(R.color.white),
                this.getString(R.string.obey_traffic_rules_content), getResources().getColor(R.color.white),
                getResources().getColor(R.color.obey_traffic_rules_content), R.drawable.obey_traffics_rules_and_sign, R.drawable.three);

        OnboardingPage onboardingPage4 = new OnboardingPage(this.getString(R.string.obey_speed_limits), getResources().getColor(R.color.white),
                this.getString(R.string.obey_speed_limits_content), getResources().getColor(R.color.white),
                getResources().getColor(R.color.obey_traffic_rules_content), R.drawable.obey_speed_limits, R.drawable.four);

        OnboardingPage onboardingPage5 = new OnboardingPage(this.getString(R.string.keep_vehicle_fit), getResources().getColor(R.color.white),
                this.getString(R.string.keep_vehicle_fit_content), getResources().getColor(R.color.white),
                getResources().getColor(R.color.vehicle_fit), R.drawable.keep_vehicle_fit, R.drawable.five);

        OnboardingPage onboardingPage6 = new OnboardingPage(this.getString(R.string.never_use_mobile), getResources().getColor(R.color.white),
                this.getString(R.string.never_use_mobile_content), getResources().getColor(R.color.white),
                getResources().getColor(R.color.mobile_while_driving), R.drawable.never_use_mobile_while_driving, R.drawable.six);

        OnboardingPage onboardingPage7 = new OnboardingPage(this.getString(R.string.wear_helmet), getResources().getColor(R.color.white),
                this.getString(R.string.wear_helmet_content), getResources().getColor(R.color.white),
                getResources().getColor(R.color.wear_helmet), R.drawable.wear_helmet, R.drawable.seven);

        OnboardingPage onboardingPage8 = new OnboardingPage(this.getString(R.string.never_drive_danger), getResources().getColor(R.color.white),
                this.getString(R.string.never_drive_danger_content), getResources().getColor(R.color.white),
                getResources().getColor(R.color.never_drive_danger), R.drawable.never_drive_dangerously, R.drawable.eight);

        OnboardingPage onboardingPage9 = new OnboardingPage(this.getString(R.string.be_courteous), getResources().getColor(R.color.white),
                this.getString(R.string.be_courteous_content), getResources().getColor(R.color.white),
                getResources().getColor(R.color.be_courteous), R.drawable.be_courteous, R.drawable.nine);

        OnboardingPage onboardingPage10 = new OnboardingPage(this.getString(R.string.never_mix_drink_and_drive), getResources().getColor(R.color.white),
                this.getString(R.string.never_mix_drink_and_drive_content), getResources().getColor(R.color.white),
                getResources().getColor(R.color.never_mix), R.drawable.never_mix_drinking_and_driving, R.drawable.ten);

        // Insertion order fixes the order in which the pages are shown, from first to tenth.
        ArrayList<OnboardingPage> listPage=new ArrayList<>();
        listPage.add(onboardingPage1);
        listPage.add(onboardingPage2);
        listPage.add(onboardingPage3);
        listPage.add(onboardingPage4);
        listPage.add(onboardingPage5);
        listPage.add(onboardingPage6);
        listPage.add(onboardingPage7);
        listPage.add(onboardingPage8);
        listPage.add(onboardingPage9);
        listPage.add(onboardingPage10);
        return listPage;
    }
}
