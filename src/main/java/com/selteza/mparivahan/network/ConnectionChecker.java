/*
 * Asks the system ConnectivityManager afresh on each call and holds no state but a context.
 */
package com.selteza.mparivahan.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Tells whether the device has a network connection that is up. */
public class ConnectionChecker {

    private final Context context;

    public ConnectionChecker(Context context) {
        // The application context outlives any Activity passed in, so keeping it doesn't hold on
        // to a finished screen.
        this.context = context.getApplicationContext();
    }

    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
