package com.selteza.mparivahan.constants;

import com.selteza.mparivahan.APIController;
import com.selteza.mparivahan.qrcode.CryptoUtils;

public class ApiConstants {

    /** Virtual RC and DL endpoints, encrypted with the shared key (callers decrypt them). */
    public static final String VIRTUAL_RC_URL = CryptoUtils.encrypt("https://203.0.113.10/citizen/api/vt-my-rc", APIController.SECRET_KEY);
    public static final String VIRTUAL_DL_URL = CryptoUtils.encrypt("https://203.0.113.10/citizen/api/vt-my-dl", APIController.SECRET_KEY);

    /** Date of birth as stored from the server, and as shown. */
    public static final String inputDateFormat = "yyyy-MM-dd";
    public static final String outputDateFormat = "MMM dd, yyyy";

    /** Set when the profile image chooser opens. */
    public static boolean imagePickerOpen = false;
}
