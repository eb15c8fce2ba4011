package com.soldanix.zapbuddy;

import static com.soldanix.zapbuddy.Screens.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.CallHistory.CreateCallActivity;
import com.soldanix.zapbuddy.ChatWindow.CreateNewChatActivity;
import com.soldanix.zapbuddy.ChatWindow.GroupChat.AddRemoveParticipantsView;
import com.soldanix.zapbuddy.ChatWindow.GroupChat.CreateGroup;
import com.soldanix.zapbuddy.ChatWindow.GroupChat.GroupDetails;
import com.soldanix.zapbuddy.LockScreen.LockScreenIntroActivity;
import com.soldanix.zapbuddy.LockScreen.LockScreenPasswordActivity;
import com.soldanix.zapbuddy.ProfileScreen.InfoWindowActivity;
import com.soldanix.zapbuddy.ProfileScreen.ProfileActivity;
import com.soldanix.zapbuddy.Settings.ProfileSettingsActivity;
import com.soldanix.zapbuddy.Settings.SettingsActivity;
import com.soldanix.zapbuddy.bluetooth.AppLockManager;
import com.soldanix.zapbuddy.bluetooth.MediaStorage;

import org.json.JSONArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import java.util.Arrays;
import java.util.List;

import app.model.Contact;
import app.model.Contact2;
import app.model.Group;
import app.model.Message;
import app.model.NotificationSetting;
import io.realm.Realm;

