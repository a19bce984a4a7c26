// Stand-in for the SIP phone library's LinphoneCallParams (old Java API), written from its callers.
package org.linphone.core;

public class LinphoneCallParams {
    private boolean videoEnabled;
    private boolean lowBandwidth;

    LinphoneCallParams() {
    }

    LinphoneCallParams(LinphoneCallParams other) {
        this.videoEnabled = other.videoEnabled;
        this.lowBandwidth = other.lowBandwidth;
    }

    /**
     * Only stored here: this stub carries no media, so no video stream is ever set up, unlike the
     * library.
     */
    public void setVideoEnabled(boolean enabled) {
        this.videoEnabled = enabled;
    }

    public void enableLowBandwidth(boolean enable) {
        this.lowBandwidth = enable;
    }
}
