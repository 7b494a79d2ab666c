package com.selteza.mparivahan.security;

import com.selteza.mparivahan.APIController;

/**
 * The key the screens hand to the AES wrapper: the app's shared key, a setting kept in
 * APIController.
 */
public class KeyProvider {

    public static String getKey() {
        return APIController.getInstance().getSecretKey1();
    }
}
