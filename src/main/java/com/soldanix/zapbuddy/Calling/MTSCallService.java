package com.soldanix.zapbuddy.Calling;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.greenrobot.eventbus.EventBus;

import app.model.CallLog;

/**
 * Receives the call messages that MessageService gets from the socket. Actions:
 * "RESPONSE_MESSAGE" (extra "json_array_string": the call signalling batch) and "CALL_MISSED"
 * (extra "uuid": the caller gave up before the call was answered). Signalling needs the call
 * screen, which is not part of the app yet, so only a missed call is acted on.
 */
public class MTSCallService extends Service {

    public static final String ACTION_RESPONSE_MESSAGE = "RESPONSE_MESSAGE";
    public static final String ACTION_CALL_MISSED = "CALL_MISSED";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CALL_MISSED.equals(intent.getAction())) {
            endMissedCall(intent.getStringExtra("uuid"));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** The running call with this uuid, if not yet connected, ends as missed and is logged. */
    private void endMissedCall(String uuid) {
        ActiveCall call = EventBus.getDefault().getStickyEvent(ActiveCall.class);
        if (call == null || call.isConnected() || uuid == null || !uuid.equalsIgnoreCase(call.getUuid())) {
            return;
        }
        call.setMissed();
        EventBus.getDefault().removeStickyEvent(call);
        CallLog.upsertFromCalling(call, null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
