/*
 * Lists the documents already uploaded, one row per DocumentCategory, and passes each row's tick
 * and pick actions to a single UploadedListener. It overrides DocumentRowAdapter's onChecked and
 * bind hooks and can swap the file-name map it was built with.
 */
package com.selteza.mparivahan.shobhitwork.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.shobhitwork.model.DocumentCategory;

import java.util.ArrayList;
import java.util.HashMap;

/** The documents already uploaded: sub-category and file, and a button to pick a replacement. */
public class UploadedAdapter extends DocumentRowAdapter {

    public interface UploadedListener {
        void onUploadedDocumentChecked(String catId, boolean isChecked);

        void onImageRequested(int uploadedPosition);
    }

    private UploadedListener listener;

    public UploadedAdapter(Context context, ArrayList<DocumentCategory> items, HashMap<String, String> fileNames) {
        super(context, items, fileNames);
    }

    public void setListener(UploadedListener listener) {
        this.listener = listener;
    }

    public void updateFileNames(HashMap<String, String> fileNames) {
        // Only swaps the map. Nothing in this method refreshes the rows already shown.
        this.fileNames = fileNames;
    }

    @Override
    void onChecked(String catId, boolean isChecked) {
        listener.onUploadedDocumentChecked(catId, isChecked);
    }

    @Override
    void bind(View row, final int position, String file) {
        DocumentCategory item = items.get(position);
        // Hides the sub-category line because the file line starts with the first sub-category's
        // name, so that list must not be empty. The name is followed by the given file or, when
        // that is empty, the name already uploaded, e.g. "RC: scan.jpg".
        row.findViewById(R.id.vs3_doc_sub).setVisibility(View.GONE);
        ((TextView) row.findViewById(R.id.vs3_doc_file)).setText(item.getSubCategories().get(0).getSubCatName() + ": "
                + (file.isEmpty() ? item.getUploadedFileName() : file));
        // Uses the position captured at bind time, not the holder's current one, so the listener
        // gets the index the row had when it was bound.
        row.findViewById(R.id.vs3_doc_pick).setOnClickListener(v -> listener.onImageRequested(position));
    }
}
