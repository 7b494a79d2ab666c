package com.selteza.mparivahan.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import com.selteza.mparivahan.utility.BackendRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reverse geocoding: execute(url) asks for the address of the latitude and longitude the URL
 * names and shows it in the text view. The answer is {"status": "OK", "results":
 * [{"formatted_address"}]}; any other answer, or no answer, shows "Problem in getting address",
 * which the offence form treats as having no place.
 */
public class AddressLookupTask extends AsyncTask<String, Void, String> {
    public static final String NO_ADDRESS = "Problem in getting address";

    private final TextView target;

    public AddressLookupTask(Context context, TextView target) {
        this.target = target;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            JSONObject reply = new JSONObject(BackendRequest.fetch(urls[0], null));
            JSONArray results = reply.optJSONArray("results");
            if ("OK".equals(reply.optString("status")) && results != null && results.length() > 0) {
                return results.getJSONObject(0).getString("formatted_address");
            }
        } catch (Exception e) {
            // no address
        }
        return NO_ADDRESS;
    }

    @Override
    protected void onPostExecute(String address) {
        target.setText(address);
    }
}
