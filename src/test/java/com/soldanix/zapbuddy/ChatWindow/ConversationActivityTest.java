package com.soldanix.zapbuddy.ChatWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.soldanix.zapbuddy.Calling.CallActivity;
import com.soldanix.zapbuddy.Calling.CallSession;
import com.soldanix.zapbuddy.CustomChatHolders.ChatMessagesAdapter;
import com.soldanix.zapbuddy.CustomChatHolders.CustomIncomingARMessageViewHolder;
import com.soldanix.zapbuddy.CustomChatHolders.CustomIncomingContactMessageViewHolder;
import com.soldanix.zapbuddy.CustomChatHolders.CustomIncomingDocumentMessageViewHolder;
import com.soldanix.zapbuddy.CustomChatHolders.CustomIncomingTextMessageViewHolder;
import com.soldanix.zapbuddy.CustomChatHolders.CustomSystemMessages;
import com.soldanix.zapbuddy.LauncherRun;
import com.soldanix.zapbuddy.ProfileScreen.ProfileActivity;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.Screens;
import com.soldanix.zapbuddy.SignedUpUser;
import com.soldanix.zapbuddy.bluetooth.MessageSyncManager;
import com.soldanix.zapbuddy.protocol.MessageTypes;
import com.soldanix.zapbuddy.protocol.ProtocolCodes;
import com.soldanix.zapbuddy.sync.AppSettings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.model.ChatThread;
import app.model.Contact2;
import app.model.Group;
import app.model.Message;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {

    private static final List<ActivityController<ConversationActivity>> openChats = new ArrayList<>();

    /** Closes the chats a test opened, so that they stop listening for the next test's events. */
    @After
    public void closeChats() {
        for (ActivityController<ConversationActivity> controller : openChats) {
            controller.pause().stop().destroy();
        }
        openChats.clear();
        if (CallSession.current() != null) {
            CallSession.current().hangUp();
        }
    }

    /** A missed call from the friend, stored after the friend's text. */
    private static void storeMissedCall() {
        try (Realm realm = Realm.getDefaultInstance()) {
            String later = String.valueOf(System.currentTimeMillis() + 60_000);
            realm.executeTransaction(r -> new Message().insertMessage("call-1", "", later, "", SignedUpUser.FRIEND_NUMBER,
                    SignedUpUser.OWN_NUMBER, "", ProtocolCodes.MessageType.MBMessageTypeMissedCall,
                    true, true, false, false, false, later, r));
        }
    }

    /** Starts the app, taps the friend's row in the Chats tab and returns the chat it opens. */
    static ConversationActivity openChatFromChatsTab() {
        Activity screen = LauncherRun.launch();
        ((TabLayout) screen.findViewById(R.id.tablayout)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        ViewPager pager = screen.findViewById(R.id.viewpager);
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        RecyclerView chats = page.findViewById(R.id.lvMaintainChat);
        chats.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<ConversationActivity> controller = Robolectric.buildActivity(ConversationActivity.class, intent).setup();
        openChats.add(controller);
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    @Test
    public void chatOpensFromTheChatsTabWithItsStoredMessagesInOrder() {
        SignedUpUser.store();
        storeMissedCall();
        ConversationActivity chat = openChatFromChatsTab();

        List<String> texts = LauncherRun.visibleTexts(chat);
        assertTrue(texts.toString(), texts.contains(SignedUpUser.FRIEND_NAME));
        RecyclerView list = chat.findViewById(R.id.messagesList);
        // Newest first: the missed call, the text, then the day's header.
        assertTrue(list.findViewHolderForAdapterPosition(0) instanceof CustomSystemMessages);
        assertTrue(list.findViewHolderForAdapterPosition(1) instanceof CustomIncomingTextMessageViewHolder);
        assertEquals(3, list.getAdapter().getItemCount());
        List<String> rows = LauncherRun.visibleTexts(list);
        assertTrue(rows.toString(), rows.get(0).startsWith("Missed voice call"));
        assertTrue(rows.toString(), rows.indexOf(SignedUpUser.LAST_MESSAGE) > 0);
    }

    @Test
    public void readingTheChatClearsItsUnreadCount() {
        SignedUpUser.store();
        openChatFromChatsTab();

        assertEquals(0, ChatThread.findByUser(SignedUpUser.FRIEND_NUMBER, null).getUnreadCount());
    }

    @Test
    public void clearChatFromTheProfileAboveTheChatEmptiesIt() {
        SignedUpUser.store();
        ConversationActivity chat = openChatFromChatsTab();

        chat.findViewById(R.id.layoutConversationTitle).performClick();
        ProfileActivity profile = Screens.follow(ProfileActivity.class);
        profile.findViewById(R.id.clearchatly).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        RecyclerView list = chat.findViewById(R.id.messagesList);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, Message.countDirectMessages(SignedUpUser.FRIEND_NUMBER, Realm.getDefaultInstance()));
        assertNull(ChatThread.findByUser(SignedUpUser.FRIEND_NUMBER, null).getLastMessage());
    }

    @Test
    public void aLongPressedMessageIsForwardedAndShownInMessageInfo() {
        SignedUpUser.store();
        ConversationActivity chat = openChatFromChatsTab();
        RecyclerView list = chat.findViewById(R.id.messagesList);

        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        assertTrue(shadowOf(chat).clickMenuItem(R.id.action_message_info));
        Intent info = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, info).setup().get();
        assertTrue(LauncherRun.visibleTexts(detail).contains(SignedUpUser.LAST_MESSAGE));

        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        assertTrue(shadowOf(chat).clickMenuItem(R.id.action_forward));
        Intent forward = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MessageForwardActivity.class.getName(), forward.getComponent().getClassName());
        assertEquals(Arrays.asList("msg-1"), forward.getStringArrayListExtra("messageids"));
    }

    @Test
    public void aContactCardIsForwardedToAFriendAndAGroup() {
        SignedUpUser.store();
        storeFromFriend("contact-1", 1, MessageTypes.MessageType.MTSMT23.getValue(), "[{\"Bob\":[]}]", "");
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> new Group().createGroup("Team", new ArrayList<>(Arrays.asList(SignedUpUser.FRIEND_NUMBER)), r)
                    .setGroupCreated(true));
        }
        ConversationActivity chat = openChatFromChatsTab();
        ((RecyclerView) chat.findViewById(R.id.messagesList)).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        shadowOf(chat).clickMenuItem(R.id.action_forward);

        // The recipients: the friend, and the group with its members' first names.
        MessageForwardActivity forward = Robolectric.buildActivity(MessageForwardActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        RecyclerView recipients = forward.findViewById(R.id.recyclerViewFriends);
        assertTrue(LauncherRun.visibleTexts(recipients).toString(), LauncherRun.visibleTexts(recipients).contains("Team"));
        recipients.findViewHolderForAdapterPosition(0).itemView.performClick();
        recipients.findViewHolderForAdapterPosition(1).itemView.performClick();
        forward.findViewById(R.id.btnForward).performClick();
        ShadowLooper.idleMainLooper();

        // The card, its copy to the friend and its copy to the group.
        assertEquals(3, Realm.getDefaultInstance().where(Message.class).equalTo("msgType", MessageTypes.MessageType.MTSMT23.getValue()).findAll().size());
        assertTrue(chat.isFinishing());
    }

    @Test
    public void aReceivedDocumentOpensFromItsBubble() throws Exception {
        SignedUpUser.store();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Media/Documents/report.pdf");
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        storeFromFriend("document-1", 1, MessageTypes.MessageType.MTSMT25.getValue(), "", "report.pdf");
        try (Realm realm = Realm.getDefaultInstance()) {
            // Where DownloadManager keeps the downloaded file.
            realm.executeTransaction(r -> Message.findByMessageId("document-1", r).setMediaPath(file.getAbsolutePath()));
        }
        ConversationActivity chat = openChatFromChatsTab();

        forgetFileProviderRoots();
        bubbleAt(chat.findViewById(R.id.messagesList), 0).itemView.findViewById(R.id.linearLayoutDocument).performClick();

        // Handed to the system's viewer as a content uri; none is installed here.
        assertEquals(chat.getString(R.string.conversation_no_viewer), ShadowToast.getTextOfLatestToast());
    }

    /** FileProvider keeps the app folders of the run's first test that used it; each test has folders of its own. */
    static void forgetFileProviderRoots() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A message of the friend's, stored as the socket stores one, then given its newer type. */
    private static void storeFromFriend(String id, int minutesLater, int type, String body, String fileName) {
        try (Realm realm = Realm.getDefaultInstance()) {
            String time = String.valueOf(System.currentTimeMillis() + minutesLater * 60_000L);
            realm.executeTransaction(r -> {
                Message message = new Message().insertMessage(id, body, time, "", SignedUpUser.FRIEND_NUMBER,
                        SignedUpUser.OWN_NUMBER, "", ProtocolCodes.MessageType.MBMessageTypeText,
                        true, true, false, false, false, time, r);
                message.setMsgType(type);
                message.setFileName(fileName);
                message.setFileSize("2048");
            });
        }
    }

    @Test
    public void aContactCardsAddContactOpensTheEditorWithTheNameTheCardShows() {
        SignedUpUser.store();
        storeFromFriend("contact-1", 1, MessageTypes.MessageType.MTSMT23.getValue(), "[{\"Bob%20Builder\":[{\"mobile\":\"+15550199\"}]}]", "");
        ConversationActivity chat = openChatFromChatsTab();

        bubbleAt(chat.findViewById(R.id.messagesList), 0).itemView.findViewById(R.id.buttonAddContact).performClick();
        MTSContactDetailActivity card = Robolectric.buildActivity(MTSContactDetailActivity.class,
                shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
        assertTrue(LauncherRun.visibleTexts(card).contains("Bob Builder"));
        card.findViewById(R.id.buttonAdd).performClick();
        // The user taps Allow, and the system hands the answer to the screen.
        ShadowActivity.PermissionsRequest asked = shadowOf(card).getLastRequestedPermission();
        shadowOf(card.getApplication()).grantPermissions(asked.requestedPermissions);
        card.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        Intent editor = shadowOf(card).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, editor.getAction());
        assertEquals("Bob Builder", editor.getStringExtra(ContactsContract.Intents.Insert.NAME));
    }

    @Test
    public void aQuoteOnMyContactCardBringsTheQuotedMessageIntoView() {
        SignedUpUser.store();
        for (int i = 1; i < 45; i++) {
            storeFromFriend("later-" + i, i, ProtocolCodes.MessageType.MBMessageTypeText.getValue(), "later " + i, "");
        }
        // My contact card quoting the friend's first message, stored as the composer stores a quoted send.
        try (Realm realm = Realm.getDefaultInstance()) {
            String time = String.valueOf(System.currentTimeMillis() + 50 * 60_000L);
            realm.executeTransaction(r -> {
                Message card = new Message().insertMessage("card-1", "[{\"Bob\":[]}]", time, "", SignedUpUser.OWN_NUMBER,
                        SignedUpUser.FRIEND_NUMBER, "", ProtocolCodes.MessageType.MBMessageTypeText,
                        false, false, false, false, false, time, r);
                card.setMsgType(MessageTypes.MessageType.MTSMT23.getValue());
                card.setReply(true);
                card.setReplyMessageId("msg-1");
                card.setReplyMsgSender(Contact2.findByNumber(SignedUpUser.FRIEND_NUMBER, r));
            });
        }
        ConversationActivity chat = openChatFromChatsTab();
        RecyclerView list = chat.findViewById(R.id.messagesList);
        assertEquals(40, messagesShown(list));

        bubbleAt(list, 0).itemView.findViewById(R.id.linearLayoutReplyMessage).performClick();
        ShadowLooper.idleMainLooper();

        // The quoted message was on an older page: the pages up to it are loaded and it is shown.
        assertEquals(46, messagesShown(list));
        assertTrue(LauncherRun.visibleTexts(list).contains(SignedUpUser.LAST_MESSAGE));
    }

    @Test
    public void contactDocumentAndArMessagesGetTheirBubbles() {
        SignedUpUser.store();
        storeFromFriend("contact-1", 1, MessageTypes.MessageType.MTSMT23.getValue(), "[{\"Bob\":[]}]", "");
        storeFromFriend("document-1", 2, MessageTypes.MessageType.MTSMT25.getValue(), "", "report.pdf");
        storeFromFriend("ar-1", 3, MessageTypes.MessageType.MTSMT26.getValue(), "/none.png", "");
        ConversationActivity chat = openChatFromChatsTab();

        RecyclerView list = chat.findViewById(R.id.messagesList);
        assertTrue(bubbleAt(list, 0) instanceof CustomIncomingARMessageViewHolder);
        RecyclerView.ViewHolder document = bubbleAt(list, 1);
        assertTrue(document instanceof CustomIncomingDocumentMessageViewHolder);
        assertTrue(LauncherRun.visibleTexts(document.itemView).contains("report"));
        RecyclerView.ViewHolder contact = bubbleAt(list, 2);
        assertTrue(contact instanceof CustomIncomingContactMessageViewHolder);
        assertTrue(LauncherRun.visibleTexts(contact.itemView).contains("Bob"));
    }

    private static RecyclerView.ViewHolder bubbleAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void aVoiceNoteUnderASecondIsCancelled() {
        SignedUpUser.store();
        ConversationActivity chat = openChatFromChatsTab();
        View recorder = chat.findViewById(R.id.recorder_view);

        recorder.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        recorder.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();

        assertEquals(chat.getString(R.string.InputPanel_tap_and_hold_to_record_a_voice_message_release_to_send),
                ShadowToast.getTextOfLatestToast());
        assertEquals(1, Message.countDirectMessages(SignedUpUser.FRIEND_NUMBER, Realm.getDefaultInstance()));
    }

    /** Types the text in the composer and taps send. */
    private static void send(ConversationActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.messageInput)).setText(text);
        chat.findViewById(R.id.messageSendButton).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aSentTextIsStoredShownAndPendingWithNoConnection() {
        SignedUpUser.store();
        ConversationActivity chat = openChatFromChatsTab();

        send(chat, "  Hello there  ");

        Message sent = Message.findLatestDirect(SignedUpUser.FRIEND_NUMBER, Realm.getDefaultInstance());
        assertEquals("Hello there", sent.getText());
        assertTrue(LauncherRun.visibleTexts(chat.findViewById(R.id.messagesList)).contains("Hello there"));
        assertFalse(sent.isSent());
        assertTrue(Contact2.findOwnContact(null).getPendingMessages().contains(sent));
    }

    @Test
    public void aSwipedMessageIsQuotedInTheNextSend() {
        SignedUpUser.store();
        ConversationActivity chat = openChatFromChatsTab();

        // What VoiceSwipeCallback reports when the friend's message is swiped past the threshold.
        chat.onPositionSwiped(0);
        send(chat, "Sure");

        Message sent = Message.findLatestDirect(SignedUpUser.FRIEND_NUMBER, Realm.getDefaultInstance());
        assertEquals("Sure", sent.getText());
        assertTrue(sent.isReply());
        assertEquals("msg-1", sent.getReplyMessageId());
        assertEquals(SignedUpUser.FRIEND_NUMBER, sent.getReplyMsgSender().getUserNumber());
    }

    @Test
    public void olderMessagesLoadFortyAtATimeWhenTheTopIsReached() {
        SignedUpUser.store();
        for (int i = 1; i < 45; i++) {
            storeFromFriend("page-" + i, -i, ProtocolCodes.MessageType.MBMessageTypeText.getValue(), "older " + i, "");
        }
        ConversationActivity chat = openChatFromChatsTab();
        RecyclerView list = chat.findViewById(R.id.messagesList);
        assertEquals(40, messagesShown(list));

        bubbleAt(list, list.getAdapter().getItemCount() - 1);

        assertEquals(45, messagesShown(list));
    }

    private static int messagesShown(RecyclerView list) {
        ChatMessagesAdapter adapter = (ChatMessagesAdapter) list.getAdapter();
        int count = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            count += adapter.getMessage(i) != null ? 1 : 0;
        }
        return count;
    }

    @Test
    public void onlyAFriendsOrdinaryMessagesSwipeToReply() {
        SignedUpUser.store();
        storeMissedCall();
        ConversationActivity chat = openChatFromChatsTab();
        RecyclerView list = chat.findViewById(R.id.messagesList);
        VoiceSwipeCallback swipe = new VoiceSwipeCallback(position -> { });

        assertEquals(0, swipe.getMovementFlags(list, bubbleAt(list, 0)));
        assertTrue(swipe.getMovementFlags(list, bubbleAt(list, 1)) != 0);
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> Contact2.findByNumber(SignedUpUser.FRIEND_NUMBER, r).setMuted(true));
        }
        assertEquals(0, swipe.getMovementFlags(list, bubbleAt(list, 1)));
    }

    @Test
    public void openingTheChatMarksItsReceivedMessagesRead() {
        // Read receipts on when the message arrives (the setting's default), so it takes one.
        AppSettings.getInstance().setReadReceipts(true);
        SignedUpUser.store();
        assertFalse(Message.findByMessageId("msg-1", null).isSeen());

        openChatFromChatsTab();

        assertTrue(Message.findByMessageId("msg-1", null).isSeen());
    }

    @Test
    public void aMessageArrivingWhileTheChatIsOpenShowsAndIsNotCountedUnread() throws Exception {
        SignedUpUser.store();
        ConversationActivity chat = openChatFromChatsTab();

        // The socket's JSON for one new message, as MessageService hands it on.
        JSONObject json = new JSONObject()
                .put("senderId", SignedUpUser.FRIEND_NUMBER).put("msgType", 1).put("msgBodyPush", "New one")
                .put("groupId", "").put("msgTime", String.valueOf(System.currentTimeMillis() + 60_000))
                .put("msgId", "msg-2").put("isGroupMsg", "False").put("unSent", "False").put("msgBody", "New one")
                .put("userNamePush", SignedUpUser.FRIEND_NAME)
                .put("isReply", "False").put("replyMsgSenderId", "").put("replyMsgType", 1).put("replyMessageBody", "")
                .put("isStoryReply", "False").put("replyStorySenderId", "").put("replyStoryType", 1).put("replyStoryBody", "")
                .put("duration", "0").put("fileName", "").put("urlPreviewImagePath", "")
                .put("receiverIds", new JSONArray().put(SignedUpUser.OWN_NUMBER));
        MessageSyncManager.getInstance().syncMessages(new JSONArray().put(json));
        ShadowLooper.idleMainLooper();

        assertTrue(LauncherRun.visibleTexts(chat.findViewById(R.id.messagesList)).contains("New one"));
        assertEquals(0, ChatThread.findByUser(SignedUpUser.FRIEND_NUMBER, null).getUnreadCount());
    }

    @Test
    public void aMissedCallIsCalledBackFromItsBubble() {
        SignedUpUser.store();
        storeMissedCall();
        ConversationActivity chat = openChatFromChatsTab();

        bubbleAt(chat.findViewById(R.id.messagesList), 0).itemView.findViewById(R.id.messageText).performClick();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SignedUpUser.FRIEND_NUMBER, CallSession.current().getCall().getPeer().getUserNumber());
        assertFalse(CallSession.current().getCall().isVideo());

        // While it runs, the toolbar's call is refused as every call button refuses a second call.
        CallSession running = CallSession.current();
        shadowOf(chat).clickMenuItem(R.id.action_video_call);
        assertEquals(chat.getString(R.string.cant_place_another_call), ShadowToast.getTextOfLatestToast());
        assertSame(running, CallSession.current());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
