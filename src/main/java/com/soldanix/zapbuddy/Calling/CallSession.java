package com.soldanix.zapbuddy.Calling;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.soldanix.zapbuddy.AppUtilities.AppEvents;
import com.soldanix.zapbuddy.AppUtilities.DataModels;
import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.Calling.ActiveCall.CallState;
import com.soldanix.zapbuddy.Calling.ActiveCall.EndCallReason;
import com.soldanix.zapbuddy.Calling.messages.SignalingMessage;
import com.soldanix.zapbuddy.bluetooth.AppLockManager;
import com.soldanix.zapbuddy.bluetooth.MessageStatusHandler;
import com.soldanix.zapbuddy.bluetooth.PeerSession;
import com.soldanix.zapbuddy.permissions.PermissionHelper;
import com.soldanix.zapbuddy.protocol.ProtocolCodes;
import com.soldanix.zapbuddy.protocol.SignalingCodes.SignalingMessageType;

import androidx.core.app.NotificationManagerCompat;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.VideoSink;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.model.CallLog;
import app.model.Contact2;

/**
 * The running call. It drives PeerSession on its own worker thread (its calls block), sends the
 * call signalling through MessageStatusHandler and takes the peer's signalling from
 * MTSCallService. Its state changes run on the main thread; each is posted as the sticky
 * DataModels.CallStateFlags that the call screen shows. There is one session at a time, the one
 * of the sticky ActiveCall.
 */
public class CallSession implements PeerConnection.Observer {

    /** An unanswered call rings this long (PeerSession's connectTimeoutMs). */
    static final long NO_ANSWER_TIMEOUT_MS = 40000;

    private static CallSession current;

    private final Context context;
    private final ActiveCall call;
    /** The caller's offer, for an incoming call. */
    private final SignalingMessage offer;
    private final DataModels.CallStateFlags flags = new DataModels.CallStateFlags();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable noAnswer = () -> endAndTell(EndCallReason.NO_ANSWER);
    /** Candidates that came before the peer connection (worker thread only). */
    private final List<SignalingMessage> earlyCandidates = new ArrayList<>();
    private PeerSession peerSession;
    /** The GL context that a video call's codecs and the screen's renderers share. */
    private final EglBase eglBase;
    /** The call screen's renderers, while it shows (read on the worker). */
    private volatile VideoSink localSink;
    private volatile VideoSink remoteSink;
    private boolean offerStarted;
    private boolean remoteDescriptionSet;
    /** The peer knows of the call (an offer went out or came in), so a local end is sent to it. */
    private boolean peerKnows;
    private boolean audioStarted;
    /** The call service shows the call's notification (it runs in the foreground). */
    private boolean notificationShown;

    private CallSession(Context context, ActiveCall call, SignalingMessage offer) {
        this.context = context.getApplicationContext();
        this.call = call;
        this.offer = offer;
        peerKnows = offer != null;
        flags.setIncoming(call.isIncoming());
        flags.setVideoCall(call.isVideo());
        flags.setSpeakerOn(call.isVideo());
        flags.setCameraOn(call.isVideo() && PermissionHelper.hasPermission(context, Manifest.permission.CAMERA));
        eglBase = call.isVideo() ? EglBase.create() : null;
    }

    /** The running call's session, or null. */
    public static CallSession current() {
        return current;
    }

    /** Calls the peer: a new call id and the sticky outgoing call; the offer starts once the screen shows. */
    static CallSession startOutgoing(Context context, Contact2 peer, boolean video) {
        String uuid = AppLockManager.getInstance().generateId();
        CallSession session = new CallSession(context, new ActiveCall(peer, uuid, uuid, video, false), null);
        session.begin();
        session.startAudio();
        return session;
    }

    /** The peer's offer: the sticky incoming call, ringing until it is answered or declined. */
    static CallSession startIncoming(Context context, SignalingMessage offer) {
        Contact2 peer = Contact2.findByNumber(offer.getSenderId(), null);
        if (peer == null) {
            peer = Contact2.fromNumber(offer.getSenderId(), null);
        }
        CallSession session = new CallSession(context, new ActiveCall(peer, offer.getUuid(), offer.getUuid(), offer.isVideo(), true), offer);
        session.begin();
        return session;
    }

