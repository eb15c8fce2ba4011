/*
 * Keeps the app's user settings in the default shared preferences through PreferenceHelper, and
 * manages the Android notification channels built from some of them. The single lazily created
 * instance fills in any missing defaults when it is created, so later getters see set values. Each
 * getter or setter maps one key constant to one typed preference, turning enum settings into ints
 * and dates into milliseconds. The app-wide channel methods delete the current channel by its
 * stored ID, build a replacement with a fresh time-based ID from the current sound and vibration
 * settings, then store that ID. Per-contact and per-group channels keep their ID in Realm instead,
 * written in an async transaction before the channel is created.
 */
package com.soldanix.zapbuddy.sync;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import com.soldanix.zapbuddy.MyApplication;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.protocol.ChatSettings.AudienceType;
import com.soldanix.zapbuddy.protocol.ChatSettings.FontSize;
import com.soldanix.zapbuddy.protocol.PrivacySettings.PrivacyLevel;
import com.soldanix.zapbuddy.protocol.ChatSettings.Theme;
import com.soldanix.zapbuddy.protocol.ChatSettings.WallpaperOption;

import app.model.Group;
import app.model.Contact2;

import io.realm.Realm;

import java.util.Date;

public class AppSettings {

    /**
     * Shared instance; null until getInstance or ensureInitialized first runs.
     */
    private static AppSettings instance;

    /**
     * Creates the instance on the first call and runs initDefaults once for it; later calls return
     * the same object without checking defaults again.
     */
    public static AppSettings getInstance()
    {
        if(instance == null){
            instance = new AppSettings();
            instance.initDefaults();
        }
        return instance;
    }
    
    /**
     * Unlike getInstance, this runs initDefaults on every call, even when the instance already
     * exists. Because initDefaults only writes keys that are absent, a repeat call changes nothing
     * unless keys were removed, for example by PreferenceHelper.clearAll, in which case the
     * defaults and both app-wide notification channels are written again.
     */
    public void ensureInitialized()
    {
        if(AppSettings.instance == null)
            instance = new AppSettings();
        instance.initDefaults();
    }

    /**
     * Private so the instance only comes from getInstance or ensureInitialized.
     */
    private AppSettings() {
    }

    /**
     * Defaults
     */

    private static final String Key_DefaultCurrentTheme = "com.soldanix.zapbuddy.defaults.current.theme";
    /**
     * These key strings are the names under which values are saved, so renaming one makes its
     * stored value unreachable and the getter falls back to PreferenceHelper's default of false, 0
     * or an empty string.
     */
    private static final String Key_DefaultPrivacyOptions = "com.soldanix.zapbuddy.defaults.status.privacy.options";
    private static final String Key_DefaultWallpaperSGalleryUri = "com.soldanix.zapbuddy.defaults.zapbuddy.gallery.wallpaper.uri";
    private static final String Key_DefaultWallpaperId = "com.soldanix.zapbuddy.defaults.zapbuddy.wallpaper.id";
    private static final String Key_DefaultChatFontOptions = "com.soldanix.zapbuddy.defaults.chat.font.options";
    private static final String Key_DefaultWallpaperSolidColourPosition = "com.soldanix.zapbuddy.defaults.wallpaper.solid.colour.position";
    private static final String Key_DefaultWallpaperOptions = "com.soldanix.zapbuddy.defaults.wallpaper.options";
    private static final String Key_DefaultLastSeenOptions = "com.soldanix.zapbuddy.defaults.show.lastseen";
    private static final String Key_DefaultPhotoMobileDataUser = "com.soldanix.zapbuddy.defaults.photo.download.mobile.data.user";

