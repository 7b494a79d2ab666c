/*
 * Drives the appointment screen for one application number received through the launching intent,
 * and follows one of two paths depending on what the server returns. onCreate reads the intent
 * extras and calls requestAppointmentDetails. A fresh reply fills the read-only vehicle form, and
 * the calendar icon then leads to a date picker bounded by minDate and maxDate, a list of
 * available slots for that date, and a booking request. An "already booked" reply instead opens a
 * full-screen reschedule dialog, which can fetch reschedule bounds and post a new date, or print a
 * receipt through the print dialog, createReceiptPdf and a PDF viewer. All requests share one
 * lazily created Volley queue, and the callbacks store server values in fields that later dialogs
 * and the PDF read, so each of those steps depends on the earlier reply having arrived.
 */
package com.selteza.mparivahan.shobhitwork.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.CMYKColor;
import com.itextpdf.text.pdf.PdfWriter;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.network.ConnectionChecker;
import com.selteza.mparivahan.shobhitwork.adapter.AppointmentSlotAdapter;
import com.selteza.mparivahan.shobhitwork.adapter.AvailableSlotAdapter;
import com.selteza.mparivahan.shobhitwork.model.AppointmentSlot;
import com.selteza.mparivahan.shobhitwork.model.AvailableSlot;
import com.selteza.mparivahan.utility.AppUtils;
import com.selteza.mparivahan.utility.PdfUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds both the booking form and every value parsed from server replies. Volley delivers its
 * callbacks on the main thread, so the fields are written and read on the same thread, but only
 * after the matching reply has arrived.
 */
public class AppointMentActivity extends AppCompatActivity {
    Toolbar toolbar;
    RecyclerView bookRecyclerView;
    ImageView calendarIv;
    /**
     * The picker fields are reset to today's year, zero-based month and day each time a date
     * picker opens, and are used as its initial selection.
     */
    int pickerYear;
    int pickerDay;
    int pickerMonth;
    /**
     * Kept as a field rather than a local so that the booking callbacks nested in showSlotDialog
     * can close the current slot list. Each showSlotDialog call replaces it.
     */
    Dialog slotDialog;
    /**
     * The activity-level spinner is toggled by the details, reschedule-date and reschedule
     * requests. The slot and print dialogs declare a local bar of their own that shadows this one.
     */
    ProgressBar progressBar;
    /**
     * Rebuilt from scratch on each available-slots reply and handed to AvailableSlotAdapter.
     */
    ArrayList<AvailableSlot> slots;
    String recordId;
    String applicationNumber;
    String insuranceType;
    String insuranceCompany;
    String policyNumber;
    String insuranceFrom;
    String insuranceUpTo;
    String insuranceDeclaredValue;
    String updatedBy;
    String updatedOn;
    String isDeleted;
    String stateCode;
    String officeCode;
    /**
     * Bounds for the booking date picker, taken from a fresh details reply and parsed as
     * MM/dd/yyyy when the calendar icon is tapped.
     */
    String minDate;
    String maxDate;
    /**
     * Bounds for the reschedule date picker, stored by fetchRescheduleDates just before it opens
     * showRescheduleDateDialog.
     */
    String rescheduleMinDate;
    String rescheduleMaxDate;
    /**
     * The fields from here to registrationNumber are filled only by the "already booked" branch of
     * the details reply. The reschedule dialog, the print dialog and createReceiptPdf all read
     * them.
     */
    String apptId;
    String appointmentDate;
    String officeAddress1;
    String officeName;
    String pinCode;
    String applNo;
    String vehicleClassDesc;
    String ownerName;
    String bodyType;
    String seatingCapacity;
    String chassisNumber;
    /**
     * Holds epoch milliseconds as text. It is shown through formatDate as yyyy-MM-dd.
     */
    String opDate;
    String purcdsName;
    String registrationNumber;
    /**
     * The purpose code extra defaults to 0 when the intent does not carry it.
     */
    int purcdsCode;
    ConnectionChecker connectionChecker;
    EditText applNoEdit;
    EditText ownerNameEdit;
    EditText fatherNameEdit;
    EditText purchaseDateEdit;
    EditText vehicleClassEdit;
    EditText chassisNumberEdit;
    EditText engineNumberEdit;
    EditText makerEdit;
    EditText modelEdit;
    EditText manufactureYearEdit;
    EditText selectDateEdit;
    /**
     * Static, so it outlives this activity instance. Each printReceipt reply replaces it, and
     * createReceiptPdf iterates it to write the slot rows.
     */
    public static ArrayList<AppointmentSlot> appointmentSlots;
    ArrayList<Integer> purposeCodeList;
    LinearLayout ownerLinear;
    /**
     * Set to this activity in onCreate. It is used to build the FileProvider URI and to start the
     * PDF viewer.
     */
    Context appContext;
    /**
     * Created on first use by getRequestQueue, then stopped and cleared in onDestroy.
     */
    RequestQueue appRequestQueue;

    //for Time Conversion
    public static String formatSlotTime(long timeInSeconds) {
        // Treats the input as seconds since midnight and keeps only hours and minutes. For
        // example, 34200 gives 34200/3600 = 9 hours and (34200/60)%60 = 30 minutes, which formats
        // as "9:30".
        long secondsRemainder = timeInSeconds % 60;
        long minutes = (timeInSeconds / 60) % 60;
        long hours = (timeInSeconds / 3600) % 24;
        // Hours are not padded and wrap at 24, while minutes always take two digits. So 3900
        // seconds gives "1:05".
        return String.format("%d:%02d", hours, minutes);
    }

    List<HashMap<String, String>> records = new ArrayList<>();

    /**
     * Hidden in onCreate, made visible once the details reply arrives, and made invisible again
     * when the reschedule dialog covers the screen.
     */
    LinearLayout rootLayout;

