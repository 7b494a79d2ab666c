/*
 * Lets a signed-in user look up a vehicle by registration and chassis number, then either points
 * them to an existing draft or stores the vehicle and opens the owner-transfer form. The submit
 * listener set up in onCreate validates both inputs and, when a connection is present, calls
 * fetchOwnerDetails. That method posts a JSON body carrying the session's mobile number and a
 * fixed list of purpose codes. A 200 reply with a non-empty "trans" array offers the service
 * dashboard. Any other 200 reply goes through keepVehicle, which writes prefs "my" and the session
 * drafts and returns the hypothecation rows sent in the Intent as "evHpts_array".
 */
package com.selteza.mparivahan.shobhitwork.activity;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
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
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.network.ConnectionChecker;
import com.selteza.mparivahan.session.SessionManager;
import com.selteza.mparivahan.shobhitwork.model.HypothecationDetail;
import com.selteza.mparivahan.shobhitwork.model.CommunicationAddress;
import com.selteza.mparivahan.shobhitwork.model.PermanentAddress2;
import com.selteza.mparivahan.shobhitwork.model.OwnerTransferDetail;
import com.selteza.mparivahan.shobhitwork.model.DuplicateApplication;
import com.selteza.mparivahan.shobhitwork.model.CaApplicationData;
import com.selteza.mparivahan.utility.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleRegisteration extends AppCompatActivity
{
    Button submitButton;
    Toolbar toolbar;
    EditText registrationNumberInput, chassisNumberInput, mobileNumberInput;
    ConnectionChecker connectionChecker;
    ProgressBar progressBar;
    SharedPreferences.Editor preferencesEditor;
    SharedPreferences preferences;
    /**
     * Session store used only to read the signed-in user's mobile number in onCreate.
     */
    SessionManager userStore;
    /**
     * Read once in onCreate and sent unchanged as "mobileNo" with every lookup.
     */
    String mobileNo;
    /**
     * Session store for this activity; keepVehicle builds its own SessionManager from the context
     * it is given instead of using this field.
     */
    SessionManager applicationStore;
    /**
     * Created lazily on the first lookup, reused by later lookups, and stopped in onDestroy.
     */
    RequestQueue requestQueue;
    /**
     * Formats epoch milliseconds with the given SimpleDateFormat pattern in the device's default
     * time zone and locale. A new formatter is made on each call, so no formatter is shared
     * between calls. For example, 0 with "yyyy-MM-dd" gives 1970-01-01 under UTC but 1969-12-31 in
     * a zone behind UTC.
     */
    public static String formatTimestamp(long time, String format)
    {
        SimpleDateFormat formatter = new SimpleDateFormat(format);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return formatter.format(calendar.getTime());
    }
    /**
     * Shows a short custom toast at the bottom of the screen using the toast_message_layout view
     * and its "text" TextView.
     */
    public void showToast(String message)
    {
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent, since the Toast, not a view group, owns this view.
        View layout = inflater.inflate(R.layout.toast_message_layout, null);
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(message);
        Toast toast = new Toast(getApplicationContext());
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
    }
    /**
     * Single-button dialog whose OK only dismisses it; used for the developerMessage on non-200
     * statuses and for the busy message on parse or network errors.
     */
    public void showMessageDialog(String msssage)
    {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.validation_diloge);
        // Makes the dialog window's own background transparent, so only what the layout draws is
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        TextView showText = (TextView) dialog.findViewById(R.id.text2);
        Button okContinue = (Button) dialog.findViewById(R.id.ok);
        showText.setText(msssage);
        okContinue.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Two-button dialog shown when the reply reports an existing draft. Continue leaves for the
     * service dashboard, while Cancel keeps the user on the lookup screen with the inputs intact.
     */
    public void showValidationDialog(String msssage)
    {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.validate_the_user_for_service_dashboard);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        TextView showText = (TextView) dialog.findViewById(R.id.text2);
        Button okContinue = (Button) dialog.findViewById(R.id.ok);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);
        showText.setText(msssage);


        okContinue.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                // Opens the dashboard and then finishes, so Back from the dashboard does not
                // return to this lookup screen; the transition override must follow startActivity
                // to apply to it.
                Intent intent = new Intent(VehicleRegisteration.this, Vechicle_Service_Dashboard.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                finish();

            }
        });
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Keeps a vehicle that getOwnerDetails found in prefs "my" and the drafts its reply carries in the
     * session, clearing the drafts it doesn't carry; answers its evHpts entries. The look-up here and
     * the dashboard's Continue (AppHelper) both keep a vehicle this way.
     */
    public static ArrayList<HashMap<String, String>> keepVehicle(Context context, String regdNo, String chassisNo,
            String mobileNo, JSONObject response) throws JSONException
    {
        // Opens its own editor on "my" from the passed context, so callers outside this activity
        // can use it without an instance.
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("my", Context.MODE_PRIVATE).edit();
        SessionManager applicationStore = new SessionManager(context);
        // Returned to the caller; it stays empty when "evHpts" is absent or empty.
        ArrayList<HashMap<String, String>> hptDetailList = new ArrayList<>();
        HashMap<String, String> hptDetailMap;
        // Every getString and getJSONObject here throws JSONException on a missing key. Edits are
        // held in the editor until commit, so a reply missing any of these evVahan fields aborts
        // before anything in "my" is written.
        JSONObject vahan = response.getJSONObject("evVahan");
        preferencesEditor.putString("regd_no", regdNo);
        preferencesEditor.putString("chassis_no", chassisNo);
        preferencesEditor.putString("mobile_no", mobileNo);
        preferencesEditor.putString("applNo", response.getString("applNo"));
        preferencesEditor.putString("owner_name", vahan.getString("ownerName"));
        preferencesEditor.putString("father_name", vahan.getString("fatherName"));
        preferencesEditor.putString("vehicle_type", vahan.getString("vehicleType"));
        preferencesEditor.putString("vehicle_category", vahan.getString("vehicleCategory"));
        preferencesEditor.putString("vehicle_class", vahan.getString("vehicleClassDesc"));
        preferencesEditor.putString("marker_model", vahan.getString("model"));
        preferencesEditor.putString("body_type", vahan.getString("bodyType"));
        preferencesEditor.putString("manufacture_year", vahan.getString("manufactureYear"));
        preferencesEditor.putString("engine_no", vahan.getString("engineNumber"));
        // "c1" keeps the trimmed chassis number, while "chassis_no" and "chassis_no_et" keep it
        // exactly as typed.
        preferencesEditor.putString("c1", chassisNo.trim());
        preferencesEditor.putString("vehicle_no", vahan.getString("registrationNumber"));
        preferencesEditor.putString("unladen_weight", vahan.getString("unladenWeight"));
        preferencesEditor.putString("laden_weight", vahan.getString("ladenWeight"));
        preferencesEditor.putString("seating_capacity", vahan.getString("seatingCapacity"));
        preferencesEditor.putString("sleeper_capacity", vahan.getString("sleeperCapacity"));
        preferencesEditor.putString("standing_capacity", vahan.getString("standingCapacity"));
        preferencesEditor.putString("purchase_delivery_date", vahan.getString("purchaseDate"));
        preferencesEditor.putString("registration_date", vahan.getString("registrationDate"));
        preferencesEditor.putString("fitness_valid_upto", vahan.getString("fitnessValidUpTo"));
        // The state name and code sit in a nested object inside evVahan, not at its top level.
        JSONObject c_state = vahan.getJSONObject("tmState");

        preferencesEditor.putString("stateValue", c_state.getString("stateName"));
        preferencesEditor.putString("stateCode", c_state.getString("stateCode"));
        preferencesEditor.putString("chassis_no_et", chassisNo);
        // commit() writes synchronously, so all prefs keys are saved before the draft sections
        // run. A JSONException in a later section leaves these prefs saved while the session is
        // only partly updated.
        preferencesEditor.commit();

        //DuplicateApplication
        if(response.has("evDupAppl"))
        {
            // Uses optString, unlike the other sections, so missing fields in the duplicate
            // application do not abort keepVehicle.
            JSONObject subDup =  response.getJSONObject("evDupAppl");
            DuplicateApplication di = new DuplicateApplication();
            di.setId(subDup.optString("id"));
            di.setApplicationNumber(subDup.optString("applicationNumber"));
            di.setStateCd(subDup.optString("stateCd"));
            di.setReason(subDup.optString("reason"));
            di.setFirNumber(subDup.optString("firNumber"));
            di.setFirDate(subDup.optString("firDate"));
            di.setUpdatedOn(subDup.optString("updatedOn"));
            di.setPoliceStation(subDup.optString("policeStation"));
            di.setReasonTxt(subDup.optString("reasonTxt"));
            di.setActive(true);
            applicationStore.saveDuplicateApplication(di);
            System.out.println("Action : "+applicationStore.getDuplicateApplication().toString());
        }
        else
        {
            // Clears any duplicate-application draft left from an earlier vehicle when this reply
            // carries none.
            applicationStore.clearDuplicateApplication();
        }

        //ownershipTransfer
        if(response.has("evToAppl"))
        {
            // One evToAppl object supplies the owner transfer and both addresses. Its fields are
            // read with getString, so each listed key must be present.
            JSONObject subPerAdd =  response.getJSONObject("evToAppl");
            OwnerTransferDetail apd = new OwnerTransferDetail();
            // The transfer id and registration number are stored as null, not taken from the
            // reply.
            apd.setTransferId(null);
            apd.setOwnerCategory(subPerAdd.getString("ownerCategory"));
            apd.setOwnerName(subPerAdd.getString("ownerName"));
            apd.setOwnershipType(subPerAdd.getString("ownershipType"));
            apd.setRegistrationNo(null);
            apd.setOwnerSerial(subPerAdd.getString("ownerSerial"));
            apd.setSaleDate(subPerAdd.getString("saleDate"));
            apd.setSaleAmount(subPerAdd.getString("saleAmount"));
            apd.setActive(true);
            applicationStore.saveOwnerTransfer(apd);

            // Reads the saved serial back and only logs it. The tag chosen depends on
            // AppUtils.isValid and on whether the text is the literal "null", which getString
            // returns for a JSON null value.
            String serial_no_check=applicationStore.getOwnerTransferDetail().getOwnerSerial();

            Log.e("check_bool", Boolean.toString(AppUtils.isValid(applicationStore.getOwnerTransferDetail().getOwnerSerial())));


            if(AppUtils.isValid(applicationStore.getOwnerTransferDetail().getOwnerSerial()) && !serial_no_check.equalsIgnoreCase("null"))
            {
                Log.e("serial_no", applicationStore.getOwnerTransferDetail().getOwnerSerial());
            }
            else
                Log.e("serial_no_check", applicationStore.getOwnerTransferDetail().getOwnerSerial());


            CommunicationAddress ca =new CommunicationAddress();
            ca.setHouseNumber(subPerAdd.getString("cHouseNumber"));
            ca.setCity(subPerAdd.getString("cCity"));
            ca.setPoliceStation(subPerAdd.getString("cPoliceStation"));
            ca.setState(subPerAdd.getString("cState"));
            ca.setDistrict(subPerAdd.getString("cDistrict"));
            ca.setPin(subPerAdd.getString("cPin"));
            ca.setActive(true);

            applicationStore.saveCommunicationAddress(ca);

            //PERMANENT
            PermanentAddress2 pa = new PermanentAddress2();
            pa.setSameAddress(false);
            pa.setActive(true);
            pa.setHouseNumber(subPerAdd.getString("pHouseNumber"));
            pa.setPoliceStation(subPerAdd.getString("pPoliceStation"));
            pa.setDistrict(subPerAdd.getString("pDistrict"));
            pa.setState(subPerAdd.getString("pState"));
            pa.setCity(subPerAdd.getString("pCity"));
            pa.setPin(subPerAdd.getString("pPin"));

            applicationStore.savePermanentAddress(pa);
        }
        else
        {
            // Only the owner-transfer draft is cleared here; the address drafts are not touched in
            // this branch.
            applicationStore.clearOwnerTransfer();
        }


        //HPT
        if(response.has("evHpts") && response.getJSONArray("evHpts").length()>0)
        {
            applicationStore.setHypothecationAvailable(true);
            JSONArray hpt_array = response.getJSONArray("evHpts");
            for (int i = 0; i < hpt_array.length(); i++)
            {
                JSONObject hptJsonObject = hpt_array.getJSONObject(i);

                // A fresh map is made for each entry, so list items never share a map.
                hptDetailMap = new HashMap<>();
                hptDetailMap.clear();

                String ID = hptJsonObject.getString("id");
                String STATE_CD = hptJsonObject.getString("statecd");
                String APPLICATION_NO = hptJsonObject.getString("applicationNumber");
                String COFFICE_CODE = hptJsonObject.getString("offcd");
                String REG_No = hptJsonObject.getString("regno");
                String SRI_NUMBER = hptJsonObject.getString("srno");
                String HPT_TYPE = hptJsonObject.getString("hptype");
                String FINANCER_NAME = hptJsonObject.getString("fncrname");
                String FIN_ADD1 = hptJsonObject.getString("fncradd1");
                String FIN_ADD2 = hptJsonObject.getString("fncradd2");
                String FIN_ADD3 = hptJsonObject.getString("fncradd3");
                String FINANCE_DITSRICT = hptJsonObject.getString("fncrdistrict");
                String FINANCE_PIN_CODE = hptJsonObject.getString("fncrpincode");
                String FINANCE_STATE = hptJsonObject.getString("fncrstate");
                String FROM_DATE = hptJsonObject.getString("fromDate");
                String UP_TO_DATE = hptJsonObject.getString("uptoDt");
                String OP_TO_DATE = hptJsonObject.getString("opdt");

                // Dates arrive as millisecond strings and are turned into yyyy-MM-dd. A
                // non-numeric value stops the conversion at that field: if fromDate is
                // "1600000000000" and uptoDt is "abc", fromDate is converted while uptoDt and opdt
                // keep their raw text.
                try
                {
                    FROM_DATE = formatTimestamp(Long.parseLong(FROM_DATE), "yyyy-MM-dd");
                    UP_TO_DATE = formatTimestamp(Long.parseLong(UP_TO_DATE), "yyyy-MM-dd");
                    OP_TO_DATE = formatTimestamp(Long.parseLong(OP_TO_DATE), "yyyy-MM-dd");
                } catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }

                // Map keys repeat the JSON key names, so readers of "evHpts_array" use the
                // server's spelling.
                hptDetailMap.put("statecd",STATE_CD);
                hptDetailMap.put("offcd",COFFICE_CODE);
                hptDetailMap.put("regno",REG_No);
                hptDetailMap.put("srno",SRI_NUMBER);
                hptDetailMap.put("hptype",HPT_TYPE);
                hptDetailMap.put("fncrname",FINANCER_NAME);
                hptDetailMap.put("fncradd1",FIN_ADD1);
                hptDetailMap.put("fncradd2",FIN_ADD2);
                hptDetailMap.put("fncradd3",FIN_ADD3);
                hptDetailMap.put("fncrdistrict",FINANCE_DITSRICT);
                hptDetailMap.put("fncrpincode",FINANCE_PIN_CODE);
                hptDetailMap.put("fncrstate",FINANCE_STATE);
                hptDetailMap.put("fromDate",FROM_DATE);
                hptDetailMap.put("uptoDt",UP_TO_DATE);
                hptDetailMap.put("opdt",OP_TO_DATE);
                hptDetailList.add(hptDetailMap);
            }
        }
        else
        {
            applicationStore.clearHypothecationList();
        }


        //HPA
        if(response.has("evHpas"))
        {
            JSONArray hpaArray = response.getJSONArray("evHpas");

            for(int j=0; j<hpaArray.length(); j++)
            {
                HypothecationDetail hpaDetail = new HypothecationDetail();

                JSONObject hpa=hpaArray.getJSONObject(j);
                hpaDetail.setOffCd(hpa.getString("offCd"));
                hpaDetail.setStateCd(hpa.getString("stateCd"));
                hpaDetail.setApplNo(hpa.getString("applNo"));
                hpaDetail.setRegno(hpa.getString("regno"));
                hpaDetail.setHpType(hpa.getString("hpType"));
                hpaDetail.setFinancerName(hpa.getString("financerName"));
                hpaDetail.setFinancerAdd1(hpa.getString("financerAdd1"));
                hpaDetail.setFinancerAdd2(hpa.getString("financerAdd2"));
                hpaDetail.setFinancerAdd3(hpa.getString("financerAdd3"));
                hpaDetail.setFncrDistrict(hpa.getString("fncrDistrict"));
                hpaDetail.setFinancerPinCode(hpa.getString("financerPinCode"));
                hpaDetail.setFncrState(hpa.getString("fncrState"));
                hpaDetail.setFromDt(hpa.getString("fromDt"));
                hpaDetail.setOpDt(hpa.getString("opDt"));
                hpaDetail.setActive(true);
                applicationStore.saveHypothecation(hpaDetail);
                System.out.println("Action 1: "+applicationStore.getHypothecationDetail());

            }
        }
        else
        {
            // Removes stored hypothecation details when the reply has no evHpas key.
            applicationStore.clearHypothecationDetails();
        }
        // Saved last, so this runs only when every earlier section parsed without a JSONException.
        applicationStore.saveApplicationData(new CaApplicationData());
        return hptDetailList;
    }
    /**
     * Posts the typed registration and chassis numbers and routes the reply. The progress bar
     * stays visible until the response or error listener hides it.
     */
    public void fetchOwnerDetails()
    {
        try
        {
            progressBar.setVisibility(View.VISIBLE);
            // Reuses the queue across repeated submits instead of making one per lookup.
            if (requestQueue == null)
            {
                requestQueue = Volley.newRequestQueue(VehicleRegisteration.this);
            }
            // The fixed purpose codes 3 through 8 are sent with every lookup, whatever the user
            // typed.
            JSONArray purCd = new JSONArray();
            purCd.put(3);
            purCd.put(4);
            purCd.put(5);
            purCd.put(6);
            purCd.put(7);
            purCd.put(8);



            JSONObject jsonBodyObje = new JSONObject();
            // Input text is sent untrimmed, the same text the submit checks measured.
            jsonBodyObje.put("regnNo", registrationNumberInput.getText().toString());
            jsonBodyObje.put("chasiNo", chassisNumberInput.getText().toString());
            jsonBodyObje.put("mobileNo", mobileNo);
            // The user id is always sent as 1, not taken from the session.
            jsonBodyObje.put("userId", 1);
            jsonBodyObje.put("purCds", purCd);

            Log.i("LOG_VOLLEY",jsonBodyObje.toString());
            // Volley delivers both listeners on the main thread, so they may touch views and start
            // activities directly.
            JsonObjectRequest jsobj = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10/evahanws/apis/services/getOwnerDetails/", jsonBodyObje, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {


                    Log.i("mytest", response.toString());

                    try {
                        String k = response.toString();


                        // Hides the bar before parsing, so a parse failure below does not leave it
                        // spinning.
                        progressBar.setVisibility(View.GONE);
                        Log.i("vehicle_res", response.toString());

                        // All four fields must be present; a missing one raises JSONException and
                        // shows the busy message. The code tested below comes from this body, not
                        // from the HTTP status.
                        JSONObject overallJsonObject = response.getJSONObject("responseMessage");

                        String msg = overallJsonObject.getString("message");
                        String developermesagge = overallJsonObject.getString("developerMessage");
                        int responcecode = Integer.parseInt(overallJsonObject.getString("statusCode"));
                        String messageparam = overallJsonObject.getString("messageParam");

                        if (responcecode == 200) {
                            // A non-empty "trans" array means a draft already exists. The user is
                            // only offered the dashboard, and keepVehicle is not called.
                            if (response.has("trans") && response.getJSONArray("trans").length()>0)
                            {
                                String s = "Application saved as draft with the application number " +response.getString("applNo") +
                                        " Kindly use the edit option.";
                                showValidationDialog(s);
                            }
                            else
                            {
                                Intent intent = new Intent(VehicleRegisteration.this, OwnerDetailOfTO.class);

                                // keepVehicle runs on the main thread before the form opens. If it
                                // throws JSONException, the catch below shows the busy message and
                                // the user stays on this screen.
                                intent.putExtra("evHpts_array", keepVehicle(VehicleRegisteration.this, registrationNumberInput.getText().toString(),
                                        chassisNumberInput.getText().toString(), mobileNo, response));
                                // The form receives "user_time" as false from this lookup path.
                                intent.putExtra("user_time", false);
                                startActivity(intent);
                                // Finishes, so Back from the form does not return to the filled-in
                                // lookup screen.
                                finish();
                            }

                        }
                        else if (responcecode == 400)
                        {
                            // Both non-200 branches behave the same: they clear both inputs and
                            // show the server's developerMessage.
                            registrationNumberInput.setText("");
                            chassisNumberInput.setText("");
                            showMessageDialog(developermesagge);
                        }
                        else
                        {
                            registrationNumberInput.setText("");
                            chassisNumberInput.setText("");
                            showMessageDialog(developermesagge);
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        showMessageDialog("Server busy Please try after some times!");
                    }
                }
            }, new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            // Volley reports timeouts, connection failures and non-2xx HTTP
                            // replies here, so all of them show the same busy message.
                            progressBar.setVisibility(View.GONE);
                            showMessageDialog("Server busy Please try after some times!");
                        }
                    }
            )
            {
                @Override
                public Map<String, String> getHeaders()
                {
                    // Sends an empty header map.
                    Map<String, String> headers = new HashMap<>();

                    return headers;
                }

                @Override
                public String getBodyContentType() {
                    // Declares the body as "application/json" with no charset parameter.
                    return "application/json";
                }
            };

            // Waits 50000 ms with one retry. With the default backoff multiplier of 1, the retry's
            // timeout grows to 50000 + 50000 × 1 = 100000 ms, so a dead server can take about 150
            // seconds to reach the error listener.
            jsobj.setRetryPolicy(new DefaultRetryPolicy(50000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsobj);
        }
        catch (Exception ex)
        {

            // Any exception thrown while building the body or queuing the request is only printed.
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers when the activity goes away; the queue exists only if a
        // lookup was made.
        if (requestQueue != null)
        {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_registeration);

        applicationStore = new SessionManager(this);
        progressBar = (ProgressBar) findViewById(R.id.mprogressBar);

        // Animates the bar's progress value from 0 to 100 over 15000 ms with deceleration. The
        // lookup code changes only the bar's visibility.
        ObjectAnimator anim = ObjectAnimator.ofInt(progressBar, "progress", 0, 100);
        anim.setDuration(15000);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow enabled here is handled in onOptionsItemSelected as a Back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Vehicle Related Services");
        connectionChecker = new ConnectionChecker(this);
        userStore = new SessionManager(this);
        // getUserDetails must return a user, since its mobile number is read immediately.
        mobileNo = userStore.getUserDetails().getMobileNumber();
        preferences = getApplicationContext().getSharedPreferences("my", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        registrationNumberInput = (EditText) findViewById(R.id.registeration_number);
        chassisNumberInput = (EditText) findViewById(R.id.chassis_number);
        mobileNumberInput=(EditText) findViewById(R.id.mobile_no);

        submitButton = (Button) findViewById(R.id.submit);

        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The checks run in order, and the first failing one sets an error on its field.
                // Only the pattern branch can start a lookup.
                int length  = registrationNumberInput.getText().toString().length();

                String errorMessage = "";
                if (length == 0)
                {
                    errorMessage = "Please enter the Registration number";
                    registrationNumberInput.requestFocus();
                    registrationNumberInput.setError(errorMessage);
                }
                else if (registrationNumberInput.getText().toString().length() < 2)
                {
                    errorMessage = "Registration number must be at least 8 digits.";
                    registrationNumberInput.requestFocus();
                    registrationNumberInput.setError(errorMessage);
                }
                else if (chassisNumberInput.getText().toString().equals(""))
                {
                    errorMessage = "Please enter the chassis number";
                    chassisNumberInput.requestFocus();
                    chassisNumberInput.setError(errorMessage);
                }
                else if (chassisNumberInput.getText().length() < 5) {
                    // A chassis number shorter than 5 characters is wiped before the error is
                    // shown, unlike the other checks, which keep the text.
                    chassisNumberInput.setText("");
                    errorMessage = "Please enter the valid! chassis number should be 5 digits";
                    chassisNumberInput.requestFocus();
                    chassisNumberInput.setError(errorMessage);
                }
                else if (registrationNumberInput.getText().toString().length() > 3) {
                    // Digits only or letters only is not a valid registration number
                    if (registrationNumberInput.getText().toString().matches("^[0-9]*$") || registrationNumberInput.getText().toString().matches("[a-zA-Z]+"))
                    {
                        errorMessage =  getString(R.string.valid_rc_no);
                        registrationNumberInput.requestFocus();
                        registrationNumberInput.setError(errorMessage);
                    } else {
                        // Connectivity is checked only at submit time; a drop after this point
                        // surfaces through the error listener.
                        if (connectionChecker.isConnected()) {
                            fetchOwnerDetails();
                        } else {
                            showToast("Please check your Internet Connection!");
                        }
                    }
                }
                else
                {
                    errorMessage = "Please enter the Registration number";
                    registrationNumberInput.requestFocus();
                    registrationNumberInput.setError(errorMessage);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The toolbar's home button behaves like Back. Every item is reported as handled,
        // including ones this method does not check.
        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }

        return true;
    }
}
