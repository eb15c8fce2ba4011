/*
 * Stores the app's user-facing settings (privacy level, media auto-download, alert sounds and
 * flags, notification channel ids) in PreferenceStore and keeps Android notification channels in
 * step with them. getInstance builds one shared object, and initDefaults then writes any missing
 * values and creates the user and group message channels. Getters and setters go straight to
 * PreferenceStore, and no field caches a setting. On Android O and later an app cannot change a
 * channel's sound or vibration once it is created, so the create and recreate methods delete the
 * old channel, register a new one under a fresh time-based id, and record that id.
 */
package com.soldanix.zapbuddy.bluetooth;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import com.soldanix.zapbuddy.MyApplication;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.protocol.PrivacySettings;

import app.model.Contact2;
import app.model.Group;

import io.realm.Realm;

import java.util.Date;

public class AppSettings {

    /**
     * Set once by getInstance and never cleared, so initDefaults runs at most once per process.
     */
    private static AppSettings instance;

    /**
     * Assigns the instance and then runs initDefaults, so defaults and channels exist before the
     * first caller gets the object; MyApplication's context must already be available, because
     * every read and write goes through PreferenceStore.
     */
    public static AppSettings getInstance() {
        if(instance == null) {
            instance = new AppSettings();
            instance.initDefaults();
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private AppSettings() {
    }

    /**
     * An unset key reads as 0 before conversion through PrivacyLevel.fromInt, but initDefaults
     * stores a level on first use.
     */
    public PrivacySettings.PrivacyLevel getLastSeen() {
        return PrivacySettings.PrivacyLevel.fromInt(PreferenceStore.getInt(PreferenceStore.LAST_SEEN));
    }

    /**
     * Stores the level's getValue() number, which getLastSeen turns back with fromInt, so the two
     * must agree for a level to round-trip.
     */
    public void setLastSeen(PrivacySettings.PrivacyLevel lastSeen) {
        PreferenceStore.setInt(PreferenceStore.LAST_SEEN, lastSeen.getValue());
    }

    /**
     * The eight download flags are independent booleans split by media (photo or video), network
     * (mobile or Wi-Fi) and chat kind (user or group); an unset one reads false, but initDefaults
     * sets every one to true when missing.
     */
    public boolean isPhotoMobileDownloadUser() {
        return PreferenceStore.getBoolean(PreferenceStore.PHOTO_MOBILE_DOWNLOAD_USER);
    }

    public void setPhotoMobileDownloadUser(boolean photoMobileDownloadUser) {
        PreferenceStore.setBoolean(PreferenceStore.PHOTO_MOBILE_DOWNLOAD_USER, photoMobileDownloadUser);
    }

    public boolean isVideoMobileDownloadUser() {
        return PreferenceStore.getBoolean(PreferenceStore.VIDEO_MOBILE_DOWNLOAD_USER);
    }

    public void setVideoMobileDownloadUser(boolean videoMobileDownloadUser) {
        PreferenceStore.setBoolean(PreferenceStore.VIDEO_MOBILE_DOWNLOAD_USER, videoMobileDownloadUser);
    }

    public boolean isPhotoWifiDownloadUser() {
        return PreferenceStore.getBoolean(PreferenceStore.PHOTO_WIFI_DOWNLOAD_USER);
    }

    public void setPhotoWifiDownloadUser(boolean photoWifiDownloadUser) {
        PreferenceStore.setBoolean(PreferenceStore.PHOTO_WIFI_DOWNLOAD_USER, photoWifiDownloadUser);
    }

    public boolean isVideoWifiDownloadUser() {
        return PreferenceStore.getBoolean(PreferenceStore.VIDEO_WIFI_DOWNLOAD_USER);
    }

    public void setVideoWifiDownloadUser(boolean videoWifiDownloadUser) {
        PreferenceStore.setBoolean(PreferenceStore.VIDEO_WIFI_DOWNLOAD_USER, videoWifiDownloadUser);
    }

    public boolean isPhotoMobileDownloadGroup() {
        return PreferenceStore.getBoolean(PreferenceStore.PHOTO_MOBILE_DOWNLOAD_GROUP);
    }

    public void setPhotoMobileDownloadGroup(boolean photoMobileDownloadGroup) {
        PreferenceStore.setBoolean(PreferenceStore.PHOTO_MOBILE_DOWNLOAD_GROUP, photoMobileDownloadGroup);
    }

    public boolean isVideoMobileDownloadGroup() {
        return PreferenceStore.getBoolean(PreferenceStore.VIDEO_MOBILE_DOWNLOAD_GROUP);
    }

    public void setVideoMobileDownloadGroup(boolean videoMobileDownloadGroup) {
        PreferenceStore.setBoolean(PreferenceStore.VIDEO_MOBILE_DOWNLOAD_GROUP, videoMobileDownloadGroup);
    }

    public boolean isPhotoWifiDownloadGroup() {
        return PreferenceStore.getBoolean(PreferenceStore.PHOTO_WIFI_DOWNLOAD_GROUP);
    }

    public void setPhotoWifiDownloadGroup(boolean photoWifiDownloadGroup) {
        PreferenceStore.setBoolean(PreferenceStore.PHOTO_WIFI_DOWNLOAD_GROUP, photoWifiDownloadGroup);
    }

    public boolean isVideoWifiDownloadGroup() {
        return PreferenceStore.getBoolean(PreferenceStore.VIDEO_WIFI_DOWNLOAD_GROUP);
    }

    public void setVideoWifiDownloadGroup(boolean videoWifiDownloadGroup) {
        PreferenceStore.setBoolean(PreferenceStore.VIDEO_WIFI_DOWNLOAD_GROUP, videoWifiDownloadGroup);
    }

    /**
     * Write-only in this class; initDefaults uses it when the stored location type is empty.
     */
    public void setLocationType(String locationType) {
        PreferenceStore.setString(PreferenceStore.LOCATION_TYPE, locationType);
    }

    /**
     * Write-only in this class; initDefaults uses it when the stored photo type is empty.
     */
    public void setPhotoType(String photoType) {
        PreferenceStore.setString(PreferenceStore.PHOTO_TYPE, photoType);
    }

    /**
     * Stored as milliseconds since the epoch; an unset key reads 0, which gives a Date at the Unix
     * epoch rather than null.
     */
    public Date getForgotPasswordDate() {
        long forgotPasswordDate = PreferenceStore.getLong(PreferenceStore.FORGOT_PASSWORD_DATE);
        return new Date(forgotPasswordDate);
    }

    /**
     * Calls getTime() first, so a null date throws NullPointerException before anything is
     * written.
     */
    public void setForgotPasswordDate(Date forgotPasswordDate) {
        PreferenceStore.setLong(PreferenceStore.FORGOT_PASSWORD_DATE,
                forgotPasswordDate.getTime());
    }

    /**
     * A sound URI string; initDefaults seeds it with the system default notification sound, and
     * buildChannel parses it with Uri.parse when the user channel is rebuilt.
     */
    public String getUserAlertSound() {
        return PreferenceStore.getString(PreferenceStore.ALERTS_SOUND_USER);
    }

    public void setUserAlertSound(String alertSound) {
        PreferenceStore.setString(PreferenceStore.ALERTS_SOUND_USER, alertSound);
    }

    /**
     * Seeded by initDefaults with the system default ringtone URI; no channel built in this class
     * uses it.
     */
    public String getUserCallAlertSound() {
        return PreferenceStore.getString(PreferenceStore.ALERTS_CALL_SOUND_USER);
    }

    public void setUserCallAlertSound(String alertSound) {
        PreferenceStore.setString(PreferenceStore.ALERTS_CALL_SOUND_USER, alertSound);
    }

    /**
     * Same role as the user sound, but it feeds the group message channel.
     */
    public String getGroupAlertSound() {
        return PreferenceStore.getString(PreferenceStore.ALERTS_SOUND_GROUP);
    }

    public void setGroupAlertSound(String alertSound) {
        PreferenceStore.setString(PreferenceStore.ALERTS_SOUND_GROUP, alertSound);
    }

    /**
     * Write-only in this class; initDefaults sets it to true when missing.
     */
    public void setCompressMedia(boolean compressMedia) {
        PreferenceStore.setBoolean(PreferenceStore.COMPRESS_MEDIA, compressMedia);
    }

    public boolean isUserAlertNotify() {
        return PreferenceStore.getBoolean(PreferenceStore.ALERTS_NOTIFY_USER);
    }

    public void setUserAlertNotify(boolean alertNotify) {
        PreferenceStore.setBoolean(PreferenceStore.ALERTS_NOTIFY_USER, alertNotify);
    }

    /**
     * Becomes buildChannel's playSound for the user channel; storing a new value leaves the
     * existing channel as it is until createUserNotificationChannel runs again.
     */
    public boolean isUserAlertSoundPlay() {
        return PreferenceStore.getBoolean(PreferenceStore.ALERTS_SOUND_PLAY_USER);
    }

    public void setUserAlertSoundPlay(boolean alertSoundPlay) {
        PreferenceStore.setBoolean(PreferenceStore.ALERTS_SOUND_PLAY_USER, alertSoundPlay);
    }

    public boolean isAutoJoinGroup() {
        return PreferenceStore.getBoolean(PreferenceStore.AUTO_JOIN_GROUP);
    }

    public void setAutoJoinGroup(boolean autoJoinGroup) {
        PreferenceStore.setBoolean(PreferenceStore.AUTO_JOIN_GROUP, autoJoinGroup);
    }

    public boolean isReadReceipts() {
        return PreferenceStore.getBoolean(PreferenceStore.READ_RECEIPTS);
    }

    public void setReadReceipts(boolean readReceipts) {
        PreferenceStore.setBoolean(PreferenceStore.READ_RECEIPTS, readReceipts);
    }

    /**
     * Becomes the user channel's vibration flag and, like the sound flag, only takes effect on the
     * next rebuild.
     */
    public boolean isUserAlertVibrate() {
        return PreferenceStore.getBoolean(PreferenceStore.ALERT_VIBRATE_USER);
    }

    public void setUserAlertVibrate(boolean alertVibrate) {
        PreferenceStore.setBoolean(PreferenceStore.ALERT_VIBRATE_USER, alertVibrate);
    }

    public boolean isGroupAlertNotify() {
        return PreferenceStore.getBoolean(PreferenceStore.ALERTS_NOTIFY_GROUP);
    }

    public void setGroupAlertNotify(boolean alertNotify) {
        PreferenceStore.setBoolean(PreferenceStore.ALERTS_NOTIFY_GROUP, alertNotify);
    }

    /**
     * The group sound and vibrate flags feed createGroupNotificationChannel in the same way and
     * only apply after that method runs.
     */
    public boolean isGroupAlertSoundPlay() {
        return PreferenceStore.getBoolean(PreferenceStore.ALERTS_SOUND_PLAY_GROUP);
    }

    public void setGroupAlertSoundPlay(boolean alertSoundPlay) {
        PreferenceStore.setBoolean(PreferenceStore.ALERTS_SOUND_PLAY_GROUP, alertSoundPlay);
    }

    public boolean isGroupAlertVibrate() {
        return PreferenceStore.getBoolean(PreferenceStore.ALERT_VIBRATE_GROUP);
    }

    public void setGroupAlertVibrate(boolean alertVibrate) {
        PreferenceStore.setBoolean(PreferenceStore.ALERT_VIBRATE_GROUP, alertVibrate);
    }

    /**
     * The id of the currently registered user message channel; createUserNotificationChannel
     * deletes the channel under this id before it registers a replacement.
     */
    public String getUserMessageChannelId() {
        return PreferenceStore.getString(PreferenceStore.USER_MESSAGE_CHANNEL_ID);
    }

    public void setUserMessageChannelId(String userMessageChannelId) {
        PreferenceStore.setString(PreferenceStore.USER_MESSAGE_CHANNEL_ID, userMessageChannelId);
    }

    /**
     * Group counterpart; createGroupNotificationChannel also checks a new group id against the
     * stored user id.
     */
    public String getGroupMessageChannelId() {
        return PreferenceStore.getString(PreferenceStore.GROUP_MESSAGE_CHANNEL_ID);
    }

    public void setGroupMessageChannelId(String groupMessageChannelId) {
        PreferenceStore.setString(PreferenceStore.GROUP_MESSAGE_CHANNEL_ID, groupMessageChannelId);
    }

    // Group notification channel
    public void createGroupNotificationChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;

        // The id is the current time in milliseconds as a string; initDefaults creates the user
        // channel just before this one, so both can read the same millisecond, and the clock is
        // then read again plus one, e.g. 1001 when it still reads 1000.
        String groupChannelId = String.valueOf(System.currentTimeMillis());
        if (groupChannelId.equals(getUserMessageChannelId()))
            groupChannelId = String.valueOf(System.currentTimeMillis() + 1);
        // Read before the new channel is built so the old one can be deleted; the stored id is
        // replaced only after the new channel is registered.
        String existing = getGroupMessageChannelId();

        // Deletes the channel under the old id if one exists and returns the manager needed to
        // register the new one.
        NotificationManager manager = resetNotificationChannel(existing);

        NotificationChannel notificationChannel =
                buildChannel(groupChannelId,
                        MyApplication.getContext().getString(R.string.GROUP_MESSAGES),
                        isGroupAlertVibrate(),
                        isGroupAlertSoundPlay(),
                        getGroupAlertSound());

        // With no NotificationManager nothing was deleted or created, and the stored id stays as
        // it was.
        if (manager != null && notificationChannel != null) {
            manager.createNotificationChannel(notificationChannel);
            setGroupMessageChannelId(groupChannelId);
        }
    }

    // User notification channel
    public void createUserNotificationChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;

        // Uses the same time-based id scheme as the group channel, but with no collision check.
        String userChannelId = String.valueOf(System.currentTimeMillis());
        String existing = getUserMessageChannelId();

        NotificationManager manager = resetNotificationChannel(existing);

        NotificationChannel notificationChannel =
                buildChannel(userChannelId,
                        MyApplication.getContext().getString(R.string.USER_MESSAGES),
                        isUserAlertVibrate(),
                        isUserAlertSoundPlay(),
                        getUserAlertSound());

        if (manager != null && notificationChannel != null) {
            manager.createNotificationChannel(notificationChannel);
            setUserMessageChannelId(userChannelId);
        }
    }

