// Stand-in for iText (AGPL, not to be used): a table cell, laid out by OpenPDF (setBorder with Rectangle.NO_BORDER or
// BOX, setHorizontalAlignment, setPadding are OpenPDF's).
package com.itextpdf.text.pdf;

public class PdfPCell extends com.lowagie.text.pdf.PdfPCell {

    /** Takes a com.itextpdf.text Phrase or Paragraph. */
    public PdfPCell(com.lowagie.text.Phrase phrase) {
        super(phrase);
    }
}
