// Stand-in for the SIP phone library's LinphoneCoreFactory (old Java API), written from its callers.
package org.linphone.core;

/**
 * Makes cores, addresses and auth infos. {@link #instance()} gives the one factory of the process.
 */
public abstract class LinphoneCoreFactory {
    private static LinphoneCoreFactory theLinphoneCoreFactory;

    public static synchronized LinphoneCoreFactory instance() {
        if (theLinphoneCoreFactory == null) {
            theLinphoneCoreFactory = new LinphoneCoreFactoryImpl();
        }
        return theLinphoneCoreFactory;
    }

    public abstract void setLogCollectionPath(String path);

    public abstract LinphoneAddress createLinphoneAddress(String address) throws LinphoneCoreException;

    public abstract LinphoneAuthInfo createAuthInfo(String username, String userid, String passwd, String ha1, String realm, String domain);

    /**
     * A new core, which also becomes the one that {@link LinphoneCoreFactoryImpl#ringIncoming} rings.
     */
    public abstract LinphoneCore createLinphoneCore();
}
