package com.selteza.mparivahan.citizenoffenceactivities;

/** The "done" page of the report list: the user's closed reports. */
public class OffenceState extends OffenceListState {
    /** Set when a report is tapped, so a second tap opens no second details screen; OffenceReportDetails clears it. */
    public static boolean isClicked = false;

    @Override
    String status() {
        return "1";
    }

    @Override
    boolean claimClick() {
        boolean free = !isClicked;
        isClicked = true;
        return free;
    }
}
