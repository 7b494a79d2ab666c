/*
 * Builds its view, reads the stored token and starts a background task that fetches every report
 * and keeps those whose status matches status(). On the main thread the matches become two-line
 * rows in a list, or a failure text appears in the empty view. Subclasses change the page by
 * overriding status() and claimClick(); the tap handler relies on claimClick to block repeat opens
 * and passes the tapped report's fields to the details screen as string extras.
 */
package com.selteza.mparivahan.citizenoffenceactivities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.utility.BackendRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The "in progress" page of the report list: the user's reports with status "0". The server
 * answers GET REPORT_OFFENCE_API?token= with {"status": "1", "reports": [{complaint_number,
 * offences, created_at, address, status, identity, comment, rc_number, latitude, longitude,
 * is_evaluated, user_evaluation}]}, newest first. A tapped report opens in OffenceReportDetails.
 */
public class OffenceListState extends Fragment {
    /** Set when a report is tapped, so a second tap opens no second details screen; OffenceReportDetails clears it. */
    public static boolean isClicked = false;

    /**
     * Filled in by show; emptyText is its empty view, shown while the list has no rows.
     */
    private ListView list;
    private TextView emptyText;

    /** The report status this page lists. */
    String status() {
        return "0";
    }

    /** True for the first tap since the flag was last cleared. */
    boolean claimClick() {
        // Reads and sets this class's static flag, shared by every instance; OffenceState hides it
        // with a flag of its own.
        boolean free = !isClicked;
        isClicked = true;
        return free;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offence_list, container, false);
        list = view.findViewById(R.id.offence_reports);
        emptyText = view.findViewById(R.id.offence_reports_empty);
        list.setEmptyView(emptyText);
        // With no stored token this is "", which is still sent as an empty token= value.
        String token = getActivity().getSharedPreferences("USER_CREDENTIALS", Context.MODE_PRIVATE).getString("TOKEN", "");
        // args[0] is the endpoint and args[1] the token.
        new ReportsTask().execute(getString(R.string.REPORT_OFFENCE_API), token);
        return view;
    }

    private void show(final List<JSONObject> reports) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (JSONObject report : reports) {
            Map<String, String> row = new HashMap<>();
            // optString gives "" for missing fields; for example, complaint 42 with offences "No
            // helmet" shows "#42  No helmet".
            row.put("title", "#" + report.optString("complaint_number") + "  " + report.optString("offences"));
            row.put("detail", report.optString("created_at") + "\n" + report.optString("address"));
            rows.add(row);
        }
        list.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "detail"}, new int[]{android.R.id.text1, android.R.id.text2}));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap made while the flag is set does nothing until the flag is cleared.
                if (!claimClick()) return;
                // Rows were built in the order of reports, so the list position indexes the same
                // report.
                JSONObject report = reports.get(position);
                Intent intent = new Intent(getActivity(), OffenceReportDetails.class);
                intent.putExtra("Complaint_number", report.optString("complaint_number"));
                // The status goes under the key "statuss" and the other fields under their JSON
                // names; all are strings, "" when missing.
                intent.putExtra("statuss", report.optString("status"));
                for (String key : new String[]{"latitude", "longitude", "created_at", "address", "identity", "comment",
                        "user_evaluation", "is_evaluated", "rc_number", "offences"}) {
                    intent.putExtra(key, report.optString(key));
                }
                startActivity(intent);
                // Finishes the hosting activity, so it is not left beneath the details screen.
                getActivity().finish();
            }
        });
    }

    private class ReportsTask extends AsyncTask<String, Void, List<JSONObject>> {
        @Override
        protected List<JSONObject> doInBackground(String... args) {
            try {
                // The token is URL-encoded so characters such as + or & survive in the query
                // string.
                JSONObject reply = new JSONObject(BackendRequest.fetch(args[0] + "?token=" + URLEncoder.encode(args[1], "UTF-8"), null));
                JSONArray reports = reply.optJSONArray("reports");
                // A status other than "1" or a missing reports array counts as failure and is
                // returned as null.
                if (!"1".equals(reply.optString("status")) || reports == null) return null;
                List<JSONObject> found = new ArrayList<>();
                for (int i = 0; i < reports.length(); i++) {
                    // status() is overridable, so OffenceState's "1" filters here too; the
                    // filtering runs on the client over the whole list.
                    if (status().equals(reports.getJSONObject(i).optString("status"))) found.add(reports.getJSONObject(i));
                }
                return found;
            } catch (Exception e) {
                // Network, encoding and JSON errors all end as null, the same as a refused reply.
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<JSONObject> reports) {
            // The task may finish after the fragment has left its activity; getActivity and the
            // views are then unusable, so nothing is shown.
            if (!isAdded()) return;
            if (reports == null) {
                // A failure swaps the empty view's text, and an empty list is shown so that this
                // text appears.
                emptyText.setText(R.string.offence_reports_failed);
                reports = new ArrayList<>();
            }
            show(reports);
        }
    }
}