    private void begin() {
        current = this;
        EventBus.getDefault().postSticky(call);
        publish();
        EventBus.getDefault().post(new AppEvents.VisibilityEvent(true));
        main.postDelayed(noAnswer, NO_ANSWER_TIMEOUT_MS);
    }

    public ActiveCall getCall() {
        return call;
    }

    /** The call service went to the foreground with the call's notification; it follows the state. */
    void onNotificationShown() {
        notificationShown = true;
    }

    /** The shared GL context of a video call (null for a voice call). */
    public EglBase getEglBase() {
        return eglBase;
    }

    /**
     * The call screen shows (its video renderers, or nulls when it goes): a video call's pictures
     * move to them. An outgoing call's offer starts with the first screen.
     */
    public void attach(final VideoSink local, final VideoSink remote) {
        localSink = local;
        remoteSink = remote;
        onWorker(() -> {
            if (peerSession != null && call.isVideo()) {
                peerSession.setVideoEnabled(false);
                peerSession.setRemoteVideoEnabled(false);
                peerSession.localVideoSink = local;
                peerSession.remoteVideoSink = remote;
                peerSession.setVideoEnabled(flags.getCameraOn());
                peerSession.setRemoteVideoEnabled(true);
            }
        });
        if (!call.isIncoming() && !offerStarted) {
            offerStarted = true;
            onWorker(this::sendOffer);
        }
    }

    /** The call screen with these renderers goes; a newer screen's renderers stay. */
    public void detach(VideoSink local) {
        if (localSink == local) {
            attach(null, null);
        }
    }

    /** Whether this signalling message belongs to this call. */
    boolean isFor(SignalingMessage message) {
        return call.getUuid().equalsIgnoreCase(message.getUuid());
    }

    // The user's actions (main thread)

    public void answer() {
        if (call.getState() != CallState.RINGING) {
            return;
        }
        main.removeCallbacks(noAnswer);
        call.setState(CallState.CONNECTING);
        publish();
        startAudio();
        onWorker(this::sendAnswer);
    }

    public void decline() {
        if (call.getState() == CallState.RINGING) {
            send(SignalingMessageType.kMTSSignalingMessageTypeDecline);
            end(EndCallReason.DECLINED);
        }
    }

    public void hangUp() {
        endAndTell(EndCallReason.HANG_UP);
    }

    public void setMicMuted(final boolean muted) {
        flags.setMicMuted(muted);
        publish();
        onWorker(() -> {
            if (peerSession != null) peerSession.setAudioEnabled(!muted);
        });
    }

    public void setSpeakerOn(boolean on) {
        flags.setSpeakerOn(on);
        publish();
        if (audioStarted) {
            audioManager().setSpeakerphoneOn(on);
        }
    }

    public void setCameraOn(final boolean on) {
        flags.setCameraOn(on);
        publish();
        onWorker(() -> {
            if (peerSession != null) peerSession.setVideoEnabled(on);
        });
    }

    public void switchCamera() {
        onWorker(() -> {
            if (peerSession != null && call.isVideo()) peerSession.switchCamera();
        });
    }

    // The peer's signalling (main thread)

    void onSignal(final SignalingMessage message) {
        switch (message.type) {
            case kMTSSignalingMessageTypeAnswer:
                if (!call.isIncoming() && call.getState() == CallState.DIALING) {
                    main.removeCallbacks(noAnswer);
                    call.setState(CallState.CONNECTING);
                    publish();
                    onWorker(() -> {
                        if (peerSession == null) return;
                        peerSession.setRemoteDescriptionSync(message.sessionDescription);
                        applyQueuedCandidates();
                    });
                }
                break;
            case kMTSSignalingMessageTypeCandidate:
                onWorker(() -> addRemoteCandidate(message));
                break;
            case kMTSSignalingMessageTypeBusy:
                end(EndCallReason.BUSY);
                break;
            case kMTSSignalingMessageTypeDecline:
                end(EndCallReason.DECLINED);
                break;
            case kMTSSignalingMessageTypeHangup:
                end(call.isIncoming() && !call.isConnected() ? EndCallReason.MISSED : EndCallReason.HANG_UP);
                break;
            default:
                break;
        }
    }

