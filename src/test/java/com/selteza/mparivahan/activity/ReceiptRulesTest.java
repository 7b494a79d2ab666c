/*
 * Drives the receipt screens under Robolectric and checks what they produce: the decoded text of
 * the QR image, the text and embedded image of the saved PDF, and the NOC screenshot file along
 * with the view intent that opens it. Each test builds a receipt activity from string extras
 * through start. It then polls with idleUntil for the asynchronous QR drawing, file writing or
 * dialog before reading results. setUp runs before every test, so the server is in place and
 * external-storage writes are granted before any screen tries to save.
 */
package com.selteza.mparivahan.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.selteza.mparivahan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.selteza.mparivahan.AppTestSupport.idleUntil;
import static com.selteza.mparivahan.AppTestSupport.server;
import static com.selteza.mparivahan.activity.ReceiptJobsTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The receipt's QR text, the PDF it saves, and the NOC receipt's screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiptRulesTest {

    @Before
    public void setUp() throws Exception {
        // Obtains the test server before any receipt activity is built, so the screens have
        // something to call; the returned object is not needed here.
        server();
        // Granted up front because the PDF and screenshot tests write under external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Extras are flat key/value pairs, so ("RECNO", "A", "TID", "B") puts two extras. An odd count
     * throws ArrayIndexOutOfBoundsException at extras[i + 1]. setup() carries the activity through
     * create, start and resume before it is returned.
     */
    private static <T extends Activity> T start(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The QR image is polled for up to 5000 ms because it is not yet set when setup() returns. The
     * cast assumes the image view ends up holding a BitmapDrawable.
     */
    private static Bitmap qr(Activity receipt) {
        ImageView view = receipt.findViewById(R.id.qr_logo);
        assertTrue(idleUntil(() -> view.getDrawable() != null, 5000));
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** The text of the receipt's QR code (the test needs native graphics). */
    static String qrText(Activity receipt) throws Exception {
        // getPixels with stride equal to the width fills the array row by row as ARGB ints, which
        // is the layout RGBLuminanceSource reads. HybridBinarizer then thresholds it for
        // QRCodeReader, whose decode throws if no code is found.
        Bitmap qr = qr(receipt);
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
    }

    @Test
    public void qrHoldsTheReceiptsLabelledFieldsWithTheNumberTrimmed() throws Exception {
        // The RC extra carries surrounding spaces, and the expected text has them removed. The
        // whole JSON string is compared, so key order and the labels' trailing spaces must match
        // exactly.
        String text = qrText(start(ReprintReceiptActivity.class, "RECNO", "KA5R26000412", "TID", "TXN26070200412",
                "RC", " KA05MN7788 ", "TDATE", "02-07-2026", "AMOUNT", "6750", "CALLFROM", "REPRINT"));
        assertEquals("{\"Registration No: \":\"KA05MN7788\",\"Transaction Id: \":\"TXN26070200412\",\"Receipt No: \":"
                + "\"KA5R26000412\",\"Receipt Date: \":\"02-07-2026\",\"Receipt Amount: \":\"6750\"}", text);
    }

    @Test
    public void savedPdfHoldsTheReceiptAsShownAndItsQr() throws Exception {
        TaxReceiptActivity receipt = start(TaxReceiptActivity.class, "RECNO", "MH14R25003307", "TID", "TXN25102903307",
                "RC", "MH14GH2468");
        // The save button must be visible before it is clicked.
        assertTrue(shows(receipt, R.id.save_pdf));
        // Called only to wait until the QR image is drawn, so the PDF is written with it.
        qr(receipt);
        receipt.findViewById(R.id.save_pdf).performClick();
        // The file name is built from the receipt number extra.
        File pdf = new File(Environment.getExternalStorageDirectory(), "mParivahan/Receipt_MH14R25003307.pdf");
        assertTrue(idleUntil(pdf::exists, 15000));
        // Waits for the confirmation dialog so the save has finished before the file is read; the
        // result of the wait itself is not asserted.
        idleUntil(() -> ReceiptJobsTest.dialogMessage() != null && ReceiptJobsTest.dialogMessage().startsWith("Receipt saved"), 5000);

        PdfReader reader = new PdfReader(pdf.getPath());
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        for (String line : new String[] {"Transport Department, Government of Maharashtra", "Receipt No: MH14R25003307",
                "Transaction No: TXN25102903307", "Owner: Sunita Kale", "Period: 01-11-2025 to 31-10-2026", "Total: 9696"}) {
            // The message carries the whole extracted page text, so a failure shows what was
            // actually written.
            assertTrue(line + " in " + text, text.contains(line));
        }
        // An XObject dictionary in the first page's resources shows the page holds at least one
        // embedded object, such as the QR image.
        PdfDictionary resources = reader.getPageN(1).getAsDict(PdfName.RESOURCES);
        assertNotNull(resources.getAsDict(PdfName.XOBJECT));
        reader.close();
    }

    @Test
    public void nocReceiptSavesAScreenshotAndOpensIt() throws Exception {
        NOCReceiptActivity receipt = start(NOCReceiptActivity.class, "RCPT_DT", "20-11-2026", "RCPT_NO", "DL3R26000871",
                "TR_ID", "TXN26112000871", "RCPT_AMT", "400", "OW_NAME", "Rohan Mehta", "RC", "DL3CAB1234",
                "MM", "Honda City", "REG_DATE", "14-03-2019");
        // The date extra, given as day-month-year with dashes, is expected back with an
        // abbreviated month name, then the day and year.
        assertEquals("Nov 20, 2026", ((android.widget.TextView) receipt.findViewById(R.id.receipt_date_txt)).getText().toString());
        receipt.findViewById(R.id.save_receipt_card).performClick();
        File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/mParivahan").listFiles();
        // Exactly one file is expected in the folder after one click.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith("NOC.jpg"));
        Bitmap shot = BitmapFactory.decodeFile(saved[0].getPath());
        // A screenshot as wide as the decor view shows the whole window was captured, not just one
        // card.
        assertEquals(receipt.getWindow().getDecorView().getWidth(), shot.getWidth());

        // OK on the confirmation dialog is what starts the viewer intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        Intent view = shadowOf(receipt).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is handed out as a content URI under the app's provider authority and its
        // receipts path, ending in the saved file's name.
        assertEquals("content://com.selteza.mparivahan.provider/app_receipts/" + saved[0].getName(), view.getData().toString());
    }
}
