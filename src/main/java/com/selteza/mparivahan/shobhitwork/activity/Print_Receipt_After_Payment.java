/*
 * Shows a vehicle tax/fee payment receipt fetched from a remote service and can save it as a PDF
 * on external storage. At startup the activity posts one JSON request to the receipt endpoint,
 * keyed either by the intent's application number or by its chassis and registration numbers. A
 * successful response fills the receipt fields and the fee list, shows the text views, and feeds
 * the fee rows to a RecyclerView. The save button leads through a confirm dialog to generatePdf.
 * generatePdf rebuilds the receipt from those same fields with iText and then offers to open the
 * file through a FileProvider. A PDF only carries data after a response with status 200 has been
 * parsed, because every field it prints is filled in by that response handler.
 */
package com.selteza.mparivahan.shobhitwork.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.CMYKColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.network.ConnectionChecker;
import com.selteza.mparivahan.shobhitwork.model.TaxFeeItem;
import com.selteza.mparivahan.shobhitwork.adapter.TaxFeeAdapter;
import com.selteza.mparivahan.utility.AppUtils;
import com.selteza.mparivahan.utility.PdfUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Print_Receipt_After_Payment extends AppCompatActivity {

    Context context;
    LinearLayout linearVisibility;
    ProgressBar progressBar;
    Button saveButton;
    Toolbar toolbar;
    RecyclerView taxRecycler;
    /**
     * Fee rows parsed from "taxFeeBeans". The list is created in initViews only when a connection
     * is present, and it is shared by the RecyclerView adapter, generatePdf and computeGrandTotal.
     */
    ArrayList<TaxFeeItem> taxFeeList;
    TextView appNumberText, transNoText, ownerText, vehicleText, vehicleClassText, dateText,
            chassisText, grandTotalText, addressText;
    /**
     * Receipt values copied from the response. They stay null until a status-200 response is
     * parsed, and they are reused to build the PDF and its file name.
     */
    String applicationNumber, registrationNumber, transactionNo, ownerName,
            vehicleClass, chassisNumber, officeName, receiptDate,officeAddress, pinCode;
    ConnectionChecker connectionDetector;
    /**
     * Overwritten from the response's "msg" object on every reply; developerMessage is what the
     * user sees when the status is not 200.
     */
    String developerMessage = "", statusCode = "";

    /**
     * Binds the views and wires the save button, then starts exactly one receipt request. Call it
     * only after connectionDetector is set.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        appNumberText = (TextView) findViewById(R.id.pp_app);
        transNoText = (TextView) findViewById(R.id.pp_trans);
        ownerText = (TextView) findViewById(R.id.pp_owner);
        vehicleText = (TextView) findViewById(R.id.pp_vehicle);
        vehicleClassText = (TextView) findViewById(R.id.pp_vclass);
        dateText = (TextView) findViewById(R.id.pp_date);
        chassisText = (TextView) findViewById(R.id.pp_chassis);
        grandTotalText = (TextView) findViewById(R.id.pp_grand);
        addressText = (TextView) findViewById(R.id.title_address);
        taxRecycler = (RecyclerView) findViewById(R.id.pp_rv);
        progressBar = (ProgressBar) findViewById(R.id.mprogressBar);
        saveButton = (Button) findViewById(R.id.btn_save);
        linearVisibility = (LinearLayout) findViewById(R.id.linear_visiblity);
        // The details panel stays hidden until a response is parsed, so an empty receipt is never
        // shown.
        linearVisibility.setVisibility(View.INVISIBLE);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PDF is not written directly; the confirm dialog's OK button calls
                // generatePdf.
                showDownloadConfirmDialog("Want to download PDF file ?");
            }
        });

        // No request is sent while offline, and taxFeeList is then left unassigned.
        if (connectionDetector.isConnected()) {
            taxFeeList = new ArrayList<TaxFeeItem>();
            // The intent's application number is used when it passes the check; otherwise the intent's chassis and registration numbers
            if (AppUtils.isValid(getIntent().getStringExtra("application_id"))) {
                try {
                    fetchReceiptByApplNo(getIntent().getStringExtra("application_id"));
                } catch (Exception e) {
                    ;
                }
            } else {
                fetchReceiptByChassisAndReg(getIntent().getStringExtra("chassi_no"), getIntent().getStringExtra("reg_no"));
            }
        } else {
            // The user gets only a message here and no retry; reopening the screen runs the check
            // again.
            showMessageDialog("Please Check Your Internet Connection..");
        }
    }


    /**
     * context and connectionDetector are assigned before initViews because initViews calls
     * connectionDetector.isConnected() and the dialogs use context.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print__receipt__after__payment);
        context = this;
        connectionDetector = new ConnectionChecker(this);
        initViews();
    }

    /**
     * Looks up the receipt by chassis and registration number and fills the screen on success. The
     * response parsing matches fetchReceiptByApplNo; only the request body and the error handling
     * around the progress dialog differ.
     */
    private void fetchReceiptByChassisAndReg(String chassi, String rCode) {
        try {
            // The progress dialog is dismissed in both the success and the error listener, so it
            // blocks the screen until the network call ends.
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait ..");
            progressDialog.show();
            // A new queue is created for each call, and each listener stops it once the single
            // request has finished.
            final RequestQueue queue = Volley.newRequestQueue(this);
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("chasiNo", chassi);
            jsonBody.put("regnNo", rCode);
            // The body carries the keys "chasiNo", "regnNo" and a fixed "userType"; the service
            // reads these exact spellings.
            jsonBody.put("userType", "mParivahan");
            Log.i("appt_request", jsonBody.toString());
            // The request is a POST with a JSON body; the reply is parsed as a JSONObject on the
            // main thread, which is why views are updated directly in onResponse.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10/evahanws/apis/services/getPrintRcpt/", jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            progressDialog.dismiss();
                            // Stopping the queue ends its dispatcher threads, since this queue
                            // carries only this one request.
                            queue.stop();
                            Log.i("rec_response", response.toString());
                            try {
                                JSONObject msgObject = response.getJSONObject("msg");
                                developerMessage = msgObject.getString("developerMessage");
                                statusCode = msgObject.getString("statusCode");
                                // Android's getString turns a numeric statusCode into text, so a
                                // reply of 200 or "200" both match; any other value shows
                                // developerMessage instead.
                                if (statusCode.equals("200")) {
                                    // The panel is made visible before the remaining fields are
                                    // read. If a later key is missing, the catch below hides it
                                    // again, but fields already assigned keep their values.
                                    linearVisibility.setVisibility(View.VISIBLE);
                                    JSONObject jsonObject = response.getJSONObject("evVahan");
                                    receiptDate = jsonObject.getString("opDt");
                                    dateText.setText(receiptDate);
                                    JSONObject evahanObject = response.getJSONObject("dovp_Details");
                                    applicationNumber = jsonObject.getString("applicationNumber");
                                    appNumberText.setText(applicationNumber);
                                    registrationNumber = jsonObject.getString("registrationNumber");
                                    vehicleText.setText(registrationNumber);
                                    transactionNo = evahanObject.getString("transNo");
                                    transNoText.setText(transactionNo);
                                    vehicleClass = evahanObject.getString("vehicleClass");
                                    vehicleClassText.setText(vehicleClass);
                                    chassisNumber = evahanObject.getString("chassisNumber");
                                    chassisText.setText(chassisNumber);
                                    ownerName = evahanObject.getString("ownerName");
                                    ownerText.setText(ownerName);
                                    // The office fields use optString, so missing keys become
                                    // empty strings rather than failing the whole receipt. For
                                    // example, a missing "pinCd" leaves the header as the office
                                    // name followed by a space.
                                    JSONObject tobject = jsonObject.getJSONObject("tmOffice");
                                    officeAddress = tobject.optString("offAdd1");
                                    officeName = tobject.optString("offName");
                                    pinCode = tobject.optString("pinCd");
                                    addressText.setText(officeName + " " + pinCode);
                                    // Each entry must have all four keys, because getString throws
                                    // on a missing one and the whole parse falls into the catch.
                                    // Rows added before that entry stay in taxFeeList.
                                    JSONArray jsonArray = evahanObject.getJSONArray("taxFeeBeans");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        TaxFeeItem bean = new TaxFeeItem();
                                        bean.setDescription(jsonArray.getJSONObject(i).getString("taxPurcdDesc"));
                                        bean.setPenalty(jsonArray.getJSONObject(i).getString("totalPaybalePenalty"));
                                        bean.setTaxAmount(jsonArray.getJSONObject(i).getString("finalTaxAmount"));
                                        bean.setTotalTax(jsonArray.getJSONObject(i).getString("totalPaybaleTax"));
                                        taxFeeList.add(bean);
                                    }

                                    // The adapter and layout manager are attached only when at
                                    // least one fee row was read; with an empty "taxFeeBeans" the
                                    // list view stays without an adapter.
                                    if (taxFeeList.size() > 0 && taxFeeList != null) {
                                        linearVisibility.setVisibility(View.VISIBLE);
                                        RecyclerView.LayoutManager layootManagee = new LinearLayoutManager(Print_Receipt_After_Payment.this,
                                                LinearLayoutManager.VERTICAL, false);
                                        taxRecycler.setLayoutManager(layootManagee);
                                        TaxFeeAdapter adapter = new TaxFeeAdapter(Print_Receipt_After_Payment.this, taxFeeList);
                                        taxRecycler.setAdapter(adapter);
                                    }
                                } else {
                                    showMessageDialog(developerMessage);
                                }
                            } catch (JSONException e) {
                                // The catch covers any missing key or wrong type in the reply; the
                                // user then sees a generic message and the panel is hidden.
                                e.printStackTrace();
                                progressDialog.dismiss();
                                linearVisibility.setVisibility(View.INVISIBLE);
                                showMessageDialog("Unable to read receipt details");
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A transport failure or timeout only closes the progress dialog; the panel
                    // stays hidden and no message is shown.
                    progressDialog.dismiss();
                    queue.stop();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    return headers;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };

            // Sets a 30000 ms timeout with one retry. With a backoff multiplier of 1.0, Volley
            // raises the retry's timeout to 30000 + 30000 × 1.0 = 60000 ms, so the wait can reach
            // about 90 seconds in total.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1,
                    1.0f));
            // Empties the new queue's cache before adding the request, so no stored reply is
            // served in place of a fresh one.
            queue.getCache().clear();
            queue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the receipt by application number. Unlike the chassis lookup, it shows the progress
     * dialog before the try, so an exception while building the request leaves that dialog open.
     */
    private void fetchReceiptByApplNo(String applNo) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait ..");
        progressDialog.show();

        try {
            final RequestQueue queue = Volley.newRequestQueue(this);
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("applNo", applNo);
            jsonBody.put("userType", "mParivahan");
            Log.i("appt_request", jsonBody.toString());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10/evahanws/apis/services/getPrintRcpt/", jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The dialog is dismissed first because the JSON catch below does not
                            // dismiss it.
                            progressDialog.dismiss();
                            queue.stop();
                            Log.i("rec_response", response.toString());
                            try {
                                JSONObject msgObject = response.getJSONObject("msg");
                                developerMessage = msgObject.getString("developerMessage");
                                statusCode = msgObject.getString("statusCode");
                                if (statusCode.equals("200")) {
                                    linearVisibility.setVisibility(View.VISIBLE);
                                    JSONObject jsonObject = response.getJSONObject("evVahan");
                                    receiptDate = jsonObject.getString("opDt");
                                    dateText.setText(receiptDate);
                                    JSONObject evahanObject = response.getJSONObject("dovp_Details");
                                    applicationNumber = jsonObject.getString("applicationNumber");
                                    appNumberText.setText(applicationNumber);
                                    registrationNumber = jsonObject.getString("registrationNumber");
                                    vehicleText.setText(registrationNumber);
                                    transactionNo = evahanObject.getString("transNo");
                                    transNoText.setText(transactionNo);
                                    vehicleClass = evahanObject.getString("vehicleClass");
                                    vehicleClassText.setText(vehicleClass);
                                    chassisNumber = evahanObject.getString("chassisNumber");
                                    chassisText.setText(chassisNumber);
                                    ownerName = evahanObject.getString("ownerName");
                                    ownerText.setText(ownerName);
                                    JSONObject tobject = jsonObject.getJSONObject("tmOffice");
                                    officeAddress = tobject.optString("offAdd1");
                                    officeName = tobject.optString("offName");
                                    pinCode = tobject.optString("pinCd");
                                    addressText.setText(officeName+ " " + pinCode);
                                    JSONArray jsonArray = evahanObject.getJSONArray("taxFeeBeans");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        TaxFeeItem bean = new TaxFeeItem();
                                        bean.setDescription(jsonArray.getJSONObject(i).getString("taxPurcdDesc"));
                                        bean.setPenalty(jsonArray.getJSONObject(i).getString("totalPaybalePenalty"));
                                        bean.setTaxAmount(jsonArray.getJSONObject(i).getString("finalTaxAmount"));
                                        bean.setTotalTax(jsonArray.getJSONObject(i).getString("totalPaybaleTax"));
                                        taxFeeList.add(bean);
                                    }

                                    // This branch attaches the adapter the same way as the chassis
                                    // lookup, so both paths show the same list.
                                    if (taxFeeList.size() > 0 && taxFeeList != null) {
                                        linearVisibility.setVisibility(View.VISIBLE);
                                        RecyclerView.LayoutManager layootManagee = new LinearLayoutManager(Print_Receipt_After_Payment.this,
                                                LinearLayoutManager.VERTICAL, false);
                                        taxRecycler.setLayoutManager(layootManagee);
                                        TaxFeeAdapter adapter = new TaxFeeAdapter(Print_Receipt_After_Payment.this, taxFeeList);
                                        taxRecycler.setAdapter(adapter);
                                    }


                                } else {
                                    showMessageDialog(developerMessage);
                                }

                            } catch (JSONException e) {
                                // Any JSON failure hides the panel and shows one generic message;
                                // the progress dialog has already been closed at the top of
                                // onResponse.
                                e.printStackTrace();
                                linearVisibility.setVisibility(View.INVISIBLE);
                                showMessageDialog("Unable to read receipt details");
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    queue.stop();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    return headers;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };

            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1,
                    1.0f));
            queue.getCache().clear();
            queue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes the receipt to mparivahan_doc/Payment_PDF/<applicationNumber>.pdf on external
     * storage. It returns the path on success and null on failure, and it shows the matching
     * dialog in both cases. It relies on the fields and taxFeeList filled by a successful
     * response.
     */
    public String generatePdf(Context context) {
        // Creates an A4 page with 50-point margins on all four sides.
        Document myPdfDocument = new Document(PageSize.A4, 50, 50, 50, 50);
        FileOutputStream pdfStream = null;
        String pdfPath = null;
        try {
            // The same base directory is rebuilt in showPdfReadyDialog, so the two strings must
            // stay identical or OPEN will look for the wrong file.
            String path = Environment.getExternalStorageDirectory() +
                    "/mparivahan_doc";
            File file = new File(path, "Payment_PDF");
            if (!file.exists()) {
                // A failed mkdirs is only logged. The FileOutputStream opened later then throws,
                // and the catch reports the failure.
                if (!file.mkdirs()) {
                    Log.d("PDF_SUMMARY", "Failed to create directory!");
                }
            }
            // resolveInside rejects an application number that would place the file outside
            // Payment_PDF. Its IOException arrives before any stream is opened, so nothing is
            // deleted.
            pdfPath = resolveInside(file, applicationNumber + ".pdf").getPath();
            Log.v("PDF_DIR_PATH", file.getPath());
            File fontpath = new File(path, "FONTS");
            if (!fontpath.exists()) {
                if (!fontpath.mkdirs()) {
                    Log.d("mparivahan", "Failed to create font directory");
                }
            }
            // The font is written to FONTS/number.ttf on every call and then loaded with iText's
            // IDENTITY_H encoding, so the PDF text is encoded as Unicode glyph identifiers.
            String fileName = fontpath.getPath() + "/" + "number.ttf";
            Log.v("FONT_PATH", fileName);
            File fs = new File(fileName);
            AppUtils.writeFontFile(fs, context);
            com.itextpdf.text.pdf.BaseFont baseFont = PdfUtils.createBaseFont(fileName, com.itextpdf.text.pdf.BaseFont.IDENTITY_H, true);

            // After this line pdfStream is non-null, which the catch uses to decide whether a
            // partial file exists to delete.
            pdfStream = new FileOutputStream(pdfPath);
            PdfWriter writer = PdfWriter.getInstance(myPdfDocument, pdfStream);

            // Metadata and content can only be added after open(); closing the document later
            // flushes the pages into pdfStream.
            myPdfDocument.open();
            myPdfDocument.addAuthor("Example Org");
            myPdfDocument.addCreationDate();
            myPdfDocument.addTitle("E-RECEIPT");
            // CMYKColor(0, 0, 0, 255) uses iText's 0–255 scale with full black and no cyan,
            // magenta or yellow, giving plain black text throughout.
            Paragraph title =
                    new Paragraph(officeName, PdfUtils.createFont(baseFont, 14.0f, Font.BOLD, new CMYKColor(0, 0, 0, 255)));
            Paragraph address =
                    new Paragraph(officeAddress+ " - " + pinCode, PdfUtils.createFont(baseFont, 14.0f, Font.BOLD, new CMYKColor(0, 0, 0, 255)));
            // Alignment 1 is iText's ALIGN_CENTER, so the office name and address are centred.
            title.setAlignment(1);
            address.setAlignment(1);
            myPdfDocument.add(title);
            myPdfDocument.add(address);
            myPdfDocument.add(new Paragraph("\n"));
            myPdfDocument.add(PdfUtils.createDetailRow("Application No",applicationNumber
                    , "", "", PdfUtils.createFont(baseFont, 10.0f, Font.BOLD,
                            new CMYKColor(0, 0, 0, 255)), true));
            myPdfDocument.add(PdfUtils.createDetailRow("Transaction No.", transactionNo, "Vehicle Class", vehicleClass, PdfUtils.createFont(baseFont, 10.0f, Font.BOLD,
                    new CMYKColor(0, 0, 0, 255)), true));
            myPdfDocument.add(PdfUtils.createDetailRow("Owner Name", ownerName, "Receipt Date", receiptDate, PdfUtils.createFont(baseFont, 10.0f, Font.BOLD,
                    new CMYKColor(0, 0, 0, 255)), true));
            myPdfDocument.add(PdfUtils.createDetailRow("Vehicle No.", registrationNumber, "Chassis No.", chassisNumber, PdfUtils.createFont(baseFont, 10.0f, Font.BOLD,
                    new CMYKColor(0, 0, 0, 255)), true));
            myPdfDocument.add(new Paragraph("\n"));
            // The header row is written through the same createFeeRow call as the data rows, so
            // its column widths match the rows below it.
            myPdfDocument.add(PdfUtils.createFeeRow("Fee Head", "Fee Amount", "penalty", "Total", PdfUtils.createFont(baseFont, 10.0f, Font.BOLD,
                    new CMYKColor(0, 0, 0, 255)), true));
            // One row is written per fee item, in the order the service returned them.
            for (int j = 0; j < taxFeeList.size(); j++) {
                myPdfDocument.add(PdfUtils.createFeeRow(taxFeeList.get(j).getDescription(), taxFeeList.get(j).getTaxAmount(), taxFeeList.get(j).getPenalty(), taxFeeList.get(j).getTotalTax(), PdfUtils.createFont(baseFont, 10.0f, Font.BOLD,
                        new CMYKColor(0, 0, 0, 255)), true));
            }
            myPdfDocument.add(new Paragraph("\n"));
            // The grand total is recomputed from the row totals, not read from the response.
            myPdfDocument.add(new Paragraph("Grand Total is : " + computeGrandTotal(),
                    PdfUtils.createFont(baseFont, 14.0f, Font.BOLD,
                            new CMYKColor(0, 0, 0, 255))));
            myPdfDocument.add(new Paragraph("For Further query, Please go to the zone RTO, RTA",
                    PdfUtils.createFont(baseFont, 14.0f, Font.BOLD,
                            new CMYKColor(0, 0, 0, 255))));
            myPdfDocument.add(new Paragraph("This is Computer generated slip, No ned of signature",
                    PdfUtils.createFont(baseFont, 14.0f, Font.BOLD,
                            new CMYKColor(0, 0, 0, 255))));
            myPdfDocument.add(new Paragraph("\n"));
            // The footer date is the device's current date in day-month-year form, not the receipt
            // date from the service.
            String date = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
            myPdfDocument.add(new Paragraph("Date - " + date,
                    PdfUtils.createFont(baseFont, 14.0f, Font.BOLD,
                            new CMYKColor(0, 0, 0, 255))));
            myPdfDocument.add(new Paragraph("\n\n"));
            // The document is closed before the writer so all pending content is written before
            // the stream is released.
            myPdfDocument.close();
            writer.close();
            // The success dialog is shown from inside this method, before the path is returned to
            // the caller.
            showPdfReadyDialog("PDF has been download successfully");
            Log.e("Tag", pdfPath);
            return pdfPath;
        } catch (Exception e) {
            e.printStackTrace();
            // Closing an open document is attempted first, and its own failure is swallowed so
            // that stream cleanup still runs.
            try {
                if (myPdfDocument.isOpen()) {
                    myPdfDocument.close();
                }
            } catch (Exception ignored) {
            }
            // pdfPath is guaranteed non-null here, because the stream was opened from it. This
            // removes a partially written file so OPEN cannot show a broken PDF.
            if (pdfStream != null) {
                try {
                    pdfStream.close();
                } catch (IOException ignored) {
                }
                new File(pdfPath).delete();
            }
            // Every failure, from directory creation to PDF writing, ends with this same message
            // and a null return.
            showMessageDialog("Unable to create PDF file");
            return null;
        }
    }

    /**
     * Adds up each row's total tax as a double and returns it as text. For example, totals "1200"
     * and "300" give 1500.0, returned as "1500.0".
     */
    private String computeGrandTotal() {
        double total = 0;
        for (TaxFeeItem item : taxFeeList) {
            try {
                // A non-numeric or null total throws here; it is logged and counted as zero. For
                // example, "1200" and "N/A" give "1200.0".
                total += Double.parseDouble(item.getTotalTax());
            } catch (Exception e) {
                Log.w("PDF_SUMMARY", "Invalid amount: " + item.getTotalTax());
            }
        }
        // String.valueOf always adds at least one decimal place, so a whole amount prints with
        // ".0".
        return String.valueOf(total);
    }

    /**
     * Shows a message with a single OK button. Because the dialog is not cancelable, back presses
     * and outside taps do not close it.
     */
    public void showMessageDialog(String message) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.validation_diloge);
        // Only the OK button closes this dialog.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView errorMsg = (TextView) dialog.findViewById(R.id.text2);
        Button errorOk = (Button) dialog.findViewById(R.id.ok);
        errorMsg.setText(message);

        errorOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * Reuses the message layout as a confirmation: pressing OK is what starts PDF generation.
     */
    public void showDownloadConfirmDialog(String message) {
        final Dialog dialog = new Dialog(Print_Receipt_After_Payment.this);
        dialog.setContentView(R.layout.validation_diloge);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        TextView errorMsg = (TextView) dialog.findViewById(R.id.text2);
        Button errorOk = (Button) dialog.findViewById(R.id.ok);
        errorMsg.setText(message);

        errorOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed before generation, so the success or failure dialog from
                // generatePdf appears on its own.
                generatePdf(context);
            }
        });
    }

    /**
     * Confirms the PDF was saved and turns the button into OPEN, which hands the file to an
     * external PDF viewer. Unlike the other dialogs, this one can be cancelled.
     */
    public void showPdfReadyDialog(String message) {
        final Dialog dialog = new Dialog(Print_Receipt_After_Payment.this);
        dialog.setContentView(R.layout.validation_diloge);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        TextView errorMsg = (TextView) dialog.findViewById(R.id.text2);
        Button errorOk = (Button) dialog.findViewById(R.id.ok);
        // The same validation layout is reused, so the OK button is relabelled at runtime.
        errorOk.setText("OPEN");
        errorMsg.setText(message);

        errorOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The path is rebuilt rather than taken from generatePdf's return value, and it
                // must match the directory and name used there.
                String doc = Environment.getExternalStorageDirectory() + "/mparivahan_doc/Payment_PDF";
                File pdfFile;
                try {
                    // The same containment check as generatePdf is applied. If it fails, the
                    // viewer is simply not opened.
                    pdfFile = resolveInside(new File(doc), applicationNumber + ".pdf");
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // The authority string must match the FileProvider declared for this app, and the
                // directory must be one that the provider exposes, or getUriForFile throws.
                Uri pdfUri =
                        FileProvider.getUriForFile(context,
                                "com.selteza.mparivahan.provider",
                                pdfFile);
                Log.e("create pdf uri path==>", "" + pdfUri);
                Intent intent;
                try {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(pdfUri, "application/pdf");
                    // setFlags replaces any earlier flags, and the read-permission grant is added
                    // afterwards so the viewer can open the content URI.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);
                } catch (Exception e) {
                    // This is reached when no installed app handles ACTION_VIEW for
                    // "application/pdf", or when starting the viewer fails for any other reason.
                    Toast.makeText(context, "No Application available to view pdf",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Returns dir/name only if its canonical path stays inside dir's canonical path; otherwise it
     * throws IOException. Examples: "A1.pdf" resolves to .../Payment_PDF/A1.pdf and passes, while
     * "../A1.pdf" resolves to .../mparivahan_doc/A1.pdf and is rejected.
     */
    private static File resolveInside(File dir, String name) throws IOException {
        File target = new File(dir, name);
        // The trailing separator stops a sibling directory such as "Payment_PDF2" from passing the
        // prefix test.
        String base = dir.getCanonicalPath() + File.separator;
        // Canonical paths resolve "..", "." and symbolic links before the comparison.
        // getCanonicalPath can itself throw IOException, which is passed on to the caller.
        if (!target.getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid file name: " + name);
        }
        return target;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handles the toolbar's up arrow, which initViews enables, as a back press.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every menu item, so the framework treats each selection as handled.
        return true;
    }
}
