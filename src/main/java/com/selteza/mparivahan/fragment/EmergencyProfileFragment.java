/*
 * Asks the server for the profile with a Volley GET each time the view is created, then shows
 * either the profile or a message. A successful load also replaces the copy on the phone, and that
 * copy is what the editor pages read through savedProfile and write through saveLocally. Both
 * static helpers tie the copy to the signed-in user's mobile, so one user never sees another's
 * stored profile. The spinner is the static one on Emergency, and opening the editor finishes the
 * hosting activity.
 */
package com.selteza.mparivahan.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selteza.mparivahan.APIController;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.activity.CreateEmergencyProfile;
import com.selteza.mparivahan.activity.Emergency;
import com.selteza.mparivahan.model.LoginRequest;
import com.selteza.mparivahan.network.ConnectionChecker;
import com.selteza.mparivahan.qrcode.CryptoUtils;
import com.selteza.mparivahan.session.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's emergency profile as the server keeps it: blood group, allergies, medical
 * conditions, medicines and the relatives to call. Emergency's progress bar shows while it loads.
 * A copy is kept on the phone for the editor (CreateEmergencyProfile), which this page opens: to
 * create the profile when there is none, or to edit it or (CALLFROM "EDITRELATIVE") its relatives.
 */
public class EmergencyProfileFragment extends Fragment {
    private View profileLayout;
    private TextView messageText, nameText, bloodGroupText, allergiesText, conditionsText, medicinesText;
    private LinearLayout relativesLayout;
    private View createButton;
    /**
     * Preferences key under which the profile is kept as a JSON string.
     */
    private static final String KEY_PROFILE = "EMERGENCY_PROFILE";
    private static RequestQueue queue;

    /**
     * One queue serves the whole process. It is built lazily on the application context, so it
     * does not hold an activity, and synchronized so that two first calls cannot build two queues.
     */
    private static synchronized RequestQueue requestQueue(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }

