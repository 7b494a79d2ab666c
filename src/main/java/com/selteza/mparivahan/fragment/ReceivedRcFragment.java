/*
 * Reuses MyRcFragment's list and show() but returns false from ownRcs, so there is no search block
 * and no row clicks. load() is replaced, so on each resume the rows come from the server rather
 * than the database. The request goes through the queue shared with MyRcFragment.
 */
package com.selteza.mparivahan.fragment;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.model.RcInfo;
import com.selteza.mparivahan.session.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The RCs other users have shared with the signed-in mobile number (POST mobile to
 * received_rc_url, answered {"status":200,"rcs":[RC records]}), one row each: registration
 * number, owner and model.
 */
public class ReceivedRcFragment extends MyRcFragment {
    @Override
    protected boolean ownRcs() {
        return false;
    }

    @Override
    protected void load() {
        final Context context = getActivity();
        // The signed-in mobile number from the session preferences, or an empty string when none
        // is stored.
        final String mobile = context.getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE)
                .getString(SessionManager.KEY_MOBILE_NO, "");
        StringRequest request = new StringRequest(Request.Method.POST, getString(R.string.rcdl_received_rc_url), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<String[]> rows = new ArrayList<>();
                try {
                    // optJSONArray gives null for a missing "rcs", the loop then does not run, and
                    // no_received_rc is shown. The status field is not read.
                    JSONArray items = new JSONObject(response).optJSONArray("rcs");
                    for (int i = 0; items != null && i < items.length(); i++) {
                        // Gson maps each record onto RcInfo.
                        RcInfo rc = new Gson().fromJson(items.getJSONObject(i).toString(), RcInfo.class);
                        // The second line joins owner and model: owner "A" with model "B" gives "A
                        // · B".
                        rows.add(new String[]{rc.getRegistrationNo(), rc.getOwnerName() + " · " + rc.getMakerModel()});
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Bad JSON shows an empty list with the error text rather than the rows read
                    // so far.
                    show(new ArrayList<String[]>(), R.string.something_please_try_after_some_time);
                    return;
                }
                show(rows, R.string.rcdl_no_received_rc);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                show(new ArrayList<String[]>(), R.string.something_please_try_after_some_time);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", mobile);
                return params;
            }
        };
        request.setShouldCache(false);
        requestQueue(context).add(request);
    }
}