    private static final String Key_DefaultVideoMobileDataUser = "com.soldanix.zapbuddy.defaults.video.download.mobile.data.user";
    private static final String Key_DefaultPhotoWifiUser = "com.soldanix.zapbuddy.defaults.photo.download.wifi.user";
    private static final String Key_DefaultVideoWifiUser = "com.soldanix.zapbuddy.defaults.video.download.wifi.user";
    private static final String Key_DefaultPhotoMobileDataGroup = "com.soldanix.zapbuddy.defaults.photo.download.mobile.data.group";
    private static final String Key_DefaultVideoMobileDataGroup = "com.soldanix.zapbuddy.defaults.video.download.mobile.data.group";
    private static final String Key_DefaultPhotoWifiGroup = "com.soldanix.zapbuddy.defaults.photo.download.wifi.group";
    private static final String Key_DefaultVideoWifiGroup = "com.soldanix.zapbuddy.defaults.video.download.wifi.group";
    private static final String Key_DefaultDocumentsMobileDataUser = "com.soldanix.zapbuddy.defaults.documents.download.mobile.data.user";
    private static final String Key_DefaultDocumentsWifiUser = "com.soldanix.zapbuddy.defaults.documents.download.wifi.user";
    private static final String Key_DefaultDocumentsMobileDataGroup = "com.soldanix.zapbuddy.defaults.documents.download.mobile.data.group";
    private static final String Key_DefaultDocumentsWifiGroup = "com.soldanix.zapbuddy.defaults.documents.download.wifi.group";
    private static final String Key_DefaultAudioMobileDataUser = "com.soldanix.zapbuddy.defaults.audio.download.mobile.data.user";
    private static final String Key_DefaultAudioWifiUser = "com.soldanix.zapbuddy.defaults.audio.download.wifi.user";
    private static final String Key_DefaultAudioMobileDataGroup = "com.soldanix.zapbuddy.defaults.audio.download.mobile.data.group";
    private static final String Key_DefaultAudioWifiGroup = "com.soldanix.zapbuddy.defaults.audio.download.wifi.group";
    private static final String Key_DefaultPrivacyExcept = "com.soldanix.zapbuddy.defaults.status.privacy.except";
    private static final String Key_DefaultPrivacyShareWith = "com.soldanix.zapbuddy.defaults.status.privacy.share.with";
    private static final String Key_DefaultForgotPasswordDate = "com.soldanix.zapbuddy.defaults.forgotpassword.date";
    private static final String Key_DefaultUserAlertSound = "com.soldanix.zapbuddy.defaults.alerts.sound.user";
    private static final String Key_CallAlertSound = "com.soldanix.zapbuddy.defaults.alerts.call.sound.user";
    private static final String Key_GroupAlertSound = "com.soldanix.zapbuddy.defaults.alerts.sound.group";
    private static final String Key_CompressMedia = "com.soldanix.zapbuddy.defaults.compress.media";

    private static final String Key_UserNotify = "com.soldanix.zapbuddy.defaults.alerts.notify.user";
    private static final String Key_UserSoundPlay = "com.soldanix.zapbuddy.defaults.alerts.sound.user.play";
    private static final String Key_IsAutoJoinGroup = "com.soldanix.zapbuddy.defaults.auto.join.group";
    private static final String Key_ReadReceipts = "com.soldanix.zapbuddy.defaults.read.receipts";
    private static final String Key_UserVibrate = "com.soldanix.zapbuddy.defaults.alert.vibrate.user";
    private static final String Key_GroupNotify = "com.soldanix.zapbuddy.defaults.alerts.notify.group";
    private static final String Key_GroupSoundPlay = "com.soldanix.zapbuddy.defaults.alerts.sound.group.play";
    private static final String Key_GroupVibrate = "com.soldanix.zapbuddy.defaults.alert.vibrate.group";
    /**
     * Hold the IDs of the app-wide user and group notification channels, which change each time
     * those channels are rebuilt.
     */
    private static final String Key_UserChannelId = "com.soldanix.zapbuddy.defaults.user.message.channel.id";
    private static final String Key_GroupChannelId = "com.soldanix.zapbuddy.defaults.group.message.channel.id";

    /**
     * Reads the stored int and maps it back with Theme.fromInt; setCurrentTheme stores
     * theme.getValue(), so the two must agree. The same int round trip is used for the privacy,
     * font, wallpaper and last-seen options.
     */
    public Theme getCurrentTheme() {
        return Theme.fromInt(PreferenceHelper.getInt(Key_DefaultCurrentTheme));
    }

    /**
     * The argument must not be null, here and in the other enum setters, since getValue is called
     * on it.
     */
    public void setCurrentTheme(Theme theme) {
        PreferenceHelper.putInt(Key_DefaultCurrentTheme, theme.getValue());
    }

    public AudienceType getPrivacyOptions() {
        return AudienceType.fromInt(PreferenceHelper.getInt(Key_DefaultPrivacyOptions));
    }

