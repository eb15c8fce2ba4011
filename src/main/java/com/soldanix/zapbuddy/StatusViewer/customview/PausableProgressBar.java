/*
 * Draws one story's timed progress segment: start() grows the front bar from empty to full over
 * the duration, and the callback hears each run start and end. halt() and resume() freeze and
 * continue the run in place through ProgressAnimation. pause(), reset() and cancelAnimation() stop
 * it without notifying the callback. The max bar is hidden while a run is live and shown again,
 * grey after pause() or white after reset().
 */
package com.soldanix.zapbuddy.StatusViewer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.StatusViewer.util.ProgressAnimation;

public final class PausableProgressBar extends FrameLayout {

    private long duration;
    private ProgressCallback callback;
    private boolean started;
    private ProgressAnimation animation;
    private final View maxBar;
    private final View frontBar;

    public PausableProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.pausable_progress, this);
        // Default run length in milliseconds; start() also falls back to it when the duration is
        // zero or negative.
        duration = 4000;
        frontBar = findViewById(R.id.front_progress);
        maxBar = findViewById(R.id.max_progress);
    }

    public final void setDuration(long duration) {
        this.duration = duration;

        // Only a bar with a live animation object is restarted, so the new duration applies at
        // once; otherwise the value is just stored for the next start().
        if (animation != null) {
            animation = null;

            start();
        }
    }
    public final void setCallback(ProgressCallback callback) {

        this.callback = callback;

    }
    public final void pause() {
        maxBar.setBackgroundResource(R.color.core_grey_45);
        maxBar.setVisibility(View.VISIBLE);
        if (animation != null) {
            // The listener is dropped before cancel() because cancelling a running animation
            // reports onAnimationEnd, which would make the callback treat the segment as finished.
            animation.setAnimationListener(null);
            animation.cancel();
        }
    }

    public final void reset() {
        maxBar.setBackgroundResource(R.color.white);
        maxBar.setVisibility(View.VISIBLE);
        if (animation != null) {
            animation.setAnimationListener(null);
            animation.cancel();
        }
    }

    public final void start() {
        maxBar.setVisibility(GONE);
        started = false;
        if (duration <= 0) {
            duration = 4000;
        }
        // Scales X from 0 to 1 about an absolute pivot of 0 on the left edge while Y stays at full
        // size, so the bar fills left to right.
        animation = new ProgressAnimation(0.0F, 1.0F, 1.0F, 1.0F, 0, 0.0F, 1, 0.0F);
        animation.setDuration(duration);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // started keeps onStart from firing twice for the same run. start() and
                // onAnimationEnd clear it.
                if (!started) {
                    started = true;
                    frontBar.setVisibility(View.VISIBLE);
                    if(callback!=null){
                        callback.onStart();
                    }

                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                started = false;
                if(callback!=null){
                    callback.onEnd();
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Keeps the full-width final frame visible after the run ends instead of snapping back to
        // empty.
        animation.setFillAfter(true);

        frontBar.startAnimation(animation);
    }

    public final void resume() {
        if (animation != null) {
            animation.resume();
        }
    }

    public final void halt() {
        if (animation != null) {
            animation.pause();
        }
    }

    public final void cancelAnimation() {
        if (animation != null) {
            animation.setAnimationListener(null);
            animation.cancel();
            animation = null;
        }
    }

    public interface ProgressCallback {
        void onStart();

        void onEnd();
    }
}
