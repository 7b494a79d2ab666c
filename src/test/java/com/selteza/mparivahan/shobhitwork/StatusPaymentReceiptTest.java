/*
 * Drives the status screen's remaining entries and the receipt flow under Robolectric: adding
 * hypothecation and listing entries for termination, the insurance dialog, fee listing and
 * payment, and finding a paid application's receipt and saving it as a PDF. Each test signs in,
 * starts StatusActivity or the service dashboard, and follows clicks into the activity started
 * next. Each check covers both what the screen shows and what the test server stored, looked up by
 * the application number from saved. Dialog messages are read with dialog and text, and list rows
 * with list and row, which take the expected row count.
 */
package com.selteza.mparivahan.shobhitwork;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.selteza.mparivahan.AppTestSupport;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.model.InsuranceDetails;
import com.selteza.mparivahan.session.SessionManager;
import com.selteza.mparivahan.shobhitwork.activity.FeesDetails;
import com.selteza.mparivahan.shobhitwork.activity.Get_Receipt_Activity;
import com.selteza.mparivahan.shobhitwork.activity.HpothecationTermActivity;
import com.selteza.mparivahan.shobhitwork.activity.HypoAdddition;
import com.selteza.mparivahan.shobhitwork.activity.IssueOfDuplicateInRC;
import com.selteza.mparivahan.shobhitwork.activity.Print_Receipt_After_Payment;
import com.selteza.mparivahan.shobhitwork.activity.StatusActivity;
import com.selteza.mparivahan.shobhitwork.activity.Vechicle_Service_Dashboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.LocalDate;

import static com.selteza.mparivahan.shobhitwork.VehicleServices.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The status screen's hypothecation, insurance and fee entries, and the receipt of a paid application. */
@RunWith(RobolectricTestRunner.class)
public class StatusPaymentReceiptTest {

    @Test
    public void hypothecationAddedThenTheVehiclesEntriesListedForTermination() throws Exception {
        signIn("9876500044");
        Intent status = draftWithServices("KA05MJ4455", "03344", 6, 7);
        Activity statusScreen = Robolectric.buildActivity(StatusActivity.class, status).setup().get();
        statusScreen.findViewById(R.id.hypo_addition).performClick();
        Activity form = next(HypoAdddition.class, statusScreen);
        choose(form.findViewById(R.id.hypothecation_spinner), "HYPOTHECATION");
        type(form, R.id.financer_name_et, "Vijaya Finance Ltd");
        // The unpadded year-month-day entry is shown back zero-padded, as the fromDate assertion
        // below checks.
        type(form, R.id.from_date_et, "2025-6-1");
        type(form, R.id.landmark, "Near Lalbagh");
        address(form, "14 Bank Street", "Bengaluru", "Karnataka", "Bengaluru Urban", "560004");
        form.findViewById(R.id.submit).performClick();
        // Waits up to ten seconds for the details card, which the form shows once the submission
        // has been saved.
        AppTestSupport.idleUntil(() -> form.findViewById(R.id.detailsCv).isShown(), 10000);
        assertEquals(saved("applNo"), ((TextView) form.findViewById(R.id.applicationNo)).getText().toString());
        assertEquals("2025-06-01", ((TextView) form.findViewById(R.id.fromDate)).getText().toString());
        assertEquals("HYPOTHECATION", ((TextView) form.findViewById(R.id.hypothecationType)).getText().toString());
        JsonObject kept = AppTestSupport.server().data().find("hypothecationApplications", "applicationNumber", saved("applNo"));
        // The stored type is a short code, not the spinner label, and the financer district is a
        // number.
        assertEquals("HY", kept.get("hpType").getAsString());
        assertEquals(31, kept.get("fncrDistrict").getAsInt());

        statusScreen.findViewById(R.id.hypo_termination).performClick();
        Activity termination = next(HpothecationTermActivity.class, statusScreen);
        // The termination list has one row, and its title is not the financer added above, so the
        // list comes from entries already recorded for the vehicle.
        assertEquals("Canara Bank, Jayanagar", row(list(termination, R.id.hp_recyclerview, 1), 0, R.id.vs_row_title));
    }

