package com.selteza.mparivahan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selteza.mparivahan.R;

/** What a registration certificate is and what the app does with it. */
public class RcInformationFragment extends Fragment {
    /** The text shown. */
    protected int text() {
        return R.string.rcdl_rc_information_text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_information, container, false);
        ((TextView) view.findViewById(R.id.information_text)).setText(text());
        return view;
    }
}
