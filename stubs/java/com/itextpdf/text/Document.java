// Stand-in for iText (AGPL, not to be used): a PDF document, written by OpenPDF, whose open, add, close and
// addTitle/addSubject/addAuthor/addCreationDate it inherits.
package com.itextpdf.text;

public class Document extends com.lowagie.text.Document {

    public Document(Rectangle pageSize, float marginLeft, float marginRight, float marginTop, float marginBottom) {
        super(pageSize, marginLeft, marginRight, marginTop, marginBottom);
    }
}
