// Stand-in for WebRTC (org.webrtc): no media engine on this host, a video decoder factory with no decoders; not the real library.
package org.webrtc;

public class DefaultVideoDecoderFactory {

    public DefaultVideoDecoderFactory(EglBase.Context sharedContext) {
    }
}
