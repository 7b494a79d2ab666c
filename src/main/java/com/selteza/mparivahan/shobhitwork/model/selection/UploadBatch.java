package com.selteza.mparivahan.shobhitwork.model.selection;

import java.util.List;

/**
 * The documents picked at one go for an application's purposes, waiting for the submit. Its
 * document list is one list, whether set and read as the document list or as the document entries.
 */
public class UploadBatch {
    private String applicationNo;
    private String state;
    private String purposeCodes;
    private String purposeName;
    private String key;
    private String securityKey;
    private List<DocumentEntry> documentList;

    public void setApplicationNo(String applicationNo) {
        this.applicationNo = applicationNo;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setPurposeCodes(String purposeCodes) {
        this.purposeCodes = purposeCodes;
    }

    public void setPurposeName(String purposeName) {
        this.purposeName = purposeName;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSecurityKey(String securityKey) {
        this.securityKey = securityKey;
    }

    public List<DocumentEntry> getDocumentList() {
        return documentList;
    }

    public void setDocumentList(List<DocumentEntry> documentList) {
        this.documentList = documentList;
    }

    public List<DocumentEntry> getDocumentEntries() {
        return documentList;
    }

    public void setDocumentEntries(List<DocumentEntry> documentEntries) {
        this.documentList = documentEntries;
    }

    @Override
    public String toString() {
        return applicationNo + " " + purposeCodes + " " + documentList;
    }
}
