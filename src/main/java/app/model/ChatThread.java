package app.model;

import android.text.TextUtils;

import com.soldanix.zapbuddy.MyApplication;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.AppUtilities.AppEvents;
import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.bluetooth.AppLockManager;
import com.soldanix.zapbuddy.model.MessageModel;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;
import java.util.Date;

public class ChatThread extends RealmObject {

    @PrimaryKey
    private String threadId;
    private int unreadCount;
    private Group group;
    private Message lastMessage;
    private Contact2 user;
    private Date lastActivity;


    public int getUnreadCount() {
        return getUnreadCountValue();
    }

    public void setUnreadCount(int unreadCount) {
        assignUnreadCount(unreadCount);
    }

    public Group getGroup() {
        return getGroupValue();
    }

    public void setGroup(Group group) {
        assignGroup(group);
    }

    public Contact2 getUser() {
        return getUserValue();
    }

    public boolean hasNoUser(){
        return getUserValue() == null;
    }

    public void setUser(Contact2 user) {
        assignUser(user);
    }

    public Message getLastMessage() {
        return getLastMessageValue();
    }

    public void setLastMessage(Message message) {
        assignLastMessage(message);
    }

    public Date getLastMessageDate() {
        return DateFormatter.adjustForClockSkew(getLastActivity());
    }

    public void setLastMessageDate(Date date) {
        assignLastMessageDate(date);
    }

    public String getDisplayTime() {

        if (getLastMessageDate() == null) {
            return "";
        } else if (DateFormatter.isToday(getLastMessageDate())) {
            return DateFormatter.formatDate(this.getLastMessageDate(), "hh:mm a").replace("am", "AM").replace("pm", "PM");
        } else if (DateFormatter.isYesterday(getLastMessageDate())) {
            return MyApplication.getContext().getString(R.string.yesterday);
        } else {
            return DateFormatter.formatDate(getLastMessageDate(), "dd/MM/yyyy");
        }
    }

    public static void updateForUser(final Contact2 user, Realm realm) {
        updateThread(user, null, null, realm);
    }

