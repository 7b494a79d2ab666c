/*
 * Shows a read-only summary of owner and vehicle details stored in the "my" shared preferences,
 * grouped into five collapsible cards, and then moves on to service selection. onCreate inflates
 * the layout, binds and disables the text fields through bindViews, and fills each one from
 * preferences. It then gives each card a click handler that toggles its section, and wires the
 * next button. Each card has its own boolean flag, which starts true and flips on every tap, so
 * the arrow icon and the section's visibility stay in step. The next button picks its target
 * screen from the launching intent's extras, forwards the evHpts_array extra, and closes this
 * screen.
 */
package com.selteza.mparivahan.shobhitwork.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.selteza.mparivahan.R;

public class OwnerDetailOfTO extends AppCompatActivity {
    /**
     * Display-only fields; onCreate fills them from preferences and bindViews makes them
     * non-focusable, so the user sees values but cannot type into them.
     */
    EditText ownerName, fatherName, vehicleType, vehicleCategory, vehicleClass,
            makerModel, bodyType, manufactureYear, engineNo, chassisNoField, vehicleNo, unladenWeight, ladenWeight,
            seatingCapacity, sleeperCapacity, standingCapacity,
            purchaseDeliveryDate, registrationDate,
            fitnessValidUpto;


    Button nextButton;
    /**
     * Identifiers loaded from preferences in onCreate; each falls back to "aa" when its key is
     * absent.
     */
    private String applNo, regdNo, chassisNo, mobileNo, stateValue, stateCode;
    private String chassisNoEt;
    private Toolbar toolbar;

    LinearLayout ownerDetailLayout, vehicleDescriptionLayout, weightDesLayout, capacityDesLayout, otherDesLayout;
    ImageView ownerIv, vehicleIv, weightIv, capacityIv, otherIv;
    int count = 0;
    /**
     * One flag per card: true means the section is hidden and the next tap on that card expands
     * it.
     */
    boolean ownerCollapsed = true;
    boolean vehicleCollapsed = true;
    boolean weightCollapsed = true;
    boolean capacityCollapsed = true;
    boolean otherCollapsed = true;
    SharedPreferences prefs;
    ProgressBar progressBar;
    CardView ownerCard, vehicleDescCard, weightDescCard, capacityDescCard, otherDescCard;

