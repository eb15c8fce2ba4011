/*
 * Stores chat messages in Realm and provides static helpers that write, query, summarise and
 * delete them. The writers saveMessage and upsertMessage look a record up by its primary key and
 * create it if it is absent, so they must run inside a write transaction. Queries sort by
 * creationDate, newest first, and filter on senderId, groupId, threadId and isMissed. The
 * transcript builders join message text with sender names from Contact2. The two delete-by-thread
 * methods read a notification id from a matching record and cancel that notification once the
 * records are removed. Every static method that takes a Realm falls back to
 * Realm.getDefaultInstance() when it is null.
 */
package app.model;

import android.os.Build;

import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.bluetooth.NotificationHelper;

import io.realm.RealmResults;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.Sort;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;
import java.util.Date;

/**
 * Message record. The writers below look up by messageId before creating, so each id maps to one
 * record. The read* getters go through getMessageBody() to getThreadId(), which return the
 * fields, so an override of those accessors changes what every read* method returns.
 */
public class ChatMessage2 extends RealmObject {

  /**
   * Primary key passed to createObject; both writers query it first, so a second call with the
   * same id updates the record instead of failing on a duplicate key.
   */
  @PrimaryKey
  private String messageId;
  /**
   * Raw stored text; readers normally see it through readMessageText, which converts it for
   * display.
   */
  private String messageBody;

  private String senderId;

  private String groupId;

  private Date creationDate;

  private boolean isMissed;

  /**
   * Key for grouping threads in getLatestPerThread. upsertMessage sets it to groupId for group
   * messages and to senderId otherwise; saveMessage always uses senderId.
   */
  private String threadId;

  private boolean isGroup;
  /**
   * Shared within a thread, because upsertMessage copies it from the thread's newest record. This
   * lets the delete methods cancel a single id for the whole thread.
   */
  private int notificationId;

  public ChatMessage2() {
    // Managed proxies set up their Realm state here
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }

  public void updateIsGroup(boolean isGroup) {
    ChatMessage2 chatMessage=this;
    chatMessage.setIsGroup(isGroup);
  }

  public Date readCreationDate() {
    ChatMessage2 chatMessage=this;
    return chatMessage.getCreationDate();
  }

  public void updateCreationDate(Date creationDate) {
    ChatMessage2 chatMessage=this;
    chatMessage.setCreationDate(creationDate);
  }

  public int readNotificationId() {
    ChatMessage2 chatMessage=this;
    return chatMessage.getNotificationId();
  }

  public void updateNotificationId(int notificationId) {
    ChatMessage2 chatMessage=this;
    chatMessage.setNotificationId(notificationId);
  }

  /**
   * The body goes through DialogUtils.toDisplayText, so this can differ from the stored
   * messageBody. Use getMessageBody() for the raw value.
   */
  public String readMessageText() {
    ChatMessage2 chatMessage=this;
    String messageText= DialogUtils.toDisplayText(chatMessage.getMessageBody());
    return messageText;
  }

  public void updateMessageBody(String messageBody) {
    ChatMessage2 chatMessage=this;
    chatMessage.setMessageBody(messageBody);
  }

  public String readSenderId() {
  ChatMessage2 chatMessage=this;
    return chatMessage.getSenderId();
  }

  public void updateSenderId(String senderId) {
    ChatMessage2 chatMessage=this;
    chatMessage.setSenderId(senderId);
  }

  public String readGroupId() {
    ChatMessage2 chatMessage=this;
    return chatMessage.getGroupId();
  }

  public void updateGroupId(String groupId) {
    ChatMessage2 chatMessage=this;
    chatMessage.setGroupId(groupId);
  }

  public boolean readIsMissed() {
    ChatMessage2 chatMessage=this;
    return chatMessage.isMissed();
  }

  private void updateIsMissed(boolean isMissed) {
    ChatMessage2 chatMessage=this;
    chatMessage.setIsMissed(isMissed);
  }

