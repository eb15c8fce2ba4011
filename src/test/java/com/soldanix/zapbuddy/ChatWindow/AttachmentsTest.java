package com.soldanix.zapbuddy.ChatWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import com.soldanix.zapbuddy.AttachmentLocation.PlacePickerActivity;
import com.soldanix.zapbuddy.AppUtilities.AppEvents;
import com.soldanix.zapbuddy.ChatWindow.MultimediaClasses.VideoTrimmerActivity;
import com.soldanix.zapbuddy.LauncherRun;
import com.soldanix.zapbuddy.MediaPicker.Media;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.SignedUpUser;
import com.soldanix.zapbuddy.protocol.MessageTypes.MessageType;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.model.ChatThread;
import app.model.Contact2;
import app.model.Message;
import io.realm.Realm;

/** The attachment jobs of a chat with the signed-up user's friend, each handed on as the chat does. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentsTest {

    private Activity chat;
    private Contact2 friend;
    private final List<Message> sent = new ArrayList<>();
    private final ChatAttachmentSender.SendCallback onSent = (message, isReply) -> sent.add(message);

    @Before
    public void openChat() {
        SignedUpUser.store();
        chat = LauncherRun.launch();
        friend = Contact2.findByNumber(SignedUpUser.FRIEND_NUMBER, null);
        MimeTypeMap mimes = MimeTypeMap.getSingleton();
        shadowOf(mimes).addExtensionMimeTypeMapping("png", "image/png");
        shadowOf(mimes).addExtensionMimeTypeMapping("mp4", "video/mp4");
        shadowOf(mimes).addExtensionMimeTypeMapping("pdf", "application/pdf");
        shadowOf(mimes).addExtensionMimeTypeMapping("mp3", "audio/mpeg");
    }

    @Test
    public void imagePickedAndCaptionedIsStoredAsImageMessage() throws Exception {
        Intent picked = new Intent().putParcelableArrayListExtra("media", media(file("photo.png", png())));
        ChatAttachmentSender.sendMediaFromActivity(chat, picked, null, null, friend, 9, null, onSent);
        Intent editor = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageEditingActivity.class.getName(), editor.getComponent().getClassName());

        ImageEditingActivity editing = Robolectric.buildActivity(ImageEditingActivity.class, editor).setup().get();
        ((EditText) editing.findViewById(R.id.messageInput)).setText("Lunch");
        editing.findViewById(R.id.floatingButtonSend).performClick();
        Intent edited = shadowOf(editing).getResultIntent();
        assertEquals("Lunch", edited.getStringExtra("extra_media_text"));

        byte[] bytes = readAll(Uri.parse(edited.getStringExtra("selectedUri")));
        ChatAttachmentSender.sendBytesMessageWithCallback(bytes, "", "", edited.getStringExtra("extra_media_text"), null, MessageType.MTSMT2, null, friend, onSent);
        Message image = awaitSent(1).get(0);
        assertTrue(image.isImageMessage());
        assertEquals("Lunch", image.getMediaText());
        assertTrue(new File(image.getMsgBody()).length() > 0);
        assertEquals(image.getMessageId(), ChatThread.findByUser(SignedUpUser.FRIEND_NUMBER, null).getLastMessage().getMessageId());
    }

    @Test
    public void severalImagesAreSentAtOnce() throws Exception {
        Intent picked = new Intent().putParcelableArrayListExtra("media", media(file("a.png", png()), file("b.png", png())));
        ChatAttachmentSender.sendMediaFromActivity(chat, picked, null, null, friend, 9, null, onSent);
        List<Message> images = awaitSent(2);
        assertTrue(images.get(0).isImageMessage() && images.get(1).isImageMessage());
    }

    @Test
    public void trimmedVideoComesBackThroughTheCallback() throws Exception {
        Uri video = file("clip.mp4", new byte[]{0, 0, 0, 24});
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(chat, video), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 240);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(chat, video, null), format, new byte[]{1, 2, 3, 4, 5, 6});
        List<Uri> trimmed = new ArrayList<>();
        Intent picked = new Intent().putParcelableArrayListExtra("media", media(video));
        ChatAttachmentSender.sendMediaFromActivity(chat, picked, null, null, friend, 9, (uri, caption, delete) -> trimmed.add(uri), onSent);

        Intent trimmer = shadowOf(chat).getNextStartedActivity();
        VideoTrimmerActivity screen = Robolectric.buildActivity(VideoTrimmerActivity.class, trimmer).setup().get();
        // The trimmed copy decodes as video (the screen checks it with a thumbnail).
        String copy = new File(screen.getExternalCacheDir(), "trimmed_0_4000_clip.mp4").getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "4");
        ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "4");
        ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaMetadataRetriever.addFrame(copy, 2000000L, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        screen.findViewById(R.id.trimmerSend).performClick();
        await(() -> !trimmed.isEmpty());
        assertNotNull(trimmed.get(0));
        assertTrue(new File(trimmed.get(0).getPath()).length() > 0);
    }

    @Test
    public void documentAndAudioFileAreSent() throws Exception {
        Robolectric.setupContentProvider(PickedFiles.class, "picked");
        Uri pdf = picked(file("report.pdf", new byte[2048]));
        ChatAttachmentSender.sendFileFromIntent(chat, new Intent().setData(pdf), null, null, friend, onSent);
        Message document = awaitSent(1).get(0);
        assertEquals(MessageType.MTSMT25.getValue(), document.getMsgType());
        assertEquals("report.pdf", document.getFileName());
        assertEquals("2048", document.getFileSize());

        ChatAttachmentSender.sendDocumentFromIntent(chat, new Intent().setData(picked(file("song.mp3", new byte[512]))), null, null, friend, onSent);
        Message audio = awaitSent(2).get(1);
        assertEquals(MessageType.MTSMT24.getValue(), audio.getMsgType());
        assertTrue(audio.getFileName().endsWith(".mp3"));
    }

    @Test
    public void sharedContactCardIsSent() {
        String card = "[{\"Qm9i\":[{\"mobile\":\"+15550199\"}]}]";
        ChatAttachmentSender.sendContactFromIntent(new Intent().putExtra("contacts", card), null, null, friend, onSent);
        Message contact = awaitSent(1).get(0);
        assertEquals(MessageType.MTSMT23.getValue(), contact.getMsgType());
        assertEquals(card, contact.getMsgBody());
    }

    @Test
    public void pickedLocationIsSentAsLatLng() {
        ActivityController<PlacePickerActivity> picker = Robolectric.buildActivity(PlacePickerActivity.class).setup();
        EventBus.getDefault().post(new AppEvents.LocationEvent("PlacePicker", "51.5,-0.12", null));
        Intent result = shadowOf(picker.get()).getResultIntent();
        ChatAttachmentSender.sendLocationFromIntent(result, null, null, friend, onSent);
        Message location = awaitSent(1).get(0);
        assertEquals(MessageType.MTSMT5.getValue(), location.getMsgType());
        assertEquals("51.5,-0.12", location.getMsgBody());
    }

    @Test
    public void fileOverTheSizeLimitIsRefused() throws Exception {
        Uri big = file("big.pdf", new byte[17 * 1024 * 1024]);
        ChatAttachmentSender.sendFileFromIntent(chat, new Intent().setData(big), null, null, friend, onSent);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(chat.getString(R.string.ChatView_attachment_exceeds_size_limits), ShadowToast.getTextOfLatestToast());
        assertTrue(sent.isEmpty());
    }

    private Uri file(String name, byte[] bytes) throws IOException {
        File file = new File(chat.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) { out.write(bytes); }
        return Uri.fromFile(file);
    }

    /** A file as the system's document picker hands it over: a content uri with name and size. */
    private static Uri picked(Uri file) {
        return Uri.parse("content://picked/" + file.getLastPathSegment());
    }

    public static class PickedFiles extends ContentProvider {
        private File file(Uri uri) { return new File(getContext().getCacheDir(), uri.getLastPathSegment()); }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{file(uri).getName(), file(uri).length()});
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static ArrayList<Media> media(Uri... uris) {
        ArrayList<Media> list = new ArrayList<>();
        for (Uri uri : uris) list.add(new Media(uri));
        return list;
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private byte[] readAll(Uri uri) throws IOException {
        try (java.io.InputStream in = chat.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    private List<Message> awaitSent(int count) {
        await(() -> sent.size() >= count);
        return sent;
    }

    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }
}
