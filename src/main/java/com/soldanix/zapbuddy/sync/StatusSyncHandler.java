/*
 * Turns incoming backend status packets into local database changes, UI callbacks and outgoing
 * replies, and also builds and sends outgoing status packets. handleJsonArray parses a JSON array
 * into PushMessage objects, echoes back any avatar references, then splits the list on isGroupMsg:
 * entries without the flag go to dispatchStatuses and entries with it go to processStatusList.
 * Both paths first strip type-101 entries and some in-memory-only types, then apply the rest
 * inside one asynchronous Realm transaction, with listener callbacks, notifications and EventBus
 * posts in its success callback. The static senders serialise packets to JSON and hand them to
 * MessageService by intent, or store them as DraftMessage rows when saveForLater is set and the
 * service cannot be started. The singleton's listeners set is the one piece of shared state.
 */
package com.soldanix.zapbuddy.sync;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.soldanix.zapbuddy.MyApplication;
import com.soldanix.zapbuddy.AppUtilities.AppEvents;
import com.soldanix.zapbuddy.AppUtilities.DataModels;
import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.ListUtils;
import com.soldanix.zapbuddy.Calling.CallHelper;
import com.soldanix.zapbuddy.Calling.ActiveCall;
import com.soldanix.zapbuddy.bluetooth.DownloadManager;
import com.soldanix.zapbuddy.Calling.MTSCallService;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.Services.MessageService;
import com.soldanix.zapbuddy.TabsActivity;
import com.soldanix.zapbuddy.listeners.MessageListCallback;
import com.soldanix.zapbuddy.model.ChatMessage;
import com.soldanix.zapbuddy.model.PushMessage;
import com.soldanix.zapbuddy.model.StatusUpdate;
import com.soldanix.zapbuddy.protocol.MessageTypes;

import app.model.CallRecord;
import app.model.Contact;
import app.model.DraftMessage;
import app.model.Group;
import app.model.GroupMember;
import app.model.Message;
import app.model.Story;
import app.model.Story2;
import app.model.ChatThread;
import app.model.Contact2;
import app.model.UserProfile;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Handles status updates received from the backend (delivery receipts, read receipts, presence, etc).
public class StatusSyncHandler {

    /**
     * Tag used for every Log.w call in this class.
     */
    private static final String  logTag = "n";
    /**
     * Callbacks that receive each processed status list through notifyListeners. The set is
     * public, so callers register and unregister by editing it directly; a HashSet gives no
     * delivery order.
     */
    public              HashSet<MessageListCallback> listeners;

    /**
     * Created on the first getInstance call and reused afterwards; the static helpers in this
     * class do not touch it.
     */
    private static StatusSyncHandler ourInstance = null;

    /**
     * Lazily builds the single handler and its empty listeners set on first use, so listeners
     * added through any later call land on the same set.
     */
    public static StatusSyncHandler getInstance() {
        if(ourInstance == null) {
            ourInstance = new StatusSyncHandler();
            ourInstance.listeners = new HashSet<>();
        }
        return ourInstance;
    }

    /**
     * Main entry for a raw status array from the backend. Steps run in a fixed order: parse, send
     * avatar echoes, split by isGroupMsg, then handle the non-group part before the group part.
     * Any exception raised along the way is caught and printed, so changes already scheduled by
     * earlier steps stay in place and nothing reaches the caller even though JSONException is
     * declared.
     */
    public void handleJsonArray(JSONArray jsonArray) throws JSONException {

        try {

            ArrayList<PushMessage> statusList = ListUtils.normalize(buildStatusList(jsonArray));

            // Runs on the whole list before the split, so group and non-group entries alike get
            // their echo packet.
            sendAvatarUpdates(statusList);

            // filterReceived keeps entries whose isGroupMsg is false and filterSent keeps those
            // where it is true; together they cover every entry exactly once.
            ArrayList<PushMessage> recvList = filterReceived(statusList);
            ArrayList<PushMessage> sentList = filterSent(statusList);

            // Each branch is skipped when its half is empty, so an array holding only group
            // entries never enters dispatchStatuses.
            if(!recvList.isEmpty()) {
                dispatchStatuses(recvList);
            }

            if(!sentList.isEmpty()) {
                processStatusList(sentList);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For each ChatMessage, queues an MTS250 packet addressed back to its sender and then marks
     * the matching local Message rows. Packets are sent with saveForLater true, so they are stored
     * as drafts if the service cannot be started.
     */
    public static void saveStatusMessages(ArrayList<ChatMessage> chatMessages) {
        ArrayList<PushMessage> statusList = new ArrayList<>();

        for(ChatMessage chatMessage : chatMessages) {
            PushMessage messageOp = buildStatusPacket(chatMessage.getSenderId(), chatMessage.isGroupMsg(), chatMessage.getGroupId(), chatMessage.getMsgId());
            statusList.add(messageOp);
        }

        if(!statusList.isEmpty()) {
            // Sending happens before the local update, and the local update is asynchronous, so
            // the Message rows change after this method returns.
            StatusSyncHandler.sendStatusList(statusList, true);
            applyMessageUpdates(statusList);
        }
    }

    /**
     * Same flow as saveStatusMessages but for stored Message objects, split into chunks of at most
     * 100 so each send and each Realm transaction stays bounded. Each chunk from
     * ListUtils.partition gets its own send and its own async transaction.
     */
    public static void saveMessagesInBatches(ArrayList<Message> messages) {
        final int BATCH_SIZE = 100;

        for(List<Message> batch : ListUtils.partition(messages, BATCH_SIZE)) {

            ArrayList<PushMessage> statusList = new ArrayList<>();

            for(Message message : batch) {
                // One-to-one messages have no Group, so the group id falls back to an empty
                // string; getSender() must be non-null for every message.
                final String groupId = message.getGroup() != null ? message.getGroup().getGroupId2() : "";
                final String senderId = message.getSender().getUserNumber();
                PushMessage messageOp = buildStatusPacket(senderId, message.isGroupMsg(), groupId, message.getMessageId());
                statusList.add(messageOp);
            }

            if (!statusList.isEmpty()) {
                StatusSyncHandler.sendStatusList(statusList, true);
                applyMessageUpdates(statusList);
            }
        }
    }

    /**
     * Builds one MTS250 packet from this user to senderId about messageId. The id list always
     * holds just the original sender. Group messages go through createRealmMessage, which also
     * carries the group id; other messages go through createGroupMessage with an empty final
     * argument.
     */
    private static PushMessage buildStatusPacket(String senderId, boolean isGroup, String groupId, String messageId) {
        ArrayList<String> ids = new ArrayList<>();
        ids.add(senderId);

        if(isGroup) {
            return PushMessage.createRealmMessage(MessageTypes.ListType.MTS250, messageId, groupId, Contact2.getMyUserNumber(), ids);
        } else {
            return PushMessage.createGroupMessage(MessageTypes.ListType.MTS250, Contact2.getMyUserNumber(), ids, messageId, "");
        }
    }

    /**
     * Sets the pinned flag on the local Message row named by each packet's message id, in one
     * background transaction. Message.findByMessageId is expected to find a row for every packet
     * passed in.
     */
    private static void applyMessageUpdates(final ArrayList<PushMessage> pushMessages) {
        // The outer Realm instance only schedules the transaction and is closed by
        // try-with-resources right away; the work itself runs on the Realm instance passed to
        // execute.
        try(Realm masterRealm = Realm.getDefaultInstance()) {
            masterRealm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    for(PushMessage pushMessage : pushMessages) {
                        Message message = Message.findByMessageId(pushMessage.getMsgId(), realm);
                        message.setPinned(true);
                        realm.insertOrUpdate(message);
                    }
                }
            });
        }
    }

