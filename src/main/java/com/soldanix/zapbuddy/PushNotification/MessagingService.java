/*
 * Handles Firebase Cloud Messaging callbacks. A push message is not read; it only sends the
 * RECONNECT_SOCKET action to MessageService. A new registration token is stored in AppLockManager
 * and, when the user is logged in, sent to the server by sendTokenToServer. That method builds a
 * JSON body with the own contact's id and the token and puts it through a RequestController
 * created with this class; onSuccess then sets the sent flag.
 */
package com.soldanix.zapbuddy.PushNotification;

import app.model.Contact2;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.soldanix.zapbuddy.Services.MessageService;
import com.soldanix.zapbuddy.bluetooth.AppLockManager;
import com.soldanix.zapbuddy.crypto.EmojiConfig;
import com.soldanix.zapbuddy.network.HttpRequest;
import com.soldanix.zapbuddy.network.RequestController;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagingService extends FirebaseMessagingService implements HttpRequest.ResponseListener
{

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        // The push serves only as a wake-up: MessageService closes and reopens its websocket.
        Log.i("Messaging Service", "push received :"+remoteMessage.toString());
        Intent intent = new Intent(this, MessageService.class);
        intent.setAction("com.soldanix.zapbuddy.RECONNECT_SOCKET");
        startService(intent);
    }

    @Override
    public void onNewToken(String token)
    {
        Log.d("Messaging Service", "Refreshed token received");

        // A null or empty token is ignored, and the token stored earlier is kept.
        if (TextUtils.isEmpty(token))
            return;

        // The token is always stored. It is sent whenever logged in, so a later token after a
        // successful send reaches the server too.
        if (AppLockManager.getInstance().isLoggedIn()) {
            if (!AppLockManager.getInstance().isTokenSent()) {
                AppLockManager.getInstance().setPushToken(token);
                sendTokenToServer(token);
            } else {
                AppLockManager.getInstance().setPushToken(token);
                sendTokenToServer(token);
            }
        } else
        {
            // Logged out: the token is only stored and no request is made.
            AppLockManager.getInstance().setPushToken(token);
        }
    }

    public void sendTokenToServer(String token)
    {
        JSONObject request = new JSONObject();
        try {
            // The user id is the own contact's getPhoto() value, the same value
            // MessageService.openSocket puts in the socket URL.
            request.put("userId", Contact2.findOwnContact(null).getPhoto());
            request.put("PNToken", token);

            RequestController controller = new RequestController(this);
            // The endpoint is produced at call time by EmojiConfig.decrypt of a constant.
            controller.putJson(request.toString(), EmojiConfig.getInstance().decrypt("/8vDmluoG7dB14Kd5Yy80g=="));

        } catch (JSONException e)
        {
            // On a JSON error nothing is sent, and the sent flag keeps its previous value.
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(JSONObject response, int requestCode)
    {
        Log.i("Messaging Service", response.toString());
        // Only success sets the flag; onError leaves it unchanged.
        AppLockManager.getInstance().setTokenSent(true);
    }

    @Override
    public void onError(Exception error, int requestCode) {

    }
}
