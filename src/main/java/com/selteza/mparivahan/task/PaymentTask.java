package com.selteza.mparivahan.task;

import android.app.Activity;
import android.content.Intent;

import com.selteza.mparivahan.activity.TestPaymentGatwayActivity;

import org.json.JSONObject;

import java.util.Map;

/**
 * Asks to pay a fitness fee or an NOC fee: execute(payTaxUrl, regnNo, amount (a "₹" before it is
 * dropped), insType, insCompany, policyNo, insFrom, insUpto, idv, owner, maker, regnDate, stateCd,
 * rtoCd, scope, callFrom, backHandle) sends them to "service-payment" with callFrom as the service
 * ("NOC", else fitness; scope is "withinstate"/"otherstate" for fitness, the hypothecation choice
 * "hpt"/"hpc" for an NOC), which checks them, records the transaction and answers {transaction_no,
 * payment_url}; then opens the payment gateway screen on that URL as PayTaxTask does.
 */
public class PaymentTask extends TaxSearchTask {

    public PaymentTask(Activity activity) {
        super(activity);
    }

    @Override
    String path() {
        return "service-payment";
    }

    @Override
    String screen() {
        return TestPaymentGatwayActivity.class.getName();
    }

    @Override
    Map<String, String> fields(String[] args) {
        return ServiceCall.fields("regn_no", args[1], "service", args[15], "amount", args[2].replace("₹", "").trim(),
                "ins_type", args[3], "ins_company", args[4], "policy_no", args[5], "ins_from", args[6], "ins_upto", args[7],
                "idv", args[8], "owner_name", args[9], "maker", args[10], "regn_dt", args[11], "state_cd", args[12],
                "rto_cd", args[13], "scope", args[14]);
    }

    @Override
    void extras(Intent intent, JSONObject reply, String[] args) {
        intent.putExtra("URL", reply.optString("payment_url"));
        intent.putExtra("ON", args[9]);
        intent.putExtra("VC", args[10]);
        intent.putExtra("RD", args[11]);
        intent.putExtra("CALLFROM", args[15]);
        intent.putExtra("BACKHANDLE", args[16]);
    }
}
