package com.soldanix.zapbuddy.Settings.NotificationSettings;

import static com.soldanix.zapbuddy.Screens.follow;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Switch;

import android.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.soldanix.zapbuddy.LauncherRun;
import com.soldanix.zapbuddy.ProfileScreen.CustomNotification.CustomNotification;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.SignedUpUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.model.Contact2;

@RunWith(RobolectricTestRunner.class)
public class ExceptionsNotificationTest {

    private static void tapFirstRow(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerExceptionsNotifications);
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aChatsOwnChoiceShowsInTheExceptionsListAndIsResetFromThere() {
        SignedUpUser.store();
        ActivityController<ExceptionsNotification> exceptions = Robolectric.buildActivity(ExceptionsNotification.class).setup();
        ShadowLooper.idleMainLooper();
        assertFalse(LauncherRun.visibleTexts(exceptions.get()).contains(SignedUpUser.FRIEND_NAME));

        exceptions.get().findViewById(R.id.addBtn).performClick();
        tapFirstRow(follow(AddExceptionNotifications.class));
        CustomNotification custom = follow(CustomNotification.class);
        ((Switch) custom.findViewById(R.id.switchCustomVibrate)).setChecked(true);
        assertTrue(Contact2.findByNumber(SignedUpUser.FRIEND_NUMBER, null).getContactInfo().readIsVibrateOn());

        exceptions.pause().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(LauncherRun.visibleTexts(exceptions.get()).toString(), LauncherRun.visibleTexts(exceptions.get()).contains(SignedUpUser.FRIEND_NAME));

        tapFirstRow(exceptions.get());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(LauncherRun.visibleTexts(exceptions.get()).contains(SignedUpUser.FRIEND_NAME));
        assertFalse(Contact2.findByNumber(SignedUpUser.FRIEND_NUMBER, null).getContactInfo().readIsVibrateOn());
    }
}
