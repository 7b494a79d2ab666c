package com.selteza.mparivahan.task;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The pick lists of the fitness screen, as the last look-up gave them: names for the spinners and,
 * at the same positions, the codes sent. Position 0 is a "Select …" entry whose code is "0". The
 * lists are filled in place, so an adapter made on one shows what was loaded last.
 */
public class LookupData {
    public static final ArrayList<String> stateNames = new ArrayList<>();
    public static final ArrayList<String> stateCodes = new ArrayList<>();
    public static final ArrayList<String> rtoNames = new ArrayList<>();
    public static final ArrayList<String> rtoCodes = new ArrayList<>();
    public static final ArrayList<String> insuranceCompanyNames = new ArrayList<>();
    public static final ArrayList<String> insuranceCompanyCodes = new ArrayList<>();
    public static final ArrayList<String> insuranceTypeNames = new ArrayList<>();
    public static final ArrayList<String> insuranceTypeCodes = new ArrayList<>();

    LookupData() {
    }

    /** Refills names and codes from a list of {code, name}, after the "Select …" entry. */
    static void fill(ArrayList<String> names, ArrayList<String> codes, String placeholder, JSONArray list) {
        names.clear();
        codes.clear();
        names.add(placeholder);
        codes.add("0");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            names.add(item.optString("name"));
            codes.add(item.optString("code"));
        }
    }

    /** The insurance companies and types of a look-up reply. */
    static void fillInsurance(JSONObject reply) {
        fill(insuranceCompanyNames, insuranceCompanyCodes, "Select insurance company", reply.optJSONArray("insurance_companies"));
        fill(insuranceTypeNames, insuranceTypeCodes, "Select insurance type", reply.optJSONArray("insurance_types"));
    }
}
