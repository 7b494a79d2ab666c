/*
 * Covers citizen offence reports end to end: the report form reached from the home drawer, and the
 * my-reports list with its in-progress and done pages. It also covers report details with a rating
 * given once, and a report queued offline and sent by the sync service when connectivity returns.
 * Each test signs in with a fixed mobile number and a new token, written both to the server's user
 * record and to the session, so app and server hold the same token. Location and the photo come
 * from Robolectric shadows. Results are checked in the dialogs shown (via latestMessage) and in
 * the server's offenceReports records.
 */
package com.selteza.mparivahan.citizenoffenceactivities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.activity.HomeActivityDesign;
import com.selteza.mparivahan.database.OfflineReportStore;
import com.selteza.mparivahan.model.LoginRequest;
import com.selteza.mparivahan.service.SyncService;
import com.selteza.mparivahan.session.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stub.server.StubServer;

import static com.selteza.mparivahan.AppTestSupport.idleUntil;
import static com.selteza.mparivahan.AppTestSupport.nextStarted;
import static com.selteza.mparivahan.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The offence jobs from the home drawer against the stand-in, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class OffenceReportTest {
    /**
     * The mobile number signed in for every test; reports sent by the form must carry it.
     */
    static final String MOBILE = "9876500011";
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void signIn() throws Exception {
        server = server();
        // nanoTime gives each test a different token, so none carries over from an earlier test.
        String token = "token-" + System.nanoTime();
        server.data().find("users", "mobile", MOBILE).addProperty("token", token);
        new SessionManager(app).createLoginSession(new Gson().fromJson(
                "{\"mobile\":\"" + MOBILE + "\",\"name\":\"Rohan Mehta\",\"token\":\"" + token + "\"}", LoginRequest.class));
        // Location, camera and storage permissions are granted before any screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FileProvider keeps its roots in a static cache; every test here has a new external storage directory.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // Reflection is needed because sCache is private. Clearing the map makes FileProvider read
        // its roots again for the current test's storage directory.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Fails unless the next started activity is exactly the expected class. It then builds that
     * activity from the started intent with full setup, so the app's own extras are used at every
     * step.
     */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = nextStarted(from, 10000);
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Home → drawer entry → the offence screen → one of its two cards. */
    static <T extends Activity> T fromHome(int card, Class<T> screen) {
        HomeActivityDesign home = Robolectric.buildActivity(HomeActivityDesign.class).setup().get();
        home.findViewById(R.id.ll_cop).performClick();
        CitizenOffenceReportActivity hub = follow(home, CitizenOffenceReportActivity.class);
        hub.findViewById(card).performClick();
        return follow(hub, screen);
    }

    @Test
    public void reportWithPhotoAndPlaceReachesTheStandInInProgress() throws Exception {
        SendCitizenOffenceActivity form = fromHome(R.id.report_offence_card, SendCitizenOffenceActivity.class);
        fill(form, "Illegal parking");
        // the place is moved on the full-screen map: pan to Karol Bagh, use it
        form.findViewById(R.id.editable_map).performClick();
        // The full-screen map opens in a dialog. The camera is moved through the map fragment
        // inside it, and idling the main looper lets the async map callback run before Use
        // location is tapped.
        Dialog mapDialog = ShadowDialog.getLatestDialog();
        ((SupportMapFragment) form.getSupportFragmentManager().findFragmentById(R.id.mapView))
                .getMapAsync(map -> map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(28.6517, 77.1912))));
        shadowOf(Looper.getMainLooper()).idle();
        mapDialog.findViewById(R.id.use_location).performClick();
        // The address for the new place arrives in the background, so it is waited for.
        assertTrue(idleUntil(() -> text(form, R.id.address).startsWith("Karol Bagh"), 10000));
        takePhoto(form);

        // The record count before sending lets the wait below detect the new report, which is then
        // taken as the last one in the list.
        int before = server.data().list("offenceReports").size();
        form.findViewById(R.id.send).performClick();
        assertTrue(idleUntil(() -> server.data().list("offenceReports").size() > before, 10000));
        JsonObject report = last(server.data().list("offenceReports"));
        assertEquals(MOBILE, report.get("mobile").getAsString());
        assertEquals("Illegal parking", report.get("offences").getAsString());
        assertTrue(report.get("address").getAsString().startsWith("Karol Bagh"));
        // The latitude is the one the map was panned to, not the fix near India Gate from fill, so
        // the map choice replaced the located place.
        assertEquals("28.6517", report.get("latitude").getAsString());
        // A photo value longer than 100 characters shows that the captured JPEG was sent, not an
        // empty field.
        assertTrue(report.get("photo").getAsString().length() > 100);

        // The success dialog must name the complaint number the server assigned; its positive
        // button leads back to the offence hub.
        assertTrue(idleUntil(() -> latestMessage().contains(report.get("complaint_number").getAsString()), 5000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CitizenOffenceReportActivity hub = follow(form, CitizenOffenceReportActivity.class);
        hub.findViewById(R.id.my_reports_card).performClick();
        CitizenReportOffenceListActivity list = follow(hub, CitizenReportOffenceListActivity.class);
        // Rows read '#' + complaint number + two spaces + offence name, so the new report must be
        // listed on the in-progress page.
        assertTrue(rows(page(list, OffenceListState.class)).contains("#" + report.get("complaint_number").getAsString() + "  Illegal parking"));
    }

    @Test
    public void myReportsListsInProgressAndDoneAndAClosedReportIsRatedOnce() {
        CitizenReportOffenceListActivity list = fromHome(R.id.my_reports_card, CitizenReportOffenceListActivity.class);
        ListView inProgress = page(list, OffenceListState.class);
        ListView done = page(list, OffenceState.class);
        // The stored reports split across the pages: OFR0901 is in progress, while OFR0903 and
        // OFR0902 are done. OFR0902 is opened from the done page after its tab is selected.
        assertTrue(rows(inProgress).contains("#OFR0901  Illegal parking"));
        assertFalse(rows(inProgress).contains("#OFR0902  Jumping red light"));
        assertTrue(rows(done).contains("#OFR0903  Wrong side driving"));

        ((TabLayout) list.findViewById(R.id.tab_layout)).getTabAt(1).select();
        OffenceReportDetails details = open(list, done, "#OFR0902  Jumping red light");
        assertEquals("#OFR0902", text(details, R.id.complain_number));
        assertEquals("Complete", text(details, R.id.status_text));
        assertEquals("Connaught Place, New Delhi, Delhi 110001", text(details, R.id.address));
        // A completed report shows the evaluation container. Choosing good and then execution
        // sends the rating, which the server stores as user_evaluation.
        assertEquals(View.VISIBLE, details.findViewById(R.id.evaluation_container).getVisibility());
        details.findViewById(R.id.good).performClick();
        details.findViewById(R.id.execution).performClick();
        JsonObject report = server.data().find("offenceReports", "complaint_number", "OFR0902");
        assertTrue(idleUntil(() -> "good".equals(report.get("user_evaluation").getAsString()), 10000));
        assertTrue(idleUntil(() -> latestMessage().equals(app.getString(R.string.offence_rating_sent)), 5000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The dialog's button returns to the list. Reopening the same report shows the rating
        // fixed: good is checked, bad is disabled and execution is hidden, so a report can be
        // rated only once.
        list = follow(details, CitizenReportOffenceListActivity.class);
        details = open(list, page(list, OffenceState.class), "#OFR0902  Jumping red light");
        assertTrue(((RadioButton) details.findViewById(R.id.good)).isChecked());
        assertFalse(details.findViewById(R.id.bad).isEnabled());
        assertEquals(View.GONE, details.findViewById(R.id.execution).getVisibility());
    }

    @Test
    public void aReportInProgressCannotBeRated() {
        CitizenReportOffenceListActivity list = fromHome(R.id.my_reports_card, CitizenReportOffenceListActivity.class);
        OffenceReportDetails details = open(list, page(list, OffenceListState.class), "#OFR0901  Illegal parking");
        // A report still in progress hides both the evaluation choices and the execution button.
        assertEquals(View.GONE, details.findViewById(R.id.evaluation_container).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.execution).getVisibility());
    }

    @Test
    public void offlineReportIsQueuedAndSentWhenTheConnectionReturns() throws Exception {
        SendCitizenOffenceActivity form = fromHome(R.id.report_offence_card, SendCitizenOffenceActivity.class);
        fill(form, "Riding without helmet");
        takePhoto(form);

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back later. A null active network is the
        // state in which the form saves instead of sending.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        int before = server.data().list("offenceReports").size();
        form.findViewById(R.id.send).performClick();
        // Sending while offline shows the offline-save message, queues exactly one report in
        // OfflineReportStore and adds nothing on the server.
        assertEquals(app.getString(R.string.offline_save), latestMessage());
        OfflineReportStore store = new OfflineReportStore(app);
        assertEquals(1, store.getQueued().size());
        assertEquals(before, server.data().list("offenceReports").size());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Restoring the network and broadcasting CONNECTIVITY_ACTION makes the app start
        // SyncService. Robolectric only records that start, so the service is built and its
        // command run by hand.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
        Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1);
        assertTrue(idleUntil(() -> store.getQueued().isEmpty(), 10000));
        JsonObject report = last(server.data().list("offenceReports"));
        // The synced report carries mode "offline" along with the offence and mobile from the
        // queued form.
        assertEquals("offline", report.get("mode").getAsString());
        assertEquals("Riding without helmet", report.get("offences").getAsString());
        assertEquals(MOBILE, report.get("mobile").getAsString());
    }

    @Test
    public void sendBeforeTheOffenceTypesHaveLoadedAsksForAnOffence() {
        // not yet laid out, so the spinner has reported no item, as while the types still load
        SendCitizenOffenceActivity form = Robolectric.buildActivity(SendCitizenOffenceActivity.class).create().start().resume().get();
        // Sending at once must ask for an offence rather than read an item that does not exist.
        form.findViewById(R.id.send).performClick();
        assertEquals(app.getString(R.string.select_offence), latestMessage());
    }

    @Test
    public void aReportWithoutTypeOrMediaIsRefused() {
        SendCitizenOffenceActivity form = fromHome(R.id.report_offence_card, SendCitizenOffenceActivity.class);
        // SELECT_OFFENCE is passed as the chosen item, so the form is complete except for a real
        // offence type and must be refused.
        fill(form, OfflineReportStore.SELECT_OFFENCE);
        int before = server.data().list("offenceReports").size();
        form.findViewById(R.id.send).performClick();
        assertEquals(app.getString(R.string.select_offence), latestMessage());

        Spinner offences = form.findViewById(R.id.offence_list);
        // With a real offence but no photo, the media warning shows. Idling two more seconds then
        // confirms that nothing is sent late.
        offences.setSelection(indexOf(offences, "Overloading"));
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.send).performClick();
        assertEquals(app.getString(R.string.atlest_one_media_warning), latestMessage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(before, server.data().list("offenceReports").size());
    }

    /** Waits for the offence types and the address of a place near India Gate, then fills the form. */
    static void fill(SendCitizenOffenceActivity form, String offence) {
        Spinner offences = form.findViewById(R.id.offence_list);
        // A count above 1 waits for the offence types to arrive; the first entry alone does not
        // count.
        assertTrue(idleUntil(() -> offences.getCount() > 1, 10000));
        // Simulates a GPS fix near India Gate; the address field is filled from it, which the next
        // line waits for.
        locate(form, 28.6125, 77.2290);
        assertTrue(idleUntil(() -> text(form, R.id.address).startsWith("India Gate"), 10000));
        offences.setSelection(indexOf(offences, offence));
        ((EditText) form.findViewById(R.id.rc_number_edt)).setText("DL1SAB9090");
        ((EditText) form.findViewById(R.id.adress_txt)).setText("4 Shahjahan Road, New Delhi");
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String latestMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns an empty string when no dialog is showing or the dialog has no standard message
        // view, so callers polling with contains or equals never meet null.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** The list of the report page of that class, once its reports have loaded. */
    static ListView page(CitizenReportOffenceListActivity list, Class<? extends OffenceListState> type) {
        // A one-element array carries the result out of the lambda. The fragments are searched
        // again on each poll because the pages and their views may not exist yet.
        ListView[] found = new ListView[1];
        assertTrue(idleUntil(() -> {
            for (Fragment fragment : list.getSupportFragmentManager().getFragments()) {
                // Compares exact classes because OffenceState is itself an OffenceListState; an
                // instanceof test would match either page.
                if (fragment.getClass() == type && fragment.getView() != null) {
                    found[0] = fragment.getView().findViewById(R.id.offence_reports);
                }
            }
            // Done only when the list also has an adapter, which is when these tests treat its
            // reports as loaded.
            return found[0] != null && found[0].getAdapter() != null;
        }, 10000));
        return found[0];
    }

    static List<String> rows(ListView list) {
        List<String> titles = new ArrayList<>();
        // Each item is a Map whose title entry is the row text, e.g. "#OFR0901  Illegal parking".
        for (int i = 0; i < list.getCount(); i++) titles.add(((Map<?, ?>) list.getItemAtPosition(i)).get("title").toString());
        return titles;
    }

    static OffenceReportDetails open(CitizenReportOffenceListActivity list, ListView page, String title) {
        int position = rows(page).indexOf(title);
        assertTrue(title + " is not listed", position >= 0);
        // Calls the item click listener with a null view and the row's position as both position
        // and id. The click must start the details screen, which follow then builds.
        page.performItemClick(null, position, position);
        return follow(list, OffenceReportDetails.class);
    }

    static JsonObject last(List<JsonObject> list) {
        // Takes the newest record as the last in the list; an empty list throws
        // IndexOutOfBoundsException.
        return list.get(list.size() - 1);
    }

    static int indexOf(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) if (item.equals(spinner.getItemAtPosition(i))) return i;
        // Throws AssertionError, so an item the spinner does not offer fails the test like an
        // assertion.
        throw new AssertionError(item + " is not offered");
    }

    static void locate(Context context, double latitude, double longitude) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Robolectric hands this fix to the location manager as if it came from the GPS provider.
        shadowOf(manager).simulateLocation(location);
    }

    /** Taps the camera button and plays the camera app: a JPEG written to the URI it is handed. */
    static void takePhoto(Activity form) throws Exception {
        // Dispatches an ACTION_UP event straight to the camera button instead of calling
        // performClick.
        form.findViewById(R.id.camera).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent capture = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The form hands the camera a content URI in EXTRA_OUTPUT. An 800×600 JPEG, all black
        // since a new BufferedImage is zero-filled, is written there. RESULT_OK is then returned
        // for that same request.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = form.getContentResolver().openOutputStream(output)) {
            ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        shadowOf(form).receiveResult(capture, Activity.RESULT_OK, null);
    }
}
