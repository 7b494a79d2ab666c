package com.selteza.mparivahan.task;

import com.selteza.mparivahan.activity.FitnessDetailsActivity;
import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Finds a vehicle's fitness details: execute(payTaxUrl, regnNo, ctx, callFrom) asks
 * "fitness-details" for the vehicle (as DuplicateRcTask's reply, with rto_cd and rcpt_fine), its
 * insurance (ins_type, ins_company codes, policy_no, ins_from, ins_upto yyyy-MM-dd, idv), the fees
 * due at its own RTO (fitness_fee and, when due, renewal_fee and parking_fee, each {pur_cd,
 * fee_amount, fine_amount, total_amount}; total_amount) and the pick lists (states, rtos of its
 * state, insurance_companies, insurance_types: [{code, name}]), which go to LookupData; then opens
 * the fitness screen with ctx as CALLFROM and callFrom as BACKHANDLE.
 */
public class FitnessSearchTask extends TaxSearchTask {
    private static final String[] FEES = {"fitness_fee", "renewal_fee", "parking_fee"};

    public FitnessSearchTask(Activity activity) {
        super(activity);
    }

    @Override
    String path() {
        return "fitness-details";
    }

    @Override
    String screen() {
        return FitnessDetailsActivity.class.getName();
    }

    @Override
    void extras(Intent intent, JSONObject reply, String[] args) {
        LookupData.fill(LookupData.stateNames, LookupData.stateCodes, "Select state", reply.optJSONArray("states"));
        LookupData.fill(LookupData.rtoNames, LookupData.rtoCodes, "Select RTO", reply.optJSONArray("rtos"));
        LookupData.fillInsurance(reply);
        String[][] fields = {{"RC", "regn_no"}, {"OWNER", "owner_name"}, {"CHASSIS", "chassis_no"}, {"CLASS", "vehicle_class"},
                {"MAKER", "maker"}, {"RD", "regn_dt"}, {"VTYPE", "vh_type"}, {"FITUPTO", "fit_upto"}, {"TAXUPTO", "tax_upto"},
                {"RCPTDT", "rcpt_dt"}, {"AMOUNT", "rcpt_amount"}, {"FINE", "rcpt_fine"}, {"STATE", "state_cd"}, {"RTO", "rto_cd"},
                {"INSTYPE", "ins_type"}, {"INSCOMP", "ins_company"}, {"POLICYNO", "policy_no"}, {"INSFROM", "ins_from"},
                {"INSUPTO", "ins_upto"}, {"IDV", "idv"}, {"TA", "total_amount"}};
        for (String[] field : fields) {
            intent.putExtra(field[0], reply.optString(field[1]));
        }
        for (int i = 0; i < FEES.length; i++) {
            JSONObject fee = reply.optJSONObject(FEES[i]);
            String row = i == 0 ? "" : String.valueOf(i);
            if (fee != null) {
                if (i > 0) {
                    intent.putExtra("purCd" + i, fee.optString("pur_cd"));
                }
                intent.putExtra("feeAmount" + row, fee.optString("fee_amount"));
                intent.putExtra("fineAmount" + row, fee.optString("fine_amount"));
                intent.putExtra("totalAmount" + row, fee.optString("total_amount"));
            }
        }
        intent.putExtra("CALLFROM", args[2]);
        intent.putExtra("BACKHANDLE", args[3]);
    }
}
