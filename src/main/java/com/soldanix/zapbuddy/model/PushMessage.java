/*
 * Holds a push payload of ids, flags and numeric status codes, built either from a received JSON
 * object or by one of the static factories for outgoing messages. Most string setters turn null or
 * empty input into "". setStatusId and setStoryStatusId parse numeric text and also derive the
 * matching ListType or StatusType. The factories stamp msgTime with the current time and fill in
 * the sender and receivers, and createRealmMessage reads group data from the default Realm.
 * toString serializes the fields with Gson.
 */
package com.soldanix.zapbuddy.model;

import app.model.Group;
import app.model.GroupMember;
import app.model.Contact2;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.JsonFieldChecks;
import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.protocol.MessageTypes;

import io.realm.Realm;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage {

    private String msgId;
    private String statusMsgId;
    private String storyId;
    private boolean isStory;
    /**
     * Integer form of the statusId text; it stays 0 on a new object until non-empty text is
     * parsed.
     */
    private int statusId;
    /**
     * Integer form of the storyStatusId text; it stays 0 until non-empty text is parsed.
     */
    private int storyStatusId;
    private String uuid;
    private String callType;
    private String sdp;
    private String sdpType;
    private String sdpMid;
    private String sdpMlineIndex;
    private String sdpMain;
    private String groupName;
    private String senderId;
    private String userNamePush;
    private String groupNameInvPush;
    private ArrayList<String> receiverIds;
    private String groupId;
    private String level;
    private boolean isVideo;
    private boolean isCall;
    private boolean isGroupMsg;
    private boolean isGroupCreated;
    private String friendDetail;
    private MessageTypes.ListType  statusIdType; // derived from statusId
    private MessageTypes.StatusType  storyStatusType; // derived from storyStatusId
    private String appVersion;
    private String statusBody;
    private boolean isCandidate;
    private String msgTime;
    private String creationTime; // set from the creation time passed to the constructor
    private String storyStatusUniqueId;
    /**
     * Set only through setMsgType; the JSON constructor does not read it.
     */
    private int msgType;

    public PushMessage(){}

    /**
     * A null or empty sender gives false. Otherwise the sender is compared with
     * Contact2.getMyUserNumber ignoring case, so "ABC" matches "abc".
     */
    public boolean isFromSelf(){
        if (TextUtils.isEmpty(getSenderId())) {
            return false;
        }
        return getSenderId().equalsIgnoreCase(Contact2.getMyUserNumber());
    }


    /**
     * Every key except receiverIds is read with getString, so each must be present or
     * JSONException is thrown. Flag strings match "true" ignoring case; any other text gives
     * false.
     */
    public PushMessage(JSONObject jsonObject, long createTime) throws JSONException {
        setAppVersion(jsonObject.getString("appVersion"));
        setGroupId(jsonObject.getString("groupId"));
        setSdpMain(jsonObject.getString("sdpMain"));
        setMsgId(jsonObject.getString("msgId"));
        setStatusMsgId(jsonObject.getString("statusMsgId"));
        setStoryStatusUniqueId(jsonObject.getString("storyStatusUniqueId"));

        setCall(Boolean.valueOf("true".equalsIgnoreCase(jsonObject.getString("isCall"))));
        setStory("True".equalsIgnoreCase(jsonObject.getString("isStory")));
        setUuid(jsonObject.getString("uuid"));
        setCallType(jsonObject.getString("callType"));
        setSdpMlineIndex(jsonObject.getString("sdpMlineIndex"));
        setSenderId(jsonObject.getString("senderId"));
        setUserNamePush(jsonObject.getString("userNamePush"));
        setLevel(jsonObject.getString("level"));
        setVideo(Boolean.valueOf("True".equalsIgnoreCase(jsonObject.getString("isVideo"))));
        setGroupMsg(Boolean.valueOf("True".equalsIgnoreCase(jsonObject.getString("isGroupMsg"))));
        setGroupCreated(Boolean.valueOf("True".equalsIgnoreCase(jsonObject.getString("isGroupCreated"))));
        setFriendDetail(jsonObject.getString("friendDetail"));
        // Non-numeric status text makes Integer.parseInt throw NumberFormatException. That
        // exception is unchecked, not a JSONException, so it passes straight out of this
        // constructor.
        setStatusId(jsonObject.getString("statusId"));
        setStoryStatusId(jsonObject.getString("storyStatusId"));
        setStoryId(jsonObject.getString("storyId"));
        setStatusBody(jsonObject.getString("statusBody"));
        setCandidate("True".equalsIgnoreCase(jsonObject.getString("isCandidate")));
        setMsgTime(jsonObject.getString("msgTime"));
        setSdpType(jsonObject.getString("sdpType"));
        setSdpMid(jsonObject.getString("sdpMid"));
        setSdp(jsonObject.getString("sdp"));
        setCreationTime(String.valueOf(createTime));

        ArrayList<String> receiverIds = new ArrayList<String>();
        // receiverIds is optional here: it is read only when JsonFieldChecks.hasNonEmptyField
        // accepts it, otherwise the message keeps an empty list. Each element is stored as its
        // toString text.
        if (JsonFieldChecks.hasNonEmptyField("receiverIds", jsonObject)){
            JSONArray jsonArray = jsonObject.getJSONArray("receiverIds");
            for (int i=0; i<jsonArray.length(); i++) {
                receiverIds.add(jsonArray.get(i).toString());
            }
        }

        setReceiverIds(receiverIds);
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = TextUtils.isEmpty(appVersion)?"":appVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setGroupId(String groupId) {
        this.groupId = TextUtils.isEmpty(groupId)?"":groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setSdpMain(String sdpMain) {
        this.sdpMain = TextUtils.isEmpty(sdpMain)?"":sdpMain;
    }

    public void setMsgId(String msgId) {
        this.msgId = TextUtils.isEmpty(msgId)?"":msgId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setStatusMsgId(String statusMsgId) {
        this.statusMsgId = TextUtils.isEmpty(statusMsgId)?"":statusMsgId;
    }

    public String getStoryStatusUniqueId() {
        return storyStatusUniqueId;
    }

    public void setStoryStatusUniqueId(String storyStatusUniqueId) {
        this.storyStatusUniqueId = TextUtils.isEmpty(storyStatusUniqueId)?"":storyStatusUniqueId;
    }

    public String getStoryId() {
        return storyId;
    }

    public void setStoryId(String storyId) {
        this.storyId = TextUtils.isEmpty(storyId)?"":storyId;
    }

    public String getStatusMsgId() {
        return statusMsgId;
    }

    public void setStory(boolean story) {
        this.isStory = story;
    }

    public void setCall(Boolean call) {
        isCall = call;
    }

    public void setUuid(String uuid) {
        this.uuid = TextUtils.isEmpty(uuid)?"":uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setCallType(String callType) {
        this.callType = TextUtils.isEmpty(callType)?"":callType;
    }

    public void setSdpMlineIndex(String sdpMlineIndex) {
        this.sdpMlineIndex = TextUtils.isEmpty(sdpMlineIndex)?"":sdpMlineIndex;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setSenderId(String senderId) {
        this.senderId = TextUtils.isEmpty(senderId)?"":senderId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setUserNamePush(String userNamePush) {
        this.userNamePush = TextUtils.isEmpty(userNamePush)?"":userNamePush;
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
     * The ListType is derived before the integer is parsed. Empty text gives MTS0 and leaves the
     * integer unchanged (0 on a new object). "7" gives statusId 7 and statusIdType
     * ListType.fromInt(7).
     */
    public void setStatusId(String statusId) {
        if (TextUtils.isEmpty(statusId)) {
            statusId = "";
        }
        setStatusIdType(statusId);
        if (!TextUtils.isEmpty(statusId)) {
            this.statusId = Integer.parseInt(statusId);
        }
    }

    public int getStatusId() {
        return statusId;
    }

    public int getStoryStatusId() {
        return storyStatusId;
    }

    /**
     * Empty text leaves both storyStatusType and storyStatusId unchanged, so on a new object they
     * stay null and 0. "3" sets storyStatusId 3 and the StatusType for 3.
     */
    public void setStoryStatusId(String storyStatusId) {
        if (TextUtils.isEmpty(storyStatusId)) {
            storyStatusId = "";
        }
        setStoryStatusType(storyStatusId);
        if (!TextUtils.isEmpty(storyStatusId)) {
            this.storyStatusId = Integer.parseInt(storyStatusId);
        }
    }

    public MessageTypes.ListType getStatusIdType() {
        return statusIdType;
    }

    /**
     * The first check turns null into "", and the second maps "" to MTS0. Any other text must
     * parse as an int or NumberFormatException is thrown.
     */
    public void setStatusIdType(String statusIdType) {
        if (TextUtils.isEmpty(statusIdType)) {
            statusIdType = "";
        }
        if (TextUtils.isEmpty(statusIdType)) {
            this.statusIdType = MessageTypes.ListType.MTS0;
        } else {
            this.statusIdType = MessageTypes.ListType.fromInt(Integer.parseInt(statusIdType));
        }
    }

    public MessageTypes.StatusType getStoryStatusType() {
        return storyStatusType;
    }

    /**
     * Unlike setStatusIdType there is no default, so empty text keeps the previous value.
     */
    public void setStoryStatusType(String storyStatusType) {
        if (!TextUtils.isEmpty(storyStatusType)) {
            this.storyStatusType = MessageTypes.StatusType.fromInt(Integer.parseInt(storyStatusType));
        }
    }

    public void setStatusBody(String statusBody) {
        this.statusBody = TextUtils.isEmpty(statusBody)?"":statusBody;
    }

    public String getStatusBody() {
        return statusBody;
    }

    public void setCandidate(boolean candidate) {
        this.isCandidate = candidate;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = TextUtils.isEmpty(msgTime)?"":msgTime;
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
        this.sdpType = TextUtils.isEmpty(sdpType)?"":sdpType;
    }

    public void setSdpMid(String sdpMid) {
        this.sdpMid = TextUtils.isEmpty(sdpMid)?"":sdpMid;
    }

    public void setSdp(String sdp) {
        this.sdp = TextUtils.isEmpty(sdp)?"":sdp;
    }

    /**
     * Builds a status message sent as the current user, with an empty receiver list. groupId is
     * never set, so it stays null and Gson omits it.
     */
    public static PushMessage createStatusMessage(MessageTypes.ListType statusType, String statusMsgId, String msgId, Boolean isGroupMsg)  {
        PushMessage msg = new PushMessage();
        msg.setStatusId(String.valueOf(statusType.getValue()));
        msg.setStatusMsgId(statusMsgId);
        msg.setMsgId(msgId);
        msg.setGroupMsg(isGroupMsg);
        msg.setMsgTime(String.valueOf(DateFormatter.now().getTime()));
        msg.setSenderId(Contact2.getMyUserNumber());
        msg.setReceiverIds(new ArrayList<String>());
        return msg;
    }

    /**
     * The Realm instance is closed when the try block ends, so only strings copied from the group
     * and its members end up in the message. A group that is not found gives "" for both group
     * names. Only MTS1500 also sets groupName, encoded with DialogUtils.encode. A null receiverIds
     * is replaced by the user numbers of all joined members, while a non-null list, even an empty
     * one, is used as given. An empty senderId falls back to the current user's number.
     */
    public static PushMessage createRealmMessage(MessageTypes.ListType statusType, String msgId, String groupId, String senderId, ArrayList<String> receiverIds){
        PushMessage msg = new PushMessage();
        try (Realm realm = Realm.getDefaultInstance()){
            Group group = Group.findGroup(groupId, realm);
            msg.setStatusId(String.valueOf(statusType.getValue()));
            msg.setMsgId(msgId);
            msg.setGroupMsg(true);
            msg.setGroupId(groupId);
            msg.setMsgTime(String.valueOf(DateFormatter.now().getTime()));
            msg.setUserNamePush(Contact2.getMyName());
            msg.setGroupNameInvPush(group != null? group.getDecodedGroupName():"");
            if (TextUtils.isEmpty(senderId)) {
                msg.setSenderId(Contact2.getMyUserNumber());
            } else {
                msg.setSenderId(senderId);
            }

            if (MessageTypes.ListType.MTS1500 == statusType){
                msg.setGroupName(group!=null? DialogUtils.encode(group.getDecodedGroupName()):"");
            }

            if (receiverIds == null){
                ArrayList<String> receiverIdList = new ArrayList<>();
                for (GroupMember member : GroupMember.findJoinedMembers(groupId, realm)) {
                    receiverIdList.add(member.getUser().getUserNumber());
                }
                msg.setReceiverIds(receiverIdList);
            } else {
                msg.setReceiverIds(receiverIds);
            }
        }

        return msg;
    }

    /**
     * msgId is used as both msgId and statusMsgId. An empty groupId marks the message as not a
     * group message and leaves groupId unset (null).
     */
    public static PushMessage createGroupMessage(MessageTypes.ListType statusType, String senderId, ArrayList<String> receiverIds,
                                                 String msgId, String groupId) {
        PushMessage msg = new PushMessage();
        msg.setStatusId(String.valueOf(statusType.getValue()));
        msg.setStatusMsgId(msgId);
        msg.setReceiverIds(receiverIds);
        msg.setMsgId(msgId);
        msg.setSenderId(senderId);
        msg.setMsgTime(String.valueOf(DateFormatter.now().getTime()));
        if (!TextUtils.isEmpty(groupId)){
            msg.setGroupId(groupId);
            msg.setGroupMsg(true);
        } else {
            msg.setGroupMsg(false);
        }
        return msg;
    }

    /**
     * Sets only the story side: isStory is true, and statusId stays 0 while statusIdType stays
     * null because setStatusId is never called.
     */
    public static PushMessage createStoryStatusMessage(MessageTypes.StatusType statusType, String senderId, ArrayList<String> receiverIds,
                                                       String storyId, String storyStatusUniqueId){
        PushMessage msg = new PushMessage();
        msg.setStoryStatusId(String.valueOf(statusType.getValue()));
        msg.setReceiverIds(receiverIds);
        msg.setStoryId(storyId);
        msg.setStoryStatusUniqueId(storyStatusUniqueId);
        msg.setSenderId(senderId);
        msg.setMsgTime(String.valueOf(DateFormatter.now().getTime()));
        msg.setStory(true);
        return msg;
    }

    /**
     * Gson with default settings leaves out null fields, such as groupName when it was never set.
     */
    @Override
    public String toString() {
        Gson gson = new Gson();
        String json = gson.toJson(this);
        return json;
    }
}
