/*
 * Turns picked files, gallery or camera media, contacts, places and typed text into outgoing chat
 * messages. Entry points check size limits, read bytes off the main thread with AsyncTask or
 * FileBytesLoader, and build a ChatMessage through buildMessage or buildAttachmentMessage; both
 * copy reply or story-reply fields and then fill every field through buildOutgoingMessage.
 * saveMessageInTransaction or saveMessagesInTransaction writes the messages in an async Realm
 * transaction and reads them back on the calling thread. Only then is the saved Message passed to
 * a SendCallback, MessageSyncManager or UploadManager. A single picked image, GIF or video goes to
 * an editor or trimmer first and is not sent here.
 */
package com.soldanix.zapbuddy.ChatWindow;

import app.model.Group;
import app.model.Message;
import app.model.ChatThread;
import app.model.Contact2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.soldanix.zapbuddy.AppUtilities.FileUtils;
import com.soldanix.zapbuddy.AppUtilities.MediaUtils;
import com.soldanix.zapbuddy.AppUtilities.MediaValidator;
import com.soldanix.zapbuddy.AppUtilities.TextSanitizer;
import com.soldanix.zapbuddy.AttachmentLocation.LocationData;
import com.soldanix.zapbuddy.AttachmentLocation.PlacePickerActivity;
import com.soldanix.zapbuddy.ChatWindow.MultimediaClasses.VideoTrimmerActivity;
import com.soldanix.zapbuddy.MediaPicker.Media;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.components.AsyncResult;
import com.soldanix.zapbuddy.components.SettableAsyncResult;
import com.soldanix.zapbuddy.components.FileBytesLoader;
import com.soldanix.zapbuddy.bluetooth.UploadManager;
import com.soldanix.zapbuddy.listeners.UriCallback;
import com.soldanix.zapbuddy.model.ChatMessage;
import com.soldanix.zapbuddy.protocol.MessageTypes.MessageType;
import com.soldanix.zapbuddy.protocol.MessageTypes.StoryType;
import com.soldanix.zapbuddy.sync.AppPreferences;
import com.soldanix.zapbuddy.bluetooth.MessageSyncManager;
import com.soldanix.zapbuddy.sync.ContactsSync;
import com.soldanix.zapbuddy.sync.MediaFiles;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Static helpers for building, saving and sending media, text and location attachments.
 * Messages are saved in an asynchronous Realm transaction before they are handed on.
 */
public class ChatAttachmentSender {

    /**
     * Tag used by every Log.w call in this class; it is the only field, so the helpers share no
     * other state here.
     */
    private static final String logTag = "d";

    // -------------------------------------------------------------------------
    // Queue management
    // -------------------------------------------------------------------------

    public static void cancelPending() {
        // Only asks the ContactsSync singleton to schedule a sync; no queue in this class is
        // touched.
        ContactsSync.getInstance().scheduleSync();
    }

    // -------------------------------------------------------------------------
    // Picked file (generated name)
    // -------------------------------------------------------------------------

    @SuppressLint("StaticFieldLeak")
    public static void sendDocumentFromIntent(Activity activity, Intent data, ChatMessage reply, Group group, Contact2 user, SendCallback callback) {
        // A null result intent returns with no toast, so nothing is read or sent.
        if (data == null) { return; }
        // The size check runs on the picked uri before any bytes are read, and it uses the
        // validator's audio limit. An oversized file shows a toast and the method ends.
        if (!MediaValidator.create().isUnderAudioLimit(activity, data.getData())) {
            Toast.makeText(activity, R.string.ChatView_attachment_exceeds_size_limits, Toast.LENGTH_SHORT).show();
            return;
        }
        // doInBackground reads the uri on a worker thread and onPostExecute runs on the main
        // thread, where the toast is shown and the save begins. The anonymous task keeps activity
        // and data alive until it finishes.
        new AsyncTask<Void, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Void... voids) { return readBytes(voids); }

            @Override
            protected void onPostExecute(byte[] bytes) { sendLoadedBytes(bytes); }

            // Any read error is logged and turned into null, so the send step does nothing and the
            // user sees no toast.
            protected byte[] readBytes(Void... voids) {
                try {
                    return MediaFiles.readUriBytes(activity, data.getData());
                } catch (Exception error) {
                    Log.w(logTag, error);
                    return null;
                }
            }

