/*
 * Lists the RCs stored on the device and, when ownRcs() is true, adds a search block that looks up
 * a registration number and can store the result. onResume calls load(), which subclasses may
 * replace, and show() draws any list of two-string rows. A search checks the number, hides the
 * previous result and passes the lookup to VehicleRcFetcher. Its callback onVehicleInfo fills the
 * details, keeps the vehicle in found and requests its challans. The add button posts the found
 * number to the virtual-RC endpoint and stores the decrypted record. Every request in the file
 * goes through one static Volley queue.
 */
package com.selteza.mparivahan.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selteza.mparivahan.APIController;
import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.activity.RCDetails;
import com.selteza.mparivahan.adapter.ChallanAdapter;
import com.selteza.mparivahan.c.VehicleInfoListener;
import com.selteza.mparivahan.c.VehicleRcFetcher;
import com.selteza.mparivahan.constants.ApiConstants;
import com.selteza.mparivahan.database.DatabaseHelper;
import com.selteza.mparivahan.l.ChallanItem;
import com.selteza.mparivahan.model.DeviceInfo;
import com.selteza.mparivahan.model.RcInfo;
import com.selteza.mparivahan.network.ConnectionChecker;
import com.selteza.mparivahan.parser.ChallanParser;
import com.selteza.mparivahan.qrcode.CryptoUtils;
import com.selteza.mparivahan.utility.DeviceInfoProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * My RC: the RCs stored on the device (the dashboard's), one row each (number; owner and details),
 * each opening RCDetails. Above them, a registration number is looked up (rc-search): its owner,
 * vehicle and validity dates and its challans are shown, and "Add to dashboard" fetches its virtual
 * RC (vt-my-rc, fields and reply encrypted as RCDetails does) and stores it.
 */
public class MyRcFragment extends Fragment implements VehicleInfoListener {
    /**
     * Each row is a String[] whose element 0 is the registration number passed to RCDetails and
     * whose element 1 is the second line.
     */
    private ListView list;
    private TextView emptyText;
    private EditText searchText;
    private TextView details;
    private RecyclerView challans;
    private View addButton;
    /**
     * The last vehicle a lookup returned. The add button reads its number, and a challan reply is
     * kept only while this still holds the vehicle the reply was requested for.
     */
    private RcInfo found;
    /**
     * Static, so it outlives any one fragment and is shared with subclasses through
     * requestQueue(Context).
     */
    private static RequestQueue requestQueue;

    /** Whether the rows are the user's own stored RCs (searchable, added to, opened). */
    protected boolean ownRcs() {
        // Subclasses return false to drop the search block and row clicks.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rc_list, container, false);
        list = (ListView) view.findViewById(R.id.rc_list);
        emptyText = (TextView) view.findViewById(R.id.empty_text);
        // In the other mode searchText, details, challans and addButton stay null, and no listener
        // that reaches search or addToDashboard is attached.
        if (ownRcs()) {
            view.findViewById(R.id.rc_search_block).setVisibility(View.VISIBLE);
            searchText = (EditText) view.findViewById(R.id.rc_search_et);
            details = (TextView) view.findViewById(R.id.rc_search_details);
            challans = (RecyclerView) view.findViewById(R.id.rc_search_challans);
            // A RecyclerView shows nothing without a layout manager, and nested scrolling is
            // turned off here.
            challans.setLayoutManager(new LinearLayoutManager(getActivity()));
            challans.setNestedScrollingEnabled(false);
            addButton = view.findViewById(R.id.rc_add_button);
            view.findViewById(R.id.rc_search_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    search();
                }
            });
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Relies on found having been set by onVehicleInfo, which is where this button
                    // is made visible.
                    addToDashboard(found.getRegistrationNo());
                }
            });
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                    Intent intent = new Intent(getActivity(), RCDetails.class);
                    // Element 0 of the row array is the registration number.
                    intent.putExtra("RC_NO", ((String[]) parent.getItemAtPosition(position))[0]);
                    intent.putExtra("RC_STATUS", 0);
                    startActivity(intent);
                }
            });
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes the list show changes made while another screen was in
        // front.
        load();
    }

    /** Lists the stored RCs. */
    protected void load() {
        List<String[]> rows = new ArrayList<>();
        // The same static helper fills the rows of RcDashFragment.
        DashboardFragment.addRcRows(DatabaseHelper.getInstance(getActivity()), rows);
        show(rows, R.string.rc_no_rc_added);
    }

    /** Shows the rows (number; details), or the message when there are none. */
    protected void show(final List<String[]> rows, int emptyMessage) {
        // Subclasses call this from network callbacks, which may arrive after the fragment is
        // detached and its views are gone.
        if (!isAdded()) {
            return;
        }
        emptyText.setText(emptyMessage);
        emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        // With text1 as the field id, ArrayAdapter would write String[].toString() into text1, so
        // getView overwrites both lines after super.getView.
        list.setAdapter(new ArrayAdapter<String[]>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(android.R.id.text1)).setText(rows.get(position)[0]);
                ((TextView) row.findViewById(android.R.id.text2)).setText(rows.get(position)[1]);
                return row;
            }
        });
    }

    /** Refuses a number the challan search would refuse; else looks the vehicle up. */
    private void search() {
        // " mh12ab1234 " becomes "MH12AB1234" (10 characters, letters and digits) and passes.
        // "1234" (all digits), "ABCD" (all letters), "AB-12" (a dash) and "AB1" (too short) are
        // each refused.
        String number = searchText.getText().toString().trim().toUpperCase();
        if (number.length() < 4 || number.length() > 10 || !number.matches("[A-Z0-9]*")
                || number.matches("[0-9]*") || number.matches("[A-Z]*")) {
            searchText.requestFocus();
            searchText.setError(getString(R.string.rc_text));
            return;
        }
        // Checked before the old result is hidden, so that result stays on screen when the phone
        // is offline.
        if (!new ConnectionChecker(getActivity()).isConnected()) {
            Toast.makeText(getActivity(), R.string.kindly_check_your_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        // Hiding the previous vehicle's details, challans and add button keeps them from standing
        // next to a new lookup that fails.
        details.setVisibility(View.GONE);
        challans.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);
        // The result comes back through onVehicleInfo on this listener.
        new VehicleRcFetcher(getActivity()).fetchVehicleInfo(this, number);
    }

    @Override
    public void onVehicleInfo(RcInfo rc) {
        if (!isAdded()) {
            return;
        }
        found = rc;
        // The nine values fill the placeholders of rc_search_details in this order.
        details.setText(getString(R.string.rc_search_details, rc.getOwnerName(), rc.getMakerDescription(), rc.getMakerModel(),
                rc.getVehicleClass(), rc.getFuel(), rc.getValidUpto(), rc.getInsuranceUpto(), rc.getTaxUpto(), rc.getPuccUpto()));
        details.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);
        // setText above has replaced any no-challan line appended for an earlier vehicle.
        loadChallans(rc.getRegistrationNo());
    }

    /** The vehicle's challans (challan-by-rc), listed under its details; a line says when there are none. */
    private void loadChallans(final String regNo) {
        final Context context = getActivity();
        String url = getString(R.string.echallan_base_url) + getString(R.string.search_recent_challan);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Parsed before the checks below, so a reply is parsed even when it is then
                // dropped.
                List<ChallanItem> items = new ChallanParser().parseChallans(response);
                // If A is searched and then B, a late challan reply for A is dropped because A no
                // longer equals found's number.
                if (!isAdded() || found == null || !regNo.equals(found.getRegistrationNo())) {
                    return;
                }
                if (items != null && !items.isEmpty()) {
                    challans.setAdapter(new ChallanAdapter(context, items));
                    challans.setVisibility(View.VISIBLE);
                } else {
                    // Appended, so the line follows the vehicle details.
                    details.append("\n" + getString(R.string.rcdl_no_recent_challan));
                }
            }
        }, new Response.ErrorListener() {
            // On failure the details stay without a challan list or the no-challan line.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("rc_no", regNo);
                return params;
            }
        };
        // Not cached, so each lookup goes to the server.
        request.setShouldCache(false);
        requestQueue(context).add(request);
    }

    /** The one request queue this screen's lookups share. */
    static synchronized RequestQueue requestQueue(Context context) {
        // Created on first use. The method is synchronized so two callers cannot build two queues,
        // and it is built from the application context so it holds no activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /** Fetches the RC's virtual RC and stores it as one of the user's, stamped now. */
    private void addToDashboard(final String regNo) {
        final Context context = getActivity();
        // The same key decrypts the URL, encrypts every parameter and decrypts the reply.
        final String key = APIController.getInstance().getSecretKey1();
        StringRequest request = new StringRequest(Request.Method.POST, CryptoUtils.decrypt(ApiConstants.VIRTUAL_RC_URL, key), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // If decryption or parsing yields null, or the record is not a success, the user
                // gets try_again.
                String reply = CryptoUtils.decrypt(response, key);
                RcInfo rc = reply == null ? null : new ChallanParser().parseRcInfo(reply);
                if (rc != null && rc.isSuccess()) {
                    // A 14-digit local-time stamp running from year down to second.
                    rc.setLastUpdated(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
                    // Stored under the record's own registration number in the RC_MY category.
                    DatabaseHelper.getInstance(context).insertRc(rc.getRegistrationNo(), rc, DatabaseHelper.RC_MY);
                    // The toast uses the captured context so it still shows after detach, and the
                    // views are touched only while the fragment is added.
                    Toast.makeText(context, R.string.rc_added_to_dashboard, Toast.LENGTH_SHORT).show();
                    if (isAdded()) {
                        // Hiding the button stops this result from being added twice, and load()
                        // shows the new row.
                        addButton.setVisibility(View.GONE);
                        load();
                    }
                } else {
                    Toast.makeText(context, R.string.try_again, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, R.string.something_please_try_after_some_time, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                APIController api = APIController.getInstance();
                // Volley calls getParams when it builds the request body.
                DeviceInfo device = new DeviceInfoProvider(context).getDeviceInfo(context);
                String deviceId = PreferenceHelper.getPreference(context, "Device_id", "");
                Map<String, String> params = new HashMap<>();
                params.put(api.getdocnumber(), CryptoUtils.encrypt(regNo, key));
                params.put(api.getdoctype(), CryptoUtils.encrypt(api.RcUpdate(), key));
                // A null IMEI is sent as an empty string, not encrypted.
                params.put(api.getEmiNumber(), device.getImei() == null ? "" : CryptoUtils.encrypt(device.getImei(), key));
                params.put(api.gettOCKEN(), CryptoUtils.encrypt(device.getToken(), key));
                params.put(api.getOsversion(), CryptoUtils.encrypt(device.getOsVersion(), key));
                params.put(api.getOsType(), CryptoUtils.encrypt(api.OsName(), key));
                params.put(api.getDeviceModle(), CryptoUtils.encrypt(device.getDeviceModel(), key));
                // Takes the stored Device_id preference when it is non-empty, else the provider's
                // device id, else an empty string, and encrypts the choice.
                params.put(api.getDeviceId(), CryptoUtils.encrypt(deviceId != null && !deviceId.isEmpty() ? deviceId : device.getDeviceId() == null ? "" : device.getDeviceId(), key));
                // Sends the same RcUpdate value as the doctype field.
                params.put(api.getvirtualRc(), CryptoUtils.encrypt(api.RcUpdate(), key));
                return params;
            }
        };
        request.setShouldCache(false);
        requestQueue(context).add(request);
    }
}
