// Stand-in for the WebRTC Android API's RtpReceiver, written from its callers.
package org.webrtc;

/**
 * The receiving side of a remote track, handed to PeerConnection.Observer.onAddTrack.
 */
public class RtpReceiver {

    /**
     * Unlike WebRTC's RtpReceiver, this one offers no track or id.
     */
    RtpReceiver() {
    }
}
