/*
 * Shows a contact screen with three actions: writing a mail in any mail app, writing a mail
 * through a mailto chooser, or calling a fixed helpline number. onCreate applies the saved
 * language before inflating the layout, then wires the click listeners and the toolbar. A tap on
 * the phone row first checks the CALL_PHONE runtime permission. When the permission is missing,
 * the tap sends a request tagged with permissionRequestCode, and onRequestPermissionsResult places
 * the call only if the first result comes back granted. The hardware back key and the toolbar up
 * arrow both open the home screen and finish this activity.
 */
package com.selteza.mparivahan.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.selteza.mparivahan.MyApplication;
import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.R;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public class ContactUsDesign extends AppCompatActivity {
    Toolbar toolbar;
    LinearLayout phoneLayout;
    /**
     * Request code sent with requestPermissions and compared in onRequestPermissionsResult; both
     * sides must use the same value, or a granted result is not acted on.
     */
    private int permissionRequestCode = 23;
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView desc = (TextView) findViewById(R.id.text_desc);
        TextView time = (TextView) findViewById(R.id.text_time);
        TextView emailView = (TextView) findViewById(R.id.text_email);
        Typeface font3 = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SEND with the message/rfc822 type limits the chooser to apps that handle
                // mail messages; recipients go in EXTRA_EMAIL as a String array.
                Intent mIntent = new Intent(android.content.Intent.ACTION_SEND);
                mIntent.setType("message/rfc822");
                mIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"app-helpdesk@support.example"});
                mIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                mIntent.putExtra(Intent.EXTRA_TEXT, "");
                try {
                    startActivity(Intent.createChooser(mIntent, "Send mail"));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(ContactUsDesign.this,
                            "There are no email clients installed.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        LinearLayout helpevoucher = (LinearLayout) findViewById(R.id.challan_help);
        helpevoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With ACTION_SENDTO and a mailto URI, only apps that handle that scheme match,
                // and the recipient travels inside the URI rather than in an extra.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "fines-helpdesk@support.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(emailIntent, ""));
            }
        });
      phoneLayout = (LinearLayout) findViewById(R.id.text_number);

        phoneLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without the permission, a tap only asks for it; the call then comes from
                        // onRequestPermissionsResult once it is granted, so a denied request never
                        // dials.
                        if (!hasCallPermission()) {
                            requestCallPermission();
                        } else {
                            callHelpline();
                        }

                    }
                }

        );


    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        // getSupportActionBar depends on setSupportActionBar just above, which uses the toolbar
        // found in initViews, so initViews must run first in onCreate.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // An empty title leaves only the up arrow in the toolbar.
        setTitle("");
    }

    /**
     * Starts the home screen explicitly with the backward transition, then finishes so this
     * activity does not stay underneath it.
     */
    private void goHome() {
        startActivity(new Intent(ContactUsDesign.this, HomeActivityDesign.class));
        overridePendingTransition(R.anim.activity_back_in,R.anim.activity_back_out);
        finish();
    }

    private boolean hasCallPermission(){
        // checkSelfPermission returns either PERMISSION_GRANTED or PERMISSION_DENIED; only the
        // first yields true.
        int result = ContextCompat.checkSelfPermission(ContactUsDesign.this, Manifest.permission.CALL_PHONE);
        if (result == PackageManager.PERMISSION_GRANTED) {

            return true;
        } else {

            return false;
        }

    }
    /**
     * The answer arrives asynchronously in onRequestPermissionsResult under permissionRequestCode;
     * the request names one permission, CALL_PHONE.
     */
    private void requestCallPermission(){
        if (ActivityCompat.shouldShowRequestPermissionRationale(ContactUsDesign.this,
                Manifest.permission.CALL_PHONE)) {
            ActivityCompat.requestPermissions(ContactUsDesign.this, new String[]{Manifest.permission.CALL_PHONE},
                    permissionRequestCode);

        } else {

            ActivityCompat.requestPermissions(ContactUsDesign.this, new String[]{Manifest.permission.CALL_PHONE},
                    permissionRequestCode);

        }
    }

    private void applySavedLanguage() {
        // Reads the stored language, using "0" when nothing is saved. Only the exact,
        // case-sensitive value "Hn" selects Hindi; any other value, including the default, selects
        // English.
        String language=PreferenceHelper.getString(this,"LANGUAGE","0");
        if( language.equals("Hn")){
            setLocale("hi");
        } else{
            setLocale("en");
        }

    }
    /**
     * Replaces the resources' configuration with a new one that carries this locale, so strings
     * loaded afterwards resolve from that locale's resources. It must run before setContentView
     * for the layout text to follow it.
     */
    public void setLocale(String lang) {

        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = new Configuration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);

    }

    /**
     * Copies the incoming configuration and pins fontScale to 1.0, so the system font-size setting
     * does not scale text on this screen. The override is applied only on API 17 and above.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);

        Configuration override = new Configuration(newBase.getResources().getConfiguration());
        override.fontScale = 1.0f;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            applyOverrideConfiguration(override);
        }
    }

    @SuppressLint("MissingPermission")
    public void callHelpline() {
        Intent call = new Intent(Intent.ACTION_CALL);
        // ACTION_CALL dials immediately with no confirmation in the dialer, so CALL_PHONE has to
        // be granted first; both callers check or request it before reaching this method.
        call.setData(Uri.parse("tel:" + "0100-5550100"));
        startActivity(call);

    }

    @Override
    public void onBackPressed() {
        goHome();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is set up before the rest of onCreate runs.
        Fabric.with(this, new Crashlytics());
        // Must come before setContentView so the inflated layout's strings load in the chosen
        // language.
        applySavedLanguage();
        setContentView(R.layout.activity_contact_us_design);
        // Publishes this instance through the application's static currentActivity field.
        MyApplication.currentActivity = this;
        initViews();
        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            goHome();
        }
        // Returns true for every item, so any menu event counts as handled, not just the home
        // arrow.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // grantResults can be empty when the request is interrupted, so the length is checked
            // before index 0 is read; with a single requested permission, index 0 is CALL_PHONE.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callHelpline();

            } else {
                Toast.makeText(this, "Oops you just denied the permission",Toast.LENGTH_LONG).show();

                 } } }
}
