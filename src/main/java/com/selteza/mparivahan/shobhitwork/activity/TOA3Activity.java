/*
 * Collects the permanent address for a transfer-of-ownership application and submits it with the
 * sale and current-address details that arrive as intent extras. onCreate reads the extras and
 * fills the state spinner from the passed state list. When a saved address exists, it restores the
 * form before the listeners are attached. Choosing a state fetches that state's districts from a
 * web service and rebuilds the district spinner, whose selection sets pState and pDistrict. Submit
 * validates the fields in order and posts the JSON; on status 200 it saves the address in the
 * session and opens a dialog leading to StatusActivity.
 */
package com.selteza.mparivahan.shobhitwork.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.session.SessionManager;
import com.selteza.mparivahan.shobhitwork.adapter.DistrictAdapter;
import com.selteza.mparivahan.shobhitwork.adapter.StateAdapter;
import com.selteza.mparivahan.shobhitwork.model.DistrictItem;
import com.selteza.mparivahan.shobhitwork.model.PermanentAddress2;
import com.selteza.mparivahan.shobhitwork.model.StateItem;
import com.selteza.mparivahan.utility.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TOA3Activity extends AppCompatActivity {

    EditText houseNoInput, villageInput, landmarkInput, pincodeInput;
    Spinner stateSpinner, districtSpinner;
    private SessionManager userSession;
    Button submitButton;
    /**
     * Fields starting with c hold the current address read from the intent extras. pState and
     * pDistrict hold the codes picked in the spinners, and submitTransfer sends them as the
     * permanent state and district.
     */
    String cHouseNumber, cCity, cDistrict, cPin, cState, pState, pDistrict, stateName, districtName;
    /**
     * Display names of the spinner picks; they are only stored in the saved session address, never
     * sent.
     */
    String selectedStateName, selectedDistrictName;
    ArrayList<StateItem> stateList;
    /**
     * Replaced on every district reply and stays null until the first one arrives, a case the
     * submit check allows for.
     */
    ArrayList<DistrictItem> districtList;
    ArrayList<DistrictItem> disList;
    CheckBox sameAddressBox;
    String applicationNumber,ownerName,ownerTypeName,ownerCategoryName;
    String ownerTypeId,ownerCategoryId,saleAmount,saleDate,landmark;
    ProgressBar progressBar;
    /**
     * Created lazily by getRequestQueue, shared by the district and submit requests, and stopped
     * in onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * Builds the Volley queue from the application context on first use and returns that same
     * queue afterwards, so every request from this screen goes through one queue.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Linear search for the position whose code matches, ignoring case. It returns 0, the
     * placeholder row, when nothing matches or code is null. Example: code 05 in [placeholder, 03,
     * 05] returns 2.
     */
    private int indexOfDistrictCode(String code, ArrayList<DistrictItem> dist) {
        for (int i = 0; i < dist.size(); i++) {
            if (dist.get(i).getCode().equalsIgnoreCase(code)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Posts the state code as stateCd and, on reply, rebuilds districtList with a placeholder
     * first and one item per distCd/descr pair, then selects districtCode. The request is
     * asynchronous, so the spinner changes only when the reply arrives. A malformed reply is
     * logged and leaves the previous adapter in place; a network failure shows a toast.
     */
    private void loadDistricts(final String state, final String districtCode) {
        try {
            RequestQueue queue = getRequestQueue();
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("stateCd", state);

            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://203.0.113.10/evahanws/apis/services/getDistrictList/", jsonBody,
                    new Response.Listener<JSONObject>() {
                        @TargetApi(Build.VERSION_CODES.KITKAT)
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                JSONArray data = response.getJSONArray("districtList");
                                districtList = new ArrayList<>();
                                districtList.clear();
                                // The placeholder uses its label as both code and name, so index 0
                                // means nothing chosen, and the submit check detects it by name.
                                districtList.add(new DistrictItem("--Select District--", "--Select District--"));
                                for (int i = 0; i < data.length(); i++) {
                                    String distCode = data.getJSONObject(i).getString("distCd");
                                    String districtName1 = data.getJSONObject(i).getString("descr");

                                    districtList.add(new DistrictItem(distCode, districtName1));
                                }

                                if (districtList != null && districtList.size() > 0) {
                                    DistrictAdapter adapter1 = new DistrictAdapter(TOA3Activity.this, districtList);
                                    districtSpinner.setAdapter(adapter1);
                                }

                                if (districtList.size() > 0) {
                                    // setSelection with animate true fires the district listener,
                                    // which copies this choice into pDistrict and
                                    // selectedDistrictName.
                                    districtSpinner.setSelection(indexOfDistrictCode(districtCode, districtList), true);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showToast("Unable to load districts. Please try again.");
                }
            }) {
                // Volley's JsonRequest sends the JSON object given to the constructor as the body,
                // so this empty map adds no form parameters.
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }

            };
            queue.add(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from onCreate only when the session holds a saved address, and before the checkbox
     * listener is attached. setChecked here therefore does not trigger fillAddressFields, which is
     * why the explicit call follows.
     */
    private void restoreSameAddress() {
        sameAddressBox.setChecked(userSession.getPermanentAddress().isSameAddress());
        fillAddressFields();
    }

    /**
     * With the box checked, copies the current-address extras into the form, picks their state and
     * loads districts preselecting cDistrict. Otherwise it refills the form from the session's
     * saved address, using an empty string for each missing part. Either path starts a district
     * request only when a matching state code is found in stateList.
     */
    @SuppressLint("SetTextI18n")
    private void fillAddressFields() {
        if (sameAddressBox.isChecked()) {
            // Appending an empty string turns a missing extra into the text null instead of
            // throwing.
            houseNoInput.setText(cHouseNumber + "");
            villageInput.setText(cCity + "");
            landmarkInput.setText(landmark + "");
            pincodeInput.setText(cPin + "");
            String state_code = "";
            // state_code stays empty when cState is not in stateList, which skips the district
            // load and leaves the state spinner where it was.
            for (int i = 0; i < stateList.size(); i++) {
                if (stateList.get(i).getCode().equals(cState)) {
                    stateSpinner.setSelection(i);
                    state_code = stateList.get(i).getCode();
                }
            }
            if (AppUtils.isNotEmpty(state_code)) loadDistricts(state_code, cDistrict);
        } else {
            if (AppUtils.isNotEmpty(userSession.getPermanentAddress().getHouseNo())) {
                houseNoInput.setText(userSession.getPermanentAddress().getHouseNo());
            } else {
                houseNoInput.setText("");
            }
            if (AppUtils.isNotEmpty(userSession.getPermanentAddress().getVillage())) {
                villageInput.setText(userSession.getPermanentAddress().getVillage());
            } else {
                villageInput.setText("");
            }
            if (AppUtils.isNotEmpty(userSession.getPermanentAddress().getLandmark())) {
                landmarkInput.setText(userSession.getPermanentAddress().getLandmark());
            } else {
                landmarkInput.setText("");
            }
            if (AppUtils.isNotEmpty(userSession.getPermanentAddress().getStateCode())) {
                // Unlike the checked branch, this loop starts a district request directly for each
                // matching entry.
                for (int i = 0; i < stateList.size(); i++) {
                    if (stateList.get(i).getCode().equals(userSession.getPermanentAddress().getStateCode())) {
                        stateSpinner.setSelection(i);
                        loadDistricts(stateList.get(i).getCode(), userSession.getPermanentAddress().getDistrictCode());
                    }
                }
            }
            if (AppUtils.isNotEmpty(userSession.getPermanentAddress().getPincode())) {
                pincodeInput.setText(userSession.getPermanentAddress().getPincode());
            } else {
                pincodeInput.setText("");
            }
        }
    }

    /**
     * Must run after setContentView and before the adapters and listeners are set, since onCreate
     * uses these fields right afterwards.
     */
    private void bindViews() {

        houseNoInput = findViewById(R.id.houseNo);
        villageInput = findViewById(R.id.village);
        landmarkInput = findViewById(R.id.landmark);
        pincodeInput = findViewById(R.id.pincode);
        stateSpinner = findViewById(R.id.state);
        districtSpinner = findViewById(R.id.district);
        submitButton = findViewById(R.id.submit);
    }

    /**
     * Sends the whole application in one JSON POST. This covers the ownership and sale extras, the
     * current address from the extras, and the permanent address from the form and spinner picks.
     * The progress bar stays visible until a reply or an error arrives.
     */
    private void submitTransfer() {
        try {
            progressBar.setVisibility(View.VISIBLE);
            RequestQueue queue = getRequestQueue();
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("applicationNumber", applicationNumber);
            jsonBody.put("ownerName",ownerName);
            jsonBody.put("ownershipType",ownerTypeId);
            jsonBody.put("ownerCategory",ownerCategoryId);
            jsonBody.put("saleAmount",saleAmount);
            jsonBody.put("cHouseNumber",cHouseNumber);
            jsonBody.put("cCity",cCity);
            jsonBody.put("cState",cState);
            // parseInt throws NumberFormatException for a null or non-numeric value, for example a
            // pincode of 12A45. The catch below then hides the progress bar and shows the
            // check-details toast without sending anything.
            jsonBody.put("cDistrict",Integer.parseInt(cDistrict));
            jsonBody.put("cPin",Integer.parseInt(cPin));
            jsonBody.put("pHouseNumber",houseNoInput.getText().toString());
            jsonBody.put("pCity",villageInput.getText().toString());
            jsonBody.put("pState",pState);
            jsonBody.put("pDistrict",Integer.parseInt(pDistrict));
            jsonBody.put("pPin",Integer.parseInt(pincodeInput.getText().toString()));
            jsonBody.put("saleDate",saleDate);

            jsonBody.toString();

            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://203.0.113.10/evahanws/apis/services/uptTOAppl/", jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            progressBar.setVisibility(View.GONE);

                            try {
                                // The outcome is read from the responseMessage object, whose
                                // statusCode arrives as a string and is parsed. If any key is
                                // absent, the JSONException is logged and the screen stays as it
                                // is, with the progress bar already hidden.
                                JSONObject jsonObject = response.getJSONObject("responseMessage");
                                String message = jsonObject.getString("message");
                                String deMessage = jsonObject.getString("developerMessage");
                                int status_code = Integer.parseInt(jsonObject.getString("statusCode"));
                                String msgParam = jsonObject.getString("messageParam");

                                // On 200, the submitted address is saved with saved set to true,
                                // which makes onCreate restore it on the next visit. Any other
                                // code shows developerMessage as a toast and keeps the screen open
                                // for another try.
                                if (status_code == 200) {
                                    PermanentAddress2 pAddress = new PermanentAddress2();
                                    pAddress.setSameAddress(sameAddressBox.isChecked());
                                    pAddress.setSaved(true);
                                    pAddress.setHouseNo(houseNoInput.getText().toString());
                                    pAddress.setLandmark(landmarkInput.getText().toString());
                                    pAddress.setDistrictName(selectedDistrictName);
                                    pAddress.setStateName(selectedStateName);
                                    pAddress.setStateCode(pState);
                                    pAddress.setDistrictCode(pDistrict);
                                    pAddress.setVillage(villageInput.getText().toString());
                                    pAddress.setPincode(pincodeInput.getText().toString());
                                    userSession.savePermanentAddress(pAddress);

                                    showSuccessDialog(deMessage);
                                } else {
                                    showToast(deMessage);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);
                    showToast("Unable to submit. Please try again.");
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }

            };
            queue.add(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            showToast("Unable to submit. Please check the details.");
        }

    }

    /**
     * Shows msg in a custom toast layout, for the short duration, at the bottom of the screen.
     */
    public void showToast(String msg) {
        LayoutInflater inflater = getLayoutInflater();
        View toastLayout = inflater.inflate(R.layout.toast_message_layout,
                null);

        TextView text = (TextView) toastLayout.findViewById(R.id.text);
        text.setText(msg);

        Toast toast = new Toast(getApplicationContext());
        toast.setView(toastLayout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
    }

    /**
     * The dialog cannot be cancelled, so its OK button is the only way out. It passes on the lists
     * this activity received and opens StatusActivity with CLEAR_TOP, closing activities above an
     * existing StatusActivity. It then finishes this screen.
     */
    public void showSuccessDialog(String message) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.validation_diloge);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        TextView text = (TextView) dialog.findViewById(R.id.text2);
        Button button = (Button) dialog.findViewById(R.id.ok);
        text.setText(message);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent i = new Intent(TOA3Activity.this, StatusActivity.class);
                i.putExtra("hpterm_list", getIntent().getSerializableExtra("hpterm_list"));
                i.putExtra("inscomy_list", getIntent().getSerializableExtra("inscomy_list"));
                i.putExtra("insTypeList", getIntent().getSerializableExtra("insTypeList"));
                i.putExtra("state_list", getIntent().getSerializableExtra("state_list"));
                i.putExtra("purpose_code_list", getIntent().getIntegerArrayListExtra("purpose_code_list"));
                i.putExtra("ownerSr", getIntent().getStringExtra("ownerSr"));
                i.putExtra("hyths_array", getIntent().getSerializableExtra("hyths_array"));
                i.putExtra("evHpts_array", getIntent().getSerializableExtra("evHpts_array"));
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });

        dialog.show();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toa3);
        sameAddressBox = findViewById(R.id.cb);

        // The animation only moves the displayed progress from 0 to 100 over 15 seconds with
        // deceleration; it does not follow any request.
        progressBar = (ProgressBar)findViewById(R.id.circular_progress_bar);
        final ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", 0, 100);
        animation.setDuration(15000);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle("Transfer of OwnerShip");
        userSession = new SessionManager(this);
        bindViews();

        // The list extras are cast unchecked. When state_list is missing or empty, the state
        // spinner gets no adapter.
        stateList = (ArrayList<StateItem>) getIntent().getSerializableExtra("state_list");
        disList = (ArrayList<DistrictItem>) getIntent().getSerializableExtra("dis_list");
        applicationNumber=getIntent().getStringExtra("applno");
        ownerName=getIntent().getStringExtra("owner_name");
        ownerTypeName=getIntent().getStringExtra("owner_type");
        ownerCategoryName=getIntent().getStringExtra("owner_cat");
        ownerTypeId=getIntent().getStringExtra("owner_typeId");
        ownerCategoryId=getIntent().getStringExtra("owner_catId");
        saleAmount=getIntent().getStringExtra("sale_amount");
        cHouseNumber=getIntent().getStringExtra("house_no");
        landmark=getIntent().getStringExtra("landmark");
        cCity=getIntent().getStringExtra("village");
        cPin=getIntent().getStringExtra("cpin");
        saleDate=getIntent().getStringExtra("sale_date");
        cState=getIntent().getStringExtra("state_codec");
        stateName=getIntent().getStringExtra("state_namec");
        cDistrict=getIntent().getStringExtra("dis_codec");
        districtName=getIntent().getStringExtra("dis_namec");

        if (stateList != null && stateList.size() > 0) {
            StateAdapter stateAdapter = new StateAdapter(TOA3Activity.this, stateList);
            stateSpinner.setAdapter(stateAdapter);
        }
        if (userSession.getPermanentAddress().isSaved()) {
            restoreSameAddress();
        }

        sameAddressBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                fillAddressFields();
            }
        });

        // Each pick records the name and code as the permanent state. Positions other than 0
        // reload districts, preselecting the current-address district cDistrict, which falls back
        // to the placeholder when the new state lacks that code.
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                selectedStateName = stateList.get(position).getName();
                pState = stateList.get(position).getCode();
                if (position != 0)
                    loadDistricts(pState, cDistrict);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Fires on user picks and on the setSelection after each district load, keeping pDistrict
        // and selectedDistrictName in step with the visible choice.
        districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                selectedDistrictName = districtList.get(position).getName();
                pDistrict = districtList.get(position).getCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and only the first failure is reported: house number,
                // village, pincode, the current state from the extras, then the state and district
                // placeholders. A null districtList means no district reply has arrived yet.
                // Landmark is not required.
                if (TextUtils.isEmpty(houseNoInput.getText().toString()))
                    houseNoInput.setError("House No. cannot be left blank.");
                else if (TextUtils.isEmpty(villageInput.getText().toString()))
                    villageInput.setError("village cannot be left blank.");
                else if (TextUtils.isEmpty(pincodeInput.getText().toString()))
                    pincodeInput.setError("Pincode cannot be left blank");
                else if (TextUtils.isEmpty(cState))
                    showToast("State can't be empty");
                else if (stateList.get(stateSpinner.getSelectedItemPosition()).getName().equalsIgnoreCase("--Select State--"))
                    showToast("Please select the state");
                else if (districtList == null || districtList.get(districtSpinner.getSelectedItemPosition()).getName().equalsIgnoreCase("--Select District--"))
                    showToast("Please select the district");
                else
                    submitTransfer();
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the shared queue halts dispatch of pending requests once the screen is
        // destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home arrow acts, by going back; every item is reported as handled by returning
        // true.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

}
