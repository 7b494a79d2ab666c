/*
 * Lets the user pick one or more services for the current application and saves the choice.
 * onCreate builds one check box per entry of the vs_services array, where box i stands for purpose
 * code FIRST_PURPOSE + i, and ticks the codes listed in the intent. The Next button collects the
 * ticked codes and passes them to saveServices. saveServices posts them with the application,
 * registration and mobile numbers read from the "my" preferences. On a 200 status the reply's
 * offCd and stateCd are stored in the same preferences, its state, insurance and hypothecation
 * lists become extras, and the status screen is started in place of this one. The request queue
 * made in onCreate is stopped in onDestroy.
 */
package com.selteza.mparivahan.shobhitwork.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.shobhitwork.model.InsuranceCompany;
import com.selteza.mparivahan.shobhitwork.model.InsuranceType;
import com.selteza.mparivahan.shobhitwork.model.StateItem;
import com.selteza.mparivahan.utility.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The service choice after the owner details: the services of the vehicle-service application
 * (purpose codes 3 duplicate RC, 4 change of address, 5 transfer of ownership, 6 to 8 hypothecation
 * addition, termination and continuation). The chosen codes are saved with the application the
 * look-up opened (prefs "my": applNo, regd_no, mobile_no); the reply gives the state list and the
 * vehicle's office, and the status screen opens with the chosen codes, where each service's form is
 * filled in. Codes passed as "taken_services_purpose_code" or "only_selected_service" come ticked.
 */
public class SelectServicesActivity extends AppCompatActivity {
    static final String SAVE_URL = "https://203.0.113.10/evahanws/apis/services/saveApplServices/";
    /** The status screen, where each chosen service is filled in. */
    static final String STATUS_SCREEN = "com.selteza.mparivahan.shobhitwork.activity.StatusActivity";
    /**
     * The first check box maps to this code and each later box to the next one, so the order of
     * the vs_services array must follow the purpose codes: box 2 is code 5.
     */
    static final int FIRST_PURPOSE = 3;

    /**
     * Kept in screen order, so a box's index in this list is its purpose code minus FIRST_PURPOSE.
     */
    private final ArrayList<CheckBox> boxes = new ArrayList<>();
    private SharedPreferences prefs;
    private RequestQueue queue;

