/*
 * Collects a vehicle registration number and the last five characters of its chassis number, then
 * opens CheckFailedTransactionsListActivity with both values once they pass the input checks and a
 * network connection is present. Submit and Reset are both handled by the activity's own onClick,
 * and initViews must run first because it binds the views and creates the connection checker.
 */
package com.selteza.mparivahan.shobhitwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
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

public class CheckFailedTransactionsActivity extends AppCompatActivity implements
        View.OnClickListener
{
    ConnectionChecker connectionChecker;
    Toolbar toolbar;
    private TextView registrationNumberLabel, chassisNumberLabel;
    private EditText registrationNumberInput, chassisNumberInput;
    private Button submitButton, resetButton;

    /**
     * Sets up the toolbar with an Up button, marks both labels as required with a red asterisk
     * rendered through Html.fromHtml, binds the inputs and buttons, and creates the
     * ConnectionChecker that onClick relies on.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);


        registrationNumberLabel = (TextView) findViewById(R.id.txt_registration_number);
        chassisNumberLabel = (TextView) findViewById(R.id.txt_chassis_number);
        registrationNumberLabel.setText(Html.fromHtml(
                "Registration Number <font color='red'>*</font>"
        ));
        chassisNumberLabel.setText(Html.fromHtml(
                "Chassis Number(Last 5 digit) <font color='red'>*</font>"
        ));
        registrationNumberInput = (EditText) findViewById(R.id.et_registration_number);
        chassisNumberInput = (EditText) findViewById(R.id.et_chassis_number);
        submitButton = (Button) findViewById(R.id.btn_submit);
        resetButton = (Button) findViewById(R.id.btn_reset);
        submitButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        connectionChecker = new ConnectionChecker(this);
    }
    public void showToast(String toastmessage) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_message_layout, null);
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(toastmessage);

        Toast toast = new Toast(getApplicationContext());
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
    }

    @Override
    public void onClick(View view) {
        // The checks run in order, and the first failure focuses its field and sets an error.
        // Example: "A" fails the length-below-2 check, while "AB" or "ABC" passes it but falls
        // through to the final else.
        if (view == submitButton) {
            if (registrationNumberInput.getText().toString().length() == 0) {
                registrationNumberInput.requestFocus();
                registrationNumberInput.setError("Please enter the Registration number");
            } else if (registrationNumberInput.getText().toString().length() < 2) {
                registrationNumberInput.requestFocus();
                registrationNumberInput.setError("Registration number must be at least 8 digits.");
            } else if(chassisNumberInput.getText().toString().equals("")) {
                chassisNumberInput.requestFocus();
                chassisNumberInput.setError("Please enter the chassis number");
            } else if (chassisNumberInput.getText().length() < 5) {
                chassisNumberInput.setText("");
                chassisNumberInput.requestFocus();
                chassisNumberInput.setError("Please enter the valid! chassis number should be 5 digits");
            } else if (registrationNumberInput.getText().toString().length() > 3) {
                // Rejects input that is entirely digits or entirely letters. Mixed input such as
                // "MH12AB1234" passes.
                if (registrationNumberInput.getText().toString().matches("^[0-9]*$") ||
                        registrationNumberInput.getText().toString().matches("[a-zA-Z]+")) {
                    registrationNumberInput.requestFocus();
                    registrationNumberInput.setError(getString(R.string.valid_rc_no));
                } else {
                    if (connectionChecker.isConnected()) {
                        Intent intent = new Intent(this, CheckFailedTransactionsListActivity.class);
                        // Both values are trimmed before being passed on, although the length
                        // checks above measure the untrimmed text.
                        intent.putExtra("reg_no", registrationNumberInput.getText().toString().trim());
                        intent.putExtra("chassi_no", chassisNumberInput.getText().toString().trim());
                        startActivity(intent);
                    } else {
                        showToast("Please check your Internet Connection!");
                    }
                }
            } else {
                registrationNumberInput.requestFocus();
                registrationNumberInput.setError("Please enter the Registration number");
            }
        } else if (view == resetButton) {
            // Clears both inputs and returns focus to the registration field.
            registrationNumberInput.setText("");
            chassisNumberInput.setText("");
            registrationNumberInput.requestFocus();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_failed_transactions);

        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            // Up navigation behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }
}
