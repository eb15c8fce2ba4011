package com.soldanix.zapbuddy.ProfileScreen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.soldanix.zapbuddy.LauncherRun;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.Screens;
import com.soldanix.zapbuddy.SignedUpUser;
import com.soldanix.zapbuddy.ChatWindow.CreateNewChatActivity;
import com.soldanix.zapbuddy.bluetooth.UpdateProcessor;
import com.soldanix.zapbuddy.protocol.ProtocolCodes;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.model.Contact2;
import io.realm.Realm;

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

    private static java.util.List<String> newChatTexts() {
        CreateNewChatActivity newChat = Robolectric.buildActivity(CreateNewChatActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return LauncherRun.visibleTexts(newChat);
    }

    @Test
    public void aSyncedFriendBlockedFromTheProfileShowsAsBlockedOnlyOnceTheServerReplies() throws Exception {
        SignedUpUser.store();
        // The contact sync stores the friend's server record (friendStatus "1", auto-save on).
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                try {
                    Contact2.fromJson(new JSONObject().put("userNumber", SignedUpUser.FRIEND_NUMBER)
                            .put("userId", SignedUpUser.FRIEND_NUMBER).put("friendStatus", "1").put("userName", "Alice")
                            .put("userStatus", "").put("email", "").put("password", "").put("latitude", "")
                            .put("longitude", "").put("userImageURL", "").put("userImageThumbnailURL", ""), r);
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
        android.app.Application app = RuntimeEnvironment.getApplication();
        String unblockToMessage = app.getString(R.string.CreateNewChatActivity_unblock_to_message);
        assertFalse(newChatTexts().contains(unblockToMessage));

        ProfileActivity profile = openFriendsProfile();
        profile.findViewById(R.id.blockconly).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The server's reply to the own block update.
        JSONObject reply = new JSONObject().put("updateId", "u-1").put("groupId", "").put("msgTime", "1")
                .put("isGroupMsg", "false").put("userId", SignedUpUser.OWN_NUMBER)
                .put("updateType", String.valueOf(ProtocolCodes.UpdateType.MTSUpdateBlock.getValue()))
                .put("imageURL", "").put("imageThumbnailURL", "").put("imageType", "").put("locationType", "")
                .put("update", "").put("receiverIds", new JSONArray().put(SignedUpUser.OWN_NUMBER).put(SignedUpUser.FRIEND_NUMBER));
        UpdateProcessor.getInstance().processUpdates(new JSONArray().put(reply));
        ShadowLooper.idleMainLooper();

        assertTrue(LauncherRun.visibleTexts(profile).contains(app.getString(R.string.unblock_contact)));
        profile.findViewById(R.id.imageButtonAudioCall).performClick();
        android.widget.TextView prompt = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(prompt.getText().toString().equals(app.getString(R.string.unblock_this_contact_to_make_call)));
        assertTrue(newChatTexts().contains(unblockToMessage));
    }

    @Test
    public void theFriendsProfileStillShowsTheFriendAfterAnotherProfileWasOpenedAndClosed() {
        SignedUpUser.store();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra("userNumber", SignedUpUser.FRIEND_NUMBER);
        ActivityController<ProfileActivity> friends = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();

        // Another profile (the own one) opens on top, then the user comes back.
        friends.pause();
        ProfileActivity.start(friends.get(), SignedUpUser.OWN_NUMBER);
        ProfileActivity own = Screens.follow(ProfileActivity.class);
        assertTrue(LauncherRun.visibleTexts(own).contains(SignedUpUser.OWN_NUMBER));
        own.finish();
        friends.resume();
        ShadowLooper.idleMainLooper();
        // Back on the friend's profile, the user changes the friend's auto-save choice.
        friends.get().findViewById(R.id.savemtcly).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(1), 1, 1); // "Never"
        ShadowLooper.idleMainLooper();

        java.util.List<String> texts = LauncherRun.visibleTexts(friends.get());
        assertTrue(texts.toString(), texts.contains(SignedUpUser.FRIEND_NUMBER));
        assertFalse(texts.toString(), texts.contains(SignedUpUser.OWN_NUMBER));
    }
}
