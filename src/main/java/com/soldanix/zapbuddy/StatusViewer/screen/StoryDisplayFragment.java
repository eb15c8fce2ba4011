/*
 * Plays one contact's stories full screen, one after another, paced by a segmented progress bar.
 * The stories are read lazily from Realm for the contact named in the arguments: either every
 * story from that sender or one story by id. Playback starts at the first unviewed story. Each
 * index change from StoriesProgressView, or a tap, re-renders the current story as text, video or
 * image. Touches and swipes pause, resume, skip or open a reply or viewers panel, while the
 * hosting StatusNavigator is asked to move to the next or previous contact or to close. Realm and
 * the EventBus registration both live from onViewCreated to onDestroy.
 */
package com.soldanix.zapbuddy.StatusViewer.screen;

import app.model.Story2;
import app.model.Contact2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.AppUtilities.DataModels;
import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.AppUtilities.MediaFiles;
import com.soldanix.zapbuddy.AppUtilities.MediaUtils;
import com.soldanix.zapbuddy.ChatWindow.MessageForwardActivity;
import com.soldanix.zapbuddy.StatusViewer.util.StatusTouchListener;
import com.soldanix.zapbuddy.StatusViewer.customview.StoriesProgressView;
import com.soldanix.zapbuddy.StatusViewer.views.MTSStoryReplyView;
import com.soldanix.zapbuddy.StatusViewer.views.MTSStorySeenView;
import com.soldanix.zapbuddy.Video.VideoPlayer;
import com.soldanix.zapbuddy.fonts.FontFamily;
import com.soldanix.zapbuddy.components.AutoFitEditText;
import com.soldanix.zapbuddy.transfer.MediaUploadCallback;
import com.soldanix.zapbuddy.theme.ThemeUtils;
import com.soldanix.zapbuddy.permissions.PermissionHelper;
import com.soldanix.zapbuddy.util.LazyViewStub;
import com.soldanix.zapbuddy.sync.StorySyncManager;
import com.soldanix.zapbuddy.status.StatusUploader;
import com.vanniktech.emoji.EmojiTextView;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Lifecycle order matters: onAttach stores the host, onViewCreated opens Realm before any story
 * lookup, and onResume starts playback only the first time. Calls on StoriesProgressView assume
 * setupProgressBars has already run.
 */
public final class StoryDisplayFragment extends Fragment implements StoriesProgressView.StoryProgressListener, MTSStorySeenView.SeenViewListener {
    /**
     * Host activity, cast from the attaching context, so attaching to an activity that is not a
     * StatusNavigator throws ClassCastException. Every move away from this contact's stories goes
     * through it.
     */
    private StatusNavigator host;
    /**
     * Index into getStatuses() of the story on screen; showCurrentStatus reads the list at this
     * index, so it must stay below the list size.
     */
    private int current = 0;
    /**
     * Time of the last accepted touch-down in milliseconds, which onTouchUp compares against to
     * tell a hold from a short press.
     */
    private long pressTime = 0L;
    /**
     * Set while the reply panel or the viewers panel is open. Touches then neither pause nor
     * resume playback, and next or previous taps only close the panel.
     */
    private boolean isReplyOpen = false;
    private boolean isSeenListOpen = false;
    /**
     * Lets onResume tell the first resume, which starts playback, from later resumes, which
     * continue it.
     */
    private boolean hasStarted = false;
    private Contact2 statusUser;
    private Story2 currentStatus;
    /**
     * Cached story list, built once by getStatuses and cleared in onDestroy; deleteStatus removes
     * from it in place.
     */
    private ArrayList<Story2> statuses;
    /**
     * Opened in onViewCreated and closed in onDestroy; every Realm lookup here uses it, so none
     * may run before onViewCreated.
     */
    private Realm realm;
    private StoriesProgressView storiesProgressView;
    private AutoFitEditText editTextStatus;
    private RelativeLayout storyText;
    private RelativeLayout relativeLayoutStory;
    private ConstraintLayout storyOverlay;
    private MTSStoryReplyView storyReplyView;
    private MTSStorySeenView storySeenView;
    /**
     * Player inflated from a ViewStub through LazyViewStub; pauseVideo and resumeVideo check
     * resolved() before touching it.
     */
    private LazyViewStub<VideoPlayer> videoPlayer;
    private EmojiTextView textViewStoryMedia;
    private ImageView storyDisplayProfilePicture;
    private ImageView storyDisplayImage;
    private View previous;
    private View next;
    private TextView storyDisplayTime;
    private EmojiTextView storyDisplayNick;
    /**
     * True after pauseStory and false after resumeStory; onPause uses it to skip pausing twice.
     */
    private boolean isPaused;
    private static final String LOG_TAG = "d";
    private ProgressBar storyDownloadingVideoProgress;
    private RelativeLayout creationTabProgressLayout;

