/*
 * Shows a services menu whose entries open a practice test, a traffic status screen, a Maps search
 * for the nearest RTO or pollution-checking center, or a video in the YouTube app. onCreate sets
 * the layout, then setupViews finds the views and wires each click handler, and setupToolbar sets
 * the action bar with an up arrow. External targets are checked first with isAppInstalled, and
 * when the app is absent its Play Store page is opened instead. The up arrow and the back key both
 * go through goBack, which starts the home screen and finishes this one.
 */
package com.selteza.mparivahan.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.utility.AppUtils;

public class OurServices extends AppCompatActivity {
    /**
     * Holds this activity itself. The click handlers and the open methods cast it back to Activity
     * to call overridePendingTransition and finish, so it must stay an Activity.
     */
    Context context;
    Toolbar toolbar;
    TextView mocTest, traffic, rto, salient, pucc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_our_services);
        // Set before setupViews so every handler wired there captures a non-null context.
        this.context = this;
        setupViews();
        setupToolbar();
    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(context.getResources().getString(R.string.our_serv));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up item navigates, but true is returned for every item, so no selection is
        // passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            goBack();
        }
        return true;
    }

    /**
     * Starts the home activity explicitly, finishes this one, and uses the reverse animations so
     * the move reads as going back.
     */
    private void goBack() {
        Intent intent = new Intent(OurServices.this, HomeActivityDesign.class);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        finish();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void setupViews() {

        ImageView imgTest = findViewById(R.id.img_test);
        // Picks the Hindi artwork only when the saved LANGUAGE value is exactly "Hn". The default
        // "0" and any other value fall back to the other drawable.
        if (PreferenceHelper.getString(this, "LANGUAGE", "0").equals("Hn"))
            imgTest.setImageDrawable(getResources().getDrawable(R.drawable.learning_hindi));
        else
            imgTest.setImageDrawable(getResources().getDrawable(R.drawable.ldlt));

        toolbar = findViewById(R.id.toolbar);
        mocTest = findViewById(R.id.moc_test);
        traffic = findViewById(R.id.traffic);
        rto = findViewById(R.id.rto);
        salient = findViewById(R.id.txt_salient);
        pucc = findViewById(R.id.pucc);


        mocTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, QuestionActivity.class);
                // Both extras start at 0, so each launch from here begins a fresh test with a zero
                // score.
                intent.putExtra("QUESTION_ID", 0);
                intent.putExtra("SCORE", 0);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        });

        traffic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TrafficStatus.class);
                // Tags the launch with CALLFROM set to OLD. Unlike the test entry, this one also
                // finishes the services screen and uses the back animations.
                intent.putExtra("CALLFROM", "OLD");
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                ((Activity) context).finish();
            }
        });

        rto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNearestRto(context);
            }
        });

        pucc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openNearestPollutionCenter(context);
            }
        });

        salient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // YouTube is detected by package name. When it is present, a fixed video id is
                // opened through the vnd.youtube scheme.
                if (isAppInstalled("com.google.android.youtube", OurServices.this)) {
                    Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + "d0JuFxJIukc"));
                    // If no handler takes the scheme, the exception is swallowed and the click
                    // shows nothing.
                    try {
                        startActivity(appIntent);
                    } catch (ActivityNotFoundException ex) {
                    }
                    System.out.println("App is already installed on your phone");
                } else {
                    System.out.println("App is not currently installed on your phone");
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.youtube&hl=en"));
                        startActivity(intent);
                    } catch (Exception e) {
                        // Any exception while starting the store link ends in this dialog instead
                        // of a crash.
                        AppUtils.showDialog(OurServices.this, "Unable to Connect Try Again...", "Ok", "");
                        e.printStackTrace();
                    }
                }

            }
        });
    }


    /**
     * Two parts: with Maps installed, a geo URI at 0,0 carrying a text query is sent straight to
     * the Maps package; without it, the Maps store page is opened and any failure is reported in a
     * dialog.
     */
    public void openNearestPollutionCenter(Context context) {

        if (isAppInstalled("com.google.android.apps.maps", context)) {

            // Uri.encode keeps the whole phrase as one q value, e.g. Nearest Pollution Checking
            // Center becomes Nearest%20Pollution%20Checking%20Center.
            Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode("Nearest Pollution Checking Center" ));
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Pinning the package skips the app chooser. This only runs after the install check,
            // since a pinned intent with no installed target throws ActivityNotFoundException.
            mapIntent.setPackage("com.google.android.apps.maps");
            context.startActivity(mapIntent);
            ((Activity) context).overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        } else {

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.maps"));
                ((Activity) context).overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                context.startActivity(intent);

            } catch (Exception e) {
                AppUtils.showDialog(context, "Unable to Connect Try Again...", "Ok", "");
                e.printStackTrace();
            }
        }


    }

    /**
     * A successful getPackageInfo lookup means installed. A NameNotFoundException means the
     * package is not present, so the result is false. GET_ACTIVITIES only widens what is fetched,
     * not the answer.
     */
    public boolean isAppInstalled(String packageName, Context context) {

        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Copies the incoming configuration and forces fontScale to 1.0, so text sizes here do not
     * grow or shrink with the system font setting.
     */
    @Override
    protected void attachBaseContext(Context newBase) {

        super.attachBaseContext(newBase);
        // Ignore the system font scale
        Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
        configuration.fontScale = 1.0f;
        // applyOverrideConfiguration is only used from API 17, so older devices keep the system
        // font scale.
        if (Build.VERSION.SDK_INT >= 17) {
            applyOverrideConfiguration(configuration);
        }
    }

    /**
     * Same flow as openNearestPollutionCenter, with the query Nearest RTO office.
     */
    public void openNearestRto(Context context) {

        if (isAppInstalled("com.google.android.apps.maps", context)) {

            Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode("Nearest RTO office" ));
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            context.startActivity(mapIntent);
            ((Activity) context).overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        } else {

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.maps"));
                ((Activity) context).overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                context.startActivity(intent);

            } catch (Exception e) {
                AppUtils.showDialog(context, "Unable to Connect Try Again...", "Ok", "");
                e.printStackTrace();
            }
        }


    }
}
