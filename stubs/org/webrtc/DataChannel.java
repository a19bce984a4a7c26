// Stand-in for the WebRTC Android API's DataChannel, written from its callers.
package org.webrtc;

/**
 * A data channel. This engine opens none; the type is there for PeerConnection.Observer.
 */
public class DataChannel {

    private DataChannel() {
    }
}
