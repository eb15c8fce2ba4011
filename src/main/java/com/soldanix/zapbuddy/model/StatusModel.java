/*
 * Holds one delivery, group or call status: a JSON constructor that reads each field through its
 * setter, three static factories that build outgoing statuses stamped with the current time, and
 * alias getters forwarding to the plain getters. Most string setters turn the literal text "null"
 * into an empty string. setStatusId keeps both the numeric code and, through setStatusIdType, its
 * MessageStatus form. isFromCurrentUser, createSelfStatus and, for an empty sender,
 * createGroupStatus compare with or take the getPhoto() value of Contact2.findOwnContact(null).
 */
package com.soldanix.zapbuddy.model;

import android.text.TextUtils;

import app.model.Contact2;
import app.model.Group;
import app.model.GroupMember;

import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.JsonFieldChecks;
import com.soldanix.zapbuddy.protocol.ProtocolCodes.MessageStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusModel {
    private String appVersion;
    private String groupId;
    private String sdpMain;
    private String msgId;
    /**
     * Plain int, not mapped to an enum; set only through setMsgType, which the JSON constructor
     * does not call.
     */
    private int msgType;
    private String statusMsgId;
    private boolean isCall;
    private String callType;
    private String sdpMlineIndex;
    private String senderId;
    private String userNamePush;
    private String groupNameInvPush;
    private String groupName;
    private String imageThumbnail;
    private String level;
    private boolean isVideo;
    private boolean isGroupMsg;
    private boolean isGroupCreated;
    private String groupImage;
    private String friendDetail;
    /**
     * Numeric status code; stays 0 on a new object when statusId arrives empty or as "null".
     */
    private int statusId;
    /**
     * Enum form of the code; MBMessageStatusNone when the code is empty or "null", and null before
     * any status setter runs.
     */
    private MessageStatus statusIdType;
    private boolean isCandidate;
    private String msgTime;
     private String sdpType;
    private String sdpMid;
    private String sdp;
    /**
     * Set by the JSON constructor from its creationTime argument as decimal text, not read from
     * the JSON.
     */
    private String creationTime;

    /**
     * After the JSON constructor this is a list, empty when the receiverIds key is absent or
     * empty.
     */
    private ArrayList<String> receiverIds;
    private String statusBody;
    private String uuid;


    /**
     * Returns false for an empty sender or when no own contact is found; otherwise compares the
     * sender, ignoring case, with the own contact's getPhoto() value. The contact is looked up
     * twice, so the null check covers the second lookup only when both return the same contact.
     */
    public boolean isFromCurrentUser()
    {
        if(TextUtils.isEmpty(getSenderId()))
        {
            return false;
        }
        Contact2 c =  Contact2.findOwnContact(null);
        if(c == null)
        {
            return false;
        }
        return getSenderId().equalsIgnoreCase(Contact2.findOwnContact(null).getPhoto());
    }

    /**
     * Stores the raw int as given; nothing here converts or checks it.
     */
    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion.equalsIgnoreCase("null") ? "" : appVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId.equalsIgnoreCase("null") ? "" : groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setSdpMain(String sdpMain) {
        this.sdpMain = sdpMain.equalsIgnoreCase("null") ? "" : sdpMain;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId.equalsIgnoreCase("null") ? "" : msgId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setStatusMsgId(String statusMsgId) {
        this.statusMsgId = statusMsgId.equalsIgnoreCase("null") ? "" : statusMsgId;
    }

    public String getStatusMsgId() {
        return statusMsgId;
    }

    public void setCall(Boolean call) {
        isCall = call;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid.equalsIgnoreCase("null") ? "" : uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setCallType(String callType) {
        this.callType = callType.equalsIgnoreCase("null") ? "" : callType;
    }

    public void setSdpMlineIndex(String sdpMlineIndex) {
        this.sdpMlineIndex = sdpMlineIndex.equalsIgnoreCase("null") ? "" : sdpMlineIndex;
    }

    /**
     * Stored as given, with no "null" mapping, like the other plain setters (groupNameInvPush,
     * level, friendDetail, creationTime).
     */
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId.equalsIgnoreCase("null") ? "" : senderId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setUserNamePush(String userNamePush) {
        this.userNamePush = userNamePush.equalsIgnoreCase("null") ? "" : userNamePush;
    }

    public void setGroupNameInvPush(String groupNameInvPush) {
        this.groupNameInvPush = groupNameInvPush;
    }

    public void setReceiverIds(ArrayList<String> receiverIds) {
        this.receiverIds = receiverIds;
    }

    public ArrayList<String> getReceiverIds() {
        return receiverIds;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLevel() {
        return level;
    }

    public void setVideo(Boolean video) {
        isVideo = video;
    }

    public Boolean isVideo() {
        return isVideo;
    }

    public void setGroupMsg(Boolean groupMsg) {
        isGroupMsg = groupMsg;
    }

    public Boolean isGroupMsg() {
        return isGroupMsg;
    }

    public void setGroupCreated(Boolean groupCreated) {
        isGroupCreated = groupCreated;
    }

    public void setFriendDetail(String friendDetail) {
        this.friendDetail = friendDetail;
    }

    public String getFriendDetail() {
        return friendDetail;
    }

    /**
     * Example: "3" sets statusId to 3 and statusIdType to MessageStatus.fromInt(3). Text that is
     * not an integer, e.g. "abc", throws NumberFormatException from setStatusIdType before the int
     * field is touched; an empty code leaves the int field as it was.
     */
    public void setStatusId(String statusId) {
        // Reassigns the parameter, not the field; the field is written only after the emptiness
        // check.
        statusId = statusId.equalsIgnoreCase("null") ? "" : statusId;
        setStatusIdType(statusId);
        if(!TextUtils.isEmpty(statusId)) {
            this.statusId = Integer.parseInt(statusId);
        }
    }

    public int getStatusId() {
        return statusId;
    }

    public MessageStatus getStatusIdType() {
        return statusIdType;
    }

    /**
     * Callable on its own, in which case statusIdType can differ from statusId; it repeats the
     * "null" mapping so a direct call with "null" also gives MBMessageStatusNone.
     */
    public void setStatusIdType(String statusId) {
        statusId = statusId.equalsIgnoreCase("null") ? "" : statusId;
        if(TextUtils.isEmpty(statusId))
        {
            statusIdType = MessageStatus.MBMessageStatusNone;
        }else
        {
            statusIdType = MessageStatus.fromInt(Integer.parseInt(statusId));
        }
    }

    public void setStatusBody(String statusBody) {
        this.statusBody = statusBody.equalsIgnoreCase("null") ? "" : statusBody;
    }

    public String getStatusBody() {
        return statusBody;
    }

    public void setCandidate(boolean candidate) {
        isCandidate = candidate;
    }

    public void setMsgTime(String msgTime) {
        // Unlike MessageModel.setMsgTime, "null" becomes "" here, not the current time.
        this.msgTime = msgTime.equalsIgnoreCase("null") ? "" : msgTime;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }

    public void setSdpType(String sdpType) {
        this.sdpType = sdpType.equalsIgnoreCase("null") ? "" : sdpType;
    }

    public void setSdpMid(String sdpMid) {
        this.sdpMid = sdpMid.equalsIgnoreCase("null") ? "" : sdpMid;
    }

    public void setSdp(String sdp) {
        this.sdp = sdp.equalsIgnoreCase("null") ? "" : sdp;
    }

    @Override
    public String toString() {
        return "MTSStatusModel{" +
                "appVersion = '" + appVersion + '\'' +
                ",groupId = '" + groupId + '\'' +
                ",sdpMain = '" + sdpMain + '\'' +
                ",msgId = '" + msgId + '\'' +
                ",msgType = '" + msgType + '\'' +
                ",statusMsgId = '" + statusMsgId + '\'' +
                ",isCall = '" + isCall + '\'' +
                ",uuid = '" + uuid + '\'' +
                ",callType = '" + callType + '\'' +
                ",sdpMlineIndex = '" + sdpMlineIndex + '\'' +
                ",senderId = '" + senderId + '\'' +
                ",userNamePush = '" + userNamePush + '\'' +
                ",groupNamePush = '" + groupNameInvPush + '\'' +
                ",groupName = '" + groupName + '\'' +
                ",imageThumbnail = '" + imageThumbnail + '\'' +
                ",receiverIds = '" + receiverIds + '\'' +
                ",level = '" + level + '\'' +
                ",isVideo = '" + isVideo + '\'' +
                ",isGroupMsg = '" + isGroupMsg + '\'' +
                ",isGroupCreated = '" + isGroupCreated + '\'' +
                ",groupImage = '" + groupImage + '\'' +
                ",friendDetail = '" + friendDetail + '\'' +
                ",statusId = '" + statusId + '\'' +
                ",statusBody = '" + statusBody + '\'' +
                ",isCandidate = '" + isCandidate + '\'' +
                ",msgTime = '" + msgTime + '\'' +
                ",sdpType = '" + sdpType + '\'' +
                ",sdpMid = '" + sdpMid + '\'' +
                ",sdp = '" + sdp + '\'' +
                "}";
    }

    public StatusModel () {
    }

    /**
     * Every key read with getString must exist or JSONException is thrown; receiverIds alone is
     * optional. creationTime is a caller-supplied number kept as text, e.g. 1700 becomes "1700".
     */
    public StatusModel(JSONObject jsonObject, long creationTime) throws org.json.JSONException {
        setAppVersion(jsonObject.getString("appVersion"));
        setGroupId(jsonObject.getString("groupId"));
        setSdpMain(jsonObject.getString("sdpMain"));
        setMsgId(jsonObject.getString("msgId"));
        setStatusMsgId(jsonObject.getString("statusMsgId"));
        // Each flag is true only for the text "true" in any case.
        setCall("True".equalsIgnoreCase(jsonObject.getString("isCall")));
        setUuid(jsonObject.getString("uuid"));
        setCallType(jsonObject.getString("callType"));
        setSdpMlineIndex(jsonObject.getString("sdpMlineIndex"));
        setSenderId(jsonObject.getString("senderId"));
        setUserNamePush(jsonObject.getString("userNamePush"));
        setLevel(jsonObject.getString("level"));
        setVideo("True".equalsIgnoreCase(jsonObject.getString("isVideo")));
        setGroupMsg("True".equalsIgnoreCase(jsonObject.getString("isGroupMsg")));
        setGroupCreated("True".equalsIgnoreCase(jsonObject.getString("isGroupCreated")));
        setFriendDetail(jsonObject.getString("friendDetail"));
        // A non-numeric statusId stops the constructor with NumberFormatException rather than
        // JSONException.
        setStatusId(jsonObject.getString("statusId"));
        setStatusBody(jsonObject.getString("statusBody"));
        setCandidate("True".equalsIgnoreCase(jsonObject.getString("isCandidate")));
        setMsgTime(jsonObject.getString("msgTime"));
        setSdpType(jsonObject.getString("sdpType"));
        setSdpMid(jsonObject.getString("sdpMid"));
        setSdp(jsonObject.getString("sdp"));
        setCreationTime(String.valueOf(creationTime));

        final ArrayList<String> list = new ArrayList<String>();
        // An absent or empty receiverIds leaves the list empty instead of null.
        if (JsonFieldChecks.hasNonEmptyField("receiverIds", jsonObject)) {
            JSONArray jsonArray = jsonObject.getJSONArray("receiverIds");
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.get(i).toString());
            }
        }
        setReceiverIds(list);
    }




    /**
     * Builds a status sent by the local user, with an empty receiver list and the time stamped
     * now. findOwnContact(null) must return a contact here, or getPhoto() throws
     * NullPointerException.
     */
    public static StatusModel createSelfStatus(MessageStatus status, String statusMsgId, String msgId, Boolean isGroupMsg)
    {
        StatusModel status1   = new StatusModel();
        status1.setStatusId(String.valueOf(status.getValue()));
        status1.setStatusMsgId(statusMsgId);
        status1.setMsgId(msgId);
        status1.setGroupMsg(isGroupMsg);
        status1.setMsgTime(String.valueOf(DateFormatter.now().getTime()));
        status1.setSenderId(Contact2.findOwnContact(null).getPhoto());
        status1.setReceiverIds(new ArrayList<String>());

        return status1;
    }

    /**
     * msgId takes statusMsgId while the statusMsgId field stays unset; groupNameInvPush gets the
     * group's name, or "" when findGroup returns null; an empty senderId falls back to the own
     * contact's getPhoto() value.
     */
    public static StatusModel createGroupStatus(MessageStatus status, String statusMsgId, String groupId, String senderId, ArrayList<String> receiverIds)
    {
        Group group   = Group.findGroup(groupId,null);
        StatusModel  status1  = new StatusModel();
        status1.setStatusId(String.valueOf(status.getValue()));
        status1.setMsgId(statusMsgId);
        status1.setGroupMsg(true);
        status1.setGroupId(groupId);
        status1.setMsgTime(String.valueOf(DateFormatter.now().getTime()));
        // userNamePush carries the own contact's decoded status text, so the own contact must
        // exist even when senderId is given.
        status1.setUserNamePush(Contact2.findOwnContact(null).getDecodedStatus());
        status1.setGroupNameInvPush(group !=null ? group.getGroupName() : "");
        if (TextUtils.isEmpty(senderId))
            status1.setSenderId(Contact2.findOwnContact(null).getPhoto());
        else
            status1.setSenderId(senderId);
        // Only an invite also fills groupName, with the same value as groupNameInvPush.
        if (MessageStatus.MBMessageStatusGroupUserInvited == status)
            status1.setGroupName(group != null ? group.getGroupName() : "");
        // null and an empty list differ: null triggers the member lookup, while an empty list is
        // stored as is.
        if(receiverIds==null)
        {

            ArrayList<String> userPhones =new ArrayList<>();
            // Receivers become the getPhoto() values of the members findJoinedMembers returns for
            // this group.
            for(GroupMember m: GroupMember.findJoinedMembers(groupId,null))
            {
                userPhones.add( m.getUser().getPhoto());
            }
            status1.setReceiverIds(userPhones);
        }else  {
            status1.setReceiverIds(receiverIds);
        }


        return status1;
    }

    /**
     * Uses recipientMsgId for both msgId and statusMsgId and keeps the caller's receiver list as
     * given, including null.
     */
    public static StatusModel createRecipientStatus(MessageStatus messageStatus, String senderId, ArrayList<String> receiverIds, String recipientMsgId, String groupId)
    {
        StatusModel status = new StatusModel();
        status.setStatusId(String.valueOf(messageStatus.getValue()));
        status.setStatusMsgId(recipientMsgId);
        status.setReceiverIds(receiverIds);
        status.setMsgId(recipientMsgId);
        status.setSenderId(senderId);
        status.setMsgTime(String.valueOf(DateFormatter.now().getTime()));
        // A non-empty groupId marks a group status; an empty or null one leaves groupId null and
        // sets the group flag false.
        if (!TextUtils.isEmpty(groupId)){
            status.setGroupId(groupId);
            status.setGroupMsg(true);
        }else
        {
            status.setGroupMsg(false);
        }

        return status;
    }

    // Names app.model.ChatMessage calls; each reads the field named in its body.
    public MessageStatus getStatus() { return getStatusIdType(); }

    /**
     * Returns the level field, as read from the JSON key "level".
     */
    public String getAffectedUser() { return getLevel(); }

    public String getAlternateId() { return getStatusMsgId(); }

    public String getSenderNumber() { return getSenderId(); }

    public String getMessageId() { return getMsgId(); }

    public String getSentDate() { return getMsgTime(); }

    /**
     * Unboxes isGroupMsg's Boolean; the primitive backing field keeps it non-null.
     */
    public boolean isGroup() { return isGroupMsg(); }

    public String getDateCreated() { return getCreationTime(); }

    /**
     * Returns isFromCurrentUser() unchanged, that is whether the sender matches the own contact.
     */
    public boolean isForCurrentUser() { return isFromCurrentUser(); }
}