  /**
   * Inserts or updates by messageId. A null realm is replaced by Realm.getDefaultInstance(). A new record gets the
   * sender, body, current date, isGroup true and a fresh notification id. An existing record only
   * has its body and date refreshed, keeping its sender, group flag and notification id.
   */
  public static void saveMessage(String messageId, String messageBody, String senderId, Realm realm) {
    if ( realm== null) {
      realm = Realm.getDefaultInstance();
    }

    ChatMessage2 chatMessage=realm.where(ChatMessage2.class).equalTo("messageId",messageId).findFirst();
    if (chatMessage==null) {
      chatMessage = realm.createObject(ChatMessage2.class, messageId);
      chatMessage.updateCreationDate(DateFormatter.now());
      chatMessage.updateSenderId(senderId);
      chatMessage.updateMessageBody(messageBody);
      chatMessage.updateIsGroup(true);
      chatMessage.setThreadId(senderId);
      chatMessage.updateNotificationId(getDefaultNotificationId());
    }
    else {
      chatMessage.updateMessageBody(messageBody);
      chatMessage.updateCreationDate(DateFormatter.now());
    }
    // Writes the managed object back by primary key; like createObject, this needs an open write
    // transaction on the realm.
    realm.insertOrUpdate(chatMessage);
  }
  /**
   * Deletes every record whose isMissed is true, inside an async transaction. With a null realm, a
   * default instance is opened for the recursive call and closed by try-with-resources when that
   * call returns.
   */
  public static void markAllAsMissed(Realm realm) {
    if(realm==null) {
      try (Realm own = Realm.getDefaultInstance()) {
        markAllAsMissed(own);
        return;
      }
    }
    // executeTransactionAsync runs the deletion on a background Realm, so the records may still be
    // visible when this method returns.
    realm.executeTransactionAsync(new Realm.Transaction() {
      @Override
      public void execute(Realm realm) {
        realm.where(ChatMessage2.class)
            .equalTo("isMissed", true)
            .findAll().deleteAllFromRealm();
      }
    });
  }
  /**
   * Unlike saveMessage, this overwrites sender, group, flag, thread and notification id even when
   * the record already exists.
   */
  public static void upsertMessage(String senderId, String groupId, String commentText,String messageId,boolean isGroup, Realm realm) {
    if(realm==null) {
      realm=Realm.getDefaultInstance();
    }
    // The notification id is taken from the thread's newest record before this one is written.
    // Example: if group "g1" has a newest record with id 7, the new message also gets 7; with no
    // prior record in the thread, a fresh id from getDefaultNotificationId is used.
    int notificationId;
    if (isGroup) {
      ChatMessage2 chatMessage2 = findLatestGroupMessage(groupId,realm);
      notificationId=(chatMessage2 != null)?chatMessage2.readNotificationId():getDefaultNotificationId();
    }
    else {
      ChatMessage2 chatMessage2 = findLatestSenderMessage(senderId,realm);
      notificationId=(chatMessage2 != null)?chatMessage2.readNotificationId():getDefaultNotificationId();
    }

    ChatMessage2 chatMessage=realm.where(ChatMessage2.class).equalTo("messageId",messageId).findFirst();

    if (chatMessage==null) {
      chatMessage = realm.createObject(ChatMessage2.class,messageId);
    }

    // Every field is set on both new and existing records, so resending a messageId moves it to
    // the thread and notification id computed above.
    chatMessage.updateCreationDate(DateFormatter.now());
    chatMessage.updateSenderId(senderId);
    chatMessage.updateGroupId(groupId);
    chatMessage.updateIsGroup(isGroup);
    chatMessage.setThreadId(isGroup ? groupId : senderId);
    chatMessage.updateMessageBody(commentText);
    chatMessage.updateNotificationId(notificationId);
    realm.insertOrUpdate(chatMessage);

  }
  /**
   * The results are copied into an ArrayList of managed objects. The list stops updating live with
   * the Realm, but its elements stay tied to it.
   */
  public static ArrayList<ChatMessage2> getMissedCalls(Realm realm) {
    if(realm==null) {
      realm=Realm.getDefaultInstance();
    }
    return new ArrayList<ChatMessage2>(realm.where(ChatMessage2.class).equalTo("isMissed",true)
        .sort("creationDate", Sort.DESCENDING).findAll());
  }

