package com.selteza.mparivahan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.utility.ChatHeadService;

/**
 * Puts the chat head (ChatHeadService, ROOT "HOME") over the apps the home screen hands the user
 * to, so that a tap on it comes back, and says so in a snackbar on the home screen. The home screen
 * takes the head down again when it resumes.
 */
public class OverlayHelper {
    private final CoordinatorLayout coordinatorLayout;

    public OverlayHelper(Context context, CoordinatorLayout coordinatorLayout) {
        this.coordinatorLayout = coordinatorLayout;
    }

    public void startOverlay(Activity activity) {
        Intent intent = new Intent(activity, ChatHeadService.class);
        intent.putExtra("ROOT", "HOME");
        activity.startService(intent);
        Snackbar.make(coordinatorLayout, R.string.oldhome_chat_head_on, Snackbar.LENGTH_SHORT).show();
    }
}
