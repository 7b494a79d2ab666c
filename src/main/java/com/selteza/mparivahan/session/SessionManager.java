package com.selteza.mparivahan.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.selteza.mparivahan.model.InsuranceDetails;
import com.selteza.mparivahan.model.LoginRequest;
import com.selteza.mparivahan.shobhitwork.model.CaApplicationData;
import com.selteza.mparivahan.shobhitwork.model.CommunicationAddress;
import com.selteza.mparivahan.shobhitwork.model.DuplicateApplication;
import com.selteza.mparivahan.shobhitwork.model.HypothecationDetail;
import com.selteza.mparivahan.shobhitwork.model.HypothecationRequest;
import com.selteza.mparivahan.shobhitwork.model.OwnerTransferDetail;
import com.selteza.mparivahan.shobhitwork.model.PermanentAddress;

/**
 * The signed-in user's session, kept in the "USER_CREDENTIALS" preferences that several screens
 * also read directly (IS_LOGIN, TOKEN). The user is stored as JSON under USER_DETAILS, with its
 * token and mobile number copied to TOKEN and MOBILE_NO. App-wide flags such as IS_FIRST_TIME
 * live in "APPLICATION_SETTINGS" and are written through {@link #edit()}. The drafts of the
 * vehicle-service forms are kept here too, as JSON; their getters are called straight on, so each
 * gives an empty draft (nothing saved) when none is kept.
 */
public class SessionManager {

    public static final String PREF_NAME = "USER_CREDENTIALS";
    public static final String SETTINGS_NAME = "APPLICATION_SETTINGS";
    public static final String KEY_IS_LOGIN = "IS_LOGIN";
    public static final String KEY_USER = "USER_DETAILS";
    public static final String KEY_TOKEN = "TOKEN";
    public static final String KEY_MOBILE_NO = "MOBILE_NO";
    private static final String KEY_IS_ENCRYPTED = "IS_ENCRYPTED";
    private static final String KEY_ENC_USER_ID = "ENCRYPTED_USER_ID";
    private static final String KEY_ENC_MOBILE_NO = "ENCRYPTED_MOBILE_NO";
    private static final String KEY_TRANSFER = "VS_OWNER_TRANSFER";
    private static final String KEY_COMMUNICATION_ADDRESS = "VS_COMMUNICATION_ADDRESS";
    private static final String KEY_PERMANENT_ADDRESS = "VS_PERMANENT_ADDRESS";
    private static final String KEY_CHANGE_OF_ADDRESS = "VS_CHANGE_OF_ADDRESS";
    private static final String KEY_DUPLICATE_RC = "VS_DUPLICATE_RC";
    private static final String KEY_HYPOTHECATION = "VS_HYPOTHECATION";
    private static final String KEY_HYPOTHECATION_AVAILABLE = "VS_HYPOTHECATION_AVAILABLE";
    private static final String KEY_HYPOTHECATION_REQUEST = "VS_HYPOTHECATION_REQUEST";
    private static final String KEY_INSURANCE = "VS_INSURANCE";

    private final Context context;
    private final Gson gson = new Gson();
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private LoginRequest user;

    public SessionManager(Context context) {
        this.context = context.getApplicationContext();
        initialize();
    }

    /** Opens the session's preferences and its editor, and loads the stored user. */
    public void initialize() {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
        refresh();
    }

    /** Reloads the stored user, so changes written by another instance are seen. */
    public void refresh() {
        String json = preferences.getString(KEY_USER, null);
        user = json == null ? null : gson.fromJson(json, LoginRequest.class);
    }

    /** Stores the signed-in user and marks the session as logged in. */
    public void createLoginSession(LoginRequest loginUser) {
        editor.putBoolean(KEY_IS_LOGIN, true);
        editor.putString(KEY_USER, gson.toJson(loginUser));
        editor.putString(KEY_TOKEN, loginUser.getToken());
        editor.putString(KEY_MOBILE_NO, loginUser.getMobileNo());
        editor.commit();
        user = loginUser;
    }

    public boolean isLoggedIn() {
        return preferences.getBoolean(KEY_IS_LOGIN, false) && user != null;
    }

    public LoginRequest getUserDetails() {
        return user;
    }

    public LoginRequest getUser() {
        return user;
    }

    public LoginRequest getUserData() {
        return user;
    }

    public LoginRequest getSavedProfile() {
        return user;
    }

    public boolean hasSavedProfile() {
        return user != null;
    }

    /** Removes everything the session holds: login flag, user, token, profile image, ... */
    public void clearSession() {
        editor.clear();
        editor.commit();
        user = null;
    }

