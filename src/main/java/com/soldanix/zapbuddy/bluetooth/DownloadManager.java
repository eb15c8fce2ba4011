package com.soldanix.zapbuddy.bluetooth;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.Message;
import io.realm.Realm;

import com.soldanix.zapbuddy.network.HttpRequest;
import com.soldanix.zapbuddy.network.RequestController;
import com.soldanix.zapbuddy.protocol.ProtocolCodes.MessageType;

/**
 * Singleton that downloads the media of received messages and tracks each download by message
 * id until it ends or is cancelled. The twin of UploadManager: a finished download is moved into
 * the chat's media folder (MediaStorage) and the message's media path then points there.
 */
public class DownloadManager implements HttpRequest.ResponseListener
{
    private static final String LOG_TAG = "DownloadManager";
    private static DownloadManager instance;

    private final HashMap<String, RequestController> pendingDownloads = new HashMap<>();

    public static synchronized DownloadManager getInstance()
    {
        if (instance == null)
        {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Starts fetching the message's media from its remote address (the media path a received
     * message carries). A message already downloading is not fetched twice.
     */
    public synchronized void download(Message message)
    {
        if (pendingDownloads.containsKey(message.getMessageId()))
        {
            return;
        }
        JSONObject payload = new JSONObject();
        try
        {
            payload.put("mmUrl", message.getMediaMessageUrl());
            payload.put("messageId", message.getMessageId());
            payload.put("msgType", String.valueOf(message.getMessageType()));
        } catch (JSONException e)
        {
            e.printStackTrace();
            return;
        }
        final String messageId = message.getMessageId();
        RequestController requestController = new RequestController(new HttpRequest.ResponseListener()
        {
            @Override
            public void onSuccess(JSONObject json, int requestId)
            {
                // A status outside 200 to 299 arrives here with null JSON: the download is over too.
                synchronized (DownloadManager.this)
                {
                    pendingDownloads.remove(messageId);
                }
                DownloadManager.this.onSuccess(json, requestId);
            }

            @Override
            public void onError(Exception exception, int requestId)
            {
                synchronized (DownloadManager.this)
                {
                    pendingDownloads.remove(messageId);
                }
                DownloadManager.this.onError(exception, requestId);
            }
        });
        pendingDownloads.put(message.getMessageId(), requestController);
        requestController.downloadMedia(payload.toString(), "");
    }

    public synchronized boolean contains(String messageId)
    {
        return pendingDownloads.containsKey(messageId);
    }

    /** Cancels the message's download, if one runs. */
    public synchronized void remove(String messageId)
    {
        RequestController requestController = pendingDownloads.remove(messageId);
        if (requestController != null)
        {
            requestController.cancelRequest();
        }
    }

    /** The running download of the message, or null. */
    public synchronized RequestController findTask(String messageId)
    {
        return pendingDownloads.get(messageId);
    }

    public RequestController getDownload(String messageId) { return findTask(messageId); }

    public void cancelDownload(String messageId) { remove(messageId); }

    public void queueMessage(Message message) { download(message); }

    public void startDownload(Message message) { download(message); }

    /** The listener gets the progress of the message's running download, if one runs. */
    public synchronized void setDownloadListener(String messageId, HttpRequest.ProgressListener listener)
    {
        RequestController requestController = pendingDownloads.get(messageId);
        if (requestController != null)
        {
            requestController.setProgressListener(listener);
        }
    }

    public void addListener(String messageId, HttpRequest.ProgressListener listener) { setDownloadListener(messageId, listener); }

    /** Cancels every download. */
    public synchronized void clear()
    {
        for (String messageId : new ArrayList<>(pendingDownloads.keySet()))
        {
            remove(messageId);
        }
    }

    /** The reply holds, under "response", the downloaded temporary file ("mmUrl") and the message id. */
    @Override
    public void onSuccess(JSONObject json, int requestId)
    {
        json = json == null ? null : json.optJSONObject("response");
        if (json == null)
        {
            return;
        }
        final String messageId = json.optString("messageId");
        final String tempPath = json.optString("mmUrl");
        synchronized (this)
        {
            pendingDownloads.remove(messageId);
        }
        if (tempPath.isEmpty())
        {
            return;
        }
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(new Realm.Transaction()
        {
            @Override
            public void execute(Realm realm)
            {
                Message message = Message.findByMessageId(messageId, realm);
                if (message == null)
                {
                    return;
                }
                String chatId = message.isGroupMessage() ? message.getGroup().getGroupId() : message.getSender().getPhoto();
                MessageType type = MessageType.fromInt(message.getMessageType());
                String location = MediaStorage.saveMedia(MediaStorage.readFileBytes(tempPath), messageId, chatId,
                        type, type == MessageType.MBMessageTypeVideo);
                MediaStorage.deleteFile(tempPath);
                if (location != null)
                {
                    message.setMediaPath(location);
                }
            }
        });
        realm.close();
    }

    @Override
    public void onError(Exception exception, int requestId)
    {
        Log.e(LOG_TAG, "download failed", exception);
    }
}
