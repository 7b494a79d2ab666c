package com.selteza.mparivahan.api;

import android.content.Context;

/** Receives the reply of an account call made by {@link AccountDeleteApi}. */
public interface ApiResponseListener {

    /** The context the call's request queue is made from. */
    Context getContext();

    /** The reply body of the delete-account call, or the error reply's body, or null when none came. */
    void onDeactivateResponse(String response);
}
