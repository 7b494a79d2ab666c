package com.selteza.mparivahan.task;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selteza.mparivahan.APIController;
import com.selteza.mparivahan.qrcode.CryptoUtils;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Form POSTs of this package's tasks, on one request queue. Replies are JSON with a "status" (200
 * when done) and a "message"; the pay-tax service sends its reply as {"encryptedString":...},
 * encrypted with its key, which is decrypted here.
 */
final class ServiceCall {
    private static RequestQueue queue;

    private ServiceCall() {
    }

    static synchronized RequestQueue queue(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }

    /** Field names and values, alternating; a null value is sent empty. */
    static Map<String, String> fields(String... namesAndValues) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            fields.put(namesAndValues[i], namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1]);
        }
        return fields;
    }

    /** Blocking POST, for AsyncTask bodies: the reply as JSON. Throws on no reply or a reply that is not JSON. */
    static JSONObject post(Context context, String url, final Map<String, String> fields) throws Exception {
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(Request.Method.POST, url, future, future) {
            @Override
            protected Map<String, String> getParams() {
                return fields;
            }
        };
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        queue(context).add(request);
        JSONObject reply = new JSONObject(future.get(60, TimeUnit.SECONDS));
        if (reply.has("encryptedString")) {
            reply = new JSONObject(CryptoUtils.decrypt(reply.getString("encryptedString"),
                    APIController.getInstance().payTaxDecriptionkey()));
        }
        return reply;
    }
}
