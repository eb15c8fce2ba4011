package com.soldanix.zapbuddy.bluetooth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldanix.zapbuddy.sync.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLockManagerTest {

    @Test
    public void bothGenerationsOfHandlersSeeOneStoredFlag() {
        AppLockManager flags = AppLockManager.getInstance();
        AppPreferences prefs = AppPreferences.getInstance();

        flags.setRegistered(true);
        assertTrue(prefs.isLoggedIn() && flags.isUserVerified());

        flags.setTokenSent(true);
        assertTrue(flags.isPushTokenSynced());

        prefs.setVersionOutdated(true);
        assertTrue(flags.isForceUpdate());
    }

    @Test
    public void setupIsNeededUntilContactsAreImportedAndTheAccountConfigured() {
        AppLockManager flags = AppLockManager.getInstance();
        assertTrue(flags.isAccountSetupNeeded());
        flags.setContactsImported(true);
        assertTrue(flags.isAccountSetupNeeded());
        flags.setAccountConfigured(true);
        assertFalse(flags.isAccountSetupNeeded());
    }
}
