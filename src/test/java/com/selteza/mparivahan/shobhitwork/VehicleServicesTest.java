/*
 * Robolectric tests of vehicle services entered from the home screen. A look-up with a wrong
 * chassis end is refused; the correct one leads through owner details to a service choice of six
 * boxes. For one user two drafts are made, reached again through the look-up and the dashboard,
 * and continued with their own ticks, transfer data and fees. Their service statuses and the
 * submitted applications are also listed. A last test shows the message the status screen gives
 * when the server is stopped.
 */
package com.selteza.mparivahan.shobhitwork;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selteza.mparivahan.AppTestSupport;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.activity.HomeActivityDesign;
import com.selteza.mparivahan.shobhitwork.activity.DisposedApplications;
import com.selteza.mparivahan.shobhitwork.activity.DisposedSubApplications;
import com.selteza.mparivahan.shobhitwork.activity.FeesDetails;
import com.selteza.mparivahan.shobhitwork.activity.OwnerDetailOfTO;
import com.selteza.mparivahan.shobhitwork.activity.Reselected_Service;
import com.selteza.mparivahan.shobhitwork.activity.SelectServicesActivity;
import com.selteza.mparivahan.shobhitwork.activity.TOA1Activity;
import com.selteza.mparivahan.shobhitwork.activity.TOA2Activity;
import com.selteza.mparivahan.shobhitwork.activity.Vechicle_Service_Dashboard;
import com.selteza.mparivahan.shobhitwork.activity.VehicleRegisteration;
import com.selteza.mparivahan.shobhitwork.activity.VehicleServiceDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.selteza.mparivahan.shobhitwork.VehicleServices.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Vehicle services from the home: the look-up, the service choice and the user's applications. */
@RunWith(RobolectricTestRunner.class)
public class VehicleServicesTest {

    @Test
    public void registrationAndChassisLeadToTheOwnerDetailsAndTheServiceChoice() throws Exception {
        signIn("9876500033");
        HomeActivityDesign home = Robolectric.buildActivity(HomeActivityDesign.class).setup().get();
        home.findViewById(R.id.vehicle_services).performClick();
        VehicleRegisteration screen = next(VehicleRegisteration.class, home);
        // Chassis end 00000 matches no vehicle. The same screen is then reused with the right end.
        lookUp(screen, "KA05MN7788", "00000");
        assertTrue(text(dialog()).contains("No vehicle matches"));

        lookUp(screen, "KA05MN7788", "09876");
        OwnerDetailOfTO details = next(OwnerDetailOfTO.class, screen);
        assertEquals("Imran Qureshi", ((TextView) details.findViewById(R.id.owner_name)).getText().toString());
        // An empty sleeper capacity is shown as empty text.
        assertEquals("", ((TextView) details.findViewById(R.id.sleeper_capacity)).getText().toString());
        details.findViewById(R.id.next).performClick();
        SelectServicesActivity services = next(SelectServicesActivity.class, details);
        assertEquals("KA05MN7788", ((TextView) services.findViewById(R.id.vehicle_no)).getText().toString());
        // Six boxes means codes 3 to 8 under the code - 3 rule in draftWithServices.
        assertEquals(6, ((LinearLayout) services.findViewById(R.id.vs_services)).getChildCount());
    }

