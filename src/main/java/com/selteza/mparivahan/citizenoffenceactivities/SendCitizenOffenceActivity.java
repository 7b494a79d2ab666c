/*
 * Collects a road-offence report and then either submits it through ReportOffenceTask2 when the
 * device is online or saves it to OfflineReportStore. onCreate binds the views, fills the offence
 * spinner, asks for location and wires the buttons. Photo and video come back from the camera app
 * through onActivityResult, while audio is recorded inside a dialog. The capture flows leave their
 * results in photoUri, selectedVideoUri and audioPath, and the send handler reads them together
 * with the static latitude and longitude. Permission checks request whatever is missing and return
 * false, so onRequestPermissionsResult resumes the action after a grant.
 */
package com.selteza.mparivahan.citizenoffenceactivities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selteza.mparivahan.APIController;
import com.selteza.mparivahan.MyApplication;
import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.activity.HomeActivityDesign;
import com.selteza.mparivahan.database.OfflineReportStore;
import com.selteza.mparivahan.map.MapGestureHandler;
import com.selteza.mparivahan.map.TouchableMapFragment;
import com.selteza.mparivahan.model.LoginRequest;
import com.selteza.mparivahan.network.ConnectionChecker;
import com.selteza.mparivahan.offence.OffenceListTask;
import com.selteza.mparivahan.offence.ReportOffenceTask2;
import com.selteza.mparivahan.qrcode.CryptoUtils;
import com.selteza.mparivahan.session.SessionManager;
import com.selteza.mparivahan.task.AddressLookupTask;
import com.selteza.mparivahan.utility.AppUtils;
import com.selteza.mparivahan.utility.LocationCallbacks;
import com.selteza.mparivahan.utility.StartupHelper;
import com.skyfishjy.library.RippleBackground;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Holds all form, capture and map state in instance and static fields. Every listener is an
 * anonymous inner class that reads and writes those fields directly.
 */
public class SendCitizenOffenceActivity extends AppCompatActivity {

    /**
     * Static view references are assigned in bindViews, so each new instance of the activity
     * overwrites the references held by the previous one.
     */
    public static CardView sendCard;
    public static TextView sendText;
    public static ArrayAdapter identityAdapter, offenceAdapter;
    /**
     * Set to true in onResume and to false in onPause, so it reports whether this screen is
     * currently in the foreground.
     */
    public static boolean isVisible;
    public static TextView locationText;
    public static RelativeLayout connectionInfo;
    public static String reportReference;
    private static final String LOG_TAG = "SendCitizenOffenceActivity";
    /**
     * Current report coordinates. They are written by the device location callback, by drags of
     * the editable map and by the late-grant location callback, and the send handler reads them.
     * The value 0.0 serves as the "no fix yet" marker.
     */
    public static double latitude = 0.0, longitude = 0.0;
    /**
     * Last device fix, kept apart from latitude and longitude so that dragging the editable map
     * does not move it. The my-location button in the map dialog returns the camera to this point.
     */
    public static double savedLatitude = 0;
    public static double savedLongitude = 0;
    /**
     * Filled by AddressLookupTask. The send handler treats the exact text "Problem in getting
     * address" (compared ignoring case) as a failed lookup and blocks submission.
     */
    public static TextView addressText;

    File audioFile;
    /**
     * Stays null until the spinner reports its first selection. The send handler rejects null and
     * the "Select Offence" entry.
     */
    String selectedOffence;
    TextInputLayout nameLayout, mobileLayout, addressLayout;
    /**
     * Used in two ways. In onCreate, its report count decides whether the offence list is fetched
     * over the network or taken from getReports(). When offline, saveOffline stores the whole
     * report.
     */
    public OfflineReportStore offenceStore;

    /* For Editable Map */
    private SupportMapFragment mapFragment;
    /**
     * Map inside the full-screen location dialog. It is set in that dialog's onMapReady and is
     * separate from the embedded form map held in map.
     */
    private GoogleMap googleMap;
    private ImageView satelliteButton, mapSatelliteButton;
    private Dialog photoDialog, videoDialog, audioDialog, mapDialog;
    /**
     * photoUri first holds the camera output target, then a file URI after a successful result,
     * and then the compressed file's path after send. videoUri is only the pending capture target;
     * selectedVideoUri copies it on success and is what send reports.
     */
    private Uri photoUri, videoUri, selectedVideoUri;
    private File mediaDir, videoFile, selectedVideoFile;
    private ImageView photoPreview;
    private VideoView videoView;
    private MediaPlayer mediaPlayer;
    /**
     * videoPosition is the millisecond offset where video playback was paused. audioDuration and
     * audioPosition are read from the MediaPlayer for the elapsed-time label.
     */
    private int videoPosition, audioDuration, audioPosition;
    private TextView editableMapButton;
    private EditText commentEdit;
    private EditText merchantNameEdit, bankEdit, issueAddressEdit;
    /**
     * Downsampled, EXIF-rotated preview built in onActivityResult and shown in the photo dialog.
     * It stays null when decoding fails.
     */
    private Bitmap capturedBitmap;
    private MediaRecorder mediaRecorder;
    private TextView audioTimerText, audioElapsedText;
    private ImageView audioRetakeButton, audioStartButton, audioConfirmButton;
    private RippleBackground rippleBackground;

    String appFilesPath = null, mediaFolderPath = null, cachePath = null, logPath = null;
    private String videoTimestamp, videoPath;
    public Spinner offenceSpinner;
    public Spinner identitySpinner;
    /**
     * photoPending and videoPending switch their buttons between launching a capture (true) and
     * showing the preview dialog (false). A successful result clears them, and retake sets them
     * again. firstAudioSetup is checked once in showAudioDialog.
     */
    boolean photoPending = true, videoPending = true, firstAudioSetup = true, videoPlaying = false;
    private boolean videoPaused = false;
    /**
     * These flags form the audio button's state machine: ready to start, then recording, then
     * ready to play, then playing. A pause moves playing back to ready to play and keeps
     * audioSeekPosition.
     */
    public boolean audioReadyToStart = true, audioReadyToPlay = false, audioRecording = false, audioPlaying = false;
    /**
     * audioPath is set as soon as a recording starts, and a non-null value counts as media in the
     * send handler's at-least-one-media check. The three text fields start empty; only the
     * show-identity branch of send copies the form values into them.
     */
    private String audioPath = null, videoPathForReport = null, photoPathForReport = null, merchantName = "", issueAddress = "", bankName = "";
    /**
     * Offset in milliseconds where audio playback was paused. Zero means the next play starts from
     * the beginning.
     */
    private int audioSeekPosition = 0;
    /**
     * Created with the activity on the main thread. It drives timerRunnable, so the label updates
     * run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Tells the video touch listener whether hiding the play button is allowed. It is true only
     * while playback is running.
     */
    private boolean videoPlayingFlag = false;
    ScrollView scrollView;
    CardView cancelCard;
    CountDownTimer audioTimer;
    ImageView backButton, cameraButton, videoButton, audioButton;
    private ConnectionChecker networkChecker;
    CheckBox hideIdentityCheck;

    /**
     * Profile loaded from SessionManager. When present, it pre-fills and locks the name and mobile
     * fields and restores them when identity is shown again.
     */
    public LoginRequest userProfile;
    SessionManager userPrefs;
    StartupHelper locationHelper;
    /**
     * Becomes true once a recording has been stopped. The confirm button only closes the dialog
     * when this is set, and cancel asks before discarding the recording while it is set. Opening
     * the audio dialog resets it to false.
     */
    public boolean audioConfirmed = false;

    private EditText rcNumberEdit;
    /**
     * Sent with the report as "show" or "hide". The checkbox and the identity spinner both write
     * it, and the most recent change wins.
     */
    String identityMode = "show", lastIdentityMode = "null";

    private boolean pendingReport = false;
    /**
     * Read once in onCreate from the USER_CREDENTIALS preferences under TOKEN; an absent token is
     * an empty string. It is passed to both the online task and the offline save.
     */
    private String authToken = null;

    /**
     * Request codes for startActivityForResult. onActivityResult matches the photo code by its
     * literal value 100.
     */
    private final int videoCaptureRequest = 1, photoCaptureRequest = 100;

    /**
     * Permission request codes. Each one selects a branch in onRequestPermissionsResult. The
     * storage request made in onCreate uses 112, which no branch matches.
     */
    private final int locationPermissionRequest = 5;
    private final int videoPermissionRequest = 4;
    private final int cameraPermissionRequest = 2;
    private final int audioPermissionRequest = 3;

    /**
     * touchableMap and map are the map embedded in the form. They are set by showLocationOnMap
     * once the fragment's map is ready, and they stay null until then.
     */
    TouchableMapFragment touchableMap;
    GoogleMap map;
    /**
     * The single marker on the embedded map. Before adding a new one, placeMarker and
     * showLocationOnMap remove the previous marker.
     */
    private Marker marker;

