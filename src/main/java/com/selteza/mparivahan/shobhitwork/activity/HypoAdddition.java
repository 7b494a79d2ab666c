/*
 * Runs a screen for adding a financier hypothecation record to a vehicle application. On each
 * resume it fetches hypothecation types from a remote service. It lets the user pick a state from
 * a list passed in the intent, which triggers a district fetch, and then validates the form and
 * posts it. onCreate builds the views through setupViews and then reads the application,
 * registration, office, owner serial and state values from the intent, and these fields feed the
 * submit payload. Records returned by a submit are saved through SessionManager, and showDetails
 * switches the screen from the entry form to a summary card, while the floating add button
 * switches it back.
 */
package com.selteza.mparivahan.shobhitwork.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.clans.fab.FloatingActionButton;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.model.HypothecationTypeItem;
import com.selteza.mparivahan.session.SessionManager;
import com.selteza.mparivahan.shobhitwork.Background_Application_Status_service.BackgroundStatusService;
import com.selteza.mparivahan.shobhitwork.model.DistrictItem;
import com.selteza.mparivahan.shobhitwork.model.HypothecationDetail;
import com.selteza.mparivahan.shobhitwork.model.StateItem;
import com.selteza.mparivahan.shobhitwork.adapter.DistrictAdapter;
import com.selteza.mparivahan.shobhitwork.adapter.HypothecationAdapter;
import com.selteza.mparivahan.shobhitwork.adapter.StateAdapter;
import com.selteza.mparivahan.utility.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is spread across fields written by different callbacks: the selected codes come
 * only from spinner listeners, the intent values only from onCreate, and both are read together
 * when the form is submitted.
 */
public class HypoAdddition extends AppCompatActivity {

    private TextView vehicleNoTextView, applicationNoTextView, registrationNoTextView, hypothecationTypeTextView, financerNameTextView, fromDateTextView;
    private CardView detailsCard,addNewRecordCard,financerDetailsCard;
    private EditText financerNameField, fromDateField, villageField, landmarkField, houseNoField, pincodeField;
    private Spinner hypothecationSpinner, stateSpinner, districtSpinner;
    /**
     * Replaced wholesale on every successful type load, with a placeholder at index 0; the type
     * spinner listener indexes this field by position, so it must hold the same items as the
     * adapter.
     */
    private ArrayList<HypothecationTypeItem> hypothecationTypes = new ArrayList<>();
    private HypothecationAdapter hypothecationAdapter;
    Intent intent;
    String applicationNo;
    String regNo;
    String officeCode;
    String ownerSerial;
    String stateCode;
    String stateValue;
    String hypothecationTypeName;
    TextView stateTextView;
    private String  selectedHypothecationType;
    /**
     * Reset to today's date on every date-field or calendar-icon click, so the picker always opens
     * on the current day rather than the last picked one.
     */
    private int selectedYear, selectedMonth, selectedDay;
    private ProgressBar progressBar;
    SessionManager applicationStore;
    private ArrayList<StateItem> stateList;
    private String selectedStateCode;
    private ImageView calendarImage;
    private ArrayList<DistrictItem> districtList;
    private String selectedDistrictCode;
    private FloatingActionButton addButton;
    private RequestQueue requestQueue;
    /**
     * Maps each type code to its description so the summary shown after a submit can display a
     * readable type. It is never cleared; reloads overwrite entries with the same code.
     */
    private final HashMap<String, String> hypothecationTypeNames = new HashMap<>();

