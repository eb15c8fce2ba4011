package com.soldanix.zapbuddy.aroundme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.soldanix.zapbuddy.LauncherRun;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.SignedUpUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.model.Contact;
import app.model.Contact2;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class FriendsFragmentTest {

    @Test
    public void friendsTabListsAStoredFriendByName() {
        SignedUpUser.store();
        View page = TabsScreen.openTab(TabsScreen.FRIENDS);
        List<String> texts = LauncherRun.visibleTexts(page);
        assertTrue(texts.toString(), texts.contains(SignedUpUser.FRIEND_NAME));
    }

    @Test
    public void aFriendWhoJoinsWhileTheListIsEmptyReplacesTheEmptyText() throws Exception {
        SignedUpUser.store();
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> r.where(Contact.class).findAll().deleteAllFromRealm());
            View page = TabsScreen.openTab(TabsScreen.FRIENDS);
            assertEquals(View.VISIBLE, page.findViewById(R.id.tvEmpty).getVisibility());

            // An address-book entry whose number joins; linking it posts the list's refresh.
            realm.executeTransaction(r -> {
                r.createObject(Contact.class, "+15550177777").updateName("Bob Second");
                Contact2.fromNumber("+15550177777", r);
            });
            for (int i = 0; i < 100 && page.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertEquals(View.GONE, page.findViewById(R.id.tvEmpty).getVisibility());
            assertTrue(LauncherRun.visibleTexts(page).toString(), LauncherRun.visibleTexts(page).contains("Bob Second"));
        }
    }
}
