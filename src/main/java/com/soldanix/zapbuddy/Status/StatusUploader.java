package com.soldanix.zapbuddy.status;

import app.model.Story;
import app.model.Story2;
import app.model.Contact2;

import com.soldanix.zapbuddy.AppUtilities.MediaFiles;
import com.soldanix.zapbuddy.components.AsyncResult;
import com.soldanix.zapbuddy.components.AsyncResult2;
import com.soldanix.zapbuddy.transfer.MessageSendCallback;
import com.soldanix.zapbuddy.protocol.MessageTypes.StoryType;
import com.soldanix.zapbuddy.sync.AppPreferences;
import com.soldanix.zapbuddy.sync.MessageSyncManager;

import io.realm.Realm;

public class StatusUploader {

    /**
     * Builds, saves and sends a text status using the caller's realm. Each call draws a new
     * message id, so sending twice creates two separate stories.
     */
    public static void sendTextStatus(String recipientJid, String statusBody, String statusBackground, Realm realm){
        String senderJid = Contact2.getMyUserNumber();
        String messageId = AppPreferences.getInstance().nextMessageId();
        com.soldanix.zapbuddy.model.Story story =
                new com.soldanix.zapbuddy.model.Story(senderJid, messageId, recipientJid, statusBody, statusBackground, com.soldanix.zapbuddy.protocol.MessageTypes.StoryType.MTSST1);
        Story2 newStory = new Story2().saveFromPayload(story, realm);
        Story.save(newStory, realm);
        MessageSyncManager.sendStory(newStory);
    }


    /**
     * The media is written to storage first so the story can hold its relative path. The result is
     * set to true only after the async save commits and is never set otherwise.
     */
    public static AsyncResult<Boolean> uploadStatusMedia(byte[] data, String jidFrom, StoryType mediaType){

        AsyncResult2<Boolean> response = new AsyncResult2<>();

        final String senderJid = Contact2.getMyUserNumber();
        String messageId = AppPreferences.getInstance().nextMessageId();

            String relativeUri = com.soldanix.zapbuddy.sync.MediaFiles.saveStatus(data, MediaFiles.fileNameForStickerType(mediaType), mediaType);
            final com.soldanix.zapbuddy.model.Story story =
                    new com.soldanix.zapbuddy.model.Story(senderJid, messageId, jidFrom, relativeUri, mediaType);

            Realm realm = Realm.getDefaultInstance();
            try {
                // The story is rebuilt inside the background realm the transaction receives,
                // because Realm objects belong to the thread that created them.
                realm.executeTransactionAsync(background -> Story.save(new Story2().saveFromPayload(story, background), background), new Realm.Transaction.OnSuccess() {
                    @Override
                    public void onSuccess() {
                        // The pending entry for this story is cleared only once its save has
                        // committed.
                        new MessageSendCallback().removePending(story.getStoryId());
                        response.setResult(true);
                    }
                });
            } finally {
                if(realm != null)
                    realm.close();
            }

            return response;
    }
}
