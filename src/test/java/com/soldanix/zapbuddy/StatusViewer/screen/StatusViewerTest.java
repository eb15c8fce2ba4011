package com.soldanix.zapbuddy.StatusViewer.screen;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.soldanix.zapbuddy.ChatWindow.CustomMsgInputClasses.MessageInputCustom;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.SignedUpUser;
import com.soldanix.zapbuddy.StoredStories;
import com.soldanix.zapbuddy.protocol.MessageTypes;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import app.model.Message;
import app.model.Story;
import app.model.Story2;
import io.realm.Realm;

/** The story viewer, opened as the status list and its own-story row open it. */
@RunWith(RobolectricTestRunner.class)
public class StatusViewerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedUpWithStorageAccess() {
        SignedUpUser.store();
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // Animation frames follow the clock, so a story's progress takes its time.
        ShadowChoreographer.setPaused(true);
    }

    private StatusViewerActivity open(Intent intent) {
        StatusViewerActivity viewer = Robolectric.buildActivity(StatusViewerActivity.class, intent).setup().get();
        // One frame lays out the pager, which adds the sender's page.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        return viewer;
    }

    /** Lets the clock run frame by frame, as the screen would. */
    private static void play(long millis) {
        for (long t = 0; t < millis; t += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    private static boolean viewed(String storyId) {
        try (Realm realm = Realm.getDefaultInstance()) {
            return Story2.findByStoryId(storyId, realm).isViewed();
        }
    }

    @Test
    public void aFriendsStoriesPlayFromTheFirstUnviewedOneAndBecomeViewed() {
        StoredStories.receive(SignedUpUser.FRIEND_NUMBER, "morning", "Good morning", 3);
        StoredStories.receive(SignedUpUser.FRIEND_NUMBER, "noon", "Lunch time", 2);
        StoredStories.receive(SignedUpUser.FRIEND_NUMBER, "evening", "Good night", 1);
        StoredStories.view("morning");

        // A tap on the friend's row in the status list (StatusFragment.onStoryClicked).
        StatusViewerActivity viewer = open(new Intent(app, StatusViewerActivity.class)
                .putExtra("extra_adapter_position", 0)
                .putExtra("extra_single_story_id", "evening"));
        TextView story = viewer.findViewById(R.id.editTextStatus);
        assertEquals("Lunch time", story.getText().toString());
        assertTrue(viewed("noon"));
        assertFalse(viewed("evening"));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.storyReplyView).getVisibility());

        // Each text story plays five seconds, then the next one; after the last the viewer closes.
        play(5500);
        assertEquals("Good night", story.getText().toString());
        assertTrue(viewed("evening"));
        play(5500);
        assertTrue(viewer.isFinishing());
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(0, Story.findUnseen(realm).size());
            assertEquals(1, Story.findSeen(realm).size());
        }
    }

    @Test
    public void aFriendsImageStoryIsFetchedFromItsAddressThenShown() throws Exception {
        // The story's media server, on this machine.
        List<String> asked = new CopyOnWriteArrayList<>();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            // The friend's story as the socket hands it on.
            com.soldanix.zapbuddy.model.Story payload = new com.soldanix.zapbuddy.model.Story(new JSONObject()
                    .put("senderId", SignedUpUser.FRIEND_NUMBER).put("storyId", "photo").put("storyType", MessageTypes.StoryType.MTSST2.getValue())
                    .put("storyUrl", "http://localhost:" + server.getAddress().getPort() + "/photo.jpg")
                    .put("msgTime", String.valueOf(System.currentTimeMillis())).put("textFont", "").put("textBackgroundColor", "")
                    .put("storyThumbnail", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)).put("mediaText", "")
                    .put("receiverIds", new JSONArray().put(SignedUpUser.OWN_NUMBER)));
            try (Realm realm = Realm.getDefaultInstance()) {
                realm.executeTransaction(r -> Story.save(new Story2().createFromPayload(payload, r), r));
            }

            StatusViewerActivity viewer = open(new Intent(app, StatusViewerActivity.class).putExtra("extra_single_story_id", "photo"));
            assertEquals(View.VISIBLE, viewer.findViewById(R.id.downloadingProgressLayout).getVisibility());
            for (int i = 0; i < 250 && viewer.findViewById(R.id.downloadingProgressLayout).getVisibility() == View.VISIBLE; i++) {
                Thread.sleep(20);
                play(16);
            }

            assertEquals(Collections.singletonList("/photo.jpg"), asked);
            assertEquals(View.GONE, viewer.findViewById(R.id.downloadingProgressLayout).getVisibility());
            try (Realm realm = Realm.getDefaultInstance()) {
                assertTrue(new File(Story2.findByStoryId("photo", realm).getStoryBody()).length() > 0);
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aSwipeUpOpensTheComposerWhoseReplyQuotesTheStory() {
        StoredStories.receive(SignedUpUser.FRIEND_NUMBER, "noon", "Lunch time", 2);
        StatusViewerActivity viewer = open(new Intent(app, StatusViewerActivity.class).putExtra("extra_single_story_id", "noon"));

        // A swipe up on the story.
        View story = viewer.findViewById(R.id.next);
        long t = SystemClock.uptimeMillis();
        story.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 1500, 0));
        story.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 300, 1000, 0));
        story.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 300, 500, 0));
        play(500);
        MessageInputCustom composer = viewer.findViewById(R.id.layoutMessageInput);
        composer.getInputEditText().setText("Enjoy");
        composer.findViewById(R.id.messageSendButton).performClick();
        play(100);

        try (Realm realm = Realm.getDefaultInstance()) {
            Message reply = null;
            for (Message message : realm.where(Message.class).findAll()) {
                if (message.isStoryReply()) {
                    reply = message;
                }
            }
            assertEquals(SignedUpUser.FRIEND_NUMBER, reply.getReceiver().getUserNumber());
            assertEquals("noon", reply.getReplyStoryId());
        }
    }

    @Test
    public void myOwnStoryShowsWhoSawItAndIsDeletedFromTheStore() {
        String storyId = StoredStories.post("Hello all");
        // The friend's seen status, as StorySyncManager records a viewer.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> Story2.findByStoryId(storyId, r).setReceiverNumbersJson(
                    "[{\"userNumber\":\"" + SignedUpUser.FRIEND_NUMBER + "\",\"msgTime\":\"" + System.currentTimeMillis() + "\"}]"));
        }

        // A tap on the own row of the status list (StatusFragment.onAddStatusClicked).
        StatusViewerActivity viewer = open(new Intent(app, StatusViewerActivity.class).putExtra("extra_view_my_stories", true));
        assertEquals(View.GONE, viewer.findViewById(R.id.storyReplyView).getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.storySeenView).getVisibility());
        assertEquals("Viewed by 1", ((TextView) viewer.findViewById(R.id.textViewViewedBy)).getText().toString());

        viewer.findViewById(R.id.imageButtonDelete).performClick();
        play(100);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        play(100);
        try (Realm realm = Realm.getDefaultInstance()) {
            assertNull(Story2.findByStoryId(storyId, realm));
            assertNull(Story.findCurrent(realm));
        }
        assertTrue(viewer.isFinishing());
    }
}
