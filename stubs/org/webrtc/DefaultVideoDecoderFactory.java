// Stand-in for the WebRTC Android API's DefaultVideoDecoderFactory, written from its callers.
package org.webrtc;

/**
 * Video decoders. Calls made with this engine carry audio only, so it decodes nothing.
 */
public class DefaultVideoDecoderFactory {

    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }
}
