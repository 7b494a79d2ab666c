package com.selteza.mparivahan.task;

import com.selteza.mparivahan.activity.DuplicateRCDetailsActivity;
import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Finds a vehicle and the fee for a duplicate RC: execute(payTaxUrl, regnNo, ctx, callFrom) asks
 * "duplicate-rc" for {regn_no, owner_name, chassis_no, vehicle_class, maker, regn_dt, vh_type,
 * fit_upto (yyyy-MM-dd), tax_upto and rcpt_dt (dd-MM-yyyy), rcpt_amount, fee_amount (with the
 * service charge), fine_amount, total_amount} and opens the duplicate-RC screen with ctx as
 * CALLFROM and callFrom as BACKHANDLE.
 */
public class DuplicateRcTask extends TaxSearchTask {

    public DuplicateRcTask(Activity activity) {
        super(activity);
    }

    @Override
    String path() {
        return "duplicate-rc";
    }

    @Override
    String screen() {
        return DuplicateRCDetailsActivity.class.getName();
    }

    @Override
    void extras(Intent intent, JSONObject reply, String[] args) {
        intent.putExtra("RC", reply.optString("regn_no"));
        intent.putExtra("OWNER", reply.optString("owner_name"));
        intent.putExtra("CHASSIS", reply.optString("chassis_no"));
        intent.putExtra("CLASS", reply.optString("vehicle_class"));
        intent.putExtra("MAKER", reply.optString("maker"));
        intent.putExtra("RD", reply.optString("regn_dt"));
        intent.putExtra("VTYPE", reply.optString("vh_type"));
        intent.putExtra("FITUPTO", reply.optString("fit_upto"));
        intent.putExtra("TAXUPTO", reply.optString("tax_upto"));
        intent.putExtra("RCPTDT", reply.optString("rcpt_dt"));
        intent.putExtra("AMOUNT", reply.optString("rcpt_amount"));
        intent.putExtra("feeAmount", reply.optString("fee_amount"));
        intent.putExtra("fineAmount", reply.optString("fine_amount"));
        intent.putExtra("totalAmount", reply.optString("total_amount"));
        intent.putExtra("TA", reply.optString("total_amount"));
        intent.putExtra("CALLFROM", args[2]);
        intent.putExtra("BACKHANDLE", args[3]);
    }
}
