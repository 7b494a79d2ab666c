/*
 * Shows the service status of one vehicle application, fetched from a web service. onCreate sets
 * the layout and the context field, then setupViews binds the views, reads the application,
 * registration and chassis numbers from the launching intent and, when a connection is available,
 * calls fetchApplicationStatus. That method POSTs the application number with Volley and turns the
 * reply into statusList, a list of maps keyed "modulName" and "status", which a StatusAdapter
 * renders. showMessageDialog reports offline, server-error and submit messages, and closing it
 * also ends the screen.
 */
package com.selteza.mparivahan.shobhitwork.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.network.ConnectionChecker;
import com.selteza.mparivahan.shobhitwork.adapter.StatusAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("Registered")
public class VehicleServiceDetailsActivity extends AppCompatActivity {

    /**
     * Replaced with a fresh map for each status row, so every entry in statusList is its own map
     * rather than one shared map overwritten each time.
     */
    HashMap<String, String> vehicleStatusMap;
    private TextView appNoTextView, ownerNameTextView, registrationNoTextView, chassisNoTextView, appStatusTextView;
    private RecyclerView appStatusRecyclerView;
    private StatusAdapter adapter;
    private LinearLayout mainLayout;
    /**
     * Rows for the RecyclerView, each holding "modulName" and a readable "status"; emptied at the
     * start of each fetch so rows from an earlier call are not kept.
     */
    ArrayList<HashMap<String, String>> statusList = new ArrayList<>();
    Intent serviceIntent;
    String applicationNumber, registrationNumber, chassisNumber;
    private Context context;
    ConnectionChecker networkUtil;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getClass() throws a NullPointerException when there is no support action bar, so the
        // failure happens here rather than at the cast below.
        actionBar.getClass();
        ((ActionBar) actionBar).setDisplayHomeAsUpEnabled(true);
        appNoTextView = (TextView) findViewById(R.id.appNoTv);
        ownerNameTextView = (TextView) findViewById(R.id.ownerNameTv);
        registrationNoTextView = (TextView) findViewById(R.id.registrationNoTv);
        chassisNoTextView = (TextView) findViewById(R.id.chassisNoTv);
        appStatusTextView = (TextView) findViewById(R.id.appStatusTv);
        appStatusRecyclerView = (RecyclerView) findViewById(R.id.appStatusRv);
        mainLayout = (LinearLayout) findViewById(R.id.layout_main);

        // Relies on context having been assigned in onCreate before setupViews is called;
        // otherwise the layout manager would be built with null.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        appStatusRecyclerView.setLayoutManager(layoutManager);