    public static void resetForUser(final Contact2 user, Realm realm) {
        if (realm == null) {
            Realm defaultRealm = Realm.getDefaultInstance();
            defaultRealm.executeTransaction(
                    new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            resetUserThread(user, realm);
                        }
                    }
            );
            defaultRealm.close();
        } else {
            resetUserThread(user, realm);
        }
    }

    private static void resetUserThread(Contact2 user, Realm realm)
    {
        ChatThread thread = (ChatThread) realm.where(ChatThread.class).equalTo("user.userNumber", user.getPhoto()).findFirst();
        thread.deleteFromRealm();
    }

    private static void resetGroupThread(Group group, Realm realm)
    {
        ChatThread thread = (ChatThread) realm.where(ChatThread.class).equalTo("group.groupId", group.getGroupId()).findFirst();
        thread.deleteFromRealm();
    }

    public static void updateForGroup(final Group group, Realm realm) {
        updateThread(null, group, null, realm);
    }

    public static void resetForGroup(final Group group, Realm realm) {
        if (realm == null) {
            Realm defaultRealm = Realm.getDefaultInstance();
            defaultRealm.executeTransaction(
                    new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            resetGroupThread(group, realm);
                        }
                    }
            );
            defaultRealm.close();
        } else {
            resetGroupThread(group, realm);
        }
    }

    public static void updateThread(final Contact2 user, final Group group, final Message message, Realm realm) {
        if (realm == null) {
            Realm defaultRealm = Realm.getDefaultInstance();
            defaultRealm.executeTransaction(
                    new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            applyThreadUpdate(user, group, message, realm);
                        }
                    }
            );
            defaultRealm.close();
        } else {
            applyThreadUpdate(user, group, message, realm);
        }
    }

    private static void applyThreadUpdate(Contact2 user, Group group, Message message, Realm realm)
    {
        ChatThread thread = null;
        if (group != null) {
            thread = (ChatThread) realm.where(ChatThread.class).equalTo("group.groupId", group.getGroupId()).findFirst();
        } else {
            thread = (ChatThread) realm.where(ChatThread.class).equalTo("user.userNumber", user.getPhoto()).findFirst();
        }
        if (thread == null) {
            return;
        }
        if (message != null) {
            thread.setLastMessage(Message.findByMessageId(message.getMessageId(), realm));
        } else {
            thread.setLastMessage((Message) null);
            thread.setUnreadCount(0);
        }
        thread.setLastMessageDate(DateFormatter.now());
        realm.insertOrUpdate(thread);
    }

    public static ChatThread upsertThread(String senderNumber, final String receiverNumber, String groupId, Message chatMessage, Realm realm) {
        ChatThread thread;

        if (!TextUtils.isEmpty(groupId)) {
            final Group group = (Group) realm.where(Group.class).equalTo("groupId", groupId).findFirst();
            thread = (ChatThread) realm.where(ChatThread.class).equalTo("threadId", groupId).findFirst();
            if (thread == null) {
                thread = realm.createObject(ChatThread.class, groupId);
                thread.setGroup(group);
                thread.setLastMessage(chatMessage);
                thread.setLastMessageDate(DateFormatter.now());
            } else {
                thread.setLastMessage(chatMessage);
                thread.setLastMessageDate(DateFormatter.now());
            }
            realm.insertOrUpdate(thread);
            return thread;
        } else {
            final Contact2 user;
            String senderId = senderNumber;
            if (senderNumber.equalsIgnoreCase(Contact2.findOwnContact(null).getPhoto())) {
                user = (Contact2) realm.where(Contact2.class).equalTo("userNumber", receiverNumber).findFirst();
                senderId = receiverNumber;
            } else {
                user = (Contact2) realm.where(Contact2.class).equalTo("userNumber", senderNumber).findFirst();
            }

            thread = (ChatThread) realm.where(ChatThread.class).equalTo("threadId", senderId).findFirst();
            if (thread == null) {
                thread = realm.createObject(ChatThread.class, senderId);
                thread.setUser(user);
                thread.setLastMessage(chatMessage);
                thread.setLastMessageDate(DateFormatter.now());
                thread.setUnreadCount(0);
            } else {
                thread.setLastMessage(chatMessage);
                thread.setLastMessageDate(DateFormatter.now());
            }

            realm.insertOrUpdate(thread);
            return thread;
        }
    }

    public static void upsertThreadDeferred(final String userNumber, final String peerNumber, final String groupId, final Message chatMessage, Realm realm) {
        if (realm == null) {
            Realm defaultRealm = Realm.getDefaultInstance();
            defaultRealm.executeTransaction(
                    new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            upsertThread(userNumber, peerNumber, groupId, chatMessage, realm);
                        }
                    }
            );
            defaultRealm.close();
        } else {
            upsertThread(userNumber, peerNumber, groupId, chatMessage, realm);
        }
    }

    public static ChatThread findByUser(String userNumber, Realm realm) {
        if (DialogUtils.isNotEmpty(userNumber)) {
            if (realm == null) {
                return (ChatThread) Realm.getDefaultInstance().where(ChatThread.class).equalTo("user.userNumber", userNumber).findFirst();
            } else {
                return (ChatThread) realm.where(ChatThread.class).equalTo("user.userNumber", userNumber).findFirst();
            }
        }
        return null;
    }

    public static ChatThread findByGroup(String groupId, Realm realm) {
        if (DialogUtils.isNotEmpty(groupId)) {
            if (realm == null) {
                return (ChatThread) Realm.getDefaultInstance().where(ChatThread.class).equalTo("group.groupId", groupId).findFirst();
            } else {
                return (ChatThread) realm.where(ChatThread.class).equalTo("group.groupId", groupId).findFirst();
            }
        }
        return null;
    }

    public static void incrementUnreadCounts(final ArrayList<MessageModel> messages, Realm realm) {
        if (realm == null) {
            Realm defaultRealm = Realm.getDefaultInstance();
            defaultRealm.executeTransactionAsync(
                    new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            applyModelUnreadIncrements(messages, realm);
                        }
                    }
            );
            defaultRealm.close();
        } else {
            applyModelUnreadIncrements(messages, realm);
        }
    }

    private static void applyModelUnreadIncrements(ArrayList<MessageModel> messages, Realm realm)
    {
        for (MessageModel model : messages) {
            if (model.isGroupMessage()) {
                ChatThread thread = findByGroup(model.getGroupId(), realm);
                if (thread == null) {
                    continue;
                }
                // Skip the thread that is currently open
                if (thread.getGroup().getGroupId().equalsIgnoreCase(AppLockManager.getInstance().getActiveGroupId())) {
                    continue;
                }
                thread.assignUnreadCount(thread.getUnreadCountValue() + 1);
                realm.insertOrUpdate(thread);
            } else {
                ChatThread thread = findByUser(model.getSenderNumber(), realm);
                if (thread == null) {
                    continue;
                }
                // Skip the thread that is currently open
                if (thread.getUser().getPhoto().equalsIgnoreCase(AppLockManager.getInstance().getActiveUserNumber())) {
                    continue;
                }
                thread.assignUnreadCount(thread.getUnreadCountValue() + 1);
                realm.insertOrUpdate(thread);
            }
        }
    }

    public static void clearUnreadForUser(final String number, Realm realm) {
        if (realm == null) {
            Realm.getDefaultInstance().executeTransactionAsync(
                    new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            ChatThread thread = findByUser(number, realm);
                            if (thread != null) {
                                thread.setUnreadCount(0);
                                realm.insertOrUpdate(thread);
                            }
                        }
                    },
                    new Realm.Transaction.OnSuccess() {
                        @Override
                        public void onSuccess() {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new AppEvents.ChatsClearedEvent());
                        }
                    }
            );
        } else {
            ChatThread thread = findByUser(number, realm);
            if (thread != null) {
                thread.setUnreadCount(0);
                realm.insertOrUpdate(thread);
            }
            org.greenrobot.eventbus.EventBus.getDefault().post(new AppEvents.ChatsClearedEvent());
        }
    }

    public static void clearUnreadForGroup(final String groupId, Realm realm) {
        if (realm == null) {
            Realm.getDefaultInstance().executeTransactionAsync(
                    new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            ChatThread thread = findByGroup(groupId, realm);
                            if (thread != null) {
                                thread.setUnreadCount(0);
                                realm.insertOrUpdate(thread);
                            }
                        }
                    },
                    new Realm.Transaction.OnSuccess() {
                        @Override
                        public void onSuccess() {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new AppEvents.ChatsClearedEvent());
                        }
                    }
            );
        } else {
            ChatThread thread = findByGroup(groupId, realm);
            if (thread != null) {
                thread.setUnreadCount(0);
                realm.insertOrUpdate(thread);
            }
            org.greenrobot.eventbus.EventBus.getDefault().post(new AppEvents.ChatsClearedEvent());
        }
    }

    public static int countUnreadThreads() {
        return Realm.getDefaultInstance().where(ChatThread.class).greaterThan("unreadCount", 0).findAll().size();
    }

    public ChatThread() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }


    public void assignUnreadCount(int unreadCount){
        this.unreadCount = unreadCount;
    }

    public void assignGroup(Group group){
        this.group = group;
    }

    public void assignLastMessage(Message lastMessage){
        this.lastMessage = lastMessage;
    }

    public void assignUser(Contact2 user){
        this.user = user;
    }

    public void assignLastMessageDate(Date lastMessageDate){
        this.lastActivity = lastMessageDate;
    }

    // Field accessors used by the Realm proxy

    public String getThreadId() {
        return threadId;
    }

    public int getUnreadCountValue() {
        return unreadCount;
    }

    public Group getGroupValue() {
        return group;
    }

    public Contact2 getUserValue() {
        return user;
    }

    public Message getLastMessageValue() {
        return lastMessage;
    }

    public Date getLastActivity() {
        return lastActivity;
    }

    // Members ring callers use (under the name UnreadStatus).
    public static ChatThread persistStatus(String senderNumber, String receiverNumber, String groupId, Message message, Realm realm) {
        return upsertThread(senderNumber, receiverNumber, groupId, message == null ? null : Message.findByMessageId(message.getMessageId(), realm), realm);
    }

    public static void applyUnreadIncrements(ArrayList<com.soldanix.zapbuddy.model.ChatMessage> messages, Realm realm) {
        ArrayList<MessageModel> models = new ArrayList<>();
        for (com.soldanix.zapbuddy.model.ChatMessage message : messages) {
            MessageModel model = new MessageModel();
            model.setGroupMsg(message.isGroupMsg());
            model.setGroupId(message.getGroupId());
            model.setSenderId(message.getSenderId());
            models.add(model);
        }
        applyModelUnreadIncrements(models, realm);
    }

    public boolean isGroupChat() { return getGroup() != null; }
}
