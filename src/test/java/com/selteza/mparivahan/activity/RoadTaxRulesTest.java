/*
 * Checks the rules of the pay-tax screen and of both payment-gateway screens without going through
 * search. payScreen builds PayYourTax directly from intent extras, and choose picks a spinner
 * position and waits until it takes. The gateway tests build each gateway from one shared intent.
 * They then feed the page bridge an encrypted status reply through pageSays, or call the WebView
 * client's SSL error handler. Each gateway test then follows the dialog or the started activity
 * that the status produces.
 */
package com.selteza.mparivahan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selteza.mparivahan.APIController;
import com.selteza.mparivahan.AppTestSupport;
import com.selteza.mparivahan.PayTax_Bank_Status.PayTax_Status_205;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.qrcode.CryptoUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static com.selteza.mparivahan.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pay screen's duration choices and calculation inputs, and the payment page bridge's statuses. */
@RunWith(RobolectricTestRunner.class)
public class RoadTaxRulesTest {

    /**
     * The modes given appear in the spinner from position 1 on, in the order passed.
     */
    private static PayYourTax payScreen(String... modes) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayYourTax.class)
                .putExtra("RC", "MH14GH2468").putExtra("CALLFROM", "PAYTAX").putExtra("BACKHANDLE", "OLD")
                .putStringArrayListExtra("TaxMode_list", new ArrayList<>(Arrays.asList(modes)))
                .putExtra("TaxMode_Active_State", 1);
        return Robolectric.buildActivity(PayYourTax.class, intent).setup().get();
    }

    /**
     * Waits up to 2000 ms for the selection to take, without asserting it.
     */
    private static void choose(PayYourTax pay, int position) {
        Spinner modes = pay.findViewById(R.id.tax_mode);
        modes.setSelection(position);
        idleUntil(() -> modes.getSelectedItemPosition() == position, 2000);
    }

    @Test
    public void durationCodeFollowsTheModeNamedNotItsPosition() {
        PayYourTax pay = payScreen("MONTHLY", "YEARLY");
        choose(pay, 1);
        // MONTHLY at position 1 gives "M", and YEARLY at position 2 gives "Y". Reordering the list
        // must change which position yields which code.
        assertEquals("M", pay.durationCode);
        choose(pay, 2);
        assertEquals("Y", pay.durationCode);
    }

    @Test
    public void calculationNeedsAModeAndADurationAboveZero() {
        PayYourTax pay = payScreen("QUARTERLY");
        EditText duration = pay.findViewById(R.id.custom_duration_txt);
        View calculate = pay.findViewById(R.id.calculate_tax_card);

        // With position 0, which is not a mode, calculate only shows the select-mode toast.
        calculate.performClick();
        assertEquals(pay.getString(R.string.plz_select_taxmodevalue), ShadowToast.getTextOfLatestToast());
        choose(pay, 1);
        calculate.performClick();
        // With a mode but an empty duration, the error goes on the duration field.
        assertEquals(pay.getString(R.string.enter_custom_duration), String.valueOf(duration.getError()));
        duration.setText("0");
        calculate.performClick();
        // Zero is refused with a separate error, so the duration must be above zero.
        assertEquals(pay.getString(R.string.enter_valid_custom_duration), String.valueOf(duration.getError()));
        // After a refused calculation, no result is shown and payment stays dimmed at 0.2.
        assertEquals(View.GONE, pay.findViewById(R.id.tax_layout).getVisibility());
        assertEquals(0.2f, pay.findViewById(R.id.payment_card).getAlpha(), 0f);
    }

    /** Hands the payment page's reply, sealed as the page sends it, to the activity's HtmlViewer bridge. */
    private static void pageSays(Activity gateway, String reply) throws Exception {
        // The reply is encrypted with the app's pay-tax key and wrapped under "encryptedString",
        // the shape the bridge expects from the page.
        JSONObject sealed = new JSONObject().put("encryptedString",
                CryptoUtils.encrypt(reply, APIController.getInstance().payTaxDecriptionkey()));
        AppTestSupport.pageSays(gateway.findViewById(R.id.web_view), sealed.toString());
    }

    private static Intent gatewayIntent(Class<? extends Activity> gateway) {
        // Both gateway classes get this same intent, including CTX "PENDINDTRANSACTION" and the
        // quarterly mode code "Q".
        return new Intent(RuntimeEnvironment.getApplication(), gateway).putExtra("URL", "http://203.0.113.10/citizen/paytax/payment-page")
                .putExtra("CTX", "PENDINDTRANSACTION").putExtra("CALLFROM", "OLD").putExtra("regn_no", "KA05MN7788")
                .putExtra("From", "01-10-2026").putExtra("To", "31-12-2026").putExtra("Payment_date", "28-09-2026")
                .putExtra("amount", "6750").putExtra("tax_mode", "Q");
    }

    @Test
    public void failedStatusShowsItsReasonAndOkReturnsToTheSearch() throws Exception {
        // Both gateway screens must handle a failed status the same way.
        for (Class<? extends Activity> type : Arrays.asList(TestPaymentGatwayActivity.class, TestPaymentGatwayActivity_for_Pending_tractions.class)) {
            Activity gateway = Robolectric.buildActivity(type, gatewayIntent(type)).setup().get();
            // Status 203 is the failure case, and the dialog must show the reply's reason field.
            pageSays(gateway, "{\"status\":203,\"message\":\"Failed\",\"reason\":\"Declined by the bank.\"}");
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Declined by the bank.", ((TextView) dialog.findViewById(R.id.status_message)).getText().toString());
            dialog.findViewById(R.id.ok).performClick();
            Intent back = shadowOf(gateway).getNextStartedActivity();
            assertEquals(FitnessRCSearchActivity.class.getName(), back.getComponent().getClassName());
            // The plain gateway returns with CTX "PAYTAX" even though its intent carried
            // "PENDINDTRANSACTION", so the value sent back is set by the gateway class.
            assertEquals(type == TestPaymentGatwayActivity.class ? "PAYTAX" : "PENDINDTRANSACTION", back.getStringExtra("CTX"));
        }
    }

    @Test
    public void aCertificateErrorEndsThePaymentPagesLoadAndSaysWhy() throws Exception {
        for (Class<? extends Activity> type : Arrays.asList(TestPaymentGatwayActivity.class, TestPaymentGatwayActivity_for_Pending_tractions.class)) {
            Activity gateway = Robolectric.buildActivity(type, gatewayIntent(type)).setup().get();
            // A one-element array lets the anonymous handler record the cancel call.
            boolean[] cancelled = new boolean[1];
            WebView page = gateway.findViewById(R.id.web_view);
            // The handler overrides only cancel, and the SslError passed is null. This checks that
            // the client cancels the load and shows a dialog without reading the error.
            shadowOf(page).getWebViewClient().onReceivedSslError(page, new SslErrorHandler() {
                @Override
                public void cancel() {
                    cancelled[0] = true;
                }
            }, null);
            assertTrue(cancelled[0]);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void pendingStatusOfAPendingTransactionOpensTheStatusScreen() throws Exception {
        Activity gateway = Robolectric.buildActivity(TestPaymentGatwayActivity_for_Pending_tractions.class,
                gatewayIntent(TestPaymentGatwayActivity_for_Pending_tractions.class)).setup().get();
        // Status 205 on the pending-transaction gateway starts the status screen instead of
        // showing a dialog.
        pageSays(gateway, "{\"status\":205,\"message\":\"Pending\",\"reason\":\"Not confirmed yet.\"}");
        Intent next = shadowOf(gateway).getNextStartedActivity();
        assertEquals(PayTax_Status_205.class.getName(), next.getComponent().getClassName());

        Activity status = Robolectric.buildActivity(PayTax_Status_205.class, next).setup().get();
        assertEquals("Not confirmed yet.", ((TextView) status.findViewById(R.id.status_message)).getText().toString());
        // The status screen's details come from the gateway's extras, so they include the
        // registration number.
        assertTrue(((TextView) status.findViewById(R.id.details)).getText().toString().contains("KA05MN7788"));
        status.findViewById(R.id.ok).performClick();
        // OK on the status screen returns to the pending-transaction search.
        assertEquals("PENDINDTRANSACTION", shadowOf(status).getNextStartedActivity().getStringExtra("CTX"));
    }
}
