// Stand-in for WebRTC (org.webrtc): no media engine on this host, the receiver of captured frames, which never come; not the real library.
package org.webrtc;

public interface CapturerObserver {
}
