package com.soldanix.zapbuddy.StatusViewer.customview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

/** The story index the progress row reports as segments end, are skipped or are reversed. */
@RunWith(RobolectricTestRunner.class)
public class StoriesProgressViewTest {

    private final List<String> heard = new ArrayList<>();

    private StoriesProgressView threeStories() {
        StoriesProgressView view = new StoriesProgressView(RuntimeEnvironment.getApplication());
        view.setStoriesCount(3, 0);
        for (int i = 0; i < 3; i++) {
            view.setStoryDuration(i, 1000);
        }
        view.setStoriesListener(new StoriesProgressView.StoryProgressListener() {
            @Override
            public void onStoryIndexChanged(int newIndex) {
                heard.add("index " + newIndex);
            }

            @Override
            public void onComplete() {
                heard.add("complete");
            }
        });
        // Attached and laid out, so the segments' animations run with the clock.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        screen.setContentView(view, new ViewGroup.LayoutParams(300, 10));
        return view;
    }

    @Test
    public void skipAndReverseMoveOneStoryAndTheLastSkipCompletes() {
        StoriesProgressView view = threeStories();
        view.startStories(0);
        view.skip();
        view.skip();
        view.reverse();
        view.skip();
        view.skip();
        assertEquals(List.of("index 1", "index 2", "index 1", "index 2", "complete"), heard);
    }

    @Test
    public void aSegmentThatRunsOutMovesToTheNextStoryAndTheLastCompletes() {
        StoriesProgressView view = threeStories();
        view.startStories(1);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(List.of("index 2"), heard);
        view.startProgress(2);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(List.of("index 2", "complete"), heard);
    }
}
