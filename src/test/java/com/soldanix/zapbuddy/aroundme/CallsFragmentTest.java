package com.soldanix.zapbuddy.aroundme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.soldanix.zapbuddy.LauncherRun;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.SignedUpUser;
import com.soldanix.zapbuddy.model.StatusModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import app.model.CallLog;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class CallsFragmentTest {

    @Test
    public void callsTabShowsAMissedCallWithTheContactsName() {
        SignedUpUser.store();
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                StatusModel missedCall = new StatusModel();
                missedCall.setUuid("call-1");
                missedCall.setSenderId(SignedUpUser.FRIEND_NUMBER);
                missedCall.setVideo(false);
                CallLog.upsertFromCalling(missedCall, r);
            });
        }
        View page = TabsScreen.openTab(TabsScreen.CALLS);
        List<String> texts = LauncherRun.visibleTexts(page);
        assertTrue(texts.toString(), texts.contains(SignedUpUser.FRIEND_NAME));
        // Opening the tab marks the call read, so only the Chats badge (its unread chat) is left.
        assertEquals(Arrays.asList("Friends", "Chats", "1", "Calls"),
                LauncherRun.visibleTexts(page.getRootView().findViewById(R.id.tablayout)));
    }
}