            protected void sendLoadedBytes(byte[] bytes) {
                if (bytes == null) { return; }
                Uri uri = data.getData();
                // The extension is taken from the content provider's display name, not from the
                // uri path, because content uris often carry no file name.
                String ext = MediaUtils.getFileExtension(FileUtils.getDisplayName(activity, uri));
                if (!TextUtils.isEmpty(ext)) {
                    // The stored name is a generated MTSMT24 name plus the original extension, so
                    // the picked file's own name is dropped; size and body are sent empty.
                    String fileName = FileUtils.fileNameForMediaType(MessageType.MTSMT24) + "." + ext;
                    sendBytesMessageWithCallback(bytes, fileName, "", "", reply, MessageType.MTSMT24, group, user, callback);
                } else {
                    // With no extension the bytes already read are discarded and only an
                    // invalid-file toast is shown.
                    Toast.makeText(activity, R.string.ChatView_attachment_file_invalid, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    // -------------------------------------------------------------------------
    // Picked file (original name and size)
    // -------------------------------------------------------------------------

    @SuppressLint("StaticFieldLeak")
    public static void sendFileFromIntent(Activity activity, Intent data, ChatMessage reply, Group group, Contact2 user, SendCallback callback) {
        if (data == null) { return; }
        // The same flow as sendDocumentFromIntent, but the gate is the validator's video limit.
        if (!MediaValidator.create().isUnderVideoLimit(activity, data.getData())) {
            Toast.makeText(activity, R.string.ChatView_attachment_exceeds_size_limits, Toast.LENGTH_SHORT).show();
            return;
        }
        new AsyncTask<Void, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Void... voids) { return readBytes(voids); }

            @Override
            protected void onPostExecute(byte[] bytes) { sendLoadedBytes(bytes); }

            protected byte[] readBytes(Void... voids) {
                try {
                    return MediaFiles.readUriBytes(activity, data.getData());
                } catch (Exception error) {
                    Log.w(logTag, error);
                    return null;
                }
            }

            protected void sendLoadedBytes(byte[] bytes) {
                if (bytes == null) { return; }
                Uri uri = data.getData();
                // Here the display name, trimmed, becomes the file name, unlike the generated name
                // used on the MTSMT24 path.
                String fileName = FileUtils.getDisplayName(activity, uri).trim();
                String sizeStr = String.valueOf(FileUtils.getContentSize(activity, uri));
                // The size is passed as text, with "0" used when its string form is empty, and the
                // message goes out as MTSMT25.
                sendBytesMessageWithCallback(bytes, fileName, TextUtils.isEmpty(sizeStr) ? "0" : sizeStr, "", reply, MessageType.MTSMT25, group, user, callback);
            }
        }.execute();
    }

    // -------------------------------------------------------------------------
    // Contact
    // -------------------------------------------------------------------------

    public static void openContactShareEditor(Activity activity, Intent data, int requestCode) {
        // A null intent is ignored. Otherwise the picked contact uri becomes the editor's data and
        // the editor's result comes back to activity under requestCode.
        if (data == null) { return; }
        Intent intent = new Intent(activity, MTSContactShareEditActivity.class);
        intent.setData(data.getData());
        activity.startActivityForResult(intent, requestCode);
    }

    public static void sendContactFromIntent(Intent data, ChatMessage reply, Group group, Contact2 user, SendCallback callback) {
        // Precondition: data must not be null, since unlike the other entry points this one does
        // not check it. The "contacts" string extra becomes the message body as it is.
        String vCard = data.getStringExtra("contacts");
        // The message is sent as MTSMT23 with no preview fields and no thumbnail.
        sendAttachmentMessage(vCard, MessageType.MTSMT23, "", "", "", "", null, reply, group, user, callback);
    }

    // -------------------------------------------------------------------------
    // Media picker → (route to editor or send directly)
    // -------------------------------------------------------------------------

    public static void sendMediaFromFragment(Fragment fragment, Intent data, ChatMessage reply, Group group, Contact2 user, int requestCode, UriCallback callback, SendCallback sendCallback) {
        // Unlike sendMediaFromActivity, an intent that carries only a data uri and no "media" list
        // is ignored here.
        if (data == null) { return; }
        ArrayList<Media> mediaList = data.getParcelableArrayListExtra("media");
        if (mediaList == null) { return; }
        try {
            // Exactly one item is routed to an editor or trimmer. Zero or several items go to
            // sendMediaList, and an empty list sends nothing because its loop never runs.
            if (mediaList.size() == 1) {
                Media media = mediaList.get(0);
                String mime = MediaUtils.getMimeType(fragment.getActivity(), media.getUri());
                // GIF is tested before the general image check, so a GIF takes the GIF editor path
                // even if isImageMime would also accept it.
                if (MediaUtils.isGifMime(mime)) {
                    openGifPicker(fragment, media.getUri(), requestCode);
                } else if (MediaUtils.isImageMime(mime)) {
                    openJpegEditor(fragment, media.getUri(), requestCode, false);
                } else if (MediaUtils.isVideoMime(mime)) {
                    // The trimmed video is returned through the UriCallback, not through
                    // requestCode. A single item of any other MIME type is silently ignored.
                    VideoTrimmerActivity.launchWithCallback(callback, media.getUri(), false, fragment.getActivity());
                }
            } else {
                // Several picks skip the editors, so they are sent without cropping or trimming.
                sendMediaList(fragment.getActivity(), mediaList, reply, group, user, sendCallback);
            }
        } catch (Exception e) {
            Log.w(logTag, e);
            // getActivity() returns null once the fragment is detached, so in that case the toast
            // is skipped and the error is only logged.
            if (fragment.getActivity() != null) {
                Toast.makeText(fragment.getActivity(), R.string.ChatView_attachment_file_invalid, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * One item opens the GIF editor, JPEG editor or trimmer instead of sending. Other counts are
     * sent directly through sendMediaList. Any exception here is logged and shown as a toast.
     */
    public static void sendMediaFromActivity(Activity activity, Intent data, ChatMessage reply, Group group, Contact2 user, int requestCode, UriCallback callback, SendCallback sendCallback) {
        if (data == null) { return; }
        ArrayList<Media> mediaList = data.getParcelableArrayListExtra("media");
        // A camera capture returns its file as the intent's data instead of a picked list.
        if (mediaList == null && data.getData() != null) { mediaList = new ArrayList<>(); mediaList.add(new Media(data.getData())); }
        // If there is neither a media list nor a data uri, nothing happens.
        if (mediaList == null) { return; }
        try {
            if (mediaList.size() == 1) {
                Media media = mediaList.get(0);
                // MIME routing matches sendMediaFromFragment, but the editor results return to
                // this activity rather than to a fragment.
                String mime = MediaUtils.getMimeType(activity, media.getUri());
                if (MediaUtils.isGifMime(mime)) {
                    openGifPicker(activity, media.getUri(), requestCode);
                } else if (MediaUtils.isImageMime(mime)) {
                    openJpegEditor(activity, media.getUri(), requestCode, false);
                } else if (MediaUtils.isVideoMime(mime)) {
                    VideoTrimmerActivity.launchWithCallback(callback, media.getUri(), false, activity);
                }
            } else {
                // Several items are sent at once, without editing, through the shared batch path.
                sendMediaList(activity, mediaList, reply, group, user, sendCallback);
            }
        } catch (Exception e) {
            Log.w(logTag, e);
            Toast.makeText(activity, R.string.ChatView_attachment_file_invalid, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Routes a batch of media items to the appropriate send path (GIF, image, video).
     */
    public static void sendMediaList(Activity activity, List<Media> mediaUris, ChatMessage reply, Group group, Contact2 user, SendCallback callback) {
        // This validator is reused for each video size check and each FileBytesLoader call in the
        // loop. The sticker check below builds its own validator.
        MediaValidator validator = MediaValidator.create();
        // Each item is saved and sent as its own message. A failure on one item is shown as a
        // toast and the rest of the batch still goes out, and items that are not GIF, image or
        // video are skipped.
        for (Media media : mediaUris) {
            try {
                String mime = MediaUtils.getMimeType(activity, media.getUri());
                if (MediaUtils.isGifMime(mime)) {
                    // GIF bytes are read on the calling thread. Only non-sticker images
                    // go through FileBytesLoader with the validator.
                    byte[] bytes = MediaFiles.readUriBytes(activity, media.getUri());
                    // An empty file name makes buildMessage generate one for storage. GIFs are
                    // sent as MTSMT21 with no size check at this step.
                    sendBytesMessageWithCallback(bytes, "", "", "", reply, MessageType.MTSMT21, group, user, callback);
                } else if (MediaUtils.isImageMime(mime)) {
                    // Images that pass isValidSticker are read directly and sent as MTSMT2, which
                    // bypasses FileBytesLoader and its validator.
                    if (MediaValidator.create().isValidSticker(activity, media.getUri())) {
                        byte[] bytes = MediaFiles.readUriBytes(activity, media.getUri());
                        sendBytesMessageWithCallback(bytes, "", "", "", reply, MessageType.MTSMT2, group, user, callback);
                    } else {
                        // Other images load asynchronously, so the loop goes on before they finish
                        // and their messages may be saved after later items. A load failure is
                        // only logged, with no toast.
                        FileBytesLoader.load(activity, media.getUri(), validator)
                                .addListener(new AsyncResult.FutureListener<byte[]>() {
                                    @Override
                                    public void onSuccess(byte[] result) {
                                        sendBytesMessageWithCallback(result, "", "", "", reply, MessageType.MTSMT2, group, user, callback);
                                    }
                                    @Override
                                    public void onFailure(ExecutionException error) {
                                        Log.w(logTag, error);
                                    }
                                });
                    }
                } else if (MediaUtils.isVideoMime(mime)) {
                    // An oversized video shows a toast and continue skips just that item, leaving
                    // the rest of the batch to go out.
                    if (!validator.isUnderVideoLimit(activity, media.getUri())) {
                        Toast.makeText(activity, R.string.ChatView_attachment_exceeds_size_limits, Toast.LENGTH_SHORT).show();
                        continue;
                    }
                    // Each video gets its own AsyncTask. Its bytes are read off the main thread
                    // and saved when onPostExecute runs.
                    new AsyncTask<Void, Void, byte[]>() {
                        @Override
                        protected byte[] doInBackground(Void... voids) {
                            try {
                                return MediaFiles.readUriBytes(activity, media.getUri());
                            } catch (Exception error) {
                                Log.w(logTag, error);
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(byte[] bytes) {
                            // A failed video read was already logged in doInBackground, and here
                            // it is dropped without a toast.
                            if (bytes == null) { return; }
                            sendBytesMessageWithCallback(bytes, "", "", "", reply, MessageType.MTSMT3, group, user, callback);
                        }
                    }.execute();
                }
            } catch (Exception e) {
                // Only errors thrown while handling this item right away, such as the MIME lookup,
                // a GIF or sticker read, or starting the task, reach this catch. Failures in the
                // async loads never get here.
                Log.w(logTag, e);
                Toast.makeText(activity, R.string.ChatView_attachment_file_invalid, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // -------------------------------------------------------------------------
    // Location
    // -------------------------------------------------------------------------

    public static void sendLocationFromIntent(Intent data, ChatMessage reply, Group group, Contact2 user, SendCallback callback) {
        if (data == null) { return; }
        // The place picked in PlacePickerActivity is read from the result intent and wrapped in
        // LocationData to get its coordinates.
        LocationData place = new LocationData(PlacePickerActivity.getPlace(data));
        double lat = place.getLocation().latitude;
        double lng = place.getLocation().longitude;
        // %s formats each double with Double.toString, so the body is locale-independent text such
        // as "48.8584,2.2945" for latitude 48.8584 and longitude 2.2945. It is sent as MTSMT5.
        sendAttachmentMessage(String.format("%s,%s", lat, lng), MessageType.MTSMT5, "", "", "", "", null, reply, group, user, callback);
    }

    // -------------------------------------------------------------------------
    // Image editor
    // -------------------------------------------------------------------------

    public static void openGifPicker(Activity activity, Uri uri, int requestCode) {
        // A null uri returns quietly. The image size limit is checked before the editor opens, and
        // an oversized GIF shows a toast instead.
        if (uri == null) { return; }
        if (MediaValidator.create().isUnderImageLimit(activity, uri)) {
            Intent intent = buildImageEditorIntent(activity, uri, "image/gif", false);
            activity.startActivityForResult(intent, requestCode);
        } else {
            Toast.makeText(activity, R.string.ChatView_attachment_exceeds_size_limits, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This fragment variant calls fragment.startActivityForResult, so the editor's result goes to
     * the fragment's onActivityResult and not to the host activity's.
     */
    public static void openGifPicker(Fragment fragment, Uri uri, int requestCode) {
        if (uri == null) { return; }
        if (MediaValidator.create().isUnderImageLimit(fragment.getActivity(), uri)) {
            Intent intent = buildImageEditorIntent(fragment.getActivity(), uri, "image/gif", false);
            fragment.startActivityForResult(intent, requestCode);
        } else {
            Toast.makeText(fragment.getActivity(), R.string.ChatView_attachment_exceeds_size_limits, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike openGifPicker, there is no null or size check here. isTemp is passed on to the editor
     * as its "sourceType" extra.
     */
    public static void openJpegEditor(Activity activity, Uri uri, int requestCode, boolean isTemp) {
        Intent intent = buildImageEditorIntent(activity, uri, "image/jpeg", isTemp);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openJpegEditor(Fragment fragment, Uri uri, int requestCode, boolean isTemp) {
        // Same as the activity variant, but the result returns to the fragment.
        // fragment.getActivity() must be non-null to build the intent.
        Intent intent = buildImageEditorIntent(fragment.getActivity(), uri, "image/jpeg", isTemp);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * The extra keys "selectedUri", "sourceType" and "mimeType" must match what
     * ImageEditingActivity reads. "sourceType" carries the isTempUri boolean, not a type name.
     */
    private static Intent buildImageEditorIntent(Activity activity, Uri uri, String mimeType, boolean isTempUri) {
        Intent intent = new Intent(activity, ImageEditingActivity.class);
        intent.putExtra("selectedUri", uri);
        intent.putExtra("sourceType", isTempUri);
        intent.putExtra("mimeType", mimeType);
        return intent;
    }

    // -------------------------------------------------------------------------
    // Message builders
    // -------------------------------------------------------------------------

    /**
     * Builds a plain-text ChatMessage domain object (no persistence).
     */
    public static ChatMessage buildTextMessage(String body, Group group, Contact2 user, MessageType type) {
        // Nothing is saved and no file is written, because with empty URL fields and a null
        // thumbnail buildAttachmentMessage stores no preview image. A message id from
        // AppPreferences is still used up.
        return buildAttachmentMessage(body, type, "", "", "", "", null, null, group, user);
    }

    // -------------------------------------------------------------------------
    // Save methods
    // -------------------------------------------------------------------------

    /**
     * Saves a list of ChatMessages in an asynchronous Realm transaction, then hands them to the chat handler.
     */
    public static AsyncResult<Boolean> saveMessages(ArrayList<ChatMessage> messages) {
        // The result is returned at once and filled in later, once the Realm transaction's success
        // or error callback runs on the calling thread.
        SettableAsyncResult<Boolean> result = new SettableAsyncResult<>();
        // The result is set to true only after every message is stored and handed to ChatHandler.
        // On failure it is set to false.
        saveMessagesInTransaction(messages).addListener(new AsyncResult.FutureListener<ArrayList<Message>>() {
            @Override
            public void onSuccess(ArrayList<Message> saved) {
                // saveMessagesInTransaction sets null only from its error callback, so null here
                // means the transaction failed and nothing is handed on.
                if (saved == null) {
                    result.set(false);
                    return;
                }
                // Hand-off happens only after the commit, and it uses the Message records read
                // back from Realm rather than the ChatMessage inputs.
                MessageSyncManager.sendMessagesInBatches(saved);
                result.set(true);
            }
            @Override
            public void onFailure(ExecutionException error) { result.set(false); }
        });
        return result;
    }

    /**
     * Persists raw bytes as a media message, then sends it.
     */
    public static void sendBytesMessage(byte[] bytes, String fileName, String fileSize, String msgBody, ChatMessage reply, MessageType type, Group group, Contact2 user) {
        // buildMessage writes the bytes to storage, and maybe to external storage as well, on the
        // calling thread before the database transaction begins.
        ChatMessage message = buildMessage(bytes, fileName, fileSize, msgBody, reply, type, group, user);
        saveMessageInTransaction(message).addListener(new AsyncResult.FutureListener<Message>() {
            @Override
            public void onSuccess(Message saved) {
                // Saved messages whose isARMessageType is true go straight to MessageSyncManager.
                // All others are queued in UploadManager for upload.
                if (saved.isARMessageType()) {
                    MessageSyncManager.sendMessageToService(saved);
                } else {
                    UploadManager.getInstance().queueMessage(saved);
                }
            }
            @Override
            public void onFailure(ExecutionException error) {}
        });
    }

    /**
     * Persists a media message, then notifies the caller via {@link SendCallback}.
     */
    public static void sendBytesMessageWithCallback(byte[] bytes, String fileName, String fileSize, String msgBody, ChatMessage reply, MessageType type, Group group, Contact2 user, SendCallback callback) {
        // Unlike sendBytesMessage, this does not pass the saved message to UploadManager or
        // MessageSyncManager. It only reports it to the callback, which may be null.
        ChatMessage message = buildMessage(bytes, fileName, fileSize, msgBody, reply, type, group, user);
        saveMessageInTransaction(message).addListener(new AsyncResult.FutureListener<Message>() {
            @Override
            public void onSuccess(Message saved) {
                if (callback != null) {
                    // The reply flag passed on comes from the saved Message, not from the reply
                    // argument.
                    callback.onSent(saved, saved.isReply());
                }
            }
            @Override
            public void onFailure(ExecutionException error) {}
        });
    }

    /**
     * Precondition: either group is non-null, or user is non-null so that its number can be the
     * receiver. A non-null group always wins. Each call uses up one id from
     * AppPreferences.nextMessageId.
     */
    public static ChatMessage buildMessage(byte[] bytes, String fileName, String fileSize, String msgBody, ChatMessage reply, MessageType type, Group group, Contact2 user) {
        boolean isGroup = group != null;
        String senderId = Contact2.getMyUserNumber();
        String receiverId = isGroup ? group.getGroupId() : user.getUserNumber();
        String groupId = isGroup ? group.getGroupId() : "";
        String messageId = AppPreferences.getInstance().nextMessageId();

        // The generated name is used only to store the file. The message's file name field is
        // later set from the sanitized fileName argument, not from safeName.
        String safeName = TextUtils.isEmpty(fileName)
                ? FileUtils.fileNameForMediaType(type)
                : fileName;

        // The returned stored path becomes the message body, because buildOutgoingMessage takes it
        // as its first argument.
        String mediaPath = MediaFiles.saveMedia(bytes, safeName, receiverId, type);
        String externalPath = "";
        // && binds tighter than ||, so this reads (group and archived) or (one-to-one and user
        // auto-saving). In that case the bytes are also written to external storage, except for MTSMT26.
        boolean isMuted = isGroup && group.isArchived() || !isGroup && user.isAutoSaveMedia();
        // An external copy is written only when the condition above holds and the type is not
        // MTSMT26; otherwise externalPath stays empty.
        if (isMuted && type != MessageType.MTSMT26) {
            externalPath = MediaFiles.saveMediaToExternal(bytes, safeName, type);
        }

        String duration = "";
        // Duration is read from the stored file only for MTSMT4, MTSMT3 and MTSMT24, and stays
        // empty for every other type.
        if (type == MessageType.MTSMT4 || type == MessageType.MTSMT3 || type == MessageType.MTSMT24) {
            duration = MediaUtils.getVideoDurationMs(mediaPath);
        }

        // Reply fields
        String replyBody = "";
        // Without a usable reply these defaults are kept: empty strings, MTSMT1 as the quoted type
        // and MTSST1 as the story type.
        String replySenderId = "";
        String replyId = "";
        MessageType replyType = MessageType.MTSMT1;
        boolean isReply = false;
        StoryType storyType = StoryType.MTSST1;
        String storyBody = "";
        String storySenderId = "";
        String storyId = "";
        boolean isStoryReply = false;

        if (reply != null) {
            // A normal reply takes precedence. A reply object with both flags set gets only the
            // reply fields, and the story fields stay at their defaults.
            if (reply.isReply()) {
                isReply = true;
                // When isReplyBodyPlain is true the quoted body is Base64-decoded and written
                // through saveThumbnail under the current millis, and the returned path replaces
                // the body. Bad Base64 throws IllegalArgumentException out of this method.
                replyBody = reply.isReplyBodyPlain()
                        ? MediaFiles.saveThumbnail(Base64.decode(reply.getReplyMessageBody(), Base64.DEFAULT), String.valueOf(System.currentTimeMillis()), receiverId)
                        : reply.getReplyMessageBody();
                replyId = reply.getReplyMessageId();
                replySenderId = reply.getReplyMsgSenderId();
                replyType = reply.getReplyMsgType();
            } else if (reply.isStoryReplyFlag()) {
                isStoryReply = true;
                // Story replies follow the same rule: a body flagged by isReplyStoryPlain is
                // decoded to a file and its path is stored instead.
                storyBody = reply.isReplyStoryPlain()
                        ? MediaFiles.saveThumbnail(Base64.decode(reply.getReplyStoryBody(), Base64.DEFAULT), String.valueOf(System.currentTimeMillis()), receiverId)
                        : reply.getReplyStoryBody();
                storySenderId = reply.getReplyStorySenderId();
                storyType = reply.getReplyStoryType();
                storyId = reply.getReplyStoryId();
            }
        }

        // Argument order matters here. The stored path becomes msgBody, the caller's msgBody
        // becomes mediaText, the sanitized original fileName becomes the file name, and
        // externalPath becomes mediaPath. URL preview fields stay empty.
        return buildOutgoingMessage(mediaPath, msgBody, duration, senderId, receiverId, groupId, messageId, type,
                replyBody, replySenderId, replyId, replyType, isReply,
                "", "", "", "", "",
                TextSanitizer.sanitize(fileName), fileSize, externalPath,
                isGroup, isStoryReply, storyType, storyBody, storySenderId, storyId);
    }

    /**
     * Persists an attachment-only message (e.g. location, contact, text), then notifies the caller.
     */
    public static void sendAttachmentMessage(String mediaPath, MessageType type, String urlTitle, String urlSubtitle, String urlFinalUrl, String urlBody, byte[] thumbnailBytes, ChatMessage reply, Group group, Contact2 user, SendCallback callback) {
        // Here mediaPath is the message body itself, such as a vCard, "lat,lng" or text, and not a
        // file path. Nothing is written except an optional preview thumbnail.
        ChatMessage message = buildAttachmentMessage(mediaPath, type, urlTitle, urlSubtitle, urlFinalUrl, urlBody, thumbnailBytes, reply, group, user);
        saveMessageInTransaction(message).addListener(new AsyncResult.FutureListener<Message>() {
            @Override
            public void onSuccess(Message saved) {
                if (callback != null) {
                    callback.onSent(saved, saved.isReply());
                }
            }
            @Override
            public void onFailure(ExecutionException error) {}
        });
    }

    public static ChatMessage buildAttachmentMessage(String mediaPath, MessageType type, String urlTitle, String urlSubtitle, String urlFinalUrl, String urlBody, byte[] thumbnailBytes, ChatMessage reply, Group group, Contact2 user) {
        // A preview needs both a final URL and a title. For example, a URL with an empty title
        // saves no thumbnail, though all the URL fields are still copied into the message.
        boolean hasUrl = !TextUtils.isEmpty(urlFinalUrl) && !TextUtils.isEmpty(urlTitle);
        boolean isGroup = group != null;
        String senderId = Contact2.getMyUserNumber();
        // Receiver and group ids follow the same rule as buildMessage, so user must be non-null
        // when group is null.
        String receiverId = isGroup ? group.getGroupId() : user.getUserNumber();
        String groupId = isGroup ? group.getGroupId() : "";
        String messageId = AppPreferences.getInstance().nextMessageId();

        // mediaText is always empty for these messages, since the text travels in the body.
        String mediaText = "";
        String replyBody = "";
        String replySenderId = "";
        String replyId = "";
        MessageType replyType = MessageType.MTSMT1;
        boolean isReply = false;
        StoryType storyType = StoryType.MTSST1;
        String storyBody = "";
        String storySenderId = "";
        String storyId = "";
        boolean isStoryReply = false;

        if (reply != null) {
            // Reply handling is the same as in buildMessage: a normal reply wins over a story
            // reply, and bodies flagged as plain are decoded and replaced by a thumbnail path.
            if (reply.isReply()) {
                isReply = true;
                replyBody = reply.isReplyBodyPlain()
                        ? MediaFiles.saveThumbnail(Base64.decode(reply.getReplyMessageBody(), Base64.DEFAULT), String.valueOf(System.currentTimeMillis()), receiverId)
                        : reply.getReplyMessageBody();
                replyId = reply.getReplyMessageId();
                replySenderId = reply.getReplyMsgSenderId();
                replyType = reply.getReplyMsgType();
            } else if (reply.isStoryReplyFlag()) {
                isStoryReply = true;
                storyBody = reply.isReplyStoryPlain()
                        ? MediaFiles.saveThumbnail(Base64.decode(reply.getReplyStoryBody(), Base64.DEFAULT), String.valueOf(System.currentTimeMillis()), receiverId)
                        : reply.getReplyStoryBody();
                storySenderId = reply.getReplyStorySenderId();
                storyType = reply.getReplyStoryType();
                storyId = reply.getReplyStoryId();
            }
        }

        String thumbnailPath = "";
        if (hasUrl && thumbnailBytes != null) {
            // The thumbnail file name is the current millis plus "_preview", written under the
            // receiver id.
            thumbnailPath = MediaFiles.saveThumbnail(thumbnailBytes, System.currentTimeMillis() + "_preview", receiverId);
        }

        // Duration, file name, file size and external path are all empty, because no media file
        // belongs to this message.
        return buildOutgoingMessage(mediaPath, mediaText, "", senderId, receiverId, groupId, messageId, type,
                replyBody, replySenderId, replyId, replyType, isReply,
                urlTitle, urlSubtitle, thumbnailPath, urlFinalUrl, urlBody,
                "", "", "",
                isGroup, isStoryReply, storyType, storyBody, storySenderId, storyId);
    }

    public static void sendTextMessage(CharSequence body, CharSequence urlTitle, CharSequence urlSubtitle, CharSequence urlFinalUrl, CharSequence urlBody, byte[] thumbnailBytes, ChatMessage reply, Group group, Contact2 user, SendCallback callback) {
        // All text parameters must be non-null because toString() is called on each one. A body
        // that is empty after trimming returns with no send and no callback.
        String bodyStr = body.toString().trim();
        if (TextUtils.isEmpty(bodyStr)) { return; }

        // For example, a 6500-char body is cut to 6000 chars, or 5999 if char 6000 is a low
        // surrogate. Both branches sanitize the text, since truncateText sanitizes too.
        String finalBody = bodyStr.length() > 6000
                ? truncateText(bodyStr, 6000)
                : TextSanitizer.sanitize(body.toString().trim());
        // The title is capped at 200 chars and the description at 500, each sanitized. Subtitle
        // and URL are only trimmed, with no cap and no sanitizing.
        String finalTitle = !TextUtils.isEmpty(urlTitle.toString().trim())
                ? (urlTitle.toString().trim().length() > 200
                ? truncateText(urlTitle.toString().trim(), 200)
                : TextSanitizer.sanitize(urlTitle.toString().trim()))
                : "";
        String finalSubtitle = urlSubtitle.toString().trim();
        String finalUrl = urlFinalUrl.toString().trim();
        String finalDescription = !TextUtils.isEmpty(urlBody.toString().trim())
                ? (urlBody.toString().trim().length() > 500
                ? truncateText(urlBody.toString().trim(), 500)
                : TextSanitizer.sanitize(urlBody.toString().trim()))
                : "";

        // Every typed text goes out as MTSMT1, with the body in the message's body field.
        sendAttachmentMessage(finalBody, MessageType.MTSMT1, finalTitle, finalSubtitle, finalUrl, finalDescription, thumbnailBytes, reply, group, user, callback);
    }

    // -------------------------------------------------------------------------
    // Internal save helpers
    // -------------------------------------------------------------------------

    // Cuts the text to maxLength without splitting a surrogate pair.
    public static String truncateText(String text, int maxLength) {
        int end = maxLength;
        // Precondition: text.length() > maxLength, since charAt(maxLength) is read first; all
        // callers pass only longer strings. For maxLength 200 with a low surrogate at index 200,
        // the end moves to 199 so no lone high surrogate is kept.
        if (Character.isLowSurrogate(text.charAt(maxLength)) && maxLength > 0) {
            end = maxLength - 1;
        }
        return TextSanitizer.sanitize(text.substring(0, end));
    }

    private static AsyncResult<ArrayList<Message>> saveMessagesInTransaction(ArrayList<ChatMessage> messages) {
        final SettableAsyncResult<ArrayList<Message>> result = new SettableAsyncResult<>();
        // The Realm is opened on the calling thread, and it is closed in exactly one place: the
        // success callback, the error callback, or the catch if the async call itself throws.
        final Realm realm = Realm.getDefaultInstance();
        try {
            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm database) {
                    // All messages and their thread statuses are written in one transaction, so a
                    // failure stores none of them.
                    for (ChatMessage chat : messages) {
                        Message saved = new Message().saveMessageRequest(chat, database);
                        ChatThread.persistStatus(chat.getSenderId(), chat.getMediaUrl(), chat.getGroupId(), saved, database);
                    }
                }
            }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    ArrayList<Message> saved = new ArrayList<>();
                    for (ChatMessage chat : messages) {
                        // Each message is read again by id on the calling thread's Realm, since
                        // objects written in the background transaction belong to that thread's
                        // Realm.
                        saved.add(Message.findByMessageId(chat.getMsgId(), realm));
                    }
                    result.set(saved);
                    realm.close();
                }
            }, new Realm.Transaction.OnError() {
                @Override
                public void onError(Throwable error) {
                    Log.w(logTag, error);
                    realm.close();
                    // Null is the failure signal that saveMessages turns into false.
                    result.set(null);
                }
            });
        } catch (RuntimeException e) {
            realm.close();
            throw e;
        }
        return result;
    }

    private static AsyncResult<Message> saveMessageInTransaction(ChatMessage message) {
        final SettableAsyncResult<Message> result = new SettableAsyncResult<>();
        // The same open and close rules as saveMessagesInTransaction apply, but for a single
        // message.
        final Realm realm = Realm.getDefaultInstance();
        try {
            // The transaction runs on a background thread, and OnSuccess runs back on the calling
            // thread, so that thread needs a Looper. The error callback only closes the Realm, so
            // if the transaction fails the result is never set and listeners see neither success
            // nor failure.
            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm database) {
                    Message saved = new Message().saveMessageRequest(message, database);
                    // The thread status is written in the same transaction as the message, from
                    // its sender, receiver (the mediaUrl field) and group id.
                    ChatThread.persistStatus(message.getSenderId(), message.getMediaUrl(), message.getGroupId(), saved, database);
                }
            }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    // The result is read back by message id on the calling thread before the Realm
                    // is closed.
                    result.set(Message.findByMessageId(message.getMsgId(), realm));
                    realm.close();
                }
            }, new Realm.Transaction.OnError() {
                @Override
                public void onError(Throwable error) {
                    Log.w(logTag, error);
                    realm.close();
                }
            });
        } catch (RuntimeException e) {
            realm.close();
            throw e;
        }
        return result;
    }

    // -------------------------------------------------------------------------
    // Message object builder
    // -------------------------------------------------------------------------

    private static ChatMessage buildOutgoingMessage(String msgBody, String mediaText, String duration,
                                                     String senderId, String receiverId, String groupId,
                                                     String messageId, MessageType msgType,
                                                     String replyMsgBody, String replySenderId, String replyId,
                                                     MessageType replyMsgType, boolean isReply,
                                                     String urlTitle, String urlSubtitle, String urlThumbnail,
                                                     String urlFinalUrl, String urlBody,
                                                     String fileName, String fileSize, String externalPath,
                                                     boolean isGroup, boolean isStoryReply,
                                                     StoryType replyStoryType, String replyStoryBody,
                                                     String replyStorySenderId, String replyStoryId) {
        // A plain, unmanaged ChatMessage filled from positional arguments. Many of them share the
        // String type, so a swapped argument would compile without error.
        ChatMessage msg = new ChatMessage();
        msg.setMsgBody(msgBody);
        msg.setMediaText(mediaText);
        msg.setDuration(duration);
        msg.setSenderId(senderId);
        // The receiver id is stored in the mediaUrl field, and the save helpers pass getMediaUrl()
        // on to ChatThread.persistStatus.
        msg.setMediaUrl(receiverId);
        msg.setGroupId(groupId);
        msg.setMsgId(messageId);
        // Message and reply types are stored as their getValue() codes, not as enum constants.
        msg.setMsgType(msgType.getValue());
        msg.setReplyMessageBody(replyMsgBody);
        msg.setReplyMsgSenderId(replySenderId);
        msg.setReplyMessageId(replyId);
        msg.setReplyMsgType(replyMsgType.getValue());
        msg.setReply(isReply);
        msg.setUrlPreviewTitle(urlTitle);
        msg.setUrlPreviewSubTitle(urlSubtitle);
        msg.setUrlPreviewImagePath(urlThumbnail);
        msg.setUrlPreviewFinalUrl(urlFinalUrl);
        msg.setUrlPreviewDescription(urlBody);
        msg.setFileName(fileName);
        msg.setFileSize(fileSize);
        // mediaPath holds only the external copy's path, which is empty when no external copy was
        // written.
        msg.setMediaPath(externalPath);
        msg.setGroupMsg(isGroup);
        msg.setStoryReply(isStoryReply);
        msg.setReplyStoryType(replyStoryType.getValue());
        msg.setReplyStoryBody(replyStoryBody);
        msg.setReplyStorySenderId(replyStorySenderId);
        msg.setReplyStoryId(replyStoryId);
        return msg;
    }

    // -------------------------------------------------------------------------
    // Callback interface
    // -------------------------------------------------------------------------

    /**
     * Notified after an attachment message has been persisted to the local store.
     */
    public interface SendCallback {
        /**
         * Called on the thread that began the save, and only after a successful commit, with the
         * Message read back from Realm and its own reply flag.
         */
        void onSent(Message message, boolean isReply);
    }
}
