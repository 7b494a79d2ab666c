/*
 * Verifies the one-time password sent to a mobile number during sign-up. The screen shows the
 * number passed in the intent, collects a six-digit PIN, and on Next runs a VerifyOtpTask with the
 * secure verify URL, the number, the OTP and the CALLFROM tag. A ten-minute CountDownTimer starts
 * in onCreate and is kept in a static field. It is cancelled when a six-character OTP is submitted
 * or the user returns to sign-up. Resend repeats the register check through RegisterCheckRequest,
 * and the back key, the toolbar home button and the edit-number icon each return to SignUpActivity
 * with the same CALLFROM value.
 */
package com.selteza.mparivahan.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.e.VerifyOtpTask;
import com.selteza.mparivahan.network.ConnectionChecker;
import com.selteza.mparivahan.qrcode.CryptoUtils;
import com.selteza.mparivahan.task.RegisterCheckRequest;
import com.selteza.mparivahan.utility.AppUtils;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class RegisterOTPActivity extends AppCompatActivity {
    /**
     * Static, so it outlives this instance; each onCreate replaces it with a new timer.
     */
    public static CountDownTimer otpTimer;
    LinearLayout nextButton;
    TextView mobileText;
    String mobile;
    ImageView editNumberButton;
    String callFrom;
    Toolbar toolbar;
    private TextView timerText;
    /**
     * Set only when PinEntryEditText reports a completed PIN, so it stays null until then.
     */
    String enteredOtp;
    private TextView resendButton;
    PinEntryEditText pinEntry;
    private ConnectionChecker connectionChecker;
    int count = 0;
    SignUpActivity signUpScreen;
    private String enteredPin = "";

    private String lastPin = "";

    private void setLanguageFromPrefs() {
        // Only the stored value "Hn" selects Hindi; the default "0" or any other value selects
        // English.
        String lng = PreferenceHelper.getString(this, "LANGUAGE", "0");
        String language = "en";
        if (lng.equals("Hn")) {
            language = "hi";
        }
        setLocale(language);
    }

    private void setupToolbar() {

        // Needs bindViews to have run first so toolbar is not null. Enabling home-as-up makes the
        // arrow arrive in onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setTitleColor(getResources().getColor(R.color.white));
        setTitle("");
    }

    /**
     * Binds Views
     */
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        nextButton = (LinearLayout) findViewById(R.id.next);
        mobileText = (TextView) findViewById(R.id.mob);
        timerText = (TextView) findViewById(R.id.timer_resend);
        pinEntry = (PinEntryEditText) findViewById(R.id.txt_pin_entry);
        resendButton = (TextView) findViewById(R.id.resend_btn);
        editNumberButton = (ImageView) findViewById(R.id.edit_number);
    }

    private void goToSignUp() {
        Intent intent = new Intent(RegisterOTPActivity.this, SignUpActivity.class);
        // The timer is cancelled before leaving so its ticks do not keep updating a finished
        // screen.
        otpTimer.cancel();
        // CALLFROM is passed back so SignUpActivity keeps the same mode the user came from.
        intent.putExtra("CALLFROM", callFrom);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        finish();
    }

    /**
     * To show dialog
     *
     * @param activity activity
     * @param message  message
     */
    public void showMessageDialog(Context activity, String message) {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.singup_dialog);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView txtMsg = (TextView) dialog.findViewById(R.id.txt_dialog);
        Button ok = (Button) dialog.findViewById(R.id.ok);

        txtMsg.setText(message);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });

        dialog.show();

    }

    public void setLocale(String lang) {
        Log.v("LANG", lang);
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = new Configuration();
        conf.locale = myLocale;
        // This updates the shared Resources directly. It runs before setContentView in onCreate,
        // so the layout is inflated in the chosen language.
        res.updateConfiguration(conf, dm);
    }

    @Override
    public void onBackPressed() {
        goToSignUp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any failure reading the preference or setting the locale is ignored, and the screen
        // continues in the current locale.
        try {
            setLanguageFromPrefs();
        } catch (Exception e) {
        }

        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_otp);
        // Records this instance in a static field of MyApplication.
        MyApplication.currentActivity = this;
        bindViews();
        setupToolbar();
        callFrom = getIntent().getStringExtra("CALLFROM");
        connectionChecker=new ConnectionChecker(this);
        mobile = getIntent().getStringExtra("MOB");
        // The number is shown only when the extra is non-empty; otherwise the layout's default
        // text stays.
        if (mobile.length() != 0) {
            mobileText.setText(mobile);
        }
        signUpScreen = new SignUpActivity();
        pinEntry.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
            @Override
            public void onPinEntered(CharSequence str) {
                enteredOtp = str.toString();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Hides the keyboard once all digits are in, so the Next button is visible.
                imm.hideSoftInputFromWindow(pinEntry.getWindowToken(), 0);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connectionChecker.isConnected())
                {
                    // The countdown is cancelled on a connected Next tap only when the OTP
                    // passes the length check.
                    if (enteredOtp == null || enteredOtp.length() != 6) {
                        AppUtils.showAlert(RegisterOTPActivity.this, getString(R.string.invalid_otp1), getResources().getString(R.string.ok_txt), "");
                    } else {
                        otpTimer.cancel();
                        VerifyOtpTask verifyOtpTask = new VerifyOtpTask(RegisterOTPActivity.this);
                        // The arguments are passed in this order: full verify URL, mobile number,
                        // OTP, then the caller tag. The URL is the secure base URL from
                        // APIController with the verify path resource appended.
                        verifyOtpTask.execute(CryptoUtils.getSecureUrl(APIController.getInstance().apiBaseUrl(), APIController.getInstance().getSecretKey1()) + getString(R.string.API_VERIFY_OTP_PATH),
                                mobile,
                                enteredOtp,
                                callFrom);
                    }
                }else
                {
                    AppUtils.showAlert(RegisterOTPActivity.this, getString(R.string.con_fail),getResources().getString(R.string.ok_txt),
                            "");
                }

            }
        });

        // Runs for 600000 ms, which is ten minutes, and ticks every 1000 ms.
        otpTimer = new CountDownTimer(600000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Resend is enabled on every tick as well as at the end, so it is usable during
                // the whole countdown.
                resendButton.setAlpha(1);
                resendButton.setAlpha(1);
                resendButton.setEnabled(true);

                // Minutes come from the whole value, and seconds are the remainder after those
                // minutes. For example, 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, shown
                // as "2 : 5 " without zero padding.
                timerText.setText("" + String.format("%d : %d ",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));

            }

            @Override
            public void onFinish() {
                resendButton.setAlpha(1);
                resendButton.setAlpha(1);
                resendButton.setEnabled(true);

            }
        };
        otpTimer.start();
        editNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These are the same steps as goToSignUp: cancel the timer, pass CALLFROM back,
                // and finish.
                Intent i = new Intent(RegisterOTPActivity.this, SignUpActivity.class);
                otpTimer.cancel();
                i.putExtra("CALLFROM", callFrom);
                startActivity(i);
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                finish();
            }
        });
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connectionChecker.isConnected())
                {

                    // Reuses the static sign-in layout from SignInActivity. It submits the
                    // register-check URL with the caller tag and the number again, so the server
                    // can send a new OTP.
                    RegisterCheckRequest registerCheckRequest = new RegisterCheckRequest(RegisterOTPActivity.this, SignInActivity.signInLayout);
                    registerCheckRequest.submit(CryptoUtils.getSecureUrl(APIController.getInstance().apiBaseUrl(), APIController.getInstance().getSecretKey1()) + getString(R.string.API_REGISTER_CHECK), callFrom, mobile);
                }else
                {
                    // The offline message here uses the custom dialog, while the Next button uses
                    // AppUtils.showAlert.
                    showMessageDialog(RegisterOTPActivity.this,getResources().getString(R.string.kindly_check_your_internet_connection));
                }

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            goToSignUp();
        }

        // Returns true for every item, so no menu selection is passed on to the superclass.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
