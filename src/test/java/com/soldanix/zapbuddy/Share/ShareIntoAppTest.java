package com.soldanix.zapbuddy.Share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanix.zapbuddy.ChatWindow.ImageEditingActivity;
import com.soldanix.zapbuddy.ChatWindow.MultimediaClasses.VideoTrimmerActivity;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.SignedUpUser;
import com.soldanix.zapbuddy.bluetooth.UploadManager;
import com.soldanix.zapbuddy.protocol.MessageTypes.MessageType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.model.Contact;
import app.model.Contact2;
import app.model.Message;
import io.realm.Realm;

/** Text, an image and a video shared from another app through the system share sheet reach the chats picked on the share screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareIntoAppTest {

    private static final String SECOND_NUMBER = "+15550177777";

    @Before
    public void storeUserWithTwoFriends() {
        SignedUpUser.store();
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                r.createObject(Contact.class, SECOND_NUMBER).updateName("Bob Second");
                Contact2.fromNumber(SECOND_NUMBER, r);
            });
        }
    }

    @Test
    public void sharedTextReachesTheChosenChats() {
        Intent shared = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look at this");
        MTSShareActivity share = pickRecipients(shared, 1, 4);
        share.findViewById(R.id.floatingButtonSend).performClick();

        Intent next = shadowOf(share).getNextStartedActivity();
        MTSSharePlainTextActivity sender = Robolectric.buildActivity(MTSSharePlainTextActivity.class, next).setup().get();
        sender.findViewById(R.id.floatingButtonSend).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> receivers = new ArrayList<>();
        for (Message message : stored()) {
            assertEquals("Look at this", message.getText());
            receivers.add(message.getReceiver().getUserNumber());
        }
        assertTrue(receivers.toString(), receivers.contains(SignedUpUser.FRIEND_NUMBER) && receivers.contains(SECOND_NUMBER));
    }

    @Test
    public void sharedImageReachesTheChosenChat() throws Exception {
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent shared = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(png));
        MTSShareActivity share = pickRecipients(shared, 4);
        share.findViewById(R.id.floatingButtonSend).performClick();

        Intent editor = shadowOf(share).getNextStartedActivity();
        assertEquals(ImageEditingActivity.class.getName(), editor.getComponent().getClassName());
        ImageEditingActivity editing = Robolectric.buildActivity(ImageEditingActivity.class, editor).setup().get();
        for (int i = 0; i < 100 && editing.findViewById(R.id.progressBar).getVisibility() != android.view.View.GONE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        editing.findViewById(R.id.floatingButtonSend).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Message image = stored().get(0);
        assertEquals(MessageType.MTSMT2.getValue(), image.getMsgType());
        assertEquals(SECOND_NUMBER, image.getReceiver().getUserNumber());
        assertNotNull(UploadManager.getInstance().findTask(image.getMessageId()));
    }

    @Test
    public void sharedVideoReachesTheChosenChatWithItsCaption() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File mp4 = new File(app.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(mp4)) { out.write(new byte[]{0, 0, 0, 24}); }
        Uri video = Uri.fromFile(mp4);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, video), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(app, video, null), MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[]{1, 2, 3, 4, 5, 6});
        MTSShareActivity share = pickRecipients(new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, video), 4);
        share.findViewById(R.id.floatingButtonSend).performClick();

        VideoTrimmerActivity trimmer = Robolectric.buildActivity(VideoTrimmerActivity.class, shadowOf(share).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The whole clip is kept, and its trimmed copy decodes as video.
        String copy = new File(trimmer.getExternalCacheDir(), "trimmed_0_4000_clip.mp4").getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "4");
        ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "4");
        ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaMetadataRetriever.addFrame(copy, 2000000L, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        ((EditText) trimmer.findViewById(R.id.messageInput)).setText("Goal");
        trimmer.findViewById(R.id.trimmerSend).performClick();
        for (int i = 0; i < 250 && stored().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }

        Message sent = stored().get(0);
        assertEquals(MessageType.MTSMT3.getValue(), sent.getMsgType());
        assertEquals(SECOND_NUMBER, sent.getReceiver().getUserNumber());
        assertEquals("Goal", sent.getMediaText());
    }

    /** Opens the share screen for the shared intent and ticks the rows at the given list positions. */
    private static MTSShareActivity pickRecipients(Intent shared, int... positions) {
        MTSShareActivity share = Robolectric.buildActivity(MTSShareActivity.class, shared).setup().get();
        RecyclerView list = share.findViewById(R.id.recyclerViewShare);
        for (int position : positions) {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
        return share;
    }

    /** The messages the user sent, oldest first (the received one from SignedUpUser left out). */
    private static List<Message> stored() {
        List<Message> sent = new ArrayList<>();
        for (Message message : Realm.getDefaultInstance().where(Message.class).findAll()) {
            if (!"msg-1".equals(message.getMessageId())) sent.add(message);
        }
        return sent;
    }
}
