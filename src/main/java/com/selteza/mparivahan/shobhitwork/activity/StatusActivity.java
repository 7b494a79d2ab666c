/*
 * Shows the status screen for one application. onCreate binds the views, reads application and
 * vehicle fields from the "my" SharedPreferences and lists from the starting Intent, then reveals
 * only the purpose rows whose codes appear in "purpose_code_list". Tapping a row or card either
 * opens a follow-on screen with a forwarded set of extras, or opens the insurance or owner dialog
 * inside this activity. onResume queues a background status job for the application number and
 * registers StatusReceiver, whose broadcasts turn matching icons into ticks. The insurance dialog
 * fills itself from SessionManager or from preferences, locks while today's date is before the
 * cover end date, and posts edits through Volley; a saved draft updates the session and the
 * insurance icon.
 */
package com.selteza.mparivahan.shobhitwork.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.session.SessionManager;
import com.selteza.mparivahan.model.InsuranceDetails;
import com.selteza.mparivahan.shobhitwork.Background_Application_Status_service.BackgroundStatusService;
import com.selteza.mparivahan.shobhitwork.adapter.InsuranceCompanyAdapter;
import com.selteza.mparivahan.shobhitwork.adapter.InsuranceTypeAdapter;
import com.selteza.mparivahan.shobhitwork.model.HypothecationDetails;
import com.selteza.mparivahan.shobhitwork.model.InsuranceCompany;
import com.selteza.mparivahan.shobhitwork.model.InsuranceType;
import com.selteza.mparivahan.shobhitwork.model.StateItem;
import com.selteza.mparivahan.utility.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so one onClick switch serves the purpose rows, the owner-detail
 * text and the four cards.
 */
