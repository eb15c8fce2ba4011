package com.soldanix.zapbuddy.bluetooth;

import com.soldanix.zapbuddy.model.StatusModel;
import com.soldanix.zapbuddy.sync.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;


/**
 * The account's state flags and the live chat state of this client. Flags are kept in the
 * default SharedPreferences (through PreferenceStore); values that sync/AppPreferences already
 * keeps (logged in, push token, forced update, message ids, typing and recording sets...) are
 * read and written through it, so both sides of the app see one value.
 */
public class AppLockManager {

    private static final String KEY_CONTACTS_SYNCED = "defaults.key.contactsSynced";
    private static final String KEY_CONTACTS_IMPORTED = "defaults.key.contacts.imported";
    private static final String KEY_ACCOUNT_CONFIGURED = "defaults.key.account.configured";
    private static final String KEY_APP_VERSION = "defaults.key.app.version";
    private static final String KEY_DEVICE_ID = "deviceId";

    private static AppLockManager instance;

    private boolean appVisible;
    private String activeUserNumber;
    private String activeGroupId;
    /** Numbers the socket reported online (added by their online status, removed when offline). */
    private final Set<String> blockedNumbers = new HashSet<>();
    private final HashMap<String, String> statusTexts = new HashMap<>();
    private final HashMap<String, String> displayNames = new HashMap<>();
    private final HashMap<String, String> contactImages = new HashMap<>();
    private final HashMap<String, String> contactLocations = new HashMap<>();

    public static synchronized AppLockManager getInstance() {
        if (instance == null) {
            instance = new AppLockManager();
        }
        return instance;
    }

    private AppLockManager() {
    }

    // Account

    /** Set once sign-up has been accepted by the server; the number was verified before that. */
    public boolean isRegistered() {
        return AppPreferences.getInstance().isLoggedIn();
    }

    public void setRegistered(boolean registered) {
        AppPreferences.getInstance().setLoggedIn(registered);
    }

    public boolean isLoggedIn() {
        return isRegistered();
    }

    /** The phone number is verified before sign-up, so a registered user is a verified one. */
    public boolean isUserVerified() {
        return isRegistered();
    }

    public boolean isContactsSynced() {
        return PreferenceStore.getBoolean(KEY_CONTACTS_SYNCED);
    }

    public void setContactsSynced(boolean synced) {
        AppPreferences.getInstance().setContactsSynced(synced);
    }

    public void setFriendsSynced(boolean synced) {
        AppPreferences.getInstance().setFriendsDownloaded(synced);
    }

    public boolean isContactsImported() {
        return PreferenceStore.getBoolean(KEY_CONTACTS_IMPORTED);
    }

    public void setContactsImported(boolean imported) {
        PreferenceStore.setBoolean(KEY_CONTACTS_IMPORTED, imported);
    }

    public boolean isAccountConfigured() {
        return PreferenceStore.getBoolean(KEY_ACCOUNT_CONFIGURED);
    }

    public void setAccountConfigured(boolean configured) {
        PreferenceStore.setBoolean(KEY_ACCOUNT_CONFIGURED, configured);
    }

    /** After sign-up the contacts are imported and the account configured, in that order. */
    public boolean isAccountSetupNeeded() {
        return !isContactsImported() || !isAccountConfigured();
    }

    /**
     * Its callers (GroupDetails' group statuses) take it as the status's message id, so each call
     * gives a fresh id, as newMessageId does for AddNewOwnerActivity's status.
     */
    public String getUserId() {
        return newMessageId();
    }

    /** The device id the server gave at sign-up. */
    public String getDeviceId() {
        return PreferenceStore.getString(KEY_DEVICE_ID);
    }

    // App version and forced update

    /** The app version last reported to the server ("" before the first report). */
    public String getStoredAppVersion() {
        return PreferenceStore.getString(KEY_APP_VERSION);
    }

    public void setStoredAppVersion(String version) {
        PreferenceStore.setString(KEY_APP_VERSION, version);
    }

    public void setAppVersion(String version) {
        setStoredAppVersion(version);
    }

    /** Set when the server asks for a newer version than this one; the app then only shows the update screen. */
    public boolean isForceUpdate() {
        return AppPreferences.getInstance().isVersionOutdated();
    }

