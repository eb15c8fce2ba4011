package com.soldanix.zapbuddy.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.SignedUpUser;
import com.soldanix.zapbuddy.sync.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LockSettingsActivityTest {

    @Test
    public void forgotPasswordIsAskedForAtMostOnceADay() {
        SignedUpUser.store();
        // Today by the Android clock, which DateUtils.isToday reads (under Robolectric it is not the JVM clock).
        AppSettings.getInstance().setForgotPasswordDate(new Date(ShadowSystem.currentTimeMillis()));
        LockSettingsActivity screen = Robolectric.buildActivity(LockSettingsActivity.class).setup().get();

        screen.findViewById(R.id.btnForgotPassword).performClick();

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.LockScreenActivity_enter_email_already_sent),
                ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
