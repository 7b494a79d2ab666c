// Stand-in for iText (AGPL, not to be used): ties a Document to the stream OpenPDF writes the PDF to.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;

import java.io.OutputStream;

public class PdfWriter {
    private final com.lowagie.text.pdf.PdfWriter writer;

    private PdfWriter(com.lowagie.text.pdf.PdfWriter writer) {
        this.writer = writer;
    }

    public static PdfWriter getInstance(Document document, OutputStream out) {
        return new PdfWriter(com.lowagie.text.pdf.PdfWriter.getInstance(document, out));
    }

    /** Closing the document already ends the PDF; this then only closes the stream if still open. */
    public void close() {
        writer.close();
    }
}
