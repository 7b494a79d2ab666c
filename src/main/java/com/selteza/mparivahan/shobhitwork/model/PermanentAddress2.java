package com.selteza.mparivahan.shobhitwork.model;

/** The permanent address as the transfer form keeps it: with the names of the chosen state and district. */
public class PermanentAddress2 extends PermanentAddress {
    private String stateName;
    private String districtName;

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }
}
