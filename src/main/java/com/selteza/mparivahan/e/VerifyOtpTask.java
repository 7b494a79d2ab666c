package com.selteza.mparivahan.e;

import android.app.Activity;

import com.selteza.mparivahan.model.LoginRequest;
import com.selteza.mparivahan.task.LoginTask;

/**
 * Completes a registration with the OTP sent by the registration check: execute(url, mobile, otp,
 * callFrom) POSTs mobile_number and otp; the server makes the account and answers as for a sign-in,
 * so the new user is signed in and goes on as {@link LoginTask} does.
 */
public class VerifyOtpTask extends LoginTask {

    public VerifyOtpTask(Activity activity) {
        super(activity, new LoginRequest(), null, null);
    }

    @Override
    protected org.json.JSONObject doInBackground(String... params) {
        request.setMobile(params[1]);
        request.setOtp(params[2]);
        return super.doInBackground(params[0], params[3]);
    }
}
