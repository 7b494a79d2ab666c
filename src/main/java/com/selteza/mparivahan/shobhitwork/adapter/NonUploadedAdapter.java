/*
 * Lists the documents not yet uploaded. For each row, bind fills a sub-category spinner, restores
 * the choice stored for that row and reports new choices through onSubCategoryPicked. It also
 * shows the picked file name and sends pick-button taps to onSubCategorySelected with the
 * spinner's current choice. Check-box changes go to onNonUploadedDocumentChecked.
 */
package com.selteza.mparivahan.shobhitwork.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.shobhitwork.model.DocumentCategory;

import java.util.ArrayList;
import java.util.HashMap;

/** The documents still to upload: each with its sub-category choice, a pick button and the file picked. */
public class NonUploadedAdapter extends DocumentRowAdapter {

    public interface NonUploadedListener {
        /** The pick button of a row, with the sub-category chosen there. */
        void onSubCategorySelected(int nonUploadedPosition, int subCategorySelectedPosition);

        /** A sub-category chosen: (its position in the spinner, the row). */
        void onSubCategoryPicked(int subCategorySelectedPosition, int nonUploadedPosition);

        void onNonUploadedDocumentChecked(String catId, boolean isChecked);
    }

    private NonUploadedListener listener;
    /**
     * Chosen spinner position by row position, read again on every bind.
     */
    private HashMap<Integer, Integer> subCategorySelections;

    public NonUploadedAdapter(Context context, ArrayList<DocumentCategory> items, HashMap<String, String> fileNames,
                              HashMap<Integer, Integer> subCategorySelections) {
        super(context, items, fileNames);
        this.subCategorySelections = subCategorySelections;
    }

    public void setListener(NonUploadedListener listener) {
        this.listener = listener;
    }

    public void updateSelections(HashMap<String, String> fileNames, HashMap<Integer, Integer> subCategorySelections) {
        // The new maps are only read on the next getView, so a redraw must follow for rows already
        // on screen to change.
        this.fileNames = fileNames;
        this.subCategorySelections = subCategorySelections;
    }

    @Override
    void onChecked(String catId, boolean isChecked) {
        // The listener must be set before any box is touched, because it is called without a
        // check.
        listener.onNonUploadedDocumentChecked(catId, isChecked);
    }

    @Override
    void bind(View row, final int position, String file) {
        final Spinner spinner = (Spinner) row.findViewById(R.id.vs3_doc_sub);
        spinner.setVisibility(View.VISIBLE);
        // The old listener stays off while the new sub-category adapter and the stored choice are
        // set.
        spinner.setOnItemSelectedListener(null);
        spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, items.get(position).getSubCategories()));
        Integer chosen = subCategorySelections.get(position);
        // A stored choice beyond this row's sub-categories is ignored and the spinner keeps its
        // default; false skips the selection animation.
        if (chosen != null && chosen < spinner.getCount()) spinner.setSelection(chosen, false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int sub, long id) {
                listener.onSubCategoryPicked(sub, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ((TextView) row.findViewById(R.id.vs3_doc_file)).setText(file);
        // The selection is read at tap time, so it is the one showing then; the row comes first
        // here but second in onSubCategoryPicked.
        row.findViewById(R.id.vs3_doc_pick).setOnClickListener(v -> listener.onSubCategorySelected(position, spinner.getSelectedItemPosition()));
    }
}