    /** The signed-in user's profile as kept on the phone; empty when there is none. */
    public static JSONObject savedProfile(Context context) {
        SessionManager session = new SessionManager(context);
        try {
            // The "{}" default parses to an empty object when nothing is saved; a stored string
            // that does not parse lands in the catch and also gives an empty object.
            JSONObject profile = new JSONObject(session.getPreferences().getString(KEY_PROFILE, "{}"));
            LoginRequest user = session.getUser();
            // A profile saved for another mobile, or any profile when no one is signed in, is
            // treated as none.
            return user != null && user.getMobileNumber().equals(profile.optString("mobile")) ? profile : new JSONObject();
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** Keeps the profile on the phone as the signed-in user's. */
    public static void saveLocally(Context context, JSONObject profile) {
        SessionManager session = new SessionManager(context);
        try {
            // Requires a signed-in user; the stored mobile is what savedProfile checks later.
            profile.put("mobile", session.getUser().getMobileNumber());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // commit writes synchronously, so a page opened next reads the new value.
        session.getEditor().putString(KEY_PROFILE, profile.toString()).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.misc_emergency_profile_page, container, false);
        profileLayout = view.findViewById(R.id.profile_layout);
        messageText = view.findViewById(R.id.message_text);
        nameText = view.findViewById(R.id.name_text);
        bloodGroupText = view.findViewById(R.id.blood_group_text);
        allergiesText = view.findViewById(R.id.allergies_text);
        conditionsText = view.findViewById(R.id.conditions_text);
        medicinesText = view.findViewById(R.id.medicines_text);
        relativesLayout = view.findViewById(R.id.relatives_layout);
        createButton = view.findViewById(R.id.create_profile);
        // Create and edit both open the editor with a null CALLFROM; only edit_relatives passes
        // "EDITRELATIVE".
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditor(null);
            }
        });
        view.findViewById(R.id.edit_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditor(null);
            }
        });
        view.findViewById(R.id.edit_relatives).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditor("EDITRELATIVE");
            }
        });
        // The request is sent on every view creation, so returning to this page always reloads
        // from the server.
        loadProfile();
        return view;
    }

    private void loadProfile() {
        LoginRequest user = new SessionManager(getActivity()).getUser();
        // With no user or no connection nothing is requested and the create button keeps its
        // layout visibility.
        if (user == null) {
            showMessage(getString(R.string.please_login_emergency));
            return;
        }
        if (!new ConnectionChecker(getActivity()).isConnected()) {
            showMessage(getString(R.string.no_internet_emergency));
            return;
        }
        setLoading(true);
        // The base URL is held encrypted and is decrypted here; the user's mobile is sent as the
        // mobile query parameter.
        String url = CryptoUtils.decrypt(APIController.getInstance().apiBaseUrl(), APIController.getInstance().getSecretKey1())
                + getString(R.string.API_EMERGENCY_PROFILE_PATH) + "?mobile=" + user.getMobileNumber();
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A response can arrive after the fragment is detached; without this check
                // getString and the views would be used with no host.
                if (isAdded()) {
                    setLoading(false);
                    showProfile(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) {
                    setLoading(false);
                    // 404: the server has no profile for this user yet.
                    boolean none = error.networkResponse != null && error.networkResponse.statusCode == 404;
                    showMessage(getString(none ? R.string.no_emergency_profile : R.string.emergency_profile_failed));
                    // The create button shows only for 404, where there is no profile yet; any
                    // other failure hides it.
                    createButton.setVisibility(none ? View.VISIBLE : View.GONE);
                }
            }
        });
        requestQueue(getActivity()).add(request);
    }

    private void showProfile(String response) {
        try {
            // getString and getJSONArray throw on a missing key, so any missing field goes to the
            // catch and shows the failure message. Fields already set stay set, but showMessage
            // hides the layout.
            JSONObject profile = new JSONObject(response).getJSONObject("profile");
            nameText.setText(profile.getString("name"));
            bloodGroupText.setText(profile.getString("bloodGroup"));
            allergiesText.setText(profile.getString("allergies"));
            conditionsText.setText(profile.getString("medicalConditions"));
            medicinesText.setText(profile.getString("medicines"));
            JSONArray relatives = profile.getJSONArray("relatives");
            // Old rows are removed first so a reload does not add the relatives twice.
            relativesLayout.removeAllViews();
            for (int i = 0; i < relatives.length(); i++) {
                JSONObject relative = relatives.getJSONObject(i);
                View row = getLayoutInflater().inflate(R.layout.misc_relative_row, relativesLayout, false);
                ((TextView) row.findViewById(R.id.relative_name)).setText(
                        relative.getString("name") + " (" + relative.getString("relation") + ")");
                ((TextView) row.findViewById(R.id.relative_mobile)).setText(relative.getString("mobile"));
                relativesLayout.addView(row);
            }
            messageText.setVisibility(View.GONE);
            profileLayout.setVisibility(View.VISIBLE);
            // The copy kept on the phone is saved only after the whole profile has parsed.
            saveLocally(getActivity(), profile);
        } catch (JSONException e) {
            showMessage(getString(R.string.emergency_profile_failed));
        }
    }

    /** The editor replaces this screen; it opens Emergency again when it is done. */
    private void openEditor(String callFrom) {
        Intent intent = new Intent(getActivity(), CreateEmergencyProfile.class);
        intent.putExtra("CALLFROM", callFrom);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        // Finishing here means the user does not come back to this stale screen with Back.
        getActivity().finish();
    }

    private void showMessage(String message) {
        profileLayout.setVisibility(View.GONE);
        messageText.setVisibility(View.VISIBLE);
        messageText.setText(message);
    }

    private void setLoading(boolean loading) {
        // progressBar is a static field on Emergency that may not be set, so a null just skips the
        // spinner.
        if (Emergency.progressBar != null) {
            Emergency.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }
}