    /**
     * The system recreates fragments through a public no-argument constructor, so values travel in
     * the arguments bundle set by newInstance.
     */
    public StoryDisplayFragment() {
    }

    /**
     * Looks up the contact by the EXTRA_STORY_USER number on the first call and caches it; returns
     * null when there are no arguments. It shares the instance lock with getStatuses, which calls
     * it.
     */
    private synchronized Contact2 currentUser() {
        if (this.getArguments() == null) {
            return null;
        } else {
            if (this.statusUser == null) {
                this.statusUser = Contact2.findByNumber(this.getArguments().getString("EXTRA_STORY_USER"), this.realm);
            }

            return this.statusUser;
        }
    }

    /**
     * Builds the list once: in single-story mode, a one-element list holding the story found by
     * extra_single_story_id; otherwise all stories from the contact's number. Without a contact or
     * arguments, a fresh empty list is returned on each call and is not cached, so removals on it
     * are not kept.
     */
    private synchronized ArrayList<Story2> getStatuses() {
        if (this.currentUser() != null && this.getArguments() != null) {
            if (this.statuses == null) {
                this.statuses = new ArrayList();
                if (this.getArguments().getBoolean("extra_is_single_story_view", false)) {
                    Story2 story = Story2.findByStoryId(this.getArguments().getString("extra_single_story_id"), this.realm);
                    this.statuses.add(story);
                } else {
                    this.statuses = Story2.findStoriesBySender(this.statusUser.getUserNumber(), this.realm);
                }
            }

            return this.statuses;
        } else {
            return new ArrayList();
        }
    }

