package com.selteza.mparivahan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.selteza.mparivahan.MyApplication;
import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.R;

/**
 * Lets the user pick the app's language. The choice is stored as "LANGUAGE": "Hn" for Hindi, "En"
 * for English (every screen reads any value other than "Hn" as English), and the home screen opens.
 */
public class ChooseLanguage extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Ignore the system font scale, as the other screens do.
        Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
        configuration.fontScale = 1.0f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            applyOverrideConfiguration(configuration);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_language);
        MyApplication.currentActivity = this;

        findViewById(R.id.language_english).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseLanguage("En");
            }
        });
        findViewById(R.id.language_hindi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseLanguage("Hn");
            }
        });
    }

    private void chooseLanguage(String language) {
        PreferenceHelper.putString(this, "LANGUAGE", language);
        Intent intent = new Intent(this, HomeActivityDesign.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        finish();
    }
}
