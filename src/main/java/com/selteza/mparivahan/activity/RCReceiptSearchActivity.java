/*
 * Lets the user look up recent tax receipts by registration number. A tap on the search card
 * checks connectivity and validates the typed number, then sends one JSON request through the
 * Retrofit ApiService. The returned receipts are listed in a RecyclerView, or a dialog says there
 * are none. The pending call is kept in receiptCall so onDestroy can cancel it, and the failure
 * callback ignores cancelled calls. Both the system back key and the back icon go through
 * navigateTo, which starts the home screen in a fresh task and finishes this one.
 */
package com.selteza.mparivahan.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.adapter.ReceiptAdapter;
import com.selteza.mparivahan.network.ConnectionChecker;
import com.selteza.mparivahan.database.DatabaseHelper;
import com.selteza.mparivahan.l.ReceiptListResponse;
import com.selteza.mparivahan.utility.ApiService;
import com.selteza.mparivahan.utility.ServiceProvider;

import io.fabric.sdk.android.Fabric;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;

import org.json.JSONObject;

public class RCReceiptSearchActivity extends AppCompatActivity {
    public ImageView statusImage;
    public TextView statusText;
    EditText rcNoEditText;
    CardView searchCard;
    String rcNumber;
    ImageView backButton;
    ApiService apiService;
    HashMap<String, Object> requestParams;
    /**
     * Filled on each search with the same two keys, so repeated searches overwrite the entries
     * instead of adding to the map.
     */
    HashMap<String, String> requestHeaders;
    ReceiptAdapter receiptAdapter;
    private RecyclerView receiptList;
    private RelativeLayout noDataLayout;
    private DatabaseHelper appSession;
    private ConnectionChecker connectionChecker;
    /**
     * Holds only the most recent search; a new tap replaces it, so onDestroy can cancel just the
     * latest call.
     */
    private Call<ReceiptListResponse> receiptCall;

