/*
 * Sends one account-delete POST through a Volley queue that all instances share, made on first use
 * from the listener's context. Success and error replies both reach the listener's single
 * callback: the body text, or null when no reply arrived.
 */
package com.selteza.mparivahan.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.nio.charset.StandardCharsets;

import android.content.Context;

/**
 * Deletes the user's account: POSTs the JSON body ({"mobile_number":...}) to the delete-account URL
 * and hands the reply ({"status":200,"message":...} on success) to the listener.
 */
public class AccountDeleteApi {

    private static RequestQueue requestQueue;

    /**
     * Built from the application context, so the static queue holds no activity; synchronized so
     * two first calls cannot each make a queue.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public void deleteAccount(String url, final String jsonBody, final ApiResponseListener listener) {
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onDeactivateResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A timeout or lost connection has no networkResponse and gives null; a server
                // error status such as 404 still hands over its body, decoded as UTF-8.
                listener.onDeactivateResponse(error.networkResponse == null ? null
                        : new String(error.networkResponse.data, StandardCharsets.UTF_8));
            }
        }) {
            @Override
            public byte[] getBody() {
                // A null jsonBody sends the POST with no body.
                return jsonBody == null ? null : jsonBody.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // No retry: a second delete of the same account would only answer that it is gone.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        // The reply is neither read from nor kept in Volley's cache.
        request.setShouldCache(false);
        getRequestQueue(listener.getContext()).add(request);
    }
}