    /**
     * Handles type-101 entries by deleting the DraftMessage rows matched by message id and status
     * body, which are the same kind of rows persistStatuses and sendSignupComplete write for later
     * sending.
     */
    private void applyStatusRecords(final ArrayList<PushMessage> statusMessageFilter) {
        try(Realm masterRealm = Realm.getDefaultInstance()) {
            masterRealm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    for(PushMessage pushMessage : statusMessageFilter) {
                        DraftMessage.deleteDraft(pushMessage.getMsgId(), pushMessage.getStatusBody(), realm);
                    }
                }
            });
        }
    }

    /**
     * Non-group path. The list passed in is changed in place: handled entries are removed with
     * removeAll as each stage claims them, and whatever is left is applied in the Realm
     * transaction and then sent to listeners. Because the transaction and its success callback
     * read this same list object later, it must not be modified once the transaction is scheduled.
     */
    private void dispatchStatuses(final ArrayList<PushMessage> statusList) {

        // Collects entries from the in-memory stage that neither reconnect the socket nor are
        // dropped; filled only inside the second block.
        final ArrayList<PushMessage> filteredStatus = new ArrayList<>();

        {
            ArrayList<String> filterStatusIds = new ArrayList<>();
            filterStatusIds.add("101");

            // First stage: type-101 entries are removed from the list. If they were the only
            // entries, the method returns before any other stage runs.
            ArrayList<PushMessage> statusMessageFilter = ListUtils.filterByTypes(filterStatusIds, statusList);
            if(!statusMessageFilter.isEmpty()) {
                applyStatusRecords(statusMessageFilter);
                statusList.removeAll(statusMessageFilter);
            }

            if(statusList.isEmpty()) {
                // empty status, no need to process further
                return;
            }
        }

        {
            // Second stage types are handled without Realm. They are always removed from the list,
            // whichever switch branch takes them.
            ArrayList<String> filterStatusIds = new ArrayList<>();
            filterStatusIds.add("600");
            filterStatusIds.add("700");
            filterStatusIds.add("750");
            filterStatusIds.add("800");
            filterStatusIds.add("810");
            filterStatusIds.add("4100");

            ArrayList<PushMessage> pushMessages = ListUtils.filterByTypes(filterStatusIds, statusList);
            statusList.removeAll(pushMessages);

            for(PushMessage pushMessage : pushMessages) {
                switch (pushMessage.getStatusIdType()) {
                    case MTS600:
                        // MTS600 restarts the socket by sending a RECONNECT_SOCKET action to
                        // MessageService; nothing else about the entry is kept.
                        Intent intent = new Intent(MyApplication.getContext(), MessageService.class);
                        intent.setAction("com.soldanix.zapbuddy.RECONNECT_SOCKET");
                        MyApplication.getContext().startService(intent);
                        break;
                    // MTS4100 entries are consumed here and produce no effect at all.
                    case MTS4100:
                        break;
                    // Remaining types of this stage are collected, then pushed into AppPreferences
                    // and to listeners in one batch.
                    default:
                        filteredStatus.add(pushMessage);
                        break;
                }
            }

            if(!filteredStatus.isEmpty()) {
                AppPreferences.getInstance().applyPendingChanges(filteredStatus);
                notifyListeners(filteredStatus);
            }
        }

        {
            // Third stage: unlike the earlier stages, these entries are not removed, so they also
            // reach the Realm switch below (MTS2100 and MTS2200) after their cached status and
            // profile are cleared here.
            ArrayList<String> filterStatusIds = new ArrayList<>();
            filterStatusIds.add("2100");
            filterStatusIds.add("2200");

            ArrayList<PushMessage> pushMessages = ListUtils.filterByTypes(filterStatusIds, statusList);
            if(!pushMessages.isEmpty()) {
                for(PushMessage pushMessage : pushMessages) {
                    // Entries sent by this user are skipped, matched case-insensitively against
                    // the local user number.
                    if(pushMessage.getSenderId().equalsIgnoreCase(Contact2.getMyUserNumber())) {
                        continue;       // do not add for self
                    }
                    AppPreferences.getInstance().clearUserStatus(pushMessage.getSenderId());
                    AppPreferences.getInstance().clearUserProfile(pushMessage.getSenderId());
                    // The whole 2100/2200 list is passed to listeners once for each entry not from
                    // this user, so two such entries give two identical callbacks.
                    notifyListeners(pushMessages);
                }
                // Called once per stage even when every entry was skipped as self.
                AppPreferences.getInstance().applyPendingChanges(pushMessages);
            }
        }

        // Only entries not claimed by the stages above need a database transaction; an empty
        // remainder ends the method.
        if(statusList.isEmpty()) {
            return;
        }

        try(Realm masterRealm = Realm.getDefaultInstance()) {

            masterRealm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Each remaining type maps to one handler that edits Realm objects through the
                    // background transaction's realm; types not listed are left untouched but are
                    // still passed to listeners in onSuccess.
                    for(PushMessage pushMessage : statusList) {
                        switch (pushMessage.getStatusIdType()) {
                            case MTS205:
                                markMessageRead(pushMessage, realm);
                                break;

                            case MTS250:
                                markMessageSeen(pushMessage, realm);
                                break;

                            case MTS100:
                                markMessageDelivered(pushMessage, realm);
                                break;

                            case MTS3600:
                                handleMessageDeleted(pushMessage, realm);
                                break;

                            case MTS2700:
                                handleChatDeleted(pushMessage, realm);
                                break;

                            case MTS2900:
                                resetIfFlagged(pushMessage, realm);
                                break;

                            case MTS3900:
                                // missed call
                                handleMissedCall(pushMessage, realm);
                                break;

                            case MTS3200:
                                // update version is available
                                handleVersionUpdate(pushMessage, realm);
                                break;

                            case MTS2800:
                                syncUserProfile(pushMessage, realm);
                                break;

                            case MTS2100:
                                setMessageDateTracked(pushMessage, realm);
                                break;
                            case MTS2200:
                                setMessageDate(pushMessage, realm);
                                break;

                            default:
                                break;
                        }
                    }
                }
            }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {

                    // Runs after the transaction commits, so listeners see the database already
                    // updated; the follow-up side effects below rely on the committed rows.
                    notifyListeners(statusList);

                    for(PushMessage pushMessage : statusList) {
                        switch (pushMessage.getStatusIdType()) {
                            case MTS3600:
                                forwardStatusNotice(pushMessage);
                                break;
                            case MTS2800:
                                // After a profile sync the UI is told through ArchivedFlag to
                                // refresh its lists.
                                EventBus.getDefault().post(new DataModels.ArchivedFlag(true));
                                break;
                            case MTS2900:
                            case MTS2700:
                                // Both MTS2900 and MTS2700 can wipe local data inside the
                                // transaction; this follow-up handles the login state and push
                                // token.
                                refreshPushToken(pushMessage);
                                break;

                            case MTS3900:
                                // missed call
                                handleCallMissed(pushMessage);
                                break;

                            default:
                                break;
                        }
                    }
                }
            });

        }
    }

    /**
     * Finishes a missed call once the transaction has written its chat row. If a sticky ActiveCall
     * is still live and its uuid matches the packet (ignoring case), MTSCallService is told to
     * stop it with CALL_MISSED; otherwise the call history is updated directly through CallHelper.
     */
    private void handleCallMissed(PushMessage pushMessage) {

        ActiveCall session = EventBus.getDefault().getStickyEvent(ActiveCall.class);
        if(session != null && !session.isEnded() && session.getCallUuid().equalsIgnoreCase(pushMessage.getUuid())) {
            Intent stopIntent = new Intent(MyApplication.getContext(), MTSCallService.class);
            stopIntent.putExtra("uuid", pushMessage.getUuid());
            stopIntent.setAction("CALL_MISSED");
            MyApplication.getContext().startService(stopIntent);
        } else {
            // This branch runs on the callback thread, so it opens its own Realm instance rather
            // than using the transaction's.
            try(Realm masterRealm = Realm.getDefaultInstance()) {

                CallHelper.markCallMissed(MyApplication.getContext(), pushMessage.getUuid(), masterRealm);
            }
        }

        // Both branches post these two events, so history and reply views refresh whether or not a
        // call was active.
        EventBus.getDefault().post(new AppEvents.CallHistoryChangedEvent());
        EventBus.getDefault().post(new DataModels.EmptyReplyModel());
    }

    /**
     * Builds a ChatMessage holding only the message id and group id and passes it to
     * NotificationHelper; used after a deletion has replaced the stored message body.
     */
    private void forwardStatusNotice(PushMessage pushMessage) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setMsgId(pushMessage.getMsgId());
        chatMessage.setGroupId(pushMessage.getGroupId());
        NotificationHelper.notifyMessage(chatMessage, MyApplication.getContext());
    }

    /**
     * Only acts when isLoggedIn() reports false: it clears all notifications, deletes the Firebase
     * instance id on a worker thread, and sends the UI back to the main screen.
     */
    private void refreshPushToken(PushMessage pushMessage) {
        if(AppPreferences.getInstance().isLoggedIn()) {
            return;
        }

        NotificationHelper.cancelAllNotifications();

        // deleteInstanceId is a blocking network call and must not run on the main thread, so it
        // is moved to a plain thread; logoutToMain below does not wait for it to finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FirebaseInstanceId iid = FirebaseInstanceId.getInstance();
                    iid.deleteInstanceId();
                } catch (IOException ignored) {
                    Log.w(logTag, "ignore firebase exception");
                }
            }
        }).start();

        TabsActivity.logoutToMain();
    }

    /**
     * Wipes local state: preferences, every Realm object, and the download queue, then
     * re-initialises settings and preferences. It is called from inside a transaction, which
     * Realm's deleteAll requires.
     */
    private void clearLocalCaches(Realm masterRealm) {
        PreferenceHelper.clearAll();
        masterRealm.deleteAll();
        // Re-initialisation comes after the wipes so that settings and preferences start again
        // from an empty store rather than reloading the old values.
        AppSettings.getInstance().ensureInitialized();
        AppPreferences.getInstance().init();
        DownloadManager.getInstance().clear();
    }

    /**
     * MTS2900 wipes local data only when the packet came from this user; packets from anyone else
     * are ignored.
     */
    private void resetIfFlagged(PushMessage pushMessage, Realm masterRealm) {
        if(!pushMessage.isFromSelf()) {
            return;
        }
        clearLocalCaches(masterRealm);
    }

    /**
     * MTS2700. From this user it wipes local data. From someone else it resets everything known
     * about that sender: profile, stories, contact link, cached preference state and group
     * memberships. A sender with no local Contact2 is ignored.
     */
    private void handleChatDeleted(final PushMessage pushMessage, Realm masterRealm) {

        if(pushMessage.isFromSelf()) {
            clearLocalCaches(masterRealm);
        } else {
            final Contact2 friend = Contact2.findByNumber(pushMessage.getSenderId(), masterRealm);
            if(friend == null) return;
            UserProfile.clearLocation(friend.getUserNumber(), masterRealm);
            UserProfile.clearProfileImage(friend.getUserNumber(), masterRealm);
            Story2.deleteBySender(friend.getUserNumber(), masterRealm);
            Story.markSeen(friend.getUserNumber(), masterRealm);

            // The device contact is unlinked from the app user by passing a null Contact2 before
            // the user's own fields are cleared.
            Contact contact = Contact.findByUserNumber(friend.getUserNumber(), masterRealm);
            if(contact != null) {
                contact.updateUser((Contact2) null);
                masterRealm.insertOrUpdate(contact);
            }

            friend.clearProfileFields();
            masterRealm.insertOrUpdate(friend);

            // Flags the number for later refresh of update, sync and presence state and clears
            // per-recipient caches, so stale data is fetched again.
            AppPreferences.getInstance().markPendingUpdate(friend.getUserNumber());
            AppPreferences.getInstance().markPendingSync(friend.getUserNumber());
            AppPreferences.getInstance().markPendingPresence(friend.getUserNumber());
            AppPreferences.getInstance().clearLastNumber(friend.getUserNumber(), null);
            AppPreferences.getInstance().clearRecipientState(friend.getUserNumber(), null);

            // Every local group is checked, and any membership of this sender is marked as left
            // with all roles cleared.
            ArrayList<Group> groups = Group.getAllGroups(masterRealm);
            for(Group group : groups) {
                GroupMember groupMember = GroupMember.findMembership(friend.getUserNumber(), group.getGroupId2(), masterRealm);
                if(groupMember !=  null) {
                    // friend has left this group
                    groupMember.updateHasLeft(true);
                    groupMember.updateHasJoined(false);
                    groupMember.updateGroupOwner(false);
                    groupMember.updateAdmin(false);
                    masterRealm.insertOrUpdate(groupMember);
                }
            }

            EventBus.getDefault().post(new DataModels.ArchivedFlag(true));
        }
    }

    /**
     * MTS2800. Matches the sender to device contacts by a number suffix, builds a Contact2 from
     * the packet's profile JSON, then links it to every matching contact or stores it hidden when
     * none match. Any exception is logged; writes made before the failure stay in the surrounding
     * transaction because the exception is caught here.
     */
    private void syncUserProfile(final PushMessage pushMessage, Realm masterRealm) {

        String partialNumber = "";

        // Suffix length depends on id length. For example, a 13-character id keeps its last 9
        // characters, a 10-character id keeps its last 8, and a 7-character id matches neither
        // branch, so partialNumber stays empty and the method returns.
        if(pushMessage.getSenderId().length() >= 13) {
            partialNumber = pushMessage.getSenderId().substring(Math.max(pushMessage.getSenderId().length() - 9, 0));
        } else if(pushMessage.getSenderId().length() >= 8) {
            partialNumber = pushMessage.getSenderId().substring(Math.max(pushMessage.getSenderId().length() - 8, 0));
        }

        if(partialNumber.length() < 8) return;

        final ArrayList<Contact> deviceContacts = Contact.findByNumberContaining(partialNumber, masterRealm);

        try {
            JSONObject senderProfile = new JSONObject(pushMessage.getFriendDetail());
            Contact2 user = Contact2.fromJson(senderProfile, masterRealm);

            // With no matching contact the user is stored with visibility false so it does not
            // show up as a contact.
            if(deviceContacts.isEmpty()) {
                user.updateIsVisible(false);
                masterRealm.insertOrUpdate(user);
            } else {

                // Each contact overwrites the user's phone-number field with its display name, so
                // with several matches the last one wins; the unread count rises once per contact
                // that had no linked user.
                for(Contact foundContact : deviceContacts) {

                    user.updatePhoneNumber(foundContact.getDisplayName());

                    if (foundContact.getUser3() == null) {
                        user.incrementUnreadCount();
                    }

                    foundContact.updateUser(user);

                    masterRealm.insertOrUpdate(user);
                    masterRealm.insertOrUpdate(foundContact);
                }

                {
                    ArrayList<String> ids = new ArrayList<>();
                    ids.add(user.getUserNumber());
                    ids.add(Contact2.getMyUserNumber());

                    // For a user whose isFriend is false, three updates of types MTSUT14, MTSUT12
                    // and MTSUT13, in that order, are queued with saveForLater true, addressed to
                    // the user and to this user.
                    if (!user.isFriend()) {
                        StatusUpdate verifiedUpdate = StatusUpdate.createUpdate(MessageTypes.UpdateType.MTSUT14, ids, "", "");
                        StatusUpdate blockedUpdate = StatusUpdate.createUpdate(MessageTypes.UpdateType.MTSUT12, ids, "", "");
                        StatusUpdate favouriteUpdate = StatusUpdate.createUpdate(MessageTypes.UpdateType.MTSUT13, ids, "", "");
                        ArrayList<StatusUpdate> updateList = new ArrayList<>();
                        updateList.add(verifiedUpdate);
                        updateList.add(blockedUpdate);
                        updateList.add(favouriteUpdate);
                        UpdateSyncManager.sendUpdates(updateList, true);
                    }
                }
            }

        } catch (Exception e) {
            Log.w(logTag, e);
        }
    }

    /**
     * MTS2200. Updates the sender's last-seen time only when the sender is stored locally and
     * isLocationEnabled is false; an empty time clears it to null. The sender is then flagged for
     * a pending update.
     */
    private void setMessageDate(final PushMessage pushMessage, Realm masterRealm) {
        Contact2 user = Contact2.findByNumber(pushMessage.getSenderId(), masterRealm);
        if(user != null && !user.isLocationEnabled()) {

            if(!TextUtils.isEmpty(pushMessage.getMsgTime())) {
                user.updateLastSeen(DateFormatter.parseTimestampToDate(pushMessage.getMsgTime()));
            } else {
                user.updateLastSeen((Date) null);
            }

            masterRealm.insertOrUpdate(user);

            AppPreferences.getInstance().markPendingUpdate(pushMessage.getSenderId());
        }
    }

    /**
     * MTS2100. Same last-seen update as setMessageDate under the same guards, but it adds the
     * sender to the recipients list, at most once, instead of flagging a pending update.
     */
    private void setMessageDateTracked(final PushMessage pushMessage, Realm masterRealm) {
        Contact2 user = Contact2.findByNumber(pushMessage.getSenderId(), masterRealm);
        if(user != null && !user.isLocationEnabled()) {

            if(!TextUtils.isEmpty(pushMessage.getMsgTime())) {
                user.updateLastSeen(DateFormatter.parseTimestampToDate(pushMessage.getMsgTime()));
            } else {
                user.updateLastSeen((Date) null);
            }

            masterRealm.insertOrUpdate(user);

            if(!AppPreferences.getInstance().getRecipients().contains(pushMessage.getSenderId())) {
                AppPreferences.getInstance().addRecipient(pushMessage.getSenderId());
            }
        }
    }

    /**
     * MTS100 on a one-to-one message: sets the forwarded flag and stores the packet time as the
     * message timestamp. Unknown message ids are ignored.
     */
    private void markMessageDelivered(final PushMessage pushMessage, Realm masterRealm) {
        Message message = masterRealm.where(Message.class)
                .equalTo("messageId", pushMessage.getMsgId())
                .findFirst();

        if(message != null) {
            message.setForwarded(true);

            final Long timestamp = DateFormatter.parseTimestamp(pushMessage.getMsgTime());
            message.setTimestamp(timestamp);
            masterRealm.insertOrUpdate(message);
        }
    }

    /**
     * Used for both MTS3600 and group ordinal 39. Media messages first have their download
     * cancelled and local files removed; then the row is kept but flagged unsent and its body
     * replaced by the localized deleted-message text.
     */
    private void handleMessageDeleted(final PushMessage pushMessage, Realm masterRealm) {
        Message message = masterRealm.where(Message.class)
                .equalTo("messageId", pushMessage.getMsgId())
                .findFirst();

        if(message != null) {

            if(message.isMediaMessage()) {

                // A pending download is dropped first so it cannot write the file again after
                // deletion.
                if(DownloadManager.getInstance().contains(message.getMessageId())) {
                    DownloadManager.getInstance().remove(message.getMessageId());
                }

                // The body file is always deleted for media messages; the extra external copy
                // depends on the message type, and types not listed keep only that first deletion.
                MediaFiles.deleteFile(message.getMsgBody());

                if(message.getMsgType() == MessageTypes.MessageType.MTSMT2.getValue()) {
                    MediaFiles.deleteExternalImage(message.getMediaPath());
                } else if(message.getMsgType() == MessageTypes.MessageType.MTSMT3.getValue()) {
                    MediaFiles.deleteExternalVideo(message.getMediaPath());
                } else if(message.getMsgType() == MessageTypes.MessageType.MTSMT4.getValue()) {
                    MediaFiles.deleteExternalVoiceMemo(message.getMediaPath());
                } else if(message.getMsgType() == MessageTypes.MessageType.MTSMT21.getValue()) {
                    MediaFiles.deleteExternalGif(message.getMediaPath());
                } else if (message.getMsgType() == MessageTypes.MessageType.MTSMT24.getValue()) {
                    MediaFiles.deleteExternalAudio(message.getMediaPath());
                } else if (message.getMsgType() == MessageTypes.MessageType.MTSMT25.getValue()) {
                    MediaFiles.deleteExternalDocument(message.getMediaPath());
                }
            }

            message.setUnsent(true);
            message.setMsgBody(MyApplication.getContext().getString(R.string.message_has_been_deleted));
            masterRealm.insertOrUpdate(message);
        }
    }

    /**
     * MTS205: sets forwarded and starred and records the packet time as the updated time.
     */
    private void markMessageRead(final PushMessage pushMessage, Realm masterRealm) {
        Message message = masterRealm.where(Message.class)
                .equalTo("messageId", pushMessage.getMsgId())
                .findFirst();
        if(message != null) {
            message.setForwarded(true);
            message.setStarred(true);

            final Long timestamp = DateFormatter.parseTimestamp(pushMessage.getMsgTime());
            message.setUpdatedTime(timestamp);
            masterRealm.insertOrUpdate(message);
        }
    }

    /**
     * MTS250. With read receipts enabled, the message gets forwarded, starred and pinned plus a
     * sent time; otherwise it gets forwarded and starred, the edited flag is cleared, and no time
     * is stored.
     */
    private void markMessageSeen(final PushMessage pushMessage, Realm masterRealm) {
        Message message = masterRealm.where(Message.class)
                .equalTo("messageId", pushMessage.getMsgId())
                .findFirst();

        if(message != null) {

            if(AppSettings.getInstance().isReadReceipts()) {
                message.setForwarded(true);
                message.setStarred(true);
                message.setPinned(true);

                final Long timestamp = DateFormatter.parseTimestamp(pushMessage.getMsgTime());
                message.setSentTime(timestamp);
                masterRealm.insertOrUpdate(message);
            } else {
                message.setForwarded(true);
                message.setStarred(true);
                message.setEdited(false);
                masterRealm.insertOrUpdate(message);
            }
        }
    }

    /**
     * Group ordinal 5. Adds the sender to the message's per-user JSON list kept in replyStoryBody,
     * then sets forwarded and starred once the list is as long as the comma-separated participant
     * list in replyMessageBody. A message already starred is left alone, so later packets are
     * no-ops after completion.
     */
    private void addDeliveredUser(final PushMessage pushMessage, Realm masterRealm) {
        Message message = masterRealm.where(Message.class)
                .equalTo("messageId", pushMessage.getMsgId())
                .findFirst();

        if(message == null) return;

        if(message.isStarred()) return;

        try {
            JSONArray dateArray;

            // A null field starts a new array; a malformed string throws and is logged by the
            // catch below, leaving the message unchanged.
            if(message.getReplyStoryBody() != null) {
                dateArray = new JSONArray(message.getReplyStoryBody());
            } else {
                dateArray = new JSONArray();
            }

            boolean found = false;
            // Duplicate packets from the same sender are dropped by matching userNumber, so each
            // participant is counted once.
            for(int i = 0; i < dateArray.length(); i++) {
                JSONObject groupArray = dateArray.getJSONObject(i);
                if(pushMessage.getSenderId().equals(groupArray.getString("userNumber"))) {
                    found = true;
                    break;
                }
            }

            if(found) {
                // user already tracked
                return;
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userNumber", pushMessage.getSenderId());
            jsonObject.put("msgTime", DateFormatter.parseTimestamp(pushMessage.getMsgTime()));

            dateArray.put(jsonObject);

            String participantIds = message.getReplyMessageBody();
            // Completion example: participants "a,b,c" split to 3, so the third distinct entry
            // sets the flags and the updated time. An empty participant string never completes.
            if(!TextUtils.isEmpty(participantIds) && participantIds.split(",").length == dateArray.length()) {
                message.setForwarded(true);
                message.setStarred(true);

                final Long timestamp = DateFormatter.parseTimestamp(pushMessage.getMsgTime());
                message.setUpdatedTime(timestamp);
            }

            message.setReplyStoryBody(dateArray.toString());
            masterRealm.insertOrUpdate(message);

        } catch (Exception e) {
            Log.w(logTag, e);
        }
    }

    /**
     * Group ordinal 7. Same scheme as addDeliveredUser, but the list lives in replyStoryMediaName,
     * the early exit checks pinned, and completion sets forwarded, starred and pinned and records
     * a sent time.
     */
    private void addReadUser(final PushMessage pushMessage, Realm masterRealm) {
        Message message = masterRealm.where(Message.class)
                .equalTo("messageId", pushMessage.getMsgId())
                .findFirst();

        if(message == null) return;

        if(message.isPinned()) return;

        try {
            JSONArray dateArray;

            if(message.getReplyStoryMediaName() != null) {
                dateArray = new JSONArray(message.getReplyStoryMediaName());
            } else {
                dateArray = new JSONArray();
            }

            boolean found = false;
            for(int i = 0; i < dateArray.length(); i++) {
                JSONObject groupArray = dateArray.getJSONObject(i);
                if(pushMessage.getSenderId().equals(groupArray.getString("userNumber"))) {
                    found = true;
                    break;
                }
            }

            if(found) {
                // user already tracked
                return;
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userNumber", pushMessage.getSenderId());
            jsonObject.put("msgTime", DateFormatter.parseTimestamp(pushMessage.getMsgTime()));

            dateArray.put(jsonObject);

            String participantIds = message.getReplyMessageBody();
            // Completion uses the same count test, so with participants "a,b" the second distinct
            // entry sets all three flags.
            if(!TextUtils.isEmpty(participantIds) && participantIds.split(",").length == dateArray.length()) {
                message.setForwarded(true);
                message.setStarred(true);
                message.setPinned(true);

                final Long timestamp = DateFormatter.parseTimestamp(pushMessage.getMsgTime());
                message.setSentTime(timestamp);
            }

            message.setReplyStoryMediaName(dateArray.toString());
            masterRealm.insertOrUpdate(message);

        } catch (Exception e) {
            Log.w(logTag, e);
        }
    }

    /**
     * MTS3900. Writes a missed-call chat row whose message id is the call uuid, so a repeated
     * packet for the same call finds the row and stops here. The thread status and a call-history
     * record are written in the same transaction.
     */
    private void handleMissedCall(PushMessage pushMessage, Realm masterRealm) {

        Message existing = Message.findByMessageId(pushMessage.getUuid(), masterRealm);
        // if same call id exists, keep existing message as-is
        if(existing != null) {
            return;
        }

        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setGroupMsg(false);
        chatMessage.setMsgId(pushMessage.getUuid());       // direct sync with call uuid
        chatMessage.setSenderId(pushMessage.getSenderId());
        // The forwarded flag carries the video marker for this row, and the body text below is
        // chosen the same way.
        chatMessage.setForwarded(pushMessage.isVideo());
        chatMessage.setMsgTime(pushMessage.getMsgTime());
        // Always stored as type MTSMT18 and never as a group message.
        chatMessage.setMsgType(MessageTypes.MessageType.MTSMT18.getValue());

        if(pushMessage.isVideo()) {
            chatMessage.setMsgBody(MyApplication.getContext().getResources().getString(R.string.ChatView_missed_video_call));
        } else {
            chatMessage.setMsgBody(MyApplication.getContext().getResources().getString(R.string.ChatView_missed_voice_call));
        }

        Message message = new Message();
        // prepareMessage builds the Message to store from the ChatMessage; the thread update below
        // reads sender and receiver from that result.
        message = message.prepareMessage(chatMessage, masterRealm);

        masterRealm.insertOrUpdate(message);
        ChatThread.persistStatus(message.getSender().getUserNumber(), message.getReceiver().getUserNumber(), "", message, masterRealm);

        // save record in call history
        CallRecord.upsertFromMessage(pushMessage, masterRealm);
    }

    /**
     * MTS3200. Compares the pushed version code with the installed one; both must be numeric
     * strings, since Integer.parseInt throws otherwise. Example: installed "41" and pushed "42"
     * marks the app outdated, stores "42", returns to the main screen and shows the force-update
     * notification; an equal or lower pushed code does nothing.
     */
    private void handleVersionUpdate(PushMessage pushMessage, Realm masterRealm) {
        int upgradeCode = Integer.parseInt(pushMessage.getAppVersion());
        int currentCode = Integer.parseInt(DialogUtils.getVersionCode());

        if(currentCode < upgradeCode) {
            AppPreferences.getInstance().setVersionOutdated(true);
            AppPreferences.getInstance().setNewVersion(String.valueOf(upgradeCode));
            TabsActivity.logoutToMain();
            NotificationHelper.showForceUpdateNotification(MyApplication.getContext());
        }
    }

    /**
     * Hands the same list object to every registered callback on the calling thread; callbacks run
     * synchronously in the stages above and on the success-callback thread after transactions.
     */
    private void notifyListeners(ArrayList<PushMessage> pushMessages) {
        for(MessageListCallback callback : listeners) {
            callback.onMessagesReady(pushMessages);
        }
    }

    /**
     * Public entry that sends a prepared list straight to the group path without checking
     * isGroupMsg; the list is changed in place.
     */
    public void onStatusesReceived(ArrayList<PushMessage> pushMessages) {
        processStatusList(pushMessages);
    }

    /**
     * Group path, following the same stage order as dispatchStatuses: drop type-101 entries and
     * clear their drafts, handle 700/750/800/810 in memory, then apply the rest in one async
     * transaction and notify listeners afterwards. Entries whose group is not stored locally are
     * skipped in the transaction but still reach listeners and the success callback.
     */
    private void processStatusList(final ArrayList<PushMessage> statusList) {

        {
            ArrayList<String> filterStatusIds = new ArrayList<>();
            filterStatusIds.add("101");

            ArrayList<PushMessage> statusMessageFilter = ListUtils.filterByTypes(filterStatusIds, statusList);
            if(!statusMessageFilter.isEmpty()) {
                applyStatusRecords(statusMessageFilter);
                statusList.removeAll(statusMessageFilter);
            }

            if(statusList.isEmpty()) {
                // empty status, no need to process further
                return;
            }
        }

        {
            // This stage skips the 600, 4100 and 2100/2200 handling of the non-group path; it just
            // pushes these types to AppPreferences and listeners.
            ArrayList<String> filterStatusIds = new ArrayList<>();
            filterStatusIds.add("700");
            filterStatusIds.add("750");
            filterStatusIds.add("800");
            filterStatusIds.add("810");

            final ArrayList<PushMessage> pushMessages = ListUtils.filterByTypes(filterStatusIds, statusList);
            statusList.removeAll(pushMessages);

            if(!pushMessages.isEmpty()) {
                AppPreferences.getInstance().applyPendingChanges(pushMessages);
                notifyListeners(pushMessages);
            }
        }

        if(statusList.isEmpty()) {
            return;
        }

        try(Realm masterRealm = Realm.getDefaultInstance()) {

            masterRealm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    for(PushMessage pushMessage : statusList) {
                        // The group lookup also ensures the group exists for the membership
                        // handlers below, such as handleGroupUpdate, which reads the group again
                        // without a null check.
                        Group group = Group.findGroup(pushMessage.getGroupId(), realm);

                        if(group == null) {
                            continue;
                        }

                        // cases are ListType ordinals
                        switch (pushMessage.getStatusIdType().ordinal()) {
                            // Switching on ordinal ties each case to the declaration order of
                            // ListType; inserting or reordering constants there changes which
                            // handler runs.
                            case 3:
                                handleChatClear(pushMessage, realm);
                                break;

                            case 5:
                                addDeliveredUser(pushMessage, realm);
                                break;

                            case 7:
                                addReadUser(pushMessage, realm);
                                break;

                            case 17:
                                handleParticipantAdd(pushMessage, realm);
                                break;

                            case 22:
                                handleGroupRemove(pushMessage, realm);
                                break;

                            case 21:
                                handleGroupLeave(pushMessage, realm);
                                break;

                            case 23:
                                handleGroupUpdate(pushMessage, realm);
                                break;

                            case 18:
                            case 19:
                            case 29:
                                handleChatStatus(pushMessage, realm);
                                break;

                            case 1:
                                updateMessageTimestamp(pushMessage, realm);
                                break;

                            case 20:
                                handleAllRead(pushMessage, realm);
                                break;

                            case 25:
                                handleChatDelete(pushMessage, realm);
                                break;

                            case 24:
                                saveStatus(pushMessage, realm);
                                break;

                            case 39:
                                handleMessageDeleted(pushMessage, realm);
                                break;

                            default:
                                break;
                        }
                    }
                }
            }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    // Listeners get the whole remaining list, including entries skipped for a
                    // missing group.
                    notifyListeners(statusList);

                    for(PushMessage pushMessage : statusList) {
                        // cases are ListType ordinals
                        switch (pushMessage.getStatusIdType().ordinal()) {
                            case 39:
                                forwardStatusNotice(pushMessage);
                                break;

                            case 18:
                            case 19:
                            case 29:
                            case 21:
                            case 22:
                            case 23:
                            case 17:
                            case 20:
                            case 24:
                                // Every ordinal that writes a system message through
                                // saveIncomingMessage posts EmptyReplyModel so open chat views
                                // refresh.
                                EventBus.getDefault().post(new DataModels.EmptyReplyModel());
                                break;

                            default:
                                break;
                        }
                    }
                }
            });

        }
    }

    /**
     * Stores a system chat row for a group status. The message type comes from toMessageType, the
     * row is written through createFromInteractive, the group thread is updated with empty sender
     * and receiver ids, and the group's unread count is raised from a one-element list holding
     * only id, group, sender and time.
     */
    private void saveIncomingMessage(PushMessage pushMessage, final Realm masterRealm) {

        ChatMessage chatMessage = new ChatMessage();
        // The story-reply flag is filled from the packet's isGroupMsg value.
        chatMessage.setStoryReply(pushMessage.isGroupMsg());
        chatMessage.setGroupId(pushMessage.getGroupId());
        chatMessage.setMsgId(pushMessage.getMsgId());
        chatMessage.setSenderId(pushMessage.getSenderId());
        chatMessage.setMsgTime(pushMessage.getMsgTime());

        final ArrayList<ChatMessage> list = new ArrayList<>();
        list.add(chatMessage);

        // Ordinals without a mapping give null here, and that null is passed to
        // createFromInteractive as is.
        MessageTypes.MessageType type = toMessageType(pushMessage.getStatusId());

        final Message message = new Message().createFromInteractive(pushMessage, type, masterRealm);
        ChatThread.persistStatus("", "", pushMessage.getGroupId(), message, masterRealm);

        ChatThread.applyUnreadIncrements(list, masterRealm);
    }

    /**
     * Group ordinal 1: same effect as markMessageDelivered, setting forwarded and the packet time
     * as timestamp, but found through Message.findByMessageId.
     */
    private void updateMessageTimestamp(final PushMessage pushMessage, Realm masterRealm) {
        Message existing = Message.findByMessageId(pushMessage.getMsgId(), masterRealm);
        if(existing != null) {
            existing.setForwarded(true);
            final Long timestamp = DateFormatter.parseTimestamp(pushMessage.getMsgTime());
            existing.setTimestamp(timestamp);
            masterRealm.insertOrUpdate(existing);
        }
    }

    /**
     * Group ordinal 23. The packet's level field names the new owner. The sender's own roles are
     * removed first and pending members are marked left; then the named member, unless it is this
     * user, missing, already left or already owner, becomes owner, the group's owner id is updated
     * and a system message is stored.
     */
    private void handleGroupUpdate(final PushMessage pushMessage, Realm masterRealm) {

        final String newAdminId = pushMessage.getLevel();

        GroupMember adminSender = GroupMember.findMembership(pushMessage.getSenderId(), pushMessage.getGroupId(), masterRealm);
        if(adminSender != null) {
            adminSender.updateAdmin(false);
            adminSender.updateGroupOwner(false);
            masterRealm.insertOrUpdate(adminSender);

            // Among non-left members, those whose hasJoined flag is false are marked left with
            // roles cleared.
            final ArrayList<GroupMember> list = GroupMember.findNonLeftMembers(pushMessage.getGroupId(), masterRealm);
            for(GroupMember groupMember : list) {
                if(!groupMember.hasLeft() && !groupMember.hasJoined()) {
                    groupMember.updateHasLeft(true);
                    groupMember.updateHasJoined(false);
                    groupMember.updateAdmin(false);
                    groupMember.updateGroupOwner(false);
                    masterRealm.insertOrUpdate(groupMember);
                }
            }
        }

        // The target user is created if unknown so isMe can be checked, even though a missing
        // membership ends the method straight after.
        Contact2 user = Contact2.findByNumber(newAdminId, masterRealm);
        if(user == null) {
            user = Contact2.getOrCreateUser(newAdminId, masterRealm);
        }

        boolean isMe = user.isMe();
        if(isMe) {
            return;
        }

        final GroupMember groupMember = GroupMember.findMembership(newAdminId, pushMessage.getGroupId(), masterRealm);
        if(groupMember == null) {
            return;
        }

        // once left, cannot rejoin chat without being added back
        if(groupMember.hasLeft()) {
            return;
        }

        // An existing owner is left unchanged, so a repeated packet adds no second system message.
        if(groupMember.isGroupOwner()) {
            // the member is already admin
            return;
        }

        // Owner and admin flags are separate; becoming owner clears the admin flag.
        groupMember.updateAdmin(false);
        groupMember.updateGroupOwner(true);
        masterRealm.insertOrUpdate(groupMember);

        final Group group = Group.findGroup(pushMessage.getGroupId(), masterRealm);
        group.updateOwnerId(newAdminId);
        masterRealm.insertOrUpdate(group);

        saveIncomingMessage(pushMessage, masterRealm);
    }

    /**
     * Group ordinal 21. The level field names a member whose isAdmin2 flag is set to true. This
     * user, unknown memberships, members who have left, and members already flagged are skipped,
     * so the system message is written only on a real change.
     */
    private void handleGroupLeave(final PushMessage pushMessage, Realm masterRealm) {
        String memberNumber = pushMessage.getLevel();
        Contact2 user = Contact2.findByNumber(memberNumber, masterRealm);
        if(user == null) {
            user = Contact2.getOrCreateUser(memberNumber, masterRealm);
        }

        boolean isMe = user.isMe();
        if(isMe) {
            return;
        }

        final GroupMember groupMember = GroupMember.findMembership(memberNumber, pushMessage.getGroupId(), masterRealm);
        if(groupMember == null) {
            return;
        }

        if(groupMember.hasLeft()) {
            return;
        }

        if(groupMember.isAdmin2()) {
            return;
        }

        groupMember.updateAdmin(true);
        masterRealm.insertOrUpdate(groupMember);

        saveIncomingMessage(pushMessage, masterRealm);
    }

    /**
     * Group ordinal 22. The level field names a member whose admin flag is cleared; this runs only
     * when the flag is currently set. If that user's isLocationEnabled is true, members who are
     * neither joined nor left are also marked left. A system message follows.
     */
    private void handleGroupRemove(final PushMessage pushMessage, Realm masterRealm) {
        String adminNumber = pushMessage.getLevel();
        Contact2 user = Contact2.findByNumber(adminNumber, masterRealm);
        if(user == null) {
            user = Contact2.getOrCreateUser(adminNumber, masterRealm);
        }

        boolean isMe = user.isMe();
        if(isMe) {
            return;
        }

        final GroupMember groupMember = GroupMember.findMembership(adminNumber, pushMessage.getGroupId(), masterRealm);
        if(groupMember == null) {
            return;
        }

        if (!groupMember.isAdmin2()) {
            return;
        }

        groupMember.updateAdmin(false);
        masterRealm.insertOrUpdate(groupMember);

        if(user.isLocationEnabled()) {

            final ArrayList<GroupMember> list = GroupMember.findNonLeftMembers(pushMessage.getGroupId(), masterRealm);
            for (GroupMember groupMember1 : list) {

                if (!groupMember1.hasLeft() && !groupMember1.hasJoined()) {
                    groupMember1.updateHasLeft(true);
                    groupMember1.updateHasJoined(false);
                    groupMember1.updateAdmin(false);
                    groupMember1.updateGroupOwner(false);
                    masterRealm.insertOrUpdate(groupMember1);
                }
            }

        }

        saveIncomingMessage(pushMessage, masterRealm);
    }

    /**
     * Group ordinal 17. Ensures the sender has a membership row, creating and storing one if
     * needed, then marks it joined and not left. A member already joined returns early, so
     * duplicate packets add no second system message.
     */
    private void handleParticipantAdd(PushMessage pushMessage, Realm masterRealm) {
        Contact2 user = Contact2.findByNumber(pushMessage.getSenderId(), masterRealm);
        if(user == null) {
            user = Contact2.getOrCreateUser(pushMessage.getSenderId(), masterRealm);
        }

        boolean isMe = user.isMe();
        if(isMe) {
            return;
        }

        GroupMember membership =  GroupMember.findMembership(pushMessage.getSenderId(), pushMessage.getGroupId(), masterRealm);
        if(membership == null) {
            membership = GroupMember.createMembership(pushMessage.getSenderId(), pushMessage.getGroupId(), masterRealm);
            masterRealm.insertOrUpdate(membership);
        }

        if(membership.hasJoined()) {
            return;
        }

        membership.updateHasJoined(true);
        membership.updateHasLeft(false);
        masterRealm.insertOrUpdate(membership);

        saveIncomingMessage(pushMessage, masterRealm);
    }

    /**
     * Group ordinals 18, 19 and 29. Marks the sender's membership as left and clears joined, admin
     * and owner, unless the sender is this user, has no membership or has already left. A system
     * message records the change.
     */
    private void handleChatStatus(PushMessage pushMessage, Realm masterRealm) {
        Contact2 user = Contact2.findByNumber(pushMessage.getSenderId(), masterRealm);
        if(user == null) {
            user = Contact2.getOrCreateUser(pushMessage.getSenderId(), masterRealm);
        }

        boolean isMe = user.isMe();
        if(isMe) {
            return;
        }

        final GroupMember groupMember = GroupMember.findMembership(pushMessage.getSenderId(), pushMessage.getGroupId(), masterRealm);
        if(groupMember == null) {
            return;
        }

        if (groupMember.hasLeft()) {
            return;
        }

        groupMember.updateHasLeft(true);
        groupMember.updateHasJoined(false);
        groupMember.updateAdmin(false);
        groupMember.updateGroupOwner(false);
        masterRealm.insertOrUpdate(groupMember);

        saveIncomingMessage(pushMessage, masterRealm);
    }

    /**
     * Group ordinal 20. Marks every member returned by findNonLeftMembers as left with roles
     * cleared, then stores one system message.
     */
    private void handleAllRead(PushMessage pushMessage, Realm masterRealm) {

        final ArrayList<GroupMember> list = GroupMember.findNonLeftMembers(pushMessage.getGroupId(), masterRealm);
        for(GroupMember groupMember1 : list) {
            groupMember1.updateHasLeft(true);
            groupMember1.updateHasJoined(false);
            groupMember1.updateAdmin(false);
            groupMember1.updateGroupOwner(false);
            masterRealm.insertOrUpdate(groupMember1);
        }

        saveIncomingMessage(pushMessage, masterRealm);
    }

    /**
     * Group ordinal 25. Acts only on packets from this user: each receiver id's membership is set
     * left and not joined, and EmptyChatModel is posted once per receiver id, even when no
     * membership was found. No system message is written.
     */
    private void handleChatDelete(PushMessage pushMessage, Realm masterRealm) {

        for (String _userNumber : pushMessage.getReceiverIds()) {
            if (pushMessage.isFromSelf()) {
                final GroupMember groupMember = GroupMember.findMembership(_userNumber, pushMessage.getGroupId(), masterRealm);
                if(groupMember != null) {
                    groupMember.updateHasLeft(true);
                    groupMember.updateHasJoined(false);
                    masterRealm.insertOrUpdate(groupMember);
                }

                EventBus.getDefault().post(new DataModels.EmptyChatModel());
            }
        }

    }

    /**
     * Group ordinal 3. Acts only on packets from this user: each receiver id's membership is reset
     * to neither left nor joined, or created when it does not exist.
     */
    private void handleChatClear(PushMessage pushMessage, Realm masterRealm) {
        for (String _userNumber : pushMessage.getReceiverIds()) {
            if (pushMessage.isFromSelf()) {
                final GroupMember groupMember = GroupMember.findMembership(_userNumber, pushMessage.getGroupId(), masterRealm);
                if(groupMember != null) {
                    groupMember.updateHasLeft(false);
                    groupMember.updateHasJoined(false);
                    masterRealm.insertOrUpdate(groupMember);
                } else {

                    masterRealm.insertOrUpdate(GroupMember.createMembership(_userNumber, pushMessage.getGroupId(), masterRealm));
                }
            }
        }
    }

    /**
     * Group ordinal 24 changes no membership; it only stores the system message.
     */
    private void saveStatus(final PushMessage pushMessage, Realm masterRealm) {
        saveIncomingMessage(pushMessage, masterRealm);
    }

    /**
     * Maps a status id to the system message type stored by saveIncomingMessage; the ordinals
     * match the membership handlers in processStatusList. For example, ordinal 17 (participant
     * add) gives MTSMT8.
     */
    private static MessageTypes.MessageType toMessageType(int statusId) {

        MessageTypes.ListType listType = MessageTypes.ListType.fromInt(statusId);

        // cases are ListType ordinals
        switch (listType.ordinal()) {
            case 18:
                return MessageTypes.MessageType.MTSMT6;
            case 19:
                return MessageTypes.MessageType.MTSMT7;
            case 29:
                return MessageTypes.MessageType.MTSMT11;
            case 20:
                return MessageTypes.MessageType.MTSMT14;
            case 17:
                return MessageTypes.MessageType.MTSMT8;
            case 22:
                return MessageTypes.MessageType.MTSMT13;
            case 21:
                return MessageTypes.MessageType.MTSMT12;
            case 23:
                return MessageTypes.MessageType.MTSMT15;
            case 24:
                return MessageTypes.MessageType.MTSMT17;
            default:
                return null;
        }
    }

    /**
     * For every incoming entry with a non-empty statusMsgId, sends back an MTS3300 packet carrying
     * that id, the message id and the group flag. These go out with saveForLater false, so they
     * are dropped rather than stored when the service cannot be started.
     */
    private void sendAvatarUpdates(ArrayList<PushMessage> statusList) {

        ArrayList<PushMessage> imageStatusList = new ArrayList<>();

        for(PushMessage pushMessage : statusList) {
            if(TextUtils.isEmpty(pushMessage.getStatusMsgId())) {
                continue;
            }
            PushMessage statusMessage = PushMessage.createStatusMessage(MessageTypes.ListType.MTS3300, pushMessage.getStatusMsgId(), pushMessage.getMsgId(), pushMessage.isGroupMsg());
            imageStatusList.add(statusMessage);
        }

        if(!imageStatusList.isEmpty()) {
            StatusSyncHandler.sendStatusList(imageStatusList, false);
        }
    }

    /**
     * Sends a batch as a JSON array with the large-json flag off; saveForLater decides whether the
     * batch is stored as drafts when it cannot be handed to the service.
     */
    public static void sendStatusList(ArrayList<PushMessage> statusList, boolean saveForLater) {
        String json = DialogUtils.toJson((Object) statusList);
        boolean onlyOffline = false;
        sendJson(json, saveForLater, onlyOffline);
    }

    /**
     * Sends a single packet wrapped in a one-element JSON array. The listed types are stored for
     * later if sending cannot start; every other type, such as MTS3800 or MTS4000, is dropped in
     * that case.
     */
    public static void sendStatus(PushMessage statusMessage) {

        ArrayList<PushMessage> statusList = new ArrayList<>();
        statusList.add(statusMessage);

        String json = DialogUtils.toJson((Object) statusList);

        switch (statusMessage.getStatusIdType()) {
            case MTS2900:
            case MTS2800:
            case MTS250:
            case MTS205:
            case MTS3000:
            case MTS3600:
                sendJson(json, true, false);
                break;
            default:
                boolean onlyOffline = false;
                sendJson(json, false, onlyOffline);
                break;
        }
    }

    /**
     * Hands the JSON to MessageService as a SEND_DATA_SOCKET intent with the cache and large-json
     * flags as extras. When the service is judged unavailable, or startService throws
     * IllegalStateException (as Android O and later do for background starts), the JSON goes to
     * storeJsonOffline instead.
     */
    public static void sendJson(String json, boolean saveForLater, boolean pass) {

        if(!isServiceReady()) {
            storeJsonOffline(json, saveForLater);
            return;
        }

        Intent intent = new Intent(MyApplication.getContext(), MessageService.class);
        intent.setAction("com.soldanix.zapbuddy.SEND_DATA_SOCKET");
        // Marks the payload as status JSON so the service can tell it apart from other data sent
        // through the same action.
        intent.putExtra("extra_is_status_json", true);
        intent.putExtra("extra_do_json_cache", saveForLater);
        intent.putExtra("extra_is_large_json", pass);
        intent.putExtra("extra_json", json);

        try {
            MyApplication.getContext().startService(intent);
        } catch (IllegalStateException e) {
            Log.w(logTag, "ignore illegal state exception");
            storeJsonOffline(json, saveForLater);
            // A failed large payload is also removed from StringCache, keyed by the JSON string
            // itself.
            if(pass) {
                StringCache.getInstance().remove(json);
            }
        }
    }

    /**
     * Decides whether a service start should be tried. Before Android O it always answers true;
     * from O on it needs either a sticky BusEvent on EventBus or an available network.
     */
    private static boolean isServiceReady() {
        // background service limits apply from Android O
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }

        if(EventBus.getDefault().getStickyEvent(AppEvents.BusEvent.class) != null) {
            return true;
        }

        if(DialogUtils.isNetworkAvailable()) {
            return true;
        }

        return false;
    }

    /**
     * Stores a failed send as DraftMessage rows only when saveForLater is true; otherwise the JSON
     * is dropped.
     */
    private static void storeJsonOffline(String json, boolean saveForLater) {

        if(!saveForLater) {
            return;
        }

        ArrayList<PushMessage> statusList = parseStatusJson(json);
        StatusSyncHandler.persistStatuses(statusList);
    }

    /**
     * Reads a JSON array into minimal PushMessage objects carrying message id, status id and the
     * whole object's JSON as body. On a parse error, entries read before the failure are kept and
     * the rest are lost.
     */
    private static ArrayList<PushMessage> parseStatusJson(String json) {
        ArrayList<PushMessage> statusList = new ArrayList<>();
        try {

            JSONArray actualJsonArray = new JSONArray(json);

            for(int i = 0; i < actualJsonArray.length(); i++) {
                PushMessage pushMessage = new PushMessage();
                pushMessage.setMsgId(actualJsonArray.getJSONObject(i).getString("msgId"));
                pushMessage.setStatusId(actualJsonArray.getJSONObject(i).getString("statusId"));
                pushMessage.setStatusBody(actualJsonArray.getJSONObject(i).toString());
                statusList.add(pushMessage);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return statusList;
    }

    /**
     * Writes one DraftMessage per entry in a background transaction, keyed by message id and
     * status id with the JSON body, which applyStatusRecords later deletes by message id and body.
     */
    private static void persistStatuses(final ArrayList<PushMessage> statusList) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    for (PushMessage pushMessage : statusList) {
                        DraftMessage.saveDraft(pushMessage.getMsgId(), pushMessage.getStatusId(), pushMessage.getStatusBody(), realm);
                    }
                }
            });
        }
    }

    /**
     * Builds PushMessage objects with slightly increasing timestamps based on the current time.
     * Objects that fail to parse are printed and skipped, so the result can be shorter than the
     * input.
     */
    private ArrayList<PushMessage> buildStatusList(JSONArray jsonArray) {
        ArrayList<PushMessage> statusList = new ArrayList<>();

        long timestamp = DateFormatter.now().getTime();

        for(int i = 0; i < jsonArray.length(); i++) {
            // The offset grows by the loop index, so with base time t, entries 0 to 3 get t, t+1,
            // t+3 and t+6: strictly increasing, which keeps entries from one array distinct by
            // time.
            timestamp += i;

            try {
                statusList.add(new PushMessage(jsonArray.getJSONObject(i), timestamp));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return statusList;
    }

    /**
     * Keeps entries whose isGroupMsg is false; handleJsonArray sends these to dispatchStatuses.
     */
    public static ArrayList<PushMessage> filterReceived(ArrayList<PushMessage> statusList) {
        ArrayList<PushMessage> filtered = new ArrayList<>();
        for(PushMessage m : statusList) {
            if(!m.isGroupMsg()) {
                filtered.add(m);
            }
        }
        return filtered;
    }

    /**
     * Keeps entries whose isGroupMsg is true; handleJsonArray sends these to processStatusList.
     */
    public static ArrayList<PushMessage> filterSent(ArrayList<PushMessage> statusList) {
        ArrayList<PushMessage> filtered = new ArrayList<>();
        for(PushMessage m : statusList) {
            if(m.isGroupMsg()) {
                filtered.add(m);
            }
        }
        return filtered;
    }

    /**
     * Sends an MTS3800 request from this user to itself, using the current millisecond time as
     * message id. Nothing is sent until a local profile for this user exists; not stored for later
     * if sending fails.
     */
    public static void requestProfileSync() {

        try(Realm masterRealm = Realm.getDefaultInstance()) {

            Contact2 user = Contact2.findMe(masterRealm);
            if (user == null) return;
        }

        final ArrayList<String> participantIds = new ArrayList<>();
        participantIds.add(Contact2.getMyUserNumber());
        final PushMessage pushMessage = PushMessage.createGroupMessage(MessageTypes.ListType.MTS3800, Contact2.getMyUserNumber(), participantIds, String.valueOf(System.currentTimeMillis()), "");
        sendStatus(pushMessage);
    }

    /**
     * Same as requestProfileSync but with type MTS3700.
     */
    public static void requestBackupSync() {
        try(Realm masterRealm = Realm.getDefaultInstance()) {

            Contact2 user = Contact2.findMe(masterRealm);
            if(user == null) return;
        }

        final ArrayList<String> participantIds = new ArrayList<>();
        participantIds.add(Contact2.getMyUserNumber());
        final PushMessage pushMessage = PushMessage.createGroupMessage(MessageTypes.ListType.MTS3700, Contact2.getMyUserNumber(), participantIds, String.valueOf(System.currentTimeMillis()), "");
        sendStatus(pushMessage);
    }

    /**
     * Sends an MTS4000 packet whose id list holds the call id and whose message id comes from
     * AppPreferences; not stored for later if sending fails.
     */
    public static void sendCallStatus(ActiveCall callSession) {
        ArrayList<String> participantIds = new ArrayList<>();
        participantIds.add(callSession.getCallId());
        PushMessage pushMessage = PushMessage.createGroupMessage(MessageTypes.ListType.MTS4000, Contact2.getMyUserNumber(), participantIds, AppPreferences.getInstance().nextMessageId(), "");
        sendStatus(pushMessage);
    }

    /**
     * Queues an MTS2800 packet to every contact number from Contact.getNamesNotBlocked. It is not
     * sent directly: it is stored as a DraftMessage in a background transaction.
     */
    public static void sendSignupComplete() {

        final ArrayList<String> filteredNumbers = new ArrayList<>();
        filteredNumbers.addAll(Contact.getNamesNotBlocked());

        final PushMessage pushMessage = PushMessage.createGroupMessage(MessageTypes.ListType.MTS2800, Contact2.getMyUserNumber(), filteredNumbers, AppPreferences.getInstance().nextMessageId(), "");

        try(Realm masterRealm = Realm.getDefaultInstance()) {

            masterRealm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // The draft body is the single packet's JSON object rather than a one-element
                    // array.
                    String json = DialogUtils.toJson(pushMessage);
                    DraftMessage.saveDraft(pushMessage.getMsgId(), pushMessage.getStatusId(), json, realm);
                }
            });

        }

        // The signup flag is cleared at once, without waiting for the draft transaction to finish.
        PreferenceHelper.putBoolean("defaults.key.new.signup", false);
    }
}
