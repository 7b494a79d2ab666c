package com.selteza.mparivahan.offence;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Base64;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.citizenoffenceactivities.CitizenOffenceReportActivity;
import com.selteza.mparivahan.utility.AppUtils;
import com.selteza.mparivahan.utility.BackendRequest;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends one offence report. execute(url, token, mode, reportTime, photoPath, audioPath, videoPath,
 * latitude, longitude, identity, name, mobile, reporterAddress, comment, address, offence,
 * reference, rcNumber); mode is "online" for a direct send and "offline" for one SyncService sends
 * from the queue. The media files go as Base64 fields. The server answers {"status": "1",
 * "complaint_number"} or {"status": "0", "message"}; on success the user is told the complaint
 * number and returns to the offence screen.
 */
public class ReportOffenceTask2 extends AsyncTask<String, Void, JSONObject> {
    private static final String[] FIELDS = {"token", "mode", "report_time", "photo", "audio", "video", "latitude",
            "longitude", "identity", "name", "mobile", "reporter_address", "comment", "address", "offence",
            "reference", "rc_number"};
    private static final int FIRST_MEDIA = 3, LAST_MEDIA = 5;

    private final Activity activity;
    private ProgressDialog progress;

    public ReportOffenceTask2(Activity activity) {
        this.activity = activity;
    }

    /** Posts the report (arguments as execute takes them) and returns the server's answer. */
    public static JSONObject send(String... args) throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        for (int i = 0; i < FIELDS.length; i++) {
            String value = args[i + 1];
            form.put(FIELDS[i], i >= FIRST_MEDIA && i <= LAST_MEDIA ? base64(value) : value);
        }
        return new JSONObject(BackendRequest.fetch(args[0], form));
    }

    /** The file's bytes in Base64; null when there is no path or the file can't be read. */
    private static String base64(String path) {
        if (path == null) return null;
        File file = new File(path);
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            for (int n; read < bytes.length && (n = in.read(bytes, read, bytes.length - read)) > 0; ) read += n;
            return Base64.encodeToString(bytes, 0, read, Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPreExecute() {
        progress = AppUtils.showProgressDialog(activity, activity.getString(R.string.please_wait));
    }

    @Override
    protected JSONObject doInBackground(String... args) {
        try {
            return send(args);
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
                    .setMessage(activity.getString(R.string.offence_report_sent, reply.optString("complaint_number")))
                    .setCancelable(false)
                    .setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(activity, CitizenOffenceReportActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    }).show();
        }
    }
}
