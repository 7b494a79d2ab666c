package com.selteza.mparivahan.shobhitwork.model;

/** The duplicate-RC draft: the reason and, for a lost or stolen RC, the police report (FIR). */
public class DuplicateApplication {
    private String id;
    private String applicationNumber;
    private String stateCd;
    private String reason;
    private String reasonTxt;
    private String firNumber;
    private String firDate;
    private String policeStation;
    private String updatedOn;
    private boolean active;

    public void setId(String id) {
        this.id = id;
    }

    public void setApplicationNumber(String applicationNumber) {
        this.applicationNumber = applicationNumber;
    }

    public void setStateCd(String stateCd) {
        this.stateCd = stateCd;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getReasonTxt() {
        return reasonTxt;
    }

    public void setReasonTxt(String reasonTxt) {
        this.reasonTxt = reasonTxt;
    }

    public String getFirNumber() {
        return firNumber;
    }

    public void setFirNumber(String firNumber) {
        this.firNumber = firNumber;
    }

    public String getFirDate() {
        return firDate;
    }

    public void setFirDate(String firDate) {
        this.firDate = firDate;
    }

    public String getPoliceStation() {
        return policeStation;
    }

    public void setPoliceStation(String policeStation) {
        this.policeStation = policeStation;
    }

    public void setUpdatedOn(String updatedOn) {
        this.updatedOn = updatedOn;
    }

    /** True when the draft holds a saved request. */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** Whether the form is saved with the server (as the look-up restores it or the submission saved it). */
    public boolean isSubmitted() {
        return active;
    }
}
