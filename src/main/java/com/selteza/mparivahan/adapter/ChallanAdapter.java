/*
 * Binds a list of ChallanItem into row_challan cards for a RecyclerView. The list is kept as
 * passed, not copied, so whoever changes it has to tell the adapter through RecyclerView's notify
 * methods.
 */
package com.selteza.mparivahan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.l.ChallanItem;
import com.selteza.mparivahan.utility.AppUtils;

import java.util.List;

/** Shows challans one card each: number, date, offence, place, amount and status (pending in red). */
public class ChallanAdapter extends RecyclerView.Adapter<ChallanAdapter.Holder> {
    private final Context context;
    private final List<ChallanItem> challans;

    public ChallanAdapter(Context context, List<ChallanItem> challans) {
        this.context = context;
        this.challans = challans;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_challan, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ChallanItem challan = challans.get(position);
        holder.number.setText(challan.getChallanNo());
        // The stored time is read as year-month-day with a 24-hour clock. It is shown as an
        // abbreviated month, day and year, followed by a 12-hour time with AM/PM.
        holder.date.setText(AppUtils.formatDate(challan.getDate(), "yyyy-MM-dd HH:mm:ss", "MMM dd, yyyy hh:mm a"));
        holder.offence.setText(challan.getOffence());
        holder.place.setText(challan.getPlace());
        // The amount is placed into the rcdl_rupee_amount string resource rather than shown bare.
        holder.amount.setText(context.getString(R.string.rcdl_rupee_amount, challan.getAmount()));
        holder.status.setText(challan.getStatus());
        // The literal is the receiver of equalsIgnoreCase, so a null status gets the active colour
        // instead of throwing. Any letter case of "pending" turns red.
        holder.status.setTextColor(context.getResources().getColor(
                "Pending".equalsIgnoreCase(challan.getStatus()) ? R.color.rcdl_pending : R.color.rcdl_active));
    }

    @Override
    public int getItemCount() {
        return challans.size();
    }

    /**
     * Looks up the six text views once for each inflated card, so binding only has to set their
     * text.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView number, date, offence, place, amount, status;

        Holder(View view) {
            super(view);
            number = (TextView) view.findViewById(R.id.challan_no);
            date = (TextView) view.findViewById(R.id.challan_date);
            offence = (TextView) view.findViewById(R.id.challan_offence);
            place = (TextView) view.findViewById(R.id.challan_place);
            amount = (TextView) view.findViewById(R.id.challan_amount);
            status = (TextView) view.findViewById(R.id.challan_status);
        }
    }
}
