package com.selteza.mparivahan.shobhitwork.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;

/** A list of the vehicle-service screens: one vs_list_row per item, bound by the subclass. */
abstract class RowAdapter<T> extends RecyclerView.Adapter<RowHolder> {
    ArrayList<T> items;

    RowAdapter(ArrayList<T> items) {
        this.items = items;
    }

    public void updateList(ArrayList<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(parent);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
