/*
 * Shows vehicle and tax details taken from intent extras, collects a new current address, an
 * optional separate permanent address and an effective date, then submits a change-of-address
 * payment request. Selection listeners on the two state spinners keep currentState and
 * permanentState, which validateForm and buildRequestJson both read. onCreate has to bind the
 * views before readIntentExtras writes into them, and has to parse STATE_LIST into stateMap before
 * the spinner lists are built. On submit, a form that passes validation is turned into a JSON body
 * and handed to PayTaxTask5 with the pay-tax URL. Back and Up reopen the search screen.
 */
package com.selteza.mparivahan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.selteza.mparivahan.APIController;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.task.PayTaxTask5;
import com.selteza.mparivahan.network.ConnectionChecker;
import com.selteza.mparivahan.parser.ChallanParser;
import com.selteza.mparivahan.utility.AppUtils;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeofAddressActivity extends AppCompatActivity implements View.OnClickListener {
    private ConnectionChecker connectionChecker;
    /**
     * Copied from the CALLFROM and BACKHANDLE extras. They are passed to the tax task and, on
     * back, to the search screen under the CTX and CALLFROM keys.
     */
    private String callFrom,backHandle;
    /**
     * Each stays null unless its extra is longer than three characters; a null is passed to the
     * task as it is.
     */
    private String ownerExtra,makerExtra,rdExtra;

    private EditText effectiveDateEt;//with effect from date
    private ImageView effectiveDateImg;
    private EditText currentHouseEt, currentVillageEt, currentLandmarkEt, currentPinEt;
    private AppCompatSpinner currentStateSpinner, currentDistrictSpinner;
    private ArrayAdapter<String> stateAdapter;
    /**
     * Null while the placeholder at position 0 is selected; validateForm treats null as a missing
     * state.
     */
    private String currentState;//Selected current state
    private String currentDistrictName;
    private int currentDistrictCode;
    /**
     * Keeps the last parsed pin. buildRequestJson overwrites it only when the field holds text,
     * and validateForm rejects an empty pin before that point.
     */
    private int currentPin;
    private CheckBox sameAddressCheckBox;
    private LinearLayout permanentAddressLayout;
    private ArrayAdapter<String> permanentAdapter;
    /**
     * Kept by the permanent spinner listener. It is set to null by clearPermanentAddress through
     * the placeholder, and to the current state when the address is copied.
     */
    private String permanentState;//Selected permanent state
    private String permanentDistrictName;
    private int permanentDistrictCode;
    private int permanentPin;
    private EditText permanentHouseEt, permanentVillageEt, permanentLandmarkEt, permanentPinEt;
    private AppCompatSpinner permanentStateSpinner, permanentDistrictSpinner;
    /**
     * The raw TOTAL_AMOUNT extra, null when the extra is blank or absent; it is parsed as a double
     * only when the request is built.
     */
    private String totalAmount;
    /**
     * Parsed from the STATE_LIST extra; its values are the state names listed in both spinners.
     */
    private Map<String, String> stateMap;
    /**
     * Parsed with Integer.parseInt in buildRequestJson, so it must hold only digits.
     */
    private String offCode;
    TextView receiptDateTv;
    /**
     * Views declared :
     */
    private TextView ownerNameTv, rcNoTv, chassisNoTv, vehicleClassTv, makerTv, presentAddressTv, permanentAddressTv,
            totalAmountTv, taxAmountTv, taxFromTv, taxUptoTv1, recentTaxAmountTv, taxUptoTv;
    private String regnNo;
    private CardView submitCard;

    /**
     * Builds the payment request body from the form fields. Any failure inside the try, such as a
     * null or non-numeric total amount, pin or office code, lands in the catch block and the
     * method returns null; onClick turns that null into a toast. Example: a total of "1500", a pin
     * of "110001" and an office code of "12" give amount 1500.0, pin 110001 and off_cd 12.
     */
    private String buildRequestJson() {
        JSONObject requestJson;
        try {
            requestJson = new JSONObject();
            requestJson.put("regn_no", regnNo);
            requestJson.put("pur_cd", 4);
            Log.v("AMount", String.valueOf(Double.valueOf(Double.parseDouble(totalAmount))));
            requestJson.put("amount", Double.valueOf(Double.parseDouble(totalAmount)));
            // When the value is null, org.json removes the key, so insDobj is left out of the
            // output rather than written as null.
            requestJson.put("insDobj", null);
            JSONObject curAddDobj = new JSONObject();
            curAddDobj.put("add", currentHouseEt.getText().toString().trim());
            curAddDobj.put("city", currentVillageEt.getText().toString().trim());
            curAddDobj.put("add1", currentLandmarkEt.getText().toString().trim());
            curAddDobj.put("add2", "");
            curAddDobj.put("district_code", currentDistrictCode);
            curAddDobj.put("district_name", currentDistrictName);
            if(currentPinEt.getText().toString().trim().length() > 0) {
                currentPin = Integer.parseInt(currentPinEt.getText().toString().trim());
            }
            curAddDobj.put("pin", currentPin);
            curAddDobj.put("state", currentState);
            requestJson.put("curAddDobj", curAddDobj);

            // "issamecpadd" is set only in this branch and is absent when the box is unticked.
            // Because the current object is reused, edits made after ticking still reach the
            // permanent address, even though the hidden fields were copied only once.
            if (sameAddressCheckBox.isChecked()) {
                requestJson.put("issamecpadd", true);
                // the current address is sent as the permanent address too
                requestJson.put("perAddDobj", curAddDobj);
            } else {
                JSONObject perAddDobj = new JSONObject();
                perAddDobj.put("add", permanentHouseEt.getText().toString().trim());
                perAddDobj.put("city", permanentVillageEt.getText().toString().trim());
                perAddDobj.put("add1", permanentLandmarkEt.getText().toString().trim());
                perAddDobj.put("add2", "");
                perAddDobj.put("district_code", permanentDistrictCode);
                perAddDobj.put("district_name", permanentDistrictName);
                if(permanentPinEt.getText().toString().trim().length() > 0) {
                    permanentPin = Integer.parseInt(permanentPinEt.getText().toString().trim());
                }
                perAddDobj.put("pin", permanentPin);
                perAddDobj.put("state", permanentState);
                requestJson.put("perAddDobj", perAddDobj);
            }
            // Integer.parseInt throws on a null or non-numeric OFF_CODE extra, which makes the
            // whole method return null.
            requestJson.put("off_cd", Integer.parseInt(offCode));
            // The date text is sent exactly as it stands in the field, with no reformatting.
            requestJson.put("effected_date", effectiveDateEt.getText().toString().trim());
            return requestJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void clearPermanentAddress() {
        permanentHouseEt.setText("");
        permanentVillageEt.setText("");
        permanentLandmarkEt.setText("");
        permanentPinEt.setText("");
        // Position 0 is the placeholder, so the spinner listener resets permanentState to null and
        // validation will ask for a permanent state again.
        permanentStateSpinner.setSelection(0);
        permanentDistrictSpinner.setSelection(0);
    }

    /**
     * Copies spinner positions as well as text. This works because both state spinners share the
     * same sorted list. validateForm skips the hidden permanent fields while the box is checked.
     */
    private void copyCurrentToPermanent() {
        permanentHouseEt.setText(currentHouseEt.getText().toString().trim());
        permanentVillageEt.setText(currentVillageEt.getText().toString().trim());
        permanentLandmarkEt.setText(currentLandmarkEt.getText().toString().trim());
        permanentPinEt.setText(currentPinEt.getText().toString().trim());
        // Because the selection changes, the permanent spinner listener stores the same state name
        // in permanentState.
        permanentStateSpinner.setSelection(currentStateSpinner.getSelectedItemPosition());
        permanentDistrictSpinner.setSelection(currentDistrictSpinner.getSelectedItemPosition());
    }

    private void readIntentExtras() {
        // Must run after bindViews, because it writes extras straight into the text views.
        // Example: an RD extra "abc" has three characters and leaves rdExtra null, while the OWNER
        // text is shown on screen whatever its length.
        if(getIntent().getStringExtra("OWNER")!=null && getIntent().getStringExtra("OWNER").length()>3){
            ownerExtra=getIntent().getStringExtra("OWNER");
        }
        if(getIntent().getStringExtra("MAKER")!=null && getIntent().getStringExtra("MAKER").length()>3){
            makerExtra=getIntent().getStringExtra("MAKER");
        }
        if(getIntent().getStringExtra("RD")!=null && getIntent().getStringExtra("RD").length()>3){
            rdExtra=getIntent().getStringExtra("RD");
        }
        try {
            // STATE_LIST must hold a JSON object. On a JSONException stateMap stays unset, and
            // onCreate builds the spinner lists from it right after this method.
            stateMap = ChallanParser.toMap(new JSONObject(getIntent().getStringExtra("STATE_LIST")));
            Log.v("STATE_LIST", stateMap.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callFrom = getIntent().getStringExtra("CALLFROM");
        offCode = getIntent().getStringExtra("OFF_CODE");
        backHandle = getIntent().getStringExtra("BACKHANDLE");
        ownerNameTv.setText(getIntent().getStringExtra("OWNER"));
        regnNo = getIntent().getStringExtra("RC");
        rcNoTv.setText(getIntent().getStringExtra("RC"));
        chassisNoTv.setText(getIntent().getStringExtra("CHASSIS"));
        vehicleClassTv.setText(getIntent().getStringExtra("CLASS"));
        makerTv.setText(getIntent().getStringExtra("MAKER"));
        // An address view keeps its layout text when its extra is missing or blank.
        if (getIntent().getStringExtra("PRESENT_ADDR") != null && getIntent().getStringExtra("PRESENT_ADDR").trim().length() > 0)
            presentAddressTv.setText(getIntent().getStringExtra("PRESENT_ADDR"));
        if (getIntent().getStringExtra("PERMANENT_ADDR") != null && getIntent().getStringExtra("PERMANENT_ADDR").trim().length() > 0)
            permanentAddressTv.setText(getIntent().getStringExtra("PERMANENT_ADDR"));
        if (getIntent().getStringExtra("TOTAL_AMOUNT") != null && getIntent().getStringExtra("TOTAL_AMOUNT").trim().length() > 0) {
            // Example: "1500" is shown as "₹ 1500", while the bare "1500" is kept in totalAmount
            // for the request.
            totalAmount = getIntent().getStringExtra("TOTAL_AMOUNT");
            totalAmountTv.setText("\u20B9 " + getIntent().getStringExtra("TOTAL_AMOUNT"));
        }
        // The tax-upto date, the receipt date and the recent amount are shown only when longer
        // than two characters; otherwise the layout text stays.
        if(getIntent().getStringExtra("TAX_UPTO")!=null && getIntent().getStringExtra("TAX_UPTO").length()>2){
            taxUptoTv.setText(getIntent().getStringExtra("TAX_UPTO"));
        }
        if(getIntent().getStringExtra("RECEIPT_DATE")!=null && getIntent().getStringExtra("RECEIPT_DATE").length()>2){
            receiptDateTv.setText(getIntent().getStringExtra("RECEIPT_DATE"));
        }
        if(getIntent().getStringExtra("AMOUNT")!=null && getIntent().getStringExtra("AMOUNT").length()>2){
            recentTaxAmountTv.setText("\u20B9 " + getIntent().getStringExtra("AMOUNT"));
        }
    }

    /**
     * Checks connectivity, then the current house, village, effective date, landmark, pin and
     * state, in that order, and then the permanent fields unless the same-address box is ticked.
     * The first failing check picks the single toast message and the method returns false. Only
     * emptiness is checked, not format, so a non-numeric pin passes here and then fails in
     * buildRequestJson.
     */
    private boolean validateForm() {
        String errorMessage;
        if (connectionChecker.isConnected()) {
            if (currentHouseEt.getText().toString().trim() != null && currentHouseEt.getText().toString().trim().length() > 0) {
                if (currentVillageEt.getText().toString().trim() != null && currentVillageEt.getText().toString().trim().length() > 0) {
                    if (effectiveDateEt.getText().toString().trim() != null && effectiveDateEt.getText().toString().trim().length() > 0) {
                        if (currentLandmarkEt.getText().toString().trim() != null && currentLandmarkEt.getText().toString().trim().length() > 0) {
                            if (currentPinEt.getText().toString().trim() != null && currentPinEt.getText().toString().trim().length() > 0) {
                                if ((currentState != null && currentState.length() > 0)) {
                                    if (sameAddressCheckBox.isChecked()) {
                                        return true;
                                    }
                                    if (permanentHouseEt.getText().toString().trim() != null && permanentHouseEt.getText().toString().trim().length() > 0) {
                                        if (permanentVillageEt.getText().toString().trim() != null && permanentVillageEt.getText().toString().trim().length() > 0) {
                                            if (permanentLandmarkEt.getText().toString().trim() != null && permanentLandmarkEt.getText().toString().trim().length() > 0) {
                                                if (permanentPinEt.getText().toString().trim() != null && permanentPinEt.getText().toString().trim().length() > 0) {

                                                    // The permanent fields are checked only when the
                                                    // same-address box is unchecked.
                                                    if ((permanentState != null && permanentState.length() > 0)) {
                                                        return true;
                                                    } else {
                                                        errorMessage = "Please select permanent address state.";
                                                    }
                                                } else {
                                                    errorMessage = "Please enter permanent address pin code.";
                                                }
                                            } else {
                                                errorMessage = "Please enter permanent address landmark.";
                                            }
                                        } else {
                                            errorMessage = "Please enter permanent address village.";
                                        }
                                    } else {
                                        errorMessage = "Please enter permanent address house/street.";
                                    }
                                } else {
                                    errorMessage = "Please select state.";
                                }
                            } else {
                                errorMessage = "Please enter pin code.";
                            }
                        } else {
                            errorMessage = "Please enter landmark.";
                        }
                    } else {
                        errorMessage = getResources().getString(R.string.with_effect_from_error);
                    }
                } else {
                    errorMessage = getResources().getString(R.string.enter_vill);
                }
            } else {
                errorMessage = getResources().getString(R.string.enter_house_street);
            }
        } else {
            errorMessage = getResources().getString(R.string.con_fail);
        }
        // Reached from every failing branch, each of which assigns errorMessage before falling
        // through to this point.
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Bind components with their respective view id from layout.activity_change_of_address
     */
    private void bindViews() {
        ownerNameTv = (TextView) findViewById(R.id.owner_name_txt);
        rcNoTv = (TextView) findViewById(R.id.rc_no_txt);
        chassisNoTv = (TextView) findViewById(R.id.chassis_no_txt);
        vehicleClassTv = (TextView) findViewById(R.id.vehicle_class_txt);
        taxFromTv = (TextView) findViewById(R.id.tax_from_txt1);
        taxUptoTv1 = (TextView) findViewById(R.id.tax_upto_txt1);
        recentTaxAmountTv = (TextView) findViewById(R.id.recent_tax_amount_txt);
        taxUptoTv = (TextView) findViewById(R.id.tax_upto_txt);
        receiptDateTv = (TextView) findViewById(R.id.receipt_date_txt);
        makerTv = (TextView) findViewById(R.id.maker_txt);
        presentAddressTv = (TextView) findViewById(R.id.present_address_txt);
        permanentAddressTv = (TextView) findViewById(R.id.permanent_address_txt);
        totalAmountTv = (TextView) findViewById(R.id.total_amount_txt);
        effectiveDateEt = (EditText) findViewById(R.id.with_effect_from_et);
        effectiveDateImg = (ImageView) findViewById(R.id.with_effect_from_img);
        currentHouseEt = (EditText) findViewById(R.id.c_house_no_street_name_et);
        currentVillageEt = (EditText) findViewById(R.id.c_village_town_city_et);
        currentLandmarkEt = (EditText) findViewById(R.id.c_landmark_police_station_et);
        currentPinEt = (EditText) findViewById(R.id.c_pin_code_et);
        currentStateSpinner = (AppCompatSpinner) findViewById(R.id.c_state_spinner);
        currentDistrictSpinner = (AppCompatSpinner) findViewById(R.id.c_district_spinner);
        sameAddressCheckBox = (CheckBox) findViewById(R.id.same_as_current_addr_cb);
        permanentAddressLayout = (LinearLayout) findViewById(R.id.new_permanent_address_child_layout);
        permanentHouseEt = (EditText) findViewById(R.id.p_house_no_street_name_et);
        permanentVillageEt = (EditText) findViewById(R.id.p_village_town_city_et);
        permanentLandmarkEt = (EditText) findViewById(R.id.p_landmark_police_station_et);
        permanentPinEt = (EditText) findViewById(R.id.p_pin_code_et);
        permanentStateSpinner = (AppCompatSpinner) findViewById(R.id.p_state_spinner);
        permanentDistrictSpinner = (AppCompatSpinner) findViewById(R.id.p_district_spinner);
        //tax_amount_txt
        taxAmountTv = (TextView) findViewById(R.id.tax_amount_txt);
        submitCard = (CardView) findViewById(R.id.submit_card);
    }

    /**
     * Setup up the toolbar
     */
    private void setupToolbar() {
        android.support.v7.widget.Toolbar toolBar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(getString(R.string.change_of_address));
    }

    private void goBackToSearch() {
        // The default back handling runs first, then the search screen reopens. The saved CALLFROM
        // value goes out as CTX and the saved BACKHANDLE value goes out as CALLFROM.
        super.onBackPressed();
        Intent intent = new Intent(ChangeofAddressActivity.this, FitnessRCSearchActivity.class);
        intent.putExtra("CTX", callFrom);
        intent.putExtra("CALLFROM", backHandle);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        finish();
    }

    @Override
    public void onBackPressed() {
        goBackToSearch();
    }

    @Override
    public void onClick(View view) {

        // This handler serves only submitCard and effectiveDateImg, the two views registered at
        // the end of onCreate.
        if (view == submitCard) {
            if (validateForm()) {
                // Argument order for the task is URL, body, owner, maker, RD, callFrom,
                // backHandle. The task is not started when the body is null.
                String requestBody = buildRequestJson();
                if (requestBody == null) {
                    Toast.makeText(this, "Please check the details entered.", Toast.LENGTH_SHORT).show();
                    return;
                }
                new PayTaxTask5(this).execute(APIController.getInstance().payTaxUrl(), requestBody,ownerExtra,makerExtra,rdExtra,callFrom,backHandle);
                Log.v("INPUT_JSON", "INPUT DATA: " + requestBody);
            }
        } else if (view == effectiveDateImg) {
            // The date field is handed to the picker helper; whatever text ends up there is what
            // validation checks and what the request sends.
            AppUtils.showDatePicker(this, effectiveDateEt);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_change_of_address);
        // The order matters. Views are bound first, the connection checker exists before any
        // validation, and readIntentExtras fills stateMap before the spinner lists below are built
        // from it.
        bindViews();
        setupToolbar();
        connectionChecker = new ConnectionChecker(this);
        readIntentExtras();

        //checkbox event handler
        sameAddressCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    permanentAddressLayout.setVisibility(View.GONE);
                    copyCurrentToPermanent();
                } else {
                    permanentAddressLayout.setVisibility(View.VISIBLE);
                    clearPermanentAddress();
                }
            }
        });
        // Names are sorted before the placeholder is inserted at index 0, so the placeholder
        // always stays first and real states start at position 1. Example: the values {Goa, Assam}
        // become [placeholder, Assam, Goa].
        List<String> states = new ArrayList<>(stateMap.values());
        Collections.sort(states);
        states.add(0, getString(R.string.select_state));
        stateAdapter = new ArrayAdapter<>(ChangeofAddressActivity.this, android.R.layout.simple_spinner_item, states);
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currentStateSpinner.setAdapter(stateAdapter);
        currentStateSpinner.setPrompt(getString(R.string.select_state));

        currentStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, so selecting it clears currentState instead of
                // storing the placeholder text.
                if (position > 0) {
                    currentState = parent.getItemAtPosition(position).toString();
                } else
                    currentState = null;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Both adapters wrap the same states list instance, so a given position names the same
        // state in either spinner; copyCurrentToPermanent relies on this.
        permanentAdapter = new ArrayAdapter<>(ChangeofAddressActivity.this, android.R.layout.simple_spinner_item, states);
        permanentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        permanentStateSpinner.setAdapter(permanentAdapter);
        permanentStateSpinner.setPrompt(getString(R.string.select_state));

        permanentStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    permanentState = parent.getItemAtPosition(position).toString();
                } else
                    permanentState = null;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        effectiveDateImg.setOnClickListener(this);
        // The submit listener is registered last, after the spinners and the checkbox are ready.
        submitCard.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            goBackToSearch();
        }
        // Returns true for any item, so every menu selection counts as handled.
        return true;
    }
}
