/*
 * Runs the first-launch walkthrough. It applies the saved language, inflates the onboarding
 * layout, and gives OnboardingController the root view, a list of five pages and the application
 * context. The skip button and the controller's finish callback do the same three things: store
 * IS_FIRST_TIME as true through SessionManager, open ChooseLanguage, and finish this screen. The
 * locale is set before setContentView and before createPages reads its strings, so both the layout
 * text and the page text come from the chosen language.
 */
package com.selteza.mparivahan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.selteza.mparivahan.MyApplication;
import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.k.OnFinishListener;
import com.selteza.mparivahan.k.OnPageScrollListener;
import com.selteza.mparivahan.session.SessionManager;
import com.selteza.mparivahan.p.OnboardingController;
import com.selteza.mparivahan.p.OnboardingPage;

import io.fabric.sdk.android.Fabric;
import java.util.ArrayList;
import java.util.Locale;

public class PaperOnboarding extends AppCompatActivity {

    /**
     * A LinearLayout used as the skip control. Tapping it ends onboarding the same way the finish
     * callback does.
     */
    LinearLayout skipButton;

    /**
     * Builds a new Configuration holding only the new locale and pushes it into this activity's
     * Resources. Later getString calls resolve from it, e.g. "hi" selects values-hi strings where
     * they exist.
     */
    private void setLocale(String lang) {
        Log.v("LANG", lang);
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = new Configuration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    /**
     * Each page gets a title and description from string resources, white text for both, its own
     * background color, a large icon and a small icon. The list order is the page order handed to
     * the controller.
     */
    private ArrayList<OnboardingPage> createPages() {

        String description1 = getString(R.string.app_short_desc);
        String title1 = getString(R.string.app_name);

        OnboardingPage onboardingPage1 = new OnboardingPage(title1, getResources().getColor(R.color.white), description1, getResources().getColor(R.color.white),
                getResources().getColor(R.color.statusbar), R.drawable.mparivahan_logo_white, R.drawable.ic_app_small);

        String description2 = getString(R.string.search_public_rc_dl_desc);
        String title2 = getString(R.string.search_public_rc_dl);
        OnboardingPage onboardingPage2 = new OnboardingPage(title2, getResources().getColor(R.color.white), description2, getResources().getColor(R.color.white),
                getResources().getColor(R.color.teal_1), R.drawable.ic_public_search, R.drawable.ic_public_search_small);

        String description3 = getString(R.string.virtual_rc_dl_desc);
        String title3 = getString(R.string.virtual_rc_dl);
        OnboardingPage onboardingPage3 = new OnboardingPage(title3, getResources().getColor(R.color.white), description3, getResources().getColor(R.color.white),
                getResources().getColor(R.color.reject), R.drawable.ic_rc_dl, R.drawable.ic_rc_dl_small);


        String description4 = getString(R.string.share_rc_desc);
        String title4 = getString(R.string.share_rc);
        OnboardingPage onboardingPage4 = new OnboardingPage(title4, getResources().getColor(R.color.white), description4, getResources().getColor(R.color.white),
                getResources().getColor(R.color.btnRequest), R.drawable.ic_share, R.drawable.ic_share_small);

        String description5 = getString(R.string.qr_sticker_desc);
        String title5 = getString(R.string.generate_qr_sticker);
        OnboardingPage onboardingPage5 = new OnboardingPage(title5, getResources().getColor(R.color.white), description5, getResources().getColor(R.color.white),
                getResources().getColor(R.color.bgTitleLeft), R.drawable.ic_qr_code, R.drawable.ic_qr_small);


        // Built but not shown in the list
        String description6 = getString(R.string.notifications_desc);
        String title6 = getString(R.string.notifications);
        OnboardingPage onboardingPage6 = new OnboardingPage(title6, getResources().getColor(R.color.white), description6, getResources().getColor(R.color.white),
                getResources().getColor(R.color.material_deep_teal_20), R.drawable.ic_notification, R.drawable.ic_notification_small);


        ArrayList<OnboardingPage> onboardingPages = new ArrayList<>();

        // Only the first five pages are added, so the controller receives five pages.
        onboardingPages.add(onboardingPage1);
        onboardingPages.add(onboardingPage2);
        onboardingPages.add(onboardingPage3);
        onboardingPages.add(onboardingPage4);
        onboardingPages.add(onboardingPage5);

        return onboardingPages;
    }

    /**
     * Maps the saved LANGUAGE value to a locale code: exactly "Hn" gives "hi", while the default
     * "0" or any other value gives "en".
     */
    private void applySavedLanguage() {

        String lanCode = "en";
        if (PreferenceHelper.getString(this, "LANGUAGE", "0").equals("Hn")) {
            lanCode = "hi";
        }


        setLocale(lanCode);


    }

    /**
     * Forces a font scale of 1.0 from API 17 on, the same as the services screen, so onboarding
     * text ignores the system font size.
     */
    @Override
    protected void attachBaseContext(Context newBase) {

        super.attachBaseContext(newBase);
        // Ignore the system font scale
        Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
        configuration.fontScale = 1.0f;
        if (Build.VERSION.SDK_INT >= 17) {
            applyOverrideConfiguration(configuration);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is started first, so failures later in onCreate can be reported.
        Fabric.with(this, new Crashlytics());
        // Any failure while reading the preference or setting the locale is ignored. The device
        // locale then stays in place and the screen still opens.
        try {
            applySavedLanguage();
        } catch (Exception e) {

        }
        // Inflated after the locale update, so text resources in the layout use the chosen
        // language.
        setContentView(R.layout.onboarding_main_layout);
        // Publishes this activity in a static field on MyApplication, where other code can reach
        // it.
        MyApplication.currentActivity = this;
        skipButton = findViewById(R.id.skip);

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes IS_FIRST_TIME synchronously, so the value is stored before
                // ChooseLanguage starts.
                SharedPreferences.Editor editor = new SessionManager(PaperOnboarding.this).edit();
                editor.putBoolean("IS_FIRST_TIME", true);
                editor.commit();


                // Finishing here means pressing back from ChooseLanguage does not return to the
                // walkthrough.
                Intent intent = new Intent(PaperOnboarding.this, ChooseLanguage.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                finish();
            }
        });


        // The controller receives the application context, not this activity.
        OnboardingController onboardingController = new OnboardingController(findViewById(R.id.onboardingRootView), createPages(), getApplicationContext());
        // The scroll listener has an empty body, so scroll positions reach it and are dropped.
        onboardingController.setOnPageScrollListener(new OnPageScrollListener() {
            @Override
            public void onPageScrolled(int x, int width) {
            }
        });

        // Mirrors the skip handler step for step: store the flag, open ChooseLanguage with the
        // forward animation, finish.
        onboardingController.setOnFinishListener(new OnFinishListener() {
            @Override
            public void onFinish() {
                SharedPreferences.Editor editor = new SessionManager(PaperOnboarding.this).edit();
                editor.putBoolean("IS_FIRST_TIME", true);
                editor.commit();
                Intent intent = new Intent(PaperOnboarding.this, ChooseLanguage.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                finish();
            }
        });
    }

}
