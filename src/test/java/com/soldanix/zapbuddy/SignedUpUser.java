package com.soldanix.zapbuddy;

import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.bluetooth.AppLockManager;
import com.soldanix.zapbuddy.model.MessageModel;
import com.soldanix.zapbuddy.protocol.ProtocolCodes;

import java.util.ArrayList;
import java.util.Arrays;

import app.model.Message;
import app.model.ChatThread;
import app.model.Contact;
import app.model.Contact2;
import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored state that sign-up leaves, set through the app's own classes (tests' helper): the
 * flags, the own contact with its name and status, one friend from the address book with its
 * display name, and one chat with two unread messages.
 */
public class SignedUpUser {

    public static final String OWN_NUMBER = "+15550100";
    public static final String OWN_NAME = "Sam Lee";
    public static final String OWN_STATUS = "Available";
    public static final String FRIEND_NUMBER = "+15550123456";
    public static final String FRIEND_NAME = "Alice Friend";
    public static final String LAST_MESSAGE = "See you at noon";
    public static final int UNREAD = 2;

    /** Stores the user fields of the server's sign-up reply (name and status come encoded). */
    private static Contact2 signUp(Realm realm) {
        try {
            return Contact2.fromJson(new JSONObject().put("userNumber", OWN_NUMBER).put("userId", OWN_NUMBER)
                    .put("userName", DialogUtils.encode(OWN_NAME)).put("userStatus", DialogUtils.encode(OWN_STATUS))
                    .put("email", "").put("password", "").put("latitude", "").put("longitude", "")
                    .put("userImageURL", "").put("userImageThumbnailURL", ""), realm);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void store() {
        AppLockManager.getInstance().setRegistered(true);
        AppLockManager.getInstance().setContactsImported(true);
        AppLockManager.getInstance().setAccountConfigured(true);
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                // The own user as sign-up stores the server's reply (AccountVerificationActivity.saveUserProfile).
                Contact2 me = signUp(r);
                me.setIsMe(true);
                me.setDisplayName("You");
                me.setHidden(true);
                // An address-book entry; the friend who joins with its number is linked to it, and
                // takes its display name as the first contact sync stores it (ConfigureAccountActivity).
                Contact entry = r.createObject(Contact.class, FRIEND_NUMBER);
                entry.updateName(FRIEND_NAME);
                Contact2.fromNumber(FRIEND_NUMBER, r).setDisplayName(entry.getDisplayName());
                // A message received from the friend, its thread, and the thread's unread count.
                Message last = new Message().insertMessage("msg-1", DialogUtils.encodeText(LAST_MESSAGE), "", "",
                        FRIEND_NUMBER, OWN_NUMBER, "", ProtocolCodes.MessageType.MBMessageTypeText,
                        true, true, false, false, false, "", r);
                ChatThread.upsertThread(FRIEND_NUMBER, OWN_NUMBER, "", last, r);
                MessageModel received = new MessageModel();
                received.setSenderId(FRIEND_NUMBER);
                received.setGroupMsg(false);
                ChatThread.incrementUnreadCounts(new ArrayList<>(Arrays.asList(received, received)), r);
            });
        }
    }
}
