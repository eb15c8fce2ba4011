/*
 * A scale animation that can freeze mid-run: pause() sets running, after which each frame shifts
 * the start time so elapsed time stays fixed, and resume() clears it so progress continues from
 * there.
 */
package com.soldanix.zapbuddy.StatusViewer.util;

import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;

public final class ProgressAnimation extends ScaleAnimation {

    private boolean running;
    private long elapsed;

    public ProgressAnimation(float fromX, float toX, float fromY, float toY, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
        super(fromX, toX, fromY, toY, pivotXType, pivotXValue, pivotYType, pivotYValue);
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation, float scale) {
        // Example: paused 1500 ms into a 4000 ms run, elapsed becomes 1500 and the fraction stays
        // 0.375 until resume().
        if (running && this.elapsed == 0l) {
            this.elapsed = currentTime - getStartTime();
        }
        if (running) {
            setStartTime(currentTime - elapsed);
        }
        return super.getTransformation(currentTime, outTransformation, scale);
    }

    public final void pause() {
        if (!running) {
            elapsed = 0;
            running = true;
        }
    }

    public final void resume() {
        running = false;
    }
}