    /** Tells the caller of an offer that arrived while a call runs that this user is busy. */
    static void sendBusy(SignalingMessage offer) {
        String own = Contact2.findOwnContact(null).getPhoto();
        send(offer.getSenderId(), new SignalingMessage().asBusy(own, offer.getUuid(), offer.isVideo()),
                ProtocolCodes.CallStatus.MBCallStatusBusy, offer.getUuid(), offer.isVideo());
    }

    // PeerSession (worker thread)

    private void onWorker(Runnable task) {
        if (!worker.isShutdown()) {
            worker.execute(task);
        }
    }

    private void createPeer(JSONArray turnServers) {
        peerSession = new PeerSession(context, call, this, null, localSink, remoteSink, eglBase, turnServers);
        // The microphone track starts disabled.
        peerSession.setAudioEnabled(!flags.getMicMuted());
        if (call.isVideo()) {
            peerSession.setVideoEnabled(flags.getCameraOn());
        }
        for (SignalingMessage candidate : earlyCandidates) {
            peerSession.queueRemoteCandidate(candidate);
        }
        earlyCandidates.clear();
    }

    private void sendOffer() {
        if (call.isEnded()) return;
        createPeer(new JSONArray());
        final SessionDescription offerSdp = peerSession.createOfferSync();
        if (offerSdp == null) {
            main.post(() -> endAndTell(EndCallReason.FAILED));
            return;
        }
        peerSession.setLocalDescriptionSync(offerSdp);
        final SignalingMessage message = new SignalingMessage().withDescription(offerSdp);
        message.setTunServers(new JSONArray());
        main.post(() -> {
            if (!call.isEnded()) {
                peerKnows = true;
                send(message, ProtocolCodes.CallStatus.MBCallStatusOffer);
            }
        });
    }

    private void sendAnswer() {
        if (call.isEnded()) return;
        createPeer(offer.getTunServers() != null ? offer.getTunServers() : new JSONArray());
        peerSession.setRemoteDescriptionSync(offer.sessionDescription);
        applyQueuedCandidates();
        final SessionDescription answerSdp = peerSession.createAnswerSync();
        if (answerSdp == null) {
            main.post(() -> endAndTell(EndCallReason.FAILED));
            return;
        }
        peerSession.setLocalDescriptionSync(answerSdp);
        main.post(() -> {
            if (!call.isEnded()) {
                send(new SignalingMessage().withDescription(answerSdp), ProtocolCodes.CallStatus.MBCallStatusAnswer);
            }
        });
    }

    private void addRemoteCandidate(SignalingMessage message) {
        if (peerSession == null) {
            earlyCandidates.add(message);
        } else if (!remoteDescriptionSet) {
            peerSession.queueRemoteCandidate(message);
        } else {
            peerSession.addIceCandidate(message.candidate);
        }
    }

    private void applyQueuedCandidates() {
        remoteDescriptionSet = true;
        for (SignalingMessage message : peerSession.remoteIceCandidates) {
            peerSession.addIceCandidate(message.candidate);
        }
        peerSession.remoteIceCandidates.clear();
    }

