// Stand-in for the DilatingDotsProgressBar library, which is not served: three dots, one of them grown
// in turn, drawn while the bar is shown.
package com.zl.reik.dilatingdotsprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class DilatingDotsProgressBar extends View {
    private static final int DOTS = 3;
    private static final long STEP_MILLIS = 300;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;

    public DilatingDotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout's dot colour and count attributes are ignored in this stub, which always
        // draws three dots in this colour; the library reads them.
        paint.setColor(0xFF3F51B5);
    }

    public void showNow() {
        running = true;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void hideNow() {
        running = false;
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getHeight() / 2f, getWidth() / (DOTS * 3f));
        int grown = (int) (SystemClock.uptimeMillis() / STEP_MILLIS % DOTS);
        for (int i = 0; i < DOTS; i++) {
            float x = getWidth() / 2f + (i - (DOTS - 1) / 2f) * radius * 3;
            canvas.drawCircle(x, getHeight() / 2f, i == grown ? radius : radius * 0.6f, paint);
        }
        if (running && isShown())
            postInvalidateDelayed(STEP_MILLIS);
    }
}
