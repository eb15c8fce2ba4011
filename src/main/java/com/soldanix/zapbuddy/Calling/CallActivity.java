package com.soldanix.zapbuddy.Calling;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.soldanix.zapbuddy.AppUtilities.DataModels;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.permissions.PermissionHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.webrtc.SurfaceViewRenderer;

import java.util.Locale;

/**
 * The call screen: the peer's name, the call's state and its time; answer and decline while an
 * incoming call rings, then hang-up, mute, speaker, and for a video call the camera and its
 * switch, over the peer's and the own picture. It shows the running CallSession and closes when
 * the call ends.
 */
public class CallActivity extends AppCompatActivity implements View.OnClickListener {

    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    private final Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            showDuration();
            timerHandler.postDelayed(this, 1000);
        }
    };

    private CallSession session;
    private TextView stateText;
    private TextView timerText;
    private View answerButton;
    private View declineButton;
    private View hangUpButton;
    private View muteButton;
    private View speakerButton;
    private View videoButton;
    private View switchCameraButton;
    private SurfaceViewRenderer localVideo;
    private SurfaceViewRenderer remoteVideo;

    /** Opens (or brings back) the running call's screen. */
    static Intent intent(Context context) {
        Intent intent = new Intent(context, CallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** The words for the call's state. */
    static int stateText(ActiveCall call) {
        switch (call.getState()) {
            case RINGING:
                return call.isVideo() ? R.string.call_state_incoming_video : R.string.call_state_incoming_voice;
            case CONNECTING:
                return R.string.call_state_connecting;
            case CONNECTED:
                return R.string.call_state_connected;
            default:
                return R.string.call_state_calling;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = CallSession.current();
        if (session == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_call);
        ((TextView) findViewById(R.id.tvCallName)).setText(session.getCall().getPeer().getDisplayNameOrStatus());
        stateText = findViewById(R.id.tvCallState);
        timerText = findViewById(R.id.tvCallTimer);
        answerButton = findViewById(R.id.btnCallAnswer);
        declineButton = findViewById(R.id.btnCallDecline);
        hangUpButton = findViewById(R.id.btnCallHangUp);
        muteButton = findViewById(R.id.btnCallMute);
        speakerButton = findViewById(R.id.btnCallSpeaker);
        videoButton = findViewById(R.id.btnCallVideo);
        switchCameraButton = findViewById(R.id.btnCallSwitchCamera);
        for (View button : new View[]{answerButton, declineButton, hangUpButton, muteButton, speakerButton, videoButton, switchCameraButton}) {
            button.setOnClickListener(this);
        }
        String[] permissions = session.getCall().isVideo()
                ? new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}
                : new String[]{Manifest.permission.RECORD_AUDIO};
        if (!PermissionHelper.hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
        if (session.getCall().isVideo()) {
            localVideo = findViewById(R.id.localVideoView);
            remoteVideo = findViewById(R.id.remoteVideoView);
            localVideo.init(session.getEglBase().getEglBaseContext(), null);
            remoteVideo.init(session.getEglBase().getEglBaseContext(), null);
            localVideo.setZOrderMediaOverlay(true);
            localVideo.setVisibility(View.VISIBLE);
            remoteVideo.setVisibility(View.VISIBLE);
        }
        session.attach(localVideo, remoteVideo);
        EventBus.getDefault().register(this);
        timerHandler.post(timerTick);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timerHandler.removeCallbacks(timerTick);
        if (localVideo != null) {
            session.detach(localVideo);
            localVideo.release();
            remoteVideo.release();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(DataModels.CallStateFlags flags) {
        if (flags.getEnded() || session != CallSession.current()) {
            finish();
            return;
        }
        ActiveCall call = session.getCall();
        stateText.setText(stateText(call));
        boolean ringing = flags.getRinging();
        answerButton.setVisibility(ringing ? View.VISIBLE : View.GONE);
        declineButton.setVisibility(ringing ? View.VISIBLE : View.GONE);
        hangUpButton.setVisibility(ringing ? View.GONE : View.VISIBLE);
        muteButton.setVisibility(ringing ? View.GONE : View.VISIBLE);
        speakerButton.setVisibility(ringing ? View.GONE : View.VISIBLE);
        videoButton.setVisibility(!ringing && flags.getVideoCall() ? View.VISIBLE : View.GONE);
        switchCameraButton.setVisibility(!ringing && flags.getVideoCall() ? View.VISIBLE : View.GONE);
        muteButton.setActivated(flags.getMicMuted());
        speakerButton.setActivated(flags.getSpeakerOn());
        videoButton.setActivated(flags.getCameraOn());
        showDuration();
    }

    private void showDuration() {
        ActiveCall call = session.getCall();
        timerText.setVisibility(call.isConnected() ? View.VISIBLE : View.GONE);
        long seconds = call.getDuration() / 1000;
        timerText.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnCallAnswer) {
            session.answer();
        } else if (id == R.id.btnCallDecline) {
            session.decline();
        } else if (id == R.id.btnCallHangUp) {
            session.hangUp();
        } else if (id == R.id.btnCallMute) {
            session.setMicMuted(!v.isActivated());
        } else if (id == R.id.btnCallSpeaker) {
            session.setSpeakerOn(!v.isActivated());
        } else if (id == R.id.btnCallVideo) {
            session.setCameraOn(!v.isActivated());
        } else if (id == R.id.btnCallSwitchCamera) {
            session.switchCamera();
        }
    }
}
