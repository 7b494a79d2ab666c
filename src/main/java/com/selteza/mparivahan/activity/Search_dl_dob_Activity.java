/*
 * Looks up a driving licence by its number and the holder's date of birth, then lets the user see
 * recent challans for it or add it to a dashboard. The birth date is typed into separate day,
 * month and year fields that move focus from one to the next and reject out-of-range values as
 * they are typed. Submitting checks the input, skips a repeat search of the number stored under
 * "DL_NUMBER_OLD" in preferences, and hands the screen's views to DlDetailsFetcher, which fills
 * them in. A separate Volley POST loads recent challans into a bottom sheet, and a logged-in user
 * can re-enter the birth date in a dialog, which must match the searched one before DobVerifier
 * runs. The language and font scale are fixed when the activity is created, and leaving the screen
 * clears the stored number so that the next visit searches again.
 */
package com.selteza.mparivahan.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.selteza.mparivahan.MyApplication;
import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.adapter.ChallanAdapter;
import com.selteza.mparivahan.callback.DlCallbacks;
import com.selteza.mparivahan.model.DlInfo;
import com.selteza.mparivahan.network.ConnectionChecker;
import com.selteza.mparivahan.parser.ChallanParser;
import com.selteza.mparivahan.service.DlDetailsFetcher;
import com.selteza.mparivahan.service.DobVerifier;
import com.selteza.mparivahan.utility.AppUtils;
import com.selteza.mparivahan.utility.CircleImageView;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps its views in fields because the listeners set up in bindViews and showDobDialog, and the
 * network callbacks, read and change them long after onCreate returns. Many fields are public
 * static, so each onCreate points them at the views of the newest instance of this screen.
 */
public class Search_dl_dob_Activity extends AppCompatActivity {
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MMMM dd yyyy hh:mm aa");
    /**
     * The dialog* fields point at the views of the latest DOB dialog and are replaced each time
     * showDobDialog runs. The main* fields hold the birth date typed on the search screen itself.
     */
    EditText  dlNumberInput, dialogDate,
            dialogMonth, dialogYear, mainDate, mainMonth, mainYear;
    private CardView dlDetailsCard;
    CardView addToDashboard, showRecentChallan, editCard;
    private TextView ownerName, dlNumberText, registeringAuthority, vehicleClass, registrationDate;
    private TextView rtoText, permitText;
    ImageView backButton, dialogDobCal, mainDobCal;
    LinearLayout challanProgressContainer, controlLayout, recentChallanLayout,  divider;
    /**
     * Like the other static views, this is reassigned by bindViews, so after a second instance is
     * created it refers to that instance's view and not the first one's.
     */
    public static RecyclerView recentSearchRecycler;
    private ImageView bannerImage;
    ArrayList<String> recentSearches = new ArrayList<>();
    private RelativeLayout bannerContainer;
    public static DilatingDotsProgressBar progressBar;
    public static DilatingDotsProgressBar challanProgressBar;
    private SharedPreferences userPrefs;
    TextView submitText,transportValidity;
    /**
     * Shared by both date-set listeners and read by setMainDate and setDialogDate. showDobDialog
     * replaces it with a fresh instance holding the current time.
     */
    Calendar calendar;
    Intent launchIntent;
    private BottomSheetBehavior bottomSheet;
    /**
     * dob holds the "dd-MM-yyyy" date from the main fields used by the last lookup started and stays
     * null until the first one. volleyDlNumber comes from the launch intent and is handed back to the home screen
     * on exit.
     */
    String dob,volleyDlNumber;

    public static RelativeLayout noDataContent;
    private CardView noDataCard;
    private TextView statusText, dlStatusText;
    public static TextView clearAll;
    TextView noRecentChallan,recentChallanTitle;
    private ConnectionChecker networkChecker;
    public static LinearLayout recent1Layout, recent2Layout, recent3Layout, recent4Layout;
    public static CircleImageView driverImage, recentDriverImage1, recentDriverImage2, recentDriverImage3, recentDriverImage4;
    public static TextView recentRc1, recentRc2, recentRc3, recentRc4,
            recentName1, recentName2, recentName3, recentName4;
    private LinearLayout bottomSheetLayout,noChallanSheet;
    public static LinearLayout transportLayout;
    RecyclerView offenceHistoryRecycler;
    ImageView closeSheetButton;
    public static LinearLayout restUi;
    /**
     * Set from the DL info callback in fetchDlDetails to the birth date passed through formatDate,
     * for example "Mar 07, 1990" for "1990-03-07".
     */
    String formattedDate;

