// Stand-in for iText (AGPL, not to be used): a run of text in one font, handed on to OpenPDF.
package com.itextpdf.text;

public class Phrase extends com.lowagie.text.Phrase implements Element {

    public Phrase(String text, Font font) {
        super(text, font);
    }
}
