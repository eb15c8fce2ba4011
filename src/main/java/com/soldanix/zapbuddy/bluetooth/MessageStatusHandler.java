/*
 * Turns incoming JSON arrays of status objects into StatusModel lists, sorts them by message time,
 * sends a delete status back for each one that has a status message id, then splits them into
 * non-group and group lists for processStatusUpdates and processGroupStatuses. Each path takes
 * some status types aside for AppLockManager and the registered listeners, and applies the rest to
 * Realm in one async transaction whose success callback notifies listeners and posts EventBus
 * events. The static senders build outgoing statuses (read receipts, socket activity, call and
 * signup notices) and serialize them to JSON. That JSON goes to MessageService through an intent,
 * or is saved as Draft records when the service can't be started. Instance state is the lazily
 * created singleton and its listeners set.
 */
package com.soldanix.zapbuddy.bluetooth;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.soldanix.zapbuddy.AppUtilities.AppEvents;
import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.ListUtils;
import com.soldanix.zapbuddy.Calling.ActiveCall;
import com.soldanix.zapbuddy.Calling.MTSCallService;
import com.soldanix.zapbuddy.MyApplication;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.Services.MessageService;
import com.soldanix.zapbuddy.TabsActivity;
import com.soldanix.zapbuddy.callbacks.GroupListCallback;
import com.soldanix.zapbuddy.model.ChatMessage;
import com.soldanix.zapbuddy.model.MessageModel;
import com.soldanix.zapbuddy.model.StatusModel;
import com.soldanix.zapbuddy.model.UpdateModel;
import com.soldanix.zapbuddy.protocol.ProtocolCodes;

import app.model.CallLog;
import app.model.Message;
import app.model.ChatThread;
import app.model.Contact;
import app.model.Contact2;
import app.model.Draft;
import app.model.Group;
import app.model.GroupMember;
import app.model.UserProfile;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Incoming handling runs through the singleton because it uses the listeners set. Outgoing helpers
 * are static and need no instance.
 */
public class MessageStatusHandler
{
   /**
    * Set on the first getInstance call and kept for the life of the process.
    */
   private static MessageStatusHandler instance = null;

   /**
    * Creates the instance and its listeners set together, so notifyListeners can iterate without a
    * null check as long as the instance comes from here.
    */
   public static MessageStatusHandler getInstance()
   {
      if (instance == null)
      {
         instance = new MessageStatusHandler();
         instance.listeners = new HashSet<GroupListCallback>();
      }

      return instance;
   }

   /**
    * Callbacks that receive status lists through onGroups. A callback must not add or remove
    * listeners from inside onGroups, because changing a HashSet while it is iterated throws
    * ConcurrentModificationException.
    */
   public HashSet<GroupListCallback> listeners;


   private static final String TAG = "m";

   // sort by message time
   private ArrayList<StatusModel> sortByValue(ArrayList<StatusModel> statuses)
   {
      Collections.sort(statuses, new Comparator<StatusModel>()
      {
         @Override
         public int compare(StatusModel o1, StatusModel o2)
         {
            return compareStatuses(o1, o2);
         }


         public int compareStatuses(StatusModel s1, StatusModel s2)
         {
            // A status with no time compares as equal to every other status, so its position
            // depends on where the sort meets it.
            if (TextUtils.isEmpty(s1.getMsgTime()) || TextUtils.isEmpty(s2.getMsgTime()))
            {
               return 0;
            }
            else
            {
               return s1.getMsgTime().compareTo(s2.getMsgTime());
            }
         }

      });

      return statuses;
   }

