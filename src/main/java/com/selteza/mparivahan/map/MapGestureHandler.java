package com.selteza.mparivahan.map;

import android.app.Activity;
import android.view.MotionEvent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

/**
 * Tells a screen what the user does with a TouchableMapFragment's map: a finger goes down
 * (onTouchDown), moves (onMapMoved), is lifted (onTouchUp) or the touch is cancelled
 * (onGestureCancel), and the map's camera comes to a new place (onMapSettled). onGestureStart,
 * onGestureMove and onGestureEnd are other names of the first three: a screen overrides the ones
 * it uses.
 */
public abstract class MapGestureHandler {

    protected MapGestureHandler(GoogleMap map, TouchableMapFragment fragment, Activity activity) {
        fragment.setTouchListener(new TouchableMapFragment.TouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        onTouchDown();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        onMapMoved();
                        break;
                    case MotionEvent.ACTION_UP:
                        onTouchUp();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        onTouchUp();
                        onGestureCancel();
                        break;
                    default:
                        break;
                }
            }
        });
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                onMapSettled();
            }
        });
    }

    public void onTouchDown() {
        onGestureStart();
    }

    public void onMapMoved() {
        onGestureMove();
    }

    public void onTouchUp() {
        onGestureEnd();
    }

    public void onMapSettled() {
    }

    public void onGestureStart() {
    }

    public void onGestureMove() {
    }

    public void onGestureEnd() {
    }

    public void onGestureCancel() {
    }
}
