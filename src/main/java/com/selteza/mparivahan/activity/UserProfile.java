/*
 * Backs the user profile screen. It shows the signed-in user's stored details and record counts,
 * lets the user edit the name, email, pin code and state, and sends those edits to the server. It
 * also takes a new profile photo from the camera or the gallery, shrinks it, Base64-encodes it and
 * uploads it. onCreate binds views, reads the session and fills the fields. Later clicks,
 * permission results and activity results drive editing, saving and photo upload. Several views
 * and the counts database are kept in static fields so that static helpers can update the screen.
 */
package com.selteza.mparivahan.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.selteza.mparivahan.APIController;
import com.selteza.mparivahan.MyApplication;
import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.constants.ApiConstants;
import com.selteza.mparivahan.database.DatabaseHelper;
import com.selteza.mparivahan.model.LoginRequest;
import com.selteza.mparivahan.network.ConnectionChecker;
import com.selteza.mparivahan.qrcode.CryptoUtils;
import com.selteza.mparivahan.session.SessionManager;
import com.selteza.mparivahan.task.UpdatePersonalInfoTask;
import com.selteza.mparivahan.task.UploadImageTask;
import com.selteza.mparivahan.utility.CircleImageView;
import com.selteza.mparivahan.utility.AppUtils;

import io.fabric.sdk.android.Fabric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One activity instance owns the screen. Its static fields point at the views of the most recently
 * created instance, and onDestroy clears them only if they still belong to the instance being
 * destroyed.
 */
public class UserProfile extends AppCompatActivity {
    /**
     * Count labels are static so that updateCounts, which is static, can write to them. bindViews
     * sets them and onDestroy clears them.
     */
    static TextView myRcText;
    static TextView myDlText;
    static TextView sharedRcText;
    static TextView receivedRcText;
    /**
     * Set in onCreate from DatabaseHelper.getInstance. updateCounts reads every count from it, so
     * it must be set before updateCounts runs.
     */
    static DatabaseHelper counters;
    String emailRegex = "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$";
    private CircleImageView headerImage;
    private CircleImageView cameraFab;
    private EditText nameEditText;
    private EditText emailEditText;
    private TextView careOfText;
    private EditText mobileNoEditText;
    private TextView dobText;
    private TextView genderText;
    private EditText pinCodeEditText;
    private TextView postOfficeText;
    private EditText stateEditText;
    /**
     * Base64 text of the picked or captured photo. It is built in onActivityResult and passed as
     * the second argument to UploadImageTask.
     */
    private String encodedImage;
    private LoginRequest userData;
    private File imageDir;
    /**
     * Target of the camera capture: a FileProvider content URI when SDK_INT is above 23, otherwise
     * a file URI. After a gallery pick it holds the parsed file path.
     */
    private Uri imageUri;
    private Bitmap profileBitmap;
    private ProgressBar progressBar;
    private String ownerId;
    private ConnectionChecker connectionChecker;
    private SessionManager sessionStore;
    private boolean isUploading = false;
    private boolean isPicking = false;
    private android.support.v7.app.AlertDialog fullImageDialog;
    private static AppUtils imageLoader;
    /**
     * Views inside the full-screen image dialog. They are static so showProfileImage can fill them
     * without an instance. They are null until setupFullScreenDialog runs.
     */
    private static ImageView fullImageView;
    static TextView dialogNameText;
    /**
     * Absolute path of the file the camera is asked to write. It is read back when the capture
     * result arrives with request code 1.
     */
    private String imagePath;
    /**
     * Value of the "CALLFROM" extra. Back and Up navigation leave the screen only when it equals
     * "HOME", and startActivityAndFinish passes it on to the next screen.
     */
    String callFrom;
    EditText houseEditText;
    EditText streetEditText;
    EditText villageEditText;
    EditText districtEditText;
    EditText cityEditText;
    EditText talukEditText;
    EditText landmarkEditText;
    EditText policeStationEditText;
    EditText districtPostEditText;
    EditText poEditText;
    EditText pincodeDetailEditText;
    EditText extraEditText;
    CardView documentCard;
    CardView photoCard;
    ImageView editPersonalInfoIcon;
    CardView cancelPersonalInfoCard;
    CardView savePersonalInfoCard;
    LinearLayout editControlLayout;
    Spinner stateSpinner;
    String[] indiaStates;
    /**
     * Position of the user's stored state in indiaStates, or -1 if it is absent. The edit click
     * clamps it to 0 before selecting the spinner item.
     */
    int stateIndex;
    /**
     * Set only when a spinner position other than 0 is chosen, and sent as the state on save. It
     * keeps its last value, which is null if nothing was picked.
     */
    String selectedState;
    String userState;
    LinearLayout stateSpinnerLayout;
    Boolean editing = false;
    int count = 0;

