/*
 * Supplies owner categories to a spinner, each shown by its toString, in the platform's closed and
 * drop-down spinner layouts.
 */
package com.selteza.mparivahan.shobhitwork.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.selteza.mparivahan.shobhitwork.model.OwnerCategory;

import java.util.List;

/** The owner-category spinner's entries. */
public class OwnerCategoryAdapter extends ArrayAdapter<OwnerCategory> {

    public OwnerCategoryAdapter(Context context, List<OwnerCategory> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
