// Stand-in for iText (AGPL, not to be used): a page or box size, handed on to OpenPDF.
package com.itextpdf.text;

public class Rectangle extends com.lowagie.text.Rectangle {

    public Rectangle(float width, float height) {
        super(width, height);
    }
}
