// Stand-in for the AndroidX name the served OTP field (pinentryedittext 2.0.6) calls: hands on to the
// support-library class it was renamed from.
package androidx.core.view;

import android.view.View;

public final class ViewCompat {
    private ViewCompat() {
    }

    public static int getLayoutDirection(View view) {
        return android.support.v4.view.ViewCompat.getLayoutDirection(view);
    }

    public static int getPaddingStart(View view) {
        return android.support.v4.view.ViewCompat.getPaddingStart(view);
    }

    public static int getPaddingEnd(View view) {
        return android.support.v4.view.ViewCompat.getPaddingEnd(view);
    }
}
