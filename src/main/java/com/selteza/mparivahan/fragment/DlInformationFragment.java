package com.selteza.mparivahan.fragment;

import com.selteza.mparivahan.R;

/** What a driving licence is and what the app does with it. */
public class DlInformationFragment extends RcInformationFragment {
    @Override
    protected int text() {
        return R.string.rcdl_dl_information_text;
    }
}
