package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.soldanix.zapbuddy.SignedUpUser;
import com.soldanix.zapbuddy.model.GroupUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class ChatThreadTest {

    @Test
    public void aThreadIsKeptPerPeerWhicheverSideSent() {
        SignedUpUser.store();
        Contact2 friend = Contact2.fromNumber("+15550111", null);
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                ChatThread.upsertThread(SignedUpUser.OWN_NUMBER, "+15550111", null, null, r);
                ChatThread.upsertThread("+15550111", SignedUpUser.OWN_NUMBER, null, null, r);
            });
            ChatThread thread = ChatThread.findByUser("+15550111", realm);
            assertSame(friend, thread.getUser());
            assertEquals(1, realm.where(ChatThread.class).equalTo("user.userNumber", "+15550111").count());
            assertSame(friend, Contact2.findByNumber("+15550111", realm));
            assertEquals(SignedUpUser.OWN_NUMBER, Contact2.findOwnContact(realm).getPhoto());
        }
    }

    @Test
    public void messagesFromTwoSendersAreTwoNotificationThreads() {
        SignedUpUser.store();
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                ChatMessage2.upsertMessage("+15550111", "", "hi", "m1", false, r);
                ChatMessage2.upsertMessage("+15550222", "", "yo", "m2", false, r);
            });
            assertEquals(2, ChatMessage2.getLatestPerThread(realm).size());
        }
    }

    @Test
    public void syncingAnUnstoredGroupTwiceKeepsOneMemberAndOneThread() {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                GroupMember.upsertMember(new GroupUser().build("g-unknown", "+15550111", false, true, false, false), r);
                GroupMember.upsertMember(new GroupUser().build("g-unknown", "+15550111", false, true, false, false), r);
                ChatThread.upsertThread("+15550111", null, "g-unknown", null, r);
                ChatThread.upsertThread("+15550111", null, "g-unknown", null, r);
            });
            assertEquals(1, realm.where(GroupMember.class).equalTo("memberKey", "+15550111-g-unknown").count());
            assertEquals(1, realm.where(ChatThread.class).equalTo("threadId", "g-unknown").count());
        }
    }
}
