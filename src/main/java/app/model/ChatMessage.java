/*
 * Stores one chat message as a Realm object and adapts it to the chat UI's message interfaces,
 * turning stored longs, flags and type codes into dates, timestamps, previews and labels. Incoming
 * protocol models enter through the createFrom factories. These build a body text and call
 * createMessage, which either opens its own write transaction or relies on the caller's, and then
 * calls insertMessage to find or create the row keyed by messageId and fill its links and flags.
 * Static queries look messages up by id, group or contact number, newest creationDate first.
 * toPushJson and toJson serialize a stored message back out, reading media bodies as file paths.
 */
package app.model;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.ThumbnailEncoder;
import com.soldanix.zapbuddy.MyApplication;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.bluetooth.AppSettings;
import com.soldanix.zapbuddy.bluetooth.MediaStorage;
import com.soldanix.zapbuddy.model.MessageModel;
import com.soldanix.zapbuddy.model.StatusModel;
import com.soldanix.zapbuddy.model.UpdateModel;
import com.soldanix.zapbuddy.protocol.ProtocolCodes;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.IUser;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being a Realm model, the class is what the chat list reads as a message that may carry
 * an image; getId, getText, getUser, getCreatedAt and getImageUrl are the members those interfaces
 * call.
 */
public class ChatMessage extends RealmObject implements IMessage,
        MessageContentType,
        MessageContentType.Image {
    /**
     * Set only for group messages; the contact queries below treat a null group as a one-to-one
     * conversation, so one-to-one paths must leave it null.
     */
    private Group receiverGroup;
    private Contact2 sender;
    private Contact2 receiver;
    /**
     * insertMessage fills creationDate from DateFormatter.now().getTime() or
     * DateFormatter.parseTimestamp, and the Date getters hand these longs to DateFormatter as
     * decimal strings.
     */
    private long creationDate;
    private long receiveDate;
    private long sentDate;
    /**
     * insertMessage writes the message's own timestamp (from its receivedAt argument) here, and
     * getCreatedAt and toPushJson's msgTime read it back, so this field also serves as the time
     * the list shows.
     */
    private long seenDate;
    private long localId;
    private boolean sent;
    private boolean delivered;
    private boolean seen;
    private boolean starred;
    private boolean unsent;
    private boolean edited;
    private boolean groupMessage;
    /**
     * Only the unseen queries filter on this flag: a message with it false never appears in
     * findUnseenByGroupId or findUnseenBySender.
     */
    private boolean sentReceiptsEnabled;
    /**
     * Primary key. insertMessage looks up an existing row before calling createObject with this
     * id, because Realm rejects a second object with the same key.
     */
    @PrimaryKey
    private String messageId;
    private String fileName;
    private int msgType;
    private String mediaPath;
    /**
     * For image and video messages built by createFromMediaMessage this holds the location
     * returned by MediaStorage.saveMedia, not the content; getDecodedBody and getThumbnailBase64
     * read the file from it. Text messages keep their text here.
     */
    private String body;
    private String thumbnailPath;
    /**
     * For group messages insertMessage stores the group's member names here.
     */
    private String remoteUrl;
    private int statusCode;
    private boolean pinned;
    private boolean received;
    private CallLog.ChangeListener changeListener;
    private static final String TAG = "h";


    /**
     * Realm creates managed instances as generated proxy subclasses; the instanceof check lets
     * such an instance attach its object context while a plain new ChatMessage() stays unmanaged.
     */
    public ChatMessage() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }
    }

    /**
     * Public accessors go through the overridable field getters and the store
     * methods at the end of the file, not through the fields. An override of those changes what
     * these read and write.
     */
    public long getLocalId() {
        return getLocalIdValue();
    }

    public void setLocalId(long localId) {
        storeLocalId(localId);
    }

    public boolean isEdited() {
        return isEditedValue();
    }

    public void setEdited(boolean edited) {
        storeEdited(edited);
    }

    public Date getDateCreated() {
        // Reads through getCreationDate, so a zero creationDate is passed to the parser as the
        // string "0".
        return DateFormatter.parseTimestampToDate(String.valueOf(getCreationDate()));
    }

    public void setDateCreated(long dateCreated) {
        storeDateCreated(dateCreated);
    }

    public Date getReceiveDate() {
        return DateFormatter.parseTimestampToDate(String.valueOf(getReceiveDateValue()));
    }

    public void setReceiveDate(long receiveDate) {
        storeReceiveDate(receiveDate);
    }

    public boolean isDelivered() {
        return isDeliveredValue();
    }

    public void setDelivered(boolean delivered) {
        storeDelivered(delivered);
    }

    public boolean isReceived() {
        return isReceivedValue();
    }

    public void setReceived(boolean received) {
        storeReceived(received);
    }

    public boolean isSeen() {
        return isSeenValue();
    }

    public void setSeen(boolean seen) {
        storeSeen(seen);
    }

    public void setStarred(boolean starred) {
        storeStarred(starred);
    }

    public boolean isSent() {
        return isSentValue();
    }

    public void setSent(boolean sent) {
        storeSent(sent);
    }

    public boolean isUnsent() {
        return isUnsentValue();
    }

    public void setUnsent(boolean unsent) {
        storeUnsent(unsent);
    }

    public boolean isSentReceiptsEnabled() {
        return isSentReceiptsEnabledValue();
    }

    public void setSentReceiptsEnabled(boolean sentReceiptsEnabled) {
        storeSentReceiptsEnabled(sentReceiptsEnabled);
    }


    public String getBody() {
        return getBodyValue();
    }

    public void setBody(String body) {
        storeBody(body);
    }

    public String getMessageId() {
        return getMessageIdValue();
    }

    /**
     * The type is kept as the enum's int value; ProtocolCodes.MessageType.fromInt converts it back
     * wherever the type is tested below.
     */
    public int getMessageType() {
        return getMsgType();
    }

    public void setMessageType(int messageType) {
        storeMessageType(messageType);
    }

    public Date getSentDate() {
        return DateFormatter.parseTimestampToDate(String.valueOf(getSentDateValue()));
    }

    public void setSentDate(long sentDate) {
        storeSentDate(sentDate);
    }

    public Date getSeenDate() {
        return DateFormatter.parseTimestampToDate(String.valueOf(getSeenDateValue()));
    }

    public void setSeenDate(long seenDate) {
        storeSeenDate(seenDate);
    }

    public Contact2 getSender() {
        return getSenderValue();
    }

    public void setSender(Contact2 sender) {
        storeSender(sender);
    }

    public Contact2 getReceiver() {
        return getReceiverValue();
    }

    public void setReceiver(Contact2 receiver) {
        storeReceiver(receiver);
    }

    public Group getGroup() {
        return getReceiverGroup();
    }

    public void setGroup(Group group) {
        // Only links the group; the groupMessage flag is separate and must be set too, as
        // insertMessage does.
        storeGroup(group);
    }

    public boolean isGroupMessage() {
        return isGroupMessageValue();
    }

    public void setGroupMessage(boolean groupMessage) {
        storeGroupMessage(groupMessage);
    }

    public String getFileName() {
        return getFileNameValue();
    }

    public void setFileName(String fileName) {
        storeFileName(fileName);
    }

    public String getThumbnailPath() {
        return getThumbnailPathValue();
    }

    public void setThumbnailPath(String thumbnailPath) {
        storeThumbnailPath(thumbnailPath);
    }

    public String getRemoteUrl() {
        return getRemoteUrlValue();
    }

    public void setRemoteUrl(String remoteUrl) {
        storeRemoteUrl(remoteUrl);
    }

    public String getMediaPath() {
        return getMediaPathValue();
    }

    public void setMediaPath(String mediaPath) {
        storeMediaPath(mediaPath);
    }

    @Override
    public String getId() {
        return getMessageId();
    }

    @Override
    public String getText() {
        // The chat list shows the body after DialogUtils.formatText, the same transform applied to
        // previews and push text.
        return DialogUtils.formatText(getBody());
    }

    @Override
    public IUser getUser() {
        // A new anonymous user is built on every call, with the sender's getPhoto() value as its
        // id and an empty avatar; getSender() must be non-null when the id is read.
        return new IUser() {
            @Override
            public String getId() {
                return getSender().getPhoto();
            }

            @Override
            public String getAvatar() {
                return "";
            }
        };
    }

    @Override
    public Date getCreatedAt() {
        // The list's creation time is the seen date, which insertMessage fills with the message's
        // timestamp, not creationDate.
        return getSeenDate();
    }

    @Override
    public String getImageUrl() {
        // Every image or video message yields the same constant URL, independent of mediaPath or
        // body; all other types return null.
        String url = null;

        if(hasMedia()) {
            url = "https://habrastorage.org/getpro/habr/post_images/e4b/067/b17/e4b067b17a3e414083f7420351db272b.jpg";
        }

        return url;
    }

    public String getReceiveDateText() {
        // The stored date passes through adjustForClockSkew before formatting, so this text can
        // differ from getReceiveDate by that correction.
        Date data = DateFormatter.adjustForClockSkew(getReceiveDate());
        return formatTimestamp(data);
    }

    public String getSentDateText() {
        Date data = DateFormatter.adjustForClockSkew(getSentDate());
        return formatTimestamp(data);
    }

    /**
     * Picks one of three formats by how far back the date is. A time of 21:05 today gives "09:05
     * PM" after the replacements below; the same time yesterday gives the localized yesterday
     * string, " at ", and "09:05" with the am/pm marker as formatDate returned it; anything older
     * gives month/day/year plus time with seconds.
     */
    private String formatTimestamp(Date date){
        if(date == null) {
            return "";
        }

        String output = "";
        String timestamp = "";

        if(DateFormatter.isToday(date)) {
            timestamp = DateFormatter.formatDate(date, "hh:mm a");
            // The replacements only change lowercase markers; if formatDate already returns
            // uppercase they change nothing.
            timestamp = timestamp.replace("am", "AM");
            timestamp = timestamp.replace("pm", "PM");
            return timestamp;
        }

        if(DateFormatter.isYesterday(date)) {
            timestamp = DateFormatter.formatDate(date, "hh:mm a");
            String yesterday = MyApplication.getContext().getString(R.string.yesterday);
            output = String.format(Locale.getDefault(), "%s at %s", yesterday, timestamp);
        } else {
            timestamp = DateFormatter.formatDate(date, "MM/dd/yyyy hh:mm:ss a");
            output = timestamp;
        }

        return output;
    }

    /*  Realm Queries  */

    public static ChatMessage findByMessageId(String messageId, Realm realm) {
        // Each query accepts a null Realm and then uses the default instance on the calling
        // thread, and its results are tied to whichever Realm was used. findFirst returns null
        // when no row has this id.
        Realm threadRealm = realm == null ? Realm.getDefaultInstance() : realm;

        ChatMessage dataList = threadRealm.where(ChatMessage.class)
                                                        .equalTo("messageId", messageId).findFirst();
        return  dataList;
    }

    public static ArrayList<ChatMessage> findAllByGroupId(String groupId, Realm realm){
        Realm threadRealm = realm == null ? Realm.getDefaultInstance() : realm;
        // Copying the RealmResults into an ArrayList fixes which messages are in the list at query
        // time; the elements are still managed objects.
        return new ArrayList<>(threadRealm.where(ChatMessage.class)
                                                   .equalTo("receiverGroup.groupId", groupId)
                                                   .sort("creationDate", Sort.DESCENDING)
                                                   .findAll());
    }

    public static ArrayList<ChatMessage> findAllByUserNumber(String userNumber, Realm realm){
        Realm threadRealm = realm == null ? Realm.getDefaultInstance() : realm;
        // The conditions are chained as sender number with no group, or receiver number with no
        // group, so the contact's messages inside groups are not meant to match; results are
        // newest first.
        ArrayList<ChatMessage> messages = new ArrayList<>(threadRealm.where(ChatMessage.class)
                                                .equalTo("sender.userNumber", userNumber).and()
                                                .isNull("receiverGroup").or()
                                                .equalTo("receiver.userNumber", userNumber).and()
                                                .isNull("receiverGroup")
                                                .sort("creationDate", Sort.DESCENDING)
                                                .findAll());
        return messages;
    }

    public static ChatMessage findLatestByUserNumber(String userNumber, Realm realm){
        Realm threadRealm = realm == null ? Realm.getDefaultInstance() : realm;

        // Same query as findAllByUserNumber; the whole result is copied before taking the first
        // element, and an empty result returns null.
        ArrayList<ChatMessage> msgs = new ArrayList<>(threadRealm.where(ChatMessage.class)
                                                .equalTo("sender.userNumber", userNumber).and()
                                                .isNull("receiverGroup").or()
                                                .equalTo("receiver.userNumber", userNumber).and()
                                                .isNull("receiverGroup")
                                                .sort("creationDate", Sort.DESCENDING)
                                                .findAll());

        if (msgs.isEmpty()) {
            return null;
        }

        return msgs.get(0);
    }


    /**
     * Same pattern as findLatestByUserNumber for a group id: newest first, null when the group has
     * no messages.
     */
    public static ChatMessage findLatestByGroupId(String groupId, Realm realm){
        Realm threadRealm = realm == null ? Realm.getDefaultInstance() : realm;

        ArrayList<ChatMessage> msgs = new ArrayList<>(threadRealm.where(ChatMessage.class)
                                                    .equalTo("receiverGroup.groupId", groupId)
                                                    .sort("creationDate", Sort.DESCENDING)
                                                    .findAll());

        if (msgs.isEmpty()) {
            return null;
        }

        return msgs.get(0);
    }

    public static RealmResults<ChatMessage> findByMessageIds(ArrayList<String> messageIds, Realm realm) {
        // Builds one OR chain over the ids, e.g. ids a, b, c become messageId equal to a or b or
        // c. With an empty list no condition is added, so findAll applies no filter.
        RealmQuery<ChatMessage> builder = realm != null ? realm.where(ChatMessage.class) : Realm.getDefaultInstance().where(ChatMessage.class);
        for(String anId : messageIds) {
            // The or() goes before each id except the one at index 0, so the chain does not start
            // with or().
            if (messageIds.indexOf(anId) > 0) {
                builder = builder.or();
            }

            builder = builder.equalTo("messageId", anId);
        }

        return builder.findAll();
    }

    public static ArrayList<ChatMessage> findUnseenByGroupId(String groupId, Realm realm) {
        Realm threadRealm = realm == null ? Realm.getDefaultInstance() : realm;
        // The own contact is looked up on the default Realm whatever realm is passed; its
        // getPhoto() value is compared with sender.userNumber to drop the user's own messages.
        String ownPhoto = Contact2.findOwnContact((Realm)null).getPhoto();

        // Besides group and sender, a message counts as unseen only if seen and unsent are false,
        // sentReceiptsEnabled is true and msgType is not 6; newest first.
        ArrayList<ChatMessage> messages = new ArrayList<>(threadRealm.where(ChatMessage.class)
                .equalTo("receiverGroup.groupId", groupId).and()
                .notEqualTo("sender.userNumber", ownPhoto).and()
                .equalTo("seen", false).and()
                .equalTo("unsent", false).and()
                .equalTo("sentReceiptsEnabled", true).and()
                .notEqualTo("msgType", 6)
                .sort("creationDate", Sort.DESCENDING)
                .findAll());
        return messages;
    }

    public static ArrayList<ChatMessage> findUnseenBySender(String userNumber, Realm realm) {
        Realm threadRealm = realm == null ? Realm.getDefaultInstance() : realm;

        // One-to-one counterpart of findUnseenByGroupId: the same flag filters, keyed on the
        // sender number and limited to messages with no group.
        ArrayList<ChatMessage> messages = new ArrayList<>(threadRealm.where(ChatMessage.class)
                .equalTo("sender.userNumber", userNumber).and()
                .equalTo("seen", false).and()
                .equalTo("unsent", false).and()
                .equalTo("sentReceiptsEnabled", true).and()
                .isNull("receiverGroup").and()
                .notEqualTo("msgType", 6)
                .sort("creationDate", Sort.DESCENDING)
                .findAll());

        return messages;
    }

    public ChatMessage createMessage(final String messageId,
                                     final String body,
                                     final String sDate,
                                     final String deviceId,
                                     final String sender,
                                     final String receiver,
                                     final String fileLocation,
                                     final ProtocolCodes.MessageType messageType,
                                     final boolean isSent,
                                     final boolean isDelivered,
                                     final boolean isEdited,
                                     final boolean isGroup,
                                     final boolean isUnsent,
                                     final String dateCreated,
                                     final Realm realm) {
        // With no Realm given, the insert runs in its own transaction on the default instance; the
        // object insertMessage returns inside the callback is discarded and the row is queried
        // again by id afterwards.
        if (realm == null) {
            Realm unManagedRealm = Realm.getDefaultInstance();

            unManagedRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm bgRealm) {
                    insertMessage(messageId, body, sDate, deviceId, sender, receiver, fileLocation, messageType, isSent, isDelivered, isEdited, isGroup, isUnsent, dateCreated, bgRealm);
                }
            });

            ChatMessage cachedMessage = unManagedRealm.where(ChatMessage.class).equalTo("messageId", messageId).findFirst();
            return cachedMessage;
        }

        // With a Realm given, the caller must already be in a write transaction on it, because
        // insertMessage calls createObject and insertOrUpdate, which Realm refuses outside one.
        return insertMessage(messageId, body, sDate, deviceId, sender, receiver, fileLocation, messageType, isSent, isDelivered, isEdited, isGroup, isUnsent, dateCreated, realm);
    }

    public ChatMessage insertMessage(final String messageId,
                            final String body,
                            final String receivedAt,
                            final String deviceId,
                            final String sender,
                            final String receiver,
                            String fileLocation,
                            final ProtocolCodes.MessageType messageType,
                            final boolean isSent,
                            final boolean isDelivered,
                            final boolean isEdited,
                            final boolean isGroup,
                            final boolean isUnsent,
                            final String dateCreated,
                            final Realm realm) {

        // Looking up first makes the call an upsert: a repeated messageId updates the existing
        // row, and creationDate is only set when the row is new.
        ChatMessage message = findByMessageId(messageId, realm);

        if (message == null) {
            /** New Message */
            message = realm.createObject(ChatMessage.class, messageId);

            // A missing or empty dateCreated falls back to the current time.
            if(!DialogUtils.hasText(dateCreated)) {
                message.setDateCreated(DateFormatter.now().getTime());
            } else {
                message.setDateCreated(DateFormatter.parseTimestamp(dateCreated));
            }
        }

        // An unknown sender number falls back to Contact2.fromNumber, so a first message from a
        // stranger still gets a sender contact.
        Contact2 contact = realm.where(Contact2.class).equalTo("userNumber", sender).findFirst();

        if(contact == null) {
            contact = Contact2.fromNumber(sender, realm);
        }

        // For groups the receiver string is read as a group id; if no such group exists the
        // message keeps a null group yet is still flagged as a group message. For one-to-one, an
        // unknown receiver number leaves receiver null.
        if (isGroup) {
            /** Group Message */
            Group group = realm.where(Group.class).equalTo("groupId", receiver).findFirst();
            message.setGroup(group);
            if (group != null) {
                message.setRemoteUrl(group.getMemberNames());
            }
            message.setGroupMessage(true);
        } else {
            /** One To One */
            message.setReceiver(realm.where(Contact2.class).equalTo("userNumber", receiver).findFirst());
        }

        long sentTimestamp;
        // receivedAt is parsed like dateCreated and, when empty, becomes the current time; the
        // result is stored as the seen date below, not as sentDate.
        if(!DialogUtils.hasText(receivedAt)) {
            sentTimestamp = DateFormatter.now().getTime();
        } else {
            sentTimestamp = DateFormatter.parseTimestamp(receivedAt);
        }

        // Starred is set only when the read-receipts setting is on and is never cleared here, so
        // an update keeps an earlier true.
        if(AppSettings.getInstance().isReadReceipts()) {
            message.setStarred(true);
        }

        // These are overwritten on every call, updates included: fileName goes back to empty and
        // seen back to false, so re-inserting an existing id marks it unseen again. receiveDate,
        // sentDate and sentReceiptsEnabled are not touched.
        message.setMediaPath(fileLocation);
        message.setFileName("");
        message.setEdited(isEdited);
        message.setMessageType(messageType.getValue());
        message.setSender(contact);
        message.setBody(body);
        message.setSent(isSent);
        message.setDelivered(isDelivered);
        message.setSeenDate(sentTimestamp);
        message.setSeen(false);
        message.setUnsent(isUnsent);

        // The object is already managed from createObject or the lookup; insertOrUpdate writes it
        // again under the same primary key.
        realm.insertOrUpdate(message);

        return message;
    }

    /**
     * Same image-or-video test as hasMedia.
     */
    public boolean isImageOrVideo() {
        boolean status = false;

        ProtocolCodes.MessageType messageType = ProtocolCodes.MessageType.fromInt(getMessageType());

        switch (messageType) {
            case MBMessageTypeImage:
            case MBMessageTypeVideo:
                status = true;
                break;

            default:
                status = false;
                break;
        }

        return status;
    }

    /**
     * System messages are the encryption notice, missed call and system message types; every other
     * type, group events included, gives false.
     */
    public boolean isSystemMessage() {
        boolean status;

        ProtocolCodes.MessageType messageType = ProtocolCodes.MessageType.fromInt(getMessageType());

        switch (messageType) {
            case MBMessageTypeMessageEncryption:
            case MBMessageTypeMissedCall:
            case MBMessageTypeSystemMessage:
                status = true;
                break;

            default:
                status = false;
                break;
        }

        return status;
    }

    /**
     * Decides whether getImageUrl returns a URL and whether toPushJson and toJson send a thumbnail
     * instead of the body.
     */
    public boolean hasMedia() {
        boolean status = false;

        ProtocolCodes.MessageType messageType = ProtocolCodes.MessageType.fromInt(getMessageType());

        switch (messageType) {
            case MBMessageTypeImage:
            case MBMessageTypeVideo:
                status = true;
                break;

            default:
                status = false;
                break;
        }

        return status;
    }

    /**
     * Single-type test; isLocationMessage below follows the same pattern.
     */
    public boolean isAudioMessage() {
        boolean status = false;

        ProtocolCodes.MessageType messageType = ProtocolCodes.MessageType.fromInt(getMessageType());

        switch (messageType) {
            case MBMessageTypeAudio:
                status = true;
                break;

            default:
                status = false;
                break;
        }

        return status;
    }

    public boolean isLocationMessage() {
        boolean status = false;

        ProtocolCodes.MessageType messageType = ProtocolCodes.MessageType.fromInt(getMessageType());

        switch (messageType) {
            case MBMessageTypeLocation:
                status = true;
                break;

            default:
                status = false;
                break;
        }

        return status;
    }

    /*
        Getting body and thumbnails of media items
    */

    public byte[] getDecodedBody() {
        // Treats the body as a file path and returns that file's bytes through MediaStorage; for
        // text messages the body is text, not a path.
        byte[] decodedData = MediaStorage.readFileBytes(this.getBody());
        return decodedData;
    }

    /**
     * Images get the larger thumbnail encoded from the file at the body path; videos get a
     * micro-kind frame from ThumbnailUtils, encoded by ThumbnailEncoder; every other type returns
     * "".
     */
    public String getThumbnailBase64() {
        String body = "";

        ProtocolCodes.MessageType messageType = ProtocolCodes.MessageType.fromInt(getMessageType());

        if(messageType == ProtocolCodes.MessageType.MBMessageTypeImage) {
            body = ThumbnailEncoder.encodeLargeThumbnailFromPath(this.getBody());
        } else if(messageType == ProtocolCodes.MessageType.MBMessageTypeVideo) {
            Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(this.getBody(), MediaStore.Video.Thumbnails.MICRO_KIND);
            body = ThumbnailEncoder.encodeBitmap(thumbnail);
        }

        return body;
    }

    public JSONObject toPushJson() {
        String body = "";

        // Media messages send an encoded thumbnail instead of the file path kept in body.
        if(hasMedia()) {
            body = this.getThumbnailBase64();
        } else {
            body = this.getBody();
        }

        ArrayList<String> receivers = new ArrayList<>();

        // Group messages address each joined member, looked up on the default Realm, by getPhoto()
        // value; one-to-one messages go to the single receiver, which must be set.
        if(isGroupMessage()) {
            for(GroupMember aMember : GroupMember.findJoinedMembers(getGroup().getGroupId(),  null)) {
                receivers.add(aMember.getUser().getPhoto());
            }
        } else {
            receivers.add(getReceiver().getPhoto());
        }

        JSONObject jsonMsg = new JSONObject();

        try {
            jsonMsg.put("msgId", this.getMessageId());
            jsonMsg.put("msgBody", body);
            jsonMsg.put("senderId", this.getSender().getPhoto());
            jsonMsg.put("receiverIds", new JSONArray(receivers));
            // msgBodyPush is the formatted form of the same body, so for media it is built from
            // the thumbnail string.
            jsonMsg.put("msgBodyPush", DialogUtils.formatText(body));
            jsonMsg.put("isGroupMsg", this.isGroupMessage());
            jsonMsg.put("unSent", this.isUnsent());
            jsonMsg.put("msgType", String.valueOf(this.getMessageType()));
            // The push carries the own contact's decoded status as the sender's display name.
            jsonMsg.put("userNamePush", Contact2.findOwnContact((Realm)null).getDecodedStatus());
            // msgTime is the seen date in milliseconds, as a string, the same timestamp
            // insertMessage took from receivedAt.
            jsonMsg.put("msgTime", String.valueOf(this.getSeenDate().getTime()));

            if(isGroupMessage()) {
                jsonMsg.put("groupId", getGroup().getGroupId());
                jsonMsg.put("groupNamePush", getGroup().getGroupName());
            }

        } catch (JSONException e) {
            // A JSON error only prints the stack trace; the object is returned with whatever keys
            // were put before it.
            e.printStackTrace();
        }

        return jsonMsg;
    }

    /*
        Factory Methods
     */

    public ChatMessage createFromMediaMessage(MessageModel aModel, Realm realm) {

        // For a group the model's group id becomes the receiver; otherwise the receiver is the own
        // contact's getPhoto() value, so a one-to-one media message is stored as addressed to this
        // user.
        String sender = aModel.isGroup() ? aModel.getGroupId() : Contact2.findOwnContact((Realm)null).getPhoto();
        String contents = aModel.getBody();

        // Media arrives base64-encoded in the body; it is decoded, saved, and the location
        // saveMedia returns replaces the body, so the stored body is a path. The save always
        // passes the image type, for video too.
        if(aModel.hasMedia()) {
            byte[] decodedContents = Base64.decode(aModel.getBody(), Base64.DEFAULT);

            contents = MediaStorage.saveMedia(decodedContents, aModel.getMessageId(), aModel.getSender(), ProtocolCodes.MessageType.MBMessageTypeImage, true);
        }

        // The new row starts with sent and delivered false; the model's sentDate becomes the
        // receivedAt value that insertMessage turns into the seen date.
        return createMessage(aModel.getMessageId(), contents, aModel.getSentDate(), null, aModel.getSender(), sender, aModel.getFileLocation(), aModel.getMessageType(), false, false, aModel.isEdited(), aModel.isGroup(), aModel.isUnsent(), aModel.getDateCreated(), realm);
    }

    public ChatMessage createFromGroupUpdate(UpdateModel aModel, Realm realm) {
        String senderNumber = aModel.getSenderNumber();
        ProtocolCodes.MessageType messageType = null;

        ProtocolCodes.UpdateType updateType = ProtocolCodes.UpdateType.fromInt(aModel.getUpdateType());

        // Only MTSUpdateImage and MTSUpdateName map to a message type. Any other update type
        // leaves messageType null, and no message is created for it.
        if (updateType == ProtocolCodes.UpdateType.MTSUpdateImage) {
            messageType = ProtocolCodes.MessageType.MBMessageTypeGroupIconUpdate;
        } else if(updateType == ProtocolCodes.UpdateType.MTSUpdateName) {
            messageType = ProtocolCodes.MessageType.MBMessageTypeGroupNameChanged;
        }

        if (messageType == null) {
            return null;
        }


        // The text comes from the sender's membership in the group, so a sender that is not a
        // member yields an empty body.
        String body = describeGroupEvent(senderNumber, aModel.getGroupId(), messageType, realm);

        // Update messages are always stored as group messages with no media path.
        return  createMessage(aModel.getMessageId(), body, aModel.getSentDate(), null, senderNumber, aModel.getGroupId(), "", messageType, false, false, false, true, false, aModel.getDateCreated(), realm);
    }

    public ChatMessage createFromGroupEvent(StatusModel aModel, ProtocolCodes.MessageType messageType, Realm realm) {
        String subject = "";

        // For the two admin statuses and the owner change the affected user is the subject; any
        // other status uses the sender number. The subject is both the text's subject and the
        // stored sender.
        if(aModel.getStatus() == ProtocolCodes.MessageStatus.MBMessageStatusGroupAdminAdded) {
            subject = aModel.getAffectedUser();
        } else if(aModel.getStatus() == ProtocolCodes.MessageStatus.MBMessageStatusGroupAdminRemoved) {
            subject = aModel.getAffectedUser();
        } else if(aModel.getStatus() == ProtocolCodes.MessageStatus.MBMessageStatusGroupOwnerChanged) {
            subject = aModel.getAffectedUser();
        } else {
            subject = aModel.getSenderNumber();
        }

        String body = describeGroupEvent(subject, aModel.getGroupId(), messageType, realm);

        // An empty messageId falls back to the model's alternate id as primary key.
        return createMessage(aModel.getMessageId().isEmpty() ? aModel.getAlternateId() : aModel.getMessageId(), body, aModel.getSentDate(), null,
                            subject, aModel.getGroupId(),  "",  messageType, false, false, false,
                            aModel.isGroup(), false, aModel.getDateCreated(), realm);

    }

    /**
     * Reads getMsgType directly, which returns the same field as getMessageType; the twelve group
     * event types listed give true.
     */
    public boolean isGroupEvent() {
        boolean isEvent = false;
        ProtocolCodes.MessageType messageType = ProtocolCodes.MessageType.fromInt(getMsgType());

        switch (messageType) {
            case MBMessageTypeGroupAdminAdded:
            case MBMessageTypeGroupAdminRemoved:
            case MBMessageTypeGroupCreated:
            case MBMessageTypeGroupDeclined:
            case MBMessageTypeGroupForcedLeft:
            case MBMessageTypeGroupIconUpdate:
            case MBMessageTypeGroupJoined:
            case MBMessageTypeGroupLeft:
            case MBMessageTypeGroupNameChanged:
            case MBMessageTypeGroupOwnerChanged:
            case MBMessageTypeGroupDeleted:
            case MBMessageTypeGroupUserInvited:
                isEvent = true;
                break;

            default:
                isEvent = false;
                break;
        }

        return isEvent;
    }

    public String getPreviewText() {
        String preview = "";
        ProtocolCodes.MessageType messageType = ProtocolCodes.MessageType.fromInt(getMessageType());

        /**
         *  For group chats
         */

        if(isGroupMessage()) {
            // Group previews prefix a sender only for ordinary messages that are not unsent: "You"
            // for the own user, the display name or status for hidden senders, the getPhoto()
            // value otherwise, e.g. "You: " followed by the image label.
            String senderNumber = null;

            if(!isGroupEvent() && !isUnsent()) {
                if(getSender().isMe()) {
                    senderNumber = "You";
                } else if(getSender().isHidden()) {
                    senderNumber = getSender().getDisplayNameOrStatus();
                } else {
                    senderNumber = getSender().getPhoto();
                }

                switch (messageType){

                    case MBMessageTypeImage:
                        preview = String.format("%s: %s", senderNumber, "\uD83D\uDCF7 image");
                        break;
                    case MBMessageTypeVideo:
                        preview = String.format("%s: %s", senderNumber, "\uD83D\uDCF9 video");
                        break;
                    case MBMessageTypeAudio:
                        preview = String.format("%s: %s", senderNumber, "\uD83C\uDF99 voice message");
                        break;
                    case MBMessageTypeLocation:
                        preview = String.format("%s: %s", senderNumber, "\uD83D\uDCCD location");
                        break;
                    default:
                        preview = String.format("%s: %s", senderNumber, getBody());
                        break;
                }
            } else {
                // Group events and unsent messages show the stored body with no sender prefix.
                preview = getBody();
            }

        } else {

            // One-to-one previews never add a sender; unsent messages show the body, and media
            // types show only their label.
            if(isUnsent()) {
                preview = getBody();
            } else {
                switch (messageType) {
                    case MBMessageTypeImage:
                        preview = "\uD83D\uDCF7 image";
                        break;
                    case MBMessageTypeVideo:
                        preview = "\uD83D\uDCF9 video";
                        break;
                    case MBMessageTypeAudio:
                        preview = "\uD83C\uDF99 voice message";
                        break;
                    case MBMessageTypeLocation:
                        preview = "\uD83D\uDCCD location";
                        break;
                    default:
                        preview = getBody();
                        break;
                }
            }
        }

        return DialogUtils.formatText(preview);
    }

    /**
     * Same labels as the one-to-one preview, but with no unsent check and no formatText.
     */
    public String getMediaLabel() {
        String label = "";
        ProtocolCodes.MessageType messageType = ProtocolCodes.MessageType.fromInt(getMessageType());

        switch (messageType) {
            case MBMessageTypeImage:
                label = "\uD83D\uDCF7 image";
                break;
            case MBMessageTypeVideo:
                label = "\uD83D\uDCF9 video";
                break;
            case MBMessageTypeAudio:
                label = "\uD83C\uDF99 voice message";
                break;
            case MBMessageTypeLocation:
                label = "\uD83D\uDCCD location";
                break;
            default:
                label = this.getBody();
                break;
        }

        return label;
    }

        /*
         *  Group Event Cases
         */

        public static String describeGroupEvent(String senderNumber, String receiverNumber, ProtocolCodes.MessageType messageType, Realm realm) {
            // Stays "" for message types that have no case below.
            String subject = "";

            // receiverNumber is used as a group id here; the member is looked up by the sender
            // number within that group.
            GroupMember member = GroupMember.findMember(senderNumber, receiverNumber, realm);
            Group group = Group.findGroup(receiverNumber, realm);

            // A missing member is logged, and "" is returned for every case that calls
            // member.getUser(), that is all but GroupUserInvited and GroupCreated on a group not
            // yet created.
            if(member == null) {
                Log.d("", "");
                if (messageType != ProtocolCodes.MessageType.MBMessageTypeGroupUserInvited
                        && (messageType != ProtocolCodes.MessageType.MBMessageTypeGroupCreated || group.isGroupCreated())) {
                    return subject;
                }
            }

            // Each case picks a first-person text when the member's user is the current user, else
            // a third-person text with their display name or status, e.g. another member made
            // admin gives that name followed by " is admin now".
            switch (messageType) {
                case MBMessageTypeGroupAdminAdded:
                    subject = member.getUser().isMe() ? "You are admin now" : String.format("%s is admin now", member.getUser().getDisplayNameOrStatus());
                    break;
                case MBMessageTypeGroupAdminRemoved:
                    subject = member.getUser().isMe() ? "You are removed from admin" : String.format("%s has been removed from admin", member.getUser().getDisplayNameOrStatus());
                    break;
                case MBMessageTypeGroupCreated:

                    // A group whose created flag is false gets a retry prompt instead of the
                    // creator line, whatever the member lookup found.
                    if (!group.isGroupCreated()){
                        subject = String.format("Couldn't create. Tap to retry.");
                    }else {
                        subject = member.getUser().isMe() ? String.format("You created group \"%s\"", group.getGroupName()) : String.format("%s created group \"%s\"", member.getUser().getDisplayNameOrStatus() , group.getGroupName());
                    }
                    break;
                case MBMessageTypeGroupDeclined:
                    subject = member.getUser().isMe() ? "You declined to join this group" : String.format("%s has declined to join this group", member.getUser().getDisplayNameOrStatus());
                    break;
                case MBMessageTypeGroupForcedLeft:
                    subject = member.getUser().isMe() ? "You are removed" : String.format("%s has been removed", member.getUser().getDisplayNameOrStatus());
                    break;
                case MBMessageTypeGroupLeft:
                    subject = member.getUser().isMe() ? "You left" : String.format("%s has left", member.getUser().getDisplayNameOrStatus());
                    break;
                case MBMessageTypeGroupNameChanged:
                    subject = member.getUser().isMe() ? "You updated group name" : String.format("%s has updated group name", member.getUser().getDisplayNameOrStatus());
                    break;
                case MBMessageTypeGroupJoined:
                    subject = member.getUser().isMe() ? "You joined" : String.format("%s has joined", member.getUser().getDisplayNameOrStatus());
                    break;
                case MBMessageTypeGroupIconUpdate:
                    subject = member.getUser().isMe() ? "You updated group icon" : String.format("%s has updated group icon", member.getUser().getDisplayNameOrStatus());
                    break;
                case MBMessageTypeGroupOwnerChanged:
                    subject = member.getUser().isMe() ? "You are owner now" : String.format("%s is owner now", member.getUser().getDisplayNameOrStatus());
                    break;
                case MBMessageTypeGroupDeleted:
                    subject = member.getUser().isMe() ? "Group is deleted by you" : String.format("Group is deleted by %s", member.getUser().getDisplayNameOrStatus());
                    break;
                // No break here, so control falls into the empty default and the invite text is
                // returned unchanged.
                case MBMessageTypeGroupUserInvited:
                    subject = "You are invited";
                default:
                    break;
            }

            return subject;
        }

        /**
         * showBase64 chooses the thumbnail or the stored path for media bodies; text bodies are
         * always sent as stored.
         */
        public JSONObject toJson(boolean showBase64) {
            JSONObject jsonMsg = new JSONObject();

            try {
                jsonMsg.put("msgId", this.getMessageId());
                // The dates are put as Date objects rather than numbers, so serialization writes
                // their string form.
                jsonMsg.put("dateCreated", getDateCreated());
                jsonMsg.put("sentDateTime", getSentDate());
                jsonMsg.put("receiveDateTime", getReceiveDate());
                jsonMsg.put("seenDate", getSeenDate());
                jsonMsg.put("senderId", this.getSender().getPhoto());
                jsonMsg.put("messageType", getMessageType());
                jsonMsg.put("isSent", this.isSent());
                jsonMsg.put("isDelivered", isDelivered());
                jsonMsg.put("isSeen", isSeen());

                if(hasMedia() && showBase64) {
                    jsonMsg.put("msgBody", this.getThumbnailBase64());
                } else {
                    jsonMsg.put("msgBody", this.getBody());
                }


                // Unlike toPushJson, the group flag is the string "YES" or "NO", and a group
                // message names its group id as the single receiver.
                if(isGroupMessage()) {
                    jsonMsg.put("receiverId", this.getGroup().getGroupId());
                    jsonMsg.put("isGroupMsg", "YES");
                } else {
                    jsonMsg.put("receiverId", this.getReceiver().getPhoto());
                    jsonMsg.put("isGroupMsg", "NO");
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonMsg;

        }

    /**
     * Raw field getters; the public wrappers above read every stored value through these.
     */
    public long getCreationDate() {
        return creationDate;
    }

    public long getReceiveDateValue() {
        return receiveDate;
    }

    public long getSentDateValue() {
        return sentDate;
    }

    public long getSeenDateValue() {
        return seenDate;
    }

    public boolean isDeliveredValue() {
        return delivered;
    }

    public boolean isReceivedValue() {
        return received;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isSeenValue() {
        return seen;
    }

    public boolean isStarred() {
        return starred;
    }

    public boolean isSentValue() {
        return sent;
    }

    public boolean isUnsentValue() {
        return unsent;
    }

    public void setChangeListener(CallLog.ChangeListener aListener) {
        changeListener = aListener;
    }

    public boolean isSentReceiptsEnabledValue() {
        return sentReceiptsEnabled;
    }

    public boolean isEditedValue() {
        return edited;
    }

    public boolean isGroupMessageValue() {
        return groupMessage;
    }

    public long getLocalIdValue() {
        return localId;
    }

    public String getFileNameValue() {
        return fileName;
    }

    public String getMediaPathValue() {
        return mediaPath;
    }

    public String getBodyValue() {
        return body;
    }

    public String getThumbnailPathValue() {
        return thumbnailPath;
    }

    public String getRemoteUrlValue() {
        return remoteUrl;
    }

    public String getMessageIdValue() {
        return messageId;
    }

    /**
     * Read by getMessageType and by isGroupEvent.
     */
    public int getMsgType() {
        return msgType;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Contact2 getSenderValue() {
        return sender;
    }

    public Contact2 getReceiverValue() {
        return receiver;
    }

    public Group getReceiverGroup() {
        return receiverGroup;
    }

    public CallLog.ChangeListener getChangeListener() {
        return changeListener;
    }

    /**
     * The store methods assign fields directly; on a managed object each call must run inside a
     * write transaction on its Realm.
     */
    public void storeMessageType(int arg) {
        this.msgType = arg;
    }

    public void storeGroup(Group arg) {
        this.receiverGroup = arg;
    }

    public void storeSender(Contact2 arg) {
        this.sender = arg;
    }

    public void storeReceiver(Contact2 arg) {
        this.receiver = arg;
    }

    public void storeDateCreated(long arg) {
        this.creationDate = arg;
    }

    public void storeFileName(String arg) {
        this.fileName = arg;
    }

    public void storeReceiveDate(long arg) {
        this.receiveDate = arg;
    }

    public void storeMediaPath(String arg) {
        this.mediaPath = arg;
    }

    public void storeBody(String arg) {
        this.body = arg;
    }

    public void storeThumbnailPath(String arg) {
        this.thumbnailPath = arg;
    }

    public void storeSentDate(long arg) {
        this.sentDate = arg;
    }

    public void storeSeenDate(long arg) {
        this.seenDate = arg;
    }

    public void storeLocalId(long arg) {
        this.localId = arg;
    }

    public void storeRemoteUrl(String arg) {
        this.remoteUrl = arg;
    }

    public void storeDelivered(boolean arg) {
        this.delivered = arg;
    }

    public void storeReceived(boolean arg) {
        this.received = arg;
    }

    public void storeSeen(boolean arg) {
        this.seen = arg;
    }

    public void storeStarred(boolean arg) {
        this.starred = arg;
    }

    public void storeSent(boolean arg) {
        this.sent = arg;
    }

    public void storeUnsent(boolean arg) {
        this.unsent = arg;
    }

    public void storeSentReceiptsEnabled(boolean arg) {
        this.sentReceiptsEnabled = arg;
    }

    public void storeEdited(boolean arg) {
        this.edited = arg;
    }

    public void storeGroupMessage(boolean arg) {
        this.groupMessage = arg;
    }

    // Members ring callers use.
    public boolean isDeleted() { return isUnsent(); }

    /** No video flag is stored with a missed call. */
    public boolean isVideoCall() { return false; }
}
