package com.selteza.mparivahan.task;

import android.app.Activity;
import android.content.Intent;

import com.selteza.mparivahan.activity.TestPaymentGatwayActivity;

import org.json.JSONObject;

import java.util.Map;

/**
 * Asks to pay for a duplicate RC: execute(payTaxUrl, regnNo, amount, reason (LOST, THEFT, TORN or
 * the reason typed), firNo, firDate, policeStation, owner, maker, regnDate, callFrom, backHandle)
 * sends them to "duplicate-rc-payment", which checks them, records the transaction and answers
 * {transaction_no, payment_url}; then opens the payment gateway screen on that URL as PayTaxTask does.
 */
public class PayTaxTask6 extends TaxSearchTask {

    public PayTaxTask6(Activity activity) {
        super(activity);
    }

    @Override
    String path() {
        return "duplicate-rc-payment";
    }

    @Override
    String screen() {
        return TestPaymentGatwayActivity.class.getName();
    }

    @Override
    Map<String, String> fields(String[] args) {
        return ServiceCall.fields("regn_no", args[1], "amount", args[2], "reason", args[3], "fir_no", args[4],
                "fir_date", args[5], "police_station", args[6], "owner_name", args[7], "maker", args[8], "regn_dt", args[9]);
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
