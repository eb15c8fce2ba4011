/*
 * Models a chat group decoded from a server JSON object. "True" or "False" strings become
 * booleans, the group name is passed through StringConverter for display, and the creation time is
 * stored as a Double. Each entry of "groupUsers" becomes a GroupMember tagged with this group's
 * id. toString serialises the whole object, member list included, with Gson.
 */
package com.soldanix.zapbuddy.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.soldanix.zapbuddy.AppUtilities.JsonFieldChecks;
import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.StringConverter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfo {

    private static final String TAG = "d";
    private String ownerId;
    private String groupId;
    private boolean groupMessage;
    /**
     * The JSON constructor always sets a list, which may be empty. The default constructor leaves
     * it null until setMembers is called.
     */
    private List<GroupMember> members;
    private boolean created;
    private String senderId;
    private String groupName;
    private Double creationTime;
    private String imageUrl;
    private String imageThumbnailUrl;
    private String imageThumbnail;

    public void setOwnerId(String id) {
        ownerId = id;
    }

    public String getOwnerId() {
        return ownerId;
    }

    /*
     * Sets groupId
     */
    public void setGroupId(String id) {
        groupId = id;
    }

    /*
     * Returns groupId
     */
    public String getGroupId() {
        return groupId;
    }

    /*
     * Sets group message
     */
    public void setGroupMessage(boolean groupMessage) {
        this.groupMessage = groupMessage;
    }

    /*
     * returns group message
     */
    public boolean isGroupMessage() {
        return groupMessage;
    }

    /*
     * Sets members
     */
    public void setMembers(List<GroupMember> members) {
        this.members = members;
    }

    /*
     * Returns members
     */
    public List<GroupMember> getMembers() {
        return members;
    }

    /*
     * Sets created status to true if group update is created else false
     */
    public void setCreated(boolean created) {
        this.created = created;
    }

    /*
     * returns created status: true if group update is created else false
     */
    public boolean isCreated() {
        return created;
    }

    public void setSenderId(String id) {
        senderId = id;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * A null or empty input is first turned into "", so the check below has only one blank case to
     * handle. A blank value falls back to the current time. A value like "1500.5" is stored as
     * 1500.5, and any non-numeric text throws NumberFormatException.
     */
    public void setCreationTime(String creationTime) {
        if (TextUtils.isEmpty(creationTime)) {
            creationTime = "";
        }
        if (TextUtils.isEmpty(creationTime)) {
            // The time from getTime() is turned into text and parsed back, giving the millisecond
            // count as a Double.
            this.creationTime = Double.parseDouble(
                    String.valueOf(DateFormatter.now().getTime()));
        } else {
            this.creationTime = Double.parseDouble(creationTime);
        }
    }

    public Double getCreationTime() {
        return creationTime;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageThumbnailUrl(String imageThumbnailUrl) {
        this.imageThumbnailUrl = imageThumbnailUrl;
    }

    public String getImageThumbnailUrl() {
        return imageThumbnailUrl;
    }

    public void setImageThumbnail(String imageThumbnail) {
        this.imageThumbnail = imageThumbnail;
    }

    @Override
    public String toString() {
        // Builds a new Gson each call and serialises every non-static field, with the nested
        // GroupMember objects inside members.
        return new Gson().toJson(this);
    }

    public GroupInfo() {
        // Default Constructor
    }

    public GroupInfo(JSONObject groupDetail) throws JSONException {

        setOwnerId(groupDetail.getString("groupOwnerId"));
        setGroupId(groupDetail.getString("groupId"));
        // With the literal on the left, "true", "TRUE" or "True" give true and any other text
        // gives false. A missing key still throws JSONException through getString.
        setGroupMessage("True".equalsIgnoreCase(groupDetail.getString("isGroupMsg")));
        setCreated("True".equalsIgnoreCase(groupDetail.getString("isGroupCreated")));
        setSenderId(groupDetail.getString("senderId"));
        setImageUrl(groupDetail.getString("imageURL"));
        setImageThumbnailUrl(groupDetail.getString("imageThumbnailURL"));
        setImageThumbnail(groupDetail.getString("imageThumbnail"));
        setCreationTime(groupDetail.getString("creationTime"));
        // Decodes the received name first, then converts it for display; the two steps are applied
        // in that order.
        setGroupName(StringConverter.convertForDisplay(StringConverter.convertReceived(groupDetail.getString("groupName"))));
        List<GroupMember> newGroupMembers = new ArrayList<>();
        // Members are read only when hasNonEmptyField reports "groupUsers" present. Otherwise the
        // group gets an empty list rather than null.
        if (JsonFieldChecks.hasNonEmptyField("groupUsers", groupDetail)) {
            JSONArray groupMembers = groupDetail.getJSONArray("groupUsers");
            // Each member receives the enclosing group's groupId instead of an id taken from the
            // member's own JSON.
            for (int i = 0; i < groupMembers.length(); i++) {
                newGroupMembers
                        .add(new GroupMember(groupMembers.getJSONObject(i),
                                groupDetail.getString("groupId")));
            }
        }
        setMembers(newGroupMembers);
    }

}
