/*
 * Shows a vehicle's fitness and tax details received as Intent extras, lets the user calculate
 * fitness fees for a chosen state and RTO, and then submit a payment with insurance details.
 * onCreate copies the extras into fields and views, fills the spinners from LookupData name lists,
 * and wires the listeners. Selections are kept as codes in the selected* fields, taken from
 * LookupData code lists at the same position. The calculate and payment cards send those codes to
 * TaxCalculationTask and PaymentTask with APIController's payTaxUrl. Back navigation, from the key
 * or the toolbar, reopens FitnessRCSearchActivity with the caller values this screen was opened
 * with.
 */
package com.selteza.mparivahan.activity;

import android.app.DatePickerDialog;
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
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.selteza.mparivahan.APIController;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.network.ConnectionChecker;
import com.selteza.mparivahan.task.AuthorityLoadTask;
import com.selteza.mparivahan.task.LookupData;
import com.selteza.mparivahan.task.PaymentTask;
import com.selteza.mparivahan.task.TaxCalculationTask;
import com.selteza.mparivahan.utility.AppUtils;

import io.fabric.sdk.android.Fabric;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FitnessDetailsActivity extends AppCompatActivity{

/**
 * stateCode keeps the state from the Intent unchanged after onCreate, so choosing "within state"
 * on the radio group can put it back into selectedState.
 */
String stateCode, rcNumber;
TextView ownerNameText, rcNoText, chassisNoText, vehicleClassText, makerText, recentTaxAmountText, taxUptoText;
TextView receiptDateText, fineText, vehicleTypeText, fitnessValidityText, feeAmountText, fineAmountText,totalAmountText, totalAmountTxt, feeAmount1Text;
TextView fineAmount1Text, totalAmount1Text, feeAmount2Text, fineAmount2Text, totalAmount2Text;
TextView fitnessValidUptoText, fitnessInspectionFeeText, rcRenewalFeeText, parkingFeeText;
ImageView insuranceFromCalendarIcon,insuranceUptoCalendarIcon;
LinearLayout rcRenewalFeeHead, parkingFeeHead;
CardView taxDetailsCard, paymentCard, calculateCard;
RadioGroup stateCheckGroup;
/**
 * These start empty rather than null, so validateInsuranceInputs rejects them until the spinner
 * listeners store a code.
 */
String selectedInsuranceType="", selectedInsuranceCompany="";
Spinner insuranceTypeSpinner, insuranceCompanySpinner, stateSpinner, rtoSpinner;
EditText policyNumberEdit, insuranceFromEdit, insuranceUptoEdit, insuranceValueEdit;
/**
 * rtoCode comes from the Intent and stays fixed; selectedRto and selectedState start as copies of
 * the Intent values and then follow the spinners, and only the selected values are passed to the
 * tasks.
 */
String insuranceType, rtoCode, selectedRto, selectedState, insuranceCompany, policyNumber, insuranceFrom;
String insuranceUpto, insuranceIdv, totalAmountValue,ownerName,maker,registrationDate;
ArrayAdapter<String> rtoAdapter, stateAdapter;
/**
 * Holds either withinstate or otherstate, set by the radio group and passed to both
 * TaxCalculationTask and PaymentTask; the initial value matches the state spinner being disabled
 * in onCreate.
 */
private String stateScope = "withinstate";
/**
 * Created in onCreate at the current date; the from-date listener writes into both, and the two
 * update methods format them into the edit texts.
 */
Calendar fromCalendar, uptoCalendar;
ConnectionChecker connectionChecker;

/**
 * Read from the CALLFROM and BACKHANDLE extras and passed on to both tasks and to
 * FitnessRCSearchActivity in goBack.
 */
String callFrom, backHandle;

/**
 * Leaves only the calculate card visible, so a changed input hides any earlier tax result and the
 * payment card; all three cards are handed to TaxCalculationTask.
 */
private void showCalculateCard() {
    taxDetailsCard.setVisibility(View.GONE);
    paymentCard.setVisibility(View.GONE);
    calculateCard.setVisibility(View.VISIBLE);
  }

/**
 * Checks the fitness date text, then the state code, then the RTO code, and toasts only the first
 * failure. A code of "0" counts as not chosen, as does an empty or null code.
 */
private boolean validateFitnessInputs(){
    String message;
    if(fitnessValidUptoText.getText().toString().trim().length()>0 && fitnessValidUptoText.getText().toString()!=null){
    if(selectedState!=null && selectedState.length()>0 && !selectedState.equals("0")){

    if(selectedRto!=null && selectedRto.length()>0 && !selectedRto.equals("0")){

    return true;
    }
    else{
    message="Please select RTO.";
    }
    }
    else{
    message="Please select state.";
    }
    }
    else{
    message="Can,t proceed without fitness valid upto";
    }
    // Reached only when a check failed; message always holds the text for that check.
    Toast.makeText(FitnessDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
    return false;
    }

/**
 * Checks in order: insurance type, company, policy number, from date, upto date and insured value,
 * toasting the string resource of the first failure. The type rejects "0" like the fitness checks
 * do.
 */
private boolean validateInsuranceInputs() {

    int message;
    if (selectedInsuranceType != null && selectedInsuranceType.length() > 0 && !selectedInsuranceType.equals("0")) {
      // The company code must be at least two characters long, so a one-character code is treated
      // as not chosen.
      if (selectedInsuranceCompany != null && selectedInsuranceCompany.length() > 1) {
        if (!policyNumberEdit.getText().toString().isEmpty() && policyNumberEdit.getText().toString().length() >= 0) {
          if (!insuranceFromEdit.getText().toString().isEmpty() && insuranceFromEdit.getText().toString().length() >= 0) {
            if (!insuranceUptoEdit.getText().toString().isEmpty() && insuranceUptoEdit.getText().toString().length() >= 0) {
              if (!insuranceValueEdit.getText().toString().isEmpty()
                  && insuranceValueEdit.getText().toString().length() >= 0) {

                return true;
              } else {
                message = R.string.plz_enter_insurance_value;
              }
            } else {
              message = R.string.plz_select_insurance_upto;
            }
          } else {
            message = R.string.plz_select_insurance_from;
          }
        } else {
          message = R.string.plz_enter_policy_number;
        }
      } else {
        message = R.string.plz_select_insurance_company;
      }
    } else {
      message = R.string.plz_select_insurance_type;
    }
    Toast.makeText(this, getString(message), Toast.LENGTH_SHORT).show();
   return false;
  }


/**
 * Formats the picked start date as day-month-year, for example 5 March 2024 becomes 05-03-2024;
 * Locale.US keeps the digits ASCII.
 */
private void updateInsuranceFromField() {
    String myFormat = "dd-MM-yyyy";

    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

    insuranceFromEdit.setText(sdf.format(fromCalendar.getTime()));
  }

/**
 * Same pattern as the from field, applied to uptoCalendar, which only the from-date listener sets.
 */
private void updateInsuranceUptoField() {
    String myFormat = "dd-MM-yyyy";

    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

    insuranceUptoEdit.setText(sdf.format(uptoCalendar.getTime()));
  }


/**
 * Must run after setContentView and before any other code touches these fields, since they stay
 * null until looked up here.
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
    paymentCard=findViewById(R.id.payment_card);
    vehicleTypeText = findViewById(R.id.vehicle_type_txt);
    fitnessValidityText = findViewById(R.id.fitness_validity_txt);
    rcRenewalFeeHead = findViewById(R.id.rc_renewal_fee_head);
    parkingFeeHead = findViewById(R.id.parking_fee_head);
    feeAmountText = findViewById(R.id.fee_amount_txt);
    feeAmount1Text = findViewById(R.id.fee_amount_txt1);
    feeAmount2Text = findViewById(R.id.fee_amount_txt2);
    fineAmountText = findViewById(R.id.fine_amount_txt);
    fineAmount1Text = findViewById(R.id.fine_amount_txt1);
    fineAmount2Text = findViewById(R.id.fine_amount_txt2);
    totalAmountTxt = findViewById(R.id.total_amont_txt);
    totalAmount1Text = findViewById(R.id.total_amont_txt1);
    totalAmount2Text = findViewById(R.id.total_amont_txt2);
    totalAmountText = findViewById(R.id.total_amount_txt);
    insuranceTypeSpinner = findViewById(R.id.insurance_type_spinner);
    insuranceCompanySpinner = findViewById(R.id.insurance_company_spinner);
    policyNumberEdit = findViewById(R.id.insurance_policy_number_et);
    insuranceFromEdit = findViewById(R.id.insurance_from_et);
    insuranceUptoEdit = findViewById(R.id.insurance_upto_et);
    insuranceValueEdit = findViewById(R.id.insurance_value_txt);
    insuranceFromCalendarIcon = findViewById(R.id.insurance_from_cal);
    insuranceUptoCalendarIcon = findViewById(R.id.insurance_upto_cal);
    rtoSpinner = findViewById(R.id.rto_spinner);
    stateSpinner = findViewById(R.id.state_spinner);
    fitnessValidUptoText = findViewById(R.id.fitness_valid_upto_txt);
    stateCheckGroup = findViewById(R.id.state_check);
    calculateCard = findViewById(R.id.calculate_card);
    taxDetailsCard = findViewById(R.id.tax_details_card);
    fitnessInspectionFeeText = findViewById(R.id.fitness_inspection_fee);
    rcRenewalFeeText = findViewById(R.id.rc_renewal_fee);
    parkingFeeText = findViewById(R.id.parking_fee);
  }

/**
 * Calls the superclass back handling, then starts FitnessRCSearchActivity with the slide-back
 * animation and finishes this activity.
 */
private void goBack() {
    super.onBackPressed();
    Intent intent = new Intent(this, FitnessRCSearchActivity.class);
    // The CTX extra carries the value that arrived as CALLFROM, and CALLFROM carries the value
    // that arrived as BACKHANDLE.
    intent.putExtra("CTX", callFrom);
    intent.putExtra("CALLFROM", backHandle);
    startActivity(intent);
    overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    finish();
  }

/**
 * Enabling the home-as-up button makes the toolbar arrow arrive in onOptionsItemSelected as
 * android.R.id.home.
 */
private void setupToolbar() {
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    setTitle(getString(R.string.fitness_details));
  }

@Override
public void onBackPressed() {
    goBack();
  }

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Starts Crashlytics through Fabric before the layout is inflated.
    Fabric.with(this, new Crashlytics());

    setContentView(R.layout.activity_fitness_details);

    bindViews();
    setupToolbar();
   connectionChecker = new ConnectionChecker(this);

   // Insurance values from the Intent are kept as raw strings here and are only applied to the
   // views later if the policy is still current.
   insuranceType = getIntent().getStringExtra("INSTYPE");
   rtoCode = getIntent().getStringExtra("RTO");
   selectedRto=rtoCode;
   Log.e("localRTOValue: ", selectedRto);
   stateCode = getIntent().getStringExtra("STATE");
   selectedState = getIntent().getStringExtra("STATE");

    insuranceCompany = getIntent().getStringExtra("INSCOMP");
    policyNumber = getIntent().getStringExtra("POLICYNO");
    insuranceFrom = getIntent().getStringExtra("INSFROM");
    insuranceUpto =getIntent().getStringExtra("INSUPTO");
    insuranceIdv = getIntent().getStringExtra("IDV");

    // Each adapter shows a LookupData name list; the matching code list is read by spinner
    // position in the listeners, so each name list and its code list must have the same length and
    // order.
    ArrayAdapter<String> insuranceNameArrayAdapter = new ArrayAdapter<String>(this,
        android.R.layout.simple_spinner_item, LookupData.insuranceCompanyNames);
    insuranceNameArrayAdapter
        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    insuranceCompanySpinner.setAdapter(insuranceNameArrayAdapter);

    ArrayAdapter<String> omDataArrayAdapter = new ArrayAdapter<>(this,
        android.R.layout.simple_spinner_item, LookupData.insuranceTypeNames);
    omDataArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    insuranceTypeSpinner.setAdapter(omDataArrayAdapter);

    rtoAdapter = new ArrayAdapter<>(this,
        android.R.layout.simple_spinner_item, LookupData.rtoNames);
    rtoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    rtoSpinner.setAdapter(rtoAdapter);
    stateAdapter = new ArrayAdapter<>(this,
            android.R.layout.simple_spinner_item, LookupData.stateNames);
    stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    stateSpinner.setAdapter(stateAdapter);

    // Picks the first code equal to the Intent value, ignoring case; with no match the spinner
    // stays on its first entry. The selection listeners, attached further down, then store the
    // code at that position.
    for (int i = 0; i < LookupData.rtoCodes.size(); i++) {
      if (LookupData.rtoCodes.get(i).equalsIgnoreCase(rtoCode)) {
        System.out.println(i);
        rtoSpinner.setSelection(i);
        break;
      }
    }
    for (int i = 0; i < LookupData.stateCodes.size(); i++) {
      if (LookupData.stateCodes.get(i).equalsIgnoreCase(stateCode)) {
        System.out.println(i);
        stateSpinner.setSelection(i);
        break;
      }
    }

   // INSUPTO is parsed as year-month-day, e.g. "2025-06-30"; on or before that day the stored
   // insurance details prefill the form, afterwards the form is left blank.
   SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
   Date date = null;
   try {
     date = format.parse(insuranceUpto);
   } catch (ParseException e) {
     e.printStackTrace();
   }
   Date d = new Date();
   // an unparseable insurance date is treated as outdated
   if (date == null || d.after(date)) {
     Log.e("onCreate: ", "Date is outdated");
   } else {
     Log.e("onCreate: ", "Date is not outdated");
     // Both loops use the same first-match, case-insensitive lookup as the RTO and state loops
     // above.
     for (int i = 0; i < LookupData.insuranceCompanyCodes.size(); i++) {
       if (LookupData.insuranceCompanyCodes.get(i).equalsIgnoreCase(insuranceCompany)) {
         System.out.println(i);
         insuranceCompanySpinner.setSelection(i);
         break;
       }
     }
     for (int i = 0; i < LookupData.insuranceTypeCodes.size(); i++) {
       if (LookupData.insuranceTypeCodes.get(i).equalsIgnoreCase(insuranceType)) {
         System.out.println(i);
         insuranceTypeSpinner.setSelection(i);
         break;
       }
     }
     // These values go into the edit texts exactly as received, with no date reformatting.
     policyNumberEdit.setText(policyNumber);
     insuranceFromEdit.setText(insuranceFrom);
     insuranceUptoEdit.setText(insuranceUpto);
     insuranceValueEdit.setText(insuranceIdv);
   }


   // ownerName stays null when the extra is missing or empty, and is passed to PaymentTask in that
   // state.
   if (getIntent().getStringExtra("OWNER") != null && getIntent().getStringExtra("OWNER").length()>0){
      ownerNameText.setText(getIntent().getStringExtra("OWNER"));
     //owner name for insurance
     ownerName = getIntent().getStringExtra("OWNER");
    }

   // callFrom and backHandle are captured here so goBack and both tasks can send them on.
   rcNumber = getIntent().getStringExtra("RC");
   //for recall back fitness rc search activity
   callFrom = getIntent().getStringExtra("CALLFROM");
   backHandle = getIntent().getStringExtra("BACKHANDLE");

rcNumber = getIntent().getStringExtra("RC");
    rcNoText.setText(getIntent().getStringExtra("RC"));
    chassisNoText.setText(getIntent().getStringExtra("CHASSIS"));
    vehicleClassText.setText(getIntent().getStringExtra("CLASS"));

    // maker and registrationDate, like ownerName, are set only for non-empty extras and are
    // otherwise passed to PaymentTask as null.
    if (getIntent().getStringExtra("MAKER") != null && getIntent().getStringExtra("MAKER").length()>0) {
      makerText.setText(getIntent().getStringExtra("MAKER"));
      //maker for insurance payment
      maker = getIntent().getStringExtra("MAKER");
    }
  if (getIntent().getStringExtra("RD") != null && getIntent().getStringExtra("RD").length()>0) {
      registrationDate = getIntent().getStringExtra("RD");
    }
    vehicleTypeText.setText(getIntent().getStringExtra("VTYPE"));
    // FITUPTO is converted from year-month-day to a form like "Mar 05, 2024"; fitnessValidUptoText
    // gets the same text and is what validateFitnessInputs checks.
    fitnessValidityText.setText(AppUtils.formatDate(getIntent().getStringExtra("FITUPTO"), "yyyy-MM-dd", "MMM dd, yyyy"));
    fitnessValidUptoText.setText(AppUtils.formatDate(getIntent().getStringExtra("FITUPTO"), "yyyy-MM-dd", "MMM dd, yyyy"));
    // Tax and receipt dates arrive as day-month-year, unlike FITUPTO, so a different input pattern
    // is passed.
    taxUptoText.setText(AppUtils.formatDate(getIntent().getStringExtra("TAXUPTO"), "dd-MM-yyyy", "MMM dd, yyyy"));
    receiptDateText.setText(AppUtils.formatDate(getIntent().getStringExtra("RCPTDT"), "dd-MM-yyyy", "MMM dd, yyyy"));
    // Amounts are shown with the rupee sign prefixed to the raw extra text.
    fineText.setText("\u20B9 " + getIntent().getStringExtra("FINE"));
    recentTaxAmountText.setText("\u20B9 " + getIntent().getStringExtra("AMOUNT"));

    // Only the presence of purCd1 and purCd2 matters: either one reveals the extra fee row,
    // whatever its value.
    if(getIntent().getStringExtra("purCd1")!=null){
      rcRenewalFeeHead.setVisibility(View.VISIBLE);
    }
    if(getIntent().getStringExtra("purCd2")!=null){
      parkingFeeHead.setVisibility(View.VISIBLE);
    }
    //setting amounts
    if (getIntent().getStringExtra("totalAmount")!=null){
      totalAmountTxt.setText("\u20B9 " + getIntent().getStringExtra("totalAmount"));
    }
    if (getIntent().getStringExtra("totalAmount1")!=null){
      totalAmount1Text.setText("\u20B9 " + getIntent().getStringExtra("totalAmount1"));
    }
    if (getIntent().getStringExtra("totalAmount2")!=null){
      totalAmount2Text.setText("\u20B9 " + getIntent().getStringExtra("totalAmount2"));
    }


    if (getIntent().getStringExtra("feeAmount")!=null){
      feeAmountText.setText("\u20B9 " + getIntent().getStringExtra("feeAmount"));
    }
    if (getIntent().getStringExtra("feeAmount1")!=null){
      feeAmount1Text.setText("\u20B9 " + getIntent().getStringExtra("feeAmount1"));
    }
    if (getIntent().getStringExtra("feeAmount2")!=null){
      feeAmount2Text.setText("\u20B9 " + getIntent().getStringExtra("feeAmount2"));
    }

    if (getIntent().getStringExtra("fineAmount")!=null){
      fineAmountText.setText("\u20B9 " + getIntent().getStringExtra("fineAmount"));
    }
    if (getIntent().getStringExtra("fineAmount1")!=null){
      fineAmount1Text.setText("\u20B9 " + getIntent().getStringExtra("fineAmount1"));
    }

    if (getIntent().getStringExtra("fineAmount2")!=null){
      fineAmount2Text.setText("\u20B9 " + getIntent().getStringExtra("fineAmount2"));
    }
    // TA is both stored in totalAmountValue and shown in totalAmountText.
    if(getIntent().getStringExtra("TA")!=null){
      totalAmountValue = getIntent().getStringExtra("TA");
      totalAmountText.setText("\u20B9 " + getIntent().getStringExtra("TA"));
    }


   // Both calendars start at the current date, which is the picker's initial date until the user
   // picks one.
   fromCalendar = Calendar.getInstance();
   uptoCalendar = Calendar.getInstance();
   // Picking a start date also sets the end date to one year later, minus one day.
   DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {

     @Override
     public void onDateSet(DatePicker view, int year, int monthOfYear,
         int dayOfMonth) {
       fromCalendar.set(Calendar.YEAR, year);
       fromCalendar.set(Calendar.MONTH, monthOfYear);
       fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
       updateInsuranceFromField();
       uptoCalendar.set(Calendar.YEAR, year);
       uptoCalendar.set(Calendar.MONTH, monthOfYear);
       // Calendar is lenient by default, so an oversized day rolls into later months. For example
       // 10-01-2023 gives day 374 of January 2023, which resolves to 09-01-2024.
       uptoCalendar.set(Calendar.DAY_OF_MONTH, (dayOfMonth + 365 - 1));
       updateInsuranceUptoField();
     }

   };

   // Opens the start-date picker at the last picked date, or today before any pick.
   insuranceFromCalendarIcon.setOnClickListener(new View.OnClickListener() {
     @Override
     public void onClick(View view) {
       DatePickerDialog fromDatePicker = new DatePickerDialog(FitnessDetailsActivity.this, fromDateListener,
                fromCalendar.get(Calendar.YEAR),
               fromCalendar.get(Calendar.MONTH),
               fromCalendar.get(Calendar.DAY_OF_MONTH));

       // Disallows start dates after the current moment.
       fromDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
       fromDatePicker.show();
     }
   });

   // Disabled because the default scope is within state; only the "other" radio button enables it.
   stateSpinner.setEnabled(false);

   // Either button hides the tax result and payment cards so the fee has to be calculated again
   // for the new scope.
   stateCheckGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
     @Override
     public void onCheckedChanged(RadioGroup radioGroup, int i) {

       if (i == R.id.with_in) {
           stateScope = "withinstate";
           stateSpinner.setEnabled(false);
           taxDetailsCard.setVisibility(View.GONE);
           calculateCard.setVisibility(View.VISIBLE);
           paymentCard.setVisibility(View.GONE);
           // Restores the Intent's RTO and state codes, so any choices made under "other" are
           // dropped.
           selectedRto = rtoCode;
           selectedState = stateCode;
           // Reattaching rtoAdapter puts the LookupData.rtoNames list back on rtoSpinner before
           // the saved RTO is selected again.
           rtoSpinner.setAdapter(rtoAdapter);
         for (int k=0;k<LookupData.stateCodes.size();k++){
           if (LookupData.stateCodes.get(k).equalsIgnoreCase(stateCode)){
             System.out.println(k);
             stateSpinner.setSelection(k);
             break;
           }
         }
           for (int t=0;t<LookupData.rtoCodes.size();t++){
           if (LookupData.rtoCodes.get(t).equalsIgnoreCase(rtoCode)){
             System.out.println(t);
             rtoSpinner.setSelection(t);
             break;
           }
         }
         }
         else if (i == R.id.other) {
           // selectedState is left as it was; it changes only when the now-enabled state spinner
           // reports a selection.
           stateScope = "otherstate";
           stateSpinner.setEnabled(true);

          taxDetailsCard.setVisibility(View.GONE);
          calculateCard.setVisibility(View.VISIBLE);
          paymentCard.setVisibility(View.GONE);
       }
     }
   });

    // Shows the same start-date picker when the field gains focus; losing focus does nothing.
    insuranceFromEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
     public void onFocusChange(View v, boolean hasFocus) {
       if (hasFocus) {
         showCalculateCard();
                DatePickerDialog fromDatePicker = new DatePickerDialog(FitnessDetailsActivity.this, fromDateListener,
                fromCalendar.get(Calendar.YEAR),
               fromCalendar.get(Calendar.MONTH),
               fromCalendar.get(Calendar.DAY_OF_MONTH));

       fromDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
       fromDatePicker.show();
       }
     }
   });

    insuranceTypeSpinner
        .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

          @Override
          public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {

            // Position 0 does not reveal the calculate card, but its code is still stored, and
            // validation rejects a "0" code.
            if (pos != 0) {
              showCalculateCard();
            }
            selectedInsuranceType = LookupData.insuranceTypeCodes.get(pos);
          }

          @Override
          public void onNothingSelected(AdapterView<?> adapterView) {

          }
        });

    insuranceCompanySpinner
        .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

          @Override
          public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {

            if (pos != 0) {
              showCalculateCard();
            }
            // The company code is taken by position, so it depends on the company name and code
            // lists staying aligned.
            selectedInsuranceCompany = LookupData.insuranceCompanyCodes.get(pos);
          }

          @Override
          public void onNothingSelected(AdapterView<?> adapterView) {

          }
        });


    // Every selection, including position 0, starts an AuthorityLoadTask with payTaxUrl, the new
    // state code and rtoSpinner itself. Spinners also report selections made in code, such as the
    // one in onCreate.
    stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position!=0){
          showCalculateCard();
        }
        selectedState = LookupData.stateCodes.get(position);
        new AuthorityLoadTask(FitnessDetailsActivity.this,rtoSpinner).execute(APIController.getInstance().payTaxUrl(),selectedState);
      }

      @Override
              public void onNothingSelected(AdapterView<?> adapterView) {

              }
    });

    rtoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

          @Override
          public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            if (position!=0){
              Log.e("Position: ", String.valueOf(position));
            }

            Log.e("listSize: ", String.valueOf(LookupData.rtoCodes));
            // The RTO code is read from LookupData.rtoCodes at the chosen position, so
            // rtoSpinner's current contents must line up with that list.
            selectedRto = LookupData.rtoCodes.get(position);
          }

          @Override
          public void onNothingSelected(AdapterView<?> adapterView) {

          }
        });


   // Checks the connection first and then the insurance inputs; a failed check stops with a toast
   // and PaymentTask is not started.
   paymentCard.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        if (connectionChecker.isConnected()){
        if (validateInsuranceInputs()) {
          // The amount argument is whatever totalAmountText currently shows, trimmed; that view is
          // also handed to TaxCalculationTask. The arguments are positional and must keep this
          // order.
          new PaymentTask(FitnessDetailsActivity.this).execute(APIController.getInstance().payTaxUrl(),
                  rcNumber, totalAmountText.getText().toString().trim(), selectedInsuranceType,
                  selectedInsuranceCompany, policyNumberEdit.getText().toString().trim(),
                  insuranceFromEdit.getText().toString().trim(),
                  insuranceUptoEdit.getText().toString().trim(),
                  insuranceValueEdit.getText().toString().trim(),ownerName,maker, registrationDate,selectedState,selectedRto,stateScope,callFrom, backHandle);
        }
        }else{
          Toast.makeText(FitnessDetailsActivity.this,getString(R.string.con_fail),Toast.LENGTH_SHORT).show();
        }
      }
    });

    // Checks the connection and then the fitness inputs before starting the fee calculation.
    calculateCard.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View view) {
        if (connectionChecker.isConnected()){
        if(validateFitnessInputs()){
          Log.e("localRTOValue1: ", selectedRto);
          // The task receives the three cards, the fee row headers and every amount view, plus the
          // RC number, selected state and RTO codes, scope and caller values.
          new TaxCalculationTask(FitnessDetailsActivity.this,taxDetailsCard, calculateCard, paymentCard, rcRenewalFeeHead,
                  parkingFeeHead, feeAmountText, fineAmountText, totalAmountTxt, feeAmount1Text,
                  fineAmount1Text, totalAmount1Text, feeAmount2Text, fineAmount2Text,
                  totalAmount2Text, totalAmountText, fitnessInspectionFeeText, rcRenewalFeeText,
                  parkingFeeText).execute(APIController.getInstance().payTaxUrl(), rcNumber, selectedState,
                  selectedRto,stateScope,callFrom, backHandle);
        }
        }else{
          Toast.makeText(FitnessDetailsActivity.this,getString(R.string.con_fail),Toast.LENGTH_SHORT).show();
        }
      }
    });

  }

/**
 * Only the toolbar home arrow has an action, but true is returned for every item, so no item is
 * passed on to other handlers.
 */
@Override
public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      goBack();
    }
    return true;
  }
}
