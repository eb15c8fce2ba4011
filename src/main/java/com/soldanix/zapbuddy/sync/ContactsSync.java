package com.soldanix.zapbuddy.sync;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.soldanix.zapbuddy.MyApplication;
import com.soldanix.zapbuddy.AppUtilities.ContactIntents;
import com.soldanix.zapbuddy.AppUtilities.DataModels;
import com.soldanix.zapbuddy.crypto.EmojiConfig;
import com.soldanix.zapbuddy.model.KeyedRecords;
import com.soldanix.zapbuddy.model.StatusUpdate;
import com.soldanix.zapbuddy.network.HttpRequest;
import com.soldanix.zapbuddy.network.RequestManager;
import com.soldanix.zapbuddy.contacts.ContactsObserver;
import com.soldanix.zapbuddy.permissions.PermissionHelper;
import com.soldanix.zapbuddy.protocol.MessageTypes;

import app.model.Contact;
import app.model.Contact2;
import app.model.UserProfile;

import io.realm.Realm;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Syncs the phone book into Realm Contact rows, uploads the rows not yet uploaded and stores the
 * users the server returns. Work runs on the ContactsThread handler thread, and the syncing flag
 * blocks a new run until resetSync clears it.
 */
public class ContactsSync implements HttpRequest.ResponseListener
{

    private static final String TAG = "b";

    private static ContactsSync instance;
    private HandlerThread syncThread;

    private File cacheFile;
    private boolean syncing;

    public ContactsSync()
    {
        this.syncThread = new HandlerThread("ContactsThread",
                Process.THREAD_PRIORITY_BACKGROUND);
    }

    /**
     * Only this path starts syncThread. scheduleSync needs a started thread, because
     * HandlerThread.getLooper() returns null before start().
     */
    public static ContactsSync getInstance()
    {
        if (instance == null)
        {
            instance = new ContactsSync();
            instance.syncThread.start();
        }
        return instance;
    }


    // <editor-fold desc="Public methods">

