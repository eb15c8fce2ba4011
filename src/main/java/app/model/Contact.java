/*
 * Stores phone-book contacts as Realm objects keyed by number and answers queries over them; most
 * static finders use the given Realm or, when it is null, the default instance. Incoming rows,
 * either MediaItem or KeyedRecords, pass through createOrUpdate, which reuses the row with the
 * same number or creates one marked not uploaded, and then insertOrUpdate stores it. The user link
 * ties a contact to a Contact2, and the name-list methods collect the photo value of linked users,
 * split by their archived flag. Writes such as createObject and the setters need an open write
 * transaction on the Realm.
 */
package app.model;

import android.text.TextUtils;

import com.soldanix.zapbuddy.model.MediaItem;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.Sort;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;
import java.util.ArrayList;

public class Contact extends RealmObject implements Serializable{
    /**
     * Primary key, so createOrUpdate and findByNumber find a row by an exact match on it and a
     * second row with the same number cannot be created.
     */
    @PrimaryKey
    private String number;
    private String alias;
    private String name;
    /**
     * Set to false only when createOrUpdate creates a row; findByUploaded filters on it and
     * clearPending sets it to true.
     */
    private boolean uploaded;
    /**
     * Followed by the dotted queries user.userNumber and user.contactInfo.isEnabled; it is null
     * for contacts that have no linked user.
     */
    private Contact2 user;

    /**
     * Realm needs a public no-argument constructor; the cast runs only when the instance is a
     * generated RealmObjectProxy subclass.
     */
    public Contact() {
        // Realm proxy initialisation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public void updateAlias(String alias) {
        setAlias(alias);
    }

    public void updateUploaded(boolean uploaded) {
        setUploaded(uploaded);
    }

    /**
     * Falls back to the number when the name is null or empty, so a row with number "555" and name
     * "" shows "555".
     */
    public String getDisplayName(){
        if (TextUtils.isEmpty(getNameValue())){
            return getNumberValue();
        }else {
            return getNameValue();
        }

    }

    public void updateName(String name) {
        this.setName(name);
    }

    public String getNumber(){
        return getNumberValue();
    }

    public Contact2 getUser() {
        return getUserValue();
    }

    public void updateUser(Contact2 user) {
        setUser(user);
    }

    /**
     * Returns null when no row has exactly this number.
     */
    public static Contact findByNumber(String number, Realm realm) {
        if (realm == null) {
            return Realm.getDefaultInstance().where(Contact.class).equalTo("number", number).findFirst();
        } else {
            return realm.where(Contact.class).equalTo("number", number).findFirst();
        }
    }

    /**
     * Matches on the linked user's userNumber rather than on this row's own number, so a contact
     * without a user never matches.
     */
    public static Contact findByUserNumber(String number, Realm realm) {
        if (realm == null) {
            return Realm.getDefaultInstance().where(Contact.class).equalTo("user.userNumber", number).findFirst();
        } else {
            return realm.where(Contact.class).equalTo("user.userNumber", number).findFirst();
        }
    }

    /**
     * Unlike the other finders, this one has no default-instance fallback, so realm must be
     * non-null.
     */
    public static ArrayList<Contact> findAll(Realm realm) {
        return new ArrayList<>(realm.where(Contact.class).findAll());
    }

    public static ArrayList<Contact> findByUploaded(Boolean uploaded, Realm realm) {
        if (realm == null) {
            return new ArrayList<>(Realm.getDefaultInstance().where(Contact.class).equalTo("uploaded", uploaded).findAll());

        } else {
            return new ArrayList<>(realm.where(Contact.class).equalTo("uploaded", uploaded).findAll());
        }
    }

    public static ArrayList<Contact> findAllSortedByName(Realm realm) {
        if (realm == null) realm = Realm.getDefaultInstance();
        return new ArrayList<>(realm.where(Contact.class).sort("name", Sort.ASCENDING).findAll());
    }

    /**
     * contains is a substring match, so "123" finds both "0123" and "1234".
     */
    public static ArrayList<Contact> findAllByNumber(String phoneNumber, Realm realm) {
        if (realm == null) realm = Realm.getDefaultInstance();
        return new ArrayList<>(realm.where(Contact.class).contains("number", phoneNumber).findAll());
    }

    public static ArrayList<Contact> findAllWithUser(Realm realm) {
        if (realm == null) realm = Realm.getDefaultInstance();
        return new ArrayList<>(realm.where(Contact.class).sort("name", Sort.ASCENDING).isNotNull("user").findAll());
    }

    /**
     * Keeps the photo value of each linked user whose archived flag is false; the list is empty
     * when no contact has a user.
     */
    public static ArrayList<String> getNonMutedUserNames() {
        ArrayList<Contact> contacts = new ArrayList<>(Realm.getDefaultInstance().where(Contact.class).isNotNull("user").findAll());
        ArrayList<String> userNames = new ArrayList<>();
        for (Contact contact: contacts) {
            if (!contact.getUser().isArchived())
                userNames.add(contact.getUser().getPhoto());
        }
        return userNames;
    }

