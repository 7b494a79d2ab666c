/*
 * Runs one fee calculation as an AsyncTask: onPreExecute shows the wait dialog, doInBackground
 * returns the parsed reply or null, and onPostExecute fills the views. Index i in FEES, heads,
 * rows and labels always refers to the same fee.
 */
package com.selteza.mparivahan.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.utility.AppUtils;

import org.json.JSONObject;

/**
 * Calculates the fitness fees for an inspection at an RTO: execute(payTaxUrl, regnNo, stateCd,
 * rtoCd, scope ("withinstate" or "otherstate"), callFrom, backHandle) asks "fitness-fee" for
 * fitness_fee and, when due, renewal_fee and parking_fee ({descr, fee_amount, fine_amount,
 * total_amount} each) and total_amount. It shows each fee's row (the renewal and parking rows only
 * when due) and the total in rupees, shows the fee card and payment and hides the calculate
 * button; a refusal shows its message.
 */
public class TaxCalculationTask extends AsyncTask<String, Void, JSONObject> {
    /**
     * Index 0 is the fitness fee, 1 the renewal fee and 2 the parking fee, in the same order as
     * the view arrays.
     */
    private static final String[] FEES = {"fitness_fee", "renewal_fee", "parking_fee"};
    private final Activity activity;
    private final CardView taxDetailsCard, calculateCard, paymentCard;
    private final View[] heads;
    private final TextView[][] rows;
    private final TextView[] labels;
    private final TextView totalAmount;
    private ProgressDialog progress;

    public TaxCalculationTask(Activity activity, CardView taxDetailsCard, CardView calculateCard, CardView paymentCard,
                              LinearLayout renewalHead, LinearLayout parkingHead, TextView fee, TextView fine, TextView total,
                              TextView fee1, TextView fine1, TextView total1, TextView fee2, TextView fine2, TextView total2,
                              TextView totalAmount, TextView fitnessLabel, TextView renewalLabel, TextView parkingLabel) {
        this.activity = activity;
        this.taxDetailsCard = taxDetailsCard;
        this.calculateCard = calculateCard;
        this.paymentCard = paymentCard;
        // The fitness slot is null because it has no head view to hide; only the renewal and
        // parking heads toggle.
        this.heads = new View[] {null, renewalHead, parkingHead};
        this.rows = new TextView[][] {{fee, fine, total}, {fee1, fine1, total1}, {fee2, fine2, total2}};
        this.labels = new TextView[] {fitnessLabel, renewalLabel, parkingLabel};
        this.totalAmount = totalAmount;
    }

    @Override
    protected void onPreExecute() {
        progress = AppUtils.showProgressDialog(activity, activity.getString(R.string.please_wait));
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        try {
            // The path is appended directly to params[0], so the base URL supplies any separator;
            // callFrom and backHandle are not sent.
            return ServiceCall.post(activity, params[0] + "fitness-fee", ServiceCall.fields("regn_no", params[1],
                    "state_cd", params[2], "rto_cd", params[3], "scope", params[4]));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject reply) {
        AppUtils.dismissProgressDialog(progress);
        // A null reply means no reply or one that could not be parsed, and gets the server-failure
        // text. A reply without a status reads as 0.
        if (reply == null || reply.optInt("status") != 200) {
            String message = reply == null ? activity.getString(R.string.server_fail)
                    : reply.optString("message", activity.getString(R.string.please_try_after_some_time));
            AppUtils.showAlertDialog(activity, message, activity.getString(R.string.ok_txt), "");
            return;
        }
        String[] amounts = {"fee_amount", "fine_amount", "total_amount"};
        for (int i = 0; i < FEES.length; i++) {
            // Null for a missing key or a non-object value; the head is then hidden, but the row's
            // label and amounts keep their old text.
            JSONObject fee = reply.optJSONObject(FEES[i]);
            if (heads[i] != null) {
                heads[i].setVisibility(fee == null ? View.GONE : View.VISIBLE);
            }
            if (fee != null) {
                labels[i].setText(fee.optString("descr"));
                for (int j = 0; j < amounts.length; j++) {
                    // Amounts are shown as sent: a fee_amount of "200" becomes "₹ 200", and a
                    // missing key gives "₹ " alone.
                    rows[i][j].setText("₹ " + fee.optString(amounts[j]));
                }
            }
        }
        // Taken from the reply's own total_amount, not summed from the rows.
        totalAmount.setText("₹ " + reply.optString("total_amount"));
        // Reached only on success; after a refusal the calculate card stays visible.
        taxDetailsCard.setVisibility(View.VISIBLE);
        paymentCard.setVisibility(View.VISIBLE);
        calculateCard.setVisibility(View.GONE);
    }
}
