/*
 * Shows a progress dialog, then posts the three receipt keys to the base URL plus
 * "receipt-details" through ServiceCall.post on the background thread. On the main thread the
 * reply takes one of three paths: a null reply shows a server failure, a status other than 200
 * shows the reply's message, and 200 fills every receipt view. On success the shown hook lets a
 * subclass add its part after the views are filled, and then the summary card is swapped for the
 * receipt and save cards. The views and cards belong to the calling screen, which must still be
 * showing when the reply arrives.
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
 * Fetches a paid receipt in full: execute(payTaxUrl, regnNo, receiptNo, transactionNo, callFrom,
 * backHandle) asks "receipt-details" (regn_no, receipt_no, transaction_no) for {transaction_no,
 * receipt_no, receipt_date, regn_no, vehicle_class, chassis_no, owner_name, particular, period,
 * amount, penalty, total, grand_total, header, office_name, state_cd, lines} and fills the receipt's
 * views; then the full receipt and its save card show in place of the summary card. Another reply
 * shows its message.
 */
public class PayTaxReceiptTask extends AsyncTask<String, Void, JSONObject> {
    /**
     * Package-visible so that subclasses in this package can reach the activity.
     */
    final Activity activity;
    private final TextView transactionNo, receiptNo, vehicleClass, date, vehicleNo, chassisNo, ownerName, particular,
            period, amount, penalty, total, grandTotal, header, officeName, stateCode;
    /**
     * On success payTaxCard is hidden while pdfDataCard and savePdfCard are shown.
     */
    private final CardView payTaxCard, pdfDataCard, savePdfCard;
    /**
     * Created in onPreExecute and dismissed at the start of onPostExecute on every path.
     */
    private ProgressDialog progress;

    public PayTaxReceiptTask(Activity activity, TextView transactionNo, TextView receiptNo, TextView vehicleClass, TextView date,
                             TextView vehicleNo, TextView chassisNo, TextView ownerName, TextView particular, TextView period,
                             TextView amount, TextView penalty, TextView total, TextView grandTotal, CardView payTaxCard,
                             CardView pdfDataCard, ImageView stateLogo, TextView header, TextView officeName, TextView logoUrl,
                             TextView stateCode, CardView savePdfCard, LinearLayout scrollView) {
        this.activity = activity;
        this.transactionNo = transactionNo;
        this.receiptNo = receiptNo;
        this.vehicleClass = vehicleClass;
        this.date = date;
        this.vehicleNo = vehicleNo;
        this.chassisNo = chassisNo;
        this.ownerName = ownerName;
        this.particular = particular;
        this.period = period;
        this.amount = amount;
        this.penalty = penalty;
        this.total = total;
        this.grandTotal = grandTotal;
        this.payTaxCard = payTaxCard;
        this.pdfDataCard = pdfDataCard;
        this.header = header;
        this.officeName = officeName;
        this.stateCode = stateCode;
        this.savePdfCard = savePdfCard;
    }

    @Override
    protected void onPreExecute() {
        progress = AppUtils.showProgressDialog(activity, activity.getString(R.string.please_wait));
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        try {
            // The path is appended directly, so params[0] must end where it joins: a base of
            // ".../tax/" gives ".../tax/receipt-details".
            return ServiceCall.post(activity, params[0] + "receipt-details",
                    ServiceCall.fields("regn_no", params[1], "receipt_no", params[2], "transaction_no", params[3]));
        } catch (Exception e) {
            // Network and parse failures become null, which onPostExecute reports as a server
            // failure.
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject reply) {
        AppUtils.dismissProgressDialog(progress);
        if (reply == null) {
            AppUtils.showAlertDialog(activity, activity.getString(R.string.server_fail), activity.getString(R.string.ok_txt), "");
        } else if (reply.optInt("status") != 200) {
            AppUtils.showAlertDialog(activity, reply.optString("message", activity.getString(R.string.please_try_after_some_time)),
                    activity.getString(R.string.ok_txt), "");
        } else {
            // optString gives "" for a missing key, so an absent field shows as empty text instead
            // of failing.
            show(transactionNo, reply.optString("transaction_no"));
            show(receiptNo, reply.optString("receipt_no"));
            show(date, reply.optString("receipt_date"));
            show(vehicleNo, reply.optString("regn_no"));
            show(vehicleClass, reply.optString("vehicle_class"));
            show(chassisNo, reply.optString("chassis_no"));
            show(ownerName, reply.optString("owner_name"));
            show(particular, reply.optString("particular"));
            show(period, reply.optString("period"));
            show(amount, reply.optString("amount"));
            show(penalty, reply.optString("penalty"));
            show(total, reply.optString("total"));
            // The grand total is put into the string resource's rupee format rather than shown
            // raw, so "1500" comes out as that format's rendering of 1500.
            show(grandTotal, activity.getString(R.string.rcdl_rupee_amount, reply.optString("grand_total")));
            show(header, reply.optString("header"));
            show(officeName, reply.optString("office_name"));
            show(stateCode, reply.optString("state_cd"));
            // The hook runs after every view is filled and before the cards change.
            shown(reply);
            payTaxCard.setVisibility(View.GONE);
            pdfDataCard.setVisibility(View.VISIBLE);
            savePdfCard.setVisibility(View.VISIBLE);
        }
    }

    /** What a subclass adds once the receipt's views are filled. */
    protected void shown(JSONObject reply) {
    }

    /** Sets the text; a field's row (label and value) shows only when its value view does. */
    private static void show(TextView view, String text) {
        // setText leaves visibility alone, so a value view already set to GONE elsewhere stays
        // hidden.
        view.setText(text);
        // A LinearLayout parent with exactly two children counts as a label-and-value row, and the
        // row copies the value view's visibility; any other parent is left as it is.
        if (view.getParent() instanceof LinearLayout && ((LinearLayout) view.getParent()).getChildCount() == 2) {
            ((View) view.getParent()).setVisibility(view.getVisibility());
        }
    }
}
