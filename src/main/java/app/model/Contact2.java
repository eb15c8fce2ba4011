package app.model;

import com.soldanix.zapbuddy.AppUtilities.AppEvents;
import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.JsonFieldChecks;
import com.soldanix.zapbuddy.bluetooth.UpdateProcessor;
import com.soldanix.zapbuddy.crypto.EmojiConfig;
import com.soldanix.zapbuddy.model.UpdateModel;
import com.soldanix.zapbuddy.protocol.ProtocolCodes;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Realm model for a friend. Several getters read a field other than their name suggests, so check
 * which field the accessor they call returns. a() gives the photo field and b() the password field
 * or "".
 */
public class Contact2 extends RealmObject implements com.stfalcon.chatkit.commons.models.IUser,
        Serializable {
    @Override
    public String getId() {
        return getPhoto();
    }

    @Override
    public String getAvatar() {
        return getNicknameOrEmpty();
    }

    private boolean blocked;
    private boolean muted;
    private boolean pinned;
    private String nickname;
    private boolean hidden;
    private String location;
    private Date lastSeen;
    private int unreadCount;
    private boolean archived;
    private String imageUrl;
    private String groupId;
    private String displayName;
    private String about;
    @PrimaryKey
    private String userNumber;
    private String statusEncoded;
    private String photo;
    private String photoThumbnail;
    private String statusMessage;
    private String latLng;
    private String email;
    private String password;
    private String statusUpdate;
    private String friendStatus;
    private String ownerNumber;
    private NotificationSetting contactInfo;
    // Fields the callers below rely on and the model lacked: the own-user flag findOwnContact
    // queries, the image1/image3 and l1/l3 slots of custom updates, and a per-friend flag.
    private boolean isMe;
    private String imageUrl1;
    private String photo1;
    private String imageUrl3;
    private String location1;
    private String location3;
    private boolean removed;


    public Contact2() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getDisplayName() {
        return getDisplayNameValue();
    }

    public void setDisplayName(String displayName) {
        assignDisplayName(displayName);

    }


    public String getUserNumber() {
        return getUserNumberValue();
    }

    public void setUserNumber(String userNumber) {
        assignUserNumber(userNumber);

    }


    public String getLatLng() {
        return getLatLngValue();
    }

    public void setLatLng(String latLng) {
        assignLatLng(latLng);
    }


    public String getEmail() {
        return getEmailValue();
    }

    public void setEmail(String email) {
        assignEmail(email);
    }


    public String getFriendStatus() {
        return getFriendStatusValue();
    }

    public void setFriendStatus(String friendStatus) {
        assignFriendStatus(friendStatus);
    }


    public String getOwnerNumber() {
        return getOwnerNumberValue();
    }

    public void setOwnerNumber(String ownerNumber) {
        assignOwnerNumber(ownerNumber);

    }


    public void setBlocked(boolean blocked) {
        assignBlocked(blocked);
    }


    /**
     * Returns the blocked field via isBlockedValue().
     */
    public boolean isMuted() {
        return isBlockedValue();
    }


    /**
     * A literal "null" in any letter case is stored as "", since org.json's getString yields that
     * text for JSON null. A Java null argument throws NullPointerException. The string setters
     * below follow the same rule.
     */
    public void setNickname(String nickname) {
        assignNickname(nickname.equalsIgnoreCase("null") ? "" : nickname);
    }


    public void setMuted(boolean muted) {
        assignMuted(muted);
    }


    /**
     * Returns the muted field via isMutedValue().
     */
    public boolean isArchived() {
        return isMutedValue();
    }

    public boolean isMe() {
        return isMeValue();
    }

    public void setPinned(boolean pinned) {
        assignPinned(pinned);

    }

    public void setHidden(boolean hidden) {
        assignHidden(hidden);
    }

    public boolean isHidden() {
        return isHiddenValue();
    }


    public void setLastSeen(Date lastSeen) {
        assignLastSeen(lastSeen);

    }

    public Date getLastSeen() {
        return getLastSeenValue();
    }


    public void setUnreadCount(int unreadCount) {
        assignUnreadCount(unreadCount);
    }


    public int getUnreadCount() {
        return getUnreadCountValue();
    }


    public void setArchived(boolean archived) {
        assignArchived(archived);
    }


    /**
     * Returns the muted field via isMutedValue().
     */
    public boolean isBlocked() {
        return isMutedValue();
    }


    public void setImageUrl(String imageUrl) {
        assignImageUrl(imageUrl.equalsIgnoreCase("null") ? "" : imageUrl);
    }


    public String getImageUrl() {
        return getImageUrlValue();
    }


    public void setPassword(String password) {
        assignPassword(password.equalsIgnoreCase("null") ? "" : password);
    }

    /**
     * Returns the password field, or "" when it is null.
     */
    public String getNicknameOrEmpty() {
        if (getPassword() == null)
            return "";
        return getPassword();
    }

    public void setLocation(String location) {
        assignLocation(location.equalsIgnoreCase("null") ? "" : location);
    }


    /**
     * Returns the photo when not hidden; otherwise returns the decoded location field.
     */
    public String getDisplayNameOrStatus() {
        if (!isHidden()) {
            return getPhoto();
        }
        return DialogUtils.decode(getLocationValue());
    }

    public void setAbout(String about) {
        assignAbout(about.equalsIgnoreCase("null") ? "" : about);

    }


    /**
     * Returns the about field, which the JSON import fills with "latitude,longitude".
     */
    public String getLocation() {
        return getAboutValue();
    }

    public void setStatusEncoded(String statusEncoded) {
        assignStatusEncoded(statusEncoded.equalsIgnoreCase("null") ? "" : statusEncoded);
    }


    public String getDecodedStatus() {
        return DialogUtils.decode(getStatusEncoded());
    }

    public void setPhotoThumbnail(String photoThumbnail) {
        assignPhotoThumbnail(photoThumbnail.equalsIgnoreCase("null") ? "" : photoThumbnail);
    }

    public String getPhoto() {
        return getUserNumberAsPhoto();
    }


    public void setStatusMessage(String statusMessage) {

        assignStatusMessage(statusMessage.equalsIgnoreCase("null") ? "" : statusMessage);

    }


    public String getPhotoThumbnail() {
        return getPhotoThumbnailValue();
    }


    public void setStatusUpdate(String statusUpdate) {
        assignStatusUpdate(statusUpdate.equalsIgnoreCase("null") ? "" : statusUpdate);
    }

    /**
     * Decodes the statusMessage field.
     */
    public String getDecodedPhotoThumbnail() {
        return DialogUtils.decode(getStatusMessageValue());
    }


    /**
     * Returns the statusUpdate field.
     */
    public String getStatusMessage() {
        return getStatusUpdate();
    }

    public NotificationSetting getContactInfo() {
        return getContactInfoValue();
    }

    public void setContactInfo(NotificationSetting contactInfo) {
        assignContactInfo(contactInfo);
    }

    public String getFormattedLastSeen() {

        // Returns "" when lastSeen is null.
        return getLastSeen() != null ? DateFormatter.formatLastSeen(getLastSeen()) : "";
    }

    public boolean isOwnContact() {
        // Case-insensitive match of the photo field against a decrypted constant. A null photo
        // throws NullPointerException.
        return getPhoto().equalsIgnoreCase(EmojiConfig.getInstance().decrypt("ogPM/gi2PfIfQVoeYjZCeA=="));
    }

    public void incrementUnreadCount() {
        setUnreadCount(getUnreadCount() + 1);
    }

    public void decrementUnreadCount(Realm realm) {
        // The guard keeps the count from going below zero. The location refresh also runs only
        // when a decrement happened.
        if (getUnreadCount() > 0) {
            setUnreadCount(getUnreadCount() - 1);
            Contact decryptContact = Contact.findByUserNumber(getPhoto(), realm);
            if (decryptContact != null) {
                setLocation(decryptContact.getDisplayName());
            }
        }
    }

    public void markAsRead() {
        // isMuted() reads the blocked field, so blocked friends keep their location.
        if (!isMuted()) {
            setLocation(getPhoto());
        }
        setHidden(false);
        setUnreadCount(0);
    }

    public static void updateFromJson(JSONObject jObject, Realm realm) throws JSONException {

        // Every key read with getString must be present, or JSONException is thrown. An unknown
        // userId leaves everything unchanged.
        Contact2 friend = findByNumber(jObject.getString("userId"), realm);
        if (friend == null)
            return;
        // Stored as one string, e.g. "51.5,-0.12".
        friend.setAbout(
                jObject.getString("latitude") + "," + jObject.getString("longitude"));
        friend.setPassword(jObject.getString("userImageURL"));
        friend.setStatusUpdate(jObject.getString("userImageThumbnailURL"));
        friend.setStatusMessage(jObject.getString("userStatus"));
        friend.setStatusEncoded(jObject.getString("userName"));
    }

    public static Contact2 fromJson(JSONObject jObject, Realm realm) throws JSONException {

        Contact2 friend = (Contact2) realm.where(Contact2.class).equalTo("userNumber", jObject.getString("userNumber")).findFirst();
        // Only a friend not found by number gets a notification setting attached here; an existing
        // one keeps its own.
        if (friend == null) {
            friend = realm.createObject(Contact2.class, jObject.getString("userNumber"));
            friend.setContactInfo(NotificationSetting.getOrCreateSetting(realm, jObject.getString("userNumber")));
        }
        // "1" in any letter case clears muted, any other value sets it, and a missing key clears
        // it.
        if (JsonFieldChecks.hasNonEmptyField("friendStatus", jObject)) {
            if (jObject.getString("friendStatus").equalsIgnoreCase("1")) {
                friend.setMuted(false);
            } else {
                friend.setMuted(true);
            }
        } else {
            friend.setMuted(false);
        }

        // These flags are reset on every import, overwriting local pinned, hidden, archived and
        // blocked state.
        friend.setPinned(false);
        friend.setHidden(true);
        friend.setArchived(true);
        friend.setBlocked(false);
        friend.setPhotoThumbnail(
                jObject.getString("password"));

        friend.setImageUrl(jObject.getString("email"));
        friend.setAbout(
                jObject.getString("latitude") + "," + jObject.getString("longitude"));
        friend.setPassword(jObject.getString("userImageURL"));
        friend.setStatusUpdate(jObject.getString("userImageThumbnailURL"));
        // The nickname field is filled from userId.
        friend.setNickname(jObject.getString("userId"));
        friend.setStatusMessage(jObject.getString("userStatus"));
        friend.setStatusEncoded(jObject.getString("userName"));
        return friend;
    }

    public static Contact2 fromNumber(String number, Realm sharedRealm) {
        // With no realm given, the work runs in a Realm.Transaction on the default instance, and
        // the result is re-read from there.
        if (sharedRealm == null) {
            Realm defaultRealm = Realm.getDefaultInstance();
            try {
            defaultRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // A number linked to saved contacts skips the placeholders. Otherwise location
                    // and statusEncoded are set to the raw number.
                    if (!syncFriendByNumber(number, realm)) {
                        Contact2 friend = (Contact2) realm.where(Contact2.class).equalTo("userNumber", number).findFirst();
                        if (friend == null) {
                            friend = realm.createObject(Contact2.class, number);
                        }
                        friend.setLocation(number);
                        friend.setStatusEncoded(number);
                        friend.setContactInfo(NotificationSetting.getOrCreateSetting(realm, number));
                        realm.insertOrUpdate(friend);
                    }
                }
            });
            } finally {
                defaultRealm.close();
            }
            return findByNumber(number, null);
        }

        Realm realm = sharedRealm;
        if (syncFriendByNumber(number, realm)) {
            return findByNumber(number, realm);
        }
        Contact2 friend = (Contact2) realm.where(Contact2.class).equalTo("userNumber", number).findFirst();
        if (friend == null) {
            friend = realm.createObject(Contact2.class, number);
        }
        friend.setLocation(number);
        friend.setStatusEncoded(number);
        friend.setContactInfo(NotificationSetting.getOrCreateSetting(realm, number));

        realm.insertOrUpdate(friend);

        return findByNumber(number, realm);
    }

    // Links saved contacts whose number ends with the same digits to this friend
    private static boolean syncFriendByNumber(String senderNumber, Realm realm) {
        // The match key is a suffix of the number. 13 or more characters keep the last 9, 8 to 12
        // keep the last 8, and anything shorter gives an empty key. For example "+441234567890"
        // (13) gives "234567890", and "01234567890" (11) gives "34567890".
        String key = senderNumber.length() >= 13 ? senderNumber.substring(Math.max(senderNumber.length() - 9, 0))
                : (senderNumber.length() >= 8 ? senderNumber.substring(Math.max(senderNumber.length() - 8, 0)) : "");

        String compared = key;
        // Numbers under 8 characters never link, so fromNumber falls back to its placeholder
        // values.
        if (key.length() < 8)
            return false;
        ArrayList<Contact> decryptContacts = Contact.findAllByNumber(compared, realm);
        if (decryptContacts.isEmpty()) {
            return false;
        }
        Contact2 friend = (Contact2) realm.where(Contact2.class).equalTo("userNumber", senderNumber).findFirst();
        if (friend == null) {
            friend = realm.createObject(Contact2.class, senderNumber);
        }


        friend.setContactInfo(NotificationSetting.getOrCreateSetting(realm, senderNumber));
        friend.setHidden(true);
        // Each matching contact overwrites location, so the last one in the list wins. The unread
        // count rises once for every contact that had no user before.
        for (final Contact decryptContact : decryptContacts) {

            friend.setLocation(decryptContact.getDisplayName());
            if (decryptContact.getUser() == null) {
                friend.incrementUnreadCount();
            }
            decryptContact.updateUser(friend);

            realm.insertOrUpdate(friend);
            realm.insertOrUpdate(decryptContact);
        }

        ArrayList<String> userNameslist = new ArrayList<>();
        userNameslist.add(friend.getPhoto());
        // Requires an own contact in the default instance; it is read there regardless of the
        // realm passed in.
        userNameslist.add(findOwnContact(null).getPhoto());
        // isArchived() reads the muted field. A friend with muted false sends the three updates,
        // addressed to the friend's photo value and the owner's.
        if (!friend.isArchived()) {
            ArrayList<UpdateModel> updates = new ArrayList<UpdateModel>();

            UpdateModel groupNameUpdate = UpdateModel.buildUpdate(ProtocolCodes.UpdateType.MTSUpdateFriendsName, userNameslist, "", "");
            UpdateModel groupImageUpdate = UpdateModel.buildUpdate(ProtocolCodes.UpdateType.MTSUpdateFriendsImage, userNameslist, "", "");
            UpdateModel membersNumbersUpdate = UpdateModel.buildUpdate(ProtocolCodes.UpdateType.MTSUpdateFriendsLocation, userNameslist, "", "");

            updates.add(groupNameUpdate);
            updates.add(groupImageUpdate);
            updates.add(membersNumbersUpdate);

            UpdateProcessor.dispatchUpdates(updates, true);
        }

        // Posted whether or not any updates were sent.
        EventBus.getDefault().post(new AppEvents.ChatListRefreshEvent(true));
        return true;
    }


    /**
     * Ignores this friend's fields. It queries the default instance for unsent messages whose
     * sender is the own contact.
     */
    public ArrayList<Message> getPendingMessages() {
        ArrayList<Message> msgs = new ArrayList<>(
                Realm.getDefaultInstance().where(Message.class)
                        .equalTo("sent", false)
                        .and().notEqualTo("msgType", 6)
                        .and().equalTo("sender.userNumber", Contact2.findOwnContact(null).getPhoto())
                        .findAll());
        return msgs;
    }

    public boolean isUnread() {
        // True only when the count is exactly 1; a count of 2 gives false.
        return getUnreadCountValue() == 1;
    }

    /**
     * A null realm falls back to the default instance.
     */
    public static Contact2 findByNumber(String number, Realm realm) {
        if (realm == null) {
            return (Contact2) Realm.getDefaultInstance().where(Contact2.class).equalTo("userNumber", number).findFirst();
        }
        return (Contact2) realm.where(Contact2.class).equalTo("userNumber", number).findFirst();
    }

    /**
     * A null accepted throws NullPointerException when it is unboxed for propagateFriendsStatus.
     */
    public void updateFriendsStatus(Realm sharedRealm, Boolean accepted) {
        // Held in a local so the anonymous Transaction can capture it.
        String pNumber = this.getPhoto();
        if (sharedRealm == null) {
            Realm defaultRealm = Realm.getDefaultInstance();
            try {
            defaultRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    propagateFriendsStatus(pNumber, realm, accepted);
                }
            });
            } finally {
                defaultRealm.close();
            }
        } else {
            propagateFriendsStatus(pNumber, sharedRealm, accepted);
        }
    }

    private void propagateFriendsStatus(final String number, Realm realm, boolean accepted) {
        Contact2 friendsPhoto2 = findByNumber(number, realm);
        realm.where(Message.class).equalTo("sender.userNumber", number).and().isNull("receiverGroup").or()
                .equalTo("receiver.userNumber", number).and().isNull("receiverGroup").findAll()
                .deleteAllFromRealm();


        // Accepted resets this user's chat thread; a refusal updates it instead.
        if (accepted) {
            ChatThread.resetForUser(friendsPhoto2, realm);
        } else {
            ChatThread.updateForUser(friendsPhoto2, realm);
        }
    }

    public void resetOwnContact() {
        // Throws NullPointerException when no notification setting is attached.
        this.getContactInfo().updateIsEnabled(false);
        this.setStatusMessage("");
        this.setPassword("");
        this.setStatusUpdate("");
        // Keep this before markAsRead(). isMuted() reads the blocked field, so with blocked set to
        // true markAsRead() leaves location untouched.
        this.setBlocked(true);
        this.markAsRead();
    }

    /**
     * A null realm falls back to the default instance.
     */
    public static Contact2 findOwnContact(Realm realm) {

        if (realm == null) {
            return (Contact2) Realm.getDefaultInstance().where(Contact2.class).equalTo("isMe", (boolean) true).findFirst();
        } else
            return (Contact2) realm.where(Contact2.class).equalTo("isMe", (boolean) true).findFirst();
    }

    public boolean isBlockedValue() {
        return blocked;
    }

    public String getNickname() {
        return nickname;
    }

    public boolean isMutedValue() {
        return muted;
    }

    public boolean isHiddenValue() {
        return hidden;

    }

    public boolean isMeValue() {
        return isMe;

    }

    public Date getLastSeenValue() {
        return lastSeen;
    }

    public int getUnreadCountValue() {
        return unreadCount;
    }


    public boolean isArchivedValue() {
        return archived;

    }

    public String getImageUrlValue() {
        return imageUrl;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getLocationValue() {
        return (location);
    }

    public String getDisplayNameValue() {
        return displayName;

    }

    public String getAboutValue() {
        return about;
    }

    public String getUserNumberValue() {
        return userNumber;

    }

    public String getStatusEncoded() {
        return statusEncoded;

    }

    public String getUserNumberAsPhoto() {
        return userNumber;
    }

    public String getPhotoThumbnailValue() {
        return photoThumbnail;
    }

    public String getStatusMessageValue() {
        return statusMessage;

    }

    public String getLatLngValue() {
        return latLng;
    }


    public String getEmailValue() {
        return (email);
    }

    public String getPassword() {
        return (password);
    }


    public String getStatusUpdate() {
        return (statusUpdate);

    }

    public String getFriendStatusValue() {
        return (friendStatus);
    }

    public String getOwnerNumberValue() {
        return ownerNumber;
    }


    public NotificationSetting getContactInfoValue() {
        return contactInfo;

    }


    public void assignPassword(String password) {
        this.password = password;
    }

    public void assignStatusUpdate(String statusUpdate) {
        this.statusUpdate = statusUpdate;
    }

    public void assignFriendStatus(String friendStatus) {
        this.friendStatus = friendStatus;
    }

    public void assignOwnerNumber(String ownerNumber) {
        this.ownerNumber = ownerNumber;
    }

    public void assignUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void assignContactInfo(NotificationSetting contactInfo) {
        this.contactInfo = contactInfo;
    }


    public void assignLastSeen(Date lastSeen) {
        this.lastSeen = lastSeen;
    }

    public void assignBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void assignMuted(boolean muted) {
        this.muted = muted;
    }

    public void assignHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void assignPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void assignArchived(boolean archived) {
        this.archived = archived;
    }

    public void assignNickname(String nickname) {
        this.nickname = nickname;
    }


    public void assignImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }


    public void assignLocation(String location) {
        this.location = location;
    }

    public void assignDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void assignAbout(String about) {
        this.about = about;
    }

    public void assignUserNumber(String userNumber) {
        this.userNumber = userNumber;
    }

    public void assignStatusEncoded(String statusEncoded) {
        this.statusEncoded = statusEncoded;
    }


    public void assignPhotoThumbnail(String photoThumbnail) {
        this.photoThumbnail = photoThumbnail;
    }

    public void assignStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public void assignLatLng(String latLng) {
        this.latLng = latLng;
    }

    public void assignEmail(String email) {
        this.email = email;
    }

    // Members the ring's callers use (several under the name User); each delegates to the
    // member or field named in its body.

    public void setIsMe(boolean isMe) { this.isMe = isMe; }

    public boolean isSelf() { return isMe(); }

    public boolean isCurrentUser() { return isMe(); }

    public static Contact2 findMe(Realm realm) { return findOwnContact(realm); }

    public static Contact2 findById(String number, Realm realm) { return findByNumber(number, realm); }

    public static Contact2 getOrCreateUser(String number, Realm realm) { return fromNumber(number, realm); }

    public static Contact2 create(String number, Realm realm) { return fromNumber(number, realm); }

    public static String getMyUserNumber() { return findOwnContact(null).getUserNumber(); }

    public static String getMyName() { return findOwnContact(null).getDecodedStatus(); }

    public static String getMyImageUrl() { return findOwnContact(null).getAvatarUrl(); }

    public String getDisplayNumber() { return getDisplayNameOrStatus(); }

    public boolean isLocationEnabled() { return isMe(); }

    public boolean isHybrid() { return isMe(); }

    public boolean isLocked() { return isMuted(); }

    public boolean isFriend() { return isArchived(); }

    public boolean getContactId() { return isFriend(); }

    public boolean isVisible() { return !isHidden(); }

    public void updateIsVisible(boolean visible) { setHidden(!visible); }

    public boolean hasDisplayName() { return getDisplayName() != null && !getDisplayName().isEmpty(); }

    public String getFallbackName() { return getUserNumber(); }

    public String getNumber() { return getUserNumber(); }

    public String getUserId() { return getUserNumber(); }

    public String getName() { return getDisplayNameOrStatus(); }

    public String getFullName() { return isSelf() ? getDisplayName() : getDisplayNameOrStatus(); }

    public String getStatus() { return getDecodedPhotoThumbnail(); }

    // The image1 (outside the phone book) thumbnail, which PhotoPrivacySettings shows.
    public String getAbout() { return photo1; }

    public String getAvatarUrl() { return getNicknameOrEmpty(); }

    public String getProfileImageUrl() { return getNicknameOrEmpty(); }

    public String getUserImageThumbnailUrl() { return getStatusMessage(); }

    public NotificationSetting getSettings() { return getContactInfo(); }

    public void setNotificationSetting(NotificationSetting setting) { setContactInfo(setting); }

    public void updateLastSeen(Date lastSeen) { setLastSeen(lastSeen); }

    public void updatePhoneNumber(String name) { setNickname(name); }

    public void clearProfileFields() { resetOwnContact(); }

    public void syncFriendStatus(Realm realm) { decrementUnreadCount(realm); }

    // The update replies' thumbnail of the main photo, read by getStatusMessage().
    public void setPhoto(String photo) { setStatusUpdate(photo); }

    public void setUserName(String userName) { setDisplayName(userName); }

    public String getUserName() { return getDisplayName(); }

    public boolean isSavedContact() { return isHidden(); }

    public String getContactName() { return getDisplayNameOrStatus(); }

    public void setUserStatus(String userStatus) { setStatusMessage(userStatus); }

    public void setImageURL(String url) { setPassword(url); }

    public void setImageThumbnailURL(String url) { setPhoto(url); }

    public void setImageThumbnail(String url) { setPhoto(url); }

    public void setImageUrl1(String url) { this.imageUrl1 = url; }

    public void setImage1URL(String url) { setImageUrl1(url); }

    public void setPhoto1(String url) { this.photo1 = url; }

    public void setImage1ThumbnailURL(String url) { setPhoto1(url); }

    public void setImageUrl3(String url) { this.imageUrl3 = url; }

    public void setImage3URL(String url) { setImageUrl3(url); }

    public void setPhoto2(String url) { setImageUrl3(url); }

    // The image3 (blocked) thumbnail, which PhotoPrivacySettings shows through getOwnerNumber().
    public void setPhoto3(String url) { setOwnerNumber(url); }

    public void setImage3ThumbnailURL(String url) { setPhoto3(url); }

    public void setPhotoThumbnail2(String url) { setPhoto3(url); }

    public void setLabel(String label) { setAbout(label); }

    public void setLocation1(String location) { this.location1 = location; }

    public void setLabel1(String label) { setLocation1(label); }

    public void setLatLng1(String latLng) { setLocation1(latLng); }

    public void setLocation3(String location) { this.location3 = location; }

    public void setLabel3(String label) { setLocation3(label); }

    public void setLatLng3(String latLng) { setLocation3(latLng); }

    // ProfileActivity reads the choice back with isAutoSaveMedia() (the archived field).
    public void setAutoSaveMedia(Boolean autoSaveMedia) { setArchived(autoSaveMedia); }

    public boolean isAutoSaveMedia() { return isArchivedValue(); }

    public String getImageUrl1() { return imageUrl1; }

    public String getImageUrl3() { return imageUrl3; }

    public String getLocation1() { return location1; }

    public String getLocation3() { return location3; }

    public void setRemoved(boolean removed) { this.removed = removed; }
}
