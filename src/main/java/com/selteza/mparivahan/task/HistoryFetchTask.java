/*
 * Runs one blocking POST on the task's background thread, waiting on a RequestFuture for up to 30
 * seconds, then turns each reply record into an RcInfo or DlInfo with Gson and writes it through
 * DatabaseHelper. Back on the main thread, the Boolean result decides whether dashboards reload.
 * The Volley queue is made for this run alone and is stopped in the finally block. The result is
 * true only when the status is 200 and no record failed to parse or store.
 */
package com.selteza.mparivahan.task;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.selteza.mparivahan.APIController;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.activity.HomeActivity;
import com.selteza.mparivahan.adapter.RcHistoryAdapter;
import com.selteza.mparivahan.database.DatabaseHelper;
import com.selteza.mparivahan.fragment.DashboardFragment;
import com.selteza.mparivahan.model.DlInfo;
import com.selteza.mparivahan.model.RcInfo;
import com.selteza.mparivahan.qrcode.CryptoUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Brings back the signed-in user's RCs and DLs after a new install or sign-in:
 * execute(url, mobileNumber) posts mobile_no (encrypted with the shared key) to the history URL,
 * whose reply is {"status":200,"rc_list":[RC records],"dl_list":[DL records]}, stores them as the
 * user's own, and refreshes the dashboards of the screen that started it (on the older home, its
 * counts and RC history).
 */
public class HistoryFetchTask extends AsyncTask<String, Void, Boolean> {
    /**
     * Bound on future.get; when it runs out, the TimeoutException is caught below and the task
     * returns false.
     */
    private static final int TIMEOUT_SECONDS = 30;
    private final Context context;

    public HistoryFetchTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // execute needs at least two arguments, URL first and mobile number second.
        final String mobileNumber = params[1];
        RequestQueue queue = null;
        try {
            RequestFuture<String> future = RequestFuture.newFuture();
            // The future is both the listener and the error listener, so a Volley error comes out
            // of future.get as an exception and is caught below.
            StringRequest request = new StringRequest(Request.Method.POST, params[0], future, future) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> fields = new HashMap<>();
                    // Volley calls getParams when it builds the body, which is why mobileNumber is
                    // final and captured here.
                    fields.put("mobile_no", CryptoUtils.encrypt(mobileNumber, APIController.getInstance().getSecretKey1()));
                    return fields;
                }
            };
            // Without the cache, every run reaches the server.
            request.setShouldCache(false);
            // A fresh queue with its own threads, which the finally block stops so they do not
            // outlive the task.
            queue = Volley.newRequestQueue(context);
            queue.add(request);
            // The blocking get is allowed here because this is not the main thread; a reply that
            // is not JSON throws and ends as false.
            JSONObject reply = new JSONObject(future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS));
            // optInt gives 0 when "status" is missing, so such a reply counts as a failure.
            if (reply.optInt("status") != 200) {
                return false;
            }
            Gson gson = new Gson();
            DatabaseHelper database = DatabaseHelper.getInstance(context);
            // One stamp of 14 digits, year through seconds, shared by every record stored in this
            // run.
            String now = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
            JSONArray rcs = reply.optJSONArray("rc_list");
            // The null check in the loop condition makes a missing rc_list skip the loop instead
            // of throwing.
            for (int i = 0; rcs != null && i < rcs.length(); i++) {
                RcInfo rcInfo = gson.fromJson(rcs.getJSONObject(i).toString(), RcInfo.class);
                rcInfo.setLastUpdated(now);
                // Stored under its registration number in the RC_MY category.
                database.insertRc(rcInfo.getRegistrationNo(), rcInfo, DatabaseHelper.RC_MY);
            }
            JSONArray dls = reply.optJSONArray("dl_list");
            for (int i = 0; dls != null && i < dls.length(); i++) {
                DlInfo dlInfo = gson.fromJson(dls.getJSONObject(i).toString(), DlInfo.class);
                dlInfo.setLastUpdated(now);
                database.insertDl(dlInfo.getDlNumber(), dlInfo);
            }
            return true;
        } catch (Exception e) {
            // Any failure ends here; records inserted before it stay in the database.
            Log.e("HistoryFetchTask", e.toString());
            return false;
        } finally {
            // The queue is still null when the failure came before it was created.
            if (queue != null) {
                queue.stop();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean stored) {
        // Dashboards are refreshed only when the context is an activity that hosts support
        // fragments.
        if (stored && context instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) context).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DashboardFragment) {
                    ((DashboardFragment) fragment).refresh();
                }
            }
        }
        // This check is independent of the one above, so a context matching both gets both
        // refreshes.
        if (stored && context instanceof HomeActivity) {
            // The static counts are refreshed, then the RC history list gets a new adapter so that
            // it reads the stored data again.
            HomeActivity.showCounts();
            ((RecyclerView) ((HomeActivity) context).findViewById(R.id.dl_service_rv)).setAdapter(new RcHistoryAdapter(context));
        }
    }
}
