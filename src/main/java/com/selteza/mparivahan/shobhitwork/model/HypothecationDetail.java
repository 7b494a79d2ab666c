/*
 * Mutable holder for one hypothecation entry, filled under two sets of names. The look-up's
 * setters mirror the server's fields (offCd, applNo, fromDt, ...), and the addition screen's
 * setters (setOfficeCode, setApplicationNo, setFromDate, ...) write the same fourteen private
 * strings and one flag. Whichever name is used, the last write wins, and reads go only through the
 * screen-side getters.
 */
package com.selteza.mparivahan.shobhitwork.model;

/** A hypothecation (loan agreement) entry of an application, as the look-up restores it from the server. */
public class HypothecationDetail {
    private String offCd;
    private String stateCd;
    private String applNo;
    private String regno;
    private String hpType;
    private String financerName;
    private String financerAdd1;
    private String financerAdd2;
    private String financerAdd3;
    private String fncrDistrict;
    private String financerPinCode;
    private String fncrState;
    private String fromDt;
    private String opDt;
    /**
     * A single flag lies behind setActive, setUpdated, isUpdated and isSubmitted, so saving
     * through either name marks the entry as both updated and submitted.
     */
    private boolean active;

    public void setOffCd(String offCd) {
        this.offCd = offCd;
    }

    public void setStateCd(String stateCd) {
        this.stateCd = stateCd;
    }

    public void setApplNo(String applNo) {
        this.applNo = applNo;
    }

    public void setRegno(String regno) {
        this.regno = regno;
    }

    public void setHpType(String hpType) {
        this.hpType = hpType;
    }

    public void setFinancerName(String financerName) {
        this.financerName = financerName;
    }

    public void setFinancerAdd1(String financerAdd1) {
        this.financerAdd1 = financerAdd1;
    }

    public void setFinancerAdd2(String financerAdd2) {
        this.financerAdd2 = financerAdd2;
    }

    public void setFinancerAdd3(String financerAdd3) {
        this.financerAdd3 = financerAdd3;
    }

    public void setFncrDistrict(String fncrDistrict) {
        this.fncrDistrict = fncrDistrict;
    }

    public void setFinancerPinCode(String financerPinCode) {
        this.financerPinCode = financerPinCode;
    }

    public void setFncrState(String fncrState) {
        this.fncrState = fncrState;
    }

    public void setFromDt(String fromDt) {
        this.fromDt = fromDt;
    }

    public void setOpDt(String opDt) {
        this.opDt = opDt;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    // The same fields under the names the hypothecation-addition screen uses.

    public void setOfficeCode(String offCd) { this.offCd = offCd; }
    public void setStateCode(String stateCd) { this.stateCd = stateCd; }
    public String getApplicationNo() { return applNo; }
    public void setApplicationNo(String applNo) { this.applNo = applNo; }
    /**
     * Returns null until either setRegno or setRegNo has run.
     */
    public String getRegNo() { return regno; }
    public void setRegNo(String regno) { this.regno = regno; }
    /** Empty when no addition is kept, as the type list compares it straight on. */
    public String getHypothecationType() { return hpType == null ? "" : hpType; }
    /**
     * Stores null as given; only the getter above turns it into an empty string.
     */
    public void setHypothecationType(String hpType) { this.hpType = hpType; }
    public String getFinancerName() { return financerName; }
    /**
     * setAddress1 to setAddress3 fill the financer's address lines, the same fields as
     * setFinancerAdd1 to setFinancerAdd3.
     */
    public void setAddress1(String address) { this.financerAdd1 = address; }
    public void setAddress2(String address) { this.financerAdd2 = address; }
    public void setAddress3(String address) { this.financerAdd3 = address; }
    /**
     * The district, pin code and state set here are the financer's, not the owner's.
     */
    public void setDistrict(String district) { this.fncrDistrict = district; }
    public void setPinCode(String pinCode) { this.financerPinCode = pinCode; }
    public void setState(String state) { this.fncrState = state; }
    /**
     * Returns null until a from date is set, unlike the type getter.
     */
    public String getFromDate() { return fromDt; }
    public void setFromDate(String fromDt) { this.fromDt = fromDt; }
    public void setOpDate(String opDt) { this.opDt = opDt; }
    /** Saved with the server: restored by the look-up (setActive) or submitted here (setUpdated). */
    public boolean isUpdated() { return active; }
    public void setUpdated(boolean updated) { this.active = updated; }
    /**
     * Two names for one flag: it is set by setActive(true) or setUpdated(true) and cleared by
     * false from either.
     */
    public boolean isSubmitted() { return active; }
}
