/*
 * Holds app-wide state behind one lazily created instance: flags and strings read and written
 * through PreferenceHelper under "defaults.key.*" keys, and in-memory sets and maps that track
 * sync state per number and per group. The in-memory fields start null, so reset() must run before
 * they are used; getInstance() does this when it first creates the instance. applyPendingChanges()
 * is the main entry for incoming statuses and sends each one, by status type, to the add and
 * remove methods for contact numbers, group ids, pending messages and pending deletions. Those add
 * and remove methods lock on the instance; the other members do not.
 */
package com.soldanix.zapbuddy.sync;

import io.realm.Realm;

import app.model.Contact2;

import com.soldanix.zapbuddy.AppUtilities.MapUtils;
import com.soldanix.zapbuddy.model.PushMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class AppPreferences {
    private static final String TAG = "d";

    /**
     * The single shared instance; null until getInstance() or init() creates it.
     */
    private static AppPreferences ourObj;

    /**
     * Creates and resets the instance on the first call only; later calls return it unchanged, so
     * the in-memory sets are kept until init() or reset() runs again.
     */
    public static AppPreferences getInstance() {
        if (ourObj == null) {
            ourObj = new AppPreferences();
            ourObj.reset();
        }
        return ourObj;
    }

    /**
     * Always resets the shared instance, creating it first when it is missing, so every in-memory
     * set and map starts empty again.
     */
    public void init() {
        if (ourObj == null) {
            ourObj = new AppPreferences();
        }
        ourObj.reset();
    }

    /**
     * Replaces all five sets and both maps with new empty ones. lastNumber, deviceId, connected
     * and the PreferenceHelper values are left as they are.
     */
    public void reset() {
        this.contactNumbers = new HashSet<>();
        this.groupIds = new HashSet<>();
        this.pendingMessages = new HashSet<>();
        this.pendingDeletions = new HashSet<>();
        this.recipients = new HashSet<>();
        this.settings = new HashMap<>();
        this.otherSettings = new HashMap<>();
    }

    /**
     * In-memory string settings read through getSetting(); reset() drops them.
     */
    private HashMap<String, String> settings;
    /**
     * Resync marks keyed "pending.<kind>.<number>" with the number as value, written by the
     * markPending methods.
     */
    private HashMap<String, String> otherSettings;
    /**
     * Each element is a one-entry map from group id to sender number; HashMap equality compares
     * contents, so adding the same pair twice leaves one element.
     */
    private Set<HashMap> pendingMessages;
    /**
     * Same one-entry group id to sender layout as pendingMessages.
     */
    private Set<HashMap> pendingDeletions;
    private String lastNumber;
    private String deviceId;
    private Set<String> contactNumbers;
    private Set<String> groupIds;
    private Set<String> recipients;

    /**
     * Returns "" rather than null for a key that is not present.
     */
    public String getSetting(String key){
        if(settings.containsKey(key)){
            return settings.get(key);
        }
        return "";
    }
    /**
     * Takes the value first and the key second, the reverse of the map's own put order.
     */
    public void putSetting(String value,String key){
        settings.put(key, value);
    }

    public void removeSetting(String key){
        if(settings.containsKey(key)){
            settings.remove(key);
        }
    }

    private AppPreferences() {
    }

    /**
     * In-memory only, so it stays false until setConnected() is called.
     */
    private boolean connected;

    public String getLastNumber() {
        return lastNumber;
    }

    public void setLastNumber(String lastNumber) {
        this.lastNumber = lastNumber;
    }

    /**
     * Written through PreferenceHelper; this class has no matching getter.
     */
    public void setBadgeCount(int count) {
        PreferenceHelper.putInt("defaults.key.badge.count", count);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Set<String> getRecipients() {
        return recipients;
    }

    public void addRecipient(String recipient) {
        getRecipients().add(recipient);
    }

    public boolean isLoggedIn() {
        return PreferenceHelper.getBoolean("defaults.key.loggedin");
    }

    public void setLoggedIn (boolean value) {
        PreferenceHelper.putBoolean("defaults.key.loggedin", value);
    }

    public String getOsVersion() {
        return PreferenceHelper.getString("defaults.key.osVersion");
    }

    public void setOsVersion(String value) {
        PreferenceHelper.putString("defaults.key.osVersion", value);
    }

    public String getNewVersion() {
        return PreferenceHelper.getString("defaults.key.newVersion");
    }

    public void setNewVersion(String value) {
        PreferenceHelper.putString("defaults.key.newVersion", value);
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean value) {
        connected = value;
    }

    public boolean isArGuideShown() {
        return PreferenceHelper.getBoolean("defaults.key.ar.guide");
    }

    public void setArGuideShown(boolean value) {
        PreferenceHelper.putBoolean("defaults.key.ar.guide", value);
    }

    public boolean isPhonebookChanged() {
        return PreferenceHelper.getBoolean("defaults.key.changes.in.phonebook");
    }

    public void setPhonebookChanged(boolean value) {
        PreferenceHelper.putBoolean("defaults.key.changes.in.phonebook", value);
    }

    public boolean isGroupsDownloaded() {
        return PreferenceHelper.getBoolean("defaults.key.groupsDownloaded");
    }

    public void setGroupsDownloaded(boolean value) {
        PreferenceHelper.putBoolean("defaults.key.groupsDownloaded", value);
    }

    public void setContactsSynced(boolean value) {
        PreferenceHelper.putBoolean("defaults.key.contactsSynced", value);
    }

    public boolean isFriendsDownloaded() {
        return PreferenceHelper.getBoolean("defaults.key.friends.downloaded");
    }

    public void setFriendsDownloaded(boolean value) {
        PreferenceHelper.putBoolean("defaults.key.friends.downloaded", value);
    }

    public boolean isVersionOutdated() {
        return PreferenceHelper.getBoolean("defaults.key.isVersionOutdated");
    }

    public void setVersionOutdated(boolean value) {
        PreferenceHelper.putBoolean("defaults.key.isVersionOutdated", value);
    }

    public boolean isTokenUploaded() {
        return PreferenceHelper.getBoolean("defaults.key.tokenuploaded");
    }

    public void setTokenUploaded(boolean value) {
        PreferenceHelper.putBoolean("defaults.key.tokenuploaded", value);
    }

    public String getToken() {
        return PreferenceHelper.getString("defaults.key.token");
    }

    public void setToken(String value) {
        PreferenceHelper.putString("defaults.key.token", value);
    }

    public boolean isLockScreenShown() {
        return PreferenceHelper.getBoolean("defaults.key.showlockscreen");
    }

    public void setLockScreenShown(boolean value) {
        PreferenceHelper.putBoolean("defaults.key.showlockscreen", value);
    }

    /**
     * Builds an id from three parts: a counter kept in PreferenceHelper and raised by one on each
     * call, the user's number without its first character, and the current time in milliseconds.
     * For example, stored counter 41 and number "91234" give "421234" followed by the time digits.
     * It needs a non-empty user number for the substring.
     */
    public String nextMessageId() {
        int msgId = PreferenceHelper.getInt("defaults.key.msgid");
        msgId++;
        PreferenceHelper.putInt("defaults.key.msgid", msgId);
        long now = System.currentTimeMillis();
        String myNumber = Contact2.getMyUserNumber();
        String last7 = myNumber.substring(1, myNumber.length());
        return String.format("%s%s%s", msgId, last7, now);
    }

    /**
     * Matches exactly, unlike removeContactNumber and removeGroupId, which ignore case.
     */
    public void removeRecipient(String recipient) {
        if (getRecipients().contains(recipient)) {
            getRecipients().remove(recipient);
        }
    }

    /**
     * Empties the five sets in place; settings, otherSettings and the remaining fields are not
     * touched.
     */
    public void clearAll() {
        recipients.clear();
        groupIds.clear();
        pendingMessages.clear();
        contactNumbers.clear();
        pendingDeletions.clear();
    }

    /**
     * Creates the set on demand in case reset() has not run yet; matching is exact here.
     */
    public synchronized void addContactNumber(final String phone) {
        if (contactNumbers == null) {
            contactNumbers = new HashSet<>();
        }

        if (contactNumbers.contains(phone)) {
            return;
        }

        contactNumbers.add(phone);
    }

    /**
     * Removes every entry equal to phone when case is ignored, so a number added as "ABC" is
     * removed by "abc". The Iterator is what allows removal during the loop.
     */
    public void removeContactNumber(final String phone) {
        synchronized (this) {

            if (contactNumbers == null) {
                contactNumbers = new HashSet<>();
            }

            final Iterator<String> it = contactNumbers.iterator();
            String contactNumber;
            while (it.hasNext()) {
                contactNumber = it.next();
                if (contactNumber.equalsIgnoreCase(phone)) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Matches exactly, so "abc" is not found when "ABC" was added.
     */
    public boolean containsContactNumber(String phone) {
        if (contactNumbers == null) {
            contactNumbers = new HashSet<>();
        }
        return contactNumbers.contains(phone);
    }

    public synchronized void addGroupId(final String groupId) {
        if (groupIds == null) {
            groupIds = new HashSet<>();
        }

        if (groupIds.contains(groupId)) {
            return;
        }

        groupIds.add(groupId);
    }

    /**
     * Same case-insensitive removal as removeContactNumber, applied to groupIds.
     */
    public void removeGroupId(final String groupId) {
        synchronized (this) {

            if (groupIds == null) {
                groupIds = new HashSet<>();
            }

            final Iterator<String> it = groupIds.iterator();
            String gid;
            while (it.hasNext()) {
                gid = it.next();
                if (gid.equalsIgnoreCase(groupId)) {
                    it.remove();
                }
            }
        }
    }

    public boolean containsGroupId(final String groupId) {
        if (groupIds == null) {
            groupIds = new HashSet<>();
        }

        return groupIds.contains(groupId);
    }

    public boolean containsRecipient(final String recipient) {
        if (recipients == null) {
            recipients = new HashSet<>();
        }

        return recipients.contains(recipient);
    }

    /**
     * Records that the sender has a pending message in the group as a {groupId: senderId} entry.
     */
    public synchronized void addPendingMessage(String senderId, String groupId) {
        if (pendingMessages == null) {
            pendingMessages = new HashSet<>();
        }

        if (pendingMessages.contains(senderId)) {
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put(groupId, senderId);
        pendingMessages.add(map);
    }

    /**
     * With a null groupId, removes every entry whose value is senderId, whatever its group;
     * otherwise removes only the entry equal to {groupId: senderId}. For example, with entries
     * {g1: a}, {g2: a} and {g1: b}, the call (a, null) leaves {g1: b}, while (a, g1) leaves {g2:
     * a} and {g1: b}. Matching is exact, not case-insensitive.
     */
    public void removePendingMessage(String senderId, String groupId) {
        synchronized (this) {

            if (pendingMessages == null) {
                pendingMessages = new HashSet<>();
            }

            final Iterator<HashMap> it = pendingMessages.iterator();
            HashMap map;
            while (it.hasNext()) {
                map = it.next();
                if (groupId == null) {//no group id given, remove the sender from every group
                    if (map.containsValue(senderId)) {
                        it.remove();
                    }
                } else {
                    //we look into groups only
                    HashMap newMap = new HashMap();
                    newMap.put(groupId, senderId);
                    if (map.equals(newMap)) {
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * Finds the first pending entry for the group and returns its sender's display number, or ""
     * when no entry has that group id. When several senders are pending in one group, HashSet
     * iteration order decides which one is found. The Realm opened here is closed by
     * try-with-resources on return.
     */
    public String getPendingDisplayNumber(String groupId) {
        if (pendingMessages == null) {
            pendingMessages = new HashSet<>();
        }

        String displayNumber = "";
        try (Realm realm = Realm.getDefaultInstance()) {
            for (HashMap map : pendingMessages) {
                if (map.containsKey(groupId)) {
                    final Contact2 user = Contact2.findByNumber((String) map.get(groupId), realm);
                    displayNumber = user.getDisplayNumber();
                    break;
                }
            }

        }
        return displayNumber;
    }

    /**
     * Same {groupId: senderId} layout as addPendingMessage, stored in pendingDeletions.
     */
    public synchronized void addDeletion(String senderId, String groupId) {
        if (pendingDeletions == null) {
            pendingDeletions = new HashSet<>();
        }

        if (pendingDeletions.contains(senderId)) {
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put(groupId, senderId);
        pendingDeletions.add(map);
    }

    /**
     * Same matching as removePendingMessage. The double-brace map is an anonymous HashMap
     * subclass, but map equality compares entries and not classes, so it still matches a plain
     * HashMap with the same pair.
     */
    public void removeDeletion(String senderId, String groupId) {
        synchronized (this) {
            if (pendingDeletions == null) {
                pendingDeletions = new HashSet<>();
            }

            final Iterator<HashMap> it = pendingDeletions.iterator();
            HashMap map;
            while (it.hasNext()) {
                map = it.next();
                if (groupId == null) {//no group id given, remove the sender from every group
                    if (map.containsValue(senderId)) {
                        it.remove();
                    }
                } else if (map.equals(new HashMap() {{
                    put(groupId, senderId);
                }})) {//we look into groups only
                    it.remove();
                }
            }
        }
    }

    /**
     * Same lookup as getPendingDisplayNumber, run over pendingDeletions.
     */
    public String getPendingDeletionNumber(String groupId) {
        if (pendingDeletions == null) {
            pendingDeletions = new HashSet<>();
        }

        String displayNumber = "";
        try (Realm realm = Realm.getDefaultInstance()) {
            for (HashMap map : pendingDeletions) {
                if (map.containsKey(groupId)) {
                    final Contact2 user = Contact2.findByNumber((String) map.get(groupId), realm);
                    displayNumber = user.getDisplayNumber();
                    break;
                }
            }
        }
        return displayNumber;
    }

    /**
     * Returns the group id of the first pending-message entry whose sender is senderId, or null
     * when there is none; with several groups, HashSet iteration order decides which one is
     * returned.
     */
    public String findPendingKey(String senderId) {
        for (HashMap map : pendingMessages) {
            if (map.containsValue(senderId)) {
                return MapUtils.getKeyByValue(map, senderId);
            }
        }
        return null;
    }

    /**
     * Same search as findPendingKey over pendingMessages.
     */
    public String findPendingKeyByValue(String value) {
        for (HashMap map : pendingMessages) {
            if (map.containsValue(value)) {
                return MapUtils.getKeyByValue(map, value);
            }
        }
        return null;
    }

    /**
     * Applies the statuses in list order. For group messages the sender is added to or removed
     * from the pending-message or pending-deletion maps under its group; for one-to-one messages
     * the sender number goes into or out of contactNumbers or groupIds. Types not listed in the
     * switch are ignored.
     */
    public void applyPendingChanges(ArrayList<PushMessage> statusesToBeSend) {
        for (PushMessage msg : statusesToBeSend) {
            switch (msg.getStatusIdType()) {
                case MTS700:
                    if (msg.isGroupMsg()) {
                        addPendingMessage(msg.getSenderId(), msg.getGroupId());
                    } else {
                        addContactNumber(msg.getSenderId());
                    }
                    break;
                case MTS800:
                    if (msg.isGroupMsg()) {
                        removePendingMessage(msg.getSenderId(), msg.getGroupId());
                    } else {
                        removeContactNumber(msg.getSenderId());
                    }
                    break;
                case MTS750:
                    if (msg.isGroupMsg()) {
                        addDeletion(msg.getSenderId(), msg.getGroupId());
                    } else {
                        // For one-to-one MTS750, and MTS810 below, groupIds serves as a per-sender
                        // set and holds the sender number.
                        addGroupId(msg.getSenderId());
                    }
                    break;
                case MTS810:
                    if (msg.isGroupMsg()) {
                        removeDeletion(msg.getSenderId(), msg.getGroupId());
                    } else {
                        removeGroupId(msg.getSenderId());
                    }
                    break;
                // Both types clear the sender from all four collections; the null group id makes
                // the map removals cover every group.
                case MTS2100:
                case MTS2200:
                    removeGroupId(msg.getSenderId());
                    removeContactNumber(msg.getSenderId());
                    removePendingMessage(msg.getSenderId(), null);
                    removeDeletion(msg.getSenderId(), null);
                    break;
            }
        }
    }

    /**
     * Drops the number's typing and recording state (the one-to-one sets).
     */
    public void clearUserStatus(String number) {
        removeContactNumber(number);
        removeGroupId(number);
    }

    /**
     * Drops the number's pending entries in every group.
     */
    public void clearUserProfile(String number) {
        removePendingMessage(number, null);
        removeDeletion(number, null);
    }

    /**
     * Marks the number for a profile update resync.
     */
    public void markPendingUpdate(String number) {
        // The key contains the number, so each number has at most one mark of each kind, and
        // marking it again overwrites the same entry.
        otherSettings.put("pending.update." + number, number);
    }

    /**
     * Marks the number for a contact resync.
     */
    public void markPendingSync(String number) {
        otherSettings.put("pending.sync." + number, number);
    }

    /**
     * Marks the number for a presence resync.
     */
    public void markPendingPresence(String number) {
        otherSettings.put("pending.presence." + number, number);
    }

    /**
     * Replaces lastNumber with value when it holds the given number.
     */
    public void clearLastNumber(String number, String value) {
        // Swaps the value only when lastNumber equals the given number exactly, and a null number
        // never matches. For example, with lastNumber "123", the call ("123", null) clears it,
        // while ("124", null) leaves it unchanged.
        if (number != null && number.equals(lastNumber)) {
            lastNumber = value;
        }
    }

    /**
     * Drops the number from the recipients and stores value (null removes it) as its setting.
     */
    public void clearRecipientState(String number, String value) {
        removeRecipient(number);
        if (value == null) {
            removeSetting(number);
        } else {
            putSetting(value, number);
        }
    }

    /**
     * Drops the number's pending resync marks.
     */
    public void clearUserPreferences(String number) {
        // Removing a key that is not present does nothing, so this also works for numbers that
        // were never marked.
        otherSettings.remove("pending.update." + number);
        otherSettings.remove("pending.sync." + number);
        otherSettings.remove("pending.presence." + number);
    }

    /**
     * Drops the number's typing and recording state.
     */
    public void clearChatPreferences(String number) {
        clearUserStatus(number);
    }

    /**
     * Drops the number's pending group entries and its setting.
     */
    public void clearNotificationPreferences(String number) {
        clearUserProfile(number);
        removeSetting(number);
    }

    /** Text shared into the app for one chat (user number or group id), waiting in its composer. */
    public void setPendingMessage(String text, String chatId) {
        // The key is built from the chat id, so each chat keeps at most one waiting text, and a
        // new text replaces the old one.
        PreferenceHelper.putString("defaults.key.pendingMessage." + chatId, text);
    }

    /** The chat's shared text, or "" when there is none; reading it clears it. */
    public String takePendingMessage(String chatId) {
        // Clears the entry by writing "" instead of removing the key, so a second call also
        // returns "". A null from PreferenceHelper is turned into "" as well.
        String text = PreferenceHelper.getString("defaults.key.pendingMessage." + chatId);
        PreferenceHelper.putString("defaults.key.pendingMessage." + chatId, "");
        return text == null ? "" : text;
    }
}
