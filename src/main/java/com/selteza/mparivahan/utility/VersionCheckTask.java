package com.selteza.mparivahan.utility;

import android.os.AsyncTask;
import android.util.Log;

import com.selteza.mparivahan.APIController;
import com.selteza.mparivahan.callback.VersionCheckCallback;

import org.json.JSONObject;

/**
 * Asks the backend for the current version of the app and hands it to the callback on the main
 * thread. When the server can't be reached or names no version, the callback is not called.
 */
public class VersionCheckTask extends AsyncTask<Void, Void, String> {

    private final VersionCheckCallback callback;

    public VersionCheckTask(VersionCheckCallback callback) {
        this.callback = callback;
    }

    /**
     * The current version the backend names for this platform, e.g. "2.0.61"; null when it names
     * none. Blocks, so call it off the main thread.
     */
    public static String fetchLatestVersion() throws Exception {
        JSONObject reply = new JSONObject(BackendRequest.get("app-version?os_type=" + APIController.getInstance().OsName()));
        String version = reply.optString("version", "");
        return "1".equals(reply.optString("status")) && version.length() > 0 ? version : null;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            return fetchLatestVersion();
        } catch (Exception e) {
            Log.e("VersionCheckTask", e.toString());
            return null;
        }
    }

    @Override
    protected void onPostExecute(String version) {
        if (version != null) {
            callback.onVersionReceived(version);
        }
    }
}
