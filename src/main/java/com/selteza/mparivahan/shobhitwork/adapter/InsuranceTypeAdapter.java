/*
 * Supplies insurance types to a spinner, each shown by its toString, in the platform's closed and
 * drop-down spinner layouts.
 */
package com.selteza.mparivahan.shobhitwork.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.selteza.mparivahan.shobhitwork.model.InsuranceType;

import java.util.List;

/** The insurance type spinner's entries, by name. */
public class InsuranceTypeAdapter extends ArrayAdapter<InsuranceType> {

    public InsuranceTypeAdapter(Context context, List<InsuranceType> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
