package com.soldanix.zapbuddy.Status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.soldanix.zapbuddy.ChatWindow.MessageForwardActivity;
import com.soldanix.zapbuddy.LauncherRun;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.Services.MessageService;
import com.soldanix.zapbuddy.SignedUpUser;
import com.soldanix.zapbuddy.StoredStories;
import com.soldanix.zapbuddy.protocol.ChatSettings;
import com.soldanix.zapbuddy.status.StatusFragment;
import com.soldanix.zapbuddy.status.StatusUploader;
import com.soldanix.zapbuddy.sync.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

import app.model.Contact;
import app.model.Contact2;
import app.model.Message;
import app.model.Story;
import app.model.Story2;
import io.realm.Realm;

/** My stories, and the status list with its expiry timer and privacy menu. */
@RunWith(RobolectricTestRunner.class)
public class MyStoriesAndStatusListTest {

    private static final String OTHER_FRIEND = "+15550177";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedUp() {
        SignedUpUser.store();
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static View rowShowing(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView views = list.getChildAt(i).findViewById(R.id.textViewViews);
            if (views != null && views.getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void myStoriesListsRetriesAFailedSendAndDeletesAStory() {
        String failed = StoredStories.post("First");
        String sent = StoredStories.post("Second");
        // A send that failed: the list draws a seen own story as failed, with a retry button.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> Story2.findByStoryId(failed, r).setSeen(true));
        }
        shadowOf(app).clearStartedServices();

        // StatusFragment.onMoreClicked opens it this way.
        MTSMyStoriesActivity myStories = Robolectric.buildActivity(MTSMyStoriesActivity.class, new Intent(app, MTSMyStoriesActivity.class)).setup().get();
        RecyclerView list = myStories.findViewById(R.id.recyclerviewStatuses);
        layOut(list);
        assertEquals(3, list.getAdapter().getItemCount());

        rowShowing(list, "Sending failed. Tap to retry").findViewById(R.id.imageButtonMore).performClick();
        ShadowLooper.idleMainLooper();
        try (Realm realm = Realm.getDefaultInstance()) {
            assertFalse(Story2.findByStoryId(failed, realm).isSeen());
        }
        Intent resent = shadowOf(app).getNextStartedService();
        assertEquals(MessageService.class.getName(), resent.getComponent().getClassName());
        assertTrue(resent.getBooleanExtra("extra_is_story_json", false));

        layOut(list);
        list.getChildAt(1).findViewById(R.id.imageButtonMore).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.getMenu().performIdentifierAction(R.id.my_status_delete, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(1, Story2.findCurrentUserStories(realm).size());
        }
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aStoryForwardedFromMyStoriesReachesThePickedFriendAsAMessage() {
        StoredStories.post("Sunny");
        // The address-book friend is a friend on the app (as account set-up links them).
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> Contact.findByNumber(SignedUpUser.FRIEND_NUMBER, r)
                    .updateUser(Contact2.findByNumber(SignedUpUser.FRIEND_NUMBER, r)));
        }
        MTSMyStoriesActivity myStories = Robolectric.buildActivity(MTSMyStoriesActivity.class, new Intent(app, MTSMyStoriesActivity.class)).setup().get();
        RecyclerView list = myStories.findViewById(R.id.recyclerviewStatuses);
        layOut(list);
        list.getChildAt(0).findViewById(R.id.imageButtonMore).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.my_status_forward, 0);

        MessageForwardActivity forward = Robolectric.buildActivity(MessageForwardActivity.class, shadowOf(myStories).getNextStartedActivity()).setup().get();
        RecyclerView recipients = forward.findViewById(R.id.recyclerViewFriends);
        layOut(recipients);
        recipients.getChildAt(0).performClick();
        forward.findViewById(R.id.btnForward).performClick();

        try (Realm realm = Realm.getDefaultInstance()) {
            Message forwarded = null;
            for (Message message : realm.where(Message.class).findAll()) {
                if ("Sunny".equals(message.getMsgBody())) {
                    forwarded = message;
                }
            }
            assertNotNull(forwarded);
            assertEquals(SignedUpUser.FRIEND_NUMBER, forwarded.getReceiver().getUserNumber());
        }
    }

