/*
 * Stores chat messages as Realm rows keyed by message id and answers the queries that notification
 * code needs: missed messages, per-sender and per-group histories, the latest text and counts. The
 * static save methods reuse the notification id of the newest row in the same conversation, so
 * direct messages from one sender share one id and so do messages in one group. The delete methods
 * read that id before removing the rows, then cancel the notification. Every static write works on
 * the Realm passed in and needs an open write transaction there; deleteMissed instead opens its
 * own Realm and transaction.
 */
package app.model;

import android.os.Build;

import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.sync.NotificationHelper;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;
import java.util.Date;

public class Message2 extends RealmObject {
    /**
     * Primary key: both save methods look a row up by it before calling createObject, so a
     * repeated id updates the existing row instead of adding one.
     */
    @PrimaryKey
    private String messageId;
    private String body;
    private String senderId;
    /**
     * Direct-message queries require this to be empty; it is what separates a sender's own history
     * from group traffic.
     */
    private String groupId;
    private Date date;
    /**
     * Shared by every row of one conversation because save copies it from the newest existing row.
     */
    private int notificationId;
    private boolean isGroup;
    /**
     * Set to true only by saveMissed here; sender history, latest sender text and sender deletion
     * all filter for false.
     */
    private boolean isMissed;
    /**
     * Grouping key for findUnreadThreads, which keeps at most one row per value.
     */
    private String threadId;

    public void markMissed(boolean isMissed) {
        setMissed(isMissed);
    }

    public Date getDate2() {
        return getDateValue();
    }

    public void setDate2(Date value) {
        assignDate(value);
    }

    public int getNotificationId() {
        return getNotificationIdValue();
    }

    public void setNotificationId(int value) {
        assignNotificationId(value);
    }

    /**
     * Returns the body passed through DialogUtils.formatText; getBody gives the raw stored value.
     */
    public String getText() {
        return DialogUtils.formatText(getBody());
    }

    public void setBody(String value) {
        assignBody(value);
    }

    public String getSenderId2() {
        return getSenderIdValue();
    }

    public void setSenderId(String value) {
        assignSenderId(value);
    }

    public String getGroupId3() {
        return getGroupIdValue();
    }

    public void setGroupId(String value) {
        assignGroupId(value);
    }

    public boolean isGroup(){
       return isGroupValue();
    }
    /**
     * Private, so within this class only save sets the group flag.
     */
    private void setGroup(boolean value){
        assignGroup(value);
    }


    /**
     * Upserts a missed message by id. A new row gets the current time, sender, body, the missed
     * flag and the default notification id. An existing row only has its body and date refreshed
     * and keeps its sender, flag and notification id.
     */
    public static void saveMissed(String messageId, String body, String number, Realm realm) {
        Message2 message2 = realm.where(Message2.class).equalTo("messageId", messageId).findFirst();
        if (message2 == null) {
            message2 = realm.createObject(Message2.class, messageId); // to primary key
            message2.setDate2(DateFormatter.now());
            message2.setSenderId(number);
            message2.setBody(body);
            message2.markMissed(true);
            message2.setNotificationId(defaultNotificationId());
        } else {
            message2.setBody(body);
            message2.setDate2(DateFormatter.now());
        }
        realm.insertOrUpdate(message2);

    }

    /**
     * Upserts a regular message and takes its notification id from its conversation. Example: if
     * sender A's newest direct row has id 7, a new message from A gets 7; a first message from B
     * gets the default id. isMissed is never written here, so a new row keeps false and an
     * existing row keeps whatever flag it had.
     */
    public static void save(String senderId, String groupId, String body, String messageId, boolean isGroup, Realm realm) {
        int notificationId = 0;
        if (isGroup) {
            // The lookup runs before this message's row is created or updated, so the newest
            // earlier row decides the id.
            Message2 messages = findLatestGroup(groupId, realm);
            notificationId = messages != null ? messages.getNotificationId() : defaultNotificationId();
        } else {
            Message2 messages = findLatestSender(senderId, realm);
            notificationId = messages != null ? messages.getNotificationId() : defaultNotificationId();
        }

        Message2 message2 = realm.where(Message2.class).equalTo("messageId", messageId).findFirst();
        if (message2 == null) {
            message2 = realm.createObject(Message2.class, messageId); // to primary key
        }
        message2.setDate2(DateFormatter.now());
        message2.setSenderId(senderId);
        message2.setGroupId(groupId);
        message2.setGroup(isGroup);
        message2.setBody(body);
        message2.setNotificationId(notificationId);

        realm.insertOrUpdate(message2);

    }