    public void setForceUpdate(boolean forceUpdate) {
        AppPreferences.getInstance().setVersionOutdated(forceUpdate);
    }

    public void setUpdateRequired(boolean required) {
        setForceUpdate(required);
    }

    /** The version the server requires. */
    public void setRequiredVersion(String version) {
        AppPreferences.getInstance().setNewVersion(version);
    }

    public String getRequiredVersion() {
        return AppPreferences.getInstance().getNewVersion();
    }

    // Push token

    public String getPushToken() {
        return AppPreferences.getInstance().getToken();
    }

    public void setPushToken(String token) {
        AppPreferences.getInstance().setToken(token);
    }

    /** True once the current push token has been sent to the server. */
    public boolean isPushTokenSynced() {
        return AppPreferences.getInstance().isTokenUploaded();
    }

    public void setPushTokenSynced(boolean synced) {
        AppPreferences.getInstance().setTokenUploaded(synced);
    }

    public boolean isTokenSent() {
        return isPushTokenSynced();
    }

    public void setTokenSent(boolean sent) {
        setPushTokenSynced(sent);
    }

    // Lock, guide, contacts sync

    public boolean isAppLocked() {
        return AppPreferences.getInstance().isLockScreenShown();
    }

    public void setLocked(boolean locked) {
        AppPreferences.getInstance().setLockScreenShown(locked);
    }

    /** No message notifications while the app is locked. */
    public boolean isNotificationsMuted() {
        return isAppLocked();
    }

    public boolean isGuideShown() {
        return AppPreferences.getInstance().isArGuideShown();
    }

    public void setGuideShown(boolean shown) {
        AppPreferences.getInstance().setArGuideShown(shown);
    }

    /** The phone book changed, so the contacts must be synced again. */
    public void setSyncing(boolean syncing) {
        AppPreferences.getInstance().setPhonebookChanged(syncing);
    }

    public void setSyncFailed(boolean failed) {
        setSyncing(failed);
    }

    public void setBadgeCount(int count) {
        AppPreferences.getInstance().setBadgeCount(count);
    }

    // Ids

    public String newMessageId() {
        return AppPreferences.getInstance().nextMessageId();
    }

    public String generateId() {
        return newMessageId();
    }

    // App visibility and socket

    public void setAppVisible(boolean visible) {
        appVisible = visible;
    }

    public boolean isAppVisible() {
        return appVisible;
    }

    /** An outdated app (forced update pending) does not talk to the server. */
    public boolean isConnectionSuspended() {
        return isForceUpdate();
    }

    public boolean shouldDisconnectSocket() {
        return isConnectionSuspended();
    }

    /** With the socket gone, typing, recording and online states are out of date. */
    public void onSocketClosed() {
        AppPreferences.getInstance().clearAll();
        blockedNumbers.clear();
    }

    // Open chat

    /** The chat on screen: a user's number or a group id (the other one empty); nulls when none. */
    public void setActiveChat(String userNumber, String groupId) {
        activeUserNumber = userNumber;
        activeGroupId = groupId;
    }

    public String getActiveUserNumber() {
        return activeUserNumber;
    }

    public String getActiveGroupId() {
        return activeGroupId;
    }

    public String getCurrentChatNumber() {
        return getActiveUserNumber();
    }

    public String getCurrentGroupId() {
        return getActiveGroupId();
    }

    // Typing and recording

    /**
     * Applies typing (700/800) and recording (750/810) statuses in list order; an online or
     * offline status (2100/2200) ends every typing and recording of its sender.
     */
    public void storeStatuses(ArrayList<StatusModel> statuses) {
        AppPreferences preferences = AppPreferences.getInstance();
        for (StatusModel status : statuses) {
            boolean group = Boolean.TRUE.equals(status.isGroupMsg());
            switch (status.getStatusId()) {
                case 700:
                    if (group) {
                        preferences.addPendingMessage(status.getSenderId(), status.getGroupId());
                    } else {
                        preferences.addContactNumber(status.getSenderId());
                    }
                    break;
                case 800:
                    if (group) {
                        preferences.removePendingMessage(status.getSenderId(), status.getGroupId());
                    } else {
                        preferences.removeContactNumber(status.getSenderId());
                    }
                    break;
                case 750:
                    if (group) {
                        preferences.addDeletion(status.getSenderId(), status.getGroupId());
                    } else {
                        preferences.addGroupId(status.getSenderId());
                    }
                    break;
                case 810:
                    if (group) {
                        preferences.removeDeletion(status.getSenderId(), status.getGroupId());
                    } else {
                        preferences.removeGroupId(status.getSenderId());
                    }
                    break;
                case 2100:
                case 2200:
                    clearUserState(status.getSenderId());
                    break;
            }
        }
    }

