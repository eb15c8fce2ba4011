/*
 * Stores one status story as a Realm object and moves it between the wire payload, the database
 * and outgoing JSON. Incoming data goes through createFromPayload, which turns media thumbnails
 * into local files, and then saveFromPayload, which upserts by storyId, links the sender contact
 * and fixes the receiver list from the current privacy setting. The static finders and deleters
 * query by storyId or by sender number and order by creationDate. toJson, toFileJson and toUrlJson
 * build three outgoing shapes, with getThumbnail and the type predicates deciding which media data
 * goes along. Calls that create or delete objects need an open Realm write transaction.
 */
package app.model;

import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.MediaUtils;
import com.soldanix.zapbuddy.AppUtilities.ThumbnailEncoder;
import com.soldanix.zapbuddy.model.Story;
import com.soldanix.zapbuddy.protocol.ChatSettings;
import com.soldanix.zapbuddy.protocol.MessageTypes;
import com.soldanix.zapbuddy.sync.AppSettings;
import com.soldanix.zapbuddy.sync.MediaFiles;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Story2 extends RealmObject {

    /**
     * Primary key; saveFromPayload looks it up first, so a repeated payload updates the same row
     * instead of failing on a second createObject.
     */
    @PrimaryKey
    private String storyId;
    /**
     * Holds the text of a text story or a local media path; deleteByStoryId passes it to
     * MediaFiles.deleteFile and toFileJson takes the file extension from it.
     */
    private String storyBody;
    /**
     * JSON array text; getReceiverCount counts its entries.
     */
    private String receiverNumbersJson;
    /**
     * JSON array of user numbers that saveFromPayload builds from the privacy setting; toJson
     * sends it as receiverIds.
     */
    private String receiverIdsJson;
    private String mediaText;
    private String storyUrl;
    private String thumbnailPath;
    private String textFont;
    private String textBackgroundColor;
    private String textStyle;
    private int storyType;
    private boolean uploaded;
    private boolean deleted;
    private boolean viewed;
    private boolean sent;
    private boolean seen;
    private boolean hidden;

    /**
     * Epoch milliseconds, set only when saveFromPayload first creates the row; the finders sort
     * and compare on this field.
     */
    private long creationDate;
    private long receivedTime;
    private long deliveredTime;
    private long readTime;

    /**
     * Linked contact; queries reach it through the path sender.userNumber, and findSenderStories,
     * toJson and toFileJson read its number without a null check.
     */
    private Contact2 sender;

    //region Autogen getters
    public String getStoryIdValue() {
        return storyId;
    }

    public int getStoryTypeValue() {
        return storyType;
    }

    public void setStoryTypeValue(int storyType) {
        this.storyType = storyType;
    }

    public Contact2 getSenderValue() {
        return sender;
    }

    public void setSenderValue(Contact2 sender) {
        this.sender = sender;
    }

    public long getCreationDateValue() {
        return creationDate;
    }

    public void setCreationDateValue(long creationDate) {
        this.creationDate = creationDate;
    }

    public long getReceivedTimeValue() {
        return receivedTime;
    }

    public void setReceivedTimeValue(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public long getDeliveredTimeValue() {
        return deliveredTime;
    }

    public void setDeliveredTimeValue(long deliveredTime) {
        this.deliveredTime = deliveredTime;
    }

    public long getReadTimeValue() {
        return readTime;
    }

    public void setReadTimeValue(long readTime) {
        this.readTime = readTime;
    }

    public String getStoryBodyValue() {
        return storyBody;
    }

    public void setStoryBodyValue(String storyBody) {
        this.storyBody = storyBody;
    }

    public String getReceiverNumbersJsonValue() {
        return receiverNumbersJson;
    }

    public void setReceiverNumbersJsonValue(String receiverNumbersJson) {
        this.receiverNumbersJson = receiverNumbersJson;
    }

    public String getReceiverIdsJsonValue() {
        return receiverIdsJson;
    }

    public void setReceiverIdsJsonValue(String receiverIdsJson) {
        this.receiverIdsJson = receiverIdsJson;
    }

    public String getThumbnailPathValue() {
        return thumbnailPath;
    }

    public void setThumbnailPathValue(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public boolean isUploadedValue() {
        return uploaded;
    }

    public void setUploadedValue(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public boolean isDeletedValue() {
        return deleted;
    }

    public void setDeletedValue(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isViewedValue() {
        return viewed;
    }

    public void setViewedValue(boolean viewed) {
        this.viewed = viewed;
    }

    public String getTextFontValue() {
        return textFont;
    }

    public void setTextFontValue(String textFont) {
        this.textFont = textFont;
    }

    public String getTextBackgroundColorValue() {
        return textBackgroundColor;
    }

    public void setTextBackgroundColorValue(String textBackgroundColor) {
        this.textBackgroundColor = textBackgroundColor;
    }

    public String getTextStyleValue() {
        return textStyle;
    }

    public void setTextStyleValue(String textStyle) {
        this.textStyle = textStyle;
    }

    public boolean isSentValue() {
        return sent;
    }

    public void setSentValue(boolean sent) {
        this.sent = sent;
    }

    public boolean isSeenValue() {
        return seen;
    }

    public void setSeenValue(boolean seen) {
        this.seen = seen;
    }

    public boolean isHiddenValue() {
        return hidden;
    }

    public void setHiddenValue(boolean hidden) {
        this.hidden = hidden;
    }

    public String getMediaTextValue() {
        return mediaText;
    }

    public void setMediaTextValue(String mediaText) {
        this.mediaText = mediaText;
    }

    public String getStoryUrlValue() {
        return storyUrl;
    }

    public void setStoryUrlValue(String storyUrl) {
        this.storyUrl = storyUrl;
    }
    //endregion

    public Story2() {
        // Realm proxies get their object context injected on construction
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    //region Getters
    public String getStoryId() {
        return getStoryIdValue();
    }

    /**
     * Gson parses the raw ArrayList.class type, so a JSON array of strings comes back as String
     * elements; a null JSON string gives null rather than an empty list.
     */
    public ArrayList<String> getReceiverIdList() {
        return new com.google.gson.Gson().fromJson(getReceiverIdsJson(), ArrayList.class);
    }

    public String getReceiverIdsJson() {
        return getReceiverIdsJsonValue();
    }

    public void setReceiverIdsJson(String receiverIdsJson)
    {setReceiverIdsJsonValue(receiverIdsJson);}

    public String getTextFont()
    {return getTextFontValue();}

    public void setTextFont(String textFont)
    {setTextFontValue(textFont);}

    public String getTextBackgroundColor()
    {return getTextBackgroundColorValue();}

    public String getTextStyle()
    {return getTextStyleValue();}

    public void setTextStyle(String textStyle)
    {setTextStyleValue(textStyle);}

    public void setTextBackgroundColor(String textBackgroundColor)
    {setTextBackgroundColorValue(textBackgroundColor);}

    public boolean isSeen()
    {return isSeenValue();}

    public void setSeen(boolean seen)
    {setSeenValue(seen);}

    public boolean isHidden()
    {return isHiddenValue();}

    /** A received video is ready once its file is downloaded (the hidden flag). */
    public boolean isVideoReady()
    {return isHidden();}

    public void setHidden(boolean hidden)
    {setHiddenValue(hidden);}

    public boolean isSent()
    {return isSentValue();}

    public void setSent(boolean sent)
    {setSentValue(sent);}

    public String getThumbnailPath()
    {return getThumbnailPathValue();}

    public void setThumbnailPath(String thumbnailPath)
    {setThumbnailPathValue(thumbnailPath);}

    public String getStoryBody() {
        return getStoryBodyValue();
    }

    public void setStoryBody(String storyBody)
    {setStoryBodyValue(storyBody);}

    public String getReceiverNumbersJson() {
        return getReceiverNumbersJsonValue();
    }

    /**
     * Counts entries by parsing the stored text each call, e.g. ["111","222"] gives 2; any
     * exception during parsing, such as malformed text, gives 0 instead of propagating.
     */
    public int getReceiverCount() {
        try {
            return new JSONArray(getReceiverNumbersJson()).length();
        } catch (Exception ex) {
            return 0;
        }
    }

    public void setReceiverNumbersJson(String receiverNumbersJson)
    {setReceiverNumbersJsonValue(receiverNumbersJson);}

    public int getStoryType()
    {return getStoryTypeValue();}

    public void setStoryType(int storyType)
    {setStoryTypeValue(storyType);}

    public boolean isUploaded()
    {return isUploadedValue();}

    public void setUploaded(boolean uploaded)
    {setUploadedValue(uploaded);}

    public Contact2 getSender()
    {return getSenderValue();}

    public void setSender(Contact2 sender)
    {setSenderValue(sender);}

    public String getMediaText()
    {return getMediaTextValue();}

    public void setMediaText(String mediaText) {
        setMediaTextValue(mediaText);
    }

    public String getStoryUrl()
    {return getStoryUrlValue();}

    public void setStoryUrl(String storyUrl)
    {setStoryUrlValue(storyUrl);}

    public void setDeleted(boolean deleted)
    {setDeletedValue(deleted);}

    public boolean isViewed()
    {return isViewedValue();}

    public void setViewed(boolean viewed)
    {setViewedValue(viewed);}

    /**
     * Converts the stored long to its decimal string and lets DateFormatter.parseTimestampToDate
     * turn that back into a Date.
     */
    public Date getCreationDate() {
        return DateFormatter.parseTimestampToDate(String.valueOf(getCreationDateValue()));
    }

    public void setCreationDate(long creationDate)
    {setCreationDateValue(creationDate);}

    public void setReceivedTime(long receivedTime)
    {setReceivedTimeValue(receivedTime);}

    public void setDeliveredTime(long deliveredTime)
    {setDeliveredTimeValue(deliveredTime);}

    public void setReadTime(long readTime)
    {setReadTimeValue(readTime);}
    //endregion


    //region Findings
    public ArrayList<app.model.Story2> findSenderStories(Realm realm) {
        // Returns every story from this story's sender, newest first, including this one; the
        // sender must be set or getSender().getUserNumber() throws.
        return new ArrayList<>(realm.where(app.model.Story2.class)
                .equalTo("sender.userNumber", getSender().getUserNumber())
                .sort("creationDate", Sort.DESCENDING)
                .findAll());
    }

    /**
     * The comparison is strict, so a story created at exactly the given instant is excluded, and
     * no sort order is applied to the result.
     */
    public static ArrayList<app.model.Story2> findStoriesBefore(Date creationDate, Realm realm) {
        // The stories created before the given instant (compared in milliseconds).
        return new ArrayList<>(realm.where(app.model.Story2.class)
                .lessThan("creationDate", creationDate.getTime())
                .findAll());
    }

    /**
     * Oldest first, unlike findSenderStories and findCurrentUserStories, which sort newest first.
     */
    public static ArrayList<app.model.Story2> findStoriesBySender(String contactNumber, Realm realm) {
        return new ArrayList<>(realm.where(app.model.Story2.class)
                .equalTo("sender.userNumber", contactNumber)
                .sort("creationDate", Sort.ASCENDING)
                .findAll());
    }


    /**
     * Depends on Contact2.findMe returning the local user; the result is copied into an ArrayList
     * of managed objects still tied to the given Realm.
     */
    public static ArrayList<app.model.Story2> findCurrentUserStories(Realm realm) {
        return new ArrayList<>(realm.where(app.model.Story2.class)
                .equalTo("sender.userNumber", Contact2.findMe(realm).getUserNumber())
                .sort("creationDate", Sort.DESCENDING)
                .findAll());
    }

    /**
     * Does nothing when no story has this id.
     */
    public static void deleteByStoryId(String storyId, Realm realm) {
        app.model.Story2 s = realm.where(app.model.Story2.class)
                .equalTo("storyId", storyId)
                .findFirst();
        if (s != null) {
            // Media files are removed while the object is still valid, because reading fields of a
            // Realm object after deleteFromRealm throws.
            if (s.hasMedia()) {
                MediaFiles.deleteFile(s.getStoryBody());
                MediaFiles.deleteFile(s.getThumbnailPath());
            }
            // Must run inside a write transaction on the given Realm.
            s.deleteFromRealm();
        }
    }

    /**
     * Removes only the database rows; unlike deleteByStoryId it does not call
     * MediaFiles.deleteFile for media stories.
     */
    public static void deleteBySender(String contactNumber, Realm realm) {
        // deletes all the stories from given sender
        realm.where(app.model.Story2.class)
                .equalTo("sender.userNumber", contactNumber)
                .findAll().deleteAllFromRealm();
    }

    /**
     * findFirst after the descending sort yields the newest story, or null when the sender has
     * none.
     */
    public static app.model.Story2 findLatestBySender(String contactNumber, Realm realm) {
        return realm.where(app.model.Story2.class)
                .equalTo("sender.userNumber", contactNumber)
                .sort("creationDate", Sort.DESCENDING)
                .findFirst();
    }

    /**
     * Returns null when the id is unknown.
     */
    public static app.model.Story2 findByStoryId(String storyId, Realm realm) {
        return realm.where(app.model.Story2.class)
                .equalTo("storyId", storyId)
                .findFirst();
    }

    //endregion

    public app.model.Story2 createFromPayload(Story payload, Realm realm) {
        // Media story types carry an inline Base64 thumbnail; the text type skips this block and
        // goes straight to saveFromPayload with the payload unchanged.
        switch (payload.getStoryType()) {
            case MTSST2:
            case MTSST3:
            case MTSST4:
                // Decoding the payload thumbnail here means saveFromPayload stores a local file
                // path rather than Base64 text.
                byte[] thumbnailBytes = Base64.decode(payload.getStoryThumbnail(), Base64.DEFAULT);
                String thumbnailPath = MediaFiles.saveThumbnail(thumbnailBytes, payload.getStoryId(), payload.getSenderId());
                // The payload is mutated so both thumbnail and body point at the saved file;
                // saveFromPayload then copies that path into thumbnailPath and storyBody.
                payload.setStoryThumbnail(thumbnailPath);
                payload.setStoryBody(thumbnailPath);
                break;
        }
        return saveFromPayload(payload, realm);
    }


    public app.model.Story2 saveFromPayload(Story payload, Realm realm) {
        // Upsert: an existing row with the same storyId is updated in place, otherwise
        // createObject makes a managed row keyed by that id.
        app.model.Story2 existingStory = realm.where(app.model.Story2.class)
                .equalTo("storyId", payload.getStoryId())
                .findFirst();
        app.model.Story2 story = existingStory == null ? realm.createObject(app.model.Story2.class, payload.getStoryId()) : existingStory;
        // creationDate is written only for a new row, so a payload received again keeps its first
        // timestamp; an empty msgTime falls back to the current time.
        if (existingStory == null) {
            story.setCreationDate(TextUtils.isEmpty(payload.getMsgTime()) ?
                    DateFormatter.now().getTime() :
                    DateFormatter.parseTimestamp(payload.getMsgTime())
            );
        }

        Contact2 contact = realm.where(Contact2.class)
                                        .equalTo("userNumber", payload.getSenderId())
                                        .findFirst();
        // Uses the stored contact when one matches the sender number, otherwise
        // Contact2.getOrCreateUser supplies one, so the sender link is set in both cases.
        story.setSender(contact != null ? contact : Contact2.getOrCreateUser(payload.getSenderId(), realm));
        story.setStoryType(payload.getStoryType().getValue());
        story.setTextFont(payload.getTextFont());
        story.setTextBackgroundColor(payload.getTextBackgroundColor());
        story.setStoryBody(payload.getStoryBody());
        story.setMediaText(payload.getMediaText());
        story.setThumbnailPath(payload.getStoryThumbnail());
        story.setStoryUrl(payload.getStoryUrl());

        story.setUploaded(payload.isViewed());
        story.setDeleted(payload.isMuted());
        story.setViewed(payload.isPinned());

        /*!
         This call determines the list of audience which will be connected to this story.
         */
        ArrayList<String> sharedWithList = new ArrayList<>();
        /*!
         The type of audience which will be connected to this story.*/
        ChatSettings.AudienceType privacyOption = AppSettings.getInstance().getPrivacyOptions();
        // Receivers come from the local user's privacy setting, not from the payload; any option
        // not listed leaves the list empty and stores "[]".
        switch (privacyOption) {
            case MTSContacts:
                //In this case the story will be shared with all the contacts of the current user.
                for (app.model.Contact f : app.model.Contact.findAllWithoutUser(realm)) {
                    if (!f.getContact().isFriend()) {
                        sharedWithList.add(f.getContact().getUserNumber());
                    }
                }
                break;
            case MTSContactsExcept:
                //In this case the story will be shared with all the contacts of the current user except the contacts which are in 'exclude list'.
                String exceptListJson = AppSettings.getInstance().getPrivacyExcept();
                ArrayList<app.model.Contact> contacts = app.model.Contact.findAllWithoutUser(realm);
                // A missing or empty exclude list makes this case behave like MTSContacts.
                if (!TextUtils.isEmpty(exceptListJson)) {
                    // Raw ArrayList parsing, so contains compares the contact number against the
                    // parsed String entries.
                    ArrayList<String> exceptList = new com.google.gson.Gson().fromJson(exceptListJson, ArrayList.class);
                    for (app.model.Contact f : contacts) {
                        // Example: exclude list ["111"], contacts 111, 222 and 333 with 333 a
                        // friend, gives ["222"].
                        if (!exceptList.contains(f.getContact().getUserNumber()) && !f.getContact().isFriend()) {
                            sharedWithList.add(f.getContact().getUserNumber());
                        }
                    }
                } else {
                    for (app.model.Contact f : contacts) {
                        if (!f.getContact().isFriend()) {
                            sharedWithList.add(f.getContact().getUserNumber());
                        }
                    }
                }
                break;
            case MTSShareWith:
                //In this case the story will be shared with contacts who are in 'include list'.
                String includeListJson = AppSettings.getInstance().getPrivacyShareWith();
                // An empty include list shares with no one.
                if (!TextUtils.isEmpty(includeListJson)) {
                    ArrayList<String> includeList = new com.google.gson.Gson().fromJson(includeListJson, ArrayList.class);
                    for (String userNumber : includeList) {
                        // Numbers that no stored contact matches are dropped, so the result can be
                        // shorter than the include list.
                        app.model.Contact f = app.model.Contact.findByUserNumber(userNumber, realm);
                        if (f != null && !f.getContact().isFriend()) {
                            sharedWithList.add(f.getContact().getUserNumber());
                        }
                    }
                }
                break;
        }
        // Serialized with Gson so getReceiverIdList and toJson can read it back as a JSON array.
        story.setReceiverIdsJson(new com.google.gson.Gson().toJson(sharedWithList));
        realm.insertOrUpdate(story);
        return story;
    }

    public JSONObject toJson() {
        // Unknown type values yield null, so callers must handle a null result.
        MessageTypes.StoryType type = MessageTypes.StoryType.fromInt(getStoryType());
        if (type == null) {
            return null;
        }
        // Both default to empty strings, so each type fills only one of them: media types fill
        // storyThumbnail and the text type fills storyBody.
        String storyBody = "", storyThumbnail = "";
        switch (type) {
            case MTSST2:
            case MTSST3:
            case MTSST4:
                // The thumbnail is encoded from the media file on each call, not read from
                // thumbnailPath.
                storyThumbnail = getThumbnail();
                break;
            case MTSST1:
                // Text goes through DialogUtils.prepareText and toTransportString before sending;
                // mediaText below gets the same treatment.
                storyBody = DialogUtils.toTransportString(DialogUtils.prepareText(getStoryBody()));
                break;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            String mediaText = DialogUtils.toTransportString(DialogUtils.prepareText(getMediaText()));
            jsonObject.put("storyBody", storyBody);
            jsonObject.put("storyThumbnail", storyThumbnail);
            jsonObject.put("mediaText", mediaText);
            jsonObject.put("storyId", getStoryId());
            jsonObject.put("isStory", true);
            jsonObject.put("senderId", getSender().getUserNumber());
            // Parses receiverIdsJson; if it cannot be parsed, the catch below logs and the method
            // returns null.
            jsonObject.put("receiverIds", new JSONArray(getReceiverIdsJson()));
            // Sent as a string here, while toFileJson and toUrlJson put storyType as an int.
            jsonObject.put("storyType", String.valueOf(getStoryType()));
            jsonObject.put("textFont", getTextFont());
            jsonObject.put("textBackgroundColor", getTextBackgroundColor());
            // Always empty in this shape.
            jsonObject.put("msgTime", "");
            return jsonObject;
        } catch (Exception ex) {
            // Any failure while building the object is logged and ends in the null return below.
            Log.w(LOG_TAG, ex);
        }
        return null;
    }

    public JSONObject toFileJson() {
        try {
            // Describes a media upload by local path; only JSONException is caught here, so a
            // missing sender still throws.
            JSONObject json = new JSONObject();
            json.put("storyBody", getStoryBody());
            json.put("storyId", getStoryId());
            json.put("senderId", getSender().getUserNumber());
            json.put("storyType", getStoryType());
            json.put("isStory", true);
            // Extension is taken from the local path held in storyBody.
            json.put("fileExtension", MediaUtils.getExtensionFromPath(getStoryBody()));
            return json;
        } catch (JSONException ex) {
            Log.w(LOG_TAG, "invalid JSON");
            return null;
        }
    }

    public JSONObject toUrlJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("isStory", true);
            json.put("storyId", getStoryId());
            // Carries the remote URL instead of the local body; no sender field is included.
            json.put("storyUrl", getStoryUrl());
            json.put("storyType", getStoryType());
            return json;
        } catch (JSONException ex) {
            Log.w(LOG_TAG, ex);
            return null;
        }
    }


    public String getThumbnail() {
        String thumbnail = "";
        // Documents and audio get a large thumbnail encoded from the file path; text stories fall
        // through and return "".
        if (this.isDocument() || this.isAudio()) {
            thumbnail = ThumbnailEncoder.encodeLargeThumbnailFromPath(getStoryBody());
        } else if (this.isVideo()) {
            // Video thumbnails come from a frame extracted at MICRO_KIND size and then encoded as
            // a bitmap.
            thumbnail = ThumbnailEncoder.encodeBitmap(ThumbnailUtils.createVideoThumbnail(getStoryBody(), MediaStore.Images.Thumbnails.MICRO_KIND));
        }
        return thumbnail;
    }

    public String getThumbnailData() {
        String thumbnailData = "";
        if (this.isDocument() || this.isAudio()) {
            thumbnailData = ThumbnailEncoder.encodeSmallThumbnailFromPath(getStoryBody());
        } else if (this.isVideo()) {
            // For video, a sender with location enabled or a story whose hidden flag is set gets a
            // frame extracted from the video; otherwise the small thumbnail is encoded from the
            // path.
            thumbnailData = this.getSender().isLocationEnabled() ? ThumbnailEncoder.encodeSmallThumbnail(ThumbnailUtils.createVideoThumbnail(getStoryBody(), MediaStore.Images.Thumbnails.MICRO_KIND)) :
                    this.isHidden() ? ThumbnailEncoder.encodeSmallThumbnail(ThumbnailUtils.createVideoThumbnail(getStoryBody(), MediaStore.Images.Thumbnails.MICRO_KIND)) :
                            ThumbnailEncoder.encodeSmallThumbnailFromPath(getStoryBody());
        }
        return thumbnailData;
    }


    public boolean isTextStory() {
        // Each predicate compares the stored int with one enum value, so an unknown type makes all
        // four false.
        return getStoryType() == MessageTypes.StoryType.MTSST1.getValue();
    }

    public boolean isDocument() {
        return getStoryType() == MessageTypes.StoryType.MTSST2.getValue();
    }

    public boolean isVideo() {
        return getStoryType() == MessageTypes.StoryType.MTSST3.getValue();
    }

    public boolean isAudio() {
        return getStoryType() == MessageTypes.StoryType.MTSST4.getValue();
    }

    /**
     * Uses the same three types that createFromPayload and toJson treat as media; an unknown type
     * counts as no media, so deleteByStoryId leaves files alone.
     */
    public boolean hasMedia() {
        MessageTypes.StoryType type = MessageTypes.StoryType.fromInt(getStoryType());
        if (type == null) return false;
        switch (type) {
            case MTSST2:
            case MTSST3:
            case MTSST4:
                return true;
        }
        return false;
    }

    /**
     * Tag passed to Log.w by the JSON builders.
     */
    private final static String LOG_TAG = "l";
}
