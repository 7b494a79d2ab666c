package com.selteza.mparivahan.model;

import com.google.gson.annotations.SerializedName;
import com.selteza.mparivahan.l.ChallanItem;

import java.util.List;

/**
 * A driving licence as the DL look-up answers it: a flat JSON object whose "status" is 200 for a
 * licence found with the birth date sent. Dates are "yyyy-MM-dd"; photo is Base64 (may be empty);
 * offences are the licence's challans; lastUpdated is set by the app as "yyyyMMddHHmmss".
 */
public class DlInfo {
    @SerializedName("status") private int status;
    @SerializedName("dl_no") private String dlNumber;
    @SerializedName("name") private String name;
    @SerializedName("father_name") private String relationName;
    @SerializedName("dob") private String dob;
    @SerializedName("blood_group") private String bloodGroup;
    @SerializedName("present_address") private String presentAddress;
    @SerializedName("permanent_address") private String permanentAddress;
    @SerializedName("issue_date") private String issueDate;
    @SerializedName("valid_upto") private String validTill;
    @SerializedName("transport_valid_upto") private String transportValidity;
    @SerializedName("cov") private String vehicleClass;
    @SerializedName("rto_code") private String rtoCode;
    @SerializedName("rto_name") private String rtoName;
    @SerializedName("state_code") private String stateCode;
    @SerializedName("dl_status") private String dlStatus;
    @SerializedName("photo") private String photo;
    @SerializedName("offences") private List<ChallanItem> offenceList;
    @SerializedName("last_updated") private String lastUpdated;

    public boolean isSuccess() { return status == 200; }

    public String getDlNumber() { return dlNumber; }
    public String getName() { return name; }
    public String getRelationName() { return relationName; }
    public String getDob() { return dob; }
    public String getBloodGroup() { return bloodGroup; }
    public String getPresentAddress() { return presentAddress; }
    public String getPermanentAddress() { return permanentAddress; }
    public String getIssueDate() { return issueDate; }
    public String getValidTill() { return validTill; }
    public String getTransportValidity() { return transportValidity; }
    /** Classes of vehicle, comma separated, e.g. "MCWG, LMV". */
    public String getVehicleClass() { return vehicleClass; }
    public String getRtoCode() { return rtoCode; }
    public String getRtoName() { return rtoName; }
    public String getStateCode() { return stateCode; }
    /** "A" active, "C" cancelled, "S" suspended, "R" rejected (or the whole word). */
    public String getStatus() { return dlStatus; }
    public String getPhoto() { return photo; }
    public List<ChallanItem> getOffenceList() { return offenceList; }
    public String getLastUpdated() { return lastUpdated; }
    public void setLastUpdated(String lastUpdated) { this.lastUpdated = lastUpdated; }
}
