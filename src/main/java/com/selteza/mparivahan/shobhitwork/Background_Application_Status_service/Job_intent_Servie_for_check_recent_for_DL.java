/*
 * Fetches the DL documents (type "2") through fetchRecentDocuments, the helper the RC job shares.
 * Each stored reply is parsed as a virtual DL, and the successful ones are inserted under their
 * document numbers. Each inserted DL gets a fresh yyyyMMddHHmmss stamp from that job's now().
 */
package com.selteza.mparivahan.shobhitwork.Background_Application_Status_service;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.selteza.mparivahan.database.DatabaseHelper;
import com.selteza.mparivahan.model.DlInfo;
import com.selteza.mparivahan.parser.ChallanParser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Run while no recent DL is stored locally: asks the backend for the virtual DLs this device (extra
 * "device_id") fetched before and stores them again, as DLDetails stores a fetched one.
 */
public class Job_intent_Servie_for_check_recent_for_DL extends JobIntentService {

    static final int JOB_ID = 2105;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, Job_intent_Servie_for_check_recent_for_DL.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String deviceId = intent.getStringExtra("device_id");
        // An empty or missing device id ends the job before any request.
        if (deviceId == null || deviceId.length() == 0) return;
        try {
            JSONArray documents = Job_intent_Servie_for_check_recent_update.fetchRecentDocuments(deviceId, "2");
            DatabaseHelper database = DatabaseHelper.getInstance(this);
            database.open();
            for (int i = 0; i < documents.length(); i++) {
                JSONObject document = documents.getJSONObject(i);
                // The reply object is turned back into text because the parser takes a string.
                DlInfo dlInfo = new ChallanParser().parseVirtualDl(document.getJSONObject("reply").toString());
                // Failed or unparsable replies are skipped, so only DLs the parser accepts are
                // stored.
                if (dlInfo != null && dlInfo.isSuccess()) {
                    dlInfo.setLastUpdated(Job_intent_Servie_for_check_recent_update.now());
                    database.insertDl(document.getString("doc_number"), dlInfo);
                }
            }
        } catch (Exception e) {
            // An error stops the whole loop: documents after a broken one (e.g. one without
            // doc_number) are not stored in that run.
            Log.e("Job_recent_dl", e.toString());
        }
    }
}
