/*
 * Turns a JSON array of incoming chat messages into stored Realm records and follow-up actions.
 * syncMessages parses, de-duplicates and time-sorts the batch, registers unknown senders, then
 * splits the batch. Messages already stored only get status updates re-sent. New ones go to
 * persistMessages, which writes them in an async transaction and then updates the lock manager,
 * posts status updates, notifies listeners, starts media downloads and shows a notification.
 * Static helpers send outgoing message payloads to MessageService.
 */
package com.soldanix.zapbuddy.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.soldanix.zapbuddy.AppUtilities.AppEvents;
import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.ListUtils;
import com.soldanix.zapbuddy.MyApplication;
import com.soldanix.zapbuddy.Services.MessageService;
import com.soldanix.zapbuddy.callbacks.ItemListCallback;
import com.soldanix.zapbuddy.crypto.EmojiConfig;
import com.soldanix.zapbuddy.model.ChatMessage;
import com.soldanix.zapbuddy.model.MessageModel;
import com.soldanix.zapbuddy.model.StatusModel;
import com.soldanix.zapbuddy.protocol.ProtocolCodes;

import app.model.Message;
import app.model.ChatThread;
import app.model.Contact2;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

public class MessageSyncManager {

    /**
     * Tag for the error logged when the async write in persistMessages fails.
     */
    private static final String LOG_TAG = "g";
    private static MessageSyncManager instance;
    /**
     * Callbacks handed the list of newly stored messages after each successful write; created
     * together with the singleton.
     */
    public HashSet<ItemListCallback> listeners;

    /**
     * Lazily creates the single instance and its empty listener set on first call, so listeners is
     * never null once obtained here.
     */
    public static MessageSyncManager getInstance() {
        if (instance == null) {
            instance = new MessageSyncManager();
            instance.listeners = new HashSet<>();
        }
        return instance;
    }

    /**
     * The order matters: removeDuplicates returns map values in no fixed order, so sorting must
     * come after it for the last element to be the newest message.
     */
    public void syncMessages(JSONArray resultJson) throws JSONException {
        // Step 1: Parse and process incoming messages
        ArrayList<ChatMessage> messages = parseMessages(resultJson);
        messages = removeDuplicates(messages);
        messages = sortByTimestamp(messages);

        ArrayList<ChatMessage> newMessages = new ArrayList<>();
        ArrayList<ChatMessage> duplicateMessages = new ArrayList<>();

        // This Realm is only used for sender and duplicate lookups on this thread and is closed
        // before any status or write work begins.
        Realm realm = Realm.getDefaultInstance();

        // Step 2: Filter messages
        for (ChatMessage msg : messages) {

            // some senders are not in contact list so register them
            if (!(msg.getSenderId().equalsIgnoreCase(Contact2.findOwnContact(null).getPhoto())))
                if (!(msg.getSenderId().equalsIgnoreCase(EmojiConfig.getInstance().decrypt("ogPM/gi2PfIfQVoeYjZCeA==")))) {
                    // Senders other than the own contact and the fixed id from EmojiConfig get a
                    // Contact2 created if none exists, each in its own short transaction.
                    Contact2 contact = realm.where(Contact2.class).equalTo("userNumber", msg.getSenderId()).findFirst();
                    if (contact == null) {
                        realm.beginTransaction();
                        Contact2.fromNumber(msg.getSenderId(), realm);
                        realm.commitTransaction();
                    }
                }

            // Check if this message already exists in the database
            Message existingMsg = realm
                    .where(Message.class)
                    .equalTo("messageId", msg.getMsgId())
                    .findFirst();
            // A message id already present in Message means it was stored before, so it is not
            // written again but still acknowledged.
            if (existingMsg != null) {
                duplicateMessages.add(msg);
            } else {
                newMessages.add(msg);
            }
        }
        realm.close();

        // Step 3: Handle duplicates
        if (!duplicateMessages.isEmpty()) {
            // Re-sending statuses for stored messages lets the sender and server get an
            // acknowledgement again.
            sendStatusUpdates(duplicateMessages);
        }

        // Step 4: Handle new messages
        if (!newMessages.isEmpty()) {
            persistMessages(newMessages);
        }
    }


