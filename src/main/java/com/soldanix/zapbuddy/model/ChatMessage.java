/*
 * Holds one chat message and can build it from a JSON object whose flags arrive as strings and
 * whose text fields may need DialogUtils.decode and unescape. The JSON constructor calls setters
 * in a fixed order: setMsgType, setReplyMsgType and setReplyStoryType set derived flags first, and
 * later steps read those flags to choose whether the body, reply body and reply story body are
 * stored as received or decoded. Most string setters turn null or empty input into "", so those
 * getters return "" rather than null once set. The type predicates sort messages by MessageType,
 * and toString serializes the fields with Gson.
 */
package com.soldanix.zapbuddy.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.soldanix.zapbuddy.MyApplication;
import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.protocol.MessageTypes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessage {

    private String senderId;
    private String mediaPath;
    private String mediaUrl;
    private String mediaText;
    private String msgBody;
    private String msgTime;
    private String msgId;
    private boolean isGroupMsg;
    private MessageTypes.MessageType msgType;
    private String groupId;
    /**
     * When true, the JSON constructor stores a localized placeholder instead of the received body.
     */
    private boolean unSent;
    private String urlPreviewFinalUrl;
    private String urlPreviewTitle;
    private String urlPreviewSubTitle;
    private String urlPreviewDescription;
    private String arElementId;
    private boolean isReply;
    private String replyMessageId;
    private String replyMsgSenderId;
    private MessageTypes.MessageType replyMsgType;
    private String replyMessageBody;
    private String userNamePush;
    private String urlPreviewImagePath;
    private boolean isForwarded;
    private String fileName;
    private String duration;
    private String localTime; // set from the creation time passed to the constructor
    private boolean isCallMsg;
    private boolean isBroadcast;
    private String fileSize;
    private boolean isSticky;
    private boolean isStoryReply;
    private String replyStoryId;
    private String replyStorySenderId;
    private MessageTypes.StoryType replyStoryType;
    private String replyStoryBody;
    /**
     * Written only by setMsgType: true for MTSMT2, MTSMT3, MTSMT21 and MTSMT26, false for every
     * other type.
     */
    private boolean isEdited;
    /**
     * Derived in setReplyMsgType and read by the constructor to choose how replyMessageBody is
     * stored.
     */
    private boolean isReplyBodyPlain;
    /**
     * Derived in setReplyStoryType and read by the constructor to choose how replyStoryBody is
     * stored.
     */
    private boolean isReplyStoryPlain;
    /**
     * Stores the list reference given to setReplyMsgType's sibling setter setReceiverIds, so later
     * changes to that list show here.
     */
    private ArrayList<String> receiverIds;

    private String mmUrl;

    /**
     * True for MTSMT1 to MTSMT5 and MTSMT21 to MTSMT26, false otherwise. msgType must be set
     * first: a switch on a null enum throws NullPointerException, and a message made with the
     * no-arg constructor has null msgType until setMsgType runs.
     */
    public boolean isMediaType () {
        boolean isMediaType = false;
        switch (getMsgType()) {
            case MTSMT1:
            case MTSMT2:
            case MTSMT3:
            case MTSMT4:
            case MTSMT5:
            case MTSMT21:
            case MTSMT22:
            case MTSMT23:
            case MTSMT24:
            case MTSMT25:
            case MTSMT26:
                isMediaType = true;
                break;
        }

        return isMediaType;
    }

    /**
     * These three compare against a single constant, so unlike the switch-based predicates they
     * return false instead of throwing when msgType is null.
     */
    public boolean isContactType () { return getMsgType() == MessageTypes.MessageType.MTSMT3; }
    public boolean isLocationType() { return getMsgType() == MessageTypes.MessageType.MTSMT4; }
    public boolean isDocumentType() { return getMsgType() == MessageTypes.MessageType.MTSMT24; }

    public boolean isCallMsg() { return isCallMsg; }
    public boolean isSticky() { return isSticky; }
    public boolean isBroadcast() { return isBroadcast; }
    public String getDuration() { return duration; }

    public String getMediaUrl() { return  mediaUrl; }
    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        // Null and "" both become "", so getMediaPath never returns null after this call; the
        // other setters written this way keep the same rule.
        this.mediaPath = TextUtils.isEmpty(mediaPath)?"":mediaPath;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = TextUtils.isEmpty(mediaUrl)?"":mediaUrl;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = TextUtils.isEmpty(fileSize)?"":fileSize;
    }

    public void setDuration(String duration) {
        this.duration = TextUtils.isEmpty(duration)?"":duration;
    }
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = TextUtils.isEmpty(fileName)?"":fileName;
    }

    public void setSenderId(String senderId) { this.senderId = TextUtils.isEmpty(senderId)?"":senderId; }
    public String getSenderId()
    {
        return senderId;
    }
    /**
     * Converts the wire integer with MessageType.fromInt and sets the edited flag from the result.
     * The constructor calls this before its body switch, which reads getMsgType.
     */
    public void setMsgType(int msgTypeModel)
    {
        this.msgType = MessageTypes.MessageType.fromInt(msgTypeModel);

        if (msgType != MessageTypes.MessageType.MTSMT2 && msgType != MessageTypes.MessageType.MTSMT3
                && msgType != MessageTypes.MessageType.MTSMT21 && msgType != MessageTypes.MessageType.MTSMT26) {
            setEdited(false);
        } else {
            setEdited(true);
        }
    }
    public String getReplyStoryId() { return replyStoryId; }

    public void setReplyStoryId(String replyStoryId) {
        this.replyStoryId = TextUtils.isEmpty(replyStoryId)?"":replyStoryId;
    }

    public String getReplyStorySenderId() { return replyStorySenderId; }

    public void setReplyStorySenderId(String replyStorySenderId) {
        this.replyStorySenderId = TextUtils.isEmpty(replyStorySenderId)?"":replyStorySenderId;
    }

    public MessageTypes.StoryType getReplyStoryType() {
        return replyStoryType;
    }

    /**
     * MTSST2, MTSST3 and MTSST4 mark the reply story body as plain, and any other story type marks
     * it for decoding. This must run before replyStoryBody is read, because the constructor
     * branches on the flag.
     */
    public void setReplyStoryType(int replyStoryType) {
        this.replyStoryType = MessageTypes.StoryType.fromInt(replyStoryType);
        if (this.replyStoryType != MessageTypes.StoryType.MTSST2 && this.replyStoryType != MessageTypes.StoryType.MTSST3
                && this.replyStoryType != MessageTypes.StoryType.MTSST4) {
            setReplyStoryPlain(false);
        } else {
            setReplyStoryPlain(true);
        }
    }

    public boolean isStoryReplyFlag() { return isStoryReply; }

    public void setStoryReply(boolean storyReply) {
        isStoryReply = storyReply;
    }

    public String getReplyMessageId() { return replyMessageId; }

    public void setReplyMessageId(String replyMessageId) {
        this.replyMessageId = TextUtils.isEmpty(replyMessageId)?"":replyMessageId;
    }

    public String getReplyMsgSenderId() { return replyMsgSenderId; }

    public void setReplyMsgSenderId(String replyMsgSenderId) {
        this.replyMsgSenderId = TextUtils.isEmpty(replyMsgSenderId)?"":replyMsgSenderId;
    }

    public MessageTypes.MessageType getReplyMsgType() {
        return replyMsgType;
    }

    /**
     * MTSMT2, MTSMT3, MTSMT5, MTSMT21 and MTSMT26 mark the reply body as plain. For example, a
     * replyMsgType that maps to MTSMT5 makes the constructor store replyMessageBody exactly as
     * received, while MTSMT1 sends it through decode and unescape.
     */
    public void setReplyMsgType(int replyMsgType) {
        this.replyMsgType = MessageTypes.MessageType.fromInt(replyMsgType);
        if (this.replyMsgType != MessageTypes.MessageType.MTSMT2 && this.replyMsgType != MessageTypes.MessageType.MTSMT3
                && this.replyMsgType != MessageTypes.MessageType.MTSMT5 && this.replyMsgType != MessageTypes.MessageType.MTSMT21
                && this.replyMsgType != MessageTypes.MessageType.MTSMT26) {
            setReplyBodyPlain(false);
        } else {
            setReplyBodyPlain(true);
        }
    }

    public String getReplyMessageBody() { return replyMessageBody; }

    public void setReplyMessageBody(String replyMessageBody) {
        this.replyMessageBody = TextUtils.isEmpty(replyMessageBody)?"":replyMessageBody;
    }

    public String getArElementId() {return arElementId; }
    public void setArElementId(String arElementId) {
        this.arElementId = TextUtils.isEmpty(arElementId)?"":arElementId;
    }

    public boolean isReply() { return isReply; }

    public void setReply(boolean reply) {
        isReply = reply;
    }

    public String getLocalTime() { return localTime; }

    public void setLocalTime(String localTime) {
        this.localTime = localTime;
    }

    public boolean isForwarded() { return isForwarded; }

    public void setForwarded(boolean forwarded) {
        isForwarded = forwarded;
    }

    public void setUserNamePush(String userNamePush) {
        this.userNamePush = TextUtils.isEmpty(userNamePush)?"":userNamePush;
    }

    public ChatMessage(){}

    /**
     * getString, getInt and getJSONArray throw JSONException when their key is missing, so those
     * keys are required. optString returns "" for a missing key, and the setters keep that as "".
     * Setters that derive flags run before the branches that read those flags: unSent and msgType
     * before the body, replyMsgType before replyMessageBody, and replyStoryType before
     * replyStoryBody.
     */
    public ChatMessage(JSONObject jsonObject, long createTime) throws JSONException {

        setSenderId(jsonObject.getString("senderId"));
        setReplyMsgSenderId(jsonObject.getString("replyMsgSenderId"));
        setReplyStorySenderId(jsonObject.getString("replyStorySenderId"));
        setReplyMessageId(jsonObject.optString("replyMessageId"));
        setReplyStoryId(jsonObject.optString("replyStoryId"));
        setMsgType(jsonObject.getInt("msgType"));
        setGroupId(jsonObject.optString("groupId"));
        setMsgTime(jsonObject.getString("msgTime"));
        setMsgId(jsonObject.getString("msgId"));
        // Flags arrive as text and are compared with "True" ignoring case, so "true" and "TRUE"
        // give true, while "1", "yes" or "" give false.
        setGroupMsg(Boolean.valueOf("True".equalsIgnoreCase(jsonObject.getString("isGroupMsg"))));
        setUnSent("True".equalsIgnoreCase(jsonObject.getString("unSent")));
        setReply("True".equalsIgnoreCase(jsonObject.getString("isReply")));
        setStoryReply("True".equalsIgnoreCase(jsonObject.getString("isStoryReply")));
        setArElementId(jsonObject.optString("arElementId"));
        setDuration(jsonObject.getString("duration"));
        setUserNamePush(jsonObject.getString("userNamePush"));
        // The caller's creation time is kept as its decimal text, so 42 becomes "42".
        setLocalTime(String.valueOf(createTime));
        setUrlPreviewFinalUrl(jsonObject.optString("urlPreviewFinalUrl"));
        setUrlPreviewImagePath(jsonObject.getString("urlPreviewImagePath"));
        setReplyMsgType(jsonObject.getInt("replyMsgType"));
        setReplyStoryType(jsonObject.getInt("replyStoryType"));
        setMmUrl(jsonObject.optString("mmUrl"));
        setFileSize(jsonObject.optString("fileSize"));

        // Each of these five text fields goes through decode and then unescape before reaching its
        // setter. mediaText and the three preview fields may be absent, but fileName is required.
        String mText = DialogUtils.decode(jsonObject.optString("mediaText"));
        String fName = DialogUtils.decode(jsonObject.getString("fileName"));
        String urlPreviewSubTitle = DialogUtils.decode(jsonObject.optString("urlPreviewSubTitle"));
        String urlPreviewDescription = DialogUtils.decode(jsonObject.optString("urlPreviewDescription"));
        String urlPreviewTitle = DialogUtils.decode(jsonObject.optString("urlPreviewTitle"));

        setMediaText(DialogUtils.unescape(mText));
        setFileName(DialogUtils.unescape(fName));
        setUrlPreviewSubTitle(DialogUtils.unescape(urlPreviewSubTitle));
        setUrlPreviewDescription(DialogUtils.unescape(urlPreviewDescription));
        setUrlPreviewTitle(DialogUtils.unescape(urlPreviewTitle));

        // For an unsent message the msgBody key is never read, so a payload without it does not
        // throw in this branch.
        if (isUnSent()) {
            setMsgBody(MyApplication.getContext().getString(R.string.message_has_been_deleted));
        } else {
            // these types keep the body as received; all others are decoded
            switch (getMsgType()) {
                case MTSMT1:
                case MTSMT2:
                case MTSMT20:
                case MTSMT25:
                    setMsgBody(jsonObject.getString("msgBody"));
                    break;
                default:
                    String msgBody = DialogUtils.decode(jsonObject.getString("msgBody"));
                    setMsgBody(DialogUtils.unescape(msgBody));
                    break;
            }
        }

        // isReplyBodyPlain was set by setReplyMsgType above. replyMessageBody is required in both
        // branches, even when the message is not a reply.
        if (isReplyBodyPlain()){
            setReplyMessageBody(jsonObject.getString("replyMessageBody"));
        } else {
            String rMsgBody = DialogUtils.decode(jsonObject.getString("replyMessageBody"));
            setReplyMessageBody(DialogUtils.unescape(rMsgBody));
        }

        if (isReplyStoryPlain()) {
            setReplyStoryBody(jsonObject.getString("replyStoryBody"));
        } else {
            String rStoryBody = DialogUtils.decode(jsonObject.getString("replyStoryBody"));
            setReplyStoryBody(DialogUtils.unescape(rStoryBody));
        }


        // Each element is turned into text with toString, so a numeric id 123 becomes "123". An
        // empty array gives an empty list, and a missing key throws.
        ArrayList<String> receiverIds = new ArrayList<String>();
        JSONArray jsonArray = jsonObject.getJSONArray("receiverIds");
        for (int i=0; i<jsonArray.length(); i++) {
            receiverIds.add(jsonArray.get(i).toString());
        }

        setReceiverIds(receiverIds);
    }


    public boolean isUnSent() {
        return unSent;
    }

    public void setUnSent(boolean unSent) {
        this.unSent = unSent;
    }

    public String getMsgTime() {
        return msgTime;
    }


    /**
     * A null or empty time is replaced by the current time from DateFormatter.now(), so msgTime is
     * never empty after this call.
     */
    public void setMsgTime(String msgTime) {
        if (TextUtils.isEmpty(msgTime)) {
            msgTime = String.valueOf(DateFormatter.now().getTime());
        }
        this.msgTime = msgTime;
    }
    public String getMsgId() { return msgId; }

    public void setMsgId(String msgId) {
        this.msgId = TextUtils.isEmpty(msgId)?"":msgId;
    }

    /**
     * The primitive field is boxed on the way out. setGroupMsg unboxes its Boolean argument, so
     * passing null throws NullPointerException.
     */
    public Boolean isGroupMsg()
    {
        return isGroupMsg;
    }

    public void setGroupMsg(Boolean groupMsg)
    {
        this.isGroupMsg = groupMsg;
    }

    public String getReplyStoryBody() { return replyStoryBody; }

    public void setReplyStoryBody(String replyStoryBody) {
        this.replyStoryBody = TextUtils.isEmpty(replyStoryBody)?"":replyStoryBody;
    }

    public String getGroupId()
    {
        return groupId;
    }


    public void setGroupId(String groupId) {
        this.groupId = TextUtils.isEmpty(groupId)?"":groupId;
    }

    public MessageTypes.MessageType getMsgType()
    {
        return msgType;
    }

    public void setReceiverIds(ArrayList<String> receiverIds) {
        this.receiverIds = receiverIds;
    }

    public void setEdited(boolean edited) {
        isEdited = edited;
    }

    public void setReplyBodyPlain(boolean replyBodyPlain) {
        isReplyBodyPlain = replyBodyPlain;
    }

    public boolean isReplyBodyPlain() {
        return isReplyBodyPlain;
    }

    public boolean isReplyStoryPlain() {
        return isReplyStoryPlain;
    }

    public void setReplyStoryPlain(boolean replyStoryPlain) {
        isReplyStoryPlain = replyStoryPlain;
    }


    public String getMediaText() {
        return mediaText;
    }


    public void setMediaText(String mediaText)
    {
        this.mediaText = TextUtils.isEmpty(mediaText)?"":mediaText;
    }
    public String getMsgBody() {  return msgBody; }
    public void setMsgBody(String msgBody)
    {
        this.msgBody = TextUtils.isEmpty(msgBody)?"":msgBody;
    }
    public String getUrlPreviewDescription() {return urlPreviewDescription;}
    public void setUrlPreviewDescription(String urlPreviewDescription) {
        this.urlPreviewDescription = urlPreviewDescription;
    }
    public String getUrlPreviewFinalUrl() { return urlPreviewFinalUrl; }
    public void setUrlPreviewFinalUrl(String urlPreviewFinalUrl) {
        this.urlPreviewFinalUrl = TextUtils.isEmpty(urlPreviewFinalUrl)?"":urlPreviewFinalUrl;
    }
    public String getUrlPreviewTitle() { return urlPreviewTitle; }
    public void setUrlPreviewTitle(String urlPreviewTitle) {
        this.urlPreviewTitle = TextUtils.isEmpty(urlPreviewTitle)?"":urlPreviewTitle;
    }
    public String getUrlPreviewSubTitle() {return urlPreviewSubTitle;}
    public void setUrlPreviewSubTitle(String urlPreviewSubTitle) { this.urlPreviewSubTitle = TextUtils.isEmpty(urlPreviewSubTitle)?"":urlPreviewSubTitle; }

    public String getUrlPreviewImagePath() { return urlPreviewImagePath; }
    public void setUrlPreviewImagePath(String  urlPreviewImagePath) { this.urlPreviewImagePath = TextUtils.isEmpty(urlPreviewImagePath)?"":urlPreviewImagePath;}

    /**
     * Both the final URL and the title must be non-empty. A preview that has a URL but an empty
     * title counts as no preview.
     */
    public boolean hasUrlPreview(){
        return !TextUtils.isEmpty(getUrlPreviewFinalUrl()) && !TextUtils.isEmpty(getUrlPreviewTitle());
    }


    public String getMmUrl() {
        return mmUrl;
    }

    public void setMmUrl(String mmUrl) {
        this.mmUrl = mmUrl;
    }

    // true for message types MTSMT6 to MTSMT17
    public boolean isMidRangeType() {
        switch (getMsgType()) {
            case MTSMT6:
            case MTSMT7:
            case MTSMT8:
            case MTSMT9:
            case MTSMT10:
            case MTSMT11:
            case MTSMT12:
            case MTSMT13:
            case MTSMT14:
            case MTSMT15:
            case MTSMT16:
            case MTSMT17:
                return true;
            default:
                return false;
        }
    }

    /**
     * True for MTSMT18, MTSMT19 and MTSMT20. Like the other switch predicates, this throws if
     * msgType is null.
     */
    public boolean isPollType(){
        boolean isPollType = false;
        switch (getMsgType()){
            case MTSMT18:
            case MTSMT19:
            case MTSMT20:
                isPollType = true;
                break;
        }
        return isPollType;
    }

    /**
     * Gson reads the fields by reflection and, with default settings, leaves out fields whose
     * value is null.
     */
    @Override
    public String toString() {
        Gson gson = new Gson();
        String json = gson.toJson(this);
        return json;
    }
}
