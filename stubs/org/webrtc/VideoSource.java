// Stand-in for WebRTC (org.webrtc): no media engine on this host, a video source that produces no frames; not the real library.
package org.webrtc;

public class VideoSource {

    private final CapturerObserver capturerObserver = new CapturerObserver() {
    };

    VideoSource() {
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    public void dispose() {
    }
}
