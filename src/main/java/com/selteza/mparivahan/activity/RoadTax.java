/*
 * Menu screen for road tax services with three cards, each opening FitnessRCSearchActivity with
 * its own flow code in CTX (PAYTAX, PENDINDTRANSACTION or REPRINT) and CALLFROM set to "OLD", then
 * finishing itself. These are the same codes ReprintReceiptActivity maps back to this screen. Back
 * or the toolbar home button returns to HomeActivityDesign, forwarding the CALLFROM and BACKHANDLE
 * extras this screen was started with.
 */
package com.selteza.mparivahan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;

import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.R;

import java.util.Locale;

public class RoadTax extends AppCompatActivity {


    CardView payTaxCard, checkPendingCard, reprintCard;
    /**
     * Filled from the CALLFROM and BACKHANDLE extras in onCreate and used only when going back.
     */
    String callFrom, backHandle;
    private void bindViews() {
        payTaxCard = (CardView) findViewById(R.id.pay_tax_card);
        checkPendingCard = (CardView) findViewById(R.id.check_pending_transaction);
        reprintCard = (CardView) findViewById(R.id.reprint_receipt);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(R.string.road_tax_services);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        super.onBackPressed();
        Intent in  = new Intent(RoadTax.this, HomeActivityDesign.class);
        // The incoming CALLFROM value goes out under CTX, and BACKHANDLE goes out under CALLFROM.
        in.putExtra("CTX", callFrom);
        in.putExtra("CALLFROM",backHandle);
        startActivity(in);
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        finish();
    }
    private void applyLanguage() {
        // Only the stored value "Hn" selects Hindi; the default "0" or any other value selects
        // English.
        setLocale(PreferenceHelper.getPreference(this, "LANGUAGE", "0").equals("Hn") ? "hi" : "en");
    }

    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        // A fresh Configuration carries only the locale, so updateConfiguration switches the
        // activity's resources to that language.
        Configuration conf = new Configuration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    @Override
    protected void attachBaseContext(Context base) {

        super.attachBaseContext(base);

        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        // Fixing fontScale at 1.0 stops the system font size setting from scaling this screen's
        // text.
        configuration.fontScale = 1.0f; //0.85 small size, 1 normal size, 1,15 big etc
        if (Build.VERSION.SDK_INT >= 17)
            applyOverrideConfiguration(configuration);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language is applied before setContentView so the layout inflates with strings in
        // that language.
        applyLanguage();
        setContentView(R.layout.activity_road_tax);

        bindViews();
        setupToolbar();
        callFrom = getIntent().getStringExtra("CALLFROM");
        backHandle = getIntent().getStringExtra("BACKHANDLE");

        payTaxCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(RoadTax.this, FitnessRCSearchActivity.class);
                // Each card differs only in its CTX code; finishing here leaves the search screen
                // in place of this menu, and goBack in ReprintReceiptActivity later reopens this
                // screen.
                in.putExtra("CTX", "PAYTAX");
                in.putExtra("CALLFROM", "OLD");
                startActivity(in);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                finish();
            }
        });

        checkPendingCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(RoadTax.this, FitnessRCSearchActivity.class);
                in.putExtra("CTX", "PENDINDTRANSACTION");
                in.putExtra("CALLFROM", "OLD");
                startActivity(in);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                finish();
            }
        });

        reprintCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(RoadTax.this, FitnessRCSearchActivity.class);
                in.putExtra("CTX", "REPRINT");
                in.putExtra("CALLFROM", "OLD");
                startActivity(in);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                finish();
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id==android.R.id.home) {
            goBack();
        }
        // Every item is reported as handled, whether or not it is the home button.
        return true;
    }
}
