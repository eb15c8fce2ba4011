package com.soldanix.zapbuddy.contacts;

import android.Manifest;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.bluetooth.AppLockManager;
import com.soldanix.zapbuddy.bluetooth.ContactsSync;
import com.soldanix.zapbuddy.permissions.PermissionHelper;

/**
 * Listens for changes to the device contacts database via ContentObserver.
 *
 * On a change that was not caused by this observer, either flags
 * {@link AppLockManager} for syncing or asks {@link ContactsSync} to post a sync.
 *
 * Requires READ_CONTACTS permission; silently skips if permission is not granted.
 */
public class ContactsObserver extends ContentObserver {

    private Context context;

    public ContactsObserver(Handler handler, Context context) {
        super(handler);
        this.context = context;
    }

    private boolean hasContactsPermission() {
        return PermissionHelper.hasPermission(context, Manifest.permission.READ_CONTACTS);
    }

    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        if (!selfChange) {
            try {
                if (!hasContactsPermission()) {
                    return;
                }
                if (!DialogUtils.isLegacySync()) {
                    AppLockManager.getInstance().setSyncing(true);
                } else {
                    ContactsSync.getInstance().postSync();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
