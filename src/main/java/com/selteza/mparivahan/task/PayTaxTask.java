package com.selteza.mparivahan.task;

import android.app.Activity;
import android.content.Intent;

import com.selteza.mparivahan.activity.TestPaymentGatwayActivity;

import org.json.JSONObject;

import java.util.Map;

/**
 * Asks to pay the road tax just calculated: execute(payTaxUrl, regnNo, taxMode, duration, amount,
 * taxFrom, taxUpto, owner, maker, regnDate, callFrom, backHandle) sends them to "pay-tax", which
 * records the transaction and answers {transaction_no, payment_url}; then opens the payment gateway
 * screen on that URL, with owner, maker and registration date as ON, VC and RD.
 */
public class PayTaxTask extends TaxSearchTask {

    public PayTaxTask(Activity activity) {
        super(activity);
    }

    @Override
    String path() {
        return "pay-tax";
    }

    @Override
    String screen() {
        return TestPaymentGatwayActivity.class.getName();
    }

    @Override
    Map<String, String> fields(String[] args) {
        return ServiceCall.fields("regn_no", args[1], "tax_mode", args[2], "duration", args[3], "amount", args[4],
                "tax_from", args[5], "tax_upto", args[6], "owner_name", args[7], "maker", args[8], "regn_dt", args[9]);
    }

    @Override
    void extras(Intent intent, JSONObject reply, String[] args) {
        intent.putExtra("URL", reply.optString("payment_url"));
        intent.putExtra("ON", args[7]);
        intent.putExtra("VC", args[8]);
        intent.putExtra("RD", args[9]);
        intent.putExtra("CALLFROM", args[10]);
        intent.putExtra("BACKHANDLE", args[11]);
    }
}
