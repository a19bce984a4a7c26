// Stand-in for the WebRTC Android API's DefaultVideoEncoderFactory, written from its callers.
package org.webrtc;

/**
 * Video encoders. Calls made with this engine carry audio only, so it encodes nothing.
 */
public class DefaultVideoEncoderFactory {

    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
    }
}