    private boolean audioRecordingActive = false; // true while an audio recording is in progress
    /**
     * Reposts itself every 100 ms while audio plays. Pause, completion, a new playback and
     * onDestroy each remove it with removeCallbacks, which is the only way the loop stops.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // current position in the audio
            audioPosition = mediaPlayer.getCurrentPosition();
            // Splits the position into whole minutes and leftover seconds. For example, 75,300 ms
            // gives toMinutes 1 and toSeconds 75 minus 60, which shows "1:15 Sec". Seconds are not
            // zero-padded, so 65,000 ms shows "1:5 Sec".
            audioElapsedText.setText(String.format("%d:%d Sec", TimeUnit.MILLISECONDS.toMinutes(audioPosition),
                    TimeUnit.MILLISECONDS.toSeconds(audioPosition) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(audioPosition))));
            handler.postDelayed(this, 100);
        }
    };

    /**
     * Receives the camera app's answer for both photo and video captures. It updates the button
     * icons and the pending flags that decide what the next tap on each button does.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {

            if (resultCode == RESULT_OK) {
                try {
                    // Above API 23 photoUri is a FileProvider content URI, whose path is not a
                    // file path; from here on it names the file the camera wrote.
                    photoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/mParivahan/RoadAccident", photoUri.getLastPathSegment()));
                    // Any exception while rebuilding the URI or decoding lands in the catch below.
                    // In that case photoPending keeps its earlier value; after a first capture it
                    // is still true, so the next tap captures again.
                    capturedBitmap = loadRotatedBitmap(new File(photoUri.getPath()));

                    Log.e(LOG_TAG, "onActivityResult: " + capturedBitmap.getWidth() + ":" + capturedBitmap.getHeight());
                    photoPending = false;
                    cameraButton.setImageResource(R.drawable.offence_camera_filled);

                } catch (Exception e) {
                    Log.e("onActivityResult: ", e.toString());
                    AppUtils.showMessage(SendCitizenOffenceActivity.this, "Problem with camera...Please try again!","Ok","");

                }

            } else if (resultCode == RESULT_CANCELED) {
                cameraButton.setImageResource(R.drawable.offence_camera);
                photoUri=null;
            }
        }


        if (requestCode == videoCaptureRequest) {

            if (resultCode == RESULT_OK) {
                videoButton.setImageResource(R.drawable.offence_video_filled);

                videoPending = false;
                // The capture target is copied only on success. A retake that is then cancelled
                // therefore clears the selection instead of leaving a stale file attached to the
                // report.
                selectedVideoUri = videoUri;
                selectedVideoFile = videoFile;

            } else if (resultCode == RESULT_CANCELED) {
                videoButton.setImageResource(R.drawable.offence_video);
                videoUri=null;
                selectedVideoUri=null;
            }
        }
    }


    /**
     * The back key is routed through the same confirmation as the back and cancel buttons, so
     * leaving the form always asks first.
     */
    @Override
    public void onBackPressed() {
        showDataLossDialog();
    }

