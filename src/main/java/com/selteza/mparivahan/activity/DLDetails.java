/*
 * Shows a stored driving licence record, builds a QR sticker for it, and refreshes it from a
 * server. onCreate binds the views, loads the record from DatabaseHelper and passes it to
 * showDlDetails. That method fills the text fields and starts a background thread that encrypts a
 * small JSON summary into a QR code; a logo and a label are then added on the UI thread. The
 * refresh icon calls fetchVirtualDl, which can hand over to fetchVirtualDlByDob; both decrypt the
 * reply, store the parsed DlInfo with a fresh timestamp, reload it from the database and call
 * showDlDetails again. The save button builds the same sticker from qrBitmap and writes it through
 * saveQrImage.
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
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.selteza.mparivahan.model.DlInfo;
import com.selteza.mparivahan.model.LoginRequest;
import com.selteza.mparivahan.network.ConnectionChecker;
import com.selteza.mparivahan.parser.ChallanParser;
import com.selteza.mparivahan.qrcode.CryptoUtils;
import com.selteza.mparivahan.utility.AppUtils;
import com.selteza.mparivahan.utility.CircleImageView;
import com.selteza.mparivahan.utility.DeviceInfoProvider;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose view fields are filled in bindViews, plus state shared between the UI thread, the
 * QR worker thread and the Volley callbacks.
 */
public class DLDetails extends AppCompatActivity {

    private ImageView qrImage;

    /**
     * Plain QR code produced by the worker thread in showDlDetails. It stays null until generation
     * succeeds, and the save button checks that before calling saveSticker.
     */
    private Bitmap qrBitmap;

    private TextView vehicleClass;
    private TextView rtoText;
    private String pendingKey;

    private FloatingActionButton saveStickerButton;

    private TextView driverName;
    private TextView relationName;
    private TextView presentAddress;
    private TextView permanentAddress;
    private TextView dob;
    private TextView bloodGroup;
    private TextView validTill;
    private TextView issueDate;
    ImageView linearImage;

    private TextView rtoName;
    private TextView stateCode;

    /**
     * Licence number from the "DL_NO" intent extra. A successful fetch also reassigns it, and it
     * is used for the sticker label and the file names.
     */
    private String dlNumber;

    TextView dlText;

    CircleImageView driverAvatar;

    private TextView dlStatus;

    private TextView lastUpdate;

    /**
     * Static, so it points at the view of the most recently created instance of this activity.
     */
    public static DilatingDotsProgressBar challanProgressBar;

    DilatingDotsProgressBar progressBar;

    TextView recentChallanTitle;

    /**
     * Set by saveQrImage to the sticker path under the external IMAGES folder.
     */
    File qrFile;

    TextView noRecentChallan;

    LoginRequest offenceList;

    private DatabaseHelper dlDatabase;

    /**
     * Supplies the DeviceInfo whose fields fill the form of both fetch requests.
     */
    DeviceInfoProvider userSession;

    /**
     * Record last loaded from the database; the refresh button reads the date of birth from it.
     */
    private DlDetailsResponse dlRecord;

    private LinearLayout challanProgressContainer;

    private RecyclerView offenceRecycler;

    /**
     * Last DlInfo parsed from a server reply; the response listeners of both fetch methods write
     * it.
     */
    DlInfo dlInfo;

    /**
     * Read from "TOKEN" in the "USER_CREDENTIALS" preferences, or an empty string when absent.
     */
    private String authToken;

    LinearLayout validLicenceLayout;

    TextView transportValidity;

    /**
     * Checked by the refresh button before any request is sent.
     */
    ConnectionChecker connectionChecker;
    ImageView refreshChallan;

    ImageView refreshDl;

