/*
 * Shows one pending tax transaction passed in through intent extras and lets the user continue its
 * payment. onCreate reads each extra into a string field, copies the non-empty display values into
 * text views, and wires the continue button to PendingPaymentTask. That task receives the web
 * view, the period, the payment date and the tax mode, plus the stored amounts and codes. Language
 * and a fixed font scale are applied as on the pay-tax screen, and back navigation returns to
 * RoadTax with the navigation values moved to new keys.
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
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.selteza.mparivahan.APIController;
import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.task.PendingPaymentTask;

import java.util.Locale;

public class PendingDetails extends AppCompatActivity {
    TextView headView, taxHeadView, transactionIdView, rcNoView, paymentDateView, fromView, toView, amountView, continueButton;
    /**
     * Surcharge, other charges and penalty code are never displayed; they are only passed on to
     * the payment task.
     */
    String callFrom, backHandle, taxDesc, transactionId, rcNumber, paymentDate, taxFrom, taxTo, taxHead, amount, surcharge, otherCharges, penaltyCode, taxMode;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before inflation so that the layout's strings use the saved language.
        applySavedLanguage();
        setContentView(R.layout.activity_pending_details);

        bindViews();
        setupToolbar();

        callFrom = getIntent().getStringExtra("CALLFROM");
        backHandle = getIntent().getStringExtra("BACKHANDLE");
        taxDesc = getIntent().getStringExtra("TAXDESC");
        taxHead = getIntent().getStringExtra("TAXHEAD");
        transactionId = getIntent().getStringExtra("TID");
        rcNumber = getIntent().getStringExtra("RC");
        paymentDate = getIntent().getStringExtra("PDATE");

        taxFrom = getIntent().getStringExtra("FROM");
        taxTo = getIntent().getStringExtra("TO");

        amount = getIntent().getStringExtra("AMOUNT");
        surcharge = getIntent().getStringExtra("SC");
        otherCharges = getIntent().getStringExtra("OC");
        penaltyCode = getIntent().getStringExtra("PC");
        taxMode = getIntent().getStringExtra("tax_mode");

        // Each display field is set only for a non-null, non-empty extra; otherwise the layout's
        // default text stays.
        if (taxDesc != null && taxDesc.length() > 0) {
            Log.e("headTextValue: ", taxDesc);
            taxHeadView.setText(taxDesc);
        }
        // The heading is a fixed string, whatever the extras hold.
        headView.setText(getString(R.string.mv_tax_vehicle));
        if (transactionId != null && transactionId.length() > 0)
            transactionIdView.setText(transactionId);
        if (rcNumber != null && rcNumber.length() > 0)
            rcNoView.setText(rcNumber);
        if (paymentDate != null && paymentDate.length() > 0)
            paymentDateView.setText(paymentDate);
        if (taxFrom != null && taxFrom.length() > 0)
            fromView.setText(taxFrom);
        if (taxTo != null && taxTo.length() > 0)
            toView.setText(taxTo);
        if (amount != null && amount.length() > 0)
            amountView.setText(amount);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds and starts a new task instance, handing it the web view together
                // with the period, payment date and tax mode.
                PendingPaymentTask pendingPaymentTask = new PendingPaymentTask(PendingDetails.this, webView, taxFrom, taxTo, paymentDate, taxMode);
                pendingPaymentTask.execute(APIController.getInstance().payTaxUrl(), transactionId, rcNumber, surcharge, otherCharges, penaltyCode, amount, callFrom, backHandle);
            }
        });


    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(R.string.pending_transaction);
    }

    private void bindViews() {
        headView = (TextView) findViewById(R.id.head_txt);
        taxHeadView = (TextView) findViewById(R.id.tax_head_txt);
        transactionIdView = (TextView) findViewById(R.id.transaction_id_txt);
        rcNoView = (TextView) findViewById(R.id.rc_no_txt);
        paymentDateView = (TextView) findViewById(R.id.payment_date_txt);
        fromView = (TextView) findViewById(R.id.from_txt);
        toView = (TextView) findViewById(R.id.to_txt);
        amountView = (TextView) findViewById(R.id.amount_txt);
        continueButton = (TextView) findViewById(R.id.cont_pay);
        webView = (WebView) findViewById(R.id.web_view);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            navigateBack();
        return true;
    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    /**
     * Each CALLFROM family leads back to RoadTax when matched ignoring case: the tax, FIT, NOC,
     * COA and DUPRC values, plus their PENDINDTRANSACTION and REPRINT variants. CTX then carries
     * callFrom and CALLFROM carries backHandle.
     */
    private void navigateBack() {
        super.onBackPressed();
        Intent intent = null;
        if (callFrom.equalsIgnoreCase("PAYTAX") || callFrom.equalsIgnoreCase("PENDINDTRANSACTION") || callFrom.equalsIgnoreCase("REPRINT")) {
            intent = new Intent(this, RoadTax.class);
        } else if (callFrom.equalsIgnoreCase("FIT") || callFrom.equalsIgnoreCase("PENDINDTRANSACTIONFIT") || callFrom.equalsIgnoreCase("REPRINTFIT")) {
            intent = new Intent(this, RoadTax.class);
        } else if (callFrom.equalsIgnoreCase("NOC") || callFrom.equalsIgnoreCase("PENDINDTRANSACTIONNOC") || callFrom.equalsIgnoreCase("REPRINTNOC")) {
            intent = new Intent(this, RoadTax.class);
        } else if (callFrom.equalsIgnoreCase("COA") || callFrom.equalsIgnoreCase("PENDINDTRANSACTIONCOA") || callFrom.equalsIgnoreCase("REPRINTCOA")) {
            intent = new Intent(this, RoadTax.class);
        } else if (callFrom.equalsIgnoreCase("DUPRC") || callFrom.equalsIgnoreCase("PENDINDTRANSACTIONDUPRC") || callFrom.equalsIgnoreCase("REPRINTDUPRC")) {
            intent = new Intent(this, RoadTax.class);
        }
        intent.putExtra("CTX", callFrom);
        intent.putExtra("CALLFROM", backHandle);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        finish();
    }

    /**
     * A stored "Hn" selects Hindi; anything else, including the default "0", selects English.
     */
    private void applySavedLanguage() {
        String language = PreferenceHelper.getPreference(this, "LANGUAGE", "0");
        String selectedLanguage = "en";
        if (language.equals("Hn"))
            selectedLanguage = "hi";
        setLocale(selectedLanguage);
    }

    /**
     * Builds a new configuration holding only the locale and pushes it into the resources before
     * setContentView inflates the layout.
     */
    public void setLocale(String mLang) {
        Locale myLocale = new Locale(mLang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = new Configuration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);

        // Keep text size independent of the system font scale
        Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
        configuration.fontScale = 1.0f;
        // Below API 17 no override is applied, so the system font scale still affects the text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            applyOverrideConfiguration(configuration);
    }
}