    // PeerConnection.Observer (WebRTC's thread)

    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        main.post(() -> {
            if (!call.isEnded()) {
                send(new SignalingMessage().withCandidate(candidate), ProtocolCodes.CallStatus.MBCallStatusCandidate);
            }
        });
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
        if (newState == PeerConnection.IceConnectionState.CONNECTED || newState == PeerConnection.IceConnectionState.COMPLETED) {
            main.post(() -> {
                if (!call.isEnded() && !call.isConnected()) {
                    call.setConnected();
                    publish();
                }
            });
        } else if (newState == PeerConnection.IceConnectionState.FAILED) {
            main.post(() -> endAndTell(EndCallReason.FAILED));
        }
    }

    @Override
    public void onAddStream(final MediaStream stream) {
        onWorker(() -> {
            if (peerSession != null && !stream.videoTracks.isEmpty()) {
                peerSession.remoteVideoTrack = stream.videoTracks.get(0);
                peerSession.setRemoteVideoEnabled(true);
            }
        });
    }

    // Signalling out

    private void send(SignalingMessageType type) {
        send(new SignalingMessage().setType(type), type == SignalingMessageType.kMTSSignalingMessageTypeDecline
                ? ProtocolCodes.CallStatus.MBCallStatusDecline : ProtocolCodes.CallStatus.MBCallStatusHangup);
    }

    private void send(SignalingMessage message, ProtocolCodes.CallStatus status) {
        send(call.getUserNumber(), message, status, call.getUuid(), call.isVideo());
    }

    /**
     * The message's own fields (callType and its payload) with the status fields that name the
     * call: statusId, isCall, senderId, receiverIds, uuid, isVideo and msgTime. Not cached: a
     * signal that can't go out now is stale later.
     */
    private static void send(String receiver, SignalingMessage message, ProtocolCodes.CallStatus status, String uuid, boolean video) {
        JSONObject json = message.toJson();
        try {
            json.put("statusId", String.valueOf(status.getValue()));
            json.put("isCall", "True");
            json.put("senderId", Contact2.findOwnContact(null).getPhoto());
            json.put("receiverIds", new JSONArray().put(receiver));
            json.put("uuid", uuid);
            json.put("isVideo", video);
            json.put("msgTime", String.valueOf(DateFormatter.now().getTime()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MessageStatusHandler.sendStatusJson(new JSONArray().put(json).toString(), false);
    }

    // The end

    /** Ends the call for a reason found on this side, telling the peer when it knows of the call. */
    private void endAndTell(EndCallReason reason) {
        if (!call.isEnded() && peerKnows) {
            send(SignalingMessageType.kMTSSignalingMessageTypeHangup);
        }
        end(reason);
    }

    /**
     * Ends the call: releases the peer connection, logs the call, removes the sticky call and
     * tells the screens (the call screen, the Calls tab and its badge, the active-call bar).
     */
    void end(EndCallReason reason) {
        if (call.isEnded()) {
            return;
        }
        main.removeCallbacks(noAnswer);
        call.end(reason);
        onWorker(() -> {
            if (peerSession != null) peerSession.close();
            if (eglBase != null) eglBase.release();
        });
        worker.shutdown();
        if (current == this) {
            current = null;
        }
        stopAudio();
        CallLog.upsertFromCalling(call, null);
        EventBus bus = EventBus.getDefault();
        bus.removeStickyEvent(call);
        bus.removeStickyEvent(flags);
        flags.setCallMode(reason);
        publish();
        bus.post(new AppEvents.CallHistoryChangedEvent());
        bus.post(new AppEvents.ClearLogEvent());
        bus.post(new AppEvents.VisibilityEvent(false));
        context.stopService(new Intent(context, MTSCallService.class));
    }

    /** Posts the call's state for the call screen: sticky while the call runs, plain at its end. */
    private void publish() {
        flags.setCallState(call.getState());
        flags.setRinging(call.getState() == CallState.RINGING);
        flags.setConnected(call.isConnected());
        flags.setEnded(call.isEnded());
        flags.setActive(!call.isEnded());
        if (call.isEnded()) {
            EventBus.getDefault().post(flags);
        } else {
            EventBus.getDefault().postSticky(flags);
            if (notificationShown) {
                NotificationManagerCompat.from(context).notify(CallNotifications.ONGOING_CALL_NOTIFICATION_ID, CallNotifications.ongoingCall(context, call));
            }
        }
    }

    private AudioManager audioManager() {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private void startAudio() {
        audioStarted = true;
        audioManager().setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager().setSpeakerphoneOn(flags.getSpeakerOn());
    }

    private void stopAudio() {
        if (!audioStarted) {
            return;
        }
        audioManager().setSpeakerphoneOn(false);
        audioManager().setMode(AudioManager.MODE_NORMAL);
    }
}
