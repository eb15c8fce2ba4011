/*
 * Describes one user's standing in a group, covering owner, admin, joined and left flags, plus
 * user id and name. It is built either from a JSON member entry with its group id supplied by the
 * caller, or through create. toString serialises it with Gson.
 */
package com.soldanix.zapbuddy.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.soldanix.zapbuddy.AppUtilities.StringConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMember {

    private String groupId;
    private String userId;
    private String userName;
    private boolean groupOwner;
    private boolean admin;
    private boolean hasJoined;
    private boolean hasLeft;


    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupOwner(boolean groupOwner) {
        this.groupOwner = groupOwner;
    }

    public boolean isGroupOwner() {
        return groupOwner;
    }

    public void setHasLeft(boolean hasLeft) {
        this.hasLeft = hasLeft;
    }

    public boolean hasLeft() {
        return hasLeft;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setHasJoined(boolean hasJoined) {
        this.hasJoined = hasJoined;
    }

    public boolean hasJoined() {
        return hasJoined;
    }

    /**
     * A null or empty name is stored as "", so after this setter userName is never null.
     */
    public void setUserName(String userName) {
        if (TextUtils.isEmpty(userName)) {
            userName = "";
        }
        this.userName = userName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public GroupMember() {
    }

    /**
     * Builds and returns a separate GroupMember and never reads or changes the instance it is
     * called on. userName is not set, so it stays null on the result.
     */
    public GroupMember create(String groupId , String userId , boolean isOwner,
                              boolean hasJoined, boolean hasLeft, boolean isAdmin) {
        GroupMember member = new GroupMember();
        member.setGroupId(groupId);
        member.setGroupOwner(isOwner);
        member.setHasLeft(hasLeft);
        member.setHasJoined(hasJoined);
        member.setAdmin(isAdmin);
        member.setUserId(userId);
        return member;
    }

    /**
     * Each flag comes from a required string key. getString throws JSONException if any key is
     * missing, and only a case-insensitive "True" counts as true.
     */
    public GroupMember(JSONObject groupDetail,
                       String groupId) throws JSONException {
        setGroupId(groupId);
        setGroupOwner("True".equalsIgnoreCase(groupDetail.getString("isGroupOwner")));
        setHasLeft("True".equalsIgnoreCase(groupDetail.getString("hasLeft")));
        setHasJoined("True".equalsIgnoreCase(groupDetail.getString("hasJoined")));
        setAdmin("True".equalsIgnoreCase(groupDetail.getString("isAdmin")));
        setUserId(groupDetail.getString("userId"));
        // The raw name is decoded with convertReceived, then prepared with convertForDisplay,
        // before setUserName normalises a blank result to "".
        setUserName(StringConverter.convertForDisplay(StringConverter.convertReceived(groupDetail.getString("userName"))));
    }
}
