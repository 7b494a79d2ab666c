/*
 * Carries one picked document through selection and upload: the category it answers, its
 * server-side identifiers, review flags, the image bytes and the category it is filed under. Every
 * accessor is a plain field read or write with no checks. UploadDocument extends this class, so
 * these fields also make up each document of the upload body.
 */
package com.selteza.mparivahan.shobhitwork.model.selection;

import java.util.List;

/** A document the user picked for a category: file, base64 image bytes and the category it is filed under. */
public class DocumentEntry {
    private String catId;
    private String catName;
    private String objectId;
    private boolean mandatory;
    private String fileName;
    private String version;
    private boolean verified;
    private boolean approved;
    private boolean rejected;
    private String documentId;
    /**
     * The getter and setter hand over this same array rather than a copy, so changing the array
     * afterwards changes the entry.
     */
    private byte[] imageBytes;
    /**
     * The one category chosen for this file, as opposed to the category list set below, which has
     * no getter here.
     */
    private CategoryInfo categoryInfo;
    private List<CategoryInfo> categoryInfoList;

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public void setRejected(boolean rejected) {
        this.rejected = rejected;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }

    public CategoryInfo getCategoryInfo() {
        return categoryInfo;
    }

    public void setCategoryInfo(CategoryInfo categoryInfo) {
        this.categoryInfo = categoryInfo;
    }

    public void setCategoryInfoList(List<CategoryInfo> categoryInfoList) {
        this.categoryInfoList = categoryInfoList;
    }

    @Override
    public String toString() {
        // Joins the category id and the file name with one space, for example "3 rc.jpg"; a field
        // that was never set prints as "null".
        return catId + " " + fileName;
    }
}
