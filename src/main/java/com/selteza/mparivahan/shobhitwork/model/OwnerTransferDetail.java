package com.selteza.mparivahan.shobhitwork.model;

/**
 * The transfer-of-ownership draft (first step: purpose, new owner, owner type and category, sale).
 * The look-up restores it from the server under ownershipType / ownerCategory / active, which set
 * the owner type id, the owner category id and the modified flag.
 */
public class OwnerTransferDetail {
    private String transferId;
    private String registrationNo;
    private String purpose;
    private String ownerSerial;
    private String ownerName;
    private String ownerMobile;
    private String ownerTypeId;
    private String ownerCatId;
    private String saleAmount;
    private String saleDate;
    private boolean modified;

    public void setTransferId(String transferId) {
        this.transferId = transferId;
    }

    public void setRegistrationNo(String registrationNo) {
        this.registrationNo = registrationNo;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getOwnerSerial() {
        return ownerSerial;
    }

    public void setOwnerSerial(String ownerSerial) {
        this.ownerSerial = ownerSerial;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerMobile() {
        return ownerMobile;
    }

    public void setOwnerMobile(String ownerMobile) {
        this.ownerMobile = ownerMobile;
    }

    public String getOwnerTypeId() {
        return ownerTypeId;
    }

    public void setOwnerTypeId(String ownerTypeId) {
        this.ownerTypeId = ownerTypeId;
    }

    public void setOwnershipType(String ownershipType) {
        setOwnerTypeId(ownershipType);
    }

    public String getOwnerCatId() {
        return ownerCatId;
    }

    public void setOwnerCatId(String ownerCatId) {
        this.ownerCatId = ownerCatId;
    }

    public void setOwnerCategory(String ownerCategory) {
        setOwnerCatId(ownerCategory);
    }

    public String getSaleAmount() {
        return saleAmount;
    }

    public void setSaleAmount(String saleAmount) {
        this.saleAmount = saleAmount;
    }

    public String getSaleDate() {
        return saleDate;
    }

    public void setSaleDate(String saleDate) {
        this.saleDate = saleDate;
    }

    /** True once the first step was filled in (or restored), so the form shows it again. */
    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public void setActive(boolean active) {
        setModified(active);
    }

    public boolean isSubmitted() {
        return isModified();
    }
}
