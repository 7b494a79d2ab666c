/*
 * Shows the fees due for an application and drives its payment through a chain of server calls.
 * onCreate reads the application number, registration number and purpose codes from the intent,
 * and fetchFeeDetails fills the fee rows and the total. The payment button then disables itself
 * and calls fetchApplicationStatus, which calls submitPayment only when no checked status is "0".
 * When the payment reply carries a testingUrl, openPaymentUrl requests it, and a 200 status there
 * leads to the success dialog, which opens the receipt screen. All calls share one lazily created
 * Volley queue built on the application context and stopped in onDestroy. Each call opens its own
 * progress dialog, which both its reply and error listeners dismiss.
 */
package com.selteza.mparivahan.shobhitwork.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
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
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.network.ConnectionChecker;
import com.selteza.mparivahan.shobhitwork.adapter.FeeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeesDetails extends AppCompatActivity {

    RecyclerView recyclerView;
    LinearLayout feesLayout;
    TextView totalAmount;
    /**
     * Holds the chassis number under key c1 in the preferences file my; fetchFeeDetails reads it
     * from there.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    NestedScrollView scrollView;
    Toolbar toolbar;
    Button paymentButton;
    ConnectionChecker connectionChecker;
    Intent intent;
    String applNo;
    String regdNo;
    String stateValue;
    /**
     * Purpose codes from the intent extra purpose_code_list. The same list is sent first for the
     * fee lookup and later for the payment.
     */
    ArrayList<Integer> purposeCodes;

    /**
     * Replaced by a fresh map for each fee entry, so the rows in feeRows never share a map.
     */
    HashMap<String, String> feeRow;
    /**
     * Rows handed to FeeAdapter, each keyed sr, purCd, feeHeadDescr, feeAmount, fineAmount and
     * totalAmount. The list is never cleared, so each fee reply appends to it.
     */
    List<HashMap<String, String>> feeRows = new ArrayList<>();
    /**
     * Status values gathered by fetchApplicationStatus. The list is cleared at the start of each
     * call, so a repeated tap starts from an empty list.
     */
    ArrayList<String> statusList = new ArrayList<>();
    /**
     * Set to the last value of feeFineFinalTotalAmount; it stays 0.0 if that array cannot be read.
     */
    double totalFee;
    private RequestQueue requestQueue;

    /**
     * Creates the queue on first use from the application context, so it holds no reference to
     * this activity, and returns the same queue to every later call.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Posts the purpose codes, application number, chassis suffix and registration number. It then
     * parses either an error message, or the fee list and total, from the reply.
     */
    private void fetchFeeDetails(List<Integer> purposeCodes) {
        try {
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage("Please wait ..");
            dialog.show();
            HashMap<String, String> purposeCodeMap = new HashMap<String, String>();
            RequestQueue queue = getRequestQueue();
            // Each code becomes a key of the purCdsForFee object with a null value, so duplicate
            // codes collapse: codes 5, 5 and 12 give the two keys "5" and "12". A null
            // purposeCodes list throws here, after the progress dialog is shown, and the outer
            // catch prints the exception.
            for (int i = 0; i < purposeCodes.size(); i++) {
                purposeCodeMap.put(Integer.toString(purposeCodes.get(i)), null);
            }
            JSONObject jsonPurCds = new JSONObject(purposeCodeMap);
            JSONObject jsonBody = new JSONObject();
            // Only the last five characters of the stored chassis number are sent; for example,
            // ABCDE12345 gives 12345. With nothing stored, the default empty string makes
            // substring throw, and no request is queued.
            String chasinoPref = prefs.getString("c1", "");
            String chasinNumber = chasinoPref.substring((chasinoPref.length() - 5), (chasinoPref.length()));
            jsonBody.put("purCdsForFee", jsonPurCds);
            jsonBody.put("applNo", applNo);
            jsonBody.put("chasiNo", chasinNumber);
            jsonBody.put("regnNo", regdNo);
            Log.i("LOG_VOLLEY", jsonBody.toString());
            Log.i("LOG_VOLLEY", jsonBody.toString());
            // This request keeps Volley's default retry policy, unlike the other requests here,
            // which set their own timeouts.
            queue.add(new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10/evahanws/apis/services/getFeeDetails/", jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    dialog.dismiss();
                    Log.i("mytest", response.toString());
                    // A msg key means the server refused the lookup. Its developerMessage is
                    // shown, and OK closes the screen.
                    if (response.has("msg")) {
                        try {
                            JSONObject msgobj = response.getJSONObject("msg");
                            showMessageDialog(msgobj.getString("developerMessage"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            JSONObject feesobj = response.getJSONObject("fees");
                            JSONArray feesArr = feesobj.getJSONArray("fees");
                            // The total is the last element of feeFineFinalTotalAmount; for
                            // example, [120.0, 20.0, 140.0] gives 140.0. Because it is read before
                            // the rows, an empty array makes getDouble(-1) throw, so no rows are
                            // parsed and totalFee keeps its earlier value.
                            JSONArray feeFineTotal = response.getJSONArray("feeFineFinalTotalAmount");
                            int totalCount = feeFineTotal.length();
                            totalFee = feeFineTotal.getDouble(totalCount - 1);
                            for (int i = 0; i < feesArr.length(); i++) {
                                int count = i + 1;
                                feeRow = new HashMap<String, String>();
                                JSONObject feeObj = feesArr.getJSONObject(i);
                                String purCd = feeObj.getString("purCd");
                                String feeHeadDescr = feeObj.getString("feeHeadDescr");
                                String feeAmount = feeObj.getString("feeAmount");
                                String fineAmount = feeObj.getString("fineAmount");
                                String totalAmount = feeObj.getString("totalAmount");
                                feeRow.put("sr", Integer.toString(count));
                                feeRow.put("purCd", purCd);
                                feeRow.put("feeHeadDescr", feeHeadDescr);
                                feeRow.put("feeAmount", feeAmount);
                                feeRow.put("fineAmount", fineAmount);
                                feeRow.put("totalAmount", totalAmount);
                                feeRows.add(feeRow);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // Prefixes the rupee sign to Double.toString, so a total of 140 is
                            // shown as 140.0. Any exception here is swallowed.
                            totalAmount.setText("\u20b9" + " " + Double.toString(totalFee));
                        } catch (Exception e) {
                        }
                        // With no rows, the fee section is made INVISIBLE, which keeps its space
                        // in the layout. Otherwise a new FeeAdapter is built over the whole
                        // feeRows list.
                        if (!feeRows.isEmpty()) {
                            feesLayout.setVisibility(View.VISIBLE);
                            FeeAdapter adapter = new FeeAdapter(FeesDetails.this, feeRows);
                            recyclerView.setAdapter(adapter);
                        } else {
                            feesLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                    showMessageDialog("Server Busy Please try After some time!");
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
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts the purpose codes as purCds, the application number and a fixed userType. It reacts
     * only to a testingUrl or responseMessage key in the reply; any other reply just closes the
     * progress dialog.
     */
    private void submitPayment(List<Integer> purposeCodes) {
        try {
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage("Please wait ..");
            dialog.show();
            HashMap<String, String> purposeCodeMap = new HashMap<String, String>();
            RequestQueue queue = getRequestQueue();
            for (int i = 0; i < purposeCodes.size(); i++) {
                purposeCodeMap.put(Integer.toString(purposeCodes.get(i)), null);
            }
            JSONObject jsonPurCds = new JSONObject(purposeCodeMap);
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("purCds", jsonPurCds);
            jsonBody.put("applNo", applNo);
            jsonBody.put("userType", "mParivahan");
            Log.i("LOG_VOLLEY", jsonBody.toString());
            Log.i("LOG_VOLLEY", jsonBody.toString());
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10/evahanws/apis/services/updateAndDoPaymentVehicleRelated/", jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.i("LOG_VOLLEY", response.toString());
                    dialog.dismiss();
                    try {
                        // testingUrl takes priority: when it is present, responseMessage is not
                        // read, and the URL is requested next through openPaymentUrl.
                        if (response.has("testingUrl")) {
                            String paymentUrl = response.getString("testingUrl");
                            Log.e("url for Bypass Payment", paymentUrl);
                            openPaymentUrl(paymentUrl);
                        } else if (response.has("responseMessage")) {
                            JSONObject jobj = response.getJSONObject("responseMessage");
                            showMessageDialog(jobj.getString("developerMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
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
            int socketTimeout = 50000;
            // Zero retries with a 50-second timeout: Volley sends the payment request once and
            // reports a timeout after 50 seconds instead of resending it.
            DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);
            request.setRetryPolicy(policy);
            queue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends a GET to the URL returned by the payment call, and turns the msg or responseMsg status
     * in its reply into a success or message dialog.
     */
    private void openPaymentUrl(String url) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait ..");
        dialog.show();

        RequestQueue queue = getRequestQueue();
        // Trims the URL and replaces every | with &; for example, pay?a=1|b=2 becomes pay?a=1&b=2
        // before it is used as the request URL.
        String requestUrl = url.trim().replace('|', '&');
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, requestUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dialog.dismiss();
                Log.e("data", response.toString());
                // A msg.statusCode of 200 opens the success dialog; any other code shows the
                // pending-transaction message from resources.
                if (response.has("msg")) {
                    try {
                        JSONObject msgobj = response.getJSONObject("msg");
                        if (msgobj.getInt("statusCode") == 200) {
                            showSuccessDialog("We are delighted to inform you that we recived your Payment");
                        } else {
                            showMessageDialog(getResources().getString(R.string.ypur_transaction_will_be_in_pending));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // This check is independent of msg, so a reply carrying both keys can show two
                // dialogs. Here only statusCode 400 shows the busy message.
                if (response.has("responseMsg")) {
                    try {
                        JSONObject responseMsg = response.getJSONObject("responseMsg");
                        if (responseMsg.getInt("statusCode") == 400) {
                            showMessageDialog("Server Busy Please try After some time!");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                dialog.dismiss();
            }
        }) {
            @Override
            public Map getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                return params;
            }
        };
        int socketTimeout = 30000;// 30 seconds
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0F);
        request.setRetryPolicy(policy);
        queue.add(request);
    }


    /**
     * Posts the application number and checks every reported module status before payment is
     * allowed. It re-enables the payment button on both reply and error, because the click handler
     * disabled it.
     */
    private void fetchApplicationStatus() {
        statusList.clear();
        try {

            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage("Please wait ..");
            dialog.show();
            RequestQueue queue = getRequestQueue();
            JSONObject jsonbody = new JSONObject();
            jsonbody.put("applNo", applNo);
            Log.e("request param", jsonbody.toString());
            Log.i("Appstatus_req", jsonbody.toString().toString());
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10/evahanws/apis/services/applicationStatus/", jsonbody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    dialog.dismiss();
                    paymentButton.setEnabled(true);
                    paymentButton.setAlpha(1.0f);
                    Log.i("AppStatus_res", response.toString());
                    try {
                        // Collects the status from each vahanEserviceStatus entry of each
                        // applicationStatus item, skipping the module named Payment of Service in
                        // any letter case. An item without that array is passed over.
                        JSONArray jsonArray = response.getJSONArray("applicationStatus");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jobj = jsonArray.getJSONObject(i);
                            if (jobj.has("vahanEserviceStatus")) {
                                JSONArray statusArry = jobj.getJSONArray("vahanEserviceStatus");
                                for (int j = 0; j < statusArry.length(); j++) {
                                    JSONObject jobj2 = statusArry.getJSONObject(j);
                                    String modulName = jobj2.getString("modulName");
                                    String status = jobj2.getString("status");
                                    if (!modulName.equalsIgnoreCase("Payment of Service")) {
                                        statusList.add(status);
                                    }

                                }
                            }
                        }
                        Log.e("ARRAlIST_sTATUS", statusList.toString());

                        // Any "0" blocks payment. For example, statuses 1, 0, 1 show the
                        // pending-task message, while 1, 1 go on to submitPayment with the
                        // intent's purpose codes. An empty list does nothing beyond the button
                        // having been re-enabled.
                        if (!statusList.isEmpty()) {
                            if (statusList.contains("0")) {
                                showMessageDialog("Payment is disabled due to application is not complete for payment, Kindly see pending task.");
                            } else {
                                submitPayment(purposeCodes);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    paymentButton.setEnabled(true);
                    paymentButton.setAlpha(1.0f);
                    dialog.dismiss();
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
            DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0F);
            request.setRetryPolicy(policy);
            // Empties the whole response cache of the shared queue, not just this request's entry,
            // before the request is added.
            queue.getCache().clear();
            queue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * OK dismisses the dialog and finishes the activity. Unlike the success dialog, this one stays
     * cancelable, so back or an outside tap closes only the dialog and the screen stays open.
     */
    public void showMessageDialog(String errorMessage) {

        final Dialog dialog = new Dialog(FeesDetails.this);
        dialog.setContentView(R.layout.validation_diloge);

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
     * Non-cancelable, so the user must tap OK. OK opens the receipt screen with the application
     * number under application_id, then finishes this activity.
     */
    public void showSuccessDialog(String errorMessage) {

        final Dialog dialog = new Dialog(FeesDetails.this);
        dialog.setContentView(R.layout.success_message_diloge);
        dialog.setCancelable(false);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView text = dialog.findViewById(R.id.text2);
        Button okay = dialog.findViewById(R.id.ok);
        text.setText(errorMessage);
        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(FeesDetails.this, Print_Receipt_After_Payment.class);
                intent.putExtra("application_id", applNo);
                startActivity(intent);
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fees_details);
        paymentButton = findViewById(R.id.payment_button);
        scrollView = (NestedScrollView) findViewById(R.id.nested_view);
        recyclerView = (RecyclerView) findViewById(R.id.reycle_view);
        totalAmount = (TextView) findViewById(R.id.total_amount);
        prefs = getApplicationContext().getSharedPreferences("my", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        connectionChecker = new ConnectionChecker(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(FeesDetails.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        scrollView.getParent().requestChildFocus(scrollView, scrollView);
        //Toolbar Creation Code
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Fee Details ");

        //Widget Binding
        feesLayout = findViewById(R.id.linear_upto_layout);

        intent = getIntent();
        if (intent != null) {
            applNo = getIntent().getStringExtra("applNo");
            regdNo = getIntent().getStringExtra("regd_no");
            stateValue = getIntent().getStringExtra("state_value");
            purposeCodes = intent.getIntegerArrayListExtra("purpose_code_list");
            if (connectionChecker.isConnected()) {
                fetchFeeDetails(purposeCodes);
            } else {
                showMessageDialog("Please Check Your Internet Connection!");
            }
        }
        // Disabling the button and dimming it to half opacity blocks repeated taps while the
        // status check runs. The status reply or error restores full opacity and enables it again;
        // the offline branch never disables it.
        paymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectionChecker.isConnected()) {
                    paymentButton.setEnabled(false);
                    paymentButton.setAlpha(0.5f);
                    fetchApplicationStatus();
                } else {
                    showMessageDialog("Please Check Your Internet Connection!");
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
