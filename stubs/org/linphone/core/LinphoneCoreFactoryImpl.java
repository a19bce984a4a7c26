// Stand-in for the SIP phone library's LinphoneCoreFactoryImpl (old Java API), written from its callers.
package org.linphone.core;

/**
 * The factory behind {@link LinphoneCoreFactory#instance()}. It also holds the way in for a call from
 * outside, {@link #ringIncoming(String, boolean, RemoteParty)}, since this phone has no network to receive one.
 */
public class LinphoneCoreFactoryImpl extends LinphoneCoreFactory {
    private static volatile LinphoneCore sCore;
    private volatile String logCollectionPath;

    LinphoneCoreFactoryImpl() {
    }

    /**
     * The far end of a call rung in from outside (the SIP server): it hears this phone answer or hang
     * up, as the server hears its 200 OK or BYE.
     */
    public interface RemoteParty {
        void answered();

        void hungUp();
    }

    /**
     * Rings the live core with an incoming call from the given number, as a SIP INVITE would. The
     * core's listeners hear IncomingReceived at its next iterate(). With autoAnswer the INVITE asks
     * the phone to answer at once (answer-after=0, as a server's call-back leg does), and it does.
     *
     * @return false when no core is running or its default proxy config is not registered
     */
    public static boolean ringIncoming(String fromNumber, boolean autoAnswer, RemoteParty remote) {
        LinphoneCore core = sCore;
        return core != null && core.receiveCall(fromNumber, autoAnswer, remote);
    }

    static void coreDestroyed(LinphoneCore core) {
        synchronized (LinphoneCoreFactoryImpl.class) {
            if (sCore == core) {
                sCore = null;
            }
        }
    }

    @Override
    public void setLogCollectionPath(String path) {
        // Only stores the path, and nothing in this stub reads it; the library writes its log
        // files to the folder given here.
        logCollectionPath = path;
    }

    @Override
    public LinphoneAddress createLinphoneAddress(String address) throws LinphoneCoreException {
        return LinphoneAddress.parse(address);
    }

    @Override
    public LinphoneAuthInfo createAuthInfo(String username, String userid, String passwd, String ha1, String realm, String domain) {
        return new LinphoneAuthInfo(username, userid, passwd, ha1, realm, domain);
    }

    @Override
    public LinphoneCore createLinphoneCore() {
        // The core is built with no listener, config file or context, whereas the library's
        // createLinphoneCore takes them.
        LinphoneCore core = new LinphoneCore();
        synchronized (LinphoneCoreFactoryImpl.class) {
            sCore = core;
        }
        return core;
    }
}
