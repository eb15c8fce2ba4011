/*
 * Lists the current user's own stories from Realm in a RecyclerView and lets the user view, retry,
 * forward, share or delete each one. The activity loads the list once in setupList and hands it to
 * StoryAdapter; after that it only changes or redraws that same list. Sync batches from
 * StorySyncManager, EventBus events and a self-rescheduling one-minute timer all end in
 * adapter.refresh() or removeStoryFromList. Row buttons call back into the activity's public
 * resendStory and showMoreMenu, so the adapter's context must be this activity. Removing the last
 * story finishes the activity, and listeners, timer and Realm instance set up in onCreate are
 * released in onDestroy.
 */
package com.soldanix.zapbuddy.Status;

import app.model.Story2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldanix.zapbuddy.AppUtilities.DataModels;
import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.FileUris;
import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.AppUtilities.ItemSpacingDecoration;
import com.soldanix.zapbuddy.AppUtilities.DividerDecoration;
import com.soldanix.zapbuddy.ChatWindow.MessageForwardActivity;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.StatusViewer.screen.StatusViewerActivity;
import com.soldanix.zapbuddy.fonts.FontFamily;
import com.soldanix.zapbuddy.components.AutoFitEditText;
import com.soldanix.zapbuddy.listeners.MessageBatchCallback;
import com.soldanix.zapbuddy.listeners.ItemClickListener;
import com.soldanix.zapbuddy.transfer.MessageSendCallback;
import com.soldanix.zapbuddy.model.PushMessage;
import com.soldanix.zapbuddy.theme.ActivityLifecycleHelper;
import com.soldanix.zapbuddy.theme.ThemeUtils;
import com.soldanix.zapbuddy.sync.StringCache;
import com.soldanix.zapbuddy.sync.StorySyncManager;
import com.soldanix.zapbuddy.status.StatusUploader;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements MessageBatchCallback so StorySyncManager can hand it batches of PushMessage through
 * onMessageBatchReady.
 */
public class MTSMyStoriesActivity extends AppCompatActivity implements MessageBatchCallback
{
    
    private final ActivityLifecycleHelper lifecycleTracker = new ActivityLifecycleHelper();
    private RecyclerView recyclerView;
    private StoryAdapter adapter;
    /**
     * Default Realm instance opened in initViews, used for the list query and event lookups, and
     * closed in onDestroy if still open; resendStory opens its own instance instead.
     */
    private Realm realm;
    private Handler handler;
    /**
     * Self-rescheduling task posted on handler; it keeps running until stopRefresh removes it.
     */
    private Runnable refreshRunnable;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        lifecycleTracker.attach(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_status);
        
