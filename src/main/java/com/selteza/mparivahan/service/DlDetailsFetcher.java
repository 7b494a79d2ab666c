package com.selteza.mparivahan.service;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.callback.DlCallbacks;
import com.selteza.mparivahan.model.DlInfo;
import com.selteza.mparivahan.parser.ChallanParser;
import com.selteza.mparivahan.utility.AppUtils;
import com.selteza.mparivahan.utility.CircleImageView;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks a driving licence up by number and birth date (POST dl_no and dob as yyyy-MM-dd to
 * dl_search_url) and fills the search screen's views with it. A licence that is not found, or a
 * birth date that does not match, shows the no-data card with the reason; the number searched is
 * then forgotten (DL_NUMBER_OLD) so the same number can be searched again with another date.
 */
public class DlDetailsFetcher {
    private final Context context;
    private final EditText dlNumberInput;
    private final TextView ownerName, dlNumberText, registeringAuthority, vehicleClass, registrationDate, permitText, rtoText;
    private final DilatingDotsProgressBar progressBar;
    private final CardView dlDetailsCard, noDataCard, showRecentChallan;
    private final RelativeLayout bannerContainer;
    private final CircleImageView driverImage;
    private final TextView statusText, dlStatusText, noRecentChallan, transportValidity;
    private final LinearLayout recentChallanLayout, transportLayout;
    private static RequestQueue requestQueue;

    public DlDetailsFetcher(Context context, Context activity, EditText dlNumberInput, TextView ownerName, TextView dlNumberText,
                            TextView registeringAuthority, TextView vehicleClass, TextView registrationDate, TextView permitText,
                            TextView rtoText, DilatingDotsProgressBar progressBar, CardView dlDetailsCard, RelativeLayout bannerContainer,
                            CircleImageView driverImage, CardView noDataCard, TextView statusText, TextView dlStatusText,
                            LinearLayout recentChallanLayout, LinearLayout divider, TextView recentChallanTitle,
                            RecyclerView offenceHistoryRecycler, RecyclerView recentSearchRecycler, CardView showRecentChallan,
                            TextView noRecentChallan, EditText applicantDate, EditText applicantMonth, EditText applicantYear,
                            LinearLayout transportLayout, TextView transportValidity) {
        this.context = activity;
        this.dlNumberInput = dlNumberInput;
        this.ownerName = ownerName;
        this.dlNumberText = dlNumberText;
        this.registeringAuthority = registeringAuthority;
        this.vehicleClass = vehicleClass;
        this.registrationDate = registrationDate;
        this.permitText = permitText;
        this.rtoText = rtoText;
        this.progressBar = progressBar;
        this.dlDetailsCard = dlDetailsCard;
        this.bannerContainer = bannerContainer;
        this.driverImage = driverImage;
        this.noDataCard = noDataCard;
        this.statusText = statusText;
        this.dlStatusText = dlStatusText;
        this.recentChallanLayout = recentChallanLayout;
        this.showRecentChallan = showRecentChallan;
        this.noRecentChallan = noRecentChallan;
        this.transportLayout = transportLayout;
        this.transportValidity = transportValidity;
    }

    /** dob is "yyyy-MM-dd". The listener gets the licence shown, or null when none was. */
    public void fetch(final Context ctx, final String dlNumber, final String dob, final DlCallbacks.DlListener listener) {
        StringRequest request = new StringRequest(Request.Method.POST, ctx.getString(R.string.rcdl_dl_search_url), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DlInfo info = new ChallanParser().parseVirtualDlByDob(response);
                if (info != null && info.isSuccess()) {
                    show(info);
                    listener.onDlInfo(info);
                } else {
                    String message = null;
                    try {
                        message = new org.json.JSONObject(response).optString("message", null);
                    } catch (org.json.JSONException e) {
                        // not JSON: the general message below
                    }
                    showNoData(message != null ? message : context.getString(R.string.something_please_try_after_some_time));
                    listener.onDlInfo(null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showNoData(context.getString(R.string.something_please_try_after_some_time));
                listener.onDlInfo(null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("dl_no", dlNumber);
                params.put("dob", dob);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0F));
        request.setShouldCache(false);
        queue(ctx).add(request);
    }

    private static synchronized RequestQueue queue(Context ctx) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(ctx.getApplicationContext());
        }
        return requestQueue;
    }

    private void show(DlInfo info) {
        progressBar.hideNow();
        bannerContainer.setVisibility(View.GONE);
        noDataCard.setVisibility(View.GONE);
        dlDetailsCard.setVisibility(View.VISIBLE);
        dlNumberInput.setError(null);
        ownerName.setText(info.getName());
        dlNumberText.setText(info.getDlNumber());
        registeringAuthority.setText(info.getRtoName());
        rtoText.setText(info.getRtoCode());
        vehicleClass.setText(info.getVehicleClass());
        registrationDate.setText(AppUtils.formatDate(info.getIssueDate(), "yyyy-MM-dd", "MMM dd, yyyy"));
        permitText.setText(AppUtils.formatDate(info.getValidTill(), "yyyy-MM-dd", "MMM dd, yyyy"));
        boolean active = info.getStatus() != null && (info.getStatus().equalsIgnoreCase("A")
                || info.getStatus().equalsIgnoreCase("Active") || info.getStatus().equalsIgnoreCase("V"));
        dlStatusText.setText(info.getStatus());
        dlStatusText.setTextColor(active ? context.getResources().getColor(R.color.rcdl_active) : Color.RED);
        if (AppUtils.isNotEmpty(info.getTransportValidity())) {
            transportLayout.setVisibility(View.VISIBLE);
            transportValidity.setText(AppUtils.formatDate(info.getTransportValidity(), "yyyy-MM-dd", "MMM dd, yyyy"));
        } else {
            transportLayout.setVisibility(View.GONE);
        }
        if (AppUtils.isNotEmpty(info.getPhoto())) {
            driverImage.setImageBitmap(AppUtils.decodeBase64Bitmap(info.getPhoto()));
        } else {
            driverImage.setImageResource(R.drawable.ic_no_pic);
        }
        boolean hasChallans = info.getOffenceList() != null && !info.getOffenceList().isEmpty();
        recentChallanLayout.setVisibility(View.VISIBLE);
        showRecentChallan.setVisibility(hasChallans ? View.VISIBLE : View.GONE);
        noRecentChallan.setVisibility(hasChallans ? View.GONE : View.VISIBLE);
    }

    private void showNoData(String message) {
        PreferenceHelper.putString(context, "DL_NUMBER_OLD", "");
        progressBar.hideNow();
        bannerContainer.setVisibility(View.GONE);
        dlDetailsCard.setVisibility(View.GONE);
        recentChallanLayout.setVisibility(View.GONE);
        noDataCard.setVisibility(View.VISIBLE);
        statusText.setText(message);
    }
}
