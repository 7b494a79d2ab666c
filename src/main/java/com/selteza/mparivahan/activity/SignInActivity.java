/*
 * Collects a mobile number for sign-in, checks its format and connectivity, and hands it to a
 * LoginOtpRequest together with the CALLFROM intent extra. onCreate applies the stored language,
 * inflates the layout, binds views and sets up the toolbar before it reads CALLFROM and attaches
 * listeners, because the listeners use those views and that value. The system back key and the
 * toolbar up arrow both go through navigateBack, which picks the next screen from CALLFROM. The
 * sign-in view is also exposed through a static field, which onDestroy clears only while it still
 * refers to this instance's view.
 */
package com.selteza.mparivahan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.selteza.mparivahan.APIController;
import com.selteza.mparivahan.MyApplication;
import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.network.ConnectionChecker;
import com.selteza.mparivahan.qrcode.CryptoUtils;
import com.selteza.mparivahan.task.LoginOtpRequest;
import com.selteza.mparivahan.utility.AppUtils;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public class SignInActivity extends AppCompatActivity {

    LinearLayout clearButton;
    EditText mobileNumberField;
    TextView signUpText;
    Toolbar toolbar;
    private final int loginMode = 2;
    /**
     * Set from the CALLFROM extra in onCreate. It selects the back target in navigateBack and is
     * passed on to LoginOtpRequest and to SignUpActivity.
     */
    String callFrom;
    private TelephonyManager telephonyManager;
    /**
     * Static, so it holds the view of the most recently created instance until that instance is
     * destroyed.
     */
    public static LinearLayout signInLayout;

    ConnectionChecker connectionChecker;

    /**
     * Hides the soft keyboard for the window holding the given field. It is called on submit
     * before validation runs, and after the field is cleared.
     */
    private void hideKeyboard(EditText editText) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }


    /**
     * Must run after setContentView, because findViewById searches the inflated layout. It also
     * overwrites the static signInLayout with this instance's view.
     */
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        signInLayout = (LinearLayout) findViewById(R.id.sign_in);
        clearButton = (LinearLayout) findViewById(R.id.clear_et);
        mobileNumberField = (EditText) findViewById(R.id.mobile_number_et);
        signUpText = (TextView) findViewById(R.id.sign_up_text);
    }


    /**
     * Accepts exactly 10 digits where the first digit is 6 to 9. For example, "9876543210" passes,
     * "5876543210" fails on its first digit and "987654321" fails on length. On failure the field
     * takes focus and shows the error text, and false stops the submit handler.
     */
    private boolean validateMobileNumber() {
        if (mobileNumberField.length() != 10 || !mobileNumberField.getText().toString().matches("^[6-9]\\d{9}$")) {
            mobileNumberField.length();
            mobileNumberField.requestFocus();
            mobileNumberField.setError(getString(R.string.enter_mobile_no));
            return false;
        }

        return true;
    }

    /**
     * Needs bindViews to have run first so toolbar is set. The up arrow it enables reaches
     * onOptionsItemSelected as android.R.id.home, and the empty title hides the label.
     */
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("");
    }

    /**
     * Picks the back target from callFrom. If callFrom is null or not listed, nothing starts and
     * default back handling applies.
     */
    private void navigateBack() {
        // Matching ignores case. HOME, EMERGENCY and CITIZEN restart HomeActivityDesign as a new
        // task and clear the existing task. MRCR, RRCR and SRCR all send "NRC", and MDLL sends
        // "MDL", so the target screen sees the shorter code.
        Intent nextIntent = null;
        if (callFrom != null) {
            if (callFrom.equalsIgnoreCase("HOME") || callFrom.equalsIgnoreCase("EMERGENCY")
                    || callFrom.equalsIgnoreCase("CITIZEN")) {
                nextIntent = new Intent(this, HomeActivityDesign.class);
                nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else if (callFrom.equalsIgnoreCase("NRC")) {
                nextIntent = new Intent(this, HomeActivityDesign.class);
                nextIntent.putExtra("CALLFROM", "NRC");
            } else if (callFrom.equalsIgnoreCase("MRC")) {
                nextIntent = new Intent(this, Tab_menu_for_share_rc_and_recive.class);
                nextIntent.putExtra("CALLFROM", "MRC");
            } else if (callFrom.equalsIgnoreCase("SRC")) {
                nextIntent = new Intent(this, Tab_menu_for_share_rc_and_recive.class);
                nextIntent.putExtra("CALLFROM", "SRC");
            } else if (callFrom.equalsIgnoreCase("RRC")) {
                nextIntent = new Intent(this, Tab_menu_for_share_rc_and_recive.class);
                nextIntent.putExtra("CALLFROM", "RRC");
            } else if (callFrom.equalsIgnoreCase("NDL")) {
                nextIntent = new Intent(this, HomeActivityDesign.class);
                nextIntent.putExtra("CALLFROM", "NDL");
            } else if (callFrom.equalsIgnoreCase("MDL")) {
                nextIntent = new Intent(this, DLActivity.class);
                nextIntent.putExtra("CALLFROM", "MDL");
            } else if (callFrom.equalsIgnoreCase("ODL")) {
                nextIntent = new Intent(this, Search_dl_dob_Activity.class);
                nextIntent.putExtra("CALLFROM", "ODL");
            } else if (callFrom.equalsIgnoreCase("MRCR")) {
                nextIntent = new Intent(this, HomeActivityDesign.class);
                nextIntent.putExtra("CALLFROM", "NRC");
            } else if (callFrom.equalsIgnoreCase("RRCR")) {
                nextIntent = new Intent(this, HomeActivityDesign.class);
                nextIntent.putExtra("CALLFROM", "NRC");
            } else if (callFrom.equalsIgnoreCase("SRCR")) {
                nextIntent = new Intent(this, HomeActivityDesign.class);
                nextIntent.putExtra("CALLFROM", "NRC");
            } else if (callFrom.equalsIgnoreCase("MDLL")) {
                nextIntent = new Intent(this, DLActivity.class);
                nextIntent.putExtra("CALLFROM", "MDL");
            } else {
                // Calls super directly, because this class's onBackPressed calls navigateBack, so
                // calling it here would recurse.
                super.onBackPressed();
                return;
            }
            // Reached only after a listed code matched. Finishing this activity keeps it off the
            // back stack once the target starts.
            startActivity(nextIntent);
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only the stored value "Hn" selects Hindi. Any other value, including the "0" default used
     * when nothing is stored, selects English.
     */
    private void applyLanguage() {
        String language = PreferenceHelper.getString(SignInActivity.this, "LANGUAGE", "0");

        if (language.equals("Hn")) {
            language = "hi";
        } else {
            language = "en";
        }

        setLanguage(language);
    }

    /**
     * Replaces the resources' configuration with a new Configuration holding only this locale. It
     * must run before setContentView so the inflated layout uses strings for that locale.
     */
    public void setLanguage(String lang) {
        Log.v("LANG", lang);
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = new Configuration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    /**
     * Copies the current configuration and fixes fontScale at 1.0, so the system font-size setting
     * does not scale this screen's text. Because of the version check, the override is applied
     * only on API 17 and later.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        final Configuration override = new Configuration(base.getResources().getConfiguration());
        override.fontScale = 1.0f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            applyOverrideConfiguration(override);
        }
    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());

        // Any exception from the language step is ignored, so the screen still opens in whatever
        // locale the resources already have.
        try {
            applyLanguage();
        } catch (Exception e) {
        }
        setContentView(R.layout.activity_login);
        // Records this screen in the app-wide static currentActivity field.
        MyApplication.currentActivity = this;
        bindViews();
        setupToolbar();

        // This is null when the screen is started without the extra, as SignInRegisterActivity
        // does. navigateBack then uses default back handling.
        callFrom = getIntent().getStringExtra("CALLFROM");

        // String.valueOf makes a missing extra log as "null" instead of failing.
        Log.e("onCreate: ", String.valueOf(callFrom));

        connectionChecker = new ConnectionChecker(this);

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // onTextChanged with start 9 and before 0 means text was inserted at index 9, which is
        // where the tenth digit goes. For example, typing "0" after "987654321" hides the
        // keyboard.
        mobileNumberField.addTextChangedListener(new TextWatcher() {
                                                     @Override
                                                     public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                                         mobileNumberField.requestFocus();
                                                     }

                                                     @Override
                                                     public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                         if (start == 9 && before == 0) {
                                                             ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mobileNumberField.getWindowToken(), 0);
                                                         }
                                                     }

                                                     @Override
                                                     public void afterTextChanged(Editable s) {

                                                     }
                                                 }
        );

        // Runs validation, then the connectivity check, then the OTP request, and stops at the
        // first check that fails.
        signInLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(mobileNumberField);
                if (validateMobileNumber()) {
                    if (connectionChecker.isConnected()) {
                        // pending is a static field on LoginOtpRequest. An earlier request still
                        // held there is cancelled before the new one starts.
                        if (LoginOtpRequest.pending != null) {
                            LoginOtpRequest.pending.cancel();
                        }
                        // The URL is the result of CryptoUtils.decrypt on the API base URL and
                        // key, followed by the API_LOGIN_OTP_PATH string. The number is trimmed
                        // before it is sent.
                        new LoginOtpRequest(SignInActivity.this).sendOtpRequest(SignInActivity.this, CryptoUtils.decrypt(APIController.getInstance().apiBaseUrl(), APIController.getInstance().getSecretKey1()) + getString(R.string.API_LOGIN_OTP_PATH), mobileNumberField.getText().toString().trim(), callFrom);
                    } else {
                        // When offline, only an alert is shown and no request is made.
                        AppUtils.showAlertDialog(SignInActivity.this, getString(R.string.con_fail), SignInActivity.this.getResources().getString(R.string.ok_txt), "");
                    }
                }
            }
        });

        // Clears both the text and any error left by validation. Exceptions are ignored.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    mobileNumberField.setText("");
                    mobileNumberField.setError(null);
                    hideKeyboard(mobileNumberField);
                } catch (Exception ignored) {
                }
            }
        });

        signUpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards callFrom so SignUpActivity can pass it back when it returns here. This
                // screen then finishes.
                Intent intent = new Intent(SignInActivity.this, SignUpActivity.class);
                intent.putExtra("CALLFROM", callFrom);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                finish();
            }
        });
    }

    /**
     * Returns true for every item, which marks it handled, but only the home item does anything.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            navigateBack();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Compares against this instance's own view, so a static reference already replaced by a
        // newer instance is left alone.
        if (signInLayout == findViewById(R.id.sign_in)) {
            signInLayout = null;
        }
        super.onDestroy();
    }

}
