/*
 * Feeds OwnerType entries to a spinner through the platform's stock one-line layouts, and
 * ArrayAdapter shows each entry by its toString.
 */
package com.selteza.mparivahan.shobhitwork.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.selteza.mparivahan.shobhitwork.model.OwnerType;

import java.util.List;

/** The owner-type spinner's entries. */
public class OwnerTypeAdapter extends ArrayAdapter<OwnerType> {

    public OwnerTypeAdapter(Context context, List<OwnerType> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        // Without this call, the open list reuses the closed view's row layout.
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
