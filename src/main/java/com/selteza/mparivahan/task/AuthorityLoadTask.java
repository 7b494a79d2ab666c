package com.selteza.mparivahan.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.utility.AppUtils;

import org.json.JSONObject;

/**
 * Loads a state's registering authorities (RTOs) into a spinner: execute(payTaxUrl, stateCd) asks
 * "authorities" for {authorities: [{code, name}]} and refills AuthorityData with them. The spinner
 * keeps the authority it showed when that one is in the new list, else shows "Select RTO"; a
 * refusal leaves only that entry and shows its message.
 */
public class AuthorityLoadTask extends AsyncTask<String, Void, JSONObject> {
    private final Activity activity;
    private final Spinner spinner;

    public AuthorityLoadTask(Activity activity, Spinner spinner) {
        this.activity = activity;
        this.spinner = spinner;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        try {
            return ServiceCall.post(activity, params[0] + "authorities", ServiceCall.fields("state_cd", params[1]));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject reply) {
        int shown = spinner.getSelectedItemPosition();
        String kept = shown > 0 && shown < AuthorityData.authorityCodes.size() ? AuthorityData.authorityCodes.get(shown) : null;
        boolean found = reply != null && reply.optInt("status") == 200;
        LookupData.fill(AuthorityData.authorityNames, AuthorityData.authorityCodes, "Select RTO",
                found ? reply.optJSONArray("authorities") : null);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, AuthorityData.authorityNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(Math.max(0, AuthorityData.authorityCodes.indexOf(kept)));
        if (!found && !activity.isFinishing()) {
            AppUtils.showAlertDialog(activity, reply == null ? activity.getString(R.string.server_fail)
                    : reply.optString("message", activity.getString(R.string.please_try_after_some_time)), activity.getString(R.string.ok_txt), "");
        }
    }
}
