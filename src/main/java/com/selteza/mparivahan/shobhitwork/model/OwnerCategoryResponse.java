package com.selteza.mparivahan.shobhitwork.model;

import java.util.List;

/** The owner-category list; its first entry is the "select" placeholder. */
public class OwnerCategoryResponse {
    private List<OwnerCategory> ownerCategories;

    public List<OwnerCategory> getOwnerCategories() {
        return ownerCategories;
    }
}
