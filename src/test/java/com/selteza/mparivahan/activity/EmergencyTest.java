/*
 * Exercises the emergency screens after signing in a user with a mobile and a name. location
 * switches location and both providers on or off and grants the listed permissions; grants stay in
 * place across calls within a test. The first test goes from home to Emergency, through the
 * two-page profile editor and back, checking what the server and local storage keep and what the
 * profile screen shows. The second test shows that the pager and its tab appear only with location
 * on and both fine and coarse permission granted.
 */
package com.selteza.mparivahan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.fragment.EmergencyProfileFragment;
import com.selteza.mparivahan.model.LoginRequest;
import com.selteza.mparivahan.session.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

import static com.selteza.mparivahan.AppTestSupport.idleUntil;
import static com.selteza.mparivahan.AppTestSupport.nextStarted;
import static com.selteza.mparivahan.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmergencyTest {
    private static final String MOBILE = "9876500033";
    private StubServer server;
    private Application app;

    @Before
    public void signIn() throws Exception {
        server = server();
        app = RuntimeEnvironment.getApplication();
        // The session is built from JSON, and the name shown later on the profile screen comes
        // from it.
        new SessionManager(app).createLoginSession(new Gson().fromJson(
                "{\"mobile\":\"" + MOBILE + "\",\"name\":\"Imran Qureshi\"}", LoginRequest.class));
    }

    private void location(boolean on, String... granted) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(on);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        // With no arguments nothing new is granted, and permissions from earlier calls remain.
        shadowOf(app).grantPermissions(granted);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static int tabs(Emergency screen) {
        return ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabCount();
    }

    @Test
    public void homeToEmergencyCreatesTheProfileOnTwoPagesAndShowsIt() {
        location(true, "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        HomeActivityDesign home = Robolectric.buildActivity(HomeActivityDesign.class).setup().get();
        home.emergencyLayout.performClick();
        Intent opened = nextStarted(home, 10000);
        assertEquals(Emergency.class.getName(), opened.getComponent().getClassName());

        Emergency emergency = Robolectric.buildActivity(Emergency.class, opened).setup().get();
        assertEquals(View.VISIBLE, emergency.findViewById(R.id.pager).getVisibility());
        View create = emergency.findViewById(R.id.create_profile);
        // The create button shows only once the screen finds no profile for this user, so the test
        // waits for it.
        assertTrue("no profile yet", idleUntil(() -> create.getVisibility() == View.VISIBLE, 10000));
        create.performClick();
        opened = nextStarted(emergency, 1000);
        assertEquals(CreateEmergencyProfile.class.getName(), opened.getComponent().getClassName());

        CreateEmergencyProfile editor = Robolectric.buildActivity(CreateEmergencyProfile.class, opened).setup().get();
        View next = editor.findViewById(R.id.next);
        next.performClick();
        // The pager is read through a static field on CreateEmergencyProfile, not through the
        // activity instance.
        assertEquals("no blood group: page 0 stays", 0, CreateEmergencyProfile.viewPager.getCurrentItem());
        assertEquals(editor.getString(R.string.emergency_choose_blood_group), ShadowToast.getTextOfLatestToast());
        ((Spinner) editor.findViewById(R.id.blood_group_spinner)).setSelection(5);
        type(editor, R.id.allergies_edit, "Pollen");
        type(editor, R.id.conditions_edit, "Diabetes");
        type(editor, R.id.medicines_edit, "Insulin");
        next.performClick();
        assertEquals(1, CreateEmergencyProfile.viewPager.getCurrentItem());
        // Moving to page 1 does not yet check the relative fields, so no error is set.
        assertNull("not saved yet", ((EditText) editor.findViewById(R.id.relative1_name)).getError());
        // On the last page, the next button's label changes to the save text.
        assertEquals(editor.getString(R.string.save_emergency_profile),
                ((TextView) editor.findViewById(R.id.next_text)).getText().toString());

        type(editor, R.id.relative1_name, "Sana Qureshi");
        type(editor, R.id.relative1_relation, "Wife");
        type(editor, R.id.relative1_mobile, "9876500094");
        // Saving with one relative's name, relation and mobile starts Emergency again.
        next.performClick();
        opened = nextStarted(editor, 10000);
        assertEquals(Emergency.class.getName(), opened.getComponent().getClassName());

        // The server keeps the profile under the user's mobile, with the relatives as an array.
        JsonObject kept = server.data().find("emergencyProfiles", "mobile", MOBILE);
        assertEquals("AB+", kept.get("bloodGroup").getAsString());
        assertEquals("9876500094", kept.getAsJsonArray("relatives").get(0).getAsJsonObject().get("mobile").getAsString());
        // A copy is also kept on the device and read through
        // EmergencyProfileFragment.savedProfile.
        assertEquals("Diabetes", EmergencyProfileFragment.savedProfile(app).optString("medicalConditions"));

        Emergency shown = Robolectric.buildActivity(Emergency.class, opened).setup().get();
        TextView name = shown.findViewById(R.id.name_text);
        // The name shown comes from the session, since the editor never asked for it.
        assertTrue(idleUntil(() -> "Imran Qureshi".equals(name.getText().toString()), 10000));
        assertEquals("AB+", ((TextView) shown.findViewById(R.id.blood_group_text)).getText().toString());
        assertEquals("Insulin", ((TextView) shown.findViewById(R.id.medicines_text)).getText().toString());
    }

    @Test
    public void tabNeedsLocationOnAndBothPermissions() {
        location(true, "android.permission.ACCESS_FINE_LOCATION");
        Emergency coarseMissing = Robolectric.buildActivity(Emergency.class).setup().get();
        // Fine permission without coarse leaves the pager hidden and adds no tabs.
        assertEquals(View.GONE, coarseMissing.findViewById(R.id.pager).getVisibility());
        assertEquals(0, tabs(coarseMissing));

        // Location off: the settings path goes through a Play services client, and this host has
        // no Play services, which the client's own dialog says.
        location(false, "android.permission.ACCESS_COARSE_LOCATION");
        // Coarse is now added to the earlier fine grant, so only location being off keeps the
        // pager hidden here.
        Emergency off = Robolectric.buildActivity(Emergency.class).setup().get();
        assertEquals(View.GONE, off.findViewById(R.id.pager).getVisibility());
        AlertDialog playServices = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(playServices.isShowing());
        assertTrue(shadowOf(playServices).getMessage().toString().contains("Google Play services"));

        // Both grants carry over from the earlier calls, so turning location on is all that was
        // missing, and one tab is added.
        location(true);
        Emergency on = Robolectric.buildActivity(Emergency.class).setup().get();
        assertEquals(View.VISIBLE, on.findViewById(R.id.pager).getVisibility());
        assertEquals(1, tabs(on));
    }
}