    public void setPrivacyOptions(AudienceType privacyOptions) {
        PreferenceHelper.putInt(Key_DefaultPrivacyOptions, privacyOptions.getValue());
    }

    /**
     * Returns an empty string when no URI was ever saved.
     */
    public String getGalleryWallpaperUri() {
        return PreferenceHelper.getString(Key_DefaultWallpaperSGalleryUri);
    }

    public void setGalleryWallpaperUri(String galleryWallpaperUri) {
        PreferenceHelper.putString(Key_DefaultWallpaperSGalleryUri, galleryWallpaperUri);
    }

    /**
     * Returns 0 when no wallpaper ID was saved; initDefaults does not seed this key.
     */
    public int getWallpaperId() {
        return PreferenceHelper.getInt(Key_DefaultWallpaperId);
    }

    public void setWallpaperId(int wallpaperId) {
        PreferenceHelper.putInt(Key_DefaultWallpaperId, wallpaperId);
    }

    public FontSize getChatFontOption() {
        return FontSize.fromInt(PreferenceHelper.getInt(Key_DefaultChatFontOptions));
    }

    public void setChatFontOption(FontSize chatFontOption) {
        PreferenceHelper.putInt(Key_DefaultChatFontOptions, chatFontOption.getValue());
    }

    public int getSolidColourPosition() {
        return PreferenceHelper.getInt(Key_DefaultWallpaperSolidColourPosition);
    }

    public void setSolidColourPosition(int solidColourPosition) {
        PreferenceHelper.putInt(Key_DefaultWallpaperSolidColourPosition, solidColourPosition);
    }

    public WallpaperOption getWallpaperOption() {
        return WallpaperOption.fromInt(PreferenceHelper.getInt(Key_DefaultWallpaperOptions));
    }

    public void setWallpaperOption(WallpaperOption wallpaper) {
        PreferenceHelper.putInt(Key_DefaultWallpaperOptions, wallpaper.getValue());
    }

    public PrivacyLevel getLastSeenOption() {
        return PrivacyLevel.fromInt(PreferenceHelper.getInt(Key_DefaultLastSeenOptions));
    }

    public void setLastSeenOption(PrivacyLevel lastSeenOption) {
        PreferenceHelper.putInt(Key_DefaultLastSeenOptions, lastSeenOption.getValue());
    }

    /**
     * The download flags that follow read false when unset, but initDefaults seeds all sixteen of
     * them to true on first run.
     */
    public boolean isPhotoMobileDataUser() {
        return PreferenceHelper.getBoolean(Key_DefaultPhotoMobileDataUser);
    }

    public void setPhotoMobileDataUser(boolean photoMobileDataUser) {
        PreferenceHelper.putBoolean(Key_DefaultPhotoMobileDataUser, photoMobileDataUser);
    }

    public boolean isVideoMobileDataUser() {
        return PreferenceHelper.getBoolean(Key_DefaultVideoMobileDataUser);
    }

    public void setVideoMobileDataUser(boolean videoMobileDataUser) {
        PreferenceHelper.putBoolean(Key_DefaultVideoMobileDataUser, videoMobileDataUser);
    }

    public boolean isPhotoWifiUser() {
        return PreferenceHelper.getBoolean(Key_DefaultPhotoWifiUser);
    }

    public void setPhotoWifiUser(boolean photoWifiUser) {
        PreferenceHelper.putBoolean(Key_DefaultPhotoWifiUser, photoWifiUser);
    }

    public boolean isVideoWifiUser() {
        return PreferenceHelper.getBoolean(Key_DefaultVideoWifiUser);
    }

    public void setVideoWifiUser(boolean videoWifiUser) {
        PreferenceHelper.putBoolean(Key_DefaultVideoWifiUser, videoWifiUser);
    }

    public boolean isPhotoMobileDataGroup() {
        return PreferenceHelper.getBoolean(Key_DefaultPhotoMobileDataGroup);
    }

    public void setPhotoMobileDataGroup(boolean photoMobileDataGroup) {
        PreferenceHelper.putBoolean(Key_DefaultPhotoMobileDataGroup, photoMobileDataGroup);
    }

    public boolean isVideoMobileDataGroup() {
        return PreferenceHelper.getBoolean(Key_DefaultVideoMobileDataGroup);
    }

