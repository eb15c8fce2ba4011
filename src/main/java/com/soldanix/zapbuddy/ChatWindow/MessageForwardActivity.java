/*
 * Lets the user pick contacts and groups and sends them copies of chat messages or of own stories.
 * The intent carries a list of ids and, for stories, a flag. loadRecipients fills one list with
 * contacts followed by groups. Taps toggle entries in selectedItems, and the search box only
 * narrows what the adapter shows. Pressing the forward button makes one new message per id and per
 * pick. Image or video content is copied to new media and queued for upload, voice is queued as
 * is, and everything else is sent in batches. The activity then posts an event and closes.
 */
package com.soldanix.zapbuddy.ChatWindow;

import app.model.Message;
import app.model.Contact;
import app.model.Contact2;
import app.model.ChatThread;
import app.model.Group;
import app.model.Story2;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldanix.zapbuddy.AppUtilities.AppEvents;
import java.util.Calendar;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.AppUtilities.ItemSpacingDecoration;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.listeners.ItemClickListener;
import com.soldanix.zapbuddy.bluetooth.AppLockManager;
import com.soldanix.zapbuddy.bluetooth.MediaStorage;
import com.soldanix.zapbuddy.bluetooth.MessageSyncManager;
import com.soldanix.zapbuddy.bluetooth.UploadManager;
import com.soldanix.zapbuddy.protocol.ProtocolCodes;

import io.realm.Realm;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * The only view wired to onClick is the forward button.
 */