    /**
     * Packs the contact number, the story id and the single-story flag into the arguments that
     * currentUser and getStatuses read.
     */
    public static StoryDisplayFragment newInstance(int pos, String statusUserId, String storyToPlayId, boolean isSingleStoryView) {
        StoryDisplayFragment f = new StoryDisplayFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_STORY_USER", statusUserId);
        args.putString("extra_single_story_id", storyToPlayId);
        args.putBoolean("extra_is_single_story_view", isSingleStoryView);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_story_display, container, false);
    }

    /**
     * Only an event whose getValue4 equals the current story id has an effect. That story's bar
     * duration is recomputed, which for a video that has become playable changes from 5000 ms to
     * its length plus a second. The story is then re-rendered and playback restarts at the current
     * index.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DataModels.TextValue v) {
        if (this.currentStatus != null && v.getValue4().equalsIgnoreCase(this.currentStatus.getStoryId())) {
            this.storiesProgressView.setStoryDuration(this.current, this.getStatusDurationMs(this.currentStatus));
            this.showCurrentStatus();
            this.storiesProgressView.startStories(this.current);
        }

    }

    /**
     * Flagged events carry a story id in getName, which onStatusChanged uses to close the viewer
     * when that story belongs to the contact shown; unflagged events are ignored.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DataModels.FlaggedString flaggedString) {
        if (flaggedString.getFlag()) {
            this.onStatusChanged(flaggedString.getName());
        }

    }

    /**
     * The toolbar's up arrow acts as back, the bus is registered, and the views are bound. Realm
     * is opened before firstUnseenIndex, which triggers the first story lookups. Then the progress
     * bars, the first story and the touch handlers are set up in that order. showCurrentStatus
     * sets currentStatus, which later pause and resume calls read.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbarStatus);
        ((androidx.appcompat.app.AppCompatActivity) this.getActivity()).setSupportActionBar(toolbar);
        if (((androidx.appcompat.app.AppCompatActivity) this.getActivity()).getSupportActionBar() != null) {
            ((androidx.appcompat.app.AppCompatActivity) this.getActivity()).getSupportActionBar().setTitle("");
            ((androidx.appcompat.app.AppCompatActivity) this.getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
            ((androidx.appcompat.app.AppCompatActivity) this.getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (StoryDisplayFragment.this.getActivity() != null) {
                        StoryDisplayFragment.this.getActivity().onBackPressed();
                    }

                }
            });
        }

        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        this.relativeLayoutStory = (RelativeLayout) view.findViewById(R.id.relativeLayoutStoryMediaText);
        this.textViewStoryMedia = (EmojiTextView) view.findViewById(R.id.textViewStoryMedia);
        this.storyReplyView = (MTSStoryReplyView) view.findViewById(R.id.storyReplyView);
        this.storySeenView = (MTSStorySeenView) view.findViewById(R.id.storySeenView);
        this.storyDownloadingVideoProgress = (ProgressBar) view.findViewById(R.id.storyDownloadingVideoProgress);
        this.storyText = (RelativeLayout) view.findViewById(R.id.relativeLayoutTextStatus);
        this.creationTabProgressLayout = (RelativeLayout) view.findViewById(R.id.downloadingProgressLayout);
        this.editTextStatus = (AutoFitEditText) view.findViewById(R.id.editTextStatus);
        this.previous = view.findViewById(R.id.previous);
        this.next = view.findViewById(R.id.next);
        this.storyOverlay = (ConstraintLayout) view.findViewById(R.id.storyOverlay);
        this.storyDisplayProfilePicture = (ImageView) view.findViewById(R.id.storyDisplayProfilePicture);
        this.storyDisplayNick = (EmojiTextView) view.findViewById(R.id.storyDisplayNick);
        this.storyDisplayTime = (TextView) view.findViewById(R.id.storyDisplayTime);
        this.storyDisplayImage = (ImageView) view.findViewById(R.id.storyDisplayImage);
        this.videoPlayer = new LazyViewStub<>((ViewStub) view.findViewById(R.id.video_player_stub));
        this.storiesProgressView = (StoriesProgressView) view.findViewById(R.id.storiesProgressView);
        this.storySeenView.setListener(this);
        this.storyReplyView.attachFragment(this);
        this.editTextStatus.setEnabled(false);
        this.realm = Realm.getDefaultInstance();
        // Progress tint lists exist only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            this.storyDownloadingVideoProgress.setProgressTintList(ColorStateList.valueOf(this.getResources().getColor(R.color.core_grey_75)));
        }

        // Start on the first story not yet viewed, or on 0 when all are viewed.
        this.current = this.firstUnseenIndex();
        this.setupProgressBars();
        this.showCurrentStatus();
        this.setupTouchAndAvatar();
    }

    /**
     * Sets the bar count and each bar's duration, then fills the bars before the first unviewed
     * story. maxProgressWithoutCallback stays -1 when every story is viewed and is 0 when the
     * first story is unviewed; both prefill nothing. Example: viewed, viewed, unviewed gives 2, so
     * bars 0 and 1 are filled. The listener is attached last.
     */
    private void setupProgressBars() {
        if (this.storiesProgressView != null) {
            this.storiesProgressView.setStoriesCount(this.getStatuses().size(), this.current);
            int maxProgressWithoutCallback = -1;

            for(int i = 0; i < this.getStatuses().size(); ++i) {
                Story2 status = (Story2)this.getStatuses().get(i);
                this.storiesProgressView.setStoryDuration(i, this.getStatusDurationMs(status));
                if (!status.isViewed() && maxProgressWithoutCallback < 0) {
                    maxProgressWithoutCallback = i;
                }
            }

            // Stories before the first unseen one are shown as already played.
            if (maxProgressWithoutCallback > 0) {
                for(int i = 0; i < maxProgressWithoutCallback; ++i) {
                    this.storiesProgressView.setMaxProgressWithoutCallback(i);
                }
            }

            this.storiesProgressView.setStoriesListener(this);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.host = (StatusNavigator)context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * The first resume starts the bar at current only for a playable story; an unplayable one
     * stays stopped until onEvent restarts it. Later resumes continue playback unless a panel is
     * open, which keeps the story paused behind it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!this.hasStarted) {
            this.hasStarted = true;
            if (this.storiesProgressView != null) {
                if (this.isStoryPlayable(this.currentStatus)) {
                    this.storiesProgressView.startStories(this.current);
                }
            }
        } else if (!this.isSeenListOpen && !this.isReplyOpen) {
            this.resumeStory();
        }

    }


    /**
     * Pauses unless already paused, and clears any reply input that was typed.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!this.isPaused) {
            this.pauseStory();
        }

        this.storyReplyView.resetInput();
    }



    /**
     * Runs when the last bar finishes: stops any video and asks the host for the next contact.
     */
    @Override
    public void onComplete() {
        if (this.videoPlayer != null) {
            this.videoPlayer.get().cleanup();
        }

        if (this.host != null) {
            this.host.next();
        }

    }

    /**
     * Pauses only a player already inflated; any exception is caught so it does not reach the
     * caller.
     */
    private void pauseVideo() {
        try {
            if (this.videoPlayer.resolved()) {
                this.videoPlayer.get().pause();
            }
        } catch (Exception e) {
            ;
        }

    }

    private void resumeVideo() {
        try {
            if (this.videoPlayer.resolved()) {
                this.videoPlayer.get().resume();
            }
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Progress bar callback with the new index. It renders that story and runs its bar only when
     * the story is playable, so a media story still awaiting its file shows the download progress
     * with its bar stopped.
     */
    @Override
    public void onStoryIndexChanged(int newIndex) {
        this.current = newIndex;
        this.showCurrentStatus();
        if (this.isStoryPlayable(this.currentStatus)) {
            this.storiesProgressView.startProgress(newIndex);
        }

    }

    /**
     * Undoes onViewCreated. It unregisters from the bus, releases the player, bars and panels, and
     * drops the cached Realm-backed objects before closing the Realm.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        if (this.videoPlayer != null) {
            this.videoPlayer.get().cleanup();
        }

        this.storiesProgressView.destroy();
        this.storyReplyView.release();
        this.storySeenView.clearListener();
        this.statuses = null;
        this.statusUser = null;
        this.currentStatus = null;
        if (this.realm != null && !this.realm.isClosed()) {
            this.realm.close();
        }
    }

    /**
     * A story can play when it has no media, when its sender's isLocationEnabled() is true, or
     * when it isHidden(). The remaining case, media from a sender without that flag and not
     * hidden, is exactly the one refreshDownloadState shows progress for. Null gives false.
     */
    private boolean isStoryPlayable(Story2 status) {
        if (status == null) {
            return false;
        } else if (!status.hasMedia()) {
            return true;
        } else if (status.getSender().isLocationEnabled()) {
            return true;
        } else {
            return status.hasMedia() && status.isHidden();
        }
    }

    private void showDownloadProgress() {
        this.creationTabProgressLayout.setVisibility(View.VISIBLE);
    }

    private void hideDownloadProgress() {
        this.creationTabProgressLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the progress layout and calls MediaUploadCallback.sendStory with the current id only
     * in the case isStoryPlayable rejects; otherwise hides it. It runs on each render, so the
     * layout tracks the current story.
     */
    private void refreshDownloadState() {
        if (this.currentStatus.hasMedia() && !this.currentStatus.getSender().isLocationEnabled() && !this.currentStatus.isHidden()) {
            this.showDownloadProgress();
            (new MediaUploadCallback()).sendStory(this.currentStatus.getStoryId());
        } else {
            this.hideDownloadProgress();
        }

    }

    /**
     * Stories without media count as available; for media, the file at getStoryBody() is checked
     * with MediaFiles.verifyMd5 against the getTextStyle() value.
     */
    private boolean isMediaFileAvailable() {
        if (!this.currentStatus.hasMedia()) {
            return true;
        } else {
            return MediaFiles.verifyMd5(this.currentStatus.getTextStyle(), new File(this.currentStatus.getStoryBody()));
        }
    }

    /**
     * Renders currentStatus, re-read from the list at current; an index at or past the list size
     * throws. The previous video is cleaned up first, and an unplayable story pauses playback so
     * its bar does not run.
     */
    private void showCurrentStatus() {
        if (this.videoPlayer != null) {
            this.videoPlayer.get().cleanup();
        }

        this.currentStatus = (Story2)this.getStatuses().get(this.current);
        if (!this.isStoryPlayable(this.currentStatus)) {
            this.pauseStory();
        }

        this.refreshDownloadState();
        Typeface font;
        int fontResId;
        // Text story: the font comes from getTextFont through FontFamily, and the background from
        // Color.parseColor, which throws IllegalArgumentException for a string it cannot parse.
        if (this.currentStatus.isTextStory()) {
            fontResId = DialogUtils.getFontResId(this.currentStatus.getTextFont(), FontFamily.class);
            font = ResourcesCompat.getFont(this.getContext(), fontResId);
            this.editTextStatus.setTypeface(font);
            this.storyText.setBackgroundColor(Color.parseColor(this.currentStatus.getTextBackgroundColor()));
            this.editTextStatus.setText(DialogUtils.formatText(this.currentStatus.getStoryBody()));
            this.storyDisplayImage.setVisibility(View.GONE);
            this.relativeLayoutStory.setVisibility(View.GONE);
            this.videoPlayer.get().setVisibility(View.GONE);
            this.storyText.setVisibility(View.VISIBLE);
        } else if (this.currentStatus.isVideo()) {
            this.storyText.setVisibility(View.GONE);
            // The caption bar shows only for non-empty media text; TextUtils.isEmpty treats null
            // as empty.
            if (TextUtils.isEmpty(this.currentStatus.getMediaText())) {
                this.relativeLayoutStory.setVisibility(View.GONE);
            } else {
                this.relativeLayoutStory.setVisibility(View.VISIBLE);
                this.textViewStoryMedia.setText(DialogUtils.formatText(this.currentStatus.getMediaText()));
            }

            // The test reduces to: the sender is location-enabled, or the story is hidden and its
            // file verifies. Only then does the video play; otherwise the thumbnail is shown.
            // Example: a hidden story whose file fails the check shows its thumbnail.
            // DiskCacheStrategy.NONE keeps Glide from keeping disk copies of these local files.
            if ((this.currentStatus.getSender().isLocationEnabled() || this.currentStatus.isHidden()) && (this.currentStatus.getSender().isLocationEnabled() || this.isMediaFileAvailable())) {
                this.storyDisplayImage.setVisibility(View.GONE);
                this.videoPlayer.get().setVisibility(View.VISIBLE);
                this.playVideo();
            } else {
                this.storyDisplayImage.setVisibility(View.VISIBLE);
                this.videoPlayer.get().setVisibility(View.GONE);
                GlideHelper.glideWith(this).load(Uri.fromFile(new File(this.currentStatus.getThumbnailPath()))).diskCacheStrategy(DiskCacheStrategy.NONE).into(this.storyDisplayImage);
            }
        } else {
            this.storyText.setVisibility(View.GONE);
            this.videoPlayer.get().setVisibility(View.GONE);
            this.storyDisplayImage.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(this.currentStatus.getMediaText())) {
                this.relativeLayoutStory.setVisibility(View.GONE);
            } else {
                this.relativeLayoutStory.setVisibility(View.VISIBLE);
                this.textViewStoryMedia.setText(DialogUtils.formatText(this.currentStatus.getMediaText()));
            }

            // Same test as for video: the full image from getStoryBody() loads only when it
            // passes; otherwise the thumbnail loads.
            if ((this.currentStatus.getSender().isLocationEnabled() || this.currentStatus.isHidden()) && (this.currentStatus.getSender().isLocationEnabled() || this.isMediaFileAvailable())) {
                GlideHelper.glideWith(this).load(Uri.fromFile(new File(this.currentStatus.getStoryBody()))).diskCacheStrategy(DiskCacheStrategy.NONE).into(this.storyDisplayImage);
            } else {
                GlideHelper.glideWith(this).load(Uri.fromFile(new File(this.currentStatus.getThumbnailPath()))).diskCacheStrategy(DiskCacheStrategy.NONE).into(this.storyDisplayImage);
            }
        }

        this.storyDisplayTime.setText(DateFormatter.formatElapsedTime(this.currentStatus.getCreationDate()));
        // For senders without isLocationEnabled, the story is marked seen and the reply bar is
        // shown. For the others, the viewers panel is bound to this story and Realm, with this
        // fragment as its listener.
        if (!this.currentStatus.getSender().isLocationEnabled()) {
            this.markAsSeen(this.currentStatus);
            this.storyReplyView.setChatHost(this.currentStatus);
            this.storyReplyView.setVisibility(View.VISIBLE);
            this.storySeenView.setVisibility(View.GONE);
        } else {
            this.storyReplyView.setVisibility(View.GONE);
            this.storySeenView.setVisibility(View.VISIBLE);
            this.storySeenView.bindViewers(this.currentStatus, this, this.realm);
        }

    }

    /**
     * Reports the story only while it is not yet viewed, so showing a viewed story again sends
     * nothing.
     */
    private void markAsSeen(Story2 status) {
        if (!status.isViewed()) {
            StorySyncManager.sendStoryStatus(status);
        }

    }

    /**
     * The story is paused before the reply panel opens; the flag guard makes repeated swipes do
     * nothing.
     */
    private void pauseForReply() {
        if (!this.isReplyOpen) {
            this.pauseStory();
            this.isReplyOpen = true;
            this.storyReplyView.showReplyPanel();
        }

    }

    /**
     * Closes the reply panel and resumes. When no panel is open, the same downward swipe closes
     * the whole viewer through the host.
     */
    public void resumeFromReply() {
        if (this.isReplyOpen) {
            this.resumeStory();
            this.isReplyOpen = false;
            this.storyReplyView.hideReplyPanel();
        } else {
            this.notifyHostDone();
        }

    }

    /**
     * Same pattern for the viewers panel: pause, set the flag, then show.
     */
    private void pauseForSeen() {
        if (!this.isSeenListOpen) {
            this.pauseStory();
            this.isSeenListOpen = true;
            this.storySeenView.showPanel();
        }

    }

    /**
     * Closes the viewers panel and resumes, or closes the viewer when that panel was not open.
     */
    private void resumeFromSeen() {
        if (this.isSeenListOpen) {
            this.resumeStory();
            this.isSeenListOpen = false;
            this.storySeenView.hidePanel();
        } else {
            this.notifyHostDone();
        }

    }

    /**
     * Swipe up opens the viewers panel for location-enabled senders and the reply panel for the
     * rest; onPressUp undoes it with the same split.
     */
    private void onPressDown() {
        if (this.currentStatus.getSender().isLocationEnabled()) {
            this.pauseForSeen();
        } else {
            this.pauseForReply();
        }

    }

    private void onPressUp() {
        if (this.currentStatus.getSender().isLocationEnabled()) {
            this.resumeFromSeen();
        } else {
            this.resumeFromReply();
        }

    }

    /**
     * Closing goes through the host; with no host attached nothing happens.
     */
    private void notifyHostDone() {
        if (this.host != null) {
            this.host.close();
        }

    }

    /**
     * Plays the file at getStoryBody() only for a playable story; the player is given the activity
     * window before the source is set. An IOException from setting the source is logged and
     * playback does not start.
     */
    private void playVideo() {
        if (this.isStoryPlayable(this.currentStatus)) {
            Uri videoFileUri = Uri.fromFile(new File(this.currentStatus.getStoryBody()));
            try {
                this.videoPlayer.get().setVisibility(View.VISIBLE);
                this.videoPlayer.get().setWindow(this.getActivity().getWindow());
                this.videoPlayer.get().setVideoSource(videoFileUri, true, true);
            } catch (IOException e) {
                Log.w(LOG_TAG, e);
            }
        }

    }

    /**
     * One listener serves both the next and previous areas, and onTap tells them apart by view.
     * Raw events go to StatusTouchListener's own handling first; then ACTION_DOWN (0) pauses and
     * ACTION_UP (1) resumes. The avatar and number come from currentUser(), which must be non-null
     * here.
     */
    private void setupTouchAndAvatar() {
        StatusTouchListener touchListener = new StatusTouchListener(this.getActivity()) {
            @Override
            public void onSwipeUp() {
                StoryDisplayFragment.this.onPressDown();
            }

            @Override
            public void onSwipeDown() {
                StoryDisplayFragment.this.onPressUp();
            }

            @Override
            public void onTap(View v) {
                if (v.equals(StoryDisplayFragment.this.next)) {
                    StoryDisplayFragment.this.onNextTapped();
                } else if (v.equals(StoryDisplayFragment.this.previous)) {
                    StoryDisplayFragment.this.onPreviousTapped();
                }

            }

            @Override
            public void onLongPress2() {
                StoryDisplayFragment.this.onTap();
            }

            @Override
            public boolean onTouchEvent(View v, MotionEvent event) {
                super.onTouchEvent(v, event);
                switch(event.getAction()) {
                    case 0:
                        return StoryDisplayFragment.this.onTouchDown();
                    case 1:
                        return StoryDisplayFragment.this.onTouchUp();
                    default:
                        return false;
                }
            }
        };
        // The avatar uses ic_person both while loading and when loading fails, and is cropped to a
        // circle.
        this.next.setOnTouchListener(touchListener);
        this.previous.setOnTouchListener(touchListener);
        ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(this).load(this.currentUser().getUserImageThumbnailUrl()).placeholder(R.drawable.ic_person)).circleCrop())
                .error(R.drawable.ic_person)).into(this.storyDisplayProfilePicture);
        this.storyDisplayNick.setText(this.currentUser().getDisplayNumber());
    }

    // Playable videos last their own length plus a second; everything else five seconds.
    private long getStatusDurationMs(Story2 status) {
        // Example: a playable video whose duration string is "12000" gets 13000 ms, while an
        // unparseable or non-positive duration keeps 5000. The condition reduces to a video whose
        // sender is location-enabled or which is hidden.
        long defaultTime = 5000L;
        if (status.isVideo() && (status.getSender().isLocationEnabled() || !status.getSender().isLocationEnabled() && status.isHidden())) {
            try {
                long duration = Long.parseLong(MediaUtils.getVideoDurationMs(status.getStoryBody()));
                if (duration > 0L) {
                    defaultTime = duration + 1000L;
                }
            } catch (Exception e) {
                ;
            }
        }

        return defaultTime;
    }

    /**
     * An open panel is closed and the tap does nothing more. On the last story the host moves on
     * to the next contact; otherwise the progress bar skips ahead.
     */
    private void onNextTapped() {
        if (this.isReplyOpen) {
            this.resumeFromReply();
        } else if (this.isSeenListOpen) {
            this.resumeFromSeen();
        } else if (this.current == this.getStatuses().size() - 1) {
            if (this.host != null) {
                this.host.next();
            }
        } else {
            if (this.storiesProgressView != null) {
                this.storiesProgressView.skip();
            }

        }
    }

    /**
     * Mirror of onNextTapped: at index 0 the host goes to the previous contact; otherwise the
     * progress bar reverses.
     */
    private void onPreviousTapped() {
        if (this.isReplyOpen) {
            this.resumeFromReply();
        } else if (this.isSeenListOpen) {
            this.resumeFromSeen();
        } else if (this.current == 0) {
            if (this.host != null) {
                this.host.previous();
            }
        } else {
            if (this.storiesProgressView != null) {
                this.storiesProgressView.reverse();
            }

        }
    }

    /**
     * Records the press time and pauses only when no panel is open and the story is playable;
     * returns false either way.
     */
    private boolean onTouchDown() {
        if (!this.isReplyOpen && !this.isSeenListOpen && this.isStoryPlayable(this.currentStatus)) {
            this.pressTime = System.currentTimeMillis();
            this.pauseStory();
            return false;
        } else {
            return false;
        }
    }

    /**
     * Shows the overlay and resumes, returning whether the press lasted over 500 ms. Example: down
     * at 1000 and up at 1700 gives 700 > 500, so true; up at 1300 gives false. onTouchEvent
     * returns this for ACTION_UP.
     */
    private boolean onTouchUp() {
        if (!this.isReplyOpen && !this.isSeenListOpen && this.isStoryPlayable(this.currentStatus)) {
            this.showOverlay();
            this.resumeStory();
            return 500L < System.currentTimeMillis() - this.pressTime;
        } else {
            return false;
        }
    }

    private void onTap() {
        if (!this.isReplyOpen && !this.isSeenListOpen && this.isStoryPlayable(this.currentStatus)) {
            this.hideOverlay();
        }
    }

    /**
     * Fades in over 100 ms only from fully transparent, so an overlay in mid-animation is left
     * alone. hideOverlay likewise fades out over 200 ms only from fully opaque.
     */
    private void showOverlay() {
        if (this.storyOverlay != null && this.storyOverlay.getAlpha() == 0.0F) {
            this.storyOverlay.animate().setDuration(100L).alpha(1.0F).start();
        }

    }

    private void hideOverlay() {
        if (this.storyOverlay != null && this.storyOverlay.getAlpha() == 1.0F) {
            this.storyOverlay.animate().setDuration(200L).alpha(0.0F).start();
        }

    }

    /**
     * Returns the first unviewed index, or 0 when every story is viewed or the list is empty.
     */
    private int firstUnseenIndex() {
        int index = 0;

        for(int i = 0; i < this.getStatuses().size(); ++i) {
            if (!((Story2)this.getStatuses().get(i)).isViewed()) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Reads currentStatus, so it must not run before the first showCurrentStatus. The video is
     * paused only when isVideoReady() and isVideo() both hold.
     */
    public final void pauseStory() {
        this.isPaused = true;
        if (this.currentStatus.isVideoReady() && this.currentStatus.isVideo()) {
            this.pauseVideo();
        }

        if (this.storiesProgressView != null) {
            this.storiesProgressView.pause();
        }

    }

    /**
     * Resumes video for any video story, since resumeVideo ignores a player not yet inflated, and
     * shows the overlay. The bar restarts only for a playable story, so an unplayable one stays
     * paused.
     */
    public final void resumeStory() {
        this.isPaused = false;
        if (this.currentStatus.isVideo()) {
            this.resumeVideo();
        }

        this.showOverlay();
        if (this.storiesProgressView != null && this.isStoryPlayable(this.currentStatus)) {
            this.storiesProgressView.resume();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper.handleRequestResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Results with RESULT_CANCELED (0) are dropped; all others go to the reply view while the
     * fragment is attached.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != 0 && this.getActivity() != null) {
            this.storyReplyView.onActivityResult(requestCode, resultCode, intent);
        }

    }

    /**
     * Forwards only the current story, as a one-element id list.
     */
    @Override
    public void onForward() {
        ArrayList<String> ids = new ArrayList();
        ids.add(this.currentStatus.getStoryId());
        MessageForwardActivity.startStoryForward(ids, this.getContext());
    }

    @Override
    public void onDelete() {
        this.confirmDelete(this.currentStatus);
    }

    /**
     * Shows a short toast (duration 0), posts two bus events with the id, deletes through
     * StatusUploader and removes the story from the cached list. If a story remains at current,
     * the bars are rebuilt and playback restarts there; otherwise the host closes. Example: with
     * three stories and current 1, two remain and 2 >= 2, so the former third story plays at index
     * 1. With current 2, 2 >= 3 fails and the viewer closes.
     */
    private void deleteStatus(Story2 status) {
        Toast.makeText(this.getContext(), R.string.MTSMyStoriesActivity_status_update_deleted, 0).show();
        org.greenrobot.eventbus.EventBus.getDefault().post(new DataModels.StringValue(status.getStoryId()));
        org.greenrobot.eventbus.EventBus.getDefault().post(new DataModels.FlaggedString(status.getStoryId()));
        StatusUploader.deleteStory(status.getStoryId());
        this.getStatuses().remove(status);
        if (this.getStatuses().size() != 0 && this.getStatuses().size() >= this.current + 1) {
            this.isSeenListOpen = false;
            this.storiesProgressView.setStoriesCount(this.getStatuses().size(), this.current);

            for(int i = 0; i < this.getStatuses().size(); ++i) {
                this.storiesProgressView.setStoryDuration(i, this.getStatusDurationMs((Story2)this.getStatuses().get(i)));
            }

            this.storiesProgressView.startStories(this.current);
            this.onStoryIndexChanged(this.current);
        } else {
            this.notifyHostDone();
        }

    }

    /**
     * Closes the viewer when the story is found and its sender's number matches this contact's,
     * ignoring case; ids with no stored story are ignored.
     */
    private void onStatusChanged(String statusId) {
        Story2 status = Story2.findByStoryId(statusId, this.realm);
        if (status != null) {
            if (status.getSender().getUserNumber().equalsIgnoreCase(this.statusUser.getUserNumber())) {
                this.notifyHostDone();
            }

        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside. BUTTON_POSITIVE (-1) deletes and
     * BUTTON_NEGATIVE (-2) does nothing. Its style follows ThemeUtils.isDarkTheme().
     */
    private void confirmDelete(final Story2 status) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case -1:
                        StoryDisplayFragment.this.deleteStatus(status);
                        break;
                    case -2:
                        return;
                }

            }
        };
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.getContext(), ThemeUtils.isDarkTheme() ? R.style.DarkThemeAlert : R.style.LightThemeAlert);
        builder.setCancelable(false);
        builder.setMessage(R.string.MTSMyStoriesActivity_delete_message).setNegativeButton(R.string.cancel, dialogClickListener).setPositiveButton(R.string.delete, dialogClickListener).show();
    }

}
