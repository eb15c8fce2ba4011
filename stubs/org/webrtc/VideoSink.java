// Stand-in for WebRTC (org.webrtc): no media engine on this host, a receiver of video frames, which never come; not the real library.
package org.webrtc;

public interface VideoSink {
}
