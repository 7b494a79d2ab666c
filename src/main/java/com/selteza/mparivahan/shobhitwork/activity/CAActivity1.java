/*
 * Builds the first change-of-address form. onCreate fills it from the intent and any saved draft,
 * and choosing a state loads that state's districts through loadDistricts. next() validates the
 * fields in order, saves the draft and starts the second step. next() reads districtList at the
 * index the district spinner shows, so loadDistricts replaces the list and the adapter's items
 * together. The screen closes itself after handing over.
 */
package com.selteza.mparivahan.shobhitwork.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.session.SessionManager;
import com.selteza.mparivahan.shobhitwork.adapter.DistrictAdapter;
import com.selteza.mparivahan.shobhitwork.adapter.StateAdapter;
import com.selteza.mparivahan.shobhitwork.model.CaApplicationData;
import com.selteza.mparivahan.shobhitwork.model.DistrictItem;
import com.selteza.mparivahan.shobhitwork.model.StateItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Change of address, first step: the new (communication) address and the date it applies from. It
 * keeps them as the change-of-address draft and hands them, with what it was given (application and
 * vehicle number, office code, state list, ...), to the second step, CAActivity2 (the permanent
 * address and the submission).
 */
public class CAActivity1 extends AppCompatActivity {
    /** Named, not referenced: the second step comes in with the status screen it returns to. */
    static final String NEXT_SCREEN = "com.selteza.mparivahan.shobhitwork.activity.CAActivity2";
    /**
     * Posted {"stateCd": code}; the reply lists districts under districtList, each with distCd and
     * descr.
     */
    static final String DISTRICTS_URL = "https://203.0.113.10/evahanws/apis/services/getDistrictList/";

