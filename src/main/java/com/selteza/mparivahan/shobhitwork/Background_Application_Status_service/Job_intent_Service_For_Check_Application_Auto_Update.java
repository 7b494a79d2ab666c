package com.selteza.mparivahan.shobhitwork.Background_Application_Status_service;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.utility.VersionCheckTask;

/**
 * Stores the app version the backend names as current under "application_version_code"; the home
 * screen compares it with its own to show the update banner.
 */
public class Job_intent_Service_For_Check_Application_Auto_Update extends JobIntentService {

    static final int JOB_ID = 2102;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, Job_intent_Service_For_Check_Application_Auto_Update.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        try {
            String version = VersionCheckTask.fetchLatestVersion();
            if (version != null) {
                PreferenceHelper.putString(this, "application_version_code", version);
            }
        } catch (Exception e) {
            Log.e("Job_auto_update", e.toString());
        }
    }
}
