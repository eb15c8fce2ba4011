package com.soldanix.zapbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.soldanix.zapbuddy.AppUpdate.MTSForceUpdateActivity;
import com.soldanix.zapbuddy.Verification.ConfigureAccountActivity;
import com.soldanix.zapbuddy.Verification.MTSNumberVerification;
import com.soldanix.zapbuddy.bluetooth.AppLockManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void newUserSeesTheAgreementWhoseButtonOpensTheNumberScreen() {
        Activity screen = LauncherRun.launch();
        assertEquals(MainActivity.class, screen.getClass());
        assertTrue(LauncherRun.visibleTexts(screen).contains("Agree and continue"));

        screen.findViewById(R.id.agreeBtn).performClick();
        assertEquals(MTSNumberVerification.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedUpUserLandsOnTheTabs() {
        SignedUpUser.store();
        assertEquals(TabsActivity.class, LauncherRun.launch().getClass());
    }

    @Test
    public void routingFollowsTheStoredState() {
        Application app = RuntimeEnvironment.getApplication();
        AppLockManager flags = AppLockManager.getInstance();
        SignedUpUser.store();

        // Contacts readable but not synced yet: setup first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        assertEquals(ConfigureAccountActivity.class.getName(), firstRoute(app));

        // A forced update wins over everything.
        flags.setUpdateRequired(true);
        assertEquals(MTSForceUpdateActivity.class.getName(), firstRoute(app));
    }

    /** The screen the launcher hands on to. */
    private static String firstRoute(Application app) {
        Robolectric.buildActivity(MainActivity.class).setup();
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void forcedUpdateClearsOnceThisVersionIsTheRequiredOne() {
        AppLockManager flags = AppLockManager.getInstance();
        flags.setUpdateRequired(true);
        flags.setRequiredVersion("2");
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(flags.isForceUpdate());

        flags.setRequiredVersion("1");
        RuntimeEnvironment.getApplication().onCreate();
        assertFalse(flags.isForceUpdate());
    }
}
