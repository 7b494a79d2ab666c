package com.selteza.mparivahan.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.model.LoginRequest;
import com.selteza.mparivahan.session.SessionManager;

import org.json.JSONObject;

import java.util.Map;

/**
 * Saves the user's personal details: execute(url, mobileNo, userId, name, email, address, pinCode,
 * state) POSTs mobile_number, user_id, name, email, address, pin_code and state; the reply is
 * {"status":200,"message":...,"user":{the user, in LoginRequest's field names}}. The user's fields
 * replace those of the session's user, and after the message the screen opens again to show them.
 */
public class UpdatePersonalInfoTask extends AsyncTask<String, Void, JSONObject> {
    private final Activity activity;

    /**
     * addressViews: the address form's fields and its photo and document cards, which the profile
     * screen declares but does not bind (they arrive null); the task does not use them.
     */
    public UpdatePersonalInfoTask(Activity activity, View... addressViews) {
        this.activity = activity;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        try {
            return ServiceCall.post(activity, params[0], ServiceCall.fields("mobile_number", params[1], "user_id", params[2],
                    "name", params[3], "email", params[4], "address", params[5], "pin_code", params[6], "state", params[7]));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject reply) {
        String message = activity.getString(reply == null ? R.string.server_fail : R.string.process_failed);
        boolean saved = reply != null && reply.optInt("status") == 200 && reply.optJSONObject("user") != null;
        if (saved) {
            SessionManager session = new SessionManager(activity);
            Gson gson = new Gson();
            JsonObject user = gson.toJsonTree(session.getUserData()).getAsJsonObject();
            for (Map.Entry<String, JsonElement> field : JsonParser.parseString(reply.optJSONObject("user").toString()).getAsJsonObject().entrySet()) {
                user.add(field.getKey(), field.getValue());
            }
            session.createLoginSession(gson.fromJson(user, LoginRequest.class));
        }
        if (reply != null) {
            message = reply.optString("message", message);
        }
        final boolean reopen = saved;
        new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setPositiveButton(activity.getString(R.string.Ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (reopen) {
                            activity.recreate();
                        }
                    }
                }).show();
    }
}
