/*
 * Turns a JSON array of group descriptions into stored groups and then announces them. sync()
 * parses and sorts the groups. When the caller passes a Realm, it writes them there and does
 * nothing more. With no Realm, it writes them in an async transaction, and after a successful
 * commit, unless loadData is set, it queues MTS1500 statuses and local notifications, sends
 * MTS4400 statuses and, when auto-join is on, MTS900 statuses. A group is written only if its
 * owner is listed among its members, and a group written for the first time also gets a system
 * message in its chat thread.
 */
package com.soldanix.zapbuddy.sync;

import android.text.TextUtils;
import android.util.Log;

import com.soldanix.zapbuddy.MyApplication;
import com.soldanix.zapbuddy.AppUtilities.DataModels;
import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.model.ChatMessage;
import com.soldanix.zapbuddy.model.GroupInfo;
import com.soldanix.zapbuddy.model.PushMessage;
import com.soldanix.zapbuddy.protocol.MessageTypes.ListType;
import com.soldanix.zapbuddy.protocol.MessageTypes.MessageType;

import app.model.Group;
import app.model.GroupMember;
import app.model.Message;
import app.model.ChatThread;
import app.model.Contact2;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

public class SyncManager {
    private static final String TAG = "e";

    /**
     * Lazily creates the single instance, which is held in ourObj at the end of the class.
     */
    public static SyncManager getInstance() {
        if (ourObj == null) {
            ourObj = new SyncManager();
        }
        return ourObj;
    }

    /**
     * With a non-null realm, the groups are applied synchronously in that Realm, so the caller
     * must already be inside a write transaction for the inserts, and no notifications or statuses
     * follow. Any exception from parsing or scheduling is logged under TAG and not rethrown.
     */
    public void sync(JSONArray json, final boolean loadData, Realm realm) {
        try {
            final ArrayList<GroupInfo> groupsDownloaded = new ArrayList<>(convertJsonArray(json));
            final ArrayList<GroupInfo> groups = new ArrayList<>(sortGroups(groupsDownloaded));

            if (realm == null) {
                try (Realm realm2 = Realm.getDefaultInstance()) {
                    // The write runs on Realm's background thread with its own bgRealm; the
                    // follow-up steps below run only after it commits.
                    realm2.executeTransactionAsync(new Realm.Transaction() {
                        @Override
                        public void execute(final Realm bgRealm) {
                            applyGroups(groups, bgRealm);
                        }
                    }, new Realm.Transaction.OnSuccess() {
                        @Override
                        public void onSuccess() {
                            // With loadData set, the groups are stored without notifications or
                            // outgoing statuses.
                            if (loadData) {
                                return;
                            }
                            notifyUpdates(groups);
                            sendMessages(groups);
                            sendReceipts(groups);
                        }
                    });
                }
            } else {
                applyGroups(groups, realm);
            }
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    /**
     * Sorts in place by creation time, oldest first. Groups without a creation time come last.
     */
    private ArrayList<GroupInfo> sortGroups(ArrayList<GroupInfo> groups) {
        Collections.sort(groups, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareGroups((GroupInfo) o1, (GroupInfo) o2);
            }

            // For creation times 5, null and 3, the result is 3, 5, null. Two nulls compare equal,
            // and Collections.sort is stable, so groups without a time keep their input order.
            public int compareGroups(GroupInfo o1, GroupInfo o2) {
                if (o1.getCreationTime() != null && o2.getCreationTime() != null) {
                    return o1.getCreationTime().compareTo(o2.getCreationTime());
                }
                if (o1.getCreationTime() != null) {
                    return -1;
                }
                if (o2.getCreationTime() != null) {
                    return 1;
                }
                return 0;
            }
        });
        return groups;
    }

