/*
 * Fetches and lists a vehicle's failed payment transactions. onCreate passes the two intent extras
 * to fetchFailedTransactions, which posts them as JSON. The reply callback either fills the list
 * with one text line per transaction or hands a message to showMessageAndFinish. That dialog
 * cannot be cancelled, so every outcome other than a filled list ends with the user pressing OK
 * and the screen closing. The progress bar is shown before the request and hidden again in both
 * callbacks.
 */
package com.selteza.mparivahan.shobhitwork.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.selteza.mparivahan.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The failed transactions of a vehicle (extras reg_no, chassi_no: its registration number and the
 * chassis number's last five characters): one line each, or a message when there are none.
 */
public class CheckFailedTransactionsListActivity extends AppCompatActivity {
    ProgressBar progressBar;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vs3_activity_failed_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The toolbar was set as the action bar on the line above, so getSupportActionBar does not
        // return null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.vs3_failed_transactions);
        progressBar = (ProgressBar) findViewById(R.id.mprogressBar);
        listView = (ListView) findViewById(R.id.vs3_failed_list);
        // A missing extra arrives as null, and JSONObject.put removes the key for a null value, so
        // that field is left out of the request body.
        fetchFailedTransactions(getIntent().getStringExtra("reg_no"), getIntent().getStringExtra("chassi_no"));
    }

    private void fetchFailedTransactions(String regnNo, String chassisNo) {
        JSONObject body = new JSONObject();
        try {
            body.put("regnNo", regnNo);
            body.put("chasiNo", chassisNo);
        } catch (JSONException e) {
            // With constant names and string values put cannot fail here, so the checked exception
            // is only rethrown unchecked.
            throw new IllegalStateException(e);
        }
        progressBar.setVisibility(View.VISIBLE);
        // Each fetch makes its own queue, and both callbacks stop it once the single request is
        // answered.
        final RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(new JsonObjectRequest(Request.Method.POST,
                "https://203.0.113.10/evahanws/apis/services/getFailedTrans/", body, response -> {
            queue.stop();
            progressBar.setVisibility(View.GONE);
            JSONArray transactions = response.optJSONArray("failedTransactions");
            // No array at all means the server reported a problem: its developerMessage is shown
            // if a responseMessage object came back, otherwise the generic busy text.
            if (transactions == null) {
                JSONObject message = response.optJSONObject("responseMessage");
                showMessageAndFinish(message != null ? message.optString("developerMessage") : getString(R.string.vs_server_busy));
                return;
            }
            if (transactions.length() == 0) {
                showMessageAndFinish(getString(R.string.vs3_no_failed));
                return;
            }
            ArrayList<String> lines = new ArrayList<>();
            for (int i = 0; i < transactions.length(); i++) {
                JSONObject t = transactions.optJSONObject(i);
                // Example: transactionNo "TX1", purpose "Fee", amount "500" and status "FAILED"
                // give "TX1  " plus the date, then "Fee  Rs 500  FAILED" on a second line; absent
                // keys read as "".
                lines.add(t.optString("transactionNo") + "  " + t.optString("transactionDate") + "\n" + t.optString("purpose")
                        + "  Rs " + t.optString("amount") + "  " + t.optString("status"));
            }
            listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
        }, error -> {
            queue.stop();
            progressBar.setVisibility(View.GONE);
            showMessageAndFinish(getString(R.string.vs_server_busy));
        }));
    }

    private void showMessageAndFinish(String message) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.validation_diloge);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) dialog.findViewById(R.id.text2)).setText(message);
        ((Button) dialog.findViewById(R.id.ok)).setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the screen; other items go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
