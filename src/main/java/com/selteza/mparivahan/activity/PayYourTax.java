/*
 * Lets the user pick a tax mode and a duration for a vehicle, request a tax calculation, and then
 * start payment. Vehicle and last-receipt details arrive as intent extras and are copied into text
 * views in onCreate. Choosing a mode or editing the duration resets every result field to "₹ 0" or
 * "--" and dims the payment card to 0.2 alpha. The calculate card hands the inputs and result
 * views to CalculateTaxTask. The payment card starts PayTaxTask only when validateInput passes and
 * the card is fully opaque, and back navigation always reopens RoadTax.
 */
package com.selteza.mparivahan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.selteza.mparivahan.APIController;
import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.task.CalculateTaxTask;
import com.selteza.mparivahan.task.PayTaxTask;
import com.selteza.mparivahan.network.ConnectionChecker;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Locale;

public class PayYourTax extends AppCompatActivity {

    private Spinner taxModeSpinner;

    TextView ownerNameView, rcNoView, chassisNoView, vehicleClassView, taxFromView, taxEndView, recentTaxAmount, taxUpto, receiptDate, makerView, taxAmount, penaltyAmount, amount, taxAmount1, surcharge, rebateAmount, interest, firstAmount, secondAmount;
    EditText customDuration;
    String owner, maker, regDate;
    CardView calculateTaxCard, paymentCard;
    String rcNumber;
    ImageView calculateLine;
    Intent intent;
    ConnectionChecker connectionChecker;
    LinearLayout taxLayout;
    /**
     * Tax-mode code sent to both tasks, "Y", "Q" or "M", set by the spinner listener; it stays
     * empty until a mode is picked, which both click handlers treat as no selection.
     */
    String durationCode = "";
    /**
     * Navigation values from the CALLFROM and BACKHANDLE extras, forwarded to both tasks and sent
     * back to RoadTax in navigateBack.
     */
    String callFrom, backHandle;
    /**
     * Mode labels from the TaxMode_list extra; index 0 receives a "Select Tax Mode" prompt, so
     * real modes start at spinner position 1.
     */
    ArrayList<String> taxModeList = new ArrayList<>();
    ArrayList<String> pendingList = new ArrayList<>();
    /**
     * Set to 1 by the TaxMode_Active_State extra; the spinner is then filled from taxModeList
     * here, and modes are matched by label rather than by position.
     */
    int activeState = 0;
    String state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers crash reporting with Fabric for this activity before any view work.
        Crashlytics intial = new Crashlytics();
        Fabric.with(this, intial);

        // The locale must be applied before setContentView, otherwise the layout's strings would
        // inflate in the previous language.
        applySavedLanguage();
        setContentView(R.layout.activity_pay_tax);

        pendingList.clear();

        bindViews();
        setupToolbar();

        // Owner, maker and registration date are kept only when longer than three characters;
        // otherwise the fields stay null, and null is what PayTaxTask receives.
        if (getIntent().getStringExtra("OWNER") != null && getIntent().getStringExtra("OWNER").length() > 3) {
            owner = getIntent().getStringExtra("OWNER");
        }
        if (getIntent().getStringExtra("MAKER") != null && getIntent().getStringExtra("MAKER").length() > 3) {
            maker = getIntent().getStringExtra("MAKER");
        }
        if (getIntent().getStringExtra("RD") != null && getIntent().getStringExtra("RD").length() > 3) {
            regDate = getIntent().getStringExtra("RD");
        }

