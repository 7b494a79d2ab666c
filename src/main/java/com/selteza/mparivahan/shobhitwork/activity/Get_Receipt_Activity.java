/*
 * Shows a form that collects a vehicle's registration number and the last characters of its
 * chassis number, then opens Print_Receipt_After_Payment with both values when they pass
 * validation. onCreate sets the layout and then calls initViews, which binds the views, marks both
 * labels as required and registers this activity as the click listener for both buttons. onClick
 * runs the submit checks in a fixed order and remembers only the first failure, which it shows as
 * an error on that field. Connectivity is tested only after every check passes, and the reset
 * button clears both fields.
 */
package com.selteza.mparivahan.shobhitwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.network.ConnectionChecker;

/**
 * One onClick serves both buttons, which it tells apart by comparing the clicked view against the
 * stored button references.
 */
public class Get_Receipt_Activity extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar;
    private TextView txt_registration_number;
    private TextView txt_chassis_number;
    private EditText et_registration_number;
    private EditText et_chassis_number;
    private Button btn_submit;
    private Button btn_reset;
    ConnectionChecker connectionChecker;

    /**
     * Must run after setContentView, because every findViewById here needs the inflated layout;
     * setSupportActionBar must come before getSupportActionBar so the up arrow can be enabled.
     */
    private void initViews() {
        toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txt_registration_number =  findViewById(R.id.txt_registration_number);
        txt_chassis_number =  findViewById(R.id.txt_chassis_number);
        // Html.fromHtml renders the font tag, so each label ends in a red asterisk that marks the
        // field as required.
        txt_registration_number.setText(Html.fromHtml("Registration Number " + "<font color='red'>*</font>"));
        txt_chassis_number.setText(Html.fromHtml("Chassis Number(Last 5 digit)" + " <font color='red'>*</font>"));

        et_registration_number =  findViewById(R.id.et_registration_number);
        et_chassis_number =  findViewById(R.id.et_chassis_number);
        btn_submit =  findViewById(R.id.btn_submit);
        btn_reset =  findViewById(R.id.btn_reset);

        btn_submit.setOnClickListener(this);
        btn_reset.setOnClickListener(this);

        // Created once here, but queried only when submit is clicked, so connectivity is judged at
        // the moment of the click.
        connectionChecker = new ConnectionChecker(this);
    }

    /**
     * Inflates toast_message_layout with no parent, puts msg into its text view and shows it
     * briefly at the bottom of the screen.
     */
    public void showToast(String msg) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_message_layout, null);
        TextView text =  layout.findViewById(R.id.text);
        text.setText(msg);

        Toast toasts = new Toast(getApplicationContext());
        toasts.setView(layout);
        toasts.setDuration(Toast.LENGTH_SHORT);
        toasts.setGravity(Gravity.BOTTOM, 0, 0);
        toasts.show();
    }

    @Override
    public void onClick(View v) {
        // e and s hold the field and message of the first failed check; they stay null when the
        // intent is started or only the offline toast is shown, so no field error is set then.
        EditText e = null;
        String s = null;
        if (v == btn_submit) {
            // Checks stop at the first failure, in this order: empty registration, one-character
            // registration, empty chassis, chassis shorter than 5, registration of 2 or 3
            // characters, then registration made only of digits or only of letters.
            if (et_registration_number.getText().toString().length() == 0) {
                et_registration_number.requestFocus();
                e = et_registration_number;
                s = "Please enter the Registration number";
            } else if (et_registration_number.getText().toString().length() < 2) {
                et_registration_number.requestFocus();
                e = et_registration_number;
                s = "Registration number must be at least 8 digits.";
            } else if (et_chassis_number.getText().toString().equals("")) {
                et_chassis_number.requestFocus();
                e = et_chassis_number;
                s = "Please enter the chassis number";
            } else if (et_chassis_number.getText().length() < 5) {
                // Unlike the other branches, a too-short chassis entry is wiped before focus
                // returns to the field.
                et_chassis_number.setText("");
                et_chassis_number.requestFocus();
                e = et_chassis_number;
                s = "Please enter the valid! chassis number should be 5 digits";
            } else {
                if (et_registration_number.getText().toString().length() > 3) {
                    // matches needs the whole string to fit, so "1234" and "ABCD" are rejected
                    // while a mixed entry such as "MH12AB" reaches the network check.
                    if (et_registration_number.getText().toString().matches("^[0-9]*$") || et_registration_number.getText().toString().matches("[a-zA-Z]+")){
                        et_registration_number.requestFocus();
                        e = et_registration_number;
                        s = getString(R.string.valid_rc_no);

                    }
                    else {
                        if(connectionChecker.isConnected()){
                            // The values sent are trimmed, though the length checks above counted
                            // the untrimmed text; application_id is always an empty string from
                            // this screen.
                            Intent intent = new Intent(Get_Receipt_Activity.this, Print_Receipt_After_Payment.class);
                            intent.putExtra("application_id", "");
                            intent.putExtra("reg_no", et_registration_number.getText().toString().trim());
                            intent.putExtra("chassi_no", et_chassis_number.getText().toString().trim());
                            startActivity(intent);
                        }
                        else {
                            showToast("Please check your Internet Connection!");
                        }

                    }
                } else {
                    // Reached by a registration entry of exactly 2 or 3 characters, which passes
                    // the earlier length checks but not the length-above-3 test.
                    et_registration_number.requestFocus();
                    e = et_registration_number;
                    s = "Please enter the Registration number";
                }
            }

            // Only the one field found above gets the message, so a single error shows at a time.
            if (e != null && s != null) {
                e.setError(s);
            }
        } else if (v == btn_reset) {
            et_registration_number.setText("");
            et_chassis_number.setText("");
            et_registration_number.requestFocus();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get__receipt);
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow behaves like the back button; true is returned for every item, so any
        // selection is reported as handled.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
