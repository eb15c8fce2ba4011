/*
 * Shows the status tab: a RecyclerView whose SectionedAdapter holds three StorySectionAdapter
 * sections, one for the Story that Story.findCurrent returns, one for unseen stories and one for
 * seen stories, each reloaded from the fragment's own Realm. New stories start from activity
 * results (media picker, text editor, image editor, camera capture) that return through
 * onActivityResult. Their bytes are read off the main thread and passed to StatusUploader, and
 * AsyncResult listeners then refresh the own-story section and post a BooleanFlag event. A
 * one-minute Handler loop removes expired stories in async Realm transactions. The fragment joins
 * the sync managers' listener lists and EventBus in onCreate and leaves them in onDestroy.
 */
package com.soldanix.zapbuddy.status;

import app.model.Story;
import app.model.Story2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.AppUtilities.DataModels;
import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.MediaUtils;
import com.soldanix.zapbuddy.AppUtilities.MediaValidator;
import com.soldanix.zapbuddy.ChatWindow.ImageEditingActivity;
import com.soldanix.zapbuddy.ChatWindow.MultimediaClasses.VideoTrimmerActivity;
import com.soldanix.zapbuddy.MediaPicker.MTSMediaPickerActivity;
import com.soldanix.zapbuddy.MediaPicker.Media;
import com.soldanix.zapbuddy.Status.MTSMyStoriesActivity;
import com.soldanix.zapbuddy.Status.MTSStatusTextEditorActivity;
import com.soldanix.zapbuddy.Status.StatusPrivacyActivity;
import com.soldanix.zapbuddy.StatusViewer.screen.StatusViewerActivity;
import com.soldanix.zapbuddy.components.AsyncResult;
import com.soldanix.zapbuddy.components.AttachmentHelper;
import com.soldanix.zapbuddy.components.FileBytesLoader;
import com.soldanix.zapbuddy.components.SettableAsyncResult;
import com.soldanix.zapbuddy.components.RecyclerView.section.SectionedAdapter;
import com.soldanix.zapbuddy.listeners.EntityListCallback;
import com.soldanix.zapbuddy.listeners.MessageBatchCallback;
import com.soldanix.zapbuddy.listeners.UriCallback;
import com.soldanix.zapbuddy.model.PushMessage;
import com.soldanix.zapbuddy.protocol.MessageTypes;
import com.soldanix.zapbuddy.permissions.PermissionHelper;
import com.soldanix.zapbuddy.sync.AppPreferences;
import com.soldanix.zapbuddy.sync.MediaFiles;
import com.soldanix.zapbuddy.sync.MessageSyncManager;
import com.soldanix.zapbuddy.sync.StorySyncManager;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StatusFragment extends Fragment implements SearchView.OnQueryTextListener, StoryListener, EntityListCallback, MessageBatchCallback, UriCallback {

    /**
     * Log tag used when the byte loaders and importMediaList log a swallowed exception.
     */
    private static final String TAG = "b";

    /**
     * Section keys are the string forms of the SectionType constants; setupLists registers each
     * section under one of them and every refresh and filter method looks the section up by the
     * same key, so the two must match.
     */
    private static final String MY_STORIES_KEY        = String.valueOf(StorySectionAdapter.SectionType.MY_STORIES);
    private static final String RECENT_STORIES_KEY    = String.valueOf(StorySectionAdapter.SectionType.RECENT_STORIES);
    private static final String VIEWED_STORIES_KEY    = String.valueOf(StorySectionAdapter.SectionType.VIEWED_STORIES);

    /**
     * Made visible by updateEmptyView only when the combined adapter reports zero items; that
     * check runs only at the end of setupLists.
     */
    private TextView emptyView;
    private SectionedAdapter adapter;
    private SearchView searchView;
    /**
     * Created by startRefreshTimer; bindViews treats a null handler as "loop not started", so the
     * loop starts once per fragment instance even when the view is recreated.
     */
    private Handler handler;
    /**
     * Reposts itself after each run, so one pending instance at a time keeps the refresh loop
     * alive.
     */
    private Runnable refreshRunnable;
    /**
     * Main-thread Realm, opened in bindViews when null or closed and closed in onDestroy; all
     * synchronous story reads go through it, while writes open a separate default instance and run
     * executeTransactionAsync.
     */
    private Realm realm;
    /**
     * True while the query text is non-empty; collapseSearchView collapses the action view only
     * when set, and filterStories hides the own-story section while it is true.
     */
    private boolean searchActive = false;
    private RecyclerView recyclerView;
    /**
     * Owns camera capture: openAttachmentPicker launches it with request code 1 and
     * sendPendingMedia reads its captured Uri when that code returns.
     */
    private AttachmentHelper attachmentHelper;

    /**
     * Listener and EventBus registration here is paired with removal in onDestroy;
     * setHasOptionsMenu is needed for onCreateOptionsMenu to be called at all.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StorySyncManager.getInstance().listeners.add(this);
        MessageSyncManager.getInstance().listeners.add(this);
        EventBus.getDefault().register(this);
        setHasOptionsMenu(true);
    }

    /**
     * Undoes onCreate and bindViews: stops the refresh loop, leaves EventBus and both singleton
     * sync managers' listener lists, so they stop calling into this fragment, and closes the
     * fragment's Realm if it is still open.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRefreshTimer();
        EventBus.getDefault().unregister(this);
        StorySyncManager.getInstance().listeners.remove(this);
        MessageSyncManager.getInstance().listeners.remove(this);
        if(!realm.isClosed()) realm.close();
    }

    /**
     * When the tab is hidden, an open search is collapsed, the new-story flag is cleared and an
     * EmptyReplyModel event is posted; onEntitiesReady does the reverse, setting the flag to true
     * and posting the same event.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(!isVisibleToUser){
            collapseSearchView();
            Story.setNewStoryAvailable(false);
            EventBus.getDefault().post(new DataModels.EmptyReplyModel());
        }
    }

    /**
     * Returns early when the options menu has not created the search view yet; collapsing also
     * resets searchActive so a later call does nothing.
     */
    private void collapseSearchView() {
        if(searchView == null) return;
        if(searchActive) {
            searchView.onActionViewCollapsed();
            searchActive = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * bindViews does all view setup, including opening Realm, building the adapter and starting
     * the refresh loop; the EventBus handlers below use the adapter that is assigned here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_status, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Inflates the status menu and wires its search item to this fragment as query listener.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_status_fragment, menu);
        setupSearchMenu(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Only the privacy item is handled here; every item still falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_status_privacy){
            openPrivacySettings();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The received list is not read; the new-story flag is set, the same EmptyReplyModel event as
     * in setUserVisibleHint is posted, and both friend sections are reloaded from Realm.
     */
    @Override
    public void onEntitiesReady(ArrayList<com.soldanix.zapbuddy.model.Story> stories) {
        Story.setNewStoryAvailable(true);
        EventBus.getDefault().post(new DataModels.EmptyReplyModel());
        refreshAllSections();
    }

    /**
     * Forwards a batch of sync messages to onStoryListChanged, which decides per status type what
     * to redraw.
     */
    @Override
    public void onMessageBatchReady(ArrayList<PushMessage> pushMessages) {
        onStoryListChanged(pushMessages);
    }

    /**
     * Redraws the list without reloading any section data from Realm.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DataModels.EmptyStatusModel model){
        adapter.notifyDataSetChanged();
    }

    /**
     * Only a false flag acts: the name is used as a story id and the story is removed through
     * upsertStory with withRefresh false, which also sends a status message for it when it was
     * uploaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DataModels.FlaggedString model){
        if (!model.getFlag()) {
            upsertStory(model.getName(), false);
        }
    }

    /**
     * Reloads both friend sections; the own-story section is left as is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DataModels.TextHolder model){
        refreshAllSections();
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, the main thread here since
     * bindViews runs from onCreateView. Each run calls refreshStatuses and reposts itself 60 *
     * 1000 ms, that is 60 seconds, later, until stopRefreshTimer removes the pending callback.
     */
    private void startRefreshTimer() {
        handler = new Handler();
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                refreshStatuses();
                handler.postDelayed(refreshRunnable, 60 * 1000);
            }
        };
        //Run task immediately
        handler.post(refreshRunnable);
    }

    /**
     * Removes the next scheduled run, which ends the self-reposting loop.
     */
    private void stopRefreshTimer() {
        handler.removeCallbacks(refreshRunnable);
    }

    /**
     * Takes the stories that Story2.findStoriesBefore returns for the time 24 hours ago. Own
     * stories are removed one by one via upsertStory(id, true), which posts a StringValue event
     * instead of sending a status; other senders' stories become PushMessage stubs holding only
     * story and sender id and go to saveStories in one batch. With nothing returned the adapter is
     * still redrawn.
     */
    private void refreshStatuses() {
        ArrayList<Story2> stories = Story2.findStoriesBefore(DateFormatter.getDateHoursAgo(24), realm);
        ArrayList<PushMessage> relevantMessages = new ArrayList<>();
        if(stories.isEmpty()){
            adapter.notifyDataSetChanged();
        }else {
            for (Story2 s : stories) {
                //Own stories are removed directly, others are collected for a batch removal
                if(s.getSender().isCurrentUser()){
                    upsertStory(s.getStoryId(), true);
                }else {
                    PushMessage message = new PushMessage();
                    message.setStoryId(s.getStoryId());
                    message.setSenderId(s.getSender().getUserId());
                    relevantMessages.add(message);
                }
            }
            if(!relevantMessages.isEmpty()) {
                saveStories(relevantMessages);
            }
        }

    }

    /**
     * Any MTS6000 message sets a flag so the adapter is redrawn once after the loop, while each
     * MTS6500 message reloads both friend sections on the spot; a batch with three MTS6500 entries
     * reloads them three times. Other types are ignored.
     */
    private void onStoryListChanged(ArrayList<PushMessage> messages){
        boolean shouldRefresh = false;
        for (PushMessage message: messages){
            switch (message.getStoryStatusType()){
                case MTS6000:
                    shouldRefresh = true;
                    break;
                case MTS6500:
                    refreshAllSections();
                    break;
                default:
                    break;
            }
        }
        if(shouldRefresh){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * For each message, one async transaction deletes the Story2 with that id, then saves the
     * sender's newest remaining Story2 as the sender's Story or, when none is left, calls
     * Story.markSeen for the sender. The body uses only realm1, the background instance Realm
     * hands to it, and the success callback on the calling thread reloads both friend sections.
     */
    private void saveStories(ArrayList<PushMessage> stories) {
        try(Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransactionAsync(realm1 -> {
                for (PushMessage m : stories) {
                    Story2.deleteByStoryId(m.getStoryId(), realm1);
                    Story2 latest = Story2.findLatestBySender(m.getSenderId(), realm1);
                    if (latest != null) {
                        Story.save(latest, realm1);
                    } else {
                        Story.markSeen(m.getSenderId(), realm1);
                    }
                }
            }, () -> refreshAllSections());
        }
    }

    /**
     * Sender id, recipients and upload state are read from the main-thread realm before the
     * transaction starts, because the transaction body runs on another thread where managed
     * objects from that realm cannot be used; only these plain values cross over.
     */
    private void upsertStory(String storyId, boolean withRefresh){
        Story2 story = Story2.findByStoryId(storyId, realm);
        String senderId = story.getSender().getUserId();
        ArrayList<String> recipients = story.getReceiverIdList();
        // One-element array so the background transaction can record a value the success callback
        // reads later; lambdas may only capture effectively final locals.
        boolean[] hasUpdateContent = {false};
        boolean wasUploaded = story.isUploaded();
        try(Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransactionAsync(realm1 -> {
                Story2.deleteByStoryId(storyId, realm1);
                Story2 latest = Story2.findLatestBySender(senderId, realm1);
                if (latest != null) {
                    hasUpdateContent[0] = true;
                    Story.save(latest, realm1);
                } else {
                    hasUpdateContent[0] = false;
                    Story.markSeen(senderId, realm1);
                }
            }, () -> {
                // withRefresh is true on the expiry path from refreshStatuses and false on the
                // user-removal path from the FlaggedString event.
                if (withRefresh) {
                    EventBus.getDefault().post(new DataModels.StringValue(storyId));
                } else {
                    // Only a story that was uploaded gets a status message: a single MTS6500
                    // status addressed to the story's recipients with the next message id from
                    // AppPreferences.
                    if(wasUploaded) {
                        PushMessage deleteStory = PushMessage.createStoryStatusMessage(MessageTypes.StatusType.MTS6500, senderId, recipients, storyId, AppPreferences.getInstance().nextMessageId());
                        StorySyncManager.sendStoryStatuses(new ArrayList<>(Collections.singleton(deleteStory)), true);
                    }
                }
                // Runs on both paths: the own-story section is rebuilt and BooleanFlag reports
                // whether the sender still has a newer story saved.
                refreshMyStoriesSection();
                postStatusChanged(hasUpdateContent[0]);
            });
        }

    }

    /**
     * Reloads only the unseen and seen sections; the own-story section has its own refresh method.
     */
    private void refreshAllSections() {
        refreshRecentSection();
        refreshViewedSection();
    }

    /**
     * Runs on every onCreateView. Views must be bound before setupLists uses recyclerView; Realm
     * is reopened only when absent or closed, and the refresh loop starts only on the first call
     * because handler stays set afterwards.
     */
    private void bindViews(View view){
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerviewStatuses);
        emptyView = (TextView) view.findViewById(R.id.textViewEmpty);
        if (realm == null || realm.isClosed()) realm = Realm.getDefaultInstance();
        attachmentHelper = new AttachmentHelper(getActivity());
        setupLists();
        if (handler == null) startRefreshTimer();
    }

    /**
     * Counts items over all sections; it is called only from setupLists, so later section
     * refreshes do not toggle the empty view.
     */
    private void updateEmptyView() {
        if(adapter.getItemCount() == 0){
            emptyView.setVisibility(View.VISIBLE);
        }else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new SectionedAdapter on each call and gives every section this fragment as its
     * listener. The own-story section has an empty title and at most one Story; the friend
     * sections start hidden when empty, and the refresh and filter methods toggle their visibility
     * later.
     */
    public void setupLists(){
        ArrayList<Story> recents = Story.findUnseen(realm);
        ArrayList<Story> viewed = Story.findSeen(realm);
        ArrayList<Story> myStories = new ArrayList<>();
        if(Story.findCurrent(realm) != null) {
            myStories.add(Story.findCurrent(realm));
        }
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        
        adapter = new SectionedAdapter();

        //Instantiate adapters
        StorySectionAdapter myStorySectionAdapter      = new StorySectionAdapter("", myStories, R.layout.my_status_upload_row_layout, StorySectionAdapter.SectionType.MY_STORIES, realm, this);
        StorySectionAdapter recentsSectionAdapter      = new StorySectionAdapter(getString(R.string.StatusFragment_recent_updates), recents, R.layout.friends_status_row_layout, StorySectionAdapter.SectionType.RECENT_STORIES, realm, this);
        StorySectionAdapter viewedSectionAdapter      = new StorySectionAdapter(getString(R.string.StatusFragment_viewed_updates), viewed, R.layout.friends_status_row_layout, StorySectionAdapter.SectionType.VIEWED_STORIES, realm, this);

        //Keep empty sections hidden
        if(recents.isEmpty()) recentsSectionAdapter.setVisible(false);
        if(viewed.isEmpty()) viewedSectionAdapter.setVisible(false);

        adapter.addSection(MY_STORIES_KEY, myStorySectionAdapter);
        adapter.addSection(RECENT_STORIES_KEY, recentsSectionAdapter);
        adapter.addSection(VIEWED_STORIES_KEY, viewedSectionAdapter);

        recyclerView.setAdapter(adapter);
        updateEmptyView();
    }

    /**
     * Opened from onMoreClicked; started through the host activity rather than the fragment, so no
     * result comes back here.
     */
    private void openMyStories() {
        Intent intent = new Intent(getActivity(), MTSMyStoriesActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * Asks for READ_EXTERNAL_STORAGE with the rationale string; the media picker opens only from
     * onAllGranted, so nothing further happens here when the permission is refused.
     */
    public void requestStoragePermission(){
        StatusFragment self = this;
        PermissionHelper.with(this)
                .request(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                .ifNecessary()
                    .withRationale(getString(R.string.AttachmentManager_zapbuddy_requires_the_external_storage_permission_in_order_to_attach_photos_videos_or_audio))
                .onAllGranted(self::launchMediaPicker)
                .execute();
    }

    /**
     * Request code 2 routes the picker's result to handleMediaResult.
     */
    private void launchMediaPicker() {
        startMediaPicker(getActivity(), "Status", 2);
    }

    /**
     * Request code 3 routes the editor's result to saveTextStory.
     */
    public void openTextStoryEditor() {
        startActivityForResult(new Intent(getActivity(), MTSStatusTextEditorActivity.class), 3);
    }

    /**
     * resultCode 0 is Activity.RESULT_CANCELED, so cancelled activities are ignored. Codes: 1 is
     * the camera capture from openAttachmentPicker, 2 the media picker, 3 the text editor, 4 the
     * image editor opened by startGifEditor or startJpegEditor.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 0) return;
        switch (requestCode) {
            case 2:
                handleMediaResult(data);
                break;
            case 3:
                saveTextStory(data);
                break;
            case 4:
                importMediaFromIntent(data);
                break;
            case 1:
                sendPendingMedia();
                break;
        }

    }

    /**
     * Uploads the image editor's output, read from the selectedUri, extra_media_text and mimeType
     * extras, through the Uri loader; a GIF mime type gives story type MTSST4, anything else
     * MTSST2. uploadStory returns the same object it is given, so upload and result are one
     * AsyncResult, completed when the upload's completion listener sets it.
     */
    private AsyncResult<Boolean> importMediaFromIntent(Intent data) {
        SettableAsyncResult<Boolean> result = new SettableAsyncResult<>();
        AsyncResult<Boolean> upload = uploadStory(data.getStringExtra("selectedUri"),
                data.getStringExtra("extra_media_text"),
                MediaUtils.isGifMime(data.getStringExtra("mimeType")) ? MessageTypes.StoryType.MTSST4 : MessageTypes.StoryType.MTSST2,
                false,
                result);

        upload.addListener(new AsyncResult.FutureListener<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                refreshMyStoriesSection();
                postStatusChanged(true);
            }

            @Override
            public void onFailure(ExecutionException exception) {

            }
        });
        return  result;
    }



    /**
     * Reads the content Uri on an AsyncTask background thread and completes the result in
     * onPostExecute on the main thread. Any exception is logged and the result is set to null
     * instead of failing, so callers must check for null, as uploadStory does.
     */
    @SuppressLint("StaticFieldLeak")
    private AsyncResult<byte[]> loadUriBytes(final String uri) {
        SettableAsyncResult<byte[]> byteLoader = new SettableAsyncResult<>();

        new AsyncTask<Void, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Void... params) {
                try {
                    return MediaFiles.readUriBytes(getContext(), Uri.parse(uri));
                } catch (Exception e){
                    Log.w(TAG, e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(byte[] bytes) {
                byteLoader.set(bytes);
            }
        }.execute();

        return byteLoader;
    }

    /**
     * Same as loadUriBytes but reads a file path; a read error also completes the result with
     * null.
     */
    @SuppressLint("StaticFieldLeak")
    private AsyncResult<byte[]> loadFileBytes(final String fileName) {
        SettableAsyncResult<byte[]> byteLoader = new SettableAsyncResult<>();

        new AsyncTask<Void, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Void... params) {
                try {
                    return MediaFiles.readFileBytes(fileName);
                } catch (Exception e){
                    Log.w(TAG, e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(byte[] bytes) {
                byteLoader.set(bytes);
            }
        }.execute();

        return byteLoader;
    }

    /**
     * Reads text, font and background color from the text editor's result and calls
     * StatusUploader.sendTextStatus inside an async transaction with the background realm; on
     * success the own-story section is rebuilt and BooleanFlag(true) is posted.
     */
    private void saveTextStory(Intent data) {
        final String text = data.getStringExtra("extra_story_text");
        final String font = data.getStringExtra("extra_story_text_font");
        final String color = data.getStringExtra("extra_story_text_background_color");
        try(Realm realmThread = Realm.getDefaultInstance()) {
            realmThread.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    StatusUploader.sendTextStatus(text, font, color, realm);
                }
            }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    refreshMyStoriesSection();
                    postStatusChanged(true);
                }
            });
        }
    }

    /**
     * A single picked item is routed by mime type to an editor with request code 4. The GIF check
     * comes first, so a GIF never reaches the JPEG editor even if isImageMime would also accept
     * it. Videos go to VideoTrimmerActivity only when isShortAudioClip passes, otherwise a toast
     * is shown. Two or more items skip editing and are uploaded directly by importMediaList.
     */
    private void handleMediaResult(Intent data){
        if(data == null) return;
        List<Media> selectedMedia = data.getParcelableArrayListExtra("media");
        if(selectedMedia == null) return;
        if(selectedMedia.size() == 1){
            Media m = selectedMedia.get(0);
            String mimeType = MediaUtils.getMimeType(getContext(), m.getUri());
            if(MediaUtils.isGifMime(mimeType)) {
                startGifEditor(this, m.getUri(), 4);
            }else if(MediaUtils.isImageMime(mimeType)){
                startJpegEditor(this, m.getUri(), 4, false);
            }else if(MediaUtils.isVideoMime(mimeType)) {
                if(MediaValidator.create().isShortAudioClip(getContext(), m.getUri())){
                    VideoTrimmerActivity.launchWithCallback(this, m.getUri(), true,getActivity());
                }else {
                    Toast.makeText(getContext(), R.string.StatusFragment_story_video_attachment_size_or_duration_exceed, Toast.LENGTH_LONG).show();
                }
            }
        }else {
            importMediaList(selectedMedia)
                    .addListener(new AsyncResult.FutureListener<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            //If at least one was uploaded
                            refreshMyStoriesSection();
                            postStatusChanged(true);
                        }

                        @Override
                        public void onFailure(ExecutionException exception) {

                        }
                    });
        }
    }

    /**
     * Takes the fragment so the editor's result returns to that fragment's onActivityResult. A
     * null Uri returns silently; a file failing isUnderImageLimit shows a toast instead of opening
     * the editor.
     */
    public static void startGifEditor(Fragment fragment, Uri mDataUri, int requestCode) {
        if (mDataUri == null) return;
        if(MediaValidator.create().isUnderImageLimit(fragment.getActivity(), mDataUri)) {
            fragment.startActivityForResult(buildImageEditIntent(fragment.getActivity(), mDataUri, "image/gif", false), requestCode);
        }else {
            Toast.makeText(fragment.getActivity(), R.string.ChatView_attachment_exceeds_size_limits, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike startGifEditor there is no null or size check; removable is forwarded as the
     * sourceType extra.
     */
    public static void startJpegEditor(Fragment fragment, Uri mDataUri, int requestCode, boolean removable) {
        fragment.startActivityForResult(buildImageEditIntent(fragment.getActivity(), mDataUri, "image/jpeg", removable), requestCode);
    }

    /**
     * Marks the edit as a story with extra_is_story and passes the Uri, mime type and removable
     * flag as extras for ImageEditingActivity.
     */
    private static Intent buildImageEditIntent(Activity activity, Uri mDataUri, String mimeType, boolean removable) {
        Intent intent = new Intent(activity, ImageEditingActivity.class);
        intent.putExtra("selectedUri", mDataUri);
        intent.putExtra("sourceType", removable);
        intent.putExtra("mimeType", mimeType);
        intent.putExtra("extra_is_story", true);
        return intent;
    }

    /**
     * Returns when nothing was captured; otherwise it opens the JPEG editor with removable true,
     * the only caller in this file that passes true.
     */
    private void sendPendingMedia(){
        if (attachmentHelper.getCapturedUri() == null) return;
        startJpegEditor(this, attachmentHelper.getCapturedUri(), 4, true);
    }


    /**
     * Each successful upload sets the shared result to true and the uploader's own value is not
     * read; failures are ignored, so the result completes only when some upload succeeds.
     */
    private AsyncResult.FutureListener<Boolean> makeCompletionListener(SettableAsyncResult<Boolean> result) {
        return new AsyncResult.FutureListener<Boolean>() {
            @Override
            public void onSuccess(Boolean result1) {
                result.set(true);
            }

            @Override
            public void onFailure(ExecutionException exception) {

            }
        };
    }

    /**
     * Refresh my stories statuses section
     */
    private void refreshMyStoriesSection(){
        // Rebuilds the own-story list from Story.findCurrent, empty when it returns null. Its
        // visibility is not touched here, so a section hidden by filterStories stays hidden until
        // the search text is cleared.
        ArrayList<Story> currentStories = new ArrayList<>();
        Story current = Story.findCurrent(realm);
        if(current != null) currentStories.add(current);
        ((StorySectionAdapter) adapter.getSection(MY_STORIES_KEY)).setItems(currentStories);
        adapter.notifyDataSetChanged();
    }

    /**
     * Loads every unseen story and hides the section when there are none; because it reads the
     * full list, any active search filter on this section is dropped.
     */
    private void refreshRecentSection(){
        ArrayList<Story> recents = Story.findUnseen(realm);
        StorySectionAdapter s = ((StorySectionAdapter) adapter.getSection(RECENT_STORIES_KEY));
        s.setItems(recents);
        s.setVisible(!recents.isEmpty());
        adapter.notifyDataSetChanged();
    }

    /**
     * Same as refreshRecentSection for seen stories, also dropping any active filter.
     */
    private void refreshViewedSection(){
        ArrayList<Story> viewed = Story.findSeen(realm);
        StorySectionAdapter s = ((StorySectionAdapter) adapter.getSection(VIEWED_STORIES_KEY));
        s.setItems(viewed);
        s.setVisible(!viewed.isEmpty());
        adapter.notifyDataSetChanged();
    }

    /**
     * Per item: GIFs are uploaded from the Uri as MTSST4; images passing isValidSticker as MTSST2
     * from the Uri, other images through FileBytesLoader with the validator, also as MTSST2;
     * videos passing isShortAudioClip as MTSST3; anything else is skipped. An exception is logged
     * and the loop continues. All uploads share one result, returned before any of them finish.
     */
    private AsyncResult<Boolean> importMediaList(List<Media> mediaList) {
        // Check each media item and upload the valid ones as stories.
        SettableAsyncResult<Boolean> result = new SettableAsyncResult<>();
        MediaValidator validator = MediaValidator.create();
        for (Media media : mediaList){
            try {
                String mimeType = MediaUtils.getMimeType(getContext(), media.getUri());
                if(MediaUtils.isGifMime(mimeType)){
                    uploadStory(media.getUri().toString(), "", MessageTypes.StoryType.MTSST4, false, result);
                }else if(MediaUtils.isImageMime(mimeType)){
                    if(MediaValidator.create().isValidSticker(getContext(), media.getUri())){
                        uploadStory(media.getUri().toString(), "", MessageTypes.StoryType.MTSST2, false, result);
                    }else {
                        FileBytesLoader.load(getContext(), media.getUri(), validator).addListener(new AsyncResult.FutureListener<byte[]>() {
                            @Override
                            public void onSuccess(byte[] result1) {
                               StatusUploader
                                       .uploadStatusMedia(result1, "", MessageTypes.StoryType.MTSST2)
                                       .addListener(makeCompletionListener(result));
                            }

                            @Override
                            public void onFailure(ExecutionException exception) {

                            }
                        });
                    }
                }else if(MediaUtils.isVideoMime(mimeType)){
                    if(MediaValidator.create().isShortAudioClip(getContext(), media.getUri())) {
                        uploadStory(media.getUri().toString(), "", MessageTypes.StoryType.MTSST3, false, result);
                    }
                }
            }catch (Exception e){
                Log.w(TAG, e);
            }
        }
        return result;
    }

    /**
     * useFile picks the file-path reader over the Uri reader. Null bytes mean the read failed, so
     * nothing is uploaded and the result stays unset. The passed-in result is returned so callers
     * can attach listeners to it either way.
     */
    private AsyncResult<Boolean> uploadStory(String fileOrUri, String body, MessageTypes.StoryType storyType, boolean useFile, SettableAsyncResult<Boolean> result) {
        if(useFile){
            loadFileBytes(fileOrUri).addListener(new AsyncResult.FutureListener<byte[]>() {
                @Override
                public void onSuccess(byte[] imageBytes) {
                    if(imageBytes != null){
                        StatusUploader
                                .uploadStatusMedia(imageBytes, body, storyType)
                                .addListener(makeCompletionListener(result));
                    }
                }

                @Override
                public void onFailure(ExecutionException exception) {

                }
            });
        }else {
            loadUriBytes(fileOrUri).addListener(new AsyncResult.FutureListener<byte[]>() {
                @Override
                public void onSuccess(byte[] imageBytes) {
                    if (imageBytes != null) {
                        StatusUploader
                                .uploadStatusMedia(imageBytes, body, storyType)
                                .addListener(makeCompletionListener(result));
                    }
                }

                @Override
                public void onFailure(ExecutionException exception) {

                }
            });
        }
        return result;
    }

    /**
     * Request code 1 brings the capture back to sendPendingMedia.
     */
    public void openAttachmentPicker(){
        attachmentHelper.launchCapture(this, 1);
    }

    /**
     * Posts true after new own content is saved, and from upsertStory whether the sender still has
     * a newer story after a removal.
     */
    private void postStatusChanged(boolean withUpdate) {
        EventBus.getDefault().post(new DataModels.BooleanFlag(withUpdate));
    }

    /**
     * The activity argument only builds the intent; the fragment's startActivityForResult sends
     * the result to this fragment's onActivityResult with the given request code.
     */
    private void startMediaPicker(Activity activity, String titile, int requestCode) {
        Intent mediaIntent = new Intent(activity, MTSMediaPickerActivity.class);
        mediaIntent.putExtra("toolbar_title", titile);
        mediaIntent.putExtra("extra_story_media", true);
        startActivityForResult(mediaIntent, requestCode);
    }

    private void openPrivacySettings(){
        startActivity(new Intent(getActivity(), StatusPrivacyActivity.class));
    }

    /**
     * Binds the searchable config of the host activity; Integer.MAX_VALUE as max width lets the
     * expanded view take the whole toolbar, and this fragment receives the query callbacks.
     */
    private void setupSearchMenu(Menu menu){
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setMaxWidth( Integer.MAX_VALUE );
        searchView.setOnQueryTextListener(this);
    }

    /**
     * Returns false so SearchView still runs its default handling after the list is filtered.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        filterStories(query);
        return false;
    }

    /**
     * Filters on every keystroke, so the lists always match the text currently typed.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        filterStories(newText);
        return false;
    }

    /**
     * Re-reads both friend lists from Realm and keeps stories whose sender name contains the
     * filter, ignoring case; filter "an" keeps senders named "Anna" and "Dan". An empty filter
     * matches every name, since contains("") is true, so clearing the text restores both lists and
     * the own-story section. Sections with no match are hidden.
     */
    private void filterStories(String filter){
        searchActive = !TextUtils.isEmpty(filter);//If filter is not empty, search is active
        ArrayList<Story> recents = Story.findUnseen(realm);
        ArrayList<Story> viewed = Story.findSeen(realm);

        ArrayList<Story> filteredRecents = new ArrayList<>();
        ArrayList<Story> filteredViewed = new ArrayList<>();

        for(Story story : recents){
            if(story.getStory().getSender().getName().toLowerCase().contains(filter.toLowerCase())){
                filteredRecents.add(story);
            }
        }

        for(Story story : viewed){
            if(story.getStory().getSender().getName().toLowerCase().contains(filter.toLowerCase())){
                filteredViewed.add(story);
            }
        }

        ((StorySectionAdapter) adapter.getSection(MY_STORIES_KEY)).setVisible(!searchActive);//Hide my stories section while searching
        StorySectionAdapter recentsAdapter =  ((StorySectionAdapter) adapter.getSection(RECENT_STORIES_KEY));
        recentsAdapter.setItems(filteredRecents);
        recentsAdapter.setVisible(!filteredRecents.isEmpty());
        StorySectionAdapter viewedAdapter =  ((StorySectionAdapter) adapter.getSection(VIEWED_STORIES_KEY));
        viewedAdapter.setItems(filteredViewed);
        viewedAdapter.setVisible(!filteredViewed.isEmpty());
        adapter.notifyDataSetChanged();//refresh layout
    }

    /**
     * With a current own story the viewer opens on own stories; otherwise the storage permission
     * is requested, which then opens the media picker.
     */
    @Override
    public void onAddStatusClicked() {
        if(Story.findCurrent(realm) != null){
            Intent intent = new Intent(getActivity(), StatusViewerActivity.class);
            intent.putExtra("extra_view_my_stories", true);
            getActivity().startActivity(intent);
        }else {
            requestStoragePermission();
        }
    }

    /**
     * Opens MTSMyStoriesActivity through openMyStories.
     */
    @Override
    public void onMoreClicked() {
        openMyStories();
    }

    /**
     * position is an index in the combined adapter; getPositionInSection turns it into an index
     * within the clicked section, used both to fetch the Story and as the extra_adapter_position
     * extra passed to the viewer with the story id.
     */
    @Override
    public void onStoryClicked(StorySectionAdapter parent, int position) {
        Story s = parent.getItem(adapter.getPositionInSection(position));
        Intent intent = new Intent(getActivity(), StatusViewerActivity.class);
        intent.putExtra("extra_adapter_position", adapter.getPositionInSection(position));
        intent.putExtra("extra_single_story_id", s.getStory().getStoryId());
        getActivity().startActivity(intent);
    }

    /**
     * Takes the Uri's path as a file path and uploads it with the caption as story type MTSST3
     * through the file reader; ignoreError is not read. On success the own-story section is
     * rebuilt and BooleanFlag(true) is posted.
     */
    @Override
    public void onUriSelected(Uri uri, String caption, boolean ignoreError) {
        SettableAsyncResult<Boolean> asyncResult = new SettableAsyncResult<>();
        AsyncResult<Boolean> result = uploadStory(new File(uri.getPath()).getPath(), caption, MessageTypes.StoryType.MTSST3, true, asyncResult);
        result.addListener(new AsyncResult.FutureListener<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                refreshMyStoriesSection();
                postStatusChanged(true);
            }

            @Override
            public void onFailure(ExecutionException exception) {

            }
        });
    }
}
