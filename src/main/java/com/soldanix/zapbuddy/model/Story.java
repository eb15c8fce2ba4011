/*
 * Holds one story, built locally from a sender, id, body and type, or read from a received JSON
 * object. The type is kept as a MessageTypes.StoryType converted from its int value. Through
 * isMediaStory it decides whether the JSON constructor deciphers and decodes mediaText or
 * storyBody. Most string setters store "" for null or empty input, and setMsgTime substitutes the
 * current time for an empty value. toString serializes all fields with Gson.
 */
package com.soldanix.zapbuddy.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.protocol.MessageTypes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Story {

    private String storyId;
    private String storyUrl;
    private String msgTime;
    private String senderId;
    private MessageTypes.StoryType storyType;
    private String storyBody;
    private String mediaText;
    private String storyThumbnail;
    private String textFont;
    private String textBackgroundColor;
    /**
     * ids of the story receivers
     */
    private ArrayList<String> receiverIds;
    private boolean isPinned;
    private boolean isViewed;
    private boolean isMuted;


    public String getStoryId() {
        return storyId;
    }

    public void setStoryId(String storyId) {
        this.storyId = TextUtils.isEmpty(storyId)? "":storyId;
    }

    public String getStoryUrl() {
        return storyUrl;
    }

    public void setStoryUrl(String storyUrl) {
        this.storyUrl = storyUrl;
    }

    public String getMsgTime() {
        return msgTime;
    }

    /**
     * An empty or null time becomes the string form of DateFormatter.now().getTime(), so a
     * received story with an empty msgTime is stamped at parse time.
     */
    public void setMsgTime(String msgTime) {
        this.msgTime = TextUtils.isEmpty(msgTime)? String.valueOf(DateFormatter.now().getTime()):msgTime;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getMediaText() {
        return mediaText;
    }

    public void setMediaText(String mediaText) {
        this.mediaText = TextUtils.isEmpty(mediaText)? "":mediaText;
    }

    public String getStoryBody() {
        return storyBody;
    }

    public String getStoryThumbnail() {
        return storyThumbnail;
    }

    public void setStoryThumbnail(String storyThumbnail) {
        this.storyThumbnail = TextUtils.isEmpty(storyThumbnail)? "":storyThumbnail;
    }

    public void setStoryBody(String storyBody) {
        this.storyBody = TextUtils.isEmpty(storyBody)? "":storyBody;
    }

    public String getTextFont() {
        return textFont;
    }

    public void setTextFont(String textFont) {
        this.textFont = TextUtils.isEmpty(textFont)? "":textFont;
    }

    public String getTextBackgroundColor() {
        return textBackgroundColor;
    }

    public void setTextBackgroundColor(String textBackgroundColor) {
        this.textBackgroundColor = TextUtils.isEmpty(textBackgroundColor)? "":textBackgroundColor;
    }

    public MessageTypes.StoryType getStoryType() {
        return storyType;
    }

    /**
     * The int is mapped through StoryType.fromInt; the constructors pass type.getValue(), so their
     * enum goes through this same conversion.
     */
    public void setStoryType(int storyType) {
        this.storyType = MessageTypes.StoryType.fromInt(storyType);
    }

    public boolean isPinned() {
        return isPinned;
    }

    public boolean isViewed() {
        return isViewed;
    }

    public boolean isMuted() {
        return isMuted;
    }

    public void setReceiverIds(ArrayList<String> receiverIds) {
        this.receiverIds = receiverIds;
    }


    public Story() {

    }

    /**
     * MTSST2, MTSST3 and MTSST4 count as media and every other type returns false; the type must
     * be set first, since a switch on a null enum throws NullPointerException.
     */
    public boolean isMediaStory() {
        switch (getStoryType()) {
            case MTSST2:
            case MTSST3:
            case MTSST4:
                return true;
            default:
                return false;
        }
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * The storyUrl argument is stored as the story body and the storyUrl field is left unset;
     * msgTime also stays null here, as in the other local constructor.
     */
    public Story(String senderId, String storyId, String mText, String storyUrl, MessageTypes.StoryType type) {
        super();

        setSenderId(senderId);
        setStoryId(storyId);
        setStoryBody(storyUrl);
        setMediaText(mText);
        setStoryType(type.getValue());

    }

    public Story(String senderId, String storyId, String body, String textFont, String textBackgroundColor, MessageTypes.StoryType type) {
        super();

        setSenderId(senderId);
        setStoryId(storyId);
        setStoryBody(body);
        setTextFont(textFont);
        setTextBackgroundColor(textBackgroundColor);
        setStoryType(type.getValue());


    }

    /**
     * storyType is read before isMediaStory runs, because that check switches on it; a missing key
     * throws JSONException.
     */
    public Story(JSONObject msg) throws JSONException {
        super();

        setSenderId(msg.getString("senderId"));
        setStoryId(msg.getString("storyId"));
        setStoryType(msg.getInt("storyType"));
        setStoryUrl(msg.getString("storyUrl"));
        setMsgTime(msg.getString("msgTime"));
        setTextFont(msg.getString("textFont"));
        setTextBackgroundColor(msg.getString("textBackgroundColor"));
        setStoryThumbnail(msg.getString("storyThumbnail"));
        // A media story gets its mediaText deciphered and decoded and leaves storyBody unset; any
        // other story does the reverse, leaving mediaText null.
        if (isMediaStory()) {
            setMediaText(DialogUtils.decodeText(DialogUtils.decipher(msg.getString("mediaText"))));
        } else {
            setStoryBody(DialogUtils.decodeText(DialogUtils.decipher(msg.getString("storyBody"))));
        }
        // Each element is converted with toString, so numeric ids become their text form.
        ArrayList<String> receiverIds = new ArrayList<>();
        JSONArray receiverIdsArray = msg.getJSONArray("receiverIds");
        for (int j = 0; j < receiverIdsArray.length(); j++)
            receiverIds.add(receiverIdsArray.get(j).toString());
        setReceiverIds(receiverIds);
    }
}
