/*
 * Represents one update whose kind is a ProtocolCodes.UpdateType value, either parsed from
 * incoming JSON or built locally for sending. Incoming updates come through the JSON constructor,
 * which also records a creation time. Outgoing ones come from the static create methods: each
 * picks a receiver list and hands it to buildUpdate. buildUpdate fills in the id, sender, time and
 * type, and when the group id is non-empty it replaces the given receivers with the group's joined
 * members. The own user is identified by the getPhoto() value of Contact2.findOwnContact, which is
 * also what userId holds for locally built updates.
 */
package com.soldanix.zapbuddy.model;

import app.model.Contact;
import app.model.Contact2;
import app.model.GroupMember;
import app.model.UserProfile;

import android.text.TextUtils;

import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.ThumbnailEncoder;
import com.soldanix.zapbuddy.bluetooth.AppLockManager;
import com.soldanix.zapbuddy.bluetooth.MediaStorage;
import com.soldanix.zapbuddy.protocol.ProtocolCodes;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * model class to handle all of the incoming and outgoing updates
 */
public class UpdateModel {

    /*
    update id
     */
    private String updateId;

    /*
    list of ids of users who are receicing the update, in case of group update
    all the ids of group participants are added
     */
    private List<String> receiverIds;

    /*
    group id where/for which the update should be sent
    can be empty if update is a 1 to 1 update
     */
    private String groupId;

    /*
    the update which needs to be broadcasted
     */
    private String update;

    /*
    the type of update which is being sent
     */
    private int updateType;

    /*
    time of message of update
     */
    private String msgTime;

    /*
    true if the message is a group message
     */
    private boolean isGroupMsg;

    /*
    userId of the user originating update
     */
    private String userId;

    /*
    thumbnail for the images added as updates
     */
    private String imageThumbnail;

    /*
    URL for HD version of images added as updates
     */
    private String imageURL;

    /*
    URL of thumbnail for images added as updates
     */
    private String imageThumbnailURL;

    /*
    can have values image1 - 4
     */
    private String imageType;
    /*
    can have values l1 - 4
     */
    private String locationType;

    /*
    status of user
     */
    private String userStatus;

    /*
    name of user, when updating user name or sending unblock update
     */
    private String userName;

    /*
    specifies if the unblocked user is a friend
     */
    private boolean isFriend;

    /*
    Creation time of the update
     */
    private String creationTime;

    public boolean isCurrentUser () {
        // True when userId matches the own contact's getPhoto() value, ignoring case. buildUpdate
        // stores that same value as userId, so every locally built update returns true. userId
        // must be set; a null userId throws here.
        return getUserId().equalsIgnoreCase(Contact2.findOwnContact((Realm) null).getPhoto());
    }

    ////////////////////////////////////////////////////
    ////////////////////////////////////////////////////
    ////////////////////////////////////////////////////
    /////////                             /////////////
    ///////// MTSUpdateModel INSTANCE CODE /////////////
    /////////                             /////////////
    ////////////////////////////////////////////////////
    ////////////////////////////////////////////////////
    ////////////////////////////////////////////////////

