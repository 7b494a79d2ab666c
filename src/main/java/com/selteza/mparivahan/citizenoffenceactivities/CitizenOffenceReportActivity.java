/*
 * Checks the session before inflating any layout, then wires two cards that each replace this
 * screen with another. Every exit starts its target screen and finishes this one, so it never
 * stays beneath them on the back stack.
 */
package com.selteza.mparivahan.citizenoffenceactivities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.selteza.mparivahan.MyApplication;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.activity.HomeActivityDesign;
import com.selteza.mparivahan.activity.SignInActivity;
import com.selteza.mparivahan.session.SessionManager;

/**
 * The citizen offence screen reached from the home drawer: report an offence, or see the reports
 * already made. Reports are the signed-in user's, so without a session the user is sent to sign in
 * (which returns home). Back returns home.
 */
public class CitizenOffenceReportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so a signed-out user never sees this layout.
        if (!new SessionManager(this).isLoggedIn()) {
            Intent intent = new Intent(this, SignInActivity.class);
            // CALLFROM tells the sign-in screen which caller sent the user.
            intent.putExtra("CALLFROM", "CITIZEN");
            startActivity(intent);
            finish();
            // Without this return, the layout and listeners would be set up on an activity that is
            // already finishing.
            return;
        }
        setContentView(R.layout.activity_citizen_offence_report);
        // Set only on the signed-in path.
        MyApplication.currentActivity = this;
        open(R.id.report_offence_card, SendCitizenOffenceActivity.class);
        open(R.id.my_reports_card, CitizenReportOffenceListActivity.class);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Binds the view with this id to start the given screen with the forward animation and finish
     * this activity.
     */
    private void open(int id, final Class<?> screen) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CitizenOffenceReportActivity.this, screen));
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; home is started explicitly, with the backward
        // animation.
        startActivity(new Intent(this, HomeActivityDesign.class));
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        finish();
    }
}
