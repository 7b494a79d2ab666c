/*
 * Shows a tax-payment receipt screen. onCreate reads the receipt values from the launching
 * intent's extras and copies each non-empty one into its text view. It then starts a worker thread
 * that packs five of those values into JSON and renders them as a QR image. A continue button
 * builds a PayTaxReceiptTask around the receipt views and runs it with the pay-tax URL and the
 * identifying values. The back key and the toolbar up button both return to HomeActivityDesign by
 * the same intent-and-finish sequence.
 */
package com.selteza.mparivahan.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import android.widget.Toast;

import com.selteza.mparivahan.APIController;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.qrcode.CryptoUtils;
import com.selteza.mparivahan.task.PayTaxReceiptTask;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONObject;

public class PayTaxReceiptActivity extends AppCompatActivity
{

    /**
     * Summary views filled directly from intent extras in onCreate; they are not handed to
     * PayTaxReceiptTask.
     */
    TextView transactionIdText;
    TextView receiptNumberText;
    TextView paymentDateText;
    TextView registrationNoText;
    TextView receiptAmountText;
    CardView savePdfCard;

    /**
     * Receipt-layout views handed as a group to PayTaxReceiptTask when continue is tapped;
     * onCreate also pre-fills several of them (vehicle class, chassis, owner, particular, period,
     * amounts, grand total) from the extras.
     */
    TextView transactionNoText;
    TextView receiptNoAltText;
    TextView vehicleClassText;
    TextView dateText;
    TextView vehicleNoText;
    TextView chassisNoText;
    TextView ownerNameText;
    TextView particularText;
    TextView periodText;
    TextView taxAmountText;
    TextView penaltyText;
    TextView totalText;
    TextView grandTotalText;
    CardView payTaxCard;
    CardView pdfDataCard;
    ImageView stateLogo;
    TextView headerText;
    TextView officeNameText;
    TextView logoUrlText;
    TextView stateCodeText;
    ImageView qrLogo;
    LinearLayout scrollView;

    /**
     * Its click listener, set at the end of onCreate, is the only place PayTaxReceiptTask is
     * started.
     */
    TextView continueText;

    File pdfFile = null;
    /**
     * Written on the worker thread in generateQrCode and read on the UI thread only inside the
     * runnable posted after the write, so the view never sees it unset on the success path.
     */
    private Bitmap qrBitmap;
    /**
     * Base64 text of the PNG-compressed QR bitmap, assigned by the worker thread once compression
     * finishes.
     */
    String qrBase64;
    /**
     * Receipt values copied from intent extras in onCreate; any may be null when the extra is
     * absent.
     */
    String transactionId;
    String receiptDate;
    String vehicleClass;
    String receiptNo;
    String registrationNo;
    String chassisNo;
    String ownerName;
    String particular;
    String period;
    String taxAmount;
    String penaltyAmount;
    String receiptAmount;
    String grandTotal;
    String logoUrl;
    /**
     * Passed through unchanged as the last two arguments of the task's execute call.
     */
    String callFrom;
    String backHandle;

