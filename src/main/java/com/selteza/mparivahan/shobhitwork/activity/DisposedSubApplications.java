/*
 * Lists a vehicle's paid applications that can be disposed of, and sends the disposal request for
 * the one the user picks. On creation the activity reads the registration, chassis and mobile
 * numbers from the launching intent and, if online, posts them to the disposal-details service.
 * The parsed entries fill the shared applications list that the RecyclerView shows. Tapping a row
 * stores that row's application number and purpose code in fields and opens a confirm dialog, and
 * only that dialog's dispose button calls disposeApplication, which posts those two fields. Both
 * requests run on one lazily created Volley queue that onDestroy stops, and every message dialog
 * closes the activity when it is dismissed.
 */
package com.selteza.mparivahan.shobhitwork.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.network.ConnectionChecker;
import com.selteza.mparivahan.shobhitwork.adapter.ApplicationAdapter2;
import com.selteza.mparivahan.shobhitwork.model.ApplicationItem;
import com.selteza.mparivahan.utility.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the adapter's click listener, so onItemClick receives the position of the tapped row in
 * the applications list.
 */
public class DisposedSubApplications extends AppCompatActivity implements ApplicationAdapter2.ItemClickListener {
    Toolbar toolbar;
    Context context;
    ConnectionChecker connectionChecker;
    private ProgressBar progressBar;
    RecyclerView recyclerView;
    /**
     * Backs the adapter from initialize onward. The details reply appends to it and onItemClick
     * indexes into it by position, so its order must match the rows the adapter shows.
     */
    private ArrayList<ApplicationItem> applications = new ArrayList<>();
    private ApplicationAdapter2 adapter;
    /**
     * regnNo, chasiNo and mobileNo are read once from the intent extras in initialize and sent by
     * fetchDisposalDetails.
     */
    String regnNo;
    String chasiNo;
    String mobileNo;
    /**
     * Set by onItemClick from the tapped row and read by disposeApplication after the user
     * confirms; both stay null until a row is tapped.
     */
    String purCd;
    String applNo;
    /**
     * Created on first use by either request method and reused by the other; onDestroy stops it if
     * it exists.
     */
    private RequestQueue requestQueue;