public class MessageForwardActivity extends AppCompatActivity
        implements
        SearchView.OnQueryTextListener,
        View.OnClickListener {

    // region Constants and Variables
    private static final String TAG = MessageForwardActivity.class.getSimpleName();

    private SearchView searchView;
    private Button forwardButton;
    private RecyclerView recipientsRecycler;
    private MessageForwardActivity.RecipientAdapter recipientsAdapter;
    /**
     * Ids from the intent: message ids, or story ids when the story flag is set.
     */
    private ArrayList<String> messageIds;
    /**
     * Picked Contact and Group objects, matched with contains and remove. The selection survives
     * searches because filtering only swaps the adapter's list.
     */
    private ArrayList<Object> selectedItems;
    /**
     * Full list, contacts first then groups; every filter pass starts from it.
     */
    private ArrayList<Object> allRecipients;
    /**
     * Shown while forwarding and dismissed in finishWithResult.
     */
    private ProgressDialog progressDialog;

    // endregion

    // region Lifecycle

    public static void start(ArrayList<String> ids, Context context) {
        Intent forwardIntent = new Intent(context, MessageForwardActivity.class);
        // "messageids" is the key initViews reads.
        forwardIntent.putExtra("messageids", ids);
        context.startActivity(forwardIntent);
    }

    /** Forwards own stories by id: the picks get the story's text or a copy of its media. */
    public static void startStoryForward(ArrayList<String> storyIds, Context context) {
        Intent forwardIntent = new Intent(context, MessageForwardActivity.class);
        // Same key as start; the flag sends forwardMessages into forwardStories.
        forwardIntent.putExtra("messageids", storyIds);
        forwardIntent.putExtra("extra_is_story", true);
        context.startActivity(forwardIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_forward);

        // initViews must come first: it creates allRecipients and finds the RecyclerView that
        // loadRecipients fills.
        initViews();
        loadRecipients();
    }

    // endregion

    // region Overrides
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_only, menu);
        // The SearchView exists only once the menu is inflated, so its listener is attached here
        // rather than in onCreate.
        setupSearch(menu);
        return super.onCreateOptionsMenu(menu);
    }

    // Search related methods
    private void setupSearch(Menu menu) {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // Integer.MAX_VALUE lets the expanded search field use the whole toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // listening to search query text change
        searchView.setOnQueryTextListener(this);
    }
    // endregion

    // region Listeners
    public void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbarMessageForward));
        getSupportActionBar().setTitle("Share with");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        selectedItems = new ArrayList<Object>();
        allRecipients = new ArrayList<Object>();
        messageIds = new ArrayList<String>();

        // The empty list made above is replaced by the intent's extra.
        messageIds = getIntent().getStringArrayListExtra("messageids");

        forwardButton = (Button) findViewById(R.id.btnForward);
        recipientsRecycler = (RecyclerView) findViewById(R.id.recyclerViewFriends);

        forwardButton.setOnClickListener(this);
    }

    public void loadRecipients() {
        // Contacts are added before groups; the adapter's section headers rely on that order.
        ArrayList<Group> allGroups = Group.listActiveGroups((Realm) null);
        ArrayList<Contact> allContacts = Contact.findAllWithUser((Realm) null);

        allRecipients.addAll(allContacts);
        allRecipients.addAll(allGroups);


        recipientsAdapter = new MessageForwardActivity.RecipientAdapter(allRecipients, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                toggleSelection(position);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext());
        recipientsRecycler.setLayoutManager(layoutManager);
        recipientsRecycler.setItemAnimator(new DefaultItemAnimator());
        // Added without a count check, because loadRecipients runs only from onCreate.
        recipientsRecycler.addItemDecoration(new ItemSpacingDecoration(this, 1, 70));
        recipientsRecycler.setAdapter(recipientsAdapter);

    }

    /**
     * Reads the adapter's current list, so while searching pos refers to the filtered rows.
     * Archived contacts cannot be picked, and a second tap on a picked item removes it. Only the
     * tapped row is rebound, to update its tick.
     */
    public void toggleSelection(int pos) {

        Object recipient = recipientsAdapter.items.get(pos);

        if (recipient instanceof Contact && ((Contact) recipient).getUser().isArchived()) {
            return;
        }

        if (selectedItems.contains(recipient)) {
            selectedItems.remove(recipient);
        } else {
            selectedItems.add(recipient);
        }

        recipientsAdapter.notifyItemChanged(pos);
    }

    @Override
    public void onClick(View view) {
        // forwardMessages does its Realm reads and queuing on this thread before finishWithResult
        // closes the screen. With nothing selected no message is made, yet the activity still
        // closes.
        forwardMessages();
        finishWithResult();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        filterRecipients(query);
        // Returning false leaves SearchView's default submit handling in place.
        return false;
    }

    /**
     * Callback on search text change
     */
    @Override
    public boolean onQueryTextChange(String query) {
        // text changed, let's update the recipients list
        filterRecipients(query);
        return false;
    }

    /**
     * Keeps rows whose group name or contact display name contains the query, ignoring case; an
     * empty query keeps every row. Example: "an" keeps "Dana" and "Andy". Any item that is not a
     * Group is cast to Contact.
     */
    private void filterRecipients(String query) {
        ArrayList<Object> filteredItems = new ArrayList<Object>();

        for (Object item : allRecipients) {
            if (item instanceof Group) {
                if (((Group) item).getGroupName().toLowerCase().contains(query.toLowerCase())) {
                    filteredItems.add(item);
                }
            } else {
                if (((Contact) item).getUser().getDisplayNameOrStatus().toLowerCase().contains(query.toLowerCase())) {
                    filteredItems.add(item);
                }
            }
        }

        // Only the adapter's list changes; allRecipients keeps every entry for the next query.
        recipientsAdapter.updateItems(filteredItems);
    }

    private void forwardMessages() {
        // The dialog is dismissed in finishWithResult, which onClick calls right after this
        // returns, including after the story branch.
        progressDialog = DialogUtils.showProgressDialog(getString(R.string.please_wait), true, MessageForwardActivity.this);
        progressDialog.show();
        if (getIntent().getBooleanExtra("extra_is_story", false)) { forwardStories(); return; }

        ArrayList<Message> chatMessages = new ArrayList<>();

        for (String msgId : messageIds) {
            // Each message is looked up with a null Realm argument, passed as is.
            Message message = Message.findByMessageId(msgId, null);

            // The own contact's getPhoto value is used as the sender and is looked up again for
            // each message.
            String senderNumber = Contact2.findOwnContact((Realm) null).getPhoto();

            ProtocolCodes.MessageType messageType = ProtocolCodes.MessageType.fromInt(message.getMessageType());
            // The attachment types (contact card, document, audio file, GIF, AR) have no ProtocolCodes twin: their copy is
            // stored as text and then given the original's type, file name and size.
            boolean attachment = messageType == null;
            if (attachment) messageType = ProtocolCodes.MessageType.MBMessageTypeText;
            String localURL;

            for (Object item : selectedItems) {

                // Each copy gets its own new id, so forwarding two messages to three picks makes
                // six messages with six ids.
                String storeNumber = AppLockManager.getInstance().newMessageId();

                String groupId = "";
                boolean groupMessage = false;
                String receiverNumber;

                // For a group, the group id is both the receiver and the group id. For a contact,
                // the user's getPhoto value is the receiver and groupId stays empty.
                if (item instanceof Group) {
                    Group group = (Group) item;
                    receiverNumber = group.getGroupId();

                    groupId = group.getGroupId();
                    groupMessage = true;
                } else {
                    Contact user = (Contact) item;
                    receiverNumber = user.getUser().getPhoto();
                }

                // Image and video bytes are read from the stored file and saved again per
                // receiver, so each copy has its own media file. The copy is queued for upload
                // instead of joining the batch.
                if (message.isImageOrVideo()) {

                    byte[] storedMessage = MediaStorage.readFileBytes(message.getBody());
                    localURL = MediaStorage.saveMedia(storedMessage, msgId, receiverNumber, messageType, true);

                    Message forwardMessage = createForwardMessage(localURL, senderNumber, receiverNumber, groupId, storeNumber, groupMessage, messageType);
                    UploadManager.getInstance().queueMessage(forwardMessage);
                } else if (message.isVoiceMessage()) {
                    // Voice copies reuse the original's file path and go to the upload queue.
                    localURL = message.getBody();
                    Message forwardMessage = createForwardMessage(localURL, senderNumber, receiverNumber, groupId, storeNumber, groupMessage, messageType);
                    UploadManager.getInstance().queueMessage(forwardMessage);
                } else {
                    // Text and attachment types reuse the body and are collected for the single
                    // batch sent after all loops.
                    localURL = message.getBody();
                    chatMessages.add(createForwardMessage(localURL, senderNumber, receiverNumber, groupId, storeNumber, groupMessage, messageType));
                    Message copy = chatMessages.get(chatMessages.size() - 1);
                    // The setters run inside a write transaction, and try-with-resources closes
                    // this Realm instance after each copy.
                    if (attachment) try (Realm realm = Realm.getDefaultInstance()) {
                        realm.executeTransaction(r -> {
                            copy.setMsgType(message.getMsgType());
                            copy.setFileName(message.getFileName());
                            copy.setFileSize(message.getFileSize());
                        });
                    }
                }
            }
        }
        // One batched send for all collected copies; skipped when only media or voice were
        // forwarded.
        if (!chatMessages.isEmpty())
            MessageSyncManager.sendMessagesInBatches(chatMessages);
    }

    /**
     * The story branch of forwardMessages: the ids are stories, read from Story2. A text story
     * goes as a text message, an image or video story as a fresh media copy per pick.
     */
    private void forwardStories() {
        // Unlike forwardMessages, one Realm instance opened here serves every lookup and is closed
        // in finally, even if a lookup throws.
        ArrayList<Message> chatMessages = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        try {
            String senderNumber = Contact2.findOwnContact(realm).getPhoto();
            for (String storyId : messageIds) {
                Story2 story = Story2.findByStoryId(storyId, realm);
                // Story ids with no stored story are skipped without notice.
                if (story == null) {
                    continue;
                }
                // Text stories map to the text type; otherwise isVideo chooses video or image.
                ProtocolCodes.MessageType messageType = story.isTextStory() ? ProtocolCodes.MessageType.MBMessageTypeText
                        : story.isVideo() ? ProtocolCodes.MessageType.MBMessageTypeVideo : ProtocolCodes.MessageType.MBMessageTypeImage;
                for (Object item : selectedItems) {
                    String storeNumber = AppLockManager.getInstance().newMessageId();
                    boolean groupMessage = item instanceof Group;
                    String groupId = groupMessage ? ((Group) item).getGroupId() : "";
                    String receiverNumber = groupMessage ? groupId : ((Contact) item).getUser().getPhoto();
                    // Media stories have their file copied per receiver and queued for upload.
                    // Others send the story body as text in the batch.
                    if (story.hasMedia()) {
                        String localURL = MediaStorage.saveMedia(MediaStorage.readFileBytes(story.getStoryBody()), storyId, receiverNumber, messageType, true);
                        UploadManager.getInstance().queueMessage(createForwardMessage(localURL, senderNumber, receiverNumber, groupId, storeNumber, groupMessage, messageType));
                    } else {
                        chatMessages.add(createForwardMessage(story.getStoryBody(), senderNumber, receiverNumber, groupId, storeNumber, groupMessage, messageType));
                    }
                }
            }
        } finally {
            realm.close();
        }
        if (!chatMessages.isEmpty())
            MessageSyncManager.sendMessagesInBatches(chatMessages);
    }

    /**
     * Builds the copy with storeNumber as its id and localURL as its body, with every boolean flag
     * except the group flag set to false.
     */
    private Message createForwardMessage(String localURL,
                                             String senderNumber,
                                             String receiverNumber,
                                             String groupId,
                                             String storeNumber,
                                             boolean isGroupMessage,
                                             ProtocolCodes.MessageType messageType) {
        // The timestamp is the current time in milliseconds, the form insertMessage parses.
        Message chatMessage = new Message().createMessage(storeNumber, localURL, "",
                "", senderNumber,
                receiverNumber, "", messageType, false,
                false, false, isGroupMessage,
                false, String.valueOf(Calendar.getInstance().getTimeInMillis()), null);

        // The copy is attached to the chat thread for this sender, receiver and group id before it
        // is returned, so each pick's thread gets the new message.
        ChatThread.upsertThreadDeferred(senderNumber, receiverNumber, groupId,
                chatMessage, null);
        return chatMessage;
    }

    private void finishWithResult() {
        // Closes the dialog opened in forwardMessages, then posts the chat-activity event on
        // EventBus for any subscriber before closing.
        DialogUtils.dismissProgressDialog(progressDialog);

        EventBus.getDefault().post(AppEvents.ActivityEvent.MTSChatActivity);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts like Back; the super call's result is passed on.
        onBackPressed();

        return super.onSupportNavigateUp();
    }
    // endregion

    // region Adapters
    public class RecipientAdapter extends RecyclerView.Adapter {

        /**
         * Current list, filtered or full; toggleSelection reads it directly by position.
         */
        private ArrayList<Object> items;
        private ItemClickListener listener;

        public RecipientAdapter(ArrayList<Object> items, ItemClickListener listener) {
            this.items = items;
            this.listener = listener;
        }

        public class RecipientViewHolder extends RecyclerView.ViewHolder {
            public TextView headerText;
            public TextView nameText;
            public TextView statusText;
            public ImageView avatarImage;
            public ImageView tickImage;

            public RecipientViewHolder(View view) {
                super(view);
                headerText = (TextView) view.findViewById(R.id.textViewHeaderSection);
                nameText = (TextView) view.findViewById(R.id.fname);
                statusText = (TextView) view.findViewById(R.id.textViewStatus);
                avatarImage = (ImageView) view.findViewById(R.id.imageViewfList);
                tickImage = (ImageView) view.findViewById(R.id.imgTick);
            }
        }

        public RecipientViewHolder createHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_message_forward_recipent, parent, false);
            final RecipientViewHolder holder = new RecipientViewHolder(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the holder's current position, which indexes the list shown at tap
                    // time.
                    listener.onItemClick(view, holder.getPosition());
                }
            });

            return holder;
        }

        /**
         * A header shows above the first row and wherever the kind changes from the previous row.
         * Example: [C1,C2,G1,G2] shows "Users" at 0 and "Groups" at 2. Visibility is reset to
         * visible first because holders are reused.
         */
        public void bindHolder(RecipientViewHolder holder, int position) {

            Object recipient = items.get(position);

            holder.headerText.setVisibility(View.VISIBLE);

            if (recipient instanceof Group) {

                holder.headerText.setText("Groups");

                bindGroup(holder, (Group) recipient);

                if (position >= 1) {
                    if (items.get(position - 1) instanceof Group) {
                        holder.headerText.setVisibility(View.GONE);
                    } else {
                        holder.headerText.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                holder.headerText.setText("Users");
                bindContact(holder, (Contact) recipient);

                if (position >= 1) {
                    if (items.get(position - 1) instanceof Contact) {
                        holder.headerText.setVisibility(View.GONE);
                    } else {
                        holder.headerText.setVisibility(View.VISIBLE);
                    }
                }
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((RecipientViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Replaces the list reference and redraws all rows. Ticks come from selectedItems, so they
         * stay correct after filtering.
         */
        public void updateItems(ArrayList<Object> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        private void bindGroup(MessageForwardActivity.RecipientAdapter.RecipientViewHolder holder, Group group) {
            holder.nameText.setText(group.getGroupName());

            String photoUrl = group.getGroupIcon();
            GlideHelper.glideWith(holder.itemView)
                    .load(photoUrl)
                    .placeholder(R.drawable.ic_groupicon)
                    .centerCrop()
                    .error(R.drawable.ic_groupicon)
                    .into(holder.avatarImage);

            // The tick follows selectedItems and is set on every bind, because holders are reused.
            if (selectedItems.contains(group)) {
                holder.tickImage.setVisibility(View.VISIBLE);
            } else {
                holder.tickImage.setVisibility(View.GONE);
            }

            holder.statusText.setTypeface(null, Typeface.NORMAL);
            holder.statusText.setText(group.getMemberFirstNames());
        }

        private void bindContact(MessageForwardActivity.RecipientAdapter.RecipientViewHolder holder, Contact contact) {
            holder.nameText.setText(contact.getUser().getDisplayNameOrStatus());

            // The avatar is loaded from the user's getStatusMessage value, with the person icon as
            // placeholder and on error.
            String photoUrl = contact.getUser().getStatusMessage();
            GlideHelper.glideWith(holder.itemView)
                    .load(photoUrl)
                    .placeholder(R.drawable.ic_person)
                    .centerCrop()
                    .error(R.drawable.ic_person)
                    .into(holder.avatarImage);

            // Archived contacts show an italic hint from resources and never a tick, matching
            // toggleSelection's refusal to pick them.
            if (contact.getUser().isArchived()) {
                holder.statusText.setTypeface(null, Typeface.ITALIC);
                holder.tickImage.setVisibility(View.GONE);
                holder.statusText.setText(getString(R.string.MessageForwardActivity_unblock_to_message));
            } else {
                if (selectedItems.contains(contact)) {
                    holder.tickImage.setVisibility(View.VISIBLE);
                } else {
                    holder.tickImage.setVisibility(View.GONE);
                }

                holder.statusText.setTypeface(null, Typeface.NORMAL);
                // Non-archived contacts show getDecodedPhotoThumbnail as the second line, in
                // normal type, undoing any italic left on a reused holder.
                holder.statusText.setText(contact.getUser().getDecodedPhotoThumbnail());
            }
        }
    }

    // endregion
}
