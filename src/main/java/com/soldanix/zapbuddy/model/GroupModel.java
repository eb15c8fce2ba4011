/*
 * Holds a chat group parsed from a server JSON object, including its member list. The JSON
 * constructor copies string fields and turns text flags into booleans by comparing them with
 * "True", ignoring case. It passes the creation time through setDateCreated and builds one
 * GroupUser per groupUsers entry, each tagged with the group's id. A missing key makes getString
 * throw JSONException out of the constructor, so the caller never gets a partly filled object.
 */
package com.soldanix.zapbuddy.model;

import android.text.TextUtils;

import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.JsonFieldChecks;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupModel
{
    private static final String TAG = "c";

    private String groupId;
    private String senderId;
    private String groupName;
    private String ownerId;
    private String imageUrl;
    private String imageThumbnailUrl;
    private String imageThumbnail;
    private String groupImage;
    private boolean isGroupMsg, isGroupCreated;
    private Double dateCreated;
    private List<String> receiverIds;
    private List<GroupUser> users;

    public void setOwnerId(String ownerId)
    {
        this.ownerId = ownerId;
    }

    public String getOwnerId()
    {
        return this.ownerId;
    }

    public void setGroupId(String groupId)
    {
        this.groupId = groupId;
    }

    public String getGroupId()
    {
        return this.groupId;
    }

    public void setGroupMsg(boolean flag){
        this.isGroupMsg = flag;
    }

    public boolean isGroupMsg()
    {
        return this.isGroupMsg;
    }

    public void setUsers(List<GroupUser> users)
    {
        this.users = users;
    }

    public List<GroupUser> getUsers()
    {
        return this.users;
    }

    public void setGroupCreated(boolean flag)
    {
        this.isGroupCreated = flag;
    }

    public boolean isGroupCreated()
    {
        return this.isGroupCreated;
    }

    public void setSenderId(String senderId)
    {
        this.senderId = senderId;
    }

    public String getSenderId()
    {
        return this.senderId;
    }

    public void setGroupName(String name)
    {
        this.groupName = name;
    }

    public String getGroupName()
    {
        return this.groupName;
    }

    public void setDateCreated(String value)
    {
        // The literal text null in any case counts as empty; a null reference throws here instead.
        if(value.equalsIgnoreCase("null"))
        {
            value = "";
        }

        // Empty text takes the current time in milliseconds; any other text must parse as a
        // double, e.g. "1500.5" gives 1500.5, or NumberFormatException escapes.
        if(TextUtils.isEmpty(value))
        {
            this.dateCreated = Double.parseDouble(String.valueOf(DateFormatter.now().getTime()));
        }
        else
        {
            // Create a new double based on the time in millis
            this.dateCreated = Double.parseDouble(value);
        }
    }

    public Double getDateCreated()
    {
        return this.dateCreated;
    }

    public void setImageUrl(String imageURL)
    {
        this.imageUrl = imageURL;
    }

    public String getImageUrl()
    {
        return this.imageUrl;
    }

    public void setImageThumbnailUrl(String imageThumbnailURL)
    {
        this.imageThumbnailUrl = imageThumbnailURL;
    }

    public String getImageThumbnailUrl()
    {
        return this.imageThumbnailUrl;
    }

    public void setImageThumbnail(String imageThumbnail)
    {
        this.imageThumbnail = imageThumbnail;
    }

    @Override
    public String toString()
    {
        return
                "MTSGroup {" +
                        "groupOwnerId = '" + ownerId + '\'' +
                        ",receiverIds = '" + receiverIds + '\'' +
                        ",groupId = '" + groupId + '\'' +
                        ",isGroupMsg = '" + isGroupMsg + '\'' +
                        ",groupUsers = '" + users + '\'' +
                        ",isGroupCreated = '" + isGroupCreated + '\'' +
                        ",groupImage = '" + groupImage + '\'' +
                        ",senderId = '" + senderId + '\'' +
                        ",groupName = '" + groupName + '\'' +
                        ",dateCreated = '" + dateCreated + '\'' +
                        ",imageURL = '" + imageUrl + '\'' +
                        ",imageThumbnailURL = '" + imageThumbnailUrl + '\'' +
                        ",imageThumbnail = '" + imageThumbnail + '\'' +
                        "}";
    }

    public GroupModel() {}

    public GroupModel(JSONObject jsonObject) throws JSONException{

        this.setOwnerId(jsonObject.getString("groupOwnerId"));
        this.setGroupId(jsonObject.getString("groupId"));
        // getString turns a JSON boolean true into "true", which matches; any other value gives
        // false.
        this.setGroupMsg("True".equalsIgnoreCase(jsonObject.getString("isGroupMsg")));
        this.setGroupCreated("True".equalsIgnoreCase(jsonObject.getString("isGroupCreated")));
        this.setSenderId(jsonObject.getString("senderId"));
        this.setImageUrl(jsonObject.getString("imageURL"));
        this.setImageThumbnailUrl(jsonObject.getString("imageThumbnailURL"));
        this.setImageThumbnail(jsonObject.getString("imageThumbnail"));
        // creationTime goes through setDateCreated, so a null or empty time becomes the current
        // time.
        this.setDateCreated(jsonObject.getString("creationTime"));
        this.setGroupName(jsonObject.getString("groupName"));

        // The list is always set, and it stays empty when JsonFieldChecks finds no groupUsers, so
        // getUsers is not null after this constructor.
        List<GroupUser> tempGroupUsers = new ArrayList<GroupUser>();

        if (JsonFieldChecks.hasNonEmptyField("groupUsers", jsonObject))
        {
             JSONArray jsonArray = jsonObject.getJSONArray("groupUsers");

            for (int i = 0; i < jsonArray.length(); i ++){

                JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                // Each entry must be a JSON object; every user gets this group's id.
                tempGroupUsers.add(new GroupUser(jsonObject1, jsonObject.getString("groupId")));
            }
        }

        this.setUsers(tempGroupUsers);
    }
}