    public void observeContacts()
    {
        if (hasContactsPermission())
        {
            ContentResolver contentResolver = MyApplication.getContext().getContentResolver();
            boolean notifyForDescendants = true;
            ContactsObserver contactsObserver = new ContactsObserver(new Handler(),
                    MyApplication.getContext());
            contentResolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI,
                    notifyForDescendants, contactsObserver);

            scheduleSync();
        }
    }

    public void syncAllContacts()
    {
        // Contact rows are rewritten from the phone book in one async transaction, and the synced
        // flag is set only after it commits. With an empty phone book the flag is set and an empty
        // list is posted at once.
        final ArrayList<KeyedRecords> items = new ArrayList<>(collectPhoneContacts().values());
        if (!items.isEmpty())
        {
            try (Realm realm = Realm.getDefaultInstance())
            {
                realm.executeTransactionAsync(new Realm.Transaction()
                {
                    @Override
                    public void execute(Realm realm)
                    {
                        realm.where(Contact.class).findAll().deleteAllFromRealm();
                        Contact.saveRecords(items, realm);
                    }
                }, new Realm.Transaction.OnSuccess()
                {
                    @Override
                    public void onSuccess()
                    {
                        // A fresh instance is needed because the outer try block closed its Realm
                        // right after scheduling the transaction.
                        try (Realm realm = Realm.getDefaultInstance())
                        {
                            AppPreferences.getInstance().setContactsSynced(true);

                            ArrayList<Contact> items = Contact.findAll(realm);
                            EventBus.getDefault().post(new DataModels.ItemList(items));
                        }
                    }
                });
            }
        }
        else
        {
            AppPreferences.getInstance().setContactsSynced(true);
            EventBus.getDefault().post(new DataModels.ItemList(new ArrayList<>()));
        }
    }

    // </editor-fold>

    private boolean hasContactsPermission()
    {
        return PermissionHelper.hasPermission(MyApplication.getContext(), Manifest.permission.READ_CONTACTS);
    }

    /**
     * Runs on syncThread via scheduleSync. The flag set here is cleared by resetSync on the
     * empty-phone-book path, the nothing-to-upload path and every upload response path.
     */
    private void syncPendingContacts()
    {
        if (syncing || !hasContactsPermission())
            return;

        syncing = true;

        final HashMap<String, KeyedRecords> records = collectPhoneContacts();
        if (records.values().isEmpty())
        {
            syncing = false;
            return;
        }

        try (Realm realm = Realm.getDefaultInstance())
        {
            realm.executeTransactionAsync(new Realm.Transaction()
            {
                @Override
                public void execute(Realm realm)
                {
                    // saveNewContacts runs first so Contact.getAll only sees rows stored before
                    // this pass; updateExistingContacts may create new ones through findOrCreate.
                    saveNewContacts(records, realm);
                    updateExistingContacts(records, realm);
                }
            }, new Realm.Transaction.OnSuccess()
            {
                @Override
                public void onSuccess()
                {
                    try (Realm realm = Realm.getDefaultInstance())
                    {
                        // Only rows not yet uploaded are sent; if there are none, the run ends
                        // here.
                        final ArrayList<Contact> contacts = Contact.findByUploaded(false, realm);
                        if (!contacts.isEmpty())
                        {
                            uploadContacts(contacts);
                        }
                        else
                            resetSync();
                    }
                }
            }, new Realm.Transaction.OnError()
            {
                @Override
                public void onError(Throwable error)
                {
                    resetSync();
                }
            });
        }
    }

    /**
     * Goes over stored contacts whose push name is not a key of records, meaning it does not match
     * any current normalized number. Each one goes through prepareMessage, and the users it
     * returns are queued for messages.
     */
    private void saveNewContacts(HashMap<String, KeyedRecords> records, Realm realm)
    {
        final ArrayList<Contact2> newUsers = new ArrayList<>();
        final ArrayList<Contact> contacts = Contact.findAll(realm);
        for (Contact contact : contacts)
        {
            if (!isKnownContact(contact, records))
            {
                final Contact2 newUser = prepareMessage(contact, realm);
                if (newUser != null)
                {
                    newUsers.add(newUser);
                }
            }
        }

        if (!newUsers.isEmpty())
        {
            queueNewMessages(newUsers, realm);
        }
    }

    /**
     * For each phone-book entry with no stored Contact of that number, a Contact is created and
     * linked to a User of the same number if one exists. That user is made visible, renamed to the
     * display name and gets its unread count bumped. Existing contacts and their linked users only
     * get the display name refreshed. ArchivedFlag(true) is posted even when nothing changed.
     */
    private void updateExistingContacts(HashMap<String, KeyedRecords> records, Realm realm)
    {
        for (KeyedRecords record : records.values())
        {
            final Contact existingContact = Contact.findByNumber(record.getValue(), realm);
            if (existingContact == null)
            {
                final Contact newContact = Contact.findOrCreate(record, realm);
                final Contact2 existingUser = Contact2.findByNumber(record.getValue(), realm);
                if (existingUser != null)
                {
                    existingUser.updateIsVisible(true);
                    existingUser.updatePhoneNumber(record.getKey());
                    existingUser.incrementUnreadCount();

                    newContact.updateUser(existingUser);

                    realm.insertOrUpdate(existingUser);
                }

                realm.insertOrUpdate(newContact);

            }
            else
            {
                if (existingContact.getUser3() != null)
                {
                    // The linked user must still exist under its number; a null here throws, and
                    // the whole async transaction is discarded.
                    final Contact2 existingUser = Contact2.findByNumber(existingContact.getUser3().getUserNumber(), realm);
                    existingUser.updatePhoneNumber(record.getKey());

                    realm.insertOrUpdate(existingUser);
                }

                existingContact.updateName(record.getKey());
                realm.insertOrUpdate(existingContact);
            }
        }

        EventBus.getDefault().post(new DataModels.ArchivedFlag(true));
    }

    /**
     * For each user, stored location and image are cleared. Non-friends are then sent MTSUT10 and
     * MTSUT11 addressed to that user alone, with one sendUpdates call per user.
     */
    private void queueNewMessages(ArrayList<Contact2> users, Realm realm)
    {
        for (Contact2 user : users)
        {
            UserProfile.clearLocation(user.getUserNumber(), realm);
            UserProfile.clearImage(user.getUserNumber(), realm);

            final ArrayList<String> groupReceivers = new ArrayList<>();
            groupReceivers.add(user.getUserNumber());

            if (!user.isFriend())
            {


                final StatusUpdate update10 = StatusUpdate.createUpdate(MessageTypes.UpdateType.MTSUT10, groupReceivers, "", "");
                final StatusUpdate update11 = StatusUpdate.createUpdate(MessageTypes.UpdateType.MTSUT11, groupReceivers, "", "");

                final ArrayList<StatusUpdate> updates = new ArrayList<>();
                updates.add(update10);
                updates.add(update11);

                UpdateSyncManager.sendUpdates(updates, true);
            }
        }

        EventBus.getDefault().post(new DataModels.ArchivedFlag(true));
    }

    /**
     * Unlike queueNewMessages, this batches MTSUT14, MTSUT12 and MTSUT13 for every non-friend into
     * a single sendUpdates call. Friends get nothing, and ArchivedFlag(true) is posted either way.
     */
    private void queueMessages(ArrayList<Contact2> users)
    {
        final ArrayList<StatusUpdate> updates = new ArrayList<>();
        for (Contact2 user : users)
        {
            final ArrayList<String> groupReceivers = new ArrayList<>();
            groupReceivers.add(user.getUserNumber());

            if (!user.isFriend())
            {
                final StatusUpdate update14 = StatusUpdate.createUpdate(MessageTypes.UpdateType.MTSUT14, groupReceivers, "", "");

                final StatusUpdate update12 = StatusUpdate.createUpdate(MessageTypes.UpdateType.MTSUT12, groupReceivers, "", "");
                final StatusUpdate update13 = StatusUpdate.createUpdate(MessageTypes.UpdateType.MTSUT13, groupReceivers, "", "");

                updates.add(update14);
                updates.add(update12);
                updates.add(update13);
            }
        }

        if (!updates.isEmpty())
            UpdateSyncManager.sendUpdates(updates, true);

        EventBus.getDefault().post(new DataModels.ArchivedFlag(true));
    }

    /**
     * Posting to syncThread keeps the phone-book query and Realm work off the caller's thread.
     * syncThread has a Looper, which the async transaction callbacks in syncPendingContacts need.
     * Posts arriving during an upload return early on the syncing flag.
     */
    public void scheduleSync()
    {
        final Handler handler = new Handler(syncThread.getLooper());
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                syncPendingContacts();
            }
        });
    }

    private boolean isKnownContact(Contact contact, HashMap<String, KeyedRecords> records)
    {
        return records.containsKey(contact.getName());
    }

    /**
     * The contact is always deleted. If its linked user has exactly one unread, that user's chat
     * state is reset and the user is returned for messaging; otherwise the alias is resolved and
     * null is returned. A contact with no linked user also gives null.
     */
    private Contact2 prepareMessage(final Contact contact, Realm realm)
    {
        Contact2 newUser = null;
        if (contact.getUser3() != null)
        {
            final Contact2 existingUser = Contact2.findByNumber(contact.getUser3().getUserNumber(), realm);
            if (existingUser.isUnread())
            {
                existingUser.markAsRead();

                realm.insertOrUpdate(existingUser);

                contact.clearPending();

                newUser = existingUser;
            }
            else
            {
                contact.clearPending();

                existingUser.syncFriendStatus(realm);
                realm.insertOrUpdate(existingUser);
            }
        }
        else
        {
            contact.clearPending();
        }

        return newUser;
    }

    /**
     * Returns phone numbers keyed by their normalized form. The first row for a number wins, and
     * its key falls back to the number when there is no display name. The duplicate-removal query
     * parameter is only added from Lollipop on.
     */
    private HashMap<String, KeyedRecords> collectPhoneContacts()
    {
        final HashMap<String, KeyedRecords> records = new HashMap<>();

        Uri lookupUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            lookupUri = lookupUri.buildUpon()
                    .appendQueryParameter("remove_duplicate_entries", "true")
                    .build();
        }

        final String[] mProjection =
                {
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER
                };

        final Cursor crs = MyApplication.getContext().getContentResolver().query(lookupUri,
                mProjection, null, null, null);
        if (crs != null && crs.moveToFirst())
        {
            do
            {
                try
                {
                    final String displayName = crs.getString(crs
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                    String number = crs.getString(crs
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                    if (!TextUtils.isEmpty(number))
                    {
                        // keep digits only; longer numbers without a leading 0 get a '+'
                        number = number.replaceAll("[^\\d]", "");
                        // For example, "+1 (555) 010-0199" becomes "15550100199", which has 11
                        // digits and no leading 0, so it is stored as "+15550100199". "020 7946
                        // 0958" becomes "02079460958" and stays as is, and an 8-digit "12345678"
                        // also stays without a '+'.
                        if (number.length() > 0 && !number.startsWith("0") && number.length() > 8)
                            number = "+" + number;

                        if (!records.containsKey(number))
                        {
                            final KeyedRecords row = new KeyedRecords();
                            row.setKey(TextUtils.isEmpty(displayName) ? number : displayName);
                            row.setValue(number);
                            row.setValid(false);
                            row.setTitle("");

                            records.put(number, row);
                        }
                    }
                }
                catch (final IllegalStateException e)
                {
                    Log.w(TAG, "ignore exception");
                }
            }
            while (crs.moveToNext());

            crs.close();
        }

        return records;
    }

    /**
     * Reads the contact at contactUri into a KeyedRecords with its name as the key, plus one
     * label-to-raw-number map per distinct number. Returns null if a query gives no cursor or
     * anything throws.
     */
    public KeyedRecords readContact(Uri contactUri, Context context)
    {
        final ContentResolver cr = context.getContentResolver();
        final Cursor cur = cr.query(contactUri, null, null, null, null);

        if (cur == null)
            return null;

        String contactName = "";
        final ArrayList<HashMap<String, String>> data = new ArrayList<>();

        try
        {
            while (cur.moveToNext())
            {
                contactName = cur.getString(cur
                        .getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));

                final String id = cur
                        .getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                final String hasPhone = cur
                        .getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                // HAS_PHONE_NUMBER is read as a string, where "1" means the contact has numbers.
                if (hasPhone.equalsIgnoreCase("1"))
                {
                    // Read phone numbers

                    final Set<String> phoneDedupeSet = new HashSet<>();

                    final Cursor phones = context.getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                    + " = " + id, null, null);

                    if (phones == null)
                    {
                        return null;
                    }

                    while (phones.moveToNext())
                    {
                        final String phoneNumber = phones
                                .getString(phones.

                                        getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        String normalizedPhoneNumber = phoneNumber.replaceAll("[^\\d]", "");

                        final String type = phones
                                .getString(phones
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                        final String label = ContactIntents.phoneTypeLabel(Integer.valueOf(type));

                        if (!TextUtils.isEmpty(normalizedPhoneNumber)
                                && !TextUtils.isEmpty(type))
                        {
                            // Duplicates are judged on digits only, so "+1 555-0100" and "1 (555)
                            // 0100" count once and the first raw form is kept.
                            if (phoneDedupeSet.add(normalizedPhoneNumber))
                            {
                                final HashMap<String, String> row = new HashMap<>();
                                row.put(label, phoneNumber);
                                data.add(row);
                            }
                        }
                    }

                    phones.close();
                }
            }

            cur.close();
        }

        catch (final Exception e)
        {
            Log.w(TAG, "ignore exception");
            return null;
        }

        final KeyedRecords item = new KeyedRecords();
        item.setKey(contactName);
        item.setRecords(data);
        return item;
    }

    /**
     * Writes one push name per line to a temp file in the cache dir. The path stays in cacheFile
     * so resetSync can delete the file after the response.
     */
    public void uploadContacts(ArrayList<Contact> contacts)
    {
        StringBuilder groupString = new StringBuilder();
        for (Contact item : contacts)
        {
            groupString.append(item.getName());

            groupString.append(System.getProperty("line.separator"));
        }


        try
        {
            this.cacheFile = File.createTempFile("contacts", "txt", MyApplication.getContext().getCacheDir());
            FileWriter writer = new FileWriter(cacheFile);
            writer.append(groupString.toString());
            writer.flush();
            writer.close();

            JSONObject body = new JSONObject();
            body.put("senderId", Contact2.getMyUserNumber());
            body.put("extra_upload_file_location", this.cacheFile.getAbsolutePath());

            final RequestManager requestManager = new RequestManager(this);
            requestManager.uploadFile(body.toString(), EmojiConfig.getInstance()
                    .decrypt("S1aN8Rx8T+BNzaFMut6UTOgZdw6za89f0KYjexpvABteJ3QNOxMQM9jbElK9W4M4"));
        }
        catch (Exception ex)
        {
            Log.w(TAG, ex);
        }
    }

    /**
     * The decrypted response is handled in two steps. markContactsRemoved runs through realm.a
     * before the async save is scheduled, and the friends-downloaded flag is set only after
     * saveServerContacts commits. Any exception along the way ends the run through resetSync.
     */
    @Override
    public void onSuccess(JSONObject jsonResponse, int date)
    {
        if (jsonResponse != null)
        {
            try
            {
                final String response = EmojiConfig.getInstance().decrypt(jsonResponse.getString("response"));

                try (Realm realm = Realm.getDefaultInstance())
                {
                    realm.executeTransaction(new Realm.Transaction()
                    {
                        @Override
                        public void execute(Realm realm)
                        {
                            markContactsRemoved(realm);
                        }
                    });

                    final JSONArray data = new JSONArray(response);
                    realm.executeTransactionAsync(new Realm.Transaction()
                    {

                        @Override
                        public void execute(Realm realm)
                        {
                            saveServerContacts(data, realm);
                        }
                    }, new Realm.Transaction.OnSuccess()
                    {
                        @Override
                        public void onSuccess()
                        {
                            AppPreferences.getInstance().setFriendsDownloaded(true);
                            resetSync();
                        }
                    }, new Realm.Transaction.OnError()
                    {
                        @Override
                        public void onError(Throwable error)
                        {
                            resetSync();
                        }
                    });
                }
            }
            catch (Exception e)
            {
                Log.w(TAG, e);
                resetSync();
            }

        }
        else
            resetSync();
    }

    @Override
    public void onError(Exception statusCode, int errorType)
    {
        resetSync();
    }

    /**
     * Ends a sync run: deletes the upload file if there is one, clears the phonebook-changed flag
     * and lets the next scheduleSync proceed.
     */
    private void resetSync()
    {
        if (cacheFile != null)
            MediaFiles.deleteFile(cacheFile.getAbsolutePath());

        AppPreferences.getInstance().setPhonebookChanged(false);

        // unset flag
        syncing = false;
    }

    /**
     * Every current phone-book entry gets its Contact flagged as uploaded and its number cleared.
     * An entry with no stored Contact is skipped.
     */
    private void markContactsRemoved(Realm realm)
    {
        final ArrayList<KeyedRecords> items = new ArrayList<>(collectPhoneContacts().values());
        for (KeyedRecords item : items)
        {
            final Contact contact = Contact.findByNumber(item.getValue(), realm);
            if (contact == null)
                continue;
            contact.updateUploaded(true);
            contact.updateNumber("");

            realm.insertOrUpdate(contact);
        }
    }

    /**
     * Each entry is matched to a stored contact by phoneBookNumber. The user built from the JSON
     * takes the contact's display name, and its unread count is bumped only when the contact had
     * no linked user yet. A malformed entry is skipped on its own, and all collected users go to
     * queueMessages.
     */
    private void saveServerContacts(JSONArray items, Realm realm)
    {
        // With an empty array nothing is saved and no messages are queued.
        if (items.length() == 0) return;
        ArrayList<Contact2> newUsers = new ArrayList<>();
        for (int i = 0; i < items.length(); i++)
        {
            try
            {
                JSONObject data = items.getJSONObject(i);
                final Contact existingContact = Contact.findByNumber(data.getString("phoneBookNumber"), realm);
                final Contact2 contactUser = Contact2.fromJson(data, realm);
                contactUser.updatePhoneNumber(existingContact.getDisplayName());

                if (existingContact.getUser3() == null)
                {
                    contactUser.incrementUnreadCount();
                }

                existingContact.updateUser(contactUser);

                realm.insertOrUpdate(contactUser);
                realm.insertOrUpdate(existingContact);

                newUsers.add(contactUser);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        if (!newUsers.isEmpty())
        {
            queueMessages(newUsers);
        }
    }
}
