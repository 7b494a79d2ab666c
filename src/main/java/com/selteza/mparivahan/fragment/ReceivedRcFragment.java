package com.selteza.mparivahan.fragment;

import com.selteza.mparivahan.R;

/**
 * The RCs other users have shared with the signed-in mobile number (POST mobile to
 * received_rc_url), shown as My RC shows its list.
 */
public class ReceivedRcFragment extends MyRcFragment {
    @Override
    protected int listUrl() {
        return R.string.rcdl_received_rc_url;
    }

    @Override
    protected int emptyMessage() {
        return R.string.rcdl_no_received_rc;
    }
}
