/*
 * Lets the user pick up to five recipients for a captured image and send it to each of them as an
 * encrypted message. launch stores the image bytes and caption in static fields before starting
 * the activity, and onDestroy clears them, so the screen works on whatever the latest launch call
 * supplied. onCreate builds one list from the Realm database, recent chats first and then friends;
 * RecipientAdapter draws it, search swaps the adapter's list for a filtered copy, and taps toggle
 * entries in selectedItems. The send button turns each selected entry into a recipient id,
 * encrypts the image for it, saves a message, queues its media for upload and then closes the
 * screen.
 */
package com.soldanix.zapbuddy.ChatWindow;

import model.ChatItem;
import model.ChatMessage;
import model.Contact;
import model.IdGenerator;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.soldanix.zapbuddy.AppUtilities.Clock;
import com.soldanix.zapbuddy.AppUtilities.DividerDecoration;
import com.soldanix.zapbuddy.AppUtilities.EncryptionKeys;
import com.soldanix.zapbuddy.AppUtilities.ImageLoader;
import com.soldanix.zapbuddy.AppUtilities.ItemOffsetDecoration;
import com.soldanix.zapbuddy.AppUtilities.StringUtils;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.listeners.OnItemClickListener;
import com.soldanix.zapbuddy.components.Deferred;
import com.soldanix.zapbuddy.components.DeferredResult;
import com.soldanix.zapbuddy.constants.MessageConstants.MessageType2;
import com.soldanix.zapbuddy.managers.AppSettings;
import com.soldanix.zapbuddy.managers.MessageEncryptor;
import com.soldanix.zapbuddy.managers.UploadManager;
import com.soldanix.zapbuddy.theme.ActivityLifecycleHelper;
import com.soldanix.zapbuddy.theme.ThemeUtils;
import com.vanniktech.emoji.EmojiTextView;

