/*
 * Drives the vehicle-service forms end to end under Robolectric. Each test signs in, takes a
 * status intent from draftWithServices, opens the form through fromStatus with the id of the entry
 * it clicks, fills the form with the shared VehicleServices helpers, and submits. Multi-screen
 * forms move on with next, which returns the activity started by the previous one. The submitted
 * helper then matches the confirmation dialog against the saved application number and returns the
 * record that the test server keeps for it, and the field assertions run on that record.
 */
package com.selteza.mparivahan.shobhitwork;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.selteza.mparivahan.AppTestSupport;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.shobhitwork.activity.CAActivity1;
import com.selteza.mparivahan.shobhitwork.activity.CAActivity2;
import com.selteza.mparivahan.shobhitwork.activity.IssueOfDuplicateInRC;
import com.selteza.mparivahan.shobhitwork.activity.TOA1Activity;
import com.selteza.mparivahan.shobhitwork.activity.TOA2Activity;
import com.selteza.mparivahan.shobhitwork.activity.TOA3Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.selteza.mparivahan.shobhitwork.VehicleServices.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service forms the status screen opens, each submitted under the look-up's application number. */
@RunWith(RobolectricTestRunner.class)
public class ServiceFormsTest {

    @Test
    public void transferOfOwnershipInThreeSteps() throws Exception {
        signIn("9876500022");
        Intent status = draftWithServices("MH12DE4321", "12345", 5);
        TOA1Activity first = fromStatus(TOA1Activity.class, status, R.id.transfer_ownership);
        transferForm(first);
        Activity second = next(TOA2Activity.class, first);
        address(second, "Flat 7, Aundh Road", "Pune", "Maharashtra", "Pune", "411007");
        second.findViewById(R.id.next).performClick();
        Activity third = next(TOA3Activity.class, second);
        address(third, "12 MG Road", "Bengaluru", "Karnataka", "Bengaluru Urban", "560001");
        third.findViewById(R.id.submit).performClick();

        JsonObject sent = submitted("Transfer of ownership", "transferApplications");
        assertEquals("Anil Kulkarni", sent.get("ownerName").getAsString());
        assertEquals("2", sent.get("ownershipType").getAsString());
        // The record holds codes rather than the chosen labels: districts are numbers, and pState
        // is a short code for the state picked on the third screen.
        assertEquals(21, sent.get("cDistrict").getAsInt());
        assertEquals("KA", sent.get("pState").getAsString());
    }

    @Test
    public void transferWithAStateChangedJustBeforeNextAndAPincodeRefusedOnce() throws Exception {
        signIn("9876500022");
        Intent status = draftWithServices("MH12DE4321", "12345", 5);
        TOA1Activity first = fromStatus(TOA1Activity.class, status, R.id.transfer_ownership);
        transferForm(first);
        Activity second = next(TOA2Activity.class, first);
        address(second, "Flat 7, Aundh Road", "Pune", "Maharashtra", "Pune", "411007");
        // Karnataka picked, and Next tapped before its districts come back: the district is asked for.
        Spinner state = second.findViewById(R.id.state);
        // The position is found by label instead of a fixed index, so the test does not depend on
        // the order of the state list.
        int karnataka = 0;
        while (!state.getAdapter().getItem(karnataka).toString().equals("Karnataka")) karnataka++;
        state.setSelection(karnataka, false);
        // Calling the listener by hand applies the state change at once, before Next is tapped,
        // rather than waiting for a layout pass.
        state.getOnItemSelectedListener().onItemSelected(state, null, karnataka, karnataka);
        second.findViewById(R.id.next).performClick();
        // When no activity has started, Next was refused.
        assertNull(shadowOf(second).getNextStartedActivity());
        choose(second.findViewById(R.id.district), "Bengaluru Urban");
        second.findViewById(R.id.next).performClick();
        Activity third = next(TOA3Activity.class, second);
        // The pincode has five digits, so the first submit fails; the wait for the progress bar
        // lets that attempt finish before the six-digit pincode is typed.
        address(third, "12 MG Road", "Bengaluru", "Karnataka", "Bengaluru Urban", "56000");
        third.findViewById(R.id.submit).performClick();
        AppTestSupport.idleUntil(() -> !third.findViewById(R.id.circular_progress_bar).isShown(), 10000);
        type(third, R.id.pincode, "560001");
        third.findViewById(R.id.submit).performClick();

        // Only the corrected pincode may reach the stored record, and it is stored as a number.
        assertEquals(560001, submitted("Transfer of ownership", "transferApplications").get("pPin").getAsInt());
    }

    @Test
    public void changeOfAddressWithTheSameAddressTwice() throws Exception {
        signIn("9876500022");
        Intent status = draftWithServices("DL8SBX0099", "05512", 4);
        CAActivity1 first = fromStatus(CAActivity1.class, status, R.id.ca_inrc);
        address(first, "C-4 Model Town", "Delhi", "Delhi", "North West Delhi", "110009");
        type(first, R.id.from_date, "2026-02-01");
        first.findViewById(R.id.next).performClick();
        Activity second = next(CAActivity2.class, first);
        ((CheckBox) second.findViewById(R.id.cb)).setChecked(true);
        Spinner district = second.findViewById(R.id.district);
        AppTestSupport.idleUntil(() -> "North West Delhi".equals(String.valueOf(district.getSelectedItem())), 10000);
        second.findViewById(R.id.submit).performClick();

        JsonObject sent = submitted("Change of address", "addressApplications");
        assertEquals("C-4 Model Town", sent.get("pAdd1").getAsString());
        // District and office are stored as numeric codes, while the address line and from date
        // keep the text that was typed.
        assertEquals(1, sent.get("pDistrict").getAsInt());
        assertEquals(8, sent.get("offCd").getAsInt());
        assertEquals("2026-02-01", sent.get("fromDt").getAsString());
    }

    @Test
    public void duplicateRcOfAStolenRcWithItsPoliceReport() throws Exception {
        signIn("9876500044");
        Intent status = draftWithServices("KA05MJ4455", "03344", 3);
        Activity form = fromStatus(IssueOfDuplicateInRC.class, status, R.id.issue_of_duplicate_rc_textview);
        choose(form.findViewById(R.id.reason_spinner), "THEFT");
        type(form, R.id.police_report_no, "FIR-118/2026");
        // The date is typed unpadded, in the year-month-day form the date picker writes.
        type(form, R.id.fir_date, "2026-3-5");
        type(form, R.id.police_station, "Jayanagar");
        form.findViewById(R.id.submit).performClick();

        JsonObject sent = submitted("Duplicate RC request", "duplicateRcApplications");
        assertEquals("FIR-118/2026", sent.get("firNumber").getAsString());
        assertEquals("Jayanagar", sent.get("policeStation").getAsString());
    }

    /** Checks the message names the application number; what the stand-in kept of the form. */
    private static JsonObject submitted(String what, String kept) throws Exception {
        // saved supplies the application number that the submission was stored under.
        String applNo = saved("applNo");
        assertTrue(text(dialog()).contains(what + " saved in application number " + applNo));
        // That number must also be the applicationNumber of a record in the named collection; find
        // returns that record for the field checks.
        return AppTestSupport.server().data().find(kept, "applicationNumber", applNo);
    }
}
