/*
 * Binds ReceiptListResponse receipts into row_receipt cards. On a tap it hands that receipt's
 * fields to TaxReceiptActivity as extras, all taken from the list item with nothing fetched here.
 */
package com.selteza.mparivahan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.activity.TaxReceiptActivity;
import com.selteza.mparivahan.l.ReceiptListResponse;
import com.selteza.mparivahan.utility.AppUtils;

import java.util.List;

/**
 * Shows tax receipts one card each: number, what was paid for, date and amount. A tap opens the
 * receipt (TaxReceiptActivity) with its number as RECNO, its transaction as TID, its vehicle as RC,
 * its date as TDATE and its amount as AMOUNT.
 */
public class ReceiptAdapter extends RecyclerView.Adapter<ReceiptAdapter.Holder> {
    private final Context context;
    private final List<ReceiptListResponse.Receipt> receipts;

    public ReceiptAdapter(Context context, List<ReceiptListResponse.Receipt> receipts) {
        this.context = context;
        this.receipts = receipts;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_receipt, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Final so the click listener made below captures exactly this receipt; a recycled holder
        // gets a new listener on its next bind.
        final ReceiptListResponse.Receipt receipt = receipts.get(position);
        holder.number.setText(receipt.getReceiptNo());
        holder.particular.setText(receipt.getParticular());
        // The card shows the day-month-year date as an abbreviated month, day and year, but TDATE
        // below passes on the stored form unchanged.
        holder.date.setText(AppUtils.formatDate(receipt.getReceiptDate(), "dd-MM-yyyy", "MMM dd, yyyy"));
        // The amount goes through the same rupee string resource as the challan cards, while
        // AMOUNT below carries the raw value.
        holder.amount.setText(context.getString(R.string.rcdl_rupee_amount, receipt.getAmount()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TaxReceiptActivity.class);
                intent.putExtra("RECNO", receipt.getReceiptNo());
                intent.putExtra("TID", receipt.getTransactionNo());
                intent.putExtra("RC", receipt.getRegnNo());
                intent.putExtra("TDATE", receipt.getReceiptDate());
                intent.putExtra("AMOUNT", receipt.getAmount());
                context.startActivity(intent);
                // The slide animation is set only when the context is an Activity; otherwise the
                // start keeps the default transition.
                if (context instanceof Activity) {
                    ((Activity) context).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return receipts.size();
    }

    /**
     * Holds the four text views, looked up once for each inflated card.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView number, particular, date, amount;

        Holder(View view) {
            super(view);
            number = (TextView) view.findViewById(R.id.receipt_no);
            particular = (TextView) view.findViewById(R.id.receipt_particular);
            date = (TextView) view.findViewById(R.id.receipt_date);
            amount = (TextView) view.findViewById(R.id.receipt_amount);
        }
    }
}
