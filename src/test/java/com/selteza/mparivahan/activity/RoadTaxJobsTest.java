/*
 * Runs the road-tax payment flows screen by screen: paying from the home screen through search,
 * tax calculation and the payment page, paying a pending transaction again, and the rule that
 * editing the duration after a calculation blocks payment. Before each test the server is obtained
 * and a session is saved for one mobile number. click performs a button press and opens whatever
 * activity it started, so a test chains screens by passing each result to the next click. The text
 * and rupees helpers read fields, and refused checks a search that must stay on the search screen.
 */
package com.selteza.mparivahan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static com.selteza.mparivahan.AppTestSupport.idleUntil;
import static com.selteza.mparivahan.AppTestSupport.nextStarted;
import static com.selteza.mparivahan.AppTestSupport.playPage;
import static com.selteza.mparivahan.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Road tax from the home screen and a pending transaction, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RoadTaxJobsTest {

    @Before
    public void signIn() throws Exception {
        server();
        // Only the mobile number is set on the signed-in user.
        LoginRequest user = new LoginRequest();
        user.setMobile("9876500044");
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(user);
    }

    /**
     * The activity class is loaded by the name in the intent's component, so whatever screen the
     * app chose is built. asSubclass throws if that class is not an Activity.
     */
    private static Activity open(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    private static Activity click(Activity activity, int id) throws ClassNotFoundException {
        activity.findViewById(id).performClick();
        // Waits up to 15000 ms for a started activity; if none appears, click returns null and the
        // caller's next use of it fails.
        Intent next = nextStarted(activity, 15000);
        return next == null ? null : open(next);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Strips the rupee sign and spaces, so "₹ 255" becomes 255. Text with decimals or any other
     * characters makes parseLong throw.
     */
    private static long rupees(Activity activity, int id) {
        return Long.parseLong(text(activity, id).replace("₹", "").trim());
    }

    private static Activity search(Activity search, String number) throws ClassNotFoundException {
        ((EditText) search.findViewById(R.id.rc_edit)).setText(number);
        return click(search, R.id.search_rc);
    }

    /** The error the number field shows after a search for the number; fails if a screen opened. */
    private static String refused(Activity search, String number) {
        EditText field = search.findViewById(R.id.rc_edit);
        field.setText(number);
        // The old error is cleared first, so the wait below sees this search's error and not an
        // earlier one.
        field.setError(null);
        search.findViewById(R.id.search_rc).performClick();
        // The wait is not asserted, because a missing error shows up as the string "null" in the
        // caller's comparison.
        idleUntil(() -> field.getError() != null, 15000);
        // A refused search must not leave the search screen.
        assertNull(shadowOf(search).getNextStartedActivity());
        return String.valueOf(field.getError());
    }

    @Test
    public void payRoadTaxFromHomeShowsUnpaid() throws Exception {
        Activity home = Robolectric.buildActivity(HomeActivityDesign.class).setup().get();
        Activity roadTax = click(home, R.id.pay_tax);
        Activity search = click(roadTax, R.id.pay_tax_card);

        // An empty number is refused locally with the app's pay-tax error string.
        assertEquals(search.getString(R.string.pay_tax_error), refused(search, ""));
        // An unknown number is refused with a server message that names the number.
        assertEquals("No vehicle is registered as ZZ99ZZ9999.", refused(search, "ZZ99ZZ9999"));

        Activity pay = search(search, "MH14GH2468");
        assertEquals("Sunita Kale", text(pay, R.id.owner_name_txt));
        assertEquals("31-10-2026", text(pay, R.id.tax_upto_txt));
        Spinner modes = pay.findViewById(R.id.tax_mode);
        // The wait confirms that position 2 holds the quarterly mode before the duration is typed.
        modes.setSelection(2);
        idleUntil(() -> "QUARTERLY".equals(modes.getSelectedItem()), 2000);
        ((EditText) pay.findViewById(R.id.custom_duration_txt)).setText("2");
        pay.findViewById(R.id.calculate_tax_card).performClick();
        View result = pay.findViewById(R.id.tax_layout);
        assertTrue(idleUntil(() -> result.getVisibility() == View.VISIBLE, 15000));

        // The new period starts the day after the validity shown above and covers two quarters.
        assertEquals("01-11-2026", text(pay, R.id.tax_from_txt1));
        assertEquals("30-04-2027", text(pay, R.id.tax_upto_txt1));
        // Here the surcharge of 255 is one twentieth of the tax of 5100, and the rebate is zero.
        assertEquals(5100, rupees(pay, R.id.tax_amount_txt));
        assertEquals(255, rupees(pay, R.id.surcharge_txt));
        assertEquals(0, rupees(pay, R.id.rebate_amount_txt));
        long total = rupees(pay, R.id.amount1_txt) + rupees(pay, R.id.amount2_txt);
        // The total shown must equal the sum of the two amount fields, and the same sum is
        // repeated as plain digits in the second total field.
        assertEquals(total, rupees(pay, R.id.amount_txt));
        assertEquals(String.valueOf(total), text(pay, R.id.tax_amount_txt1));

        Activity gateway = click(pay, R.id.payment_card);
        assertTrue(gateway instanceof TestPaymentGatwayActivity);
        // Playing the page leaves the payment unconfirmed, so the pending-status dialog must show.
        playPage((WebView) gateway.findViewById(R.id.web_view));
        Dialog unpaid = ShadowDialog.getLatestDialog();
        assertTrue(unpaid.isShowing());
        assertTrue(text(unpaid, R.id.status_message).startsWith("Your payment is pending"));
    }

    @Test
    public void pendingTransactionPaidAgainShowsUnpaid() throws Exception {
        // Starts on the road-tax screen directly, with no home screen before it.
        Activity roadTax = Robolectric.buildActivity(RoadTax.class).setup().get();
        Activity search = click(roadTax, R.id.check_pending_transaction);
        // On the pending-transaction path, the search opens PendingDetails instead of the pay
        // screen.
        Activity details = search(search, "KA05MN7788");
        assertTrue(details instanceof PendingDetails);
        assertEquals("TXN26092800977", text(details, R.id.transaction_id_txt));
        assertEquals("01-10-2026", text(details, R.id.from_txt));

        Activity gateway = click(details, R.id.cont_pay);
        assertTrue(gateway instanceof TestPaymentGatwayActivity_for_Pending_tractions);
        playPage((WebView) gateway.findViewById(R.id.web_view));
        Dialog unpaid = ShadowDialog.getLatestDialog();
        assertTrue(unpaid.isShowing());
        // On this path the page's reply ends in the failure message, not the pending one.
        assertTrue(text(unpaid, R.id.status_message).startsWith("The payment failed"));
    }

    @Test
    public void aDurationTypedOverAfterTheCalculationBlocksPaymentUntilCalculatedAgain() {
        // The extras give the pay screen its mode list directly, so position 1 in the spinner is
        // the single quarterly mode.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayYourTax.class)
                .putExtra("RC", "MH14GH2468").putExtra("CALLFROM", "PAYTAX").putExtra("BACKHANDLE", "OLD")
                .putStringArrayListExtra("TaxMode_list", new ArrayList<>(Arrays.asList("QUARTERLY")))
                .putExtra("TaxMode_Active_State", 1);
        PayYourTax pay = Robolectric.buildActivity(PayYourTax.class, intent).setup().get();
        Spinner modes = pay.findViewById(R.id.tax_mode);
        modes.setSelection(1);
        idleUntil(() -> modes.getSelectedItemPosition() == 1, 2000);
        EditText duration = pay.findViewById(R.id.custom_duration_txt);
        duration.setText("12");
        pay.findViewById(R.id.calculate_tax_card).performClick();
        assertTrue(idleUntil(() -> pay.findViewById(R.id.tax_layout).getVisibility() == View.VISIBLE, 15000));
        // Full opacity on the payment button marks payment as allowed after a calculation.
        assertEquals(1f, pay.findViewById(R.id.payment_card).getAlpha(), 0f);
        // Typing a new duration alone, without recalculating, must dim the button to 0.2 and hide
        // the result.
        duration.setText("3");
        assertEquals(0.2f, pay.findViewById(R.id.payment_card).getAlpha(), 0f);
        assertEquals(View.GONE, pay.findViewById(R.id.tax_layout).getVisibility());
    }
}
