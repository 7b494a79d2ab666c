/*
 * Offers three cards that each open the vehicle search screen with a different CTX code and
 * CALLFROM "OLD", then close this screen. The CALLFROM and BACKHANDLE extras received at launch
 * are kept in fields. On back or Up they are handed to the home screen under the CTX and CALLFROM
 * keys, so the values change keys on the way back.
 */
package com.selteza.mparivahan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.MenuItem;
import android.view.View;

import com.selteza.mparivahan.R;

public class ChangeAddressTax extends AppCompatActivity {

    CardView payTaxCard, pendingTransactionCard, reprintReceiptCard;
    /**
     * contextValue holds the incoming CALLFROM extra and backHandle holds the incoming BACKHANDLE;
     * either is null when the caller did not send it.
     */
    String contextValue,backHandle;

    private void bindViews() {
        payTaxCard = (CardView) findViewById(R.id.pay_tax_card);
        pendingTransactionCard = (CardView) findViewById(R.id.check_pending_transaction);
        reprintReceiptCard = (CardView) findViewById(R.id.reprint_receipt);
    }

    private void setupToolbar() {
        android.support.v7.widget.Toolbar toolBar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("Change Address Tax");
    }

    private void goBackHome() {
        // The default back handling runs first, then the home screen opens with the saved values.
        // The same path serves both the back key and the toolbar Up button.
        super.onBackPressed();
        Intent intent = new Intent(ChangeAddressTax.this, HomeActivityDesign.class);
        intent.putExtra("CTX", contextValue);
        intent.putExtra("CALLFROM", backHandle);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        finish();
    }

    @Override
    public void onBackPressed() {
        goBackHome();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coa_tax);
        bindViews();
        setupToolbar();
        // These are only read later by goBackHome, so reading them here, after the views are
        // bound, is early enough.
        contextValue = getIntent().getStringExtra("CALLFROM");
        backHandle = getIntent().getStringExtra("BACKHANDLE");
        payTaxCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChangeAddressTax.this, FitnessRCSearchActivity.class);
                // The CTX string is the only thing that differs between the three card handlers.
                // Each handler finishes this screen, so going back from search does not land here.
                intent.putExtra("CTX", "COA");
                intent.putExtra("CALLFROM", "OLD");
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                finish();
            }
        });
        pendingTransactionCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChangeAddressTax.this, FitnessRCSearchActivity.class);
                intent.putExtra("CTX", "PENDINDTRANSACTIONCOA");
                intent.putExtra("CALLFROM", "OLD");
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                finish();
            }
        });
        reprintReceiptCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChangeAddressTax.this, FitnessRCSearchActivity.class);
                intent.putExtra("CTX", "REPRINTCOA");
                intent.putExtra("CALLFROM", "OLD");
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            goBackHome();
        }
        // Returns true for any item, so every menu selection counts as handled.
        return true;
    }
}
