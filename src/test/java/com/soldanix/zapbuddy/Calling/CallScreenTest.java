package com.soldanix.zapbuddy.Calling;

import static com.soldanix.zapbuddy.Screens.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.soldanix.zapbuddy.CallHistory.CallHistoryDetailActivity;
import com.soldanix.zapbuddy.LauncherRun;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.Services.MessageService;
import com.soldanix.zapbuddy.SignedUpUser;
import com.soldanix.zapbuddy.TabsActivity;
import com.soldanix.zapbuddy.bluetooth.MessageStatusHandler;
import com.soldanix.zapbuddy.ProfileScreen.ProfileActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import app.model.CallLog;
import app.model.Message;
import app.model.Contact2;

/** Placing, ringing and ending calls as a signed-up user with a friend, through the call screen. */
@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {

    private static final String STRANGER_NUMBER = "+15550199999";

    private Application app;
    private TabsActivity tabs;
    private ServiceController<MessageService> messageService;

    @Before
    public void launchAsSignedUpUser() {
        app = RuntimeEnvironment.getApplication();
        SignedUpUser.store();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        tabs = (TabsActivity) LauncherRun.launch();
        // The socket service runs, so the call signalling is handed to it.
        messageService = Robolectric.buildService(MessageService.class).create();
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).clearStartedServices();
    }

    @After
    public void endRunningCall() {
        if (CallSession.current() != null) {
            CallSession.current().hangUp();
        }
        messageService.destroy();
    }

    private CallActivity callFromProfile(int button) {
        ProfileActivity.start(tabs, SignedUpUser.FRIEND_NUMBER);
        ProfileActivity profile = follow(ProfileActivity.class);
        profile.findViewById(button).performClick();
        return follow(CallActivity.class);
    }

    /** The peer's signalling as MessageService forwards it to the call service. */
    private static ServiceController<MTSCallService> receive(String from, String callType, int statusId, String uuid) throws Exception {
        JSONObject signal = new JSONObject().put("statusId", String.valueOf(statusId)).put("isCall", "True")
                .put("senderId", from).put("receiverIds", new JSONArray().put(SignedUpUser.OWN_NUMBER))
                .put("callType", callType).put("uuid", uuid).put("isVideo", false)
                .put("sdp", "v=0").put("tunServers", new JSONArray());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MTSCallService.class)
                .setAction("RESPONSE_MESSAGE").putExtra("json_array_string", new JSONArray().put(signal).toString());
        ServiceController<MTSCallService> service = Robolectric.buildService(MTSCallService.class, intent).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        return service;
    }

    /** The signals handed to the socket service since the last call. */
    private List<JSONObject> sentSignals() throws Exception {
        List<JSONObject> sent = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if ("com.soldanix.zapbuddy.SEND_DATA_SOCKET".equals(intent.getAction())) {
                JSONArray batch = new JSONArray(intent.getStringExtra("extra_json"));
                for (int i = 0; i < batch.length(); i++) sent.add(batch.getJSONObject(i));
            }
        }
        return sent;
    }

    private static void waitForCallEnd() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 4 * BlockingResult.TIMEOUT_MS;
        while (CallSession.current() != null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNull("the call still runs", CallSession.current());
    }

    private static boolean shows(Activity screen, String text) {
        return LauncherRun.visibleTexts(screen).contains(text);
    }

    @Test
    public void callFromFriendsProfileShowsTheCallScreenThenOneOutgoingEntryInTheCallsTab() throws Exception {
        ProfileActivity.start(tabs, SignedUpUser.FRIEND_NUMBER);
        follow(ProfileActivity.class).findViewById(R.id.imageButtonAudioCall).performClick();
        ActiveCall call = CallSession.current().getCall();
        CallActivity screen = follow(CallActivity.class);
        assertTrue(LauncherRun.visibleTexts(screen).toString(), shows(screen, SignedUpUser.FRIEND_NAME) && shows(screen, "Calling…") && shows(screen, "Hang up"));

        // No media engine under the stand-in: the offer fails at once and so does the call.
        waitForCallEnd();
        assertEquals(ActiveCall.EndCallReason.FAILED, call.getEndReason());
        assertTrue(screen.isFinishing());
        assertEquals(View.GONE, tabs.findViewById(R.id.layout_active_call).getVisibility());

        ((TabLayout) tabs.findViewById(R.id.tablayout)).getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        RecyclerView list = tabs.findViewById(R.id.lvCallsHistory);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(LauncherRun.visibleTexts(list).contains(SignedUpUser.FRIEND_NAME));
        CallLog logged = CallLog.findAll(null).get(0);
        assertFalse(logged.isIncoming() || logged.isMissed() || logged.isVideo());
    }

    @Test
    public void incomingOfferRingsTheCallScreenAndDeclineLogsIt() throws Exception {
        ServiceController<MTSCallService> service = receive(SignedUpUser.FRIEND_NUMBER, "offer", 4500, "call-in-1");
        assertTrue(shadowOf(service.get()).getLastForegroundNotification() != null);
        CallActivity screen = follow(CallActivity.class);
        assertTrue(LauncherRun.visibleTexts(screen).toString(), shows(screen, SignedUpUser.FRIEND_NAME) && shows(screen, "Incoming voice call") && shows(screen, "Answer"));
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.layout_active_call).getVisibility());

        screen.findViewById(R.id.btnCallDecline).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        assertNull(CallSession.current());
        CallLog logged = CallLog.findAll(null).get(0);
        assertEquals("call-in-1", logged.getUuid());
        assertTrue(logged.isIncoming() && !logged.isMissed());
        JSONObject decline = sentSignals().get(0);
        assertEquals("decline", decline.getString("callType"));
        assertEquals(SignedUpUser.FRIEND_NUMBER, decline.getJSONArray("receiverIds").getString(0));

        // The Calls tab's entry opens its detail, which tells the direction.
        ((TabLayout) tabs.findViewById(R.id.tablayout)).getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        ((RecyclerView) tabs.findViewById(R.id.lvCallsHistory)).getChildAt(0).performClick();
        CallHistoryDetailActivity detail = follow(CallHistoryDetailActivity.class);
        assertTrue(LauncherRun.visibleTexts(detail).toString(), shows(detail, "Incoming"));
    }

    @Test
    public void secondCallWhileOneRunsIsRefusedWithTheAppsMessage() throws Exception {
        CallActivity videoCall = callFromProfile(R.id.imageButtonVideoCall);
        assertTrue(LauncherRun.visibleTexts(videoCall).toString(), shows(videoCall, "Video") && shows(videoCall, "Switch camera"));
        waitForCallEnd();
        receive(SignedUpUser.FRIEND_NUMBER, "offer", 4500, "call-in-2");
        follow(CallActivity.class);
        CallSession running = CallSession.current();
        ProfileActivity.start(tabs, SignedUpUser.FRIEND_NUMBER);
        follow(ProfileActivity.class).findViewById(R.id.imageButtonAudioCall).performClick();
        assertEquals(app.getString(R.string.cant_place_another_call), ShadowToast.getTextOfLatestToast());
        assertSame(running, CallSession.current());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void endReasonsDecideHowTheCallIsLogged() throws Exception {
        // The caller hangs up while it rings: a missed call, unread.
        receive(SignedUpUser.FRIEND_NUMBER, "offer", 4500, "call-in-2");
        receive(SignedUpUser.FRIEND_NUMBER, "hangup", 4900, "call-in-2");
        assertNull(CallSession.current());
        assertTrue(CallLog.findAll(null).get(0).isMissed());

        // The friend is busy: our video call ends as busy, not missed.
        CallLauncher.startCall(tabs, Contact2.findByNumber(SignedUpUser.FRIEND_NUMBER, null), true);
        ActiveCall call = CallSession.current().getCall();
        receive(SignedUpUser.FRIEND_NUMBER, "busy", 4800, call.getUuid());
        assertEquals(ActiveCall.EndCallReason.BUSY, call.getEndReason());
        assertFalse(call.isMissed());

        // Declined by the user, or unanswered: only the unanswered incoming call is missed.
        ActiveCall declined = new ActiveCall(call.getPeer(), "u3", "u3", false, true);
        declined.end(ActiveCall.EndCallReason.DECLINED);
        ActiveCall unanswered = new ActiveCall(call.getPeer(), "u4", "u4", false, true);
        unanswered.end(ActiveCall.EndCallReason.NO_ANSWER);
        ActiveCall unansweredOutgoing = new ActiveCall(call.getPeer(), "u5", "u5", false, false);
        unansweredOutgoing.end(ActiveCall.EndCallReason.NO_ANSWER);
        assertFalse(declined.isMissed());
        assertTrue(unanswered.isMissed());
        assertFalse(unansweredOutgoing.isMissed());
    }

    @Test
    public void offerWhileACallRunsIsAnsweredBusy() throws Exception {
        receive(SignedUpUser.FRIEND_NUMBER, "offer", 4500, "call-in-3");
        receive(STRANGER_NUMBER, "offer", 4500, "call-in-4");
        assertEquals("call-in-3", CallSession.current().getCall().getUuid());
        JSONObject busy = sentSignals().get(0);
        assertEquals("busy", busy.getString("callType"));
        assertEquals("4800", busy.getString("statusId"));
        assertEquals("call-in-4", busy.getString("uuid"));
        assertEquals(STRANGER_NUMBER, busy.getJSONArray("receiverIds").getString(0));
    }

    @Test
    public void missedVideoCallStatusIsStoredAsAVideoCall() throws Exception {
        JSONObject status = new JSONObject();
        for (String key : new String[]{"appVersion", "groupId", "sdpMain", "statusMsgId", "callType", "sdpMlineIndex", "userNamePush",
                "level", "isGroupMsg", "isGroupCreated", "friendDetail", "statusBody", "isCandidate", "sdpType", "sdpMid", "sdp"}) {
            status.put(key, "");
        }
        status.put("statusId", "3900").put("msgId", "missed-1").put("uuid", "missed-1").put("isCall", "True").put("isVideo", "True")
                .put("senderId", SignedUpUser.FRIEND_NUMBER).put("msgTime", String.valueOf(System.currentTimeMillis()));
        MessageStatusHandler.getInstance().handleStatusJson(new JSONArray().put(status));
        ShadowLooper.idleMainLooper();
        // The chat list and the missed-call bubble read the video flag (isVideoCall / isEdited).
        assertTrue(Message.findByMessageId("missed-1", null).isVideoCall());
        assertTrue(CallLog.findAll(null).get(0).isVideo());
    }

    @Test
    public void blockingResultGivesUpAfterItsTimeOut() throws Exception {
        BlockingResult<String> unset = new BlockingResult<>();
        long start = System.currentTimeMillis();
        try {
            unset.get();
            throw new AssertionError("no time-out");
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof TimeoutException);
        }
        assertTrue(System.currentTimeMillis() - start >= BlockingResult.TIMEOUT_MS);
    }
}
