/*
 * Collects the first page of a vehicle ownership transfer (purpose, new owner name, owner type and
 * category, mobile number, sale amount and sale date), checks it, saves it through SessionManager
 * and opens TOA2Activity with those values plus extras passed through from its own intent.
 * onCreate reads the intent extras, binds the views and listeners, starts two network requests
 * that fill the owner type and category spinners, and then restores a saved detail if it is marked
 * modified. The lists arrive asynchronously, so saved type and category selections are applied
 * both in populateFields and again in each response callback. The spinner listeners and the Next
 * button share state through instance fields, which end up in the saved detail and the next
 * intent.
 */
package com.selteza.mparivahan.shobhitwork.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.session.SessionManager;
import com.selteza.mparivahan.shobhitwork.model.OwnerCategory;
import com.selteza.mparivahan.shobhitwork.model.OwnerCategoryResponse;
import com.selteza.mparivahan.shobhitwork.model.OwnerType;
import com.selteza.mparivahan.shobhitwork.model.OwnerTypeResponse;
import com.selteza.mparivahan.shobhitwork.model.StateItem;
import com.selteza.mparivahan.shobhitwork.model.OwnerTransferDetail;
import com.selteza.mparivahan.shobhitwork.adapter.OwnerCategoryAdapter;
import com.selteza.mparivahan.shobhitwork.adapter.OwnerTypeAdapter;
import com.selteza.mparivahan.shobhitwork.adapter.PurposeAdapter2;
import com.selteza.mparivahan.shobhitwork.api.ApiClient;
import com.selteza.mparivahan.utility.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TOA1Activity extends AppCompatActivity {
    EditText ownerSerialField;
    EditText newOwnerNameField;
    EditText saleAmountField;
    EditText ownerMobileField;
    EditText saleDateField;
    Spinner purposeSpinner;
    Spinner ownerTypeSpinner;
    Spinner ownerCatSpinner;
    TextView vehicleNoView;
    TextView stateView;
    Button nextButton;
    String applNo;
    ImageView calendarIcon;
    private int pickerYear;
    private int pickerMonth;
    private int pickerDay;
    String stateValue, regdNo;
    /**
     * Read from the "state_list" extra in onCreate and forwarded unchanged to TOA2Activity; it is
     * never read here.
     */
    ArrayList<StateItem> stateList;
    /**
     * Filled by the spinner listeners and by the Next handler just before validation, then copied
     * into the saved detail and the outgoing intent.
     */
    String purpose, ownerSerial, ownerName, saleAmount, ownerMobile, saleDate, ownerTypeValue, ownerCatValue, ownerTypeId, ownerCatId;

    /**
     * Holds the OwnerTransferDetail that onCreate and both response callbacks read to restore
     * selections, and that the Next handler overwrites.
     */
    private SessionManager transferState;

    /**
     * These start empty and are replaced by the server lists; the owner spinners' positions index
     * straight into these lists, so each list must be the one its adapter was built from.
     */
    List<OwnerCategory> ownerCategories = new ArrayList<OwnerCategory>();
    List<OwnerType> ownerTypes = new ArrayList<OwnerType>();

    /**
     * Position 0 is a placeholder that Next rejects, and positions 1 to 4 must match the indices
     * hard-coded in populateFields.
     */
    String[] purposes = new String[]{
            "--Select Purpose--",
            "SALE",
            "AUCTION",
            "SUCCESSION",
            "THEFT"
    };

    /**
     * Copies a saved transfer detail back into the form; empty text fields are cleared, but an
     * unmatched or empty purpose leaves the spinner where it was.
     */
    private void populateFields(SessionManager sessionState) {
        if (AppUtils.isNotEmpty(sessionState.getTransferDetail().getPurpose())) {
            if (sessionState.getTransferDetail().getPurpose().equalsIgnoreCase("SALE")) {
                purposeSpinner.setSelection(1);
            } else if (sessionState.getTransferDetail().getPurpose().equalsIgnoreCase("AUCTION")) {
                purposeSpinner.setSelection(2);
            } else if (sessionState.getTransferDetail().getPurpose().equalsIgnoreCase("SUCCESSION")) {
                purposeSpinner.setSelection(3);
            } else if (sessionState.getTransferDetail().getPurpose().equalsIgnoreCase("THEFT")) {
                purposeSpinner.setSelection(4);
            }
        }
        if (AppUtils.isNotEmpty(sessionState.getTransferDetail().getOwnerSerial())) {
            ownerSerialField.setText(sessionState.getTransferDetail().getOwnerSerial());
        } else {
            ownerSerialField.setText("");
        }
        if (AppUtils.isNotEmpty(sessionState.getTransferDetail().getOwnerName())) {
            newOwnerNameField.setText(sessionState.getTransferDetail().getOwnerName());
        } else {
            newOwnerNameField.setText("");
        }
        if (AppUtils.isNotEmpty(sessionState.getTransferDetail().getOwnerMobile())) {
            ownerMobileField.setText(sessionState.getTransferDetail().getOwnerMobile());
        } else {
            ownerMobileField.setText("");
        }
        if (AppUtils.isNotEmpty(sessionState.getTransferDetail().getSaleAmount())) {
            saleAmountField.setText(sessionState.getTransferDetail().getSaleAmount());
        } else {
            saleAmountField.setText("");
        }
        saleDateField.setText(AppUtils.isNotEmpty(sessionState.getTransferDetail().getSaleDate()) ?
                sessionState.getTransferDetail().getSaleDate() : "");

        // When this runs from onCreate the requests have only been enqueued, so the lists may
        // still be empty and the lookup falls back to 0; the response callbacks reapply the same
        // id once the lists arrive.
        if (AppUtils.isNotEmpty(sessionState.getTransferDetail().getOwnerTypeId())) {
            ownerTypeSpinner.setSelection(findOwnerTypeIndex(sessionState.getTransferDetail().getOwnerTypeId()));
        }
        if (AppUtils.isNotEmpty(sessionState.getTransferDetail().getOwnerCatId())) {
            ownerCatSpinner.setSelection(findOwnerCategoryIndex(sessionState.getTransferDetail().getOwnerCatId()));
        }
    }

    /**
     * Case-insensitive linear search that returns the first matching position, or 0 when nothing
     * matches; for ids [A, B, C], "b" gives 1 and "z" gives 0, which Next then treats as no
     * category chosen.
     */
    private int findOwnerCategoryIndex(String ownerCategoryId) {
        for (int i = 0; i < ownerCategories.size(); i++) {
            if (ownerCategories.get(i).getId().equalsIgnoreCase(ownerCategoryId)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Same lookup as findOwnerCategoryIndex but over ownerTypes; 0 again doubles as the not-found
     * result.
     */
    private int findOwnerTypeIndex(String ownerTypeId) {
        for (int i = 0; i < ownerTypes.size(); i++) {
            if (ownerTypes.get(i).getId().equalsIgnoreCase(ownerTypeId)) {
                return i;
            }
        }

        return 0;
    }


    private void loadOwnerCategories() {
        // Requests owner categories; the callback replaces ownerCategories, installs a new adapter
        // on ownerCatSpinner and reselects any saved category id.
        ApiClient.getInstance().getApiService().getOwnerCategories().enqueue(
                new Callback<OwnerCategoryResponse>() {
                    @Override
                    public void onResponse(Call<OwnerCategoryResponse> call, Response<OwnerCategoryResponse> response) {
                        OwnerCategoryResponse ownerCategoryResponse = response.body();

                        // Returns without touching the spinner if the activity is finishing or
                        // response.isSuccessful() is false. The failure callback below does nothing, so the
                        // spinner then keeps whatever adapter it had.
                        if (isFinishing() || !response.isSuccessful()) {
                            return;
                        }

                        // The field is replaced before the size check, so the spinner listener and
                        // the index lookup use the server list from here on.
                        ownerCategories = ownerCategoryResponse.getOwnerCategories();

                        if (ownerCategories != null && ownerCategories.size() > 0) {
                            OwnerCategoryAdapter ownerCategoryAdapter = new OwnerCategoryAdapter(TOA1Activity.this, ownerCategories);
                            ownerCatSpinner.setAdapter(ownerCategoryAdapter);
                        }

                        // Reapplies the saved selection after the adapter is set, because
                        // populateFields may have run before this list existed.
                        if (AppUtils.isNotEmpty(transferState.getTransferDetail().getOwnerCatId())) {
                            ownerCatSpinner.setSelection(findOwnerCategoryIndex(transferState.getTransferDetail().getOwnerCatId()));
                        }
                    }

                    @Override
                    public void onFailure(Call<OwnerCategoryResponse> call, Throwable t) {
                    }
                });
    }

    private void loadOwnerTypes() {
        // Mirrors loadOwnerCategories for owner types: it swaps in the server list, sets an
        // adapter when the list is non-empty and reselects the saved type id; a failure is
        // ignored.
        ApiClient.getInstance().getApiService().getOwnerTypes().enqueue(new Callback<OwnerTypeResponse>() {
            @Override
            public void onResponse(Call<OwnerTypeResponse> call, Response<OwnerTypeResponse> response) {
                OwnerTypeResponse ownerTypeResponse = response.body();

                if (isFinishing() || !response.isSuccessful()) {
                    return;
                }

                ownerTypes = ownerTypeResponse.getOwnerTypes();

                if (ownerTypes != null && ownerTypes.size() > 0) {
                    OwnerTypeAdapter ownerTypeAdapter = new OwnerTypeAdapter(TOA1Activity.this, ownerTypes);
                    ownerTypeSpinner.setAdapter(ownerTypeAdapter);
                }

                if (AppUtils.isNotEmpty(transferState.getTransferDetail().getOwnerTypeId())) {
                    ownerTypeSpinner.setSelection(findOwnerTypeIndex(transferState.getTransferDetail().getOwnerTypeId()));
                }
            }

            @Override
            public void onFailure(Call<OwnerTypeResponse> call, Throwable t) {
            }
        });
    }

    private void bindViews() {

        ownerSerialField = (EditText) findViewById(R.id.owner_serial);
        newOwnerNameField = (EditText) findViewById(R.id.new_owner_name);
        saleAmountField = (EditText) findViewById(R.id.sale_amount);
        ownerMobileField = (EditText) findViewById(R.id.owner_mobile);
        saleDateField = (EditText) findViewById(R.id.sale_date);
        purposeSpinner = (Spinner) findViewById(R.id.purpose_spinner);
        ownerTypeSpinner = (Spinner) findViewById(R.id.owner_type);
        ownerCatSpinner = (Spinner) findViewById(R.id.owner_cat);
        nextButton = (Button) findViewById(R.id.next);
        vehicleNoView = (TextView) findViewById(R.id.vehicle_no);
        stateView = (TextView) findViewById(R.id.state_tv);
        calendarIcon = (ImageView) findViewById(R.id.calander_iv);

        calendarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on today's date each time, not on the date already in the
                // field.
                final Calendar c = Calendar.getInstance();
                pickerYear = c.get(Calendar.YEAR);
                pickerMonth = c.get(Calendar.MONTH);
                pickerDay = c.get(Calendar.DAY_OF_MONTH);


                // The chosen date is written as year-month-day with the zero-based month plus one
                // and no zero padding, so month index 2 and day 5 give "-3-5" after the year.
                DatePickerDialog datePickerDialog = new DatePickerDialog(TOA1Activity.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // Display Selected date in textbox
                        saleDateField.setText(year + "-"
                                + (monthOfYear + 1) + "-" + dayOfMonth);


                    }
                }, pickerYear, pickerMonth, pickerDay);
                DatePicker datePicker = datePickerDialog.getDatePicker();
                // Days after the current moment cannot be picked, so the sale date can never be in
                // the future.
                datePicker.setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });


        if (AppUtils.isNotEmpty(regdNo)) {
            vehicleNoView.setText(regdNo);
        }
        if (AppUtils.isNotEmpty(stateValue)) {
            stateView.setText(stateValue);
        }
        // The serial defaults to "1" and cannot be edited; populateFields, which runs after this,
        // may replace it with a saved serial.
        ownerSerialField.setText("1");
        ownerSerialField.setFocusable(false);

        purposeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Stores the label from the same array the adapter shows, so the position maps
                // directly to the purpose text; position 0 stores the placeholder.
                purpose = purposes[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ownerTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position indexes ownerTypes directly, so the saved value and id follow the
                // adapter built from that list.
                ownerTypeValue = ownerTypes.get(position).getValue();
                ownerTypeId = ownerTypes.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ownerCatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                ownerCatValue = ownerCategories.get(position).getValue();
                ownerCatId = ownerCategories.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reads every text field into the shared fields before validation, so they hold
                // the latest input even when a check fails.
                ownerSerial = TOA1Activity.this.ownerSerialField.getText().toString();
                ownerName = newOwnerNameField.getText().toString();
                saleAmount = saleAmountField.getText().toString();
                saleDate = saleDateField.getText().toString();
                ownerMobile = ownerMobileField.getText().toString();

                // Checks run in a fixed order and stop at the first failure: purpose, name, owner
                // type, owner category, mobile, amount, date; only the first failing field shows
                // an error.
                if (purposeSpinner.getSelectedItemPosition() == 0) {
                    showToast("Please select the Purpose");
                } else {
                    if (TextUtils.isEmpty(ownerName)) {
                        newOwnerNameField.setError("Owner Name field cannot be left blank.");
                        return;
                    }
                    // Position 0 counts as not chosen, so the first server entry can never be
                    // accepted, and neither can a saved id that findOwnerTypeIndex failed to
                    // match.
                    if (ownerTypeSpinner.getSelectedItemPosition() <= 0) {
                        showToast("Please select the Owner Type");
                        return;
                    }
                    if (ownerCatSpinner.getSelectedItemPosition() <= 0) {
                        showToast("Please select the Owner Category");
                        return;
                    } else {
                        // Only the length is checked: nine characters fail, while ten or more pass
                        // regardless of content.
                        if (ownerMobile.length() < 10) {
                            ownerMobileField.setError("Please enter valid 10 digit phone number");
                            return;
                        }
                    if (TextUtils.isEmpty(saleAmount)) {
                        saleAmountField.setError("Sale Amount  field cannot be left blank.");
                        return;
                    }
                    if (TextUtils.isEmpty(saleDate)) {
                        saleDateField.setError("Sale date field cannot be left blank. Please select date");
                        return;
                    }


                    // A fresh detail is built from the shared fields and flagged modified, which
                    // is the flag onCreate tests before calling populateFields when this screen
                    // opens again.
                    OwnerTransferDetail transferDetail = new OwnerTransferDetail();
                    transferDetail.setPurpose(purpose);
                    transferDetail.setOwnerCatId(ownerCatId);
                    transferDetail.setOwnerName(ownerName);
                    transferDetail.setOwnerTypeId(ownerTypeId);
                    transferDetail.setOwnerMobile(ownerMobile);
                    transferDetail.setOwnerSerial(ownerSerial);
                    transferDetail.setSaleDate(saleDate);
                    transferDetail.setSaleAmount(saleAmount);
                    transferDetail.setModified(true);

                    // Saved before the next screen starts, so the form can be restored even though
                    // this activity finishes below.
                    TOA1Activity.this.transferState.saveTransferDetail(transferDetail);
                    Intent nextIntent = new Intent(TOA1Activity.this, TOA2Activity.class);
                    // The key written here is "applno", while onCreate reads "applNo"; the
                    // receiving activity must use this spelling.
                    nextIntent.putExtra("applno", applNo);
                    nextIntent.putExtra("owner_serial", ownerSerial);
                    nextIntent.putExtra("owner_name", ownerName);
                    nextIntent.putExtra("sale_amount", saleAmount);
                    nextIntent.putExtra("purpose", purpose);
                    nextIntent.putExtra("ownertypeValue", ownerTypeValue);
                    nextIntent.putExtra("ownerCatValue", ownerCatValue);
                    nextIntent.putExtra("ownertypeId", ownerTypeId);
                    nextIntent.putExtra("ownerCatId", ownerCatId);
                    nextIntent.putExtra("sale_date", saleDate);
                    nextIntent.putExtra("state_list", stateList);
                    // From here on, extras received by this activity are copied onto the new
                    // intent unchanged, so TOA2Activity gets the lists this screen received.
                    nextIntent.putExtra("officeCode", getIntent().getStringExtra("officeCode"));

                    nextIntent.putExtra("hpterm_list", getIntent().getSerializableExtra("hpterm_list"));
                    nextIntent.putExtra("inscomy_list", getIntent().getSerializableExtra("inscomy_list"));
                    nextIntent.putExtra("insTypeList", getIntent().getSerializableExtra("insTypeList"));
                    nextIntent.putExtra("purpose_code_list", getIntent().getIntegerArrayListExtra("purpose_code_list"));
                    nextIntent.putExtra("ownerSr", getIntent().getStringExtra("ownerSr"));
                    nextIntent.putExtra("hyths_array", getIntent().getSerializableExtra("hyths_array"));
                    nextIntent.putExtra("evHpts_array", getIntent().getSerializableExtra("evHpts_array"));


                    startActivity(nextIntent);
                    // Finishing removes this screen from the back stack; returning to it later
                    // relies on the saved session detail.
                    finish();
                }
            }
            }
        });
    }

    /**
     * Shows a long toast with a custom layout whose text view has the id text; the layout is
     * inflated without a parent.
     */
    public void showToast(String msg) {
        LayoutInflater inflater = getLayoutInflater();
        View toastLayout = inflater.inflate(R.layout.toast_message_layout, null);
        TextView textView = (TextView) toastLayout.findViewById(R.id.text);
        textView.setText(msg);
        Toast toast = new Toast(getApplicationContext());
        toast.setView(toastLayout);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transfer_of_owner_ship);
        // Missing extras leave these fields null; bindViews shows registration and state only when
        // they are non-empty.
        stateList = (ArrayList<StateItem>) getIntent().getSerializableExtra("state_list");
        applNo = getIntent().getStringExtra("applNo");
        regdNo = getIntent().getStringExtra("regd_no");
        stateValue = getIntent().getStringExtra("state_value");
        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(mActionBarToolbar);
        ActionBar ab = getSupportActionBar();
        // getSupportActionBar is used right after setSupportActionBar, so the layout must contain
        // the toolbar view for ab to be non-null.
        ab.setDisplayHomeAsUpEnabled(true);
        setTitle("Transfer of OwnerShip");

        // The session must exist before bindViews and the requests, because the response callbacks
        // read transferState.
        transferState = new SessionManager(this);


        // Views must be bound before the requests start and before the purpose adapter is set,
        // since both use the spinner fields.
        bindViews();

        loadOwnerCategories();
        loadOwnerTypes();
        PurposeAdapter2 purposeAdapter = new PurposeAdapter2(TOA1Activity.this, purposes);
        purposeSpinner.setAdapter(purposeAdapter);

        // Restores the form only when a previous Next press saved a detail with the modified flag
        // set.
        if(transferState.getTransferDetail().isModified()){
            populateFields(transferState);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every menu item; only the home button has an action, which behaves like
        // the back button.
        return true;
    }

}
