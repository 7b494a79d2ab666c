/*
 * Shows a static about screen. onCreate starts crash reporting, switches the resource locale from
 * the stored LANGUAGE preference, inflates the layout and sets up a toolbar with no title. Both
 * the back key and the toolbar Up button reopen the home screen and close this one.
 */
package com.selteza.mparivahan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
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

public class About extends AppCompatActivity {

    private void initViews() {
    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_about));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("");
    }

    private void goBackHome() {
        startActivity(new Intent(this, HomeActivityDesign.class));
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        // finish removes this screen from the stack, so going back from the home screen does not
        // return here.
        finish();
    }

    private void applyLanguagePreference() {
        String l = PreferenceHelper.getString(this, "LANGUAGE", "0");
        // The stored value "Hn" selects "hi"; every other value, including the "0" default when
        // nothing is saved, selects "en".
        String lan = l.equals("Hn") ? "hi" : "en";
        setAppLocale(lan);
    }

    public void setAppLocale(String lan) {
        Log.v("LANG", lan);
        // Builds a fresh Configuration that carries only the new locale and pushes it into this
        // activity's Resources, so views inflated afterwards use the matching strings.
        Locale myLocale = new Locale(lan);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration config = new Configuration();
        config.locale = myLocale;
        res.updateConfiguration(config, dm);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        Configuration override = new Configuration(newBase.getResources().getConfiguration());

        // Pinning fontScale to 1.0 keeps the system font-size setting from enlarging this screen;
        // below API 17 the override is skipped and the system scale applies.
        override.fontScale = 1.0f;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            applyOverrideConfiguration(override);
        }
    }

    @Override
    public void onBackPressed() {
        goBackHome();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        try {
            // Runs before setContentView so the layout is inflated in the chosen locale; any
            // failure is swallowed and the device locale stays.
            applyLanguagePreference();
        } catch (Exception e) {
        }
        setContentView(R.layout.activity_about1);
        MyApplication.currentActivity = this;
        initViews();
        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            goBackHome();
        }
        // Returns true for every item, marking all menu selections as handled.
        return true;
    }

}
