// Stand-in for the SIP phone library's LinphoneCall (old Java API), written from its callers.
package org.linphone.core;

/**
 * One call of a {@link LinphoneCore}. Its state changes as the core reports it to its listeners.
 */
public class LinphoneCall {

    /**
     * Only the states this stub reports. The library's call state also has others, such as
     * OutgoingRinging and Paused.
     */
    public enum State {
        Idle,
        IncomingReceived,
        OutgoingInit,
        OutgoingProgress,
        Connected,
        StreamsRunning,
        Error,
        CallEnd,
        CallReleased
    }

    private final boolean incoming;
    private final LinphoneAddress remoteAddress;
    private LinphoneCallParams params;
    private volatile State state = State.Idle;
    /**
     * Set at once when the call is accepted or ended, before the listeners hear of it.
     */
    private boolean accepted;
    private boolean terminated;
    /**
     * The far end of a call rung in from outside; null for the phone's own calls.
     */
    LinphoneCoreFactoryImpl.RemoteParty remote;

    LinphoneCall(boolean incoming, LinphoneAddress remoteAddress, LinphoneCallParams params) {
        this.incoming = incoming;
        this.remoteAddress = remoteAddress;
        this.params = params;
    }

    public State getState() {
        return state;
    }

    void setState(State state) {
        this.state = state;
    }

    boolean isIncoming() {
        return incoming;
    }

    LinphoneCallParams getParams() {
        return params;
    }

    void accept(LinphoneCallParams params) {
        this.params = params;
        this.accepted = true;
    }

    boolean isAccepted() {
        return accepted;
    }

    boolean isTerminated() {
        return terminated;
    }

    void terminate() {
        terminated = true;
    }

    @Override
    public String toString() {
        return "LinphoneCall[" + (incoming ? "from " : "to ") + remoteAddress.asStringUriOnly() + ", " + state + "]";
    }
}
