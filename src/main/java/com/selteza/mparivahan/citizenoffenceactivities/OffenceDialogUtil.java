package com.selteza.mparivahan.citizenoffenceactivities;

import android.app.Activity;

import com.selteza.mparivahan.utility.AppUtils;

/** The offence form's validation messages: a message with the given buttons, as AppUtils shows one. */
class OffenceDialogUtil {

    static void showOffenceMessage(Activity activity, String message, String positive, String negative) {
        AppUtils.showMessage(activity, message, positive, negative);
    }
}
