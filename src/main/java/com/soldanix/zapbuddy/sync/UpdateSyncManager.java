/*
 * Receives batches of status updates as JSON, applies them to the local Realm database, and sends
 * outgoing updates to the messaging service. On the incoming path, processUpdates parses and
 * time-orders the batch, sends one push message per update id, then runs one background
 * transaction that routes each update by its MessageTypes.UpdateType to a handler that edits a
 * Contact2, a Group or a UserProfile. Registered listeners receive the batch only after that
 * transaction commits. On the outgoing path, JSON goes to MessageService through an Intent. When
 * the service cannot be started and caching was requested, the JSON is stored as DraftMessage rows
 * instead.
 */
package com.soldanix.zapbuddy.sync;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.soldanix.zapbuddy.MyApplication;
import com.soldanix.zapbuddy.AppUtilities.AppEvents;
import com.soldanix.zapbuddy.AppUtilities.DataModels;
import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.Services.MessageService;
import com.soldanix.zapbuddy.listeners.RecordListCallback;
import com.soldanix.zapbuddy.model.PushMessage;
import com.soldanix.zapbuddy.model.StatusUpdate;
import com.soldanix.zapbuddy.protocol.MessageTypes;

import app.model.UserProfile;
import app.model.DraftMessage;
import app.model.Group;
import app.model.Message;
import app.model.ChatThread;
import app.model.Contact2;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

public class UpdateSyncManager {
    private static final String TAG = "r";

    /**
     * Callbacks told when an applied batch has committed; being a HashSet, the same callback
     * registered twice is notified once per batch.
     */
    public HashSet<RecordListCallback> listeners;

    /**
     * Shared singleton, so every caller of getInstance sees the same listener set.
     */
    private static UpdateSyncManager instance;

    /**
     * Creates the instance on the first call and gives it an empty listener set at that point, so
     * listeners is never null after this returns.
     */
    public static UpdateSyncManager getInstance() {
        if (instance == null) {
            instance = new UpdateSyncManager();
            instance.listeners = new HashSet<>();
        }
        return instance;
    }

    /**
     * Sorts the given list in place by getMsgTime ascending and returns that same list. Any pair
     * where either time is null compares as equal, so such entries keep no defined position
     * relative to timed ones.
     */
    private ArrayList<StatusUpdate> sortByName(ArrayList<StatusUpdate> messages) {
        Collections.sort(messages, new Comparator() {

            @Override
            public int compare(Object o, Object o2) {
                return compareByMsgTime((StatusUpdate) o, (StatusUpdate) o2);
            }

            public int compareByMsgTime(StatusUpdate o1, StatusUpdate o2) {
                if (o1.getMsgTime() != null && o2.getMsgTime() != null) {
                    return o1.getMsgTime().compareTo(o2.getMsgTime());
                } else {
                    return 0;
                }

            }
        });
        return messages;
    }

