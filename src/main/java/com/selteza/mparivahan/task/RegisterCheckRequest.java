package com.selteza.mparivahan.task;

import android.app.Activity;
import android.view.View;

/**
 * Checks that a mobile number is not registered yet and has the server send it an OTP: POST
 * mobile_number to the register-check URL, with the reply and outcome of {@link LoginOtpRequest}
 * but opening the registration OTP screen. The button is disabled while the check runs.
 */
public class RegisterCheckRequest {
    private final Activity activity;
    private final View button;

    public RegisterCheckRequest(Activity activity, View button) {
        this.activity = activity;
        this.button = button;
    }

    public void checkRegistration(String url, String callFrom, String mobile) {
        LoginOtpRequest.send(activity, url, mobile, callFrom, LoginOtpRequest.REGISTER_OTP_SCREEN, button);
    }

    public void submit(String url, String callFrom, String mobile) {
        checkRegistration(url, callFrom, mobile);
    }
}