    /** The time (ms since the epoch) written in the given date pattern. */
    public static String formatDate(long time, String pattern) {
        // Uses the device's default locale and time zone, as any SimpleDateFormat built from a
        // pattern alone does.
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vs_activity_select_services);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.vs_select_services);
        prefs = getSharedPreferences("my", Context.MODE_PRIVATE);
        queue = Volley.newRequestQueue(this);
        ((TextView) findViewById(R.id.vehicle_no)).setText(prefs.getString("regd_no", ""));

        ArrayList<Integer> ticked = new ArrayList<>();
        for (String key : new String[]{"taken_services_purpose_code", "only_selected_service"}) {
            // Both lists are merged: a code in either one gets ticked, and a code in both does no
            // harm because the list is only asked contains.
            if (getIntent().getIntegerArrayListExtra(key) != null) ticked.addAll(getIntent().getIntegerArrayListExtra(key));
        }
        String[] names = getResources().getStringArray(R.array.vs_services);
        for (int i = 0; i < names.length; i++) {
            CheckBox box = new CheckBox(this);
            box.setText(names[i]);
            // Example: a ticked list of [4] checks only the box at index 1.
            box.setChecked(ticked.contains(FIRST_PURPOSE + i));
            ((LinearLayout) findViewById(R.id.vs_services)).addView(box);
            boxes.add(box);
        }
        findViewById(R.id.next).setOnClickListener(v -> {
            ArrayList<Integer> chosen = new ArrayList<>();
            for (int i = 0; i < boxes.size(); i++) {
                if (boxes.get(i).isChecked()) chosen.add(FIRST_PURPOSE + i);
            }
            // An empty choice is never sent; the user is told to choose and stays on this screen.
            if (chosen.isEmpty()) {
                showMessage(getString(R.string.vs_choose_a_service));
            } else {
                saveServices(chosen);
            }
        });
    }

    private void saveServices(final ArrayList<Integer> chosen) {
        // The progress dialog is dismissed in both callbacks.
        final ProgressDialog progress = AppUtils.showProgressDialog(this, getString(R.string.please_wait));
        JSONObject body = new JSONObject();
        try {
            // purCds carries the ticked codes as a JSON array, for example [3, 5] when the first
            // and third boxes are ticked.
            body.put("applNo", prefs.getString("applNo", "")).put("regnNo", prefs.getString("regd_no", ""))
                    .put("mobileNo", prefs.getString("mobile_no", "")).put("purCds", new JSONArray(chosen));
        } catch (Exception e) {
            e.printStackTrace();
        }
        queue.add(new JsonObjectRequest(Request.Method.POST, SAVE_URL, body, response -> {
            AppUtils.dismissProgressDialog(progress);
            JSONObject message = response.optJSONObject("responseMessage");
            // Anything but a responseMessage with statusCode 200 keeps the user here, showing its
            // developerMessage, or the busy text when none came back, so Next can be pressed
            // again.
            if (message == null || message.optInt("statusCode") != 200) {
                showMessage(message == null ? getString(R.string.vs_server_busy) : message.optString("developerMessage"));
                return;
            }
            ArrayList<StateItem> states = new ArrayList<>();
            // The placeholder comes first, so real states start at index 1 of the list handed on;
            // with no stateList only the placeholder is passed.
            states.add(new StateItem("--Select State--", "--Select State--"));
            JSONArray stateArray = response.optJSONArray("stateList");
            for (int i = 0; stateArray != null && i < stateArray.length(); i++) {
                states.add(new StateItem(stateArray.optJSONObject(i).optString("stateCd"), stateArray.optJSONObject(i).optString("descr")));
            }
            // commit writes the office and state codes synchronously, so they are in the
            // preferences before the status screen is started.
            prefs.edit().putString("offCd", response.optString("offCd")).putString("stateCd", response.optString("stateCd")).commit();
            // The target is named by a string, so a wrong class name only shows up at
            // startActivity, as an ActivityNotFoundException.
            Intent intent = new Intent().setClassName(this, STATUS_SCREEN);
            intent.putExtra("purpose_code_list", chosen).putExtra("state_list", states).putExtra("ownerSr", response.optString("ownerSr"))
                    .putExtra("evHpts_array", getIntent().getSerializableExtra("evHpts_array"));
            ArrayList<InsuranceType> types = new ArrayList<>();
            ArrayList<InsuranceCompany> companies = new ArrayList<>();
            ArrayList<HashMap<String, String>> hypothecations = new ArrayList<>();
            // An absent array leaves its list empty; the array is looked up again on every pass.
            for (int i = 0; response.optJSONArray("insuranceTypes") != null && i < response.optJSONArray("insuranceTypes").length(); i++) {
                JSONObject type = response.optJSONArray("insuranceTypes").optJSONObject(i);
                types.add(new InsuranceType(type.optString("code"), type.optString("name")));
            }
            for (int i = 0; response.optJSONArray("insuranceCompanies") != null && i < response.optJSONArray("insuranceCompanies").length(); i++) {
                JSONObject company = response.optJSONArray("insuranceCompanies").optJSONObject(i);
                companies.add(new InsuranceCompany(company.optString("code"), company.optString("name")));
            }
            for (int i = 0; response.optJSONArray("hypothecations") != null && i < response.optJSONArray("hypothecations").length(); i++) {
                JSONObject entry = response.optJSONArray("hypothecations").optJSONObject(i);
                HashMap<String, String> row = new HashMap<>();
                // Every key of the entry is copied with optString, so numbers become text, for
                // example 2 becomes "2".
                for (Iterator<String> keys = entry.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    row.put(key, entry.optString(key));
                }
                hypothecations.add(row);
            }
            intent.putExtra("insTypeList", types).putExtra("inscomy_list", companies).putExtra("hyths_array", hypothecations);
            startActivity(intent);
            // Finishing here means going back from the status screen does not return to this
            // choice.
            finish();
        }, error -> {
            AppUtils.dismissProgressDialog(progress);
            showMessage(getString(R.string.vs_server_busy));
        }));
    }

    @Override
    protected void onDestroy() {
        // Stops the dispatcher threads of the queue made in onCreate.
        queue.stop();
        super.onDestroy();
    }

    private void showMessage(String message) {
        AppUtils.showAlertDialog(this, message, getString(R.string.ok_txt), "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so no menu selection reaches the default handling.
        return true;
    }
}