        networkUtil=new ConnectionChecker(this);
        serviceIntent = getIntent();
        // Only made visible after the response yields at least one status row; an empty or failed
        // reply leaves it hidden, and a failed one shows the server-busy message.
        mainLayout.setVisibility(View.INVISIBLE);
        // The extra keys must match the ones the launching screen puts; a missing extra comes back
        // as null.
        if (serviceIntent != null) {
            applicationNumber = serviceIntent.getStringExtra("Application_number");
            registrationNumber = serviceIntent.getStringExtra("Registration_number");
            chassisNumber = serviceIntent.getStringExtra("ChassisNumber");
            appNoTextView.setText(applicationNumber);
            registrationNoTextView.setText(registrationNumber);
            chassisNoTextView.setText(chassisNumber);
        }
        Button submitButton = (Button) findViewById(R.id.finalSubmit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessageDialog("Submit");
            }
        });
        // Offline, the fetch is skipped and the dialog's OK button closes the screen.
        if (networkUtil.isConnected())
            fetchApplicationStatus(applicationNumber);
        else
            showMessageDialog("Please Check Your Internet Connection");
    }


    // Shows a message; closing the dialog also closes this screen.
    public void showMessageDialog(String text) {
        // Not cancelable, so OK is the only way out, and because OK also calls finish(), every
        // message shown here, including "Submit", ends the activity.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.validation_diloge);
        dialog.setCancelable(false);
        // A transparent window background lets the layout's own background show in place of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView text2 = (TextView) dialog.findViewById(R.id.text2);
        Button ok = (Button) dialog.findViewById(R.id.ok);
        text2.setText(text);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    private void fetchApplicationStatus(String applicationNumber) {
        try {
            final ProgressDialog progressDialog = new ProgressDialog(VehicleServiceDetailsActivity.this);
            progressDialog.setMessage("Please wait ..");
            progressDialog.show();
            statusList.clear();
            // A new queue is made for each call; both callbacks stop it once this single request
            // finishes.
            final RequestQueue queue = Volley.newRequestQueue(this);
            JSONObject postData = new JSONObject();
            postData.put("applNo", applicationNumber);

            Log.e("request param", postData.toString());
            Log.i("Appstatus_req", postData.toString()+"");
            JsonObjectRequest statusRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://203.0.113.10/evahanws/apis/services/applicationStatus/", postData,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i("Appstatus_req", response.toString());
                            progressDialog.dismiss();
                            queue.stop();
                            try {
                                // Expects
                                // {"applicationStatus":[{"vahanEserviceStatus":[{"modulName":..,"status":int}]}],"evVahan":{"ownerName":..,"status":..}};
                                // a missing "applicationStatus" array throws JSONException, caught
                                // below, so the layout stays hidden.
                                JSONArray applicationStatuses = response.getJSONArray("applicationStatus");
                                for (int i = 0; i < applicationStatuses.length(); i++) {
                                    JSONObject applicationStatusEntry = applicationStatuses.getJSONObject(i);
                                    // Entries without this array add no rows but still reach the
                                    // owner-name step below.
                                    if (applicationStatusEntry.has("vahanEserviceStatus")) {
                                        JSONArray serviceStatuses = applicationStatusEntry.getJSONArray("vahanEserviceStatus");
                                        for (int j = 0; j < serviceStatuses.length(); j++) {
                                            JSONObject serviceStatus = serviceStatuses.getJSONObject(j);
                                            vehicleStatusMap = new HashMap<>();
                                            vehicleStatusMap.clear();
                                            String moduleName = serviceStatus.getString("modulName");
                                            int status = serviceStatus.getInt("status");
                                            vehicleStatusMap.put("modulName", moduleName);
                                            // Status 1 maps to "Draft"; any other integer, such as
                                            // 0 or 2, maps to "No Action Performed".
                                            if (status == 1) {
                                                vehicleStatusMap.put("status", "Draft");
                                            } else {
                                                vehicleStatusMap.put("status", "No Action Performed");
                                            }
                                            statusList.add(vehicleStatusMap);

                                            Log.e("Hash_map", statusList.toString());
                                        }
                                    }
                                    // Runs once per outer entry, so it repeats for each one; with
                                    // an empty outer array it never runs and the owner name keeps
                                    // the layout's text.
                                    if (response.has("evVahan")) {
                                        JSONObject vehicle = response.getJSONObject("evVahan");
                                        String ownerName = vehicle.getString("ownerName");
                                        String applicationStatus = vehicle.getString("status");
                                        ownerNameTextView.setText(ownerName);
                                        // Only the code "DF", in any letter case, changes the
                                        // status text; other codes leave it as it was.
                                        if (applicationStatus.equalsIgnoreCase("DF")) {
                                            appStatusTextView.setText("DRAFT");
                                        }
                                    } else {
                                        ownerNameTextView.setText("----");
                                    }
                                }
                                // An empty list leaves mainLayout invisible with no adapter
                                // attached.
                                if (!statusList.isEmpty()) {
                                    mainLayout.setVisibility(View.VISIBLE);
                                    adapter = new StatusAdapter(statusList);
                                    appStatusRecyclerView.setAdapter(adapter);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any network or HTTP error ends in the server-busy message, whose OK button
                    // closes the screen.
                    progressDialog.dismiss();
                    queue.stop();
                    Log.e("Error in backservice", error.toString());
                    showMessageDialog(getString(R.string.vs_server_busy));
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/json";
                }

                @Override
                public Map<String, String> getHeaders() {
                    return new HashMap<>();
                }
            };
            queue.add(statusRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_details);
        // Must be assigned before setupViews, which uses it for the layout manager.
        context = VehicleServiceDetailsActivity.this;
        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the back button; every item returns true, so all menu
        // selections count as handled.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }


}
