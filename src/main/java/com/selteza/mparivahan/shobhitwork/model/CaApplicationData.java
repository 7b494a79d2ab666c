package com.selteza.mparivahan.shobhitwork.model;

/** The change-of-address draft: the new address and the date it applies from. */
public class CaApplicationData extends CommunicationAddress {
    private String fromDate;

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }
}
