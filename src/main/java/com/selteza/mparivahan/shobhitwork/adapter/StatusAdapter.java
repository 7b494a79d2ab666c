package com.selteza.mparivahan.shobhitwork.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

/** The status of each service of an application: rows of "modulName" and "status". */
public class StatusAdapter extends RecyclerView.Adapter<RowHolder> {
    private final ArrayList<HashMap<String, String>> rows;

    public StatusAdapter(ArrayList<HashMap<String, String>> rows) {
        this.rows = rows;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(parent);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        holder.title.setText(rows.get(position).get("modulName"));
        holder.detail.setText(rows.get(position).get("status"));
        holder.actions();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
