/*
 * Copies phone-book numbers into stored Contact records and links them with users returned by a
 * server. postSync and postMerge queue runSync and runDeviceSync on one background HandlerThread.
 * The syncing flag makes later runs return until finishSync clears it after the server round-trip,
 * or until a run ends early. runSync unlinks contacts gone from the phone book, updates or creates
 * records, then uploads selected contacts. The reply reaches onSuccess, which marks contacts
 * uploaded, imports friends and dispatches name, image and location updates.
 */
package com.soldanix.zapbuddy.bluetooth;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.soldanix.zapbuddy.AppUtilities.AppEvents;
import com.soldanix.zapbuddy.MyApplication;
import com.soldanix.zapbuddy.Services.MessageService;
import com.soldanix.zapbuddy.contacts.ContactsObserver;
import com.soldanix.zapbuddy.crypto.EmojiConfig;
import com.soldanix.zapbuddy.model.MediaItem;
import com.soldanix.zapbuddy.model.UpdateModel;
import com.soldanix.zapbuddy.network.HttpRequest;
import com.soldanix.zapbuddy.network.RequestController;
import com.soldanix.zapbuddy.protocol.ProtocolCodes;
import com.soldanix.zapbuddy.permissions.PermissionHelper;

import app.model.Contact;
import app.model.Contact2;
import app.model.UserProfile;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsSync implements HttpRequest.ResponseListener {
    private static final String TAG = "b";
    private static ContactsSync instance;
    /**
     * Started only in getInstance, which postSync and postMerge rely on for a running looper.
     */
    private HandlerThread syncThread = new HandlerThread("ContactsThread", Process.THREAD_PRIORITY_BACKGROUND);
    /**
     * Set by runSync and runDeviceSync and cleared by finishSync or an early exit on an empty
     * phone book; while true, runSync returns silently and runDeviceSync posts SyncFailedEvent.
     */
    private boolean syncing;

    public static ContactsSync getInstance() {
        if (instance == null) {
            instance = new ContactsSync();
            instance.syncThread.start();
        }

        return instance;
    }

    /**
     * Asks MessageService to (re)open its socket.
     */
    public void connect() {
        // Only sends an intent; MessageService performs the reconnect.
        Intent intent = new Intent(MyApplication.getContext(), MessageService.class);
        intent.setAction("com.soldanix.zapbuddy.RECONNECT_SOCKET");
        MyApplication.getContext().startService(intent);
    }

    /**
     * Asks MessageService to close its socket.
     */
    public void disconnect() {
        Intent intent = new Intent(MyApplication.getContext(), MessageService.class);
        intent.setAction("com.soldanix.zapbuddy.DISCONNECT_SOCKET");
        MyApplication.getContext().startService(intent);
    }

    /**
     * Without READ_CONTACTS nothing is registered or synced; new Handler() binds to the calling
     * thread's looper, so the caller needs one, and each call registers a new observer.
     */
    public void registerObserver() {
        if (!this.hasContactsPermission()) {
            return;
        }
        Handler mHandler = new Handler();
        ContentResolver contentResolver = MyApplication.getContext().getContentResolver();
        ContactsObserver mObserver = new ContactsObserver(mHandler, MyApplication.getContext());
        contentResolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, mObserver);
        // Also queues an initial sync on the background thread.
        this.postSync();
    }

    /**
     * Replaces all stored Contacts with the phone list and posts the stored result as
     * FriendsEvent. With no phone rows, stored contacts are kept, setContactsSynced(true) still
     * runs and an empty FriendsEvent is posted. Neither permission nor syncing is checked here.
     */
    public void syncContacts() {
        final ArrayList<MediaItem> contacts = ContactsSync.this.loadPhoneContacts();
        if (!contacts.isEmpty()) {
            // Closed only in the success or error callback, so it must stay open until the async
            // write finishes.
            final Realm realm = Realm.getDefaultInstance();
            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.where(app.model.Contact.class).findAll().deleteAllFromRealm();

                    app.model.Contact.saveAll(contacts, realm);
                }
            }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    AppLockManager.getInstance().setContactsSynced(true);

                    // Read after the write has committed, so the event carries the new list.
                    ArrayList<app.model.Contact> userContacts = app.model.Contact.findAll(realm);

                    EventBus.getDefault().post(new AppEvents.FriendsEvent(userContacts));
                    realm.close();
                }
            }, new Realm.Transaction.OnError() {
                @Override
                public void onError(Throwable error) {
                    realm.close();
                }
            });
        } else {
            AppLockManager.getInstance().setContactsSynced(true);
            EventBus.getDefault().post(new AppEvents.FriendsEvent(new ArrayList<>()));
        }
    }

    private boolean hasContactsPermission() {
        return PermissionHelper.hasPermission(MyApplication.getContext(), Manifest.permission.READ_CONTACTS);
    }

    private void runSync() {
        if (syncing || !this.hasContactsPermission()) {
            return;
        }
        this.syncing = true;
        // A run with no phone rows clears the flag in the else branch without posting any event.
        final ArrayList<MediaItem> contacts = ContactsSync.this.loadPhoneContacts();
        if (!contacts.isEmpty()) {
            final Realm realm = Realm.getDefaultInstance();
            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    ContactsSync.this.createFriends(contacts, realm);
                    ContactsSync.this.updateExisting(contacts, realm);
                }
            }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    // Contacts returned by findByExceptionSetting(false, null) go to the server,
                    // and syncing stays true until the reply reaches finishSync; with none, the
                    // sync ends here.
                    ArrayList<app.model.Contact> contactsWithoutUser = app.model.Contact.findByExceptionSetting(false, null);
                    if (!contactsWithoutUser.isEmpty()) {
                        ContactsSync.this.uploadUsers(contactsWithoutUser);
                    } else {
                        ContactsSync.this.finishSync();
                    }
                    realm.close();
                }
            }, new Realm.Transaction.OnError() {
                @Override
                public void onError(Throwable error) {
                    realm.close();
                    ContactsSync.this.finishSync();
                }
            });
        } else {
            this.syncing = false;
        }
    }

    /**
     * Example: stored A, B, C and phone list A, C: only B goes to resolveFriend, and if its user
     * was unread it is queued for removeFriendImages once the loop ends. Matching compares
     * Contact.getName() with the normalised number.
     */
    private void createFriends(ArrayList<MediaItem> contacts, Realm realm) {
        ArrayList<Contact> currentContacts = app.model.Contact.findAll(realm);
        ArrayList<Contact2> removedFriends = new ArrayList<>();
        Iterator<Contact> iterator = currentContacts.iterator();

        while (true) {
            Contact contact;
            Contact2 user;
            do {
                do {
                    if (!iterator.hasNext()) {
                        if (!removedFriends.isEmpty()) {
                            this.removeFriendImages(removedFriends, realm);
                        }

                        return;
                    }

                    contact = iterator.next();
                } while (this.containsContact(contact, contacts));

                user = this.resolveFriend(contact, realm);
            } while (user == null);

            removedFriends.add(user);
        }
    }

    /**
     * Entries are keyed by the normalised number in thumbnailUrl. An existing contact gets the
     * entry's url through updateNumber, and its linked user gets it as nickname. A new number
     * creates a Contact, and a user already stored under that number is hidden, renamed, has its
     * unread count bumped and is linked.
     */
    private void updateExisting(ArrayList<MediaItem> array, Realm realm) {
        Iterator<MediaItem> iterator = array.iterator();

        while (iterator.hasNext()) {
            MediaItem item = iterator.next();
            app.model.Contact existing = app.model.Contact.findByNumber(item.getThumbnailUrl(), realm);
            if (existing != null) {
                if (existing.getUser() != null) {
                    Contact2 owner = Contact2.findByNumber(existing.getUser().getPhoto(), realm);
                    owner.setNickname(item.getUrl());
                    realm.insertOrUpdate(owner);
                }

                existing.updateNumber(item.getUrl());
                realm.insertOrUpdate(existing);
            } else {
                app.model.Contact contact = Contact.createOrUpdate(item, realm);
                Contact2 friend = Contact2.findByNumber(item.getThumbnailUrl(), realm);
                if (friend != null) {
                    friend.setHidden(true);
                    friend.setNickname(item.getUrl());
                    friend.incrementUnreadCount();
                    contact.updateUser(friend);
                    realm.insertOrUpdate(friend);
                }

                realm.insertOrUpdate(contact);
            }
        }

        EventBus.getDefault().post(new AppEvents.ChatListRefreshEvent(true));
    }

    /**
     * Clears each friend's stored location and image, then, unless archived, sends remove-image
     * and remove-location updates carrying the friend's photo value and the own contact's photo
     * value, one dispatch per friend.
     */
    private void removeFriendImages(ArrayList<Contact2> removedFriends, Realm realm) {
        Iterator<Contact2> iterator = removedFriends.iterator();

        while (iterator.hasNext()) {
            Contact2 friend = iterator.next();
            UserProfile.clearLocation(friend.getPhoto(), realm);
            UserProfile.clearProfileImage(friend.getPhoto(), realm);
            ArrayList<String> photoList = new ArrayList<>();
            photoList.add(friend.getPhoto());
            photoList.add(Contact2.findOwnContact(null).getPhoto());

            if (!friend.isArchived()) {
                UpdateModel removeImage = UpdateModel.buildUpdate(ProtocolCodes.UpdateType.MTSUpdateRemoveFriendsImage, photoList, "", "");
                UpdateModel removeLocation = UpdateModel.buildUpdate(ProtocolCodes.UpdateType.MTSUpdateRemoveFriendsLocation, photoList, "", "");
                ArrayList<UpdateModel> requests = new ArrayList<>();
                requests.add(removeImage);
                requests.add(removeLocation);
                UpdateProcessor.dispatchUpdates(requests, true);
            }
        }
        EventBus.getDefault().post(new AppEvents.ChatListRefreshEvent(true));
    }

    /**
     * Three updates per non-archived friend go out in one dispatch; two active friends and one
     * archived give six. A list of only archived friends dispatches nothing but still refreshes
     * the chat list.
     */
    private void syncFriendNames(ArrayList<Contact2> friends) {
        ArrayList<UpdateModel> requests = new ArrayList<>();
        Iterator<Contact2> iterator = friends.iterator();

        while (iterator.hasNext()) {
            Contact2 friend = iterator.next();
            ArrayList<String> photoList = new ArrayList<>();
            photoList.add(friend.getPhoto());

            if (!friend.isArchived()) {
                UpdateModel nameRequest = UpdateModel.buildUpdate(ProtocolCodes.UpdateType.MTSUpdateFriendsName, photoList, "", "");
                UpdateModel imageRequest = UpdateModel.buildUpdate(ProtocolCodes.UpdateType.MTSUpdateFriendsImage, photoList, "", "");
                UpdateModel locationRequest = UpdateModel.buildUpdate(ProtocolCodes.UpdateType.MTSUpdateFriendsLocation, photoList, "", "");
                requests.add(nameRequest);
                requests.add(imageRequest);
                requests.add(locationRequest);
            }
        }

        if (!requests.isEmpty()) {
            UpdateProcessor.dispatchUpdates(requests, true);
        }

        EventBus.getDefault().post(new AppEvents.ChatListRefreshEvent(true));
    }

    public void postSync() {
        final Handler handler = new Handler(this.syncThread.getLooper());
        // Runnables run one after another, but runSync returns while its async write is pending,
        // so a queued run finds syncing true and returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ContactsSync.this.runSync();
            }
        });
    }

    public void postMerge() {
        final Handler handler = new Handler(this.syncThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                ContactsSync.this.runDeviceSync();
            }
        });
    }

    /**
     * Unlike runSync, this uploads every stored Contact, sorted by name, without rewriting them;
     * the phone list only has to be non-empty. Busy, no permission or an empty phone book each
     * post SyncFailedEvent.
     */
    private void runDeviceSync() {
        if (syncing || !this.hasContactsPermission()) {
            EventBus.getDefault().post(new AppEvents.SyncFailedEvent());
            return;
        }
        this.syncing = true;
        ArrayList<MediaItem> localNumbers = ContactsSync.this.loadPhoneContacts();
        if (localNumbers.isEmpty()) {
            this.syncing = false;
            EventBus.getDefault().post(new AppEvents.SyncFailedEvent());
            return;
        }
        ArrayList<app.model.Contact> contacts = app.model.Contact.findAllSortedByName(null);
        this.uploadUsers(contacts);
    }

    /**
     * Linear scan, so createFriends costs stored contacts times phone entries; the comparison
     * ignores case.
     */
    private boolean containsContact(Contact contact, ArrayList<MediaItem> contacts) {
        Iterator<MediaItem> iterator = contacts.iterator();

        MediaItem item;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            item = iterator.next();
        } while (!contact.getName().equalsIgnoreCase(item.getThumbnailUrl()));

        return true;
    }

    /**
     * Returns the linked user only when it was unread, after marking it read. Otherwise a linked
     * user gets syncFriendStatus and null is returned. clearPending runs on the contact on every
     * path.
     */
    private Contact2 resolveFriend(app.model.Contact contact, Realm realm) {
        if (contact.getUser() != null) {
            Contact2 user = Contact2.findByNumber(contact.getUser().getPhoto(), realm);
            if (user.isUnread()) {
                user.markAsRead();
                realm.insertOrUpdate(user);
                contact.clearPending();
                return user;
            }

            contact.clearPending();
            user.syncFriendStatus(realm);
            realm.insertOrUpdate(user);
        } else {
            contact.clearPending();
        }

        return null;
    }

    /**
     * Reads every phone row, strips non-digits and dedupes by the result, so the list follows
     * HashMap order, not the cursor. Example: "(555) 010-2030" becomes "5550102030", ten digits
     * with no leading zero, so it is stored as "+5550102030". "0123 456789" stays "0123456789".
     */
    private ArrayList<MediaItem> loadPhoneContacts() {
        HashMap<String, MediaItem> numberMediaItemMap = new HashMap<>();
        String contactNumber = null;
        String displayName = null;
        Cursor phones = MyApplication.getContext().getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                null, null, null);

        if (phones != null && phones.moveToFirst()) {
            do {
                MediaItem model;
                displayName = phones.getString(phones
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                contactNumber = phones.getString(phones
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                // A number with no digits at all becomes an empty key after stripping and is still
                // kept as one entry.
                if (!TextUtils.isEmpty(contactNumber)) {
                    contactNumber = contactNumber.replaceAll("[^\\d]", "");
                    // Numbers of more than 8 digits without a leading zero get a "+" prefix
                    if (contactNumber.length() > 0) {
                        if (!contactNumber.startsWith("0") && contactNumber.length() > 8) {
                            contactNumber = "+" + contactNumber;
                        }
                    }

                    // Duplicate numbers keep the first row's name, or the number itself when that
                    // name is empty.
                    if (!numberMediaItemMap.containsKey(contactNumber)) {
                        model = new MediaItem();
                        model.setUrl(TextUtils.isEmpty(displayName) ? contactNumber : displayName);
                        model.setThumbnailUrl(contactNumber);
                        model.setSelected(false);
                        model.setIdentifier("");
                        numberMediaItemMap.put(contactNumber, model);
                    }
                }
            } while (phones.moveToNext());
            phones.close();
            return new ArrayList<>(numberMediaItemMap.values());
        }
        // Reached when the query gave null or no rows.
        if (phones != null) {
            phones.close();
        }
        return new ArrayList<>();
    }

    /**
     * Sends one JSON array with an entry per contact, pairing its name value with the own
     * contact's photo value. If put fails, the partly filled object is still appended. The reply
     * returns to this object's onSuccess or onError. EmojiConfig decodes the target at call time.
     */
    public void uploadUsers(ArrayList<Contact> contacts) {
        JSONArray jArray = new JSONArray();
        String owner = Contact2.findOwnContact(null).getPhoto();
        Iterator<app.model.Contact> iterator = contacts.iterator();

        while (iterator.hasNext()) {
            Contact contact = iterator.next();
            JSONObject obj = new JSONObject();
            try {
                obj.put("usernumber", contact.getName());
                obj.put("number", owner);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jArray.put(obj);
        }

        RequestController requestController = new RequestController(this);
        requestController.postJson(jArray.toString(), EmojiConfig.getInstance().decrypt("LbggXCiTo8OmCxlALr6aI70KQ4KamzvtDY/NsOJxk9o="));
    }

    /**
     * The "response" field is decrypted to a JSON array of friends. A synchronous transaction
     * first marks phone-book contacts uploaded, then friends are imported asynchronously, and
     * finishSync runs on either outcome. A decrypt or parse failure before the async write also
     * ends in finishSync.
     */
    @Override
    public void onSuccess(JSONObject response, int tag) {
        if (response != null) {
            try {
                String jsonResponse = EmojiConfig.getInstance().decrypt(response.getString("response"));
                final Realm realm = Realm.getDefaultInstance();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // Synchronous, so these marks commit before the friend import starts.
                        markAllContacts(realm);
                    }
                });

                // Parsed only after the marks commit, so a malformed reply still leaves contacts
                // marked uploaded.
                final JSONArray friends = new JSONArray(jsonResponse);
                realm.executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        importFriends(friends, realm);
                    }
                }, new Realm.Transaction.OnSuccess() {
                    @Override
                    public void onSuccess() {
                        AppLockManager.getInstance().setFriendsSynced(true);
                        finishSync();
                        realm.close();
                    }
                }, new Realm.Transaction.OnError() {
                    @Override
                    public void onError(Throwable error) {
                        realm.close();
                        finishSync();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                finishSync();
            }
        }
    }

    /**
     * A request failure ends the sync just as a finished upload does.
     */
    @Override
    public void onError(Exception error, int tag) {
        finishSync();
    }

    /**
     * Reached on success and failure alike; clearing syncing last lets the next runSync or
     * runDeviceSync proceed.
     */
    private void finishSync() {
        EventBus.getDefault().post(new AppEvents.SyncFailedEvent());
        AppLockManager.getInstance().setSyncFailed(false);
        this.syncing = false;
    }

    /**
     * Reloads the phone list instead of using the uploaded set, so only contacts whose number is
     * still in the phone book get an uploaded flag and empty alias.
     */
    private void markAllContacts(Realm realm) {
        ArrayList<MediaItem> items = new ArrayList<>(this.loadPhoneContacts());
        Iterator<MediaItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            MediaItem mediaItem = iterator.next();
            Contact contact = app.model.Contact.findByNumber(mediaItem.getThumbnailUrl(), realm);
            if (contact == null) {
                continue;
            }
            contact.updateUploaded(true);
            contact.updateAlias("");
            realm.insertOrUpdate(contact);
        }
    }

    /**
     * Each server entry is matched to a stored contact by phoneBookNumber. An entry that fails
     * JSON parsing or matches no stored contact is skipped and the rest continue. Only friends
     * newly linked to their contact get an unread increment. Then name, image and location
     * requests go out for all imported friends.
     */
    public void importFriends(JSONArray data, Realm realm) {
        if (data.length() == 0) {
            return;
        }
        ArrayList<Contact2> friends = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject sever = data.getJSONObject(i);
                app.model.Contact contact = app.model.Contact.findByNumber(sever.getString("phoneBookNumber"), realm);
                if (contact == null) {
                    continue;
                }
                // After fromJson, the nickname is replaced with the phone-book display name.
                Contact2 user = Contact2.fromJson(sever, realm);
                user.setNickname(contact.getDisplayName());

                if (contact.getUser() == null) {
                    user.incrementUnreadCount();
                }

                contact.updateUser(user);
                realm.insertOrUpdate(user);
                realm.insertOrUpdate(contact);
                friends.add(user);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        if (!friends.isEmpty()) {
            this.syncFriendNames(friends);
        }
    }
}
