package com.selteza.mparivahan.shobhitwork.model;

import java.util.List;

/** The owner-type list; its first entry is the "select" placeholder. */
public class OwnerTypeResponse {
    private List<OwnerType> ownerTypes;

    public List<OwnerType> getOwnerTypes() {
        return ownerTypes;
    }
}
