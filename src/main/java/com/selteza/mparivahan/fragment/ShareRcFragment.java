/*
 * A form that shares an RC with another mobile number. onCreateView publishes the mobile field in
 * the static RcFormFields.mobileNumberText, so the hosting activity can write a picked contact
 * into it. share() checks both fields, posts them with the signed-in number and shows the server's
 * reply in result. The queue is created on the first share and stopped in onDestroy.
 */
package com.selteza.mparivahan.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.form.RcFormFields;
import com.selteza.mparivahan.session.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Shares one of the user's RCs with another mobile number (POST rc_no, mobile and share_mobile to
 * share_rc_url); the server's message (shared, or why not) is shown under the form. The number
 * can be typed or picked from the contacts: the hosting activity gets the pick (request code 1)
 * and writes it into RcFormFields.mobileNumberText.
 */
public class ShareRcFragment extends Fragment {
    private EditText rcNumber;
    private TextView result;
    /**
     * One queue per fragment, created on first use.
     */
    private RequestQueue requestQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_rc, container, false);
        rcNumber = (EditText) view.findViewById(R.id.share_rc_no_et);
        RcFormFields.mobileNumberText = (EditText) view.findViewById(R.id.share_mobile_et);
        result = (TextView) view.findViewById(R.id.share_result);
        view.findViewById(R.id.pick_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started on the activity, so the pick returns to the activity's onActivityResult
                // with request code 1.
                getActivity().startActivityForResult(new Intent(Intent.ACTION_PICK,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI), 1);
            }
        });
        ((Button) view.findViewById(R.id.share_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            // Stopping the queue ends its dispatch threads once the fragment is destroyed.
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    private void share() {
        final String rc = rcNumber.getText().toString().trim().toUpperCase();
        // Read through the static field, which points to this fragment's field as long as no later
        // view replaced it.
        final String shareMobile = RcFormFields.mobileNumberText.getText().toString().trim();
        // "mh12" becomes "MH12" and passes, "AB1" is too short and "MH-12" fails on the dash.
        // There is no upper length limit here.
        if (rc.length() < 4 || !rc.matches("[A-Z0-9]+")) {
            rcNumber.setError(getString(R.string.rc_text));
            return;
        }
        // Exactly ten digits, with no spaces or prefix.
        if (!shareMobile.matches("[0-9]{10}")) {
            RcFormFields.mobileNumberText.setError(getString(R.string.rcdl_invalid_mobile_no));
            return;
        }
        final Context context = getActivity();
        final String mobile = context.getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE)
                .getString(SessionManager.KEY_MOBILE_NO, "");
        StringRequest request = new StringRequest(Request.Method.POST, getString(R.string.rcdl_share_rc_url), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The server's message is shown whether or not the share succeeded. A reply
                    // without "message" shows the generic error.
                    result.setText(new JSONObject(response).getString("message"));
                } catch (JSONException e) {
                    result.setText(R.string.something_please_try_after_some_time);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                result.setText(R.string.something_please_try_after_some_time);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("rc_no", rc);
                params.put("mobile", mobile);
                params.put("share_mobile", shareMobile);
                return params;
            }
        };
        request.setShouldCache(false);
        if (requestQueue == null) {
            // Built from the application context so the queue holds no activity.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        requestQueue.add(request);
    }
}
