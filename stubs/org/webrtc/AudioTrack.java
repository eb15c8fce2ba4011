// Stand-in for WebRTC (org.webrtc): no media engine on this host, an audio track that carries nothing; not the real library.
package org.webrtc;

public class AudioTrack {

    AudioTrack() {
    }

    public boolean setEnabled(boolean enable) {
        return true;
    }
}