    EditText houseNo, village, landmark, pincode, fromDate;
    Spinner stateSpinner, districtSpinner;
    ArrayList<StateItem> stateList;
    /**
     * Starts empty and is replaced, not filled, on each district load; index 0 then holds the
     * placeholder.
     */
    ArrayList<DistrictItem> districtList = new ArrayList<>();
    DistrictAdapter districtAdapter;
    SessionManager sessionManager;
    /**
     * Created on the first district load and stopped in onDestroy.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vs_activity_ca1);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.vs_change_of_address);
        sessionManager = new SessionManager(this);
        houseNo = findViewById(R.id.houseNo);
        village = findViewById(R.id.village);
        landmark = findViewById(R.id.landmark);
        pincode = findViewById(R.id.pincode);
        fromDate = findViewById(R.id.from_date);
        stateSpinner = findViewById(R.id.state);
        districtSpinner = findViewById(R.id.district);
        ((TextView) findViewById(R.id.vehicle_no)).setText(getIntent().getStringExtra("regd_no"));
        ((TextView) findViewById(R.id.state_tv)).setText(getIntent().getStringExtra("state_value"));
        // The extra is cast without a check; a missing list becomes empty so the adapters and
        // loops below still work.
        stateList = (ArrayList<StateItem>) getIntent().getSerializableExtra("state_list");
        if (stateList == null) stateList = new ArrayList<>();
        stateSpinner.setAdapter(new StateAdapter(this, stateList));
        districtAdapter = new DistrictAdapter(this, districtList);
        districtSpinner.setAdapter(districtAdapter);

        // Never null: with nothing saved the session returns an empty draft whose isSaved() is
        // false, so the fields stay blank.
        final CaApplicationData draft = sessionManager.getApplicationData();
        if (draft.isSaved()) {
            houseNo.setText(draft.getHouseNo());
            village.setText(draft.getVillage());
            landmark.setText(draft.getLandmark());
            pincode.setText(draft.getPincode());
            fromDate.setText(draft.getFromDate());
            // Picks the state whose code matches the draft, ignoring case; the selection fires the
            // listener below, which loads that state's districts and selects the saved one.
            for (int i = 0; i < stateList.size(); i++) {
                if (stateList.get(i).getCode().equalsIgnoreCase(draft.getStateCode())) stateSpinner.setSelection(i);
            }
        }
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 loads nothing, as next() also refuses it. The draft's district code
                // is passed on every change; it takes effect only when the new state's list
                // contains it, otherwise the placeholder stays selected.
                if (position > 0) loadDistricts(stateList.get(position).getCode(), draft.getDistrictCode());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        findViewById(R.id.calander_iv).setOnClickListener(v -> {
            Calendar today = Calendar.getInstance();
            // DatePicker months start at 0, hence month + 1; e.g. month index 2 and day 7 become
            // "03" and "07" in the yyyy-MM-dd text. Dates after today cannot be picked.
            DatePickerDialog picker = new DatePickerDialog(this, (view, year, month, day) ->
                    fromDate.setText(String.format("%04d-%02d-%02d", year, month + 1, day)),
                    today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
            picker.getDatePicker().setMaxDate(today.getTimeInMillis());
            picker.show();
        });
        findViewById(R.id.next).setOnClickListener(v -> next());
    }

    /**
     * Checks run in this order and only the first failure is shown; nothing is saved until every
     * one passes.
     */
    private void next() {
        // Positions index stateList and districtList directly; districtList's position 0 is the
        // placeholder loadDistricts adds, state position 0 is refused likewise, and -1 means an
        // empty spinner.
        int state = stateSpinner.getSelectedItemPosition();
        int district = districtSpinner.getSelectedItemPosition();
        if (TextUtils.isEmpty(houseNo.getText())) {
            houseNo.setError(getString(R.string.vs_house_no_blank));
        } else if (TextUtils.isEmpty(village.getText())) {
            village.setError(getString(R.string.vs_village_blank));
        } else if (state <= 0) {
            Toast.makeText(this, R.string.vs_select_state, Toast.LENGTH_SHORT).show();
        } else if (district <= 0) {
            Toast.makeText(this, R.string.vs_select_district, Toast.LENGTH_SHORT).show();
        } else if (pincode.getText().length() < 6) {
            // Only the length is checked: any six or more characters pass, while five digits are
            // refused.
            pincode.setError(getString(R.string.vs_valid_pincode));
        } else if (TextUtils.isEmpty(fromDate.getText())) {
            fromDate.setError(getString(R.string.vs_from_date_blank));
        } else {
            CaApplicationData data = new CaApplicationData();
            data.setHouseNo(houseNo.getText().toString());
            data.setVillage(village.getText().toString());
            data.setLandmark(landmark.getText().toString());
            data.setStateCode(stateList.get(state).getCode());
            data.setDistrictCode(districtList.get(district).getCode());
            data.setPincode(pincode.getText().toString());
            data.setFromDate(fromDate.getText().toString());
            // Marked saved so that reopening this screen restores the fields from the draft.
            data.setSaved(true);
            sessionManager.saveApplicationData(data);

            // The second step is started by class name and receives every extra this screen was
            // given, plus the new address fields and the district list under the keys below.
            Intent intent = new Intent().setClassName(this, NEXT_SCREEN).putExtras(getIntent());
            intent.putExtra("house_no", data.getHouseNo()).putExtra("village", data.getVillage())
                    .putExtra("landmark", data.getLandmark()).putExtra("cpin", data.getPincode())
                    .putExtra("from_date", data.getFromDate()).putExtra("dis_list", districtList)
                    .putExtra("state_codec", data.getStateCode()).putExtra("state_namec", stateList.get(state).getName())
                    .putExtra("dis_codec", data.getDistrictCode()).putExtra("dis_namec", districtList.get(district).getName());
            startActivity(intent);
            // Finished so that going back from the second step does not return to this form.
            finish();
        }
    }

    /** Fills the district spinner with the state's districts (a placeholder first), selecting the given one. */
    private void loadDistricts(String state, final String selected) {
        JSONObject body = new JSONObject();
        try {
            body.put("stateCd", state);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(new JsonObjectRequest(Request.Method.POST, DISTRICTS_URL, body, response -> {
            ArrayList<DistrictItem> districts = new ArrayList<>();
            // The placeholder sits at index 0, so server entry i lands at spinner position i + 1;
            // e.g. with three districts where the second matches, selection becomes 2.
            districts.add(new DistrictItem("--Select District--", "--Select District--"));
            JSONArray list = response.optJSONArray("districtList");
            int selection = 0;
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject district = list.optJSONObject(i);
                districts.add(new DistrictItem(district.optString("distCd"), district.optString("descr")));
                if (district.optString("distCd").equals(selected)) selection = i + 1;
            }
            // The field and the adapter are swapped together so next() reads the same list the
            // spinner shows.
            districtList = districts;
            districtAdapter.setItems(districts);
            districtSpinner.setSelection(selection);
        }, error -> Toast.makeText(this, R.string.vs_server_busy, Toast.LENGTH_SHORT).show()));
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers so no further district requests are processed once the
        // screen is gone.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like back; every other item is also reported as
            // handled.
            onBackPressed();
        }
        return true;
    }
}
