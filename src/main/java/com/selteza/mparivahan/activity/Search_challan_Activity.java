/*
 * Looks up challans by either an RC number or a DL number, with two radio buttons swapping which
 * input panel is visible. A DL search is validated locally and posted straight to the challan
 * service through fetchRecentChallans. An RC search is validated, then handed to VehicleRcFetcher
 * with this activity as the VehicleInfoListener; onVehicleInfo opens a dialog where the user types
 * the last four characters of the chassis number (and of the engine number unless the vehicle type
 * is TRAILOR) before the RC number is posted. Both paths share one Volley queue and one result
 * RecyclerView, and fields such as rcNumber and vehicleType carry data from the search to the
 * callback and then to the dialog.
 */
package com.selteza.mparivahan.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.c.VehicleInfoListener;
import com.selteza.mparivahan.c.VehicleRcFetcher;
import com.selteza.mparivahan.adapter.ChallanAdapter;
import com.selteza.mparivahan.network.ConnectionChecker;
import com.selteza.mparivahan.l.ChallanItem;
import com.selteza.mparivahan.model.RcInfo;
import com.selteza.mparivahan.parser.ChallanParser;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Search_challan_Activity extends AppCompatActivity implements VehicleInfoListener {
    ImageView backButton;
    EditText rcNoEditText;
    CardView searchCard;
    EditText dlNoEditText;
    CardView dlSearchCard;

    private LinearLayout rcLinearLayout;
    private LinearLayout dlLinearLayout;
    private LinearLayout rcInnerLayout;
    String rcNumber;
    String dlNumber;
    /**
     * Set to 1 in RC mode and 2 in DL mode by the radio listeners, matching the type codes that
     * fetchRecentChallans uses.
     */
    public static int searchType = 1;
    RadioButton rcRadioButton;
    RadioButton dlRadioButton;
    ConnectionChecker networkChecker;
    RecyclerView offenceRecyclerView;
    /**
     * Starts empty and is only overwritten when a lookup reports a type, so a value from an
     * earlier search stays in place otherwise; it is compared case-insensitively with TRAILOR.
     */
    String vehicleType = "";
    /**
     * Created lazily on the first request and stopped and cleared in onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * Uses the field's window token, so it only takes effect while the view is attached; callers
     * wrap it in try blocks.
     */
    private void hideKeyboard(EditText et) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    /**
     * The label shows each known value minus its last four characters, and the user must supply
     * those four; the label text plus the typed text is compared case-insensitively with the full
     * value. If it matches and the device is online, the RC search is posted and the dialog
     * closes. On any mismatch a toast or field error is shown and the dialog stays open for
     * another try.
     */
    private void showVerifyDialog(final String chassisVal, final String engineVal, final String regNo) {
        // custom dialog
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_validate_rac);
        // A transparent window and MATCH_PARENT size let the dialog layout decide what is visible
        // over the whole screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);

        Window frameWindow = dialog.getWindow();
        WindowManager.LayoutParams params = frameWindow.getAttributes();
        params.gravity = Gravity.CENTER;
        // Clears FLAG_KEEP_SCREEN_ON from the dialog window, so the screen can still time out
        // while the dialog is open.
        params.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        frameWindow.setAttributes(params);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.show();

        final TextView chassisNoText = (TextView) dialog.findViewById(R.id.chassis_no_txt);
        final TextView engineNoText = (TextView) dialog.findViewById(R.id.engine_no_txt);

        final EditText chassisNoEditText = (EditText) dialog.findViewById(R.id.chassis_no_et);
        final EditText engineNoEditText = (EditText) dialog.findViewById(R.id.engine_no_et);

        CardView verifyCard = (CardView) dialog.findViewById(R.id.verify_card);
        CardView cancelCard = (CardView) dialog.findViewById(R.id.cancel);

        final LinearLayout ln_Dialog = (LinearLayout) dialog.findViewById(R.id.ln_dialog);
        final ImageView image_Dialog = (ImageView) dialog.findViewById(R.id.image_dialog);
        // For a TRAILOR only the chassis is checked, so the ln_dialog and image_dialog views are
        // hidden.
        if (vehicleType != null && !vehicleType.equalsIgnoreCase("")) {
            if (vehicleType.equalsIgnoreCase("TRAILOR")) {
                ln_Dialog.setVisibility(View.GONE);
                image_Dialog.setVisibility(View.GONE);
            }
        }
        try {
            // For example, a 17-character chassis value shows its first 13 characters. A value
            // shorter than four characters makes substring throw; the exception is swallowed and
            // the labels keep their layout text, and the engine label is skipped too if the
            // chassis line throws.
            chassisNoText.setText(chassisVal.substring(0, chassisVal.length() - 4));
            engineNoText.setText(engineVal.substring(0, engineVal.length() - 4));
        } catch (Exception e) {
        }

        // rejects any input containing whitespace
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Returning an empty string discards the whole inserted chunk, so pasting "AB 12"
                // inserts nothing; returning null keeps the input exactly as typed.
                for (int i = start; i < end; i++) {
                    if (Character.isWhitespace(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };

        chassisNoEditText.setFilters(new InputFilter[]{filter});
        engineNoEditText.setFilters(new InputFilter[]{filter});

        chassisNoEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Moves focus to the engine field once exactly four chassis characters are
                // present.
                if (s.toString().length() == 4) {
                    engineNoEditText.requestFocus();
                }
            }
        });

        verifyCard.setOnClickListener(new View.OnClickListener() {
                                          @SuppressLint("SimpleDateFormat")
                                          @Override
                                          public void onClick(View view) {

                                              hideKeyboard(chassisNoEditText);
                                              hideKeyboard(engineNoEditText);

                                              if (vehicleType.equalsIgnoreCase("TRAILOR")) {
                                                  if (isLastFourDigitsValid(chassisNoEditText)) {
                                                      StringBuilder challanByRc = new StringBuilder();
                                                      // The shown prefix and the typed four characters are
                                                      // joined to rebuild the full chassis number for
                                                      // comparison.
                                                      final String chassis = chassisNoText.getText().toString().trim() + chassisNoEditText.getText().toString().trim();


                                                      if ((chassisVal != null && chassisVal.equalsIgnoreCase(chassis))) {

                                                          if (new ConnectionChecker(Search_challan_Activity.this).isConnected()) {
                                                              String challans = challanByRc.append(getString(R.string.echallan_base_url)).
                                                                      append(getString(R.string.search_recent_challan)).toString();
                                                              // rcNumber was stored by searchByRc before the
                                                              // lookup started; type 1 sends it as rc_no.
                                                              fetchRecentChallans(Search_challan_Activity.this, rcNumber, challans, 1);
                                                              // The inputs are cleared and the dialog closed only
                                                              // after a request is sent; when offline the toast
                                                              // shows and the dialog stays open.
                                                              chassisNoEditText.setText("");
                                                              engineNoEditText.setText("");
                                                              dialog.dismiss();

                                                          } else {
                                                              Toast.makeText(Search_challan_Activity.this, getString(R.string.con_fail), Toast.LENGTH_SHORT).show();
                                                          }

                                                      } else {
                                                          Toast.makeText(Search_challan_Activity.this, getString(R.string.invalid_chassis_no), Toast.LENGTH_SHORT).show();
                                                      }

                                                  } else {
                                                      Toast.makeText(Search_challan_Activity.this, getString(R.string.invalid_chassis_no), Toast.LENGTH_SHORT).show();
                                                  }

                                              } else {
                                                  // If either field is not exactly four characters,
                                                  // this sets a field error and returns false, so no
                                                  // toast is shown in that case.
                                                  if (areLastFourDigitsValid(chassisNoEditText, engineNoEditText)) {
                                                      StringBuilder challanByRc = new StringBuilder();

                                                      final String chassis = chassisNoText.getText().toString().trim() + chassisNoEditText.getText().toString().trim();
                                                      final String engine = engineNoText.getText().toString().trim() + engineNoEditText.getText().toString().trim();


                                                      // Both the chassis and the engine must match; a null
                                                      // value from the lookup fails the check.
                                                      if ((chassisVal != null && engineVal != null && chassisVal.equalsIgnoreCase(chassis)) && engineVal.equalsIgnoreCase(engine)) {
                                                          if (new ConnectionChecker(Search_challan_Activity.this).isConnected()) {
                                                              String challans = challanByRc.append(getString(R.string.echallan_base_url)).
                                                                      append(getString(R.string.search_recent_challan)).toString();
                                                              fetchRecentChallans(Search_challan_Activity.this, rcNumber, challans, 1);


                                                              chassisNoEditText.setText("");
                                                              engineNoEditText.setText("");
                                                              dialog.dismiss();

                                                          } else {
                                                              Toast.makeText(Search_challan_Activity.this, getString(R.string.con_fail), Toast.LENGTH_SHORT).show();
                                                          }

                                                      } else {
                                                          Toast.makeText(Search_challan_Activity.this, getString(R.string.invalid_chassis_engine_no), Toast.LENGTH_SHORT).show();
                                                      }

                                                  }
                                              }

                                          }
                                      }

        );

        cancelCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Only the trimmed lengths are checked, not the characters. When both fields are wrong, only
     * the chassis field gets focus and an error, and the engine is flagged on a later tap.
     */
    private boolean areLastFourDigitsValid(final EditText chassisLastFour, final EditText engineLastFour) {
        String chassisNo = chassisLastFour.getText().toString().trim();
        String engineNo = engineLastFour.getText().toString().trim();
        if (chassisNo.length() == 4 && engineNo.length() == 4)
            return true;
        else if (chassisNo.length() != 4) {
            chassisLastFour.requestFocus();
            chassisLastFour.setError(getString(R.string.invalid_last_four_digits));
            return false;
        } else if (engineNo.length() != 4) {
            engineLastFour.requestFocus();
            engineLastFour.setError(getString(R.string.invalid_last_four_digits));
            return false;
        } else
            return false;
    }

    /**
     * True only for a non-null string with a character outside ASCII letters and digits, so null
     * and "" both return false.
     */
    public static boolean containsSpecialCharacters(String string) {
        return string != null && !string.matches("[a-zA-Z0-9]*");
    }

    /**
     * Same length rule as areLastFourDigitsValid, applied to the chassis field alone.
     */
    private boolean isLastFourDigitsValid(final EditText chassisLastFour) {
        String chassisNo = chassisLastFour.getText().toString().trim();
        if (chassisNo.length() == 4)
            return true;
        else if (chassisNo.length() != 4) {
            chassisLastFour.requestFocus();
            chassisLastFour.setError(getString(R.string.invalid_last_four_digits));
            return false;
        } else
            return false;
    }

    /**
     * True when either of the first two characters is a digit: "MH12" gives false, while "M1H2"
     * and "1MH2" give true. A string shorter than two characters makes charAt throw.
     */
    public static boolean hasLeadingDigit(String s) {
        boolean isFirstDigit = Character.isDigit(s.charAt(0));
        return (Character.isDigit(s.charAt(1)) ? true : isFirstDigit);
    }

    private void applyLanguage() {
        // The stored value "Hn" selects Hindi; anything else, including the default "0", falls
        // back to English.
        String lang = PreferenceHelper.getString(this, "LANGUAGE", "0");
        String lang_key = "en";
        if (lang.equals("Hn")) {
            lang_key = "hi";
        } else {
            lang_key = "en";
        }

        setLanguage(lang_key);

    }

    /**
     * Takes a context rather than using this, so callers can pass the one they hold; the OK button
     * only dismisses the dialog.
     */
    public void showMessageDialog(Context context, String message) {

        // custom dialog
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.singup_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView txt_dialog = (TextView) dialog.findViewById(R.id.txt_dialog);
        Button ok = (Button) dialog.findViewById(R.id.ok);


        txt_dialog.setText(message);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }


    /**
     * Posts rcOrDlNo as a form field to url behind a non-cancelable progress dialog, then fills or
     * hides the result list. Type 1 sends rc_no and picks the RC "no challan" message; type 2
     * sends dl_no and the DL message. Both listeners dismiss the progress dialog first.
     */
    public void fetchRecentChallans(final Context c, final String rcOrDlNo, final String url, final int type) {
        final ProgressDialog dialog = new ProgressDialog(c);
        dialog.setMessage(c.getString(R.string.please_wait));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        if (requestQueue == null) {
            // The application context is used so the queue does not hold a reference to the
            // activity.
            requestQueue = Volley.newRequestQueue(c.getApplicationContext());
        }
        StringRequest registerRequest = new StringRequest(Request.Method.POST, url.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // A status of 204 in the JSON body means no challans; the list is hidden and a
                    // message picked by type is shown.
                    if (jsonObject.getInt("status") == 204) {
                        if (type == 1) {
                            offenceRecyclerView.setVisibility(View.GONE);
                            showMessageDialog(c, c.getString(R.string.no_challan_found_against_rc));

                        } else if (type == 2) {
                            offenceRecyclerView.setVisibility(View.GONE);
                            showMessageDialog(c, c.getString(R.string.no_challan_found_against_dl));

                        }
                    } else if (response != null) {
                        Log.v("response: ", response);
                        // The RC field is cleared on any non-204 response, in either search mode.
                        rcNoEditText.setText("");
                        ChallanParser parser = new ChallanParser();
                        List<ChallanItem> challans = parser.parseChallans(response);

                        // A null or empty parse result just hides the list, without showing a
                        // message.
                        if (challans != null && challans.size() > 0) {
                            offenceRecyclerView.setVisibility(View.VISIBLE);
                            ChallanAdapter adapter = new ChallanAdapter(c, challans);
                            offenceRecyclerView.setAdapter(adapter);
                        } else {
                            offenceRecyclerView.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON, or that has no integer status, clears the
                    // adapter and shows a generic error toast.
                    e.printStackTrace();
                    offenceRecyclerView.setVisibility(View.GONE);
                    offenceRecyclerView.setAdapter(null);
                    Toast.makeText(c, c.getString(R.string.something_please_try_after_some_time), Toast.LENGTH_SHORT).show();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error, only the progress dialog is closed and a toast
                // shown; any earlier results stay on screen.
                dialog.dismiss();
                VolleyLog.d("volley", "Error: " + error.getMessage());
                error.printStackTrace();
                Toast.makeText(c, c.getString(R.string.something_please_try_after_some_time), Toast.LENGTH_SHORT).show();
            }
        }) {


            @Override
            public String getBodyContentType() {
                // This matches getParams, whose map Volley encodes as the form body.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // A type other than 1 or 2 sends an empty form.
                if (type == 1)
                    params.put("rc_no", rcOrDlNo);
                if (type == 2)
                    params.put("dl_no", rcOrDlNo);

                Log.e("request param", params.toString());

                return params;

            }
        };

        // 50000 ms timeout with one retry; a backoff multiplier of 1.0 makes Volley double the
        // timeout for the retry, to 100 s.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(50000, 1, 1.0F);
        // With caching turned off and the queue cache cleared, each search reaches the server.
        registerRequest.setShouldCache(false);
        registerRequest.setRetryPolicy(policy);
        requestQueue.getCache().clear();
        requestQueue.add(registerRequest);
    }

    @Override
    public void onVehicleInfo(RcInfo info) {
        // Stores the type before the dialog is built, because showVerifyDialog reads vehicleType
        // to decide whether engine input is needed.
        if (info.hasVehicleType()) {
            vehicleType = info.getVehicleType();
        }
        // The rcNumber stored by searchByRc is passed as the registration argument.
        showVerifyDialog(info.getChassisNumber(), info.getEngineNumber(), rcNumber);
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);

        // The current configuration is copied and only fontScale is set to 1.0, so the system font
        // size setting does not scale this screen's text.
        Configuration override = new Configuration(context.getResources().getConfiguration());
        override.fontScale = 1.0f;
        // applyOverrideConfiguration exists from API 17 on; older devices keep the system font
        // scale.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            applyOverrideConfiguration(override);
        }


    }

    public void setLanguage(String languageCode) {
        Log.v("LANG", languageCode);

        // A fresh Configuration is filled with only the locale and applied to the shared
        // resources, so only strings looked up or inflated afterwards change.
        Locale myLocale = new Locale(languageCode);//Set Selected Locale
        Resources res = getResources(); //Get the res of the application
        DisplayMetrics dm = res.getDisplayMetrics(); //Get displayMetrics
        Configuration conf = new Configuration();
        conf.locale = myLocale; //Update the config with locale
        res.updateConfiguration(conf, dm);

    }

    /**
     * The RC number is uppercased and must be 4 to 10 ASCII letters or digits, with at least one
     * of each. "MH12AB1234" passes, "1234" fails as all digits, and "ABCD" fails as all letters.
     * On failure the field gets an error; on success the lookup starts and the dialog follows from
     * onVehicleInfo.
     */
    public void searchByRc() {
        if (networkChecker.isConnected()) {
            rcNumber = rcNoEditText.getText().toString();
            rcNumber = rcNumber.toUpperCase();
            if (rcNumber.length() == 0 || rcNumber.length() > 10 || !rcNumber.matches("[a-zA-Z0-9]*") || rcNumber.length() < 4
                    || rcNumber.matches("^[0-9]*$") || rcNumber.matches("[a-zA-Z]+")) {
                rcNoEditText.requestFocus();
                rcNoEditText.setError(getResources().getString(R.string.rc_text));
            } else {


                // This activity is passed as the listener, so the result comes back through
                // onVehicleInfo.
                new VehicleRcFetcher(this).fetchVehicleInfo(this, rcNumber);
            }


        } else {
            showMessageDialog(this, getResources().getString(R.string.kindly_check_your_internet_connection));
        }


    }

    /**
     * dlNumber is reset so that a failed validation leaves no number from an earlier search.
     */
    public void searchByDl() {
        if (networkChecker.isConnected()) {
            dlNumber = null;
            String modifiedDl = dlNoEditText.getText().toString().toUpperCase();
            try {
                modifiedDl.subSequence(0, 2).toString();
            } catch (Exception e) {

            }

            // The length rule applies to the trimmed text, while the later checks use the
            // untrimmed uppercased text, so leading or trailing spaces fail the character check.
            if ((dlNoEditText.getText().toString().trim().length() >= 10 && dlNoEditText.getText().toString().trim().length() <= 18)) {
                // If the third character is a dash or space, the first dash and the first space
                // are both removed, e.g. "MH-1220110012345" becomes "MH1220110012345".
                if (modifiedDl.substring(2, 3).contains("-") || (modifiedDl.substring(2, 3).contains(" "))) //e.g. MH 12, MH-12
                {
                    dlNumber = (modifiedDl.replaceFirst("-", "")).replaceFirst(" ", "");
                    Log.e("if", "" + dlNumber);
                } else {
                    dlNumber = modifiedDl;

                }
                // The cleaned number must be only letters and digits, and neither of its first two
                // characters may be a digit.
                if (!containsSpecialCharacters(dlNumber) && !hasLeadingDigit(dlNumber)) {
                    String challans = getString(R.string.echallan_base_url) + getString(R.string.search_recent_challan_by_dl);
                    fetchRecentChallans(this, dlNumber, challans, 2);
                } else {
                    dlNoEditText.requestFocus();
                    dlNoEditText.setError(getResources().getString(R.string.validate_message_dl));
                }

            } else {
                dlNoEditText.requestFocus();
                dlNoEditText.setError(getResources().getString(R.string.validate_message_dl));
            }
        } else {
            showMessageDialog(this, getResources().getString(R.string.kindly_check_your_internet_connection));

        }

    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatcher threads and drops it; fetchRecentChallans would create a
        // new one if called again.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Besides the default back handling, this opens HomeActivityDesign with the back animation
        // and finishes this screen.
        super.onBackPressed();

        startActivity(new Intent(Search_challan_Activity.this, HomeActivityDesign.class));

        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so that the layout inflates with the chosen locale's
        // strings.
        applyLanguage();
        setContentView(R.layout.activity_search_challan);
        backButton = (ImageView) findViewById(R.id.back_btn);
        // seach by rc views
        rcNoEditText = (EditText) findViewById(R.id.rc_no_et);
        searchCard = (CardView) findViewById(R.id.search_card);

        // search by dl views
        dlNoEditText = (EditText) findViewById(R.id.dl_no_et);
        dlSearchCard = (CardView) findViewById(R.id.dl_search_card);

        rcLinearLayout = (LinearLayout) findViewById(R.id.rc_linear_layout);
        dlLinearLayout = (LinearLayout) findViewById(R.id.dl_linear_layout);
        rcInnerLayout = (LinearLayout) findViewById(R.id.rc_l1);

        rcRadioButton = (RadioButton) findViewById(R.id.recent_challan_by_rc_no);
        dlRadioButton = (RadioButton) findViewById(R.id.recent_challan_by_dl_no);

        networkChecker = new ConnectionChecker(this);

        offenceRecyclerView = (RecyclerView) findViewById(R.id.offence_history_recycler_view);
        offenceRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        offenceRecyclerView.setItemAnimator(new DefaultItemAnimator());
        offenceRecyclerView.setNestedScrollingEnabled(false);

        // Checked before the listeners are attached, so this initial check does not run the RC
        // listener.
        rcRadioButton.setChecked(true);


        rcRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The two buttons are kept exclusive here by unchecking the other one. Switching
                // mode hides and clears the results, clears the RC input and the DL error, and
                // shows the RC panel.
                if (isChecked) {
                    offenceRecyclerView.setVisibility(View.GONE);
                    offenceRecyclerView.setAdapter(null);
                    rcLinearLayout.setVisibility(View.VISIBLE);
                    dlLinearLayout.setVisibility(View.GONE);
                    rcNoEditText.setText("");
                    dlRadioButton.setChecked(false);
                    rcRadioButton.setChecked(true);
                    dlNoEditText.setError(null);
                    searchType = 1;
                }
            }
        });

        dlRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirror of the RC listener: clears the RC error and the DL input, and shows the
                // DL panel.
                if (isChecked) {
                    offenceRecyclerView.setVisibility(View.GONE);
                    offenceRecyclerView.setAdapter(null);
                    rcNoEditText.setError(null);
                    rcLinearLayout.setVisibility(View.GONE);
                    dlLinearLayout.setVisibility(View.VISIBLE);
                    dlNoEditText.setText("");
                    rcRadioButton.setChecked(false);
                    dlRadioButton.setChecked(true);
                    searchType = 2;
                }
            }
        });

        //Search By Rc Click
        searchCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exceptions from the search, such as hasLeadingDigit on a short DL, are only
                // printed, and the keyboard is hidden either way.
                if (rcRadioButton.isChecked()) {
                    try {
                        searchByRc();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    hideKeyboard(rcNoEditText);
                } catch (Exception e) {

                }
            }
        });

        //Search By Dl Click
        dlSearchCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dlRadioButton.isChecked()) {
                    try {
                        searchByDl();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    hideKeyboard(dlNoEditText);
                } catch (Exception e) {

                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same navigation as onBackPressed, without the default back handling first.
                Intent intent = new Intent(Search_challan_Activity.this, HomeActivityDesign.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                finish();
            }
        });

    }
}
