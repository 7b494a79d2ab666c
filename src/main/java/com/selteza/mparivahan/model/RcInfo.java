/*
 * Every field is a String except status, so the server's text, dates included, reaches callers
 * unparsed. Gson fills the fields by their SerializedName keys, and lastUpdated is the only one
 * with a setter, so the rest change only through deserialization.
 */
package com.selteza.mparivahan.model;

import com.google.gson.annotations.SerializedName;

/**
 * A vehicle's registration certificate as the RC look-up answers it: a flat JSON object whose
 * "status" is 200 for a found vehicle. Dates are "dd-MMM-yyyy" (e.g. "14-Mar-2016"); taxUpto may
 * be "LTT" (life-time tax); lastUpdated is set by the app as "yyyyMMddHHmmss".
 */
public class RcInfo {
    /**
     * A reply without this key leaves it 0, which isSuccess counts as a failure, like any code but
     * 200.
     */
    @SerializedName("status") private int status;
    @SerializedName("regn_no") private String registrationNo;
    @SerializedName("owner_name") private String ownerName;
    @SerializedName("father_name") private String relationName;
    @SerializedName("owner_sr") private String ownerSerialNo;
    @SerializedName("chassis_no") private String chassisNo;
    @SerializedName("engine_no") private String engineNo;
    @SerializedName("vehicle_type") private String vehicleType;
    @SerializedName("vh_class") private String vehicleClass;
    /**
     * The JSON key body_type lands in a field named vehicleDescription, read by
     * getVehicleDescription.
     */
    @SerializedName("body_type") private String vehicleDescription;
    @SerializedName("maker") private String makerDescription;
    @SerializedName("maker_model") private String makerModel;
    @SerializedName("fuel") private String fuel;
    @SerializedName("color") private String color;
    @SerializedName("seat_cap") private String seatingCapacity;
    @SerializedName("stand_cap") private String standingCapacity;
    /**
     * Key regn_dt fills issueDate and regn_upto fills validUpto below, so the getter names differ
     * from the keys.
     */
    @SerializedName("regn_dt") private String issueDate;
    @SerializedName("regn_upto") private String validUpto;
    @SerializedName("rto") private String rto;
    /**
     * Null when the reply has no such key, as with every String field here; the getter returns it
     * unchanged.
     */
    @SerializedName("financer") private String financier;
    @SerializedName("ins_comp") private String insuranceCompany;
    @SerializedName("ins_policy_no") private String insurancePolicyNo;
    @SerializedName("ins_upto") private String insuranceUpto;
    @SerializedName("pucc_no") private String puccNo;
    @SerializedName("pucc_upto") private String puccUpto;
    /**
     * A caller parsing this as a date has to test for the non-date value first, or the parse
     * fails.
     */
    @SerializedName("tax_upto") private String taxUpto;
    @SerializedName("np_no") private String nationalPermitNo;
    @SerializedName("np_upto") private String nationalPermitUpto;
    @SerializedName("permit_upto") private String permitUpto;
    /**
     * Written back by the app through setLastUpdated; its yyyyMMddHHmmss text sorts as a string in
     * time order.
     */
    @SerializedName("last_updated") private String lastUpdated;

    /**
     * Only the exact code 200 passes; e.g. 0, 404 or 500 all give false.
     */
    public boolean isSuccess() { return status == 200; }

    /**
     * The getters below only read fields; none formats, trims or parses.
     */
    public String getRegistrationNo() { return registrationNo; }
    public String getOwnerName() { return ownerName; }
    public String getRelationName() { return relationName; }
    public String getOwnerSerialNo() { return ownerSerialNo; }
    public String getChassisNo() { return chassisNo; }
    public String getEngineNo() { return engineNo; }
    /** Same as getChassisNo; the challan search calls it by this name. */
    public String getChassisNumber() { return chassisNo; }
    /** Same as getEngineNo; the challan search calls it by this name. */
    public String getEngineNumber() { return engineNo; }

    /**
     * True only for a non-null, non-empty string; a value of only spaces still counts.
     */
    public boolean hasVehicleType() { return vehicleType != null && vehicleType.length() > 0; }
    /** The vehicle's category, e.g. "LMV", "2WN", or "TRAILOR" for a trailer (no engine). */
    public String getVehicleType() { return vehicleType; }

    public String getVehicleClass() { return vehicleClass; }
    public String getVehicleDescription() { return vehicleDescription; }
    public String getMakerDescription() { return makerDescription; }
    public String getMakerModel() { return makerModel; }
    public String getFuel() { return fuel; }
    public String getColor() { return color; }
    public String getSeatingCapacity() { return seatingCapacity; }
    public String getStandingCapacity() { return standingCapacity; }
    public String getIssueDate() { return issueDate; }
    /**
     * Returned as sent; nothing here compares it with today's date.
     */
    public String getValidUpto() { return validUpto; }
    public String getRto() { return rto; }
    public String getFinancier() { return financier; }
    public String getInsuranceCompany() { return insuranceCompany; }
    public String getInsurancePolicyNo() { return insurancePolicyNo; }
    public String getInsuranceUpto() { return insuranceUpto; }
    public String getPuccNo() { return puccNo; }
    public String getPuccUpto() { return puccUpto; }
    public String getTaxUpto() { return taxUpto; }
    public String getNationalPermitNo() { return nationalPermitNo; }
    public String getNationalPermitUpto() { return nationalPermitUpto; }
    public String getPermitUpto() { return permitUpto; }
    public String getLastUpdated() { return lastUpdated; }
    /**
     * Replaces the stored value without checking its format.
     */
    public void setLastUpdated(String lastUpdated) { this.lastUpdated = lastUpdated; }
}
