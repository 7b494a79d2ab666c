/*
 * Shows a pay-tax receipt's tax lines as a list instead of as a single summary line. When
 * shown(reply) gets a reply carrying a "lines" array, it hides the container of the single
 * particular field and fills the recycler with one row per array element. The constructor hands
 * every view to PayTaxReceiptTask and keeps the particular view and the recycler only for this
 * override.
 */
package com.selteza.mparivahan.tasks;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.task.PayTaxReceiptTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The reprint's receipt fetch: as PayTaxReceiptTask, and the receipt's tax lines (its "lines":
 * particular, period, amount, penalty, total) listed in the recycler in place of the one-line summary.
 */
public class PayTaxTask3 extends PayTaxReceiptTask {
    private final TextView particular;
    private final RecyclerView taxRecycler;

    public PayTaxTask3(Activity activity, TextView transactionNo, TextView receiptNo, TextView vehicleClass, TextView date,
                       TextView vehicleNo, TextView chassisNo, TextView ownerName, TextView particular, TextView period,
                       TextView amount, TextView penalty, TextView total, TextView grandTotal, CardView payTaxCard,
                       CardView pdfDataCard, ImageView stateLogo, TextView header, TextView officeName, TextView logoUrl,
                       TextView stateCode, CardView savePdfCard, LinearLayout scrollView, RecyclerView taxRecycler) {
        super(activity, transactionNo, receiptNo, vehicleClass, date, vehicleNo, chassisNo, ownerName, particular, period, amount,
                penalty, total, grandTotal, payTaxCard, pdfDataCard, stateLogo, header, officeName, logoUrl, stateCode, savePdfCard,
                scrollView);
        this.particular = particular;
        this.taxRecycler = taxRecycler;
    }

    @Override
    protected void shown(JSONObject reply) {
        final JSONArray lines = reply.optJSONArray("lines");
        // If the reply has no "lines" array, the method returns before touching any view, so the
        // single-line layout stays as it is.
        if (lines == null) {
            return;
        }
        ((View) particular.getParent()).setVisibility(View.GONE);
        taxRecycler.setVisibility(View.VISIBLE);
        // The adapter keeps the array read above, so the rows always match that reply and
        // getItemCount is its length.
        taxRecycler.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // The row is inflated with attachToRoot false because the RecyclerView attaches it
                // itself. ViewHolder is abstract, hence the empty anonymous subclass.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_tax_line, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                JSONObject line = lines.optJSONObject(position);
                // The cells array and the fields array are paired by index and must keep the same
                // length and order. For example, i = 2 writes the line's "amount" into
                // line_amount. optString gives "" for a missing key.
                int[] cells = {R.id.line_particular, R.id.line_period, R.id.line_amount, R.id.line_penalty, R.id.line_total};
                String[] fields = {"particular", "period", "amount", "penalty", "total"};
                for (int i = 0; i < cells.length; i++) {
                    ((TextView) holder.itemView.findViewById(cells[i])).setText(line.optString(fields[i]));
                }
            }

            @Override
            public int getItemCount() {
                return lines.length();
            }
        });
    }
}
