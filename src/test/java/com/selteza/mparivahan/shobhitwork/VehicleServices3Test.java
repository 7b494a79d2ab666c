/*
 * Robolectric tests with native graphics for booking an appointment and writing its PDF slip, and
 * for the slot rules of the appointment service driven by raw HTTP posts. They also cover
 * uploading a document on the DMS screen, listing a vehicle's failed transactions, and withdrawing
 * a draft's services until the dashboard is empty. Every test first calls AppTestSupport.server()
 * or signIn, which calls it too, and most tests drive the screens through the statically imported
 * VehicleServices helpers. The fixed application number APPL ties together the intent extras, the
 * request bodies and the slip file name. NATIVE graphics mode gives real pixels, so the PNG
 * written for the upload holds an actual image.
 */
package com.selteza.mparivahan.shobhitwork;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.selteza.mparivahan.AppTestSupport;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.shobhitwork.activity.AppointMentActivity;
import com.selteza.mparivahan.shobhitwork.activity.CheckFailedTransactionsActivity;
import com.selteza.mparivahan.shobhitwork.activity.CheckFailedTransactionsListActivity;
import com.selteza.mparivahan.shobhitwork.activity.DMSActivity;
import com.selteza.mparivahan.shobhitwork.activity.DeleteVehicleServiceActivity;
import com.selteza.mparivahan.shobhitwork.activity.Vechicle_Service_Dashboard;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

