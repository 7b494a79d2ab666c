/*
 * Implements a profile screen with three actions: open the profile editor, delete the account, or
 * log out. onCreate applies the saved language, inflates the layout, creates the reusable delete
 * dialog and reads the mobile number from the session before any click can use them. Deletion goes
 * through AccountDeleteApi, which reports back to onDeactivateResponse through the
 * ApiResponseListener interface. Logout posts a form request on a private Volley queue. Both
 * flows, on status 200, empty the local database and session and then show a message whose OK
 * button restarts the home screen in a fresh task.
 */
package com.selteza.mparivahan.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selteza.mparivahan.APIController;
import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.api.AccountDeleteApi;
import com.selteza.mparivahan.api.ApiResponseListener;
import com.selteza.mparivahan.database.DatabaseHelper;
import com.selteza.mparivahan.model.LoginRequest;
import com.selteza.mparivahan.qrcode.CryptoUtils;
import com.selteza.mparivahan.session.SessionManager;
import com.selteza.mparivahan.utility.AppUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileOptions extends AppCompatActivity implements ApiResponseListener {

    /**
     * Row views bound in setupClickListeners; each opens a different flow.
     */
    LinearLayout editLayout, accountLayout, logoutLayout;
    /**
     * Set to this activity in onCreate and read by onDeactivateResponse and the logout success
     * path, so it must be assigned before either can run.
     */
    Context context;
    /**
     * callFrom comes from the CALLFROM intent extra and is passed on by openActivity; back and up
     * navigation only act when it equals HOME. mobileNumber is sent in the delete request body and
     * stays null if no logged-in user details were found.
     */
    String callFrom, mobileNumber;
    /**
     * One dialog instance, created in onCreate and reused for every delete attempt, so
     * onDeactivateResponse can close the same dialog that started the request.
     */
    Dialog deactivateDialog;
    private SessionManager sessionPrefs;
    private LoginRequest userDetails;

    /**
     * Forwards the current CALLFROM value unchanged, plays the slide animation and finishes this
     * screen so it is not left on the back stack.
     */
    private void openActivity(Class activityToOpen) {
        Intent call = new Intent(ProfileOptions.this, activityToOpen);
        call.putExtra("CALLFROM", callFrom);
        startActivity(call);
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        finish();
    }

    /**
     * Produces the delete request body, for example {"mobile_number":"9876543210"}; JSONObject.put
     * with a null value removes the key, so a null number yields {}.
     */
    private String buildMobileNumberJson(String number) {
        try {
            JSONObject json = new JSONObject();
            json.put("mobile_number", number);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Callers receive null when building the JSON fails.
            return null;
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setTitle(getString(R.string.manage_profile));
    }

    private void setupClickListeners() {
        editLayout = findViewById(R.id.ll_edit);
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent call;
                call = new Intent(ProfileOptions.this, UserProfile.class);
                // Always passes HOME, whatever this screen was opened with, and finishes before
                // the transition override is set.
                call.putExtra("CALLFROM", "HOME");
                startActivity(call);
                finish();
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);

            }
        });

        accountLayout = findViewById(R.id.ll_account);
        accountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception while building or showing the delete dialog is swallowed, so a tap
                // may do nothing visible.
                try {
                    showDeactivateDialog();
                } catch (Exception e) {
                    // Silently handle exception
                }
            }
        });

        logoutLayout = findViewById(R.id.ll_logout);
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogoutDialog();
            }
        });
    }

    /**
     * Calling setContentView again inflates a fresh layout each time, so the listeners below are
     * bound to new views on every opening of the reused dialog.
     */
    private void showDeactivateDialog() {
        deactivateDialog.setContentView(R.layout.deactivate_account);
        // The dialog cannot be dismissed by back or outside touch; only the cross, Cancel or a
        // delete response closes it.
        deactivateDialog.setCancelable(false);
        deactivateDialog.setCanceledOnTouchOutside(false);
        deactivateDialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        ImageView crossBtn = deactivateDialog.findViewById(R.id.down);
        crossBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deactivateDialog.dismiss();
            }
        });

        Button okBtn = deactivateDialog.findViewById(R.id.ok_btn);
        Button cancelBtn = deactivateDialog.findViewById(R.id.cancel_btn);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deactivateDialog.dismiss();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog stays open while the request runs and is closed inside
                // onDeactivateResponse on every outcome that reaches it.
                if (AppUtils.isNetworkAvailable(ProfileOptions.this)) {
                    AccountDeleteApi deleteApi = new AccountDeleteApi();
                    String baseUrl = CryptoUtils.getSecureUrl(APIController.getInstance().apiBaseUrl(), APIController.getInstance().getSecretKey1());
                    // The endpoint is the resolved base URL with delete-account appended, so the
                    // base is expected to end with a path separator.
                    String deleteUrl = baseUrl + "delete-account";
                    String jsonBody = buildMobileNumberJson(mobileNumber);
                    deleteApi.deleteAccount(deleteUrl, jsonBody, ProfileOptions.this);
                } else {
                    Toast.makeText(ProfileOptions.this, R.string.kindly_check_your_internet_connection, Toast.LENGTH_SHORT).show();
                }
            }
        });

        deactivateDialog.show();
    }

    private void showLogoutDialog() {
        // Unlike the delete dialog, a new logout dialog is built on each tap and can be closed by
        // touching outside it.
        Dialog logoutDialog = new Dialog(ProfileOptions.this, R.style.CustomDialog);
        logoutDialog.setContentView(R.layout.dialog_logout);
        logoutDialog.setCanceledOnTouchOutside(true);
        logoutDialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        ImageView crossBtn = logoutDialog.findViewById(R.id.down);
        crossBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutDialog.dismiss();
            }
        });

        Button okBtn = logoutDialog.findViewById(R.id.ok_btn);
        Button cancelBtn = logoutDialog.findViewById(R.id.cancel_btn);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutDialog.dismiss();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed before the request starts; logoutUser still receives it and
                // calls dismiss again on the outcomes it handles.
                logoutDialog.dismiss();
                if (AppUtils.isNetworkAvailable(ProfileOptions.this)) {
                    logoutUser(ProfileOptions.this, logoutDialog);
                } else {
                    Toast.makeText(ProfileOptions.this, R.string.kindly_check_your_internet_connection, Toast.LENGTH_SHORT).show();
                }
            }
        });

        logoutDialog.show();
    }

    private void applySavedLanguage() {
        // The default 0 and any value other than Hn both fall through to English.
        String language = PreferenceHelper.getPreference(this, "LANGUAGE", "0");
        if (language.equals("Hn")) {
            setLocale("hi");
        } else {
            setLocale("en");
        }
    }

    /**
     * Required by ApiResponseListener so the API class can reach this activity as its Context.
     */
    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Shows a non-cancelable progress dialog, then sends a form-encoded POST to the logout
     * endpoint on a new Volley queue. Both callbacks close the progress dialog and stop that
     * queue, so the queue serves only this one request.
     */
    public void logoutUser(final Context context, final Dialog dialog) {

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.please_wait));
        progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        RequestQueue requestQueue = Volley.newRequestQueue(context);
        String url = CryptoUtils.getSecureUrl(APIController.getInstance().apiBaseUrl(), APIController.getInstance().getSecretKey1()) + "logout";
        Log.e("dL: Jane D. ", url);
        StringRequest mRequestUserAccessToken = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                requestQueue.stop();
                // A null response leaves the screen as it is, apart from the progress dialog that
                // was already closed.
                if (response != null) {
                    Log.d("responseLogout", response);
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        // If the status field is absent, nothing further happens and no message is
                        // shown.
                        if (jsonObj.has("status")) {
                            // getInt and getString throw if the field is missing or has the wrong
                            // type. The catch below prints the error and shows a retry message.
                            final int statusCode = jsonObj.getInt("status");
                            final String message = jsonObj.getString("message");
                            // Only status 200 counts as success; local data is cleared only on
                            // this branch, so a failed logout leaves the user signed in on the
                            // device.
                            if (statusCode == 200) {
                                DatabaseHelper dh = DatabaseHelper.getInstance(ProfileOptions.this);
                                dh.clearAll();
                                dh.close();
                                SessionManager sessionManager = new SessionManager(ProfileOptions.this);
                                sessionManager.clearSession();
                                sessionManager.getEditor().putString("KEY_NOTIFICATION_TIME_STAMP", null);
                                dialog.dismiss();

                                String lang = PreferenceHelper.getPreference(ProfileOptions.this, "LANGUAGE", "0");
                                if (lang.equals("Hn")) {
                                    // In Hindi the local success string replaces the server
                                    // message, which is shown as sent for every other language.
                                    showMessageAndGoHome(ProfileOptions.this, ProfileOptions.this.context.getString(R.string.logout_successfully));
                                } else {
                                    showMessageAndGoHome(ProfileOptions.this, message);
                                }
                            } else {
                                dialog.dismiss();
                                Toast.makeText(context, R.string.please_try_after_some_time, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, R.string.please_try_after_some_time, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The progress dialog is closed and a retry message is shown.
                progressDialog.dismiss();
                requestQueue.stop();
                Toast.makeText(context, R.string.please_try_after_some_time, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                SessionManager sessionManager = new SessionManager(context);
                if (sessionManager.isLoggedIn()) {
                    LoginRequest loginDetals = sessionManager.getUserDetails();
                    params.put("token", loginDetals.getToken());
                    params.put("mobile_number", loginDetals.getMobileNumber());
                }
                // Only the parameter names are logged, never the token
                Log.e("request param", params.keySet().toString());
                return params;
            }


            @Override
            public String getBodyContentType() {
                // Declares the form encoding that matches the parameters returned by getParams.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        // The first attempt gets 30000 ms. With one retry and multiplier 1.0, the timeout grows by
        // 30000 × 1.0 to 60000 ms for the second attempt, so up to two attempts are made.
        mRequestUserAccessToken.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
        requestQueue.add(mRequestUserAccessToken);

    }

    /**
     * Shows a plain informational dialog whose OK only closes it; it stays cancelable by default,
     * unlike showMessageAndGoHome.
     */
    public void showMessageDialog(Context context, String message) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.singup_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView txtview = (TextView) dialog.findViewById(R.id.txt_dialog);
        Button ok = (Button) dialog.findViewById(R.id.ok);
        txtview.setText(message);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    @Override
    public void onDeactivateResponse(String response) {
        try {
            Log.d("DeActivate_response", response);

            try {
                if (response != null) {
                    JSONObject jsonObj = new JSONObject(response);

                    // optString returns an empty string for a missing field instead of throwing.
                    final String message = jsonObj.optString("message");
                    // A status sent as the number 200 or the text "200" both parse to 200. A
                    // missing status becomes "", which makes parseInt throw NumberFormatException;
                    // the outer catch handles that.
                    final int statusCode = Integer.parseInt(jsonObj.optString("status"));

                    if (statusCode == 200) {
                        if (deactivateDialog != null) {
                            deactivateDialog.dismiss();
                        }

                        // Same cleanup order as logout: database first, then session, then the
                        // message that leads home.
                        DatabaseHelper dh = DatabaseHelper.getInstance(ProfileOptions.this);
                        dh.clearAll();
                        dh.close();

                        SessionManager sessionManager = new SessionManager(ProfileOptions.this);
                        sessionManager.clearSession();
                        sessionManager.getEditor().putString("KEY_NOTIFICATION_TIME_STAMP", null);

                        String lang = PreferenceHelper.getPreference(ProfileOptions.this, "LANGUAGE", "0");
                        if (lang.equals("Hn")) {
                            showMessageAndGoHome(ProfileOptions.this, context.getString(R.string.your_account_has_been_deleted));
                        } else {
                            showMessageAndGoHome(ProfileOptions.this, message);
                        }

                    } else {
                        showMessageDialog(context, context.getString(R.string.please_try_after_some_time));
                        if (deactivateDialog != null) {
                            deactivateDialog.dismiss();
                        }
                    }

                } else {
                    showMessageDialog(context, context.getString(R.string.please_try_after_some_time));
                    if (deactivateDialog != null) {
                        deactivateDialog.dismiss();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                showMessageDialog(context, context.getString(R.string.please_try_after_some_time));
                if (deactivateDialog != null) {
                    deactivateDialog.dismiss();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            showMessageDialog(context, context.getString(R.string.please_try_after_some_time));
            if (deactivateDialog != null) {
                deactivateDialog.dismiss();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // A copy of the current configuration with fontScale forced to 1.0, so the system
        // font-size setting does not scale this screen's text.
        Configuration override = new Configuration(newBase.getResources().getConfiguration());
        override.fontScale = 1.0f;
        super.attachBaseContext(newBase);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Applied right after the base context is attached, so the override is in place before
            // onCreate reads any resources.
            applyOverrideConfiguration(override);
        }
    }

    /**
     * The message dialog cannot be cancelled, so the user must press OK. OK starts the home screen
     * with CLEAR_TASK and NEW_TASK, which replaces the whole task, and finishes this screen so it
     * cannot be returned to.
     */
    public void showMessageAndGoHome(final Context context, String message) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.singup_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView txtview = (TextView) dialog.findViewById(R.id.txt_dialog);
        Button ok = (Button) dialog.findViewById(R.id.ok);
        txtview.setText(message);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = new Intent(context, HomeActivityDesign.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                finish();
            }
        });
        dialog.show();
    }

    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        // A fresh Configuration with only the locale set. updateConfiguration changes the shared
        // Resources, so strings loaded after this call come out in the chosen language.
        Configuration conf = new Configuration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so when callFrom is anything other than HOME the back press is
        // consumed with no navigation.
        if (callFrom.equals("HOME")) {
            openActivity(HomeActivityDesign.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Must run before setContentView so the inflated layout picks up strings in the saved
            // language.
            applySavedLanguage();
        } catch (Exception e) {
            // Silently handle exception
        }

        setContentView(R.layout.activity_profile_options);

        setupToolbar();

        // Created before setupClickListeners because the delete row's handler reuses this
        // instance.
        deactivateDialog = new Dialog(ProfileOptions.this, R.style.CustomDialog);
        context = this;
        sessionPrefs = new SessionManager(this);
        // Read once here; onBackPressed and onOptionsItemSelected call equals on it, so the screen
        // expects this extra to be present.
        callFrom = getIntent().getStringExtra("CALLFROM");

        if (sessionPrefs.isLoggedIn()) {
            try {
                userDetails = sessionPrefs.getUserDetails();
                if (userDetails != null) {
                    mobileNumber = userDetails.getMobileNumber();
                } else {
                    // When the session is marked logged in but holds no details, an alert is shown
                    // and the screen returns home only if opened from HOME.
                    AppUtils.showAlertDialog(this, this.getString(R.string.server_fail), this.getString(R.string.Ok), "");
                    if (callFrom.equals("HOME")) {
                        openActivity(HomeActivityDesign.class);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        setupClickListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so no menu selection reaches the default handling; up
        // navigation acts only for HOME.
        if (item.getItemId() == android.R.id.home && callFrom.equals("HOME")) {
            openActivity(HomeActivityDesign.class);
        }
        return true;
    }
}
