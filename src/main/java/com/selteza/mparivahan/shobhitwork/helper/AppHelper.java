/*
 * Sends one POST to the owner-details service through a process-wide Volley queue and shows a
 * progress dialog while it runs. On success it stores the vehicle and opens OwnerDetailOfTO with
 * the purpose codes of the draft's existing transactions. A network error, a missing part of the
 * reply or a non-200 status each end in an alert on the calling screen.
 */
package com.selteza.mparivahan.shobhitwork.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.shobhitwork.activity.OwnerDetailOfTO;
import com.selteza.mparivahan.shobhitwork.activity.VehicleRegisteration;
import com.selteza.mparivahan.utility.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Continues a draft application from the dashboard: looks the vehicle up again (getOwnerDetails,
 * with the last five characters of its chassis number), keeps it and its drafts as that look-up does
 * (VehicleRegisteration.keepVehicle), and opens the owner details with the services the
 * draft already has ("user_time" true), so that the service choice comes with them ticked.
 */
public class AppHelper {
    static final String OWNER_DETAILS_URL = "https://203.0.113.10/evahanws/apis/services/getOwnerDetails/";
    /**
     * Shared by every AppHelper and built lazily on the application context, so one queue serves
     * the whole process and holds no screen.
     */
    private static RequestQueue requestQueue;
    private final Context context;

    public AppHelper(Context context) {
        this.context = context;
    }

    public void startService(final Context screen, final String regnNo, String chassisNo, final String mobileNo) {
        final ProgressDialog progress = AppUtils.showProgressDialog(screen, context.getString(R.string.please_wait));
        // Keeps the last five characters, or the whole string when shorter: "MA3ABC12345" gives
        // "12345", and "AB1" stays "AB1".
        final String chassisEnd = chassisNo.substring(Math.max(0, chassisNo.length() - 5));
        JSONObject body = new JSONObject();
        try {
            // purCds is a fixed list of purpose codes sent with every look-up, and userId is
            // always 1. A JSON error here is only logged, and the request still goes out.
            body.put("regnNo", regnNo).put("chasiNo", chassisEnd).put("mobileNo", mobileNo).put("userId", 1)
                    .put("purCds", new JSONArray("[3,4,5,6,7,8]"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestQueue(context).add(new JsonObjectRequest(Request.Method.POST, OWNER_DETAILS_URL, body, response -> {
            AppUtils.dismissProgressDialog(progress);
            JSONObject message = response.optJSONObject("responseMessage");
            JSONObject vahan = response.optJSONObject("evVahan");
            // A missing responseMessage shows the generic busy text. A missing evVahan or a
            // non-200 status shows the server's developerMessage instead.
            if (message == null || vahan == null || message.optInt("statusCode") != 200) {
                failed(screen, message == null ? context.getString(R.string.vs_server_busy) : message.optString("developerMessage"));
                return;
            }
            try {
                // Runs before the next activity starts, and a JSON error here stops the flow with
                // the busy message.
                VehicleRegisteration.keepVehicle(context, regnNo, chassisEnd, mobileNo, response);
            } catch (JSONException e) {
                failed(screen, context.getString(R.string.vs_server_busy));
                return;
            }

            ArrayList<Integer> taken = new ArrayList<>();
            JSONArray trans = response.optJSONArray("trans");
            // Collects each transaction's purCd, or 0 when it is absent. A missing trans array
            // gives an empty list.
            for (int i = 0; trans != null && i < trans.length(); i++) {
                taken.add(trans.optJSONObject(i).optInt("purCd"));
            }
            // taken_services_purpose_code carries the collected codes, and only_selected_service
            // is always an empty list.
            screen.startActivity(new Intent(screen, OwnerDetailOfTO.class).putExtra("user_time", true)
                    .putExtra("taken_services_purpose_code", taken).putExtra("only_selected_service", new ArrayList<Integer>()));
        }, error -> {
            AppUtils.dismissProgressDialog(progress);
            failed(screen, context.getString(R.string.vs_server_busy));
        }));
    }

    private static synchronized RequestQueue requestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    private void failed(Context screen, String message) {
        AppUtils.showAlertDialog(screen, message, context.getString(R.string.ok_txt), "");
    }
}
