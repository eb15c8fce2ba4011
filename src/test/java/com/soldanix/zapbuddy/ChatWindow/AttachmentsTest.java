package com.soldanix.zapbuddy.ChatWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.soldanix.zapbuddy.AppUtilities.AppEvents;
import com.soldanix.zapbuddy.AttachmentLocation.PlacePickerActivity;
import com.soldanix.zapbuddy.ChatWindow.MultimediaClasses.VideoTrimmerActivity;
import com.soldanix.zapbuddy.LauncherRun;
import com.soldanix.zapbuddy.CustomChatHolders.CustomOutgoingContactMessageViewHolder;
import com.soldanix.zapbuddy.CustomChatHolders.CustomOutgoingDocumentMessageViewHolder;
import com.soldanix.zapbuddy.CustomChatHolders.CustomOutgoingImageMessageViewHolder;
import com.soldanix.zapbuddy.CustomChatHolders.CustomOutgoingLocationMessageViewHolder;
import com.soldanix.zapbuddy.MediaPicker.MTSMediaPickerActivity;
import com.soldanix.zapbuddy.MediaPicker.Media;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.SignedUpUser;
import com.soldanix.zapbuddy.bluetooth.UploadManager;
import com.soldanix.zapbuddy.components.AttachmentHelper;
import com.soldanix.zapbuddy.protocol.MessageTypes.MessageType;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.model.Message;
import io.realm.Realm;