import io.realm.Realm;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class CameraImageShare extends AppCompatActivity implements View.OnClickListener, SearchView.OnQueryTextListener {

    private static final String TAG = "CameraImageShare";
    /**
     * Image bytes handed over by launch. The field is static because it is set before this
     * activity instance exists. onDestroy resets it to null, and sendToRecipients sends nothing
     * while it is null.
     */
    private static byte[] imageData;
    /**
     * Caption handed over by launch and saved as the message text for every recipient. onDestroy
     * resets it to an empty string.
     */
    private static String caption;
    private ActivityLifecycleHelper lifecycleHelper = new ActivityLifecycleHelper();

    private FloatingActionButton sendButton;

    private RecyclerView recyclerView;

    private SearchView searchView;

    private RecipientAdapter adapter;
    private ProgressDialog progressDialog;
    private Realm realm;
    /**
     * Entries the user picked. These are the same ChatItem or Contact objects shown in the list.
     * toggleSelection caps the list at five, and the adapter reads it to show or hide each row's
     * tick.
     */
    private ArrayList<Object> selectedItems;
    /**
     * Unfiltered list, with recent chats first and friends after them. filterList always searches
     * this list, so shortening or clearing the query brings back entries that an earlier query
     * hid.
     */
    private ArrayList<Object> allItems;

    /**
     * Callers must use this method rather than starting the activity directly, because the image
     * and caption travel through static fields, not the Intent. A second launch before the first
     * screen is destroyed overwrites both values.
     */
    public static void launch(byte[] imagedata, String caption, Context context) {
        CameraImageShare.imageData = imagedata;
        CameraImageShare.caption = caption;
        context.startActivity(new Intent(context, CameraImageShare.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        lifecycleHelper.onCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_image_share);
        // initViews must run before populateList, because populateList uses the realm, allItems
        // and recyclerView that initViews sets up.
        initViews();
        populateList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleHelper.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the Realm instance obtained in initViews, guarded by the k() check.
        if (!realm.k()) realm.close();
        // Clears the static handoff so the image bytes are not kept referenced after the screen is
        // gone.
        caption = "";
        imageData = null;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search_only, menu);
        // Must run after the inflate call above, because it looks up action_search in the freshly
        // inflated menu.
        setupSearchView(menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void setupSearchView(Menu menu) {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Integer.MAX_VALUE removes SearchView's default width cap, so the expanded field can span
        // the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // Both query callbacks in this class route every keystroke and every submission to
        // filterList.
        searchView.setOnQueryTextListener(this);
    }


    public void initViews() {
        if (f() != null) {
            f().a("Share with");
            f().b(true);
            f().a(true);
        }
        // Opened here because getRecentChats, populateList, the group membership check and
        // buildAndSaveMessage all read this field.
        realm = Realm.o();
        selectedItems = new ArrayList<>();
        allItems = new ArrayList<>();
        sendButton = (FloatingActionButton) findViewById(R.id.floatingButtonSend);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewFriends);
        sendButton.setOnClickListener(this);
    }

    /**
     * Reads every ChatItem sorted by lastActivity, newest first. It keeps group chats only when
     * the group is active and the current member is still active. It keeps one-to-one chats only
     * when the user is not deleted, blocked or hidden.
     */
    private ArrayList<ChatItem> getRecentChats() {
        ArrayList<ChatItem> arrayList = new ArrayList<>();
        for (ChatItem chatItem : realm.a(ChatItem.class).a("lastActivity", Sort.DESCENDING).f()) {
            if (chatItem.isGroup()) {
                if (chatItem.getGroup().isActive() && chatItem.getGroup().getCurrentMember(realm).isActive())
                    arrayList.add(chatItem);
            } else {
                if (!chatItem.getUser().isDeleted() && !chatItem.getUser().isBlocked() && !chatItem.getUser().isHidden())
                    arrayList.add(chatItem);
            }
        }
        return arrayList;
    }

    public void populateList() {
        ArrayList<ChatItem> recentChats = getRecentChats();
        // Friends are appended after the recent chats. Nothing removes a person who appears in
        // both lists, so they can show up once as a ChatItem and once as a Contact.
        ArrayList<Contact> friends = Contact.getFriends(realm);
        allItems.addAll(recentChats);
        allItems.addAll(friends);

        // The adapter receives allItems itself. Later, filterList hands it a new list, so allItems
        // keeps the full set.
        adapter = new RecipientAdapter(allItems, new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                toggleSelection(position);
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(getBaseContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.a(new DividerDecoration(CameraImageShare.this, RecyclerView.VERTICAL, 70));
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration();
        recyclerView.a(itemDecoration);
        recyclerView.setAdapter(adapter);
    }

    /**
     * position indexes the adapter's current list, which may be filtered, so the entry is read
     * from adapter.items rather than allItems. For example, if a query leaves three rows, position
     * 2 is the third filtered row.
     */
    public void toggleSelection(int position) {
        Object object = adapter.items.get(position);
        // Blocked friends can't be selected
        if (object instanceof Contact && ((Contact) object).getUser().isBlocked()) return;

        // A tap on an already selected entry always removes it, even when five are selected. A tap
        // on a new entry while five are selected shows the limit dialog and leaves the selection
        // unchanged.
        if (selectedItems.contains(object)) {
            selectedItems.remove(object);
        } else if (selectedItems.size() >= 5) {
            showLimitDialog();
        } else {
            selectedItems.add(object);
        }
        adapter.c(position);
    }

    /**
     * The OK button's listener is empty. The alert style follows ThemeUtils.isDarkTheme(),
     * choosing DarkThemeAlert or LightThemeAlert.
     */
    private void showLimitDialog() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, ThemeUtils.isDarkTheme() ? R.style.DarkThemeAlert : R.style.LightThemeAlert);
        builder.a(true);
        builder.b(R.string.forward_users_limit).b(R.string.ok, listener).c();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.floatingButtonSend:
                // With nothing selected, only a toast appears; no progress dialog is shown and the
                // screen stays open.
                if (selectedItems.isEmpty()) {
                    Toast.makeText(this, R.string.MessageForwardActivity_no_recipient, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Success and failure both end in closeAndFinish. A send that produced false, such
                // as one with no image data, therefore still dismisses the dialog and closes the
                // screen.
                sendToRecipients().addListener(new Deferred.Callback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean success) {
                        closeAndFinish();
                    }

                    @Override
                    public void onFailure(ExecutionException exception) {
                        closeAndFinish();
                    }
                });

                break;
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        filterList(query);
        // Returning false lets SearchView perform its default submit action after the list has
        // been filtered.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        filterList(newText);
        return false;
    }

    /**
     * Matches case-insensitively on the group name for group chats and on the user name for direct
     * chats and contacts. An empty query keeps every entry. Selections live in selectedItems, so
     * hidden entries stay selected while a filter is applied.
     */
    private void filterList(String query) {
        ArrayList<Object> filteredList = new ArrayList<>();
        for (Object object : allItems) {
            if (object instanceof ChatItem) {
                ChatItem item = (ChatItem) object;
                if (item.isGroup()) {
                    if (item.getGroup().getName().toLowerCase().contains(query.toLowerCase())) {
                        filteredList.add(item);
                    }
                } else {
                    if (item.getUser().getName().toLowerCase().contains(query.toLowerCase())) {
                        filteredList.add(item);
                    }
                }
            } else {
                // Any entry that is not a ChatItem is treated as a Contact, which matches how
                // populateList builds allItems.
                Contact contact = (Contact) object;
                if (contact.getUser().getName().toLowerCase().contains(query.toLowerCase())) {
                    filteredList.add(object);
                }

            }
        }
        // Replaces only the adapter's list, so later searches still start from allItems.
        adapter.updateItems(filteredList);
    }

    /**
     * Returns a result that is already set. It is false immediately when there is no image data;
     * otherwise every selected recipient is handled in turn on this thread before it is set to
     * true. The progress dialog shown here is dismissed by closeAndFinish.
     */
    private Deferred<Boolean> sendToRecipients() {

        DeferredResult<Boolean> deferred = new DeferredResult<>();

        if (imageData == null) {
            deferred.set(false);
            return deferred;
        }

        progressDialog = StringUtils.createProgressDialog(getString(R.string.please_wait), true, this);
        progressDialog.show();

        for (Object object : selectedItems) {

            String recipient;
            boolean isGroup = false;
            String groupId = "";
            String sender = AppSettings.getInstance().getUserId();
            String key, sKey;

            // Group chats use the group id as both recipient and groupId. Direct chats and
            // contacts use the user id as recipient and leave groupId empty, which marks the
            // message as not belonging to a group.
            if (object instanceof ChatItem) {
                ChatItem chatItem = (ChatItem) object;
                if (chatItem.isGroup()) {
                    groupId = chatItem.getGroup().getId();
                    recipient = chatItem.getGroup().getId();
                    isGroup = true;
                } else recipient = chatItem.getUser().getId();
            } else {
                recipient = ((Contact) object).getUser().getId();
            }

            // A new key is generated for each recipient, and the image is encrypted separately for
            // each one. Five recipients therefore mean five keys and five encrypted payloads, each
            // saved in its own message.
            key = EncryptionKeys.generateKey(MessageType2.MTSMT2);
            sKey = MessageEncryptor.encrypt(imageData, key, recipient, MessageType2.MTSMT2);
            String messageId = IdGenerator.generateId();
            ChatMessage chatMessage = buildAndSaveMessage(sKey, caption, messageId, recipient, groupId, sender, isGroup);
            //Now add media id for upload.
            String mediaID = chatMessage.getMediaId();
            // The media id is read back from the saved message rather than passed into
            // buildAndSaveMessage, and each recipient's media is queued for upload on its own.
            UploadManager.getInstance().upload(mediaID);

        }
        deferred.set(true);
        return deferred;
    }


    /**
     * Creates the message through ChatMessage.create, using the current Clock time as a string
     * timestamp. It then updates the recipient's chat entry with this message as the last one.
     * Both calls sit between realm.b() and realm.c().
     */
    private ChatMessage buildAndSaveMessage(String encryptedMsg, String message, String messageId, String recipient, String groupId, String sender, boolean isGroup) {
        realm.b();
        ChatMessage mchatMessage = new ChatMessage().create(
                sender,
                encryptedMsg,
                message,
                "",
                "",
                "",
                messageId,
                recipient,
                "",
                MessageType2.MTSMT2,
                false,
                false,
                false,
                isGroup,
                false,
                false,
                "",
                "",
                "",
                "",
                "",
                null,
                Clock.now().getTime() + "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                realm
        );
        // groupId is empty for direct messages and holds the group id for group messages, as
        // chosen in sendToRecipients.
        ChatItem.updateLastMessage(messageId, recipient, groupId, mchatMessage, realm);
        realm.c();
        return mchatMessage;
    }

    private void closeAndFinish() {
        StringUtils.dismissProgressDialog(progressDialog);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }


    /**
     * Adapter over the mixed list of ChatItem and Contact objects. It is an inner class so that it
     * can read selectedItems when drawing ticks and call getString for the blocked-friend hint.
     */
    public class RecipientAdapter extends RecyclerView.Adapter {

        private ArrayList<Object> items;
        private OnItemClickListener clickListener;

        public RecipientAdapter(ArrayList<Object> items, OnItemClickListener clickListener) {
            this.items = items;
            this.clickListener = clickListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecipientHolder holder = createRecipientHolder(parent, viewType);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRecipient((RecipientHolder) holder, position);
        }

        /**
         * A view holder can be rebound to other rows, so the click listener is attached once per
         * inflated view. It must not capture a bound position; it passes the value from holder.d()
         * to clickListener at click time.
         */
        public RecipientHolder createRecipientHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_message_forward_recipent, parent, false);
            final RecipientHolder holder = new RecipientHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(v, holder.d());
                }
            });
            return holder;
        }

        /**
         * A section header appears only on the first row of each run. A ChatItem row hides its
         * header when the row before it is also a ChatItem, and a Contact row does the same after
         * a Contact. For example, [chat, chat, friend] shows "RECENT CHATS" at 0 and "FRIENDS" at
         * 2. Visibility and the normal typeface are reset first because holders are reused.
         */
        public void bindRecipient(RecipientHolder holder, int position) {

            Object object = items.get(position);
            holder.headerView.setVisibility(View.VISIBLE);
            holder.statusView.setTypeface(null, Typeface.NORMAL);
            if (object instanceof ChatItem) {
                holder.headerView.setText("RECENT CHATS");
                bindRecentChat(holder, (ChatItem) object);
                if (position >= 1) {
                    if (this.items.get(position - 1) instanceof ChatItem)
                        holder.headerView.setVisibility(View.GONE);
                    else
                        holder.headerView.setVisibility(View.VISIBLE);
                }
            } else {
                holder.headerView.setText("FRIENDS");
                bindFriend(holder, (Contact) object);
                if (position >= 1) {
                    if (this.items.get(position - 1) instanceof Contact)
                        holder.headerView.setVisibility(View.GONE);
                    else
                        holder.headerView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void updateItems(ArrayList<Object> items) {
            this.items = items;
            d();
        }

        private void bindRecentChat(RecipientHolder holder, ChatItem chatItem) {
            if (chatItem.isGroup()) bindGroup(holder, chatItem);
            else bindContact(holder, chatItem);
        }

        private void bindContact(RecipientHolder holder, ChatItem chatItem) {
            holder.nameView.setText(chatItem.getUser().getName());
            // The avatar address passed to ImageLoader is getNicknameOrEmpty(). ic_person is shown
            // while the image loads and when loading fails.
            String profileImage = chatItem.getUser().getNicknameOrEmpty();
            ImageLoader.with(holder.itemView).load(profileImage).placeholder(R.drawable.ic_person).circleCrop().error(R.drawable.ic_person).into(holder.avatarView);
            if (selectedItems.contains(chatItem)) {
                holder.tickView.setVisibility(View.VISIBLE);
            } else holder.tickView.setVisibility(View.GONE);
            holder.statusView.setText(chatItem.getUser().getStatus());
        }

        private void bindGroup(RecipientHolder holder, ChatItem chatItem) {
            holder.nameView.setText(chatItem.getGroup().getName());
            // Group rows load the group's image URL and fall back to ic_groupicon. The description
            // is shown in place of a status.
            String profileImage = chatItem.getGroup().getImageUrl();
            ImageLoader.with(holder.itemView).load(profileImage).placeholder(R.drawable.ic_groupicon).circleCrop().error(R.drawable.ic_groupicon).into(holder.avatarView);

            if (selectedItems.contains(chatItem)) {
                holder.tickView.setVisibility(View.VISIBLE);
            } else holder.tickView.setVisibility(View.GONE);
            holder.statusView.setText(chatItem.getGroup().getDescription());
        }

        private void bindFriend(RecipientHolder holder, Contact friend) {
            holder.nameView.setText(friend.getUser().getName());
            String profileImage = friend.getUser().getNicknameOrEmpty();
            ImageLoader.with(holder.itemView).load(profileImage).placeholder(R.drawable.ic_person).circleCrop().error(R.drawable.ic_person).into(holder.avatarView);

            // Blocked friends get an italic unblock hint and never show a tick, which matches
            // toggleSelection ignoring taps on them.
            if (friend.getUser().isBlocked()) {
                holder.statusView.setTypeface(null, Typeface.ITALIC);
                holder.statusView.setText(getString(R.string.MessageForwardActivity_unblock_to_message));
                holder.tickView.setVisibility(View.GONE);
            } else {
                if (selectedItems.contains(friend)) {
                    holder.tickView.setVisibility(View.VISIBLE);
                } else holder.tickView.setVisibility(View.GONE);
                holder.statusView.setText(friend.getUser().getStatus());
            }

        }

        /**
         * Looks up the row's views once per inflated layout, so binding a row only sets values on
         * these fields.
         */
        public class RecipientHolder extends RecyclerView.ViewHolder {

            public TextView headerView;
            public EmojiTextView nameView;
            public EmojiTextView statusView;
            public ImageView avatarView;
            public ImageView tickView;

            public RecipientHolder(View itemView) {
                super(itemView);
                headerView = (TextView) itemView.findViewById(R.id.textViewHeaderSection);
                nameView = (EmojiTextView) itemView.findViewById(R.id.fname);
                statusView = (EmojiTextView) itemView.findViewById(R.id.textViewStatus);
                avatarView = (ImageView) itemView.findViewById(R.id.imageViewfList);
                tickView = (ImageView) itemView.findViewById(R.id.imgTick);
            }
        }
    }
}
