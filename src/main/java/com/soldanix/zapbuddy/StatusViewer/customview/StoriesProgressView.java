package com.soldanix.zapbuddy.StatusViewer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * The row of story progress segments, one PausableProgressBar per story. The running segment
 * reports its end: the listener then hears the next index, or onComplete after the last story.
 * A segment's pause() shows it empty and reset() shows it full; halt() holds a running segment
 * and resume() lets it go on.
 */
public class StoriesProgressView extends LinearLayout {

    public interface StoryProgressListener {
        void onStoryIndexChanged(int newIndex);

        void onComplete();
    }

    private final ArrayList<PausableProgressBar> bars = new ArrayList<>();
    private StoryProgressListener listener;
    private int current = -1;

    public StoriesProgressView(Context context) {
        this(context, null);
    }

    public StoriesProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setStoriesListener(StoryProgressListener listener) {
        this.listener = listener;
    }

    /** Builds count empty segments; current is the story to be shown. */
    public void setStoriesCount(int count, int current) {
        destroy();
        removeAllViews();
        bars.clear();
        int gap = Math.round(getResources().getDisplayMetrics().density * 2);
        for (int i = 0; i < count; i++) {
            PausableProgressBar bar = new PausableProgressBar(getContext(), null, 0);
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            if (i > 0) {
                params.leftMargin = gap;
            }
            bar.setCallback(segmentCallback(i));
            bar.pause();
            bars.add(bar);
            addView(bar, params);
        }
        this.current = current;
    }

    public void setStoryDuration(int index, long durationMs) {
        if (index >= 0 && index < bars.size()) {
            bars.get(index).setDuration(durationMs);
        }
    }

    /** Shows the segment as played without telling the listener. */
    public void setMaxProgressWithoutCallback(int index) {
        if (index >= 0 && index < bars.size()) {
            bars.get(index).reset();
        }
    }

    /** Shows the segments before from as played and runs the one at from. */
    public void startStories(int from) {
        if (from < 0 || from >= bars.size()) {
            return;
        }
        for (int i = 0; i < bars.size(); i++) {
            if (i < from) {
                bars.get(i).reset();
            } else if (i > from) {
                bars.get(i).pause();
            }
        }
        current = from;
        bars.get(from).start();
    }

    /** Runs the segment at index, once the listener has shown its story. */
    public void startProgress(int index) {
        if (index >= 0 && index < bars.size()) {
            current = index;
            bars.get(index).start();
        }
    }

    /** Ends the current story at once and moves to the next one. */
    public void skip() {
        if (current < 0 || current >= bars.size()) {
            return;
        }
        bars.get(current).reset();
        moveTo(current + 1);
    }

    /** Goes back one story: the current and the previous segment show empty again. */
    public void reverse() {
        if (current < 0 || current >= bars.size()) {
            return;
        }
        bars.get(current).pause();
        if (current > 0) {
            bars.get(current - 1).pause();
            moveTo(current - 1);
        } else {
            moveTo(0);
        }
    }

    public void pause() {
        if (current >= 0 && current < bars.size()) {
            bars.get(current).halt();
        }
    }

    public void resume() {
        if (current >= 0 && current < bars.size()) {
            bars.get(current).resume();
        }
    }

    public void destroy() {
        for (PausableProgressBar bar : bars) {
            bar.cancelAnimation();
        }
    }

    private void moveTo(int index) {
        if (index >= bars.size()) {
            current = bars.size() - 1;
            if (listener != null) {
                listener.onComplete();
            }
            return;
        }
        current = index;
        if (listener != null) {
            listener.onStoryIndexChanged(index);
        }
    }

    private PausableProgressBar.ProgressCallback segmentCallback(final int index) {
        return new PausableProgressBar.ProgressCallback() {
            @Override
            public void onStart() {
                current = index;
            }

            @Override
            public void onEnd() {
                if (index == current) {
                    moveTo(index + 1);
                }
            }
        };
    }
}
