package com.selteza.mparivahan.shobhitwork.adapter;

import java.util.ArrayList;
import java.util.HashMap;

/** The status of each service of an application: rows of "modulName" and "status". */
public class StatusAdapter extends RowAdapter<HashMap<String, String>> {

    public StatusAdapter(ArrayList<HashMap<String, String>> rows) {
        super(rows);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        holder.show(items.get(position).get("modulName"), items.get(position).get("status"));
    }
}
