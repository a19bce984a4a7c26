// Stand-in for the SIP phone library's LinphoneAddress (old Java API), written from its callers.
package org.linphone.core;

/**
 * A SIP address: sip:user@host[:port][;transport=tcp|tls].
 */
public class LinphoneAddress {

    public enum TransportType {
        LinphoneTransportUdp,
        LinphoneTransportTcp,
        LinphoneTransportTls
    }

    private final String scheme;
    private final String userName;
    private final String domain;
    private final int port;
    private final String displayName;
    private TransportType transport = TransportType.LinphoneTransportUdp;

    /**
     * Package-private here, so callers get addresses only through parse and interpretUrl; the
     * library also lets a caller build an address from its parts.
     */
    LinphoneAddress(String scheme, String displayName, String userName, String domain, int port) {
        this.scheme = scheme;
        this.displayName = displayName;
        this.userName = userName;
        this.domain = domain;
        this.port = port;
    }

    /**
     * Parses [display name] <sip:user@host:port;params> or sip:user@host:port;params.
     */
    static LinphoneAddress parse(String address) throws LinphoneCoreException {
        if (address == null) {
            throw new LinphoneCoreException("Cannot create address from null");
        }
        String text = address.trim();
        String displayName = null;
        int lt = text.indexOf('<');
        if (lt >= 0) {
            int gt = text.indexOf('>', lt);
            if (gt < 0) {
                throw new LinphoneCoreException("Cannot create address from [" + address + "]");
            }
            displayName = text.substring(0, lt).trim().replace("\"", "");
            if (displayName.isEmpty()) {
                displayName = null;
            }
            text = text.substring(lt + 1, gt).trim();
        }
        String lower = text.toLowerCase();
        String scheme;
        if (lower.startsWith("sips:")) {
            scheme = "sips";
        } else if (lower.startsWith("sip:")) {
            scheme = "sip";
        } else {
            throw new LinphoneCoreException("Cannot create address from [" + address + "]");
        }
        String rest = text.substring(scheme.length() + 1);
        String params = "";
        int semi = rest.indexOf(';');
        if (semi >= 0) {
            params = rest.substring(semi + 1);
            rest = rest.substring(0, semi);
        }
        String user = null;
        int at = rest.lastIndexOf('@');
        if (at >= 0) {
            user = rest.substring(0, at);
            rest = rest.substring(at + 1);
            if (user.isEmpty()) {
                throw new LinphoneCoreException("Cannot create address from [" + address + "]");
            }
        }
        int port = 0;
        int colon = rest.lastIndexOf(':');
        if (colon >= 0 && rest.indexOf(']') < colon) {
            try {
                port = Integer.parseInt(rest.substring(colon + 1));
            } catch (NumberFormatException e) {
                throw new LinphoneCoreException("Cannot create address from [" + address + "]");
            }
            rest = rest.substring(0, colon);
        }
        if (rest.isEmpty() || rest.contains(" ")) {
            throw new LinphoneCoreException("Cannot create address from [" + address + "]");
        }
        LinphoneAddress result = new LinphoneAddress(scheme, displayName, user, rest, port);
        for (String param : params.split(";")) {
            if (param.equalsIgnoreCase("transport=tcp")) {
                result.transport = TransportType.LinphoneTransportTcp;
            } else if (param.equalsIgnoreCase("transport=tls")) {
                result.transport = TransportType.LinphoneTransportTls;
            }
        }
        return result;
    }

    public void setTransport(TransportType transport) {
        this.transport = transport;
    }

    /**
     * Package-private here. In the library getDomain is public, and so are getUserName, getPort
     * and getDisplayName, which this stub does not have.
     */
    String getDomain() {
        return domain;
    }

    /**
     * The address with its display name, if it has one.
     */
    public String asString() {
        if (displayName != null) {
            return "\"" + displayName + "\" <" + asStringUriOnly() + ">";
        }
        return asStringUriOnly();
    }

    /**
     * The SIP URI alone.
     */
    public String asStringUriOnly() {
        StringBuilder sb = new StringBuilder(scheme).append(':');
        if (userName != null) {
            sb.append(userName).append('@');
        }
        sb.append(domain);
        if (port > 0) {
            sb.append(':').append(port);
        }
        if (transport == TransportType.LinphoneTransportTcp) {
            sb.append(";transport=tcp");
        } else if (transport == TransportType.LinphoneTransportTls) {
            sb.append(";transport=tls");
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return asString();
    }
}
