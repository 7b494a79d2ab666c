package com.selteza.mparivahan.shobhitwork.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.shobhitwork.model.VehicleItem;

import java.util.ArrayList;

/** The services of a draft application, each with a withdraw action. */
public class PurposeAdapter extends RecyclerView.Adapter<RowHolder> {

    public interface ItemClickListener {
        void onPurposeSelected(View view, int position);
    }

    private ArrayList<VehicleItem> items;
    private ItemClickListener listener;

    public PurposeAdapter(ArrayList<VehicleItem> items) {
        this.items = items;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void updateList(ArrayList<VehicleItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(parent);
    }

    @Override
    public void onBindViewHolder(final RowHolder holder, int position) {
        VehicleItem item = items.get(position);
        holder.title.setText(item.getDescription());
        holder.detail.setText(item.getApplicationNo() + "  " + item.getRegistrationNo());
        holder.actions(R.string.vs_withdraw);
        holder.first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onPurposeSelected(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
