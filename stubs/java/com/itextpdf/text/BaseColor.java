// Stand-in for iText (AGPL, not to be used): a colour, kept as the AWT colour OpenPDF takes.
package com.itextpdf.text;

public class BaseColor {
    final java.awt.Color color;

    protected BaseColor(java.awt.Color color) {
        this.color = color;
    }
}
