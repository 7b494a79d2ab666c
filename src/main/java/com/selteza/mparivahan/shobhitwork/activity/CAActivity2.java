/*
 * Collects the permanent address for a change-of-address application and submits it together with
 * the current address that arrives in the launching Intent's extras. The state spinner is filled
 * from an Intent-supplied list. Picking a state posts a district-list request whose response
 * rebuilds the district spinner, and the two spinner listeners keep pStateCode and pDistrictCode
 * in step with the selections. The checkbox either copies the current address into the form or
 * restores a permanent address saved earlier in SessionManager. Submit validates the form, posts
 * both addresses, stores both in the session, and shows a dialog whose OK button moves on to
 * StatusActivity. A single lazily created Volley queue serves every request and is stopped in
 * onDestroy.
 */
package com.selteza.mparivahan.shobhitwork.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.session.SessionManager;
import com.selteza.mparivahan.shobhitwork.model.CaApplicationData;
import com.selteza.mparivahan.shobhitwork.model.DistrictItem;
import com.selteza.mparivahan.shobhitwork.model.PermanentAddress;
import com.selteza.mparivahan.shobhitwork.model.StateItem;
import com.selteza.mparivahan.shobhitwork.adapter.DistrictAdapter;
import com.selteza.mparivahan.shobhitwork.adapter.StateAdapter;
import com.selteza.mparivahan.utility.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CAActivity2 extends AppCompatActivity{
    /**
     * Current-address values are read from Intent extras in onCreate and sent unchanged as the c*
     * fields of the update request. Only fromDate, stateValue and applicationNumber are also used
     * elsewhere.
     */
    String applicationNumber, regdNo, village, houseNo, landmark,
            stateCode, districtCode, pincode, stateName, districtName,
            fromDate, stateValue, stateCodeExtra;
    EditText houseNoInput, villageInput, landmarkInput, pincodeInput;
    Spinner districtSpinner, stateSpinner;
    int officeCode;
    Button submitButton;
    CheckBox sameAddressBox;
    /**
     * districtList starts empty so onCreate can bind an adapter at once. loadDistricts later
     * replaces it with a fresh list whose row 0 is the placeholder.
     */
    ArrayList<DistrictItem> districtList = new ArrayList<>(), districtListExtra;
    ArrayList<StateItem> stateList;
    /**
     * Set only by the spinner listeners and read at submit time as the permanent state and
     * district.
     */
    String pStateCode, pDistrictCode, pStateName, pDistrictName;
    private DistrictAdapter districtAdapter;
    private SessionManager sessionManager;
    ProgressBar progressBar;
    Toolbar toolbar;
    private RequestQueue volleyQueue;

    /**
     * Creates the queue on first use and reuses it for later requests. onDestroy stops it and
     * nulls it, so a call after that would build a new queue.
     */
    private RequestQueue getVolleyQueue() {
        if (volleyQueue == null) {
            volleyQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return volleyQueue;
    }

    /**
     * Compares district codes case-insensitively in list order and returns 0 when nothing matches.
     * In lists built by loadDistricts, index 0 is the placeholder row. Example: code "05" in
     * [placeholder, "03", "05"] gives 2, while "09" gives 0.
     */
    private int findDistrictIndex(String districtCode, ArrayList<DistrictItem> districtList) {
        for (int i = 0; i < districtList.size(); i++) {
            if (districtList.get(i).getCode().equalsIgnoreCase(districtCode)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Posts {"stateCd": stateCode} and, on success, rebuilds districtList from the response's
     * districtList array, using distCd as the code and descr as the name. When selectValue is
     * true, the spinner is moved to the row for districtCode. Otherwise districtCode is ignored.
     */
    private void loadDistricts(final String stateCode, boolean selectValue, String districtCode) {
        try {
            final RequestQueue requestQueue = getVolleyQueue();
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("stateCd", stateCode);
            requestQueue.add(new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10/evahanws/apis/services/getDistrictList/",
                    jsonObject1,
                    new Response.Listener<JSONObject>() {
                        @TargetApi(Build.VERSION_CODES.KITKAT)
                        @Override
                        public void onResponse(JSONObject response) {
                            String code;
                            String name;
                            try {

                                // A missing districtList key throws here, before the old list is
                                // replaced, so the spinner keeps its previous items.
                                JSONArray jsonArray = response.getJSONArray("districtList");
                                // Assigning a new list object, rather than refilling the old one,
                                // is what the district listener reads through the field.
                                districtList = new ArrayList<>();
                                districtList.clear();
                                // The placeholder uses the same text for code and name. Submit
                                // validation rejects a selection whose name equals this text.
                                districtList.add(new DistrictItem("--Select District--", "--Select District--"));
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    code = jsonArray.getJSONObject(i).getString("distCd");
                                    name = jsonArray.getJSONObject(i).getString("descr");
                                    districtList.add(new DistrictItem(code, name));
                                }
                                // The placeholder guarantees at least one row, so this branch runs
                                // whenever parsing reaches it.
                                if (districtList.size() > 0) {
                                    // Reuses the existing adapter by handing it the new list. A
                                    // new adapter is created only if none exists yet.
                                    if (AppUtils.isValid(districtAdapter)) {
                                        districtAdapter.setItems(districtList);
                                    } else {
                                        districtAdapter = new DistrictAdapter(CAActivity2.this, districtList);
                                        districtSpinner.setAdapter(districtAdapter);
                                    }
                                }
                                // Only populateFields passes true. The selection then fires the
                                // district listener, which updates pDistrictCode from the new
                                // list.
                                if (selectValue) {
                                    if (districtList.size() > 0)
                                        districtSpinner.setSelection(findDistrictIndex(districtCode, districtList), true);
                                }
                            }
                            catch (JSONException jsonException) {
                                // Parse failures are only logged: no toast is shown, and the
                                // adapter is not given the partly built list.
                                jsonException.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            showToast("Unable to load districts. Please try again.");
                        }
                    }) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> map = new HashMap<>();
                    return map;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            });
        } catch (
                Exception e) {
            // This mainly catches a JSONException from building the request body.
            e.printStackTrace();
        }
    }

    /**
     * Fills the permanent-address form from one of two sources, depending on the checkbox. When
     * checked, it copies the current address from the Intent. When unchecked, it uses the
     * PermanentAddress saved in the session, blanking any field that AppUtils.isValid rejects.
     */
    @SuppressLint("SetTextI18n")
    private void populateFields() {
        if (sameAddressBox.isChecked()) {
            houseNoInput.setText("" + houseNo);
            villageInput.setText("" + village);
            landmarkInput.setText("" + landmark);
            pincodeInput.setText("" + pincode);

            // Selects each state whose code matches the current-address state, then loads its
            // districts with the current district preselected.
            for (int j = 0; j < stateList.size(); j++) {
                if (stateList.get(j).getCode().equals(stateCode)) {
                    stateSpinner.setSelection(j);
                    loadDistricts(stateList.get(j).getCode(), true, districtCode);
                }
            }
        } else {
            if (AppUtils.isValid(sessionManager.getPermanentAddress().getHouseNo())) {
                houseNoInput.setText(sessionManager.getPermanentAddress().getHouseNo());
            } else {
                houseNoInput.setText("");
            }
            if (AppUtils.isValid(sessionManager.getPermanentAddress().getVillage())) {
                villageInput.setText(sessionManager.getPermanentAddress().getVillage());
            } else {
                villageInput.setText("");
            }
            if (AppUtils.isValid(sessionManager.getPermanentAddress().getLandmark())) {
                landmarkInput.setText(sessionManager.getPermanentAddress().getLandmark());
            } else {
                landmarkInput.setText("");
            }
            // The state is selected only when a saved state code exists, so an unsaved address
            // leaves the spinner where it was.
            if (AppUtils.isValid(sessionManager.getPermanentAddress().getStateCode())) {
                for (int j = 0; j < stateList.size(); j++) {
                    if (stateList.get(j).getCode().equals(sessionManager.getPermanentAddress().getStateCode())) {
                        stateSpinner.setSelection(j);
                        // Passes the saved district code so the district spinner lands on the
                        // previously saved permanent district.
                        loadDistricts(stateList.get(j).getCode(), true, sessionManager.getPermanentAddress().getDistrictCode());
                    }
                }
            }
            if (AppUtils.isValid(sessionManager.getPermanentAddress().getPincode())) {
                pincodeInput.setText(sessionManager.getPermanentAddress().getPincode());
            } else {
                pincodeInput.setText("");
            }
        }

    }

    /**
     * Only onCreate calls this, before the checkbox listener is attached. Setting the checked
     * state therefore triggers nothing, and populateFields must be called explicitly.
     */
    private void restoreCheckbox() {
        sameAddressBox.setChecked(sessionManager.getPermanentAddress().isSameAddress());
        populateFields();
    }

    /**
     * Sends both addresses in one request. The current-address values come from the Intent, and
     * the permanent-address values come from the inputs plus the spinner-tracked codes. The
     * progress bar shows while the request is pending and is hidden in both callbacks.
     */
    private void submitAddressUpdate() {

        try {
            progressBar.setVisibility(View.VISIBLE);
            final RequestQueue requestQueue = getVolleyQueue();
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("applicationNumber", applicationNumber);
            // regno is read directly from the Intent rather than from the regdNo field, although
            // both hold the same extra.
            jsonObject1.put("regno", getIntent().getStringExtra("regd_no"));
            jsonObject1.put("offCd", officeCode);
            jsonObject1.put("stateCd", stateCode);
            jsonObject1.put("cAdd1", houseNo);
            jsonObject1.put("cAdd2", village);
            jsonObject1.put("cState", stateCode);
            // The district codes and both pincodes must be numeric strings. Integer.parseInt
            // throws NumberFormatException, which the JSONException catch below does not handle.
            jsonObject1.put("cDistrict", Integer.parseInt(districtCode));
            jsonObject1.put("cPin", Integer.parseInt(pincode));
            jsonObject1.put("pAdd1", houseNoInput.getText().toString());
            jsonObject1.put("pAdd2", villageInput.getText().toString());
            jsonObject1.put("pState", pStateCode);
            jsonObject1.put("pDistrict", Integer.parseInt(pDistrictCode));
            jsonObject1.put("pPin", Integer.parseInt(pincodeInput.getText().toString().trim()));
            jsonObject1.put("fromDt", fromDate);

            // Logs the full request body under the tag ca_req.
            Log.i("ca_req", jsonObject1.toString());
            requestQueue.add(new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10/evahanws/apis/services/uptCaAppl/",
                    jsonObject1,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            progressBar.setVisibility(View.GONE);
                            Log.i("ca_res", response.toString());

                            // Both addresses are written to the session before the response body
                            // is inspected, so they stay saved even if responseMessage is missing
                            // or malformed.
                            try {
                                //saving data to session
                                CaApplicationData caApplicationData = new CaApplicationData();
                                caApplicationData.setFromDate(fromDate);
                                caApplicationData.setHouseNo(houseNo);
                                caApplicationData.setVillage(village);
                                caApplicationData.setLandmark(landmark);
                                caApplicationData.setStateCode(stateCode);
                                caApplicationData.setDistrictCode(districtCode);
                                caApplicationData.setPincode(pincode);
                                caApplicationData.setSaved(true);

                                PermanentAddress permanentAddress = new PermanentAddress();
                                // The landmark is kept only in the session. It is not part of the
                                // request body.
                                permanentAddress.setSameAddress(sameAddressBox.isChecked());
                                permanentAddress.setSaved(true);
                                permanentAddress.setHouseNo(houseNoInput.getText().toString());
                                permanentAddress.setLandmark(landmarkInput.getText().toString());
                                permanentAddress.setDistrictCode(pDistrictCode);
                                permanentAddress.setStateCode(pStateCode);
                                permanentAddress.setVillage(villageInput.getText().toString());
                                permanentAddress.setPincode(pincodeInput.getText().toString());

                                sessionManager.saveApplicationData(caApplicationData);
                                sessionManager.savePermanentAddress(permanentAddress);
                                JSONObject responseMessage = response.getJSONObject("responseMessage");
                                String msg = responseMessage.getString("message");
                                String developerMessage = responseMessage.getString("developerMessage");
                                // statusCode arrives as a string and is parsed to an int here.
                                // Values other than 200 and 400 produce no dialog and no toast.
                                int statusCode = Integer.parseInt(responseMessage.getString("statusCode"));
                                String messageParam = responseMessage.getString("messageParam");
                                switch (statusCode) {
                                    case 200:
                                        // For 200, the server's developerMessage is shown as is.
                                        showValidationDialog(developerMessage);
                                        break;
                                    case 400:
                                        // For 400, the server text is replaced with a fixed
                                        // message.
                                        developerMessage = "Some Thing went wrong Please try after some " +
                                                "times!";
                                        showValidationDialog(developerMessage);
                                        break;
                                }

                            } catch (
                                    JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressBar.setVisibility(View.GONE);
                            showToast("Unable to update the address. Please try again.");
                        }
                    }) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> map = new HashMap<>();
                    return map;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the form views. It must run before any listener or adapter is attached to them.
     */
    private void bindViews() {
        houseNoInput = (EditText) findViewById(R.id.houseNo);
        villageInput = (EditText) findViewById(R.id.village);
        landmarkInput = (EditText) findViewById(R.id.landmark);
        pincodeInput = (EditText) findViewById(R.id.pincode);
        stateSpinner = (Spinner) findViewById(R.id.state);
        districtSpinner = (Spinner) findViewById(R.id.district);
        submitButton = (Button) findViewById(R.id.submit);
    }

    /**
     * Shows a non-cancelable dialog, so the only way out is OK. OK returns to StatusActivity with
     * the shared list extras forwarded, clearing activities above it and finishing this one.
     */
    public void showValidationDialog(String dialogValidationMessage) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.validation_diloge);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        TextView textView = (TextView) dialog.findViewById(R.id.text2);
        Button btRenew = (Button) dialog.findViewById(R.id.ok);
        textView.setText(dialogValidationMessage);
        btRenew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
                Intent intent=new Intent(CAActivity2.this,StatusActivity.class);
                intent.putExtra("hpterm_list",(ArrayList)getIntent().getSerializableExtra("hpterm_list"));
                intent.putExtra("inscomy_list",(ArrayList)getIntent().getSerializableExtra("inscomy_list"));
                intent.putExtra("insTypeList",(ArrayList)getIntent().getSerializableExtra("insTypeList"));
                intent.putExtra("state_list",(ArrayList)getIntent().getSerializableExtra("state_list"));
                intent.putExtra("purpose_code_list",getIntent().getIntegerArrayListExtra("purpose_code_list"));
                intent.putExtra("ownerSr",getIntent().getStringExtra("ownerSr"));
                intent.putExtra("hyths_array",getIntent().getSerializableExtra("hyths_array"));
                intent.putExtra("evHpts_array",getIntent().getSerializableExtra("evHpts_array"));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                CAActivity2.this.startActivity(intent);
                CAActivity2.this.finish();
            }
        });
    }

    /**
     * Shows a short toast built from a custom layout, positioned at the bottom of the screen.
     */
    public void showToast(String toastmessage) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_message_layout, null);
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(toastmessage);

        Toast toast = new Toast(getApplicationContext());
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ca2);

        sameAddressBox = (CheckBox) findViewById(R.id.cb);
        progressBar = (ProgressBar) findViewById(R.id.circular_progress_bar);

        // Runs a 15-second decelerating sweep of the progress bar from 0 to 100. The sweep is
        // independent of any network request.
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", 0, 100);
        animation.setDuration(15000); //in milliseconds
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();

        sessionManager = new SessionManager(this);
        applicationNumber = getIntent().getStringExtra("applNo");
        regdNo = getIntent().getStringExtra("regd_no");
        // officeCode must be a numeric string. A missing or non-numeric extra makes parseInt throw
        // during onCreate.
        officeCode = Integer.parseInt(getIntent().getStringExtra("officeCode"));
        stateValue = getIntent().getStringExtra("state_value");
        village = getIntent().getStringExtra("village");
        houseNo = getIntent().getStringExtra("house_no");
        // The extras ending in c hold the current address, which is sent as the c* request fields
        // and copied when the checkbox is ticked.
        stateCode = getIntent().getStringExtra("state_codec");
        districtCode = getIntent().getStringExtra("dis_codec");
        pincode = getIntent().getStringExtra("cpin");
        fromDate = getIntent().getStringExtra("from_date");
        stateCodeExtra = getIntent().getStringExtra("stateCode");
        landmark = getIntent().getStringExtra("landmark");
        stateName = getIntent().getStringExtra("state_namec");
        districtName = getIntent().getStringExtra("dis_namec");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle("Change Of Address");

        bindViews();

        // Row 0 of this list is treated as a non-state entry: the state listener loads no
        // districts for it, and submit rejects the name "--Select State--".
        stateList = (ArrayList<StateItem>) getIntent().getSerializableExtra("state_list");
        districtListExtra = (ArrayList<DistrictItem>) getIntent().getSerializableExtra("dis_list");

        // Binds the district spinner to the initially empty list, so the adapter already exists
        // when loadDistricts first responds.
        districtAdapter = new DistrictAdapter(this, districtList);
        districtSpinner.setAdapter(districtAdapter);

        if (stateList != null && stateList.size() > 0) {
            StateAdapter stateAdapter = new StateAdapter(this, stateList);
            stateSpinner.setAdapter(stateAdapter);
        }

        // The session address is restored only when it was saved before, which happens after a
        // successful submit response.
        if (sessionManager.getPermanentAddress().isSaved()) {
            restoreCheckbox();
        }
        sameAddressBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Every checkbox toggle refills the form from the source that matches the new
                // state.
                populateFields();
            }
        });

        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // pStateCode is updated for every selection, including row 0, but districts are
                // fetched only for real states. selectValue is false here, so no district is
                // preselected.
                pStateCode = stateList.get(i).getCode();
                pStateName = stateList.get(i).getName();
                if (i != 0) {
                    loadDistricts(pStateCode, false, districtCode);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Indexes into the current districtList, which loadDistricts may have replaced
                // since the spinner was bound.
                pDistrictCode = districtList.get(i).getCode();
                pDistrictName = districtList.get(i).getName();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in order, and only the first failure is reported. Text fields get
                // inline errors, while state and district problems get toasts.
                if (TextUtils.isEmpty(houseNoInput.getText().toString())) {
                    houseNoInput.setError("House No. field cannot be left blank.");

                } else if (TextUtils.isEmpty(villageInput.getText().toString())) {
                    villageInput.setError("village field cannot be left blank.");
                } else if (TextUtils.isEmpty(stateCode)) {
                    showToast("State can't be empty");
                } else if (stateList.get(stateSpinner.getSelectedItemPosition()).getName().equalsIgnoreCase("--Select State--")) {
                    showToast("Please select the state");
                } else if (TextUtils.isEmpty(districtCode)) {
                    showToast("District can't be empty");
                } else if (districtList.get(districtSpinner.getSelectedItemPosition()).getName()
                        .equalsIgnoreCase("--Select District--")) {
                    showToast("Please select the district");
                } else if (TextUtils.isEmpty(pincodeInput.getText().toString())) {
                    pincodeInput.setError("pincode field cannot be left blank.");
                } else if (pincodeInput.getText().length() < 6) {
                    pincodeInput.setError("Please enter the valid pincode");
                } else {
                    submitAddressUpdate();
                }

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue and drops the reference so no further requests are dispatched through
        // it.
        if (volleyQueue != null) {
            volleyQueue.stop();
            volleyQueue = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            // Up navigation returns to CAActivity1, passing back the shared lists and the
            // application identity, clearing activities above it and finishing this one.
            case android.R.id.home:
                Intent intent = new Intent(this, CAActivity1.class);
                intent.putExtra("hpterm_list",(ArrayList)getIntent().getSerializableExtra("hpterm_list"));
                intent.putExtra("inscomy_list",(ArrayList)getIntent().getSerializableExtra("inscomy_list"));
                intent.putExtra("insTypeList",(ArrayList)getIntent().getSerializableExtra("insTypeList"));
                intent.putExtra("state_list",(ArrayList)getIntent().getSerializableExtra("state_list"));
                intent.putExtra("purpose_code_list",getIntent().getIntegerArrayListExtra("purpose_code_list"));
                intent.putExtra("ownerSr",getIntent().getStringExtra("ownerSr"));
                intent.putExtra("hyths_array",getIntent().getSerializableExtra("hyths_array"));
                intent.putExtra("evHpts_array",getIntent().getSerializableExtra("evHpts_array"));
                intent.putExtra("applNo", applicationNumber);
                intent.putExtra("regd_no", getIntent().getStringExtra("regd_no"));
                intent.putExtra("state_value", stateValue);
                intent.putExtra("officeCode", getIntent().getStringExtra("officeCode"));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
        }
        return true;
    }

}
