package com.selteza.mparivahan.k;

/** Told when the user moves on past the last page of a walkthrough. */
public interface OnFinishListener {

    void onFinish();
}
