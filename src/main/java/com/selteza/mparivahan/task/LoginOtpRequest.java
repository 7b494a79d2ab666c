package com.selteza.mparivahan.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.activity.OTPActivity;
import com.selteza.mparivahan.activity.RegisterOTPActivity;
import com.selteza.mparivahan.utility.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Asks the server to send a login OTP to a registered mobile number: POST mobile_number to the
 * login-OTP URL; the reply is {"status":200,"message":...} when the code was sent, else a status
 * and a message saying why (an unregistered number, say). On success the OTP screen opens with
 * "MOB" and "CALLFROM" and the calling screen finishes (from the OTP screen itself, that is a
 * resend: a fresh OTP screen with a fresh timer).
 */
public class LoginOtpRequest {
    static final Class<?> OTP_SCREEN = OTPActivity.class;
    static final Class<?> REGISTER_OTP_SCREEN = RegisterOTPActivity.class;

    /** The last OTP request sent (the screens use both names); cancelling a finished one does nothing. */
    public static StringRequest pending;
    public static StringRequest pendingRequest;

    /** The screens pass themselves here and again to each call, which uses the one it is given. */
    public LoginOtpRequest(Activity activity) {
    }

    public void sendOtpRequest(Activity activity, String url, String mobile, String callFrom) {
        pending = pendingRequest = send(activity, url, mobile, callFrom, OTP_SCREEN, null);
    }

    public void requestOtp(Activity activity, String url, String mobile, String callFrom) {
        sendOtpRequest(activity, url, mobile, callFrom);
    }

    /**
     * Sends mobile_number to url behind a progress dialog, with button disabled meanwhile; a 200
     * reply opens screen with MOB and CALLFROM and finishes activity, any other shows the reason.
     */
    static StringRequest send(final Activity activity, String url, final String mobile, final String callFrom,
                              final Class<?> screen, final View button) {
        final ProgressDialog progress = AppUtils.showProgressDialog(activity, activity.getString(R.string.please_wait));
        if (button != null) {
            button.setEnabled(false);
        }
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                done(progress, button);
                String message = activity.getString(R.string.please_try_after_some_time);
                try {
                    JSONObject reply = new JSONObject(response);
                    if (reply.optInt("status") == 200) {
                        Intent intent = new Intent(activity, screen);
                        intent.putExtra("MOB", mobile);
                        intent.putExtra("CALLFROM", callFrom);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                        activity.finish();
                        return;
                    }
                    message = reply.optString("message", message);
                } catch (JSONException e) {
                    // not the expected reply: the general message
                }
                AppUtils.showAlertDialog(activity, message, activity.getString(R.string.ok_txt), "");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                done(progress, button);
                AppUtils.showAlertDialog(activity, activity.getString(R.string.server_fail), activity.getString(R.string.ok_txt), "");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return ServiceCall.fields("mobile_number", mobile);
            }
        };
        // Sent once: a retry would text the user a second code.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        request.setShouldCache(false);
        ServiceCall.queue(activity).add(request);
        return request;
    }

    private static void done(ProgressDialog progress, View button) {
        AppUtils.dismissProgressDialog(progress);
        if (button != null) {
            button.setEnabled(true);
        }
    }
}
