package com.selteza.mparivahan.shobhitwork.model;

/** A sub-category of a document category (e.g. the kind of address proof); the spinner shows its name. */
public class SubCategoryItem {
    private final String catId, subCatId, subCatName;

    public SubCategoryItem(String catId, String subCatId, String subCatName) {
        this.catId = catId;
        this.subCatId = subCatId;
        this.subCatName = subCatName;
    }

    public String getCatId() {
        return catId;
    }

    public String getSubCatId() {
        return subCatId;
    }

    public String getSubCatName() {
        return subCatName;
    }

    @Override
    public String toString() {
        return subCatName;
    }
}
