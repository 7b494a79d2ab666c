/*
 * A plain holder with no checks: only mobile, OTP and time stamp have setters, so every other
 * field stays null until something fills it by reflection, such as a JSON mapper.
 */
package com.selteza.mparivahan.model;

/**
 * The signed-in user. Built with mobile number, OTP and time stamp to ask the server for a
 * login; the server's answer fills the rest, and the session keeps it.
 * One mobile number stands behind getMobile, getMobileNo and getMobileNumber.
 */
public class LoginRequest {

    private String mobile;
    private String otp;
    private String timestamp;
    /**
     * Unlike the request fields above, token and every field below it have no setter in this
     * class.
     */
    private String token;
    private String userId;
    private String loginId;
    private String ownerId;
    private String name;
    private String careOf;
    private String dob;
    private String gender;
    private String email;
    private String address;
    private String state;
    private String pinCode;
    private String photoUrl;

    public String getMobile() {
        return mobile;
    }

    /**
     * Takes the value as is, null included; nothing trims or validates it.
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobileNo() {
        return mobile;
    }

    /**
     * A third name for the same mobile field; all three getters return null until setMobile is
     * called or the field is filled some other way.
     */
    public String getMobileNumber() {
        return mobile;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Stored exactly as given; no format is checked here.
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getLoginId() {
        return loginId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getName() {
        return name;
    }

    public String getCareOf() {
        return careOf;
    }

    public String getDob() {
        return dob;
    }

    public String getGender() {
        return gender;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getState() {
        return state;
    }

    public String getPinCode() {
        return pinCode;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    /**
     * Returns the same field as getPhotoUrl, so both names always agree.
     */
    public String getImageUrl() {
        return photoUrl;
    }
}