    @Test
    public void theUsersApplicationsAreListedAndOpen() throws Exception {
        signIn("9876500011");
        draftWithServices("MH12DE4321", "12345", 4, 5);
        // `first` holds the status intent of the later draft, for DL3CAB1234. The saved applNo
        // read next belongs to that draft too.
        Intent first = draftWithServices("DL3CAB1234", "23456", 3, 5);
        String applNo = saved("applNo");
        VehicleRegisteration lookup = Robolectric.buildActivity(VehicleRegisteration.class).setup().get();
        // Looking up a vehicle that already has a draft shows a message naming it, and its OK
        // opens the dashboard.
        lookUp(lookup, "DL3CAB1234", "23456");
        Dialog draft = dialog();
        assertTrue(text(draft).contains(applNo));
        draft.findViewById(R.id.ok).performClick();
        Vechicle_Service_Dashboard dashboard = next(Vechicle_Service_Dashboard.class, lookup);
        RecyclerView drafts = list(dashboard, R.id.recycler_view, 2);
        // The later draft is the second of the two rows.
        assertEquals(applNo, row(drafts, 1, R.id.vs_row_title));

        // continuing a draft brings the service choice back with its services ticked
        drafts.getChildAt(1).findViewById(R.id.vs_row_second).performClick();
        OwnerDetailOfTO owner = next(OwnerDetailOfTO.class, dashboard);
        owner.findViewById(R.id.next).performClick();
        LinearLayout boxes = next(Reselected_Service.class, owner).findViewById(R.id.vs_services);
        for (int i = 0; i < boxes.getChildCount(); i++) {
            // Codes 3 and 5 map to boxes 0 and 2, so only those come back ticked.
            assertEquals(i == 0 || i == 2, ((CheckBox) boxes.getChildAt(i)).isChecked());
        }

        // the first vehicle's transfer form filled, then the other vehicle's draft continued: its own data and fees
        TOA1Activity transfer = fromStatus(TOA1Activity.class, first, R.id.transfer_ownership);
        transferForm(transfer);
        assertEquals(TOA2Activity.class.getName(), AppTestSupport.nextStarted(transfer, 10000).getComponent().getClassName());
        // Row 0 is the MH12DE4321 draft. Continued without changing its ticks, it starts its own
        // status intent.
        drafts.getChildAt(0).findViewById(R.id.vs_row_second).performClick();
        owner = next(OwnerDetailOfTO.class, dashboard);
        owner.findViewById(R.id.next).performClick();
        Reselected_Service choice = next(Reselected_Service.class, owner);
        choice.findViewById(R.id.next).performClick();
        Intent second = AppTestSupport.nextStarted(choice, 10000);
        transfer = fromStatus(TOA1Activity.class, second, R.id.transfer_ownership);
        // The other draft's transfer form opens empty, so entries typed for the first vehicle do
        // not carry over.
        assertEquals("", ((TextView) transfer.findViewById(R.id.new_owner_name)).getText().toString());
        assertEquals("", ((TextView) transfer.findViewById(R.id.sale_amount)).getText().toString());
        // The fee screen for this draft must list exactly four rows.
        list(fromStatus(FeesDetails.class, second, R.id.fee_detail), R.id.reycle_view, 4);

        // The first action on the DL3CAB1234 row opens its service status list: two services, the
        // first with no action yet.
        drafts.getChildAt(1).findViewById(R.id.vs_row_first).performClick();
        RecyclerView status = list(next(VehicleServiceDetailsActivity.class, dashboard), R.id.appStatusRv, 2);
        assertEquals("Issue of Duplicate RC", row(status, 0, R.id.vs_row_title));
        assertEquals("No Action Performed", row(status, 0, R.id.vs_row_detail));

        dashboard.findViewById(R.id.submitted_applications).performClick();
        DisposedApplications submitted = next(DisposedApplications.class, dashboard);
        RecyclerView applications = list(submitted, R.id.dis_recycler_view, 3);
        // The first submitted application's title is the application number followed by -0.
        // Opening it lists a single service.
        assertEquals("DL26110000101-0", row(applications, 0, R.id.vs_row_title));
        applications.getChildAt(0).findViewById(R.id.vs_row_first).performClick();
        RecyclerView services = list(next(DisposedSubApplications.class, submitted), R.id.sub_recycler_view, 1);
        assertEquals("Change of Address in RC", row(services, 0, R.id.vs_row_title));
    }

    @Test
    public void anApplicationsStatusThatCannotBeFetchedSaysSo() throws Exception {
        // The server is started and then stopped at once, so every fetch fails. The status screen
        // must report that with vs_server_busy.
        AppTestSupport.server().stop();
        Intent status = new Intent(RuntimeEnvironment.getApplication(), VehicleServiceDetailsActivity.class)
                .putExtra("Application_number", "DL26110000101");
        VehicleServiceDetailsActivity screen = Robolectric.buildActivity(VehicleServiceDetailsActivity.class, status).setup().get();
        assertEquals(screen.getString(R.string.vs_server_busy), text(dialog()));
    }
}