    /**
     * The outer Realm stays open across the async write and is closed only in onSuccess or
     * onError, because onSuccess still reads from it.
     */
    private void persistMessages(final ArrayList<ChatMessage> messages) {
        final Realm realm = Realm.getDefaultInstance();

        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                // Each message is written inside the transaction through Message.prepareMessage
                // using the background Realm passed to execute.
                for (ChatMessage msg : messages)
                    new Message().prepareMessage(msg, realm);

                // Only the last message, the newest after sorting, updates the chat thread: groups
                // are keyed by group id, direct chats by sender and receiver photo fields.
                ChatMessage lastMsg = messages.get(messages.size() - 1);
                Message lastMessage = Message.findByMessageId(lastMsg.getMsgId(), realm);
                if (lastMsg.isGroupMsg())
                    ChatThread.upsertThreadDeferred(null, "", lastMessage
                            .getGroup().getGroupId(), lastMessage, realm);
                else
                    ChatThread.upsertThreadDeferred(lastMessage
                            .getSender().getPhoto(), lastMessage.getReceiver().getPhoto(),
                            "", lastMessage, realm);

                // Unread counts are raised for the whole batch inside the same transaction, so
                // they commit or fail together with the messages.
                ChatThread.applyUnreadIncrements(messages, realm);
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {

                // Returns early without notifying when the list is empty; the Realm is still
                // closed on this path.
                if (messages.isEmpty()) {
                    realm.close();
                    return;
                }

                EventBus.getDefault().post(new AppEvents.ChatsClearedEvent());

                ChatMessage lastMsg = messages.get(messages.size() - 1);
                if (lastMsg.isGroupMsg()) {
                    // Group messages mark and notify by sender and group id; direct messages by
                    // sender id alone.
                    AppLockManager.getInstance().markGroupChatUpdated(lastMsg.getSenderId(), lastMsg.getGroupId());
                    AppLockManager.getInstance().notifyGroupChat(lastMsg.getSenderId(), lastMsg.getGroupId());
                } else {
                    AppLockManager.getInstance().markUserChatUpdated(lastMsg.getSenderId());
                    AppLockManager.getInstance().notifyUserChat(lastMsg.getSenderId());
                }

                // Send status updates
                sendStatusUpdates(messages);

                // Notify listeners
                for (ItemListCallback listener : listeners)
                    listener.onItems(messages);

                // Stored records are looked up again to check for media or voice; these reads need
                // the Realm, so it is closed only after the loop.
                for (ChatMessage msg : messages) {
                    Message message = Message.findByMessageId(msg.getMsgId(), realm);
                    if (message != null && (message.hasMedia() || message.isVoiceMessage()))
                        downloadMediaIfNeeded(message);
                }
                realm.close();

                // The notification runs through DialogUtils.execute after the Realm is closed, so
                // it gets the ChatMessage rather than a Realm object.
                final ChatMessage lastMsgToNotify = messages.get(messages.size() - 1);

                DialogUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        NotificationHelper.notifyMessage(lastMsgToNotify, MyApplication.getContext());
                    }
                });
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(LOG_TAG, error.getLocalizedMessage());
                realm.close();
            }
        });
    }

    /**
     * Voice messages are always downloaded regardless of network or settings; images and videos go
     * through the settings checks, and other types are not downloaded here.
     */
    private void downloadMediaIfNeeded(Message message) {
        if (message.isVoiceMessage()) {
            DownloadManager.getInstance().download(message);
            return;
        }

        // Without a ConnectivityManager no image or video download is attempted.
        ConnectivityManager cManger = (ConnectivityManager) MyApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cManger == null)
            return;

        NetworkInfo nInfo = cManger.getActiveNetworkInfo();
        switch (ProtocolCodes.MessageType.fromInt(message.getMessageType())) {
            case MBMessageTypeImage:
                autoDownloadImage(message, nInfo);
                break;
            case MBMessageTypeVideo:
                autoDownloadVideo(message, nInfo);
                break;
        }
    }

    /**
     * Picks the photo auto-download settings for group or direct chats and passes them on.
     */
    private void autoDownloadImage(Message message, NetworkInfo nInfo) {
        boolean hasPermissionWifi, hasPermissionMobile;
        if (message.isGroupMessage()) {
            hasPermissionWifi = AppSettings.getInstance().isPhotoWifiDownloadGroup();
            hasPermissionMobile = AppSettings.getInstance().isPhotoMobileDownloadGroup();
        } else {
            hasPermissionWifi = AppSettings.getInstance().isPhotoWifiDownloadUser();
            hasPermissionMobile = AppSettings.getInstance().isPhotoMobileDownloadUser();
        }
        downloadIfAllowed(message, hasPermissionWifi, hasPermissionMobile, nInfo);
    }

    /**
     * Same as autoDownloadImage but reads the video settings.
     */
    private void autoDownloadVideo(Message message, NetworkInfo nInfo) {
        boolean hasPermissionWifi, hasPermissionMobile;
        if (message.isGroupMessage()) {
            hasPermissionWifi = AppSettings.getInstance().isVideoWifiDownloadGroup();
            hasPermissionMobile = AppSettings.getInstance().isVideoMobileDownloadGroup();
        } else {
            hasPermissionWifi = AppSettings.getInstance().isVideoWifiDownloadUser();
            hasPermissionMobile = AppSettings.getInstance().isVideoMobileDownloadUser();
        }
        downloadIfAllowed(message, hasPermissionWifi, hasPermissionMobile, nInfo);
    }

    private void downloadIfAllowed(Message message, boolean hasPermissionWifi, boolean hasPermissionMobile, NetworkInfo nInfo) {
        // No active network: nothing to download over
        if (nInfo == null)
            return;
        // For example, on Wi-Fi with the Wi-Fi setting on the download starts; on mobile data with
        // the mobile setting off it does not; other network types never pass.
        boolean okToDownload = (nInfo.getType() == ConnectivityManager.TYPE_WIFI && hasPermissionWifi)
                || (nInfo.getType() == ConnectivityManager.TYPE_MOBILE && hasPermissionMobile);
        if (okToDownload)
            DownloadManager.getInstance().download(message);
    }

    /**
     * Builds two status lists: receipts sent from the own number back to each sender, and
     * delete-from-server statuses listing the own number as recipient. They are sent separately
     * with different boolean flags.
     */
    private void sendStatusUpdates(ArrayList<ChatMessage> messages) {

        ArrayList<StatusModel> statuses = new ArrayList<>();
        ArrayList<StatusModel> deleteStatuses = new ArrayList<>();

        for (ChatMessage msg : messages) {
            // No receipt for own or unsent messages or for the fixed EmojiConfig sender id.
            if (!(msg.getSenderId().equalsIgnoreCase(Contact2.findOwnContact(null).getPhoto())) && !msg.isUnSent())
                if (!msg.getSenderId().equalsIgnoreCase(EmojiConfig.getInstance().decrypt("ogPM/gi2PfIfQVoeYjZCeA=="))) {
                    ArrayList<String> recipients = new ArrayList<>();
                    recipients.add(msg.getSenderId());
                    // Group messages carry the group id only when they are not mid-range type and
                    // read receipts are on; any other non-poll message gets a receipt with an
                    // empty group id, and poll messages that miss the first branch get none.
                    if (msg.isGroupMsg() && !msg.isMidRangeType() && AppSettings.getInstance().isReadReceipts())
                        statuses.add(StatusModel.createRecipientStatus(ProtocolCodes.MessageStatus.MBMessageStatusReceivedFromUser, Contact2.findOwnContact(null).getPhoto(), recipients, msg.getMsgId(), msg.getGroupId()));
                    else if (!msg.isPollType())
                        statuses.add(StatusModel.createRecipientStatus(ProtocolCodes.MessageStatus.MBMessageStatusReceivedFromUser, Contact2.findOwnContact(null).getPhoto(), recipients, msg.getMsgId(), ""));
                }
            // Every message not from the own number gets a delete status, whether or not a receipt
            // was made.
            if (!(msg.getSenderId().equalsIgnoreCase(Contact2.findOwnContact(null).getPhoto()))) {
                ArrayList<String> recipients = new ArrayList<>();
                recipients.add(Contact2.findOwnContact(null).getPhoto());
                StatusModel status;
                if (msg.isGroupMsg())
                    status = StatusModel.createRecipientStatus(ProtocolCodes.MessageStatus.MBMessageDeleteFromServer, msg.getSenderId(), recipients, msg.getMsgId(), msg.getGroupId());
                else
                    status = StatusModel.createRecipientStatus(ProtocolCodes.MessageStatus.MBMessageDeleteFromServer, msg.getSenderId(), recipients, msg.getMsgId(), "");
                deleteStatuses.add(status);
            }
        }

        // Each send happens only when its list is non-empty, so an all-own batch sends nothing.
        if (!statuses.isEmpty())
            MessageStatusHandler.sendStatuses(statuses, true);
        if (!deleteStatuses.isEmpty())
            MessageStatusHandler.sendStatuses(deleteStatuses, false);
    }

    /**
     * Keeps only the messages whose isGroupMsg is false, in input order.
     */
    public static ArrayList<MessageModel> filterNotReceived(ArrayList<MessageModel> messages) {
        ArrayList<MessageModel> list = new ArrayList<>();
        for (MessageModel msg : messages) {
            if (!msg.isGroupMsg())
                list.add(msg);
        }
        return list;
    }

    /**
     * Keeps only the messages whose isGroupMsg is true, in input order.
     */
    public static ArrayList<MessageModel> filterReceived(ArrayList<MessageModel> messages) {
        ArrayList<MessageModel> list = new ArrayList<>();
        for (MessageModel msg : messages) {
            if (msg.isGroupMsg())
                list.add(msg);
        }
        return list;
    }



    /**
     * Gives each message a distinct fallback time from one clock reading, but the offset adds up:
     * base, base+1, base+3, base+6 for indexes 0 to 3.
     */
    private ArrayList<ChatMessage> parseMessages(JSONArray jsonArray) {
        ArrayList<ChatMessage> messages = new ArrayList<>();
        long msgTime = DateFormatter.now().getTime();
        for (int i = 0; i < jsonArray.length(); i++) {
            msgTime += i;
            try {
                ChatMessage msg = new ChatMessage(jsonArray.getJSONObject(i), msgTime);
                // Relies on ChatMessage.equals to drop repeats; an unparseable element is printed
                // and skipped, not thrown.
                if (!messages.contains(msg))
                    messages.add(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return messages;
    }

    /**
     * Sorts in place, oldest first; if either time is null the pair counts as equal.
     */
    private ArrayList<ChatMessage> sortByTimestamp(ArrayList<ChatMessage> messages) {
        Collections.sort(messages, new Comparator<ChatMessage>() {
            @Override
            public int compare(ChatMessage lhs, ChatMessage rhs) {
                if (lhs.getMsgTime() != null && rhs.getMsgTime() != null)
                    return lhs.getMsgTime().compareTo(rhs.getMsgTime());
                else
                    return 0;
            }
        });
        return messages;
    }

    /**
     * The first message seen for each id wins; later ones with the same id are dropped.
     */
    private ArrayList<ChatMessage> removeDuplicates(ArrayList<ChatMessage> messages) {
        Map<String, ChatMessage> uniqueMessages = new HashMap<>();
        for (ChatMessage msg : messages) {
            if (!uniqueMessages.containsKey(msg.getMsgId())) {
                uniqueMessages.put(msg.getMsgId(), msg);
            }
        }
        return new ArrayList<>(uniqueMessages.values());
    }




    /**
     * Starts MessageService with the socket-send action, flagging the payload as message JSON and
     * turning caching off.
     */
    public static void sendJsonToService(String json) {
        Intent startIntent = new Intent(MyApplication.getContext(), MessageService.class);
        startIntent.setAction("com.soldanix.zapbuddy.SEND_DATA_SOCKET");
        startIntent.putExtra("extra_is_message_json", true);
        startIntent.putExtra("extra_json", json);
        startIntent.putExtra("extra_do_json_cache", false);
        MyApplication.getContext().startService(startIntent);
    }

    /**
     * Wraps one message's payload in a one-element array, the same shape batches use; any
     * exception is printed and the send is dropped.
     */
    public static void sendMessageToService(Message message) {
        try {
            JSONArray array = new JSONArray();
            array.put(message.savePayload());
            MessageSyncManager.sendJsonToService(array.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each chunk that ListUtils.partition returns for size 10 becomes one JSON array and one
     * service start.
     */
    public static void sendMessagesInBatches(ArrayList<Message> messages) {
        List<List<Message>> result = ListUtils.partition(messages, 10);
        for (List<Message> list : result) {
            JSONArray json = new JSONArray();
            for (Message msg : list)
                json.put(msg.savePayload());

            MessageSyncManager.sendJsonToService(json.toString());
        }
    }
}