    /**
     * Skips any element that fails with JSONException, so the list can be shorter than the input.
     */
    private ArrayList<GroupInfo> convertJsonArray(JSONArray jsonGroups) {

        ArrayList<GroupInfo> groupInfos = new ArrayList<>();
        for (int i = 0; i < jsonGroups.length(); i++) {
            try {
                groupInfos.add(new GroupInfo(jsonGroups.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return groupInfos;
    }

    /**
     * For each group it reads whether a stored group already exists and is marked created, before
     * insertOrUpdate replaces that record; only groups not yet created get the MTSMT9 message and
     * a thread status. The catch inside the loop skips a group that throws and goes on to write
     * the rest.
     */
    private void applyGroups(ArrayList<GroupInfo> groups, Realm realm) {
        Group group;
        PushMessage pushMessage;
        Message message;
        for (GroupInfo groupInfo : groups) {
            try {
                //validate group
                if (TextUtils.isEmpty(groupInfo.getOwnerId())) {
                    continue;
                }

                if (!isMember(groupInfo)) {
                    continue;
                }

                // Makes sure a contact exists for the owner, creating one from the number when
                // none is found.
                Contact2 user = Contact2.findByNumber(groupInfo.getOwnerId(), realm);
                if (user == null) {
                    user = Contact2.fromNumber(groupInfo.getOwnerId(), realm);
                }

                boolean groupFound = false;
                Group group1 = Group.findGroup(groupInfo.getGroupId(), realm);
                if (group1 != null) {
                    groupFound = group1.isGroupCreated();
                }

                group = new Group().applyGroupMessage(groupInfo, realm);
                group.deleteImage();
                realm.insertOrUpdate(group);
                if (!groupFound) {
                    pushMessage = createPushMessage(groupInfo);
                    message = new Message().createFromInteractive(pushMessage, MessageType.MTSMT9, realm);
                    ChatThread.persistStatus("", "", groupInfo.getGroupId(), message, realm);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True when any member id equals the owner id when case is ignored; an empty member list gives
     * false.
     */
    private boolean isMember(GroupInfo groupInfo) {
        for(com.soldanix.zapbuddy.model.GroupMember member: groupInfo.getMembers()){
            if(member.getUserId().equalsIgnoreCase(groupInfo.getOwnerId())){
                return true;
            }
        }
        return false;
    }

    /**
     * Skips groups where the user has no membership. When the member has neither left nor joined,
     * an MTS1500 status is queued with a new message id and a creation time 1000 ms after now.
     * Groups whose sender is someone else also get a chat notification, and each group with a
     * membership posts a ContentHolder event. The queued statuses and notifications are dispatched
     * only after the Realm is closed.
     */
    private void notifyUpdates(ArrayList<GroupInfo> groups) {
        PushMessage pushMessage;
        ArrayList<PushMessage> changesToSend = new ArrayList<>();
        ArrayList<ChatMessage> chatMessages = new ArrayList<>();

        try (Realm realm = Realm.getDefaultInstance()) {
            for (GroupInfo groupInfo : groups) {

                pushMessage = createPushMessage(groupInfo);
                GroupMember actualMember = GroupMember.findMembership(Contact2.getMyUserNumber(), pushMessage.getGroupId(), realm);
                if (actualMember == null) {
                    continue;
                }

                if (!actualMember.hasLeft() && !actualMember.hasJoined()) {
                    pushMessage.setMsgId(AppPreferences.getInstance().nextMessageId());
                    pushMessage.setStatusId(String.valueOf(ListType.MTS1500.getValue()));
                    pushMessage.setCreationTime(String.valueOf(DateFormatter.now().getTime() + 1000));
                    changesToSend.add(pushMessage);
                }

                if (!groupInfo.getSenderId().equalsIgnoreCase(Contact2.getMyUserNumber())) {
                    chatMessages.add(createGroupChatMessage(groupInfo));
                }
                EventBus.getDefault().post(new DataModels.ContentHolder(groupInfo.getGroupId()));
            }
        }

        if (!changesToSend.isEmpty()) {
            StatusSyncHandler.getInstance().onStatusesReceived(changesToSend);
        }

        if (!chatMessages.isEmpty()) {
            postEvents(chatMessages);
        }
    }

    /**
     * Does nothing unless auto-join is enabled. Otherwise it sends one MTS900 status, each with
     * its own message id, for every group where the user is listed but has not joined.
     */
    private void sendReceipts(ArrayList<GroupInfo> groups){
        if (!AppSettings.getInstance().isAutoJoinGroup()) {
            return;
        }

        try (Realm realm = Realm.getDefaultInstance()) {
            for (GroupInfo groupInfo : groups) {
                GroupMember actualMember = GroupMember.findMembership(Contact2.getMyUserNumber(), groupInfo.getGroupId(), realm);
                if (actualMember == null || actualMember.hasJoined()) {
                    continue;
                }

                StatusSyncHandler.sendStatus(PushMessage.createRealmMessage(
                        ListType.MTS900,
                        AppPreferences.getInstance().nextMessageId(),
                        groupInfo.getGroupId(),
                        "",
                        null));
            }
        }
    }

    /**
     * Each notification is handed to DialogUtils.execute as a separate Runnable.
     */
    private void postEvents(ArrayList<ChatMessage> chatMessages) {
        for (final ChatMessage message : chatMessages) {
            DialogUtils.execute(new Runnable() {
                @Override
                public void run() {
                    NotificationHelper.notifyMessage(message, MyApplication.getContext());
                }
            });
        }
    }

    /**
     * Uses the group id as the message id and the owner as the sender. msgTime and creationTime
     * each read the clock separately, so they can differ slightly.
     */
    private PushMessage createPushMessage(GroupInfo groupInfo) {
        PushMessage pushMessage = new PushMessage();
        pushMessage.setSenderId(groupInfo.getOwnerId());
        pushMessage.setGroupMsg(groupInfo.isGroupMessage());
        pushMessage.setGroupId(groupInfo.getGroupId());
        pushMessage.setMsgTime(String.valueOf(DateFormatter.now().getTime()));
        pushMessage.setCreationTime(String.valueOf(DateFormatter.now().getTime()));
        pushMessage.setMsgId(groupInfo.getGroupId());
        return pushMessage;
    }

    /**
     * The sender is the group's sender id, unlike createPushMessage, which uses the owner id.
     */
    private ChatMessage createGroupChatMessage(GroupInfo groupInfo){
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setGroupMsg(true);
        chatMessage.setGroupId(groupInfo.getGroupId());
        chatMessage.setMsgId(groupInfo.getGroupId());
        chatMessage.setSenderId(groupInfo.getSenderId());
        chatMessage.setMsgTime(String.valueOf(DateFormatter.now().getTime()));
        return chatMessage;
    }

    /**
     * Builds one MTS4400 status per group, naming the user's own number as the sender and as the
     * only list entry, then sends them all in a single sendStatusList call.
     */
    private void sendMessages(ArrayList<GroupInfo> groupInfos){
        ArrayList<PushMessage> messages = new ArrayList<>();
        ArrayList<String> idList;
        for(GroupInfo group: groupInfos){
            idList = new ArrayList<>();
            idList.add(Contact2.getMyUserNumber());
            messages.add(PushMessage.createRealmMessage(ListType.MTS4400, "", group.getGroupId(), Contact2.getMyUserNumber(), idList));
        }
        if(!messages.isEmpty()) {
            StatusSyncHandler.sendStatusList(messages, true);
        }
    }

    /**
     * The shared instance; null until the first getInstance() call.
     */
    private static SyncManager ourObj;
}
