package com.selteza.mparivahan.PayTax_Bank_Status;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.activity.FitnessRCSearchActivity;

/**
 * The bank's answer 205: the payment of a pending tax transaction is still unconfirmed. Shows the
 * gateway's reason ("Message") with the transaction's vehicle, payment date, period, amount and tax
 * mode; OK or back returns to the vehicle search with the "CTX" and "CALLFROM" received.
 */
public class PayTax_Status_205 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paytax_status_205);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.status_message)).setText(intent.getStringExtra("Message"));
        ((TextView) findViewById(R.id.details)).setText(getString(R.string.tax_pending_details, intent.getStringExtra("reg_no"),
                intent.getStringExtra("payment_date"), intent.getStringExtra("From"), intent.getStringExtra("To"),
                intent.getStringExtra("Amount"), intent.getStringExtra("tax_mode")));
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, FitnessRCSearchActivity.class);
        intent.putExtra("CTX", getIntent().getStringExtra("CTX"));
        intent.putExtra("CALLFROM", getIntent().getStringExtra("CALLFROM"));
        startActivity(intent);
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        finish();
    }
}
