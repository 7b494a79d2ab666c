package com.selteza.mparivahan.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.database.OfflineReportStore;
import com.selteza.mparivahan.offence.ReportOffenceTask2;

import org.json.JSONObject;

import java.util.Map;

/**
 * Started by OffenceConnectionChangeReceiver once the device is online: sends the offence reports
 * queued in the OfflineReportStore, oldest first, and drops each one the server takes. A report
 * that fails stays queued for the next time.
 */
public class SyncService extends IntentService {

    public SyncService() {
        super("SyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        OfflineReportStore store = new OfflineReportStore(this);
        for (Map<String, String> report : store.getQueued()) {
            try {
                JSONObject reply = ReportOffenceTask2.send(getString(R.string.REPORT_OFFENCE_API), report.get("token"),
                        "offline", report.get("report_time"), report.get("photo"), report.get("audio"), report.get("video"),
                        report.get("latitude"), report.get("longitude"), report.get("identity"), report.get("name"),
                        report.get("mobile"), report.get("reporter_address"), report.get("comment"), report.get("address"),
                        report.get("offence"), null, null);
                if ("1".equals(reply.optString("status"))) {
                    store.remove(report.get("id"));
                } else {
                    Log.e("SyncService", "report " + report.get("id") + " refused: " + reply.optString("message"));
                }
            } catch (Exception e) {
                Log.e("SyncService", "report " + report.get("id") + " not sent: " + e);
            }
        }
    }
}
