// Stand-in for iText (AGPL, not to be used): a font at a size, style and colour, handed on to OpenPDF (BOLD and the other styles are OpenPDF's).
package com.itextpdf.text;

import com.itextpdf.text.pdf.BaseFont;

public class Font extends com.lowagie.text.Font {

    public Font(BaseFont baseFont, float size, int style, BaseColor color) {
        super(baseFont.toOpenPdf(), size, style, color.color);
    }
}
