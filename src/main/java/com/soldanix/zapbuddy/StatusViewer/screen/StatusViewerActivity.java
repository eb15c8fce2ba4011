/*
 * Full-screen host that pages through statuses with a FixedViewPager, opening a Realm in onCreate
 * and closing it in onDestroy. Stories load only once both storage permissions are granted; a
 * denial closes the screen. next() and previous() move pages by faking a drag across the pager's
 * width, and next() on the last page finishes the activity. When a page settles, the fragment at
 * the tracked position resumes its story.
 */
package com.soldanix.zapbuddy.StatusViewer.screen;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import app.model.Story;
import app.model.Story2;
import app.model.Contact2;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.StatusViewer.customview.FixedViewPager;
import com.soldanix.zapbuddy.StatusViewer.customview.StatusPagerAdapter;
import com.soldanix.zapbuddy.StatusViewer.util.StoryPageTransformer;
import com.soldanix.zapbuddy.permissions.PermissionHelper;
import com.soldanix.zapbuddy.theme.ActivityLifecycleHelper;

import io.realm.Realm;

import java.util.ArrayList;

public final class StatusViewerActivity extends AppCompatActivity implements StatusNavigator {

    private FixedViewPager viewPager;
    private StatusPagerAdapter pagerAdapter;
    private int scrollOffset;
    private int currentPosition;
    private Realm realm;
    private ActivityLifecycleHelper screenTracker = new ActivityLifecycleHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        screenTracker.onActivityCreate(StatusViewerActivity.this);
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so the no-title request and
        // fullscreen flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_status_viewer);
        // initViews opens the Realm that loadStories reads, so it has to run before the permission
        // request can call back.
        initViews();


        StatusViewerActivity activity = this;
        // loadStories runs only from the grant callback, so the pager has no adapter until both
        // storage permissions are granted.
        PermissionHelper.with(activity)
                .permissions(new String[]{
                        WRITE_EXTERNAL_STORAGE,
                        READ_EXTERNAL_STORAGE
                })
                .enableRationale().withRationale(getString(R.string.StoryDisplayFragment_storage_permission), new int[]{R.drawable.ic_folder})
                .deniedMessage(getString(R.string.StoryDisplayFragment_storage_permission_permanent_denied))
                .onGranted(() -> activity.loadStories())
                .onDenied(() -> close())
                .request();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper.onRequestPermissionsResult(StatusViewerActivity.this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        screenTracker.onActivityResume(StatusViewerActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isClosed check stops close() from being called again on a Realm that is already
        // closed.
        if (!realm.isClosed()) {
            realm.close();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initViews() {
        viewPager = findViewById(R.id.viewPager);
        realm = Realm.getDefaultInstance();
    }


    @Override
    public void previous() {
        // On the first page there is nothing to go back to, so the call does nothing; exceptions
        // from the fake drag are swallowed.
        if (viewPager.getCurrentItem() > 0) {
            try {
                animateScroll(false);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void next() {
        int count = viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
        // Example: with a count of 1 and current item 0, 0 + 1 < 1 is false, so the activity
        // finishes instead of scrolling.
        if ((viewPager.getCurrentItem() + 1) < count) {
            try {
                animateScroll(true);
            } catch (Exception ignored) {
            }
        } else {
            finish();
        }
    }

    @Override
    public void close() {
        finish();
    }

    private void loadStories() {
        ArrayList<Contact2> moments = new ArrayList<>();
        // Intent extras choose the source: single-story and default views look the story up by id,
        // while viewing own stories uses the current Story record's sender.
        boolean viewMyStories = getIntent().getBooleanExtra("extra_view_my_stories", false);
        boolean isSingleStoryView = getIntent().getBooleanExtra("extra_is_single_story_view", false);
        currentPosition = getIntent().getIntExtra("extra_adapter_position", 0);
        String storyId = getIntent().getStringExtra("extra_single_story_id");

        // Every branch adds exactly one sender, so the pager holds a single page.
        if (isSingleStoryView) {
            moments.add(Story2.findByStoryId(storyId, realm).getSender());
        } else if (viewMyStories) {
            moments.add(Story.findCurrent(realm).getStory().getSender());
        } else {
            moments.add(Story2.findByStoryId(storyId, realm).getSender());
        }

        pagerAdapter = new StatusPagerAdapter(getSupportFragmentManager(), moments, storyId, isSingleStoryView);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);
        viewPager.setPageTransformer(true, new StoryPageTransformer());
        viewPager.addOnPageChangeListener(new StoryPageChangeListener() {

            @Override
            public void onPageChanged(int position) {
                super.onPageChanged(position);
                // currentPosition must follow the visible page, since currentFragment and
                // onPageSettled find the fragment by it.
                currentPosition = position;
            }

            @Override
            public void onPageSettled() {
                currentFragment().resumeStory();
            }
        });
    }

    private StoryDisplayFragment currentFragment() {
        return (StoryDisplayFragment) pagerAdapter.findFragment(viewPager, currentPosition);
    }

    private void animateScroll(final boolean forward) {
        // scrollOffset is non-zero only mid-animation, so a second call while scrolling is
        // ignored; beginFakeDrag also fails if a drag is already under way.
        if (scrollOffset == 0 && viewPager.beginFakeDrag()) {
            // Animates from 0 to the pager's width over 400 ms, which is exactly one page of
            // travel.
            final ValueAnimator valueAnimator = ValueAnimator.ofInt(0, viewPager.getWidth());
            valueAnimator.setDuration(400);
            valueAnimator.setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator());
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Ending the fake drag lets the pager settle on the page it was dragged to,
                    // and resetting scrollOffset lets animateScroll run again.
                    valueAnimator.removeAllUpdateListeners();
                    if (viewPager.isFakeDragging()) {
                        viewPager.endFakeDrag();
                    }
                    scrollOffset = 0;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    valueAnimator.removeAllUpdateListeners();
                    if (viewPager.isFakeDragging()) {
                        viewPager.endFakeDrag();
                    }
                    scrollOffset = 0;
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    if (viewPager.isFakeDragging()) {
                        int currentScroll = (Integer) animator.getAnimatedValue();
                        // Only the change since the last frame is dragged, negated when going
                        // forward because dragging left reveals the next page. Example: width
                        // 1080, forward values 300 then 540 give drags of -300 and -240.
                        float scroll = (float) ((currentScroll - scrollOffset) * (forward ? -1 : 1));
                        scrollOffset = currentScroll;
                        viewPager.fakeDragBy(scroll);
                    }
                }
            });
            valueAnimator.start();
        }
    }
}
