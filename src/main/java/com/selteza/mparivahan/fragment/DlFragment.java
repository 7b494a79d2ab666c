/*
 * Builds the My DL screen once each time its view is created, from the DL details kept in the
 * local database; a licence stored while the view exists shows only after the view is built again.
 * The card and the hint are chosen by one test, whether a DlInfo is present, and tapping the card
 * hands the licence number to DLDetails.
 */
package com.selteza.mparivahan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.activity.DLDetails;
import com.selteza.mparivahan.database.DatabaseHelper;
import com.selteza.mparivahan.model.DlDetailsResponse;
import com.selteza.mparivahan.model.DlInfo;
import com.selteza.mparivahan.utility.AppUtils;

/**
 * My DL: the licence added to the dashboard (stored in the local database after its birth date
 * was confirmed), or a hint to add one. Tapping the licence opens its details (DLDetails).
 */
public class DlFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dl, container, false);
        // No stored details and stored details without a DlInfo both end up as a null dl, so both
        // cases show the hint.
        DlDetailsResponse stored = DatabaseHelper.getInstance(getActivity()).getDlDetails();
        final DlInfo dl = stored == null ? null : stored.getDlInfo();
        // This line and the next use the same test, so exactly one of the card and the hint is
        // visible.
        view.findViewById(R.id.dl_card).setVisibility(dl == null ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.empty_text).setVisibility(dl == null ? View.VISIBLE : View.GONE);
        if (dl != null) {
            ((TextView) view.findViewById(R.id.dl_name)).setText(dl.getName());
            ((TextView) view.findViewById(R.id.dl_number)).setText(dl.getDlNumber());
            ((TextView) view.findViewById(R.id.dl_class)).setText(dl.getVehicleClass());
            ((TextView) view.findViewById(R.id.dl_valid_till)).setText(AppUtils.formatDate(dl.getValidTill(), "yyyy-MM-dd", "MMM dd, yyyy"));
            ((TextView) view.findViewById(R.id.dl_status)).setText(dl.getStatus());
            // Only a filled card gets a listener, so the hidden card for a missing licence never
            // opens DLDetails.
            view.findViewById(R.id.dl_card).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The extra key "DL_NO" is the name under which DLDetails is given the number;
                    // dl is final so the listener can capture it.
                    startActivity(new Intent(getActivity(), DLDetails.class).putExtra("DL_NO", dl.getDlNumber()));
                }
            });
        }
        return view;
    }
}
