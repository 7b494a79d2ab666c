// Stand-in for the AndroidX name the served OTP field (pinentryedittext 2.0.6) calls: hands on to the
// support-library class it was renamed from.
package androidx.core.content;

import android.content.Context;

public final class ContextCompat {
    private ContextCompat() {
    }

    public static int getColor(Context context, int id) {
        return android.support.v4.content.ContextCompat.getColor(context, id);
    }
}
