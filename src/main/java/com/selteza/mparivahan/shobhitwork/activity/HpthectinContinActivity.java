/*
 * Lists hypothecation term entries taken as a serialized list from the starting intent, under the
 * title "Select Services ". It sets a vertical layout, starts the same 15-second decorative
 * progress animation and copies the intent's extras into instance fields. A TermAdapter is
 * attached only when the list has entries.
 */
package com.selteza.mparivahan.shobhitwork.activity;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.shobhitwork.model.HypothecationDetails;
import com.selteza.mparivahan.shobhitwork.adapter.TermAdapter;

import java.util.ArrayList;

public class HpthectinContinActivity extends AppCompatActivity {
    RecyclerView recyclerView;

    Toolbar toolbar;
    ArrayList<HypothecationDetails> termList;
    ProgressBar progressBar;
    String purposeName;
    String stateCode;
    String applicationNo;
    String purposeCode;
    String registrationNo;
    String stateValue;
    String chassisNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hpthectin_contin);

        // The extra must be an ArrayList of HypothecationDetails; the cast is unchecked, so a
        // wrong element type fails only when an element is used.
        termList = (ArrayList<HypothecationDetails>)getIntent().getSerializableExtra("hpterm_list");
        recyclerView = findViewById(R.id.hc_recyclerview);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);

        recyclerView = findViewById(R.id.hc_recyclerview);

        progressBar = findViewById(R.id.circular_progress_bar);
        ObjectAnimator animation = ObjectAnimator.ofInt (progressBar, "progress", 0, 100);
        animation.setDuration (15000); //in milliseconds
        animation.setInterpolator (new DecelerateInterpolator());
        animation.start ();

        toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Select Services ");


        purposeName = getIntent().getStringExtra("purcds_name");
        stateCode = getIntent().getStringExtra("state_code");
        // Here the application number comes from the intent's "applNo" extra, not from shared
        // preferences.
        applicationNo = getIntent().getStringExtra("applNo");
        registrationNo = getIntent().getStringExtra("regd_no");
        stateValue = getIntent().getStringExtra("state_value");
        purposeCode = getIntent().getStringExtra("purcds");
        chassisNumber = getIntent().getStringExtra("chassis_no_et");


        // An empty list leaves the RecyclerView with no adapter, so nothing is drawn.
        if(termList.size()>0 && termList != null){
            TermAdapter termAdapter = new TermAdapter(this, termList);
            recyclerView.setAdapter(termAdapter);

        }



    }



}
