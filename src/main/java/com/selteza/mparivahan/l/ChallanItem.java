/*
 * Gson fills each private field from the JSON key in its SerializedName; with no setters,
 * deserialization is the only way values arrive.
 */
package com.selteza.mparivahan.l;

import com.google.gson.annotations.SerializedName;

/** One e-challan: number, offence, "yyyy-MM-dd HH:mm:ss" date, place, amount and status. */
public class ChallanItem {
    @SerializedName("challan_no") private String challanNo;
    @SerializedName("offence") private String offence;
    @SerializedName("date") private String date;
    @SerializedName("place") private String place;
    /**
     * Text like every field here, so arithmetic needs a parse first; a missing key leaves it null.
     */
    @SerializedName("amount") private String amount;
    @SerializedName("status") private String status;

    public String getChallanNo() { return challanNo; }
    public String getOffence() { return offence; }
    public String getDate() { return date; }
    public String getPlace() { return place; }
    public String getAmount() { return amount; }
    /** "Pending" or "Disposed". */
    public String getStatus() { return status; }
}
