package com.soldanix.zapbuddy.aroundme;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.soldanix.zapbuddy.LauncherRun;
import com.soldanix.zapbuddy.SignedUpUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FriendsFragmentTest {

    @Test
    public void friendsTabListsAStoredFriendByName() {
        SignedUpUser.store();
        View page = TabsScreen.openTab(TabsScreen.FRIENDS);
        List<String> texts = LauncherRun.visibleTexts(page);
        assertTrue(texts.toString(), texts.contains(SignedUpUser.FRIEND_NAME));
    }
}
