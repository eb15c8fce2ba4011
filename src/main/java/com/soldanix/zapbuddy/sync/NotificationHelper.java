package com.soldanix.zapbuddy.sync;

import android.app.Notification;
import android.app.NotificationChannel;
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
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.soldanix.zapbuddy.MyApplication;
import com.soldanix.zapbuddy.AppUpdate.MTSForceUpdateActivity;
import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.TabsActivity;
import com.soldanix.zapbuddy.model.ChatMessage;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import me.leolin.shortcutbadger.ShortcutBadger;

import app.model.Group;
import app.model.Message;
import app.model.Message2;
import app.model.Contact2;

public class NotificationHelper {

    public static final String TAG = "h";

    private static HashMap<String, Integer> notificationIds = new HashMap<>();

    public static void notifyMessage(ChatMessage appMessage, Context context) {

        // Nothing is posted or stored as unread while the lock screen preference reports it is
        // shown.
        if (AppPreferences.getInstance().isLockScreenShown()) {
            return;
        }

        try (Realm realm = Realm.getDefaultInstance()) {

            Message message = Message.findByMessageId(appMessage.getMsgId(), realm);
            if (message == null) {
                return;
            }

            // First pass, filtering only. A group message is dropped if the group is muted, if
            // custom settings have the sound muted or notifications off, or if default settings
            // have group notifications disabled.
            if (message.isGroupMsg()) {

                Group group = Group.findGroup(message.getGroup().getGroupId(), realm);
                if (group == null) {
                    return;
                }

                if (group.getSettings().isMuted()) {
                    return;
                }

                if (group.getSettings().isCustom()) {

                    if (group.getSettings().isSoundMuted()) {
                        return;
                    }

                    if (!group.getSettings().isNotifyOn()) {
                        return;
                    }

                } else {
                    if (!AppSettings.getInstance().isGroupNotify()) {
                        return;
                    }
                }

                // A group whose id equals this device's id is never notified.
                if (message.getGroup().getGroupId().equalsIgnoreCase(AppPreferences.getInstance().getDeviceId())) {
                    return;
                }

            } else {

                Contact2 user = Contact2.findByNumber(message.getSender().getUserNumber(), realm);
                if (user == null) {

                    realm.beginTransaction();
                    user = Contact2.fromNumber(message.getSender().getUserNumber(), realm);
                    realm.commitTransaction();
                }

                if (user.getSettings().isMuted()) {
                    return;
                }

                // With custom settings, a contact with either notifications or preview turned off
                // gets no notification at all.
                if (user.getSettings().isCustom()) {

                    if (!user.getSettings().isNotifyOn()) {
                        return;
                    }

                    if (!user.getSettings().isPreviewOn()) {
                        return;
                    }

                } else {
                    if (!AppSettings.getInstance().isUserNotify()) {
                        return;
                    }
                }

                // Messages whose sender matches the stored last number are not notified.
                if (message.getSender().getUserNumber().equalsIgnoreCase(AppPreferences.getInstance().getLastNumber())) {
                    return;
                }
            }

            String sound = null;
            boolean playSound = false;
            boolean vibrate = false;
            String channelId = "";
            String notificationText = "";

            // Second pass, choosing the alert. Custom per-chat settings take precedence over the
            // app-wide group or user defaults, while the channel id always comes from the chat's
            // own settings.
            if (message.isGroupMsg()) {

                Group group = Group.findGroup(message.getGroup().getGroupId(), realm);
                if (group == null) {
                    return;
                }

                if (group.getSettings().isCustom()) {
                    sound = group.getSettings().getSoundUri();
                    playSound = !group.getSettings().isSoundMuted();
                    vibrate = group.getSettings().isVibrate();

                } else {
                    sound = AppSettings.getInstance().getGroupAlertSound();
                    playSound = AppSettings.getInstance().isGroupSoundPlay();
                    vibrate = AppSettings.getInstance().isGroupVibrate();
                }

                channelId = group.getSettings().getChannelId();

                notificationText = message.getNotificationText();

            } else {

                Contact2 user = Contact2.findByNumber(message.getSender().getUserNumber(), realm);
                // Creates the contact in its own transaction when it is missing, so that its
                // settings can be read below.
                if (user == null) {

                    realm.beginTransaction();
                    user = Contact2.fromNumber(message.getSender().getUserNumber(), realm);
                    realm.commitTransaction();
                }

                if (user.getSettings().isCustom()) {
                    sound = user.getSettings().getSoundUri();
                    playSound = !user.getSettings().isSoundMuted();
                    vibrate = user.getSettings().isVibrate();

                } else {
                    sound = AppSettings.getInstance().getUserAlertSound();
                    playSound = AppSettings.getInstance().isUserSoundPlay();
                    vibrate = AppSettings.getInstance().isUserVibrate();
                }

                channelId = user.getSettings().getChannelId();

                notificationText = message.getNotificationText();
            }

            // The group id comes from the incoming ChatMessage, not from the stored Message.
            postMessageNotifications(sound, notificationText, message.getSender().getUserNumber(), playSound, vibrate, message.isGroupMsg(), appMessage.getGroupId(), message.getMessageId(), channelId, context, realm);

        }
    }

