/*
 * Passive item touch listener that reports the raw screen coordinates of each ACTION_DOWN to its
 * callback and never intercepts, so scrolling and swiping continue normally.
 */
package com.soldanix.zapbuddy.ChatWindow;

import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

final class VoiceTouchListener extends RecyclerView.SimpleOnItemTouchListener {

    interface DownEventListener {
        void onDownEvent(float x, float y);
    }

    private final DownEventListener callback;

    VoiceTouchListener(DownEventListener callback) {
        this.callback = callback;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            callback.onDownEvent(motionEvent.getRawX(), motionEvent.getRawY());
        }
        // Returning false leaves every event to the RecyclerView and other listeners.
        return false;
    }
}
