/*
 * Collects the values for a DeviceInfo: the Android id, an IMEI read only when READ_PHONE_STATE is
 * granted, a random installation token kept in shared preferences, the OS release and the model.
 * getDeviceInfo works from the context passed to it rather than the stored field.
 */
package com.selteza.mparivahan.utility;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.selteza.mparivahan.model.DeviceInfo;

import java.util.UUID;

/**
 * Reads the device's identity for requests: Android id, IMEI (only where the app may read it),
 * an installation token made on first use, OS version and model.
 */
public class DeviceInfoProvider {

    /**
     * Renaming this preferences file or the key below makes the next call create and store a new
     * token.
     */
    private static final String PREFS = "DEVICE_INFO";
    private static final String KEY_TOKEN = "INSTALL_TOKEN";

    private final Context context;

    public DeviceInfoProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    @SuppressLint("HardwareIds")
    public DeviceInfo getDeviceInfo(Context context) {
        Context app = context.getApplicationContext();
        String deviceId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        return new DeviceInfo(deviceId, readImei(app), installToken(app), Build.VERSION.RELEASE, Build.MODEL);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String readImei(Context context) {
        // Without the permission, it returns null before asking the telephony service.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephony == null) return null;
            // getImei is used from API 26 and getDeviceId before that. Either one may throw
            // SecurityException, which is caught below.
            return Build.VERSION.SDK_INT >= 26 ? telephony.getImei() : telephony.getDeviceId();
        } catch (SecurityException e) {
            // From Android 10 only privileged apps may read it.
            return null;
        }
    }

    /**
     * It is synchronized on the class so that concurrent first calls cannot each create and store
     * a different token. The value written with apply is readable from the same preferences at
     * once.
     */
    private static synchronized String installToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}
