// Stand-in for iText (AGPL, not to be used): a font program loaded from a file by OpenPDF.
package com.itextpdf.text.pdf;

import java.io.IOException;

public class BaseFont {
    public static final String IDENTITY_H = com.lowagie.text.pdf.BaseFont.IDENTITY_H;

    private final com.lowagie.text.pdf.BaseFont font;

    private BaseFont(com.lowagie.text.pdf.BaseFont font) {
        this.font = font;
    }

    public static BaseFont createFont(String name, String encoding, boolean embedded) throws IOException {
        return new BaseFont(com.lowagie.text.pdf.BaseFont.createFont(name, encoding, embedded));
    }

    /** The OpenPDF font, for com.itextpdf.text.Font. */
    public com.lowagie.text.pdf.BaseFont toOpenPdf() {
        return font;
    }
}
