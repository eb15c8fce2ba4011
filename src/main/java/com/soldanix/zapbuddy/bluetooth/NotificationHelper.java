/*
 * Turns an incoming chat message into system notifications. notifyMessage first decides whether to
 * notify at all, using the global mute, per-group or per-contact settings and the chat currently
 * on screen. It then picks the sound, vibration and channel and passes them to showNotification.
 * showNotification stores the message in Realm and rebuilds every notification from the latest
 * stored message of each thread. On Android 7.0 and above that means one notification per thread,
 * bundled under a summary with id 1338; below that, a single inbox-style notification with id
 * 1338. The badge and cancel helpers read the same stored messages.
 */
package com.soldanix.zapbuddy.bluetooth;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;

import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.MyApplication;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.TabsActivity;
import com.soldanix.zapbuddy.model.ChatMessage;

import app.model.Message;
import app.model.ChatMessage2;
import app.model.Contact2;
import app.model.Group;

import io.realm.Realm;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import me.leolin.shortcutbadger.ShortcutBadger;

public class NotificationHelper {
    public static final String TAG = "h";
    private static HashMap<String, Integer> conversationCounts = new HashMap<>();
    private static List<CharSequence> pendingMessages = new LinkedList<>();
    private static int notificationCount = 0;

    /**
     * Makes two passes over the same message. The first only decides whether to notify and returns
     * early on any blocking setting. The second gathers the sound, vibration and channel. When
     * custom settings are enabled on a group or contact, they replace the app-wide alert switch
     * instead of adding to it.
     */
    public static void notifyMessage(ChatMessage chatMessage, Context context) {
        // Check global settings
        if (AppLockManager.getInstance().isNotificationsMuted()) {
            return;
        }
        // The stored Message is looked up by the incoming message id; if none is found, nothing is
        // shown.
        Message message = Message.findByMessageId(chatMessage.getMsgId(), null);
        if (message == null){
            return;
        }
        // Check Settings
        if (message.isGroupMessage()) {
            // A group that cannot be found ends the method, because its settings cannot be read.
            Group group = Group.findGroup(message.getGroup().getGroupId(), null);
            if (group == null) {
                return;
            }
            // With custom settings on, the group being muted, its sound disabled or its
            // notifications turned off each suppress the alert. The app-wide group switch is not
            // consulted in this case.
            if (group.getSettings().isCustomEnabled()) {
                if (group.getSettings().isMuted()) {
                    return;
                }
                if (group.getSettings().isSoundDisabled()) {
                    return;
                }
                if (!group.getSettings().isNotificationEnabled()) {
                    return;
                }
            } else {
                if (!AppSettings.getInstance().isGroupAlertNotify()) {
                    return;
                }
            }
            // Check current chat
            if (message.getGroup().getGroupId().equalsIgnoreCase(AppLockManager.getInstance().getCurrentGroupId())) {
                return;
            }
        } else {
            Contact2 contact = Contact2.findByNumber(message.getSender().getNumber(), null);
            // An unknown sender falls back to a contact built from the number, so the settings
            // below can still be read.
            if (contact == null) contact = Contact2.fromNumber(message.getSender().getNumber(), null);
            // With custom settings on, the contact being muted, its notifications off or its
            // alerts off each suppress the alert.
            if (contact.getContactInfo().isCustomEnabled()) {
                if (contact.getContactInfo().isMuted()) {
                    return;
                }
                if (!contact.getContactInfo().isNotificationEnabled()) {
                    return;
                }
                if (!contact.getContactInfo().isAlertEnabled()) {
                    return;
                }
            } else {
                if (!AppSettings.getInstance().isUserAlertNotify()) {
                    return;
                }
            }
            // Check current chat
            if (message.getSender().getNumber().equalsIgnoreCase(AppLockManager.getInstance().getCurrentChatNumber())) {
                return;
            }
        }

        String alertSound;
        boolean isSoundPlay;
        boolean isVibrate;
        String messageText;
        String maProfileChannelId;
        if (message.isGroupMessage()) {
            // The group is looked up again because the first pass kept it in a branch-local
            // variable.
            Group group = Group.findGroup(message.getGroup().getGroupId(), null);
            if (group == null) {
                return;
            }
            if (group.getSettings().isCustomEnabled()) {
                alertSound = group.getSettings().getAlertSound();
                isSoundPlay = !group.getSettings().isSoundDisabled();
                isVibrate = group.getSettings().isVibrate();
            } else {
                alertSound = AppSettings.getInstance().getGroupAlertSound();
                isSoundPlay = AppSettings.getInstance().isGroupAlertSoundPlay();
                isVibrate = AppSettings.getInstance().isGroupAlertVibrate();
            }
            // The channel id is taken from the group settings whether or not custom settings are
            // enabled. createBaseBuilder falls back to the app-wide channels when this id is empty
            // or not registered.
            maProfileChannelId = group.getSettings().getChannelId();
            messageText = message.getMediaLabel();
        } else {
            Contact2 contact = Contact2.findByNumber(message.getSender().getNumber(), null);
            if (contact == null) {
                contact = Contact2.fromNumber(message.getSender().getNumber(), null);
            }
            if (contact.getContactInfo().isCustomEnabled()) {
                alertSound = contact.getContactInfo().getAlertSound();
                isSoundPlay = !contact.getContactInfo().isSoundDisabled();
                isVibrate = contact.getContactInfo().isVibrate();
            } else {
                alertSound = AppSettings.getInstance().getUserAlertSound();
                isSoundPlay = AppSettings.getInstance().isUserAlertSoundPlay();
                isVibrate = AppSettings.getInstance().isUserAlertVibrate();
            }
            maProfileChannelId = contact.getContactInfo().getChannelId();
            messageText = message.getMediaLabel();
        }
        // The group id comes from the incoming chatMessage, while the sender number and message id
        // come from the stored Message.
        showNotification(alertSound, messageText, message.getSender().getNumber(), isSoundPlay, isVibrate, message.isGroupMessage(), chatMessage.getGroupId(), message.getMessageId(), maProfileChannelId, context);
    }