    /**
     * Builds the request body with org.json, then reparses its string form with Gson's JsonParser
     * so the result is the Gson JsonObject type the ApiService takes. If building fails, the stack
     * trace is printed and null is returned.
     */
    private JsonObject createReceiptRequest(String vrn, int purposeCode) {
        JsonObject json = new JsonObject();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("regn_no", vrn);
            jsonObject.put("pur_cd", purposeCode);
            JsonParser jsonParser = new JsonParser();
            // The cast holds because a JSON object's text always parses back to a Gson JsonObject.
            return (JsonObject) jsonParser.parse(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hiding soft Keyboard
     *
     * @param editText the editText
     */
    private void hideKeyboard(EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // A flag value of 0 hides the keyboard whether it was opened explicitly or implicitly.
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private void navigateTo(Class destinationActivity) {
        Intent intent = new Intent(this, destinationActivity);
        // CLEAR_TASK only takes effect together with NEW_TASK, so the back stack is wiped and the
        // destination becomes the root of a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        // Finishing here keeps this screen from being resumed once the new task has replaced it.
        finish();
    }

    private void showNoReceiptDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("You don't have any recent tax Receipt.");
        // Not cancelable, so only the Ok button closes the dialog.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.show();
    }

    private void bindViews() {
        rcNoEditText = (EditText) findViewById(R.id.rc_no_et);
        searchCard = (CardView) findViewById(R.id.search_card);
        statusImage = (ImageView) findViewById(R.id.status_img);
        statusText = (TextView) findViewById(R.id.status_txt);
        receiptList = (RecyclerView) findViewById(R.id.tax_receipt);
        noDataLayout = (RelativeLayout) findViewById(R.id.no_data_content);
        backButton = (ImageView) findViewById(R.id.back_btn);
    }

    @Override
    public void onBackPressed() {
        navigateTo(HomeActivityDesign.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is null until the first search, because the call is created only in the search
        // handler.
        if (receiptCall != null) {
            receiptCall.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is started before the layout is inflated, so failures during setup are
        // also captured.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_tax_receipt_rcsearch);
        bindViews();
        appSession = DatabaseHelper.getInstance(this);
        connectionChecker = new ConnectionChecker(this);
        // A single Retrofit service instance is created here and reused for every search on this
        // screen.
        apiService = ServiceProvider.getInstance().create(ApiService.class);
        requestParams = new HashMap<>();
        requestHeaders = new HashMap<>();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateTo(HomeActivityDesign.class);
            }
        });
        searchCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectionChecker.isConnected()) {
                    // The number is read once per tap, and the keyboard is hidden before
                    // validation so an error icon is not covered.
                    rcNumber = rcNoEditText.getText().toString();
                    hideKeyboard(rcNoEditText);
                    // Accepts only input of at least five characters with no spaces that is
                    // neither all digits nor all letters. For example, "MH12AB1234" is sent, "MH1
                    // 2" gets pay_tax_error, and "12345" or "ABCDE" get valid_rc_no.
                    if (rcNumber.length() == 0 || rcNumber.length() < 5 || rcNumber.contains(" ")) {
                        rcNoEditText.setError(getResources().getString(R.string.pay_tax_error));
                    } else if (!rcNoEditText.getText().toString().matches("^[0-9]*$") && !rcNoEditText.getText().toString().matches("[a-zA-Z]+")) {
                        // Add required headers
                        requestHeaders.put("Content-Type", "application/json");
                        requestHeaders.put("Accept", "application/json");
                        // This is final so that both callbacks can dismiss it, and each callback
                        // dismisses it before doing anything else, unless the search was cancelled.
                        final ProgressDialog progressDialog = new ProgressDialog(RCReceiptSearchActivity.this);
                        progressDialog.setMessage(getResources().getString(R.string.please_wait));
                        progressDialog.show();
                        // The body carries the typed number as regn_no and the fixed purpose code
                        // 58 as pur_cd. enqueue runs the call in the background, and Retrofit
                        // delivers both callbacks on the main thread, so they can touch views
                        // directly.
                        receiptCall = apiService.send(createReceiptRequest(rcNumber, 58), requestHeaders);
                        receiptCall.enqueue(new Callback<ReceiptListResponse>() {
                            @Override
                            public void onResponse(Call<ReceiptListResponse> call, Response<ReceiptListResponse> response) {
                                progressDialog.dismiss();
                                // Success requires an HTTP 2xx status and a non-empty receipt
                                // list. An error status, an empty list and a network failure all
                                // lead to the same "no receipt" dialog.
                                if (response.isSuccessful() && response.body().getReceipts().size() > 0) {
                                    receiptAdapter = new ReceiptAdapter(RCReceiptSearchActivity.this, response.body().getReceipts());
                                    // A new adapter and layout manager are attached on every
                                    // successful search, so the list shows only the latest
                                    // results.
                                    receiptList.setHasFixedSize(true);
                                    receiptList.setAdapter(receiptAdapter);
                                    receiptList.setLayoutManager(new LinearLayoutManager(RCReceiptSearchActivity.this));
                                    // The placeholder is hidden only after the list has data, so
                                    // it stays visible until the first successful search.
                                    noDataLayout.setVisibility(View.GONE);
                                    receiptList.setVisibility(View.VISIBLE);
                                } else {
                                    showNoReceiptDialog();
                                }
                            }

                            @Override
                            public void onFailure(Call<ReceiptListResponse> call, Throwable t) {
                                // A search cancelled when the screen closed shows nothing.
                                if (call.isCanceled()) {
                                    return;
                                }
                                progressDialog.dismiss();
                                showNoReceiptDialog();
                            }
                        });

                    } else {
                        // Reached for all-digit or all-letter input; focus moves to the field so
                        // the error is shown at once.
                        rcNoEditText.requestFocus();
                        rcNoEditText.setError(getString(R.string.valid_rc_no));
                    }
                } else {
                    // When offline, nothing is read or validated and no request is made.
                    Toast.makeText(RCReceiptSearchActivity.this,getResources().getString(R.string.con_fail),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
