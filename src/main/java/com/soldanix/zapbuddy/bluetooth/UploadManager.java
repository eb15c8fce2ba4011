/*
 * Uploads a chat message's media and tracks each running upload by message id in a singleton.
 * queueMessage stores the message in a static field, buildPayload turns it into JSON, and a new
 * RequestController starts the upload and is kept in pendingUploads. Listeners and cancellation
 * find controllers by case-insensitive id. When the server answers, onSuccess drops the entry and
 * updates the message in an async Realm transaction: it marks it uploaded, saves the media, points
 * the body at the saved file and records audio or video length. On commit it hands the message to
 * MessageSyncManager.
 */
package com.soldanix.zapbuddy.bluetooth;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.Message;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.crypto.EmojiConfig;
import com.soldanix.zapbuddy.network.HttpRequest;
import com.soldanix.zapbuddy.network.RequestController;
import com.soldanix.zapbuddy.protocol.ProtocolCodes.MessageType;

public class UploadManager implements HttpRequest.ResponseListener
{
    /**
     * Maps message id to the controller of its running upload; queueMessage fills it, and
     * onSuccess and cancelUpload empty it.
     */
    public HashMap<String, RequestController> pendingUploads;
    private static UploadManager instance;
    /**
     * Shared between queueMessage and buildPayload, so buildPayload always reads the message
     * queued last.
     */
    private static Message currentMessage;
    private static final String LOG_TAG = "p";

    public static UploadManager getInstance()
    {
        if (instance == null)
        {
            instance = new UploadManager();

            // The map is created together with the instance, so it exists whenever getInstance
            // returns.
            instance.pendingUploads = new HashMap<String, RequestController>();
        }

        return instance;
    }

    public void queueMessage(Message message)
    {
        currentMessage = message;

        // null when a JSON field could not be put; then nothing is uploaded or tracked.
        JSONObject payloadObject = buildPayload();

        if (payloadObject != null)
        {
            RequestController requestController = new RequestController(this);

            // Sends the payload text with a second argument from EmojiConfig.decrypt on a fixed
            // encoded string.
            requestController.uploadMedia(payloadObject.toString(), EmojiConfig.getInstance().decrypt("MGHP8Xz73GSUHfCgNZLwGA=="));

            // Keyed by message id; queueing the same id again replaces the older controller in the
            // map.
            pendingUploads.put(currentMessage.getMessageId(), requestController);

        }
    }

    public void setUploadListener(String messageId, HttpRequest.ProgressListener progressListener)
    {
        // Keys are compared ignoring case, and every matching entry gets the listener.
        for(Map.Entry<String, RequestController> upload : pendingUploads.entrySet())
        {
            if (upload.getKey().equalsIgnoreCase(messageId))
            {
                upload.getValue().setProgressListener(progressListener);
            }
        }
    }

    public RequestController findTask(String messageId)
    {
        RequestController requestController = null;

        // Returns the last case-insensitive match in iteration order, or null when none matches.
        for(Map.Entry<String, RequestController> upload : pendingUploads.entrySet())
        {
            if (upload.getKey().equalsIgnoreCase(messageId))
            {
                requestController = upload.getValue();
            }
        }

        return requestController;
    }

    public void cancelUpload(String messageId)
    {
        RequestController controller = findTask(messageId);

        if (controller != null)
        {
            controller.cancelRequest();

            // Removing by value drops the entry even when its key differs in case from messageId.
            pendingUploads.values().remove(controller);
        }
    }

    private static JSONObject buildPayload()
    {
        JSONObject jsonObject = new JSONObject();

        try
        {
            // Group messages send the group id and an empty receiverIds array; direct messages
            // send an empty groupId and a one-element array with the receiver's user id.
            jsonObject.put("streamingType", 1);
            jsonObject.put("msgBody", currentMessage.getBody());
            jsonObject.put("msgId", currentMessage.getMessageId());
            jsonObject.put("senderId", currentMessage.getSender().getUserId());
            jsonObject.put("msgType", currentMessage.getMessageType());
            jsonObject.put("isGroupMsg", currentMessage.isGroupMessage());
            if (currentMessage.isGroupMessage())
            {
                jsonObject.put("groupId", currentMessage.getGroup().getGroupId());

                // Set the receiver ids to an empty array
                jsonObject.put("receiverIds", new JSONArray());

            } else
            {
                jsonObject.put("groupId", "");

                jsonObject.put("receiverIds", new JSONArray().put(currentMessage.getReceiver().getUserId()));

            }
        } catch (JSONException e)
        {
            e.printStackTrace();

            return null;
        }

        return jsonObject;
    }

