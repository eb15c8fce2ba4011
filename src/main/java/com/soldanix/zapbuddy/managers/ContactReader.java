package com.soldanix.zapbuddy.managers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.soldanix.zapbuddy.AppUtilities.ContactIntents;
import com.soldanix.zapbuddy.model.KeyedRecords;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads a picked phone contact: its display name as the key and its numbers as records, one map of
 * phone-type label to number per number.
 */
public class ContactReader {

    private static ContactReader instance;

    public static synchronized ContactReader getInstance() {
        if (instance == null) {
            instance = new ContactReader();
        }
        return instance;
    }

    /**
     * Returns null when the contact cannot be read.
     */
    public KeyedRecords readContact(Uri contactUri, Context context) {
        ContentResolver resolver = context.getContentResolver();
        String contactId = null;
        String name = null;
        try (Cursor cursor = resolver.query(contactUri,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            contactId = cursor.getString(0);
            name = cursor.getString(1);
        } catch (RuntimeException e) {
            return null;
        }

        ArrayList<HashMap<String, String>> numbers = new ArrayList<>();
        try (Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null)) {
            while (phones != null && phones.moveToNext()) {
                HashMap<String, String> number = new HashMap<>();
                number.put(ContactIntents.phoneTypeLabel(phones.getInt(1)), phones.getString(0));
                numbers.add(number);
            }
        } catch (RuntimeException e) {
            return null;
        }

        KeyedRecords card = new KeyedRecords();
        card.setKey(name);
        card.setRecords(numbers);
        return card;
    }
}
