// Stand-in for the WebRTC Android API's SdpObserver, written from its callers.
package org.webrtc;

/**
 * Told, on the peer connection's signaling thread, how a create or set of a description went.
 */
public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
