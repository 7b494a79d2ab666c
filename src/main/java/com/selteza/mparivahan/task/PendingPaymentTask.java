package com.selteza.mparivahan.task;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.selteza.mparivahan.activity.TestPaymentGatwayActivity_for_Pending_tractions;

import org.json.JSONObject;

import java.util.Map;

/**
 * Pays a pending tax transaction again: execute(payTaxUrl, transactionNo, regnNo, surcharge,
 * otherCharges, penalty, amount, callFrom, backHandle) asks "pending-payment" for the
 * transaction's payment_url and opens the pending-payment gateway screen on it, with the
 * transaction's period, payment date and tax mode given here, and callFrom as CTX and backHandle as
 * CALLFROM. The page opens in that screen, not in the details screen's WebView.
 */
public class PendingPaymentTask extends TaxSearchTask {
    private final String from, to, paymentDate, taxMode;

    public PendingPaymentTask(Activity activity, WebView webView, String from, String to, String paymentDate, String taxMode) {
        super(activity);
        this.from = from;
        this.to = to;
        this.paymentDate = paymentDate;
        this.taxMode = taxMode;
    }

    @Override
    String path() {
        return "pending-payment";
    }

    @Override
    String screen() {
        return TestPaymentGatwayActivity_for_Pending_tractions.class.getName();
    }

    @Override
    String vehicleNumber(String[] args) {
        return args[2];
    }

    @Override
    Map<String, String> fields(String[] args) {
        return ServiceCall.fields("transaction_no", args[1], "regn_no", args[2], "surcharge", args[3],
                "other_charges", args[4], "penalty", args[5], "amount", args[6]);
    }

    @Override
    void extras(Intent intent, JSONObject reply, String[] args) {
        intent.putExtra("URL", reply.optString("payment_url"));
        intent.putExtra("regn_no", args[2]);
        intent.putExtra("From", from);
        intent.putExtra("To", to);
        intent.putExtra("Payment_date", paymentDate);
        intent.putExtra("amount", args[6]);
        intent.putExtra("tax_mode", taxMode);
        intent.putExtra("CTX", args[7]);
        intent.putExtra("CALLFROM", args[8]);
    }
}
