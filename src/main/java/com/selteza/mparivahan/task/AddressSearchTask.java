package com.selteza.mparivahan.task;

import com.selteza.mparivahan.activity.ChangeofAddressActivity;
import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Finds a vehicle for a change of address: execute(payTaxUrl, regnNo, ctx, callFrom) asks
 * "coa-details" for the vehicle (as DuplicateRcTask's reply), its present_address and
 * permanent_address, its office's off_cd, the fee (total_amount) and the states ({code: name}), then
 * opens the change-of-address screen with ctx as CALLFROM and callFrom as BACKHANDLE.
 */
public class AddressSearchTask extends TaxSearchTask {

    public AddressSearchTask(Activity activity) {
        super(activity);
    }

    @Override
    String path() {
        return "coa-details";
    }

    @Override
    String screen() {
        return ChangeofAddressActivity.class.getName();
    }

    @Override
    void extras(Intent intent, JSONObject reply, String[] args) {
        String[][] fields = {{"RC", "regn_no"}, {"OWNER", "owner_name"}, {"CHASSIS", "chassis_no"}, {"CLASS", "vehicle_class"},
                {"MAKER", "maker"}, {"RD", "regn_dt"}, {"TAX_UPTO", "tax_upto"}, {"RECEIPT_DATE", "rcpt_dt"},
                {"AMOUNT", "rcpt_amount"}, {"PRESENT_ADDR", "present_address"}, {"PERMANENT_ADDR", "permanent_address"},
                {"OFF_CODE", "off_cd"}, {"TOTAL_AMOUNT", "total_amount"}, {"STATE_LIST", "states"}};
        for (String[] field : fields) {
            intent.putExtra(field[0], reply.optString(field[1]));
        }
        intent.putExtra("CALLFROM", args[2]);
        intent.putExtra("BACKHANDLE", args[3]);
    }
}
