package com.soldanix.zapbuddy.AppUtilities;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Shows or hides a view by animating its height (expand: from 0 to its wrap-content height;
 * collapse: down to 0, then GONE), or by fading it in and out.
 */
public class ViewAnimator {

    public static void expand(final View view, int durationMs) {
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(0, targetHeight);
        animator.addUpdateListener(animation -> {
            int height = (int) animation.getAnimatedValue();
            view.getLayoutParams().height = height == targetHeight ? ViewGroup.LayoutParams.WRAP_CONTENT : height;
            view.requestLayout();
        });
        animator.setDuration(durationMs).start();
    }

    public static void collapse(final View view, int durationMs) {
        ValueAnimator animator = ValueAnimator.ofInt(view.getMeasuredHeight(), 0);
        animator.addUpdateListener(animation -> {
            int height = (int) animation.getAnimatedValue();
            view.getLayoutParams().height = height;
            view.requestLayout();
            if (height == 0) {
                view.setVisibility(View.GONE);
            }
        });
        animator.setDuration(durationMs).start();
    }

    /** Makes the view visible and fades it in over the duration (ms). */
    public static void animateIn(View view, int duration) {
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        view.clearAnimation();
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(duration);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    /** Fades the view out over the duration (ms), then gives it the visibility (GONE or INVISIBLE). */
    public static void animateOut(final View view, int duration, final int visibility) {
        if (view.getVisibility() == visibility) {
            return;
        }
        view.clearAnimation();
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(visibility);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }
}
