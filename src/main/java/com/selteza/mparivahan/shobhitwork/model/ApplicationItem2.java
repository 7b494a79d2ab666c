/*
 * Immutable record of an application's numbers: every value is fixed by the constructor and only
 * read back.
 */
package com.selteza.mparivahan.shobhitwork.model;

/**
 * One of the user's vehicle-service applications as the dashboard and the submitted list show it.
 * The screens read it under two sets of names (getRegistrationNumber / getRegnNo, ...).
 */
public class ApplicationItem2 {
    private final String applicationNumber;
    private final String registrationNumber;
    private final String engineNumber;
    private final String chassisNumber;
    private final String mobileNumber;

    public ApplicationItem2(String applicationNumber, String registrationNumber, String engineNumber,
                            String chassisNumber, String mobileNumber) {
        this.applicationNumber = applicationNumber;
        this.registrationNumber = registrationNumber;
        this.engineNumber = engineNumber;
        this.chassisNumber = chassisNumber;
        this.mobileNumber = mobileNumber;
    }

    public String getApplicationNumber() {
        return applicationNumber;
    }

    public String getRegistrationNumber() {
        return registrationNumber;
    }

    public String getEngineNumber() {
        return engineNumber;
    }

    public String getChassisNumber() {
        return chassisNumber;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    /**
     * Returns the same field as getRegistrationNumber, so the two names always agree.
     */
    public String getRegnNo() {
        return registrationNumber;
    }

    /**
     * Returns the same field as getChassisNumber. The short names getRegnNo, getChasiNo and
     * getMobileNo match the request keys the owner look-up sends.
     */
    public String getChasiNo() {
        return chassisNumber;
    }

    /**
     * Returns the same field as getMobileNumber.
     */
    public String getMobileNo() {
        return mobileNumber;
    }
}
