// Stand-in for the SIP phone library's LinphoneProxyConfig (old Java API), written from its callers.
package org.linphone.core;

/**
 * An account on a SIP proxy. Its registration state is the last one its core reported.
 */
public class LinphoneProxyConfig {
    private final LinphoneAddress identity;
    private final String proxy;
    private boolean registerEnabled;
    private volatile LinphoneCore.RegistrationState state = LinphoneCore.RegistrationState.RegistrationNone;

    LinphoneProxyConfig(LinphoneAddress identity, String proxy, boolean registerEnabled) {
        this.identity = identity;
        this.proxy = proxy;
        this.registerEnabled = registerEnabled;
    }

    /**
     * These AVPF and quality reporting setters, and setExpires, are empty here; the library
     * applies them to the account's calls and registration expiry.
     */
    public void enableAvpf(boolean enable) {
    }

    public void setAvpfRRInterval(int interval) {
    }

    public void enableQualityReporting(boolean enable) {
    }

    public void setQualityReportingCollector(String collector) {
    }

    public void setQualityReportingInterval(int interval) {
    }

    public void enableRegister(boolean enable) {
        this.registerEnabled = enable;
    }

    boolean registerEnabled() {
        return registerEnabled;
    }

    public void setExpires(int seconds) {
    }

    public boolean isRegistered() {
        return state == LinphoneCore.RegistrationState.RegistrationOk;
    }

    LinphoneCore.RegistrationState getState() {
        return state;
    }

    void setState(LinphoneCore.RegistrationState state) {
        this.state = state;
    }

    LinphoneAddress getIdentity() {
        return identity;
    }

    @Override
    public String toString() {
        return "LinphoneProxyConfig[" + identity.asStringUriOnly() + " via " + proxy + ", " + state + "]";
    }
}