    @Test
    public void insuranceUpdatedWhenItRunsPastToday() throws Exception {
        signIn("9876500044");
        Activity statusScreen = Robolectric.buildActivity(StatusActivity.class, draftWithServices("KA05MJ4455", "03344", 3)).setup().get();
        statusScreen.findViewById(R.id.insurance_detail).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        choose(form.findViewById(R.id.insurance_type), "Comprehensive");
        choose(form.findViewById(R.id.insurance_company), "National Motor Insurance Co");
        ((EditText) form.findViewById(R.id.et_policy)).setText("NMI-PC-2026-1187");
        ((EditText) form.findViewById(R.id.ins_dec_value)).setText("450000");
        // Dates are built from the current year so the test means the same whenever it runs: last
        // year's range lies wholly in the past.
        LocalDate today = LocalDate.now();
        ((EditText) form.findViewById(R.id.et_from)).setText(today.getYear() - 1 + "-1-1");
        ((EditText) form.findViewById(R.id.et_to)).setText(today.getYear() - 1 + "-12-31");
        form.findViewById(R.id.submit).performClick();
        // An end date that is not after today is refused with this message, and the dialog stays
        // open, so the same fields are edited again.
        assertEquals("Insurance up to must be later than insurance from and today.", text(dialog()));

        ((EditText) form.findViewById(R.id.et_to)).setText(today.getYear() + 1 + "-12-31");
        form.findViewById(R.id.submit).performClick();
        assertEquals("Insurance details saved in application number " + saved("applNo") + ".", text(dialog()));
        JsonObject kept = AppTestSupport.server().data().find("insuranceApplications", "applicationNumber", saved("applNo"));
        // Insurance type and company are stored as numeric codes for the labels that were picked.
        assertEquals(1, kept.get("insuranceType").getAsInt());
        assertEquals(12, kept.get("insuranceCompany").getAsInt());
    }

    @Test
    public void insuranceThatRanOutThisYearCanBeUpdatedAgain() throws Exception {
        signIn("9876500044");
        Intent status = draftWithServices("KA05MJ4455", "03344", 3);
        LocalDate today = LocalDate.now();
        InsuranceDetails expired = new InsuranceDetails();
        expired.setSubmitted(true);
        expired.setPolicyNumber("NMI-PC-2025-0042");
        // The stored policy is marked submitted and ended earlier this year, yet the dialog must
        // still offer Submit.
        expired.setInsuranceFrom(today.getYear() - 1 + "-1-1");
        // as the picker writes it (yyyy-M-d), which sorts after today's yyyy-MM-dd as text
        expired.setInsuranceUpTo(today.getYear() + (today.getMonthValue() <= 9 ? "-1-1" : "-9-30"));
        new SessionManager(RuntimeEnvironment.getApplication()).setInsuranceDetails(expired);
        Activity statusScreen = Robolectric.buildActivity(StatusActivity.class, status).setup().get();
        statusScreen.findViewById(R.id.insurance_detail).performClick();
        // A visible Submit means the dialog treated the stored policy as lapsed and open to
        // update.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.submit).getVisibility());
    }