    public void setVideoMobileDataGroup(boolean videoMobileDataGroup) {
        PreferenceHelper.putBoolean(Key_DefaultVideoMobileDataGroup, videoMobileDataGroup);
    }

    public boolean isPhotoWifiGroup() {
        return PreferenceHelper.getBoolean(Key_DefaultPhotoWifiGroup);
    }

    public void setPhotoWifiGroup(boolean photoWifiGroup) {
        PreferenceHelper.putBoolean(Key_DefaultPhotoWifiGroup, photoWifiGroup);
    }

    public boolean isVideoWifiGroup() {
        return PreferenceHelper.getBoolean(Key_DefaultVideoWifiGroup);
    }

    public void setVideoWifiGroup(boolean videoWifiGroup) {
        PreferenceHelper.putBoolean(Key_DefaultVideoWifiGroup, videoWifiGroup);
    }

    public boolean isDocumentMobileDataUser() {
        return PreferenceHelper.getBoolean(Key_DefaultDocumentsMobileDataUser);
    }

    public void setDocumentMobileDataUser(boolean documentMobileDataUser) {
        PreferenceHelper.putBoolean(Key_DefaultDocumentsMobileDataUser, documentMobileDataUser);
    }

    public boolean isAudioMobileDataUser() {
        return PreferenceHelper.getBoolean(Key_DefaultAudioMobileDataUser);
    }

    public void setAudioMobileDataUser(boolean audioMobileDataUser) {
        PreferenceHelper.putBoolean(Key_DefaultAudioMobileDataUser, audioMobileDataUser);
    }

    public boolean isDocumentWifiUser() {
        return PreferenceHelper.getBoolean(Key_DefaultDocumentsWifiUser);
    }

    public void setDocumentWifiUser(boolean documentWifiUser) {
        PreferenceHelper.putBoolean(Key_DefaultDocumentsWifiUser, documentWifiUser);
    }

    public boolean isAudioWifiUser() {
        return PreferenceHelper.getBoolean(Key_DefaultAudioWifiUser);
    }

    public void setAudioWifiUser(boolean audioWifiUser) {
        PreferenceHelper.putBoolean(Key_DefaultAudioWifiUser, audioWifiUser);
    }

    public boolean isDocumentMobileDataGroup() {
        return PreferenceHelper.getBoolean(Key_DefaultDocumentsMobileDataGroup);
    }

    public void setDocumentMobileDataGroup(boolean documentMobileDataGroup) {
        PreferenceHelper.putBoolean(Key_DefaultDocumentsMobileDataGroup, documentMobileDataGroup);
    }

    public boolean isAudioMobileDataGroup() {
        return PreferenceHelper.getBoolean(Key_DefaultAudioMobileDataGroup);
    }

    public void setAudioMobileDataGroup(boolean audioMobileDataGroup) {
        PreferenceHelper.putBoolean(Key_DefaultAudioMobileDataGroup, audioMobileDataGroup);
    }

    public boolean isDocumentWifiGroup() {
        return PreferenceHelper.getBoolean(Key_DefaultDocumentsWifiGroup);
    }

    public void setDocumentWifiGroup(boolean documentWifiGroup) {
        PreferenceHelper.putBoolean(Key_DefaultDocumentsWifiGroup, documentWifiGroup);
    }

    public boolean isAudioWifiGroup() {
        return PreferenceHelper.getBoolean(Key_DefaultAudioWifiGroup);
    }

    public void setAudioWifiGroup(boolean audioWifiGroup) {
        PreferenceHelper.putBoolean(Key_DefaultAudioWifiGroup, audioWifiGroup);
    }

    /**
     * Returned as one stored string; any structure inside it is left to callers.
     */
    public String getPrivacyExcept() {
        return PreferenceHelper.getString(Key_DefaultPrivacyExcept);
    }

    public void setPrivacyExcept(String privacyExcept) {
        PreferenceHelper.putString(Key_DefaultPrivacyExcept, privacyExcept);
    }

    public String getPrivacyShareWith() {
        return PreferenceHelper.getString(Key_DefaultPrivacyShareWith);
    }

    public void setPrivacyShareWith(String privacyShareWith) {
        PreferenceHelper.putString(Key_DefaultPrivacyShareWith, privacyShareWith);
    }

