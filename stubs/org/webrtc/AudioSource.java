// Stand-in for WebRTC (org.webrtc): no media engine on this host, a microphone source that captures nothing; not the real library.
package org.webrtc;

public class AudioSource {

    AudioSource() {
    }

    public void dispose() {
    }
}
