/*
 * Lists the services of an application: each row shows the service description over the
 * application and registration numbers, with a Withdraw action whose taps go to the listener along
 * with the row's position.
 */
package com.selteza.mparivahan.shobhitwork.adapter;

import android.view.View;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.shobhitwork.model.ApplicationItem;

import java.util.ArrayList;

/** The services of a submitted application, each with a withdraw action. */
public class ApplicationAdapter2 extends RowAdapter<ApplicationItem> {

    public interface ItemClickListener {
        void onItemClick(View view, int pos);
    }

    private ItemClickListener listener;

    public ApplicationAdapter2(ArrayList<ApplicationItem> items) {
        super(items);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final RowHolder holder, int position) {
        ApplicationItem item = items.get(position);
        holder.show(item.getDescription(), item.getApplicationNumber() + "  " + item.getRegistrationNumber(), R.string.vs_withdraw);
        // The position is read at tap time, so it stays right after rows above are removed; the
        // listener must be set before the first tap.
        holder.first.setOnClickListener(v -> listener.onItemClick(v, holder.getAdapterPosition()));
    }
}
