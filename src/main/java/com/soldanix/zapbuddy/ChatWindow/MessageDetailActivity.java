/*
 * Shows one chat message with its delivery and read status. initViews looks the message up by the
 * id in the intent. setupMessagesList shows it alone in a chatkit message list and picks which
 * status area is visible. For a one-to-one message, showStatusTimes writes the delivered and read
 * times straight from the stored message. For a group message, it first renders any status JSON
 * cached on the message, then posts a request. The reply arrives in onSuccess, is decrypted, saved
 * back on the message in Realm and parsed again into per-member delivered and read lists. Every
 * step reads the shared message field, so initViews must run first.
 */
package com.soldanix.zapbuddy.ChatWindow;

import app.model.Message;
import app.model.Contact2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.stfalcon.chatkit.utils.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.AppUtilities.ItemSpacingDecoration;
import com.soldanix.zapbuddy.CustomChatHolders.CustomIncomingImageMessageViewHolder;
import com.soldanix.zapbuddy.CustomChatHolders.CustomIncomingLocationMessageViewHolder;
import com.soldanix.zapbuddy.CustomChatHolders.CustomIncomingTextMessageViewHolder;
import com.soldanix.zapbuddy.CustomChatHolders.CustomOutgoingImageMessageViewHolder;
import com.soldanix.zapbuddy.CustomChatHolders.CustomOutgoingLocationMessageViewHolder;
import com.soldanix.zapbuddy.CustomChatHolders.CustomOutgoingTextMessageViewHolder;
import com.soldanix.zapbuddy.CustomChatHolders.CustomSystemMessages;
import com.soldanix.zapbuddy.CustomChatHolders.DateViewHolder;
import com.soldanix.zapbuddy.CustomChatHolders.IncomingVoiceMessageViewHolder;
import com.soldanix.zapbuddy.CustomChatHolders.OutgoingVoiceMessageViewHolder;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.listeners.ItemClickListener;
import com.soldanix.zapbuddy.crypto.EmojiConfig;
import com.soldanix.zapbuddy.network.HttpRequest;
import com.soldanix.zapbuddy.network.RequestController;
import com.soldanix.zapbuddy.protocol.ProtocolCodes;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.stfalcon.chatkit.utils.DateFormatter;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own HTTP response listener, its own content checker for the custom view
 * types and its own date-header formatter, so all three callbacks work on the same message field.
 */
