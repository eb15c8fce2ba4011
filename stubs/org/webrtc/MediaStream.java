// Stand-in for WebRTC (org.webrtc): no media engine on this host, a local stream that sends nothing; not the real library.
package org.webrtc;

public class MediaStream {

    MediaStream() {
    }

    public boolean addTrack(AudioTrack track) {
        return true;
    }

    public boolean addTrack(VideoTrack track) {
        return true;
    }
}
