package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.soldanix.zapbuddy.SignedUpUser;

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
}
