package app.model;

import android.text.TextUtils;

import com.soldanix.zapbuddy.model.MediaItem;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.Sort;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Realm-persisted address-book entry, looked up by number. user holds the linked Contact2.
 */
public class Contact extends RealmObject implements io.realm.h, Serializable{
    private String number;
    private String alias;
    private String name;
    private boolean uploaded;
    private Contact2 user;

    public Contact() {
        // Realm proxy initialisation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).u_();
        }
    }

    public void updateAlias(String alias) {
        setAlias(alias);
    }

    public void updateUploaded(boolean uploaded) {
        setUploaded(uploaded);
    }

    /**
     * Falls back to the number when name is null or empty.
     */
    public String getDisplayName(){
        if (TextUtils.isEmpty(i())){
            return j();
        }else {
            return i();
        }

    }

    public void updateName(String name) {
        this.setName(name);
    }

    public String getNumber(){
        return j();
    }

    public Contact2 getUser() {
        return k();
    }

    public void updateUser(Contact2 user) {
        setUser(user);
    }

    /**
     * A null realm falls back to the default instance. The same holds for the finders below,
     * except findAll.
     */
    public static Contact findByNumber(String number, Realm realm) {
        if (realm == null) {
            return Realm.getDefaultInstance().a(Contact.class).a("number", number).d();
        } else {
            return realm.a(Contact.class).a("number", number).d();
        }
    }

    /**
     * Matches through the linked user's userNumber, not this contact's own number.
     */
    public static Contact findByUserNumber(String number, Realm realm) {
        if (realm == null) {
            return Realm.getDefaultInstance().a(Contact.class).a("user.userNumber", number).d();
        } else {
            return realm.a(Contact.class).a("user.userNumber", number).d();
        }
    }

    /**
     * realm must not be null here.
     */
    public static ArrayList<Contact> findAll(Realm realm) {
        return new ArrayList<>(realm.a(Contact.class).c());
    }

    public static ArrayList<Contact> findByUploaded(Boolean uploaded, Realm realm) {
        if (realm == null) {
            return new ArrayList<>(Realm.getDefaultInstance().a(Contact.class).a("uploaded", uploaded).c());

        } else {
            return new ArrayList<>(realm.a(Contact.class).a("uploaded", uploaded).c());
        }
    }

    public static ArrayList<Contact> findAllSortedByName(Realm realm) {
        if (realm == null) realm = Realm.getDefaultInstance();
        return new ArrayList<>(realm.a(Contact.class).a("name", Sort.ASCENDING).c());
    }

    public static ArrayList<Contact> findAllByNumber(String phoneNumber, Realm realm) {
        if (realm == null) realm = Realm.getDefaultInstance();
        return new ArrayList<>(realm.a(Contact.class).c("number", phoneNumber).c());
    }

    public static ArrayList<Contact> findAllWithUser(Realm realm) {
        if (realm == null) realm = Realm.getDefaultInstance();
        return new ArrayList<>(realm.a(Contact.class).a("name", Sort.ASCENDING).b("user").c());
    }

    /**
     * Returns the getPhoto() value of each linked user whose isArchived() is false. getUser() is
     * dereferenced without a check, so every contact returned by the query must have a user.
     */
    public static ArrayList<String> getNonMutedUserNames() {
        ArrayList<Contact> contacts = new ArrayList<>(Realm.getDefaultInstance().a(Contact.class).b("user").c());
        ArrayList<String> userNames = new ArrayList<>();
        for (Contact contact: contacts) {
            if (!contact.getUser().isArchived())
                userNames.add(contact.getUser().getPhoto());
        }
        return userNames;
    }

    /**
     * Same as getNonMutedUserNames but without the isArchived() filter.
     */
    public static ArrayList<String> getAllUserNames() {
        ArrayList<Contact> contacts = new ArrayList<>(Realm.getDefaultInstance().a(Contact.class).b("user").c());
        ArrayList<String> userNames = new ArrayList<>();
        for (Contact contact: contacts) {
            userNames.add(contact.getUser().getPhoto());
        }
        return userNames;
    }

    /**
     * The opposite filter to getNonMutedUserNames: only users whose isArchived() is true.
     */
    public static ArrayList<String> getMutedUserNames() {
        ArrayList<Contact> contacts = new ArrayList<>(Realm.getDefaultInstance().a(Contact.class).b("user").c());
        ArrayList<String> userNames = new ArrayList<>();
        for (Contact contact: contacts) {
            if (contact.getUser().isArchived())
                userNames.add(contact.getUser().getPhoto());
        }
        return userNames;
    }

    /**
     * Filters on the linked user's settings.exception flag. Contacts without a user are not part
     * of the result.
     */
    public static ArrayList<Contact> findByExceptionSetting(boolean isException, Realm realm) {
        if (realm == null) realm = Realm.getDefaultInstance();
        return new ArrayList<>(realm
                .a(Contact.class)
                .b("user")
                .a("user.settings.exception", isException)
                .c()
        );
    }

    /**
     * An existing contact is returned unchanged. Only a new one is keyed by the thumbnail URL,
     * takes its name from the item URL, and starts with uploaded false. This must run inside a
     * write transaction.
     */
    public static Contact createOrUpdate(MediaItem item, Realm realm) {
        Contact contact = realm.a(Contact.class)
                .a("number", item.getThumbnailUrl())
                .d();
        if (contact == null) {
            contact = realm.a(Contact.class, item.getThumbnailUrl());
            contact.updateName(item.getUrl());
            contact.updateUploaded(false);
        }
        return contact;
    }

    /**
     * Items sharing a thumbnail URL resolve to the same contact, so duplicates in the list add no
     * extra rows.
     */
    public static void saveAll(ArrayList<MediaItem> items, Realm realm) {
        for (MediaItem item: items) {
            realm.a(createOrUpdate(item, realm));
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


    @Override
    public String g() {
        return alias;
    }

    @Override
    public boolean h() {
        return uploaded;
    }

    @Override
    public String i() {
        return name;
    }

    @Override
    public String j() {
        return number;
    }

    @Override
    public Contact2 k() {
        return user;
    }
}
