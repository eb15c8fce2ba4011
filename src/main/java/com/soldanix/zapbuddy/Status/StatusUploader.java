/*
 * Publishes the user's own status stories and removes them again. Text statuses are built, stored
 * in the caller's Realm and handed to MessageSyncManager in one synchronous pass. Media statuses
 * are first written to a file, then stored in an asynchronous Realm transaction whose success
 * callback completes the returned AsyncResult. Deletion works on the default Realm and, for an
 * uploaded story, sends a delete status to its recipients after the local rows have changed.
 */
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
import com.soldanix.zapbuddy.sync.StorySyncManager;
import com.soldanix.zapbuddy.model.PushMessage;
import com.soldanix.zapbuddy.protocol.MessageTypes;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;

public class StatusUploader {

    /**
     * Builds a text story of type MTSST1 with a fresh message id, stores it both as a story row
     * and as the list entry, and only then sends it, so the object passed to sendStory is the
     * stored one.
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
     * Stores the bytes through the sync MediaFiles, then stores a story that points at the saved
     * relative path; the returned result becomes true only after the asynchronous write succeeds.
     */
    public static AsyncResult<Boolean> uploadStatusMedia(byte[] data, String jidFrom, StoryType mediaType){

        AsyncResult2<Boolean> response = new AsyncResult2<>();

        final String senderJid = Contact2.getMyUserNumber();
        String messageId = AppPreferences.getInstance().nextMessageId();

            String relativeUri = com.soldanix.zapbuddy.sync.MediaFiles.saveStatus(data, MediaFiles.fileNameForStickerType(mediaType), mediaType);
            final com.soldanix.zapbuddy.model.Story story =
                    new com.soldanix.zapbuddy.model.Story(senderJid, messageId, jidFrom, relativeUri, mediaType);

            // The instance is opened here and closed in whichever callback runs, because the
            // asynchronous transaction still needs it after this method returns.
            Realm realm = Realm.getDefaultInstance();
            try {
                realm.executeTransactionAsync(background -> Story.save(new Story2().saveFromPayload(story, background), background), new Realm.Transaction.OnSuccess() {
                    @Override
                    public void onSuccess() {
                        // On success the pending entry for the story's id is dropped before the
                        // result is reported.
                        new MessageSendCallback().removePending(story.getStoryId());
                        response.setResult(true);
                        realm.close();
                    }
                }, error -> realm.close());
            } catch (RuntimeException e) {
                if(realm != null)
                    realm.close();
                throw e;
            }

            return response;
    }
    /**
     * Deletes an own story as StatusFragment's upsertStory does: the row goes, the sender's newest
     * remaining story (if any) becomes the list row, and a story that had been uploaded is deleted
     * for its recipients with an MTS6500 status. An id that is no longer stored does nothing.
     */
    public static void deleteStory(String storyId) {
        try (Realm realm = Realm.getDefaultInstance()) {
            Story2 story = Story2.findByStoryId(storyId, realm);
            if (story == null) {
                return;
            }
            // Sender, recipients and the upload flag are read before the transaction, because a
            // Realm object can no longer be read once it has been deleted.
            String senderId = story.getSender().getUserId();
            ArrayList<String> recipients = story.getReceiverIdList();
            boolean wasUploaded = story.isUploaded();
            realm.executeTransaction(r -> {
                Story2.deleteByStoryId(storyId, r);
                Story2 latest = Story2.findLatestBySender(senderId, r);
                if (latest != null) {
                    Story.save(latest, r);
                } else {
                    Story.markSeen(senderId, r);
                }
            });
            if (wasUploaded) {
                PushMessage deleteStory = PushMessage.createStoryStatusMessage(MessageTypes.StatusType.MTS6500, senderId, recipients, storyId, AppPreferences.getInstance().nextMessageId());
                // The single status message is wrapped in an ArrayList because sendStoryStatuses
                // takes a list of statuses.
                StorySyncManager.sendStoryStatuses(new ArrayList<>(Collections.singleton(deleteStory)), true);
            }
        }
    }
}