    /**
     * Stored as milliseconds since the epoch; when never set, getLong yields 0, so this returns a
     * Date at the epoch itself.
     */
    public Date getForgotPasswordDate() {
        return new Date(PreferenceHelper.getLong(Key_DefaultForgotPasswordDate));
    }

    /**
     * The argument must not be null, since getTime is called on it.
     */
    public void setForgotPasswordDate(Date forgotPasswordDate) {
        PreferenceHelper.putLong(Key_DefaultForgotPasswordDate, forgotPasswordDate.getTime());
    }

    /**
     * Holds a sound URI string; initDefaults seeds it from
     * SoundPlayer.getDefaultNotificationUriString, and createUserChannel passes it to Uri.parse
     * when sound is on.
     */
    public String getUserAlertSound() {
        return PreferenceHelper.getString(Key_DefaultUserAlertSound);
    }

    public void setUserAlertSound(String tone) {
        PreferenceHelper.putString(Key_DefaultUserAlertSound, tone);
    }

    /**
     * Seeded by initDefaults from SoundPlayer.getDefaultRingtoneUriString, in the same block as
     * the user alert sound.
     */
    public String getCallAlertSound() {
        return PreferenceHelper.getString(Key_CallAlertSound);
    }

    public void setCallAlertSound(String tone) {
        PreferenceHelper.putString(Key_CallAlertSound, tone);
    }

    public String getGroupAlertSound() {
        return PreferenceHelper.getString(Key_GroupAlertSound);
    }

    public void setGroupAlertSound(String tone) {
        PreferenceHelper.putString(Key_GroupAlertSound, tone);
    }

    public void setCompressMedia(boolean compress) {
        PreferenceHelper.putBoolean(Key_CompressMedia, compress);
    }

    public boolean isUserNotify() {
        return PreferenceHelper.getBoolean(Key_UserNotify);
    }

    public void setUserNotify(boolean notify) {
        PreferenceHelper.putBoolean(Key_UserNotify, notify);
    }

    /**
     * Read by createUserChannel, together with isUserVibrate, to decide whether the channel plays
     * a sound.
     */
    public boolean isUserSoundPlay() {
        return PreferenceHelper.getBoolean(Key_UserSoundPlay);
    }

    public void setUserSoundPlay(boolean soundPlay) {
        PreferenceHelper.putBoolean(Key_UserSoundPlay, soundPlay);
    }

    public boolean isAutoJoinGroup() {
        return PreferenceHelper.getBoolean(Key_IsAutoJoinGroup);
    }

    public void setAutoJoinGroup(boolean autoJoinGroup) {
        PreferenceHelper.putBoolean(Key_IsAutoJoinGroup, autoJoinGroup);
    }

    public boolean isReadReceipts() {
        return PreferenceHelper.getBoolean(Key_ReadReceipts);
    }

    public void setReadReceipts(boolean readReceipts) {
        PreferenceHelper.putBoolean(Key_ReadReceipts, readReceipts);
    }

    public boolean isUserVibrate() {
        return PreferenceHelper.getBoolean(Key_UserVibrate);
    }

    public void setUserVibrate(boolean vibrate) {
        PreferenceHelper.putBoolean(Key_UserVibrate, vibrate);
    }

    public boolean isGroupNotify() {
        return PreferenceHelper.getBoolean(Key_GroupNotify);
    }

    public void setGroupNotify(boolean notify) {
        PreferenceHelper.putBoolean(Key_GroupNotify, notify);
    }

    /**
     * Read by createGroupChannel, together with isGroupVibrate, to decide whether the group
     * channel plays a sound.
     */
    public boolean isGroupSoundPlay() {
        return PreferenceHelper.getBoolean(Key_GroupSoundPlay);
    }

    public void setGroupSoundPlay(boolean soundPlay) {
        PreferenceHelper.putBoolean(Key_GroupSoundPlay, soundPlay);
    }

    public boolean isGroupVibrate() {
        return PreferenceHelper.getBoolean(Key_GroupVibrate);
    }

    public void setGroupVibrate(boolean vibrate) {
        PreferenceHelper.putBoolean(Key_GroupVibrate, vibrate);
    }

    /**
     * Empty string until createUserChannel has run on Android O or later; below O no channel is
     * made and no ID is stored.
     */
    public String getUserChannelId() {
        return PreferenceHelper.getString(Key_UserChannelId);
    }

