package com.soldanix.zapbuddy.Calling;

import android.app.NotificationManager;
import android.content.Context;

import com.soldanix.zapbuddy.MyApplication;

/**
 * The missed-call notification, which is posted under its own id.
 */
public class CallNotifications {

    public static final int MISSED_CALL_NOTIFICATION_ID = 1400;

    /** Removes the missed-call notification, once the user has seen the calls list. */
    public static void clear() {
        NotificationManager manager = (NotificationManager) MyApplication.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(MISSED_CALL_NOTIFICATION_ID);
        }
    }
}