    @Test
    public void anImageStoryIsSharedFromMyStoriesThroughTheShareSheet() {
        // An image story as the status list's media picker stores it.
        android.graphics.Bitmap image = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        image.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        StatusUploader.uploadStatusMedia(jpeg.toByteArray(), "", com.soldanix.zapbuddy.protocol.MessageTypes.StoryType.MTSST2);
        ShadowLooper.idleMainLooper();

        MTSMyStoriesActivity myStories = Robolectric.buildActivity(MTSMyStoriesActivity.class, new Intent(app, MTSMyStoriesActivity.class)).setup().get();
        RecyclerView list = myStories.findViewById(R.id.recyclerviewStatuses);
        layOut(list);
        list.getChildAt(0).findViewById(R.id.imageButtonMore).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.my_status_share, 0);

        Intent share = shadowOf(myStories).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        assertEquals("content", ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void theStatusListSplitsRecentAndViewedAndItsTimerDeletesOnlyExpiredStories() {
        StoredStories.post("Mine");
        StoredStories.receive(SignedUpUser.FRIEND_NUMBER, "yesterday", "Old news", 25);
        StoredStories.receive(SignedUpUser.FRIEND_NUMBER, "today", "Fresh news", 1);
        StoredStories.receive(OTHER_FRIEND, "seen", "Seen news", 2);
        StoredStories.view("seen");

        // No tab shows the list in this version; it is hosted as the tabs host their fragments.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new StatusFragment()).commitNow();
        ShadowLooper.idleMainLooper();

        try (Realm realm = Realm.getDefaultInstance()) {
            assertNull(Story2.findByStoryId("yesterday", realm));
            assertNotNull(Story2.findByStoryId("today", realm));
            assertNotNull(Story2.findByStoryId("seen", realm));
            assertNotNull(Story.findCurrent(realm));
            assertEquals("today", Story.findUnseen(realm).get(0).getStory().getStoryId());
        }
        RecyclerView list = host.findViewById(R.id.recyclerviewStatuses);
        layOut(list);
        List<String> texts = LauncherRun.visibleTexts(host);
        assertTrue(texts.toString(), texts.contains("Recent updates"));
        assertTrue(texts.toString(), texts.contains("Viewed updates"));
        assertTrue(texts.toString(), texts.indexOf("Recent updates") < texts.indexOf("Viewed updates"));
    }

    @Test
    public void thePrivacyMenuSavesContactsExceptOnceTheExceptListIsSaved() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        StatusFragment list = new StatusFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_status_privacy));
        Intent opened = shadowOf(host).getNextStartedActivity();
        StatusPrivacyActivity privacy = Robolectric.buildActivity(StatusPrivacyActivity.class, opened).setup().get();
        assertTrue(((RadioButton) privacy.findViewById(R.id.radioButtonContacts)).isChecked());

        privacy.findViewById(R.id.radioButtonContactsExcept).performClick();
        Intent exceptList = shadowOf(privacy).getNextStartedActivityForResult().intent;
        HideStatusFromActivity hide = Robolectric.buildActivity(HideStatusFromActivity.class, exceptList).setup().get();
        hide.findViewById(R.id.floatingButtonDone).performClick();
        shadowOf(privacy).receiveResult(exceptList, shadowOf(hide).getResultCode(), null);

        assertEquals(ChatSettings.AudienceType.MTSContactsExcept, AppSettings.getInstance().getPrivacyOptions());
        assertTrue(((RadioButton) privacy.findViewById(R.id.radioButtonContactsExcept)).isChecked());
    }
}
