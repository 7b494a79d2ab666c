/*
 * Loads one type of server notification into a list. newInstance puts the type into the arguments,
 * and onCreateView inflates the page and calls loadNotifications right away. That method builds
 * the URL from the decrypted API base, a path resource and the type, then sends a GET on a queue
 * of its own. The reply is parsed into title, message and date maps that SimpleAdapter binds.
 * Being offline, a failed request and bad JSON each end in showMessage, which hides the progress
 * bar and puts its text in the empty view.
 */
package com.selteza.mparivahan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selteza.mparivahan.APIController;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.network.ConnectionChecker;
import com.selteza.mparivahan.qrcode.CryptoUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One tab of the notification screen: the server's notifications of one type ("general" or
 * "advisory"), newest first, each with its title, text and date.
 */
public class NotificationFragment extends Fragment {
    /**
     * This value or TYPE_ADVISORY is sent as the type query parameter.
     */
    public static final String TYPE_GENERAL = "general";
    public static final String TYPE_ADVISORY = "advisory";
    private static final String ARG_TYPE = "TYPE";

    private ListView listView;
    private TextView emptyText;
    private ProgressBar progressBar;

    /**
     * The type goes through the arguments so it survives the fragment being recreated.
     */
    public static NotificationFragment newInstance(String type) {
        NotificationFragment fragment = new NotificationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.misc_notification_page, container, false);
        listView = view.findViewById(R.id.notification_list);
        emptyText = view.findViewById(R.id.empty_text);
        progressBar = view.findViewById(R.id.progress);
        // emptyText shows only while the list has no items, so a message in it is visible only
        // then.
        listView.setEmptyView(emptyText);
        // Runs from onCreateView, so each time the view is recreated the list is fetched again.
        loadNotifications();
        return view;
    }

    private void loadNotifications() {
        if (!new ConnectionChecker(getActivity()).isConnected()) {
            showMessage(getString(R.string.no_internet_notifications));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // Cleared so that only the spinner shows while loading.
        emptyText.setText("");
        // With type "advisory" the URL ends in the notifications path followed by
        // "?type=advisory".
        String url = CryptoUtils.decrypt(APIController.getInstance().apiBaseUrl(), APIController.getInstance().getSecretKey1())
                + getString(R.string.API_NOTIFICATIONS_PATH) + "?type=" + getArguments().getString(ARG_TYPE);
        // A new queue for each load, stopped in both callbacks once its one request is answered.
        final RequestQueue queue = Volley.newRequestQueue(getActivity());
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                queue.stop();
                // The reply may arrive after the fragment is detached.
                if (isAdded()) {
                    showNotifications(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                if (isAdded()) {
                    showMessage(getString(R.string.notifications_failed));
                }
            }
        });
        queue.add(request);
    }

    private void showNotifications(String response) {
        progressBar.setVisibility(View.GONE);
        List<Map<String, String>> rows = new ArrayList<>();
        try {
            // Expects {"notifications":[{"title","message","date"},...]}. If any key is missing,
            // JSONException replaces the whole list with the failure message rather than showing
            // part of it.
            JSONArray items = new JSONObject(response).getJSONArray("notifications");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                Map<String, String> row = new HashMap<>();
                row.put("title", item.getString("title"));
                row.put("message", item.getString("message"));
                row.put("date", item.getString("date"));
                rows.add(row);
            }
        } catch (JSONException e) {
            showMessage(getString(R.string.notifications_failed));
            return;
        }
        // Set only after a good parse, so an empty array shows no_notifications.
        emptyText.setText(getString(R.string.no_notifications));
        // The map keys bind to the view ids by position.
        listView.setAdapter(new SimpleAdapter(getActivity(), rows, R.layout.misc_notification_row,
                new String[]{"title", "message", "date"},
                new int[]{R.id.notification_title, R.id.notification_message, R.id.notification_date}));
    }

    private void showMessage(String message) {
        progressBar.setVisibility(View.GONE);
        emptyText.setText(message);
    }
}
