package com.selteza.mparivahan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.database.DatabaseHelper;

import java.util.List;

/** The home screen's DL tab: the DLs stored on the device, and a field to find one by number. */
public class DlDashFragment extends DashboardFragment {
    /** The number field of the tab shown last; the home screen clears its error. */
    public static EditText numberInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        numberInput = enableFinder(view, R.string.home_find_saved_dl, R.string.home_no_saved_dl_matches);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (getView() != null && numberInput == getView().findViewById(R.id.dash_number)) {
            numberInput = null;
        }
        super.onDestroyView();
    }

    @Override
    protected int emptyMessage() {
        return R.string.home_no_saved_dl;
    }

    @Override
    protected void addRows(DatabaseHelper database, List<String[]> rows) {
        addDlRows(database, rows);
    }
}
