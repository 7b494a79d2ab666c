package com.selteza.mparivahan.utility;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.io.IOException;

/** Fonts and table rows of the receipts and slips the app writes as PDF. */
public class PdfUtils {

    /** The font program in the file (e.g. the copied number.ttf), in the given encoding. */
    public static BaseFont createBaseFont(String path, String encoding, boolean embedded) throws IOException {
        return BaseFont.createFont(path, encoding, embedded);
    }

    public static Font createFont(BaseFont baseFont, float size, int style, BaseColor color) {
        return new Font(baseFont, size, style, color);
    }

    /** Two label / value pairs side by side (labels narrower than values). */
    public static Element createDetailRow(String label1, String value1, String label2, String value2, Font font, boolean border) {
        return row(new float[] {2, 3, 2, 3}, font, border, label1, value1, label2, value2);
    }

    /** An appointment line: date, time slot, counter, service. */
    public static Element createSlotRow(String date, String slot, String counter, String service, Font font, boolean border) {
        return row(new float[] {2, 2, 2, 3}, font, border, date, slot, counter, service);
    }

    /** A fee line: head, amount, penalty, total. */
    public static Element createFeeRow(String head, String amount, String penalty, String total, Font font, boolean border) {
        return row(new float[] {4, 2, 2, 2}, font, border, head, amount, penalty, total);
    }

    private static Element row(float[] widths, Font font, boolean border, String... texts) {
        PdfPTable table = new PdfPTable(texts.length);
        table.setWidthPercentage(100);
        table.setWidths(widths);
        for (String text : texts) {
            PdfPCell cell = new PdfPCell(new Phrase(text == null ? "" : text, font));
            cell.setBorder(border ? Rectangle.BOX : Rectangle.NO_BORDER);
            cell.setPadding(4);
            table.addCell(cell);
        }
        return table;
    }
}
