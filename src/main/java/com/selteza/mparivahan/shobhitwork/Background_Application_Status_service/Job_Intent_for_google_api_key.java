/*
 * Handles one job per enqueued intent: it encrypts the mobile number, posts it to the backend's
 * google-api-key call, and stores the returned key only when the reply's status is "1". Any other
 * reply leaves the previously stored key as it was.
 */
package com.selteza.mparivahan.shobhitwork.Background_Application_Status_service;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.selteza.mparivahan.APIController;
import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.qrcode.CryptoUtils;
import com.selteza.mparivahan.utility.BackendRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the maps API key for the signed-in user (extra "mobile_no") and stores it, still
 * encrypted as the server sends it, under "api_key_google"; its users decrypt it.
 */
public class Job_Intent_for_google_api_key extends JobIntentService {

    static final int JOB_ID = 2101;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, Job_Intent_for_google_api_key.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String mobileNo = intent.getStringExtra("mobile_no");
        // Without a mobile number no request is made.
        if (mobileNo == null) return;
        try {
            Map<String, String> fields = new HashMap<>();
            // The number is sent only in encrypted form, under the same secret key the
            // recent-document jobs use.
            fields.put("mobile_no", CryptoUtils.encrypt(mobileNo, APIController.getInstance().getSecretKey1()));
            JSONObject reply = new JSONObject(BackendRequest.post("google-api-key", fields));
            if ("1".equals(reply.optString("status"))) {
                PreferenceHelper.putString(this, "api_key_google", reply.getString("api_key"));
            }
        } catch (Exception e) {
            // A failed request, an unparsable reply, or a status-1 reply without api_key all end
            // here and store nothing.
            Log.e("Job_api_key", e.toString());
        }
    }
}
