package com.selteza.mparivahan.shobhitwork.model;

import java.io.Serializable;

/** A state of the state list (code and name); handed between screens as an intent extra. */
public class StateItem implements Serializable {
    private final String code;
    private final String name;

    public StateItem(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /** The name, as the state spinner shows it. */
    @Override
    public String toString() {
        return name;
    }
}
