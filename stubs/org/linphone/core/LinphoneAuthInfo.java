// Stand-in for the SIP phone library's LinphoneAuthInfo (old Java API), written from its callers.
package org.linphone.core;

/**
 * The credentials a core answers a SIP challenge with. This phone has no network, so they are only kept.
 */
public class LinphoneAuthInfo {
    private final String username;
    private final String userid;
    private final String password;
    private final String ha1;
    private final String realm;
    private final String domain;

    /**
     * No getters or setters exist here, so nothing can read these values back; the library's auth
     * info exposes each of these fields.
     */
    LinphoneAuthInfo(String username, String userid, String password, String ha1, String realm, String domain) {
        this.username = username;
        this.userid = userid;
        this.password = password;
        this.ha1 = ha1;
        this.realm = realm;
        this.domain = domain;
    }
}
