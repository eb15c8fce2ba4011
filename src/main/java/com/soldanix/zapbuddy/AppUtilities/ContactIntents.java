/*
 * Builds Android contact-editor intents that open the insert-or-edit screen prefilled with phone
 * data, either from one user's number or from a named group of up to three phone records, and
 * turns a platform phone-type constant into a display label. The methods are static and share no
 * state.
 */
package com.soldanix.zapbuddy.AppUtilities;

import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;

import app.model.Contact2;

import com.soldanix.zapbuddy.model.KeyedRecords;

import java.util.HashMap;

public final class ContactIntents {

    private static final String TAG = "i";
    public static Intent contactIntentForPhone(Context context, Contact2 user) {
        final Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, user.getUserNumber());
        return intent;
    }

    /**
     * The record key becomes the contact name, and records 0, 1 and 2 fill the primary, secondary
     * and tertiary phone slots; records past the third are ignored. Each record must be a HashMap
     * from type to number, or the cast throws ClassCastException.
     */
    public static Intent contactIntent(KeyedRecords keyedRecords) {
        final Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, keyedRecords.getKey());

        if (keyedRecords.getRecords().size() > 0) {
            HashMap<String, String> map = (HashMap<String, String>) keyedRecords.getRecords().get(0);
            // Each entry overwrites the same two extras, so if a map holds several entries only
            // the last one visited in HashMap order is kept.
            for (String key : map.keySet()) {
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, map.get(key));
                intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, key);
            }
        }

        if (keyedRecords.getRecords().size() > 1) {
            HashMap<String, String> map = (HashMap<String, String>) keyedRecords.getRecords().get(1);
            for (String key : map.keySet()) {
                intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, map.get(key));
                intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, key);
            }
        }

        if (keyedRecords.getRecords().size() > 2) {
            HashMap<String, String> map = (HashMap<String, String>) keyedRecords.getRecords().get(2);
            for (String key : map.keySet()) {
                intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, map.get(key));
                intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, key);

            }
        }
        return intent;
    }


    /**
     * Only the mobile, work and home constants get their own label; every other value, such as
     * TYPE_FAX_WORK, yields "Other".
     */
    public static String phoneTypeLabel(int phoneType) {
        switch (phoneType) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                return "Mobile";
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                return "Work";
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                return "Home";
            default:
                return "Other";
        }
    }


}
