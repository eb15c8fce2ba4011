package com.soldanix.zapbuddy.ProfileScreen;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.soldanix.zapbuddy.LauncherRun;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.SignedUpUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    private static ProfileActivity openFriendsProfile() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra("userNumber", SignedUpUser.FRIEND_NUMBER);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return profile;
    }

    @Test
    public void autoSaveChoiceShowsAgainOnReopeningTheProfile() {
        SignedUpUser.store();
        ProfileActivity profile = openFriendsProfile();
        profile.findViewById(R.id.savemtcly).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(0), 0, 0); // "Default (On)"
        ShadowLooper.idleMainLooper();

        String on = RuntimeEnvironment.getApplication().getString(R.string.save_media_default);
        ProfileActivity reopened = openFriendsProfile();
        assertTrue(LauncherRun.visibleTexts(reopened).toString(), LauncherRun.visibleTexts(reopened).contains(on));
    }
}
