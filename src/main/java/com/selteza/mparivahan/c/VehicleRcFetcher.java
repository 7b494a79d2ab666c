/*
 * Each fetch shows a progress dialog, posts the number on a Volley queue shared by all instances,
 * and closes the dialog on reply or error. The reply text goes through ChallanParser; only a
 * parsed, successful record reaches the listener, which is not called in any other case.
 */
package com.selteza.mparivahan.c;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.model.RcInfo;
import com.selteza.mparivahan.parser.ChallanParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks a vehicle up by its registration number (POST rc_no to rc_search_url) and hands the
 * record found to the listener. A number with no vehicle, or a failed request, shows a toast.
 */
public class VehicleRcFetcher {
    private final Context context;
    private static RequestQueue requestQueue;

    /**
     * Made once from the application context and used by every instance.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public VehicleRcFetcher(Context context) {
        this.context = context;
    }

    public void fetchVehicleInfo(final VehicleInfoListener listener, final String rcNumber) {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.please_wait));
        // Back cannot dismiss it, so the screen stays blocked until a reply, an error, or the last
        // attempt times out.
        dialog.setCancelable(false);
        dialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, context.getString(R.string.rcdl_rc_search_url), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                RcInfo info = new ChallanParser().parseRcInfo(response);
                // A null from the parser and a record whose isSuccess is false both lead to the
                // no-vehicle toast.
                if (info != null && info.isSuccess()) {
                    listener.onVehicleInfo(info);
                } else {
                    Toast.makeText(context, context.getString(R.string.rcdl_no_vehicle_found), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Toast.makeText(context, context.getString(R.string.something_please_try_after_some_time), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sent exactly as passed, with no trimming or encryption.
                params.put("rc_no", rcNumber);
                return params;
            }
        };
        // Waits 50 s, then retries once; with multiplier 1.0 Volley raises the timeout to 50000 +
        // 50000 = 100000 ms, so a silent server holds the dialog for about 150 s before the error
        // toast.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0F));
        request.setShouldCache(false);
        getRequestQueue(context).add(request);
    }
}
