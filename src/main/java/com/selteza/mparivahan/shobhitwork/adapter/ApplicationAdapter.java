package com.selteza.mparivahan.shobhitwork.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.shobhitwork.model.ApplicationItem2;

import java.util.ArrayList;

/** The user's submitted applications; "Open" opens one, a long press on a row is reported too. */
public class ApplicationAdapter extends RecyclerView.Adapter<RowHolder> {

    public interface ItemClickListener {
        void onItemPressed(View view, int position);

        void onItemOpened(View view, int position);

        void onItemLongPressed(View view, int position);
    }

    private ArrayList<ApplicationItem2> items;
    private ItemClickListener listener;

    public ApplicationAdapter(ArrayList<ApplicationItem2> items) {
        this.items = items;
    }

    public void setItemClickListener(ItemClickListener listener) {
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
        holder.actions(R.string.vs_open);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemPressed(v, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) listener.onItemLongPressed(v, holder.getAdapterPosition());
                return true;
            }
        });
        holder.first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemOpened(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
