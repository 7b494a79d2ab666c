/*
 * Shows the signed-in user's vehicle service applications and lets the user open details, start a
 * service or dispose of an application. onCreate reads the mobile number and user id from the
 * session and builds the list views. When both values are present and the device is online, it
 * posts them to the getUserAppl endpoint, and rows with status DF are added to the vehicles list
 * that backs the adapter. The adapter's click callbacks index into that same list to open details,
 * hand off to AppHelper, or fetch disposal details, which a dialog must confirm before
 * DeleteVehicleServiceActivity opens. Both requests share one lazily made Volley queue that
 * onDestroy stops.
 */
package com.selteza.mparivahan.shobhitwork.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.network.ConnectionChecker;
import com.selteza.mparivahan.session.SessionManager;
import com.selteza.mparivahan.shobhitwork.model.ApplicationItem2;
import com.selteza.mparivahan.shobhitwork.helper.AppHelper;
import com.selteza.mparivahan.shobhitwork.adapter.VehicleListAdapter;
import com.selteza.mparivahan.utility.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the adapter's click listener, so each row button press comes back here with that
 * row's adapter position.
 */
public class Vechicle_Service_Dashboard extends AppCompatActivity implements VehicleListAdapter.VehicleItemClickListener {

    private RecyclerView recyclerView;
    private VehicleListAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Both stay empty without a valid session, and onCreate then skips the fetch, leaving an empty
     * list and showing no message.
     */
    private String mobileNumber="";
    private String userId="";
    AppHelper actionHandler;
    ConnectionChecker connectionChecker;
    /**
     * The adapter holds this same instance, and the click handlers index it by adapter position,
     * so rows and entries must stay in the same order.
     */
    private ArrayList<ApplicationItem2> vehicles=new ArrayList<>();
    /**
     * Created on first use by getRequestQueue and shared by both requests; onDestroy stops it and
     * sets it back to null.
     */
    private RequestQueue mRequestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vechicle_service);
        SessionManager sessionManager=new SessionManager(Vechicle_Service_Dashboard.this);
        actionHandler=new AppHelper(Vechicle_Service_Dashboard.this);
        connectionChecker=new ConnectionChecker(this);
        if(AppUtils.isValid(sessionManager)){
            mobileNumber=sessionManager.getUserDetails().getMobileNumber();
            userId=sessionManager.getUserDetails().getUserId();
        }
        // Views must exist before the fetch, because the request shows progressBar and its
        // response fills the adapter built here.
        initViews();
        if(AppUtils.isValid(mobileNumber)&&AppUtils.isValid(userId)){
        if(connectionChecker.isConnected()){
            fetchUserApplications();
        }
        else{
            // That dialog cannot be cancelled, so its OK button is the only way on, and pressing
            // it finishes the activity.
            showErrorAndExit("Please check your Internet Connection");
        }
      }
    }

    @TargetApi(19)
    private void initViews() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.getClass();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        progressBar = (ProgressBar) findViewById(R.id.mprogressBar);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(Vechicle_Service_Dashboard.this, LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new VehicleListAdapter(vehicles);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        // The submitted (paid) applications, whose services can be opened, are listed apart.
        findViewById(R.id.submitted_applications).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Vechicle_Service_Dashboard.this, DisposedApplications.class));
            }
        });
        // The receipt of a paid application, found by registration and chassis number.
        findViewById(R.id.print_receipt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Vechicle_Service_Dashboard.this, Get_Receipt_Activity.class));
            }
        });
        // Payments that failed, found by registration and chassis number: nothing else leads there.
        findViewById(R.id.failed_transactions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Vechicle_Service_Dashboard.this, CheckFailedTransactionsActivity.class));
            }
        });

    }
    /**
     * Returns true for every item, so all menu selections count as handled; only the up arrow
     * enabled in initViews acts, and it behaves like the back key.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Builds the queue only when the field is null, so repeated calls reuse one queue until
     * onDestroy clears it.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(Vechicle_Service_Dashboard.this);
        }
        return mRequestQueue;
    }

    @Override
    protected void onDestroy() {
        // Stopping ends the queue's dispatcher threads along with the activity; nulling the field
        // means any later getRequestQueue call builds a new queue.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Posts mobileNo and userId as JSON and handles four outcomes: statusCode 400 shows the
     * server's developerMessage if one is present, 200 fills the list, any other code only hides
     * the progress bar, and a reply with no msg object ends in showErrorAndExit. Network errors
     * and timeouts also end in showErrorAndExit, so the activity closes once OK is pressed.
     */
    private void fetchUserApplications() {
        try {
            progressBar.setVisibility(View.VISIBLE);
            RequestQueue mRequestQueue = getRequestQueue();
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("mobileNo", mobileNumber);
            jsonBody.put("userId", userId);
            Log.e("request",jsonBody.toString());
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10/evahanws/apis/services/getUserAppl/", jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject object) {
                    progressBar.setVisibility(View.GONE);
                    Log.e("data", object.toString());
                    try {
                        if(object.has("msg")){
                            JSONObject msgObject=object.getJSONObject("msg");
                            if(msgObject.has("statusCode")){
                                if(msgObject.getInt("statusCode")==400){
                                    if(msgObject.has("developerMessage")){
                                        new android.app.AlertDialog.Builder(Vechicle_Service_Dashboard.this)
                                                .setMessage(msgObject.getString("developerMessage"))
                                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                        .show();
                                    }
                                }
                                else if(msgObject.getInt("statusCode")==200){
                                    // getJSONArray throws if evVahans is absent; the catch below
                                    // only logs it, so the list stays as it was.
                                    JSONArray evVahans=object.getJSONArray("evVahans");
                                    for(int i=0;i<evVahans.length(); i++){
                                        JSONObject evObject = evVahans.getJSONObject(i);
                                        String applicationNo=evObject.getString("applicationNumber");
                                        String registrationNo=evObject.getString("registrationNumber");
                                        String engineNo=evObject.getString("engineNumber");
                                        String chassisNo=evObject.getString("chassisNumber");
                                        String mobile=evObject.getString("mobileNumber");
                                        String appl_status=evObject.getString("status");
                                        // Only DF rows are kept, case ignored: entries with status
                                        // DF, df and XX give two rows. Every field above is read
                                        // with getString, so an entry lacking any of them throws
                                        // and ends the loop, leaving earlier rows in vehicles but
                                        // skipping the adapter update below.
                                        if(appl_status.equalsIgnoreCase("DF")){
                                            ApplicationItem2 application=new ApplicationItem2(applicationNo,registrationNo,engineNo,chassisNo,mobile);
                                            vehicles.add(application);
                                        }
                                    }
                                    // Items are appended without clearing vehicles, and the
                                    // request runs once per onCreate. With no DF rows the adapter
                                    // is left untouched and the list stays empty.
                                    if(vehicles.size()>0){
                                        if(AppUtils.isValid(adapter)) {
                                            adapter.updateList(vehicles);
                                        }
                                        else{
                                            // Both branches hand the adapter the same vehicles
                                            // instance that the click handlers read.
                                            adapter = new VehicleListAdapter(vehicles);
                                            recyclerView.setAdapter(adapter);
                                        }
                                    }
                                }
                            }
                        }
                        else{
                            showErrorAndExit("Some think went wrong Please check after some time!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    progressBar.setVisibility(View.GONE);
                    showErrorAndExit("Server busy please check after some time!");
                }
            }) {
                // The returned map is empty, so the request sends no extra headers.
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    return params;
                }

                // Sends the bare JSON media type instead of JsonRequest's default, which adds a
                // charset parameter.
                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };
            // Uses a 30 s first timeout, one retry and a backoff multiplier of 1. Volley adds
            // timeout times multiplier before retrying, so the retry waits 60 s, about 90 s in all
            // before the error listener runs.
            RetryPolicy mRetryPolicy = new DefaultRetryPolicy(30 * 1000, 1, 1f);
            jsObjRequest.setRetryPolicy(mRetryPolicy);
            mRequestQueue.add(jsObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetailsClick(View v, int position) {
        ApplicationItem2 app=vehicles.get(position);
        Intent i=new Intent(Vechicle_Service_Dashboard.this,VehicleServiceDetailsActivity.class);
        i.putExtra("Application_number",app.getApplicationNumber());
        i.putExtra("Registration_number",app.getRegistrationNumber());
        i.putExtra("Engin_number",app.getEngineNumber());
        i.putExtra("ChassisNumber",app.getChassisNumber());
        startActivity(i);
    }

    @Override
    public void onServiceClick(View v, int position) {
        // Passes the row's own mobile number, while the confirmed disposal later passes the
        // session's number.
        actionHandler.startService(Vechicle_Service_Dashboard.this,vehicles.get(position).getRegistrationNumber(),vehicles.get(position).getChassisNumber(),vehicles.get(position).getMobileNumber());
    }

    @Override
    public void onDisposeClick(View v, int position) {
        // The size check means an empty list never reaches the get calls.
        if(vehicles.size()>0){
            loadDisposalDetails(vehicles.get(position).getApplicationNumber(),vehicles.get(position).getRegistrationNumber(),vehicles.get(position).getChassisNumber(),vehicles.get(position).getMobileNumber());
        }

    }

    /**
     * Sends the registration number, the last five chassis characters and the row's mobile number,
     * and on success opens the confirmation dialog with the server's trans array. Failures go
     * through showMessage, which keeps the activity open, unlike the list fetch.
     */
    private void loadDisposalDetails(final String applicationNo,final String registrationNo, final String chasisNo, final String mobileNo) {
        try {
            final ProgressDialog progressDialog = AppUtils.showProgressDialog(Vechicle_Service_Dashboard.this, "");
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("regnNo", registrationNo);
            // Only the last five characters are sent: a chassis number ending in ABC12345 sends
            // 12345. A value shorter than five characters makes substring throw, and the outer
            // catch logs it before any request is queued.
            jsonBody.put("chasiNo", chasisNo.substring(chasisNo.length() - 5));
            jsonBody.put("mobileNo", mobileNo);
            RequestQueue mRequestQueue = getRequestQueue();
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,"https://203.0.113.10/evahanws/apis/services/getDetailsforDisposal/",jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject object) {

                    try {
                        // Dismissing first means every outcome below, including an exception,
                        // leaves no progress dialog showing.
                        AppUtils.dismissDialog(progressDialog);
                        if (object.has("msg")) {
                            JSONObject statusObject = object.getJSONObject("msg");
                            if (statusObject.has("statusCode")) {
                                // Any statusCode other than 400 counts as success. getString
                                // throws here when developerMessage is missing, which lands in the
                                // catch and shows the generic message instead.
                                if (statusObject.getInt("statusCode") == 400) {
                                    showMessage(statusObject.getString("developerMessage"));
                                } else {
                                    // The presence of evVahan gates this step, but the data passed
                                    // on is the trans array; a reply lacking trans throws and ends
                                    // in the generic message. Without evVahan, nothing is shown.
                                    if (object.has("evVahan")) {

                                        JSONArray purArray = object.getJSONArray("trans");
                                        // The array is turned into JSON text so it can travel as a
                                        // String Intent extra.
                                        String convert = purArray.toString();

                                        showDisposeConfirmation(convert, registrationNo, chasisNo, applicationNo);
                                    }

                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showMessage("Some think went wrong Please check after some time!");
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    AppUtils.dismissDialog(progressDialog);
                    showMessage("Server busy please check after some time!");
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<String, String>();

                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };
            // Same policy as the list fetch: 30 s first, then 60 s on the single retry.
            RetryPolicy mRetryPolicy = new DefaultRetryPolicy(30 * 1000, 1, 1f);
            jsObjRequest.setRetryPolicy(mRetryPolicy);
            mRequestQueue.add(jsObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a confirm dialog that cannot be cancelled; OK forwards to DeleteVehicleServiceActivity
     * and Cancel only closes it. The chassis number arrives whole and is cut to its last five
     * characters here, as in the request.
     */
    public void showDisposeConfirmation(final String purArray, final String registrationNo, final String chasisNo, final String application_no) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.confirm_diloge_box);
        dialog.setCancelable(false);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView txt = (TextView) dialog.findViewById(R.id.text2);
        Button dialogButton = (Button) dialog.findViewById(R.id.ok);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);
        txt.setText("You are about to dispose of your application. you will loose all your saved data and your payment will also be lost. Are you sure ?");
        dialog.show();
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Vechicle_Service_Dashboard.this, DeleteVehicleServiceActivity.class);
                intent.putExtra("purArray", purArray);
                intent.putExtra("registrationNo", registrationNo);
                intent.putExtra("chassisNo", chasisNo.substring(chasisNo.length() - 5));
                // This is the session user's number read in onCreate, not the row's mobile number
                // that the disposal request sent.
                intent.putExtra("mobileNo", mobileNumber);
                intent.putExtra("application_no", application_no);
                startActivity(intent);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * setCancelable(false) blocks back and outside touches, so OK is the only way out and it
     * always finishes the activity. The list fetch uses it for no connection, a missing msg object
     * and request errors.
     */
    public void showErrorAndExit(String message) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.validation_diloge);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView txt = (TextView) dialog.findViewById(R.id.text2);
        Button dialogButton = (Button) dialog.findViewById(R.id.ok);
        txt.setText(message);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Uses the same layout as showErrorAndExit, but OK only dismisses the dialog, so the activity
     * stays open; the disposal request uses it for server and parse errors.
     */
    public void showMessage(String msg) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.validation_diloge);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView txt = (TextView) dialog.findViewById(R.id.text2);
        Button dialogButton = (Button) dialog.findViewById(R.id.ok);
        txt.setText(msg);
        dialog.show();
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

}
