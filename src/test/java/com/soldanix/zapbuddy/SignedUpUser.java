package com.soldanix.zapbuddy;

import com.soldanix.zapbuddy.bluetooth.AppLockManager;

import app.model.Contact2;
import io.realm.Realm;

/** The stored state that sign-up leaves, set through the app's own classes (tests' helper). */
public class SignedUpUser {

    public static final String OWN_NUMBER = "+15550100";

    public static void store() {
        AppLockManager.getInstance().setRegistered(true);
        AppLockManager.getInstance().setContactsImported(true);
        AppLockManager.getInstance().setAccountConfigured(true);
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                Contact2 me = r.createObject(Contact2.class, OWN_NUMBER);
                me.setIsMe(true);
                me.setNickname("You");
            });
        }
    }
}
