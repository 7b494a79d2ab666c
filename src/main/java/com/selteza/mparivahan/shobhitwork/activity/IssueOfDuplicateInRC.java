/*
 * Collects a request for a duplicate registration certificate, validates it, posts it as JSON and
 * keeps the returned application in the session. onCreate wires the views, the reason spinner, a
 * date picker and the submit button. The button validates the fields, checks connectivity and
 * calls submitDuplicateRc. The response is stored through SessionManager, and populateSavedData
 * reads it back to refill the form on the next visit. Every message dialog and the toolbar home
 * arrow lead to StatusActivity, forwarding the same intent extras this screen received.
 */
package com.selteza.mparivahan.shobhitwork.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.network.ConnectionChecker;
import com.selteza.mparivahan.session.SessionManager;
import com.selteza.mparivahan.shobhitwork.model.DuplicateApplication;
import com.selteza.mparivahan.shobhitwork.model.StateItem;
import com.selteza.mparivahan.utility.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen state lives in package-private fields, which onCreate, the listeners and the Volley
 * callbacks all read and write on the main thread.
 */
public class IssueOfDuplicateInRC extends AppCompatActivity {

    /**
     * Queried before each submit, so no request is built while offline.
     */
    ConnectionChecker networkChecker;
    EditText firNumberInput, firDateInput, policeStationInput, reasonTextInput;
    Button submitButton;
    String[] reasonOptions = {"SELECT", "LOST", "THEFT", "TORN", "OTHER"};
    Spinner reasonSpinner;
    SharedPreferences prefs;
    LinearLayout firDetailsLayout;
    /**
     * savedApplNo and savedStateCode come from the "my" preferences and are what the request
     * sends. applNo, regdNo, stateValue and stateCodeExtra come from the intent, and only regdNo
     * and stateValue are shown. firDateText keeps the last parsed FIR date across responses.
     */
    String savedApplNo, savedStateCode, emptyText = "", applNo, regdNo, stateCodeExtra,
            stateValue, firDateText = null;
    TextView vehicleNoView, stateView;
    ArrayList<StateItem> stateList;
    Toolbar toolbar;
    ImageView calendarIcon;
    /**
     * Overwritten with today's date each time the calendar icon is tapped, so the picker always
     * opens on the current day.
     */
    private int pickerYear;
    private int pickerMonth;
    private int pickerDay;
    SessionManager applicationStore;
    SharedPreferences.Editor prefsEditor;
    /**
     * Created lazily by the first submit and reused after that; onDestroy stops it if it exists.
     */
    private RequestQueue requestQueue;


