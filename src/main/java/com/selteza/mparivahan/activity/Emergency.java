/*
 * Shows an emergency-profile screen whose single tab lives in a ViewPager, but only once device
 * location is on and location permission is granted. If location is on and both fine and coarse
 * permissions are already held, onCreate builds the pager at once. Otherwise onCreate builds a
 * GoogleApiClient, and the flow runs onConnected, then checkLocationPermission, then
 * requestLocationUpdates, which checks location settings and builds the same pager on SUCCESS. A
 * RESOLUTION_REQUIRED result opens the system settings dialog, and an OK result there comes back
 * through onActivityResult to repeat the request. A denied permission leads either to a rationale
 * dialog or to a toast, and the permission layout's button can ask again.
 */
package com.selteza.mparivahan.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.selteza.mparivahan.MyApplication;
import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.adapter.TabPagerAdapter;
import com.selteza.mparivahan.utility.ListViewUtils;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public class Emergency extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    Toolbar toolbar;

    TabPagerAdapter pagerAdapter;
    ViewPager viewPager;
    TabLayout tabLayout;
    /**
     * Static and public, so the reference outlives this instance. onDestroy clears it only while
     * it still points at this activity's own view.
     */
    public static ProgressBar progressBar;
    RelativeLayout permissionLayout;
    Button allowPermissionButton;
    /**
     * Holds the last known fix from getLastLocation, then each fix later passed to
     * onLocationChanged.
     */
    private Location location;

    /**
     * Must run after setContentView, because findViewById only finds views in the inflated layout.
     * The button asks only for fine location, and the answer arrives in onRequestPermissionsResult
     * under PERMISSION_LOCATION_REQUEST_CODE.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        permissionLayout = (RelativeLayout) findViewById(R.id.permission_layout);
        allowPermissionButton = (Button) findViewById(R.id.allow_permission);

        allowPermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(Emergency.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_LOCATION_REQUEST_CODE);
            }
        });
    }

    /**
     * Depends on initViews having set toolbar. getSupportActionBar is non-null only after
     * setSupportActionBar has installed it.
     */
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitleColor(getResources().getColor(R.color.white));
        setTitle(getResources().getString(R.string.emergency_profile));
    }

    /**
     * Both the back key and the toolbar up arrow come here. They start HomeActivityDesign
     * explicitly and finish this activity instead of popping back to whatever launched it.
     */
    private void returnToHome() {
        Intent homeIntent = new Intent(Emergency.this, HomeActivityDesign.class);
        startActivity(homeIntent);
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        finish();
    }

    @Override
    public void onBackPressed() {
        returnToHome();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        // Publishes this instance through the application-wide static so code outside the activity
        // can reach the current screen.
        MyApplication.currentActivity = Emergency.this;
        // The locale is applied before setContentView so the layout's strings inflate in the
        // stored language. Any failure is swallowed and the screen loads in the default locale.
        try {
            applyStoredLanguage();
        } catch (Exception e) {
        }
        setContentView(R.layout.activity_emergency);
        initViews();
        setupToolbar();

        // All three conditions must hold to skip the client path.
        if (ListViewUtils.isLocationEnabled(this) && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // On this path no GoogleApiClient is created and googleApiClient stays null, which is
            // why onDestroy checks it before disconnecting.
            permissionLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.emergency_profile)));

            // The two listeners keep swipes and tab taps in step: a swipe selects the matching
            // tab, and a tab tap moves the pager to that tab's position.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        } else {
            // Reached when location is off or either permission is missing. The pager stays
            // unbuilt until the client connects and the settings check succeeds.
            buildGoogleApiClient();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null on the fast path in onCreate, where the client is never built.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        // The identity check stops this instance from nulling a bar that a newer Emergency has
        // already stored in the shared static.
        if (progressBar != null && progressBar == findViewById(R.id.progressBar)) {
            progressBar = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so all menu events are consumed here even when they are not
        // the home arrow.
        switch (item.getItemId()) {
            case android.R.id.home:
                returnToHome();
                break;
        }
        return true;
    }

    private GoogleApiClient googleApiClient;

    /**
     * enableAutoManage ties the client to this activity's lifecycle with client id 0 and routes
     * failures to onConnectionFailed. Success calls onConnected, which starts the permission
     * check.
     */
    private synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, 0, this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
    }

    private void requestLocationUpdates() {
        // Does nothing unless the client is connected and fine location is granted. Called before
        // connection, or without permission, it returns silently.
        if (googleApiClient != null && googleApiClient.isConnected() &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // May return null when the device has no recent fix.
            location = LocationServices.FusedLocationApi
                    .getLastLocation(googleApiClient);
            // Asks for updates every 3000 ms (3 s) with no faster rate. 100 is the value of
            // LocationRequest.PRIORITY_HIGH_ACCURACY.
            LocationRequest mLocationRequest =new LocationRequest();
                    mLocationRequest.setInterval(3000L);
                    mLocationRequest.setFastestInterval(3000L);
                    mLocationRequest.setPriority(100);

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
            // Asks Play Services to show the enable-location dialog whenever the settings check
            // needs a resolution.
            builder.setAlwaysShow(true);
            // Updates go to this activity's onLocationChanged until the client disconnects.
            LocationServices.FusedLocationApi
                    .requestLocationUpdates(googleApiClient, mLocationRequest, this);

            // The settings check is asynchronous. Its callback decides whether the pager is built
            // or the resolution dialog is shown.
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                    .checkLocationSettings(googleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult locationSettingsResult) {
                    Status status = locationSettingsResult.getStatus();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            //Location Enabled
                            permissionLayout.setVisibility(View.GONE);
                            viewPager.setVisibility(View.VISIBLE);
                            // Makes the tab setup happen once. A second SUCCESS, for example after
                            // the resolution dialog returns OK and this method runs again, must
                            // not add a second tab or a second set of listeners.
                            if (pagerAdapter != null) {
                                break;
                            }
                            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
                            viewPager.setAdapter(pagerAdapter);
                            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.emergency_profile)));

                            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                @Override
                                public void onTabSelected(TabLayout.Tab tab) {
                                    viewPager.setCurrentItem(tab.getPosition());
                                }

                                @Override
                                public void onTabUnselected(TabLayout.Tab tab) {
                                }

                                @Override
                                public void onTabReselected(TabLayout.Tab tab) {

                                }
                            });
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location Disabled
                            try {
                                // Request code 1 comes back in onActivityResult, where RESULT_OK
                                // calls requestLocationUpdates again.
                                status.startResolutionForResult(Emergency.this, 1);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Only the stored value "Hn" selects "hi". Any other value, including the default "0" when
     * nothing is stored, selects "en".
     */
    private void applyStoredLanguage() {
        String language = PreferenceHelper.getString(this, "LANGUAGE", "0");
        String languageCode = "en";
        if (language.equals("Hn")) {
            languageCode = "hi";
        }
        setLocale(languageCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_LOCATION_REQUEST_CODE: {
                // An empty grantResults means the request was interrupted, and it is treated as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onLocationPermitted();
                } else {
                    // A true result means the user declined without choosing not to be asked
                    // again, so the custom dialog can ask once more. A false result, such as after
                    // "don't ask again", only shows the toast.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        permissionLayout.setVisibility(View.GONE);
                        showLocationDialog(this);
                    } else {
                        Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * The settings resolution also uses 1, but the two never mix: permission answers arrive in
     * onRequestPermissionsResult and resolution results arrive in onActivityResult.
     */
    private static final int PERMISSION_LOCATION_REQUEST_CODE = 1;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Connection is the earliest point at which requestLocationUpdates can pass its
        // isConnected guard.
        checkLocationPermission();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
    /**
     * Builds a fresh Configuration carrying only the locale and applies it to this activity's
     * Resources. Strings loaded afterwards resolve in that language.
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
     * If permission is missing and no rationale is due, nothing is requested here, and the
     * permission layout's button remains the way to ask. If permission is granted, the flow
     * continues straight into the location request.
     */
    public void checkLocationPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                showLocationDialog(this);
            }
        } else {
            onLocationPermitted();
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick one of its two buttons. "Remind later"
     * reveals permissionLayout, while "now" re-requests fine location through the same request
     * code.
     */
    public void showLocationDialog(final Context context) {
        final Dialog locationDialog = new Dialog(context);
        locationDialog.setContentView(R.layout.update_pop_location);
        locationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        final TextView remindLater = (TextView) locationDialog.findViewById(R.id.remind_later);
        final TextView now = (TextView) locationDialog.findViewById(R.id.now);
        locationDialog.setCancelable(false);
        locationDialog.show();
        remindLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionLayout.setVisibility(View.VISIBLE);
                if (locationDialog != null && locationDialog.isShowing()) {
                    locationDialog.dismiss();
                }
            }
        });
        now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationDialog.dismiss();
                ActivityCompat.requestPermissions(Emergency.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_LOCATION_REQUEST_CODE);
            }
        });
    }

    public void onLocationPermitted() {
        requestLocationUpdates();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only code 1, from the settings resolution dialog, is handled. Any result other than
        // RESULT_OK leaves the pager unbuilt.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    requestLocationUpdates();
                }
                break;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Overwrites the stored fix with each update. A null update clears it.
        this.location = location;
        if (location != null) {
            Double latitude = location.getLatitude();
            Double longitude = location.getLongitude();
        }
    }
}
