package com.soldanix.zapbuddy.transfer;

import android.util.Log;

import com.soldanix.zapbuddy.AppUtilities.DataModels;
import com.soldanix.zapbuddy.bluetooth.MediaStorage;
import com.soldanix.zapbuddy.network.HttpRequest;
import com.soldanix.zapbuddy.network.RequestController;
import com.soldanix.zapbuddy.protocol.ProtocolCodes.MessageType;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;

import app.model.Story2;
import io.realm.Realm;

/**
 * Downloads a received story's media. When the file is stored, the story's body points at it,
 * the story counts as downloaded (isHidden) and DataModels.TextValue(storyId) is posted.
 */
public class MediaUploadCallback implements HttpRequest.ResponseListener {

    private static final String LOG_TAG = "MediaUploadCallback";
    private static final HashSet<String> pendingStories = new HashSet<>();

    /** A story already downloading, or without a remote address, is skipped. */
    public void sendStory(String storyId) {
        Realm realm = Realm.getDefaultInstance();
        Story2 story = Story2.findByStoryId(storyId, realm);
        String storyUrl = story == null ? null : story.getStoryUrl();
        MessageType type = story != null && story.isVideo() ? MessageType.MBMessageTypeVideo : MessageType.MBMessageTypeImage;
        realm.close();
        if (storyUrl == null || storyUrl.isEmpty()) {
            return;
        }
        synchronized (pendingStories) {
            if (!pendingStories.add(storyId)) {
                return;
            }
        }
        JSONObject payload = new JSONObject();
        try {
            payload.put("mmUrl", storyUrl);
            payload.put("messageId", storyId);
            payload.put("msgType", String.valueOf(type.getValue()));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        final String pendingId = storyId;
        new RequestController(new HttpRequest.ResponseListener() {
            @Override
            public void onSuccess(JSONObject json, int requestId) {
                // A status outside 200 to 299 arrives here with null JSON: the download is over too.
                synchronized (pendingStories) {
                    pendingStories.remove(pendingId);
                }
                MediaUploadCallback.this.onSuccess(json, requestId);
            }

            @Override
            public void onError(Exception exception, int requestId) {
                synchronized (pendingStories) {
                    pendingStories.remove(pendingId);
                }
                MediaUploadCallback.this.onError(exception, requestId);
            }
        }).downloadMedia(payload.toString(), "");
    }

    /** The reply holds, under "response", the downloaded temporary file ("mmUrl") and the story id ("messageId"). */
    @Override
    public void onSuccess(JSONObject json, int requestId) {
        json = json == null ? null : json.optJSONObject("response");
        if (json == null) {
            return;
        }
        final String storyId = json.optString("messageId");
        final String tempPath = json.optString("mmUrl");
        synchronized (pendingStories) {
            pendingStories.remove(storyId);
        }
        if (tempPath.isEmpty()) {
            return;
        }
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Story2 story = Story2.findByStoryId(storyId, realm);
                if (story == null) {
                    return;
                }
                boolean video = story.isVideo();
                String location = MediaStorage.saveMedia(MediaStorage.readFileBytes(tempPath), storyId,
                        story.getSender() == null ? "" : story.getSender().getUserNumber(),
                        video ? MessageType.MBMessageTypeVideo : MessageType.MBMessageTypeImage, video);
                MediaStorage.deleteFile(tempPath);
                if (location != null) {
                    story.setStoryBody(location);
                    story.setHidden(true);
                }
            }
        });
        realm.close();
        EventBus.getDefault().post(new DataModels.TextValue(storyId));
    }

    @Override
    public void onError(Exception exception, int requestId) {
        Log.e(LOG_TAG, "story download failed", exception);
    }
}