    /**
     * Wires the list to its adapter before any data arrives, then reads the intent extras and
     * starts the details request. The launching intent must carry an extras bundle with regnNo,
     * chasiNo and mobileNo, because the bundle is read directly.
     */
    private void initialize() {
        recyclerView = findViewById(R.id.sub_recycler_view);
          progressBar = findViewById(R.id.mprogressBar);
        LinearLayoutManager layoutManager = new LinearLayoutManager(DisposedSubApplications.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ApplicationAdapter2(applications);
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
        connectionChecker = new ConnectionChecker(this);
            Bundle extras = getIntent().getExtras();
            regnNo = extras.getString("regnNo");
            chasiNo = extras.getString("chasiNo");
            mobileNo = extras.getString("mobileNo");
            Log.e("values", regnNo + "-" + chasiNo + "-" + mobileNo);
            // Offline, only a message dialog appears, and its OK button closes this screen, so no
            // list is ever fetched.
            if (connectionChecker.isConnected()) {
                fetchDisposalDetails();
            } else {
                showMessageDialog("Please check your Internet Connection");
            }

    }

    /**
     * Posts the registration number, the chassis suffix and the mobile number, then fills the
     * applications list from the trans array of the reply. Any exception while the request is
     * being built is printed, and no request is queued.
     */
    private void fetchDisposalDetails() {
        try {

            progressBar.setVisibility(View.VISIBLE);

            // Reuses the field queue, creating it on the first call so both request methods share
            // one queue.
            RequestQueue queue = requestQueue != null ? requestQueue : (requestQueue = Volley.newRequestQueue(DisposedSubApplications.this));

            JSONObject params = new JSONObject();
            // A chassis number shorter than five characters makes the chasiNo substring below
            // throw; the outer catch prints it and nothing is sent.
            params.put("regnNo", regnNo);
            // only the last five characters of the chassis number are sent
            params.put("chasiNo", chasiNo.substring((chasiNo.length() - 5)));
            params.put("mobileNo", mobileNo);

            Log.e("request", "https://203.0.113.10/evahanws/apis/services/getDetailsforDisposalAftPymt/" + "\n" + params.toString());

            JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10/evahanws/apis/services/getDetailsforDisposalAftPymt/", params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            progressBar.setVisibility(View.GONE);

                            Log.e("data", response.toString());

                            try {
                                // Treats the reply as an error whenever the text developerMessage
                                // appears anywhere in its JSON, then reads the message from
                                // responseMsg. If that key sits elsewhere, getJSONObject throws,
                                // and the catch below only prints the exception.
                                if (response.toString().contains("developerMessage")) {
                                    JSONObject responseMsg = response.getJSONObject("responseMsg");
                                    String message = responseMsg.getString("developerMessage");

                                    showMessageDialog(message);

                                } else {
                                    // Each trans entry supplies purCd directly, its application
                                    // and registration numbers from evVahan, and its label from
                                    // tmPurposeMast. A missing key in any entry throws, which
                                    // stops parsing before the adapter is updated.
                                    JSONArray trans = response.getJSONArray("trans");

                                    for (int i = 0; i < trans.length(); i++) {

                                        JSONObject trans1 = trans.getJSONObject(i);
                                        String purcd = trans.getJSONObject(i).getString("purCd");
                                        JSONObject evVahan = trans1.getJSONObject("evVahan");
                                        // These locals shadow the fields of the same names, so the
                                        // loop never changes the applNo or regnNo fields.
                                        String applNo = evVahan.getString("applicationNumber");
                                        String regnNo = evVahan.getString("registrationNumber");
                                        JSONObject tmPurposeMast = trans1.getJSONObject("tmPurposeMast");
                                        String purdiscripation = tmPurposeMast.getString("description");
                                        // Entries labelled exactly Smart Card Fee or Postal Fee
                                        // are left out. For example, a reply with those two plus
                                        // one other purpose yields a single row.
                                        if (!purdiscripation.equals("Smart Card Fee") && !purdiscripation.equals("Postal Fee")) {
                                            ApplicationItem applicationItem = new ApplicationItem(applNo, regnNo, purdiscripation, purcd);
                                            applications.add(applicationItem);
                                        }
                                    }

                                    // When no rows were kept, nothing is shown and no dialog
                                    // appears. Otherwise the list goes to the existing adapter, or
                                    // to a new adapter set on the view if none exists.
                                    if (applications.size() > 0) {

                                        if (AppUtils.isNotNull(adapter)) {
                                            adapter.updateList(applications);
                                        } else {
                                            adapter = new ApplicationAdapter2(applications);
                                            recyclerView.setAdapter(adapter);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    progressBar.setVisibility(View.GONE);
                    showMessageDialog("Server busy please check after some time!");
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();

                    return headers;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };

            int socketTimeout = 30000;// 30 seconds
            // Gives each attempt a 30-second timeout and allows one retry with a backoff
            // multiplier of 1.0. The retry therefore also waits 30 seconds, about 60 seconds in
            // all before the error listener runs.
            DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0F);
            postRequest.setRetryPolicy(policy);
            queue.add(postRequest);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Posts the applNo and purCd stored by onItemClick. It must run only after a row was tapped,
     * because it reads those fields rather than taking arguments.
     */
    private void disposeApplication() {
        try {

            progressBar.setVisibility(View.VISIBLE);

            RequestQueue queue = requestQueue != null ? requestQueue : (requestQueue = Volley.newRequestQueue(DisposedSubApplications.this));

            JSONObject params = new JSONObject();
            params.put("applNo", applNo);
            params.put("purCd", purCd);


            Log.e("dispose_request", "https://203.0.113.10/evahanws/apis/services/applDisposalAftPymt/" + "\n" + params.toString());

            JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10/evahanws/apis/services/applDisposalAftPymt/", params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            progressBar.setVisibility(View.GONE);

                            Log.e("data", response.toString());

                            try {
                                // Only a statusCode of 400 or 200 inside responseMsg shows a
                                // dialog, and in both cases the dialog shows the developerMessage.
                                // For 400 a missing message shows nothing; for 200 a missing
                                // message throws and is printed. Any other code gives no feedback
                                // beyond hiding the progress bar.
                                if (response.has("responseMsg")) {
                                    JSONObject responseMsg = response.getJSONObject("responseMsg");
                                    if (responseMsg.has("statusCode")) {
                                        if (responseMsg.getInt("statusCode") == 400) {
                                            if (responseMsg.has("developerMessage")) {
                                                String message = responseMsg.getString("developerMessage");
                                                showMessageDialog(message);
                                            }
                                        } else if (responseMsg.getInt("statusCode") == 200) {
                                            String message = responseMsg.getString("developerMessage");
                                            showMessageDialog(message);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    progressBar.setVisibility(View.GONE);
                    showMessageDialog("Server busy please check after some time!");
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();

                    return headers;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };

            int socketTimeout = 30000;// 30 seconds
            // Same timing as the details request: 30 seconds per attempt and one retry.
            DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0F);
            postRequest.setRetryPolicy(policy);
            queue.add(postRequest);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(View view, int pos) {
        purCd = applications.get(pos).getPurCd();
        applNo = applications.get(pos).getApplicationNumber();
        showConfirmDialog("You are about to dispose of your application.\nYou will loose all your saved data and your payment will also be lost.\nAre you sure ?");
    }

    /**
     * Shows a non-cancelable dialog with the given text. Its only button dismisses the dialog and
     * finishes the activity, so every message shown here, error or success, ends this screen.
     */
    public void showMessageDialog(String errorMessage) {

        final Dialog dialog = new Dialog(DisposedSubApplications.this);

        dialog.setContentView(R.layout.validation_diloge);
        dialog.setCancelable(false);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView text = dialog.findViewById(R.id.text2);
        Button okay = dialog.findViewById(R.id.ok);

        text.setText(errorMessage);

        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Cancel only closes the dialog and keeps the list. Dispose checks connectivity at tap time
     * and, if online, closes the dialog and starts the disposal request.
     */
    public void showConfirmDialog(String errorMessage) {

        final Dialog dialog = new Dialog(DisposedSubApplications.this);

        dialog.setContentView(R.layout.dispos_diloge);
        dialog.setCancelable(false);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView text = dialog.findViewById(R.id.text2);
        Button dis_item = dialog.findViewById(R.id.dis_item);
        Button dis_cancel = dialog.findViewById(R.id.dis_cancel);

        text.setText(errorMessage);

        dis_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dis_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectionChecker.isConnected()) {
                    dialog.dismiss();
                    disposeApplication();
                } else {
                    // Offline, the confirm dialog stays open while the message dialog appears over
                    // it, and that dialog's OK button finishes the activity.
                    showMessageDialog("Please check your Internet Connection");
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disposed_sub_applications);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