    /**
     * Copies the live results into an ArrayList, newest first.
     */
    public static ArrayList<Message2> findMissed(Realm realm) {
        return new ArrayList<>(realm.where(Message2.class).
                equalTo("isMissed", true).
                sort("date", Sort.DESCENDING).findAll());
    }

    /**
     * Keeps at most one missed row per senderId, then sorts by date, newest first.
     */
    public static ArrayList<Message2> findMissedBySender(Realm realm) {
        return new ArrayList<>(realm.where(Message2.class).
                equalTo("isMissed", true).
                distinct("senderId").
                sort("date", Sort.DESCENDING).findAll());
    }

    /**
     * Keeps at most one row per threadId, limited to rows that are not missed.
     */
    public static ArrayList<Message2> findUnreadThreads(Realm realm) {
        return new ArrayList<>(realm.where(Message2.class).
                distinct("threadId").and().
                equalTo("isMissed", false).
                sort("date", Sort.DESCENDING).findAll());
    }

    public static ArrayList<Message2> findAllByDate(Realm realm) {
        return new ArrayList<>(realm.where(Message2.class).sort("date", Sort.DESCENDING).findAll());
    }

    /**
     * Counts every row, missed ones included.
     */
    public static int countAll(Realm realm) {
        return realm.where(Message2.class).findAll().size();
    }