    private static NotificationCompat.Builder createChannelBuilder(Context context, boolean isGroup, String channelId) {

        NotificationCompat.Builder channelBuilder = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // A custom channel is used only if it is non-empty and already registered with the
            // system. Otherwise the default group or user channel from AppSettings applies.
            if (NotificationHelper.isChannelCreated(channelId) && !TextUtils.isEmpty(channelId)) {

                channelBuilder = new NotificationCompat.Builder(context, channelId);

            } else {

                String defaultChannelId = isGroup ? AppSettings.getInstance().getGroupChannelId() : AppSettings.getInstance().getUserChannelId();
                channelBuilder = new NotificationCompat.Builder(context, defaultChannelId);

            }

            channelBuilder.setPriority(Notification.PRIORITY_HIGH);

        } else {

            // Channels do not exist below Android O, so the id passed here has no effect there.
            channelBuilder = new NotificationCompat.Builder(context, channelId);
        }

        channelBuilder.setAutoCancel(true);
        channelBuilder.setGroup("group_key_bundled");
        channelBuilder.setGroupAlertBehavior(NotificationCompat.PRIORITY_DEFAULT);
        channelBuilder.setSmallIcon(R.drawable.ic_stat_person);

        return channelBuilder;
    }

    private static NotificationCompat.Builder createGroupBuilder(Context context, String body, int notificationsCount, boolean isGroup, String channelId) {

        NotificationCompat.Builder groupBuilder = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if (NotificationHelper.isChannelCreated(channelId) && !TextUtils.isEmpty(channelId)) {

                groupBuilder = new NotificationCompat.Builder(context, channelId);

            } else {

                String defaultChannelId = isGroup ? AppSettings.getInstance().getGroupChannelId() : AppSettings.getInstance().getUserChannelId();
                groupBuilder = new NotificationCompat.Builder(context, defaultChannelId);
            }

        } else {

            groupBuilder = new NotificationCompat.Builder(context, channelId);
        }

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setSummaryText(body);

        groupBuilder.setContentIntent(NotificationHelper.buildGroupSummaryIntent(context));

        groupBuilder.setSmallIcon(R.drawable.ic_stat_person);
        groupBuilder.setGroupSummary(true);
        groupBuilder.setAutoCancel(true);

        groupBuilder.setGroup("group_key_bundled");
        groupBuilder.setGroupAlertBehavior(1);
        groupBuilder.setWhen(System.currentTimeMillis());
        groupBuilder.setStyle(inboxStyle);
        groupBuilder.setNumber(notificationsCount);

        return groupBuilder;
    }

    /**
     * Always false below Android O, where the system has no channels to look up.
     */
    private static boolean isChannelCreated(String channelId) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }

        NotificationManager mManager = (NotificationManager) MyApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (mManager != null) {
            NotificationChannel channel = mManager.getNotificationChannel(channelId);
            return channel != null;
        }

        return false;
    }

    private static PendingIntent buildChatIntent(String userNumber, String groupId, boolean isGroup, int notificationId, Context context) {

        Intent chatIntent = new Intent(context, TabsActivity.class);
        chatIntent.setAction(TabsActivity.MESSAGE_ACTION);
        // Group chats are opened by groupId, so the user number is sent empty.
        chatIntent.putExtra("userNumber", isGroup ? "" : userNumber);
        chatIntent.putExtra("isGroupMsg", isGroup);
        chatIntent.putExtra("groupId", groupId);

        // The thread's notification id doubles as the request code. Android matches PendingIntents
        // by intent, not by extras, so with a shared code FLAG_UPDATE_CURRENT would overwrite one
        // thread's extras with another's.
        PendingIntent chatPendingIntent = PendingIntent.getActivity(context, notificationId, chatIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        return chatPendingIntent;
    }

    private static PendingIntent buildGroupSummaryIntent(Context context) {

        Intent chatIntent = new Intent(context, TabsActivity.class);
        // Opens TabsActivity on tab index 1, reusing the top instance if it is already there.
        chatIntent.putExtra("tab_selected_index", 1);
        chatIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent chatPendingIntent = PendingIntent.getActivity(context, 1338, chatIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        return chatPendingIntent;
    }

    private static void postMessageNotifications(final String sound, final String msg, final String userNumber, final boolean playSound, final boolean vibrate, final boolean isGroup, final String groupId, String messageId, final String channelId, final Context context, final Realm realm) {

        // The incoming message is stored as unread before the threads are queried, so the counts
        // and lists built below already include it.
        realm.beginTransaction();
        Message2.save(userNumber, groupId, msg, messageId, isGroup, realm);
        realm.commitTransaction();

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        final ArrayList<Message2> unreadThreads = Message2.findUnreadThreads(realm);

        // From Android N onward, each unread thread gets its own notification, bundled under one
        // summary. Older versions get a single combined notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // For example, 5 unread messages across 2 threads gives "5 messages from 2 chats".
            final String inboxTitle = String.format(Locale.getDefault(), "%s messages from %d chats", Message2.countAll(realm), unreadThreads.size());

            final NotificationCompat.Builder groupBuilder = NotificationHelper.createGroupBuilder(context, inboxTitle, unreadThreads.size(), isGroup, channelId);

            // Sound and vibration are set only on the summary, so each new message alerts once
            // rather than once per thread.
            if (playSound) {
                groupBuilder.setSound(Uri.parse(sound));
            }

            if (vibrate) {
                groupBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
            }

            for (int i = 0; i < unreadThreads.size(); ++i) {

                final Message2 unreadThread = unreadThreads.get(i);
                // The anonymous Glide target cannot capture the changing loop variable, so the
                // index is copied into a final local for the last-thread check.
                final int threadIndex = i;

                // Every thread uses the incoming message's channel id. Threads whose channel is
                // missing fall back to their own group or user default.
                final NotificationCompat.Builder builder2 = NotificationHelper.createChannelBuilder(context, unreadThread.isGroup(), channelId);

                builder2.setContentIntent(NotificationHelper.buildChatIntent(unreadThread.getSenderId(), unreadThread.getGroupId(), unreadThread.isGroup(), unreadThread.getNotificationId(), context));

                String contentText = "";
                String bigText = null;
                String personName = "";
                String personUri = "";

                if (unreadThread.isGroup()) {

                    final Group group = Group.findGroup(unreadThread.getGroupId(), realm);
                    builder2.setContentTitle(group.getDecodedGroupName());

                    personName = group.getDecodedGroupName();
                    personUri = group.getGroupDescription();

                    bigText = Message2.buildGroupHistory(unreadThread.getGroupId(), realm);

                    contentText = Message2.lastGroupText(unreadThread.getGroupId(), realm);

                } else {

                    final Contact2 user = Contact2.findByNumber(unreadThread.getSenderId(), realm);
                    builder2.setContentTitle(user.getDisplayNumber());

                    personName = user.getDisplayNumber();
                    personUri = user.getUserImageThumbnailUrl();

                    bigText = Message2.buildSenderHistory(unreadThread.getSenderId(), realm);

                    contentText = Message2.lastTextFromSender(unreadThread.getSenderId(), realm);

                }

                builder2.setWhen(unreadThread.getDate().getTime());

                final String notificationDetail = personName;
                builder2.setContentTitle(notificationDetail);

                final String finalNotificationBody = contentText;
                builder2.setContentText(finalNotificationBody);

                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                builder2.setStyle(bigTextStyle.bigText(bigText));

                // The placeholder is chosen by the incoming message's type, not by the thread's
                // type.
                final int fallbackResId = isGroup ? R.drawable.notification_group_placeholder : R.drawable.notification_profile_placeholder;

                final int notificationId = unreadThread.getNotificationId();

                // Each thread is posted only after its avatar load finishes or fails. The summary
                // and the badge update are tied to the callback for the last index.
                GlideHelper.glideWith(context)
                        .load(personUri)
                        .placeholder(fallbackResId)
                        .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> glideAnimation) {

                                builder2.setLargeIcon(((BitmapDrawable) resource).getBitmap());
                                if (notificationManager != null) {
                                    notificationManager.notify(notificationId, builder2.build());
                                }

                                // the summary goes out once the last thread has been posted
                                if (threadIndex == (unreadThreads.size() - 1)) {
                                    if (notificationManager != null) {
                                        // 1338 is the fixed id of the summary notification.
                                        // cancelNotification removes it under the same id once no
                                        // unread threads remain.
                                        notificationManager.notify(1338, groupBuilder.build());
                                    }

                                    NotificationHelper.updateBadgeCount();
                                }
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {

                                super.onLoadFailed(errorDrawable);

                                // If the avatar cannot be loaded, the placeholder is decoded
                                // instead and the thread is still posted. On the last index this
                                // also posts the summary and updates the badge.
                                Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), fallbackResId);
                                builder2.setLargeIcon(largeIcon);
                                if (notificationManager != null) {
                                    notificationManager.notify(notificationId, builder2.build());
                                }

                                if (threadIndex == (unreadThreads.size() - 1)) {
                                    if (notificationManager != null) {
                                        notificationManager.notify(1338, groupBuilder.build());
                                    }

                                    NotificationHelper.updateBadgeCount();
                                }
                            }
                        });
            }

        } else {

            // Pre-N path: a single notification under id 1338 replaces whatever was shown before.
            final NotificationCompat.Builder groupBuilder = NotificationHelper.createGroupBuilder(context, "", unreadThreads.size(), isGroup, channelId);

            final NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

            if (playSound) {
                groupBuilder.setSound(Uri.parse(sound));
            }

            if (vibrate) {
                groupBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
            }

            int unreadCount = Message2.countAll(realm);
            final int fallbackResId = isGroup ? R.drawable.notification_group_placeholder : R.drawable.notification_profile_placeholder;
            String largeIconURL = "";

            // With several threads, the title is the app name and the text gives the totals. With
            // one thread, its group or contact name is shown instead.
            if (unreadThreads.size() > 1) {

                final String notificationTitle = String.format(Locale.getDefault(), "%s messages from %d chats", unreadCount, unreadThreads.size());

                inboxStyle.setBigContentTitle(context.getString(R.string.app_name));
                groupBuilder.setContentTitle(context.getString(R.string.app_name));
                groupBuilder.setContentText(notificationTitle);

            } else {

                Message2 unreadThread = unreadThreads.get(0);

                if (unreadThread.isGroup()) {

                    final Group group = Group.findGroup(unreadThread.getGroupId(), realm);
                    groupBuilder.setContentTitle(group.getDecodedGroupName());
                    inboxStyle.setBigContentTitle(group.getDecodedGroupName());

                    largeIconURL = group.getGroupDescription();

                } else {

                    final Contact2 user = Contact2.findByNumber(unreadThread.getSenderId(), realm);
                    groupBuilder.setContentTitle(user.getDisplayNumber());
                    inboxStyle.setBigContentTitle(user.getDisplayNumber());

                    largeIconURL = user.getUserImageThumbnailUrl();
                }

                // Exactly one unread message shows its text. Otherwise the count is shown, e.g. 3
                // gives "3 New Messages".
                if (unreadCount == 1) {
                    groupBuilder.setContentText(unreadThread.getText());
                } else {
                    groupBuilder.setContentText(String.valueOf(unreadCount) + " New Messages");
                }

                // Only the single-thread case opens the chat directly. With several threads, the
                // summary intent from createGroupBuilder stays in place.
                groupBuilder.setContentIntent(NotificationHelper.buildChatIntent(userNumber, groupId, isGroup, 1338, context));
            }

            // Lists every unread message by date, as "name@group: text" for groups and
            // "number:text" for direct chats.
            for (Message2 thread : Message2.findAllByDate(realm)) {

                if (thread.isGroup()) {
                    Group groupEntry = Group.findGroup(thread.getGroupId(), realm);
                    Contact2 userEntry = Contact2.findByNumber(thread.getSenderId(), realm);
                    inboxStyle.addLine(userEntry.getName() + "@" + groupEntry.getDecodedGroupName() + ": " + thread.getText());

                } else {
                    Contact2 userEntry = Contact2.findByNumber(thread.getSenderId(), realm);
                    inboxStyle.addLine(userEntry.getDisplayNumber() + ":" + thread.getText());
                }
            }

            groupBuilder.setStyle(inboxStyle);

            // An avatar is fetched only for a single thread. Several threads use the launcher icon
            // and are posted immediately.
            if (unreadThreads.size() == 1) {

                GlideHelper.glideWith(context)
                        .load(largeIconURL)
                        .placeholder(fallbackResId)
                        .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {

                            @Override
                            public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> glideAnimation) {

                                groupBuilder.setLargeIcon(((BitmapDrawable) resource).getBitmap());
                                if (notificationManager != null) {
                                    notificationManager.notify(1338, groupBuilder.build());
                                }

                                NotificationHelper.updateBadgeCount();
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {

                                super.onLoadFailed(errorDrawable);

                                Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), fallbackResId);
                                groupBuilder.setLargeIcon(largeIcon);
                                if (notificationManager != null) {
                                    notificationManager.notify(1338, groupBuilder.build());
                                }

                                NotificationHelper.updateBadgeCount();
                            }
                        });

            } else {

                Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
                groupBuilder.setLargeIcon(largeIcon);
                if (notificationManager != null) {
                    notificationManager.notify(1338, groupBuilder.build());
                }

                NotificationHelper.updateBadgeCount();
            }
        }
    }

    public static void showForceUpdateNotification(Context context) {

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Create the intent that fires when the user taps the notification

        Intent intent = new Intent(context, MTSForceUpdateActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction(MTSForceUpdateActivity.FORCE_UPDATE_ACTION);
        // 1500 serves as both the request code and the notification id, which
        // cancelForceUpdateNotification relies on.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1500, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                AppSettings.getInstance().getUserChannelId());

        builder.setContentIntent(pendingIntent);

        builder.setSound(Uri.parse(AppSettings.getInstance().getUserAlertSound()));
        builder.setDefaults(Notification.DEFAULT_VIBRATE);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_stat_person);

        final String notificationTitle = context.getString(R.string.MTSForceUpdateActivity_force_update_title);
        builder.setContentTitle(notificationTitle);

        final String notificationDetail = context.getString(R.string.MTSForceUpdateActivity_force_update_detail);
        builder.setContentText(notificationDetail);

        builder.addAction(NotificationHelper.buildForceUpdateAction(context));

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        builder.setLargeIcon(largeIcon);

        if (notificationManager != null) {
            notificationManager.notify(1500, builder.build());
        }
    }

    /**
     * Request code 0 keeps this PendingIntent apart from the content intent posted under 1500.
     * Both intents share the same activity and action, so only the request code distinguishes
     * them.
     */
    private static NotificationCompat.Action buildForceUpdateAction(Context context) {

        Intent intent = new Intent(context, MTSForceUpdateActivity.class);
        intent.setAction(MTSForceUpdateActivity.FORCE_UPDATE_ACTION);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        final String title = context.getString(R.string.NotificationBarManager_update);
        return new NotificationCompat.Action(0, title, pendingIntent);
    }

    /**
     * Sets the launcher badge and the stored count to the number of unread messages, which is 0
     * when none remain.
     */
    public static void updateBadgeCount() {

        // This opens its own Realm because it is called from image-load callbacks, which can run
        // after the caller's instance has been closed.
        try (Realm realm = Realm.getDefaultInstance()) {

            int unreadCount = Message2.countAll(realm);
            ShortcutBadger.applyCount(MyApplication.getContext(), unreadCount);
            AppPreferences.getInstance().setBadgeCount(unreadCount);
        }
    }

    public static void clearBadgeCount() {

        ShortcutBadger.removeCount(MyApplication.getContext());
        AppPreferences.getInstance().setBadgeCount(0);
    }

    public static void cancelForceUpdateNotification() {

        NotificationHelper.cancelNotification(1500);
    }

    /**
     * Cancels one thread's notification, then the summary as well if no unread threads remain.
     */
    public static void cancelNotification(int notificationId) {

        NotificationManager notificationManager = (NotificationManager) MyApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {

            notificationManager.cancel(notificationId);
        }

        try (Realm realm = Realm.getDefaultInstance()) {
            // drop the summary once no unread threads are left
            if (Message2.findUnreadThreads(realm).isEmpty() && notificationManager != null) {
                notificationManager.cancel(1338);
            }
        }
    }

    /**
     * This clears every notification from the app, including the force-update one, but leaves the
     * badge count untouched.
     */
    public static void cancelAllNotifications() {

        NotificationManager notificationManager = (NotificationManager) MyApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }
}