    /**
     * Creates the Volley queue on first use, so the type, district and submit requests all share
     * one queue, which onDestroy stops.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(HypoAdddition.this);
        }
        return requestQueue;
    }

    /**
     * Posts to the hypothecation type service with no body and rebuilds the type spinner from the
     * JSON array reply. If the session already holds a submitted record, it also shows that
     * record's summary with the matching type description.
     */
    private void loadHypothecationTypes(){
        final ProgressDialog progressDialog = new ProgressDialog(HypoAdddition.this);
        progressDialog.setMessage("Please wait ..");
        progressDialog.show();

        RequestQueue resquestQueue = getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/evahanws/apis/services/getHpType/", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                // The list is swapped only inside the success callback, so a failed request leaves
                // the previous list and adapter untouched.
                hypothecationTypes = new ArrayList<>();

                try {
                    JSONArray jsonArray = new JSONArray(s);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        String hypothecType = jsonArray.getJSONObject(i).getString("hpTypeCd");
                        String hypothecDescr = jsonArray.getJSONObject(i).getString("hpTypeDescr");
                        // Remembers the description whose code matches the stored record's type,
                        // ignoring case; if no code matches, hypothecationTypeName keeps whatever
                        // an earlier load set.
                        if(applicationStore.getHypothecationDetail().getHypothecationType().equalsIgnoreCase(hypothecType)){
                            hypothecationTypeName =  hypothecDescr;
                        }
                        hypothecationTypes.add(new HypothecationTypeItem(hypothecType,hypothecDescr));
                        hypothecationTypeNames.put(hypothecType, hypothecDescr);
                    }

                    // The placeholder is inserted after the loop so it lands at position 0
                    // whatever the reply order; validateAndSubmit rejects position 0 by index, not
                    // by code.
                    hypothecationTypes.add(0, new HypothecationTypeItem("--Select--", "--Select--"));
                    // Stored records are flagged as updated only after a successful submit, so
                    // this restores the summary card when the screen resumes after one.
                    if(applicationStore.getHypothecationDetail().isUpdated()){
                        showDetails(applicationStore.getHypothecationDetail().getApplicationNo(),
                                applicationStore.getHypothecationDetail().getRegNo(),
                                hypothecationTypeName,
                                applicationStore.getHypothecationDetail().getFinancerName(),applicationStore.getHypothecationDetail().getFromDate());
                    }

                    // After the placeholder insert the size is at least 1, so this branch is
                    // always taken once parsing succeeds.
                    if(hypothecationTypes.size() > 0){
                        // setupViews always creates the adapter first, so the update path is the
                        // usual one and the else branch only covers an adapter that is not
                        // present.
                        if(AppUtils.isPresent(hypothecationAdapter)){
                            hypothecationAdapter.update(hypothecationTypes);
                        }else {
                            hypothecationAdapter = new HypothecationAdapter(HypoAdddition.this, hypothecationTypes);
                            hypothecationSpinner.setAdapter(hypothecationAdapter);
                        }
                    }
                } catch (Exception e) {
                    // A parse failure partway through leaves the field holding a partial list that
                    // was never pushed to the adapter, so spinner positions can then index a list
                    // that differs from what is displayed.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Failure only closes the dialog; no message is shown and the spinner keeps its
                // earlier items.
                progressDialog.dismiss();
            }
        });

        // 30000 ms initial timeout with one retry; with Volley's default backoff multiplier of 1
        // the retry waits 30000 + 30000 × 1 = 60000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        resquestQueue.add(stringRequest);

    }

    /**
     * Builds the JSON payload from the form values plus the intent fields and posts it. Each
     * record in the reply is saved to the session, and the last saved one is shown in the summary
     * card.
     */
    private void submitHypothecation(String hypothecationType, String financerName, String fromDate, String houseNo, String policeStation, String city, String selectedStateCode, String selectedDistrictCode, String pincode) {

        try {
            progressBar.setVisibility(View.VISIBLE);
            RequestQueue resquestQueue = getRequestQueue();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("applNo", applicationNo);
            jsonObject.put("regno", regNo);
            // The owner serial, district code and office code are sent as integers; a non-numeric
            // value throws NumberFormatException, which the outer catch handles by hiding the
            // progress bar without sending anything.
            jsonObject.put("srno", Integer.parseInt(ownerSerial));
            jsonObject.put("financerName", financerName);
            jsonObject.put("financerAdd1", houseNo);
            // Landmark and city are joined with one space into a single address line, so "Station"
            // and "Town" are sent as "Station Town".
            jsonObject.put("financerAdd3", policeStation+" "+city);
            jsonObject.put("financerPinCode", pincode);
            jsonObject.put("fncrDistrict", Integer.parseInt(selectedDistrictCode));
            jsonObject.put("fncrState",selectedStateCode);
            jsonObject.put("hpType", hypothecationType);
            jsonObject.put("stateCd", stateCode);
            jsonObject.put("offCd", Integer.parseInt(officeCode));
            jsonObject.put("fromDt",fromDate);
            Log.e("object",jsonObject.toString());
            JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10/evahanws/apis/services/uptHpaAppl/", jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            progressBar.setVisibility(View.GONE);
                            try {
                                // A reply without an evHpas array throws here, skipping both the
                                // save and the summary.
                                JSONArray jsonArray = response.getJSONArray("evHpas");
                                for(int i = 0; i < jsonArray.length(); i++){

                                    HypothecationDetail hypothecationDetail = new HypothecationDetail();
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    if(jsonObject1.has("applNo")){
                                        jsonObject1.getString("applNo");
                                    }

                                    if(jsonObject1.has("regno")){
                                        jsonObject1.getString("regno");
                                    }

                                    if(jsonObject1.has("hpType")){
                                        jsonObject1.getString("hpType");
                                    }

                                    if(jsonObject1.has("financerName")){
                                        jsonObject1.getString("financerName");
                                    }

                                    if(jsonObject1.has("fromDt")){
                                        jsonObject1.getString("fromDt");
                                    }
                                    // Unlike the has checks above, these getString calls throw on
                                    // any missing key; that jumps to the catch and the summary is
                                    // not refreshed.
                                    hypothecationDetail.setOfficeCode(jsonObject1.getString("offCd"));
                                    hypothecationDetail.setStateCode(jsonObject1.getString("stateCd"));
                                    hypothecationDetail.setApplicationNo(jsonObject1.getString("applNo"));
                                    hypothecationDetail.setRegNo(jsonObject1.getString("regno"));
                                    hypothecationDetail.setHypothecationType(jsonObject1.getString("hpType"));
                                    hypothecationDetail.setFinancerName(jsonObject1.getString("financerName"));
                                    hypothecationDetail.setAddress1(jsonObject1.getString("financerAdd1"));
                                    hypothecationDetail.setAddress2(jsonObject1.getString("financerAdd2"));
                                    hypothecationDetail.setAddress3(jsonObject1.getString("financerAdd3"));
                                    hypothecationDetail.setDistrict(jsonObject1.getString("fncrDistrict"));
                                    hypothecationDetail.setPinCode(jsonObject1.getString("financerPinCode"));
                                    hypothecationDetail.setState(jsonObject1.getString("fncrState"));
                                    hypothecationDetail.setFromDate(jsonObject1.getString("fromDt"));
                                    hypothecationDetail.setOpDate(jsonObject1.getString("opDt"));
                                    hypothecationDetail.setUpdated(true);

                                    // Each record overwrites the single stored detail, so with
                                    // several records only the last one survives; with an empty
                                    // array nothing is saved and the summary shows the earlier
                                    // stored record.
                                    applicationStore.save(hypothecationDetail);

                                }

                                // Shows the stored type's description when its code was seen in a
                                // type load, otherwise the raw code; for example code "X" with no
                                // entry is displayed as "X".
                                HypoAdddition.this.showDetails(applicationStore.getHypothecationDetail().getApplicationNo(),
                                        applicationStore.getHypothecationDetail().getRegNo(),
                                        hypothecationTypeNames.containsKey(applicationStore.getHypothecationDetail().getHypothecationType()) ? hypothecationTypeNames.get(applicationStore.getHypothecationDetail().getHypothecationType()) : applicationStore.getHypothecationDetail().getHypothecationType(),
                                        applicationStore.getHypothecationDetail().getFinancerName(),applicationStore.getHypothecationDetail().getFromDate());

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);
                    // Any network or HTTP failure ends here, after Volley's single retry has also
                    // failed.
                    showToast("Unable to submit the details. Please try again.");
                }
            });
            postRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                    1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            resquestQueue.add(postRequest);
        } catch (Exception e) {
            // Reached only by errors raised while building the payload, such as a failed integer
            // parse, before the request is queued.
            progressBar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }


    /**
     * Posts the state code to the district service and replaces the district spinner's adapter
     * with the reply, placing a "--Select District--" entry first.
     */
    private void loadDistricts(String stateCode) {
        try {
            final ProgressDialog progressDialog = new ProgressDialog(HypoAdddition.this);
            progressDialog.setMessage("Please wait ..");
            progressDialog.show();

            RequestQueue jsonRequestQueue = getRequestQueue();
            // The list is replaced before the request is sent, so until the reply arrives the
            // district listener indexes a list holding only the placeholder.
            districtList = new ArrayList<>();
            districtList.clear();

            // validateAndSubmit matches this exact name, ignoring case, to reject a district that
            // was never picked.
            districtList.add(new DistrictItem("--Select District--", "--Select District--"));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("stateCd", stateCode);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10/evahanws/apis/services/getDistrictList/", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    progressDialog.dismiss();

                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("districtList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String distCode = jsonArray.getJSONObject(i).getString("distCd");
                            String distDescr = jsonArray.getJSONObject(i).getString("descr");
                            districtList.add(new DistrictItem(distCode, distDescr));
                        }
                        // The list always has at least the placeholder, so a new adapter is set
                        // even when the reply has no districts.
                        if (districtList != null && districtList.size() > 0) {
                            DistrictAdapter stateAdapter = new DistrictAdapter(HypoAdddition.this, districtList);
                            districtSpinner.setAdapter(stateAdapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    // On failure the district list stays as the lone placeholder, so submission is
                    // blocked until a reload succeeds.
                    showToast("Unable to load districts. Please try again.");
                }
            }) {
                // Returns an empty header map, so the request carries no extra headers.
                @Override
                public Map<String, String> getHeaders() {

                    Map<String, String> params = new HashMap<>();

                    return params;
                }

                // Sends a plain "application/json" content type with no charset parameter.
                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };
            jsonRequestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up every view and wires all listeners; it must run after setContentView, and onCreate
     * calls it before reading the intent values.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setupViews() {

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Addition of Hypothecation");

        progressBar = (ProgressBar)findViewById(R.id.mprogressBar);
        // Animates the bar's progress from 0 to 100 over 15 seconds with deceleration, started
        // once here regardless of any request; submit only toggles its visibility.
        ObjectAnimator anim = ObjectAnimator.ofInt(progressBar, "progress", 0, 100);
        anim.setDuration(15000);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
        vehicleNoTextView = (TextView) findViewById(R.id.vehicle_no);
        applicationNoTextView = (TextView) findViewById(R.id.applicationNo);
        detailsCard = (CardView) findViewById(R.id.detailsCv);
        registrationNoTextView = (TextView) findViewById(R.id.registrationNo);
        hypothecationTypeTextView = (TextView) findViewById(R.id.hypothecationType);
        financerNameTextView = (TextView) findViewById(R.id.financerName);
        fromDateTextView = (TextView) findViewById(R.id.fromDate);

        hypothecationSpinner = (Spinner) findViewById(R.id.hypothecation_spinner);
        financerNameField = (EditText) findViewById(R.id.financer_name_et);
        fromDateField = (EditText) findViewById(R.id.from_date_et);
        houseNoField = (EditText) findViewById(R.id.houseNo);
        villageField = (EditText) findViewById(R.id.village);
        landmarkField = (EditText) findViewById(R.id.landmark);
        stateSpinner = (Spinner) findViewById(R.id.state);
        districtSpinner = (Spinner) findViewById(R.id.district);
        pincodeField = (EditText) findViewById(R.id.pincode);
        Button submit = (Button) findViewById(R.id.submit);
        stateTextView=(TextView)findViewById(R.id.state_tv);
        financerDetailsCard = (CardView) findViewById(R.id.financerDetailsCv);
        addNewRecordCard = (CardView) findViewById(R.id.addNewRecordCv);
        calendarImage = (ImageView)findViewById(R.id.calander_iv);
        // Binds an adapter over the initially empty list so the type load can take the update
        // path.
        hypothecationAdapter = new HypothecationAdapter(HypoAdddition.this,hypothecationTypes);
        hypothecationSpinner.setAdapter(hypothecationAdapter);
        // The spinner is filled from the intent's state list here; onCreate reads the same extra
        // again afterwards, and the listener below uses whichever list the field holds when a
        // selection fires.
        stateList=(ArrayList<StateItem>)getIntent().getSerializableExtra("state_list");
        if (stateList != null && stateList.size() > 0) {
            StateAdapter stateAdapter = new StateAdapter(this, stateList);
            stateSpinner.setAdapter(stateAdapter);

        }

        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The code is recorded even for position 0, which is why validation also checks
                // the selected state's name; district loading is skipped for position 0.
                selectedStateCode = (stateList.get(position).getCode());
                if (position != 0) {
                    loadDistricts(selectedStateCode);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Holds the placeholder code when the first entry is selected; validation catches
                // this through the district name check.
                selectedDistrictCode = (districtList.get(position).getCode());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        hypothecationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 yields the "--Select--" code, which is non-empty, so validation
                // relies on the position check instead.
                selectedHypothecationType = (hypothecationTypes.get(position).getCode());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        fromDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a date picker on today's date and writes the chosen date into the
                // from-date field.
                final Calendar calendarNow = Calendar.getInstance();
                selectedYear = calendarNow.get(Calendar.YEAR);
                selectedMonth = calendarNow.get(Calendar.MONTH);
                selectedDay = calendarNow.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(HypoAdddition.this, new DatePickerDialog.OnDateSetListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based, hence the +1; values are not
                        // zero-padded, so month index 0 and day 5 give year-1-5.
                        fromDateField.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                    }
                }, selectedYear, selectedMonth, selectedDay);
                // Caps the picker at the current time, so a future from-date cannot be chosen.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        // The calendar icon opens the same picker as a tap on the date field.
        calendarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar calendarNow = Calendar.getInstance();
                selectedYear = calendarNow.get(Calendar.YEAR);
                selectedMonth = calendarNow.get(Calendar.MONTH);
                selectedDay = calendarNow.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(HypoAdddition.this, new DatePickerDialog.OnDateSetListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        fromDateField.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                    }
                }, selectedYear, selectedMonth, selectedDay);
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAndSubmit();
            }
        });

        addButton = (FloatingActionButton) findViewById(R.id.addBtn);
        // Hides the summary card and the button itself and shows the entry form cards; showDetails
        // does the reverse.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                detailsCard.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);
                addNewRecordCard.setVisibility(View.VISIBLE);
                financerDetailsCard.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Checks the fields in a fixed order and shows a toast for the first failing one only; it
     * submits only when every check passes.
     */
    private void validateAndSubmit() {

        String hypothecationType = selectedHypothecationType;
        String financerName = financerNameField.getText().toString();
        String fromDate = fromDateField.getText().toString();
        String policeStation = landmarkField.getText().toString();
        String houseNo = houseNoField.getText().toString();
        String city = villageField.getText().toString();
        String pinCode = pincodeField.getText().toString();

        // Position 0 is the placeholder inserted by the type load, so this rejects a type that was
        // never picked.
        if(hypothecationSpinner.getSelectedItemPosition()==0){
            showToast("Please select the Hypothencation Type");
        }else if (TextUtils.isEmpty(hypothecationType)) {
            showToast("Hypothencation Type can't be empty");
        }  else if (TextUtils.isEmpty(financerName)) {
            showToast("Financer Name can't be empty");
        } else if (TextUtils.isEmpty(fromDate)) {
            showToast("From Date can't be empty");
        } else if (TextUtils.isEmpty(houseNo)) {
            showToast("House no & Street name can't be empty");
        } else if (TextUtils.isEmpty(policeStation)) {
            showToast("Landmark/Police Station can't be empty");
        } else if (TextUtils.isEmpty(city)) {
            showToast("Village/Town/City can't be empty");
        } else if (TextUtils.isEmpty(selectedStateCode)) {
            showToast("State can't be empty");
        } else if(stateList.get(stateSpinner.getSelectedItemPosition()).getName().equalsIgnoreCase("--Select State--")){
            showToast("Please select the state");
        } else if (TextUtils.isEmpty(selectedDistrictCode)) {
            showToast("District can't be empty");
        }else if(districtList.get(districtSpinner.getSelectedItemPosition()).getName().equalsIgnoreCase("--Select District--")){
            showToast("Please select the district");
        } else if (TextUtils.isEmpty(pinCode)) {
            showToast("Pin Code can't be empty");
        } else {
            submitHypothecation(hypothecationType, financerName, fromDate, houseNo, policeStation, city, selectedStateCode, selectedDistrictCode, pinCode);

        }

    }


    /**
     * Shows a short custom-layout toast at the bottom of the screen; the layout is inflated
     * without a parent because the toast hosts it.
     */
    public void showToast(String message) {
        View layout = getLayoutInflater().inflate(R.layout.toast_message_layout, null);

        // set the text of the TextView of the message
        TextView textView = (TextView) layout.findViewById(R.id.text);
        textView.setText(message);

        Toast toast = new Toast(getApplicationContext());

        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
    }


    /**
     * Starts the background status service with the application number under the key
     * "application_no".
     */
    public void startStatusService(String applicationNo){
        Intent intent = new Intent(HypoAdddition.this, BackgroundStatusService.class);
        intent.putExtra("application_no", applicationNo);
        BackgroundStatusService.start(HypoAdddition.this,intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hypo_adddition);

        applicationStore = new SessionManager(HypoAdddition.this);
        // This empty list is replaced in setupViews and again from the intent below.
        stateList = new ArrayList<>();
        setupViews();
        this.intent = getIntent();

        if(intent!=null){
             applicationNo=intent.getStringExtra("applNo");
             regNo=intent.getStringExtra("regd_no");
            // Reads the state list a second time, so the field ends up holding this copy, which
            // the state listener and validation both index.
            stateList = (ArrayList<StateItem>)getIntent().getSerializableExtra("state_list");
             officeCode=intent.getStringExtra("officeCode");
             ownerSerial=intent.getStringExtra("ownerSr");
             stateCode=intent.getStringExtra("state_code");
             stateValue=getIntent().getStringExtra("state_value");
             vehicleNoTextView.setText(regNo);
             stateTextView.setText(stateValue);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the toolbar up arrow is handled: it starts the status service for this application
        // and then goes back.
        switch (item.getItemId()) {
            case android.R.id.home:
                startStatusService(applicationNo);
                onBackPressed();
        }
        // Returns true for every item, so all menu selections are reported as handled here.
        return true;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen refetches the types and, after a
        // submit, restores the summary card.
        loadHypothecationTypes();
    }

    @Override
    protected void onDestroy() {
        // Stops the shared queue so its dispatcher threads end with the activity; the queue exists
        // only if a request was made.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }


    /**
     * Switches to the summary view and fills each label only when its value passes
     * AppUtils.isPresent; a value that fails the check leaves the label's earlier text.
     */
    private void showDetails(String applicationNo, String regNo, String hypothecationType, String financerName, String fromDate) {
        detailsCard.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);
        addNewRecordCard.setVisibility(View.GONE);
        financerDetailsCard.setVisibility(View.GONE);
        if(AppUtils.isPresent(applicationNo)){
            applicationNoTextView.setText(applicationNo);
        }
        if(AppUtils.isPresent(regNo)){
            registrationNoTextView.setText(regNo);
        }
        if(AppUtils.isPresent(hypothecationType)){
            hypothecationTypeTextView.setText(hypothecationType);
        }
        if(AppUtils.isPresent(financerName)){
            financerNameTextView.setText(financerName);
        }
        if(AppUtils.isPresent(fromDate)){
            // fromDate holds epoch milliseconds
            try {
                // Formats in the device's default time zone; "86400000" renders as 1970-01-02
                // under UTC. A non-numeric value throws, and the date label keeps its earlier
                // text.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String dateString = sdf.format(new Date(Long.parseLong(fromDate)));
                fromDateTextView.setText(dateString);
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    }

}
