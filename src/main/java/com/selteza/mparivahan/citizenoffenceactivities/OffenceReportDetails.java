/*
 * Shows one offence report passed in through intent extras, and lets the citizen rate a completed
 * report that has not yet been rated. onCreate reads the saved token from the USER_CREDENTIALS
 * preferences, parses the coordinates and text extras, and fills the labels. It then picks one of
 * three evaluation layouts from the status and evaluated flags, and finally shows the location on
 * an embedded map. The three radio listeners store the choice in selectedEvaluation, which the
 * submit button sends with the token and complaint number through ReportOffenceTask. The back
 * paths return to CitizenReportOffenceListActivity.
 */
package com.selteza.mparivahan.citizenoffenceactivities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selteza.mparivahan.MyApplication;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.request.ReportOffenceTask;
import com.selteza.mparivahan.map.MapGestureHandler;
import com.selteza.mparivahan.map.TouchableMapFragment;
import com.selteza.mparivahan.utility.AppUtils;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class OffenceReportDetails extends AppCompatActivity {
    TouchableMapFragment mapFragment;
    /**
     * Holds the map once the asynchronous callback has delivered it; it is null before that.
     */
    GoogleMap googleMap;

    String token;
    /**
     * Parsed from the latitude string extra in onCreate and passed on to showMapLocation.
     */
    private double latitude;
    private final int default_mode = 1;
    TextView complainNumber;
    RadioButton goodRadio, badRadio, excellentRadio;
    RelativeLayout evaluationContainer;
    ImageView backButton;
    ScrollView scrollView;
    TextView addressText, reportDateText, closedDateText, statusText, typeText, issueText,
            commentText;
    Button submitButton;
    /**
     * Stays null until a radio button is tapped; after that it holds "good", "bad" or "excellent".
     * The submit button refuses to send while it is null.
     */
    String selectedEvaluation = null;
    TextView rcNumberText;
    /**
     * The text label derived from the "statuss" extra. It stays null when that extra is neither
     * "0" nor "1", and the status label then gets null.
     */
    String status;

    /**
     * The single location marker. It is kept so that a later showMapLocation call removes the old
     * marker before adding a new one.
     */
    private Marker marker;
    private double longitude;

    // method handles the view initiations
    private void initViews() {

        goodRadio = findViewById(R.id.good);
        badRadio = findViewById(R.id.bad);
        excellentRadio = findViewById(R.id.excellent);
        backButton = findViewById(R.id.back);
        scrollView = findViewById(R.id.scrollView);
        complainNumber = findViewById(R.id.complain_number);
        evaluationContainer = findViewById(R.id.evaluation_container);
        submitButton = findViewById(R.id.execution);

        addressText = findViewById(R.id.address);
        reportDateText = findViewById(R.id.report_date_text);
        closedDateText = findViewById(R.id.closed_date_text);
        statusText = findViewById(R.id.status_text);
        typeText = findViewById(R.id.type_text);
        issueText = findViewById(R.id.issue_text);

        commentText = findViewById(R.id.comment_text);
        rcNumberText = findViewById(R.id.rc_number_text);

    }
//method show the map with the given location and maintains the status of the map

    public void showMapLocation(final Double latitude, final Double longitude) {
        // The map fragment is looked up by its id in the layout. The map arrives asynchronously,
        // so all map setup happens later, in onMapReady.
        mapFragment = (TouchableMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_view);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap1) {
                googleMap = googleMap1;
                // Every map setting, the camera move, the marker and the gesture handler sit
                // inside this permission check. With neither fine nor coarse location permission,
                // the map keeps its defaults and shows no marker.
                if ((ActivityCompat.checkSelfPermission(OffenceReportDetails.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (ActivityCompat.checkSelfPermission(OffenceReportDetails.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

                    googleMap.setMyLocationEnabled(true);
                    googleMap.setTrafficEnabled(true);
                    googleMap.setIndoorEnabled(true);
                    googleMap.getUiSettings().setZoomControlsEnabled(false);
                    googleMap.getUiSettings().setMapToolbarEnabled(false);
                    // Animates the camera to the report location at zoom level 15.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15));
                    googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                    if (marker != null)
                        marker.remove();
                    marker = googleMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker)));

                    // The handler is built with the map and fragment. Its overrides stop the
                    // scroll view from intercepting touches while a finger is on the map, so drags
                    // pan the map instead of scrolling the page.
                    new MapGestureHandler(googleMap, mapFragment, OffenceReportDetails.this) {
                        @Override
                        public void onTouchDown() {
                            scrollView.requestDisallowInterceptTouchEvent(true);
                            //The SV does not want to scroll on touching the map.
                        }

                        @Override
                        public void onTouchUp() {
                            // Releasing the hold on touch-up lets the page scroll again.
                            scrollView.requestDisallowInterceptTouchEvent(false);
                        }

                        @Override
                        public void onMapMoved() {
                        }

                        @Override
                        public void onMapSettled() {
                        }
                    };
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // The default back handling finishes this activity, then the list screen is started with
        // the reverse slide animation.
        super.onBackPressed();
        startActivity(new Intent(this, CitizenReportOffenceListActivity.class));
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_offence_report_details_list);
        MyApplication.currentActivity = this;
        initViews();
        // reset the static flags of the offence lists
        OffenceListState.isClicked = false;
        OffenceState.isClicked = false;

        // get the token shared pref
        SharedPreferences sharedPreferences = getSharedPreferences("USER_CREDENTIALS", MODE_PRIVATE);
        // An empty string is the fallback when no token was saved, and it is that value that the
        // submit button sends.
        token = sharedPreferences.getString("TOKEN", "");

        // handle the passed values form the previous activity
        latitude = Double.parseDouble(getIntent().getStringExtra("latitude"));
        // Both coordinate extras must be numeric strings. Double.parseDouble throws on null or
        // non-numeric text.
        longitude = Double.parseDouble(getIntent().getStringExtra("longitude"));

        //retrieve the values from the previous activity
        getIntent().getStringExtra("survey_type");
        // All extras arrive as strings, including the flags statuss and is_evaluated, which are
        // compared below as "0" and "1" text.
        String dateTime = getIntent().getStringExtra("created_at");
        String address = getIntent().getStringExtra("address");
        // equals is called on statuss and is_evaluated below, so both extras must be present or a
        // NullPointerException follows.
        String statuss = getIntent().getStringExtra("statuss");
        String identitiy = getIntent().getStringExtra("identity");
        String comment = getIntent().getStringExtra("comment");
        String userEvaluation = getIntent().getStringExtra("user_evaluation");
        String isEvaluated = getIntent().getStringExtra("is_evaluated");
        String rcNumber = getIntent().getStringExtra("rc_number");
        String offence = getIntent().getStringExtra("offences");

        //  handles status codes
        if (statuss.equals("0")) {
            status = "In Progress";
        } else if (statuss.equals("1")) {
            status = "Complete";
        }

        // This is final because the submit listener captures it. It is shown with a leading '#',
        // for example "#1042".
        final String complaintNumber = getIntent().getStringExtra("Complaint_number");

//setting the data to the fields
        addressText.setText(address);
        reportDateText.setText(dateTime);

        rcNumberText.setText(rcNumber);
        statusText.setText(status);
        typeText.setText(offence);
        issueText.setText(identitiy);
        commentText.setText(comment);

//checking the status code for performing feedback actions
        if (statuss.equals("0")) {
            // The checks run in order, so statuss "0" hides the evaluation and the submit button
            // whatever is_evaluated says.
            evaluationContainer.setVisibility(View.GONE);
            evaluationContainer.setEnabled(true);
            submitButton.setVisibility(View.GONE);

        } else if (isEvaluated.equals("1")) {
            // This branch runs for any status other than "0" that is already rated. The saved
            // rating is checked, the other two options are disabled and no submit button is shown.
            // A user_evaluation other than the three known words leaves no radio checked.
            evaluationContainer.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.GONE);
            evaluationContainer.setEnabled(false);
            if (userEvaluation.equals("excellent")) {
                excellentRadio.setChecked(true);
                badRadio.setEnabled(false);
                goodRadio.setEnabled(false);

            } else if (userEvaluation.equals("good")) {
                goodRadio.setChecked(true);
                excellentRadio.setEnabled(false);
                badRadio.setEnabled(false);
            } else if (userEvaluation.equals("bad")) {
                badRadio.setChecked(true);
                goodRadio.setEnabled(false);
                excellentRadio.setEnabled(false);
            }
        } else if (statuss.equals("1") && isEvaluated.equals("0")) {
            // Only a completed ("1") and unrated ("0") report gets the submit button and the radio
            // listeners. Any other combination, for example statuss "1" with is_evaluated "2",
            // matches no branch and keeps the visibility defined in the layout.
            evaluationContainer.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);

            goodRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each listener unchecks the other two and records its own word, so the three
                    // buttons act as one exclusive choice.
                    if (goodRadio.isChecked()) {
                        badRadio.setChecked(false);
                        selectedEvaluation = "good";
                        excellentRadio.setChecked(false);
                    }
                }
            });


            badRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (badRadio.isChecked()) {
                        selectedEvaluation = "bad";
                        excellentRadio.setChecked(false);
                        goodRadio.setChecked(false);
                    }
                }
            });

            excellentRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (excellentRadio.isChecked()) {
                        selectedEvaluation = "excellent";
                        goodRadio.setChecked(false);
                        badRadio.setChecked(false);
                    }
                }
            });


        }
        complainNumber.setText("#" + complaintNumber);
        // The closed date is always shown as "nil"; no extra supplies it.
        closedDateText.setText("nil");

        // Tapping the complaint number also returns to the list, the same as the back button.
        complainNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(OffenceReportDetails.this, CitizenReportOffenceListActivity.class));
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                finish();
            }
        });


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ReportOffenceTask receives the API address, the token, the complaint number and
                // the chosen word, in that order. With no choice made, an alert asks the user to
                // evaluate first.
                if (selectedEvaluation != null) {
                    new ReportOffenceTask(OffenceReportDetails.this).execute(getString(R.string.REPORT_OFFENCE_API), token, complaintNumber, selectedEvaluation);
                } else {
                    AppUtils.showAlertDialog(OffenceReportDetails.this, "Please evaluate to submit feedback .", "Ok", "");
                }

            }
        });


/** goinng back to previous activity will close this activity*/
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(OffenceReportDetails.this, CitizenReportOffenceListActivity.class));
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                finish();
            }
        });

/** this method leads to  showing the location on map*/
        showMapLocation(latitude, longitude);


    }
}
