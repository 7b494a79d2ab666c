/*
 * Edits the relatives part of the emergency profile and saves the whole profile. onCreateView
 * fills a two-by-three grid of fields from EmergencyProfileFragment.savedProfile. saveProfile
 * checks the grid through readRelatives, puts the relatives into the stored profile and saves it
 * on the phone before any network step. It then posts the profile fields and, on success, opens
 * Emergency and finishes the hosting activity.
 */
package com.selteza.mparivahan.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selteza.mparivahan.APIController;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.activity.Emergency;
import com.selteza.mparivahan.network.ConnectionChecker;
import com.selteza.mparivahan.qrcode.CryptoUtils;
import com.selteza.mparivahan.utility.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Page 1 of CreateEmergencyProfile: up to two relatives to call (the first required), filled from
 * the profile kept on the phone. Saving keeps the whole profile on the phone, then posts it to the
 * server's emergency-profile and, once the server has it, opens Emergency to show it.
 */
public class RelativesFragmentFactory extends Fragment {
    /**
     * The column order shared by rows, the view ids and the JSON keys.
     */
    private static final String[] FIELDS = {"name", "relation", "mobile"};
    /**
     * Indexed as rows[row][field], where row 0 is the first relative.
     */
    private final EditText[][] rows = new EditText[2][3];

    public static RelativesFragmentFactory newInstance(String title) {
        RelativesFragmentFactory fragment = new RelativesFragmentFactory();
        Bundle args = new Bundle();
        // Stored under TITLE and not read in this class.
        args.putString("TITLE", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.emergency_relatives_page, container, false);
        int[][] ids = {{R.id.relative1_name, R.id.relative1_relation, R.id.relative1_mobile},
                {R.id.relative2_name, R.id.relative2_relation, R.id.relative2_mobile}};
        // A missing "relatives" array leaves every field blank.
        JSONArray relatives = EmergencyProfileFragment.savedProfile(getActivity()).optJSONArray("relatives");
        for (int row = 0; row < 2; row++) {
            // optJSONObject gives null past the end, so with one saved relative the second row is
            // blank.
            JSONObject relative = relatives == null ? null : relatives.optJSONObject(row);
            for (int field = 0; field < 3; field++) {
                rows[row][field] = view.findViewById(ids[row][field]);
                rows[row][field].setText(relative == null ? "" : relative.optString(FIELDS[field]));
            }
        }
        return view;
    }

    /** The relatives entered, or null after marking what is missing or wrong. */
    private JSONArray readRelatives() throws JSONException {
        JSONArray relatives = new JSONArray();
        boolean valid = true;
        // Both rows are checked so every error is marked in one pass.
        for (int row = 0; row < 2; row++) {
            JSONObject relative = new JSONObject();
            for (int field = 0; field < 3; field++) {
                relative.put(FIELDS[field], rows[row][field].getText().toString().trim());
            }
            // The second row may be left empty.
            if (row == 1 && relative.getString("name").isEmpty() && relative.getString("relation").isEmpty()
                    && relative.getString("mobile").isEmpty()) {
                // Only row 1 may be skipped, and only when all three fields are empty, which
                // leaves a one-item array. Row 0 is always checked.
                break;
            }
            // Name and relation are required. The mobile number is checked separately below.
            for (int field = 0; field < 2; field++) {
                if (relative.getString(FIELDS[field]).isEmpty()) {
                    rows[row][field].setError(getString(R.string.emergency_required));
                    valid = false;
                }
            }
            // Exactly ten digits: "0123456789" passes, while "+910123456789" fails on the plus
            // sign and the length.
            if (!relative.getString("mobile").matches("[0-9]{10}")) {
                rows[row][2].setError(getString(R.string.emergency_invalid_mobile));
                valid = false;
            }
            // Rows with errors are added too, but the whole array is thrown away by returning
            // null.
            relatives.put(relative);
        }
        return valid ? relatives : null;
    }

    /**
     * Called from outside this class to save the page.
     */
    public void saveProfile() {
        // Starts from the stored profile so the fields kept by other pages survive and only
        // relatives is replaced.
        final JSONObject profile = EmergencyProfileFragment.savedProfile(getActivity());
        try {
            JSONArray relatives = readRelatives();
            if (relatives == null) {
                // Nothing is saved when a field is invalid.
                return;
            }
            profile.put("relatives", relatives);
        } catch (JSONException e) {
            // The keys read back in readRelatives were just put, so a JSONException is not
            // expected and is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        // Saved before the connectivity check, so the entries are kept on the phone even when
        // offline.
        EmergencyProfileFragment.saveLocally(getActivity(), profile);
        if (!new ConnectionChecker(getActivity()).isConnected()) {
            AppUtils.showAlert(getActivity(), getString(R.string.emergency_no_internet_save), getString(R.string.Ok), "");
            return;
        }
        // The activity is captured so the callbacks can use it after the fragment is detached.
        final Activity activity = getActivity();
        final ProgressDialog progressDialog = AppUtils.showProgressDialog(activity, getString(R.string.please_wait));
        String url = CryptoUtils.decrypt(APIController.getInstance().apiBaseUrl(), APIController.getInstance().getSecretKey1())
                + getString(R.string.API_EMERGENCY_PROFILE_PATH);
        final RequestQueue queue = Volley.newRequestQueue(activity);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                queue.stop();
                AppUtils.dismissDialog(progressDialog);
                Toast.makeText(activity, R.string.emergency_saved, Toast.LENGTH_SHORT).show();
                // Any successful response counts as saved, and its body is not read.
                activity.startActivity(new Intent(activity, Emergency.class));
                activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                // Finishing removes the profile editor from the back stack.
                activity.finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                AppUtils.dismissDialog(progressDialog);
                AppUtils.showAlert(activity, activity.getString(R.string.emergency_save_failed), activity.getString(R.string.Ok), "");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", profile.optString("mobile"));
                params.put("bloodGroup", profile.optString("bloodGroup"));
                params.put("allergies", profile.optString("allergies"));
                params.put("medicalConditions", profile.optString("medicalConditions"));
                params.put("medicines", profile.optString("medicines"));
                // Non-null, because relatives was put into the profile above.
                params.put("relatives", profile.optJSONArray("relatives").toString());
                return params;
            }
        };
        request.setShouldCache(false);
        queue.add(request);
    }
}
