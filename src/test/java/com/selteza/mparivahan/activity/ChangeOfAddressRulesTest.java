/*
 * Drives the change-of-address form through Robolectric, with a registration, office code, amount
 * and a two-entry state map in its intent. It then calls the form's private validateForm and
 * buildRequestJson by reflection. The fill helper types one address block and picks a state, and
 * refusal turns a failed validation into the toast text the form showed. The tests check the order
 * in which missing fields are reported, that ticking the same-address box lifts the
 * permanent-address checks, and which fields and values the JSON request carries in each case.
 */
package com.selteza.mparivahan.activity;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.selteza.mparivahan.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import static com.selteza.mparivahan.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The change-of-address form's checks (validateForm) and the request it makes (buildRequestJson). */
@RunWith(RobolectricTestRunner.class)
public class ChangeOfAddressRulesTest {
    private ChangeofAddressActivity form;

    @Before
    public void openForm() {
        // STATE_LIST is a JSON map of state code to name, and the state names asserted in the
        // request come from it; OFF_CODE and TOTAL_AMOUNT go in as strings but come back in the
        // request as an int and a double.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeofAddressActivity.class)
                .putExtra("RC", "DL3CAB1234").putExtra("OFF_CODE", "3").putExtra("TOTAL_AMOUNT", "400")
                .putExtra("STATE_LIST", "{\"KA\":\"Karnataka\",\"DL\":\"Delhi\"}");
        // setup() takes the activity through create, start and resume, so its views exist before
        // any test touches them.
        form = Robolectric.buildActivity(ChangeofAddressActivity.class, intent).setup().get();
    }

    /**
     * Reflection reaches the activity's private no-argument methods; the result comes back as
     * Object, so callers cast it to Boolean or String.
     */
    private Object call(String method) throws Exception {
        Method m = ChangeofAddressActivity.class.getDeclaredMethod(method);
        m.setAccessible(true);
        return m.invoke(form);
    }

    /** validateForm's answer, with the message it showed when it refused. */
    private String refusal() throws Exception {
        // Clearing toasts first keeps a message from an earlier call from being read as this
        // call's refusal; a null result means the form passed.
        ShadowToast.reset();
        return (Boolean) call("validateForm") ? null : ShadowToast.getTextOfLatestToast();
    }

    private void fill(String prefix, String house, String village, String landmark, String pin, int state) {
        // Prefix "c" selects the current-address views and any other prefix the permanent ones;
        // the first four ids are text fields matched to values by index, and the fifth is the
        // state spinner.
        int[] ids = prefix.equals("c") ? new int[] {R.id.c_house_no_street_name_et, R.id.c_village_town_city_et,
                R.id.c_landmark_police_station_et, R.id.c_pin_code_et, R.id.c_state_spinner}
                : new int[] {R.id.p_house_no_street_name_et, R.id.p_village_town_city_et,
                R.id.p_landmark_police_station_et, R.id.p_pin_code_et, R.id.p_state_spinner};
        String[] values = {house, village, landmark, pin};
        for (int i = 0; i < values.length; i++) {
            ((EditText) form.findViewById(ids[i])).setText(values[i]);
        }
        ((Spinner) form.findViewById(ids[4])).setSelection(state);
        // With a condition that never holds, idleUntil only stops at its 300 ms limit, which gives
        // work posted by the text and spinner changes time to run before validation.
        idleUntil(() -> false, 300);
    }

    @Test
    public void validateFormNamesTheFirstMissingFieldInOrder() throws Exception {
        assertEquals(form.getString(R.string.enter_house_street), refusal());
        // The village is filled but the pin is blank, yet the next refusal is about the date, so
        // the date is checked before landmark and pin.
        fill("c", "C-44", "New Delhi", "", "", 0);
        assertEquals(form.getString(R.string.with_effect_from_error), refusal());
        ((EditText) form.findViewById(R.id.with_effect_from_et)).setText("10-12-2026");
        // The pin is still empty at this point, but the landmark is named first.
        assertEquals("Please enter landmark.", refusal());
        fill("c", "C-44", "New Delhi", "Lajpat Nagar", "110024", 0);
        // Spinner position 0 counts as no state chosen, even with every text field filled.
        assertEquals("Please select state.", refusal());
        fill("c", "C-44", "New Delhi", "Lajpat Nagar", "110024", 1);
        assertEquals("Please enter permanent address house/street.", refusal());
        fill("p", "12 MG Road", "Bengaluru", "Ashok Nagar", "560001", 0);
        assertEquals("Please select permanent address state.", refusal());
        fill("p", "12 MG Road", "Bengaluru", "Ashok Nagar", "560001", 2);
        // With both blocks complete and the date set, validateForm returns true and refusal
        // returns null.
        assertNull(refusal());
    }

    @Test
    public void sameAddressTickedBeforeTheCurrentAddressIsFilledPasses() throws Exception {
        ((CheckBox) form.findViewById(R.id.same_as_current_addr_cb)).setChecked(true);
        ((EditText) form.findViewById(R.id.with_effect_from_et)).setText("10-12-2026");
        // The permanent block is never filled, yet validation passes with the box ticked, so the
        // permanent-address checks are skipped.
        fill("c", "C-44", "New Delhi", "Lajpat Nagar", "110024", 1);
        assertNull(refusal());
    }

    @Test
    public void buildRequestJsonSendsBothAddressesOrTheSameOneTwice() throws Exception {
        ((EditText) form.findViewById(R.id.with_effect_from_et)).setText("10-12-2026");
        fill("c", "C-44", "New Delhi", "Lajpat Nagar", "110024", 1);
        fill("p", "12 MG Road", "Bengaluru", "Ashok Nagar", "560001", 2);
        JSONObject request = new JSONObject((String) call("buildRequestJson"));
        assertEquals("DL3CAB1234", request.getString("regn_no"));
        // pur_cd is 4 with no input setting it, and off_cd and the pin go out as numbers although
        // they were entered as text.
        assertEquals(4, request.get("pur_cd"));
        assertEquals(400.0, request.getDouble("amount"), 0);
        assertEquals(3, request.get("off_cd"));
        assertEquals("10-12-2026", request.getString("effected_date"));
        // With the box unticked, the request leaves out the issamecpadd key entirely rather than
        // sending false, and carries no insDobj.
        assertFalse(request.has("insDobj") || request.has("issamecpadd"));
        JSONObject present = request.getJSONObject("curAddDobj");
        assertEquals(110024, present.get("pin"));
        // Spinner position 1 gives Delhi and position 2 gives Karnataka, the reverse of
        // STATE_LIST's key order.
        assertEquals("Delhi", present.getString("state"));
        assertEquals("C-44", present.getString("add"));
        assertEquals("Lajpat Nagar", present.getString("add1"));
        assertEquals("Karnataka", request.getJSONObject("perAddDobj").getString("state"));
        assertEquals(560001, request.getJSONObject("perAddDobj").get("pin"));

        ((CheckBox) form.findViewById(R.id.same_as_current_addr_cb)).setChecked(true);
        // Lets the checkbox change be handled before the request is built again.
        idleUntil(() -> false, 300);
        request = new JSONObject((String) call("buildRequestJson"));
        assertTrue(request.getBoolean("issamecpadd"));
        // Once the box is ticked, the permanent address equals the current one, even though
        // different permanent values were typed.
        assertEquals(request.getJSONObject("curAddDobj").toString(), request.getJSONObject("perAddDobj").toString());
    }
}
