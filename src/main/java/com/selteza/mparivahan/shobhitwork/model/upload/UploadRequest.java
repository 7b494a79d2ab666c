/*
 * Gathers the fields of one DMS upload. It offers setters only, so its values leave the object
 * only when Gson serializes its fields into the JSON body, and by Gson's default a field never set
 * is left out of that body.
 */
package com.selteza.mparivahan.shobhitwork.model.upload;

import java.util.List;

/** The body of the DMS upload (sent as JSON by Gson): the application, its purposes and the documents. */
public class UploadRequest {
    private String applicationNo;
    private String state;
    private String purposeCodes;
    private String key;
    private String securityKey;
    private String purposeName;
    /**
     * The documents are split into two lists by whether they were already uploaded; each list is
     * stored as given, not copied.
     */
    private List<UploadDocument> nonUploadedDocuments;
    private List<UploadDocument> uploadedDocuments;

    public void setApplicationNo(String applicationNo) {
        this.applicationNo = applicationNo;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setPurposeCodes(String purposeCodes) {
        this.purposeCodes = purposeCodes;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSecurityKey(String securityKey) {
        this.securityKey = securityKey;
    }

    public void setPurposeName(String purposeName) {
        this.purposeName = purposeName;
    }

    public void setNonUploadedDocuments(List<UploadDocument> nonUploadedDocuments) {
        this.nonUploadedDocuments = nonUploadedDocuments;
    }

    public void setUploadedDocuments(List<UploadDocument> uploadedDocuments) {
        this.uploadedDocuments = uploadedDocuments;
    }
}
