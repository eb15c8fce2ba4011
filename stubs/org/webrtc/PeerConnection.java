// Stand-in for WebRTC (org.webrtc): no media engine on this host, a connection that connects nowhere: offers, answers and descriptions fail through the SdpObserver; not the real library.
package org.webrtc;

import java.util.List;

public class PeerConnection {

    private static final String NO_ENGINE = "WebRTC is not available on this device";

    /** The connection's callbacks; this connection never gathers candidates or connects, so none come. */
    public interface Observer {

        void onIceCandidate(IceCandidate candidate);

        void onIceConnectionChange(IceConnectionState newState);

        void onAddStream(MediaStream stream);
    }

    public enum IceConnectionState {
        NEW,
        CHECKING,
        CONNECTED,
        COMPLETED,
        FAILED,
        DISCONNECTED,
        CLOSED
    }

    public static class IceServer {

        private IceServer() {
        }

        public static Builder builder(String uri) {
            return new Builder();
        }

        public static class Builder {

            private Builder() {
            }

            public Builder setUsername(String username) {
                return this;
            }

            public Builder setPassword(String password) {
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer();
            }
        }
    }

    public enum BundlePolicy {
        MAXBUNDLE
    }

    public enum RtcpMuxPolicy {
        REQUIRE
    }

    public enum ContinualGatheringPolicy {
        GATHER_CONTINUALLY
    }

    public static class RTCConfiguration {

        public BundlePolicy bundlePolicy;
        public RtcpMuxPolicy rtcpMuxPolicy;
        public ContinualGatheringPolicy continualGatheringPolicy;
        public Boolean enableDtlsSrtp;

        public RTCConfiguration(List<IceServer> iceServers) {
        }
    }

    PeerConnection() {
    }

    public boolean addStream(MediaStream stream) {
        return false;
    }

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        return new DataChannel();
    }

    public void createOffer(SdpObserver observer, MediaConstraints constraints) {
        observer.onCreateFailure(NO_ENGINE);
    }

    public void createAnswer(SdpObserver observer, MediaConstraints constraints) {
        observer.onCreateFailure(NO_ENGINE);
    }

    public void setLocalDescription(SdpObserver observer, SessionDescription sdp) {
        observer.onSetFailure(NO_ENGINE);
    }

    public void setRemoteDescription(SdpObserver observer, SessionDescription sdp) {
        observer.onSetFailure(NO_ENGINE);
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        return false;
    }

    public boolean removeIceCandidates(IceCandidate[] candidates) {
        return false;
    }

    public void close() {
    }

    public void dispose() {
    }
}