    public boolean isTyping(String userNumber) {
        return AppPreferences.getInstance().containsContactNumber(userNumber);
    }

    public boolean isRecording(String userNumber) {
        return AppPreferences.getInstance().containsGroupId(userNumber);
    }

    /** Who is typing in the group ("" when nobody). */
    public String getTypingMember(String groupId) {
        return AppPreferences.getInstance().getPendingDisplayNumber(groupId);
    }

    /** Who is recording in the group ("" when nobody). */
    public String getRecordingMember(String groupId) {
        return AppPreferences.getInstance().getPendingDeletionNumber(groupId);
    }

    /** Ends every typing and recording of this user, in one-to-one chats and in all groups. */
    public void clearUserState(String userNumber) {
        AppPreferences preferences = AppPreferences.getInstance();
        preferences.removeContactNumber(userNumber);
        preferences.removeGroupId(userNumber);
        preferences.removePendingMessage(userNumber, null);
        preferences.removeDeletion(userNumber, null);
    }

    /** A group message from the sender arrived: the sender has stopped typing there. */
    public void markGroupChatUpdated(String senderId, String groupId) {
        AppPreferences.getInstance().removePendingMessage(senderId, groupId);
    }

    /** A group message from the sender arrived: the sender has stopped recording there. */
    public void notifyGroupChat(String senderId, String groupId) {
        AppPreferences.getInstance().removeDeletion(senderId, groupId);
    }

    /** A message from the user arrived: the user has stopped typing. */
    public void markUserChatUpdated(String senderId) {
        AppPreferences.getInstance().removeContactNumber(senderId);
    }

    /** A message from the user arrived: the user has stopped recording. */
    public void notifyUserChat(String senderId) {
        AppPreferences.getInstance().removeGroupId(senderId);
    }

    /** The chat (a user's number or a group id) was deleted: its live state goes with it. */
    public void removeChat(String key) {
        AppPreferences.getInstance().removeContactNumber(key);
        AppPreferences.getInstance().removeGroupId(key);
        if (key != null && (key.equalsIgnoreCase(activeUserNumber) || key.equalsIgnoreCase(activeGroupId))) {
            setActiveChat(null, null);
        }
    }

    // Online numbers and contact data held for this session

    public Set<String> getBlockedNumbers() {
        return blockedNumbers;
    }

    public void addBlockedNumber(String userNumber) {
        blockedNumbers.add(userNumber);
    }

    public void removeContactData(String userNumber) {
        blockedNumbers.remove(userNumber);
    }

    public void removeContactImage(String userNumber) {
        contactImages.remove(userNumber);
    }

    public void removeContactLocation(String userNumber) {
        contactLocations.remove(userNumber);
    }

    /** A null text forgets the user's status text. */
    public void updateStatusText(String userNumber, String statusText) {
        if (statusText == null) {
            statusTexts.remove(userNumber);
        } else {
            statusTexts.put(userNumber, statusText);
        }
    }

    /** A null name forgets the user's display name. */
    public void updateDisplayName(String userNumber, String displayName) {
        if (displayName == null) {
            displayNames.remove(userNumber);
        } else {
            displayNames.put(userNumber, displayName);
        }
    }

    /** Forgets everything held for this user in this session. */
    public void clearUserData(String userNumber) {
        removeContactData(userNumber);
        removeContactImage(userNumber);
        removeContactLocation(userNumber);
        updateStatusText(userNumber, null);
        updateDisplayName(userNumber, null);
    }

    public void refreshContact(String userNumber) {
        clearUserData(userNumber);
    }
}
