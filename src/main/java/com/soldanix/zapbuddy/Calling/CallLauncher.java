package com.soldanix.zapbuddy.Calling;

import android.content.Context;

import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.R;

import org.greenrobot.eventbus.EventBus;

import app.model.Contact2;

/**
 * Places voice and video calls and brings back the running call's screen.
 */
public class CallLauncher {

    /**
     * Calls the contact; {@code video} picks a video call, else a voice call. The call gets a new
     * id and is held as the sticky ActiveCall while it runs; the call screen opens. While a call
     * runs, a second one is refused, as every call button refuses it.
     */
    public static void startCall(Context context, Contact2 contact, boolean video) {
        if (EventBus.getDefault().getStickyEvent(ActiveCall.class) != null) {
            DialogUtils.showMessage(context.getString(R.string.cant_place_another_call), context);
            return;
        }
        CallSession.startOutgoing(context, contact, video);
        context.startActivity(CallActivity.intent(context));
    }

    /** Brings back the screen of the running call with {@code peer}. */
    public static void openCall(Context context, Contact2 peer, String callId, boolean video) {
        if (CallSession.current() != null) {
            context.startActivity(CallActivity.intent(context));
        }
    }
}
