/*
 * Runs the driving-licence features from HomeActivityDesign against the test server from
 * AppTestSupport.server(), with a signed-in session and a fixed device id. search opens the
 * search-by-birth-date screen and submits a number and a date. open clicks a view, waits for the
 * started intent and builds the activity that intent names. The tests cover a found licence with
 * its challans and adding it to the dashboard, three refusals, and the path from the dashboard to
 * the details screen that creates the virtual DL, first with the birth date and then from the
 * number alone.
 */
package com.selteza.mparivahan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.database.DatabaseHelper;
import com.selteza.mparivahan.model.DlInfo;
import com.selteza.mparivahan.model.LoginRequest;
import com.selteza.mparivahan.parser.ChallanParser;
import com.selteza.mparivahan.session.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.selteza.mparivahan.AppTestSupport.idleUntil;
import static com.selteza.mparivahan.AppTestSupport.nextStarted;
import static com.selteza.mparivahan.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The DL jobs from the home screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DlJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() throws Exception {
        // server() runs before any screen opens; the dashboard test reaches the same server again
        // through server() to read its stored data.
        server();
        LoginRequest user = new LoginRequest();
        user.setMobile("9876500033");
        new SessionManager(context).createLoginSession(user);
        // The device id is stored under Device_id, and the virtual-document count at the end of
        // the dashboard test is looked up by this same value.
        PreferenceHelper.putString(context, "Device_id", "device-under-test");
    }

    private <T extends Activity> T open(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        // Waits up to 5 seconds for the started intent and fails if it targets another class,
        // before building that activity.
        Intent next = nextStarted(from, 5000);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private Search_dl_dob_Activity search(String dlNo, String day, String month, String year) {
        Activity home = Robolectric.buildActivity(HomeActivityDesign.class).setup().get();
        Search_dl_dob_Activity screen = open(home, R.id.get_old_dl_info, Search_dl_dob_Activity.class);
        ((EditText) screen.findViewById(R.id.dl_no_et)).setText(dlNo);
        ((EditText) screen.findViewById(R.id.applicant_date_main)).setText(day);
        ((EditText) screen.findViewById(R.id.applicant_month_main)).setText(month);
        ((EditText) screen.findViewById(R.id.applicant_year_main)).setText(year);
        // Submitting only starts the lookup, so callers wait on the result cards themselves.
        screen.findViewById(R.id.txt_submit).performClick();
        return screen;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void searchShowsHolderAndChallansAndAddsTheDlToTheDashboard() {
        final Search_dl_dob_Activity screen = search("KA0519980011223", "20", "02", "1978");
        // The details card becomes visible only after the reply has been handled, so the test
        // waits up to 10 seconds for it.
        assertTrue(idleUntil(() -> screen.findViewById(R.id.dl_details_card).getVisibility() == View.VISIBLE, 10000));
        assertEquals("Imran Qureshi", text(screen, R.id.owner_name_txt));
        assertEquals("LMV, TRANS", text(screen, R.id.vehicle_class_txt));

        screen.findViewById(R.id.show_recent_challan).performClick();
        final RecyclerView challans = screen.findViewById(R.id.offence_history_recycler_view);
        assertTrue(idleUntil(() -> challans.getAdapter() != null, 10000));
        // The reply carries one challan, and showing the challans expands the bottom sheet.
        assertEquals(1, challans.getAdapter().getItemCount());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(screen.findViewById(R.id.bottom_sheet)).getState());

        // a day edited and submitted again with the same number starts no search: the check stays on the shown licence
        ((EditText) screen.findViewById(R.id.applicant_date_main)).setText("21");
        screen.findViewById(R.id.txt_submit).performClick();
        screen.findViewById(R.id.add_to_dashboard).performClick();
        // Adding to the dashboard asks for the birth date again in a dialog; the dialog gets the
        // original date, and the add succeeds.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.applicant_date)).setText("20");
        ((EditText) dialog.findViewById(R.id.applicant_month)).setText("02");
        ((EditText) dialog.findViewById(R.id.applicant_year)).setText("1978");
        dialog.findViewById(R.id.verify_card).performClick();
        String added = context.getString(R.string.rcdl_dl_added_to_dashboard);
        assertTrue(idleUntil(() -> added.equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The dashboard entry is read back from the database singleton to confirm it was stored.
        assertEquals("Imran Qureshi", DatabaseHelper.getInstance(context).getDlDetails().getDlInfo().getName());
    }

    @Test
    public void wrongBirthDateUnknownNumberAndBlankDayAreRefused() {
        final Search_dl_dob_Activity wrongDob = search("DL0420150012345", "16", "06", "1990");
        assertTrue(idleUntil(() -> wrongDob.findViewById(R.id.no_data_content_card).getVisibility() == View.VISIBLE, 10000));
        // A wrong birth date for a known number shows the no-data card with the status text from
        // the reply, and the details card stays hidden.
        assertEquals("The date of birth does not match licence DL0420150012345.", text(wrongDob, R.id.status_text));
        assertEquals(View.GONE, wrongDob.findViewById(R.id.dl_details_card).getVisibility());

        final Search_dl_dob_Activity unknown = search("UP3220200099999", "15", "06", "1990");
        assertTrue(idleUntil(() -> unknown.findViewById(R.id.no_data_content_card).getVisibility() == View.VISIBLE, 10000));
        assertEquals("No licence is issued as UP3220200099999.", text(unknown, R.id.status_text));

        search("DL0420150012345", "", "06", "1990");
        // A blank day is caught on the device: the toast is already there, with no wait.
        assertEquals(context.getString(R.string.enter_dob), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dashboardListsTheDlAndDetailsCreateTheVirtualDlByNumberAndBirthDate() throws Exception {
        // The stored record is built by the same parser the app uses on replies, so the dashboard
        // reads an ordinary DlInfo.
        DlInfo stored = new ChallanParser().parseVirtualDl("{\"status\":200,\"dl_no\":\"DL0420150012345\","
                + "\"name\":\"Rohan Mehta\",\"dob\":\"1990-06-15\",\"cov\":\"MCWG, LMV\",\"valid_upto\":\"2035-06-14\",\"dl_status\":\"ACTIVE\"}");
        DatabaseHelper.getInstance(context).insertDl("DL0420150012345", stored);

        Activity home = Robolectric.buildActivity(HomeActivityDesign.class).setup().get();
        Activity dashboard = open(home, R.id.my_dll_ll, DLActivity.class);
        assertEquals("Rohan Mehta", text(dashboard, R.id.dl_name));
        final DLDetails details = open(dashboard, R.id.dl_card, DLDetails.class);
        assertEquals("DL0420150012345", text(details, R.id.dl_text));
        // The stored ISO birth date comes out as month name, day and year.
        assertEquals("Jun 15, 1990", text(details, R.id.dob_txt));
        // The stored record has no blood group, so this field starts empty; the refresh below
        // fills it.
        assertEquals("", text(details, R.id.blood_group_txt));

        // First on this device: the number alone is not enough, the birth date goes over https.
        details.findViewById(R.id.refres_dl).performClick();
        String created = context.getString(R.string.virtual_dl_successfully_created);
        // Success is judged by the dialog's message text, checked for up to 15 seconds.
        assertTrue(idleUntil(() -> created.equals(latestDialogText()), 15000));
        assertEquals("B+", text(details, R.id.blood_group_txt));
        DlInfo virtual = DatabaseHelper.getInstance(context).getDlDetails().getDlInfo();
        assertEquals("H No 14, Block C, Shalimar Bagh, New Delhi 110088", virtual.getPresentAddress());
        assertNotNull(virtual.getLastUpdated());
        // Exactly one virtual document is kept on the server for this device id.
        assertEquals(1, server().data().findAll("virtualDocuments", "deviceId", "device-under-test").size());

        // Then the number alone fetches it again.
        ShadowDialog.getLatestDialog().dismiss();
        details.findViewById(R.id.refres_dl).performClick();
        assertTrue(idleUntil(() -> created.equals(latestDialogText()), 15000));
    }

    private static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog exists yet or the latest one is closed, which idleUntil
        // treats as not done.
        TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.txt_dialog);
        return message == null ? null : message.getText().toString();
    }
}
