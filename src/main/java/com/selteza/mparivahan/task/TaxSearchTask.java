package com.selteza.mparivahan.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.database.DatabaseHelper;
import com.selteza.mparivahan.utility.AppUtils;

import org.json.JSONObject;

import java.util.Map;

/**
 * A look-up by vehicle number on the pay-tax service: execute(payTaxUrl, regnNo, ...) POSTs regn_no
 * (and what fields adds) to payTaxUrl + path, behind a progress dialog. A reply with status 200
 * opens the screen screen() names, with the extras extras() puts, remembers the number in the search
 * history and finishes the calling screen; any other reply shows its message.
 */
abstract class TaxSearchTask extends AsyncTask<String, Void, JSONObject> {
    final Activity activity;
    private ProgressDialog progress;
    private String[] args;

    TaxSearchTask(Activity activity) {
        this.activity = activity;
    }

    abstract String path();

    /** The class name of the screen to open (by name, so a screen that doesn't compile yet can be named). */
    abstract String screen();

    abstract void extras(Intent intent, JSONObject reply, String[] args);

    Map<String, String> fields(String[] args) {
        return ServiceCall.fields("regn_no", args[1]);
    }

    /** The vehicle number among the arguments, kept in the search history. */
    String vehicleNumber(String[] args) {
        return args[1];
    }

    void failed(String message) {
        AppUtils.showAlertDialog(activity, message, activity.getString(R.string.ok_txt), "");
    }

    @Override
    protected void onPreExecute() {
        progress = AppUtils.showProgressDialog(activity, activity.getString(R.string.please_wait));
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        args = params;
        try {
            return ServiceCall.post(activity, params[0] + path(), fields(params));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject reply) {
        AppUtils.dismissProgressDialog(progress);
        if (reply == null) {
            failed(activity.getString(R.string.server_fail));
        } else if (reply.optInt("status") != 200) {
            failed(reply.optString("message", activity.getString(R.string.please_try_after_some_time)));
        } else {
            Intent intent = new Intent().setClassName(activity, screen());
            extras(intent, reply, args);
            DatabaseHelper.getInstance(activity).addSearchHistory(vehicleNumber(args).trim().toUpperCase());
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            activity.finish();
        }
    }
}
