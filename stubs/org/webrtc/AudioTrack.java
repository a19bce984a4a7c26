// Stand-in for the WebRTC Android API's AudioTrack, written from its callers.
package org.webrtc;

/**
 * An audio track: the local microphone's or the remote party's, played on the speaker.
 */
public class AudioTrack {
    private final String id;
    private volatile boolean enabled = true;
    private volatile double volume = 1;

    AudioTrack(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    /**
     * Only stored here; in WebRTC a disabled track carries silence.
     */
    public boolean setEnabled(boolean enable) {
        this.enabled = enable;
        return true;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    @Override
    public String toString() {
        return "AudioTrack[" + id + "]";
    }
}