    /**
     * Uses the device's default locale and time zone. For example, 0 with "yyyy-MM-dd" gives
     * "1970-01-01" in a UTC time zone.
     */
    public static String formatDate(long dateLong, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateLong);
        return dateFormat.format(calendar.getTime());

    }

    /**
     * Every request in this activity goes through this one queue, built on the application
     * context. Once onDestroy clears the field, a later call would build a fresh queue.
     */
    private RequestQueue getRequestQueue() {
        if (appRequestQueue == null) {
            appRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return appRequestQueue;
    }

    /**
     * Posts only the application number. Which screen appears next depends on whether the reply
     * carries a responseMessage object.
     */
    private void requestAppointmentDetails() {
        try {
            progressBar.setVisibility(View.VISIBLE);
            RequestQueue requestQueue = getRequestQueue();
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("applNo", applNo);
            Log.i("appt_request", jsonObject.toString());
            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (Request.Method.POST, "https://203.0.113.10/evahanws/apis/services/apptDtls/", jsonObject, new Response.Listener<org.json.JSONObject>() {
                        @Override
                        public void onResponse(org.json.JSONObject response) {
                            progressBar.setVisibility(View.GONE);
                            rootLayout.setVisibility(View.VISIBLE);
                            Log.i("appt_res", response.toString());
                            try {
                                // The application number is shown in both branches. A missing key
                                // throws JSONException, which is only logged, so the rest of the
                                // handler is skipped and the form stays visible with empty fields.
                                applNoEdit.setText("" + response.getString("applNo"));
                                // A responseMessage means no fresh booking data. Only the exact
                                // text "Appointment is already booked." (compared ignoring case)
                                // leads to the reschedule dialog, and any other message leaves the
                                // form shown with the owner section untouched.
                                if (response.has("responseMessage")) {
                                    String s = response.getJSONObject("responseMessage").getString("developerMessage");
                                    if (s.equalsIgnoreCase("Appointment is already booked.")) {
                                        ownerLinear.setVisibility(View.GONE);
                                        JSONArray jsonArray = response.getJSONArray("appointmentDtls");
                                        // Each array entry overwrites the same fields, so when
                                        // several appointments are returned, the last one is what
                                        // the dialogs and the PDF show.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                                            apptId = jsonObj.getString("apptId");
                                            appointmentDate = jsonObj.getString("appointmentDt");
                                            JSONObject jsonObjectVahan = jsonObj.getJSONObject("evEvVahan");
                                            bodyType = jsonObjectVahan.getString("bodyType");
                                            registrationNumber = jsonObjectVahan.getString("registrationNumber");
                                            chassisNumber = jsonObjectVahan.getString("chassisNumber");
                                            opDate = jsonObjectVahan.getString("opDt");
                                            ownerName = jsonObjectVahan.getString("ownerName");
                                            seatingCapacity = jsonObjectVahan.getString("seatingCapacity");
                                            vehicleClassDesc = jsonObjectVahan.getString("vehicleClassDesc");
                                            // The result is discarded, but getJSONObject throws
                                            // when serviceMast is absent, so the loop only
                                            // completes when that object is present.
                                            jsonObjectVahan.getJSONObject("serviceMast");
                                            final JSONObject offObject = jsonObjectVahan.getJSONObject("tmOffice");
                                            // optString returns an empty string instead of
                                            // throwing, so missing office data does not abort
                                            // parsing of the entry.
                                            officeAddress1 = offObject.optString("offAdd1");
                                            officeName = offObject.optString("offName");
                                            pinCode = offObject.optString("pinCd");

                                        }
                                        // Called once, after the loop, so the dialog reads the
                                        // final entry's values.
                                        showRescheduleDialog();
                                    }
                                } else {
                                    // Fresh booking branch: it stores the picker bounds and fills
                                    // the read-only form. Each getString here throws if its key is
                                    // missing, and that ends the fill at that point.
                                    ownerLinear.setVisibility(View.VISIBLE);
                                    minDate = response.getString("minDate");
                                    maxDate = response.getString("maxDate");
                                    JSONObject jsonObjectVahan = response.getJSONObject("evVahan");

                                    ownerNameEdit.setText("" + jsonObjectVahan.getString("ownerName"));

                                    fatherNameEdit.setText("" + jsonObjectVahan.getString("fatherName"));

                                    purchaseDateEdit.setText("" + jsonObjectVahan.getString("purchaseDate"));
                                    vehicleClassEdit.setText("" + jsonObjectVahan.getString("vehicleClass"));
                                    chassisNumberEdit.setText("" + jsonObjectVahan.getString("chassisNumber"));
                                    engineNumberEdit.setText("" + jsonObjectVahan.getString("engineNumber"));
                                    makerEdit.setText("" + jsonObjectVahan.getString("maker"));
                                    modelEdit.setText("" + jsonObjectVahan.getString("model"));
                                    manufactureYearEdit.setText("" + jsonObjectVahan.getString("manufactureYear"));

                                }

                            } catch (JSONException e) {
                                // JSON errors are only logged, so the user sees whatever part of
                                // the form was filled before the failure.
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressBar.setVisibility(View.GONE);
                            // The retry dialog re-runs this same request when OK is tapped and the
                            // device is connected.
                            showRetryDialog("Unable to load appointment details\nPlease try again");
                        }
                    }) {
                        @Override
                        public Map<String, String> getParams() {
                            Map<String, String> param = new HashMap<String, String>();
                            return param;
                        }


                        @Override
                        public String getBodyContentType() {
                            // Declares the body as JSON to match the serialized jsonObject.
                            return "application/json";
                        }

                    };
            // Sets a 30-second timeout with one retry. A backoff multiplier of 1.0 keeps the
            // retry's timeout at 30 seconds too.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    1,
                    1.0f));
            // Clears the shared queue's whole cache before this request is queued.
            requestQueue.getCache().clear();
            requestQueue.add(jsObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A full-screen dialog that cannot be cancelled. Its exits are the back icon, which also
     * finishes the activity, the details button, which leads to printing, and the reschedule
     * button.
     */
    private void showRescheduleDialog() {
        // INVISIBLE keeps the form's layout space but hides it behind the dialog.
        rootLayout.setVisibility(View.INVISIBLE);
        Dialog dialog = new Dialog(this);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.reshedule_app);
        ImageView ivBack = dialog.findViewById(R.id.dialog_cancel);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        TextView tvAppUd = dialog.findViewById(R.id.txt_app_id);

        TextView tvAppDate = dialog.findViewById(R.id.txt_app_date);
        Button btnRescheduleDate = dialog.findViewById(R.id.btn_reschedule);
        Button btnDetails = dialog.findViewById(R.id.btn_details);
        // Printing writes to external storage, so the print dialog opens directly only when
        // permission is already held. Otherwise onRequestPermissionsResult opens it after the
        // grant.
        btnDetails.setOnClickListener(view -> {
            if (hasWriteStoragePermission()) {
                showPrintDialog();
            } else {
                requestWriteStoragePermission();
            }
        });
        btnRescheduleDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the network call. The next screen is the date dialog
                // opened from fetchRescheduleDates' reply, or an error dialog if that request
                // fails.
                dialog.dismiss();
                if (connectionChecker.isConnected()) {
                    fetchRescheduleDates();
                } else {
                    showMessageDialog("Please Check Your Internet Connection..");
                }
            }
        });


        // When the server sent an empty id or date, the matching label shows the text "Not
        // Available" instead.
        if (apptId.equals("")) {
            tvAppUd.setText("Not Available");
        } else {
            tvAppUd.setText(apptId);
        }
        if (appointmentDate.equals("")) {
            tvAppDate.setText("Not Available");
        } else {
            tvAppDate.setText(appointmentDate);
        }

        dialog.show();

    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked, because createReceiptPdf writes under the external
     * storage directory.
     */
    private boolean hasWriteStoragePermission() {
        int readExtPerm = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return readExtPerm == PackageManager.PERMISSION_GRANTED;
    }

    private void requestWriteStoragePermission() {
        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The request code is the field set to 23, which onRequestPermissionsResult compares to
        // recognize this reply.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
    }

    /**
     * Fills its header from the fields stored by the "already booked" branch, so it must only run
     * after that branch. It then posts printReceipt to fill its slot list.
     */
    private void showPrintDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.print_dialog);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        TextView tvOfficeName = dialog.findViewById(R.id.head_off_name);
        tvOfficeName.setText(officeName);
        TextView tvOfficeAddress = dialog.findViewById(R.id.head_off_add);
        tvOfficeAddress.setText(officeAddress1 + " - " + pinCode);

        TextView tvDate = dialog.findViewById(R.id.print_date);
        // Shows the current time. The hh pattern is the 12-hour clock field, so 14:05 appears as
        // 02:05.
        tvDate.setText(new SimpleDateFormat("yyyy-MM-dd - hh:mm", Locale.getDefault()).format(new Date()));

        TextView tvAppId = dialog.findViewById(R.id.print_app_id);
        tvAppId.setText(apptId);

        TextView tvAppDate = dialog.findViewById(R.id.print_app_date);
        // opDate is parsed as epoch milliseconds and rendered as yyyy-MM-dd.
        tvAppDate.setText(formatDate(Long.parseLong(opDate), "yyyy-MM-dd"));

        TextView tvAppNumber = dialog.findViewById(R.id.print_app_number);
        tvAppNumber.setText(applNo);

        TextView tvApplDate = dialog.findViewById(R.id.print_appl_date);
        tvApplDate.setText(appointmentDate);

        TextView tvVehNumber = dialog.findViewById(R.id.print_veh_number);
        tvVehNumber.setText(registrationNumber);

        TextView tvChasisNumber = dialog.findViewById(R.id.print_chasis_number);
        tvChasisNumber.setText(chassisNumber);

        TextView tvOwnerName = dialog.findViewById(R.id.print_owner_name);
        tvOwnerName.setText(ownerName);

        TextView tvVehClass = dialog.findViewById(R.id.print_vehicle_class);
        tvVehClass.setText(vehicleClassDesc);

        TextView tvBody = dialog.findViewById(R.id.print_body_type);
        tvBody.setText(bodyType);

        TextView tvSeat = dialog.findViewById(R.id.print_seating_capacity);
        tvSeat.setText(seatingCapacity);

        RecyclerView slotRecyclerView = dialog.findViewById(R.id.slot_recyclerview);
        Button printButton = dialog.findViewById(R.id.print);
        printButton.setVisibility(View.VISIBLE);

        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // createReceiptPdf reads the static appointmentSlots. If print is tapped before
                // the printReceipt reply, the PDF uses the previous list, and when no list exists
                // the attempt ends in the error dialog from the PDF method's catch.
                dialog.dismiss();
                createReceiptPdf(AppointMentActivity.this);
            }
        });
        // This local bar shadows the activity field, so only the dialog's own spinner is toggled
        // by the request below.
        ProgressBar progressBar = dialog.findViewById(R.id.mprogressBar);
        ImageView ivClose = dialog.findViewById(R.id.dialog_cancel);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        slotRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        try {

            progressBar.setVisibility(View.VISIBLE);
            RequestQueue requestQueue = getRequestQueue();
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("applNo", applNo);
            Log.i("print_req", jsonObject.toString());

            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (Request.Method.POST, "https://203.0.113.10/evahanws/apis/services/printReceipt", jsonObject, new Response.Listener<org.json.JSONObject>() {
                        @Override
                        public void onResponse(org.json.JSONObject response) {
                            Log.i("print_res", response.toString());
                            progressBar.setVisibility(View.GONE);
                            try {
                                // Each appointmentDtls entry becomes one row holding its date, a
                                // "from - upto" time range, a counter description and the service
                                // name. The service name comes from evVahan.serviceMast and is the
                                // same for every row.
                                JSONArray jsonArray = response.getJSONArray("appointmentDtls");
                                // Replaced rather than appended, so the list always reflects the
                                // latest reply only.
                                appointmentSlots = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String date = jsonArray.getJSONObject(i).getString("appointmentDt");
                                    JSONObject appointMentDetails = jsonArray.getJSONObject(i);
                                    JSONObject appointMentSlot = appointMentDetails.getJSONObject("evSlotMasterManage");
                                    // Slot times arrive as seconds since midnight in text. For
                                    // example, "34200" and "36000" become "9:30 - 10:00".
                                    String slotFromTime = formatSlotTime(Long.parseLong(appointMentSlot.optString("slotFromTime")));
                                    String slotUpToTime = formatSlotTime(Long.parseLong(appointMentSlot.optString("slotUptoTime")));
                                    JSONObject appointMentCounter = appointMentDetails.getJSONObject("evCounterMasterManage");
                                    String counterDesc = appointMentCounter.optString("counterDesc");
                                    String ownerDetails = response.getJSONObject("evVahan").getJSONObject("serviceMast").optString("serviceName");
                                    appointmentSlots.add(new AppointmentSlot(date, slotFromTime + " - " + slotUpToTime, counterDesc, ownerDetails));
                                }
                                // An adapter is attached only when at least one row was parsed, so
                                // an empty reply leaves the list blank.
                                if (appointmentSlots.size() > 0 && appointmentSlots != null) {
                                    AppointmentSlotAdapter adapter = new AppointmentSlotAdapter(AppointMentActivity.this, appointmentSlots);
                                    slotRecyclerView.setAdapter(adapter);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressBar.setVisibility(View.GONE);
                            // This error dialog only closes itself and offers no retry.
                            showErrorDialog("Unable to load appointment details\nPlease try again later");
                        }
                    }) {
                        @Override
                        public Map<String, String> getParams() {
                            Map<String, String> param = new HashMap<String, String>();
                            return param;
                        }


                        @Override
                        public String getBodyContentType() {
                            return "application/json";
                        }

                    };
            // No retry policy is set here, so Volley's default policy applies.
            requestQueue.add(jsObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog is shown right after queuing the request, so its rows appear when the reply
        // arrives.
        dialog.show();

    }

    /**
     * A date entry dialog limited to the reschedule bounds. Submitting it posts the chosen date to
     * the reschedule service.
     */
    private void showRescheduleDateDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.res_app_date);
        EditText dateEditText = dialog.findViewById(R.id.et_res_date);
        // Not focusable, so the text can only come from the picker.
        dateEditText.setFocusable(false);
        ImageView calanderImageView = dialog.findViewById(R.id.calander_res_iv);
        calanderImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar cal = Calendar.getInstance();
                // Both bounds are parsed as MM/dd/yyyy. The max date is parsed first, so a bad max
                // leaves both min and max at 0.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                long min = 0, max = 0;

                try {
                    Date maxDate = sdf.parse(rescheduleMaxDate);
                    max = maxDate.getTime();
                    Date minDate = sdf.parse(rescheduleMinDate);
                    min = minDate.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The picker opens on today's date.
                pickerYear = cal.get(Calendar.YEAR);
                pickerMonth = cal.get(Calendar.MONTH);
                pickerDay = cal.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dpd = new DatePickerDialog(AppointMentActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The picker's month is zero-based, hence the +1. No padding is added, so
                        // the fifth of March in year Y is written "Y-3-5".
                        dateEditText.setText(year + "-" + (monthOfYear + 1) + "-"
                                + dayOfMonth);

                    }
                }, pickerYear, pickerMonth, pickerDay);

                dpd.getDatePicker().setMaxDate(max);
                dpd.getDatePicker().setMinDate(min);
                dpd.show();

            }
        });
        Button rescheduleButton = dialog.findViewById(R.id.btn_reschedule);
        rescheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Submitting with no picked date only shows a toast and keeps the dialog open.
                if (dateEditText.getText().toString().length() == 0) {
                    Toast.makeText(AppointMentActivity.this, "Please enter date", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    try {

                        progressBar.setVisibility(View.VISIBLE);
                        RequestQueue requestQueue = getRequestQueue();
                        final JSONObject jsonObject = new JSONObject();
                        jsonObject.put("applNo", applNo);
                        // bookedDate carries the unpadded year-month-day text built by the picker
                        // above.
                        jsonObject.put("bookedDate", dateEditText.getText().toString().trim());
                        Log.i("appt_rebookSlot_req", jsonObject.toString());
                        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                                (Request.Method.POST, "https://203.0.113.10/evahanws/apis/services/reSchBkNw", jsonObject, new Response.Listener<org.json.JSONObject>() {
                                    @Override
                                    public void onResponse(org.json.JSONObject response) {
                                        Log.i("appt_rebookSlot_res", response.toString());
                                        progressBar.setVisibility(View.GONE);
                                        // Only a reply carrying responseMessage produces feedback:
                                        // its developerMessage appears in a dialog whose OK
                                        // finishes the activity. Any other reply only hides the
                                        // spinner.
                                        if (response.has("responseMessage")) {
                                            try {
                                                String s = response.getJSONObject("responseMessage").getString("developerMessage");
                                                showMessageDialogAndFinish(s);

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        progressBar.setVisibility(View.GONE);
                                        // The date dialog has already been dismissed, so a failure
                                        // leaves just this message.
                                        showErrorDialog("Unable to reschedule appointment\nPlease try again later");
                                    }
                                }) {
                                    @Override
                                    public Map<String, String> getParams() {
                                        Map<String, String> param = new HashMap<String, String>();
                                        return param;
                                    }


                                    @Override
                                    public String getBodyContentType() {
                                        return "application/json";
                                    }

                                };
                        requestQueue.add(jsObjRequest);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Builds an A4 receipt with 50-point margins into Appointment_PDF/<applNo>.pdf under
     * mparivahan_doc on external storage. It returns that path on success and null after any
     * exception.
     */
    public String createReceiptPdf(Context context) {
        Document doc = new Document(PageSize.A4, 50, 50, 50, 50);
        FileOutputStream pdfStream = null;
        try {
            String basePath = Environment.getExternalStorageDirectory() + "/mparivahan_doc";
            File docsFolder = new File(basePath, "Appointment_PDF");
            // A directory that cannot be created is only logged. Opening the output stream then
            // fails, and the catch below handles it.
            if (!docsFolder.exists()) {
                boolean created = docsFolder.mkdirs();
                if (!created) {
                    Log.d("PDF_SUMMARY", "Failed to create directory!");
                }
            }
            // The file name is the application number, so printing the same application again
            // overwrites the earlier PDF.
            String pdfPath = docsFolder.getPath() + "/" + applNo + ".pdf";
            Log.v("PDF_DIR_PATH", docsFolder.getPath());

            File fontsFolder = new File(basePath, "FONTS");
            if (!fontsFolder.exists()) {
                boolean created = fontsFolder.mkdirs();
                if (!created) {
                    Log.d("mparivahan", "Failed to create font directory");
                }
            }
            // The font file is copied into FONTS/number.ttf on every call and then loaded through
            // PdfUtils with the IDENTITY_H encoding.
            String fontPath = fontsFolder.getPath() + "/" + "number.ttf";
            Log.v("FONT_PATH", fontPath);
            // Copy the font into the FONTS folder
            AppUtils.copyFontFile(new File(fontPath), context);
            BaseFont font = PdfUtils.createBaseFont(fontPath, BaseFont.IDENTITY_H, true);
            pdfStream = new FileOutputStream(pdfPath);
            // The writer must be attached with getInstance before doc.open, so that the content
            // added afterwards is written into pdfStream.
            PdfWriter writer = PdfWriter.getInstance(doc, pdfStream);
            doc.open();
            doc.addAuthor("Sample Agency");
            doc.addCreationDate();
            doc.addTitle("E-RECEIPT");
            doc.addSubject("Tax Reciept");
            // CMYKColor(0, 0, 0, 255) is full black on the K channel of iText's 0–255 scale. Every
            // text block in the receipt uses it.
            Paragraph reciepts = new Paragraph(new Paragraph("Tax Reciept", PdfUtils.createFont(font, 16, Font.BOLD, new CMYKColor(0, 0, 0, 255))));
            reciepts.setAlignment(Element.ALIGN_CENTER);
            doc.add(reciepts);
            doc.add(new Paragraph("\n"));
            Paragraph offName = new Paragraph(officeName, PdfUtils.createFont(font, 14, Font.BOLD, new CMYKColor(0, 0, 0, 255)));
            Paragraph offAdd = new Paragraph(officeAddress1 + " - " + pinCode, PdfUtils.createFont(font, 14, Font.BOLD, new CMYKColor(0, 0, 0, 255)));
            offName.setAlignment(Element.ALIGN_CENTER);
            offAdd.setAlignment(Element.ALIGN_CENTER);
            doc.add(offName);
            doc.add(offAdd);
            doc.add(new Paragraph("\n"));

            // Each row places two label and value pairs side by side through PdfUtils. The
            // appointment id and date come from the "already booked" fields.
            doc.add(PdfUtils.createDetailRow("Appointment Id", apptId, "Appoint Date", appointmentDate, PdfUtils.createFont(font, 10, Font.BOLD, new CMYKColor(0, 0, 0, 255)), true));
            // "Application Date" is opDate formatted as yyyy-MM-dd, the same rendering used in the
            // print dialog.
            doc.add(PdfUtils.createDetailRow("Application No.", applNo, "Application Date", formatDate(Long.parseLong(opDate), "yyyy-MM-dd"), PdfUtils.createFont(font, 10, Font.BOLD, new CMYKColor(0, 0, 0, 255)), true));
            doc.add(PdfUtils.createDetailRow("Vehicle No.", registrationNumber, "Chassis No.", chassisNumber, PdfUtils.createFont(font, 10, Font.BOLD, new CMYKColor(0, 0, 0, 255)), true));
            doc.add(PdfUtils.createDetailRow("Owner Name", ownerName, "Vehicle Class", vehicleClassDesc, PdfUtils.createFont(font, 10, Font.BOLD, new CMYKColor(0, 0, 0, 255)), true));
            doc.add(PdfUtils.createDetailRow("Type Of Body", bodyType, "Seating Capacity", seatingCapacity, PdfUtils.createFont(font, 10, Font.BOLD, new CMYKColor(0, 0, 0, 255)), true));

            doc.add(new Paragraph("\n"));
            Paragraph details = new Paragraph("APPOINTMENT DETAILS", PdfUtils.createFont(font, 14, Font.BOLD, new CMYKColor(0, 0, 0, 255)));
            details.setAlignment(Element.ALIGN_CENTER);
            doc.add(details);
            doc.add(new Paragraph("\n"));
            // A header row comes first, then one row per appointmentSlots entry, in the same order
            // shown in the print dialog.
            doc.add(PdfUtils.createSlotRow("Appointment Date", "Appointment Time Slot", "Counter", "Available Service", PdfUtils.createFont(font, 10, Font.BOLD, new CMYKColor(0, 0, 0, 255)), true));

            for (int i = 0; i < appointmentSlots.size(); i++) {
                doc.add(PdfUtils.createSlotRow(appointmentSlots.get(i).getAppointmentDate(), appointmentSlots.get(i).getTimeSlot(), appointmentSlots.get(i).getCounter(), appointmentSlots.get(i).getServiceName(), PdfUtils.createFont(font, 10, Font.BOLD, new CMYKColor(0, 0, 0, 255)), true));
            }
            doc.add(new Paragraph("\n"));
            doc.add(new Paragraph("Important Instructions", PdfUtils.createFont(font, 14, Font.BOLD, new CMYKColor(0, 0, 0, 255))));
            doc.add(new Paragraph("For Further necessary action, the registered owner shall have to produce the said vehicle for inspection on the date,time and place as above, alsong with e-receipt of respective service to be availed and other necessary documentation", PdfUtils.createFont(font, 14, Font.BOLD, new CMYKColor(0, 0, 0, 255))));
            doc.add(new Paragraph("\n"));
            String date = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
            doc.add(new Paragraph("Date - " + date, PdfUtils.createFont(font, 14, Font.BOLD, new CMYKColor(0, 0, 0, 255))));
            doc.add(new Paragraph("\n"));
            doc.add(new Paragraph("Note-- This is computer generated slip.no need of signature.", PdfUtils.createFont(font, 14, Font.BOLD, new CMYKColor(0, 0, 0, 255))));
            doc.add(new Paragraph("\n\n"));
            // Closing the document finishes writing the PDF to the stream before the writer is
            // closed.
            doc.close();
            writer.close();
            // The success dialog's OPEN button rebuilds this same path from applNo to open the
            // file.
            showPdfReadyDialog("PDF has been download successfully");
            Log.e("Tag", pdfPath);
            return pdfPath;
        } catch (Exception e) {
            // On failure, the document is closed if it was opened and the stream if it was
            // created, and then the user gets an error dialog.
            e.printStackTrace();
            if (doc.isOpen()) {
                try {
                    doc.close();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
            }
            if (pdfStream != null) {
                try {
                    pdfStream.close();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
            }
            showErrorDialog("Unable to create receipt\nPlease try again later");
        }
        return null;
    }

    /**
     * A dialog that cannot be cancelled and whose OK only dismisses it. The other dialog helpers
     * below use the same layout and differ in the OK action, the moment show is called, or whether
     * they can be cancelled.
     */
    public void showMessageDialog(String message) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.validation_diloge);
        dialog.setCancelable(false);
        // A transparent window background lets the layout's own background show without the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView textView = dialog.findViewById(R.id.text2);
        Button okBtn = dialog.findViewById(R.id.ok);
        textView.setText(message);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * OK closes the dialog and finishes the activity. The reschedule reply uses this to end the
     * flow.
     */
    public void showMessageDialogAndFinish(String message) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.validation_diloge);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView textView = dialog.findViewById(R.id.text2);
        Button okBtn = dialog.findViewById(R.id.ok);
        textView.setText(message);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();

    }

    /**
     * show runs before the views are looked up. This works because setContentView has already
     * inflated the layout.
     */
    public void showErrorDialog(String message) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.validation_diloge);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        TextView textView = dialog.findViewById(R.id.text2);
        Button okBtn = dialog.findViewById(R.id.ok);
        textView.setText(message);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Unlike the others, this dialog can be cancelled, and its OK button is relabelled OPEN.
     */
    public void showPdfReadyDialog(String message) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.validation_diloge);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        TextView textView = dialog.findViewById(R.id.text2);
        Button okBtn = dialog.findViewById(R.id.ok);
        okBtn.setText("OPEN");
        textView.setText(message);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // This path must match the one createReceiptPdf builds from the same folders and
                // applNo.
                String path = Environment.getExternalStorageDirectory() + "/mparivahan_doc/Appointment_PDF/" + applNo + ".pdf";
                File shareFile = new File(path);
                // FileProvider turns the file into a content URI. The authority string must match
                // the provider declared for the app, or getUriForFile throws.
                Uri photoUri = FileProvider.getUriForFile(appContext, "com.selteza.mparivahan.provider", shareFile);
                Log.e("create pdf uri path==>", "" + photoUri);
                try {
                    Intent target = new Intent(Intent.ACTION_VIEW);
                    target.setDataAndType(photoUri, "application/pdf");
                    target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The read grant lets the viewing app open the content URI without storage
                    // permission of its own.
                    target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    appContext.startActivity(target);
                } catch (Exception e) {//Handle case when user doesn't have any application to view pdf
                    Toast.makeText(appContext, "No Application available to view pdf", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * OK reloads the appointment details when connected. Booking replies with a message also end
     * here, so after a booking attempt the screen follows whichever branch the reloaded details
     * select.
     */
    public void showRetryDialog(String msg) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.validation_diloge);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        TextView textView = dialog.findViewById(R.id.text2);
        Button okBtn = dialog.findViewById(R.id.ok);
        textView.setText(msg);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (connectionChecker.isConnected()) {
                    requestAppointmentDetails();
                } else {
                    showMessageDialog("Please Check Your Internet Connection..");
                }
            }
        });
    }


    /**
     * Posts the application number, stores the returned min and max dates for rescheduling, and
     * only then opens the date dialog, which parses them.
     */
    public void fetchRescheduleDates() {
        try {
            progressBar.setVisibility(View.VISIBLE);
            RequestQueue requestQueue = getRequestQueue();
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("applNo", applNo);

            Log.i("appt_res_request", jsonObject.toString());

            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (Request.Method.POST, "https://203.0.113.10/evahanws/apis/services/veResBkApt", jsonObject,
                            new Response.Listener<org.json.JSONObject>() {
                                @Override
                                public void onResponse(org.json.JSONObject response) {
                                    progressBar.setVisibility(View.GONE);
                                    Log.i("appt_res", response.toString());
                                    try {
                                        // Both keys are required. A missing one throws, and since
                                        // JSON errors are only logged here, the date dialog never
                                        // opens.
                                        rescheduleMinDate = response.getString("minDate");
                                        rescheduleMaxDate = response.getString("maxDate");
                                        showRescheduleDateDialog();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressBar.setVisibility(View.GONE);
                            showErrorDialog("Unable to load reschedule dates\nPlease try again later");
                        }
                    }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> param = new HashMap<String, String>();
                    return param;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };
            // Uses the same 30-second, single-retry policy as the details request.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    1,
                    1.0f));
            requestQueue.getCache().clear();
            requestQueue.add(jsObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Views are bound before requestAppointmentDetails runs, because its callbacks write to them.
     * The extras are read first because applNo forms the request body.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_ment);
        appContext = this;

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar set just above, which shows the up arrow handled
        // in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Book Appointment");
        bookRecyclerView = findViewById(R.id.book_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        bookRecyclerView.setLayoutManager(linearLayoutManager);
        calendarIv = findViewById(R.id.calander_iv);
        ownerLinear = findViewById(R.id.owner_linear);

        //App: Linear layout and progressbar
        rootLayout = findViewById(R.id.ll_root);
        // Stays hidden until the details reply arrives, so the user never sees an empty form.
        rootLayout.setVisibility(View.GONE);
        progressBar = findViewById(R.id.mprogressBar);
        //App: Edittxt fields
        applNoEdit = findViewById(R.id.appl_no);

        ownerNameEdit = findViewById(R.id.et_owner_name);

        fatherNameEdit = findViewById(R.id.et_sdw);

        purchaseDateEdit = findViewById(R.id.et_purchase);

        vehicleClassEdit = findViewById(R.id.et_vehicle);

        chassisNumberEdit = findViewById(R.id.et_chasis);

        engineNumberEdit = findViewById(R.id.et_engine);

        makerEdit = findViewById(R.id.et_maker);

        modelEdit = findViewById(R.id.et_maker_model);

        manufactureYearEdit = findViewById(R.id.et_menu_year);

        selectDateEdit = findViewById(R.id.et_selelct_date);

        Intent intent = getIntent();
        // The intent key is lowercase "applno". This value is the body of every request in the
        // activity.
        applNo = intent.getStringExtra("applno");
        purcdsName = intent.getStringExtra("purcds_name");
        recordId = intent.getStringExtra("id");
        applicationNumber = intent.getStringExtra("applicationNumber");
        insuranceType = intent.getStringExtra("insuranceType");
        insuranceCompany = intent.getStringExtra("insuranceCompany");
        policyNumber = intent.getStringExtra("policyNumber");
        insuranceFrom = intent.getStringExtra("insuranceFrom");
        insuranceUpTo = intent.getStringExtra("insuranceUpTo");
        insuranceDeclaredValue = intent.getStringExtra("insuranceDeclaredValue");
        updatedBy = intent.getStringExtra("updatedBy");
        updatedOn = intent.getStringExtra("updatedOn");
        isDeleted = intent.getStringExtra("isDeleted");
        stateCode = intent.getStringExtra("stateCd");
        officeCode = intent.getStringExtra("offCd");
        purcdsCode = intent.getIntExtra("purcds", 0);
        purposeCodeList = intent.getIntegerArrayListExtra("purpose_code_list");

        // Every form field is read-only. selectDateEdit gets its text only from the calendar
        // picker.
        applNoEdit.setFocusable(false);
        ownerNameEdit.setFocusable(false);
        fatherNameEdit.setFocusable(false);
        purchaseDateEdit.setFocusable(false);
        vehicleClassEdit.setFocusable(false);
        chassisNumberEdit.setFocusable(false);
        engineNumberEdit.setFocusable(false);
        makerEdit.setFocusable(false);
        modelEdit.setFocusable(false);
        manufactureYearEdit.setFocusable(false);
        selectDateEdit.setFocusable(false);

        connectionChecker = new ConnectionChecker(this);
        // Without a connection, only a message is shown. The form stays hidden, because only the
        // details reply makes it visible.
        if (connectionChecker.isConnected()) {
            requestAppointmentDetails();
        } else {
            showMessageDialog("Please Check Your Internet Connection..");
        }
        // Each tap reparses the stored bounds and opens a new picker limited to them.
        calendarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar cal = Calendar.getInstance();
                // The bounds from the details reply are parsed as MM/dd/yyyy. If parsing fails,
                // min and max stay 0.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                long min = 0, max = 0;
                try {
                    Date parsedMaxDate = sdf.parse(maxDate);
                    max = parsedMaxDate.getTime();
                    Date parsedMinDate = sdf.parse(minDate);
                    min = parsedMinDate.getTime();

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                pickerYear = cal.get(Calendar.YEAR);
                pickerMonth = cal.get(Calendar.MONTH);
                pickerDay = cal.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dpd = new DatePickerDialog(AppointMentActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Connectivity is checked when a date is picked. The date is
                                // stored and slots requested only when online.
                                if (connectionChecker.isConnected()) {
                                    selectDateEdit.setText(year + "-" + (monthOfYear + 1) + "-"
                                            + dayOfMonth);
                                    // The slot request gets the unpadded year-month-day text, for
                                    // example "Y-3-5" for the fifth of March.
                                    showSlotDialog(selectDateEdit.getText().toString());
                                } else {
                                    showMessageDialog("Please Check Your Internet Connection..");
                                }
                            }
                        }, pickerYear, pickerMonth, pickerDay);
                dpd.getDatePicker().setMaxDate(max);
                dpd.getDatePicker().setMinDate(min);
                dpd.show();

            }

            // Declared inside the anonymous click listener, so only the picker callback above can
            // call it. Each call replaces slotDialog with a new dialog.
            final void showSlotDialog(final String date) {
                slotDialog = new Dialog(AppointMentActivity.this);
                slotDialog.setContentView(R.layout.appintment_dialog_layout);
                Button printButton = slotDialog.findViewById(R.id.print);
                // This dialog never prints. The book button stays invisible until a reply lists
                // slots.
                printButton.setVisibility(View.GONE);
                RecyclerView slotRecyclerView = slotDialog.findViewById(R.id.slot_recyclerview);
                Button bookButton = slotDialog.findViewById(R.id.book);
                final ProgressBar progressBar = slotDialog.findViewById(R.id.mprogressBar);
                ImageView ivClose = slotDialog.findViewById(R.id.dialog_cancel);

                bookButton.setVisibility(View.INVISIBLE);
                // Shown before the request is queued, so the dialog's spinner is visible while
                // slots load.
                slotDialog.show();
                ivClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        slotDialog.cancel();
                    }
                });
                slotRecyclerView.setLayoutManager(new LinearLayoutManager(AppointMentActivity.this, LinearLayoutManager.VERTICAL, false));
                try {
                    progressBar.setVisibility(View.VISIBLE);
                    RequestQueue requestQueue = getRequestQueue();
                    final JSONObject jsonObject = new JSONObject();
                    jsonObject.put("applNo", applNo);
                    jsonObject.put("bookedDate", date);
                    Log.i("apptslot_req", jsonObject.toString());
                    JsonObjectRequest jsObjRequest = new JsonObjectRequest
                            (Request.Method.POST, "https://203.0.113.10/evahanws/apis/services/getSltsFBk/", jsonObject, new Response.Listener<org.json.JSONObject>() {
                                @Override
                                public void onResponse(org.json.JSONObject response) {
                                    Log.i("apptslot_res", response.toString());
                                    progressBar.setVisibility(View.GONE);
                                    try {
                                        // A reply with an availableslots array rebuilds the slots
                                        // list and reveals the book button.
                                        if (response.has("availableslots")) {
                                            bookButton.setVisibility(View.VISIBLE);
                                            JSONArray jsonArray = response.getJSONArray("availableslots");
                                            slots = new ArrayList<>();
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                String slotId = jsonArray.getJSONObject(i).getString("slot_id");
                                                String slot = jsonArray.getJSONObject(i).getString("slot");
                                                String totalSeat = jsonArray.getJSONObject(i).getString("total_seat");
                                                String availSeats = jsonArray.getJSONObject(i).getString("avail_seats");
                                                // Keys are read exactly as written, including the
                                                // double underscore in slot__service_Id. A missing
                                                // key throws and stops parsing.
                                                String slotServiceId = jsonArray.getJSONObject(i).getString("slot__service_Id");
                                                String slotServiceDescr = jsonArray.getJSONObject(i).getString("slot_service_descr");
                                                String dayOfWeek = jsonArray.getJSONObject(i).getString("day_ofWeek");
                                                slots.add(new AvailableSlot(slotId, slot, totalSeat, availSeats, slotServiceId, slotServiceDescr, dayOfWeek));
                                            }
                                            // An empty array hides the book button again and
                                            // reports with a toast that no slot is available.
                                            if (slots.size() > 0 && slots != null) {
                                                AvailableSlotAdapter adapter = new AvailableSlotAdapter(AppointMentActivity.this, slots);
                                                slotRecyclerView.setAdapter(adapter);
                                            } else {
                                                bookButton.setVisibility(View.GONE);
                                                Toast.makeText(AppointMentActivity.this, "Slot not  available", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        // A responseMessage, present alone or alongside slots,
                                        // hides the book button. Only statusCode 400 closes the
                                        // dialog and shows the server message, while other codes
                                        // leave it open.
                                        if (response.has("responseMessage")) {
                                            bookButton.setVisibility(View.INVISIBLE);
                                            JSONObject jsonObject1 = response.getJSONObject("responseMessage");
                                            int slotCode = jsonObject1.getInt("statusCode");
                                            if (slotCode == 400) {
                                                slotDialog.dismiss();
                                                showErrorDialog(jsonObject1.getString("developerMessage"));

                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    progressBar.setVisibility(View.GONE);
                                    slotDialog.cancel();
                                    showErrorDialog("Unable to load slots\nPlease try again later");
                                }
                            }) {
                                @Override
                                public Map<String, String> getParams() {
                                    Map<String, String> param = new HashMap<String, String>();
                                    return param;
                                }


                                @Override
                                public String getBodyContentType() {
                                    return "application/json";
                                }

                            };
                    requestQueue.add(jsObjRequest);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Booking sends the same applNo and date that loaded the list. The listener is
                // attached after the slot request is queued.
                bookButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (connectionChecker.isConnected()) {
                            try {
                                // This is the slot dialog's local spinner, captured as a final
                                // local above.
                                progressBar.setVisibility(View.VISIBLE);
                                RequestQueue requestQueue = getRequestQueue();
                                final JSONObject jsonObject = new JSONObject();
                                jsonObject.put("applNo", applNo);
                                jsonObject.put("bookedDate", date);
                                Log.i("apptbookSlot_req", jsonObject.toString());

                                JsonObjectRequest jsObjRequest = new JsonObjectRequest
                                        (Request.Method.POST, "https://203.0.113.10/evahanws/apis/services/sltBkNw/", jsonObject, new Response.Listener<org.json.JSONObject>() {
                                            @Override
                                            public void onResponse(org.json.JSONObject response) {
                                                Log.i("apptbookSlot_res", response.toString());
                                                progressBar.setVisibility(View.GONE);
                                                if (!TextUtils.isEmpty(response.toString())) {
                                                    try {
                                                        String resonseStr = response.toString();
                                                        // The check is on the serialized text, so the key
                                                        // appearing anywhere in the reply selects this
                                                        // branch. That branch closes the list and opens the
                                                        // retry dialog, which reloads the details.
                                                        if (resonseStr.contains("responseMessage")) {
                                                            // Close the slot list and let the user retry booking
                                                            slotDialog.cancel();
                                                            showRetryDialog(response.getJSONObject("responseMessage").getString("developerMessage"));
                                                        } else {
                                                            slotDialog.cancel();
                                                            // Any reply without a message also closes the slot
                                                            // list, followed by a generic error.
                                                            showErrorDialog("Something going went wrong\nPlease try again later");
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                progressBar.setVisibility(View.GONE);
                                                slotDialog.cancel();
                                                showErrorDialog("Unable to book appointment\nPlease try again later");
                                            }
                                        }) {
                                            @Override
                                            public Map<String, String> getParams() {
                                                Map<String, String> param = new HashMap<String, String>();
                                                return param;
                                            }


                                            @Override
                                            public String getBodyContentType() {
                                                return "application/json";
                                            }

                                        };
                                requestQueue.add(jsObjRequest);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            showMessageDialog("Please Check Your Internet Connection..");
                        }
                    }
                });
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The toolbar's up arrow simply finishes the activity.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so queued requests are not processed after the
        // activity is gone. Clearing the field lets getRequestQueue build a new one.
        super.onDestroy();
        if (appRequestQueue != null) {
            appRequestQueue.stop();
            appRequestQueue = null;
        }
    }

    /**
     * Although declared after its use, this instance field is initialized at construction, so it
     * already holds 23 before any permission request.
     */
    private int storagePermissionRequestCode = 23;

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, because exactly one permission is requested. An empty
        // result array leads to the denial message.
        if (requestCode == storagePermissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission has been granted, continue as usual
                showPrintDialog();
            } else {
                // permission was not granted
                showErrorDialog("You denied storage permission" + "\n" + "You will not be able to download receipt");
            }
        }

    }
}