    /**
     * Uses the window token of the given field, so the keyboard is hidden only while that field is
     * attached to a window.
     */
    private void hideKeyboard(EditText edittext)
    {
        InputMethodManager imm = (InputMethodManager) Search_dl_dob_Activity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0); //to hide software keyboard
    }

    /**
     * Shows a full-screen dialog where the user types the birth date again. Verification runs only
     * when that text equals newDob, which is the date used by the last search. The dialog repeats
     * the main screen's field rules: focus moves on when a field is full, out-of-range values are
     * cleared, and Delete on an empty field steps back to the one before.
     */
    private void showDobDialog(final String dlNumber,final String newDob) {
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_validate_dl);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        // Centres the dialog and clears FLAG_KEEP_SCREEN_ON from its window attributes before
        // stretching it to match the parent in both directions.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();

        // A new Calendar for this dialog, so a date picked here starts from the current time and
        // not from a date picked on the main screen.
        calendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month,
                                  int day) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DATE, day);
                setDialogDate();

            }

        };




        dialogDate = (EditText) dialog.findViewById(R.id.applicant_date);
        dialogMonth = (EditText) dialog.findViewById(R.id.applicant_month);
        dialogYear = (EditText) dialog.findViewById(R.id.applicant_year);
        dialogDobCal = (ImageView) dialog.findViewById(R.id.dob_cal);
        CardView verifyCard = (CardView) dialog.findViewById(R.id.verify_card);
        CardView cancelCard = (CardView) dialog.findViewById(R.id.cancel);

        dialogDobCal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {


            }
        });
        // Only the day field takes focus at first; month and year become focusable when the field
        // before them holds two characters.
        dialogDate.setFocusable(true);
        dialogMonth.setFocusable(false);
        dialogYear.setFocusable(false);
        // Registered before the focus-moving watcher further down, and TextView calls watchers in
        // the order they were added. So when the second day digit arrives, the month field is
        // already focusable in touch mode (which also makes it focusable) before the other watcher
        // calls requestFocus on it.
        dialogDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() >=2){
                    dialogMonth.setFocusableInTouchMode(true);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        dialogMonth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() >=2){
                    dialogYear.setFocusableInTouchMode(true);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Compares the typed date with newDob as plain text, so both must use the same zero
        // padding. For example, dob "07-03-1990" matches "07", "03", "1990", but not "7", "03",
        // "1990". When dob is still null, equals returns false and the error toast is shown.
        verifyCard.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        String newDate = dialogDate.getText().toString().trim() + "-" + dialogMonth.getText().toString().trim() + "-" + dialogYear.getText().toString().trim();
                        if (newDate.equals(newDob)) {
                            // A fresh ConnectionChecker is made here rather than using
                            // networkChecker; going offline shows the connection-failure toast and
                            // keeps the dialog open so the user can retry.
                            if (new ConnectionChecker(Search_dl_dob_Activity.this).isConnected()) {

                                String dobTxt = dialogDate.getText().toString().trim() + "-" + dialogMonth.getText().toString().trim() + "-" + dialogYear.getText().toString().trim();

                                // The dialog is dismissed right after verify is called, without
                                // waiting for its result, so whatever happens next is up to
                                // DobVerifier.
                                DobVerifier dobVerifier = new DobVerifier(Search_dl_dob_Activity.this, dialogDate, dialogMonth, dialogYear);
                                dobVerifier.verify( Search_dl_dob_Activity.this,
                                        dlNumber,
                                        dobTxt);
                                dialog.dismiss();
                            } else {
                                Toast.makeText(Search_dl_dob_Activity.this, getString(R.string.con_fail), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(Search_dl_dob_Activity.this, getString(R.string.error_dob), Toast.LENGTH_SHORT).show();
                        }


                    }

                }

        );

        // Second watcher on the day field. It moves focus to the month field and clears invalid
        // days.
        dialogDate.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                // Any change to the day text, including one set from code by setDialogDate, first
                // pulls focus to the day field.
                dialogDate.requestFocus();
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // start 1 with before 0 means one character was inserted at index 1, that is, the
                // second digit was typed. Pasting "07" in one go gives start 0, so focus stays on
                // the day field.
                if (start == 1 && before == 0) {
                    dialogMonth.requestFocus();
                }
                // Only a full two-character day is checked. "00" and values from "32" up are
                // cleared with a toast; a single digit such as "4" is left for validateDob to
                // reject later.
                if (s.toString().trim().length() == 2) {

                    int day = Integer.parseInt(s.toString().trim());
                    if (day == 0 || day > 31) {
                        // Clearing the text fires these watchers again with an empty string, whose
                        // length of 0 skips the parse, so the clear does not loop.
                        dialogDate.setText("");
                        Toast.makeText(Search_dl_dob_Activity.this,
                                getString(R.string.error_date),
                                Toast.LENGTH_SHORT).show();
                    }

                }

            }

            public void afterTextChanged(Editable s) {
            }

        });
        // When Delete is pressed on an already empty month field, focus goes back to the day
        // field, so the user can keep deleting across fields.
        dialogMonth.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // You can identify which key pressed buy checking keyCode value with KeyEvent.KEYCODE_
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (dialogMonth.getText().length() == 0) {
                        dialogDate.requestFocus();
                    }
                }
                // Returning false lets the Delete key carry on to the field's normal handling, so
                // characters are still removed.
                return false;
            }
        });
        // Same rules for the month: the second digit moves focus to the year field, and "00" or
        // values above "12" are cleared with a toast.
        dialogMonth.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                dialogMonth.requestFocus();
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (start == 1 && before == 0) {
                    dialogYear.requestFocus();
                }
                if (s.toString().trim().length() == 2) {

                    int month = Integer.parseInt(s.toString().trim());
                    if (month == 0 || month > 12) {
                        dialogMonth.setText("");
                        Toast.makeText(Search_dl_dob_Activity.this,
                                getString(R.string.error_month),
                                Toast.LENGTH_SHORT).show();

                    }

                }

            }

            public void afterTextChanged(Editable s) {
            }

        });
        dialogYear.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // You can identify which key pressed buy checking keyCode value with KeyEvent.KEYCODE_
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (dialogYear.getText().length() == 0) {
                        dialogMonth.requestFocus();
                    }
                }
                return false;
            }
        });

        // Only a complete four-character year is checked. A value below 1900, such as "1899", is
        // cleared with a toast; any other year must still match dob exactly to pass.
        dialogYear.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                if (s.toString().trim().length() == 4) {

                    int year = Integer.parseInt(s.toString().trim());
                    if (year == 0 || year < 1900) {
                        dialogYear.setText("");
                        Toast.makeText(Search_dl_dob_Activity.this,
                                getString(R.string.error_year),
                                Toast.LENGTH_SHORT).show();

                    }

                }
            }

            public void afterTextChanged(Editable s) {

            }
        });



        // Cancel only closes the dialog; nothing typed in it is kept anywhere except the dialog*
        // fields.
        cancelCard.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                    }

                }

        );


    }

    /**
     * Turns a server date such as "1990-03-07" into "Mar 07, 1990", with the month name in the
     * default locale. The parse reads from the start of the string and ignores trailing text, so
     * "1990-03-07 00:00:00" gives the same result.
     */
    private static String formatDate(String inputDate) {

        try {

            SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat clientFormat = new SimpleDateFormat("MMM dd, yyyy");

            Date theDate = serverFormat.parse(inputDate);
            return clientFormat.format(theDate);

        } catch (ParseException e) {
            e.printStackTrace();
            // Text that does not start with a "yyyy-MM-dd" date is cut to its first ten
            // characters, for example "07/03/1990 10:00" becomes "07/03/1990". Shorter text is
            // returned unchanged.
            return inputDate.length() >= 10 ? inputDate.substring(0,10) : inputDate;
        } catch (Exception e) {
            e.printStackTrace();
            // Any other exception, such as one thrown for null input, returns the input exactly as
            // it was given.
            return inputDate;
        }
    }

    /**
     * Goes back to HomeActivityDesign with the back animation, passing volleyDlNumber on when the
     * launch intent supplied it. Both callers shown call finish before this method.
     */
    private void navigateHome() {
        if(volleyDlNumber != null) {
            // Clearing "DL_NUMBER_OLD" is what lets the same licence number be searched again on
            // the next visit; otherwise the repeat check in the submit handler would skip it.
            PreferenceHelper.putString(this, "DL_NUMBER_OLD", "");
            Intent homeIntent = new Intent(this, HomeActivityDesign.class);
            homeIntent.putExtra("search_dl_volley", volleyDlNumber);
            startActivity(homeIntent);
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        } else {
            PreferenceHelper.putString(this, "DL_NUMBER_OLD", "");
            Intent homeIntent = new Intent(this, HomeActivityDesign.class);
            startActivity(homeIntent);
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
            finish();
        }
    }

    /**
     * Finds every view and wires all the main-screen listeners. It must run after setContentView
     * and before anything reads these fields; onCreate also relies on it to set
     * offenceHistoryRecycler.
     */
    private void bindViews() {
        dlNumberInput = (EditText) findViewById(R.id.dl_no_et);
        restUi = (LinearLayout) findViewById(R.id.rest_ui);
        submitText = (TextView) findViewById(R.id.txt_submit);
        progressBar = (DilatingDotsProgressBar) findViewById(R.id.progress);
        ownerName = (TextView) findViewById(R.id.owner_name_txt);
        dlNumberText = (TextView) findViewById(R.id.dl_no_txt);
        rtoText = (TextView) findViewById(R.id.rto_txt);
        registrationDate = (TextView) findViewById(R.id.registration_dt_txt);
        registeringAuthority = (TextView) findViewById(R.id.registering_auth_txt);
        vehicleClass = (TextView) findViewById(R.id.vehicle_class_txt);
        permitText = (TextView) findViewById(R.id.permit_txt);
        dlDetailsCard = (CardView) findViewById(R.id.dl_details_card);
        bannerContainer = (RelativeLayout) findViewById(R.id.baner_container);
        bannerImage = (ImageView) findViewById(R.id.banner_image);
        recent1Layout = (LinearLayout) findViewById(R.id.recent1);
        recent2Layout = (LinearLayout) findViewById(R.id.recent2);
        recent3Layout = (LinearLayout) findViewById(R.id.recent3);
        recent4Layout = (LinearLayout) findViewById(R.id.recent4);
        recentRc1 = (TextView) findViewById(R.id.recent_rc1);
        recentRc2 = (TextView) findViewById(R.id.recent_rc2);
        recentRc3 = (TextView) findViewById(R.id.recent_rc3);
        recentRc4 = (TextView) findViewById(R.id.recent_rc4);
        recentName1 = (TextView) findViewById(R.id.recent_name1);
        recentName2 = (TextView) findViewById(R.id.recent_name2);
        recentName3 = (TextView) findViewById(R.id.recent_name3);
        recentName4 = (TextView) findViewById(R.id.recent_name4);
        noDataContent = (RelativeLayout) findViewById(R.id.no_data_content);
        driverImage = (CircleImageView) findViewById(R.id.driver_image);
        recentDriverImage1 = (CircleImageView) findViewById(R.id.recent_driver_image1);
        recentDriverImage2 = (CircleImageView) findViewById(R.id.recent_driver_image2);
        recentDriverImage3 = (CircleImageView) findViewById(R.id.recent_driver_image3);
        recentDriverImage4 = (CircleImageView) findViewById(R.id.recent_driver_image4);
        addToDashboard = (CardView) findViewById(R.id.add_to_dashboard);
        backButton = (ImageView) findViewById(R.id.back_btn);
        noDataCard = (CardView) findViewById(R.id.no_data_content_card);
        statusText = (TextView) findViewById(R.id.status_text);
        dlStatusText = (TextView) findViewById(R.id.dl_status_text);
        clearAll = (TextView) findViewById(R.id.clear_all);
        recentChallanLayout = (LinearLayout)findViewById(R.id.recent_challan);
        divider = (LinearLayout)findViewById(R.id.divider);
        recentChallanTitle = (TextView)findViewById(R.id.recent_challan_details_title);
        offenceHistoryRecycler = (RecyclerView)findViewById(R.id.offence_history_recycler_view);
        showRecentChallan = (CardView) findViewById(R.id.show_recent_challan);
        challanProgressContainer = (LinearLayout) findViewById(R.id.challan_progress_container);
        challanProgressBar = (DilatingDotsProgressBar) findViewById(R.id.progress_challan);
        noRecentChallan = (TextView)findViewById(R.id.no_recent_challan);
        controlLayout = (LinearLayout)findViewById(R.id.control_layout);
        challanProgressContainer = (LinearLayout)findViewById(R.id.challan_progress_container);
        recentSearchRecycler = (RecyclerView)findViewById(R.id.recent_search_recycle_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recentSearchRecycler.setLayoutManager(mLayoutManager);
        bottomSheetLayout = (LinearLayout)findViewById(R.id.bottom_sheet);
        noChallanSheet = (LinearLayout)findViewById(R.id.no_challan_sheet_linear_layout);
        // The behavior comes from the bottom-sheet layout's layout params, so that layout must sit
        // inside a CoordinatorLayout with a BottomSheetBehavior set.
        bottomSheet = (BottomSheetBehavior) BottomSheetBehavior.from(bottomSheetLayout);
        mainDate = (EditText) findViewById(R.id.applicant_date_main);
        mainMonth = (EditText) findViewById(R.id.applicant_month_main);
        mainYear = (EditText) findViewById(R.id.applicant_year_main);
        mainDobCal = (ImageView)findViewById(R.id.dob_cal_main);
        editCard = (CardView)findViewById(R.id.card_view_edit);
        transportLayout = (LinearLayout)findViewById(R.id.transport_linear);
        transportValidity = (TextView)findViewById(R.id.transport_validity);
        calendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month,
                                  int day) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DATE, day);
                setMainDate();

            }

        };

        mainDobCal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {


            }
        });
        // Same focus chain as in the dialog: month and year start out not focusable and are
        // unlocked by the watchers below as the field before them fills.
        mainDate.setFocusable(true);
        mainMonth.setFocusable(false);
        mainYear.setFocusable(false);

        // Toggles the soft keyboard with SHOW_FORCED using the edit card's window token. Any
        // exception is ignored, so a failed toggle only leaves the keyboard as it was.
        editCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) Search_dl_dob_Activity.this.getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInputFromWindow(
                            editCard.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0
                    );
                } catch (Exception e) {
                }
            }

        });

        // A touch anywhere on the main content drops focus and any error from the DL number field
        // and hides the keyboard.
        restUi.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (dlNumberInput != null) {
                        dlNumberInput.clearFocus();
                        dlNumberInput.setError(null);
                        hideKeyboard(dlNumberInput);
                    }
                // Returning false leaves the touch unconsumed, so child views and scrolling still
                // receive it.
                return false;
            }
        });




        /*------------------------ Main ----------------------*/


        mainDate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Returns true, which consumes the event, for the search or done action or an Enter
            // key-down. Everything else returns false so the keyboard handles it normally. No
            // search is started from here.
            @Override
            public boolean onEditorAction(TextView v, int keyCode,
                                          KeyEvent event) {
                // Only the search and done actions or an Enter key-down are handled.
                if (keyCode != EditorInfo.IME_ACTION_SEARCH
                        && keyCode != EditorInfo.IME_ACTION_DONE
                        && (event == null || event.getAction() != KeyEvent.ACTION_DOWN
                        || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                    return false;
                }

                Log.e("EditorInfo ", "toString()");
                return true;
            }
        });
        // Lets the month field take focus once the day has two characters. It is added before the
        // focus-moving watcher below so it runs first.
        mainDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() >= 2){
                    mainMonth.setFocusableInTouchMode(true);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mainMonth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() >=2){
                    mainYear.setFocusableInTouchMode(true);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Moves focus from day to month when the second digit is typed, and clears "00" or days
        // above "31" with a toast. Clearing the text fires the watcher again with empty text,
        // which is not parsed.
        mainDate.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                mainDate.requestFocus();
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (start == 1 && before == 0) {
                    mainMonth.requestFocus();
                }
                if (s.toString().trim().length() == 2) {

                    int day = Integer.parseInt(s.toString().trim());
                    if (day == 0 || day > 31) {
                        mainDate.setText("");
                        Toast.makeText(Search_dl_dob_Activity.this,
                                getString(R.string.error_date),
                                Toast.LENGTH_SHORT).show();
                    }

                }

            }

            public void afterTextChanged(Editable s) {
            }

        });
        // Delete on an empty month field sends focus back to the day field; returning false keeps
        // the key's normal effect.
        mainMonth.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // You can identify which key pressed buy checking keyCode value with KeyEvent.KEYCODE_
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (mainMonth.getText().length() == 0) {
                        mainDate.requestFocus();
                    }
                }
                return false;
            }
        });
        // Moves focus to the year field on the second month digit, and clears "00" or months above
        // "12" with a toast.
        mainMonth.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                mainMonth.requestFocus();
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (start == 1 && before == 0) {
                    mainYear.requestFocus();
                }
                if (s.toString().trim().length() == 2) {

                    int month = Integer.parseInt(s.toString().trim());
                    if (month == 0 || month > 12) {
                        mainMonth.setText("");
                        Toast.makeText(Search_dl_dob_Activity.this,
                                getString(R.string.error_month),
                                Toast.LENGTH_SHORT).show();

                    }

                }

            }

            public void afterTextChanged(Editable s) {
            }

        });
        // Delete on an empty year field sends focus back to the month field.
        mainYear.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // You can identify which key pressed buy checking keyCode value with KeyEvent.KEYCODE_
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (mainYear.getText().length() == 0) {
                        mainMonth.requestFocus();
                    }
                }
                return false;
            }
        });

        // A full four-digit year below 1900 is cleared with a toast. validateDob applies the
        // narrower range of 1918 to 2017 when the user submits.
        mainYear.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                if (s.toString().trim().length() == 4) {

                    int year = Integer.parseInt(s.toString().trim());
                    if (year == 0 || year < 1900) {
                        mainYear.setText("");
                        Toast.makeText(Search_dl_dob_Activity.this,
                                getString(R.string.error_year),
                                Toast.LENGTH_SHORT).show();

                    }

                }
            }

            public void afterTextChanged(Editable s) {

            }
        });

        // Only a user whose "USER_CREDENTIALS" preferences have IS_LOGIN set to true reaches the
        // DOB dialog; a missing flag counts as not logged in.
        addToDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userPrefs = getSharedPreferences("USER_CREDENTIALS", Context.MODE_PRIVATE);
                final boolean ISLOGIN = userPrefs.getBoolean("IS_LOGIN", false);
                if (!ISLOGIN) {
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(Search_dl_dob_Activity.this);
                    builder.setMessage(MyApplication.getInstance().getString(R.string.please_login));
                    builder.setCancelable(false);
                    builder.setPositiveButton(MyApplication.getInstance().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // Opens sign-in with CALLFROM "ODL" and finishes this screen, so the
                            // search results are gone when the user comes back.
                            final Intent i = new Intent(MyApplication.getInstance(), SignInActivity.class);
                            i.putExtra("CALLFROM", "ODL");
                            startActivity(i);
                            finish();
                            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                        }
                    });
                    builder.setNegativeButton(MyApplication.getInstance().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } else {
                    // The dialog opens only when the details card shows a DL number. It gets that
                    // number together with dob, the date from the last search started.
                    if (AppUtils.isNotEmpty(dlNumberText.getText().toString().trim())) {
                        showDobDialog(dlNumberText.getText().toString().trim(), dob);
                    }
                }
            }
        });
        closeSheetButton = (ImageView)findViewById(R.id.close_button_sheet);
        // Collapsing can throw on the behavior; the exception is ignored so the click just does
        // nothing.
        closeSheetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                catch (Exception e){

                }
            }
        });

        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback(){

            @Override
            public void onSlide(View sheetView, float slideOffset) {
            }

            @Override
            public void onStateChanged(View sheetView, int newState) {
                // Any drag is answered by setting the sheet back to expanded, so dragging does not
                // close it; the close button and the challan toggle in fetchRecentChallans
                // collapse it instead.
                if(newState == BottomSheetBehavior.STATE_DRAGGING)
                {
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        // Runs the search. It checks the connection, then the DL number length, the connection
        // again, the birth-date fields and validateDob. A number equal to the stored
        // "DL_NUMBER_OLD" is skipped; otherwise the screen is reset and fetchDlDetails is called.
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideKeyboard(dlNumberInput);
                // Hides any dots left over from an earlier search before new checks run; the dots
                // reappear only if a fetch actually starts.
                progressBar.hideNow();
                // Example: fields "07", "03", "1990" give "07-03-1990".
                final String enteredDob = mainDate.getText().toString().trim() + "-" + mainMonth.getText().toString().trim() + "-" + mainYear.getText()
                        .toString().trim();
                // Going offline here shows the message dialog rather than a toast.
                if (networkChecker.isConnected()) {
                    String dlNo = dlNumberInput.getText().toString().toUpperCase();
                    String dlNoSt = "";
                    try {
                        dlNoSt = dlNo.subSequence(0, 2).toString();
                    } catch (Exception e) {
                    }
                    // The length test counts the raw text, spaces and dashes included, so "MP 09
                    // 2011" with ten characters passes.
                    if (dlNumberInput.length() >= 10) {

                        String sName = dlNo.substring(2, 3).toString().trim();
                        String newDlNo = dlNo;
                        // When the third character is a dash or a space, the first dash and the
                        // first space anywhere in the number are removed. For example, "MP
                        // 09-20110012345" becomes "MP 0920110012345" and then "MP0920110012345".
                        // Numbers with another third character are sent as typed.
                        if (dlNo.substring(2, 3).contains("-") || dlNo.substring(2, 3).contains(" ")) {
                            newDlNo = dlNo.replaceFirst("-", "").replaceFirst(" ", "");
                        }


                        if (new ConnectionChecker(Search_dl_dob_Activity.this).isConnected() == true) {

                            // Any empty date, month or year field stops the search with the
                            // enter-DOB toast before validateDob runs.
                            if (mainYear.getText().toString().trim().length() == 0 || mainMonth.getText().toString()
                                    .trim().length() == 0 || mainDate.getText().toString().trim().length() == 0) {

                                Toast.makeText(Search_dl_dob_Activity.this, getString(R.string.enter_dob), Toast.LENGTH_SHORT).show();
                            } else {
                                if (validateDob()) {

                                    // Compares the trimmed typed text, not newDlNo, with the last
                                    // number searched; the default "0" makes the first search
                                    // always go through. Searching the same number again does
                                    // nothing until the stored value is cleared on leaving.
                                    if (!PreferenceHelper.getString(Search_dl_dob_Activity.this, "DL_NUMBER_OLD", "0").equals(dlNumberInput.getText().toString().trim())) {
                                        // Resets the result area: the challan controls are shown,
                                        // the details card and challan history are hidden, and the
                                        // banner shows faded behind the loading dots.
                                        controlLayout.setVisibility(View.VISIBLE);
                                        recentChallanTitle.setVisibility(View.GONE);
                                        showRecentChallan.setVisibility(View.VISIBLE);
                                        recentChallanLayout.setVisibility(View.VISIBLE);
                                        offenceHistoryRecycler.setVisibility(View.GONE);
                                        noRecentChallan.setVisibility(View.GONE);
                                        bannerContainer.setVisibility(View.VISIBLE);
                                        dlDetailsCard.setVisibility(View.GONE);


                                        bannerImage.setAlpha(0.2f);

                                        progressBar.showNow();
                                        recentSearchRecycler.setVisibility(View.VISIBLE);
                                        // The number is stored and dob is set before the fetch
                                        // starts, so a failed fetch still counts as the last
                                        // search and the DOB dialog compares against this date.
                                        PreferenceHelper.putString(Search_dl_dob_Activity.this, "DL_NUMBER_OLD", dlNumberInput.getText().toString().trim());
                                        dob = enteredDob;
                                        fetchDlDetails(Search_dl_dob_Activity.this, newDlNo, Search_dl_dob_Activity.this, dlNumberInput, ownerName, dlNumberText, registeringAuthority, vehicleClass, registrationDate, permitText, rtoText, progressBar, dlDetailsCard, bannerContainer, driverImage, noDataCard, statusText, dlStatusText, recentChallanLayout, divider, recentChallanTitle, offenceHistoryRecycler, recentSearchRecycler,showRecentChallan, mainDate, mainMonth, mainYear,transportLayout,transportValidity);
                                    }
                                } else {
                                    Toast.makeText(Search_dl_dob_Activity.this, getString(R.string.enter_valid_dob), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } else {
                        // A DL number shorter than ten characters puts the validation error on the
                        // field and restores the banner to full opacity.
                        int i = dlNumberInput.length();
                        dlNumberInput.requestFocus();
                        bannerImage.setAlpha(1f);
                        dlNumberInput.setError(Search_dl_dob_Activity.this.getResources().getString(R.string.validate_message_dl));
                    }
                } else {
                    String message = Search_dl_dob_Activity.this.getResources().getString(R.string.kindly_check_your_internet_connection);
                    showMessageDialog(Search_dl_dob_Activity.this, message);
                }
            }

        });

        // Loads challans for whatever text the details card's number view holds at the moment of
        // the click. Any exception is ignored.
        showRecentChallan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    fetchRecentChallans(Search_dl_dob_Activity.this, dlNumberText.getText().toString());
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Writes the calendar's date into the main fields as two-digit day, two-digit month and
     * four-digit year. For example, 7 March 1990 gives "07", "03" and "1990", which also triggers
     * those fields' watchers.
     */
    private void setMainDate() {


        SimpleDateFormat dateFormatter = new SimpleDateFormat(
                "dd-MM-yyyy", Locale.US);
        mainDate.setText(DateFormat
                .format("dd", calendar.getTime()).toString());
        mainMonth.setText(DateFormat
                .format("MM", calendar.getTime()));
        mainYear.setText(DateFormat
                .format("yyyy", calendar.getTime()));

    }

    /**
     * Same as setMainDate but for the dialog fields, so the dialog's watchers run on the new text.
     */
    private void setDialogDate() {


        SimpleDateFormat dateFormatter = new SimpleDateFormat(
                "dd-MM-yyyy", Locale.US);
        dialogDate.setText(DateFormat
                .format("dd", calendar.getTime()).toString());
        dialogMonth.setText(DateFormat
                .format("MM", calendar.getTime()));
        dialogYear.setText(DateFormat
                .format("yyyy", calendar.getTime()));

    }


    /**
     * The stored "LANGUAGE" value "Hn" selects Hindi; any other value, including the default "0",
     * selects English.
     */
    private void applyLanguage() {
        String currentLanguage = PreferenceHelper.getString(Search_dl_dob_Activity.this, "LANGUAGE", "0");
        String languageCode = "en";
        if (currentLanguage.equals("Hn")) {
            languageCode = "hi";
        } else {
            languageCode = "en";
        }
        setLocale(languageCode);
    }

    /**
     * Posts dl_no as a form field and shows the result in the bottom sheet. A progress dialog
     * stays up until the request succeeds or fails. A non-empty list toggles the sheet: expanded
     * with a new adapter if it was not expanded, collapsed otherwise. An empty list opens the
     * no-challan view instead.
     */
    public void fetchRecentChallans( final Context context, final String dlNumber) {
        final ProgressDialog progressdialog = new ProgressDialog(context);
        progressdialog.setMessage(context.getResources().getString(R.string.please_wait));
        progressdialog.show();

        // Each call builds its own request queue, and both the success and the error callbacks
        // stop it, so no queue is left running.
        final RequestQueue queue = com.android.volley.toolbox.Volley.newRequestQueue(context);

        // The URL joins the e-challan base URL and the path, both taken from string resources.
        String url = context.getString(R.string.echallan_base_url) + context.getString(R.string.search_recent_challan_by_dl);

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressdialog.dismiss();
                        queue.stop();
                        if (response != null) {
                            Log.e("Responce", response.toString());

                            // On any parse or JSON error a message is shown and the sheet is left
                            // as it was.
                            try {

                                final JSONObject mainObject = new JSONObject(response);

                                // getInt throws when "status" is missing or not a number; the
                                // catch below then shows the generic error message.
                                if (mainObject.getInt("status") == 204) {

                                    offenceHistoryRecycler.setVisibility(View.GONE);


                                    // Whether or not the server sent a message, its text is not
                                    // shown: a message field leads to the no-challan resource
                                    // string, and its absence to the try-again string.
                                    if (mainObject.has("message")) {
                                        String message = mainObject.getString("message");
                                        showMessageDialog(context, context.getString(R.string.no_challan_found_against_dl));
                                    } else {
                                        String message = context.getResources().getString(R.string.something_please_try_after_some_time);
                                        showMessageDialog(context, message);
                                    }

                                } else {

                                    ChallanParser challanParser = new ChallanParser();
                                    List challanList = challanParser.parseChallans(response);
                                    if(challanList!=null && challanList.size()>0){
                                        Log.e("challan_res","1  "+challanList.size());
                                        offenceHistoryRecycler.setVisibility(View.VISIBLE);
                                        noChallanSheet.setVisibility(View.GONE);
                                        // When the sheet is already expanded, a second tap
                                        // collapses it and keeps the old adapter, so the new list
                                        // is not shown until the next tap.
                                        if( bottomSheet.getState()!=BottomSheetBehavior.STATE_EXPANDED) {
                                            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                                            offenceHistoryRecycler.setAdapter(new ChallanAdapter(context,challanList));

                                        }else{
                                            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                        }

                                    }else{
                                        // A null or empty parse result opens the sheet with the
                                        // no-challan view in place of the list.
                                        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                                        offenceHistoryRecycler.setVisibility(View.GONE);
                                        noChallanSheet.setVisibility(View.VISIBLE);
                                    }



                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                                showMessageDialog(context, context.getResources().getString(R.string.something_please_try_after_some_time));
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            // On a network error the progress dialog is closed and the error is only logged; the
            // user sees no message.
            @Override
            public void onErrorResponse(VolleyError error) {
                progressdialog.dismiss();
                queue.stop();
                VolleyLog.d("volley", "Error: " + error.getMessage());
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                JSONObject params1 = new JSONObject();
                try {

                    params1.put("dl_no", dlNumber);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                params.put("dl_no", dlNumber);
                Log.e("request param", params.toString());
                return params;
            }

            @Override
            public String getBodyContentType() {
                // Must match how getParams is encoded, since Volley sends that map URL-encoded.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

        };

        // Wait up to 50 seconds with one retry. With a backoff multiplier of 1.0, Volley doubles
        // the timeout for the retry, so the second attempt may wait about 100 seconds.
        int socketTimeout = 50000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0F);

        // Caching is turned off for this request and the queue's cache is emptied, so each tap
        // fetches fresh challan data.
        postRequest.setShouldCache(false);
        postRequest.setRetryPolicy(policy);

        queue.getCache().clear();

        queue.add(postRequest);

    }

    /**
     * Starts the licence lookup through DlDetailsFetcher, which gets all the result views so it
     * can fill them in. The fields are turned into a year-month-day date first. Only the
     * callback's birth date is used here, and only to set formattedDate.
     */
    public void fetchDlDetails(final Context context, final String dlNumber, final Context activity, final EditText dlNumberInput, final TextView ownerName, final TextView dlNumberText, final TextView registeringAuthority, final TextView vehicleClass, final TextView registrationDate, final TextView permitText, final TextView rtoText, final DilatingDotsProgressBar dilatingDotsProgressBar, final CardView dlDetailsCard, final RelativeLayout bannerContainer, final CircleImageView driverImage,
                                  final CardView noDataCard, final TextView statusText, final TextView dlStatusText,final LinearLayout recentChallanLayout,final LinearLayout divider, final TextView recentChallanTitle,final RecyclerView offenceHistoryRecycler,final RecyclerView recentSearchRecycler,final CardView showRecentChallan,
                                  final EditText applicantDate, final EditText applicantMonth, final EditText applicantYear, final LinearLayout transportLayout, final TextView transportValidity) {

        if (new ConnectionChecker(context).isConnected()) {
            try {
                // Any exception while switching the banner and dots on is ignored, and the fetch
                // still goes ahead.
                bannerContainer.setVisibility(View.VISIBLE);
                dlDetailsCard.setVisibility(View.GONE);
                noDataCard.setVisibility(View.GONE);
                bannerImage.setAlpha(0.2f);
                dilatingDotsProgressBar.showNow();
            } catch (Exception e) {
            }

            // The fields are read in reverse order: "07", "03", "1990" become "1990-03-07". This
            // differs from the day-month-year text kept in dob.
            String date = applicantYear.getText().toString().trim() + "-" + applicantMonth.getText().toString().trim() + "-" + applicantDate.getText().toString().trim();

            // Passes this activity's own divider and recentChallanTitle fields rather than the
            // parameters of the same name, and adds noRecentChallan, which is not a parameter.
            final DlDetailsFetcher dlDetailsFetcher = new DlDetailsFetcher(context, activity, dlNumberInput, ownerName, dlNumberText, registeringAuthority, vehicleClass, registrationDate, permitText, rtoText, dilatingDotsProgressBar, dlDetailsCard, bannerContainer, driverImage, noDataCard, statusText, dlStatusText,recentChallanLayout,this.divider,this.recentChallanTitle, offenceHistoryRecycler, recentSearchRecycler,showRecentChallan,noRecentChallan,applicantDate,applicantMonth,applicantYear,transportLayout,transportValidity);

            dlDetailsFetcher.fetch(context, dlNumber,
                    date, new DlCallbacks.DlListener() {
                        @Override
                        public void onDlInfo(DlInfo dlInfo) {

                            // A null DlInfo leaves formattedDate unchanged from any earlier
                            // lookup.
                            if (dlInfo != null) {

                            formattedDate = formatDate(dlInfo.getDob());

                            }
                        }
                    });
        } else {
            // Uses the application context for the toast, so it shows even if the context passed
            // in is no longer usable.
            Toast.makeText(MyApplication.getInstance(), MyApplication.getInstance().getText(R.string.con_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces the resources' configuration with a new one that sets only the locale. Strings
     * loaded afterwards come from that language; views already inflated keep their text.
     */
    public void setLocale(String lang) {

        Log.v("LANG", lang);
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = new Configuration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);


    }

    /**
     * Pins fontScale to 1.0, overriding the system font-size setting, so the fixed-size date
     * fields and cards keep their layout. The override needs API 17 or later; earlier versions
     * keep the system scale.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        Configuration overrideConfiguration = new Configuration(
                newBase.getResources().getConfiguration());
        overrideConfiguration.fontScale = 1.0f;//1.0 is normal font size
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * A single-button dialog that shows the message and closes on OK; nothing else happens when it
     * closes.
     */
    public void showMessageDialog(Context context, String message) {

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.singup_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));

        TextView txt_dialog = (TextView) dialog.findViewById(R.id.txt_dialog);
        Button dialogButton = (Button) dialog.findViewById(R.id.ok);

        txt_dialog.setText(message);
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Returns true only when the day and month have exactly two characters and the year four, the
     * values are within 1–31, 1–12 and 1918–2017, and AppUtils.isValidDate accepts the joined
     * date.
     */
    public boolean validateDob() {

        // Empty fields stay 0, which fails the range checks below, so an empty field makes the
        // result false.
        int date = 0, month = 0, year = 0;
        if (mainDate.getText().toString()
                .trim()
                .length() > 0) {
            date = Integer
                    .parseInt(mainDate.getText().toString().trim());
        }
        if (mainMonth.getText().toString()
                .trim()
                .length() > 0) {
            month = Integer
                    .parseInt(mainMonth.getText().toString().trim());
        }
        if (mainYear.getText().toString()
                .trim()
                .length() > 0) {
            year = Integer
                    .parseInt(mainYear.getText().toString().trim());
        }
        boolean checkDay = false, checkMonth = false, checkYear = false;

        // The length tests use the untrimmed text, so " 7" has length 2 here even though its value
        // is 7.
        if (mainDate.getText() != null
                && mainDate.getText().length() == 2 && date > 0
                && date <= 31) {
            checkDay = true;
        }
        if (mainMonth.getText() != null
                && mainMonth.getText().length() == 2 && month > 0
                && month <= 12) {
            checkMonth = true;

        }

        if (mainYear.getText() != null
                && mainYear.getText().length() == 4 && year > 1917
                && year <= 2017) {
            checkYear = true;

        }

        if (!checkDay || !checkMonth || !checkYear) {
            return false;
        }
        // The numbers are joined without zero padding: "07", "03", "1990" become "7-3-1990".
        // Whether that passes is up to AppUtils.isValidDate with the "dd-MM-yyyy" pattern.
        return AppUtils.isValidDate(date + "-" + month + "-" + year, "dd-MM-yyyy");
    }

    /**
     * Finishes first and then starts the home screen, so back navigation does not return to this
     * search.
     */
    @Override
    public void onBackPressed() {
        finish();
        navigateHome();
    }

    /**
     * The order matters: the language is set before the layout is inflated, networkChecker before
     * any click can reach the submit handler, and bindViews before offenceHistoryRecycler is
     * configured.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A failure in applying the language is ignored, and the screen loads in the current
            // locale.
            applyLanguage();
        } catch (Exception e) {
        }
        setContentView(R.layout.activity_search_dl_dob);
        networkChecker = new ConnectionChecker(Search_dl_dob_Activity.this);
        userPrefs = getSharedPreferences("USER_CREDENTIALS", Context.MODE_PRIVATE);
        bindViews();
        // Nested scrolling is turned off so the challan list scrolls together with the bottom
        // sheet instead of on its own.
        offenceHistoryRecycler.setLayoutManager(new LinearLayoutManager(MyApplication.getInstance()));
        offenceHistoryRecycler.setItemAnimator(new DefaultItemAnimator());
        offenceHistoryRecycler.setNestedScrollingEnabled(false);

        // "dl_number" fills the number field and moves focus to the birth-date day field.
        // "search_dl_volley" is kept for handing back to the home screen on exit.
        launchIntent = getIntent();
        if (launchIntent != null) {
            String dlNumber = launchIntent.getStringExtra("dl_number");
            volleyDlNumber = launchIntent.getStringExtra("search_dl_volley");
            if (dlNumber != null) {
                dlNumberInput.setText(dlNumber);
                mainDate.requestFocus();
            }
        } else {
            dlNumberInput.setText("");
            dlNumberInput.requestFocus();
        }


        // Like navigateHome, but it finishes this screen in both branches, after starting the home
        // screen.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homeIntent;
                if(volleyDlNumber != null) {
                    PreferenceHelper.putString(Search_dl_dob_Activity.this, "DL_NUMBER_OLD", "");
                    homeIntent = new Intent(Search_dl_dob_Activity.this, HomeActivityDesign.class);
                    homeIntent.putExtra("search_dl_volley", volleyDlNumber);
                } else {
                    PreferenceHelper.putString(Search_dl_dob_Activity.this, "DL_NUMBER_OLD", "");
                    homeIntent = new Intent(Search_dl_dob_Activity.this, HomeActivityDesign.class);
                }
                startActivity(homeIntent);
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                finish();
            }
        });

    }


    /**
     * Returns true for every item, so the menu event is always treated as handled, even for items
     * other than home.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                navigateHome();
                break;

        }
        return true;
    }

}
