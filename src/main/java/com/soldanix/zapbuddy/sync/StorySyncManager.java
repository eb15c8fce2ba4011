/*
 * Handles incoming story status payloads and sends outgoing story statuses. Incoming statuses of
 * type "101" are saved through DraftMessage.updateStatus. Each remaining status with a storyId is
 * answered with an MTS6300 reply. Those that are neither "6300" nor "6400" are applied to stored
 * Story2 rows in an async transaction, after which MessageBatchCallback listeners are notified.
 * Outgoing statuses are serialized and given to MessageService when canUseService allows it;
 * otherwise they are stored in Realm if caching was requested.
 */
package com.soldanix.zapbuddy.sync;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.soldanix.zapbuddy.MyApplication;
import com.soldanix.zapbuddy.AppUtilities.AppEvents;
import com.soldanix.zapbuddy.AppUtilities.DataModels;
import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.ListUtils;
import com.soldanix.zapbuddy.Services.MessageService;
import com.soldanix.zapbuddy.listeners.MessageBatchCallback;
import com.soldanix.zapbuddy.model.PushMessage;
import com.soldanix.zapbuddy.protocol.MessageTypes;

import app.model.DraftMessage;
import app.model.Story2;
import app.model.Contact2;
import app.model.Story;

import io.realm.Realm;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StorySyncManager {

    private static final String TAG = "q";
    private static StorySyncManager instance;
    /**
     * Callbacks that get each batch of applied statuses. The set is created only in getInstance.
     */
    public HashSet<MessageBatchCallback> listeners;

    public static StorySyncManager getInstance() {
        if (instance == null) {
            instance = new StorySyncManager();
            instance.listeners = new HashSet<>();
        }
        return instance;
    }

    /**
     * Example: a payload with types 101, 6100 and 6400. The 101 status is persisted and removed,
     * so it gets no MTS6300 reply. The 6100 and 6400 statuses are both answered if they carry a
     * storyId. Then 6400 is filtered out, and only 6100 is applied to Realm. Type matching is done
     * by ListUtils.filterByTypes with the type strings.
     */
    public void handleStoryStatuses(JSONArray statusPayloads) throws JSONException {
        ArrayList<PushMessage> messageStatuses = ListUtils.normalize(createStatusModels(statusPayloads));
        ArrayList<String> readTypes = new ArrayList<>();
        readTypes.add("101");
        ArrayList<PushMessage> readStatuses = ListUtils.filterByTypes(readTypes, messageStatuses);
        if (!readStatuses.isEmpty()) {
            persistStatuses(readStatuses);
            messageStatuses.removeAll(readStatuses);
        }
        if (messageStatuses.isEmpty()) {
            return;
        }
        // Replies go out before the local updates are written, and whether they are sent does not
        // depend on those writes.
        sendUploadStatuses(messageStatuses);
        ArrayList<String> uploadTypes = new ArrayList<>();
        uploadTypes.add("6300");
        uploadTypes.add("6400");
        ArrayList<PushMessage> uploadStatuses = ListUtils.filterByTypes(uploadTypes, messageStatuses);
        ArrayList<PushMessage> sentStatuses = new ArrayList<>(messageStatuses);
        sentStatuses.removeAll(uploadStatuses);
        if (sentStatuses.isEmpty()) {
            return;
        }
        applyStatusUpdates(sentStatuses);
    }

    /**
     * Statuses whose type matches none of the four cases are skipped by the switch. Listeners
     * still receive the whole list after the commit.
     */
    private void applyStatusUpdates(final ArrayList<PushMessage> sentStatuses) {
        try (Realm defaultRealm = Realm.getDefaultInstance()) {
            defaultRealm.executeTransactionAsync(
                    new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            for (PushMessage status : sentStatuses) {
                                switch (status.getStoryStatusType()) {
                                    case MTS6000:
                                        markStoryRead(status, realm);
                                        break;
                                    case MTS6100:
                                        markStoryDelivered(status, realm);
                                        break;
                                    case MTS6200:
                                        addStoryViewer(status, realm);
                                        break;
                                    case MTS6500:
                                        removeStory(status, realm);
                                        break;
                                }
                            }
                        }
                    },
                    new Realm.Transaction.OnSuccess() {
                        @Override
                        public void onSuccess() {
                            notifyStoryListeners(sentStatuses);
                        }
                    }
            );
        }
    }

    /**
     * Handles MTS6000: sets uploaded and readTime from the status time. An unknown storyId is
     * ignored.
     */
    private void markStoryRead(PushMessage status, Realm realm) {
        Story2 entity = realm.where(Story2.class).equalTo("storyId", status.getStoryId()).findFirst();
        if (entity != null) {
            entity.setUploaded(true);
            entity.setReadTime(DateFormatter.parseTimestamp(status.getMsgTime()));
            realm.insertOrUpdate(entity);
        }
    }

    /**
     * Handles MTS6100: sets uploaded, deleted and receivedTime. An unknown storyId is ignored.
     */
    private void markStoryDelivered(PushMessage status, Realm realm) {
        Story2 entity = realm.where(Story2.class).equalTo("storyId", status.getStoryId()).findFirst();
        if (entity != null) {
            entity.setUploaded(true);
            entity.setDeleted(true);
            entity.setReceivedTime(DateFormatter.parseTimestamp(status.getMsgTime()));
            realm.insertOrUpdate(entity);
        }
    }

    /**
     * Viewers are kept as a JSON array string of {userNumber, msgTime} objects. A story already
     * flagged viewed, or a sender already listed, leaves the row unchanged. Example: with 3 ids in
     * getReceiverIdList and 2 stored viewers, a new third viewer makes the length 3, so the story
     * is flagged uploaded, deleted and viewed, and deliveredTime is set. Bad JSON or a missing
     * userNumber is logged and nothing is written.
     */
    private void addStoryViewer(PushMessage status, Realm realm) {
        Story2 entity = realm.where(Story2.class).equalTo("storyId", status.getStoryId()).findFirst();
        if (entity == null) {
            return;
        }
        if (entity.isViewed()) {
            return;
        }
        try {
            JSONArray viewersArray;
            if (entity.getReceiverNumbersJson() != null) {
                viewersArray = new JSONArray(entity.getReceiverNumbersJson());
            } else {
                viewersArray = new JSONArray();
            }
            boolean userExists = false;
            for (int i = 0; i < viewersArray.length(); i++) {
                JSONObject viewerObj = viewersArray.getJSONObject(i);
                if (status.getSenderId().equals(viewerObj.getString("userNumber"))) {
                    userExists = true;
                    break;
                }
            }
            if (!userExists) {
                JSONObject newViewer = new JSONObject();
                newViewer.put("userNumber", status.getSenderId());
                newViewer.put("msgTime", DateFormatter.parseTimestamp(status.getMsgTime()));
                viewersArray.put(newViewer);
                if (viewersArray.length() == entity.getReceiverIdList().size()) {
                    entity.setUploaded(true);
                    entity.setDeleted(true);
                    entity.setViewed(true);
                    entity.setDeliveredTime(DateFormatter.parseTimestamp(status.getMsgTime()));
                }
                entity.setReceiverNumbersJson(viewersArray.toString());
                realm.insertOrUpdate(entity);
            }
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    /**
     * The FlaggedString event is posted before the delete. After the delete, the sender's newest
     * remaining Story2 is saved through Story.save; if there is none, the sender is marked seen
     * instead.
     */
    private void removeStory(PushMessage status, Realm realm) {
        EventBus.getDefault().post(new DataModels.FlaggedString(status.getStoryId(), true));
        Story2.deleteByStoryId(status.getStoryId(), realm);
        Story2 latestStory = Story2.findLatestBySender(status.getSenderId(), realm);
        if (latestStory != null) {
            Story.save(latestStory, realm);
        } else {
            Story.markSeen(status.getSenderId(), realm);
        }
    }

    /**
     * Sends a cached MTS6200 status with a fresh id to the story's sender, but only when read
     * receipts are enabled. The story is marked completed either way.
     */
    public static void sendStoryStatus(Story2 entity) {
        if (AppSettings.getInstance().isReadReceipts()) {
            ArrayList<String> statusReceivers = new ArrayList<>(Collections.singleton(entity.getSender().getUserNumber()));
            PushMessage statusMessage = PushMessage.createStoryStatusMessage(
                    MessageTypes.StatusType.MTS6200,
                    Contact2.getMyUserNumber(),
                    statusReceivers,
                    entity.getStoryId(),
                    AppPreferences.getInstance().nextMessageId()
            );
            sendStoryStatuses(new ArrayList<>(Collections.singleton(statusMessage)), true);
        }
        markStoryCompleted(entity.getStoryId());
    }

    /**
     * Sets viewed on the stored story in an async transaction. The TextHolder event is posted
     * after the commit even when no story was found, because the transaction still ends normally.
     */
    private static void markStoryCompleted(final String storyId) {
        try (Realm defaultRealm = Realm.getDefaultInstance()) {
            defaultRealm.executeTransactionAsync(
                    new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            Story2 entity = ((Story2) null).findByStoryId(storyId, realm);
                            if (entity == null) {
                                return;
                            }
                            entity.setViewed(true);
                            realm.insertOrUpdate(entity);
                        }
                    },
                    new Realm.Transaction.OnSuccess() {
                        @Override
                        public void onSuccess() {
                            EventBus.getDefault().post(new DataModels.TextHolder(storyId));
                        }
                    }
            );
        }
    }

    /**
     * Writes the body of each read status under its storyId through DraftMessage.updateStatus.
     * There is no success callback.
     */
    private void persistStatuses(final ArrayList<PushMessage> messageStatuses) {
        try (Realm defaultRealm = Realm.getDefaultInstance()) {
            defaultRealm.executeTransactionAsync(
                    new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            for (PushMessage status : messageStatuses) {
                                ((DraftMessage) null).updateStatus(status.getStoryId(), status.getStatusBody(), realm);
                            }
                        }
                    }
            );
        }
    }

    private void notifyStoryListeners(ArrayList<PushMessage> statusList) {
        for (MessageBatchCallback listener : listeners) {
            listener.onMessageBatchReady(statusList);
        }
    }

    /**
     * Builds one MTS6300 reply per status with a non-empty storyId, addressed to the status
     * sender. Each reply reuses the incoming status's unique id. Replies are sent with caching
     * off, so they are dropped if the service cannot take them.
     */
    private void sendUploadStatuses(ArrayList<PushMessage> messageStatuses) {
        ArrayList<PushMessage> responseStatuses = new ArrayList<>();
        for (PushMessage status2 : messageStatuses) {
            if (!TextUtils.isEmpty(status2.getStoryId())) {
                ArrayList<String> statusReceivers = new ArrayList<>();
                statusReceivers.add(status2.getSenderId());
                PushMessage responseStatus = PushMessage.createStoryStatusMessage(
                        MessageTypes.StatusType.MTS6300,
                        Contact2.getMyUserNumber(),
                        statusReceivers,
                        status2.getStoryId(),
                        status2.getStoryStatusUniqueId()
                );
                responseStatuses.add(responseStatus);
            }
        }
        if (!responseStatuses.isEmpty()) {
            sendStoryStatuses(responseStatuses, false);
        }
    }

    /**
     * Serializes the list with DialogUtils.toJson and always sends with answerBack false.
     */
    public static void sendStoryStatuses(ArrayList<PushMessage> messageStatuses, boolean doCache) {
        String statusesJson = DialogUtils.toJson((Object) messageStatuses);
        sendStoryJson(statusesJson, doCache, false);
    }

    /**
     * When the service cannot be used, or startService throws IllegalStateException, the JSON goes
     * to storeStatusJsonOffline. That method keeps it only when doCache is true.
     */
    public static void sendStoryJson(String json, boolean doCache, boolean answerBack) {
        if (canUseService()) {
            Intent intent = new Intent(MyApplication.getContext(), MessageService.class);
            intent.setAction("com.soldanix.zapbuddy.SEND_DATA_SOCKET");
            intent.putExtra("extra_is_story_status_json", true);
            intent.putExtra("extra_do_json_cache", doCache);
            intent.putExtra("extra_is_large_json", answerBack);
            intent.putExtra("extra_json", json);
            try {
                MyApplication.getContext().startService(intent);
            } catch (IllegalStateException e) {
                Log.w(TAG, "ignore illegal state exception");
                storeStatusJsonOffline(json, doCache);
                if (answerBack) {
                    StringCache.getInstance().remove(json);
                }
            }
        } else {
            storeStatusJsonOffline(json, doCache);
        }
    }

    /**
     * Below Android 8 the service can always be started; from Android 8 on only while the app is active.
     */
    private static boolean canUseService() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        } else {
            // A sticky AppEvents.BusEvent on the default bus counts as the app being active.
            // Without one, the foreground check decides.
            AppEvents.BusEvent appState = (AppEvents.BusEvent) EventBus.getDefault().getStickyEvent(AppEvents.BusEvent.class);
            if (appState != null) {
                return true;
            } else {
                if (DialogUtils.isAppInForeground()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stores nothing for uncached sends. Otherwise the JSON is split back into statuses and saved
     * in Realm.
     */
    private static void storeStatusJsonOffline(String json, boolean doCache) {
        if (!doCache) {
            return;
        }
        ArrayList<PushMessage> messageStatuses = parseStoryStatuses(json);
        saveStoryStatuses(messageStatuses);
    }

    /**
     * Each element must have storyId and storyStatusId, and its whole JSON becomes the status
     * body. Because the try wraps the loop, the first bad element ends parsing, and the statuses
     * parsed before it are still returned.
     */
    private static ArrayList<PushMessage> parseStoryStatuses(String json) {
        ArrayList<PushMessage> messageStatuses = new ArrayList<>();
        try {
            JSONArray statusesArray = new JSONArray(json);
            for (int i = 0; i < statusesArray.length(); i++) {
                PushMessage status = new PushMessage();
                status.setStoryId(statusesArray.getJSONObject(i).getString("storyId"));
                status.setStoryStatusId(statusesArray.getJSONObject(i).getString("storyStatusId"));
                status.setStatusBody(statusesArray.getJSONObject(i).toString());
                messageStatuses.add(status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messageStatuses;
    }

    /**
     * Saves each status in one async transaction through DraftMessage.saveStatus, keyed by storyId
     * and storyStatusId.
     */
    private static void saveStoryStatuses(final ArrayList<PushMessage> statusList) {
        try (Realm defaultRealm = Realm.getDefaultInstance()) {
            defaultRealm.executeTransactionAsync(
                    new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            for (PushMessage status : statusList) {
                                ((DraftMessage) null).saveStatus(status.getStoryId(), status.getStoryStatusId(), status.getStatusBody(), realm);
                            }
                        }
                    }
            );
        }
    }

    /**
     * The time grows by the loop index each pass, so the offsets are cumulative: 0, 1, 3, 6, and
     * so on. Every status after the first gets a distinct, later time. Malformed elements are
     * printed and skipped, but they still advance the time.
     */
    private ArrayList<PushMessage> createStatusModels(JSONArray statusPayloads) {
        ArrayList<PushMessage> statusList = new ArrayList<>();
        long time = DateFormatter.now().getTime();
        for (int i = 0; i < statusPayloads.length(); i++) {
            time += (long) i;
            try {
                PushMessage status = new PushMessage(statusPayloads.getJSONObject(i), time);
                statusList.add(status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return statusList;
    }
}
