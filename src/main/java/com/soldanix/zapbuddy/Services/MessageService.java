/*
 * Owns the websocket to the chat server for a long-running, sticky service. onStartCommand maps
 * intent actions to reconnect, disconnect, send data or report socket state, and EventBus
 * connectivity events open or close the socket. Outgoing JSON is encrypted with EmojiConfig before
 * sending. Incoming frames are decrypted, parsed as a JSON array and routed on the main thread to
 * the story, message, call, status, update or group handler according to the fields they contain.
 * The flags isConnecting, isSocketOpen, reconnectPending and closeNotified are changed from
 * main-thread code, and socket callbacks posted from a replaced client are dropped by comparing it
 * with the socket field. When a socket opens, sendPendingData sends stored messages and drafts.
 */
package com.soldanix.zapbuddy.Services;

import app.model.Message;
import app.model.Contact2;
import app.model.Draft;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.soldanix.zapbuddy.AppUtilities.AppEvents;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.ListUtils;
import com.soldanix.zapbuddy.AppUtilities.JsonMessageChecks;
import com.soldanix.zapbuddy.Calling.MTSCallService;
import com.soldanix.zapbuddy.bluetooth.AppLockManager;
import com.soldanix.zapbuddy.sync.StorySyncManager;
import com.soldanix.zapbuddy.sync.StringCache;
import com.soldanix.zapbuddy.sync.SyncManager;
import com.soldanix.zapbuddy.bluetooth.MessageStatusHandler;
import com.soldanix.zapbuddy.bluetooth.MessageSyncManager;
import com.soldanix.zapbuddy.bluetooth.PreferenceStore;
import com.soldanix.zapbuddy.bluetooth.UpdateProcessor;
import com.soldanix.zapbuddy.crypto.EmojiConfig;
import com.soldanix.zapbuddy.model.StatusModel;
import com.soldanix.zapbuddy.model.UpdateModel;
import com.soldanix.zapbuddy.protocol.ProtocolCodes;

