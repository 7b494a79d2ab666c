package com.selteza.mparivahan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.model.RcInfo;
import com.selteza.mparivahan.session.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The RCs registered to the signed-in mobile number (POST mobile to my_rc_url, answered
 * {"status":200,"rcs":[RC records]}), one row each: registration number, owner and model.
 */
public class MyRcFragment extends Fragment {
    private ListView list;
    private TextView emptyText;

    /** The list's endpoint. */
    protected int listUrl() {
        return R.string.rcdl_my_rc_url;
    }

    /** What the screen says when the list is empty. */
    protected int emptyMessage() {
        return R.string.rcdl_no_rc_found;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rc_list, container, false);
        list = (ListView) view.findViewById(R.id.rc_list);
        emptyText = (TextView) view.findViewById(R.id.empty_text);
        load();
        return view;
    }

    private void load() {
        final Context context = getActivity();
        final String mobile = context.getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE)
                .getString(SessionManager.KEY_MOBILE_NO, "");
        StringRequest request = new StringRequest(1, getString(listUrl()), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<RcInfo> rcs = new ArrayList<>();
                try {
                    JSONArray items = new JSONObject(response).optJSONArray("rcs");
                    for (int i = 0; items != null && i < items.length(); i++) {
                        rcs.add(new Gson().fromJson(items.getJSONObject(i).toString(), RcInfo.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                show(context, rcs, emptyMessage());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                show(context, new ArrayList<RcInfo>(), R.string.something_please_try_after_some_time);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", mobile);
                return params;
            }
        };
        request.setShouldCache(false);
        Volley.newRequestQueue(context).add(request);
    }

    private void show(Context context, final List<RcInfo> rcs, int emptyMessage) {
        if (!isAdded()) {
            return;
        }
        emptyText.setText(emptyMessage);
        emptyText.setVisibility(rcs.isEmpty() ? View.VISIBLE : View.GONE);
        list.setAdapter(new ArrayAdapter<RcInfo>(context, android.R.layout.simple_list_item_2, android.R.id.text1, rcs) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                RcInfo rc = rcs.get(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(rc.getRegistrationNo());
                ((TextView) row.findViewById(android.R.id.text2)).setText(rc.getOwnerName() + " · " + rc.getMakerModel());
                return row;
            }
        });
    }
}
