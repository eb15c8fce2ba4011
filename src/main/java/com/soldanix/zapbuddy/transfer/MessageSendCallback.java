package com.soldanix.zapbuddy.transfer;

import com.soldanix.zapbuddy.sync.MessageSyncManager;

import app.model.Story2;
import io.realm.Realm;

/**
 * Sends a saved own story by its id through MessageSyncManager.sendStory. A story that is no
 * longer stored is skipped.
 */
public class MessageSendCallback {

    /** Sends the story again (a retry after a failed send). */
    public void sendChat(String storyId) {
        Realm realm = Realm.getDefaultInstance();
        try {
            Story2 story = Story2.findByStoryId(storyId, realm);
            if (story != null) {
                MessageSyncManager.sendStory(story);
            }
        } finally {
            realm.close();
        }
    }

    /** The story's save has committed, so it no longer waits: it is sent now. */
    public void removePending(String storyId) {
        sendChat(storyId);
    }
}
