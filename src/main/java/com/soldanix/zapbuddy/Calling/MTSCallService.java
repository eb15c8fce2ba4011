package com.soldanix.zapbuddy.Calling;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.soldanix.zapbuddy.Calling.messages.SignalingMessage;
import com.soldanix.zapbuddy.protocol.ProtocolCodes;
import com.soldanix.zapbuddy.protocol.SignalingCodes.SignalingMessageType;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Receives the call messages that MessageService gets from the socket. Actions:
 * "RESPONSE_MESSAGE" (extra "json_array_string": the call signalling batch) and "CALL_MISSED"
 * (extra "uuid": the caller gave up before the call was answered). An offer rings the call screen
 * (or is answered busy while another call runs); the rest goes to the running CallSession. The
 * service runs while a call does, in the foreground once MessageService started it so (an offer).
 */
public class MTSCallService extends Service {

    public static final String ACTION_RESPONSE_MESSAGE = "RESPONSE_MESSAGE";
    public static final String ACTION_CALL_MISSED = "CALL_MISSED";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_RESPONSE_MESSAGE.equals(intent.getAction())) {
            handleSignalling(intent.getStringExtra("json_array_string"));
        } else if (intent != null && ACTION_CALL_MISSED.equals(intent.getAction())) {
            endMissedCall(intent.getStringExtra("uuid"));
        }
        if (CallSession.current() == null) {
            stopForeground(true);
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    private void handleSignalling(String json) {
        JSONArray batch;
        boolean startedInForeground;
        try {
            batch = new JSONArray(json);
            // MessageService starts the service in the foreground when the first statusId is an offer.
            startedInForeground = Integer.parseInt(batch.getJSONObject(0).getString("statusId")) == ProtocolCodes.CallStatus.MBCallStatusOffer.getValue();
        } catch (JSONException | NumberFormatException | NullPointerException e) {
            e.printStackTrace();
            return;
        }
        for (int i = 0; i < batch.length(); i++) {
            SignalingMessage message;
            try {
                message = SignalingMessage.fromJson(batch.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
            if (message == null) {
                continue;
            }
            CallSession session = CallSession.current();
            if (message.type == SignalingMessageType.kMTSSignalingMessageTypeOffer) {
                if (session == null) {
                    CallSession.startIncoming(this, message);
                    startActivity(CallActivity.intent(this));
                } else if (!session.isFor(message)) {
                    CallSession.sendBusy(message);
                }
            } else if (session != null && session.isFor(message)) {
                session.onSignal(message);
            }
        }
        if (startedInForeground) {
            CallSession session = CallSession.current();
            startForeground(CallNotifications.ONGOING_CALL_NOTIFICATION_ID,
                    CallNotifications.ongoingCall(this, session != null ? session.getCall() : null));
            if (session != null) {
                session.onNotificationShown();
            }
        }
    }

    /** The running call with this uuid, if not yet connected, ends as missed and is logged. */
    private void endMissedCall(String uuid) {
        CallSession session = CallSession.current();
        if (session == null || session.getCall().isConnected() || uuid == null || !uuid.equalsIgnoreCase(session.getCall().getUuid())) {
            return;
        }
        session.end(ActiveCall.EndCallReason.MISSED);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
