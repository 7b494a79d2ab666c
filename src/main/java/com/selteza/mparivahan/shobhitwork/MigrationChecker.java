package com.selteza.mparivahan.shobhitwork;

import android.content.Context;
import android.content.SharedPreferences;

import com.selteza.mparivahan.MyApplication;

/**
 * Tells whether the stored session and database were written in a layout older than this build's,
 * so the splash must wipe them. Raise DATA_VERSION when a build changes how either is stored; data
 * carrying no mark was written in the current layout.
 */
public class MigrationChecker {

    static final int DATA_VERSION = 1;
    static final String KEY_DATA_VERSION = "DATA_VERSION";

    /** True once per older stored layout: the check marks the stored data as current. */
    public static boolean needsReset() {
        SharedPreferences settings = MyApplication.getContext().getSharedPreferences("APPLICATION_SETTINGS", Context.MODE_PRIVATE);
        int stored = settings.getInt(KEY_DATA_VERSION, DATA_VERSION);
        settings.edit().putInt(KEY_DATA_VERSION, DATA_VERSION).commit();
        return stored < DATA_VERSION;
    }
}