/** The screens that open from the tabs, reached as a signed-up user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class TabsScreensTest {

    private static final String FRIEND_NUMBER = "+15550111";

    private Application app;
    private TabsActivity tabs;

    @Before
    public void launchAsSignedUpUser() {
        app = RuntimeEnvironment.getApplication();
        SignedUpUser.store();
        storeFriend();
        tabs = (TabsActivity) LauncherRun.launch();
        shadowOf(app).clearNextStartedActivities();
    }

    /** A friend: a phone-book contact linked to its user, as ConfigureAccountActivity stores it. */
    private static void storeFriend() {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                Contact2 user = r.createObject(Contact2.class, FRIEND_NUMBER);
                user.setContactInfo(NotificationSetting.getOrCreateSetting(r, FRIEND_NUMBER));
                user.setDisplayName("Alice");
                Contact friend = r.createObject(Contact.class, FRIEND_NUMBER);
                friend.updateName("Alice");
                friend.updateUser(user);
            });
        }
    }

    /** Taps an item of the tabs' toolbar menu, as the user does. */
    private void tapMenuItem(int id) {
        MenuItem item = ((Toolbar) tabs.findViewById(R.id.appToolBar)).getMenu().findItem(id);
        assertTrue(item != null && item.isVisible());
        tabs.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
    }

    private static boolean shows(Activity activity, String text) {
        List<String> texts = LauncherRun.visibleTexts(activity);
        return texts.contains(text);
    }

    @Test
    public void settingsMenuOpensSettingsWithItsEntries() {
        tapMenuItem(R.id.action_settings);
        SettingsActivity settings = follow(SettingsActivity.class);
        List<String> texts = LauncherRun.visibleTexts(settings);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Settings", "Profile", "Notifications", "Blocked contacts", "Multimedia and chat", "Backup and restore")));
    }

    @Test
    public void settingsProfileEntryShowsOwnName() {
        try (Realm realm = Realm.getDefaultInstance()) {
            // sign-up stores the server's "userName" this way (Contact2.fromJson)
            realm.executeTransaction(r -> Contact2.findOwnContact(r).setStatusEncoded(DialogUtils.encode("Sam Lee")));
        }
        tapMenuItem(R.id.action_settings);
        SettingsActivity settings = follow(SettingsActivity.class);
        settings.findViewById(R.id.lvProfileSettings).performClick();
        ProfileSettingsActivity profile = follow(ProfileSettingsActivity.class);
        assertTrue(LauncherRun.visibleTexts(profile).toString(), shows(profile, "Sam Lee"));
    }

    @Test
    public void friendsAvatarOpensInfoWhoseInfoButtonOpensTheFriendsProfile() {
        ((ViewPager) tabs.findViewById(R.id.viewpager)).setCurrentItem(0, false);
        ShadowLooper.idleMainLooper();
        RecyclerView friends = tabs.findViewById(R.id.frinds_recycler_view);
        friends.getChildAt(0).findViewById(R.id.imageViewfList).performClick();
        InfoWindowActivity info = follow(InfoWindowActivity.class);
        info.findViewById(R.id.imageButtonInfo).performClick();
        ProfileActivity profile = follow(ProfileActivity.class);
        assertTrue(LauncherRun.visibleTexts(profile).toString(), shows(profile, FRIEND_NUMBER));
    }

    @Test
    public void chatsButtonOpensNewChatListingAFriend() {
        tabs.findViewById(R.id.fbTab).performClick();
        CreateNewChatActivity newChat = follow(CreateNewChatActivity.class);
        assertTrue(LauncherRun.visibleTexts(newChat).toString(), shows(newChat, "Alice"));
    }

    @Test
    public void aGroupCreatedFromTheMenuIsHandedToTheSocketService() throws Exception {
        // The started app is visible (MyApplication.onStart), so the group goes to the socket.
        assertTrue(AppLockManager.getInstance().isAppVisible());
        tapMenuItem(R.id.action_new_group);
        CreateGroup createGroup = follow(CreateGroup.class);
        assertTrue(LauncherRun.visibleTexts(createGroup).toString(), shows(createGroup, "Create Group"));
        ((EditText) createGroup.findViewById(R.id.usaernameEditText)).setText("Hikers");
        createGroup.findViewById(R.id.addly).performClick();
        // The picker is rotated, which recreates it, before the pick.
        AddRemoveParticipantsView picker = Robolectric.buildActivity(AddRemoveParticipantsView.class,
                shadowOf(app).getNextStartedActivity()).setup().recreate().get();
        ((RecyclerView) picker.findViewById(R.id.contactsRV)).getChildAt(0).performClick();
        picker.findViewById(R.id.floatingButtonDone).performClick();
        shadowOf(app).clearStartedServices();

        createGroup.findViewById(R.id.doneBtn).performClick();
        ShadowLooper.idleMainLooper();

        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals("com.soldanix.zapbuddy.SEND_DATA_SOCKET", sent.getAction());
        JSONArray groups = new JSONArray(sent.getStringExtra("extra_json"));
        assertEquals("Hikers", groups.getJSONObject(0).getString("groupName"));

        // Its details name its creator as the app names the own user.
        GroupDetails.launch(tabs, Group.listGroups(null).get(0).getGroupId());
        GroupDetails details = follow(GroupDetails.class);
        TextView created = details.findViewById(R.id.statustv);
        assertTrue(created.getText().toString(), created.getText().toString().startsWith("Created by You, "));

        // Received media is never saved for this group, and the choice outlasts the group coming
        // back from the server.
        details.findViewById(R.id.lySavemtc).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        SocketRelay.relayed(groups.getJSONObject(0), "isGroupMsg", "isGroupCreated", "senderId", "imageURL", "imageThumbnailURL", "imageThumbnail");
        JSONArray members = groups.getJSONObject(0).getJSONArray("groupUsers");
        for (int i = 0; i < members.length(); i++) {
            SocketRelay.relayed(members.getJSONObject(i), "userName");
        }
        SocketRelay.deliver(groups);
        assertFalse(Group.listGroups(null).get(0).isArchived());
    }

    @Test
    public void clearChatOnAProfileOpenedFromTheFriendsTabDeletesTheMessagesAndMedia() throws Exception {
        File image = new File(MediaStorage.getImageDir(SignedUpUser.FRIEND_NUMBER), "photo.jpg");
        new FileOutputStream(image).close();
        ((ViewPager) tabs.findViewById(R.id.viewpager)).setCurrentItem(0, false);
        ShadowLooper.idleMainLooper();
        RecyclerView friends = tabs.findViewById(R.id.frinds_recycler_view);
        for (int i = 0; i < friends.getChildCount(); i++) {
            if (LauncherRun.visibleTexts(friends.getChildAt(i)).contains(SignedUpUser.FRIEND_NAME)) {
                friends.getChildAt(i).findViewById(R.id.imageViewfList).performClick();
            }
        }
        follow(InfoWindowActivity.class).findViewById(R.id.imageButtonInfo).performClick();
        ProfileActivity profile = follow(ProfileActivity.class);

        profile.findViewById(R.id.clearchatly).performClick();
        for (int dialog = 0; dialog < 2; dialog++) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }

        assertEquals(0, Message.countDirectMessages(SignedUpUser.FRIEND_NUMBER, Realm.getDefaultInstance()));
        assertFalse(image.exists());
    }

    @Test
    public void lockMenuOpensIntroWhoseNextStepAsksForAPassword() {
        tapMenuItem(R.id.action_lock);
        LockScreenIntroActivity intro = follow(LockScreenIntroActivity.class);
        intro.findViewById(R.id.btnNext).performClick();
        LockScreenPasswordActivity password = follow(LockScreenPasswordActivity.class);
        assertTrue(password.findViewById(R.id.editTextPassword).isShown() && password.findViewById(R.id.editTextConfirmPassword).isShown());
    }

    @Test
    public void callsButtonOpensNewCall() {
        ((ViewPager) tabs.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        tabs.findViewById(R.id.fbTab).performClick();
        CreateCallActivity createCall = follow(CreateCallActivity.class);
        assertTrue(LauncherRun.visibleTexts(createCall).toString(), shows(createCall, "Create Call"));
    }
}