    /**
     * Builds the notification for one thread. On Android 8.0 and above, the profile channel is
     * used only when it is registered and non-empty. Otherwise isGroup picks the app-wide channel:
     * for example, an empty profile id with isGroup true falls back to getGroupMessageChannelId().
     * Below 8.0, NotificationCompat ignores the channel id.
     */
    private static NotificationCompat.Builder createBaseBuilder(Context mContext, boolean isGroup, String maProfileChannelId) {

        NotificationCompat.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (channelExists(maProfileChannelId) && !TextUtils.isEmpty(maProfileChannelId)) {
                notificationBuilder = new NotificationCompat.Builder(mContext, maProfileChannelId);

            } else {
                String channelId = "";
                if (isGroup) {
                    channelId = AppSettings.getInstance().getGroupMessageChannelId();
                } else {
                    channelId = AppSettings.getInstance().getUserMessageChannelId();
                }
                notificationBuilder = new NotificationCompat.Builder(mContext, channelId);
            }
            // High priority is applied only on the Android 8.0+ path; on that path the channel's
            // importance governs the alert.
            notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        } else {
            notificationBuilder = new NotificationCompat.Builder(mContext, maProfileChannelId);
        }
        // Uses the same group key as the summary so the system bundles them. The value 0 is
        // NotificationCompat.GROUP_ALERT_ALL.
        notificationBuilder.setAutoCancel(true).setGroup("group_key_bundled").setGroupAlertBehavior(0).setSmallIcon(R.drawable.ic_message_notification);
        return notificationBuilder;
    }

    // Inbox style
    private static NotificationCompat.Builder createGroupBuilder(Context mContext, String subText, int messageCount, boolean isGroup, String maProfileChannelId) {
        // Builds the summary, or the single pre-7.0 notification, using the same channel rules as
        // createBaseBuilder. It is marked as group summary with alert behaviour 1, which is
        // GROUP_ALERT_SUMMARY, so the bundle alerts through the summary. setNumber carries the
        // messageCount passed in.
        NotificationCompat.Builder groupNotification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (channelExists(maProfileChannelId) && !TextUtils.isEmpty(maProfileChannelId)) {
                groupNotification = new NotificationCompat.Builder(mContext, maProfileChannelId);
            } else {
                String channelId = "";
                if (isGroup) {
                    channelId = AppSettings.getInstance().getGroupMessageChannelId();
                } else {
                    channelId = AppSettings.getInstance().getUserMessageChannelId();
                }
                groupNotification = new NotificationCompat.Builder(mContext, channelId);

            }
        } else {
            groupNotification = new NotificationCompat.Builder(mContext, maProfileChannelId);
        }

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setSummaryText(subText);
        groupNotification.setContentIntent(createSummaryIntent(mContext)).setSmallIcon(R.drawable.ic_message_notification).setGroupSummary(true).setAutoCancel(true).setGroup("group_key_bundled").setGroupAlertBehavior(1).setWhen(System.currentTimeMillis()).setStyle(inboxStyle).setNumber(messageCount);
        return groupNotification;
    }

    /**
     * Returns false below Android 8.0 or when the NotificationManager is unavailable. Otherwise it
     * returns true only if a channel with this id is registered. It uses the application context,
     * not the caller's context.
     */
    private static boolean channelExists(String maProfileChannelId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        } else {
            NotificationManager notificationManager = (NotificationManager) MyApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if(notificationManager != null) {
                return notificationManager.getNotificationChannel(maProfileChannelId) != null;
            } else {
                return false;
            }
        }
    }

    /**
     * Builds the tap action for a thread. When isMissed is true the number is blanked, and
     * isMissed itself is written under the isGroupMsg extra, so for those threads TabsActivity
     * receives only the group id. notificationId is used as the request code, so each thread gets
     * its own PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent
     * that has the same request code.
     */
    private static PendingIntent createContentIntent(String number, String groupId, boolean isMissed, int notificationId, Context context) {
        Intent intent = new Intent(context, TabsActivity.class);
        intent.setAction(TabsActivity.MESSAGE_ACTION);
        if (isMissed) {
            number = "";
        }
        intent.putExtra("userNumber", number);
        intent.putExtra("isGroupMsg", isMissed);
        intent.putExtra("groupId", groupId);
        return PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * A tap on the summary opens TabsActivity with tab index 1. SINGLE_TOP reuses the activity
     * instance if it is already on top. Request code 1338 matches the summary's notification id.
     */
    private static PendingIntent createSummaryIntent(Context context) {
        Intent intent = new Intent(context, TabsActivity.class);
        intent.putExtra("tab_selected_index", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(context, 1338, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void showNotification(String alertSound, String messageText, String senderNumber, boolean isSoundPlay, boolean isVibrate, boolean isGroup, String groupId, String messageId, String maProfileChannelId, Context mContext) {

        // The message is stored before anything is built, so the thread list and counts read below
        // already include it.
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            ChatMessage2.upsertMessage(senderNumber, groupId, messageText,  messageId, isGroup, realm);
            realm.commitTransaction();
        } finally {
            // If the upsert or the commit throws, the open transaction is rolled back before the
            // Realm is closed. The exception then propagates and no notification is posted.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            realm.close();
        }
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Holds one entry per thread, the latest message of each; both branches below are driven
        // by this list.
        List<ChatMessage2> allMessages = ChatMessage2.getLatestPerThread(null);

        // Nougat and above: one bundled notification per chat plus a summary
        if (Build.VERSION.SDK_INT >= 24) {

            int numberOfChats = allMessages.size();
            int numberOfMessages = ChatMessage2.countMessages(null);

            // For example, 5 stored messages across 2 threads gives "5 messages from 2 chats". The
            // %s specifier accepts the int count.
            String subText = String.format(Locale.getDefault(), "%s messages from %d chats", numberOfMessages, numberOfChats);

            // The summary text is fixed here. Later reassignments of subText inside the loop do
            // not change the summary.
            final NotificationCompat.Builder summary = createGroupBuilder(mContext, subText, allMessages.size(), isGroup, maProfileChannelId);

            // Sound and vibration are set only on the summary, which is the alerting member of the
            // bundle. On Android 8.0+ the channel's own settings apply instead.
            if (isSoundPlay) {
                summary.setSound(Uri.parse(alertSound));
            }
            if (isVibrate) {
                summary.setDefaults(Notification.DEFAULT_VIBRATE);
            }

            for (int i = 0; i < allMessages.size(); i++) {
                ChatMessage2 msg = allMessages.get(i);

                // Each thread's own readIsMissed flag chooses between the group and user fallback
                // channel. The triggering message's profile channel is still tried first for every
                // bubble.
                final NotificationCompat.Builder bubble = createBaseBuilder(mContext, msg.readIsMissed(), maProfileChannelId);

                // The thread's notification id serves both as the PendingIntent request code and
                // as the id passed to notify(), so each bubble opens its own thread.
                bubble.setContentIntent(createContentIntent(msg.readSenderId(), msg.readGroupId(), msg.readIsMissed(), msg.readNotificationId(), mContext));

                String senderDisplayName = "";
                String senderImageUrl = "";
                String senderPlainText = "";

                long timeOfSend = msg.readCreationDate().getTime();
                // Threads flagged readIsMissed take their title, icon, transcript and latest text
                // from the group. All other threads use the sender's contact, with the icon URL
                // taken from getStatusMessage().
                if (msg.readIsMissed()) {
                    Group mGroup = Group.findGroup(msg.readGroupId(), null);
                    bubble.setContentTitle((CharSequence) mGroup.getGroupName());
                    senderDisplayName = mGroup.getGroupName();
                    senderImageUrl = mGroup.getGroupIcon();
                    subText = ChatMessage2.buildGroupTranscript(msg.readGroupId(), null);
                    senderPlainText = ChatMessage2.getLatestGroupMessage(msg.readGroupId(), null);
                } else {
                    Contact2 contact2 = Contact2.findByNumber(msg.readSenderId(), null);
                    if (contact2 == null) contact2 = Contact2.fromNumber(msg.readSenderId(), null);
                    bubble.setContentTitle((CharSequence) contact2.getDisplayNameOrStatus());
                    senderDisplayName = contact2.getDisplayNameOrStatus();
                    senderImageUrl = contact2.getStatusMessage();
                    subText = ChatMessage2.buildSenderTranscript(msg.readSenderId(), null);
                    senderPlainText = ChatMessage2.getLatestSenderMessage(msg.readSenderId(), null);
                }
                bubble.setWhen(timeOfSend);
                bubble.setContentTitle((CharSequence) senderDisplayName);
                bubble.setContentText((CharSequence) senderPlainText);
                // The expanded view shows the full transcript; the collapsed view shows only the
                // latest text.
                bubble.setStyle(new NotificationCompat.BigTextStyle().bigText(subText));

                final int placeholder;
                // The placeholder is chosen from the triggering message's isGroup flag, so every
                // bubble in this pass gets the same one.
                if (isGroup) {
                    placeholder = R.drawable.notification_group_placeholder;
                } else {
                    placeholder = R.drawable.notification_profile_placeholder;
                }

                // Copies the loop index into a final variable so the Glide callback can compare it
                // with the last position.
                final int index = i;

                // The image loads asynchronously, and a bubble is posted only from the callback.
                // Nothing appears for a thread until its load succeeds or fails.
                GlideHelper.glideWith(mContext).load(senderImageUrl)
                        .placeholder(placeholder)
                        .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable drawable, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                                // The callback may run after the stored row has changed. When
                                // msg.isValid() is false, this thread is skipped entirely.
                                if (msg.isValid()) {
                                    Bitmap profileIcon = ((BitmapDrawable) drawable).getBitmap();
                                    bubble.setLargeIcon(profileIcon);
                                    notificationManager.notify(msg.readNotificationId(), bubble.build());

                                    // Only the callback for the last index posts the summary and
                                    // updates the badge. For example, with 3 threads only index 2
                                    // posts id 1338.
                                    if (index == allMessages.size() - 1) {
                                        notificationManager.notify(1338, summary.build());
                                        updateBadge();
                                    }
                                }
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);

                                if (msg.isValid()) {
                                    // On a failed load, the placeholder resource is decoded into a
                                    // bitmap to serve as the large icon.
                                    Bitmap profileIcon = BitmapFactory.decodeResource(mContext.getResources(), placeholder);
                                    bubble.setLargeIcon(profileIcon);

                                    notificationManager.notify(msg.readNotificationId(), bubble.build());

                                    if (index == (allMessages.size() - 1)) {
                                        notificationManager.notify(1338, summary.build());
                                        updateBadge();
                                    }

                                }
                            }
                        });
            }
        } else {
            // Before Android 7.0 there is one notification, id 1338, built with the summary
            // builder. Its empty summary text and InboxStyle are replaced when inboxStyle is set
            // below.
            NotificationCompat.Builder notificationBuilder = createGroupBuilder(mContext, "", allMessages.size(), isGroup, maProfileChannelId);
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

            if (isSoundPlay) {
                notificationBuilder.setSound(Uri.parse(alertSound));
            }
            if (isVibrate) {
                notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
            }
            String largeIconUrl = "";
            String descriptionText = "";

            int numberOfMessages = ChatMessage2.countMessages(null);
            // With several threads, the notification shows the app name and the overall count, and
            // uses the launcher icon.
            if (allMessages.size() > 1) {
                descriptionText = String.format(Locale.getDefault(), "%s messages from %d chats", numberOfMessages, allMessages.size());
                inboxStyle.setBigContentTitle(mContext.getString(R.string.app_name));
                notificationBuilder.setContentTitle((CharSequence) mContext.getString(R.string.app_name));
                notificationBuilder.setContentText((CharSequence) descriptionText);
                largeIconUrl = "";
            } else {
                // With a single thread, the title and icon come from the group or contact,
                // following the same readIsMissed split as the bubbles.
                ChatMessage2 msg = allMessages.get(0);
                if (msg.readIsMissed()) {
                    Group mGroup = Group.findGroup(msg.readGroupId(), null);
                    notificationBuilder.setContentTitle((CharSequence) mGroup.getGroupName());
                    inboxStyle.setBigContentTitle(mGroup.getGroupName());
                    largeIconUrl = mGroup.getGroupIcon();

                } else {
                    Contact2 contact2 = Contact2.findByNumber(msg.readSenderId(), null);
                    if (contact2 == null) contact2 = Contact2.fromNumber(msg.readSenderId(), null);
                    notificationBuilder.setContentTitle((CharSequence) contact2.getDisplayNameOrStatus());
                    inboxStyle.setBigContentTitle(contact2.getDisplayNameOrStatus());
                    largeIconUrl = contact2.getStatusMessage();
                }

                // One stored message shows its own text. For example, 3 stored messages in one
                // thread show "3 New Messages".
                if (numberOfMessages == 1) {
                    notificationBuilder.setContentText((CharSequence) msg.readMessageText());
                } else {
                    notificationBuilder.setContentText((CharSequence) (String.valueOf(numberOfMessages) + " New Messages"));
                }
                // Replaces the summary intent set by createGroupBuilder, so a tap opens the
                // triggering chat. Here isGroup fills the isMissed slot, which blanks the number
                // for group chats.
                notificationBuilder.setContentIntent(createContentIntent(senderNumber, groupId, isGroup, 1338, mContext));
            }

            // Every stored message is read, not just the latest per thread, giving one inbox line
            // each.
            List<ChatMessage2> auxChatMessages = ChatMessage2.getAllMessages(null);
            for (ChatMessage2 msg : auxChatMessages) {
                if (msg.readIsMissed()) {
                    Group mGroup = Group.findGroup(msg.readGroupId(), null);
                    Contact2 contact2 = Contact2.findByNumber(msg.readSenderId(), null);
                    if (contact2 == null) contact2 = Contact2.fromNumber(msg.readSenderId(), null);
                    // Group lines read "status@GroupName: text", using the sender's decoded
                    // status. Contact lines below read "Name:text", with no space after the colon.
                    String senderDisplayName = contact2.getDecodedStatus() + "@" + mGroup.getGroupName();
                    inboxStyle.addLine(senderDisplayName + ": " + msg.readMessageText());
                } else {
                    Contact2 contact2 = Contact2.findByNumber(msg.readSenderId(), null);
                    if (contact2 == null) contact2 = Contact2.fromNumber(msg.readSenderId(), null);
                    String senderDisplayName = contact2.getDisplayNameOrStatus();
                    inboxStyle.addLine(senderDisplayName + ":" + msg.readMessageText());
                }
            }
            notificationBuilder.setStyle(inboxStyle);

            // Only the single-thread case loads a remote icon, so posting waits for the Glide
            // callback.
            if (allMessages.size() == 1) {
                final int placeholder;
                if (isGroup) {
                    placeholder = R.drawable.notification_group_placeholder;
                } else {
                    placeholder = R.drawable.notification_profile_placeholder;
                }
                GlideHelper.glideWith(mContext).load(largeIconUrl)
                        .placeholder(placeholder)
                        .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable drawable, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                                Bitmap profileIcon = ((BitmapDrawable) drawable).getBitmap();
                                notificationBuilder.setLargeIcon(profileIcon);
                                notificationManager.notify(1338, notificationBuilder.build());
                                updateBadge();
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                Bitmap profileIcon = BitmapFactory.decodeResource(mContext.getResources(), placeholder);
                                notificationBuilder.setLargeIcon(profileIcon);
                                notificationManager.notify(1338, notificationBuilder.build());
                                updateBadge();
                            }
                        });
            } else {
                // With several threads, the launcher icon is decoded and the notification is
                // posted immediately.
                Bitmap largeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
                notificationBuilder.setLargeIcon(largeIcon);
                notificationManager.notify(1338, notificationBuilder.build());
                updateBadge();
            }
        }
    }

    /**
     * Reads the stored message count, applies it to the launcher badge and records it in
     * AppLockManager, so the two match after each post.
     */
    public static void updateBadge() {
        int messageCount = ChatMessage2.countMessages(null);
        ShortcutBadger.applyCount(MyApplication.getContext(), messageCount);
        AppLockManager.getInstance().setBadgeCount(messageCount);
    }

    /**
     * Removes the launcher badge and records zero. Stored messages are left unchanged.
     */
    public static void clearBadge() {
        ShortcutBadger.removeCount(MyApplication.getContext());
        AppLockManager.getInstance().setBadgeCount(0);
    }

    /**
     * Cancels one thread's notification. The summary with id 1338 is removed only when the store
     * no longer returns any thread, so that thread's rows must already be gone for the summary to
     * clear.
     */
    public static void cancelNotification(int id) {
        NotificationManager notificationManager = (NotificationManager) MyApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
        List<ChatMessage2> allMessages = ChatMessage2.getLatestPerThread(null);
        if (allMessages.isEmpty()) {
            notificationManager.cancel(1338);
        }
    }

    /**
     * Removes every notification this app has posted. The stored messages and the badge are left
     * as they are.
     */
    public static void cancelAllNotifications() {
        NotificationManager n = (NotificationManager) MyApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (n != null) n.cancelAll();

    }
}
