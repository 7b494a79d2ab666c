/*
 * Shows a vehicle NOC payment receipt built from intent extras, and lets the user save a
 * screenshot of it as a JPEG and then open it in an image viewer. onCreate fills the text views,
 * and the save card's click runs saveReceiptImage. Only when that returns a path does
 * showSaveDialog appear, and its OK button calls shareReceipt. shareReceipt reads the receiptPath
 * field that the save step set, so the save must come before the share. Back and the toolbar home
 * button both replace the task with the home screen.
 */
package com.selteza.mparivahan.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.utility.AppUtils;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NOCReceiptActivity extends AppCompatActivity {

    /**
     * Folder under the external storage DCIM directory where receipts go; it is created on first
     * save if it does not exist.
     */
    File receiptDir = null;
    /**
     * Absolute path of the last saved JPEG. It is assigned only after a save succeeds, and
     * shareReceipt builds its URI from it.
     */
    String receiptPath;
    TextView receiptDateTxt, receiptNoTxt, transactionIdTxt, receiptAmountTxt, ownerNameTxt, vehicleNumberTxt, modelNameTxt, regnDateTxt;
    /**
     * Raw extra values read in onCreate; each may be null when the caller did not supply it.
     */
    String receiptDate, receiptNo, transactionId, receiptAmount, ownerName, modelName, regnDate, vehicleNumber;
    CardView saveReceiptCard;

    /**
     * Bottom-anchored, full-width confirmation sheet shown after a successful save. OK opens the
     * saved image and Cancel only dismisses. A touch outside also dismisses, through
     * setCanceledOnTouchOutside.
     */
    private void showSaveDialog() {
        final Dialog dialog = new Dialog(NOCReceiptActivity.this, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_noc_receipt);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        // Clears the keep-screen-on bit from the dialog window's own flags before the attributes
        // are written back.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        window.setAttributes(wlp);
        // Width MATCH_PARENT with WRAP_CONTENT height makes the dialog span the screen and size to
        // its content at the bottom edge.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        Button okBtn = dialog.findViewById(R.id.ok_btn);
        Button cancelBtn = dialog.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches the viewer before dismissing, so receiptPath must already be set by
                // saveReceiptImage.
                shareReceipt();
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * CLEAR_TASK together with NEW_TASK makes the target activity the only one in a fresh task, so
     * back from there leaves the app instead of returning here. finish() also removes this screen.
     */
    private void openActivity(Class cls) {
        Intent intent = new Intent(NOCReceiptActivity.this, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        finish();
    }

    /**
     * Captures the whole window as a bitmap and writes it as a JPEG at quality 100. It returns the
     * file path, or null if any Throwable is thrown, including out-of-memory while the bitmap is
     * copied. The caller treats null as failure and shows a toast.
     */
    private String saveReceiptImage() {
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", (new Date()));
        try {

            //Create a new folder in external storage
            receiptDir = new File(Environment.getExternalStorageDirectory()
                    .toString() + "/DCIM/", "mParivahan");

            if (!receiptDir.exists()) {
                receiptDir.mkdirs();
            }
            // The second-resolution stamp forms the file name, so two saves within the same second
            // resolve to the same file and the later write replaces the earlier one.
            String timeStam = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            // Create a name for the saved image
            File file = new File(receiptDir.getPath() + File.separator + "mParivahan" + timeStam + "NOC.jpg");

            // The decor view's root covers the full window, so the image includes the toolbar as
            // well as the receipt content.
            View u = getWindow().getDecorView().getRootView();
            u.setDrawingCacheEnabled(true);
            // The drawing cache is copied into a new Bitmap before caching is switched off,
            // because disabling the cache can release the bitmap it produced.
            Bitmap b = Bitmap.createBitmap(u.getDrawingCache());
            u.setDrawingCacheEnabled(false);

            File dest = new File(file.getPath());
            FileOutputStream os = new FileOutputStream(dest);

            b.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();

            // Tells the media scanner about the new file so it appears in gallery apps.
            scanMediaFile(file.getPath());
            receiptPath = file.getPath();
            return file.getPath();

        } catch (Throwable e) {
            // Several error may come out with file handling or OOM
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The loop runs for i = 0 and i = 1, so the scan is requested twice for the same path. The
     * completion callback does nothing.
     */
    public void scanMediaFile(String photoPath) {
        for (int i = 0; i <= 1; i++) {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{photoPath},
                    null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(getString(R.string.noc_receipt));
    }

    private void bindViews() {
        receiptDateTxt = findViewById(R.id.receipt_date_txt);
        receiptNoTxt = findViewById(R.id.receipt_no_txt);
        transactionIdTxt = findViewById(R.id.transaction_id_txt);
        receiptAmountTxt = findViewById(R.id.receipt_amount_txt);
        ownerNameTxt = findViewById(R.id.owner_name_txt);
        vehicleNumberTxt = findViewById(R.id.vehicle_number_txt);
        modelNameTxt = findViewById(R.id.model_name_txt);
        regnDateTxt = findViewById(R.id.regn_dt_txt);
        saveReceiptCard = findViewById(R.id.save_receipt_card);
    }

    public void shareReceipt() {
        Intent intent = null;
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            FileProvider.getUriForFile(this, "com.selteza.mparivahan.provider", new File(receiptPath));
            uri = FileProvider.getUriForFile(this, "com.selteza.mparivahan.provider", new File(receiptPath));
        } else {
            intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = Uri.parse("file://" + new File(receiptPath));
        }
        intent.setDataAndType(uri, "image/*");
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        openActivity(HomeActivityDesign.class);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_noc_receipt);
        bindViews();
        setupToolbar();

        // Every extra is optional; a missing or empty value leaves the layout's default text in
        // place.
        receiptDate = getIntent().getStringExtra("RCPT_DT");
        receiptNo = getIntent().getStringExtra("RCPT_NO");
        transactionId = getIntent().getStringExtra("TR_ID");
        receiptAmount = getIntent().getStringExtra("RCPT_AMT");
        ownerName = getIntent().getStringExtra("OW_NAME");
        vehicleNumber = getIntent().getStringExtra("RC");
        modelName = getIntent().getStringExtra("MM");
        regnDate = getIntent().getStringExtra("REG_DATE");

        if (receiptDate != null && receiptDate.length() != 0) {
            // The date arrives as dd-MM-yyyy and is shown as an abbreviated month name, day and
            // four-digit year, using AppUtils.formatDate.
            receiptDateTxt.setText(AppUtils.formatDate(receiptDate, "dd-MM-yyyy", "MMM dd, yyyy"));

        }
        if (receiptNo != null && receiptNo.length() != 0) {
            receiptNoTxt.setText(receiptNo);
        }
        if (transactionId != null && transactionId.length() != 0) {
            transactionIdTxt.setText(transactionId);
        }
        if (receiptAmount != null && receiptAmount.length() != 0) {
            receiptAmountTxt.setText(receiptAmount);
        }

        if (ownerName != null && ownerName.length() != 0) {
            ownerNameTxt.setText(ownerName);
        }
        if (vehicleNumber != null && vehicleNumber.length() != 0) {
            vehicleNumberTxt.setText(vehicleNumber);
        }
        if (modelName != null && modelName.length() != 0) {
            modelNameTxt.setText(modelName);
        }
        if (regnDate != null && regnDate.length() != 0) {
            regnDateTxt.setText(AppUtils.formatDate(regnDate, "dd-MM-yyyy", "MMM dd, yyyy"));
        }
        saveReceiptCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog, and therefore sharing, is only offered once a file path comes back.
                // A null result means nothing was written and only the failure toast is shown.
                if (saveReceiptImage() != null) {
                    showSaveDialog();

                } else {
                    AppUtils.showToast(NOCReceiptActivity.this, getString(R.string.save_sticker_failed), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            openActivity(HomeActivityDesign.class);
        }
        // Returns true for every item, so no menu selection is passed on to the default handling.
        return true;
    }

}
