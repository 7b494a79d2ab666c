/*
 * Lists the dashboard's draft applications, one row each, with the application number as title and
 * the registration number as detail. Each row has three buttons that report their row to one
 * VehicleItemClickListener.
 */
package com.selteza.mparivahan.shobhitwork.adapter;

import android.view.View;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.shobhitwork.model.ApplicationItem2;

import java.util.ArrayList;

/** The draft applications of the dashboard, each with its details, continue and withdraw actions. */
public class VehicleListAdapter extends RowAdapter<ApplicationItem2> {

    public interface VehicleItemClickListener {
        void onDetailsClick(View v, int position);

        void onServiceClick(View v, int position);

        void onDisposeClick(View v, int position);
    }

    private VehicleItemClickListener listener;

    public VehicleListAdapter(ArrayList<ApplicationItem2> items) {
        super(items);
    }

    public void setClickListener(VehicleItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final RowHolder holder, int position) {
        holder.show(items.get(position).getApplicationNumber(), items.get(position).getRegistrationNumber(),
                R.string.vs_details, R.string.vs_continue, R.string.vs_withdraw);
        // Each button reads the holder's position when clicked, so a moved or recycled row reports
        // its current index. The first, second and third buttons go to details, continue and
        // withdraw.
        holder.first.setOnClickListener(v -> listener.onDetailsClick(v, holder.getAdapterPosition()));
        holder.second.setOnClickListener(v -> listener.onServiceClick(v, holder.getAdapterPosition()));
        holder.third.setOnClickListener(v -> listener.onDisposeClick(v, holder.getAdapterPosition()));
    }
}
