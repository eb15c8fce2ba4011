package com.soldanix.zapbuddy.Calling;

import app.model.Contact2;

/**
 * The call in progress. While a call runs it is held as a sticky EventBus event, so
 * {@code EventBus.getDefault().getStickyEvent(ActiveCall.class)} is null exactly when no call is
 * running (only one call at a time).
 */
public class ActiveCall {

    /** Why a call ended (held by DataModels.CallStateFlags as its call mode). */
    public enum EndCallReason {
        /** One side hung up. */
        HANG_UP,
        /** The callee declined. */
        DECLINED,
        /** The callee was in another call. */
        BUSY,
        /** An incoming call that the caller gave up before it was answered. */
        MISSED,
        /** Nobody answered within the ringing time. */
        NO_ANSWER,
        /** The connection could not be set up or was lost. */
        FAILED
    }

    /** The call's state (held by DataModels.CallStateFlags). */
    public enum CallState {
        /** Outgoing, waiting for the callee. */
        DIALING,
        /** Incoming, waiting for the user to answer. */
        RINGING,
        /** Answered, the peers are connecting. */
        CONNECTING,
        CONNECTED,
        ENDED
    }

    public final boolean video;
    private final Contact2 peer;
    private final String userNumber;
    private final String uuid;
    private final String callId;
    private final boolean incoming;
    private final long startTime;
    private long connectTime;
    private long endTime;
    private boolean connected;
    private boolean answered;
    private boolean missed;
    private boolean ended;
    private CallState state;
    private EndCallReason endReason;

    /**
     * @param peer     the other party
     * @param uuid     the call's unique id (key of its CallLog row, sent with the missed-call status)
     * @param callId   the id the call was set up under on the server
     * @param video    video call, else voice
     * @param incoming true when the peer called
     */
    public ActiveCall(Contact2 peer, String uuid, String callId, boolean video, boolean incoming) {
        this.peer = peer;
        this.userNumber = peer.getPhoto();
        this.uuid = uuid;
        this.callId = callId;
        this.video = video;
        this.incoming = incoming;
        this.startTime = System.currentTimeMillis();
        this.state = incoming ? CallState.RINGING : CallState.DIALING;
    }

    public Contact2 getPeer() {
        return peer;
    }

    /** The peer's phone number. */
    public String getUserNumber() {
        return userNumber;
    }

    public String getPhoneNumber() {
        return getUserNumber();
    }

    public String getUuid() {
        return uuid;
    }

    public String getCallUuid() {
        return getUuid();
    }

    public String getCallId() {
        return callId;
    }

    public boolean isVideo() {
        return video;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isAnswered() {
        return answered;
    }

    public boolean isMissed() {
        return missed;
    }

    public boolean isEnded() {
        return ended;
    }

    public CallState getState() {
        return state;
    }

    public void setState(CallState state) {
        this.state = state;
    }

    public EndCallReason getEndReason() {
        return endReason;
    }

    /**
     * Ends the call for this reason. An incoming call that was never connected and ends because
     * the caller gave up or nobody answered counts as missed; a declined or failed one does not.
     */
    public void end(EndCallReason reason) {
        if (ended) {
            return;
        }
        endReason = reason;
        if (incoming && !connected && (reason == EndCallReason.MISSED || reason == EndCallReason.NO_ANSWER)) {
            missed = true;
        }
        end();
    }

    /** The peers are connected: the call is answered and its duration starts. */
    public void setConnected() {
        connected = true;
        state = CallState.CONNECTED;
        answered = true;
        connectTime = System.currentTimeMillis();
    }

    /** The call ended before it was answered. */
    public void setMissed() {
        missed = true;
        end();
    }

    public void end() {
        if (!ended) {
            ended = true;
            state = CallState.ENDED;
            endTime = System.currentTimeMillis();
        }
    }

    /** Milliseconds between connecting and the end (or now, while the call runs); 0 if never connected. */
    public long getDuration() {
        if (!connected) {
            return 0;
        }
        long end = ended ? endTime : System.currentTimeMillis();
        return end - connectTime;
    }
}