  /**
   * distinct("senderId") keeps one missed record per sender, then orders the survivors newest
   * first.
   */
  public static ArrayList<ChatMessage2> getMissedCallsDistinctSenders(Realm realm) {
    if(realm==null) {
      realm=Realm.getDefaultInstance();
    }
    return new ArrayList<ChatMessage2>(realm.where(ChatMessage2.class).equalTo("isMissed",true)
        .distinct("senderId")
        .sort("creationDate", Sort.DESCENDING).findAll());
  }
  /**
   * Returns one unmissed record per threadId, ordered newest first.
   */
  public static ArrayList<ChatMessage2> getLatestPerThread(Realm realm) {
    if(realm==null) {
      realm=Realm.getDefaultInstance();
    }
    return new ArrayList<ChatMessage2>(realm.where(ChatMessage2.class).distinct("threadId").and().equalTo("isMissed",false)
        .sort("creationDate", Sort.DESCENDING).findAll());
  }
  public static ArrayList<ChatMessage2> getAllMessages(Realm realm) {
    if(realm==null) {
      realm=Realm.getDefaultInstance();
    }
    return new ArrayList<ChatMessage2>(realm.where(ChatMessage2.class).sort("creationDate", Sort.DESCENDING).findAll());
  }
  public static int countMessages(Realm realm) {
    if(realm==null) {
      try (Realm own = Realm.getDefaultInstance()) {
        return countMessages(own);
      }
    }
    return realm.where(ChatMessage2.class).findAll().size();
  }
  public static String buildSenderTranscript(String senderId, Realm realm) {
    if(realm==null) {
      try (Realm own = Realm.getDefaultInstance()) {
        return buildSenderTranscript(senderId, own);
      }
    }
    // Selects direct messages only: an empty groupId excludes group messages, and missed entries
    // are left out.
    RealmResults<ChatMessage2> sortedQuery = realm.where(ChatMessage2.class)
                                          .equalTo("senderId", senderId).and().isEmpty("groupId").and().equalTo("isMissed",false).findAll();
    ArrayList<ChatMessage2> messages = new ArrayList<ChatMessage2>(sortedQuery.sort("creationDate", Sort.DESCENDING));
    StringBuilder stringBuilder = new StringBuilder();
    Contact2 contact = null;
    for (ChatMessage2 message : messages) {
      contact = Contact2.findById(message.readSenderId(), null);
      // From Android N onward, only the text is appended. Older versions prefix each line with the
      // display name of the Contact2 found by the message's sender id.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) stringBuilder.append(message.readMessageText()); else stringBuilder.append(contact.getDisplayName() + ": " + message.readMessageText());
      stringBuilder.append("\n");
    }
    // trim removes the trailing newline, so a sender with no matching messages yields "".
    return stringBuilder.toString().trim();
  }

  /**
   * Removes a sender's unmissed direct messages and cancels the notification id of the first
   * match. Example: sender "s1" with two such records sharing id 12 loses both records, and
   * notification 12 is cancelled.
   */
  public static void deleteUnmissedFromSender(String senderId, Realm realm) {
    if(realm==null) {
      realm=Realm.getDefaultInstance();
      ChatMessage2 chatMessage2=realm.where(ChatMessage2.class).equalTo("senderId",senderId).and().equalTo("isMissed",false).and().isEmpty("groupId").findFirst();
      if (chatMessage2==null) { realm.close(); return; }
      // The id is read before the delete because the record is gone afterwards.
      final int notificationId=chatMessage2.readNotificationId();
      // On the Realm.getDefaultInstance() instance, the delete runs in the first callback and the cancel in the
      // second. With a caller's realm (else branch), both run inline in that order.
      realm.executeTransactionAsync(new Realm.Transaction() {
        @Override
        public void execute(Realm transaction) {
          transaction.where(ChatMessage2.class).equalTo("senderId",senderId).equalTo("isMissed",false).and().isEmpty("groupId").findAll().deleteAllFromRealm();
        }
      }, new Realm.Transaction.OnSuccess() {
        @Override
        public void onSuccess() {
          NotificationHelper.cancelNotification(notificationId);
        }
    });
      realm.close();
  }
  else {
      ChatMessage2 chatMessage2=realm.where(ChatMessage2.class).equalTo("senderId",senderId).equalTo("isMissed",false).and().isEmpty("groupId").findFirst();
      if (chatMessage2==null) return;
      final int notificationId=chatMessage2.readNotificationId();
      // Uses the same filter as the findFirst above, so the cancelled id belongs to one of the
      // removed records; the caller's realm must be in a write transaction.
      realm.where(ChatMessage2.class).equalTo("senderId",senderId).equalTo("isMissed",false).and().isEmpty("groupId").findAll().deleteAllFromRealm();
      NotificationHelper.cancelNotification(notificationId);
    }
  }

  /**
   * Same flow as deleteUnmissedFromSender, but it matches every record with this groupId, missed
   * or not.
   */
  public static void deleteGroupMessages(String groupId, Realm realm) {
    if(realm==null) {
      realm=Realm.getDefaultInstance();
      ChatMessage2 chatMessage2=realm.where(ChatMessage2.class).equalTo("groupId",groupId).findFirst();
      if (chatMessage2==null) { realm.close(); return; }
      final int notificationId=chatMessage2.readNotificationId();
      realm.executeTransactionAsync(new Realm.Transaction() {
        @Override
        public void execute(Realm transaction) {
          transaction.where(ChatMessage2.class).equalTo("groupId",groupId).findAll().deleteAllFromRealm();
        }
      }, new Realm.Transaction.OnSuccess() {
        @Override
        public void onSuccess() {
          NotificationHelper.cancelNotification(notificationId);
        }
      });
      realm.close();
    }
    else {
      ChatMessage2 chatMessage2=realm.where(ChatMessage2.class).equalTo("groupId",groupId).findFirst();
      if (chatMessage2==null) return;
      final int notificationId=chatMessage2.readNotificationId();
      realm.where(ChatMessage2.class).equalTo("groupId",groupId).findAll().deleteAllFromRealm();
      NotificationHelper.cancelNotification(notificationId);
    }
  }

