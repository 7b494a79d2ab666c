package com.selteza.mparivahan.shobhitwork.model;

import java.util.ArrayList;

/** A document an application needs (DMS upload): its category, whether it is uploaded, and its sub-categories. */
public class DocumentCategory {
    private final String catId, catName, mandatory, docUploaded, uploadedFileName, objectId;
    private final ArrayList<SubCategoryItem> subCategories;

    public DocumentCategory(String catId, String catName, String mandatory, String docUploaded, String uploadedFileName,
                            String objectId, ArrayList<SubCategoryItem> subCategories) {
        this.catId = catId;
        this.catName = catName;
        this.mandatory = mandatory;
        this.docUploaded = docUploaded;
        this.uploadedFileName = uploadedFileName;
        this.objectId = objectId;
        this.subCategories = subCategories;
    }

    public String getCatId() {
        return catId;
    }

    public String getCatName() {
        return catName;
    }

    public String getMandatory() {
        return mandatory;
    }

    public String getDocUploaded() {
        return docUploaded;
    }

    public String getUploadedFileName() {
        return uploadedFileName;
    }

    public String getObjectId() {
        return objectId;
    }

    /** An uploaded document is stored under its object id, which is also its document id. */
    public String getDocumentId() {
        return objectId;
    }

    public ArrayList<SubCategoryItem> getSubCategories() {
        return subCategories;
    }

    @Override
    public String toString() {
        return catName + " (" + catId + ")";
    }
}
