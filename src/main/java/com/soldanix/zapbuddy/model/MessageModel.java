package com.soldanix.zapbuddy.model;

import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.JsonFieldChecks;
import com.soldanix.zapbuddy.MyApplication;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.protocol.ProtocolCodes.MessageType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat message parsed from a JSON payload. Most string setters store the literal text "null" (any
 * case) as "". Passing a Java null to them throws NullPointerException.
 */
public class MessageModel {
    private MessageType msgType;
    private String senderId;
    private ArrayList<String> receiverIds;
    private String msgBodyPush;
    private String groupId;
    private String msgTime;
    private String msgId;
    private boolean isGroupMsg;
    private boolean isUnsent;
    private String msgBody;
    private String userNamePush;
    private String fileName;
    private boolean isForwarded;
    private boolean isRead;
    private String mmUrl;

    /**
     * Returns false only for text, image, video, audio and location. Every other type, including
     * group and system events, counts as non-media. msgType must be set first, because a switch on
     * a null enum throws.
     */
    public boolean isNonMediaType()
    {
        boolean nonMediaType = true;
        switch (getMsgType())
        {
            case MBMessageTypeText:
            case MBMessageTypeImage:
            case MBMessageTypeVideo:
            case MBMessageTypeAudio:
            case MBMessageTypeLocation:
                nonMediaType = false;
                break;
        }

        return nonMediaType;
    }

    //region Getter/Setter
    public void setSenderId(String senderId) {
        this.senderId = senderId.equalsIgnoreCase("null") ? "" : senderId;
    }

    public String getSenderId() {
        return senderId;
    }

    /**
     * Every call resets the read flag: image and video become read, all other types unread.
     * Calling this after setRead overwrites that value.
     */
    public void setMsgType(int msgType) {
        this.msgType = MessageType.fromInt(msgType);
        // Image and video messages start out as read
        if (this.msgType != MessageType.MBMessageTypeImage && this.msgType != MessageType.MBMessageTypeVideo)
            setRead(false);
        else
            setRead(true);
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fname) {
        fileName = fname;
    }

    public boolean isForwarded() {
        return isForwarded;
    }

    public void setForwarded(boolean forwarded) {
        isForwarded = forwarded;
    }

    public boolean isUnsent() {
        return isUnsent;
    }

    public void setUnsent(boolean unsent) {
        isUnsent = unsent;
    }

    public boolean isRead() {
        return isRead;
    }

    /**
     * A null Boolean throws NullPointerException when unboxed.
     */
    public void setRead(Boolean read) {
        isRead = read;
    }

    public MessageType getMsgType() {
        return msgType;
    }

    public void setReceiverIds(ArrayList<String> receiverIds) {
        this.receiverIds = receiverIds;
    }

