/*
 * Stores draft messages as Realm objects keyed by the string draftId, with static helpers that
 * query, upsert and delete them in a Realm the caller supplies. saveDraft and saveStatus build the
 * key by joining number and status id, while saveDraftForNumber and save use the bare number with
 * statusId 0; all of them write through upsertDraft. A statusId of 0 is what puts a draft in
 * findSent rather than findUnsent. Realm requires createObject and deleteFromRealm to run inside a
 * write transaction, so callers must open one first.
 */
package app.model;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;
import java.util.ArrayList;

public class DraftMessage extends RealmObject implements Serializable {

    @PrimaryKey
    private String draftId;


    private String number;
    private String text;
    /**
     * Zero marks a plain draft; any other value makes the draft show up in findUnsent.
     */
    private int statusId;

    public String getDraftBody() {
        return text;
    }

    // ------------------------------------------------------------------
    // App-level helpers
    // ------------------------------------------------------------------

    private void updateText(String text){
        this.text = text;
    }

    public void updateStatusId(int statusId){
        this.statusId = statusId;
    }

    public void updateNumber(String number){
        this.number = number;
    }

    public static ArrayList<DraftMessage> findUnsent(Realm realm) {
        RealmResults<DraftMessage> messages = realm.where(DraftMessage.class)
                .notEqualTo("statusId", 0)
                .findAll();
        // Copying the RealmResults into an ArrayList gives callers an ordinary list in place of
        // the live results.
        return new ArrayList<>(messages);
    }

    public static ArrayList<DraftMessage> findSent(Realm realm) {
        RealmResults<DraftMessage> messages = realm.where(DraftMessage.class)
                .equalTo("statusId", 0)
                .findAll();
        return new ArrayList<>(messages);
    }

    /** Save or update a draft keyed by (recipientNumber + statusId). */
    public static void saveDraft(String recipientNumber, int selectedCategory, String messageText, Realm realm) {
        // The key is the plain concatenation, so number "555" with category 2 gives draftId
        // "5552".
        String customId = String.format("%s%s", recipientNumber, selectedCategory);
        upsertDraft(customId, recipientNumber, selectedCategory, messageText, realm);
    }

    /** Save or update a plain (statusId=0) draft keyed by number. */
    public static void saveDraftForNumber(String recipientNumber, String messageText, Realm realm) {
        // The key here is the number alone, so "555" differs from the "5550" that saveDraft would
        // build for category 0.
        upsertDraft(recipientNumber, recipientNumber, 0, messageText, realm);
    }

    private static void upsertDraft(String customId, String number, int statusId, String text, Realm realm) {
        DraftMessage draftMessage = realm.where(DraftMessage.class)
                .equalTo("draftId", customId)
                .findFirst();

        if (draftMessage == null) {
            // A primary-key object can be created only when that key is absent, which is why the
            // lookup runs first.
            draftMessage = realm.createObject(DraftMessage.class, customId);
        }
        draftMessage.updateText(text);
        draftMessage.updateNumber(number);
        draftMessage.updateStatusId(statusId);
        realm.insertOrUpdate(draftMessage);
    }

    /** Delete the draft keyed by (recipientNumber + statusId), if it exists. */
    public static void deleteDraft(String recipientNumber, String selectedStatusId, Realm realm) {
        // The status id arrives as a String, so it matches saveDraft's key only when it is the
        // decimal form of that int, such as "2".
        String customId = String.format("%s%s", recipientNumber, selectedStatusId);
        DraftMessage draftMessage = realm.where(DraftMessage.class)
                .equalTo("draftId", customId)
                .findFirst();

        if (draftMessage != null) {
            draftMessage.deleteFromRealm();
        }
    }

    // Member ring callers use (twin: Draft.saveDraftForContact).
    public static void save(String recipientNumber, String messageText, Realm realm) { saveDraftForNumber(recipientNumber, messageText, realm); }

    // Offline store of story statuses (StorySyncManager): one entry per story id + status id, the
    // status JSON as its text (twin of saveDraft).
    public static void saveStatus(String storyId, int statusId, String statusBody, Realm realm) { saveDraft(storyId, statusId, statusBody, realm); }

    /** Replaces the text of the stored statuses of that story. */
    public static void updateStatus(String storyId, String statusBody, Realm realm) {
        // This matches on the number field rather than draftId, so it rewrites every non-zero
        // status stored for the story and leaves statusId 0 entries alone.
        for (DraftMessage status : realm.where(DraftMessage.class).equalTo("number", storyId).notEqualTo("statusId", 0).findAll()) {
            status.updateText(statusBody);
        }
    }
}