    /**
     * Returns a new bitmap the size of bottomBitmap with topBitmap drawn centred on it; neither
     * input is changed. Offsets are halved with integer division: a 400x400 QR with the 80x80 logo
     * gives (400-80)/2 = 160 on both axes. A top bitmap larger than the bottom gets negative
     * offsets and is clipped at the edges.
     */
    public static Bitmap overlayBitmap(Bitmap bottomBitmap, Bitmap topBitmap) {
        // 1) Create a mutable result Bitmap that matches the background size
        Bitmap resultBitmap = Bitmap.createBitmap(
                bottomBitmap.getWidth(),
                bottomBitmap.getHeight(),
                bottomBitmap.getConfig()
        );

        // 2) Prepare a canvas for drawing
        Canvas canvas = new Canvas(resultBitmap);

        // 3) Draw the background bitmap first
        canvas.drawBitmap(bottomBitmap, new Matrix(), null);

        // 4) Calculate the position so the top bitmap is centered on background
        int leftOffset = (bottomBitmap.getWidth() - topBitmap.getWidth()) / 2;
        int topOffset = (bottomBitmap.getHeight() - topBitmap.getHeight()) / 2;

        // 5) Draw the top bitmap over the background bitmap
        canvas.drawBitmap(topBitmap, leftOffset, topOffset, null);

        return resultBitmap;
    }

