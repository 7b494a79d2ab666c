package com.selteza.mparivahan.task;

import com.selteza.mparivahan.activity.NOCDetailsActivity;
import android.app.Activity;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Finds a vehicle for an NOC: execute(payTaxUrl, regnNo, ctx, callFrom) asks "noc-details" for the
 * vehicle (regn_no, owner_name, chassis_no, vehicle_class, maker, vh_type, fit_upto yyyy-MM-dd), its
 * hypothecation when it has one (hypo_type, hypo_type_code, financer, financer_address, fncr_add1,
 * fncr_add2, fncr_add3, fncr_pincode, hypo_from dd-MMM-yyyy) and the pick lists (insurance_companies,
 * insurance_types, termination_reasons), which go to FormData; then opens the NOC screen with ctx as
 * CALLFROM and callFrom as BACKHANDLE.
 */
public class NocSearchTask extends TaxSearchTask {

    public NocSearchTask(Activity activity) {
        super(activity);
    }

    @Override
    String path() {
        return "noc-details";
    }

    @Override
    String screen() {
        return NOCDetailsActivity.class.getName();
    }

    @Override
    void extras(Intent intent, JSONObject reply, String[] args) {
        FormData.fillInsurance(reply);
        FormData.terminationReasons.clear();
        JSONArray reasons = reply.optJSONArray("termination_reasons");
        for (int i = 0; reasons != null && i < reasons.length(); i++) {
            FormData.terminationReasons.add(reasons.optString(i));
        }
        String[][] fields = {{"RC", "regn_no"}, {"OWNER", "owner_name"}, {"CHASSIS", "chassis_no"}, {"CLASS", "vehicle_class"},
                {"MAKER", "maker"}, {"VTYPE", "vh_type"}, {"FITUPTO", "fit_upto"}, {"TYPE", "hypo_type"}, {"TYPE_CODE", "hypo_type_code"},
                {"NAME", "financer"}, {"ADDRESS", "financer_address"}, {"fncr_add1", "fncr_add1"}, {"fncr_add2", "fncr_add2"},
                {"fncr_add3", "fncr_add3"}, {"fncr_pincode", "fncr_pincode"}, {"FROM", "hypo_from"}};
        for (String[] field : fields) {
            if (reply.has(field[1])) {
                intent.putExtra(field[0], reply.optString(field[1]));
            }
        }
        intent.putExtra("CALLFROM", args[2]);
        intent.putExtra("BACKHANDLE", args[3]);
    }
}
