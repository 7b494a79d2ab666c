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
}
