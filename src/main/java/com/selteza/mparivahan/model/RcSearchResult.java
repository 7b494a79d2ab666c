package com.selteza.mparivahan.model;

/** An RC found in the local database among those shared or received. */
public class RcSearchResult {

    private final RcInfo rcInfo;

    public RcSearchResult(RcInfo rcInfo) {
        this.rcInfo = rcInfo;
    }

    public RcInfo getRcInfo() {
        return rcInfo;
    }
}
