package com.selteza.mparivahan.task;

import com.selteza.mparivahan.activity.ReprintReceiptActivity;
import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import java.util.Map;

/**
 * Finds a vehicle's latest paid receipt for a purpose: execute(payTaxUrl, regnNo, purCd, callFrom,
 * backHandle) asks "receipt" (regn_no, pur_cd; "58" is road tax) for {receipt_no, transaction_no,
 * regn_no, receipt_date, amount} and opens the reprint-receipt screen with callFrom as CALLFROM and
 * backHandle as BACKHANDLE.
 */
public class PayTaxTask4 extends TaxSearchTask {

    public PayTaxTask4(Activity activity) {
        super(activity);
    }

    @Override
    String path() {
        return "receipt";
    }

    @Override
    String screen() {
        return ReprintReceiptActivity.class.getName();
    }

    @Override
    Map<String, String> fields(String[] args) {
        return ServiceCall.fields("regn_no", args[1], "pur_cd", args[2]);
    }

    @Override
    void extras(Intent intent, JSONObject reply, String[] args) {
        intent.putExtra("RECNO", reply.optString("receipt_no"));
        intent.putExtra("TID", reply.optString("transaction_no"));
        intent.putExtra("RC", reply.optString("regn_no"));
        intent.putExtra("TDATE", reply.optString("receipt_date"));
        intent.putExtra("AMOUNT", reply.optString("amount"));
        intent.putExtra("CALLFROM", args[3]);
        intent.putExtra("BACKHANDLE", args[4]);
    }
}