    public void setUserChannelId(String channelId) {
        PreferenceHelper.putString(Key_UserChannelId, channelId);
    }

    public String getGroupChannelId() {
        return PreferenceHelper.getString(Key_GroupChannelId);
    }

    public void setGroupChannelId(String channelId) {
        PreferenceHelper.putString(Key_GroupChannelId, channelId);
    }

    /**
     * Notification channels stuff
     */

    public void createGroupChannel()
    {
        // Channels exist only from Android O on; below that nothing is created and no ID is saved.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        // The new ID comes from the current time because Android restores a deleted channel's old
        // settings when it is recreated under the same ID, so new sound or vibration choices would
        // not take effect.
        String channelID = String.valueOf(System.currentTimeMillis());
        // initDefaults creates the user channel and then this one straight after, so both can read
        // the same millisecond; for example, a user channel ID of 5000 and a group reading of 5000
        // makes this ID 5001.
        if (channelID.equals(getUserChannelId()))
            channelID = String.valueOf(System.currentTimeMillis() + 1);

        // Deletes the channel under the previous group ID, if one is registered, before the new
        // one is made.
        NotificationManager mNotificationManager = prepareNotificationManager(getGroupChannelId());

        // The title comes from a string resource, and vibration, sound on or off, and the sound
        // URI come from the stored group settings.
        NotificationChannel mChannel = buildNotificationChannel(channelID, MyApplication.getContext().getString(R.string.GROUP_MESSAGES), isGroupVibrate(),
                isGroupSoundPlay(), getGroupAlertSound());

        // The new ID is saved only after the channel is created, so the stored ID names a channel
        // that exists.
        if(mNotificationManager != null && mChannel != null) {
            mNotificationManager.createNotificationChannel(mChannel);
            setGroupChannelId(channelID);
        }
    }

    public void createUserChannel()
    {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        // Same steps as createGroupChannel but with no collision check; createGroupChannel
        // compares its new ID against this one instead.
        String channelID = String.valueOf(System.currentTimeMillis());

        NotificationManager mNotificationManager = prepareNotificationManager(getUserChannelId());

        NotificationChannel mChannel = buildNotificationChannel(channelID, MyApplication.getContext().getString(R.string.USER_MESSAGES), isUserVibrate(),
                isUserSoundPlay(), getUserAlertSound());

        if(mNotificationManager != null && mChannel != null) {
            mNotificationManager.createNotificationChannel(mChannel);
            setUserChannelId(channelID);
        }
    }

    /**
     * Deletion goes through prepareNotificationManager, which removes the channel if it is
     * registered and whose returned manager is ignored here; below Android O nothing happens.
     */
    public void deleteUserChannel(String channelID)
    {
        prepareNotificationManager(channelID);
    }

