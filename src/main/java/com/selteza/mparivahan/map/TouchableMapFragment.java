package com.selteza.mparivahan.map;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment that reports the touches on its map before the map handles them, so a screen can
 * keep its scroll view from taking a drag meant for the map (see MapGestureHandler).
 */
public class TouchableMapFragment extends SupportMapFragment {

    public interface TouchListener {
        void onTouch(MotionEvent event);
    }

    private TouchListener touchListener;

    public void setTouchListener(TouchListener listener) {
        touchListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TouchLayout layout = new TouchLayout(inflater.getContext());
        layout.addView(super.onCreateView(inflater, container, savedInstanceState));
        return layout;
    }

    private class TouchLayout extends FrameLayout {
        TouchLayout(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            if (touchListener != null) touchListener.onTouch(event);
            return super.dispatchTouchEvent(event);
        }
    }
}
