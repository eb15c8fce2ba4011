package com.soldanix.zapbuddy;

import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.protocol.MessageTypes;
import com.soldanix.zapbuddy.status.StatusUploader;
import com.soldanix.zapbuddy.sync.StorySyncManager;

import app.model.Story;
import app.model.Story2;
import io.realm.Realm;

/**
 * Text stories stored as the app stores them (tests' helper): a friend's, as MessageSyncManager
 * saves a received one, and the user's own, as StatusFragment saves the text editor's result.
 */
public class StoredStories {

    public static final String FONT = "caveat_regular";
    public static final String COLOR = "#336699";

    /** A story received from sender, sent hoursAgo hours ago. */
    public static void receive(String sender, String storyId, String text, double hoursAgo) {
        com.soldanix.zapbuddy.model.Story payload = new com.soldanix.zapbuddy.model.Story(sender, storyId, text, FONT, COLOR, MessageTypes.StoryType.MTSST1);
        payload.setMsgTime(String.valueOf(System.currentTimeMillis() - (long) (hoursAgo * 3600000)));
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> Story.save(new Story2().createFromPayload(payload, r), r));
        }
    }

    /** Viewed in the viewer: the story is marked as the viewer marks it. */
    public static void view(String storyId) {
        try (Realm realm = Realm.getDefaultInstance()) {
            StorySyncManager.sendStoryStatus(Story2.findByStoryId(storyId, realm));
        }
    }

    /** An own text story; returns its id. */
    public static String post(String text) {
        try (Realm realm = Realm.getDefaultInstance()) {
            java.util.Set<String> before = new java.util.HashSet<>();
            for (Story2 story : Story2.findCurrentUserStories(realm)) {
                before.add(story.getStoryId());
            }
            realm.executeTransaction(r -> StatusUploader.sendTextStatus(DialogUtils.encodeStoryText(text), FONT, COLOR, r));
            for (Story2 story : Story2.findCurrentUserStories(realm)) {
                if (!before.contains(story.getStoryId())) {
                    return story.getStoryId();
                }
            }
            return null;
        }
    }
}
