package com.soldanix.zapbuddy.Services;

import static com.soldanix.zapbuddy.Screens.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.LauncherRun;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.Settings.UserProfileSettings.AboutSelectionActivity;
import com.soldanix.zapbuddy.Settings.UserProfileSettings.MTSCustomAboutActivity;
import com.soldanix.zapbuddy.SignedUpUser;
import com.soldanix.zapbuddy.SocketRelay;
import com.soldanix.zapbuddy.Status.MTSMyStoriesActivity;
import com.soldanix.zapbuddy.StoredStories;
import com.soldanix.zapbuddy.model.PushMessage;
import com.soldanix.zapbuddy.protocol.MessageTypes;
import com.soldanix.zapbuddy.status.StatusFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.model.Contact2;
import app.model.Story2;
import io.realm.Realm;

/** Stories, story views and the about text, sent as the app sends them and handed back by the socket. */
@RunWith(RobolectricTestRunner.class)
public class SocketRoundTripTest {

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    @Test
    public void aFriendsStoryArrivesInTheStatusList() throws Exception {
        JSONArray story = SocketRelay.sentByFriend(() -> StoredStories.post("Fresh news")).get(0);
        // The server adds the story's media address (none for a text story).
        SocketRelay.relayed(story.getJSONObject(0), "storyUrl");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new StatusFragment()).commitNow();
        ShadowLooper.idleMainLooper();

        SocketRelay.deliver(story);

        layOut(host.findViewById(R.id.recyclerviewStatuses));
        List<String> texts = LauncherRun.visibleTexts(host);
        assertTrue(texts.toString(), texts.contains("Recent updates") && texts.contains("Fresh news"));
    }

    @Test
    public void aSeenStatusCountsInMyStorysViewers() throws Exception {
        SignedUpUser.store();
        String mine = StoredStories.post("Hello all");
        // The friend's phone reports the story seen (StorySyncManager.sendStoryStatus there).
        PushMessage seen = PushMessage.createStoryStatusMessage(MessageTypes.StatusType.MTS6200, SignedUpUser.FRIEND_NUMBER,
                new ArrayList<>(Collections.singletonList(SignedUpUser.OWN_NUMBER)), mine, "seen-1");
        JSONObject status = new JSONArray(DialogUtils.toJson((Object) Collections.singletonList(seen))).getJSONObject(0);
        SocketRelay.relayed(status, "appVersion", "groupId", "sdpMain", "msgId", "statusMsgId", "uuid", "callType",
                "sdpMlineIndex", "userNamePush", "level", "friendDetail", "statusBody", "sdpType", "sdpMid", "sdp");

        SocketRelay.deliver(new JSONArray().put(status));

        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(1, Story2.findByStoryId(mine, realm).getReceiverCount());
        }
        MTSMyStoriesActivity myStories = Robolectric.buildActivity(MTSMyStoriesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MTSMyStoriesActivity.class)).setup().get();
        RecyclerView list = myStories.findViewById(R.id.recyclerviewStatuses);
        layOut(list);
        assertTrue(LauncherRun.visibleTexts(list).toString(), LauncherRun.visibleTexts(list).contains("1 view"));
    }

    @Test
    public void anAboutFromTheAboutScreenComesBackReadableAndClosesIt() throws Exception {
        SignedUpUser.store();
        LauncherRun.launch();
        AboutSelectionActivity about = Robolectric.buildActivity(AboutSelectionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AboutSelectionActivity.class)).setup().get();
        about.findViewById(R.id.linearLayoutCurrentStatus).performClick();
        MTSCustomAboutActivity custom = follow(MTSCustomAboutActivity.class);
        ((EditText) custom.findViewById(R.id.edittextStatus)).setText("In meeting");
        SocketRelay.sent();

        custom.findViewById(R.id.btnDone).performClick();
        JSONArray update = SocketRelay.sent().get(0);
        SocketRelay.relayed(update.getJSONObject(0), "imageURL", "imageThumbnailURL", "imageType", "locationType");
        SocketRelay.deliver(update);

        assertEquals("In meeting", Contact2.findOwnContact(null).getDecodedPhotoThumbnail());
        assertTrue(custom.isFinishing());
        assertEquals("In meeting", ((TextView) about.findViewById(R.id.textViewCurrentStatus)).getText().toString());
    }
}
