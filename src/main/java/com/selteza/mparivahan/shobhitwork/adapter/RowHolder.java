package com.selteza.mparivahan.shobhitwork.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selteza.mparivahan.R;

/** A row of the vehicle-service lists (vs_list_row): a title, a detail line and up to three actions. */
class RowHolder extends RecyclerView.ViewHolder {
    final Button first, second, third;

    RowHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.vs_list_row, parent, false));
        first = (Button) itemView.findViewById(R.id.vs_row_first);
        second = (Button) itemView.findViewById(R.id.vs_row_second);
        third = (Button) itemView.findViewById(R.id.vs_row_third);
    }

    /** Shows the texts and the actions whose labels are given (a string resource each), hiding the others. */
    void show(String title, String detail, int... labels) {
        ((TextView) itemView.findViewById(R.id.vs_row_title)).setText(title);
        ((TextView) itemView.findViewById(R.id.vs_row_detail)).setText(detail);
        Button[] buttons = {first, second, third};
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setVisibility(i < labels.length ? View.VISIBLE : View.GONE);
            if (i < labels.length) buttons[i].setText(labels[i]);
        }
    }
}
