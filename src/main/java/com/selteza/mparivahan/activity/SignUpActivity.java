/*
 * Collects a mobile number for registration and checks its format and connectivity, then opens a
 * terms dialog. A RegisterCheckRequest is sent only after the terms box is ticked and the dialog's
 * submit is tapped. The CALLFROM extra is read in onCreate, sent with that request, and passed
 * back to SignInActivity on back, on the up arrow or on the sign-in link. The inner OtpDialog
 * reads and writes this activity's termsAccepted, connectionChecker, submitButton and
 * mobileNumberField.
 */
package com.selteza.mparivahan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.selteza.mparivahan.APIController;
import com.selteza.mparivahan.MyApplication;
import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.network.ConnectionChecker;
import com.selteza.mparivahan.qrcode.CryptoUtils;
import com.selteza.mparivahan.task.RegisterCheckRequest;
import com.selteza.mparivahan.utility.AppUtils;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public class SignUpActivity extends AppCompatActivity {

    private EditText mobileNumberField;
    LinearLayout clearButton;
    LinearLayout submitButton;
    private TextView signInText;
    Toolbar toolbar;
    String callFrom;

    private ConnectionChecker connectionChecker;

    /**
     * Written by the terms checkbox in OtpDialog and reset each time that dialog opens. It gates
     * that dialog's submit.
     */
    Boolean termsAccepted = false;

    /**
     * Hides the soft keyboard for the window holding the given field.
     */
    private void hideKeyboard(EditText editText) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }

    /**
     * Allows only 10 digits starting with 6 to 9, so "9876543210" passes and "1234567890" fails.
     * On failure the field takes focus and shows the error, and the submit stops.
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
     * Must run after setContentView. Unlike SignInActivity, the clear-button listener is attached
     * here, and it clears the text, the error and the keyboard.
     */
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        submitButton = (LinearLayout) findViewById(R.id.sign_in);
        mobileNumberField = (EditText) findViewById(R.id.mobile_number_et);
        signInText = (TextView) findViewById(R.id.sign_in_text);
        clearButton = (LinearLayout) findViewById(R.id.clear_et);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mobileNumberField.setText("");
                mobileNumberField.setError(null);
                hideKeyboard(mobileNumberField);
            }
        });

    }

    /**
     * Used for the up arrow. It restarts SignInActivity as a new task and clears the existing
     * task, while the system back key in onBackPressed starts it without these flags.
     */
    private void navigateBack() {
        Intent nextIntent = new Intent(SignUpActivity.this, SignInActivity.class);
        nextIntent.putExtra("CALLFROM", callFrom);
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(nextIntent);
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        finish();
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("");
    }

    private void applyLanguage() {
        String language = PreferenceHelper.getString(SignUpActivity.this, "LANGUAGE", "0");

        if (language.equals("Hn")) {
            language = "hi";
        } else {
            language = "en";
        }

        setLanguage(language);
    }

    /**
     * The OK button dismisses the dialog and also finishes this activity, so after the message the
     * user leaves the sign-up screen.
     */
    public void showMessageDialog(Context context, String message) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.singup_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView textMessage = (TextView) dialog.findViewById(R.id.txt_dialog);
        Button ok = (Button) dialog.findViewById(R.id.ok);
        textMessage.setText(message);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SignUpActivity.this.finish();
            }
        });
        dialog.show();
    }

    /**
     * Replaces the resources' configuration with one holding only the given locale. It must run
     * before setContentView for the layout to pick up the localized strings.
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
     * Fixes fontScale at 1.0 on API 17 and later, ignoring the system font-size setting.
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

    public void resetState() {
    }

    /**
     * Returns to SignInActivity and keeps callFrom, then finishes, so this screen is not left on
     * the back stack.
     */
    @Override
    public void onBackPressed() {
        Intent nextIntent = new Intent(SignUpActivity.this, SignInActivity.class);
        nextIntent.putExtra("CALLFROM", callFrom);
        startActivity(nextIntent);
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());

        try {
            applyLanguage();
        } catch (Exception e) {
        }
        setContentView(R.layout.activity_sign_up);
        MyApplication.currentActivity = this;
        bindViews();
        setupToolbar();

        // This is null when the screen is opened from SignInRegisterActivity. It is forwarded
        // unchanged, so SignInActivity also receives null.
        callFrom = getIntent().getStringExtra("CALLFROM");

        connectionChecker=new ConnectionChecker(this);

        // Inserting at index 9 is the tenth digit. Typing it, for example the final "0" of
        // "9876543210", hides the keyboard.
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

        signInText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignUpActivity.this, SignInActivity.class);
                intent.putExtra("CALLFROM", callFrom);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                finish();
            }
        });

        // Validation runs before the keyboard is hidden. Connectivity is checked here and checked
        // again when the dialog's submit is tapped.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateMobileNumber()) {
                    hideKeyboard(mobileNumberField);
                    if (connectionChecker.isConnected()) {
                        new OtpDialog().showOtpDialog(SignUpActivity.this, "PUT DIALOG TITEL");
                    } else {
                        AppUtils.showAlertDialog(SignUpActivity.this, getString(R.string.con_fail), SignUpActivity.this.getResources().getString(R.string.ok_txt), "");
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            navigateBack();
        }
        return true;
    }

    /**
     * An inner, non-static class, so its listeners can use the enclosing activity's fields and
     * methods.
     */
    public class OtpDialog {

        public void showOtpDialog(Activity activity, String msg) {
            // Reset on every open, so a tick from an earlier dialog does not let the submit
            // through.
            termsAccepted = false;
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The back key and taps outside do not close the dialog. Only the close icon or an
            // accepted submit closes it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.custom_dialogbox_otp);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.myCheckBox);
            TextView statement = (TextView) dialog.findViewById(R.id.statement);
            ImageView cancel = (ImageView) dialog.findViewById(R.id.close);
            final LinearLayout submitLayout = (LinearLayout) dialog.findViewById(R.id.submit);

            // Ticking the box colors the submit area with the status-bar color and allows submit.
            // Unticking turns it gray and blocks submit again.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        submitLayout.setBackgroundColor(SignUpActivity.this.getResources().getColor(R.color.statusbar));
                        termsAccepted = true;
                    } else {
                        submitLayout.setBackgroundColor(SignUpActivity.this.getResources().getColor(R.color.gray));
                        termsAccepted = false;
                    }
                }
            });

            submitLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap while the box is unticked does nothing, and the dialog stays open.
                    if(termsAccepted) {
                        dialog.cancel();
                        if(connectionChecker.isConnected()){
                            // The URL is the result of CryptoUtils.decrypt on the API base URL and
                            // key, followed by the API_REGISTER_CHECK string. The request receives
                            // this activity, the submit button view, callFrom and the trimmed
                            // number.
                            new RegisterCheckRequest(SignUpActivity.this,submitButton).checkRegistration(CryptoUtils.decrypt(APIController.getInstance().apiBaseUrl(),APIController.getInstance().getSecretKey1())+getString(R.string.API_REGISTER_CHECK),callFrom,mobileNumberField.getText().toString().trim());
                        }else{
                            // When offline, the message dialog's OK finishes this activity.
                            showMessageDialog(SignUpActivity.this, SignUpActivity.this.getResources().getString(R.string.kindly_check_your_internet_connection));
                        }

                    }
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the dialog without sending any request. termsAccepted keeps its value
                    // until the next open resets it.
                    dialog.cancel();
                }
            });

            dialog.show();
        }
    }
}
