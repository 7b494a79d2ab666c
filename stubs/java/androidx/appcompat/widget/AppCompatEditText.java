// Stand-in for the AndroidX name the served OTP field (pinentryedittext 2.0.6) is built on: AndroidX
// AppCompat would be a second copy of the support library this app uses, so the name hands on to the
// support-library class it was renamed from.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AppCompatEditText extends android.support.v7.widget.AppCompatEditText {
    public AppCompatEditText(Context context) {
        super(context);
    }

    public AppCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppCompatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
