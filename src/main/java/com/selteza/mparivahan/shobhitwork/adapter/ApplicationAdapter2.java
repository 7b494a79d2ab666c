package com.selteza.mparivahan.shobhitwork.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.shobhitwork.model.ApplicationItem;

import java.util.ArrayList;

/** The services of a submitted application, each with a withdraw action. */
public class ApplicationAdapter2 extends RecyclerView.Adapter<RowHolder> {

    public interface ItemClickListener {
        void onItemClick(View view, int pos);
    }

    private ArrayList<ApplicationItem> items;
    private ItemClickListener listener;

    public ApplicationAdapter2(ArrayList<ApplicationItem> items) {
        this.items = items;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void updateList(ArrayList<ApplicationItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(parent);
    }

    @Override
    public void onBindViewHolder(final RowHolder holder, int position) {
        ApplicationItem item = items.get(position);
        holder.title.setText(item.getDescription());
        holder.detail.setText(item.getApplicationNumber() + "  " + item.getRegistrationNumber());
        holder.actions(R.string.vs_withdraw);
        holder.first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
