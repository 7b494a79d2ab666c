/*
 * Feeds StateItem entries to a spinner through the platform's stock layouts, and ArrayAdapter
 * shows each entry by its toString.
 */
package com.selteza.mparivahan.shobhitwork.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.selteza.mparivahan.shobhitwork.model.StateItem;

import java.util.List;

/** The state spinner's entries, by name. */
public class StateAdapter extends ArrayAdapter<StateItem> {

    public StateAdapter(Context context, List<StateItem> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        // Gives the open list the drop-down row layout instead of the closed view's.
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
