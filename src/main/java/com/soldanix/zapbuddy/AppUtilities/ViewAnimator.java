package com.soldanix.zapbuddy.AppUtilities;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows or hides a view by animating its height (expand: from 0 to its wrap-content height;
 * collapse: down to 0, then GONE).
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
}