public class MessageDetailActivity extends AppCompatActivity implements
        HttpRequest.ResponseListener,
        MessageHolders.ContentChecker<Message>,
        DateFormatter.Formatter {

    // region Constants and Variables
    private static final String TAG = MessageDetailActivity.class.getSimpleName();

    private MessagesList messagesList;
    /**
     * Holds only the single message being detailed, added in showStatusTimes.
     */
    private MessagesListAdapter<Message> messagesAdapter;

    /**
     * Loaded in initViews from the intent's messageId extra and read by every later step.
     */
    private Message message;

    /**
     * userMessageLayout stays visible only for one-to-one messages; readLayout and deliveredLayout
     * stay visible only for group messages (see setupMessagesList).
     */
    private LinearLayout userMessageLayout, readLayout, deliveredLayout;
    private RecyclerView deliveredRecycler, readRecycler;
    private TextView readTimeText, deliveredTimeText;


    /**
     * Rebuilt on each parseStatusUsers call; a member lands in at most one of the two lists.
     */
    private ArrayList<Contact2> deliveredUsers, readUsers;
    /**
     * Group member ids, split on commas from the message's remote URL field.
     */
    private String[] userIds;

    // endregion

    // region Lifecycle
    public static void start(String messageId, Context context) {
        // The id travels under the "messageId" key, the same key initViews reads back.
        Intent messageDetailIntent = new Intent(context, MessageDetailActivity.class);
        messageDetailIntent.putExtra("messageId", messageId);
        context.startActivity(messageDetailIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);

        // Order matters: initViews loads message, setupMessagesList creates messagesAdapter, and
        // showStatusTimes uses both.
        initViews();
        setupMessagesList();
        showStatusTimes();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts like Back; the super call's result is passed on unchanged.
        onBackPressed();

        return super.onSupportNavigateUp();
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.appToolBar));
        getSupportActionBar().setTitle("Message Detail");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        deliveredRecycler = (RecyclerView) findViewById(R.id.recyclerViewDelivered);
        readRecycler = (RecyclerView) findViewById(R.id.recyclerViewRead);

        userMessageLayout = (LinearLayout) findViewById(R.id.linearLayoutUserMessage);
        readLayout = (LinearLayout) findViewById(R.id.linearLayoutRead);
        deliveredLayout = (LinearLayout) findViewById(R.id.linearLayoutDelivered);

        messagesList = (MessagesList) findViewById(R.id.messagesList);
        deliveredTimeText = (TextView) findViewById(R.id.textViewDeliveredTime);
        readTimeText = (TextView) findViewById(R.id.textViewReadTime);

        // The null Realm argument is passed as is; the result is the message every other method
        // reads.
        message = Message.findByMessageId(getIntent().getStringExtra("messageId"), null);
    }

    private void setupMessagesList() {
        // Each byte id registered here (12, 11, 13) is tested by hasContentFor, so the ids in both
        // places must match. Type 12 uses the same holder and layout for incoming and outgoing.
        // Text and image keep chatkit's defaults with custom holders and layouts.
        MessageHolders customHolder = new MessageHolders()
                .registerContentType((byte) 12, CustomSystemMessages.class, R.layout.item_custom_system_messages, CustomSystemMessages.class, R.layout.item_custom_system_messages, this)
                .registerContentType((byte) 11, IncomingVoiceMessageViewHolder.class, R.layout.item_custom_incoming_voice_message, OutgoingVoiceMessageViewHolder.class, R.layout.item_custom_outgoing_voice_message, this)
                .registerContentType((byte) 13, CustomIncomingLocationMessageViewHolder.class, R.layout.item_custom_incoming_location_message, CustomOutgoingLocationMessageViewHolder.class, R.layout.item_custom_outgoing_location_message, this)
                .setDateHeaderHolder(DateViewHolder.class)
                .setDateHeaderLayout(R.layout.item_custom_date_holder)
                .setIncomingTextConfig(CustomIncomingTextMessageViewHolder.class, R.layout.item_custom_incoming_text_message)
                .setOutcomingTextConfig(CustomOutgoingTextMessageViewHolder.class, R.layout.item_custom_outgoing_text_message)
                .setIncomingImageConfig(CustomIncomingImageMessageViewHolder.class, R.layout.item_custom_incoming_image_message)
                .setOutcomingImageConfig(CustomOutgoingImageMessageViewHolder.class, R.layout.item_custom_outgoing_image_message);
        // The own contact's getPhoto value is passed as the sender id, which chatkit compares with
        // each message's user id to choose incoming or outgoing layouts. No image loader is given.
        messagesAdapter = new MessagesListAdapter<>(Contact2.findOwnContact((Realm) null).getPhoto(),
                customHolder,
                null);
        messagesAdapter.setDateHeadersFormatter(this);
        messagesList.setAdapter(messagesAdapter);
        // Group messages show the per-member lists; one-to-one messages show only the single pair
        // of times.
        if (message.isGroupMessage()) {
            userMessageLayout.setVisibility(View.GONE);
        } else {
            readLayout.setVisibility(View.GONE);
            deliveredLayout.setVisibility(View.GONE);
        }
    }

    private void showStatusTimes() {
        // Group status is per member and comes from the cached JSON and then the server, so no
        // times are written here.
        if (message.isGroupMessage()) {
            fetchRecipientStatus(message);
        } else {
            // The delivered time comes from the receive date text and the read time from the sent
            // date text. A dash is shown where the matching flag is false.
            if (message.isDelivered()) {
                deliveredTimeText.setText(message.getReceiveDateText());
            } else {
                deliveredTimeText.setText("-");
            }
            if (message.isSeen()) {
                readTimeText.setText(message.getSentDateText());
            } else {
                readTimeText.setText("-");
            }
        }
        // The message is added after the layout is chosen; false asks chatkit not to scroll to it.
        messagesAdapter.addToStart(message, false);
        messagesAdapter.notifyDataSetChanged();
    }

    /**
     * Builds fresh adapters over deliveredUsers and readUsers on every call. parseStatusUsers can
     * run twice, once from cached JSON and once from the server reply. Row clicks do nothing.
     */
    private void setupStatusLists() {
        MessageDetailActivity.StatusUserAdapter deliveredAdapter = new MessageDetailActivity.StatusUserAdapter(deliveredUsers, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });

        MessageDetailActivity.StatusUserAdapter readAdapter = new MessageDetailActivity.StatusUserAdapter(readUsers, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });

        LinearLayoutManager deliveredLayoutManager = new LinearLayoutManager(getBaseContext());
        readRecycler.setLayoutManager(deliveredLayoutManager);
        readRecycler.setItemAnimator(new DefaultItemAnimator());
        // The count check keeps a second call from stacking another spacing decoration on the same
        // RecyclerView.
        if (readRecycler.getItemDecorationCount() == 0) {
            readRecycler.addItemDecoration(new ItemSpacingDecoration(this, 1, 70));
        }
        readRecycler.setAdapter(readAdapter);

        LinearLayoutManager readLayoutManager = new LinearLayoutManager(getBaseContext());
        deliveredRecycler.setLayoutManager(readLayoutManager);
        deliveredRecycler.setItemAnimator(new DefaultItemAnimator());
        // Same guard for the delivered list.
        if (deliveredRecycler.getItemDecorationCount() == 0) {
            deliveredRecycler.addItemDecoration(new ItemSpacingDecoration(this, 1, 70));
        }
        deliveredRecycler.setAdapter(deliveredAdapter);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    // endregion

    // region Helpers

    @Override
    public String format(Date date) {
        // Date headers read the Today or Yesterday string resource. Any other day is formatted as
        // day, month and year with chatkit's template.
        if (DateFormatter.isToday(date)) {
            return getString(R.string.today);
        } else if (DateFormatter.isYesterday(date)) {
            return getString(R.string.yesterday);
        } else {
            return DateFormatter.format(date, DateFormatter.Template.STRING_DAY_MONTH_YEAR);
        }
    }

    @Override
    public boolean hasContentFor(Message message, byte viewType) {
        // chatkit calls this for each registered type id to decide whether a message uses that
        // custom holder. Unknown ids return false, so the default holders apply. Type 12 takes
        // every message type value of 6 or more: 7 matches, 5 does not.
        switch (viewType) {
            case 12:
                return message.getMessageType() >= 6;
            case 11:
                return message.isVoiceMessage();
            case 13:
                return message.isLocationMessage();
            default:
                return false;
        }
    }

    // endregion

    // region Network
    @Override
    public void onSuccess(JSONObject jsonObject, int reqCode) {
        try {
            // The payload sits under "response" as an encrypted string. Decrypted, it must be a
            // JSON array of arrays, the shape parseStatusUsers walks. reqCode is not checked. Any
            // failure is only printed, and the lists keep what the cached JSON produced.
            String jsonResponse = EmojiConfig.getInstance().decrypt(String.valueOf(jsonObject.get("response")));
            saveStatusAndReload(new JSONArray(jsonResponse));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onError(Exception error, int reqCode) {
        // Network errors are only printed; the status already shown from the cache stays.
        error.printStackTrace();
    }

    /**
     * For a group message, the thumbnail path field holds the last saved status JSON. Parsing it
     * first fills the lists before the network reply arrives. A JSON failure skips only this step,
     * and the request still goes out.
     */
    private void fetchRecipientStatus(Message forwardMessage) {

        try {
            JSONArray jsonRecipientsArr;
            if (forwardMessage.getThumbnailPath() != null) {
                jsonRecipientsArr = new JSONArray(forwardMessage.getThumbnailPath());
                parseStatusUsers(jsonRecipientsArr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request carries the group and message ids. The endpoint string is kept encrypted and
        // decrypted at call time. The reply comes back through onSuccess or onError, with this
        // activity as listener.
        JSONObject httpJson = new JSONObject();
        try {
            httpJson.put("groupId", forwardMessage.getGroup().getGroupId());
            httpJson.put("messageId", forwardMessage.getMessageId());
            RequestController reqhelper = new RequestController(this);
            reqhelper.postJson(httpJson.toString(), EmojiConfig.getInstance().decrypt("4Lgs1txJzWkB8cYOfp8V2kDq8LKPjGj21GAgyDgmpHw="));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void saveStatusAndReload(final JSONArray jsonArrayChatMsgStatus) {
        // The id is read on the UI thread before the async block, so the background transaction
        // looks the message up again in its own Realm instead of touching this managed object.
        final String messageId = message.getMessageId();

        // find org chat message
        // update thumbnail path
        // save to realm

        final Realm asyncRealm = Realm.getDefaultInstance();
        // The write runs on Realm's background thread. The success and error callbacks run back on
        // the calling looper thread, where views may be changed, and both close the instance
        // opened above.
        asyncRealm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Message groupChatMsg = Message.findByMessageId(messageId, realm);

                // The whole array is stored as text in the thumbnail path field, the same field
                // fetchRecipientStatus reads on the next open.
                groupChatMsg.setThumbnailPath(jsonArrayChatMsgStatus.toString());
                realm.insertOrUpdate(groupChatMsg);
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // The lists are rebuilt only after the save succeeds; a failed save leaves the
                // cached display.
                parseStatusUsers(jsonArrayChatMsgStatus);
                asyncRealm.close();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
                asyncRealm.close();
            }
        });
    }

    /**
     * Flattens an array of arrays of status objects, such as [[{userId:A,statusId:..}],[..]], into
     * one record list. An entry that is not an array or object stops parsing there, but records
     * read before it are kept.
     */
    private void parseStatusUsers(JSONArray jsonArrayChatMsgStatus) {

        ArrayList<StatusRecord> allStatusRecords = new ArrayList<>();

        try {
            JSONArray jsonStatusArr;
            JSONObject jsonStatusObj;

            for (int i = 0; i < jsonArrayChatMsgStatus.length(); i++) {
                jsonStatusArr = jsonArrayChatMsgStatus.getJSONArray(i);

                for (int j = 0; j < jsonStatusArr.length(); j++) {
                    // parse records
                    jsonStatusObj = jsonStatusArr.getJSONObject(j);
                    allStatusRecords.add(new StatusRecord(jsonStatusObj));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This field holds the comma-separated member ids. When it is empty, nothing is listed and
        // setupStatusLists is not called.
        String strRemoteUrls = message.getRemoteUrl();
        if (strRemoteUrls.isEmpty()) {
            return;
        }

        userIds = strRemoteUrls.split(",");
        deliveredUsers = new ArrayList<Contact2>();
        readUsers = new ArrayList<Contact2>();

        for (String userId : userIds) {

            // For each member: any read record puts them in readUsers. With no read and no sent
            // record at all, they go to deliveredUsers. With only a sent record, they go to
            // neither list. Example: records (A,read) and (B,sent) for members A, B, C give
            // read=[A] and delivered=[C].
            boolean allRead = false;
            boolean semiRead = false;

            for (StatusRecord record : allStatusRecords) {
                // User ids are compared case-insensitively against the member ids.
                if (record.getUserId().equalsIgnoreCase(userId) && record.getStatusId() == ProtocolCodes.MessageStatus.MBMessageStatusMessageRead.getValue()) {
                    allRead = true;
                } else if (record.getUserId().equalsIgnoreCase(userId) && record.getStatusId() == ProtocolCodes.MessageStatus.MBMessageStatusSent.getValue()) {
                    semiRead = true;
                }
            }

            if (!allRead && !semiRead) {
                // A member with no stored contact gets one built from the id, so the row can still
                // be shown.
                Contact2 contact = Contact2.findByNumber(userId, null);
                if (contact == null) { // not found in db, create
                    contact = Contact2.fromNumber(userId, null);
                }
                deliveredUsers.add(contact);
            } else if (allRead) {
                Contact2 contact = Contact2.findByNumber(userId, null);
                if (contact == null) { // not found in db, create
                    contact = Contact2.fromNumber(userId, null);
                }
                readUsers.add(contact);
            }
        }
        // Runs on every parse, so both RecyclerViews get new adapters each time.
        setupStatusLists();
    }

    // endregion

    // region Adapters

    public class StatusUserAdapter extends RecyclerView.Adapter {

        /**
         * Row list for one of the two status RecyclerViews, held by reference.
         */
        private ArrayList<Contact2> users;
        private ItemClickListener listener;

        public StatusUserAdapter(ArrayList<Contact2> users, ItemClickListener listener) {
            this.users = users;
            this.listener = listener;
        }

        public class StatusUserViewHolder extends RecyclerView.ViewHolder {
            public TextView nameText;
            public TextView statusText;
            public ImageView avatarImage;

            public StatusUserViewHolder(View view) {
                super(view);
                nameText = (TextView) view.findViewById(R.id.fname);
                statusText = (TextView) view.findViewById(R.id.fstatus);
                avatarImage = (ImageView) view.findViewById(R.id.imageViewfList);
            }
        }

        /**
         * A row click reports the holder's current position to the listener.
         */
        public StatusUserViewHolder createHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.friends_row_layout, parent, false);
            final StatusUserViewHolder holder = new StatusUserViewHolder(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(view, holder.getPosition());
                }
            });

            return holder;
        }

        public void bindHolder(StatusUserViewHolder holder, int position) {
            bindUser(holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((MessageDetailActivity.StatusUserAdapter.StatusUserViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return users.size();
        }

        private void bindUser(StatusUserViewHolder holder, int position) {

            // The name line shows getDisplayNameOrStatus and the second line shows
            // getDecodedPhotoThumbnail.
            Contact2 contact = users.get(position);
            holder.nameText.setText(contact.getDisplayNameOrStatus());

            holder.statusText.setText(contact.getDecodedPhotoThumbnail());

            // The default icon is set first because holders are reused and could still show the
            // previous row's image. The image is then loaded from getNicknameOrEmpty, with the
            // same icon as placeholder and error image.
            holder.avatarImage.setImageResource(R.drawable.ic_person);
            String photoUrl = contact.getNicknameOrEmpty();
            GlideHelper.glideWith(holder.itemView)
                    .load(photoUrl)
                    .placeholder(R.drawable.ic_person)
                    .centerCrop()
                    .error(R.drawable.ic_person)
                    .into(holder.avatarImage);
        }
    }

    // endregion

    // region Inner Classes
    private class StatusRecord {
        /**
         * One parsed status entry. messageId and groupId are stored, but only userId and statusId
         * are read.
         */
        private String messageId;
        private String groupId;
        private String userId;
        private int statusId;

        public void setMessageId(String messageId) {
            this.messageId = messageId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public int getStatusId() {
            return statusId;
        }

        public void setStatusId(String statusId) {
            // statusId arrives as a string and is parsed to int. A non-numeric value throws
            // NumberFormatException, which the JSONException catch below does not handle, so it
            // reaches parseStatusUsers' catch and ends parsing.
            this.statusId = Integer.parseInt(statusId);
        }

        public StatusRecord(JSONObject jsonStatus) {
            // A missing key prints the error and leaves that field and every later one unset.
            try {
                setMessageId(jsonStatus.getString("messageId"));
                setGroupId(jsonStatus.getString("groupId"));
                setUserId(jsonStatus.getString("userId"));
                setStatusId(jsonStatus.getString("statusId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    // endregion
}
