package com.selteza.mparivahan.model;

/** What the app tells the server about the device it runs on. */
public class DeviceInfo {

    private final String deviceId;
    private final String imei;
    private final String token;
    private final String osVersion;
    private final String model;

    public DeviceInfo(String deviceId, String imei, String token, String osVersion, String model) {
        this.deviceId = deviceId;
        this.imei = imei;
        this.token = token;
        this.osVersion = osVersion;
        this.model = model;
    }

    /** The Android id, or null when the device reports none. */
    public String getDeviceId() {
        return deviceId;
    }

    /** The IMEI, or null when the app may not read it. */
    public String getImei() {
        return imei;
    }

    /** This installation's token, made once and kept. */
    public String getToken() {
        return token;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getModel() {
        return model;
    }

    public String getDeviceModel() {
        return model;
    }
}
