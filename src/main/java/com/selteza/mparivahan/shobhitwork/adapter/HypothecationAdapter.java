/*
 * Serves one list to both a RecyclerView and a Spinner. On the RecyclerView side, onBindViewHolder
 * reads each item as a map and shows the financer name over the serial number, type and start
 * date. On the Spinner side, getView and getDropDownView show each item's toString in the platform
 * spinner layouts. update replaces the list and notifies the observers the spinner registered.
 */
package com.selteza.mparivahan.shobhitwork.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Hypothecation entries, as both screens that use it show them: the addition screen's type spinner
 * (HypothecationTypeItem entries, by their text) and the termination screen's list of the vehicle's
 * hypothecations (maps of srno, hptype, fncrname, fromDate, one row each).
 */
public class HypothecationAdapter<T> extends RowAdapter<T> implements SpinnerAdapter {
    private final Context context;
    /**
     * Holds the observers registered through the SpinnerAdapter methods; only update notifies
     * them.
     */
    private final DataSetObservable observers = new DataSetObservable();

    public HypothecationAdapter(Context context, ArrayList<T> items) {
        super(items);
        this.context = context;
    }

    public void update(ArrayList<T> items) {
        updateList(items);
        observers.notifyChanged();
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        Map<?, ?> row = (Map<?, ?>) items.get(position);
        // Example: srno 1, hptype "HP" and fncrname "Bank A" give "Bank A" over "1 · HP · " plus
        // the start date; an absent key shows "null".
        holder.show(String.valueOf(row.get("fncrname")),
                row.get("srno") + " · " + row.get("hptype") + " · " + row.get("fromDate"));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return text(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return text(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View text(int position, View convertView, ViewGroup parent, int layout) {
        // A reused view is refilled as it is; an inflated layout must have a TextView as its root,
        // as both platform layouts used here do.
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false));
        view.setText(String.valueOf(items.get(position)));
        return view;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getViewTypeCount() {
        // Every item uses the same kind of view, so the spinner may reuse any row for any
        // position.
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.unregisterObserver(observer);
    }
}
