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

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatListFragmentTest {

    @Test
    public void chatsTabShowsTheThreadWithItsLastMessageAndUnreadCount() {
        SignedUpUser.store();
        View page = TabsScreen.openTab(TabsScreen.CHATS);
        List<String> texts = LauncherRun.visibleTexts(page);
        assertTrue(texts.toString(), texts.contains(SignedUpUser.FRIEND_NAME));
        assertTrue(texts.toString(), texts.contains(SignedUpUser.LAST_MESSAGE));
        assertTrue(texts.toString(), texts.contains(String.valueOf(SignedUpUser.UNREAD)));
        // The Chats tab's badge counts one chat with unread messages.
        assertEquals(Arrays.asList("Friends", "Chats", "1", "Calls"),
                LauncherRun.visibleTexts(page.getRootView().findViewById(R.id.tablayout)));
    }
}
