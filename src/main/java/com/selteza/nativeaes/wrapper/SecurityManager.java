package com.selteza.nativeaes.wrapper;

import android.content.Context;
import android.text.TextUtils;

/**
 * The app-wide AES wrapper, made once with the app's key (KeyProvider) by the home screens.
 */
public class SecurityManager {
    private static SecurityManager instance;
    private final String key;

    private SecurityManager(String key) {
        this.key = key;
    }

    /** The one instance; a different key replaces it. */
    public static synchronized SecurityManager getInstance(Context context, String key) {
        if (instance == null || !TextUtils.equals(instance.key, key)) {
            instance = new SecurityManager(key);
        }
        return instance;
    }
}
