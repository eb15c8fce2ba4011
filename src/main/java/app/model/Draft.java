/*
 * Keeps message drafts in Realm, each keyed by draftId and holding a recipient, a text and a
 * status number; findPending selects status zero, and findSent selects every other status. Each
 * static method uses the caller's Realm or, given null, opens the default instance, calls itself
 * or the query with that instance and closes it in a finally block. All writes go through
 * upsertDraft. saveDraft and deleteDraft build the key by concatenating an identifier and a
 * status, while saveDraftForContact uses the identifier alone.
 */
package app.model;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;
import java.util.ArrayList;

public class Draft extends RealmObject implements Serializable {
    @PrimaryKey
    private String draftId;
    private String recipient;
    private int statusId;
    private String text;

    public Draft() {
        // Realm proxy initialisation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getText() {
        return getTextValue();
    }

    private void updateText(String text) {
        setText(text);
    }

    public void updateStatusId(int status) {
        setStatusId(status);
    }
    public void updateRecipient(String recipient) {
        setRecipient(recipient);
    }

    public static ArrayList<Draft> findSent(Realm realm) {
        if (realm == null) {
            Realm own = Realm.getDefaultInstance();
            try {
                // copyFromRealm detaches the results because own is closed in the finally block
                // before the caller reads the list.
                return new ArrayList<>(own.copyFromRealm(own.where(Draft.class).notEqualTo("statusId", 0).findAll()));
            } finally {
                own.close();
            }
        }
        // With a caller's Realm the list holds managed objects, which stay usable only while that
        // Realm is open.
        return new ArrayList<>(realm.where(Draft.class).notEqualTo("statusId", 0).findAll());
    }

    public static ArrayList<Draft> findPending(Realm realm) {
        if (realm == null) {
            Realm own = Realm.getDefaultInstance();
            try {
                return new ArrayList<>(own.copyFromRealm(own.where(Draft.class).equalTo("statusId", 0).findAll()));
            } finally {
                own.close();
            }
        }
        return new ArrayList<>(realm.where(Draft.class).equalTo("statusId", 0).findAll());
    }

    public static void saveDraft(String draftId, int statusId, String text, Realm realm) {
        if (realm == null) {
            Realm own = Realm.getDefaultInstance();
            try {
                saveDraft(draftId, statusId, text, own);
            } finally {
                own.close();
            }
            return;
        }
        // The key is the id followed by the status with no separator, so id "555" and status 2
        // give "5552"; deleteDraft builds the same form from its two arguments.
        String primaryKey = String.format("%s%s", draftId, statusId);
        upsertDraft(primaryKey, draftId, statusId, text, realm);
    }

    public static void saveDraftForContact(String draftId, String text, Realm realm) {
        if (realm == null) {
            Realm own = Realm.getDefaultInstance();
            try {
                saveDraftForContact(draftId, text, own);
            } finally {
                own.close();
            }
            return;
        }
        // Uses the bare id as the key with status 0, so the row appears in findPending;
        // deleteDraft reaches it only if its parts concatenate to that id, for example number
        // "555" with an empty statusId.
        upsertDraft(draftId, draftId, 0, text, realm);
    }

    /**
     * Creates the row when the key is missing, then overwrites the text, recipient and status on
     * either path; both callers pass their draft id as number, so the recipient is the unprefixed
     * id.
     */
    private static void upsertDraft(String draftId, String number, int statusId, String text, Realm realm) {
        Draft draft = realm.where(Draft.class)
                .equalTo("draftId", draftId)
                .findFirst();
        if (draft == null) {
            draft = realm.createObject(Draft.class, draftId);
        }
        draft.updateText(text);
        draft.updateRecipient(number);
        draft.updateStatusId(statusId);
        realm.insertOrUpdate(draft);
    }

    public static void deleteDraft(String number, String statusId, Realm realm) {
        if (realm == null) {
            Realm own = Realm.getDefaultInstance();
            try {
                deleteDraft(number, statusId, own);
            } finally {
                own.close();
            }
            return;
        }
        String primaryKey = String.format("%s%s", number, statusId);
        Draft draft = realm.where(Draft.class).equalTo("draftId", primaryKey).findFirst();
        // Deleting a key that does not exist does nothing.
        if (draft != null) {
            draft.deleteFromRealm();
        }
    }

    // realm required setters and getters
    public String getTextValue() {
        return text;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getStatusId() {
        return statusId;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public String getRecipient() {
        return recipient;
    }

    public String getDraftId() {
        return draftId;
    }

    // Member ring callers use.
    public static void saveDraftStatus(String draftId, int statusId, String text, Realm realm) { saveDraft(draftId, statusId, text, realm); }
}
