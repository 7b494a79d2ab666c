package com.selteza.mparivahan.callback;

import com.selteza.mparivahan.model.DlInfo;

/** Callbacks of the DL look-ups. */
public class DlCallbacks {
    /** Told the licence found, or null when none matched. */
    public interface DlListener {
        void onDlInfo(DlInfo dlInfo);
    }
}
