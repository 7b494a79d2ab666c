/*
 * Runs four server-backed services end to end: fitness fee, change of address, duplicate RC and
 * NOC. Each test opens the service's menu, taps a card, types a registration number into the
 * search screen and opens whatever screen the search starts. It then fills the form and pays
 * through the test gateway, whose page is played and whose unpaid-result dialog text is returned.
 * Screens are only reached through started intents, so every step follows the app's own
 * navigation. Records the server stored are read back to check what was sent.
 */
package com.selteza.mparivahan.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.task.AuthorityData;
import com.selteza.mparivahan.task.LookupData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import static com.selteza.mparivahan.AppTestSupport.idleUntil;
import static com.selteza.mparivahan.AppTestSupport.nextStarted;
import static com.selteza.mparivahan.AppTestSupport.playPage;
import static com.selteza.mparivahan.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fitness fee, change of address, duplicate RC and NOC from their menus, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

    @Before
    public void startServer() throws Exception {
        server();
    }

    /**
     * Resolves the class named in the intent's component and builds it through Robolectric's full
     * setup (create, start, resume, visible). The test therefore gets whatever screen the app
     * chose. A null intent fails here with a NullPointerException.
     */
    private static Activity open(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /**
     * Returns the next activity the screen starts after the click, with 15000 passed as
     * nextStarted's limit. The result can be null if nothing starts, as SplashActivityTest's
     * offline case shows.
     */
    private static Intent clickFor(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return nextStarted(activity, 15000);
    }

    private static Activity click(Activity activity, int id) throws ClassNotFoundException {
        return open(clickFor(activity, id));
    }

    /** The menu's card opens the search, which is given the number and searched. */
    private static Intent search(Class<? extends Activity> menu, int card, String number) throws ClassNotFoundException {
        // The menu is built without an intent, so each search starts from a fresh menu screen.
        Activity search = click(Robolectric.buildActivity(menu).setup().get(), card);
        ((EditText) search.findViewById(R.id.rc_edit)).setText(number);
        // Returns the intent rather than a built activity, so callers can either open it or only
        // inspect its class and extras, as the reprint check does.
        return clickFor(search, R.id.search_rc);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void pick(Activity activity, int spinner, int position) {
        Spinner list = activity.findViewById(spinner);
        // setSelection alone does not run the selection listener at once. The idle below lets the
        // listener and any lookup it starts run before the next step.
        list.setSelection(position);
        // The condition is never true, so this call only lets queued work run for the given 300.
        idleUntil(() -> false, 300);
    }

    private static void set(Activity activity, int field, String value) {
        ((EditText) activity.findViewById(field)).setText(value);
    }

    /** Pays on the screen, plays the gateway's page and gives the reason of the unpaid result; the transaction in txn[0]. */
    private static String payUnpaid(Activity screen, int payButton, String[] txn) throws Exception {
        // The pay click must start the test gateway. Its URL extra carries the transaction number
        // as the transaction_no query parameter, which is kept in txn[0] so callers can find the
        // stored transaction.
        Activity gateway = click(screen, payButton);
        assertTrue(gateway instanceof TestPaymentGatwayActivity);
        txn[0] = Uri.parse(gateway.getIntent().getStringExtra("URL")).getQueryParameter("transaction_no");
        // After the page is played, the latest dialog must be the unpaid-result dialog and must
        // still be showing; its status message is the result.
        playPage((WebView) gateway.findViewById(R.id.web_view));
        Dialog unpaid = ShadowDialog.getLatestDialog();
        assertTrue(unpaid.isShowing());
        return ((TextView) unpaid.findViewById(R.id.status_message)).getText().toString();
    }

    @Test
    public void fitnessFeeInAnotherStateIsPaidUnpaid() throws Exception {
        Activity fitness = open(search(FitnessTax.class, R.id.pay_tax_card, "MH14GH2468"));
        assertTrue(fitness instanceof FitnessDetailsActivity);
        assertEquals("Sunita Kale", text(fitness, R.id.owner_name_txt));
        assertEquals("Jun 17, 2027", text(fitness, R.id.fitness_valid_upto_txt));
        // Authority codes load in the background, so the wait ensures the list is filled before
        // the other-state choice below.
        assertTrue(idleUntil(() -> AuthorityData.authorityCodes.contains("MH14"), 10000));

        fitness.findViewById(R.id.other).performClick();
        // With position 0 picked, calculating is refused with the select-state toast, so position
        // 0 counts as no state chosen.
        pick(fitness, R.id.state_spinner, 0);
        fitness.findViewById(R.id.calculate_card).performClick();
        assertEquals("Please select state.", ShadowToast.getTextOfLatestToast());
        // Picking DL starts an RTO lookup, so DL3 must appear in rtoCodes before its index is
        // used. indexOf would give -1 for a code not yet loaded.
        pick(fitness, R.id.state_spinner, LookupData.stateCodes.indexOf("DL"));
        assertTrue(idleUntil(() -> LookupData.rtoCodes.contains("DL3"), 10000));
        pick(fitness, R.id.rto_spinner, LookupData.rtoCodes.indexOf("DL3"));
        pick(fitness, R.id.insurance_type_spinner, 1);
        pick(fitness, R.id.insurance_company_spinner, LookupData.insuranceCompanyCodes.indexOf("WGA"));
        set(fitness, R.id.insurance_policy_number_et, "WGA-CV-55120871");

        fitness.findViewById(R.id.calculate_card).performClick();
        // The payment card appears only after the fee comes back. The amounts then add up as 800 +
        // 150 = 950, with the 150 row shown under the parking-fee head.
        assertTrue(idleUntil(() -> fitness.findViewById(R.id.payment_card).getVisibility() == View.VISIBLE, 15000));
        assertEquals("₹ 800", text(fitness, R.id.fee_amount_txt));
        assertEquals(View.VISIBLE, fitness.findViewById(R.id.parking_fee_head).getVisibility());
        assertEquals("₹ 150", text(fitness, R.id.total_amont_txt2));
        assertEquals("₹ 950", text(fitness, R.id.total_amount_txt));
        // A fresh one-element array is passed because the transaction number is not needed here.
        assertTrue(payUnpaid(fitness, R.id.payment_card, new String[1]).startsWith("Your payment is pending"));
    }

    @Test
    public void changeOfAddressIsSubmittedOnceComplete() throws Exception {
        Activity address = open(search(ChangeAddressTax.class, R.id.pay_tax_card, "DL3CAB1234"));
        assertTrue(address instanceof ChangeofAddressActivity);
        assertEquals("₹ 400", text(address, R.id.total_amount_txt));
        set(address, R.id.with_effect_from_et, LocalDate.now().minusDays(5).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")));
        set(address, R.id.c_house_no_street_name_et, "C-44, Lajpat Nagar II");
        // The with-effect-from date (five days ago, dd-MM-yyyy) and the house number are set, but
        // village/town is still empty. Submit must show the enter-village toast and start no
        // activity.
        address.findViewById(R.id.submit_card).performClick();
        assertEquals(address.getString(R.string.enter_vill), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(address).getNextStartedActivity());

        set(address, R.id.c_village_town_city_et, "New Delhi");
        set(address, R.id.c_landmark_police_station_et, "Lajpat Nagar police station");
        set(address, R.id.c_pin_code_et, "110024");
        pick(address, R.id.c_state_spinner, 1);
        ((CheckBox) address.findViewById(R.id.same_as_current_addr_cb)).setChecked(true);
        // Lets the listeners of the state spinner and of the same-as-current checkbox run before
        // submit.
        idleUntil(() -> false, 300);
        // Once the form is complete, the same submit card leads to the payment gateway.
        assertTrue(payUnpaid(address, R.id.submit_card, new String[1]).startsWith("Your payment is pending"));
    }

    @Test
    public void duplicateRcIsPaidUnpaidThenPendingAndReprintCardsReachTheirScreens() throws Exception {
        Activity duplicate = open(search(DuplicateRCTax.class, R.id.pay_tax_card, "DL8SBX0099"));
        assertTrue(duplicate instanceof DuplicateRCDetailsActivity);
        assertEquals("₹ 400", text(duplicate, R.id.total_amount_txt));
        // With reason position 4 picked and the reason text empty, the pay click is refused with
        // the enter-reason toast.
        pick(duplicate, R.id.reason, 4);
        duplicate.findViewById(R.id.payment_card).performClick();
        assertEquals(duplicate.getString(R.string.enter_reason), ShadowToast.getTextOfLatestToast());
        set(duplicate, R.id.reason_et, "Faded by water");
        String[] txn = new String[1];
        assertTrue(payUnpaid(duplicate, R.id.payment_card, txn).startsWith("Your payment is pending"));
        // The server keeps the transaction under the number taken from the gateway URL. Its
        // details carry the typed reason, which shows the text was sent with the payment.
        assertEquals("Faded by water", server().data().find("taxTransactions", "transactionNo", txn[0])
                .getAsJsonObject("details").get("reason").getAsString());

        // A second search on the same number, through the pending-transaction card, reaches the
        // pending screen showing the transaction left unpaid above.
        Activity pending = open(search(DuplicateRCTax.class, R.id.check_pending_transaction, "DL8SBX0099"));
        assertTrue(pending instanceof PendingDetails);
        assertEquals(txn[0], text(pending, R.id.transaction_id_txt));
        // The reprint search uses another number. Only the started intent is checked, by its class
        // name string and its CALLFROM extra; the reprint screen is not built.
        Intent reprint = search(DuplicateRCTax.class, R.id.reprint_receipt, "KA05MN7788");
        assertEquals("com.selteza.mparivahan.activity.ReprintReceiptActivity", reprint.getComponent().getClassName());
        assertEquals("REPRINTDUPRC", reprint.getStringExtra("CALLFROM"));
    }

    @Test
    public void nocToAnotherStatesAuthorityIsPaidUnpaid() throws Exception {
        Activity noc = open(search(NOCTax.class, R.id.pay_tax_card, "MH12DE4321"));
        assertTrue(noc instanceof NOCDetailsActivity);
        assertEquals("Deccan Co-operative Bank", text(noc, R.id.financer_txt));
        assertEquals("22-08-2019", text(noc, R.id.hypo_from_txt));
        // The payment card becomes visible only once the fee details load, so the description and
        // the 800 total are read after that.
        assertTrue(idleUntil(() -> noc.findViewById(R.id.payment_card).getVisibility() == View.VISIBLE, 15000));
        assertEquals("Issue of NOC and Hypothecation Termination", text(noc, R.id.description_txt));
        assertEquals("₹ 800", text(noc, R.id.total_amount_txt));

        // Position 17 of the destination-state list starts an authority lookup. KA05 must be
        // loaded before its index is picked.
        pick(noc, R.id.state_to, 17);
        assertTrue(idleUntil(() -> AuthorityData.authorityCodes.contains("KA05"), 10000));
        pick(noc, R.id.authority_spinner, AuthorityData.authorityCodes.indexOf("KA05"));
        assertTrue(payUnpaid(noc, R.id.payment_card, new String[1]).startsWith("Your payment is pending"));
    }

    @Test
    public void nocTerminationKeepsThePickedDate() throws Exception {
        Activity noc = open(search(NOCTax.class, R.id.pay_tax_card, "MH12DE4321"));
        // The termination card opens a date picker. A date three days back is set, with one
        // subtracted because updateDate takes a zero-based month, and then confirmed.
        noc.findViewById(R.id.terminate_card1).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate day = LocalDate.now().minusDays(3);
        picker.getDatePicker().updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the picker closes, a confirmation AlertDialog follows, and its positive button is
        // the step that makes the date appear.
        idleUntil(() -> ShadowDialog.getLatestDialog() != picker, 2000);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String picked = day.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        // The picked date must be shown in the dd-MM-yyyy pattern.
        assertTrue(idleUntil(() -> picked.equals(text(noc, R.id.upto_terminate_txt)), 2000));
    }
}
