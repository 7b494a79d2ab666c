/*
 * Shows the terms screen in the app language saved in preferences, with the system font scale
 * pinned to 1.0. Back and the toolbar's up button both start HomeActivityDesign and finish this
 * activity, so the terms screen is not left on the back stack.
 */
package com.selteza.mparivahan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;

import com.crashlytics.android.Crashlytics;
import com.selteza.mparivahan.MyApplication;
import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.R;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public class TermsActivity extends AppCompatActivity {

    Toolbar toolbar;

    private void bindViews() {

        toolbar = findViewById(R.id.toolbar);
    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle("");
    }

    /**
     * Uses the reverse-direction animation pair so leaving looks like going back.
     */
    private void goHome() {
        startActivity(new Intent(TermsActivity.this, HomeActivityDesign.class));
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        finish();
    }

    /**
     * Copies the incoming configuration but fixes fontScale at 1.0, so the user's system text size
     * does not enlarge this layout; the override is applied only on API 17 and up.
     */
    @Override
    protected void attachBaseContext(Context newBase) {

        super.attachBaseContext(newBase);

        Configuration overrideConfiguration = new Configuration(newBase.getResources().getConfiguration());

        overrideConfiguration.fontScale = 1.0f;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            applyOverrideConfiguration(overrideConfiguration);
        }
    }

    @Override
    public void onBackPressed() {

        goHome();
    }

    /**
     * Only the stored value "Hn" selects Hindi; the default "0" and any other value select
     * English.
     */
    private void applyLanguage() {
        boolean lan = PreferenceHelper.getPreference(this, "LANGUAGE", "0").equals("Hn");

        if (lan)
            setLocale("hi");
        else
            setLocale("en");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());
        // The language is set before setContentView so the layout inflates with the chosen
        // locale's strings; a failure here is ignored and the current locale is kept.
        try {
            applyLanguage();
        } catch (Exception e) {
        }
        setContentView(R.layout.activity_terms_design);

        MyApplication.currentActivity = this;
        bindViews();
        setupToolbar();

    }

    /**
     * Replaces the resources' configuration with a fresh one holding only the locale, so it
     * affects views inflated after the call.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {

            goHome();
        }

        return true;
    }
}
