// Stand-in for iText (AGPL, not to be used): the element type and its alignment constants, taken from OpenPDF, which does the real writing.
package com.itextpdf.text;

public interface Element extends com.lowagie.text.Element {
}
