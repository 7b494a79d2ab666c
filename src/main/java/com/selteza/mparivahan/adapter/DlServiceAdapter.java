package com.selteza.mparivahan.adapter;

import android.content.Context;

import com.selteza.mparivahan.R;

/** The driving licence (DL) services, one row each; a tap opens HelpViewer with TYPE "DL". */
public class DlServiceAdapter extends RcServiceAdapter {

    public DlServiceAdapter(Context context) {
        super(context, "DL", R.array.help_dl_topics);
    }
}