import static com.selteza.mparivahan.shobhitwork.VehicleServices.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Vehicle services, part 3: appointment and its slip, document upload, failed transactions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VehicleServices3Test {
    /**
     * Application number placed in every intent and request body here. The PDF slip is expected
     * under this name.
     */
    private static final String APPL = "DL26110000101";

    /**
     * Moves a Sunday on by one day, because the service refuses Sundays with status 400. For
     * example, if today plus 2 falls on a Sunday, the Monday after it is returned instead.
     */
    private static LocalDate workday(int days) {
        LocalDate day = LocalDate.now().plusDays(days);
        return day.getDayOfWeek() == DayOfWeek.SUNDAY ? day.plusDays(1) : day;
    }

    @Test
    public void anAppointmentIsBookedAndItsSlipWritten() throws Exception {
        AppTestSupport.server();
        // The slip is written under external storage, so this permission must be granted before
        // printing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the extras the status screen's appointment button gives
        AppointMentActivity screen = Robolectric.buildActivity(AppointMentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AppointMentActivity.class).putExtra("applno", APPL)).setup().get();
        TextView owner = screen.findViewById(R.id.et_owner_name);
        // The owner name is fetched after the screen opens, so the test waits for it before
        // comparing.
        AppTestSupport.idleUntil(() -> owner.length() > 0, 10000);
        assertEquals("Rohan Mehta", owner.getText().toString());

        screen.findViewById(R.id.calander_iv).performClick();
        // Tapping the calendar icon shows a DatePickerDialog, taken here as the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate day = workday(2);
        // updateDate takes a zero-based month, hence the minus one: March (3) becomes 2.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the date opens a slot dialog, recognised by its book button, after the slots
        // are fetched.
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.book) != null, 10000);
        Dialog slots = ShadowDialog.getLatestDialog();
        RecyclerView slotList = slots.findViewById(R.id.slot_recyclerview);
        // The slot list must settle at exactly three rows before the first row is read.
        AppTestSupport.idleUntil(() -> slotList.getChildCount() == 3, 10000);
        assertTrue(row(slotList, 0, R.id.vs_row_title).startsWith("9:30 - 10:30"));

        slots.findViewById(R.id.book).performClick();
        // dialog() waits for the message dialog that follows booking, distinct from any earlier
        // one.
        Dialog booked = dialog();
        // LocalDate.toString gives the zero-padded ISO year-month-day form, so the message must
        // print the day that way.
        assertTrue(text(booked).contains("booked on " + day));
        booked.findViewById(R.id.ok).performClick();
        // Closing the booking message opens the appointment dialog, found by its details button.
        // Its date text must start with the booked day.
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_details) != null, 10000);
        Dialog appointment = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) appointment.findViewById(R.id.txt_app_date)).getText().toString().startsWith(day.toString()));

        appointment.findViewById(R.id.btn_details).performClick();
        Dialog print = ShadowDialog.getLatestDialog();
        RecyclerView slip = print.findViewById(R.id.slot_recyclerview);
        AppTestSupport.idleUntil(() -> slip.getChildCount() == 1, 10000);
        // The slip lists one counter row that names the services.
        assertEquals("Counter 1  Change of Address in RC, Postal Fee, Smart Card Fee", row(slip, 0, R.id.vs_row_detail));
        print.findViewById(R.id.print).performClick();
        // Printing ends with a message dialog whose button reads OPEN. By then the PDF file must
        // exist.
        assertEquals("OPEN", ((TextView) dialog().findViewById(R.id.ok)).getText().toString());
        File pdf = new File(Environment.getExternalStorageDirectory(), "mparivahan_doc/Appointment_PDF/" + APPL + ".pdf");
        // Only page 1 of the slip is read. It must name the heading, the application, the
        // registration number and the ISO-form day.
        String text = new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(1);
        // The extracted text is the assertion message, so a failure shows what the page actually
        // held.
        assertTrue(text, text.contains("APPOINTMENT DETAILS") && text.contains(APPL) && text.contains("DL3CAB1234") && text.contains(day.toString()));
    }

    /** The stand-in's own rule: a slot booked is offered no more that day; rescheduling frees it. */
    @Test
    public void aBookedSlotIsNoLongerFreeAndReschedulingMovesIt() throws Exception {
        // These checks talk to the service directly, with no screen in between.
        AppTestSupport.server();
        LocalDate day = workday(3), later = workday(5);
        // A free day offers slots 1, 2 and 3. After one booking only 2 and 3 remain, so a booking
        // takes slot 1.
        assertEquals(Arrays.asList("1", "2", "3"), free(day));
        assertTrue(post("sltBkNw", day).toString().contains("booked on " + day));
        assertEquals(Arrays.asList("2", "3"), free(day));
        // A second booking for the same application on the same day is refused as already booked.
        assertTrue(post("sltBkNw", day).toString().contains("already booked"));
        // Rescheduling to `later` frees slot 1 on `day` and takes slot 1 on `later`, as the next
        // two checks show.
        assertTrue(post("reSchBkNw", later).toString().contains("moved to " + later));
        assertEquals(Arrays.asList("1", "2", "3"), free(day));
        assertEquals(Arrays.asList("2", "3"), free(later));
        // Searches from tomorrow for the first Sunday.
        LocalDate sunday = LocalDate.now().plusDays(1);
        while (sunday.getDayOfWeek() != DayOfWeek.SUNDAY) sunday = sunday.plusDays(1);
        // The refusal is reported inside the JSON body. getInputStream in post throws on an HTTP
        // error status, so the response itself must still succeed.
        assertEquals(400, post("getSltsFBk", sunday).getJSONObject("responseMessage").getInt("statusCode"));
    }

    /**
     * Returns the slot_id values in the order the response lists them; an empty availableslots
     * array gives an empty list.
     */
    private static ArrayList<String> free(LocalDate day) throws Exception {
        JSONArray slots = post("getSltsFBk", day).getJSONArray("availableslots");
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < slots.length(); i++) ids.add(slots.getJSONObject(i).getString("slot_id"));
        return ids;
    }

    /** A request as the appointment screen sends it, through the proxy setting to the stand-in. */
    private static JSONObject post(String path, LocalDate day) throws Exception {
        // The path segment chooses the operation: getSltsFBk lists slots, sltBkNw books, and
        // reSchBkNw reschedules. The trailing slash is part of the request.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://203.0.113.10/evahanws/apis/services/" + path + "/").openConnection();
        // Enabling output makes HttpURLConnection send a POST with the body written below.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            // The date is sent without zero padding: month 3 and day 7 are written as 3-7, unlike
            // the padded LocalDate form in the replies.
            out.write(new JSONObject().put("applNo", APPL).put("bookedDate", day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth())
                    .toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            // The \A delimiter makes next() return the whole body as one token. An empty body
            // would throw NoSuchElementException.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    @Test
    public void aDocumentChosenAndUploadedMovesToTheUploadedList() throws Exception {
        AppTestSupport.server();
        // Read, write and camera permissions are granted before the screen opens, so picking the
        // file needs no permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        DMSActivity screen = dms();
        ListView toUpload = screen.findViewById(R.id.dms_recyclerview);
        // The extras from dms() give two documents to upload and none uploaded yet.
        assertEquals(2, toUpload.getAdapter().getCount());
        assertEquals(0, ((ListView) screen.findViewById(R.id.dms_uploaded_list)).getCount());
        // The row is built straight from the adapter with no recycled view. Its spinner, check box
        // and pick button are driven on this detached row rather than on a laid-out child.
        android.view.View insurance = toUpload.getAdapter().getView(0, null, toUpload);
        assertEquals("Insurance certificate", ((CheckBox) insurance.findViewById(R.id.vs3_doc_check)).getText().toString());
        choose((Spinner) insurance.findViewById(R.id.vs3_doc_sub), "Insurance policy");
        ((CheckBox) insurance.findViewById(R.id.vs3_doc_check)).setChecked(true);
        insurance.findViewById(R.id.vs3_doc_pick).performClick();

        // A 40 by 30 solid blue PNG in the cache directory serves as the file the picker returns.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "policy.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = shadowOf(screen).getNextStartedActivity();
        // Answers the activity the pick button started with RESULT_OK and the file's Uri, as a
        // gallery would.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        screen.findViewById(R.id.submit).performClick();
        // After submit the screen either finishes or shows a support-library AlertDialog. Its
        // positive button must then finish the screen within 5 seconds.
        AppTestSupport.idleUntil(() -> screen.isFinishing() || ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog, 10000);
        android.support.v7.app.AlertDialog done = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppTestSupport.idleUntil(screen::isFinishing, 5000));

        // Reopening the screen reloads both lists. One document is left to upload, and the
        // uploaded row shows sub-type and file name.
        DMSActivity again = dms();
        ListView uploaded = again.findViewById(R.id.dms_uploaded_list);
        AppTestSupport.idleUntil(() -> uploaded.getAdapter() != null, 10000);
        assertEquals(1, ((ListView) again.findViewById(R.id.dms_recyclerview)).getCount());
        android.view.View row = uploaded.getAdapter().getView(0, null, uploaded);
        assertEquals("Insurance policy: policy.png", ((TextView) row.findViewById(R.id.vs3_doc_file)).getText().toString());
    }

    /** The upload screen as the status screen's DMS button opens it, its notice closed and its lists loaded. */
    private static DMSActivity dms() {
        // Extras as the status screen passes them: application, registration, state and the
        // purpose codes 80 and 200.
        DMSActivity screen = Robolectric.buildActivity(DMSActivity.class, new Intent(RuntimeEnvironment.getApplication(), DMSActivity.class)
                .putExtra("applNo", APPL).putExtra("regd_no", "DL3CAB1234").putExtra("state_code", "DL")
                .putIntegerArrayListExtra("purpose_code_list", new ArrayList<>(Arrays.asList(80, 200)))).setup().get();
        // Opening shows a notice dialog whose OK must be tapped before the lists load. If no
        // dialog is shown, getLatestDialog returns null and this line fails.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        ListView list = screen.findViewById(R.id.dms_recyclerview);
        AppTestSupport.idleUntil(() -> list.getAdapter() != null, 10000);
        // The purpose text joins the names for the given codes with ", ".
        assertEquals("Postal Fee, Smart Card Fee", ((TextView) screen.findViewById(R.id.purpose_text)).getText().toString());
        return screen;
    }

    @Test
    public void failedTransactionsOfAVehicleAreListedOrTheAppSaysThereAreNone() throws Exception {
        signIn("9876500011");
        // This vehicle has exactly one failed transaction. Its list item text gives reference and
        // time on the first line, then service, amount and status.
        ListView list = failed("DL3CAB1234", "23456").findViewById(R.id.vs3_failed_list);
        AppTestSupport.idleUntil(() -> list.getAdapter() != null, 10000);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("TXN2610150901  2026-10-15 11:42\nPostal Fee  Rs 50  Failed"));

        // A vehicle with no failed transactions gets the vs3_no_failed message, and the list
        // screen stays open behind it.
        CheckFailedTransactionsListActivity none = failed("KA05MJ4455", "03344");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.vs3_no_failed), text(dialog()));
        assertFalse(none.isFinishing());
    }

    private static CheckFailedTransactionsListActivity failed(String regnNo, String chassisEnd) {
        // Goes from a fresh dashboard to the failed-transactions form, submits registration and
        // chassis end, and builds the list screen that the form starts.
        Vechicle_Service_Dashboard dashboard = Robolectric.buildActivity(Vechicle_Service_Dashboard.class).setup().get();
        dashboard.findViewById(R.id.failed_transactions).performClick();
        Activity form = next(CheckFailedTransactionsActivity.class, dashboard);
        type(form, R.id.et_registration_number, regnNo);
        type(form, R.id.et_chassis_number, chassisEnd);
        form.findViewById(R.id.btn_submit).performClick();
        return next(CheckFailedTransactionsListActivity.class, form);
    }

    @Test
    public void aWithdrawnApplicationLeavesTheDashboard() throws Exception {
        signIn("9876500055");
        // A single draft with codes 3 and 5, so the dashboard shows one row and the withdraw
        // screen two services.
        draftWithServices("KA05MN7788", "09876", 3, 5);
        Vechicle_Service_Dashboard dashboard = Robolectric.buildActivity(Vechicle_Service_Dashboard.class).setup().get();
        // The row's third action asks for confirmation, and its OK opens the withdraw screen.
        list(dashboard, R.id.recycler_view, 1).getChildAt(0).findViewById(R.id.vs_row_third).performClick();
        dialog().findViewById(R.id.ok).performClick();
        DeleteVehicleServiceActivity withdraw = next(DeleteVehicleServiceActivity.class, dashboard);
        RecyclerView services = list(withdraw, R.id.rv, 2);
        assertEquals("Issue of Duplicate RC", row(services, 0, R.id.vs_row_title));
        // Withdrawing the first service is reported at once, and the list drops to one row once
        // the message is closed.
        services.getChildAt(0).findViewById(R.id.vs_row_first).performClick();
        Dialog done = dialog();
        assertTrue(text(done).startsWith("Issue of Duplicate RC is withdrawn"));
        done.findViewById(R.id.ok).performClick();
        AppTestSupport.idleUntil(() -> services.getAdapter().getItemCount() == 1, 10000);
        // Gives the list 300 ms to lay out again, so child 0 is the remaining service and not the
        // removed one.
        AppTestSupport.idleUntil(() -> false, 300);
        services.getChildAt(0).findViewById(R.id.vs_row_first).performClick();
        // The last service needs a confirmation first. Withdrawing it then reports that no draft
        // application is left, and closing that message finishes the screen.
        dialog().findViewById(R.id.ok).performClick();
        assertTrue(text(dialog()).startsWith("No draft application"));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(withdraw.isFinishing());

        Vechicle_Service_Dashboard again = Robolectric.buildActivity(Vechicle_Service_Dashboard.class).setup().get();
        // A new dashboard with nothing to list shows a platform AlertDialog, and its adapter holds
        // no rows.
        assertTrue(AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog, 10000));
        assertEquals(0, ((RecyclerView) again.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }
}
