package com.selteza.mparivahan.shobhitwork.model;

import java.io.Serializable;

/** An entry of the insurance Type list (code and name), handed to the status screen as an intent extra. */
public class InsuranceType implements Serializable {
    private final String code;
    private final String name;

    public InsuranceType(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return name;
    }
}
