package com.selteza.mparivahan.task;

import java.util.ArrayList;

/**
 * The registering authorities (RTOs) of the state AuthorityLoadTask loaded last, "Select RTO" (code
 * "0") first: the same lists as LookupData's RTO lists, so either screen's spinner positions index
 * them.
 */
public final class AuthorityData {
    public static final ArrayList<String> authorityNames = LookupData.rtoNames;
    public static final ArrayList<String> authorityCodes = LookupData.rtoCodes;

    private AuthorityData() {
    }
}
