/*
 * Feeds a list-style view from the given numbers, with the position serving as the item id. A tap
 * reports only the position to FitnessRCSearchActivity, which has to map it back to a list in the
 * same order.
 */
package com.selteza.mparivahan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.activity.FitnessRCSearchActivity;

import java.util.List;

/** The vehicle numbers searched before, one chip each; a tap searches that number again. */
public class RcListAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> numbers;

    public RcListAdapter(Context context, List<String> numbers) {
        this.context = context;
        this.numbers = numbers;
    }

    @Override
    public int getCount() {
        return numbers.size();
    }

    @Override
    public Object getItem(int position) {
        return numbers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view when one is offered; the cast needs sign_rc_history_item's root
        // to be a TextView.
        TextView chip = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.sign_rc_history_item, parent, false));
        chip.setText(numbers.get(position));
        // The listener is set again on every call, so a recycled chip reports its current
        // position, not the one it was first made for.
        chip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FitnessRCSearchActivity.selectHistoryItem(position);
            }
        });
        return chip;
    }
}
