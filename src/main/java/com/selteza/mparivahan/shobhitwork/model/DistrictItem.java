package com.selteza.mparivahan.shobhitwork.model;

import java.io.Serializable;

/** A district of a state (code and name); handed between screens as an intent extra. */
public class DistrictItem implements Serializable {
    private final String code;
    private final String name;

    public DistrictItem(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /** The name, as the district spinner shows it. */
    @Override
    public String toString() {
        return name;
    }
}