  /**
   * Text of the newest unmissed direct message from the sender, or "" when there is none.
   */
  public static String getLatestSenderMessage(String senderId, Realm realm) {
    if(realm==null) {
      try (Realm own = Realm.getDefaultInstance()) {
        return getLatestSenderMessage(senderId, own);
      }
    }
    ChatMessage2 message=realm.where(ChatMessage2.class)
                                          .equalTo("senderId", senderId).and().isEmpty("groupId").and().equalTo("isMissed",false)
                                          .sort("creationDate", Sort.DESCENDING).findFirst();

    if (message!=null)
    {
      return (message.readMessageText());
    }
    else
    {
      return "";
    }
  }

  /**
   * Lists all messages of the group, missed ones included, newest first. Each line is "name:
   * text", using the contact's display name if it has one and its fallback name otherwise.
   */
  public static String buildGroupTranscript(String groupId, Realm realm) {
    if(realm==null) {
      try (Realm own = Realm.getDefaultInstance()) {
        return buildGroupTranscript(groupId, own);
      }
    }
    RealmResults<ChatMessage2> sortedQuery = realm.where(ChatMessage2.class)
                                          .equalTo("groupId", groupId).findAll();
    ArrayList<ChatMessage2> messages = new ArrayList<ChatMessage2>(sortedQuery.sort("creationDate", Sort.DESCENDING));
    StringBuilder stringBuilder = new StringBuilder();
    for (ChatMessage2 message : messages) {
      Contact2 contact = Contact2.findById(message.readSenderId(), null);
      stringBuilder.append((contact.hasDisplayName() ? contact.getDisplayName() : contact.getFallbackName()) + ": " + message.readMessageText());
      stringBuilder.append("\n");
    }
    return stringBuilder.toString().trim();
  }

  /**
   * Formats the single newest group message like one line of buildGroupTranscript; returns "" when
   * the group has no records.
   */
  public static String getLatestGroupMessage(String groupId, Realm realm) {
    if(realm==null) {
      try (Realm own = Realm.getDefaultInstance()) {
        return getLatestGroupMessage(groupId, own);
      }
    }
    ChatMessage2 message=realm.where(ChatMessage2.class)
        .equalTo("groupId", groupId).sort("creationDate", Sort.DESCENDING).findFirst();
    StringBuilder stringBuilder = new StringBuilder();
    Contact2 contact=null;
    if (message!=null)
    {
      contact=Contact2.findById(message.readSenderId(),null);
      return stringBuilder.append((contact.hasDisplayName() ? contact.getDisplayName() : contact.getFallbackName()) + ": " + message.readMessageText()).toString().trim();
    }
    else
    {
      return "";
    }
  }

  /**
   * Used by upsertMessage to inherit a notification id; missed records count as well.
   */
  private static ChatMessage2 findLatestGroupMessage(String groupId, Realm realm) {
    if (realm==null) {
      realm=Realm.getDefaultInstance();
    }
    return realm.where(ChatMessage2.class).equalTo("groupId",groupId).sort("creationDate", Sort.DESCENDING).findFirst();
  }

  /**
   * Direct-message counterpart of findLatestGroupMessage: only records with an empty groupId are
   * considered, whatever their isMissed value.
   */
  private static ChatMessage2 findLatestSenderMessage(String senderId, Realm realm) {
    if (realm==null) {
      realm=Realm.getDefaultInstance();
    }
    ChatMessage2 result = realm.where(ChatMessage2.class)
                                         .equalTo("senderId", senderId).and().isEmpty("groupId")
                                       .sort("creationDate", Sort.DESCENDING).findFirst();
    return (result);
  }

  private static int getDefaultNotificationId() {
    return DialogUtils.newNotificationId();
  }

  public void setNotificationId(int notificationId) {
    this.notificationId = notificationId;
  }

  public void setCreationDate(Date creationDate) {
    this.creationDate = creationDate;
  }

  public void setIsMissed(boolean isMissed) {
    this.isMissed = isMissed;
  }

  public void setIsGroup(boolean isGroup) {
    this.isGroup = isGroup;
  }

  public void setMessageBody(String messageBody) {
    this.messageBody = messageBody;
  }

  public void setSenderId(String senderId) {
    this.senderId = senderId;
  }

  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }

  private void setThreadId(String threadId) {
    this.threadId = threadId;
  }

  public String getMessageBody() {
    return messageBody;
  }

  public String getSenderId() {
    return senderId;
  }

  public String getGroupId() {
    return groupId;
  }

  public Date getCreationDate() {
  return creationDate;
  }

  public int getNotificationId() {
    return notificationId;
  }

  public boolean isMissed() {
    return isMissed;
  }

  public boolean isGroup() {
    return isGroup;
  }

  public String getThreadId() {
    return threadId;
  }
}
