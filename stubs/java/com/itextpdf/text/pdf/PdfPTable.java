// Stand-in for iText (AGPL, not to be used): a table of cells, laid out by OpenPDF (addCell, setWidthPercentage and
// setWidths are OpenPDF's).
package com.itextpdf.text.pdf;

import com.itextpdf.text.Element;

public class PdfPTable extends com.lowagie.text.pdf.PdfPTable implements Element {

    public PdfPTable(int columns) {
        super(columns);
    }
}
