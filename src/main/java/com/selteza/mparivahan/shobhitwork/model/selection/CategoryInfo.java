package com.selteza.mparivahan.shobhitwork.model.selection;

/** The category and sub-category a chosen document is filed under (sent with the upload). */
public class CategoryInfo {
    private String catId;
    private String subCatId;
    private String subCatName;

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getSubCatId() {
        return subCatId;
    }

    public void setSubCatId(String subCatId) {
        this.subCatId = subCatId;
    }

    public String getSubCatName() {
        return subCatName;
    }

    public void setSubCatName(String subCatName) {
        this.subCatName = subCatName;
    }
}