    /**
     * Any failure, including a JSONException from parsing, is caught and printed here, so callers
     * never see the declared exception.
     */
    public void processUpdates(JSONArray json) throws JSONException {
        try {
            // The logged list comes from its own parse call, separate from the list that is sorted
            // and applied on the next line.
            Log.d(TAG, parseUpdates(json).toString());
            ArrayList<StatusUpdate> updates = sortByName(parseUpdates(json));

            // The push messages go out before the database changes are made; if sending throws,
            // applyUpdates is skipped for the whole batch.
            try {
                sendUpdateHashes(updates);
                applyUpdates(updates);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Queues one asynchronous transaction for the whole batch, so either all handler writes commit
     * together or none do.
     */
    private void applyUpdates(final ArrayList<StatusUpdate> updates) {
        // Closing this instance once the transaction is queued is allowed, because the async
        // transaction runs on a Realm of its own that is passed into execute.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Updates are handled in list order, which after sorting is message-time
                    // order, so a later update to the same field overwrites an earlier one.
                    for (StatusUpdate update : updates) {
                        // make sure the user exists locally
                        if (Contact2.findByNumber(update.getUserId(), realm) == null) {
                            Contact2.create(update.getUserId(), realm);
                        }

                        // Update types without a case here are skipped without error, though the
                        // contact lookup above has already run for them.
                        switch (MessageTypes.UpdateType.fromInt(update.getUpdateType())) {
                            case MTSUT1:
                                applyMessageUpdate(update, realm);
                                break;
                            case MTSUT2:
                                applyStatusMediaUpdate(update, realm);
                                break;
                            case MTSUT3:
                                applyLabelListUpdate(update, realm);
                                break;
                            case MTSUT9:
                                applyUserLabelUpdate(update, realm);
                                break;
                            case MTSUT4:
                                applyGroupOrStatusUpdate(update, realm);
                                break;
                            case MTSUT7:
                                applyUserBlock(update, realm);
                                break;
                            case MTSUT6:
                                applyUserDeletion(update, realm);
                                break;
                            case MTSUT12:
                            case MTSUT10:
                                applyProfileUpdate(update, realm);
                                break;
                            case MTSUT13:
                            case MTSUT11:
                                applyLabelUpdate(update, realm);
                                break;
                            case MTSUT8:
                                applyUserLabelRemoval(update, realm);
                                break;
                            case MTSUT14:
                                applyStatusUpdate(update, realm);
                                break;
                        }
                    }
                }
            }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    // Runs after the commit on the thread that queued the transaction. Listeners
                    // get the same list object, including any receiver lists trimmed by the hybrid
                    // handlers.
                    for (RecordListCallback listener : listeners) {
                        listener.onRecordsReady(updates);
                    }
                }
            });

        }

    }

    /**
     * Updates flagged as group messages change the group image; all others change the sender's
     * contact images.
     */
    private void applyMessageUpdate(StatusUpdate update, Realm realm) {
        if (update.isGroupMsg()) {
            applyGroupInfoUpdate(update, realm);
        } else {
            applyImageUpdate(update, realm);
        }
    }

    /**
     * Shares the name-update path with the non-group branch of applyGroupOrStatusUpdate.
     */
    private void applyStatusUpdate(StatusUpdate update, Realm realm) {
        applyDescriptionUpdate(update, realm);
    }

    /**
     * Group messages rename the group; other updates set the sender's user name.
     */
    private void applyGroupOrStatusUpdate(StatusUpdate update, Realm realm) {
        if (update.isGroupMsg()) {
            applyGroupNameUpdate(update, realm);
        } else {
            applyDescriptionUpdate(update, realm);
        }
    }

    /**
     * Copies the update text into the contact's label, with no locked check, unlike the name,
     * status and image handlers.
     */
    private void applyLabelUpdate(StatusUpdate update, Realm realm) {
        Contact2 user = realm.where(Contact2.class).equalTo("userNumber", update.getUserId()).findFirst();
        if (user == null) {
            return;
        }
        user.setLabel(update.getUpdate());
        realm.insertOrUpdate(user);
    }

    /**
     * Replaces both image URLs from the update, including when the update carries null for them.
     */
    private void applyProfileUpdate(StatusUpdate update, Realm realm) {
        Contact2 user = realm.where(Contact2.class).equalTo("userNumber", update.getUserId()).findFirst();
        if (user == null) {
            return;
        }
        user.setImageURL(update.getImageURL());
        user.setImageThumbnailURL(update.getImageThumbnailURL());

        realm.insertOrUpdate(user);
    }

    /**
     * Locked contacts keep their current name; the update is dropped without an error.
     */
    private void applyDescriptionUpdate(StatusUpdate update, Realm realm) {
        Contact2 user = realm.where(Contact2.class).equalTo("userNumber", update.getUserId()).findFirst();
        if (user == null) {
            return;
        }
        if (user.isLocked()) {
            return;
        }
        user.setUserName(update.getUserName());
        realm.insertOrUpdate(user);
    }

    /**
     * Sets the contact's status text unless the contact is locked.
     */
    private void applyStatusMediaUpdate(StatusUpdate update, Realm realm) {
        Contact2 user = realm.where(Contact2.class).equalTo("userNumber", update.getUserId()).findFirst();
        if (user == null) {
            return;
        }
        if (user.isLocked()) {
            return;
        }
        user.setUserStatus(update.getUserStatus());
        realm.insertOrUpdate(user);

    }

    /**
     * For a hybrid contact, the sender id is removed from the receiver list and the first
     * remaining id has its profile image cleared. Example: receivers [A, B] with userId A leaves
     * [B], so B is cleared. The hybrid branch needs at least one receiver besides the sender, or
     * get(0) throws.
     */
    private void applyUserLabelRemoval(StatusUpdate update, Realm realm) {
        String receiver = update.getUserId();
        Contact2 user = realm.where(Contact2.class).equalTo("userNumber", receiver).findFirst();
        if (user == null) {
            return;
        }
        if (user.isHybrid()) {
            update.getReceiverIds().remove(update.getUserId());
            UserProfile.clearProfileImage(update.getReceiverIds().get(0), realm);
        } else {
            user.setImageURL(update.getImageURL());
            user.setImageThumbnailURL(update.getImageThumbnailURL());
        }
        realm.insertOrUpdate(user);
    }

    /**
     * Same receiver selection as applyUserLabelRemoval, but clears the other participant's
     * location; non-hybrid contacts take the update text as their label.
     */
    private void applyUserLabelUpdate(StatusUpdate update, Realm realm) {
        String receiver = update.getUserId();
        Contact2 user = realm.where(Contact2.class).equalTo("userNumber", receiver).findFirst();
        if (user == null) {
            return;
        }
        if (user.isHybrid()) {
            update.getReceiverIds().remove(receiver);
            UserProfile.clearLocation(update.getReceiverIds().get(0), realm);
        } else {
            user.setLabel(update.getUpdate());
        }
        realm.insertOrUpdate(user);
    }

    /**
     * Locked contacts are skipped entirely, before the hybrid check.
     */
    private void applyImageUpdate(StatusUpdate update, Realm realm) {
        String senderId = update.getUserId();
        Contact2 user = realm.where(Contact2.class).equalTo("userNumber", senderId).findFirst();
        if (user == null) {
            return;
        }

        if (user.isLocked()) {
            return;
        }

        // For hybrid contacts the image type picks the slot: image1 and image3 fill their own
        // fields, image2 fills the main image fields, and image4 is saved to the other
        // participant's UserProfile instead. Any other type changes nothing but is still written
        // back.
        if (user.isHybrid()) {
            if (update.getImageType().equalsIgnoreCase("image1")) {
                user.setImage1URL(update.getImageURL());
                user.setImage1ThumbnailURL(update.getImageThumbnailURL());
            } else if (update.getImageType().equalsIgnoreCase("image2")) {
                user.setImageURL(update.getImageURL());
                user.setImageThumbnailURL(update.getImageThumbnailURL());
            } else if (update.getImageType().equalsIgnoreCase("image3")) {
                user.setImage3URL(update.getImageURL());
                user.setImage3ThumbnailURL(update.getImageThumbnailURL());
            } else if (update.getImageType().equalsIgnoreCase("image4")) {
                // Removing the sender leaves the other participant first; with receivers [S, R]
                // and sender S, the profile is saved under R.
                update.getReceiverIds().remove(senderId);
                UserProfile.saveProfile(update.getReceiverIds().get(0), update.getImageURL(), update.getImageThumbnailURL(), "", true, realm);
            }
        } else {
            user.setImageURL(update.getImageURL());
            user.setImageThumbnailURL(update.getImageThumbnailURL());
        }
        realm.insertOrUpdate(user);
    }

    /**
     * Mirrors applyImageUpdate for labels, using location types, but without the locked check.
     */
    private void applyLabelListUpdate(StatusUpdate update, Realm realm) {
        String senderId = update.getUserId();
        Contact2 user = realm.where(Contact2.class).equalTo("userNumber", senderId).findFirst();
        if (user == null) {
            return;
        }

        // l2 maps to the main label field, while l1 and l3 have their own fields; l4 is checked
        // separately and goes to the other participant's UserProfile with empty image URLs.
        if (user.isHybrid()) {
            if (update.getLocationType().equalsIgnoreCase("l1")) {
                user.setLabel1(update.getUpdate());
            } else if (update.getLocationType().equalsIgnoreCase("l2")) {
                user.setLabel(update.getUpdate());
            } else if (update.getLocationType().equalsIgnoreCase("l3")) {
                user.setLabel3(update.getUpdate());
            }

            if (update.getLocationType().equalsIgnoreCase("l4")) {
                update.getReceiverIds().remove(senderId);
                UserProfile.saveProfile(update.getReceiverIds().get(0), "", "", update.getUpdate(), false, realm);
            }
        } else {
            user.setLabel(update.getUpdate());
        }
        realm.insertOrUpdate(user);
    }

    /**
     * For a hybrid contact the other participant is marked removed and has its profile image,
     * location and three preference groups cleared. A non-hybrid contact has its image, thumbnail
     * and label overwritten from the update and its own preferences cleared.
     */
    private void applyUserDeletion(StatusUpdate update, Realm realm) {

        Contact2 user = realm.where(Contact2.class).equalTo("userNumber", update.getUserId()).findFirst();
        if (user == null) {
            return;
        }
        if (user.isHybrid()) {
            update.getReceiverIds().remove(user.getUserNumber());
            String receiver = update.getReceiverIds().get(0);
            Contact2 receiverUser = realm.where(Contact2.class).equalTo("userNumber", receiver).findFirst();
            // With no local contact for the other participant, the method returns before any
            // write, so none of the clearing below happens.
            if (receiverUser == null) {
                return;
            }
            receiverUser.setRemoved(true);
            realm.insertOrUpdate(receiverUser);

            UserProfile.clearProfileImage(receiverUser.getUserNumber(), realm);
            UserProfile.clearLocation(receiverUser.getUserNumber(), realm);

            AppPreferences.getInstance().clearUserPreferences(receiverUser.getUserNumber());
            AppPreferences.getInstance().clearChatPreferences(receiverUser.getUserNumber());
            AppPreferences.getInstance().clearNotificationPreferences(receiverUser.getUserNumber());
        } else {

            user.setImageURL(update.getImageURL());
            user.setImageThumbnailURL(update.getImageThumbnailURL());
            user.setLabel(update.getUpdate());

            AppPreferences.getInstance().clearUserPreferences(user.getUserNumber());
            AppPreferences.getInstance().clearChatPreferences(user.getUserNumber());
            AppPreferences.getInstance().clearNotificationPreferences(user.getUserNumber());
        }
        // In the hybrid case the sender's contact is written back unchanged; only the receiver was
        // edited.
        realm.insertOrUpdate(user);
    }

    /**
     * The hybrid branch sets removed to false on the other participant, the reverse of
     * applyUserDeletion. The non-hybrid branch overwrites five profile fields of the sender from
     * the update.
     */
    private void applyUserBlock(StatusUpdate update, Realm realm) {
        Contact2 user = realm.where(Contact2.class).equalTo("userNumber", update.getUserId()).findFirst();
        if (user == null) {
            return;
        }
        if (user.isHybrid()) {
            update.getReceiverIds().remove(user.getUserNumber());
            String receiver = update.getReceiverIds().get(0);
            Contact2 receiverUser = realm.where(Contact2.class).equalTo("userNumber", receiver).findFirst();
            if (receiverUser == null) {
                return;
            }
            receiverUser.setRemoved(false);
            realm.insertOrUpdate(receiverUser);
        } else {

            user.setImageURL(update.getImageURL());
            user.setImageThumbnailURL(update.getImageThumbnailURL());
            user.setLabel(update.getUpdate());

            user.setUserStatus(update.getUserStatus());
            user.setUserName(update.getUserName());
        }
        realm.insertOrUpdate(user);
    }

    /**
     * A group that is not stored locally is skipped, and then no status message is created either.
     */
    private void applyGroupNameUpdate(StatusUpdate update, Realm realm) {
        Group group = realm.where(Group.class).equalTo("groupId", update.getGroupId()).findFirst();
        if (group == null) {
            return;
        }
        group.setGroupName(update.getUpdate());
        realm.insertOrUpdate(group);

        // The status message is built from the same update and stored in the group's chat thread,
        // so the change appears in the conversation.
        Message message = new Message().createFromTemplate(update, realm);
        ChatThread.persistStatus("", "", update.getGroupId(), message, realm);
    }

    /**
     * Same flow as applyGroupNameUpdate, but it copies the image URLs instead of the name.
     */
    private void applyGroupInfoUpdate(StatusUpdate update, Realm realm) {
        Group group = realm.where(Group.class).equalTo("groupId", update.getGroupId()).findFirst();
        if (group == null) {
            return;
        }
        group.setImageURL(update.getImageURL());
        group.setImageThumbnailURL(update.getImageThumbnailURL());
        realm.insertOrUpdate(group);

        Message message = new Message().createFromTemplate(update, realm);
        ChatThread.persistStatus("", "", update.getGroupId(), message, realm);
    }


    /**
     * Returns a new list of the non-group updates in their original order; the input list is not
     * changed.
     */
    public static ArrayList<StatusUpdate> filterIndividual(ArrayList<StatusUpdate> updates) {
        ArrayList<StatusUpdate> individual = new ArrayList<>();
        for (StatusUpdate update : updates) {
            if (!update.isGroupMsg()) {
                individual.add(update);
            }
        }
        return individual;
    }

    /**
     * Returns a new list of the group updates in their original order, the complement of
     * filterIndividual.
     */
    public static ArrayList<StatusUpdate> filterGroup(ArrayList<StatusUpdate> updates) {
        ArrayList<StatusUpdate> group = new ArrayList<>();
        for (StatusUpdate update : updates) {
            if (update.isGroupMsg()) {
                group.add(update);
            }
        }
        return group;
    }

    /**
     * Builds one MTS3400 status push message per update, passing the update id in two argument
     * positions. Updates without an id are skipped.
     */
    private void sendUpdateHashes(ArrayList<StatusUpdate> updates) {
        ArrayList<PushMessage> pushMessages = new ArrayList<>();
        for (StatusUpdate update : updates) {
            if (update.getUpdateId() != null) {
                pushMessages.add(PushMessage.createStatusMessage(MessageTypes.ListType.MTS3400, update.getUpdateId(), update.getUpdateId(),
                        update.isGroupMsg()));
            }
        }
        // A batch in which no update has an id sends nothing.
        if (pushMessages.isEmpty()) {
            return;
        }
        StatusSyncHandler.sendStatusList(pushMessages, false);
    }

    /**
     * Stamps every entry with a time derived from the current clock so that later entries get
     * later times.
     */
    private ArrayList<StatusUpdate> parseUpdates(JSONArray json) throws JSONException {
        ArrayList<StatusUpdate> updates = new ArrayList<>();
        long time = DateFormatter.now().getTime();
        // Because time accumulates n on each step, the offsets grow as 0, 1, 3, 6. From base T,
        // entries 0 to 3 get T, T+1, T+3, T+6, so their order survives the sort.
        for (int n = 0; n < json.length(); n++) {
            // offset the timestamps so the updates keep their order
            time += (long) n;
            updates.add(new StatusUpdate(json.getJSONObject(n), time));
        }
        return updates;
    }

    /**
     * Serializes the whole batch into one JSON payload; an empty list sends nothing and caches
     * nothing.
     */
    public static void sendUpdates(final ArrayList<StatusUpdate> updates, final boolean doCache) {
        if (updates.isEmpty()) {
            return;
        }

        String json = DialogUtils.toJson(updates);
        sendJson(json, doCache, false);
    }

    /**
     * MTSUT1 updates are stored in StringCache under their update id, and only that id is sent,
     * flagged as large JSON, so the service is handed the key instead of the body. Other types
     * send their JSON inline. Neither path requests caching.
     */
    public static void sendSingleUpdate(StatusUpdate update) {
        if (update == null) {
            return;
        }
        MessageTypes.UpdateType type = MessageTypes.UpdateType.fromInt(update.getUpdateType());
        ArrayList<StatusUpdate> updates = new ArrayList<>();
        updates.add(update);
        if (type == MessageTypes.UpdateType.MTSUT1) {
            String updateJson = DialogUtils.toJson(updates);
            StringCache.getInstance().put(update.getUpdateId(), updateJson);
            sendJson(update.getUpdateId(), false, true);
        } else {
            String json = DialogUtils.toJson(updates);
            sendJson(json, false, false);
        }
    }

    /**
     * The json argument is either a JSON payload or, when isLargeJson is true, the StringCache key
     * holding the payload.
     */
    public static void sendJson(String json, final boolean doCache, boolean isLargeJson) {

        // When the service may not be started, the payload is not sent; it is only stored if
        // doCache is true.
        if (canUseService()) {
            Intent intent = new Intent(MyApplication.getContext(), MessageService.class);
            intent.setAction("com.soldanix.zapbuddy.SEND_DATA_SOCKET");
            intent.putExtra("extra_is_update_json", true);
            intent.putExtra("extra_is_large_json", isLargeJson);
            intent.putExtra("extra_do_json_cache", doCache);
            intent.putExtra("extra_json", json);
            // On Android 8 and later, startService throws IllegalStateException when the app may
            // not start a background service. That case falls back to the cache path.
            try {
                MyApplication.getContext().startService(intent);
            } catch (IllegalStateException ex) {
                Log.w(TAG, "ignore illegal state exception");
                cacheJsonFallback(json, doCache);
                // For large JSON the argument is the cache key, so this drops the entry that
                // sendSingleUpdate stored.
                if (isLargeJson) {
                    StringCache.getInstance().remove(json);
                }
            }
        } else {
            cacheJsonFallback(json, doCache);
        }


    }

    /**
     * True below Android O, where background service starts are not restricted. From O on, it
     * needs either a sticky AppEvents.BusEvent on the default EventBus or
     * DialogUtils.isInForeground().
     */
    private static boolean canUseService() {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) || ((EventBus.getDefault().getStickyEvent(AppEvents.BusEvent.class) != null) || DialogUtils.isInForeground());
    }

    /**
     * Does nothing unless caching was requested; otherwise each parsed element becomes a stored
     * DraftMessage.
     */
    private static void cacheJsonFallback(String json, boolean doCache) {
        if (!doCache) {
            return;
        }
        storeUpdates(parseJsonUpdates(json));
    }

    /**
     * Each element keeps its updateId and its full JSON text as the update body. A parse failure
     * or an element without updateId ends the loop, and only the entries read before it are
     * returned.
     */
    private static ArrayList<StatusUpdate> parseJsonUpdates(String json) {
        ArrayList<StatusUpdate> updates = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);

            for (int n = 0; n < array.length(); n++) {
                StatusUpdate update = new StatusUpdate();
                update.setUpdateId(array.getJSONObject(n).getString("updateId"));
                update.setUpdate(array.getJSONObject(n).toString());
                updates.add(update);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updates;
    }

    /**
     * Runs as an asynchronous transaction with no success or error callback, so callers cannot
     * tell when or whether the rows were saved.
     */
    private static void storeUpdates(final ArrayList<StatusUpdate> updates) {
        try (Realm realm = Realm.getDefaultInstance()) {
            // Each update becomes one DraftMessage keyed by its update id, with the element's JSON
            // text as content.
            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    for (StatusUpdate update : updates) {
                        DraftMessage.save(update.getUpdateId(), update.getUpdate(), realm);
                    }
                }
            });
        }
    }

}
