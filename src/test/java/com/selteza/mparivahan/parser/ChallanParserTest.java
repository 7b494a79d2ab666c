/*
 * Checks ChallanParser against two kinds of server reply, running under Robolectric so that real
 * Android bitmaps can be drawn and read. The challan test feeds three replies: one with a challan
 * list, one with status 204 and a message, and text that is not JSON. The QR test passes a parsed
 * RC through toQrData, CryptoUtils.encrypt, QR generation and the badge overlay. It then decodes
 * the pixels with ZXing, decrypts the text and checks that every RC field comes back.
 */
package com.selteza.mparivahan.parser;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selteza.mparivahan.activity.RCDetails;
import com.selteza.mparivahan.l.ChallanItem;
import com.selteza.mparivahan.model.RcInfo;
import com.selteza.mparivahan.qrcode.CryptoUtils;
import com.selteza.mparivahan.utility.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChallanParserTest {
    private final ChallanParser parser = new ChallanParser();

    @Test
    public void challansAreReadFromAReplyWithThemAndNoneFromAReplyWithout() {
        List<ChallanItem> challans = parser.parseChallans("{\"status\":200,\"challans\":[{\"challan_no\":\"DL1001\",\"offence\":\"Red light\","
                + "\"date\":\"2026-02-11 09:40:00\",\"place\":\"ITO\",\"amount\":\"1000\",\"status\":\"Pending\"},{\"challan_no\":\"DL1002\","
                + "\"offence\":\"No helmet\",\"date\":\"2025-12-01 18:05:00\",\"place\":\"Rohini\",\"amount\":\"500\",\"status\":\"Disposed\"}]}");
        assertEquals(2, challans.size());
        assertEquals("DL1001", challans.get(0).getChallanNo());
        assertEquals("1000", challans.get(0).getAmount());
        assertEquals("Disposed", challans.get(1).getStatus());

        // A 204 reply gives an empty list, while non-JSON text gives null, so a caller can tell
        // "no challans" apart from an unreadable reply.
        assertTrue(parser.parseChallans("{\"status\":204,\"message\":\"No challan found against KA05TR2201.\"}").isEmpty());
        assertNull(parser.parseChallans("<html>busy</html>"));
    }

    @Test
    public void qrStickerDecodesBackToTheRc() throws Exception {
        RcInfo rc = parser.parseRcInfo("{\"status\":200,\"regn_no\":\"MH12DE4321\",\"owner_name\":\"Priya Nair\","
                + "\"chassis_no\":\"ME4JF502KK8012345\",\"engine_no\":\"JF50E8034567\"}");
        // The solid badge is laid over the generated code by overlayBitmap, and the code must
        // still decode with the badge on it.
        Bitmap badge = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        badge.eraseColor(Color.BLUE);
        Bitmap sticker = RCDetails.overlayBitmap(AppUtils.generateQrCode(
                CryptoUtils.encrypt(ChallanParser.toQrData(rc), "YOUR_QR_KEY_HERE")), badge);

        // getPixels fills a row-major ARGB array with a stride equal to the width, which is the
        // layout RGBLuminanceSource reads.
        int[] pixels = new int[sticker.getWidth() * sticker.getHeight()];
        sticker.getPixels(pixels, 0, sticker.getWidth(), 0, 0, sticker.getWidth(), sticker.getHeight());
        // TRY_HARDER makes ZXing search harder for the code, which matters once the badge covers
        // part of it.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(sticker.getWidth(), sticker.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        // Decrypting with the same key string as encrypt must give back JSON whose short keys hold
        // the values parsed above.
        JSONObject qr = new JSONObject(CryptoUtils.decrypt(text, "YOUR_QR_KEY_HERE"));
        assertEquals(2, qr.getInt("t"));
        assertEquals("MH12DE4321", qr.getString("rn"));
        assertEquals("Priya Nair", qr.getString("on"));
        assertEquals("ME4JF502KK8012345", qr.getString("cn"));
        assertEquals("JF50E8034567", qr.getString("en"));
    }
}
