/*
 * Menu screen for duplicate RC services. Each of its three cards opens FitnessRCSearchActivity in
 * a different mode, set through CTX as DUPRC, PENDINDTRANSACTIONDUPRC or REPRINTDUPRC, always with
 * CALLFROM "OLD", and then finishes this screen. The incoming CALLFROM and BACKHANDLE extras are
 * kept only to be handed back to HomeActivityDesign on back navigation.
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

public class DuplicateRCTax extends AppCompatActivity {
    CardView payTaxCard;
    CardView pendingTransactionCard;
    CardView reprintReceiptCard;
    String callFrom;
    String backHandle;
    private void bindViews() {
        payTaxCard=findViewById(R.id.pay_tax_card);
        pendingTransactionCard=findViewById(R.id.check_pending_transaction);
        reprintReceiptCard=findViewById(R.id.reprint_receipt);


    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("Duplicate RC");
    }

    /**
     * The stored values are passed back swapped: callFrom goes out as CTX and backHandle as
     * CALLFROM. super.onBackPressed is used to avoid re-entering the override.
     */
    private void goBackToHome() {
        super.onBackPressed();
        Intent intent=new Intent(DuplicateRCTax.this,HomeActivityDesign.class);
        intent.putExtra("CTX",callFrom);
        intent.putExtra("CALLFROM",backHandle);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_back_in,R.anim.activity_back_out);
        finish();
    }

    @Override
    public void onBackPressed() {
        goBackToHome();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duplicate_rc_tax);
        bindViews();
        setupToolbar();
        // Read here so both back paths can return them. If either extra is missing, null is passed
        // on to the home screen.
        callFrom = getIntent().getStringExtra("CALLFROM");
        backHandle = getIntent().getStringExtra("BACKHANDLE");
// Each card click finishes this screen, so the search screen replaces it rather than stacking on
// it.
payTaxCard.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {

        Intent intent = new Intent(DuplicateRCTax.this, FitnessRCSearchActivity.class);
        intent.putExtra("CTX", "DUPRC");
        intent.putExtra("CALLFROM", "OLD");
        startActivity(intent);
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        finish();
    }
});
pendingTransactionCard.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {

        Intent intent = new Intent(DuplicateRCTax.this, FitnessRCSearchActivity.class);
        intent.putExtra("CTX", "PENDINDTRANSACTIONDUPRC");
        intent.putExtra("CALLFROM", "OLD");
        startActivity(intent);
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        finish();

    }
});
reprintReceiptCard.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(DuplicateRCTax.this, FitnessRCSearchActivity.class);
        intent.putExtra("CTX", "REPRINTDUPRC");
        intent.putExtra("CALLFROM", "OLD");
        startActivity(intent);
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        finish();
    }
});

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            goBackToHome();
        }
        // Returns true for every menu item, consuming them all, though only home acts.
        return true;
    }
}
