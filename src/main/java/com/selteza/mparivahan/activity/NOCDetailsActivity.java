/*
 * Shows the vehicle and financer details that the launching Intent passes in, collects insurance,
 * destination state, authority and hypothecation choices, and hands them to a payment request.
 * onCreate binds the views, fills them from the Intent extras and starts a TaxDetailsTask that
 * fills the payment card. It then wires listeners that store the user's selections in fields, and
 * the payment card's click reads those fields into PaymentTask. The static terminated flag is
 * shared between the termination dialog and the hpt radio branch, so that a confirmed termination
 * keeps its card visible. Back and Up both go through returnToSearch, which reopens
 * FitnessRCSearchActivity.
 */
package com.selteza.mparivahan.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.selteza.mparivahan.APIController;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.task.AuthorityData;
import com.selteza.mparivahan.task.AuthorityLoadTask;
import com.selteza.mparivahan.task.FormData;
import com.selteza.mparivahan.task.PaymentTask;
import com.selteza.mparivahan.task.TaxDetailsTask;
import com.selteza.mparivahan.utility.AppUtils;
import io.fabric.sdk.android.Fabric;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class NOCDetailsActivity extends AppCompatActivity {
    /**
     * The state spinner's selected position is used directly as an index into this list, so its
     * order must match the spinner's entries. Position 0 holds "0" and is skipped by the state
     * listener, so a real code is only sent for positions 1 and above; for example, position 3
     * sends "AR".
     */
    ArrayList<String> stateCodes = new ArrayList<String>(Arrays.asList("0", "AN", "AP", "AR", "AS", "BR", "CH", "CG", "DN", "DD", "DL", "GA", "GJ", "HR", "HP", "JK", "JH", "KA", "KL", "LD", "MP", "MH", "MN", "ML", "MZ", "NL", "OR", "PY", "PB", "RJ", "SK", "TN", "TS", "TR", "UK", "UP", "WB"));
    /**
     * Text views filled either from Intent extras in onCreate or by the tax task that receives the
     * payment views.
     */
    TextView ownerNameText,
            rcNoText,
            chassisNoText,
            vehicleClassText,
            taxFromText,
            taxUptoText,
            recentTaxAmountText,
            taxUptoTextSecond,
            receiptDateText, makerText,
            issueDateText,
            hypoTypeText, hypoTerminateTypeText,
            financerText,
            financerAddressText,
            financerTerminateText,
            financerTerminateAddressText,
            hypoFromText,
            hypoTerminateFromText,
            feeAmountText,
            fineAmountText,
            totalAmountText,
            descriptionText,
            dueDateText,
            vehicleTypeText, fitnessValidityText;
    private TextView uptoTerminateText;
    /**
     * rcNo is the registration number sent to every TaxDetailsTask and to PaymentTask. stateCode
     * stays null until a state other than position 0 is chosen.
     */
    String rcNo, typeCode, stateCode, addressLine1, addressLine2, addressLine3, addressPincode;
    private Spinner reasonSpinner;
    Spinner insuranceCompanySpinner, insuranceTypeSpinner;
    EditText insurancePolicyNumberEdit, insuranceFromEdit, insuranceUptoEdit, insuranceValueEdit;
    ImageView insuranceFromCalendarIcon, insuranceUptoCalendarIcon;
    Calendar insuranceFromCalendar, insuranceUptoCalendar, terminateCalendar;
    /**
     * These start empty and change only when a spinner reports a position other than 0, so
     * unchosen insurance fields reach PaymentTask as empty strings.
     */
    String insuranceType = "", insuranceCompany = "", terminationReason = "";
    /**
     * Both come from the Intent, are passed on to PaymentTask, and are handed back to the search
     * screen by returnToSearch.
     */
    String callFrom, backHandle;
    RadioGroup hypoCheckGroup;
    private Spinner stateToSpinner, authoritySpinner;
    /**
     * Null until the authority spinner reports a selection while AuthorityData.authorityCodes is
     * non-empty.
     */
    String selectedAuthority;
    CardView paymentCard, hypothecationDetailsCard, hypothecationTerminationCard, terminateCard, editCard;
    /**
     * This flag is static, so once a termination is confirmed it stays true until onCreate resets
     * it for a freshly opened instance of this screen.
     */
    public static Boolean terminated = false;
    /**
     * Starts as "hpt" to match the tax request made in onCreate. The radio group listener keeps
     * this field and the requested tax type in step.
     */
    private String hypothecationType = "hpt";

    /**
     * Writes the calendar as dd-MM-yyyy, so the calendar fields must be set before the call.
     */
    private void updateInsuranceFromLabel() {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        insuranceFromEdit.setText(sdf.format(insuranceFromCalendar.getTime()));

    }

    /**
     * Called only after the start-date listener has moved insuranceUptoCalendar, so the end field
     * always follows the start field.
     */
    private void updateInsuranceUptoLabel() {
        Log.e("updateLabel1: ", "Working");
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        insuranceUptoEdit.setText(sdf.format(insuranceUptoCalendar.getTime()));
    }

    /**
     * Shared by the date listener used by the edit card and by the Yes branch of the termination
     * confirmation. It replaces the "MMMM dd, yyyy" text that onCreate set with dd-MM-yyyy.
     */
    private void updateTerminateLabel() {
        Log.e("updateLabel2: ", "Working");
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        uptoTerminateText.setText(sdf.format(terminateCalendar.getTime()));
    }


    /**
     * Every view field is looked up here, so this must run after setContentView and before
     * onCreate touches any of them; otherwise findViewById returns null and the later setText
     * calls throw.
     */
    private void bindViews() {
        ownerNameText = (TextView) findViewById(R.id.owner_name_txt);
        rcNoText = (TextView) findViewById(R.id.rc_no_txt);
        chassisNoText = (TextView) findViewById(R.id.chassis_no_txt);
        vehicleClassText = (TextView) findViewById(R.id.vehicle_class_txt);
        taxFromText = (TextView) findViewById(R.id.tax_from_txt1);
        taxUptoText = (TextView) findViewById(R.id.tax_upto_txt1);
        recentTaxAmountText = (TextView) findViewById(R.id.recent_tax_amount_txt);
        taxUptoTextSecond = (TextView) findViewById(R.id.tax_upto_txt);
        receiptDateText = (TextView) findViewById(R.id.receipt_date_txt);
        makerText = (TextView) findViewById(R.id.maker_txt);
        stateToSpinner = (Spinner) findViewById(R.id.state_to);
        paymentCard = (CardView) findViewById(R.id.payment_card);
        vehicleTypeText = (TextView) findViewById(R.id.vehicle_type_txt);
        fitnessValidityText = (TextView) findViewById(R.id.fitness_validity_txt);
        authoritySpinner = (Spinner) findViewById(R.id.authority_spinner);

        /*Insurance*/
        insuranceTypeSpinner = (Spinner) findViewById(R.id.insurance_type_spinner);
        insuranceCompanySpinner = (Spinner) findViewById(R.id.insurance_company_spinner);
        insurancePolicyNumberEdit = (EditText) findViewById(R.id.insurance_policy_number_et);
        insuranceFromEdit = (EditText) findViewById(R.id.insurance_from_et);
        insuranceUptoEdit = (EditText) findViewById(R.id.insurance_upto_et);
        insuranceValueEdit = (EditText) findViewById(R.id.insurance_value_txt);
        insuranceFromCalendarIcon = (ImageView) findViewById(R.id.insurance_from_cal);
        insuranceUptoCalendarIcon = (ImageView) findViewById(R.id.insurance_upto_cal);

        issueDateText = (TextView) findViewById(R.id.issue_date_txt);
        reasonSpinner = (Spinner) findViewById(R.id.reason_spinner);

        //Hypothecation
        hypoTypeText = (TextView) findViewById(R.id.hypo_type_txt);
        financerText = (TextView) findViewById(R.id.financer_txt);
        financerAddressText = (TextView) findViewById(R.id.financer_address_txt);
        hypoFromText = (TextView) findViewById(R.id.hypo_from_txt);

        hypoTerminateTypeText = (TextView) findViewById(R.id.hypo_terminate_type_txt);
        financerTerminateText = (TextView) findViewById(R.id.financer_terminate_txt);
        financerTerminateAddressText = (TextView) findViewById(R.id.financer_terminate_address_txt);
        hypoTerminateFromText = (TextView) findViewById(R.id.hypo_terminate_from_txt);
        uptoTerminateText = (TextView) findViewById(R.id.upto_terminate_txt);

        hypoCheckGroup = (RadioGroup) findViewById(R.id.hypo_check);
        hypothecationDetailsCard = (CardView) findViewById(R.id.hypothecation_details_card);
        hypothecationTerminationCard = (CardView) findViewById(R.id.hypothecation_termination_details_card);


        //Payment
        descriptionText = (TextView) findViewById(R.id.description_txt);
        dueDateText = (TextView) findViewById(R.id.due_date_txt);
        feeAmountText = (TextView) findViewById(R.id.fee_amount_txt);
        fineAmountText = (TextView) findViewById(R.id.fine_amount_txt);
        totalAmountText = (TextView) findViewById(R.id.total_amount_txt);

        terminateCard = (CardView) findViewById(R.id.terminate_card1);
        editCard = (CardView) findViewById(R.id.edit_card1);
    }

    /**
     * Enables the Up arrow, whose clicks arrive in onOptionsItemSelected as android.R.id.home.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(getString(R.string.noc_details));
    }

    /**
     * super.onBackPressed finishes this screen before a fresh FitnessRCSearchActivity is started.
     * The extras are passed under different keys: callFrom goes out as "CTX" and backHandle goes
     * out as "CALLFROM". The reverse animation pair is applied after startActivity so that it
     * covers this transition.
     */
    private void returnToSearch() {
        super.onBackPressed();
        Intent returnIntent = new Intent(NOCDetailsActivity.this, FitnessRCSearchActivity.class);
        returnIntent.putExtra("CTX", callFrom);
        returnIntent.putExtra("CALLFROM", backHandle);
        startActivity(returnIntent);
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        finish();
    }

    /**
     * The input is parsed as text in the form dd-MMM-yyyy, not as milliseconds, and month
     * abbreviations are matched in English. For example, "05-Mar-2021" becomes
     * "05-03-2021". On a parse failure the stack trace is printed and null is returned.
     */
    public String convertDate(String dateInMilliseconds) {
        String dateFormat = "dd-MMM-yyyy";
        SimpleDateFormat inputFormat = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String outputDate = null;
        try {
            // Input that does not match the pattern, such as an all-numeric date, throws
            // ParseException, so the method returns null and the label is cleared by
            // setText(null).
            outputDate = outputFormat.format(inputFormat.parse(dateInMilliseconds));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputDate;
    }

    @Override
    public void onBackPressed() {
        returnToSearch();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is set up before any view work, so crashes during the rest of onCreate are
        // reported.
        Fabric.with(this, new Crashlytics());
        // The flag is reset only on a fresh launch. When the activity is recreated with saved
        // state, a confirmed termination keeps its value.
        if (savedInstanceState == null) {
            terminated = false;
        }
        setContentView(R.layout.activity_noc_details);
        bindViews();
        setupToolbar();
        // All displayed vehicle fields come from Intent extras. A missing extra gives null, which
        // leaves that text view empty.
        ownerNameText.setText(getIntent().getStringExtra("OWNER"));
        rcNo = getIntent().getStringExtra("RC");
        callFrom = getIntent().getStringExtra("CALLFROM");
        backHandle = getIntent().getStringExtra("BACKHANDLE");
        typeCode = getIntent().getStringExtra("TYPE_CODE");
        addressLine1 = getIntent().getStringExtra("fncr_add1");
        addressLine2 = getIntent().getStringExtra("fncr_add2");
        addressLine3 = getIntent().getStringExtra("fncr_add3");
        addressPincode = getIntent().getStringExtra("fncr_pincode");
        rcNo = getIntent().getStringExtra("RC");
        rcNoText.setText(getIntent().getStringExtra("RC"));
        chassisNoText.setText(getIntent().getStringExtra("CHASSIS"));
        vehicleClassText.setText(getIntent().getStringExtra("CLASS"));
        makerText.setText(getIntent().getStringExtra("MAKER"));

        // The same NAME, ADDRESS, FROM and TYPE extras fill both the hypothecation details card
        // and the termination card, so the two show identical financer data.
        financerText.setText(getIntent().getStringExtra("NAME"));
        financerAddressText.setText(getIntent().getStringExtra("ADDRESS"));
        // FROM is converted only when present, because convertDate would otherwise be handed null.
        if (getIntent().getStringExtra("FROM") != null) {
            String fromDate = getIntent().getStringExtra("FROM");
            hypoFromText.setText(convertDate(fromDate));
        }
        hypoTypeText.setText(getIntent().getStringExtra("TYPE"));

        financerTerminateText.setText(getIntent().getStringExtra("NAME"));
        financerTerminateAddressText.setText(getIntent().getStringExtra("ADDRESS"));
        if (getIntent().getStringExtra("FROM") != null) {
            String fromDate = getIntent().getStringExtra("FROM");
            hypoTerminateFromText.setText(convertDate(fromDate));
        }
        hypoTerminateTypeText.setText(getIntent().getStringExtra("TYPE"));

        vehicleTypeText.setText(getIntent().getStringExtra("VTYPE"));
        // FITUPTO arrives as yyyy-MM-dd and is shown as "MMM dd, yyyy" by
        // AppUtils.convertDateFormat.
        fitnessValidityText.setText(AppUtils.convertDateFormat(getIntent().getStringExtra("FITUPTO"), "yyyy-MM-dd", "MMM dd, yyyy"));

        // Spinner positions line up with the parallel FormData lists, and the item listeners below
        // rely on that by reading the code list at the same index.
        ArrayAdapter<String> insuranceCcompanySpinnerArrayAdapter = new ArrayAdapter<String>
                (this, android.R.layout.simple_spinner_item, FormData.insuranceCompanyNames);
        insuranceCcompanySpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        insuranceCompanySpinner.setAdapter(insuranceCcompanySpinnerArrayAdapter);

        ArrayAdapter<String> reasonSpinnerArrayAdapter = new ArrayAdapter<String>
                (this, android.R.layout.simple_spinner_item, FormData.terminationReasons);
        reasonSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reasonSpinner.setAdapter(reasonSpinnerArrayAdapter);

        // Today's date is formatted in the device's default locale, and it serves as the initial
        // issue date and termination date until a termination date is picked.
        Date currentTime = Calendar.getInstance().getTime();
        System.out.println("Current time => " + currentTime);

        SimpleDateFormat df = new SimpleDateFormat("MMMM dd, yyyy");
        String formattedDate = df.format(currentTime);
        issueDateText.setText(formattedDate);
        uptoTerminateText.setText(formattedDate);

        ArrayAdapter<String> insuranceTypeSpinnerArrayAdapter = new ArrayAdapter<String>
                (this, android.R.layout.simple_spinner_item, FormData.insuranceTypeNames);
        insuranceTypeSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        insuranceTypeSpinner.setAdapter(insuranceTypeSpinnerArrayAdapter);

        // The first tax request uses "hpt" to match the default hypothecationType. The task
        // receives the payment views directly and fills them, including the total that the payment
        // click later reads back.
        TaxDetailsTask taxTask = new TaxDetailsTask(NOCDetailsActivity.this, descriptionText, dueDateText, feeAmountText, fineAmountText, totalAmountText, paymentCard);
        taxTask.execute(APIController.getInstance().payTaxUrl(), rcNo, "hpt");

        stateToSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Position 0 is ignored. Any other position starts an AuthorityLoadTask for that
                // state's code, which fills authoritySpinner, and records the code for the payment
                // request.
                if (i != 0) {
                    AuthorityLoadTask authorityLoadTask = new AuthorityLoadTask(NOCDetailsActivity.this, authoritySpinner);
                    authorityLoadTask.execute(APIController.getInstance().payTaxUrl(), stateCodes.get(i));
                    stateCode = stateCodes.get(i);

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The emptiness check keeps get(i) from throwing while the reason list has not
                // been filled.
                if (FormData.terminationReasons.size() != 0)
                    terminationReason = FormData.terminationReasons.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        authoritySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The codes list is indexed by the spinner position, so it must be filled in the
                // same order as the spinner's entries. When it is empty, selectedAuthority keeps
                // its previous value.
                if (AuthorityData.authorityCodes.size() != 0)
                    selectedAuthority = AuthorityData.authorityCodes.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        /*Insurance*/

        insuranceFromCalendar = Calendar.getInstance();
        // Both insurance calendars start at the current time, so the first picker opens on today.
        insuranceUptoCalendar = Calendar.getInstance();

        // Picking the start date also sets the end date 364 days later
        DatePickerDialog.OnDateSetListener insuranceFromListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Each picked field is set separately on the existing calendar, so the time of day
                // from getInstance is kept.
                insuranceFromCalendar.set(Calendar.YEAR, year);
                insuranceFromCalendar.set(Calendar.MONTH, monthOfYear);
                insuranceFromCalendar.set(Calendar.DATE, dayOfMonth);
                updateInsuranceFromLabel();
                insuranceUptoCalendar.set(Calendar.YEAR, year);
                insuranceUptoCalendar.set(Calendar.MONTH, monthOfYear);
                // Calendar is lenient by default, so an out-of-range day rolls forward: picking
                // day 10 sets DATE to 374, which normalises to 364 days after the start. The year
                // and month are set from the same picked values first, so the end date always
                // follows the chosen start.
                insuranceUptoCalendar.set(Calendar.DATE, dayOfMonth + 364);
                updateInsuranceUptoLabel();


            }

        };

        /*TERMINATE LISTNER*/

        terminateCalendar = Calendar.getInstance();

        // Applies the picked date immediately, with no confirmation and without touching
        // terminated. Only the edit card's picker lets this listener run.
        DatePickerDialog.OnDateSetListener terminateDateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                terminateCalendar.set(Calendar.YEAR, year);
                terminateCalendar.set(Calendar.MONTH, monthOfYear);
                terminateCalendar.set(Calendar.DATE, dayOfMonth);
                updateTerminateLabel();

            }

        };


        // The maximum date is set to now, so an insurance start date in the future cannot be
        // picked. The picker opens on the last chosen start date.
        insuranceFromCalendarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DatePickerDialog datePickerDialog = new DatePickerDialog(NOCDetailsActivity.this, insuranceFromListener,
                        insuranceFromCalendar.get(Calendar.YEAR), insuranceFromCalendar.get(Calendar.MONTH),
                        insuranceFromCalendar.get(Calendar.DATE));
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }


        });

        // Opens the same picker only when the field gains focus; losing focus does nothing.
        insuranceFromEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    DatePickerDialog datePickerDialog = new DatePickerDialog(NOCDetailsActivity.this, insuranceFromListener,
                            insuranceFromCalendar.get(Calendar.YEAR), insuranceFromCalendar.get(Calendar.MONTH),
                            insuranceFromCalendar.get(Calendar.DATE));
                    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                    datePickerDialog.show();
                }
            }
        });

        insuranceTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Position 0 is skipped, so going back to it keeps the previously chosen type code
                // rather than clearing it.
                if (i != 0) {

                    insuranceType = FormData.insuranceTypeCodes.get(i);

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        insuranceCompanySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // As with the type spinner, position 0 leaves the last chosen company code in
                // place.
                if (i != 0) {

                    insuranceCompany = FormData.insuranceCompanyCodes.get(i);

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        hypoCheckGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each switch starts a new TaxDetailsTask for the chosen type, and its result
                // overwrites the payment card. hpc hides both hypothecation cards. hpt shows the
                // details card, and shows the termination card again only if a termination was
                // confirmed.
                switch (checkedId) {
                    case R.id.hpc:
                        hypothecationType = "hpc";
                        hypothecationDetailsCard.setVisibility(View.GONE);
                        hypothecationTerminationCard.setVisibility(View.GONE);
                        TaxDetailsTask taxTask = new TaxDetailsTask(NOCDetailsActivity.this, descriptionText, dueDateText, feeAmountText, fineAmountText, totalAmountText, paymentCard);
                        taxTask.execute(APIController.getInstance().payTaxUrl(), rcNo, "hpc");
                        break;
                    case R.id.hpt:
                        hypothecationType = "hpt";
                        hypothecationDetailsCard.setVisibility(View.VISIBLE);
                        // A termination confirmed for this vehicle brings the termination card
                        // back here.
                        if (terminated) {
                            hypothecationTerminationCard.setVisibility(View.VISIBLE);
                        }
                        TaxDetailsTask taxTask1 = new TaxDetailsTask(NOCDetailsActivity.this, descriptionText, dueDateText, feeAmountText, fineAmountText, totalAmountText, paymentCard);
                        taxTask1.execute(APIController.getInstance().payTaxUrl(), rcNo, "hpt");
                        break;
                }
            }
        });

        // Opens a picker whose OK button is replaced by a confirmation step. Replacing the
        // positive button means the picker's own date-set listener is not called, so the picked
        // date is applied only through the Yes branch below.
        terminateCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(NOCDetailsActivity.this, terminateDateListener,
                        terminateCalendar.get(Calendar.YEAR), terminateCalendar.get(Calendar.MONTH),
                        terminateCalendar.get(Calendar.DATE));
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                // Cancel only closes the picker, leaving terminateCalendar and the flag untouched.
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            dialog.cancel();
                        }
                    }
                });
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(NOCDetailsActivity.this);
                            alertDialogBuilder.setMessage("Are you sure you want to terminate ?");
                            // With cancelling disabled, tapping outside or pressing Back does not
                            // close the question; only Yes or No does.
                            alertDialogBuilder.setCancelable(false);
                            // No dismisses the question without applying the picked date.
                            alertDialogBuilder.setNegativeButton("No",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            arg0.dismiss();
                                        }
                                    });
                            alertDialogBuilder.setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            arg0.dismiss();
                                            // The date is read from the still-referenced picker,
                                            // whose zero-based month matches Calendar's, and
                                            // terminated is set before the card is shown so that a
                                            // later hpt selection keeps it visible.
                                            terminateCalendar.set(datePickerDialog.getDatePicker().getYear(),
                                                    datePickerDialog.getDatePicker().getMonth(),
                                                    datePickerDialog.getDatePicker().getDayOfMonth());
                                            terminated = true;
                                            updateTerminateLabel();
                                            hypothecationTerminationCard.setVisibility(View.VISIBLE);
                                        }
                                    });
                            alertDialogBuilder.show();

                        }
                    }
                });
                datePickerDialog.show();
            }
        });

        // Reopens the termination date picker with the plain listener, so OK updates
        // terminateCalendar and the label at once, without the confirmation or any change to the
        // flag.
        editCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(NOCDetailsActivity.this, "hELLO", Toast.LENGTH_SHORT).show();

                DatePickerDialog datePickerDialog = new DatePickerDialog(NOCDetailsActivity.this, terminateDateListener,
                        terminateCalendar.get(Calendar.YEAR), terminateCalendar.get(Calendar.MONTH),
                        terminateCalendar.get(Calendar.DATE));
                // The same upper bound of today applies as on the termination card.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        paymentCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Arguments are positional, so their order must match what PaymentTask expects.
                // The total comes from the text that the last TaxDetailsTask wrote. stateCode and
                // selectedAuthority may still be null, unchosen insurance values are empty
                // strings, and the twelfth argument is passed as null.
                new PaymentTask(NOCDetailsActivity.this).execute(APIController.getInstance().payTaxUrl(), rcNo,
                        totalAmountText.getText().toString().trim(), insuranceType, insuranceCompany,
                        insurancePolicyNumberEdit.getText().toString().trim(), insuranceFromEdit.getText().toString().trim(),
                        insuranceUptoEdit.getText().toString().trim(), insuranceValueEdit.getText().toString().trim(),
                        ownerNameText.getText().toString(), makerText.getText().toString(), null, stateCode,
                        selectedAuthority, hypothecationType, callFrom, backHandle);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only Home is handled, yet true is returned for every item, so no menu item is passed on
        // to default handling.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                returnToSearch();
                break;
        }
        return true;
    }
}
