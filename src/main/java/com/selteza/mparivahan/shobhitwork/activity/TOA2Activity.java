/*
 * Collects a postal address as one step of a multi-screen flow, then hands off to TOA3Activity.
 * onCreate reads the flow's values from the launching intent, fills the state spinner from a
 * passed list, and restores any address saved in the SessionManager. Picking a state posts its
 * code to a web service through Volley and fills the district spinner from the reply. Pressing
 * Next checks the fields in a fixed order, saves the address to the session, forwards the incoming
 * extras plus the new address to TOA3Activity and finishes this screen.
 */
package com.selteza.mparivahan.shobhitwork.activity;

import android.annotation.TargetApi;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.selteza.mparivahan.shobhitwork.model.CommunicationAddress;
import com.selteza.mparivahan.shobhitwork.model.DistrictItem;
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

public class TOA2Activity extends AppCompatActivity {

    /**
     * Passed in by the launching intent; spinner positions index straight into it.
     */
    ArrayList<StateItem> stateList;
    Spinner statespinner, districtspinner;
    /**
     * Replaced by a new list on every loadDistricts call, with the placeholder at index 0; null
     * until the first call.
     */
    ArrayList<DistrictItem> districtList;
    EditText houseNo, village, landmark, pincode;
    Button next;
    /**
     * Holds intent values carried through to the next screen, the text read from the form on Next,
     * and the codes and names of the selected state and district kept by the spinner listeners.
     */
    String pincodestr, landmarkstr, stateCode,districtCode,stateNameCode,districtNameCode,
            villagestr, houseNostr, purpose, ownerName, ownerTypeValue, ownerCatValue, ownertypeId, ownercatId, saleAmount, applicationNo, ownerSrno, SaleDate;
    /**
     * Source of the saved address read in onCreate and populateForm, and where Next writes the new
     * one.
     */
    private SessionManager sessionManager;
    /**
     * Created on the first district fetch, reused for later ones, and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    private void bindViews() {
        houseNo = findViewById(R.id.houseNo);
        village = findViewById(R.id.village);
        landmark = findViewById(R.id.landmark);
        pincode = findViewById(R.id.pincode);

        statespinner = findViewById(R.id.state);
        districtspinner = findViewById(R.id.district);

        next= findViewById(R.id.next);
    }

    /**
     * Shows a short toast at the bottom using the custom toast layout in place of the default
     * toast view; the layout is inflated with no parent view.
     */
    public void showToast(String message) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_message_layout, null);

        TextView text = layout.findViewById(R.id.text);
        text.setText(message);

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
        setContentView(R.layout.activity_toa2);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle("Transfer of OwnerShip");

        sessionManager = new SessionManager(this);

        bindViews();

        // The state list is cast without checks; if the extra is absent or empty, the state
        // spinner gets no adapter.
        stateList = (ArrayList<StateItem>) getIntent().getSerializableExtra("state_list");
        applicationNo =   getIntent().getStringExtra("applno");
        purpose =   getIntent().getStringExtra("purpose");
        ownerTypeValue =   getIntent().getStringExtra("ownertypeValue");
        ownerCatValue =   getIntent().getStringExtra("ownerCatValue");
        ownertypeId =   getIntent().getStringExtra("ownertypeId");
        ownercatId =   getIntent().getStringExtra("ownerCatId");
        ownerSrno =   getIntent().getStringExtra("owner_serial");
        ownerName =   getIntent().getStringExtra("owner_name");
        saleAmount =   getIntent().getStringExtra("sale_amount");
        SaleDate =   getIntent().getStringExtra("sale_date");

        if(stateList!=null) {
            if (stateList.size() > 0) {
                StateAdapter stateAdapter = new StateAdapter(this, stateList);
                statespinner.setAdapter(stateAdapter);
            }
        }

        // Restoring runs before the listeners below are attached; populateForm sets stateCode
        // itself through findStateIndex rather than relying on the state listener.
        if (sessionManager.getCommunicationAddress().isSaved()) {
            populateForm(sessionManager);
        }



        statespinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                stateCode = stateList.get(position).getCode();
                stateNameCode = stateList.get(position).getName();
                // Position 0 is treated as the placeholder, so its code is stored but no districts
                // are fetched. Each fetch replaces districtList, so picking another state makes
                // any earlier reply be ignored.
                if (position != 0) {
                    loadDistricts(stateCode);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        districtspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The district spinner has no adapter until loadDistricts has run, so selection
                // events only arrive once districtList exists.
                districtCode = districtList.get(position).getCode();
                districtNameCode = districtList.get(position).getName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                houseNostr = houseNo.getText().toString();
                villagestr = village.getText().toString();
                landmarkstr= landmark.getText().toString();
                pincodestr= pincode.getText().toString();

                // Only the first failing check is reported, and landmark is never checked, so it
                // may be left empty.
                if (TextUtils.isEmpty(houseNostr)) {
                    houseNo.setError("House No. field cannot be left blank.");
                } else if (TextUtils.isEmpty(villagestr)) {
                    village.setError("village field cannot be left blank.");
                } else if (TextUtils.isEmpty(stateCode)) {
                    showToast("State can't be empty");
                } else if (stateList.get(statespinner.getSelectedItemPosition()).getName().equalsIgnoreCase("--Select State--")) {
                    showToast("Please select the state");
                } else if (TextUtils.isEmpty(districtCode)) {
                    showToast("District can't be empty");
                } else if (districtList.get(districtspinner.getSelectedItemPosition()).getName().equalsIgnoreCase("--Select District--")) {
                    showToast("Please select the district");
                } else if (TextUtils.isEmpty(pincodestr)) {
                    pincode.setError("Pincode field cannot be left blank.");
                } else if (pincodestr.length() < 6) {
                    pincode.setError("Please enter the valid Pincode");
                } else {
                    // The saved flag is set so that the next onCreate of this screen refills the
                    // form through populateForm.
                    CommunicationAddress currentAddress = new CommunicationAddress();
                    currentAddress.setHouseNo(houseNo.getText().toString());
                    currentAddress.setVillage(village.getText().toString());
                    currentAddress.setLandmark(landmark.getText().toString());
                    currentAddress.setStateCode(stateCode);
                    currentAddress.setDistrictCode(districtCode);
                    currentAddress.setPincode(pincode.getText().toString());
                    currentAddress.setSaved(true);
                    sessionManager.saveCommunicationAddress(currentAddress);

                    // Some incoming extras are forwarded under new keys, for example
                    // ownertypeValue becomes owner_type and ownerCatId becomes owner_catId; the
                    // later lines copy other extras straight from this activity's intent.
                    Intent intent = new Intent(TOA2Activity.this, TOA3Activity.class);
                    intent.putExtra("applno", applicationNo);
                    intent.putExtra("owner_name",ownerName);
                    intent.putExtra("owner_type",ownerTypeValue);
                    intent.putExtra("owner_cat",ownerCatValue);
                    intent.putExtra("owner_typeId",ownertypeId);
                    intent.putExtra("owner_catId",ownercatId);
                    intent.putExtra("sale_amount",saleAmount);
                    intent.putExtra("house_no", houseNostr);
                    intent.putExtra("landmark", landmarkstr);
                    intent.putExtra("village", villagestr);
                    intent.putExtra("cpin", pincodestr);
                    intent.putExtra("sale_date",SaleDate);

                    intent.putExtra("state_list",stateList);
                    intent.putExtra("dis_list",districtList);
                    intent.putExtra("state_codec", stateCode);
                    intent.putExtra("state_namec", stateNameCode);
                    intent.putExtra("dis_codec", districtCode);
                    intent.putExtra("dis_namec", districtNameCode);
                    intent.putExtra("officeCode",getIntent().getStringExtra("officeCode"));

                    intent.putExtra("hpterm_list",   getIntent().getSerializableExtra("hpterm_list"));
                    intent.putExtra("inscomy_list",   getIntent().getSerializableExtra("inscomy_list"));
                    intent.putExtra("insTypeList",getIntent().getSerializableExtra("insTypeList"));
                    intent.putExtra("purpose_code_list",getIntent().getIntegerArrayListExtra("purpose_code_list"));
                    intent.putExtra("ownerSr",getIntent().getStringExtra("ownerSr"));
                    intent.putExtra("hyths_array",getIntent().getSerializableExtra("hyths_array"));
                    intent.putExtra("evHpts_array",getIntent().getSerializableExtra("evHpts_array"));
                    startActivity(intent);
                    // finish removes this screen from the back stack, so going back from the next
                    // screen does not return here.
                    finish();

                }
            }
        });

    }
    /**
     * Copies each non-empty saved field into its view, leaving empty ones as the layout set them.
     * The state is selected by code, and districts are fetched only if findStateIndex matched,
     * because that match is what sets stateCode. Example: a saved code "ab" against an entry coded
     * "AB" selects that entry and sets stateCode to "AB"; with no match position 0 is selected,
     * stateCode stays null and no fetch happens.
     */
    private void populateForm(SessionManager sessionManager) {

        if (AppUtils.isNotEmpty(sessionManager.getCommunicationAddress().getHouseNo())) {
            houseNo.setText(sessionManager.getCommunicationAddress().getHouseNo());
        }

        if (AppUtils.isNotEmpty(sessionManager.getCommunicationAddress().getVillage())) {
            village.setText(sessionManager.getCommunicationAddress().getVillage());
        }

        if (AppUtils.isNotEmpty(sessionManager.getCommunicationAddress().getLandmark())) {
            landmark.setText(sessionManager.getCommunicationAddress().getLandmark());
        }

        if (AppUtils.isNotEmpty(sessionManager.getCommunicationAddress().getPincode())) {
            pincode.setText(sessionManager.getCommunicationAddress().getPincode());
        }

        if (AppUtils.isNotEmpty(sessionManager.getCommunicationAddress().getStateCode())) {
            statespinner.setSelection(findStateIndex(sessionManager.getCommunicationAddress().getStateCode()));

            if (AppUtils.isNotEmpty(stateCode)) {
                loadDistricts(stateCode);
            }
        }
    }


    // Fetches the districts of the given state and fills the district spinner,
    // preselecting the saved district if there is one.
    private void loadDistricts(String state_code) {

        try {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
            }
            // A fresh list object marks this fetch; the response callback compares against it to
            // drop replies to superseded fetches.
            final ArrayList<DistrictItem> districts = new ArrayList<DistrictItem>();
            districtList = districts;
            districtList.clear();
            // The placeholder goes at index 0, which is also findDistrictIndex's fallback, and the
            // spinner shows it alone while the request is in flight.
            districtList.add(new DistrictItem("--Select District--", "--Select District--"));
            districtspinner.setAdapter(new DistrictAdapter(this, districtList));
            JSONObject jsonBody = new JSONObject();
            // The request body is {"stateCd": code}.
            jsonBody.put("stateCd", state_code);

            JsonObjectRequest myErrorRequest = new JsonObjectRequest
                    (Request.Method.POST, "https://203.0.113.10/evahanws/apis/services/getDistrictList/", jsonBody,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // Every later call replaces districtList, so a reply for an
                                    // older state returns here without touching the spinner.
                                    if (districts != districtList) {
                                        return;
                                    }
                                    try {
                                        // Expects a districtList array whose objects carry distCd
                                        // and descr; each becomes an entry after the placeholder,
                                        // keeping the service's order.
                                        JSONArray jsonArray = response.getJSONArray("districtList");

                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            String disC = jsonArray.getJSONObject(i).getString("distCd");
                                            String disN = jsonArray.getJSONObject(i).getString("descr");
                                            districtList.add(new DistrictItem(disC, disN));
                                        }

                                        // A new adapter is set so the spinner shows the entries
                                        // just appended to the list.
                                        if (districtList != null && districtList.size() > 0) {
                                            DistrictAdapter districtAdapter = new DistrictAdapter(TOA2Activity.this, districtList);
                                            districtspinner.setAdapter(districtAdapter);
                                        }

                                        // Reselects the saved district by code; with no match the
                                        // placeholder at index 0 stays selected.
                                        if (AppUtils.isNotEmpty(sessionManager.getCommunicationAddress().getDistrictCode()) && districtList.size() > 0) {
                                            districtspinner.setSelection(findDistrictIndex(sessionManager.getCommunicationAddress().getDistrictCode()));
                                        }

                                    } catch (JSONException e) {
                                        // A malformed reply is only logged; entries parsed before
                                        // the failure stay in the list, but the spinner is not
                                        // given a new adapter.
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // On a network or server error the district list keeps only
                                    // the placeholder, so Next will refuse until a retry succeeds.
                                    showToast("Unable to load districts. Please try again.");
                                }
                            }) {
                        @Override
                        public Map<String, String> getHeaders() {
                            // No extra headers are sent with the request.
                            Map<String, String> headers = new HashMap<String, String>();

                            return headers;
                        }

                        @Override
                        public String getBodyContentType() {
                            // Overrides the content type reported for the JSON body.
                            return "application/json";
                        }
                    };

            requestQueue.add(myErrorRequest);

        } catch (Exception e) {
            // Failures while building the request, such as a JSONException from put, are only
            // logged and no request is queued.
            e.printStackTrace();
        }

    }

    /**
     * Case-insensitive search of districtList by code; returns 0, the placeholder, when nothing
     * matches.
     */
    private int findDistrictIndex(String disCode) {
        for (int i = 0; i < districtList.size(); i++) {
            if (districtList.get(i).getCode().equalsIgnoreCase(disCode))
                return i;
        }

        return 0;
    }

    /**
     * The parameter shadows the field, so the match is written through this.stateCode using the
     * list's own spelling of the code, which populateForm depends on; returns 0 and leaves the
     * field unchanged when nothing matches.
     */
    private int findStateIndex(String stateCode) {
        for (int i = 0; i < stateList.size(); i++) {
            if (stateList.get(i).getCode().equalsIgnoreCase(stateCode)) {
                this.stateCode = stateList.get(i).getCode();
                return i;
            }
                }

           return 0;
    }

    @Override
    protected void onDestroy() {
        // The queue exists only if a district fetch was made; stopping it halts its dispatchers so
        // no further requests are processed for this activity.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back key; true is returned for every item, so no
        // selection reaches the superclass handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
