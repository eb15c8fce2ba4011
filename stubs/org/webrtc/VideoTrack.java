// Stand-in for WebRTC (org.webrtc): no media engine on this host, a video track that carries nothing; not the real library.
package org.webrtc;

public class VideoTrack {

    VideoTrack() {
    }

    public boolean setEnabled(boolean enable) {
        return true;
    }

    public void addSink(VideoSink sink) {
    }

    public void removeSink(VideoSink sink) {
    }
}
