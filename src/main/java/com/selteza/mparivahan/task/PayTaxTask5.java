package com.selteza.mparivahan.task;

import android.app.Activity;
import android.content.Intent;

import com.selteza.mparivahan.activity.TestPaymentGatwayActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Submits a change of address: execute(payTaxUrl, requestJson, owner, maker, regnDate, callFrom,
 * backHandle) sends the request (its regn_no also as a field) to "coa-submit", which checks it,
 * records the application and its fee's transaction and answers {appl_no, transaction_no,
 * payment_url}; then opens the payment gateway screen on that URL as PayTaxTask does.
 */
public class PayTaxTask5 extends TaxSearchTask {

    public PayTaxTask5(Activity activity) {
        super(activity);
    }

    @Override
    String path() {
        return "coa-submit";
    }

    @Override
    String screen() {
        return TestPaymentGatwayActivity.class.getName();
    }

    @Override
    String vehicleNumber(String[] args) {
        try {
            return new JSONObject(args[1]).optString("regn_no");
        } catch (JSONException e) {
            return "";
        }
    }

    @Override
    Map<String, String> fields(String[] args) {
        return ServiceCall.fields("regn_no", vehicleNumber(args), "request", args[1], "owner_name", args[2], "maker", args[3],
                "regn_dt", args[4]);
    }

    @Override
    void extras(Intent intent, JSONObject reply, String[] args) {
        intent.putExtra("URL", reply.optString("payment_url"));
        intent.putExtra("ON", args[2]);
        intent.putExtra("VC", args[3]);
        intent.putExtra("RD", args[4]);
        intent.putExtra("CALLFROM", args[5]);
        intent.putExtra("BACKHANDLE", args[6]);
    }
}