    public void logout() {
        clearSession();
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public String getValue(String key) {
        return getString(key);
    }

    public String getSessionValue(String key) {
        return getString(key);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /** The session's editor; callers commit what they put. */
    public SharedPreferences.Editor getEditor() {
        return editor;
    }

    /** An editor of the app settings ("APPLICATION_SETTINGS"), e.g. for IS_FIRST_TIME. */
    public SharedPreferences.Editor edit() {
        return context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE).edit();
    }

    // ---- vehicle-service drafts ----

    public OwnerTransferDetail getOwnerTransferDetail() {
        return load(KEY_TRANSFER, OwnerTransferDetail.class, new OwnerTransferDetail());
    }

    public OwnerTransferDetail getTransferDetail() {
        return getOwnerTransferDetail();
    }

    public void saveOwnerTransfer(OwnerTransferDetail detail) {
        keep(KEY_TRANSFER, detail);
    }

    public void saveTransferDetail(OwnerTransferDetail detail) {
        saveOwnerTransfer(detail);
    }

    /** Drops the transfer draft with its communication and permanent addresses. */
    public void clearOwnerTransfer() {
        drop(KEY_TRANSFER, KEY_COMMUNICATION_ADDRESS, KEY_PERMANENT_ADDRESS);
    }

    public CommunicationAddress getCommunicationAddress() {
        return load(KEY_COMMUNICATION_ADDRESS, CommunicationAddress.class, new CommunicationAddress());
    }

    public void saveCommunicationAddress(CommunicationAddress address) {
        keep(KEY_COMMUNICATION_ADDRESS, address);
    }

    public PermanentAddress getPermanentAddress() {
        return load(KEY_PERMANENT_ADDRESS, PermanentAddress.class, new PermanentAddress());
    }

    public void savePermanentAddress(PermanentAddress address) {
        keep(KEY_PERMANENT_ADDRESS, address);
    }

    /** The change-of-address draft (the new address and its from-date). */
    public CaApplicationData getApplicationData() {
        return load(KEY_CHANGE_OF_ADDRESS, CaApplicationData.class, new CaApplicationData());
    }

    public void saveApplicationData(CaApplicationData data) {
        keep(KEY_CHANGE_OF_ADDRESS, data);
    }

    public DuplicateApplication getDuplicateApplication() {
        return load(KEY_DUPLICATE_RC, DuplicateApplication.class, new DuplicateApplication());
    }

    public void saveDuplicateApplication(DuplicateApplication application) {
        keep(KEY_DUPLICATE_RC, application);
    }

    public void clearDuplicateApplication() {
        drop(KEY_DUPLICATE_RC);
    }

    public HypothecationDetail getHypothecationDetail() {
        return load(KEY_HYPOTHECATION, HypothecationDetail.class, new HypothecationDetail());
    }

    public void saveHypothecation(HypothecationDetail detail) {
        keep(KEY_HYPOTHECATION, detail);
    }

    public void clearHypothecationDetails() {
        drop(KEY_HYPOTHECATION);
    }

    /** Whether the vehicle's record lists hypothecations (loan agreements) that may be ended. */
    public void setHypothecationAvailable(boolean available) {
        editor.putBoolean(KEY_HYPOTHECATION_AVAILABLE, available);
        editor.commit();
    }

    public void clearHypothecationList() {
        drop(KEY_HYPOTHECATION_AVAILABLE);
    }

    public void save(HypothecationDetail detail) {
        saveHypothecation(detail);
    }

    public HypothecationDetail getHypoAdditionDetails() {
        return getHypothecationDetail();
    }

    public DuplicateApplication getDuplicateRcDetails() {
        return getDuplicateApplication();
    }

    public OwnerTransferDetail getTransferOwnershipDetails() {
        return getOwnerTransferDetail();
    }

    public HypothecationRequest getHypothecationRequest() {
        return load(KEY_HYPOTHECATION_REQUEST, HypothecationRequest.class, new HypothecationRequest());
    }

    public InsuranceDetails getInsuranceDetails() {
        return load(KEY_INSURANCE, InsuranceDetails.class, new InsuranceDetails());
    }

    public void setInsuranceDetails(InsuranceDetails details) {
        keep(KEY_INSURANCE, details);
    }

    private <T> T load(String key, Class<T> type, T empty) {
        String json = preferences.getString(key, null);
        return json == null ? empty : gson.fromJson(json, type);
    }

    private void keep(String key, Object draft) {
        editor.putString(key, gson.toJson(draft));
        editor.commit();
    }

    private void drop(String... keys) {
        for (String key : keys) {
            editor.remove(key);
        }
        editor.commit();
    }

    public EncryptedUserDetails getEncryptedUserDetails() {
        return new EncryptedUserDetails(preferences.getBoolean(KEY_IS_ENCRYPTED, false),
                preferences.getString(KEY_ENC_USER_ID, null),
                preferences.getString(KEY_ENC_MOBILE_NO, null));
    }

    /** Keeps encrypted copies of the user id and mobile number beside the plain ones. */
    public void saveEncryptedDetails(boolean encrypted, String encryptedUserId, String encryptedMobileNo) {
        editor.putBoolean(KEY_IS_ENCRYPTED, encrypted);
        editor.putString(KEY_ENC_USER_ID, encryptedUserId);
        editor.putString(KEY_ENC_MOBILE_NO, encryptedMobileNo);
        editor.commit();
    }

    /** The encrypted copies of the user id and mobile number, and whether they were made. */
    public static class EncryptedUserDetails {
        private final boolean encrypted;
        private final String encryptedUserId;
        private final String encryptedMobileNo;

        EncryptedUserDetails(boolean encrypted, String encryptedUserId, String encryptedMobileNo) {
            this.encrypted = encrypted;
            this.encryptedUserId = encryptedUserId;
            this.encryptedMobileNo = encryptedMobileNo;
        }

        public boolean isEncrypted() {
            return encrypted;
        }

        public String getEncryptedUserId() {
            return encryptedUserId;
        }

        public String getEncryptedMobileNo() {
            return encryptedMobileNo;
        }
    }
}
