// Stand-in for iText (AGPL, not to be used): a CMYK colour (0-255 each), written as CMYK by OpenPDF.
package com.itextpdf.text.pdf;

import com.itextpdf.text.BaseColor;

public class CMYKColor extends BaseColor {

    public CMYKColor(int cyan, int magenta, int yellow, int black) {
        super(new com.lowagie.text.pdf.CMYKColor(cyan, magenta, yellow, black));
    }
}
