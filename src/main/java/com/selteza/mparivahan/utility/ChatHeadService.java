package com.selteza.mparivahan.utility;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.activity.HomeActivityDesign;
import com.selteza.mparivahan.activity.NotificationActivity;
import com.selteza.mparivahan.activity.TrafficStatus;

/**
 * A head floating over other apps (it needs the overlay permission) that leads back to the screen
 * that started it. Extras: ROOT ("HOME", "TRAFFIC" or "NOTIFICATION") names that screen, ACTIVE is
 * handed on to it, and ExtraKeys.MESSAGE is shown beside the head. A tap opens the root screen and
 * ends the head, a long press opens MyDialog (or closes it when open), where the user writes a
 * message for the head, and a drag moves the head.
 */
public class ChatHeadService extends Service {
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private View headView;
    private TextView messageView;
    private String root = "HOME";
    private String active;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        if (intent.getStringExtra("ROOT") != null) {
            root = intent.getStringExtra("ROOT");
            active = intent.getStringExtra("ACTIVE");
        }
        if (headView == null && !showHead()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        String message = intent.getStringExtra(ExtraKeys.MESSAGE);
        if (message != null) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
            // the message was written in MyDialog: it has done its job
            if (MyDialog.isVisible) {
                MyDialog.instance.finish();
            }
        }
        return START_NOT_STICKY;
    }

    /** Adds the head to the screen; false when the overlay is not allowed. */
    @SuppressWarnings("deprecation")
    private boolean showHead() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        headView = LayoutInflater.from(this).inflate(R.layout.chat_head, null);
        messageView = headView.findViewById(R.id.chat_head_message);
        int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.y = (int) (80 * getResources().getDisplayMetrics().density);

        final GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            private int startX, startY;
            private float downX, downY;

            @Override
            public boolean onDown(MotionEvent event) {
                startX = params.x;
                startY = params.y;
                downX = event.getRawX();
                downY = event.getRawY();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                openRoot();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent event) {
                if (MyDialog.isVisible) {
                    MyDialog.instance.finish();
                } else {
                    startActivity(new Intent(ChatHeadService.this, MyDialog.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }

            @Override
            public boolean onScroll(MotionEvent first, MotionEvent event, float distanceX, float distanceY) {
                params.x = startX + (int) (event.getRawX() - downX);
                params.y = startY + (int) (event.getRawY() - downY);
                windowManager.updateViewLayout(headView, params);
                return true;
            }
        });
        headView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
        try {
            windowManager.addView(headView, params);
            return true;
        } catch (RuntimeException e) {
            headView = null;
            return false;
        }
    }

    private void openRoot() {
        Class<?> screen = "TRAFFIC".equals(root) ? TrafficStatus.class
                : "NOTIFICATION".equals(root) ? NotificationActivity.class : HomeActivityDesign.class;
        Intent intent = new Intent(this, screen);
        intent.putExtra("ACTIVE", active);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (headView != null) {
            windowManager.removeView(headView);
            headView = null;
        }
    }
}
