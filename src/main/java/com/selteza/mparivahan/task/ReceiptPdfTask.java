/*
 * Runs one receipt save as an AsyncTask. onPreExecute shows the wait dialog. doInBackground builds
 * the form, posts it and writes the file, returning the saved path or null. onPostExecute
 * dismisses the dialog and shows either the path or the text doInBackground left in failure.
 */
package com.selteza.mparivahan.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.utility.AppUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves a receipt as PDF: execute(pdfUrl, transactionNo, receiptNo, vehicleClass, date, vehicleNo,
 * chassisNo, ownerName, particular, period, amount, penalty, total, grandTotal, logoUrl, qrBase64,
 * header, officeName, stateCode) posts them to pdfUrl, which makes the PDF and answers {file_name,
 * pdf: the PDF in base64}; the PDF is written to mParivahan/ on external storage and its path shown.
 */
public class ReceiptPdfTask extends AsyncTask<String, Void, String> {
    /**
     * Names for params[1] through params[18] in order: param i+1 is sent under FIELDS[i], so a
     * field added here needs an argument at the matching position.
     */
    private static final String[] FIELDS = {"transaction_no", "receipt_no", "vehicle_class", "receipt_date", "regn_no",
            "chassis_no", "owner_name", "particular", "period", "amount", "penalty", "total", "grand_total", "logo_url", "qr",
            "header", "office_name", "state_cd"};
    private final Activity activity;
    private ProgressDialog progress;
    /**
     * Set only on the paths where doInBackground returns null, and read by onPostExecute to choose
     * the message.
     */
    private String failure;

    public ReceiptPdfTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        progress = AppUtils.showProgressDialog(activity, activity.getString(R.string.please_wait));
    }

    @Override
    protected String doInBackground(String... params) {
        // Interleaves names and values for ServiceCall.fields: the 18 fields fill 36 slots, with
        // slot 0 "transaction_no", slot 1 params[1], slot 34 "state_cd" and slot 35 params[18].
        String[] namesAndValues = new String[FIELDS.length * 2];
        for (int i = 0; i < FIELDS.length; i++) {
            namesAndValues[2 * i] = FIELDS[i];
            namesAndValues[2 * i + 1] = params[i + 1];
        }
        try {
            JSONObject reply = ServiceCall.post(activity, params[0], ServiceCall.fields(namesAndValues));
            // A reply without a status reads as 0 and counts as a refusal; its message is shown if
            // present, else the generic save-failed text.
            if (reply.optInt("status") != 200) {
                failure = reply.optString("message", activity.getString(R.string.receipt_save_failed));
                return null;
            }
            File folder = new File(Environment.getExternalStorageDirectory(), "mParivahan");
            // If the folder is still missing after this, opening the stream throws and the catch
            // reports the generic failure.
            folder.mkdirs();
            File file = new File(folder, reply.getString("file_name"));
            FileOutputStream out = new FileOutputStream(file);
            // The stream is closed even when decoding or writing throws, and that exception still
            // reaches the catch below.
            try {
                out.write(Base64.decode(reply.getString("pdf"), Base64.DEFAULT));
            } finally {
                out.close();
            }
            return file.getPath();
        } catch (Exception e) {
            failure = activity.getString(R.string.receipt_save_failed);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        AppUtils.dismissProgressDialog(progress);
        AppUtils.showMessageDialog(activity, path == null ? failure : activity.getString(R.string.receipt_saved, path),
                activity.getString(R.string.ok_txt), "");
    }
}
