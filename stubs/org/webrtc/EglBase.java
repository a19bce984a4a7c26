// Stand-in for the WebRTC Android API's EglBase, written from its callers.
package org.webrtc;

/**
 * The EGL context video factories are made with. This engine draws no video; the context is a token.
 */
public class EglBase {

    public interface Context {
    }

    private final Context context = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }
}
