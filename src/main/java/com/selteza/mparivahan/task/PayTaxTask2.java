package com.selteza.mparivahan.task;

import com.selteza.mparivahan.activity.PayYourTax;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Finds a vehicle's road-tax details: execute(payTaxUrl, regnNo, ctx, callFrom) asks "vehicle-tax"
 * for {regn_no, owner_name, chassis_no, vehicle_class, maker, regn_dt, state_cd, tax_upto, rcpt_dt,
 * rcpt_amount, tax_modes: ["YEARLY"|"QUARTERLY"|"MONTHLY", ...]} and opens the pay-tax screen with
 * ctx as CALLFROM and callFrom as BACKHANDLE. A failure is also set as the number field's error.
 */
public class PayTaxTask2 extends TaxSearchTask {
    private final EditText numberField;

    public PayTaxTask2(Activity activity, EditText numberField) {
        super(activity);
        this.numberField = numberField;
    }

    @Override
    String path() {
        return "vehicle-tax";
    }

    @Override
    String screen() {
        return PayYourTax.class.getName();
    }

    @Override
    void extras(Intent intent, JSONObject reply, String[] args) {
        ArrayList<String> modes = new ArrayList<>();
        JSONArray list = reply.optJSONArray("tax_modes");
        for (int i = 0; list != null && i < list.length(); i++) {
            modes.add(list.optString(i));
        }
        intent.putExtra("RC", reply.optString("regn_no"));
        intent.putExtra("OWNER", reply.optString("owner_name"));
        intent.putExtra("MAKER", reply.optString("maker"));
        intent.putExtra("RD", reply.optString("regn_dt"));
        intent.putExtra("CHASSIS", reply.optString("chassis_no"));
        intent.putExtra("CLASS", reply.optString("vehicle_class"));
        intent.putExtra("STATE", reply.optString("state_cd"));
        intent.putExtra("TAX_UPTO", reply.optString("tax_upto"));
        intent.putExtra("RECEIPT_DATE", reply.optString("rcpt_dt"));
        intent.putExtra("AMOUNT", reply.optString("rcpt_amount"));
        intent.putStringArrayListExtra("TaxMode_list", modes);
        intent.putExtra("TaxMode_Active_State", modes.isEmpty() ? 0 : 1);
        intent.putExtra("CALLFROM", args[2]);
        intent.putExtra("BACKHANDLE", args[3]);
    }

    @Override
    void failed(String message) {
        numberField.setError(message);
        super.failed(message);
    }
}