    /**
     * Joins a sender's direct, non-missed messages, newest first, one per line; trim drops the
     * final newline. On Android N and later each line is just the text; on older versions it is
     * prefixed with the contact's display number. Example: "hi" followed later by "yo" gives "yo",
     * a newline, then "hi".
     */
    public static String buildSenderHistory(String senderId, Realm realm) {
        ArrayList<Message2> messages = new ArrayList<>(
                (realm.where(Message2.class).equalTo("senderId", senderId).
                        and().isEmpty("groupId").
                        and().equalTo("isMissed", false).findAll()).sort("date", Sort.DESCENDING));
        StringBuilder stringBuilder = new StringBuilder();
        for (Message2 message : messages) {
            Contact2 user = Contact2.findByNumber(message.getSenderId2(), realm);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){

                stringBuilder.append(message.getText());
            }else{
                stringBuilder.append(user.getDisplayNumber() + ": " + message.getText());
            }
            stringBuilder.append("\n");
        }
        return stringBuilder.toString().trim();
    }

    /**
     * Removes a sender's direct, non-missed messages and cancels their shared notification. The id
     * is read before deleteAllFromRealm because deleted objects can no longer be read. With no
     * match it returns without cancelling anything.
     */
    public static void deleteSenderMessages(String senderId, Realm realm) {

        Message2 value = realm.where(Message2.class).equalTo("senderId", senderId).equalTo("isMissed", false).and().isEmpty("groupId").findFirst();
        if (value == null) {
            return;
        }
        int notificationId = value.getNotificationId();
        realm.where(Message2.class).
                equalTo("senderId", senderId).equalTo("isMissed", false).and().isEmpty("groupId").findAll().deleteAllFromRealm();

        NotificationHelper.cancelNotification(notificationId);
    }

    /**
     * Same pattern for a group, but there is no isMissed filter, so missed rows in the group are
     * deleted too.
     */
    public static void deleteGroupMessages(String groupId, Realm realm) {
        Message2 value = realm.where(Message2.class).equalTo("groupId", groupId).findFirst();
        if (value == null) {
            return;
        }
        int notificationId = value.getNotificationId();
        realm.where(Message2.class).equalTo("groupId", groupId).findAll().deleteAllFromRealm();
        NotificationHelper.cancelNotification(notificationId);
    }


    /**
     * Takes the last row of an unsorted result, so "last" follows the results' own order, not the
     * date. Returns an empty string when the sender has no direct, non-missed rows.
     */
    public static String lastTextFromSender(String number, Realm realm) {
        RealmResults<Message2> messages = realm.where(Message2.class).equalTo("senderId", number).
                and().isEmpty("groupId").
                and().equalTo("isMissed", false).findAll();
        if (messages.isEmpty()) {
            return "";
        }
        Message2 message = messages.get(messages.size() - 1);
        if (message == null) {
            return "";
        }
        return message.getText();
    }

    /**
     * Each line is prefixed with the contact's display number when isVisible is true, otherwise
     * with the raw user number. Lines are newest first, missed rows are included, and the trailing
     * newline is trimmed.
     */
    public static String buildGroupHistory(String groupId, Realm realm) {
        ArrayList<Message2> messages = new ArrayList<>(
                (realm.where(Message2.class).equalTo("groupId", groupId).findAll()).
                        sort("date", Sort.DESCENDING));
        StringBuilder stringBuilder = new StringBuilder();
        for (Message2 groupMessage : messages) {
            Contact2 user = Contact2.findByNumber(groupMessage.getSenderId2(), realm);
            stringBuilder.append((user.isVisible() ? user.getDisplayNumber() : user.getUserNumber()) +
                    ": " +
                    groupMessage.getText());
            stringBuilder.append("\n");
        }
        return stringBuilder.toString().trim();
    }

    public static String lastGroupText(String groupId, Realm realm) {
        // last(null) returns null on an empty result instead of throwing; the check below turns
        // that into an empty string. Otherwise the result is "name: text", with name chosen as in
        // buildGroupHistory.
        Message2 message2 = realm.where(Message2.class).equalTo("groupId", groupId).findAll().last(null);
        StringBuilder stringBuilder = new StringBuilder();
        if (message2 != null) {
            Contact2 user = Contact2.findByNumber(message2.getSenderId2(), realm);
            stringBuilder.append(user.isVisible() ? user.getDisplayNumber() : user.getUserNumber());
            stringBuilder.append(": " + message2.getText());
            return stringBuilder.toString().trim();
        }

        return "";
    }

    /**
     * Newest row of the group, or null; save uses it to pick the group's notification id.
     */
    private static Message2 findLatestGroup(String groupId, Realm realm) {

        return realm.where(Message2.class).equalTo("groupId", groupId).sort("date", Sort.DESCENDING).findFirst();

    }

    /**
     * Newest direct row from the number, missed or not, or null.
     */
    private static Message2 findLatestSender(String number, Realm realm) {

        return realm.where(Message2.class).
                equalTo("senderId", number).
                and().isEmpty("groupId").
                sort("date", Sort.DESCENDING).findFirst();

    }

    /**
     * Used when a conversation has no rows yet, and for every new missed message.
     */
    private static int defaultNotificationId() {

        return DialogUtils.getDefaultNotificationId();

    }

    
    // Lets a Realm proxy subclass set up its object context
    public Message2() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Opens the default Realm and queues an asynchronous transaction that deletes every missed
     * row. The transaction body gets its own Realm, and try-with-resources closes this thread's
     * instance once the work is queued, so the method returns before the deletion finishes.
     */
    public static void deleteMissed() {

        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.
                            where(Message2.class).
                            equalTo("isMissed", true).findAll().deleteAllFromRealm();
                }
            });
        }

    }

    public void setMissed(boolean value) {
        this.isMissed = value;
    }

    public void assignNotificationId(int value) {
        this.notificationId = value;
    }

    public void assignDate(Date value) {
        this.date = value;
    }

    public void assignGroup(boolean value) {
        this.isGroup = value;
    }

    public void assignBody(String value) {
        this.body = value;
    }

    public void assignSenderId(String value) {
        this.senderId = value;
    }

    public void assignGroupId(String value) {
        this.groupId = value;
    }

    public String getBody() {
        return this.body;
    }

    public String getSenderIdValue() {
        return this.senderId;
    }

    public String getGroupIdValue() {
        return this.groupId;
    }

    public Date getDateValue() {
        return this.date;
    }

    public int getNotificationIdValue() {
        return this.notificationId;
    }

    public boolean isGroupValue() {
        return this.isGroup;
    }

    public boolean isMissed() {
        return this.isMissed;
    }

    public String getThreadId() {
        return this.threadId;
    }

    // Members ring callers use (under the name UnreadMessage); each delegates to the getter named in its body.
    public String getSenderId() { return getSenderId2(); }

    public String getGroupId() { return getGroupId3(); }

    public Date getDate() { return getDate2(); }
}
