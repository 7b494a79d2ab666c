/*
 * Shows a progress dialog, posts the LoginRequest's three fields through ServiceCall.post in the
 * background, and on the main thread either stores the returned user and routes onward or gives
 * the input back. callFrom is written in doInBackground and read in onPostExecute; AsyncTask runs
 * these two in that order. The activity and its views are touched after the reply arrives, so the
 * same activity must still be on screen.
 */
package com.selteza.mparivahan.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.activity.DLActivity;
import com.selteza.mparivahan.activity.HomeActivityDesign;
import com.selteza.mparivahan.activity.OTPActivity;
import com.selteza.mparivahan.activity.RegisterOTPActivity;
import com.selteza.mparivahan.activity.RoadTax;
import com.selteza.mparivahan.activity.Search_dl_dob_Activity;
import com.selteza.mparivahan.activity.Tab_menu_for_share_rc_and_recive;
import com.selteza.mparivahan.model.LoginRequest;
import com.selteza.mparivahan.session.SessionManager;
import com.selteza.mparivahan.utility.AppUtils;

import org.json.JSONObject;

/**
 * Signs the user in with the OTP: execute(url, callFrom) POSTs the request's mobile_number, otp and
 * time_stamp; the reply is {"status":200,"message":...,"user":{the user and its token, in
 * LoginRequest's field names}}, else a status and the reason (a wrong code, say). The user goes into
 * the session and the screen the sign-in was asked for (CALLFROM) opens in a fresh task; on a
 * refusal the reason is shown, the code field emptied and the button given back.
 */
public class LoginTask extends AsyncTask<String, Void, JSONObject> {
    protected final Activity activity;
    protected final LoginRequest request;
    private final View button;
    private final EditText codeField;
    /**
     * Set in onPreExecute and dismissed first thing in onPostExecute, whatever the outcome.
     */
    private ProgressDialog progress;
    /**
     * The second execute argument; it picks the screen opened after sign-in.
     */
    private String callFrom;

    public LoginTask(Activity activity, LoginRequest request, View button, EditText codeField) {
        this.activity = activity;
        this.request = request;
        this.button = button;
        this.codeField = codeField;
    }

    @Override
    protected void onPreExecute() {
        progress = AppUtils.showProgressDialog(activity, activity.getString(R.string.please_wait));
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        // params[0] is the URL and params[1] the CALLFROM value.
        callFrom = params[1];
        try {
            return ServiceCall.post(activity, params[0], ServiceCall.fields("mobile_number", request.getMobile(),
                    "otp", request.getOtp(), "time_stamp", request.getTimestamp()));
        } catch (Exception e) {
            // Any network or parse failure becomes null, which onPostExecute reports as a server
            // failure.
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject reply) {
        AppUtils.dismissProgressDialog(progress);
        // Success needs a reply with status 200 and a "user" object; a 200 reply without a user
        // falls through to the refusal branch and shows its message.
        if (reply != null && reply.optInt("status") == 200 && reply.optJSONObject("user") != null) {
            signedIn(reply.optJSONObject("user"));
            return;
        }
        if (button != null) {
            // The button is given back at full opacity and enabled so the user can try again.
            button.setAlpha(1f);
            button.setEnabled(true);
        }
        if (codeField != null) {
            // The rejected code is cleared so the next attempt starts from an empty field.
            codeField.setText("");
        }
        // A null reply means nothing usable arrived; otherwise the server's message is shown, or
        // the general text when it has none.
        String message = reply == null ? activity.getString(R.string.server_fail)
                : reply.optString("message", activity.getString(R.string.please_try_after_some_time));
        AppUtils.showAlertDialog(activity, message, activity.getString(R.string.ok_txt), "");
    }

    private void signedIn(JSONObject user) {
        // The user JSON is mapped onto LoginRequest by field name and saved as the session.
        new SessionManager(activity).createLoginSession(new Gson().fromJson(user.toString(), LoginRequest.class));
        // Both OTP screens' static timers are cancelled, whichever is running, so no countdown
        // fires after sign-in.
        if (OTPActivity.otpTimer != null) {
            OTPActivity.otpTimer.cancel();
        }
        if (RegisterOTPActivity.otpTimer != null) {
            RegisterOTPActivity.otpTimer.cancel();
        }
        // A null callFrom becomes "", which matches no case below and so leads home.
        String from = callFrom == null ? "" : callFrom;
        Class<?> screen = HomeActivityDesign.class;
        if (from.equalsIgnoreCase("PAYTAX")) {
            screen = RoadTax.class;
        } else if (from.equalsIgnoreCase("MRC") || from.equalsIgnoreCase("SRC") || from.equalsIgnoreCase("RRC")) {
            screen = Tab_menu_for_share_rc_and_recive.class;
        } else if (from.equalsIgnoreCase("MDL") || from.equalsIgnoreCase("MDLL")) {
            screen = DLActivity.class;
            // "MDLL" is normalised: it opens DLActivity with CALLFROM "MDL".
            from = "MDL";
        } else if (from.equalsIgnoreCase("ODL")) {
            screen = Search_dl_dob_Activity.class;
        }
        Intent intent = new Intent(activity, screen);
        intent.putExtra("CALLFROM", from);
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to the OTP or
        // sign-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        activity.finish();
    }
}