    /**
     * Must run after setContentView, because every lookup here searches the inflated layout; a
     * missing id would leave the field null and fail at the setFocusable calls below.
     */
    private void bindViews() {
        ownerName = (EditText) findViewById(R.id.owner_name);
        fatherName = (EditText) findViewById(R.id.son);
        vehicleType = (EditText) findViewById(R.id.vehicle_type);
        vehicleCategory = (EditText) findViewById(R.id.vehicle_category);
        vehicleClass = (EditText) findViewById(R.id.vehicle_class);
        makerModel = (EditText) findViewById(R.id.maker_model);
        bodyType = (EditText) findViewById(R.id.body_type);
        manufactureYear = (EditText) findViewById(R.id.manufacture_year);
        engineNo = (EditText) findViewById(R.id.engine_no);
        chassisNoField = (EditText) findViewById(R.id.chassis_no);
        vehicleNo = (EditText) findViewById(R.id.vehicle_no);
        unladenWeight = (EditText) findViewById(R.id.unladen_weight);
        ladenWeight = (EditText) findViewById(R.id.laden_weight);
        seatingCapacity = (EditText) findViewById(R.id.seating_capacity);
        sleeperCapacity = (EditText) findViewById(R.id.sleeper_capacity);
        standingCapacity = (EditText) findViewById(R.id.standing_capacity);
        purchaseDeliveryDate = (EditText) findViewById(R.id.purchase_delivery_date);
        registrationDate = (EditText) findViewById(R.id.registration_date);
        fitnessValidUpto = (EditText) findViewById(R.id.fitness_valid_upto);
        nextButton = (Button) findViewById(R.id.next);

        //editText disable//
        ownerName.setFocusable(false);
        fatherName.setFocusable(false);
        vehicleType.setFocusable(false);
        vehicleCategory.setFocusable(false);
        vehicleClass.setFocusable(false);
        makerModel.setFocusable(false);
        bodyType.setFocusable(false);
        manufactureYear.setFocusable(false);
        engineNo.setFocusable(false);
        chassisNoField.setFocusable(false);
        vehicleNo.setFocusable(false);
        unladenWeight.setFocusable(false);
        ladenWeight.setFocusable(false);
        seatingCapacity.setFocusable(false);
        sleeperCapacity.setFocusable(false);
        standingCapacity.setFocusable(false);
        purchaseDeliveryDate.setFocusable(false);
        registrationDate.setFocusable(false);
        fitnessValidUpto.setFocusable(false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_detail_of_to);

        // Opened before bindViews and the reads below, all of which depend on it.
        prefs = getSharedPreferences("my", MODE_PRIVATE);
        bindViews();

        ownerCard = (CardView) findViewById(R.id.owner_card);
        vehicleDescCard = (CardView) findViewById(R.id.vehicle_desc_card);
        weightDescCard = (CardView) findViewById(R.id.weight_desc);
        capacityDescCard = (CardView) findViewById(R.id.capacity_desc);
        otherDescCard = (CardView) findViewById(R.id.other_desc);

        ownerIv = (ImageView) findViewById(R.id.owner_iv);
        vehicleIv = (ImageView) findViewById(R.id.vehicle_iv);
        weightIv = (ImageView) findViewById(R.id.weight_iv);
        capacityIv = (ImageView) findViewById(R.id.capacity_iv);
        otherIv = (ImageView) findViewById(R.id.other_iv);

        ownerDetailLayout = (LinearLayout) findViewById(R.id.owner_detail_layout);
        vehicleDescriptionLayout = (LinearLayout) findViewById(R.id.vehicle_description_layout);
        weightDesLayout = (LinearLayout) findViewById(R.id.weight_des_layout);
        capacityDesLayout = (LinearLayout) findViewById(R.id.capacity_des_layout);
        otherDesLayout = (LinearLayout) findViewById(R.id.other_des_layout);

        progressBar = (ProgressBar) findViewById(R.id.circular_progress_bar);
        // Animates the bar's "progress" property from 0 to 100 over 15000 ms, slowing towards the
        // end; it runs once and is not linked to any loading done in this method.
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", 0, 100);
        animation.setDuration(15000);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();

        // Every read uses "aa" as its default, so a key that was never stored shows or holds "aa"
        // rather than an empty value.
        applNo = prefs.getString("applNo", "aa");
        regdNo = prefs.getString("regd_no", "aa");
        chassisNo = prefs.getString("chassis_no", "aa");
        mobileNo = prefs.getString("mobile_no", "aa");
        stateValue = prefs.getString("stateValue", "aa");
        stateCode = prefs.getString("stateCode", "aa");

        // Prefixing "" builds a new String from the stored value before handing it to setText.
        ownerName.setText("" + prefs.getString("owner_name", "aa"));
        fatherName.setText("" + prefs.getString("father_name", "aa"));
        vehicleType.setText("" + prefs.getString("vehicle_type", "aa"));
        vehicleCategory.setText("" + prefs.getString("vehicle_category", "aa"));
        vehicleClass.setText("" + prefs.getString("vehicle_class", "aa"));
        makerModel.setText("" + prefs.getString("marker_model", "aa"));
        bodyType.setText("" + prefs.getString("body_type", "aa"));
        manufactureYear.setText("" + prefs.getString("manufacture_year", "aa"));
        engineNo.setText("" + prefs.getString("engine_no", "aa"));
        vehicleNo.setText("" + prefs.getString("vehicle_no", "aa"));
        unladenWeight.setText("" + prefs.getString("unladen_weight", "aa"));
        ladenWeight.setText("" + prefs.getString("laden_weight", "aa"));
        seatingCapacity.setText("" + prefs.getString("seating_capacity", "aa"));

        // The test reads with default "", so a missing key passes and the field then shows "aa"
        // from the second read. Only a stored literal "null" text leaves the field blank. For
        // example, stored "null" gives an empty field, and stored "2" gives "2".
        if (!prefs.getString("sleeper_capacity", "").equals("null")) {
            sleeperCapacity.setText("" + prefs.getString("sleeper_capacity", "aa"));
        } else {
            sleeperCapacity.setText("");
        }

        standingCapacity.setText("" + prefs.getString("standing_capacity", "aa"));
        purchaseDeliveryDate.setText("" + prefs.getString("purchase_delivery_date", "aa"));
        registrationDate.setText("" + prefs.getString("registration_date", "aa"));
        fitnessValidUpto.setText("" + prefs.getString("fitness_valid_upto", "aa"));

        // chassisNoEt comes from its own key, while the visible chassis field shows the chassis_no
        // value.
        chassisNoEt = prefs.getString("chassis_no_et", "aa");
        chassisNoField.setText("" + prefs.getString("chassis_no", "aa"));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow; a tap on it reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Owner Details");

        // Collapsed: make the section VISIBLE, fade it in and show the up arrow. Expanded: set it
        // GONE, play the fade-out and show the down arrow. The flag is updated last, so the next
        // tap takes the other branch.
        ownerCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ownerCollapsed) {
                    ownerDetailLayout.setVisibility(View.VISIBLE);
                    ownerDetailLayout.startAnimation(AnimationUtils.loadAnimation(OwnerDetailOfTO.this, R.anim.fadein));
                    ownerIv.setBackgroundResource(R.drawable.up_arrow);
                    ownerCollapsed = false;
                } else {
                    ownerDetailLayout.setVisibility(View.GONE);
                    ownerDetailLayout.startAnimation(AnimationUtils.loadAnimation(OwnerDetailOfTO.this, R.anim.fadeout));
                    ownerIv.setBackgroundResource(R.drawable.down_arrow);
                    ownerCollapsed = true;
                }
            }
        });

        // Same toggle as the owner card, driven by vehicleCollapsed.
        vehicleDescCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (vehicleCollapsed) {
                    vehicleDescriptionLayout.setVisibility(View.VISIBLE);
                    vehicleDescriptionLayout.startAnimation(AnimationUtils.loadAnimation(OwnerDetailOfTO.this, R.anim.fadein));
                    vehicleIv.setBackgroundResource(R.drawable.up_arrow);
                    vehicleCollapsed = false;
                } else {
                    vehicleDescriptionLayout.setVisibility(View.GONE);
                    vehicleDescriptionLayout.startAnimation(AnimationUtils.loadAnimation(OwnerDetailOfTO.this, R.anim.fadeout));
                    vehicleIv.setBackgroundResource(R.drawable.down_arrow);
                    vehicleCollapsed = true;
                }
            }
        });
        // Same toggle for the weight section, driven by weightCollapsed.
        weightDescCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (weightCollapsed) {
                    weightDesLayout.setVisibility(View.VISIBLE);
                    weightDesLayout.startAnimation(AnimationUtils.loadAnimation(OwnerDetailOfTO.this, R.anim.fadein));
                    weightIv.setBackgroundResource(R.drawable.up_arrow);
                    weightCollapsed = false;
                } else {
                    weightDesLayout.setVisibility(View.GONE);
                    weightDesLayout.startAnimation(AnimationUtils.loadAnimation(OwnerDetailOfTO.this, R.anim.fadeout));
                    weightIv.setBackgroundResource(R.drawable.down_arrow);
                    weightCollapsed = true;
                }
            }
        });
        // Same toggle for the capacity section, driven by capacityCollapsed.
        capacityDescCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (capacityCollapsed) {
                    capacityDesLayout.setVisibility(View.VISIBLE);
                    capacityDesLayout.startAnimation(AnimationUtils.loadAnimation(OwnerDetailOfTO.this, R.anim.fadein));
                    capacityIv.setBackgroundResource(R.drawable.up_arrow);
                    capacityCollapsed = false;
                } else {
                    capacityDesLayout.setVisibility(View.GONE);
                    capacityDesLayout.startAnimation(AnimationUtils.loadAnimation(OwnerDetailOfTO.this, R.anim.fadeout));
                    capacityIv.setBackgroundResource(R.drawable.down_arrow);
                    capacityCollapsed = true;
                }
            }
        });
        // Same toggle for the remaining section, driven by otherCollapsed.
        otherDescCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (otherCollapsed) {
                    otherDesLayout.setVisibility(View.VISIBLE);
                    otherDesLayout.startAnimation(AnimationUtils.loadAnimation(OwnerDetailOfTO.this, R.anim.fadein));
                    otherIv.setBackgroundResource(R.drawable.up_arrow);
                    otherCollapsed = false;
                } else {
                    otherDesLayout.setVisibility(View.GONE);
                    otherDesLayout.startAnimation(AnimationUtils.loadAnimation(OwnerDetailOfTO.this, R.anim.fadeout));
                    otherIv.setBackgroundResource(R.drawable.down_arrow);
                    otherCollapsed = true;
                }
            }
        });

        // Routes to the next screen. Every path forwards evHpts_array from the launching intent
        // unchanged.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i;
                // When the user_time extra is missing it reads as false, so the flow goes to
                // SelectServicesActivity.
                boolean istrue = getIntent().getBooleanExtra("user_time", false);
                if (istrue) {
                    // With user_time true, the first list extra must be present, since isEmpty is
                    // called on it directly. The second list is read only when the first is empty.
                    // If either list has entries, both lists go to Reselected_Service; if both are
                    // empty, the flow falls through to SelectServicesActivity.
                    if (!getIntent().getIntegerArrayListExtra("taken_services_purpose_code").isEmpty() || !getIntent().getIntegerArrayListExtra("only_selected_service").isEmpty()) {
                        i = new Intent(OwnerDetailOfTO.this, Reselected_Service.class);
                        i.putExtra("evHpts_array", getIntent().getSerializableExtra("evHpts_array"));
                        i.putExtra("taken_services_purpose_code", getIntent().getIntegerArrayListExtra("taken_services_purpose_code"));
                        i.putExtra("only_selected_service", getIntent().getIntegerArrayListExtra("only_selected_service"));
                    } else {
                        i = new Intent(OwnerDetailOfTO.this, SelectServicesActivity.class);
                        i.putExtra("evHpts_array", getIntent().getSerializableExtra("evHpts_array"));
                    }
                } else {
                    i = new Intent(OwnerDetailOfTO.this, SelectServicesActivity.class);
                    i.putExtra("evHpts_array", getIntent().getSerializableExtra("evHpts_array"));
                }
                // finish() removes this screen, so going back from the next screen does not return
                // here.
                startActivity(i);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back key. The method returns true for every item,
        // marking each one as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