        // Registered here and removed in onDestroy, so StorySyncManager and EventBus stop calling
        // into this activity once it is destroyed.
        StorySyncManager.getInstance().listeners.add(this);
        EventBus.getDefault().register(this);
        
        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle("My status");
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        
        // initViews must run before setupList because it assigns recyclerView and realm, which
        // setupList uses. The first refresh it posts runs only after onCreate returns, by which
        // time setupList has set adapter.
        initViews();
        setupList();
    }
    
    @Override
    public void onMessageBatchReady(ArrayList<PushMessage> receivedMessages)
    {
        updateStories(receivedMessages);
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DataModels.StringValue event)
    {
        // The event carries a story id in getValue6; it is looked up with the activity's Realm,
        // and ids that match no stored story are ignored.
        Story2 story = Story2.findByStoryId(event.getValue6(), realm);
        if(story != null)
        {
            removeStoryFromList(story);
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DataModels.EmptyStatusModel emptyStatusModel)
    {
        // Redraws every row without reloading from Realm; the adapter keeps the same list.
        adapter.refresh();
    }
    
    @Override
    public boolean onSupportNavigateUp()
    {
        // Up behaves like Back, so both close this screen the same way.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        lifecycleTracker.resume(this);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removing the pending refresh first stops the timer from touching the adapter after
        // destruction; the unregistering that follows stops further events and batches.
        stopRefresh();
        EventBus.getDefault().unregister(this);
        StorySyncManager.getInstance().listeners.remove(this);
        
        if(!realm.isClosed())
        {
            realm.close();
        }
    }
    
    /**
     * Scans the whole batch and redraws at most once. For example, three messages of which one has
     * status MTS6200 give a single refresh. Other statuses and an empty batch change nothing.
     */
    private void updateStories(ArrayList<PushMessage> messages)
    {
        boolean needsRefresh = false;
        
        for(PushMessage m : messages)
        {
            switch(m.getStoryStatusType())
            {
                case MTS6000:
                case MTS6200:
                    needsRefresh = true;
                    break;
            }
        }
        
        if(needsRefresh)
        {
            adapter.refresh();
        }
    }
    
    private void initViews()
    {
        recyclerView = findViewById(R.id.recyclerviewStatuses);
        realm = Realm.getDefaultInstance();
        initRefreshHandler();
    }
    
    private void initRefreshHandler()
    {
        // new Handler() binds to the looper of the calling thread, which is the main thread in
        // onCreate, so every refresh runs on the UI thread.
        handler = new Handler();
        refreshRunnable = new Runnable()
        {
            public void run()
            {
                // Redrawing recomputes each row's elapsed-time label. The task then schedules
                // itself again 60000 ms (one minute) later.
                adapter.refresh();
                handler.postDelayed(refreshRunnable, 60000);
            }
        };
        // Initial start
        handler.post(refreshRunnable);
    }
    
    private void stopRefresh()
    {
        handler.removeCallbacks(refreshRunnable);
    }
    
    public void setupList()
    {
        // The adapter keeps this list object itself. Later removals through StoryAdapter.remove
        // change it, and stories are not reloaded from Realm while the activity lives.
        ArrayList<Story2> stories = Story2.findCurrentUserStories(realm);
        adapter = new StoryAdapter(stories, new ItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // Only story rows get a click listener, so the footer never reaches this callback.
                openStatusViewer(position);
            }
        }, this);
        
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new ItemSpacingDecoration(this, 1, 70));
        recyclerView.addItemDecoration(new DividerDecoration());
        recyclerView.setAdapter(adapter);
    }
    
    private void openStatusViewer(int position)
    {
        Story2 story = adapter.stories.get(position);
        Intent intent = new Intent(this, StatusViewerActivity.class);
        // The viewer is asked to show just this one story, identified by its id.
        intent.putExtra("extra_is_single_story_view", true);
        intent.putExtra("extra_single_story_id", story.getStoryId());
        startActivity(intent);
    }
    
    /**
     * Returns early while StringCache reports the id as pending, so repeated taps do not start
     * another send.
     */
    public void resendStory(Story2 story)
    {
        final String storyId = story.getStoryId();
        if(StringCache.getInstance().isPendingStory(storyId))
        {
            return;
        }
        
        // A separate Realm instance, shadowing the field, is opened only for this call and closed
        // by try-with-resources once the async transaction has been queued.
        try(Realm realm = Realm.getDefaultInstance())
        {
            realm.executeTransactionAsync(new Realm.Transaction()
            {
                @Override
                public void execute(Realm realm)
                {
                    // The transaction gets its own Realm instance on a background thread, so the
                    // story is reloaded by id there instead of using the object passed in.
                    // Clearing seen takes the row out of the failed state drawn by
                    // onBindViewHolder.
                    final Story2 story = Story2.findByStoryId(storyId, realm);
                    story.setSeen(false);
                    realm.insertOrUpdate(story);
                }
            }, new Realm.Transaction.OnSuccess()
            {
                @Override
                public void onSuccess()
                {
                    // Sending starts only after the seen flag is committed. The refresh then
                    // redraws the row from the updated flag.
                    MessageSendCallback sender = new MessageSendCallback();
                    sender.sendChat(storyId);
                    adapter.refresh();
                }
            });
        }
    }
    
    public void showMoreMenu(Context context, View view, final Story2 story)
    {
        PopupMenu popupMenu = new PopupMenu(context, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_my_status, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                if(item.getItemId() == R.id.my_status_forward)
                {
                    forwardStory(story);
                }
                else if(item.getItemId() == R.id.my_status_share)
                {
                    shareStory(story);
                }
                else if(item.getItemId() == R.id.my_status_delete)
                {
                    deleteStory(story);
                }
                
                // Returning true marks every click as consumed, including ids not matched above.
                return true;
            }
        });
        popupMenu.show();
    }
    
    private void forwardStory(Story2 story)
    {
        ArrayList<String> ids = new ArrayList<>();
        ids.add(story.getStoryId());
        // Forwarding takes a list of ids, here holding a single entry.
        MessageForwardActivity.startStoryForward(ids, this);
    }
    
    private void shareStory(Story2 story)
    {
        // A text story's body is its text, not a file.
        if(story.isTextStory())
        {
            Intent textIntent = new Intent(Intent.ACTION_SEND);
            textIntent.setType("text/plain");
            // The body goes through formatStoryText, the same transformation the row applies
            // before showing it.
            textIntent.putExtra(Intent.EXTRA_TEXT, DialogUtils.formatStoryText(story.getStoryBody()));
            startActivity(Intent.createChooser(textIntent, "Share with"));
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // Non-text stories keep a file path in their body. The MIME type is video/mp4 for videos
        // and image/jpeg for anything else, and the file is shared through the Uri from
        // FileUris.getFileUri.
        shareIntent.setType(story.isVideo() ? "video/mp4" : "image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileUris.getFileUri(this, new File(story.getStoryBody())));
        startActivity(Intent.createChooser(shareIntent, "Share with"));
    }
    
    private void deleteStory(Story2 story)
    {
        // Deletion always goes through the confirmation dialog; nothing is removed here.
        confirmDelete(story);
    }
    
    private void deleteStoryConfirmed(Story2 story)
    {
        // 0 is the value of Toast.LENGTH_SHORT.
        Toast.makeText(this, R.string.MTSMyStoriesActivity_status_update_deleted, 0).show();
        // The FlaggedString event and StatusUploader.deleteStory both use the id before
        // removeStoryFromList, which may finish the activity if this was the last story.
        EventBus.getDefault().post(new DataModels.FlaggedString(story.getStoryId()));
        StatusUploader.deleteStory(story.getStoryId());
        removeStoryFromList(story);
    }
    
    private void removeStoryFromList(Story2 story)
    {
        // Passing true redraws at once. If the list is then empty the screen closes; deleting the
        // only story finishes the activity instead of leaving a list with just the footer.
        adapter.remove(story, true);
        
        if(adapter.stories.isEmpty())
        {
            finish();
        }
    }
    
    private void confirmDelete(final Story2 story)
    {
        DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // One listener serves both buttons; only BUTTON_POSITIVE deletes, and Cancel just
                // dismisses.
                if(which == DialogInterface.BUTTON_POSITIVE)
                {
                    deleteStoryConfirmed(story);
                }
            }
        };
        
        // The dialog style follows the app's dark or light theme setting.
        int theme = ThemeUtils.isDarkTheme() ? R.style.DarkThemeAlert : R.style.LightThemeAlert;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, theme);
        // Not cancelable, so Back or a touch outside cannot dismiss it; the user must pick a
        // button.
        builder.setCancelable(false);
        builder.setMessage(R.string.MTSMyStoriesActivity_delete_message)
                .setNegativeButton(R.string.cancel, deleteListener)
                .setPositiveButton(R.string.delete, deleteListener)
                .show();
    }
    
    /**
     * Shows one row per story plus a single footer row after the last story.
     */
    public static class StoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        
        /**
         * Same list object the activity built in setupList; the activity reads it directly through
         * adapter.stories.
         */
        private ArrayList<Story2> stories;
        private ItemClickListener listener;
        private Context context;
        
        public StoryAdapter(ArrayList<Story2> stories, ItemClickListener clickListener, Context context)
        {
            this.stories = stories;
            this.listener = clickListener;
            // context must be an MTSMyStoriesActivity, because row buttons cast it to call
            // resendStory and showMoreMenu.
            this.context = context;
        }
        
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
        {
            // View type 1 is the footer and 2 a story row, as returned by getItemViewType.
            if(viewType == 1)
            {
                View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_my_status_activity_recycler_footer_view, viewGroup, false);
                return new FooterViewHolder(itemView);
            }
            else if(viewType == 2)
            {
                View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.my_status_row_layout, viewGroup, false);
                final StoryViewHolder holder = new StoryViewHolder(itemView);
                itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The position is read from the holder at click time, not fixed at
                        // creation, so it follows the row after items move.
                        listener.onItemClick(v, holder.getAdapterPosition());
                    }
                });
                return holder;
            }
            else
            {
                return null;
            }
        }
        
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            // The footer holder has nothing to bind.
            if(holder instanceof StoryViewHolder)
            {
                final StoryViewHolder viewHolder = (StoryViewHolder) holder;
                final Story2 story = stories.get(position);
                
                // Rows are recycled, so each of the three branches sets the sending icon, button
                // image and tint, views text and time text again. A story with seen set shows the
                // failed state with an upload button. One not yet uploaded shows the sending icon
                // and label. Any other story shows its age.
                if(story.isSeen())
                {
                    viewHolder.sendingIcon.setVisibility(View.GONE);
                    viewHolder.moreButton.setImageDrawable(viewHolder.itemView.getResources().getDrawable(R.drawable.ic_file_upload_black_24dp));
                    viewHolder.moreButton.setColorFilter(ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);
                    
                    int color = DialogUtils.resolveAttrColor(holder.itemView.getContext(), R.attr.story_upload_failed_border_color);
                    
                    viewHolder.viewsText.setTextColor(color);
                    viewHolder.viewsText.setText(holder.itemView.getResources().getString(R.string.StatusAdapter_sending_failed));
                    viewHolder.viewsText.setTypeface(null, Typeface.NORMAL);
                    
                    viewHolder.timeText.setVisibility(View.GONE);
                }
                else if(!story.isUploaded())
                {
                    int color1 = DialogUtils.resolveAttrColor(viewHolder.itemView.getContext(), R.attr.settings_sub_title_text_color);
                    
                    viewHolder.moreButton.setColorFilter(color1, android.graphics.PorterDuff.Mode.SRC_IN);
                    viewHolder.moreButton.setImageDrawable(viewHolder.itemView.getResources().getDrawable(R.drawable.ic_more_vert_24));
                    viewHolder.sendingIcon.setVisibility(View.VISIBLE);
                    
                    int color2 = DialogUtils.resolveAttrColor(holder.itemView.getContext(), R.attr.settings_title_text_color);
                    viewHolder.viewsText.setTextColor(color2);
                    // The receiver count is both the plural quantity and the format argument; a
                    // count of 1 picks the singular form and fills in 1.
                    viewHolder.viewsText.setText(viewHolder.itemView.getResources().getQuantityString(R.plurals.MTSMyStoriesActivity_views, story.getReceiverCount(), story.getReceiverCount()));
                    viewHolder.viewsText.setTypeface(null, Typeface.BOLD);
                    
                    viewHolder.timeText.setText(viewHolder.itemView.getResources().getString(R.string.StatusAdapter_sending));
                    viewHolder.timeText.setVisibility(View.VISIBLE);
                }
                else
                {
                    int color3 = DialogUtils.resolveAttrColor(viewHolder.itemView.getContext(), R.attr.settings_sub_title_text_color);
                    
                    viewHolder.moreButton.setColorFilter(color3, android.graphics.PorterDuff.Mode.SRC_IN);
                    viewHolder.moreButton.setImageDrawable(viewHolder.itemView.getResources().getDrawable(R.drawable.ic_more_vert_24));
                    viewHolder.sendingIcon.setVisibility(View.GONE);
                    
                    int color4 = DialogUtils.resolveAttrColor(holder.itemView.getContext(), R.attr.settings_title_text_color);
                    viewHolder.viewsText.setTextColor(color4);
                    viewHolder.viewsText.setText(viewHolder.itemView.getResources().getQuantityString(R.plurals.MTSMyStoriesActivity_views, story.getReceiverCount(), story.getReceiverCount()));
                    viewHolder.viewsText.setTypeface(null, Typeface.BOLD);
                    
                    // Computed on each bind, which the activity's one-minute refresh relies on to
                    // keep the label current.
                    viewHolder.timeText.setText(DateFormatter.formatElapsedTime(story.getCreationDate()));
                    viewHolder.timeText.setVisibility(View.VISIBLE);
                }
                
                // Text stories draw their text over the status image tinted with the stored
                // background color; Color.parseColor throws IllegalArgumentException for a string
                // it cannot parse. Media stories hide the text, clear the tint and load the body
                // through Glide.
                if(story.isTextStory())
                {
                    int fontRes = DialogUtils.resolveFontResourceId(story.getTextFont(), FontFamily.class);
                    Typeface font = ResourcesCompat.getFont(viewHolder.itemView.getContext(), fontRes);
                    viewHolder.storyText.setTypeface(font);
                    viewHolder.storyText.setText(DialogUtils.formatStoryText(story.getStoryBody()));
                    viewHolder.storyText.setVisibility(View.VISIBLE);
                    viewHolder.statusImage.setColorFilter(Color.parseColor(story.getTextBackgroundColor()));
                }
                else
                {
                    viewHolder.storyText.setVisibility(View.GONE);
                    viewHolder.statusImage.clearColorFilter();
                    
                    String imgUrl = story.getStoryBody();
                    GlideHelper.glideWith(viewHolder.itemView).load(imgUrl).centerCrop().into(viewHolder.statusImage);
                }
                
                viewHolder.moreButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // isSeen is checked when the button is tapped, not when the row was bound.
                        if(story.isSeen())
                        {
                            // Retry
                            ((MTSMyStoriesActivity) context).resendStory(story);
                        }
                        else
                        {
                            // Show options
                            ((MTSMyStoriesActivity) context).showMoreMenu(viewHolder.itemView.getContext(), viewHolder.moreButton, story);
                        }
                    }
                });
            }
        }
        
        @Override
        public int getItemViewType(int position)
        {
            // The position just past the last story is the footer. With 3 stories, positions 0 to
            // 2 are rows and 3 is the footer; an empty list shows only the footer.
            if(position == stories.size())
            {
                return 1;
            }
            else
            {
                return 2;
            }
        }
        
        @Override
        public int getItemCount()
        {
            // One more than the number of stories, for the footer.
            return stories.size() + 1;
        }
        
        public void remove(Story2 story, boolean refresh)
        {
            // Stories not in the list are ignored, and List.remove drops only the first equal
            // element. The refresh flag still redraws even when nothing was removed.
            if(stories.contains(story))
            {
                stories.remove(story);
            }
            
            if(refresh)
            {
                refresh();
            }
        }
        
        public void refresh()
        {
            // Rebinds all rows at once, without per-item change animations.
            notifyDataSetChanged();
        }
        
        private static class FooterViewHolder extends RecyclerView.ViewHolder
        {
            
            public FooterViewHolder(View itemView)
            {
                super(itemView);
            }
        }
        
        public static class StoryViewHolder extends RecyclerView.ViewHolder
        {
            
            public ImageView sendingIcon, statusImage;
            public ImageButton moreButton;
            public TextView viewsText, timeText;
            public AutoFitEditText storyText;
            
            public StoryViewHolder(View itemView)
            {
                super(itemView);
                
                sendingIcon = itemView.findViewById(R.id.imageViewSending);
                storyText = itemView.findViewById(R.id.autoFitEditText);
                moreButton = itemView.findViewById(R.id.imageButtonMore);
                viewsText = itemView.findViewById(R.id.textViewViews);
                timeText = itemView.findViewById(R.id.textViewTime);
                statusImage = itemView.findViewById(R.id.imageViewStatus);
            }
        }
        
    }
    
}