import io.realm.Realm;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.NotYetConnectedException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageService extends Service
{
    private static final String TAG = "MessageService";

    /**
     * Current client; openSocket replaces it with a new one, and the posted callbacks compare
     * against it to ignore events from older clients.
     */
    private org.java_websocket.client.WebSocketClient socket;
    /**
     * isSocketOpen turns true only in handleSocketOpen. connectSocket uses it and isConnecting to
     * avoid opening a second socket.
     */
    private boolean isConnecting = false;
    private boolean isSocketOpen = false;
    /**
     * Set when RECONNECT_SOCKET closes an open socket, so that handleSocketClose opens the new
     * connection once that close has actually arrived.
     */
    private boolean reconnectPending = false;
    /**
     * onError reuses the onClose path, so one connection can reach handleSocketClose more than
     * once; this flag limits the disconnected event and onSocketClosed to one per connection, and
     * handleSocketOpen resets it.
     */
    private boolean closeNotified = false;

    private NetworkStateReceiver networkReceiver = new NetworkStateReceiver();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);
        // With START_STICKY the system may restart the service after killing it and deliver a null
        // intent, so null intents and actions are handled explicitly.
        if (intent == null)
            return START_STICKY;

        if (intent.getAction() == null)
            return START_STICKY;

        if (intent.getAction().equals("com.soldanix.zapbuddy.RECONNECT_SOCKET"))
        {
            // If the socket was open, closeSocketForReconnect sets reconnectPending and starts an
            // asynchronous close, and connectSocket then returns because isSocketOpen is still
            // true; handleSocketClose later reconnects. If the socket was not open, connectSocket
            // opens one directly unless a connection is already in progress.
            closeSocketForReconnect();
            connectSocket();
        }
        else if (intent.getAction().equals("com.soldanix.zapbuddy.DISCONNECT_SOCKET"))
        {
            closeSocket();
        }
        else if (intent.getAction().equals("com.soldanix.zapbuddy.SEND_DATA_SOCKET"))
        {
            handleSendData(intent);
        }
        else if (intent.getAction().equals("com.soldanix.zapbuddy.REQUEST_SOCKET_STATE"))
        {
            sendSocketState();
        }

        return START_STICKY;
    }

    private void closeSocketForReconnect()
    {
        if (socket != null && socket.isOpen())
        {
            reconnectPending = true;
            socket.close();
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        EventBus.getDefault().register(this);
        // The sticky BusEvent remains posted for the life of the service; onDestroy removes it.
        EventBus.getDefault().postSticky(new AppEvents.BusEvent());

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction( "android.net.conn.CONNECTIVITY_CHANGE" );
        registerReceiver(networkReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first means no connectivity event can reopen the socket while closeSocket
        // runs below.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().removeStickyEvent(AppEvents.BusEvent.class);
        unregisterReceiver(networkReceiver);
        closeSocket();
        Intent intent = new Intent("com.soldanix.zapbuddy.RESTART");
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvents.ConnectivityEvent event)
    {
        // Connecting is still gated by login, suspension and the open/connecting flags in
        // connectSocket.
        if (event.isConnected())
            connectSocket();
        else
            closeSocket();
    }

    private void handleSendData(Intent intent)
    {
        // cacheJson applies only together with isStatus or isUpdate; the other flags choose what
        // is sent.
        boolean cacheJson = intent.getBooleanExtra("extra_do_json_cache", false);
        boolean isStatus = intent.getBooleanExtra("extra_is_status_json", false);
        boolean isUpdate = intent.getBooleanExtra("extra_is_update_json", false);
        boolean isPendingRequest = intent.getBooleanExtra("extra_is_pending_json", false);

        String json = intent.getStringExtra("extra_json");
        // A large JSON waits in StringCache, and extra_json is its key.
        if (intent.getBooleanExtra("extra_is_large_json", false))
            json = StringCache.getInstance().get(json);

        String pendingUpdateJson = intent.getStringExtra("extra_pending_updates");
        String pendingStatusJson = intent.getStringExtra("extra_pending_status");

        // Without an open socket this call only starts a reconnect and queues nothing itself; the
        // caching below runs either way.
        if (!isConnected())
        {
            reconnectSocket();
        }
        else
        {
            // A pending request ignores extra_json and sends the status and update arrays from
            // their own extras as separate frames, status first, skipping any that are empty.
            if (isPendingRequest)
            {
                if (!TextUtils.isEmpty(pendingStatusJson))
                    sendJson(pendingStatusJson);

                if (!TextUtils.isEmpty(pendingUpdateJson))
                    sendJson(pendingUpdateJson);
            }
            else
            {
                sendJson(json);
            }
        }

        // sendPendingData sets extra_is_status_json together with extra_do_json_cache false, so
        // nothing is cached on that path.
        if (isStatus)
            cacheStatusJson(cacheJson, json);

        if (isUpdate)
            cacheUpdateJson(cacheJson, json);
    }

    // region JSON Sending & caching

    private void sendJson(String json)
    {
        Log.i(TAG, "sendJSON");

        // Encryption happens before the open check, so it runs even when nothing is sent.
        String encryptedJson = EmojiConfig.getInstance().encrypt(json);

        try
        {
            // A socket that is not open sends nothing here; NotYetConnectedException starts a
            // reconnect instead.
            if (socket.isOpen())
                socket.send(encryptedJson);

        } catch (NotYetConnectedException e)
        {
            e.printStackTrace();
            reconnectSocket();
        }

    }

    private void cacheStatusJson(boolean save, String json)
    {
        if (!save)
            return;

        ArrayList<StatusModel> list = parseStatuses(json);
        saveStatusMessages(list);
    }

    private void cacheUpdateJson(boolean save, String json)
    {
        if (!save)
            return;

        ArrayList<UpdateModel> list = parseUpdates(json);
        saveUpdates(list);
    }

    private void saveStatusMessages(final ArrayList<StatusModel> statusList)
    {
        final Realm instance = Realm.getDefaultInstance();
        // All drafts are written in one asynchronous Realm transaction, one saveDraft call per
        // status.
        instance.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm)
            {
                for (StatusModel statusModel : statusList) {
                    Draft.saveDraft(statusModel.getMsgId(), statusModel.getStatusId(), statusModel.getStatusBody(), realm);
                }
            }
        });
        instance.close();
    }

    private void saveUpdates(final ArrayList<UpdateModel> updates)
    {
        final Realm instance = Realm.getDefaultInstance();
        // One asynchronous transaction writes one saveDraftForContact call per update.
        instance.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (UpdateModel update : updates) {
                    Draft.saveDraftForContact(update.getUpdateId(), update.getUpdate(), realm);
                }
            }
        });
        instance.close();
    }

    private ArrayList<StatusModel> parseStatuses(String json)
    {
        // Expects an array of objects, each with msgId and statusId; the whole object's text
        // becomes the body. An error ends the loop and returns the models built so far: if the
        // third object lacks statusId, two models are returned.
        ArrayList<StatusModel> models = new ArrayList<>();

        try
        {

            JSONArray statuses = new JSONArray(json);
            for (int i=0; i<statuses.length(); i++) {
                StatusModel status = new StatusModel();
                status.setMsgId(statuses.getJSONObject(i).getString("msgId"));
                status.setStatusId(statuses.getJSONObject(i).getString("statusId"));
                status.setStatusBody(statuses.getJSONObject(i).toString());

                models.add(status);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return models;
    }

    private ArrayList<UpdateModel> parseUpdates(String json)
    {

        // Same pattern keyed by updateId; a parse error returns the models made before it, and
        // text that is not an array returns an empty list.
        ArrayList<UpdateModel> models = new ArrayList<>();

        try
        {

            JSONArray updates = new JSONArray(json);
            for (int i=0; i<updates.length(); i++) {
                UpdateModel status = new UpdateModel();
                status.setUpdateId(updates.getJSONObject(i).getString("updateId"));
                status.setUpdate(updates.getJSONObject(i).toString());

                models.add(status);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return models;

    }

    private void sendSocketState()
    {
        // A null socket is reported as closed; this reads the client's own isOpen rather than the
        // isSocketOpen flag.
        boolean socketOpen = socket == null ? false : socket.isOpen();
        EventBus.getDefault().post(new AppEvents.ConnectionStateEvent(socketOpen));
    }

    // endregion

    // region Socket Handling
    private void reconnectSocket()
    {
        Log.i(TAG, "RECONNECTING SOCKET");
        // A socket still connecting is left to open; sendPendingData runs then.
        if (isConnecting)
            return;
        // closeSocket clears isSocketOpen so connectSocket is not blocked. connectSocket assigns a
        // new client, after which the old client's posted close fails the identity check and is
        // ignored.
        closeSocket();
        connectSocket();
    }

    private void closeSocket()
    {
        Log.i(TAG, "CLOSING SOCKET");
        // A socket that is already closed is not closed again; the flags are cleared in either
        // case.
        if (socket != null && !socket.isClosed()) {
            socket.close();
        }

        isSocketOpen = false;
        isConnecting = false;
    }

    private boolean isConnected()
    {
        return isSocketOpen;
    }

    public void connectSocket()
    {
        // A new socket is opened only when the user is logged in, the connection is not suspended,
        // and no socket is open or being opened.
        if (!AppLockManager.getInstance().isLoggedIn()) {
            return;
        }

        if (AppLockManager.getInstance().isConnectionSuspended())
            return;

        if (isSocketOpen || isConnecting)
            return;

        openSocket();

    }

    private void openSocket()
    {
        String address;

        String deviceId = PreferenceStore.getString("deviceId");
        // A null id becomes an empty string, so the isEmpty check below covers both.
        String userId = Contact2.findOwnContact(null).getPhoto() == null ? "" : Contact2.findOwnContact(null).getPhoto();

        //Check for nil value
        if (TextUtils.isEmpty(deviceId)) {
            // Returning before isConnecting is set leaves the service free to try again on a later
            // call.
            return;
        }

        if (TextUtils.isEmpty(userId)) {
            return;
        }

        // The fixed parts of the URL come from EmojiConfig.decrypt of constants; between them go
        // the individually encrypted user id, device id, a "1" flag, the socket token, and "1" or
        // "0" depending on whether encryption is enabled.
        String userIdParameter =  EmojiConfig.getInstance().encrypt(userId);
        String deviceIdParameter =  EmojiConfig.getInstance().encrypt(deviceId);
        String isUser =  EmojiConfig.getInstance().encrypt("1");
        String socketToken =  EmojiConfig.getInstance().encrypt(DialogUtils.getSocketToken());

        address = EmojiConfig.getInstance().decrypt("bdO4cPUshfeJUgV8hRmycGfVp38fT2J+yeCsLAI4PRQzbSf7cqvnSR74BwZVXQ+SFozF8I6qxoQnL4rLz36tGQiXhPBYD+EXVVYSicqHZ0k=");
        address += userIdParameter;
        address += EmojiConfig.getInstance().decrypt("Sx9qJtHw2J6ZaE+c22zxZQ==");
        address += deviceIdParameter;
        address += EmojiConfig.getInstance().decrypt("V/iuS1Ta7iL1Hsf6nJka4A==");
        address += isUser;
        address += EmojiConfig.getInstance().decrypt("YVB13/dN3Bv2GcsKSz7mTA==");
        address += socketToken;
        address += EmojiConfig.getInstance().decrypt("yyIyfWmGOTzLxKd+rBqmAg==");
        address += EmojiConfig.getInstance().encrypt(DialogUtils.isEncryptionEnabled() ? "1" : "0");



        URI uri = null;
        try
        {
            uri = new URI(String.format("%s", address));
        } catch (URISyntaxException e)
        {
            e.printStackTrace();
        }

        socket = new org.java_websocket.client.WebSocketClient(uri)
        {
            @Override
            public void onOpen(org.java_websocket.handshake.ServerHandshake handshake)
            {
                // The library calls this on its own thread; posting to the main looper keeps flag
                // changes on one thread. An open from a client that has since been replaced is
                // closed instead of handled.
                final org.java_websocket.client.WebSocketClient client = this;
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run()
                    {
                        if (client == MessageService.this.socket)
                            handleSocketOpen();
                        else
                            client.close();
                    }
                });
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onMessage(final String message)
            {
                // Decryption runs on the socket thread; dispatchResponse posts the routing to the
                // main thread.
                handleSocketResponse(message);
            }

            @Override
            public void onClose(int code, final String reason, boolean remote)
            {
                final org.java_websocket.client.WebSocketClient client = this;
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run()
                    {
                        if (client == MessageService.this.socket)
                            handleSocketClose(reason);
                    }
                });
            }

            @Override
            public void onError(Exception ex)
            {
                // The code 404 and the remote flag are not read by handleSocketClose; only the
                // reason text is logged.
                onClose(404, "onError: "+ex.getLocalizedMessage(), true);
            }
        };
        // Set before connect so that a second connectSocket during the handshake returns early.
        isConnecting = true;
        socket.connect();
    }

    private void handleSocketOpen()
    {
        Log.i(TAG, "handleSocketOpen: Socket Open");
        // Flags are set before sendPendingData because handleSendData sends only when isConnected
        // returns true; otherwise it would start a reconnect.
        reconnectPending = false;
        isSocketOpen = true;
        isConnecting = false;
        closeNotified = false;

        EventBus.getDefault().post(new AppEvents.ConnectionStateEvent(true));
        sendPendingData();
    }

    private void handleSocketResponse(String message)
    {
        String decryptedJson = EmojiConfig.getInstance().decrypt(message);
        Log.i(TAG, "handleResponseFromSocket");
        dispatchResponse(decryptedJson);
    }

    private void handleSocketClose(String reason)
    {
        Log.i(TAG, "handleSocketClose: "+reason);
        isSocketOpen = false;
        isConnecting = false;
        if (!closeNotified) {
            closeNotified = true;
            EventBus.getDefault().post(new AppEvents.ConnectionStateEvent(false));
            AppLockManager.getInstance().onSocketClosed();
        }
        // Reconnects only after a close requested through RECONNECT_SOCKET, and only once.
        if (reconnectPending)
        {
            reconnectPending = false;
            connectSocket();
        }
    }

    private void dispatchResponse(final String response)
    {
        Handler handler = new Handler(getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    // Each frame must be a JSON array; an object or unparsable text ends in the
                    // catch and is dropped with a log line.
                    JSONArray jsonArray = new JSONArray(response);

                    // Stories and their statuses first: a story status carries a statusId too.
                    if (JsonMessageChecks.hasStoryBody(jsonArray))
                    {
                        // This is the sync package's MessageSyncManager, not the imported one used
                        // for message batches below.
                        com.soldanix.zapbuddy.sync.MessageSyncManager.getInstance().handleMessages(jsonArray);
                        return;
                    }
                    if (JsonMessageChecks.hasStoryStatusId(jsonArray))
                    {
                        StorySyncManager.getInstance().handleStoryStatuses(jsonArray);
                        return;
                    }

                    // After the story checks, only the first matching branch runs, in this order:
                    // message, call, status, update, group. An array that is both a call message
                    // and has a statusId goes to the call service, and an array matching none is
                    // ignored.
                    boolean messageBatch = JsonMessageChecks.hasMessageBody(jsonArray);
                    boolean callBatch = JsonMessageChecks.isCallMessage(jsonArray);
                    boolean statusBatch = JsonMessageChecks.hasStatusId(jsonArray);
                    boolean updateBatch = JsonMessageChecks.hasUpdate(jsonArray);
                    boolean groupBatch = JsonMessageChecks.hasGroupName(jsonArray);

                    if (messageBatch)
                    {
                        MessageSyncManager.getInstance().syncMessages(jsonArray);
                    }
                    else if (callBatch)
                    {
                        forwardToCallService(jsonArray);
                    }
                    else if (statusBatch)
                    {
                        MessageStatusHandler.getInstance().handleStatusJson(jsonArray);
                    }
                    else if (updateBatch)
                    {
                        UpdateProcessor.getInstance().processUpdates(jsonArray);
                    }
                    else if (groupBatch)
                    {
                        SyncManager.getInstance().sync(jsonArray, false, null);
                    }


                } catch (JSONException e)
                {
                    e.printStackTrace();
                    Log.e(TAG, "Invalid JSONArray");
                }
            }
        });
    }

    private void forwardToCallService(JSONArray response)
    {
        try
        {
            // Only the first element's statusId decides how the call service is started; the whole
            // array is forwarded as a string.
            JSONObject messageObject = response.getJSONObject(0);
            Intent forwardIntent = new Intent(this, MTSCallService.class);
            forwardIntent.setAction("RESPONSE_MESSAGE");
            forwardIntent.putExtra("json_array_string", response.toString());

            if (Integer.parseInt(messageObject.getString("statusId")) == ProtocolCodes.CallStatus.MBCallStatusOffer.getValue())
            {
                // From API 26, startForegroundService lets an offer start the call service even
                // while the app is in the background.
                if (Build.VERSION.SDK_INT >= 26)
                {
                    startForegroundService(forwardIntent);
                }
                else
                {
                    startService(forwardIntent);
                }
            }
            else
            {
                startService(forwardIntent);
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public void sendPendingData()
    {
        try {
            //1. Get all Pending Messages
            ArrayList<Message> messages = Contact2.findOwnContact(null).getPendingMessages();
            // Pending messages are grouped by ListUtils.partition with size 10, and each group is
            // sent as one JSON array frame.
            if (!messages.isEmpty())
            {
                List<List<Message>> batches = ListUtils.partition(messages, 10);

                for (List<Message> batch : batches)
                {
                    JSONArray array = new JSONArray();
                    for (Message message : batch)
                    {
                        // Messages with media or voice are included only when they are uploaded.
                        // A chunk can end up as "[]" and is still sent.
                        if (!message.hasMedia() && !message.isVoiceMessage())
                            array.put(message.savePayload());
                        else if (message.isUploaded())
                        {
                            array.put(message.savePayload());
                        }
                    }
                    String json = array.toString();

                    // handleSendData is called directly instead of starting the service, so each
                    // batch is sent within this loop before the next is built.
                    Intent sendDataIntent = new Intent(this, MessageService.class);
                    sendDataIntent.setAction("com.soldanix.zapbuddy.SEND_DATA_SOCKET");
                    sendDataIntent.putExtra("extra_is_message_json", true);
                    sendDataIntent.putExtra("extra_do_json_cache", false);
                    sendDataIntent.putExtra("extra_json", json);
                    handleSendData(sendDataIntent);
                }
            }

            //2. Send Pending Drafts
            ArrayList<Draft> statusPending = Draft.findSent(null);
            // Status drafts come from findSent and update drafts from findPending; each draft's
            // text becomes one element of the array.
            ArrayList<Draft> updatePending = Draft.findPending(null);

            ArrayList<String> statusString = new ArrayList<>();
            ArrayList<String> updateString = new ArrayList<>();

            for (Draft o: statusPending)
            {
                statusString.add(o.getText());
            }

            for (Draft o: updatePending)
            {
                updateString.add(o.getText());
            }

            // ArrayList.toString joins the texts in brackets with ", ": {"a":1} and {"b":2} become
            // [{"a":1}, {"b":2}]. An empty list becomes "", which handleSendData skips.
            String statusJson = statusString.isEmpty() ? "" : statusString.toString();
            String updateJson = updateString.isEmpty() ? "" : updateString.toString();

            Intent sendDataIntent = new Intent(this, MessageService.class);
            sendDataIntent.setAction("com.soldanix.zapbuddy.SEND_DATA_SOCKET");
            sendDataIntent.putExtra("extra_is_status_json", true);
            // The pending flag makes handleSendData send the two pending extras. The status flag
            // with caching off means nothing is stored, and no extra_json is set.
            sendDataIntent.putExtra("extra_is_pending_json", true);
            sendDataIntent.putExtra("extra_do_json_cache", false);
            sendDataIntent.putExtra("extra_pending_status", statusJson);
            sendDataIntent.putExtra("extra_pending_updates", updateJson);
            handleSendData(sendDataIntent);

        } catch (NotYetConnectedException e)
        {
            e.printStackTrace();
            reconnectSocket();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    // endregion

}
