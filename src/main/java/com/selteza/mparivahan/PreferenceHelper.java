/*
 * Every accessor reaches the default shared preferences through the application context, so an
 * activity passed in is not kept by the preference store. Writes use apply, which changes the
 * in-memory values at once and saves them to disk in the background, so a read right after a put
 * already sees the new value.
 */
package com.selteza.mparivahan;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Small settings kept across runs (language, device id, last numbers searched, ...),
 * in the app's default shared preferences.
 */
public class PreferenceHelper {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    /**
     * Same as getString under a second name; both read the same store and keys.
     */
    public static String getPreference(Context context, String key, String defValue) {
        return getString(context, key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Same as putString under a second name, so a value set here is read back by getString or
     * getPreference.
     */
    public static void setString(Context context, String key, String value) {
        putString(context, key, value);
    }

    /**
     * Reading a key that was saved with another type, such as one put as a string, throws
     * ClassCastException rather than returning the default.
     */
    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
