/*
 * Specialises DashboardFragment to RC rows. addRows fills them through addRcRows, emptyMessage
 * supplies the empty text, and onCreateView adds a finder field and row clicks that open
 * RCDetails. The finder field is kept in the static numberInput so the home screen can reach it.
 */
package com.selteza.mparivahan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.activity.RCDetails;
import com.selteza.mparivahan.database.DatabaseHelper;

import java.util.List;

/**
 * The home screen's RC tab: the user's own stored RCs, each opening RCDetails, and a field to find
 * one by number.
 */
public class RcDashFragment extends DashboardFragment {
    /** The number field of the tab shown last; the home screen clears its error. */
    public static EditText numberInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // enableFinder returns the number field, which is published for the home screen.
        numberInput = enableFinder(view, R.string.home_find_saved_rc, R.string.home_no_saved_rc_matches);
        ((ListView) view.findViewById(R.id.dash_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                Intent intent = new Intent(getActivity(), RCDetails.class);
                // Element 0 of the row array is the registration number.
                intent.putExtra("RC_NO", ((String[]) parent.getItemAtPosition(position))[0]);
                intent.putExtra("RC_STATUS", 0);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cleared only while the static still points to this view's field. Another tab's newer
        // field may have replaced it, and clearing that would lose it.
        if (getView() != null && numberInput == getView().findViewById(R.id.dash_number)) {
            numberInput = null;
        }
        super.onDestroyView();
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
