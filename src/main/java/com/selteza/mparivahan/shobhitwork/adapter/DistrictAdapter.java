/*
 * Holds the districts for a spinner, each shown by its toString, and lets the whole list be
 * swapped when another state is picked.
 */
package com.selteza.mparivahan.shobhitwork.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.selteza.mparivahan.shobhitwork.model.DistrictItem;

import java.util.ArrayList;
import java.util.List;

/** The district spinner's entries, by name; refilled when another state is chosen. */
public class DistrictAdapter extends ArrayAdapter<DistrictItem> {

    public DistrictAdapter(Context context, List<DistrictItem> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public void setItems(List<DistrictItem> items) {
        // ArrayAdapter works on the list it was given, so if the caller passed that same list,
        // clear would empty it first; the copy keeps the new entries.
        List<DistrictItem> copy = new ArrayList<>(items);
        // Notifying is paused so that clear and addAll produce a single change notice, sent by the
        // last line.
        setNotifyOnChange(false);
        clear();
        addAll(copy);
        notifyDataSetChanged();
    }
}