    /**
     * Rebuilds the channel of the contact with this number: it deletes the contact's current
     * channel, writes a new time-based ID into the contact's Realm settings asynchronously, then
     * creates the channel once that write commits. The contact must exist, as the lookup result is
     * dereferenced directly.
     */
    public void createUserChannelFromContact(final String contactNumber)
    {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        // Closes when the method returns; the async transaction and its success callback each look
        // the contact up again in their own Realm.
        try(final Realm myRealm = Realm.getDefaultInstance()){

            final Contact2 user = ((Contact2) null).findByNumber(contactNumber, myRealm);

            // Deletes the contact's current channel before its ID is replaced.
            final NotificationManager mNotificationManager = prepareNotificationManager(user.getSettings().getChannelId());

            if(mNotificationManager != null){
                // executeTransactionAsync runs the write on a background thread and calls
                // onSuccess after the commit, on the calling thread's Looper.
                myRealm.executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        Contact2 user = ((Contact2) null).findByNumber(contactNumber, realm);
                        // The new ID is the current time in milliseconds, so each rebuild gets a
                        // different channel ID.
                        user.getSettings().setChannelId(String.valueOf(System.currentTimeMillis()));
                    }
                }, new Realm.Transaction.OnSuccess() {
                    @Override
                    public void onSuccess() {
                        // The outer Realm is closed by now, so the user is read again from a fresh one.
                        try(Realm realm = Realm.getDefaultInstance()){
                            Contact2 user = ((Contact2) null).findByNumber(contactNumber, realm);
                            // The channel title is the contact's display number; sound plays
                            // unless the contact is muted, and vibration follows the contact's own
                            // setting.
                            NotificationChannel mChannel = buildNotificationChannel(user.getSettings().getChannelId(), user.getDisplayNumber(), user.getSettings().isVibrate(),
                                    !user.getSettings().isMuted(), user.getSettings().getSoundUri());
                            // buildNotificationChannel returns null only below Android O, which
                            // the early return already rules out.
                            if(mChannel != null){
                                mNotificationManager.createNotificationChannel(mChannel);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Group counterpart of deleteUserChannel, with the same delete-if-registered behaviour.
     */
    public void deleteGroupChannel(String channelID)
    {
        prepareNotificationManager(channelID);
    }

    /**
     * Group counterpart of createUserChannelFromContact, keyed by group ID and reading the channel
     * fields from getSettings2().
     */
    public void createGroupChannelFromContact(final String groupId)
    {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        try(final Realm myRealm = Realm.getDefaultInstance()){

            final Group group = ((Group) null).findGroup(groupId, myRealm);

            // The group must exist, as the lookup result is dereferenced directly; its current
            // channel is deleted here.
            final NotificationManager mNotificationManager = prepareNotificationManager(group.getSettings2().getChannelId());

            if(mNotificationManager != null){
                myRealm.executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        Group group = ((Group) null).findGroup(groupId, realm);
                        // Stores the new time-based channel ID, which is committed before
                        // onSuccess runs.
                        group.getSettings2().setChannelId(String.valueOf(System.currentTimeMillis()));
                    }
                }, new Realm.Transaction.OnSuccess() {
                    @Override
                    public void onSuccess() {
                        try(Realm realm = Realm.getDefaultInstance()){
                            Group group = ((Group) null).findGroup(groupId, realm);
                            // The title is the decoded group name; sound plays unless the group is
                            // muted.
                            NotificationChannel mChannel = buildNotificationChannel(group.getSettings2().getChannelId(), group.getDecodedGroupName(), group.getSettings2().isVibrate(),
                                    !group.getSettings2().isMuted(), group.getSettings2().getSoundUri());
                            if(mChannel != null){
                                mNotificationManager.createNotificationChannel(mChannel);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns null below Android O, and otherwise a high-importance channel with lights on. With
     * playSound false the channel is silenced; with it true, soundUri is parsed, so it should hold
     * a URI string like the ones stored by the alert sound setters.
     */
    private NotificationChannel buildNotificationChannel(String channelID, String channelTitle, boolean vibrate, boolean playSound, String soundUri)
    {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null;

        NotificationChannel mChannel = new NotificationChannel(channelID, channelTitle, NotificationManager.IMPORTANCE_HIGH);
        // Marks the sound as a notification sonification, the audio attributes the channel uses
        // when playing it.
        AudioAttributes att = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();
        mChannel.enableLights(true);
        mChannel.enableVibration(vibrate);

        if(playSound){
            mChannel.setSound(Uri.parse(soundUri), att);
        } else {
            // A null sound makes the channel silent; leaving setSound uncalled would keep the
            // system default notification sound.
            mChannel.setSound(null, null);
        }

        return mChannel;
    }

    /**
     * Returns the system NotificationManager after deleting any channel registered under this ID,
     * so it is also the delete step for every rebuild and delete method. Returns null below
     * Android O.
     */
    private NotificationManager prepareNotificationManager(String channelID)
    {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null;
        NotificationManager notificationManager = (NotificationManager)MyApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Deletes only when a channel with that ID is registered; an unknown ID leaves the
        // channels unchanged.
        if(notificationManager != null && notificationManager.getNotificationChannel(channelID) != null) {
            notificationManager.deleteNotificationChannel(channelID);
        }
        return notificationManager;
    }

    /**
     * Writes a default for each setting whose key is absent and leaves existing values alone, so
     * repeated calls keep the user's choices.
     */
    private void initDefaults()
    {
        // The user alert sound key stands for the whole user alert block: if it exists, none of
        // these values are rewritten. The flags are written before createUserChannel because that
        // method reads them back, and apply updates the in-memory preferences at once, so the
        // channel is built with vibration on, sound on and the default notification URI.
        if(!PreferenceHelper.containsKey(Key_DefaultUserAlertSound)){
            setUserAlertSound(SoundPlayer.getDefaultNotificationUriString());
            setCallAlertSound(SoundPlayer.getDefaultRingtoneUriString());
            setUserNotify(true);
            setUserSoundPlay(true);
            setUserVibrate(true);
            createUserChannel();
        }

        // The group block works the same way, keyed on the group alert sound, and also turns
        // auto-join on. Its channel is created right after the user channel, which is why
        // createGroupChannel checks for an equal ID.
        if(!PreferenceHelper.containsKey(Key_GroupAlertSound)){
            setGroupAlertSound(SoundPlayer.getDefaultNotificationUriString());
            setGroupNotify(true);
            setAutoJoinGroup(true);
            setGroupSoundPlay(true);
            setGroupVibrate(true);
            createGroupChannel();
        }

        // Each remaining key is checked on its own, so one missing key is refilled without
        // touching the others.
        if(!PreferenceHelper.containsKey(Key_DefaultCurrentTheme)){
            setCurrentTheme(Theme.Dark);
        }

        if(!PreferenceHelper.containsKey(Key_DefaultWallpaperOptions)){
            setWallpaperOption(WallpaperOption.MTSDefault);
        }

        if(!PreferenceHelper.containsKey(Key_DefaultChatFontOptions)){
            setChatFontOption(FontSize.MTSFontMedium);
        }

        if(!PreferenceHelper.containsKey(Key_DefaultLastSeenOptions)){
            setLastSeenOption(PrivacyLevel.MTSEveryone);
        }

        if(!PreferenceHelper.containsKey(Key_DefaultPrivacyOptions)){
            setPrivacyOptions(AudienceType.MTSContacts);
        }

        if(!PreferenceHelper.containsKey(Key_ReadReceipts)){
            setReadReceipts(true);
        }

        if(!PreferenceHelper.containsKey(Key_CompressMedia)){
            setCompressMedia(true);
        }

        if(!PreferenceHelper.containsKey(Key_DefaultPhotoMobileDataUser)){
            setPhotoMobileDataUser(true);
        }

        if(!PreferenceHelper.containsKey(Key_DefaultVideoMobileDataUser)){
            setVideoMobileDataUser(true);
        }

        if(!PreferenceHelper.containsKey(Key_DefaultDocumentsMobileDataUser)){
            setDocumentMobileDataUser(true);
        }

        if(!PreferenceHelper.containsKey(Key_DefaultAudioMobileDataUser)){
            setAudioMobileDataUser(true);
        }

        if(!PreferenceHelper.containsKey(Key_DefaultPhotoWifiUser)){
            setPhotoWifiUser(true);
        }

        if(!PreferenceHelper.containsKey(Key_DefaultVideoWifiUser)){
            setVideoWifiUser(true);
        }

        if(!PreferenceHelper.containsKey(Key_DefaultDocumentsWifiUser)){
            setDocumentWifiUser(true);
        }

        if(!PreferenceHelper.containsKey(Key_DefaultAudioWifiUser)){
            setAudioWifiUser(true);
        }

        if(!PreferenceHelper.containsKey(Key_DefaultPhotoMobileDataGroup)){
            setPhotoMobileDataGroup(true);
        }

        if(!PreferenceHelper.containsKey(Key_DefaultVideoMobileDataGroup)){
            setVideoMobileDataGroup(true);
        }

        if(!PreferenceHelper.containsKey(Key_DefaultDocumentsMobileDataGroup)){
            setDocumentMobileDataGroup(true);
        }

        if(!PreferenceHelper.containsKey(Key_DefaultAudioMobileDataGroup)){
            setAudioMobileDataGroup(true);
        }

        if(!PreferenceHelper.containsKey(Key_DefaultPhotoWifiGroup)){
            setPhotoWifiGroup(true);
        }

        if(!PreferenceHelper.containsKey(Key_DefaultVideoWifiGroup)){
            setVideoWifiGroup(true);
        }

        if(!PreferenceHelper.containsKey(Key_DefaultDocumentsWifiGroup)){
            setDocumentWifiGroup(true);
        }

        if(!PreferenceHelper.containsKey(Key_DefaultAudioWifiGroup)){
            setAudioWifiGroup(true);
        }
    }
    
}
