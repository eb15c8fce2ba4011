/*
 * Takes a JSON array of incoming story payloads, turns it into Story objects, removes repeats by
 * storyId, orders them by message time, and then splits them into stories already in Realm and new
 * ones. Senders other than the local user and one id from EmojiConfig.decrypt get a Contact2
 * record when none exists. Stored stories only get status replies. New stories from senders with a
 * Contact record are written in an async Realm transaction, after which listeners are called and
 * statuses are sent. The static sendStory and sendJsonToService pass story JSON to MessageService
 * through an Intent.
 */
package com.soldanix.zapbuddy.sync;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.soldanix.zapbuddy.MyApplication;
import com.soldanix.zapbuddy.Services.MessageService;
import com.soldanix.zapbuddy.crypto.EmojiConfig;
import com.soldanix.zapbuddy.listeners.EntityListCallback;
import com.soldanix.zapbuddy.transfer.MediaUploadCallback;
import com.soldanix.zapbuddy.model.PushMessage;
import com.soldanix.zapbuddy.model.Story;
import com.soldanix.zapbuddy.protocol.MessageTypes;

import app.model.Contact;
import app.model.Story2;
import app.model.Contact2;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;

public class MessageSyncManager {

    private static final String TAG = "p";
    private static MessageSyncManager instance;
    /**
     * Callbacks that receive each batch of newly saved stories. The set is only created in
     * getInstance, so code must obtain the manager through it.
     */
    public HashSet<EntityListCallback> listeners;

    /**
     * Creates the single instance lazily on the first call, along with its empty listener set.
     */
    public static MessageSyncManager getInstance() {
        if (instance == null) {
            instance = new MessageSyncManager();
            instance.listeners = new HashSet<>();
        }
        return instance;
    }

    /**
     * The order of steps matters: removeDuplicates returns the stories in HashMap order, so
     * sortByTime must run after it for time order to hold. Malformed payload entries are skipped
     * inside parseMessages and never reach this loop.
     */
    public void handleMessages(final JSONArray messagePayloads) throws JSONException {
        ArrayList<Story> messages = parseMessages(messagePayloads);
        messages = removeDuplicates(messages);
        messages = sortByTime(messages);
        final ArrayList<Story> newMessages = new ArrayList<>();
        final ArrayList<Story> oldMessages = new ArrayList<>();
        try (Realm realm = Realm.getDefaultInstance()) {
            for (Story message : messages) {
                // A missing sender is created in its own short transaction, which commits before
                // the Story2 lookup below. The local user and the decrypted id are never added as
                // contacts.
                if (!message.getSenderId().equalsIgnoreCase(Contact2.getMyUserNumber()) && !message.getSenderId().equalsIgnoreCase(EmojiConfig.getInstance().decrypt("+7EJLtB9Wnw0/BwKmvzS3Q=="))) {
                    Contact2 senderUser = realm.where(Contact2.class).equalTo("userNumber", message.getSenderId()).findFirst();
                    if (senderUser == null) {
                        realm.beginTransaction();
                        Contact2.fromNumber(message.getSenderId(), realm);
                        realm.commitTransaction();
                    }
                }
                // A story already stored as Story2 counts as old and is only answered with status
                // messages. It is never saved again.
                Story2 story = realm.where(Story2.class).equalTo("storyId", message.getStoryId()).findFirst();
                if (story == null) {
                    newMessages.add(message);
                    continue;
                }
                oldMessages.add(message);
            }
        }
        if (!oldMessages.isEmpty()) {
            sendStatusUpdates(oldMessages);
        }
        // New stories whose sender has no Contact record are dropped here. They are neither saved
        // nor answered.
        ArrayList<Story> filteredMessages = filterExisting(newMessages);
        if (!filteredMessages.isEmpty()) {
            saveMessages(filteredMessages);
        }
    }

    /**
     * Returns, in the same order, only the stories whose sender number resolves through
     * Contact.findByUserNumber. Returns an empty list for empty input.
     */
    private ArrayList<Story> filterExisting(ArrayList<Story> messages) {
        ArrayList<Story> filtered = new ArrayList<>();
        try (Realm realm = Realm.getDefaultInstance()) {
            for (Story story : messages) {
                Contact contact = Contact.findByUserNumber(story.getSenderId(), realm);
                if (contact != null) {
                    filtered.add(story);
                }
            }
        }
        return filtered;
    }

