// Stand-in for WebRTC (org.webrtc): no media engine on this host, the GL context that renderers and codecs share (create() gives one that holds no GL state); not the real library.
package org.webrtc;

public interface EglBase {

    interface Context {
    }

    Context getEglBaseContext();

    void release();

    static EglBase create() {
        final Context context = new Context() {
        };
        return new EglBase() {
            @Override
            public Context getEglBaseContext() {
                return context;
            }

            @Override
            public void release() {
            }
        };
    }
}