public class StatusActivity extends AppCompatActivity implements View.OnClickListener {
	TextView ownerDetailText, hypoTerminationText, duplicateRcText, hypoContinuousText;
	Toolbar toolbar;
	/**
	 * Read from preferences as an int with default 0. It is forwarded as a String to the DMS and
	 * hypothecation termination screens, but as an int to the appointment screen.
	 */
	int purcds;
	/**
	 * Both come from preferences with the fallback "aa". applNo is also sent to the background
	 * status job and goes into the insurance request body.
	 */
	String applNo, regdNo;
	ProgressBar progressBar;
	CardView insuranceDetailCard, dmsCard, appointmentCard, feeDetailCard;
	/**
	 * Copies of previously saved insurance and record fields from preferences. Policy number and
	 * from-date default to "", and the others default to "aa".
	 */
	String id, applicationNumber, savedInsuranceType, savedInsuranceCompany, savedPolicyNumber, savedInsuranceFrom, savedInsuranceUpTo, savedInsuranceDeclaredValue, updatedBy, updatedOn, isDeleted, stateCd, offCd;
	String stateValue, stateCode, purcdsName, ownerName, fatherName, vehicleType, vehicleCategory, vehicleClass, makerModel, bodyType, manufactureYear, engineNo, chassisNo, vehicleNo, unladenWeight, vehicleLadenWeight, chassisNoEt, vehicleSeatingCapacity, sleeperCapacity, standingCapacity, purchaseDeliveryDate, registrationDate, fitnessValidUpto;
	LinearLayout ownerDetailLayout, vehicleDescriptionLayout, weightDesLayout, capacityDesLayout, otherDesLayout;
	TextView transferOwnershipText, changeOfAddressText, hypoAdditionText;
	/**
	 * Filled in updatePurposeViews from the starting Intent. It is null when that extra is absent,
	 * and it is forwarded unchanged to most follow-on screens.
	 */
	ArrayList<Integer> purposeCodeList;
	ImageView duplicateRcImage, changeOfAddressImage, transferOfOwnershipImage, hypoAdditionImage, hypoTerminationImage, hypoContinuationImage;
	/**
	 * Taken from the starting Intent and passed on untouched to every screen that onClick opens.
	 */
	ArrayList<HashMap<String, String>> hythsArray, evHptsArray;
	ImageView feesIcon, dmsImage;
	SessionManager applicationData;
	ArrayList<HypothecationDetails> hptermList;
	ArrayList<InsuranceCompany> insuranceCompanyList;
	ArrayList<InsuranceType> insuranceTypeList;
	SharedPreferences prefs;
	ImageView insuranceIcon, appointmentIcon;
	/**
	 * Matched against entries of "purpose_code_list" in updatePurposeViews. StatusReceiver
	 * compares against the literals 3 to 7, which hold the same values.
	 */
	public final int duplicateRcCode = 3, changeOfAddressCode = 4, transferOfOwnershipCode = 5, hypoAdditionCode = 6, hypoTerminationCode = 7, hypoContinuationCode = 8;
	/**
	 * Used only by StatusReceiver, to match status codes that have no purpose row.
	 */
	public int insuranceCode = 9, dmsCode = 10, appointmentCode = 11, feesCode = 12;
	LinearLayout duplicateRcLayout, changeOfAddressLayout, transferOfOwnerLayout, hypoAdditionLayout, hypoTerminationLayout, hypoContinuationLayout;
	// true while the matching section of the owner dialog is collapsed
	boolean ownerDetailHidden = true;
	boolean vehicleDescriptionHidden = true;
	boolean weightDesHidden = true;
	boolean capacityDesHidden = true;
	boolean otherDesHidden = true;
	boolean appointmentStatus;
	ArrayList<StateItem> stateList;
	/**
	 * Codes of the current spinner choices, written by the spinner listeners and parsed to int by
	 * submitInsurance. They stay null until a spinner reports a selection.
	 */
	String selectedInsuranceType, selectedInsuranceCompany;
	/**
	 * Scratch fields shared by both date-picker handlers. They are overwritten on every calendar
	 * tap, so no value carries over between picks.
	 */
	private int selectedYear, selectedMonth, selectedDay;
	StatusReceiver statusReceiver;
	/**
	 * Created lazily on the first insurance submit and reused after that. onDestroy stops it.
	 */
	private RequestQueue requestQueue;
	static {
		// Runs once when the class loads, before any instance inflates a layout, so AppCompat can
		// use vector drawable resources in the views below.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}
	/**
	 * Each broadcast carries a list of status codes. Every code that has a branch sets that icon's
	 * background to a tick. The receiver never clears a tick, and code 8 has no branch here.
	 */
	class StatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// If the extra is absent this is null. isEmpty then throws, the catch below
				// absorbs the error, and the broadcast changes nothing.
				ArrayList<Integer> applicationStatusList = intent.getIntegerArrayListExtra("Application_Status_List");
				if (!applicationStatusList.isEmpty()) {
					Log.e("its calling", applicationStatusList.toString());
					for (int i = 0; i < applicationStatusList.size(); i++) {
						// The Integer is unboxed for the == test, so the comparison is by value.
						// Example: a list of [3, 11] ticks the duplicate RC icon and the
						// appointment icon, and leaves the rest unchanged.
						if (applicationStatusList.get(i) == 3) {
							duplicateRcImage.setBackground(getResources().getDrawable(R.drawable.ic_tick_icon));
						}
						if (applicationStatusList.get(i) == 4) {
							changeOfAddressImage.setBackground(getResources().getDrawable(R.drawable.ic_tick_icon));
						}
						if (applicationStatusList.get(i) == 5) {
							transferOfOwnershipImage.setBackground(getResources().getDrawable(R.drawable.ic_tick_icon));
						}
						if (applicationStatusList.get(i) == 6) {
							hypoAdditionImage.setBackground(getResources().getDrawable(R.drawable.ic_tick_icon));
						}
						if (applicationStatusList.get(i) == 7) {
							hypoTerminationImage.setBackground(getResources().getDrawable(R.drawable.ic_tick_icon));
						}
						if (applicationStatusList.get(i) == insuranceCode) {
							insuranceIcon.setBackground(getResources().getDrawable(R.drawable.ic_tick_icon));
						}
						if (applicationStatusList.get(i) == dmsCode) {
							dmsImage.setBackground(getResources().getDrawable(R.drawable.ic_tick_icon));
						}

						if (applicationStatusList.get(i) == appointmentCode) {
							Log.e("its calling", applicationStatusList.get(i) + "");
							appointmentIcon.setBackground(getResources().getDrawable(R.drawable.ic_tick_icon));
						}
						if (applicationStatusList.get(i) == feesCode) {
							feesIcon.setBackground(getResources().getDrawable(R.drawable.ic_tick_icon));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Finds the spinner position whose code equals value, ignoring case. With no match it returns
	 * 0, so the spinner falls back to its first entry instead of failing.
	 */
	private int indexOfInsType(String value, ArrayList<InsuranceType> arrayList) {
		for (int i = 0; i < arrayList.size(); i++) {
			if (arrayList.get(i).getCode().equalsIgnoreCase(value)) return i;
		}
		return 0;
	}

	/**
	 * Same lookup as indexOfInsType, over the company list. An unknown code selects position 0.
	 */
	private int indexOfInsCompany(String value, ArrayList<InsuranceCompany> arrayList) {
		for (int i = 0; i < arrayList.size(); i++) {
			if (arrayList.get(i).getCode().equalsIgnoreCase(value)) return i;
		}
		return 0;
	}

	/**
	 * Gives a negative, zero or positive result, as compareTo does, for two yyyy-MM-dd strings.
	 * SimpleDateFormat is lenient by default, so unpadded strings such as those the date pickers
	 * write still parse. If either string fails to parse, a case-insensitive string comparison is
	 * used instead.
	 */
	private int compareDates(String first, String second) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			return format.parse(first).compareTo(format.parse(second));
		} catch (Exception e) {
			return first.compareToIgnoreCase(second);
		}
	}

	/**
	 * Called from every onResume. Any registration failure is only printed, and the screen still
	 * works without live updates.
	 */
	private void registerStatusReceiver() {
		try {
			IntentFilter filter = new IntentFilter();
			// Only broadcasts carrying exactly this action string reach StatusReceiver.
			filter.addAction("com.mparivaha.application_status");
			registerReceiver(statusReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Confirmation shown for both the back key and the toolbar up button. It cannot be cancelled
	 * by touching outside it, so only its two buttons close it, and only OK finishes the activity.
	 */
	public void showExitDialog() {
		final Dialog dialog = new Dialog(StatusActivity.this);
		dialog.setContentView(R.layout.backpress_layout);
		dialog.setCancelable(false);
		// The transparent window background lets the layout's own shape show instead of the
		// default dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		TextView text = dialog.findViewById(R.id.text2);
		Button ok = dialog.findViewById(R.id.ok);
		Button cancle = dialog.findViewById(R.id.cancle);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				finish();
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Hides all eighteen purpose views first, then reveals the ones listed in the Intent, so a row
	 * never appears unless its code is present. For duplicate RC, ownership transfer and
	 * hypothecation addition, the icon is red until SessionManager marks those details as
	 * submitted, and a tick after that.
	 */
	public void updatePurposeViews() {
		if (getIntent() != null) {
			duplicateRcImage.setVisibility(View.GONE);
			changeOfAddressImage.setVisibility(View.GONE);
			transferOfOwnershipImage.setVisibility(View.GONE);
			hypoAdditionImage.setVisibility(View.GONE);
			hypoTerminationImage.setVisibility(View.GONE);
			hypoContinuationImage.setVisibility(View.GONE);
			duplicateRcText.setVisibility(View.GONE);
			changeOfAddressText.setVisibility(View.GONE);
			transferOwnershipText.setVisibility(View.GONE);
			hypoAdditionText.setVisibility(View.GONE);
			hypoTerminationText.setVisibility(View.GONE);
			hypoContinuousText.setVisibility(View.GONE);
			duplicateRcLayout.setVisibility(View.GONE);
			changeOfAddressLayout.setVisibility(View.GONE);
			transferOfOwnerLayout.setVisibility(View.GONE);
			hypoAdditionLayout.setVisibility(View.GONE);
			hypoTerminationLayout.setVisibility(View.GONE);
			hypoContinuationLayout.setVisibility(View.GONE);

			// When this extra is absent the list stays null, and every purpose row remains hidden.
			purposeCodeList = getIntent().getIntegerArrayListExtra("purpose_code_list");
			if (purposeCodeList != null) {
				System.out.println("pur--" + purposeCodeList);
				for (int i = 0; i < purposeCodeList.size(); i++) {
					if (purposeCodeList.get(i) == duplicateRcCode) {
						duplicateRcText.setVisibility(View.VISIBLE);
						duplicateRcLayout.setVisibility(View.VISIBLE);
						duplicateRcImage.setVisibility(View.VISIBLE);
						// The red or tick background depends on the submitted flag that the
						// duplicate-RC screen stores through SessionManager.
						if (!applicationData.getDuplicateRcDetails().isSubmitted()) {
							duplicateRcImage.setBackground(getResources().getDrawable(R.drawable.red_icon));
						} else {
							duplicateRcImage.setBackground(getResources().getDrawable(R.drawable.ic_tick_icon));
						}
					} else if (purposeCodeList.get(i) == changeOfAddressCode) {
						changeOfAddressText.setVisibility(View.VISIBLE);
						changeOfAddressLayout.setVisibility(View.VISIBLE);
						changeOfAddressImage.setVisibility(View.VISIBLE);

					} else if (purposeCodeList.get(i) == transferOfOwnershipCode) {
						transferOwnershipText.setVisibility(View.VISIBLE);
						transferOfOwnerLayout.setVisibility(View.VISIBLE);
						transferOfOwnershipImage.setVisibility(View.VISIBLE);
						if (applicationData.getTransferOwnershipDetails().isSubmitted()) {
							transferOfOwnershipImage.setBackground(getResources().getDrawable(R.drawable.ic_tick_icon));
						} else {
							transferOfOwnershipImage.setBackground(getResources().getDrawable(R.drawable.red_icon));
						}
					} else if (purposeCodeList.get(i) == hypoAdditionCode) {
						hypoAdditionText.setVisibility(View.VISIBLE);
						hypoAdditionLayout.setVisibility(View.VISIBLE);
						hypoAdditionImage.setVisibility(View.VISIBLE);
						if (applicationData.getHypoAdditionDetails().isSubmitted()) {
							hypoAdditionImage.setBackground(getResources().getDrawable(R.drawable.ic_tick_icon));
						} else {
							hypoAdditionImage.setBackground(getResources().getDrawable(R.drawable.red_icon));
						}
					} else if (purposeCodeList.get(i) == hypoTerminationCode) {
						hypoTerminationText.setVisibility(View.VISIBLE);
						hypoTerminationLayout.setVisibility(View.VISIBLE);
						hypoTerminationImage.setVisibility(View.VISIBLE);
					} else if (purposeCodeList.get(i) == hypoContinuationCode) {
						hypoContinuousText.setVisibility(View.INVISIBLE);
						hypoContinuationLayout.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_status);
		progressBar = findViewById(R.id.circular_progress_bar);
		// Animates the bar's progress property from 0 to 100 over 15000 ms, slowing toward the
		// end. It runs on its own and is not tied to any request.
		final ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", 0, 100);
		animation.setDuration(15000);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.start();
		// Created here so that the onResume that follows onCreate has a receiver to register.
		statusReceiver = new StatusReceiver();
		hypoAdditionText = findViewById(R.id.hypo_addition);
		hypoTerminationText = findViewById(R.id.hypo_termination);
		duplicateRcLayout = findViewById(R.id.duplicate_rc_layout);
		changeOfAddressLayout = findViewById(R.id.change_of_address_layout);
		transferOfOwnerLayout = findViewById(R.id.transfer_of_owner_layout);
		hypoAdditionLayout = findViewById(R.id.hypo_addition_layout);
		hypoTerminationLayout = findViewById(R.id.hypo_termination_termination);
		hypoContinuationLayout = findViewById(R.id.hypothecation_continution_layout);
		duplicateRcImage = findViewById(R.id.issue_of_duplicate_rc_textview_image);
		changeOfAddressImage = findViewById(R.id.change_of_address_image);
		transferOfOwnershipImage = findViewById(R.id.transfer_of_ownership_image);
		hypoAdditionImage = findViewById(R.id.hypo_addition_image);
		hypoTerminationImage = findViewById(R.id.hypo_termination_image);
		hypoContinuationImage = findViewById(R.id.hypothecation_continution_image);
		feesIcon = findViewById(R.id.fees_icon);
		dmsImage = findViewById(R.id.dms_image_view);
		duplicateRcText = findViewById(R.id.issue_of_duplicate_rc_textview);
		insuranceIcon = findViewById(R.id.ins_iv);
		appointmentIcon = findViewById(R.id.appointment_iv);
		ownerDetailText = findViewById(R.id.owner_deatil);
		hypoContinuousText = findViewById(R.id.hypo_continous);
		transferOwnershipText = findViewById(R.id.transfer_ownership);
		changeOfAddressText = findViewById(R.id.ca_inrc);

		insuranceDetailCard = findViewById(R.id.insurance_detail);
		dmsCard = findViewById(R.id.dms);
		appointmentCard = findViewById(R.id.appointment);
		feeDetailCard = findViewById(R.id.fee_detail);
		// Every view registered below is handled by this activity's onClick switch.
		duplicateRcText.setOnClickListener(this);
		ownerDetailText.setOnClickListener(this);
		hypoTerminationText.setOnClickListener(this);
		hypoContinuousText.setOnClickListener(this);
		changeOfAddressText.setOnClickListener(this);
		hypoAdditionText.setOnClickListener(this);
		transferOwnershipText.setOnClickListener(this);
		insuranceDetailCard.setOnClickListener(this);
		dmsCard.setOnClickListener(this);
		appointmentCard.setOnClickListener(this);
		feeDetailCard.setOnClickListener(this);
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
		// here.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("Status ");
		// Source of the fields read below. Missing keys come back as the given defaults ("aa", ""
		// or 0), and those values are what the dialogs and follow-on screens receive.
		prefs = getSharedPreferences("my", Context.MODE_PRIVATE);
		applicationData = new SessionManager(StatusActivity.this);
		// These empty lists are replaced a few lines down by the Intent's serializable extras.
		// Those extras can be null when they were not supplied.
		hptermList = new ArrayList<>();
		insuranceCompanyList = new ArrayList<>();
		insuranceTypeList = new ArrayList<>();
		hptermList = (ArrayList<HypothecationDetails>) getIntent().getSerializableExtra("hpterm_list");
		insuranceCompanyList = (ArrayList<InsuranceCompany>) getIntent().getSerializableExtra("inscomy_list");
		insuranceTypeList = (ArrayList<InsuranceType>) getIntent().getSerializableExtra("insTypeList");
		stateList = (ArrayList<StateItem>) getIntent().getSerializableExtra("state_list");
		hythsArray = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("hyths_array");
		evHptsArray = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("evHpts_array");
		applNo = prefs.getString("applNo", "aa");
		stateValue = prefs.getString("stateValue", "aa");
		stateCode = prefs.getString("stateCode", "aa");
		regdNo = prefs.getString("regd_no", "aa");
		chassisNo = prefs.getString("chassis_no", "aa");
		ownerName = prefs.getString("owner_name", "aa");
		fatherName = prefs.getString("father_name", "aa");
		vehicleType = prefs.getString("vehicle_type", "aa");
		vehicleCategory = prefs.getString("vehicle_category", "aa");
		vehicleClass = prefs.getString("vehicle_class", "aa");
		makerModel = prefs.getString("marker_model", "aa");
		bodyType = prefs.getString("body_type", "aa");
		manufactureYear = prefs.getString("manufacture_year", "aa");
		engineNo = prefs.getString("engine_no", "aa");
		vehicleNo = prefs.getString("vehicle_no", "aa");
		unladenWeight = prefs.getString("unladen_weight", "aa");
		vehicleLadenWeight = prefs.getString("laden_weight", "aa");
		vehicleSeatingCapacity = prefs.getString("seating_capacity", "aa");
		sleeperCapacity = prefs.getString("sleeper_capacity", "aa");
		standingCapacity = prefs.getString("standing_capacity", "aa");
		purchaseDeliveryDate = prefs.getString("purchase_delivery_date", "aa");
		registrationDate = prefs.getString("registration_date", "aa");
		fitnessValidUpto = prefs.getString("fitness_valid_upto", "aa");
		chassisNoEt = prefs.getString("chassis_no_et", "aa");
		purcds = prefs.getInt("purcds", 0);
		purcdsName = prefs.getString("purcds_name", "aa");
		id = prefs.getString("id", "aa");
		applicationNumber = prefs.getString("applicationNumber", "aa");
		savedInsuranceType = prefs.getString("insuranceType", "aa");
		savedInsuranceCompany = prefs.getString("insuranceCompany", "aa");
		savedPolicyNumber = prefs.getString("policyNumber", "");
		savedInsuranceFrom = prefs.getString("insuranceFrom", "");
		savedInsuranceUpTo = prefs.getString("insuranceUpTo", "aa");
		savedInsuranceDeclaredValue = prefs.getString("insuranceDeclaredValue", "aa");
		updatedBy = prefs.getString("updatedBy", "aa");
		updatedOn = prefs.getString("updatedOn", "aa");
		isDeleted = prefs.getString("isDeleted", "aa");
		stateCd = prefs.getString("stateCd", "aa");
		offCd = prefs.getString("offCd", "aa");
		// Must run after applicationData and the views are set, because it reads submitted flags
		// and changes view visibility.
		updatePurposeViews();
		appointmentStatus = getIntent().getBooleanExtra("Appointment_status", false);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.issue_of_duplicate_rc_textview:
				intent = new Intent(StatusActivity.this, IssueOfDuplicateInRC.class);
				intent.putExtra("applNo", applNo);
				intent.putExtra("regd_no", regdNo);
				intent.putExtra("state_value", stateValue);
				intent.putExtra("state_code", stateCode);
				intent.putExtra("hpterm_list", hptermList);
				intent.putExtra("inscomy_list", insuranceCompanyList);
				intent.putExtra("insTypeList", insuranceTypeList);
				intent.putExtra("state_list", stateList);
				intent.putExtra("purpose_code_list", purposeCodeList);
				intent.putExtra("ownerSr", getIntent().getStringExtra("ownerSr"));
				intent.putExtra("hyths_array", hythsArray);
				intent.putExtra("evHpts_array", evHptsArray);
				break;
			case R.id.ca_inrc:
				// This activity is finished after the start, so leaving the change-of-address
				// screen does not return here.
				Intent intent2 = new Intent(this, CAActivity1.class);
				intent2.putExtra("applNo", applNo);
				intent2.putExtra("regd_no", regdNo);
				intent2.putExtra("state_list", stateList);
				intent2.putExtra("state_value", stateValue);
				intent2.putExtra("officeCode", offCd);
				intent2.putExtra("hpterm_list", hptermList);
				intent2.putExtra("inscomy_list", insuranceCompanyList);
				intent2.putExtra("insTypeList", insuranceTypeList);
				intent2.putExtra("purpose_code_list", purposeCodeList);
				intent2.putExtra("ownerSr", getIntent().getStringExtra("ownerSr"));
				intent2.putExtra("hyths_array", hythsArray);
				intent2.putExtra("evHpts_array", evHptsArray);
				startActivity(intent2);
				finish();
				return;
			case R.id.hypo_addition:
				// Without "ownerSr" in the starting Intent, tapping this row does nothing.
				if (getIntent().getStringExtra("ownerSr") != null) {
					intent2 = new Intent(this, HypoAdddition.class);
					intent2.putExtra("applNo", applNo);
					intent2.putExtra("regd_no", regdNo);
					intent2.putExtra("state_list", stateList);
					intent2.putExtra("officeCode", offCd);
					intent2.putExtra("state_code", stateCode);
					intent2.putExtra("state_value", stateValue);
					intent2.putExtra("ownerSr", getIntent().getStringExtra("ownerSr"));
					intent2.putExtra("hyths_array", hythsArray);
					intent2.putExtra("evHpts_array", evHptsArray);
					startActivity(intent2);
				}
				return;
			case R.id.dms:
				intent = new Intent(this, DMSActivity.class);
				intent.putExtra("applNo", applNo);
				intent.putExtra("regd_no", regdNo);
				intent.putExtra("state_value", stateValue);
				intent.putExtra("state_code", stateCode);
				// Sent as a String here, unlike the appointment case, which sends the int.
				intent.putExtra("purcds", purcds + "");
				intent.putExtra("purcds_name", purcdsName);
				intent.putExtra("purpose_code_list", purposeCodeList);
				intent.putExtra("hyths_array", hythsArray);
				intent.putExtra("evHpts_array", evHptsArray);
				break;
			case R.id.transfer_ownership:
				intent = new Intent(this, TOA1Activity.class);
				intent.putExtra("applNo", applNo);
				intent.putExtra("regd_no", regdNo);
				intent.putExtra("state_value", stateValue);
				intent.putExtra("state_list", stateList);
				intent.putExtra("officeCode", offCd);
				intent.putExtra("hpterm_list", hptermList);
				intent.putExtra("inscomy_list", insuranceCompanyList);
				intent.putExtra("insTypeList", insuranceTypeList);
				intent.putExtra("purpose_code_list", purposeCodeList);
				intent.putExtra("ownerSr", getIntent().getStringExtra("ownerSr"));
				intent.putExtra("hyths_array", hythsArray);
				intent.putExtra("evHpts_array", evHptsArray);
				break;
			case R.id.hypo_termination:
				intent = new Intent(this, HpothecationTermActivity.class);
				intent.putExtra("applNo", applNo);
				intent.putExtra("regd_no", regdNo);
				intent.putExtra("state_value", stateValue);
				intent.putExtra("state_code", stateCode);
				intent.putExtra("purcds", purcds + "");
				intent.putExtra("purcds_name", purcdsName);
				intent.putExtra("chassis_no_et", chassisNoEt);
				intent.putExtra("hpterm_list", hptermList);
				intent.putExtra("hyths_array", hythsArray);
				intent.putExtra("evHpts_array", evHptsArray);
				intent.putExtra("state_list", stateList);
				break;
			case R.id.insurance_detail:
				showInsuranceDialog();
				return;
			case R.id.owner_deatil:
				showOwnerDialog();
				return;
			case R.id.appointment:
				intent = new Intent(StatusActivity.this, AppointMentActivity.class);
				// This screen receives the application number under the lowercase key "applno",
				// while the other screens get "applNo".
				intent.putExtra("applno", applNo);
				intent.putExtra("purcds_name", purcdsName);
				intent.putExtra("id", id);
				intent.putExtra("applicationNumber", applicationNumber);
				intent.putExtra("insuranceType", savedInsuranceType);
				intent.putExtra("insuranceCompany", savedInsuranceCompany);
				intent.putExtra("policyNumber", savedPolicyNumber);
				intent.putExtra("insuranceFrom", savedInsuranceFrom);
				intent.putExtra("insuranceUpTo", savedInsuranceUpTo);
				intent.putExtra("insuranceDeclaredValue", savedInsuranceDeclaredValue);
				intent.putExtra("updatedBy", updatedBy);
				intent.putExtra("updatedOn", updatedOn);
				intent.putExtra("isDeleted", isDeleted);
				intent.putExtra("stateCd", stateCd);
				intent.putExtra("offCd", offCd);
				intent.putExtra("purcds", purcds);
				intent.putExtra("purpose_code_list", purposeCodeList);
				intent.putExtra("hyths_array", hythsArray);
				intent.putExtra("evHpts_array", evHptsArray);
				break;
			case R.id.fee_detail:
				intent = new Intent(StatusActivity.this, FeesDetails.class);
				intent.putExtra("purpose_code_list", purposeCodeList);
				intent.putExtra("state_value", stateValue);
				intent.putExtra("applNo", applNo);
				intent.putExtra("regd_no", regdNo);
				intent.putExtra("hyths_array", hythsArray);
				intent.putExtra("evHpts_array", evHptsArray);
				break;
			default:
				return;
		}
		// Reached only by the cases that break out of the switch with intent set.
		startActivity(intent);
	}

	@SuppressLint("SetTextI18n")
	@TargetApi(19)
	private void showInsuranceDialog() {
		Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.insurance_dialog_layout);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		TextView vehNo = dialog.findViewById(R.id.vehicle_no);
		TextView state = dialog.findViewById(R.id.state_tv);
		Spinner insType = dialog.findViewById(R.id.insurance_type);
		Spinner insCompany = dialog.findViewById(R.id.insurance_company);
		EditText policyNumber = dialog.findViewById(R.id.et_policy);
		EditText insuranceFrom = dialog.findViewById(R.id.et_from);
		EditText insuranceUpTo = dialog.findViewById(R.id.et_to);
		EditText insuranceDeclaredValue = dialog.findViewById(R.id.ins_dec_value);
		ImageView icon_cancle = dialog.findViewById(R.id.dialog_cancel);
		ImageView fromCalendarIcon = dialog.findViewById(R.id.calander_iv);
		ImageView upToCalendarIcon = dialog.findViewById(R.id.calander_iv2);
		Button submit = dialog.findViewById(R.id.submit);
		// Stays "" only if formatting fails. The zero-padded yyyy-MM-dd text is then compared
		// against the stored end date.
		String todayDate="";
		try {
			todayDate = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
		}catch (Exception e){
			e.printStackTrace();
		}

		// A spinner gets an adapter only when its list has entries. Without one it reports no
		// selection, and the matching selected code stays null.
		if (insuranceCompanyList.size() > 0) {
			insCompany.setAdapter(new InsuranceCompanyAdapter(this, insuranceCompanyList));
		}
		if (insuranceTypeList.size() > 0) {
			insType.setAdapter(new InsuranceTypeAdapter(this, insuranceTypeList));
		}
		if (AppUtils.isValid(regdNo)) {
			vehNo.setText(regdNo);
		}
		if (AppUtils.isValid(stateValue)) {
			state.setText(stateValue);
		}
		if (AppUtils.isValid(applicationData)) {
			boolean editable = true;
			// For submitted details, every field is pre-filled from the session copy written after
			// a saved draft.
			if (applicationData.getInsuranceDetails().isSubmitted()) {
				if (AppUtils.isValid(applicationData.getInsuranceDetails().getPolicyNumber())) {
					policyNumber.setText(applicationData.getInsuranceDetails().getPolicyNumber());

				} else {
					policyNumber.setText("");

				}

				if (AppUtils.isValid(applicationData.getInsuranceDetails().getInsuranceDeclaredValue())) {
					insuranceDeclaredValue.setText(applicationData.getInsuranceDetails().getInsuranceDeclaredValue());
				}
				if (AppUtils.isValid(applicationData.getInsuranceDetails().getInsuranceFrom())) {
					insuranceFrom.setText(applicationData.getInsuranceDetails().getInsuranceFrom());
				}
				if (AppUtils.isValid(applicationData.getInsuranceDetails().getInsuranceUpTo())) {
					insuranceUpTo.setText(applicationData.getInsuranceDetails().getInsuranceUpTo());
				}

				if (AppUtils.isValid(applicationData.getInsuranceDetails().getInsuranceType())) {
					insType.setSelection(indexOfInsType(applicationData.getInsuranceDetails().getInsuranceType(), insuranceTypeList));
				}
				if (AppUtils.isValid(applicationData.getInsuranceDetails().getInsuranceCompany())) {
					insCompany.setSelection(indexOfInsCompany(applicationData.getInsuranceDetails().getInsuranceCompany(), insuranceCompanyList));
				}

				// insurance still valid: the form stays read-only
				if(compareDates(todayDate, applicationData.getInsuranceDetails().getInsuranceUpTo())<0) {
					// Removing the click listeners and disabling both calendar icons stops any
					// date picker from opening. setFocusable(false) keeps the two text fields from
					// taking input.
					submit.setVisibility(View.GONE);
					policyNumber.setFocusable(false);
					insuranceDeclaredValue.setFocusable(false);
					fromCalendarIcon.setOnClickListener(null);
					upToCalendarIcon.setOnClickListener(null);
					upToCalendarIcon.setEnabled(false);
					fromCalendarIcon.setEnabled(false);
					editable = false;
				}else {
					// When today equals or follows the stored end date, cover can be renewed, so
					// the submit button is shown and the form stays editable.
					submit.setVisibility(View.VISIBLE);

				}

			} else {
				 // Not yet submitted, so fields come from the values saved in preferences.
				 if ( AppUtils.isValid(savedPolicyNumber)) {
					Log.e("result", "under condition");
					policyNumber.setText(savedPolicyNumber);
				} else {
					policyNumber.setText("");
				}
				 if ( AppUtils.isValid(savedInsuranceFrom)) {
					try {
						// The saved dates are epoch milliseconds in string form and are shown here
						// as yyyy-MM-dd. A non-numeric value such as the "aa" default throws, the
						// exception is printed, and the field is left empty.
						insuranceFrom.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(savedInsuranceFrom))));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				 if ( AppUtils.isValid(savedInsuranceUpTo)) {
					try {
						insuranceUpTo.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(savedInsuranceUpTo))));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				 if ( AppUtils.isValid(savedInsuranceDeclaredValue)) {
					insuranceDeclaredValue.setText(savedInsuranceDeclaredValue);
				}

				// This branch compares the raw strings character by character instead of going
				// through compareDates. It still reads the session's end date, not the preference
				// copy.
				if(todayDate.compareToIgnoreCase(applicationData.getInsuranceDetails().getInsuranceUpTo())<0) {
					submit.setVisibility(View.GONE);
					policyNumber.setFocusable(false);
					insuranceDeclaredValue.setFocusable(false);
					fromCalendarIcon.setOnClickListener(null);
					fromCalendarIcon.setEnabled(false);
					upToCalendarIcon.setOnClickListener(null);
					upToCalendarIcon.setEnabled(false);
					editable = false;

				}else {
					submit.setVisibility(View.VISIBLE);
				}
			}

			// setFocusableInTouchMode(true) also makes the fields focusable again, and the
			// calendar icons keep the listeners attached below.
			if (editable) {
				policyNumber.setFocusableInTouchMode(true);
				insuranceDeclaredValue.setFocusableInTouchMode(true);
				upToCalendarIcon.setEnabled(true);
				fromCalendarIcon.setEnabled(true);
			}
		}
		insType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// Spinners normally report their initial selection as well, so this field is set
				// once the dialog lays out, even if the user never touches the spinner.
				selectedInsuranceType = insuranceTypeList.get(position).getCode();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		insCompany.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				selectedInsuranceCompany = insuranceCompanyList.get(position).getCode();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		fromCalendarIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The from-date picker always opens on the current day, whatever the field already
				// holds.
				Calendar mcurrentDate = Calendar.getInstance();
				selectedYear = mcurrentDate.get(Calendar.YEAR);
				selectedMonth = mcurrentDate.get(Calendar.MONTH);
				selectedDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
				new DatePickerDialog(StatusActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					@SuppressLint("SetTextI18n")
					public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
						// DatePicker months are 0-based, hence month + 1. No zero padding is
						// added: picking the fifth of March writes year-3-5 as the from-date and
						// (year+1)-3-5 as the up-to date, so one year of cover is filled in
						// automatically.
						insuranceFrom.setText(year+"-"+ ( month + 1) + "-" + dayOfMonth);
						insuranceUpTo.setText((year+1) + "-" + (month+1) + "-" + dayOfMonth);
					}
				}, selectedYear, selectedMonth, selectedDay).show();
			}
		});
		upToCalendarIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Calendar mcurrentDate = Calendar.getInstance();
				// The up-to picker starts from the entered from-date when there is one. If parsing
				// fails, the calendar stays on today.
				if (insuranceFrom.getText().toString().length() > 0) {
					String s = insuranceFrom.getText().toString();
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					try {
						mcurrentDate.setTime(format.parse(s));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Moves one day past the from-date. Calendar.add carries across boundaries, so a
				// from-date on 31 December gives 1 January of the next year.
				mcurrentDate.add(Calendar.DAY_OF_YEAR, 1);
				selectedYear = mcurrentDate.get(Calendar.YEAR);
				selectedMonth = mcurrentDate.get(Calendar.MONTH);
				selectedDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog mDatePicker = new DatePickerDialog(StatusActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					@SuppressLint("SetTextI18n")
					public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
						insuranceUpTo.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
					}
				}, selectedYear, selectedMonth, selectedDay);
				// Days on or before the from-date cannot be picked, so the end date always follows
				// the start.
				mDatePicker.getDatePicker().setMinDate(mcurrentDate.getTimeInMillis());
				mDatePicker.show();
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Checks the fields in order and flags only the first empty one. The spinner
				// choices are not checked here.
				if (TextUtils.isEmpty(policyNumber.getText().toString())) {
					policyNumber.setError("Policy number field cannot be left blank.");
				}else if(TextUtils.isEmpty(insuranceFrom.getText().toString())){
					insuranceFrom.setError("Insurance from field cannot be left blank.");
				}else if(TextUtils.isEmpty(insuranceUpTo.getText().toString())){
					insuranceUpTo.setError("Insurance UpTo field cannot be left blank.");
				}else if(TextUtils.isEmpty(insuranceDeclaredValue.getText().toString())){
					insuranceDeclaredValue.setError("Insurance declared value field cannot be left blank.");
				}else{
					// The dialog is passed along so it can be closed once the server confirms a
					// saved draft.
					submitInsurance(policyNumber.getText().toString(),insuranceFrom.getText().toString(),insuranceUpTo.getText().toString(),insuranceDeclaredValue.getText().toString(),dialog);
				}
			}
		});

		icon_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * Builds the JSON body, posts it, and acts on the server's msg.message. offCd and the two
	 * selected codes must parse as integers. If any is "aa", null or other non-numeric text,
	 * parseInt throws before the request is queued, and the outer catch shows the generic error.
	 */
	private void submitInsurance(String policyNumber, String insuranceFrom, String insuranceUpTo, String insuranceDeclaredValue,Dialog dialog) {
		try {
			ProgressDialog progressDialog=new ProgressDialog(this);
			progressDialog.setMessage("Please wait ..");
			progressDialog.setCancelable(false);
			// A single queue is kept for the activity's lifetime instead of creating one for each
			// submit.
			if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
			JSONObject object=new JSONObject();
			object.put("applicationNumber",applNo);
			object.put("stateCd",stateCode);
			object.put("offCd",Integer.parseInt(offCd));
			object.put("insuranceDeclaredValue",insuranceDeclaredValue);
			object.put("policyNumber",policyNumber);
			object.put("insuranceFrom",insuranceFrom);
			object.put("insuranceType",Integer.parseInt(selectedInsuranceType));
			object.put("insuranceCompany",Integer.parseInt(selectedInsuranceCompany));
			object.put("insuranceUpTo",insuranceUpTo);
			Log.i("Object",object.toString());
			JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10/evahanws/apis/services/uptInsDetails/", object, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					progressDialog.dismiss();
					Log.i("Response",response.toString());
					// Only a response with a "msg" object is examined. Anything else shows the
					// generic retry message.
					if (response.has("msg")){
						try {
							JSONObject object1=response.getJSONObject("msg");
							int statusCode=object1.getInt("statusCode");
							// Under status 200, three message keys are handled. Only
							// "data.saved.draft.type" stores anything, and the other two just show
							// the server's developerMessage.
							if (statusCode==200){
								if (object1.getString("message").equalsIgnoreCase("InsuranceUpTo.not.less")){
									showMessage(object1.getString("developerMessage"));
								}else if (object1.getString("message").equalsIgnoreCase("ins.duplicate.policyno")){
									showMessage(object1.getString("developerMessage"));
								}else if (object1.getString("message").equalsIgnoreCase("data.saved.draft.type")){
									// Holds what was just submitted, plus the chosen codes, in the
									// session. The next opening of the dialog pre-fills from it
									// and locks the form while the new end date lies ahead.
									InsuranceDetails details = new InsuranceDetails();
									details.setSubmitted(true);
									details.setInsuranceFrom(insuranceFrom);
									details.setInsuranceUpTo(insuranceUpTo);
									details.setInsuranceDeclaredValue(insuranceDeclaredValue);
									details.setPolicyNumber(policyNumber);
									details.setInsuranceType(selectedInsuranceType);
									details.setInsuranceCompany(selectedInsuranceCompany);
									applicationData.setInsuranceDetails(details);
									// This sets the icon's image, whereas StatusReceiver and
									// updatePurposeViews change the background of their icons.
									insuranceIcon.setImageResource(R.drawable.ic_tick_icon);
									showMessageAndCancel(object1.getString("developerMessage"),dialog);
								}
							}
							// A 400 status is reported only for a duplicate policy number. Any
							// other status, or an unknown message, closes the progress dialog
							// without further feedback.
							if (statusCode==400&&object1.getString("message").equalsIgnoreCase("ins.duplicate.policyno")){
								showMessage(object1.getString("developerMessage"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						showMessage(getResources().getString(R.string.something_please_try_after_some_time));
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					progressDialog.dismiss();
					showMessage(getResources().getString(R.string.something_please_try_after_some_time));
				}
			});
			// 30000 ms timeout, one retry, backoff multiplier 1.0. Volley grows the timeout by
			// timeout × multiplier, so the retry waits 30000 + 30000 × 1.0 = 60000 ms, and the
			// error listener can fire up to about 90 s after the tap.
			jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
			// Shown just before queuing and not cancellable, so it blocks the screen until one of
			// the listeners dismisses it.
			progressDialog.show();
			requestQueue.add(jsonObjectRequest);
		}catch (Exception e){
			e.printStackTrace();
			showMessage(getResources().getString(R.string.something_please_try_after_some_time));
		}
	}

	/**
	 * Shows one message in a non-cancellable dialog. Only its OK button closes it.
	 */
	public void showMessage(String msg) {
		final Dialog vdialog = new Dialog(StatusActivity.this);
		vdialog.setContentView(R.layout.validation_diloge);
		vdialog.setCancelable(false);
		vdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		vdialog.show();
		TextView msg_tv = vdialog.findViewById(R.id.text2);
		Button submit = vdialog.findViewById(R.id.ok);
		msg_tv.setText(msg);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				vdialog.dismiss();
			}
		});
	}
	/**
	 * Like showMessage, but OK also cancels the passed dialog. This closes the insurance form
	 * after a successful save.
	 */
	public void showMessageAndCancel(String msg,Dialog dialog1) {
		final Dialog vdialog = new Dialog(StatusActivity.this);
		vdialog.setContentView(R.layout.validation_diloge);
		vdialog.setCancelable(false);
		vdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		vdialog.show();
		TextView msg_tv = vdialog.findViewById(R.id.text2);
		Button submit = vdialog.findViewById(R.id.ok);
		msg_tv.setText(msg);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				vdialog.dismiss();
				dialog1.cancel();
			}
		});
	}

	@SuppressLint("SetTextI18n")
	@TargetApi(19)
	private void showOwnerDialog() {
		Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.owner_dialog_layout);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		// The activity title reads "Owner Details" while the dialog is up. The dismiss listener
		// below restores "Status ", and Dialog.cancel also ends in dismiss, so the cancel icon
		// restores the title too.
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("Owner Details");
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				setTitle("Status ");
			}
		});
		// Reset on each opening so that the first tap on every card of the new dialog takes the
		// expand branch.
		ownerDetailHidden = true;
		vehicleDescriptionHidden = true;
		weightDesHidden = true;
		capacityDesHidden = true;
		otherDesHidden = true;

		CardView owner_cardView = dialog.findViewById(R.id.owner_card);
		CardView veh_cardView = dialog.findViewById(R.id.vehicle_desc_card);
		CardView weightCardView = dialog.findViewById(R.id.weight_desc);
		CardView capacityCardView = dialog.findViewById(R.id.capacity_desc);
		CardView otherCardView = dialog.findViewById(R.id.other_desc);

		EditText owner_NAME = dialog.findViewById(R.id.owner_name);
		EditText father_NAME = dialog.findViewById(R.id.son);
		EditText veh_type = dialog.findViewById(R.id.vehicle_type);
		EditText veh_category = dialog.findViewById(R.id.vehicle_category);
		EditText veh_class = dialog.findViewById(R.id.vehicle_class);
		EditText maker_model = dialog.findViewById(R.id.maker_model);
		EditText body_type = dialog.findViewById(R.id.body_type);
		EditText manufacture_year = dialog.findViewById(R.id.manufacture_year);
		EditText engine_no = dialog.findViewById(R.id.engine_no);
		EditText chassis_no = dialog.findViewById(R.id.chassis_no);
		EditText vehicle_no = dialog.findViewById(R.id.vehicle_no);
		EditText unladenWeightField = dialog.findViewById(R.id.unladen_weight);
		EditText ladenWeight = dialog.findViewById(R.id.laden_weight);
		EditText seatingCapacity = dialog.findViewById(R.id.seating_capacity);
		EditText sleeper_capacity = dialog.findViewById(R.id.sleeper_capacity);
		EditText standing_capacity = dialog.findViewById(R.id.standing_capacity);
		EditText purchase_delivery_date = dialog.findViewById(R.id.purchase_delivery_date);
		EditText registration_date = dialog.findViewById(R.id.registration_date);
		EditText fitness_valid_upto = dialog.findViewById(R.id.fitness_valid_upto);
		ImageView owner_iv = dialog.findViewById(R.id.owner_iv);
		ImageView veh_iv = dialog.findViewById(R.id.vehicle_iv);
		ImageView weight_iv = dialog.findViewById(R.id.weight_iv);
		ImageView capacity_iv = dialog.findViewById(R.id.capacity_iv);
		ImageView other_iv = dialog.findViewById(R.id.other_iv);
		ImageView icon_cancle = dialog.findViewById(R.id.dialog_cancel);
		// Kept in fields so the click listeners below can reach them. They are replaced each time
		// the dialog opens.
		ownerDetailLayout = dialog.findViewById(R.id.owner_detail_layout);
		vehicleDescriptionLayout = dialog.findViewById(R.id.vehicle_description_layout);
		weightDesLayout = dialog.findViewById(R.id.weight_des_layout);
		capacityDesLayout = dialog.findViewById(R.id.capacity_des_layout);
		otherDesLayout = dialog.findViewById(R.id.other_des_layout);
		icon_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		// Toggles one section. Expanding makes it visible, fades it in and shows an up arrow.
		// Collapsing hides it, fades it out and shows a down arrow. The flag records the new
		// state.
		owner_cardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (ownerDetailHidden) {
					ownerDetailLayout.setVisibility(View.VISIBLE);
					Animation na = AnimationUtils.loadAnimation(StatusActivity.this, R.anim.fadein);
					ownerDetailLayout.startAnimation(na);
					owner_iv.setBackgroundResource(R.drawable.up_arrow);
					ownerDetailHidden = false;
					return;
				}
				ownerDetailLayout.setVisibility(View.GONE);
				Animation a = AnimationUtils.loadAnimation(StatusActivity.this, R.anim.fadeout);
				ownerDetailLayout.startAnimation(a);
				owner_iv.setBackgroundResource(R.drawable.down_arrow);
				ownerDetailHidden = true;
			}
		});
		veh_cardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (vehicleDescriptionHidden) {
					vehicleDescriptionLayout.setVisibility(View.VISIBLE);
					Animation na = AnimationUtils.loadAnimation(StatusActivity.this, R.anim.fadein);
					vehicleDescriptionLayout.startAnimation(na);
					veh_iv.setBackgroundResource(R.drawable.up_arrow);
					vehicleDescriptionHidden = false;
					return;
				}
				vehicleDescriptionLayout.setVisibility(View.GONE);
				Animation a = AnimationUtils.loadAnimation(StatusActivity.this, R.anim.fadeout);
				vehicleDescriptionLayout.startAnimation(a);
				veh_iv.setBackgroundResource(R.drawable.down_arrow);
				vehicleDescriptionHidden = true;
			}
		});
		weightCardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (weightDesHidden) {
					weightDesLayout.setVisibility(View.VISIBLE);
					Animation na = AnimationUtils.loadAnimation(StatusActivity.this, R.anim.fadein);
					weightDesLayout.startAnimation(na);
					weight_iv.setBackgroundResource(R.drawable.up_arrow);
					weightDesHidden = false;
					return;
				}
				weightDesLayout.setVisibility(View.GONE);
				Animation a = AnimationUtils.loadAnimation(StatusActivity.this, R.anim.fadeout);
				weightDesLayout.startAnimation(a);
				weight_iv.setBackgroundResource(R.drawable.down_arrow);
				weightDesHidden = true;
			}
		});
		capacityCardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (capacityDesHidden) {
					capacityDesLayout.setVisibility(View.VISIBLE);
					Animation na = AnimationUtils.loadAnimation(StatusActivity.this, R.anim.fadein);
					capacityDesLayout.startAnimation(na);
					capacity_iv.setBackgroundResource(R.drawable.up_arrow);
					capacityDesHidden = false;
					return;
				}
				capacityDesLayout.setVisibility(View.GONE);
				Animation a = AnimationUtils.loadAnimation(StatusActivity.this, R.anim.fadeout);
				capacityDesLayout.startAnimation(a);
				capacity_iv.setBackgroundResource(R.drawable.down_arrow);
				capacityDesHidden = true;
			}
		});
		otherCardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (otherDesHidden) {
					otherDesLayout.setVisibility(View.VISIBLE);
					Animation na = AnimationUtils.loadAnimation(StatusActivity.this, R.anim.fadein);
					otherDesLayout.startAnimation(na);
					other_iv.setBackgroundResource(R.drawable.up_arrow);
					otherDesHidden = false;
					return;
				}
				otherDesLayout.setVisibility(View.GONE);
				Animation a = AnimationUtils.loadAnimation(StatusActivity.this, R.anim.fadeout);
				otherDesLayout.startAnimation(a);
				other_iv.setBackgroundResource(R.drawable.down_arrow);
				otherDesHidden = true;
			}
		});
		// Concatenating with "" turns a null value into the text "null". Keys missing from
		// preferences show "aa".
		owner_NAME.setText("" + ownerName);
		father_NAME.setText("" + fatherName);
		veh_type.setText("" + vehicleType);
		veh_category.setText("" + vehicleCategory);
		veh_class.setText("" + vehicleClass);
		maker_model.setText("" + makerModel);
		body_type.setText("" + bodyType);
		manufacture_year.setText("" + manufactureYear);
		engine_no.setText("" + engineNo);
		chassis_no.setText("" + chassisNo);
		vehicle_no.setText("" + vehicleNo);
		unladenWeightField.setText("" + unladenWeight);
		ladenWeight.setText("" + vehicleLadenWeight);
		seatingCapacity.setText("" + vehicleSeatingCapacity);
		// Only sleeper capacity maps the literal string "null" to an empty field.
		sleeper_capacity.setText("null".equals(sleeperCapacity) ? "" : "" + sleeperCapacity);
		standing_capacity.setText("" + standingCapacity);
		purchase_delivery_date.setText("" + purchaseDeliveryDate);
		registration_date.setText("" + registrationDate);
		fitness_valid_upto.setText("" + fitnessValidUpto);
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (requestQueue != null) requestQueue.stop();
		unregisterReceiver(statusReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up button goes through the same exit confirmation as the back key. Returning true
		// marks every item as handled.
		if (item.getItemId() == android.R.id.home) showExitDialog();
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		startStatusService(applNo);
		registerStatusReceiver();
	}

	@Override
	public void onBackPressed() {
		showExitDialog();
	}

	/**
	 * Hands the application number to BackgroundStatusService under "application_no" through its
	 * static enqueueWork.
	 */
	public void startStatusService(String s) {
		Intent i = new Intent(this, BackgroundStatusService.class);
		i.putExtra("application_no", s);
		BackgroundStatusService.enqueueWork(StatusActivity.this, i);
	}

}
