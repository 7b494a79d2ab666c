package com.selteza.mparivahan.shobhitwork.model;

/** The draft permanent address, shared by the transfer and change-of-address forms. */
public class PermanentAddress extends CommunicationAddress {
    private boolean sameAddress;

    /** True when the user ticked "same as the communication address". */
    public boolean isSameAddress() {
        return sameAddress;
    }

    public void setSameAddress(boolean sameAddress) {
        this.sameAddress = sameAddress;
    }
}
