/*
 * Shows each fee row of an application as its serial and fee head over the fee amount plus the
 * fine amount, equal to the total.
 */
package com.selteza.mparivahan.shobhitwork.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The fee rows of an application (sr, feeHeadDescr, feeAmount, fineAmount, totalAmount). */
public class FeeAdapter extends RowAdapter<HashMap<String, String>> {

    public FeeAdapter(Context context, List<HashMap<String, String>> rows) {
        // The list is copied, so later changes to the caller's list do not change the rows, though
        // the maps themselves are shared.
        super(new ArrayList<>(rows));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        HashMap<String, String> row = items.get(position);
        // Example: sr "1" and feeHeadDescr "Fee" give "1. Fee"; an absent key shows as "null".
        holder.show(row.get("sr") + ". " + row.get("feeHeadDescr"),
                "\u20b9 " + row.get("feeAmount") + " + \u20b9 " + row.get("fineAmount") + " = \u20b9 " + row.get("totalAmount"));
    }
}
