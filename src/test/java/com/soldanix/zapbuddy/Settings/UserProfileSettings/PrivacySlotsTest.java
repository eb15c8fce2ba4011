package com.soldanix.zapbuddy.Settings.UserProfileSettings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.soldanix.zapbuddy.ProfileScreen.ProfileImagePreviewActivity;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.SignedUpUser;
import com.soldanix.zapbuddy.bluetooth.UpdateProcessor;
import com.soldanix.zapbuddy.protocol.ProtocolCodes;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.model.Contact2;

/** The own photo and location slots, stored as the server's update replies store them, shown by the privacy screens. */
@RunWith(RobolectricTestRunner.class)
public class PrivacySlotsTest {

    @Before
    public void signUp() {
        SignedUpUser.store();
    }

    /** The reply to the own update of the given type, as the socket hands it to UpdateProcessor. */
    private static void receiveOwnUpdate(ProtocolCodes.UpdateType type, String imageType, String imageUrl,
                                         String locationType, String location) throws Exception {
        JSONObject update = new JSONObject().put("updateId", "u-1").put("groupId", "").put("msgTime", "1")
                .put("isGroupMsg", "false").put("userId", SignedUpUser.OWN_NUMBER)
                .put("updateType", String.valueOf(type.getValue())).put("imageURL", imageUrl)
                .put("imageThumbnailURL", imageUrl).put("imageType", imageType).put("locationType", locationType)
                .put("update", location).put("receiverIds", new JSONArray().put(SignedUpUser.OWN_NUMBER));
        UpdateProcessor.getInstance().processUpdates(new JSONArray().put(update));
        ShadowLooper.idleMainLooper();
    }

    /** Taps the slot's row and returns the options dialog's list. */
    private static ListView tapSlot(android.app.Activity screen, int row) {
        screen.findViewById(row).performClick();
        ShadowLooper.idleMainLooper();
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private static String item(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        return adapter.getItem(position).toString();
    }

    @Test
    public void locationPrivacyShowsTheStoredOutsidePhoneBookLocationAndAnEmptyBlockedOne() throws Exception {
        receiveOwnUpdate(ProtocolCodes.UpdateType.MTSUpdateLocation, "", "", "l1", "51.5,-0.12");
        assertEquals("51.5,-0.12", Contact2.findOwnContact(null).getLocation1());

        LocationPrivacySettings screen = Robolectric.buildActivity(LocationPrivacySettings.class).setup().get();
        assertEquals("Choose Location", item(tapSlot(screen, R.id.blockedly), 0));
        ListView options = tapSlot(screen, R.id.outsidePhoneBookly);
        assertEquals("Show Location", item(options, 0));
        options.performItemClick(options.getChildAt(0), 0, 0);
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LocationMapsActivity.class.getName(), map.getComponent().getClassName());
    }

    @Test
    public void photoPrivacyShowsTheStoredOutsidePhoneBookPhoto() throws Exception {
        String url = "https://img.example/outside.jpg";
        receiveOwnUpdate(ProtocolCodes.UpdateType.MTSUpdateImage, "image1", url, "", "");

        PhotoPrivacySettings screen = Robolectric.buildActivity(PhotoPrivacySettings.class).setup().get();
        ListView options = tapSlot(screen, R.id.outsidePhoneBookly);
        assertEquals("Show Photo", item(options, 2));
        options.performItemClick(options.getChildAt(2), 2, 2);

        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProfileImagePreviewActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(url, shown.getStringExtra("imageURL"));
    }
}