    /**
     * Deletes the channel with this id if it exists; the returned manager is discarded and no
     * stored id changes.
     */
    public void deleteUserNotificationChannel(String id) {
        resetNotificationChannel(id);
    }

    /**
     * Replaces a contact's own channel: deletes the one under its current channel id, writes a new
     * time-based id in an asynchronous Realm transaction, and on success registers a channel built
     * from the contact's name, vibrate, muted and sound settings.
     */
    public void recreateUserChannel(final String number) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;

        // Looked up outside the transaction; its current channel is deleted at once, before the
        // new id is written.
        final Contact2 contact = Contact2.findByNumber(number, null);

        final NotificationManager manager = resetNotificationChannel(contact.getContactInfo().getChannelId());

        if(manager == null)
            return;

        // Each getDefaultInstance must be balanced by one close, which both the success and error
        // callbacks do.
        final Realm defaultRealm = Realm.getDefaultInstance();
        defaultRealm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // The transaction runs on a background thread with its own Realm, and Realm
                // objects are bound to the thread that loaded them, so the contact is looked up
                // again here.
                Contact2 res = Contact2.findByNumber(number, realm);
                res.getContactInfo().setChannelId(String.valueOf(System.currentTimeMillis()));
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // Reads from the contact found before the transaction; playSound is the negation
                // of isMuted, so a muted contact gets a silent channel.
                NotificationChannel notificationChannel = buildChannel(contact.getContactInfo().getChannelId(),
                        contact.getDisplayNameOrStatus(),
                        contact.getContactInfo().isVibrate(),
                        !contact.getContactInfo().isMuted(),
                        contact.getContactInfo().getSound());
                if(notificationChannel != null) {
                    manager.createNotificationChannel(notificationChannel);
                }
                defaultRealm.close();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                defaultRealm.close();
            }
        });
    }

    public void deleteGroupNotificationChannel(String id) {
        resetNotificationChannel(id);
    }

    /**
     * Same steps as recreateUserChannel, applied to a group's settings and named after the group.
     */
    public void recreateGroupChannel(final String groupId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;

        final Group group = Group.findGroup(groupId, null);

        final NotificationManager manager = resetNotificationChannel(group.getSettings().getChannelId());

        if(manager == null)
            return;

        // Closed in both callbacks to balance this getDefaultInstance call.
        final Realm defaultRealm = Realm.getDefaultInstance();
        defaultRealm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Looked up again inside the transaction's own Realm, as in recreateUserChannel.
                Group res = Group.findGroup(groupId, realm);
                res.getSettings().setChannelId(String.valueOf(System.currentTimeMillis()));
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                NotificationChannel notificationChannel = buildChannel(group.getSettings().getChannelId(),
                        group.getGroupName(),
                        group.getSettings().isVibrate(),
                        !group.getSettings().isMuted(),
                        group.getSettings().getSound());
                if(notificationChannel != null) {
                    manager.createNotificationChannel(notificationChannel);
                }
                defaultRealm.close();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                defaultRealm.close();
            }
        });
    }

    /**
     * Returns null below Android O, where channels do not exist; otherwise makes a high-importance
     * channel with lights on, the given vibration flag, and either the parsed sound with
     * notification audio attributes or no sound. Because settings are fixed once a channel is
     * registered, callers pass a fresh id whenever sound or vibration changes.
     */
    private NotificationChannel buildChannel(String id, String name,
                                             boolean vibration,
                                             boolean playSound,
                                             String sound) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }

        NotificationChannel notificationChannel =
                new NotificationChannel(id, name,
                        NotificationManager.IMPORTANCE_HIGH);

        // Marks the channel sound as a notification, which decides the volume stream the system
        // plays it on.
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();

        notificationChannel.enableLights(true);
        notificationChannel.enableVibration(vibration);

        if(playSound) {
            notificationChannel.setSound(Uri.parse(sound), audioAttributes);
        } else {
            // A null sound and null attributes make the channel silent; without this call a new
            // channel would use the system default sound.
            notificationChannel.setSound(null, null);
        }

        return notificationChannel;
    }

    /**
     * Deletes the channel with this id when one exists and returns the NotificationManager so the
     * caller can register a replacement; it returns null below Android O or when the system gives
     * no manager, and callers then skip registration.
     */
    private NotificationManager resetNotificationChannel(String id) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }

        NotificationManager notificationManager = (NotificationManager) MyApplication.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager != null) {
            NotificationChannel existing = notificationManager.getNotificationChannel(id);
            if(existing != null) {
                // Delete the old one
                notificationManager.deleteNotificationChannel(id);
            }
        }

        return notificationManager;
    }

    /**
     * Fills each setting that has no stored value and leaves stored values alone. Setters run
     * before each channel call: SharedPreferences.apply updates memory at once, so
     * createUserNotificationChannel and createGroupNotificationChannel read the values just
     * written.
     */
    private void initDefaults() {

        // Location and photo type are tested for an empty string rather than with hasKey, so an
        // empty stored value is also replaced.
        if(PreferenceStore.getString(PreferenceStore.LOCATION_TYPE).length() == 0) {
            setLocationType("l2");
        }

        if(PreferenceStore.getString(PreferenceStore.PHOTO_TYPE).length() == 0) {
            setPhotoType("image2");
        }

        // ALERTS_SOUND_USER marks the whole user alert block, so once it exists the other user
        // alert values are not rewritten, even if some are missing.
        if(!PreferenceStore.hasKey(PreferenceStore.ALERTS_SOUND_USER)) {
            setUserAlertSound(SoundPlayer.getNotificationUriString());
            setUserCallAlertSound(SoundPlayer.getRingtoneUriString());
            setUserAlertNotify(true);
            setUserAlertSoundPlay(true);
            setUserAlertVibrate(true);

            createUserNotificationChannel();
        }

        // Runs after the user block, so the group channel's id check compares against the user id
        // just stored.
        if(!PreferenceStore.hasKey(PreferenceStore.ALERTS_SOUND_GROUP)) {
            setGroupAlertSound(SoundPlayer.getNotificationUriString());
            setGroupAlertNotify(true);
            setAutoJoinGroup(true);
            setGroupAlertSoundPlay(true);
            setGroupAlertVibrate(true);

            createGroupNotificationChannel();
        }

        if(!PreferenceStore.hasKey(PreferenceStore.LAST_SEEN)) {
            setLastSeen(PrivacySettings.PrivacyLevel.MTSEveryone);
        }

        // Uses hasKey because getBoolean returns false for a missing key, which would look the
        // same as a stored false.
        if(!PreferenceStore.hasKey(PreferenceStore.READ_RECEIPTS)) {
            setReadReceipts(true);
        }

        if(!PreferenceStore.hasKey(PreferenceStore.COMPRESS_MEDIA)) {
            setCompressMedia(true);
        }

        if(!PreferenceStore.hasKey(PreferenceStore.PHOTO_MOBILE_DOWNLOAD_USER)) {
            setPhotoMobileDownloadUser(true);
        }

        if(!PreferenceStore.hasKey(PreferenceStore.VIDEO_MOBILE_DOWNLOAD_USER)) {
            setVideoMobileDownloadUser(true);
        }

        if(!PreferenceStore.hasKey(PreferenceStore.PHOTO_WIFI_DOWNLOAD_USER)) {
            setPhotoWifiDownloadUser(true);
        }

        if(!PreferenceStore.hasKey(PreferenceStore.VIDEO_WIFI_DOWNLOAD_USER)) {
            setVideoWifiDownloadUser(true);
        }

        if(!PreferenceStore.hasKey(PreferenceStore.PHOTO_MOBILE_DOWNLOAD_GROUP)) {
            setPhotoMobileDownloadGroup(true);
        }

        if(!PreferenceStore.hasKey(PreferenceStore.VIDEO_MOBILE_DOWNLOAD_GROUP)) {
            setVideoMobileDownloadGroup(true);
        }

        if(!PreferenceStore.hasKey(PreferenceStore.PHOTO_WIFI_DOWNLOAD_GROUP)) {
            setPhotoWifiDownloadGroup(true);
        }

        if(!PreferenceStore.hasKey(PreferenceStore.VIDEO_WIFI_DOWNLOAD_GROUP)) {
            setVideoWifiDownloadGroup(true);
        }
    }
}
