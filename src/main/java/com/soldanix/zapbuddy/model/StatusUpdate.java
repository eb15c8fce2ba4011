/*
 * Models one status update, built either from a received JSON object or locally through the static
 * new*Update factories, which pick receivers and a body for one update type and then all hand off
 * to createUpdate. createUpdate stamps a fresh id, the local user's number as sender and the
 * current time. It also settles the final receivers: a non-empty groupId replaces the given list
 * with the group's joined members. The JSON constructor reverses the encoding the factories apply,
 * choosing per update type which keys go through DialogUtils.decipher and decodeText. toString
 * serializes the whole object with Gson.
 */
package com.soldanix.zapbuddy.model;

import app.model.Contact;
import app.model.GroupMember;
import app.model.Contact2;
import app.model.UserProfile;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.ThumbnailEncoder;
import com.soldanix.zapbuddy.protocol.MessageTypes;
import com.soldanix.zapbuddy.sync.AppPreferences;
import com.soldanix.zapbuddy.sync.MediaFiles;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusUpdate {

    /**
     * Numbers the update is addressed to; for a group update createUpdate fills this from the
     * group's joined members rather than from the caller's list.
     */
    private List<String> receiverIds;
    private String updateId;

    private String update;
    private String userId;

    /**
     * Holds a MessageTypes.UpdateType value; in the JSON constructor it decides how the body,
     * status and name are decoded.
     */
    private int updateType;
    private String groupId;
    private String msgTime;
    /**
     * Set by the JSON constructor from its msgTime argument, separately from msgTime, which keeps
     * the string read from the object.
     */
    private String creationTime;

    private boolean isGroupMsg;
    /**
     * Compares the sender with the local user's number, ignoring case; userId must be set first,
     * since equalsIgnoreCase is called on it.
     */
    public boolean isOwn() {
        return getUserId().equalsIgnoreCase(Contact2.getMyUserNumber());
    }
    private boolean isFriend;
    private String imageType;

    private String locationType;
    private String imageThumbnail;
    private String imageURL;
    private String imageThumbnailURL;
    private String userName;
    private String userStatus;

    /**
     * Like the other TextUtils.isEmpty setters in this class, stores "" for null or empty input,
     * so the field reads back as "" rather than null.
     */
    public void setImageThumbnail(String imageThumbnail) {
        this.imageThumbnail = TextUtils.isEmpty(imageThumbnail) ? "" : imageThumbnail;
    }



    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = TextUtils.isEmpty(userStatus)? "":userStatus;
    }

    public String getCreationTime()
    {
        return creationTime;
    }

    public void setCreationTime(String creationTime)
    {
        this.creationTime = creationTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = TextUtils.isEmpty(userName)? "":userName;
    }



    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = TextUtils.isEmpty(imageType)? "":imageType;
    }

    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = TextUtils.isEmpty(locationType)? "":locationType;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = TextUtils.isEmpty(imageURL)? "":imageURL;
    }

    public String getImageThumbnailURL() {
        return imageThumbnailURL;
    }

    public void setImageThumbnailURL(String imageThumbnailURL) {
        this.imageThumbnailURL = TextUtils.isEmpty(imageThumbnailURL)? "":imageThumbnailURL;
    }


    public void setUpdateId(String messageId) {
        this.updateId = messageId;
    }

    public String getUpdateId() {
        return updateId;
    }

    public void setReceiverIds(List<String> receiverIds) {
        this.receiverIds = receiverIds;
    }

    public List<String> getReceiverIds() {
        return receiverIds;
    }


    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }


    public void setUpdate(String update) {
        this.update = update;
    }

    public String getUpdate() {
        return update;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setGroupMsg(boolean isGroupMsg) {
        this.isGroupMsg = isGroupMsg;
    }

    public boolean isGroupMsg() {
        return isGroupMsg;
    }

    public void setFriend(boolean friend) {
        isFriend = friend;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public int getUpdateType() {
        return updateType;
    }


    /**
     * Gson writes every field, including the receiver list and any encoded image body and
     * thumbnail, so media updates give long strings.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public StatusUpdate() {

    }

    /**
     * Each key is read with getString or getJSONArray, so any missing key throws JSONException and
     * construction stops there.
     */
    public StatusUpdate(JSONObject update, long msgTime) throws JSONException {
        super();
        setUpdateId(update.getString("updateId"));
        setGroupId(update.getString("groupId"));
        setMsgTime(update.getString("msgTime"));
        // Only the text "True" in any case sets the flag: "true" and "TRUE" give true, while "1"
        // or "yes" give false.
        setGroupMsg("True".equalsIgnoreCase(update.getString("isGroupMsg")));
        setUserId(update.getString("userId"));


        // updateType must be numeric text: "7" parses to 7, while "abc" throws
        // NumberFormatException, which is not a JSONException.
        setUpdateType(Integer.parseInt(update.getString("updateType")));
        setImageURL(update.getString("imageURL"));
        setImageThumbnailURL(update.getString("imageThumbnailURL"));
        setImageType(update.getString("imageType"));
        setLocationType(update.getString("locationType"));
        setCreationTime(String.valueOf(msgTime));

        // The type must be set before this branch, because it decides which keys are deciphered
        // and decoded.
        if (getUpdateType() == MessageTypes.UpdateType.MTSUT7.getValue()) {
            // For this type the update body is kept as received, while userStatus and userName are
            // each deciphered and then decoded from their own keys.
            String s1 = DialogUtils.decipher(update.getString("userStatus"));
            String status = DialogUtils.decipher(update.getString("userName"));
            setUpdate(update.getString("update"));
            setUserStatus(DialogUtils.decodeText(s1));
            setUserName(DialogUtils.decodeText(status));

        } else if (getUpdateType() == MessageTypes.UpdateType.MTSUT2.getValue() ||
                getUpdateType() == MessageTypes.UpdateType.MTSUT4.getValue() ||
                getUpdateType() == MessageTypes.UpdateType.MTSUT14.getValue()
                ) {
            // For these three types, a single deciphered and decoded body is copied into update,
            // userStatus and userName alike.
            String s1 = DialogUtils.decipher(update.getString("update"));
            setUpdate(DialogUtils.decodeText(s1));
            setUserStatus(DialogUtils.decodeText(s1));
            setUserName(DialogUtils.decodeText(s1));
        } else {
            // Any other type keeps the raw update string in all three fields.
            setUpdate(update.getString("update"));
            setUserStatus(update.getString("update"));
            setUserName(update.getString("update"));

        }

        // Each array element is converted with toString, so a numeric id arrives as its text form.
        ArrayList<String> receiverIds = new ArrayList<>();
        JSONArray receiverIdsArray = update.getJSONArray("receiverIds");
        for (int j = 0; j < receiverIdsArray.length(); j++)
            receiverIds.add(receiverIdsArray.get(j).toString());
        setReceiverIds(receiverIds);

    }


    /**
     * Encodes and then ciphers the text, the reverse of the constructor's decipher-then-decode for
     * this type. The receiver list passed on is empty, so the update has receivers only when
     * groupId is non-empty and createUpdate fills them from the group.
     */
    public static StatusUpdate newTextUpdate(String update, String groupId) {
        String s = DialogUtils.encodeText(update);
        String cipheredText = DialogUtils.cipher(s);
        return createUpdate(MessageTypes.UpdateType.MTSUT4, new ArrayList<String>(), groupId, cipheredText);
    }

    /**
     * Differs from newPublicUpdate by sending MTSUT4 instead of MTSUT2, and by encoding the text
     * itself (newPublicUpdate takes it encoded).
     */
    public static StatusUpdate newBroadcastUpdate(String update) {
        ArrayList<String> receiverIds = new ArrayList<>();
        // The empty list is replaced by the one Contact.getNamesNotBlocked returns, and the local
        // number is appended so the sender is among the receivers.
        receiverIds = Contact.getNamesNotBlocked();
        receiverIds.add(Contact2.getMyUserNumber());

        String s = DialogUtils.encodeText(update);
        String cipheredText = DialogUtils.cipher(s);
        return createUpdate(MessageTypes.UpdateType.MTSUT4, receiverIds, "", cipheredText);
    }

    public static StatusUpdate newPublicUpdate(String update) {
        ArrayList<String> receiverIds = new ArrayList<>();
        receiverIds = Contact.getNamesNotBlocked();
        receiverIds.add(Contact2.getMyUserNumber());

        // The text is ciphered without encodeText, yet the constructor still decodes after
        // deciphering for this type, so callers pass text that is already encoded.
        String s = update;
        String cipheredText = DialogUtils.cipher(s);
        return createUpdate(MessageTypes.UpdateType.MTSUT2, receiverIds, "", cipheredText);
    }

    /**
     * Addressed to the given number plus the local user, with an empty body and no group, so
     * createUpdate keeps exactly these two receivers.
     */
    public static StatusUpdate newFriendRequestUpdate(String number) {
        ArrayList<String> receiverIds = new ArrayList<>();
        receiverIds.add(number);
        receiverIds.add(Contact2.getMyUserNumber());

        return createUpdate(MessageTypes.UpdateType.MTSUT6, receiverIds, "", "");
    }

    public static StatusUpdate newContactUpdate(String number, boolean isFriend) {
        ArrayList<String> receiverIds = new ArrayList<>();
        receiverIds.add(number);
        receiverIds.add(Contact2.getMyUserNumber());

        // Same two receivers as a friend request but with a different type, and the friend flag is
        // carried as an extra field.
        StatusUpdate statusUpdate = StatusUpdate.createUpdate(MessageTypes.UpdateType.MTSUT7, receiverIds, "", "");
        statusUpdate.setFriend(isFriend);
        return statusUpdate;
    }

    /**
     * The type string is carried in imageType; with a non-empty groupId, createUpdate replaces the
     * two receivers with the group's members.
     */
    public static StatusUpdate newImageTypeUpdate(String type, String number, String groupId) {
        ArrayList<String> receivers = new ArrayList<>();
        receivers.add(number);
        receivers.add(Contact2.getMyUserNumber());
        StatusUpdate update = StatusUpdate.createUpdate(MessageTypes.UpdateType.MTSUT8, receivers, groupId, "");
        update.setImageType(type);
        return update;
    }

    /**
     * Works like newImageTypeUpdate, but with another update type and the type string stored in
     * locationType.
     */
    public static StatusUpdate newLocationUpdate(String type, String number, String groupId) {
        ArrayList<String> receivers = new ArrayList<>();
        receivers.add(number);
        receivers.add(Contact2.getMyUserNumber());
        StatusUpdate update = StatusUpdate.createUpdate(MessageTypes.UpdateType.MTSUT9, receivers, groupId, "");
        update.setLocationType(type);
        return update;
    }

    /**
     * Picks receivers from imageType, ignoring case. image1 sends to the local user only; image2
     * to non-blocked contacts with no UserProfile.findWithImage result, plus the local user;
     * image3 to the blocked names plus the local user; image4 to userNumber plus the local user.
     * Any other value leaves the list empty. imageType must not be null.
     */
    public static StatusUpdate newMediaUpdate(String imageType, byte[] imageBuffer, String userNumber, String groupId) {
        ArrayList<String> receivers = new ArrayList<>();
        if (imageType.equalsIgnoreCase("image1")) {
            receivers.add(Contact2.getMyUserNumber());
        } else if (imageType.equalsIgnoreCase("image2")) {
            // The Realm instance serves only the profile lookups and is closed by
            // try-with-resources when the loop ends.
            try (Realm realm = Realm.getDefaultInstance()) {
                ArrayList<String> allReceivers = Contact.getNamesNotBlocked();
                for (String number : allReceivers) {
                    UserProfile profile = UserProfile.findWithImage(number, realm);
                    if (profile == null)
                        receivers.add(number);
                }
                receivers.add(Contact2.getMyUserNumber());
            }
        } else if (imageType.equalsIgnoreCase("image3")) {
            receivers = Contact.getBlockedNames();
            receivers.add(Contact2.getMyUserNumber());
        } else if (imageType.equalsIgnoreCase("image4")) {
            receivers.add(userNumber);
            receivers.add(Contact2.getMyUserNumber());
        }

        String fullImage = "";
        String smallImage = "";
        // With no buffer, or when it cannot be saved, the image and its thumbnail are sent as empty
        // strings.
        if (imageBuffer != null) {
            // The buffer is written to a temporary JPEG so both encoders can read it by path; the
            // file is deleted only after both have run.
            File imageFile = MediaFiles.saveTempJpeg(imageBuffer);
            if (imageFile != null) {
                fullImage = ThumbnailEncoder.encodeFullImageFromPath(imageFile.getAbsolutePath());
                smallImage = ThumbnailEncoder.encodeLargeThumbnailFromPath(imageFile.getAbsolutePath());
                imageFile.delete();
            }
        }
        // The encoded full image becomes the update body and the thumbnail encoding goes in the
        // thumbnail field.
        StatusUpdate Update = StatusUpdate.createUpdate(MessageTypes.UpdateType.MTSUT1, receivers, groupId, fullImage);
        Update.setImageType(imageType);
        Update.setImageThumbnail(smallImage);
        return Update;
    }

    /**
     * Chooses receivers the same way as newMediaUpdate, with l1 to l4 in place of image1 to image4
     * and UserProfile.findWithLocation as the lookup; the update text is passed on without
     * ciphering.
     */
    public static StatusUpdate newLinkUpdate(String type, String update, String userNumber, String groupId) {
        ArrayList<String> receivers = new ArrayList<>();

        if (type.equalsIgnoreCase("l1")) {
            receivers.add(Contact2.getMyUserNumber());
        } else if (type.equalsIgnoreCase("l2")) {

            try (Realm realm = Realm.getDefaultInstance()) {
                ArrayList<String> allReceivers = Contact.getNamesNotBlocked();
                for (String number : allReceivers) {
                    UserProfile profile = UserProfile.findWithLocation(number, realm);
                    if (profile == null)
                        receivers.add(number);
                }
                receivers.add(Contact2.getMyUserNumber());
            }
        } else if (type.equalsIgnoreCase("l3")) {
            receivers = Contact.getBlockedNames();
            receivers.add(Contact2.getMyUserNumber());
        } else if (type.equalsIgnoreCase("l4")) {
            receivers.add(userNumber);
            receivers.add(Contact2.getMyUserNumber());
        }
        StatusUpdate Update = StatusUpdate.createUpdate(MessageTypes.UpdateType.MTSUT3, receivers, groupId, update);
        Update.setLocationType(type);
        return Update;
    }


    /**
     * Every call takes a new id from AppPreferences.nextMessageId. msgTime is the string form of
     * DateFormatter.now().getTime(), and the sender is always the local user's number.
     */
    public static StatusUpdate createUpdate(MessageTypes.UpdateType updateType, ArrayList<String> receiverIds, String groupId, String update) {
        StatusUpdate statusUpdate = new StatusUpdate();
        List<String> receivers = new ArrayList<>();

        statusUpdate.setUpdateId(AppPreferences.getInstance().nextMessageId());
        statusUpdate.setUpdate(update);
        statusUpdate.setUpdateType(updateType.getValue());
        statusUpdate.setUserId(Contact2.getMyUserNumber());
        statusUpdate.setMsgTime(String.valueOf(DateFormatter.now().getTime()));

        // For a group, the receiverIds argument is ignored; members whose user is null are
        // skipped, so three joined members with one null user give two receivers.
        if (!(TextUtils.isEmpty(groupId))) {
            // group updates go to every member of the group
            try (Realm realm = Realm.getDefaultInstance()) {
                ArrayList<GroupMember> usersList = GroupMember.findJoinedMembers(groupId, realm);
                statusUpdate.setGroupId(groupId);
                statusUpdate.setGroupMsg(true);

                for (GroupMember member : usersList) {
                    if (member.getUser() != null)
                        receivers.add(member.getUser().getUserNumber());
                }
            }

            statusUpdate.setReceiverIds(receivers);

        } else {
            // Without a group the caller's list is stored as given, and groupId becomes "" even
            // when null was passed.
            statusUpdate.setReceiverIds(receiverIds);
            statusUpdate.setGroupMsg(false);
            statusUpdate.setGroupId("");
        }

        return statusUpdate;
    }


}
