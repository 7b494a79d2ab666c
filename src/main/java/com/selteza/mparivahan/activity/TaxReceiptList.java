/*
 * Shows the activity_tax_receipt_list layout without binding or filling any views.
 */
package com.selteza.mparivahan.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.selteza.mparivahan.R;

public class TaxReceiptList extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tax_receipt_list);

    }
}
