package com.soldanix.zapbuddy.ChatWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.LauncherRun;
import com.soldanix.zapbuddy.bluetooth.MessageSyncManager;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.SignedUpUser;
import com.soldanix.zapbuddy.SocketRelay;
import com.soldanix.zapbuddy.model.ChatMessage;
import com.soldanix.zapbuddy.protocol.MessageTypes;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Consumer;

import app.model.Contact2;
import app.model.Message;

/** What the friend's phone sends reaches this phone's store and chat as it was sent. */
@RunWith(RobolectricTestRunner.class)
public class MessageRoundTripTest {

    private static final ChatAttachmentSender.SendCallback SOCKET = (saved, isReply) -> MessageSyncManager.sendMessageToService(saved);

    @After
    public void closeChats() {
        new ConversationActivityTest().closeChats();
    }

    /** Sent on the friend's phone, relayed by the server and received by this one. */
    private static Message sentByFriend(Consumer<Contact2> send) throws Exception {
        JSONArray payload = SocketRelay.sentByFriend(() -> send.accept(Contact2.findByNumber(SignedUpUser.OWN_NUMBER, null))).get(0);
        SocketRelay.deliver(payload);
        return Message.findByMessageId(payload.getJSONObject(0).getString("msgId"), null);
    }

    @Test
    public void aReplyIsStoredWithItsQuote() throws Exception {
        ChatMessage quote = new ChatMessage();
        quote.setReply(true);
        quote.setReplyMessageId("msg-1");
        quote.setReplyMsgSenderId(SignedUpUser.FRIEND_NUMBER);
        quote.setReplyMsgType(MessageTypes.MessageType.MTSMT1.getValue());
        quote.setReplyMessageBody(DialogUtils.encodeText(SignedUpUser.LAST_MESSAGE));

        Message received = sentByFriend(me -> ChatAttachmentSender.sendTextMessage("Sure", "", "", "", "", null, quote, null, me, SOCKET));

        assertEquals("Sure", received.getText());
        assertEquals(SignedUpUser.FRIEND_NUMBER, received.getSender().getUserNumber());
        assertTrue(received.isReply());
        assertEquals("msg-1", received.getReplyMessageId());
        assertEquals(SignedUpUser.FRIEND_NUMBER, received.getReplyMsgSender().getUserNumber());
        assertEquals(SignedUpUser.LAST_MESSAGE, DialogUtils.decodeText(received.getReplyMessageBody()));
    }

    @Test
    public void aStoryReplyIsStoredWithItsStory() throws Exception {
        ChatMessage story = new ChatMessage();
        story.setStoryReply(true);
        story.setReplyStoryType(MessageTypes.StoryType.MTSST1.getValue());
        story.setReplyStoryId("noon");
        story.setReplyStorySenderId(SignedUpUser.OWN_NUMBER);
        story.setReplyStoryBody(DialogUtils.encodeText("Lunch time"));

        Message received = sentByFriend(me -> ChatAttachmentSender.sendTextMessage("Enjoy", "", "", "", "", null, story, null, me, SOCKET));

        assertEquals("Enjoy", received.getText());
        assertTrue(received.isStoryReply());
        assertEquals("noon", received.getReplyStoryId());
        assertEquals(SignedUpUser.OWN_NUMBER, received.getReplyStorySender().getUserNumber());
        assertEquals("Lunch time", DialogUtils.decodeText(received.getReplyStoryBody()));
    }

    @Test
    public void aContactCardIsStoredAndShown() throws Exception {
        String card = "[{\"Bob\":[{\"mobile\":\"+15550199\"}]}]";
        Message received = sentByFriend(me -> ChatAttachmentSender.sendContactFromIntent(new Intent().putExtra("contacts", card), null, null, me, SOCKET));

        assertEquals(MessageTypes.MessageType.MTSMT23.getValue(), received.getMsgType());
        assertEquals(card, DialogUtils.decodeText(received.getMsgBody()));
        assertTrue(LauncherRun.visibleTexts(shownChat()).contains("Bob"));
    }

    @Test
    public void aDocumentIsStoredAndShownWithItsNameAndSize() throws Exception {
        // The upload's reply hands the stored document to the socket (UploadManager.onSuccess).
        Message received = sentByFriend(me -> ChatAttachmentSender.sendBytesMessageWithCallback(new byte[2048], "report.pdf", "2048", "",
                null, MessageTypes.MessageType.MTSMT25, null, me, SOCKET));

        assertEquals(MessageTypes.MessageType.MTSMT25.getValue(), received.getMsgType());
        assertEquals("report.pdf", received.getFileName());
        assertEquals("2048", received.getFileSize());
        java.util.List<String> shown = LauncherRun.visibleTexts(shownChat());
        assertTrue(shown.toString(), shown.contains("report") && shown.contains("2 kB  •  pdf"));
    }

    private static RecyclerView shownChat() {
        ConversationActivity chat = ConversationActivityTest.openChatFromChatsTab();
        return chat.findViewById(R.id.messagesList);
    }
}
