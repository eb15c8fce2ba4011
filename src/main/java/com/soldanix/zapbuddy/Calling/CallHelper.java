package com.soldanix.zapbuddy.Calling;

import android.content.Context;

import app.model.CallRecord;
import io.realm.Realm;

/**
 * Call-log changes made outside a running call.
 */
public class CallHelper {

    /**
     * Marks the stored call with this uuid as missed and unread, so it shows in red and counts on
     * the calls badge. A call that is not stored is left alone. Runs in its own transaction on
     * the given realm.
     */
    public static void markCallMissed(Context context, final String uuid, Realm realm) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm transactionRealm) {
                CallRecord callRecord = CallRecord.findByUuid(uuid, transactionRealm);
                if (callRecord != null) {
                    callRecord.setMissed(true);
                    callRecord.setUnreadCallsCount(1);
                }
            }
        });
    }
}
