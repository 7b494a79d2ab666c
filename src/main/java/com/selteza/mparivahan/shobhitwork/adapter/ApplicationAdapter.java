/*
 * Shows each application as a row with its application and registration numbers and an Open
 * action. It reports three kinds of touch to the listener: a tap on the row, a long press on the
 * row, and a tap on the holder's first view.
 */
package com.selteza.mparivahan.shobhitwork.adapter;

import android.view.View;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.shobhitwork.model.ApplicationItem2;

import java.util.ArrayList;

/** The user's submitted applications: a tap and a long press on a row are reported, "Open" opens one. */
public class ApplicationAdapter extends RowAdapter<ApplicationItem2> {

    public interface ItemClickListener {
        void onItemPressed(View view, int position);

        void onItemOpened(View view, int position);

        void onItemLongPressed(View view, int position);
    }

    private ItemClickListener listener;

    public ApplicationAdapter(ArrayList<ApplicationItem2> items) {
        super(items);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final RowHolder holder, int position) {
        holder.show(items.get(position).getApplicationNumber(), items.get(position).getRegistrationNumber(), R.string.vs_open);
        // The listener field and the position are both read when the touch happens, so
        // setItemClickListener must be called before then; getAdapterPosition gives
        // RecyclerView.NO_POSITION for a row being removed.
        holder.itemView.setOnClickListener(v -> listener.onItemPressed(v, holder.getAdapterPosition()));
        holder.itemView.setOnLongClickListener(v -> {
            listener.onItemLongPressed(v, holder.getAdapterPosition());
            // Returning true consumes the long press, so no tap is reported after it.
            return true;
        });
        holder.first.setOnClickListener(v -> listener.onItemOpened(v, holder.getAdapterPosition()));
    }
}
