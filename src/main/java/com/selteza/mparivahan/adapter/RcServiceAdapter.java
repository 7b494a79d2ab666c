/*
 * Lists help topics from a string array and opens HelpViewer for the one tapped. The constructor
 * picks the type string and the array, which lets DlServiceAdapter reuse the same rows for DL.
 */
package com.selteza.mparivahan.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.activity.HelpViewer;

/**
 * The registration (RC) services, one row each. A tap opens the service's help page: HelpViewer
 * with TYPE "RC", POSITION the row's place counted from 1, and TITLE the row's text.
 */
public class RcServiceAdapter extends RecyclerView.Adapter<RcServiceAdapter.ViewHolder> {
    private final Context context;
    private final String type;
    private final String[] titles;

    public RcServiceAdapter(Context context) {
        this(context, "RC", R.array.help_rc_topics);
    }

    /**
     * Package-private so that only classes in this package, such as DlServiceAdapter, can pick
     * another type and topic array. The titles are read from resources once, here.
     */
    RcServiceAdapter(Context context, String type, int titles) {
        this.context = context;
        this.type = type;
        this.titles = context.getResources().getStringArray(titles);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.oldhome_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.title.setText(titles[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the holder at tap time, so it is still right after
                // rows move. For the third row, POSITION is 3 and TITLE is titles[2].
                int position = holder.getAdapterPosition();
                Intent intent = new Intent(context, HelpViewer.class);
                intent.putExtra("TYPE", type);
                intent.putExtra("POSITION", position + 1);
                intent.putExtra("TITLE", titles[position]);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ViewHolder(View view) {
            super(view);
            // The root of oldhome_row is itself the TextView, which is why the whole row is cast.
            title = (TextView) view;
        }
    }
}
