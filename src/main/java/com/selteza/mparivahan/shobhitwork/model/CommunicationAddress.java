package com.selteza.mparivahan.shobhitwork.model;

/**
 * A draft address of a vehicle-service application, kept in the session. The form screens set it
 * as houseNo / village / stateCode / districtCode / pincode / saved; the look-up restores a draft
 * from the server's fields under the names house number / city / state / district / pin / active,
 * which set the same values.
 */
public class CommunicationAddress {
    private String houseNo;
    private String village;
    private String landmark;
    private String stateCode;
    private String districtCode;
    private String pincode;
    private String policeStation;
    private boolean saved;

    public String getHouseNo() {
        return houseNo;
    }

    public void setHouseNo(String houseNo) {
        this.houseNo = houseNo;
    }

    public void setHouseNumber(String houseNumber) {
        setHouseNo(houseNumber);
    }

    public String getVillage() {
        return village;
    }

    public void setVillage(String village) {
        this.village = village;
    }

    public void setCity(String city) {
        setVillage(city);
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public void setState(String stateCode) {
        setStateCode(stateCode);
    }

    public String getDistrictCode() {
        return districtCode;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public void setDistrict(String districtCode) {
        setDistrictCode(districtCode);
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public void setPin(String pin) {
        setPincode(pin);
    }

    public void setPoliceStation(String policeStation) {
        this.policeStation = policeStation;
    }

    /** True once the draft holds what a form or the look-up put in it. */
    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public void setActive(boolean active) {
        setSaved(active);
    }
}