        if (getIntent() != null) {

            try {
                intent = getIntent();
                taxModeList = intent.getStringArrayListExtra("TaxMode_list");
                activeState = intent.getIntExtra("TaxMode_Active_State", 0);

                // Either branch prepends the prompt at index 0 and binds the list to the spinner
                // using the platform's simple spinner layouts.
                if (activeState == 1) {

                    //If tax mode list is empty
                    if (taxModeList.isEmpty()) {

                        taxModeList.add(0, "Select Tax Mode");

                        Log.e("Taxmode_list", taxModeList.toString());
                        //Creating the ArrayAdapter instance having the tax mode list
                        ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_spinner_item, taxModeList);
                        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        //Setting the ArrayAdapter data on the Spinner
                        taxModeSpinner.setAdapter(aa);

                    } else {

                        taxModeList.add(0, "Select Tax Mode");

                        Log.e("Taxmode_list", taxModeList.toString());
                        //Creating the ArrayAdapter instance having the tax mode list
                        ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_spinner_item, taxModeList);
                        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        //Setting the ArrayAdapter data on the Spinner
                        taxModeSpinner.setAdapter(aa);
                    }
                }

            } catch (Exception e) {
            }


        }

        connectionChecker = new ConnectionChecker(this);
        callFrom = getIntent().getStringExtra("CALLFROM");
        state = getIntent().getStringExtra("STATE");
        backHandle = getIntent().getStringExtra("BACKHANDLE");

        // Identity fields are shown without the length filter used above, so a null extra simply
        // shows as empty text.
        ownerNameView.setText(getIntent().getStringExtra("OWNER"));

        // The RC extra is both displayed and kept in rcNumber, which identifies the vehicle to
        // both tasks.
        rcNumber = getIntent().getStringExtra("RC");
        rcNoView.setText(getIntent().getStringExtra("RC"));

        chassisNoView.setText(getIntent().getStringExtra("CHASSIS"));
        vehicleClassView.setText(getIntent().getStringExtra("CLASS"));
        makerView.setText(getIntent().getStringExtra("MAKER"));

        // Last-receipt values longer than two characters replace the layout's default text;
        // shorter or missing ones leave it untouched.
        if (getIntent().getStringExtra("TAX_UPTO") != null && getIntent().getStringExtra("TAX_UPTO").length() > 2)
            taxUpto.setText(getIntent().getStringExtra("TAX_UPTO"));

        if (getIntent().getStringExtra("RECEIPT_DATE") != null && getIntent().getStringExtra("RECEIPT_DATE").length() > 2)
            receiptDate.setText(getIntent().getStringExtra("RECEIPT_DATE"));

        if (getIntent().getStringExtra("AMOUNT") != null && getIntent().getStringExtra("AMOUNT").length() > 2)
            recentTaxAmount.setText(getIntent().getStringExtra("AMOUNT"));

        // Any edit to the duration invalidates an earlier calculation: results are zeroed, the
        // calculate card and line reappear, the tax breakdown is hidden, and payment is dimmed.
        customDuration.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Matches any insertion, deletion or replacement anywhere in the duration text.
                if (before > 0 || count > 0) {

                    calculateTaxCard.setVisibility(View.VISIBLE);
                    calculateLine.setVisibility(View.VISIBLE);
                    taxLayout.setVisibility(View.GONE);

                    paymentCard.setAlpha(0.2f);
                    taxAmount.setText("₹ 0");
                    amount.setText("₹ 0");
                    penaltyAmount.setText("₹ 0");
                    surcharge.setText("₹ 0");
                    rebateAmount.setText("₹ 0");
                    interest.setText("₹ 0");
                    firstAmount.setText("₹ 0");
                    secondAmount.setText("₹ 0");
                    taxFromView.setText("--");
                    taxEndView.setText("--");

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        taxModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the prompt and triggers nothing, so the current mode and results
                // stay as they are.
                if (position == 1 || position == 2 || position == 3) {
                    calculateTaxCard.setVisibility(View.VISIBLE);
                    calculateLine.setVisibility(View.VISIBLE);
                    taxLayout.setVisibility(View.GONE);

                    paymentCard.setAlpha(0.2f);
                    taxAmount.setText("₹ 0");
                    amount.setText("₹ 0");
                    penaltyAmount.setText("₹ 0");
                    surcharge.setText("₹ 0");
                    rebateAmount.setText("₹ 0");
                    interest.setText("₹ 0");
                    firstAmount.setText("₹ 0");
                    secondAmount.setText("₹ 0");
                    taxFromView.setText("--");
                    taxEndView.setText("--");

                    // Clearing a non-empty duration also fires the text watcher above, which
                    // repeats the same reset.
                    customDuration.setText("");


                    // showKeyboard also switches the field back to numeric input, undoing the
                    // TYPE_NULL set by hideKeyboard.
                    showKeyboard(customDuration);

                    // With a supplied list, the code comes from the label; for example,
                    // "QUARTERLY" gives "Q", and a label matching none of the three keeps the
                    // previous code. Otherwise position decides: 1 gives Y, 2 gives Q, and 3 gives
                    // M.
                    if (activeState == 1) {
                        if (taxModeSpinner.getSelectedItem().equals("YEARLY")) {
                            durationCode = "Y";
                        } else if (taxModeSpinner.getSelectedItem().equals("QUARTERLY")) {
                            durationCode = "Q";
                        } else if (taxModeSpinner.getSelectedItem().equals("MONTHLY")) {
                            durationCode = "M";
                        }

                    } else {
                        if (position == 1) {
                            durationCode = "Y";
                        } else if (position == 2) {
                            durationCode = "Q";
                        } else if (position == 3) {
                            durationCode = "M";
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        calculateTaxCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hiding the keyboard sets the field's input type to TYPE_NULL until showKeyboard
                // restores numeric input.
                if (customDuration != null)
                    hideKeyboard(customDuration);

                // Checks run in order: mode code, then a non-empty duration, then not zero, and
                // each failure shows its own message and stops. Only the trimmed text "0" counts
                // as zero, so " 0 " is rejected and "3" passes.
                if (durationCode.equalsIgnoreCase("M") || durationCode.equalsIgnoreCase("Q") || durationCode.equalsIgnoreCase("Y")) {
                    if (customDuration.getText().toString().trim().length() > 0) {
                        if (!customDuration.getText().toString().trim().equals("0")) {

                            try {
                                // Besides the URL, RC number, untrimmed duration text, duration
                                // code and navigation values, the task receives the result views,
                                // both cards, the divider line and the tax layout.
                                new CalculateTaxTask(PayYourTax.this, taxAmount, taxFromView, taxEndView, penaltyAmount, amount, calculateTaxCard, paymentCard, calculateLine, taxAmount1, surcharge, rebateAmount, interest, firstAmount, secondAmount, taxLayout).execute(APIController.getInstance().payTaxUrl(), rcNumber, customDuration.getText().toString(), durationCode, callFrom, backHandle);
                            } catch (Exception e) {
                            }
                        } else {
                            customDuration.requestFocus();
                            customDuration.setError(getResources().getString(R.string.enter_valid_custom_duration));
                            showKeyboard(customDuration);
                        }

                    } else {
                        showKeyboard(customDuration);
                        customDuration.requestFocus();
                        customDuration.setError(getResources().getString(R.string.enter_custom_duration));
                    }
                } else {
                    Toast.makeText(PayYourTax.this, getResources().getString(R.string.plz_select_taxmodevalue), Toast.LENGTH_SHORT).show();
                }
            }
        });
        paymentCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateInput reports at most one problem, through a toast or a field error, and
                // returns false, which leaves payment unstarted.
                if (!validateInput()) return;
                // The payment card is only enabled (fully opaque) after a successful calculation
                if (paymentCard.getAlpha() == 1)
                    new PayTaxTask(PayYourTax.this).execute(APIController.getInstance().payTaxUrl(), rcNumber, durationCode, customDuration.getText().toString(), taxAmount1.getText().toString(), taxFromView.getText().toString(), taxEndView.getText().toString(), owner, maker, regDate, callFrom, backHandle);
            }
        });
    }


    /**
     * Checks connectivity first, then a non-empty trimmed duration, then a chosen mode code, and
     * stops at the first failure; for example, being offline with an empty duration shows only the
     * connection toast.
     */
    private boolean validateInput() {
        if (connectionChecker.isConnected()) {
            if (customDuration.getText().toString().trim().length() > 0) {

            } else {
                customDuration.requestFocus();
                customDuration.setError(getResources().getString(R.string.enter_custom_duration));
                return false;
            }

            if (durationCode.length() <= 0) {
                Toast.makeText(this, getResources().getString(R.string.plz_select_taxmodevalue), Toast.LENGTH_SHORT).show();
                return false;
            }

        } else {
            Toast.makeText(this, getResources().getString(R.string.con_fail), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private void bindViews() {
        ownerNameView = findViewById(R.id.owner_name_txt);
        rcNoView = findViewById(R.id.rc_no_txt);
        chassisNoView = findViewById(R.id.chassis_no_txt);
        vehicleClassView = findViewById(R.id.vehicle_class_txt);
        taxFromView = findViewById(R.id.tax_from_txt1);
        taxEndView = findViewById(R.id.tax_upto_txt1);

        recentTaxAmount = findViewById(R.id.recent_tax_amount_txt);
        taxUpto = findViewById(R.id.tax_upto_txt);
        receiptDate = findViewById(R.id.receipt_date_txt);

        makerView = findViewById(R.id.maker_txt);
        taxAmount = findViewById(R.id.tax_amount_txt);

        taxModeSpinner = findViewById(R.id.tax_mode);
        customDuration = findViewById(R.id.custom_duration_txt);
        paymentCard = findViewById(R.id.payment_card);

        penaltyAmount = findViewById(R.id.penalty_amount_txt);
        amount = findViewById(R.id.amount_txt);

        calculateTaxCard = findViewById(R.id.calculate_tax_card);
        calculateLine = findViewById(R.id.calculate_line);
        taxAmount1 = findViewById(R.id.tax_amount_txt1);
        surcharge = findViewById(R.id.surcharge_txt);
        rebateAmount = findViewById(R.id.rebate_amount_txt);
        interest = findViewById(R.id.interest_txt);
        firstAmount = findViewById(R.id.amount1_txt);
        secondAmount = findViewById(R.id.amount2_txt);

        taxLayout = findViewById(R.id.tax_layout);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(getString(R.string.pay_your_tax));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            navigateBack();
        return true;
    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    /**
     * super.onBackPressed() ends this screen by default. RoadTax is then started with this
     * screen's CALLFROM value as CTX and its BACKHANDLE value as CALLFROM, using the
     * back-transition animations.
     */
    private void navigateBack() {
        super.onBackPressed();
        Intent intent = new Intent(this, RoadTax.class);
        intent.putExtra("CTX", callFrom);
        intent.putExtra("CALLFROM", backHandle);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        finish();
    }

    /**
     * A stored LANGUAGE of "Hn" selects Hindi ("hi"); any other value, including the default "0",
     * gives English.
     */
    private void applySavedLanguage() {
        String language = com.selteza.mparivahan.PreferenceHelper.getPreference(this, "LANGUAGE", "0");
        String selectedLanguage = "en";
        if (language.equals("Hn"))
            selectedLanguage = "hi";
        setLocale(selectedLanguage);
    }

    /**
     * TYPE_NULL keeps the soft keyboard from reappearing when the field is touched, and
     * showKeyboard restores TYPE_CLASS_NUMBER.
     */
    protected void hideKeyboard(EditText editText) {
        editText.setInputType(InputType.TYPE_NULL);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Replaces the resources' configuration with a fresh one that holds only the chosen locale,
     * which affects strings looked up afterwards.
     */
    public void setLocale(String mLang) {
        Locale myLocale = new Locale(mLang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = new Configuration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);

        // Keep text size independent of the system font scale
        Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
        configuration.fontScale = 1.0f;
        // The font-scale override is applied only on API 17 and higher; older devices keep the
        // system scale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            applyOverrideConfiguration(configuration);
    }

    public void showKeyboard(EditText editText) {
        // Focus is taken first because showSoftInput acts on the focused view; SHOW_FORCED keeps
        // the keyboard open until it is explicitly dismissed.
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }
}
