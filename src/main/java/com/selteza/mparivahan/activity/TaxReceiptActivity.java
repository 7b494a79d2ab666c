/*
 * Shows the details of one paid tax receipt and lets the user save it as a PDF. onCreate reads the
 * receipt keys from intent extras and hands the bound views and those keys to PayTaxReceiptTask.
 * At the same time it starts generateQrCode, which builds a QR image from the same keys on a
 * worker thread and keeps its PNG as Base64 in qrBase64. Saving a PDF reads the text the views
 * currently show, plus qrBase64. When storage permission must first be requested,
 * onRequestPermissionsResult runs the same export after the grant.
 */
package com.selteza.mparivahan.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.qrcode.CryptoUtils;
import com.selteza.mparivahan.task.PayTaxReceiptTask;
import com.selteza.mparivahan.task.ReceiptPdfTask;
import com.selteza.mparivahan.utility.AppUtils;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class TaxReceiptActivity extends AppCompatActivity {

    LinearLayout scrollView;
    TextView transactionNoText, receiptNo1Text, vehicleClassText, dateText, vehicleNoText, chassisNoText, ownerNameText, particularText,
            periodText, amountTaxText, penalityText, totalText, grandTotalText, headerText, officeNameText, logoUrlText, stateCodeText;
    /**
     * Base64 PNG of the receipt QR image, sent with the PDF request; it stays null until
     * generateQrCode's thread has encoded the image, and stays null if that thread fails.
     */
    String qrBase64;
    CardView payTaxCard, pdfDataCard, savePdfCard;
    ImageView stateLogoView, qrLogoView;

    /**
     * Receipt keys copied from intent extras in onCreate; regNo is trimmed wherever it is sent on.
     */
    String ctxType, ctxSource, receiptNo, transactionId, regNo, receiptDate, receiptAmount;

    @Override
    public void onBackPressed() {

        goBack();
    }

    /**
     * Builds the QR payload as a flat JSON object whose keys are readable labels ending in ": ",
     * so a scanner shows label and value pairs. With org.json, putting a null value removes the
     * key, so a missing extra just drops that entry; for example, only regNo "AB12" and amount
     * "500" give {"Registration No: ":"AB12","Receipt Amount: ":"500"}. Returns null only if
     * building the object throws.
     */
    private String buildReceiptJson(String regNo, String transactionId, String receiptNo, String receiptDate, String receiptAmount) {

        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("Registration No: ", regNo);
            jsonObject.put("Transaction Id: ", transactionId);
            jsonObject.put("Receipt No: ", receiptNo);
            jsonObject.put("Receipt Date: ", receiptDate);
            jsonObject.put("Receipt Amount: ", receiptAmount);

            Log.e("getInputJSON: ", jsonObject.toString());
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle("Receipt Details");
    }

    TextView receiptNoText, transactionIdText, rcNoText, paymentDateText, amountText, continuePayText;

    private void bindViews() {

        scrollView = (findViewById(R.id.scroll_view));
        receiptNoText = findViewById(R.id.receipt_no_txt);
        transactionIdText = findViewById(R.id.transaction_id_txt);
        rcNoText = findViewById(R.id.rc_no_txt);
        paymentDateText = findViewById(R.id.payment_date_txt);
        amountText = findViewById(R.id.amount_txt);
        continuePayText = findViewById(R.id.cont_pay);
        transactionNoText = findViewById(R.id.transaction_no_txt);
        receiptNo1Text = findViewById(R.id.receipt_no_txt1);
        vehicleClassText = findViewById(R.id.vehicle_class_txt);
        dateText = findViewById(R.id.date_txt);
        vehicleNoText = findViewById(R.id.vehicle_no_txt);
        chassisNoText = findViewById(R.id.chassis_no_txt);
        ownerNameText = findViewById(R.id.owner_name_txt);
        particularText = findViewById(R.id.particular_txt);
        periodText = findViewById(R.id.period_txt);
        amountTaxText = findViewById(R.id.amount_txt1);
        penalityText = findViewById(R.id.penality_txt);
        totalText = findViewById(R.id.total_txt);
        grandTotalText = findViewById(R.id.grand_total_text);
        payTaxCard = findViewById(R.id.pay_tax_card);
        pdfDataCard = findViewById(R.id.pdf_data);
        stateLogoView = findViewById(R.id.state_logo);
        headerText = findViewById(R.id.header);
        officeNameText = findViewById(R.id.office_name);
        logoUrlText = findViewById(R.id.logo_url);
        stateCodeText = findViewById(R.id.state_cd);
        savePdfCard = findViewById(R.id.save_pdf);
        qrLogoView = findViewById(R.id.qr_logo);


    }

    private void goBack() {

        super.onBackPressed();
    }

    /**
     * Returns true when the export can run now: always below API 23, where the permission comes
     * with installation, or when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it starts
     * the system request with code 1 and returns false, and the export then runs from
     * onRequestPermissionsResult once the user grants it.
     */
    public boolean checkStoragePermission() {

        boolean permissionGranted = false;

        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v("RR", "Permission is granted");
                permissionGranted = true;
            } else {

                Log.v("RR", "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                permissionGranted = false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("RR", "Permission is granted");
            permissionGranted = true;
        }
        return permissionGranted;

    }

    /**
     * QR image shared between the worker thread that creates it and the UI-thread runnable that
     * shows it in qrLogoView.
     */
    private Bitmap qrBitmap;


    /**
     * Runs on a new thread so QR creation and PNG compression stay off the UI thread. PNG is
     * lossless, so the quality value 100 has no effect, and Base64.DEFAULT wraps the text with
     * line breaks. Any failure is caught and reported by a dialog posted to the UI thread, leaving
     * qrBase64 unset.
     */
    public void generateQrCode() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    CryptoUtils cryptoUtils = new CryptoUtils();

                    qrBitmap = AppUtils.createQrBitmap(buildReceiptJson(regNo.trim(), transactionId, receiptNo, receiptDate, receiptAmount));
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    qrBase64 = Base64.encodeToString(byteArray, Base64.DEFAULT);


                    // Views may only be touched on the UI thread, so the finished bitmap is posted
                    // there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            qrLogoView.setImageBitmap(qrBitmap);
                        }
                    });

                } catch (Exception e) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showMessageDialog(TaxReceiptActivity.this, getString(R.string.qr_generate_failed), "Ok", "");
                        }
                    });

                    e.printStackTrace();

                }

            }
        });

        thread.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tax_receipt);
        bindViews();
        setupToolbar();

        // All five extras are read before the task and the QR thread start, because both use them;
        // a missing "RC" extra makes regNo.trim() throw below.
        receiptNo = getIntent().getStringExtra("RECNO");
        transactionId = getIntent().getStringExtra("TID");
        regNo = getIntent().getStringExtra("RC");
        receiptDate = getIntent().getStringExtra("TDATE");
        receiptAmount = getIntent().getStringExtra("AMOUNT");

        // Views were bound first because the task is handed these references; it runs alongside
        // generateQrCode, so neither waits for the other.
        new PayTaxReceiptTask(TaxReceiptActivity.this, transactionNoText, receiptNo1Text,
                vehicleClassText, dateText, vehicleNoText, chassisNoText, ownerNameText, particularText, periodText,
                amountTaxText, penalityText, totalText, grandTotalText, payTaxCard, pdfDataCard, stateLogoView,
                headerText, officeNameText, logoUrlText, stateCodeText, savePdfCard, scrollView).execute(getString(R.string.API_SERVICES_BASE_LIVE), regNo.trim(), receiptNo, transactionId, ctxType, ctxSource);

        generateQrCode();

        continuePayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        // The PDF is built from whatever text the views show at tap time, each value trimmed, plus
        // qrBase64, so its content depends on the receipt task and the QR thread having finished.
        savePdfCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                boolean permissionGranted = checkStoragePermission();

                if (permissionGranted) {

                    new ReceiptPdfTask(TaxReceiptActivity.this).execute(getString(R.string.API_PDF), transactionId, receiptNo, vehicleClassText.getText().toString().trim(), dateText.getText().toString().trim(),
                            vehicleNoText.getText().toString().trim(), chassisNoText.getText().toString().trim(), ownerNameText.getText().toString().trim(),
                            particularText.getText().toString().trim(), periodText.getText().toString().trim(), amountTaxText.getText().toString().trim(),
                            penalityText.getText().toString().trim(), totalText.getText().toString().trim(), grandTotalText.getText().toString().trim(), logoUrlText.getText().toString().trim(),
                            qrBase64, headerText.getText().toString().trim(), officeNameText.getText().toString().trim(), stateCodeText.getText().toString().trim());
                }
            }
        });


    }

    /**
     * Up returns like the back key; every item is reported as handled by returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {

            goBack();
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // the result arrays are empty when the request was cancelled
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            Log.v("RR", "Permission: " + permissions[0] + "was " + grantResults[0]);

            // Completes the save that checkStoragePermission deferred, with the same arguments as
            // the save card's handler, so the two argument lists must keep the same order for
            // ReceiptPdfTask. It reacts to the first result of any request code, since the storage
            // request with code 1 is the only request this activity makes.
            new ReceiptPdfTask(TaxReceiptActivity.this).execute(getString(R.string.API_PDF), transactionId, receiptNo, vehicleClassText.getText().toString().trim(), dateText.getText().toString().trim(),
                    vehicleNoText.getText().toString().trim(), chassisNoText.getText().toString().trim(), ownerNameText.getText().toString().trim(),
                    particularText.getText().toString().trim(), periodText.getText().toString().trim(), amountTaxText.getText().toString().trim(),
                    penalityText.getText().toString().trim(), totalText.getText().toString().trim(), grandTotalText.getText().toString().trim(), logoUrlText.getText().toString().trim(),
                    qrBase64, headerText.getText().toString().trim(), officeNameText.getText().toString().trim(), stateCodeText.getText().toString().trim());
        }

    }
}
