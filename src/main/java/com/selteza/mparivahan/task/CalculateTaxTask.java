/*
 * Runs one tax calculation across the AsyncTask lifecycle: a progress dialog opens on the UI
 * thread, the POST runs off it, and the reply is written back on the UI thread into the views
 * captured by the constructor. The progress field links the first and last steps, so onPostExecute
 * closes the dialog before it shows any result or error. Any failure of the request becomes a null
 * reply rather than an exception.
 */
package com.selteza.mparivahan.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.utility.AppUtils;

import org.json.JSONObject;

/**
 * Calculates the road tax for a mode and duration: execute(payTaxUrl, regnNo, duration, taxMode,
 * callFrom, backHandle) asks "calculate-tax" (regn_no, tax_mode Y/Q/M, duration) for {tax_amount,
 * tax_from, tax_upto, penalty, surcharge, rebate, interest, net_tax (tax, surcharge, less rebate),
 * net_fine (penalty and interest), total_amount}. It shows them in rupees, the total also bare in
 * the pay view (what payment sends), shows the result layout, hides the calculate button and
 * enables payment; a refusal shows its message.
 */
public class CalculateTaxTask extends AsyncTask<String, Void, JSONObject> {
    private final Activity activity;
    private final TextView taxAmount, taxFrom, taxUpto, penalty, amount, payAmount, surcharge, rebate, interest, netTax, netFine;
    private final CardView calculateCard, paymentCard;
    private final ImageView calculateLine;
    private final LinearLayout taxLayout;
    /**
     * Set in onPreExecute and read in onPostExecute; both run on the UI thread, so no locking is
     * needed.
     */
    private ProgressDialog progress;

    public CalculateTaxTask(Activity activity, TextView taxAmount, TextView taxFrom, TextView taxUpto, TextView penalty,
                            TextView amount, CardView calculateCard, CardView paymentCard, ImageView calculateLine,
                            TextView payAmount, TextView surcharge, TextView rebate, TextView interest, TextView netTax,
                            TextView netFine, LinearLayout taxLayout) {
        this.activity = activity;
        this.taxAmount = taxAmount;
        this.taxFrom = taxFrom;
        this.taxUpto = taxUpto;
        this.penalty = penalty;
        this.amount = amount;
        this.calculateCard = calculateCard;
        this.paymentCard = paymentCard;
        this.calculateLine = calculateLine;
        this.payAmount = payAmount;
        this.surcharge = surcharge;
        this.rebate = rebate;
        this.interest = interest;
        this.netTax = netTax;
        this.netFine = netFine;
        this.taxLayout = taxLayout;
    }

    @Override
    protected void onPreExecute() {
        progress = AppUtils.showProgressDialog(activity, activity.getString(R.string.please_wait));
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        try {
            // The arguments are taken out of order: params[3] is the mode and params[2] the
            // duration, so execute(url, regn, "2", "Q", …) sends tax_mode Q and duration 2.
            return ServiceCall.post(activity, params[0] + "calculate-tax",
                    ServiceCall.fields("regn_no", params[1], "tax_mode", params[3], "duration", params[2]));
        } catch (Exception e) {
            // Any exception, from the network or from parsing, becomes a null reply, which
            // onPostExecute reports as the server-failure message.
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject reply) {
        AppUtils.dismissProgressDialog(progress);
        // A reply without status 200 shows its own message, or the generic retry text when it has
        // none, and leaves the screen unchanged.
        if (reply == null || reply.optInt("status") != 200) {
            String message = reply == null ? activity.getString(R.string.server_fail)
                    : reply.optString("message", activity.getString(R.string.please_try_after_some_time));
            AppUtils.showAlertDialog(activity, message, activity.getString(R.string.ok_txt), "");
            return;
        }
        // The two arrays are matched by index, so a field and its view must be added or moved
        // together; for example, position 2 writes total_amount into the amount view.
        String[] fields = {"tax_amount", "penalty", "total_amount", "surcharge", "rebate", "interest", "net_tax", "net_fine"};
        TextView[] views = {taxAmount, penalty, amount, surcharge, rebate, interest, netTax, netFine};
        for (int i = 0; i < views.length; i++) {
            // optString returns an empty string for a missing key, so an absent field shows as
            // just the rupee sign.
            views[i].setText("₹ " + reply.optString(fields[i]));
        }
        payAmount.setText(reply.optString("total_amount"));
        taxFrom.setText(reply.optString("tax_from"));
        taxUpto.setText(reply.optString("tax_upto"));
        calculateCard.setVisibility(View.GONE);
        calculateLine.setVisibility(View.GONE);
        taxLayout.setVisibility(View.VISIBLE);
        // Raising the alpha to 1 is the only change made to the payment card.
        paymentCard.setAlpha(1f);
    }
}
