package com.selteza.mparivahan.shobhitwork.model.upload;

import com.selteza.mparivahan.shobhitwork.model.selection.DocumentEntry;

/** A document as the upload sends it: a picked document, and whether it replaces one already uploaded. */
public class UploadDocument extends DocumentEntry {
    private boolean alreadyUploaded;

    public void setAlreadyUploaded(boolean alreadyUploaded) {
        this.alreadyUploaded = alreadyUploaded;
    }
}
