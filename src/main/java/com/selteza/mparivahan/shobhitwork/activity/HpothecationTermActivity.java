/*
 * Shows the hypothecation entries for one vehicle, with serialized entry lists passed in the
 * starting intent. onCreate reads the extras into static fields, takes the application number from
 * shared preferences and shows the registration number and state. It merges the second entry list
 * into the first by serial number and shows the result through HypothecationAdapter. A decorative
 * 15-second progress animation runs regardless of data. Pressing the up arrow queues
 * ApplicationStatusService work for the stored application number before the screen closes.
 */
package com.selteza.mparivahan.shobhitwork.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.session.SessionManager;
import com.selteza.mparivahan.shobhitwork.Background_Application_Status_service.ApplicationStatusService;
import com.selteza.mparivahan.shobhitwork.model.HypothecationRequest;
import com.selteza.mparivahan.shobhitwork.adapter.HypothecationAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class HpothecationTermActivity extends AppCompatActivity{
    TextView vehicleNoText, stateText;
    Toolbar toolbar;
    ArrayList<HypothecationRequest> statusList;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    SharedPreferences sp;
    /**
     * These are static, so they live at class level rather than per screen; each onCreate
     * overwrites them with the newest intent's values.
     */
    public static String purposeName;
    public static String stateCode;
    public static String applicationNo;
    public static String purposeCode;
    public static String registrationNo;
    public static String stateValue;
    public static String chassisNumber;

    /**
     * Both initial lists are replaced in onCreate by the intent's extras, which can be null when
     * an extra is absent.
     */
    ArrayList<HashMap<String,String>> hypothecationList = new ArrayList<>();
    ArrayList<HashMap<String,String>> evHypothecationList = new ArrayList<>();
    SessionManager dataManager;

    // Replaces entries of the first list with entries of the second list that have the same "srno"
    public ArrayList<HashMap<String,String>> mergeLists(ArrayList<HashMap<String,String>> hypothecationList,
                                                        ArrayList<HashMap<String,String>> evHypothecationList){

        // Both lists and every srno in the first list must be non-null. Each match replaces
        // position i; later matches compare against the replacement's equal srno, so the last
        // match in the second list wins. Example: [{srno:1},{srno:2}] merged with [{srno:2,x}]
        // gives [{srno:1},{srno:2,x}].
        for(int i=0;i<hypothecationList.size();i++){
            for(int j=0;j<evHypothecationList.size();j++){
                if(hypothecationList.get(i).get("srno").equalsIgnoreCase(evHypothecationList.get(j).get("srno"))){
                    // Removing and then adding at the same index keeps the position and the list
                    // size, so the outer loop's indices stay valid.
                    hypothecationList.remove(i);
                    hypothecationList.add(i,evHypothecationList.get(j));
                }
            }
        }

        // The first argument itself is changed and returned; no new list is built.
        return hypothecationList;
    }
    /**
     * Hands the application number to ApplicationStatusService under "application_no" through its
     * enqueueWork entry point.
     */
    public void startStatusService(String applicationNo) {
        Intent intent = new Intent(this, ApplicationStatusService.class);
        intent.putExtra("application_no", applicationNo);
        ApplicationStatusService.enqueueWork(this, intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hpothecation_term);

        dataManager = new SessionManager(this);
        recyclerView = (RecyclerView)findViewById(R.id.hp_recyclerview);
        vehicleNoText = (TextView)findViewById(R.id.vehicle_no);
        stateText = (TextView)findViewById(R.id.state_tv);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Termination of Hypothecation");

        // The application number is read from this "my" preferences file below, not from the
        // intent.
        sp = getSharedPreferences("my", Context.MODE_PRIVATE);
        statusList = new ArrayList<HypothecationRequest>();
        // statusList holds just this one session request, so it has one element before the size
        // check further down.
        HypothecationRequest createRequest = dataManager.getHypothecationRequest();
        statusList.add(createRequest);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);

        progressBar = (ProgressBar)findViewById(R.id.circular_progress_bar);
        // Fills the circular bar from 0 to 100 over 15000 ms, slowing near the end; it does not
        // follow any loading progress.
        ObjectAnimator animation = ObjectAnimator.ofInt (progressBar, "progress", 0, 100);
        animation.setDuration (15000); //in milliseconds
        animation.setInterpolator (new DecelerateInterpolator());
        animation.start ();



        purposeName = getIntent().getStringExtra("purcds_name");
        purposeCode = getIntent().getStringExtra("purcds");
        stateCode = getIntent().getStringExtra("state_code");

        // Falls back to "aa" when no "applNo" was saved, and that value then reaches the status
        // service on exit.
        applicationNo = sp.getString("applNo","aa");

        registrationNo =  getIntent().getStringExtra("regd_no");

        stateValue = getIntent().getStringExtra("state_value");

        chassisNumber = getIntent().getStringExtra("chassis_no_et");


        vehicleNoText.setText(registrationNo);
        stateText.setText(stateValue);

        // Unchecked casts; the caller must have put ArrayList<HashMap<String,String>> values under
        // these keys.
        hypothecationList = (ArrayList<HashMap<String,String>>) getIntent().getSerializableExtra("hyths_array");
        evHypothecationList = (ArrayList<HashMap<String,String>>) getIntent().getSerializableExtra("evHpts_array");
        // When "hyths_array" is missing, no adapter is set and the list stays empty.
        if(hypothecationList!=null ) {
            ArrayList<HashMap<String,String>> result = mergeLists(hypothecationList, evHypothecationList);
            // Logs the merged list at error level under the tag "result".
            Log.e("result", result.toString());

            if (statusList.size() > 0 && statusList != null) {
                HypothecationAdapter hypothecationAdapter = new HypothecationAdapter(this, result);
                recyclerView.setAdapter(hypothecationAdapter);
            }
        }


    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Work is queued before finish, so the status check still runs after this screen
                // is gone.
                startStatusService(applicationNo);
                finish();
                return true;
            }
        }
        // Other items go to the default handling.
        return super.onOptionsItemSelected(item);

    }
}
