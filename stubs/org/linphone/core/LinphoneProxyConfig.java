// Stand-in for the SIP phone library's LinphoneProxyConfig (old Java API), written from its callers.
package org.linphone.core;

/**
 * An account on a SIP proxy. Its registration state is the last one its core reported.
 */
public class LinphoneProxyConfig {
    private final LinphoneAddress identity;
    private final String proxy;
    private final String route;
    private boolean registerEnabled;
    private int expires = 3600;
    private boolean avpfEnabled;
    private int avpfRRInterval;
    private boolean qualityReporting;
    private String qualityReportingCollector;
    private int qualityReportingInterval;
    private volatile LinphoneCore.RegistrationState state = LinphoneCore.RegistrationState.RegistrationNone;

    LinphoneProxyConfig(LinphoneAddress identity, String proxy, String route, boolean registerEnabled) {
        this.identity = identity;
        this.proxy = proxy;
        this.route = route;
        this.registerEnabled = registerEnabled;
    }

    public void enableAvpf(boolean enable) {
        this.avpfEnabled = enable;
    }

    public void setAvpfRRInterval(int interval) {
        this.avpfRRInterval = interval;
    }

    public void enableQualityReporting(boolean enable) {
        this.qualityReporting = enable;
    }

    public void setQualityReportingCollector(String collector) {
        this.qualityReportingCollector = collector;
    }

    public void setQualityReportingInterval(int interval) {
        this.qualityReportingInterval = interval;
    }

    public void enableRegister(boolean enable) {
        this.registerEnabled = enable;
    }

    boolean registerEnabled() {
        return registerEnabled;
    }

    public void setExpires(int seconds) {
        this.expires = seconds;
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
