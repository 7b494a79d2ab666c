/*
 * Loads the own RCs stored on the device in its constructor and keeps them as a fixed list. Later
 * changes to the rc table reach only a newly made adapter, never one that already exists.
 */
package com.selteza.mparivahan.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selteza.mparivahan.database.DatabaseHelper;
import com.selteza.mparivahan.model.RcInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's RC history: the own RCs stored on the device (those the history fetch brought back
 * after sign-in, and those added since), as they were when the adapter was made. One row each:
 * registration number; owner and model.
 */
public class RcHistoryAdapter extends RecyclerView.Adapter<RcHistoryAdapter.ViewHolder> {
    private final Context context;
    private final List<RcInfo> rcs = new ArrayList<>();

    public RcHistoryAdapter(Context context) {
        this.context = context;
        Gson gson = new Gson();
        // The query runs on the calling thread. It keeps only rows with rc_type RC_MY and sorts
        // them by registration number, and Gson turns each row's rc_json back into an RcInfo.
        Cursor cursor = DatabaseHelper.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT rc_json FROM rc WHERE rc_type = ? ORDER BY reg_no", new String[]{String.valueOf(DatabaseHelper.RC_MY)});
        // The finally closes the cursor even when a JSON row fails to parse; the exception still
        // goes on to the caller.
        try {
            while (cursor.moveToNext()) {
                rcs.add(gson.fromJson(cursor.getString(0), RcInfo.class));
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the platform's two-line list row: text1 gets the registration number and text2 the
        // owner and model.
        return new ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RcInfo rc = rcs.get(position);
        holder.number.setText(rc.getRegistrationNo());
        holder.details.setText(rc.getOwnerName() + " · " + rc.getMakerModel());
    }

    @Override
    public int getItemCount() {
        return rcs.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView number, details;

        ViewHolder(View view) {
            super(view);
            number = view.findViewById(android.R.id.text1);
            details = view.findViewById(android.R.id.text2);
        }
    }
}