    // Decodes a downsampled image and rotates it according to its EXIF orientation
    private Bitmap loadRotatedBitmap(File imageFile) {
        android.graphics.Bitmap originalbitmap = null;
        android.graphics.Bitmap resizedBitmap = null;
        try {
            int required_size = 460;
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageFile.getPath(), o);
            Matrix matrix = new Matrix();

            int scale = 1;
            // Doubles the scale while both halved sides stay at or above 460 and the scale is at
            // most 8, so the largest value is 16. For a 4000 by 3000 image the scale goes 2, 4,
            // then stops because 3000/4/2 is 375, giving about 1000 by 750.
            while (o.outWidth / scale / 2 >= required_size &&
                    o.outHeight / scale / 2 >= required_size && scale <= 8) {
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            ExifInterface ei = new ExifInterface(imageFile.toString());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    originalbitmap = BitmapFactory.decodeFile(imageFile.getPath(), o2);
                    resizedBitmap = Bitmap.createBitmap(originalbitmap, 0, 0, originalbitmap.getWidth(), originalbitmap.getHeight(), matrix, true);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    originalbitmap = BitmapFactory.decodeFile(imageFile.getPath(), o2);
                    resizedBitmap = Bitmap.createBitmap(originalbitmap, 0, 0, originalbitmap.getWidth(), originalbitmap.getHeight(), matrix, true);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    originalbitmap = BitmapFactory.decodeFile(imageFile.getPath(), o2);
                    resizedBitmap = Bitmap.createBitmap(originalbitmap, 0, 0, originalbitmap.getWidth(), originalbitmap.getHeight(), matrix, true);
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    matrix.postRotate(0);
                    originalbitmap = BitmapFactory.decodeFile(imageFile.getPath(), o2);
                    resizedBitmap = Bitmap.createBitmap(originalbitmap, 0, 0, originalbitmap.getWidth(), originalbitmap.getHeight(), matrix, true);
                    break;

            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resizedBitmap;

    }
    /**
     * Decodes only the bounds and returns "portrait" when the height exceeds the width. When
     * decoding fails, both sides stay equal, so the result is "landscape", as it is for square
     * images.
     */
    private String getImageOrientation(Uri uri){
        BitmapFactory.Options options=new BitmapFactory.Options();
        options.inJustDecodeBounds=true;
        String imageOrientation="landscape";
        try{
            BitmapFactory.decodeFile(new File(uri.getPath()).getAbsolutePath(),options);
            int imageHeight=options.outHeight;
            int imageWidth=options.outWidth;
            if(imageHeight>imageWidth){
                imageOrientation="portrait";
            }

        }catch (Exception e){
        }

        return imageOrientation;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is started before the layout is inflated, so failures during setup are
        // also reported.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_send_citizen_offence_new);
        // Stores this instance in an application-wide field, replacing any earlier activity stored
        // there.
        MyApplication.currentActivity = this;
        // Must run before any listener wiring below, because every listener reads the view fields
        // assigned there.
        bindViews();
        offenceStore = new OfflineReportStore(this);

        authToken = getSharedPreferences("USER_CREDENTIALS", Context.MODE_PRIVATE).getString("TOKEN", "");
        // With an empty store, OffenceListTask is given the spinner and the API address to fetch
        // the list. Otherwise the stored names become the adapter items directly.
        if(offenceStore.getReportCount()==0){
            new OffenceListTask(SendCitizenOffenceActivity.this, offenceSpinner).execute(getString(R.string.OFFENCE_API));
        }else{
            if(offenceStore.getReports()!=null){
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, offenceStore.getReports());

                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                offenceSpinner.setAdapter(dataAdapter);
            }

        }

        // Reads the item from the spinner instead of from position, so selectedOffence always
        // mirrors the visible selection.
        offenceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedOffence = (String) offenceSpinner.getSelectedItem();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        networkChecker = new ConnectionChecker(this.getApplicationContext());
        // Asks for storage access with code 112. onRequestPermissionsResult has no branch for that
        // code, so nothing follows the user's answer.
        boolean readPermissionsGranted = ContextCompat.checkSelfPermission(SendCitizenOffenceActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        if (!readPermissionsGranted) {
            ActivityCompat.requestPermissions(SendCitizenOffenceActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
        }
        userPrefs = new SessionManager(this);
        // With a saved profile, the name goes into merchantNameEdit and the mobile number into
        // bankEdit. Both fields are then made neither focusable nor clickable, so the user cannot
        // change them.
        if (userPrefs.hasSavedProfile()) {
            userProfile = userPrefs.getSavedProfile();
            if(userProfile!=null){
                merchantNameEdit.setText(userProfile.getName().toString());
                bankEdit.setText(userProfile.getMobile().toString());
                merchantNameEdit.setFocusable(false); // make it non focusable
                merchantNameEdit.setFocusableInTouchMode(false); // make it non focusable in touch mode
                merchantNameEdit.setClickable(false); // make it non touchable
                bankEdit.setFocusable(false); // make it non focusable
                bankEdit.setFocusableInTouchMode(false); // make it non focusable in touch mode
                bankEdit.setClickable(false); // make it non touchable
            }
        }
        // Hiding identity blanks the name and mobile fields and hides all three layouts. Showing
        // them again refills name and mobile from the profile, if one exists.
        hideIdentityCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    identityMode="hide";
                    merchantNameEdit.setText("");
                    bankEdit.setText("");
                    nameLayout.setVisibility(View.GONE);
                    mobileLayout.setVisibility(View.GONE);
                    addressLayout.setVisibility(View.GONE);
                }
                else{
                    identityMode="show";
                    nameLayout.setVisibility(View.VISIBLE);
                    mobileLayout.setVisibility(View.VISIBLE);
                    addressLayout.setVisibility(View.VISIBLE);
                    if (userProfile != null) {
                        merchantNameEdit.setText(userProfile.getName().toString());
                        bankEdit.setText(userProfile.getMobile().toString());
                    }
                }
            }
        });
        // Position 1 of the identity array means hide. Unlike the checkbox, this listener only
        // toggles layouts and never clears or refills the fields.
        ArrayAdapter<CharSequence> identityList = ArrayAdapter.createFromResource(SendCitizenOffenceActivity.this, R.array.identity, android.R.layout.simple_spinner_item);
        identityList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        identitySpinner.setAdapter(identityList);
        identitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if(position==1){
                    identityMode="hide";
                    nameLayout.setVisibility(View.GONE);
                    mobileLayout.setVisibility(View.GONE);
                    addressLayout.setVisibility(View.GONE);

                }
                else
                {
                    identityMode="show";
                    nameLayout.setVisibility(View.VISIBLE);
                    mobileLayout.setVisibility(View.VISIBLE);
                    addressLayout.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        //get device location

        locationHelper = new StartupHelper(this);

        // When neither location permission is held, checkLocationPermission sends a request and
        // returns false. The first fix then comes from the locationPermissionRequest branch
        // instead of this block.
        if(checkLocationPermission()){
            try {
                if(locationHelper.isLocationAvailable()){
                    locationHelper.requestLocation(new StartupHelper.LocationUpdateCallback() {
                        @Override
                        public void onLocationChanged(Location location) {
                            try{
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();

                                // A fix at exactly 0,0 is ignored, because the send handler uses
                                // 0.0 as "no location". The saved fix and the map therefore only
                                // move for real coordinates.
                                if (latitude != 0 || longitude != 0) {
                                    savedLatitude = latitude;
                                    savedLongitude = longitude;

                                    // Centres the embedded map, places the marker and starts the
                                    // address lookup that fills addressText.
                                    showLocationOnMap(latitude,longitude);
                                    locationText.setText(String.format("%.4f", latitude) + "," + String.format("%.4f", longitude));
                                }
                            }catch (Exception e){ }

                        }
                    });
                }

            }catch (Exception e){

            }
        }

        // Validates the form in a fixed order and shows only the first failing message. It then
        // compresses the photo, and either starts the online task or saves the report offline,
        // depending on connectivity at the moment of the tap.
        sendCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checked before the identity branch, so a failed address lookup blocks sending in
                // both modes.
                if (addressText.getText().toString().equalsIgnoreCase("Problem in getting address")) {
                    try {
                        showValidationDialog("Unable to get your location, Kindly try after some time!");
                    }catch (Exception e)
                    {

                    }
                }
                else if(identityMode.equals("show")){

                    // Show-identity checks, in order: offence chosen; RC number of at least 3
                    // characters; name of at least 3 characters; mobile of exactly 10 characters
                    // matching Patterns.PHONE; a non-empty issue address; and a latitude that is
                    // not zero.
                    if (selectedOffence == null || selectedOffence.equals("Select Offence")){
                        OffenceDialogUtil.showOffenceMessage(SendCitizenOffenceActivity.this, getResources().getString(R.string.select_offence),"OK","");
                    }else if(rcNumberEdit.getText().toString().length()<3){
                        OffenceDialogUtil.showOffenceMessage(SendCitizenOffenceActivity.this, getResources().getString(R.string.plz_provide_rc_number),"OK","");
                    }else if(!isValidMerchantName(merchantNameEdit.getText().toString())){
                        OffenceDialogUtil.showOffenceMessage(SendCitizenOffenceActivity.this, getResources().getString(R.string.plz_provide_merchant_name),"OK","");
                    }
                    else if(!isValidPhone(bankEdit.getText().toString())){
                        OffenceDialogUtil.showOffenceMessage(SendCitizenOffenceActivity.this, getResources().getString(R.string.plz_select_bank),"OK","");
                    }
                    else if(!isNotEmpty(issueAddressEdit.getText().toString())){
                        OffenceDialogUtil.showOffenceMessage(SendCitizenOffenceActivity.this, getResources().getString(R.string.plz_select_an_issue),"OK","");
                    }
                    else if (String.valueOf(latitude).equals("0.0")) {
                        OffenceDialogUtil.showOffenceMessage(SendCitizenOffenceActivity.this, getResources().getString(R.string.cant_fetch_address),"OK","");
                    }else {
                        // Local time in yyyy-MM-dd HH:mm:ss form, sent with the report both online
                        // and offline.
                        String reportTime=getCurrentDateTime();
                        if (photoUri != null) {
                            // compressImageFile writes a new JPEG and returns its plain path.
                            // Uri.parse on that path yields a URI whose getPath is the same path,
                            // so later reads and the report use the compressed file.
                            String path = compressImageFile(photoUri.getPath());
                            if (path.length() > 3)
                                photoUri = Uri.parse(path);
                            photoPathForReport = photoUri.getPath();
                        }

                        if (merchantNameEdit.getText().toString()!=null) {
                            merchantName = merchantNameEdit.getText().toString();
                        }
                        if (issueAddressEdit.getText().toString()!=null) {
                            issueAddress = issueAddressEdit.getText().toString();
                        }
                        if (bankEdit.getText().toString()!=null) {
                            bankName = bankEdit.getText().toString();
                        }
                        if (selectedVideoUri != null) {
                            videoPathForReport = selectedVideoUri.getPath();
                        }

                        // At least one of photo, video or audio must be attached. A cancelled
                        // capture nulls its URI and so does not count.
                        if(photoUri==null&&selectedVideoUri==null&&audioPath==null){
                            AppUtils.showMessage(SendCitizenOffenceActivity.this, getResources().getString(R.string.atlest_one_media_warning),"Ok","");
                        }else{
                            Log.e("connection status:", String.valueOf(networkChecker.isConnected()));
                            if(networkChecker.isConnected()){

                                // Positional arguments for the task: API address, token, the
                                // "online" mode, time, photo, audio and video paths, latitude,
                                // longitude, identity mode, name, mobile, issue address, comment,
                                // address, offence, reference and RC number.
                                new ReportOffenceTask2(SendCitizenOffenceActivity.this).execute(getString(R.string.REPORT_OFFENCE_API), authToken, "online",reportTime, photoPathForReport, audioPath, videoPathForReport,String.valueOf(latitude), String.valueOf(longitude),
                                        identityMode, merchantName, bankName, issueAddress, commentEdit.getText().toString(),addressText.getText().toString(),selectedOffence,reportReference,rcNumberEdit.getText().toString());
                            }else{

                                // The offline record takes fourteen values and has no RC number or
                                // reference. A false return shows nothing, and the user stays on
                                // the form.
                                if(offenceStore.saveOffline(authToken, photoPathForReport, audioPath, videoPathForReport,String.valueOf(latitude), String.valueOf(longitude),
                                        identityMode, merchantName, bankName, issueAddress, addressText.getText().toString(),selectedOffence,reportTime,commentEdit.getText().toString())){
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(SendCitizenOffenceActivity.this);
                                    builder.setMessage(getResources().getString(R.string.offline_save));
                                    builder.setPositiveButton(getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent intent=new Intent(SendCitizenOffenceActivity.this,CitizenOffenceReportActivity.class);
                                            // CLEAR_TASK together with NEW_TASK empties the task,
                                            // so the report list becomes its root and back cannot
                                            // return to this finished form.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                            finish();

                                        }
                                    });
                                    builder.show();

                                }

                            }

                        }

                    }
                }else if(identityMode.equals("hide")){
                    if (selectedOffence == null || selectedOffence.equals("Select Offence")){
                        OffenceDialogUtil.showOffenceMessage(SendCitizenOffenceActivity.this, getResources().getString(R.string.select_offence),"OK","");
                    }else if(rcNumberEdit.getText().toString().length()<3){
                        OffenceDialogUtil.showOffenceMessage(SendCitizenOffenceActivity.this, getResources().getString(R.string.plz_provide_rc_number),"OK","");
                    }
                    else if (String.valueOf(latitude).equals("0.0")) {
                        OffenceDialogUtil.showOffenceMessage(SendCitizenOffenceActivity.this, getResources().getString(R.string.location_err),"OK","");
                    }else {
                        String reportTime=getCurrentDateTime();
                        if (photoUri != null) {
                            String path = compressImageFile(photoUri.getPath());
                            if (path.length() > 3)
                                photoUri = Uri.parse(path);
                            photoPathForReport = photoUri.getPath();
                        }
                        if (selectedVideoUri != null) {
                            videoPathForReport = selectedVideoUri.getPath();
                        }
                        if(photoUri==null&&selectedVideoUri==null&&audioPath==null){
                            AppUtils.showMessage(SendCitizenOffenceActivity.this, getResources().getString(R.string.atlest_one_media_warning),"Ok","");
                        }else{
                            Log.e("connection status:", String.valueOf(networkChecker.isConnected()));
                            if(networkChecker.isConnected()){

                                new ReportOffenceTask2(SendCitizenOffenceActivity.this).execute(getString(R.string.REPORT_OFFENCE_API), authToken, "online",reportTime, photoPathForReport, audioPath, videoPathForReport,String.valueOf(latitude), String.valueOf(longitude),
                                        identityMode, merchantName, bankName, issueAddress, commentEdit.getText().toString(),addressText.getText().toString(),selectedOffence,reportReference,rcNumberEdit.getText().toString());
                            }else{

                                if(offenceStore.saveOffline(authToken, photoPathForReport, audioPath, videoPathForReport,String.valueOf(latitude), String.valueOf(longitude),
                                        identityMode, merchantName, bankName, issueAddress, addressText.getText().toString(),selectedOffence,reportTime,commentEdit.getText().toString())){
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(SendCitizenOffenceActivity.this);
                                    builder.setMessage(getResources().getString(R.string.offline_save));
                                    builder.setPositiveButton(getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent intent=new Intent(SendCitizenOffenceActivity.this,CitizenOffenceReportActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                            finish();

                                        }
                                    });
                                    builder.show();

                                }

                            }

                        }
                    }

                }

            }
        });

        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before every edit and keeps focus on the comment field while text changes.
                commentEdit.requestFocus();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("onTextChanged: ", "");
                // start is the start index of the change, so this fires for an edit beginning at index
                // 249, that is, typing the 250th character. Deletions and pastes that start at
                // that index trigger it too. Input then switches to TYPE_NULL and the keyboard is
                // hidden, which stops further typing from the soft keyboard.
                if (start == 249) {
                    // No code path shown here restores the input type, so once it switches to
                    // TYPE_NULL the field stays closed to keyboard input for the rest of this
                    // activity's life.
                    commentEdit.setInputType(InputType.TYPE_NULL);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
                    AppUtils.showMessage(SendCitizenOffenceActivity.this,
                            getResources().getString(R.string.plz_summarize_in),"Ok","");
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showDataLossDialog();
            }
        });


        /* Starting Photo Capture Intent */

        cameraButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Acts only on ACTION_UP, so one tap triggers one action. Returning true consumes
                // every event, so no click listener on the button would fire.
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // Resets the icon to empty before any permission check. The filled icon comes
                    // back from the preview path or from a successful result.
                    cameraButton.setImageResource(R.drawable.offence_camera);

                    // When this returns false, a request is sent instead. The
                    // cameraPermissionRequest branch then launches the capture itself after a
                    // grant.
                    if (checkCameraPermissions()) {
                        if (photoPending) {

                            // The RoadAccident folder is created on external storage if missing. A
                            // failed mkdirs is only logged, and the capture is still launched.
                            mediaDir = new File(Environment.getExternalStorageDirectory() + "/mParivahan/", "RoadAccident");

                            if (!mediaDir.exists()) {
                                if (!mediaDir.mkdirs()) {
                                    Log.d("MyCameraApp", "failed to create directory");
                                }
                            }

                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The timestamp has one-second resolution, so two captures within the
                            // same second map to the same file name.
                            SimpleDateFormat timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss");
                            String photodate = timeStamp.format(new Date());
                            File file = new File(mediaDir.getPath() + File.separator
                                    + "road_accident" + photodate + ".jpg");
                            photoUri = Build.VERSION.SDK_INT > 23 ?
                                    FileProvider.getUriForFile(SendCitizenOffenceActivity.this, "com.selteza.mparivahan.provider", file) : Uri.fromFile(file);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                            startActivityForResult(intent, photoCaptureRequest);

                        } else {
                            // Preview path: the dialog shows the rotated bitmap. Portrait images
                            // are stretched to fill the view and landscape ones are centred inside
                            // it.
                            cameraButton.setImageResource(R.drawable.offence_camera_filled);
                            photoDialog.show();
                            if(capturedBitmap!=null){
                                photoPreview.setImageBitmap(capturedBitmap);

                                // photoUri's path here is the real file path, because
                                // onActivityResult rewrote the URI to a file URI after capture.
                                if(getImageOrientation(photoUri).equalsIgnoreCase("portrait")){
                                    photoPreview.setScaleType(ImageView.ScaleType.FIT_XY);

                                }else{
                                    photoPreview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                                }

                            }

                        }

                    }
                }

                return true;
            }
        });
        cancelCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showDataLossDialog();

            }
        });

        /* Starting Video Capture Intent */

        videoButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {

                    videoButton.setImageResource(R.drawable.offence_video);
                    // After a refused check, the videoPermissionRequest branch launches the
                    // capture once access is granted.
                    if (checkVideoPermissions()) {
                        if (videoPending) {

                            mediaDir = new File(Environment.getExternalStorageDirectory()
                                    + "/mParivahan/", "RoadAccident");
                            mediaFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mParivahan/RoadAccident/";
                            appFilesPath = getApplicationContext().getFilesDir().getAbsolutePath() + "/";
                            logPath = appFilesPath + "vk.log";
                            if (!mediaDir.exists()) {
                                if (!mediaDir.mkdirs()) {
                                    Log.d("MyCameraApp", "failed to create directory");
                                }
                            }
                            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                            // Limits clips to 30 seconds. EXTRA_VIDEO_QUALITY 0 asks the camera
                            // app for low quality.
                            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT,30);
                            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);

                            videoTimestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                            videoFile = new File(mediaDir.getPath() + File.separator
                                    + "RoadAccident" + videoTimestamp + ".mp4");
                            videoUri = Build.VERSION.SDK_INT > 23 ?
                                    FileProvider.getUriForFile(SendCitizenOffenceActivity.this, "com.selteza.mparivahan" +
                                            ".provider", videoFile) : Uri.fromFile(videoFile);
                            videoPath = videoUri.getPath();
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);

                            // Launches only when some app can handle the capture. If none can,
                            // nothing happens and no message is shown.
                            if (intent.resolveActivity(getPackageManager()) != null) {

                                startActivityForResult(intent, videoCaptureRequest);

                            }
                        } else {
                            // Shows a thumbnail of the selected clip as the VideoView background
                            // until play clears it. selectedVideoFile is set whenever videoPending
                            // is false, because only a successful result clears the flag.
                            if(videoFile!=null){
                                videoButton.setImageResource(R.drawable.offence_video_filled);
                                videoView.setVideoURI(videoUri);
                                Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(selectedVideoFile.toString(), MediaStore.Video.Thumbnails.MINI_KIND);
                                Log.e(LOG_TAG, "onTouch: " + thumbnail.getWidth() + "::" + thumbnail.getHeight());
                                getImageOrientation(selectedVideoUri);
                                BitmapDrawable d = new BitmapDrawable(thumbnail);
                                videoView.setBackgroundDrawable(d);

                            }
                            videoDialog.show();
                        }
                    }
                }

                return true;
            }

        });

        // Opens the recorder dialog once the audio permissions are held. audioConfirmed is reset,
        // so confirm will not close the dialog again until a recording is stopped.
        audioButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {

                    audioButton.setImageResource(R.drawable.offence_mic);
                    if (checkAudioPermissions()) {

                        audioDialog.show();
                        audioConfirmed=false;

                    }
                }
                return true;
            }

        });

        editableMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editable map is offered only while connected. It animates to the current
                // report coordinates, which may already reflect an earlier drag.
                if(networkChecker.isConnected()){
                    mapDialog.show();
                    googleMap.setMyLocationEnabled(true);
                    googleMap.setTrafficEnabled(true);
                    googleMap.setIndoorEnabled(true);
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude,longitude), 15.0F));
                }else{
                    AppUtils.showMessage(SendCitizenOffenceActivity.this,getString(R.string.con_fail),"Ok","");
                }

            }});

        mapSatelliteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The embedded map is null until its first onMapReady, so taps before then do
                // nothing.
                if (map == null) return;
                if (map.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                    mapSatelliteButton.setImageResource(R.drawable.satellite_on);
                    map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                } else if (map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    mapSatelliteButton.setImageResource(R.drawable.satellite_off);
                }
            }
        });

        // The coordinates passed are those at the end of onCreate, usually before any fix arrives.
        // A later fix does not change this dialog's first camera target, but the map button
        // animates to the current values.
        showEditableMapDialog(latitude, longitude);

        // Each dialog is built once here and reused. Their listeners capture views created inside
        // these methods.
        showPhotoDialog();
        showVideoDialog();
        showAudioDialog();
    }

    /**
     * Builds the full-screen dialog for choosing a location. Dragging the map writes the static
     * latitude and longitude and refreshes the dialog's address. OK then moves the form marker and
     * refreshes the form address. Cancel only dismisses, so a drag still changes the report
     * coordinates.
     */
    private void showEditableMapDialog(final double lat, final double lng) {

        mapDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mapDialog.setContentView(R.layout.dialog_offence_editable_map);

        final Button cancelButton = (Button) mapDialog.findViewById(R.id.cancel);
        final Button okButton = (Button) mapDialog.findViewById(R.id.use_location);
        final ImageView satelliteView = (ImageView) mapDialog.findViewById(R.id.satellite_view);
        final ImageView myLocationView = (ImageView) mapDialog.findViewById(R.id.my_location);
        final TextView addressView = (TextView) mapDialog.findViewById(R.id.address_text);

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap readyMap) {

                googleMap = readyMap;

                // Customization of Editable Map
                if (ActivityCompat.checkSelfPermission(SendCitizenOffenceActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(SendCitizenOffenceActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Without either location permission, none of the map setup below runs,
                    // including the camera-change listener.
                    return;
                }
                googleMap.setMyLocationEnabled(true);
                googleMap.setTrafficEnabled(true);
                googleMap.setIndoorEnabled(true);
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15.0F));

                googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {

                        // The map centre becomes the report location as it moves, so the send
                        // handler uses whatever point the camera last rested on.
                        latitude = cameraPosition.target.latitude;
                        longitude = cameraPosition.target.longitude;

                        // Request for Reverse Geocoding from Google Maps API
                        String googleMapAPIKey = PreferenceHelper.getPreference(SendCitizenOffenceActivity.this,"api_key_google","");
                        // Only the key pair is encoded; the latlng query is appended after it, as
                        // in the OK handler.
                        String url = getString(R.string.API_ADDRESS) +
                                CryptoUtils.encode(googleMapAPIKey,APIController.getInstance().getSecretKey1())+"&latlng=" + String.valueOf(latitude) + "," + String.valueOf(longitude);

                        // The address appears in the dialog's own text view. addressText on the
                        // form changes only when OK is pressed.
                        new AddressLookupTask(SendCitizenOffenceActivity.this, addressView).execute(url);
                    }
                });
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapDialog.dismiss();
                // Moves the marker on the embedded form map to the chosen point. The same
                // coordinates are then reverse-geocoded into addressText, which the send handler
                // validates.
                placeMarker(latitude,longitude);
                String googleMapAPIKey = PreferenceHelper.getPreference(SendCitizenOffenceActivity.this,"api_key_google","");
                String url = getString(R.string.API_ADDRESS) +
                        CryptoUtils.encode(googleMapAPIKey,APIController.getInstance().getSecretKey1())+"&latlng=" + String.valueOf(latitude) + "," + String.valueOf(longitude);
                new AddressLookupTask(SendCitizenOffenceActivity.this,addressText).execute(url);
            }
        });
        myLocationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Returns the camera to the last device fix. This in turn fires the camera
                // listener, which resets latitude and longitude to that fix.
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(savedLatitude, savedLongitude)));
                googleMap.animateCamera(CameraUpdateFactory.zoomTo(15.0F));
            }
        });
        satelliteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the normal and satellite map types and swaps the icon to match.
                // Other map types are left unchanged.
                if (googleMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                    satelliteView.setImageResource(R.drawable.satellite_on);
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                } else if (googleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    satelliteView.setImageResource(R.drawable.satellite_off);
                }
            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapDialog.dismiss();
            }
        });
    }

    /**
     * Removes any old marker first. If the embedded map is not ready yet, the old marker is still
     * removed but no new marker is added.
     */
    private void placeMarker(double latitudeTo, double longitudeTo) {

        if (marker != null)
            marker.remove();
        if (map != null) {
            marker = map.addMarker(new MarkerOptions().position(new LatLng(latitudeTo, longitudeTo)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker)));
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitudeTo, longitudeTo), 15.0F));
        }
    }


    /* For Input Field Validations */
    private boolean isValidPhone(String phone) {
        if (phone.length() != 10) return false;
        else return Patterns.PHONE.matcher(phone).matches();
    }

    /**
     * Queries the content resolver for the DATA column. A string with no content provider behind
     * it, such as a plain path, gets no cursor, so the URI's own path is returned.
     */
    private String getRealPathFromUri(String contentURI) {
        Uri contentUri = Uri.parse(contentURI);
        Cursor cursor = this.getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return cursor.getString(index);
        }
    }

    /**
     * Only the empty string fails; a single space counts as content.
     */
    private boolean isNotEmpty(String input) {
        return input.length() != 0;
    }

    /**
     * Counts raw characters, including spaces, so "A B" passes.
     */
    private boolean isValidMerchantName(String merchant) {
        return merchant.length() >= 3;
    }

    /* End of For Input Validation */

    private void showVideoDialog() {
        videoDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        videoDialog.setContentView(R.layout.dialog_video);
        videoDialog.setCanceledOnTouchOutside(true);
        videoDialog.getWindow();
        final ImageView continueButton = (ImageView) videoDialog.findViewById(R.id._continue);
        final ImageView retakeButton = (ImageView) videoDialog.findViewById(R.id.retake);
        videoView = (VideoView) videoDialog.findViewById(R.id.videoview);
        final ImageView playButton = (ImageView) videoDialog.findViewById(R.id.play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the thumbnail background, which would otherwise cover the video surface
                // during playback.
                videoView.setBackgroundResource(0);
                if (videoPaused) {
                    videoView.seekTo(videoPosition);
                    videoView.start();
                    playButton.setVisibility(View.GONE);
                    playButton.setImageResource(R.drawable.pause);
                    videoPlaying = true;
                    videoPaused = false;
                    videoPlayingFlag=true;
                } else if (!videoPlaying) {
                    try {
                        videoView.setVideoURI(videoUri);
                        videoView.requestFocus();
                        videoView.start();
                        videoPlaying = true;
                        playButton.setImageResource(R.drawable.pause);
                        playButton.setVisibility(View.GONE);
                        videoPlayingFlag=true;
                        continueButton.setVisibility(View.GONE);
                        retakeButton.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else { // pause the video
                    videoPosition = videoView.getCurrentPosition();
                    videoView.pause();
                    videoPlaying = false;
                    videoPaused = true;
                    playButton.setImageResource(R.drawable.play);
                    continueButton.setVisibility(View.VISIBLE);
                    retakeButton.setVisibility(View.VISIBLE);
                    videoPlayingFlag=false;
                }


            }
        });

        // Resets both flags, so the next tap goes down the fresh-start branch and reloads the clip
        // from the beginning.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playButton.setImageResource(R.drawable.play);
                playButton.setVisibility(View.VISIBLE);
                videoPlaying = false;
                videoPaused = false;
                continueButton.setVisibility(View.VISIBLE);
                retakeButton.setVisibility(View.VISIBLE);
                videoPlayingFlag=false;
            }
        });

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Each touch toggles the play button. It is hidden again only while playback runs.
                // Returning false lets the VideoView handle the touch as well.
                if (playButton.getVisibility() == View.GONE) {
                    playButton.setVisibility(View.VISIBLE);
                } else {
                    if (videoPlayingFlag)
                        playButton.setVisibility(View.GONE);
                }

                return false;
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoDialog.dismiss();
                videoButton.setImageResource(R.drawable.offence_video_filled);
            }
        });

        retakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a fresh capture into a new timestamped file. videoPending is set only
                // after the launch, and the capture result arrives later, so a successful result
                // still clears it.
                mediaDir = new File(Environment.getExternalStorageDirectory() + "/mParivahan/", "RoadAccident");
                if (!mediaDir.exists()) {
                    if (!mediaDir.mkdirs()) {
                        Log.d("MyCameraApp", "failed to create directory");
                    }
                }
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT,30);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);

                SimpleDateFormat timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String videodate = timeStamp.format(new Date());
                videoFile = new File(mediaDir.getPath() + File.separator
                        + "RoadAccident" + videodate + ".mp4");
                videoUri = Build.VERSION.SDK_INT > 23 ?
                        FileProvider.getUriForFile(SendCitizenOffenceActivity.this, "com.selteza.mparivahan" +
                                ".provider", videoFile) : Uri.fromFile(videoFile);
                videoPath = videoUri.getPath();
                intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);

                if (intent.resolveActivity(getPackageManager()) != null) {

                    startActivityForResult(intent, videoCaptureRequest);

                }
                videoDialog.dismiss();
                videoPending = true;
            }
        });

    }

    /* Handling Dialog Boxes */

    private void showPhotoDialog() {

        // The continue button only closes the dialog. Retake launches a new capture and marks a
        // photo as pending until the camera app returns.
        photoDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        photoDialog.setContentView(R.layout.dialog_photo);

        ImageView continueButton = (ImageView) photoDialog.findViewById(R.id._continue);
        ImageView retakeButton = (ImageView) photoDialog.findViewById(R.id.retake);
        photoPreview = (ImageView) photoDialog.findViewById(R.id.image_container);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraButton.setImageResource(R.drawable.offence_camera_filled);
                photoDialog.dismiss();
            }
        });

        retakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mediaDir = new File(Environment.getExternalStorageDirectory() + "/mParivahan/", "RoadAccident");
                if (!mediaDir.exists()) {
                    if (!mediaDir.mkdirs()) {
                        Log.d("MyCameraApp", "failed to create directory");
                    }
                }

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                SimpleDateFormat timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String photodate = timeStamp.format(new Date());
                File file = new File(mediaDir.getPath() + File.separator
                        + "RoadAccident" + photodate + ".jpg");

                photoUri = Build.VERSION.SDK_INT > 23 ?
                        FileProvider.getUriForFile(SendCitizenOffenceActivity.this, "com.selteza.mparivahan" +
                                ".provider", file) : Uri.fromFile(file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, photoCaptureRequest);
                photoDialog.dismiss();
                // Set after the launch so that a cancelled retake leaves the button in capture
                // mode. A successful result then sets it back to false in onActivityResult.
                photoPending = true;
            }
        });

    }

    /**
     * Builds the recorder dialog, whose single start button drives the audio state machine through
     * its flags. Cancel asks before discarding a confirmed or in-progress recording. Retake
     * returns to the ready-to-start state. Confirm closes the dialog only after a recording has
     * been stopped.
     */
    private void showAudioDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_Transparent);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_audio, null);
        builder.setView(dialogView);
        audioDialog = builder.create();

        ImageView startButton1 = (ImageView) dialogView.findViewById(R.id.mic);
        audioStartButton = (ImageView) dialogView.findViewById(R.id.start);
        ImageView cancelAudioButton = (ImageView) dialogView.findViewById(R.id.cancel);
        cancelAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (audioConfirmed){
                    final AlertDialog.Builder builder = new AlertDialog.Builder(SendCitizenOffenceActivity.this);
                    builder.setMessage(getResources().getString(R.string.audio_warn));
                    builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The assignments below overwrite several earlier ones. The net state
                            // is ready to start, with retake hidden, confirm unchecked and both
                            // dialogs closed.
                            audioTimer.cancel();
                            audioButton.setImageResource(R.drawable.offence_mic);
                            audioRecording = false;
                            audioStartButton.setImageResource(R.drawable.audio_play);
                            audioReadyToPlay = true;
                            audioSeekPosition = 0;
                            audioRetakeButton.setEnabled(true);
                            audioRetakeButton.setImageResource(R.drawable.audio_restart);
                            rippleBackground.stopRippleAnimation();
                            audioConfirmed =true;
                            audioConfirmButton.setImageResource(R.drawable.crct1);
                            audioTimerText.setText("00:30 Sec");
                            if(audioElapsedText.getVisibility()==View.VISIBLE){
                                audioElapsedText.setVisibility(View.GONE);
                                audioTimerText.setVisibility(View.VISIBLE);
                            }
                            audioStartButton.setImageResource(R.drawable.audio_start);
                            audioReadyToStart = true;
                            audioRetakeButton.setEnabled(false);
                            audioRetakeButton.setImageResource(R.drawable.audio_restarthide);
                            audioConfirmed=false;
                            audioConfirmButton.setImageResource(R.drawable.crct);
                            dialog.dismiss();
                            audioDialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();

                } else{
                    // With no recording running and nothing confirmed, the dialog simply closes.
                    if (!audioRecordingActive) {
                        if (!audioConfirmed) {
                            audioRetakeButton.isEnabled();
                        }
                        audioDialog.dismiss();

                    }else{
                        final AlertDialog.Builder builder = new AlertDialog.Builder(SendCitizenOffenceActivity.this);
                        builder.setMessage(getResources().getString(R.string.audio_warn));
                        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The timer is cancelled before the recorder is released, so
                                // onFinish cannot later call stop on a released recorder.
                                audioTimer.cancel();
                                stopAudioRecording();
                                audioRecording = false;
                                audioStartButton.setImageResource(R.drawable.audio_play);
                                audioReadyToPlay = true;
                                audioSeekPosition = 0;
                                audioRetakeButton.setEnabled(true);
                                audioRetakeButton.setImageResource(R.drawable.audio_restart);
                                rippleBackground.stopRippleAnimation();
                                audioConfirmed =true;
                                audioConfirmButton.setImageResource(R.drawable.crct1);
                                audioTimerText.setText("00:30 Sec");
                                if(audioElapsedText.getVisibility()==View.VISIBLE){
                                    audioElapsedText.setVisibility(View.GONE);
                                    audioTimerText.setVisibility(View.VISIBLE);
                                }
                                audioStartButton.setImageResource(R.drawable.audio_start);
                                audioReadyToStart = true;
                                audioRetakeButton.setEnabled(false);
                                audioRetakeButton.setImageResource(R.drawable.audio_restarthide);
                                audioConfirmed=false;
                                audioConfirmButton.setImageResource(R.drawable.crct);
                                dialog.dismiss();
                                audioDialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                }

            }
        });

        audioTimerText = (TextView) dialogView.findViewById(R.id.timer);
        audioElapsedText = (TextView) dialogView.findViewById(R.id.timer1);
        audioRetakeButton = (ImageView) dialogView.findViewById(R.id.retake);
        audioConfirmButton = (ImageView) dialogView.findViewById(R.id.audio_confirm);
        rippleBackground = (RippleBackground) dialogView.findViewById(R.id.content);


        // showAudioDialog is only called from onCreate, so the first branch runs here and retake
        // starts disabled.
        if (firstAudioSetup) {
            audioRetakeButton.setEnabled(false);
            firstAudioSetup = false;
        } else {
            audioRetakeButton.setEnabled(true);
            audioRetakeButton.setImageResource(R.drawable.audio_restart);
            audioStartButton.setImageResource(R.drawable.audio_play);
            audioRecording = false;
            audioReadyToPlay = true;

        }

        audioStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (audioReadyToStart) {

                    // Creates the recorder and starts a 30-second countdown. The recorder actually
                    // begins in the timer's first onTick.
                    startAudioRecording();
                    audioRecordingActive = true;
                    audioStartButton.setImageResource(R.drawable.audio_stop);
                    rippleBackground.startRippleAnimation();
                    audioReadyToStart = false;

                    audioRecording = true;
                } else {
                    // Stops recording early. The timer is cancelled first, so the countdown's
                    // onFinish does not stop the recorder a second time.
                    if (audioRecording) {

                        audioTimer.cancel();
                        audioButton.setImageResource(R.drawable.offence_mic_filled);
                        stopAudioRecording();
                        audioRecording = false;
                        audioStartButton.setImageResource(R.drawable.audio_play);
                        audioReadyToPlay = true;
                        audioSeekPosition = 0;
                        audioRetakeButton.setEnabled(true);
                        audioRetakeButton.setImageResource(R.drawable.audio_restart);
                        rippleBackground.stopRippleAnimation();
                        audioConfirmed =true;
                        audioConfirmButton.setImageResource(R.drawable.crct1);

                    }
                    else {
                        if (audioReadyToPlay) {
                            // Any running label loop is removed and the old player released, so
                            // only one player and one runnable exist at a time. prepare runs
                            // synchronously on the UI thread.
                            handler.removeCallbacks(timerRunnable);
                            if (mediaPlayer != null) mediaPlayer.release();
                            mediaPlayer = new MediaPlayer();
                            try {
                                mediaPlayer.setDataSource(audioPath);

                                mediaPlayer.prepare();
                                mediaPlayer.start();
                                audioDuration = mediaPlayer.getDuration(); //get total duration
                                audioPosition = mediaPlayer.getCurrentPosition(); //get current position
                                if(audioTimerText.getVisibility()==View.VISIBLE){
                                    audioTimerText.setVisibility(View.GONE);
                                    audioElapsedText.setVisibility(View.VISIBLE);
                                    audioElapsedText.setText(String.format("%d:%d Sec", TimeUnit.MILLISECONDS.toMinutes(audioPosition),
                                            TimeUnit.MILLISECONDS.toSeconds(audioPosition) -
                                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(audioPosition))));
                                }

                                handler.postDelayed(timerRunnable, 100);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Resuming after a pause starts playback, then seeks to the saved
                            // offset and restarts the label loop. For example, 12,500 ms formats
                            // as "0 min, 12 sec".
                            if (audioSeekPosition !=0) {
                                //start audio from last position
                                mediaPlayer.seekTo(audioSeekPosition);
                                audioPosition = audioSeekPosition;
                                audioDuration = mediaPlayer.getDuration();
                                mediaPlayer.start();
                                audioTimerText.setText(String.format("%d min, %d sec",
                                        TimeUnit.MILLISECONDS.toMinutes(audioPosition),
                                        TimeUnit.MILLISECONDS.toSeconds(audioPosition) -
                                                TimeUnit.MINUTES.toSeconds(
                                                        TimeUnit.MILLISECONDS.toMinutes(audioPosition))
                                )
                                );
                                handler.removeCallbacks(timerRunnable);
                                handler.postDelayed(timerRunnable, 100);
                            }
                            // At the end of the clip, the state returns to ready-to-play from zero
                            // and the label loop stops.
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    audioStartButton.setImageResource(R.drawable.audio_play);
                                    audioReadyToPlay = true;
                                    audioSeekPosition = 0;
                                    handler.removeCallbacks(timerRunnable);
                                }
                            });
                            // The next tap on the start button now takes the pause branch below.
                            audioReadyToPlay = false;
                            audioStartButton.setImageResource(R.drawable.audio_pause);
                            audioPlaying = true;

                        } else {
                            if (audioPlaying) {
                                mediaPlayer.pause();
                                handler.removeCallbacks(timerRunnable);
                                audioPlaying = false;
                                audioStartButton.setImageResource(R.drawable.audio_play);
                                audioReadyToPlay = true;
                                // remember where playback was paused
                                audioSeekPosition = mediaPlayer.getCurrentPosition();
                            }
                        }
                    }

                }
            }
        });
        // Resets to ready-to-start without deleting the old file. The next recording gets a new
        // timestamped file and replaces audioPath.
        audioRetakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                audioTimerText.setText("00:30 Sec");
                if(audioElapsedText.getVisibility()==View.VISIBLE){
                    audioElapsedText.setVisibility(View.GONE);
                    audioTimerText.setVisibility(View.VISIBLE);
                }
                audioStartButton.setImageResource(R.drawable.audio_start);
                audioReadyToStart = true;
                audioRetakeButton.setEnabled(false);
                audioRetakeButton.setImageResource(R.drawable.audio_restarthide);
                audioConfirmed=false;
                audioConfirmButton.setImageResource(R.drawable.crct);
            }
        });
        audioConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog only after a recording has been stopped. Otherwise the tap is
                // ignored.
                if(audioConfirmed ==true){
                    audioButton.setImageResource(R.drawable.offence_mic_filled);
                    audioDialog.dismiss();
                }

            }
        });
    }

    /**
     * Stops and releases the recorder and nulls the field. MediaRecorder.stop throws a
     * RuntimeException when no valid data was captured, for example right after starting; that
     * exception is swallowed so release still runs.
     */
    private void stopAudioRecording() {
        try {
            mediaRecorder.stop();
        } catch (RuntimeException stopException) {
        }
        mediaRecorder.release();
        mediaRecorder = null;
        // make sure the recording is not stopped again when the timer finishes
        audioRecordingActive = false;
        audioRetakeButton.setEnabled(true);
        audioRetakeButton.setImageResource(R.drawable.audio_restart);
        audioStartButton.setImageResource(R.drawable.audio_play);
    }


    /**
     * Must run before any listener setup. satelliteButton and mapSatelliteButton both bind to the
     * same satellite view.
     */
    private void bindViews() {

        addressText = (TextView) findViewById(R.id.address);
        editableMapButton = (TextView) findViewById(R.id.editable_map);
        identitySpinner = (Spinner) findViewById(R.id.identity);
        offenceSpinner = (Spinner) findViewById(R.id.offence_list);

        backButton = (ImageView) findViewById(R.id.imageview);
        cameraButton = (ImageView) findViewById(R.id.camera);
        satelliteButton = (ImageView) findViewById(R.id.satellite);
        videoButton = (ImageView) findViewById(R.id.vedio_camera);
        audioButton = (ImageView) findViewById(R.id.audio);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        sendCard = (CardView) findViewById(R.id.send);
        sendText = (TextView) findViewById(R.id.send_text);
        merchantNameEdit = (EditText) findViewById(R.id.merchant_name);

        rcNumberEdit = (EditText) findViewById(R.id.rc_number_edt);
        bankEdit = (EditText) findViewById(R.id.mob);
        issueAddressEdit = (EditText) findViewById(R.id.adress_txt);
        commentEdit = (EditText) findViewById(R.id.comment);
        mapSatelliteButton = (ImageView) findViewById(R.id.satellite);
        connectionInfo = (RelativeLayout) findViewById(R.id.connection_info);
        locationText = (TextView) findViewById(R.id.center_view);
        nameLayout=(TextInputLayout) findViewById(R.id.name_edt);
        mobileLayout=(TextInputLayout) findViewById(R.id.mob_num_edit);
        addressLayout=(TextInputLayout) findViewById(R.id.addr_txt_edit);
        hideIdentityCheck = (CheckBox) findViewById(R.id.hide_identity);
        cancelCard = (CardView) findViewById(R.id.cancel);
    }

    /**
     * Collects only the permissions still missing. If any are missing, it requests them with
     * audioPermissionRequest and returns false; the grant handler then opens the dialog itself.
     */
    private boolean checkAudioPermissions() {
        List<String> permissionsToRequest = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.RECORD_AUDIO);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!permissionsToRequest.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), audioPermissionRequest);
            return false;
        }
        return true;
    }


    /**
     * Starts from the smaller rounded side ratio, then increments until the sampled pixel count is
     * at most twice the requested area. For example, 2448 by 3264 requested at 612 by 816 gives
     * ratios 4 and 4; 7,990,272 divided by 16 is within the 998,784 cap, so 4 is returned.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        final float totalPixels = width * height;

        // Anything more than 2x the requested pixels we'll sample down further
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }
    /**
     * Reads the photo, scales it, applies its EXIF rotation and writes a JPEG at quality 60 to a
     * new file. The new path is returned even when writing fails, since an IOException is
     * only printed.
     */
    public String compressImageFile(String imageUrl) {

        // photoUri's path is passed in, so the resolver usually finds no provider and the plain
        // file path comes back.
        String path = getRealPathFromUri(imageUrl);
        Bitmap bm = null;
        BitmapFactory.Options options;
        options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // A bounds-only decode returns no bitmap; it only fills in outWidth and outHeight.
        bm = BitmapFactory.decodeFile(path, options);
        int bitmapHeight = options.outHeight;
        int bitmapWidth = options.outWidth;
        float maxHeight = 816.0f;
        float maxWidth = 612.0f;
        float imgRatio = (float) bitmapWidth / bitmapHeight;
        float maxRatio = maxWidth / maxHeight;

        // Fits the image inside a 612 by 816 box while keeping its aspect ratio, matching
        // whichever side overflows. Images already inside the box keep their size.
        if (bitmapHeight > maxHeight || bitmapWidth > maxWidth) {
            if (imgRatio < maxRatio) {
                imgRatio = maxHeight / bitmapHeight;
                bitmapWidth = (int) (imgRatio * bitmapWidth);
                bitmapHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
                imgRatio = maxWidth / bitmapWidth;
                bitmapHeight = (int) (imgRatio * bitmapHeight);
                bitmapWidth = (int) maxWidth;
            } else {
                bitmapHeight = (int) maxHeight;
                bitmapWidth = (int) maxWidth;
            }
        }

        // The sample size is computed from the raw bounds still held in options. The decode below
        // then overwrites outWidth and outHeight with the decoded size.
        options.inSampleSize = calculateInSampleSize(options, bitmapWidth, bitmapHeight);

        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        try {
            bm = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        Bitmap scaledBitmap = null;

        try {
            scaledBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        // The ratios use the decoded size, not the raw size, so the matrix only corrects what
        // sampling left over. In the 2448 by 3264 case, a decode at 612 by 816 gives ratios of 1.
        float ratioX = bitmapWidth / (float) options.outWidth;
        float ratioY = bitmapHeight / (float) options.outHeight;
        float middleX = bitmapWidth / 2.0f;
        float middleY = bitmapHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);

        canvas.setMatrix(scaleMatrix);
        // Draws the decoded bitmap centred on the target canvas, with bitmap filtering to smooth
        // the scaling.
        canvas.drawBitmap(bm, middleX - bm.getWidth() / 2, middleY - bm.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        // rotate according to the EXIF orientation; keep the scaled bitmap if it cannot be read
        Bitmap rotatedBitmap = scaledBitmap;
        try {
            ExifInterface exif=new ExifInterface(path);
            int exifOrientation=exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_UNDEFINED);
            Log.d("EXIF","Exif: "+exifOrientation);

            Matrix matrix=new Matrix();

            if(exifOrientation== ExifInterface.ORIENTATION_ROTATE_90){
                matrix.postRotate(90);
                Log.d("EXIF","Exif: "+exifOrientation);
            }else if(exifOrientation== ExifInterface.ORIENTATION_ROTATE_180){
                matrix.postRotate(180);
                Log.d("EXIF","Exif: "+exifOrientation);
            }
            else if(exifOrientation== ExifInterface.ORIENTATION_ROTATE_270){
                matrix.postRotate(270);
                Log.d("EXIF","Exif: "+exifOrientation);
            }
            // Rotating Bitmap
            rotatedBitmap=Bitmap.createBitmap(scaledBitmap,0,0,scaledBitmap.getWidth(),scaledBitmap.getHeight(),matrix,true);


        }catch (IOException e)
        {
            e.printStackTrace();
        }
        scaledBitmap = rotatedBitmap;

        // Every call writes a new file, named by the current millisecond, under
        // citizenOffence/Images on external storage.
        String compressedImagePath = getImageFilePath();

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(compressedImagePath);
            // Quality 60 trades detail for size before upload or offline storage.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return compressedImagePath;
    }

    /**
     * Finds the embedded map fragment and configures its map once it is ready. It then places the
     * marker, starts the reverse-geocode lookup and attaches the gesture handler. If neither
     * location permission is held, setup stops right after map is assigned.
     */
    public void showLocationOnMap(final Double lat, final Double lng) {
        touchableMap = (TouchableMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_view);
        if (touchableMap != null)
            touchableMap.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap loadedMap) {
                    map = loadedMap;

                    if (ActivityCompat.checkSelfPermission(SendCitizenOffenceActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(SendCitizenOffenceActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    map.setBuildingsEnabled(false);
                    map.setMyLocationEnabled(true);
                    map.setTrafficEnabled(true);
                    map.setIndoorEnabled(true);
                    map.getUiSettings().setZoomControlsEnabled(false);
                    map.getUiSettings().setMapToolbarEnabled(false);
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15.0F));
                    map.getUiSettings().setMyLocationButtonEnabled(false);

                    if (marker != null)
                        marker.remove();

                    // The lookup URL below uses the static latitude and longitude fields rather
                    // than lat and lng. The callers pass those same fields, so both match unless
                    // the fields change before the map is ready.
                    marker = map.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker)));

                    String googleMapAPIKey = PreferenceHelper.getPreference(SendCitizenOffenceActivity.this, "api_key_google", "");
                    String url = getString(R.string.API_ADDRESS) +
                            CryptoUtils.encode(googleMapAPIKey, APIController.getInstance().getSecretKey1()) + "&latlng=" + String.valueOf(latitude) + "," + String.valueOf(longitude);
                    new AddressLookupTask(SendCitizenOffenceActivity.this, SendCitizenOffenceActivity.addressText).execute(url);

                    // keep the scroll view from stealing touch gestures while the map is dragged
                    new MapGestureHandler(loadedMap, touchableMap, SendCitizenOffenceActivity.this) {
                        @Override
                        public void onGestureStart() {
                            scrollView.requestDisallowInterceptTouchEvent(true);
                        }

                        @Override
                        public void onGestureEnd() {
                            scrollView.requestDisallowInterceptTouchEvent(false);
                        }

                        @Override
                        public void onGestureMove() {
                        }

                        @Override
                        public void onGestureCancel() {
                        }
                    };
                }
            });
    }

    /**
     * Non-cancelable dialog with a transparent window background. Only its OK button closes it.
     */
    public void showValidationDialog(String validationText){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.validation_diloge);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView text = (TextView) dialog.findViewById(R.id.text2);
        Button ok= (Button) dialog.findViewById(R.id.ok);
        text.setText(validationText);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * The result of mkdirs is ignored; a failed directory creation only shows up when the write in
     * compressImageFile fails.
     */
    public String getImageFilePath() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getPath(), "citizenOffence/Images");
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        String imageName = System.currentTimeMillis() + ".jpg";
        String finalPath = mediaStorageDir.getAbsolutePath() + "/";

        return finalPath + imageName;
    }

    /**
     * Writes AAC audio in an MPEG-4 container to a new timestamped file and records its path in
     * audioPath right away. The countdown below starts the recorder and ends the recording after
     * 30 seconds.
     */
    public void startAudioRecording() {
        mediaDir = new File(Environment.getExternalStorageDirectory() + "/mParivahan/", "RoadAccident");
        if (!mediaDir.exists()) {
            if (!mediaDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
            }
        }
        SimpleDateFormat timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String audiodate = timeStamp.format(new Date());
        audioFile = new File(mediaDir.getPath() + File.separator
                + "RoadAccident" + audiodate + ".mp3");
        audioPath = audioFile.toString();
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(audioPath);

        // recording is limited to 30 seconds
        audioTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUnitilFinished) {
                // Shows the whole seconds left, unpadded. For example, 29,998 ms shows "00:29 Sec"
                // and 9,000 ms shows "00:9 Sec".
                audioTimerText.setText("00:" + millisUnitilFinished / 1000 + " Sec");
                try {
                    // This runs on every tick. After the first successful start, later prepare and
                    // start calls throw IllegalStateException, which is caught and printed, so the
                    // recording continues undisturbed.
                    mediaRecorder.prepare();
                    mediaRecorder.start();

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (IllegalStateException i) {
                    i.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                // Runs only when the full 30 seconds elapse, because stopping early cancels the
                // timer. Unlike stopAudioRecording, this stop is not wrapped in a try block.
                mediaRecorder.stop();
                mediaRecorder.release();
                mediaRecorder = null;
                audioRecordingActive = false;
                audioRetakeButton.setEnabled(true);
                audioRetakeButton.setImageResource(R.drawable.audio_restart);
                audioStartButton.setImageResource(R.drawable.audio_play);
                audioButton.setImageResource(R.drawable.mic2);
                audioReadyToPlay = true;
                audioRecording = false;
                audioTimerText.setText("00:00 Sec");
                audioSeekPosition = 0;
                audioRetakeButton.setEnabled(true);
                audioRetakeButton.setImageResource(R.drawable.audio_restart);
                rippleBackground.stopRippleAnimation();

            }
        }.start();
    }


    /**
     * Formats the current time in the device's default time zone.
     */
    public String getCurrentDateTime() {
        Date date;
        String strDateTime = null;
        try {
            date = new Date();
            strDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return strDateTime;
    }
    /**
     * Asks before leaving the form. Yes opens the report list as the root of a fresh task and
     * finishes this activity; no just closes the prompt.
     */
    public void showDataLossDialog(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(SendCitizenOffenceActivity.this);
        builder.setMessage(getResources().getString(R.string.data_loss_warn));
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent=new Intent(SendCitizenOffenceActivity.this,CitizenOffenceReportActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                finish();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Stops the label loop, releases the playback player and stops the location client if the
     * helper created one.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        handler.removeCallbacks(timerRunnable);
        if (mediaPlayer != null) mediaPlayer.release();
        if(locationHelper.locationClient!=null){
            locationHelper.locationClient.stop();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible=false;
    }

    /**
     * Continues the action whose check requested permissions, or reports the denial. The camera
     * and video branches look only at grantResults[0], which is whichever permission was requested
     * first.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        String cameraPermissionDeniedResponse = "Camera permission is required to click a picture";
        String audioPesmissionDeniedResponse = "Audio permissions are required to record an audio";
        String videoPesmissionDeniedResponse = "Camera permission is required to record a video";
        String LocationPesmissionDeniedResponse = "Location Permission is required to use that feature";

        // Both audio entries default to 0, which equals PERMISSION_GRANTED. A permission that was
        // already held, and so was not requested, therefore counts as granted.
        Map<String, Integer> perms = new HashMap<>();
        switch (requestCode) {
            case cameraPermissionRequest:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mediaDir = new File(Environment.getExternalStorageDirectory() + "/mParivahan/", "RoadAccident");
                    if (!mediaDir.exists()) {
                        if (!mediaDir.mkdirs()) {
                            Log.d("MyCameraApp", "failed to create directory");
                        }
                    }

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    SimpleDateFormat timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    String photodate = timeStamp.format(new Date());
                    File file = new File(mediaDir.getPath() + File.separator
                            + "road_accident" + photodate + ".jpg");
                    photoUri = Build.VERSION.SDK_INT > 23 ?
                            FileProvider.getUriForFile(SendCitizenOffenceActivity.this, "com.selteza.mparivahan.provider", file) : Uri.fromFile(file);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(intent, photoCaptureRequest);


                } else {
                    AppUtils.showMessage(SendCitizenOffenceActivity.this,cameraPermissionDeniedResponse,"Ok","");
                }

                break;
            case audioPermissionRequest:
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
                perms.put(Manifest.permission.RECORD_AUDIO, 0);

                // An empty result array means the request was interrupted, so neither the dialog
                // nor a message is shown.
                if (grantResults.length > 0) {
                    // Fill with results
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }
                    if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0
                            && perms.get(Manifest.permission.RECORD_AUDIO) == 0) {

                        audioDialog.show();

                    } else {

                        AppUtils.showMessage(SendCitizenOffenceActivity.this, audioPesmissionDeniedResponse, "Ok","");
                    }

                }
                break;

            case videoPermissionRequest:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mediaDir = new File(Environment.getExternalStorageDirectory() + "/mParivahan/", "RoadAccident");
                    mediaFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mParivahan/RoadAccident/";
                    appFilesPath = getApplicationContext().getFilesDir().getAbsolutePath() + "/";
                    logPath = appFilesPath + "vk.log";
                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT,30);
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);

                    videoTimestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    videoFile = new File(mediaDir.getPath() + File.separator
                            + "RoadAccident" + videoTimestamp + ".mp4");
                    videoUri = Build.VERSION.SDK_INT > 23 ?
                            FileProvider.getUriForFile(SendCitizenOffenceActivity.this, "com.selteza.mparivahan" +
                                    ".provider", videoFile) : Uri.fromFile(videoFile);
                    videoPath = videoUri.getPath();
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);

                    if (intent.resolveActivity(getPackageManager()) != null) {

                        startActivityForResult(intent, videoCaptureRequest);

                    }
                } else {
                    AppUtils.showMessage(SendCitizenOffenceActivity.this, videoPesmissionDeniedResponse,"Ok","");
                }

                break;

            // A grant fetches a fix through LocationCallbacks. A denial sends the user to the home
            // screen and finishes this form.
            case locationPermissionRequest:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // After a late grant the fix comes through LocationCallbacks. savedLatitude
                    // and savedLongitude are updated on this path too.
                    LocationCallbacks.requestLocation(this, new LocationCallbacks.LocationListener() {
                        @Override
                        public void onLocationResult(LocationCallbacks.LocationResult locationResult) {
                            latitude = locationResult.latitude;
                            longitude = locationResult.longitude;
                            savedLatitude = latitude;
                            savedLongitude = longitude;

                            showLocationOnMap(latitude, longitude);
                        }
                    });
                } else {
                    Intent HomeActivityIntent = new Intent(SendCitizenOffenceActivity.this, HomeActivityDesign.class);
                    startActivity(HomeActivityIntent);
                    finish();
                    AppUtils.showMessage(SendCitizenOffenceActivity.this, LocationPesmissionDeniedResponse, "Ok", "");
                }
                break;

            default:

                break;
        }
    }

    /**
     * Restores the photo target saved below. If the process is recreated while the camera app is
     * open, onActivityResult still knows which file to read.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        photoUri = (Uri) state.getParcelable("uri");
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible=true;
        // Checked on every resume. The banner and the send label switch between the report and
        // save wordings to match what the send handler will do.
        if(new ConnectionChecker(this).isConnected()){
            connectionInfo.setVisibility(View.GONE);
            sendText.setText(getResources().getString(R.string.report_offence));
        }else{
            connectionInfo.setVisibility(View.VISIBLE);
            sendText.setText(getResources().getString(R.string.save));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {

        state.putParcelable("uri", photoUri);
        super.onSaveInstanceState(state);
    }


    public boolean checkLocationPermission() {
        // Requests permission only when both fine and coarse location are missing. Only fine
        // location is asked for, and the locationPermissionRequest branch handles the answer.
        if ((ActivityCompat.checkSelfPermission(SendCitizenOffenceActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(SendCitizenOffenceActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(SendCitizenOffenceActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationPermissionRequest);
            return false;
        }
        return true;

    }

    /* Handling Permissions */
    public boolean checkCameraPermissions() {
        List<String> permissionsToRequest = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.CAMERA);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!permissionsToRequest.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), cameraPermissionRequest);
            return false;
        }
        return true;
    }
    /**
     * Same checks as for the photo, but with videoPermissionRequest, so a grant launches a video
     * capture instead.
     */
    public boolean checkVideoPermissions() {
        List<String> permissionsToRequest = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.CAMERA);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!permissionsToRequest.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), videoPermissionRequest);
            return false;
        }
        return true;
    }
}