   /**
    * The order matters: parse, sort, send deletes for the whole batch, then split on the group
    * flag. Each half is processed only if it is non-empty. Every exception inside is caught and
    * printed, so this body never passes the declared JSONException to callers.
    */
   public void handleStatusJson(JSONArray jsonArray) throws JSONException
   {
      try
      {
         ArrayList<StatusModel> statuses = parseStatusArray(jsonArray);
         statuses = sortByValue(statuses);
         // Deletes go out for every parsed status with a status message id, before any handler
         // decides whether it recognises the type.
         sendDeleteStatuses(statuses);
         ArrayList<StatusModel> pending = filterPending(statuses);
         ArrayList<StatusModel> processed = filterProcessed(statuses);

         if (!pending.isEmpty())
         {
            processStatusUpdates(pending);
         }

         if (!processed.isEmpty())
         {
            processGroupStatuses(processed);
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   /**
    * Builds one read status per model, addressed back to its sender. It sends the batch with
    * caching enabled, then marks the same message ids as seen in Realm.
    */
   public static void sendReadReceipts(ArrayList<MessageModel> messageModels)
   {
      ArrayList<StatusModel> statuses = new ArrayList<>();
      for (MessageModel model : messageModels)
      {
         statuses.add(buildReadStatus(model.getSenderId(), model.isGroupMsg(), model.getGroupId(), model.getMsgId()));
      }

      if (!statuses.isEmpty())
      {
         sendStatuses(statuses, true);
         markMessagesRead(statuses);
      }
   }

   public static void sendReadReceiptsForMessages(ArrayList<Message> chatMessages)
   {
      ArrayList<StatusModel> statuses = new ArrayList<>();
      for (Message message : chatMessages)
      {
         // Non-group messages get an empty group id, which buildReadStatus ignores when the group
         // flag is false.
         String groupId = message.getGroup() == null ? "" : message.getGroup().getGroupId();
         // The sender's getPhoto() value becomes the single receiver of the read status, the same
         // field this file uses as a contact's number elsewhere.
         statuses.add(buildReadStatus(message.getSender().getPhoto(), message.isGroupMessage(), groupId, message.getMessageId()));
      }

      if (!statuses.isEmpty())
      {
         sendStatuses(statuses, true);
         markMessagesRead(statuses);
      }
   }

   /**
    * Group messages get a group status carrying the group id. Direct messages get a recipient
    * status with an empty last argument. Both name the own contact's getPhoto() value as sender
    * and numberToAdd as the only receiver.
    */
   private static StatusModel buildReadStatus(String numberToAdd, boolean isGroupMsg, String groupId, String msgId)
   {
      ArrayList<String> receivers = new ArrayList<>();
      receivers.add(numberToAdd);

      StatusModel statusModel = null;
      if (isGroupMsg)
      {
         statusModel = StatusModel.createGroupStatus(ProtocolCodes.MessageStatus.MBMessageStatusMessageRead, msgId, groupId, Contact2.findOwnContact(null).getPhoto(), receivers);
      }
      else
      {
         statusModel = StatusModel.createRecipientStatus(ProtocolCodes.MessageStatus.MBMessageStatusMessageRead, Contact2.findOwnContact(null).getPhoto(), receivers, msgId, "");
      }
      return statusModel;
   }

   /**
    * Runs in an async transaction. Each status id is looked up as a stored Message, flagged seen
    * and written back, so the ids must belong to messages already in Realm.
    */
   private static void markMessagesRead(final ArrayList<StatusModel> statuses)
   {
      Realm statusRealm = Realm.getDefaultInstance();
      statusRealm.executeTransactionAsync(new Realm.Transaction()
      {
         @Override
         public void execute(Realm realm)
         {
            for (StatusModel statusModel : statuses)
            {
               Message messages = Message.findByMessageId(statusModel.getMsgId(), realm);

               messages.setSeen(true);
               realm.insertOrUpdate(messages);
            }
         }
      });
      statusRealm.close();
   }

   /**
    * Removes the Draft record matching each status's message id and body. Both processing paths
    * call it for the statuses that match the "101" filter.
    */
   private void updateStatusDetails(final ArrayList<StatusModel> statuses)
   {
      Realm statusRealm = Realm.getDefaultInstance();
      statusRealm.executeTransactionAsync(new Realm.Transaction()
      {
         @Override
         public void execute(Realm realm)
         {
            for (StatusModel statusModel : statuses)
            {
               Draft.deleteDraft(statusModel.getMsgId(), statusModel.getStatusBody(), realm);
            }
         }
      });
      statusRealm.close();
   }

   /**
    * Works in stages: drafts matching the "101" type, then types handled outside Realm, then the
    * two socket types, then one Realm transaction for the rest. Only serverStatuses are removed
    * from the list, so "101" and socket statuses also reach the transaction switch.
    */
   private void processStatusUpdates(final ArrayList<StatusModel> statuses)
   {
      ArrayList<String> idFilter = new ArrayList<>();
      idFilter.add("101");
      // ListUtils.filterByTypes picks statuses whose type matches one of these strings. These
      // statuses stay in statuses after this step.
      final ArrayList<StatusModel> ackStatuses = ListUtils.filterByTypes(idFilter, statuses);
      if (!ackStatuses.isEmpty())
      {
         updateStatusDetails(ackStatuses);
      }

      ArrayList<String> serverStatusFilter = new ArrayList<>();
      serverStatusFilter.add("600");
      serverStatusFilter.add("700");
      serverStatusFilter.add("750");
      serverStatusFilter.add("800");
      serverStatusFilter.add("810");
      serverStatusFilter.add("4100");
      final ArrayList<StatusModel> serverStatuses = ListUtils.filterByTypes(serverStatusFilter, statuses);
      // Removing these keeps them out of the socket filter and the Realm transaction below.
      statuses.removeAll(serverStatuses);
      ArrayList<StatusModel> callingStatuses = new ArrayList<>();
      // Only the two named types get special handling here. Every other type from the server
      // filter is collected into callingStatuses.
      for (StatusModel statusModel : serverStatuses)
      {
         switch (statusModel.getStatusIdType())
         {
            case MBMessageStatusFeatureNotSupported:
               break;
            case MBMessageStatusSocketReconnect:
               // Asks MessageService to reconnect through an action string; nothing is written to
               // Realm for this status.
               Intent intent = new Intent(MyApplication.getContext(), MessageService.class);
               intent.setAction("com.soldanix.zapbuddy.RECONNECT_SOCKET");
               MyApplication.getContext().startService(intent);
               break;
            default:
               callingStatuses.add(statusModel);
               break;
         }
      }

      if (!callingStatuses.isEmpty())
      {
         // These statuses never touch the database: they are stored in AppLockManager and handed
         // straight to the listeners.
         AppLockManager.getInstance().storeStatuses(callingStatuses);
         notifyListeners(callingStatuses);
      }

      ArrayList<String> socketStatusFilter = new ArrayList<>();
      socketStatusFilter.add("2100");
      socketStatusFilter.add("2200");
      ArrayList<StatusModel> socketStatuses = ListUtils.filterByTypes(socketStatusFilter, statuses);
      if (!socketStatuses.isEmpty())
      {
         for (StatusModel statusModel : socketStatuses)
         {
            // For each socket status sent by anyone other than the own contact, that sender's data
            // and state are cleared and listeners get the whole socketStatuses list. Two such
            // statuses in one batch therefore notify listeners twice with the same list.
            if (!statusModel.getSenderId().equalsIgnoreCase(Contact2.findOwnContact(null).getPhoto()))
            {
               AppLockManager.getInstance().clearUserData(statusModel.getSenderId());
               AppLockManager.getInstance().clearUserState(statusModel.getSenderId());
               notifyListeners(socketStatuses);
            }
         }

         // All socket statuses are stored, including any sent by the own contact.
         AppLockManager.getInstance().storeStatuses(socketStatuses);
      }

      // Returning here avoids opening a Realm instance when the filters have emptied the list.
      if (statuses.isEmpty())
      {
         return;
      }

      // Declared final so both the success and the error callbacks can close it once the async
      // transaction finishes.
      final Realm statusRealm = Realm.getDefaultInstance();
      statusRealm.executeTransactionAsync(
         new Realm.Transaction()
         {
            @Override
            public void execute(Realm realm)
            {
               // Every handler below writes through this transaction's realm, so all changes for
               // the batch commit together or not at all. Types without a case are skipped.
               for (StatusModel statusModel : statuses)
               {
                  switch (statusModel.getStatusIdType())
                  {
                     case MBMessageStatusUserOnline:
                        handleUserOnline(statusModel, realm);
                        break;

                     case MBMessageStatusUserOffline:
                        handleUserOffline(statusModel, realm);
                        break;
                     case MBMessageStatusSent:
                        handleSentStatus(statusModel, realm);
                        break;
                     case MBMessageStatusUnsendMessage:
                        handleDeletedMessage(statusModel, realm);
                        break;
                     case MBMessageStatusReceivedFromUser:
                        handleReceivedStatus(statusModel, realm);
                        break;
                     case MBMessageStatusMessageRead:
                        handleReadStatus(statusModel, realm);
                        break;

                     case MBMessageStatusAccountDeleted:
                        handleAccountDeleted(statusModel, realm);
                        break;

                     case MBMessageStatusMissedCall:
                        handleMissedCall(statusModel, realm);
                        break;
                     case MBMessageAppVersionOutdated:
                        handleAppVersion(statusModel, realm);
                        break;

                     case MBMessageStatusDeviceChanged:
                        handleDeviceChanged(statusModel, realm);
                        break;
                     case MBMessageStatusAccountCreated:
                        handleContactInfo(statusModel, realm);
                        break;
                  }
               }
            }
         }, new Realm.Transaction.OnSuccess()
         {
            @Override
            public void onSuccess()
            {
               // Runs after commit. Listeners get the statuses that went through the transaction,
               // then the follow-ups that show notifications, log out or refresh screens run
               // outside the transaction.
               notifyListeners(statuses);
               for (StatusModel statusModel : statuses)
               {
                  switch (statusModel.getStatusIdType())
                  {
                     case MBMessageStatusUnsendMessage:
                        handleUnsendNotice(statusModel);
                        break;

                     case MBMessageStatusAccountDeleted:
                     // Both account events share the logout check, which acts only when
                     // AppLockManager reports no login.
                     case MBMessageStatusDeviceChanged:
                        handleAccountChange(statusModel);
                        break;

                     case MBMessageStatusMissedCall:
                        org.greenrobot.eventbus.EventBus.getDefault().post(new AppEvents.CallHistoryChangedEvent());
                        org.greenrobot.eventbus.EventBus.getDefault().post(new AppEvents.ClearLogEvent());
                        break;

                     case MBMessageStatusAccountCreated:
                        org.greenrobot.eventbus.EventBus.getDefault().post(new AppEvents.ChatListRefreshEvent(true));
                        break;
                  }
               }
               statusRealm.close();
            }
         }, new Realm.Transaction.OnError()
         {
            @Override
            public void onError(Throwable error)
            {
               statusRealm.close();
            }
         });
   }

   /**
    * Builds a ChatMessage holding only the message id and group id, and passes it to
    * NotificationHelper so the notification for that message can be updated.
    */
   private void handleUnsendNotice(StatusModel statusModel)
   {
      ChatMessage messageModel = new ChatMessage();
      messageModel.setMsgId(statusModel.getMsgId());
      messageModel.setGroupId(statusModel.getGroupId());
      NotificationHelper.notifyMessage(messageModel, MyApplication.getContext());
   }

   /**
    * Does nothing while AppLockManager still reports a login. Otherwise it cancels notifications,
    * deletes the Firebase instance id on a worker thread and returns to the main screen.
    */
   private void handleAccountChange(StatusModel statusModel)
   {
      if (!AppLockManager.getInstance().isLoggedIn())
      {
         NotificationHelper.cancelAllNotifications();
         new Thread(new Runnable()
         {
            @Override
            public void run()
            {
               try
               {
                  // deleteInstanceId does blocking I/O and throws IOException, so it runs on its
                  // own thread, and a failure is only printed.
                  FirebaseInstanceId.getInstance().deleteInstanceId();
               }
               catch (IOException e)
               {
                  e.printStackTrace();
               }
            }
         }).start();
         // Logout starts right away and does not wait for the instance id deletion to finish.
         TabsActivity.logoutToMain();
      }
   }

   /**
    * Clears preferences and deletes every object in the given realm. The preference clear happens
    * at once, so if the transaction later fails, the Realm data rolls back but the preferences
    * stay cleared.
    */
   private void resetLocalData(Realm realm)
   {
      PreferenceStore.clearAll();
      realm.deleteAll();
   }

   /**
    * Local data is wiped only when the device change concerns the current user; statuses about
    * other users are ignored.
    */
   private void handleDeviceChanged(StatusModel statusModel, Realm realm)
   {
      if (!statusModel.isForCurrentUser())
      {
         return;
      }

      resetLocalData(realm);
   }

   /**
    * When the deleted account is the current user, all local data is wiped. For anyone else, the
    * contact is reset instead: profile location and image are cleared, the linked address-book
    * entry is unlinked, the cached AppLockManager data is removed, and the user is marked as
    * having left each stored group.
    */
   private void handleAccountDeleted(StatusModel statusModel, Realm realm)
   {
      if (statusModel.isForCurrentUser())
      {
         resetLocalData(realm);
      }
      else
      {
         Contact2 contactInfo = Contact2.findByNumber(statusModel.getSenderId(), realm);
         // A status about an unknown number changes nothing, not even the AppLockManager caches.
         if (contactInfo == null)
         {
            return;
         }

         UserProfile.clearLocation(contactInfo.getPhoto(), realm);
         UserProfile.clearProfileImage(contactInfo.getPhoto(), realm);
         // The address-book entry is kept but its link to the user is cleared, so it shows as a
         // plain contact.
         Contact smartContact = Contact.findByUserNumber(contactInfo.getPhoto(), realm);
         if (smartContact != null)
         {
            smartContact.updateUser(null);
            realm.insertOrUpdate(smartContact);
         }

         contactInfo.resetOwnContact();
         realm.insertOrUpdate(contactInfo);

         AppLockManager.getInstance().removeContactData(contactInfo.getPhoto());
         AppLockManager.getInstance().removeContactImage(contactInfo.getPhoto());
         AppLockManager.getInstance().removeContactLocation(contactInfo.getPhoto());
         AppLockManager.getInstance().updateStatusText(contactInfo.getPhoto(), null);
         AppLockManager.getInstance().updateDisplayName(contactInfo.getPhoto(), null);

         // Every stored group is checked, and only groups where this number has a member record
         // are changed. The member's owner and admin flags are dropped along with the joined flag.
         for (Group group : Group.listGroups(realm))
         {
            GroupMember groupMember = GroupMember.findMember(contactInfo.getPhoto(), group.getGroupId(), realm);
            if (groupMember != null)
            {
               groupMember.setLeft(true);
               groupMember.setJoined(false);
               groupMember.setGroupOwner(false);
               groupMember.setAdmin(false);
               realm.insertOrUpdate(groupMember);
            }
         }

         // Posted from inside the transaction body, before the commit.
         org.greenrobot.eventbus.EventBus.getDefault().post(new AppEvents.ChatListRefreshEvent(true));
      }
   }

   /**
    * Matches the new account to address-book contacts by the tail of its number. The found entries
    * are linked to a Contact2 built from the friend detail JSON, then name, image and location
    * updates are requested.
    */
   private void handleContactInfo(StatusModel statusModel, Realm realm)
   {
      // query for contacts

      String many = "";
      // Numbers of 13 or more characters use their last 9, and numbers of 8 to 12 characters use
      // their last 8. For example, "1234567890123" gives "567890123" and "1234567890" gives
      // "34567890".
      if (statusModel.getSenderId().length() >= 13)
      {
         many = statusModel.getSenderId().substring(Math.max(statusModel.getSenderId().length() - 9, 0));
      }
      else if (statusModel.getSenderId().length() >= 8)
      {
         many = statusModel.getSenderId().substring(Math.max(statusModel.getSenderId().length() - 8, 0));
      }

      // Numbers shorter than 8 characters leave many as "", so they are dropped here.
      if (many.length() < 8)
      {
         return;
      }

      ArrayList<Contact> contacts = Contact.findAllByNumber(many, realm);
      if (contacts.isEmpty())
      {
         return;
      }

      try
      {
         // One Contact2 is built and linked to every matching contact. Its nickname is overwritten
         // on each pass, so the last contact's display name wins. The unread count rises once for
         // each contact that had no linked user before.
         JSONObject jsonObject = new JSONObject(statusModel.getFriendDetail());
         Contact2 contactInfo = Contact2.fromJson(jsonObject, realm);
         for (Contact contact : contacts)
         {
            contactInfo.setNickname(contact.getDisplayName());
            if (contact.getUser() == null)
            {
               contactInfo.incrementUnreadCount();
            }

            contact.updateUser(contactInfo);
            realm.insertOrUpdate(contactInfo);
            realm.insertOrUpdate(contact);

         }

         // The updates ask for data about the new contact and the own number together. They are
         // only dispatched while the contact is not archived.
         ArrayList<String> loadNumbers = new ArrayList<>();
         loadNumbers.add(contactInfo.getPhoto());
         loadNumbers.add(Contact2.findOwnContact(null).getPhoto());
         if (!contactInfo.isArchived())
         {
            UpdateModel nameUpdates = UpdateModel.buildUpdate(ProtocolCodes.UpdateType.MTSUpdateFriendsName, loadNumbers, "", "");
            UpdateModel imageUpdates = UpdateModel.buildUpdate(ProtocolCodes.UpdateType.MTSUpdateFriendsImage, loadNumbers, "", "");
            UpdateModel locationUpdates = UpdateModel.buildUpdate(ProtocolCodes.UpdateType.MTSUpdateFriendsLocation, loadNumbers, "", "");

            ArrayList<UpdateModel> updateModels = new ArrayList<>();
            updateModels.add(nameUpdates);
            updateModels.add(imageUpdates);
            updateModels.add(locationUpdates);

            UpdateProcessor.dispatchUpdates(updateModels, true);
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   /**
    * The own contact is skipped. Last seen comes from the status time, or is cleared when the time
    * is empty. Cached AppLockManager data for the sender is then dropped.
    */
   private void handleUserOffline(StatusModel statusModel, Realm realm)
   {
      Contact2 contactInfo = Contact2.findByNumber(statusModel.getSenderId(), realm);
      if (contactInfo != null && !contactInfo.isMe())
      {
         if (!TextUtils.isEmpty(statusModel.getMsgTime()))
         {
            contactInfo.setLastSeen(DateFormatter.parseTimestampToDate(statusModel.getMsgTime()));
         }
         else
         {
            contactInfo.setLastSeen(null);
         }
         realm.insertOrUpdate(contactInfo);

         AppLockManager.getInstance().removeContactData(statusModel.getSenderId());
      }
   }

   /**
    * Sets last seen the same way as handleUserOffline, and skips the own contact as it does.
    */
   private void handleUserOnline(StatusModel statusModel, Realm realm)
   {
      Contact2 contactInfo = Contact2.findByNumber(statusModel.getSenderId(), realm);
      if (contactInfo != null && !contactInfo.isMe())
      {
         if (!TextUtils.isEmpty(statusModel.getMsgTime()))
         {
            contactInfo.setLastSeen(DateFormatter.parseTimestampToDate(statusModel.getMsgTime()));
         }
         else
         {
            contactInfo.setLastSeen(null);
         }
         realm.insertOrUpdate(contactInfo);

         if (!AppLockManager.getInstance().getBlockedNumbers().contains(statusModel.getSenderId()))
         {
            AppLockManager.getInstance().addBlockedNumber(statusModel.getSenderId());
         }
      }
   }

   /**
    * Only messages already stored are updated: the message is marked sent and the parsed status
    * time is stored as its seen date.
    */
   private void handleSentStatus(StatusModel statusModel, Realm realm)
   {
      Message chatMessage = realm.where(Message.class).equalTo("messageId", statusModel.getMsgId()).findFirst();
      if (chatMessage != null)
      {
         chatMessage.setSent(true);
         chatMessage.setSeenDate(DateFormatter.parseTimestamp(statusModel.getMsgTime()));

         realm.insertOrUpdate(chatMessage);
      }
   }

   /**
    * The media file is deleted before the body is replaced, because for image and video messages
    * the body is what names the file. The message then becomes a text message flagged unsent, with
    * a localized placeholder body.
    */
   private void handleDeletedMessage(StatusModel statusModel, Realm realm)
   {
      Message chatMessage = realm.where(Message.class).equalTo("messageId", statusModel.getMsgId()).findFirst();
      if (chatMessage != null)
      {
         if (chatMessage.isImageOrVideo())
         {
            MediaStorage.deleteFile(chatMessage.getBody());
         }

         chatMessage.setMessageType(ProtocolCodes.MessageType.MBMessageTypeText.getValue());
         chatMessage.setUnsent(true);
         chatMessage.setBody(MyApplication.getContext().getString(R.string.message_has_been_deleted));

         realm.insertOrUpdate(chatMessage);
      }
   }

   /**
    * Delivery implies sending, so both flags are set along with the receive date.
    */
   private void handleReceivedStatus(StatusModel statusModel, Realm realm)
   {
      Message chatMessage = realm.where(Message.class).equalTo("messageId", statusModel.getMsgId()).findFirst();
      if (chatMessage != null)
      {
         chatMessage.setSent(true);
         chatMessage.setDelivered(true);
         chatMessage.setReceiveDate(DateFormatter.parseTimestamp(statusModel.getMsgTime()));

         realm.insertOrUpdate(chatMessage);
      }
   }

   /**
    * Sent and delivered are always set. The seen flag and its date are applied only when the
    * read-receipts setting is on.
    */
   private void handleReadStatus(StatusModel statusModel, Realm realm)
   {
      Message chatMessage = realm.where(Message.class).equalTo("messageId", statusModel.getMsgId()).findFirst();
      if (chatMessage != null)
      {
         chatMessage.setSent(true);
         chatMessage.setDelivered(true);
         if (AppSettings.getInstance().isReadReceipts())
         {
            chatMessage.setSeen(true);
            chatMessage.setSentDate(DateFormatter.parseTimestamp(statusModel.getMsgTime()));
         }
         else
         {
            chatMessage.setStarred(false);
         }
         realm.insertOrUpdate(chatMessage);
      }
   }

   /**
    * Records a missed call as a chat message keyed by the call uuid. If a message with that uuid
    * already exists, nothing happens, so repeated statuses for one call produce one entry and one
    * call-log upsert.
    */
   private void handleMissedCall(StatusModel statusModel, Realm realm)
   {
      Message chatMessage = Message.findByMessageId(statusModel.getUuid(), null);

      if (chatMessage != null)
      {
         return;
      }

      MessageModel msg = new MessageModel();
      msg.setGroupMsg(false);
      msg.setMsgId(statusModel.getUuid());
      msg.setSenderId(statusModel.getSenderId());
      // The status's video flag is stored through setForwarded, and the body is the localized
      // missed video or voice call text.
      msg.setForwarded(statusModel.isVideo());
      msg.setMsgTime(statusModel.getMsgTime());
      msg.setMsgType(ProtocolCodes.MessageType.MBMessageTypeMissedCall.getValue());

      if (statusModel.isVideo())
      {
         msg.setMsgBody(MyApplication.getContext().getResources().getString(R.string.ChatView_missed_video_call));
      }
      else
      {
         msg.setMsgBody(MyApplication.getContext().getResources().getString(R.string.ChatView_missed_voice_call));
      }

      Message message = new Message().createFromMediaMessage(msg, realm);
      realm.insertOrUpdate(message); // add message

      // The direct-chat thread is keyed by sender and receiver numbers, with an empty group id.
      // The call log is then updated from the same status.
      ChatThread.upsertThreadDeferred(message.getSender().getPhoto(), message.getReceiver().getPhoto(), "", message, realm);
      CallLog.upsertFromCalling(statusModel, realm);

      // The sticky ActiveCall event is the call currently ringing or running. MTSCallService is
      // told about the miss only when that call exists, is not connected and has the same uuid.
      ActiveCall call = org.greenrobot.eventbus.EventBus.getDefault().getStickyEvent(ActiveCall.class);

      if (call == null)
      {
         return;
      }

      if (call.isConnected())
      {
         return;
      }

      if (call.getUuid().equalsIgnoreCase(statusModel.getUuid()))
      {
         Intent intent = new Intent(MyApplication.getContext(), MTSCallService.class);
         intent.putExtra("uuid", statusModel.getUuid());
         intent.setAction("CALL_MISSED");
         MyApplication.getContext().startService(intent);
      }
   }

   /**
    * Both versions are compared as integers. For example, a current "41" and a received "42" mark
    * an update as required, store "42" and log out. A non-numeric value throws
    * NumberFormatException, which aborts the whole Realm transaction for the batch.
    */
   private void handleAppVersion(StatusModel statusModel, Realm realm)
   {
      int receivedVersion = Integer.parseInt(statusModel.getAppVersion());
      int currentVersion = Integer.parseInt(DialogUtils.getAppVersion());

      if (currentVersion < receivedVersion)
      {
         AppLockManager.getInstance().setUpdateRequired(true);
         AppLockManager.getInstance().setRequiredVersion(String.valueOf(receivedVersion));
         TabsActivity.logoutToMain();
      }
   }

   /**
    * Listeners are called on whatever thread calls this method, which includes the async
    * transaction's success callback.
    */
   private void notifyListeners(ArrayList<StatusModel> statuses)
   {
      for (GroupListCallback callback : listeners)
      {
         callback.onGroups(statuses);
      }
   }

   /**
    * Public entry for statuses that are already parsed. The caller's list is changed, because
    * processGroupStatuses removes the server-filtered statuses from it.
    */
   public void handleUpdates(ArrayList<StatusModel> statuses)
   {
      processGroupStatuses(statuses);
   }

   /**
    * Same staging as processStatusUpdates, but with a shorter server filter and no socket
    * handling. Inside the transaction, statuses for groups that are not stored locally are
    * skipped.
    */
   private void processGroupStatuses(final ArrayList<StatusModel> statuses)
   {
      ArrayList<String> idFilter = new ArrayList<>();
      idFilter.add("101");
      final ArrayList<StatusModel> ackStatuses = ListUtils.filterByTypes(idFilter, statuses);
      if (!ackStatuses.isEmpty())
      {
         updateStatusDetails(ackStatuses);
      }

      ArrayList<String> serverStatusFilter = new ArrayList<>();
      serverStatusFilter.add("700");
      serverStatusFilter.add("750");
      serverStatusFilter.add("800");
      serverStatusFilter.add("810");
      final ArrayList<StatusModel> serverStatuses = ListUtils.filterByTypes(serverStatusFilter, statuses);
      // Removing these keeps them out of the Realm transaction; they are only stored and passed to
      // listeners.
      statuses.removeAll(serverStatuses);

      if (!serverStatuses.isEmpty())
      {
         AppLockManager.getInstance().storeStatuses(serverStatuses);
         notifyListeners(serverStatuses);
      }

      if (statuses.isEmpty())
      {
         return;
      }

      final Realm statusRealm = Realm.getDefaultInstance();
      statusRealm.executeTransactionAsync(
         new Realm.Transaction()
         {
            @Override
            public void execute(Realm realm)
            {
               for (StatusModel statusModel : statuses)
               {
                  Group group = Group.findGroup(statusModel.getGroupId(), null);

                  if (group == null)
                  {
                     continue;
                  }
                  // ordinals of ProtocolCodes.MessageStatus; the group event ones are mapped in toGroupMessageType
                  switch (statusModel.getStatusIdType().ordinal())
                  {
                     // The cases are enum ordinals, so reordering ProtocolCodes.MessageStatus
                     // changes routing here, in the success callback, in toGroupMessageType and in
                     // sendStatus.
                     case 1:
                        handleMessageTimestamp(statusModel, realm);
                        break;
                     case 39:
                        handleDeletedMessage(statusModel, realm);
                        break;
                     case 23:
                        handleGroupOwnerChanged(statusModel, realm);
                        break;
                     case 21:
                        handleAdminAdded(statusModel, realm);
                        break;
                     case 22:
                        handleAdminRemoved(statusModel, realm);
                        break;
                     case 17:
                        handleGroupJoined(statusModel, realm);
                        break;
                     case 18:
                     case 19:
                     case 29:
                        handleGroupLeft(statusModel, realm);
                        break;
                     case 20:
                        handleGroupDeleted(statusModel, realm);
                        break;
                     case 25:
                        handleCallStarted(statusModel, realm);
                        break;
                     case 3:
                        handleCallEnded(statusModel, realm);
                        break;
                     case 24:
                        handleGroupUserAdded(statusModel, realm);
                        break;
                  }
               }
            }
         }, new Realm.Transaction.OnSuccess()
         {
            @Override
            public void onSuccess()
            {
               // Listeners get the remaining statuses. Each membership-changing ordinal then posts
               // its own ChatsClearedEvent, so a batch of three such statuses posts three events.
               notifyListeners(statuses);
               for (StatusModel statusModel : statuses)
               {
                  switch (statusModel.getStatusIdType().ordinal())
                  {
                     case 24:
                     case 23:
                     case 21:
                     case 22:
                     case 17:
                     case 18:
                     case 19:
                     case 29:
                     case 20:
                        org.greenrobot.eventbus.EventBus.getDefault().post(new AppEvents.ChatsClearedEvent());
                        break;

                     case 39:
                        handleUnsendNotice(statusModel);
                        break;
                  }
               }
               statusRealm.close();
            }
         }, new Realm.Transaction.OnError()
         {
            @Override
            public void onError(Throwable error)
            {
               statusRealm.close();
            }
         });
   }

   /**
    * Adds a system message for a group event and bumps the group thread's unread count. The
    * one-element MessageModel list exists only because ChatThread.incrementUnreadCounts takes a
    * list.
    */
   private void saveGroupEventMessage(StatusModel statusModel, Realm realm)
   {

      MessageModel model = new MessageModel();
      model.setGroupMsg(statusModel.isGroupMsg());
      model.setMsgId(statusModel.getMsgId());
      model.setGroupId(statusModel.getGroupId());
      model.setSenderId(statusModel.getSenderId());
      model.setMsgTime(statusModel.getMsgTime());
      ArrayList<MessageModel> models = new ArrayList<>();
      models.add(model);

      // toGroupMessageType returns null for statuses outside its mapped ordinals. Every caller in
      // this file is reached only through one of those mapped ordinals in the transaction switch.
      ProtocolCodes.MessageType messageType = toGroupMessageType(statusModel.getStatusId());

      Message message = new Message().createFromGroupEvent(statusModel, messageType, realm);

      // Group threads are keyed by group id alone, so sender and receiver are passed as empty
      // strings.
      ChatThread.upsertThreadDeferred("", "", statusModel.getGroupId(), message, realm);
      ChatThread.incrementUnreadCounts(models, realm);
   }

   /**
    * The time is read with Long.parseLong instead of DateFormatter, so a non-numeric time throws
    * and aborts the batch's transaction.
    */
   private void handleMessageTimestamp(StatusModel statusModel, Realm realm)
   {
      Message message = Message.findByMessageId(statusModel.getMsgId(), realm);

      if (message != null)
      {
         message.setSent(true);
         message.setSeenDate(Long.parseLong(statusModel.getMsgTime()));

         realm.insertOrUpdate(message);
      }
   }

   /**
    * The sender loses its owner and admin flags. Then the user named in getLevel is made owner,
    * unless that user is muted, has no member record or already owns the group. Only a real change
    * records the group owner and adds the event message, so a repeated status adds no second chat
    * entry.
    */
   private void handleGroupOwnerChanged(StatusModel statusModel, Realm realm)
   {
      GroupMember self = GroupMember.findMember(statusModel.getSenderId(), statusModel.getGroupId(), realm);
      if (self != null)
      {
         self.setAdmin(false);
         self.setGroupOwner(false);

         realm.insertOrUpdate(self);
         // verify left
         for (GroupMember groupMember : GroupMember.findLeftMembers(statusModel.getGroupId(), realm))
         {
            if (!groupMember.hasLeft() && !groupMember.isJoined())
            {
               groupMember.setLeft(true);
               groupMember.setJoined(false);
               groupMember.setAdmin(false);
               groupMember.setGroupOwner(false);
               realm.insertOrUpdate(groupMember);
            }
         }
      }

      // generate contact if it doesn't exist
      String userNumber = statusModel.getLevel();// in case of owner, the new owner is stored in level
      Contact2 user = Contact2.findByNumber(userNumber, realm);
      if (user == null)
      {
         // Creating the contact when it is missing lets the muted check below run without a null
         // check.
         user = Contact2.fromNumber(userNumber, realm);
      }

      if (user.isMuted())
      {
         return;
      }

      GroupMember member = GroupMember.findMember(userNumber, statusModel.getGroupId(), realm);
      if (member == null)
      {
         return;
      }

      if (member.isGroupOwner())
      {
         return;
      }

      member.setAdmin(false);
      member.setGroupOwner(true);
      realm.insertOrUpdate(member);

      // The group was found non-null in processGroupStatuses before this handler ran, so this
      // lookup is expected to succeed.
      Group group = Group.findGroup(statusModel.getGroupId(), realm);
      group.setOwnerId(userNumber);
      realm.insertOrUpdate(group);

      saveGroupEventMessage(statusModel, realm);
   }

   /**
    * Returns early when the member is already an admin, so a duplicate status adds no second event
    * message.
    */
   private void handleAdminAdded(StatusModel statusModel, Realm realm)
   {
      String userNumber = statusModel.getLevel();

      Contact2 user = Contact2.findByNumber(userNumber, realm);
      if (user == null)
      {
         user = Contact2.fromNumber(userNumber, realm);
      }

      if (user.isMuted())
      {
         return;
      }

      GroupMember member = GroupMember.findMember(userNumber, statusModel.getGroupId(), realm);
      if (member == null)
      {
         return;
      }

      if (member.isAdmin())
      {
         return;
      }

      member.setAdmin(true);
      realm.insertOrUpdate(member);

      saveGroupEventMessage(statusModel, realm);
   }

   /**
    * Returns early when the member is not an admin, then runs the same left-member check as
    * handleGroupOwnerChanged before recording the event.
    */
   private void handleAdminRemoved(StatusModel statusModel, Realm realm)
   {
      String userNumber = statusModel.getLevel();

      Contact2 user = Contact2.findByNumber(userNumber, realm);
      if (user == null)
      {
         user = Contact2.fromNumber(userNumber, realm);
      }

      if (user.isMuted())
      {
         return;
      }

      GroupMember member = GroupMember.findMember(userNumber, statusModel.getGroupId(), realm);
      if (member == null)
      {
         return;
      }

      if (!member.isAdmin())
      {
         return;
      }

      member.setAdmin(false);
      realm.insertOrUpdate(member);

      // verify left
      for (GroupMember groupMember : GroupMember.findLeftMembers(statusModel.getGroupId(), realm))
      {
         if (!groupMember.hasLeft() && !groupMember.isJoined())
         {
            groupMember.setLeft(true);
            groupMember.setJoined(false);
            groupMember.setAdmin(false);
            groupMember.setGroupOwner(false);
            realm.insertOrUpdate(groupMember);
         }
      }

      saveGroupEventMessage(statusModel, realm);
   }

   /**
    * A missing member record is created first. A member already joined stops here, so only a real
    * join flips the flags and adds the event message.
    */
   private void handleGroupJoined(StatusModel statusModel, Realm realm)
   {
      Contact2 user = Contact2.findByNumber(statusModel.getSenderId(), realm);
      if (user == null)
      {
         user = Contact2.fromNumber(statusModel.getSenderId(), realm);
      }

      if (user.isMuted())
      {
         return;
      }

      GroupMember member = GroupMember.findMember(statusModel.getSenderId(), statusModel.getGroupId(), realm);
      if (member == null)
      {
         member = GroupMember.createMember(statusModel.getSenderId(), statusModel.getGroupId(), realm);
         realm.insertOrUpdate(member);
      }

      if (member.isJoined())
      {
         return;
      }

      member.setJoined(true);
      member.setLeft(false);
      realm.insertOrUpdate(member);
      saveGroupEventMessage(statusModel, realm);
   }

   /**
    * Handles three ordinals. They share the same flag changes, and toGroupMessageType gives each
    * one its own message type.
    */
   private void handleGroupLeft(StatusModel statusModel, Realm realm)
   {
      Contact2 user = Contact2.findByNumber(statusModel.getSenderId(), realm);
      if (user == null)
      {
         user = Contact2.fromNumber(statusModel.getSenderId(), realm);
      }

      if (user.isMuted())
      {
         return;
      }

      GroupMember member = GroupMember.findMember(statusModel.getSenderId(), statusModel.getGroupId(), realm);

      if (member == null)
      {
         return;
      }

      // A member already marked as left stops here, which keeps repeated statuses from adding
      // duplicate event messages.
      if (member.hasLeft())
      {
         return;
      }

      member.setLeft(true);
      member.setJoined(false);
      member.setGroupOwner(false);
      member.setAdmin(false);
      realm.insertOrUpdate(member);
      saveGroupEventMessage(statusModel, realm);
   }

   /**
    * Every member returned by findLeftMembers is reset without checking its current state, then
    * one event message is saved.
    */
   private void handleGroupDeleted(StatusModel statusModel, Realm realm)
   {
      for (GroupMember groupMember : GroupMember.findLeftMembers(statusModel.getGroupId(), realm))
      {
         groupMember.setLeft(true);
         groupMember.setJoined(false);
         groupMember.setAdmin(false);
         groupMember.setGroupOwner(false);
         realm.insertOrUpdate(groupMember);
      }

      saveGroupEventMessage(statusModel, realm);
   }

   /**
    * isForCurrentUser does not depend on the loop variable, so either every receiver is handled or
    * none is. Each handled receiver with a member record is marked left and not joined, and a
    * BusEvent is posted once per receiver.
    */
   private void handleCallStarted(StatusModel statusModel, Realm realm)
   {
      for (String userNumber : statusModel.getReceiverIds())
      {
         if (!statusModel.isForCurrentUser())
         {
            continue;
         }

         GroupMember self = GroupMember.findMember(userNumber, statusModel.getGroupId(), realm);
         if (self != null)
         {
            self.setLeft(true);
            self.setJoined(false);

            realm.insertOrUpdate(self);
         }

         org.greenrobot.eventbus.EventBus.getDefault().post(new AppEvents.BusEvent());
      }
   }

   /**
    * For the current user, each receiver's member record is set to neither left nor joined. A
    * record is created when none exists.
    */
   private void handleCallEnded(StatusModel statusModel, Realm realm)
   {
      for (String userNumber : statusModel.getReceiverIds())
      {
         if (!statusModel.isForCurrentUser())
         {
            continue;
         }

         GroupMember self = GroupMember.findMember(userNumber, statusModel.getGroupId(), realm);
         if (self != null)
         {
            self.setLeft(false);
            self.setJoined(false);

            realm.insertOrUpdate(self);
         }
         else
         {
            self = GroupMember.createMember(userNumber, statusModel.getGroupId(), realm);
            realm.insertOrUpdate(self);
         }
      }
   }

   private void handleGroupUserAdded(StatusModel statusModel, Realm realm)
   {
      saveGroupEventMessage(statusModel, realm);
   }

   /**
    * Maps group-event ordinals to the message type stored by saveGroupEventMessage. Any other
    * status gives null.
    */
   private static ProtocolCodes.MessageType toGroupMessageType(int statusId)
   {
      ProtocolCodes.MessageStatus messageStatus = ProtocolCodes.MessageStatus.fromInt(statusId);
      switch (messageStatus.ordinal())
      {
         case 24:
            return ProtocolCodes.MessageType.MBMessageTypeGroupUserInvited;
         case 23:
            return ProtocolCodes.MessageType.MBMessageTypeGroupOwnerChanged;
         case 21:
            return ProtocolCodes.MessageType.MBMessageTypeGroupAdminAdded;
         case 22:
            return ProtocolCodes.MessageType.MBMessageTypeGroupAdminRemoved;
         case 17:
            return ProtocolCodes.MessageType.MBMessageTypeGroupJoined;
         case 18:
            return ProtocolCodes.MessageType.MBMessageTypeGroupLeft;
         case 19:
            return ProtocolCodes.MessageType.MBMessageTypeGroupDeclined;
         case 29:
            return ProtocolCodes.MessageType.MBMessageTypeGroupForcedLeft;
         case 20:
            return ProtocolCodes.MessageType.MBMessageTypeGroupDeleted;
      }

      return null;
   }


   // Sends a delete status for every status that carries a status message id
   private void sendDeleteStatuses(ArrayList<StatusModel> statuses)
   {
      ArrayList<StatusModel> deleteStatuses = new ArrayList<>();
      for (StatusModel statusModel : statuses)
      {
         if (!TextUtils.isEmpty(statusModel.getStatusMsgId()))
         {
            // Each delete status carries the status message id, the original message id and the
            // group flag. They are sent uncached, so they are dropped if the service can't be
            // started.
            deleteStatuses.add(StatusModel.createSelfStatus(ProtocolCodes.MessageStatus.MBMessageStatusDelete, statusModel.getStatusMsgId(), statusModel.getMsgId(), statusModel.isGroupMsg()));
         }
      }

      if (!deleteStatuses.isEmpty())
      {
         sendStatuses(deleteStatuses, false);
      }
   }

   /**
    * The whole list goes out as one JSON payload.
    */
   public static void sendStatuses(ArrayList<StatusModel> statuses, boolean doCache)
   {
      String json = DialogUtils.serializeStatuses(statuses);
      sendStatusJson(json, doCache);
   }

   /**
    * Only the listed ordinals are cached when the service can't be used. Every other status sent
    * this way is dropped in that case.
    */
   public static void sendStatus(StatusModel statusModel)
   {
      ArrayList<StatusModel> statusModels = new ArrayList<>();
      statusModels.add(statusModel);

      String json = DialogUtils.serializeStatuses(statusModels);
      // ordinals of ProtocolCodes.MessageStatus whose json is cached when it can't be sent
      switch (statusModel.getStatusIdType().ordinal())
      {
         case 39:
         case 5:
         case 7:
         case 33:
         case 32:
         case 31:
            sendStatusJson(json, true);
            break;
         default:
            sendStatusJson(json, false);
            break;
      }
   }

   // Caches status json if the service isn't active
   public static void sendStatusJson(String statusJson, boolean doCache)
   {
      // The intent carries the JSON and the cache flag, so MessageService also knows whether the
      // payload may be kept.
      if (canUseService())
      {
         Intent i = new Intent(MyApplication.getContext(), MessageService.class);
         i.setAction("com.soldanix.zapbuddy.SEND_DATA_SOCKET");
         i.putExtra("extra_is_status_json", true);
         i.putExtra("extra_do_json_cache", doCache);
         i.putExtra("extra_json", statusJson);
         MyApplication.getContext().startService(i);
      }
      else
      {
         // When doCache is false, nothing is kept and the status is lost.
         storeStatusJson(statusJson, doCache);
      }
   }

   /**
    * Below Android O, startService is allowed from the background, so the service can always be
    * used there. From O on, this requires a sticky BusEvent on the EventBus or the app being in
    * the foreground.
    */
   private static boolean canUseService()
   {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
      {
         return true;
      }

      if (org.greenrobot.eventbus.EventBus.getDefault().getStickyEvent(AppEvents.BusEvent.class) != null)
      {
         return true;
      }

      return DialogUtils.isForeground();
   }

   private static void storeStatusJson(String json, boolean doCache)
   {
      if (!doCache)
      {
         return;
      }

      // The JSON is parsed back into minimal models so each status can be saved as a Draft keyed
      // by its message id.
      ArrayList<StatusModel> models = parseStatuses(json);
      saveStatuses(models);
   }

   /**
    * Keeps msgId, statusId and the full object text as the body. A failure on any element ends
    * parsing and returns the statuses read before it.
    */
   private static ArrayList<StatusModel> parseStatuses(String statusJson)
   {
      ArrayList<StatusModel> models = new ArrayList<>();
      try
      {
         JSONArray jsonArray = new JSONArray(statusJson);
         for (int i = 0; i < jsonArray.length(); i++)
         {
            StatusModel statusModel = new StatusModel();
            statusModel.setMsgId(jsonArray.getJSONObject(i).getString("msgId"));
            statusModel.setStatusId(jsonArray.getJSONObject(i).getString("statusId"));
            statusModel.setStatusBody(jsonArray.getJSONObject(i).toString());
            models.add(statusModel);
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      return models;
   }

   /**
    * Saves each status as a Draft record in an async transaction, with the JSON text as its body.
    */
   private static void saveStatuses(final ArrayList<StatusModel> models)
   {
      Realm statusRealm = Realm.getDefaultInstance();
      statusRealm.executeTransactionAsync(new Realm.Transaction()
      {
         @Override
         public void execute(Realm realm)
         {
            for (StatusModel model : models)
            {
               Draft.saveDraftStatus(model.getMsgId(), model.getStatusId(), model.getStatusBody(), realm);
            }
         }
      });
      statusRealm.close();
   }

   private ArrayList<StatusModel> parseStatusArray(JSONArray messages)
   {
      ArrayList<StatusModel> models = new ArrayList<>();

      // The base time grows by i on each step, which gives every status a distinct, increasing
      // value. With a base of 1000, elements 0 to 3 get 1000, 1001, 1003 and 1006.
      long now = DateFormatter.now().getTime();
      for (int i = 0; i < messages.length(); i++)
      {
         try
         {
            now = now + i;
            // An element that fails to parse is skipped, but the base time still advances for it.
            StatusModel model = new StatusModel(messages.getJSONObject(i), now);
            models.add(model);
         }
         catch (JSONException e)
         {
            e.printStackTrace();
         }
      }

      return models;
   }

   /**
    * Selects direct statuses, those without the group flag, for processStatusUpdates.
    */
   public static ArrayList<StatusModel> filterPending(ArrayList<StatusModel> statuses)
   {
      ArrayList<StatusModel> pending = new ArrayList<>();
      for (StatusModel statusModel : statuses)
      {
         if (!statusModel.isGroupMsg())
         {
            pending.add(statusModel);
         }
      }

      return pending;
   }

   /**
    * Selects statuses with the group flag for processGroupStatuses. Together the two filters split
    * a list with no overlap.
    */
   public static ArrayList<StatusModel> filterProcessed(ArrayList<StatusModel> statuses)
   {
      ArrayList<StatusModel> processed = new ArrayList<>();
      for (StatusModel statusModel : statuses)
      {
         if (statusModel.isGroupMsg())
         {
            processed.add(statusModel);
         }
      }

      return processed;
   }

   /**
    * Does nothing until an own contact exists. The status is addressed to the user's own number
    * and uses the current milliseconds as its message id.
    */
   public static void sendSocketInactive()
   {
      if (Contact2.findOwnContact(null) == null)
      {
         return;
      }
      ArrayList<String> receivers = new ArrayList<>();
      receivers.add(Contact2.findOwnContact(null).getPhoto());
      sendStatus(StatusModel.createRecipientStatus(ProtocolCodes.MessageStatus.MBMessageStatusSocketInActive, Contact2.findOwnContact(null).getPhoto(), receivers, String.valueOf(System.currentTimeMillis()), ""));
   }

   public static void sendSocketActive()
   {
      if (Contact2.findOwnContact(null) == null)
      {
         return;
      }
      ArrayList<String> receivers = new ArrayList<>();
      receivers.add(Contact2.findOwnContact(null).getPhoto());
      sendStatus(StatusModel.createRecipientStatus(ProtocolCodes.MessageStatus.MBMessageStatusSocketActive, Contact2.findOwnContact(null).getPhoto(), receivers, String.valueOf(System.currentTimeMillis()), ""));
   }

   /**
    * The call uuid is the only receiver and the device id takes the message id slot.
    */
   public static void sendStopApns(ActiveCall call)
   {
      ArrayList<String> receivers = new ArrayList<>();
      receivers.add(call.getCallUuid());
      sendStatus(StatusModel.createRecipientStatus(ProtocolCodes.MessageStatus.MBMessageStatusStopAPNS, Contact2.findOwnContact(null).getPhoto(), receivers, AppLockManager.getInstance().getDeviceId(), ""));
   }

   /**
    * The account-created status is addressed to every non-muted user name. It is not sent here: it
    * is saved as a Draft status JSON for later delivery.
    */
   public static void sendAccountCreated()
   {
      ArrayList<String> numbers = new ArrayList<>();
      numbers.addAll(Contact.getNonMutedUserNames());
      final StatusModel statusModel = StatusModel.createRecipientStatus(ProtocolCodes.MessageStatus.MBMessageStatusAccountCreated, Contact2.findOwnContact(null).getPhoto(), numbers, AppLockManager.getInstance().getDeviceId(), "");

      Realm statusRealm = Realm.getDefaultInstance();
      statusRealm.executeTransactionAsync(new Realm.Transaction()
      {
         @Override
         public void execute(Realm realm)
         {
            String statusJson = DialogUtils.serializeStatus(statusModel);
            Draft.saveDraftStatus(statusModel.getMsgId(), statusModel.getStatusId(), statusJson, realm);
         }
      });
      statusRealm.close();

      // The new-signup flag is cleared right away and does not wait for the async save.
      PreferenceStore.setBoolean("defaults.key.new.signup", false);
   }

}