    /**
     * Builds the request body from the form and preferences, then posts it with a progress dialog
     * showing. On a 200 status it saves the returned application to the session. Every outcome of
     * the response ends in showMessageDialog. Exceptions thrown while building the request are
     * only printed.
     */
    private void submitDuplicateRc() {
        try {
            final ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage("Please wait ..");
            progress.show();
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
            }
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("applicationNumber", savedApplNo);
            // The spinner text is sent as it is, one of LOST, THEFT, TORN or OTHER once validation
            // has passed.
            jsonBody.put("reason", reasonSpinner.getSelectedItem().toString().trim());
            jsonBody.put("reasonTxt", reasonTextInput.getText().toString());
            jsonBody.put("stateCd", savedStateCode);
            jsonBody.put("purCd", 3);
            // Today's date formatted with the pattern yyyy-MM-dd.
            jsonBody.put("updatedOn", getCurrentDate());
            // FIR details are sent only for LOST or THEFT, the same two reasons for which the FIR
            // layout is visible and validated.
            if (reasonSpinner.getSelectedItem().toString().trim().equalsIgnoreCase("LOST") ||
                    reasonSpinner.getSelectedItem().toString().trim().equalsIgnoreCase("THEFT")) {
                jsonBody.put("firNumber", firNumberInput.getText().toString());
                jsonBody.put("firDate", firDateInput.getText().toString());
                jsonBody.put("policeStation", policeStationInput.getText().toString());
            }

            Log.i("DupRc_req", jsonBody.toString());
            String url = "https://203.0.113.10/evahanws/apis/services/uptDupRcAppl";
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                    (Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i("DupRc_res", response.toString());
                            progress.dismiss();
                            try {
                                // A response missing responseMessage or statusCode throws
                                // JSONException, which the catch below turns into the busy
                                // message.
                                JSONObject jsonObject = response.getJSONObject("responseMessage");
                                int statusCode = jsonObject.getInt("statusCode");

                                if (statusCode == 200) {
                                    String msg = jsonObject.getString("developerMessage");
                                    // evDupAppl is required because getJSONObject throws when it
                                    // is absent. Its fields use optString, which yields an empty
                                    // string for missing keys.
                                    JSONObject jsObjj = response.getJSONObject("evDupAppl");
                                    DuplicateApplication duplicateApplication = new DuplicateApplication();
                                    duplicateApplication.setId(jsObjj.optString("id"));
                                    duplicateApplication.setApplicationNumber(jsObjj.optString("applicationNumber"));
                                    duplicateApplication.setReason(jsObjj.optString("reason"));
                                    duplicateApplication.setFirNumber(jsObjj.optString("firNumber"));

                                    // firDate is expected as epoch milliseconds in string form. If
                                    // parsing fails, firDateText keeps its earlier value, which is
                                    // null before any successful parse.
                                    try {
                                        firDateText = SelectServicesActivity.formatDate(Long.parseLong(jsObjj.optString("firDate")), "yyyy-MM-dd");
                                    } catch (Exception ex) {

                                    }
                                    duplicateApplication.setFirDate(firDateText);
                                    duplicateApplication.setUpdatedOn(jsObjj.optString("updatedOn"));
                                    duplicateApplication.setPoliceStation(jsObjj.optString("policeStation"));
                                    duplicateApplication.setReasonTxt(jsObjj.optString("reasonTxt"));
                                    // The active flag is what populateSavedData and the spinner
                                    // listener check before restoring this record into the form.
                                    duplicateApplication.setActive(true);
                                    applicationStore.saveDuplicateApplication(duplicateApplication);
                                    // Read back only to log the stored reason and flag.
                                    DuplicateApplication duplicateApplication1 = applicationStore.getDuplicateApplication();
                                    Log.e("test", "" + duplicateApplication1.getReason() + duplicateApplication1.isActive());
                                    showMessageDialog(msg);

                                } else {
                                    // Any status other than 200 gets the generic message, and the
                                    // server's own message is not shown.
                                    showMessageDialog("Server busy please try after some times!");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                showMessageDialog("Server busy please try after some times!");
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progress.dismiss();
                            showMessageDialog("Server busy please try after some times!");

                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };
            // Allows one retry with backoff multiplier 1.0. The first attempt waits 30000 ms and
            // the retry waits 30000 + 30000 × 1.0 = 60000 ms, so up to 90 seconds pass before the
            // error listener runs.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            // Drop cached responses before sending
            requestQueue.getCache().clear();
            // Add the request to the RequestQueue.
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView; before that, findViewById finds nothing and every field stays
     * null.
     */
    private void initViews() {
        firDetailsLayout = findViewById(R.id.ll_layout);
        submitButton = findViewById(R.id.submit);
        reasonSpinner = findViewById(R.id.reason_spinner);
        reasonTextInput = findViewById(R.id.reason_text);
        firNumberInput = findViewById(R.id.police_report_no);
        firDateInput = findViewById(R.id.fir_date);
        calendarIcon = findViewById(R.id.calander_iv);
        policeStationInput = findViewById(R.id.police_station);
        vehicleNoView = findViewById(R.id.vehicle_no);
        stateView = findViewById(R.id.state_tv);
    }

    /**
     * Inflates the custom toast layout and shows msg for the long duration. It is used for the
     * validation and connectivity messages.
     */
    public void showToast(String msg) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_message_layout,
                null);
        TextView toastTxt = (TextView) layout.findViewById(R.id.text);
        toastTxt.setText(msg);
        Toast toast = new Toast(getApplicationContext());
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * The dialog cannot be cancelled, so OK is its only way out. OK always dismisses it, opens
     * StatusActivity and finishes this activity, whether the message reports success or failure.
     */
    public void showMessageDialog(String msg) {
        final Dialog dialog = new Dialog(IssueOfDuplicateInRC.this);
        dialog.setContentView(R.layout.validation_diloge);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        TextView text1 = dialog.findViewById(R.id.text2);
        Button okBtn = dialog.findViewById(R.id.ok);
        text1.setText(msg);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = new Intent(IssueOfDuplicateInRC.this, StatusActivity.class);
                // These extras match the ones forwarded in onOptionsItemSelected. A new extra has
                // to be added in both places or StatusActivity will see different data depending
                // on the exit path.
                i.putExtra("hpterm_list", (ArrayList) getIntent().getSerializableExtra("hpterm_list"));
                i.putExtra("inscomy_list", (ArrayList) getIntent().getSerializableExtra("inscomy_list"));
                i.putExtra("insTypeList", (ArrayList) getIntent().getSerializableExtra("insTypeList"));
                i.putExtra("state_list", (ArrayList) getIntent().getSerializableExtra("state_list"));
                i.putExtra("purpose_code_list", getIntent().getIntegerArrayListExtra("purpose_code_list"));
                i.putExtra("ownerSr", getIntent().getStringExtra("ownerSr"));
                i.putExtra("hyths_array", getIntent().getSerializableExtra("hyths_array"));
                i.putExtra("evHpts_array", getIntent().getSerializableExtra("evHpts_array"));
                startActivity(i);
                finish();
            }
        });
    }

    /**
     * Returns null only if formatting throws; the date comes from the default calendar and locale
     * time.
     */
    public String getCurrentDate() {
        String formattedDate = null;
        try {
            Date c = Calendar.getInstance().getTime();
            System.out.println("Current time => " + c);

            formattedDate = new SimpleDateFormat("yyyy-MM-dd").format(c);
        } catch (Exception ignored) {
        }

        return formattedDate;
    }

    /**
     * Restores a stored application into the form only when it is flagged active. Reason strings
     * map to spinner indices 1–4 in the order of reasonList. An unknown reason leaves the current
     * selection unchanged. Empty text and the literal text "null" are both treated as no value for
     * the FIR number and police station, and those fields are cleared.
     */
    public void populateSavedData() {
        DuplicateApplication model = applicationStore.getDuplicateApplication();
        if (model.isActive()) {

            String firDate = model.getFirDate();
            String firNumber = model.getFirNumber();
            String reason = model.getReason();
            // For example, a stored reason of "theft" fails the first check, matches the second
            // ignoring case, and selects index 2.
            if (reason.equalsIgnoreCase("LOST")) {
                reasonSpinner.setSelection(1);
            }
            if (reason.equalsIgnoreCase("THEFT")) {
                reasonSpinner.setSelection(2);
            }
            if (reason.equalsIgnoreCase("TORN")) {
                reasonSpinner.setSelection(3);
            }
            if (reason.equalsIgnoreCase("OTHER")) {
                reasonSpinner.setSelection(4);
            }
            if (AppUtils.isNotNull(firDate)) {
                Log.e("fir_date", firDate);
                firDateInput.setText(firDate);
            }
            if (!firNumber.equals("null") && !TextUtils.isEmpty(firNumber)) {
                Log.e("", "going");
                firNumberInput.setText(firNumber);
            } else {
                firNumberInput.setText("");
            }
            if (!TextUtils.isEmpty(model.getReasonTxt())) {
                reasonTextInput.setText(model.getReasonTxt());
            }
            if (!model.getPoliceStation().equals("null") && !TextUtils.isEmpty(model.getPoliceStation())) {
                policeStationInput.setText(model.getPoliceStation());
            } else {
                policeStationInput.setText("");
            }

            Log.e("tags", reason + " " + firNumber + " " + firDate);

        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity by default; the explicit finish makes
        // the close happen regardless.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so queued requests are not processed after the
        // activity is gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_of_duplicate_in_rc);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Duplicate RC");
        applicationStore = new SessionManager(this);
        // The editor is fetched here but only the SessionManager itself is used on this screen.
        prefsEditor = applicationStore.getEditor();
        initViews();
        networkChecker = new ConnectionChecker(IssueOfDuplicateInRC.this);
        // Missing keys default to empty strings, and those empty strings are then sent as
        // applicationNumber and stateCd.
        prefs = getSharedPreferences("my", Context.MODE_PRIVATE);
        savedApplNo = prefs.getString("applNo", "");
        savedStateCode = prefs.getString("stateCode", "");
        if (getIntent() != null) {
            applNo = getIntent().getStringExtra("applNo");
            regdNo = getIntent().getStringExtra("regd_no");
            stateValue = getIntent().getStringExtra("state_value");
            stateCodeExtra = getIntent().getStringExtra("state_code");
            vehicleNoView.setText(regdNo);
            stateView.setText(stateValue);
            // This runs before the spinner adapter is set further down, so the spinner listener
            // calls it again when the first selection event at position 0 arrives.
            populateSavedData();
        }
        stateList = new ArrayList<>();
        // Replaces the empty list with the intent extra, which is null when the extra is absent.
        stateList = (ArrayList<StateItem>) getIntent().getSerializableExtra("state_list");
        // This order fixes the indices 0–4 that populateSavedData and the selection listener
        // depend on.
        List<String> reasonList = new ArrayList<String>();
        reasonList.add(0, "SELECT");
        reasonList.add("LOST");
        reasonList.add("THEFT");
        reasonList.add("TORN");
        reasonList.add("OTHER");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_item, reasonList);
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reasonSpinner.setAdapter(dataAdapter);

        calendarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                pickerYear = c.get(Calendar.YEAR);
                pickerMonth =c.get(Calendar.MONTH);
                pickerDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dialog = new DatePickerDialog(IssueOfDuplicateInRC.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // DatePicker months are zero-based, hence month+1. Fields are not
                        // zero-padded, so day 5 of the first month gives "<year>-1-5" rather than
                        // the yyyy-MM-dd form.
                        String dob=(year)+"-"+(month+1) +"-"+day;
                        firDateInput.setText(dob);
                    }
                }, pickerYear,pickerMonth,pickerDay);
                // Capping the picker at today keeps FIR dates out of the future.
                dialog.getDatePicker().setMaxDate(c.getTimeInMillis());
                dialog.show();
            }
        });
        // Click listener
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e("selected", reasonSpinner.getSelectedItem().toString());
                // Checks run in order and stop at the first failure: reason, then the FIR fields
                // for LOST or THEFT, then connectivity.
                if (reasonSpinner.getSelectedItem().toString().equals("SELECT")) {
                    showToast("Please select reason");
                } else if (reasonSpinner.getSelectedItem().toString().equals("LOST") ||
                        reasonSpinner.getSelectedItem().toString().equals("THEFT")) {
                    if (firNumberInput.getText().toString().length() == 0) {
                        showToast("Please enter report number");
                    } else if (firDateInput.getText().toString().length() == 0) {
                        showToast("Please Select the FIR Date");
                    } else if (policeStationInput.getText().toString().length() == 0) {
                        showToast("Please enter police station name");
                    } else {
                        if (networkChecker.isConnected()) {
                            submitDuplicateRc();
                        } else {
                            showToast("Please check your Internet connection!");
                        }
                    }
                } else {
                    // TORN and OTHER need only the free-text reason, and the FIR fields are not
                    // checked.
                    if (reasonTextInput.getText().length() == 0) {
                        showToast("Please enter the reason");
                    } else {
                        if (networkChecker.isConnected()) {
                            submitDuplicateRc();
                        } else {
                            showToast("Please check your Internet connection!");
                        }
                    }
                }
            }
        });
        // Selection of the spinner
        reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Position 0 either restores an active saved application and returns, keeping the FIR
            // layout as it was, or clears the reason text. Positions 1 and 2 (LOST, THEFT) show
            // the FIR layout. Every other path hides it.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On selecting a spinner item
                if (position == 0) {
                    if (applicationStore.getDuplicateApplication().isActive()) {
                        populateSavedData();
                        return;
                    } else {
                        reasonTextInput.setText("");
                    }

                } else if (position == 1 || position == 2) {
                    firDetailsLayout.setVisibility(View.VISIBLE);
                    return;
                }

                firDetailsLayout.setVisibility(View.GONE);


            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent i = new Intent(IssueOfDuplicateInRC.this, StatusActivity.class);
            i.putExtra("hpterm_list", (ArrayList) getIntent().getSerializableExtra("hpterm_list"));
            i.putExtra("inscomy_list", (ArrayList) getIntent().getSerializableExtra("inscomy_list"));
            i.putExtra("insTypeList", (ArrayList) getIntent().getSerializableExtra("insTypeList"));
            i.putExtra("state_list", (ArrayList) getIntent().getSerializableExtra("state_list"));
            i.putExtra("purpose_code_list", getIntent().getIntegerArrayListExtra("purpose_code_list"));
            i.putExtra("ownerSr", getIntent().getStringExtra("ownerSr"));
            i.putExtra("hyths_array", getIntent().getSerializableExtra("hyths_array"));
            i.putExtra("evHpts_array", getIntent().getSerializableExtra("evHpts_array"));
            startActivity(i);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
