/*
 * Lists the pending application purposes for one vehicle and lets the user dispose of one of them.
 * onCreate reads the purpose JSON array and the vehicle's registration, chassis and mobile numbers
 * from the intent, and initViews shows them through populatePurposeList. Tapping a row posts its
 * application number and purpose code to the disposal service. On success, the OK button calls
 * fetchDisposalDetails, which rebuilds vehicleList from the server's "trans" array, so the list
 * drops the disposed entry. vehicleList is shared by the adapter and by the position lookup in
 * onPurposeSelected, so both must always refer to the same contents.
 */
package com.selteza.mparivahan.shobhitwork.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.shobhitwork.model.VehicleItem;
import com.selteza.mparivahan.shobhitwork.adapter.PurposeAdapter;
import com.selteza.mparivahan.utility.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Suppresses Android Lint's check that the activity is declared in the manifest.
 */
@SuppressLint("Registered")
public class DeleteVehicleServiceActivity extends AppCompatActivity implements PurposeAdapter.ItemClickListener{
    private RecyclerView recyclerView;
    private PurposeAdapter adapter;
    /**
     * Kept from the intent so that a successful disposal can query the server again with the same
     * three values.
     */
    private String registrationNo,chassisNo,mobileNo;
    TextView applicationNoText, registrationNoText;
    public String applicationNo;
    /**
     * Starts empty, so populatePurposeList adds nothing when the "purArray" extra is missing or
     * cannot be parsed.
     */
    private JSONArray purposeArray = new JSONArray();

    /**
     * Row positions reported by the adapter index this list. fetchDisposalDetails replaces it with
     * a new list and passes that list to the adapter, which keeps the two aligned.
     */
    private ArrayList<VehicleItem> vehicleList = new ArrayList<>();
    private RequestQueue volleyQueue;

