// Stand-in for iText (AGPL, not to be used): a paragraph, handed on to OpenPDF (setAlignment is OpenPDF's).
package com.itextpdf.text;

public class Paragraph extends com.lowagie.text.Paragraph implements Element {

    public Paragraph(String text) {
        super(text);
    }

    public Paragraph(String text, Font font) {
        super(text, font);
    }

    /** Takes this package's Phrase or Paragraph, whose text and font it copies. */
    public Paragraph(com.lowagie.text.Phrase phrase) {
        super(phrase);
    }
}
