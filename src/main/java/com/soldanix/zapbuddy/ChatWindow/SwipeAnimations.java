/*
 * Moves a swiped list row sideways: a swipe progress value runs through a piecewise curve that
 * follows its input up to a pixel threshold and then flattens towards a pixel cap, and that result
 * times an offset becomes the row's horizontal translation. Pixel sizes come from dp values using
 * the system display density, fixed once when the class loads.
 */
package com.soldanix.zapbuddy.ChatWindow;

import android.content.res.Resources;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.RecyclerView;

final class SwipeAnimations {

    /**
     * Threshold and cap in pixels; at density 2 these are 128 and 192.
     */
    static final float thresholdPx = dpToPx(64);
    static final float maxOffsetPx = dpToPx(96);
    private static final Interpolator replyInterpolator = new StepCurveInterpolator(0.0f, thresholdPx, maxOffsetPx);
    private static final Interpolator linearInterpolator = new ClampedLinearInterpolator(0, 1, 1);
    private static final Interpolator smallOffsetInterpolator = new ClampedLinearInterpolator(0, dpToPx(10));
    private static final Interpolator tinyOffsetInterpolator = new ClampedLinearInterpolator(0, dpToPx(8));
    private static final Interpolator scaleInterpolator = new ClampedLinearInterpolator(1, 1.2f);

    /**
     * The translation is curve(progress) times offsetPx, so with offsetPx 1 the curve output is
     * used directly as pixels.
     */
    public static void applySwipeOffset(RecyclerView.ViewHolder holder, float progress, float offsetPx) {
        float threshold = thresholdPx;
        setSwipeTranslation(holder.itemView, progress, offsetPx);
    }

    private static void setSwipeTranslation(View view, float progress, float offsetPx) {
        view.setTranslationX(replyInterpolator.getInterpolation(progress) * offsetPx);
    }

    private static int dpToPx(int dp) {
        // The cast truncates toward zero, so 64 dp at density 2.75 gives 176 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }


    private static final class StepCurveInterpolator implements Interpolator {
        private final float startX;
        private final float startY;
        private final float endY;

        private StepCurveInterpolator(float startX, float startY, float endY) {
            this.startX = startX;
            this.startY = startY;
            this.endY = endY;
        }

        @Override
        public float getInterpolation(float q) {
            if (q < startX) return startX;

            // Below startY the curve returns its input unchanged; beyond it the formula reduces to
            // startY + (q - startY) * startY / (2q), so with startY 64 and endY 96, q 128 gives 64
            // + 16 = 80.
            if (q < startY) {
                return q;
            }

            // Past startY the value grows ever more slowly and is capped at endY
            return Math.min(startY + ((endY - startY) * ((q - startY) / (endY - startY)) * (startY / (q * 2))), endY);
        }
    }

    // Linear mapping from start towards end, clamped to the range between them
    private static final class ClampedLinearInterpolator implements Interpolator {
        private final float hi;
        private final float lo;
        private final float start;
        private final float scale;

        ClampedLinearInterpolator(float start, float end) {
            this(start, end, 1);
        }

        ClampedLinearInterpolator(float start, float end, float curvature) {
            this.scale = (end - start) * curvature;
            this.start = start;
            this.hi = Math.max(start, end);
            this.lo = Math.min(start, end);
        }

        @Override
        public float getInterpolation(float q) {
            // With start 1 and end 1.2, q 0.5 gives 1.1 and q 2 is clamped to 1.2; the min/max
            // bounds also let end lie below start.
            return Math.min(Math.max(start + scale * q, lo), hi);
        }
    }

}
