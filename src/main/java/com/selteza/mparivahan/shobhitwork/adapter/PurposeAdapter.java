/*
 * Lists a draft application's services, one row each, with the description as title and the
 * application and registration numbers as detail. Each row has a single withdraw button that
 * reports its row to one registered listener.
 */
package com.selteza.mparivahan.shobhitwork.adapter;

import android.view.View;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.shobhitwork.model.VehicleItem;

import java.util.ArrayList;

/** The services of a draft application, each with a withdraw action. */
public class PurposeAdapter extends RowAdapter<VehicleItem> {

    public interface ItemClickListener {
        void onPurposeSelected(View view, int position);
    }

    private ItemClickListener listener;

    public PurposeAdapter(ArrayList<VehicleItem> items) {
        super(items);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final RowHolder holder, int position) {
        VehicleItem item = items.get(position);
        holder.show(item.getDescription(), item.getApplicationNo() + "  " + item.getRegistrationNo(), R.string.vs_withdraw);
        // The position is read from the holder when the click happens, so the reported index stays
        // right after rows move. This relies on setItemClickListener having been called first.
        holder.first.setOnClickListener(v -> listener.onPurposeSelected(v, holder.getAdapterPosition()));
    }
}