    public static ArrayList<String> getAllUserNames() {
        ArrayList<Contact> contacts = new ArrayList<>(Realm.getDefaultInstance().where(Contact.class).isNotNull("user").findAll());
        ArrayList<String> userNames = new ArrayList<>();
        for (Contact contact: contacts) {
            userNames.add(contact.getUser().getPhoto());
        }
        return userNames;
    }

    /**
     * Runs the same query as getNonMutedUserNames but keeps only archived users, so between them
     * the two lists hold the same entries as getAllUserNames.
     */
    public static ArrayList<String> getMutedUserNames() {
        ArrayList<Contact> contacts = new ArrayList<>(Realm.getDefaultInstance().where(Contact.class).isNotNull("user").findAll());
        ArrayList<String> userNames = new ArrayList<>();
        for (Contact contact: contacts) {
            if (contact.getUser().isArchived())
                userNames.add(contact.getUser().getPhoto());
        }
        return userNames;
    }

    /**
     * The isNotNull check drops contacts without a user before the match on the user's
     * contactInfo.isEnabled flag.
     */
    public static ArrayList<Contact> findByExceptionSetting(boolean isException, Realm realm) {
        if (realm == null) realm = Realm.getDefaultInstance();
        return new ArrayList<>(realm
                .where(Contact.class)
                .isNotNull("user")
                .equalTo("user.contactInfo.isEnabled", isException)
                .findAll()
        );
    }

    /**
     * Uses the item's thumbnail URL as the number and its URL as the name. Only a newly created
     * row gets a name and the uploaded flag; an existing row comes back unchanged. Example: if a
     * row for "555" is named "Ann", an item with thumbnail "555" and URL "Bob" returns the "Ann"
     * row.
     */
    public static Contact createOrUpdate(MediaItem item, Realm realm) {
        Contact contact = realm.where(Contact.class)
                .equalTo("number", item.getThumbnailUrl())
                .findFirst();
        if (contact == null) {
            contact = realm.createObject(Contact.class, item.getThumbnailUrl());
            contact.updateName(item.getUrl());
            contact.updateUploaded(false);
        }
        return contact;
    }

    /**
     * Each item goes through createOrUpdate, so items with a repeated number collapse into one
     * row, and the first item decides its name.
     */
    public static void saveAll(ArrayList<MediaItem> items, Realm realm) {
        for (MediaItem item: items) {
            realm.insertOrUpdate(createOrUpdate(item, realm));
        }
    }

    // realm required setters and getters
    public void setUser(Contact2 user) {
        this.user = user;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getAlias() {
        return alias;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public String getNameValue() {
        return name;
    }

    public String getNumberValue() {
        return number;
    }

    public Contact2 getUserValue() {
        return user;
    }

    // Members ring callers use; each delegates to the member named in its body.
    public Contact2 getContact() { return getUser(); }

    public static ArrayList<Contact> findAllWithoutUser(Realm realm) { return findAllWithUser(realm); }

    /**
     * Returns the number, not the stored name; getNameValue gives the name.
     */
    public String getName() { return getNumber(); }

    public static ArrayList<String> getNamesNotBlocked() { return getNonMutedUserNames(); }

    public static ArrayList<String> getBlockedNames() { return getMutedUserNames(); }

    /**
     * Marks the contact uploaded, so findByUploaded(false, ...) no longer returns it.
     */
    public void clearPending() { updateUploaded(true); }

    /**
     * Writes the name field; the primary-key number is left unchanged.
     */
    public void updateNumber(String number) { updateName(number); }

    public static ArrayList<Contact> findByNumberContaining(String number, Realm realm) { return findAllByNumber(number, realm); }

    public Contact2 getUser3() { return getUser(); }

    // Phone-book rows as sync.ContactsSync reads them (twins of createOrUpdate/saveAll): key = display name, value = number.
    public static Contact findOrCreate(com.soldanix.zapbuddy.model.KeyedRecords record, Realm realm) {
        // The record's key goes into the URL slot, which createOrUpdate stores as the name, and
        // its value goes into the thumbnail slot, which becomes the number.
        MediaItem item = new MediaItem();
        item.setUrl(record.getKey());
        item.setThumbnailUrl(record.getValue());
        return createOrUpdate(item, realm);
    }

    public static void saveRecords(ArrayList<com.soldanix.zapbuddy.model.KeyedRecords> records, Realm realm) {
        for (com.soldanix.zapbuddy.model.KeyedRecords record : records) {
            realm.insertOrUpdate(findOrCreate(record, realm));
        }
    }

    /**
     * Gives the same result as getDisplayName: the name, or the number when the name is empty.
     */
    public String getPushName() { return getDisplayName(); }
}