    @Test
    public void feesListedAndTotalledThenThePaymentIsUnpaid() throws Exception {
        signIn("9876500044");
        Intent status = draftWithServices("KA05MJ4455", "03344", 3);
        Activity form = fromStatus(IssueOfDuplicateInRC.class, status, R.id.issue_of_duplicate_rc_textview);
        choose(form.findViewById(R.id.reason_spinner), "THEFT");
        type(form, R.id.police_report_no, "FIR-77/2026");
        type(form, R.id.fir_date, "2026-3-5");
        type(form, R.id.police_station, "Jayanagar");
        form.findViewById(R.id.submit).performClick();
        // Pressing OK on the saved dialog leads back to a status screen, which is reached with
        // next from the form.
        dialog().findViewById(R.id.ok).performClick();
        Activity statusScreen = next(StatusActivity.class, form);
        statusScreen.findViewById(R.id.fee_detail).performClick();
        Activity fees = next(FeesDetails.class, statusScreen);
        // Three fee rows are expected; the row at index 2 is titled with number 3, so titles count
        // from one.
        assertEquals("3. Smart Card Fee", row(list(fees, R.id.reycle_view, 3), 2, R.id.vs_row_title));
        // The total carries the rupee sign and one decimal place, in the form Java prints a
        // double.
        assertEquals("\u20b9 550.0", ((TextView) fees.findViewById(R.id.total_amount)).getText().toString());

        fees.findViewById(R.id.payment_button).performClick();
        // Payment stays pending: the dialog shows that string resource, and the stored payment,
        // found by applNo, is Pending with the same total of 550.
        assertEquals(fees.getString(R.string.ypur_transaction_will_be_in_pending), text(dialog()));
        JsonObject payment = AppTestSupport.server().data().find("servicePayments", "applNo", saved("applNo"));
        assertEquals("Pending", payment.get("status").getAsString());
        assertEquals(550.0, payment.get("amount").getAsDouble(), 0);
    }

    @Test
    public void receiptOfAPaymentFoundByRegistrationAndChassisThenWrittenAsPdf() throws Exception {
        signIn("9876500011");
        Activity dashboard = Robolectric.buildActivity(Vechicle_Service_Dashboard.class).setup().get();
        dashboard.findViewById(R.id.print_receipt).performClick();
        Activity search = next(Get_Receipt_Activity.class, dashboard);
        type(search, R.id.et_registration_number, "12345678");
        type(search, R.id.et_chassis_number, "23456");
        search.findViewById(R.id.btn_submit).performClick();
        // An eight-digit value fails registration-number validation, and the error is shown on the
        // field.
        assertEquals(search.getString(R.string.valid_rc_no), ((EditText) search.findViewById(R.id.et_registration_number)).getError().toString());
        type(search, R.id.et_registration_number, "KA05MJ4455");
        type(search, R.id.et_chassis_number, "03344");
        search.findViewById(R.id.btn_submit).performClick();
        // A registration that has no paid application still opens the receipt screen, which then
        // reports in a dialog that none was found.
        next(Print_Receipt_After_Payment.class, search);
        assertEquals("No paid application found.", text(dialog()));
        // This registration and chassis pair has a paid application in the server's data, so the
        // receipt shows one row and its transaction number.
        type(search, R.id.et_registration_number, "DL3CAB1234");
        type(search, R.id.et_chassis_number, "23456");
        search.findViewById(R.id.btn_submit).performClick();
        Activity receipt = next(Print_Receipt_After_Payment.class, search);
        assertEquals("Change of Address in RC", row(list(receipt, R.id.pp_rv, 1), 0, R.id.vs_row_title));
        assertEquals("TXN26112000871", ((TextView) receipt.findViewById(R.id.pp_trans)).getText().toString());

        receipt.findViewById(R.id.btn_save).performClick();
        // Saving first asks for confirmation; after OK the PDF goes under
        // mparivahan_doc/Payment_PDF in external storage, named with a number that also appears on
        // the page.
        dialog().findViewById(R.id.ok).performClick();
        assertEquals("PDF has been download successfully", text(dialog()));
        File pdf = new File(Environment.getExternalStorageDirectory(), "mparivahan_doc/Payment_PDF/DL26110000101.pdf");
        // Text is pulled from the first page with the PDF library's extractor, and each expected
        // value, including the grand total line, must appear in it.
        String page = new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(1);
        for (String expected : new String[] {"Delhi South Zone Office", "DL26110000101", "TXN26112000871", "Rohan Mehta", "MA3FJEB1S00123456", "Change of Address in RC", "Grand Total is : 400.0"}) {
            assertTrue(expected + " in " + page, page.contains(expected));
        }
    }
}
