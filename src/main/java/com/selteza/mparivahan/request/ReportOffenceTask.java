package com.selteza.mparivahan.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.citizenoffenceactivities.CitizenReportOffenceListActivity;
import com.selteza.mparivahan.utility.AppUtils;
import com.selteza.mparivahan.utility.BackendRequest;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends the user's rating of a closed report: execute(url, token, complaintNumber, evaluation),
 * evaluation being "good", "bad" or "excellent". The server answers {"status": "1"} or
 * {"status": "0", "message"}; after a rating is taken the user returns to the report list.
 */
public class ReportOffenceTask extends AsyncTask<String, Void, JSONObject> {
    private final Activity activity;
    private ProgressDialog progress;

    public ReportOffenceTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        progress = AppUtils.showProgressDialog(activity, activity.getString(R.string.please_wait));
    }

    @Override
    protected JSONObject doInBackground(String... args) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("token", args[1]);
        form.put("complaint_number", args[2]);
        form.put("evaluation", args[3]);
        try {
            return new JSONObject(BackendRequest.fetch(args[0], form));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject reply) {
        AppUtils.dismissProgressDialog(progress);
        if (reply == null) {
            AppUtils.showMessage(activity, activity.getString(R.string.con_fail), "Ok", "");
        } else if (!"1".equals(reply.optString("status"))) {
            AppUtils.showMessage(activity, reply.optString("message"), "Ok", "");
        } else {
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.offence_rating_sent)
                    .setCancelable(false)
                    .setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            activity.startActivity(new Intent(activity, CitizenReportOffenceListActivity.class));
                            activity.finish();
                        }
                    }).show();
        }
    }
}