    /**
     * Puts a constant marker ("t" = 1) and four values from dlInfo into a compact JSON string that
     * becomes the QR payload. Returns null if anything throws, so the encrypt call in
     * showDlDetails then receives null.
     */
    private String buildDlJson(DlInfo dlInfo) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("t", 1);
            jsonObject.put("dn", dlInfo.getDlNumber());
            jsonObject.put("on", dlInfo.getName());
            jsonObject.put("fn", dlInfo.getRelationName());
            jsonObject.put("a1", dlInfo.getPresentAddress());
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Makes sure an IMAGES folder exists under mParivahan/DL on external storage and records
     * qrFile there, but AppUtils.saveImage writes the bytes. Its return value is passed back, and
     * null (also returned on any exception) makes saveSticker show the failure alert.
     */
    private String saveQrImage(String DL, Bitmap img) {
        try {

            String path = Environment.getExternalStorageDirectory() + "/mParivahan/DL/";

            File wallpaperDirectory = new File(path, "IMAGES");
            if (!wallpaperDirectory.exists()) {
                // mkdirs also creates any missing parent folders along the path.
                wallpaperDirectory.mkdirs();
            }
            qrFile = new File(wallpaperDirectory.getPath() + "/" + DL + ".png");

            return AppUtils.saveImage(img, this, DL);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills the screen from a stored response. Each text field is written only when its value is
     * non-null and non-empty, so a missing value leaves whatever the layout or an earlier call put
     * there. Nothing happens when the response holds no DlInfo. The method ends by starting QR
     * generation.
     */
    private void showDlDetails(DlDetailsResponse dlDetailsResponse) {
        DlInfo dlInfo = dlDetailsResponse.getDlInfo();
        if (dlInfo != null) {
            if (dlInfo.getName() != null && dlInfo.getName().length() > 0)
                driverName.setText(dlInfo.getName());
            if (dlInfo.getRelationName() != null && dlInfo.getRelationName().length() > 0)
                relationName.setText(dlInfo.getRelationName());
            if (dlInfo.getPresentAddress() != null && dlInfo.getPresentAddress().length() > 0)
                presentAddress.setText(dlInfo.getPresentAddress());

            if (dlInfo.getPermanentAddress() != null && dlInfo.getPermanentAddress().length() > 0)
                permanentAddress.setText(dlInfo.getPermanentAddress());
            // Dates arrive as yyyy-MM-dd and AppUtils.formatDate shows them as MMM dd, yyyy. Issue
            // date, birth date and transport validity use the same conversion.
            if (dlInfo.getValidTill() != null && dlInfo.getValidTill().length() > 0)
                validTill.setText(AppUtils.formatDate(dlInfo.getValidTill(), "yyyy-MM-dd", "MMM dd, yyyy"));
            if (dlInfo.getIssueDate() != null && dlInfo.getIssueDate().length() > 0)
                issueDate.setText(AppUtils.formatDate(dlInfo.getIssueDate(), "yyyy-MM-dd", "MMM dd, yyyy"));
            if (dlInfo.getDob() != null && dlInfo.getDob().length() > 0)
                dob.setText(AppUtils.formatDate(dlInfo.getDob(), "yyyy-MM-dd", "MMM dd, yyyy"));
            if (dlInfo.getBloodGroup() != null && dlInfo.getBloodGroup().length() > 0)
                bloodGroup.setText(dlInfo.getBloodGroup());

            // With no transport validity, both the validity row and its image are hidden; nothing
            // here makes them visible again.
            if (dlInfo.getTransportValidity() != null && dlInfo.getTransportValidity().length() > 0) {
                transportValidity.setText(AppUtils.formatDate(dlInfo.getTransportValidity(), "yyyy-MM-dd", "MMM dd, yyyy"));
            } else {
                validLicenceLayout.setVisibility(View.GONE);
                linearImage.setVisibility(View.GONE);

            }

            if (dlInfo.getVehicleClass() != null && dlInfo.getVehicleClass().length() > 0) {
                try {
                    String temp = dlInfo.getVehicleClass();
                    vehicleClass.setText(temp);
                } catch (Exception e) {
                }

            }

            if (dlInfo.getRtoCode() != null && dlInfo.getRtoCode().length() > 0)
                rtoText.setText(dlInfo.getRtoCode());
            if (dlInfo.getRtoName() != null && dlInfo.getRtoName().length() > 0)
                rtoName.setText(dlInfo.getRtoName());
            if (dlInfo.getStateCode() != null && dlInfo.getStateCode().length() > 0)
                stateCode.setText(dlInfo.getStateCode());
            // The photo is a Base64 string decoded to a bitmap; a blank or whitespace-only value
            // shows the placeholder drawable.
            if (dlInfo.getPhoto() != null && dlInfo.getPhoto().trim().length() > 0) {
                driverAvatar.setImageBitmap(AppUtils.decodeBase64Bitmap(dlInfo.getPhoto()));
            } else {
                driverAvatar.setImageResource(R.drawable.ic_no_pic);
            }

            if (dlInfo.getOffenceList() != null && dlInfo.getOffenceList().size() > 0) {
                offenceRecycler.setVisibility(View.GONE);
                noRecentChallan.setVisibility(View.GONE);
            } else {
                noRecentChallan.setVisibility(View.GONE);
                offenceRecycler.setVisibility(View.GONE);

            }


            // Status codes are matched case-insensitively. A, Active and V show a green "Active";
            // C, S and R, or their full words, show red text. Any other value leaves dlStatus as
            // it was.
            if (dlInfo.getStatus() != null && dlInfo.getStatus().length() > 0) {
                if (dlInfo.getStatus().equalsIgnoreCase("A") || dlInfo.getStatus().equalsIgnoreCase("Active") || dlInfo.getStatus().equalsIgnoreCase("V")) {
                    dlStatus.setText("Active");
                    dlStatus.setTextColor(getResources().getColor(R.color.green500));
                } else if (dlInfo.getStatus().equalsIgnoreCase("C") || dlInfo.getStatus().equalsIgnoreCase("Cancelled")) {
                    dlStatus.setTextColor(Color.RED);
                    dlStatus.setText("Cancelled");
                } else if (dlInfo.getStatus().equalsIgnoreCase("S") || dlInfo.getStatus().equalsIgnoreCase("Suspended")) {
                    dlStatus.setTextColor(Color.RED);
                    dlStatus.setText("Suspended");
                } else if (dlInfo.getStatus().equalsIgnoreCase("R") || dlInfo.getStatus().equalsIgnoreCase("Rejected")) {
                    dlStatus.setTextColor(Color.RED);
                    dlStatus.setText("Rejected");
                }
            }
            // The last-update stamp is yyyyMMddHHmmss and is shown on two lines: the date as MMM
            // dd, yyyy and the time as 12-hour hh:mm a.
            if (dlInfo.getLastUpdated() != null && dlInfo.getLastUpdated().length() > 0)
                lastUpdate.setText(AppUtils.formatDate(dlInfo.getLastUpdated(), "yyyyMMddHHmmss", "MMM dd, yyyy") + "\n" + AppUtils.formatDate(dlInfo.getLastUpdated(), "yyyyMMddHHmmss", "hh:mm a"));

            // The progress dots stay visible until one of the UI-thread runnables below hides
            // them.
            progressBar.showNow();
            // Encryption and QR encoding run off the UI thread. The captured dlInfo is the local
            // taken from this response, not the field.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        CryptoUtils cryptoUtils = new CryptoUtils();
                        String dlQR = cryptoUtils.encrypt(buildDlJson(dlInfo), "QR_SECRET_KEY_16");
                        // qrBitmap is assigned on the worker thread and read later on the UI
                        // thread by the save button. If encrypt or generateQrCode throws first, it
                        // keeps its earlier value.
                        qrBitmap = AppUtils.generateQrCode(dlQR);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.hideNow();
                                // Work that touches views runs here on the UI thread. The logo is
                                // scaled to 80x80 px and centred by overlayBitmap, then the "DL No
                                // : " label is drawn. saveSticker repeats these exact steps, so
                                // the saved file matches the screen.
                                Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.bc1);
                                Bitmap scaledLogo = Bitmap.createScaledBitmap(logo, 80, 80, true);
                                Bitmap overlaid = overlayBitmap(qrBitmap, scaledLogo);
                                Bitmap labelled = drawTextOnBitmap(DLDetails.this, overlaid, "DL No : " + dlNumber);
                                qrImage.setImageBitmap(labelled);
                            }
                        });
                    } catch (Exception e) {
                        // Any failure in encryption or QR generation lands here and shows the
                        // cant_create_qr alert.
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.showAlert(DLDetails.this, getString(R.string.cant_create_qr), getString(R.string.Ok), "");
                                progressBar.hideNow();
                            }
                        });
                    }
                }
            }).start();


        }
    }

    /**
     * Shows the up arrow in the toolbar; its click reaches onOptionsItemSelected as
     * android.R.id.home.
     */
    private void setupToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Calls the superclass directly because this class's onBackPressed hands over to goBack;
     * calling this.onBackPressed here would recurse.
     */
    private void goBack() {
        super.onBackPressed();
    }

    /**
     * Rebuilds the displayed sticker from qrBitmap and saves it. It needs qrBitmap to be non-null,
     * which the save button checks. On success it opens the save dialog, otherwise it shows an
     * alert.
     */
    private void saveSticker() {
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.bc1);
        Bitmap scaledLogo = Bitmap.createScaledBitmap(logo, 80, 80, true);
        Bitmap sticker = overlayBitmap(qrBitmap, scaledLogo);
        sticker=drawTextOnBitmap(this, sticker,"DL No : "+dlNumber);

        String savedPath = saveQrImage(dlNumber, sticker);
        if (savedPath != null) {
            showSaveDialog();
        } else AppUtils.showAlert(this, getString(R.string.save_sticker_failed), getString(R.string.Ok), "");

    }


    /**
     * Bottom-anchored, full-width dialog that shows the external folder path. OK opens the preview
     * and closes this dialog; cancel only closes it. Clearing FLAG_KEEP_SCREEN_ON lets the screen
     * time out while the dialog is open.
     */
    private void showSaveDialog() {
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_qr_save);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView path = (TextView) dialog.findViewById(R.id.path);
        try {
            // Errors while showing the path are ignored so the dialog still opens.
            path.setText(Uri.parse(Environment.getExternalStorageDirectory() + "/mParivahan/DL/").getPath());
        } catch (Exception ignored) {
        }
        CardView ok = (CardView) dialog.findViewById(R.id.ok_btn);
        Button cancel = (Button) dialog.findViewById(R.id.cancel_btn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQrPreview();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Uses the same bottom, full-width layout as showSaveDialog. The image is read from
     * <dlNumber>.png in the app-private directory named "rc" through Drawable.createFromPath; if
     * that file cannot be decoded, the drawable is null and the preview stays empty.
     */
    private void showQrPreview() {
        final Dialog mDialog = new Dialog(this, R.style.CustomDialog);
        mDialog.setContentView(R.layout.show_image);
        mDialog.setCanceledOnTouchOutside(true);
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        window.setAttributes(wlp);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button btClose = (Button) mDialog.findViewById(R.id.close);
        ImageView ivPreview = (ImageView) mDialog.findViewById(R.id.image);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("rc", Context.MODE_PRIVATE);
        File mypath = new File(directory, dlNumber + ".png");
        Drawable d = Drawable.createFromPath(mypath.toString());
        ivPreview.setImageDrawable(d);
        mDialog.show();
    }


    /**
     * Looks up every view field. It must run after setContentView, or findViewById returns null.
     * It also assigns the static challanProgressBar.
     */
    private void bindViews() {
        qrImage = (ImageView) findViewById(R.id.qr_img);
        driverName = (TextView) findViewById(R.id.driver_name_txt);
        relationName = (TextView) findViewById(R.id.relation_name_txt);
        presentAddress = (TextView) findViewById(R.id.present_address_txt);
        permanentAddress = (TextView) findViewById(R.id.permanent_address_txt);
        issueDate = (TextView) findViewById(R.id.issue_date_txt);
        validTill = (TextView) findViewById(R.id.valid_till_txt);
        dob = (TextView) findViewById(R.id.dob_txt);
        bloodGroup = (TextView) findViewById(R.id.blood_group_txt);
        vehicleClass = (TextView) findViewById(R.id.vehicle_class_txt);
        rtoText = (TextView) findViewById(R.id.rto_txt);
        rtoName = (TextView) findViewById(R.id.rto_name_txt);
        stateCode = (TextView) findViewById(R.id.state_code_text);
        lastUpdate = (TextView) findViewById(R.id.last_update_txt);
        progressBar = (DilatingDotsProgressBar) findViewById(R.id.progress);
        dlText = (TextView) findViewById(R.id.dl_text);
        saveStickerButton = (FloatingActionButton) findViewById(R.id.save_sticker);
        driverAvatar = (CircleImageView) findViewById(R.id.driver_avatar);
        dlStatus = (TextView) findViewById(R.id.dl_status_text);
        offenceRecycler = (RecyclerView) findViewById(R.id.offence_history_recycler_view);
        recentChallanTitle = (TextView) findViewById(R.id.recent_challan_details_title);
        refreshChallan = (ImageView) findViewById(R.id.refresh_challan);
        challanProgressBar = (DilatingDotsProgressBar) findViewById(R.id.progress_challan);
        challanProgressContainer = (LinearLayout) findViewById(R.id.challan_progress_container);
        noRecentChallan = (TextView) findViewById(R.id.no_recent_challan);
        validLicenceLayout = (LinearLayout) findViewById(R.id.valid_licence_linear);
        transportValidity = (TextView) findViewById(R.id.transport_validity);
        linearImage = (ImageView) findViewById(R.id.linear_image);

    }

    /**
     * Maps the saved "LANGUAGE" preference: only "Hn" selects Hindi ("hi"), and any other value,
     * including the default "0", selects English. onCreate calls this before setContentView so the
     * layout is inflated with the chosen strings.
     */
    private void applySavedLanguage() {
        String currentLanguage = PreferenceHelper.getString(this, "LANGUAGE", "0");
        String language;
        if (currentLanguage.equals("Hn")) {
            language = "hi";
        } else {
            language = "en";
        }
        setLocale(language);
    }

    /**
     * Draws txt on a mutable copy of bitmap and returns the copy, or null if anything throws.
     * Sizes scale with screen density. At density 2 the text is 14 px high and its baseline sits
     * 20 px from the top. x is a fifth of the width, so 80 px on a 400 px wide bitmap.
     */
    public Bitmap drawTextOnBitmap(Context context, Bitmap bitmap, String txt) {
        try {
            Resources resources = context.getResources();

            float scale = resources.getDisplayMetrics().density;

            Bitmap.Config bitmapConfig = bitmap.getConfig();

            // set default bitmap config if none
            if (bitmapConfig == null) {
                bitmapConfig = Bitmap.Config.ARGB_8888;
            }

            // resource bitmaps are imutable,
            // so we need to convert it to mutable one
            bitmap = bitmap.copy(bitmapConfig, true);

            Canvas canvas = new Canvas(bitmap);

            // new antialised Paint
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // Black text with a dark grey shadow shifted 1 px down, so the label stays readable on
            // the QR pattern.
            paint.setColor(Color.rgb(0, 0, 0));

            // text size in pixels

            paint.setTextSize((int) (7 * scale));


            // text shadow

            paint.setShadowLayer(1f, 0f, 1f, Color.DKGRAY );

            // draw text near the top-left of the canvas

            Rect bounds = new Rect();

            paint.getTextBounds(txt, 0, txt.length(), bounds);

            int x = (bitmap.getWidth() / 5);

            // y is the text baseline measured from the top edge, so most of each glyph sits above
            // it.
            float y = 10 * scale;

            canvas.drawText(txt, x, y, paint);

            return bitmap;
        }

        catch(Exception e){

            return null;
        }
    }


    /**
     * Plain message dialog with a transparent window background; its single button only dismisses
     * it.
     */
    public void showMessageDialog(Context context, String msg) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.singup_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView message = (TextView) dialog.findViewById(R.id.txt_dialog);
        Button btn = (Button) dialog.findViewById(R.id.ok);
        message.setText(msg);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Key taken from APIController in fetchVirtualDl. The response listener and getParams read
     * this field when they run, not a copy taken at call time.
     */
    private String secretKey1;
    /**
     * Requests a virtual licence for dlNumber. The endpoint constant is decrypted with secretKey1,
     * every form value is encrypted with it, and the reply is decrypted with it too. An errorcd of
     * "0" hands over to fetchVirtualDlByDob with the birth date; any other errorcd is parsed as a
     * licence, stored and shown. A reply with no errorcd, or a null decryption, gives no visible
     * result.
     */
    public void fetchVirtualDl(final Context context, final String dlNumber, final String dob) {
        final ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setMessage(context.getResources().getString(R.string.loading_msg));
        pDialog.show();
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        // A fresh queue for each call; both listeners stop it once the single request finishes.
        final RequestQueue queue = Volley.newRequestQueue(context);
        try {
            secretKey1 = APIController.getInstance().getSecretKey1();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // the request URL is kept encrypted
        String encryptedURL = CryptoUtils.decrypt(ApiConstants.VIRTUAL_DL_URL, secretKey1);
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, encryptedURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The progress dialog is dismissed before decrypting; any exception below
                    // shows a failure message instead.
                    pDialog.dismiss();
                    queue.stop();
                    String responst = CryptoUtils.decrypt(response, secretKey1);
                    if (responst != null) {
                        JSONObject obj = new JSONObject(responst);
                        if (obj.has("errorcd")) {
                            String errorcode = obj.getString("errorcd");
                            if (errorcode.equalsIgnoreCase("0")) {
                                // Spaces are stripped, so a date in "MMM dd, yyyy" form from the
                                // refresh button reaches the second request as "MMMdd,yyyy".
                                String temp = dob.replaceAll(" ", "");
                                fetchVirtualDlByDob(context, dlNumber, temp);
                            }
                            else {
                                if (responst != null) {
                                    ChallanParser model = new ChallanParser();
                                    dlInfo = model.parseVirtualDl(responst.toString());
                                }
                                if (dlInfo != null) {
                                    // On success the record gets a fresh yyyyMMddHHmmss timestamp
                                    // and is inserted. insertDl returning -1 stops here. Otherwise
                                    // the record is read back with getDlDetails, so the screen
                                    // shows exactly what was stored, and a success dialog follows.
                                    if (dlInfo != null && dlInfo.isSuccess()) {
                                        DLDetails.this.dlNumber = dlNumber;
                                        dlDatabase = DatabaseHelper.getInstance(context);
                                        dlDatabase.open();
                                        dlInfo.setLastUpdated(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
                                        if (dlDatabase.insertDl(dlNumber, dlInfo) != -1) {
                                            if (DLDetails.this.dlNumber != null) {
                                                dlDatabase = DatabaseHelper.getInstance(DLDetails.this);
                                                dlRecord = dlDatabase.getDlDetails();
                                                if (dlRecord != null) {
                                                    showDlDetails(dlRecord);
                                                }
                                            }
                                            showMessageDialog(DLDetails.this, getResources().getString(R.string.virtual_dl_successfully_created));
                                        }
                                    }
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    // Any decryption, JSON or display error ends here and shows a generic retry
                    // message; the progress dialog was already dismissed above.
                    e.printStackTrace();
                    queue.stop();
                    showMessageDialog(DLDetails.this, getResources().getString(R.string.something_please_try_after_some_time));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors and timeouts only close the dialog and stop the queue; no message
                // is shown.
                pDialog.dismiss();
                queue.stop();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when building the form body. Each value is encrypted with
                // secretKey1, except a missing IMEI, which is sent as an empty string. If any
                // encryption throws, the entries added so far are sent.
                Map<String, String> params = new HashMap<String, String>();
                DeviceInfo device = userSession.getDeviceInfo(context);
                try {
                    params.put("doc_number", CryptoUtils.encrypt(dlNumber, secretKey1));
                    params.put("doc_type", CryptoUtils.encrypt("2", secretKey1));
                    if (device.getImei() != null && device.getImei().length() > 0)
                        params.put("d_imei_number", CryptoUtils.encrypt(device.getImei(), secretKey1));
                    else params.put("d_imei_number", "");
                    params.put("d_token", CryptoUtils.encrypt(device.getToken(), secretKey1));
                    params.put("d_os_version", CryptoUtils.encrypt(device.getOsVersion(), secretKey1));
                    params.put("d_os_type", CryptoUtils.encrypt("ANDROID", secretKey1));
                    params.put("d_model", CryptoUtils.encrypt(device.getModel(), secretKey1));
                    // The stored "Device_id" preference is used whenever it is non-empty;
                    // device.getDeviceId() ("" when it has none) is used otherwise.
                    String safetyNetToken = PreferenceHelper.getString(context, "Device_id", "");
                    if (safetyNetToken != null && safetyNetToken.length() > 0)
                        params.put("device_id", CryptoUtils.encrypt(safetyNetToken, secretKey1));
                    else
                        params.put("device_id", CryptoUtils.encrypt(device.getDeviceId() != null ? device.getDeviceId() : "", secretKey1));
                    params.put("virtual_type", CryptoUtils.encrypt("2", secretKey1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // 30 s initial timeout, one retry and backoff multiplier 1. Volley grows the timeout by
        // timeout times multiplier, so the retry waits 60 s, about 90 s in the worst case.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1f));
        queue.add(jsonObjectRequest);

    }

    /**
     * Replaces the app resources' configuration with one that holds only the given locale, so
     * later string lookups use it. Every other field starts from Configuration defaults.
     */
    public void setLocale(String lang) {
        Locale locale = new Locale(lang);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
    }

    /**
     * Pins fontScale to 1.0 so the system font-size setting does not enlarge this screen's text.
     * The override is applied only on API 17 and later.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        Configuration override = new Configuration(newBase.getResources().getConfiguration());
        override.fontScale = 1.0f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            applyOverrideConfiguration(override);
        }
    }


    /**
     * Second step, used when the first reply carries errorcd "0". It sends the same encrypted form
     * plus the birth date to a fixed endpoint. The key is copied into a final local, shadowing the
     * field, so the listener and getParams capture it. Unlike fetchVirtualDl, the reply is parsed
     * without an errorcd check and without a catch around it.
     */
    public void fetchVirtualDlByDob(final Context context, final String dlNumber, final String dob) {
        final ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setMessage(context.getResources().getString(R.string.please_wait));
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
        final RequestQueue queue = Volley.newRequestQueue(context);
        String secretKey = null;
        try {
            secretKey = APIController.getInstance().getSecretKey1();
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String secretKey1 = secretKey;
        String encryptedURL = "https://transport.example/api/vt-my-dl-dob";
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, encryptedURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                queue.stop();
                String responst = CryptoUtils.decrypt(response, secretKey1);
                if (responst != null) {
                    ChallanParser model = new ChallanParser();
                    dlInfo = model.parseVirtualDlByDob(responst.toString());
                }
                // Same store, reload and show steps as the success path in fetchVirtualDl.
                if (dlInfo != null) {

                    if (dlInfo != null && dlInfo.isSuccess()) {
                        DLDetails.this.dlNumber = dlNumber;
                        dlDatabase = DatabaseHelper.getInstance(context);
                        dlDatabase.open();
                        dlInfo.setLastUpdated(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
                        if (dlDatabase.insertDl(dlNumber, dlInfo) != -1) {
                            if (DLDetails.this.dlNumber != null) {
                                dlDatabase = DatabaseHelper.getInstance(DLDetails.this);
                                dlRecord = dlDatabase.getDlDetails();
                                if (dlRecord != null) {
                                    showDlDetails(dlRecord);
                                }

                            }
                            showMessageDialog(DLDetails.this, getResources().getString(R.string.virtual_dl_successfully_created));
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                queue.stop();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                DeviceInfo device = userSession.getDeviceInfo(context);
                try {
                    params.put("doc_number", CryptoUtils.encrypt(dlNumber, secretKey1));
                    params.put("doc_type", CryptoUtils.encrypt("2", secretKey1));
                    if (device.getImei() != null && device.getImei().length() > 0)
                        params.put("d_imei_number", CryptoUtils.encrypt(device.getImei(), secretKey1));
                    else params.put("d_imei_number", "");
                    params.put("d_token", CryptoUtils.encrypt(device.getToken(), secretKey1));
                    params.put("d_os_version", CryptoUtils.encrypt(device.getOsVersion(), secretKey1));
                    params.put("d_os_type", CryptoUtils.encrypt("ANDROID", secretKey1));
                    params.put("d_model", CryptoUtils.encrypt(device.getModel(), secretKey1));
                    // Only this request sends the birth date, encrypted like the other values.
                    params.put("dob", CryptoUtils.encrypt(dob, secretKey1));
                    String safetyNetToken = PreferenceHelper.getString(context, "Device_id", "");
                    if (safetyNetToken != null && safetyNetToken.length() > 0)
                        params.put("device_id", CryptoUtils.encrypt(safetyNetToken, secretKey1));
                    else params.put("device_id", CryptoUtils.encrypt(device.getDeviceId() != null ? device.getDeviceId() : "", secretKey1));
                    params.put("virtual_type", CryptoUtils.encrypt("2", secretKey1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1f));

        queue.add(jsonObjectRequest);

    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Order matters: crash reporting starts first, the language is applied before setContentView,
     * the views are bound after it, and the toolbar after binding. The activity also registers
     * itself as MyApplication.currentActivity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        applySavedLanguage();
        setContentView(R.layout.activity_dl_details1);
        refreshDl = (ImageView) findViewById(R.id.refres_dl);
        connectionChecker = new ConnectionChecker(this);
        MyApplication.currentActivity = this;
        userSession = new DeviceInfoProvider(this);
        bindViews();
        setupToolbar();
        pendingKey = null;
        SharedPreferences prefs = getSharedPreferences("USER_CREDENTIALS", Context.MODE_PRIVATE);
        authToken = prefs.getString("TOKEN", "");
        offenceRecycler.setLayoutManager(new LinearLayoutManager(this));
        offenceRecycler.setItemAnimator(new DefaultItemAnimator());
        offenceRecycler.setNestedScrollingEnabled(false);
        offenceList = new LoginRequest();
        // Without the DL_NO extra, no record is loaded and no QR is built, so the save button
        // reports qr_generate_failed.
        if (getIntent().getExtras() != null && getIntent().hasExtra("DL_NO")) {
            dlNumber = getIntent().getStringExtra("DL_NO");
            if (dlNumber != null) {
                dlText.setText(dlNumber);
            }
            setTitle("");
            if (dlNumber != null) {
                dlDatabase = DatabaseHelper.getInstance(this);
                // The stored record is loaded with getDlDetails, which takes no licence number.
                dlRecord = dlDatabase.getDlDetails();
                if (dlRecord != null) {
                    showDlDetails(dlRecord);
                }
            }


        }


        // Refresh needs connectivity. The stored birth date is converted from yyyy-MM-dd to MMM
        // dd, yyyy before fetchVirtualDl, which strips the spaces when it falls back. Exceptions
        // from formatting or from setting up the request are swallowed.
        refreshDl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (connectionChecker.isConnected()) {
                    DlInfo dlInfo = dlRecord.getDlInfo();
                    try {
                        fetchVirtualDl(DLDetails.this, dlNumber, AppUtils.formatDate(dlInfo.getDob(), "yyyy-MM-dd", "MMM dd, yyyy"));
                    } catch (Exception e) {
                    }
                } else {
                    showMessageDialog(DLDetails.this, getResources().getString(R.string.kindly_check_your_internet_connection));
                }
            }
        });

        // Enforces saveSticker's precondition: without a generated QR, only an alert is shown.
        saveStickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qrBitmap != null)
                    saveSticker();
                else
                    AppUtils.showAlert(DLDetails.this, getString(R.string.qr_generate_failed), getString(R.string.Ok), "");

            }
        });
    }



    /**
     * The up arrow goes back. Every item is reported as handled because the method always returns
     * true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            goBack();
        }
        return true;
    }

    /**
     * For request code 0, a granted first permission retries saveSticker; a denial or an empty
     * result shows the grant_permission alert. Other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveSticker();
                } else AppUtils.showAlert(DLDetails.this, getString(R.string.grant_permission), getString(R.string.Ok), "");
                return;
            }
        }
    }


}
