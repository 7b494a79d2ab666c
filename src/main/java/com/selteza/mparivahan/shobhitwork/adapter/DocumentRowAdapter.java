/*
 * Base for lists of document categories, one vs3_document_row each. getView sets the row's check
 * box to the category's name and state, then passes the rest of the row to the subclass's bind
 * with the file picked for that position. The ticked state lives in the adapter, keyed by category
 * id, so it survives row reuse, and every change is reported to the subclass's onChecked.
 */
package com.selteza.mparivahan.shobhitwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.shobhitwork.model.DocumentCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/** A list of DMS documents (vs3_document_row): a check box named after the category, kept checked across redraws. */
abstract class DocumentRowAdapter extends BaseAdapter {
    final Context context;
    final ArrayList<DocumentCategory> items;
    HashMap<String, String> fileNames;
    /**
     * Ids of the categories whose box is ticked; two categories with the same id share one tick.
     */
    private final Set<String> checked = new HashSet<>();

    DocumentRowAdapter(Context context, ArrayList<DocumentCategory> items, HashMap<String, String> fileNames) {
        this.context = context;
        this.items = items;
        this.fileNames = fileNames;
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
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) row = LayoutInflater.from(context).inflate(R.layout.vs3_document_row, parent, false);
        final String catId = items.get(position).getCatId();
        CheckBox box = (CheckBox) row.findViewById(R.id.vs3_doc_check);
        // A reused row still carries the listener of the category it showed before; removing it
        // first stops setChecked from recording the change under that old category.
        box.setOnCheckedChangeListener(null);
        box.setText(items.get(position).getCatName());
        box.setChecked(checked.contains(catId));
        box.setOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked) checked.add(catId); else checked.remove(catId);
            onChecked(catId, isChecked);
        });
        // File names are keyed by the position as text, so row 2 looks up "2"; a row with no entry
        // gets "".
        String file = fileNames.get(String.valueOf(position));
        bind(row, position, file == null ? "" : file);
        return row;
    }

    abstract void onChecked(String catId, boolean isChecked);

    /** Binds the rest of the row; file is the name of the file picked for it, or "". */
    abstract void bind(View row, int position, String file);
}
