package com.selteza.mparivahan.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.utility.AppUtils;

import org.json.JSONObject;

/**
 * Fetches the fee for an NOC: execute(payTaxUrl, regnNo, hypoType) asks "noc-fee" (hypo_type "hpt":
 * the hypothecation ends with the NOC, "hpc": it continues) for {description, due_date, fee_amount,
 * fine_amount, total_amount}, shows them (amounts in rupees) and shows payment; a refusal hides
 * payment and shows its message.
 */
public class TaxDetailsTask extends AsyncTask<String, Void, JSONObject> {
    private final Activity activity;
    private final TextView description, dueDate, fee, fine, total;
    private final CardView paymentCard;

    public TaxDetailsTask(Activity activity, TextView description, TextView dueDate, TextView fee, TextView fine,
                          TextView total, CardView paymentCard) {
        this.activity = activity;
        this.description = description;
        this.dueDate = dueDate;
        this.fee = fee;
        this.fine = fine;
        this.total = total;
        this.paymentCard = paymentCard;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        try {
            return ServiceCall.post(activity, params[0] + "noc-fee", ServiceCall.fields("regn_no", params[1], "hypo_type", params[2]));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject reply) {
        boolean found = reply != null && reply.optInt("status") == 200;
        paymentCard.setVisibility(found ? View.VISIBLE : View.GONE);
        if (!found) {
            AppUtils.showAlertDialog(activity, reply == null ? activity.getString(R.string.server_fail)
                    : reply.optString("message", activity.getString(R.string.please_try_after_some_time)), activity.getString(R.string.ok_txt), "");
            return;
        }
        description.setText(reply.optString("description"));
        dueDate.setText(reply.optString("due_date"));
        fee.setText("₹ " + reply.optString("fee_amount"));
        fine.setText("₹ " + reply.optString("fine_amount"));
        total.setText("₹ " + reply.optString("total_amount"));
    }
}
