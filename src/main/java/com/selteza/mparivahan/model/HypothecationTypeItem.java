package com.selteza.mparivahan.model;

/** A hypothecation type of the getHpType list (code and description), as the type spinner shows it. */
public class HypothecationTypeItem {
    private final String code;
    private final String name;

    public HypothecationTypeItem(String code, String name) {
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
