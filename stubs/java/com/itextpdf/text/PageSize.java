// Stand-in for iText (AGPL, not to be used): the standard page sizes the app uses, in points.
package com.itextpdf.text;

public final class PageSize {
    public static final Rectangle A4 = new Rectangle(595, 842);
}
