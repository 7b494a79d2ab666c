/*
 * Binds each fee head to a shared list row with no action buttons.
 */
package com.selteza.mparivahan.shobhitwork.adapter;

import android.content.Context;

import com.selteza.mparivahan.shobhitwork.model.TaxFeeItem;

import java.util.ArrayList;

/** The fee table of a paid receipt: head, then amount + penalty = total. */
public class TaxFeeAdapter extends RowAdapter<TaxFeeItem> {

    public TaxFeeAdapter(Context context, ArrayList<TaxFeeItem> items) {
        super(items);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        TaxFeeItem item = items.get(position);
        // The total is shown as the item holds it and is not summed here, so 500, 50 and 550 read
        // "₹ 500 + ₹ 50 = ₹ 550". Passing no labels hides all three buttons.
        holder.show(item.getDescription(),
                "\u20b9 " + item.getTaxAmount() + " + \u20b9 " + item.getPenalty() + " = \u20b9 " + item.getTotalTax());
    }
}
