/*
 * Holds one withdrawable service of a draft application as an immutable value: the constructor
 * sets all four fields once and the getters only read them, so a changed entry needs a new object.
 */
package com.selteza.mparivahan.shobhitwork.model;

/** One service (purpose) of a draft application that the user may withdraw. */
public class VehicleItem {
    private final String applicationNo;
    private final String registrationNo;
    private final String description;
    /**
     * The purpose is kept as a number, unlike the string identifiers beside it.
     */
    private final int purposeCode;

    public VehicleItem(String applicationNo, String registrationNo, String description, int purposeCode) {
        this.applicationNo = applicationNo;
        this.registrationNo = registrationNo;
        this.description = description;
        this.purposeCode = purposeCode;
    }

    public String getApplicationNo() {
        return applicationNo;
    }

    public String getRegistrationNo() {
        return registrationNo;
    }

    public String getDescription() {
        return description;
    }

    public int getPurposeCode() {
        return purposeCode;
    }
}
