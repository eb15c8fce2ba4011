package com.soldanix.zapbuddy.AppUtilities;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fades views in and out.
 */
public final class ViewAnimator {

    private ViewAnimator() {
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
