package com.selteza.mparivahan.model;

/**
 * A stored document as the detail screens show it: the RC or the DL read back from the
 * local database (whichever the record is).
 */
public class DlDetailsResponse {

    private RcInfo rcInfo;
    private DlInfo dlInfo;

    public RcInfo getRcInfo() {
        return rcInfo;
    }

    public void setRcInfo(RcInfo rcInfo) {
        this.rcInfo = rcInfo;
    }

    public DlInfo getDlInfo() {
        return dlInfo;
    }

    public void setDlInfo(DlInfo dlInfo) {
        this.dlInfo = dlInfo;
    }
}
