// Stand-in for WebRTC (org.webrtc.voiceengine): no audio engine on this host, so the echo-canceler choice has no effect; not the real library.
package org.webrtc.voiceengine;

public final class WebRtcAudioUtils {

    private WebRtcAudioUtils() {
    }

    public static void setWebRtcBasedAcousticEchoCanceler(boolean enable) {
    }
}
