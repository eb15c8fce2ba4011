/*
 * Turns raw touches on a view into overridable hooks: a quick, short touch calls onTap, a fling
 * with enough vertical travel calls onSwipeUp or onSwipeDown, and a long press calls onLongPress2.
 * Taps are timed here from the down and up events. Flings and long presses come from a
 * GestureDetector fed every event. onTouchEvent sees each event first, but its result is ignored.
 */
package com.soldanix.zapbuddy.StatusViewer.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class StatusTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;
    private long downTime;
    private float downX;
    private float downY;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        onTouchEvent(v, event);
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                downTime = currentTime();
                downX = event.getX();
                downY = event.getY();
            }
            break;
            case MotionEvent.ACTION_UP: {
                float upX = event.getX();
                float upY = event.getY();
                if (isTap(downX, upX, downY, upY)) {
                    onTap(v);
                }
                break;
            }
        }
        // For ACTION_DOWN the detector returns true because onDown does, which keeps the view
        // delivering the rest of the gesture.
        return gestureDetector.onTouchEvent(event);
    }

    private boolean isTap(float downX, float upX, float downY, float upY) {
        // Example: an up event 150 ms after down, with 40 px horizontal and 30 px vertical travel,
        // sums to 70, so it is under both limits and counts as a tap.
        boolean isTap = currentTime() - downTime < 200
                && Math.abs(upX - downX) + Math.abs(upY - downY) < 150;
        return isTap;
    }

    private long currentTime() {

        return System.currentTimeMillis();
    }

    public boolean onTouchEvent(View v, MotionEvent event) {
        return false;
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                // Vertical distance and vertical speed must both exceed 100; a positive diffY
                // means the finger moved down the screen, for example from y 200 to 500.
                if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                    if (diffY > 0) {
                        onSwipeDown();
                    } else {
                        onSwipeUp();
                    }
                    result = true;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            onLongPress2();
        }
    }

    public StatusTouchListener(Activity activity) {
        gestureDetector = new GestureDetector(activity, new GestureListener());
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    public void onLongPress2() {
    }

    public void onTap(View v) {
    }
}
