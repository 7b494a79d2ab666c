/*
 * Binds each hypothecation to a shared list row without action buttons, with the financer as title
 * and the other three values joined by middle dots.
 */
package com.selteza.mparivahan.shobhitwork.adapter;

import android.content.Context;

import com.selteza.mparivahan.shobhitwork.model.HypothecationDetails;

import java.util.ArrayList;

/** The vehicle's hypothecations offered for continuation: financer, serial, type and from date. */
public class TermAdapter extends RowAdapter<HypothecationDetails> {

    public TermAdapter(Context context, ArrayList<HypothecationDetails> items) {
        super(items);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        HypothecationDetails item = items.get(position);
        // Giving no labels hides every button of the row, e.g. "1 · HP · 01-01-2020" as the
        // detail.
        holder.show(item.getFinancerName(), item.getSerial() + " · " + item.getType() + " · " + item.getFromDate());
    }
}
