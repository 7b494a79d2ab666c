/*
 * Shows the vehicle, tax and fee details of a duplicate RC request, collects the reason for the
 * request and starts the payment. The details come from Intent extras. For a lost or stolen RC the
 * screen also collects the FIR number, FIR date and police station. onCreate binds the views and
 * fills them from the extras, then wires the reason spinner, both date-picker triggers and the
 * payment card. The spinner sets the shared reason field, which isFormValid checks before the
 * payment card hands the form values to PayTaxTask6, along with the owner, maker, RC number, total
 * amount, record detail, CALLFROM and BACKHANDLE captured in onCreate. Both the back key and the
 * toolbar home button lead to FitnessRCSearchActivity.
 */
package com.selteza.mparivahan.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.selteza.mparivahan.APIController;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.network.ConnectionChecker;
import com.selteza.mparivahan.task.PayTaxTask6;
import com.selteza.mparivahan.utility.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import io.fabric.sdk.android.Fabric;

public class DuplicateRCDetailsActivity extends AppCompatActivity {
    TextView ownerNameText;
    TextView rcNoText;
    TextView chassisNoText;
    TextView vehicleClassText;
    TextView recentTaxAmountText;
    TextView taxUptoText;
    TextView receiptDateText;
    TextView fineText;
    TextView makerText;
    CardView paymentCard;
    TextView vehicleTypeText;
    TextView fitnessValidityText;

    LinearLayout firNumberContainer;
    LinearLayout firDateContainer;
    LinearLayout policeStationContainer;
    TextView feeAmountText;

    TextView feeAmount1Text;

    TextView feeAmount2Text;

    TextView fineAmountText;

    TextView fineAmount1Text;

    TextView fineAmount2Text;

    TextView totalAmountTextAlt;

    TextView totalAmount1Text;

    TextView totalAmount2Text;

    TextView totalAmountText;
    EditText reasonEditText;
    EditText firDateEditText;
    EditText firNumberEditText;
    EditText policeStationEditText;
    ImageView firCalendarIcon;
    private Spinner reasonSpinner;
    String owner;
    String maker;
    String rcNumber;
    String callFrom;
    String backHandle;
    String recordDetail;
    /**
     * Set only from the "TA" extra in onCreate. Without that extra it stays null and is passed to
     * the payment task as null.
     */
    String totalAmount;
    /**
     * Stays empty until the spinner picks position 1 to 4. isFormValid treats the empty value as
     * no reason chosen.
     */
    String reason = "";
    /**
     * Holds the last picked FIR date and starts at the current time. Both pickers open on it, so
     * reopening a picker shows the previous pick.
     */
    Calendar calendar;
    ConnectionChecker connectionChecker;