    @Override
    public void onSuccess(JSONObject jsonObject, int requestType)
    {
        if(jsonObject == null)
            return;

        Log.d(LOG_TAG, jsonObject.toString());

        try
        {
            // The response field may hold a nested object or its text; String.valueOf followed by
            // new JSONObject handles either.
            Object response = jsonObject.get("response");

            JSONObject json = new JSONObject(String.valueOf(response));

            String msgId = json.getString("msgId");

            // Removed by exact key; an id that isn't tracked leaves the map unchanged.
            pendingUploads.remove(msgId);

            if(DialogUtils.isValid(msgId))
            {
                final String messageId = msgId;

                // This instance stays open until one of the callbacks below closes it; the
                // transaction body runs on its own Realm parameter.
                final Realm realm = Realm.getDefaultInstance();

                realm.executeTransactionAsync(new Realm.Transaction()
                        {
                            @Override
                            public void execute(Realm realm)
                            {
                                Message message = Message.findByMessageId(
                                        messageId,
                                        realm);

                                // The message may no longer be stored; then nothing is changed.
                                if (message == null) return;

                                message.setUploaded(true);

                                String recipientId = message.isGroupMessage() ?
                                                message.getGroup().getGroupId() : message.getReceiver().getUserId();

                                // Save the media and replace the body with its stored location
                                String finalLocation = MediaStorage.saveMedia(
                                        message.getDecodedBody(),
                                        message.getMessageId(),
                                        recipientId,
                                        MessageType.fromInt(message.getMessageType()),
                                        false
                                );

                                // The body now holds the saved file's location, which the duration
                                // read below opens.
                                message.setBody(finalLocation);

                                // Save the real duration for video/audio messages
                                MessageType type = MessageType.fromInt(message.getMessageType());

                                if (type == MessageType.MBMessageTypeAudio || type == MessageType.MBMessageTypeVideo)
                                {
                                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                    try
                                    {
                                        retriever.setDataSource(finalLocation);
                                        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                                        // Duration text is in milliseconds, e.g. "4200" stores
                                        // 4200L; empty or unreadable text stores 0.
                                        if(TextUtils.isEmpty(time))
                                        {
                                            message.setLocalId(0L);

                                        } else
                                        {
                                            // Save duration in milliseconds
                                            message.setLocalId(Long.parseLong(time));
                                        }

                                    } catch (Exception e)
                                    {
                                        Log.e(LOG_TAG, "invalid duration");

                                        message.setLocalId(0L);
                                    } finally
                                    {
                                        try
                                        {
                                            retriever.release();
                                        } catch (Exception ignored)
                                        {
                                        }
                                    }
                                }

                                realm.insertOrUpdate(message);
                            }
                        },
                        new Realm.Transaction.OnSuccess()
                        {
                            @Override
                            public void onSuccess()
                            {
                                // Reads the committed message again through the outer instance
                                // before closing it, then passes it to MessageSyncManager.
                                MessageSyncManager.sendMessageToService(
                                        Message.findByMessageId(messageId, realm)
                                );

                                realm.close();
                            }
                        },
                        new Realm.Transaction.OnError()
                        {
                            @Override
                            public void onError(Throwable error)
                            {
                                // On a failed transaction the instance is closed and nothing is
                                // sent.
                                realm.close();
                            }
                        });
            }

        } catch (Exception e)
        {
            // Covers a missing response or msgId and a response that isn't JSON.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Exception error, int requestType)
    {
        // Only prints; the failed upload's entry stays in pendingUploads, so findTask still
        // returns its controller.
        error.printStackTrace();
    }
}
