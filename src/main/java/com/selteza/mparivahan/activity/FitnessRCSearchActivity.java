/*
 * Runs a vehicle-number search whose purpose is chosen by the "CTX" intent extra: that value sets
 * the toolbar title and hint and picks the background task that runs on search. The "CALLFROM"
 * extra is passed through to the task unchanged. Past searches from DatabaseHelper fill a grid,
 * and selectHistoryItem, a static hook, copies an entry into the field and fires the search card's
 * click. Several views and the history list are static so that hook can reach them, and onDestroy
 * nulls the views. Back and up both route to RoadTax or HomeActivityDesign depending on the
 * context.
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
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.selteza.mparivahan.APIController;
import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.adapter.RcListAdapter;
import com.selteza.mparivahan.task.PayTaxTask2;
import com.selteza.mparivahan.task.PendingTransactionTask;
import com.selteza.mparivahan.task.PayTaxTask4;
import com.selteza.mparivahan.task.DuplicateRcTask;
import com.selteza.mparivahan.task.AddressSearchTask;
import com.selteza.mparivahan.task.FitnessSearchTask;
import com.selteza.mparivahan.task.NocSearchTask;
import com.selteza.mparivahan.database.DatabaseHelper;
import com.selteza.mparivahan.network.ConnectionChecker;

import io.fabric.sdk.android.Fabric;

import java.util.List;
import java.util.Locale;

public class FitnessRCSearchActivity extends AppCompatActivity {

    private ConnectionChecker networkChecker;
    Toolbar toolbar;
    String callContext, callFrom;
    /**
     * Public static view references, reachable without an instance. They are valid only between
     * bindViews and onDestroy.
     */
    public static TextView statusText;
    TextView chooseFromText;
    static EditText rcEditText;
    public static ImageView statusImage;
    static CardView searchRcCard;
    String vehicleNumber;
    private boolean isLoaded = false;
    GridView gridView;
    private DatabaseHelper searchHistoryStore;
    /**
     * The same list handed to RcListAdapter, so a grid position indexes straight into it in
     * selectHistoryItem.
     */
    private static List<String> rcHistory;

    private void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * CLEAR_TASK together with NEW_TASK empties the current task, so the target becomes its root
     * and back from it cannot return here.
     */
    private void startActivityAndFinish(Class activityClass) {
        Intent intent = new Intent(FitnessRCSearchActivity.this, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        finish();
    }

    /**
     * toolbar must already be bound by bindViews, since setSupportActionBar installs it and
     * getSupportActionBar is read right after.
     */
    private void setupToolbarTitle(String title) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitleColor(getResources().getColor(R.color.white));
        setTitle(title);
    }

    /**
     * Works only while an instance has run onCreate and not yet onDestroy, and only with a
     * position inside rcHistory. performClick runs the same connectivity check, validation and
     * dispatch as a real tap.
     */
    public static void selectHistoryItem(int position) {
        rcEditText.setText(rcHistory.get(position));
        searchRcCard.performClick();
    }

    private void bindViews() {
        gridView = (GridView) findViewById(R.id.grid_view);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        rcEditText = (EditText) findViewById(R.id.rc_edit);
        searchRcCard = (CardView) findViewById(R.id.search_rc);
        statusImage = (ImageView) findViewById(R.id.status_img);
        statusText = (TextView) findViewById(R.id.status_txt);
        chooseFromText = (TextView) findViewById(R.id.choose_from_text);
    }

    /**
     * Only the stored value "Hn" selects "hi". Everything else, including the default "0", selects
     * "en".
     */
    private void applyStoredLanguage() {
        String language = PreferenceHelper.getString(this, "LANGUAGE", "0");
        String languageCode = "en";
        if (language.equals("Hn")) {
            languageCode = "hi";
        }
        setLocale(languageCode);
    }

    /**
     * Replaces the Resources configuration with a new one that carries just the locale, so strings
     * loaded afterwards come from that language.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = new Configuration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    /**
     * Pins fontScale to 1.0 so the system font-size setting does not scale this screen's text.
     * applyOverrideConfiguration exists from API 17, and it must run here, before any resources
     * are read.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        Configuration overrideConfiguration = new Configuration(newBase.getResources().getConfiguration());
        overrideConfiguration.fontScale = 1.0f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            applyOverrideConfiguration(overrideConfiguration);
        }
    }

    @Override
    public void onBackPressed() {
        // The listed contexts, matched case-insensitively, return to RoadTax, as PendingDetails
        // sends them. Any other context returns to HomeActivityDesign. Without a "CTX" extra,
        // callContext is null and this throws.
        // Keep this list in step with onOptionsItemSelected.
        Class newActivityClass = !(callContext.equalsIgnoreCase("PAYTAX")
                || callContext.equalsIgnoreCase("PENDINDTRANSACTION")
                || callContext.equalsIgnoreCase("REPRINT")
                || callContext.equalsIgnoreCase("FIT")
                || callContext.equalsIgnoreCase("PENDINDTRANSACTIONFIT")
                || callContext.equalsIgnoreCase("REPRINTFIT")
                || callContext.equalsIgnoreCase("NOC")
                || callContext.equalsIgnoreCase("PENDINDTRANSACTIONNOC")
                || callContext.equalsIgnoreCase("REPRINTNOC")
                || callContext.equalsIgnoreCase("COA")
                || callContext.equalsIgnoreCase("PENDINDTRANSACTIONCOA")
                || callContext.equalsIgnoreCase("REPRINTCOA")
                || callContext.equalsIgnoreCase("DUPRC")
                || callContext.equalsIgnoreCase("PENDINDTRANSACTIONDUPRC")
                || callContext.equalsIgnoreCase("REPRINTDUPRC")
        ) ? HomeActivityDesign.class : RoadTax.class;
        // Switches on exact context strings. FIT2, TOO and BORDERTAX are not listed, so they
        // return to HomeActivityDesign.
        startActivityAndFinish(newActivityClass);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the inflated layout picks up the stored language.
        applyStoredLanguage();
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_fitness_rcsearch);
        bindViews();

        // A missing "CTX" makes callContext null, and the first equals throws. The catch swallows
        // it, so the screen loads with the layout's own title and hint.
        try {
            callContext = getIntent().getStringExtra("CTX");
            callFrom = getIntent().getStringExtra("CALLFROM");

            // Matching here is case-sensitive for most contexts, while the back and up routing
            // uses equalsIgnoreCase.
            if (callContext.equals("PAYTAX")) {
                setupToolbarTitle(getString(R.string.pay_your_tax));
                rcEditText.setHint(getString(R.string.enter_vehicle_number_to_get_details));
            } else if (callContext.equals("BORDERTAX")) {
                setupToolbarTitle("Border tax");
                rcEditText.setHint(getString(R.string.enter_rc_no_for_pay_tax));
            } else if (callContext.equals("NOC")) {
                setupToolbarTitle("Issue of NOC");
                rcEditText.setHint(getString(R.string.enter_rc_no_for_noc));
            } else if (callContext.equals("FIT")) {
                setupToolbarTitle(getResources().getString(R.string.fitness_fee));
                rcEditText.setHint(getString(R.string.enter_rc_no_for_fitness));
            } else if (callContext.equals("FIT2")) {
                setupToolbarTitle(getResources().getString(R.string.duplicate_fitness_certificate));
                rcEditText.setHint(getString(R.string.enter_rc_no_for_fitness));
            } else if (callContext.equals("DUPRC")) {
                setupToolbarTitle(getResources().getString(R.string.duplicate_rc));
                rcEditText.setHint(getString(R.string.enter_rc_no_for_duplcate_rc));
            } else if (callContext.equals("TOO")) {
                setupToolbarTitle(getResources().getString(R.string.ownership_transfer));
                rcEditText.setHint(getString(R.string.enter_rc_no_for_transfer));
            } else if (callContext.equals("PENDINDTRANSACTION")) {
                setupToolbarTitle(getString(R.string.check_pending_transaction));
                rcEditText.setHint(getString(R.string.enter_vehicle_number_to_get_details));
            } else if (callContext.equals("REPRINT")) {
                setupToolbarTitle(getString(R.string.reprint_receipt));
                rcEditText.setHint(getString(R.string.enter_vehicle_number_to_get_details));
            } else if (callContext.equals("REPRINTFIT")) {
                setupToolbarTitle("Reprint Receipt");
                rcEditText.setHint("Enter vehicle number to get details");
            } else if (callContext.equals("PENDINDTRANSACTIONFIT")) {
                setupToolbarTitle("Check Pending Transactions");
                rcEditText.setHint("Enter vehicle number to get details");
            } else if (callContext.equals("COA")) {
                setupToolbarTitle("Change of Address");
                rcEditText.setHint("Enter vehicle number to get details");
            } else if (callContext.equals("REPRINTNOC") || callContext.equalsIgnoreCase("REPRINTCOA") || callContext.equalsIgnoreCase("REPRINTDUPRC")) {
                setupToolbarTitle("Reprint Receipt");
                rcEditText.setHint("Enter vehicle number to get details");
            } else if (callContext.equals("PENDINDTRANSACTIONNOC")
                    || callContext.equalsIgnoreCase("PENDINDTRANSACTIONCOA")
                    || callContext.equalsIgnoreCase("PENDINDTRANSACTIONDUPRC")) {
                setupToolbarTitle("Check Pending Transactions");
                rcEditText.setHint("Enter vehicle number to get details");
            }
        } catch (Exception e) {
        }

        searchHistoryStore = DatabaseHelper.getInstance(this);
        networkChecker = new ConnectionChecker(FitnessRCSearchActivity.this);

        // When the list is empty the label is hidden and the grid is left without an adapter.
        rcHistory = searchHistoryStore.getSearchHistory();

        if (rcHistory.size() == 0) {
            chooseFromText.setVisibility(View.GONE);
        } else {
            chooseFromText.setVisibility(View.VISIBLE);
            RcListAdapter adapter = new RcListAdapter(FitnessRCSearchActivity.this, rcHistory);
            gridView.setAdapter(adapter);
        }

        searchRcCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked first. When offline, only a toast appears and the typed
                // text is never read.
                if (networkChecker.isConnected()) {
                    vehicleNumber = rcEditText.getText().toString();
                    hideKeyboard(rcEditText);
                    // Requires at least 5 characters and no space. For example, "MP04" fails on
                    // length, "MP04 AB" fails on the space, and "MP04AB1234" passes. trim still
                    // strips other leading or trailing whitespace, such as tabs.
                    if (vehicleNumber.length() != 0 && vehicleNumber.length() >= 5 && !vehicleNumber.contains(" ")) {

                        // BORDERTAX, FIT2 and TOO pass validation and return without a request.
                        if (callContext.equals("PAYTAX")) {
                            // Every task gets the same URL and the trimmed number, followed by
                            // context and caller. PayTaxTask2 also receives the edit text itself.
                            new PayTaxTask2(FitnessRCSearchActivity.this, rcEditText).execute(APIController
                                            .getInstance().payTaxUrl(),
                                    vehicleNumber.trim(), callContext, callFrom);
                        } else if (callContext.equals("BORDERTAX")) {
                        } else if (callContext.equals("NOC")) {
                            new NocSearchTask(FitnessRCSearchActivity.this).execute(APIController
                                    .getInstance().payTaxUrl(), vehicleNumber.trim(), callContext, callFrom);
                        } else if (callContext.equals("FIT")) {
                            new FitnessSearchTask(FitnessRCSearchActivity.this).execute(APIController
                                    .getInstance().payTaxUrl(), vehicleNumber.trim(), callContext, callFrom);
                        } else if (callContext.equals("COA")) {
                            new AddressSearchTask(FitnessRCSearchActivity.this).execute(APIController
                                    .getInstance().payTaxUrl(), vehicleNumber.trim(), callContext, callFrom);
                        } else if (callContext.equals("FIT2")) {
                        } else if (callContext.equals("DUPRC")) {
                            new DuplicateRcTask(FitnessRCSearchActivity.this).execute(APIController
                                    .getInstance().payTaxUrl(), rcEditText.getText().toString().trim(), callContext, callFrom);
                        } else if (callContext.equals("TOO")) {
                        } else if (callContext.startsWith("PENDINDTRANSACTION")) {
                            new PendingTransactionTask(FitnessRCSearchActivity.this).execute(APIController
                                            .getInstance().payTaxUrl(),
                                    vehicleNumber.trim(), callContext, callFrom);
                        } else if (callContext.startsWith("REPRINT")) {
                            // PayTaxTask4 gets an extra fixed argument, "58", between the number
                            // and the context, unlike the other tasks.
                            new PayTaxTask4(FitnessRCSearchActivity.this).execute(APIController
                                            .getInstance().payTaxUrl(),
                                    rcEditText.getText().toString().trim(), "58", callContext, callFrom);
                        }

                    } else {
                        // Shown for any number that fails the length or space check.
                        rcEditText.setError(getResources().getString(R.string.pay_tax_error));
                    }
                } else {
                    Toast.makeText(FitnessRCSearchActivity.this, getResources().getString(R.string.con_fail),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Must match the list in onBackPressed so the up arrow and the back key lead to
                // the same screen.
                Class newActivityClass = !(callContext.equalsIgnoreCase("PAYTAX")
                        || callContext.equalsIgnoreCase("PENDINDTRANSACTION")
                        || callContext.equalsIgnoreCase("REPRINT")
                        || callContext.equalsIgnoreCase("FIT")
                        || callContext.equalsIgnoreCase("PENDINDTRANSACTIONFIT")
                        || callContext.equalsIgnoreCase("REPRINTFIT")
                        || callContext.equalsIgnoreCase("NOC")
                        || callContext.equalsIgnoreCase("PENDINDTRANSACTIONNOC")
                        || callContext.equalsIgnoreCase("REPRINTNOC")
                        || callContext.equalsIgnoreCase("COA")
                        || callContext.equalsIgnoreCase("PENDINDTRANSACTIONCOA")
                        || callContext.equalsIgnoreCase("REPRINTCOA")
                        || callContext.equalsIgnoreCase("DUPRC")
                        || callContext.equalsIgnoreCase("PENDINDTRANSACTIONDUPRC")
                        || callContext.equalsIgnoreCase("REPRINTDUPRC")
                ) ? HomeActivityDesign.class : RoadTax.class;
                startActivityAndFinish(newActivityClass);
                break;
        }
        // Returns true for every item, so all menu events are consumed here.
        return true;
    }

    @Override
    protected void onDestroy() {
        // The statics are cleared only while they still hold this instance's views, so a newer
        // instance that has already rebound them keeps its references.
        if (rcEditText == findViewById(R.id.rc_edit)) {
            statusText = null;
            rcEditText = null;
            statusImage = null;
            searchRcCard = null;
        }
        super.onDestroy();
    }
}
