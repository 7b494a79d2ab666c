/*
 * Shows a payment receipt summary passed in through intent extras, with a QR code of its key
 * fields, and on request fetches and shows the full receipt. onCreate fills the summary text views
 * from the RECNO, TID, RC, TDATE and AMOUNT extras, then builds the QR bitmap on a worker thread
 * and posts it to the UI thread. The continue button, or a storage grant for request code 0,
 * starts PayTaxTask3 with the pay-tax URL, the receipt identifiers and the two flow codes, handing
 * it the detail views and cards. Back navigation first closes the receipt preview card, then
 * returns to the tax services screen for the flow named by CALLFROM.
 */
package com.selteza.mparivahan.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selteza.mparivahan.APIController;
import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.tasks.PayTaxTask3;
import com.selteza.mparivahan.qrcode.CryptoUtils;
import com.selteza.mparivahan.utility.AppUtils;
import com.selteza.mparivahan.utility.PermissionUtils;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

import org.json.JSONObject;

public class ReprintReceiptActivity extends AppCompatActivity {

    TextView receiptNoText, transactionIdText, rcNoText, paymentDateText, amountText, continueButton;
    /**
     * Read from the intent in onCreate; callFrom holds the CALLFROM extra and picks the return
     * screen in goBack, while rc, tid, recNo, tDate and amount feed both the summary views and the
     * QR code.
     */
    String callFrom, backHandle, recNo, tid, rc, tDate, amount;
    TextView transactionNoText, receiptNo2Text, vehicleClassText, dateText, vehicleNoText, chassisNoText, ownerNameText,
            particularText, periodText, taxAmountText, penalityText, totalText, grandTotalText, headerText, officeNameText, logoUrlText, stateCodeText;
    CardView payTaxCard, pdfDataCard, savePdfCard;
    ImageView stateLogo,qrLogo;
    LinearLayout scrollView;
    RecyclerView taxRecycler;
    /**
     * Base64 text of the QR image as PNG, set by the worker thread in generateQrCode.
     */
    String qrBase64;
    /**
     * Written by the worker thread in generateQrCode and then read in the runnable it posts to the
     * UI thread.
     */
    private Bitmap qrBitmap;
    private void bindViews() {
        receiptNoText = (TextView) findViewById(R.id.receipt_no_txt);
        transactionIdText = (TextView) findViewById(R.id.transaction_id_txt);
        rcNoText = (TextView) findViewById(R.id.rc_no_txt);
        paymentDateText = (TextView) findViewById(R.id.payment_date_txt);
        amountText = (TextView) findViewById(R.id.amount_txt);
        continueButton = (TextView) findViewById(R.id.cont_pay);
        transactionNoText = (TextView)findViewById(R.id.transaction_no_txt);
        receiptNo2Text = (TextView)findViewById(R.id.receipt_no_txt1);
        vehicleClassText = (TextView)findViewById(R.id.vehicle_class_txt);
        dateText = (TextView)findViewById(R.id.date_txt);
        vehicleNoText = (TextView)findViewById(R.id.vehicle_no_txt);
        chassisNoText = (TextView)findViewById(R.id.chassis_no_txt);
        ownerNameText = (TextView)findViewById(R.id.owner_name_txt);
        particularText = (TextView)findViewById(R.id.particular_txt);
        periodText = (TextView)findViewById(R.id.period_txt);
        taxAmountText = (TextView)findViewById(R.id.amount_txt1);
        penalityText = (TextView)findViewById(R.id.penality_txt);
        totalText = (TextView)findViewById(R.id.total_txt);
        grandTotalText = (TextView)findViewById(R.id.grand_total_text);
        payTaxCard = (CardView)findViewById(R.id.pay_tax_card);
        pdfDataCard = (CardView)findViewById(R.id.pdf_data);
        stateLogo = (ImageView) findViewById(R.id.state_logo);
        headerText = (TextView)findViewById(R.id.header);
        officeNameText = (TextView)findViewById(R.id.office_name);
        logoUrlText = (TextView)findViewById(R.id.logo_url);
        stateCodeText = (TextView)findViewById(R.id.state_cd);
        savePdfCard = (CardView)findViewById(R.id.save_pdf);
        qrLogo = (ImageView) findViewById(R.id.qr_logo);
        scrollView = (LinearLayout) findViewById(R.id.scroll_view);
        // The chassis and owner name views start hidden for every receipt.
        chassisNoText.setVisibility(View.GONE);
        ownerNameText.setVisibility(View.GONE);
        taxRecycler = (RecyclerView) findViewById(R.id.recycler_view_tax);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        // Reverse layout with stack-from-end lays the items out last to first, anchored at the
        // bottom of the list.
        llm.setReverseLayout(true);
        llm.setStackFromEnd(true);;
        taxRecycler.setLayoutManager(llm);
        taxRecycler.setItemAnimator(new DefaultItemAnimator());

    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(R.string.receipt_details);

    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    // Closes the receipt preview if shown, otherwise returns to the tax screen of the calling flow
    private void goBack() {

        if (pdfDataCard.getVisibility() == View.VISIBLE) {
            pdfDataCard.setVisibility(View.GONE);
            savePdfCard.setVisibility(View.GONE);
            payTaxCard.setVisibility(View.VISIBLE);
        } else {
            // The tax screen is started even after the default back handling has run; callFrom
            // picks its family, so "REPRINTFIT" or "PENDINDTRANSACTIONFIT" both open FitnessTax.
            super.onBackPressed();
            Intent intent = null;
            if (callFrom.equalsIgnoreCase("PAYTAX") || callFrom.equalsIgnoreCase("PENDINDTRANSACTION") || callFrom.equalsIgnoreCase("REPRINT")) {
                intent = new Intent(ReprintReceiptActivity.this, RoadTax.class);
            } else if (callFrom.equalsIgnoreCase("FIT") || callFrom.equalsIgnoreCase("PENDINDTRANSACTIONFIT") || callFrom.equalsIgnoreCase("REPRINTFIT")) {
                intent = new Intent(ReprintReceiptActivity.this, FitnessTax.class);
            } else if (callFrom.equalsIgnoreCase("NOC") || callFrom.equalsIgnoreCase("PENDINDTRANSACTIONNOC") || callFrom.equalsIgnoreCase("REPRINTNOC")) {
                intent = new Intent(ReprintReceiptActivity.this, NOCTax.class);
            } else if (callFrom.equalsIgnoreCase("COA") || callFrom.equalsIgnoreCase("PENDINDTRANSACTIONCOA") || callFrom.equalsIgnoreCase("REPRINTCOA")) {
                intent = new Intent(ReprintReceiptActivity.this, ChangeAddressTax.class);
            } else if (callFrom.equalsIgnoreCase("DUPRC") || callFrom.equalsIgnoreCase("PENDINDTRANSACTIONDUPRC") || callFrom.equalsIgnoreCase("REPRINTDUPRC")) {
                intent = new Intent(ReprintReceiptActivity.this, DuplicateRCTax.class);
            }
            // The incoming CALLFROM value goes out under CTX, and BACKHANDLE goes out under
            // CALLFROM, so the tax screen receives the keys one place shifted.
            intent.putExtra("CTX", callFrom);
            intent.putExtra("CALLFROM",backHandle);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
            finish();
        }
    }
    private void applyLanguage() {
        // Only the stored value "Hn" selects Hindi; the default "0" or any other value selects
        // English.
        setLocale(PreferenceHelper.getPreference(this, "LANGUAGE", "0").equals("Hn") ? "hi" : "en");
    }

    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        // A fresh Configuration carries only the locale, and updateConfiguration applies it to the
        // activity's resources, so strings loaded afterwards use that language.
        Configuration conf = new Configuration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    @Override
    protected void attachBaseContext(Context base) {

        super.attachBaseContext(base);

        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        // Pinning fontScale to 1.0 keeps text at its layout size whatever font size the user sets
        // in system settings.
        configuration.fontScale = 1.0f; //0.85 small size, 1 normal size, 1,15 big etc
        // applyOverrideConfiguration must run before the activity's resources are first used,
        // which is why it sits in attachBaseContext.
        if (Build.VERSION.SDK_INT >= 17)
            applyOverrideConfiguration(configuration);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is set before setContentView so the inflated layout picks up strings in the
        // chosen language.
        applyLanguage();
        setContentView(R.layout.activity_reprint_receipt);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Code 0 is the one request code onRequestPermissionsResult acts on, so granting here
            // starts the receipt task at once.
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
        }
        bindViews();
        setupToolbar();
        callFrom = getIntent().getStringExtra("CALLFROM");
        backHandle = getIntent().getStringExtra("BACKHANDLE");
        recNo = getIntent().getStringExtra("RECNO");
        tid = getIntent().getStringExtra("TID");
        rc = getIntent().getStringExtra("RC");
        tDate = getIntent().getStringExtra("TDATE");
        amount = getIntent().getStringExtra("AMOUNT");
        // Each summary field is set only when its extra is present and non-empty; otherwise the
        // layout's own text stays.
        if(recNo!=null && recNo.length() >0){
            receiptNoText.setText(recNo);
        }
        if(tid!=null && tid.length() >0){
            transactionIdText.setText(tid);
        }
        if(rc!=null && rc.length() >0){
            rcNoText.setText(rc);
        }
        if(tDate!=null && tDate.length()>0){
            paymentDateText.setText(tDate);
        }
        if(amount!=null && amount.length()>0){
            amountText.setText(amount);
        }
        // Runs after the extras are read, since the QR content is built from rc, tid, recNo, tDate
        // and amount.
        generateQrCode();

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkStoragePermission itself asks for the permission under request code 1 when
                // it is missing, before the rationale dialog below is considered.
                if(checkStoragePermission()){
                    new PayTaxTask3(ReprintReceiptActivity.this,transactionNoText,receiptNo2Text,vehicleClassText,dateText,
                            vehicleNoText,chassisNoText,ownerNameText,particularText,
                            periodText,taxAmountText,penalityText,
                            totalText,grandTotalText,payTaxCard,
                            pdfDataCard,stateLogo,headerText,officeNameText,logoUrlText,
                            stateCodeText,savePdfCard,scrollView,taxRecycler).execute(APIController.getInstance().payTaxUrl(),rc.trim(),recNo,tid,callFrom,backHandle);
                }
                else{
                    Log.e("permission","give permission");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean showRationale = false;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            showRationale = PermissionUtils.shouldShowPermissionDialog(ReprintReceiptActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                        // The settings dialog appears only when the system says a rationale should
                        // be shown.
                        if(showRationale) {
                            showPermissionDialog();
                        }
                    }
                }
            }
        });
    }

    private void requestPermission(String permission, int code) {
        // The request is made only for code 0 and only when the permission is not yet granted.
        if (code == 0 && ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, code);
        }
    }

    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ReprintReceiptActivity.this);
        builder.setMessage("mParivahan require storage permission to save the Receipt. Kindly allow the permission.\nSettings screen.\n\nSelect Permissions -> Enable storage permission");
        // The dialog cannot be dismissed by touching outside or pressing back; only its two
        // buttons close it.
        builder.setCancelable(false);
        builder.setPositiveButton("Permit Manually", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A "package:" URI with this app's package name opens its own details page in
                // system settings, where the storage permission can be turned on.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);

            }
        });
        // A null listener means Cancel just closes the dialog.
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id==android.R.id.home) {
            goBack();
        }
        // Returns true for every item, so the home item is consumed here after goBack runs.
        return true;
    }

    public boolean checkStoragePermission(){
        // Below API 23, permissions are granted at install time, so storage access is reported as
        // available without a check.
        if(Build.VERSION.SDK_INT >= 23){
            if(checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED){
                Log.v("RR","Permission is granted");
                return true;
            }
            else{
                Log.v("RR","Permission is revoked");
                ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else {
            Log.v("RR","Permission is granted");
            return true;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 0, sent from onCreate, is handled; the code 1 request from
        // checkStoragePermission ends after the superclass call.
        if (requestCode == 0) {
            // An empty grantResults array, as when the request is interrupted, takes the denied
            // branch.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Starts the same task with the same arguments as the continue button.
                new PayTaxTask3(ReprintReceiptActivity.this,transactionNoText,receiptNo2Text,vehicleClassText,dateText,
                        vehicleNoText,chassisNoText,ownerNameText,particularText,
                        periodText,taxAmountText,penalityText,
                        totalText,grandTotalText,payTaxCard,
                        pdfDataCard,stateLogo,headerText,officeNameText,logoUrlText,
                        stateCodeText,savePdfCard,scrollView,taxRecycler).execute(APIController.getInstance().payTaxUrl(),rc.trim(),recNo,tid,callFrom,backHandle);
            } else {
                PermissionUtils.onPermissionDenied(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

        }
    }

    public void generateQrCode(){
        // QR rendering and PNG encoding run off the UI thread; only the ImageView update and the
        // error dialog are posted back to it.
        new Thread(new Runnable() {
            public void run() {
                try {
                    CryptoUtils crypto = new CryptoUtils();
                    qrBitmap = AppUtils.generateQrBitmap(buildInputJson(rc.trim(),tid,recNo,tDate,amount));
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 100 has no effect on the bytes.
                    qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] imageBytes = stream.toByteArray();
                    // Base64.DEFAULT breaks the output into lines of 76 characters.
                    qrBase64 = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            qrLogo.setImageBitmap(qrBitmap);
                        }
                    });

                } catch (Exception e) {
                    // Any failure while building, rendering or encoding the QR code shows an alert
                    // on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showAlertDialog(ReprintReceiptActivity.this, getString(R.string.qr_generate_failed), "Ok", "");
                        }
                    });
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // Builds the JSON text encoded in the receipt QR code
    private String buildInputJson(String registrationNo,String tnsId,String receiptNo,String receiptDate,String receiptAmount) {
        String inputJson ;
        JSONObject inputJSON = new JSONObject();
        try {

            // Keys keep their label text, colon and trailing space, so the JSON reads like
            // {"Registration No: ":"...","Transaction Id: ":"...",...}; JSONObject.put with a null
            // value removes that key instead of storing it.
            inputJSON.put("Registration No: ", registrationNo);
            inputJSON.put("Transaction Id: ", tnsId);
            inputJSON.put("Receipt No: ", receiptNo);
            inputJSON.put("Receipt Date: ", receiptDate);
            inputJSON.put("Receipt Amount: ", receiptAmount);
            inputJson = inputJSON.toString();
            Log.e("getInputJSON: ", inputJson);
        } catch (Exception e) {
            // On any exception the method returns null instead of JSON text.
            inputJson = null;
            e.printStackTrace();
        }
        return inputJson;
    }
}
