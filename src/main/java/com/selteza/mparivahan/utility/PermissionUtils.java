package com.selteza.mparivahan.utility;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.selteza.mparivahan.R;

/** Runtime permissions: when to explain one, and what to say when one is refused. */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    /** True when the user refused the permission before but may still be asked (so the reason is worth showing). */
    public static boolean shouldShowPermissionDialog(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /** Tells the user that saving the receipt needs the storage permission. */
    public static void onPermissionDenied(Context context, String permission) {
        Toast.makeText(context, context.getString(R.string.receipt_storage_permission), Toast.LENGTH_SHORT).show();
    }
}
