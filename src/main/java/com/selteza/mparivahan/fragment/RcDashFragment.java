package com.selteza.mparivahan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.database.DatabaseHelper;

import java.util.List;

/** The home screen's RC tab: the user's own stored RCs, and a field to find one by number. */
public class RcDashFragment extends DashboardFragment {
    /** The number field of the tab shown last; the home screen clears its error. */
    public static EditText numberInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        numberInput = enableFinder(view, R.string.home_find_saved_rc, R.string.home_no_saved_rc_matches);
        return view;
    }

    @Override
    protected int emptyMessage() {
        return R.string.home_no_saved_rc;
    }

    @Override
    protected void addRows(DatabaseHelper database, List<String[]> rows) {
        addRcRows(database, rows);
    }
}
