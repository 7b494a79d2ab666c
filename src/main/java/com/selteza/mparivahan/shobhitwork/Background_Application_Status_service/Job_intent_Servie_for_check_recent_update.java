package com.selteza.mparivahan.shobhitwork.Background_Application_Status_service;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.selteza.mparivahan.APIController;
import com.selteza.mparivahan.database.DatabaseHelper;
import com.selteza.mparivahan.model.RcInfo;
import com.selteza.mparivahan.parser.ChallanParser;
import com.selteza.mparivahan.qrcode.CryptoUtils;
import com.selteza.mparivahan.utility.BackendRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Run while the local database is empty (a new install): asks the backend for the virtual RCs this
 * device (extra "device_id") fetched before and stores them again, as RCDetails stores a fetched one.
 */
public class Job_intent_Servie_for_check_recent_update extends JobIntentService {

    static final int JOB_ID = 2104;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, Job_intent_Servie_for_check_recent_update.class, JOB_ID, work);
    }

    /**
     * The documents of the given type ("1" RC, "2" DL) the backend holds for the device: each
     * {"doc_number": ..., "reply": the virtual RC/DL reply as the virtual-document endpoint sent it}.
     */
    static JSONArray fetchRecentDocuments(String deviceId, String docType) throws Exception {
        String key = APIController.getInstance().getSecretKey1();
        Map<String, String> fields = new HashMap<>();
        fields.put(APIController.getInstance().getDeviceId(), CryptoUtils.encrypt(deviceId, key));
        fields.put(APIController.getInstance().getdoctype(), CryptoUtils.encrypt(docType, key));
        String reply = CryptoUtils.decrypt(BackendRequest.post("recent-documents", fields), key);
        if (reply == null) return new JSONArray();
        JSONObject result = new JSONObject(reply);
        return "1".equals(result.optString("status")) ? result.optJSONArray("documents") : new JSONArray();
    }

    /** Stamp of a stored record's last update, in the pattern the detail screens parse. */
    static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String deviceId = intent.getStringExtra("device_id");
        if (deviceId == null || deviceId.length() == 0) return;
        try {
            JSONArray documents = fetchRecentDocuments(deviceId, APIController.getInstance().RcUpdate());
            DatabaseHelper database = DatabaseHelper.getInstance(this);
            for (int i = 0; i < documents.length(); i++) {
                JSONObject document = documents.getJSONObject(i);
                RcInfo rcInfo = new ChallanParser().parseRcInfo(document.getJSONObject("reply").toString());
                if (rcInfo != null && rcInfo.isSuccess()) {
                    rcInfo.setLastUpdated(now());
                    database.insertRc(document.getString("doc_number"), rcInfo, DatabaseHelper.RC_MY);
                }
            }
        } catch (Exception e) {
            Log.e("Job_recent_rc", e.toString());
        }
    }
}