    public void setMsgBodyPush(String msgBodyPush) {
        this.msgBodyPush = msgBodyPush.equalsIgnoreCase("null") ? "" : msgBodyPush;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId.equalsIgnoreCase("null") ? "" : groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setMsgTime(String msgTime) {
        // Unlike the other fields, "null" becomes the current time from DateUtils rather than "",
        // so the time is never empty after this setter.
        this.msgTime = msgTime.equalsIgnoreCase("null") ? String.valueOf(DateFormatter.now().getTime()) : msgTime;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId.equalsIgnoreCase("null") ? "" : msgId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setGroupMsg(Boolean groupMsg) {
        isGroupMsg = groupMsg;
    }

    public Boolean isGroupMsg() {
        return isGroupMsg;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody.equalsIgnoreCase("null") ? "" : msgBody;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public void setUserNamePush(String userNamePush) {
        this.userNamePush = userNamePush.equalsIgnoreCase("null") ? "" : userNamePush;
    }

    public String getMmUrl() {
        return mmUrl;
    }

    public void setMmUrl(String mmUrl) {
        this.mmUrl = mmUrl;
    }


    public boolean isGroupEvent()
    {
        boolean isGroupEvent = false;
        switch (getMsgType())
        {
            case MBMessageTypeGroupLeft:
            case MBMessageTypeGroupDeclined:
            case MBMessageTypeGroupJoined:
            case MBMessageTypeGroupCreated:
            case MBMessageTypeGroupIconUpdate:
            case MBMessageTypeGroupForcedLeft:
            case MBMessageTypeGroupAdminAdded:
            case MBMessageTypeGroupAdminRemoved:
            case MBMessageTypeGroupDeleted:
            case MBMessageTypeGroupOwnerChanged:
            case MBMessageTypeGroupNameChanged:
            case MBMessageTypeGroupUserInvited:
                isGroupEvent = true;
                break;
        }
        return isGroupEvent;
    }

    /**
     * The missing break is harmless because the matching cases are the last in the switch.
     */
    public boolean isSystemEvent()
    {
        boolean isSysEvent = false;
        switch (getMsgType())
        {
            case MBMessageTypeMissedCall:
            case MBMessageTypeSystemMessage:
            case MBMessageTypeMessageEncryption:
                isSysEvent = true;
        }

        return isSysEvent;
    }

    //endregion

    @Override
    public String toString() {
        return "MTSMessageModel{" +
                "senderId = '" + senderId + '\'' +
                ",msgType = '" + msgType + '\'' +
                ",receiverIds = '" + receiverIds + '\'' +
                ",msgBodyPush = '" + msgBodyPush + '\'' +
                ",groupId = '" + groupId + '\'' +
                ",msgTime = '" + msgTime + '\'' +
                ",msgId = '" + msgId + '\'' +
                ",isGroupMsg = '" + isGroupMsg + '\'' +
                ",isUnsent = '" + isUnsent + '\'' +
                ",msgBody = '" + msgBody + '\'' +
                ",userNamePush = '" + userNamePush + '\'' +
                "}";
    }

    public MessageModel () {
    }

    /**
     * Every key except mmUrl must be present, or getString/getInt throws JSONException. Boolean
     * flags are true only for the text "True" in any case, so "1" or "yes" gives false. fileName
     * holds the row id as a decimal string.
     */
    public MessageModel(JSONObject jsonObject, long rowId) throws org.json.JSONException {
        setSenderId(jsonObject.getString("senderId"));
        setMsgType(jsonObject.getInt("msgType"));
        setMsgBodyPush(jsonObject.getString("msgBodyPush"));
        setGroupId(jsonObject.getString("groupId"));
        setMsgTime(jsonObject.getString("msgTime"));
        setMsgId(jsonObject.getString("msgId"));
        setGroupMsg("True".equalsIgnoreCase(jsonObject.getString("isGroupMsg")));
        setUnsent("True".equalsIgnoreCase(jsonObject.getString("unSent")));
        setMsgBody(jsonObject.getString("msgBody"));
        setUserNamePush(jsonObject.getString("userNamePush"));
        setFileName(String.valueOf(rowId));

        if (JsonFieldChecks.hasNonEmptyField("mmUrl", jsonObject))
            setMmUrl(jsonObject.getString("mmUrl"));

        //On delete show message has been deleted
        if (this.isUnsent())
        {
            setMsgType(MessageType.MBMessageTypeText.getValue());
            setMsgBody(MyApplication.getContext().getString(R.string.message_has_been_deleted));
        }

        final ArrayList<String> list = new ArrayList<String>();
        // receiverIds is required here, unlike in StatusModel. Elements are converted with
        // toString, so a numeric id 42 is stored as "42".
        JSONArray jsonArray = jsonObject.getJSONArray("receiverIds");
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(jsonArray.get(i).toString());
        }
        setReceiverIds(list);
    }

    // Names app.model.ChatMessage and ChatThread call; each reads the field named in its body.
    public boolean isGroup() { return isGroupMsg(); }

    public boolean isGroupMessage() { return isGroupMsg(); }

    public String getBody() { return getMsgBody(); }

    public boolean hasMedia() { return !isNonMediaType(); }

    public String getMessageId() { return getMsgId(); }

    public String getSender() { return getSenderId(); }

    public String getSenderNumber() { return getSenderId(); }

    public String getSentDate() { return getMsgTime(); }

    public String getFileLocation() { return getMmUrl(); }

    public MessageType getMessageType() { return getMsgType(); }

    /** The flag stored in the forwarded slot (a missed call's video flag, MessageStatusHandler.handleMissedCall). */
    public boolean isEdited() { return isForwarded(); }

    /** The value the JSON constructor was given, kept in fileName. */
    public String getDateCreated() { return getFileName(); }
}
