/*
 * Wraps one WebRTC peer connection for an audio call or, when callConfig.video is set, a video
 * call. The constructor turns a JSON list of TURN servers into ICE servers, builds the factory
 * (with EGL-backed video codecs for video), then creates the connection and a local stream whose
 * audio track starts disabled. Callers drive signalling through the blocking helpers
 * createOfferSync, createAnswerSync, setLocalDescriptionSync and setRemoteDescriptionSync, each
 * waiting on a BlockingResult filled by an SdpObserver callback. SDP text is rewritten on the way,
 * and a nested camera controller picks a capturer and reports camera switches through
 * CameraSwitchListener. release() disposes the capturer, sources, connection and factory in that
 * order.
 */
package com.soldanix.zapbuddy.bluetooth;

import android.Manifest;
import android.content.Context;
import android.util.Log;

import com.soldanix.zapbuddy.Calling.BlockingResult;
import com.soldanix.zapbuddy.permissions.PermissionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public class PeerSession {
    private static final String TAG = "i";
    private final int connectTimeoutMs = 40000;
    private final int retryIntervalMs = 15000;
    /**
     * Its video flag decides whether the EGL context, camera and video constraints are set up at
     * all.
     */
    private com.soldanix.zapbuddy.Calling.ActiveCall callConfig;
    private Context context;
    /**
     * Stays null on audio-only calls; it is created only inside createVideoTrack.
     */
    public CameraController cameraController;
    private CameraSwitchListener cameraSwitchListener;
    /**
     * Assigned only for video calls, and then shared by the codec factories and the capture
     * SurfaceTextureHelper.
     */
    public EglBase eglBase;
    private PeerConnectionFactory peerConnectionFactory;
    private MediaConstraints audioConstraints;
    private MediaConstraints offerConstraints;
    private VideoSource videoSource;
    private AudioSource audioSource;
    private AudioTrack audioTrack;
    private SurfaceTextureHelper surfaceTextureHelper;
    public VideoSink localVideoSink;
    public VideoSink remoteVideoSink;
    public VideoTrack localVideoTrack;
    public VideoTrack remoteVideoTrack;
    public PeerConnection peerConnection;

    private PeerConnection.Observer peerObserver;
    private ArrayList<PeerConnection.IceServer> iceServers;
    /**
     * Filled by queueRemoteCandidate, and only while a peer connection exists; this class only
     * appends to it.
     */
    public List<com.soldanix.zapbuddy.Calling.messages.SignalingMessage> remoteIceCandidates;

    public PeerSession(Context context, com.soldanix.zapbuddy.Calling.ActiveCall callConfig, PeerConnection.Observer observer, CameraSwitchListener cameraSwitchListener, VideoSink localVideoSink, VideoSink remoteVideoSink,

                       EglBase sharedContext, JSONArray turnServers) {
        // On audio calls the EGL context, sinks and switch listener stay null, so later code
        // checks callConfig.video before it touches them.
        if (callConfig.video) {
            eglBase = sharedContext;
            this.localVideoSink = localVideoSink;
            this.remoteVideoSink = remoteVideoSink;
            this.cameraSwitchListener = cameraSwitchListener;
        }
        peerObserver = observer;
        this.context = context;
        this.callConfig = callConfig;
        remoteIceCandidates = new ArrayList<>();
        // The order matters: createPeerConnection reads iceServers and peerConnectionFactory, so
        // both must exist before it runs.
        iceServers = createIceServers(turnServers);
        initPeerConnectionFactory();
        createPeerConnection();
    }

    /**
     * Each entry needs the string keys turnServer, port, userName and password, and the URL is the
     * address joined to the port with a colon, e.g. "turn:host" and "3478" give "turn:host:3478".
     * An entry that lacks a key throws JSONException and is skipped while the rest are kept. An
     * empty array yields only the STUN entry.
     */
    private ArrayList<PeerConnection.IceServer> createIceServers(JSONArray turnServers) {
        ArrayList<PeerConnection.IceServer> iceServers = new ArrayList<>();
        for (int i = 0; i < turnServers.length(); i++) {
            try {
                JSONObject turnserver = turnServers.getJSONObject(i);
                String turnAdress = turnserver.getString("turnServer");
                String port = turnserver.getString("port");
                String turnPin = turnserver.getString("userName");
                String turnPassword = turnserver.getString("password");
                iceServers.add(PeerConnection.IceServer.builder(turnAdress + ":" + port).setUsername(turnPin).setPassword(turnPassword).createIceServer());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The STUN server is appended after all TURN entries, whatever the input held.
        iceServers.add(createStunServer());
        return iceServers;
    }

    private void initPeerConnectionFactory() {
        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();

        if (callConfig.video) {
            // The boolean arguments enable the Intel VP8 encoder and leave H.264 High Profile off,
            // and both factories render through the shared EGL context.
            DefaultVideoEncoderFactory encoderFactory = new DefaultVideoEncoderFactory(eglBase.getEglBaseContext(), true, false);
            DefaultVideoDecoderFactory decoderFactory = new DefaultVideoDecoderFactory(eglBase.getEglBaseContext());

            peerConnectionFactory =
                    PeerConnectionFactory.builder()
                            .setOptions(options)
                            .setVideoEncoderFactory(encoderFactory)
                            .setVideoDecoderFactory(decoderFactory)
                            .createPeerConnectionFactory();
        } else {
            // No video codec factories are set here, so an audio call never needs eglBase.
            peerConnectionFactory =
                    PeerConnectionFactory.builder().setOptions(options).createPeerConnectionFactory();
        }
    }

    /**
     * Runs from the constructor; it creates the constraints, the connection and the local media
     * stream in one pass.
     */
    public void createPeerConnection() {
        audioConstraints = new MediaConstraints();
        offerConstraints = new MediaConstraints();
        audioConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("levelControl", "true"));
        offerConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        // The video flag is written as "true" or "false", so audio calls offer to receive audio
        // only.
        offerConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", Boolean.toString(this.callConfig.video)));
        PeerConnection.RTCConfiguration configuration = new PeerConnection.RTCConfiguration(iceServers);
        // Max-bundle with required RTCP mux puts every media section on one transport, and
        // continual gathering keeps collecting candidates after the first set.
        configuration.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        configuration.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        configuration.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        configuration.enableDtlsSrtp = true;
        // peerObserver receives the connection's ICE, state and stream callbacks.
        peerConnection = peerConnectionFactory.createPeerConnection(configuration, peerObserver);
        MediaStream mediaStream = peerConnectionFactory.createLocalMediaStream("MTS");
        audioTrack = createAudioTrack();
        // The microphone track is added muted; only setAudioEnabled(true) makes it send audio.
        audioTrack.setEnabled(false);
        mediaStream.addTrack(audioTrack);
        if (this.callConfig.video) {
            localVideoTrack = createVideoTrack();
            // A null track means no front or back camera was found, and the stream then carries
            // audio only.
            if (localVideoTrack != null) {
                mediaStream.addTrack(localVideoTrack);
            }
        }
        peerConnection.addStream(mediaStream);
    }

    /**
     * The source is kept in a field so release() can dispose it; audioConstraints must already be
     * set, which createPeerConnection does first.
     */
    private AudioTrack createAudioTrack() {
        audioSource = peerConnectionFactory.createAudioSource(audioConstraints);
        return peerConnectionFactory.createAudioTrack("MTSa0", audioSource);
    }

    /**
     * Returns null when the controller found no front or back camera. Otherwise it creates a
     * capture thread bound to the shared EGL context and wires the capturer's output into a new
     * video source.
     */
    private VideoTrack createVideoTrack() {
        cameraController = new CameraController(context, cameraSwitchListener);
        if (cameraController.capturer != null) {
            surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", eglBase.getEglBaseContext());
            videoSource = peerConnectionFactory.createVideoSource(cameraController.capturer.isScreencast());
            cameraController.capturer.initialize(surfaceTextureHelper, context, videoSource.getCapturerObserver());

            VideoTrack track = peerConnectionFactory.createVideoTrack("MTSv0", videoSource);
            if (localVideoSink != null) {
                // localVideoTrack is not yet assigned on first creation, so this call only starts
                // or stops camera capture according to the CAMERA permission. The sink is attached
                // to the new track on the next line.
                setVideoEnabled(PermissionHelper.hasPermission(context, Manifest.permission.CAMERA));
                track.addSink(localVideoSink);
            }
            return track;
        }
        return null;
    }

    /**
     * Enabling turns the track on, attaches the local sink and starts capture at 1280x720, 30 fps.
     * Disabling reverses all three steps.
     */
    public void setVideoEnabled(boolean enable) {
        if (this.localVideoTrack != null) {
            this.localVideoTrack.setEnabled(enable);
            if (this.localVideoSink != null) {
                if (enable) {
                    this.localVideoTrack.addSink(this.localVideoSink);
                } else {
                    this.localVideoTrack.removeSink(this.localVideoSink);
                }
            }
        }
        if (cameraController != null) {
            cameraController.setCapturing(enable);
        }
    }

    /**
     * Does nothing until remoteVideoTrack has been assigned from outside this class.
     */
    public void setRemoteVideoEnabled(boolean enable) {
        if (this.remoteVideoTrack != null) {
            this.remoteVideoTrack.setEnabled(enable);
            if (this.remoteVideoSink != null) {
                if (enable) {
                    this.remoteVideoTrack.addSink(this.remoteVideoSink);
                } else {
                    this.remoteVideoTrack.removeSink(this.remoteVideoSink);
                }
            }
        }
    }

    /**
     * Only valid on video calls, because cameraController exists only there.
     */
    public void switchCamera() {
        cameraController.flipCamera();
    }

    /**
     * Receives the new facing and the device's camera count once a switch has completed.
     */
    public interface CameraSwitchListener {
        void onCameraSwitched(com.soldanix.zapbuddy.Calling.CameraSwitchResult result);
    }

    /**
     * The trailing space in the prefix keeps longer tokens that begin with "m=audio" or "m=video"
     * from matching. Returns -1 when the SDP has no such section.
     */
    private static int findMediaLineIndex(boolean isAudio, String[] lines) {
        String mediaDescription = isAudio ? "m=audio " : "m=video ";
        for (int i = 0; i < lines.length; ++i) {
            if (lines[i].startsWith(mediaDescription)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * sdpString is the codec name and codecSdp is the full SDP. The first rtpmap for that codec
     * yields its payload type. If an fmtp line for it exists, the bitrate is appended to that
     * line; otherwise a new fmtp line is inserted right after the rtpmap. Video gets
     * x-google-start-bitrate in kbps, while audio gets maxaveragebitrate in bps, so 10 becomes
     * 10000.
     */
    private static String setCodecBitrate(String sdpString, boolean isVideo, String codecSdp, int codecBitrateKbps) {
        String[] lines = codecSdp.split("\r\n");
        int rtpmapIndex = 0;
        Pattern codecPattern =
                Pattern.compile("^a=rtpmap:(\\d+) " + sdpString + "(/\\d+)+[\r]?$");
        String payloadType = null;
        for (int i = 0; i < lines.length; ++i) {
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                payloadType = codecMatcher.group(1);
                rtpmapIndex = i;
                break;
            }
        }
        if (payloadType == null) {
            Log.w(TAG, "No rtpmap for " + sdpString + " codec");
            // No codec found, so return original SDP.
            return codecSdp;
        }
        Log.d(TAG, "Found " + sdpString + " rtpmap " + payloadType + " at " + lines[rtpmapIndex]);

        // Check if a=fmtp string already exist in remote SDP.
        boolean hasFmtp = false;
        // The fmtp line must start with at least one key=number parameter to count as existing.
        Pattern fmtpPattern = Pattern.compile("^a=fmtp:" + payloadType + " \\w+=\\d+.*[\r]?$");
        for (int i = 0; i < lines.length; ++i) {
            Matcher fmtpMatcher = fmtpPattern.matcher(lines[i]);
            if (fmtpMatcher.matches()) {
                Log.d(TAG, "Found " + sdpString + " " + lines[i]);
                hasFmtp = true;
                if (isVideo) {
                    lines[i] += "; x-google-start-bitrate=" + codecBitrateKbps;
                } else {
                    lines[i] += "; maxaveragebitrate=" + codecBitrateKbps * 1000;
                }
                Log.d(TAG, "Update remote SDP line: " + lines[i]);
                break;
            }
        }
        // All lines are rejoined with CRLF, so the result always ends in CRLF even if the input
        // did not.
        StringBuilder newSdp = new StringBuilder();
        for (int i = 0; i < lines.length; ++i) {
            newSdp.append(lines[i]).append("\r\n");
            // Append new a=fmtp line if no such line exist.
            if (!hasFmtp && i == rtpmapIndex) {
                String bitrateBps;
                if (isVideo) {
                    bitrateBps = "a=fmtp:" + payloadType + " x-google-start-bitrate=" + codecBitrateKbps;
                } else {
                    bitrateBps = "a=fmtp:" + payloadType + " maxaveragebitrate=" + codecBitrateKbps * 1000;
                }

                Log.d(TAG, "Add remote SDP line: " + bitrateBps);
                newSdp.append(bitrateBps).append("\r\n");
            }
        }
        return newSdp.toString();
    }

    /**
     * An empty iterable returns "" even when isEndSeparate is set; ["a","b"] with "," and true
     * gives "a,b,".
     */
    private static String join(Iterable<? extends CharSequence> strings, String separator, boolean isEndSeparate) {
        Iterator<? extends CharSequence> iterator = strings.iterator();

        if (!iterator.hasNext()) {
            return "";
        }

        StringBuilder buffer = new StringBuilder(iterator.next());
        while (iterator.hasNext()) {
            buffer.append(separator).append(iterator.next());
        }

        if (isEndSeparate) {
            buffer.append(separator);
        }

        return buffer.toString();
    }

    /**
     * Moves the given payload types to the front of the m-line format list, keeping the first
     * three fields. For example, "m=audio 9 UDP/TLS/RTP/SAVPF 111 103 104" with ["103"] becomes
     * "m=audio 9 UDP/TLS/RTP/SAVPF 103 111 104". Returns null when the line has no format fields.
     */
    private static String rewriteMediaLine(List<String> sourceCodecs, String sdpMediaLine) {
        List<String> fields = Arrays.asList(sdpMediaLine.split(" "));

        if (fields.size() <= 3) {
            Log.e(TAG, "Wrong SDP media description format: " + sdpMediaLine);
            return null;
        }

        List<String> headFields = fields.subList(0, 3);
        // The tail is copied into an ArrayList because a subList of Arrays.asList is fixed-size
        // and rejects removeAll.
        List<String> tailFields = new ArrayList<String>(fields.subList(3, fields.size()));
        tailFields.removeAll(sourceCodecs);

        List<String> newMediaDescription = new ArrayList<String>();
        newMediaDescription.addAll(headFields);
        newMediaDescription.addAll(sourceCodecs);
        newMediaDescription.addAll(tailFields);
        return join(newMediaDescription, " ", false);
    }

    /**
     * Collects every payload type with this codec name across the whole SDP, then rewrites only
     * the first matching m-line. Any missing piece returns the input unchanged.
     */
    private static String preferCodec(String sdp, String codec, boolean isAudio) {
        String[] lines = sdp.split("\r\n");
        int mLineIndex = findMediaLineIndex(isAudio, lines);
        if (mLineIndex == -1) {
            Log.w(TAG, "No mediaDescription line, so can't prefer " + codec);
            return sdp;
        }
        List<String> codecPayloadTypes = new ArrayList<String>();

        Pattern codecPattern =
                Pattern.compile("^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$");

        for (String line : lines) {
            Matcher codecMatcher = codecPattern.matcher(line);
            if (codecMatcher.matches()) {
                codecPayloadTypes.add(codecMatcher.group(1));
            }
        }

        if (codecPayloadTypes.isEmpty()) {
            Log.w(TAG, "No payload types with name " + codec);
            return sdp;
        }

        String newMLine = rewriteMediaLine(codecPayloadTypes, lines[mLineIndex]);
        if (newMLine == null) {
            return sdp;
        }
        Log.d(TAG, "Change media description from: " + lines[mLineIndex] + " to " + newMLine);
        lines[mLineIndex] = newMLine;
        // The rejoined SDP keeps a trailing CRLF after the last line.
        return join(Arrays.asList(lines), "\r\n", true);
    }

    /**
     * A null input passes through, so a failed create still returns null.
     */
    private SessionDescription mungeSdp(SessionDescription sdp) {
        if (sdp == null) {
            return null;
        }
        String sdpDescription = sdp.description;

        // Every fmtp line for payload 111 that lacks "cbr=" gets ";cbr=1" appended, and lines that
        // already carry cbr are left alone. Any line naming the ssrc-audio-level header extension
        // is then removed entirely.
        sdpDescription = sdpDescription.replaceAll("(a=fmtp:111 ((?!cbr=).)*)\r?\n", "$1;cbr=1\r\n")
                .replaceAll(".+urn:ietf:params:rtp-hdrext:ssrc-audio-level.*\r?\n", "");

        return new SessionDescription(sdp.type, sdpDescription);
    }

    public void close() {
        release();
    }

    /**
     * The capturer is disposed before the sources and the capture helper, and the connection is
     * closed and disposed before its factory.
     */
    public void release() {
        Log.d(TAG, "Closing peer connection.");
        if (cameraController != null)
            cameraController.dispose();

        Log.d(TAG, "Closing audio source.");
        if (audioSource != null) {
            audioSource.dispose();
        }
        Log.d(TAG, "Closing video source.");
        if (videoSource != null) {
            videoSource.dispose();

        }
        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.dispose();
        }
        if (peerConnection != null) {
            peerConnection.close();
            peerConnection.dispose();
        }
        Log.d(TAG, "Closing peer connection factory.");
        if (peerConnectionFactory != null) {
            peerConnectionFactory.dispose();
        }

        Log.d(TAG, "Closing peer connection done.");
    }

    /**
     * A single STUN entry with no credentials, used alongside whatever TURN servers were supplied.
     */
    private PeerConnection.IceServer createStunServer() {
        return PeerConnection.IceServer.builder("stun:216.58.208.94:19302").createIceServer();
    }

    /**
     * Creates an ordered channel labelled "messages" whose messages are retransmitted for at most
     * 30 ms. With negotiated false, WebRTC announces the channel to the peer in-band rather than
     * both sides creating it by id.
     */
    public DataChannel createDataChannel() {
        DataChannel.Init init = new DataChannel.Init();
        init.ordered = true;
        init.maxRetransmitTimeMs = 30;
        init.negotiated = false;
        return peerConnection.createDataChannel("messages", init);
    }

    /**
     * Opus always moves to the front of the audio section and gets maxaveragebitrate=10000. On
     * video calls VP9 is also moved first and given a 500 kbps start bitrate.
     */
    public SessionDescription preferCodecs(SessionDescription sdp) {
        String sdpDescription = sdp.description;
        sdpDescription = preferCodec(sdpDescription, "opus", true);
        if (this.callConfig.video) {
            sdpDescription = preferCodec(sdpDescription, "VP9", false);
            sdpDescription = setCodecBitrate("VP9", true, sdpDescription, 500);
        }
        sdpDescription = setCodecBitrate("opus", false, sdpDescription, 10);
        return new SessionDescription(sdp.type, sdpDescription);
    }

    /**
     * Blocks the calling thread until onSetSuccess or onSetFailure fills the result. The outcome
     * is only waited on, not returned.
     */
    public void setLocalDescriptionSync(SessionDescription localDescription) {
        final BlockingResult<Boolean> result = new BlockingResult<>();

        peerConnection.setLocalDescription(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                // Create callbacks are not expected for a set operation.
                throw new AssertionError();
            }

            @Override
            public void onCreateFailure(String message) {
                throw new AssertionError();
            }

            @Override
            public void onSetSuccess() {
                result.set(true);
            }

            @Override
            public void onSetFailure(String message) {
                result.set(false);
            }

        }, localDescription);

        try {
            result.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    public void setRemoteDescriptionSync(SessionDescription sdp) {
        // Remote SDP goes through preferCodecs first, so the codec order and bitrate hints apply
        // to what the connection accepts.
        SessionDescription remoteSdp = preferCodecs(sdp);
        // Blocks in result.get() until the observer sets the result on success or failure.
        final BlockingResult<Boolean> result = new BlockingResult<>();

        peerConnection.setRemoteDescription(new SdpObserver() {
            @Override
            public void onSetSuccess() {
                result.set(true);
            }

            @Override
            public void onCreateFailure(String message) {
            }

            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
            }

            @Override
            public void onSetFailure(String message) {
                result.set(false);
            }

        }, remoteSdp);

        try {
            result.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag so the caller can still see the interruption.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same receive constraints as offers. Returns the munged answer, or null when
     * creation fails or the wait is interrupted or fails.
     */
    public SessionDescription createAnswerSync() {
        final BlockingResult<SessionDescription> result = new BlockingResult<>();

        peerConnection.createAnswer(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                result.set(sessionDescription);
            }

            @Override
            public void onCreateFailure(String message) {
                Log.e(TAG, message);
                result.set(null);
            }

            @Override
            public void onSetSuccess() {
                Log.e(TAG, "onSetSuccess");
            }

            @Override
            public void onSetFailure(String message) {
                Log.e(TAG, message);
            }
        }, offerConstraints);

        try {
            SessionDescription answer = result.get();
            answer = mungeSdp(answer);
            return answer;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Blocks until WebRTC reports the created offer. It returns that offer after mungeSdp, or null
     * on failure.
     */
    public SessionDescription createOfferSync() {
        final BlockingResult<SessionDescription> result = new BlockingResult<>();

        peerConnection.createOffer(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                result.set(sessionDescription);
            }

            @Override
            public void onCreateFailure(String message) {
                Log.e(TAG, message);
                result.set(null);
            }

            @Override
            public void onSetSuccess() {
                Log.e(TAG, "onSetSuccess");
            }

            @Override
            public void onSetFailure(String message) {
                Log.e(TAG, message);
            }
        }, offerConstraints);

        try {
            SessionDescription answer = result.get();
            answer = mungeSdp(answer);
            return answer;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The only way to unmute, since the audio track is created disabled.
     */
    public void setAudioEnabled(boolean enabled) {
        if (this.audioTrack != null) {
            this.audioTrack.setEnabled(enabled);
        }
    }

    /**
     * A candidate is dropped when there is no connection to apply it to.
     */
    public void queueRemoteCandidate(com.soldanix.zapbuddy.Calling.messages.SignalingMessage remoteIceCandidate) {
        if (peerConnection != null) {
            remoteIceCandidates.add(remoteIceCandidate);
        }
    }

    /**
     * A no-op without a connection; otherwise WebRTC applies the candidate directly, without the
     * queue.
     */
    public void addIceCandidate(IceCandidate candidate) {
        if (peerConnection == null) {
            return;
        }
        peerConnection.addIceCandidate(candidate);
    }

    public void removeIceCandidates(final IceCandidate[] candidates) {
        if (peerConnection == null) {
            return;
        }
        peerConnection.removeIceCandidates(candidates);
    }

    /**
     * Picks the first front-facing camera, falls back to the first back-facing one, and records
     * NONE with a null capturer when neither exists. It then serves as the capturer's switch
     * handler.
     */
    private static class CameraController implements CameraVideoCapturer.CameraSwitchHandler {
        private final int cameraCount;
        private final CameraVideoCapturer capturer;
        private final CameraSwitchListener switchListener;
        private boolean capturing;
        private com.soldanix.zapbuddy.Calling.CameraSwitchResult.CameraFacing facing;

        CameraController(Context appContext, CameraSwitchListener switchListener) {
            this.switchListener = switchListener;
            CameraEnumerator enumerator = createEnumerator(appContext);
            // Counts every camera device, including any that are neither front- nor back-facing.
            cameraCount = enumerator.getDeviceNames().length;
            CameraVideoCapturer videoCapturer = findCapturer(enumerator, com.soldanix.zapbuddy.Calling.CameraSwitchResult.CameraFacing.FRONT);
            if (videoCapturer != null) {
                facing = com.soldanix.zapbuddy.Calling.CameraSwitchResult.CameraFacing.FRONT;
            } else {
                videoCapturer = findCapturer(enumerator, com.soldanix.zapbuddy.Calling.CameraSwitchResult.CameraFacing.BACK);
                if (videoCapturer != null) {
                    facing = com.soldanix.zapbuddy.Calling.CameraSwitchResult.CameraFacing.BACK;
                } else {
                    facing = com.soldanix.zapbuddy.Calling.CameraSwitchResult.CameraFacing.NONE;
                }
            }
            this.capturer = videoCapturer;
        }

        /**
         * Needs a capturer and at least two cameras. The facing stays PENDING until WebRTC calls
         * onCameraSwitchDone.
         */
        void flipCamera() {
            if (capturer == null || cameraCount < 2) {
                Log.w(TAG, "Tried to flip the camera, but we only have " + cameraCount + " of them.");
                return;
            }
            facing = com.soldanix.zapbuddy.Calling.CameraSwitchResult.CameraFacing.PENDING;
            capturer.switchCamera(this);
        }

        void setCapturing(boolean enabled) {
            // The flag is stored even without a capturer, because getFacing reports NONE whenever
            // capture is off.
            this.capturing = enabled;
            if (capturer == null) {
                return;
            }
            try {
                if (enabled) {
                    capturer.startCapture(1280, 720, 30);
                } else {
                    capturer.stopCapture();
                }
            } catch (InterruptedException e) {
                Log.w(TAG, "Got interrupted while trying to stop video capture", e);
            }
        }

        void dispose() {
            if (capturer != null) {
                capturer.dispose();
            }
        }

        int getCameraCount() {
            return cameraCount;
        }

        com.soldanix.zapbuddy.Calling.CameraSwitchResult.CameraFacing getFacing() {
            return capturing ? facing : com.soldanix.zapbuddy.Calling.CameraSwitchResult.CameraFacing.NONE;
        }

        /**
         * The first device whose facing matches wins, and it is created without an event handler.
         */
        private CameraVideoCapturer findCapturer(CameraEnumerator enumerator, com.soldanix.zapbuddy.Calling.CameraSwitchResult.CameraFacing facing) {
            for (String deviceName : enumerator.getDeviceNames()) {
                if ((facing == com.soldanix.zapbuddy.Calling.CameraSwitchResult.CameraFacing.FRONT && enumerator.isFrontFacing(deviceName)) ||
                        (facing == com.soldanix.zapbuddy.Calling.CameraSwitchResult.CameraFacing.BACK && enumerator.isBackFacing(deviceName))) {
                    return enumerator.createCapturer(deviceName, null);
                }
            }
            return null;
        }

        /**
         * Uses Camera2 when the device supports it and falls back to Camera1 capturing to a
         * texture. A Throwable from the support check is treated as unsupported.
         */
        private CameraEnumerator createEnumerator(Context appContext) {
            boolean camera2Supported;
            try {
                camera2Supported = Camera2Enumerator.isSupported(appContext);
            } catch (Throwable e) {
                Log.w(TAG, "Camera2Enumator.isSupport() threw.", e);
                camera2Supported = false;
            }
            Log.i(TAG, "Camera2 enumerator supported: " + camera2Supported);
            return camera2Supported ? new Camera2Enumerator(appContext) : new Camera1Enumerator(true);
        }

        @Override
        public void onCameraSwitchDone(boolean isFrontCamera) {
            facing = isFrontCamera ? com.soldanix.zapbuddy.Calling.CameraSwitchResult.CameraFacing.FRONT : com.soldanix.zapbuddy.Calling.CameraSwitchResult.CameraFacing.BACK;
            if (switchListener != null) {
                switchListener.onCameraSwitched(new com.soldanix.zapbuddy.Calling.CameraSwitchResult(getFacing(), getCameraCount()));
            }
        }

        @Override
        public void onCameraSwitchError(String errorDescription) {
            Log.e(TAG, "onCameraSwitchError: " + errorDescription);
        }
    }
}
