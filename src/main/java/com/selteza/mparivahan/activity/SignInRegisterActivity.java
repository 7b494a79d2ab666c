/*
 * Entry screen with two buttons, which open SignInActivity or SignUpActivity without a CALLFROM
 * extra. Before inflating, it applies the stored language and fixes the font scale. Leaving the
 * screen takes two back presses within two seconds: the first press shows a toast and sets a flag,
 * and a delayed task clears that flag.
 */
package com.selteza.mparivahan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.selteza.mparivahan.MyApplication;
import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.R;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public class SignInRegisterActivity extends AppCompatActivity {

    LinearLayout signInButton, signUpButton;
    /**
     * True only during the two seconds after a first back press. The delayed Runnable in
     * onBackPressed resets it.
     */
    private boolean exitPressed;

    private void bindViews() {
        signInButton = (LinearLayout) findViewById(R.id.sign_in);
        signUpButton = (LinearLayout) findViewById(R.id.sign_up);
    }

    /**
     * A stored "Hn" gives Hindi. Any other value, including the "0" default, gives English.
     */
    private void applyLanguage() {
        String language = PreferenceHelper.getString(SignInRegisterActivity.this, "LANGUAGE", "0");

        if (language.equals("Hn")) {
            language = "hi";
        } else {
            language = "en";
        }

        setLanguage(language);
    }

    /**
     * Fixes fontScale at 1.0 on API 17 and later, so the system font-size setting does not change
     * the layout.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        final Configuration override = new Configuration(base.getResources().getConfiguration());
        override.fontScale = 1.0f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            applyOverrideConfiguration(override);
        }
    }

    public void setLanguage(String lang) {
        Log.v("LANG", lang);
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = new Configuration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    /**
     * For example, a press at 0 s shows the toast, and a second press at 1.5 s exits. A second
     * press at 2.5 s instead finds the flag cleared and shows the toast again.
     */
    @Override
    public void onBackPressed() {
        if (exitPressed) {
            super.onBackPressed();
        } else {
            exitPressed = true;
            Toast.makeText(this, SignInRegisterActivity.this.getString(R.string.confirm_exit), Toast.LENGTH_SHORT).show();

            // A Handler created with no arguments posts to the current thread's looper, so the
            // reset runs on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPressed = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());

        // Errors while applying the language are ignored, so the layout still inflates.
        try {
            applyLanguage();
        } catch (Exception e) {
        }
        setContentView(R.layout.activity_sign_in_register);
        MyApplication.currentActivity = this;
        bindViews();
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the screen without a CALLFROM extra and without finishing this one, so
                // this screen stays below it. SignInActivity's back then uses default handling.
                startActivity(new Intent(SignInRegisterActivity.this, SignInActivity.class));
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SignInRegisterActivity.this, SignUpActivity.class));
            }
        });
    }
}
