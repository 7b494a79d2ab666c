package com.selteza.mparivahan.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.activity.TrafficStatus;
import com.selteza.mparivahan.utility.AppUtils;
import com.selteza.mparivahan.utility.TrafficItem;

import java.util.List;

/**
 * The traffic police services as cards. A tap opens that service's traffic page outside the app,
 * once the overlay permission is there, with the chat head floating over it to come back; the
 * n-th card opens the n-th of the traffic_status_urls.
 */
public class OverlayItemAdapter extends RecyclerView.Adapter<OverlayItemAdapter.ViewHolder> {
    private final Context context;
    private final List<TrafficItem> items;

    public OverlayItemAdapter(Context context, List<TrafficItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.misc_traffic_card, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TrafficItem item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.logo.setImageResource(item.getLogo());
        holder.background.setImageResource(item.getBackground());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept until the permission screen returns, which then calls onOverlayPermissionGranted.
                TrafficStatus.pendingAction = String.valueOf(holder.getAdapterPosition());
                if (((TrafficStatus) context).checkOverlayPermission()) {
                    openTrafficPage((Activity) context, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Opens the page of the card tapped before the overlay permission was asked for. */
    public void onOverlayPermissionGranted(Activity activity) {
        openTrafficPage(activity, Integer.parseInt(TrafficStatus.pendingAction));
    }

    private void openTrafficPage(Activity activity, int position) {
        String url = activity.getResources().getStringArray(R.array.traffic_status_urls)[position];
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            AppUtils.showAlert(activity, activity.getString(R.string.unable_to_open_page), activity.getString(R.string.Ok), "");
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView logo, background;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.traffic_title);
            logo = view.findViewById(R.id.traffic_logo);
            background = view.findViewById(R.id.traffic_background);
        }
    }
}
