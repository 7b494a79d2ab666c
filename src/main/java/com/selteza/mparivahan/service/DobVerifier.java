package com.selteza.mparivahan.service;

import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.database.DatabaseHelper;
import com.selteza.mparivahan.model.DlInfo;
import com.selteza.mparivahan.parser.ChallanParser;
import com.selteza.mparivahan.utility.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Adds a licence to the dashboard once the server confirms its birth date: the same DL look-up as
 * the search (POST dl_no and dob as yyyy-MM-dd to dl_search_url); the licence returned is stored
 * in the local database, which the dashboard and My DL read. A refused date is reported and the
 * date fields are cleared for another try.
 */
public class DobVerifier {
    private final Context context;
    private final EditText dateField, monthField, yearField;
    private static RequestQueue requestQueue;

    public DobVerifier(Context context, EditText dateField, EditText monthField, EditText yearField) {
        this.context = context;
        this.dateField = dateField;
        this.monthField = monthField;
        this.yearField = yearField;
    }

    /** dob is "dd-MM-yyyy". */
    public void verify(final Context ctx, final String dlNumber, final String dob) {
        StringRequest request = new StringRequest(Request.Method.POST, ctx.getString(R.string.rcdl_dl_search_url), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DlInfo info = new ChallanParser().parseVirtualDlByDob(response);
                if (info != null && info.isSuccess()) {
                    info.setLastUpdated(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
                    DatabaseHelper database = DatabaseHelper.getInstance(context);
                    database.open();
                    boolean added = database.insertDl(dlNumber, info) != -1;
                    Toast.makeText(context, context.getString(added ? R.string.rcdl_dl_added_to_dashboard : R.string.rcdl_dl_not_added), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getString(R.string.error_dob), Toast.LENGTH_SHORT).show();
                }
                dateField.setText("");
                monthField.setText("");
                yearField.setText("");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, context.getString(R.string.something_please_try_after_some_time), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("dl_no", dlNumber);
                params.put("dob", AppUtils.formatDate(dob, "dd-MM-yyyy", "yyyy-MM-dd"));
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0F));
        request.setShouldCache(false);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(ctx.getApplicationContext());
        }
        requestQueue.add(request);
    }
}