    /**
     * Runs off the UI thread because building and PNG-compressing the bitmap can be slow; only the
     * ImageView update and the failure dialog are posted back with runOnUiThread, since views may
     * only be touched on the main thread.
     */
    public void generateQrCode() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new CryptoUtils();
                    // A missing RC extra makes registrationNo null, so trim throws here; that
                    // exception lands in the catch below and the user sees the failure dialog
                    // instead of a crash.
                    String qrCodeMsg = buildInputJson(registrationNo.trim(), transactionId, receiptNo, receiptDate, receiptAmount);
                    qrBitmap = com.selteza.mparivahan.utility.AppUtils.createQrBitmap(qrCodeMsg);
                    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Quality 100 is passed, though PNG compression is lossless, so the image is
                    // the same bitmap pixel for pixel.
                    qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    final byte[] imageBytes = baos.toByteArray();
                    qrBase64 = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            qrLogo.setImageBitmap(qrBitmap);
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            com.selteza.mparivahan.utility.AppUtils.showMessageDialog(PayTaxReceiptActivity.this, getString(R.string.qr_generate_failed), "Ok", "");
                        }
                    });
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Builds the QR payload as a JSON object whose keys are the display labels as written,
     * including the colon and trailing space; on any JSON exception it returns null instead of
     * throwing.
     */
    private String buildInputJson(String registrationNo, String transactionId, String receiptNo, String receiptDate, String amount) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Registration No: ", registrationNo);
            jsonObject.put("Transaction Id: ", transactionId);
            jsonObject.put("Receipt No: ", receiptNo);
            jsonObject.put("Receipt Date: ", receiptDate);
            jsonObject.put("Receipt Amount: ", amount);
            Log.e("getInputJSON: ", jsonObject.toString());
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    @Override
    public void onBackPressed() {
        // Same navigation as the toolbar up button: go home instead of popping back to whatever
        // screen launched the receipt.
        Intent intent = new Intent(this, HomeActivityDesign.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK, so
        // together they clear the existing task and make the home screen its new root.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Called right after startActivity so the custom back-style animation replaces the default
        // transition.
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is registered before the layout is set, so failures during view setup are
        // already reported.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_print_receipt);
        scrollView = (LinearLayout) findViewById(R.id.scroll_view);
        receiptNumberText = (TextView) findViewById(R.id.receipt_no_txt);
        transactionIdText = (TextView) findViewById(R.id.transaction_id_txt);
        registrationNoText = (TextView) findViewById(R.id.rc_no_txt);
        paymentDateText = (TextView) findViewById(R.id.payment_date_txt);
        receiptAmountText = (TextView) findViewById(R.id.amount_txt);
        continueText = (TextView) findViewById(R.id.cont_pay);
        transactionNoText = (TextView) findViewById(R.id.transaction_no_txt);
        receiptNoAltText = (TextView) findViewById(R.id.receipt_no_txt1);
        vehicleClassText = (TextView) findViewById(R.id.vehicle_class_txt);
        dateText = (TextView) findViewById(R.id.date_txt);
        vehicleNoText = (TextView) findViewById(R.id.vehicle_no_txt);
        chassisNoText = (TextView) findViewById(R.id.chassis_no_txt);
        ownerNameText = (TextView) findViewById(R.id.owner_name_txt);
        particularText = (TextView) findViewById(R.id.particular_txt);
        periodText = (TextView) findViewById(R.id.period_txt);
        taxAmountText = (TextView) findViewById(R.id.amount_txt1);
        penaltyText = (TextView) findViewById(R.id.penality_txt);
        totalText = (TextView) findViewById(R.id.total_txt);
        grandTotalText = (TextView) findViewById(R.id.grand_total_text);
        payTaxCard = (CardView) findViewById(R.id.pay_tax_card);
        pdfDataCard = (CardView) findViewById(R.id.pdf_data);
        stateLogo = (ImageView) findViewById(R.id.state_logo);
        headerText = (TextView) findViewById(R.id.header);
        officeNameText = (TextView) findViewById(R.id.office_name);
        logoUrlText = (TextView) findViewById(R.id.logo_url);
        stateCodeText = (TextView) findViewById(R.id.state_cd);
        savePdfCard = (CardView) findViewById(R.id.save_pdf);
        qrLogo = (ImageView) findViewById(R.id.qr_logo);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(getString(R.string.tax_receipt));
        receiptDate = getIntent().getStringExtra("RCPT_DT");
        receiptNo = getIntent().getStringExtra("RCPT_NO");
        transactionId = getIntent().getStringExtra("TR_ID");
        receiptAmount = getIntent().getStringExtra("RCPT_AMT");
        ownerName = getIntent().getStringExtra("OW_NAME");
        registrationNo = getIntent().getStringExtra("RC");
        vehicleClass = getIntent().getStringExtra("MM");
        chassisNo = getIntent().getStringExtra("MM");
        particular = getIntent().getStringExtra("MM");
        period = getIntent().getStringExtra("MM");
        taxAmount = getIntent().getStringExtra("MM");
        penaltyAmount = getIntent().getStringExtra("MM");
        grandTotal = getIntent().getStringExtra("MM");
        logoUrl = getIntent().getStringExtra("LOGO");
        callFrom = getIntent().getStringExtra("CALLFROM");
        backHandle = getIntent().getStringExtra("BACKHANDLE");
        // Every field below follows the same rule: a null or empty extra leaves the layout's
        // default text in place instead of blanking the view.
        if (transactionId!=null&&transactionId.length()!=0) {
            transactionIdText.setText(transactionId);
        }
        if (receiptNo!=null&&receiptNo.length()!=0) {
            receiptNumberText.setText(receiptNo);
        }
        if (vehicleClass!=null&&vehicleClass.length()!=0) {
            vehicleClassText.setText(vehicleClass);
        }
        if (receiptDate!=null&&receiptDate.length()!=0) {
            // Reformats a day-month-year value with dashes into an abbreviated month name,
            // two-digit day, comma and four-digit year.
            paymentDateText.setText(com.selteza.mparivahan.utility.AppUtils.convertDateFormat(receiptDate, "dd-MM-yyyy", "MMM dd, yyyy"));
        }
        if (registrationNo!=null&&registrationNo.length()!=0) {
            registrationNoText.setText(registrationNo);
        }
        if (chassisNo!=null&&chassisNo.length()!=0) {
            chassisNoText.setText(chassisNo);
        }
        if (ownerName!=null&&ownerName.length()!=0) {
            ownerNameText.setText(ownerName);
        }
        if (particular!=null&&particular.length()!=0) {
            particularText.setText(particular);
        }
        if (period!=null&&period.length()!=0) {
            periodText.setText(period);
        }
        if (taxAmount!=null&&taxAmount.length()!=0) {
            taxAmountText.setText(taxAmount);
        }
        if (penaltyAmount!=null&&penaltyAmount.length()!=0) {
            penaltyText.setText(penaltyAmount);
        }
        if (receiptAmount!=null&&receiptAmount.length()!=0) {
            receiptAmountText.setText(receiptAmount);
        }
        if (grandTotal!=null&&grandTotal.length()!=0) {
            // Adds a fixed label, so an extra of 1500 is shown as "GRAND TOTAL :1500".
            grandTotalText.setText("GRAND TOTAL :"+grandTotal);
        }
        // Called only after the extras are read, because the worker thread uses registrationNo,
        // transactionId, receiptNo, receiptDate and receiptAmount.
        generateQrCode();
        continueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task object is built on every click, so each tap issues its own request.
                PayTaxReceiptTask payTaxReceiptTask = new PayTaxReceiptTask(PayTaxReceiptActivity.this, transactionNoText, receiptNoAltText, vehicleClassText, dateText,
                        vehicleNoText, chassisNoText, ownerNameText, particularText, periodText, taxAmountText, penaltyText, totalText,
                        grandTotalText, payTaxCard, pdfDataCard, stateLogo, headerText, officeNameText, logoUrlText, stateCodeText,
                        savePdfCard, scrollView);
                // The URL comes first, followed by the trimmed registration number, receipt
                // number, transaction id and the two routing extras, in the order the task expects
                // its parameters.
                payTaxReceiptTask.execute(APIController.getInstance().payTaxUrl(),
                        registrationNo.trim(), receiptNo, transactionId,callFrom,backHandle);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar up button is handled; any other menu item does nothing here.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, HomeActivityDesign.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
            finish();
        }
        // Returns true for every item, so the selection is reported as consumed even when nothing
        // was done.
        return true;
    }

    /**
     * Only request code 0 is handled. An empty result array means the request was cancelled. On
     * denial the user is only shown a toast, and nothing is re-requested.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getString(R.string.grant_permission), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
