package com.selteza.mparivahan;

import com.selteza.mparivahan.qrcode.CryptoUtils;

/**
 * Server settings: the shared encryption key, the service URLs and the names of the
 * virtual-document request fields. The base URL is handed out encrypted with the key (callers
 * decrypt it); the pay-tax URL is handed out plain.
 */
public class APIController {

    /** The one key shared with the backend for every encrypted URL, field and reply. */
    public static final String SECRET_KEY = "quiet-harbour-lantern-7294";

    static final String BASE_URL = "https://203.0.113.10/citizen/api/";
    static final String PAY_TAX_URL = "https://203.0.113.10/citizen/paytax/";

    private static APIController instance;

    public static synchronized APIController getInstance() {
        if (instance == null) {
            instance = new APIController();
        }
        return instance;
    }

    /** The base URL, ending in "/", encrypted with the key. */
    public String apiBaseUrl() {
        return CryptoUtils.encrypt(BASE_URL, SECRET_KEY);
    }

    public String payTaxUrl() {
        return PAY_TAX_URL;
    }

    public String getSecretKey1() {
        return SECRET_KEY;
    }

    public String getSecretkeyauditissue() {
        return SECRET_KEY;
    }

    public String payTaxDecriptionkey() {
        return SECRET_KEY;
    }

    // Field names of the virtual RC/DL request.
    public String getdocnumber() {
        return "doc_number";
    }

    public String getdoctype() {
        return "doc_type";
    }

    public String getEmiNumber() {
        return "d_imei_number";
    }

    public String gettOCKEN() {
        return "d_token";
    }

    public String getOsversion() {
        return "d_os_version";
    }

    public String getOsType() {
        return "d_os_type";
    }

    public String getDeviceModle() {
        return "d_model";
    }

    public String getDeviceId() {
        return "device_id";
    }

    public String getvirtualRc() {
        return "virtual_type";
    }

    /** Value of d_os_type. */
    public String OsName() {
        return "ANDROID";
    }

    /** Value of virtual_type for an RC ("2" is a DL). */
    public String RcUpdate() {
        return "1";
    }
}
