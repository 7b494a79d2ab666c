package com.selteza.mparivahan;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * The application object: gives the app-wide context to code that has none,
 * and remembers the activity on screen (each activity sets it in onResume).
 */
public class MyApplication extends Application {

    public static Activity currentActivity;

    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }
}
