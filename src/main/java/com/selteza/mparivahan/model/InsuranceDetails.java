package com.selteza.mparivahan.model;

/** The insurance of a vehicle-service application as last saved (uptInsDetails); kept in the session. */
public class InsuranceDetails {
    private boolean submitted;
    private String insuranceType, insuranceCompany, policyNumber, insuranceFrom, insuranceUpTo, insuranceDeclaredValue;

    public boolean isSubmitted() { return submitted; }
    public void setSubmitted(boolean submitted) { this.submitted = submitted; }
    public String getInsuranceType() { return insuranceType; }
    public void setInsuranceType(String insuranceType) { this.insuranceType = insuranceType; }
    public String getInsuranceCompany() { return insuranceCompany; }
    public void setInsuranceCompany(String insuranceCompany) { this.insuranceCompany = insuranceCompany; }
    public String getPolicyNumber() { return policyNumber; }
    public void setPolicyNumber(String policyNumber) { this.policyNumber = policyNumber; }
    public String getInsuranceFrom() { return insuranceFrom; }
    public void setInsuranceFrom(String insuranceFrom) { this.insuranceFrom = insuranceFrom; }
    /** The last day covered (yyyy-MM-dd); empty when none is saved, so it compares before any date. */
    public String getInsuranceUpTo() { return insuranceUpTo == null ? "" : insuranceUpTo; }
    public void setInsuranceUpTo(String insuranceUpTo) { this.insuranceUpTo = insuranceUpTo; }
    public String getInsuranceDeclaredValue() { return insuranceDeclaredValue; }
    public void setInsuranceDeclaredValue(String insuranceDeclaredValue) { this.insuranceDeclaredValue = insuranceDeclaredValue; }
}
