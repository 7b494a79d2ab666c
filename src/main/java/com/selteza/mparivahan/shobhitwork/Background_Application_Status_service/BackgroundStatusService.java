/*
 * Handles one status check per enqueued intent on JobIntentService's worker thread. It posts the
 * application number as JSON, reads the whole reply, collects the purpose codes of every service
 * marked done, and broadcasts them to this app only. ApplicationStatusService reuses this
 * onHandleWork under its own job id. No state is kept between jobs.
 */
package com.selteza.mparivahan.shobhitwork.Background_Application_Status_service;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Asks the status of the application (extra "application_no") and broadcasts
 * "com.mparivaha.application_status" with "Application_Status_List": the purpose codes of its
 * services whose part is done (status 1), which the status screen ticks.
 */
public class BackgroundStatusService extends JobIntentService {
    /**
     * The job id this class is enqueued under; ApplicationStatusService enqueues its subclass
     * under 2202 instead.
     */
    static final int JOB_ID = 2201;
    static final String STATUS_URL = "https://203.0.113.10/evahanws/apis/services/applicationStatus/";

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, BackgroundStatusService.class, JOB_ID, work);
    }

    public static void start(Context context, Intent work) {
        enqueueWork(context, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String applNo = intent.getStringExtra("application_no");
        // Without a number there is nothing to ask, so the job ends with no broadcast.
        if (applNo == null) return;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(STATUS_URL).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // Requesting output makes the connection a POST carrying {"applNo": ...}; connecting
            // and reading each give up after 30 seconds.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(new JSONObject().put("applNo", applNo).toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // Reads in 4096-byte chunks until end of stream, so a reply of any length is kept
                // whole.
                for (int read; (read = in.read(buffer)) != -1; ) body.write(buffer, 0, read);
            }
            ArrayList<Integer> done = new ArrayList<>();
            JSONArray applications = new JSONObject(body.toString("UTF-8")).optJSONArray("applicationStatus");
            for (int i = 0; applications != null && i < applications.length(); i++) {
                JSONArray services = applications.getJSONObject(i).optJSONArray("vahanEserviceStatus");
                for (int j = 0; services != null && j < services.length(); j++) {
                    JSONObject service = services.getJSONObject(j);
                    // optString also turns a numeric status into text, so 1 and "1" both count;
                    // e.g. [{purCd:5,status:"1"},{purCd:6,status:"0"}] adds only 5, and entries
                    // without purCd are skipped.
                    if ("1".equals(service.optString("status")) && service.has("purCd")) done.add(service.getInt("purCd"));
                }
            }
            // Sent even when the list is empty, and limited to this package by setPackage.
            sendBroadcast(new Intent("com.mparivaha.application_status").setPackage(getPackageName())
                    .putIntegerArrayListExtra("Application_Status_List", done));
        } catch (Exception e) {
            // A network, I/O or JSON failure ends here, so that run sends no broadcast.
            Log.e("BackgroundStatus", e.toString());
        }
    }
}
