package com.selteza.mparivahan.shobhitwork.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.shobhitwork.model.ApplicationItem2;

import java.util.ArrayList;

/** The draft applications of the dashboard, each with its details, continue and withdraw actions. */
public class VehicleListAdapter extends RecyclerView.Adapter<RowHolder> {

    public interface VehicleItemClickListener {
        void onDetailsClick(View v, int position);

        void onServiceClick(View v, int position);

        void onDisposeClick(View v, int position);
    }

    private ArrayList<ApplicationItem2> items;
    private VehicleItemClickListener listener;

    public VehicleListAdapter(ArrayList<ApplicationItem2> items) {
        this.items = items;
    }

    public void setClickListener(VehicleItemClickListener listener) {
        this.listener = listener;
    }

    public void updateList(ArrayList<ApplicationItem2> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(parent);
    }

    @Override
    public void onBindViewHolder(final RowHolder holder, int position) {
        ApplicationItem2 item = items.get(position);
        holder.title.setText(item.getApplicationNumber());
        holder.detail.setText(item.getRegistrationNumber());
        holder.actions(R.string.vs_details, R.string.vs_continue, R.string.vs_withdraw);
        holder.first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onDetailsClick(v, holder.getAdapterPosition());
            }
        });
        holder.second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onServiceClick(v, holder.getAdapterPosition());
            }
        });
        holder.third.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onDisposeClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