    public void setImageThumbnail(String imageThumbnail){
        // The literal text "null" in any case, for example "NULL", is stored as an empty string.
        // The argument itself must not be null, because equalsIgnoreCase is called on it.
        this.imageThumbnail = (imageThumbnail.equalsIgnoreCase("null"))?"":imageThumbnail;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        // Same "null"-to-empty rule as setImageThumbnail; a status that really reads "Null" is
        // also blanked.
        this.userStatus = (userStatus.equalsIgnoreCase("null"))?"":userStatus;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = (userName.equalsIgnoreCase("null"))?"":userName;
    }

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        // Same rule: "null" becomes "", while a value such as "IMAGE2" is kept exactly as given.
        this.imageType = (imageType.equalsIgnoreCase("null"))?"":imageType;
    }

    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = (locationType.equalsIgnoreCase("null"))?"":locationType;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = (imageURL.equalsIgnoreCase("null"))?"":imageURL;
    }

    public String getImageThumbnailURL() {
        return imageThumbnailURL;
    }

    public void setImageThumbnailURL(String imageThumbnailURL) {
        this.imageThumbnailURL = (imageThumbnailURL.equalsIgnoreCase("null"))?"":imageThumbnailURL;
    }

    public void setUpdateId(String updateId){
        this.updateId = updateId;
    }

    public String getUpdateId(){
        return this.updateId;
    }

    public void setReceiverIds(List<String> receiverIds){
        this.receiverIds = receiverIds;
    }

    public List<String> getReceiverIds(){
        return this.receiverIds;
    }

    public void setGroupId(String groupId){
        this.groupId = groupId;
    }

    public String getGroupId(){
        return this.groupId;
    }

    public void setUpdate(String update){
        this.update = update;
    }

    public String getUpdate(){
        return this.update;
    }

    public void setMsgTime(String msgTime){
        this.msgTime = msgTime;
    }

    public String getMsgTime(){
        return this.msgTime;
    }

    public void setGroupMsg(boolean isGroupMsg){
        this.isGroupMsg = isGroupMsg;
    }

    public boolean isGroupMsg() {
        return isGroupMsg;
    }

    public void setFriend(boolean friend) {
        isFriend = friend;
    }

    public String getUserId(){
        return this.userId;
    }

    public void setUserId(String userId){
        this.userId = userId;
    }

    public void setUpdateType(int updateType){
        this.updateType = updateType;
    }

    public int getUpdateType(){
        return this.updateType;
    }

    @Override
    public String toString() {
        // Prints every field except creationTime and isFriend.
        return "MTSUpdateModel{" +
                "updateId = '" + updateId + '\'' +
                ",receiverIds = '" + receiverIds + '\'' +
                ",groupId = '" + groupId + '\'' +
                ",update = '" + update + '\'' +
                ",updateType = '" + updateType + '\'' +
                ",msgTime = '" + msgTime + '\'' +
                ",isGroupMsg = '" + isGroupMsg + '\'' +
                ",userId = '" + userId + '\'' +
                ",imageThumbnail = '" + imageThumbnail + '\'' +
                ",imageURL = '" + imageURL + '\'' +
                ",imageThumbnailURL = '" + imageThumbnailURL + '\'' +
                ",imageType = '" + imageType + '\'' +
                ",locationType = '" + locationType + '\'' +
                ",userStatus = '" + userStatus + '\'' +
                ",userName = '" + userName + '\'' +
                "}";
    }

    /**
     * Leaves every field at its default (null, 0 or false); buildUpdate starts from this.
     */
    public UpdateModel() {
    }

    /**
     * Parses an incoming update. Every key read here must be present, because getString and
     * getJSONArray throw JSONException for a missing key. cTime is stored as creationTime in its
     * decimal string form.
     */
    public UpdateModel(final JSONObject json, long cTime) throws JSONException {
        this.setUpdateId(json.getString("updateId"));
        this.setGroupId(json.getString("groupId"));
        this.setMsgTime(json.getString("msgTime"));
        // Only the text "True", in any case, sets the group flag; "false", "1" or "yes" all give
        // false.
        this.setGroupMsg("True".equalsIgnoreCase(json.getString("isGroupMsg")));
        this.setUserId(json.getString("userId"));
        // updateType arrives as a string and must parse as an int, otherwise NumberFormatException
        // is thrown.
        this.setUpdateType(Integer.parseInt(json.getString("updateType")));
        this.setImageURL(json.getString("imageURL"));
        this.setImageThumbnailURL(json.getString("imageThumbnailURL"));
        this.setImageType(json.getString("imageType"));
        this.setLocationType(json.getString("locationType"));
        this.setCreationTime(String.valueOf(cTime));

        //check update type and call the appropriate setter method here to handle the data
        if(Integer.parseInt(json.getString("updateType")) == ProtocolCodes.UpdateType.MTSUpdateUnblock.getValue()) {
            // Only unblock updates carry separate userStatus and userName keys.
            this.setUpdate(json.getString("update"));
            this.setUserStatus(json.getString("userStatus"));
            this.setUserName(json.getString("userName"));
        }else {
            // For every other type the single "update" value fills update, userStatus and userName
            // alike. A status update's text therefore also reads back from getUserStatus, and a
            // name update's from getUserName.
            this.setUpdate(json.getString("update"));
            this.setUserStatus(json.getString("update"));
            this.setUserName(json.getString("update"));
        }

        ArrayList<String> list = new ArrayList<>();
        JSONArray jsonArray = json.getJSONArray("receiverIds");

        for (int j = 0; j < jsonArray.length(); j++) {
            // Each receiver entry is kept in its toString() form, so a number 42 in the array
            // becomes the string "42".
            list.add(jsonArray.get(j).toString());
        }
        this.setReceiverIds(list);
    }

    ////////////////////////////////////////////////////
    //////////                                     /////
    ////////// ACTUAL BUSINESS LOGIC OF UPDATES ////////
    //////////                                     /////
    ////////////////////////////////////////////////////


    public static UpdateModel createNameUpdate (String profileName, String groupId){

        // With an empty group id the receiver list stays empty. A non-empty group id makes
        // buildUpdate address the group's joined members instead.
        return buildUpdate(ProtocolCodes.UpdateType.MTSUpdateName,
                new ArrayList<String>(), groupId, profileName);
    }

    public static UpdateModel createContactsNameUpdate (String profileName){
        new ArrayList<String>();

        // Receivers are the list from Contact.getNonMutedUserNames() plus the own contact's id, so
        // the sender is among its own receivers.
        ArrayList<String> list = Contact.getNonMutedUserNames();
        list.add(Contact2.findOwnContact((Realm) null).getPhoto());

        // The group id is "", so buildUpdate keeps this list as the receivers.
        return buildUpdate(ProtocolCodes.UpdateType.MTSUpdateName, list, "", profileName);
    }

    public static UpdateModel createStatusUpdate (String status){
        new ArrayList<String>();

        // Same receiver set as createContactsNameUpdate, with the status text as the update body.
        ArrayList<String> list = Contact.getNonMutedUserNames();
        list.add(Contact2.findOwnContact((Realm) null).getPhoto());

        return buildUpdate(ProtocolCodes.UpdateType.MTSUpdateStatus, list, "", status);
    }

    public static UpdateModel createBlockUpdate (String blockedUserId){
        ArrayList<String> list = new ArrayList<>();
        // A block update has exactly two receivers, the blocked user and the own contact, and an
        // empty body.
        list.add(blockedUserId);
        list.add(Contact2.findOwnContact((Realm) null).getPhoto());

        return buildUpdate(ProtocolCodes.UpdateType.MTSUpdateBlock, list, "",
                "");
    }

    public static UpdateModel createUnblockUpdate (String blockedUserId, boolean isFriend){
        ArrayList<String> list = new ArrayList<>();
        list.add(blockedUserId);
        list.add(Contact2.findOwnContact((Realm) null).getPhoto());

        UpdateModel returnUpdate = buildUpdate(ProtocolCodes.UpdateType.MTSUpdateUnblock, list,
                "", "");
        // isFriend is set only here; the JSON constructor does not read it and toString does not
        // print it.
        returnUpdate.setFriend(isFriend);

        return returnUpdate;
    }

    public static UpdateModel createRemoveCustomImageUpdate (String imageType, String blockedUserId, String groupId){
        ArrayList<String> list = new ArrayList<>();
        // Starts with two receivers, as in createBlockUpdate, but a non-empty groupId makes
        // buildUpdate replace them with the group's members.
        list.add(blockedUserId);
        list.add(Contact2.findOwnContact((Realm) null).getPhoto());

        UpdateModel r = buildUpdate(ProtocolCodes.UpdateType.MTSUpdateRemoveCustomImage, list, groupId, "");
        // The image slot passes through the "null"-to-empty setter after the update is built.
        r.setImageType(imageType);

        return r;
    }

    public static UpdateModel createRemoveCustomLocationUpdate (String locationType, String blockedUserId, String groupId){
        ArrayList<String> list = new ArrayList<>();
        list.add(blockedUserId);
        list.add(Contact2.findOwnContact((Realm) null).getPhoto());

        UpdateModel r = buildUpdate(ProtocolCodes.UpdateType.MTSUpdateRemoveCustomLocation, list, groupId, "");
        r.setLocationType(locationType);

        return r;
    }




    /**
     * The receiver list is chosen by a case-insensitive match on imageType. Any type other than
     * image1 to image4 leaves the list empty. If image bytes are given, they are encoded into the
     * update body and the thumbnail.
     */
    public static UpdateModel createImageUpdate (String imageType, byte[] image, String customImageUserNumber, String groupId){
        ArrayList<String> list = new ArrayList<>();

        // image1 goes only to the own contact.
        if (imageType.equalsIgnoreCase("image1")){
            //image 1 to be created for contact himself
            list.add(Contact2.findOwnContact((Realm) null).getPhoto());

        } else if (imageType.equalsIgnoreCase("image2")){
            //image 2 to be created for contacts without a custom image

            ArrayList<String> contacts = Contact.getNonMutedUserNames();
            for (String c : contacts){
                // Only contacts with no stored custom image get the image2 update. For example, if
                // contacts A, B and C are not muted and only B has a custom image, the receivers
                // are A, C and the own id.
                UserProfile customImageURL = UserProfile.findImageUrlByUserNumber(c, null); //lookup image table if image exists of the given user
                if (customImageURL == null){

                    list.add(c);
                }
            }

            list.add(Contact2.findOwnContact((Realm) null).getPhoto());

        } else if (imageType.equalsIgnoreCase("image3")){
            //image 3 to be created specifically for muted users
            list = Contact.getMutedUserNames();
            // image3 swaps the empty list for the muted list and then appends the own id.
            list.add(Contact2.findOwnContact((Realm) null).getPhoto());

        } else if (imageType.equalsIgnoreCase("image4")){
            // image4 targets one contact, customImageUserNumber, plus the own id.
            list.add(customImageUserNumber);
            list.add(Contact2.findOwnContact((Realm) null).getPhoto());
        }

        // Without image bytes, both the body and the thumbnail stay as empty strings.
        String imageURL = "";
        String imageThumb = "";

        if (image != null)  {
            // The bytes are written to a cache file because both encoders take a file path. The
            // full encoding becomes the update body and the large thumbnail goes into
            // imageThumbnail.
            File file = MediaStorage.saveToCacheFile(image);
            imageURL = ThumbnailEncoder.encodeFullImageFromPath(file.getAbsolutePath());
            imageThumb = ThumbnailEncoder.encodeLargeThumbnailFromPath(file.getAbsolutePath());

            if (file != null) {
                // The temporary file is deleted once both encodings have been made.
                file.delete();
            }
        }

        //finally create the update
        UpdateModel returnUpdate = buildUpdate(ProtocolCodes.UpdateType.MTSUpdateImage, list, groupId, imageURL);
        // imageType is stored as passed, so "IMAGE2" keeps its case even though the matching above
        // ignored case.
        returnUpdate.setImageType(imageType);
        returnUpdate.setImageThumbnail(imageThumb);
        return returnUpdate;
    }

    /**
     * Uses the same four-way receiver choice as createImageUpdate, keyed on l1 to l4 instead. Any
     * other type gives an empty list. The location string becomes the body unchanged.
     */
    public static UpdateModel createLocationUpdate (String locationType, String location, String locationUserNumber, String groupId){
        ArrayList<String> list = new ArrayList<>();

        if (locationType.equalsIgnoreCase("l1")){
            //location 1 to be created for contact himself
            list.add(Contact2.findOwnContact((Realm) null).getPhoto());

        } else if (locationType.equalsIgnoreCase("l2")){
            //location 2 to be created for contacts without a custom location

            ArrayList<String> contacts = Contact.getNonMutedUserNames();
            for (String c : contacts){
                // Only contacts for which findLocationByUserNumber finds nothing receive the l2
                // update.
                UserProfile imageURL = UserProfile.findLocationByUserNumber(c, null); //lookup if a location exists for the given user
                if (imageURL == null){
                    list.add(c);
                }
            }

            list.add(Contact2.findOwnContact((Realm) null).getPhoto());

        } else if (locationType.equalsIgnoreCase("l3")){
            //location 3 to be created specifically for muted users
            list = Contact.getMutedUserNames();
            // l3 swaps the empty list for the muted list and then appends the own id.
            list.add(Contact2.findOwnContact((Realm) null).getPhoto());

        } else if (locationType.equalsIgnoreCase("l4")){
            list.add(locationUserNumber);
            list.add(Contact2.findOwnContact((Realm) null).getPhoto());
        }

        //finally create the update
        UpdateModel returnUpdate = buildUpdate(ProtocolCodes.UpdateType.MTSUpdateLocation, list, groupId, location);
        // locationType passes through the "null"-to-empty setter.
        returnUpdate.setLocationType(locationType);
        return returnUpdate;
    }


    /*
    Builder method for updates only
     */
    public static UpdateModel buildUpdate (ProtocolCodes.UpdateType updateTypeEnum, ArrayList<String> receiverIds, String groupId, String messageBody){
        UpdateModel nUpdate = new UpdateModel();
        // ids is filled only on the group path.
        List<String> ids = new ArrayList<>();

        // The id comes from AppLockManager.getInstance().newMessageId(). creationTime is never set
        // here, so getDateCreated returns null for locally built updates.
        nUpdate.setUpdateId (AppLockManager.getInstance().newMessageId());
        nUpdate.setUpdate(messageBody);
        nUpdate.setUpdateType(updateTypeEnum.getValue());

        Contact2 contact = Contact2.findOwnContact((Realm) null);
        nUpdate.setUserId(contact.getPhoto());
        // msgTime is the decimal string of DateFormatter.now().getTime().
        nUpdate.setMsgTime (String.valueOf(DateFormatter.now().getTime()));

        // TextUtils.isEmpty treats null and "" alike, so both take the one-to-one path.
        if (!TextUtils.isEmpty(groupId)){
            // Get the receivers as group members
            ArrayList<GroupMember> members = GroupMember.findJoinedMembers(groupId, null);

            nUpdate.setGroupId (groupId);
            nUpdate.setGroupMsg (true);

            for (GroupMember member : members){
                // Members whose getUser() is null are skipped, so there can be fewer receivers
                // than joined members.
                if (member.getUser () != null){
                    ids.add(member.getUser ().getPhoto ()) ;
                }
            }
            // On the group path the receiverIds argument is not used at all.
            nUpdate.setReceiverIds (ids);

        } else {

            // On the one-to-one path the given list object itself is stored, not a copy, and the
            // group id is set to "".
            nUpdate.setReceiverIds(receiverIds);
            nUpdate.setGroupMsg (false);
            nUpdate.setGroupId ("");
        }

        return nUpdate;
    }

    // Names app.model.ChatMessage calls; each reads the field named in its body.
    public String getSenderNumber() { return getUserId(); }

    public String getMessageId() { return getUpdateId(); }

    /**
     * Returns msgTime, which for built updates is the time string set in buildUpdate.
     */
    public String getSentDate() { return getMsgTime(); }

    /**
     * creationTime is set only by the JSON constructor, so this is null for updates built locally.
     */
    public String getDateCreated() { return getCreationTime(); }

    // Member a ring caller uses.
    public boolean isUnblockUpdate() { return getUpdateType() == ProtocolCodes.UpdateType.MTSUpdateUnblock.getValue(); }
}
