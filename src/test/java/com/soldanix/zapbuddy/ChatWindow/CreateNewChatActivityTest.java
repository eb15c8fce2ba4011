package com.soldanix.zapbuddy.ChatWindow;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.soldanix.zapbuddy.LauncherRun;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.SignedUpUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CreateNewChatActivityTest {

    @Test
    public void signedUpStartListsTheFriendByNameAndFindsItBySearch() {
        Application app = RuntimeEnvironment.getApplication();
        SignedUpUser.store();
        LauncherRun.launch().findViewById(R.id.fbTab).performClick();
        CreateNewChatActivity newChat = Robolectric.buildActivity(CreateNewChatActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(LauncherRun.visibleTexts(newChat).toString(), LauncherRun.visibleTexts(newChat).contains(SignedUpUser.FRIEND_NAME));

        SearchView search = (SearchView) ((Toolbar) newChat.findViewById(R.id.toolbar_participant))
                .getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("alice", false);
        ShadowLooper.idleMainLooper();
        assertTrue(LauncherRun.visibleTexts(newChat).contains(SignedUpUser.FRIEND_NAME));
        search.setQuery("bob", false);
        ShadowLooper.idleMainLooper();
        assertFalse(LauncherRun.visibleTexts(newChat).contains(SignedUpUser.FRIEND_NAME));
    }

    @Test
    public void aFriendsNewNameFromTheServerShowsDecodedInTheNewChatList() throws Exception {
        SignedUpUser.store();
        // The friend's name update, as the socket hands it on (the name comes encoded).
        org.json.JSONObject update = new org.json.JSONObject().put("updateId", "u-1").put("groupId", "").put("msgTime", "1")
                .put("isGroupMsg", "false").put("userId", SignedUpUser.FRIEND_NUMBER)
                .put("updateType", String.valueOf(com.soldanix.zapbuddy.protocol.ProtocolCodes.UpdateType.MTSUpdateName.getValue()))
                .put("imageURL", "").put("imageThumbnailURL", "").put("imageType", "").put("locationType", "")
                .put("update", com.soldanix.zapbuddy.AppUtilities.DialogUtils.formatName("Alice B"))
                .put("receiverIds", new org.json.JSONArray().put(SignedUpUser.OWN_NUMBER));
        com.soldanix.zapbuddy.bluetooth.UpdateProcessor.getInstance().processUpdates(new org.json.JSONArray().put(update));
        ShadowLooper.idleMainLooper();

        CreateNewChatActivity newChat = Robolectric.buildActivity(CreateNewChatActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(LauncherRun.visibleTexts(newChat).toString(), LauncherRun.visibleTexts(newChat).contains("Alice B"));
    }
}
