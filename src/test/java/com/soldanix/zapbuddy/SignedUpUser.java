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

/**
 * The stored state that sign-up leaves, set through the app's own classes (tests' helper): the
 * flags, the own contact, one friend from the address book and one chat with two unread messages.
 */
public class SignedUpUser {

    public static final String OWN_NUMBER = "+15550100";
    public static final String FRIEND_NUMBER = "+15550123456";
    public static final String FRIEND_NAME = "Alice Friend";
    public static final String LAST_MESSAGE = "See you at noon";
    public static final int UNREAD = 2;

    public static void store() {
        AppLockManager.getInstance().setRegistered(true);
        AppLockManager.getInstance().setContactsImported(true);
        AppLockManager.getInstance().setAccountConfigured(true);
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                Contact2 me = r.createObject(Contact2.class, OWN_NUMBER);
                me.setIsMe(true);
                me.setNickname("You");
                // An address-book entry; the friend who joins with its number is linked to it.
                Contact entry = r.createObject(Contact.class, FRIEND_NUMBER);
                entry.updateName(FRIEND_NAME);
                Contact2.fromNumber(FRIEND_NUMBER, r);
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