    /**
     * The write runs on Realm's background thread. The success callback fires only after the
     * commit, so listeners and status messages see stored data. The outer instance is closed at
     * once by try-with-resources.
     */
    private void saveMessages(final ArrayList<Story> messages) {
        try (Realm defaultRealm = Realm.getDefaultInstance()) {
            defaultRealm.executeTransactionAsync(
                    new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            saveMessage(messages, realm);
                        }
                    },
                    new Realm.Transaction.OnSuccess() {
                        @Override
                        public void onSuccess() {
                            // Runs after the commit: listeners first, then delivery and view
                            // statuses, then the media follow-up.
                            notifyListeners(messages);
                            sendStatusUpdates(messages);
                            sendReadReceipts(messages);
                        }
                    }
            );
        }
    }

    private void notifyListeners(ArrayList<Story> messages) {
        for (EntityListCallback listener : listeners) {
            listener.onEntitiesReady(messages);
        }
    }

    /**
     * Only media stories trigger MediaUploadCallback.sendStory with their storyId. Other stories
     * are passed over.
     */
    private void sendReadReceipts(ArrayList<Story> messages) {
        for (Story message : messages) {
            if (message.isMediaStory()) {
                new MediaUploadCallback().sendStory(message.getStoryId());
            }
        }
    }

    /**
     * Each story is converted and saved in its own try block. A failing payload is logged and
     * skipped, and the rest of the transaction still commits.
     */
    private void saveMessage(ArrayList<Story> messages, Realm realm) {
        for (Story message : messages) {
            try {
                Story2 entity = new Story2().createFromPayload(message, realm);
                app.model.Story.save(entity, realm);
            } catch (Exception e) {
                Log.w(TAG, e);
            }
        }
    }

    /**
     * Builds two batches. MTS6100 goes to senders other than the local user and the decrypted id;
     * it gets a fresh id from nextMessageId and is cached. MTS6400 goes to every sender except the
     * local user; it has an empty unique id and is not cached. Example: a story from the local
     * user yields neither, one from the decrypted id yields only MTS6400, and any other sender
     * yields both.
     */
    private void sendStatusUpdates(ArrayList<Story> messages) {
        ArrayList<PushMessage> messageStatuses = new ArrayList<>();
        ArrayList<PushMessage> storyViews = new ArrayList<>();
        for (Story msg : messages) {
            if (!msg.getSenderId().equalsIgnoreCase(Contact2.getMyUserNumber()) && !msg.getSenderId().equalsIgnoreCase(EmojiConfig.getInstance().decrypt("+7EJLtB9Wnw0/BwKmvzS3Q=="))) {
                ArrayList<String> receivers = new ArrayList<>();
                receivers.add(msg.getSenderId());
                PushMessage statusMessage = PushMessage.createStoryStatusMessage(
                        MessageTypes.StatusType.MTS6100,
                        Contact2.getMyUserNumber(),
                        receivers,
                        msg.getStoryId(),
                        AppPreferences.getInstance().nextMessageId()
                );
                messageStatuses.add(statusMessage);
            }
            if (!msg.getSenderId().equalsIgnoreCase(Contact2.getMyUserNumber())) {
                ArrayList<String> receivers = new ArrayList<>();
                receivers.add(msg.getSenderId());
                storyViews.add(PushMessage.createStoryStatusMessage(
                        MessageTypes.StatusType.MTS6400,
                        Contact2.getMyUserNumber(),
                        receivers,
                        msg.getStoryId(),
                        ""
                ));
            }
        }
        if (!messageStatuses.isEmpty()) {
            StorySyncManager.sendStoryStatuses(messageStatuses, true);
        }
        if (!storyViews.isEmpty()) {
            StorySyncManager.sendStoryStatuses(storyViews, false);
        }
    }

    /**
     * Keeps the first story seen for each storyId, so later duplicates are dropped. The returned
     * order follows the HashMap and not the input.
     */
    private ArrayList<Story> removeDuplicates(ArrayList<Story> messages) {
        HashMap<String, Story> entityMap = new HashMap<>();
        for (Story story : messages) {
            if (!entityMap.containsKey(story.getStoryId())) {
                entityMap.put(story.getStoryId(), story);
            }
        }
        return new ArrayList<>(entityMap.values());
    }

    /**
     * Parses each element on its own, so a malformed element is printed and skipped without losing
     * the others. The contains check relies on Story's equality.
     */
    private ArrayList<Story> parseMessages(JSONArray array) {
        ArrayList<Story> messages = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                Story m = new Story(array.getJSONObject(i));
                if (!messages.contains(m)) {
                    messages.add(m);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return messages;
    }

    /**
     * Sorts in place in ascending order of the msgTime strings, compared character by character.
     * This matches time order only when all times share one fixed-width format. If either time is
     * empty, the pair counts as equal, and Collections.sort, being stable, keeps their current
     * relative order.
     */
    private ArrayList<Story> sortByTime(ArrayList<Story> messages) {
        Collections.sort(messages, new Comparator<Story>() {
            @Override
            public int compare(Story object1, Story object2) {
                return compareByMsgTime(object1, object2);
            }

            public int compareByMsgTime(Story object1, Story object2) {
                if (!TextUtils.isEmpty(object1.getMsgTime()) && !TextUtils.isEmpty(object2.getMsgTime())) {
                    return object1.getMsgTime().compareTo(object2.getMsgTime());
                }
                return 0;
            }
        });
        return messages;
    }

    /**
     * Wraps the entity's JSON in a one-element array. Document, video and audio stories put that
     * JSON into StringCache under the storyId and send only the storyId, flagged as large. All
     * other stories send the full JSON inline. Any exception is printed and nothing is sent.
     */
    public static void sendStory(Story2 entity) {
        try {
            JSONArray storyJsonArray = new JSONArray();
            storyJsonArray.put(entity.toJson());
            String storyJson = storyJsonArray.toString();
            if (entity.isDocument() || entity.isVideo() || entity.isAudio()) {
                StringCache.getInstance().put(entity.getStoryId(), storyJson);
                sendJsonToService(entity.getStoryId(), true);
            } else {
                sendJsonToService(storyJson, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a SEND_DATA_SOCKET Intent marked as story JSON, with caching off and answerBack as
     * the large flag. If startService throws IllegalStateException for a large send, the
     * StringCache entry keyed by json is removed. For large sends that key is the storyId passed
     * by sendStory.
     */
    public static void sendJsonToService(String json, boolean answerBack) {
        Intent intent = new Intent(MyApplication.getContext(), MessageService.class);
        intent.setAction("com.soldanix.zapbuddy.SEND_DATA_SOCKET");
        intent.putExtra("extra_is_story_json", true);
        intent.putExtra("extra_is_large_json", answerBack);
        intent.putExtra("extra_json", json);
        intent.putExtra("extra_do_json_cache", false);
        try {
            MyApplication.getContext().startService(intent);
        } catch (IllegalStateException e) {
            Log.w(TAG, "ignore illegal state exception");
            if (answerBack) {
                StringCache.getInstance().remove(json);

            }
        }
    }
}
