/*
 * Signs a user in before each test and then follows the tax-receipt flows across screens: the
 * receipt search from the newer home, a search abandoned before its reply, the receipt detail with
 * its QR text and PDF saving, and the reprint path from RoadTax. The helpers chain screens
 * together. click() performs a click, waits for the next started intent and builds that activity
 * by class name. search() fills in a vehicle number and waits until either the result list or the
 * no-receipt dialog shows.
 */
package com.selteza.mparivahan.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.model.LoginRequest;
import com.selteza.mparivahan.session.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.selteza.mparivahan.AppTestSupport.idleUntil;
import static com.selteza.mparivahan.AppTestSupport.nextStarted;
import static com.selteza.mparivahan.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tax receipts from the home screen and the road-tax menu, against the backend stand-in's earlier payments. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptJobsTest {

    @Before
    public void signIn() throws Exception {
        // The session is saved before any activity in the test is built, so every screen starts
        // signed in as this mobile number.
        server();
        LoginRequest user = new LoginRequest();
        user.setMobile("9876500044");
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(user);
    }

    static Activity open(Intent intent) throws ClassNotFoundException {
        // The class is resolved from the intent's component name, so callers need not know which
        // screen a click leads to; asSubclass throws if that class is not an Activity.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    static Activity click(Activity activity, View view) throws ClassNotFoundException {
        view.performClick();
        Intent next = nextStarted(activity, 15000);
        // Returns null when nothing starts within 15000.
        return next == null ? null : open(next);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shows(Activity activity, int id) {
        // Polls for up to 15000 until the view is VISIBLE and returns the outcome instead of
        // throwing, so callers wrap it in assertTrue.
        return idleUntil(() -> activity.findViewById(id).getVisibility() == View.VISIBLE, 15000);
    }

    /**
     * Compared with equals in search() and in the tests, so it must match the shown message
     * exactly.
     */
    static final String NO_RECEIPT = "You don't have any recent tax Receipt.";

    /** The message of the last dialog shown, if it is showing (progress dialogs too). */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing counts, so a dismissed earlier dialog reads as null.
        TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** The receipt search's list after searching for the number (null when it lists none). */
    private static RecyclerView search(Activity search, String number) {
        ((EditText) search.findViewById(R.id.rc_no_et)).setText(number);
        search.findViewById(R.id.search_card).performClick();
        RecyclerView list = search.findViewById(R.id.tax_receipt);
        // The wait ends on whichever outcome comes first. The result is then read from the list's
        // visibility, so a time-out also returns null.
        idleUntil(() -> list.getVisibility() == View.VISIBLE || NO_RECEIPT.equals(dialogMessage()), 15000);
        return list.getVisibility() == View.VISIBLE ? list : null;
    }

    @Test
    public void receiptSearchListsAVehiclesReceipts() throws Exception {
        Activity home = Robolectric.buildActivity(HomeActivityDesign.class).setup().get();
        Activity search = click(home, home.findViewById(R.id.receipt_search));
        assertTrue(search instanceof RCReceiptSearchActivity);

        // An unknown number gives no list and leaves the no-receipt message showing.
        assertNull(search(search, "ZZ99ZZ9999"));
        assertEquals(NO_RECEIPT, dialogMessage());

        RecyclerView list = search(search, "KA05MN7788");
        // This vehicle has two receipts. Row 0 must be the later one, so the newest-first order is
        // checked through its number and date.
        assertEquals(2, list.getAdapter().getItemCount());
        // Waits for both rows to be bound before reading views from row 0.
        idleUntil(() -> list.findViewHolderForAdapterPosition(1) != null, 5000);
        View newest = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("KA5R26000412", ((TextView) newest.findViewById(R.id.receipt_no)).getText().toString());
        assertEquals("Jul 02, 2026", ((TextView) newest.findViewById(R.id.receipt_date)).getText().toString());

    }

    @Test
    public void receiptSearchLeftBeforeItsReplyShowsNothingAfter() throws Exception {
        ActivityController<RCReceiptSearchActivity> controller = Robolectric.buildActivity(RCReceiptSearchActivity.class).setup();
        RCReceiptSearchActivity search = controller.get();
        ((EditText) search.findViewById(R.id.rc_no_et)).setText("ZZ99ZZ9999");
        search.findViewById(R.id.search_card).performClick();
        // The progress dialog is cancelled and the screen is left before any reply arrives. The
        // controller then runs the rest of the lifecycle down to destroy.
        ShadowDialog.getLatestDialog().cancel();
        search.onBackPressed();
        controller.pause().stop().destroy();
        // The condition is never true, so this idles for the whole 2000, giving a late reply time
        // to arrive; no dialog may be showing after that.
        idleUntil(() -> false, 2000);
        assertNull(dialogMessage());
    }

    /**
     * NATIVE mode runs real Android graphics instead of shadows, so bitmaps drawn on this screen
     * hold actual pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void receiptShowsWithItsQrAndSavesThePdf() throws Exception {
        Activity home = Robolectric.buildActivity(HomeActivityDesign.class).setup().get();
        Activity search = click(home, home.findViewById(R.id.receipt_search));
        RecyclerView list = search(search, "KA05MN7788");
        idleUntil(() -> list.findViewHolderForAdapterPosition(1) != null, 5000);
        // Row 1, the older receipt, opens TaxReceiptActivity.
        Activity receipt = click(search, list.findViewHolderForAdapterPosition(1).itemView);
        assertTrue(receipt instanceof TaxReceiptActivity);

        assertTrue(shows(receipt, R.id.pdf_data));
        assertEquals("KA5R26000118", text(receipt, R.id.receipt_no_txt1));
        assertEquals("Imran Qureshi", text(receipt, R.id.owner_name_txt));
        assertEquals("01-04-2026 to 30-06-2026", text(receipt, R.id.period_txt));
        assertEquals("275", text(receipt, R.id.penality_txt));
        assertEquals("₹ 7025", text(receipt, R.id.grand_total_text));
        String qr = ReceiptRulesTest.qrText(receipt);
        // The receipt date and amount must appear as quoted key-value pairs inside the text qrText
        // returns.
        assertTrue(qr, qr.contains("\"Receipt Date: \":\"06-04-2026\",\"Receipt Amount: \":\"7025\""));

        // The expected path is built from the receipt number under an mParivahan folder on
        // external storage.
        File pdf = new File(Environment.getExternalStorageDirectory(), "mParivahan/Receipt_KA5R26000118.pdf");
        receipt.findViewById(R.id.save_pdf).performClick();
        idleUntil(() -> false, 500);
        // Without the storage permission the save click must not write the file, and half a second
        // of idling gives it the chance to show that it does not.
        assertFalse(pdf.exists());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting first and then delivering the result with request code 1 lets the save go
        // ahead. The test then waits for the file and for the confirmation dialog that names its
        // path.
        receipt.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        assertTrue(idleUntil(pdf::exists, 15000));
        String saved = "Receipt saved to " + pdf.getPath();
        assertTrue(idleUntil(() -> saved.equals(dialogMessage()), 5000));
    }

    @Test
    public void reprintFromTheRoadTaxMenuShowsTheFullReceipt() throws Exception {
        // Granted up front so that this flow never stops at a storage permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity roadTax = Robolectric.buildActivity(RoadTax.class).setup().get();
        // Reprint is reached from the RoadTax menu and searched by RC number in rc_edit, a
        // different field from the receipt search's rc_no_et.
        Activity search = click(roadTax, roadTax.findViewById(R.id.reprint_receipt));
        ((EditText) search.findViewById(R.id.rc_edit)).setText("MH14GH2468");
        Activity reprint = click(search, search.findViewById(R.id.search_rc));
        assertTrue(reprint instanceof ReprintReceiptActivity);
        assertEquals("MH14R25003307", text(reprint, R.id.receipt_no_txt));
        assertEquals("29-10-2025", text(reprint, R.id.payment_date_txt));
        assertEquals("9696", text(reprint, R.id.amount_txt));

        // cont_pay switches the summary to the full receipt: the pay card and the owner row are
        // hidden, the state header shows, and the tax lines list three items.
        reprint.findViewById(R.id.cont_pay).performClick();
        assertTrue(shows(reprint, R.id.pdf_data));
        assertEquals(View.GONE, reprint.findViewById(R.id.pay_tax_card).getVisibility());
        assertEquals(View.GONE, ((View) reprint.findViewById(R.id.owner_name_txt).getParent()).getVisibility());
        assertEquals("Transport Department, Government of Maharashtra", text(reprint, R.id.header));
        RecyclerView lines = reprint.findViewById(R.id.recycler_view_tax);
        assertEquals(View.VISIBLE, lines.getVisibility());
        assertEquals(3, lines.getAdapter().getItemCount());
        assertEquals("₹ 9696", text(reprint, R.id.grand_total_text));
        // The QR image may not be set at once, so its drawable is polled for up to 5000.
        assertTrue(idleUntil(() -> ((ImageView) reprint.findViewById(R.id.qr_logo)).getDrawable() != null, 5000));
    }
}
