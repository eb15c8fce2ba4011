/*
 * Describes one member of a group: membership flags, user id, name and group id. It is built from
 * a groupUsers JSON entry, with the group id supplied by the caller, or from explicit values
 * through build.
 */
package com.soldanix.zapbuddy.model;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupUser
{
    private boolean isGroupOwner, hasLeft, isAdmin, hasJoined;
    private String userId, userName, groupId;

    public String getGroupId()
    {
        return this.groupId;
    }

    public void setGroupId(String value)
    {
        this.groupId = value;
    }

    public void setGroupOwner(boolean flag)
    {
        this.isGroupOwner = flag;
    }

    public boolean isGroupOwner()
    {
        return this.isGroupOwner;
    }


    public void setUserName(String name)
    {
        // The text null in any case is stored as empty; a null reference throws.
        this.userName = name.equalsIgnoreCase("null") ? "" : name;
    }

    public void setHasLeft(boolean has)
    {
        this.hasLeft = has;
    }

    public boolean hasLeft()
    {
        return this.hasLeft;
    }

    public void setUserId(String id)
    {
        this.userId = id;
    }

    public void setAdmin(boolean isAdmin)
    {
        this.isAdmin = isAdmin;
    }

    public boolean isAdmin(){
        return this.isAdmin;
    }


    public void setHasJoined(boolean joined){
        this.hasJoined = joined;
    }

    public boolean hasJoined(){
        return this.hasJoined;
    }

    public String getUserId()
    {
        return this.userId;
    }

    /**
     * Returns a new object and leaves this one unchanged; userName is not set, so it stays null.
     */
    public GroupUser build(String groupId, String userId,
                    boolean isGroupOwner, boolean hasJoined,
                    boolean hasLeft, boolean isAdmin)
    {
        GroupUser temp = new GroupUser();
        temp.setGroupId(groupId);
        temp.setGroupOwner(isGroupOwner);
        temp.setHasLeft(hasLeft);
        temp.setHasJoined(hasJoined);
        temp.setAdmin(isAdmin);
        temp.setUserId(userId);

        return temp;
    }

    @Override
    public String toString()
    {
        return
                "MTSGroupUserModel{" + 
                        "isGroupOwner = '" + isGroupOwner + '\'' +
                        ",hasLeft = '" + hasLeft + '\'' + 
                        ",isAdmin = '" + isAdmin + '\'' + 
                        ",hasJoined = '" + hasJoined + '\'' + 
                        ",userName = '" + userName + '\'' + 
                        ",userId = '" + userId + '\'' + 
                        ",groupId = '" + groupId + '\'' + 
                        "}";
    }

    public GroupUser() {}

    public GroupUser(JSONObject jsonObject, String groupID) throws JSONException{

        this.setGroupId(groupID);
        // Only text equal to True ignoring case sets a flag, e.g. "true" or a JSON true; "1" gives
        // false.
        this.setGroupOwner("True".equalsIgnoreCase(jsonObject.getString("isGroupOwner")));
        this.setHasLeft("True".equalsIgnoreCase(jsonObject.getString("hasLeft")));
        this.setHasJoined("True".equalsIgnoreCase(jsonObject.getString("hasJoined")));
        this.setAdmin("True".equalsIgnoreCase(jsonObject.getString("isAdmin")));
        // A missing key throws JSONException to the caller, leaving no usable object.
        this.setUserId(jsonObject.getString("userId"));
        this.setUserName(jsonObject.getString("userName"));
    }
}