    private TextView shortNameText;

    /**
     * Decodes a file through BitmapFactory and closes the stream in finally, so the stream is
     * closed even when decoding throws. With inJustDecodeBounds set, the call only fills in the
     * size fields of opts.
     */
    private static Bitmap decodeAndClose(File file, BitmapFactory.Options opts) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            in.close();
        }
    }

    /**
     * Returns a downsampled bitmap of the file, rotated upright according to its EXIF orientation
     * tag. It returns null if the size can't be read or an I/O error occurs.
     */
    private Bitmap loadScaledBitmap(final File imgFile) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // This first pass reads only the dimensions into bounds.outWidth and outHeight and
            // allocates no pixels.
            bounds.inJustDecodeBounds = true;
            decodeAndClose(imgFile, bounds);
            // A file that isn't a decodable image reports a size of zero or less, so the method
            // stops here before any real decode.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
                return null;
            Bitmap bitmap;
            int w, h;
            Matrix mtx = new Matrix();
            int scale = 1;
            // The scale doubles while both halved dimensions stay at least 200. For a 1600x1200
            // image: 800/600 gives scale 2, then 400/300 gives 4, then 200/150 fails, so the
            // decode is 400x300. For a 4000x3000 image the break fires after doubling 8 to 16, so
            // the largest sample size reached is 16.
            while ((bounds.outWidth / scale / 2 >= 200)
                    && (bounds.outHeight / scale / 2 >= 200)) {
                scale *= 2;
                // Checked after doubling, so an 8 that still passes the test becomes 16 before the
                // loop exits.
                if (scale > 8) {
                    break;
                }
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = scale;
            ExifInterface exif = new ExifInterface(imgFile.toString());
            // If the file has no orientation tag, the default is 1 (normal), which falls to the
            // default branch and a zero rotation.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    mtx.postRotate(90);
                    bitmap = decodeAndClose(imgFile, opts);
                    w = bitmap.getWidth();
                    h = bitmap.getHeight();
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    mtx.postRotate(180);
                    bitmap = decodeAndClose(imgFile, opts);
                    w = bitmap.getWidth();
                    h = bitmap.getHeight();
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    mtx.postRotate(270);
                    bitmap = decodeAndClose(imgFile, opts);
                    w = bitmap.getWidth();
                    h = bitmap.getHeight();
                    break;
                default:
                    mtx.postRotate(0);
                    bitmap = decodeAndClose(imgFile, opts);
                    w = bitmap.getWidth();
                    h = bitmap.getHeight();
                    break;
            }
            // Copies the decoded bitmap through the rotation matrix with filtering. For 90 and 270
            // degrees the result has width and height swapped, so a 400x300 decode becomes
            // 300x400.
            return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a short label from the first letter after each word boundary, in upper case. "alpha
     * beta" gives "AB". In "a1b" only the "a" counts, because "1" and "b" are both word
     * characters, so no boundary falls between them.
     */
    static String capitalizeInitials(String str) {
        Pattern p = Pattern.compile("\\b[a-zA-Z]");
        Matcher m = p.matcher(str);
        String result = "";
        while (m.find()) {

            result += m.group();
        }

        return result.toUpperCase();
    }

    /**
     * Copies each stored user value into its field. A value is skipped when it is null, blank, or
     * the literal text "null" in any case, and the field then keeps its layout text. The header
     * image is loaded first, from the session path.
     */
    private void fillProfile(final LoginRequest userData) {
        loadHeaderImage(userData.getName());


        if (userData.getName() != null && !userData.getName().equalsIgnoreCase("null") && userData.getName().trim().length() > 0) {
            nameEditText.setText(userData.getName());
            shortNameText.setText(capitalizeInitials(userData.getName()));
        }
        if (userData.getCareOf() != null && !userData.getCareOf().equalsIgnoreCase("null") && userData.getCareOf().trim().length() > 0)
            careOfText.setText(userData.getCareOf());
        if (userData.getMobileNo() != null && !userData.getMobileNo().equalsIgnoreCase("null") && userData.getMobileNo().trim().length() > 0)
            mobileNoEditText.setText(userData.getMobileNo());
        // The stored date of birth is converted from ApiConstants.inputDateFormat to
        // outputDateFormat for display.
        if (userData.getDob() != null && !userData.getDob().equalsIgnoreCase("null") && userData.getDob().trim().length() > 0)
            dobText.setText(AppUtils.formatDate(userData.getDob(), ApiConstants.inputDateFormat, ApiConstants.outputDateFormat));
        if (userData.getGender() != null && !userData.getGender().equalsIgnoreCase("null") && userData.getGender().trim().length() > 0)
            genderText.setText(userData.getGender());
        if (userData.getPinCode() != null && !userData.getPinCode().equalsIgnoreCase("null") && userData.getPinCode().trim().length() > 0)
            pinCodeEditText.setText(userData.getPinCode());
        if (userData.getEmail() != null && !userData.getEmail().equalsIgnoreCase("null") && userData.getEmail().trim().length() > 0)
            emailEditText.setText(userData.getEmail());
        if (userData.getState() != null && !userData.getState().equalsIgnoreCase("null") && userData.getState().trim().length() > 0)
            stateEditText.setText(userData.getState());

    }

    /**
     * Opens the given screen, passes on the same CALLFROM extra, applies the app's slide
     * animations, and finishes this activity so it leaves the back stack.
     */
    private void startActivityAndFinish(Class activityClass) {
        Intent intent = new Intent(this, activityClass);
        intent.putExtra("CALLFROM", callFrom);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        finish();
    }

    /**
     * Static, so it can be called without an activity. It fills the full-screen dialog only when
     * the path decodes to a bitmap, and it skips each dialog view that is still null.
     */
    public static void showProfileImage(final String imagePath, final String name) {
        if (imagePath != null) {
            Bitmap imgBitmap = AppUtils.decodeBitmap(imagePath);
            if (imgBitmap != null) {
                if (fullImageView != null) {
                    fullImageView.setImageBitmap(imgBitmap);
                }
                if (dialogNameText != null)
                    dialogNameText.setText(name);
            }
        }
    }

    /**
     * The profile image path lives in the session under "PROFILE_IMAGE". The same file feeds both
     * the dialog preview and the header image. If there is no path, both keep their current
     * content.
     */
    private void loadHeaderImage(final String name) {
        String imagePath = sessionStore.getSessionValue("PROFILE_IMAGE");
        if (imagePath != null) {
            refreshProfileImage(imagePath, name);
            Bitmap imgBitmap = AppUtils.decodeBitmap(imagePath);
            if (imgBitmap != null) {
                headerImage.setImageBitmap(imgBitmap);
            }
        }
    }

    /**
     * Writes the four counts from the database into their labels. The RC counts are padded to two
     * digits, so 7 shows as "07" and 12 as "12", while the DL count is shown unpadded. A count of
     * 0 or less leaves that label unchanged.
     */
    public static void updateCounts() {
        if (counters.getMyRcCount() != 0 && counters.getMyRcCount() > 0) {
            if (counters.getMyRcCount() < 10)
                myRcText.setText("0" + String.valueOf(counters.getMyRcCount()));
            else
                myRcText.setText(String.valueOf(counters.getMyRcCount()));
        }
        if (counters.getMyDlCount() != 0 && counters.getMyDlCount() > 0)
            myDlText.setText(String.valueOf(counters.getMyDlCount()));
        if (counters.getReceivedRcCount() != 0 && counters.getReceivedRcCount() > 0) {
            if (counters.getReceivedRcCount() < 10)
                receivedRcText.setText("0" + String.valueOf(counters.getReceivedRcCount()));
            else
                receivedRcText.setText(String.valueOf(counters.getReceivedRcCount()));
        }
        if (counters.getSharedRcCount() != 0 && counters.getSharedRcCount() > 0) {
            if (counters.getSharedRcCount() < 10)
                sharedRcText.setText("0" + String.valueOf(counters.getSharedRcCount()));
            else
                sharedRcText.setText(String.valueOf(counters.getSharedRcCount()));
        }
    }

    /**
     * Builds, but does not show, the full-screen photo dialog. It stores its image and name views
     * in the static fields. The header image click shows the dialog, and the cancel icon dismisses
     * it.
     */
    private void setupFullScreenDialog() {
        // Using the app theme as the dialog theme makes it fill the screen instead of using the
        // default alert size.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                this, R.style.AppTheme);
        View view = getLayoutInflater().inflate(R.layout.dialog_full_screen_image, null);
        builder.setView(view);
        fullImageDialog = builder.create();
        fullImageDialog.setCancelable(true);
        fullImageView = (ImageView) view.findViewById(R.id.full_image);
        dialogNameText = (TextView) view.findViewById(R.id.name_txt);
        ImageView cancelButton = (ImageView) view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fullImageDialog.dismiss();
            }
        });
    }

    /**
     * Checks the fields in order and stops at the first failure: empty name, then a trimmed name
     * of 3 characters or fewer ("abc" fails, "abcd" passes), then a mobile number whose untrimmed
     * length isn't exactly 10, then a non-empty email that fails the pattern. The failing field
     * gets focus and an error message, and the method returns false. An empty email is accepted.
     */
    private boolean validateInputs() {
        EditText focusView;
        int msg;

        // Check whether name is valid
        if (nameEditText.getText().toString().trim().length() == 0) {
            msg = R.string.plz_provide_merchant_name;
            focusView = nameEditText;
            if (nameEditText.getText().toString().trim().length() == 0) {
                focusView.requestFocus();
            }
        } else if (nameEditText.getText().toString().trim().length() <= 3) {
            msg = R.string.valid_name;
            focusView = nameEditText;
            focusView.requestFocus();
        } else if (mobileNoEditText.getText().toString().length() != 10) {
            msg = R.string.invalid_mobile_no;
            focusView = mobileNoEditText;
            focusView.requestFocus();
        } else if (emailEditText.getText().toString().length() > 0 && !emailEditText.getText().toString().matches("^[\\w-\\+]+(\\.[\\w]+)*@[\\w-]+(\\.[\\w]+)*(\\.[a-z]{2,})$")) {
            msg = R.string.inavlid_email;
            focusView = emailEditText;
            focusView.requestFocus();
        }else
            return true;


        // Every failing branch assigns both msg and focusView, so both are set when this line is
        // reached.
        focusView.setError(getString(msg));
        return false;

    }

    /**
     * Shows the bottom sheet for choosing camera or gallery, but only once both the camera and
     * storage permissions are granted. Otherwise checkCameraPermissions asks for them and
     * onRequestPermissionsResult calls this method again.
     */
    private void showImageChooser() {
        if (checkCameraPermissions()) {

            imageDir = new File(Environment.getExternalStorageDirectory() + "/mParivahan/", "IMGES");
            if (!imageDir.exists()) {
                imageDir.mkdirs();
            }
            // A shared static flag that tells other code a picker is open.
            ApiConstants.imagePickerOpen = true;
            final Dialog chooserDialog = new Dialog(UserProfile.this, R.style.CustomDialog);
            chooserDialog.setContentView(R.layout.dialog_image_chooser1);
            chooserDialog.setCanceledOnTouchOutside(true);
            Window window = chooserDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();

            // Pins the dialog to the bottom edge and, with the layout change below, stretches it
            // to full width.
            wlp.gravity = Gravity.BOTTOM;
            // Clears the keep-screen-on flag from the dialog window only, leaving the other window
            // flags as they are.
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            window.setAttributes(wlp);
            chooserDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            LinearLayout cameraLayout = (LinearLayout) chooserDialog.findViewById(R.id.camera_text);
            LinearLayout galleryLayout = (LinearLayout) chooserDialog.findViewById(R.id.gallery_text);
            TextView cancelLayout = (TextView) chooserDialog.findViewById(R.id.cancel_text);
            cameraLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The camera writes straight to the file behind imageUri. No image comes back
                    // in the result data, so the path saved here is what gets decoded later.
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    // The file name is "PROFILE_IMAGE.png" followed by a yyyyMMdd_HHmmss stamp and
                    // ".jpg", so each capture goes to a new file.
                    File image = new File(imageDir.getPath() + File.separator + "PROFILE_IMAGE.png" + timeStamp + ".jpg");
                    imagePath = image.getAbsolutePath();
                    // Above SDK 23 a content URI from the app's FileProvider authority is handed
                    // to the camera app. Older versions get a plain file URI.
                    if (Build.VERSION.SDK_INT > 23)
                        imageUri = FileProvider.getUriForFile(UserProfile.this, "com.selteza.mparivahan.provider", image);
                    else
                        imageUri = Uri.fromFile(image);

                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    // Request code 1 marks a camera result in onActivityResult. The gallery below
                    // uses 5.
                    startActivityForResult(cameraIntent, 1);
                    chooserDialog.dismiss();
                }
            });
            galleryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 5);
                    chooserDialog.dismiss();
                }
            });
            cancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooserDialog.dismiss();
                }
            });
            chooserDialog.show();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Copies the incoming configuration and fixes fontScale at 1.0, so the system font size
        // setting doesn't resize this screen's text.
        final Configuration override = new Configuration(base.getResources().getConfiguration());
        override.fontScale = 1.0f;
        super.attachBaseContext(base);
        // applyOverrideConfiguration exists only from API 17. It must run after
        // super.attachBaseContext and before the resources are first used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            applyOverrideConfiguration(override);
        }
    }

    /**
     * Looks up every view that the rest of the class uses. It must run after setContentView and
     * before updateCounts or fillProfile, which write into these views.
     */
    private void bindViews() {
        headerImage = (CircleImageView) findViewById(R.id.header_image);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        cameraFab = (CircleImageView) findViewById(R.id.camera_fab);
        nameEditText = (EditText) findViewById(R.id.name_txt);
        careOfText = (TextView) findViewById(R.id.care_of_txt);
        mobileNoEditText = (EditText) findViewById(R.id.mobile_no_txt);
        dobText = (TextView) findViewById(R.id.dob_txt);
        genderText = (TextView) findViewById(R.id.gender_txt);
        pinCodeEditText = (EditText) findViewById(R.id.pin_code_txt);
        postOfficeText = (TextView) findViewById(R.id.post_office_txt);
        stateEditText = (EditText) findViewById(R.id.state_txt);
        emailEditText = (EditText) findViewById(R.id.email_et);
        editPersonalInfoIcon = (ImageView) findViewById(R.id.edit_personal_info);
        savePersonalInfoCard = (CardView) findViewById(R.id.save_personal_info);
        cancelPersonalInfoCard = (CardView) findViewById(R.id.cancel_personal_info);
        editControlLayout = (LinearLayout) findViewById(R.id.rl_edit_control);
        stateSpinner = (Spinner) findViewById(R.id.state_spinner);
        stateSpinnerLayout = (LinearLayout) findViewById(R.id.ll_state_spinner);
        myRcText = (TextView) findViewById(R.id.my_rc_text);
        myDlText = (TextView) findViewById(R.id.my_dl_txt);
        sharedRcText = (TextView) findViewById(R.id.shared_rc_txt);
        receivedRcText = (TextView) findViewById(R.id.received_rc_txt);
        shortNameText = (TextView) findViewById(R.id.short_name);

    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(getString(R.string.my_profile));
    }

    /**
     * The stored "LANGUAGE" preference value "Hn" selects Hindi. Any other value, including the
     * default "0", selects English.
     */
    private void applyLanguage() {
        String appLanguage = PreferenceHelper.getPreference(this, "LANGUAGE", "0");
        if (appLanguage.equals("Hn")) {
            setLocale("hi");
        } else
            setLocale("en");
    }

    /**
     * Decodes the file with a sample size of 3 and stretches the result to exactly width by
     * height, so the aspect ratio isn't kept. It then compresses the bitmap in the given format
     * and returns it as Base64 text. It returns an empty string for a null or empty path, or when
     * the file doesn't decode.
     */
    public String encodeImageToBase64(final String imPath, Bitmap.CompressFormat format, int quality, int width, int height) {
        if (imPath != null && imPath.length() != 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inSampleSize = 3;
            Bitmap bm = BitmapFactory.decodeFile(imPath, options);
            if (bm == null)
                return "";
            // The last argument turns filtering off, so the scale uses nearest-neighbour sampling.
            Bitmap objBitmap = Bitmap.createScaledBitmap(bm, width, height, false);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // With the PNG format used by the callers the compression is lossless, so the quality
            // value has no effect on the output.
            objBitmap.compress(format, quality, baos);
            byte[] b = baos.toByteArray();
            return Base64.encodeToString(b, Base64.DEFAULT);
        }
        return "";

    }

    /**
     * Forwards to showProfileImage when the path is non-null. The length test is true for any
     * string.
     */
    public void refreshProfileImage(final String imagePath, final String name) {
        if (imagePath != null && imagePath.length() >= 0)
            showProfileImage(imagePath, name);
    }

    /**
     * Replaces the resource configuration with one holding only the new locale, so strings
     * resolved afterwards come from that language. onCreate calls this before setContentView.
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
     * Returns true only when both the camera and external-storage write permissions are already
     * granted. Otherwise it requests the missing ones under code 101 and returns false, and the
     * result arrives in onRequestPermissionsResult.
     */
    public boolean checkCameraPermissions() {
        List<String> permissionsNeeded = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(android.Manifest.permission.CAMERA);
        }
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!permissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 101);
            return false;
        }
        return true;
    }

    /**
     * Handles a camera capture (code 1) and a gallery pick (code 5) the same way. It decodes a
     * scaled, upright bitmap, Base64-encodes the file at 1024x1024, and, if user data is loaded
     * and the network is up, starts UploadImageTask with the URL, the image, and the mobile,
     * login, user id and name in that order.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture returns a result other than RESULT_OK and is ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            try {
                if (imageUri != null) {
                    // A file URI's path is used directly as the file path to decode; otherwise the
                    // path saved when the capture started is used.
                    if ("file".equals(imageUri.getScheme()))
                        imagePath = imageUri.getPath();
                    // For a content URI (SDK above 23) the path saved in the camera click handler
                    // is used, because a content URI's path is not a file path.
                    if (imagePath != null) {
                        // A Handler created here is bound to the main looper, so the decode and
                        // encode run on the UI thread after this callback returns. The inner
                        // runOnUiThread then runs at once.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                profileBitmap = loadScaledBitmap(new File(imagePath));
                                encodedImage = encodeImageToBase64(imagePath, Bitmap.CompressFormat.PNG, 100, 1024, 1024);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Without loaded user data there are no ids to send, so
                                        // the upload is skipped without any message.
                                        if (userData != null) {
                                            if (connectionChecker.isConnected()) {
                                                new UploadImageTask(UserProfile.this, headerImage, progressBar, cameraFab)
                                                        .execute(CryptoUtils.buildUrl(APIController.getInstance().apiBaseUrl(), APIController.getInstance().getSecretKey1()) + getString(R.string.API_UPLOAD_IMAGE),
                                                                encodedImage,
                                                                userData.getMobileNo(),
                                                                userData.getLoginId(),
                                                                userData.getUserId(),
                                                                userData.getName());
                                            } else {
                                                AppUtils.showDialog(UserProfile.this, getString(R.string.con_fail), getString(R.string.Ok), "");
                                            }
                                        }
                                    }
                                });

                            }
                        });
                    }
                } else {
                    AppUtils.showDialog(UserProfile.this, getString(R.string.process_failed), getString(R.string.Ok), "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 5 && resultCode == RESULT_OK && data != null) {
            // The gallery returns a content URI. Its DATA column is queried to get a file path
            // that BitmapFactory and ExifInterface can open.
            Uri selectedImage = data.getData();
            String[] filePath = {MediaStore.Images.Media.DATA};
            Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
            c.moveToFirst();
            int columnIndex = c.getColumnIndex(filePath[0]);
            String picturePath = c.getString(columnIndex);
            c.close();
            // The raw file path is stored in imageUri. The upload below reads picturePath
            // directly.
            if (picturePath != null)
                imageUri = Uri.parse(picturePath);
            if (picturePath != null) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {

                        profileBitmap = loadScaledBitmap(new File(picturePath));
                        encodedImage = encodeImageToBase64(picturePath, Bitmap.CompressFormat.PNG, 100, 1024, 1024);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (userData != null) {
                                    if (connectionChecker.isConnected()) {
                                        new UploadImageTask(UserProfile.this, headerImage, progressBar, cameraFab)
                                                .execute(CryptoUtils.buildUrl(APIController.getInstance().apiBaseUrl(), APIController.getInstance().getSecretKey1()) + getString(R.string.API_UPLOAD_IMAGE),
                                                        encodedImage,
                                                        userData.getMobileNo(),
                                                        userData.getLoginId(),
                                                        userData.getUserId(),
                                                        userData.getName());
                                    } else {
                                        AppUtils.showDialog(UserProfile.this, getString(R.string.con_fail), getString(R.string.Ok), "");
                                    }
                                }
                            }
                        });


                    }
                });

            }

        }

    }

    /**
     * The back key leaves the screen only when it was opened with CALLFROM "HOME", and then it
     * goes to ProfileOptions. From any other caller the key does nothing.
     */
    @Override
    public void onBackPressed() {
        if (callFrom.equals("HOME"))
            startActivityAndFinish(ProfileOptions.class);
    }

    /**
     * The setup order matters here. The language is applied before the layout is inflated, views
     * are bound before counts are shown, and the dialog is built before fillProfile fills its
     * views. Listeners are attached last, so no click can arrive before the state they use exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts crash reporting before anything else so that later failures in setup are
        // recorded.
        Fabric.with(this, new Crashlytics());
        // Any failure while applying the language is swallowed, so the screen still opens in the
        // current locale.
        try {
            applyLanguage();
        } catch (Exception e) {

        }
        setContentView(R.layout.activity_profile);
        // Records this instance as the app's current activity in a shared static field.
        MyApplication.currentActivity = this;
        bindViews();
        counters = DatabaseHelper.getInstance(this);
        setupToolbar();
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(UserProfile.this, R.color.statusbar));
        }
        // Read before any path that calls startActivityAndFinish or compares callFrom.
        callFrom = getIntent().getStringExtra("CALLFROM");
        connectionChecker = new ConnectionChecker(UserProfile.this);
        sessionStore = new SessionManager(this);
        indiaStates = getResources().getStringArray(R.array.india_states);
        ArrayAdapter<CharSequence> stateAdapter = ArrayAdapter.createFromResource(this,
                R.array.india_states, android.R.layout.simple_spinner_item);
        // Runs after bindViews and after counters is set, because it reads both.
        updateCounts();
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateSpinner.setAdapter(stateAdapter);
        imageLoader = new AppUtils();
        // Must come before fillProfile. fillProfile goes through loadHeaderImage and
        // showProfileImage, which write into the dialog views created here.
        setupFullScreenDialog();
        // A user who is not logged in is sent to SignInActivity and this screen finishes. If the
        // session has no user data, a server-failure dialog is shown and the screen stays open
        // unless it was opened from "HOME".
        if (sessionStore.isLoggedIn()) {
            userData = sessionStore.getUserData();
            if (userData != null) {
                ownerId = userData.getOwnerId();
                userState = userData.getState();
                // A state that isn't in the resource array gives -1 here.
                stateIndex = Arrays.asList(indiaStates).indexOf(userState);
                fillProfile(userData);
            } else {
                AppUtils.showDialog(UserProfile.this, getString(R.string.server_fail), getString(R.string.Ok), "");
                if (callFrom.equals("HOME"))
                    startActivityAndFinish(ProfileOptions.class);
            }
        } else {
            startActivityAndFinish(SignInActivity.class);
        }


        cameraFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageChooser();
            }
        });

        // The full-screen view opens only when a profile image path is stored in the session.
        headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sessionStore.getSessionValue("PROFILE_IMAGE") != null) {
                    if (fullImageDialog != null)
                        fullImageDialog.show();
                }
            }
        });

        // Position 0 is ignored, so selectedState keeps its previous value when the first entry is
        // chosen.
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0)
                    selectedState = indiaStates[position];

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Enters edit mode. It shows the save and cancel controls, enables name, email and pin
        // code, swaps the state text for the spinner and preselects the stored state, or position
        // 0 if it wasn't found.
        editPersonalInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editControlLayout.setVisibility(View.VISIBLE);
                nameEditText.setEnabled(true);
                emailEditText.setEnabled(true);
                pinCodeEditText.setEnabled(true);
                stateEditText.setVisibility(View.GONE);
                stateSpinnerLayout.setVisibility(View.VISIBLE);
                stateSpinner.setSelection(Math.max(stateIndex, 0));
                // The "nil" placeholder shown for a missing email is cleared so it isn't edited or
                // sent as an address.
                if (emailEditText.getText().toString().trim().equals(getString(R.string.nil)))
                    emailEditText.setText("");


            }
        });
        // Leaves edit mode and restores the read-only layout. Typed text stays in the fields and
        // is not reverted to the stored values.
        cancelPersonalInfoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editControlLayout.setVisibility(View.GONE);
                nameEditText.setEnabled(false);
                emailEditText.setEnabled(false);
                pinCodeEditText.setEnabled(false);
                stateEditText.setVisibility(View.VISIBLE);
                stateSpinnerLayout.setVisibility(View.GONE);
                // An empty email gets the "nil" placeholder back, the reverse of the step in the
                // edit handler.
                if (emailEditText.getText().toString().trim().equals(""))
                    emailEditText.setText(getString(R.string.nil));
            }
        });
        // Saves only when the network is up and validateInputs passes. The task gets the URL, the
        // mobile number and user id from the session, the trimmed name, email and pin code, an
        // empty string, and selectedState. The address fields, photoCard and documentCard are
        // passed to the task as they stand.
        savePersonalInfoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectionChecker.isConnected()) {
                    if (validateInputs())
                        new UpdatePersonalInfoTask(UserProfile.this, houseEditText, districtEditText, landmarkEditText,
                                poEditText, villageEditText, talukEditText, districtPostEditText,
                                extraEditText, streetEditText, cityEditText, policeStationEditText,
                                pincodeDetailEditText, photoCard, documentCard)
                                .execute(
                                        CryptoUtils.buildUrl(APIController.getInstance().apiBaseUrl(),
                                                APIController.getInstance().getSecretKey1()) + getString(R.string.API_UPDATE_PERSONAL_INFO),
                                        userData.getMobileNo(),
                                        userData.getUserId(),
                                        nameEditText.getText().toString().trim(),
                                        emailEditText.getText().toString().trim(),
                                        "",
                                        pinCodeEditText.getText().toString().trim(),
                                        selectedState);
                } else {
                    AppUtils.showDialog(UserProfile.this, getString(R.string.con_fail), getString(R.string.Ok), "");
                }
            }
        });

    }

    /**
     * Handles the toolbar Up arrow the same way as the back key, and returns true for every item,
     * so no menu item is passed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (callFrom.equals("HOME"))
                    startActivityAndFinish(ProfileOptions.class);
                break;

        }
        return true;
    }

    /**
     * Only the first grant result is checked. If it is granted, a target image file and URI are
     * prepared and the chooser is shown again, and the chooser checks both permissions once more.
     * A denial shows the camera-permission dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Creates the image directory ahead of time so that the capture file path exists
                // when the camera writes to it.
                imageDir = new File(Environment.getExternalStorageDirectory() + "/mParivahan/", "IMAGES");
                if (!imageDir.exists())
                    imageDir.mkdirs();
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                File image = new File(imageDir.getPath() + File.separator + "PROFILE_IMAGE.png" + timeStamp + ".jpg");
                if (Build.VERSION.SDK_INT > 23)
                    imageUri = FileProvider.getUriForFile(this, "com.selteza.mparivahan.provider", image);
                else
                    imageUri = Uri.fromFile(image);
                showImageChooser();
            } else {
                AppUtils.showDialog(UserProfile.this, getString(R.string.camera_permission), getString(R.string.Ok), "");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Clears the static view references only when they still belong to this activity. A newer
     * instance's views, which may already have replaced them, are left untouched.
     */
    @Override
    protected void onDestroy() {
        Context viewContext = fullImageView != null ? fullImageView.getContext() : null;
        // A dialog view's context may wrap the activity in one or more ContextWrapper layers.
        // Unwrapping them shows whether this activity is the owner.
        while (viewContext instanceof ContextWrapper && viewContext != this)
            viewContext = ((ContextWrapper) viewContext).getBaseContext();
        if (viewContext == this) {
            fullImageView = null;
            dialogNameText = null;
        }
        // If findViewById on this activity still returns the same label, the four static count
        // labels are this instance's and are cleared together.
        if (myRcText == findViewById(R.id.my_rc_text)) {
            myRcText = myDlText = sharedRcText = receivedRcText = null;
        }
        // Called after the static cleanup, so the checks above still see this activity's views.
        super.onDestroy();
    }
}
