package com.soldanix.zapbuddy.Calling;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.soldanix.zapbuddy.MyApplication;
import com.soldanix.zapbuddy.R;

/**
 * The call notifications: the missed-call one and the one of the running call (the call
 * service's foreground notification), each under its own id.
 */
public class CallNotifications {

    public static final int MISSED_CALL_NOTIFICATION_ID = 1400;
    public static final int ONGOING_CALL_NOTIFICATION_ID = 1401;
    private static final String CALLS_CHANNEL_ID = "calls";

    /** Removes the missed-call notification, once the user has seen the calls list. */
    public static void clear() {
        NotificationManager manager = (NotificationManager) MyApplication.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(MISSED_CALL_NOTIFICATION_ID);
        }
    }

    /** The running call (or, with none, the call service at work); a tap or a ring opens the call screen. */
    static Notification ongoingCall(Context context, ActiveCall call) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CALLS_CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CALLS_CHANNEL_ID,
                    context.getString(R.string.call_notification_channel), NotificationManager.IMPORTANCE_HIGH));
        }
        int immutable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        PendingIntent screen = PendingIntent.getActivity(context, 0, CallActivity.intent(context),
                PendingIntent.FLAG_UPDATE_CURRENT | immutable);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CALLS_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_phone_black_24dp)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setOngoing(true)
                .setContentIntent(screen);
        if (call == null) {
            return builder.setContentTitle(context.getString(R.string.call_notification_channel)).build();
        }
        builder.setContentTitle(call.getPeer().getDisplayNameOrStatus())
                .setContentText(context.getString(CallActivity.stateText(call)));
        if (call.getState() == ActiveCall.CallState.RINGING) {
            builder.setFullScreenIntent(screen, true);
        }
        return builder.build();
    }
}