    /**
     * Checks run in a fixed order and stop at the first failure, showing one toast: connectivity,
     * then reason, then, for LOST and THEFT only, FIR number, FIR date and police station, and for
     * OTHER the typed reason. reason is only ever "" or one of the four spinner values, so
     * length > 2 just means a reason has been picked.
     */
    private boolean isFormValid() {
        Resources resources;
        int stringId;
        if (connectionChecker.isConnected()) {
            if (reason.length() > 2) {
                // Lost or stolen RCs need the FIR details
                if (reason.equals("LOST") || reason.equals("THEFT")) {
                    if (firNumberEditText.getText().toString().trim().length() > 2) {
                        if (firDateEditText.getText().toString().trim().length() > 2) {
                            if (policeStationEditText.getText().toString().trim().length() > 2) {
                                return true;
                            } else {
                                Toast.makeText(this, getResources().getString(R.string.enter_police_station), Toast.LENGTH_SHORT).show();
                                return false;
                            }
                        } else {
                            resources = getResources();
                            stringId = R.string.select_fir_date;
                        }
                    } else {
                        resources = getResources();
                        stringId = R.string.enter_fir_number;
                    }
                    Toast.makeText(this, resources.getString(stringId), Toast.LENGTH_SHORT).show();
                    return false;
                } else if (reason.equals("OTHER") && reasonEditText.getText().toString().trim().isEmpty()) {
                    // OTHER needs the reason typed into the reason box.
                    Toast.makeText(this, getResources().getString(R.string.enter_reason), Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    // TORN and OTHER pass without looking at the FIR fields, and no toast is
                    // shown on this path.
                    return reason.equals("TORN") || reason.equals("OTHER");
                }
            } else {
                resources = getResources();
                stringId = R.string.select_reason;
                Toast.makeText(this, resources.getString(stringId), Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            resources = getResources();
            stringId = R.string.con_fail;
            Toast.makeText(this, resources.getString(stringId), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Called by the spinner for LOST and THEFT. hideFirFields is called for TORN and OTHER. Hiding
     * does not clear the boxes, so any FIR text already typed stays and is still sent.
     */
    private void showFirFields() {
        firNumberContainer.setVisibility(View.VISIBLE);
        firDateContainer.setVisibility(View.VISIBLE);
        policeStationContainer.setVisibility(View.VISIBLE);
    }

    private void hideFirFields() {
        firNumberContainer.setVisibility(View.GONE);
        firDateContainer.setVisibility(View.GONE);
        policeStationContainer.setVisibility(View.GONE);
    }
    /**
     * Formats the shared calendar as day-month-year: a pick of day 5 in March shows as "05-03"
     * followed by the four-digit year. Locale.US keeps the digits Latin whatever the device
     * locale.
     */
    private void updateFirDateField() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        firDateEditText.setText(dateFormat.format(calendar.getTime()));
    }
    /**
     * Must run after setContentView in onCreate, because every later step uses these fields.
     */
    private void bindViews() {
        ownerNameText = findViewById(R.id.owner_name_txt);
        rcNoText = findViewById(R.id.rc_no_txt);
        chassisNoText = findViewById(R.id.chassis_no_txt);
        vehicleClassText = findViewById(R.id.vehicle_class_txt);
        recentTaxAmountText = findViewById(R.id.recent_tax_amount_txt);
        taxUptoText = findViewById(R.id.tax_upto_txt);
        receiptDateText = findViewById(R.id.receipt_date_txt);
        fineText = findViewById(R.id.fine_txt);
        makerText = findViewById(R.id.maker_txt);
        paymentCard = findViewById(R.id.payment_card);
        vehicleTypeText = findViewById(R.id.vehicle_type_txt);
        fitnessValidityText = findViewById(R.id.fitness_validity_txt);

        firNumberContainer = findViewById(R.id.fir_number_container);
        firDateContainer = findViewById(R.id.fir_date_container);
        policeStationContainer = findViewById(R.id.police_station_container);
        feeAmountText = findViewById(R.id.fee_amount_txt);
        feeAmount1Text = findViewById(R.id.fee_amount_txt1);
        feeAmount2Text = findViewById(R.id.fee_amount_txt2);
        fineAmountText = findViewById(R.id.fine_amount_txt);
        fineAmount1Text = findViewById(R.id.fine_amount_txt1);
        fineAmount2Text = findViewById(R.id.fine_amount_txt2);
        totalAmountTextAlt = findViewById(R.id.total_amont_txt);
        totalAmount1Text = findViewById(R.id.total_amont_txt1);
        totalAmount2Text = findViewById(R.id.total_amont_txt2);
        totalAmountText = findViewById(R.id.total_amount_txt);
        reasonSpinner = findViewById(R.id.reason);
        reasonEditText = findViewById(R.id.reason_et);
        firDateEditText = findViewById(R.id.fir_date_et);
        firCalendarIcon = findViewById(R.id.fir_cal);
        firNumberEditText = findViewById(R.id.fir_number_et);
        policeStationEditText = findViewById(R.id.police_station_et);
    }
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar here is the toolbar set just above, so this call depends on
        // setSupportActionBar running first.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(getString(R.string.duplicate_rc));
    }
    /**
     * Calls super.onBackPressed rather than this.onBackPressed, since the override would call this
     * method again. It then always opens the search screen with CTX and CALLFROM both set to
     * "PENDINDTRANSACTION", however this screen was reached.
     */
    private void goBackToSearch() {
        super.onBackPressed();
        Intent intent = new Intent(this, FitnessRCSearchActivity.class);
        intent.putExtra("CTX", "PENDINDTRANSACTION");
        intent.putExtra("CALLFROM", "PENDINDTRANSACTION");
        startActivity(intent);
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        finish();
    }

    /**
     * The back key and the toolbar home button share the same navigation.
     */
    @Override
    public void onBackPressed() {
        goBackToSearch();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts Crashlytics before the layout is inflated, so crashes in the rest of onCreate can
        // be reported.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_duplicate_fitness_details);
        bindViews();
        setupToolbar();
        connectionChecker = new ConnectionChecker(this);
        // OWNER is shown and stored only when non-empty. Otherwise owner stays null and the text
        // view keeps its layout text. MAKER and RD below follow the same rule.
        if(getIntent().getStringExtra("OWNER")!=null && getIntent().getStringExtra("OWNER").length()>0){
            ownerNameText.setText(getIntent().getStringExtra("OWNER"));
            owner= getIntent().getStringExtra("OWNER");
        }
        rcNumber= getIntent().getStringExtra("RC");
        callFrom = getIntent().getStringExtra("CALLFROM");
        backHandle = getIntent().getStringExtra("BACKHANDLE");
        rcNumber = getIntent().getStringExtra("RC");
        rcNoText.setText(getIntent().getStringExtra("RC"));
        chassisNoText.setText(getIntent().getStringExtra("CHASSIS"));
        vehicleClassText.setText(getIntent().getStringExtra("CLASS"));
        if(getIntent().getStringExtra("MAKER")!=null && getIntent().getStringExtra("MAKER").length()>0){
            makerText.setText(getIntent().getStringExtra("MAKER"));
            maker= getIntent().getStringExtra("MAKER");
        }
        if(getIntent().getStringExtra("RD")!=null && getIntent().getStringExtra("RD").length()>0){
            recordDetail= getIntent().getStringExtra("RD");
        }

        vehicleTypeText.setText(getIntent().getStringExtra("VTYPE"));
        // FITUPTO is read as yyyy-MM-dd, while TAXUPTO and RCPTDT are read as dd-MM-yyyy. All
        // three are shown in the "MMM dd, yyyy" form.
        fitnessValidityText.setText(AppUtils.convertDateFormat(getIntent().getStringExtra("FITUPTO"), "yyyy-MM-dd", "MMM dd, yyyy"));
        if(getIntent().getStringExtra("TAXUPTO") !=null && getIntent().getStringExtra("TAXUPTO").length()>0) {
            taxUptoText.setText(AppUtils.convertDateFormat(getIntent().getStringExtra("TAXUPTO"), "dd-MM-yyyy", "MMM dd, yyyy"));
        }
        if(getIntent().getStringExtra("RCPTDT") !=null && getIntent().getStringExtra("RCPTDT").length()>0) {
            receiptDateText.setText(AppUtils.convertDateFormat(getIntent().getStringExtra("RCPTDT"), "dd-MM-yyyy", "MMM dd, yyyy"));
        }
        // FINE and AMOUNT get a rupee prefix and are shown only when non-empty.
        if(getIntent().getStringExtra("FINE") !=null && getIntent().getStringExtra("FINE").length()>0) {
            fineText.setText("₹ " + getIntent().getStringExtra("FINE"));
        }
        if(getIntent().getStringExtra("AMOUNT") !=null && getIntent().getStringExtra("AMOUNT").length()>0) {
            recentTaxAmountText.setText("₹ " + getIntent().getStringExtra("AMOUNT"));
        }
        // The presence of purCd1 or purCd2 shows the FIR number or FIR date container before any
        // reason is picked. A later spinner choice overrides this visibility.
        if(getIntent().getStringExtra("purCd1") !=null){
            firNumberContainer.setVisibility(View.VISIBLE);
        }
        if(getIntent().getStringExtra("purCd2") !=null){
            firDateContainer.setVisibility(View.VISIBLE);
        }
        // These fee, fine and total extras are only null-checked, so an empty string shows as a
        // bare rupee sign.
        if(getIntent().getStringExtra("totalAmount") !=null){
            totalAmountTextAlt.setText("₹ " + getIntent().getStringExtra("totalAmount"));
        }
        if(getIntent().getStringExtra("totalAmount1") !=null){
            totalAmount1Text.setText("₹ " + getIntent().getStringExtra("totalAmount1"));
        }
        if(getIntent().getStringExtra("totalAmount2") !=null){
            totalAmount2Text.setText("₹ " + getIntent().getStringExtra("totalAmount2"));
        }
        if(getIntent().getStringExtra("feeAmount") !=null){
            feeAmountText.setText("₹ " + getIntent().getStringExtra("feeAmount"));
        }
        if(getIntent().getStringExtra("feeAmount1") !=null){
            feeAmount1Text.setText("₹ " + getIntent().getStringExtra("feeAmount1"));
        }
        if(getIntent().getStringExtra("feeAmount2") !=null){
            feeAmount2Text.setText("₹ " + getIntent().getStringExtra("feeAmount2"));
        }
        if(getIntent().getStringExtra("fineAmount") !=null){
            fineAmountText.setText("₹ " + getIntent().getStringExtra("fineAmount"));
        }
        if(getIntent().getStringExtra("fineAmount1") !=null){
            fineAmount1Text.setText("₹ " + getIntent().getStringExtra("fineAmount1"));
        }
        if(getIntent().getStringExtra("fineAmount2") !=null){
            fineAmount2Text.setText("₹ " + getIntent().getStringExtra("fineAmount2"));
        }
        // TA is both displayed and kept in totalAmount, which is the amount the payment task
        // receives.
        if(getIntent().getStringExtra("TA") !=null) {
            totalAmount = getIntent().getStringExtra("TA");
            totalAmountText.setText("₹ " + getIntent().getStringExtra("TA"));
        }

        // Keeps the reason field, the reason box and the FIR containers in step with the choice.
        // The box holds the value finally sent as the reason.
        reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 hits default and changes nothing. Positions 1 and 2 return early
                // after showing the FIR fields, while 3 and 4 break out to hideFirFields. For 1 to
                // 3 the box is locked and filled with the reason name.
                switch (position) {
                    default:
                        return;
                    case 1:
                        reason = "LOST";
                        reasonEditText.setEnabled(false);
                        reasonEditText.setText(reason);
                        showFirFields();
                        return;
                    case 2:
                        reason = "THEFT";
                        reasonEditText.setEnabled(false);
                        reasonEditText.setText(reason);
                        showFirFields();
                        return;
                    case 3:
                        reason = "TORN";
                        reasonEditText.setEnabled(false);
                        reasonEditText.setText(reason);
                        break;
                    case 4:
                        reason = "OTHER";
                        // Clearing the box stops a previous choice, such as "LOST", from being
                        // carried into the typed reason for OTHER.
                        reasonEditText.setText("");
                        reasonEditText.setEnabled(true);
                        break;

                }
                hideFirFields();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        calendar = Calendar.getInstance();
        // Writes the picked year, month and day into the shared calendar, leaving its time of day
        // as it was, then refreshes the text box.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFirDateField();
            }

        };
        firCalendarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the calendar's stored date, which is today until a date is
                // picked.
                DatePickerDialog datePickerDialog = new DatePickerDialog(DuplicateRCDetailsActivity.this, date, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                // Capping the picker at the current time blocks future FIR dates.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });
        // Gaining focus on the date box also opens the picker, so the date can be set from either
        // the icon or the box. Losing focus does nothing.
        firDateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    DatePickerDialog datePickerDialog = new DatePickerDialog(DuplicateRCDetailsActivity.this, date, calendar
                            .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                    datePickerDialog.show();
                }
            }
        });
        paymentCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When validation fails, isFormValid has already shown a toast, and the tap does
                // nothing more.
                if (isFormValid()) {
                    // The task gets its arguments as one positional array: URL, RC number, total
                    // amount, reason, FIR number, FIR date, police station, owner, maker, record
                    // detail, CALLFROM, BACKHANDLE. Keep this order. The reason sent is the reason
                    // box: the picked reason, or the one typed for OTHER. The FIR values are sent
                    // trimmed even for TORN or OTHER, where they may be empty.
                    new PayTaxTask6(DuplicateRCDetailsActivity.this).execute(new String[]{APIController.getInstance().payTaxUrl(), rcNumber, totalAmount, reasonEditText.getText().toString().trim(), firNumberEditText.getText().toString().trim(), firDateEditText.getText().toString().trim(), policeStationEditText.getText().toString().trim(),owner,maker,recordDetail,callFrom,backHandle});
                    return;
                }
            }
        });

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so all menu events are consumed, though only home acts.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            goBackToSearch();
        }
        return true;
    }


}
