package com.selteza.mparivahan.shobhitwork.model;

/** An entry of the owner-category list: its id (sent with a transfer) and the text shown. */
public class OwnerCategory {
    private String id;
    private String value;

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    /** The text, as the spinner shows it. */
    @Override
    public String toString() {
        return value;
    }
}
