package com.selteza.mparivahan.shobhitwork.Background_Application_Status_service;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.utility.BackendRequest;

import org.json.JSONObject;

/**
 * Fetches the notice the backend wants shown at start and stores it for the home screen:
 * "notification_status" (1 shows the notice popup, 0 shows none) and "notification_message" (the
 * follow-up text, empty when there is none).
 */
public class Job_intent_Servie_for_notification_message extends JobIntentService {

    static final int JOB_ID = 2103;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, Job_intent_Servie_for_notification_message.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        try {
            JSONObject reply = new JSONObject(BackendRequest.get("notification-message"));
            PreferenceHelper.putInt(this, "notification_status", reply.optInt("notification_status", 0));
            PreferenceHelper.putString(this, "notification_message", reply.optString("notification_message", ""));
        } catch (Exception e) {
            Log.e("Job_notification", e.toString());
        }
    }
}
