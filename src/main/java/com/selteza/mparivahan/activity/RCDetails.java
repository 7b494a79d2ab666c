/*
 * Shows one vehicle registration record on screen, lets the user refresh it from a server, and
 * lets the user save a QR sticker built from it. onCreate reads the intent extras and loads the
 * record from DatabaseHelper. It then calls showRcDetails, which fills the text fields and starts
 * a worker thread that encrypts the record into a QR bitmap. The refresh button calls
 * loadRcDetails, which posts encrypted form fields with Volley, stores the decrypted reply in the
 * database, and renders the stored copy again. The save button works only after qrBitmap has been
 * set by that worker thread. rcNumber, rcDatabase, qrBitmap and secretKey are the fields these
 * steps share.
 */
package com.selteza.mparivahan.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.github.clans.fab.FloatingActionButton;
import com.selteza.mparivahan.APIController;
import com.selteza.mparivahan.MyApplication;
import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.constants.ApiConstants;
import com.selteza.mparivahan.database.DatabaseHelper;
import com.selteza.mparivahan.model.DeviceInfo;
import com.selteza.mparivahan.model.DlDetailsResponse;
import com.selteza.mparivahan.model.RcInfo;
import com.selteza.mparivahan.model.RcSearchResult;
import com.selteza.mparivahan.network.ConnectionChecker;
import com.selteza.mparivahan.parser.ChallanParser;
import com.selteza.mparivahan.qrcode.CryptoUtils;
import com.selteza.mparivahan.utility.AppUtils;
import com.selteza.mparivahan.utility.DeviceInfoProvider;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;
import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RCDetails extends AppCompatActivity {

    /**
     * Comes from the RC_NO extra. It is the database key, the document number sent on refresh, the
     * text of the sticker label and the base name of the saved image file.
     */
    private String rcNumber;

    /**
     * Comes from the RC_STATUS extra and defaults to 0. 0 reads the record with getRcDetails, 1
     * calls findRc with true, and 2 calls findRc with false. Any other value leaves rcRecord null,
     * so onCreate calls finish.
     */
    private int rcStatus;
    /**
     * Read from the MOBILE_NO extra and passed to findRc only for statuses 1 and 2.
     */
    private String mobileNo;
    private String recyclerPosition;
    TextView rcText;

    /**
     * Assigned in onCreate only when RC_NO is present and non-null. The refresh response handler
     * in loadRcDetails reads and writes through this helper.
     */
    private DatabaseHelper rcDatabase;

    /**
     * Holds the record shown when the screen opens. For statuses 1 and 2 it is a new
     * DlDetailsResponse wrapping the RcInfo found by findRc.
     */
    private DlDetailsResponse rcRecord;
    ConnectionChecker connectionChecker;

    private ImageView qrImage;

    private TextView ownerNameText;
    private TextView relationNameText;
    private TextView chassisNoText;
    private TextView engineNoText;
    private TextView issueDateText;
    private TextView validTillText;
    private TextView vehicleClassText;
    private TextView vehicleDescText;
    private TextView fuelText;
    private TextView colorText;
    private TextView seatingCapacityText;
    private TextView standingCapacityText;
    private TextView rtoText;
    private TextView financierText,rcOwnerSrText,rcMakerModelText,rcMakerDescText;;
    private TextView insuranceCompanyText;
    private TextView insurancePolicyNumberText;
    private TextView insuranceUptoText;
    TextView fitnessUptoText;
    TextView taxValidUpToText;
    private TextView stateCodeText;
    ImageView refreshRcButton;
    private TextView lastUpdateText;
    TextView permitUptoText,permitText;
    TextView nationalPermitValidityText,nationalPermitNoText;
    ImageView permitImageLine,nationalPermitImage;

    LinearLayout nationalPermitLayout;
    private FloatingActionButton saveStickerButton;
    DeviceInfoProvider rcDataProvider;
    /**
     * Set at the start of each loadRcDetails call. The same key decrypts the request URL, encrypts
     * every form value and decrypts the reply. If getSecretKey1 throws, the field keeps its
     * earlier value, which is null on the first call.
     */
    private String secretKey;
    private String token;

    DilatingDotsProgressBar progressBar;

    File qrFile;

    private TextView puccNoText;
    private TextView puccValidityText;

    private RecyclerView offenceHistoryRecyclerView;
    /**
     * Written by the worker thread in showRcDetails and read on the UI thread. It stays null until
     * QR generation succeeds, and the save button checks for null before using it.
     */
    private Bitmap qrBitmap;

    private ConnectionChecker networkHelper;
    /**
     * Public and static, and reassigned by bindViews each time an instance is created, so it
     * refers to the view of the most recently created screen.
     */
    public static DilatingDotsProgressBar challanProgressBar;
    TextView recentChallanTitle;
    TextView noRecentChallanText;
    ImageView refreshChallanButton;
    private LinearLayout challanProgressContainer;

    /**
     * Returns a new bitmap with the size and config of bmp1: bmp1 is drawn at the origin and bmp2
     * is centred over it. The offsets use integer division. For example, a 300x300 QR with an
     * 80x80 logo puts the logo at (300-80)/2 = 110 on both axes. Neither input bitmap is drawn on.
     */
    public static Bitmap overlayBitmap(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, (bmp1.getWidth() - bmp2.getWidth()) / 2, (bmp1.getHeight() - bmp2.getHeight()) / 2, null);
        return bmOverlay;
    }

    /**
     * Only the result of AppUtils.saveImage decides the return value. Any exception in the
     * directory steps or in the save itself is caught and yields null, which saveSticker reports
     * as a failed save.
     */
    private String saveQrImage(String rcNumber, Bitmap saveBitmap) {
        String imagePath = null;
        try {

            String extr = Environment.getExternalStorageDirectory() + "/mParivahan/RC/";
            final String fname = "path";
            String p = "IMAGES";
            File filepath = new File(fname, p);
            if (!filepath.exists()) {

                filepath.mkdirs();
            }
            qrFile = new File(filepath.getPath() + "/" + rcNumber + ".png");

            imagePath = AppUtils.saveImage(saveBitmap, this, rcNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imagePath;
    }

    /**
     * Each field is written only when its value is non-null and non-empty. Some fields fall back
     * to "NA*" or "0"; the others keep whatever text they already have. Dates arrive as
     * dd-MMM-yyyy and are shown as MMM dd, yyyy through AppUtils.convertDate. After the text
     * fields, QR generation starts on a separate thread.
     */
    private void showRcDetails(DlDetailsResponse dlDetailsResponse) {

        RcInfo rcResponse = dlDetailsResponse.getRcInfo();
        // With no RcInfo nothing is updated, the progress indicator is not shown and no QR is
        // built, so qrBitmap can stay null.
        if (rcResponse != null) {

            // Needs more than one character here, while the other fields need only one.
            if (rcResponse.getRegistrationNo() != null && rcResponse.getRegistrationNo().length() > 1) {
                stateCodeText.setText(AppUtils.formatRegistrationNo(rcResponse.getRegistrationNo()));
            }
            if (rcResponse.getOwnerName() != null && rcResponse.getOwnerName().length() > 0) {
                ownerNameText.setText(rcResponse.getOwnerName());
            }
            if (rcResponse.getRelationName() != null && rcResponse.getRelationName().length() > 0) {
                relationNameText.setText(rcResponse.getRelationName());
            }
            if (rcResponse.getChassisNo() != null && rcResponse.getChassisNo().length() > 0) {
                chassisNoText.setText(rcResponse.getChassisNo());
            }
            if (rcResponse.getEngineNo() != null && rcResponse.getEngineNo().length() > 0) {
                engineNoText.setText(rcResponse.getEngineNo());
            }
            if (rcResponse.getIssueDate() != null && rcResponse.getIssueDate().length() > 0) {
                issueDateText.setText(AppUtils.convertDate(rcResponse.getIssueDate(), "dd-MMM-yyyy", "MMM dd, yyyy"));
            }
            if (rcResponse.getValidUpto() != null && rcResponse.getValidUpto().length() > 0) {
                validTillText.setText(AppUtils.convertDate(rcResponse.getValidUpto(), "dd-MMM-yyyy", "MMM dd, yyyy"));
            }
            if (rcResponse.getVehicleClass() != null && rcResponse.getVehicleClass().length() > 0) {
                vehicleClassText.setText(rcResponse.getVehicleClass());
            }
            if (rcResponse.getVehicleDescription() != null && rcResponse.getVehicleDescription().length() > 0) {
                vehicleDescText.setText(rcResponse.getVehicleDescription());
            }
            if (rcResponse.getFuel() != null && rcResponse.getFuel().length() > 0) {
                fuelText.setText(rcResponse.getFuel());
            }
            if (rcResponse.getColor() != null && rcResponse.getColor().length() > 0) {
                colorText.setText(rcResponse.getColor());
            }
            if (rcResponse.getSeatingCapacity() != null && rcResponse.getSeatingCapacity().length() > 0) {
                seatingCapacityText.setText(rcResponse.getSeatingCapacity());
            }
            // A missing standing capacity is shown as "0", not "NA*".
            if (rcResponse.getStandingCapacity() != null && rcResponse.getStandingCapacity().length() > 0) {
                standingCapacityText.setText(rcResponse.getStandingCapacity());
            }else{
                standingCapacityText.setText("0");
            }
            if (rcResponse.getFinancier() != null && rcResponse.getFinancier().length() > 0) {
                financierText.setText(rcResponse.getFinancier());
            }else{
                financierText.setText("NA*");
            }
            if (rcResponse.getInsuranceCompany() != null && rcResponse.getInsuranceCompany().length() > 0) {
                insuranceCompanyText.setText(rcResponse.getInsuranceCompany());
            }else{
                insuranceCompanyText.setText("NA*");
            }

            if (rcResponse.getInsurancePolicyNo() != null && rcResponse.getInsurancePolicyNo().length() > 0) {
                insurancePolicyNumberText.setText(rcResponse.getInsurancePolicyNo());
            }else{
                insurancePolicyNumberText.setText("NA*");
            }
            if (rcResponse.getInsuranceUpto() != null && rcResponse.getInsuranceUpto().length() > 0) {
                insuranceUptoText.setText(AppUtils.convertDate(rcResponse.getInsuranceUpto(), "dd-MMM-yyyy", "MMM dd, yyyy"));
            }else{
                insuranceUptoText.setText("NA*");
            }
            if (rcResponse.getRto() != null && rcResponse.getRto().length() > 0) {
                rtoText.setText(rcResponse.getRto());
            }


            if (rcResponse.getPuccUpto() != null && rcResponse.getPuccUpto().length() > 0) {
                puccValidityText.setText(AppUtils.convertDate(rcResponse.getPuccUpto(), "dd-MMM-yyyy", "MMM dd, yyyy"));
            } else {
                puccValidityText.setText("NA*");
            }
            if (rcResponse.getPuccNo() != null && rcResponse.getPuccNo().length() > 0) {
                puccNoText.setText(rcResponse.getPuccNo());
            } else {
                puccNoText.setText("NA*");
            }

            // The fitness field is filled from the same getValidUpto value used for validTillText.
            if (rcResponse.getValidUpto() != null && rcResponse.getValidUpto().length() > 0) {
                fitnessUptoText.setText(AppUtils.convertDate(rcResponse.getValidUpto(), "dd-MMM-yyyy", "MMM dd, yyyy"));
            } else {
                fitnessUptoText.setText("NA*");
            }


            if (rcResponse.getOwnerSerialNo() != null && rcResponse.getOwnerSerialNo().length() > 0) {
                rcOwnerSrText.setText(rcResponse.getOwnerSerialNo());
            }else{
                rcOwnerSrText.setText("NA*");
            }
            if (rcResponse.getMakerModel() != null && rcResponse.getMakerModel().length() > 0) {
                rcMakerModelText.setText(rcResponse.getMakerModel());
            }else{
                rcMakerModelText.setText("NA*");
            }
            if (rcResponse.getMakerDescription() != null && rcResponse.getMakerDescription().length() > 0) {
                rcMakerDescText.setText(rcResponse.getMakerDescription());
            }else{
                rcMakerDescText.setText("NA*");
            }
            // A tax value of "LTT" in any letter case is shown as LIFE TIME TAX instead of being
            // parsed as a date.
            if (rcResponse.getTaxUpto() != null && rcResponse.getTaxUpto().length() > 0) {
                if (rcResponse.getTaxUpto().equalsIgnoreCase("LTT")) {
                    taxValidUpToText.setText(("LIFE TIME TAX"));
                } else {
                    taxValidUpToText.setText(AppUtils.convertDate(rcResponse.getTaxUpto(), "dd-MMM-yyyy", "MMM dd, yyyy"));
                }

            } else {
                taxValidUpToText.setText("NA*");
            }

            // This block and the next both set nationalPermitLayout, so the validity check below
            // has the final say. A permit number with no validity date still leaves the layout
            // hidden.
            if (rcResponse.getNationalPermitNo() != null && rcResponse.getNationalPermitNo().length() > 0) {
                nationalPermitLayout.setVisibility(View.VISIBLE);
                nationalPermitNoText.setText(rcResponse.getNationalPermitNo());
            } else {
                nationalPermitLayout.setVisibility(View.GONE);
                nationalPermitImage.setVisibility(View.GONE);
            }

            if (rcResponse.getNationalPermitUpto() != null && rcResponse.getNationalPermitUpto().length() > 0) {
                nationalPermitLayout.setVisibility(View.VISIBLE);
                nationalPermitValidityText.setText(AppUtils.convertDate(rcResponse.getNationalPermitUpto(), "dd-MMM-yyyy", "MMM dd, yyyy"));
                nationalPermitImage.setVisibility(View.VISIBLE);
            } else {
                nationalPermitLayout.setVisibility(View.GONE);
                nationalPermitImage.setVisibility(View.GONE);
            }

            if (rcResponse.getPermitUpto() != null && rcResponse.getPermitUpto().length() > 0) {
                permitUptoText.setText(AppUtils.convertDate(rcResponse.getPermitUpto(), "dd-MMM-yyyy", "MMM dd, yyyy"));
                permitUptoText.setVisibility(View.VISIBLE);
                permitText.setVisibility(View.VISIBLE);
                permitImageLine.setVisibility(View.VISIBLE);

            } else {
                // Without a permit date, the label, value and divider line are all hidden
                // together. The branch above shows them again when a date is present.
                permitUptoText.setVisibility(View.GONE);
                permitText.setVisibility(View.GONE);
                permitImageLine.setVisibility(View.GONE);
            }

            // lastUpdated uses the yyyyMMddHHmmss pattern that loadRcDetails stamps. It is shown
            // on two lines: the date, then a 12-hour time with AM/PM.
            if (rcResponse.getLastUpdated() != null && rcResponse.getLastUpdated().length() > 0) {
                lastUpdateText.setText(AppUtils.convertDate(rcResponse.getLastUpdated(), "yyyyMMddHHmmss", "MMM dd, yyyy") + "\n" + AppUtils.convertDate(rcResponse.getLastUpdated(), "yyyyMMddHHmmss", "hh:mm a"));
            }


            // Shown before the worker starts. Both the success and failure paths hide it on the UI
            // thread.
            progressBar.showNow();
            final RcInfo finalRcResponse = rcResponse;
            // Encryption and QR rendering run off the main thread. Any exception in them,
            // including inside generateQrCode, is reported on the UI thread with the QR-failed
            // alert.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        new CryptoUtils();
                        // The QR payload is the record serialised by ChallanParser.toQrData and
                        // encrypted with a fixed key string, not with the server secretKey.
                        String encryptedData = CryptoUtils.encrypt(ChallanParser.toQrData(finalRcResponse), "YOUR_QR_KEY_HERE");
                        // qrBitmap is set here, before the UI runnable is posted, so the runnable
                        // and the save button see a non-null value from this point on.
                        qrBitmap = AppUtils.generateQrCode(encryptedData);
                        RCDetails.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.hideNow();

                                Bitmap originalflag = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.bc1);
                                // The logo resource is scaled to 80x80 before being centred, so
                                // its size does not depend on the drawable's density.
                                originalflag = Bitmap.createScaledBitmap(originalflag, 80, 80, true);
                                Bitmap overlaybitmap = overlayBitmap(qrBitmap, originalflag);
                                String text = "RC No : " + rcNumber;
                                Bitmap labelBitmap = addLabel(RCDetails.this, overlaybitmap, text);
                                // The on-screen image is the logo overlay without the text label.
                                // saveSticker builds the labelled version again when it saves.
                                qrImage.setImageBitmap(overlaybitmap);

                            }
                        });

                    } catch (Exception e) {
                        RCDetails.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                AppUtils.showAlert(RCDetails.this, getString(R.string.qr_generate_failed), "Ok", "");
                                progressBar.hideNow();

                            }
                        });
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }




    /**
     * Must run after setContentView and before showRcDetails, because showRcDetails writes to
     * these views without null checks. refreshRcButton is looked up separately in onCreate.
     */
    private void bindViews() {
        qrImage = (ImageView) findViewById(R.id.qr_img);
        ownerNameText = (TextView) findViewById(R.id.owner_name_txt);
        relationNameText = (TextView) findViewById(R.id.relation_name_txt);
        chassisNoText = (TextView) findViewById(R.id.chassis_no_txt);
        engineNoText = (TextView) findViewById(R.id.engine_no_txt);
        issueDateText = (TextView) findViewById(R.id.issue_date_txt);
        validTillText = (TextView) findViewById(R.id.valid_till_txt);
        vehicleClassText = (TextView) findViewById(R.id.vehicle_class_txt);
        vehicleDescText = (TextView) findViewById(R.id.vehicle_desc_txt);
        fuelText = (TextView) findViewById(R.id.fuel_txt);
        colorText = (TextView) findViewById(R.id.color_txt);
        seatingCapacityText = (TextView) findViewById(R.id.seating_capacity_txt);
        standingCapacityText = (TextView) findViewById(R.id.standing_capacity_txt);
        rtoText = (TextView) findViewById(R.id.rto_txt);
        stateCodeText = (TextView) findViewById(R.id.state_code_text);
        lastUpdateText = (TextView) findViewById(R.id.last_update_txt);
        progressBar = (DilatingDotsProgressBar) findViewById(R.id.progress);
        rcText = (TextView) findViewById(R.id.rc_text);
        saveStickerButton = (FloatingActionButton) findViewById(R.id.save_sticker);
        financierText = (TextView) findViewById(R.id.financier_txt);
        insuranceCompanyText = (TextView) findViewById(R.id.insurance_company_txt);
        insurancePolicyNumberText = (TextView) findViewById(R.id.insurance_policy_number_txt);
        insuranceUptoText = (TextView) findViewById(R.id.insurance_upto_txt);

        offenceHistoryRecyclerView = (RecyclerView) findViewById(R.id.offence_history_recycler_view);

        recentChallanTitle = (TextView) findViewById(R.id.recent_challan_details_title);
        noRecentChallanText = (TextView) findViewById(R.id.no_recent_challan);
        refreshChallanButton = (ImageView) findViewById(R.id.refresh_challan);
        challanProgressBar = (DilatingDotsProgressBar) findViewById(R.id.progress_challan);
        challanProgressContainer = (LinearLayout) findViewById(R.id.challan_progress_container);
        puccNoText = (TextView) findViewById(R.id.pucc_no);
        puccValidityText = (TextView) findViewById(R.id.pucc_validatity_txt);

        fitnessUptoText = (TextView) findViewById(R.id.fitnessupto);
        taxValidUpToText = (TextView) findViewById(R.id.tax_valid_up_to);
        permitUptoText = (TextView) findViewById(R.id.permit_upto);
        permitText = (TextView) findViewById(R.id.permit);
        permitImageLine = (ImageView) findViewById(R.id.permit_image_line);

        nationalPermitNoText = (TextView) findViewById(R.id.national_permit_txt_no);
        nationalPermitValidityText = (TextView) findViewById(R.id.national_permit_validity_tax);
        nationalPermitLayout = (LinearLayout) findViewById(R.id.national_permit_linera);
        nationalPermitImage = (ImageView) findViewById(R.id.national_permit_image);

        rcOwnerSrText = (TextView) findViewById(R.id.rc_owner_sr);
        rcMakerDescText = (TextView) findViewById(R.id.rc_maker_desc);
        rcMakerModelText = (TextView) findViewById(R.id.rc_maker_model);


    }

    /**
     * Turns on the toolbar's up arrow. Its clicks reach onOptionsItemSelected as android.R.id.home
     * and go through goBack.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }


    /**
     * Callers must make sure qrBitmap is non-null; the save button and the permission callback
     * both lead here. It redraws the logo overlay, adds the RC label, shows the overlay and saves
     * the labelled bitmap. A null path from saveQrImage shows the save-failed alert instead of the
     * confirmation dialog.
     */
    private void saveSticker() {
        Bitmap originalflag = BitmapFactory.decodeResource(RCDetails.this.getResources(),
                R.drawable.bc1);
        originalflag = Bitmap.createScaledBitmap(originalflag, 80, 80, true);
        Bitmap overlaybitmap = RCDetails.overlayBitmap(qrBitmap, originalflag);
        String text = "RC No : " + rcNumber;
        Bitmap labelBitmap = addLabel(RCDetails.this, overlaybitmap, text);
        qrImage.setImageBitmap(overlaybitmap);
        if (saveQrImage(rcNumber, labelBitmap) != null) {

            showSaveDialog();

        } else {
            AppUtils.showAlert(RCDetails.this, getString(R.string.save_sticker_failed), getString(R.string.ok), "");
        }
    }


    /**
     * Pinned to the bottom of the screen at full width with wrapped height. OK opens the image
     * preview and then closes this dialog; Cancel only closes it.
     */
    private void showSaveDialog() {

        Dialog saveDialog = new Dialog(this, R.style.CustomDialog);
        saveDialog.setContentView(R.layout.dialog_qr_save);
        saveDialog.setCanceledOnTouchOutside(true);
        Window window = saveDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        // Clears FLAG_KEEP_SCREEN_ON so the dialog window does not keep the display awake.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        window.setAttributes(wlp);
        saveDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView dialogTextPath = (TextView) saveDialog.findViewById(R.id.path);
        // If building the path text throws, the exception is ignored and the path view keeps its
        // layout text.
        try {

            String extr = Environment.getExternalStorageDirectory() + "/mParivahan/RC/";
            // The string has no scheme, so Uri.parse treats all of it as a path, and getPath gives
            // back the external storage path with /mParivahan/RC/ appended.
            Uri path = Uri.parse(extr);

            dialogTextPath.setText(path.getPath());
        } catch (Exception e) {

        }


        CardView okButton = (CardView) saveDialog.findViewById(R.id.ok_btn);
        Button cancelButton = (Button) saveDialog.findViewById(R.id.cancel_btn);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveDialog.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageDialog();
                saveDialog.dismiss();
            }
        });

        saveDialog.show();

    }


    /**
     * Opens a bottom dialog that shows rcNumber.png from the app-private "rc" directory returned
     * by getDir. If no decodable file is found there, createFromPath yields null and the image
     * view is left empty. Close only dismisses the dialog.
     */
    private void showImageDialog() {

        Dialog mDialog = new Dialog(RCDetails.this, R.style.CustomDialog);
        mDialog.setContentView(R.layout.show_image);
        mDialog.setCanceledOnTouchOutside(true);
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        window.setAttributes(wlp);
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        Button close = (Button) mDialog.findViewById(R.id.close);

        ImageView mImage = (ImageView) mDialog.findViewById(R.id.image);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("rc", Context.MODE_PRIVATE);
        Drawable d = Drawable.createFromPath(new File(directory, rcNumber + ".png").toString());
        mImage.setImageDrawable(d);
        mDialog.show();
    }

    /**
     * Only the exact stored value "Hn" selects Hindi. The default "0" or any other value selects
     * English. onCreate calls this before setContentView so the layout is inflated with the chosen
     * locale.
     */
    private void applyStoredLanguage() {
        String preferred = PreferenceHelper.getPreference(RCDetails.this, "LANGUAGE", "0");
        setLocale(preferred.equals("Hn") ? "hi" : "en");
    }

    /**
     * Draws the label on a mutable copy, so the bitmap passed in is left untouched. A null config
     * is replaced by ARGB_8888 before copying. Text size is 7*density and the baseline is
     * 10*density. For example, at density 3 the text is 21 px with its baseline at y=30, and on a
     * 300 px wide bitmap it starts at x=300/5=60. Any exception returns null.
     */
    public Bitmap addLabel(Context ctx, Bitmap adaptBitmap, String label) {
        try {
            Bitmap.Config bitmapConfig = adaptBitmap.getConfig();
            float scale = ctx.getResources().getDisplayMetrics().density;
            if (bitmapConfig == null) {
                bitmapConfig = Bitmap.Config.ARGB_8888;
            }
            adaptBitmap = adaptBitmap.copy(bitmapConfig, true);
            Canvas canvas = new Canvas(adaptBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.rgb(0, 0, 0));
            paint.setTextSize((int) (7 * scale));
            paint.setShadowLayer(1f, 0f, 1f, Color.DKGRAY);
            Rect bounds = new Rect();
            paint.getTextBounds(label, 0, label.length(), bounds);
            int x = (adaptBitmap.getWidth()) / 5;

            float y = 10 * scale;
            canvas.drawText(label, x, y, paint);

        } catch (Exception e) {
            return null;
        }

        return adaptBitmap;
    }


    /**
     * Sends one refresh request for docNo. A non-cancelable progress dialog blocks the screen
     * until either listener dismisses it. Each call creates its own RequestQueue, and both
     * listeners stop it. Apart from the progress dialog, a network error, a reply that decrypts to
     * null, or a reply that does not parse shows nothing to the user.
     */
    public void loadRcDetails(Context context, final String docNo) {

        final ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage(context.getString(R.string.loading_rc_msg));
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        final RequestQueue queue = Volley.newRequestQueue(context);
        try {
            secretKey = APIController.getInstance().getSecretKey1();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The endpoint is stored encrypted in ApiConstants and only becomes usable once secretKey
        // has been fetched.
        String encodedPostUrl = CryptoUtils.decrypt(ApiConstants.VIRTUAL_RC_URL, secretKey);
        StringRequest postRequest = new StringRequest(Request.Method.POST, encodedPostUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pd.dismiss();
                        queue.stop();
                        // Despite its name, this variable holds the decrypted reply. A null result
                        // is treated as an unreadable response and skipped.
                        String encryptedResponse = CryptoUtils.decrypt(response, secretKey);
                        if (encryptedResponse != null) {
                            ChallanParser challanParser = new ChallanParser();
                            RcInfo rcDetailsResponse = challanParser.parseRcInfo(encryptedResponse);
                            if (rcDetailsResponse != null) {
                                if (rcDetailsResponse.isSuccess()) {
                                    Date date = new Date();
                                    // Uses the same pattern that showRcDetails parses for
                                    // lastUpdateText, so the refresh time shows up on screen.
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                                    rcDetailsResponse.setLastUpdated(simpleDateFormat.format(date));
                                    // The record is stored under its own registration number with
                                    // the RC_MY category. A result of -1 is treated as an RC that
                                    // is already stored, and the already-added alert is shown.
                                    long id = rcDatabase.insertRc(rcDetailsResponse.getRegistrationNo(), rcDetailsResponse, DatabaseHelper.RC_MY);
                                    if (id != -1) {

                                        // The record is read back using this screen's rcNumber
                                        // rather than docNo. The refresh button passes rcNumber as
                                        // docNo, so both are the same. Rendering again also
                                        // rebuilds the QR image.
                                        DlDetailsResponse dbResponse = rcDatabase.getRcDetails(RCDetails.this.rcNumber);
                                        if (dbResponse != null) {

                                            showRcDetails(dbResponse);
                                            RCDetails.this.showMessageDialog(RCDetails.this, context.getString(R.string.virtual_rc_updated_successfully));

                                        }
                                    } else {

                                        AppUtils.showAlert(context, context.getString(R.string.already_added_rc), "Ok", "");

                                    }
                                } else {

                                    AppUtils.showAlert(context, context.getString(R.string.try_again), "Ok", "");
                                }


                            }

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pd.dismiss();
                        queue.stop();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                final Map<String, String> params = new HashMap<String, String>();
                try {
                    DeviceInfo deviceInformation = rcDataProvider.getDeviceInfo(context);

                    params.put(APIController.getInstance().getdocnumber(), CryptoUtils.encrypt(docNo, secretKey));
                    params.put(APIController.getInstance().getdoctype(), CryptoUtils.encrypt("1", secretKey));
                    // A missing or empty IMEI is sent as a plain empty string, not encrypted.
                    if (deviceInformation.getImei() != null && deviceInformation.getImei().length() > 0) {
                        params.put(APIController.getInstance().getEmiNumber(), CryptoUtils.encrypt(deviceInformation.getImei(), secretKey));
                    } else {
                        params.put(APIController.getInstance().getEmiNumber(), "");

                    }
                    params.put(APIController.getInstance().gettOCKEN(), CryptoUtils.encrypt(deviceInformation.getToken(), secretKey));
                    params.put(APIController.getInstance().getOsversion(), CryptoUtils.encrypt(deviceInformation.getOsVersion(), secretKey));
                    params.put(APIController.getInstance().getOsType(), CryptoUtils.encrypt(APIController.getInstance().OsName(), secretKey));
                    params.put(APIController.getInstance().getDeviceModle(), CryptoUtils.encrypt(deviceInformation.getDeviceModel(), secretKey));
                    String meid = PreferenceHelper.getPreference(context, "Device_id", "");
                    // The preference default is "". The device id from DeviceInfo is used when
                    // getPreference returns null or an empty string; "" when DeviceInfo has none.
                    if (meid != null && meid.length() > 0) {
                        params.put(APIController.getInstance().getDeviceId(), CryptoUtils.encrypt(meid, secretKey));
                    } else {
                        params.put(APIController.getInstance().getDeviceId(), CryptoUtils.encrypt(deviceInformation.getDeviceId() != null ? deviceInformation.getDeviceId() : "", secretKey));
                    }
                    // This last field holds the value from APIController.RcUpdate.
                    params.put(APIController.getInstance().getvirtualRc(), CryptoUtils.encrypt(APIController.getInstance().RcUpdate(), secretKey));


                }
                    catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }

            @Override
            public String getBodyContentType() {
                // Matches the form encoding Volley uses for the getParams map.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }


        };
        // Each attempt has a 30000 ms timeout, and one retry is allowed with a backoff multiplier
        // of 1.0, so there are at most two 30-second attempts.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
        queue.add(postRequest);
    }

    /**
     * Writes a Configuration holding only the given locale into the app Resources. Strings loaded
     * afterwards, including the layout inflated in onCreate, use that language.
     */
    public void setLocale(String lang) {
        Log.v("LANG", lang);
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = new Configuration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    /**
     * Pins fontScale to 1.0 so the system font-size setting does not resize this screen. The
     * override is applied only on JELLY_BEAN_MR1 and above.
     */
    @Override
    protected void attachBaseContext(Context newBase) {

        super.attachBaseContext(newBase);
        Configuration override = new Configuration(newBase.getResources().getConfiguration());
        override.fontScale = 1.0f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            applyOverrideConfiguration(override);
    }

    /**
     * The window background is made transparent so only the dialog layout's own shape is drawn. OK
     * only dismisses the dialog.
     */
    public void showMessageDialog(Context context, String resultMessage) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.singup_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView txt = (TextView) dialog.findViewById(R.id.txt_dialog);

        Button ok = (Button) dialog.findViewById(R.id.ok);
        txt.setText(resultMessage);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Calls super.onBackPressed directly because onBackPressed is overridden to call goBack, and
     * calling it here would recurse. The transition animation is set after finishing.
     */
    public void goBack() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);

    }

    @Override
    public void onBackPressed() {

        goBack();
    }

    /**
     * Order matters here. The locale is applied before setContentView, views are bound before any
     * field is filled, and the RecyclerView is given its layout manager before data can reach it.
     * Without an RC_NO extra nothing is loaded, and rcDatabase stays null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        applyStoredLanguage();
        setContentView(R.layout.activity_rc_details1);
        // Stores this screen in the application-wide MyApplication.currentActivity field.
        MyApplication.currentActivity = this;
        bindViews();
        connectionChecker = new ConnectionChecker(this);
        refreshRcButton = (ImageView) findViewById(R.id.refres_rc);
        rcDataProvider = new DeviceInfoProvider(RCDetails.this);
        networkHelper = new ConnectionChecker(this);
        SharedPreferences prefs = getSharedPreferences("USER_CREDENTIALS", Context.MODE_PRIVATE);
        token = prefs.getString("TOKEN", "");
        setupToolbar();
        Bundle b = getIntent().getExtras();
        offenceHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        offenceHistoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Nested scrolling is turned off so the offence list scrolls with the page around it
        // instead of separately.
        offenceHistoryRecyclerView.setNestedScrollingEnabled(false);
        if (b != null && getIntent().hasExtra("RC_NO")) {

            rcNumber = getIntent().getStringExtra("RC_NO");
            rcStatus = getIntent().getIntExtra("RC_STATUS", 0);
            mobileNo = getIntent().getStringExtra("MOBILE_NO");
            recyclerPosition = getIntent().getStringExtra("RECYCLER_POSITION");
            setTitle("");
            rcText.setText(rcNumber);
            // A null RC_NO value skips loading entirely and leaves the screen open with its layout
            // text.
            if (rcNumber != null) {
                rcDatabase = DatabaseHelper.getInstance(this);
                if (rcStatus == 0) {
                    rcRecord = rcDatabase.getRcDetails(rcNumber);
                } else if (rcStatus == 1) {

                    RcSearchResult searchResult = rcDatabase.findRc(rcNumber, true, mobileNo);
                    if (searchResult != null) {
                        RcInfo rcDetailsResponse = searchResult.getRcInfo();
                        if (rcDetailsResponse != null) {
                            rcRecord = new DlDetailsResponse();
                            rcRecord.setRcInfo(rcDetailsResponse);
                        }
                    }
                } else if (rcStatus == 2) {

                    RcSearchResult searchResult = rcDatabase.findRc(rcNumber, false, mobileNo);
                    if (searchResult != null) {
                        RcInfo rcDetailsResponse = searchResult.getRcInfo();
                        if (rcDetailsResponse != null) {
                            rcRecord = new DlDetailsResponse();
                            rcRecord.setRcInfo(rcDetailsResponse);
                        }
                    }
                }
                // A record that is still null after the lookup for this status closes the screen
                // right away.
                if (rcRecord != null) {
                    showRcDetails(rcRecord);
                } else {
                    finish();
                }
            }
        }

        // Refreshing needs a connection. Offline, the user gets a message dialog and no request is
        // made.
        refreshRcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectionChecker.isConnected()) {
                    loadRcDetails(RCDetails.this, rcNumber);

                } else {
                    RCDetails.this.showMessageDialog(RCDetails.this, getResources().
                            getString(R.string.kindly_check_your_internet_connection));
                }

            }
        });
        // A null qrBitmap means generation has not finished or has failed, and both cases show the
        // QR-failed alert.
        saveStickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (qrBitmap != null) {
                      saveSticker();


                } else {
                    AppUtils.showAlert(RCDetails.this, getString(R.string.qr_generate_failed), "Ok", "");
                }


            }
        });

    }

    /**
     * Only the home/up item is handled, and it goes through goBack like the back key. The method
     * returns true for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                goBack();
                break;
        }
        return true;
    }

    /**
     * Handles only request code 0. When the first result is granted the sticker is saved, and any
     * other result, including an empty array, shows the grant-permission alert.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveSticker();

                } else {
                    AppUtils.showAlert(RCDetails.this, getString(R.string.grant_permission), "Ok", "");

                }
            }
        }
    }



}
