// Stand-in for WebRTC (org.webrtc): no media engine on this host, a video encoder factory with no encoders; not the real library.
package org.webrtc;

public class DefaultVideoEncoderFactory {

    public DefaultVideoEncoderFactory(EglBase.Context sharedContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
    }
}
