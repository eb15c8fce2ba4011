package com.soldanix.zapbuddy.Calling;

import android.content.Context;
import android.widget.Toast;

import com.soldanix.zapbuddy.R;

import app.model.Contact2;

/**
 * Places voice and video calls. The call screen is not part of the app yet, so placing or
 * reopening a call tells the user that calling is not available and starts nothing.
 */
public class CallLauncher {

    /** Calls the contact; {@code video} picks a video call, else a voice call. */
    public static void startCall(Context context, Contact2 contact, boolean video) {
        showUnavailable(context, contact);
    }

    /** Brings back the screen of the running call with {@code peer}. */
    public static void openCall(Context context, Contact2 peer, String callId, boolean video) {
        showUnavailable(context, peer);
    }

    private static void showUnavailable(Context context, Contact2 contact) {
        String name = contact.getDisplayName() != null ? contact.getDisplayName() : contact.getPhoto();
        Toast.makeText(context, context.getString(R.string.calling_not_available, name), Toast.LENGTH_SHORT).show();
    }
}
