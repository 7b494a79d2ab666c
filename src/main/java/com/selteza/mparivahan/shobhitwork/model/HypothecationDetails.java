/*
 * Immutable, Serializable snapshot of one hypothecation, so it can be written with Java
 * serialization. All four values are strings fixed at construction.
 */
package com.selteza.mparivahan.shobhitwork.model;

import java.io.Serializable;

/** A hypothecation of the vehicle (serial, type, financer, from date), listed for continuation. */
public class HypothecationDetails implements Serializable {
    /**
     * These are final strings, so a serialized copy carries exactly these four values.
     */
    private final String serial, type, financerName, fromDate;

    public HypothecationDetails(String serial, String type, String financerName, String fromDate) {
        this.serial = serial;
        this.type = type;
        this.financerName = financerName;
        this.fromDate = fromDate;
    }

    public String getSerial() { return serial; }
    public String getType() { return type; }
    public String getFinancerName() { return financerName; }
    public String getFromDate() { return fromDate; }
}
