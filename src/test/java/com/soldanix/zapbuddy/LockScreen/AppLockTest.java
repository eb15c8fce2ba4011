package com.soldanix.zapbuddy.LockScreen;

import static com.soldanix.zapbuddy.Screens.follow;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.Window;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.soldanix.zapbuddy.LauncherRun;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.SignedUpUser;
import com.soldanix.zapbuddy.TabsActivity;
import com.soldanix.zapbuddy.bluetooth.AppLockManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void tapLock(TabsActivity tabs) {
        tabs.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL,
                ((Toolbar) tabs.findViewById(R.id.appToolBar)).getMenu().findItem(R.id.action_lock));
    }

    @Test
    public void aLockTheServerAcceptedLocksTheNextStartAndOpensWithItsPassword() {
        SignedUpUser.store();
        TabsActivity tabs = (TabsActivity) LauncherRun.launch();
        shadowOf(app).clearNextStartedActivities();

        tapLock(tabs);
        follow(LockScreenIntroActivity.class).findViewById(R.id.btnNext).performClick();
        LockScreenPasswordActivity password = follow(LockScreenPasswordActivity.class);
        ((EditText) password.findViewById(R.id.editTextPassword)).setText("open sesame");
        ((EditText) password.findViewById(R.id.editTextConfirmPassword)).setText("open sesame");
        password.findViewById(R.id.btnNext).performClick();
        LockScreenEmailActivity email = follow(LockScreenEmailActivity.class);
        ((EditText) email.findViewById(R.id.editTextEmail)).setText("sam@example.org");
        ((EditText) email.findViewById(R.id.editTextConfirmEmail)).setText("sam@example.org");
        email.findViewById(R.id.btnSubmit).performClick();
        email.onSuccess(new JSONObject(), 0); // the server's acceptance
        ShadowLooper.idleMainLooper();

        // Set up, the lock menu opens the lock screen itself, which locks the app.
        tapLock(tabs);
        follow(LockScreenActivity.class);
        assertTrue(AppLockManager.getInstance().isAppLocked());

        shadowOf(app).clearNextStartedActivities();
        LauncherRun.launch();
        LockScreenActivity lock = follow(LockScreenActivity.class);
        ((EditText) lock.findViewById(R.id.passwordField)).setText("open sesame");
        assertTrue(lock.isFinishing());
        assertFalse(AppLockManager.getInstance().isAppLocked());
    }
}
