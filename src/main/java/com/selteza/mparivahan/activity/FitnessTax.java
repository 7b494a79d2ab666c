/*
 * Presents three cards for fitness tax services and routes each one to FitnessRCSearchActivity
 * with a different CTX tag and CALLFROM set to OLD, then finishes itself. onCreate reads the
 * CALLFROM and BACKHANDLE extras from the starting Intent and keeps them. Both the back key and
 * the toolbar's up arrow use them to return to HomeActivityDesign. Views must be bound in onCreate
 * before the listeners are set, because the card fields are used right after.
 */
package com.selteza.mparivahan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.selteza.mparivahan.R;

public class FitnessTax extends AppCompatActivity {

    /**
     * Filled by bindViews and null until onCreate runs it.
     */
    CardView payTaxCard, checkPendingCard, reprintReceiptCard;
    /**
     * Taken from the starting Intent in onCreate and sent back to HomeActivityDesign by
     * navigateBack; either one is null when its extra was absent.
     */
    String backHandle, callFrom;

    private void bindViews() {
        payTaxCard = (CardView)findViewById(R.id.pay_tax_card);
        checkPendingCard = (CardView)findViewById(R.id.check_pending_transaction);
        reprintReceiptCard = (CardView)findViewById(R.id.reprint_receipt);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow, whose taps arrive in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("Fitness Tax Services");
    }

    /**
     * Shared by the back key and the up arrow. It passes callFrom under CTX and backHandle under
     * CALLFROM to a new HomeActivityDesign, plays the back animation and finishes.
     */
    private void navigateBack() {
        super.onBackPressed();
        Intent intent = new Intent(FitnessTax.this, HomeActivityDesign.class);
        intent.putExtra("CTX", callFrom);
        intent.putExtra("CALLFROM", backHandle);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        finish();
    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fitness_tax);
        /**
         * Binding views
         */
        bindViews();
        /**
         * Toolbar
         */
        setupToolbar();
        callFrom = getIntent().getStringExtra("CALLFROM");
        backHandle = getIntent().getStringExtra("BACKHANDLE");
        /**
         * Actions on cards
         */
        payTaxCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(FitnessTax.this, FitnessRCSearchActivity.class);
                // The CTX value tells FitnessRCSearchActivity which service was chosen: FIT here,
                // and PENDINDTRANSACTIONFIT and REPRINTFIT for the other two cards.
                intent.putExtra("CTX", "FIT");
                intent.putExtra("CALLFROM","OLD");
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);

                // Finishing removes this screen from the back stack; the other two cards do the
                // same.
                FitnessTax.this.finish();
            }
        });
        checkPendingCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(FitnessTax.this, FitnessRCSearchActivity.class);
                intent.putExtra("CTX", "PENDINDTRANSACTIONFIT");
                intent.putExtra("CALLFROM","OLD");
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);

                FitnessTax.this.finish();
            }
        });
        reprintReceiptCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(FitnessTax.this, FitnessRCSearchActivity.class);
                intent.putExtra("CTX", "REPRINTFIT");
                intent.putExtra("CALLFROM","OLD");
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);

                FitnessTax.this.finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            navigateBack();
        }

        // Returns true for every item, so no menu selection reaches the default handling.
        return true;
    }
}
