/*
 * Feeds the given purpose strings to a spinner, shown as they are in the platform's stock one-line
 * layout.
 */
package com.selteza.mparivahan.shobhitwork.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/** The transfer-purpose spinner's entries (a placeholder first). */
public class PurposeAdapter2 extends ArrayAdapter<String> {

    public PurposeAdapter2(Context context, String[] purposes) {
        super(context, android.R.layout.simple_spinner_item, purposes);
        // Gives the open list the platform's drop-down row instead of the closed view's.
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
