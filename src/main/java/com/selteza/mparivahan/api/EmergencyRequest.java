/*
 * Runs the API-key request on a Volley queue shared by all instances, with a progress dialog shown
 * from the start until a reply or error arrives. The success listener parses the reply, saves the
 * key and starts Emergency; every other outcome ends in the same toast. The instance's context
 * serves the dialog, preferences, toasts and the activity start, while the queue is made from its
 * application context.
 */
package com.selteza.mparivahan.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selteza.mparivahan.APIController;
import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.activity.Emergency;
import com.selteza.mparivahan.qrcode.CryptoUtils;
import com.selteza.mparivahan.utility.AppUtils;
import com.selteza.mparivahan.utility.BackendRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Gets the maps API key the emergency screen needs, by the call Job_Intent_for_google_api_key
 * makes (POST mobile_no, encrypted with the shared key, to google-api-key; reply
 * {"status":"1","api_key":...}). The key is stored as sent, still encrypted, under
 * "api_key_google", and Emergency opens. Any failure shows a message and opens nothing.
 */
public class EmergencyRequest {
    private static RequestQueue requestQueue;
    private final Context context;

    /**
     * Created once, on the first call from any instance; synchronized so concurrent first calls
     * share one queue.
     */
    private static synchronized RequestQueue queue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public EmergencyRequest(Context context) {
        this.context = context;
    }

    public void fetchApiKey(final String mobileNumber) {
        final ProgressDialog progressDialog = AppUtils.showProgressDialog(context, context.getString(R.string.please_wait));
        StringRequest request = new StringRequest(Request.Method.POST, BackendRequest.url("google-api-key"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before any branch, so the dialog closes on every reply,
                        // parsable or not.
                        progressDialog.dismiss();
                        try {
                            JSONObject reply = new JSONObject(response);
                            // optString gives "" for a missing status and turns a numeric 1 into
                            // "1", so {"status":1} passes too, while {"status":"0"} falls through
                            // to the toast.
                            if ("1".equals(reply.optString("status"))) {
                                // getString throws when api_key is missing, before anything is
                                // stored; the catch then leads to the toast.
                                PreferenceHelper.putString(context, "api_key_google", reply.getString("api_key"));
                                context.startActivity(new Intent(context, Emergency.class));
                                // Returning here skips the failure toast below.
                                return;
                            }
                        } catch (JSONException e) {
                            // not the expected reply: the message below
                        }
                        Toast.makeText(context, R.string.please_try_after_some_time, Toast.LENGTH_SHORT).show();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(context, R.string.please_try_after_some_time, Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley calls getParams when it builds the form body, so the number is encrypted
                // then, not when fetchApiKey is called.
                params.put("mobile_no", CryptoUtils.encrypt(mobileNumber, APIController.getInstance().getSecretKey1()));
                return params;
            }
        };
        // With caching off, each call asks the server afresh.
        request.setShouldCache(false);
        queue(context).add(request);
    }
}
