package com.selteza.mparivahan.callback;

/**
 * Receives the app version the backend names as the current one (for example "2.0.61").
 */
public interface VersionCheckCallback {

    void onVersionReceived(String version);
}