    /**
     * Creates the queue lazily on the application context and reuses it after that. onDestroy
     * stops the queue and sets it to null, so a later call would build a new one.
     */
    private RequestQueue getRequestQueue() {
        if (volleyQueue == null) {
            volleyQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return volleyQueue;
    }
    /**
     * Fetches the vehicle's current applications and repopulates the list. It is only called from
     * the success dialog after a disposal. A 400 status closes the screen, and a network error
     * leaves the old list showing under a message.
     */
    private void fetchDisposalDetails(final String regnNo, final String chasiNo, final String mobNo) {
       ProgressDialog dialog=null;
        try {
            dialog = AppUtils.showProgressDialog(this,"");
            final JSONObject requestObject = new JSONObject();
            requestObject.put("regnNo", regnNo);
            // only the last five characters of the chassis number are sent
            requestObject.put("chasiNo", chasiNo.substring(chasiNo.length()-5));
            requestObject.put("mobileNo",mobNo);
            final RequestQueue requestQueue = getRequestQueue();
            // The anonymous listeners need a final copy, because dialog is reassigned inside the
            // try.
            final ProgressDialog finalDialog = dialog;
            final JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10/evahanws/apis/services/getDetailsforDisposal/", requestObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        AppUtils.dismissProgressDialog(finalDialog);
                        if(response.has("msg")){
                            JSONObject jsonObject = response.getJSONObject("msg");
                            if(jsonObject.has("statusCode")){
                                int status = jsonObject.getInt("statusCode");
                                // A 400 status hides the list, and that dialog's OK button
                                // finishes the activity.
                                if(status == 400){
                                    recyclerView.setVisibility(View.INVISIBLE);
                                    showMessageDialogAndExit(jsonObject.getString("developerMessage"));
                                }else if(response.has("trans")){
                                    recyclerView.setVisibility(View.VISIBLE);
                                    // Starts from a fresh list, so entries from earlier loads do
                                    // not pile up.
                                    vehicleList =new ArrayList<>();
                                    JSONArray purArray = response.getJSONArray("trans");
                                    for(int k =0;k<purArray.length();k++){
                                        JSONObject jsonObject1 = purArray.getJSONObject(k);
                                        // Entries without "tmPurposeMast" are skipped. If a kept
                                        // entry lacks "evVahan" or one of its fields, the
                                        // exception ends the whole loop in the catch below, and
                                        // the adapter is not updated.
                                        if(jsonObject1.has("tmPurposeMast")){
                                            JSONObject purposeObj = jsonObject1.getJSONObject("tmPurposeMast");
                                            String desc = purposeObj.getString("description");
                                            int purCd = purposeObj.getInt("purposeCode");
                                            JSONObject applObject = jsonObject1.getJSONObject("evVahan");
                                            String applNo = applObject.getString("applicationNumber");
                                            String regNo=applObject.getString("registrationNumber");
                                            // Purpose codes 200 and 80 are never listed. The same
                                            // filter is used in populatePurposeList.
                                            if(purCd !=200 && purCd !=80){
                                                VehicleItem item = new VehicleItem(applNo,regNo,desc,purCd);
                                                vehicleList.add(item);
                                            }

                                        }
                                    }
                                    // The adapter built in initViews normally exists, so its
                                    // contents are swapped. The else branch covers a missing
                                    // adapter.
                                    if(vehicleList.size() > 0){
                                        if(AppUtils.isNotNull(adapter)){
                                            adapter.updateList(vehicleList);
                                        }else{
                                            adapter = new PurposeAdapter(vehicleList);
                                            recyclerView.setAdapter(adapter);
                                        }
                                    }else{
                                        // When every entry was filtered out, the adapter is still
                                        // given the empty list before the view is hidden, so a tap
                                        // cannot hit a stale row.
                                        if(AppUtils.isNotNull(adapter)){
                                            adapter.updateList(vehicleList);
                                        }
                                        recyclerView.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppUtils.dismissProgressDialog(finalDialog);
                    // Only the progress dialog is dismissed. The activity stays open, and the last
                    // list shown is kept.
                    showMessageDialog(getString(R.string.vs_server_busy));
                }
            }
            ) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    return params;
                }
                @Override
                public String getBodyContentType() {
                    // Sends a bare "application/json" type in place of the JsonObjectRequest
                    // default, which also names a charset.
                    return "application/json";
                }
            };
            // The first attempt waits 30 s and one retry is allowed. The multiplier of 1.0 doubles
            // the timeout to 60 s for the retry, so the error listener can fire after about 90 s.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
            requestQueue.add(jsObjRequest);
        }catch (Exception e){
            e.printStackTrace();
            // Closes the dialog opened before the failure, for example after a short chassis
            // number. dialog is still null only if showing it failed.
            AppUtils.dismissProgressDialog(dialog);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void initViews() {
        // Must run after setContentView and after the extras are read, because it writes
        // registrationNo and applicationNo into the header.
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = (RecyclerView)findViewById(R.id.rv);
        applicationNoText = (TextView)findViewById(R.id.application_no);
        registrationNoText = (TextView)findViewById(R.id.registration_no);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter wraps vehicleList itself, and this activity receives its row taps. The list
        // starts hidden until populatePurposeList finds entries.
        adapter = new PurposeAdapter(vehicleList);
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
        registrationNoText.setText(registrationNo);
        applicationNoText.setText(applicationNo);
        recyclerView.setVisibility(View.INVISIBLE);
        populatePurposeList();
    }
        /**
         * Parses the intent's purpose array with the same rules as the server response in
         * fetchDisposalDetails. It appends to vehicleList and does not clear it.
         */
        private void populatePurposeList(){
        try{
            if(AppUtils.isNotNull(purposeArray)){
                for(int k =0;k<purposeArray.length();k++){
                    JSONObject jsonObject1 = purposeArray.getJSONObject(k);
                    if(jsonObject1.has("tmPurposeMast")){
                        JSONObject purposeObj = jsonObject1.getJSONObject("tmPurposeMast");
                        String desc = purposeObj.getString("description");
                        int purCd = purposeObj.getInt("purposeCode");
                        JSONObject applObject = jsonObject1.getJSONObject("evVahan");
                        String applNo = applObject.getString("applicationNumber");
                        String regNo=applObject.getString("registrationNumber");
                        if(purCd !=200 && purCd !=80){
                            VehicleItem item = new VehicleItem(applNo,regNo,desc,purCd);
                            vehicleList.add(item);
                        }

                    }
                }
            }


        }catch (Exception e){
            // A parse failure keeps any entries added before it, and the code below still shows
            // them.
            e.printStackTrace();
        }
        // With entries the list is made visible. Otherwise it stays hidden, leaving only the
        // header.
        if(vehicleList.size() > 0){
            if(AppUtils.isNotNull(adapter)){
                recyclerView.setVisibility(View.VISIBLE);
                adapter.updateList(vehicleList);
            }else{
                recyclerView.setVisibility(View.VISIBLE);
                adapter = new PurposeAdapter(vehicleList);
                recyclerView.setAdapter(adapter);
            }
        }else{
            recyclerView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPurposeSelected(View view,int position) {
        ProgressDialog dialog=null;
        try {
            dialog = AppUtils.showProgressDialog(this,"");
            final JSONObject requestObject = new JSONObject();
            requestObject.put("applNo", vehicleList.get(position).getApplicationNo());
            requestObject.put("purCd",vehicleList.get(position).getPurposeCode());
            Log.e("Request_param",requestObject.toString());
            final RequestQueue requestQueue = getRequestQueue();
            final ProgressDialog finalDialog = dialog;
            final JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,"https://203.0.113.10/evahanws/apis/services/applDisposal/", requestObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("responce",response.toString());
                    AppUtils.dismissProgressDialog(finalDialog);
                    try {
                        if(response.has("msg")){
                            JSONObject jsonObject = response.getJSONObject("msg");
                            if(jsonObject.has("statusCode")){
                                int status = jsonObject.getInt("statusCode");
                                // 200 opens the success dialog with the vehicle's original
                                // numbers, and its OK button reloads the list. 400 shows the
                                // server message and keeps the screen. Any other status shows
                                // nothing.
                                if(status == 200){
                                   showSuccessDialog(registrationNo,chassisNo,mobileNo,jsonObject.getString("developerMessage"));
                                }else if(status == 400) {
                                    showMessageDialog(jsonObject.getString("developerMessage"));
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppUtils.dismissProgressDialog(finalDialog);
                    showMessageDialog(getString(R.string.vs_server_busy));
                }
            }
            ) {

                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    return params;
                }
                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
            requestQueue.add(jsObjRequest);
        }catch (Exception e){
            e.printStackTrace();
            AppUtils.dismissProgressDialog(dialog);
        }

    }
    /**
     * Non-cancelable dialog whose only exit is the OK button. Unlike showMessageDialogAndExit, it
     * leaves the activity open.
     */
    public void showMessageDialog(String msg) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.validation_diloge);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView message = (TextView) dialog.findViewById(R.id.text2);
        Button ok = (Button) dialog.findViewById(R.id.ok);
        message.setText(msg);
        dialog.show();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * The OK button reloads the vehicle's applications before dismissing. It passes the full
     * chassis number, which fetchDisposalDetails then cuts to its last five characters.
     */
    public void showSuccessDialog(final String regnNo, final String chasiNo, final String mobNo, String msg) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.success_diloge_box);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView message = (TextView) dialog.findViewById(R.id.text2);
        Button ok = (Button) dialog.findViewById(R.id.ok);
        message.setText(msg);
        dialog.show();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchDisposalDetails(regnNo,chasiNo,mobNo);
                dialog.dismiss();
            }
        });

    }
    /**
     * Used when the server rejects the vehicle. OK closes both the dialog and the activity.
     */
    public void showMessageDialogAndExit(String msg) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.validation_diloge);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView message = (TextView) dialog.findViewById(R.id.text2);
        Button ok = (Button) dialog.findViewById(R.id.ok);
        message.setText(msg);
        dialog.show();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_vehicle_service);
        if(AppUtils.isNotNull(getIntent())){
            String jsonArray = getIntent().getStringExtra("purArray");
            registrationNo = getIntent().getStringExtra("registrationNo");
            chassisNo = getIntent().getStringExtra("chassisNo");
            mobileNo = getIntent().getStringExtra("mobileNo");
            applicationNo = getIntent().getStringExtra("application_no");
            // If "purArray" is missing or is not a JSON array, the exception is caught, and
            // purposeArray keeps its empty default.
            try {
                purposeArray = new JSONArray(jsonArray);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        initViews();
    }
    @Override
    protected void onDestroy() {
        // Stops pending requests so their listeners do not touch views after destruction. Setting
        // the field to null makes getRequestQueue build a fresh queue if it is called again.
        if (volleyQueue != null) {
            volleyQueue.stop();
            volleyQueue = null;
        }
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation acts like the back button. The method returns true for every menu item.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }
}
