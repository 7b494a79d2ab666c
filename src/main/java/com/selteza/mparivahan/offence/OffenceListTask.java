package com.selteza.mparivahan.offence;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.database.OfflineReportStore;
import com.selteza.mparivahan.utility.AppUtils;
import com.selteza.mparivahan.utility.BackendRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the offence types (GET url: {"status": "1", "offences": [names]}), keeps them in the
 * OfflineReportStore for later use without a connection, and fills the spinner with "Select
 * Offence" and them. When the fetch fails the spinner holds "Select Offence" alone and the user is
 * told.
 */
public class OffenceListTask extends AsyncTask<String, Void, Boolean> {
    private final Activity activity;
    private final Spinner spinner;

    public OffenceListTask(Activity activity, Spinner spinner) {
        this.activity = activity;
        this.spinner = spinner;
    }

    /** Fetches and keeps the offence types; false when the server gave none. */
    public static boolean download(Context context, String url) throws Exception {
        JSONObject reply = new JSONObject(BackendRequest.fetch(url, null));
        JSONArray offences = reply.optJSONArray("offences");
        if (!"1".equals(reply.optString("status")) || offences == null) return false;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < offences.length(); i++) names.add(offences.getString(i));
        new OfflineReportStore(context).saveOffences(names);
        return true;
    }

    @Override
    protected Boolean doInBackground(String... args) {
        try {
            return download(activity, args[0]);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean fetched) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item,
                new OfflineReportStore(activity).getReports());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        if (!fetched) {
            AppUtils.showMessage(activity, activity.getString(R.string.offence_types_failed), "Ok", "");
        }
    }
}
