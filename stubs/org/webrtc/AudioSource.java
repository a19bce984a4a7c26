// Stand-in for the WebRTC Android API's AudioSource, written from its callers.
package org.webrtc;

/**
 * The device's microphone.
 */
public class AudioSource {

    AudioSource() {
    }
}
