/*
 * Service menu for NOC: the three cards each hand the search screen a different CTX, while the
 * toolbar's up arrow and the back key both leave through goBackToHome. The CALLFROM and BACKHANDLE
 * extras received at start are kept in fields so that goBackToHome can send them on to the home
 * screen.
 */
package com.selteza.mparivahan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.selteza.mparivahan.R;

/**
 * Menu for NOC services, which ReprintReceiptActivity returns to. Each card opens the search screen
 * with CALLFROM "OLD" and its CTX: "NOC", "PENDINDTRANSACTIONNOC" or "REPRINTNOC", and closes this
 * screen. Back returns to the home screen as the other service menus do.
 */
public class NOCTax extends AppCompatActivity {
    /**
     * Read once in onCreate; either is null when the opener sent no such extra.
     */
    String callFrom, backHandle;

    private void goBackToHome() {
        super.onBackPressed();
        Intent intent = new Intent(NOCTax.this, HomeActivityDesign.class);
        intent.putExtra("CTX", callFrom);
        intent.putExtra("CALLFROM", backHandle);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        finish();
    }

    @Override
    public void onBackPressed() {
        goBackToHome();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noc_tax);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(R.string.service_noc_title);
        callFrom = getIntent().getStringExtra("CALLFROM");
        backHandle = getIntent().getStringExtra("BACKHANDLE");
        // The two arrays are paired by index: card i opens the search with contexts[i]. A new card
        // needs both an id here and a CTX at the same place in the next array.
        int[] cards = {R.id.pay_tax_card, R.id.check_pending_transaction, R.id.reprint_receipt};
        final String[] contexts = {"NOC", "PENDINDTRANSACTIONNOC", "REPRINTNOC"};
        for (int i = 0; i < cards.length; i++) {
            // Copied into a final local on each pass so that each listener keeps its own CTX
            // rather than sharing a single changing value.
            final String context = contexts[i];
            findViewById(cards[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NOCTax.this, FitnessRCSearchActivity.class);
                    intent.putExtra("CTX", context);
                    intent.putExtra("CALLFROM", "OLD");
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    finish();
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up in the toolbar behaves as back. True is returned for every item, so each selection
        // counts as handled here.
        if (item.getItemId() == android.R.id.home) {
            goBackToHome();
        }
        return true;
    }
}
