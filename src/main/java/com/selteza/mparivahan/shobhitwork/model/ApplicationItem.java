/*
 * Immutable holder for one service line of a submitted application. Every field, including the
 * purpose code, is a string set once in the constructor and read through getters.
 */
package com.selteza.mparivahan.shobhitwork.model;

/** One service (purpose) of a submitted application: its number, vehicle, description and purpose code. */
public class ApplicationItem {
    private final String applicationNumber;
    private final String registrationNumber;
    private final String description;
    /**
     * The purpose code is kept as text exactly as given, and nothing here checks or parses it.
     */
    private final String purCd;

    public ApplicationItem(String applicationNumber, String registrationNumber, String description, String purCd) {
        this.applicationNumber = applicationNumber;
        this.registrationNumber = registrationNumber;
        this.description = description;
        this.purCd = purCd;
    }

    public String getApplicationNumber() {
        return applicationNumber;
    }

    public String getRegistrationNumber() {
        return registrationNumber;
    }

    public String getDescription() {
        return description;
    }

    public String getPurCd() {
        return purCd;
    }
}
