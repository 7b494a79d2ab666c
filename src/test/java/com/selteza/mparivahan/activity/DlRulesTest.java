/*
 * Checks licence rules that need no server: the birth-date check on the search screen and how
 * ChallanParser reads virtual-DL replies. valid types the three date fields and returns
 * validateDob's result directly.
 */
package com.selteza.mparivahan.activity;

import android.widget.EditText;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.model.DlInfo;
import com.selteza.mparivahan.parser.ChallanParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DlRulesTest {

    private static boolean valid(Search_dl_dob_Activity screen, String day, String month, String year) {
        ((EditText) screen.findViewById(R.id.applicant_date_main)).setText(day);
        ((EditText) screen.findViewById(R.id.applicant_month_main)).setText(month);
        ((EditText) screen.findViewById(R.id.applicant_year_main)).setText(year);
        return screen.validateDob();
    }

    @Test
    public void birthDateNeedsTwoDigitDayAndMonthARealDateAndAYearFrom1918To2017() {
        Search_dl_dob_Activity screen = Robolectric.setupActivity(Search_dl_dob_Activity.class);
        // Day and month must have two digits and the date must exist: 29 February passes in 2000
        // but not in 1990, and 31 April fails. The year runs from 1918 to 2017 inclusive.
        assertTrue(valid(screen, "07", "03", "1990"));
        assertTrue(valid(screen, "29", "02", "2000"));
        assertFalse(valid(screen, "7", "03", "1990"));
        assertFalse(valid(screen, "31", "04", "1990"));
        assertFalse(valid(screen, "29", "02", "1990"));
        assertFalse(valid(screen, "01", "01", "1917"));
        assertTrue(valid(screen, "01", "01", "1918"));
        assertTrue(valid(screen, "31", "12", "2017"));
        assertFalse(valid(screen, "01", "01", "2018"));
    }

    @Test
    public void virtualDlReplyIsReadWithItsChallansAndARefusalIsNoSuccess() {
        ChallanParser parser = new ChallanParser();
        DlInfo dl = parser.parseVirtualDl("{\"status\":200,\"dl_no\":\"KA0519980011223\",\"name\":\"Imran Qureshi\","
                + "\"father_name\":\"Yusuf Qureshi\",\"dob\":\"1978-02-20\",\"transport_valid_upto\":\"2025-04-01\","
                + "\"cov\":\"LMV, TRANS\",\"dl_status\":\"ACTIVE\",\"errorcd\":\"1\",\"offences\":[{\"challan_no\":"
                + "\"KA0501226110804\",\"amount\":\"5000\",\"status\":\"Pending\"}]}");
        assertTrue(dl.isSuccess());
        assertEquals("KA0519980011223", dl.getDlNumber());
        // father_name becomes the relation name, transport_valid_upto the transport validity, cov
        // the vehicle class, and each offence an entry with its challan number.
        assertEquals("Yusuf Qureshi", dl.getRelationName());
        assertEquals("2025-04-01", dl.getTransportValidity());
        assertEquals("LMV, TRANS", dl.getVehicleClass());
        assertEquals(1, dl.getOffenceList().size());
        assertEquals("KA0501226110804", dl.getOffenceList().get(0).getChallanNo());

        // A 403 status gives a DlInfo that reports no success, while text that is not JSON gives
        // null, so callers must check for both.
        assertFalse(parser.parseVirtualDlByDob("{\"status\":403,\"message\":\"The date of birth does not match.\"}").isSuccess());
        assertNull(parser.parseVirtualDl("not json"));
    }
}
