/*
 * Shows the signed-in user's applications whose status is "SU", and opens DisposedSubApplications
 * for the tapped one. Each onResume calls initViews, which clears applicationList, makes a new
 * adapter and reads the mobile number and user id from SessionManager. After a connectivity check
 * it calls fetchUserApplications, which posts both values and fills the list from the "trans"
 * array. showMessageDialog finishes the activity on OK, so the offline, 400 and network-error
 * cases all leave the screen. The request queue is created lazily and stopped in onDestroy.
 */
package com.selteza.mparivahan.shobhitwork.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.network.ConnectionChecker;
import com.selteza.mparivahan.session.SessionManager;
import com.selteza.mparivahan.shobhitwork.model.ApplicationItem2;
import com.selteza.mparivahan.shobhitwork.helper.AppHelper;
import com.selteza.mparivahan.shobhitwork.adapter.ApplicationAdapter;
import com.selteza.mparivahan.utility.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisposedApplications extends AppCompatActivity implements ApplicationAdapter.ItemClickListener {

    Toolbar toolbar;
    Context context;
    AppHelper helper;
    ConnectionChecker networkChecker;
    RecyclerView recyclerView;
    private ProgressBar progressBar;
    private ApplicationAdapter adapter;
    /**
     * Empty until initViews reads the session, and sent as the request body by
     * fetchUserApplications.
     */
    private String mobileNo = "";
    private String userId = "";
    /**
     * Positions passed to onItemOpened index this list. initViews clears it on every resume.
     */
    private ArrayList<ApplicationItem2> applicationList = new ArrayList<>();
    /**
     * Created on the first fetch and reused on later resumes. It is stopped in onDestroy and never
     * set back to null.
     */
    private RequestQueue queue;
    /**
     * Sets up only the toolbar. The list and the network load happen in onResume through
     * initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disposed);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
    }
    private void initViews() {
        recyclerView = (RecyclerView)findViewById(R.id.dis_recycler_view);
        progressBar = (ProgressBar) findViewById(R.id.mprogressBar);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        // called again on every resume, so drop the entries of the previous load
        applicationList.clear();
        adapter = new ApplicationAdapter(applicationList);
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
        SessionManager manager = new SessionManager(DisposedApplications.this);
        helper = new AppHelper(DisposedApplications.this);
        networkChecker = new ConnectionChecker(DisposedApplications.this);
        if(AppUtils.isNotNull(manager)){
            mobileNo = manager.getUser().getMobileNo();
            userId = manager.getUser().getUserId();
        }
        // Nothing is loaded and no message is shown unless both session values pass
        // AppUtils.isNotNull.
        if(AppUtils.isNotNull(mobileNo) && AppUtils.isNotNull(userId)){
            if(networkChecker.isConnected()){
                fetchUserApplications();
            }
            else{
                // The dialog's OK button finishes the activity, so an offline user leaves the
                // screen.
                showMessageDialog("Please check your Internet Connection");
            }

        }


    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }
    /**
     * The progress bar is shown here and hidden in both response listeners. If building the
     * request throws, the catch below leaves the bar visible.
     */
    private void fetchUserApplications() {
        try {
            progressBar.setVisibility(View.VISIBLE);
            if (queue == null) {
                queue = Volley.newRequestQueue(this);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobileNo", mobileNo);
            jsonObject.put("userId", userId);
            Log.e("request", jsonObject.toString());


            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10/evahanws/apis/services/getUserAppl/", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progressBar.setVisibility(View.GONE);
                    Log.e("data", response.toString());
                    try {
                        if (response.has("responseMsg")) {
                            JSONObject jsonObject1 = response.getJSONObject("responseMsg");
                            if (jsonObject1.has("statusCode")) {
                                // A 400 without "developerMessage" shows nothing and leaves the
                                // list empty.
                                if (jsonObject1.getInt("statusCode") == 400) {
                                    if (jsonObject1.has("developerMessage")) {
                                        showMessageDialog(jsonObject1.getString("developerMessage").toString());
                                    }

                                } else if (jsonObject1.getInt("statusCode") == 200) {
                                    // A 200 without "trans", or an entry missing any of the five
                                    // fields, throws into the catch below. Rows added before that
                                    // point are not pushed to the adapter.
                                    JSONArray userApps = response.getJSONArray("trans");
                                    for (int k = 0; k < userApps.length(); k++) {
                                        JSONObject jsonObject = userApps.getJSONObject(k);
                                        JSONObject evVahan = jsonObject.getJSONObject("evVahan");
                                        String applNo = evVahan.getString("applicationNumber");
                                        String regnNo = evVahan.getString("registrationNumber");
                                        String engineNo = evVahan.getString("engineNumber");
                                        String chaasiNo = evVahan.getString("chassisNumber");
                                        String status=evVahan.getString("status");
                                         // Only entries whose status equals "SU", ignoring case,
                                         // are listed.
                                         if(status.equalsIgnoreCase("SU")){
                                             // The loop index is appended to the application
                                             // number, so "AB123" at index 2 becomes "AB123-2".
                                             // The mobile number comes from the session, not from
                                             // the response.
                                             ApplicationItem2 item = new ApplicationItem2(applNo+"-"+String.valueOf(k), regnNo, engineNo, chaasiNo,mobileNo);
                                             applicationList.add(item);
                                         }

                                    }
                                    // With no "SU" entries, the adapter keeps the list that
                                    // initViews already cleared.
                                    if (applicationList.size() > 0) {
                                        if (AppUtils.isNotNull(adapter)) {
                                            adapter.updateList(applicationList);
                                        } else {
                                            adapter = new ApplicationAdapter(applicationList);
                                            recyclerView.setAdapter(adapter);
                                        }
                                    }

                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    progressBar.setVisibility(View.GONE);
                    // The dialog finishes the activity on OK, so the user cannot retry from this
                    // screen.
                    showMessageDialog("Server busy please check after some time!");
                }
            }) {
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
            // The first attempt waits 30 s and one retry is allowed. With a multiplier of 1.0, the
            // retry waits 60 s.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
            queue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemPressed(View view, int position) {

    }

    /**
     * OK both dismisses the dialog and finishes the activity. It is used for the offline case,
     * server errors and 400 responses alike.
     */
    public void showMessageDialog(String msg) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.validation_diloge);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView message = (TextView) dialog.findViewById(R.id.text2);
        Button ok = (Button) dialog.findViewById(R.id.ok);
        message.setText(msg);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();


    }

    @Override
    public void onItemOpened(View view, int position) {
        Intent intent = new Intent(this, DisposedSubApplications.class);
        Bundle bun = new Bundle();
        bun.putString("regnNo", applicationList.get(position).getRegnNo());
        bun.putString("chasiNo", applicationList.get(position).getChasiNo());
        bun.putString("mobileNo", applicationList.get(position).getMobileNo());
        intent.putExtras(bun);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }
    @Override
    public void onItemLongPressed(View view, int position) {

    }
    @Override
    public void onResume() {
        super.onResume();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Cancels requests still in flight, so their listeners do not update a destroyed screen.
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }
}
