// Stand-in for WebRTC (org.webrtc): no media engine on this host, a data channel that never opens; not the real library.
package org.webrtc;

public class DataChannel {

    public static class Init {
        public boolean ordered = true;
        public int maxRetransmitTimeMs = -1;
        public boolean negotiated;
    }

    DataChannel() {
    }
}
