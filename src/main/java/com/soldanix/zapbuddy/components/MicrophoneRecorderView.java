package com.soldanix.zapbuddy.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The press-and-hold area of the voice recorder. A press starts a recording (when recordEnabled),
 * sliding reports the finger's offset, sliding up locks the recording, and lifting the finger ends
 * it unless it is locked; start() then ends a locked one. cancel() stops a running recording.
 */
public class MicrophoneRecorderView extends FrameLayout {

    public interface RecorderListener {
        void onRecordStart();

        void onRecordBegan();

        void onRecordEnd();

        void onRecordMove(float offset, float absoluteX);

        void onRecordCancel();

        void onRecordLock();
    }

    private enum State { IDLE, RECORDING, LOCKED }

    /** Distance in dp the finger must slide up to lock the recording. */
    private static final int LOCK_DISTANCE_DP = 80;

    public boolean recordEnabled = true;

    private RecorderListener listener;
    private State state = State.IDLE;
    private float startX;
    private float startY;

    public MicrophoneRecorderView(Context context) {
        super(context);
    }

    public MicrophoneRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(RecorderListener listener) {
        this.listener = listener;
    }

    public boolean isRecording() {
        return state != State.IDLE;
    }

    /** Starts a recording as a press does. A locked recording is ended instead, as a release ends one. */
    public void start() {
        if (state == State.LOCKED) {
            state = State.IDLE;
            if (listener != null) listener.onRecordEnd();
            return;
        }
        if (state != State.IDLE) {
            return;
        }
        state = State.RECORDING;
        if (listener != null) {
            listener.onRecordStart();
            listener.onRecordBegan();
        }
    }

    /** Stops a running recording and reports the cancel. */
    public void cancel() {
        if (state == State.IDLE) {
            return;
        }
        state = State.IDLE;
        if (listener != null) listener.onRecordCancel();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!recordEnabled) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                start();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (state == State.RECORDING) {
                    float lockDistance = LOCK_DISTANCE_DP * getResources().getDisplayMetrics().density;
                    if (startY - event.getY() > lockDistance) {
                        state = State.LOCKED;
                        if (listener != null) listener.onRecordLock();
                    } else if (listener != null) {
                        listener.onRecordMove(Math.min(0, event.getX() - startX), event.getRawX());
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (state == State.RECORDING) {
                    state = State.IDLE;
                    if (listener != null) listener.onRecordEnd();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (state == State.RECORDING) {
                    cancel();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
