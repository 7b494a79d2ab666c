/*
 * Second step of sign-in: it shows the phone number from the previous screen, collects a six-digit
 * OTP and sends it with a timestamp to the login endpoint through LoginTask. A ten-minute
 * CountDownTimer shows the remaining time, and the resend button asks LoginOtpRequest for a new
 * code, first cancelling any request still pending. The CALLFROM extra is passed along unchanged
 * to the login task and back to SignInActivity, so the sign-in flow keeps its origin. The timer
 * started here is cancelled in onDestroy.
 */
package com.selteza.mparivahan.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.crashlytics.android.Crashlytics;
import com.selteza.mparivahan.APIController;
import com.selteza.mparivahan.MyApplication;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.model.LoginRequest;
import com.selteza.mparivahan.network.ConnectionChecker;
import com.selteza.mparivahan.qrcode.CryptoUtils;
import com.selteza.mparivahan.task.LoginOtpRequest;
import com.selteza.mparivahan.task.LoginTask;
import com.selteza.mparivahan.utility.AppUtils;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class OTPActivity extends AppCompatActivity {

    String mobile, otp, callFrom;
    LinearLayout nextButton;
    Toolbar toolbar;
    PinEntryEditText pinEntry;
    TextView mobileText;
    private TextView resendButton, timerText;
    /**
     * Public static so other classes can reach the running countdown; it points to the most
     * recently created OTP screen's timer.
     */
    public static CountDownTimer otpTimer;
    /**
     * Instance copy of the timer this screen started, so onDestroy cancels its own timer even if
     * another instance has replaced the static field.
     */
    private CountDownTimer ownTimer;
    private ConnectionChecker networkChecker;
    ImageView editNumber;

    int attempts = 0;
    private String pendingMobile = "";
    private String pendingOtp = "";

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("");
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        nextButton = findViewById(R.id.next);
        mobileText = findViewById(R.id.mob);
        timerText = findViewById(R.id.timer_resend);
        resendButton = findViewById(R.id.resend_btn);
        editNumber = findViewById(R.id.edit_number);
        pinEntry = findViewById(R.id.txt_pin_entry);
    }

    /**
     * Clears the task so the sign-in screen becomes the only activity, then finishes this one.
     */
    private void returnToSignIn() {
        Intent intent = new Intent(OTPActivity.this, SignInActivity.class);
        intent.putExtra("CALLFROM", callFrom);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        finish();
    }

    /**
     * Shows the message in a borderless dialog with a transparent background that closes on its OK
     * button.
     */
    public void showMessageDialog(Context context, String message) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.singup_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        TextView txt = (TextView) dialog.findViewById(R.id.txt_dialog);
        Button dialogButton = (Button) dialog.findViewById(R.id.ok);
        txt.setText(message);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Forces fontScale to 1.0 on API 17 and above so system text-size settings do not affect this
     * layout.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Keep the font scale fixed regardless of system settings
        Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
        configuration.fontScale = 1.0f;
        if (Build.VERSION.SDK_INT >= 17) {
            applyOverrideConfiguration(configuration);
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this activity first, then the sign-in screen is
        // started in a cleared task.
        super.onBackPressed();
        returnToSignIn();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_otp);
        MyApplication.currentActivity = this;
        bindViews();
        setupToolbar();
        callFrom = getIntent().getStringExtra("CALLFROM");
        networkChecker = new ConnectionChecker(OTPActivity.this);
        mobile = getIntent().getStringExtra("MOB");
        if (mobile.length() != 0) {
            mobileText.setText(mobile);
        }

        mobile = getIntent().getStringExtra("MOB");
        // Fires when all pin boxes are filled; it stores the code and hides the keyboard. The code
        // is not sent until the next button is tapped.
        pinEntry.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
            @Override
            public void onPinEntered(CharSequence str) {
                otp = str.toString();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(pinEntry.getWindowToken(), 0);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The check order is length exactly 6, then connectivity, then building the
                // request; each failure shows its own alert.
                if (otp != null && otp.length() == 6) {
                    if (networkChecker.isConnected()) {
                        LoginRequest request = buildLoginRequest();
                        if (request != null) {
                            // Dimming and disabling the button blocks a second submission while
                            // the login runs; LoginTask receives the button and pin field.
                            nextButton.setAlpha(0.4f);
                            nextButton.setEnabled(false);
                            // The endpoint is the decrypted base URL joined with the login path
                            // string resource. callFrom goes in as a second execute argument.
                            new LoginTask(OTPActivity.this, request, nextButton, pinEntry).execute(CryptoUtils.decrypt(APIController.getInstance().apiBaseUrl(), APIController.getInstance().getSecretKey1()) + getString(R.string.API_LOGIN_SUCCESS_PATH), callFrom);
                            return;
                        } else {
                            AppUtils.showAlertDialog(OTPActivity.this, getString(R.string.error), getResources().getString(R.string.ok_txt), "");
                        }
                    } else {
                        AppUtils.showAlertDialog(OTPActivity.this, getString(R.string.con_fail), getResources().getString(R.string.ok_txt), "");
                    }
                } else {
                    AppUtils.showAlertDialog(OTPActivity.this, getResources().getString(R.string.please_enter_valid_otp), getResources().getString(R.string.ok_txt), "");
                }
            }

            // The timestamp has 14 digits, year first and down to the second in 24-hour time.
            private LoginRequest buildLoginRequest() {
                LoginRequest request = new LoginRequest();
                request.setMobile(mobile);
                request.setOtp(otp);
                String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                request.setTimestamp(timeStamp);
                return request;
            }
        });
        // Ten minutes (600,000 ms) with one tick per second.
        otpTimer = new CountDownTimer(10 * 60 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                resendButton.setAlpha(1);
                resendButton.setAlpha(1);
                resendButton.setEnabled(true);
                // Minutes plus leftover seconds, with no zero padding. For example, 125,000 ms
                // left gives toMinutes = 2 and 125 − 120 = 5 seconds, shown as "2 : 5 ".
                timerText.setText("" + String.format("%d : %d ",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }

            // At zero the display stops updating and the resend button stays enabled.
            public void onFinish() {
                resendButton.setAlpha(1);
                resendButton.setAlpha(1);
                resendButton.setEnabled(true);
            }
        };
        otpTimer.start();
        ownTimer = otpTimer;

        // Goes back to sign-in without clearing the task, so the number can be changed while
        // CALLFROM is kept.
        editNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OTPActivity.this, SignInActivity.class);
                intent.putExtra("CALLFROM", callFrom);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                finish();
            }
        });

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (networkChecker.isConnected()) {

                    // A resend is issued only while the button's alpha is exactly 1; the timer
                    // sets it to 1 on every tick and on finish.
                    if (resendButton.getAlpha() == 1) {
                        // Cancelling the static pending request first means at most one OTP
                        // request started from here is outstanding at a time.
                        if (LoginOtpRequest.pendingRequest != null) {
                            LoginOtpRequest.pendingRequest.cancel();
                        }
                        LoginOtpRequest loginOtpRequest = new LoginOtpRequest(OTPActivity.this);
                        loginOtpRequest.requestOtp(OTPActivity.this, CryptoUtils.decrypt(APIController.getInstance().apiBaseUrl(), APIController.getInstance().getSecretKey1()) + getString(R.string.API_LOGIN_OTP_PATH), mobile, callFrom);
                    }

                } else
                    showMessageDialog(OTPActivity.this, getResources().getString(R.string.kindly_check_your_internet_connection));

            }

        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            returnToSignIn();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();


        new IntentFilter("android.provider.Telephony.SMS_RECEIVED");

    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its callbacks no longer update views after this screen is
        // destroyed.
        if (ownTimer != null) {
            ownTimer.cancel();
        }
        super.onDestroy();
    }


}