/**
 * Each attachment job as the user runs it from the chat with the signed-up user's friend: the
 * attachment button, an option of the menu, the picker's result handed back to the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentsTest {

    private ConversationActivity chat;

    @Before
    public void openChat() {
        SignedUpUser.store();
        MimeTypeMap mimes = MimeTypeMap.getSingleton();
        shadowOf(mimes).addExtensionMimeTypeMapping("png", "image/png");
        shadowOf(mimes).addExtensionMimeTypeMapping("mp4", "video/mp4");
        chat = ConversationActivityTest.openChatFromChatsTab();
        // An unsent picture's bubble spins its upload ring for good: frames run only as the test's time moves on.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void closeChat() {
        new ConversationActivityTest().closeChats();
    }

    @Test
    public void imagePickedAndCaptionedIsStoredAndShownAsImageMessage() throws Exception {
        Intent picker = choose(1, AttachmentHelper.REQUEST_MEDIA);
        assertEquals(MTSMediaPickerActivity.class.getName(), picker.getComponent().getClassName());
        Intent editor = answer(picker, new Intent().putParcelableArrayListExtra("media", media(file("photo.png", png()))));

        ImageEditingActivity editing = Robolectric.buildActivity(ImageEditingActivity.class, editor).setup().get();
        ((EditText) editing.findViewById(R.id.messageInput)).setText("Lunch");
        editing.findViewById(R.id.floatingButtonSend).performClick();
        shadowOf(chat).receiveResult(editor, Activity.RESULT_OK, shadowOf(editing).getResultIntent());

        Message image = awaitSent(1).get(0);
        assertTrue(image.isImageMessage());
        assertEquals("Lunch", image.getMediaText());
        assertTrue(bubbleAt(0) instanceof CustomOutgoingImageMessageViewHolder);
    }

    @Test
    public void severalImagesAreSentAtOnce() throws Exception {
        Intent picker = choose(1, AttachmentHelper.REQUEST_MEDIA);
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("media", media(file("a.png", png()), file("b.png", png()))));

        List<Message> images = awaitSent(2);
        assertTrue(images.get(0).isImageMessage() && images.get(1).isImageMessage());
        assertNotNull(UploadManager.getInstance().findTask(images.get(1).getMessageId()));
        assertTrue(bubbleAt(1) instanceof CustomOutgoingImageMessageViewHolder);
    }

    @Test
    public void capturedVideoIsTrimmedToThePickedSpanAndSentAsVideo() throws Exception {
        Uri video = file("clip.mp4", new byte[]{0, 0, 0, 24});
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(chat, video), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(chat, video, null), MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[]{1, 2, 3, 4, 5, 6});
        Intent capture = choose(3, AttachmentHelper.REQUEST_VIDEO);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(video));

        Intent trimmer = shadowOf(chat).getNextStartedActivity();
        VideoTrimmerActivity screen = Robolectric.buildActivity(VideoTrimmerActivity.class, trimmer).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The user drags the start handle to the middle of the timeline: the last 2 of the 4 seconds are kept.
        ViewGroup timeline = (ViewGroup) ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.timeLine)).getChildAt(0)).getChildAt(1);
        View handles = timeline.getChildAt(1);
        float handle = BitmapFactory.decodeResource(screen.getResources(), R.drawable.handle_left).getWidth();
        float middle = handle + (handles.getWidth() - 2 * handle) / 2;
        handles.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, handle, 5, 0));
        handles.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, middle, 5, 0));
        handles.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, middle, 5, 0));
        assertTrue(LauncherRun.visibleTexts(screen).toString(), LauncherRun.visibleTexts(screen).contains("0:02 - 0:04 (0:02)"));
        // The trimmed copy decodes as video (the screen checks it with a thumbnail).
        String copy = new File(screen.getExternalCacheDir(), "trimmed_2000_4000_clip.mp4").getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "4");
        ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "4");
        ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaMetadataRetriever.addFrame(copy, 2000000L, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        ((EditText) screen.findViewById(R.id.messageInput)).setText("Goal");
        screen.findViewById(R.id.trimmerSend).performClick();

        Message sent = awaitSent(1).get(0);
        assertTrue(sent.isVideoMessage());
        assertEquals("Goal", sent.getMediaText());
        assertTrue(new File(sent.getMsgBody()).length() > 0);
    }

    @Test
    public void documentAndAudioFileAreSent() throws Exception {
        Robolectric.setupContentProvider(PickedFiles.class, "picked");
        Intent documents = choose(7, AttachmentHelper.REQUEST_DOCUMENT);
        assertEquals(Intent.ACTION_GET_CONTENT, documents.getAction());
        shadowOf(chat).receiveResult(documents, Activity.RESULT_OK, new Intent().setData(picked(file("report.pdf", new byte[2048]))));
        Message document = awaitSent(1).get(0);
        assertEquals(MessageType.MTSMT25.getValue(), document.getMsgType());
        assertEquals("report.pdf", document.getFileName());
        assertEquals("2048", document.getFileSize());
        assertTrue(bubbleAt(0) instanceof CustomOutgoingDocumentMessageViewHolder);
        ConversationActivityTest.forgetFileProviderRoots();
        bubbleAt(0).itemView.findViewById(R.id.linearLayoutDocument).performClick();
        assertEquals(chat.getString(R.string.conversation_no_viewer), ShadowToast.getTextOfLatestToast());

        Intent audio = choose(6, AttachmentHelper.REQUEST_AUDIO);
        assertEquals("audio/*", audio.getType());
        shadowOf(chat).receiveResult(audio, Activity.RESULT_OK, new Intent().setData(picked(file("song.mp3", new byte[512]))));
        Message song = awaitSent(2).get(1);
        assertEquals(MessageType.MTSMT24.getValue(), song.getMsgType());
        assertTrue(song.getFileName().endsWith(".mp3"));
        // Its bubble shows what the voice holder binds (duration and time), not the stored file.
        List<String> texts = LauncherRun.visibleTexts(bubbleAt(0).itemView);
        assertEquals(texts.toString(), 2, texts.size());
        assertFalse(texts.toString(), texts.toString().contains(".mp3"));
    }

    @Test
    public void aLockedVoiceNoteIsSentWithTheSendButton() throws Exception {
        View recorder = chat.findViewById(R.id.recorder_view);
        // Pressed, then slid up past the lock distance: the recording goes on without the finger.
        recorder.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
        recorder.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 10, 0, 0));
        // The composer times the recording by the wall clock, and only one over a second is sent.
        Thread.sleep(1100);
        Field recordingPath = ConversationActivity.class.getDeclaredField("recordingPath");
        recordingPath.setAccessible(true);
        try (FileOutputStream out = new FileOutputStream((String) recordingPath.get(chat))) {
            out.write(new byte[512]);
        }
        chat.findViewById(R.id.messageSendButton).performClick();

        assertEquals(MessageType.MTSMT4.getValue(), awaitSent(1).get(0).getMsgType());
    }

    @Test
    public void sharedContactIsSentAsContactCard() {
        Intent contacts = choose(5, AttachmentHelper.REQUEST_CONTACT);
        assertEquals(ContactsContract.Contacts.CONTENT_URI, contacts.getData());
        Intent editor = answer(contacts, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
        assertEquals(MTSContactShareEditActivity.class.getName(), editor.getComponent().getClassName());
        String card = "[{\"Qm9i\":[{\"mobile\":\"+15550199\"}]}]";
        shadowOf(chat).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("contacts", card));

        Message contact = awaitSent(1).get(0);
        assertEquals(MessageType.MTSMT23.getValue(), contact.getMsgType());
        assertEquals(card, contact.getMsgBody());
        assertTrue(bubbleAt(0) instanceof CustomOutgoingContactMessageViewHolder);
    }

    @Test
    public void pickedLocationIsSentAsLatLng() {
        Intent picker = choose(4, AttachmentHelper.REQUEST_LOCATION);
        PlacePickerActivity place = Robolectric.buildActivity(PlacePickerActivity.class, picker).setup().get();
        // Done on the map: the screen posts the marker's position as it closes.
        EventBus.getDefault().post(new AppEvents.LocationEvent("PlacePicker", "51.5,-0.12", null));
        shadowOf(chat).receiveResult(picker, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());

        Message location = awaitSent(1).get(0);
        assertEquals(MessageType.MTSMT5.getValue(), location.getMsgType());
        assertEquals("51.5,-0.12", location.getMsgBody());
        assertTrue(bubbleAt(0) instanceof CustomOutgoingLocationMessageViewHolder);
    }

    @Test
    public void documentOverTheSizeLimitIsRefused() throws Exception {
        Intent documents = choose(7, AttachmentHelper.REQUEST_DOCUMENT);
        shadowOf(chat).receiveResult(documents, Activity.RESULT_OK, new Intent().setData(file("big.pdf", new byte[17 * 1024 * 1024])));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(chat.getString(R.string.ChatView_attachment_exceeds_size_limits), ShadowToast.getTextOfLatestToast());
        assertTrue(sent().isEmpty());
    }

    /** Taps the attachment button and the menu's option; returns the picker it starts, checking its request code. */
    private Intent choose(int option, int requestCode) {
        chat.findViewById(R.id.attachmentButton).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, option - 1, option - 1);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    /** Hands the picker's result to the chat and returns the screen the chat starts next. */
    private Intent answer(Intent picker, Intent result) {
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, result);
        return shadowOf(chat).getNextStartedActivityForResult().intent;
    }

    private RecyclerView.ViewHolder bubbleAt(int position) {
        RecyclerView list = chat.findViewById(R.id.messagesList);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void sharedGifThatCannotBeReadClosesItsProgress() {
        Intent share = new Intent(chat, ImageEditingActivity.class)
                .putExtra("selectedUri", Uri.fromFile(new File(chat.getCacheDir(), "missing.gif")))
                .putExtra("mimeType", "image/gif").putExtra("openFromShare", true)
                .putStringArrayListExtra("userIds", new ArrayList<>(java.util.Arrays.asList(SignedUpUser.FRIEND_NUMBER)));
        ImageEditingActivity editing = Robolectric.buildActivity(ImageEditingActivity.class, share).setup().get();
        editing.findViewById(R.id.floatingButtonSend).performClick();
        await(() -> !org.robolectric.shadows.ShadowProgressDialog.getLatestDialog().isShowing());
        assertTrue(sent().isEmpty());
    }

    /** The messages sent to the friend, oldest first. */
    private static List<Message> sent() {
        List<Message> sent = new ArrayList<>();
        for (Message message : Realm.getDefaultInstance().where(Message.class).findAll()) {
            if (message.getReceiver() != null && SignedUpUser.FRIEND_NUMBER.equals(message.getReceiver().getUserNumber())) sent.add(message);
        }
        return sent;
    }

    private static List<Message> awaitSent(int count) {
        await(() -> sent().size() >= count);
        return sent();
    }

    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private Uri file(String name, byte[] bytes) throws IOException {
        File file = new File(chat.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) { out.write(bytes); }
        return Uri.fromFile(file);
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
}
