// Stand-in for the SIP phone library's LinphoneCoreListenerBase (old Java API), written from its callers.
package org.linphone.core;

/**
 * Listener of a {@link LinphoneCore}. Every method is called from {@link LinphoneCore#iterate()}, on
 * the thread that iterates the core; subclasses override what they need.
 */
public class LinphoneCoreListenerBase {

    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State cstate, String message) {
    }

    public void globalState(LinphoneCore lc, LinphoneCore.GlobalState state, String message) {
    }

    public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState cstate, String smessage) {
    }
}
