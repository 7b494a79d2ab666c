package com.selteza.mparivahan.task;

import com.selteza.mparivahan.activity.PendingDetails;
import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Finds a vehicle's latest tax payment whose outcome is still pending: execute(payTaxUrl, regnNo,
 * ctx, callFrom) asks "pending-transaction" for {transaction_no, regn_no, tax_head, tax_desc,
 * payment_date, tax_from, tax_upto, amount, surcharge, other_charges, penalty, tax_mode} and opens
 * the pending-details screen with ctx as CALLFROM and callFrom as BACKHANDLE.
 */
public class PendingTransactionTask extends TaxSearchTask {

    public PendingTransactionTask(Activity activity) {
        super(activity);
    }

    @Override
    String path() {
        return "pending-transaction";
    }

    @Override
    String screen() {
        return PendingDetails.class.getName();
    }

    @Override
    void extras(Intent intent, JSONObject reply, String[] args) {
        intent.putExtra("TID", reply.optString("transaction_no"));
        intent.putExtra("RC", reply.optString("regn_no"));
        intent.putExtra("TAXHEAD", reply.optString("tax_head"));
        intent.putExtra("TAXDESC", reply.optString("tax_desc"));
        intent.putExtra("PDATE", reply.optString("payment_date"));
        intent.putExtra("FROM", reply.optString("tax_from"));
        intent.putExtra("TO", reply.optString("tax_upto"));
        intent.putExtra("AMOUNT", reply.optString("amount"));
        intent.putExtra("SC", reply.optString("surcharge"));
        intent.putExtra("OC", reply.optString("other_charges"));
        intent.putExtra("PC", reply.optString("penalty"));
        intent.putExtra("tax_mode", reply.optString("tax_mode"));
        intent.putExtra("CALLFROM", args[2]);
        intent.putExtra("BACKHANDLE", args[3]);
    }
}
